import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.awt.GLJPanel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * One object serves as the window, menu, OpenGL, key, mouse and component listener. The menu items
 * and flags are static, so every instance shares them, and a second call to initMenus overwrites
 * the item fields.
 */
public class BioX extends WindowAdapter implements 
ActionListener, 
GLEventListener, 
KeyListener, 
MouseListener, 
MouseMotionListener, 
ComponentListener 
{

	static ArrayList<String> peptideLabel  = new ArrayList<String>(25);
	static JFrame frame;
	static GLJPanel panel;
	static FileWriter log;
	/**
	 * "none" is a placeholder name. The quit action deletes the file of that name when the name is
	 * still unchanged at exit.
	 */
	static String logFileName = "none";

	static JMenuItem addModel;
	static JMenuItem tileModels;
	static JMenuItem pdbExtended;
	static JMenuItem pdbStandard;
	static JMenuItem bioFormat;
	static JMenuItem macroModelFormat;
	static JMenuItem saveView;
	static JCheckBoxMenuItem useFFTypes;
	static JMenuItem undo;
	static JMenuItem bestFit;
	static JMenuItem minimize;
	static JMenuItem constraintRefinement;
	static JMenuItem coordinates;
	static JMenuItem bonds;
	static JMenuItem angles;
	static JMenuItem torsions;
	static JMenuItem automaticH;
	static JMenuItem missingH;
	static JMenuItem polarH;
	static JMenuItem orientH;
	static JMenuItem solvationParas;
	static JMenuItem solvate;
	static JMenuItem addAtom;
	static JMenuItem removeHLigand;
	static JMenuItem removeHApolar;
	static JMenuItem removeHAll;
	static JCheckBoxMenuItem drawHBonds;
	static JCheckBoxMenuItem drawHEV;
	static JMenuItem removeMolecule;
	static JMenuItem keepMolecule;
	static JMenuItem removeInteratomic;
	static JMenuItem aminoEnd;
	static JMenuItem carboxylEnd;
	static JMenuItem mutatePeptide;
	static JMenuItem changeResidue;
	static JMenuItem findResidue;
	static JMenuItem centerAtom;
	static JMenuItem centerLigand;
	static JMenuItem invertStereo;
	static JMenuItem changeForceField;
	static JMenuItem assignForceField;
	static JMenuItem assignCharges;
	static JMenuItem chargeTransfer;
	static JMenuItem metalCenter;
	static JMenuItem stereo;
	static JMenuItem glassesStereo;
	static JMenuItem atomLabels;
	static JMenuItem atomCharges;
	static JMenuItem forceFieldTypes;
	static JMenuItem updateBondView;
	static JCheckBoxMenuItem bumpCheck;
	static JCheckBoxMenuItem slicing;
	static JMenuItem defineWS;
	static JMenuItem displayWS;
	static JMenuItem workingSetRadius;
	static JCheckBoxMenuItem clipping;
	static JMenuItem colorAtom;
	static JMenuItem lineModel;
	static JMenuItem stickModel;
	static JMenuItem spaceFillingModel;
	static JMenuItem ribbonModel;
	static JMenuItem ribbonOption;
	static JCheckBoxMenuItem backgroundGradient;		
	

	static String libDirectory;

	static String bioVersion = " BioX 4.6";

	static boolean bumpFlag = false;
	static boolean clipFlag = false;
	static boolean forceFieldFlag = true;
	static boolean hydBondFlag = false;
	static boolean initializeFlag = false;
	static boolean peptGrow = true;
	static boolean sliceFlag = false;
	static boolean vectorModeFlag = false;
	static boolean gradientFlag = false;
	/**
	 * Every accelerator built with modifier copies its value when the item is created, so modifier
	 * must be set before initMenus runs.
	 */
	static int modifier;

	static int peptideNum = 0;
	/**
	 * Only 1, 2 and 3 are handled. The log file is opened in the non-Windows branch for 2 or 3 and
	 * in the File menu branch for 1, so any other value leaves log unopened.
	 */
	static int systemIndicator = 1;			 // Windows: 1, Macintosh: 2, Linux: 3



	private void initMenus() {

		// Popups are made heavyweight windows, so the menus stay visible on top of the OpenGL
		// drawing area in the panel.
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		JMenuBar menu = new JMenuBar();
		frame.setJMenuBar(menu);

		// On macOS and Linux the log and quit items go into a leading "BioX" menu. On Windows the
		// log item goes into the File menu and no quit item is created.
		if (systemIndicator == 2 || systemIndicator == 3) {						// non-Windows

			JMenu bioMenu = new JMenu("BioX");
			menu.add(bioMenu);

			JMenuItem logFile = new JMenuItem("write log file...");
			try {
				// FileWriter truncates any existing file of this name. If opening fails, log keeps
				// its previous value, which is null on the first call.
				log = new FileWriter(logFileName);
				log.write(bioVersion + " Example Laboratory Sampletown\n\n");
			}

			catch (IOException e) {
				// Message type 2 is JOptionPane.WARNING_MESSAGE.
				JOptionPane.showMessageDialog(null,  "Could not open log file", "Warning", 2);
			}
			logFile.addActionListener(new ActionListener() {					// log file writing action
				public void actionPerformed(ActionEvent evt) {
					logFileAction(evt);
				}
			});
			bioMenu.add(logFile);

			bioMenu.addSeparator();

			JMenuItem quitProgram = new JMenuItem("Quit BioX");
			// Quit is always bound to Ctrl+Q and ignores modifier.
			quitProgram.setAccelerator(KeyStroke.getKeyStroke(
					KeyEvent.VK_Q, KeyEvent.CTRL_MASK));
			quitProgram.addActionListener(new ActionListener() {					// exiting program
				public void actionPerformed(ActionEvent evt) {
					try {
						// The writer is closed before the placeholder file is deleted. Some
						// platforms refuse to delete a file that is still open.
						log.flush();
						log.close();
						if (logFileName.equals("none")) {
							File f = new File(logFileName);
							f.delete();
						}
					}	
					catch (IOException e) {
						JOptionPane.showMessageDialog(null,  "Could not close log file", "Warning", 2);
					}
					// Preferences are saved before the frame is hidden and the JVM exits. Nothing
					// after System.exit runs.
					savePreferences();
					frame.setVisible(false);
					System.exit(0);
				}
			});
			bioMenu.add(quitProgram);
		}

		JMenu fileMenu = new JMenu("File");
		menu.add(fileMenu);

		JMenuItem readModel = new JMenuItem("read model...");
		readModel.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_O, modifier));
		readModel.addActionListener(new ActionListener() {						// reading biomolecular model
			public void actionPerformed(ActionEvent evt) {
				readModelAction(evt);
			}
		});		
		fileMenu.add(readModel);

		addModel = new JMenuItem("add model...");
		addModel.addActionListener(new ActionListener() {						// adding biomolecular model
			public void actionPerformed(ActionEvent evt) {
				addModelAction(evt);
			}
		});
		fileMenu.add(addModel);

		tileModels = new JMenuItem("tile models");
		tileModels.addActionListener(new ActionListener() {					// tiling molecular models for viewing
			public void actionPerformed(ActionEvent evt) {
				tileModelsAction(evt);
			}
		});
		fileMenu.add(tileModels);

		fileMenu.addSeparator();

		JMenu subMenu = new JMenu("write model");
		fileMenu.add(subMenu);

		pdbExtended = new JMenuItem("PDB extended");
		pdbExtended.addActionListener(new ActionListener() {					// writing model in PDB-extended format
			public void actionPerformed(ActionEvent evt) {
				writePDBExtendedAction(evt);
			}
		});
		subMenu.add(pdbExtended);

		pdbStandard = new JMenuItem("PDB standard");
		pdbStandard.addActionListener(new ActionListener() {					// writing model in PDB-standard format
			public void actionPerformed(ActionEvent evt) {
				writePDBStandardAction(evt);
			}
		});
		subMenu.add(pdbStandard);

		bioFormat = new JMenuItem("BioX Format");
		bioFormat.addActionListener(new ActionListener() {					// writing model in BioX format
			public void actionPerformed(ActionEvent evt) {
				writeBioFormatAction(evt);
			}
		});
		subMenu.add(bioFormat);

		macroModelFormat = new JMenuItem("MacroModel Format");
		macroModelFormat.addActionListener(new ActionListener() {				// writing model in MacroModel format
			public void actionPerformed(ActionEvent evt) {			
				writeMacroModelFormatAction(evt);
			}
		});
		subMenu.add(macroModelFormat);

		fileMenu.addSeparator();

		saveView = new JMenuItem("write save view file");
		saveView.addActionListener(new ActionListener() {					// writing save view file
			public void actionPerformed(ActionEvent evt) {					
				writeSaveViewAction(evt);
			}
		});
		fileMenu.add(saveView);

		fileMenu.addSeparator();

		useFFTypes = new JCheckBoxMenuItem("use atom names as force field types");
		// The listener flips forceFieldFlag instead of reading the check state. The flag matches
		// the check mark only while nothing else assigns forceFieldFlag.
		useFFTypes.setState(forceFieldFlag);							// default true
		useFFTypes.addActionListener(new ActionListener() {				// default: on
			public void actionPerformed(ActionEvent evt) {				// true: overwrite existing FF types
				forceFieldFlag = !forceFieldFlag;						// false: keep existing FF types
			}
		});
		fileMenu.add(useFFTypes);

		if (systemIndicator == 1) {

			fileMenu.addSeparator();

			JMenuItem logFile = new JMenuItem("write log file...");

			try {
				log = new FileWriter(logFileName);
				log.write(bioVersion + " Example Laboratory Sampletown\n\n");
			}

			catch (IOException e) {
				JOptionPane.showMessageDialog(null,  "Could not open log file", "Warning", 2);
			}
			logFile.addActionListener(new ActionListener() {					// log file writing action
				public void actionPerformed(ActionEvent evt) {
					logFileAction(evt);
				}
			});
			fileMenu.add(logFile);

		}

		JMenu modelMenu = new JMenu("Model");
		menu.add(modelMenu);

		undo = new JMenuItem("undo");
		undo.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_Z, modifier));
		undo.addActionListener(new ActionListener() {						// undoing the last model change
			public void actionPerformed(ActionEvent evt) {
				undoAction(evt);
			}
		});
		modelMenu.add(undo);

		bestFit = new JMenuItem("best fit");				
		bestFit.addActionListener(new ActionListener() {					// determining best-fit of model to map/reference model
			public void actionPerformed(ActionEvent evt) {
				bestFitAction(evt);
			}
		});
		modelMenu.add(bestFit);

		modelMenu.addSeparator();

		JMenuItem zoneRefinement = new JMenuItem("zone refinement");	
		zoneRefinement.addActionListener(new ActionListener() {			// determining best-fit of model to map/reference model
			public void actionPerformed(ActionEvent evt) {				// within a given zone
				zoneRefinementAction(evt);
			}
		});
		modelMenu.add(zoneRefinement);

		minimize = new JMenuItem("minimize model");
		minimize.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_M, modifier));	
		minimize.addActionListener(new ActionListener() {					// minimizing molecular structure with force field
			public void actionPerformed(ActionEvent evt) {
				minimizeAction(evt);
			}
		});
		modelMenu.add(minimize);

		modelMenu.addSeparator();

		JMenuItem constraint = new JMenuItem("constraint refinement para");	
		constraint.addActionListener(new ActionListener() {					// constrained refinement parameters
			public void actionPerformed(ActionEvent evt) {
				constraintAction(evt);
			}
		});
		modelMenu.add(constraint);

		constraintRefinement = new JMenuItem("constraint refinement");	
		constraintRefinement.addActionListener(new ActionListener() {					// constrained refinement
			public void actionPerformed(ActionEvent evt) {
				constraintRefinementAction(evt);
			}
		});
		modelMenu.add(constraintRefinement);

		JMenu geometryMenu = new JMenu("Geometry");
		menu.add(geometryMenu);

		coordinates = new JMenuItem("show coordinates");
		coordinates.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				coordinatesAction(evt);
			}
		});	
		geometryMenu.add(coordinates);

		bonds = new JMenuItem("show bonds");
		bonds.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				bondsAction(evt);
			}
		});	
		geometryMenu.add(bonds);

		angles = new JMenuItem("show bond angles");
		angles.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				anglesAction(evt);
			}
		});	
		geometryMenu.add(angles);

		torsions = new JMenuItem("show torsion angles");
		torsions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				torsionsAction(evt);
			}
		});	
		geometryMenu.add(torsions);

		JMenu toolsMenu = new JMenu("Tools");
		menu.add(toolsMenu);

		JMenuItem resetPrefs = new JMenuItem("reset preference values");	
		resetPrefs.addActionListener(new ActionListener() {					// reset preference variables to their initial values 
			public void actionPerformed(ActionEvent evt) {
				// This restores the preference variables and redraws at once, so the view reflects
				// the reset values.
				initPreferenceVariables();
				panel.display();
			}
		});
		toolsMenu.add(resetPrefs);

		toolsMenu.addSeparator();

		automaticH = new JMenuItem("automatic H atoms");	
		automaticH.addActionListener(new ActionListener() {					// automatic H atom placement
			public void actionPerformed(ActionEvent evt) {
				automaticHAction(evt);
			}
		});
		toolsMenu.add(automaticH);

		missingH = new JMenuItem("generate all H atoms receptor");	
		missingH.addActionListener(new ActionListener() {					// add missing H atoms
			public void actionPerformed(ActionEvent evt) {
				missingHAction(evt);
			}
		});
		toolsMenu.add(missingH);

		polarH = new JMenuItem("generate polar H atoms receptor");	
		polarH.addActionListener(new ActionListener() {						// add polar H atoms
			public void actionPerformed(ActionEvent evt) {
				polarHAction(evt);
			}
		});
		toolsMenu.add(polarH);

		orientH = new JMenuItem("orient polar H atoms receptor");	
		orientH.addActionListener(new ActionListener() {					// orient polar H atoms
			public void actionPerformed(ActionEvent evt) {
				orientHAction(evt);
			}
		});
		toolsMenu.add(orientH);

		solvationParas = new JMenuItem("solvation parameters");	
		solvationParas.addActionListener(new ActionListener() {				// solvation parameters
			public void actionPerformed(ActionEvent evt) {
				solvationParasAction(evt);
			}
		});
		toolsMenu.add(solvationParas);

		solvate = new JMenuItem("solvate receptor");	
		solvate.addActionListener(new ActionListener() {					// solvate receptor molecule
			public void actionPerformed(ActionEvent evt) {
				solvateAction(evt);
			}
		});
		toolsMenu.add(solvate);

		toolsMenu.addSeparator();

		addAtom = new JMenuItem("add single atom");			
		addAtom.setAccelerator(KeyStroke.getKeyStroke(		
				KeyEvent.VK_K, modifier));						
		addAtom.addActionListener(new ActionListener() {					// adding atom to receptor model
			public void actionPerformed(ActionEvent evt) {
				addAtomAction(evt);
			}
		});
		toolsMenu.add(addAtom);

		JMenu subMenu1 = new JMenu("remove H atoms");
		toolsMenu.add(subMenu1);

		removeHLigand = new JMenuItem("ligand");	
		removeHLigand.addActionListener(new ActionListener() {				// removing H atoms at ligand site
			public void actionPerformed(ActionEvent evt) {
				removeHLigandAction(evt);
			}
		});
		subMenu1.add(removeHLigand);

		removeHApolar = new JMenuItem("apolar");	
		removeHApolar.addActionListener(new ActionListener() {				// removing apolar H atoms entire protein
			public void actionPerformed(ActionEvent evt) {
				removeHApolarAction(evt);
			}
		});
		subMenu1.add(removeHApolar);

		removeHAll = new JMenuItem("all");	
		removeHAll.addActionListener(new ActionListener() {					// removing all H atoms of entire protein
			public void actionPerformed(ActionEvent evt) {
				removeHAllAction(evt);
			}
		});
		subMenu1.add(removeHAll);

		toolsMenu.addSeparator();

		JMenuItem HBondParas = new JMenuItem("hydrogen bond parameters");	
		HBondParas.addActionListener(new ActionListener() {					// hydrogen bond parameters
			public void actionPerformed(ActionEvent evt) {
				HBondParasAction(evt);
			}
		});
		toolsMenu.add(HBondParas);

		// The hydrogen-bond shortcut adds Alt to the usual key. Without Alt it would clash with
		// "stick model", which uses G with modifier alone.
		int onmask;
		if (systemIndicator == 1) {								// Windows 
			onmask = (KeyEvent.META_DOWN_MASK | KeyEvent.ALT_DOWN_MASK);
		}
		else {													// non-Windows
			onmask = (KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK);
		}
		// The key is G, combined with onmask. On Windows this gives Meta+Alt+G; elsewhere it gives
		// Ctrl+Alt+G.
		int dig = KeyEvent.VK_G;
		drawHBonds = new JCheckBoxMenuItem("draw hydrogen bonds");
		drawHBonds.setState(hydBondFlag);
		drawHBonds.setAccelerator(KeyStroke.getKeyStroke(
				dig, onmask));
		drawHBonds.addActionListener(new ActionListener() {					// default: off
			public void actionPerformed(ActionEvent evt) {
				drawHBondsAction(evt);
			}
		});
		toolsMenu.add(drawHBonds);

		toolsMenu.addSeparator();

		drawHEV = new JCheckBoxMenuItem("draw HEV and LPV");
		drawHEV.setState(vectorModeFlag);
		drawHEV.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_V, modifier));					
		drawHEV.addActionListener(new ActionListener() {					// default: off
			public void actionPerformed(ActionEvent evt) {
				drawHEVAction(evt);
			}
		});
		toolsMenu.add(drawHEV);

		toolsMenu.addSeparator();

		removeMolecule = new JMenuItem("remove molecule");	
		removeMolecule.addActionListener(new ActionListener() {				// removing molecules
			public void actionPerformed(ActionEvent evt) {
				removeMoleculeAction(evt);
			}
		});
		toolsMenu.add(removeMolecule);

		keepMolecule = new JMenuItem("keep molecule");	
		keepMolecule.addActionListener(new ActionListener() {				// keeping molecules removing all others
			public void actionPerformed(ActionEvent evt) {
				keepMoleculeAction(evt);
			}
		});
		toolsMenu.add(keepMolecule);

		removeInteratomic = new JMenuItem("remove interatomic distances");	
		removeInteratomic.addActionListener(new ActionListener() {			// removing all interatomic distances
			public void actionPerformed(ActionEvent evt) {
				removeInteratomicAction(evt);
			}
		});
		toolsMenu.add(removeInteratomic);

		toolsMenu.addSeparator();

		aminoEnd = new JMenuItem("add NH3+ at amino end");	
		aminoEnd.addActionListener(new ActionListener() {					// adding NH3+ at amino end of polypeptide
			public void actionPerformed(ActionEvent evt) {
				addAminoEnd(evt);
			}
		});
		toolsMenu.add(aminoEnd);

		carboxylEnd = new JMenuItem("add COO- at carboxyl end");	
		carboxylEnd.addActionListener(new ActionListener() {				// adding COO- at carboxyl end of polypeptide
			public void actionPerformed(ActionEvent evt) {
				addCarboxylEnd(evt);
			}
		});
		toolsMenu.add(carboxylEnd);

		toolsMenu.addSeparator();

		mutatePeptide = new JMenuItem("mutate peptide residue");	
		mutatePeptide.addActionListener(new ActionListener() {				// mutating peptide residue
			public void actionPerformed(ActionEvent evt) {
				mutateAminoAcidAction(evt);
			}
		});
		toolsMenu.add(mutatePeptide);

		changeResidue = new JMenuItem("change residue/ligand name");
		changeResidue.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_R, modifier));	
		changeResidue.addActionListener(new ActionListener() {				// changing of residue/ligand name
			public void actionPerformed(ActionEvent evt) {
				changeResidueAction(evt);
			}
		});
		toolsMenu.add(changeResidue);

		findResidue = new JMenuItem("find/center residue");
		findResidue.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_F, modifier));
		findResidue.addActionListener(new ActionListener() {				// finding residue in receptor molecule
			public void actionPerformed(ActionEvent evt) {
				findResidueAction(evt);
			}
		});
		toolsMenu.add(findResidue);

		centerAtom = new JMenuItem("center on atom");
		centerAtom.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_X, modifier));	
		centerAtom.addActionListener(new ActionListener() {					// centering on atom
			public void actionPerformed(ActionEvent evt) {
				centerAtomAction(evt);
			}
		});
		toolsMenu.add(centerAtom);

		centerLigand = new JMenuItem("center on ligand");
		centerLigand.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_N, modifier));	
		centerLigand.addActionListener(new ActionListener() {				// centering ligand atoms
			public void actionPerformed(ActionEvent evt) {
				centerLigandAction(evt);
			}
		});
		toolsMenu.add(centerLigand);

		toolsMenu.addSeparator();

		invertStereo = new JMenuItem("invert stereo center");	
		invertStereo.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_I, modifier));					
		invertStereo.addActionListener(new ActionListener() {				// inverting stereo center
			public void actionPerformed(ActionEvent evt) {
				invertStereoAction(evt);
			}
		});
		toolsMenu.add(invertStereo);

		changeForceField = new JMenuItem("change force field types");
		changeForceField.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_T, modifier));
		changeForceField.addActionListener(new ActionListener() {			// changing force field atom types
			public void actionPerformed(ActionEvent evt) {
				changeForceFieldAction(evt);
			}
		});
		toolsMenu.add(changeForceField);

		assignForceField = new JMenuItem("assign force field types");
		assignForceField.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_D, modifier));
		assignForceField.addActionListener(new ActionListener() {			// assigning force field types to molecule
			public void actionPerformed(ActionEvent evt) {
				assignForceFieldAction(evt);
			}
		});
		toolsMenu.add(assignForceField);

		assignCharges = new JMenuItem("assign partial charges");
		assignCharges.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_E, modifier));
		assignCharges.addActionListener(new ActionListener() {				// assigning partial charges to model
			public void actionPerformed(ActionEvent evt) {
				assignChargesAction(evt);
			}
		});
		toolsMenu.add(assignCharges);

		toolsMenu.addSeparator();

		JMenuItem changeIncr = new JMenuItem("change trans and rot increments");
		changeIncr.addActionListener(new ActionListener() {				// setting translation and rotation increments
			public void actionPerformed(ActionEvent evt) {
				changeIncrAction(evt);
			}
		});
		toolsMenu.add(changeIncr);

		JMenu metalMenu = new JMenu("Metals");
		menu.add(metalMenu);

		chargeTransfer = new JMenuItem("charge-transfer settings");	
		chargeTransfer.addActionListener(new ActionListener() {				// charge-transfer settings
			public void actionPerformed(ActionEvent evt) {
				chargeTransferAction(evt);
			}
		});
		metalMenu.add(chargeTransfer);

		metalMenu.addSeparator();

		metalCenter = new JMenuItem("metal center settings");	
		metalCenter.addActionListener(new ActionListener() {					// metal center settings
			public void actionPerformed(ActionEvent evt) {
				metalCenterAction(evt);
			}
		});
		metalMenu.add(metalCenter);

		JMenu displayMenu = new JMenu("Display");
		menu.add(displayMenu);

		stereo = new JMenuItem("stereo side-by-side");
		stereo.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_S, modifier));	
		stereo.addActionListener(new ActionListener() {					// stereo side-by-side
			public void actionPerformed(ActionEvent evt) {
				stereoAction(evt);
			}
		});
		displayMenu.add(stereo);

		glassesStereo = new JMenuItem("stereo with glasses");
		glassesStereo.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_P, modifier));	
		glassesStereo.addActionListener(new ActionListener() {				// glasses stereo
			public void actionPerformed(ActionEvent evt) {
				glassesStereoAction(evt);
			}
		});
		displayMenu.add(glassesStereo);

		JMenuItem glassesType = new JMenuItem("select glasses type");	
		glassesType.addActionListener(new ActionListener() {				// selecting the type of stereo glasses
			public void actionPerformed(ActionEvent evt) {
				glassesTypeAction(evt);
			}
		});
		displayMenu.add(glassesType);

		displayMenu.addSeparator();

		atomLabels = new JMenuItem("atom labels");	
		atomLabels.addActionListener(new ActionListener() {					// atomlabels
			public void actionPerformed(ActionEvent evt) {
				atomLabelsAction(evt);
			}
		});
		displayMenu.add(atomLabels);

		atomCharges = new JMenuItem("atom charges");	
		atomCharges.addActionListener(new ActionListener() {					// charge display
			public void actionPerformed(ActionEvent evt) {
				atomChargesAction(evt);
			}
		});
		displayMenu.add(atomCharges);

		forceFieldTypes = new JMenuItem("force field types");	
		forceFieldTypes.addActionListener(new ActionListener() {				// force field type display
			public void actionPerformed(ActionEvent evt) {
				forceFieldTypesAction(evt);
			}
		});
		displayMenu.add(forceFieldTypes);

		updateBondView = new JMenuItem("update bond view");	
		updateBondView.addActionListener(new ActionListener() {				// bond view update
			public void actionPerformed(ActionEvent evt) {
				updateBondViewAction(evt);
			}
		});
		displayMenu.add(updateBondView);

		displayMenu.addSeparator();

		bumpCheck = new JCheckBoxMenuItem("bump check");
		bumpCheck.setState(bumpFlag);
		bumpCheck.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_B, modifier));	
		bumpCheck.addActionListener(new ActionListener() {				// default: off
			public void actionPerformed(ActionEvent evt) {
				bumpCheckAction(evt);
			}
		});
		displayMenu.add(bumpCheck);

		JMenuItem bumpCheckFactor = new JMenuItem("bump check factor");		
		bumpCheckFactor.addActionListener(new ActionListener() {			// perceiving of nonbonded contacts
			public void actionPerformed(ActionEvent evt) {
				bumpCheckFactorAction(evt);
			}
		});
		displayMenu.add(bumpCheckFactor);

		displayMenu.addSeparator();

		slicing = new JCheckBoxMenuItem("slicing");
		slicing.setState(sliceFlag);
		slicing.addActionListener(new ActionListener() {					// default: off
			public void actionPerformed(ActionEvent evt) {
				slicingAction(evt);
			}
		});
		displayMenu.add(slicing);

		JMenuItem thickness = new JMenuItem("slicing thickness");
		thickness.addActionListener(new ActionListener() {					// slicing thickness
			public void actionPerformed(ActionEvent evt) {
				thicknessAction(evt);
			}
		});
		displayMenu.add(thickness);

		displayMenu.addSeparator();

		defineWS = new JMenuItem("define working set");
		defineWS.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_U, modifier));	
		defineWS.addActionListener(new ActionListener() {					// defining working set
			public void actionPerformed(ActionEvent evt) {
				defineWSAction(evt);
			}
		});
		displayMenu.add(defineWS);

		displayWS = new JMenuItem("display working set");
		displayWS.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_W, modifier));	
		displayWS.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				displayWSAction(evt);
			}
		});
		displayMenu.add(displayWS);

		workingSetRadius = new JMenuItem("working set radius");
		workingSetRadius.addActionListener(new ActionListener() {			// working set radius
			public void actionPerformed(ActionEvent evt) {
				workingSetRadius(evt);
			}
		});
		displayMenu.add(workingSetRadius);

		displayMenu.addSeparator();

		clipping = new JCheckBoxMenuItem("clipping");
		clipping.setState(clipFlag);
		clipping.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_C, modifier));
		clipping.addActionListener(new ActionListener() {					// default: off
			public void actionPerformed(ActionEvent evt) {
				clippingAction(evt);
			}
		});
		displayMenu.add(clipping);

		JMenuItem clippingRadius = new JMenuItem("clipping radius");
		clippingRadius.addActionListener(new ActionListener() {				// clipping radius
			public void actionPerformed(ActionEvent evt) {
				clippingRadiusAction(evt);
			}
		});
		displayMenu.add(clippingRadius);

		displayMenu.addSeparator();

		colorAtom = new JMenuItem("color by atom");
		colorAtom.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_A, modifier));
		colorAtom.addActionListener(new ActionListener() {				// coloring by atom
			public void actionPerformed(ActionEvent evt) {
				colorAtomAction(evt);
			}
		});
		displayMenu.add(colorAtom);

		displayMenu.addSeparator();

		lineModel = new JMenuItem("line model");
		lineModel.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_L, modifier));	
		lineModel.addActionListener(new ActionListener() {					// line model
			public void actionPerformed(ActionEvent evt) {
				lineModelAction(evt);
			}
		});
		displayMenu.add(lineModel);

		stickModel = new JMenuItem("stick model");
		stickModel.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_G, modifier));	
		stickModel.addActionListener(new ActionListener() {					// stick model
			public void actionPerformed(ActionEvent evt) {
				stickModelAction(evt);
			}
		});
		displayMenu.add(stickModel);

		spaceFillingModel = new JMenuItem("space-filling model");
		spaceFillingModel.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_Y, modifier));	
		spaceFillingModel.addActionListener(new ActionListener() {			// space-filling model
			public void actionPerformed(ActionEvent evt) {
				spaceFillingModelAction(evt);
			}
		});
		displayMenu.add(spaceFillingModel);

		ribbonModel = new JMenuItem("ribbon model");
		ribbonModel.addActionListener(new ActionListener() {			// ribbon model
			public void actionPerformed(ActionEvent evt) {
				ribbonModelAction(evt);
			}
		});
		displayMenu.add(ribbonModel);

		ribbonOption = new JMenuItem("ribbon options");
		ribbonOption.addActionListener(new ActionListener() {			// ribbon option
			public void actionPerformed(ActionEvent evt) {
				ribbonOptionAction(evt);
			}
		});
		displayMenu.add(ribbonOption);

		displayMenu.addSeparator();

		JMenuItem displayOption = new JMenuItem("display options");
		displayOption.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {				// display options
				displayOptionActionPerformed(evt);
			}
		});
		displayMenu.add(displayOption);

		displayMenu.addSeparator();

		backgroundGradient = new JCheckBoxMenuItem("background gradient");
		backgroundGradient.setState(gradientFlag);
		backgroundGradient.addActionListener(new ActionListener() {		
			public void actionPerformed(ActionEvent evt) {				// choice of bkgrd gradient
				backgroundGradientAction(evt);
			}
		});
		displayMenu.add(backgroundGradient);

		JMenuItem colorGradient = new JMenuItem("define background gradient colors");
		colorGradient.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {				// setting background gradient colors	
				defineBackgroundGradientColorsAction(evt);
			}
		});
		displayMenu.add(colorGradient);

		JMenuItem background = new JMenuItem("define single background color");
		background.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {				// setting single background color
				backgroundColorActionPerformed(evt);
			}
		});	
		displayMenu.add(background);

		JMenu peptideMenu = new JMenu("Peptide");
		menu.add(peptideMenu);

		JMenuItem peptideParas = new JMenuItem("polypeptide parameters");	
		peptideParas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				peptideParasAction(evt);
			}
		});
		peptideMenu.add(peptideParas);

		JCheckBoxMenuItem peptideGrow = new JCheckBoxMenuItem("grow mode");
		peptideGrow.setState(peptGrow);
		peptideGrow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				peptideGrowAction(evt);
			}
		});
		peptideMenu.add(peptideGrow);

		peptideMenu.addSeparator();

		int onmask2;
		// libDirectory is joined without a separator, so it must end with one. For example, "lib/"
		// gives "lib/PeptideLib".
		String filePath = libDirectory+"PeptideLib";
		File file = new File(filePath);

		// If the library file is absent, the menu keeps only the parameter and grow-mode items,
		// and peptideNum is left unchanged.
		if (file.exists()) {

			// Peptide shortcuts add Shift to the platform key. This keeps them apart from
			// single-modifier shortcuts such as Ctrl+A for "color by atom".
			if (systemIndicator == 1) {								// Windows
				onmask2 = (KeyEvent.META_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
			}
			else {													// non-Windows
				onmask2 = (KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
			}

			try {

				FileReader fr = new FileReader(file);
				BufferedReader br = new BufferedReader(fr);
				String line;
				int npept = 0;

				while ((line = br.readLine()) != null) {

					// contains() matches anywhere in the line. Atom records and END lines are
					// skipped, but so is a header whose name includes "ATOM" or "END". Every
					// remaining line is taken as a residue header.
					if (line.contains("ATOM") || line.contains("END"))

						continue;
					else {
						// The line is trimmed before splitting. Otherwise leading blanks would
						// make s[0] an empty string instead of the name.
						line = line.trim();
						// A header needs at least two tokens. A blank line or a lone name makes
						// s[1] throw ArrayIndexOutOfBoundsException, which the IOException handler
						// below does not catch.
						String[] s = line.split("\\s+");
						String name = s[0];
						// peptideLabel is appended in the same order as the peptide items are
						// added to the menu. The list is never cleared here, so repeated calls
						// keep adding entries.
						peptideLabel.add(name);

						JMenuItem peptid = new JMenuItem(name);

						// second column holds the accelerator key, '*' for none
						char code = ' ';
						code = s[1].charAt(0);
						if (code != '*') {
							// The character's code is used directly as a virtual key code.
							// Uppercase letters and digits map one to one: 'A' (65) is VK_A and
							// '7' (55) is VK_7. A lowercase 'a' (97) is VK_NUMPAD1, not VK_A.
							int num = (int)code;
							peptid.setAccelerator(KeyStroke.getKeyStroke(
									num, onmask2));   
						}
						peptid.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								peptideSelectedAction(evt);
							}
						});
						peptideMenu.add(peptid);
						npept++;
					}
				}

				// The reader is closed only when the whole file has been read without an
				// IOException.
				br.close();
				// peptideNum is assigned only after a complete read. If an IOException occurs
				// partway, the labels already added remain but peptideNum keeps its old value.
				peptideNum = npept;

			} catch(IOException e) {}
		}

		// Unlike Carbohydrate and Organic, this menu is placed on the bar before it is filled. The
		// bar order is the same either way.
		JMenu nucleicMenu = new JMenu("Nucleic");
		menu.add(nucleicMenu);
		filePath = libDirectory+"NucleicLib";
		file = new File(filePath);
		if (file.exists()) {

			// Nucleic entries get modifier plus 1, 2, 3 and so on, in file order. After the ninth
			// entry the code passes VK_9 (0x39), so only the first nine entries map to digit keys.
			int which = KeyEvent.VK_1;	

			try {

				FileReader fr = new FileReader(file);
				BufferedReader br = new BufferedReader(fr);
				String line;

				// The same rules apply as for the peptide library: ATOM and END lines are skipped,
				// and the first token is the name. Only the first token is read here, so one-token
				// lines are accepted.
				while ((line = br.readLine()) != null) {
					if (line.contains("ATOM") || line.contains("END"))

						continue;
					else {		
						line = line.trim();
						String[] s = line.split("\\s+");
						String name = s[0];
						JMenuItem nucleic = new JMenuItem(name);
						nucleic.setAccelerator(KeyStroke.getKeyStroke(
								which, modifier));
						nucleic.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								nucleicSelectedAction(evt);
							}
						});
						nucleicMenu.add(nucleic);
						which++;
					}
				}

			}catch(IOException e) {} 
		}

		// Carbohydrate entries get no accelerators. The menu is added to the bar after loading,
		// and it appears even when the library file is missing.
		JMenu carboMenu = new JMenu("Carbohydrate");
		filePath = libDirectory+"CarbohydrateLib";
		file = new File(filePath);
		if (file.exists()) {

			try {

				FileReader fr = new FileReader(file);
				BufferedReader br = new BufferedReader(fr);
				String line;

				while ((line = br.readLine()) != null) {
					if (line.contains("ATOM") || line.contains("END"))

						continue;
					else {		
						line = line.trim();
						String[] s = line.split("\\s+");
						String name = s[0];
						JMenuItem carbo = new JMenuItem(name);
						carbo.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								carboSelectedAction(evt);
							}
						});
						carboMenu.add(carbo);
					}
				}


			}catch(IOException e) {} 
		}
		menu.add(carboMenu);

		// Organic entries follow the same rules as carbohydrates: names only and no accelerators.
		// The menu is added to the bar whether or not the file exists.
		JMenu organicMenu = new JMenu("Organic");
		filePath = libDirectory+"OrganicLib";
		file = new File(filePath);
		if (file.exists()) {

			try {

				FileReader fr = new FileReader(file);
				BufferedReader br = new BufferedReader(fr);
				String line;

				while ((line = br.readLine()) != null) {
					if (line.contains("ATOM") || line.contains("END"))

						continue;
					else {		
						line = line.trim();
						String[] s = line.split("\\s+");
						String name = s[0];
						JMenuItem organic = new JMenuItem(name);
						organic.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								organicSelectedAction(evt);
							}
						});
						organicMenu.add(organic);
					}
				}


			}catch(IOException e) {} 
		}
		menu.add(organicMenu);


		JMenu helpMenu = new JMenu("Help");
		menu.add(helpMenu);

		JMenuItem help = new JMenuItem("Mouse and key functions");
		help.addActionListener(new ActionListener() {				// mouse and keyboard functions
			public void actionPerformed(ActionEvent evt) {					
				helpAction(evt);
			}
		});
		helpMenu.add(help);

		// This is called only after every menu item above has been created and assigned to its
		// field.
		validateMenuItems();
		// initializeFlag is cleared on every call, whatever its value was before initMenus ran.
		initializeFlag = false;
	}
}
