/**
 * Turns the hydroxyl and thiol hydrogens of TYR, SER, THR and CYS, and water hydrogens, toward
 * nearby hydrogen-bond partners in the shared BioX.atom list. orientPolarHAtoms copies the atoms
 * into the static oatom array and gives each an H-bonding code. It sorts each residue kind by
 * distance from the geometric centre, then runs tyrosine, serine, threonine, cysteine and water in
 * that order, so later stages scan the coordinates earlier ones moved. intern returns its results
 * through static fields that callers read before the next call, and watcrd is scratch shared by
 * watRotation and lpGeneration. Moved coordinates are copied back into BioX.atom at the end.
 */
public class Orient {
	
	/**
	 * Working copy of the atoms, index-aligned with BioX.atom; all scanning and rotation acts on
	 * these coordinates, and only atoms that moved are written back at the end.
	 */
	static OrientAtom[] oatom;
	/**
	 * One entry per TYR residue found; anum indexes the polar heavy atom in oatom, firstAt the
	 * residue's first atom and rnum its residue number, and the array is reordered by distance
	 * from the centre before use.
	 */
	static DistArray[] tyr;							// hydrogen atom is (anum + 1)
	static DistArray[] ser;
	static DistArray[] thr;
	static DistArray[] cys;
	/**
	 * Water entries: anum is the oxygen index, and it is negated once that water has been
	 * oriented, so a negative value marks it done across cycles.
	 */
	static DistArray[] wat;
	/**
	 * Pool of contact records reused for every residue and water; only the first nc entries are
	 * valid for the one being processed.
	 */
	static Contact[] contac;
	
	/**
	 * Scratch points for water geometry, used with 1-based columns: columns 1 to 3 hold input
	 * points and watRotation writes transformed points to columns 4 to 6. Row 0 is the chosen
	 * partner, row 1 the water oxygen, rows 2 and 3 its hydrogens, and rows 4 to 6 the extra
	 * points built by lpGeneration.
	 */
	static double[][] watcrd = new double[7][7];
	/**
	 * Indexed by the polar heavy atom's oatom index; holds torsions in degrees, the current value
	 * measured by intern and the target chosen from the contacts.
	 */
	static double[][] hydpos;							// [0] original pos, [1] optimal pos
	/**
	 * Outputs of intern, overwritten by every call: distance 1-2, angle 1-2-3, angle 2-3-4 and
	 * torsion 1-2-3-4, angles in degrees.
	 */
	static double bondDist = 0.0;
	static double bondAng1 = 0.0;
	static double bondAng2 = 0.0;
	static double torsAng = 0.0;
	/**
	 * Contact cutoffs in angstroms with their squares; the squared forms are compared against
	 * squared distances so no square root is needed per atom pair. The water loop enlarges them in
	 * later cycles.
	 */
	static double dscan;
	static double d2scan;
	static double dhscan;
	static double d2hscan;
	static double dmscan;
	static double d2mscan;
	/**
	 * Per-atom level stored at the polar heavy atom while its target is chosen; any nonzero level
	 * is raised to 6 once the target is fixed.
	 */
	static int[] conflv;
	/**
	 * Counts of each residue kind from the first pass; reset and reused as fill positions while
	 * the per-kind arrays are filled.
	 */
	static int ntyr = 0;
	static int nser = 0;
	static int nthr = 0;
	static int ncys = 0;
	static int nwat = 0;
	static int natom;
	/**
	 * Water cycle number; from cycle 3 on, contacts coded -3, -7 and -9 also count as acceptors
	 * for waters.
	 */
	static int nwcyc;
	/**
	 * Number of waters marked done so far, compared with nwat to decide whether another cycle is
	 * needed.
	 */
	static int nproc;

	/**
	 * Entry point: counts residues, fills oatom and the per-kind arrays, assigns H-bonding codes,
	 * sorts by centre distance, sets the 3.25 angstrom cutoffs, runs each stage whose kind has
	 * members, then writes moved atoms back and logs how many residues changed.
	 */
	public static void orientPolarHAtoms() {

		double sumx = 0.0;
		double sumy = 0.0;
		double sumz = 0.0;
		double xmin = 1000000.0;
		double ymin = 1000000.0;
		double zmin = 1000000.0;
		double xmax = -1000000.0;
		double ymax = -1000000.0;
		double zmax = -1000000.0;

		int nres;
		int jres = 0;
		int n, nn, ns;
		double tau = 180.0 / Math.acos(-1.0);										// radians to degrees

		// scan through atoms in molecule
		natom = 0;
		// -1 is a sentinel so the first atom always starts a residue. A residue is detected by a
		// change in atResNum between consecutive atoms, so atoms of one residue must be
		// contiguous; a number that reappears after another residue is counted again.
		int ntest = -1;
		nwat = 0;
		ncys = 0;
		nthr = 0;
		nser = 0;
		ntyr = 0;

		// First pass only counts atoms and residues, so the per-kind arrays can be sized exactly
		// before they are filled.
		for (nn = 0; nn < BioX.atom.size(); nn++) {									// 'nn' is index of atom in BioX.atom
			Atom at = BioX.atom.get(nn);
			natom++;

			// set residue number, residue name
			nres = at.atResNum;
			String resnam = at.atResName;

			// count residues, and residues with rotatable polar hydrogen atoms
			if (ntest != nres) {
				ntest = nres;
				jres++;
				if (resnam.equals("TYR")) {							// 'resnam' is residue name
					ntyr++;
				} else if (resnam.equals("SER")) {
					nser++;
				} else if (resnam.equals("THR")) {
					nthr++;
				} else if (resnam.equals("CYS")) {
					ncys++;
				} else if (resnam.equals("WAT")) {
					nwat++;
				}
			}
		}

		// report to log
		BioX.wlog("\n Orienting polar hydrogen atoms\n");
		BioX.wlog(String.format(" Number of atoms: %5d, of residues: %5d, TYR %5d SER %5d THR %5d CYS %5d WAT %5d\n", 
						natom, jres, ntyr, nser, nthr, ncys, nwat));

		// ns is the largest of the five per-kind counts, used to size isort and fsort.
		ns = ntyr;
		if (nser > ns) ns = nser;
		if (nthr > ns) ns = nthr;
		if (ncys > ns) ns = ncys;
		if (nwat > ns) ns = nwat;

		// initialize arrays for reorientation
		oatom = new OrientAtom[natom];
		hydpos = new double[natom][3];
		tyr = new DistArray[ntyr];
		for (int l = 0; l < ntyr; l++) tyr[l] = new DistArray();
		ser = new DistArray[nser];
		for (int l = 0; l < nser; l++) ser[l] = new DistArray();
		thr = new DistArray[nthr];
		for (int l = 0; l < nthr; l++) thr[l] = new DistArray();
		cys = new DistArray[ncys];
		for (int l = 0; l < ncys; l++) cys[l] = new DistArray();
		wat = new DistArray[nwat];
		for (int l = 0; l < nwat; l++) wat[l] = new DistArray();
		int[] isort = new int[ns];
		double[] fsort = new double[ns];
		conflv = new int[natom];
		// Contact slots are allocated once here and reused by every stage for every residue and
		// water.
		contac = new Contact[50];
		for (int i = 0; i < 50; i++) contac[i] = new Contact();					// assume no more than 50 contacts per OH hydrogen atom

		// transfer data from 'atom' to 'oatom'
		int num = 0;
		for (nn = 0; nn < BioX.atom.size(); nn++) {
			Atom at = BioX.atom.get(nn);
			oatom[num] = new OrientAtom();
			oatom[num].atName = at.atInputName;
			oatom[num].resName = at.atResName;
			oatom[num].ffName = at.atFFType;
			oatom[num].atNum = at.atNum;
			oatom[num].resNum = at.atResNum;
			for (int i = 0; i < 3; i++) oatom[num].atcrd[i] = at.coords[i];
			num++;
		}

		// set up residue/atom numbers/positions
		ntest = -1;
		nwat = 0;
		ncys = 0;
		nthr = 0;
		nser = 0;
		ntyr = 0;
		for (n = 0; n < natom; n++) {
			nres = oatom[n].resNum;
			String atnam = oatom[n].atName;
			String resnam = oatom[n].resName;
			String ftype = oatom[n].ffName;

			// Residue setup runs only on the first atom of each residue; the code assignment below
			// runs for every atom.
			if (nres == ntest) {
				;
			} else {
				ntest = nres;
				// For a new TYR, the forward search from the residue's first atom records the
				// first OH as anum; ntyr advances only when one is found, so a TYR without OH
				// leaves its slot to be overwritten by the next TYR.
				if (resnam.equals("TYR")) {
					tyr[ntyr].firstAt = n;
					tyr[ntyr].rnum = nres;
					int m = n;
					for (int k = m; k < natom; k++) {
						if (oatom[k].atName.equals("OH")) {
							tyr[ntyr++].anum = k;
							break;
						}
					}
				} else if (resnam.equals("SER")) {
					ser[nser].firstAt = n;
					ser[nser].rnum = nres;
					int m = n;
					for (int k = m; k < natom; k++) {
						if (oatom[k].atName.equals("OG")) {
							ser[nser++].anum = k;
							break;
						}
					}
				} else if (resnam.equals("THR")) {
					thr[nthr].firstAt = n;
					thr[nthr].rnum = nres;
					int m = n;
					for (int k = m; k < natom; k++) {
						if (oatom[k].atName.equals("OG1")) {
							thr[nthr].anum = k;
							nthr++;
							break;
						}
					}
				} else if (resnam.equals("CYS")) {
					cys[ncys].firstAt = n;
					cys[ncys].rnum = nres;
					int m = n;
					for (int k = m; k < natom; k++) {
						if (oatom[k].atName.equals("SG")) {
							cys[ncys++].anum = k;
							break;
						}
					}
				} else if (resnam.equals("WAT")) {
					wat[nwat].firstAt = n;
					wat[nwat].rnum = nres;
					int m = n;
					for (int k = m; k < natom; k++) {
						if (oatom[k].atName.equals("O")) {
							wat[nwat++].anum = k;
							break;
						}
					}
				}
			}

			// set up H-bonding type
			if (atnam.equals("H")) {
				oatom[n].hbtyp = 2;
			} else if (atnam.equals("O")) {
				oatom[n].hbtyp = -1;
			} else if (resnam.equals("ARG") && (atnam.equals("HE") || atnam.equals("HH11") || atnam.equals("HH12") ||
					atnam.equals("HH21") || atnam.equals("HH22"))) {
				oatom[n].hbtyp = 2;
			} else if (resnam.equals("ASN") && (atnam.equals("HD21") || atnam.equals("HD22"))) {
				oatom[n].hbtyp = 2;
			} else if (resnam.equals("ASN") && atnam.equals("OD1")) {
				oatom[n].hbtyp = -1;
			} else if (resnam.equals("CYX") && atnam.equals("SG")) {
				oatom[n].hbtyp = -13;
			} else if (resnam.equals("GLN") && atnam.equals("OE1")) {
				oatom[n].hbtyp = -1;
			} else if (resnam.equals("GLN") && (atnam.equals("HE21") || atnam.equals("HE22"))) {
				oatom[n].hbtyp = 2;
			} else if (resnam.equals("GLU") && (atnam.equals("OE1") || atnam.equals("OE2"))) {
				oatom[n].hbtyp = -2;
			} else if (resnam.equals("HID") && atnam.equals("HD1")) {
				oatom[n].hbtyp = 2;
			} else if (resnam.equals("HID") && atnam.equals("NE2")) {
				oatom[n].hbtyp = -4;
			} else if (resnam.equals("HIE") && atnam.equals("HE2")) {
				oatom[n].hbtyp = 2;
			} else if (resnam.equals("HIE") && atnam.equals("ND1")) {
				oatom[n].hbtyp = -4;
			} else if (resnam.equals("LYS") && (atnam.equals("HZ1") || atnam.equals("HZ2") || atnam.equals("HZ3"))) {
				oatom[n].hbtyp = 3;
			} else if (resnam.equals("MET") && atnam.equals("SD")) {
				oatom[n].hbtyp = -13;
			} else if (resnam.equals("SER") && atnam.equals("OG")) {
				oatom[n].hbtyp = -3;
			} else if (resnam.equals("SER") && atnam.equals("HG")) {
				oatom[n].hbtyp = 5;
			} else if (resnam.equals("THR") && atnam.equals("OG1")) {
				oatom[n].hbtyp = -3;
			} else if (resnam.equals("THR") && atnam.equals("HG1")) {
				oatom[n].hbtyp = 5;
			} else if (resnam.equals("TRP") && atnam.equals("HE1")) {
				oatom[n].hbtyp = 2;
			} else if (resnam.equals("TYR") && atnam.equals("OH")) {
				oatom[n].hbtyp = -3;
			} else if (resnam.equals("TYR") && atnam.equals("HH")) {
				oatom[n].hbtyp = 5;
			} else {
				oatom[n].hbtyp = 0;
			}

			// Coordinate sums give the geometric centre below; the box extremes are tracked
			// alongside.
			sumx += oatom[n].atcrd[0];
			sumy += oatom[n].atcrd[1];
			sumz += oatom[n].atcrd[2];
			if (oatom[n].atcrd[0] < xmin) xmin = oatom[n].atcrd[0];
			if (oatom[n].atcrd[0] > xmax) xmax = oatom[n].atcrd[0];

			if (oatom[n].atcrd[1] < ymin) ymin = oatom[n].atcrd[1];
			if (oatom[n].atcrd[1] > ymax) ymax = oatom[n].atcrd[1];

			if (oatom[n].atcrd[2] < zmin) zmin = oatom[n].atcrd[2];
			if (oatom[n].atcrd[2] > zmax) zmax = oatom[n].atcrd[2];
		}

		// Geometric centre as the plain, unweighted average of all atom coordinates.
		double centx = sumx / natom;
		double centy = sumy / natom;
		double centz = sumz / natom;
		int nsort;

		// calculate distances of polar heavy atoms from geometric center of system
		if (ntyr > 0) {
			for (n = 0; n < ntyr; n++) {
				double dx = oatom[tyr[n].anum].atcrd[0] - centx;
				double dy = oatom[tyr[n].anum].atcrd[1] - centy;
				double dz = oatom[tyr[n].anum].atcrd[2] - centz;
				double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
				tyr[n].dist = dist;
			}
			nsort = ntyr;

			// sort in order of ascending distance
			sorting(tyr, nsort);
		}

		// Same centre distance and sort for SER OG; each kind is sorted on its own, so the order
		// holds only within a kind.
		if (nser > 0) {
			for (n = 0; n < nser; n++) {
				double dx = oatom[ser[n].anum].atcrd[0] - centx;
				double dy = oatom[ser[n].anum].atcrd[1] - centy;
				double dz = oatom[ser[n].anum].atcrd[2] - centz;
				double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
				ser[n].dist = dist;
			}
			nsort = nser;

			// sort in order of ascending distance
			sorting(ser, nsort);
		}

		if (nthr > 0) {
			for (n = 0; n < nthr; n++) {
				double dx = oatom[thr[n].anum].atcrd[0] - centx;
				double dy = oatom[thr[n].anum].atcrd[1] - centy;
				double dz = oatom[thr[n].anum].atcrd[2] - centz;
				double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
				thr[n].dist = dist;
			}
			nsort = nthr;

			// sort in order of ascending distance
			sorting(thr, nsort);
		}

		if (ncys > 0) {
			for (n = 0; n < ncys; n++) {
				double dx = oatom[cys[n].anum].atcrd[0] - centx;
				double dy = oatom[cys[n].anum].atcrd[1] - centy;
				double dz = oatom[cys[n].anum].atcrd[2] - centz;
				double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
				cys[n].dist = dist;
			}
			nsort = ncys;

			// sort in order of ascending distance
			sorting(cys, nsort);
		}

		if (nwat > 0) {
			for (n = 0; n < nwat; n++) {
				double dx = oatom[wat[n].anum].atcrd[0] - centx;
				double dy = oatom[wat[n].anum].atcrd[1] - centy;
				double dz = oatom[wat[n].anum].atcrd[2] - centz;
				double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
				wat[n].dist = dist;
			}
			nsort = nwat;

			// sort in order of ascending distance
			sorting(wat, nsort);
		}

		// scan
		dscan = 3.25;											// maximum heavy atom contact distance scanning
		d2scan = dscan * dscan;
		dhscan = dscan - 1.0;									// maximum H-bonding contact distance scanning
		d2hscan = dhscan * dhscan;
		dmscan = dscan - 0.5;									// maximum metallic contact distance scanning
		d2mscan = dmscan * dmscan;

		// tyrosine rotations and flips
		if (ntyr > 0) {
			BioX.wlog(" Analyzing tyrosine residues ...\n");
			tyrosine();
		}

		// serine rotations
		if (nser > 0) {
			BioX.wlog("\n Analyzing serine residues ...\n");
			serine();
		}

		// threonine rotations
		if (nthr > 0) {
			BioX.wlog("\n Analyzing threonine residues ...\n");
			threonine();
		}

		// cysteine rotations
		if (ncys > 0) {
			BioX.wlog("\n Analyzing cysteine residues ...\n");
			cysteine();
		}

		// water rotations and flips
		if (nwat > 0) {
			BioX.wlog("\n Analyzing water molecules ...\n");
			// Cycle and processed counters start from zero for this run; water() increments both.
			nwcyc = 0;
			nproc = 0;
			water();
		}

		// transfer atom positions from oatom to atom
		int[] nori_atom = new int[natom];
		for (n = 0; n < natom; n++) nori_atom[n] = 0;

		// nact counts half-units: a moved non-water atom adds 2 and a moved water atom adds 1, and
		// the total is halved below. A rotated hydroxyl moves one hydrogen, 2/2 = 1 residue; a
		// water moves two hydrogens, (1+1)/2 = 1 residue.
		int nact = 0;

		// Relies on oatom index n matching BioX.atom index, which holds because oatom was filled
		// in the same order from the same list.
		n = 0;
		for (int nn2 = 0; nn2 < BioX.atom.size(); nn2++) {
			Atom at2 = BioX.atom.get(nn2);
			double dx = oatom[n].atcrd[0] - at2.coords[0];
			double dy = oatom[n].atcrd[1] - at2.coords[1];
			double dz = oatom[n].atcrd[2] - at2.coords[2];
			double dsq = dx * dx + dy * dy + dz * dz;
			if (dsq > 0.0001) {
				nori_atom[n] = 1;
				if (oatom[n].resName.equals("WAT")) {
					nact++;
				} else {
					nact += 2;
				}
			}
			n++;
		}

		// Integer division rounds down, so a lone water that moved only one hydrogen adds nothing
		// to the reported count.
		nact /= 2;

		// Only flagged atoms are written back, so every other atom keeps its input coordinates
		// exactly.
		n = 0;
		for (int nn2 = 0; nn2 < BioX.atom.size(); nn2++) {
			Atom at2 = BioX.atom.get(nn2);
			if (nori_atom[n] == 1) {
				for (int m = 0; m < 3; m++) at2.coords[m] = oatom[n].atcrd[m];
			}
			n++;
		}

		BioX.wlog(String.format(" %4d residue(s) have been reoriented ...\n", nact));

	}

	/**
	 * Chooses for each TYR a target HH torsion about the CZ-OH bond of 0 (flag c) or 180 (flag t)
	 * from partners near OH, and only after all TYR are decided rotates each HH. The HH and
	 * partner torsions share the OH-CZ axis and CE1 reference, so a partner torsion near 0 or 180
	 * lies near the matching hydrogen position.
	 */
	private static void tyrosine() {

		int k, l, m, n;
		int j, nd, nres, na, nc;
		int ndp;
		int nap;
		int nax = 0;
		double dd, dhv;
		double dmin = 180.0;
		double dom, ado;
		double dlp, dchi;
		int ncls = 0;
		int ntyp;
		char tyrflg = ' ';

		for (n = 0; n < ntyr; n++) {
			nres = tyr[n].rnum;
			// j is the OH index; hydpos and conflv for this residue are keyed by it.
			j = tyr[n].anum;
			nc = 0;								// initialize number of hetero atom contacts to 0
			// findAtom searches from the residue's first atom; these four atoms define the
			// HH-OH-CZ-CE1 torsion.
			int n1 = findAtom(tyr[n].firstAt, "HH");
			int n2 = findAtom(tyr[n].firstAt, "OH");
			int n3 = findAtom(tyr[n].firstAt, "CZ");
			int n4 = findAtom(tyr[n].firstAt, "CE1");

			// m = 4 makes intern set torsAng to the current HH torsion, stored as the current
			// value and as the initial target.
			intern(4, oatom[n1].atcrd[0], oatom[n1].atcrd[1], oatom[n1].atcrd[2],
						oatom[n2].atcrd[0], oatom[n2].atcrd[1], oatom[n2].atcrd[2], 
						oatom[n3].atcrd[0], oatom[n3].atcrd[1], oatom[n3].atcrd[2], 
						oatom[n4].atcrd[0], oatom[n4].atcrd[1], oatom[n4].atcrd[2]);

			// set initial hydrogen position
			hydpos[j][0] = torsAng;
			hydpos[j][1] = hydpos[j][0];		// initialize position
			BioX.wlog(String.format(" Processing: %-4s %4d\n", oatom[j].resName, oatom[j].resNum));

			// Every atom not in this residue is tested against the cutoffs, measured from OH.
			for (m = 0; m < natom; m++) {
				if (oatom[j].resNum == oatom[m].resNum) {
					;
				} else {
					double dx = oatom[m].atcrd[0] - oatom[j].atcrd[0];
					double dy = oatom[m].atcrd[1] - oatom[j].atcrd[1];
					double dz = oatom[m].atcrd[2] - oatom[j].atcrd[2];
					double dsq = dx * dx + dy * dy + dz * dz;

					// Partner test: code 100 within dmscan, donor hydrogens (2, 3, 5) within
					// dhscan, any negative code within dscan. An acceptor oxygen at 2.9 angstrom
					// passes (8.41 <= 10.5625), while a hydroxyl hydrogen at 2.5 fails (6.25 >
					// 5.0625).
					if ((oatom[m].hbtyp == 100 && dsq <= d2mscan) ||
						(oatom[m].hbtyp == -100 && dsq <= d2scan) ||
						((oatom[m].hbtyp == 2 || oatom[m].hbtyp ==3 || oatom[m].hbtyp == 5) && dsq <= d2hscan) ||
						(oatom[m].hbtyp < 0 && dsq <= d2scan)) {
						// Partner torsion about the same OH-CZ axis with CE1 as reference, so it
						// compares directly with the HH torsion; bondDist is the partner-OH
						// distance and bondAng1 the partner-OH-CZ angle.
						intern(4, oatom[m].atcrd[0], oatom[m].atcrd[1], oatom[m].atcrd[2], 
									oatom[n2].atcrd[0], oatom[n2].atcrd[1], oatom[n2].atcrd[2], 
									oatom[n3].atcrd[0], oatom[n3].atcrd[1], oatom[n3].atcrd[2], 
									oatom[n4].atcrd[0], oatom[n4].atcrd[1], oatom[n4].atcrd[2]);

						BioX.wlog(String.format(" ... contact to: %-4s %4d %-4s %4d: %5.2f %8.1f %8.1f\n", 
							oatom[m].resName, oatom[m].resNum, oatom[m].atName, m, bondDist, 
							bondAng1, torsAng));

						// fill structure data for contacts
						contac[nc].atn = m;
						contac[nc].hb = oatom[m].hbtyp;
						contac[nc].dist = bondDist;
						contac[nc].ang = bondAng1;
						contac[nc].tors = torsAng;
						nc++;

					}
				}
			}

			// analyze H-bonding characteristics
			ndp = 0;
			nap = 0;
			conflv[j] = 0;  				// conflictive level (0, no conflictions)

			for (k = 0; k < nc; k++) {
				// Acceptor codes: HH should point at the partner. |tors| up to 30 gives cis at
				// level 4, up to 60 cis at level 2, 150 and above trans at level 4, 120 and above
				// trans at level 2; between 60 and 120 the partner is taken out of nap and sets
				// level 1 only if nothing else has. Later contacts overwrite earlier ones, so the
				// last one decides; tors -40 gives cis at level 2.
				if (contac[k].hb == -1 || contac[k].hb == -2 || contac[k].hb == -4 || contac[k].hb == -5 ||
					contac[k].hb == -6 || contac[k].hb == -8 || contac[k].hb == -13 || contac[k].hb == -15 ||
					contac[k].hb == -16 || contac[k].hb == -100) {
					nap++;
					na = contac[k].atn;
					if (Math.abs(contac[k].tors) <= 30.0) {
						dhv = contac[k].tors;
						hydpos[j][1] = 0.0;
						conflv[j] = 4;
						tyrflg = 'c';
					} else if (Math.abs(contac[k].tors) <= 60.0) {
						dhv = contac[k].tors;
						hydpos[j][1] = 0.0;
						conflv[j] = 2;
						tyrflg = 'c';
					} else if (Math.abs(contac[k].tors) >= 150.0) {
						dhv = 180.0 - Math.abs(contac[k].tors);
						hydpos[j][1] = 180.0;
						conflv[j] = 4;
						tyrflg = 't';
					} else if (Math.abs(contac[k].tors) >= 120.0) {
						dhv = 180.0 - Math.abs(contac[k].tors);
						hydpos[j][1] = 180.0;
						conflv[j] = 2;
						tyrflg = 't';
					} else {
						nap--;
						if (conflv[j] == 0) {
							hydpos[j][1] = hydpos[j][0];
							conflv[j] = 1;
						}
						tyrflg = '?';
					}
				} else if (contac[k].hb == 2 || contac[k].hb == 3 || contac[k].hb == 5 || contac[k].hb == 100) {
					ndp++;
					nd = contac[k].atn;
					if (Math.abs(contac[k].tors) > 60.0) {

						if (Math.abs(contac[k].tors) >= 150.0) {
							dlp = 180.0 - Math.abs(contac[k].tors);
							hydpos[j][1] = 0.0;
							conflv[j] = 4;
							tyrflg = 'c';
						} else if (contac[k].tors > 90.0 && contac[k].tors < 150.0) {
							dchi = Math.abs(contac[k].tors - 120.0);
							hydpos[j][1] = 0.0;
							conflv[j] = 4;
							tyrflg = 'c';
						} else if (contac[k].tors < -90.0 && contac[k].tors > -150.0) {
							dchi = Math.abs(contac[k].tors + 120.0);
							hydpos[j][1] = 0.0;
							conflv[j] = 4;
							tyrflg = 'c';
						} else if (contac[k].tors < 90.0) {
							dchi = Math.abs(contac[k].tors - 120.0);
							hydpos[j][1] = 0.0;
							conflv[j] = 1;
							tyrflg = 'c';
						} else if (contac[k].tors > -90.0) {
							dchi = Math.abs(contac[k].tors + 120.0);
							hydpos[j][1] = 0.0;
							conflv[j] = 1;
							tyrflg = 'c';
						}
					} else if (Math.abs(contac[k].tors) < 120.0) {
						if (Math.abs(contac[k].tors) <= 30.0) {
							dchi = Math.abs(contac[k].tors);
							hydpos[j][1] = 180.0;
							conflv[j] = 4;
							tyrflg = 't';
						} else if (contac[k].tors > 30.0 && contac[k].tors < 90.0) {
							dchi = Math.abs(contac[k].tors - 60.0);
							hydpos[j][1] = 180.0;
							conflv[j] = 4;
							tyrflg = 't';
						} else if (contac[k].tors < -30.0 && contac[k].tors > -90.0) {
							dchi = Math.abs(contac[k].tors + 60.0);
							hydpos[j][1] = 180.0;
							conflv[j] = 4;
							tyrflg = 't';
						} else if (contac[k].tors > 90.0) {
							dchi = Math.abs(contac[k].tors - 60.0);
							hydpos[j][1] = 180.0;
							conflv[j] = 1;
							tyrflg = 't';
						} else if (contac[k].tors < -90.0) {
							dchi = Math.abs(contac[k].tors + 60.0);
							hydpos[j][1] = 180.0;
							conflv[j] = 1;
							tyrflg = 't';
						}
					}
				}
			}

			// No partners at all: keep the current torsion at level 0.
			if (nc == 0) {								// no contacts
				hydpos[j][1] = hydpos[j][0];
				conflv[j] = 0;
				tyrflg = '?';
			} else if (ndp == 0 && nap == 0) {			// no H-bond direction information
				dmin = 180.0;
				ncls = 0;
				ntyp = 90;
				for (k = 0; k < nc; k++) {
					if (contac[k].hb == -3 || contac[k].hb == -7 || contac[k].hb == -9 || contac[k].hb == -10 ||
						contac[k].hb == -11 || contac[k].hb == -12 || contac[k].hb == -14) {
						nax++;
						l = contac[k].atn;
						if (Math.abs(contac[k].tors) > 90.0) {
							dd = 180.0 - Math.abs(contac[k].tors);
							if (dd < dmin) {
								dmin = dd;
								ncls = k;
								ntyp = 180;
							}
						} else {
							dd = Math.abs(contac[k].tors);
							if (dd < dmin) {
								dmin = dd;
								ncls = k;
								ntyp = 0;
							}
						}
					}
				}
				if (ntyp == 180) {
					hydpos[j][1] = 180.0;
					conflv[j] = 3;
					tyrflg = 't';
				} else if (ntyp == 0) {
					hydpos[j][1] = 0.0;
					conflv[j] = 3;
					tyrflg = 'c';
				} else {
					hydpos[j][1] = hydpos[j][0];
					conflv[j] = 0;
					tyrflg = '?';
				}
			}

			// set aside conflictive different minimum energy positions
			if (conflv[j] > 0) {
				conflv[j] = 6;
				if (tyrflg == 't') {
					hydpos[j][1] = 180.0;
				} else {
					hydpos[j][1] = 0.0;
				}
			}
		}

		// position optimized hydrogens using rotatable-bond algorithm
		for (n = 0; n < ntyr; n++) {
			j = tyr[n].anum;
			ado = Math.abs(hydpos[j][1]) - Math.abs(hydpos[j][0]);
			dom = hydpos[j][1] - hydpos[j][0];
			if (Math.abs(ado) > 1.0) bondRotation(j - 1, j, j + 1, j + 1, dom);
			// The atom after OH gets code 5 whether or not it moved.
			oatom[j + 1].hbtyp = 5;
		}

	}

	/**
	 * Chooses for each SER a staggered target HG torsion about CB-OG, measured against CA: 180
	 * (flag t), +60 (flag +) or -60 (flag -), from partners near OG, then rotates HG after all SER
	 * are decided.
	 */
	private static void serine() {

		int k, m, n;
		int j, nc, nd, na;
		int ndp;
		int nap;
		double dchi, dhv, dom, ado;
		char serflg = ' ';

		for (n = 0; n < nser; n++) {
			j = ser[n].anum;
			nc = 0;
			int n1 = findAtom(ser[n].firstAt, "HG");
			int n2 = findAtom(ser[n].firstAt, "OG");
			int n3 = findAtom(ser[n].firstAt, "CB");
			int n4 = findAtom(ser[n].firstAt, "CA");

			// Current HG-OG-CB-CA torsion, stored as the current value and the initial target.
			intern(4, oatom[n1].atcrd[0], oatom[n1].atcrd[1], oatom[n1].atcrd[2],
					oatom[n2].atcrd[0], oatom[n2].atcrd[1], oatom[n2].atcrd[2], 
					oatom[n3].atcrd[0], oatom[n3].atcrd[1], oatom[n3].atcrd[2],	
					oatom[n4].atcrd[0], oatom[n4].atcrd[1], oatom[n4].atcrd[2]);

			hydpos[j][0] = torsAng;
			hydpos[j][1] = hydpos[j][0];		// initialize position
			BioX.wlog(String.format(" Processing: %-4s %4d\n", oatom[j].resName, oatom[j].resNum));

			// scan for contacts
			for (m = 0; m < natom; m++) {
				if (oatom[j].resNum == oatom[m].resNum) {
					;
				} else {
					double dx = oatom[m].atcrd[0] - oatom[j].atcrd[0];
					double dy = oatom[m].atcrd[1] - oatom[j].atcrd[1];
					double dz = oatom[m].atcrd[2] - oatom[j].atcrd[2];
					double dsq = dx * dx + dy * dy + dz * dz;

					// Same partner test as tyrosine, measured from OG, with partner torsions about
					// OG-CB against CA.
					if ((oatom[m].hbtyp == 100 && dsq <= d2mscan) ||
						(oatom[m].hbtyp == -100 && dsq <= d2scan) ||
						((oatom[m].hbtyp == 2 || oatom[m].hbtyp ==3 || oatom[m].hbtyp == 5) && dsq <= d2hscan) ||
						(oatom[m].hbtyp < 0 && dsq <= d2scan)) {
						intern(4, oatom[m].atcrd[0], oatom[m].atcrd[1], oatom[m].atcrd[2], 
									oatom[n2].atcrd[0], oatom[n2].atcrd[1], oatom[n2].atcrd[2], 
									oatom[n3].atcrd[0], oatom[n3].atcrd[1], oatom[n3].atcrd[2], 
									oatom[n4].atcrd[0], oatom[n4].atcrd[1], oatom[n4].atcrd[2]);

						BioX.wlog(String.format(" ... contact to: %-4s %4d %-4s %4d: %5.2f %8.1f %8.1f\n", 
							oatom[m].resName, oatom[m].resNum, oatom[m].atName, m, bondDist, 
							bondAng1, torsAng));

						// fill structure data for contacts
						contac[nc].atn = m;
						contac[nc].hb = oatom[m].hbtyp;
						contac[nc].dist = bondDist;
						contac[nc].ang = bondAng1;
						contac[nc].tors = torsAng;
						nc++;

					}
				}

			}

			// classify H-bond capability of contact list
			ndp = 0;
			nap = 0;
			conflv[j] = 0;  				// conflictive level (0, no conflictions)

			for (k = 0; k < nc; k++) {
				if (contac[k].hb == -1 || contac[k].hb == -2 || contac[k].hb == -4 || contac[k].hb == -5 ||
					contac[k].hb == -6 || contac[k].hb == -8 || contac[k].hb == -13 || contac[k].hb == -15 ||
					contac[k].hb == -16 || contac[k].hb == -100) {
					nap++;
					na = contac[k].atn;
					// Acceptor: HG should point at it. |tors| of 150 or more gives 180, 30 to 90
					// gives +60 and -90 to -30 gives -60, all at level 4. Other torsions only set
					// flag '?', leaving level and target as they were.
					if (Math.abs(contac[k].tors) >= 150.0) {
						dhv = 180.0 - Math.abs(contac[k].tors);
						hydpos[j][1] = 180.0;
						conflv[j] = 4;
						serflg = 't';
					} else if (contac[k].tors >= 30.0 && contac[k].tors <= 90.0) {
						dhv = Math.abs(contac[k].tors - 60.0);
						hydpos[j][1] = 60.0;
						conflv[j] = 4;
						serflg = '+';
					} else if (contac[k].tors <= -30.0 && contac[k].tors >= -90.0) {
						dhv = Math.abs(contac[k].tors + 60.0);
						hydpos[j][1] = -60.0;
						conflv[j] = 4;
						serflg = '-';
					} else {
						serflg = '?';
					}
				} else if (contac[k].hb == 2 || contac[k].hb == 3 || contac[k].hb == 5 || contac[k].hb == 100) {
					ndp++;
					nd = contac[k].atn;
					// Donor: HG takes a staggered slot away from it, at level 3. |tors| under 30
					// gives 180, -150 to -90 gives +60 and 90 to 150 gives -60, so a donor at -120
					// sends HG to +60, 180 degrees from it.
					if (Math.abs(contac[k].tors) < 30.0) {
						dchi = Math.abs(contac[k].tors);
						hydpos[j][1] = 180.0;
						conflv[j] = 3;
						serflg = 't';
					} else if (contac[k].tors <= -90.0 && contac[k].tors >= -150.0) {
						dchi = Math.abs(contac[k].tors + 120.0);
						hydpos[j][1] = 60.0;
						conflv[j] = 3;
						serflg = '+';
					} else if (contac[k].tors >= 90.0 && contac[k].tors <= 150.0) {
						dchi = Math.abs(contac[k].tors - 120.0);
						hydpos[j][1] = -60.0;
						conflv[j] = 3;
						serflg = '-';
					} else {
						serflg = '?';
					}
				}
			}

			// Decided residues go to level 6; flag t gives 180, flag + gives 60, and any other
			// flag, - or ?, gives -60.
			if (conflv[j] > 0) {
				conflv[j] = 6;
				if (serflg == 't') {
					hydpos[j][1] = 180.0;
				} else if (serflg == '+') {
					hydpos[j][1] = 60.0;
				} else {
					hydpos[j][1] = -60.0;
				}
			}
		}

		// position optimized hydrogens using rotatable-bond algorithm
		for (n = 0; n < nser; n++) {
			j = ser[n].anum;
			// Unlike tyrosine, ado is the signed difference, so -170 to 180 gives 350 and HG turns
			// by 350 degrees, landing where a turn of -10 would. The axis runs from CB to OG and
			// only HG moves, all found by name.
			ado = hydpos[j][1] - hydpos[j][0];
			dom = hydpos[j][1] - hydpos[j][0];
			if (Math.abs(ado) > 1.0) {
				int n1 = findAtom(ser[n].firstAt, "CB");
				int n2 = findAtom(ser[n].firstAt, "OG");
				int n3 = findAtom(ser[n].firstAt, "HG");
				bondRotation(n1, n2, n3, n3, dom);
			}
			// Code 5 goes to the atom after OG, which is taken to be HG.
			oatom[j + 1].hbtyp = 5;
		}
	}

	/**
	 * Same rules as serine for THR, with HG1 turned about CB-OG1 and measured against CA.
	 */
	private static void threonine() {

		int k, m, n;
		int j, nc, nd, na;
		int ndp;
		int nap;
		double dchi, dhv, dom, ado;
		char thrflg = ' ';

		for (n = 0; n < nthr; n++) {
			j = thr[n].anum;
			nc = 0;
			int n1 = findAtom(thr[n].firstAt, "HG1");
			int n2 = findAtom(thr[n].firstAt, "OG1");
			int n3 = findAtom(thr[n].firstAt, "CB");
			int n4 = findAtom(thr[n].firstAt, "CA");

			intern(4, oatom[n1].atcrd[0], oatom[n1].atcrd[1], oatom[n1].atcrd[2],
					oatom[n2].atcrd[0], oatom[n2].atcrd[1], oatom[n2].atcrd[2], 
					oatom[n3].atcrd[0], oatom[n3].atcrd[1], oatom[n3].atcrd[2],	
					oatom[n4].atcrd[0], oatom[n4].atcrd[1], oatom[n4].atcrd[2]);

			hydpos[j][0] = torsAng;
			hydpos[j][1] = hydpos[j][0];		// initialize position
			BioX.wlog(String.format(" Processing: %-4s %4d\n", oatom[j].resName, oatom[j].resNum));

			// scan for contacts
			for (m = 0; m < natom; m++) {
				if (oatom[j].resNum == oatom[m].resNum) {
					;
				} else {
					double dx = oatom[m].atcrd[0] - oatom[j].atcrd[0];
					double dy = oatom[m].atcrd[1] - oatom[j].atcrd[1];
					double dz = oatom[m].atcrd[2] - oatom[j].atcrd[2];
					double dsq = dx * dx + dy * dy + dz * dz;

					if ((oatom[m].hbtyp == 100 && dsq <= d2mscan) ||
						(oatom[m].hbtyp == -100 && dsq <= d2scan) ||
						((oatom[m].hbtyp == 2 || oatom[m].hbtyp ==3 || oatom[m].hbtyp == 5) && dsq <= d2hscan) ||
						(oatom[m].hbtyp < 0 && dsq <= d2scan)) {
						intern(4, oatom[m].atcrd[0], oatom[m].atcrd[1], oatom[m].atcrd[2], 
									oatom[n2].atcrd[0], oatom[n2].atcrd[1], oatom[n2].atcrd[2], 
									oatom[n3].atcrd[0], oatom[n3].atcrd[1], oatom[n3].atcrd[2], 
									oatom[n4].atcrd[0], oatom[n4].atcrd[1], oatom[n4].atcrd[2]);

						BioX.wlog(String.format(" ... contact to: %-4s %4d %-4s %4d: %5.2f %8.1f %8.1f\n", 
							oatom[m].resName, oatom[m].resNum, oatom[m].atName, m, bondDist, 
							bondAng1, torsAng));

						// fill structure data for contacts
						contac[nc].atn = m;
						contac[nc].hb = oatom[m].hbtyp;
						contac[nc].dist = bondDist;
						contac[nc].ang = bondAng1;
						contac[nc].tors = torsAng;
						nc++;

					}
				}
			}

			// classify H-bond capability of contact list
			ndp = 0;
			nap = 0;
			conflv[j] = 0;  							// conflictive level (0, no conflictions)

			for (k = 0; k < nc; k++) {
				if (contac[k].hb == -1 || contac[k].hb == -2 || contac[k].hb == -4 || contac[k].hb == -5 ||
					contac[k].hb == -6 || contac[k].hb == -8 || contac[k].hb == -13 || contac[k].hb == -15 ||
					contac[k].hb == -16 || contac[k].hb == -100) {
					nap++;
					na = contac[k].atn;
					if (Math.abs(contac[k].tors) >= 150.0) {
						dhv = 180.0 - Math.abs(contac[k].tors);
						hydpos[j][1] = 180.0;
						conflv[j] = 4;
						thrflg = 't';
					} else if (contac[k].tors >= 30.0 && contac[k].tors <= 90.0) {
						dhv = Math.abs(contac[k].tors - 60.0);
						hydpos[j][1] = 60.0;
						conflv[j] = 4;
						thrflg = '+';
					} else if (contac[k].tors <= -30.0 && contac[k].tors >= -90.0) {
						dhv = Math.abs(contac[k].tors + 60.0);
						hydpos[j][1] = -60.0;
						conflv[j] = 4;
						thrflg = '-';
					} else {
						thrflg = '?';
					}
				} else if (contac[k].hb == 2 || contac[k].hb == 3 || contac[k].hb == 5 || contac[k].hb == 100) {
					ndp++;
					nd = contac[k].atn;
					if (Math.abs(contac[k].tors) < 30.0) {
						dchi = Math.abs(contac[k].tors);
						hydpos[j][1] = 180.0;
						conflv[j] = 3;
						thrflg = 't';
					} else if (contac[k].tors <= -90.0 && contac[k].tors >= -150.0) {
						dchi = Math.abs(contac[k].tors + 120.0);
						hydpos[j][1] = 60.0;
						conflv[j] = 3;
						thrflg = '+';
					} else if (contac[k].tors >= 90.0 && contac[k].tors <= 150.0) {
						dchi = Math.abs(contac[k].tors - 120.0);
						hydpos[j][1] = -60.0;
						conflv[j] = 3;
						thrflg = '-';
					} else {
						thrflg = '?';
					}
				}
			}

			if (conflv[j] > 0) {
				conflv[j] = 6;
				if (thrflg == 't') {
					hydpos[j][1] = 180.0;
				} else if (thrflg == '+') {
					hydpos[j][1] = 60.0;
				} else {
					hydpos[j][1] = -60.0;
				}
			}
		}

		// position optimized hydrogens using rotatable-bond algorithm
		for (n = 0; n < nthr; n++) {
			j = thr[n].anum;
			ado = hydpos[j][1] - hydpos[j][0];
			dom = hydpos[j][1] - hydpos[j][0];
			// The axis runs from atom j-2 to OG1 and moves only atom j+1, so it depends on the
			// atom order around OG1 rather than on names.
			if (Math.abs(ado) > 1.0) bondRotation(j - 2, j, j + 1, j + 1, dom);
			oatom[j + 1].hbtyp = 5;
		}
	}

	/**
	 * Same rules as serine for the CYS hydrogen about CB-SG, except that a CYS whose atom after SG
	 * is not named HG is skipped.
	 */
	private static void cysteine() {

		int m, n;
		int j, nc, nd, na;
		int ndp = 0;
		int nap = 0;
		double dchi, dhv, dom, ado;
		char cysflg = ' ';

		for (n = 0; n < ncys; n++) {
			j = cys[n].anum;
			nc = 0;

			// if bonded to other Cys, ignore
			if (oatom[j + 1].atName.equals("HG")) {
				int n1 = findAtom(cys[n].firstAt, "HG");
				int n2 = findAtom(cys[n].firstAt, "SG");
				int n3 = findAtom(cys[n].firstAt, "CB");
				int n4 = findAtom(cys[n].firstAt, "CA");

				intern(4, oatom[n1].atcrd[0], oatom[n1].atcrd[1], oatom[n1].atcrd[2],
						oatom[n2].atcrd[0], oatom[n2].atcrd[1], oatom[n2].atcrd[2], 
						oatom[n3].atcrd[0], oatom[n3].atcrd[1], oatom[n3].atcrd[2],	
						oatom[n4].atcrd[0], oatom[n4].atcrd[1], oatom[n4].atcrd[2]);

				hydpos[j][0] = torsAng;
				hydpos[j][1] = hydpos[j][0];	// initialize position
				BioX.wlog(String.format(" Processing: %-4s %4d\n", oatom[j].resName, oatom[j].resNum));

				// scan for contacts
				for (m = 0; m < natom; m++) {
					if (oatom[j].resNum == oatom[m].resNum) {
						;
					} else {
						double dx = oatom[m].atcrd[0] - oatom[j].atcrd[0];
						double dy = oatom[m].atcrd[1] - oatom[j].atcrd[1];
						double dz = oatom[m].atcrd[2] - oatom[j].atcrd[2];
						double dsq = dx * dx + dy * dy + dz * dz;

						if ((oatom[m].hbtyp == 100 && dsq <= d2mscan) ||
							(oatom[m].hbtyp == -100 && dsq <= d2scan) ||
							((oatom[m].hbtyp == 2 || oatom[m].hbtyp ==3 || oatom[m].hbtyp == 5) && dsq <= d2hscan) ||
							(oatom[m].hbtyp < 0 && dsq <= d2scan)) {
							intern(4, oatom[m].atcrd[0], oatom[m].atcrd[1], oatom[m].atcrd[2], 
									oatom[n2].atcrd[0], oatom[n2].atcrd[1], oatom[n2].atcrd[2], 
									oatom[n3].atcrd[0], oatom[n3].atcrd[1], oatom[n3].atcrd[2], 
									oatom[n4].atcrd[0], oatom[n4].atcrd[1], oatom[n4].atcrd[2]);

							BioX.wlog(String.format(" ... contact to: %-4s %4d %-4s %4d: %5.2f %8.1f %8.1f\n", 
								oatom[m].resName, oatom[m].resNum, oatom[m].atName, m, bondDist, 
								bondAng1, torsAng));

							// fill structure data for contacts
							contac[nc].atn = m;
							contac[nc].hb = oatom[m].hbtyp;
							contac[nc].dist = bondDist;
							contac[nc].ang = bondAng1;
							contac[nc].tors = torsAng;
							nc++;

						}
					}
				}

				// classify H-bond capability of contact list
				ndp = 0;
				nap = 0;
				conflv[j] = 0;  					// conflictive level (0, no conflictions)

				for (m = 0; m < nc; m++) {
					if (contac[m].hb == -1 || contac[m].hb == -2 || contac[m].hb == -4 || contac[m].hb == -5 ||
						contac[m].hb == -6 || contac[m].hb == -8 || contac[m].hb == -13 || contac[m].hb == -15 ||
						contac[m].hb == -16 || contac[m].hb == -100) {
						nap++;
						na = contac[m].atn;
						if (Math.abs(contac[m].tors) >= 150.0) {
							dhv = 180.0 - Math.abs(contac[m].tors);
							hydpos[j][1] = 180.0;
							conflv[j] = 4;
							cysflg = 't';
						} else if (contac[m].tors >= 30.0 && contac[m].tors <= 90.0) {
							dhv = Math.abs(contac[m].tors - 60.0);
							hydpos[j][1] = 60.0;
							conflv[j] = 4;
							cysflg = '+';
						} else if (contac[m].tors <= -30.0 && contac[m].tors >= -90.0) {
							dhv = Math.abs(contac[m].tors + 60.0);
							hydpos[j][1] = -60.0;
							conflv[j] = 4;
							cysflg = '-';
						} else {
							cysflg = '?';
						}
					} else if (contac[m].hb == 2 || contac[m].hb == 3 || contac[m].hb == 5 || contac[m].hb == 100) {
						ndp++;
						nd = contac[m].atn;
						if (Math.abs(contac[m].tors) < 30.0) {
							dchi = Math.abs(contac[m].tors);
							hydpos[j][1] = 180.0;
							conflv[j] = 3;
							cysflg = 't';
						} else if (contac[m].tors <= -90.0 && contac[m].tors >= -150.0) {
							dchi = Math.abs(contac[m].tors + 120.0);
							hydpos[j][1] = 60.0;
							conflv[j] = 3;
							cysflg = '+';
						} else if (contac[m].tors >= 90.0 && contac[m].tors <= 150.0) {
							dchi = Math.abs(contac[m].tors - 120.0);
							hydpos[j][1] = -60.0;
							conflv[j] = 3;
							cysflg = '-';
						} else {
							cysflg = '?';
						}
					}
				}

				if (conflv[j] > 0) {
					conflv[j] = 6;
					if (cysflg == 't') {
						hydpos[j][1] = 180.0;
					} else if (cysflg == '+') {
						hydpos[j][1] = 60.0;
					} else {
						hydpos[j][1] = -60.0;
					}
				}
			}
		}

		// position optimized hydrogens using rotatable-bond algorithm
		for (n = 0; n < ncys; n++) {
			j = cys[n].anum;
			ado = hydpos[j][1] - hydpos[j][0];
			dom = hydpos[j][1] - hydpos[j][0];
			if (Math.abs(ado) > 1.0) bondRotation(j - 1, j, j + 1, j + 1, dom);
			// Only an atom actually named HG gets code 5.
			if (oatom[j + 1].atName.equals("HG")) oatom[j + 1].hbtyp = 5;
		}

	}

	/**
	 * Orients each water's two hydrogens, atoms j+1 and j+2 after oxygen j, in cycles. Each cycle
	 * tests every unfinished water's contacts, picks the pair of partners closest to a tetrahedral
	 * angle at the oxygen, aims a hydrogen or a lone-pair point at the first partner and swings
	 * the rest toward the second. Finished waters are flagged by negating anum; cycles repeat with
	 * wider cutoffs until all are done or seven have run.
	 */
	private static void water() {

		int i, k, l, m, n;
		int np1 = 0, np2 = 0, na = 0, nd = 0, nrem;
		int nc, ndp, nap;
		double bsx, bsy, bsz, sign, ang1, ang2, ang3, ang4, ang5, ang6, 
				x, y;
		double tau = 180.0 / Math.acos(-1.0);
		double[] atom0 = new double[3];
		int norig, ntarg, nmin, nmax;
		double rotx, roty, rotz;
		boolean go = true;
		boolean flag = false;

		while (go) {

			// nwcyc counts cycles across the whole run and decides both the extra acceptor rule
			// and the cutoffs.
			nwcyc++;

			// scan waters
			for (n = 0; n < nwat; n++) {

				if (wat[n].anum < 0) {					// i.e., if already processed
					continue;
				}
				// j is the water oxygen; its hydrogens are taken to be j+1 and j+2.
				int j = wat[n].anum;
				nc = 0;

				BioX.wlog(String.format("\n Processing: %-4s %4d\n", oatom[j].resName, oatom[j].resNum));

				for (m = 0; m < natom; m++) {
					if (oatom[j].resNum == oatom[m].resNum) {
						;
					} else {
						double dx = oatom[m].atcrd[0] - oatom[j].atcrd[0];
						double dy = oatom[m].atcrd[1] - oatom[j].atcrd[1];
						double dz = oatom[m].atcrd[2] - oatom[j].atcrd[2];
						double dsq = dx * dx + dy * dy + dz * dz;

						// Same partner test as the residue stages, taken from the oxygen and
						// including atoms of other waters with whatever codes they hold at this
						// moment.
						if ((oatom[m].hbtyp == 100 && dsq <= d2mscan) ||
							(oatom[m].hbtyp == -100 && dsq <= d2scan) ||
							((oatom[m].hbtyp == 2 || oatom[m].hbtyp ==3 || oatom[m].hbtyp == 5) && dsq <= d2hscan) ||
							(oatom[m].hbtyp < 0 && dsq <= d2scan)) {
							// The midpoint of the two hydrogens is the torsion reference, so the
							// partner torsion is measured about the O-H1 bond against the hydrogen
							// midpoint.
							bsx = (oatom[j + 1].atcrd[0] + oatom[j + 2].atcrd[0]) / 2.0;
							bsy = (oatom[j + 1].atcrd[1] + oatom[j + 2].atcrd[1]) / 2.0;
							bsz = (oatom[j + 1].atcrd[2] + oatom[j + 2].atcrd[2]) / 2.0;
							intern(4, oatom[m].atcrd[0], oatom[m].atcrd[1], oatom[m].atcrd[2], 
										oatom[j].atcrd[0], oatom[j].atcrd[1], oatom[j].atcrd[2], 
										oatom[j + 1].atcrd[0], oatom[j + 1].atcrd[1], oatom[j + 1].atcrd[2],  
										bsx, bsy, bsz);

							// Logs atNum here, where the residue stages log the oatom index.
							BioX.wlog(String.format(" ... contact to: %-4s %4d %-4s %4d: %5.2f %8.1f %8.1f\n", 
								oatom[m].resName, oatom[m].resNum, oatom[m].atName, oatom[m].atNum, bondDist, 
								bondAng1, torsAng));

							// fill data for contacts into 'contac' structure
							contac[nc].atn = m;
							contac[nc].hb = oatom[m].hbtyp;
							contac[nc].dist = bondDist;
							contac[nc].ang = bondAng1;
							contac[nc].tors = torsAng;
							nc++;

						}
					}
				}

				// classify H-bond capability of contact list
				ndp = 0;
				nap = 0;

				// cont marks each contact as acceptor (-1), donor (1) or unused (0); na and nd
				// keep the last acceptor and donor found. Codes -3, -7 and -9 join the acceptors
				// only from cycle 3.
				for (k = 0; k < nc; k++) {
					contac[k].cont = 0;
					if (contac[k].hb == -1 || contac[k].hb == -2 || contac[k].hb == -4 || contac[k].hb == -5 ||
						contac[k].hb == -6 || contac[k].hb == -8 || contac[k].hb == -13 || contac[k].hb == -15 ||
						contac[k].hb == -16 || contac[k].hb == -100) {
						nap++;
						na = contac[k].atn;
						contac[k].cont = -1;
					} else if (contac[k].hb == 2 || contac[k].hb == 3 || contac[k].hb == 5 || contac[k].hb == 100) {
						ndp++;
						nd = contac[k].atn;
						contac[k].cont = 1;
					} else if (contac[k].hb == -3 || contac[k].hb == -7 || contac[k].hb == -9) {
						if (nwcyc >= 3) {
							nap++;
							na = contac[k].atn;
							contac[k].cont = -1;
						}
					}
				}

				// rank deviations from tetrahedral angle between contact pairs at the water oxygen atom
				ang1 = 180.0;
				ang2 = 180.0;
				ang3 = 180.0;
				ang4 = 180.0;
				ang5 = 180.0;
				ang6 = 180.0;

				// Each unordered pair of used contacts is measured as the angle partner-O-partner.
				// Pairs closer than 30 degrees count as one direction and remove two from the
				// counts, which can leave fewer than two partners for the branch test below; two
				// acceptors 20 degrees apart with nothing else drop nap to 0, and the water waits
				// for a later cycle.
				if (ndp + nap >= 2) {
					for (k = 0; k < nc - 1; k++) {
						for (l = k; l < nc; l++) {
							// Pairs with an unused contact are skipped, and so is l == k, since l
							// starts at k.
							if (contac[k].cont == 0 || contac[l].cont == 0 || l == k) {
								;
							} else {
								intern(3, oatom[contac[k].atn].atcrd[0], oatom[contac[k].atn].atcrd[1], oatom[contac[k].atn].atcrd[2], 
										oatom[j].atcrd[0], oatom[j].atcrd[1], oatom[j].atcrd[2], 
										oatom[contac[l].atn].atcrd[0], oatom[contac[l].atn].atcrd[1], oatom[contac[l].atn].atcrd[2], 0.0, 0.0, 0.0);

								if (bondAng1 < 30.0) {
									if (contac[k].hb < 0 && contac[l].hb < 0) {
										nap = nap - 2;
									} else if (contac[k].hb > 0 && contac[l].hb > 0) {
										ndp = ndp - 2;
									} else {
										nap--;
										ndp--;
									}
								} else {
									// Deviation from the tetrahedral 109.5 degrees; angles of 100
									// and 150 give 9.5 and 40.5, so np1 and np2 end as the 100
									// degree pair, the strictly smallest deviation.
									bondAng1 = Math.abs(bondAng1 - 109.5);
									if (bondAng1 < ang1) {
										ang6 = ang5;
										ang5 = ang4;
										ang4 = ang3;
										ang3 = ang2;
										ang2 = ang1;
										ang1 = bondAng1;
										np1 = k;
										np2 = l;
									} else if (bondAng1 < ang2) {
										ang6 = ang5;
										ang5 = ang4;
										ang4 = ang3;
										ang3 = ang2;
										ang2 = bondAng1;
									} else if (bondAng1 < ang3) {
										ang6 = ang5;
										ang5 = ang4;
										ang4 = ang3;
										ang3 = bondAng1;
									}
									if (bondAng1 < ang1) {
										ang6 = ang5;
										ang5 = ang4;
										ang4 = ang3;
										ang3 = ang2;
										ang2 = ang1;
										ang1 = bondAng1;
										np1 = k;
										np2 = l;
									} else if (bondAng1 < ang2) {
										ang6 = ang5;
										ang5 = ang4;
										ang4 = ang3;
										ang3 = ang2;
										ang2 = bondAng1;
									} else if (bondAng1 < ang4) {
										ang6 = ang5;
										ang5 = ang4;
										ang4 = bondAng1;
									} else if (bondAng1 < ang5) {
										ang6 = ang5;
										ang5 = bondAng1;
									} else if (bondAng1 < ang6) {
										ang6 = bondAng1;
									}
								}
							}
						}
					}
				}

				// for selecting which polar atom is the best fit
				if (ndp + nap >= 2) {
					// Both acceptors: the nearer becomes np1 unless np1 is coded -100; H1 is aimed
					// at np1, then H2 is swung about the H1-O axis toward np2.
					if (contac[np1].hb < 0 && contac[np2].hb < 0) {
						if (contac[np2].dist < contac[np1].dist && contac[np1].hb != -100) {
							l = np1;
							np1 = np2;
							np2 = l;
						}

						// Load partner, oxygen and hydrogens into columns 1 to 3; rows 4 to 6 are
						// cleared because watRotation transforms all seven rows.
						for (i = 1; i <= 3; i++) {
							watcrd[0][i] = oatom[contac[np1].atn].atcrd[i - 1];
							watcrd[1][i] = oatom[j].atcrd[i - 1];
							watcrd[2][i] = oatom[j + 1].atcrd[i - 1];
							watcrd[3][i] = oatom[j + 2].atcrd[i - 1];
							watcrd[4][i] = 0.0;
							watcrd[5][i] = 0.0;
							watcrd[6][i] = 0.0;
						}

						// Rotations use the oxygen (row 1) as origin and the direction toward the
						// partner (row 0) as the frame axis.
						norig = 1;
						ntarg = 0;
						nmin = 2;
						nmax = 2;
						rotx = 0.0;
						roty = 0.0;
						rotz = 0.0;

						// nexit 1 stops in the axis frame, so columns 4 to 6 hold frame
						// coordinates with the oxygen at the origin and the partner on the z axis.
						watRotation(1, norig, ntarg, nmin, nmax, rotx, roty, rotz);

						// Frame x and y of H1; rotz = -atan(y/x) in degrees turns about the axis
						// until H1 has y = 0. For x = 1, y = 1, rotz is -45 and the new y is
						// sin(-45) + cos(-45) = 0.
						x = watcrd[2][4] - watcrd[1][4];
						y = watcrd[2][5] - watcrd[1][5];
						rotz = -Math.atan(y / x) * tau;
						nmax = 3;

						// nexit 0 applies the turn and maps back to world coordinates; rows 2 and
						// 3 are then committed from columns 4 to 6 into columns 1 to 3.
						watRotation(0, norig, ntarg, nmin, nmax, rotx, roty, rotz);

						for (i = 2; i <= 3; i++) {
							for (m = 1; m <= 3; m++) {
								watcrd[i][m] = watcrd[i][m + 3];
							}
						}

						// Back in the frame, the H1-O-partner angle from intern is the tilt still
						// needed about the frame y axis.
						nmax = 2;
						rotz = 0.0;
						watRotation(1, norig, ntarg, nmin, nmax, rotx, roty, rotz);

						intern(3, watcrd[2][1], watcrd[2][2], watcrd[2][3], 
								watcrd[1][1], watcrd[1][2], watcrd[1][3], 
								watcrd[0][1], watcrd[0][2], watcrd[0][3], 0.0, 0.0, 0.0);
						// H1 at positive frame x needs a negative turn: with H1 at angle theta
						// from the axis, roty = -theta brings its x to 0, so H1 lands on the
						// oxygen-partner line.
						if (watcrd[2][4] > 0.0) {
							sign = -1.0;
						} else {
							sign = 1.0;
						}
						nmax = 3;
						roty = sign * bondAng1;
						watRotation(0, norig, ntarg, nmin, nmax, rotx, roty, rotz);

						for (i = 2; i <= 3; i++) {
							for (m = 1; m <= 3; m++) {
								watcrd[i][m] = watcrd[i][m + 3];
							}
						}

						intern(3, watcrd[0][1], watcrd[0][2], watcrd[0][3],
							watcrd[2][1], watcrd[2][2], watcrd[2][3], watcrd[1][1], watcrd[1][2], watcrd[1][3], 0.0, 0.0, 0.0);

						intern(2, watcrd[0][1], watcrd[0][2], watcrd[0][3], watcrd[1][1], watcrd[1][2], watcrd[1][3], 
							0.0, 0.0, 0.0, 0.0, 0.0, 0.0);

						// Commit the new hydrogen positions to oatom before measuring the second
						// partner.
						for (m = 1; m <= 3; m++) {
							oatom[j + 1].atcrd[m - 1] = watcrd[2][m];
							oatom[j + 2].atcrd[m - 1] = watcrd[3][m];
						}

						// Torsion of H2 about the H1-O bond relative to np2; H2 alone then turns
						// by it about the H1-to-O axis.
						intern(4, oatom[j + 2].atcrd[0], oatom[j + 2].atcrd[1], oatom[j + 2].atcrd[2], 
								oatom[j + 1].atcrd[0], oatom[j + 1].atcrd[1], oatom[j + 1].atcrd[2], 
								oatom[j].atcrd[0], oatom[j].atcrd[1], oatom[j].atcrd[2], 
								oatom[contac[np2].atn].atcrd[0], oatom[contac[np2].atn].atcrd[1], oatom[contac[np2].atn].atcrd[2]);

						bondRotation(j + 1, j, j + 2, j + 2, torsAng);

						intern(3, oatom[contac[np2].atn].atcrd[0], oatom[contac[np2].atn].atcrd[1], oatom[contac[np2].atn].atcrd[2], 
								oatom[j + 2].atcrd[0], oatom[j + 2].atcrd[1], oatom[j + 2].atcrd[2], 
								oatom[j].atcrd[0], oatom[j].atcrd[1], oatom[j].atcrd[2], 0.0, 0.0, 0.0);

						intern(2, oatom[contac[np2].atn].atcrd[0], oatom[contac[np2].atn].atcrd[1], oatom[contac[np2].atn].atcrd[2],
							oatom[j].atcrd[0], oatom[j].atcrd[1], oatom[j].atcrd[2], 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);

						// Both hydrogens now donate and get code 5; the oxygen gets -15, which is
						// in the acceptor list, so later waters can still use it.
						oatom[j].hbtyp = -15;
						oatom[j + 1].hbtyp = 5;
						oatom[j + 2].hbtyp = 5;
						wat[n].anum = -wat[n].anum;          // flagged as having been processed
						nproc++;
					} else if (contac[np1].hb > 0 && contac[np2].hb > 0) {
						if (contac[np2].hb == 100) {
							l = np1;
							np1 = np2;
							np2 = l;
						} else if (contac[np2].dist < contac[np1].dist && contac[np1].hb != 100) {
							l = np1;
							np1 = np2;
							np2 = l;
						}

						for (i = 1; i <= 3; i++) {
							watcrd[0][i] = oatom[contac[np1].atn].atcrd[i - 1];
							watcrd[1][i] = oatom[j].atcrd[i - 1];
							watcrd[2][i] = oatom[j + 1].atcrd[i - 1];
							watcrd[3][i] = oatom[j + 2].atcrd[i - 1];
							watcrd[4][i] = 0.0;
							watcrd[5][i] = 0.0;
							watcrd[6][i] = 0.0;
						}

						lpGeneration();											// calculate lone pair positions watcrd[4..6]

						norig = 1;
						ntarg = 0;
						nmin = 4;
						nmax = 4;
						rotx = 0.0;
						roty = 0.0;
						rotz = 0.0;

						// Same two-step alignment as above but on lone-pair row 4, with rows 2 to
						// 6 committed so the hydrogens and all lone-pair points turn together.
						watRotation(1, norig, ntarg, nmin, nmax, rotx, roty, rotz);
						x = watcrd[4][4] - watcrd[1][4];
						y = watcrd[4][5] - watcrd[1][5];
						rotz = -Math.atan(y / x) * tau;
						nmin = 2;
						nmax = 6;
						watRotation(0, norig, ntarg, nmin, nmax, rotx, roty, rotz);

						for (i = 2; i <= 6; i++) {
							for (m = 1; m <= 3; m++) {
								watcrd[i][m] = watcrd[i][m + 3];
							}
						}

						nmin = 4;
						nmax = 4;
						rotz = 0.0;
						watRotation(1, norig, ntarg, nmin, nmax, rotx, roty, rotz);

						intern(3, watcrd[4][1], watcrd[4][2], watcrd[4][3], 
								watcrd[1][1], watcrd[1][2], watcrd[1][3], 
								watcrd[0][1], watcrd[0][2], watcrd[0][3], 0.0, 0.0, 0.0);

						if (watcrd[4][4] > 0.0) {
							sign = -1.0;
						} else {
							sign = 1.0;
						}

						nmin = 2;
						nmax = 6;
						roty = sign * bondAng1;
						watRotation(0, norig, ntarg, nmin, nmax, rotx, roty, rotz);

						for (i = 2; i <= 6; i++) {
							for (m = 1; m <= 3; m++) {
								watcrd[i][m] = watcrd[i][m + 3];
							}
						}

						intern(3, watcrd[0][1], watcrd[0][2], watcrd[0][3], 
							watcrd[4][1], watcrd[4][2], watcrd[4][3], watcrd[1][1], watcrd[1][2], watcrd[1][3], 0.0, 0.0, 0.0);

						intern(2, watcrd[0][1], watcrd[0][2], watcrd[0][3], watcrd[1][1], watcrd[1][2], watcrd[1][3],
							0.0, 0.0, 0.0, 0.0, 0.0, 0.0);

						for (m = 1; m <= 3; m++) {
							oatom[j + 1].atcrd[m - 1] = watcrd[2][m];
							oatom[j + 2].atcrd[m - 1] = watcrd[3][m];
						}

						intern(4, watcrd[5][1], watcrd[5][2], watcrd[5][3], 
								watcrd[4][1], watcrd[4][2], watcrd[4][3], 
								oatom[j].atcrd[0], oatom[j].atcrd[1], oatom[j].atcrd[2], 
								oatom[contac[np2].atn].atcrd[0], oatom[contac[np2].atn].atcrd[1],
								oatom[contac[np2].atn].atcrd[2]);

						for (m = 1; m <= 3; m++) {
							atom0[m - 1] = watcrd[4][m];
						}
						// The axis runs from lone-pair point 4 to the oxygen and moves both
						// hydrogens by the torsion of lone-pair point 5 about that axis relative
						// to np2.
						bondRotation(atom0, j, j + 1, j + 2, torsAng);

						intern(3, oatom[contac[np2].atn].atcrd[0], oatom[contac[np2].atn].atcrd[1], oatom[contac[np2].atn].atcrd[2], 
							oatom[j].atcrd[0], oatom[j].atcrd[1], oatom[j].atcrd[2], 
							atom0[0], atom0[1], atom0[2], 0.0, 0.0, 0.0);

						intern(2, oatom[contac[np2].atn].atcrd[0], oatom[contac[np2].atn].atcrd[1], oatom[contac[np2].atn].atcrd[2], 
							oatom[j].atcrd[0], oatom[j].atcrd[1], oatom[j].atcrd[2],
							0.0, 0.0, 0.0, 0.0, 0.0, 0.0);

						// Oxygen code 0 fails every partner test, so later scans no longer count
						// this oxygen.
						oatom[j].hbtyp = 0;
						oatom[j + 1].hbtyp = 5;
						oatom[j + 2].hbtyp = 5;

						wat[n].anum = -wat[n].anum;          // flagged as having been processed
						nproc++;
					} else if (contac[np1].hb != 100 && contac[np2].hb != 100) {

						// one acceptor and one donor, acceptor first
						if (contac[np1].hb > 0) {
							l = np1;
							np1 = np2;
							np2 = l;
						}

						for (i = 1; i <= 3; i++) {
							watcrd[0][i] = oatom[contac[np1].atn].atcrd[i - 1];
							watcrd[1][i] = oatom[j].atcrd[i - 1];
							watcrd[2][i] = oatom[j + 1].atcrd[i - 1];
							watcrd[3][i] = oatom[j + 2].atcrd[i - 1];
							watcrd[4][i] = 0.0;
							watcrd[5][i] = 0.0;
							watcrd[6][i] = 0.0;
						}

						norig = 1;
						ntarg = 0;
						nmin = 2;
						nmax = 2;
						rotx = 0.0;
						roty = 0.0;
						rotz = 0.0;

						watRotation(1, norig, ntarg, nmin, nmax, rotx, roty, rotz);
						x = watcrd[2][4] - watcrd[1][4];
						y = watcrd[2][5] - watcrd[1][5];
						rotz = -Math.atan(y / x) * tau;
						nmax = 3;
						watRotation(0, norig, ntarg, nmin, nmax, rotx, roty, rotz);

						for (i = 2; i <= 3; i++) {
							for (m = 1; m <= 3; m++) {
								watcrd[i][m] = watcrd[i][m + 3];
							}
						}

						nmax = 2;
						rotz = 0.0;
						watRotation(1, norig, ntarg, nmin, nmax, rotx, roty, rotz);

						intern(3, watcrd[2][1], watcrd[2][2], watcrd[2][3], 
								watcrd[1][1], watcrd[1][2], watcrd[1][3], 
								watcrd[0][1], watcrd[0][2], watcrd[0][3], 0.0, 0.0, 0.0);

						if (watcrd[2][4] > 0.0) {
							sign = -1.0;
						} else {
							sign = 1.0;
						}

						nmax = 3;
						roty = sign * bondAng1;
						watRotation(0, norig, ntarg, nmin, nmax, rotx, roty, rotz);

						for (i = 2; i <= 3; i++) {
							for (m = 1; m <= 3; m++) {
								watcrd[i][m] = watcrd[i][m + 3];
							}
						}

						intern(3, watcrd[0][1], watcrd[0][2], watcrd[0][3], 
							watcrd[2][1], watcrd[2][2], watcrd[2][3], watcrd[1][1], watcrd[1][2], watcrd[1][3], 0.0, 0.0, 0.0);

						intern(2, watcrd[0][1], watcrd[0][2], watcrd[0][3], watcrd[1][1], watcrd[1][2], watcrd[1][3],
							0.0, 0.0, 0.0, 0.0, 0.0, 0.0);

						for (m = 1; m <= 3; m++) {
							oatom[j + 1].atcrd[m - 1] = watcrd[2][m];
							oatom[j + 2].atcrd[m - 1] = watcrd[3][m];
						}

						// Lone pairs are built here from the committed hydrogens, since rows 2 and
						// 3 were just updated.
						lpGeneration();											// calculate lone pair positions watcrd[4..6]

						intern(4, watcrd[4][1], watcrd[4][2], watcrd[4][3], 
								oatom[j + 1].atcrd[0], oatom[j + 1].atcrd[1], oatom[j + 1].atcrd[2], 
								oatom[j].atcrd[0], oatom[j].atcrd[1], oatom[j].atcrd[2], 
								oatom[contac[np2].atn].atcrd[0], oatom[contac[np2].atn].atcrd[1], oatom[contac[np2].atn].atcrd[2]);

						bondRotation(j + 1, j, j + 2, j + 2, torsAng);

						intern(3, oatom[contac[np2].atn].atcrd[0], oatom[contac[np2].atn].atcrd[1], oatom[contac[np2].atn].atcrd[2], 
							oatom[j].atcrd[0], oatom[j].atcrd[1], oatom[j].atcrd[2], 
							oatom[j + 1].atcrd[0], oatom[j + 1].atcrd[1], oatom[j + 1].atcrd[2], 0.0, 0.0, 0.0);

						oatom[j + 1].hbtyp = 5;
						oatom[j + 2].hbtyp = 5;

						wat[n].anum = -wat[n].anum;          // flagged as having been processed
						nproc++;
					} else {

						// metal contact, metal first
						if (contac[np2].hb == 100) {
							l = np1;
							np1 = np2;
							np2 = l;
						}

						for (i = 1; i <= 3; i++) {
							watcrd[0][i] = oatom[contac[np1].atn].atcrd[i - 1];
							watcrd[1][i] = oatom[j].atcrd[i - 1];
							watcrd[2][i] = oatom[j + 1].atcrd[i - 1];
							watcrd[3][i] = oatom[j + 2].atcrd[i - 1];
							watcrd[4][i] = 0.0;
							watcrd[5][i] = 0.0;
							watcrd[6][i] = 0.0;
						}

						lpGeneration();

						norig = 1;
						ntarg = 0;
						nmin = 6;
						nmax = 6;
						rotx = 0.0;
						roty = 0.0;
						rotz = 0.0;

						watRotation(1, norig, ntarg, nmin, nmax, rotx, roty, rotz);
						x = watcrd[6][4] - watcrd[1][4];
						y = watcrd[6][5] - watcrd[1][5];
						rotz = -Math.atan(y / x) * tau;
						nmin = 2;
						nmax = 6;
						watRotation(0, norig, ntarg, nmin, nmax, rotx, roty, rotz);

						for (i = 2; i <= 6; i++) {
							for (m = 1; m <= 3; m++) {
								watcrd[i][m] = watcrd[i][m + 3];
							}
						}

						nmin = 6;
						nmax = 6;
						rotz = 0.0;
						watRotation(1, norig, ntarg, nmin, nmax, rotx, roty, rotz);

						intern(3, watcrd[6][1], watcrd[6][2], watcrd[6][3], 
								watcrd[1][1], watcrd[1][2], watcrd[1][3], 
								watcrd[0][1], watcrd[0][2], watcrd[0][3], 0.0, 0.0, 0.0);

						if (watcrd[6][4] > 0.0) {
							sign = -1.0;
						} else {
							sign = 1.0;
						}

						nmin = 2;
						nmax = 6;
						roty = sign * bondAng1;
						watRotation(0, norig, ntarg, nmin, nmax, rotx, roty, rotz);

						for (i = 2; i <= 6; i++) {
							for (m = 1; m <= 3; m++) {
								watcrd[i][m] = watcrd[i][m + 3];
							}
						}

						intern(3, watcrd[0][1], watcrd[0][2], watcrd[0][3], 
							watcrd[6][1], watcrd[6][2], watcrd[6][3], watcrd[1][1], watcrd[1][2], watcrd[1][3], 0.0, 0.0, 0.0);

						intern(2, watcrd[0][1], watcrd[0][2], watcrd[0][3], watcrd[1][1], watcrd[1][2], watcrd[1][3],
							0.0, 0.0, 0.0, 0.0, 0.0, 0.0);

						for (m = 1; m <= 3; m++) {
							oatom[j + 1].atcrd[m - 1] = watcrd[2][m];
							oatom[j + 2].atcrd[m - 1] = watcrd[3][m];
						}

						intern(4, oatom[j + 1].atcrd[0], oatom[j + 1].atcrd[1], oatom[j + 1].atcrd[2], 
								watcrd[6][1], watcrd[6][2], watcrd[6][3], 
								oatom[j].atcrd[0], oatom[j].atcrd[1], oatom[j].atcrd[2], 
								oatom[contac[np2].atn].atcrd[0], oatom[contac[np2].atn].atcrd[1], oatom[contac[np2].atn].atcrd[2]);

						for (m = 1; m <= 3; m++) {
							atom0[m - 1] = watcrd[6][m];
						}

						bondRotation(atom0, j, j + 1, j + 2, torsAng);

						intern(3, oatom[contac[np2].atn].atcrd[0], oatom[contac[np2].atn].atcrd[1], oatom[contac[np2].atn].atcrd[2], 
							oatom[j + 1].atcrd[0], oatom[j + 1].atcrd[1], oatom[j + 1].atcrd[2], 
							oatom[j].atcrd[0], oatom[j].atcrd[1], oatom[j].atcrd[2], 0.0, 0.0, 0.0);

						intern(2, oatom[contac[np2].atn].atcrd[0], oatom[contac[np2].atn].atcrd[1], oatom[contac[np2].atn].atcrd[2], 
							oatom[j].atcrd[0], oatom[j].atcrd[1], oatom[j].atcrd[2],
							0.0, 0.0, 0.0, 0.0, 0.0, 0.0);

						oatom[j + 1].hbtyp = 5;
						oatom[j + 2].hbtyp = 5;

						wat[n].anum = -wat[n].anum;          // flagged as having been processed
						nproc++;
					}
				} else if (ndp + nap == 1) {

					// for only one acceptor-capable heavy atom
					if (nap == 1) {
						for (i = 1; i <= 3; i++) {
							watcrd[0][i] = oatom[na].atcrd[i - 1];
							watcrd[1][i] = oatom[j].atcrd[i - 1];
							watcrd[2][i] = oatom[j + 1].atcrd[i - 1];
							watcrd[3][i] = oatom[j + 2].atcrd[i - 1];
							watcrd[4][i] = 0.0;
							watcrd[5][i] = 0.0;
							watcrd[6][i] = 0.0;
						}

						norig = 1;
						ntarg = 0;
						nmin = 2;
						nmax = 2;
						rotx = 0.0;
						roty = 0.0;
						rotz = 0.0;

						watRotation(1, norig, ntarg, nmin, nmax, rotx, roty, rotz);
						x = watcrd[2][4] - watcrd[1][4];
						y = watcrd[2][5] - watcrd[1][5];
						rotz = -Math.atan(y / x) * tau;
						nmax = 3;
						watRotation(0, norig, ntarg, nmin, nmax, rotx, roty, rotz);

						for (i = 2; i <= 3; i++) {
							for (m = 1; m <= 3; m++) {
								watcrd[i][m] = watcrd[i][m + 3];
							}
						}

						nmax = 2;
						rotz = 0.0;
						watRotation(1, norig, ntarg, nmin, nmax, rotx, roty, rotz);

						intern(3, watcrd[2][1], watcrd[2][2], watcrd[2][3], 
								watcrd[1][1], watcrd[1][2], watcrd[1][3], 
								watcrd[0][1], watcrd[0][2], watcrd[0][3], 0.0, 0.0, 0.0);

						if (watcrd[2][4] > 0.0) {
							sign = -1.0;
						} else {
							sign = 1.0;
						}

						nmax = 3;
						roty = sign * bondAng1;
						watRotation(0, norig, ntarg, nmin, nmax, rotx, roty, rotz);

						for (i = 2; i <= 3; i++) {
							for (m = 1; m <= 3; m++) {
								watcrd[i][m] = watcrd[i][m + 3];
							}
						}

						intern(3, watcrd[0][1], watcrd[0][2], watcrd[0][3], 
							watcrd[2][1], watcrd[2][2], watcrd[2][3], watcrd[1][1], watcrd[1][2], watcrd[1][3], 0.0, 0.0, 0.0);

						intern(2, watcrd[0][1], watcrd[0][2], watcrd[0][3], watcrd[1][1], watcrd[1][2], watcrd[1][3], 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);

						for (m = 1; m <= 3; m++) {
							oatom[j + 1].atcrd[m - 1] = watcrd[2][m];
							oatom[j + 2].atcrd[m - 1] = watcrd[3][m];
						}

						// nd = 0 means no candidate found; in that case only H1 is coded 5 and the
						// water is still marked done.
						nd = 0;
						if (nc >= 2) {
							ang1 = 180.0;
							for (i = 0; i < nc; i++) {
								if (contac[i].atn == na) {
									continue;
								} else {
									intern(3, oatom[na].atcrd[0], oatom[na].atcrd[1], oatom[na].atcrd[2], 
											oatom[j].atcrd[0], oatom[j].atcrd[1], oatom[j].atcrd[2], 
											oatom[contac[i].atn].atcrd[0], oatom[contac[i].atn].atcrd[1], oatom[contac[i].atn].atcrd[2], 
											0.0, 0.0, 0.0);
									if (bondAng1 < 30.0) {
										continue;
									} else {
										// Contacts at 60 and 115 degrees give deviations 49.5 and
										// 5.5, so the 115 degree contact is picked.
										bondAng1 = Math.abs(bondAng1 - 109.5);
										if (bondAng1 < ang1) {
											ang1 = bondAng1;
											nd = contac[i].atn;
										}
									}
								}
							}

							if (nd != 0) {
								flag = false;
							} else {
								oatom[j + 1].hbtyp = 5;
								wat[n].anum = -wat[n].anum;      // flagged as having been processed
								nproc++;
								flag = true;
							}

							if (!flag) {
								lpGeneration();						// calculate lone pair positions watcrd[4..6]
								intern(4, watcrd[4][1], watcrd[4][2], watcrd[4][3], 
										oatom[j + 1].atcrd[0], oatom[j + 1].atcrd[1], oatom[j + 1].atcrd[2], 
										oatom[j].atcrd[0], oatom[j].atcrd[1], oatom[j].atcrd[2], 
										oatom[nd].atcrd[0], oatom[nd].atcrd[1], oatom[nd].atcrd[2]);

								bondRotation(j + 1, j, j + 2, j + 2, torsAng);

								intern(3, oatom[nd].atcrd[0], oatom[nd].atcrd[1], oatom[nd].atcrd[2],
										oatom[j].atcrd[0], oatom[j].atcrd[1], oatom[j].atcrd[2], 
										oatom[j + 1].atcrd[0], oatom[j + 1].atcrd[1], oatom[j + 1].atcrd[2], 0.0, 0.0, 0.0);

								oatom[j + 1].hbtyp = 5;
								oatom[j + 2].hbtyp = 5;

								wat[n].anum = -wat[n].anum;      // flagged as having been processed
								nproc++;
							}
						} else {
							oatom[j + 1].hbtyp = 5;
							wat[n].anum = -wat[n].anum;      // flagged as having been processed
							nproc++;
						}
					} else if (ndp == 1) {

						// for only one donor-capable atom
						for (i = 1; i <= 3; i++) {
							watcrd[0][i] = oatom[nd].atcrd[i - 1];
							watcrd[1][i] = oatom[j].atcrd[i - 1];
							watcrd[2][i] = oatom[j + 1].atcrd[i - 1];
							watcrd[3][i] = oatom[j + 2].atcrd[i - 1];
							watcrd[4][i] = 0.0;
							watcrd[5][i] = 0.0;
							watcrd[6][i] = 0.0;
						}

						lpGeneration();

						norig = 1;
						ntarg = 0;
						nmin = 4;
						nmax = 4;
						rotx = 0.0;
						roty = 0.0;
						rotz = 0.0;

						watRotation(1, norig, ntarg, nmin, nmax, rotx, roty, rotz);
						x = watcrd[4][4] - watcrd[1][4];
						y = watcrd[4][5] - watcrd[1][5];
						rotz = -Math.atan(y / x) * tau;
						nmin = 2;
						nmax = 6;
						watRotation(0, norig, ntarg, nmin, nmax, rotx, roty, rotz);

						for (i = 2; i <= 6; i++) {
							for (m = 1; m <= 3; m++) {
								watcrd[i][m] = watcrd[i][m + 3];
							}
						}

						nmin = 4;
						nmax = 4;
						rotz = 0.0;
						watRotation(1, norig, ntarg, nmin, nmax, rotx, roty, rotz);

						intern(3, watcrd[4][1], watcrd[4][2], watcrd[4][3], 
								watcrd[1][1], watcrd[1][2], watcrd[1][3], 
								watcrd[0][1], watcrd[0][2], watcrd[0][3], 0.0, 0.0, 0.0);

						if (watcrd[4][4] > 0.0) {
							sign = -1.0;
						} else {
							sign = 1.0;
						}

						nmin = 2;
						nmax = 6;
						roty = sign * bondAng1;
						watRotation(0, norig, ntarg, nmin, nmax, rotx, roty, rotz);

						for (i = 2; i <= 6; i++) {
							for (m = 1; m <= 3; m++) {
								watcrd[i][m] = watcrd[i][m + 3];
							}
						}

						intern(3, watcrd[0][1], watcrd[0][2], watcrd[0][3], 
							watcrd[4][1], watcrd[4][2], watcrd[4][3], watcrd[1][1], watcrd[1][2], watcrd[1][3], 0.0, 0.0, 0.0);

						intern(2, watcrd[0][1], watcrd[0][2], watcrd[0][3], watcrd[1][1], watcrd[1][2], watcrd[1][3], 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);

						for (m = 1; m <= 3; m++) {
							oatom[j + 1].atcrd[m - 1] = watcrd[2][m];
							oatom[j + 2].atcrd[m - 1] = watcrd[3][m];
						}

						na = 0;
						if (nc >= 2) {
							ang1 = 180.0;
							for (i = 0; i < nc; i++) {
								if (contac[i].atn == nd) {
									continue;
								} else {
									intern(3, oatom[nd].atcrd[0], oatom[nd].atcrd[1], oatom[nd].atcrd[2], 
											oatom[j].atcrd[0], oatom[j].atcrd[1], oatom[j].atcrd[2], 
											oatom[contac[i].atn].atcrd[0], oatom[contac[i].atn].atcrd[1], oatom[contac[i].atn].atcrd[2], 
											0.0, 0.0, 0.0);
									if (bondAng1 < 30.0) {
										continue;
									} else {
										bondAng1 = Math.abs(bondAng1 - 109.5);
										if (bondAng1 < ang1) {
											ang1 = bondAng1;
											na = contac[i].atn;
										}
									}
								}
							}

							// Without a usable second contact the water is marked done after the
							// first alignment, with no code changes.
							if (na != 0) {
								flag = false;
							} else {
								wat[n].anum = -wat[n].anum;      // flagged as having been processed
								nproc++;
								flag = true;
							}

							if (!flag) {
								intern(4, oatom[j + 1].atcrd[0], oatom[j + 1].atcrd[1], oatom[j + 1].atcrd[2], 
										watcrd[4][1], watcrd[4][2], watcrd[4][3], 
										oatom[j].atcrd[0], oatom[j].atcrd[1], oatom[j].atcrd[2], 
										oatom[na].atcrd[0], oatom[na].atcrd[1], oatom[na].atcrd[2]);

								for (m = 1; m <= 3; m++) {
									atom0[m - 1] = watcrd[4][m];
								}

								bondRotation(atom0, j, j + 1, j + 2, torsAng);

								intern(3, oatom[na].atcrd[0], oatom[na].atcrd[1], oatom[na].atcrd[2], 
											oatom[j + 1].atcrd[0], oatom[j + 1].atcrd[1], oatom[j + 1].atcrd[2], 
											oatom[j].atcrd[0], oatom[j].atcrd[1], oatom[j].atcrd[2], 0.0, 0.0, 0.0);

								intern(2, oatom[na].atcrd[0], oatom[na].atcrd[1], oatom[na].atcrd[2], 
											oatom[j].atcrd[0], oatom[j].atcrd[1], oatom[j].atcrd[2], 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);

								oatom[j + 1].hbtyp = 5;
								oatom[j + 2].hbtyp = 5;

								wat[n].anum = -wat[n].anum;      // flagged as having been processed
								nproc++;
							}
						} else {
							wat[n].anum = -wat[n].anum;      // flagged as having been processed
							nproc++;
						}
					}
				}
			}

			BioX.wlog(String.format(" Cycle %3d:%4d of %4d water molecules oriented ...\n", nwcyc, nproc, nwat));
			// Waters left for another cycle; every branch that moves a water also flags it, so
			// unflagged waters are still unmoved.
			nrem = nwat - nproc;

			// scan longer distances until all waters oriented
			if (nwcyc == 1 && nrem != 0) {
				go = true;
			} else if (nwcyc == 2 && nrem != 0) {
				go = true;
			} else if (nwcyc == 3 && nrem != 0) {
				dscan = 3.5;
				d2scan = dscan * dscan;
				dhscan = dscan - 1.0;
				d2hscan = dhscan * dhscan;
				dmscan = dscan - 0.5;
				d2mscan = dmscan * dmscan;
				go = true;
			} else if (nwcyc == 4 && nrem != 0) {
				dscan = 4.0;
				d2scan = dscan * dscan;
				dhscan = dscan - 1.0;
				d2hscan = dhscan * dhscan;
				dmscan = dscan - 0.5;
				d2mscan = dmscan * dmscan;
				go = true;
			} else if (nwcyc == 5 && nrem != 0) {
				dscan = 4.5;
				d2scan = dscan * dscan;
				dhscan = dscan - 1.0;
				d2hscan = dhscan * dhscan;
				dmscan = dscan - 0.5;
				d2mscan = dmscan * dmscan;
				go = true;
			} else if (nwcyc == 6 && nrem != 0) {
				dscan = 5.0;
				d2scan = dscan * dscan;
				dhscan = dscan - 1.0;
				d2hscan = dhscan * dhscan;
				dmscan = dscan - 0.5;
				d2mscan = dmscan * dmscan;
				go = true;
			} else if (nrem != 0) {
				BioX.wlog(String.format(" %4d Water(s) have not been oriented !\n", nrem));
				go = false;
			} else {
				go = false;
			}

		}

	}

	/**
	 * Exchange sort into ascending dist: each position i takes the smallest later value by swaps,
	 * and the four fields are swapped one by one. Distances 5, 2, 3 become 2, 5, 3 at i = 0 and 2,
	 * 3, 5 at i = 1.
	 */
	private static void sorting(DistArray[] sort, int nsort) {
		int ti;
		double tf;
		for (int i = 0; i < nsort; i++) {
			for (int j = i + 1; j < nsort; j++) {
				if (sort[j].dist < sort[i].dist) {			// swap into ascending distance order
					tf = sort[i].dist;
					sort[i].dist = sort[j].dist;
					sort[j].dist = tf;
					ti = sort[i].anum;
					sort[i].anum = sort[j].anum;
					sort[j].anum = ti;
					ti = sort[i].rnum;
					sort[i].rnum = sort[j].rnum;
					sort[j].rnum = ti;
					ti = sort[i].firstAt;
					sort[i].firstAt = sort[j].firstAt;
					sort[j].firstAt = ti;
				}
			}
		}
	}

	/**
	 * Returns the first oatom index at or after firstAt whose name matches, searching to the end
	 * of the list rather than of the residue, or -1 if none matches.
	 */
	private static int findAtom(int firstAt, String name) {										// 'name' is atom name
		for (int i = firstAt; i < natom; i++) {
			if (oatom[i].atName.equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Internal coordinates of up to four points, written to the shared fields. m <= 1 zeros
	 * everything; m = 2 sets only bondDist with both angles 0 and torsAng 180; m = 3 adds bondAng1
	 * (angle 1-2-3) with torsAng 0; any larger m adds bondAng2 (angle 2-3-4) and torsAng (dihedral
	 * 1-2-3-4, -180 to 180). Points beyond the chosen depth are ignored.
	 */
	private static void intern(int m, double x1, double y1, double z1, double x2, double y2, double z2, 
								double x3, double y3, double z3, double x4, double y4, double z4) {

		double sint, cost, cosb, cosa, d1, d2, d3, d4, d5, d6, d7, d8;
		double[] v1 = new double[3];
		double[] v2 = new double[3];
		double[] v3 = new double[3];
		double[] v4 = new double[3];
		double[] v5 = new double[3];
		double[] v6 = new double[3];
		double[] v7 = new double[3];
		double tau = 180.0 / Math.acos(-1.0);						// radians to degrees

		if (m <= 1) {
			bondDist = 0.0;
			bondAng1 = 0.0;
			bondAng2 = 0.0;
			torsAng = 0.0;
			return;
		}

		v1[0] = x1 - x2;
		v1[1] = y1 - y2;
		v1[2] = z1 - z2;
		d1 = Math.sqrt(v1[0] * v1[0] + v1[1] * v1[1] + v1[2] * v1[2]);
		bondDist = d1;

		if (m == 2) {
			bondAng1 = 0.0;
			bondAng2 = 0.0;
			torsAng = 180.0;
			return;
		}

		// Unit vectors from point 2 to points 1 and 3; their dot product is the cosine of angle
		// 1-2-3.
		for (int l = 0; l < 3; l++) {
			v1[l] /= d1;
		}

		v2[0] = x3 - x2;
		v2[1] = y3 - y2;
		v2[2] = z3 - z2;
		d2 = Math.sqrt(v2[0] * v2[0] + v2[1] * v2[1] + v2[2] * v2[2]);

		for (int l = 0; l < 3; l++) {
			v2[l] /= d2;
		}

		cosa = 0.0;

		for (int l = 0; l < 3; l++) {
			cosa += v1[l] * v2[l];
		}

		// Clamping keeps rounding just past plus or minus 1 from making acos return NaN.
		if (cosa > 1.0) {
			cosa = 1.0;
		} else if (cosa < -1.0) {
			cosa = -1.0;
		}
		
		bondAng1 = Math.acos(cosa) * tau;

		if (m == 3) {
			torsAng = 0.0;
			return;
		}

		v3[0] = x2 - x3;
		v3[1] = y2 - y3;
		v3[2] = z2 - z3;
		d3 = Math.sqrt(v3[0] * v3[0] + v3[1] * v3[1] + v3[2] * v3[2]);

		for (int l = 0; l < 3; l++) {
			v3[l] /= d3;
		}

		v4[0] = x4 - x3;
		v4[1] = y4 - y3;
		v4[2] = z4 - z3;
		d4 = Math.sqrt(v4[0] * v4[0] + v4[1] * v4[1] + v4[2] * v4[2]);

		for (int l = 0; l < 3; l++) {
			v4[l] /= d4;
		}

		cosb = 0.0;

		for (int l = 0; l < 3; l++) {
			cosb += v3[l] * v4[l];
		}

		if (cosb > 1.0) {
			cosb = 1.0;
		} else if (cosb < -1.0) {
			cosb = -1.0;
		}

		bondAng2 = Math.acos(cosb) * tau;
		// v5 and v6 are unit normals of planes 1-2-3 and 2-3-4; the angle between them is the
		// torsion magnitude.
		v5[0] = v1[1] * v2[2] - v1[2] * v2[1];
		v5[1] = v1[2] * v2[0] - v1[0] * v2[2];
		v5[2] = v1[0] * v2[1] - v1[1] * v2[0];
		d5 = Math.sqrt(v5[0] * v5[0] + v5[1] * v5[1] + v5[2] * v5[2]);

		for (int l = 0; l < 3; l++) {
			v5[l] /= d5;
		}

		v6[0] = v3[1] * v4[2] - v3[2] * v4[1];
		v6[1] = v3[2] * v4[0] - v3[0] * v4[2];
		v6[2] = v3[0] * v4[1] - v3[1] * v4[0];
		d6 = Math.sqrt(v6[0] * v6[0] + v6[1] * v6[1] + v6[2] * v6[2]);

		for (int l = 0; l < 3; l++) {
			v6[l] /= d6;
		}

		cost = 0.0;

		for (int l = 0; l < 3; l++) {
			cost += v5[l] * v6[l];
		}

		if (cost > 1.0) {
			cost = 1.0;
		} else if (cost < -1.0) {
			cost = -1.0;
		}

		// v2 is already a unit vector, so this renormalisation leaves it unchanged up to rounding.
		d2 = Math.sqrt(v2[0] * v2[0] + v2[1] * v2[1] + v2[2] * v2[2]);

		for (int l = 0; l < 3; l++) {
			v2[l] /= d2;
		}

		// Sign from v5 x v6 against the 2-to-3 direction. Points (1,0,0), (0,0,0), (0,0,1),
		// (0,1,1) give v5 = (0,-1,0), v6 = (1,0,0), cosine 0 and v7 = (0,0,1), along v2, so
		// torsAng = +90.
		v7[0] = v5[1] * v6[2] - v5[2] * v6[1];
		v7[1] = v5[2] * v6[0] - v5[0] * v6[2];
		v7[2] = v5[0] * v6[1] - v5[1] * v6[0];
		d7 = Math.sqrt(v7[0] * v7[0] + v7[1] * v7[1] + v7[2] * v7[2]);

		// When the normals are parallel, torsion 0 or 180, d7 is 0 and d8 falls back to -1, so the
		// sign is negative and an exact 180 comes out as -180.
		if (d2 != 0.0 && d7 != 0.0) {
			d8 = (v2[0] * v7[0] + v2[1] * v7[1] + v2[2] * v7[2]) / (d2 * d7);
		} else {
			d8 = -1.0;
		}

		sint = d7 * d8 / (d5 * d6);

		if (sint < 0.0) {
			torsAng = -Math.acos(cost) * tau;
		} else {
			torsAng = Math.acos(cost) * tau;
		}
	}

	/**
	 * Rotates atoms nmin to nmax by rz degrees about the axis from atom norig to atom ntarg.
	 */
	private static void bondRotation(int norig, int ntarg, int nmin, int nmax, double rz) {
		bondRotation(oatom[norig].atcrd, ntarg, nmin, nmax, rz);
	}

	/** As above, about the axis from the point orig to oatom[ntarg]. */
	private static void bondRotation(double[] orig, int ntarg, int nmin, int nmax, double rz) {

		// The rotation is one 4x4 matrix for row vectors [x y z 1]: translate orig to the origin,
		// turn about x (matr1) to bring the axis into the xz plane, turn about y (matr2) onto z,
		// rotate by rz about z, then undo the turns and the translation in reverse order.
		double v;
		double [][] vec = new double[100][3];
		double [][] mata = new double[4][4];
		double [][] matc = new double[4][4];
		double [][] matt = new double[4][4];
		double [][] matti = new double[4][4];
		double [][] matr1 = new double[4][4];
		double [][] matr1i = new double[4][4];
		double [][] matr2 = new double[4][4];
		double [][] matr2i = new double[4][4];
		double [][] matz = new double[4][4];
		double [][] matf = new double[4][4];
		double tau = 180.0 / Math.acos(-1.0);				// radians to degrees
		// rz is in degrees; 90 becomes pi/2 radians.
		double rotz = rz / tau;

		// vec[1] holds the axis start and vec[0] the axis end; the points to move follow from
		// vec[2].
		for (int m = 0; m < 3; m++) {
			vec[1][m] = orig[m];
			vec[0][m] = oatom[ntarg].atcrd[m];
		}

		// nvar consecutive atoms move; nmin == nmax moves one atom.
		int nvar = nmax - nmin + 1;

		for (int n = 0; n < nvar; n++) {
			for (int m = 0; m < 3; m++) {
				vec[n + 2][m] = oatom[n + nmin].atcrd[m];
			}
		}

		matt[0][0] = 1.0;
		matt[0][1] = 0.0;
		matt[0][2] = 0.0;
		matt[0][3] = 0.0;
		matt[1][0] = 0.0;
		matt[1][1] = 1.0;
		matt[1][2] = 0.0;
		matt[1][3] = 0.0;
		matt[2][0] = 0.0;
		matt[2][1] = 0.0;
		matt[2][2] = 1.0;
		matt[2][3] = 0.0;
		matt[3][0] = -vec[1][0];
		matt[3][1] = -vec[1][1];
		matt[3][2] = -vec[1][2];
		matt[3][3] = 1.0;

		matti[0][0] = 1.0;
		matti[0][1] = 0.0;
		matti[0][2] = 0.0;
		matti[0][3] = 0.0;
		matti[1][0] = 0.0;
		matti[1][1] = 1.0;
		matti[1][2] = 0.0;
		matti[1][3] = 0.0;
		matti[2][0] = 0.0;
		matti[2][1] = 0.0;
		matti[2][2] = 1.0;
		matti[2][3] = 0.0;
		matti[3][0] = vec[1][0];
		matti[3][1] = vec[1][1];
		matti[3][2] = vec[1][2];
		matti[3][3] = 1.0;

		// a, b, c is the unit axis direction and v = sqrt(b^2 + c^2). matr1 sends (a, b, c) to (a,
		// 0, v) and matr2 sends that to (0, 0, 1), so the z turn is about the bond.
		double vl = Math.sqrt(Math.pow(vec[0][0] - vec[1][0], 2.0) + Math.pow(vec[0][1] - vec[1][1], 2.0) + Math.pow(vec[0][2] - vec[1][2], 2.0));
		double a = (vec[0][0] - vec[1][0]) / vl;
		double b = (vec[0][1] - vec[1][1]) / vl;
		double c = (vec[0][2] - vec[1][2]) / vl;
		v = Math.sqrt(b * b + c * c);

		matr1[0][0] = 1.0;
		matr1[0][1] = 0.0;
		matr1[0][2] = 0.0;
		matr1[0][3] = 0.0;
		matr1[1][0] = 0.0;
		matr1[1][1] = c / v;
		matr1[1][2] = b / v;
		matr1[1][3] = 0.0;
		matr1[2][0] = 0.0;
		matr1[2][1] = -b / v;
		matr1[2][2] = c / v;
		matr1[2][3] = 0.0;
		matr1[3][0] = 0.0;
		matr1[3][1] = 0.0;
		matr1[3][2] = 0.0;
		matr1[3][3] = 1.0;

		matr1i[0][0] = 1.0;
		matr1i[0][1] = 0.0;
		matr1i[0][2] = 0.0;
		matr1i[0][3] = 0.0;
		matr1i[1][0] = 0.0;
		matr1i[1][1] = c / v;
		matr1i[1][2] = -b / v;
		matr1i[1][3] = 0.0;
		matr1i[2][0] = 0.0;
		matr1i[2][1] = b / v;
		matr1i[2][2] = c / v;
		matr1i[2][3] = 0.0;
		matr1i[3][0] = 0.0;
		matr1i[3][1] = 0.0;
		matr1i[3][2] = 0.0;
		matr1i[3][3] = 1.0;

		matr2[0][0] = v;
		matr2[0][1] = 0.0;
		matr2[0][2] = a;
		matr2[0][3] = 0.0;
		matr2[1][0] = 0.0;
		matr2[1][1] = 1.0;
		matr2[1][2] = 0.0;
		matr2[1][3] = 0.0;
		matr2[2][0] = -a;
		matr2[2][1] = 0.0;
		matr2[2][2] = v;
		matr2[2][3] = 0.0;
		matr2[3][0] = 0.0;
		matr2[3][1] = 0.0;
		matr2[3][2] = 0.0;
		matr2[3][3] = 1.0;

		matr2i[0][0] = v;
		matr2i[0][1] = 0.0;
		matr2i[0][2] = -a;
		matr2i[0][3] = 0.0;
		matr2i[1][0] = 0.0;
		matr2i[1][1] = 1.0;
		matr2i[1][2] = 0.0;
		matr2i[1][3] = 0.0;
		matr2i[2][0] = a;
		matr2i[2][1] = 0.0;
		matr2i[2][2] = v;
		matr2i[2][3] = 0.0;
		matr2i[3][0] = 0.0;
		matr2i[3][1] = 0.0;
		matr2i[3][2] = 0.0;
		matr2i[3][3] = 1.0;

		// Turn about z; for a row vector the new x is x cos - y sin and the new y is x sin + y
		// cos.
		matz[0][0] = Math.cos(rotz);
		matz[0][1] = Math.sin(rotz);
		matz[0][2] = 0.0;
		matz[0][3] = 0.0;
		matz[1][0] = -Math.sin(rotz);
		matz[1][1] = Math.cos(rotz);
		matz[1][2] = 0.0;
		matz[1][3] = 0.0;
		matz[2][0] = 0.0;
		matz[2][1] = 0.0;
		matz[2][2] = 1.0;
		matz[2][3] = 0.0;
		matz[3][0] = 0.0;
		matz[3][1] = 0.0;
		matz[3][2] = 0.0;
		matz[3][3] = 1.0;

		// The product is accumulated left to right as T R1 R2 Z, then the inverses of R2, R1 and
		// T, the order in which a row-vector point meets them.
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				mata[i][j] = matt[i][j];
			}
		}

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				matc[i][j] = 0.0;
				for (int k = 0; k < 4; k++) {
					matc[i][j] += mata[i][k] * matr1[k][j];
				}
			}
		}

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				mata[i][j] = matc[i][j];
			}
		}

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				matc[i][j] = 0.0;
				for (int k = 0; k < 4; k++) {
					matc[i][j] += mata[i][k] * matr2[k][j];
				}
			}
		}

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				mata[i][j] = matc[i][j];
			}
		}

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				matc[i][j] = 0.0;
				for (int k = 0; k < 4; k++) {
					matc[i][j] += mata[i][k] * matz[k][j];
				}
			}
		}

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				mata[i][j] = matc[i][j];
			}
		}

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				matc[i][j] = 0.0;
				for (int k = 0; k < 4; k++) {
					matc[i][j] += mata[i][k] * matr2i[k][j];
				}
			}
		}

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				mata[i][j] = matc[i][j];
			}
		}

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				matc[i][j] = 0.0;
				for (int k = 0; k < 4; k++) {
					matc[i][j] += mata[i][k] * matr1i[k][j];
				}
			}
		}

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				mata[i][j] = matc[i][j];
			}
		}

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				matc[i][j] = 0.0;
				for (int k = 0; k < 4; k++) {
					matc[i][j] += mata[i][k] * matti[k][j];
				}
			}
		}

		// Each point goes in the first row of mata, so the first row of the product is the moved
		// point.
		for (int n = 0; n < nvar; n++) {

			mata[0][0] = vec[n + 2][0];
			mata[0][1] = vec[n + 2][1];
			mata[0][2] = vec[n + 2][2];
			mata[0][3] = 1.0;
			mata[1][0] = 0.0;
			mata[1][1] = 0.0;
			mata[1][2] = 0.0;
			mata[1][3] = 0.0;
			mata[2][0] = 0.0;
			mata[2][1] = 0.0;
			mata[2][2] = 0.0;
			mata[2][3] = 0.0;
			mata[3][0] = 0.0;
			mata[3][1] = 0.0;
			mata[3][2] = 0.0;
			mata[3][3] = 0.0;

			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 4; j++) {
					matf[i][j] = 0.0;
					for (int k = 0; k < 4; k++) {
						matf[i][j] += mata[i][k] * matc[k][j];
					}
				}
			}

			// Results are written one slot lower, into vec[n+1]; vec[n+2] is read first, so no
			// unread point is overwritten.
			vec[n + 1][0] = matf[0][0];
			vec[n + 1][1] = matf[0][1];
			vec[n + 1][2] = matf[0][2];

		}

		// Moved points go back to the same consecutive oatom indices they came from.
		for (int n = 0; n < nvar; n++) {
			for (int m = 0; m < 3; m++) {
				oatom[n + nmin].atcrd[m] = vec[n + 1][m];
			}
		}

	}

	/**
	 * Same rotation machinery as bondRotation, applied to all seven watcrd rows with 1-based
	 * indices, the axis from row norig to row ntarg, and turns about x, y and z in that order in
	 * the axis frame. With nexit 1 the undo steps are skipped, so columns 4 to 6 get axis-frame
	 * coordinates; with nexit 0 they get rotated world coordinates. Columns 1 to 3 are not
	 * changed, so callers copy results back themselves.
	 */
	private static void watRotation(int nexit, int norig, int ntarg, int nmin, int nmax, double rx, double ry, double rz) {

		double[][] vec = new double[7][4];
		double[][] mata = new double[5][5];
		double[][] matc = new double[5][5];
		double[][] matt = new double[5][5];
		double[][] matti = new double[5][5];
		double[][] matr1 = new double[5][5];
		double[][] matr1i = new double[5][5];
		double[][] matr2 = new double[5][5];
		double[][] matr2i = new double[5][5];
		double[][] matx = new double[5][5];
		double[][] maty = new double[5][5];
		double[][] matz = new double[5][5];
		double[][] matf = new double[5][5];
		boolean flag = false;
		double tau = 180.0 / Math.acos(-1.0);			// radians to degrees
		double rotx = rx / tau;
		double roty = ry / tau;
		double rotz = rz / tau;

		// Inputs are copied into vec with the same 1-based columns as watcrd.
		for (int n = 0; n <= 6; n++) {
			for (int m = 1; m <= 3; m++) {
				vec[n][m] = watcrd[n][m];
			}
		}

		matt[1][1] = 1.0;
		matt[1][2] = 0.0;
		matt[1][3] = 0.0;
		matt[1][4] = 0.0;
		matt[2][1] = 0.0;
		matt[2][2] = 1.0;
		matt[2][3] = 0.0;
		matt[2][4] = 0.0;
		matt[3][1] = 0.0;
		matt[3][2] = 0.0;
		matt[3][3] = 1.0;
		matt[3][4] = 0.0;
		matt[4][1] = -vec[norig][1];
		matt[4][2] = -vec[norig][2];
		matt[4][3] = -vec[norig][3];
		matt[4][4] = 1.0;

		matti[1][1] = 1.0;
		matti[1][2] = 0.0;
		matti[1][3] = 0.0;
		matti[1][4] = 0.0;
		matti[2][1] = 0.0;
		matti[2][2] = 1.0;
		matti[2][3] = 0.0;
		matti[2][4] = 0.0;
		matti[3][1] = 0.0;
		matti[3][2] = 0.0;
		matti[3][3] = 1.0;
		matti[3][4] = 0.0;
		matti[4][1] = vec[norig][1];
		matti[4][2] = vec[norig][2];
		matti[4][3] = vec[norig][3];
		matti[4][4] = 1.0;

		double vl = Math.sqrt(Math.pow(vec[ntarg][1] - vec[norig][1], 2.0) + Math.pow(vec[ntarg][2] - vec[norig][2], 2.0) + Math.pow(vec[ntarg][3] - vec[norig][3], 2.0));
		double a = (vec[ntarg][1] - vec[norig][1]) / vl;
		double b = (vec[ntarg][2] - vec[norig][2]) / vl;
		double c = (vec[ntarg][3] - vec[norig][3]) / vl;
		double v = Math.sqrt(b * b + c * c);

		matr1[1][1] = 1.0;
		matr1[1][2] = 0.0;
		matr1[1][3] = 0.0;
		matr1[1][4] = 0.0;
		matr1[2][1] = 0.0;
		matr1[2][2] = c / v;
		matr1[2][3] = b / v;
		matr1[2][4] = 0.0;
		matr1[3][1] = 0.0;
		matr1[3][2] = -b / v;
		matr1[3][3] = c / v;
		matr1[3][4] = 0.0;
		matr1[4][1] = 0.0;
		matr1[4][2] = 0.0;
		matr1[4][3] = 0.0;
		matr1[4][4] = 1.0;

		matr1i[1][1] = 1.0;
		matr1i[1][2] = 0.0;
		matr1i[1][3] = 0.0;
		matr1i[1][4] = 0.0;
		matr1i[2][1] = 0.0;
		matr1i[2][2] = c / v;
		matr1i[2][3] = -b / v;
		matr1i[2][4] = 0.0;
		matr1i[3][1] = 0.0;
		matr1i[3][2] = b / v;
		matr1i[3][3] = c / v;
		matr1i[3][4] = 0.0;
		matr1i[4][1] = 0.0;
		matr1i[4][2] = 0.0;
		matr1i[4][3] = 0.0;
		matr1i[4][4] = 1.0;

		matr2[1][1] = v;
		matr2[1][2] = 0.0;
		matr2[1][3] = a;
		matr2[1][4] = 0.0;
		matr2[2][1] = 0.0;
		matr2[2][2] = 1.0;
		matr2[2][3] = 0.0;
		matr2[2][4] = 0.0;
		matr2[3][1] = -a;
		matr2[3][2] = 0.0;
		matr2[3][3] = v;
		matr2[3][4] = 0.0;
		matr2[4][1] = 0.0;
		matr2[4][2] = 0.0;
		matr2[4][3] = 0.0;
		matr2[4][4] = 1.0;

		matr2i[1][1] = v;
		matr2i[1][2] = 0.0;
		matr2i[1][3] = -a;
		matr2i[1][4] = 0.0;
		matr2i[2][1] = 0.0;
		matr2i[2][2] = 1.0;
		matr2i[2][3] = 0.0;
		matr2i[2][4] = 0.0;
		matr2i[3][1] = a;
		matr2i[3][2] = 0.0;
		matr2i[3][3] = v;
		matr2i[3][4] = 0.0;
		matr2i[4][1] = 0.0;
		matr2i[4][2] = 0.0;
		matr2i[4][3] = 0.0;
		matr2i[4][4] = 1.0;

		// Turns about x and y exist only here; for a row vector maty gives new x = x cos + z sin
		// and new z = -x sin + z cos.
		matx[1][1] = 1.0;
		matx[1][2] = 0.0;
		matx[1][3] = 0.0;
		matx[1][4] = 0.0;
		matx[2][1] = 0.0;
		matx[2][2] = Math.cos(rotx);
		matx[2][3] = Math.sin(rotx);
		matx[2][4] = 0.0;
		matx[3][1] = 0.0;
		matx[3][2] = -Math.sin(rotx);
		matx[3][3] = Math.cos(rotx);
		matx[3][4] = 0.0;
		matx[4][1] = 0.0;
		matx[4][2] = 0.0;
		matx[4][3] = 0.0;
		matx[4][4] = 1.0;

		maty[1][1] = Math.cos(roty);
		maty[1][2] = 0.0;
		maty[1][3] = -Math.sin(roty);
		maty[1][4] = 0.0;
		maty[2][1] = 0.0;
		maty[2][2] = 1.0;
		maty[2][3] = 0.0;
		maty[2][4] = 0.0;
		maty[3][1] = Math.sin(roty);
		maty[3][2] = 0.0;
		maty[3][3] = Math.cos(roty);
		maty[3][4] = 0.0;
		maty[4][1] = 0.0;
		maty[4][2] = 0.0;
		maty[4][3] = 0.0;
		maty[4][4] = 1.0;

		matz[1][1] = Math.cos(rotz);
		matz[1][2] = Math.sin(rotz);
		matz[1][3] = 0.0;
		matz[1][4] = 0.0;
		matz[2][1] = -Math.sin(rotz);
		matz[2][2] = Math.cos(rotz);
		matz[2][3] = 0.0;
		matz[2][4] = 0.0;
		matz[3][1] = 0.0;
		matz[3][2] = 0.0;
		matz[3][3] = 1.0;
		matz[3][4] = 0.0;
		matz[4][1] = 0.0;
		matz[4][2] = 0.0;
		matz[4][3] = 0.0;
		matz[4][4] = 1.0;

		for (int i = 1; i <= 4; i++) {
			for (int j = 1; j <= 4; j++) {
				mata[i][j] = matt[i][j];
			}
		}

		for (int i = 1; i <= 4; i++) {
			for (int j = 1; j <= 4; j++) {
				matc[i][j] = 0.0;
				for (int k = 1; k <= 4; k++) {
					matc[i][j] += mata[i][k] * matr1[k][j];
				}
			}
		}

		for (int i = 1; i <= 4; i++) {
			for (int j = 1; j <= 4; j++) {
				mata[i][j] = matc[i][j];
			}
		}

		for (int i = 1; i <= 4; i++) {
			for (int j = 1; j <= 4; j++) {
				matc[i][j] = 0.0;
				for (int k = 1; k <= 4; k++) {
					matc[i][j] += mata[i][k] * matr2[k][j];
				}
			}
		}

		for (int i = 1; i <= 4; i++) {
			for (int j = 1; j <= 4; j++) {
				mata[i][j] = matc[i][j];
			}
		}

		for (int i = 1; i <= 4; i++) {
			for (int j = 1; j <= 4; j++) {
				matc[i][j] = 0.0;
				for (int k = 1; k <= 4; k++) {
					matc[i][j] += mata[i][k] * matx[k][j];
				}
			}
		}

		for (int i = 1; i <= 4; i++) {
			for (int j = 1; j <= 4; j++) {
				mata[i][j] = matc[i][j];
			}
		}

		for (int i = 1; i <= 4; i++) {
			for (int j = 1; j <= 4; j++) {
				matc[i][j] = 0.0;
				for (int k = 1; k <= 4; k++) {
					matc[i][j] += mata[i][k] * maty[k][j];
				}
			}
		}

		for (int i = 1; i <= 4; i++) {
			for (int j = 1; j <= 4; j++) {
				mata[i][j] = matc[i][j];
			}
		}

		for (int i = 1; i <= 4; i++) {
			for (int j = 1; j <= 4; j++) {
				matc[i][j] = 0.0;
				for (int k = 1; k <= 4; k++) {
					matc[i][j] += mata[i][k] * matz[k][j];
				}
			}
		}

		for (int i = 1; i <= 4; i++) {
			for (int j = 1; j <= 4; j++) {
				mata[i][j] = matc[i][j];
			}
		}

		// With nexit 1 the undo steps are skipped and matc still holds T R1 R2 X Y Z, which the
		// point loop below multiplies by.
		if (nexit == 1) flag = true;

		if (!flag) {
			for (int i = 1; i <= 4; i++) {
				for (int j = 1; j <= 4; j++) {
					matc[i][j] = 0.0;
					for (int k = 1; k <= 4; k++) {
						matc[i][j] += mata[i][k] * matr2i[k][j];
					}
				}
			}

			for (int i = 1; i <= 4; i++) {
				for (int j = 1; j <= 4; j++) {
					mata[i][j] = matc[i][j];
				}
			}

			for (int i = 1; i <= 4; i++) {
				for (int j = 1; j <= 4; j++) {
					matc[i][j] = 0.0;
					for (int k = 1; k <= 4; k++) {
						matc[i][j] += mata[i][k] * matr1i[k][j];
					}
				}
			}

			for (int i = 1; i <= 4; i++) {
				for (int j = 1; j <= 4; j++) {
					mata[i][j] = matc[i][j];
				}
			}

			for (int i = 1; i <= 4; i++) {
				for (int j = 1; j <= 4; j++) {
					matc[i][j] = 0.0;
					for (int k = 1; k <= 4; k++) {
						matc[i][j] += mata[i][k] * matti[k][j];
					}
				}
			}

		}

		// All seven rows are transformed, cleared ones included, and the results go to columns 4
		// to 6.
		for (int n = 0; n <= 6; n++) {
			mata[1][1] = vec[n][1];
			mata[1][2] = vec[n][2];
			mata[1][3] = vec[n][3];
			mata[1][4] = 1.0;
			mata[2][1] = 0.0;
			mata[2][2] = 0.0;
			mata[2][3] = 0.0;
			mata[2][4] = 0.0;
			mata[3][1] = 0.0;
			mata[3][2] = 0.0;
			mata[3][3] = 0.0;
			mata[3][4] = 0.0;
			mata[4][1] = 0.0;
			mata[4][2] = 0.0;
			mata[4][3] = 0.0;
			mata[4][4] = 0.0;

			for (int i = 1; i <= 4; i++) {
				for (int j = 1; j <= 4; j++) {
					matf[i][j] = 0.0;
					for (int k = 1; k <= 4; k++) {
						matf[i][j] += mata[i][k] * matc[k][j];
					}
				}
			}

			vec[n][1] = matf[1][1];
			vec[n][2] = matf[1][2];
			vec[n][3] = matf[1][3];

		}

		for (int n = 0; n <= 6; n++) {
			for (int m = 1; m <= 3; m++) {
				watcrd[n][m + 3] = vec[n][m];
			}
		}

	}

	/**
	 * Builds three extra points on the water oxygen from internal coordinates, each 1.0 from the
	 * oxygen: two at 109.4 degrees from H1 with torsions +116.8 and -116.8 relative to H2, one at
	 * 127.75 degrees with torsion 180. They are written to watcrd rows 4, 5 and 6, columns 1 to 3.
	 */
	private static void lpGeneration() {

		int i, j, k, mm;
		int nna, nlp;
		double xx, yy, zz, x, y, z;
		int[][] conn = new int[10][10];
		double[][] lpin = new double[10][4];
		double[][] lpex = new double[10][4];
		double[][] mata = new double[4][4];
		double[][] matb = new double[4][4];
		double[][] matc = new double[4][4];
		// eps converts degrees to radians.
		double eps = Math.acos(-1.0) / 180.0;

		for (i = 0; i < 10; i++) {
			for (j = 0; j < 10; j++) {
				conn[i][j] = 0;
			}
		}

		// conn[i][1] is point i itself and conn[i][2] onward list its ancestors back to point 1:
		// bond partner, angle partner, torsion partner and so on. Points 7 to 9 share the chain 6,
		// 5, 4, 3, 2, 1.
		conn[1][1] = 1;
		conn[2][1] = 2;
		conn[3][1] = 3;
		conn[4][1] = 4;
		conn[5][1] = 5;
		conn[6][1] = 6;
		conn[7][1] = 7;
		conn[8][1] = 8;
		conn[9][1] = 9;
		conn[2][2] = 1;
		conn[3][2] = 2;
		conn[4][2] = 3;
		conn[5][2] = 4;
		conn[6][2] = 5;
		conn[7][2] = 6;
		conn[8][2] = 6;
		conn[9][2] = 6;
		conn[3][3] = 1;
		conn[4][3] = 2;
		conn[5][3] = 3;
		conn[6][3] = 4;
		conn[7][3] = 5;
		conn[8][3] = 5;
		conn[9][3] = 5;
		conn[4][4] = 1;
		conn[5][4] = 2;
		conn[6][4] = 3;
		conn[7][4] = 4;
		conn[8][4] = 4;
		conn[9][4] = 4;
		conn[5][5] = 1;
		conn[6][5] = 2;
		conn[7][5] = 3;
		conn[8][5] = 3;
		conn[9][5] = 3;
		conn[6][6] = 1;
		conn[7][6] = 2;
		conn[8][6] = 2;
		conn[9][6] = 2;
		conn[7][7] = 1;
		conn[8][7] = 1;
		conn[9][7] = 1;
		// Points 1 to 3 are fixed dummies at the origin, (1,0,0) and (1,1,0); points 4, 5 and 6
		// are H2, H1 and the oxygen from watcrd rows 3, 2 and 1.
		lpex[0][1] = 0.0;
		lpex[0][2] = 0.0;
		lpex[0][3] = 0.0;
		lpex[1][1] = 0.0;
		lpex[1][2] = 0.0;
		lpex[1][3] = 0.0;
		lpex[2][1] = 1.0;
		lpex[2][2] = 0.0;
		lpex[2][3] = 0.0;
		lpex[3][1] = 1.0;
		lpex[3][2] = 1.0;
		lpex[3][3] = 0.0;
		lpex[4][1] = watcrd[3][1];
		lpex[4][2] = watcrd[3][2];
		lpex[4][3] = watcrd[3][3];
		lpex[5][1] = watcrd[2][1];
		lpex[5][2] = watcrd[2][2];
		lpex[5][3] = watcrd[2][3];
		lpex[6][1] = watcrd[1][1];
		lpex[6][2] = watcrd[1][2];
		lpex[6][3] = watcrd[1][3];
		// intern with m = mm gives each point only as many internal coordinates as it has
		// ancestors: point 1 none, point 2 a distance, point 3 a distance and angle, later points
		// all three.
		mm = 0;
		for (j = 1; j <= 6; j++) {
			mm++;
			intern(mm, lpex[mm][1], lpex[mm][2], lpex[mm][3], lpex[conn[mm][2]][1],
			lpex[conn[mm][2]][2], lpex[conn[mm][2]][3], lpex[conn[mm][3]][1],
			lpex[conn[mm][3]][2], lpex[conn[mm][3]][3], lpex[conn[mm][4]][1],
			lpex[conn[mm][4]][2], lpex[conn[mm][4]][3]);
			lpin[mm][1] = bondDist;
			lpin[mm][2] = bondAng1;
			lpin[mm][3] = torsAng;
		}
		nlp = 3;

		// Internal coordinates of the three new points, all at unit distance from the oxygen.
		lpin[7][1] = 1.0;
		lpin[7][2] = 109.4;
		lpin[7][3] = 116.8;
		lpin[8][1] = 1.0;
		lpin[8][2] = 109.4;
		lpin[8][3] = -116.8;
		lpin[9][1] = 1.0;
		lpin[9][2] = 127.75;
		lpin[9][3] = 180.0;

		// Each point's position is rebuilt by walking its chain from the root outward, icon
		// counting down from 9 and skipping entries below 2, composing one rotation per link and
		// adding each link's bond length along the current direction.
		for (nna = 1; nna <= (nlp + 6); nna++) {
			mata[1][1] = 1.0;
			mata[1][2] = 0.0;
			mata[1][3] = 0.0;
			mata[2][1] = 0.0;
			mata[2][2] = 1.0;
			mata[2][3] = 0.0;
			mata[3][1] = 0.0;
			mata[3][2] = 0.0;
			mata[3][3] = 1.0;
			xx = 0.0;
			yy = 0.0;
			zz = 0.0;
			int icon = 9;

			for (int m = 1; m <= 9; m++) {
				int n = conn[nna][icon];
				if (n >= 2) {
					// matb is the local rotation for one link built from its angle and torsion;
					// its first column, scaled by the bond length, is that link's step in the
					// current frame.
					matb[1][1] = -Math.cos(lpin[n][2] * eps);
					matb[1][2] = -Math.sin(lpin[n][2] * eps);
					matb[1][3] = 0.0;
					matb[2][1] = Math.sin(lpin[n][2] * eps) * Math.cos(lpin[n][3] * eps);
					matb[2][2] = -(Math.cos(lpin[n][2] * eps) * Math.cos(lpin[n][3] * eps));
					matb[2][3] = -Math.sin(lpin[n][3] * eps);
					matb[3][1] = Math.sin(lpin[n][2] * eps) * Math.sin(lpin[n][3] * eps);
					matb[3][2] = -(Math.cos(lpin[n][2] * eps) * Math.sin(lpin[n][3] * eps));
					matb[3][3] = Math.cos(lpin[n][3] * eps);

					for (i = 1; i <= 3; i++) {
						for (j = 1; j <= 3; j++) {
							matc[i][j] = 0.0;
							for (k = 1; k <= 3; k++) {
								matc[i][j] += mata[i][k] * matb[k][j];
							}
						}
					}

					x = matc[1][1] * lpin[n][1] + xx;
					y = matc[2][1] * lpin[n][1] + yy;
					z = matc[3][1] * lpin[n][1] + zz;
					xx = x;
					yy = y;
					zz = z;
					mata[1][1] = matc[1][1];
					mata[1][2] = matc[1][2];
					mata[1][3] = matc[1][3];
					mata[2][1] = matc[2][1];
					mata[2][2] = matc[2][2];
					mata[2][3] = matc[2][3];
					mata[3][1] = matc[3][1];
					mata[3][2] = matc[3][2];
					mata[3][3] = matc[3][3];
				}
				icon--;
			}

			// Only the new points are kept, stored with x and z negated; the rebuilt positions of
			// points 1 to 6 are discarded.
			if (nna >= 7) {
				lpex[nna][1] = -xx;
				lpex[nna][2] = yy;
				lpex[nna][3] = -zz;
			}
		}

		// Rows 4 to 6 receive points 7 to 9.
		for (int n = 4; n <= 6; n++) {
			for (int m = 1; m <= 3; m++) {
				watcrd[n][m] = lpex[n + 3][m];
			}
		}

	}  

}
