/*
 * Offers a modal combo box of force field type rows for the atom in BioX.clickAtom, and
 * BioX.ffType, from 1 to 5, picks which list is shown. The chosen row is written to BioX.newFFType
 * as the full row text. showDialog returns 1 for OK, and 0 for Cancel or a frame close. The dialog
 * only reads the atom's current type and never changes the atom itself.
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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class ChangeForceFieldDialog extends JDialog implements ActionListener {
	
	/**
	 * Static so that the shared listener can hide the instance that showDialog most recently
	 * created.
	 */
	private static ChangeForceFieldDialog dialog;
	/**
	 * value is reset to 0 each time the dialog opens, so closing the window without a button
	 * returns 0.
	 */
	private static int value;
	
	private Font font = new Font("Sans serif",Font.PLAIN, 10);
	private Font font1 = new Font("Sans serif", Font.BOLD, 12);
	
	
	/**
	 * Returns only after the modal dialog is hidden; the result is the static value that
	 * actionPerformed set.
	 */
	public static int showDialog (Component frameComp, Component locationComp) {
		Frame frame = JOptionPane.getFrameForComponent(frameComp);
		dialog = new ChangeForceFieldDialog(frame, locationComp);
		value = 0;
		dialog.setVisible(true);
		dialog.dispose();
		
		return value;
	}
	
	private ChangeForceFieldDialog (Frame frame, Component locationComp) {
		super (frame, "Force Field", true);
		setResizable(false);
		String [] values = null;

        // panel with absolute positioning
        JPanel pane = new JPanel();
		pane.setLayout(null);

        JLabel title = new JLabel ( "Change Force Field Type");
		title.setFont(font1);
		title.setBounds(60, 20, 200, 20);
		
		// Preloads newFFType with the atom's current type, so pressing OK without touching the
		// list leaves the type as it was.
		BioX.newFFType = BioX.clickAtom.atFFType;
		
		// In each case, index 0 holds a prompt rather than a type, and indexes from 1 up hold a
		// type code, then spaces, then a description.
		switch (BioX.ffType) {
		
		case 1: {
			
			// 22 entries: the prompt plus 21 carbon types.
			values = new String[22];
			values[0] = "Select new type for C atom";
			values[1] = "C    sp2 C=O"; 
			values[2] = "C1   sp1";
			values[3] = "C2   sp3 with 2 H";

			values[4] = "C3   sp3 with 3 H";
			values[5] = "CA   sp2 in 6-ring";
			values[6] = "CB   sp2 junction 5- and 6-ring";
			values[7] = "CC   sp2 in 5-ring next to N";

			values[8] = "CD   sp2 in 6-ring, 1 H";
			values[9] = "CE   sp2 in 5-ring between 2 N, 1 H";
			values[10] = "CF   sp2 in 5-ring next to N, no H";
			values[11] = "CG   sp2 in 5-ring next to NH";
			
			values[12] = "CH   sp3 with 1 H";
			values[13] = "CI   sp2 in 6-ring between 2 NC";
			values[14] = "CJ   sp2 in pyrimidine";
			values[15] = "CM   sp2, more double bond than benzene";
			
			values[16] = "CN   sp2 junction between 5- and 6-ring";
			values[17] = "CR   sp2 in 5-ring between 2 N";
			values[18] = "CT   sp3 4 substituents";
			values[19] = "CV   sp2 in 5-ring next to C and lp N";
			
			values[20] = "CW   sp2 in 5-ring next to C and NH";
			values[21] = "C*   sp2 in 5-ring";
			break;
		}
		case 2: {
			
			// 7 entries: the prompt plus 6 hydrogen types.
			values = new String[7];
			values[0] = "Select new type for H atom";
			values[1] = "H    amide, imino";
			
			values[2] = "H2   amino (NH2 purine, pyrimidine";
			values[3] = "H3   LYS, ARG";
			values[4] = "HO   -OH, H2O";
			values[5] = "HS   at S";
			
			values[6] = "HC   at C";
			break;
		}
		case 3: {
			
			// 13 entries: the prompt plus 12 nitrogen types.
			values = new String[13];
			values[0] = "Select new type for N atom";
			values[1] = "N    sp2 amide";
			
			values[2] = "NA   sp2 in 5-ring with 1 H";
			values[3] = "NB   sp2 in 5-ring with lone pairs";
			values[4] = "NC   sp2 in 6-ring with lone pairs";
			
			values[5] = "NE   as NC but exocyclic";
			values[6] = "N2   sp2 in NH2";
			values[7] = "N*   sp2 in purine, pyrimidine";
			
			values[8] = "N3   sp3 with 4 substituents";
			values[9] = "NT   sp3 with 3 substituents";
			values[10] = "NP   sp3";
			
			values[11] = "NM   deprotonated";
			values[12] = "N1   sp1";
			
			break;
		}
		case 4: {
			
			// 12 entries: the prompt plus 11 oxygen types.
			values = new String[12];
			values[0] = "Select new type for O atom";
			values[1] = "O    carbonyl";
			
			values[2] = "O2   carboxyl, phosphate";
			values[3] = "OM   deprotonated";
			values[4] = "OP   phosphate O";
			values[5] = "ON   in nitro group";
			values[6] = "OH   alcohol";
			values[7] = "OS   ribose, not: ether, ester";
			values[8] = "OE   ether";
			values[9] = "OX   ester O' (R-C=O-O'-R')";
			values[10] = "OB   sp2 in 5-ring";
			values[11] = "OC   sp2 in 6-ring";
			
			break;
		}
		case 5: {
			
			// 6 entries: the prompt plus 5 sulfur rows.
			values = new String[6];
			values[0] = "Select new type for S atom";
			values[1] = "S    R-S-R'";
			
			values[2] = "SH   R-S-H";
			values[3] = "SS   sulfonamide";
			values[4] = "SR   aromatic";
			values[5] = "SS   deprotonated";
			
			break;
		}
		}
		
		// The box starts on index 0, the prompt, and fires an action event on each selection,
		// which actionPerformed handles.
		JComboBox box = new JComboBox<>(values);
		box.setFont(font);
		box.setBounds(20, 50, 300, 24);	
		box.addActionListener(this);

		pane.add(title, null);
		pane.add(box, null);
	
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
		contentPane.setPreferredSize (new Dimension (340,160)); 
		contentPane.add(pane, null);
		contentPane.add(buttonPane, BorderLayout.PAGE_END);
		
		pack();
		setLocationRelativeTo(locationComp);
    }
	
	
    @Override
    public void actionPerformed(ActionEvent e) {
    	String s = e.getActionCommand();
    	
    	// The buttons and the combo box share this listener, so the type of the event source picks
    	// the branch; the combo box sends its default command "comboBoxChanged".
    	if(e.getSource() instanceof JButton ) {
          if (s.equals("ok")) {
          	// OK returns 1 together with whatever newFFType the last selection left.
          	value = 1;

          } else if (s.equals("cancel") ) {
          	// Cancel returns 0, but newFFType keeps the last selected row, so newFFType alone does
          	// not show whether OK was pressed.
          	value = 0;
          }
          dialog.setVisible(false);
        
    	} else if(e.getSource() instanceof JComboBox ) { 
    		JComboBox item = (JComboBox)e.getSource();
    		
    		// "No selection" (-1) and the prompt row at index 0 keep the atom's current type.
    		if (item.getSelectedIndex() > 0 ) {
	        	// Stores the whole row: index 5 in the carbon list gives "CA   sp2 in 6-ring", not
	        	// just "CA".
	        	BioX.newFFType = (String)item.getSelectedItem();	
    		}
    		else BioX.newFFType = BioX.clickAtom.atFFType;
    	}
        
    }
	

}
