/*
 * Shows a modal dialog that edits the shared BioX.bumpFact, the factor that the labels describe as
 * multiplying the summed van der Waals distances. showDialog builds a fresh instance seeded from
 * the current factor and blocks until it is hidden. actionPerformed writes the parsed text back on
 * OK and then hides the dialog through the static reference.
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
public class BumpCheckDialog extends JDialog implements ActionListener {
	
	/**
	 * Static so that actionPerformed can hide the instance most recently opened by showDialog;
	 * every call replaces it.
	 */
	private static BumpCheckDialog dialog;
	
	private Font font = new Font("Sans serif",Font.PLAIN, 10);
	private Font font1 = new Font("Sans serif", Font.BOLD, 12);
	
	private JTextField bump;
	
	
	/**
	 * A modal JDialog's setVisible(true) returns only once the dialog is hidden, so dispose runs
	 * after the user is done. A new dialog is built each time, so the text field always starts
	 * from the current bumpFact.
	 */
	public static void showDialog (Component frameComp, Component locationComp) {
		Frame frame = JOptionPane.getFrameForComponent(frameComp);
		dialog = new BumpCheckDialog(frame, locationComp);
		dialog.setVisible(true);
		dialog.dispose();
	}
	
	private BumpCheckDialog (Frame frame, Component locationComp) {
		super (frame, "Bump check", true);
		setResizable(false);

        // panel with absolute positioning
        JPanel pane = new JPanel();
		// With a null layout, a child that gets no setBounds call has zero size and does not
		// appear.
		pane.setLayout(null);
		
        JLabel title = new JLabel ( "Bump distance factor");
		title.setFont(font1);
		title.setBounds(40, 20, 200, 20);
		
		JLabel lab1 = new JLabel ("Nonbonded distances between molecules");
		lab1.setFont(font);
		lab1.setBounds(20, 48, 300, 20);
		
		JLabel lab2 = new JLabel ("are drawn if the distance is less than");
		lab2.setFont(font);
		lab2.setBounds(30, 64, 300, 20);
		
		// Three decimals are shown, so a factor of 0.8125 appears as 0.813, and pressing OK
		// without editing stores 0.813.
		String str = String.format("%.3f", (BioX.bumpFact) );
		bump = new JTextField();
		bump.setFont(font);
		bump.setText(str);
		bump.setBounds(80, 92, 70, 20);
		
		JLabel lab3 = new JLabel ("times the sum of van der Waals distances");
		lab3.setFont(font);
		lab3.setBounds(20, 116, 300, 20);
		
		pane.add(title, null);
		pane.add(lab1, null);
		pane.add(lab2, null);
		pane.add(bump, null);
		pane.add(lab3, null);
		
		JButton okButton = new JButton ("OK");
		okButton.setActionCommand("ok");
		okButton.addActionListener(this);
		// Enter in the text field triggers OK through the root pane's default button.
		getRootPane().setDefaultButton (okButton);
		
		JPanel buttonPane = new JPanel();
        buttonPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		buttonPane.add (okButton);
		
		Container contentPane = getContentPane();
		// pack() sizes the window from this, because the absolutely positioned panel gives it no
		// layout-derived size.
		contentPane.setPreferredSize (new Dimension (280,200)); 
		// A null constraint puts the panel in the centre of the content pane's default
		// BorderLayout.
		contentPane.add(pane, null);
		contentPane.add(buttonPane, BorderLayout.PAGE_END);
		
		pack();
		setLocationRelativeTo(locationComp);
    }
	
	
    @Override
    public void actionPerformed(ActionEvent e) {
    	String s = e.getActionCommand();
        if (s.equals("ok")) {
       		// Non-numeric text shows a message, leaving bumpFact unchanged and the dialog open.
       		// Closing the window by its frame also leaves bumpFact unchanged.
       		try {
       			BioX.bumpFact = Double.parseDouble(bump.getText());
       		} catch (NumberFormatException ex) {
       			JOptionPane.showMessageDialog(this, "Please enter a numeric distance factor.");
       			return;
       		}
       		// Hiding the dialog releases the blocked setVisible call in showDialog, which then
       		// disposes the window.
       		dialog.setVisible(false);
        }       
    }
}
