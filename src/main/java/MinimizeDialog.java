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
import javax.swing.JTextField;

public class MinimizeDialog extends JDialog implements ActionListener {
	/**
	 * Set to the instance being shown so actionPerformed can hide it.
	 */
	private static MinimizeDialog dialog;
	private		Font font = new Font("Sans serif", Font.PLAIN, 10);
	private		Font	font1 = new Font("Sans serif", Font.BOLD, 12);
	private		JTextField   numcyc;
	private		JTextField   conv;
	
   public static void showDialog(Component frameComp,
		Component locationComp) {
		Frame frame = JOptionPane.getFrameForComponent(frameComp);
		dialog = new MinimizeDialog(frame, locationComp);
		// Blocks until OK or Cancel hides the dialog or the window is closed. Closing skips both
		// branches, so whichMinimizer keeps the value left by the constructor or by the last
		// click.
		dialog.setVisible(true);
		dialog.dispose();
	}
	
    private MinimizeDialog(Frame frame, Component locationComp) {
        super(frame, "Minimizer", true);
		this.setResizable(false);
		
     //	create a first content panel 
		JPanel		pane = new JPanel();
		// Null layout: each component is placed only by its setBounds numbers.
		pane.setLayout(null);
		
		JLabel title = new JLabel("Minimizer Settings");
		title.setFont(font1);
		title.setBounds(50,20,160,20);
		
		JLabel stop = new JLabel("Press <Esc> to interrupt minimisation");
		stop.setFont(font);
		stop.setBounds(20,44,260,20);
		
		JRadioButton	steep = new JRadioButton("steepest descent");
		steep.setFont(font);
		steep.setBounds(20,68,160,20);
		steep.setActionCommand("steep");
		steep.addActionListener(this);
		
		JRadioButton	conjugate = new JRadioButton("conjugate gradient");
		conjugate.setFont(font);
		conjugate.setBounds(20,92,160,20);
		conjugate.setActionCommand("conjugate");
		conjugate.addActionListener(this);;
	
		// The group allows only one method to be selected at a time. It does not write
		// whichMinimizer itself.
		ButtonGroup group = new ButtonGroup();
		group.add(steep);
		group.add(conjugate);
		

		JLabel cycle = new JLabel("max. no. of cycles");
		cycle.setFont(font);
		cycle.setBounds(20,126,120,20);
		numcyc = new JTextField();
		String str = String.format("%d",BioX.maxCycles);
		numcyc.setText(str);
		numcyc.setFont(font);
		numcyc.setBounds(130,126,70,20);
		
		JLabel rms = new JLabel("RMS convergence");
		rms.setFont(font);
		rms.setBounds(20,150,120,20);
		conv = new JTextField();
		// Three decimals are shown, so 0.01234 appears as 0.012. Pressing OK unedited then stores
		// 0.012.
		str = String.format("%.3f",BioX.minRMS);
		conv.setText(str);
		conv.setFont(font);
		conv.setBounds(130,150,70,20);
		
		pane.add(title,null);
		pane.add(stop,null);
		pane.add(steep,null);
		pane.add(conjugate,null);
		pane.add(cycle,null);
		pane.add(numcyc,null);
		pane.add(rms,null);
		pane.add(conv,null);

		JButton okButton = new JButton("OK");
        okButton.setActionCommand("ok");
        okButton.addActionListener(this);
        // Pressing Enter in a text field fires OK.
        getRootPane().setDefaultButton(okButton);
		
		 JButton cancelButton = new JButton("Cancel");
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);

        JPanel buttonPane = new JPanel();
        buttonPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        buttonPane.add(okButton);
        buttonPane.add(cancelButton);

        Container contentPane = getContentPane();
		// The content pane is 260 by 240. The lowest field ends at y 170 (150 + 20), which leaves
		// room for the button row below.
		contentPane.setPreferredSize(new Dimension(260, 240));
        contentPane.add(pane,null);
        contentPane.add(buttonPane, BorderLayout.PAGE_END);
			
		// setSelected fires no ActionEvent, so whichMinimizer is set here to the button shown
		// selected (any value other than 1, such as the 0 left by Cancel, shows conjugate gradient).
		if (BioX.whichMinimizer == 1 ) steep.setSelected(true);
		else { conjugate.setSelected(true); BioX.whichMinimizer = 2; }
 	
 
        pack();
		setLocationRelativeTo(locationComp);
    }

	
	public void actionPerformed(ActionEvent e) {
		String s = e.getActionCommand();
		if (s.equals("ok")) {
			String str = numcyc.getText();
			// Integer.parseInt rejects decimals, so "100.0" is refused like any non-numeric text:
			// a message is shown, nothing is stored and the dialog stays open. A cycle count of 0
			// makes MinimizeThread compute the energy only.
			int cycles;
			double rms;
			try {
				cycles = Integer.parseInt(str);
				str = conv.getText();
				rms = Double.parseDouble(str);
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this,
						"Please enter a whole number of cycles and a numeric RMS convergence.");
				return;
			}
			BioX.maxCycles = cycles;
			BioX.minRMS= rms;
			// converge receives the same threshold as minRMS, so both hold the value just entered.
			BioX.converge = BioX.minRMS;
			dialog.setVisible(false);
		} else if (s.equals("cancel")) {
			// A value of 0 makes MinimizeThread skip both methods but still evaluate the energy.
			// The next opening of this dialog shows conjugate gradient and sets the value back to
			// 2.
			BioX.whichMinimizer = 0;
			dialog.setVisible(false);
		} else if (s.equals("steep")) {
			// A click stores the choice at once, so it survives even if the window is then closed
			// without OK.
			BioX.whichMinimizer = 1;
		} else if (s.equals("conjugate")) {
			BioX.whichMinimizer = 2;
		}
	}
	
}
