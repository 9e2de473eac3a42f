/*
 * Lets the user pick one of chains A to D in a modal dialog and returns its number, 1 for A
 * through 4 for D. Only chains whose BioX flag, achain to dchain, is set get a positioned,
 * listening radio button in the group. The other buttons are created but never added. Clicking a
 * button stores its number in the static value, OK hides the dialog, and showDialog then disposes
 * it and returns value.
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SelectChainDialog extends JDialog implements ActionListener {

	public static int showDialog(Component frameComp, Component
	locationComp) {
	Frame frame = JOptionPane.getFrameForComponent(frameComp);
	dialog = new SelectChainDialog(frame, locationComp);
	dialog.setVisible(true);
	dialog.dispose();
	return value;
	}
	private SelectChainDialog(Frame frame, Component locationComp) {
	super(frame, "Chain Selector", true);
	setResizable(false);
	
	// vert is the y position of the next button. It starts below the label, grows by 25 for each
	// chain shown, and later sets the dialog height.
	int vert = 45;
	JPanel panel = new JPanel();
	panel.setLayout(null);

	JRadioButton aButton = new JRadioButton("select A chain");
	aButton.setFont(font);
	JRadioButton bButton = new JRadioButton("select B chain");
	bButton.setFont(font);
	
	JRadioButton cButton = new JRadioButton("select C chain");
	cButton.setFont(font);
	
	JRadioButton dButton = new JRadioButton("select D chain");
	dButton.setFont(font);
	

	JLabel label = new JLabel("Select the chain to be displayed");
	label.setFont(boldFont);
	label.setBounds(20, 20, 240, 20);

	panel.add(label, null);
	if(BioX.achain) {
		aButton.setBounds(20, vert, 120, 20);
		aButton.setActionCommand("achain");
		aButton.addActionListener(this);
		vert = vert + 25;
	}

	if(BioX.bchain) {
		bButton.setBounds(20, vert, 120, 20);
		bButton.setActionCommand("bchain");
		bButton.addActionListener(this);
		vert += 25;
	}
	
	if(BioX.cchain) {
		cButton.setBounds(20, vert, 120, 20);
		cButton.setActionCommand("cchain");
		cButton.addActionListener(this);
		vert += 25;
	}
	
	if(BioX.dchain) {
		dButton.setBounds(20, vert, 120, 20);
		dButton.setActionCommand("dchain");
		dButton.addActionListener(this);
		vert = vert + 25;
	}
	

	ButtonGroup group = new ButtonGroup();
	if(BioX.achain)group.add(aButton);
	if(BioX.bchain)group.add(bButton);
	if(BioX.cchain)group.add(cButton);
	if(BioX.dchain)group.add(dButton);
	

	if(BioX.achain) panel.add(aButton, null);
	if (BioX.bchain)panel.add(bButton, null);
	if(BioX.cchain)panel.add(cButton, null);
	if(BioX.dchain)panel.add(dButton, null);

	

	JButton okButton = new JButton("OK");
	okButton.setActionCommand("ok");
	okButton.addActionListener(this);
	getRootPane().setDefaultButton(okButton);

	JPanel buttonPane = new JPanel();
	buttonPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10,10));
	buttonPane.add(okButton);

	Container contentPane = getContentPane();

	// The height follows the shown chains: with A and C present, vert goes 45, 70, 95, so the
	// content is 155 high.
	contentPane.setPreferredSize(new Dimension(240, vert+ 60));
	contentPane.add(panel, null);
	contentPane.add(buttonPane, BorderLayout.PAGE_END);

	pack();
	setLocationRelativeTo(locationComp);
	}
	@Override
	public void actionPerformed(ActionEvent e) {
	String s = e.getActionCommand();

	// No button is preselected, and value is static and never reset. So pressing OK without a
	// click returns the previous call's choice, or 0 on first use.
	if (s.equals("achain")) value = 1;
	else if (s.equals("bchain")) value = 2;
	else if (s.equals("cchain")) value = 3;
	else if(s.equals("dchain")) value = 4;
	
	
	else if (s.equals("ok")) {
		dialog.setVisible(false);
	}
}

	private Font font = new Font("Sans serif", Font.PLAIN, 10);
	private Font boldFont = new Font("Sans serif", Font.BOLD, 12);

	private static SelectChainDialog dialog; // the only object from this dialog
	private static int value;
}
