/*
 * Shows a modal dialog that edits the shared force constant BioX.constraintConst. showDialog
 * builds a fresh instance, stores it in the static field, and blocks in setVisible until the OK
 * handler hides it, after which the window is disposed. The text field starts with the current
 * value, and a value is written back only when the entered text parses as a number.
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

///////////////////////////////////////////////////
//    CLASS: ConstraintDialog
///////////////////////////////////////////////////

public class ConstraintDialog extends JDialog implements ActionListener {
  /**
   * Set by showDialog before the dialog is shown, so the OK handler can hide the instance that is
   * currently open; each call replaces it with a new one.
   */
  private static ConstraintDialog dialog;

  private Font font = new Font ("Sans serif", Font.PLAIN, 10);
  private Font font1 = new Font ("Sans serif", Font.BOLD, 12);

  private JTextField name;

  public static void showDialog (Component frameComp, Component locationComp) {
    Frame frame = JOptionPane.getFrameForComponent(frameComp);
    dialog = new ConstraintDialog (frame, locationComp);
    // The dialog is modal, so this call returns only after the OK handler hides it; dispose then
    // frees the window.
    dialog.setVisible (true);
    dialog.dispose ();
  }

  private ConstraintDialog (Frame frame, Component locationComp) {
    super (frame, "Constraint", true);
    setResizable (false);
    JPanel pane = new JPanel();
    // With no layout manager, each component is placed by the setBounds coordinates below, and the
    // panel has no preferred size of its own.
    pane.setLayout (null);

    JLabel title = new JLabel ("Constraint Force Constant");
    title.setFont (font1);
    title.setBounds (40, 20, 200, 20);
    JLabel label = new JLabel ("force constant");
    label.setFont (font);
    label.setBounds (20, 44, 80, 20);
    name = new JTextField ();
    // Two decimals are shown, so 12.345 appears as 12.35; pressing OK without editing stores the
    // parsed 12.35.
    String str = String.format ("%.2f", BioX.constraintConst);
    name.setText (str);
    name.setFont (font);
    name.setBounds (110, 44, 70, 20);
    JLabel ang = new JLabel ("kcal/(mol.A**2)");
    ang.setFont (font);
    ang.setBounds (190, 44, 80, 20);

    pane.add (title, null);
    pane.add (label, null);
    pane.add (name, null);
    pane.add (ang, null);

    JButton okButton;
    okButton = new JButton ("OK");
    okButton.setActionCommand ("ok");
    okButton.addActionListener (this);
    // Pressing Enter in the text field triggers OK as well.
    getRootPane ().setDefaultButton (okButton);

    JPanel buttonPane = new JPanel();
    buttonPane.setBorder (BorderFactory.createEmptyBorder (10, 10, 10, 10));
    buttonPane.add (okButton);

    Container contentPane = getContentPane();
    // Because the null-layout panel has no preferred size, this size is what pack uses. The panel,
    // added with no constraint, goes to the BorderLayout centre and the button row to the bottom.
    contentPane.setPreferredSize (new Dimension (280, 120));
    contentPane.add (pane, null);
    contentPane.add (buttonPane, BorderLayout.PAGE_END);

    pack();
    setLocationRelativeTo (locationComp);
  }

  public void actionPerformed (ActionEvent e) {
    String s = e.getActionCommand();
    if (s.equals ("ok")) {

      // Non-numeric or empty text shows a message here; constraintConst is unchanged and the
      // dialog stays open.
      try {
        BioX.constraintConst = Double.parseDouble (name.getText());
      } catch (NumberFormatException ex) {
        JOptionPane.showMessageDialog (this, "Please enter a numeric force constant.");
        return;
      }

      dialog.setVisible (false);
    }
  }
}
