/*
 * Shows a modal dialog with one text field, prefilled with "C", and stores the entered text in
 * BioX.newType when OK is pressed. showDialog puts a fresh instance in the static dialog field.
 * setVisible(true) blocks until actionPerformed hides the dialog, and dispose then follows.
 * Closing the window any other way leaves BioX.newType unchanged.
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

public class RenameDialog extends JDialog implements ActionListener {

	public static void showDialog(Component frameComp, Component
	locationComp) {
	Frame frame = JOptionPane.getFrameForComponent(frameComp);
	dialog = new RenameDialog(frame, locationComp);
	dialog.setVisible(true);
	dialog.dispose();
	}
	private RenameDialog(Frame frame, Component locationComp) {
	super(frame, "Rename", true);

	setResizable(false);

	JPanel pane = new JPanel();
	pane.setLayout(null);

	JLabel label = new JLabel("new atom name");
	label.setFont(font);
	label.setBounds(20, 20, 100, 20);

	name = new JTextField();
	name.setText("C");
	name.setFont(font);
	name.setBounds(110, 20, 70, 20);

	pane.add(label, null);
	pane.add(name, null);

	JButton okButton = new JButton("OK");
	okButton.setActionCommand("ok");
	okButton.addActionListener(this);
	getRootPane().setDefaultButton(okButton);

	JPanel buttonPane = new JPanel();
	buttonPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10,10));
	buttonPane.add(okButton);

	Container contentPane = getContentPane();

	// The null-layout panel gives no useful preferred size, so this fixed size is what pack() uses
	// to size the dialog.
	contentPane.setPreferredSize(new Dimension(200, 120));
	contentPane.add(pane, null);
	contentPane.add(buttonPane, BorderLayout.PAGE_END);

	pack();
	setLocationRelativeTo(locationComp);
	}
	@Override
	public void actionPerformed(ActionEvent e) {
	String s = e.getActionCommand();

	if (s.equals("ok")) {
		// The text is stored without trimming or checking, so an emptied field stores an empty
		// string.
		BioX.newType = name.getText();
		dialog.setVisible(false);
	}
}

	private Font font = new Font("Sans serif", Font.PLAIN, 10);

	private static RenameDialog dialog; // the only object from this dialog
	private JTextField name; // new atom name
}
