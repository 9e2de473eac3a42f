/*
 * Shows a modal dialog that picks a polypeptide conformation and edits the Phi and Psi angles held
 * in BioX. The radio buttons only set the static field which: 0 alpha-helix, 1 parallel sheet, 2
 * antiparallel sheet, 3 extended, 4 defined values. showDialog returns which after the dialog is
 * hidden and disposed. OK parses both angle fields and stores them before hiding. Closing the
 * window instead makes showDialog return -1.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class PolypeptideDialog extends JDialog implements ActionListener {
	/**
	 * Holds the instance being shown so OK can hide it.
	 */
	private static PolypeptideDialog dialog;
	/**
	 * This field is static, so the constructor resets it to match the preselected alpha button,
	 * because setSelected fires no ActionEvent.
	 */
	private static int		which = 0;
	private		Font font = new Font("Sans serif", Font.PLAIN, 10);
	private		Font	font1 = new Font("Sans serif", Font.BOLD, 12);
	private		JTextField   phi;
	private		JTextField   psi;
	
   /**
    * Returns once the modal dialog is hidden. Closing the window returns -1, which leaves Phi
    * and Psi unchanged.
    */
   public static int showDialog(Component frameComp,
		Component locationComp) {
		Frame frame = JOptionPane.getFrameForComponent(frameComp);
		dialog = new PolypeptideDialog(frame, locationComp);
		// Blocks until OK hides the dialog or the window is closed. which is read only after that.
		dialog.setVisible(true);
		dialog.dispose();
		return which;
	}
	
    private PolypeptideDialog(Frame frame, Component locationComp) {
        super(frame, "Polypeptides", true);
		this.setResizable(false);
		// Every opening of this dialog resets the choice to alpha-helix (0).
		which = 0;
		// Listeners run before the default hide-on-close, so -1 is already in place when
		// setVisible returns.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { which = -1; }
		});
		
     //	create a first content panel 
		JPanel		pane = new JPanel();
		// Null layout: positions come only from setBounds.
		pane.setLayout(null);
		
		JLabel title = new JLabel("Polypeptide parameters");
		title.setFont(font1);
		title.setBounds(40,20,200,20);
		
		JRadioButton	alpha = new JRadioButton("alpha-Helix");
		alpha.setFont(font);
		alpha.setBounds(20,44,160,20);
		alpha.setActionCommand("alpha");
		alpha.addActionListener(this);
		
		JRadioButton	beta1 = new JRadioButton("beta-Sheet (parallel)");
		beta1.setFont(font);
		beta1.setBounds(20,68,160,20);
		beta1.setActionCommand("beta1");
		beta1.addActionListener(this);
		
		JRadioButton	beta2 = new JRadioButton("beta-Sheet (anti)");
		beta2.setFont(font);
		beta2.setBounds(20,92,160,20);
		beta2.setActionCommand("beta2");
		beta2.addActionListener(this);;
		
		JRadioButton	extended = new JRadioButton("extended");
		extended.setFont(font);
		extended.setBounds(20,116,160,20);
		extended.setActionCommand("extended");
		extended.addActionListener(this);;
		
		JRadioButton	def = new JRadioButton("define Phi, Psi values");
		def.setFont(font);
		def.setBounds(20,140,160,20);
		def.setActionCommand("def");
		def.addActionListener(this);;
	
		JLabel label1 = new JLabel("Phi");
		label1.setFont(font);
		label1.setBounds(20,168,30,20);
		phi = new JTextField();
		// Two decimals are shown, so -47.256 appears as -47.26. Pressing OK unedited stores the
		// rounded value.
		String str = String.format("%.2f",BioX.phi);
		phi.setText(str);
		phi.setFont(font);
		phi.setBounds(44,168,70,20);

		JLabel label2 = new JLabel("Psi");
		label2.setFont(font);
		label2.setBounds(120,168,30,20);
		psi = new JTextField();
		str = String.format("%.2f",BioX.psi);
		psi.setText(str);
		psi.setFont(font);
		psi.setBounds(144,168,70,20);
		
		
		// The group keeps at most one conformation selected.
		ButtonGroup group = new ButtonGroup();
		group.add(alpha);
		group.add(beta1);
		group.add(beta2);
		group.add(extended);
		group.add(def);
		

		
		pane.add(title,null);
		pane.add(alpha,null);
		pane.add(beta1,null);
		pane.add(beta2,null);
		pane.add(extended,null);
		pane.add(def,null);
		pane.add(label1,null);
		pane.add(phi,null);
		pane.add(label2,null);
		pane.add(psi,null);

		JButton okButton = new JButton("OK");
        okButton.setActionCommand("ok");
        okButton.addActionListener(this);
        // Pressing Enter in Phi or Psi fires OK.
        getRootPane().setDefaultButton(okButton);

        JPanel buttonPane = new JPanel();
        buttonPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        buttonPane.add(okButton);

        Container contentPane = getContentPane();
		// The content pane is 240 by 260. The Psi field ends at x 214 (144 + 70) and the angle row
		// at y 188.
		contentPane.setPreferredSize(new Dimension(240, 260));
        contentPane.add(pane,null);
        contentPane.add(buttonPane, BorderLayout.PAGE_END);
		
		
		alpha.setSelected(true);
		
        pack();
		setLocationRelativeTo(locationComp);
    }

	
	public void actionPerformed(ActionEvent e) {
		String s = e.getActionCommand();
		// A later click overwrites the earlier one. OK leaves which as it is, so the last button
		// clicked is returned, or 0 if none was clicked.
		if (s.equals("alpha")) which = 0;
		else if (s.equals("beta1")) which = 1;
		else if (s.equals("beta2")) which = 2;
		else if (s.equals("extended")) which = 3;
		else if (s.equals("def")) which = 4;
		else if (s.equals("ok")) {
			// Phi and Psi are stored on OK whatever option is chosen. If either fails to parse,
			// a message is shown, neither changes and the dialog stays open.
			double newPhi, newPsi;
			try {
				// An empty field fails to parse as well, so both fields must hold numbers even
				// when a preset conformation is chosen.
				newPhi = Double.parseDouble(phi.getText());
				newPsi = Double.parseDouble(psi.getText());
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this, "Please enter numeric phi and psi angles.");
				return;
			}
			BioX.phi = newPhi;
			BioX.psi = newPsi;
			dialog.setVisible(false);
		} 
	}
	
}
