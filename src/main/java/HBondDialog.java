/*
 * Builds a modal dialog with two text fields for the lower and upper hydrogen-bond distance limits
 * held in BioX.dminHBond and BioX.dmaxHBond. The fields are prefilled from those values.
 * actionPerformed copies the parsed text back only when OK is pressed, so closing the window any
 * other way leaves both limits unchanged. showDialog blocks until OK hides the dialog, then
 * disposes it.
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

/**
 *
 * Change H bond parameters dialog
 * 
 */
public class HBondDialog extends JDialog implements ActionListener {
	private static HBondDialog dialog;
	private Font font = new Font("Sans serif",Font.PLAIN,10);
	private Font font1 = new Font("Sans serif",Font.BOLD,12);
		
	/**
	 * Kept as fields because actionPerformed reads their text after the constructor has finished.
	 */
	private JTextField fromDist;
	private JTextField toDist;
		
	public static void showDialog(Component frameComp,
								  Component locationComp) {
		
		Frame frame = JOptionPane.getFrameForComponent(frameComp);
		
		dialog = new HBondDialog(frame, locationComp);
		dialog.setVisible(true);
		dialog.dispose();
	}
		
	private HBondDialog(Frame frame, Component locationComp) {

		super(frame, "H bond", true);
		setResizable(false);

		JPanel pane = new JPanel(); 
		pane.setLayout (null);
				
		JLabel title = new JLabel("Draw hydrogen bonds (O,N-H ... O,N)");
		title.setFont(font1);
		title.setBounds(40, 20, 300, 20);
			
		JLabel from = new JLabel("from");
		from.setFont(font);
		from.setBounds(20, 55, 60, 20);
		
		fromDist = new JTextField();
		// Shown to two decimals, so a stored 2.5 appears as 2.50; extra digits are rounded only in
		// the text, and the stored value stays as it is until OK.
		String str = String.format("%.2f", BioX.dminHBond);
		fromDist.setText(str);
		fromDist.setFont(font);
		fromDist.setBounds(70, 55, 70, 20);
		
		JLabel to = new JLabel("to");
		to.setFont(font);
		to.setBounds(150, 55, 30, 20);

		toDist = new JTextField();
		str = String.format("%.2f",				BioX.dmaxHBond);
		toDist.setText(str);
		toDist.setFont(font);
		toDist.setBounds(190, 55, 70, 20);
		
		JLabel ang = new JLabel("A");
		ang.setFont(font);
		ang.setBounds(280, 55, 20, 20);
		
		pane.add(title,null);
		pane.add(from,null);
		pane.add(fromDist,null);
		pane.add(to,null);
		pane.add(toDist,null);
		pane.add(ang,null);
		
		JButton okButton = new  JButton("OK");
		okButton.setActionCommand("ok");
		okButton.addActionListener(this);
		getRootPane().setDefaultButton(okButton);
		JPanel buttonPane = new JPanel(); 
		buttonPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		buttonPane.add(okButton);
		
		Container contentPane = getContentPane();
		contentPane.setPreferredSize(new Dimension(320,140));
		contentPane.add(pane,null);
		contentPane.add(buttonPane, BorderLayout.PAGE_END);
		
		pack();
		setLocationRelativeTo(locationComp);
	}

	public void actionPerformed(ActionEvent e) {
		String s = e.getActionCommand();
		if(s.equals("ok")) {
			// Both fields are parsed before either limit changes; if one does not parse,
			// neither limit changes and the dialog stays open.
			double dmin, dmax;
			try {
				dmin = Double.parseDouble(fromDist.getText());
				dmax = Double.parseDouble(toDist.getText());
			} catch (NumberFormatException ex) {
				// The message is parented to this dialog, so it appears over it and must be
				// dismissed before the fields can be edited again.
				JOptionPane.showMessageDialog(this, "Please enter numeric distances.");
				return;
			}
			BioX.dminHBond = dmin;
			BioX.dmaxHBond = dmax;
			dialog.setVisible(false);
		}
	}
	
}
