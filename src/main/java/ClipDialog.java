/*
 * Shows a modal dialog that edits the shared BioX.clipRadius, labelled as the clipping zone radius
 * in Angstrom. showDialog builds a fresh instance showing the current radius to one decimal. OK
 * writes the parsed text back and then hides the dialog through the static reference.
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

@SuppressWarnings("serial")
public class ClipDialog extends JDialog implements ActionListener {
	
	/**
	 * Static so that actionPerformed can hide the instance that showDialog most recently created.
	 */
	private static ClipDialog dialog;
	
	private Font font = new Font("Sans serif",Font.PLAIN, 10);
	private Font font1 = new Font("Sans serif", Font.BOLD, 12);
	
	private JTextField rad;
	
	
	/**
	 * A modal dialog blocks here until it is hidden, and dispose then frees the window; each call
	 * rebuilds the field from the current radius.
	 */
	public static void showDialog (Component frameComp, Component locationComp) {
		Frame frame = JOptionPane.getFrameForComponent(frameComp);
		dialog = new ClipDialog(frame, locationComp);
		dialog.setVisible(true);
		dialog.dispose();
	}
	
	private ClipDialog (Frame frame, Component locationComp) {
		super (frame, "Slicing", true);
		setResizable(false);

        // panel with absolute positioning
        JPanel pane = new JPanel();
		pane.setLayout(null);
		
        JLabel title = new JLabel ( "Radius of clipping zone in Angstrom");
		title.setFont(font1);
		title.setBounds(20, 20, 300, 20);
		
		JLabel lab = new JLabel ( "radius");
		lab.setFont(font);
		lab.setBounds(50, 48, 60, 20);
		
		// One decimal with half-up rounding, so a radius of 7.25 shows as "7.3", and pressing OK
		// without editing stores 7.3.
		String str = String.format("%.1f", BioX.clipRadius );	
		rad = new JTextField();
		rad.setFont(font);
		rad.setText(str);
		rad.setBounds(110, 48, 70, 20);
		
		pane.add(title, null);
		pane.add(lab, null);
		pane.add(rad, null);
		
		JButton okButton = new JButton ("OK");
		okButton.setActionCommand("ok");
		okButton.addActionListener(this);
		// Enter in the radius field triggers OK through the default button.
		getRootPane().setDefaultButton (okButton);
		
		JPanel buttonPane = new JPanel();
        buttonPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		buttonPane.add (okButton);
		
		Container contentPane = getContentPane();
		contentPane.setPreferredSize (new Dimension (300,140)); 
		contentPane.add(pane, null);
		contentPane.add(buttonPane, BorderLayout.PAGE_END);
		
		pack();
		setLocationRelativeTo(locationComp);
    }
	
	
    @Override
    public void actionPerformed(ActionEvent e) {
    	String s = e.getActionCommand();
        if (s.equals("ok")) {
       		// No range check is made. Non-numeric text shows a message, keeping the old radius
       		// and leaving the dialog open.
       		try {
       			BioX.clipRadius = Double.parseDouble(rad.getText());
       		} catch (NumberFormatException ex) {
       			JOptionPane.showMessageDialog(this, "Please enter a numeric radius.");
       			return;
       		}
       		// Hiding the dialog releases the blocked setVisible call in showDialog.
       		dialog.setVisible(false);
        }       
    }
}
