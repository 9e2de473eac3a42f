/*
 * Edits the ribbon drawing settings held in static fields of BioX: colors for coil, helix and
 * strand, five sizes, a segment count used as resolution, and three drawing flags. The constructor
 * fills each control from the current BioX values. The color boxes and checkboxes write back to
 * BioX as soon as they change, through actionPerformed. The six text fields are parsed and stored
 * only when OK is pressed. showDialog keeps the instance in a static field, blocks on the modal
 * setVisible(true) until OK hides it, then disposes it.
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RibbonOptionDialog extends JDialog implements ActionListener {

	public static void showDialog(Component frameComp, Component
	locationComp) {
	Frame frame = JOptionPane.getFrameForComponent(frameComp);
	dialog = new RibbonOptionDialog(frame, locationComp);
	dialog.setVisible(true);
	dialog.dispose();
	}
	private RibbonOptionDialog(Frame frame, Component locationComp) {
	super(frame, "Ribbon Display Options", true);

	setResizable(false);

	JPanel panel = new JPanel();
	panel.setLayout(null);

	JLabel coil = new JLabel("Coil color");
	coil.setFont(boldFont);
	coil.setBounds(20, 20, 120, 20);

	// Each box lists BioX.colName and is preselected by the stored index, which must lie inside
	// that list or setSelectedIndex throws IllegalArgumentException. The listener is added after
	// the preselection, so setting the start value does not call actionPerformed.
	JComboBox coilbox = new JComboBox(BioX.colName);
	coilbox.setFont(font);
	coilbox.setBounds(140, 20, 100, 20);
	coilbox.setSelectedIndex(BioX.coilColorIndex);
	coilbox.setActionCommand("coil");
	coilbox.addActionListener(this);

	JLabel helix = new JLabel("Helix color");
	helix.setFont(boldFont);
	helix.setBounds(20, 50, 120, 20);
	
	JComboBox helixbox = new JComboBox(BioX.colName);
	helixbox.setFont(font);
	helixbox.setBounds(140, 50, 100, 20);
	helixbox.setSelectedIndex(BioX.helixColorIndex);
	helixbox.setActionCommand("helix");
	helixbox.addActionListener(this);
	
	JLabel strand = new JLabel("Strand color");
	strand.setFont(boldFont);
	strand.setBounds(20, 80, 120, 20);

	JComboBox strandbox = new JComboBox(BioX.colName);
	strandbox.setFont(font);
	strandbox.setBounds(140, 80, 100, 20);
	strandbox.setSelectedIndex(BioX.strandColorIndex );
	strandbox.setActionCommand("strand");
	strandbox.addActionListener(this);

	JLabel coilradius = new JLabel("Coil radius");
	coilradius.setFont(boldFont);
	coilradius.setBounds(20, 110, 120, 20);

	coilrad = new JTextField();
	 // Sizes are shown with two decimals, so a stored 1.234 appears as 1.23, and pressing OK then
	 // stores the rounded 1.23 back.
	 valueText = String.format("%.2f", BioX.coilradius );
	coilrad.setText(valueText);
	coilrad.setFont(font);
	coilrad.setBounds(140, 110, 100, 20);

	JLabel helixth = new JLabel("Helix thickness");
	helixth.setFont(boldFont);
	helixth.setBounds(20, 140, 120, 20);

	helixt = new JTextField();
	valueText = String.format("%.2f", BioX.helixthickness );
	helixt.setText(valueText);
	helixt.setFont(font);
	helixt.setBounds(140, 140, 100, 20);

	JLabel helixwd = new JLabel("Helix width");
	helixwd.setFont(boldFont);
	helixwd.setBounds(20, 170, 120, 20);

	helixw = new JTextField();
	valueText = String.format("%.2f", BioX.helixwidth  );
	helixw.setText(valueText);
	helixw.setFont(font);
	helixw.setBounds(140, 170, 100, 20);
	
	JLabel strandth = new JLabel("Strand thickness");
	strandth.setFont(boldFont);
	strandth.setBounds(20, 200, 120, 20);

	strandt = new JTextField();
	 valueText = String.format("%.2f", BioX.strandthickness);
	strandt.setText(valueText);
	strandt.setFont(font);
	strandt.setBounds(140, 200, 100, 20);

	JLabel strandwd = new JLabel("Strand width");
	strandwd.setFont(boldFont);
	strandwd.setBounds(20, 230, 120, 20);

	strandw = new JTextField();
	 valueText = String.format("%.2f", BioX.strandwidth );
	strandw.setText(valueText);
	strandw.setFont(font);
	strandw.setBounds(140, 230, 100, 20);

	JLabel res = new JLabel("resolution");
	res.setFont(boldFont);
	res.setBounds(20, 260, 120, 20);

	resol = new JTextField();
	 // The segment count is shown as a plain integer so that Integer.parseInt can read it back
	 // unchanged on OK.
	 valueText = String.format("%d", BioX.segments  );
	resol.setText(valueText);
	resol.setFont(font);
	resol.setBounds(140, 260, 100, 20);

	
	// Each checkbox starts from its stored flag, and toggling it writes the new state straight to
	// BioX without waiting for OK.
	JCheckBox alphaChain = new JCheckBox("draw C alpha chain");
	if(BioX.drawAlphaFlag ) alphaChain.setSelected(true);
	else alphaChain.setSelected(false);
	alphaChain.setActionCommand("alpha");
	alphaChain.addActionListener(this);
	alphaChain.setFont(boldFont);
	alphaChain.setBounds(20,290, 200,20);
	
	JCheckBox startEnd = new JCheckBox("indicate chain start (green) and end (red)");
	if(BioX.startEndFlag ) startEnd.setSelected(true);
	else startEnd.setSelected(false);
	startEnd.setActionCommand("start");
	startEnd.addActionListener(this);
	startEnd.setFont(boldFont);
	startEnd.setBounds(20,320, 300,20);
	
	JCheckBox ligandDraw = new JCheckBox("draw ligand");
	if(BioX.drawLigandFlag) ligandDraw.setSelected(true);
	else ligandDraw.setSelected(false);
	ligandDraw.setActionCommand("ligand");
	ligandDraw.addActionListener(this);
	ligandDraw.setFont(boldFont);
	ligandDraw.setBounds(20,350, 200,20);
	
	
		
	panel.add(coil, null);
	panel.add(coilbox, null);
	panel.add(helix, null);
	panel.add(helixbox, null);
	panel.add(strand, null);
	panel.add(strandbox, null);
	panel.add(coilradius, null);
	panel.add(coilrad, null);
	panel.add(helixth, null);
	panel.add(helixt, null);
	panel.add(helixwd, null);
	panel.add(helixw, null);
	panel.add(strandth, null);
	panel.add(strandt, null);
	panel.add(strandwd, null);
	panel.add(strandw, null);
	panel.add(res, null);
	panel.add(resol, null);
	panel.add(alphaChain, null);
	panel.add(startEnd, null);
	panel.add(ligandDraw, null);
	
	
	JButton okButton = new JButton("OK");
	okButton.setActionCommand("ok");
	okButton.addActionListener(this);
	getRootPane().setDefaultButton(okButton);



	JPanel buttonPane = new JPanel();
	buttonPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10,10));
	buttonPane.add(okButton);



	Container contentPane = getContentPane();

	// The absolute-layout panel has no useful preferred size, so this fixed size decides the
	// dialog size. The last checkbox ends at y 370, which leaves the remaining space for the
	// button row.
	contentPane.setPreferredSize(new Dimension(320, 450));
	// A null constraint under the content pane's default BorderLayout places the panel in the
	// center.
	contentPane.add(panel, null);
	contentPane.add(buttonPane, BorderLayout.PAGE_END);

	pack();
	setLocationRelativeTo(locationComp);
	}
	
	@Override
	public void actionPerformed(ActionEvent ev) {
	String colString = null; // chosen color

	String s = ev.getActionCommand();
	
	
	// Color changes reach BioX at once, so they stay in effect even if the dialog is later closed
	// without pressing OK.
	if(s.equals ("coil") ) {
		 JComboBox coil = (JComboBox) ev.getSource();
		 colString = (String) coil.getSelectedItem();
		 BioX.coilColorIndex = getColorIndex( colString);
		
	}
	else if(s.equals ("helix")  ) {
		 JComboBox helix = (JComboBox) ev.getSource();
		 colString = (String) helix.getSelectedItem();
		 BioX.helixColorIndex =  getColorIndex( colString);
		}
	
		

	else if(s.equals ("strand")  ) {
		 JComboBox strand = (JComboBox) ev.getSource();
		 colString = (String) strand.getSelectedItem();
		 BioX.strandColorIndex = getColorIndex( colString);
		}
	else if(s.equals("alpha")) {
		JCheckBox b = (JCheckBox) ev.getSource();
		BioX.drawAlphaFlag = b.isSelected()	;
	}
	else if(s.equals("start")) {
		JCheckBox b = (JCheckBox) ev.getSource();
		BioX.startEndFlag = b.isSelected()	;
	}
	else if(s.equals("ligand")) {
		JCheckBox b = (JCheckBox) ev.getSource();
		BioX.drawLigandFlag = b.isSelected();
	}
	else if (s.equals("ok")) {
        // All fields are parsed before any is assigned. Empty or non-numeric text shows a
        // message; then nothing changes and the dialog stays open.
        double cr, ht, hw, st, sw;
        int seg;
        try {
            cr = Double.parseDouble(coilrad.getText());
            ht = Double.parseDouble( helixt.getText());
            hw = Double.parseDouble(helixw.getText());
            st = Double.parseDouble(strandt.getText());
            sw = Double.parseDouble(strandw.getText());
            // Integer.parseInt rejects decimals, so a resolution of "10.5" fails here and all six
            // old values are kept. Any parsable number is accepted, including zero or negative
            // sizes, because no range check is made.
            seg = Integer.parseInt (resol.getText());
        } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(this,
                    "Please enter numeric sizes and an integer resolution.");
            return;
        }
        BioX.coilradius = cr;
        BioX.helixthickness = ht;
        BioX.helixwidth = hw;
        BioX.strandthickness  = st;
        BioX.strandwidth = sw;
        BioX.segments = seg;
        
		// Hiding the modal dialog returns control to showDialog, which then disposes it.
		dialog.setVisible(false);
	}
	
}

	/**
	 * Searches linearly over the first BioX.howManyColors names. A name that is not found there
	 * yields 0, the first color.
	 */
	private int getColorIndex(String col) {
		 int index;
		 for (index = 0; index < BioX.howManyColors; index++) {
         if (col.equals(BioX.colName[ index]))return index;
		 }
		 
	return 0;
	}
	private Font font = new Font("Sans serif", Font.PLAIN, 10);
	private Font boldFont = new Font("Sans serif", Font.BOLD, 12);

	private static RibbonOptionDialog dialog; // the only object from this dialog 
	/**
	 * The text fields are kept as fields because actionPerformed reads them on OK. valueText is
	 * only scratch space for the constructor's formatting.
	 */
	private JTextField coilrad, helixt, helixw, strandt, strandw, resol;
	private String valueText;
}
