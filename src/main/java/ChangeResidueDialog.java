/*
 * Lets the user rename and renumber the residue of BioX.clickAtom in a modal dialog that shows the
 * old values beside empty fields. The constructor saves the old name and number in BioX.oldresname
 * and BioX.oldresnum. On OK, each non-empty field is written both to the atom and to
 * BioX.newResName or BioX.newResNum, and showDialog returns 1. Cancel returns 0. Only the clicked
 * atom's own fields are changed here.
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

@SuppressWarnings("serial")
public class ChangeResidueDialog extends JDialog implements ActionListener {
	
	/**
	 * Static so that actionPerformed can hide the instance that showDialog most recently created.
	 */
	private static ChangeResidueDialog dialog;
	/**
	 * Reset to 0 when the dialog opens, so closing the window without a button returns 0.
	 */
	private static int value;
	
	private Font font = new Font("Sans serif",Font.PLAIN, 10);
	private Font font1 = new Font("Sans serif", Font.BOLD, 12);
	
	private JTextField name;
	private JTextField rnum;
	
	
	/**
	 * Returns only after the modal dialog is hidden, giving back the value that actionPerformed
	 * set.
	 */
	public static int showDialog (Component frameComp, Component locationComp) {
		Frame frame = JOptionPane.getFrameForComponent(frameComp);
		dialog = new ChangeResidueDialog(frame, locationComp);
		value = 0;
		dialog.setVisible(true);
		dialog.dispose();
		
		return value;
	}
	
	private ChangeResidueDialog (Frame frame, Component locationComp) {
		super (frame, "Residue name", true);
		setResizable(false);

        // panel with absolute positioning
        JPanel pane = new JPanel();
		pane.setLayout(null);
		
        JLabel title = new JLabel ( "Change residue/ligand name");
		title.setFont(font1);
		title.setBounds(40, 20, 200, 20);
		
		JLabel oldlab = new JLabel ( "old");
		oldlab.setFont(font);
		oldlab.setBounds(110, 44, 30, 20);
		
		JLabel newlab = new JLabel ( "new");
		newlab.setFont(font);
		newlab.setBounds(180, 44, 30, 20);
		
		JLabel resname = new JLabel ( "residue name");
		resname.setFont(font);
		resname.setBounds(20, 68, 80, 20);
		
		// Captured before any edit, so the old name and number stay available in BioX after OK
		// overwrites the atom's fields.
		BioX.oldresname = BioX.clickAtom.atResName;
		JLabel oldres = new JLabel ( BioX.clickAtom.atResName);
		oldres.setFont(font);
		oldres.setBounds(110, 68, 80, 20);
		
		name = new JTextField();
		name.setFont(font);
		name.setBounds(160, 68, 70, 20);
		
		JLabel numb = new JLabel ( "residue number");
		numb.setFont(font);
		numb.setBounds(20, 92, 80, 20);
		
		BioX.oldresnum = BioX.clickAtom.atResNum;
		// %d prints the number without padding, so residue 7 shows as "7".
		String str = String.format("%d", BioX.clickAtom.atResNum );
		
		JLabel oldnum = new JLabel (str);
		oldnum.setFont(font);
		oldnum.setBounds(110, 92, 80, 20);
		
		rnum = new JTextField();
		rnum.setFont(font);
		rnum.setBounds(160, 92, 70, 20);
		
		pane.add(title, null);
		pane.add(oldlab, null);
		pane.add(newlab, null);
		pane.add(resname, null);
		pane.add(oldres, null);
		pane.add(name, null);
		pane.add(numb, null);
		pane.add(oldnum, null);
		pane.add(rnum, null);
		
		JButton okButton = new JButton ("OK");
		okButton.setActionCommand("ok");
		okButton.addActionListener(this);
		getRootPane().setDefaultButton (okButton);
		
		JButton cancelButton = new JButton ("Cancel");
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(this);
		
		JPanel buttonPane = new JPanel();
        buttonPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		buttonPane.add (okButton);
		buttonPane.add (cancelButton);
		
		Container contentPane = getContentPane();
		contentPane.setPreferredSize (new Dimension (280,180)); 
		contentPane.add(pane, null);
		contentPane.add(buttonPane, BorderLayout.PAGE_END);
		
		pack();
		setLocationRelativeTo(locationComp);
    }
	
	
    @Override
    public void actionPerformed(ActionEvent e) {
    	String s = e.getActionCommand();
        if (s.equals("ok")) {
        	// The number is parsed first. Text such as "12A" is reported before anything
        	// changes, so value is not set and the dialog stays open.
        	String str = rnum.getText();
        	// If the field is empty, the atom's number and newResNum are left untouched by this
        	// call.
        	if	(str.length() > 0) {
        		try {
        			// Integer.parseInt accepts a sign, so "-5" passes, while " 12" with a leading
        			// space is rejected.
        			BioX.clickAtom.atResNum = BioX.newResNum = Integer.parseInt(str);
        		} catch (NumberFormatException ex) {
        			JOptionPane.showMessageDialog(this, "Residue number must be an integer.",
        					"Residue number", JOptionPane.ERROR_MESSAGE);
        			return;
        		}
        	}

        	// The name is used exactly as typed, so "ala " keeps its trailing space.
        	str = name.getText();
        	if (str.length() > 0)
	       		BioX.clickAtom.atResName = BioX.newResName = str;
	       	// Set only after the number has parsed, so 1 means every non-empty field was applied.
	       	value = 1;
	       	
        } else if (s.equals("cancel") ){
          	// Cancel leaves the atom and the new-value fields in BioX as they were.
          	value = 0;
	    } 
		// Reached for both OK and Cancel, and releases the blocked showDialog.
		dialog.setVisible(false);
    }

}
