/*
 * Shows a modal dialog of display settings held in static fields of BioX: window size and
 * position, line widths, colours for lines and labels, and whether multiple bonds are drawn
 * explicitly. The colour combo boxes and the multi-bond check box write their BioX field at once
 * on every change, so those settings take effect before OK is pressed. The text fields are read
 * only when OK is pressed. showDialog keeps the instance in a static field so that the OK handler
 * can hide the blocked modal dialog before it is disposed.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

///////////////////////////////////////////////////
//    CLASS: DisplayOptionDialog
///////////////////////////////////////////////////

public class DisplayOptionDialog extends JDialog implements ActionListener {
  /**
   * Assigned before setVisible, so actionPerformed can hide the dialog that showDialog is waiting
   * on.
   */
  private static DisplayOptionDialog dialog;

  private Font font = new Font ("Sans serif", Font.PLAIN, 10);
  private Font font1 = new Font ("Sans serif", Font.BOLD, 12);

  /**
   * The seven text fields are read only on OK; their starting text comes from the current BioX
   * values.
   */
  private JTextField windowWidth;
  private JTextField windowHeight;
  private JTextField posX;
  private JTextField posY;
  private JTextField nonbondWidth;
  private JTextField hbondWidth;
  private JTextField metalWidth;

  public static void showDialog (Component frameComp, Component locationComp) {
    Frame frame = JOptionPane.getFrameForComponent (frameComp);
    dialog = new DisplayOptionDialog (frame, locationComp);
    // Blocks until OK hides the modal dialog, then releases its window.
    dialog.setVisible (true);
    dialog.dispose ();
  }

  private DisplayOptionDialog (Frame frame, Component locationComp) {
    super (frame, "Display Options", true);
    setResizable (false);
    JPanel panel = new JPanel();
    // Absolute positioning: the setBounds calls below place labels at x 20 and 250 with their
    // fields at 140 and 330, in rows 25 pixels apart starting at y 20.
    panel.setLayout (null);

    JLabel lab1 = new JLabel ("Window width");
    lab1.setFont (font);
    lab1.setBounds (20, 20, 120, 20);
    windowWidth = new JTextField();
    windowWidth.setFont (font);
    windowWidth.setBounds (140, 20, 50, 20);
    // %d writes the integer as plain digits, so Integer.parseInt on OK reads it back unchanged if
    // the field is left alone.
    String str = String.format ("%d", BioX.frameWidth);
    windowWidth.setText (str);
    JLabel lab2 = new JLabel ("Window height");
    lab2.setFont (font);
    lab2.setBounds (250, 20, 120, 20);
    windowHeight = new JTextField();
    windowHeight.setFont (font);
    windowHeight.setBounds (330, 20, 50, 20);
    str = String.format ("%d", BioX.frameHeight);
    windowHeight.setText (str);
    JLabel lab3 = new JLabel ("Window pos x");
    lab3.setFont (font);
    lab3.setBounds (20, 45, 120, 20);
    posX = new JTextField();
    posX.setFont (font);
    posX.setBounds (140, 45, 50, 20);
    str = String.format ("%d", BioX.posX);
    posX.setText (str);
    JLabel lab4 = new JLabel ("Window pos y");
    lab4.setFont (font);
    lab4.setBounds (250, 45, 120, 20);
    posY = new JTextField();
    posY.setFont (font);
    posY.setBounds (330, 45, 50, 20);
    str = String.format ("%d", BioX.posY);
    posY.setText (str);

    JLabel nonbondLabel = new JLabel ("nonbonded lines");
    nonbondLabel.setFont (font);
    nonbondLabel.setBounds (20, 70, 120, 20);
    // Each colour box lists BioX.colName and starts at the stored index, so that index must lie
    // within the array.
    JComboBox nonbondBox = new JComboBox (BioX.colName);
    nonbondBox.setFont (font);
    nonbondBox.setBounds (140, 70, 100, 20);
    // The index is set before the listener is attached, so this initial selection does not run
    // actionPerformed.
    nonbondBox.setSelectedIndex (BioX.nonbondColorIndex);
    nonbondBox.setActionCommand ("nonbondcol");
    nonbondBox.addActionListener (this);

    JLabel nonbondLine = new JLabel ("line width");
    nonbondLine.setFont (font);
    nonbondLine.setBounds (250, 70, 70, 20);
    nonbondWidth = new JTextField();
    // Two decimals are shown, so a width of 1.5 appears as 1.50.
    str = String.format ("%.2f", BioX.nonbondLineWidth);
    nonbondWidth.setText (str);
    nonbondWidth.setFont (font);
    nonbondWidth.setBounds (330, 70, 50, 20);

    JLabel nonbondLabelCol = new JLabel ("labels");
    nonbondLabelCol.setFont (font);
    nonbondLabelCol.setBounds (390, 70, 60, 20);
    JComboBox nonbondLabelBox = new JComboBox (BioX.colName);
    nonbondLabelBox.setFont (font);
    nonbondLabelBox.setBounds (450, 70, 100, 20);
    // This box stores into BioX.nonbondLabelColor through the "nonbondlab" command.
    nonbondLabelBox.setSelectedIndex (BioX.nonbondLabelColor);
    nonbondLabelBox.setActionCommand ("nonbondlab");
    nonbondLabelBox.addActionListener (this);

    JLabel hbondLabel = new JLabel ("H bond lines");
    hbondLabel.setFont (font);
    hbondLabel.setBounds (20, 95, 120, 20);
    JComboBox hbondBox = new JComboBox (BioX.colName);
    hbondBox.setFont (font);
    hbondBox.setBounds (140, 95, 100, 20);
    hbondBox.setSelectedIndex (BioX.hbondColorIndex);
    hbondBox.setActionCommand ("hbondcol");
    hbondBox.addActionListener (this);
    JLabel hbondLine = new JLabel ("line width");
    hbondLine.setFont (font);
    hbondLine.setBounds (250, 95, 70, 20);
    hbondWidth = new JTextField();
    str = String.format ("%.2f", BioX.hbondLineWidth);
    hbondWidth.setText (str);
    hbondWidth.setFont (font);
    hbondWidth.setBounds (330, 95, 50, 20);

    // Metal-ligand lines have only a width field and no colour box.
    JLabel metalLab = new JLabel ("metal-ligand lines");
    metalLab.setFont (font);
    metalLab.setBounds (20, 120, 120, 20);
    JLabel metalLine = new JLabel ("line width");
    metalLine.setFont (font);
    metalLine.setBounds (250, 120, 70, 20);
    metalWidth = new JTextField();
    str = String.format ("%.2f", BioX.metalLineWidth);
    metalWidth.setText (str);
    metalWidth.setFont (font);
    metalWidth.setBounds (330, 120, 50, 20);

    JLabel atomLab = new JLabel ("atom labels");
    atomLab.setFont (font);
    atomLab.setBounds (20, 145, 120, 20);
    JComboBox atomBox = new JComboBox (BioX.colName);
    atomBox.setFont (font);
    atomBox.setBounds (140, 145, 100, 20);
    atomBox.setSelectedIndex (BioX.atomColorIndex);
    atomBox.setActionCommand ("atomcol");
    atomBox.addActionListener (this);

    JLabel torsionLabel = new JLabel ("torsion angles");
    torsionLabel.setFont (font);
    torsionLabel.setBounds (20, 170, 120, 20);
    JComboBox torsionBox = new JComboBox (BioX.colName);
    torsionBox.setFont (font);
    torsionBox.setBounds (140, 170, 100, 20);
    torsionBox.setSelectedIndex (BioX.torsionColorIndex);
    torsionBox.setActionCommand ("torsioncol");
    torsionBox.addActionListener (this);

    JLabel resLabel = new JLabel ("residues");
    resLabel.setFont (font);
    resLabel.setBounds (20, 195, 120, 20);
    JComboBox residueBox = new JComboBox (BioX.colName);
    residueBox.setFont (font);
    residueBox.setBounds (140, 195, 100, 20);
    residueBox.setSelectedIndex (BioX.residueColorIndex);
    residueBox.setActionCommand ("residuecol");
    residueBox.addActionListener (this);

    JLabel ffLabel = new JLabel ("force field types");
    ffLabel.setFont (font);
    ffLabel.setBounds (20, 220, 120, 20);
    JComboBox ffBox = new JComboBox (BioX.colName);
    ffBox.setFont (font);
    ffBox.setBounds (140, 220, 100, 20);
    ffBox.setSelectedIndex (BioX.ffColorIndex);
    ffBox.setActionCommand ("ffcol");
    ffBox.addActionListener (this);

    JCheckBox box = new JCheckBox ("draw explicit multi bonds");
    box.setFont (font);
    box.setBounds (15, 245, 220, 20);
    // The starting state copies BioX.multibondFlag; as with the combo boxes, the listener is added
    // afterwards.
    if (BioX.multibondFlag) { 
      box.setSelected (true);
    } else {
      box.setSelected (false);
    }
    box.setActionCommand ("multibond");
    box.addActionListener (this);

    panel.add (lab1, null);
    panel.add (windowWidth, null);
    panel.add (lab2, null);
    panel.add (windowHeight, null);
    panel.add (lab3, null);
    panel.add (posX, null);
    panel.add (lab4, null);
    panel.add (posY, null);
    panel.add (nonbondLabel, null);
    panel.add (nonbondBox, null);
    panel.add (nonbondLine, null);
    panel.add (nonbondWidth, null);
    panel.add (nonbondLabelCol, null);
    panel.add (nonbondLabelBox, null);
    panel.add (hbondLabel, null);
    panel.add (hbondBox, null);
    panel.add (hbondLine, null);
    panel.add (hbondWidth, null);
    panel.add (metalLab, null);
    panel.add (metalLine, null);
    panel.add (metalWidth, null);
    panel.add (atomLab, null);
    panel.add (atomBox, null);
    panel.add (torsionLabel, null);
    panel.add (torsionBox, null);
    panel.add (resLabel, null);
    panel.add (residueBox, null);
    panel.add (ffLabel, null);
    panel.add (ffBox, null);
    panel.add (box, null);


    JButton okButton;
    okButton = new JButton ("OK");
    okButton.setActionCommand ("ok");
    okButton.addActionListener (this);
    getRootPane().setDefaultButton (okButton);

    JPanel buttonPane = new JPanel();
    buttonPane.setBorder (BorderFactory.createEmptyBorder (10, 10, 10, 10));
    buttonPane.add (okButton);

    Container contentPane = getContentPane();
    // The null-layout panel reports no preferred size, so this size is what pack uses; the panel
    // fills the BorderLayout centre and the OK row sits at the bottom.
    contentPane.setPreferredSize (new Dimension (600, 340));
    contentPane.add (panel, null);
    contentPane.add (buttonPane, BorderLayout.PAGE_END);

    pack();
    setLocationRelativeTo (locationComp);
  }

  public void actionPerformed (ActionEvent e) {
    JComboBox box;
    JCheckBox b;
    String colString = null;
    String s = e.getActionCommand();
    if (s.equals ("nonbondcol")) {     
      // Each colour branch reads the chosen name from the source box and maps it back to an index
      // with getColorIndex, since colName is the list shown in every box.
      box = (JComboBox)e.getSource();
      colString = (String)box.getSelectedItem();
      BioX.nonbondColorIndex = getColorIndex (colString);
    } else if (s.equals ("nonbondlab")) {    
      box = (JComboBox)e.getSource();
      colString = (String)box.getSelectedItem();
      BioX.nonbondLabelColor = getColorIndex (colString);
    } else if (s.equals ("hbondcol")) {    
      box = (JComboBox)e.getSource();
      colString = (String)box.getSelectedItem();
      BioX.hbondColorIndex = getColorIndex (colString);
    } else if (s.equals ("atomcol")) {    
      box = (JComboBox)e.getSource();
      colString = (String)box.getSelectedItem();
      BioX.atomColorIndex = getColorIndex (colString);
    } else if (s.equals ("torsioncol")) {    
      box = (JComboBox)e.getSource();
      colString = (String)box.getSelectedItem();
      BioX.torsionColorIndex = getColorIndex (colString);
    } else if (s.equals ("residuecol")) {    
      box = (JComboBox)e.getSource();
      colString = (String)box.getSelectedItem();
      BioX.residueColorIndex = getColorIndex (colString);
    } else if (s.equals ("ffcol")) {    
      box = (JComboBox)e.getSource();
      colString = (String)box.getSelectedItem();
      BioX.ffColorIndex = getColorIndex (colString);
    } else if (s.equals ("multibond")) {   
      // Stores the check box state as soon as it is toggled.
      b = (JCheckBox)e.getSource();
      BioX.multibondFlag = b.isSelected();
    } else if (s.equals ("ok")) {

      // All fields are parsed before any is stored. A bad one shows a message; then nothing
      // changes and the dialog stays open.
      float nonbond, hbond, metal;
      int w, h, x, y;
      try {
        nonbond = Float.parseFloat (nonbondWidth.getText());
        hbond = Float.parseFloat (hbondWidth.getText());
        metal = Float.parseFloat (metalWidth.getText());
        // Integer.parseInt rejects decimals, so a window width typed as 600.0 brings up the
        // message, while a line width of 1.5 is accepted.
        w = Integer.parseInt (windowWidth.getText());
        h = Integer.parseInt (windowHeight.getText());
        x = Integer.parseInt (posX.getText());
        y = Integer.parseInt (posY.getText());
      } catch (NumberFormatException ex) {
        JOptionPane.showMessageDialog (this,
            "Please enter numeric line widths and integer window sizes and positions.");
        return;
      }
      BioX.nonbondLineWidth = nonbond;
      BioX.hbondLineWidth = hbond;
      BioX.metalLineWidth = metal;
      BioX.frameWidth = w;
      BioX.frameHeight = h;
      BioX.posX = x;
      BioX.posY = y;

      // Closing only on success lets the user correct a field; colour and multi-bond choices made
      // in the meantime are already stored.
      dialog.setVisible (false);
    }
  }

  /**
   * Linear search of the first howManyColors names: if the chosen name equals colName[2], it
   * returns 2. A name not found among them gives 6.
   */
  private int getColorIndex (String col) {
    for (int i=0; i<BioX.howManyColors; i++) {
      if (col.equals (BioX.colName[i])) return i;
    }
    return 6;
  }
}
