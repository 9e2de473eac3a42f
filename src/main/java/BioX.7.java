import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.util.ArrayList;
import java.util.StringTokenizer;
import javax.media.opengl.GLEventListener;
import javax.swing.JCheckBox;

public class BioX extends WindowAdapter implements ActionListener,
	GLEventListener, KeyListener, MouseListener, MouseMotionListener,
	ComponentListener {

    /**
     * List order defines atNum, which updateModelSize reassigns from 1 upward.
     */
    static ArrayList<Atom> atom = new ArrayList<>(200);

    static ArrayList<Atom> atomUndo = new ArrayList<>(200);

    static ArrayList<JCheckBox> ligBox = new ArrayList<>(50);

    static ArrayList<MetalList> metalList = new ArrayList<>(50);

    static ArrayList<PairList> nonbondList = new ArrayList<>(10);

    static ArrayList<PairList> nonbondUndo = new ArrayList<>(10);

    static ArrayList<PairList> hbondList = new ArrayList<>(20);

    static ArrayList<PairList> hbondUndo = new ArrayList<>(20);

    static ArrayList<VdWList> vanderWaals = new ArrayList<>(20);

    static ArrayList<VdWList> HBac = new ArrayList<>(20);

    static int frameWidth = 1200, frameHeight = 800, posX = 15, posY = 30;

    static float[] backColor = new float[4];

    static float[] gradientColorTop = new float[4];

    static float[] gradientColorBottom = new float[4];

    /**
     * Rows 20 to 29 hold all-zero colors with no name until filled.
     */
    static float[][] col = new float[30][4];

    static String[] colName = new String[30];

    static Atom atom1 = null;
    static Atom atom2 = null;
    static Atom atom3 = null;
    static Atom atom4 = null;

    static Atom torsAtom1 = null;
    static Atom torsAtom2 = null;
    static Atom torsAtom3 = null;
    static Atom torsAtom4 = null;

    static Atom rotCenter = null;

    static Atom refAtom = null;

    static boolean addAtomFlag = false;
    static boolean bumpFlag = false;
    static boolean individualFlag = false;
    static boolean labelAllFlag = false;
    static boolean listNonbonded = false;
    static boolean minimizerFlag = false;
    static boolean moveAll = true;
    static boolean metalFlag = false;
    static boolean peptGrow = true;
    static boolean quickSaveFlag = false;
    static boolean gradientFlag = false;
    static boolean multibondFlag = true;

    static float labelSize;

    static double cutoff_cutee;
    static double cutoff_swoffee;
    static double cutoff_swonee;
    static double cutoff_offee = 10.0;
    static double cutoff_onee = 9.5;
    static double cutoff_onee3;
    static double cutoff_off_onee;
    static double cutoff_cutvdw;
    static double cutoff_swoffvdw;
    static double cutoff_swonvdw;
    static double cutoff_offvdw = 7.0;
    static double cutoff_onvdw = 6.5;
    static double cutoff_onvdw3;
    static double cutoff_off_onvdw;
    static double cutoff_cuthb;
    static double cutoff_swoffhb;
    static double cutoff_swonhb;
    static double cutoff_offhb = 5.0;
    static double cutoff_onhb = 4.5;
    static double cutoff_onhb3;
    static double cutoff_off_onhb;
    static double cutoff_onmet = 6.5;
    static double cutoff_offmet = 7.0;
    static double cutoff_swonmet;
    static double cutoff_swoffmet;
    static double cutoff_cutmet;
    static double cutoff_off_onmet;
    static double cutoff_onmet3;
    static double cutoff_save = 2.0;

    static double bumpFact;
    static double cosInc;
    static double sinInc;
    static double constraintConst;
    static double clipRadius;
    static double converge = 0.1;
    static double deltaAngle;
    static double dminHBond;
    static double dmaxHBond;
    static double[] dc = new double[3];
    static double[] fix = new double[3];
    static double minEnergy = 0.001;
    static double minRMS = 0.1;
    static double minStep = 0.001;
    static double[] move = new double[3];
    static double psi;
    static double phi;
    static double[][] rot = new double[3][3];
    static double searchRadius;
    static double slice;
    static double step;
    static double scaleInc = 0.98;
    static double stereoRot = 3.0;
    static double wsRadius;

    static int atomHit = 6;

    static int bondHit = 4;

    static char chargeTransferFlag = 'y';
    static char cuflg = 'n';
    static char directionalCTFlag = 'd';
    static char dynamicCTFlag = 'd';

    static int glassesType;
    static int maxCycles = 100;
    static int NBUpdate = 20;
    static int ntrial = 6;
    static int ref = 0;
    static int fit = 0;
    static int whichMinimizer = 2;

    static int nonbondColorIndex;
    static float nonbondLineWidth;
    static int nonbondLabelColor;
    static int hbondColorIndex;
    static float hbondLineWidth;
    static float metalLineWidth;
    static int atomColorIndex;
    static int torsionColorIndex;
    static int residueColorIndex;
    static int ffColorIndex;
    static int howManyColors;

    static int coilColorIndex;
    static int helixColorIndex;
    static int strandColorIndex;
    static double coilradius;
    static double helixthickness;
    static double helixwidth;
    static double strandthickness;
    static double strandwidth;
    static int segments;
    static boolean drawAlphaFlag;
    static boolean startEndFlag;
    static boolean drawLigandFlag;

    static boolean svflg;
    static boolean zsvflg;
    static char scanflg;
    static double vdwf;
    static double hbf;
    static double solv_rad;

    /**
     * The separator is a set of characters, not a substring, and runs of separators yield no empty
     * tokens. An empty or all-separator string gives a zero-length array; a null string throws.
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
     * Derives the squared and cubed cutoff terms from the on/off radii; rerun it whenever any on,
     * off or save radius changes, since nothing else refreshes them. With the electrostatic
     * defaults (on 9.5, off 10.0, save 2.0): swon 90.25, swoff 100, cut (10+2)^2 = 144, onee3
     * 28.5, off_on 0.5^3 = 0.125.
     */
    private void setCutoffValues() {
	// electrostatic
	cutoff_swoffee = BioX.cutoff_offee * BioX.cutoff_offee;
	cutoff_swonee = BioX.cutoff_onee * BioX.cutoff_onee;
	cutoff_cutee = BioX.cutoff_offee + BioX.cutoff_save;
	cutoff_cutee *= BioX.cutoff_cutee;

	cutoff_onee3 = 3.0 * BioX.cutoff_onee;
	// Zero when on equals off, so on and off must differ for this term to be nonzero.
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
     * Builds one coefficient pair per ordered type pair, row by row, so the list holds nTypes^2
     * entries. A type counts as new only when its atype differs from the entry before, so all
     * entries of one type must be contiguous in Model.vdwPara. Type 0 is never picked up because
     * ci and cj start at 0.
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
			// Combined radius is the sum and well depth the geometric mean. With r0 of 1.0 and 1.0
			// and e0 of 0.1 and 0.4: r0 = 2, r6 = 64, r12 = 4096, e0 = sqrt(0.04) = 0.2, a =
			// 819.2, c = 25.6.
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
     * Coefficients for a 12-10 form: with a = 5*e0*r0^12 and c = 6*e0*r0^10, a/r^12 - c/r^10 has
     * its minimum, -e0, at r = r0. With r0 = 1, e0 = 2: a = 10, c = 12, energy -2 at r = 1.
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

    private void initPreferenceVariables() {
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

	BioX.phi = -54.8;
	BioX.psi = -50.4;

	BioX.svflg = false;
	BioX.zsvflg = false;

	BioX.scanflg = 't';
	BioX.solv_rad = 7.0;
	BioX.vdwf = 0.891;
	BioX.hbf = 0.913;

	BioX.multibondFlag = true;

	BioX.frameWidth = 1200;
	BioX.frameHeight = 800;
	BioX.posX = 15;
	BioX.posY = 30;

    }

    private void initGlobalVariables() {
	BioX.minimizerFlag = false;
	BioX.moveAll = true;
	BioX.bumpFlag = false;
	// Reads deltaAngle, so initPreferenceVariables must run first; otherwise deltaAngle is 0,
	// giving cos 1 and sin 0, which is a zero-size step. At the 4 degree default, cos is about
	// 0.99756 and sin about 0.06976.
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

	// Only the raw radii are reset here; the derived cutoff_* values stay stale until
	// setCutoffValues runs.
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

	// Leaves rot as the identity matrix, fix at 1 and move and dc at 0, so the first transform
	// built from them changes nothing.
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
	BioX.scanflg = 't';
	BioX.solv_rad = 7.0;
	BioX.vdwf = 0.891;
	BioX.hbf = 0.913;

	// Only 20 of the 30 slots are filled, and howManyColors marks that count. The color indices
	// set in initPreferenceVariables (2, 14, 16, 19) must stay below it.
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
	BioX.howManyColors = 20;

	BioX.multibondFlag = true;
    }

    /**
     * Empties the model lists, including the undo copies, and drops every picked atom, so no stale
     * selection points into a cleared model.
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

	BioX.drawingType = 1;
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

	BioX.hydBondFlag = false;

	BioX.findResFlag = false;

	BioX.defineWorkingSetFlag = false;
	BioX.setDefinedFlag = false;

	BioX.workingSetFlag = false;
	BioX.doubleBondFlag = false;
    }

    /**
     * Renumbers atNum from 1 in list order, then counts bonds. The numbering pass must finish
     * first, because the counting pass compares atNum values and stale numbers would miscount.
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
		// Two atoms bonded to each other give numbers 1 and 2: atom 1 counts the bond (2 > 1),
		// atom 2 skips it, so the total is 1.
		if (at.bond[i].atNum > at.atNum) {
		    numBo++;
		}
	    }
	}

	String str = String
		.format("%8d atoms %d bonds %d model(s)\n", numAt, numBo, modelPart);
	BioX.sizeText.setText(str);
    }
}
