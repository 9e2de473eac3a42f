import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.awt.GLJPanel;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class BioX extends WindowAdapter
                  implements ActionListener,
			         GLEventListener,
			         KeyListener,
			         MouseListener,
			         MouseMotionListener,
			         ComponentListener {
	static ArrayList<Atom> atom = new ArrayList<Atom>(200);			// list of atoms
	static ArrayList<JCheckBox> ligBox = new ArrayList<JCheckBox>(50);	// ligand check boxes
	static ArrayList<JCheckBox> deleteBox = new ArrayList<JCheckBox>(50);	// delete check boxes
	static ArrayList<String> peptideName = new ArrayList<String>(25);	// list of peptide names
	static ArrayList<String> metalName = new ArrayList<String>(25);	// list of metal names
	static ArrayList<String> ligandName = new ArrayList<String>(25);	// list of ligand names
	static ArrayList<MetalPara> metalPara = new ArrayList<MetalPara>(50);	// list of metal parameters
	static ArrayList<ChargeTransfer> chargeTrans = new ArrayList<ChargeTransfer>(50); // list of charge transfer parameters
	static JFrame frame;
	static GLJPanel panel;
    static JPanel ligandPanel = null;
	static JPanel boxArea = null;
	static JScrollPane pane = null;
	static int ligandPanelHeight;
	static float[][] col = new float[30][4];	// color values (RGBA)
	static String[] colName = new String[30];	// color names
	static String userFilePath;
	static String exeDirectory;
	static String libDirectory;
	static boolean listNonbonded = false;
	static boolean singleFlag = true;
	static float labelSize;

	// cutoff values
	static double cutoff_offee = 10.0;
	static double cutoff_onee = 9.5;
	static double cutoff_offvdw = 7.0;
	static double cutoff_onvdw = 6.5;
	static double cutoff_offhb = 5.0;
	static double cutoff_onhb = 4.5;
	static double cutoff_onmet = 6.5;
	static double cutoff_offmet = 7.0;
	static double cutoff_save = 2.0;

	// minimizer settings
	static double converge = 0.1;
	static double minEnergy = 0.001;
	static double minRMS = 0.1;
	static double minStep = 0.001;
	static int maxCycles = 100;
	static int NBUpdate = 20;
	static int whichMinimizer = 2;

	static double stereoSep = 1.0;
	static double stereoRot = 3.0;
	static int atomHit = 6;
	static int bondHit = 4;
	static int howManyColors;
	static int bondLimit = 300;

	// display modes
	 static boolean stereoFlag = false; // stereo flag
	
	static ArrayList<AtomPara> atomPara = new ArrayList<AtomPara>(25);		// list of parameters of atoms
	static ArrayList<PeptideAtomType> peptidePara = new ArrayList<PeptideAtomType>(25); // list of peptide parameters
	
	static int numPar;        // number of parameters (entries in atomPara)
	
	
	
	// readBioXData: read display options and parameters from BioXData file
	private void readBioXData () {
		// Each section below rereads the file from the start, so COLORS, DISPLAY, CUT, MINIM and
		// ATOMS may appear in any order in BioXData.
		int numColor = 0;
	    boolean flag;
	    String s[] = null;
        String filePath = libDirectory + "BioXData";
		File file = new File(filePath);
		// Check if file exists. Otherwise exit with error statement
		if (!file.exists()) {
			JOptionPane.showMessageDialog(null,"Could not open file <BioXData>","Error",
					JOptionPane.ERROR_MESSAGE);
            System.exit(0);
		}
		
		//***************** PART 1: Read COLORS ********************
		try {
		    FileReader fr = new FileReader(file);
		    BufferedReader br = new BufferedReader(fr);
		    String line;
		    flag = false;
		    // The label lets an END line inside COLORS resume scanning the outer file loop, so a
		    // later "COLORS:" line starts a new color list.
		    l1: while ((line = br.readLine()) != null) {
		    	if (line.contains("COLORS:")) {
		    		// numColor restarts at 0, so a second COLORS section overwrites the first
		    		// rather than appending to it.
		    		flag = true; numColor = 0;
		    		while (true) {
		                // Every section read by this method must be closed by an END line. Past
		                // end of file readLine returns null, and trim() then throws
		                // NullPointerException, which the IOException handler does not catch.
		                line = br.readLine(); line = line.trim(); s = line.split("\\s+");
 		    		    if (s[0].equals("END")) continue l1;
		    		    colName[numColor]    = s[0];
		    	        col[numColor][0] = Float.parseFloat(s[1]);
		    		    col[numColor][1] = Float.parseFloat(s[2]);
		    		    col[numColor][2] = Float.parseFloat(s[3]);
		    		    col[numColor][3] = Float.parseFloat(s[4]);
		    		    numColor++;
		    		    // col and colName hold 30 rows, so reading stops at index 29. The outer
		    		    // loop then skips the extra color lines, because they contain no section
		    		    // keyword.
		    		    if (numColor == 30) {
		    		    	JOptionPane.showMessageDialog(null, "Too many colors defined, ignore the rest",
		    		    			     "Warning", JOptionPane.WARNING_MESSAGE);
		    		    	break;
		    		    }
		    		}
		    	}
		    }
		    // Only the first howManyColors rows are valid. getColorNum searches no further than
		    // this.
		    howManyColors = numColor;
		    br.close();
		    if (!flag) JOptionPane.showMessageDialog(null,"Entry COLORS: in BioXData file is missing, use default values","Warning",
                            JOptionPane.WARNING_MESSAGE);
		    
		    //***************** PART 2: Read DISPLAY options ********************
		    fr = new FileReader(file);
			// The reader is reopened so DISPLAY is found wherever it sits relative to COLORS.
			br = new BufferedReader(fr);
		    flag = false;
		    while ((line = br.readLine()) != null) {
		        if (line.contains("DISPLAY:")) { 
		        	flag = true;
		            while (true) {
		            	line = br.readLine(); line = line.trim(); s = line.split("\\s+");
		                if (s[0].equals("END")) break;
		                // Unknown keys inside DISPLAY are ignored and keep their defaults.
		                if (s[0].equals("mode")) {
					        // Any mode value other than "mono" selects stereo.
					        if (s[1].equals("mono")) {     // mono display
		        	            stereoFlag = false;
                            }
		                    else {
		        	            stereoFlag = true;
		                    }
		                }
		                else if (s[0].equals("stereo")) {
		                	stereoSep = Double.parseDouble(s[1]);
		                }
		                else if (s[0].equals("stereorot")) {
		                	stereoRot = Double.parseDouble(s[1]);
		                }
		                else if (s[0].equals("atomhit")) {
		                	atomHit = Integer.parseInt(s[1]);
		                }
		                else if (s[0].equals("bondhit")) {
		                	bondHit = Integer.parseInt(s[1]);
		                }
		                else if (s[0].equals("labelsize")) {
		                	labelSize = Float.parseFloat(s[1]);
		                }
		                else if (s[0].equals("bondlimit")) {
		                	bondLimit = Integer.parseInt(s[1]);
		                }
		            }
		        }
		    }
		    br.close();
		    if (!flag) JOptionPane.showMessageDialog(null,"Entry DISPLAY: in BioXData file is missing, use default values","Warning",
                    JOptionPane.WARNING_MESSAGE);

		    //***************** PART 3: Read CUT options ********************
		    fr = new FileReader(file);
			br = new BufferedReader(fr);
		    flag = false;
		    while ((line = br.readLine()) != null) {
		        if (line.contains("CUT:")) { 
		        	flag = true;
		            // CUT is positional. It takes five lines in fixed order (electrostatic, vdW,
		            // H-bond, metal, save), each "on off" except the last.
		            line = br.readLine(); line = line.trim(); s = line.split("\\s+");
		            cutoff_onee  = Double.parseDouble(s[0]);
		            cutoff_offee = Double.parseDouble(s[1]);
		            
		            line = br.readLine(); line = line.trim(); s = line.split("\\s+");
		            cutoff_onvdw  = Double.parseDouble(s[0]);
		            cutoff_offvdw = Double.parseDouble(s[1]);
		    
		            line = br.readLine(); line = line.trim(); s = line.split("\\s+");
		            cutoff_onhb  = Double.parseDouble(s[0]);
		            cutoff_offhb = Double.parseDouble(s[1]);
		    
		            line = br.readLine(); line = line.trim(); s = line.split("\\s+");
		            cutoff_onmet  = Double.parseDouble(s[0]);
		            cutoff_offmet = Double.parseDouble(s[1]);
		    
		            line = br.readLine(); line = line.trim(); s = line.split("\\s+");
		            // The save line carries a single value.
		            cutoff_save  = Double.parseDouble(s[0]);
		        }
		    }
		    br.close();
		    if (!flag) JOptionPane.showMessageDialog(null,"Entry CUT: in BioXData file is missing, use default values","Warning",
                    JOptionPane.WARNING_MESSAGE);


		    //***************** PART 4: Read MINIM options ********************
		    fr = new FileReader(file);
			br = new BufferedReader(fr);
		    flag = false;
		    while ((line = br.readLine()) != null) {
		        if (line.contains("MINIM:")) { 
		        	flag = true;
		            // MINIM is positional. It takes seven lines: minimizer, max cycles, nonbonded
		            // update interval, RMS, energy, step and list flag.
		            line = br.readLine(); line = line.trim(); s = line.split("\\s+");
		            whichMinimizer = Integer.parseInt(s[0]);

		            line = br.readLine(); line = line.trim(); s = line.split("\\s+");
		            maxCycles = Integer.parseInt(s[0]);
		      
		            line = br.readLine(); line = line.trim(); s = line.split("\\s+");
		            NBUpdate = Integer.parseInt(s[0]);
		
		            line = br.readLine(); line = line.trim(); s = line.split("\\s+");
		            minRMS = Double.parseDouble(s[0]);
	                // converge always mirrors the RMS criterion read here.
	                converge = minRMS;
		    
		            line = br.readLine(); line = line.trim(); s = line.split("\\s+");
		            minEnergy = Double.parseDouble(s[0]);
		    
		            line = br.readLine(); line = line.trim(); s = line.split("\\s+");
		            minStep = Double.parseDouble(s[0]);
		    
		            line = br.readLine(); line = line.trim(); s = line.split("\\s+");
		            // Only the literal "no" turns the nonbonded listing off. Any other word turns
		            // it on.
		            if (s[0].equals("no"))  listNonbonded = false;
		            else listNonbonded = true;
		        }
		    }
		    br.close();
		    if (!flag) JOptionPane.showMessageDialog(null,"Entry MINIM: in BioXData file is missing, use default values","Warning",
                    JOptionPane.WARNING_MESSAGE);

		    
		    //***************** PART 5: Read ATOM options ********************
		    fr = new FileReader(file);
			br = new BufferedReader(fr);
		    flag = false;
		    while ((line = br.readLine()) != null) {
		        // ATOMS resolves color names through getColorNum, so it depends on COLORS having
		        // been read in the first pass.
		        if (line.contains("ATOMS:")) { 
		        	flag = true;
		            while (true) {
		            	line = br.readLine(); line = line.trim(); s = line.split("\\s+");
		                if (s[0].equals("END")) break;
		                AtomPara ap = new AtomPara();
		                ap.atName = s[0];
		                ap.covRad = Double.parseDouble(s[1]);
		                ap.vdwRad = Double.parseDouble(s[2]);
		                ap.color = getColorNum(s[3]);

		                // Entries are appended and atomPara is never cleared, so running this
		                // method twice duplicates every atom type.
		                atomPara.add(ap);
		            }
		        }
		    }
		    br.close();
		    numPar = atomPara.size();
		    if (!flag) JOptionPane.showMessageDialog(null,"Entry ATOMS: in BioXData file is missing, use default values","Warning",
                    JOptionPane.WARNING_MESSAGE);
	        wlog("\n Display options:\n");
	        if (stereoFlag) {
	        	wlog("   stereo mode\n");
		        wlog(String.format("   stereo rotation   %.1f deg\n",stereoRot));
	        }
	        else {
	        	wlog("   mono mode\n");
	        }
	        wlog("\n Cutoff values:\n");
		    wlog(String.format("   electrostatic on %5.2f A; off %5.2f A\n",cutoff_onee,cutoff_offee));
		    wlog(String.format("   van der Waals on %5.2f A; off %5.2f A\n",cutoff_onvdw,cutoff_offvdw));
		    wlog(String.format("   H Bonds       on %5.2f A; off %5.2f A\n",cutoff_onhb,cutoff_offhb));
		    wlog(String.format("   Metal         on %5.2f A; off %5.2f A\n",cutoff_onmet,cutoff_offmet));
		    wlog(String.format("   save          on %5.2f A\n",cutoff_save));
            wlog("\n Minimizer settings:\n");
            // Values other than 1 or 2 log no minimizer line.
            if (whichMinimizer == 1) wlog("   steepest descent minimizer\n");
            else if (whichMinimizer == 2) wlog("   conjugate gradient minimizer\n");
	        wlog(String.format("   max. number of refinement cycles: %d\n",maxCycles));
	        wlog(String.format("   update nonbonded list every %d cycles\n",NBUpdate));
	        wlog(String.format("   RMS value for convergence: %.3e\n",minRMS));
	        wlog(String.format("   Energy difference for convergence: %.3e\n",minEnergy));
	        wlog(String.format("   step size for convergence: %.3e\n",minStep));
		}
	    catch(IOException e) { 
			JOptionPane.showMessageDialog(null,"Could not open file <BioXData>","Error",
    			JOptionPane.ERROR_MESSAGE);
            System.exit(0);
		}
	}

	// ************************* getColorNum *****************************************
	public int getColorNum (String color) {
	    // Names are matched case-sensitively against the colors read from COLORS.
	    for (int i = 0; i < howManyColors; i++) {
	    	if (color.equals(colName[i])) return i;
	    }
	    // An unknown color name falls back to row 6 of col, whether or not that many colors were
	    // read.
	    return 6;
	}
	

    // ************************* readPeptideNames *****************************************
	private void readPeptideNames () {
	    String filePath = libDirectory + "PeptideNames";
		File file = new File(filePath);
		// Check if file exists. Otherwise ask the user where it is located
		if (!file.exists()) {
		    // When the file is missing the user picks it. That choice also overwrites
		    // exeDirectory, which is shared state.
		    FileDialog fileDia = new FileDialog(frame,"Where is the file <PeptideNames> ?",FileDialog.LOAD);
		    fileDia.setDirectory(userFilePath);
		    fileDia.setVisible(true);
		    String outName = fileDia.getFile();
		    exeDirectory = fileDia.getDirectory();
		    fileDia.dispose();
		    file = new File(exeDirectory,outName);
		}
	    try {
		   FileReader fr = new FileReader(file);
		   BufferedReader br = new BufferedReader(fr);
		   String line;
		   while ((line = br.readLine()) != null) {
			      line = line.trim();
                  String[] s = line.split("\\s+");
			      // A blank line splits to a single empty token and is skipped. A name line needs
			      // at least two tokens, but only the first is kept.
			      if (s[0].equals("#") || s.length <= 1) continue;
			      String name = new String();
			      name = s[0];
			      peptideName.add(name);
		    }
		}
		catch(IOException e) { 
			JOptionPane.showMessageDialog(null,"Could not open file <PeptideNames>","Error",
	    			JOptionPane.ERROR_MESSAGE);
	            System.exit(0);
		}
	}

    // ************************* readPeptideParameters *****************************************
	private void readPeptideParameters () {
		String line,rnam;
		PeptideAtomType pt = null;
	    String filePath = libDirectory + "PeptideParameters";
		File file = new File(filePath);
		// Check if file exists. Otherwise exit with error statement
		if (!file.exists()) {
			JOptionPane.showMessageDialog(null,"Could not open file <PeptideParameters>","Error",
					JOptionPane.ERROR_MESSAGE);
            System.exit(0);
		}
	    try {
		   FileReader fr = new FileReader(file);
		   BufferedReader br = new BufferedReader(fr);
		   while ((line = br.readLine()) != null) {
			      line = line.trim();
                  String[] s = line.split("\\s+");
			      // A line whose first token is "#" or a single character counts as a comment.
			      if (s[0].equals("#") || s[0].length() <= 1) continue; // line is a comment, ignore
			      // A block header is a line with exactly one token, the residue name. Lines with
			      // several tokens outside a block are skipped.
			      if (s.length != 1) continue; // this should be a residue name, ignore otherwise
			      rnam = s[0];
			      while (true) {
			                  line = br.readLine(); line = line.trim();
                              s = line.split("\\s+");
			                  // Block lines must hold at least six tokens until END; a blank line
			                  // here fails on s[1].
			                  if (s[0].equals("END")) break;
			                  pt = new PeptideAtomType();
			                  // Names are blanked first, so unused slots read as empty strings
			                  // rather than null.
			                  for (int i = 0; i < 6; i++) pt.name[i] = "";
			                  pt.resName = rnam;
			                  pt.atName = s[0];
			                  pt.atType = s[1];
			                  pt.q = Double.parseDouble(s[2]);
			                  pt.backbone = Integer.parseInt(s[3]);
			                  pt.DonAcc = Integer.parseInt(s[4]);
			                  pt.hybrid = Integer.parseInt(s[5]);
			                  // Tokens from the seventh on fill pt.name[0..], so at most six extra
			                  // names fit.
			                  for (int i = 6; i < s.length; i++) pt.name[i-6] = s[i];
			                  
			                  peptidePara.add(pt);
			          }
		          }
			br.close();
		}
		catch(IOException e) { 
			JOptionPane.showMessageDialog(null,"Could not open file <PeptideParameters>","Error",
	    			JOptionPane.ERROR_MESSAGE);
	            System.exit(0);
		}
	}


    // ************************* readMetalData *****************************************
	private void readMetalData () {
	    String filePath = libDirectory + "MetalData";
		File file = new File(filePath);
		// Check if file exists. Otherwise exit with error statement
		if (!file.exists()) {
			JOptionPane.showMessageDialog(null,"Could not open file <MetalData>","Error",
					JOptionPane.ERROR_MESSAGE);
            System.exit(0);
		}
	    try {
		    FileReader fr = new FileReader(file);
		    BufferedReader br = new BufferedReader(fr);
		    String line;
		    // MetalData is read in four passes (METALS, LIGANDS, METALPARA, CHARGETRANSFER), each
		    // keeping only what its own section lists.
		    while ((line = br.readLine()) != null) {
		    	if (line.contains("METALS:")) { 
		            while (true) {
		            	line = br.readLine(); line = line.trim(); 
                        String[] s = line.split("\\s+");
		                if (s[0].equals("END")) break;
		                String mn = new String();
		                mn = s[0];
		                metalName.add(mn);
		            }
		        }
		     }
		    br.close();
		    fr = new FileReader(file);
		    br = new BufferedReader(fr);
		    while ((line = br.readLine()) != null) {
		        if (line.contains("LIGANDS:")) { 
		            while (true) {
		            	line = br.readLine(); line = line.trim(); 
                        String[] s = line.split("\\s+");
		                if (s[0].equals("END")) break;
		                String ln = new String();
		                ln = s[0];
		                ligandName.add(ln);
		            }
		        }
		    }
		    br.close();
		    fr = new FileReader(file);
		    br = new BufferedReader(fr);
		    while ((line = br.readLine()) != null) {
		        if (line.contains("METALPARA:")) { 
		            while (true) {
		            	line = br.readLine(); line = line.trim(); 
                        String[] s = line.split("\\s+");
		                if (s[0].equals("END")) break;
		                MetalPara mp = new MetalPara();
		                mp.metalName = s[0];
		            	mp.ligandName = s[1];
		            	mp.coordNum = Integer.parseInt(s[2]);
		            	mp.equilDist = Double.parseDouble(s[3]);
		            	mp.wellDepth = Double.parseDouble(s[4]);
		            	metalPara.add(mp);
		            }
		        }
		    }
		    br.close();
		    fr = new FileReader(file);
		    br = new BufferedReader(fr);
		    while ((line = br.readLine()) != null) {
		        if (line.contains("CHARGETRANSFER:")) { 
		            while (true) {
		            	line = br.readLine(); line = line.trim(); 
                        String[] s = line.split("\\s+");
		                if (s[0].equals("END")) break;
		                ChargeTransfer ct = new ChargeTransfer();
		                ct.metalName = s[0];
		            	ct.coordNum  = Integer.parseInt(s[1]);
		            	ct.ionicO    = Double.parseDouble(s[2]);
		            	ct.ionicN    = Double.parseDouble(s[3]);
		            	ct.ionicS    = Double.parseDouble(s[4]);
		            	ct.radO      = Double.parseDouble(s[5]);
		            	ct.radN      = Double.parseDouble(s[6]);
		            	ct.radS      = Double.parseDouble(s[7]);
		            	chargeTrans.add(ct);
		            }
		        }
		    }
		    br.close();
        }
		catch(IOException e) { 
			JOptionPane.showMessageDialog(null,"Could not open file <MetalData>","Error",
	    			JOptionPane.ERROR_MESSAGE);
	            System.exit(0);
		}
	}
	
	

	// ************************* ligandView **********************************************
	private void ligandView () {
	    // Both box lists are rebuilt from scratch. actionPerformed relies on their indexes
	    // matching the current view parts.
	    ligBox.clear();
	    deleteBox.clear();
		if(boxArea == null) boxArea = new JPanel();
 	    boxArea.removeAll();
 	    // Two columns give each view part one row: its show box, then its delete box.
 	    GridLayout grid = new GridLayout(0,2);
		boxArea.setLayout(grid); 
		JCheckBox box;
		if (pane == null) pane = new JScrollPane(boxArea);
        // ligandPanel must already exist; only boxArea and pane are created on demand and then
        // reused.
        ligandPanel.setBorder(BorderFactory.createEmptyBorder());
		pane.setPreferredSize(new Dimension(270,ligandPanelHeight-5));
		pane.setBorder(BorderFactory.createLineBorder(new Color(0,0,0)));
		ligandPanel.add(pane,BorderLayout.WEST);
		// oldPart starts at 0, so the first atom with a nonzero viewPart opens the first row.
		int num = 0, oldPart = 0;
		String str,ligAction = "", delAction = ""; 
		for (int n = 0; n < atom.size(); n++) {  // loop over all atoms
			Atom at = atom.get(n);
			// A new row starts whenever viewPart changes. Atoms of one part must be contiguous,
			// otherwise the part gets several rows.
			if (at.viewPart != oldPart) {
			    // Peptide atoms other than WAT and HET are labelled "protein" with their 1-based
			    // filePart. Water is labelled "solvent", metals by input name, everything else by
			    // residue name.
			    if (at.isPeptide && !at.atResName.equals("WAT") && !at.atResName.equals("HET")) {
			        str = String.format("%3d: protein %d",num+1,at.filePart+1);
			    }
		        else if (at.atResName.equals("WAT")) {
		        	str = String.format("%3d: solvent",num+1);
		        }
			    else if (at.isMetal) str = String.format("%3d: %-5s", num+1, at.atInputName);
		        else str = String.format("%3d: %-5s", num+1, at.atResName);
		        box = new JCheckBox(str,true);
		        box.setFont(new Font("Monospaced",Font.PLAIN,12));
   	            box.setForeground(Color.RED);
		        // Commands are 0-based ("lig0", "del0"), while labels show num+1.
		        ligAction = String.format("lig%d",num);
		        box.setActionCommand(ligAction);
		        box.addActionListener(this);
		        ligBox.add(box);
		        boxArea.add(box);

			    box = new JCheckBox("delete",false);
  		        box.setFont(new Font("Monospaced",Font.PLAIN,12));
   	            box.setForeground(Color.RED);
		        delAction = String.format("del%d",num);
		        box.setActionCommand(delAction);
		        box.addActionListener(this);
		        deleteBox.add(box);
		        boxArea.add(box);
		 		oldPart = at.viewPart;
				num++;
			}
			// Every atom stores the command of its part's show box. actionPerformed matches it
			// against the clicked box's command.
			at.lig = ligAction;
		}
		// fill up with dummy checkboxes
		int numBoxes = (ligandPanelHeight-5)/24;
		for (int i = 0; i < 2*numBoxes-2*num; i++) {
			box = new JCheckBox();
			box.setVisible(false);
			boxArea.add(box);
		}
	    ligandPanel.revalidate();
	    ligandPanel.repaint();
	}
	

	// ******************************* actionPerformed *********************************
	@Override
	public void actionPerformed (ActionEvent e) {  // check boxes
		int which = 0;
		boolean ligandFlag = false;
		JCheckBox cbox = null;
        String str = e.getActionCommand();
	    // Only the check boxes built in ligandView register this listener, so the source is always
	    // a JCheckBox.
	    JCheckBox b = (JCheckBox) e.getSource();
	    // check if a ligand checkbox has been selected
	    for (int i = 0; i < ligBox.size(); i++) {
	    	JCheckBox c = ligBox.get(i);
	    	// Boxes are matched by identity, not by label or command.
	    	if (b == c) {
	    		ligandFlag = true;
	            break;
	    	}
	    }
	    if (!ligandFlag) {  // deleteBox has been selected
	        // find out which part
	        for (int i = 0; i < deleteBox.size(); i++) {
	        	cbox = deleteBox.get(i);
	        	if (cbox.isSelected()) {
	        		// The first ticked delete box at index i maps to viewPart i+1. This assumes
	        		// parts are numbered from 1 in box order.
	        		which = i+1;
	        		break;
	        	}
	        }
	        // delete selected view part
	        int option = JOptionPane.showConfirmDialog(null, "Are you sure to delete ?",
	        	"Delete ?", JOptionPane.YES_NO_OPTION); 
            if (option == JOptionPane.YES_OPTION) {
                if (which != 0) {
                	// make 'which' part atoms to be deleted
   	                for (int n = 0; n < atom.size(); n++) { // loop over all atoms
		                Atom at = atom.get(n);
		                at.mark = 0;
		            }
   	                for (int n = 0; n < atom.size(); n++) { // loop over all atoms
  		                Atom at = atom.get(n);
  		                if (at.viewPart == which) {
  		                	at.mark = 1;
  		                }
   	                }
        	        // prepareUndo is called before any atom is removed. Parts are then regenerated
        	        // and the panel rebuilt, so box indexes match the new part numbering.
        	        Model.prepareUndo();
        	        Model.removeAtoms(false);
        	        Model.generateMolParts();
        	        Model.generateViewParts();
          	        ligandView();
          	        
                }
            }
	        else cbox.setSelected(false);
	        
	    }
	    else { // ligand checkbox was selected
	    	// In single-select mode the clicked part becomes the only one shown.
	    	if (singleFlag) {  // single select
		    	// make sure that the button is selected, deselect the other ones
		    	for (int i = 0; i < ligBox.size(); i++) {
		    		JCheckBox cb = ligBox.get(i);
		    		// The clicked box is forced back on even if the click just cleared it.
		    		if (b == cb) cb.setSelected(true);
        		    else cb.setSelected(false);
		    	}
		    	// change show flag of atoms
		    	for (int i = 0; i < atom.size(); i++) {
		    		Atom at = atom.get(i);
		    		String s = at.lig; 
		    		if (s.equals(str)) at.showIt = true;
		    		else at.showIt = false;
		    	}
	    	}
	    	else {  // multiple select
	    		// In multi-select mode only the clicked part's visibility follows the box. Other
	    		// parts keep their state.
	    		boolean flag = b.isSelected();
	    		for (int i = 0; i < ligBox.size(); i++) {
	    			JCheckBox cb = ligBox.get(i);
	    			if (b == cb) {
	    				if (flag) cb.setSelected(true);
	    				else cb.setSelected(false);
	    			}
	    		}
		    	// change show flag of atoms
		    	for (int i = 0; i < atom.size(); i++) {
		    		Atom at = atom.get(i);
		    		String s = at.lig; 
		    		if (s.equals(str)) {
		    			if (flag) at.showIt = true;
		    		    else at.showIt = false;
		    		}
		    	}
	    	}

	    }
	    // Both the delete and show paths end here, refreshing size and display after atoms or
	    // visibility changed.
	    updateModelSize();
	    transferToDisplay();
	    panel.display(); // force display() call
	     
	}
}
