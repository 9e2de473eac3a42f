import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.io.FileWriter;
import java.util.ArrayList;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.awt.GLJPanel;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

/**
 * Holds the program-wide state in static fields. This single class also serves as the window,
 * action, OpenGL, key, mouse, motion and resize listener.
 */
public class BioX extends WindowAdapter implements ActionListener, GLEventListener, KeyListener,MouseListener,MouseMotionListener,ComponentListener
{
	static final int MAC =1;
	static final int LINUX =2;
	static final int WINDOWS =3;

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
	 * Codes 1..18 and 20 form one range, 19 is unused, and 50..54 form a second range. A new code
	 * must not reuse any existing value in either range.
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

	static final int kNumColors=30;

	static final int kShowLineDrawing=1;
	static final int kShowStickDrawing=2;
	static final int kSpaceFillingDrawing=3;
	static final int kRibbonDrawing=4;

	/**
	 * These are codes, not bond multiplicities: a double bond is 5, not 2. Compare against the
	 * constants instead of using the value as a count.
	 */
	static final int kSingleBond = 1;
	static final int kDoubleBond = 5;
	static final int kTripleBond = 8;
	
	/**
	 * Degrees to radians, about pi/180. For example, 90 * kDeg2Rad ≈ 1.5708. Multiply by it; never
	 * divide.
	 */
	static final double kDeg2Rad = 0.017453293;
	

	static final int kNormal=1;
	static final int kStereoLeft=2;
	static final int kStereoRight=3;
	
	/**
	 * Fixed layout sizes in pixels for the control panel, log area and gaps.
	 */
	static final int controlPanelWidth = 270;
	static final int controlPanelHeight = 100;
	static final int logTextHeight=150;
	static final int gapX = 8;
	static final int gapY = 5;

	
	static final int frameX=15;
	static final int frameY=55;
	
		
	/**
	 * Includes protonation variants plus WAT and HET, so a name found here is not always an amino
	 * acid.
	 */
	static String[] aacodes =
	{"ALA","ARG","ASH","ASH1","ASH2","ASN","ASP","CYS","CYX","CYM","GLH",
	"GLH1","GLH2","GLN","GLU","GLY","HID","HIE","HIP","HIS","HIM","ILE","LEU","LYS","MET","PHE",
	"PRO","SER","THR","TRP","TYR","VAL","OHM","WAT","HET"};
	
	static ArrayList<Atom> atom = new ArrayList<Atom>(200);
	/**
	 * Undo counterpart of atom. The capacities of 200 are only initial sizes, and both lists grow
	 * as needed.
	 */
	static ArrayList<Atom> atomUndo = new ArrayList<Atom>(200);

	static ArrayList<JCheckBox> ligBox = new ArrayList<JCheckBox>(50);
	static ArrayList<JCheckBox> deleteBox = new ArrayList<JCheckBox>(50);

	static ArrayList<String> peptideName = new ArrayList<String>(25);
	static ArrayList<AtomPara> atomPara	= new ArrayList<AtomPara>(25);
	static ArrayList<PeptideAtomType> peptidePara = new ArrayList<PeptideAtomType>(25);

	static ArrayList<String> metalName = new ArrayList<String>(25);
	static ArrayList<String> ligandName = new ArrayList<String>(25);

	static ArrayList<String> peptideLabel = new ArrayList<String>(25);

	static ArrayList<MetalPara> metalPara = new ArrayList<MetalPara>(50);
	static ArrayList<ChargeTransfer> chargeTrans = new ArrayList<ChargeTransfer>(50);

	static ArrayList<MetalList> metalList = new ArrayList<MetalList>(50);

	static ArrayList<PairList> nonbondList = new ArrayList<PairList>(10);
	/**
	 * Undo copies paired with nonbondList and hbondList below. Each undo list must be refreshed
	 * along with its live list.
	 */
	static ArrayList<PairList> nonbondUndo = new ArrayList<PairList>(10);

	static ArrayList<PairList> hbondList = new ArrayList<PairList>(20);
	static ArrayList<PairList> hbondUndo = new ArrayList<PairList>(20);

	static ArrayList<AngleList> angleList = new ArrayList<AngleList>(50);

	static ArrayList<TorsionList> torsionList = new ArrayList<TorsionList>(100);
	static ArrayList<TorsionList> bondList = new ArrayList<TorsionList>(20);
	static ArrayList<RingList> ringList = new ArrayList<RingList>(20);

	static ArrayList<VdWList> vanderWaals = new ArrayList<VdWList>(20);
	static ArrayList<VdWList> HBac = new ArrayList<VdWList>(20);

	static ArrayList<PeptideList> peptideList = new ArrayList<PeptideList>(20);

	static ArrayList<String> addr =  new ArrayList<String>();

	static ArrayList<CAAtom> calist = new ArrayList<CAAtom>(200);

	static ArrayList<ResidueList> list = new ArrayList<ResidueList>(200);

	static ArrayList<String> stLabel = new ArrayList<String>();

	static ArrayList<BondList> ringBonds = new ArrayList<BondList>(200);

	/**
	 * Raw arrays of lists that are null until assigned. The numCoilLists, numHelixLists and
	 * numStrandLists counters start at 0, independent of these arrays.
	 */
	static ArrayList[] coilList;
	static ArrayList[] helixList;
	static ArrayList[] strandList;


	static JFrame frame;
	static Container container;
	static JPanel oglPanel;
	static GLJPanel panel;
	/**
	 * These three stay null until the ligand area is built. Check them before use.
	 */
	static JPanel ligandPanel=null;
	static JPanel boxArea=null;
	static JScrollPane pane = null;

	static ControlPanel controlPanel;

	static FileWriter log;


	/**
	 * Starts as the text "none" rather than null, so string comparisons on it do not need a null
	 * check.
	 */
	static String logFileName="none";
	static JTextArea logText;
	static JScrollPane scroll;

	static JToolBar bar1;
	static JToolBar bar2;


	static JLabel sizeText;
	static JLabel labLabel;

	static String copyright;

	static Cursor transCursor;
	static Cursor rotxyCursor;
	static Cursor zoomCursor;
	static Cursor rotzCursor;
	static Cursor squareCursor;
	static Cursor diamondCursor;
	
	static TorsionList actBond;
	static MetalList currmet;

	static Metal metal = new Metal();
	static RibbonDisplay ribbon = new RibbonDisplay();

	static float screenWidth;
	static float screenHeight;
	static float halfWidth;
	/**
	 * Default window size of 1200 by 800. The start position uses frameX for x but 30 rather than
	 * frameY for y.
	 */
	static int frameWidth=1200;
	static int frameHeight=800;
	static int posX=frameX;
	static int posY=30;

	static int oglPanelWidth;
	static int oglPanelHeight;
	static int ligandPanelHeight;

	
	/**
	 * RGBA, four floats, all 0.0 until assigned.
	 */
	static float backColor[] = new float[4];
	
	static float gradientColorTop[] = new float[4];
	
	static float gradientColorBottom[] = new float[4];
	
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



	/**
	 * Four RGBA components each, as the OpenGL lighting calls take them.
	 */
	static float[] ambient	= {0.10f, 0.10f, 0.10f, 1.00f};	// ambient lighting
    static float[] diffuse	= {1.0f, 1.0f, 1.0f, 1.00f};	// diffuse lighting
    /**
     * Light 0 sits in front (z = +50) and light 1 behind (z = -50). A w of 1.0 makes each a
     * positional light in OpenGL rather than a directional one.
     */
    static float[] position0 = {10.0f, 20.0f, 50.0f, 1.0f};	// position of light 0
    static float[] position1 = {10.0f, 20.0f, -50.0f, 1.0f};	// position of light 1

    /**
     * OpenGL accepts shininess from 0 to 128, and 60 lies within that range.
     */
    static float[] front_mat_shininess = {60.0f};
    static float[] front_mat_specular = {.8f, .8f, .8f, 1.0f};
    static float[] front_mat_diffuse = {.5f, .5f, .5f, 1.0f};
    static float[] back_mat_shininess = {60.0f};
    static float[] back_mat_specular = {.6f, .6f, .6f, 1.0f};
    static float[] back_mat_diffuse = {.3f, .3f, .3f, 1.0f};

	/**
	 * Sized with a literal 30, the same as kNumColors. The color codes kWhite..kViolet (0..19)
	 * index into it, so entries 20..29 are spare. Change this size, colName and kNumColors
	 * together.
	 */
	static float[][] col = new float[30][4];

	static String userFilePath;
	static String exeDirectory;
	static String libDirectory;
	
	static String titleString="";
	
	
	static String newType;
	static String atomLabel="";
	static String oldresname="";
	
	static String newFFType="";
	
	static String growLabel="";
	
	/**
	 * Indexed by the same color codes as col, so both arrays must stay the same length.
	 */
	static String[] colName = new String[30];
	
	static String newResName="";
	
	/**
	 * The leading space lets this be appended directly after other text.
	 */
	static String bioVersion  = " BioX 4.6";

	
	static StringBuffer buf;
	static StringBuffer outbuf = new StringBuffer();

	
	static Atom atom1=null;
	static Atom atom2=null;
	static Atom atom3=null;
	static Atom atom4=null;
	static Atom torsAtom1=null;
	static Atom torsAtom2=null;
	static Atom torsAtom3=null;
	static Atom torsAtom4=null;
	static Atom rotCenter=null;
	static Atom clickAtom=null;
	static Atom clickBond1=null;
	static Atom clickBond2=null;
	static Atom refAtom=null;
	static Atom clipCenterAtom=null;
	static Atom wsetAtom=null;
	
	/**
	 * The only instance fields. Mouse drag deltas are tracked per listener object, while all other
	 * state is shared statically.
	 */
	private int prevMouseX, prevMouseY;

	
	static boolean addModelFlag=false;
	static boolean addAtomFlag = false;
	static boolean anaglyphFlag = false;
	static boolean bestFitFlag=false;
	static boolean bumpFlag = false;
	static boolean breakFlag=false;
	static boolean constraintFlag=false;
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
	static boolean forceFieldFlag=true;
	static boolean findResFlag = false;
	static boolean fragmentFlag = false;
	static boolean geometryFlag = false;
	static boolean growModeFlag=false;
	static boolean hydBondFlag=false;
	static boolean hydrogenFlag=false;
	static boolean initializeFlag=false;
	static boolean individualFlag = false;
	static boolean killAtomFlag  = false;
	static boolean invertFlag  = false;
	static boolean keepMolFlag  = false;
	static boolean renameMolFlag  = false;
	static boolean labelAllFlag = false;
	static boolean labelFlag = false;
	static boolean listNonbonded = false;
	static boolean makeFlag= false;
	static boolean minimizerFlag= false;	//true if minimizer is running
	static boolean missingParamFlag= false;
	static boolean moveAll = true;
	static boolean metalFlag  = false;
	static boolean mutateFlag  = false;
	static boolean noConnFlag  = false;
	static boolean nonbondFlag = false;
	static boolean peptGrow = true;
	static boolean peptideModel=false;
	static boolean quickSaveFlag=false;
	static boolean renameFlag=false;
	static boolean removeMolFlag=false;
	static boolean ringFlag=false;
	static boolean stereoFlag=false;
	static boolean sliceFlag = false;
	static boolean singleFlag = true;
	static boolean setDefinedFlag=false;
	static boolean showTorsionAngleFlag = true;
	static boolean selectAtomFlag = false;
	static boolean torsionClick  = false;
	static boolean torsionFlag  = false;
	static boolean undoFlag = false;
	static boolean vectorModeFlag = false;
	static boolean workingSetFlag = false;
	static boolean zoneRefinementFlag=false;
	static boolean superpositionFlag=false;
	static boolean residueLabel=false;
	static boolean startFlag=true;
	static boolean gradientFlag=false;
	static boolean multibondFlag=true;
	static boolean achain = false;
	static boolean bchain = false;
	static boolean cchain = false;
	static boolean dchain = false;
	static boolean readAllSDFFlag=false;

	static float labelSize;


	/**
	 * The cutoff fields without an initializer start at 0.0, so they hold nothing meaningful until
	 * they are set from the on/off pairs.
	 */
	static double cutoff_cutee;
	static double cutoff_swoffee;
	static double cutoff_swonee;
	/**
	 * Each "on" cutoff is 0.5 below its "off" partner: 9.5/10.0 here, 6.5/7.0 for van der Waals,
	 * 4.5/5.0 for H-bonds and 6.5/7.0 for metals. Keep on below off when changing either.
	 */
	static double cutoff_offee=10.0;
	static double cutoff_onee=9.5;
	static double cutoff_onee3;
	static double cutoff_off_onee;

	static double cutoff_cutvdw;
	static double cutoff_swoffvdw;
	static double cutoff_swonvdw;
	static double cutoff_offvdw=7.0;
	static double cutoff_onvdw=6.5;
	static double cutoff_onvdw3;
	static double cutoff_off_onvdw;

	static double cutoff_cuthb;
	static double cutoff_swoffhb;
	static double cutoff_swonhb;
	static double cutoff_offhb=5.0;
	static double cutoff_onhb=4.5;
	static double cutoff_onhb3;
	static double cutoff_off_onhb;
	
	static double cutoff_onmet = 6.5;
	static double cutoff_offmet = 7.0;
	static double cutoff_swonmet;
	static double cutoff_swoffmet;
	static double cutoff_cutmet;
	static double cutoff_off_onmet;
	static double cutoff_onmet3;
	
	static double cutoff_save=2.0;
	
	static double ang;
	static double bumpFact;
	static double cosInc;
	static double sinInc;
	static double constraintConst;
	static double clipRadius;
	static double converge=0.1;	// convergence criterion for minimization
	static double deltaAngle;
	static double dminHBond;
	static double dmaxHBond;
	static double dc[] = new double[3];
	static double dvlp = 0.0;
	static double dirfac=0.0;
	static double dis;
	static double fix[] = new double[3];
	static double minEnergy=0.001;	
	static double minRMS=0.1;
	static double minStep=0.001;
	static double modelScale;
	static double maxSize=0.0;
	static double move[] = new double[3];
	static double psi;
	static double phi;

	static double rot[][] = new double[3][3];
	static double rms=0.0;
	/**
	 * Symmetric default slab from -100 to 100.
	 */
	static double sliceMax=100.0;
	static double sliceMin=-100.0;
	static double searchRadius;
	static double slice;
	static double step;
	/**
	 * A factor below 1, so applying it makes the model smaller. For example, ten applications give
	 * about 0.817.
	 */
	static double scaleInc=0.98;
	static double stereoSep=1.0;
	static double stereoRot=3.0;
	static double sum[] = new double[3];
	static double tor;
	static double undoScale=0.0;
	/**
	 * Default H-bond distance range for undo. The minimum 1.6 must stay below the maximum 2.2.
	 */
	static double undoDHBmin=1.6;
	static double undoDHBmax=2.2;
	static double vstart=0.0;
	static double wsRadius;
	static double xsum[] = new double[3];
	static double xCent=0.0;
	static double yCent=0.0;
	static double zCent=0.0;

	static int atomHit=6;
	static int addHAtomInd=0;
	static int addAtomInd=0;
	static int atomPart;



	static int bondHit=4;
	static int connectInd=0;
	static int connectPart=0;
	static int currentResNumber=0;

	/**
	 * Single-character switches used in place of booleans: 'y'/'n' here and 'd' below.
	 */
	static char chargeTransferFlag='y';
	static char cuflg = 'n';

	/**
	 * Starts at 0, which matches none of the drawing codes 1..4 until it is assigned.
	 */
	static int drawingType;
	static int displayType=0;
	
	static char directionalCTFlag ='d';
	static char dynamicCTFlag ='d';
	static int findResNumber=0;
	static int labelResNumber=0;
	static int ffType =0;
	static int firstAtom;
	static int lastAtom;
	static int growInd=0;
	static int growNum=0; // for correct increase of added atoms
	static int glassesType;
	static int geometryInd=0;
	static int invertAtomInd=0;
	static int maxCycles=100;
	static int moveDir=0;
	static int makeInd=0;
	static int modelPart=0;
	static int mutateLast=0;
	static int modifier;
	static int nvdWTypes=0;
	static int NBUpdate=20;
	static int numPar;
	static int nonbondInd=0;
	static int numFit=0;	// number of points for superposition reduced by counterstructures
	static int ntrial=6;
	static int nsel=0;
	static int ncall=0;
	static int oldresnum=0;
	static int peptideNum=0;
	static int ref=0;	// determining reference or fit structure
	static int fit=0;	// determining reference or fit structure
	static int valid=0;
	/**
	 * Starts at 1, which equals MAC.
	 */
	static int systemIndicator = 1;
	static int selectedPart=0;
		
	static int undoNumPart;
	static int UNKNumber=0;
	static int whichMinimizer=2;
	static int whichMod=0;
	static int whichStereo=1;
	static int whichGeo=1;
	static int workSel=0;
	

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
	static int howManyColors;
		
		// *** Ribbon Parameters ****
		static int numCoilLists=0;
		static int numHelixLists=0;
		static int numStrandLists=0;
		
		static int coilColorIndex;
		static int helixColorIndex;
		static int strandColorIndex;
		static int numResidues;
		static int newResNum;
		static int numFiles;

		static int bondLimit=300;	// after how many pdb atoms no bonds are generated automatically when reading pdb

		static double coilradius;
		static double helixthickness;
		static double helixwidth;
		static double splinefactor=1.0;
		static double strandthickness;
		static double strandwidth;
		static int segments;
		static int smoothsteps=2; // how many smooth steps between two adjacent residues
		
		static boolean drawAlphaFlag;
		static boolean startEndFlag;
		static boolean drawLigandFlag;
		static boolean svflg;			//!< true enables nonbonded list updating
		static boolean zsvflg;
		static char scanflg;
		
		static double vdwf;
		static double hbf;
		
		static double solv_rad;
		
		static int nscoop=0;
		
		static boolean zoneSelectFlag = false;
	

} // *** end BioX ***
