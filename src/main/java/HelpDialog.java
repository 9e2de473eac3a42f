/*
 * Builds a modal help dialog listing the viewer's mouse and keyboard controls as fixed text
 * labels. Each topic is a red heading at x=20 followed by one or two plain lines indented to x=40.
 * The labels are placed by absolute bounds on a null-layout panel, in rows 20 px apart. The dialog
 * only describes the controls and binds none of them, so its text has to be changed by hand when
 * they change. showDialog blocks until OK hides the dialog and then disposes it.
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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 *
 * Simple Help Dialog showing mouse/key functions
 * 
 */
public class HelpDialog extends JDialog implements ActionListener {
	/**
	 * Current instance; actionPerformed hides it on OK.
	 */
	private static HelpDialog dialog;
	/**
	 * Body lines and headings use the 10 pt plain font, with headings told apart only by their red
	 * colour; font1, bold 12 pt, is used for the title.
	 */
	private Font font = new Font("Sans serif",Font.PLAIN,10);
	private Font font1 = new Font("Sans serif",Font.BOLD,12);
			
	public static void showDialog(Component frameComp,
								  Component locationComp) {
		
		Frame frame = JOptionPane.getFrameForComponent(frameComp);
				
		dialog = new HelpDialog(frame, locationComp);
		dialog.setVisible(true);
		// Also runs when the window is closed from its title bar, since a JDialog hides on close
		// by default and the modal call then returns.
		dialog.dispose();
	}
		
	private HelpDialog(Frame frame, Component locationComp) {

		super(frame, "Help", true);
		setResizable(false);

		JPanel pane = new JPanel(); 
		// Under a null layout every label needs explicit bounds; a label left without setBounds
		// has zero size and would not appear.
		pane.setLayout (null);
				
		JLabel title = new JLabel("Mouse and key functions for BioX");
		title.setFont(font1);
		title.setBounds(20, 20, 300, 20);
		
		// Rows advance by 20 px: this heading at 44, its lines at 64 and 84, the next heading at
		// 104, and so on down to the last line at 524.
		JLabel lab1 = new JLabel("Rotate around x- and y-axis:");
		lab1.setFont(font);
		lab1.setForeground(Color.RED);
		lab1.setBounds(20, 44, 300, 20);
			
		JLabel tex1 = new JLabel("Move mouse left/right and up/down");
		tex1.setFont(font);
		tex1.setBounds(40, 64, 300, 20);
		
		JLabel tex11 = new JLabel("or keys '1'/'2' for x, '3'/'4' for y rotation");
		tex11.setFont(font);
		tex11.setBounds(40, 84, 300, 20);
		
		JLabel lab2 = new JLabel("Rotate around z-axis:");
		lab2.setFont(font);
		lab2.setForeground(Color.RED);
		lab2.setBounds(20, 104, 300, 20);
		
		JLabel tex2a = new JLabel("Press Cmd (Mac) or Ctrl and move mouse left/right");
		tex2a.setFont(font);
		tex2a.setBounds(40, 124, 300, 20);

		JLabel tex21 = new JLabel("or keys '5'/'6'");
		tex21.setFont(font);
		tex21.setBounds(40, 144, 300, 20);
		
		JLabel lab3 = new JLabel("Move model:");
		lab3.setFont(font);
		lab3.setForeground(Color.RED);
		lab3.setBounds(20, 164, 300, 20);
		
		JLabel tex3a = new JLabel("Press Alt and move mouse left/right and up/down");
		tex3a.setFont(font);
		// This row and the Ctrl/Shift row are wider than the 300 px of the others. A JLabel whose
		// text exceeds its bounds is shown cut off with an ellipsis.
		tex3a.setBounds(40, 184, 400, 20);
		
		JLabel tex31 = new JLabel("or arrow keys");
		tex31.setFont(font);
		tex31.setBounds(40, 204, 300, 20);
		
		JLabel lab4 = new JLabel("Change size:");
		lab4.setFont(font);
		lab4.setForeground(Color.RED);
		lab4.setBounds(20, 224, 300, 20);
		
		JLabel tex4a = new JLabel("Press Shift and move mouse left/right");
		tex4a.setFont(font);
		tex4a.setBounds(40, 244, 300, 20);
		
	
		JLabel lab5 = new JLabel("Change torsion angle:");
		lab5.setFont(font);
		lab5.setForeground(Color.RED);
		lab5.setBounds(20, 264, 300, 20);
		
		JLabel tex5a = new JLabel("Press Cmd/Shift (Mac) or Ctrl/Shift and move mouse left/right");
		tex5a.setFont(font);
		// Given 380 px instead of the usual 300 because its text is longer.
		tex5a.setBounds(40, 284, 380, 20);
		
		JLabel lab6 = new JLabel("Cycle torsion angle:");
		lab6.setFont(font);
		lab6.setForeground(Color.RED);
		lab6.setBounds(20, 304, 300, 20);

		JLabel tex6 = new JLabel("left and right arrow keys");
		tex6.setFont(font);
		tex6.setBounds(40, 324, 300, 20);
		
		JLabel lab7 = new JLabel("Toggle torsion direction:");
		lab7.setFont(font);
		lab7.setForeground(Color.RED);
		lab7.setBounds(20, 344, 300, 20);

		JLabel tex7 = new JLabel("Press down arrow key");
		tex7.setFont(font);
		tex7.setBounds(40, 364, 300, 20);
		
		JLabel lab8 = new JLabel("Change stereo separation:");
		lab8.setFont(font);
		lab8.setForeground(Color.RED);
		lab8.setBounds(20, 384, 300, 20);
		
		JLabel tex8b = new JLabel("Press 'S' or 'D' key");
		tex8b.setFont(font);
		tex8b.setBounds(40, 404, 300, 20);
		
		JLabel lab9 = new JLabel("Move slice:");
		lab9.setFont(font);
		lab9.setForeground(Color.RED);
		lab9.setBounds(20, 424, 300, 20);
		
		JLabel tex9 = new JLabel("Press Cmd/Alt(Mac) or Ctrl/Alt and move mouse left/right");
		tex9.setFont(font);
		tex9.setBounds(40, 444, 300, 20);
		
		JLabel lab10 = new JLabel("Move selected molecule only:");
		lab10.setFont(font);
		lab10.setForeground(Color.RED);
		lab10.setBounds(20, 464, 300, 20);

		JLabel tex10 = new JLabel("Press 'A' key additionally");
		tex10.setFont(font);
		tex10.setBounds(40, 484, 300, 20);
		
		JLabel lab11 = new JLabel("Show selected molecule only:");
		lab11.setFont(font);
		lab11.setForeground(Color.RED);
		lab11.setBounds(20, 504, 300, 20);

		JLabel tex111 = new JLabel("Press 'I' key");
		tex111.setFont(font);
		tex111.setBounds(40, 524, 300, 20);
		
		
		// Under a null layout the order of adding does not affect placement; only the bounds set
		// above decide where each label goes.
		pane.add(title,null);
		
		pane.add(lab1,null);
		pane.add(tex1,null);
		pane.add(tex11,null);
		
		pane.add(lab2,null);
		pane.add(tex2a,null);
		pane.add(tex21,null);
		
		pane.add(lab3,null);
		pane.add(tex3a,null);
		pane.add(tex31,null);
		
		pane.add(lab4,null);
		pane.add(tex4a,null);
		
		pane.add(lab5,null);
		pane.add(tex5a,null);
		
		pane.add(lab6,null);
		pane.add(tex6,null);
		
		pane.add(lab7,null);
		pane.add(tex7,null);
		
		pane.add(lab8,null);
		pane.add(tex8b,null);
		
		pane.add(lab9,null);
		pane.add(tex9,null);

		pane.add(lab10,null);
		pane.add(tex10,null);
		
		pane.add(lab11,null);
		pane.add(tex111,null);
		
		JButton okButton = new  JButton("OK");
		okButton.setActionCommand("ok");
		okButton.addActionListener(this);
		// Enter triggers OK, since none of the labels here takes key input.
		getRootPane().setDefaultButton(okButton);
		JPanel buttonPane = new JPanel(); 
		buttonPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		buttonPane.add(okButton);
		
		Container contentPane = getContentPane();
		// The last row ends at y=544, which leaves space above the OK row at PAGE_END within the
		// 620 px height.
		contentPane.setPreferredSize(new Dimension(430,620));
		// A null constraint puts the label panel in the centre of the default BorderLayout.
		contentPane.add(pane,null);
		contentPane.add(buttonPane, BorderLayout.PAGE_END);
		
		pack();
		setLocationRelativeTo(locationComp);
	}
	
	public void actionPerformed(ActionEvent e) {
		String s = e.getActionCommand();
		// Only the OK button registers this listener, so "ok" is the only command that arrives
		// here.
		if(s.equals("ok")) {
			dialog.setVisible(false);
		}
	}
}
