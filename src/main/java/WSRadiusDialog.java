/*
 * Shows a modal dialog that edits the shared working set radius BioX.wsRadius. showDialog builds a
 * new dialog, stores it statically and blocks in setVisible. Pressing OK or Enter parses the field
 * into wsRadius and hides the stored dialog, after which showDialog disposes it. Closing through
 * the window frame hides it by the JDialog default and leaves wsRadius as it was.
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

public class WSRadiusDialog extends JDialog implements ActionListener {
	/**
	 * Refers to the dialog from the latest showDialog call, which actionPerformed hides to end the
	 * modal wait.
	 */
	private static WSRadiusDialog dialog;
	private Font font = new Font("Sans serif", Font.PLAIN, 10);
	private Font font1 = new Font("Sans serif", Font.BOLD, 12);
	private JTextField rad;

	public static void showDialog(Component frameComp, Component locationComp) {
		Frame frame = JOptionPane.getFrameForComponent(frameComp);
		dialog = new WSRadiusDialog(frame, locationComp);
		// Blocks until the modal dialog is hidden by OK or closed from its frame.
		dialog.setVisible(true);
		dialog.dispose();
	}

	private WSRadiusDialog(Frame frame, Component locationComp) {
		super(frame, "Slicing", true);
		
		this.setResizable(false);
		JPanel pane = new JPanel();
		// No layout manager, so each setBounds below sets fixed pixel coordinates.
		pane.setLayout(null);

		JLabel title1 = new JLabel("Working set radius in Angstrom");
		title1.setFont(font1);
		title1.setBounds(40, 20, 300, 20);
		
		JLabel lab = new JLabel("radius");
		lab.setFont(font);
		lab.setBounds(40, 48, 80, 20);		
		
		// One decimal place: a radius of 8.25 shows as "8.3", and pressing OK without editing
		// stores 8.3.
		String str = String.format("%.1f", BioX.wsRadius);	
		rad = new JTextField();	
		rad.setFont(font);
		rad.setText(str);			
		rad.setBounds(100, 48, 70, 20);	
				
		pane.add(title1, null);
		pane.add(lab, null);
		pane.add(rad, null);

		JButton okButton = new JButton("OK");
		okButton.setActionCommand("ok");
		okButton.addActionListener(this);
		getRootPane().setDefaultButton(okButton);
		
		JPanel buttonPane = new JPanel();
		buttonPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		buttonPane.add(okButton);

		Container contentPane = getContentPane();
		// Gives pack() a size, since the null-layout pane reports none; pane fills the
		// BorderLayout centre through its null constraint.
		contentPane.setPreferredSize(new Dimension(300, 140));
		contentPane.add(pane, null);
		contentPane.add(buttonPane, BorderLayout.PAGE_END);

		pack();
		this.setLocationRelativeTo(locationComp);
	}

	public void actionPerformed(ActionEvent e) {
		String s = e.getActionCommand();

			if (s.equals("ok")) {	
				// Empty or non-numeric text shows a message before the assignment. wsRadius stays
				// unchanged and the dialog stays open.
				try {
					BioX.wsRadius = Double.parseDouble(rad.getText());
				} catch (NumberFormatException ex) {
					JOptionPane.showMessageDialog(this, "Please enter a numeric radius.");
					return;
				}
				dialog.setVisible(false);
			} 
	}
}
