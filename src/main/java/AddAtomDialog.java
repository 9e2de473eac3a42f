/*
 * Shows a modal form that collects a label, a distance, an angle and a torsion for a new atom,
 * measured against the three reference atoms held in BioX.atom1, atom2 and atom3. showDialog
 * builds a fresh dialog, blocks in setVisible until it is hidden, then disposes it and returns the
 * static result flag. The constructor writes the default label and the defaults 1.54, 109.5 and
 * 60.0 into BioX before the user acts. actionPerformed overwrites them only when OK is pressed
 * with three parseable numbers. The dialog reference and the result are static, so each call
 * replaces the instance that actionPerformed hides.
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

/* Modal dialog to define the label and position of a new atom
 * 
 */
public class AddAtomDialog extends JDialog implements ActionListener {
	 
	  /**
	   * Assigned by showDialog to the instance being shown; actionPerformed hides the dialog
	   * through this reference.
	   */
	  private static AddAtomDialog dialog;

	  /**
	   * Result of the last showDialog call: 1 after OK, 0 after Cancel or close. showDialog
	   * resets it to 0 and actionPerformed assigns it.
	   */
	  private static int value;

	  /**
	   * Plain 10-point font for every row label and text field; font1 is the bold 12-point title
	   * font.
	   */
	  private Font font = new Font("Sans serif", Font.PLAIN, 10);

	  private Font font1 = new Font("Sans serif", Font.BOLD, 12);

	  /**
	   * Its text is copied into BioX.atomLabel only when OK succeeds.
	   */
	  private JTextField lab;

	  /**
	   * The distance, angle and torsion fields hold free text, and it is parsed only when OK is
	   * pressed.
	   */
	  private JTextField dist;

	  private JTextField ang;

	  private JTextField tors;

	  public static int showDialog(Component frameComp, Component locationComp) {

	    // Cleared before the dialog opens so that closing the window without a button returns 0,
	    // not the previous call's result.
	    value = 0;
	    Frame frame = JOptionPane.getFrameForComponent(frameComp);
	    dialog = new AddAtomDialog(frame, locationComp);
	    // Blocks here because the dialog is modal, and returns once actionPerformed hides it.
	    dialog.setVisible(true);
	    // Releases the window; the static value stays readable for the return below.
	    dialog.dispose();
	    return value;
	  }

	  /**
	   * Needs BioX.atom1, atom2 and atom3 set, because the row labels read their numbers and
	   * names. The number shown for the new atom is BioX.atom.size() + 1, so with 12 atoms the
	   * default label is C13.
	   */
	  private AddAtomDialog(Frame frame, Component locationComp) {

	    // The true flag makes the dialog modal, which is what lets showDialog wait for the user.
	    super(frame, "Add Atom", true);
	    
	    this.setResizable(false);

	    JPanel pane = new JPanel();
	    // Null layout, so every component is placed by the absolute setBounds rectangles below,
	    // inside the 300 by 200 content area.
	    pane.setLayout(null);
	    JLabel title = new JLabel("Define new atom position");
	    title.setFont(font1);
	    title.setBounds(40,20,200,20);
	    
	    int last = BioX.atom.size() + 1;
	    String str = String.format("Label for atom %d:", last);
	    JLabel label = new JLabel(str);
	    label.setFont(font);
	    label.setBounds(20, 44, 160, 20);

	    lab = new JTextField();
	    str = String.format("C%d", last);
	    // Written to BioX at construction, so after Cancel BioX still holds this default label and
	    // the three default numbers set below.
	    BioX.atomLabel = str;
	    lab.setText(str);
	    lab.setFont(font);
	    lab.setBounds(190, 44, 70, 20);

	    str = String.format("Distance from %d %s", BioX.atom1.atNum, BioX.atom1.atName);
	    JLabel distance = new JLabel(str);
	    distance.setFont(font);
	    distance.setBounds(20, 68, 160, 20);
	    
	      dist = new JTextField();
	      dist.setText("1.54");
	      BioX.dis = 1.54;
	      dist.setFont(font);
	      dist.setBounds(190, 68, 70, 20);

	      JLabel d = new JLabel("A");
	      d.setFont(font);
	      d.setBounds(270, 68, 20, 20);
	      
	      str = String.format("Angle %d-%d %s-%d %s:",last, BioX.atom1.atNum, BioX.atom1.atName, BioX.atom2.atNum, BioX.atom2.atName);
		    JLabel angle = new JLabel(str);
		    angle.setFont(font);
		    angle.setBounds(20, 92, 160, 20);
		    
		      ang = new JTextField();
		      ang.setText("109.5");
		      BioX.ang = 109.5;
		      ang.setFont(font);
		      ang.setBounds(190, 92, 70, 20);
		      
			      JLabel a = new JLabel("deg");
			      a.setFont(font);
			      a.setBounds(270, 92, 20, 20);
			      
			      str = String.format("Torsion %d-%d %s-%d %s-%d %s:",last, BioX.atom1.atNum, BioX.atom1.atName,BioX.atom2.atNum, BioX.atom2.atName, BioX.atom3.atNum, BioX.atom3.atName);
				    JLabel torsion = new JLabel(str);
				    torsion.setFont(font);
				    torsion.setBounds(20, 116, 160, 20);
				    
				      tors = new JTextField();
				      tors.setText("60.0");
				      BioX.tor = 60.0;
				      tors.setFont(font);
				      tors.setBounds(190, 116, 70, 20);
				      
					      JLabel t = new JLabel("deg");
					      t.setFont(font);
					      t.setBounds(270, 116, 20, 20);

	    pane.add(title, null);
	    pane.add(label, null);
	    pane.add(lab, null);
	    pane.add(distance, null);
	    pane.add(dist, null);
	    pane.add(d, null);
	    pane.add(angle, null);
	    pane.add(ang, null);
	    pane.add(a, null);
	    pane.add(torsion, null);
	    pane.add(tors, null);
	    pane.add(t, null);

	    // buttons
	    JButton okButton = new JButton("OK");
	    okButton.setActionCommand("ok");
	    okButton.addActionListener(this);
	    // Pressing Enter in any text field fires the OK action.
	    this.getRootPane().setDefaultButton(okButton);
	    JButton cancelButton = new JButton("Cancel");
	    cancelButton.setActionCommand("cancel");
	    cancelButton.addActionListener(this);
	    JPanel buttonPane = new JPanel();
	    buttonPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	    buttonPane.add(okButton);
	    buttonPane.add(cancelButton);
	    Container contentPane = getContentPane();
	    // Fixes the size that pack uses, which the absolute bounds above depend on.
	    contentPane.setPreferredSize(new Dimension(300,200));
	    contentPane.add(pane, null);
	    contentPane.add(buttonPane, BorderLayout.PAGE_END);
	    this.pack();
	    this.setLocationRelativeTo(locationComp);
	  }
	  
	  public void actionPerformed(ActionEvent e) {

		    String s = e.getActionCommand();
		    if (s.equals("ok")) {
		      // All three numbers are parsed before anything is written to BioX. Non-numeric text
		      // shows a message; then nothing changes, value is not set and the dialog stays open.
		      double d, a, t;
		      try {
		        d = Double.parseDouble(dist.getText());
		        a = Double.parseDouble(ang.getText());
		        t = Double.parseDouble(tors.getText());
		      } catch (NumberFormatException ex) {
		        JOptionPane.showMessageDialog(this,
		                "Please enter numeric distance, angle and torsion.");
		        return;
		      }
		      BioX.atomLabel = lab.getText();
		      BioX.dis = d;
		      BioX.ang = a;
		      BioX.tor = t;
		      value = 1;
		    }
		    else if (s.equals("cancel")) {
		      value = 0;
		    }
		    // Reached after a valid OK or Cancel; hiding the dialog releases the setVisible call
		    // in showDialog.
		    dialog.setVisible(false); 
		  }
	  	    
}
