/*
 * Shows a modal dialog that edits the shared slice thickness BioX.slice. showDialog builds a fresh
 * dialog, keeps it in a static field and blocks in setVisible. OK parses the field text into
 * BioX.slice and hides that stored dialog, and showDialog then disposes it. Closing from the
 * window frame hides it by the JDialog default, so BioX.slice keeps its old value.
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

public class SliceDialog extends JDialog implements ActionListener {
	/**
	 * Set by showDialog before the dialog is shown, so actionPerformed can hide the instance whose
	 * modal setVisible call is waiting.
	 */
	private static SliceDialog dialog;
	private Font font = new Font("Sans serif", Font.PLAIN, 10);
	private Font font1 = new Font("Sans serif", Font.BOLD, 12);
	private JTextField rad;

	public static void showDialog(Component frameComp, Component locationComp) {
		Frame frame = JOptionPane.getFrameForComponent(frameComp);
		dialog = new SliceDialog(frame, locationComp);
		// Blocks here because the dialog is modal, and returns only once OK has hidden it or the
		// window is closed.
		dialog.setVisible(true);
		dialog.dispose();
	}

	private SliceDialog(Frame frame, Component locationComp) {
		super(frame, "Slicing", true);
		
		this.setResizable(false);
		JPanel pane = new JPanel();
		// With no layout manager, each setBounds call below places its component at fixed pixel
		// coordinates inside pane.
		pane.setLayout(null);

		JLabel title1 = new JLabel("Slice thickness in Angstrom");
		title1.setFont(font1);
		title1.setBounds(40, 20, 300, 20);
		
		JLabel lab = new JLabel("slice thickness");
		lab.setFont(font);
		lab.setBounds(20, 48, 100, 20);		
		
		// One decimal place: a slice of 1.25 shows as "1.3", so pressing OK without editing stores
		// 1.3.
		String str = String.format("%.1f", BioX.slice);	
		rad = new JTextField();	
		rad.setFont(font);
		rad.setText(str);			
		rad.setBounds(110, 48, 70, 20);	
				
		pane.add(title1, null);
		pane.add(lab, null);
		pane.add(rad, null);

		JButton okButton = new JButton("OK");
		okButton.setActionCommand("ok");
		okButton.addActionListener(this);
		// Pressing Enter in the text field triggers OK as well.
		getRootPane().setDefaultButton(okButton);
		
		JPanel buttonPane = new JPanel();
		buttonPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		buttonPane.add(okButton);

		Container contentPane = getContentPane();
		// The null-layout pane reports no size of its own, so this size is what pack() uses; pane
		// fills the BorderLayout centre because its constraint is null.
		contentPane.setPreferredSize(new Dimension(300, 140));
		contentPane.add(pane, null);
		contentPane.add(buttonPane, BorderLayout.PAGE_END);

		pack();
		this.setLocationRelativeTo(locationComp);
	}

	public void actionPerformed(ActionEvent e) {
		String s = e.getActionCommand();

			if (s.equals("ok")) {	
				// Empty or non-numeric text shows a message before the assignment.
				// BioX.slice is then unchanged and the dialog stays open.
				try {
					BioX.slice = Double.parseDouble(rad.getText());
				} catch (NumberFormatException ex) {
					JOptionPane.showMessageDialog(this, "Please enter a numeric slice thickness.");
					return;
				}
				dialog.setVisible(false);
			} 
	}
}
