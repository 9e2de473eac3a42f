/*
 * Presents a modal dialog whose controls write three shared BioX character flags on each click.
 * The check box sets chargeTransferFlag to 'y' or 'n', and two radio groups set dynamicCTFlag to
 * 'd' or 's' and directionalCTFlag to 'd' or 'r'. The constructor shows the current flags in the
 * controls. OK only hides the dialog, so changes already made persist even when the window is
 * closed by its frame.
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

@SuppressWarnings("serial")
public class CTSettingsDialog extends JDialog implements ActionListener {
	
	/**
	 * Static so that actionPerformed can hide the instance that showDialog most recently created.
	 */
	private static CTSettingsDialog dialog;
	
	private Font font = new Font("Sans serif",Font.PLAIN, 10);
	private Font font1 = new Font("Sans serif", Font.BOLD, 12);
	
	
	/**
	 * Blocks until the modal dialog is hidden, then disposes it; each call rebuilds the controls
	 * from the current flags.
	 */
	public static void showDialog (Component frameComp, Component locationComp) {
		Frame frame = JOptionPane.getFrameForComponent(frameComp);
		dialog = new CTSettingsDialog(frame, locationComp);
		dialog.setVisible(true);
		dialog.dispose();
	}
	
	private CTSettingsDialog (Frame frame, Component locationComp) {
		super (frame, "Charge Transfer", true);
		setResizable(false);

        // panel with absolute positioning
        JPanel pane = new JPanel();
		pane.setLayout(null);

		
        JLabel title = new JLabel ( "Charge-transfer Settings");
		title.setFont(font1);
		title.setBounds(40, 20, 200, 20);
		
		// Its action command "ct" sends clicks to the branch that sets chargeTransferFlag.
		JCheckBox box = new JCheckBox ("enable charge-transfer");
		box.setFont(font);
		box.setBounds(20, 48, 180, 20);
		box.setActionCommand("ct");
		box.addActionListener(this);

		
		JRadioButton dynamic = new JRadioButton ("dynamic charge-transfer");
		dynamic.setFont(font);
		dynamic.setBounds(20, 78, 180, 20);
		dynamic.setActionCommand("dynamic");
		dynamic.addActionListener(this);
		
		JRadioButton ctstatic = new JRadioButton ("static charge-transfer");
		ctstatic.setFont(font);
		ctstatic.setBounds(20, 102, 180, 20);
		ctstatic.setActionCommand("static");
		ctstatic.addActionListener(this);
		
		// The group keeps at most one of dynamic and static selected, but it does not force either
		// to start selected.
		ButtonGroup group1 = new ButtonGroup();
		group1.add(dynamic);
		group1.add(ctstatic);
		
		JRadioButton direct = new JRadioButton ("directional charge-transfer");
		direct.setFont(font);
		direct.setBounds(20, 160, 180, 20);
		direct.setActionCommand("direct");
		direct.addActionListener(this);
		
		JRadioButton radial = new JRadioButton ("radial charge-transfer");
		radial.setFont(font);
		radial.setBounds(20, 184, 180, 20);
		radial.setActionCommand("radial");
		radial.addActionListener(this);
		
		ButtonGroup group2 = new ButtonGroup();
		group2.add(direct);
		group2.add(radial);
		
		pane.add(title, null);
		pane.add(box, null);
		pane.add(dynamic, null);
		pane.add(ctstatic, null);
		pane.add(direct, null);
		pane.add(radial, null);
		
		JButton okButton = new JButton ("OK");
		okButton.setActionCommand("ok");
		okButton.addActionListener(this);
		getRootPane().setDefaultButton (okButton);
		
		JPanel buttonPane = new JPanel();
        buttonPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		buttonPane.add (okButton);
		
		Container contentPane = getContentPane();
		contentPane.setPreferredSize (new Dimension (260,280)); 
		contentPane.add(pane, null);
		contentPane.add(buttonPane, BorderLayout.PAGE_END);
		
		// Only 'y' ticks the box; any other value, not just 'n', shows it unticked.
		if ( BioX.chargeTransferFlag == 'y' )
				box.setSelected(true);
		else	box.setSelected(false);
		
		// If the flag holds neither 'd' nor 's', both buttons stay unselected and the flag keeps
		// its value until one of them is clicked.
		if (BioX.dynamicCTFlag == 'd')
				dynamic.setSelected(true);
		else if (BioX.dynamicCTFlag == 's')
				ctstatic.setSelected(true);
		
		// Here 'd' means directional, which differs from the 'd' (dynamic) stored in
		// dynamicCTFlag.
		if (BioX.directionalCTFlag == 'd')
				direct.setSelected(true);
		else if (BioX.directionalCTFlag == 'r')
				radial.setSelected(true);
		
		pack();
		setLocationRelativeTo(locationComp);
    }
	
	
    @Override
    public void actionPerformed(ActionEvent e) {
    	String s = e.getActionCommand();
    	
    	// Reads the box after the click has toggled it, so the flag matches the visible tick.
    	if (s.equals("ct")) {
    		JCheckBox item = (JCheckBox)e.getSource();
    		if ( item.isSelected()){
    			BioX.chargeTransferFlag = 'y';
    		}
    		else{	
    			BioX.chargeTransferFlag = 'n';
    			
    		} 
    		// The radio branches below fall through to the end of the method, where nothing else
    		// happens, so this early return changes no behaviour.
    		return;
    				
    	}else if (s.equals("dynamic")) {
			// Written on the click, not on OK, so the choice sticks even if the window is then
			// closed by its frame.
			BioX.dynamicCTFlag = 'd';
    	
    	}else if (s.equals("static")) {
    		BioX.dynamicCTFlag = 's';

		}else if (s.equals("direct")) {
			BioX.directionalCTFlag = 'd';
    	
    	}else if (s.equals("radial")) {
    		BioX.directionalCTFlag = 'r';

		} else if (s.equals("ok")) {
			// Hiding the dialog unblocks showDialog; all flags have already been written by the
			// earlier clicks.
			dialog.setVisible(false);
			return;
		}
    	
        
    }
	

}
