/*
 * Asks, in a modal dialog, whether residues keep their original numbers or are numbered
 * consecutively, and returns true for original and false for consecutive. The constructor resets
 * the static value to true to match the preselected first radio button. Each radio click then
 * overwrites value through actionPerformed, and OK only hides the dialog. showDialog blocks on
 * setVisible(true) until then, disposes the dialog and reads value afterwards, so closing the
 * window instead returns whichever choice was last clicked.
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

public class ResidueNumberDialog extends JDialog implements ActionListener {

	public static boolean showDialog(Component frameComp, Component
	locationComp) {
	Frame frame = JOptionPane.getFrameForComponent(frameComp);

	dialog = new ResidueNumberDialog(frame, locationComp);

	dialog.setVisible(true);
	dialog.dispose();



	return value;
	}
/**
	 * Constructs the dialog.
	 */
	private ResidueNumberDialog(Frame frame, Component locationComp) {
	super(frame, "Residue Numbers", true);
	setResizable(false);
	// The reset is needed because value is static and would otherwise keep the previous call's
	// answer.
	value = true; // first option is selected by default
	
	JPanel panel = new JPanel();
	panel.setLayout(null);

	JLabel label = new JLabel("Select type of residue numbers");
	label.setFont(boldFont);
	label.setBounds(20, 20, 260, 20);

	JRadioButton radio1 = new JRadioButton("use original residue numbers");
	
	radio1.setFont(font);
	radio1.setBounds(20, 44, 260, 20);
	radio1.setActionCommand("original");
	radio1.addActionListener(this);
	
	JRadioButton radio2 = new JRadioButton("use consecutive residue numbers");
	
	radio2.setFont(font);
	radio2.setBounds(20, 68, 260, 20);
	radio2.setActionCommand("consecutive");
	radio2.addActionListener(this);
	
	// The group lets only one of the two options be selected at a time.
	ButtonGroup group = new ButtonGroup();
	group.add(radio1);
	group.add(radio2);

	
	panel.add(label, null);
	panel.add(radio1, null);
	panel.add(radio2, null);
	
	JButton okButton = new JButton("OK");
	okButton.setActionCommand("ok");
	okButton.addActionListener(this);
	getRootPane().setDefaultButton(okButton);

	JPanel buttonPanel = new JPanel();
	buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10,10));
	buttonPanel.add(okButton);

	Container content = getContentPane();

	content.setPreferredSize(new Dimension(260, 160));
	content.add(panel, null);
	content.add(buttonPanel, BorderLayout.PAGE_END);
	
	
	// Selecting a button in code fires no action event, which is why the constructor sets value to
	// true directly.
	radio1.setSelected(true); // first option
	
	
	pack();

	setLocationRelativeTo(locationComp);
	}
	@Override
	public void actionPerformed(ActionEvent e) {
	String s = e.getActionCommand();

	if (s.equals("original")) {
		value = true;
	}
	else if(s.equals("consecutive")) {value = false;}
	else if (s.equals("ok")) {
		dialog.setVisible(false);
	}
}

	private Font font = new Font("Sans serif", Font.PLAIN, 10);
	private Font boldFont = new Font("Sans serif", Font.BOLD, 12);

	
	private static ResidueNumberDialog dialog; // the only object from this dialog
	private static boolean value;
}
