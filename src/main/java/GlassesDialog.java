/*
 * Builds a modal dialog where the user picks one of six stereo colour pairs, stored as an index 0
 * to 5 in the shared field BioX.glassesType. The constructor resets that field to 0 and preselects
 * the red-blue button so the display and the value agree. Each radio click writes its index at
 * once, so the choice holds even if the window is closed without pressing OK. showDialog blocks
 * until OK hides the dialog and then disposes it.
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

/**
 *
 * Stereoview for Dialog, select type of stereo glasses
 */

public class GlassesDialog extends JDialog implements ActionListener {
	/**
	 * Current instance, used by actionPerformed to hide the dialog on OK.
	 */
	private static GlassesDialog dialog;
	/**
	 * Plain 10 pt for the radio buttons; font1, bold 12 pt, for the title.
	 */
	private Font font = new Font("Sans serif",Font.PLAIN,10);
	private Font font1 = new Font("Sans serif",Font.BOLD,12);
		
	public static void showDialog(Component frameComp,
								  Component locationComp) {
		
		Frame frame = JOptionPane.getFrameForComponent(frameComp);
		
		dialog = new GlassesDialog(frame, locationComp);
		dialog.setVisible(true);
		dialog.dispose();
	}
		
	private GlassesDialog(Frame frame, Component locationComp) {

		super(frame, "Glasses", true);
		setResizable(false);
		
		// Opening the dialog always starts from red-blue and discards any earlier choice, matching
		// the button preselected further down.
		BioX.glassesType=0;
		
		JPanel pane = new JPanel(); 
		pane.setLayout (null);
				
		JLabel title = new JLabel("Select type of stereo glasses");
		title.setFont(font1);
		title.setBounds(20, 20, 215, 20);

		// Buttons sit 24 px apart from y=44. Each action command is matched by its text in
		// actionPerformed, so a command renamed here but not there is ignored when clicked.
		JRadioButton redblue = new JRadioButton("red - blue");
		redblue.setFont(font);
		redblue.setBounds(20,44, 160, 20);
		redblue.setActionCommand("redblue");
		redblue.addActionListener(this);
	
		JRadioButton redgreen = new JRadioButton("red - green");
		redgreen.setFont(font);
		redgreen.setBounds(20,68, 160, 20);
		redgreen.setActionCommand("redgreen");
		redgreen.addActionListener(this);
		
		JRadioButton redcyan = new JRadioButton("red - cyan");
		redcyan.setFont(font);
		redcyan.setBounds(20,92, 160, 20);
		redcyan.setActionCommand("redcyan");
		redcyan.addActionListener(this);
		
		JRadioButton bluered = new JRadioButton("blue - red");
		bluered.setFont(font);
		bluered.setBounds(20,116, 160, 20);
		bluered.setActionCommand("bluered");
		bluered.addActionListener(this);
		
		JRadioButton greenred = new JRadioButton("green - red");
		greenred.setFont(font);
		greenred.setBounds(20,140, 160, 20);
		greenred.setActionCommand("greenred");
		greenred.addActionListener(this);
		
		JRadioButton cyanred = new JRadioButton("cyan - red");
		cyanred.setFont(font);
		cyanred.setBounds(20,164, 160, 20);
		cyanred.setActionCommand("cyanred");
		cyanred.addActionListener(this);
		
		// Group the radio buttons.
		ButtonGroup group = new ButtonGroup();
		// The group keeps at most one button selected; it does not itself change glassesType.
		group.add(redblue);
		group.add(redgreen);
		group.add(redcyan);
		group.add(bluered);
		group.add(greenred);
		group.add(cyanred);
		
		pane.add(title,null);
		pane.add(redblue,null);
		pane.add(redgreen,null);
		pane.add(redcyan,null);
		pane.add(bluered,null);
		pane.add(greenred,null);
		pane.add(cyanred,null);
		
		JButton okButton = new  JButton("OK");
		okButton.setActionCommand("ok");
		okButton.addActionListener(this);
		getRootPane().setDefaultButton(okButton);
		JPanel buttonPane = new JPanel(); 
		buttonPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		buttonPane.add(okButton);
		
		Container contentPane = getContentPane();
		contentPane.setPreferredSize(new Dimension(240,260));
		contentPane.add(pane,null);
		contentPane.add(buttonPane, BorderLayout.PAGE_END);
		
		// setSelected changes only the visual state and fires no ActionEvent, which is why
		// glassesType is set to 0 directly above.
		redblue.setSelected(true);
		
		pack();
		setLocationRelativeTo(locationComp);
	}

	public void actionPerformed(ActionEvent e) {
		String s = e.getActionCommand();
		
		// Indices follow the buttons top to bottom: red-blue 0, red-green 1, red-cyan 2, blue-red
		// 3, green-red 4, cyan-red 5.
		if(s.equals("redblue")) {
			BioX.glassesType = 0;
		}
		else if(s.equals("redgreen")) {
			BioX.glassesType = 1;
		}
		else if(s.equals("redcyan")) {
			BioX.glassesType = 2;
		}
		else if(s.equals("bluered")) {
			BioX.glassesType = 3;
		}
		else if(s.equals("greenred")) {
			BioX.glassesType = 4;
		}
		else if(s.equals("cyanred")) {
			BioX.glassesType = 5;
		}
		else if(s.equals("ok")) {
			// OK only hides; the value was already stored when the radio button was clicked.
			dialog.setVisible(false);
		}
	}

}
