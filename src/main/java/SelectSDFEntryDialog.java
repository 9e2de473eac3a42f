/*
 * Offers the structure labels in BioX.stLabel in a modal dialog and returns the chosen one. A
 * checkbox on the same dialog writes BioX.readAllSDFFlag straight away. The constructor sets the
 * static name to the first label, so OK without a change returns it, and combo selections replace
 * name through actionPerformed. showDialog blocks on setVisible(true) until OK hides the dialog,
 * disposes it and returns name.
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SelectSDFEntryDialog extends JDialog implements ActionListener {

	public static String showDialog(Component frameComp, Component
	locationComp) {
	Frame frame = JOptionPane.getFrameForComponent(frameComp);
	dialog = new SelectSDFEntryDialog(frame, locationComp);
	dialog.setVisible(true);
	dialog.dispose();
	return name;
	}
	private SelectSDFEntryDialog(Frame frame, Component locationComp) {
	super(frame, "SDF File", true);
	setResizable(false);

	// The combo shows a copy of the labels taken when the dialog opens.
	int num = BioX.stLabel.size();
	String myString[] = new String[num];
	int sdf = 0; // default value - first recorded structure
	// Defaulting to index 0 matches the combo box, which also starts on its first item.
	name = BioX.stLabel.get(sdf );
	
	
	
	JPanel panel = new JPanel();
	panel.setLayout(null);

	JLabel label = new JLabel("Select SDF file");
	label.setFont(boldFont);
	label.setBounds(60, 20, 200, 20);
	
	
	
	

	for (int i = 0; i < BioX.stLabel.size(); i++)
	 myString[i] = BioX.stLabel.get(i);

	JComboBox combo = new JComboBox(myString);
	combo.setFont(font);
	combo.setBounds(20, 50, 300,24);
	combo.setActionCommand("combo");
	// The listener is added after construction, so the initial selection does not call
	// actionPerformed. name already holds that item.
	combo.addActionListener(this);
	
	JCheckBox allSDF = new JCheckBox("read all SDF structures on the file");
	
	allSDF.setFont(largeFont);
	allSDF.setBounds(20, 85, 240,30);
	allSDF.setActionCommand("allsdf");
	allSDF.addActionListener(this);
	// The checkbox starts from the stored flag, and each toggle writes to BioX at once,
	// independent of OK.
	if(BioX.readAllSDFFlag ) allSDF.setSelected(true);
	else allSDF.setSelected(false);

	
	panel.add(label, null);
	panel.add(combo, null);
	panel.add(allSDF, null);
	
	
	

	
	JButton okButton = new JButton("OK");
	okButton.setActionCommand("ok");
	okButton.addActionListener(this);
	getRootPane().setDefaultButton(okButton);

	JPanel buttonPane = new JPanel();
	buttonPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10,10));
	buttonPane.add(okButton);

	Container contentPane = getContentPane();

	contentPane.setPreferredSize(new Dimension(340, 190));
	contentPane.add(panel, null);
	contentPane.add(buttonPane, BorderLayout.PAGE_END);

	pack();
	setLocationRelativeTo(locationComp);
	}
	@Override
	public void actionPerformed(ActionEvent e) {
	String s = e.getActionCommand();

	if(s.equals("combo")) {
			JComboBox item = (JComboBox) e.getSource();
		// An index of -1 means nothing is selected, so name keeps its previous value.
		if(item.getSelectedIndex() > -1) {
			name = (String) item.getSelectedItem();
					}

		
	}
	else if(s.equals("allsdf")) {
		JCheckBox b = (JCheckBox) e.getSource();
		BioX.readAllSDFFlag = b.isSelected();
	}
	else if (s.equals("ok")) {
		dialog.setVisible(false);
	}
}
	
	
	private Font font = new Font("Sans serif", Font.PLAIN, 10);
	private Font largeFont = new Font("Sans serif", Font.PLAIN, 12);
	private Font boldFont = new Font("Sans serif", Font.BOLD, 12);

	
	private static SelectSDFEntryDialog dialog; // the only object from this dialog
	private static  String name; // chosen structure label
}
