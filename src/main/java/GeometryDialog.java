/*
 * Builds a modal dialog that lists the current model as fixed-width text: every atom, every bonded
 * distance, every bond angle or every torsion, chosen by BioX.whichGeo (1 to 4). showDialog
 * creates the dialog, blocks in setVisible until the OK button hides it, then disposes it; the
 * static dialog field is how actionPerformed reaches that instance. Atoms and distances are read
 * straight from BioX.atom. For angles and torsions the constructor first calls
 * Geometry.angleList() or Geometry.torsionList() and then walks BioX.angleList or
 * BioX.torsionList. Text edited in the area is never read back.
 */
import java.awt.BorderLayout;
import java.awt.Color;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 *
 * Create Geometry (atoms, distances, angles, torsions) JDialog
 * 
 */

public class GeometryDialog extends JDialog implements ActionListener {
	/**
	 * Set by showDialog before the dialog is shown so actionPerformed can hide it; each call
	 * replaces it with a new instance.
	 */
	private static GeometryDialog dialog;
			private Font font = new Font("monospaced",Font.PLAIN,10);
			
	public static void showDialog(Component frameComp,
								  Component locationComp) {
				
		Frame frame = JOptionPane.getFrameForComponent(frameComp);
				
		dialog = new GeometryDialog(frame, locationComp);
		// On a modal dialog this call blocks until OK hides it; dispose then releases the window,
		// so an instance is never reused.
		dialog.setVisible(true);
		dialog.dispose();
	}
				
	private GeometryDialog(Frame frame, Component locationComp) {

		super(frame, "Geometry", true);
			setResizable(false);
			
			JPanel pane = new JPanel(); 
			pane.setLayout (null);
			int width=480;
		
			// Any whichGeo outside 1 to 4 keeps the 480 px default and leaves the text area empty,
			// since no branch below matches.
			switch(BioX.whichGeo) {			// set width for GeometryDialog
				case 1:						// atoms
					width=540;
					break;
				case 2:						// distances
					width=320;
					break;
				case 3:						// angles
					width=410;
					break;
				case 4:						// torsions
					width=525;
					break;
			}
			JTextArea geoText = new JTextArea();
			geoText.setEditable(true);
			geoText.setFont(font);
			JScrollPane geoScroll = new JScrollPane(geoText);
			geoScroll.setBorder(BorderFactory.createLineBorder(new Color(0,0,0)));
			// The 20 px offset on each side is why the content pane below is width+40 wide, e.g.
			// torsions 525 + 40 = 565.
			geoScroll.setBounds(20,20,width,500);
			pane.add(geoScroll, null);
			geoScroll.setVisible(true);
			
			String str;
			
			if(BioX.whichGeo == 1) {			// show atoms
			
				// One line per atom in BioX.atom order; coordinates use %10.4f, so a value like
				// -12.3456 fills exactly 10 columns and the three stay aligned.
				for(int n=0 ; n<BioX.atom.size() ; n++) {
					Atom at = BioX.atom.get(n);
				
					str = String.format("%4d: %-4s <%-4s> (%-4s %3d) %10.4f%10.4f%10.4f%8.3f part%4d view%4d\n",
							at.atNum, at.atInputName, at.atFFType, at.atResName, at.atResNum,
							at.coords[0],at.coords[1],at.coords[2], at.atCharge, at.atPart, at.viewPart);
					geoText.append(str);
				}
				
			}
			else if(BioX.whichGeo == 2 ) {		// distances
	
				for(int n=0 ; n<BioX.atom.size() ; n++) {	
					Atom at = BioX.atom.get(n);
				
					for(int i=0 ; i<at.nb ; i++) {
						// A bond is printed only from the atom with the smaller atNum, so a bond
						// stored on both atoms appears once: for atoms 3 and 7 it is written while
						// visiting 3 and skipped at 7.
						if(at.bond[i].atNum > at.atNum) {
							double d = Geometry.distance(at,at.bond[i]);
							str = String.format("%4d %-4s (%-4s) - %4d %-4s (%-4s) d = %8.3f\n",
									at.atNum, at.atInputName, at.atResName,
									at.bond[i].atNum, at.bond[i].atInputName, at.bond[i].atResName,
									d);
							geoText.append(str);
						}
					}
				}
			}
			else if(BioX.whichGeo == 3 ) {		// angles
				// Runs before BioX.angleList is read; each entry's three atoms are then measured
				// with Geometry.bondAngle and printed to two decimals.
				Geometry.angleList();
				for(int n=0 ; n<BioX.angleList.size() ; n++) {
					AngleList pa = BioX.angleList.get(n);
					double ang = Geometry.bondAngle(pa.at1,pa.at2,pa.at3);
					str = String.format("%4d %-4s (%-4s) - %4d %-4s (%4s) - %4d %-4s (%-4s) %8.2f\n",
							pa.at1.atNum, pa.at1.atInputName, pa.at1.atResName,
							pa.at2.atNum, pa.at2.atInputName, pa.at2.atResName,
							pa.at3.atNum, pa.at3.atInputName, pa.at3.atResName,
							ang);
					geoText.append(str);					
				}
			}
			else if(BioX.whichGeo == 4) {		// torsions
				// Runs before BioX.torsionList is read; each entry's four atoms go to
				// Geometry.torsionAngle in stored order.
				Geometry.torsionList();
				for(int n=0 ; n<BioX.torsionList.size() ; n++) {
					TorsionList pt = BioX.torsionList.get(n);
					double tors = Geometry.torsionAngle(pt.at1,pt.at2,pt.at3,pt.at4);
					str = String.format("%4d %-4s (%-4s) - %4d %-4s (%4s) - %4d %-4s (%-4s) - %4d %-4s (%-4s) %8.2f\n",
							pt.at1.atNum, pt.at1.atInputName, pt.at1.atResName,
							pt.at2.atNum, pt.at2.atInputName, pt.at2.atResName,
							pt.at3.atNum, pt.at3.atInputName, pt.at3.atResName,
							pt.at4.atNum, pt.at4.atInputName, pt.at4.atResName,
							tors);
					geoText.append(str);
							
				}
			}
			
			// Moving the caret to 0 makes the scroll pane open at the first line rather than where
			// appending left off.
			geoText.setCaretPosition(0);
			
			JButton okButton = new  JButton("OK");
			okButton.setActionCommand("ok");
			okButton.addActionListener(this);
			getRootPane().setDefaultButton(okButton);
			JPanel buttonPane = new JPanel(); 
			buttonPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
			buttonPane.add(okButton);
			
			Container contentPane = getContentPane();
			// Height 580 covers the 20 px top margin, the 500 px text area and the button row
			// below it.
			contentPane.setPreferredSize(new Dimension(width+40,580));
			// A null constraint puts the panel in the centre of the content pane's default
			// BorderLayout; the OK row takes PAGE_END.
			contentPane.add(pane,null);
			contentPane.add(buttonPane, BorderLayout.PAGE_END);
			
			pack();
			setLocationRelativeTo(locationComp);
	}

	public void actionPerformed(ActionEvent e) {
		String s = e.getActionCommand();
		if(s.equals("ok")) {
			// Only hides; showDialog disposes the dialog once setVisible returns.
			dialog.setVisible(false);
		}
	}
}
