/*
 * Shows a modal dialog that edits two shared settings, BioX.step and BioX.deltaAngle, labelled as
 * the translation and rotation increments for keys. showDialog builds a new dialog on each call,
 * waits on the modal setVisible(true) until actionPerformed hides it after a successful OK, and
 * then disposes it. Both fields start from the current values and are written back only when both
 * parse.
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

public class IncrementDialog extends JDialog implements ActionListener {
	/**
	 * Holds the instance being shown so actionPerformed can hide it. Each call of showDialog
	 * replaces it.
	 */
	private static IncrementDialog dialog;
	private		Font font = new Font("Sans serif", Font.PLAIN, 10);
	private		Font	font1 = new Font("Sans serif", Font.BOLD, 12);
	private		JTextField	incr;
	private		JTextField	rot;
	
   public static void showDialog(Component frameComp,
		Component locationComp) {
		Frame frame = JOptionPane.getFrameForComponent(frameComp);
		dialog = new IncrementDialog(frame, locationComp);
		// This call blocks because the dialog is modal. Closing the window instead of pressing OK
		// also returns here and leaves both increments unchanged.
		dialog.setVisible(true);
		dialog.dispose();
	}
	
    private IncrementDialog(Frame frame, Component locationComp) {
        super(frame, "Increments", true);
		this.setResizable(false);
		
     //	create a first content panel 
		JPanel		pane = new JPanel();
		// With a null layout every component sits at its setBounds rectangle, so moving or
		// widening one means editing those numbers by hand.
		pane.setLayout(null);
		
		JLabel title = new JLabel("Select increments for translation and rotation with keys");
		title.setFont(font1);
		title.setBounds(20,20,405,20);
		
		JLabel label = new JLabel("Translation increment");
		label.setFont(font);
		label.setBounds(20,48,120,20);
		incr = new JTextField();
		// Two decimals are shown, so a step of 0.125 appears as 0.13. Pressing OK without editing
		// then stores 0.13.
		String str = String.format("%.2f",BioX.step);
		incr.setText(str);
		incr.setFont(font);
		incr.setBounds(150,48,70,20);
		
		JLabel ang = new JLabel("Rotation increment");
		ang.setFont(font);
		ang.setBounds(20,72,120,20);
		rot = new JTextField();
		str = String.format("%.2f",BioX.deltaAngle);
		rot.setText(str);
		rot.setFont(font);
		rot.setBounds(150,72,70,20);
		
		pane.add(title,null);
		pane.add(label,null);
		pane.add(incr,null);
		pane.add(ang,null);
		pane.add(rot,null);

		JButton okButton = new JButton("OK");
        okButton.setActionCommand("ok");
        okButton.addActionListener(this);
        // Pressing Enter in either text field fires OK.
        getRootPane().setDefaultButton(okButton);
		
        JPanel buttonPane = new JPanel();
        buttonPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        buttonPane.add(okButton);

        Container contentPane = getContentPane();
		// pack sizes the window from this preferred size. The title starts at x 20 and is 405
		// wide, so it ends at 425, just inside the 430 width.
		contentPane.setPreferredSize(new Dimension(430, 180));
        // A null constraint puts the panel in the centre of the content pane's BorderLayout, above
        // the button row.
        contentPane.add(pane,null);
        contentPane.add(buttonPane, BorderLayout.PAGE_END);

        pack();
		setLocationRelativeTo(locationComp);
    }

	
	public void actionPerformed(ActionEvent e) {
		String s = e.getActionCommand();
		if (s.equals("ok")) {
			String str = incr.getText();
			// Both fields are parsed before either is stored. If one fails to parse, a message
			// is shown, neither changes and the dialog stays open.
			double newStep, newAngle;
			try {
				newStep = Double.parseDouble(str);
				str = rot.getText();
				newAngle = Double.parseDouble(str);
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this, "Please enter numeric increments.");
				return;
			}
			BioX.step = newStep;
			BioX.deltaAngle = newAngle;
			dialog.setVisible(false);
		} 
	}
	
}
