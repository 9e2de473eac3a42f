/*
 * Shows a modal dialog that asks for a residue number and passes it back through the static field
 * BioX.findResNumber. showDialog builds a new dialog each time. Because the dialog is modal,
 * setVisible(true) blocks until actionPerformed hides it. The static value then tells the caller
 * whether OK (1) or Cancel (0) ended it.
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
 * Asks for the number of the residue to find and center. OK sets BioX.findResNumber (0 for an
 * empty field) and returns 1; Cancel returns 0.
 */
@SuppressWarnings("serial")
public class FindResidueDialog extends JDialog implements ActionListener {
	
	private static FindResidueDialog dialog;
	private static int value;
	
	private Font font = new Font("Sans serif",Font.PLAIN, 10);
	private Font font1 = new Font("Sans serif", Font.BOLD, 12);
	
	private JTextField rnum;
	
	
	public static int showDialog (Component frameComp, Component locationComp) {
		Frame frame = JOptionPane.getFrameForComponent(frameComp);
		// Reset before each showing, so closing the window by its frame control, which never
		// reaches actionPerformed, reports 0 as Cancel does.
		value = 0;
		dialog = new FindResidueDialog(frame, locationComp);
		dialog.setVisible(true);
		// Reached only after the modal dialog has been hidden; each call builds a new dialog, so
		// this one is released here.
		dialog.dispose();
		
		return value;
	}
	
	private FindResidueDialog (Frame frame, Component locationComp) {
		super (frame, "Find residue", true);
		setResizable(false);

        // panel with absolute positioning
        JPanel pane = new JPanel();
		// With a null layout each component is placed by its setBounds pixel rectangle, so moving
		// or resizing one means editing those numbers.
		pane.setLayout(null);
		
        JLabel title = new JLabel ( "Find and center residue");
		title.setFont(font1);
		title.setBounds(40, 20, 200, 20);
		
		JLabel numb = new JLabel ( "residue number");
		numb.setFont(font);
		numb.setBounds(20, 56, 80, 20);
		
		rnum = new JTextField();
		rnum.setFont(font);
		rnum.setBounds(120, 56, 70, 20);
		
		pane.add(title, null);
		pane.add(numb, null);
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
		// The fixed preferred size gives pack room for the absolutely placed panel, which reports
		// no useful size of its own under a null layout.
		contentPane.setPreferredSize (new Dimension (240,140)); 
		contentPane.add(pane, null);
		contentPane.add(buttonPane, BorderLayout.PAGE_END);
		
		pack();
		setLocationRelativeTo(locationComp);
    }
	
	
    @Override
    public void actionPerformed(ActionEvent e) {
    	String s = e.getActionCommand();
        if (s.equals("ok")) {
        	// Text that is no number shows a message, so value is not set and the dialog stays
        	// open, as in ChangeResidueDialog.
        	String str = rnum.getText().trim();
        	try {
        		// The text is trimmed first, so " 42 " gives 42; an empty field gives 0 instead of
        		// an error.
        		BioX.findResNumber = str.length() > 0 ? Integer.parseInt(str) : 0;
        	} catch (NumberFormatException ex) {
        		JOptionPane.showMessageDialog(this, "Residue number must be an integer.");
        		return;
        	}
	       	value = 1;
        } else if (s.equals("cancel") ){
          	value = 0;
	    } 
		// Runs for both buttons, but not after a parse error, which returned above; hiding lets
		// the blocked setVisible in showDialog return.
		dialog.setVisible(false);
    }

}
