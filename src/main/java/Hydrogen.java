/**
 * Builds hydrogen atoms onto heavy atoms of the shared list BioX.atom, removes hydrogens by
 * category, and collects hydrogen-bond pairs. addHydrogen picks a geometry from an atom's bond
 * count and bond angles, appends unnamed hydrogens at the list end and numbers them after the last
 * atom. addMissingHydrogen and addPolarHydrogen instead dispatch on residue name to per-residue
 * routines that insert named, typed and charged hydrogens right after their parent. Every builder
 * puts the new atom in the parent's next free bond slot and raises its count nb, and the builders
 * that take names first look for a bonded atom already carrying one; if found, they only update
 * its flags. Coordinates are worked out in 3x3 arrays whose columns hold vectors, through matVect,
 * matNorm, crossProd, matMult and matInvert.
 */
public class Hydrogen {

	/**
	 * Parent-to-H distance used when the parent's atName is C; for example addOneHydrogen places
	 * the H 1.08 along the unit bisector.
	 */
	static double chDist = 1.08;
	/**
	 * Distance for N parents; the two-, three- and pyramidal builders also use it for any parent
	 * whose atName is not C, and both planar N-pair builders use it whatever the parent.
	 */
	static double cnDist = 1.02;
	/**
	 * Read only where the parent's atName is S, in addOneHydrogen and addMissingSoloHydrogen.
	 */
	static double csDist = 1.337;
	/**
	 * Read only by addMissingSoloHydrogen, for parents whose atName is O.
	 */
	static double coDist = 0.96; // O-H: AMBER parm94 OH-HO b0 (Cornell et al. 1995)

	/**
	 * H-X-H angle of the three hydrogens built by addThreeHydrogens; addThreeMissingHydrogens
	 * writes the same 110 inline instead of reading this field, so changing it affects only the
	 * geometry-driven path.
	 */
	static double threeAng = 110.0;

	/**
	 * H-X-H angle for addTwoHydrogens, which uses half of it (55) to split each H into a part
	 * along the outward bisector and a part normal to the bond plane; addTwoMissingHydrogens
	 * writes 55 inline.
	 */
	static double twoAng = 110.0;

	/**
	 * Half of this (60) is the angle between each H from addTwoHToN and the extension of the
	 * at1-at bond, which makes at1-N-H and H-N-H both 120; addTwoMissingHToN writes 60 inline.
	 */
	static double twoNAng = 120.0;

	/**
	 * Bond order written into slot 0 of each hydrogen made by the geometry-driven builders; the
	 * name-based builders do not write bondOrder.
	 */
	final static int kSingleBond = 1;

	public static void addMissingHydrogen(Atom at) {

		// Dispatches on the exact residue name with nonpolar true, so each routine may add
		// backbone, polar and carbon hydrogens to this one atom. ASH1/ASH2 share the ASP routine
		// and GLH1/GLH2 the GLU routine, which add the carboxyl H only for the matching variant.
		// Any name starting with CY goes to addToCYS, HIS is built as HID, and a water O gets
		// hydrogens only while it has no bonds, so a second call adds none there. Other residue
		// names add nothing.
		if (at.atResName.equals("ALA"))
			addToALA(at, true);
		else if (at.atResName.equals("ARG"))
			addToARG(at, true);
		else if (at.atResName.equals("ASN"))
			addToASN(at, true);
		else if (at.atResName.equals("ASP"))
			addToASP(at, true);
		else if (at.atResName.equals("ASH1"))
			addToASP(at, true);
		else if (at.atResName.equals("ASH2"))
			addToASP(at, true);
		else if (at.atResName.startsWith("CY")) // CYS, CYX, CYM
			addToCYS(at, true);
		else if (at.atResName.equals("GLN"))
			addToGLN(at, true);
		else if (at.atResName.equals("GLU"))
			addToGLU(at, true);
		else if (at.atResName.equals("GLH1"))
			addToGLU(at, true);
		else if (at.atResName.equals("GLH2"))
			addToGLU(at, true);
		else if (at.atResName.equals("GLY"))
			addToGLY(at, true);
		else if (at.atResName.equals("HID") || at.atResName.equals("HIS"))
			addToHID(at, true);
		else if (at.atResName.equals("HIE"))
			addToHIE(at, true);
		else if (at.atResName.equals("HIP"))
			addToHIP(at, true);
		else if (at.atResName.equals("HIM"))
			addToHIM(at, true);
		else if (at.atResName.equals("ILE"))
			addToILE(at, true);
		else if (at.atResName.equals("LEU"))
			addToLEU(at, true);
		else if (at.atResName.equals("LYS"))
			addToLYS(at, true);
		else if (at.atResName.equals("MET"))
			addToMET(at, true);
		else if (at.atResName.equals("PHE"))
			addToPHE(at, true);
		else if (at.atResName.equals("PRO"))
			addToPRO(at, true);
		else if (at.atResName.equals("SER"))
			addToSER(at, true);
		else if (at.atResName.equals("THR"))
			addToTHR(at, true);
		else if (at.atResName.equals("TRP"))
			addToTRP(at, true);
		else if (at.atResName.equals("TYR"))
			addToTYR(at, true);
		else if (at.atResName.equals("VAL"))
			addToVAL(at, true);
		else if (at.atResName.equals("WAT"))
			if (at.atInputName.equals("O") && at.nb == 0)
				addToWAT(at);
	}

	/**
	 * Same dispatch with nonpolar false, so only backbone N and side-chain N, O and S hydrogens
	 * are added, including the ASH/GLH carboxyl hydrogens.
	 */
	public static void addPolarHydrogen(Atom at) {

		// Because the name-based builders check for an existing bonded atom of the same name,
		// running this and then addMissingHydrogen on the same atoms adds the carbon hydrogens
		// without doubling the polar ones.
		if (at.atResName.equals("ALA"))
			addToALA(at, false);
		else if (at.atResName.equals("ARG"))
			addToARG(at, false);
		else if (at.atResName.equals("ASN"))
			addToASN(at, false);
		else if (at.atResName.equals("ASP"))
			addToASP(at, false);
		else if (at.atResName.equals("ASH1"))
			addToASP(at, false);
		else if (at.atResName.equals("ASH2"))
			addToASP(at, false);
		else if (at.atResName.startsWith("CY"))
			addToCYS(at, false);
		else if (at.atResName.equals("GLN"))
			addToGLN(at, false);
		else if (at.atResName.equals("GLU"))
			addToGLU(at, false);
		else if (at.atResName.equals("GLH1"))
			addToGLU(at, false);
		else if (at.atResName.equals("GLH2"))
			addToGLU(at, false);
		else if (at.atResName.equals("GLY"))
			addToGLY(at, false);
		else if (at.atResName.equals("HID") || at.atResName.equals("HIS"))
			addToHID(at, false);
		else if (at.atResName.equals("HIE"))
			addToHIE(at, false);
		else if (at.atResName.equals("HIP"))
			addToHIP(at, false);
		else if (at.atResName.equals("HIM"))
			addToHIM(at, false);
		else if (at.atResName.equals("ILE"))
			addToILE(at, false);
		else if (at.atResName.equals("LEU"))
			addToLEU(at, false);
		else if (at.atResName.equals("LYS"))
			addToLYS(at, false);
		else if (at.atResName.equals("MET"))
			addToMET(at, false);
		else if (at.atResName.equals("PHE"))
			addToPHE(at, false);
		else if (at.atResName.equals("PRO"))
			addToPRO(at, false);
		else if (at.atResName.equals("SER"))
			addToSER(at, false);
		else if (at.atResName.equals("THR"))
			addToTHR(at, false);
		else if (at.atResName.equals("TRP"))
			addToTRP(at, false);
		else if (at.atResName.equals("TYR"))
			addToTYR(at, false);
		else if (at.atResName.equals("VAL"))
			addToVAL(at, false);
		else if (at.atResName.equals("WAT"))
			if (at.atInputName.equals("O") && at.nb == 0)
				addToWAT(at);
	}

	/**
	 * Only atoms whose atName is C or N get hydrogens here, chosen from their current neighbour
	 * count; an nb of 0, or 4 and above, adds nothing.
	 */
	public static void addHydrogen(Atom at) {

		if (at.atName.equals("C") || at.atName.equals("N"))
			switch (at.nb) {
			// With one neighbour, carbon gets three hydrogens and nitrogen gets a planar pair.
			// Both cases need the neighbour to have a second bonded atom. A neighbour whose other
			// bond runs straight on (sp) ends a linear chain: carbon gets one H on the axis and
			// nitrogen (nitrile) none.
			case 1:
				Atom at1 = at.bond[0];
				// The ternary picks at1's neighbour other than at; with at1.nb equal to 2 there is
				// exactly one such neighbour.
				if (at1.nb == 2 && Geometry.bondAngle(at, at1, at1.bond[at1.bond[0] == at ? 1 : 0]) > 165.0) {
					if (at.atName.equals("C"))
						addOneHydrogen(at, at1, at1);
				} else if (at.atName.equals("C"))
					addThreeHydrogens(at, at.bond[0]);
				else if (at.atName.equals("N"))
					addTwoHToN(at, at.bond[0]);
				break;
			case 2:
				if (at.atName.equals("C")) {
					double ang = Geometry.bondAngle(at.bond[0], at,
							at.bond[1]);
					// Below 115 degrees the centre counts as tetrahedral, so 109.5 gets two
					// hydrogens. A wider angle such as 120 gets one hydrogen on the bisector; a
					// linear (sp) centre gets none.
					if (ang < 115.0)
						addTwoHydrogens(at, at.bond[0], at.bond[1]);
					else if (ang < 165.0)
						addOneHydrogen(at, at.bond[0], at.bond[1]);
				} else if (at.atName.equals("N"))
					addOneHydrogen(at, at.bond[0], at.bond[1]);
				break;
			case 3:
				// The three angles at at sum to about 328.5 for a tetrahedral centre (3 x 109.5)
				// and to 360 for a planar one.
				double ang1, ang2, ang3;
				ang1 = Geometry.bondAngle(at.bond[0], at, at.bond[1]);
				ang2 = Geometry.bondAngle(at.bond[1], at, at.bond[2]);
				ang3 = Geometry.bondAngle(at.bond[0], at, at.bond[2]);
				double totalAng = ang1 + ang2 + ang3;
				// Below 345 the centre counts as pyramidal and the one missing H goes opposite the
				// three bonds; a planar C or N, for example one summing to 360, gets none.
				if (totalAng < 345.0)
					addPyramidal(at, at.bond[0], at.bond[1], at.bond[2]);
				break;
			}
		// Runs on every call, including C or N atoms that got no hydrogen and atoms of other
		// elements.
		Model.assignHybrid();
	}

	/**
	 * Adds one H on the far side of at from at1 and at2 and appends it to the end of BioX.atom
	 * with the next free number.
	 */
	public static void addOneHydrogen(Atom at, Atom at1, Atom at2) {

		double dist = 0, t;
		double[][] d = new double[3][3];
		int nbo = at.nb;

		if (at.atName.equals("C"))
			dist = chDist;
		else if (at.atName.equals("N"))
			dist = cnDist;
		else if (at.atName.equals("S"))
			dist = csDist;

		// Takes the atNum of the last entry, not the list size, so numbering continues after any
		// gaps; the list holds at itself, so it is not empty here.
		int k = BioX.atom.size() - 1;
		int last = BioX.atom.get(k).atNum;

		Atom atin = new Atom();
		Model.presetAtomData(atin);

		atin.atName = "H";
		atin.atInputName = "H";
		atin.atOrigName = "H";
		atin.atFFType = "XX";
		atin.atResName = at.atResName;
		atin.atNum = last + 1;
		atin.atPart = at.atPart;
		atin.atNoBond = false;
		atin.atResNum = at.atResNum;
		atin.atOrigNum = at.atOrigNum;

		// Columns 0 and 1 become unit vectors pointing from at1 and from at2 toward at.
		matVect(at, at1, 0, d);
		t = matNorm(0, d);
		matVect(at, at2, 1, d);
		t = matNorm(1, d);
		// Sum of the two unit vectors pointing from the neighbours to at. At 120 degrees the sum
		// already has length 1. Opposite neighbours would give a zero sum (NaN); addHydrogen
		// never passes them, and at1 == at2 puts the H on the axis from at1 through at.
		for (int i = 0; i < 3; i++)
			d[i][0] += d[i][1];
		// Worked example: at at the origin with neighbours at (1,0,0) and (-0.5,0.866,0) gives
		// unit vectors (-1,0,0) and (0.5,-0.866,0), sum (-0.5,-0.866,0) of length 1, so a C gets
		// its H at (-0.54,-0.935,0), 1.08 from at.
		t = matNorm(0, d);
		atin.coords[0] = at.coords[0] + dist * d[0][0];
		atin.coords[1] = at.coords[1] + dist * d[1][0];
		atin.coords[2] = at.coords[2] + dist * d[2][0];

		atin.atCharge = 0;
		atin.atCharge0 = 0;
		Model.fillAtom(atin);
		// The H takes at's first free bond slot, its own bond list holds only at with a
		// single-bond order, and at.nb is written last.
		at.bond[nbo] = atin;
		nbo = nbo + 1;
		atin.bond[0] = at;
		atin.bondOrder[0] = kSingleBond;
		atin.nb = 1;
		// Appended at the end, matching the last+1 number set above.
		BioX.atom.add(atin);
		at.nb = nbo;
	}

	/**
	 * Adds two H to a centre with two neighbours, symmetric about the at1-at-at2 plane so that
	 * H-X-H equals twoAng and the pair's bisector points away from both bonds; both are appended
	 * with consecutive numbers.
	 */
	public static void addTwoHydrogens(Atom at, Atom at1, Atom at2) {

		double[][] d = new double[3][3];
		double[][] s = new double[3][3];
		int nbo = at.nb;
		double dist, t;

		if (at.atName.equals("C"))
			dist = chDist;
		else
			dist = cnDist;

		// Numbering base is read before either H is added, so they get last+1 and last+2 in list
		// order.
		int k = BioX.atom.size() - 1;
		int last = BioX.atom.get(k).atNum;

		Atom atin1 = new Atom();
		Model.presetAtomData(atin1);
		Atom atin2 = new Atom();
		Model.presetAtomData(atin2);

		atin1.atName = "H";
		atin1.atInputName = "H";
		atin1.atOrigName = "H";
		atin1.atFFType = "XX";
		atin1.atResName = at.atResName;
		atin1.atNum = last + 1;
		atin1.atPart = at.atPart;
		atin1.atNoBond = false;
		atin1.atResNum = at.atResNum;
		atin1.atOrigNum = at.atOrigNum;

		atin2.atName = "H";
		atin2.atInputName = "H";
		atin2.atOrigName = "H";
		atin2.atFFType = "XX";
		atin2.atResName = at.atResName;
		atin2.atNum = last + 2;
		atin2.atPart = at.atPart;
		atin2.atNoBond = false;
		atin2.atResNum = at.atResNum;
		atin2.atOrigNum = at.atOrigNum;

		// Columns 0 and 1 hold unit vectors from at toward at1 and at2; column 2 becomes their
		// normalized bisector.
		matVect(at1, at, 0, d);
		t = matNorm(0, d);
		matVect(at2, at, 1, d);
		t = matNorm(1, d);
		for (int i = 0; i < 3; i++)
			d[i][2] = (d[i][0] + d[i][1]) / 2.;
		t = matNorm(2, d);
		// r is negative, so the bisector turns to point away from the neighbours with length dist
		// times cos(twoAng/2); for C that is 1.08 x cos 55, about 0.619.
		double r = -dist * Math.cos(Math.toRadians((twoAng / 2.)));
		for (int i = 0; i < 3; i++)
			d[i][2] *= r;

		// Each s column is a bond vector minus the scaled bisector; both lie in the at1-at-at2
		// plane.
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 2; j++)
				s[i][j] = d[i][j] - d[i][2];
		// Solves by Cramer's rule for (x1, x2, 1) orthogonal to both s columns, which is the
		// normal of the bond plane with its z component set to 1; t is the 2x2 determinant of the
		// x and y rows.
		t = (s[0][0] * s[1][1] - s[0][1] * s[1][0]);
		double x1 = (s[2][1] * s[1][0] - s[2][0] * s[1][1]) / t;
		double x2 = (s[2][0] * s[0][1] - s[2][1] * s[0][0]) / t;
		// Scales that normal to dist times sin(twoAng/2), about 0.885 for C, into s column 0; each
		// H then lies sqrt(0.619^2 + 0.885^2) = 1.08 from at, and the two make 110 degrees.
		t = dist * Math.sin(Math.toRadians(twoAng / 2.))
				/ Math.sqrt(1. + x1 * x1 + x2 * x2);
		s[0][0] = x1 * t;
		s[1][0] = x2 * t;
		s[2][0] = t;

		// H1 goes on the plus side of the normal and H2 on the minus side; nbo carries the next
		// bond slot from one to the other and at.nb is set once after both.
		atin1.coords[0] = at.coords[0] + d[0][2] + s[0][0];
		atin1.coords[1] = at.coords[1] + d[1][2] + s[1][0];
		atin1.coords[2] = at.coords[2] + d[2][2] + s[2][0];

		atin1.atCharge = 0;
		atin1.atCharge0 = 0;
		Model.fillAtom(atin1);
		at.bond[nbo] = atin1;
		nbo = nbo + 1;
		atin1.bond[0] = at;
		atin1.bondOrder[0] = kSingleBond;
		atin1.nb = 1;
		BioX.atom.add(atin1);

		atin2.coords[0] = at.coords[0] + d[0][2] - s[0][0];
		atin2.coords[1] = at.coords[1] + d[1][2] - s[1][0];
		atin2.coords[2] = at.coords[2] + d[2][2] - s[2][0];

		atin2.atCharge = 0;
		atin2.atCharge0 = 0;
		Model.fillAtom(atin2);
		at.bond[nbo] = atin2;
		nbo = nbo + 1;
		atin2.bond[0] = at;
		atin2.bondOrder[0] = kSingleBond;
		atin2.nb = 1;
		BioX.atom.add(atin2);
		at.nb = nbo;
	}

	/**
	 * Adds three hydrogens to a centre with one neighbour at1. The first neighbour of at1 other
	 * than at fixes the rotation about the bond; if at1 has no such neighbour, a point off the
	 * bond axis (offAxis) does.
	 */
	public static void addThreeHydrogens(Atom at, Atom at1) {

		Atom at2 = null;
		double dist, t, t1, t2, t3;
		double[][] d = new double[3][3];
		double[][] s = new double[3][3];
		double[][] v = new double[3][3];

		// Numbering base is read before any of the three is added, so they get last+1 to last+3 in
		// list order.
		int k = BioX.atom.size() - 1;
		int last = BioX.atom.get(k).atNum;
		int nbo = at.nb;

		for (int i = 0; i < at1.nb; i++) {
			if (at1.bond[i] != at) {
				at2 = at1.bond[i];
				break;
			}
		}
		if (at2 == null)
			at2 = offAxis(at, at1);

		if (at.atName.equals("C"))
			dist = chDist;
		else
			dist = cnDist;

		Atom atin1 = new Atom();
		Model.presetAtomData(atin1);
		Atom atin2 = new Atom();
		Model.presetAtomData(atin2);
		Atom atin3 = new Atom();
		Model.presetAtomData(atin3);

		atin1.atName = "H";
		atin1.atInputName = "H";
		atin1.atOrigName = "H";
		atin1.atFFType = "XX";
		atin1.atResName = at.atResName;
		atin1.atNum = last + 1;
		atin1.atPart = at.atPart;
		atin1.atNoBond = false;
		atin1.atResNum = at.atResNum;
		atin1.atOrigNum = at.atOrigNum;

		atin2.atName = "H";
		atin2.atInputName = "H";
		atin2.atOrigName = "H";
		atin2.atFFType = "XX";
		atin2.atResName = at.atResName;
		atin2.atNum = last + 2;
		atin2.atPart = at.atPart;
		atin2.atNoBond = false;
		atin2.atResNum = at.atResNum;
		atin2.atOrigNum = at.atOrigNum;

		atin3.atName = "H";
		atin3.atInputName = "H";
		atin3.atOrigName = "H";
		atin3.atFFType = "XX";
		atin3.atResName = at.atResName;
		atin3.atNum = last + 3;
		atin3.atPart = at.atPart;
		atin3.atNoBond = false;
		atin3.atResNum = at.atResNum;
		atin3.atOrigNum = at.atOrigNum;

		// Column 0 runs at1 to at, column 1 at2 to at1, column 2 at2 to at; each t holds the
		// squared length returned before normalizing.
		matVect(at, at1, 0, d);
		t1 = matNorm(0, d);
		matVect(at1, at2, 1, d);
		t2 = matNorm(1, d);
		matVect(at, at2, 2, d);
		t3 = matNorm(2, d);
		// By the law of cosines, t1 + t2 - t3 is minus twice the dot product of the two raw
		// vectors, so t is minus the cosine between columns 0 and 1; the next step turns it into
		// the sine of that angle.
		t = (t1 + t2 - t3) / (2. * Math.sqrt(t1 * t2));
		t = Math.sqrt(1. - t * t);
		// Dividing column 1 by that sine makes the first cross product below a unit vector; s
		// column 2 takes the bond direction at1 to at as the local z axis.
		for (int i = 0; i < 3; i++) {
			d[i][1] = d[i][1] / t;
			s[i][2] = d[i][0];
		}

		// s column 1 = bond x (at2 to at1) is the unit normal of the at2-at1-at plane; s column 0
		// = normal x bond lies in that plane, perpendicular to the bond and on the side away from
		// at2, giving a right-handed orthonormal frame.
		crossProd(s, d, d, 1, 0, 1);
		crossProd(s, s, d, 0, 1, 0);

		// t is the H-H distance for two bonds of length dist at threeAng: 1.08 x sqrt(2(1 - cos
		// 110)), about 1.769 for C.
		t = dist * Math.sqrt(2. * (1. - Math.cos(Math.toRadians(threeAng))));
		// The local columns are an equilateral triangle of side t with circumradius t/sqrt(3),
		// about 1.021: the first H on local x (trans to at2), the others at 240 and 120 degrees,
		// all raised sqrt(dist^2 - t^2/3), about 0.351, along the bond so each lies dist from at.
		d[0][0] = t / Math.sqrt(3.);
		d[0][1] = -d[0][0] / 2.;
		d[0][2] = d[0][1];
		d[1][0] = 0.;
		d[1][1] = -t / 2.;
		d[1][2] = t / 2.;
		d[2][0] = Math.sqrt(dist * dist - t * t / 3.);
		d[2][1] = d[2][0];
		d[2][2] = d[2][0];

		// v = s times d turns the local positions into model axes; column j of v is the offset of
		// hydrogen j from at.
		matMult(v, s, d);

		atin1.coords[0] = at.coords[0] + v[0][0];
		atin1.coords[1] = at.coords[1] + v[1][0];
		atin1.coords[2] = at.coords[2] + v[2][0];

		atin1.atCharge = 0;
		atin1.atCharge0 = 0;
		Model.fillAtom(atin1);
		at.bond[nbo] = atin1;
		nbo = nbo + 1;
		atin1.bond[0] = at;
		atin1.bondOrder[0] = kSingleBond;
		atin1.nb = 1;
		BioX.atom.add(atin1);

		atin2.coords[0] = at.coords[0] + v[0][1];
		atin2.coords[1] = at.coords[1] + v[1][1];
		atin2.coords[2] = at.coords[2] + v[2][1];

		atin2.atCharge = 0;
		atin2.atCharge0 = 0;
		Model.fillAtom(atin2);
		at.bond[nbo] = atin2;
		nbo = nbo + 1;
		atin2.bond[0] = at;
		atin2.bondOrder[0] = kSingleBond;
		atin2.nb = 1;
		BioX.atom.add(atin2);

		atin3.coords[0] = at.coords[0] + v[0][2];
		atin3.coords[1] = at.coords[1] + v[1][2];
		atin3.coords[2] = at.coords[2] + v[2][2];

		atin3.atCharge = 0;
		atin3.atCharge0 = 0;
		Model.fillAtom(atin3);
		at.bond[nbo] = atin3;
		nbo = nbo + 1;
		atin3.bond[0] = at;
		atin3.bondOrder[0] = kSingleBond;
		atin3.nb = 1;
		BioX.atom.add(atin3);
		at.nb = nbo;
	}

	/**
	 * Adds one H to a centre with three neighbours, along the direction equally inclined to the
	 * three bonds on the side away from them, and appends it to the list end.
	 */
	public static void addPyramidal(Atom at, Atom at1, Atom at2, Atom at3) {

		double[][] d = new double[3][3];

		int nbo = at.nb;
		double dist, t;
		int k = BioX.atom.size() - 1;
		int last = BioX.atom.get(k).atNum;

		if (at.atName.equals("C"))
			dist = chDist;
		else
			dist = cnDist;

		Atom atin = new Atom();
		Model.presetAtomData(atin);

		atin.atName = "H";
		atin.atInputName = "H";
		atin.atOrigName = "H";
		atin.atFFType = "XX";
		atin.atResName = at.atResName;
		atin.atNum = last + 1;
		atin.atPart = at.atPart;
		atin.atNoBond = false;
		atin.atResNum = at.atResNum;
		atin.atOrigNum = at.atOrigNum;

		// Columns become unit vectors pointing from each neighbour toward at.
		matVect(at, at1, 0, d);
		t = matNorm(0, d);
		matVect(at, at2, 1, d);
		t = matNorm(1, d);
		matVect(at, at3, 2, d);
		t = matNorm(2, d);

		matInvert(d);
		// matInvert has replaced d by its inverse; this loop sums each column of the inverse into
		// x, so x = (inverse transpose)(1,1,1) and every unit column u satisfies u.x = 1. For an
		// ideal tetrahedral centre that gives the fourth tetrahedral direction. No cell is
		// overwritten before it is read.
		for (int i = 0; i < 3; i++)
			d[i][0] = d[0][i] + d[1][i] + d[2][i];
		// Normalizing makes dist the final bond length.
		t = matNorm(0, d);

		atin.atCharge = 0;
		atin.atCharge0 = 0;
		atin.coords[0] = at.coords[0] + dist * d[0][0];
		atin.coords[1] = at.coords[1] + dist * d[1][0];
		atin.coords[2] = at.coords[2] + dist * d[2][0];

		Model.fillAtom(atin);

		at.bond[nbo] = atin;
		nbo = nbo + 1;
		atin.bond[0] = at;
		atin.bondOrder[0] = kSingleBond;
		atin.nb = 1;
		at.nb = nbo;
		BioX.atom.add(atin);
	}

	/**
	 * Marks each H whose isPeptide flag is false and passes the marks to Model.removeAtoms.
	 */
	public static void removeHLigand() {

		// remove all ligand hydrogens
		for (int n = 0; n < BioX.atom.size(); n++) {
			Atom at = BioX.atom.get(n);
			// All marks are cleared first so marks left by an earlier pass are not acted on.
			at.mark = 0;
			if (at.atName.equals("H") && !at.isPeptide) {
				at.mark = 1;
			}
		}
		Model.removeAtoms(true);
	}

	/**
	 * Marks for removal each H except those the tests below keep: the listed polar side-chain
	 * hydrogens, every water hydrogen, and any H whose atInputName is exactly H. That last rule
	 * also keeps backbone amide hydrogens and all hydrogens from the geometry-driven builders,
	 * whose atInputName is H.
	 */
	public static void removeHApolar() {

		// remove apolar hydrogens
		for (int n = 0; n < BioX.atom.size(); n++) {
			Atom at = BioX.atom.get(n);
			at.mark = 0;
			if (at.atName.equals("H")) {

				// exceptions
				if (at.atResName.equals("SER") && at.atInputName.equals("HG"))
					continue;
				// Matches CYS only, not the CY prefix used when adding.
				if (at.atResName.equals("CYS") && at.atInputName.equals("HG"))
					continue;
				// Prefix tests cover both GLH variants and both HE1 and HE2; the ASH test below
				// works the same way for HD1 and HD2.
				if (at.atResName.startsWith("GLH") && at.atInputName.startsWith("HE"))
					continue;
				if (at.atResName.equals("ASN") && at.atInputName.equals("HD21"))
					continue;
				if (at.atResName.equals("ASN") && at.atInputName.equals("HD22"))
					continue;
				if (at.atResName.equals("GLN") && at.atInputName.equals("HE21"))
					continue;
				if (at.atResName.equals("GLN") && at.atInputName.equals("HE22"))
					continue;
				if ((at.atResName.equals("HID") || at.atResName.equals("HIS")) && at.atInputName.equals("HD1"))
					continue;
				if (at.atResName.equals("HIE") && at.atInputName.equals("HE2"))
					continue;
				if (at.atResName.equals("HIP") && at.atInputName.equals("HD1"))
					continue;
				if (at.atResName.equals("HIP") && at.atInputName.equals("HE2"))
					continue;
				if (at.atResName.equals("LYS") && at.atInputName.equals("HZ1"))
					continue;
				if (at.atResName.equals("LYS") && at.atInputName.equals("HZ2"))
					continue;
				if (at.atResName.equals("LYS") && at.atInputName.equals("HZ3"))
					continue;
				if (at.atResName.equals("TYR") && at.atInputName.equals("HH"))
					continue;
				if (at.atResName.equals("TRP") && at.atInputName.equals("HE1"))
					continue;
				if (at.atResName.equals("ARG") && at.atInputName.equals("HE"))
					continue;
				if (at.atResName.equals("ARG") && at.atInputName.equals("HH11"))
					continue;
				if (at.atResName.equals("ARG") && at.atInputName.equals("HH12"))
					continue;
				if (at.atResName.equals("ARG") && at.atInputName.equals("HH21"))
					continue;
				if (at.atResName.equals("ARG") && at.atInputName.equals("HH22"))
					continue;
				if (at.atResName.equals("THR") && at.atInputName.equals("HG1"))
					continue;
				if (at.atResName.startsWith("ASH") && at.atInputName.startsWith("HD"))
					continue;
				// Every hydrogen of a WAT residue is kept.
				if (at.atResName.equals("WAT") && at.atName.equals("H"))
					continue;
				if (at.atInputName.equals("H"))
					continue;

				at.mark = 1;
			}
		}
		Model.removeAtoms(true);
	}

	/**
	 * Marks every atom whose atName is H, peptide or not, after clearing all marks, then hands
	 * them to Model.removeAtoms.
	 */
	public static void removeHAll() {

		// remove all hydrogens
		for (int n = 0; n < BioX.atom.size(); n++) {
			Atom at = BioX.atom.get(n);
			at.mark = 0;
			if (at.atName.equals("H"))
				at.mark = 1;
		}
		Model.removeAtoms(true);
	}

	/**
	 * Adds two hydrogens to a nitrogen with one neighbour, in the plane of at2, at1 and at. at2 is
	 * the first neighbour of at1 other than at; if there is none, offAxis gives a point off the
	 * bond axis.
	 */
	public static void addTwoHToN(Atom at, Atom at1) {

		Atom at2 = null;
		double t, t1, t2;
		double[][] d = new double[3][3];
		double[][] s = new double[3][3];

		int nbo = at.nb;
		for (int i = 0; i < at1.nb; i++) {
			if (at1.bond[i] != at) {
				at2 = at1.bond[i];
				break;
			}
		}
		if (at2 == null)
			at2 = offAxis(at, at1);

		// Numbering base is read before either H is added, so they get last+1 and last+2.
		int k = BioX.atom.size() - 1;
		int last = BioX.atom.get(k).atNum;

		Atom atin1 = new Atom();
		Model.presetAtomData(atin1);
		Atom atin2 = new Atom();
		Model.presetAtomData(atin2);

		atin1.atName = "H";
		atin1.atInputName = "H";
		atin1.atOrigName = "H";
		atin1.atFFType = "XX";
		atin1.atResName = at.atResName;
		atin1.atNum = last + 1;
		atin1.atPart = at.atPart;
		atin1.atNoBond = false;
		atin1.atResNum = at.atResNum;
		atin1.atOrigNum = at.atOrigNum;

		atin2.atName = "H";
		atin2.atInputName = "H";
		atin2.atOrigName = "H";
		atin2.atFFType = "XX";
		atin2.atResName = at.atResName;
		atin2.atNum = last + 2;
		atin2.atPart = at.atPart;
		atin2.atNoBond = false;
		atin2.atResNum = at.atResNum;
		atin2.atOrigNum = at.atOrigNum;

		// Column 0 is the bond direction at1 to at, column 1 the direction at2 to at1.
		matVect(at, at1, 0, d);
		t = matNorm(0, d);
		matVect(at1, at2, 1, d);
		t = matNorm(1, d);
		// s column 0, the normalized cross product of those two, is the normal of the at2-at1-at
		// plane; s column 1 = normal x bond lies in that plane, perpendicular to the bond and
		// pointing away from at2.
		crossProd(s, d, d, 0, 0, 1);
		t = matNorm(0, s);
		crossProd(s, s, d, 1, 0, 0);

		// With twoNAng 120: t1 = 1.02 x cos 60 = 0.51 along the bond extension and t2 = 1.02 x sin
		// 60, about 0.883, sideways, so each H is 1.02 from at; cnDist is used whatever at's
		// element.
		t1 = cnDist * Math.cos(Math.toRadians(twoNAng / 2.0));
		t2 = cnDist * Math.sin(Math.toRadians(twoNAng / 2.0));

		// H1 lands trans to at2 across the at1-at bond and H2 cis, both in the same plane.
		atin1.coords[0] = at.coords[0] + d[0][0] * t1 + s[0][1] * t2;
		atin1.coords[1] = at.coords[1] + d[1][0] * t1 + s[1][1] * t2;
		atin1.coords[2] = at.coords[2] + d[2][0] * t1 + s[2][1] * t2;

		atin1.atCharge = 0;
		atin1.atCharge0 = 0;
		Model.fillAtom(atin1);
		at.bond[nbo] = atin1;
		nbo = nbo + 1;
		atin1.bond[0] = at;
		atin1.bondOrder[0] = kSingleBond;
		atin1.nb = 1;
		BioX.atom.add(atin1);

		atin2.coords[0] = at.coords[0] + d[0][0] * t1 - s[0][1] * t2;
		atin2.coords[1] = at.coords[1] + d[1][0] * t1 - s[1][1] * t2;
		atin2.coords[2] = at.coords[2] + d[2][0] * t1 - s[2][1] * t2;

		atin2.atCharge = 0;
		atin2.atCharge0 = 0;
		Model.fillAtom(atin2);
		at.bond[nbo] = atin2;
		nbo = nbo + 1;
		atin2.bond[0] = at;
		atin2.bondOrder[0] = kSingleBond;
		atin2.nb = 1;
		BioX.atom.add(atin2);
		at.nb = nbo;

	}

	/**
	 * Arguments after the atom give the new H's atInputName, atFFType, atCharge, backbone, DonAcc
	 * and hyb. A backbone N with one bond gets its H from addMissingSoloHydrogen, turned relative
	 * to a neighbour of that bond; with two or more bonds the H goes on the outer bisector of
	 * bond[0] and bond[1].
	 */
	private static void addToALA(Atom at, boolean nonpolar) {

		// N
		if (at.atInputName.equals("N") && at.nb == 1)
			addMissingSoloHydrogen(at, "H", "H", 0.252, 1, -1, 0);
		else if (at.atInputName.equals("N"))
			addOneMissingHydrogen(at, "H", "H", 0.252, 1, -1, 0);

		// Carbon hydrogens are built only on the nonpolar pass; each call sees one atom, so only
		// the branch matching its atInputName acts.
		if (nonpolar) {

			// CA
			if (at.atInputName.equals("CA"))
				addMissingPyramidal(at, "HA", "HC", 0.048, 1, 0, 0);

			// CB
			if (at.atInputName.equals("CB"))
				addThreeMissingHydrogens(at, "HB1", "HB2", "HB3", "HC", 0.038,
						0, 0, 0);
		}
	}

	/**
	 * NE gets one H on its bond bisector, while NH1 and NH2 each get a planar pair through
	 * addTwoMissingHToN.
	 */
	private static void addToARG(Atom at, boolean nonpolar) {

		// N
		if (at.atInputName.equals("N") && at.nb == 1)
			addMissingSoloHydrogen(at, "H", "H", 0.252, 1, -1, 0);
		else if (at.atInputName.equals("N"))
			addOneMissingHydrogen(at, "H", "H", 0.252, 1, -1, 0);

		// NE
		if (at.atInputName.equals("NE"))
			addOneMissingHydrogen(at, "HE", "H3", 0.269, 0, -1, 0);

		// NH1
		if (at.atInputName.equals("NH1"))
			addTwoMissingHToN(at, "HH11", "HH12", "H3", 0.361, 0, -1, 0);

		// NH2
		if (at.atInputName.equals("NH2"))
			addTwoMissingHToN(at, "HH21", "HH22", "H3", 0.361, 0, -1, 0);

		if (nonpolar) {

			// CA
			if (at.atInputName.equals("CA"))
				addMissingPyramidal(at, "HA", "HC", 0.048, 1, 0, 0);

			// CB
			if (at.atInputName.equals("CB"))
				addTwoMissingHydrogens(at, "HB1", "HB2", "HC", 0.056, 0, 0, 0);

			// CG
			if (at.atInputName.equals("CG"))
				addTwoMissingHydrogens(at, "HG1", "HG2", "HC", 0.047, 0, 0, 0);

			// CD
			if (at.atInputName.equals("CD"))
				addTwoMissingHydrogens(at, "HD1", "HD2", "HC", 0.133, 0, 0, 0);
		}
	}

	/**
	 * ND2 gets a planar pair, trans and cis to the first other neighbour of its bond[0].
	 */
	private static void addToASN(Atom at, boolean nonpolar) {

		// N
		if (at.atInputName.equals("N") && at.nb == 1)
			addMissingSoloHydrogen(at, "H", "H", 0.252, 1, -1, 0);
		else if (at.atInputName.equals("N"))
			addOneMissingHydrogen(at, "H", "H", 0.252, 1, -1, 0);

		// ND2
		if (at.atInputName.equals("ND2"))
			addTwoMissingHToN(at, "HD21", "HD22", "H", 0.344, 0, -1, 0);

		if (nonpolar) {

			// CA
			if (at.atInputName.equals("CA"))
				addMissingPyramidal(at, "HA", "HC", 0.048, 1, 0, 0);

			// CB
			if (at.atInputName.equals("CB"))
				addTwoMissingHydrogens(at, "HB1", "HB2", "HC", 0.038, 0, 0, 0);
		}
	}

	/**
	 * The carboxyl H goes on OD1 only for ASH1 and on OD2 only for ASH2, outside the nonpolar
	 * test, so the polar pass adds it too; plain ASP gets none.
	 */
	private static void addToASP(Atom at, boolean nonpolar) {

		// N
		if (at.atInputName.equals("N") && at.nb == 1)
			addMissingSoloHydrogen(at, "H", "H", 0.252, 1, -1, 0);
		else if (at.atInputName.equals("N"))
			addOneMissingHydrogen(at, "H", "H", 0.252, 1, -1, 0);

		if (nonpolar) {

			// CA
			if (at.atInputName.equals("CA"))
				addMissingPyramidal(at, "HA", "HC", 0.048, 1, 0, 0);

			// CB
			if (at.atInputName.equals("CB"))
				addTwoMissingHydrogens(at, "HB1", "HB2", "HC", 0.071, 0, 0, 0);
		}

		// OD1
		if (at.atResName.equals("ASH1") && at.atInputName.equals("OD1"))
			addMissingSoloHydrogen(at, "HD1", "HO", 0.310, 1, -1, 0);

		// OD2
		if (at.atResName.equals("ASH2") && at.atInputName.equals("OD2"))
			addMissingSoloHydrogen(at, "HD2", "HO", 0.310, 1, -1, 0);
	}

	/**
	 * HG is added only to CYS while SG has a single bond, so a sulfur with a second heavy
	 * neighbour, CYX (disulfide) and CYM (thiolate) get none.
	 */
	private static void addToCYS(Atom at, boolean nonpolar) {

		// N
		if (at.atInputName.equals("N") && at.nb == 1)
			addMissingSoloHydrogen(at, "H", "H", 0.252, 1, -1, 0);
		else if (at.atInputName.equals("N"))
			addOneMissingHydrogen(at, "H", "H", 0.252, 1, -1, 0);

		// SG
		if (at.atInputName.equals("SG") && at.nb == 1 && at.atResName.equals("CYS"))
			addMissingSoloHydrogen(at, "HG", "HS", 0.135, 0, -1, 0);

		if (nonpolar) {

			// CA
			if (at.atInputName.equals("CA"))
				addMissingPyramidal(at, "HA", "HC", 0.048, 1, 0, 0);

			// CB
			if (at.atInputName.equals("CB"))
				addTwoMissingHydrogens(at, "HB1", "HB2", "HC", 0.038, 0, 0, 0);
		}
	}

	/**
	 * NE2 gets a planar pair, built the same way as ND2 of ASN.
	 */
	private static void addToGLN(Atom at, boolean nonpolar) {

		// N
		if (at.atInputName.equals("N") && at.nb == 1)
			addMissingSoloHydrogen(at, "H", "H", 0.252, 1, -1, 0);
		else if (at.atInputName.equals("N"))
			addOneMissingHydrogen(at, "H", "H", 0.252, 1, -1, 0);

		// NE2
		if (at.atInputName.equals("NE2"))
			addTwoMissingHToN(at, "HE21", "HE22", "H", 0.344, 0, -1, 0);

		if (nonpolar) {

			// CA
			if (at.atInputName.equals("CA"))
				addMissingPyramidal(at, "HA", "HC", 0.048, 1, 0, 0);

			// CB
			if (at.atInputName.equals("CB"))
				addTwoMissingHydrogens(at, "HB1", "HB2", "HC", 0.038, 0, 0, 0);

			// CG
			if (at.atInputName.equals("CG"))
				addTwoMissingHydrogens(at, "HG1", "HG2", "HC", 0.057, 0, 0, 0);
		}
	}

	/**
	 * Mirrors ASP: OE1 is protonated only for GLH1 and OE2 only for GLH2, on either pass.
	 */
	private static void addToGLU(Atom at, boolean nonpolar) {

		// N
		if (at.atInputName.equals("N") && at.nb == 1)
			addMissingSoloHydrogen(at, "H", "H", 0.252, 1, -1, 0);
		else if (at.atInputName.equals("N"))
			addOneMissingHydrogen(at, "H", "H", 0.252, 1, -1, 0);

		if (nonpolar) {

			// CA
			if (at.atInputName.equals("CA"))
				addMissingPyramidal(at, "HA", "HC", 0.048, 1, 0, 0);

			// CB
			if (at.atInputName.equals("CB"))
				addTwoMissingHydrogens(at, "HB1", "HB2", "HC", 0.092, 0, 0, 0);

			// CG
			if (at.atInputName.equals("CG"))
				addTwoMissingHydrogens(at, "HG1", "HG2", "HC", 0.071, 0, 0, 0);
		}

		// OE1
		if (at.atResName.equals("GLH1") && at.atInputName.equals("OE1"))
			addMissingSoloHydrogen(at, "HE1", "HO", 0.310, 1, -1, 0);

		// OE2
		if (at.atResName.equals("GLH2") && at.atInputName.equals("OE2"))
			addMissingSoloHydrogen(at, "HE2", "HO", 0.310, 1, -1, 0);
	}

	/**
	 * CA here has two heavy neighbours, so it takes the pair HA1 and HA2 rather than the pyramidal
	 * HA, with backbone value 1 like the HA of the other residues.
	 */
	private static void addToGLY(Atom at, boolean nonpolar) {

		// N
		if (at.atInputName.equals("N") && at.nb == 1)
			addMissingSoloHydrogen(at, "H", "H", 0.252, 1, -1, 0);
		else if (at.atInputName.equals("N"))
			addOneMissingHydrogen(at, "H", "H", 0.252, 1, -1, 0);

		if (nonpolar) {

			// CA
			if (at.atInputName.equals("CA"))
				addTwoMissingHydrogens(at, "HA1", "HA2", "HC", 0.032, 1, 0, 0);
		}
	}

	/**
	 * Only ND1 is protonated; NE2 gets no H in this variant.
	 */
	private static void addToHID(Atom at, boolean nonpolar) {

		// N
		if (at.atInputName.equals("N") && at.nb == 1)
			addMissingSoloHydrogen(at, "H", "H", 0.252, 1, -1, 0);
		else if (at.atInputName.equals("N"))
			addOneMissingHydrogen(at, "H", "H", 0.252, 1, -1, 0);

		// ND1
		if (at.atInputName.equals("ND1"))
			addOneMissingHydrogen(at, "HD1", "H", 0.228, 0, -1, 0);

		if (nonpolar) {

			// CA
			if (at.atInputName.equals("CA"))
				addMissingPyramidal(at, "HA", "HC", 0.048, 1, 0, 0);

			// CB
			if (at.atInputName.equals("CB"))
				addTwoMissingHydrogens(at, "HB1", "HB2", "HC", 0.038, 0, 0, 0);

			// CE1
			if (at.atInputName.equals("CE1"))
				addOneMissingHydrogen(at, "HE1", "HC", 0.036, 0, 0, 0);

			// CD2
			if (at.atInputName.equals("CD2"))
				addOneMissingHydrogen(at, "HD2", "HC", 0.018, 0, 0, 0);
		}
	}

	/**
	 * Only NE2 is protonated; ND1 gets no H in this variant.
	 */
	private static void addToHIE(Atom at, boolean nonpolar) {

		// N
		if (at.atInputName.equals("N") && at.nb == 1)
			addMissingSoloHydrogen(at, "H", "H", 0.252, 1, -1, 0);
		else if (at.atInputName.equals("N"))
			addOneMissingHydrogen(at, "H", "H", 0.252, 1, -1, 0);

		// NE2
		if (at.atInputName.equals("NE2"))
			addOneMissingHydrogen(at, "HE2", "H", 0.228, 0, -1, 0);

		if (nonpolar) {

			// CA
			if (at.atInputName.equals("CA"))
				addMissingPyramidal(at, "HA", "HC", 0.048, 1, 0, 0);

			// CB
			if (at.atInputName.equals("CB"))
				addTwoMissingHydrogens(at, "HB1", "HB2", "HC", 0.038, 0, 0, 0);

			// CE1
			if (at.atInputName.equals("CE1"))
				addOneMissingHydrogen(at, "HE1", "HC", 0.036, 0, 0, 0);

			// CD2
			if (at.atInputName.equals("CD2"))
				addOneMissingHydrogen(at, "HD2", "HC", 0.114, 0, 0, 0);
		}
	}

	/**
	 * Both ring nitrogens get one bisector H, with their own charge values.
	 */
	private static void addToHIP(Atom at, boolean nonpolar) {

		// N
		if (at.atInputName.equals("N") && at.nb == 1)
			addMissingSoloHydrogen(at, "H", "H", 0.252, 1, -1, 0);
		else if (at.atInputName.equals("N"))
			addOneMissingHydrogen(at, "H", "H", 0.252, 1, -1, 0);

		// ND1
		if (at.atInputName.equals("ND1"))
			addOneMissingHydrogen(at, "HD1", "H", 0.306, 0, -1, 0);

		// NE2
		if (at.atInputName.equals("NE2"))
			addOneMissingHydrogen(at, "HE2", "H", 0.306, 0, -1, 0);

		if (nonpolar) {

			// CA
			if (at.atInputName.equals("CA"))
				addMissingPyramidal(at, "HA", "HC", 0.048, 1, 0, 0);

			// CB
			if (at.atInputName.equals("CB"))
				addTwoMissingHydrogens(at, "HB1", "HB2", "HC", 0.086, 0, 0, 0);

			// CE1
			if (at.atInputName.equals("CE1"))
				addOneMissingHydrogen(at, "HE1", "HC", 0.158, 0, 0, 0);

			// CD2
			if (at.atInputName.equals("CD2"))
				addOneMissingHydrogen(at, "HD2", "HC", 0.153, 0, 0, 0);
		}
	}

	/**
	 * Neither ring nitrogen gets an H; only the backbone and carbon hydrogens are built.
	 */
	private static void addToHIM(Atom at, boolean nonpolar) {

		// N
		if (at.atInputName.equals("N") && at.nb == 1)
			addMissingSoloHydrogen(at, "H", "H", 0.252, 1, -1, 0);
		else if (at.atInputName.equals("N"))
			addOneMissingHydrogen(at, "H", "H", 0.252, 1, -1, 0);

		if (nonpolar) {

			// CA
			if (at.atInputName.equals("CA"))
				addMissingPyramidal(at, "HA", "HC", 0.048, 1, 0, 0);

			// CB
			if (at.atInputName.equals("CB"))
				addTwoMissingHydrogens(at, "HB1", "HB2", "HC", 0.038, 0, 0, 0);

			// CE1
			if (at.atInputName.equals("CE1"))
				addOneMissingHydrogen(at, "HE1", "HC", 0.036, 0, 0, 0);

			// CD2
			if (at.atInputName.equals("CD2"))
				addOneMissingHydrogen(at, "HD2", "HC", 0.114, 0, 0, 0);
		}
	}

	/**
	 * CB has three heavy neighbours and takes one pyramidal H; CG2 and CD1 take three, CG1 two.
	 */
	private static void addToILE(Atom at, boolean nonpolar) {

		// N
		if (at.atInputName.equals("N") && at.nb == 1)
			addMissingSoloHydrogen(at, "H", "H", 0.252, 1, -1, 0);
		else if (at.atInputName.equals("N"))
			addOneMissingHydrogen(at, "H", "H", 0.252, 1, -1, 0);

		if (nonpolar) {

			// CA
			if (at.atInputName.equals("CA"))
				addMissingPyramidal(at, "HA", "HC", 0.048, 1, 0, 0);

			// CB
			if (at.atInputName.equals("CB"))
				addMissingPyramidal(at, "HB", "HC", 0.022, 0, 0, 0);

			// CG2
			if (at.atInputName.equals("CG2"))
				addThreeMissingHydrogens(at, "HG21", "HG22", "HG23", "HC",
						0.029, 0, 0, 0);

			// CG1
			if (at.atInputName.equals("CG1"))
				addTwoMissingHydrogens(at, "HG11", "HG12", "HC", 0.027, 0, 0, 0);

			// CD1
			if (at.atInputName.equals("CD1"))
				addThreeMissingHydrogens(at, "HD11", "HD12", "HD13", "HC",
						0.028, 0, 0, 0);
		}
	}

	private static void addToLEU(Atom at, boolean nonpolar) {

		// N
		if (at.atInputName.equals("N") && at.nb == 1)
			addMissingSoloHydrogen(at, "H", "H", 0.252, 1, -1, 0);
		else if (at.atInputName.equals("N"))
			addOneMissingHydrogen(at, "H", "H", 0.252, 1, -1, 0);

		if (nonpolar) {

			// CA
			if (at.atInputName.equals("CA"))
				addMissingPyramidal(at, "HA", "HC", 0.048, 1, 0, 0);

			// CB
			if (at.atInputName.equals("CB"))
				addTwoMissingHydrogens(at, "HB1", "HB2", "HC", 0.033, 0, 0, 0);

			// CG
			if (at.atInputName.equals("CG"))
				addMissingPyramidal(at, "HG", "HC", 0.031, 0, 0, 0);

			// CD1
			if (at.atInputName.equals("CD1"))
				addThreeMissingHydrogens(at, "HD11", "HD12", "HD13", "HC",
						0.034, 0, 0, 0);

			// CD2
			if (at.atInputName.equals("CD2"))
				addThreeMissingHydrogens(at, "HD21", "HD22", "HD23", "HC",
						0.034, 0, 0, 0);
		}
	}

	/**
	 * NZ gets three H through the methyl builder, which uses cnDist for N and turns the first of
	 * them trans to the first other neighbour of NZ's bond[0].
	 */
	private static void addToLYS(Atom at, boolean nonpolar) {

		// N
		if (at.atInputName.equals("N") && at.nb == 1)
			addMissingSoloHydrogen(at, "H", "H", 0.252, 1, -1, 0);
		else if (at.atInputName.equals("N"))
			addOneMissingHydrogen(at, "H", "H", 0.252, 1, -1, 0);

		// NZ
		if (at.atInputName.equals("NZ"))
			addThreeMissingHydrogens(at, "HZ1", "HZ2", "HZ3", "H3", 0.294, 0,
					-1, 0);

		if (nonpolar) {

			// CA
			if (at.atInputName.equals("CA"))
				addMissingPyramidal(at, "HA", "HC", 0.048, 1, 0, 0);

			// CB
			if (at.atInputName.equals("CB"))
				addTwoMissingHydrogens(at, "HB1", "HB2", "HC", 0.038, 0, 0, 0);

			// CG
			if (at.atInputName.equals("CG"))
				addTwoMissingHydrogens(at, "HG1", "HG2", "HC", 0.116, 0, 0, 0);

			// CD
			if (at.atInputName.equals("CD"))
				addTwoMissingHydrogens(at, "HD1", "HD2", "HC", 0.122, 0, 0, 0);

			// CE
			if (at.atInputName.equals("CE"))
				addTwoMissingHydrogens(at, "HE1", "HE2", "HC", 0.098, 0, 0, 0);
		}
	}

	/**
	 * CE, as the end of the chain, takes three H; CB and CG two each.
	 */
	private static void addToMET(Atom at, boolean nonpolar) {

		// N
		if (at.atInputName.equals("N") && at.nb == 1)
			addMissingSoloHydrogen(at, "H", "H", 0.252, 1, -1, 0);
		else if (at.atInputName.equals("N"))
			addOneMissingHydrogen(at, "H", "H", 0.252, 1, -1, 0);

		if (nonpolar) {

			// CA
			if (at.atInputName.equals("CA"))
				addMissingPyramidal(at, "HA", "HC", 0.048, 1, 0, 0);

			// CB
			if (at.atInputName.equals("CB"))
				addTwoMissingHydrogens(at, "HB1", "HB2", "HC", 0.027, 0, 0, 0);

			// CG
			if (at.atInputName.equals("CG"))
				addTwoMissingHydrogens(at, "HG1", "HG2", "HC", 0.0652, 0, 0, 0);

			// CE
			if (at.atInputName.equals("CE"))
				addThreeMissingHydrogens(at, "HE1", "HE2", "HE3", "HC", 0.0652,
						0, 0, 0);
		}
	}

	/**
	 * Each ring carbon takes one H on the outer bisector of its two ring bonds, so it lies in the
	 * ring plane.
	 */
	private static void addToPHE(Atom at, boolean nonpolar) {

		// N
		if (at.atInputName.equals("N") && at.nb == 1)
			addMissingSoloHydrogen(at, "H", "H", 0.252, 1, -1, 0);
		else if (at.atInputName.equals("N"))
			addOneMissingHydrogen(at, "H", "H", 0.252, 1, -1, 0);

		if (nonpolar) {

			// CA
			if (at.atInputName.equals("CA"))
				addMissingPyramidal(at, "HA", "HC", 0.048, 1, 0, 0);

			// CB
			if (at.atInputName.equals("CB"))
				addTwoMissingHydrogens(at, "HB1", "HB2", "HC", 0.108, 0, 0, 0);

			// CD1
			if (at.atInputName.equals("CD1"))
				addOneMissingHydrogen(at, "HD1", "HC", 0.1500, 0, 0, 0);

			// CE1
			if (at.atInputName.equals("CE1"))
				addOneMissingHydrogen(at, "HE1", "HC", 0.1500, 0, 0, 0);

			// CZ
			if (at.atInputName.equals("CZ"))
				addOneMissingHydrogen(at, "HZ", "HC", 0.1500, 0, 0, 0);

			// CE2
			if (at.atInputName.equals("CE2"))
				addOneMissingHydrogen(at, "HE2", "HC", 0.1500, 0, 0, 0);

			// CD2
			if (at.atInputName.equals("CD2"))
				addOneMissingHydrogen(at, "HD2", "HC", 0.1500, 0, 0, 0);
		}
	}

	/**
	 * There is no N branch, so the ring N gets no H on either pass.
	 */
	private static void addToPRO(Atom at, boolean nonpolar) {

		if (nonpolar) {

			// CA
			if (at.atInputName.equals("CA"))
				addMissingPyramidal(at, "HA", "HC", 0.048, 1, 0, 0);

			// CB
			if (at.atInputName.equals("CB"))
				addTwoMissingHydrogens(at, "HB1", "HB2", "HC", 0.061, 0, 0, 0);

			// CG
			if (at.atInputName.equals("CG"))
				addTwoMissingHydrogens(at, "HG1", "HG2", "HC", 0.063, 0, 0, 0);

			// CD
			if (at.atInputName.equals("CD"))
				addTwoMissingHydrogens(at, "HD1", "HD2", "HC", 0.060, 0, 0, 0);
		}
	}

	/**
	 * OG's H comes from addMissingSoloHydrogen at coDist; an N with two or more bonds gets type H2
	 * here rather than H.
	 */
	private static void addToSER(Atom at, boolean nonpolar) {

		// N
		if (at.atInputName.equals("N") && at.nb == 1)
			addMissingSoloHydrogen(at, "H", "H", 0.252, 1, -1, 0);
		else if (at.atInputName.equals("N"))
			addOneMissingHydrogen(at, "H", "H2", 0.252, 1, -1, 0);

		// OG
		if (at.atInputName.equals("OG"))
			addMissingSoloHydrogen(at, "HG", "HO", 0.310, 0, -1, 0);

		if (nonpolar) {

			// CA
			if (at.atInputName.equals("CA"))
				addMissingPyramidal(at, "HA", "HC", 0.048, 1, 0, 0);

			// CB
			if (at.atInputName.equals("CB"))
				addTwoMissingHydrogens(at, "HB1", "HB2", "HC", 0.119, 0, 0, 0);
		}
	}

	/**
	 * Same pattern as SER: OG1 gets a solo H and CB, with three heavy neighbours, one pyramidal H.
	 */
	private static void addToTHR(Atom at, boolean nonpolar) {

		// N
		if (at.atInputName.equals("N") && at.nb == 1)
			addMissingSoloHydrogen(at, "H", "H", 0.252, 1, -1, 0);
		else if (at.atInputName.equals("N"))
			addOneMissingHydrogen(at, "H", "H2", 0.252, 1, -1, 0);

		// OG1
		if (at.atInputName.equals("OG1"))
			addMissingSoloHydrogen(at, "HG1", "HO", 0.310, 0, -1, 0);

		if (nonpolar) {

			// CA
			if (at.atInputName.equals("CA"))
				addMissingPyramidal(at, "HA", "HC", 0.048, 1, 0, 0);

			// CB
			if (at.atInputName.equals("CB"))
				addMissingPyramidal(at, "HB", "HC", 0.082, 0, 0, 0);

			// CG2
			if (at.atInputName.equals("CG2"))
				addThreeMissingHydrogens(at, "HG21", "HG22", "HG23", "HC",
						0.065, 0, 0, 0);
		}
	}

	/**
	 * NE1 gets one H on its ring bisector; the ring carbons CD1, CZ2, CH2, CZ3 and CE3 one each.
	 */
	private static void addToTRP(Atom at, boolean nonpolar) {

		// N
		if (at.atInputName.equals("N") && at.nb == 1)
			addMissingSoloHydrogen(at, "H", "H", 0.252, 1, -1, 0);
		else if (at.atInputName.equals("N"))
			addOneMissingHydrogen(at, "H", "H", 0.252, 1, -1, 0);

		// NE1
		if (at.atInputName.equals("NE1"))
			addOneMissingHydrogen(at, "HE1", "H", 0.271, 0, -1, 0);

		if (nonpolar) {

			// CA
			if (at.atInputName.equals("CA"))
				addMissingPyramidal(at, "HA", "HC", 0.048, 1, 0, 0);

			// CB
			if (at.atInputName.equals("CB"))
				addTwoMissingHydrogens(at, "HB1", "HB2", "HC", 0.038, 0, 0, 0);

			// CD1
			if (at.atInputName.equals("CD1"))
				addOneMissingHydrogen(at, "HD1", "HC", 0.093, 0, 0, 0);

			// CZ2
			if (at.atInputName.equals("CZ2"))
				addOneMissingHydrogen(at, "HZ2", "HC", 0.084, 0, 0, 0);

			// CH2
			if (at.atInputName.equals("CH2"))
				addOneMissingHydrogen(at, "HH2", "HC", 0.074, 0, 0, 0);

			// CZ3
			if (at.atInputName.equals("CZ3"))
				addOneMissingHydrogen(at, "HZ3", "HC", 0.057, 0, 0, 0);

			// CE3
			if (at.atInputName.equals("CE3"))
				addOneMissingHydrogen(at, "HE3", "HC", 0.086, 0, 0, 0);
		}
	}

	/**
	 * OH gets a solo H, turned 60 degrees about the CZ-OH bond from the first other neighbour of
	 * CZ.
	 */
	private static void addToTYR(Atom at, boolean nonpolar) {

		// N
		if (at.atInputName.equals("N") && at.nb == 1)
			addMissingSoloHydrogen(at, "H", "H", 0.252, 1, -1, 0);
		else if (at.atInputName.equals("N"))
			addOneMissingHydrogen(at, "H", "H", 0.252, 1, -1, 0);

		// OH
		if (at.atInputName.equals("OH"))
			addMissingSoloHydrogen(at, "HH", "HO", 0.334, 0, -1, 0);

		if (nonpolar) {

			// CA
			if (at.atInputName.equals("CA"))
				addMissingPyramidal(at, "HA", "HC", 0.048, 1, 0, 0);

			// CB
			if (at.atInputName.equals("CB"))
				addTwoMissingHydrogens(at, "HB1", "HB2", "HC", 0.038, 0, 0, 0);

			// CD1
			if (at.atInputName.equals("CD1"))
				addOneMissingHydrogen(at, "HD1", "HC", 0.064, 0, 0, 0);

			// CE1
			if (at.atInputName.equals("CE1"))
				addOneMissingHydrogen(at, "HE1", "HC", 0.102, 0, 0, 0);

			// CE2
			if (at.atInputName.equals("CE2"))
				addOneMissingHydrogen(at, "HE2", "HC", 0.102, 0, 0, 0);

			// CD2
			if (at.atInputName.equals("CD2"))
				addOneMissingHydrogen(at, "HD2", "HC", 0.064, 0, 0, 0);
		}
	}

	/**
	 * CB takes one pyramidal H and each of CG1 and CG2 three.
	 */
	private static void addToVAL(Atom at, boolean nonpolar) {

		// N
		if (at.atInputName.equals("N") && at.nb == 1)
			addMissingSoloHydrogen(at, "H", "H", 0.252, 1, -1, 0);
		else if (at.atInputName.equals("N"))
			addOneMissingHydrogen(at, "H", "H", 0.252, 1, -1, 0);

		if (nonpolar) {

			// CA
			if (at.atInputName.equals("CA"))
				addMissingPyramidal(at, "HA", "HC", 0.048, 1, 0, 0);

			// CB
			if (at.atInputName.equals("CB"))
				addMissingPyramidal(at, "HB", "HC", 0.024, 0, 0, 0);

			// CG1
			if (at.atInputName.equals("CG1"))
				addThreeMissingHydrogens(at, "HG11", "HG12", "HG13", "HC",
						0.031, 0, 0, 0);

			// CG2
			if (at.atInputName.equals("CG2"))
				addThreeMissingHydrogens(at, "HG21", "HG22", "HG23", "HC",
						0.031, 0, 0, 0);
		}
	}

	/**
	 * Places two hydrogens at fixed offsets from the oxygen, ignoring its surroundings, in the
	 * TIP3P geometry (O-H 0.9572, H-O-H 104.52; Jorgensen et al. 1983): H1 0.9572 along -x, H2 at
	 * (0.2400, 0.9266, 0). Both are inserted right after the oxygen with charge 0.3.
	 */
	private static void addToWAT(Atom at) {

		int nbo = at.nb;
		// The oxygen is about to gain two bonds, so its no-bond flag is cleared.
		at.atNoBond = false;

		// H1 goes in right after the oxygen and H2 right after H1, so the list reads O, H1, H2.
		int ind = BioX.atom.indexOf(at);

		Atom atin1 = new Atom();
		Model.presetAtomData(atin1);
		Atom atin2 = new Atom();
		Model.presetAtomData(atin2);

		atin1.atInputName = "H1";
		atin1.atOrigName = "H1";
		atin1.atFFType = "HO";
		atin1.atResName = at.atResName;
		atin1.atName = "H";
		atin1.atResNum = at.atResNum;
		atin1.atOrigNum = at.atOrigNum;
		atin1.atNum = 0;
		atin1.atPart = at.atPart;
		atin1.element = 1;
		atin1.nameFlag = false;
		atin1.backbone = 0;
		atin1.DonAcc = 0;
		atin1.hyb = 0;
		atin1.atype = 9;
		atin1.atClip = true;
		atin1.isPeptide = false;
		if (at.isPeptide)
			atin1.isPeptide = true;

		Model.fillAtom(atin1);
		atin1.coords[0] = at.coords[0] - 0.9572;
		atin1.coords[1] = at.coords[1];
		atin1.coords[2] = at.coords[2];
		atin1.atCharge = 0.3;
		atin1.atCharge0 = 0.3;

		atin2.atInputName = "H2";
		atin2.atOrigName = "H2";
		atin2.atFFType = "HO";
		atin2.atResName = at.atResName;
		atin2.atName = "H";
		atin2.atResNum = at.atResNum;
		atin2.atOrigNum = at.atOrigNum;
		atin2.atNum = 0;
		atin2.atPart = at.atPart;
		atin2.element = 1;
		atin2.nameFlag = false;
		atin2.backbone = 0;
		atin2.DonAcc = 0;
		atin2.hyb = 0;
		atin2.atype = 9;
		atin2.atClip = true;
		atin2.isPeptide = false;
		if (at.isPeptide)
			atin2.isPeptide = true;

		Model.fillAtom(atin2);
		// 0.9572 x (cos 75.48, sin 75.48) is about (0.2400, 0.9266), which makes 104.52 degrees
		// with H1 on the minus-x side.
		atin2.coords[0] = at.coords[0] + 0.2400;
		atin2.coords[1] = at.coords[1] + 0.9266;
		atin2.coords[2] = at.coords[2];
		atin2.atCharge = 0.3;
		atin2.atCharge0 = 0.3;

		at.bond[nbo] = atin1;
		nbo = nbo + 1;
		atin1.bond[0] = at;
		atin1.nb = 1;
		BioX.atom.add(ind + 1, atin1);

		at.bond[nbo] = atin2;
		nbo = nbo + 1;
		atin2.bond[0] = at;
		atin2.nb = 1;
		at.nb = nbo;
		BioX.atom.add(ind + 2, atin2);
	}

	/**
	 * Adds one named H to an atom whose relevant bond is bond[0], at 110 degrees to that bond and
	 * turned 60 degrees about it from at2, the first other neighbour of bond[0]; the H is inserted
	 * right after the parent and its bond length follows the parent's element name C, N, S or O.
	 */
	public static void addMissingSoloHydrogen(Atom at, String name,
			String typ, double chg, int bb, int da, int hyb) {

		Atom at2 = null;
		int anum = 1;
		double[] v1 = new double[3];
		double[] v2 = new double[3];
		double[] s1 = new double[3];
		double[] s2 = new double[3];
		double[] s3 = new double[3];

		double dist = 0;
		if (at.atName.equals("C"))
			dist = chDist;
		else if (at.atName.equals("N"))
			dist = cnDist;
		else if (at.atName.equals("S"))
			dist = csDist;
		else if (at.atName.equals("O"))
			dist = coDist;

		// typ sets atype: H2 and HS give 8, HC 7, HO 9, and any other type keeps 1.
		if (typ.equals("H2"))
			anum = 8;
		else if (typ.equals("HC"))
			anum = 7;
		else if (typ.equals("HO"))
			anum = 9;
		else if (typ.equals("HS"))
			anum = 8;

		// atom already exists
		for (int i = 0; i < at.nb; i++) {
			// A bonded atom with this name means the H is already present: only its backbone,
			// DonAcc and hyb are refreshed and nothing is added, so repeated calls are idempotent.
			if (at.bond[i].atInputName.equals(name)) {
				at.bond[i].backbone = bb;
				at.bond[i].DonAcc = da;
				at.bond[i].hyb = hyb;
				return;
			}
		}

		// at1 is bond[0] and at2 the first neighbour of at1 other than at; together they set the
		// plane the H is turned from.
		Atom at1 = at.bond[0];
		for (int i = 0; i < at1.nb; i++) {
			if (at1.bond[i] != at) {
				at2 = at1.bond[i];
				break;
			}
		}
		int nbo = at.nb;

		// Parent's index; inserting at the next index keeps the H right behind its parent.
		int ind = BioX.atom.indexOf(at);

		Atom atin = new Atom();
		Model.presetAtomData(atin);

		atin.atInputName = name;
		atin.atOrigName = name;
		atin.atFFType = typ;
		atin.atResName = at.atResName;
		atin.atName = "H";
		atin.atResNum = at.atResNum;
		atin.atOrigNum = at.atOrigNum;
		atin.atNum = 0;
		atin.atPart = at.atPart;
		atin.element = 1;
		atin.nameFlag = false;
		atin.backbone = bb;
		atin.DonAcc = da;
		atin.hyb = hyb;
		atin.atype = anum;
		atin.atClip = true;
		atin.isPeptide = false;
		if (at.isPeptide)
			atin.isPeptide = true;

		Model.fillAtom(atin);

		// v1 is the unit direction at1 to at and v2 at2 to at1; s2 = v1 x v2 is the unit normal of
		// the at2-at1-at plane, s1 = s2 x v1 lies in that plane perpendicular to the bond and away
		// from at2, and s3 = v1 completes the frame.
		vector(at, at1, v1);
		vector(at1, at2, v2);
		vectProd(v1, v2, s2);
		normalize(s2);
		vectProd(s2, v1, s1);
		normalize(s1);
		for (int i = 0; i < 3; i++)
			s3[i] = v1[i];

		double tx, w1, w2, w3;
		// The offset is w3 along the bond, -dist cos 110 = +0.342 dist, so at1-at-H is 110, plus
		// dist sin 110 across it at 240 degrees from s1 toward s2, which is 60 degrees around the
		// bond from at2's side. For O at 0.96: w3 about 0.328, w1 about -0.451, w2 about -0.781.
		tx = -dist * Math.sin(Math.toRadians(110.0));
		w3 = -dist * Math.cos(Math.toRadians(110.0));
		w1 = tx * Math.cos(Math.toRadians(60.0));
		w2 = tx * Math.sin(Math.toRadians(60.0));
		atin.atCharge = chg;
		atin.atCharge0 = chg;
		atin.coords[0] = at.coords[0] + s1[0] * w1 + s2[0] * w2 + s3[0] * w3;
		atin.coords[1] = at.coords[1] + s1[1] * w1 + s2[1] * w2 + s3[1] * w3;
		atin.coords[2] = at.coords[2] + s1[2] * w1 + s2[2] * w2 + s3[2] * w3;

		// The H takes at's next bond slot, keeps atNum 0, and at.nb is raised before the list
		// insert.
		at.bond[nbo] = atin;
		nbo = nbo + 1;
		atin.bond[0] = at;
		atin.nb = 1;
		at.nb = nbo;
		BioX.atom.add(ind + 1, atin);
	}

	/**
	 * Named counterpart of addOneHydrogen: needs at least two bonds, places the H along the
	 * normalized sum of the unit vectors from bond[0] and bond[1] toward at, and inserts it right
	 * after the parent; every parent whose atName is not C uses cnDist.
	 */
	private static void addOneMissingHydrogen(Atom at, String name,
			String typ, double chg, int bb, int da, int hyb) {

		int anum = 1;
		double[][] d = new double[3][3];

		if (typ.equals("H2"))
			anum = 8;
		else if (typ.equals("HC"))
			anum = 7;
		else if (typ.equals("HO"))
			anum = 9;
		else if (typ.equals("HS"))
			anum = 8;

		// atom already exists
		for (int i = 0; i < at.nb; i++) {
			if (at.bond[i].atInputName.equals(name)) {
				at.bond[i].backbone = bb;
				at.bond[i].DonAcc = da;
				at.bond[i].hyb = hyb;
				return;
			}
		}

		// Only bond[0] and bond[1] take part; any third bond is ignored.
		Atom at1 = at.bond[0];
		Atom at2 = at.bond[1];
		int nbo = at.nb;

		double dist = 0, t;
		if (at.atName.equals("C"))
			dist = chDist;
		else
			dist = cnDist;

		int ind = BioX.atom.indexOf(at);

		Atom atin = new Atom();
		Model.presetAtomData(atin);

		atin.atInputName = name;
		atin.atOrigName = name;
		atin.atFFType = typ;
		atin.atResName = at.atResName;
		atin.atName = "H";
		atin.atResNum = at.atResNum;
		atin.atOrigNum = at.atOrigNum;
		atin.atNum = 0;
		atin.atPart = at.atPart;
		atin.element = 1;
		atin.nameFlag = false;
		atin.backbone = bb;
		atin.DonAcc = da;
		atin.hyb = hyb;
		atin.atype = anum;
		atin.atClip = true;
		atin.isPeptide = false;
		if (at.isPeptide)
			atin.isPeptide = true;

		Model.fillAtom(atin);

		matVect(at, at1, 0, d);
		t = matNorm(0, d);
		matVect(at, at2, 1, d);
		t = matNorm(1, d);
		for (int i = 0; i < 3; i++)
			d[i][0] += d[i][1];
		// For a ring atom whose two bonds are 120 apart the sum is already unit length, and the H
		// lies on the outer bisector in the ring plane.
		t = matNorm(0, d);

		atin.coords[0] = at.coords[0] + dist * d[0][0];
		atin.coords[1] = at.coords[1] + dist * d[1][0];
		atin.coords[2] = at.coords[2] + dist * d[2][0];

		atin.atCharge = chg;
		atin.atCharge0 = chg;
		at.bond[nbo] = atin;
		nbo = nbo + 1;
		atin.bond[0] = at;
		atin.nb = 1;
		at.nb = nbo;
		BioX.atom.add(ind + 1, atin);
	}

	/**
	 * Named counterpart of addPyramidal on bond[0], bond[1] and bond[2]; the H is inserted right
	 * after the parent.
	 */
	private static void addMissingPyramidal(Atom at, String name,
			String typ, double chg, int bb, int da, int hyb) {

		int anum = 1;
		double[][] d = new double[3][3];

		if (typ.equals("H2"))
			anum = 8;
		else if (typ.equals("HC"))
			anum = 7;
		else if (typ.equals("HO"))
			anum = 9;
		else if (typ.equals("HS"))
			anum = 8;

		// atom already exists
		for (int i = 0; i < at.nb; i++) {
			if (at.bond[i].atInputName.equals(name)) {
				at.bond[i].backbone = bb;
				at.bond[i].DonAcc = da;
				at.bond[i].hyb = hyb;
				return;
			}
		}

		Atom at1 = at.bond[0];
		Atom at2 = at.bond[1];
		Atom at3 = at.bond[2];
		int nbo = at.nb;

		double dist = 0, t;
		if (at.atName.equals("C"))
			dist = chDist;
		else
			dist = cnDist;

		int ind = BioX.atom.indexOf(at);

		Atom atin = new Atom();
		Model.presetAtomData(atin);

		atin.atInputName = name;
		atin.atOrigName = name;
		atin.atFFType = typ;
		atin.atResName = at.atResName;
		atin.atName = "H";
		atin.atResNum = at.atResNum;
		atin.atOrigNum = at.atOrigNum;
		atin.atNum = 0;
		atin.atPart = at.atPart;
		atin.element = 1;
		atin.nameFlag = false;
		atin.backbone = bb;
		atin.DonAcc = da;
		atin.hyb = hyb;
		atin.atype = anum;
		atin.atClip = true;
		atin.isPeptide = false;
		if (at.isPeptide)
			atin.isPeptide = true;

		Model.fillAtom(atin);

		matVect(at, at1, 0, d);
		t = matNorm(0, d);
		matVect(at, at2, 1, d);
		t = matNorm(1, d);
		matVect(at, at3, 2, d);
		t = matNorm(2, d);

		// matInvert replaces d by its inverse; the loop sums its columns, giving x with u.x = 1
		// for each of the three unit vectors u from the neighbours to at, before scaling to dist.
		matInvert(d);
		for (int i = 0; i < 3; i++)
			d[i][0] = d[0][i] + d[1][i] + d[2][i];
		t = matNorm(0, d);

		atin.atCharge = chg;
		atin.atCharge0 = chg;
		atin.coords[0] = at.coords[0] + dist * d[0][0];
		atin.coords[1] = at.coords[1] + dist * d[1][0];
		atin.coords[2] = at.coords[2] + dist * d[2][0];

		at.bond[nbo] = atin;
		nbo = nbo + 1;
		atin.bond[0] = at;
		atin.nb = 1;
		at.nb = nbo;
		BioX.atom.add(ind + 1, atin);
	}

	/**
	 * Named counterpart of addTwoHydrogens with the half-angle written as 55, so H-X-H is 110;
	 * name1 and name2 are inserted at ind+1 and ind+2 in that order.
	 */
	private static void addTwoMissingHydrogens(Atom at, String name1,
			String name2, String typ, double chg, int bb, int da, int hyb) {

		// anum starts at 0 here, so a type outside the four listed leaves atype at 0.
		int anum = 0;
		double[][] d = new double[3][3];
		double[][] s = new double[3][3];

		if (typ.equals("H2"))
			anum = 8;
		else if (typ.equals("HC"))
			anum = 7;
		else if (typ.equals("HO"))
			anum = 9;
		else if (typ.equals("HS"))
			anum = 8;

		// atom already exists
		for (int i = 0; i < at.nb; i++) {
			// If either name is already bonded, that atom's flags are refreshed and neither
			// hydrogen is added.
			if (at.bond[i].atInputName.equals(name1)
					|| at.bond[i].atInputName.equals(name2)) {
				at.bond[i].backbone = bb;
				at.bond[i].DonAcc = da;
				at.bond[i].hyb = hyb;
				return;
			}
		}

		Atom at1 = at.bond[0];
		Atom at2 = at.bond[1];
		int nbo = at.nb;

		double dist = 0, t;
		if (at.atName.equals("C"))
			dist = chDist;
		else
			dist = cnDist;

		int ind = BioX.atom.indexOf(at);

		Atom atin1 = new Atom();
		Model.presetAtomData(atin1);
		Atom atin2 = new Atom();
		Model.presetAtomData(atin2);

		atin1.atInputName = name1;
		atin1.atOrigName = name1;
		atin1.atFFType = typ;
		atin1.atResName = at.atResName;
		atin1.atName = "H";
		atin1.atResNum = at.atResNum;
		atin1.atOrigNum = at.atOrigNum;
		atin1.atNum = 0;
		atin1.atPart = at.atPart;
		atin1.element = 1;
		atin1.nameFlag = false;
		atin1.backbone = bb;
		atin1.DonAcc = da;
		atin1.hyb = hyb;
		atin1.atype = anum;
		atin1.atClip = true;
		atin1.isPeptide = false;
		if (at.isPeptide)
			atin1.isPeptide = true;

		Model.fillAtom(atin1);

		atin2.atInputName = name2;
		atin2.atOrigName = name2;
		atin2.atFFType = typ;
		atin2.atResName = at.atResName;
		atin2.atName = "H";
		atin2.atResNum = at.atResNum;
		atin2.atOrigNum = at.atOrigNum;
		atin2.atNum = 0;
		atin2.atPart = at.atPart;
		atin2.element = 1;
		atin2.nameFlag = false;
		atin2.backbone = bb;
		atin2.DonAcc = da;
		atin2.hyb = hyb;
		atin2.atype = anum;
		atin2.atClip = true;
		atin2.isPeptide = false;
		if (at.isPeptide)
			atin2.isPeptide = true;

		Model.fillAtom(atin2);

		matVect(at1, at, 0, d);
		t = matNorm(0, d);
		matVect(at2, at, 1, d);
		t = matNorm(1, d);
		for (int i = 0; i < 3; i++)
			d[i][2] = (d[i][0] + d[i][1]) / 2.;
		t = matNorm(2, d);
		// For C, r = -1.08 x cos 55, about -0.619, turning the bisector away from the neighbours;
		// the normal part below has length 1.08 x sin 55, about 0.885.
		double r = -dist * Math.cos(Math.toRadians(55.0));
		for (int i = 0; i < 3; i++)
			d[i][2] *= r;

		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 2; j++)
				s[i][j] = d[i][j] - d[i][2];
		// Same Cramer's-rule solve as in addTwoHydrogens, for the bond-plane normal (x1, x2, 1).
		t = (s[0][0] * s[1][1] - s[0][1] * s[1][0]);
		double x1 = (s[2][1] * s[1][0] - s[2][0] * s[1][1]) / t;
		double x2 = (s[2][0] * s[0][1] - s[2][1] * s[0][0]) / t;
		t = dist * Math.sin(Math.toRadians(55.0))
				/ Math.sqrt(1. + x1 * x1 + x2 * x2);
		s[0][0] = x1 * t;
		s[1][0] = x2 * t;
		s[2][0] = t;

		atin1.coords[0] = at.coords[0] + d[0][2] + s[0][0];
		atin1.coords[1] = at.coords[1] + d[1][2] + s[1][0];
		atin1.coords[2] = at.coords[2] + d[2][2] + s[2][0];

		atin1.atCharge = chg;
		atin1.atCharge0 = chg;
		at.bond[nbo] = atin1;
		nbo = nbo + 1;
		atin1.bond[0] = at;
		atin1.nb = 1;
		BioX.atom.add(ind + 1, atin1);

		atin2.coords[0] = at.coords[0] + d[0][2] - s[0][0];
		atin2.coords[1] = at.coords[1] + d[1][2] - s[1][0];
		atin2.coords[2] = at.coords[2] + d[2][2] - s[2][0];

		atin2.atCharge = chg;
		atin2.atCharge0 = chg;
		at.bond[nbo] = atin2;
		nbo = nbo + 1;
		atin2.bond[0] = at;
		atin2.nb = 1;
		BioX.atom.add(ind + 2, atin2);
		at.nb = nbo;
	}

	/**
	 * Named counterpart of addThreeHydrogens with the angle written as 110: it builds the
	 * orthonormal frame from bond[0] and that neighbour's first other neighbour, places the
	 * triangle with the first H trans to it, and inserts the three hydrogens right after the
	 * parent in name order.
	 */
	private static void addThreeMissingHydrogens(Atom at, String name1,
			String name2, String name3, String typ, double chg, int bb, int da,
			int hyb) {

		Atom at2 = null;
		double t, t1, t2, t3, dist;
		double[][] d = new double[3][3];
		double[][] s = new double[3][3];
		double[][] v = new double[3][3];

		int anum = 0;
		if (typ.equals("H2"))
			anum = 8;
		else if (typ.equals("HC"))
			anum = 7;
		else if (typ.equals("HO"))
			anum = 9;
		else if (typ.equals("HS"))
			anum = 8;

		// atom already exists
		for (int i = 0; i < at.nb; i++) {
			// One matching name is enough: its flags are refreshed and no hydrogen is added.
			if (at.bond[i].atInputName.equals(name1)
					|| at.bond[i].atInputName.equals(name2)
					|| at.bond[i].atInputName.equals(name3)) {
				at.bond[i].backbone = bb;
				at.bond[i].DonAcc = da;
				at.bond[i].hyb = hyb;
				return;
			}
		}

		// at2 is the first neighbour of bond[0] other than at and sets which way the triangle is
		// turned.
		Atom at1 = at.bond[0];
		int nbo = at.nb;

		for (int i = 0; i < at1.nb; i++) {
			if (at1.bond[i] != at) {
				at2 = at1.bond[i];
				break;
			}
		}

		if (at.atName.equals("C"))
			dist = chDist;
		else
			dist = cnDist;

		int ind = BioX.atom.indexOf(at);

		Atom atin1 = new Atom();
		Model.presetAtomData(atin1);
		Atom atin2 = new Atom();
		Model.presetAtomData(atin2);
		Atom atin3 = new Atom();
		Model.presetAtomData(atin3);

		atin1.atInputName = name1;
		atin1.atOrigName = name1;
		atin1.atFFType = typ;
		atin1.atResName = at.atResName;
		atin1.atName = "H";
		atin1.atResNum = at.atResNum;
		atin1.atOrigNum = at.atOrigNum;
		atin1.atNum = 0;
		atin1.atPart = at.atPart;
		atin1.element = 1;
		atin1.nameFlag = false;
		atin1.backbone = bb;
		atin1.DonAcc = da;
		atin1.hyb = hyb;
		atin1.atype = anum;
		atin1.atClip = true;
		atin1.isPeptide = false;
		if (at.isPeptide)
			atin1.isPeptide = true;

		Model.fillAtom(atin1);

		atin2.atInputName = name2;
		atin2.atOrigName = name2;
		atin2.atFFType = typ;
		atin2.atResName = at.atResName;
		atin2.atName = "H";
		atin2.atResNum = at.atResNum;
		atin2.atOrigNum = at.atOrigNum;
		atin2.atNum = 0;
		atin2.atPart = at.atPart;
		atin2.element = 1;
		atin2.nameFlag = false;
		atin2.backbone = bb;
		atin2.DonAcc = da;
		atin2.hyb = hyb;
		atin2.atype = anum;
		atin2.atClip = true;
		atin2.isPeptide = false;
		if (at.isPeptide)
			atin2.isPeptide = true;

		Model.fillAtom(atin2);

		atin3.atInputName = name3;
		atin3.atOrigName = name3;
		atin3.atFFType = typ;
		atin3.atResName = at.atResName;
		atin3.atName = "H";
		atin3.atResNum = at.atResNum;
		atin3.atOrigNum = at.atOrigNum;
		atin3.atNum = 0;
		atin3.atPart = at.atPart;
		atin3.element = 1;
		atin3.nameFlag = false;
		atin3.backbone = bb;
		atin3.DonAcc = da;
		atin3.hyb = hyb;
		atin3.atype = anum;
		atin3.atClip = true;
		atin3.isPeptide = false;
		if (at.isPeptide)
			atin3.isPeptide = true;

		Model.fillAtom(atin3);

		matVect(at, at1, 0, d);
		t1 = matNorm(0, d);
		matVect(at1, at2, 1, d);
		t2 = matNorm(1, d);
		matVect(at, at2, 2, d);
		t3 = matNorm(2, d);
		// The law-of-cosines sine, as in addThreeHydrogens; dividing column 1 by it makes the
		// first cross product unit length.
		t = (t1 + t2 - t3) / (2. * Math.sqrt(t1 * t2));
		t = Math.sqrt(1. - t * t);
		for (int i = 0; i < 3; i++) {
			d[i][1] = d[i][1] / t;
			s[i][2] = d[i][0];
		}

		crossProd(s, d, d, 1, 0, 1);
		crossProd(s, s, d, 0, 1, 0);

		// For C: an equilateral triangle of side about 1.769 in local x-y, first H on local x
		// trans to at2, lifted about 0.351 along the bond so each H is 1.08 from at.
		t = dist * Math.sqrt(2. * (1. - Math.cos(Math.toRadians(110.0))));
		d[0][0] = t / Math.sqrt(3.);
		d[0][1] = -d[0][0] / 2.;
		d[0][2] = d[0][1];
		d[1][0] = 0.;
		d[1][1] = -t / 2.;
		d[1][2] = t / 2.;
		d[2][0] = Math.sqrt(dist * dist - t * t / 3.);
		d[2][1] = d[2][0];
		d[2][2] = d[2][0];

		matMult(v, s, d);

		atin1.coords[0] = at.coords[0] + v[0][0];
		atin1.coords[1] = at.coords[1] + v[1][0];
		atin1.coords[2] = at.coords[2] + v[2][0];

		atin1.atCharge = chg;
		atin1.atCharge0 = chg;
		at.bond[nbo] = atin1;
		nbo = nbo + 1;
		atin1.bond[0] = at;
		atin1.nb = 1;
		// ind is read once, so inserting at ind+1, ind+2 and ind+3 in turn leaves name1, name2,
		// name3 in order right behind the parent.
		BioX.atom.add(ind + 1, atin1);

		atin2.coords[0] = at.coords[0] + v[0][1];
		atin2.coords[1] = at.coords[1] + v[1][1];
		atin2.coords[2] = at.coords[2] + v[2][1];

		atin2.atCharge = chg;
		atin2.atCharge0 = chg;
		at.bond[nbo] = atin2;
		nbo = nbo + 1;
		atin2.bond[0] = at;
		atin2.nb = 1;
		BioX.atom.add(ind + 2, atin2);

		atin3.coords[0] = at.coords[0] + v[0][2];
		atin3.coords[1] = at.coords[1] + v[1][2];
		atin3.coords[2] = at.coords[2] + v[2][2];

		atin3.atCharge = chg;
		atin3.atCharge0 = chg;
		at.bond[nbo] = atin3;
		nbo = nbo + 1;
		atin3.bond[0] = at;
		atin3.nb = 1;
		BioX.atom.add(ind + 3, atin3);
		at.nb = nbo;
	}

	/**
	 * Named counterpart of addTwoHToN: both H lie in the at2-at1-at plane, 60 degrees off the bond
	 * extension at cnDist, name1 trans and name2 cis to at2, inserted right after the parent in
	 * name order.
	 */
	private static void addTwoMissingHToN(Atom at, String name1,
			String name2, String typ, double chg, int bb, int da, int hyb) {

		Atom at2 = null;
		int anum = 0;
		double t, t1, t2;
		double[][] d = new double[3][3];
		double[][] s = new double[3][3];

		if (typ.equals("H2"))
			anum = 8;
		else if (typ.equals("HC"))
			anum = 7;
		else if (typ.equals("HO"))
			anum = 9;
		else if (typ.equals("HS"))
			anum = 8;

		// atom already exists
		for (int i = 0; i < at.nb; i++) {
			if (at.bond[i].atInputName.equals(name1)
					|| at.bond[i].atInputName.equals(name2)) {
				at.bond[i].backbone = bb;
				at.bond[i].DonAcc = da;
				at.bond[i].hyb = hyb;
				return;
			}
		}

		// at1 is bond[0] and at2 its first neighbour other than at; they set the plane the pair
		// lies in.
		Atom at1 = at.bond[0];
		int nbo = at.nb;

		for (int i = 0; i < at1.nb; i++) {
			if (at1.bond[i] != at) {
				at2 = at1.bond[i];
				break;
			}
		}

		int ind = BioX.atom.indexOf(at);

		Atom atin1 = new Atom();
		Model.presetAtomData(atin1);
		Atom atin2 = new Atom();
		Model.presetAtomData(atin2);

		atin1.atInputName = name1;
		atin1.atOrigName = name1;
		atin1.atFFType = typ;
		atin1.atResName = at.atResName;
		atin1.atName = "H";
		atin1.atResNum = at.atResNum;
		atin1.atOrigNum = at.atOrigNum;
		atin1.atNum = 0;
		atin1.atPart = at.atPart;
		atin1.element = 1;
		atin1.nameFlag = false;
		atin1.backbone = bb;
		atin1.DonAcc = da;
		atin1.hyb = hyb;
		atin1.atype = anum;
		atin1.atClip = true;
		atin1.isPeptide = false;
		if (at.isPeptide)
			atin1.isPeptide = true;

		Model.fillAtom(atin1);

		atin2.atInputName = name2;
		atin2.atOrigName = name2;
		atin2.atFFType = typ;
		atin2.atResName = at.atResName;
		atin2.atName = "H";
		atin2.atResNum = at.atResNum;
		atin2.atOrigNum = at.atOrigNum;
		atin2.atNum = 0;
		atin2.atPart = at.atPart;
		atin2.element = 1;
		atin2.nameFlag = false;
		atin2.backbone = bb;
		atin2.DonAcc = da;
		atin2.hyb = hyb;
		atin2.atype = anum;
		atin2.atClip = true;
		atin2.isPeptide = false;
		if (at.isPeptide)
			atin2.isPeptide = true;

		Model.fillAtom(atin2);

		matVect(at, at1, 0, d);
		t = matNorm(0, d);
		matVect(at1, at2, 1, d);
		t = matNorm(1, d);

		// Normal of the at2-at1-at plane, then the in-plane direction perpendicular to the bond
		// pointing away from at2.
		crossProd(s, d, d, 0, 0, 1);
		t = matNorm(0, s);
		crossProd(s, s, d, 1, 0, 0);

		t1 = cnDist * Math.cos(Math.toRadians(60.0));
		t2 = cnDist * Math.sin(Math.toRadians(60.0));

		atin1.coords[0] = at.coords[0] + d[0][0] * t1 + s[0][1] * t2;
		atin1.coords[1] = at.coords[1] + d[1][0] * t1 + s[1][1] * t2;
		atin1.coords[2] = at.coords[2] + d[2][0] * t1 + s[2][1] * t2;

		atin1.atCharge = chg;
		atin1.atCharge0 = chg;
		at.bond[nbo] = atin1;
		nbo = nbo + 1;
		atin1.bond[0] = at;
		atin1.nb = 1;
		BioX.atom.add(ind + 1, atin1);

		atin2.coords[0] = at.coords[0] + d[0][0] * t1 - s[0][1] * t2;
		atin2.coords[1] = at.coords[1] + d[1][0] * t1 - s[1][1] * t2;
		atin2.coords[2] = at.coords[2] + d[2][0] * t1 - s[2][1] * t2;

		atin2.atCharge = chg;
		atin2.atCharge0 = chg;
		at.bond[nbo] = atin2;
		nbo = nbo + 1;
		atin2.bond[0] = at;
		atin2.nb = 1;
		BioX.atom.add(ind + 2, atin2);
		at.nb = nbo;
	}

	/**
	 * Rebuilds BioX.hbondList from scratch: for each H bonded to an O or N, scans every O or N
	 * atom and records (H atNum, acceptor atNum) when their distance lies in the window. The scan
	 * covers all atoms for each such H, so cost grows with polar hydrogens times atom count. The
	 * donor's own heavy atom is a candidate too and drops out only if its distance falls outside
	 * the window.
	 */
	public static void getHydrogenBonds(boolean undo) {

		Model.prepareUndo();
		BioX.hbondList.clear();
		double d, dminHBond, dmaxHBond;
		dminHBond = BioX.dminHBond;
		dmaxHBond = BioX.dmaxHBond;

		for (int n = 0; n < BioX.atom.size(); n++) {
			Atom at = BioX.atom.get(n);
			if (at.atName.equals("O") || at.atName.equals("N"))
				for (int i = 0; i < at.nb; i++) {
					// Only hydrogens bonded to an O or N act as donors here.
					if (at.bond[i].atName.equals("H"))
						for (int m = 0; m < BioX.atom.size(); m++) {
							Atom nat = BioX.atom.get(m);
							if (nat == at.bond[i])
								continue;
							if (!nat.atName.equals("O")
									&& !nat.atName.equals("N"))
								continue;
							d = Geometry.distance(at.bond[i], nat);
							// Both bounds are exclusive, so a distance equal to either is not
							// recorded.
							if (d > dminHBond && d < dmaxHBond) {
								PairList hbin = new PairList();
								// Pairs hold atom numbers, not references, so they reflect the
								// atNum values at the time of the call.
								hbin.nat1 = at.bond[i].atNum;
								hbin.nat2 = nat.atNum;
								BioX.hbondList.add(hbin);
							}
						}
				}
		}
	}

	/**
	 * Unit vector from at2 to at1.
	 */
	private static void vector(Atom at1, Atom at2, double[] v) {
		v[0] = at1.coords[0] - at2.coords[0];
		v[1] = at1.coords[1] - at2.coords[1];
		v[2] = at1.coords[2] - at2.coords[2];
		normalize(v);
	}

	/**
	 * A zero-length vector is left as it is instead of being divided.
	 */
	private static void normalize(double[] v) {
		double d = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
		if (d != 0) {
			v[0] = v[0] / d;
			v[1] = v[1] / d;
			v[2] = v[2] / d;
		}
	}

	/**
	 * c = a x b; c must be a separate array from a and b, since c[0] and c[1] are written before a
	 * and b are fully read.
	 */
	public static void vectProd(double a[], double b[], double c[]) {
		c[0] = a[1] * b[2] - a[2] * b[1];
		c[1] = a[2] * b[0] - a[0] * b[2];
		c[2] = a[0] * b[1] - a[1] * b[0];
	}

	/**
	 * Returns the squared length from before scaling, not the length; the law-of-cosines step in
	 * the three-hydrogen builders relies on that. A zero column becomes NaN.
	 */
	private static double matNorm(int n, double[][] d) { // normalizes vector in
															// matrix
		double s, t;
		s = d[0][n] * d[0][n] + d[1][n] * d[1][n] + d[2][n] * d[2][n];
		t = Math.sqrt(s);
		for (int i = 0; i < 3; i++)
			d[i][n] = d[i][n] / t;
		return s;
	}

	/**
	 * A point 1 A from at1 along x or y, whichever makes the wider angle with the at-at1 bond, for
	 * a neighbour at1 that has no other neighbour to fix the rotation about the bond.
	 */
	private static Atom offAxis(Atom at, Atom at1) {
		// The reference atom is not added to BioX.atom and not bonded; only its coordinates are
		// read. Example: a bond along x (|dx| 1.08, |dy| 0) shifts y, giving a reference at 90
		// degrees to the bond.
		Atom at2 = new Atom();
		at2.coords = at1.coords.clone();
		at2.coords[Math.abs(at.coords[0] - at1.coords[0]) < Math.abs(at.coords[1] - at1.coords[1]) ? 0 : 1] += 1.;
		return at2;
	}

	/**
	 * Writes at1 minus at2 into column n, without normalizing.
	 */
	private static void matVect(Atom at1, Atom at2, int n, double d[][]) {
		d[0][n] = at1.coords[0] - at2.coords[0];
		d[1][n] = at1.coords[1] - at2.coords[1];
		d[2][n] = at1.coords[2] - at2.coords[2];
	}

	/**
	 * Column i of a becomes column j of b cross column k of c; a may be the same array as b or c
	 * only when column i is not one of the columns read.
	 */
	private static void crossProd(double[][] a, double[][] b, double[][] c,
			int i, int j, int k) {
		a[0][i] = b[1][j] * c[2][k] - b[2][j] * c[1][k];
		a[1][i] = b[2][j] * c[0][k] - b[0][j] * c[2][k];
		a[2][i] = b[0][j] * c[1][k] - b[1][j] * c[0][k];
	}

	/**
	 * a = b times c; a must be a separate array, since each entry is zeroed and then accumulated.
	 */
	private static void matMult(double[][] a, double[][] b, double[][] c) {
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++) {
				a[i][j] = 0.0;
				for (int k = 0; k < 3; k++)
					a[i][j] = a[i][j] + b[i][k] * c[k][j];
			}
	}

	/**
	 * Inverts a 3x3 matrix in place: Gaussian elimination with partial pivoting, applied alongside
	 * an identity copy b, then back substitution column by column, with the result copied into a.
	 */
	private static void matInvert(double[][] a) {

		double[][] b = new double[3][3];
		int l = 0;

		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				if (i == j)
					b[i][j] = 1.0;
				else
					b[i][j] = 0.0;
		// Pivots are chosen only for the first two columns, as the last row has nothing below it;
		// because r >= s accepts equal values, ties go to the later row.
		for (int i = 0; i < 2; i++) {
			double s = 0.0;
			for (int j = i; j < 3; j++) {
				double r = Math.abs(a[j][i]);
				if (r >= s) {
					s = r;
					l = j;
				}
			}
			// Swaps rows i and l of a from column i on, where earlier entries are already zero,
			// and the whole rows of b.
			if (l != i) {
				for (int j = i; j < 3; j++) {
					s = a[i][j];
					a[i][j] = a[l][j];
					a[l][j] = s;
				}
				for (int j = 0; j < 3; j++) {
					s = b[i][j];
					b[i][j] = b[l][j];
					b[l][j] = s;
				}
			}
			// A zero pivot skips elimination for that column.
			double tem = a[i][i];
			if (tem != 0) {
				int ipo = i + 1;
				for (int j = ipo; j < 3; j++) {
					if (a[j][i] == 0.0)
						continue;
					s = a[j][i] / tem;
					a[j][i] = 0.0;
					for (int k = ipo; k < 3; k++)
						a[j][k] = a[j][k] - a[i][k] * s;
					for (int k = 0; k < 3; k++)
						b[j][k] = b[j][k] - b[i][k] * s;
				}
			}
		}
		// A zero diagonal becomes 1e-15 times the largest diagonal entry, but not below 1e-25, so
		// back substitution divides by a tiny number instead of zero and a singular input gives
		// very large entries.
		for (int i = 0; i < 3; i++)
			if (a[i][i] == 0.0) {
				double r1 = a[0][0] > a[1][1] ? a[0][0] : a[1][1];
				double r2 = r1 > a[2][2] ? r1 : a[2][2];
				r2 = r2 * 1.E-15;
				a[i][i] = 1.E-25 > r2 ? 1.E-25 : r2;
			}
		// Back substitution from row 2 upward solves the upper-triangular system for each column k
		// of b; for an identity input every step leaves b unchanged.
		for (int k = 0; k < 3; k++) {
			for (int i = 0; i < 3; i++) {
				int n = 2 - i;
				int m = n + 1;
				double tem = b[n][k];
				if (m < 3)
					for (int j = m; j < 3; j++)
						tem = tem - a[n][j] * b[j][k];
				b[n][k] = tem / a[n][n];
			}
		}
		// The inverse held in b replaces the caller's matrix.
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				a[i][j] = b[i][j];
	}
}
