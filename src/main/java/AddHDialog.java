/*
 * Asks whether two or three hydrogens should be added, and returns 1 for two, 2 for three and 0
 * for Cancel. showDialog creates a new modal dialog, waits in setVisible until it is hidden,
 * disposes it and returns the static value. The radio buttons write value as soon as they are
 * clicked and leave the dialog open. OK then only hides the dialog, so the last selection is
 * returned, while Cancel first overwrites value with 0.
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

/* Modal dialog to select whether two or three H atoms are added
 * 
 */
public class AddHDialog extends JDialog implements ActionListener {
	 
	  /**
	   * Assigned by showDialog; actionPerformed hides the dialog through it.
	   */
	  private static AddHDialog dialog;

	  /**
	   * Result code: 1 means two H, 2 means three H, 0 means Cancel.
	   */
	  private static int value;

	  private Font font = new Font("Sans serif", Font.PLAIN, 10);

	  private Font font1 = new Font("Sans serif", Font.BOLD, 12);

	  public static int showDialog(Component frameComp, Component locationComp) {

	    Frame frame = JOptionPane.getFrameForComponent(frameComp);
	    // Each call builds a new dialog, so the two-H default and value 1 are restored every time.
	    dialog = new AddHDialog(frame, locationComp);
	    // Modal, so this blocks until Cancel or OK hides the dialog.
	    dialog.setVisible(true);
	    dialog.dispose();
	    return value;
	  }

	  private AddHDialog(Frame frame, Component locationComp) {

	    super(frame, "H atom", true);
	    
	    this.setResizable(false);
	    // Starts at 1 to match the two-H button selected below, because setSelected fires no
	    // action event and would not set value.
	    value = 1;

	    JPanel pane = new JPanel();
	    pane.setLayout(null);
	    
	    JLabel title = new JLabel("Select type of H atom");
	    		title.setFont(font1);
	    		title.setBounds(20,20,160,20);
	    		   
	    JRadioButton twoHButton = new JRadioButton("add two H atoms");
	    twoHButton.setFont(font);
	    twoHButton.setBounds(20,44,160,20);
	    twoHButton.setActionCommand("twoH");
	    twoHButton.addActionListener(this);   
	      
	    JRadioButton threeHButton = new JRadioButton("add three H atoms");
	    threeHButton.setFont(font);
	    threeHButton.setBounds(20,68,160,20);
	    threeHButton.setActionCommand("threeH");
	    threeHButton.addActionListener(this);
	    
	    // The group keeps the two choices mutually exclusive.
	    ButtonGroup group = new ButtonGroup();
	    group.add(twoHButton);
	    group.add(threeHButton);

	    pane.add(title, null);
	    pane.add(twoHButton, null);
	    pane.add(threeHButton, null);
	    
	    // buttons
	    JButton okButton = new JButton("OK");
	    okButton.setActionCommand("ok");
	    okButton.addActionListener(this);
	    this.getRootPane().setDefaultButton(okButton);
	    JButton cancelButton = new JButton("Cancel");
	    cancelButton.setActionCommand("cancel");
	    cancelButton.addActionListener(this);
	    JPanel buttonPane = new JPanel();
	    buttonPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	    buttonPane.add(okButton);
	    buttonPane.add(cancelButton);
	    Container contentPane = getContentPane();
	    contentPane.setPreferredSize(new Dimension(200,160));
	    contentPane.add(pane, null);
	    contentPane.add(buttonPane, BorderLayout.PAGE_END);
	    twoHButton.setSelected(true);
	    this.pack();
	    this.setLocationRelativeTo(locationComp);
	  }
	  
	  public void actionPerformed(ActionEvent e) {

		    String s = e.getActionCommand();
		    // Radio clicks only record the choice; the dialog stays open until OK or Cancel.
		    if (s.equals("twoH")) {
		      value = 1;
		    }
		    else if (s.equals("threeH")) {
		      value = 2;
		    }
		    else if (s.equals("cancel")) {
		      // Cancel replaces any recorded choice with 0 before hiding.
		      value = 0;
		      dialog.setVisible(false);
		    }
		    else if (s.equals("ok")){
		    	// OK leaves value as the last radio choice, or 1 if none was clicked.
		    	dialog.setVisible(false);
		    }
		  }	    
}
