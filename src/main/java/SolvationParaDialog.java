/*
 * Shows a modal dialog for the solvation settings kept as static fields of BioX: the single-water
 * flag, the water cavity scan level, the zone solvation flag and its radius. The controls start
 * from the current BioX values. Each checkbox or radio click writes its BioX fields at once
 * through actionPerformed. The radius text is parsed only on OK, which then hides the dialog
 * stored by showDialog so the blocking setVisible returns and the dialog is disposed. Closing from
 * the frame keeps any toggles already made but not the typed radius.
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
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class SolvationParaDialog extends JDialog implements ActionListener {
	/**
	 * Holds the instance built by the latest showDialog call; the OK branch hides it to end the
	 * modal wait.
	 */
	private static SolvationParaDialog dialog;
	private Font font = new Font("Sans serif", Font.PLAIN, 10);
	private Font font1 = new Font("Sans serif", Font.PLAIN, 12);
	private JTextField radius;
	private String str;

	public static void showDialog(Component frameComp, Component locationComp) {
		Frame frame = JOptionPane.getFrameForComponent(frameComp);
		dialog = new SolvationParaDialog(frame, locationComp);
		dialog.setVisible(true);
		dialog.dispose();
	}

	private SolvationParaDialog(Frame frame, Component locationComp) {
		super(frame, "Solvation Parameters", true);
		
		this.setResizable(false);
		JPanel pane = new JPanel();
		// Absolute positioning: each setBounds below gives pixel coordinates within pane.
		pane.setLayout(null);

		JCheckBox singleWat = new JCheckBox("include single H bonded waters");
		if (BioX.svflg) singleWat.setSelected(true);
		else singleWat.setSelected(false);
		singleWat.setActionCommand("single");
		singleWat.addActionListener(this);
		singleWat.setFont(font1);
		singleWat.setBounds(20, 20, 240, 20);
		
		JLabel title = new JLabel("Water cavity scan parameters:");
		title.setFont(font1);
		title.setBounds(20, 44, 200, 20);
		
		JRadioButton standard = new JRadioButton("standard\t(vdW: 0.891; Hbd: 0.913)");
		standard.setFont(font);
		standard.setActionCommand("stand");
		standard.addActionListener(this);
		standard.setBounds(40, 68, 200, 20);
		// Only the button matching scanflg starts selected; if scanflg is not 's', 'm' or 't',
		// none of the three is.
		if (BioX.scanflg == 's') standard.setSelected(true);
		else standard.setSelected(false);
		
		JRadioButton medium = new JRadioButton("medium\t(0.9 x standard)");
		medium.setFont(font);
		medium.setActionCommand("med");
		medium.addActionListener(this);
		medium.setBounds(40, 92, 200, 20);
		if (BioX.scanflg == 'm') medium.setSelected(true);
		else medium.setSelected(false);
		
		JRadioButton tight = new JRadioButton("tight\t(0.8 x standard)");
		tight.setFont(font);
		tight.setActionCommand("tight");
		tight.addActionListener(this);
		tight.setBounds(40, 116, 200, 20);
		if (BioX.scanflg == 't') tight.setSelected(true);
		else tight.setSelected(false);
		
		// The group keeps at most one of the three scan buttons selected at a time.
		ButtonGroup group = new ButtonGroup();
		group.add(standard);
		group.add(medium);
		group.add(tight);	
		
		JCheckBox zone = new JCheckBox("zone solvation");
		zone.setFont(font1);
		zone.setActionCommand("zone");
		zone.addActionListener(this);
		zone.setBounds(20, 140, 120, 20);
		if (BioX.zsvflg) zone.setSelected(true);
		else zone.setSelected(false);

		JLabel rad = new JLabel("radius");
		rad.setFont(font1);
		rad.setBounds(160, 140, 100, 20);	

		radius = new JTextField();			
		// Two decimals, so a radius of 1.5 shows as "1.50".
		str = String.format("%.2f", BioX.solv_rad);				
		radius.setText(str);			
		radius.setFont(font);
		radius.setBounds(200, 140, 80, 20);
		
		
		pane.add(singleWat, null);
		pane.add(title, null);
		pane.add(standard, null);
		pane.add(medium, null);
		pane.add(tight, null);
		pane.add(zone, null);
		pane.add(rad, null);
		pane.add(radius, null);

		JButton okButton = new JButton("OK");
		okButton.setActionCommand("ok");
		okButton.addActionListener(this);
		getRootPane().setDefaultButton(okButton);
		
		JPanel buttonPane = new JPanel();
		buttonPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		buttonPane.add(okButton);

		Container contentPane = getContentPane();
		// The null-layout pane has no size of its own, so this preferred size is what pack() uses;
		// pane sits in the BorderLayout centre through its null constraint.
		contentPane.setPreferredSize(new Dimension(340, 230));
		contentPane.add(pane, null);
		contentPane.add(buttonPane, BorderLayout.PAGE_END);

		pack();
		this.setLocationRelativeTo(locationComp);
	}

	public void actionPerformed(ActionEvent ev) {
		String s = ev.getActionCommand();

			// Toggling writes svflg immediately, not on OK, so the change stands even if the
			// dialog is closed from its frame.
			if (s.equals("single")) {	
				JCheckBox b = (JCheckBox)ev.getSource();
				if (b.isSelected())
					BioX.svflg = true;
				else	
					BioX.svflg = false;
			} else if (s.equals("stand")) {
				// Only a click sets vdwf and hbf; opening the dialog leaves them as they were,
				// even though one button is shown selected.
				BioX.vdwf = 0.891;
				BioX.hbf = 0.913;
				BioX.scanflg = 's';
			} else if (s.equals("med")) {
				// This is 0.9 × standard, rounded: 0.891 × 0.9 = 0.8019 → 0.802 and 0.913 × 0.9 =
				// 0.8217 → 0.822.
				BioX.vdwf = 0.802;
				BioX.hbf = 0.822;
				BioX.scanflg = 'm';
			} else if (s.equals("tight")) {
				// This is 0.8 × standard, rounded: 0.891 × 0.8 = 0.7128 → 0.713 and 0.913 × 0.8 =
				// 0.7304 → 0.730.
				BioX.vdwf = 0.713;
				BioX.hbf = 0.730;
				BioX.scanflg = 't';
			} else if (s.equals("zone")) {	
				// Like the single-water box, this writes zsvflg on each toggle rather than on OK.
				JCheckBox b = (JCheckBox)ev.getSource();
				if (b.isSelected())
					BioX.zsvflg = true;
				else	
					BioX.zsvflg = false;	
			} else if (s.equals("ok")) {	
				// Bad text shows a message here, leaving solv_rad unchanged and the dialog open.
				// Earlier toggles stay applied.
				try {
					BioX.solv_rad = Double.parseDouble(radius.getText());
				} catch (NumberFormatException ex) {
					JOptionPane.showMessageDialog(this, "Please enter a numeric radius.");
					return;
				}
				dialog.setVisible(false);
			} 
	}
}
