/*
 * Shows a modal dialog that edits BioX.searchRadius and switches zone refinement on. showDialog
 * creates the dialog, keeps it in a static field and blocks in setVisible. A successful OK stores
 * the parsed radius, sets BioX.zoneRefinementFlag to true and hides the stored dialog, so
 * showDialog can dispose it. Nothing here sets the flag back to false, and closing through the
 * window frame changes neither value.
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

public class ZoneRefinementDialog extends JDialog implements ActionListener {
	/**
	 * Latest instance from showDialog; the OK branch hides it to release the modal setVisible
	 * call.
	 */
	private static ZoneRefinementDialog dialog;
	private Font font = new Font("Sans serif", Font.PLAIN, 10);
	private Font font1 = new Font("Sans serif", Font.BOLD, 12);
	private JTextField name;

	public static void showDialog(Component frameComp, Component locationComp) {
		Frame frame = JOptionPane.getFrameForComponent(frameComp);
		dialog = new ZoneRefinementDialog(frame, locationComp);
		dialog.setVisible(true);
		dialog.dispose();
	}

	private ZoneRefinementDialog(Frame frame, Component locationComp) {
		super(frame, "Radius", true);
		
		this.setResizable(false);
		JPanel pane = new JPanel();
		// Absolute layout: the setBounds values below are pixel positions within pane.
		pane.setLayout(null);

		JLabel title = new JLabel("Zone Refinement");
		title.setFont(font1);
		title.setBounds(40, 20, 160, 20);
		
		JLabel label = new JLabel("search radius");
		label.setFont(font);
		label.setBounds(20, 44, 80, 20);		
		
		name = new JTextField();			
		// Two decimals: a radius of 10 shows as "10.00", which parses back to 10.0 on OK.
		String str = String.format("%.2f", BioX.searchRadius);				
		name.setText(str);			
		name.setFont(font);
		name.setBounds(110, 44, 70, 20);
		
		JLabel ang = new JLabel("A");
		ang.setFont(font);
		ang.setBounds(190, 44, 20, 20);

		pane.add(title, null);
		pane.add(label, null);
		pane.add(name, null);
		pane.add(ang, null);

		JButton okButton = new JButton("OK");
		okButton.setActionCommand("ok");
		okButton.addActionListener(this);
		// Pressing Enter in the text field fires OK too.
		getRootPane().setDefaultButton(okButton);
		
		JPanel buttonPane = new JPanel();
		buttonPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		buttonPane.add(okButton);

		Container contentPane = getContentPane();
		// The null-layout pane has no preferred size, so this one sizes the window in pack().
		contentPane.setPreferredSize(new Dimension(220, 120));
		contentPane.add(pane, null);
		contentPane.add(buttonPane, BorderLayout.PAGE_END);

		pack();
		this.setLocationRelativeTo(locationComp);
	}

	public void actionPerformed(ActionEvent e) {
		String s = e.getActionCommand();

			if (s.equals("ok")) {	
				// If the text does not parse, a message is shown first. The radius and the flag
				// both stay as they were and the dialog stays open.
				try {
					BioX.searchRadius = Double.parseDouble(name.getText());
				} catch (NumberFormatException ex) {
					JOptionPane.showMessageDialog(this, "Please enter a numeric search radius.");
					return;
				}
				// Reached only after a successful parse, so the flag is set only together with a
				// new radius.
				BioX.zoneRefinementFlag = true;
				dialog.setVisible(false);
			} 
	}
}
