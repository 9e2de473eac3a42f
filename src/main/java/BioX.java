/*
 * Runs the molecular modeling window. The constructor lays out an OpenGL view, two toolbars, a
 * menu bar, a log area and a ligand checkbox panel, and prepareProgram then loads preferences and
 * the library data files. Nearly all state is static and shared: the atom list, the view transform
 * rot, fix and dc, and dozens of mode flags. A toolbar or menu handler calls resetFlags, sets
 * clickAtomFlag or clickBondFlag plus one mode flag, and puts a prompt in the title. mouseClicked
 * then dispatches on those flags, Esc in keyPressed ends the mode, and after each change
 * transferToDisplay rebuilds display coordinates before panel.display() redraws.
 */
import com.jogamp.opengl.util.gl2.GLUT;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;
import javax.imageio.ImageIO;
import javax.media.opengl.GL2;
import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLProfile;
import javax.media.opengl.awt.GLJPanel;
import javax.media.opengl.fixedfunc.GLMatrixFunc;
import javax.media.opengl.glu.GLU;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/*
 * Fields of the BioX class and the action handlers for the toolbar and menu
 * buttons: each handler resets the editing state, sets a mode flag and updates
 * the window title, takes a screen shot, or loads and saves the quick-save files.
 */
/* ****************************************************************************
 * 
 * This class BioX implements a molecular modeling program
 */
/**
 * BioX molecular modeling system.
 */
public class BioX extends WindowAdapter implements ActionListener, GLEventListener, KeyListener,MouseListener,MouseMotionListener,ComponentListener
{
	/**
	 * Values for systemIndicator. The constructor picks one from the os.name property, and the
	 * menus, the shortcut modifier, the cursor images and the log setup all branch on it.
	 */
	static final int MAC =1;
	static final int LINUX =2;
	static final int WINDOWS =3;

	/**
	 * Indices into col and colName. initGlobalVariables fills rows 0 to 19 in this order, and
	 * readBioXData may replace them with whatever the COLORS section of the data file lists, so
	 * these names only match while that section keeps the same order.
	 */
	static final int kWhite=0;
	static final int kBlack=1;
	static final int kGreen=2;
	static final int kBlue=3;
	static final int kRed=4;
	static final int kLightgray=5;
	static final int kMediumgray=6;
	static final int kDarkgray=7;
	static final int kSea=8;
	static final int kSkyblue=9;
	static final int kBrightgreen=10;
	static final int kBluegreen=11;
	static final int kCyan=12;
	static final int kMagenta=13;
	static final int kOrange=14;
	static final int kPink=15;
	static final int kYellow=16;
	static final int kBeige=17;
	static final int kBrown=18;
	static final int kViolet=19;

	/**
	 * Fragment codes. The toolbar fragment buttons store kKeton through kAmid2 or kSulfonamid in
	 * growInd, and organicSelectedAction stores kOrganic; a later bond click passes the choice on
	 * through Display.growBondClick.
	 */
	static final int kKeton=1;
	static final int kDouble=2;
	static final int kMethan=3;
	static final int kAmin=4;
	static final int kNitro=5;
	static final int kH2O=6;
	static final int kAcid=7;
	static final int kAmid1=8;
	static final int kAmid2=9;
	static final int kC=10;
	static final int kN=11;
	static final int kO=12;
	static final int kH=13;
	static final int kP=14;
	static final int kS=15;
	static final int kF=16;
	static final int kCl=17;
	static final int kX=18;
	static final int kSulfonamid=20;
	static final int kFuse=50;
	static final int kPeptide=51;
	static final int kNucleic=52;
	static final int kOrganic=53;
	static final int kCarbo=54;

	/**
	 * Matches the 30 rows of col and colName; readBioXData stops reading colours when it reaches
	 * 30.
	 */
	static final int kNumColors=30;

	/**
	 * Values of drawingType; display() switches on exactly these four.
	 */
	static final int kShowLineDrawing=1;
	static final int kShowStickDrawing=2;
	static final int kSpaceFillingDrawing=3;
	static final int kRibbonDrawing=4;

	/**
	 * Bond order codes kept in Atom.bondOrder. The double-bond click mode cycles a bond through 1,
	 * 5, 8 and back to 1, and bonds made by clicks start at 1.
	 */
	static final int kSingleBond = 1;
	static final int kDoubleBond = 5;
	static final int kTripleBond = 8;
	
	/**
	 * Pi divided by 180, for turning degrees into radians.
	 */
	static final double kDeg2Rad = 0.017453293;
	

	/**
	 * Values of whichStereo while display() draws: kStereoLeft and kStereoRight for the two
	 * side-by-side images, kNormal for single and anaglyph drawing.
	 */
	static final int kNormal=1;
	static final int kStereoLeft=2;
	static final int kStereoRight=3;
	
	/**
	 * Pixel sizes of the right-hand control panel and of the log area under the view.
	 */
	static final int controlPanelWidth = 270;
	static final int controlPanelHeight = 100;
	static final int logTextHeight=150;
	static final int gapX = 8;
	static final int gapY = 5;

	
	/**
	 * The frame is made 15 pixels wider and 55 pixels higher than frameWidth by frameHeight to
	 * leave room for window decoration; componentResized subtracts the same amounts, and posX
	 * starts at frameX.
	 */
	static final int frameX=15;
	static final int frameY=55;
	
		
	/**
	 * Residue names that testPeptide treats as peptide: an atom with any of these names sets
	 * peptideModel and adds one to numResidues.
	 */
	static String[] aacodes =
	{"ALA","ARG","ASH","ASH1","ASH2","ASN","ASP","CYS","CYX","CYM","GLH",
	"GLH1","GLH2","GLN","GLU","GLY","HID","HIE","HIP","HIS","HIM","ILE","LEU","LYS","MET","PHE",
	"PRO","SER","THR","TRP","TYR","VAL","OHM","WAT","HET"};
	
	/**
     * The numbers are initial capacities, not limits; the lists grow as needed and are shared by
     * all code through these static fields.
     */
	// Low frequency variables
	/**
     * List order defines atNum, which updateModelSize reassigns from 1 upward.
     */
	// list of atoms
	/**
     * List order decides which atom wins a click when several overlap on screen.
     */
	// Main AtomList declaration
	// main AtomList
	static ArrayList<Atom> atom = new ArrayList<Atom>(200);
	/**
	 * Cleared together with atom by initWindowData.
	 */
	static ArrayList<Atom> atomUndo = new ArrayList<Atom>(200);

	// ligand check boxes
	static ArrayList<JCheckBox> ligBox = new ArrayList<JCheckBox>(50);
	// delete check boxes
	static ArrayList<JCheckBox> deleteBox = new ArrayList<JCheckBox>(50);

	// list of peptide names
	static ArrayList<String> peptideName = new ArrayList<String>(25);
	// list of parameters of atoms
	static ArrayList<AtomPara> atomPara	= new ArrayList<AtomPara>(25);
	// list of peptide parameters
	static ArrayList<PeptideAtomType> peptidePara = new ArrayList<PeptideAtomType>(25);

	// list of metal names
	static ArrayList<String> metalName = new ArrayList<String>(25);
	// list of ligand names
	static ArrayList<String> ligandName = new ArrayList<String>(25);

	/**
	 * First-column names from PeptideLib, one per Peptide menu item, in menu order.
	 */
	static ArrayList<String> peptideLabel = new ArrayList<String>(25);

	// list of metal parameters
	static ArrayList<MetalPara> metalPara = new ArrayList<MetalPara>(50);
	// list of charge transfer parameters
	static ArrayList<ChargeTransfer> chargeTrans = new ArrayList<ChargeTransfer>(50);

	/**
	 * metalCenterAction takes its first entry as currmet and its size as Metal.numMetals.
	 */
	static ArrayList<MetalList> metalList = new ArrayList<MetalList>(50);

	/**
	 * Marked nonbonded distances, stored as pairs of atom numbers. display() fetches each atom as
	 * atom.get(atNum - 1), so a pair stays valid only while atNum equals list position plus one,
	 * which updateModelSize restores; the delete, remove-molecule, keep-molecule and add-model
	 * handlers clear the list first.
	 */
	static ArrayList<PairList> nonbondList = new ArrayList<PairList>(10);
	static ArrayList<PairList> nonbondUndo = new ArrayList<PairList>(10);

	/**
	 * Cleared with its undo copy by initWindowData.
	 */
	static ArrayList<PairList> hbondList = new ArrayList<PairList>(20);
	static ArrayList<PairList> hbondUndo = new ArrayList<PairList>(20);

	static ArrayList<AngleList> angleList = new ArrayList<AngleList>(50);

	static ArrayList<TorsionList> torsionList = new ArrayList<TorsionList>(100);
	/**
	 * Candidate torsions for the clicked bond, rebuilt by the Geometry torsion list calls at a
	 * torsion click. actBond is one entry of it, and the Left and Right keys step through it with
	 * wrap-around.
	 */
	static ArrayList<TorsionList> bondList = new ArrayList<TorsionList>(20);
	static ArrayList<RingList> ringList = new ArrayList<RingList>(20);

	/**
	 * Pair coefficients from recalculateVdW, one entry for each combination of parameter types, in
	 * row-major order.
	 */
	static ArrayList<VdWList> vanderWaals = new ArrayList<VdWList>(20);
	/**
	 * Hydrogen bond coefficients appended by recalculateHydrogenBonds, one per Model.hbPara entry,
	 * in the same order.
	 */
	static ArrayList<VdWList> HBac = new ArrayList<VdWList>(20);

	/**
	 * Residue entries appended by zoneRefinementAction, one for each change of residue name or
	 * number along the atom list.
	 */
	static ArrayList<PeptideList> peptideList = new ArrayList<PeptideList>(20);

	static ArrayList<String> addr =  new ArrayList<String>();

	static ArrayList<CAAtom> calist = new ArrayList<CAAtom>(200);

	static ArrayList<ResidueList> list = new ArrayList<ResidueList>(200);

	static ArrayList<String> stLabel = new ArrayList<String>();

	static ArrayList<BondList> ringBonds = new ArrayList<BondList>(200);

	/**
	 * Untyped arrays of ribbon segment lists; numCoilLists, numHelixLists and numStrandLists hold
	 * their counts.
	 */
	static ArrayList[] coilList;
	static ArrayList[] helixList;
	static ArrayList[] strandList;


	// Components
	// main Java user interface frame
	static JFrame frame;
	/**
	 * Content pane with a null layout: every child gets explicit bounds here and again in
	 * componentResized.
	 */
	static Container container;
	// panel for OpenGL drawing
	static JPanel oglPanel;
	// OpenGL
	static GLJPanel panel;
	/**
	 * Created on first use in ligandView and reused afterwards; boxArea holds the checkbox grid
	 * and pane scrolls it.
	 */
	static JPanel ligandPanel=null;
	static JPanel boxArea=null;
	static JScrollPane pane = null;

	/**
	 * Sits to the right of the view, above the ligand panel.
	 */
	static ControlPanel controlPanel;

	/**
	 * Opened in initMenus; wlog writes to it and the quit paths flush and close it. It is null
	 * until initMenus runs, so nothing may call wlog before that.
	 */
	static FileWriter log;


	/**
	 * "none" is a placeholder name. The quit action deletes the file of that name when the name is
	 * still unchanged at exit.
	 */
	// name of log file
	static String logFileName="none";
	// location of the log file, used when the log is reopened
	private static File logFile = new File(logFileName);
	// log area
	static JTextArea logText;
	// log scroll pane
	static JScrollPane scroll;

	/**
	 * bar1 holds the view, editing and quick-save buttons, bar2 the bond type, fragment and
	 * element buttons; both sit above the view.
	 */
	static JToolBar bar1;
	static JToolBar bar2;


	/**
	 * updateModelSize writes the atom, bond and model counts into sizeText.
	 */
	static JLabel sizeText;
	static JLabel labLabel;

	// text shown in labLabel
	static String copyright;

	// Cursors
	// translates atoms normal to the viewing direction
	static Cursor transCursor;
	// rotates atoms around the X and Y axes
	static Cursor rotxyCursor;
	// zooms the model in and out
	static Cursor zoomCursor;
	// rotates around the Z axis
	static Cursor rotzCursor;
	// pick atom cursor
	static Cursor squareCursor;
	// pick bond cursor
	static Cursor diamondCursor;
	
	/**
	 * The bondList entry whose torsion is being driven; moveDir decides whether its at1 or at4 is
	 * the first torsion atom.
	 */
	static TorsionList actBond;
	/**
	 * The metal centre picked by metalCenterAction, taken from metalList.
	 */
	static MetalList currmet;

	static Metal metal = new Metal();
	static RibbonDisplay ribbon = new RibbonDisplay();

	/// width of screen in pixels
	static float screenWidth;
	/// height of screen in pixels
	static float screenHeight;
	/**
	 * Half of screenWidth, recomputed with it on every frame resize.
	 */
	static float halfWidth;
	/**
     * These are the defaults used when no stored preference overrides them; applyPreferences sizes
     * the frame from them even when parsing stops early.
     */
	// Window variables
	static int frameWidth=1200;
	static int frameHeight=800;
	static int posX=frameX;
	static int posY=30;

	/**
	 * Size of the OpenGL area. With the default 1200 by 800 content it is 1200 - 270 - 24 = 906
	 * wide and 800 - 150 - 15 = 635 high.
	 */
	static int oglPanelWidth;
	static int oglPanelHeight;
	/**
	 * frameHeight - 115, so 685 for the default height.
	 */
	static int ligandPanelHeight;

	
	/**
	 * Flat background RGBA, used as the clear colour while gradientFlag is false and stored in
	 * preferences under backcol.
	 */
	static float backColor[] = new float[4];
	
	/**
	 * Top and bottom colours of the background gradient; only their RGB parts are drawn.
	 */
	static float gradientColorTop[] = new float[4];
	
	static float gradientColorBottom[] = new float[4];
	
	// File menu items
	static JMenuItem addModel;
	
	/**
	 * Menu items are kept as fields so validateMenuItems can enable or disable them from the model
	 * state.
	 */
	static JMenuItem tileModels;
	
	static JMenuItem pdbExtended;
	
	static JMenuItem pdbStandard;
	
	static JMenuItem bioFormat;
	
	static JMenuItem macroModelFormat;
	
	static JMenuItem saveView;
	
	/**
	 * Its checked state mirrors forceFieldFlag; the handler toggles the flag on each click.
	 */
	static JCheckBoxMenuItem useFFTypes;
	
	// Menu items that manipulate the database object as a whole
	static JMenuItem undo;

	/**
	 * Enabled only when atoms exist and modelPart is above 1.
	 */
	static JMenuItem bestFit;

	static JMenuItem minimize;

	static JMenuItem constraintRefinement;
	
	static JMenuItem coordinates;
	
	static JMenuItem bonds;
	
	static JMenuItem angles;
	
	static JMenuItem torsions;
	
	static JMenuItem automaticH;
	
	/**
	 * The receptor hydrogen, solvation and peptide-end items are enabled only for peptide models.
	 */
	static JMenuItem missingH;
	
	static JMenuItem polarH;
	
	static JMenuItem orientH;

	static JMenuItem solvationParas;
	
	static JMenuItem solvate;
	
	static JMenuItem addAtom;
	
	static JMenuItem removeHLigand;
	
	static JMenuItem removeHApolar;
	
	static JMenuItem removeHAll;
	
	/**
	 * State mirrors hydBondFlag; handlers that turn hydrogen bond drawing off also uncheck it.
	 */
	static JCheckBoxMenuItem drawHBonds;
	
	/**
	 * State mirrors vectorModeFlag.
	 */
	static JCheckBoxMenuItem drawHEV;
	
	// Menu items that operate on the current model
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
	
	// Display Menu items
	static JMenuItem stereo;
	
	static JMenuItem glassesStereo;
	
	static JMenuItem atomLabels;
	
	static JMenuItem atomCharges;
	
	static JMenuItem forceFieldTypes;
	
	/**
	 * Enabled only below 300 atoms.
	 */
	static JMenuItem updateBondView;
	
	static JCheckBoxMenuItem bumpCheck;
	
	static JCheckBoxMenuItem slicing;
	
	// Surface Menu items
	static JMenuItem defineWS;
	
	static JMenuItem displayWS;
	
	static JMenuItem workingSetRadius;
	
	static JCheckBoxMenuItem clipping;
	
	// Color Menu Items
	static JMenuItem colorAtom;
	
	// Model Menu items
	static JMenuItem lineModel;
	
	static JMenuItem stickModel;
	
	static JMenuItem spaceFillingModel;

	static JMenuItem ribbonModel;
	
	static JMenuItem ribbonOption;
	
	/**
	 * State mirrors gradientFlag; both background colour handlers set it explicitly.
	 */
	static JCheckBoxMenuItem backgroundGradient;



	/**
	 * Four RGBA components each, as the OpenGL lighting calls take them.
	 */
	// parameters used for openGL pipeline
	static float[] ambient	= {0.10f, 0.10f, 0.10f, 1.00f};	// ambient lighting
    static float[] diffuse	= {1.0f, 1.0f, 1.0f, 1.00f};	// diffuse lighting
    static float[] position0 = {10.0f, 20.0f, 50.0f, 1.0f};	// position of light 0
    static float[] position1 = {10.0f, 20.0f, -50.0f, 1.0f};	// position of light 1

    /**
     * Material values, set once in init().
     */
    static float[] front_mat_shininess = {60.0f};
    static float[] front_mat_specular = {.8f, .8f, .8f, 1.0f};
    static float[] front_mat_diffuse = {.5f, .5f, .5f, 1.0f};
    static float[] back_mat_shininess = {60.0f};
    static float[] back_mat_specular = {.6f, .6f, .6f, 1.0f};
    static float[] back_mat_diffuse = {.3f, .3f, .3f, 1.0f};

	/**
     * Rows 20 to 29 hold all-zero colors with no name until filled.
     */
	// color values (RGBA)
	static float[][] col = new float[30][4];

	/**
	 * Working directory at start-up. The library directory and the quick-save files are found
	 * under it, and readModelAction looks for SaveView files there.
	 */
	static String userFilePath;
	// directory of the current input file
	static String exeDirectory;
	//----- global variables -----
	static String libDirectory;
	
	// generated title string
	// used for title bar of main window or pop-ups
	static String titleString="";
	
	
	/**
	 * Element symbol set by the change-atom buttons and read by Display.renameAtomClick; for X a
	 * RenameDialog asks first.
	 */
	static String newType;
	/**
	 * Name logged after a new atom has been added.
	 */
	static String atomLabel="";
	/**
	 * Residue name and number that atoms are compared against when a residue is renamed in a
	 * peptide model.
	 */
	static String oldresname="";
	
	/**
	 * New force field type; only its first whitespace-separated token is stored on the atom.
	 */
	static String newFFType="";
	
	/**
	 * Ring compound name set when an organic ring fragment enters grow mode.
	 */
	static String growLabel="";
	
	/**
	 * Indexed by the same color codes as col, so both arrays must stay the same length.
	 */
	// color names
	static String[] colName = new String[30];
	
	static String newResName="";
	
	/**
	 * The version string is also the plain window title shown whenever no click mode prompt is
	 * active.
	 */
	// Version string, also used as the frame title
	static String bioVersion  = " BioX 4.6";

	
	static StringBuffer buf;
	static StringBuffer outbuf = new StringBuffer();

	
	/**
	 * Atoms picked in the current click mode: geometry uses up to four, the make-bond and nonbond
	 * modes keep their first pick in atom1, add-atom uses three, connect four and invert three.
	 */
	static Atom atom1=null;
	static Atom atom2=null;
	static Atom atom3=null;
	static Atom atom4=null;
	/**
	 * Torsion atoms. torsAtom2 and torsAtom3 span the rotatable bond, and display() prints the
	 * angle at its midpoint.
	 */
	static Atom torsAtom1=null;
	static Atom torsAtom2=null;
	static Atom torsAtom3=null;
	static Atom torsAtom4=null;
	/**
	 * Centre set by the rotation-centre click; set back to null whenever bonds change.
	 */
	static Atom rotCenter=null;
	/**
	 * Atom under the latest click; mouseClicked sets it to null before each search.
	 */
	static Atom clickAtom=null;
	/**
	 * Ends of the clicked bond: clickBond2 is the end nearer the click, clickBond1 the farther
	 * one.
	 */
	static Atom clickBond1=null;
	static Atom clickBond2=null;
	/**
	 * Last reference-model atom picked in best-fit mode; its atFitTo receives the matching fitted
	 * atom.
	 */
	static Atom refAtom=null;
	/**
	 * Centre of the clipping sphere; clippingRadiusAction reapplies a new radius around it.
	 */
	static Atom clipCenterAtom=null;
	/**
	 * Centre of the working set, reused when the working set radius changes.
	 */
	static Atom wsetAtom=null;
	
	/**
	 * The only instance fields. Mouse drag deltas are tracked per listener object, while all other
	 * state is shared statically.
	 */
	// Last mouse position
	private int prevMouseX, prevMouseY;

	
	static boolean addModelFlag=false;
	// Set flags for menus for default condition
	static boolean addAtomFlag = false;
	/**
     * Mode and display flags shared by all handlers. Click modes set clickAtomFlag or
     * clickBondFlag plus one mode flag, after resetFlags() is called.
     */
	/// true = draw anaglyph stereo images on screen
	static boolean anaglyphFlag = false;
	/**
	 * Each mode flag below is set by one handler after resetFlags and tested in mouseClicked;
	 * resetFlags or Esc in keyPressed clears it again.
	 */
	static boolean bestFitFlag=false;
	static boolean bumpFlag = false;
	static boolean breakFlag=false;
	static boolean constraintFlag=false;
	/**
	 * clickAtomFlag and clickBondFlag select which search mouseClicked runs; they are tested in
	 * that order, so only one applies per click.
	 */
	static boolean clickAtomFlag=false;
	static boolean clickBondFlag= false;
	static boolean connectFlag  = false;
	static boolean changeResidueFlag  = false;
	static boolean clipFlag = false;
	static boolean clipAtomFlag=false;
	static boolean changeFFTypeFlag = false;
	static boolean doubleBondFlag = false;
	static boolean doubleBondWithHFlag=false;
	static boolean defineMolFlag = false;
	static boolean defineWorkingSetFlag=false;
	/**
	 * True lets assignForceFieldAction log every atom whose input name differs from its new type.
	 */
	static boolean forceFieldFlag=true;
	static boolean findResFlag = false;
	static boolean fragmentFlag = false;
	static boolean geometryFlag = false;
	static boolean growModeFlag=false;
	/**
	 * Hydrogen bond drawing, mirrored by the drawHBonds menu item.
	 */
	static boolean hydBondFlag=false;
	static boolean hydrogenFlag=false;
	/**
	 * False until a model exists; a library fragment pick calls initWindowData while it is false.
	 */
	static boolean initializeFlag=false;
	static boolean individualFlag = false;
	static boolean killAtomFlag  = false;
	static boolean invertFlag  = false;
	static boolean keepMolFlag  = false;
	static boolean renameMolFlag  = false;
	static boolean labelAllFlag = false;
	/**
	 * Besides keeping label mode active, it lengthens the label text of peptide atoms in
	 * display().
	 */
	static boolean labelFlag = false;
	static boolean listNonbonded = false;
	static boolean makeFlag= false;
	static boolean minimizerFlag= false;	//true if minimizer is running
	static boolean missingParamFlag= false;
	static boolean moveAll = true;
	// Define global (static) parameters
	static boolean metalFlag  = false;
	static boolean mutateFlag  = false;
	static boolean noConnFlag  = false;
	static boolean nonbondFlag = false;
	/**
	 * Grow mode for Peptide menu picks, true by default and toggled by its menu item.
	 */
	static boolean peptGrow = true;
	/**
	 * Gates the peptide-only menu items and skips ring assignment after fragment additions.
	 */
	static boolean peptideModel=false;
	/**
	 * True only while a quick-save file is being read.
	 */
	static boolean quickSaveFlag=false;
	static boolean renameFlag=false;
	static boolean removeMolFlag=false;
	/**
	 * Set to false before each Geometry.connected call in torsion handling.
	 */
	static boolean ringFlag=false;
	// display modes
	// stereo flag
	/// true = get stereo views of molecule on screen
	static boolean stereoFlag=false;
	static boolean sliceFlag = false;
	/**
	 * True makes the ligand checkboxes act as a single choice.
	 */
	static boolean singleFlag = true;
	static boolean setDefinedFlag=false;
	/**
	 * display() clears this at the start of each frame, so the torsion value is printed only if
	 * model drawing sets it again.
	 */
	static boolean showTorsionAngleFlag = true;
	static boolean selectAtomFlag = false;
	static boolean torsionClick  = false;
	/**
	 * True once a torsion bond has been chosen. It enables the plus and minus buttons, torsion
	 * drags and the torsion meaning of the arrow keys, and resetFlags does not clear it.
	 */
	static boolean torsionFlag  = false;
	/**
	 * Enables the undo item the next time validateMenuItems runs. resetFlags clears it, so
	 * handlers set it after calling resetFlags.
	 */
	static boolean undoFlag = false;
	/// true = atomic force vectors are displayed
	static boolean vectorModeFlag = false;
	/// true=if some atoms are in a "working set"
	static boolean workingSetFlag = false;
	static boolean zoneRefinementFlag=false;
	/**
	 * Set by the X key and consumed by bestFitAction for one direct superposition.
	 */
	static boolean superpositionFlag=false;
	/**
	 * Set by the residue label button for peptide models; Esc clears it.
	 */
	static boolean residueLabel=false;
	static boolean startFlag=true;
	/// true if background is set to Color Gradient
	static boolean gradientFlag=false;
	static boolean multibondFlag=true;
	static boolean achain = false;
	static boolean bchain = false;
	static boolean cchain = false;
	static boolean dchain = false;
	static boolean readAllSDFFlag=false;

	/**
	 * Read from labelsize in the DISPLAY section; 9 by default.
	 */
	static float labelSize;


	/**
	 * The values in this group are derived by setCutoffValues from cutoff_onee, cutoff_offee and
	 * cutoff_save, and stay stale until it runs again.
	 */
	static double cutoff_cutee;
	static double cutoff_swoffee;
	static double cutoff_swonee;
	/**
	 * Each "on" cutoff is 0.5 below its "off" partner: 9.5/10.0 here, 6.5/7.0 for van der Waals,
	 * 4.5/5.0 for H-bonds and 6.5/7.0 for metals. Keep on below off when changing either.
	 */
	// cutoff values
	static double cutoff_offee=10.0;
	static double cutoff_onee=9.5;
	/**
	 * Three times the on distance; cutoff_off_onee is (off - on) cubed, 0.125 for 10.0 and 9.5.
	 */
	static double cutoff_onee3;
	static double cutoff_off_onee;

	/**
	 * Van der Waals values derived by setCutoffValues, like the electrostatic group.
	 */
	static double cutoff_cutvdw;
	static double cutoff_swoffvdw;
	static double cutoff_swonvdw;
	static double cutoff_offvdw=7.0;
	static double cutoff_onvdw=6.5;
	static double cutoff_onvdw3;
	static double cutoff_off_onvdw;

	/**
	 * Hydrogen bond values derived by setCutoffValues.
	 */
	static double cutoff_cuthb;
	static double cutoff_swoffhb;
	static double cutoff_swonhb;
	static double cutoff_offhb=5.0;
	static double cutoff_onhb=4.5;
	static double cutoff_onhb3;
	static double cutoff_off_onhb;
	
	/**
	 * Metal cutoffs; the derived values below come from setCutoffValues.
	 */
	static double cutoff_onmet = 6.5;
	static double cutoff_offmet = 7.0;
	static double cutoff_swonmet;
	static double cutoff_swoffmet;
	static double cutoff_cutmet;
	static double cutoff_off_onmet;
	static double cutoff_onmet3;
	
	/**
	 * Added to each off distance before squaring for the cut values, so electrostatics get (10.0 +
	 * 2.0)^2 = 144.
	 */
	static double cutoff_save=2.0;
	
	/**
	 * ang, dis and tor are logged as the placement of a newly added atom.
	 */
	static double ang;
	/**
	 * Bump check factor, 0.891 by default.
	 */
	static double bumpFact;
	/**
	 * Cosine and sine of deltaAngle, computed once in initGlobalVariables; the default 4 degrees
	 * gives about 0.99756 and 0.06976.
	 */
	static double cosInc;
	static double sinInc;
	/**
	 * Constraint force constant, 25 by default, logged after the constraint dialog.
	 */
	static double constraintConst;
	static double clipRadius;
	// minimizer settings
	static double converge=0.1;	// convergence criterion for minimization
	/**
	 * Rotation step of the digit keys, 4 by default, saved with step under the step key.
	 */
	static double deltaAngle;
	/**
	 * Hydrogen bond distance range, 1.6 to 2.2 by default; HBondParasAction keeps the old pair in
	 * undoDHBmin and undoDHBmax.
	 */
	static double dminHBond;
	static double dmaxHBond;
	/**
   * dc and fix are the 3-component offset and rotation centre used by transferToDisplay, and rot
   * is the 3x3 matrix it applies.
   */
	// Important for movement
	static double dc[] = new double[3];
	static double dvlp = 0.0;
	static double dirfac=0.0;
	static double dis;
	/**
     * fix is set to 1.0 in each axis when a model is read; dc and move are set to 0.
     */
	// fix model on drawing screen
	static double fix[] = new double[3];
	/**
	 * Minimizer convergence limits, overwritten from the MINIM section of the data file.
	 */
	static double minEnergy=0.001;	
	static double minRMS=0.1;
	static double minStep=0.001;
	/// current model scale
	static double modelScale;
	/**
	 * Largest absolute display coordinate of the visible atoms, set by centerModel; display()
	 * multiplies it by modelScale for the orthographic half width, so a smaller modelScale shows
	 * the model larger.
	 */
	static double maxSize=0.0;
	/**
	 * Reset to zero by centerModel and when a model is read.
	 */
	static double move[] = new double[3];
	static double psi;
	static double phi;

	/**
	 * Reset to the identity when a model is read.
	 */
	static double rot[][] = new double[3][3];
	static double rms=0.0;
	/**
	 * Slice window, shifted by 0.1 on both ends per drag event.
	 */
	static double sliceMax=100.0;
	static double sliceMin=-100.0;
	/**
	 * 6 by default.
	 */
	static double searchRadius;
	static double slice;
	static double step;
	/**
	 * Zoom step: each zoom drag event multiplies modelScale by 0.98 or by 2 - 0.98 = 1.02.
	 */
	static double scaleInc=0.98;
	/// separation between right and left eye images
	static double stereoSep=1.0;
	/// axis rotation angle between right and left eye images
	static double stereoRot=3.0;
	/**
	 * xsum holds the centroid that centerModel or centerWorkingSet last subtracted.
	 */
	static double sum[] = new double[3];
	static double tor;
	static double undoScale=0.0;
	/**
	 * Hydrogen bond limits from before the last hydrogen bond dialog.
	 */
	static double undoDHBmin=1.6;
	static double undoDHBmax=2.2;
	static double vstart=0.0;
	static double wsRadius;
	static double xsum[] = new double[3];
	/**
	 * Reset to zero by both centering methods.
	 */
	static double xCent=0.0;
	static double yCent=0.0;
	static double zCent=0.0;

	/**
	 * atomHit is read from atomhit in the DISPLAY section. bondHit is the pixel slack of the bond
	 * hit test: a click hits a bond when its distances to both projected ends sum to at most the
	 * bond's projected length plus bondHit.
	 */
	static int atomHit=6;
	static int addHAtomInd=0;
	// index for building new composite fragments
	// related to addAtomFlag
	static int addAtomInd=0;
	/**
	 * Part of the first atom picked in add-atom mode; the second and third picks must lie in the
	 * same part.
	 */
	static int atomPart;



	static int bondHit=4;
	/**
	 * Number of terminal bonds picked so far in connect mode, and the part of the first one.
	 */
	static int connectInd=0;
	static int connectPart=0;
	static int currentResNumber=0;

	/**
	 * Charge transfer options, 'y' and 'd' by default.
	 */
	static char chargeTransferFlag='y';
	static char cuflg = 'n';

	/**
	 * One of the four drawing constants; initWindowData and the library fragment handlers set it
	 * to line drawing.
	 */
	static int drawingType;
	// Toggle flags and displays
	static int displayType=0;
	
	static char directionalCTFlag ='d';
	static char dynamicCTFlag ='d';
	/**
	 * Residue number used by find/center; Display.centerResidue runs only when it is above 0.
	 */
	static int findResNumber=0;
	static int labelResNumber=0;
	/**
	 * 1 to 5 for a clicked C, H, N, O or S in force field type mode; 0 beeps and opens no dialog.
	 */
	static int ffType =0;
	static int firstAtom;
	static int lastAtom;
	static int growInd=0;
	// counter for grow mode calls
	static int growNum=0; // for correct increase of added atoms
	/**
	 * 0 to 5; display() maps it to the colour channels of the two anaglyph images.
	 */
	static int glassesType;
	/**
	 * Atoms picked so far in geometry mode, 0 to 4.
	 */
	static int geometryInd=0;
	/**
	 * 1 after the stereo centre, 2 after the first fixed atom, 3 after the second.
	 */
	static int invertAtomInd=0;
	/**
	 * Minimizer cycles, 100 by default or from the MINIM section.
	 */
	static int maxCycles=100;
	/**
     * +1 when the chosen bondList entry runs from the far to the near clicked atom, -1 when it
     * matched reversed.
     */
	// torsion direction
	static int moveDir=0;
	/**
	 * 0 before the first atom of a new bond, 1 after it.
	 */
	static int makeInd=0;
	// flag for multiple model parts
	static int modelPart=0;
	/**
	 * Atom count recorded when chain atoms are found in mutate mode.
	 */
	static int mutateLast=0;
	/**
	 * Shortcut mask used by most menu accelerators: Meta on Mac, Ctrl elsewhere.
	 */
	static int modifier;
	static int nvdWTypes=0;
	/**
	 * Nonbonded list update interval in minimizer cycles.
	 */
	static int NBUpdate=20;
	// number of parameters (entries in atomPara)
	static int numPar;
	static int nonbondInd=0;
	// number of atoms for best fit
	static int numFit=0;	// number of points for superposition reduced by counterstructures
	static int ntrial=6;
	/**
	 * Reset to zero by metalCenterAction.
	 */
	static int nsel=0;
	static int ncall=0;
	static int oldresnum=0;
	/**
	 * Number of entries read into the Peptide menu.
	 */
	static int peptideNum=0;
	static int ref=0;	// determining reference or fit structure
	static int fit=0;	// determining reference or fit structure
	/**
	 * atPart the next best-fit click must belong to: ref after a fitted pick, fit after a
	 * reference pick.
	 */
	static int valid=0;
	/**
	 * Starts at 1, which equals MAC.
	 */
	// 1 = Mac OS X, 2 = Linux, 3 = Windows
	/**
	 * Only 1, 2 and 3 are handled. The log file is opened in the non-Mac branch for 2 or 3 and
	 * in the File menu branch for 1, so any other value leaves log unopened.
	 */
	static int systemIndicator = MAC;
	static int selectedPart=0;
		
	static int undoNumPart;
	static int UNKNumber=0;
	/**
	 * 1 is logged as steepest descent, 2 as conjugate gradient.
	 */
	static int whichMinimizer=2;
	/**
	 * atPart of the molecule chosen with the rotation-centre click; 0 means none, and the A key
	 * acts only when it is not 0.
	 */
	static int whichMod=0;
	/**
	 * 2 and 3 mark the left and right side-by-side images; 1 marks single or anaglyph drawing.
	 */
	/// 1,2,3 = which stereo image is drawn
	static int whichStereo=kNormal;
	/**
     * 1 coordinates, 2 bonds, 3 angles, 4 torsions.
     */
	// flag for measurements
	static int whichGeo=1;
	/**
	 * Working set atom count, logged when the set is defined.
	 */
	static int workSel=0;
	

	/**
	 * Index into col for drawn distances; this and the other display indices and widths below are
	 * saved in preferences.
	 */
	static int nonbondColorIndex;
	static float nonbondLineWidth;
	static int nonbondLabelColor;

	
	static int hbondColorIndex;
	static float hbondLineWidth;		// line width of hbonds
	static float metalLineWidth;
	static int atomColorIndex;
	static int torsionColorIndex;
	static int residueColorIndex;
	static int ffColorIndex;
	/**
	 * Number of valid rows in col and colName; getColorNum searches only these.
	 */
	static int howManyColors;
		
		// *** Ribbon Parameters ****
		static int numCoilLists=0;
		static int numHelixLists=0;
		static int numStrandLists=0;
		
		/**
		 * Ribbon colour indices, by default yellow, orange and green in the colour table.
		 */
		static int coilColorIndex;
		static int helixColorIndex;
		static int strandColorIndex;
		// number of residues in peptide
	static int numResidues;
		static int newResNum;
		// number of concatenated input files
	static int numFiles;

		// multiple bonds are assigned only below this atom count
	// determines when extensive computations are skipped
	static int bondLimit=300;	// after how many pdb atoms no bonds are generated automatically when reading pdb

		/**
		 * Ribbon geometry, set by initPreferenceVariables and stored preferences.
		 */
		static double coilradius;
		static double helixthickness;
		static double helixwidth;
		static double splinefactor=1.0;
		static double strandthickness;
		static double strandwidth;
		static int segments;
		static int smoothsteps=2; // how many smooth steps between two adjacent residues
		
		/**
		 * Ribbon drawing options, saved together under the draw key.
		 */
		static boolean drawAlphaFlag;
		static boolean startEndFlag;
		static boolean drawLigandFlag;
		// Save View Flag
	static boolean svflg;			//!< true enables nonbonded list updating
		// zone solvation selected
	static boolean zsvflg;
		// Scan Flag
	static char scanflg;
		
		// VdW factor
	static double vdwf;
		// H-Bond factor and solvent radius
	static double hbf;
		
		// zone solvation radius
	static double solv_rad;
		
		static int nscoop=0;
		
		static boolean zoneSelectFlag = false;
	

	/**
	 * Builds the whole window in a fixed order: frame and GL panel, content layout, operating
	 * system and shortcut modifier, cursors, menus and toolbars, then program data, and only then
	 * shows the frame. The modifier must be known before initMenus sets accelerators, and
	 * initMenus must run before prepareProgram because it opens the log that readBioXData writes
	 * through wlog.
	 */
	public BioX()
	{

		frame = new JFrame(bioVersion);
		// 15 and 55 pixels are added for window decoration; componentResized subtracts the same
		// amounts when it reads the size back.
		frame.setSize(frameWidth+15 , frameHeight+55);
		// Closing is left to windowClosing, which closes the log, saves preferences and exits.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.setLocation(posX, posY);
		// Frame resizes reach componentResized, which recomputes every bound in the content pane.
		frame.addComponentListener(this);
		frame.addWindowListener(this);
		// Library files, button icons and cursors are all looked up under the directory the
		// program was started from.
		userFilePath = System.getProperty("user.dir");
		libDirectory = userFilePath + "/BioXLibrary/";

		GLProfile glp = GLProfile.getDefault();
		GLCapabilities caps = new GLCapabilities(glp);
		// A Swing GL panel with the default profile; this object receives its GL, key and mouse
		// events.
		panel = new GLJPanel(caps); 
		panel.addGLEventListener(this);
		panel.addKeyListener(this);
		panel.addMouseListener(this);
		panel.addMouseMotionListener(this);
		// Key events only arrive while the panel has focus; display() requests focus again after
		// each frame.
		panel.setFocusable(true);

		container = frame.getContentPane();
		container.setSize(frameWidth, frameHeight);
		// With no layout manager every child needs explicit bounds, set below and recomputed in
		// componentResized.
		container.setLayout(null);

		
		oglPanel = new JPanel();
		oglPanel.setLayout(new BorderLayout());
		oglPanel.setPreferredSize(new Dimension(800, 500));
		oglPanel.setOpaque(false);

		// View size from the default 1200 by 800 content: 906 wide and 635 high.
		oglPanelWidth = frameWidth - 270 - 24;
		oglPanelHeight = frameHeight - 150 - 15;
		// screenWidth and screenHeight drive glViewport and the orthographic aspect in display().
		screenWidth = oglPanelWidth;
		halfWidth = screenWidth/2f;
		screenHeight = oglPanelHeight;
		// The view starts at y 75, below the two 22-pixel toolbars and the label row at y 57, and
		// is 70 pixels shorter than oglPanelHeight so the log fits underneath.
		oglPanel.setBounds(8, 75, oglPanelWidth, oglPanelHeight-70);
		oglPanel.add(panel, BorderLayout.CENTER);
		container.add(oglPanel, null);

		logText = new JTextArea();
		logText.setEditable(false);
		logText.setFont(new Font("courier", Font.PLAIN, 11));
		scroll = new JScrollPane(logText);
		scroll.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
		// The log starts 10 pixels below oglPanelHeight, at 645 for the default size, and is 150
		// pixels high.
		scroll.setBounds(8, 10+oglPanelHeight, oglPanelWidth, 150);
		scroll.addComponentListener(this);
		container.add(scroll, null);

		copyright = " 2014 Sample Labs";
		labLabel = new JLabel();
		labLabel.setFont(new Font("Sans serif", Font.PLAIN, 10));
		labLabel.setForeground(Color.BLUE);
		// Placed near the right edge of the view, in the same row as sizeText.
		labLabel.setBounds(oglPanelWidth - 280, 57, 300, 16);
		labLabel.setText(copyright);
		container.add(labLabel, null);

		sizeText = new JLabel();
		sizeText.setFont(new Font("Sans serif", Font.PLAIN, 10));
		sizeText.setBounds(8, 57, 400, 16);
		container.add(sizeText, null);

		controlPanel = new ControlPanel();
		controlPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
		// Right of the view: x = 16 + 906 = 922 for the default width.
		controlPanel.setBounds(16+oglPanelWidth, 5, 270, 100);
		controlPanel.addComponentListener(this);
		container.add(controlPanel, null);

		ligandPanel = new JPanel();
		ligandPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
		// 800 - 100 - 15 = 685 by default; the panel starts at y 110, under the control panel.
		ligandPanelHeight = frameHeight - 100 - 15;
		ligandPanel.setBounds(16+oglPanelWidth, 110, 270, ligandPanelHeight);
		ligandPanel.addComponentListener(this);
		container.add(ligandPanel, null);

        Properties env = System.getProperties();
		String os = env.getProperty("os.name");
		// A Mac name must contain both Mac and X; a name matching none of the three tests leaves
		// systemIndicator at its initial value.
		if (os.contains("Mac") && os.contains("X")) systemIndicator = MAC;
		else if (os.contains("Linux")) systemIndicator = LINUX;
		else if (os.contains("Windows")) systemIndicator = WINDOWS;
		// shortcut modifier: Meta (Command) on Mac, Ctrl elsewhere
		if (systemIndicator == MAC)
		{
			modifier = InputEvent.META_MASK;
		}
		else
		{
			modifier = InputEvent.CTRL_MASK;
		}

	    // An English locale makes String.format write a decimal point, which the preference and
	    // SaveView readers parse back with parseDouble.
	    Locale.setDefault(new Locale("en", "US"));
 		logText.append(bioVersion + " Sample Labs\n");
 		if (systemIndicator == MAC)
 		{
 			logText.append(" Operating system: Mac OS X\n");
 		}
 		else if (systemIndicator == LINUX)
 		{
 			logText.append(" Operating system: Linux\n");
 		}
 		else if (systemIndicator == WINDOWS)
 		{
 			logText.append(" Operating system: Windows\n");
 		}

 		logText.append(" User directory path: " + userFilePath + "\n");

 		if (systemIndicator == WINDOWS)
 		{
 	        // Windows gets its own cursor images. The movement cursors use hotspot (10, 10), the
 	        // atom and bond pick cursors (4, 4).
 	        transCursor = frame.getToolkit().createCustomCursor(
 	        		new ImageIcon(libDirectory + "Cursors/translateWCursor.gif").getImage(),
 	        		new Point(10,10), "trans");
 	        rotxyCursor = frame.getToolkit().createCustomCursor(
 	        		new ImageIcon(libDirectory + "Cursors/rotateXYWCursor.gif").getImage(),
 	        		new Point(10,10), "rotxy");
 	        rotzCursor = frame.getToolkit().createCustomCursor(
 	        		new ImageIcon(libDirectory + "Cursors/rotateZWCursor.gif").getImage(),
 	        		new Point(10,10), "rotz");
 	        zoomCursor = frame.getToolkit().createCustomCursor(
 	        		new ImageIcon(libDirectory + "Cursors/zoomWCursor.gif").getImage(),
 	        		new Point(10,10), "zoom");
 	        squareCursor = frame.getToolkit().createCustomCursor(
 	        		new ImageIcon(libDirectory + "Cursors/squareWCursor.gif").getImage(),
 	        		new Point(4,4), "square");
 	        diamondCursor = frame.getToolkit().createCustomCursor(
 	        		new ImageIcon(libDirectory + "Cursors/diamondWCursor.gif").getImage(),
 	        		new Point(4,4), "diamond");
 			
 		}
 		else
 		{
 	        transCursor = frame.getToolkit().createCustomCursor(
 	        		new ImageIcon(libDirectory + "Cursors/translateCursor.gif").getImage(),
 	        		new Point(10,10), "trans");
 	        rotxyCursor = frame.getToolkit().createCustomCursor(
 	        		new ImageIcon(libDirectory + "Cursors/rotateXYCursor.gif").getImage(),
 	        		new Point(10,10), "rotxy");
 	        rotzCursor = frame.getToolkit().createCustomCursor(
 	        		new ImageIcon(libDirectory + "Cursors/rotateZCursor.gif").getImage(),
 	        		new Point(10,10), "rotz");
 	        zoomCursor = frame.getToolkit().createCustomCursor(
 	        		new ImageIcon(libDirectory + "Cursors/zoomCursor.gif").getImage(),
 	        		new Point(10,10), "zoom");
 	        squareCursor = frame.getToolkit().createCustomCursor(
 	        		new ImageIcon(libDirectory + "Cursors/squareCursor.gif").getImage(),
 	        		new Point(4,4), "square");
 	        diamondCursor = frame.getToolkit().createCustomCursor(
 	        		new ImageIcon(libDirectory + "Cursors/diamondCursor.gif").getImage(),
 	        		new Point(4,4), "diamond");
 		}

		// Gradient alpha is set to 1 here; prepareProgram later resets the gradient colours
		// through initPreferenceVariables unless stored preferences give them, and only their RGB
		// parts are drawn.
		gradientColorTop[3] = 1.0f;
		gradientColorBottom[3] = 1.0f;

        // Menus come first: initMenus opens the log file and creates the checkbox items that
        // initWindowData and validateMenuItems touch.
        initMenus();
        initToolbar();
		// The toolbars fill the two rows above the view, at y 5 and y 29.
		bar1.setBounds(8, 5, oglPanelWidth, 22);
		container.add(bar1, null);
		bar2.setBounds(8, 29, oglPanelWidth, 22);
		container.add(bar2, null);

		// False means no model has been started, so the first library fragment pick calls
		// initWindowData.
		initializeFlag = false;
		registerForMacOSXEvents();
        // Loads preferences and the data files; a missing required file ends the program from
        // inside this call.
        prepareProgram();
		// Shown only after all data has been loaded.
		frame.setVisible(true);
	}

	/**
	 * On Mac, routes the system quit command to quit() by looking the method up by its name;
	 * renaming quit would send the lookup into the catch, which shows an error and exits.
	 */
	public void registerForMacOSXEvents()
    {
        if (systemIndicator == MAC) 
        {
            try 
            {
                OSXAdapter.setQuitHandler(this, this.getClass().getDeclaredMethod("quit",(Class[]) null));
            }
            catch (Exception ex) 
            {
        		JOptionPane.showMessageDialog(null, "Error while loading OSXAdapter: ", "Error", JOptionPane.ERROR_MESSAGE);
        		ex.printStackTrace();
                System.exit(0); // Close the application
            }
        }
    }

    /**
     * Handles a quit request. Preferences are saved and the log closed before the user is asked,
     * so answering No reopens the log for appending and returns false to keep running; true lets
     * the quit go ahead.
     */
    public boolean quit() 
    {
    	savePreferences();
    	if (log !=null)
		{
		    try
			{
				log.flush();
				log.close();
				if (logFileName.equals("none"))
				{
				    File f = new File(logFileName);
				    f.delete();
				}
			}
		    catch(IOException e)
			{
		    	JOptionPane.showMessageDialog(null, "Could not close log file", "Warning", JOptionPane.WARNING_MESSAGE);
			}
		}
	    int option = JOptionPane.showConfirmDialog(null, "Are you sure you want to quit ?", "Quit ?", JOptionPane.YES_NO_OPTION);
	    // 0 is Yes; No (1) or closing the dialog (-1) reopens the log and returns false.
	    if (option != 0)
		{
		    try
			{
			    // The log is reopened for appending at its chosen location.
			    log = new FileWriter(logFile, true);
			}
		    catch (IOException ioa) {
		    	JOptionPane.showMessageDialog(null, "Could not open log file", "Warning", JOptionPane.WARNING_MESSAGE);
		    }
		    return(false);
		}
	    else return(true);
    }


	/**
	 * Appends text to the log file without adding a line break, so callers include their own
	 * newlines. An IOException shows an error dialog and the text is lost.
	 */
	public static void wlog(String s)
	{
		try{log.write(s);}
	    catch(IOException e)
		{JOptionPane.showMessageDialog(null, "Error while writing log file", "Error", JOptionPane.ERROR_MESSAGE);}
	}

//----- create buttons -----

 private void initToolbar(){
  // Builds both toolbars. Each button takes its icon from the Buttons folder under libDirectory
  // and forwards its action to one private handler below; the order of the add calls is the order
  // on screen.
  bar1=new JToolBar();
  bar1.setFloatable(false);
  String s=libDirectory+"Buttons/RenderButton.gif";
  Icon icon=new ImageIcon(s);
  JButton renderButton=new JButton(icon);
   renderButton.setBorderPainted(false);
   renderButton.setToolTipText("write image file");
   renderButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     renderButtonAction(evt);
    }
   });
  bar1.add(renderButton);
  s=libDirectory+"Buttons/TorsionButton.gif";
  icon=new ImageIcon(s);
  JButton torsionButton=new JButton(icon);
   torsionButton.setBorderPainted(false);
   torsionButton.setToolTipText("change torsion angle");
   torsionButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     torsionButtonAction(evt);
    }
   });
  bar1.add(torsionButton);
  s=libDirectory+"Buttons/TorsionPlusButton.gif";
  icon=new ImageIcon(s);
  JButton torsionPlusButton=new JButton(icon);
   torsionPlusButton.setBorderPainted(false);
   torsionPlusButton.setToolTipText("change torsion positive");
   torsionPlusButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     torsionPlusButtonAction(evt);
    }
   });
   bar1.add(torsionPlusButton);
   s=libDirectory+"Buttons/TorsionMinusButton.gif";
  icon=new ImageIcon(s);
  JButton torsionMinusButton=new JButton(icon);
   torsionMinusButton.setBorderPainted(false);
   torsionMinusButton.setToolTipText("change torsion negative");
   torsionMinusButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     torsionMinusButtonAction(evt);
    }
   });
   bar1.add(torsionMinusButton);
   s=libDirectory+"Buttons/GeometryButton.gif";
  icon=new ImageIcon(s);
  JButton geometryButton=new JButton(icon);
   geometryButton.setBorderPainted(false);
   geometryButton.setToolTipText("calculate geometry");
   geometryButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     geometryButtonAction(evt);
    }
   });
  bar1.add(geometryButton);
  s=libDirectory+"Buttons/InterDistButton.gif";
  icon=new ImageIcon(s);
  JButton interDistButton=new JButton(icon);
   interDistButton.setBorderPainted(false);
   interDistButton.setToolTipText("make interatomic distances");
   interDistButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     interDistButtonAction(evt);
    }
   });
  bar1.add(interDistButton);
  s=libDirectory+"Buttons/LabelOneButton.gif";
  icon=new ImageIcon(s);
  JButton labelOneButton=new JButton(icon);
   labelOneButton.setBorderPainted(false);
   labelOneButton.setToolTipText("label atoms one by one");
   labelOneButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     labelOneButtonAction(evt);
    }
   });
  bar1.add(labelOneButton);
  s=libDirectory+"Buttons/LabelAllButton.gif";
  icon=new ImageIcon(s);
  JButton labelAllButton=new JButton(icon);
   labelAllButton.setBorderPainted(false);
   labelAllButton.setToolTipText("label all atoms one");
   labelAllButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     labelAllButtonAction(evt);
    }
   });
  bar1.add(labelAllButton);
  s=libDirectory+"Buttons/ResidueButton.gif";
  icon=new ImageIcon(s);
  JButton residueButton=new JButton(icon);
   residueButton.setBorderPainted(false);
   residueButton.setToolTipText("label residues");
   residueButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     labelResidueButtonAction(evt);
    }
   });
  bar1.add(residueButton);
  s=libDirectory+"Buttons/CenterButton.gif";
  icon=new ImageIcon(s);
  JButton centerButton=new JButton(icon);
   centerButton.setBorderPainted(false);
   centerButton.setToolTipText("center model");
   centerButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     centerButtonAction(evt);
    }
   });
  bar1.add(centerButton);
  s=libDirectory+"Buttons/MakeBondButton.gif";
  icon=new ImageIcon(s);
  JButton makeBondButton=new JButton(icon);
   makeBondButton.setBorderPainted(false);
   makeBondButton.setToolTipText("make a bond");
   makeBondButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     makeBondButtonAction(evt);
    }
   });
  bar1.add(makeBondButton);
  s=libDirectory+"Buttons/BreakBondButton.gif";
  icon=new ImageIcon(s);
  JButton breakBondButton=new JButton(icon);
   breakBondButton.setBorderPainted(false);
   breakBondButton.setToolTipText("break a bond");
   breakBondButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     breakBondButtonAction(evt);
    }
   });
  bar1.add(breakBondButton);
  s=libDirectory+"Buttons/RotCenterButton.gif";
  icon=new ImageIcon(s);
  JButton rotCenterButton=new JButton(icon);
   rotCenterButton.setBorderPainted(false);
   rotCenterButton.setToolTipText("select new rotation center");
   rotCenterButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     rotCenterButtonAction(evt);
    }
   });
  bar1.add(rotCenterButton);
  s=libDirectory+"Buttons/AddAtomButton.gif";
  icon=new ImageIcon(s);
  JButton addAtomButton=new JButton(icon);
   addAtomButton.setBorderPainted(false);
   addAtomButton.setToolTipText("add single H atom");
   addAtomButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     addSingleHButtonAction(evt);
    }
   });
  bar1.add(addAtomButton);
  s=libDirectory+"Buttons/DeleteAtomButton.gif";
  icon=new ImageIcon(s);
  JButton deleteAtomButton=new JButton(icon);
   deleteAtomButton.setBorderPainted(false);
   deleteAtomButton.setToolTipText("delete atoms one by one");
   deleteAtomButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     deleteAtomButtonAction(evt);
    }
   });
  bar1.add(deleteAtomButton);
  s=libDirectory+"Buttons/DeleteMoleculeButton.gif";
  icon=new ImageIcon(s);
  JButton deleteMoleculeButton=new JButton(icon);
   deleteMoleculeButton.setBorderPainted(false);
   deleteMoleculeButton.setToolTipText("remove molecule");
   deleteMoleculeButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     removeMoleculeAction(evt);
    }
   });
  bar1.add(deleteMoleculeButton);
  // Four deposit and retrieve pairs: deposit n calls Model.saveModel(n), and retrieve n reads
  // BioX.sav n from the library folder under userFilePath.
  s=libDirectory+"Buttons/Save1Button.gif";
  icon=new ImageIcon(s);
  JButton deposit1Button=new JButton(icon);
   deposit1Button.setBorderPainted(false);
   deposit1Button.setToolTipText("deposit model on BioX.sav1");
   deposit1Button.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     deposit1ButtonAction(evt);
    }
   });
  bar1.add(deposit1Button);
  s=libDirectory+"Buttons/Retrieve1Button.gif";
  icon=new ImageIcon(s);
  JButton retrieve1Button=new JButton(icon);
   retrieve1Button.setBorderPainted(false);
   retrieve1Button.setToolTipText("retrieve model 1");
   retrieve1Button.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     retrieve1ButtonAction(evt);
    }
   });
  bar1.add(retrieve1Button);
  s=libDirectory+"Buttons/Save2Button.gif";
  icon=new ImageIcon(s);
  JButton deposit2Button=new JButton(icon);
   deposit2Button.setBorderPainted(false);
   deposit2Button.setToolTipText("deposit model 2 on BioX.sav2");
   deposit2Button.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     deposit2ButtonAction(evt);
    }
   });
  bar1.add(deposit2Button);
  s=libDirectory+"Buttons/Retrieve2Button.gif";
  icon=new ImageIcon(s);
  JButton retrieve2Button=new JButton(icon);
   retrieve2Button.setBorderPainted(false);
   retrieve2Button.setToolTipText("retrieve model 2");
   retrieve2Button.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     retrieve2ButtonAction(evt);
    }
   });
  bar1.add(retrieve2Button);
  s=libDirectory+"Buttons/Save3Button.gif";
  icon=new ImageIcon(s);
  JButton deposit3Button=new JButton(icon);
   deposit3Button.setBorderPainted(false);
   deposit3Button.setToolTipText("deposit model 3 on BioX.sav3");
   deposit3Button.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     deposit3ButtonAction(evt);
    }
   });
  bar1.add(deposit3Button);
  s=libDirectory+"Buttons/Retrieve3Button.gif";
  icon=new ImageIcon(s);
  JButton retrieve3Button=new JButton(icon);
   retrieve3Button.setBorderPainted(false);
   retrieve3Button.setToolTipText("retrieve model 3");
   retrieve3Button.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     retrieve3ButtonAction(evt);
    }
   });
  bar1.add(retrieve3Button);
  s=libDirectory+"Buttons/Save4Button.gif";
  icon=new ImageIcon(s);
  JButton deposit4Button=new JButton(icon);
   deposit4Button.setBorderPainted(false);
   deposit4Button.setToolTipText("deposit model on BioX.sav4");
   deposit4Button.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     deposit4ButtonAction(evt);
    }
   });
  bar1.add(deposit4Button);
  s=libDirectory+"Buttons/Retrieve4Button.gif";
  icon=new ImageIcon(s);
  JButton retrieve4Button=new JButton(icon);
   retrieve4Button.setBorderPainted(false);
   retrieve4Button.setToolTipText("retrieve model 4");
   retrieve4Button.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     retrieve4ButtonAction(evt);
    }
   });
  bar1.add(retrieve4Button);

  // Second row: delete all, bond types, connect, fragment growth and element changes.
  bar2=new JToolBar();
  bar2.setFloatable(false);
  s=libDirectory+"Buttons/DeleteAllButton.gif";
  icon=new ImageIcon(s);
  JButton deleteAllButton=new JButton(icon);
   deleteAllButton.setBorderPainted(false);
   deleteAllButton.setToolTipText("remove all models");
   deleteAllButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     deleteAllButtonAction(evt);
    }
   });
  bar2.add(deleteAllButton);
  s=libDirectory+"Buttons/DoubleBondButton.gif";
  icon=new ImageIcon(s);
  JButton doubleBondButton=new JButton(icon);
   doubleBondButton.setBorderPainted(false);
   doubleBondButton.setToolTipText("make a double/triple bond");
   doubleBondButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     doubleBondButtonAction(evt);
    }
   });
  bar2.add(doubleBondButton);
  s=libDirectory+"Buttons/DBWithHButton.gif";
  icon=new ImageIcon(s);
  JButton dbWithHButton=new JButton(icon);
   dbWithHButton.setBorderPainted(false);
   dbWithHButton.setToolTipText("double bond with H atoms");
   dbWithHButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     dbWithHButtonAction(evt);
    }
   });
  bar2.add(dbWithHButton);
  s=libDirectory+"Buttons/ConnectButton.gif";
  icon=new ImageIcon(s);
  JButton connectButton=new JButton(icon);
   connectButton.setBorderPainted(false);
   connectButton.setToolTipText("connect two models");
   connectButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     connectButtonAction(evt);
    }
   });
  bar2.add(connectButton);
  s=libDirectory+"Buttons/CarbonylButton.gif";
  icon=new ImageIcon(s);
  JButton carbonylButton=new JButton(icon);
   carbonylButton.setBorderPainted(false);
   carbonylButton.setToolTipText("add C=O fragment");
   carbonylButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     carbonylButtonAction(evt);
    }
   });
  bar2.add(carbonylButton);
  s=libDirectory+"Buttons/EthyleneButton.gif";
  icon=new ImageIcon(s);
  JButton ethyleneButton=new JButton(icon);
   ethyleneButton.setBorderPainted(false);
   ethyleneButton.setToolTipText("add C=C fragment");
   ethyleneButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     ethyleneButtonAction(evt);
    }
   });
  bar2.add(ethyleneButton);
  s=libDirectory+"Buttons/MethanButton.gif";
  icon=new ImageIcon(s);
  JButton methanButton=new JButton(icon);
   methanButton.setBorderPainted(false);
   methanButton.setToolTipText("add CH4 fragment");
   methanButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     methanButtonAction(evt);
    }
   });
  bar2.add(methanButton);
  s=libDirectory+"Buttons/AminButton.gif";
  icon=new ImageIcon(s);
  JButton aminButton=new JButton(icon);
   aminButton.setBorderPainted(false);
   aminButton.setToolTipText("add NH3 fragment");
   aminButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     aminButtonAction(evt);
    }
   });
  bar2.add(aminButton);
  s=libDirectory+"Buttons/NitroButton.gif";
  icon=new ImageIcon(s);
  JButton nitroButton=new JButton(icon);
   nitroButton.setBorderPainted(false);
   nitroButton.setToolTipText("add NO2 fragment");
   nitroButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     nitroButtonAction(evt);
    }
   });
  bar2.add(nitroButton);
  s=libDirectory+"Buttons/WaterButton.gif";
  icon=new ImageIcon(s);
  JButton waterButton=new JButton(icon);
   waterButton.setBorderPainted(false);
   waterButton.setToolTipText("add H2O fragment");
   waterButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     waterButtonAction(evt);
    }
   });
  bar2.add(waterButton);
  s=libDirectory+"Buttons/AcidButton.gif";
  icon=new ImageIcon(s);
  JButton acidButton=new JButton(icon);
   acidButton.setBorderPainted(false);
   acidButton.setToolTipText("add COO- fragment");
   acidButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     acidButtonAction(evt);
    }
   });
  bar2.add(acidButton);
  s=libDirectory+"Buttons/CONButton.gif";
  icon=new ImageIcon(s);
  JButton conButton=new JButton(icon);
   conButton.setBorderPainted(false);
   conButton.setToolTipText("add CON fragment");
   conButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     conButtonAction(evt);
    }
   });
  bar2.add(conButton);
  s=libDirectory+"Buttons/NCOButton.gif";
  icon=new ImageIcon(s);
  JButton ncoButton=new JButton(icon);
   ncoButton.setBorderPainted(false);
   ncoButton.setToolTipText("add NCO fragment");
   ncoButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     ncoButtonAction(evt);
    }
   });
  bar2.add(ncoButton);
  s=libDirectory+"Buttons/SulfonamidButton.gif";
  icon=new ImageIcon(s);
  JButton sulfonamidButton=new JButton(icon);
   sulfonamidButton.setBorderPainted(false);
   sulfonamidButton.setToolTipText("add sulfonamid fragment");
   sulfonamidButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     sulfonamidButtonAction(evt);
    }
   });
  bar2.add(sulfonamidButton);
  // The element buttons set newType and enter renameFlag mode.
  s=libDirectory+"Buttons/CAtomButton.gif";
  icon=new ImageIcon(s);
  JButton CAtomButton=new JButton(icon);
   CAtomButton.setBorderPainted(false);
   CAtomButton.setToolTipText("change to C atom");
   CAtomButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     CAtomButtonAction(evt);
    }
   });
  bar2.add(CAtomButton);
  s=libDirectory+"Buttons/NAtomButton.gif";
  icon=new ImageIcon(s);
  JButton NAtomButton=new JButton(icon);
   NAtomButton.setBorderPainted(false);
   NAtomButton.setToolTipText("change to N atom");
   NAtomButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     NAtomButtonAction(evt);
    }
   });
  bar2.add(NAtomButton);
  s=libDirectory+"Buttons/OAtomButton.gif";
  icon=new ImageIcon(s);
  JButton OAtomButton=new JButton(icon);
   OAtomButton.setBorderPainted(false);
   OAtomButton.setToolTipText("change to O atom");
   OAtomButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     OAtomButtonAction(evt);
    }
   });
  bar2.add(OAtomButton);
  s=libDirectory+"Buttons/HAtomButton.gif";
  icon=new ImageIcon(s);
  JButton HAtomButton=new JButton(icon);
   HAtomButton.setBorderPainted(false);
   HAtomButton.setToolTipText("change to H atom");
   HAtomButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     HAtomButtonAction(evt);
    }
   });
  bar2.add(HAtomButton);
  s=libDirectory+"Buttons/PAtomButton.gif";
  icon=new ImageIcon(s);
  JButton PAtomButton=new JButton(icon);
   PAtomButton.setBorderPainted(false);
   PAtomButton.setToolTipText("change to P atom");
   PAtomButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     PAtomButtonAction(evt);
    }
   });
  bar2.add(PAtomButton);
  s=libDirectory+"Buttons/SAtomButton.gif";
  icon=new ImageIcon(s);
  JButton SAtomButton=new JButton(icon);
   SAtomButton.setBorderPainted(false);
   SAtomButton.setToolTipText("change to S atom");
   SAtomButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     SAtomButtonAction(evt);
    }
   });
  bar2.add(SAtomButton);
  s=libDirectory+"Buttons/FAtomButton.gif";
  icon=new ImageIcon(s);
  JButton FAtomButton=new JButton(icon);
   FAtomButton.setBorderPainted(false);
   FAtomButton.setToolTipText("change to F atom");
   FAtomButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     FAtomButtonAction(evt);
    }
   });
  bar2.add(FAtomButton);
  s=libDirectory+"Buttons/ClAtomButton.gif";
  icon=new ImageIcon(s);
  JButton ClAtomButton=new JButton(icon);
   ClAtomButton.setBorderPainted(false);
   ClAtomButton.setToolTipText("change to Cl atom");
   ClAtomButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     ClAtomButtonAction(evt);
    }
   });
  bar2.add(ClAtomButton);
  s=libDirectory+"Buttons/BrAtomButton.gif";
  icon=new ImageIcon(s);
  JButton BrAtomButton=new JButton(icon);
   BrAtomButton.setBorderPainted(false);
   BrAtomButton.setToolTipText("change to Br atom");
   BrAtomButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     BrAtomButtonAction(evt);
    }
   });
  bar2.add(BrAtomButton);
  s=libDirectory+"Buttons/XAtomButton.gif";
  icon=new ImageIcon(s);
  JButton XAtomButton=new JButton(icon);
   XAtomButton.setBorderPainted(false);
   XAtomButton.setToolTipText("change to any atom");
   XAtomButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     XAtomButtonAction(evt);
    }
   });
  bar2.add(XAtomButton);
 }

/*
 ***************************************************************************************************************
 *
 *	Button Handlers
 *
 ***************************************************************************************************************
*/

    private void renderButtonAction(ActionEvent evt) { 
		// The view's position is taken before the file dialog opens and is used for the capture
		// after it closes, so moving the window while the dialog is open shifts what gets
		// captured.
		Point pt = panel.getLocationOnScreen();
		// The save dialog opens in the working directory.
		String fileDirectory = System.getProperty("user.dir");
		FileDialog file = new FileDialog(frame,"Define output file for screen shot", FileDialog.SAVE);
		file.setDirectory(fileDirectory);
		file.setVisible(true);
		String outName = file.getFile();
		// A cancelled dialog returns null, and nothing is captured.
		if (outName == null) return;
		fileDirectory  = file.getDirectory();
		file.dispose();
		File f = new File(fileDirectory, outName);
		try {
			// The capture covers the GL view exactly.
			Rectangle rect = new Rectangle(pt.x, pt.y, panel.getWidth(), panel.getHeight());
			// Robot reads the pixels on screen, so anything lying over the view at that moment is
			// in the image as well.
			BufferedImage img = new Robot().createScreenCapture(rect);
			// Written as PNG whatever extension the chosen name has.
			ImageIO.write(img, "png", f);
		} catch (Exception ex) {
			// Any failure, including Robot or ImageIO errors, shows the same warning.
			JOptionPane.showMessageDialog(null, "Could not open output file", "Warning", JOptionPane.WARNING_MESSAGE);
		}
    }

    /**
     * Enters bond-click mode for torsions. The next bond click looks the bond up in a torsion list
     * and, if it is found, sets torsionFlag; the torsion atoms are cleared so no earlier torsion
     * is drawn meanwhile.
     */
    private void torsionButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		clickBondFlag = true;
		torsionClick = true;
		torsAtom1 = null;
		torsAtom2 = null;
		torsAtom3 = null;
		torsAtom4 = null;
		frame.setTitle("Click a bond");
    }  

    /**
     * Acts only after a torsion bond has been chosen: one positive step through
     * Display.torsionControl, then the display coordinates are rebuilt and the view redrawn.
     */
    private void torsionPlusButtonAction(ActionEvent evt) {    
        if (torsionFlag) {
	           Display.torsionControl(1);
			   transferToDisplay();
			   panel.display();
        }
    }  

    /**
     * Same as the plus button, with a negative step.
     */
    private void torsionMinusButtonAction(ActionEvent evt) {    
        if (torsionFlag) {
	           Display.torsionControl(-1);
			   transferToDisplay();
			   panel.display();
        }
    }  

    /**
     * Click mode for up to four atoms; Esc then runs Geometry.geometryCalculate on atom1 to atom4.
     */
    private void geometryButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		clickAtomFlag = true;
		geometryFlag = true;
		geometryInd = 0;
		atom1 = null;
		atom2 = null;
		atom3 = null;
		atom4 = null;
		frame.setTitle("Click 2, 3 or 4 atoms, click <Esc> to end");
    }  

    /**
     * Undo is prepared before the nonbond list can change; each pair of clicks toggles one
     * distance in nonbondList.
     */
    private void interDistButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		Model.prepareUndo();
		clickAtomFlag = true;
		nonbondFlag = true;
		nonbondInd = 0;
		frame.setTitle("Click atom pairs to mark or to delete nonbonded distances, <Esc> to end");
    }  

    /**
     * Each clicked atom gets nameFlag, which display() uses to draw its label.
     */
    private void labelOneButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		clickAtomFlag = true;
		labelFlag = true;
		frame.setTitle("Click atoms to label, <Esc> to end");
    }  

    /**
     * Sets labelAllFlag without starting a click mode; Esc clears it.
     */
    private void labelAllButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		labelAllFlag = true;
		transferToDisplay();
		panel.display();
    }  

    /**
     * Only peptide models get residue labels; display() then labels the N atom of each residue
     * inside the working set.
     */
    private void labelResidueButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		if (peptideModel) residueLabel = true;
		panel.display();
    }  

    /**
     * modelScale and maxSize are saved before Model.prepareUndo and put back after it, so the zoom
     * is unchanged by that call; centerModel then sets maxSize from the recentred atoms.
     */
    private void centerButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		double oldScale = modelScale;
		double oldMax = maxSize;
		Model.prepareUndo();
		modelScale = oldScale;
		maxSize = oldMax;
		transferToDisplay();
		centerModel();
		panel.display();
    }  

    /**
     * Two clicks make a single bond; see the makeFlag branch of mouseClicked.
     */
    private void makeBondButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		Model.prepareUndo();
		clickAtomFlag = true;
		makeFlag = true;
		makeInd = 0;
		frame.setTitle("Click first atom of a new bond, <ESC> to end");
    }   

    /**
     * Each clicked bond is removed from the bond arrays of both atoms.
     */
    private void breakBondButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		Model.prepareUndo();
		clickBondFlag = true;
		breakFlag = true;
		frame.setTitle("Click bonds to delete, <Esc> to end");
    }   

    /**
     * One click picks a rotation centre and sets whichMod to the clicked atom's part.
     */
    private void rotCenterButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		clickAtomFlag = true;
		defineMolFlag = true;
		frame.setTitle("Click an atom to select a molecule and its center of rotation");
    }   

    /**
     * Clicked C, N, S or O atoms get hydrogens placed according to their current bond count.
     */
    private void addSingleHButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		Model.prepareUndo();
		clickAtomFlag = true;
		hydrogenFlag = true;
		frame.setTitle("Click atoms to add H atom(s), <ESC> to end");
    }   

    /**
     * Hydrogen bond drawing is switched off and marked distances cleared, because the marked pairs
     * refer to atoms by atNum, which deletion changes.
     */
    private void deleteAtomButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		Model.prepareUndo();
		hydBondFlag = false;
		drawHBonds.setState(false);
		nonbondList.clear();
		clickAtomFlag = true;
		killAtomFlag = true;
		frame.setTitle("Click atoms to delete, <Esc> to end");
    } 

    /**
     * Saves to quick-save slot 1; does nothing without atoms.
     */
    private void deposit1ButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		Model.saveModel(1);
	}

    /**
     * Reloads quick-save slot 1 from BioX.sav1 in the library folder, replacing the current model;
     * a missing file only shows an error.
     */
    private void retrieve1ButtonAction(ActionEvent evt) {    
		String filePath = userFilePath + "/BioXLibrary/BioX.sav1";
	    File file = new File(filePath);
		if (!file.exists()) {
				     JOptionPane.showMessageDialog (null,
							        "Could not open file <BioX.sav1>",
						                "Error",
							         JOptionPane.ERROR_MESSAGE);
	                return;
        }
		resetFlags();
		// quickSaveFlag is true only for the duration of Model.readCoordinates.
		quickSaveFlag = true;
        // Old atoms, undo copies and mode state are cleared before the file is read.
        initWindowData();
		Model.readCoordinates(file);
	    validateMenuItems();
		quickSaveFlag = false;
		frame.setTitle(bioVersion);
        // Renumbers atoms and updates the size label before the display transform and centering.
        updateModelSize();
		transferToDisplay();
		centerModel();
		panel.display();
	}

    private void deposit2ButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		Model.saveModel(2);
	}

    /**
     * Same steps as retrieve1ButtonAction, for slot 2.
     */
    private void retrieve2ButtonAction(ActionEvent evt) {    
		String filePath = userFilePath + "/BioXLibrary/BioX.sav2";
	    File file = new File(filePath);
		if (!file.exists()) {
				     JOptionPane.showMessageDialog (null,
							        "Could not open file <BioX.sav2>",
						                "Error",
							         JOptionPane.ERROR_MESSAGE);
	                return;
        }
		resetFlags();
		quickSaveFlag = true;
        initWindowData();
		Model.readCoordinates(file);
	    validateMenuItems();
		quickSaveFlag = false;
		frame.setTitle(bioVersion);
        updateModelSize();
		transferToDisplay();
		centerModel();
		panel.display();
	}

    private void deposit3ButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		Model.saveModel(3);
	}

    /**
     * Same steps as retrieve1ButtonAction, for slot 3.
     */
    private void retrieve3ButtonAction(ActionEvent evt) {    
		String filePath = userFilePath + "/BioXLibrary/BioX.sav3";
	    File file = new File(filePath);
		if (!file.exists()) {
				     JOptionPane.showMessageDialog (null,
							        "Could not open file <BioX.sav3>",
						                "Error",
							         JOptionPane.ERROR_MESSAGE);
	                return;
        }	
		resetFlags();
		quickSaveFlag = true;
        initWindowData();
		Model.readCoordinates(file);
	    validateMenuItems();
		quickSaveFlag = false;
		frame.setTitle(bioVersion);
        updateModelSize();
		transferToDisplay();
		centerModel();
		panel.display();
	}

    private void deposit4ButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		Model.saveModel(4);
	}

    /**
     * Same steps as retrieve1ButtonAction, for slot 4.
     */
    private void retrieve4ButtonAction(ActionEvent evt) {    
		String filePath = userFilePath + "/BioXLibrary/BioX.sav4";
	    File file = new File(filePath);
		if (!file.exists()) {
				     JOptionPane.showMessageDialog (null,
							        "Could not open file <BioX.sav4>",
						                "Error",
							         JOptionPane.ERROR_MESSAGE);
	                return;
        }	
		resetFlags();
		quickSaveFlag = true;
        initWindowData();
		Model.readCoordinates(file);
	    validateMenuItems();
		quickSaveFlag = false;
		frame.setTitle(bioVersion);
        updateModelSize();
		transferToDisplay();
		centerModel();
		panel.display();
	}

    /**
     * Removes every atom and resets the part counters, rotation centre and ligand panel; undo is
     * prepared first so the deletion can be undone.
     */
    private void deleteAllButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		Model.prepareUndo();
	    hydBondFlag = false;
	    drawHBonds.setState(false);
		nonbondList.clear();
		torsionFlag = false;
		metalFlag = false;
		atom.clear();
		metalList.clear();
		ligBox.clear();
		// boxArea is null until ligandView has run once.
		if (boxArea != null) boxArea.removeAll();
		modelPart = 0;
		whichMod = 0;
		rotCenter = null;
		// The next library fragment pick starts a fresh model through initWindowData.
		initializeFlag = false;
		frame.setTitle(bioVersion);
		updateModelSize();
		ligandPanel.revalidate();
		ligandPanel.repaint();
		transferToDisplay();
		panel.display();
    }

    private void doubleBondButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		clickBondFlag = true;
		doubleBondFlag = true;
		frame.setTitle("Click bonds to change type, <Esc> to end");
    }

    private void dbWithHButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		clickBondFlag = true;
		doubleBondWithHFlag = true;
		frame.setTitle("Click bonds to change type, <Esc> to end");
    }

    /**
     * Needs at least two model parts; two terminal bond clicks then join them.
     */
    private void connectButtonAction(ActionEvent evt) {    
        if (atom.isEmpty() || (modelPart <= 1)) return;
		resetFlags();
        if (modelPart > 1) {
		    connectFlag = true;
		    clickBondFlag = true;
		    connectInd = 0;
		    frame.setTitle("Click first terminal bond");
		}
    }

    /**
     * Grow mode for a C=O fragment: growInd names the fragment and growNum restarts at 0. There is
     * no empty-model check here, so with no atoms an Alt-click on empty space places the fragment
     * through the grow branch at the end of mouseClicked.
     */
    private void carbonylButtonAction(ActionEvent evt) {    
		resetFlags();
		Model.prepareUndo();
		clickBondFlag = true;
		growModeFlag = true;
		growInd  = kKeton;
		growNum  = 0;
		frame.setTitle("Click bonds to add C=O, <Esc> to end, click/<Alt> to place fragment");
    }

    /**
     * Same pattern as the C=O button, with its own code in growInd; the buttons below differ only
     * in that code and the title.
     */
    private void ethyleneButtonAction(ActionEvent evt) {    
		resetFlags();
		Model.prepareUndo();
		clickBondFlag = true;
		growModeFlag = true;
		growInd  = kDouble;
		growNum  = 0;
		frame.setTitle("Click bonds to add C=C, <Esc> to end, click/<Alt> to place fragment");
    }

    private void methanButtonAction(ActionEvent evt) {    
		resetFlags();
		Model.prepareUndo();
		clickBondFlag = true;
		growModeFlag = true;
		growInd  = kMethan;
		growNum  = 0;
		frame.setTitle("Click bonds to add CH4, <Esc> to end, click/<Alt> to place fragment");
    }

    private void aminButtonAction(ActionEvent evt) {    
		resetFlags();
		Model.prepareUndo();
		clickBondFlag = true;
		growModeFlag = true;
		growInd  = kAmin;
		growNum  = 0;
		frame.setTitle("Click bonds to add NH3, <Esc> to end, click/<Alt> to place fragment");
    }

    private void nitroButtonAction(ActionEvent evt) {    
		resetFlags();
		Model.prepareUndo();
		clickBondFlag = true;
		growModeFlag = true;
		growInd  = kNitro;
		growNum  = 0;
		frame.setTitle("Click bonds to add NO2, <Esc> to end, click/<Alt> to place fragment");
    }

    private void waterButtonAction(ActionEvent evt) {    
		resetFlags();
		Model.prepareUndo();
		clickBondFlag = true;
		growModeFlag = true;
		growInd  = kH2O;
		growNum  =   0;
		frame.setTitle("Click bonds to add H2O, <Esc> to end, click/<Alt> to place fragment");
    }

    private void acidButtonAction(ActionEvent evt) {    
		resetFlags();
		Model.prepareUndo();
		clickBondFlag = true;
		growModeFlag = true;
		growInd  = kAcid;
		growNum  = 0;
		frame.setTitle("Click bonds to add COO-, <Esc> to end, click/<Alt> to place fragment");
    }

    private void conButtonAction(ActionEvent evt) {    
		resetFlags();
		Model.prepareUndo();
		clickBondFlag = true;
		growModeFlag = true;
		growInd  = kAmid1;
		growNum  = 0;
		frame.setTitle("Click bonds to add CON, <Esc> to end, click/<Alt> to place fragment");
    }

    private void ncoButtonAction(ActionEvent evt) {    
		resetFlags();
		Model.prepareUndo();
		clickBondFlag = true;
		growModeFlag = true;
		growInd  = kAmid2;
		growNum  = 0;
		frame.setTitle("Click bonds to add NCO, <Esc> to end, click/<Alt> to place fragment");
    }

    private void sulfonamidButtonAction(ActionEvent evt) {    
		resetFlags();
		Model.prepareUndo();
		clickBondFlag = true;
		growModeFlag = true;
		growInd  = kSulfonamid;
		growNum  = 0;
		frame.setTitle("Click bonds to add sulfonamid, <Esc> to end, click/<Alt> to place fragment");
    }

    /**
     * Clicks turn atoms into C through Display.renameAtomClick.
     */
    private void CAtomButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		Model.prepareUndo();
		newType = "C";
		renameFlag = true;
		clickAtomFlag = true;
		frame.setTitle("Change clicked atoms to C, <Esc> to end");
    }

    private void NAtomButtonAction(ActionEvent evt) {   
        if (atom.isEmpty()) return; 
		resetFlags();
		Model.prepareUndo();
		newType = "N";
		renameFlag = true;
		clickAtomFlag = true;
		frame.setTitle("Change clicked atoms to N, <Esc> to end");
    }

    private void OAtomButtonAction(ActionEvent evt) {  
        if (atom.isEmpty()) return;  
		resetFlags();
		Model.prepareUndo();
		newType = "O";
		renameFlag = true;
		clickAtomFlag = true;
		frame.setTitle("Change clicked atoms to O, <Esc> to end");
    }

    private void HAtomButtonAction(ActionEvent evt) {   
        if (atom.isEmpty()) return; 
		resetFlags();
		Model.prepareUndo();
		newType = "H";
		renameFlag = true;
		clickAtomFlag = true;
		frame.setTitle("Change clicked atoms to H, <Esc> to end");
    }

    private void PAtomButtonAction(ActionEvent evt) {   
        if (atom.isEmpty()) return; 
		resetFlags();
		Model.prepareUndo();
		newType = "P";
		renameFlag = true;
		clickAtomFlag = true;
		frame.setTitle("Change clicked atoms to P, <Esc> to end");
    }

    private void SAtomButtonAction(ActionEvent evt) { 
        if (atom.isEmpty()) return;   
		resetFlags();
		Model.prepareUndo();
		newType = "S";
		renameFlag = true;
		clickAtomFlag = true;
		frame.setTitle("Change clicked atoms to S, <Esc> to end");
    }

    private void FAtomButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		Model.prepareUndo();
		newType = "F";
		renameFlag = true;
		clickAtomFlag = true;
		frame.setTitle("Change clicked atoms to F, <Esc> to end");
    }

    private void ClAtomButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		Model.prepareUndo();
		newType = "Cl";
		renameFlag = true;
		clickAtomFlag = true;
		frame.setTitle("Change clicked atoms to Cl, <Esc> to end");
    }

    private void BrAtomButtonAction(ActionEvent evt) { 
        if (atom.isEmpty()) return; 
		resetFlags();
		Model.prepareUndo();
		newType = "Br";
		renameFlag = true;
		clickAtomFlag = true;
		frame.setTitle("Change clicked atoms to Br, <Esc> to end");
    }

    /**
     * X leaves the new type open: each click first opens RenameDialog, and hybridisation is
     * reassigned after the rename.
     */
    private void XAtomButtonAction(ActionEvent evt) { 
        if (atom.isEmpty()) return; 
		resetFlags();
		Model.prepareUndo();
		newType = "X";
		renameFlag = true;
		clickAtomFlag = true;
		frame.setTitle("Click atoms to change type, <Esc> to end");
    }



	/**
	 * Builds the menu bar. On Linux and Windows a first menu holds the log and quit items; the
	 * rest is shared. The log writer is opened here, which is why this must run before
	 * prepareProgram. The Peptide, Nucleic, Carbohydrate and Organic menus are filled from library
	 * files, and validateMenuItems finally disables model items while no atoms exist.
	 */
	private void initMenus() {

		// Popup menus are created as heavyweight windows.
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		JMenuBar menu = new JMenuBar();
		frame.setJMenuBar(menu);

		// On Linux and Windows the log and quit items go into a leading "BioX" menu. On macOS the
		// log item goes into the File menu and no quit item is created.
		if (systemIndicator == LINUX || systemIndicator == WINDOWS) {						// non-Mac

			JMenu bioMenu = new JMenu("BioX");
			menu.add(bioMenu);

			JMenuItem logFile = new JMenuItem("write log file...");
			try {
				// Creates or empties a file named none in the working directory and writes a
				// header; logFileAction may later rename it.
				log = new FileWriter(logFileName);
				log.write(bioVersion + " Example Laboratory Sampletown\n\n");
			}

			catch (IOException e) {
				JOptionPane.showMessageDialog(null,  "Could not open log file", "Warning", JOptionPane.WARNING_MESSAGE);
			}
			logFile.addActionListener(new ActionListener() {					// log file writing action
				public void actionPerformed(ActionEvent evt) {
					logFileAction(evt);
				}
			});
			bioMenu.add(logFile);

			bioMenu.addSeparator();

			JMenuItem quitProgram = new JMenuItem("Quit BioX");
			// Ctrl+Q exits without the confirmation that quit() asks for.
			quitProgram.setAccelerator(KeyStroke.getKeyStroke(
					KeyEvent.VK_Q, KeyEvent.CTRL_MASK));
			quitProgram.addActionListener(new ActionListener() {					// exiting program
				public void actionPerformed(ActionEvent evt) {
					try {
						// The log is flushed and closed, the placeholder deleted, preferences
						// saved, and the program ends.
						log.flush();
						log.close();
						if (logFileName.equals("none")) {
							File f = new File(logFileName);
							f.delete();
						}
					}	
					catch (IOException e) {
						JOptionPane.showMessageDialog(null,  "Could not close log file", "Warning", JOptionPane.WARNING_MESSAGE);
					}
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
		// Shortcuts use modifier: Command on Mac, Ctrl elsewhere.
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
		// Item and flag start equal, and each click toggles both, so they stay in step.
		useFFTypes.setState(forceFieldFlag);							// default true
		useFFTypes.addActionListener(new ActionListener() {				// default: on
			public void actionPerformed(ActionEvent evt) {				// true: overwrite existing FF types
				forceFieldFlag = !forceFieldFlag;						// false: keep existing FF types
			}
		});
		fileMenu.add(useFFTypes);

		// On Mac the log item goes into the File menu instead, and the log file is opened here.
		if (systemIndicator == MAC) {

			fileMenu.addSeparator();

			JMenuItem logFile = new JMenuItem("write log file...");

			try {
				log = new FileWriter(logFileName);
				log.write(bioVersion + " Example Laboratory Sampletown\n\n");
			}

			catch (IOException e) {
				JOptionPane.showMessageDialog(null,  "Could not open log file", "Warning", JOptionPane.WARNING_MESSAGE);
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

		// Enabled only while undoFlag is set; see validateMenuItems.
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
		// Resets the preference variables, including frameWidth, frameHeight, posX and posY, but
		// the frame itself is not resized or moved here.
		resetPrefs.addActionListener(new ActionListener() {					// reset preference variables to their initial values 
			public void actionPerformed(ActionEvent evt) {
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

		// Extended modifier masks, combined into one accelerator.
		int onmask;
		if (systemIndicator == MAC) {								// Mac 
			onmask = (KeyEvent.META_DOWN_MASK | KeyEvent.ALT_DOWN_MASK);
		}
		else {													// non-Mac
			onmask = (KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK);
		}
		// The key is G, combined with onmask. On Mac this gives Meta+Alt+G; elsewhere it gives
		// Ctrl+Alt+G.
		int dig = KeyEvent.VK_G;
		// Ctrl+Alt+G or Command+Alt+G, leaving plain modifier+G for the stick model item.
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

		// modifier+V toggles the drawing of the HEV and LPV vectors.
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

		// Starts checked, as peptGrow is true by default.
		JCheckBoxMenuItem peptideGrow = new JCheckBoxMenuItem("grow mode");
		peptideGrow.setState(peptGrow);
		peptideGrow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				peptideGrowAction(evt);
			}
		});
		peptideMenu.add(peptideGrow);

		peptideMenu.addSeparator();

		// onmask2 adds Shift, so residue shortcuts do not clash with the plain modifier shortcuts.
		int onmask2;
		String filePath = libDirectory+"PeptideLib";
		File file = new File(filePath);

		// A missing PeptideLib leaves the Peptide menu with its two fixed items and peptideNum at
		// 0.
		if (file.exists()) {

			if (systemIndicator == MAC) {								// Mac
				onmask2 = (KeyEvent.META_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
			}
			else {													// non-Mac
				onmask2 = (KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
			}

			try {

				FileReader fr = new FileReader(file);
				BufferedReader br = new BufferedReader(fr);
				String line;
				int npept = 0;

				while ((line = br.readLine()) != null) {

					// Lines containing ATOM or END anywhere are skipped, and every other line
					// names a residue, so header lines must be the only lines without those words.
					if (line.contains("ATOM") || line.contains("END"))

						continue;
					else {
						line = line.trim();
						// Each header needs at least two tokens: the name and a key character.
						String[] s = line.split("\\s+");
						String name = s[0];
						peptideLabel.add(name);

						JMenuItem peptid = new JMenuItem(name);

						// second column holds the accelerator key, '*' for none
						char code = ' ';
						// An upper-case letter or a digit works directly as a key code: 'A' is 65,
						// which equals KeyEvent.VK_A.
						code = s[1].charAt(0);
						if (code != '*') {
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

				br.close();
				// Read errors are ignored in the catch below; the menu keeps the items read before
				// them.
				peptideNum = npept;

			} catch(IOException e) {}
		}

		JMenu nucleicMenu = new JMenu("Nucleic");
		menu.add(nucleicMenu);
		filePath = libDirectory+"NucleicLib";
		file = new File(filePath);
		if (file.exists()) {

			// Nucleic items get modifier plus 1, 2, 3 and so on, in file order.
			int which = KeyEvent.VK_1;	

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
				br.close();

			}catch(IOException e) {} 
		}

		// The Carbohydrate and Organic menus have no shortcuts and are added to the bar after
		// filling.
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
				br.close();


			}catch(IOException e) {} 
		}
		menu.add(carboMenu);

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
				br.close();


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

		// All model items start disabled, since no atoms exist yet.
		validateMenuItems();
		initializeFlag = false;
	}


    /** Check if and which menu items are to be enabled/disabled. */
    public static void validateMenuItems() {

        // flag is true when any atom exists. Each item is enabled from flag plus one extra
        // condition where needed: more than one model part for best fit, peptideModel for the
        // receptor and peptide items, metalFlag for the metal items, fewer than 300 atoms for the
        // bond view update. Undo depends only on undoFlag, and ribbon options are always enabled.
        // Call this after any change to these values.
        boolean flag=false;
        
        if (atom.size()>0)
            flag=true;
        else
            flag=false;
        
        if (flag) addModel.setEnabled(true); else addModel.setEnabled(false);
        if (flag) tileModels.setEnabled(true); else tileModels.setEnabled(false);
        if (flag) pdbExtended.setEnabled(true);
        else pdbExtended.setEnabled(false);
        if (flag) pdbStandard.setEnabled(true);
        else pdbStandard.setEnabled(false);
        if (flag) bioFormat.setEnabled(true);
        else bioFormat.setEnabled(false);
        
        if (flag) macroModelFormat.setEnabled(true);
        else macroModelFormat.setEnabled(false);
        if (flag) saveView.setEnabled(true);
        else saveView.setEnabled(false);

        if(undoFlag) undo.setEnabled(true); else undo.setEnabled(false);
        if(flag && modelPart > 1) bestFit.setEnabled(true);
        else bestFit.setEnabled(false);

        if (flag) minimize.setEnabled(true); else minimize.setEnabled(false);
        if (flag) constraintRefinement.setEnabled(true); else constraintRefinement.setEnabled(false);
        if (flag) coordinates.setEnabled(true); else coordinates.setEnabled(false);
        if (flag) bonds.setEnabled(true); else bonds.setEnabled(false);
        if (flag) angles.setEnabled(true); else angles.setEnabled(false);
        if (flag) torsions.setEnabled(true); else torsions.setEnabled(false);
        if (flag) automaticH.setEnabled(true);
        else automaticH.setEnabled(false);
        if (flag && peptideModel) missingH.setEnabled(true);
        else missingH.setEnabled(false);
        if (flag && peptideModel) polarH.setEnabled(true);
        else polarH.setEnabled(false);
        if (flag && peptideModel) orientH.setEnabled(true);
        else orientH.setEnabled(false);
        if (flag && peptideModel) solvate.setEnabled(true);
        else solvate.setEnabled(false);
        if (flag) addAtom.setEnabled(true); else addAtom.setEnabled(false);
        if (flag) removeHLigand.setEnabled(true);
        else removeHLigand.setEnabled(false);
        if (flag)  removeHApolar.setEnabled(true);
        else removeHApolar.setEnabled(false);
        if (flag) removeHAll.setEnabled(true);
        else removeHAll.setEnabled(false);
        if (flag) drawHBonds.setEnabled(true);
        else drawHBonds.setEnabled(false);
        if (flag) drawHEV.setEnabled(true);
        else drawHEV.setEnabled(false);
        if (flag) removeMolecule.setEnabled(true);
        else removeMolecule.setEnabled(false);
        if (flag) keepMolecule.setEnabled(true);
        else keepMolecule.setEnabled(false);
        if (flag) removeInteratomic.setEnabled(true);
        else removeInteratomic.setEnabled(false);
        if (flag && peptideModel) aminoEnd.setEnabled(true);
        else aminoEnd.setEnabled(false);
        if (flag && peptideModel) carboxylEnd.setEnabled(true);
        else carboxylEnd.setEnabled(false);
        if (flag && peptideModel) mutatePeptide.setEnabled(true);
        else mutatePeptide.setEnabled(false);
        if(flag) changeResidue.setEnabled(true); 
        else changeResidue.setEnabled(false);
        if(flag && peptideModel) findResidue.setEnabled(true);
        else findResidue.setEnabled(false);
        if (flag) centerAtom.setEnabled(true);
        else centerAtom.setEnabled(false);
        if (flag) centerLigand.setEnabled(true);
        else centerLigand.setEnabled(false);
        if (flag) invertStereo.setEnabled(true);
        else invertStereo.setEnabled(false);
        if (flag) changeForceField.setEnabled(true);
        else changeForceField.setEnabled(false);
        if (flag) assignForceField.setEnabled(true);
        else assignForceField.setEnabled(false);
        if (flag) assignCharges.setEnabled(true);
        else assignCharges.setEnabled(false);
        if (flag && metalFlag) chargeTransfer.setEnabled(true);
        else chargeTransfer.setEnabled(false);
        if (flag && metalFlag) metalCenter.setEnabled(true);
        else metalCenter.setEnabled(false);
        if (flag) stereo.setEnabled(true);
        else stereo.setEnabled(false);
        if (flag) glassesStereo.setEnabled(true);
        else glassesStereo.setEnabled(false);
        if (flag) atomLabels.setEnabled(true);
        else atomLabels.setEnabled(false);
        if (flag) atomCharges.setEnabled(true);
        else atomCharges.setEnabled(false);
        if (flag) forceFieldTypes.setEnabled(true);
        else forceFieldTypes.setEnabled(false);
        // A fixed 300 here, separate from bondLimit.
        if (flag && atom.size() < 300) updateBondView.setEnabled(true);
        else updateBondView.setEnabled(false);
        if (flag) bumpCheck.setEnabled(true);
        else bumpCheck.setEnabled(false);
        if (flag) slicing.setEnabled(true);
        else slicing.setEnabled(false);
        if (flag) defineWS.setEnabled(true);
        else defineWS.setEnabled(false);
        if (flag) displayWS.setEnabled(true);
        else displayWS.setEnabled(false);
        if (flag) clipping.setEnabled(true);
        else clipping.setEnabled(false);
        if (flag) colorAtom.setEnabled(true);
        else colorAtom.setEnabled(false);
        if (flag) lineModel.setEnabled(true);
        else lineModel.setEnabled(false);
        if (flag) stickModel.setEnabled(true);
        else stickModel.setEnabled(false);
        if (flag) spaceFillingModel.setEnabled(true);
        else spaceFillingModel.setEnabled(false);
        if (flag && peptideModel) ribbonModel.setEnabled(true);
        else ribbonModel.setEnabled(false);
        ribbonOption.setEnabled(true);
    }
    
    /**
     * Read in database files, parameters, set initial parameters
     */
    private void prepareProgram() {

        // Read in model parameters from preferences

        initPreferenceVariables();
        // Order matters: initGlobalVariables computes cosInc and sinInc from the default
        // deltaAngle before applyPreferences reads a stored step, and it sets the default colour
        // table that readBioXData then replaces.
        initGlobalVariables();
        // Stored preferences override the defaults and set the frame size and position.
        applyPreferences();

        // Read database files

        readBioXData();                     // Read in BioX databases
        // These readers end the program if their file is missing; for PeptideNames the user is
        // first asked where it is.
        readPeptideNames();                 // Read in Peptide names
        readPeptideParameters();            // Read in peptide parameters
        readMetalData();                    // Read in metal data
        Model.readForceFieldData();         // Read force field definitions

        // Calculate various parameters

        setCutoffValues();      // Set parameters for various cutoffs
        // The derived cutoffs were computed just before from the CUT values of the data file, and
        // the van der Waals table needs the force field data read by Model.readForceFieldData.
        recalculateVdW();
        recalculateHydrogenBonds();
        // Overrides any stereo separation read from the DISPLAY section.
        stereoSep=1.0;                      // Set default stereo separation
        logText.setCaretPosition(
                logText.getDocument().getLength()); // Scroll to end of log
    }

    /** Save the current parameter settings to the user preferences. */
    private void savePreferences() {

        // Stores each setting under a fixed key as a comma-joined string; single values get a
        // trailing comma that explode drops when reading, so searchRadius 6.0 is stored as "6.0,".
        // Any exception ends the save without a message.
        String istring;

        try {

            // applyPreferences reads the same node path; the two must change together.
            String pathName = "/ch/biograf/BioX";
            Preferences root=Preferences.userRoot();
            Preferences node=root.node(pathName);

            // Format background color parameters
            
            istring=gradientColorTop[0]+","+gradientColorTop[1]+","+
                    gradientColorTop[2]+","+gradientColorTop[3];
            node.put("gradTop",istring);
            istring=gradientColorBottom[0]+","+gradientColorBottom[1]+","+
                    gradientColorBottom[2]+","+gradientColorBottom[3];
            node.put("gradBottom",istring);
            istring=backColor[0]+","+backColor[1]+","+backColor[2]+","+
                    backColor[3];
            node.put("backcol",istring);
        
            // Format search radius parameters
            
            istring=searchRadius+",";
            node.put("search",istring);

            // Format constraint parameters

            istring=constraintConst+",";
            node.put("constraint",istring);

            // Format hbond parameters

            istring = dminHBond+","+dmaxHBond;
            node.put("hbond",istring);
        
            // Format step parameters

            istring = step+","+deltaAngle;
            node.put("step",istring);
        
            // Format glasses parameter

            istring = glassesType+",";
            node.put("glasses",istring);

            // Format bump parameter

            istring = bumpFact+",";
            node.put("bump",istring);

            // Format slice parameter

            istring = slice+",";
            node.put("slice",istring);

            // Format ws parameter

            istring = wsRadius+",";
            node.put("ws",istring);

            // Format clip parameter

            istring = clipRadius+",";
            node.put("clip",istring);

            // Format coil model protein parameters

            istring = coilColorIndex+","+coilradius;
            node.put("coil",istring);

            // Format helix model protein parameters

            istring = helixColorIndex+","+helixthickness+","+helixwidth;
            node.put("helix",istring);

            // Format strand model protein parameters

            istring = strandColorIndex+","+strandthickness+","+strandwidth;
            node.put("strand",istring);

            // Format segment parameter

            istring = segments+",";
            node.put("segment",istring);

            // Format draw parameters

            istring = drawAlphaFlag+","+startEndFlag+","+drawLigandFlag;
            // Booleans go out as true or false and are read back by comparing with "true".
            node.put("draw",istring);

            // Format nonbond parameters

            istring = nonbondColorIndex+","+nonbondLineWidth+","+
                       nonbondLabelColor;
            node.put("nonbond",istring);

            // Format hbond parameters

            istring = hbondColorIndex+","+hbondLineWidth;
            node.put("hbondcol",istring);

            // Format metal parameters

            istring = metalLineWidth+",";
            node.put("metal",istring);
        
            // Format color parameters

            istring = atomColorIndex+","+torsionColorIndex+","+
                       residueColorIndex+","+ffColorIndex;
            node.put("color",istring);

            // Format phi and psi parameters

            istring = phi+","+psi;
            node.put("phi",istring);

            // Format svflg parameter
            
            istring = svflg+",";
            node.put("svflg",istring);
        
            // Format vdw factor parameter

            istring = vdwf+",";
            node.put("vdwf",istring);

            // Format H bond factor parameter

            istring = hbf+",";
            node.put("hbf",istring);

            // Format scan flag parameter
            
            istring = scanflg+",";
            // Only the first character is read back.
            node.put("scanflg",istring);
        
            // Format zsvflg parameter
            
            istring = zsvflg+",";
            node.put("zsvflg",istring);

            // Format solvent radius parameter

            istring = solv_rad+",";
            node.put("solvrad",istring);

            // Format multibond flag parameter
            
            istring = multibondFlag+",";
            node.put("multibond",istring);
    
            // Format fwidth parameter
          
            istring = frameWidth+",";
            // The frame geometry saved is the content size without decoration, as componentResized
            // computes it.
            node.put("fwidth",istring);
        
            // Format fheight parameter
          
            istring = frameHeight+",";
            node.put("fheight",istring);
        
            // Format posx parameter
          
            istring = posX+",";
            node.put("posx",istring);
        
            // Format posy parameter
          
            istring = posY+",";
            node.put("posy",istring);
        }
        catch(Exception ex) { 
        }

    }

    /** Apply current parameter preference settings. */
    private void applyPreferences() {

        // Reads each key back if present and parses its fields in the order savePreferences wrote
        // them. A missing node returns at once, leaving the frame as the constructor sized it; a
        // parse error jumps to the catch, skips all later keys, and still sizes the frame from
        // whatever was set.
        String istring;

        try {

            String pathName = "/ch/biograf/BioX";
            Preferences root=Preferences.userRoot();
            if(!root.nodeExists(pathName)) return;
            Preferences node=root.node(pathName);
        
            // Apply background color parameters
            
            istring=node.get("gradTop",null);
            if(istring!=null) {
                // Four RGBA floats; fewer fields throw and end the reading.
                String[] str = explode(istring,",");
                gradientColorTop[0]=Float.parseFloat(str[0]);
                gradientColorTop[1]=Float.parseFloat(str[1]);
                gradientColorTop[2]=Float.parseFloat(str[2]);
                gradientColorTop[3]=Float.parseFloat(str[3]);
            }
            istring=node.get("gradBottom",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                gradientColorBottom[0]=Float.parseFloat(str[0]);
                gradientColorBottom[1]=Float.parseFloat(str[1]);
                gradientColorBottom[2]=Float.parseFloat(str[2]);
                gradientColorBottom[3]=Float.parseFloat(str[3]);
            }
            istring=node.get("backcol",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                backColor[0]=Float.parseFloat(str[0]);
                backColor[1]=Float.parseFloat(str[1]);
                backColor[2]=Float.parseFloat(str[2]);
                backColor[3]=Float.parseFloat(str[3]);
            }
            // Apply search radius parameters
        
            istring=node.get("search",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                searchRadius=Double.parseDouble(str[0]);
            }
        
            // Apply constraint refinement parameters
        
            istring=node.get("constraint",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                constraintConst =Double.parseDouble(str[0]);
            }
        
            // Apply hbond parameters
        
            istring=node.get("hbond",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                dminHBond =Double.parseDouble(str[0]);
                dmaxHBond =Double.parseDouble(str[1]);
            }

            // Apply step parameters
        
            istring=node.get("step",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                step =Double.parseDouble(str[0]);
                deltaAngle =Double.parseDouble(str[1]);
            }
        
            // Apply glasses parameters

            istring=node.get("glasses",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                glassesType=Integer.parseInt(str[0]);
            }

            // Apply bump parameters

            istring=node.get("bump",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                bumpFact=Double.parseDouble(str[0]);
            }

            // Apply slice parameters

            istring=node.get("slice",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                slice=Double.parseDouble(str[0]);
            }

            // Apply wsradius parameters

            istring=node.get("ws",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                wsRadius=Double.parseDouble(str[0]);
            }

            // Apply clip parameters

            istring=node.get("clip",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                clipRadius=Double.parseDouble(str[0]);
            }

            // Apply coil parameters

            istring=node.get("coil",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                coilColorIndex = Integer.parseInt(str[0]);
                coilradius=Double.parseDouble(str[1]);
            }

            // Apply helix parameters

            istring=node.get("helix",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                helixColorIndex = Integer.parseInt(str[0]);
                helixthickness=Double.parseDouble(str[1]);
                helixwidth=Double.parseDouble(str[2]);
            }

            // Apply strand parameters

            istring=node.get("strand",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                strandColorIndex = Integer.parseInt(str[0]);
                strandthickness=Double.parseDouble(str[1]);
                strandwidth=Double.parseDouble(str[2]);
            }
        
            // Apply segment parameters

            istring=node.get("segment",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                segments = Integer.parseInt(str[0]);
            }

            // Apply draw parameters

            istring=node.get("draw",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                if(str[0].equals("true")) drawAlphaFlag = true;
                else drawAlphaFlag = false;
                if(str[1].equals("true")) startEndFlag = true;
                else startEndFlag = false;
                if(str[2].equals("true")) drawLigandFlag = true;
                else drawLigandFlag = false;
            }

            // Apply non-bond parameters

            istring=node.get("nonbond",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                nonbondColorIndex = Integer.parseInt(str[0]);
                nonbondLineWidth = Float.parseFloat(str[1]);
                nonbondLabelColor = Integer.parseInt(str[2]);
                // Also prints the line width to standard output.
                System.out.println("line "+nonbondLineWidth);
            }

            // Apply hbond parameters

            istring=node.get("hbondcol",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                hbondColorIndex = Integer.parseInt(str[0]);
                hbondLineWidth = Float.parseFloat(str[1]);
            }

            // Apply metal parameters

            istring=node.get("metal",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                metalLineWidth = Float.parseFloat(str[0]);
            }

            // Apply color parameters

            istring=node.get("color",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                atomColorIndex = Integer.parseInt(str[0]);
                torsionColorIndex = Integer.parseInt(str[1]);
                residueColorIndex = Integer.parseInt(str[2]);
                // A fourth field is optional; with three fields ffColorIndex keeps its current
                // value.
                if (str.length > 3) ffColorIndex = Integer.parseInt(str[3]);
            }

            // Apply phi and psi parameters

            istring = phi+","+psi;
            istring=node.get("phi",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                phi =Double.parseDouble(str[0]);
                psi =Double.parseDouble(str[1]);
            }
        
            // Apply svflg parameters

            istring=node.get("svflg",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                if(str[0].equals("true")) svflg = true;
                else svflg = false;
            }
        
            // Apply vdwf parameters

            istring=node.get("vdwf",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                vdwf =Double.parseDouble(str[0]);
            }
        
            // Apply hbf parameters

            istring=node.get("hbf",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                hbf =Double.parseDouble(str[0]);
            }
        
            // Apply scanflg parameters

            istring=node.get("scanflg",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                // Only the first character of the stored value is used.
                scanflg=str[0].charAt(0);
            }
        
            // Apply zsvflg parameters

            istring=node.get("zsvflg",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                if(str[0].equals("true")) zsvflg = true;
                else zsvflg = false;
            }
        
            // Apply solvent radius parameters

            istring=node.get("solvrad",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                solv_rad =Double.parseDouble(str[0]);
            }
        
            // Apply multibond flag parameters

            istring=node.get("multibond",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                if(str[0].equals("true")) multibondFlag = true;
                else multibondFlag = false;
            }
        
            // Apply fwidth parameters

            istring=node.get("fwidth",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                frameWidth =Integer.parseInt(str[0]);
            }
        
            // Apply fheight parameters

            istring=node.get("fheight",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                frameHeight =Integer.parseInt(str[0]);
            }
        
            // Apply posx parameters

            istring=node.get("posx",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                posX =Integer.parseInt(str[0]);
            }
        
            // Apply posy parameters

            istring=node.get("posy",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                posY =Integer.parseInt(str[0]);
            }
        }
        catch(Exception ex) { 
        }
        // Applied after all keys: the saved content size plus decoration, at the saved position.
        frame.setSize(frameWidth+15,frameHeight+55);
        frame.setLocation(posX,posY);
    }

    /**
     * Splits on any character of sep and skips empty tokens, so "6.0," gives one token and "1,,2"
     * gives two; an empty string gives an empty array.
     */
    private static String[] explode(String str, String sep) {
	StringTokenizer tokenizer = new StringTokenizer(str, sep);
	int ct = tokenizer.countTokens();
	String[] tokens = new String[ct];
	for (int i = 0; i < ct; i++) {
	    tokens[i] = tokenizer.nextToken();
	}

	return tokens;
    }

    /**
     * Derives the squared distances and spline constants the energy code uses from the on, off and
     * save cutoffs. With the defaults electrostatics give 100, 90.25, (10 + 2)^2 = 144, 28.5 and
     * (10 - 9.5)^3 = 0.125; van der Waals and metals give 49, 42.25, 81, 19.5 and 0.125; hydrogen
     * bonds 25, 20.25, 49, 13.5 and 0.125. It must run again whenever a cutoff changes.
     */
    private void setCutoffValues() {
	// electrostatic
	cutoff_swoffee = BioX.cutoff_offee * BioX.cutoff_offee;
	cutoff_swonee = BioX.cutoff_onee * BioX.cutoff_onee;
	cutoff_cutee = BioX.cutoff_offee + BioX.cutoff_save;
	cutoff_cutee *= BioX.cutoff_cutee;

	cutoff_onee3 = 3.0 * BioX.cutoff_onee;
	cutoff_off_onee = BioX.cutoff_offee - BioX.cutoff_onee;
	cutoff_off_onee = Math.pow(cutoff_off_onee, 3.0);

	// vdW
	cutoff_swoffvdw = BioX.cutoff_offvdw * BioX.cutoff_offvdw;
	cutoff_swonvdw = BioX.cutoff_onvdw * BioX.cutoff_onvdw;
	cutoff_cutvdw = BioX.cutoff_offvdw + BioX.cutoff_save;
	cutoff_cutvdw *= BioX.cutoff_cutvdw;

	cutoff_onvdw3 = 3.0 * BioX.cutoff_onvdw;
	cutoff_off_onvdw = BioX.cutoff_offvdw - BioX.cutoff_onvdw;
	cutoff_off_onvdw = Math.pow(cutoff_off_onvdw, 3.0);

	// H-Bond
	cutoff_swoffhb = BioX.cutoff_offhb * BioX.cutoff_offhb;
	cutoff_swonhb = BioX.cutoff_onhb * BioX.cutoff_onhb;
	cutoff_cuthb = BioX.cutoff_offhb + BioX.cutoff_save;
	cutoff_cuthb *= BioX.cutoff_cuthb;

	cutoff_onhb3 = 3.0 * BioX.cutoff_onhb;
	cutoff_off_onhb = BioX.cutoff_offhb - BioX.cutoff_onhb;
	cutoff_off_onhb = Math.pow(cutoff_off_onhb, 3.0);

	// metal
	cutoff_swonmet = BioX.cutoff_onmet * BioX.cutoff_onmet;
	cutoff_swoffmet = BioX.cutoff_offmet * BioX.cutoff_offmet;
	cutoff_cutmet = BioX.cutoff_offmet + BioX.cutoff_save;
	cutoff_cutmet *= BioX.cutoff_cutmet;

	cutoff_onmet3 = 3.0 * BioX.cutoff_onmet;
	cutoff_off_onmet = BioX.cutoff_offmet - BioX.cutoff_onmet;
	cutoff_off_onmet = Math.pow(cutoff_off_onmet, 3.0);
    }

    /**
     * Builds one pair coefficient entry for each combination of parameter types: radii add and
     * well depths combine as a geometric mean, with a = e0 r0^12 and c = 2 e0 r0^6, so a/r^12 -
     * c/r^6 is lowest at r = r0 with value -e0. A new type is recognised when atype differs from
     * the previous entry, so entries of one type must be adjacent. Example: radii 1.0 and depths
     * 0.1 give r0 2, a 409.6 and c 12.8.
     */
    private void recalculateVdW() {
	vanderWaals.clear();
	int ci = 0, cj = 0;
	double r0, r6, r12, e0, a, c;
	VdWList pac;
	for (int m = 0; m < Model.vdwPara.size(); m++) {
	    VdWPara pin = Model.vdwPara.get(m);
	    if (pin.atype != ci) {
		ci = pin.atype;
		cj = 0;
		for (int mm = 0; mm < Model.vdwPara.size(); mm++) {
		    VdWPara ppin = Model.vdwPara.get(mm);
		    if (ppin.atype != cj) {
			cj = ppin.atype;
			r0 = pin.r0 + ppin.r0;
			r6 = Math.pow(r0, 6.0);
			r12 = Math.pow(r0, 12.0);
			e0 = pin.e0 * ppin.e0;
			e0 = Math.sqrt(e0);
			a = e0 * r12;

			// attractive
			c = 2.0 * e0 * r6;
			pac = new VdWList();
			pac.a = a;
			pac.c = c;
			vanderWaals.add(pac);
		    }
		}
	    }
	}
    }

    /**
     * Appends one entry per Model.hbPara entry in a 12-10 form: a = 5 e0 r0^12 and c = 6 e0 r0^10,
     * so a/r^12 - c/r^10 is lowest at r0 with value -e0. Example: r0 2 and e0 1 give a 20480 and c
     * 6144.
     */
    private void recalculateHydrogenBonds() {
	for (HBPara p : Model.hbPara) {
	    double r0 = p.r0;
	    double e0 = p.e0;
	    double d10 = Math.pow(r0, 10.0);
	    double d12 = Math.pow(r0, 12.0);
	    double a = 5.0 * e0 * d12;
	    double c = 6.0 * e0 * d10;
	    VdWList phb = new VdWList();
	    phb.a = a;
	    phb.c = c;
	    HBac.add(phb);
	}
    }

    /**
     * Sets every value that savePreferences stores back to its default; it runs at start-up before
     * stored values are applied and again from the Tools reset item.
     */
    private void initPreferenceVariables() {
	// All background and gradient components, alpha included, start at zero.
	BioX.backColor[0] = 0.0f;
	BioX.backColor[1] = 0.0f;
	BioX.backColor[2] = 0.0f;
	BioX.backColor[3] = 0.0f;

	BioX.gradientColorTop[0] = 0.0f;
	BioX.gradientColorTop[1] = 0.0f;
	BioX.gradientColorTop[2] = 0.0f;
	BioX.gradientColorTop[3] = 0.0f;

	BioX.gradientColorBottom[0] = 0.0f;
	BioX.gradientColorBottom[1] = 0.0f;
	BioX.gradientColorBottom[2] = 0.0f;
	BioX.gradientColorBottom[3] = 0.0f;

	BioX.searchRadius = 6.0;

	BioX.constraintConst = 25.0;

	BioX.dminHBond = 1.6;
	BioX.dmaxHBond = 2.2;

	BioX.step = 0.1;
	BioX.deltaAngle = 4.0;

	BioX.glassesType = 0;

	BioX.bumpFact = 0.891;
	BioX.slice = 10.0;
	BioX.wsRadius = 6.0;
	BioX.clipRadius = 12.0;

	// Ribbon colours 16, 14 and 2 are yellow, orange and green in the default colour table.
	BioX.coilColorIndex = 16;
	BioX.helixColorIndex = 14;
	BioX.strandColorIndex = 2;

	BioX.coilradius = 0.2;
	BioX.helixthickness = 0.3;
	BioX.helixwidth = 2.4;
	BioX.strandthickness = 0.6;
	BioX.strandwidth = 2.0;
	BioX.segments = 6;
	BioX.drawAlphaFlag = false;
	BioX.startEndFlag = false;
	BioX.drawLigandFlag = false;

	BioX.nonbondColorIndex = 19;
	BioX.nonbondLineWidth = 1.0f;
	BioX.nonbondLabelColor = 0;

	BioX.hbondColorIndex = 16;
	BioX.hbondLineWidth = 1.0f;

	BioX.metalLineWidth = 1.0f;

	BioX.atomColorIndex = 0;
	BioX.torsionColorIndex = 0;
	BioX.residueColorIndex = 14;

	BioX.ffColorIndex = 16;

	// Default backbone angles, the same pair peptideParasAction uses for its first choice.
	BioX.phi = -54.8;
	BioX.psi = -50.4;

	BioX.svflg = false;
	BioX.zsvflg = false;

	BioX.scanflg = 's';
	BioX.solv_rad = 7.0;
	BioX.vdwf = 0.891;
	BioX.hbf = 0.913;

	BioX.multibondFlag = true;

	// Default content size 1200 by 800 at screen position 15, 30.
	BioX.frameWidth = 1200;
	BioX.frameHeight = 800;
	BioX.posX = 15;
	BioX.posY = 30;

    }

    /**
     * Sets start-up values that are not stored in preferences: flags, minimizer settings, cutoffs,
     * hydrogen placement geometry, the identity view transform and the 20-entry default colour
     * table. readBioXData may later replace the cutoffs, minimizer settings and colours from the
     * data file.
     */
    private void initGlobalVariables() {
	BioX.minimizerFlag = false;
	BioX.moveAll = true;
	BioX.bumpFlag = false;
	// The default 4 degrees gives cosInc about 0.99756 and sinInc about 0.06976.
	BioX.cosInc = Math.cos(Math.toRadians(deltaAngle));
	BioX.sinInc = Math.sin(Math.toRadians(deltaAngle));

	Hydrogen.chDist = 1.08;
	Hydrogen.cnDist = 1.02;
	Hydrogen.threeAng = 110.0;
	Hydrogen.twoAng = 110.0;
	Hydrogen.twoNAng = 120.0;

	BioX.scaleInc = 0.98;

	BioX.stereoRot = 3.0;

	BioX.atomHit = 6;
	BioX.bondHit = 4;

	BioX.ref = 0;
	BioX.fit = 0;

	// Default on and off pairs, each 0.5 apart; setCutoffValues derives the rest later.
	BioX.cutoff_onee = 9.5;
	BioX.cutoff_offee = 10.0;

	BioX.cutoff_onvdw = 6.5;
	BioX.cutoff_offvdw = 7.0;

	BioX.cutoff_onhb = 4.5;
	BioX.cutoff_offhb = 5.0;

	BioX.cutoff_onmet = 6.5;
	BioX.cutoff_offmet = 7.0;
	BioX.cutoff_save = 2.0;

	BioX.whichMinimizer = 2;
	BioX.maxCycles = 100;
	BioX.NBUpdate = 20;
	BioX.minRMS = 0.1;
	BioX.converge = 0.1;
	BioX.minEnergy = 0.001;
	BioX.minStep = 0.001;

	BioX.listNonbonded = false;
	BioX.ntrial = 6;

	BioX.atom1 = null;
	BioX.atom2 = null;
	BioX.atom3 = null;
	BioX.atom4 = null;

	BioX.labelSize = 9.0f;

	BioX.metalFlag = false;
	BioX.labelAllFlag = false;

	BioX.chargeTransferFlag = 'y';
	BioX.dynamicCTFlag = 'd';
	BioX.directionalCTFlag = 'd';

	BioX.phi = -54.8;
	BioX.psi = -50.4;
	BioX.peptGrow = true;

	BioX.individualFlag = false;
	BioX.cuflg = 'n';

	BioX.quickSaveFlag = false;

	BioX.gradientFlag = false;

	// Identity rotation, fix of 1 in each axis and zero dc, so transferToDisplay then shifts every
	// coordinate by -1 in each axis.
	for (int i = 0; i < 3; i++) {
	    BioX.move[i] = 0.0;
	    BioX.fix[i] = 1.0;
	    BioX.dc[i] = 0.0;
	    for (int j = 0; j < 3; j++) {
		if (i == j) {
		    BioX.rot[i][j] = 1.0;
		} else {
		    BioX.rot[i][j] = 0.0;
		}
	    }
	}

	BioX.svflg = false;
	BioX.zsvflg = false;
	BioX.scanflg = 's';
	BioX.solv_rad = 7.0;
	BioX.vdwf = 0.891;
	BioX.hbf = 0.913;

	// Colour names and RGBA values for indices 0 to 19. getColorNum matches these names, so ATOMS
	// entries must use them or the names of the COLORS section.
	BioX.colName[0] = "white";
	BioX.col[0] = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };
	BioX.colName[1] = "black";
	BioX.col[1] = new float[] { 0.0f, 0.0f, 0.0f, 1.0f };
	BioX.colName[2] = "green";
	BioX.col[2] = new float[] { 0.0f, 0.63f, 0.0f, 1.0f };
	BioX.colName[3] = "blue";
	BioX.col[3] = new float[] { 0.0f, 0.0f, 0.83f, 1.0f };
	BioX.colName[4] = "red";
	BioX.col[4] = new float[] { 0.86f, 0.03f, 0.03f, 1.0f };
	BioX.colName[5] = "lightgray";
	BioX.col[5] = new float[] { 0.75f, 0.75f, 0.75f, 1.0f };
	BioX.colName[6] = "mediumgray";
	BioX.col[6] = new float[] { 0.5f, 0.5f, 0.5f, 1.0f };
	BioX.colName[7] = "darkgray";
	BioX.col[7] = new float[] { 0.23f, 0.23f, 0.23f, 1.0f };
	BioX.colName[8] = "sea";
	BioX.col[8] = new float[] { 0.0f, 0.46f, 1.0f, 1.0f };
	BioX.colName[9] = "skyblue";
	BioX.col[9] = new float[] { 0.4f, 0.68f, 1.0f, 1.0f };
	BioX.colName[10] = "brightgreen";
	BioX.col[10] = new float[] { 0.00f, 1.00f, 0.02f, 1.0f };
	BioX.colName[11] = "bluegreen";
	BioX.col[11] = new float[] { 0.01f, 0.78f, 0.62f, 1.0f };
	BioX.colName[12] = "cyan";
	BioX.col[12] = new float[] { 0.0f, 1.0f, 1.0f, 1.0f };
	BioX.colName[13] = "magenta";
	BioX.col[13] = new float[] { 0.95f, 0.03f, 0.52f, 1.0f };
	BioX.colName[14] = "orange";
	BioX.col[14] = new float[] { 1.0f, 0.39f, 0.01f, 1.0f };
	BioX.colName[15] = "pink";
	BioX.col[15] = new float[] { 1.0f, 0.75f, 0.8f, 1.0f };
	BioX.colName[16] = "yellow";
	BioX.col[16] = new float[] { 0.98f, 0.95f, 0.02f, 1.0f };
	BioX.colName[17] = "beige";
	BioX.col[17] = new float[] { 1.0f, 0.77f, 0.51f, 1.0f };
	BioX.colName[18] = "brown";
	BioX.col[18] = new float[] { 0.58f, 0.16f, 0.07f, 1.0f };
	BioX.colName[19] = "violet";
	BioX.col[19] = new float[] { 0.5f, 0.0f, 1.0f, 1.0f };
	// Only these first 20 rows are valid until readBioXData sets the count.
	BioX.howManyColors = 20;

	BioX.multibondFlag = true;
    }

    /**
     * Clears the model and everything tied to it: atoms, metal list, undo copies, marked distances
     * and hydrogen bonds, ligand boxes, picked atoms, the rotation centre, Display's stored
     * peptide and matrix values, counters and click mode flags. It unchecks the hydrogen bond and
     * vector menu items, so the menus must exist. The view rotation and translation are not
     * touched here.
     */
    public static void initWindowData() {
	BioX.atom.clear();
	BioX.metalList.clear();
	BioX.atomUndo.clear();

	BioX.nonbondList.clear();
	BioX.nonbondUndo.clear();

	BioX.hbondList.clear();
	BioX.hbondUndo.clear();

	BioX.ligBox.clear();

	BioX.atom1 = null;
	BioX.atom2 = null;
	BioX.atom3 = null;
	BioX.atom4 = null;

	Display.pept1 = null;
	Display.pept2 = null;
	Display.pept3 = null;
	Display.pept4 = null;
	Display.pept5 = null;
	Display.pept6 = null;

	BioX.torsAtom1 = null;
	BioX.torsAtom2 = null;
	BioX.torsAtom3 = null;
	BioX.torsAtom4 = null;

	BioX.refAtom = null;
	BioX.rotCenter = null;

	// Starting zoom for a new model.
	BioX.modelScale = 2.0;

	Display.pm11 = 0.0;
	Display.pm12 = 0.0;
	Display.pm13 = 0.0;
	Display.pm22 = 0.0;
	Display.pm23 = 0.0;
	Display.pm33 = 0.0;
	Display.pm41 = 0.0;
	Display.pm42 = 0.0;
	Display.pm43 = 0.0;

	Display.mm12 = 0.0;
	Display.mm13 = 0.0;
	Display.mm23 = 0.0;
	Display.mm41 = 0.0;
	Display.mm42 = 0.0;
	Display.mm43 = 0.0;

	// New models start as line drawings.
	BioX.drawingType = BioX.kShowLineDrawing;
	BioX.geometryInd = 0;
	BioX.nonbondInd = 0;
	BioX.makeInd = 0;
	Model.fileFormat = 0;
	BioX.modelPart = 0;
	BioX.whichMod = 0;
	BioX.connectInd = 0;
	BioX.connectPart = 0;
	BioX.addAtomInd = 0;
	BioX.atomPart = 0;
	BioX.growInd = 0;
	BioX.growNum = 0;
	BioX.numFit = 0;
	BioX.ref = 0;
	BioX.fit = 0;
	BioX.valid = 0;
	BioX.UNKNumber = 0;
	BioX.findResNumber = 0;
	BioX.invertAtomInd = 0;

	BioX.peptideModel = false;
	BioX.displayType = 0;
	BioX.currentResNumber = 0;

	BioX.clickAtomFlag = false;
	BioX.clickBondFlag = false;
	BioX.noConnFlag = false;
	BioX.torsionFlag = false;
	BioX.torsionClick = false;
	BioX.hydrogenFlag = false;
	BioX.invertFlag = false;
	BioX.changeFFTypeFlag = false;
	BioX.sliceFlag = false;
	BioX.geometryFlag = false;
	BioX.labelFlag = false;
	BioX.nonbondFlag = false;
	BioX.makeFlag = false;
	BioX.breakFlag = false;
	BioX.defineMolFlag = false;
	BioX.addAtomFlag = false;
	BioX.connectFlag = false;
	BioX.renameFlag = false;

	BioX.growModeFlag = false;

	BioX.killAtomFlag = false;

	BioX.bestFitFlag = false;
	BioX.removeMolFlag = false;
	BioX.keepMolFlag = false;

	BioX.changeResidueFlag = false;

	BioX.clipAtomFlag = false;

	BioX.vectorModeFlag = false;
	BioX.drawHEV.setState(false);

	BioX.hydBondFlag = false;
	BioX.drawHBonds.setState(false);

	BioX.findResFlag = false;

	BioX.defineWorkingSetFlag = false;
	BioX.setDefinedFlag = false;

	BioX.workingSetFlag = false;
	BioX.doubleBondFlag = false;
    }

    /**
     * Renumbers atNum from 1 in list order, counts each bond once from its lower-numbered end, and
     * writes the counts to sizeText. Example: a chain 1-2-3 counts the 1-2 bond at atom 1 and the
     * 2-3 bond at atom 2, giving "       3 atoms 2 bonds 1 model(s)" for one part. Code that
     * indexes atoms by atNum - 1 relies on this renumbering.
     */
    public static void updateModelSize() {
	int n, i;
	Atom at;

	int numAt = 0;
	for (n = 0; n < BioX.atom.size(); n++) {
	    at = BioX.atom.get(n);

	    numAt++;
	    at.atNum = numAt;
	}

	int numBo = 0;
	numAt = 0;
	for (n = 0; n < BioX.atom.size(); n++) {
	    at = BioX.atom.get(n);

	    numAt++;

	    // count each bond once, from its lower-numbered atom
	    for (i = 0; i < at.nb; i++) {
		if (at.bond[i].atNum > at.atNum) {
		    numBo++;
		}
	    }
	}

	String str = String
		.format("%8d atoms %d bonds %d model(s)\n", numAt, numBo, modelPart);
	BioX.sizeText.setText(str);
    }
	
	
	
	// readBioXData: read display options and parameters from BioXData file
	private void readBioXData () {
		// Reads BioXData from libDirectory in five passes, reopening the file for each: COLORS,
		// DISPLAY, CUT, MINIM and ATOMS. A missing section shows a warning and keeps the earlier
		// values; a missing file or read error ends the program. The settings are then written to
		// the log, which initMenus has already opened.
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
		    // On END the labelled continue resumes the scan for a further COLORS: line; each
		    // section starts again at index 0, so a later section overwrites the rows of an
		    // earlier one.
		    l1: while ((line = br.readLine()) != null) {
		    	if (line.contains("COLORS:")) {
		    		flag = true; numColor = 0;
		    		while (true) {
		                // Each colour line is a name and four floats, RGBA.
		                line = br.readLine(); line = line.trim(); s = line.split("\\s+");
 		    		    if (s[0].equals("END")) continue l1;
		    		    colName[numColor]    = s[0];
		    	        col[numColor][0] = Float.parseFloat(s[1]);
		    		    col[numColor][1] = Float.parseFloat(s[2]);
		    		    col[numColor][2] = Float.parseFloat(s[3]);
		    		    col[numColor][3] = Float.parseFloat(s[4]);
		    		    numColor++;
		    		    // Reading stops at 30 colours, the size of col; the outer loop then scans
		    		    // any remaining colour lines as ordinary lines.
		    		    if (numColor == 30) {
		    		    	JOptionPane.showMessageDialog(null, "Too many colors defined, ignore the rest",
		    		    			     "Warning", JOptionPane.WARNING_MESSAGE);
		    		    	break;
		    		    }
		    		}
		    	}
		    }
		    // Only the rows read from the file count as named colours from now on.
		    howManyColors = numColor;
		    br.close();
		    if (!flag) JOptionPane.showMessageDialog(null,"Entry COLORS: in BioXData file is missing, use default values","Warning",
                            JOptionPane.WARNING_MESSAGE);
		    
		    //***************** PART 2: Read DISPLAY options ********************
		    fr = new FileReader(file);
			br = new BufferedReader(fr);
		    flag = false;
		    while ((line = br.readLine()) != null) {
		        if (line.contains("DISPLAY:")) { 
		        	flag = true;
		            while (true) {
		            	line = br.readLine(); line = line.trim(); s = line.split("\\s+");
		                if (s[0].equals("END")) break;
		                // Any mode value other than mono turns stereo on.
		                if (s[0].equals("mode")) {
					        if (s[1].equals("mono")) {     // mono display
		        	            stereoFlag = false;
                            }
		                    else {
		        	            stereoFlag = true;
		                    }
		                }
		                else if (s[0].equals("stereo")) {
		                	// The separation read here is reset to 1.0 by prepareProgram
		                	// afterwards.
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
		            // CUT: is followed by five lines in fixed order: electrostatic on and off, van
		            // der Waals on and off, hydrogen bond on and off, metal on and off, then the
		            // save margin; the first could read "9.5 10.0".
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
		            // MINIM: is followed by seven single-value lines: minimizer, cycles, list
		            // update interval, RMS limit, energy limit, step limit and nonbond listing.
		            line = br.readLine(); line = line.trim(); s = line.split("\\s+");
		            whichMinimizer = Integer.parseInt(s[0]);

		            line = br.readLine(); line = line.trim(); s = line.split("\\s+");
		            maxCycles = Integer.parseInt(s[0]);
		      
		            line = br.readLine(); line = line.trim(); s = line.split("\\s+");
		            NBUpdate = Integer.parseInt(s[0]);
		
		            line = br.readLine(); line = line.trim(); s = line.split("\\s+");
		            minRMS = Double.parseDouble(s[0]);
	                // The RMS limit also becomes the minimizer's convergence value.
	                converge = minRMS;
		    
		            line = br.readLine(); line = line.trim(); s = line.split("\\s+");
		            minEnergy = Double.parseDouble(s[0]);
		    
		            line = br.readLine(); line = line.trim(); s = line.split("\\s+");
		            minStep = Double.parseDouble(s[0]);
		    
		            line = br.readLine(); line = line.trim(); s = line.split("\\s+");
		            // Only no turns the listing off; any other word turns it on.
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
		        if (line.contains("ATOMS:")) { 
		        	flag = true;
		            while (true) {
		            	// Each ATOMS line is a name, covalent radius, van der Waals radius and
		            	// colour name; the colour name is resolved with getColorNum, which needs
		            	// the COLORS pass above to have run.
		            	line = br.readLine(); line = line.trim(); s = line.split("\\s+");
		                if (s[0].equals("END")) break;
		                AtomPara ap = new AtomPara();
		                ap.atName = s[0];
		                ap.covRad = Double.parseDouble(s[1]);
		                ap.vdwRad = Double.parseDouble(s[2]);
		                ap.color = getColorNum(s[3]);

		                atomPara.add(ap);
		            }
		        }
		    }
		    br.close();
		    // numPar counts every atom parameter, including any added before this call.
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
            // Values other than 1 and 2 log no minimizer name.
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
	    // Linear search over the named colours; an unknown name gives 6, mediumgray in the default
	    // table. Example: red gives 4.
	    for (int i = 0; i < howManyColors; i++) {
	    	if (color.equals(colName[i])) return i;
	    }
	    return 6;
	}
	

    // ************************* readPeptideNames *****************************************
	private void readPeptideNames () {
	    // Reads residue names into peptideName. If the file is missing the user is asked where it
	    // is and cancelling ends the program; the chosen directory is also left in exeDirectory.
	    String filePath = libDirectory + "PeptideNames";
		File file = new File(filePath);
		// Check if file exists. Otherwise ask the user where it is located
		if (!file.exists()) {
		    FileDialog fileDia = new FileDialog(frame,"Where is the file <PeptideNames> ?",FileDialog.LOAD);
		    fileDia.setDirectory(userFilePath);
		    fileDia.setVisible(true);
		    String outName = fileDia.getFile();
		    if (outName == null) {
		        JOptionPane.showMessageDialog(null,"Could not open file <PeptideNames>","Error",JOptionPane.ERROR_MESSAGE);
		        System.exit(0);
		    }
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
			      // Lines whose first token is a lone # or with fewer than two tokens are skipped;
			      // from "ALA alanine" only ALA is kept.
			      if (s[0].equals("#") || s.length <= 1) continue;
			      String name = new String();
			      name = s[0];
			      peptideName.add(name);
		    }
		    br.close();
		}
		catch(IOException e) { 
			JOptionPane.showMessageDialog(null,"Could not open file <PeptideNames>","Error",
	    			JOptionPane.ERROR_MESSAGE);
	            System.exit(0);
		}
	}

    // ************************* readPeptideParameters *****************************************
	private void readPeptideParameters () {
		// Reads residue templates into peptidePara: a header line holding only the residue name,
		// then one line per atom up to END.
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
			      // Comments and single-character first tokens are skipped, and only a line with
			      // one token starts a residue.
			      if (s[0].equals("#") || s[0].length() <= 1) continue; // line is a comment, ignore
			      if (s.length != 1) continue; // this should be a residue name, ignore otherwise
			      rnam = s[0];
			      while (true) {
			                  line = br.readLine(); line = line.trim();
                              s = line.split("\\s+");
			                  if (s[0].equals("END")) break;
			                  pt = new PeptideAtomType();
			                  // Unused name slots hold empty strings rather than null.
			                  for (int i = 0; i < 6; i++) pt.name[i] = "";
			                  pt.resName = rnam;
			                  // Atom line fields: name, type, charge, then the backbone, DonAcc
			                  // and hybrid integers, then up to six more names. Example: "CA CT
			                  // 0.034 1 0 3 N C" stores N and C in name[0] and name[1].
			                  pt.atName = s[0];
			                  pt.atType = s[1];
			                  pt.q = Double.parseDouble(s[2]);
			                  pt.backbone = Integer.parseInt(s[3]);
			                  pt.DonAcc = Integer.parseInt(s[4]);
			                  pt.hybrid = Integer.parseInt(s[5]);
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
	    // Reads MetalData in four passes: metal names, ligand names, metal-ligand parameters and
	    // charge transfer parameters. Unlike readBioXData, a missing section gives no warning and
	    // just adds nothing.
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
		                // Fields: metal, ligand, coordination number, equilibrium distance and
		                // well depth.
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
		                // Fields: metal, coordination number, then three ionic values and three
		                // radii for O, N and S.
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
	    // Rebuilds the checkbox grid from scratch: one row per run of atoms sharing a viewPart,
	    // each row a show box with action command lig<k> and a delete box with del<k>. Every
	    // atom's lig is set to its row's command, which actionPerformed matches to show or hide
	    // atoms. Atoms of one part must be adjacent in the list; a part that reappears later gets
	    // a second row.
	    ligBox.clear();
	    deleteBox.clear();
		if(boxArea == null) boxArea = new JPanel();
 	    boxArea.removeAll();
 	    GridLayout grid = new GridLayout(0,2);
		boxArea.setLayout(grid); 
		JCheckBox box;
		if (pane == null) pane = new JScrollPane(boxArea);
        ligandPanel.setBorder(BorderFactory.createEmptyBorder());
		pane.setPreferredSize(new Dimension(270,ligandPanelHeight-5));
		pane.setBorder(BorderFactory.createLineBorder(new Color(0,0,0)));
		ligandPanel.add(pane,BorderLayout.WEST);
		int num = 0, oldPart = 0;
		String str,ligAction = "", delAction = ""; 
		for (int n = 0; n < atom.size(); n++) {  // loop over all atoms
			Atom at = atom.get(n);
			if (at.viewPart != oldPart) {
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
	    JCheckBox b = (JCheckBox) e.getSource();
	    // check if a ligand checkbox has been selected
	    for (int i = 0; i < ligBox.size(); i++) {
	    	JCheckBox c = ligBox.get(i);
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
	    	if (singleFlag) {  // single select
		    	// make sure that the button is selected, deselect the other ones
		    	for (int i = 0; i < ligBox.size(); i++) {
		    		JCheckBox cb = ligBox.get(i);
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
	    updateModelSize();
	    transferToDisplay();
	    panel.display(); // force display() call
	     
	}

    public void init(GLAutoDrawable drawable)
    {
        GL2 gl = drawable.getGL().getGL2();

        gl.setSwapInterval(1);
        gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
        gl.glShadeModel(GL2.GL_SMOOTH);

        gl.glEnable(GL.GL_BLEND);
        gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);

        gl.glEnable(GL2.GL_DEPTH_TEST);
        gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_AMBIENT, ambient, 0);
        gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_DIFFUSE, diffuse, 0);
        gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_POSITION, position0, 0);
        gl.glLightfv(GL2.GL_LIGHT1, GL2.GL_AMBIENT, ambient, 0);
        gl.glLightfv(GL2.GL_LIGHT1, GL2.GL_DIFFUSE, diffuse, 0);
        gl.glLightfv(GL2.GL_LIGHT1, GL2.GL_POSITION, position1, 0);

        gl.glMaterialfv(GL.GL_FRONT, GL2.GL_SHININESS, front_mat_shininess, 0);
        gl.glMaterialfv(GL.GL_FRONT, GL2.GL_SPECULAR, front_mat_specular, 0);
        gl.glMaterialfv(GL.GL_FRONT, GL2.GL_DIFFUSE, front_mat_diffuse, 0);
        gl.glMaterialfv(GL.GL_BACK, GL2.GL_SHININESS, back_mat_shininess, 0);
        gl.glMaterialfv(GL.GL_BACK, GL2.GL_SPECULAR, back_mat_specular, 0);
        gl.glMaterialfv(GL.GL_BACK, GL2.GL_DIFFUSE, back_mat_diffuse, 0);

        // use two sided light model so front and back side of models are
        // illuminated properly
        gl.glLightModeli(GL2.GL_LIGHT_MODEL_TWO_SIDE, GL.GL_TRUE);
        gl.glEnable(GL2.GL_LIGHT0);
        gl.glEnable(GL2.GL_LIGHTING);

        gl.glEnable(GL2.GL_POINT_SMOOTH);
        gl.glEnable(GL2.GL_LINE_SMOOTH); // smoothes general lines
        gl.glHint(GL2.GL_POINT_SMOOTH_HINT, GL.GL_NICEST);

    }

    private void logFileAction(ActionEvent evt)
    {

        String fileDirectory = System.getProperty("user.home");

        FileDialog file = new FileDialog(frame, "Define log file", FileDialog.SAVE);

        file.setDirectory(fileDirectory);
        file.setVisible(true);
        String outName = file.getFile();

        if (outName == null) return;

        fileDirectory = file.getDirectory();
        file.dispose();
        File f = new File(fileDirectory, outName);

        if (f != null)
        {
            logFileName = outName;
            logFile = new File(fileDirectory, logFileName);
            File ff = new File("none");
            ff.renameTo(new File(fileDirectory, logFileName));
            logText.append(" Log file: " + fileDirectory + logFileName + "\n");
        }
    }

    public void windowClosing(WindowEvent evt)
    {
        JFrame frame = (JFrame) evt.getComponent();
        try
        {
            log.flush();
            log.close();
            if (logFileName.equals("none"))
            {
                File f = new File(logFileName);
                f.delete();
            }
        }
        catch (IOException e)
        {
            JOptionPane.showMessageDialog(null, "Could not close log file", "Warning",
                    JOptionPane.WARNING_MESSAGE);
        }
        savePreferences();
        frame.setVisible(false); // default behavior of
        // JFrame
        System.exit(0);
    }

    public void windowClosed(WindowEvent evt)
    {
        JFrame frame = (JFrame) evt.getComponent();
        try
        {
            log.flush();
            log.close();
            if (logFileName.equals("none"))
            {
                File f = new File(logFileName);
                f.delete();
            }
        }
        catch (IOException e)
        {
            JOptionPane.showMessageDialog(null, "Could not close log file", "Warning",
                    JOptionPane.WARNING_MESSAGE);
        }
        savePreferences();
        frame.setVisible(false); // default behavior of
        // JFrame
        System.exit(0);
    }

    private void readModelAction(ActionEvent evt)
    {
        FileDialog fd = new FileDialog(frame, "Select input file", FileDialog.LOAD);
        fd.setVisible(true);
        String outName = fd.getFile();
        if (outName == null) return;
        exeDirectory = fd.getDirectory();
        fd.dispose();
        File file = new File(exeDirectory, outName);
        titleString = outName;
        logText.append(" File selected: " + titleString + "\n");
        logText.append(" Absolute path: " + exeDirectory + outName + "\n");
        initWindowData();
        initializeFlag = true;
        numFiles = 0;
        for (int i = 0; i < 3; i++) // initialize geometric data
        {
            move[i] = 0.0;
            fix[i] = 1.0;
            dc[i] = 0.0;
            for (int j = 0; j < 3; j++)
            {
                if (i == j)
                {
                    rot[i][j] = 1.0;
                }
                else
                {
                    rot[i][j] = 0.0;
                }
            }
        }

        Model.readCoordinates(file);

        String filePath = String.format("%s/SaveView_%s", userFilePath, titleString);
        File fp = new File(filePath);

        if (fp.exists())
        {
            try
            {
                FileReader fr = new FileReader(fp);
                BufferedReader br = new BufferedReader(fr);
                for (int i = 0; i < 3; i++)
                {
                    String line = br.readLine();
                    line = line.trim();
                    String[] s = line.split("\\s+");
                    rot[i][0] = Double.parseDouble(s[0]);
                    rot[i][1] = Double.parseDouble(s[1]);
                    rot[i][2] = Double.parseDouble(s[2]);
                }
                String line = br.readLine();
                line = line.trim();
                String[] s = line.split("\\s+");
                fix[0] = Double.parseDouble(s[0]);
                fix[1] = Double.parseDouble(s[1]);
                fix[2] = Double.parseDouble(s[2]);
                line = br.readLine();
                line = line.trim();
                s = line.split("\\s+");
                dc[0] = Double.parseDouble(s[0]);
                dc[1] = Double.parseDouble(s[1]);
                dc[2] = Double.parseDouble(s[2]);
                line = br.readLine();
                line = line.trim();
                s = line.split("\\s+");
                modelScale = Double.parseDouble(s[0]);
                br.close();
            }
            catch (IOException e)
            {
                JOptionPane.showMessageDialog(null, "Could not open file SaveView file", "Error",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
        }

        validateMenuItems();
        updateModelSize();

        if (BioX.atom.size() < bondLimit)
        {
            Model.assignMultipleBonds(); // multiple bonds not important
            // for large structures
        }
        transferToDisplay();
        centerModel();

        ligandView(); // default view
        panel.display();
    }

    private void addModelAction(ActionEvent evt)
    {

        resetFlags();
        Model.prepareUndo();
        hydBondFlag = false;
        drawHBonds.setState(false);

        nonbondList.clear();

        FileDialog fd = new FileDialog(frame, "select a file", FileDialog.LOAD);
        fd.setVisible(true);
        String outName = fd.getFile();
        if (outName == null) return;

        exeDirectory = fd.getDirectory();
        fd.dispose();
        File file = new File(exeDirectory, outName);
        titleString = outName;

        logText.append(" File selected: " + outName + "\n");
        logText.append(" Absolute path: " + exeDirectory + outName + "\n");
        numFiles++;

        Model.readCoordinates(file);

        validateMenuItems();
        updateModelSize();
        transferToDisplay();
        centerModel();
        ligandView();

        panel.display();
    }

    private void tileModelsAction(ActionEvent evt)
    {

        Fragments.arrangeFragments();
        transferToDisplay();
        panel.display();
    }

    private void writePDBExtendedAction(ActionEvent evt)
    {

        boolean residueFlag = true;

        testPeptide();
        if (peptideModel && numResidues > 1)
        {
            residueFlag = ResidueNumberDialog.showDialog(frame, frame);
        }

        FileDialog file = new FileDialog(frame, "Define output file (PDB extended format)",
                FileDialog.SAVE);
        file.setVisible(true);
        String outName = file.getFile();
        if (outName == null) return;

        String fileDirectory = file.getDirectory();
        file.dispose();
        File f = new File(fileDirectory, outName);

        if (f != null)
        {
            Model.writePDBExtended(f, residueFlag);
        }
    }

    private void writePDBStandardAction(ActionEvent evt)
    {

        boolean residueFlag = true;

        testPeptide();
        if (peptideModel && numResidues > 1)
        {
            residueFlag = ResidueNumberDialog.showDialog(frame, frame);
        }

        FileDialog file = new FileDialog(frame, "Define output file (PDB standard format)",
                FileDialog.SAVE);
        file.setVisible(true);
        String outName = file.getFile();
        if (outName == null) return;

        String fileDirectory = file.getDirectory();
        file.dispose();
        File f = new File(fileDirectory, outName);

        if (f != null)
        {
            Model.writePDBStandard(f, residueFlag);
        }
    }

    private void writeBioFormatAction(ActionEvent evt)
    {

        FileDialog file = new FileDialog(frame, "Define output file private Bio format",
                FileDialog.SAVE);
        file.setVisible(true);
        String outName = file.getFile();
        if (outName == null) return;

        String fileDirectory = file.getDirectory();
        file.dispose();
        File f = new File(fileDirectory, outName);
        if (f != null)
        {
            Model.writeBioFormat(f);
        }

    }

    private void writeMacroModelFormatAction(ActionEvent evt)
    {
        FileDialog file = new FileDialog(frame, "Define output file MacroModel format",
                FileDialog.SAVE);
        file.setVisible(true);
        String outName = file.getFile();
        if (outName == null) return;

        String fileDirectory = file.getDirectory();
        file.dispose();
        File f = new File(fileDirectory, outName);

        if (f != null)
        {
            Model.writeMacroModel(f);
        }
    }

    private void writeSaveViewAction(ActionEvent evt)
    {

        resetFlags();
        writeSaveViewFile();
    }

    private void undoAction(ActionEvent evt)
    {
        Display.undoChange();
        updateModelSize();
        ligandView();
        undoFlag = false;
        transferToDisplay();
        panel.display();
    }

    private void bestFitAction(ActionEvent evt)
    {
        if (modelPart == 2 && superpositionFlag)
        {
            superpositionFlag = false; // the X key chooses this path for one fit
            Geometry.superposition();
            transferToDisplay();
            centerModel();
            panel.display();
        }
        else if (modelPart > 1)
        {
            for (int n = 0; n < BioX.atom.size(); n++)
            {
                Atom at = BioX.atom.get(n);
                at.atFitFrom = false;
                at.atFitTo = null;
            }
            bestFitFlag = true;
            numFit = 0;
            clickAtomFlag = true;
            frame.setTitle("Click at least 3 atom pairs. Atom 1 in reference model. <Esc> to end");
        }
    }

    private void zoneRefinementAction(ActionEvent evt)
    {

        ZoneRefinementDialog.showDialog(frame, frame);
        clickAtomFlag = true;
        zoneRefinementFlag = true;
        frame.setTitle("Select atoms for zone refinement <Esc> to end");

        String oldResName = " ";
        int oldResNum = 0;

        // loop over all atoms to build the residue list
        for (int n = 0; n < BioX.atom.size(); n++)
        {
            Atom at = BioX.atom.get(n);
            if (!oldResName.equals(at.atResName) || oldResNum != at.atResNum)
            {
                PeptideList pt = new PeptideList();
                pt.resName = at.atResName;
                pt.resNum = at.atResNum;
                pt.inZone = 0;
                pt.centerAtom = null;
                oldResName = at.atResName;
                oldResNum = at.atResNum;
                BioX.peptideList.add(pt); // new residue starts
            }
        }
    }

    private void minimizeAction(ActionEvent evt)
    {
        for (int n = 0; n < BioX.atom.size(); n++)
        {
            Atom at = BioX.atom.get(n);
            at.mark = 0;
            if (Display.testPeptide(at.atResName))
            {
                if (at.atInputName.equals("Q1") || at.atInputName.equals("Q2")) at.mark = 1;
            }
        }
        Model.removeAtoms(false);

        int which = -9;
        for (int n = 0; n < BioX.atom.size(); n++)
        {
            Atom at = BioX.atom.get(n);
            if (at.showIt && Model.fileFormat == Model.kQuasarFormat)
            {
                if (which < 0) which = at.atPart;
                if (at.atPart != which)
                {
                    JOptionPane.showMessageDialog(null,
                            "Only one model at a time can be minimized", "Warning",
                            JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }
        }
        for (int n = 0; n < BioX.atom.size(); n++)
        {
            Atom at = BioX.atom.get(n);
            if (at.showIt)
            {
                if (at.atFFType.equals("XX"))
                {
                    JOptionPane
                            .showMessageDialog(
                                    null,
                                    "Some atoms have no force field types, use <assign force field types> first",
                                    "Warning", JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }
        }
        for (int n = 0; n < BioX.atom.size(); n++)
        {
            Atom at = BioX.atom.get(n);
            if (at.showIt)
            {
                if (at.atCharge == 0.0)
                {
                    JOptionPane.showMessageDialog(null, "Some atoms have partial charges = 0.0",
                            "Warning", JOptionPane.WARNING_MESSAGE);
                    break;
                }
            }
        }
        MinimizeDialog.showDialog(frame, frame);

        // Flags are reset before the minimizer thread starts, so no click mode is active while it
        // runs; the thread runs apart from the event thread. A constraint set up before is kept
        // for this minimization, which ends it.
        boolean constraint = constraintFlag;
        resetFlags();
        constraintFlag = constraint;
        MinimizeThread mini = new MinimizeThread();
        mini.start();

    }

    private void constraintAction(ActionEvent evt)
    {
        ConstraintDialog.showDialog(frame, frame);
        logText.append(String.format(" constraint force constant: %.3f\n", constraintConst));
        panel.display();
    }

    private void constraintRefinementAction(ActionEvent evt)
    {
        resetFlags();
        Model.prepareUndo();
        clickAtomFlag = true;
        constraintFlag = true;
        drawingType = kShowLineDrawing;
        displayType = 0;
        for (int n = 0; n < BioX.atom.size(); n++)
        { // set all atoms unconstraint
            Atom at = BioX.atom.get(n);
            at.constr = 1;
        }
        frame.setTitle("Click atoms (SHIFT/click for molecules) without constraint, <Esc> to end");
        panel.display();
    }

    private void coordinatesAction(ActionEvent evt)
    {
        resetFlags();
        whichGeo = 1; // atom coordinates
        GeometryDialog.showDialog(frame, frame);
    }

    private void bondsAction(ActionEvent evt)
    {
        resetFlags();
        whichGeo = 2; // measure bonds
        GeometryDialog.showDialog(frame, frame);
    }

    private void anglesAction(ActionEvent evt)
    {
        resetFlags();
        whichGeo = 3; // measure angles
        GeometryDialog.showDialog(frame, frame);
    }

    private void torsionsAction(ActionEvent evt)
    {
        resetFlags();

        whichGeo = 4; // measure torsions
        GeometryDialog.showDialog(frame, frame);
    }

    private void automaticHAction(ActionEvent evt)
    {
        resetFlags();
        Model.prepareUndo();
        undoFlag = true;
        for (int n = 0; n < BioX.atom.size(); n++)
        {
            Atom at = BioX.atom.get(n);
            Hydrogen.addHydrogen(at);
        }
        Model.rotationCenters();
        updateModelSize();
        transferToDisplay();
        panel.display();
    }

    private void missingHAction(ActionEvent evt)
    {
        logText.append(" Generate all H atoms of the receptor\n");
        resetFlags();
        Model.prepareUndo();
        undoFlag = true;
        for (int n = 0; n < BioX.atom.size(); n++)
        {
            Atom at = BioX.atom.get(n);
            if (at.atResName.equals("WAT"))
            {
                int i = 0;
            }
        }
        Hydpos.testHIS(); // test types of all HIS
        Hydpos.testASP(); // test protonation of all ASP
        Hydpos.testGLU(); // test protonation of all GLU
        for (int n = 0; n < BioX.atom.size(); n++)
        {
            Atom at = BioX.atom.get(n);
            if (at.isPeptide || at.atResName.equals("WAT"))
            {
                Hydrogen.addMissingHydrogen(at); // generate H of protein and water
            }
        }
        assignPeptideTemplates(); // types and charges of the residue names Hydpos chose

        int num = 0;
        for (int n = 0; n < BioX.atom.size(); n++)
        { // re-numbering parts
            Atom at = BioX.atom.get(n);
            num++;
            at.atNum = num; // generate new atom number
        }
        Model.rotationCenters();
        Model.generateViewParts();
        ligandView();
        updateModelSize();
        transferToDisplay();
        panel.display();
    }

    private void polarHAction(ActionEvent evt)
    {
        logText.append(" Generate polar H atoms of the receptor\n");
        resetFlags();
        Model.prepareUndo();
        undoFlag = true;

        for (int n = 0; n < BioX.atom.size(); n++)
        {
            Atom at = BioX.atom.get(n);
            if (at.atResName.equals("WAT"))
            {
                int i = 0;
            }
        }
        Hydpos.testHIS(); // test types of all HIS
        Hydpos.testASP(); // test protonation of all ASP
        Hydpos.testGLU(); // test protonation of all GLU
        for (int n = 0; n < BioX.atom.size(); n++)
        {
            Atom at = BioX.atom.get(n);
            if (at.isPeptide || at.atResName.equals("WAT"))
            {
                Hydrogen.addPolarHydrogen(at); // polar H of protein and water
            }
        }
        assignPeptideTemplates(); // types and charges of the residue names Hydpos chose
        int num = 0;
        for (int n = 0; n < BioX.atom.size(); n++)
        { // re-numbering parts
            Atom at = BioX.atom.get(n);
            num++;
            at.atNum = num; // generate new atom number
        }
        Model.rotationCenters();
        Model.generateViewParts();
        ligandView();
        updateModelSize();
        transferToDisplay();
        panel.display();
    }

    private void orientHAction(ActionEvent evt)
    {
        logText.append(" Orient polar H atoms of the receptor\n");

        Model.prepareUndo();
        undoFlag = true;

        Orient.orientPolarHAtoms(); // optimize position polar H atoms
        transferToDisplay();
        panel.display();
    }

    private void solvationParasAction(ActionEvent evt)
    {
        SolvationParaDialog.showDialog(frame, frame);
        if (zsvflg)
        {
            logText.append(String.format(" Zone solvation, radius = %.3f\n", solv_rad));
            nscoop = 0;
            zoneSelectFlag = true;
            clickAtomFlag = true;
            frame.setTitle("Pick zone residues, <Esc> to end");
        }
        else
        {
            logText.append(" Full structure solvation...\n");
        }
    }

    private void solvateAction(ActionEvent evt)
    {
        logText.append(" solvate receptor (H2O)\n");
        Solvate.autoSolvation();
        updateModelSize();

        transferToDisplay();
        panel.display();
    }

    private void addAtomAction(ActionEvent evt)
    {
        if (BioX.atom.isEmpty()) return;
        resetFlags();
        Model.prepareUndo();
        undoFlag = true;
        clickAtomFlag = true;
        addAtomFlag = true;
        addAtomInd = 0;
        frame.setTitle("Click atom to which new atom is connected");
    }

    private void removeHLigandAction(ActionEvent evt)
    {
        resetFlags();
        Model.prepareUndo();
        undoFlag = true;
        Hydrogen.removeHLigand();
        updateModelSize();
        transferToDisplay();
        panel.display();
    }

    private void removeHApolarAction(ActionEvent evt)
    {
        resetFlags();
        Model.prepareUndo();
        undoFlag = true;
        Hydrogen.removeHApolar();
        updateModelSize();
        transferToDisplay();
        panel.display();
    }

    private void removeHAllAction(ActionEvent evt)
    {
        resetFlags();
        Model.prepareUndo();
        undoFlag = true;
        Hydrogen.removeHAll();
        updateModelSize();
        transferToDisplay();
        panel.display();
    }

    private void HBondParasAction(ActionEvent evt)
    {
        undoDHBmin = dminHBond;
        undoDHBmax = dmaxHBond;
        HBondDialog.showDialog(frame, frame);
        logText.append(String.format(" H bonds from %.2f to %.2f A\n", dminHBond, dmaxHBond));
        if (hydBondFlag) Hydrogen.getHydrogenBonds(false);
        transferToDisplay();
        panel.display();
    }

    private void drawHBondsAction(ActionEvent evt)
    {
        hydBondFlag = drawHBonds.getState();
        if (hydBondFlag) Hydrogen.getHydrogenBonds(false);
        transferToDisplay();
        panel.display();
    }

    private void drawHEVAction(ActionEvent evt)
    {
        vectorModeFlag = drawHEV.getState();

        transferToDisplay();
        panel.display();
    }

    private void removeMoleculeAction(ActionEvent evt)
    {
        resetFlags();
        Model.prepareUndo();
        undoFlag = true;
        hydBondFlag = false;
        drawHBonds.setState(false);

        nonbondList.clear();

        clickAtomFlag = true;
        removeMolFlag = true;
        frame.setTitle("Click atom in the molecule to be removed");
    }

    private void keepMoleculeAction(ActionEvent evt)
    {
        resetFlags();
        Model.prepareUndo();
        undoFlag = true;
        hydBondFlag = false;
        drawHBonds.setState(false);

        nonbondList.clear();

        clickAtomFlag = true;
        keepMolFlag = true;
        frame.setTitle("Click atom in the molecule to be kept");
    }

    private void renameMoleculeAction(ActionEvent evt)
    {
        resetFlags();
        Model.prepareUndo();
        undoFlag = true;
        hydBondFlag = false;
        drawHBonds.setState(false);

        nonbondList.clear();

        clickAtomFlag = true;
        renameMolFlag = true;
        frame.setTitle("Click atom in the molecule to rename");
    }

    private void removeInteratomicAction(ActionEvent evt)
    {

        nonbondList.clear();

        transferToDisplay();
        panel.display();
    }

    private void addAminoEnd(ActionEvent evt)
    {

        Model.addNH3End();
        updateModelSize();
        transferToDisplay();
        panel.display();
    }
    // Custom menu handlers:
    // Add carboxyl group
    private void addCarboxylEnd(ActionEvent evt) {
        Model.addCOOEnd();
        updateModelSize();
        transferToDisplay();
        panel.display();
    }

    // Mutate amino acid
    private void mutateAminoAcidAction(ActionEvent evt) {
        resetFlags(); // reset flags before processing
        clickAtomFlag = true;
        mutateFlag = true;
        frame.setTitle("Click atom in the residue to be mutated");
    }

    // Change residue
    private void changeResidueAction(ActionEvent evt) {
        if (numResidues > 1) {
            resetFlags(); // reset flags before processing
            clickAtomFlag = true;
            changeResidueFlag = true;
            frame.setTitle("Click atom in the residue to be changed");
        } else {
// call the change residue dialog
            clickAtom = atom.get(0);
            int which = ChangeResidueDialog.showDialog(frame, frame);
            if (which != 0) {
// change accepted
// check if this is a polypeptide and changing residue number 0
                for (int nn = 0; nn < atom.size(); nn++) {
                    Atom at = atom.get(nn);
                    if (peptideModel) {
                        if (at.atResName.equals(oldresname) && at.atResNum == oldresnum) {
                            at.atResName = clickAtom.atResName;
                            at.atResNum = clickAtom.atResNum;
                            at.atOrigNum = clickAtom.atOrigNum;
                        }
                    } else {
                        at.atResName = clickAtom.atResName;
                        at.atResNum = clickAtom.atResNum;
                        at.atOrigNum = clickAtom.atOrigNum;
                    }
                }
            }
            clickAtomFlag = false;
            changeResidueFlag = false;
            if (which != 0) {
                logText.append(String.format(" new residue name: %d %s\n",
                        clickAtom.atResNum, clickAtom.atResName));
            }
            frame.setTitle(bioVersion);    // restore initial title
            ligandView();
        }
    }

    /** Types and charges every peptide atom again from the template of its residue name. */
    private void assignPeptideTemplates() {
        for (int n = 0; n < atom.size(); n++) {
            Atom at = atom.get(n);
            if (at.isPeptide) { at.atCharge = 0; Model.assignPeptideAtomType(at); }
        }
    }

    // Find residue
    private void findResidueAction(ActionEvent evt) {
        int which = FindResidueDialog.showDialog(frame, frame);
        if (which == 1) {
            findResFlag = true;
            if (findResNumber > 0) {
                logText.append(String.format(" find/center residue no. %d\n", findResNumber));
                Display.centerResidue();
            }
            transferToDisplay();
            panel.display();
        }
    }

    // Center atom
    private void centerAtomAction(ActionEvent evt) {
        resetFlags(); // reset flags before processing
        clickAtomFlag = true;
        selectAtomFlag = true;
        frame.setTitle("Define new center of rotation by clicking an atom");
    }

    // Center ligand
    private void centerLigandAction(ActionEvent evt) {
        resetFlags();   // reset flags before processing
        Model.prepareUndo();
        undoFlag = true;
        Display.centerLigand();
        transferToDisplay();
        panel.display();
    }

    // Invert stereocenter
    private void invertStereoAction(ActionEvent evt) {
        resetFlags(); // reset flags before processing
        Model.prepareUndo();
        undoFlag = true;
        clickAtomFlag = true;
        invertFlag = true;
        invertAtomInd = 0;
        torsAtom1 = null;
        torsAtom2 = null;
        torsAtom3 = null;
        torsAtom4 = null;
        frame.setTitle("Click atom to invert");
    }

    // Change type
    private void changeForceFieldAction(ActionEvent evt) {
        resetFlags(); // reset flags before processing
        Model.prepareUndo();
        undoFlag = true;
// first show atomic force field type for every atom
        for (int n = 0; n < atom.size(); n++) {
            Atom at = atom.get(n);
            if (at.showIt) {
                at.typeFlag = true;
            }
        }
        clickAtomFlag = true;
        changeFFTypeFlag = true;
        frame.setTitle("Click atoms to change force field type, <Esc> to end");
        transferToDisplay();
        panel.display();
    }

    // Assign type
    private void assignForceFieldAction(ActionEvent evt) {
// obtain bond types, hybridizations and donor/acceptor flags
        Model.assignBondTypes();
        Model.assignHybrid();
        Model.assignDonorAcceptor();
        AssignRings.assignRings();
// assign types to all atoms
// first reset the types of the visible non-peptide atoms
        for (int n = 0; n < atom.size(); n++) {
            Atom at = atom.get(n);
            at.chargeFlag = false;
            if (!at.isPeptide && at.showIt) {
                at.atFFType = "XX";
            }
        }
// now loop over the atoms and assign terms
        for (int n = 0; n < atom.size(); n++) {
            Atom at = atom.get(n);
            at.nameFlag = false;
            at.typeFlag = true;
            if (at.atFFType.equals("XX") && at.showIt) {
                ForceField.assignForceFieldTypes(at);
            }
        }
        logText.append(" BioX force field types assigned\n");
        if (forceFieldFlag) {
            wlog("\n Changed atom types:\n");
            for (int n = 0; n < atom.size(); n++) {
                Atom at = atom.get(n);
                if (!at.atInputName.equals(at.atFFType)) {
                    wlog(String.format(" Atom %3d: type changed from %-4s to %-4s\n",
                            at.atNum, at.atInputName, at.atFFType));
                }
            }
        }
        transferToDisplay();
        panel.display();
    }

    // Assign charges
    private void assignChargesAction(ActionEvent evt) {
        for (int n = 0; n < atom.size(); n++) {
            Atom at = atom.get(n);
            at.chargeFlag = true;
            at.typeFlag = false;
            if (at.atFFType.equals("XX")) {
                JOptionPane.showMessageDialog(null, "Some atoms have no assigned force field types",
                        "Warning", JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        ForceField.gasteigerCharges();
        logText.append(" Gasteiger partial charges assigned\n");
        panel.display();
    }

    // Increments and dielectric function constant
    private void changeIncrAction(ActionEvent evt) {
        IncrementDialog.showDialog(frame, frame);
    }

    // Set charge transfer parameters
    private void chargeTransferAction(ActionEvent evt) {
        CTSettingsDialog.showDialog(frame, frame);
    }

    // Metal-metal interactions
    private static void metalCenterAction(ActionEvent evt) {
        int ind = 0;
// check here if atom types have been assigned
        for (int n = 0; n < atom.size(); n++) {
            Atom at = atom.get(n);
            if (at.showIt && at.atFFType.equals("XX")) {
                JOptionPane.showMessageDialog(null, "Some atoms have no force "
                        + "field types, use <assign force field types> first",
                        "Warning", JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        nsel = 0;
        ncall = 0;
        ind = metalList.size();
        Metal.numMetals = metalList.size();
        Metal.actMetal = 0;
        currmet = metalList.get(0);
        metal.metalCenterDialog();
        Display.centerMetal();
    }

    // Stereo option
    private void stereoAction(ActionEvent evt) {
        stereoFlag = !stereoFlag;
        anaglyphFlag = false;
        transferToDisplay();
        panel.display();
    }

    // Stereo-glasses
    private void glassesStereoAction(ActionEvent evt) {
        anaglyphFlag = !anaglyphFlag;
        stereoFlag = false;
        transferToDisplay();
        panel.display();
    }

    // Stereo-glasses type
    private void glassesTypeAction(ActionEvent evt) {
        GlassesDialog.showDialog(frame, frame);
        transferToDisplay();
        panel.display();
    }

    // Show atom labels
    private void atomLabelsAction(ActionEvent evt) {
        resetFlags();
        for (int n = 0; n < atom.size(); n++) {
            Atom at = atom.get(n);
            if (at.showIt) {
                at.nameFlag = true;
            }
        }
        transferToDisplay();
        panel.display();
    }

    // Show partial charges
    private void atomChargesAction(ActionEvent evt) {
        resetFlags();
        for (int n = 0; n < atom.size(); n++) {
            Atom at = atom.get(n);
            if (at.showIt) {
                at.chargeFlag = true;
            }
        }
        transferToDisplay();
        panel.display();
    }

    // Show force field types
    private void forceFieldTypesAction(ActionEvent evt) {
        resetFlags();
        for (int n = 0; n < atom.size(); n++) {
            Atom at = atom.get(n);
            if (at.showIt) {
                at.typeFlag = true;
            }
        }
        transferToDisplay();
        panel.display();
    }

    // Update bond view
    private void updateBondViewAction(ActionEvent evt) {
        Model.assignMultipleBonds();
        transferToDisplay();
        panel.display();
    }

    // Check bumps
    private void bumpCheckAction(ActionEvent evt) {
        bumpFlag = !bumpFlag;
        transferToDisplay();
        panel.display();
    }

    // Bump check factor
    private void bumpCheckFactorAction(ActionEvent evt) {
        BumpCheckDialog.showDialog(frame, frame);
        logText.append(String.format(" bump check factor: %.3f\n", bumpFact));
        transferToDisplay();
        panel.display();
    }

    // Slicing (through)
    private void slicingAction(ActionEvent evt) {
        sliceFlag = !sliceFlag;
        if (sliceFlag) {
            Display.getSlice();
        }
        transferToDisplay();
        panel.display();
    }

    // Slice thickness
    private void thicknessAction(ActionEvent evt) {
        SliceDialog.showDialog(frame, frame);
        if (sliceFlag && slice == 0.0) {
            slice = 3.0;
        }
        Display.getSlice();
        logText.append(String.format(" slice thickness: %.2f A\n", slice));
        transferToDisplay();
        panel.display();
    }

    // Define working set
    private void defineWSAction(ActionEvent evt) {
        clickAtomFlag = true;
        defineWorkingSetFlag = true;
        frame.setTitle("Click atom as center of working set");
    }

    // Display working set
    private void displayWSAction(ActionEvent evt) {
        if (!setDefinedFlag) {
            JOptionPane.showMessageDialog(null, "No working set defined yet",
                    "Warning", JOptionPane.WARNING_MESSAGE);
        } else {
            workingSetFlag = !workingSetFlag;
        }
        if (!workingSetFlag) {  // working set display turned off
            for (int n = 0; n < atom.size(); n++) {
                Atom at = atom.get(n);
                at.nameFlag = false;  // cancel all labels for now
            }
        }
        transferToDisplay();
        panel.display();
    }

    // Set working set radius
    private void workingSetRadius(ActionEvent evt) {
        WSRadiusDialog.showDialog(frame, frame);
        // The set is rebuilt with the new radius once a centre atom has been clicked.
        if (setDefinedFlag) Display.defineWorkingSet(wsetAtom);
        panel.display();
    }

    // Clipping on/off
    private void clippingAction(ActionEvent evt) {
        clipFlag = !clipFlag;
        if (!clipFlag) {
            for (int n = 0; n < atom.size(); n++) { // show atoms ok
                Atom at = atom.get(n);
                at.atClip = true;
            }
        } else {
            resetFlags();
            clickAtomFlag = true;
            clipAtomFlag = true;
            frame.setTitle("Click atom as center of clipping region");
        }
        transferToDisplay();
        panel.display();
    }

    // Clipping radius
    private void clippingRadiusAction(ActionEvent evt) {
        ClipDialog.showDialog(frame, frame);
        logText.append(String.format(" clipping radius: %.2f\n", clipRadius));
        if (clipFlag && clipCenterAtom != null) {
            Display.getClipAtoms(clipCenterAtom);
        }
        transferToDisplay();
        panel.display();
    }

    // Coloring option
    private void colorAtomAction(ActionEvent evt) {
        String str = "";
        displayType++;
        if (displayType > 3) {
            displayType = 0;
        }
        switch (displayType) {
            case 0:
                str = " Color by atom\n";
                break;
            case 1:
                str = " Color by type\n";
                break;
            case 2:
                str = " Color by alpha C\n";
                break;
            case 3:
                str = " Show ligand only\n";
                break;
            default:
                break;
        }
        logText.append(str);
        transferToDisplay();
        panel.display();
    }

    // Line model
    private void lineModelAction(ActionEvent evt) {
        drawingType = kShowLineDrawing;
        transferToDisplay();
        panel.display();
    }

    // Stick model
    private void stickModelAction(ActionEvent evt) {
        drawingType = kShowStickDrawing;
        transferToDisplay();
        panel.display();
    }

    // Space-filling model
    private void spaceFillingModelAction(ActionEvent evt) {
        drawingType = kSpaceFillingDrawing;
        transferToDisplay();
        panel.display();
    }

    // Ribbon model
    private void ribbonModelAction(ActionEvent evt) {
        drawingType = kRibbonDrawing;
        transferToDisplay();
        panel.display();
    }

    // Ribbon options
    private void ribbonOptionAction(ActionEvent evt) {
        RibbonOptionDialog.showDialog(frame, frame);
        transferToDisplay();
        panel.display();
    }

// Display options
    private void displayOptionActionPerformed(ActionEvent evt) {
        DisplayOptionDialog.showDialog(frame, frame);
        frame.setSize(frameWidth + 15, frameHeight + 55);
        frame.setLocation(posX, posY);
        transferToDisplay();
        panel.display();
    }

    // Toggle gradient background
    private void backgroundGradientAction(ActionEvent evt) {
        gradientFlag = !gradientFlag;
        backgroundGradient.setState(gradientFlag);
        transferToDisplay();
        panel.display();
    }

    // Gradient background colors
    private void defineBackgroundGradientColorsAction(ActionEvent evt) {
        gradientFlag = true;
        backgroundGradient.setState(gradientFlag);
        Color newColor;
        Component comp = (Component) evt.getSource();
        newColor = JColorChooser.showDialog(
                null,
                "Choose top color",
                comp.getBackground());
        // a cancelled chooser returns null and keeps the old color
        if (newColor != null) {
            gradientColorTop = newColor.getRGBComponents(gradientColorTop);
        }
        newColor = JColorChooser.showDialog(
                null,
                "Choose bottom color",
                comp.getBackground());
        if (newColor != null) {
            gradientColorBottom = newColor.getRGBComponents(gradientColorBottom);
        }
        transferToDisplay();  // set values
        panel.display();
    }

    // Background color
    private void backgroundColorActionPerformed(ActionEvent evt) {
        gradientFlag = false;
        backgroundGradient.setState(gradientFlag);
        Color newColor;
        Component comp = (Component) evt.getSource();
        newColor = JColorChooser.showDialog(
                null,
                "Choose new background color",
                comp.getBackground());
        // a cancelled chooser returns null and keeps the old color
        if (newColor != null) {
            backColor = newColor.getRGBComponents(backColor);
        }
        panel.display();
    }

    // Phi/psi peptide parameters
    private void peptideParasAction(ActionEvent evt) {
        int which = PolypeptideDialog.showDialog(frame, frame);
        switch (which) {
            case 0:     // alpha helix parameters
                phi = -54.80D;
                psi = -50.40D;
                break;
            case 1:
                phi = -119.0D;
                psi = 113.0D;
                break;
            case 2:
                phi = -139.8D;
                psi = 134.6D;
                break;
            case 3:     // extended structure parameters
                phi = 180.0D;
                psi = 180.0D;
                break;
            default:
                break;
        }
        logText.append(String.format(" Selected values: phi %.2f; psi %.2f\n",
                phi, psi));
        transferToDisplay();
        panel.display();
    }

    // Peptide grow mode
    private void peptideGrowAction(ActionEvent evt) {
        peptGrow = !peptGrow;
        String str;
        if (peptGrow) {
            str = " Polypeptide menu: grow mode set\n";
        } else {
            str = " Polypeptide menu: grow mode disabled\n";
        }
        logText.append(str);
    }

    // Selected peptide
    private void peptideSelectedAction(ActionEvent evt) {
        JMenuItem it = (JMenuItem) evt.getSource();
        String str = it.getText();
        logText.append(String.format(" Peptide chosen: %s\n", str));
        drawingType = kShowLineDrawing;
        if (!initializeFlag) {
            initWindowData();
            initializeFlag = true;
        }
        if (!mutateFlag) {
            resetFlags();
            Model.prepareUndo();
        }
// now check for grow mode
// here the modelPart is used rather than the peptideModel flag
        if ((modelPart != 0) && peptGrow && !mutateFlag) {
            for (int n = 0; n < atom.size(); n++) {
                Atom at = atom.get(n);
                for (int i = 0; i < at.nb; i++) {
                    if (at.bond[i].atNum > at.atNum) {
                        Atom at1 = at;
                        Atom at2 = at.bond[i];
// check for sequential C/Q1 nature
                        if ((at1.atInputName.equals("C") && at2.atInputName.equals("Q1"))
                                || (at2.atInputName.equals("C") && at1.atInputName.equals("Q1"))) {
                            atom1 = at1;
                            atom2 = at2;
                            Fragments.getPeptideFragment(str, false);
                            Fragments.addAminoAcid();  // add fragment
                            Model.extractAlphaCAtoms();
                            updateModelSize();
                            validateMenuItems();
                            transferToDisplay();
                            centerModel();
                            panel.display();
                            return;
                        }
                    }
                }
            } // loop over all atoms to find a sequential C/Q1 bond
// here no such bond has been found, so just perform the normal operation
            Fragments.getPeptideFragment(str, true);
            updateModelSize();
        } else {
            Fragments.getPeptideFragment(str, true);
            if (mutateFlag) {
                Fragments.mutate();  // performs the mutation
            }
            updateModelSize();
        }
        ligandView();
        validateMenuItems();
        transferToDisplay();
        centerModel();
        if (!peptideModel) {
            Geometry.assignRingAtoms();
        }
        panel.display();
    }

    // Nucleic acids
    private void nucleicSelectedAction(ActionEvent evt) {
        JMenuItem it = (JMenuItem) evt.getSource();
        String str = it.getText();
        logText.append(String.format(" Nucleic chosen: %s\n", str));
        if (!initializeFlag) {
            initWindowData();
            initializeFlag = true;
        }
        resetFlags();
        Model.prepareUndo(); // clear undo buffer, prepare one
        drawingType = kShowLineDrawing;
// here we have to check if a RNA fragment has been selected
        if (!str.contains("RNA")) {  // DNA included here
            Fragments.getNucleicFragment(str);
            updateModelSize();
        } else {  // RNA selected
            if (modelPart == 0) {    // start new fragment here
                Fragments.getRNAFragment(str, true);
                updateModelSize();
            } else {  // check if possible to add new residue
// here we check for a sequential P2/O6* bond; if found, the new residue is
// added there, otherwise a new fragment is started
                for (int n = 0; n < atom.size(); n++) {
                    Atom at = atom.get(n);
                    for (int i = 0; i < at.nb; i++) {
                        if (at.bond[i].atNum > at.atNum) {
                            Atom at1 = at;
                            Atom at2 = at.bond[i];
// check for sequential P2/O6* nature
                            if ((at1.atInputName.equals("P2") && at2.atInputName.equals("O6*"))
                                    || (at2.atInputName.equals("P2") && at1.atInputName.equals("O6*"))) {
                                atom1 = at1;
                                atom2 = at2;
                                Fragments.getRNAFragment(str, false);
                                Fragments.addRNAFragment();
                                updateModelSize();
                                transferToDisplay();
                                centerModel();
                                panel.display();
                                return;
                            }
                        }
                    }
                } // loop over all atoms to find a sequential P2/O6* bond
// we only get here when no such bond existed
                if (!str.contains("RNA")) {  // DNA selection
                    Fragments.getNucleicFragment(str);
                    updateModelSize();
                } else {    // RNA fragment, start new structure
                    Fragments.getRNAFragment(str, true);
                    updateModelSize();
                }
            } // end else
        }
        ligandView();
        validateMenuItems();
        transferToDisplay();
        centerModel(); // here the new model is centered
        if (!peptideModel) {
            Geometry.assignRingAtoms();
        } // we make sure here that no protein model was defined already
        panel.display();
    }

    // Carbohydrates
    private void carboSelectedAction(ActionEvent evt) {
        boolean flag = false;
        if (atom.size() > 0) {
            flag = true;
        }
        JMenuItem it = (JMenuItem) evt.getSource();
        String str = it.getText();
        logText.append(String.format(" Carbohydrate chosen: %s\n", str));
        if (!initializeFlag) {
            initWindowData();
            initializeFlag = true;
        }
        resetFlags();
        Model.prepareUndo(); // clear undo buffer, prepare one
        drawingType = kShowLineDrawing;
        Fragments.getCarboFragment(str);
        updateModelSize();
        ligandView();
        validateMenuItems();
        transferToDisplay();
        centerModel();
        if (!peptideModel) {
            Geometry.assignRingAtoms();
        }
        panel.display();
    }

    // Organic molecules
    private void organicSelectedAction(ActionEvent evt) {
        boolean flag = false;
// check here if there is another model; if not, center the new model
        JMenuItem it = (JMenuItem) evt.getSource();
        String str = it.getText();
        logText.append(String.format(" Organic compound chosen: %s\n", str));
        if (atom.size() > 0) {
            flag = true;
        }
// If there is a number of atoms > 0, then the ring fragment buttons act like the 
// grow button
        resetFlags();
        if ((str.equals("Cyclopropane")
                || str.equals("Cyclobutane")
                || str.equals("Cyclopentane")
                || str.equals("Cyclohexane")
                || str.equals("Cyclopentadiene")
                || str.equals("Benzene"))
                && (atom.size() > 0)) {
            fragmentFlag = true;
            clickBondFlag = true;
            growModeFlag = true;
            growInd = kOrganic;   // to differentiate fragments from amino acids
            growLabel = str;
            growNum = 0;
            frame.setTitle(String.format("Click bond to add %s, <ESC> to end, click/<Alt> to place fragment", str));
        } else {
            if (!initializeFlag) {
                initWindowData();
                initializeFlag = true;
            }
            resetFlags();
            Model.prepareUndo(); // clear undo buffer, prepare one
            drawingType = kShowLineDrawing;
            Fragments.getOrgFragment(str);
            updateModelSize();
            ligandView();
            validateMenuItems();
            transferToDisplay();
            if (!flag) {
                centerModel();
            }
            if (!peptideModel) {
                Geometry.assignRingAtoms();
            }
            panel.display();
        }
    }

    // Help
    private void helpAction(ActionEvent evt) {
        HelpDialog.showDialog(frame, frame);
    }

    @Override
    public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
    }

    @Override
    public void dispose(GLAutoDrawable drawable) {
    }

	public void display(GLAutoDrawable drawable) {
		String str = "";
		int res = 0;
		double d, t, fact, maxDim;
		GL2 gl = drawable.getGL().getGL2();
		GLUT glut = new GLUT();

		showTorsionAngleFlag = false;

//  *************************  Draw background  *******************************

		if (!gradientFlag) {
			gl.glClearColor(backColor[0], backColor[1], backColor[2], backColor[3]);
		}
		gl.glClear(GL2.GL_COLOR_BUFFER_BIT | GL2.GL_DEPTH_BUFFER_BIT);

		// draw gradient background
		if (gradientFlag) {
			drawGradientBackground(gl);
		}

// ****************************  Default Settings *******************************************

		gl.glShadeModel(GL2.GL_SMOOTH);					/// set to smooth shading
		gl.glEnable(GL2.GL_BLEND);											/// allow translucency
		gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);

		gl.glEnable(GL2.GL_DEPTH_TEST);               /// set depth buffering
		gl.glEnable(GL2.GL_POINT_SMOOTH);             /// draw smooth points
		gl.glEnable(GL2.GL_LINE_SMOOTH);              /// draw smooth lines in ball-and-stick regime
		gl.glHint(GL2.GL_POINT_SMOOTH_HINT, GL2.GL_NICEST);

		gl.glMatrixMode(GL2.GL_PROJECTION);           /// set coords for window orientation
		gl.glLoadIdentity();

		maxDim = maxSize;
		fact = (double) screenHeight / (double) screenWidth;
		maxDim *= modelScale;
		gl.glOrtho(-maxDim, maxDim, -maxDim * fact, maxDim * fact, -1000.0, 1000.0);

		if (atom.isEmpty()) {
			return;
		}


//  *******************************  Draw molecule *****************************************

		switch (drawingType) {
			case kShowLineDrawing:       /** Draw in normal mode: 3d or stereo 3d */
				if (vectorModeFlag) {
					Geometry.generateAtomicVectors();  // if VecMode is On, update vector values before display
					transferToDisplay();
				}
				if (stereoFlag) {       // draw stereo pair images
					whichStereo = kStereoLeft;
					gl.glViewport((int) (-screenWidth / 4.0f * stereoSep), 0, (int) screenWidth,
							(int) screenHeight);

					Display.stereoRotation(-stereoRot);
					transformCoords(gl);
					Display.drawNormal(gl);
					whichStereo = kStereoRight;
					gl.glViewport((int) (screenWidth / 4.0f * stereoSep), 0, (int) screenWidth,
							(int) screenHeight);

					Display.stereoRotation(2.0 * stereoRot);
					transformCoords(gl);
					Display.drawNormal(gl);
					Display.stereoRotation(-stereoRot);
				} else if (anaglyphFlag) {        // draw anaglyph images
					whichStereo = kNormal;
					gl.glViewport(0, 0, (int) screenWidth, (int) screenHeight);
					Display.stereoRotation(-stereoRot);
					gl.glColorMask(true, true, true, true);
					switch (glassesType) {
						case 0:
						case 1:
						case 2:
							gl.glColorMask(true, false, false, true);
							break;
						case 3:
							gl.glColorMask(false, false, true, true);
							break;
						case 4:
							gl.glColorMask(false, true, false, true);
							break;
						case 5:
							gl.glColorMask(false, true, true, true);
							break;
					}
					Display.drawNormal(gl);
					Display.stereoRotation(2.0 * stereoRot);
					// A fresh depth buffer for the second eye, so the first eye does not hide it.
					gl.glClear(GL2.GL_DEPTH_BUFFER_BIT);
					gl.glColorMask(true, true, true, true);
					switch (glassesType) {
						case 0:
							gl.glColorMask(false, false, true, true);
							break;
						case 1:
							gl.glColorMask(false, true, false, true);
							break;
						case 2:
							gl.glColorMask(false, true, true, true);
							break;
						case 3:
						case 4:
						case 5:
							gl.glColorMask(true, false, false, true);
							break;
					}
					Display.drawNormal(gl);
					Display.stereoRotation(-stereoRot);
					gl.glColorMask(true, true, true, true);
				} else {                // draw single 3D image
					whichStereo = kNormal;
					gl.glColorMask(true, true, true, true);
					gl.glViewport(0, 0, (int) screenWidth, (int) screenHeight);
					Display.drawNormal(gl);
				}
				break;
			case kShowStickDrawing:       /** draw sticks */
				if (vectorModeFlag) {
					Geometry.generateAtomicVectors();  // if VecMode is On, update vector values before display
					transferToDisplay();
				}
				if (stereoFlag) {       // draw stereo pair images
					whichStereo = kStereoLeft;
					gl.glViewport((int) (-screenWidth / 4.0f * stereoSep), 0, (int) screenWidth,
							(int) screenHeight);

					Display.stereoRotation(-stereoRot);
					transformCoords(gl);
					Display.drawStick(gl);
					whichStereo = kStereoRight;
					gl.glViewport((int) (screenWidth / 4.0f * stereoSep), 0, (int) screenWidth,
							(int) screenHeight);

					Display.stereoRotation(2.0 * stereoRot);
					transformCoords(gl);
					Display.drawStick(gl);
					Display.stereoRotation(-stereoRot);
				} else if (anaglyphFlag) {        // draw anaglyph images
					whichStereo = kNormal;
					gl.glViewport(0, 0, (int) screenWidth, (int) screenHeight);
					Display.stereoRotation(-stereoRot);
					gl.glColorMask(true, true, true, true);
					switch (glassesType) {
						case 0:
						case 1:
						case 2:
							gl.glColorMask(true, false, false, true);
							break;
						case 3:
							gl.glColorMask(false, false, true, true);
							break;
						case 4:
							gl.glColorMask(false, true, false, true);
							break;
						case 5:
							gl.glColorMask(false, true, true, true);
							break;
					}
					Display.drawStick(gl);
					Display.stereoRotation(2.0 * stereoRot);
					gl.glClear(GL2.GL_DEPTH_BUFFER_BIT);
					gl.glColorMask(true, true, true, true);
					switch (glassesType) {
						case 0:
							gl.glColorMask(false, false, true, true);
							break;
						case 1:
							gl.glColorMask(false, true, false, true);
							break;
						case 2:
							gl.glColorMask(false, true, true, true);
							break;
						case 3:
						case 4:
						case 5:
							gl.glColorMask(true, false, false, true);
							break;
					}
					Display.drawStick(gl);
					Display.stereoRotation(-stereoRot);
					gl.glColorMask(true, true, true, true);
				} else {                // draw single 3D image
					whichStereo = kNormal;
					gl.glColorMask(true, true, true, true);
					gl.glViewport(0, 0, (int) screenWidth, (int) screenHeight);
					Display.drawStick(gl);
				}
				break;
			case kSpaceFillingDrawing:       /** draw spacefilling */
				if (stereoFlag) {       // draw stereo pair images
					whichStereo = kStereoLeft;
					gl.glViewport((int) (-screenWidth / 4.0f * stereoSep), 0, (int) screenWidth,
							(int) screenHeight);

					Display.stereoRotation(-stereoRot);
					transformCoords(gl);
					Display.drawSpaceFilling(gl);
					whichStereo = kStereoRight;
					gl.glViewport((int) (screenWidth / 4.0f * stereoSep), 0, (int) screenWidth,
							(int) screenHeight);

					Display.stereoRotation(2.0 * stereoRot);
					transformCoords(gl);
					Display.drawSpaceFilling(gl);
					Display.stereoRotation(-stereoRot);
				} else if (anaglyphFlag) {        // draw anaglyph images
					whichStereo = kNormal;
					gl.glViewport(0, 0, (int) screenWidth, (int) screenHeight);
					Display.stereoRotation(-stereoRot);
					gl.glColorMask(true, true, true, true);
					switch (glassesType) {
						case 0:
						case 1:
						case 2:
							gl.glColorMask(true, false, false, true);
							break;
						case 3:
							gl.glColorMask(false, false, true, true);
							break;
						case 4:
							gl.glColorMask(false, true, false, true);
							break;
						case 5:
							gl.glColorMask(false, true, true, true);
							break;
					}
					Display.drawSpaceFilling(gl);
					Display.stereoRotation(2.0 * stereoRot);
					gl.glClear(GL2.GL_DEPTH_BUFFER_BIT);
					gl.glColorMask(true, true, true, true);
					switch (glassesType) {
						case 0:
							gl.glColorMask(false, false, true, true);
							break;
						case 1:
							gl.glColorMask(false, true, false, true);
							break;
						case 2:
							gl.glColorMask(false, true, true, true);
							break;
						case 3:
						case 4:
						case 5:
							gl.glColorMask(true, false, false, true);
							break;
					}
					Display.drawSpaceFilling(gl);
					Display.stereoRotation(-stereoRot);
					gl.glColorMask(true, true, true, true);
				} else {                // draw single 3D image
					whichStereo = kNormal;
					gl.glColorMask(true, true, true, true);
					gl.glViewport(0, 0, (int) screenWidth, (int) screenHeight);
					Display.drawSpaceFilling(gl);
				}
				break;
			case kRibbonDrawing:       /** draw ribbon */
				if (stereoFlag) {
					whichStereo = kStereoLeft;
					gl.glViewport((int) (-screenWidth / 4.0f * stereoSep), 0, (int) screenWidth,
							(int) screenHeight);

					Display.stereoRotation(-stereoRot);
					ribbon.prepareRibbonDisplay();
					Display.drawRibbon(gl);
					whichStereo = kStereoRight;
					gl.glViewport((int) (screenWidth / 4.0f * stereoSep), 0, (int) screenWidth,
							(int) screenHeight);

					Display.stereoRotation(2.0 * stereoRot);
					ribbon.prepareRibbonDisplay();
					Display.drawRibbon(gl);
					Display.stereoRotation(-stereoRot);
				} else if (anaglyphFlag) {        // draw anaglyph images
					whichStereo = kNormal;
					gl.glViewport(0, 0, (int) screenWidth, (int) screenHeight);
					Display.stereoRotation(-stereoRot);
					ribbon.prepareRibbonDisplay();
					gl.glColorMask(true, true, true, true);
					switch (glassesType) {
						case 0:
						case 1:
						case 2:
							gl.glColorMask(true, false, false, true);
							break;
						case 3:
							gl.glColorMask(false, false, true, true);
							break;
						case 4:
							gl.glColorMask(false, true, false, true);
							break;
						case 5:
							gl.glColorMask(false, true, true, true);
							break;
					}
					Display.drawRibbon(gl);
					Display.stereoRotation(2.0 * stereoRot);
					gl.glClear(GL2.GL_DEPTH_BUFFER_BIT);
					ribbon.prepareRibbonDisplay();
					switch (glassesType) {
						case 0:
							gl.glColorMask(false, false, true, true);
							break;
						case 1:
							gl.glColorMask(false, true, false, true);
							break;
						case 2:
							gl.glColorMask(false, true, true, true);
							break;
						case 3:
						case 4:
						case 5:
							gl.glColorMask(true, false, false, true);
							break;
					}
					Display.drawRibbon(gl);
					Display.stereoRotation(-stereoRot);
					gl.glColorMask(true, true, true, true);
				} else {
					whichStereo = kNormal;            // draw single 3D image
					gl.glColorMask(true, true, true, true);
					gl.glViewport(0, 0, (int) screenWidth, (int) screenHeight);
					ribbon.prepareRibbonDisplay();
					Display.drawRibbon(gl);
				}
				break;
		}
		gl.glFlush();

		// Coordinates are transformed again after all model drawing, before the text labels are
		// placed. Text is drawn over the model, not hidden inside sticks and spheres.
		transformCoords(gl);
		gl.glDisable(GL2.GL_DEPTH_TEST);

//  ***************************  Draw atom names on screen  ***********************************

		if (atom.size() > 0) {   /** draw atom names, attributes on screen */
			gl.glPushMatrix();
			gl.glLoadIdentity();
			gl.glDisable(GL2.GL_LIGHTING);
			for (int n = 0; n < atom.size(); n++) {
				Atom at = atom.get(n);
				if (at.nameFlag && at.showIt) {
					gl.glColor3f(col[atomColorIndex][0], col[atomColorIndex][1], col[atomColorIndex][2]);
					if (at.isPeptide && labelFlag) {
						str = String.format("%d %s(%s) %s %d(%.3f)", at.atNum, at.atInputName,
								at.atFFType, at.atResName, at.atResNum, at.atCharge);
					} else if (at.isPeptide && labelAllFlag) {
						str = String.format("%d %s", at.atNum, at.atInputName);
					} else {
						str = String.format("%d %s", at.atNum, at.atInputName);
					}
					gl.glRasterPos2d(at.xf[0] + 0.1, at.xf[1]);
					glut.glutBitmapString(GLUT.BITMAP_HELVETICA_10, str);
				}
//	draw atomic charges on screen
				if (at.chargeFlag && at.showIt) {                 /** draw atomic charges on screen */
					if (at.atCharge >= 0.0) {
						gl.glColor3f(0.0f, 1.0f, 1.0f);
					} else if (at.atCharge < 0.0) {
						gl.glColor3f(1.0f, 0.0f, 0.0f);
					}
					str = String.format("%.3f", at.atCharge);
					gl.glRasterPos2d(at.xf[0] + 0.1, at.xf[1]);
					glut.glutBitmapString(GLUT.BITMAP_HELVETICA_10, str);
				}
			}
			gl.glEnable(GL2.GL_LIGHTING);
			gl.glPopMatrix();
		}
//  ************************** 	Draw force field type on screen ***************************************

		if (atom.size() > 0) {                       /** draw forcefield atom types on screen */
			gl.glPushMatrix();
			gl.glLoadIdentity();
			gl.glDisable(GL2.GL_LIGHTING);
			gl.glColor3f(col[ffColorIndex][0], col[ffColorIndex][1], col[ffColorIndex][2]);
			for (int n = 0; n < atom.size(); n++) {
				Atom at = atom.get(n);
				if (at.typeFlag && at.showIt) {
					str = at.atFFType;
					gl.glRasterPos2d(at.xf[0] + 0.1, at.xf[1]);
					glut.glutBitmapString(GLUT.BITMAP_HELVETICA_10, str);
				}
			}
			gl.glEnable(GL2.GL_LIGHTING);
			gl.glPopMatrix();
		}
//  ********************  draw distances for current nonbond list pairs  *************************

		if (nonbondList.size() > 0) {          /** draw distances for list pairs on screen */
			gl.glPushMatrix();
			gl.glLoadIdentity();
			gl.glDisable(GL2.GL_LIGHTING);
			gl.glColor3f(col[nonbondLabelColor][0], col[nonbondLabelColor][1], col[nonbondLabelColor][2]);
			for (int n = 0; n < nonbondList.size(); n++) {
				PairList bl = nonbondList.get(n);
				Atom at1 = atom.get(bl.nat1 - 1);
				Atom at2 = atom.get(bl.nat2 - 1);
				if (!workingSetFlag || (at1.workingSet && at2.workingSet)) {
					d = Geometry.distance(at1, at2);
					gl.glRasterPos2d((at1.xf[0] + at2.xf[0]) / 2.0, (at1.xf[1] + at2.xf[1]) / 2.0);
					String s = String.format("%.2f", d);
					glut.glutBitmapString(GLUT.BITMAP_HELVETICA_10, s);
				}
			}
			gl.glEnable(GL2.GL_LIGHTING);
			gl.glPopMatrix();
		}

//  ********************  draw a pair of torsion atoms plus angle  *************************

		if (torsionFlag && showTorsionAngleFlag) {         /** draw torsion angle in screen */
			gl.glPushMatrix();
			gl.glLoadIdentity();
			gl.glDisable(GL2.GL_LIGHTING);
			gl.glColor3f(col[torsionColorIndex][0], col[torsionColorIndex][1], col[torsionColorIndex][2]);
			gl.glRasterPos2d((torsAtom2.xf[0] + torsAtom3.xf[0]) / 2.0, (torsAtom2.xf[1] + torsAtom3.xf[1]) / 2.0);
			t = Geometry.torsionAngle(torsAtom1, torsAtom2, torsAtom3, torsAtom4);
			String s = String.format("%.2f", t);
			glut.glutBitmapString(GLUT.BITMAP_HELVETICA_10, s);
			gl.glEnable(GL2.GL_LIGHTING);
			gl.glPopMatrix();
		}

//  ********************  Display residue names on screen  *************************

		if (residueLabel) {        /** display residue name and number on screen */
			gl.glPushMatrix();
			gl.glLoadIdentity();
			gl.glDisable(GL2.GL_LIGHTING);
			gl.glColor3f(col[residueColorIndex][0], col[residueColorIndex][1], col[residueColorIndex][2]);
			for (int n = 0; n < atom.size(); n++) {
				Atom at = atom.get(n);
				at.nameFlag = false;
			}
			for (int n = 0; n < atom.size(); n++) {    // only get the N atom's name of a residue for labelling
				Atom at = atom.get(n);
				if (at.atInputName.equals("N") && at.workingSet) {
					// atOrigNum, less any trailing insertion letter, must parse as an integer;
					// anything else throws NumberFormatException out of display().
					res = Integer.parseInt(at.atOrigNum.replaceAll("[A-Za-z]$", ""));
					str = String.format("%s %d", at.atResName, res);
					gl.glRasterPos2d(at.xf[0] + 0.1, at.xf[1]);
					glut.glutBitmapString(GLUT.BITMAP_HELVETICA_10, str);
				}
			}
			gl.glEnable(GL2.GL_LIGHTING);
			gl.glPopMatrix();
		}

		logText.setCaretPosition(logText.getDocument().getLength());
		panel.requestFocus();
		gl.glFinish();
	}

//  *****************************************************
//	draws a vertical color gradient as the canvas background
//  *****************************************************

	public void drawGradientBackground(GL2 gl) {

		gl.glViewport(0, 0, (int) screenWidth, (int) screenHeight);

		gl.glDisable(GL2.GL_LIGHTING);
		gl.glDisable(GL2.GL_DEPTH_TEST);
		gl.glDepthMask(false);
		gl.glDisable(GL2.GL_POLYGON_STIPPLE);
		gl.glDisable(GL2.GL_BLEND);

		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();

		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glOrtho(0.0, 1.0, 0.0, 1.0, -1.0, 1.0);

		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();

		gl.glBegin(GL2.GL_QUADS);
		gl.glColor3f(gradientColorBottom[0], gradientColorBottom[1], gradientColorBottom[2]);
		gl.glVertex2f(0.0f, 0.0f);
		gl.glColor3f(gradientColorBottom[0], gradientColorBottom[1], gradientColorBottom[2]);
		gl.glVertex2f(1.0f, 0.0f);
		gl.glColor3f(gradientColorTop[0], gradientColorTop[1], gradientColorTop[2]);
		gl.glVertex2f(1.0f, 1.0f);
		gl.glColor3f(gradientColorTop[0], gradientColorTop[1], gradientColorTop[2]);
		gl.glVertex2f(0.0f, 1.0f);
		gl.glEnd();

		gl.glPopMatrix();
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glPopMatrix();

		gl.glEnable(GL2.GL_DEPTH_TEST);
		gl.glDepthMask(true);
		gl.glEnable(GL2.GL_LIGHTING);
	}

  public static void transferToDisplay () {
    
    int n, m, p, k;
    
    Atom at;
    
    double [] xrot = new double [3];
    double [] xtrans = new double [3];
    double [] xold = new double [3];
    
    for (m=0; m<3; m++) {
      xrot [m] = 0.0;
      for (k=0; k<3; k++) {
        xrot [m] += rot [m][k] * fix [k];
      }
    }
    
    for (m=0; m<3; m++) {
      xtrans [m] = xrot [m] - dc [m];
    }
    
    for (n=0; n<atom.size(); n++) {
      at = atom.get(n);
      for (int i=0; i<3; i++) {
        at.xf [i] = at.coords [i];
      }     
      if (at.nhev > 0) {
        for (int i=0; i<3; i++) {
          at.xhev [i] = at.coordhev [i];
        } 
      }
      if (at.nhpv > 0) {
        for (int i=0; i<3; i++) {
          at.xhpv [i] = at.coordhpv [i];
        } 
      }
      if (at.nlpv > 0) {
        for (m=0; m<at.nlpv; m++) {
          for (int i=0; i<3; i++) {
            at.xlpv [m][i] = at.coordlpv [m][i];
          } 
        }
      }     
    } 
 
    for (m=0; m<3; m++) {
      dc [m] = fix [m];
    }
    
    for (n=0; n<atom.size(); n++) {
      at = atom.get(n);
      for (m=0; m<3; m++) {
        xold [m] = at.xf [m];   
      }  
      for (m=0; m<3; m++) {
        at.xf [m] = 0.0;
        for (k=0; k<3; k++) {
          at.xf [m] += rot [m][k] * xold [k];
        }
        at.xf [m] -= xtrans [m];
      }  
      if (at.nhev > 0) {
        for (m=0; m<3; m++) {
          xold [m] = at.xhev [m];   
        }  
        for (m=0; m<3; m++) {
          at.xhev [m] = 0.0;
          for (k=0; k<3; k++) {
            at.xhev [m] += rot [m][k] * xold [k];
          }
          at.xhev [m] -= xtrans [m];
        }  
      }
      if (at.nhpv > 0) {
        for (m=0; m<3; m++) {
          xold [m] = at.xhpv [m];   
        }  
        for (m=0; m<3; m++) {
          at.xhpv [m] = 0.0;
          for (k=0; k<3; k++) {
            at.xhpv [m] += rot [m][k] * xold [k];
          }
          at.xhpv [m] -= xtrans [m];
        }  
      }
      if (at.nlpv > 0) {    
        for (p=0; p<at.nlpv; p++) {
          for (m=0; m<3; m++) {
            xold [m] = at.xlpv [p][m];   
          }  
          for (m=0; m<3; m++) {
            at.xlpv [p][m] = 0.0;
            for (k=0; k<3; k++) {
              at.xlpv [p][m] += rot [m][k] * xold [k];
            }
            at.xlpv [p][m] -= xtrans [m];
          }
        }
      }
    }

    for (m=0; m<3; m++) {
      xold [m] = dc [m];   
    }  
    
    for (m=0; m<3; m++) {
      dc [m] = 0.0;
      for (k=0; k<3; k++) {
        dc [m] += rot [m][k] * xold [k];
      }
      dc [m] -= xtrans [m];
    }

  }
  
  public static void centerModel () {
    
    int n, i;
    
    Atom at;
    
    int num = 0;
    
    for (i=0; i<3; i++) {
      xsum [i] = 0.0; 
    }

    for (n=0; n<atom.size(); n++) {
      at = atom.get(n);
      if (at.showIt) {
        for (i=0; i<3; i++) { 
          xsum [i] += at.xf [i];   
        }
        num ++;
      } 
    } 
    
    for (i=0; i<3; i++) { 
      xsum [i] /= num;
      move [i] = 0.0;
    }
    
    zCent = yCent = xCent = 0.0;
    
    for (i=0; i<3; i++) { 
      dc [i] -= xsum [i];   
    }
        
    for (n=0; n<atom.size(); n++) { 
      at = atom.get(n);
      for (i=0; i<3; i++) { 
        at.xf [i] -= xsum [i];
      } 
    }
    
    maxSize = 0.;
    for (n=0; n<atom.size(); n++) {
      at = atom.get(n);
      if (at.showIt) {
        if (Math.abs(at.xf [0]) > maxSize) {
          maxSize = Math.abs(at.xf [0]);
        }
        if (Math.abs(at.xf [1]) > maxSize) { 
          maxSize = Math.abs(at.xf [1]);
        }
        if (Math.abs(at.xf [2]) > maxSize) { 
          maxSize = Math.abs(at.xf [2]);
        }
      }   
    }

    
  }
  
  public static void centerWorkingSet () {
    
    int n, i;
    
    Atom at;
    
    int num = 0;
    
    for (i=0; i<3; i++) {
      xsum [i] = 0.0; 
    }

    for (n=0; n<atom.size(); n++) {
      at = atom.get(n);
      if (at.workingSet) {
        for (i=0; i<3; i++) { 
          xsum [i] += at.xf [i];   
        }
        num ++;
      } 
    } 
    
    for (i=0; i<3; i++) { 
      xsum [i] /= num;
      move [i] = 0.0;
    }
    
    zCent = yCent = xCent = 0.0;
    
    for (i=0; i<3; i++) { 
      dc [i] -= xsum [i];   
    }
        
    for (n=0; n<atom.size(); n++) { 
      at = atom.get(n);
      for (i=0; i<3; i++) { 
        at.xf [i] -= xsum [i];
      } 
    }
    
    maxSize = 0.;
    for (n=0; n<atom.size(); n++) {
      at = atom.get(n);
      if (Math.abs(at.xf [0]) > maxSize) {
        maxSize = Math.abs(at.xf [0]);
      }
      if (Math.abs(at.xf [1]) > maxSize) { 
        maxSize = Math.abs(at.xf [1]);
      }
      if (Math.abs(at.xf [2]) > maxSize) { 
        maxSize = Math.abs(at.xf [2]);
      }  
    }
    
  }
  
  // Projects every atom onto window coordinates and stores them in px/py.
  private void transformCoords (GL2 gl) {
    
    int n;
    
    Atom at;
    
    double [] pm = new double [16];
    double [] mm = new double [16];
    double [] px = new double [3];
    
    int [] vp = new int [4];

    GLU glu = new GLU();

    gl.glGetDoublev (GLMatrixFunc.GL_PROJECTION_MATRIX, pm, 0);
    gl.glGetDoublev (GLMatrixFunc.GL_MODELVIEW_MATRIX, mm, 0);
    gl.glGetIntegerv(GL.GL_VIEWPORT, vp, 0);    
    
    for (n=0; n<atom.size(); n++) {
      at = atom.get(n);
      glu.gluProject (at.xf [0], at.xf [1], at.xf [2], mm, 0, pm, 0, vp, 0, px, 0);
      at.px = (int) px [0];
      at.py = (int) px [1];
    } 

  }
  
  public void displayChanged (GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged) {}
  
  public void keyTyped (KeyEvent key) {}
  public void keyPressed (KeyEvent key) {
    boolean centerFlag = false;
    int keyCode = key.getKeyCode(); 
    individualFlag = false;
    if (keyCode==KeyEvent.VK_I) {
        individualFlag = true;
        moveAll = false;
    }
    else if (keyCode==KeyEvent.VK_X && (key.getModifiers() & modifier) == 0) { // not the center on atom shortcut
      superpositionFlag = true;
    }
    else if (keyCode==KeyEvent.VK_A && whichMod !=0) {
      moveAll = false;
    } 
    else if (keyCode==KeyEvent.VK_S) {
        stereoSep *= 1.02;
    }
    else if (keyCode==KeyEvent.VK_D) {
        stereoSep *= 0.98;
    }
    else if (keyCode==KeyEvent.VK_1)
      Display.rotateAroundX (deltaAngle);  
    else if (keyCode==KeyEvent.VK_2)
      Display.rotateAroundX (-deltaAngle);
    else if (keyCode==KeyEvent.VK_3)
      Display.rotateAroundY (deltaAngle);
    else if (keyCode==KeyEvent.VK_4)
      Display.rotateAroundY (-deltaAngle);
    else if (keyCode==KeyEvent.VK_5)
      Display.rotateAroundZ (deltaAngle);
    else if (keyCode==KeyEvent.VK_6)
      Display.rotateAroundZ (-deltaAngle);
    else if (!torsionFlag && keyCode==KeyEvent.VK_LEFT)
      Display.moveX (step);
    else if (!torsionFlag && keyCode==KeyEvent.VK_RIGHT)
      Display.moveX (-step); 
    else if (!torsionFlag && keyCode==KeyEvent.VK_UP)
      Display.moveY (-step); 
    else if (!torsionFlag && keyCode==KeyEvent.VK_DOWN)
      Display.moveY (step); 
    else if (torsionFlag && (keyCode==KeyEvent.VK_RIGHT)) {
          
      for (int n = 0; n< atom.size(); n++) {
        Atom at = atom.get(n);
        at.atConn = false;
      } 
      
      int which = bondList.indexOf(actBond);
      if (which == bondList.size() - 1) {
        actBond = bondList.get(0);
      } else {
        actBond = bondList.get(which + 1);
      }
      
      if (moveDir == 1) {
        torsAtom1 = actBond.at1;
        torsAtom2 = actBond.at2;
        torsAtom3 = actBond.at3;
        torsAtom4 = actBond.at4;
      } else {
        torsAtom1 = actBond.at4;
        torsAtom2 = actBond.at3;
        torsAtom3 = actBond.at2;
        torsAtom4 = actBond.at1;
      }
      
      torsAtom2.atConn = true;
      torsAtom3.atConn = true;
      ringFlag = false;
      Geometry.connected (torsAtom3);
      transferToDisplay ();
      panel.display();
      
    } 
    else if (torsionFlag && (keyCode==KeyEvent.VK_LEFT)) {
          
      for (int n = 0; n< atom.size(); n++) {
        Atom at = atom.get(n);
        at.atConn = false;
      } 
      
      int which = bondList.indexOf(actBond);
      if (which == 0) {
        actBond = bondList.get(bondList.size() - 1);
      } else {
        actBond = bondList.get(which - 1);
      }
      
      if (moveDir == 1) {
        torsAtom1 = actBond.at1;
        torsAtom2 = actBond.at2;
        torsAtom3 = actBond.at3;
        torsAtom4 = actBond.at4;
      } else {
        torsAtom1 = actBond.at4;
        torsAtom2 = actBond.at3;
        torsAtom3 = actBond.at2;
        torsAtom4 = actBond.at1;
      }
      
      torsAtom2.atConn = true;
      torsAtom3.atConn = true;
      ringFlag = false;
      Geometry.connected (torsAtom3);
      transferToDisplay ();
      panel.display();
      
    } 
    else if (torsionFlag && (keyCode==KeyEvent.VK_DOWN)) {
          
      if (moveDir == 1) {
        moveDir = -1;
      } else {
        moveDir = 1;  
      }
      
      for (int n = 0; n< atom.size(); n++) {
        Atom at = atom.get(n);
        at.atConn = false;
      } 
      
      if (moveDir == 1) {
        torsAtom1 = actBond.at1;
        torsAtom2 = actBond.at2;
        torsAtom3 = actBond.at3;
        torsAtom4 = actBond.at4;
      } else {
        torsAtom1 = actBond.at4;
        torsAtom2 = actBond.at3;
        torsAtom3 = actBond.at2;
        torsAtom4 = actBond.at1;
      }
      
      torsAtom2.atConn = true;
      torsAtom3.atConn = true;
      ringFlag = false;
      Geometry.connected (torsAtom3);
      transferToDisplay ();
      panel.display();
      
    }  
    else if (keyCode==KeyEvent.VK_ESCAPE) {
      
    	frame.setTitle (bioVersion);	
      
      findResFlag = false;
      workingSetFlag = false;
      residueLabel = false;
      zoneSelectFlag = false;
      labelAllFlag = false;
      for (int n = 0; n< atom.size(); n++) {
          Atom at = atom.get(n);
          at.nameFlag = false;
          at.typeFlag = false;
          at.chargeFlag = false;
          at.workingSet = true;
      }
     	
      if (geometryFlag) {
        Geometry.geometryCalculate ();
        clickAtomFlag = false;
        geometryFlag = false;
        geometryInd = 0;
      }		
      else if (nonbondFlag) {
        clickAtomFlag = false;
        nonbondFlag = false;
        nonbondInd = 0;
      }		
      else if (torsionFlag) {
        clickBondFlag = false;
        torsionClick = false;
        torsionFlag = false;
        torsAtom1 = null;
        torsAtom2 = null;
        torsAtom3 = null;
        torsAtom4 = null;
      }  
      else if (labelFlag) {
        clickAtomFlag = false;
        labelFlag = false;
      }  
      else if (makeFlag) {
        clickAtomFlag = false;
        makeFlag = false;
        makeInd = 0;
      }  
      else if (breakFlag) {
        clickBondFlag = false;
        breakFlag = false;
      }     
      else if (hydrogenFlag) {
        clickAtomFlag = false;
        hydrogenFlag = false;
      }    
      else if (killAtomFlag) {
        clickAtomFlag = false;
        killAtomFlag = false;
      }
      else if (removeMolFlag || keepMolFlag) {
        clickAtomFlag = false;
        removeMolFlag = false;
        keepMolFlag = false;
      }
      else if (doubleBondFlag) {
        clickBondFlag = false;
        doubleBondFlag = false;
      }			
      else if (doubleBondWithHFlag) {
        clickBondFlag = false;
        doubleBondWithHFlag = false;
      }			
      else if (renameFlag) {
        clickAtomFlag = false;
        renameFlag = false;
      }		
      else if (bestFitFlag) {
        Geometry.calculateFit (true);
        clickAtomFlag = false;
        bestFitFlag = false;
        numFit = 0;
        centerFlag = true;
      }		
      else if (zoneRefinementFlag) {
        clickAtomFlag = false;
      }	
      else if (constraintFlag && !minimizerFlag) {
        clickAtomFlag = false;
        constraintFlag = true;
      }  
      else if (changeFFTypeFlag) {
        clickAtomFlag = false;
        changeFFTypeFlag = false;
        
        frame.setTitle (bioVersion);
        
        for (int n = 0; n< atom.size(); n++) {
          Atom at = atom.get(n);
         	at.typeFlag = false;
        }
      }
      else if (minimizerFlag) {
        minimizerFlag = false;
      }  
    }
    transferToDisplay ();
    if (centerFlag) {
    	centerModel ();
    	modelScale /= 0.6;
    }
    panel.display();
  } 
  public void keyReleased (KeyEvent key) {
    int keyCode = key.getKeyCode();
    
    if (keyCode==KeyEvent.VK_I) {
      individualFlag = false;
      moveAll = true;
      transferToDisplay ();
      panel.display();
    }
  }
  
  @Override
  public void mouseEntered(MouseEvent e) {
  
  }

  @Override
  public void mouseExited(MouseEvent e) {
	  
  }
	
  @Override
  public void mousePressed(MouseEvent e) {
	  prevMouseX = e.getX();
	  prevMouseY = e.getY();
  }

  @Override
  public void mouseReleased(MouseEvent e) {
	  moveAll = true;
	  panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }

    @Override
    public void mouseClicked (MouseEvent e) {

        TorsionList pb = null;

        Atom at, at1, at2, at3;

        int i, n, nn, m, h = 0, x = 0, y = 0, ind, k, atnum, nb1 = 0, nb2 = 0, which, atpart;
        int which1;

        double ax, ay, bx, by, dist, d1, d2;

        String atnam, str;
        String[] s;
        boolean flag;
        PairList bl;
        clickAtom = null;
        clickBond1 = null;
        clickBond2 = null;
        if (clickAtomFlag) { // containing do..while(false) statements to make breaks work
            x = e.getX();
            y = e.getY();
            h = panel.getSize().height;
            y = h - y;
            for (n = 0; n < atom.size(); n++) {
                at = atom.get(n);
                if (displayType == 3 && at.isPeptide) {
                    continue;
                }
                Rectangle r = new Rectangle(x - 4, y - 4, 8, 8);
                if (r.contains(at.px, at.py)) { // shortcut with AWT rectangle
                    clickAtom = at;// clicked atom is within 4 pixels of the click
                    break;
                }
            }
            do {
            if (clickAtom != null) { //is within atom
                if (geometryFlag) {
                    if (geometryInd < 4) {
                        geometryInd++;
                        flag = false;
                        switch (geometryInd) {
                            case 1:
                                flag = false;
                                break;
                            case 2:
                                if (clickAtom == atom1) {
                                    flag = true;
                                }
                                break;
                            case 3:
                                if (clickAtom == atom1 || clickAtom == atom2) {
                                    flag = true;
                                }
                                break;
                            case 4:
                                if (clickAtom == atom1 || clickAtom == atom2 || clickAtom == atom3) {
                                    flag = true;
                                }
                                break;
                        }
                        if (flag) {
                            JOptionPane.showMessageDialog(null, "Same atom clicked twice !", "Warning", JOptionPane.WARNING_MESSAGE);
                            geometryInd--;
                            break;
                        }
                        switch (geometryInd) {
                            case 1:
                                atom1 = clickAtom;
                                break;
                            case 2:
                                atom2 = clickAtom;
                                break;
                            case 3:
                                atom3 = clickAtom;
                                break;
                            case 4:
                                atom4 = clickAtom;
                                break;
                        }
                        clickAtom.nameFlag = true;
                        break;
                    }
                } else if (nonbondFlag) {
                    switch (nonbondInd) {
                        case 0:
                        case 2:
                            atom1 = clickAtom;
                            nonbondInd = 1;
                            clickAtom.nameFlag = true;
                            break;
                        case 1:
                            if (clickAtom != atom1) { // prevent atom to pair with itself
                                nonbondInd = 0;
                                clickAtom.nameFlag = true;
                            } else {
                                break; // prevent clicking the same atom twice
                            }
                            for (i = 0; i < clickAtom.nb; i++) { // check for covalent bond
                                if (clickAtom.bond[i] == atom1) {
                                    return; // covalent bond, no nonbond
                                }
                            }
                            flag = false;
                            for (k = 0; k < nonbondList.size(); k++) { // check if pair is in list
                                bl = nonbondList.get(k);
                                if (clickAtom.atNum == bl.nat1 && atom1.atNum == bl.nat2
                                        || clickAtom.atNum == bl.nat2 && atom1.atNum == bl.nat1) {
                                    nonbondList.remove(k); // remove by finding a pair in list
                                    flag = true;
                                }
                            }
                            if (!flag) {
                                bl = new PairList(); // place new pair into list
                                bl.nat1 = clickAtom.atNum;
                                bl.nat2 = atom1.atNum;
                                nonbondList.add(bl);
                            }
                            break;
                    }
                    break;
                } else if (labelFlag) {
                    clickAtom.nameFlag = true;
                    break;
                } else if (makeFlag) {
                    if (clickAtom.nb == 4) {
                        str = String.format("Already 4 bonds to atom %d %s\n", clickAtom.atNum, clickAtom.atName);
                        JOptionPane.showMessageDialog(null, str, "Warning", JOptionPane.WARNING_MESSAGE);
                        clickAtomFlag = false;
                        makeFlag = false;
                        makeInd = 0;
                        frame.setTitle(bioVersion);
                        return;
                    }
                    makeInd++;
                    if (makeInd == 1) {
                        clickAtom.nameFlag = true;
                        atom1 = clickAtom;
                        frame.setTitle("Click second atom of new bond");
                        break;
                    } else if (makeInd == 2) {
                        if (clickAtom != atom1) {
                            clickAtom.nameFlag = true;
                            n = atom1.nb;
                            atom1.bond[n] = clickAtom;
                            atom1.bondOrder[n] = 1;
                            atom1.nb++;
                            n = clickAtom.nb;
                            clickAtom.bond[n] = atom1;
                            clickAtom.bondOrder[n] = 1;
                            clickAtom.nb++;
                            if (atom1.atPart != clickAtom.atPart) {
                                Model.generateMolParts();
                                Model.generateViewParts();
                                Model.rotationCenters();
                                ligandView();
                            }
                            Model.unconnectedAtoms();
                            rotCenter = null;
                            makeInd = 0;
                            Model.assignHybrid();
                            frame.setTitle("Click first atom of new bond, <ESC> to end");
                        } else {
                            JOptionPane.showMessageDialog(null, "Same atom clicked twice !", "Warning", JOptionPane.WARNING_MESSAGE);
                            makeInd = 0;
                        }
                        break;
                    }
                } else if (defineMolFlag) {
                    Model.prepareUndo();
                    rotCenter = clickAtom;
                    whichMod = clickAtom.atPart;
                    clickAtomFlag = false;
                    defineMolFlag = false;
                    frame.setTitle(bioVersion);
                    break;
                } else if (hydrogenFlag) {
                    if (clickAtom.atName.equals("C") || clickAtom.atName.equals("N")
                            || clickAtom.atName.equals("S") || clickAtom.atName.equals("O")) {
                        switch (clickAtom.nb) {
                            case 3:
                                Hydrogen.addPyramidal(clickAtom, clickAtom.bond[0], clickAtom.bond[1], clickAtom.bond[2]);
                                break;
                            case 2:
                                which = AddHTwoDialog.showDialog(frame, frame);
                                if (which == 1) {
                                    Hydrogen.addOneHydrogen(clickAtom, clickAtom.bond[0], clickAtom.bond[1]);
                                } else if (which == 2) {
                                    Hydrogen.addTwoHydrogens(clickAtom, clickAtom.bond[0], clickAtom.bond[1]);
                                }
                                break;
                            case 1:
                                if (clickAtom.atName.equals("C")) {
                                    Hydrogen.addThreeHydrogens(clickAtom, clickAtom.bond[0]);
                                } else if (clickAtom.atName.equals("N")) {
                                    which1 = AddHDialog.showDialog(frame, frame);
                                    if (which1 == 1) {
                                        Hydrogen.addTwoHToN(clickAtom, clickAtom.bond[0]);
                                    } else if (which1 == 2) {
                                        Hydrogen.addThreeHydrogens(clickAtom, clickAtom.bond[0]);
                                    }
                                } else if (clickAtom.atName.equals("S") && clickAtom.nb == 1) {
                                    Hydrogen.addMissingSoloHydrogen(clickAtom, "H", "HS", 0.135, 0, -1, 0);
                                } else if (clickAtom.atName.equals("O") && clickAtom.nb == 1) {
                                    Hydrogen.addMissingSoloHydrogen(clickAtom, "H", "HO", 0.135, 0, -1, 0);
                                }
                                break;
                        }
                        Model.unconnectedAtoms();
                        updateModelSize();
                        Model.generateViewParts();
                    }
                    break;
                } else if (killAtomFlag) {
                    for (n = 0; n < atom.size(); n++) {
                        at = atom.get(n);
                        at.mark = 0;
                    }
                    clickAtom.mark = 1;
                    Model.removeAtoms(false);
                    Model.generateMolParts();
                    Model.generateViewParts();
                    Model.rotationCenters();
                    Model.unconnectedAtoms();
                    updateModelSize();
                    rotCenter = null;
                    Model.assignHybrid();
                    Model.testForMetalAtoms();
                    if (atom.size() < bondLimit) {
                        Model.assignMultipleBonds();
                    }
                    ligandView();
                    break;
                } else if (renameFlag) {
                    if (newType.equals("X")) {
                        RenameDialog.showDialog(frame, frame);
                        Display.renameAtomClick();
                        Model.assignHybrid();
                    } else {
                        Display.renameAtomClick();
                    }
                    break;
                } else if (bestFitFlag) {
                    ind = 0;
                    if (ref > 0) {
                        ind++;
                    }
                    if (fit > 0) {
                        ind++;
                    }
                    switch (ind) {
                        case 0:
                            refAtom = clickAtom;
                            ref = clickAtom.atPart;
                            numFit = 1;
                            clickAtom.atFitFrom = true;
                            clickAtom.nameFlag = true;
                            frame.setTitle("Click atom 1 in fitted model");
                            break;
                        case 1:
                            if (clickAtom.atPart == ref) {
                                Toolkit.getDefaultToolkit().beep();
                            } else {
                                fit = clickAtom.atPart;
                                at1 = refAtom;
                                at1.atFitTo = clickAtom;
                                valid = ref;
                                clickAtom.nameFlag = true;
                                frame.setTitle("Click atom 2 in reference model");
                            }
                            break;
                        case 2:
                            if (clickAtom.atPart != valid) {
                                Toolkit.getDefaultToolkit().beep();
                            } else {
                                if (valid == ref) {
                                    if (!clickAtom.atFitFrom) {
                                        numFit++;
                                        refAtom = clickAtom;
                                        clickAtom.atFitFrom = true;
                                        clickAtom.atFitTo = null;
                                        clickAtom.nameFlag = true;
                                        valid = fit;
                                        frame.setTitle(String.format("Click atom %d in fitted model", numFit));
                                    } else {
                                        Toolkit.getDefaultToolkit().beep();
                                    }
                                } else if (valid == fit) {
                                    at1 = refAtom;
                                    if (at1.atFitFrom && at1.atFitTo == null) {
                                        if (!clickAtom.atFitFrom) {
                                            at1.atFitTo = clickAtom;
                                            clickAtom.nameFlag = true;
                                            valid = ref;
                                            if (numFit < 3) {
                                                frame.setTitle(String.format("Click atom %d in reference model", numFit + 1));
                                            } else {
                                                frame.setTitle(String.format("Click atom %d in reference model, <Esc> to end", numFit + 1));
                                            }
                                        } else {
                                            Toolkit.getDefaultToolkit().beep();
                                        }
                                    }
                                }
                            }
                            break;
                    }
                    break;
                } else if (zoneRefinementFlag) {
                    Minimize.addZoneResidue();
                    clickAtom.nameFlag = true;
                    break;
                } else if (constraintFlag) {
                    if (e.isShiftDown()) {
                        int part = clickAtom.atPart;
                        for (n = 0; n < atom.size(); n++) {
                            at = atom.get(n);
                            if (at.atPart == part) {
                                at.constr = 0;
                            }
                        }
                    } else {
                        clickAtom.constr = 0;
                    }
                    break;
                } else if (addAtomFlag) {
                    if (addAtomInd == 0 && clickAtom.nb == 4) {
                        str = String.format("Already 4 bonds to atom %d %s", clickAtom.atNum, clickAtom.atName);
                        JOptionPane.showMessageDialog(null, str, "Warning", JOptionPane.WARNING_MESSAGE);
                        clickAtomFlag = false;
                        addAtomFlag = false;
                        addAtomInd = 0;
                        frame.setTitle(bioVersion);
                        return;
                    }
                    addAtomInd++;
                    flag = false;
                    switch (addAtomInd) {
                        case 1:
                            flag = false;
                            atomPart = clickAtom.atPart;
                            break;
                        case 2:
                            if (clickAtom == atom1) {
                                flag = true;
                            }
                            break;
                        case 3:
                            if (clickAtom == atom1 || clickAtom == atom2) {
                                flag = true;
                            }
                            break;
                    }
                    if (flag) {
                        JOptionPane.showMessageDialog(null, "Same atom or atoms in different models", "Warning", JOptionPane.WARNING_MESSAGE);
                        clickAtomFlag = false;
                        addAtomFlag = false;
                        addAtomInd = 0;
                        frame.setTitle(bioVersion);
                        return;
                    }
                    switch (addAtomInd) {
                        case 1:
                            atom1 = clickAtom;
                            clickAtom.nameFlag = true;
                            break;
                        case 2:
                            if (clickAtom.atPart == atomPart) {
                                atom2 = clickAtom;
                                clickAtom.nameFlag = true;
                            } else {
                                addAtomInd--;
                                Toolkit.getDefaultToolkit().beep();
                            }
                            break;
                        case 3:
                            if (clickAtom.atPart == atomPart) {
                                atom3 = clickAtom;
                                clickAtom.nameFlag = true;
                            } else {
                                addAtomInd--;
                                Toolkit.getDefaultToolkit().beep();
                            }
                            break;
                    }
                    if (addAtomInd < 3) {
                        str = String.format("Click connecting atom %d", addAtomInd + 1);
                        frame.setTitle(str);
                    }
                    if (addAtomInd == 3) { // last atom (3) clicked
                        frame.setTitle(bioVersion);
                        if (atom1.nb == 4) {
                            str = String.format("More than 4 bonds to atom %d %s", atom1.atNum, atom1.atName);
                            JOptionPane.showMessageDialog(null, str, "Warning", JOptionPane.WARNING_MESSAGE);
                            resetFlags();
                            return;
                        }
                        which = AddAtomDialog.showDialog(frame, frame);
                        if (which == 0) { // cancel button
                            clickAtomFlag = false;
                            addAtomFlag = false;
                            addAtomInd = 0;
                            return;
                        } else {
                            Display.addAtomClick();
                            clickAtomFlag = false;
                            addAtomFlag = false;
                            addAtomInd = 0;
                            updateModelSize();
                            Model.assignHybrid();
                            logText.append(String.format(" new atom %s at %.2f, %.2f, %.2f\n", atomLabel, dis, ang, tor));
                            frame.setTitle(bioVersion);
                        }
                    }
                    break;
                } else if (removeMolFlag) {
                    for (nn = 0; nn < atom.size(); nn++) {
                        Atom nat = atom.get(nn);
                        nat.mark = 0;
                        if (nat.atPart == clickAtom.atPart) {
                            nat.mark = 1;
                        }
                    }
                    Model.removeAtoms(false);
                    clickAtomFlag = false;
                    removeMolFlag = false;
                    modelPart--;
                    updateModelSize();
                    Model.generateMolParts();
                    Model.generateViewParts();
                    Model.testForMetalAtoms(); // may no longer contain metal atoms
                    frame.setTitle(bioVersion);
                    testPeptide(); // may not be peptide anymore
                    ligandView();
                    break;
                } else if (keepMolFlag) {
                    for (nn = 0; nn < atom.size(); nn++) {
                        Atom nat = atom.get(nn);
                        nat.mark = 0;
                        if (nat.atPart != clickAtom.atPart) {
                            nat.mark = 1;
                        }
                    }
                    Model.removeAtoms(false);
                    clickAtomFlag = false;
                    keepMolFlag = false;
                    modelPart = 1;
                    updateModelSize();
                    Model.generateMolParts(); // the kept part becomes part 1
                    Model.generateViewParts();
                    Model.testForMetalAtoms(); // may no longer contain metal atoms
                    frame.setTitle(bioVersion);
                    testPeptide(); // may not be peptide anymore
                    ligandView();
                    break;
                } else if (renameMolFlag) {
                    clickAtomFlag = false;
                    renameMolFlag = false;
                    frame.setTitle(bioVersion);
                    break;
                } else if (changeResidueFlag) {
                    which1 = ChangeResidueDialog.showDialog(frame, frame);
                    if (which1 == 0) { // cancel button
                        clickAtomFlag = false;
                        changeResidueFlag = false;
                        frame.setTitle(bioVersion);
                        return;
                    }
                    for (nn = 0; nn < atom.size(); nn++) {
                        at = atom.get(nn);
                        if (peptideModel) {// all chains
                            if (at.atResName.equals(oldresname) && at.atResNum == oldresnum) {
                                at.atResName = clickAtom.atResName;
                                at.atResNum = clickAtom.atResNum;
                                at.atOrigNum = clickAtom.atOrigNum;
                            }
                        } else { // only the clicked molecule
                            if (clickAtom.atPart == at.atPart) {
                                at.atResName = clickAtom.atResName;
                                at.atResNum = clickAtom.atResNum;
                                at.atOrigNum = clickAtom.atOrigNum;
                            }
                        }
                    }
                    clickAtomFlag = false;
                    changeResidueFlag = false;
                    logText.append(String.format(" new residue name: %d %s\n", clickAtom.atResNum, clickAtom.atResName));
                    frame.setTitle(bioVersion);
                    ligandView();
                    break;
                } else if (invertFlag) {
                    invertAtomInd++;
                    if (invertAtomInd == 1) { // first clicked atom to modify
                        if (clickAtom.nb < 4) {
                            JOptionPane.showMessageDialog(null, "This atom is not a stereo center !", "Warning", JOptionPane.WARNING_MESSAGE);
                            clickAtomFlag = false;
                            invertFlag = false;
                            invertAtomInd = 0;
                            return;
                        } else {
                            atom1 = clickAtom;
                            clickAtom.nameFlag = true; // invert center
                            frame.setTitle("Click first fixed atom");
                            transferToDisplay();
                            panel.display();
                            return;
                        }
                    } else if (invertAtomInd == 2) { // anchor atom of substituents clicked
                        for (i = 0; i < atom1.nb; i++) {
                            if (clickAtom == atom1.bond[i]) {
                                atom2 = clickAtom;
                                clickAtom.nameFlag = true; // first anchor
                                frame.setTitle("Click second fixed atom");
                                transferToDisplay();
                                panel.display();
                                return;
                            }
                        }
                        JOptionPane.showMessageDialog(null, "Atom is not bonded to stereo center !", "Warning", JOptionPane.WARNING_MESSAGE);
                        clickAtomFlag = false;
                        invertFlag = false;
                        invertAtomInd = 0;
                        return;
                    } else if (invertAtomInd == 3) { // second anchor atom clicked
                        flag = false;
                        for (i = 0; i < atom1.nb; i++) {
                            if (clickAtom == atom1.bond[i] && clickAtom != atom2) {
                                flag = true;
                                atom3 = clickAtom;
                                clickAtom.nameFlag = true; // second anchor
                                transferToDisplay();
                                panel.display();
                                if (!Display.invertStereoCenter()) {
                                    clickAtomFlag = false;
                                    invertFlag = false;
                                    invertAtomInd = 0;
                                    return;
                                }
                            }
                        }
                    }
                    clickAtomFlag = false;
                    invertFlag = false;
                    invertAtomInd = 0;
                    frame.setTitle(bioVersion);
                    break;
                } else if (changeFFTypeFlag) {
                    ffType = 0;
                    if (clickAtom.atName.equals("C")) {
                        ffType = 1;
                    } else if (clickAtom.atName.equals("H")) {
                        ffType = 2;
                    } else if (clickAtom.atName.equals("N")) {
                        ffType = 3;
                    } else if (clickAtom.atName.equals("O")) {
                        ffType = 4;
                    } else if (clickAtom.atName.equals("S")) {
                        ffType = 5;
                    } else {
                        Toolkit.getDefaultToolkit().beep();
                    }
                    if (ffType != 0) {
                        which1 = ChangeForceFieldDialog.showDialog(frame, frame);
                        if (which1 == 1) // ok button
                        {
                            newFFType = newFFType.trim();
                            s = newFFType.split("\\s+"); // one or more whitespace characters
                            clickAtom.atFFType = s[0];
                        }
                    }
                    break;
                } else if (defineWorkingSetFlag) {
                    wsetAtom = clickAtom;
                    Display.defineWorkingSet(wsetAtom);
                    clickAtomFlag = false;
                    defineWorkingSetFlag = false;
                    setDefinedFlag = true;
                    logText.append(String.format(" Working set (r = %.1f) includes %d atoms\n", wsRadius, workSel));
                    frame.setTitle(bioVersion);
                    centerWorkingSet();
                    break;
                } else if (clipAtomFlag) {
                    clipCenterAtom = clickAtom;
                    Display.getClipAtoms(clipCenterAtom);
                    clickAtomFlag = false;
                    clipAtomFlag = false;
                    frame.setTitle(bioVersion);
                    break;
                } else if (mutateFlag) {
                    if (Fragments.getChainAtoms()) {
                        mutateLast = atom.size();
                        frame.setTitle("Select amino acid from Peptide menu");
                    }
                    break;
                } else if (selectAtomFlag) {
                    Display.centerAtom();
                    clickAtomFlag = false;
                    selectAtomFlag = false;
                    frame.setTitle(bioVersion);
                    break;
                } else if (zoneSelectFlag) { // select residue
                    Solvate.selectZoneResidue(clickAtom);
                }
                break;
            } // end mouse within clickAtom
            } while (false);
        } else if (clickBondFlag) {
            x = e.getX();
            y = e.getY();
            h = panel.getSize().height;
            y = h - y;
            for (n = 0; n < atom.size(); n++) {
                at = atom.get(n);
                if (at.showIt) {
                    if (displayType == 3 && at.isPeptide) {
                        continue;
                    }
                    ax = at.px;
                    ay = at.py;
                    for (i = 0; i < at.nb; i++) {
                        if (at.bond[i].atNum > at.atNum) {//only once through
                            bx = at.bond[i].px;
                            by = at.bond[i].py;
                            dist = Math.sqrt((ax - bx) * (ax - bx) + (ay - by) * (ay - by));
                            d1 = Math.sqrt((x - ax) * (x - ax) + (y - ay) * (y - ay));
                            d2 = Math.sqrt((x - bx) * (x - bx) + (y - by) * (y - by));
                            if (d1 + d2 <= dist + bondHit) {
                                if (d1 < d2) {
                                    clickBond2 = at;
                                    clickBond1 = at.bond[i];
                                } else {
                                    clickBond1 = at;
                                    clickBond2 = at.bond[i];
                                }
                                if (torsionClick) {
                                    at1 = clickBond1;
                                    at2 = clickBond2;
                                    if (!at1.showIt && !at2.showIt) {
                                        Toolkit.getDefaultToolkit().beep();
                                        return;
                                    }
                                    Geometry.torsionList(); // creates torsion list
                                    selectedPart = at1.atPart;
                                    if (at1.isPeptide && at2.isPeptide) {
                                        Geometry.specialTorsionList(); // special case for protein backbone
                                        flag = false;
                                        for (m = 0; m < bondList.size(); m++) {
                                            pb = bondList.get(m);
                                            if (pb.at2 == at1 && pb.at3 == at2) {
                                                moveDir = 1;
                                                torsAtom1 = pb.at1;
                                                torsAtom2 = pb.at2;
                                                torsAtom3 = pb.at3;
                                                torsAtom4 = pb.at4;
                                                flag = true;
                                                break;
                                            } else if (pb.at2 == at2 && pb.at3 == at1) {
                                                moveDir = -1;
                                                torsAtom1 = pb.at4;
                                                torsAtom2 = pb.at3; // interchange atoms
                                                torsAtom3 = pb.at2;
                                                torsAtom4 = pb.at1;
                                                flag = true;
                                                break;
                                            }
                                        }
                                        if (flag) {
                                            actBond = pb;
                                            for (n = 0; n < atom.size(); n++) {
                                                at = atom.get(n);
                                                at.atConn = false;
                                            }
                                            torsAtom2.atConn = true;
                                            torsAtom3.atConn = true;
                                            ringFlag = false;
                                            Geometry.connected(torsAtom3);
                                            torsionFlag = true;
                                            torsionClick = false;
                                            clickBondFlag = false;
                                            frame.setTitle(bioVersion);
                                            transferToDisplay();
                                            panel.display();
                                            return;
                                        }
                                    } else {
                                        Geometry.torsionListLigand(); // ligands and side chains
                                        flag = false;
                                        for (m = 0; m < bondList.size(); m++) {
                                            pb = bondList.get(m);
                                            if (pb.at2 == at1 && pb.at3 == at2) {
                                                moveDir = 1;
                                                torsAtom1 = pb.at1;
                                                torsAtom2 = pb.at2;
                                                torsAtom3 = pb.at3;
                                                torsAtom4 = pb.at4;
                                                flag = true;
                                                break;
                                            } else if (pb.at2 == at2 && pb.at3 == at1) {
                                                moveDir = -1;
                                                torsAtom1 = pb.at4;
                                                torsAtom2 = pb.at3;
                                                torsAtom3 = pb.at2;
                                                torsAtom4 = pb.at1;
                                                flag = true;
                                                break;
                                            }
                                        }
                                        if (flag) {
                                            actBond = pb;
                                            for (n = 0; n < atom.size(); n++) {
                                                at = atom.get(n);
                                                at.atConn = false;
                                            }
                                            torsAtom2.atConn = true;
                                            torsAtom3.atConn = true;
                                            ringFlag = false;
                                            Geometry.connected(torsAtom3);
                                            torsionFlag = true;
                                            torsionClick = false;
                                            clickBondFlag = false;
                                            frame.setTitle(bioVersion);
                                            transferToDisplay();
                                            panel.display();
                                            return;
                                        }
                                    }
                                    JOptionPane.showMessageDialog(null, "No torsion possible for this bond !", "Warning", JOptionPane.WARNING_MESSAGE);
                                    frame.setTitle(bioVersion);
                                    torsionFlag = false;
                                    torsionClick = false;
                                    clickBondFlag = false;
                                } else if (breakFlag) {
                                    at1 = clickBond1;
                                    at2 = clickBond2;
                                    for (i = 0; i < at1.nb; i++) {
                                        if (at1.bond[i] == at2) {
                                            at1.bond[i] = null;
                                        }
                                    }
                                    n = 0;
                                    for (i = 0; i < 4; i++) {
                                        if (at1.bond[i] != null) {
                                            at1.bond[n] = at1.bond[i];
                                            at1.bondOrder[n] = at1.bondOrder[i];
                                            n++;
                                        }
                                    }
                                    at1.nb = n;
                                    for (i = at1.nb; i < 4; i++) {
                                        at1.bond[i] = null;
                                        at1.bondOrder[i] = 0;
                                    }
                                    for (i = 0; i < at2.nb; i++) {
                                        if (at2.bond[i] == at1) {
                                            at2.bond[i] = null;
                                        }
                                    }
                                    n = 0;
                                    for (i = 0; i < 4; i++) {
                                        if (at2.bond[i] != null) {
                                            at2.bond[n] = at2.bond[i];
                                            at2.bondOrder[n] = at2.bondOrder[i];
                                            n++;
                                        }
                                    }
                                    at2.nb = n;
                                    for (i = at2.nb; i < 4; i++) {
                                        at2.bond[i] = null;
                                        at2.bondOrder[i] = 0;
                                    }
                                    Model.generateMolParts();
                                    Model.generateViewParts();
                                    Model.rotationCenters();
                                    Model.unconnectedAtoms();
                                    rotCenter = null;
                                    ligandView();
                                    updateModelSize();
                                    Model.assignDonorAcceptor();
                                    Model.assignHybrid();
                                    validateMenuItems();
                                } else if (doubleBondFlag) {
                                    at1 = clickBond1;
                                    at2 = clickBond2;
                                    for (i = 0; i < at1.nb; i++) {
                                        if (at1.bond[i] == at2) {
                                            nb1 = i;
                                        }
                                    }
                                    for (i = 0; i < at2.nb; i++) {
                                        if (at2.bond[i] == at1) {
                                            nb2 = i;
                                        }
                                    }
                                    if (at1.bondOrder[nb1] == 1) { // single bonds become double
                                        at1.bondOrder[nb1] = 5;
                                        at2.bondOrder[nb2] = 5;
                                    } else if (at1.bondOrder[nb1] == 5) { // double bonds become triple
                                        at1.bondOrder[nb1] = 8;
                                        at2.bondOrder[nb2] = 8;
                                    } else if (at1.bondOrder[nb1] == 8) { //triple bonds become single
                                        at1.bondOrder[nb1] = 1;
                                        at2.bondOrder[nb2] = 1;
                                    }
                                    Model.assignHybrid();
                                } else if (doubleBondWithHFlag) {
                                    Display.changeBondWithHTypeClick(clickBond1, clickBond2);
                                } else if (connectFlag) {// connect terminal atoms only
                                    at1 = clickBond1;
                                    at2 = clickBond2;
                                    connectInd++;
                                    if (connectInd == 1) { // first terminal bond is clicked
                                        if (at1.nb > 1 && at2.nb > 1) {
                                            JOptionPane.showMessageDialog(null, "Not a valid terminal bond !", "Error", JOptionPane.ERROR_MESSAGE);
                                            clickBondFlag = false;
                                            connectFlag = false;
                                            connectInd = 0;
                                            frame.setTitle(bioVersion);
                                            return;
                                        } else if (at1.nb == 1) {
                                            atom1 = at2;
                                            atom2 = at1;
                                        } else if (at2.nb == 1) {
                                            atom1 = at1;
                                            atom2 = at2;
                                        }
                                        connectPart = at1.atPart;
                                        frame.setTitle("Click second terminal bond");
                                        return;
                                    } else if (connectInd == 2) { // second terminal bond is clicked
                                        if (at1.nb > 1 && at2.nb > 1) {
                                            JOptionPane.showMessageDialog(null, "Not a valid terminal bond !", "Error", JOptionPane.ERROR_MESSAGE);
                                            clickBondFlag = false;
                                            connectFlag = false;
                                            connectInd = 0;
                                            frame.setTitle(bioVersion);
                                            return;
                                        } else if (at1.nb == 1) {
                                            atom3 = at2;
                                            atom4 = at1;
                                        } else if (at2.nb == 1) {
                                            atom3 = at1;
                                            atom4 = at2;
                                        }
                                        if (at1.atPart == connectPart) {
                                            JOptionPane.showMessageDialog(null, "Not a valid terminal bond !", "Error", JOptionPane.ERROR_MESSAGE);
                                            clickBondFlag = false;
                                            connectFlag = false;
                                            connectInd = 0;
                                            frame.setTitle(bioVersion);
                                            return;
                                        } else {
                                            Display.connectFragment();
                                            ligandView();
                                            frame.setTitle(bioVersion);
                                            updateModelSize();
                                            clickBondFlag = false;
                                            connectFlag = false;
                                            connectInd = 0;
                                            Model.assignHybrid();
                                            if (!peptideModel) {
                                                Geometry.assignRingAtoms();
                                            }
                                            transferToDisplay();
                                            panel.display();
                                            return;
                                        }
                                    }
                                } else if (growModeFlag) {
                                    Display.growBondClick(clickBond1, clickBond2);
                                    atnam = clickBond1.atResName;
                                    atnum = clickBond1.atResNum;
                                    atpart = clickBond1.atPart;
                                    for (k = 0; k < atom.size(); k++) {
                                        at = atom.get(k);
                                        if (at.atPart == atpart) {
                                            at.atResName = atnam;
                                            at.atResNum = atnum;
                                        }
                                    }
                                }
                                updateModelSize();
                                validateMenuItems();
                                Model.assignHybrid();
                                if (!peptideModel) {
                                    Geometry.assignRingAtoms();
                                }
                                transferToDisplay();
                                panel.display();
                                return;
                            }
                        }
                    }
                }
            }
        }
        if (clickAtom == null && clickBond1 == null && clickBond2 == null && e.isAltDown() && growModeFlag) {
            Display.growBondClick(null, null);
            growModeFlag = false;
            clickBondFlag = false;
            updateModelSize();
            validateMenuItems();
            frame.setTitle(bioVersion);
            transferToDisplay();
            centerModel();
            panel.display();
            return;
        }

        transferToDisplay();
        panel.display();
    }

	// Start main
	public static void main(String[] args) {
		new BioX();
	}

	public void mouseDragged(MouseEvent e) {
		boolean moveFlag = false;
		boolean sizeFlag = false;
		boolean zrotFlag = false;
		boolean stereoFlag = false;
		boolean torsFlag = false;
		boolean shiftFlag = false;

		// Set conditions for cursor translation, resizing and zrotation
		// Slice shift using alt with meta or control
		if (e.isAltDown() && e.isMetaDown()) {
			shiftFlag = true;
		} else if (e.isAltDown() && e.isControlDown()) {
			shiftFlag = true;
		}
		// Translation using alt
		else if (e.isAltDown()) {
			moveFlag = true;
			panel.setCursor(transCursor);
		}
		// Torsion control with shift and meta
		else if (e.isShiftDown() && e.isMetaDown()) {
			torsFlag = true;
		}
		// Torsion control with shift and control
		else if (e.isShiftDown() && e.isControlDown()) {
			torsFlag = true;
		}
		// Zooming in and out using shift
		else if (e.isShiftDown()) {
			sizeFlag = true;
			panel.setCursor(zoomCursor);
		}
		// Z rotation using meta or control
		else if (e.isMetaDown()) {
			zrotFlag = true;
			panel.setCursor(rotzCursor);
		} else if (e.isControlDown()) {
			zrotFlag = true;
			panel.setCursor(rotzCursor);
		} else {
			panel.setCursor(rotxyCursor);
		}

		// Apply the movement for the selected mode
		// Translation alt
		if (moveFlag) {
			float tx = (e.getX() - prevMouseX) * 0.05f;
			float ty = (e.getY() - prevMouseY) * 0.05f;

			if (tx != 0.0) {
				Display.moveX(-1.0f * tx);
			}

			if (ty != 0.0) {
				Display.moveY(ty);
			}

		} // end if moveFlag
			// Zoom shift
		else if (sizeFlag) {
			float tx = (e.getX() - prevMouseX) * 0.15f;

			if (tx > 0.0) {
				modelScale *= scaleInc;
			} else if (tx < 0.0) {
				modelScale *= (2.0f - scaleInc);
			}

		} // end if sizeFlag
			// Torsion control, only when torsion mode is active
		else if (torsFlag && torsionFlag) {
			float tx = (e.getX() - prevMouseX) * 0.15f;

			if (tx > 0.0) {
				Display.torsionControl(1);
			} else if (tx < 0.0) {
				Display.torsionControl(-1);
			}
		} /// end if torsFlag
		else if (stereoFlag) {
			float tx = (e.getX() - prevMouseX);

			if (tx > 0.0) {
				stereoSep *= 1.02;
			} else if (tx < 0.0) {
				stereoSep *= 0.98;
			}
		}
		// Z-axis rotation
		else if (zrotFlag) {
			float tz = -1.0f * (e.getX() - prevMouseX) * 1.0f;

			if (tz != 0.0) {
				Display.rotateAroundZ(tz);
			}

		} // end if zrotFlag
			// Shift the slice window
		else if (shiftFlag) {
			float tx = (e.getX() - prevMouseX) * 0.15f;

			if (tx > 0.0) {
				sliceMax += 0.1;
				sliceMin += 0.1;
			} else {
				sliceMax -= 0.1;
				sliceMin -= 0.1;
			}
		} else {
			// Rotates around X and Y when no modifier is selected
			float tx = -1.0f * (e.getY() - prevMouseY) * 1.0f;
			float ty = -1.0f * (e.getX() - prevMouseX) * 1.0f;

			if (tx != 0.0) {
				Display.rotateAroundX(tx);
			}

			if (ty != 0.0) {
				Display.rotateAroundY(ty);
			}

		} // end else standard rotation

		prevMouseX = e.getX();
		prevMouseY = e.getY();
		transferToDisplay();
		panel.display();
		return;
	} // end public void mouseDragged

	// Sets the pick cursor when the mouse is over an atom or a bond
	public void mouseMoved(MouseEvent e) {

		if (clickAtomFlag) {
			int x = e.getX();
			int y = e.getY();
			int h = panel.getSize().height;
			y = h - y;

			for (int n = 0; n < atom.size(); ++n) {
				Atom at = atom.get(n);

				Rectangle r = new Rectangle(x - 4, y - 4, 8, 8);

				// contains test inside rectangle
				if (r.contains(at.px, at.py)) {
					panel.setCursor(squareCursor);
					return;
				} else {
					panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			} // end n
			return;
		} // end firing cursor for selection

		if (clickBondFlag) {
			// bondHit is the tolerance for a hit on a bond
			double dx = e.getX();
			double dy = e.getY();
			double h = panel.getSize().height;
			dy = h - dy;

			for (int n = 0; n < atom.size(); ++n) {
				Atom at = atom.get(n);

				if (at.showIt) {
					// skip peptide atoms in display type 3
					if (!(displayType == 3 && at.isPeptide)) {
						double ax = at.px;
						double ay = at.py;

						for (int i = 0; i < at.nb; ++i) {
							if (at.bond[i].atNum > at.atNum) {
								double bx = at.bond[i].px;
								double by = at.bond[i].py;
								double dist = Math.sqrt(((ax - bx) * (ax - bx)) + ((ay - by) * (ay - by)));
								double d1 = Math.sqrt(((dx - ax) * (dx - ax)) + ((dy - ay) * (dy - ay)));
								double d2 = Math.sqrt(((dx - bx) * (dx - bx)) + ((dy - by) * (dy - by)));

								if ((d1 + d2) <= (dist + bondHit)) {
									panel.setCursor(diamondCursor);
									return;
								} else {
									panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
								}
							} // end if statement
						} // end ith loop
					} // end display type check
				} // end showIt
			} // end n
			return;
		} // end firing cursor for selection
		return;
	} // end public void mouseMoved

	// end mouse events
	// Reset panel display after resizing the Window frame

	public void componentResized(ComponentEvent e) {

		Component c = e.getComponent();
		if (c instanceof JFrame) {

			frameWidth = c.getSize().width - 15;
			frameHeight = c.getSize().height - 55;
			c.setLocation(posX, posY);

			oglPanelWidth = frameWidth - 270 - 24; // 24 is horizontal shift from right hand edge
			oglPanelHeight = frameHeight - 150 - 15;

			screenWidth = oglPanelWidth;
			halfWidth = screenWidth / 2.0f;
			screenHeight = oglPanelHeight;

			oglPanel.setBounds(8, 75, oglPanelWidth, oglPanelHeight - 70);
			oglPanel.revalidate();

			scroll.setBounds(8, 10 + oglPanelHeight, oglPanelWidth, 150);
			scroll.revalidate();

			labLabel.setBounds(oglPanelWidth - 280, 57, 300, 16);
			labLabel.setText(copyright);
			labLabel.revalidate();
			controlPanel.setBounds((16 + oglPanelWidth), 5, 270, 100);
			controlPanel.revalidate();

			ligandPanelHeight = frameHeight - 100 - 15;
			ligandPanel.setBounds((16 + oglPanelWidth), 110, 270, ligandPanelHeight);

			if (pane != null) {
				pane.setPreferredSize(new Dimension(270, ligandPanelHeight));
				pane.revalidate();
			}
			
			ligandView();
  
		} // end of JFrame if

		transferToDisplay();
		panel.display();
	} // end componentResized

	public void componentShown(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentHidden(ComponentEvent e) {
	}

	// Reset flags after selection

	public static void resetFlags() {
		undoFlag = false;

		for (int n = 0; n < atom.size(); ++n) {
			Atom at = atom.get(n);
			at.nameFlag = false;
			at.typeFlag = false;
			at.chargeFlag = false;
		}
		clickAtomFlag = false;
		clickBondFlag = false;

		// bestFitFlag with numFit
		bestFitFlag = false;
		numFit = 0;

		//hydrogenFlag
		hydrogenFlag = false;

		removeMolFlag = false;
		keepMolFlag = false;
		mutateFlag = false;
		defineWorkingSetFlag = false;

		//changeResidue and invertAt
		changeResidueFlag = false;
		invertFlag = false;
		invertAtomInd = 0;

		//changeFFType
		changeFFTypeFlag = false;

		//clipAtom
		clipAtomFlag = false;

		//torsionDef
		torsionClick = false;

		//defineGeometry
		geometryFlag = false;
		geometryInd = 0;

		//interDist
		nonbondFlag = false;
		nonbondInd = 0;

		//makeBond
		makeFlag = false;
		makeInd = 0;

		//breakBond
		breakFlag = false;

		//rotCenter
		defineMolFlag = false;

		//addAtom
		addAtomFlag = false;
		addAtomInd = 0;

		//killAtom
		killAtomFlag = false;

		//changeToDoubleBond
		doubleBondFlag = false;
		doubleBondWithHFlag = false;

		//connectFragment and growMode
		connectFlag = false;
		connectInd = 0;
		connectPart = 0;

		growModeFlag = false;
		growInd = 0;
		growNum = 0;
		
		//DefineAtomName
		renameFlag = false;

		changeFFTypeFlag = false;
		labelFlag = false;

		constraintFlag = false;

		selectAtomFlag = false;

		fragmentFlag = false;

		frame.setTitle(bioVersion);
	}

	// Writes the rotation matrix, fix and dc vectors and model scale to a file

	private void writeSaveViewFile() {

		String fileName = String.format("SaveView_%s", titleString);

		PrintWriter writer = null;
		try {
			Writer fileWriter = new FileWriter(fileName);
			Writer bufferedWriter = new BufferedWriter(fileWriter);
			writer = new PrintWriter(bufferedWriter);

			for (int n = 0; n < 3; ++n) {

				String line = String.format("%10.6f%10.6f%10.6f", rot[n][0], rot[n][1], rot[n][2]);
						writer.println(line);
			}

			String line = String.format("%16.6f%16.6f%16.6f", fix[0], fix[1], fix[2]);
			writer.println(line);
			
			line = String.format("%16.6f%16.6f%16.6f", dc[0], dc[1], dc[2]);
			writer.println(line);
			
			line = String.format("%10.6f", modelScale);
			writer.println(line);
			if (writer.checkError()) throw new IOException(fileName);

		} catch (IOException ex) {
			JOptionPane.showMessageDialog(null, "Could not write Save View file", "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
		logText.append(String.format(" Save View file written: %s\n", fileName));
		return;
	}

	private void testPeptide() {

		peptideModel = false;
		numResidues = 0;

		for (int n = 0; n < atom.size(); ++n) {
			Atom at = atom.get(n);

			for (int i = 0; i < aacodes.length; ++i) {
				if (at.atResName.equals(aacodes[i])) {
					peptideModel = true;
					++numResidues;
					break;
				} // end if i
			} // end i
		} // end n

		if (numResidues == 0) {
			numResidues = 1;
		}
		return;

	} // end testPeptide


}
