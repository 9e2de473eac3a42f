/**
 * Plain per-atom record. Other classes read and write its package-private fields directly, so
 * nothing here keeps the fields consistent with each other.
 */
public class Atom {
	String     atInputName;			// menu item text of pdb input file
	String     atOrigName;			// original atom name in original pdb file
	String     atName;				// atom name in PDB or Tinker file
	String     atFFType;			// force field type
	int        atNum;				// atom number
	String     atResName;			// residue name
	int		   atResNum;			// residue number
	String     lig;					// ligand code
	String     atOrigNum;			// atom number in original PDB file
	String     atLabel;				// atom label
	String     metLabel;			// metal label
	int        element;				// atomic number
	int        atPart;				// part:complete molecule, pocket, selected
	int        viewPart;			// part:complete molecule, pocket, selected
	int        filePart;			// part:molecule or protein
	/**
	 * Every coordinate array starts as a zero-filled three-element array, not null, so it can be
	 * written into before any coordinates are loaded.
	 */
	double[]   xf = new double[3];	// cartesian coordinates in Angstrom in
									// original pdb file
	double[] xm = new double[3];	// complete molecule coordinates
	double[] save_coords = new double[3];
									// for undo move, scale and rotate functions
	double[] constr_xf = new double[3];
									// for position constraints of energy minimiser
	double[] coords = new double[3];// coordinates, transformed coordinates of
									// xm
	int        px;					// x pixel coord in canvas
	int        py;					// y pixel coord in canvas
	double     atCharge;			// partial charge of atom
	double     atCharge0;			// original formal charge
	
	// minimization variables
	double[] delta = new double[3];
	double[] g = new double[3];		// gradients
	double gsq;						// squared gradient
	double[] d = new double[3];		// vector for line search
	
	// distance vector to charges in A
	double[] intchg = new double [24];	
	
	// hybrid interaction sites
	double[] xhev = new double[3];			// electrostatic vector site
	double[] coordhev = new double[3];		// coordinates
	int        nhev;						// number of electrostatic vectors
	
	double[] xhpv = new double[3];			// vdW/hydrophobic vector site
	double[] coordhpv = new double[3];
	int      nhpv;							// number of aliphatic vectors
	
	/**
	 * Holds up to three lone pair vectors, one per row. nlpv says how many rows are in use.
	 */
	double[][] xlpv = new double[3][3];		// lone pair vectors
	double[][] coordlpv = new double[3][3];
	int      nlpv;							// number of lone pair vectors

    double atCovRad;						// atomic covalent radius
    double atVdWRad;						// hard core radius
	int        atCol;						// atom color in 3D view
	int        nb;							// number of atoms connected
	int        sumb;
	/**
	 * The bond arrays run in parallel with five slots each. Index i in bond, bondType, bt,
	 * bondOrder and bondAtomNum describes the same neighbour, and only the first nb slots hold
	 * neighbours.
	 */
	Atom[]     bond = new Atom[5];			// connected atoms
	int[]      bondType = new int[5];		// 0 for covalent bond, 1 for H-bond
	int[]      bt = new int[5];
	int[]      bondOrder = new int[5];		// 1 - 4 for higher bond orders
	int[]      bondAtomNum = new int[5];	// atom number of bonded atoms
	int        atype;						// 0 = HETATM, 1 = atom, 2 = HOH
	int        hyb;							// hybridisation 
	int        backbone;					// backbone atom in protein
	int        DonAcc;						// donor/acceptor type: 0: no, 1 Don, 2: Acc, 3: Both
	int        mark;						// selection mark
	int        var;							// 1 for torsion, any free variable
	int        constr;						// position constraint type, 0 = none
	boolean    isPeptide;
	boolean    isMetal;
	boolean    isLigand;
	boolean    isSolvent;
	int 	   partitionType;				// int protein/ligand partition
	
	// connectivity
	boolean    atConn;						// assigned to monomer fragment
	boolean    atNoBond;					// do not draw or save connection lines
	Atom       atFitTo;
	boolean    atFitFrom;
	boolean    atClip;						// clip away all atoms with distance
											// >= BioX.clipRadius Angstrom
											// from clickAtom
	boolean    alphaC;
	
	// Alpha Carbon fitting
	Atom 	   alphaBond;
	Atom 	   hydrogenBond;
	
	// flags
	boolean    nameFlag;
	boolean    singleNameFlag;
	boolean    chargeFlag;
	boolean    typeFlag;
	boolean    workingSet;					// considered in optimizations
	boolean    showIt;						// show it in view, otherwise hide
	
	double a;
	double b;
	double c;
	double chi;
	double formalCharge;
	double denom;
	
}
