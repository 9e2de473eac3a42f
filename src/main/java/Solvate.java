import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import javax.swing.JOptionPane;

/**
 * Every field and method is static, so a run works on one shared set of stores. autoSolvation
 * replaces the per-atom stores on each call, but zone and highestResNum are kept from one call to
 * the next.
 */
public class Solvate
{
	static final int kMetal = 50;
	
	/**
	 * Head of the singly linked list of atom templates from ReceptorAtomTypes, in file order.
	 * assignOneRecAtomtype, shufflePDB and calculateBonds all walk it from this head, so it must
	 * be filled before prepareInput runs.
	 */
	static RecAtomType recAtom;

	static StructureType rootstr, transferstr;			//Linked list of structures

	/**
	 * Largest original residue number among the accepted input atoms. wat_trs raises it by one for
	 * each new water and stores it in arnum slot 13, so every water gets a number above all input
	 * residues.
	 */
	static int highestResNum = 0;
	
	// Shared solvation state
	static DynArnam arnam;
	/**
	 * arnum holds fourteen integers per atom n at 14*n+k: k=0 atom number, 1 sequential residue
	 * number, 6 H-bond code, 10 molecule index from loadArrays (0 for the receptor), 13 water
	 * residue number. setup also reads slots 7, 8 and 10 as atom indices. arnam, declared just
	 * above, holds three strings per atom at 3*n: template type, residue name and atom name.
	 */
	static DynArnum arnum;
	/**
	 * One display label per atom, indexed by atom number from 1. wat_trs writes labels such as " O
	 * WAT     7 " for new water atoms.
	 */
	static DynArlab arlab;
	/**
	 * Three doubles per atom at 3*n, 3*n+1 and 3*n+2, starting at atom 1. Water atoms and the
	 * temporary lone-pair points of the water being built are written just past the current
	 * numAtoms.
	 */
	static DynCoords coords;
	/**
	 * Partial charge per atom, indexed from 1; loadArrays copies it from the structure atoms and
	 * wat_trs sets -0.60 for water O and 0.30 for each water H.
	 */
	static DynCharge charge;
	/**
	 * Bonding radius per atom from assignElements (br), indexed from 1; water atoms get 1.65 for O
	 * and 1.00 for H.
	 */
	static DynArrad arrad;
	/**
	 * Points that define the solvation zone, three doubles per point starting at index 3. The
	 * store is created once when the class loads, so points picked by selectZoneResidue before a
	 * run stay in place for it.
	 */
	static DynZone zone = new DynZone();
	/**
	 * Number of live atoms in the flat stores. Each water raises it by six while it is being
	 * built, then the three lone-pair points are dropped again.
	 */
	static int numAtoms;
	/**
	 * Two atom numbers per bond at 2*k and 2*k+1, with k starting at 1; updateBonds puts the
	 * higher-numbered atom first.
	 */
	static DynBonds bonds;
	static int numBonds;

	/**
	 * Three atom numbers per angle at 3*k, 3*k+1 and 3*k+2, with the shared atom always in the
	 * middle slot.
	 */
	static DynAngles angles;
	static int numAngles;
	
	/**
	 * Number of active donor-hydrogen vectors. This counter and the LPV, HPV and new-water
	 * counters below are reset at the start of assignWaterMolecules and lowered as vectors are
	 * used up or removed.
	 */
	static int nhev;
	static int nhpv;
	static int nlpv;
	static int nnw;
	/**
	 * naa, nab, nac and natype are set by lpcon_2 for one acceptor: its first three bonded
	 * neighbours and its lone-pair type. The analysis loops reuse them as scratch when they unpack
	 * vec_con.
	 */
	static int naa;
	static int nab;
	static int nac;
	static int natype;
	/**
	 * Index (1 to 3) of the lone pair whose direction lies closest to the partner, as found by
	 * hbgeom3 or megeom3; deletions use it to address lpvlst slot 3*na+ilp-1.
	 */
	static int ilp;
	/**
	 * numAtoms just before the first water is placed; prepareOutput converts only atoms after this
	 * number.
	 */
	static int lastAtomNum;

	/**
	 * Three doubles per atom holding the HEV point for a hydrogen or the HPV point for a
	 * hydrophobic carbon. The two kinds never share an atom index.
	 */
	static DynHevcrd hevcrd;
	/**
	 * Nine doubles per acceptor atom holding up to three lone-pair points; point k (1 to 3) starts
	 * at 9*na+3*(k-1).
	 */
	static DynLpvcrd lpvcrd;
	/**
	 * Scratch coordinates for bondrot_1: target at 0 to 2, origin at 3 to 5, and atom n at
	 * 3*(n+1), which keeps atom slots clear of the first six entries.
	 */
	static DynVect vect;

	/**
	 * 5x5 so that the 4x4 homogeneous matrices can be indexed from 1. bondrot_1, mat_mul and savec
	 * share these two; externCoord1 declares its own local matrices with the same names.
	 */
	static double [][]mata = new double[5][5];
	static double [][]matc = new double[5][5];

	/**
	 * For each hydrogen, halogen or N1-type atom, its first bonded partner. cavity_scan uses it to
	 * choose a donor hydrogen's clearance from the element of that partner.
	 */
	static DynNdsav nd_sav;

	/**
       * Inputs to externCoord1 for the new point: dx is a distance, and ax and tx are an angle and
       * a torsion in degrees. The result comes back in xnew, ynew and znew.
       */
	// distance to new solvent atom
	// angle to new solvent atom
	// torsional angle to new solvent atom
	static double dx, ax, tx, xnew, ynew, znew, a1, a2, a3, d1, dvlp;
	/**
	 * Outputs of internCoord: the 1-2 distance, the 1-2-3 angle, the 2-3-4 angle and the 1-2-3-4
	 * torsion, angles in degrees; callers read them right after the call.
	 */
	static double bondDist = 0d;
	static double bondAng1 = 0d;
	static double bondAng2 = 0d;
	static double torsAng = 0d;
	/**
	 * Midpoint of the two vector points, written by vec_geom and passed on as the water position.
	 */
	static double xp,yp,zp;
	/**
	 * Result flag for cavity_scan. Callers set "o.k." first, and cavity_scan overwrites it only
	 * with "!zne" (outside the zone) or "ster" (clash).
	 */
	static String status;

	/**
	 * Fresh stores replace any left from an earlier run. The stages then run in a fixed order:
	 * templates first, because typing in loadAtomData needs recAtom; then the flat stores; then
	 * placement, which reads numAtoms, bonds and coords as prepareInput left them.
	 */
	public static void autoSolvation()
	{
		arnam = new DynArnam();
		arnum = new DynArnum();
		arlab = new DynArlab();
		coords = new DynCoords();
		arrad = new DynArrad();
		charge = new DynCharge();
		bonds = new DynBonds();
		angles = new DynAngles();
		hevcrd = new DynHevcrd();
		lpvcrd = new DynLpvcrd();
		vect = new DynVect();
		nd_sav = new DynNdsav();

		readRecAtomTypes();
		prepareInput();
		assignWaterMolecules();
	}

	//Reads the receptor atom type definitions into the recAtom list
	private static void readRecAtomTypes()
	{
		// The library directory is joined to the file name as plain text, so it must already end
		// with a path separator.
		String filePath = BioX.libDirectory + "ReceptorAtomTypes";
		File file;

		file = new File(filePath);
		// A missing template file shows an error dialog and ends the whole program with exit
		// status 0, before any solvation state is built.
		if(!file.exists())
		{
			JOptionPane.showMessageDialog(null, "Could not open file <"+"ReceptorAtomTypes"+">","Error", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}

		int n=0, m=0;
		RecAtomType ptr, prev;
		BondPartner bp, prevbp;
		String rnam;
		String []s;
		String line;

		// The list is rebuilt from scratch on each run; prev tracks the tail so each new entry is
		// appended in file order without walking the list.
		recAtom = null;
		prev = null;
		prevbp = null;
		try
		{
			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);
			// The outer loop skips blank lines and lines starting with #. Only a line with exactly
			// one token opens a residue block; lines with more tokens outside a block are ignored.
			while((line = br.readLine()) != null)
			{
				line = line.trim();
				if(line.length() != 0)
				{
					if(line.charAt(0) != '#')
					{
						s = line.split("\\s+");
						if(!s[0].equals("") && s.length == 1)
						{
							m++;
							//First item is the residue name
							rnam = s[0];
							// Lines inside a block are read without the blank and # filtering of
							// the outer loop, so every line up to the one starting with END must
							// be a full atom line with at least name, type and charge.
							while(true)				//Reads atom lines until END
							{
								line = br.readLine();
								line = line.trim();
								s = line.split("\\s+");
								if(s[0].equals("END"))break;
								ptr = new RecAtomType();
								// The first atom of the first block becomes the list head; later
								// atoms, across all residues, are chained after the running tail.
								if(recAtom == null) recAtom = ptr;
								else				prev.next = ptr;
								prev = ptr;
								ptr.next = null;
								ptr.bp = null;
								
								//Data:  name, type, charge, optional bb/sc flag, then bonding partners
								//0			 1		2		3						4+
								ptr.rnam = rnam;							//Residue name
								ptr.name = s[0];							//Atom name
								ptr.type = s[1];							//Atom type
								ptr.q = Double.parseDouble(s[2]);			//Charge
								// Column 3 is parsed as an integer whenever it exists, so bonding
								// partners can only start at column 4, and an atom that lists
								// partners must also carry this flag column.
								if(s.length >= 4) ptr.bb = Integer.parseInt(s[3]);
								// Up to four partner names from columns 4 to 7 become a linked
								// list in column order; more columns are ignored. Example: "CA CT
								// 0.03 1 N C CB HA" gives partners N, C, CB, HA.
								if(s.length >= 5)
								{
									bp = new BondPartner();
									ptr.bp = bp;
									bp.next = null;
									prevbp = bp;
									bp.name = s[4];
								}
								if(s.length >= 6)
								{
									bp = new BondPartner();
									bp.next = null;
									prevbp.next = bp;
									prevbp = bp;
									bp.name = s[5];
								}
								if(s.length >= 7)
								{
									bp = new BondPartner();
									bp.next = null;
									prevbp.next = bp;
									prevbp = bp;
									bp.name = s[6];
								}
								if(s.length >= 8)
								{
									bp = new BondPartner();
									bp.next = null;
									prevbp.next = bp;
									prevbp = bp;
									bp.name = s[7];
								}
							}
						}
					}
				}
			}
			// An IOException skips the rest of the file without a message; the templates read
			// before it are kept.
			br.close();
		}
		catch (IOException e){}
	}

	private static void prepareInput()
	{
		// Both heads must be cleared here, because loadAtomData sets rootstr only when it finds it
		// null.
		rootstr = null;					//Linked list of structures in solvation
		transferstr = null;
		
		//Reads structure including heteroatoms from main program data
		loadAtomData();
		
		//Assign element types and bonds for each structure
		for(StructureType pstr=transferstr; pstr!=null; pstr=pstr.next)
		{
			BioX.logText.append(String.format(" Assign elements for %s\n",pstr.name));
			assignElements(pstr);
			BioX.logText.append(String.format(" Calculate bonds for %s\n",pstr.name));
			calculateBonds(pstr);
		}

		// loadArrays walks from rootstr, which loadAtomData has set to the same first structure as
		// transferstr.
		loadArrays();
	}

	/**
	 * Filters BioX.atom through the templates, groups the kept atoms into residues, splits the
	 * residues into one receptor structure plus one structure per non-amino-acid residue, then
	 * renumbers atoms and residues across all structures.
	 */
	private static void loadAtomData()
	{
		ResidueType pr, rootres, prevr;
		AtomType pat, rootat, prevat;
		StructureType pstr, prevstr, plaststr;
		ReadInType rootin, previn, atin;
		String rnam, atnam;
		
		int natom, nres, currnum, rnum;
		String currnam;

		boolean found;

		int i;

		plaststr = null;
		found = false;
		natom = 0;
		nres = 0;
		currnum = 0;
		currnam = "";
		plaststr = null;
		prevstr = null;
		prevr = null;
		rootres = null;
		prevat = null;
		rootat = null;
		rootin = null;
		previn = null;
		

		//Read in atoms and assign type, coords, etc
		for(int n1=0; n1<BioX.atom.size(); n1++)
		{
			Atom atom = BioX.atom.get(n1);
			atnam = atom.atInputName;
			rnam = atom.atResName;
			rnum = atom.atResNum;

			// Crystal waters are renamed before the residue-change test and before typing, so the
			// templates need only WAT entries for them.
			if((rnam.equals("HOH")) || (rnam.equals("DOD"))) rnam="WAT";		//Crystal waters, potentially <DOD> or <HOH>, set all to <WAT>
			// A new sequential residue starts whenever the number or the name changes. Example:
			// ALA 5, ALA 5, GLY 6, WAT 6 give 1, 1, 2, 3. Residues whose atoms are all rejected
			// still use up a number, so gaps can occur until renumber closes them.
			if((!(currnum == rnum)) || (!currnam.equals(rnam)))
			{
				currnum=rnum;
				currnam=rnam;
				nres++;
			}
			atin = new ReadInType();
			atin.atomName = atnam;
			atin.resName = rnam;
			atin.seqResNum = nres;
			atin.c[0] = atom.coords[0];
			atin.c[1] = atom.coords[1];
			atin.c[2] = atom.coords[2];
			
			//Is this residue amino acid?
			atin.isRec = false;
			// isRec is decided from the residue name before typing, so an atom that later matches
			// a wildcard template and is renamed HET keeps the flag of its original name.
			for(i=0; i<BioX.aacodes.length; i++) { if(atin.resName.equals(BioX.aacodes[i]))	{atin.isRec = true; break;} }
			
			// Only atoms with a matching template join the list; assignOneRecAtomtype also stores
			// the template type on the atom.
			if(assignOneRecAtomtype(atin))		//Is this receptor atom type known?
			{
				if(previn != null)
				{
					previn.next = atin;
				}
				if(rootin == null) rootin = atin;
				atin.next = null;
				previn = atin;
				natom++;
				// atomNum counts only kept atoms, starting at 1, in input order.
				atin.atomNum = natom;
				atin.origResNum = rnum;
				if(atin.origResNum > highestResNum) highestResNum = atin.origResNum;
			}
			else
			{
				// Rejected atoms are only logged; they take no part in bonding or placement and
				// are not removed from BioX.atom.
				BioX.logText.append(String.format(" Atom rejected: %-4s %-4s %4d\n",atin.atomName,atin.resName,rnum));
			}
		}

		BioX.logText.append(String.format(" %d atoms in %d residues read\n",natom,nres));
		BioX.wlog(String.format(" %d atoms in %d residues read\n",natom,nres));
		BioX.wlog(String.format(" Highest residue number: %d\n",highestResNum));

		//All atoms to be retained are now in list pointed at by rootin, in input order.
		//Transfer them into residues, one residue at a time.
		
		rootres = new ResidueType();
		rootat = new AtomType();
		// rootin is used here without a null check, so at least one input atom must match a
		// template.
		updateAtomReadin(rootat,rootin);
		rootres.resName = rootin.resName;		//Copy first resName
		rootres.resNum = rootin.seqResNum;
		rootres.next = null;
		prevr = rootres;
		rootres.firstAt = rootat;
		prevat = rootat;
		rootat.next = null;
		pr = rootres;			//Current residue structure
		pat = rootat;
		// Holds the sequential number of the residue being filled, so the loop below can see where
		// the next residue starts.
		int curres = rootres.resNum;			//Seq number of current residue
		atin = rootin;
		
		rootres.isRec = false;
		for(i=0; i<BioX.aacodes.length; i++) { if(rootres.resName.equals(BioX.aacodes[i]))	{rootres.isRec = true; break;} }

		// Each new atom is first chained after the previous one; when it turns out to start a new
		// residue, that link is cut again.
		for(atin=rootin.next; atin!=null; atin=atin.next)				//Process one atom per loop
		{
			pat = new AtomType();
			pat.next = null;
			updateAtomReadin(pat,atin);
			prevat.next = pat;
			//Is this a new residue?
			if(curres != atin.seqResNum)
			{
				//Start a new residue
				ResidueType newpr = new ResidueType();

				// Cutting here ends the previous residue's atom chain at its own last atom, so
				// each residue's firstAt list holds only its own atoms.
				prevat.next = null;
				prevr.next = newpr;
				prevr = newpr;
				pr = newpr;
				pr.resName = atin.resName;			//Add residue data
				pr.next = null;
				pr.firstAt = pat;
				pr.resNum = pat.seqResNum;
				curres = pr.resNum;

				pr.isRec = false;
				for(i=0; i<BioX.aacodes.length; i++) { if(pr.resName.equals(BioX.aacodes[i]))	{pr.isRec = true; break;} }
			}
			prevat = pat;
		}
		
		//Create a protein structure and one structure per ligand residue

		curres = 0;
		found = false;
		prevstr = null;
		for(pr = rootres; pr!=null; pr=pr.next)
		{
			if(!(curres == pr.firstAt.seqResNum))
			{
				// Only the first amino-acid residue creates the receptor structure. Later
				// amino-acid residues create nothing here and are chained into it afterwards. Any
				// non-amino-acid residue, even one between amino acids, becomes a structure of its
				// own.
				if(pr.isRec && !found)								//Only the first amino acid residue starts the receptor structure
				{
					//Create structure item
					pstr = new StructureType();
					pstr.name = "structure";
					found = true;
					pstr.isRec = true;
					curres = pr.firstAt.seqResNum;
					// The first structure created becomes transferstr and also rootstr, since
					// prepareInput cleared rootstr before this call.
					if(prevstr == null)
					{
						if(rootstr == null) rootstr = pstr;	//this residue first in list
						else				 plaststr.next = pstr;
						transferstr = pstr;
					}
					else						prevstr.next = pstr;
					prevstr = pstr;
					pstr.next = null;

					pstr.isCov = false;
					pstr.firstRes = pr;
				}
				else
				{
					if(!pr.isRec)
					{
						//Must be a ligand
						pstr = new StructureType();
						pstr.isRec = false;
						curres = pr.firstAt.seqResNum;

						if(prevstr == null)
						{
							if(rootstr == null) rootstr = pstr;
							else				plaststr.next = pstr;
							transferstr = pstr;
						}
						else				prevstr.next = pstr;

						prevstr = pstr;

						pstr.next = null;
						pstr.isCov = false;
						pstr.firstRes = pr;
						pstr.name = pstr.firstRes.resName;

						String rn = pstr.firstRes.firstAt.resName;	//For covalent check
						// A four-character residue name ending in C marks a ligand as covalent,
						// for example "LIGC"; the check reads the first atom's residue name.
						if(rn.length() == 4) {if(rn.charAt(3) == 'C') pstr.isCov = true;}		//Covalent ligand
					}
				}
			}
		}

		//Link all receptor residues into the receptor structure
		
		StructureType precstr = null;
		// At most one receptor structure exists, so this loop just finds it or leaves precstr null
		// when there are no amino acids.
		for(pstr=transferstr; pstr!=null; pstr=pstr.next)
		{
			if(pstr.isRec) precstr = pstr;
		}
		
		if(!(precstr==null))
		{
			// Every other amino-acid residue is chained after the first one in its original order,
			// overwriting the next links of the residue list.
			prevr = precstr.firstRes;											//Points to starting residue
			for(pr=rootres; pr!=null; pr=pr.next)								//Append the other receptor residues
			{
				if((pr == precstr.firstRes) || (!pr.isRec)) continue;
				prevr.next = pr;
				prevr = pr;
			}
			//Terminate the receptor residue list at its last receptor residue
			for(pr = precstr.firstRes; pr!=null; pr=pr.next)
			{
				if(pr.isRec) prevr = pr;
				else break;
			}
			prevr.next = null;
		}
		
		for(pstr=transferstr; pstr!=null; pstr=pstr.next)
		{
			// Each ligand structure keeps exactly one residue; without this cut its firstRes would
			// still lead into the rest of the residue list.
			if(!pstr.isRec)pstr.firstRes.next = null;
		}
		
		//Renumber residues, count atoms
		for(pstr=transferstr; pstr!=null; pstr=pstr.next)
		{
			// Residues in each structure are numbered from 1 within that structure, and its atoms
			// are counted for nres and natom.
			natom = 0;
			nres = 0;
			for(pr = pstr.firstRes; pr!=null; pr=pr.next)
			{
				nres++;
				pr.resNum = nres;
				// The loop body is empty; the update part both advances pat and counts the atom.
				for(pat = pr.firstAt; pat!=null; pat=pat.next,natom++);
			}
			pstr.nres = nres;
			pstr.natom = natom;


			//Renumber receptor atoms
			if(pstr.isRec)	shufflePDB(pstr);
		}
		
		// renumber then gives global atom and residue numbers across all structures, in structure
		// order.
		renumber();
	}

    /**
     ***************************************************************************
     *                                                                         *
     *  assignWaterMolecules - Place water molecules at the H-bond donor       *
     *               (HEV), acceptor (LPV) and hydrophobic (HPV) sites.        *
     *                                                                         *
     ***************************************************************************
     */
    private static void assignWaterMolecules() {
        // one slot more than the metal limit, since the list is filled from index 1
        int[] metlst = new int[51];
        double[] v1 = new double[3];
        double[] v2 = new double[3];
        double[] v3 = new double[3];

        BioX.logText.append(" Starting auto solvation module...\n");

        int n1, n2, nrep, nangle;
        char hpflg;
        int m, na, nd, nm, nh, nmet, natlst, nlp;
        double da1, dhx, dhev, vecl, dcrit;
        double vdwfac, hbfac, acrit1, acrit2;
        DynVecCon vec_con = new DynVecCon();
        DynHevLst hevlst = new DynHevLst();
        DynHpvLst hpvlst = new DynHpvLst();
        DynLpvLst lpvlst = new DynLpvLst();

        // Length of an HPV from its carbon, and the base of the default HEV length 3.125-1.05 =
        // 2.075 for a hydrogen on a donor that is not O, N or S.
        dhx = 3.125;

        // Initialize the sites

        nhev = 0;
        // The counters are static, so clearing them here keeps counts from a previous run out of
        // this one.
        nhpv = 0;
        nlpv = 0;
        nnw = 0;

        // Initialize the metal list
        for (n1=1; n1<50; n1++) {
           // Clears slots 1 to 49; a newly created Java array is already all zeros, so this only
           // restates that state.
           metlst[n1] = 0;
        }

        // Assign H-bond type codes to the atoms
        for (n1=1; n1<=numAtoms; n1++) {

            // The string compared is the template type from arnam slot 3*n, not the atom name in
            // slot 3*n+2.
            String atnam = arnam.get(3*n1);

            // Codes in arnum slot 6: positive for donor hydrogens (2 O-H, 16 N-H, 128 S-H),
            // negative for acceptors (-2 O, -4 N, -8 S), 0 for anything else. The acceptor test
            // and cavity_scan use the sign and these exact values.
            if (atnam.equals("HO") || atnam.equals("HW"))  {
                // It's a hydroxyl or water hydrogen
                arnum.put(14*n1+6, 2);
            } else if (atnam.equals("H")  || atnam.equals("H2") ||
                       atnam.equals("H3") || atnam.equals("HN")) {
                // It's a hydrogen attached to a nitrogen
                arnum.put(14*n1+6, 16);
            } else if (atnam.equals("HS")) {
                // It's a hydrogen attached to a sulfur
                arnum.put(14*n1+6, 128);
            } else if (atnam.equals("NB") || atnam.equals("NC") || atnam.equals("NE") || atnam.equals("NM") || atnam.equals("NT")) {
                // It's an electronegative nitrogen
                arnum.put(14*n1+6, -4);
            } else if (atnam.equals("O") || atnam.equals("O2") || atnam.equals("OM") || atnam.equals("OP")) {
                // It's an electronegative oxygen
                arnum.put(14*n1+6, -2);
            } else if (atnam.equals("ON")) {
                // It's an electronegative oxygen
                arnum.put(14*n1+6,-2);
            } else if (atnam.equals("OH") || atnam.equals("OS") ||
                       atnam.equals("OE") || atnam.equals("OB") || atnam.equals("OC")) {
                // It's an electronegative oxygen
                arnum.put(14*n1+6, -2);
            } else if (atnam.equals("OW") || atnam.equals("OW3") || atnam.equals("OW2")) {
                // It's an electronegative oxygen
                arnum.put(14*n1+6, -2);
            } else if (atnam.equals("SH") || atnam.equals("SR") || atnam.equals("SM") || atnam.equals("S")) {
                // It's an electronegative sulfur
                arnum.put(14*n1+6, -8);
            } else {
                // It's not anything we know
                arnum.put(14*n1+6, 0);
            }

        }
        natlst = numAtoms;

        hpflg = 'n';

        // These two scale factors multiply the clearance radii in cavity_scan: vdwfac for atoms
        // coded 0, hbfac for donors and acceptors.
        vdwfac = BioX.vdwf;
        hbfac = BioX.hbf;

        // **************************************************************************
        // Start clustering atoms to H-, LP-, and HP-vectors
        // Assign H- and LP Rigid Bodies (RB)
        // **************************************************************************

        BioX.logText.append(" Generating HEVs, HPVs and LPVs...\n");

        // Calculate angular relations
        nangle = 0;
        // Every pair of bonds that share an atom gives one angle, with the shared atom stored in
        // the middle. Example: bonds (5,3) and (3,1) share atom 3 and give the angle 5-3-1.
        for (n1 = 1; n1<= numBonds; n1++) {
            for (n2 = n1+1; n2<= numBonds; n2++) {
                if (bonds.get(2*n1+1) == bonds.get(2*n2)) {
                    nangle += 1;
                    angles.put(3*nangle,   bonds.get(2*n1));
                    angles.put(3*nangle+1, bonds.get(2*n1+1));
                    angles.put(3*nangle+2, bonds.get(2*n2+1));
                } else if (bonds.get(2*n1+1) == bonds.get(2*n2+1)) {
                    nangle += 1;
                    angles.put(3*nangle,   bonds.get(2*n1));
                    angles.put(3*nangle+1, bonds.get(2*n1+1));
                    angles.put(3*nangle+2, bonds.get(2*n2));
                } else if (bonds.get(2*n1) == bonds.get(2*n2+1)) {
                    nangle += 1;
                    angles.put(3*nangle,   bonds.get(2*n2));
                    angles.put(3*nangle+1, bonds.get(2*n1));
                    angles.put(3*nangle+2, bonds.get(2*n1+1));
                } else if (bonds.get(2*n1) == bonds.get(2*n2)) {
                    nangle += 1;
                    angles.put(3*nangle,   bonds.get(2*n1+1));
                    angles.put(3*nangle+1, bonds.get(2*n1));
                    angles.put(3*nangle+2, bonds.get(2*n2+1));
                }
            }
        }
        numAngles = nangle;

        BioX.logText.append(String.format(" A total of %d bonds and %d angles were identified\n", numBonds, nangle));

        // For hydrogens, halogens and N1-type atoms, the partner from the first bond that lists
        // the atom is kept in nd_sav for the clearance lookup in cavity_scan.
        for (n1 =1; n1<= numAtoms; n1++) {
            if (arnam.get(3*n1).charAt(0) == 'H' ||
                arnam.get(3*n1).equals("F") ||
                arnam.get(3*n1).equals("CL") ||
                arnam.get(3*n1).equals("BR") ||
                arnam.get(3*n1).equals("I") ||
                arnam.get(3*n1).equals("N1")) {
                    for (m=1; m <= numBonds; m++) {
                        if (n1 == bonds.get(2*m+1)) {
                            nd_sav.put(n1, bonds.get(2*m));
                            break;
                       } else if (n1 == bonds.get(2*m)) {
                            nd_sav.put(n1, bonds.get(2*m+1));
                            break;
                       }
                    }
            }
        }

        // loop over all atoms
        for (n1 = 1; n1<= numAtoms; n1++) {

            // if it's a hydrogen...
            if (arnam.get(3*n1).charAt(0) == 'H') {
                // find its heavy atom and determine attachment type
                nh = n1;
                // findnd returns the partner from the first bond that contains the hydrogen, which
                // is its donor heavy atom when the hydrogen has a single bond.
                nd = findnd(nh);

                // found HEV
                vec_con.put(7*nh, 1);
                vec_con.put(7*nh+1, nh);
                vec_con.put(7*nh+2, nd);
                vec_con.put(7*nh+3, 0);
                vec_con.put(7*nh+4, 0);
                vec_con.put(7*nh+5, 0);
                vec_con.put(7*nh+6, 0);

                // put HEV vector on the heavy atom
                if (arnam.get(3*nd).charAt(0) == 'O') {
                    dhev = 1.79;
                } else if (arnam.get(3*nd).charAt(0) == 'N') {
                    dhev = 1.867;
                } else if (arnam.get(3*nd).charAt(0) == 'S') {
                    dhev = 2.09;
                } else {
                    dhev = dhx - 1.05;
                }

                // analytical geometry for -Internal- coordinate input
                internCoord(2,coords.get(3*nh), coords.get(3*nh+1), coords.get(3*nh+2),
                        coords.get(3*nd), coords.get(3*nd+1), coords.get(3*nd+2),
                        0.0, 0.0, 0.0,
                        0.0, 0.0, 0.0);

                // calculate the revised H coordinates
                for (m=0; m<3; m++) {
                    double temp = coords.get(3*nh+m) + ((dhev*(coords.get(3*nh+m)-coords.get(3*nd+m))/bondDist));
                    hevcrd.put(3*nh+m, temp);
                }

                // Marks the HEV as active; later passes check hevlst before using it and clear it
                // once the vector is used up.
                hevlst.put(nh, 1);
                nhev++;

            } else {

                // it's not a hydrogen
                if (arnum.get(14*n1+6) < 0 && findnd(n1) != 0) {
                    // and if it's an attached heavy atom find the LP positions

                    // find the attached atoms and check whether a LP should be defined

                    na = n1;
                    // lpcon_2 fills the static naa, nab, nac and natype, which the following lines
                    // copy and use.
                    lpcon_2(na);

                    // save the atom related parameters in the vector connectivity list

                    vec_con.put(7*n1, 2);
                    vec_con.put(7*n1+1, na);
                    vec_con.put(7*n1+2, naa);
                    vec_con.put(7*n1+3, nab);
                    vec_con.put(7*n1+4, nac);
                    vec_con.put(7*n1+5, natype);

                    // For an sp3 nitrogen the single lone pair points along the normalized sum of
                    // the unit vectors from each neighbour to N, 2.85 Å from N. Neighbours spread
                    // evenly below N give a point straight above it.
                    if (natype == 13) {
                        // calculate the bonds to all three neighbors

                        dx = 2.85;

                        // calculate X-A1

                        vecl = Math.sqrt(((coords.get(3*na)-coords.get(3*naa))*(coords.get(3*na)-coords.get(3*naa))) +
                                ((coords.get(3*na+1)-coords.get(3*naa+1))*(coords.get(3*na+1)-coords.get(3*naa+1))) +
                                ((coords.get(3*na+2)-coords.get(3*naa+2))*(coords.get(3*na+2)-coords.get(3*naa+2))));

                        v1[0] = (coords.get(3*na)-coords.get(3*naa))/vecl;
                        v1[1] = (coords.get(3*na+1)-coords.get(3*naa+1))/vecl;
                        v1[2] = (coords.get(3*na+2)-coords.get(3*naa+2))/vecl;

                        // calculate X-A2

                        vecl = Math.sqrt(((coords.get(3*na)-coords.get(3*nab))*(coords.get(3*na)-coords.get(3*nab))) +
                                ((coords.get(3*na+1)-coords.get(3*nab+1))*(coords.get(3*na+1)-coords.get(3*nab+1)))   +
                                ((coords.get(3*na+2)-coords.get(3*nab+2))*(coords.get(3*na+2)-coords.get(3*nab+2))));

                        v2[0] = (coords.get(3*na)-coords.get(3*nab))/vecl;
                        v2[1] = (coords.get(3*na+1)-coords.get(3*nab+1))/vecl;
                        v2[2] = (coords.get(3*na+2)-coords.get(3*nab+2))/vecl;

                        // calculate X-A3

                        vecl = Math.sqrt(((coords.get(3*na)-coords.get(3*nac))*(coords.get(3*na)-coords.get(3*nac)))   +
                                ((coords.get(3*na+1)-coords.get(3*nac+1))*(coords.get(3*na+1)-coords.get(3*nac+1))) +
                                ((coords.get(3*na+2)-coords.get(3*nac+2))*(coords.get(3*na+2)-coords.get(3*nac+2))));

                        v3[0] = (coords.get(3*na)-coords.get(3*nac))/vecl;
                        v3[1] = (coords.get(3*na+1)-coords.get(3*nac+1))/vecl;
                        v3[2] = (coords.get(3*na+2)-coords.get(3*nac+2))/vecl;

                        // calculate the direction for the vector pointing to the lone pair
                        lpvcrd.put(9*na, v1[0]+v2[0]+v3[0]);
                        lpvcrd.put(9*na+1, v1[1]+v2[1]+v3[1]);
                        lpvcrd.put(9*na+2, v1[2]+v2[2]+v3[2]);

                        vecl = Math.sqrt((lpvcrd.get(9*na))*(lpvcrd.get(9*na)) +
                                (lpvcrd.get(9*na+1))*(lpvcrd.get(9*na+1)) +
                                (lpvcrd.get(9*na+2))*(lpvcrd.get(9*na+2)));

                        lpvcrd.put(9*na, lpvcrd.get((9*na))/vecl);
                        lpvcrd.put(9*na+1, lpvcrd.get((9*na+1))/vecl);
                        lpvcrd.put(9*na+2, lpvcrd.get((9*na+2))/vecl);

                        // the default length of the vector is 2.85 for a nitrogen atom

                        lpvcrd.put(9*na, lpvcrd.get(9*na)*dx);
                        lpvcrd.put(9*na+1, lpvcrd.get(9*na+1)*dx);
                        lpvcrd.put(9*na+2, lpvcrd.get(9*na+2)*dx);

                        // save the coordinates

                        lpvcrd.put(9*na, lpvcrd.get(9*na) + coords.get(3*na));
                        lpvcrd.put(9*na+1, lpvcrd.get(9*na+1) + coords.get(3*na+1));
                        lpvcrd.put(9*na+2, lpvcrd.get(9*na+2) + coords.get(3*na+2));

                        lpvlst.put(3*na, 1);
                        nlpv++;
                        vec_con.put(7*n1+6, 1);
                    } else {
                        // setup for the first LP calculation
                        setup(na,1,1,natype);
                        if (arnam.get(3*na).charAt(0) == 'O') {
                            dx = 2.75;
                        } else if (arnam.get(3*na).charAt(0) == 'N') {
                            dx = 2.85;
                        } else if (arnam.get(3*na).charAt(0) == 'S') {
                            dx = 3.50;
                        }

                        // For these ring and bent types the first lone pair lies on the outer
                        // bisector. Example: a 108° ring angle gives ax = (360-108)/2 = 126°.
                        if (natype == 4 || natype == 5 || natype == 8 || natype == 9) {
                            // derive the angle from the nab-na-naa geometry
                           internCoord(3, coords.get(3*nab), coords.get(3*nab+1), coords.get(3*nab+2),
                                   coords.get(3*na), coords.get(3*na+1), coords.get(3*na+2),
                                   coords.get(3*naa), coords.get(3*naa+1), coords.get(3*naa+2),
                                   0., 0., 0.);

                           ax = (360.-bondAng1)/2.0;

                        }

                        // call the externCoord1 function to calculate the new coordinates

                        externCoord1(nab,naa,na);

                        // save the FIRST LP coordinates together with the LPV list

                        lpvcrd.put(9*na, xnew);
                        lpvcrd.put(9*na+1, ynew);
                        lpvcrd.put(9*na+2, znew);

                        lpvlst.put(3*na, 1);

                        nlpv++;
                        // The lone-pair count in vec_con slot 6 is raised to 2 or 3 by the blocks
                        // below; hbgeom3 and megeom3 read it to decide how many points to compare.
                        vec_con.put(7*n1+6, 1);
                    }

                    // setup for the second LP calculation
                    if (natype == 1 || natype == 2 ||natype == 3 || natype == 6 || natype == 7 ||
                            natype == 8 || natype == 9 || natype == 10 ||natype == 11 ) {
                        setup(na,2,1,natype);
                        if (arnam.get(3*na).charAt(0) == 'O') {
                            dx = 2.75;
                        } else if (arnam.get(3*na).charAt(0) == 'N') {
                            dx = 2.85;
                        } else if (arnam.get(3*na).charAt(0) == 'S') {
                            dx = 3.50;
                        }

                        // call the externCoord1 function to calculate the new coordinates
                        externCoord1 (nab,naa,na);

                        // save the SECOND LP coordinates together with the LPV list
                        lpvcrd.put(9*na+3, xnew);
                        lpvcrd.put(9*na+4, ynew);
                        lpvcrd.put(9*na+5, znew);
                        lpvlst.put(3*na+1, 1);
                        nlpv++;
                        vec_con.put(7*n1+6, 2);
                    }


                    // setup for the third LP calculation
                    if (natype == 3 || natype == 6 || natype == 7 ||
                            natype == 10) {
                        setup(na,3,1,natype);
                        if (arnam.get(3*na).charAt(0) == 'O') {
                            dx = 2.75;
                        } else if (arnam.get(3*na).charAt(0) == 'N') {
                            dx = 2.85;
                        } else if (arnam.get(3*na).charAt(0) == 'S') {
                            dx = 3.50;
                        }

                        // call the externCoord1 function to calculate the new coordinates
                        externCoord1 (nab,naa,na);

                        // save the THIRD LP coordinates together with the LPV list
                        lpvcrd.put(9*na+6, xnew);
                        lpvcrd.put(9*na+7, ynew);
                        lpvcrd.put(9*na+8, znew);
                        lpvlst.put(3*na+2, 1);
                        nlpv++;
                        vec_con.put(7*n1+6, 3);
                    }
                }
            }
        }

        // ************************************************************************
        // HPV (hydrophob) setup                                                  *
        // ************************************************************************

        // HPVs are placed on selected side-chain carbons of the standard residues

        for (n1 = 1; n1<= numAtoms; n1++) {
            // HPVs go on named side-chain carbons of standard residues, 3.125 Å from the carbon,
            // with angle ax to one reference atom and torsion 180 about another. Residues and atom
            // names not listed get no HPV.
            if (arnam.get(3*n1+1).equals("GLY")) {
                if (arnam.get(3*n1+2).equals("CA")) {
                    dx = dhx;
                    // The reference atoms come from index offsets around n1, so they rely on the
                    // template atom order that shufflePDB imposes on receptor residues; reordering
                    // ReceptorAtomTypes changes which atoms are used.
                    ax = 123.5;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    // HPV points are stored in hevcrd under the carbon's own index, which no
                    // hydrogen HEV uses.
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    // hpvlst marks the carbon as an active hydrophobic site for the last placement
                    // pass.
                    hpvlst.put(n1, 1);
                    nhpv++;
                }
            } else if (arnam.get(3*n1+1).equals("PRO")) {
                if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 126.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                } else if (arnam.get(3*n1+2).equals("CG")) {
                    dx = dhx;
                    ax = 126.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                } else if (arnam.get(3*n1+2).equals("CD")) {
                    dx = dhx;
                    ax = 126.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                }
            } else if (arnam.get(3*n1+1).equals("ALA")) {
                if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    // With ax = 180 the point lies on the line from atom n1-1 through CB, 3.125 Å
                    // beyond CB, and the torsion has no effect.
                    ax = 180.0;
                    tx = 180.0;
                    externCoord1(n1-2,n1-1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                }
            } else if (arnam.get(3*n1+1).equals("CYS")) {
                if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                }
            } else if (arnam.get(3*n1+1).equals("CYM")) {
                if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                }
            } else if (arnam.get(3*n1+1).equals("CYX")) {
                if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                }
            } else if (arnam.get(3*n1+1).equals("SER")) {
                if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                }
            } else if (arnam.get(3*n1+1).equals("THR")) {
                if (arnam.get(3*n1+2).equals("CG")) {
                    dx = dhx;
                    ax = 180.0;
                    tx = 180.0;
                    externCoord1(n1-2,n1-1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                }
            } else if (arnam.get(3*n1+1).equals("VAL")) {
                if (arnam.get(3*n1+2).equals("CG")) {
                    dx = dhx;
                    ax = 180.0;
                    tx = 180.0;
                    externCoord1(n1-2,n1-1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                }
            } else if (arnam.get(3*n1+1).equals("LEU")) {
                if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                } else if (arnam.get(3*n1+2).equals("CD")) {
                    dx = dhx;
                    ax = 180.0;
                    tx = 180.0;
                    externCoord1(n1-2,n1-1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                }
            } else if (arnam.get(3*n1+1).equals("ILE")) {
                // For CG2 the references are n1-1 and n1+1 with a straight 180° angle, so the
                // point continues the line from n1+1 through CG2.
                if (arnam.get(3*n1+2).equals("CG2")) {
                    dx = dhx;
                    ax = 180.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                } else if (arnam.get(3*n1+2).equals("CG1")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                } else if (arnam.get(3*n1+2).equals("CD")) {
                    dx = dhx;
                    ax = 180.0;
                    tx = 180.0;
                    externCoord1(n1-2,n1-1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                }
            } else if (arnam.get(3*n1+1).equals("MET")) {
                if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                } else if (arnam.get(3*n1+2).equals("CG")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                } else if (arnam.get(3*n1+2).equals("CE")) {
                    dx = dhx;
                    ax = 180.0;
                    tx = 180.0;
                    externCoord1(n1-2,n1-1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                }
            } else if (arnam.get(3*n1+1).equals("ASP")) {
                if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                }
            } else if (arnam.get(3*n1+1).equals("ASH")) {
                if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                }
            } else if (arnam.get(3*n1+1).equals("ASN")) {
                if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                }
            } else if (arnam.get(3*n1+1).equals("GLU")) {
                if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                } else if (arnam.get(3*n1+2).equals("CG")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                }
            } else if (arnam.get(3*n1+1).equals("GLH")) {
                if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                } else if (arnam.get(3*n1+2).equals("CG")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                }
            } else if (arnam.get(3*n1+1).equals("GLN")) {
                if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                } else if (arnam.get(3*n1+2).equals("CG")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                 }
            } else if (arnam.get(3*n1+1).equals("HID")) {
                 if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                 } else if (arnam.get(3*n1+2).equals("CD")) {
                    dx = dhx;
                    ax = 126.0;
                    tx = 180.0;
                    // The ring carbons use a reference several atoms back (n1-5 here) so that the
                    // angle is taken within the ring in template order.
                    externCoord1(n1-1,n1-5,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                 } else if (arnam.get(3*n1+2).equals("CE")) {
                    dx = dhx;
                    ax = 126.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                 }
            } else if (arnam.get(3*n1+1).equals("HIE")) {
                  if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CD")) {
                    dx = dhx;
                    ax = 126.0;
                    tx = 180.0;
                    // HIE uses n1-2 and n1-5 as references for CD, which differs from HID because
                    // the two templates order the ring atoms differently.
                    externCoord1(n1-2,n1-5,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CE")) {
                    dx = dhx;
                    ax = 126.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  }
            } else if (arnam.get(3*n1+1).equals("HIP")) {
                  if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CD")) {
                    dx = dhx;
                    ax = 126.0;
                    tx = 180.0;
                    // HIP reaches six atoms back for the CD torsion reference, again following its
                    // template atom order.
                    externCoord1(n1-2,n1-6,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CE")) {
                    dx = dhx;
                    ax = 126.0;
                    tx = 180.0;
                    externCoord1(n1-2,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  }
            } else if (arnam.get(3*n1+1).equals("HIM")) {
                  if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CD")) {
                    dx = dhx;
                    ax = 126.0;
                    tx = 180.0;
                    // HIM uses n1-1 and n1-4 as references for CD, matching its own template atom
                    // order.
                    externCoord1(n1-1,n1-4,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CE")) {
                    dx = dhx;
                    ax = 126.0;
                    tx = 180.0;
                    externCoord1(n1-2,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  }
            } else if (arnam.get(3*n1+1).equals("PHE")) {
                   if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                   } else if (arnam.get(3*n1+2).equals("CD1")) {
                    dx = dhx;
                    // Aromatic ring carbons use 120° so the HPV points outward in the ring plane.
                    ax = 120.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                   } else if (arnam.get(3*n1+2).equals("CD2")) {
                    dx = dhx;
                    ax = 120.0;
                    tx = 180.0;
                    // For PHE CD2 the angle reference n1-5 is the ring carbon bonded to it in
                    // template order, rather than the next atom.
                    externCoord1(n1-1,n1-5,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                   } else if (arnam.get(3*n1+2).equals("CE")) {
                    dx = dhx;
                    ax = 120.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                   } else if (arnam.get(3*n1+2).equals("CZ")) {
                    dx = dhx;
                    ax = 120.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                   }
            } else if (arnam.get(3*n1+1).equals("TYR")) {
                  if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CD1")) {
                    dx = dhx;
                    ax = 120.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CD2")) {
                    dx = dhx;
                    ax = 120.0;
                    tx = 180.0;
                    // For TYR CD2 the reference is seven atoms back, because the tyrosine template
                    // places more atoms between the two ring positions.
                    externCoord1(n1-1,n1-7,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CE1")) {
                    dx = dhx;
                    ax = 120.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CE2")) {
                    dx = dhx;
                    ax = 120.0;
                    tx = 180.0;
                    // For TYR CE2 the torsion reference is three atoms back instead of one.
                    externCoord1(n1-3,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  }
            } else if (arnam.get(3*n1+1).equals("LYS")) {
                  if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CG")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CD")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CE")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  }
            } else if (arnam.get(3*n1+1).equals("ARG")) {
                  if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CG")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CD")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  }
            } else if (arnam.get(3*n1+1).equals("TRP")) {
                  if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CD1")) {
                    dx = dhx;
                    // Five-ring positions use 126°, like the ring bisector for natype 4.
                    ax = 126.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CZ2")) {
                    dx = dhx;
                    ax = 120.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CH2")) {
                    dx = dhx;
                    ax = 120.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CZ3")) {
                    dx = dhx;
                    ax = 120.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CE3")) {
                    dx = dhx;
                    ax = 120.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  }
            }
        }

        // The counts logged here are before any pairing; they drop as vectors are removed or used
        // up.
        BioX.logText.append(String.format(" %d HEVs, %d HPVs and %d LPVs generated\n", nhev, nhpv, nlpv));

        // **************************************************************************
        // analysis of H-vectors and LP                                            *
        // **************************************************************************

        // ***************************************************
        // HEV->LPV direction                                *
        // **************************************************

        BioX.logText.append(" Analyzing existing H-bonds (excluding C-H...X (X=O,N,S) interactions)\n");

        // Each atom pair is checked once, and the two branches cover both orders of donor and
        // acceptor.
        for (n1 = 1; n1<= numAtoms-1; n1++) {
            for (n2 = n1+1; n2<= numAtoms; n2++) {
                // HEV atoms first
                if ((vec_con.get(7*n1) == 1 || vec_con.get(7*n1) == 3) && vec_con.get(7*n2) == 2) {

                    // Unpacks the donor record (H, donor) and the acceptor record (atom,
                    // neighbours, type, lone-pair count) from vec_con.
                    nh = vec_con.get(7*n1+1);
                    nd = vec_con.get(7*n1+2);
                    na = vec_con.get(7*n2+1);
                    naa = vec_con.get(7*n2+2);
                    nab = vec_con.get(7*n2+3);
                    nac = vec_con.get(7*n2+4);
                    natype = vec_con.get(7*n2+5);
                    nlp = vec_con.get(7*n2+6);

                    // Skips the case where the acceptor is the hydrogen's own donor atom.
                    if (na != nd) {
                        // hbgeom3 leaves in d1 the H...acceptor distance, in a1 the D-H...A angle,
                        // in dvlp the smallest lone-pair angle and in ilp which lone pair gave it.
                        hbgeom3(nd,nh,na,nlp);

                        // 4.6 Å is a cheap first cut before the element-specific limit below.
                        if (d1 < 4.6) {
                            // dx becomes the largest H...A distance counted as an existing H-bond,
                            // chosen by the acceptor's and the donor's first letters; a letter not
                            // listed leaves dx at its previous value.
                            if (arnam.get(3*na).charAt(0) == 'O') {
                                if (arnam.get(3*nd).charAt(0) == 'O') {
                                dx = 3.165;
                                } else if (arnam.get(3*nd).charAt(0) == 'N') {
                                dx = 3.242;
                                } else if (arnam.get(3*nd).charAt(0) == 'S') {
                                dx = 3.465;
                                } else if (arnam.get(3*nd).charAt(0) == 'C') {
                                dx = 3.423;
                                }
                            } else if (arnam.get(3*na).charAt(0) == 'N') {
                                if (arnam.get(3*nd).charAt(0) == 'O') {
                                  dx = 3.315;
                                } else if (arnam.get(3*nd).charAt(0) == 'N') {
                                  dx = 3.415;
                                } else if (arnam.get(3*nd).charAt(0) == 'S') {
                                  dx = 3.615;
                                } else if (arnam.get(3*nd).charAt(0) == 'C') {
                                  dx = 3.573;
                                }
                            } else if (arnam.get(3*na).charAt(0) == 'S') {
                                if (arnam.get(3*nd).charAt(0) == 'O') {
                                  dx = 4.29;
                                } else if (arnam.get(3*nd).charAt(0) == 'N') {
                                  dx = 4.39;
                                } else if (arnam.get(3*nd).charAt(0) == 'S') {
                                  dx = 4.59;
                                } else if (arnam.get(3*nd).charAt(0) == 'C') {
                                  dx = 3.548;
                                }
                            }

                            // Worked example: O-H...O with H...O 1.9 Å (under 3.165), D-H...A 160°
                            // (over 105) and a lone pair 20° off (under 60) counts as a formed
                            // H-bond, and both vectors are removed.
                            if (d1 < dx && a1 > 105.0 && dvlp < 60.0) {
                                status = "dele";

                                // Now post the vector atom for deletion

                                if (vec_con.get(7*nh) == 1) {
                                  // The hevlst check keeps nhev from dropping twice for the same
                                  // hydrogen when it meets several acceptors.
                                  if (hevlst.get(nh) == 1) {
                                     hevlst.put(nh, 0);
                                     nhev--;
                                  }
                                }

                                // delete the lone pair

                                if (lpvlst.get(3*na+ilp-1) == 1) {
                                    lpvlst.put(3*na+ilp-1, 0);
                                    nlpv--;
                                }
                            } else {
                                status = "skip";
                            }
                        }
                    }
                } else if (vec_con.get(7*n1) == 2 && (vec_con.get(7*n2) == 1 || vec_con.get(7*n2) == 3)) {

                    // continue on the analysis with vector-lp interactions

                    nh = vec_con.get(7*n2+1);
                    nd = vec_con.get(7*n2+2);
                    na = vec_con.get(7*n1+1);
                    naa = vec_con.get(7*n1+2);
                    nab = vec_con.get(7*n1+3);
                    nac = vec_con.get(7*n1+4);
                    natype = vec_con.get(7*n1+5);
                    nlp = vec_con.get(7*n1+6);

                    // Here hbgeom3 runs only when na differs from nd, and the combined test below
                    // keeps stale d1 from being used in the skipped case.
                    if (na != nd) {
                        hbgeom3(nd,nh,na,nlp);
                    }

                    if (na != nd && d1 < 4.6) {
                        if (arnam.get(3*na).charAt(0) == 'O') {
                            if (arnam.get(3*nd).charAt(0) == 'O') {
                            dx = 3.165;
                            } else if (arnam.get(3*nd).charAt(0) == 'N') {
                            dx = 3.242;
                            } else if (arnam.get(3*nd).charAt(0) == 'S') {
                            dx = 3.465;
                            } else if (arnam.get(3*nd).charAt(0) == 'C') {
                            dx = 3.423;
                            }
                        } else if (arnam.get(3*na).charAt(0) == 'N') {
                            if (arnam.get(3*nd).charAt(0) == 'O') {
                              dx = 3.315;
                            } else if (arnam.get(3*nd).charAt(0) == 'N') {
                              dx = 3.415;
                            } else if (arnam.get(3*nd).charAt(0) == 'S') {
                              dx = 3.615;
                            } else if (arnam.get(3*nd).charAt(0) == 'C') {
                              dx = 3.573;
                            }
                        } else if (arnam.get(3*na).charAt(0) == 'S') {
                            if (arnam.get(3*nd).charAt(0) == 'O') {
                              dx = 4.29;
                            } else if (arnam.get(3*nd).charAt(0) == 'N') {
                              dx = 4.39;
                            } else if (arnam.get(3*nd).charAt(0) == 'S') {
                              dx = 4.59;
                            } else if (arnam.get(3*nd).charAt(0) == 'C') {
                              dx = 3.548;
                            }
                        }

                        if (d1 < dx && a1 > 105.0 && dvlp < 60.0) {
                            status = "dele";

                            // Now post the vector atom for deletion

                            if (vec_con.get(7*nh) == 1 ) {
                              if (hevlst.get(nh) == 1) {
                                 hevlst.put(nh, 0);
                                 nhev--;
                              }
                            }

                            // delete the lone pair
                            if (lpvlst.get(3*na+ilp-1) == 1) {
                                lpvlst.put(3*na+ilp-1, 0);
                                nlpv--;
                            }
                        } else {
                            status = "skip";
                         }
                    }
                }
            }
        }

        BioX.wlog(String.format(" %d HEVs, %d HPVs and %d LPVs remaining\n", nhev, nhpv, nlpv));
        BioX.logText.append(String.format(" %d HEVs, %d HPVs and %d LPVs remaining\n", nhev, nhpv, nlpv));

        // *****************************************************
        // Deletion of metal-coordinated lps                   *
        // *****************************************************

        // Initialize nmet
        nmet=0;

        // A metal is a HET atom whose type has + at the third or fourth character, such as ZN2+.
        // Up to 50 metals are kept, in slots 1 to 50.
        for (n1 =1; n1<= numAtoms; n1++) {
            if (arnam.get(3*n1+1).equals("HET")) {
                if (arnam.get(3*n1).charAt(2) == '+' || arnam.get(3*n1).charAt(3) == '+') {
                  // we found a trace metal - save its position
                  if (nmet >= 50) {
                       // Metals beyond the fiftieth are only logged and take no part in the
                       // coordination check.
                       BioX.logText.append(String.format(" More than %d metals found. Ignoring %d %s\n",50, arnum.get(14*n1), arnam.get(3*n1)));

                  } else {
                   nmet++;
                   metlst[nmet] = n1;
                  }
                }
            }
        }

        if (nmet > 0) {
            BioX.logText.append(String.format("\n Analyzing coordination for %d metal(s)\n", nmet));
            BioX.wlog(String.format("\n Analyzing coordination for %d metal(s)\n", nmet));

            // SEARCH THE METAL ATOMS FOR NEIGHBORING LP ATOMS
            for (n1 = 1; n1<= nmet; n1++) {
                nm = metlst[n1];

                // Every acceptor is tested against every stored metal.
                for (m=1; m <= numAtoms; m++) {
                    if (vec_con.get(7*m) == 2) {
                        na = vec_con.get(7*m+1);
                        naa = vec_con.get(7*m+2);
                        nab = vec_con.get(7*m+3);
                        nac = vec_con.get(7*m+4);
                        natype = vec_con.get(7*m+5);
                        nlp = vec_con.get(7*m+6);

                        // megeom3 sets d1 to the metal-acceptor distance, dvlp to the smallest
                        // angle between the acceptor-to-metal and acceptor-to-lone-pair
                        // directions, and ilp to that lone pair.
                        megeom3(nm,na,nlp);

                        // The limits depend on the metal type and the acceptor element; other
                        // metals leave dx at its previous value. Example: ZN2+ and an O acceptor
                        // 2.1 Å apart (under 3.336) with a lone pair 15° off remove that lone
                        // pair.
                        if (d1 < 4.15) {
                            if (arnam.get(3*nm).equals("ZN2+")) {
                                if (arnam.get(3*na).charAt(0) == 'O') {
                                  dx = 3.336;
                                } else if (arnam.get(3*na).charAt(0) == 'N') {
                                  dx = 3.386;
                                } else if (arnam.get(3*na).charAt(0) == 'S') {
                                  dx = 3.711;
                                }
                            } else if (arnam.get(3*nm).equals("CA2+")) {
                                if (arnam.get(3*na).charAt(0) == 'O') {
                                  dx = 3.725;
                                } else if (arnam.get(3*na).charAt(0) == 'N') {
                                  dx = 3.775;
                                } else if (arnam.get(3*na).charAt(0) == 'S') {
                                  dx = 4.1;
                                }
                            } else if (arnam.get(3*nm).equals("MG2+")) {
                                if (arnam.get(3*na).charAt(0) == 'O') {
                                  dx = 3.425;
                                } else if (arnam.get(3*na).charAt(0) == 'N') {
                                  dx = 3.475;
                                } else if (arnam.get(3*na).charAt(0) == 'S') {
                                  dx = 3.8;
                                }
                            } else if (arnam.get(3*nm).equals("CO2+")) {
                                if (arnam.get(3*na).charAt(0) == 'O') {
                                  dx = 3.293;
                                } else if (arnam.get(3*na).charAt(0) == 'N') {
                                  dx = 3.343;
                                } else if (arnam.get(3*na).charAt(0) == 'S') {
                                  dx = 3.668;
                                }
                            } else if (arnam.get(3*nm).equals("CU2+")) {
                                if (arnam.get(3*na).charAt(0) == 'O') {
                                  dx = 3.285;
                                } else if (arnam.get(3*na).charAt(0) == 'N') {
                                  dx = 3.335;
                                } else if (arnam.get(3*na).charAt(0) == 'S') {
                                  dx = 3.66;
                                }
                            } else if (arnam.get(3*nm).equals("FE2+")) {
                                if (arnam.get(3*na).charAt(0) == 'O') {
                                  dx = 3.365;
                                } else if (arnam.get(3*na).charAt(0) == 'N') {
                                  dx = 3.415;
                                } else if (arnam.get(3*na).charAt(0) == 'S') {
                                  dx = 3.740;
                                }
                            } else if (arnam.get(3*nm).equals("FE3+")) {
                                if (arnam.get(3*na).charAt(0) == 'O') {
                                  dx = 3.345;
                                } else if (arnam.get(3*na).charAt(0) == 'N') {
                                  dx = 3.395;
                                } else if (arnam.get(3*na).charAt(0) == 'S') {
                                  dx = 3.720;
                                }
                            }

                            // Unlike the H-bond test there is no angle at a hydrogen, only
                            // distance and lone-pair direction.
                            if (d1 < dx && dvlp < 60.0) {
                                status = "dele";

                                // delete the lone pair

                                if (lpvlst.get(3*na+ilp-1) == 1) {
                                    lpvlst.put(3*na+ilp-1, 0);
                                    nlpv--;
                                }
                             } else {
                                status = "skip";
                             }
                        }
                    }
                }
            }
        }

        BioX.wlog(String.format(" %d HEVs, %d HPVs and %d LPVs remaining\n", nhev, nhpv, nlpv));
        BioX.logText.append(String.format(" %d HEVs, %d HPVs and %d LPVs remaining\n", nhev, nhpv, nlpv));
        // **************************************************************************
        // criteria for placing a water between two vectors

        dcrit = 1.375;
        acrit1 = 60.0;
        acrit2 = 90.0;

        // Taken before any water is added; prepareOutput converts the atoms after this number in
        // steps of three.
        lastAtomNum = numAtoms;
        BioX.logText.append(String.format(" Last atom: %d\n", lastAtomNum));

        // HEV-LPV pairs: position the waters according to the orientation of the lone pair
        nrep = 0;
        // First pass: a water between a free HEV and a free lone pair, with the ideal angle at the
        // midpoint set to 109.5°.
        for (nh = 1; nh<= numAtoms; nh++) {
            // check whether the HEV is still there
            if (hevlst.get(nh) == 1) {
                for (na = 1; na<= numAtoms; na++) {
                     for ( int jlp2 = 1; jlp2<= 3; jlp2++) {
                         if (lpvlst.get(3*na+jlp2-1) == 1) {
                             // vec_geom with class 1 compares the HEV point of hydrogen nh with
                             // lone pair jlp2 of acceptor na and leaves the midpoint in xp, yp,
                             // zp.
                             vec_geom(1,nh,na,0,jlp2);

                             // revise the tetrahedral geometry
                             da1 = Math.abs(a1-109.5);

                             if (d1 < dcrit && da1 < acrit1 &&  a2 + a2 < acrit2) {
                                 // status is set before the scan, because cavity_scan writes only
                                 // when it rejects the point.
                                 status = "o.k.";
                                 nrep++;
                                 // The two partner atoms are excluded from the clash test, since
                                 // the water is meant to sit close to them.
                                 cavity_scan(xp, yp, zp, na, nh, vdwfac, hbfac);
                                 if (status.equals("o.k.")) {
                                    // generate the water molecule
                                    wat_trs(xp, yp, zp);
                                    wat_lp();
                                    wat_ori_1(1, nh, na);
                                    // generate the water
                                    hevlst.put(nh, 0);
                                    lpvlst.put(3*na+jlp2-1, 0);
                                    nhev--;
                                    nlpv--;
                                    nnw++;
                                    // arnum slot 1 of the last atom, the new water's H2, holds the
                                    // water's residue number.
                                    BioX.logText.append(String.format(" --> 1: Wat %3d generated\n", arnum.get(14*numAtoms+1)));
                                    BioX.wlog(String.format(" --> 1: Wat %3d generated %8.3f %8.3f %8.3f\n", arnum.get(14*numAtoms+1),
                                    coords.get(3*numAtoms), coords.get(3*numAtoms+1), coords.get(3*numAtoms+2)));
                                 } else {
                                   status = "    ";
                                 }
                             }
                         }
                     }
                }
            }
        }

        // Heff
        nrep = 0;
        // Second pass: a water between two free HEVs. na starts above nh, so each pair is tried
        // once, with the ideal angle set to 114.5°.
        for (nh = 1; nh<=  numAtoms-1; nh++) {
            if (hevlst.get(nh) == 1) {
                for (na = nh+1; na<= numAtoms; na++) {
                    if (hevlst.get(na) == 1 && nh != na) {

                        vec_geom(2,nh,na,0,0);

                        // revise the tetrahedral geometry
                        da1 = Math.abs(a1-114.5);

                        if (d1 < dcrit && da1 < acrit1 &&  a2 + a2 < acrit2) {
                            status = "o.k.";
                            nrep++;
                            cavity_scan(xp, yp, zp, na, nh, vdwfac, hbfac);
                            if (status.equals("o.k.")) {

                                // generate the water molecule

                                wat_trs(xp, yp, zp);
                                wat_lp();
                                // Class 2 aims lone pairs of the water at both hydrogens.
                                wat_ori_1(2, nh, na);

                                // generate the water

                                hevlst.put(nh, 0);
                                hevlst.put(na, 0);
                                // Both hydrogens are used up, hence the count drops by two.
                                nhev = nhev-2;
                                nnw++;
                                BioX.logText.append(String.format(" --> 2: Wat %3d generated\n", arnum.get(14*numAtoms+1)));
                                BioX.wlog(String.format(" --> 2: Wat %3d generated %8.3f %8.3f %8.3f\n", arnum.get(14*numAtoms+1),
                                coords.get(3*numAtoms), coords.get(3*numAtoms+1), coords.get(3*numAtoms+2)));
                            }
                        } else {
                            status = "    ";
                        }
                    }
                }
            }
        }

        // LPeff
        nrep = 0;
        // Third pass: a water between two free lone pairs on different atoms, all three lone pairs
        // of each tried, with the ideal angle set to 104.5°.
        for (nh = 1; nh <= numAtoms-1; nh++) {
            for ( int jlp1 = 1; jlp1<= 3; jlp1++) {
                if (lpvlst.get(3*nh+jlp1-1) == 1) {
                    for (na = nh+1; na <= numAtoms; na++) {
                        for (int jlp2 = 1; jlp2 <= 3; jlp2++) {
                            if (lpvlst.get(3*na+jlp2-1) == 1 && nh != na) {
                                vec_geom(3,nh,na,jlp1,jlp2);

                                // revise the tetrahedral geometry
                                da1 = Math.abs(a1-104.5);
                                if (nh == 981 && na == 989) {
                                    double d = 1.0;
                                }

                                if (d1 < dcrit && da1 < acrit1 &&  a2 + a2 < acrit2) {
                                    status = "o.k.";
                                    nrep++;
                                    cavity_scan(xp, yp, zp, na, nh, vdwfac, hbfac);
                                    if (status.equals("o.k.")) {
                                        // generate the water molecule
                                        wat_trs(xp, yp, zp);
                                        wat_lp();
                                        // Class 3 aims both water hydrogens at the two acceptors.
                                        wat_ori_1(3, nh, na);
                                        // generate the water
                                        lpvlst.put(3*nh+jlp1-1, 0);
                                        lpvlst.put(3*na+jlp2-1, 0);
                                        nlpv -= 2;
                                        nnw++;
                                        BioX.logText.append(String.format(" --> 3: Wat %3d generated\n", arnum.get(14*numAtoms+1)));
                                        BioX.wlog(String.format(" --> 3: Wat %3d generated %8.3f %8.3f %8.3f\n", arnum.get(14*numAtoms+1),
                                        coords.get(3*numAtoms), coords.get(3*numAtoms+1), coords.get(3*numAtoms+2)));
                                    }
                                } else {
                                    status = "    ";
                                }
                            }
                        }
                    }
                }
            }
        }

        // **************************************************************************
        // Remaining free vectors get a water molecule at the vector position
        // **************************************************************************

        if (!BioX.svflg) {
            // Without the free-vector flag only the bridging waters are kept, and output is built
            // at once.
            prepareOutput();
            return;
        }

        // *************************************************************************
        // generation of the other water molecule
        // free HEV (D/A) with corresponding water atom                            *
        // *************************************************************************

        nrep = 0;
        // Each HEV still free gets a water at its own point if the cavity is clear.
        for (nh = 1; nh<= numAtoms; nh++) {
            if (hevlst.get(nh) == 1) {
                // Search the cavity for a heteroatom
                status = "o.k.";
                // The donor heavy atom is excluded from the clash test along with the hydrogen.
                nd = findnd(nh);
                cavity_scan(hevcrd.get(3*nh), hevcrd.get(3*nh+1), hevcrd.get(3*nh+2), nh, nd, vdwfac, hbfac);
                if (status.equals("o.k.")) {
                    nrep++;

                    // generate the water molecule
                    wat_trs(hevcrd.get(3*nh), hevcrd.get(3*nh+1), hevcrd.get(3*nh+2));
                    wat_lp();
                    // Class 1 turns the water so its first lone-pair point faces the hydrogen.
                    wat_ori_2(1, nh);

                    // generate the water
                    hevlst.put(nh,0);
                    nhev--;
                    nnw++;
                    BioX.logText.append(String.format("--> Wat %3d - attached to HEV\n", arnum.get(14*numAtoms+1)));
                    BioX.wlog(String.format(" --> Wat %3d - attached to HEV of: %-4s %4d  %-4s %4d    %s\n", arnum.get(14*numAtoms+1),
                    arnam.get(3*nh+1), arnum.get(14*nh+1), arnam.get(3*nh), arnum.get(14*nh), status));
                }
            }
        }

        // **************************************************************************
        // free lpv with corresponding water atom                                  *
        // **************************************************************************

        nrep = 0;
        // Each lone pair still free gets a water at its point; offs selects its three coordinates,
        // for example jlp 2 gives offs 3.
        for (na = 1; na <= numAtoms; na++) {
            for (int jlp = 1; jlp <= 3; jlp++) {
                if (lpvlst.get(3*na+jlp-1) == 1) {
                    status = "o.k.";

                    // Search the cavity for a heteroatom
                    int offs = (3*jlp)-3;
                    // Passing 0 as the second exclusion leaves only the acceptor excluded, since
                    // the scan covers atoms from 1 up.
                    cavity_scan(lpvcrd.get(9*na+offs), lpvcrd.get(9*na+offs+1), lpvcrd.get(9*na+offs+2), na, 0, vdwfac, hbfac);

                    if (status.equals("o.k.")) {
                        nrep++;

                        // generate the water molecule
                        wat_trs(lpvcrd.get(9*na+offs), lpvcrd.get(9*na+offs+1), lpvcrd.get(9*na+offs+2));
                        wat_lp();
                        // Class 2 turns the water so H1 faces the acceptor.
                        wat_ori_2(2,na);

                        // generate the water
                        lpvlst.put(3*na+jlp-1, 0);
                        nlpv--;
                        nnw++;
                        BioX.logText.append(String.format(" --> Wat %3d - attached to LPV\n", arnum.get(14*numAtoms+1)));
                        BioX.wlog(String.format(" --> Wat %3d - attached to LPV of: %-4s %4d  %-4s %4d    %s\n", arnum.get(14*numAtoms+1),
                        arnam.get(3*na+1), arnum.get(14*na+1), arnam.get(3*na), arnum.get(14*na), status));
                    }
                }
            }
        }

        // **************************************************************************
        // hydrophobic site with corresponding water atom, free or not...         *
        // **************************************************************************

        nrep = 0;
        for (nh = 1; nh <= numAtoms; nh++) {
            if (hpvlst.get(nh) == 1) {

                // Search the cavity for a heteroatom

                // if status is still "o.k." after the scan procedure the water can be generated
                status = "o.k.";
                // Passing the carbon twice excludes only the carbon itself from the clash test.
                nd = nh;
                cavity_scan(hevcrd.get(3*nh), hevcrd.get(3*nh+1), hevcrd.get(3*nh+2), nh, nd, vdwfac, hbfac);

                if (status.equals("o.k.")) {
                    nrep++;

                    // calculate the water position
                    wat_trs(hevcrd.get(3*nh), hevcrd.get(3*nh+1), hevcrd.get(3*nh+2));
                    wat_lp();
                    // Class 1 turns the water so a lone-pair point faces the carbon.
                    wat_ori_2(1,nh);

                    // generate the water

                    hpvlst.put(nh, 0);

                    nhpv--;
                    nnw++;
                    BioX.logText.append(String.format(" --> Wat %3d - attached to HPV\n", arnum.get(14*numAtoms+1)));
                    BioX.wlog(String.format(" --> Wat %3d - attached to HPV of: %-4s %4d  %-4s %4d    %s\n", arnum.get(14*numAtoms+1),
                    arnam.get(3*nh+1), arnum.get(14*nh+1), arnam.get(3*nh), arnum.get(14*nh), status));
                }
            }
        }

        // Reached only when the free-vector passes ran.
        prepareOutput();
    }
    
    
    
    /**
     * Returns true and stores the template type on the first recAtom entry, in file order, that
     * matches the atom. An exact residue-and-name match and a wildcard match are tested against
     * the same entry, so a wildcard placed earlier in the file wins over a later specific entry.
     */
    private static boolean assignOneRecAtomtype(ReadInType at)
    {
    	// Atoms are typed from the recAtom list; an atom with no match returns false and is
    	// left untouched.
    	if(recAtom != null)
    	{
    		RecAtomType ptr = recAtom;
    		while(ptr != null)
    		{
    			String rname = at.resName;
    			String rptrname = ptr.rnam;
    			String aname = at.atomName;
    			String pptrname = ptr.name;
    			if(rname.equals(rptrname) && aname.equals(pptrname))
    			{
    				at.atomType = ptr.type;  // set the type
    				return true;  // found the atom in the recAtom list
    			}
    			else if(rptrname.equals("XXX") && aname.equals(pptrname))
    			{
    				// A template whose residue is XXX matches that atom name in any residue and
    				// relabels the atom HET, which also makes it a candidate in the metal search.
    				at.atomType = ptr.type;
    				at.resName = "HET";
    				return true;
    			}
    		    ptr = ptr.next;	
    		}
    	}
    	else
    	{
    		// With no templates loaded every atom is rejected.
    		return false;	
    	}
    	// if here then no matching atom was found in the recAtom list
    	return false;
    }
    
    /**
     * Copies the read-in fields into a new structure atom and clears the state that later steps
     * build: radius, bond count and all four bond slots.
     */
    private static void updateAtomReadin(AtomType at,ReadInType p)
    {
    	at.atomNum = p.atomNum;
    	at.atomName = p.atomName;
    	at.atomType = p.atomType;
    	at.resName = p.resName;
    	at.origResNum = p.origResNum;
    	at.seqResNum = p.seqResNum;
    	at.br = 0.0;
    	at.nb = 0;
    	at.isRec = p.isRec;
    	for(int i=0; i<3; i++)
        {
            at.coords[i] = p.c[i];
        }
        for(int i=0; i<4; i++)
        {
            at.bond[i] = null;
        }
    }
    
    /**
     * Reorders each residue's atom chain to follow the template order in recAtom. Example:
     * template N CA C O and input CA N C O: N is moved to the head, then CA, C and O already
     * follow in order. Atoms the template does not list stay after the ordered ones; template
     * names absent from the residue are skipped.
     */
    private static void shufflePDB(StructureType pstr)
    {
    	for(ResidueType pr=pstr.firstRes;pr!=null;pr=pr.next)
        {
        	// now we need to traverse recAtom to find matching atoms
    		boolean found = false;
            RecAtomType pptr = null, ptr = null;
            // Finds the first template entry for this residue name, where its block of atom
            // entries starts.
            for(ptr=recAtom; !found && ptr!=null; ptr=ptr.next)
            {
            	if(pr.resName.equals(ptr.rnam))
            	{
            		pptr = ptr;     // start matching here in the recAtom arrangement
            		found = true;
            	}
            }
            AtomType prevat=null;
            // Walks the template entries as long as they belong to this residue, which assumes
            // each residue's entries are contiguous in the file.
            for(ptr=pptr; ptr!=null && pr.resName.equals(ptr.rnam);ptr=ptr.next)
            {
            	/*    find ptr.name in the residue to match names */
                found = false;
            	AtomType aat = pr.firstAt;
            	// The search starts just after the last atom placed, so atoms already in order are
            	// not moved again.
            	if(prevat!=null)
            	{
            		while(aat!=prevat)
            		{
            			aat=aat.next;
            		}
                    aat=aat.next;
            	}
            	for(AtomType at = aat; !found && at != null; at=at.next)
            	{
            		String atnam = at.atomName; 
                    if( atnam.equals(ptr.name) && pr.resName.equals(ptr.rnam) )
            		{
            			/* we have an atom, just continue the for loop with ptr now on next */
                        prevat=at;
            			found = true;
            		}
            		else if( !(atnam.equals(ptr.name)) && pr.resName.equals(ptr.rnam) )
            		{
            			/* now look for the matching atom in the residue and move it into place in the linked list */
            			for(aat=pr.firstAt; aat!=null; aat=aat.next)
            			{
            				atnam = aat.atomName;
            				if( atnam.equals(ptr.name) && pr.resName.equals(ptr.rnam) )
            				{  
            					found = true;
            					AtomType nold; 
            					AtomType nat;
            					//   find the atom before aat to unlink it, then link aat in after prevat
                                if(prevat==null)    // then the first entry to fix
                                {
                                    nold = pr.firstAt.next;   
                                }
                                else
         	                {
            						nold = prevat.next;   
                                }
            					// Unlinks aat by pointing its predecessor past it; the head has no
            					// predecessor, so an aat at the head is not unlinked here.
            					for(nat=pr.firstAt; nat!=null; nat=nat.next)
            					{
            						if(nat.next == aat)
            						{
            						    nat.next = aat.next;
            						}
            					}
            					// With nothing placed yet the atom becomes the residue's first
            					// atom; otherwise it is inserted right after the last placed atom.
            					if(prevat==null)
            					{
            						aat.next = pr.firstAt;
            						pr.firstAt = aat;     // this is the start and we need to set for the Residue, not the Structure
            					}
            					else
            					{
            						aat.next = nold;
            						prevat.next = aat;
            					}
            					prevat = aat;   // use this for the next one then
            				}
            			}
            		}
            		/* if the atom is not found then it has either been placed previously  (ignore) or it is missing */
            	}
            }
    	}
    }
    
    /**
     * Gives atoms numbers from 1 across all structures in rootstr order and gives residues
     * continuous numbers; each atom's seqResNum is replaced by its residue's new number.
     */
    private static void renumber()
    {
    	int natom=0;
    	int rnum=0;
    	for(StructureType pstr=rootstr;pstr!=null;pstr=pstr.next)
        {
        	
            for(ResidueType pr=pstr.firstRes;pr!=null;pr=pr.next)
            {
            	// currnum starts at 0 for each residue, so the first atom always opens the
            	// residue; this depends on sequential numbers starting at 1. Later atoms still
            	// hold the old number until reset, so they match currnum and do not count again.
            	int currnum=0;
                for(AtomType at=pr.firstAt;at!=null;at=at.next)
            	{
            		natom++;
            		at.atomNum = natom;
            		if(currnum != at.seqResNum) // then this is the start of a new residue
            		{
            			currnum = at.seqResNum;
            			rnum++;
                        pr.resNum = rnum;
            		}
            		at.seqResNum = rnum; // reset this as well.
            	}
            }
        }
    	
    }
    
    /**
     * Sets element number and bonding radius from the atom name. Tests run in order, so names
     * containing Cl, CL or metal-ion strings are settled before the first-letter tests could take
     * them for carbon or another element.
     */
    private static void assignElements(StructureType pstr)
    {
    	for(ResidueType pr=pstr.firstRes;pr!=null;pr=pr.next)
        {
        	for(AtomType at=pr.firstAt;at!=null;at=at.next)
        	{
          		at.element = 0;    // default for elements not listed below
          		at.br = 1.85;     // default for elements not listed below
        		// Checked before the C test, so CL1 is chlorine (radius 1.95), not carbon.
        		if(at.atomName.contains("Cl") || at.atomName.contains("CL"))
        		{
        			at.element = 17;
        			at.br = 1.95;     // an estimate given initially.
        		}
        		else if(at.atomName.contains("CA2+"))
        		{
        			// Ion names such as CA2+ keep element 0 and the default radius; without this
        			// branch they would reach the first-letter C test and be typed as carbon.
        			at.element = 0;    // default for elements not listed below
        			at.br = 1.85;     // default for elements not listed below
        		}
        		else if(at.atomName.contains("CO2+"))
        		{
        			at.element = 0;    // default for elements not listed below
        			at.br = 1.85;     // default for elements not listed below
        		}
        		else if(at.atomName.contains("CU2+"))
        		{
        			at.element = 0;    // default for elements not listed below
        			at.br = 1.85;     // default for elements not listed below
        		}
        		else if(at.atomName.contains("NA1+"))
        		{
        			at.element = 0;    // default for elements not listed below
        			at.br = 1.85;     // default for elements not listed below
        		}
        		else if(at.atomName.contains("FE") || at.atomName.contains("Fe"))
        		{
        			// Any name containing FE or Fe keeps the defaults instead of being typed by
        			// its first letter.
        			at.element = 0;    // default for elements not listed below
        			at.br = 1.85;     // default for elements not listed below
        		}
        		else if(at.atomName.contains("Br") || at.atomName.contains("BR"))
        		{
        			at.element = 35;
        			at.br = 2.15;     // an estimate given initially.
        		}
        		else if(at.atomName.charAt(0)=='H')
        		{
        			// With radius 1.0 the bonding limit to a carbon is (1.00+1.85)*0.518 = 1.476
        			// Å.
        			at.element = 1;
        			at.br = 1.00;     // an estimate given initially.
        		}
        		else if(at.atomName.charAt(0)=='C')
        		{
        			at.element = 6;
        			at.br = 1.85;     // an estimate given initially.
        		}
        		else if(at.atomName.charAt(0)=='N')
        		{
        			at.element = 7;
        			at.br = 1.85;     // an estimate given initially.
        		}
        		else if(at.atomName.charAt(0)=='O')
        		{
        			at.element = 8;
        			// Oxygen's smaller radius gives a C-O limit of (1.65+1.85)*0.518 = 1.813 Å.
        			at.br = 1.65;     // an estimate given initially.
        		}
        		else if(at.atomName.equals("F"))
        		{
        			at.element = 9;
        			at.br = 1.55;     // an estimate given initially.
        		}
        		else if(at.atomName.charAt(0)=='P')
        		{
        			at.element = 15;
        			at.br = 2.10;     // an estimate given initially.
        		}
        		else if(at.atomName.charAt(0)=='S')
        		{
        			at.element = 16;
        			// The large sulfur radius gives an S-S limit of (2.43+2.43)*0.518 = 2.518 Å,
        			// which a 2.05 Å disulfide meets.
        			at.br = 2.43;     // an estimate given initially.
        		}
        		else if(at.atomName.equals("I"))
        		{
        			at.element = 53;
        			at.br = 2.35;     // an estimate given initially.
        		}
        	}
        }
    }
    
    /**
     * Builds bond references for one structure: template partners for receptor atoms, distance
     * tests inside each residue for other structures, then distance-based peptide C-N and S-S
     * bonds between residues, and finally the bond counts.
     */
    private static void calculateBonds(StructureType pstr)
    {
    	/* first clear the existing bonds */
    	for(ResidueType pr=pstr.firstRes;pr!=null;pr=pr.next)
        {
            for(AtomType at=pr.firstAt;at!=null;at=at.next)
            {
            	at.nb = 0;
            	for(int i=0; i<3; i++)
            	{
            		at.bond[i] = null;   // set the 'bond' references to null before they can be established.
            	}
            }
        }
    	
    	/* first look at all the receptor atoms */
    	if(pstr.isRec)
        {
    		// Receptor bonds come from the template partner names, matched within the same
    		// residue.
    		for(ResidueType pr=pstr.firstRes;pr!=null;pr=pr.next)
            {
                for(AtomType at=pr.firstAt;at!=null;at=at.next)
                {
                	int nbi=0;
            		while(at.bond[nbi]!=null) nbi++;  // goes to the next bond index
                	String atnam = at.atomName;
                    for(RecAtomType ptr=recAtom; ptr != null; ptr=ptr.next)
            		{
                        // Finds the template entry for this residue and atom name; more than one
                        // matching entry would add partners twice.
                        if( ptr.rnam.equals(pr.resName) && ptr.name.equals(atnam))
            			{
                	        // Only this atom's own slots are filled, so a bond is stored on both
                	        // atoms only if the template lists it under both.
                	        for(BondPartner bp=ptr.bp; bp!=null; bp=bp.next )  // go through the list of possible bond partners and pick out real ones
                	        {
                	        	for(AtomType aat=pr.firstAt; aat!=null; aat=aat.next)   // go through this residue looking for a matching name 
                	        	{
                	        		String aatnam = aat.atomName;
                	        		if(aatnam.equals(bp.name) )  // found a matching name
                	        		{
                	    				// A fifth bond logs an error and ends the program with
                	    				// status 1.
                	    				if(nbi > 3)
                	    				{
                	    					String str = String.format(" Error: more than 4 bonds to atom %d %s\n",at.atomNum,at.atlabel);
                	    					BioX.logText.append(str);
                	    					System.exit(1);
                	    				}
                	    				else
                	    				{
                	    					at.bond[nbi] = aat;  // this one is bonded to it
                	    					nbi++;
                	    				}
                	        		}
                	        	}
                	        }
            			}
            		}
                }
            }
        }
    	else  // do for not receptor atoms i.e. the LIG, WAT, HET, ION and Cofactors
    	{
    		// For ligands, waters, ions and cofactors, two atoms in the same residue are bonded
    		// when closer than 0.518 times the sum of their radii; both atoms get the reference.
    		for(ResidueType pr=pstr.firstRes;pr!=null;pr=pr.next)
            {
                for(AtomType at=pr.firstAt;at!=null;at=at.next)
                {
                	int nbi=0;
            		// first find the next free bond index.
            		while(nbi<4 && at.bond[nbi]!=null) nbi++;  // this will take it to the next bond index.
            		
                	// nat starts after at, so each pair inside a residue is tested once.
                	for(AtomType nat=at.next;nat!=null;nat=nat.next)
                	{
                		if(at.seqResNum == nat.seqResNum)  // do all the other atoms in the same residue
                		{
                			int nbj = 0;
                			while(nbj<4 && nat.bond[nbj]!=null) nbj++;  // this takes it to the next bond index.
                			
                			//   check the distance between the atom and nat if less than radius then they are bonded.
                			double dd = (at.br + nat.br) * 0.518;
                			dd *= dd;
                			double d = Solvate.distanceSquare(at.coords,nat.coords);
                			if(d < dd)
                			{
                				if(nbi > 3)
                				{
                					String str = String.format(" Error: more than 4 bonds to atom %d %s\n",at.atomNum,at.atlabel);
                					BioX.logText.append(str);
                					System.exit(1);
                				}
                				else if(nbj > 3)
                				{
                					String str = String.format(" Error: more than 4 bonds to atom %d %s\n",at.atomNum,at.atlabel);
                					BioX.logText.append(str);
                					System.exit(1);
                				}
                				else 
                				{
                				    at.bond[nbi] = nat;
                				    nat.bond[nbj] = at;  // they are bonded
                				    nbi++; nbj++;
                				}
                			}
                		}
                	}
                }
            }
    	}
    	// now sort out the peptide bonds. CN within the same pstr.
    	for(ResidueType pr=pstr.firstRes;pr!=null;pr=pr.next)
        {
            for(AtomType at=pr.firstAt;at!=null;at=at.next)
            {
            	// Each N is bonded to every C of another residue in the same structure within the
            	// C-N limit of 1.917 Å, which covers a 1.33 Å peptide bond.
            	if(at.atomName.equals("N"))
            	{
            		int nbi = 0;
            		while(nbi<4 && at.bond[nbi]!=null) nbi++;  // goes to the next bond index
    				// look through all residues other than this one in the pstr.
    				for(ResidueType ppr=pstr.firstRes;ppr!=null;ppr=ppr.next)
    				{
    					for(AtomType nat=ppr.firstAt;nat!=null;nat=nat.next)
    					{
    						// Same-residue pairs are left out because bonds inside a residue came
    						// from the steps above.
    						if(at.seqResNum != nat.seqResNum)  // not the same residue
    						{
    							if(nat.atomName.equals("C"))
    							{
    		                		int nbj = 0;
    		                		while(nat.bond[nbj]!=null) nbj++;  // goes to the next bond index
    		                		
    				                //   check the distance between the atom and nat if less than 0.518*(br1+br2) then they are bonded.
    				                double dd = (at.br + nat.br)*0.518;
    				                dd *= dd;
    				                double d = Solvate.distanceSquare(at.coords,nat.coords);
    				                if(d < dd)
    				                {
                				        if(nbi > 3)
                				        {
                					        String str = String.format(" Error: more than 4 bonds to atom %d %s\n",at.atomNum,at.atlabel);
                					        BioX.logText.append(str);
                					        System.exit(1);
                				        }
                				        else if(nbj > 3)
                				        {
                					        String str = String.format(" Error: more than 4 bonds to atom %d %s\n",at.atomNum,at.atlabel);
                					        BioX.logText.append(str);
                					        System.exit(1);
                				        }
                				        else
                				        {
        				                	at.bond[nbi] = nat;
        				                	nat.bond[nbj] = at;  // they are bonded
        				                	nbi++; nbj++;
                				        }
			                        }
            					}
    						}
    					}
    				}
            	}
            }
        }
    	// now sort out the disulphide bonds, S-S.
    	for(ResidueType pr=pstr.firstRes;pr!=null;pr=pr.next)
        {
            for(AtomType at=pr.firstAt;at!=null;at=at.next)
            {
            	// Sulfur atoms in different residues are bonded when within the S-S limit.
            	if(at.element == 16)  // a sulphur atom
            	{
            		int nbi = 0;
            		while(nbi<4 && at.bond[nbi]!=null) nbi++;  // goes to the next bond index
    				// look through all residues other than this one in the pstr.
    				for(ResidueType ppr=pstr.firstRes;ppr!=null;ppr=ppr.next)
    				{
    					for(AtomType nat=ppr.firstAt;nat!=null;nat=nat.next)
    					{
    						if(at.seqResNum != nat.seqResNum)  // not the same residue
    						{
    							if(nat.element == 16)
    							{
    								boolean found = false;  // set if at is already bonded to nat
    								// search through at.bond[] to check whether this nat atom is already bonded.
    								for(int i=0; i<nbi; i++)
    								{
    									// The already-bonded check keeps the pair from being added
    									// a second time when the loop later reaches the other
    									// sulfur as at.
    									if(at.bond[i] == nat) found = true;
    								}
    								if(!found)
    								{
    		                		    int nbj = 0;
    		                		    while(nat.bond[nbj]!=null) nbj++;  // goes to the next bond index
    		                		
    		                		    //   check the distance between the atom and nat if less than 0.518*(br1+br2) then they are bonded.
    		                		    double dd = (at.br + nat.br) * 0.518;
    		                		    dd *= dd;
    		                		    double d = Solvate.distanceSquare(at.coords,nat.coords);
    		                		    if(d < dd)
    		                		    {
    				                        if(nbi > 3)
    				                        {
        					                    String str = String.format(" Error: more than 4 bonds to atom %d %s\n",at.atomNum,at.atlabel);
        					                    BioX.logText.append(str);
        					                    System.exit(1);
        				                    }
        				                    else if(nbj > 3)
        				                    {
        					                    String str = String.format(" Error: more than 4 bonds to atom %d %s\n",at.atomNum,at.atlabel);
        					                    BioX.logText.append(str);
        					                    System.exit(1);
        				                    }
        				                    else
        				                    {
    				                		    at.bond[nbi] = nat;   // set them both as bonded, one at a time
    				                		    nat.bond[nbj] = at;  // they are bonded
    				                		    nbi++; nbj++;
    				                        }
    		                		    }
							        }
						        }
    						}
    					}
    				}
            	}
            }
        }
    	// now count the number of bonds for each
    	for(ResidueType pr=pstr.firstRes;pr!=null;pr=pr.next)
        {
        	int nbi;
            for(AtomType at=pr.firstAt;at!=null;at=at.next)
            {
        		nbi=0;
        		// nb counts the filled slots out of four, and updateBonds later reads slots 0 to
        		// nb-1 in order, which works because slots are filled from 0 upward.
        		for(int i=0; i<4; i++)   // only 4 are allowed
        		{
        			if(at.bond[i]!=null) nbi++;
        		}
        		at.nb = nbi;
            }
        }
    }
   
    /**
     * Copies the structure atoms into the flat stores with atom numbers from 1 in rootstr order,
     * then builds the bond list.
     */
    private static void loadArrays()
    {
    	int natom=0;
    	int nr=0;
    	
    	for(StructureType pstr=rootstr;pstr!=null;pstr=pstr.next)
    	{
    	    // nr counts non-receptor structures, so the first ligand structure becomes molecule 1
    	    // and receptor atoms get 0.
    	    if(!pstr.isRec)
    	    {
    	    	nr++;
    	    }
    		for(ResidueType pr=pstr.firstRes;pr!=null;pr=pr.next)
    		{
    			for(AtomType at=pr.firstAt;at!=null;at=at.next)
    			{
    			    natom++;
    			    coords.put(3*natom,at.coords[0]);
    			    coords.put(3*natom+1,at.coords[1]);
    			    coords.put(3*natom+2,at.coords[2]);
    			    charge.put(natom,at.q);
    			    arrad.put(natom,at.br);
    			    arnum.put(14*natom,natom);
    			    arnum.put(14*natom+1,at.seqResNum);
    			    // Slot 3*n receives the template type, which assignWaterMolecules tests for
    			    // H-bond codes; the atom name goes to 3*n+2.
    			    arnam.put(3*natom,at.atomType);
    			    arnam.put(3*natom+1,at.resName);
    			    arlab.put(natom,at.atlabel);
    			    arnam.put(3*natom+2,at.atomName);
    			    int j=0;                            // enters 0 for not molecule and nr for molecule.
                    if(!pstr.isRec) j=nr;
                    // Molecule index in arnum slot 10 for each atom.
                    arnum.put(14*natom+10,j);         // is the molecule this belongs to
    			}
    		}
    	}
    	// numAtoms must be set before updateBonds, which relies on the atomNum values renumber
    	// assigned.
    	numAtoms = natom;   // update the number of atoms
    	updateBonds();      // this goes through the linked list and counts the bonds
    }
      
    /**
     * Builds the flat bond list from the structure atoms' bond slots, one entry per pair.
     */
    private static void updateBonds()
    {
    	int nbonds=0;
    	
    	for(StructureType pstr=rootstr;pstr!=null;pstr=pstr.next)
    	{
    		for(ResidueType pr=pstr.firstRes;pr!=null;pr=pr.next)
    		{
    			for(AtomType at=pr.firstAt;at!=null;at=at.next)
    			{
    				for(int j=0; j<at.nb; j++)
    				{
        				// A bond is emitted only from its lower-numbered atom, so each pair stored
        				// on both atoms appears once. Example: atoms 4 and 9 give the entry (9,
        				// 4).
        				if(at.bond[j].atomNum > at.atomNum)  // make sure atom number is bigger (avoids double copy)
        				{
        					nbonds++;
        					int nb1 = at.bond[j].atomNum;
        					int nb2 = at.atomNum;
        					bonds.put(2*nbonds,nb1);      // first atom of this bond
        		            bonds.put(2*nbonds+1,nb2);    // second atom of this bond
        				}
    				}
    			}
    		}
    	}
        numBonds = nbonds; // update this to the actual number.
    }
    
    /**
     * Measures internal coordinates for up to four points: m=2 gives only the 1-2 distance, m=3
     * adds the 1-2-3 angle, m=4 adds the 2-3-4 angle and the 1-2-3-4 torsion. Results go to the
     * static fields, with angles in degrees.
     */
    public static void internCoord(int m,double x1,double y1,double z1,double x2,double y2,
    		double z2,double x3,double y3,double z3,double x4,double y4,double z4 )
    {
        // vectors are indexed 1..3
        double[] u1 = new double[4];   // atom 1 relative to atom 2
        double[] u2 = new double[4];   // atom 3 relative to atom 2
        double[] u3 = new double[4];   // atom 2 relative to atom 3
        double[] u4 = new double[4];   // atom 4 relative to atom 3
        double[] n1 = new double[4];   // normal to the 1st plane
        double[] n2 = new double[4];   // normal to the 2nd plane
        double[] n3 = new double[4];   // normal to n1 and n2
        int i;
        double r1,r2,r3,r4;
        double a,b,tau,alfa,length_1,length_2,length_3;
        double cost,sint;
        // tau = 180/π, the degrees-per-radian factor.
        tau = 180.0/Math.acos(-1.0);
        // m of 1 or less zeroes all outputs; externCoord1 relies on this for its first dummy
        // point.
        if (m <= 1)
        {
        	bondDist = 0.0;
            bondAng1 = 0.0;
            bondAng2 = 0.0;
            torsAng = 0.0;
            return;
        }

        u1[1] = x1 - x2;
        u1[2] = y1 - y2;
        u1[3] = z1 - z2;
        r1 = Math.sqrt( u1[1] * u1[1] + u1[2] * u1[2] + u1[3] * u1[3] );
        bondDist = r1;
        // For m=2 the angles read 0 and the torsion 180, the values externCoord1 feeds back to
        // rebuild its second point.
        if (m == 2)
        {
        	bondAng1 = 0;
        	bondAng2 = 0;
        	torsAng = 180;
              return;
        }
        for(i = 1; i <= 3; i++) u1[i] /= r1;
      
        u2[1] = x3 - x2;
        u2[2] = y3 - y2;
        u2[3] = z3 - z2;
        r2 = Math.sqrt( u2[1] * u2[1] + u2[2] * u2[2] + u2[3] * u2[3] );
        for(i = 1; i <= 3; i++) u2[i] /= r2;
        a = 0.0;
        for(i = 1; i <= 3; i++) a += u1[i] * u2[i];

        // Clamping keeps rounding from pushing the dot product past ±1, where acos would return
        // NaN.
        if (a > 1)
           a = 1.0;
        else if (a < -1)
           a = -1.0;
        bondAng1 = Math.acos(a) * tau;
 
        if (m == 3)
        {
           torsAng = 0.0;
           return;
        }
        u3[1] = x2 - x3;
        u3[2] = y2 - y3;
        u3[3] = z2 - z3;
        r3 = Math.sqrt( u3[1] * u3[1] + u3[2] * u3[2] + u3[3] * u3[3] );
        for(i = 1; i <= 3; i++) u3[i] /= r3;
        u4[1] = x4 - x3;
        u4[2] = y4 - y3;
        u4[3] = z4 - z3;
        r4 = Math.sqrt( u4[1] * u4[1] + u4[2] * u4[2] + u4[3] * u4[3] );
        for(i = 1; i <= 3; i++) u4[i] /= r4;
        b = 0.0;        
        for(i = 1; i <= 3; i++) b += u3[i] * u4[i];
        if (b > 1.0)
           b = 1.0;
        else if (b < -1)
           b = -1;
        bondAng2 = Math.acos(b) * tau;

//  Calculation of the torsion angle :
//  The torsion angle is the angle between two planes :
//       1st plane (atoms 1, 2, 3) and 
//       2nd plane (atoms 2, 3, 4).   
//  Calculation of the vector n1, normal to the 1st plane.
        n1[1] = u1[2] * u2[3] - u1[3] * u2[2];
        n1[2] = u1[3] * u2[1] - u1[1] * u2[3];
        n1[3] = u1[1] * u2[2] - u1[2] * u2[1];
        length_1 = Math.sqrt( n1[1] * n1[1] + n1[2] * n1[2] + n1[3] * n1[3] );
        for(i = 1; i <= 3; i++) n1[i] /= length_1;

// Calculation of the vector n2, normal to the 2nd plane. 
        n2[1] = u3[2] * u4[3] - u3[3] * u4[2];
        n2[2] = u3[3] * u4[1] - u3[1] * u4[3];
        n2[3] = u3[1] * u4[2] - u3[2] * u4[1];
        length_2 = Math.sqrt( n2[1] * n2[1] + n2[2] * n2[2] + n2[3] * n2[3] );
        for(i = 1; i <= 3; i++) n2[i] /= length_2;

// Calculation of the cosinus of the vectors n1 and n2 :
        cost = 0.0;
        for(i = 1; i <= 3; i++) cost += n1[i] * n2[i];
        if (cost > 1)
           cost = 1.0;
        else if (cost < -1)
           cost = -1.0;

// Calculation of the sinus of the vectors n1 and n2 :
        r2 = Math.sqrt( u2[1] * u2[1] + u2[2] * u2[2] + u2[3] * u2[3] );
        for(i = 1; i <= 3; i++) u2[i] /= r2;
// Calculation of the vector n3, normal to the two vectors n1 and n2       
        n3[1] = n1[2] * n2[3] - n1[3] * n2[2];
        n3[2] = n1[3] * n2[1] - n1[1] * n2[3];
        n3[3] = n1[1] * n2[2] - n1[2] * n2[1];
        length_3 = Math.sqrt( n3[1] * n3[1] + n3[2] * n3[2] + n3[3] * n3[3] );
   
        // alfa has the sign of u2 dotted with n1×n2, which tells which way the second plane turns
        // about the 2-3 axis.
        if (r2 != 0.0 && length_3 != 0.0) 
           alfa = (u2[1] * n3[1] + u2[2] * n3[2] + u2[3] * n3[3]) / (r2 * length_3);
        else
           alfa = -1.0;
        // Only the sign of sint is used, to sign the torsion.
        sint = length_3 * alfa / (length_1 * length_2);
   
// The sign of the torsion angle follows the sign of the sinus.
        if (sint < 0) 
           torsAng = -Math.acos(cost) * tau;
        else
           torsAng = Math.acos(cost) * tau;
  }
            
    /**
     * Builds a point from internal coordinates: it sits at distance dx from na, with angle ax in
     * na-naa order and torsion tx about nab-naa-na. The three real atoms are first expressed
     * relative to a fixed dummy frame, then the seven-point chain is rebuilt by rotation matrices
     * and point 7 is returned in xnew, ynew, znew.
     */
    private static void externCoord1(int nab, int naa, int na)
    {
       int m, n, nna;
       double xx, yy, zz;
       double x, y, z;
       double eps;
       double tau;
       int[][] conn = new int[8][8];
       double[][] vecin = new double[8][4];
       double[][] vecex = new double[8][4];
       double[][] mata = new double[4][4];
       double[][] matb = new double[4][4];
       double[][] matc = new double[4][4];
       
       for (int i=0; i<=7; i++)
       {
          for (int j=0; j<=7; j++)
          {
             conn[i][j] = 0;
          }
       }
       // conn[m][k] = m-k+1 for k up to m: row m lists point m, then its predecessors m-1, m-2,
       // m-3 used as the distance, angle and torsion references.
       conn[1][1] = 1;
       conn[2][1] = 2;
       conn[3][1] = 3;
       conn[4][1] = 4;
       conn[5][1] = 5;
       conn[6][1] = 6;
       conn[7][1] = 7;
       
       conn[2][2] = 1;
       conn[3][2] = 2;
       conn[4][2] = 3;
       conn[5][2] = 4;
       conn[6][2] = 5;
       conn[7][2] = 6;
       
       conn[3][3] = 1;
       conn[4][3] = 2;
       conn[5][3] = 3;
       conn[6][3] = 4;
       conn[7][3] = 5;
       
       conn[4][4] = 1;
       conn[5][4] = 2;
       conn[6][4] = 3;
       conn[7][4] = 4;
       
       conn[5][5] = 1;
       conn[6][5] = 2;
       conn[7][5] = 3;
       
       conn[6][6] = 1;
       conn[7][6] = 2;
       
       conn[7][7] = 1;
  
       tau = 180.0 / Math.acos(-1.0);
       eps = Math.acos(-1.0) / 180.0;
       for (n=1; n<= 7; n++)
       {
          vecin[ n][1] = 0.0;
          vecin[ n][2] = 0.0;
          vecin[ n][3] = 0.0;
          vecex[ n][1] = 0.0;
          vecex[ n][2] = 0.0;
          vecex[ n][3] = 0.0;
       }
       // Dummy frame: origin, (1,0,0) and (1,1,0), which fix the axes that the real atoms are
       // measured against.
       vecex[0][1] = 0.0;                    
       vecex[0][2] = 0.0;                    
       vecex[0][3] = 0.0;                    
       vecex[1][1] = 0.0;                    
       vecex[1][2] = 0.0;                    
       vecex[1][3] = 0.0;                    
       vecex[2][1] = 1.0;                    
       vecex[2][2] = 0.0;                    
       vecex[2][3] = 0.0;                    
       vecex[3][1] = 1.0;                    
       vecex[3][2] = 1.0;                    
       vecex[3][3] = 0.0;                    
       // nab, naa and na become points 4, 5 and 6, so the new point 7 is bonded to na, makes its
       // angle with naa and its torsion about nab.
       vecex[4][1] = coords.get(3 * nab);
       vecex[4][2] = coords.get(3 * nab + 1);
       vecex[4][3] = coords.get(3 * nab + 2);
       vecex[5][1] = coords.get(3 * naa);
       vecex[5][2] = coords.get(3 * naa + 1);
       vecex[5][3] = coords.get(3 * naa + 2);
       vecex[6][1] = coords.get(3 * na);
       vecex[6][2] = coords.get(3 * na + 1);
       vecex[6][3] = coords.get(3 * na + 2);
       m = 0;
       
       // Each of points 1 to 6 is measured against its three predecessors; point 1 gets zeros
       // through the m=1 case.
       for (int j=1; j<= 6; j++)
       {
          m = m+1;
          internCoord(m, vecex[m][1], vecex[m][2], vecex[m][3], 
               vecex[ conn[m][2]][1], vecex[ conn[m][2]][2], vecex[ conn[m][2]][3],
               vecex[ conn[m][3]][1], vecex[ conn[m][3]][2], vecex[ conn[m][3]][3],
               vecex[ conn[m][4]][1], vecex[ conn[m][4]][2], vecex[ conn[m][4]][3]);
          vecin[ m][1] = bondDist;
          vecin[ m][2] = bondAng1;
          vecin[ m][3] = torsAng;
       }
       // Point 7 takes the static inputs instead of measured values.
       vecin[7][1] = dx;
       vecin[7][2] = ax;
       vecin[7][3] = tx;
       
       for (nna=1; nna<= 7; nna++)
       {
          mata[1][1] = 1.0; mata[1][2] = 0.0; mata[1][3] = 0.0;
          mata[2][1] = 0.0; mata[2][2] = 1.0; mata[2][3] = 0.0;
          mata[3][1] = 0.0; mata[3][2] = 0.0; mata[3][3] = 1.0;
                             
          xx = 0.0;
          yy = 0.0;
          zz = 0.0;
          // icon counts down from 7, so conn[nna][icon] visits points 2, 3, ... nna in ascending
          // order; 0 entries and point 1 are skipped.
          int icon = 7;
          for (m=1; m<= 7; m++)
          {
             n = conn[nna][icon];
             if (n >= 2)
             {
                // matb is the local step for one point's angle and torsion; chaining it onto mata
                // carries the frame along the chain.
                matb[1][1] = -Math.cos(vecin[ n][2]*eps);
                matb[1][2] = -Math.sin(vecin[ n][2]*eps);
                matb[1][3] = 0.0;
                
                matb[2][1] =  Math.sin(vecin[ n][2]*eps) * Math.cos(vecin[ n][3]*eps);
                matb[2][2] = -(Math.cos(vecin[ n][2]*eps) * Math.cos(vecin[ n][3]*eps));
                matb[2][3] = -Math.sin(vecin[ n][3]*eps);
                
                matb[3][1] =  Math.sin(vecin[ n][2]*eps) * Math.sin(vecin[ n][3]*eps);
                matb[3][2] = -(Math.cos(vecin[ n][2]*eps) * Math.sin(vecin[ n][3]*eps));
                matb[3][3] =  Math.cos(vecin[ n][3]*eps);
                
                // matrix multiply
                for (int i=1; i<= 3; i++)
                {
                   for (int j=1; j<= 3; j++)
                   {
                      matc[i][j] = 0.0;
                      for (int k=1; k<= 3; k++)
                      {
                         matc[i][j] = matc[i][j] + mata[i][k] * matb[k][j];
                      }
                   }
                }
                // The first column of the chained frame times the bond length moves from the
                // previous point to this one.
                x = matc[1][1] * vecin[ n][1] + xx;
                y = matc[2][1] * vecin[ n][1] + yy;
                z = matc[3][1] * vecin[ n][1] + zz;
                xx = x;
                yy = y;
                zz = z;
                mata[1][1] = matc[1][1]; mata[1][2] = matc[1][2]; mata[1][3] = matc[1][3];
                mata[2][1] = matc[2][1]; mata[2][2] = matc[2][2]; mata[2][3] = matc[2][3];
                mata[3][1] = matc[3][1]; mata[3][2] = matc[3][2]; mata[3][3] = matc[3][3];
             }
             icon = icon - 1;
          }
          // The rebuild puts dummy point 2 at (-1,0,0) and point 3 at (-1,1,0), mirror images of
          // the inputs, so negating x and z returns point 7 to the input frame.
          if (nna == 7)
          {
             xnew = -xx;
             ynew = yy;
             znew = -zz;
          }
       }

    }
    
    /**
     * Measures a possible H-bond from hydrogen nh on donor nd to acceptor na and picks the
     * acceptor's lone pair best aimed at the hydrogen; results go to d1, a1, dvlp and ilp.
     */
    private static void hbgeom3(int nd, int nh, int na, int nlp)
    {
       double[] vhd = new double[3];
       double[] vha = new double[3];
       double[] val = new double[3];
       double xd,yd,zd,xh,yh,zh,xa,ya,za;
       double dv,cos1,a2,cos2;
       double tau = 180.0 / Math.acos(-1.0);
       
       // Outputs are reset first so no values from an earlier call survive.
       d1 = 0.0;
       a1 = 0.0;
       dvlp = 0.0;
       ilp = 0;
       xd = coords.get(3 * nd);
       yd = coords.get(3 * nd + 1);
       zd = coords.get(3 * nd + 2);
       
       xh = coords.get(3 * nh);
       yh = coords.get(3 * nh + 1);
       zh = coords.get(3 * nh + 2);
       
       xa = coords.get(3 * na);
       ya = coords.get(3 * na + 1);
       za = coords.get(3 * na + 2);
       
       // Unit vector from the donor to the hydrogen.
       vhd[0] = xh - xd;
       vhd[1] = yh - yd;
       vhd[2] = zh - zd;
       dv = Math.sqrt(vhd[0]*vhd[0] + vhd[1]*vhd[1] + vhd[2]*vhd[2]);
       for (int k=0; k< 3; k++)
       {
          vhd[k] = vhd[k] / dv;
       }
       
       // Vector from the acceptor to the hydrogen; its length is the H...A distance kept in d1.
       vha[0] = xh - xa;
       vha[1] = yh - ya;
       vha[2] = zh - za;
       dv = Math.sqrt(vha[0]*vha[0] + vha[1]*vha[1] + vha[2]*vha[2]);
       d1 = dv;
       for (int k=0; k< 3; k++)
       {
          vha[k] = vha[k] / dv;
       }
       cos1 = 0.0;
       for (int k=0; k< 3; k++)
       {
          cos1 = cos1 + vhd[k] * vha[k];
       }
       if (cos1 > 1.0)
       {
          cos1 = 1.0;
       }
       else if (cos1 < -1.0)
       {
          cos1 = -1.0;
       }
       // The angle between H-D and H-A equals the D-H...A angle; a straight H-bond gives 180.
       a1 = Math.acos(cos1) * tau;
       
       // Angle between the acceptor-to-H direction and the acceptor-to-lone-pair-1 direction.
       val[0] = lpvcrd.get(9 * na) - xa;
       val[1] = lpvcrd.get(9 * na+1) - ya;
       val[2] = lpvcrd.get(9 * na+2) - za;
       dv = Math.sqrt(val[0]*val[0] + val[1]*val[1] + val[2]*val[2]);
       for (int k=0; k< 3; k++)
       {
          val[k] = val[k] / dv;
       }
       cos2 = 0.0;
       for (int k=0; k< 3; k++)
       {
          cos2 = cos2 + vha[k] * val[k];
       }
       if (cos2 > 1.0)
       {
          cos2 = 1.0;
       }
       else if (cos2 < -1.0)
       {
          cos2 = -1.0;
       }
       dvlp = Math.acos(cos2) * tau;
       ilp = 1;
       // With more lone pairs, the smallest angle and its index replace the earlier ones, so dvlp
       // ends as the best alignment.
       if (nlp > 1)
       {
          val[0] = lpvcrd.get(9 * na + 3) - xa;
          val[1] = lpvcrd.get(9 * na + 4) - ya;
          val[2] = lpvcrd.get(9 * na + 5) - za;
                 
          dv = Math.sqrt(val[0]*val[0] + val[1]*val[1] + val[2]*val[2]);
          for (int k=0; k< 3; k++)
          {
             val[k] = val[k] / dv;
          }
          cos2 = 0.0;
          for (int k=0; k< 3; k++)
          {
             cos2 = cos2 + vha[k] * val[k];
          }
          if (cos2 > 1.0)
          {
             cos2 = 1.0;
          }
          else if (cos2 < -1.0)
          {
             cos2 = -1.0;
          }
          a2 = Math.acos(cos2) * tau;
          if (a2 < dvlp)
          {
             dvlp = a2;
             ilp = 2;
          }
       }
       if (nlp > 2)
       {
          val[0] = lpvcrd.get(9 * na + 6) - xa;
          val[1] = lpvcrd.get(9 * na + 7) - ya;
          val[2] = lpvcrd.get(9 * na + 8) - za;
          dv = Math.sqrt(val[0]*val[0] + val[1]*val[1] + val[2]*val[2]);
          for (int k=0; k< 3; k++)
          {
             val[k] = val[k] / dv;
          }
          cos2 = 0.0;
          for (int k=0; k< 3; k++)
          {
             cos2 = cos2 + vha[k] * val[k];
          }
          if (cos2 > 1.0)
          {
             cos2 = 1.0;
          }
          else if (cos2 < -1.0)
          {
             cos2 = -1.0;
          }
          a2 = Math.acos(cos2) * tau;
          if (a2 < dvlp)
          {
             dvlp = a2;
             ilp = 3;
          }
       }

    }
   
    /**
     * Tests a candidate water position. In zone mode the point must lie within solv_rad of some
     * zone point; then every atom other than n1 and n2 must be farther than a type-dependent
     * clearance. Only a failure writes status.
     */
    private static void cavity_scan(double xp, double yp, double zp, int n1, int n2,
         double vdwfac, double hbfac)
    {
       // The local dx shadows the static dx, so a scan does not change the distance input of
       // externCoord1.
       double dx,dy,dz,d2,d2min;
       
       d2min = 0.0;
       boolean flag = false;
       
       if (BioX.zsvflg)
       {
          for (int n=1; n <= BioX.nscoop; n++)
          {
             dx = xp - zone.get(3 * n);
             dy = yp - zone.get(3 * n + 1);
             dz = zp - zone.get(3 * n + 2);
             d2 = dx * dx + dy * dy + dz * dz;
             // Example: with solv_rad 8 a point 7 Å from one zone point has d2 = 49 ≤ 64 and
             // passes.
             if (d2 <= Math.pow(BioX.solv_rad,2.0))
             {
                flag = true;
             }
          }
          if (!flag)
          {
             status = "!zne";
             return;
          }
       }
       
       // Squared distances are compared with squared clearances, avoiding a square root per atom.
       for (int n=1; n <= numAtoms; n++)
       {
             if (n != n1 && n != n2)
             {
                dx = coords.get(3 * n) - xp;
                dy = coords.get(3 * n + 1) - yp;
                dz = coords.get(3 * n + 2) - zp;
                d2 = dx * dx + dy * dy + dz * dz;
                
                // Fixed clearances for these ions do not scale with hbfac; 11.296321 equals 3.361
                // squared.
                if (arnam.get(3*n).equals("ZN2+"))
                   d2min = 11.296321;
                else if (arnam.get(3*n).equals("CA2+"))
                   d2min = 3.75*3.75;
                else if (arnam.get(3*n).equals("MG2+"))
                   d2min = 3.45*3.45;
                else if (arnum.get(14 * n + 6) >  0)
                {
                   int nd = nd_sav.get(n);
                   
                   if (arnam.get(3*nd).charAt(0) == 'O')
                   {
                      // Donor hydrogens use the HEV distance of their partner's element, scaled:
                      // with hbfac 1.0 an H on O needs 1.79 Å, squared 3.2041.
                      d2min = Math.pow(hbfac * 1.79,2.0);
                   }
                   else if (arnam.get(3*nd).charAt(0) == 'N')
                   {
                      d2min = Math.pow(hbfac * 1.867,2.0);
                   }
                   else if (arnam.get(3*nd).charAt(0) == 'S')
                   {
                      d2min = Math.pow(hbfac * 2.09,2.0);
                   }
                   
                }
                else if (arnum.get(14 * n + 6) == -2)
                   d2min = Math.pow(hbfac * 2.75,2.0);
                else if (arnum.get(14 * n + 6) == -4)
                   d2min = Math.pow(hbfac * 2.85,2.0);
                else if (arnum.get(14 * n + 6) == -8)
                   d2min = Math.pow(hbfac * 3.5,2.0);
                else if (arnam.get(3*n).charAt(0) == 'O')
                   d2min = Math.pow(hbfac * 2.75,2.0);
                else if (arnam.get(3*n).charAt(0) == 'N')
                   d2min = Math.pow(hbfac * 2.877,2.0);
                else if (arnam.get(3*n).charAt(0) == 'S')
                   d2min = Math.pow(hbfac * 3.424,2.0);
                else if (arnum.get(14 * n + 6) == 0)
                   d2min = Math.pow(vdwfac * 3.593,2.0);
                else
                   BioX.logText.append(" Unknown error in <cavity_scan>");
                
                // Example: with hbfac 1.0 a point 2.5 Å from a code -2 oxygen has 6.25 < 7.5625
                // and is rejected. The first clash ends the scan.
                if (d2 < d2min)
                {
                   status = "ster";
                   return;
                }   
             }               
       }
       
    }
    
    /**
     * Appends a water as three atoms, O at the given point plus two hydrogens from a fixed
     * template, with charges, radii, labels and numbers.
     */
    private static void wat_trs(double xp, double yp, double zp)
    {
       double[][] watcrd = new double[4][4];
       double[][] watori = new double[4][4];
       
       // Both H offsets have length 0.96 Å, and the angle between them is about 104.5° (dot
       // product -0.2307 over 0.9216).
       watori[1][1] = 0.00000;
       watori[1][2] = 0.00000;
       watori[1][3] = 0.00000;
       watori[2][1] = -0.86018;
       watori[2][2] = -0.17240;
       watori[2][3] = 0.38985;
       watori[3][1] = 0.01842;
       watori[3][2] = 0.95088;
       watori[3][3] = -0.13074;
       
       // The water gets the residue number after that of the current last atom.
       int nreslst = arnum.get(14 * numAtoms+1);
       
       // The template's O is at the origin, so the shift is simply the target point.
       double tx = xp - watori[ 1][1];
       double ty = yp - watori[ 1][2];
       double tz = zp - watori[ 1][3];
       for (int n=1; n <= 3; n ++)
       {
          watcrd[ n][1] = watori[ n][1] + tx;
          watcrd[ n][2] = watori[ n][2] + ty;
          watcrd[ n][3] = watori[ n][3] + tz;
       }
  
      // One new residue number per water, shared by its three atoms in arnum slot 13.
      highestResNum++;
      numAtoms++;
      coords.put(3 * (numAtoms), watcrd[ 1][1]);
      coords.put(3 * (numAtoms) + 1, watcrd[ 1][2]);
      coords.put(3 * (numAtoms) + 2, watcrd[ 1][3]);
      // Slot 0 is first set to numAtoms-1 and then raised by one, so it ends equal to the new
      // atom's number.
      arnum.put(14 * numAtoms + 0, numAtoms - 1);
      arnam.put(3 * numAtoms, "OW");
      arnam.put(3 * numAtoms + 1, "WAT");
      arnam.put(3 * numAtoms + 2, "O");

      arnum.put(14 * numAtoms + 0, arnum.get(14 * numAtoms)+1);
      arnum.put(14 * numAtoms + 1, nreslst+1);
      arnum.put(14 * numAtoms + 13, highestResNum);
      // Charges -0.60, 0.30 and 0.30 make the water neutral.
      charge.put(numAtoms, -0.60);
      arrad.put(numAtoms, 1.65);
      arlab.put(numAtoms, String.format(" O   WAT  %4d ",nreslst+1));
            
      numAtoms++;
      coords.put(3 * (numAtoms), watcrd[ 2][1]);
      coords.put(3 * (numAtoms) + 1, watcrd[ 2][2]);
      coords.put(3 * (numAtoms) + 2, watcrd[ 2][3]);
      arnum.put(14 * numAtoms + 0, numAtoms - 1);
      arnam.put(3 * numAtoms, "HW");
      arnam.put(3 * numAtoms + 1, "WAT");
      arnam.put(3 * numAtoms + 2, "H1");
      
      arnum.put(14 * numAtoms + 0, arnum.get(14 * numAtoms)+1);
      arnum.put(14 * numAtoms + 1, nreslst+1);
      arnum.put(14 * numAtoms + 13, highestResNum);
      charge.put(numAtoms, 0.30);
      arrad.put(numAtoms, 1.00);
      arlab.put(numAtoms, String.format(" H1  WAT  %4d ",nreslst+1));
      
      numAtoms++;
      coords.put(3 * (numAtoms), watcrd[ 3][1]);
      coords.put(3 * (numAtoms) + 1, watcrd[ 3][2]);
      coords.put(3 * (numAtoms) + 2, watcrd[ 3][3]);
      arnum.put(14 * numAtoms + 0, numAtoms - 1);
      arnam.put(3 * numAtoms, "HW");
      arnam.put(3 * numAtoms + 1, "WAT");
      arnam.put(3 * numAtoms + 2, "H2");

      arnum.put(14 * numAtoms + 0, arnum.get(14 * numAtoms)+1);
      arnum.put(14 * numAtoms + 1, nreslst+1);
      arnum.put(14 * numAtoms + 13, highestResNum);
      charge.put(numAtoms, 0.30);
      arrad.put(numAtoms, 1.00);
      arlab.put(numAtoms, String.format(" H2  WAT  %4d ",nreslst+1));
    }

    /**
     * Adds three lone-pair points 2.75 Å from the new water's O, using the same angles and
     * torsions that setup uses for natype 7. They are temporary: wat_ori_1 or wat_ori_2 uses them
     * to aim the water and then drops them.
     */
    private static void wat_lp()
    {
       // References are H2, H1 and O: 109.4° to H1 with torsion 116.8° about H2-H1-O.
       dx=2.75; ax=109.4; tx=116.8;externCoord1(numAtoms,numAtoms-1,numAtoms-2);
       numAtoms++;
       coords.put(3 * numAtoms, xnew);
       coords.put(3 * numAtoms + 1, ynew);
       coords.put(3 * numAtoms + 2, znew);
       
       // numAtoms has already grown, so the later calls step back to H2, H1 and O.
       dx=2.75; ax=109.4; tx=-116.8;externCoord1(numAtoms-1,numAtoms-2,numAtoms-3);
       numAtoms++;
       coords.put(3 * numAtoms, xnew);
       coords.put(3 * numAtoms + 1, ynew);
       coords.put(3 * numAtoms + 2, znew);
       
       // The third point sits at 127.75° with torsion 180°, away from both hydrogens.
       dx=2.75; ax=127.75; tx=180.0;externCoord1(numAtoms-2,numAtoms-3,numAtoms-4);
       numAtoms++;
       coords.put(3 * numAtoms, xnew);
       coords.put(3 * numAtoms + 1, ynew);
       coords.put(3 * numAtoms + 2, znew);      
    }
   //------------------------------------------------------------
   /* set distance, angle and torsion for placing a solvent atom at atom na,
      depending on the solvent model type ndtype and the atom type natype */
   private static void setup(int na, int nlp, int ndtype, int natype) {
        // Distances here suit the first group of ndtype values; assignWaterMolecules keeps ax and
        // tx but replaces dx for O, N and S acceptors.
        if (ndtype == 1) {
           // natype 1: two lone pairs at 135° in the plane of the neighbours, on opposite sides
           // (torsion 180 and 0).
           if (natype == 1) {
                dx = 1.79;
                ax = 135.0;
                if (nlp == 1) tx = 180.0;
                else tx = 0.0;
           }
           else if (natype == 2) {
                dx = 1.79;
                ax = 120.0;
                if (nlp == 1) tx = 180.0;
                else tx = 0.0;
           }
           else if (natype == 3) {
                // na of 0 means no atom to look up, so the default distance is used without
                // reading arnam.
                if (na == 0) dx = 1.79;
                else {
                   if (arnam.get(3*na).equals("NM")) dx = 1.89;
                   else dx = 1.79;
                }
                // natype 3: two tetrahedral lone pairs at torsions ±120 and a third at 125.26°
                // opposite.
                if (nlp == 1) {
                   ax = 109.5;
                   tx = 120.0;
                }
                else if (nlp == 2) {
                   ax = 109.5;
                   tx = -120.0;
                }
                else {
                   ax = 125.26;
                   tx = 180.0;
                }
           }
           else if (natype == 4) {
                dx = 1.89;
                ax = 126.0;
                tx = 180.0;
           }
           else if (natype == 5) {
                dx = 1.89;
                ax = 120.0;
                tx = 180.0;
           }
           else if (natype == 6) {
                // natype 6: three lone pairs at 135°, spaced 120° apart in torsion (180, 60, -60).
                dx = 1.79;
                ax = 135.0;
                if (nlp == 1) tx = 180.0;
                else if (nlp == 2) tx = 60.0;
                else if (nlp == 3) tx = -60.0;
           }
           else if (natype == 7 || natype == 11 || natype == 12) {
                dx = 1.79;
                if (nlp == 1) {
                   ax = 109.4;
                   tx = 116.8;
                }
                else if (nlp == 2) {
                   ax = 109.4;
                   tx = -116.8;
                }
                else {
                   ax = 127.75;
                   tx = 180.0;
                }
           }
           else if (natype == 8) {
                // natype 8 defines only two lone pairs; other nlp values leave ax and tx as they
                // were.
                dx = 1.79;
                if (nlp == 1) {
                   ax = 109.4;
                   tx = 156.8;
                }
                else if (nlp == 2) {
                   ax = 109.4;
                   tx = -156.8;
                }
           }
           else if (natype == 9) {
                dx = 2.54;
                if (nlp == 1) {
                   ax = 99.9;
                   tx = 101.3;
                }
                else if (nlp == 2) {
                   ax = 99.9;
                   tx = -101.3;
                }
           }
           else if (natype == 10) {
                if (na == 0) dx = 1.79;
                else {
                   if (arnam.get(3*na).equals("SM")) dx = 2.54;
                   else dx = 1.79;
                }
                ax = 109.5;
                if (nlp == 1) tx = 180.0;
                else if (nlp == 2) tx = 60.0;
                else if (nlp == 3) tx = -60.0;
           }
           else if (natype == 13) {
              dx = 1.89;
              ax = 109.5;

              // Reads three atom indices from arnum slots 7, 8 and 10 of na and measures the
              // torsion n8-n7-na-n10.
              int n7 = arnum.get(14 * na + 7);
              int n8 = arnum.get(14 * na + 8);
              int n10 = arnum.get(14 * na + 10);
              internCoord(4,
                          coords.get(3*n8), coords.get(3*n8+1), coords.get(3*n8+2),
                          coords.get(3*n7), coords.get(3*n7+1), coords.get(3*n7+2),
                          coords.get(3*na), coords.get(3*na+1), coords.get(3*na+2),
                          coords.get(3*n10), coords.get(3*n10+1), coords.get(3*n10+2));
              
              // tx is half the remaining turn, with the opposite sign. Example: torsion -60 gives
              // tx = (360-60)/2 = 150; torsion 60 gives -150.
              if (torsAng < 0.0) tx = (360.0-Math.abs(torsAng)) / 2.0;
              else tx = -((360.0 - Math.abs(torsAng)) / 2.0);
           }
           else if (natype == 20) {
                dx = 2.359;
                ax = 180.0;
                tx = 180.0;
           }  
        }
        else if (ndtype == 2 || ndtype == 3) {
           // The second group of ndtype values uses the same angles and torsions with longer
           // distances, such as 1.867 instead of 1.79.
           if (natype == 1) {
                dx = 1.867;
                ax = 135.0;
                if (nlp == 1) tx = 180.0;
                else tx = 0.0;
           }
           else if (natype == 2) {
                dx = 1.867;
                ax = 120.0;
                if (nlp == 1) tx = 180.0;
                else tx = 0.0;
           }
           else if (natype == 3) {
                if (na == 0) dx = 1.867;
                else {
                   if (arnam.get(3*na).equals("NM")) dx = 1.99;
                   else dx = 1.867;
                }
                if (nlp == 1) {
                   ax = 109.5;
                   tx = 120.0;
                } else if (nlp == 2) {
                   ax = 109.5;
                   tx = -120.0;
                } else {
                   ax = 125.26;
                   tx = 180.0;
                }
           }
           else if (natype == 4) {
                dx = 1.99;
                ax = 126.0;
                tx = 180.0;
           }
           else if (natype == 5) {
                dx = 1.99;
                ax = 120.0;
                tx = 180.0;
           }
           else if (natype == 6) {
                dx = 1.867;
                ax = 135.0;
                if (nlp == 1) tx = 180.0;
                else if (nlp == 2) tx = 60.0;
                else if (nlp == 3) tx = -60.0;
           }
           else if (natype == 7 || natype == 11 || natype == 12) {
                dx = 1.867;
                if (nlp == 1) {
                   ax = 109.4;
                   tx = 116.8;
                }
                else if (nlp == 2) {
                   ax = 109.4;
                   tx = -116.8;
                }
                else {
                   ax = 127.75;
                   tx = 180.0;
                }
           }
           else if (natype == 8) {
                dx = 1.867;
                if (nlp == 1) {
                   ax = 109.4;
                   tx = 156.8;
                }
                else if (nlp == 2) {
                   ax = 109.4;
                   tx = -156.8;
                }
           }
           else if (natype == 9) {
                dx = 2.64;
                if (nlp == 1) {
                   ax = 99.9;
                   tx = 101.3;
                }
                else if (nlp == 2) {
                   ax = 99.9;
                   tx = -101.3;
                }
           }
           else if (natype == 10) {
                if (na == 0) dx = 1.867;
                else {
                   if (arnam.get(3*na).equals("SM")) dx = 2.64;
                   else dx = 1.867;
                }
                ax = 109.5;
                tx = 180.0;
           }
           else if (natype == 13) {
              dx = 1.89;
              ax = 109.5;

              int n7 = arnum.get(14 * na + 7);
              int n8 = arnum.get(14 * na + 8);
              int n10 = arnum.get(14 * na + 10);
              internCoord(4,
                          coords.get(3*n8), coords.get(3*n8+1), coords.get(3*n8+2),
                          coords.get(3*n7), coords.get(3*n7+1), coords.get(3*n7+2),
                          coords.get(3*na), coords.get(3*na+1), coords.get(3*na+2),
                          coords.get(3*n10), coords.get(3*n10+1), coords.get(3*n10+2));
              
              if (torsAng < 0.0) tx = (360.0-Math.abs(torsAng)) / 2.0;
              else tx = -((360.0 - Math.abs(torsAng)) / 2.0);
           }
           else if (natype == 20) {
                dx = 2.459;
                ax = 180.0;
                tx = 180.0;
           }
        }
        else if (ndtype == 4) {
           // The next group lengthens the distances again to 2.09 and 2.19, with angles unchanged.
           if (natype == 1) {
                dx = 2.09;
                ax = 135.0;
                if (nlp == 1) tx = 180.0;
                else tx = 0.0;
           }
           else if (natype == 2) {
                dx = 2.09;
                ax = 120.0;
                if (nlp == 1) tx = 180.0;
                else tx = 0.0;
           }
           else if (natype == 3) {
                if (na == 0) dx = 2.09;
                else {
                   if (arnam.get(3*na).equals("NM")) dx = 2.19;
                   else dx = 2.09;
                }
                if (nlp == 1) {
                   ax = 109.5;
                   tx = 120.0;
                } else if (nlp == 2) {
                   ax = 109.5;
                   tx = -120.0;
                } else {
                   ax = 125.26;
                   tx = 180.0;
                }
           }
           else if (natype == 4) {
                dx = 2.19;
                ax = 126.0;
                tx = 180.0;
           }
           else if (natype == 5) {
                dx = 2.19;
                ax = 120.0;
                tx = 180.0;
           }
           else if (natype == 6) {
                dx = 2.09;
                ax = 135.0;
                if (nlp == 1) tx = 180.0;
                else if (nlp == 2) tx = 60.0;
                else if (nlp == 3) tx = -60.0;
           }
           else if (natype == 7 || natype == 11 || natype == 12) {
                dx = 2.09;
                if (nlp == 1) {
                   ax = 109.4;
                   tx = 116.8;
                }
                else if (nlp == 2) {
                   ax = 109.4;
                   tx = -116.8;
                }
                else {
                   ax = 127.75;
                   tx = 180.0;
                }
           }
           else if (natype == 8) {
                dx = 2.09;
                if (nlp == 1) {
                   ax = 109.4;
                   tx = 156.8;
                }
                else if (nlp == 2) {
                   ax = 109.4;
                   tx = -156.8;
                }
           }
           else if (natype == 9) {
                dx = 2.84;
                if (nlp == 1) {
                   ax = 99.9;
                   tx = 101.3;
                }
                else if (nlp == 2) {
                   ax = 99.9;
                   tx = -101.3;
                }
           }
           else if (natype == 10) {
                if (na == 0) dx = 2.09;
                else {
                   if (arnam.get(3*na).equals("SM")) dx = 2.84;
                   else dx = 2.09;
                }
                ax = 109.5;
                tx = 180.0;
           }
           else if (natype == 13) {
              dx = 1.89;
              ax = 109.5;

              int n7 = arnum.get(14 * na + 7);
              int n8 = arnum.get(14 * na + 8);
              int n10 = arnum.get(14 * na + 10);
              internCoord(4,
                          coords.get(3*n8), coords.get(3*n8+1), coords.get(3*n8+2),
                          coords.get(3*n7), coords.get(3*n7+1), coords.get(3*n7+2),
                          coords.get(3*na), coords.get(3*na+1), coords.get(3*na+2),
                          coords.get(3*n10), coords.get(3*n10+1), coords.get(3*n10+2));
              
              if (torsAng < 0.0) tx = (360.0-Math.abs(torsAng)) / 2.0;
              else tx = -((360.0 - Math.abs(torsAng)) / 2.0);
           }
           else if (natype == 20) {
                dx = 3.109;
                ax = 180.0;
                tx = 180.0;
           }
        }
        else if (ndtype == 10) {
           // In this group most types get a single point along one direction (127.75° or 180°)
           // rather than separate lone pairs.
           if (natype == 1) {
                dx = 3.143;
                ax = 180.0;
                tx = 180.0;
           }
           else if (natype == 2) {
                dx = 3.143;
                ax = 120.0;
                if (nlp == 1) tx = 180.0;
                else tx = 0.0;
           }
           else if (natype == 3) {
                if (na == 0) dx = 3.143;
                else {
                   if (arnam.get(3*na).equals("NM")) dx = 3.243;
                   else dx = 3.143;
                }
                ax = 125.26;
                tx = 180.0;
           }
           else if (natype == 4) {
                dx = 3.243;
                ax = 126.0;
                tx = 180.0;
           }
           else if (natype == 5) {
                dx = 3.243;
                ax = 120.0;
                tx = 180.0;
           }
           else if (natype == 6) {
                dx = 3.143;
                ax = 135.0;
                if (nlp == 1) tx = 180.0;
                else if (nlp == 2) tx = 60.0;
                else if (nlp == 3) tx = -60.0;
           }
           else if (natype == 7 || natype == 11 || natype == 12) {
                dx = 3.143;
                ax = 127.75;
                tx = 180.0;
           }
           else if (natype == 8) {
                dx = 3.143;
                ax = 127.75;
                tx = 180.0;
           }
           else if (natype == 9) {
                dx = 3.893;
                ax = 130.5;
                tx = 180.0;

           }
           else if (natype == 10) {
                if (na == 0) dx = 3.143;
                else {
                   if (arnam.get(3*na).equals("SM")) dx = 3.893;
                   else dx = 3.143;
                }
                ax = 180.0;
                tx = 180.0;
           }
           else if (natype == 13) {
              dx = 3.243;
              ax = 109.5;

              int n7 = arnum.get(14 * na + 7);
              int n8 = arnum.get(14 * na + 8);
              int n10 = arnum.get(14 * na + 10);
              internCoord(4,
                          coords.get(3*n8), coords.get(3*n8+1), coords.get(3*n8+2),
                          coords.get(3*n7), coords.get(3*n7+1), coords.get(3*n7+2),
                          coords.get(3*na), coords.get(3*na+1), coords.get(3*na+2),
                          coords.get(3*n10), coords.get(3*n10+1), coords.get(3*n10+2));
              
              if (torsAng < 0.0) tx = (360.0-Math.abs(torsAng)) / 2.0;
              else tx = -((360.0 - Math.abs(torsAng)) / 2.0);
           }
        }
        else if (ndtype == 11) {
           // Same pattern with shorter distances around 2.41.
           if (natype == 1) {
                dx = 2.41;
                ax = 180.0;
                tx = 180.0;
           }
           else if (natype == 2) {
                dx = 2.41;
                ax = 120.0;
                if (nlp == 1) tx = 180.0;
                else tx = 0.0;
           }
           else if (natype == 3) {
                if (na == 0) dx = 2.41;
                else {
                   if (arnam.get(3*na).equals("NM")) dx = 2.51;
                   else dx = 2.41;
                }
                ax = 125.26;
                tx = 180.0;
           }
           else if (natype == 4) {
                dx = 2.51;
                ax = 126.0;
                tx = 180.0;
           }
           else if (natype == 5) {
                dx = 2.51;
                ax = 120.0;
                tx = 180.0;
           }
           else if (natype == 6) {
                dx = 2.41;
                ax = 135.0;
                if (nlp == 1) tx = 180.0;
                else if (nlp == 2) tx = 60.0;
                else if (nlp == 3) tx = -60.0;
           }
           else if (natype == 7 || natype == 11 || natype == 12) {
                dx = 2.41;
                ax = 127.75;
                tx = 180.0;
           }
           else if (natype == 8) {
                dx = 2.41;
                ax = 127.75;
                tx = 180.0;
           }
           else if (natype == 9) {
                dx = 3.16;
                ax = 130.5;
                tx = 180.0;

           }
           else if (natype == 10) {
                if (na == 0) dx = 2.41;
                else {
                   if (arnam.get(3*na).equals("SM")) dx = 3.16;
                   else dx = 2.41;
                }
                ax = 180.0;
                tx = 180.0;
           }
           else if (natype == 13) {
              dx = 2.51;
              ax = 109.5;

              int n7 = arnum.get(14 * na + 7);
              int n8 = arnum.get(14 * na + 8);
              int n10 = arnum.get(14 * na + 10);
              internCoord(4,
                          coords.get(3*n8), coords.get(3*n8+1), coords.get(3*n8+2),
                          coords.get(3*n7), coords.get(3*n7+1), coords.get(3*n7+2),
                          coords.get(3*na), coords.get(3*na+1), coords.get(3*na+2),
                          coords.get(3*n10), coords.get(3*n10+1), coords.get(3*n10+2));
              
              if (torsAng < 0.0) tx = (360.0-Math.abs(torsAng)) / 2.0;
              else tx = -((360.0 - Math.abs(torsAng)) / 2.0);
           }
        }
        else if (ndtype == 100) {
           // This group uses short distances near 1.36 to 1.44 with the full lone-pair angles.
           if (natype == 1) {
                dx = 1.361;
                ax = 135.0;
                if (nlp == 1) tx = 180.0;
                else tx = 0.0;
           }
           else if (natype == 2) {
                dx = 1.361;
                ax = 120.0;
                if (nlp == 1) tx = 180.0;
                else tx = 0.0;
           }
           else if (natype == 3) {
                if (na == 0) dx = 1.361;
                else {
                   if (arnam.get(3*na).equals("NM")) dx = 1.325;
                   else dx = 1.361;
                }
                if (nlp == 1) {
                   ax = 109.5;
                   tx = 120.0;
                }
                else if (nlp == 2) {
                   ax = 109.5;
                   tx = -120.0;
                }
                else {
                   ax = 125.26;
                   tx = 180.0;
                }
           }
           else if (natype == 4) {
                dx = 1.441;
                ax = 126.0;
                tx = 180.0;
           }
           else if (natype == 5) {
                dx = 1.441;
                ax = 120.0;
                tx = 180.0;
           }
           else if (natype == 6) {
                dx = 1.361;
                ax = 135.0;
                if (nlp == 1) tx = 180.0;
                else if (nlp == 2) tx = 60.0;
                else if (nlp == 3) tx = -60.0;
           }
           else if (natype == 7 || natype == 11 || natype == 12) {
                dx = 1.361;
                if (nlp == 1) {
                   ax = 109.4;
                   tx = 116.8;
                }
                else if (nlp == 2) {
                   ax = 109.4;
                   tx = -116.8;
                }
                else {
                   ax = 127.75;
                   tx = 180.0;
                }
           }
           else if (natype == 8) {
                dx = 1.361;
                if (nlp == 1) {
                   ax = 109.4;
                   tx = 156.8;
                }
                else if (nlp == 2) {
                   ax = 109.4;
                   tx = -156.8;
                }
           }
           else if (natype == 9) {
                dx = 1.717;
                if (nlp == 1) {
                   ax = 99.9;
                   tx = 101.3;
                }
                else if (nlp == 2) {
                   ax = 99.9;
                   tx = -101.3;
                }
           }
           else if (natype == 10) {
                if (na == 0) dx = 1.361;
                else {
                   if (arnam.get(3*na).equals("SM")) dx = 1.717;
                   else dx = 1.361;
                }
                ax = 109.5;
                tx = 180.0;
           }
           else if (natype == 13) {
              dx = 1.89;
              ax = 109.5;

              int n7 = arnum.get(14 * na + 7);
              int n8 = arnum.get(14 * na + 8);
              int n10 = arnum.get(14 * na + 10);
              internCoord(4,
                          coords.get(3*n8), coords.get(3*n8+1), coords.get(3*n8+2),
                          coords.get(3*n7), coords.get(3*n7+1), coords.get(3*n7+2),
                          coords.get(3*na), coords.get(3*na+1), coords.get(3*na+2),
                          coords.get(3*n10), coords.get(3*n10+1), coords.get(3*n10+2));
              
              if (torsAng < 0.0) tx = (360.0-Math.abs(torsAng)) / 2.0;
              else tx = -((360.0 - Math.abs(torsAng)) / 2.0);
           }
        }
        else if (ndtype == 101) {
           // Same angles with distances 1.75 to 2.11.
           if (natype == 1) {
                dx = 1.75;
                ax = 135.0;
                if (nlp == 1) tx = 180.0;
                else tx = 0.0;
           }
           else if (natype == 2) {
                dx = 1.75;
                ax = 120.0;
                if (nlp == 1) tx = 180.0;
                else tx = 0.0;
           }
           else if (natype == 3) {
                if (na == 0) dx = 1.75;
                else {
                   if (arnam.get(3*na).equals("NM")) dx = 1.83;
                   else dx = 1.75;
                }
                if (nlp == 1) {
                   ax = 109.5;
                   tx = 120.0;
                }
                else if (nlp == 2) {
                   ax = 109.5;
                   tx = -120.0;
                }
                else {
                   ax = 125.26;
                   tx = 180.0;
                }
           }
           else if (natype == 4) {
                dx = 1.83;
                ax = 126.0;
                tx = 180.0;
           }
           else if (natype == 5) {
                dx = 1.83;
                ax = 120.0;
                tx = 180.0;
           }
           else if (natype == 6) {
                dx = 1.75;
                ax = 135.0;
                if (nlp == 1) tx = 180.0;
                else if (nlp == 2) tx = 60.0;
                else if (nlp == 3) tx = -60.0;
           }
           else if (natype == 7 || natype == 11 || natype == 12) {
                dx = 1.75;
                if (nlp == 1) {
                   ax = 109.4;
                   tx = 116.8;
                }
                else if (nlp == 2) {
                   ax = 109.4;
                   tx = -116.8;
                }
                else {
                   ax = 127.75;
                   tx = 180.0;
                }
           }
           else if (natype == 8) {
                dx = 1.75;
                if (nlp == 1) {
                   ax = 109.4;
                   tx = 156.8;
                }
                else if (nlp == 2) {
                   ax = 109.4;
                   tx = -156.8;
                }
           }
           else if (natype == 9) {
                dx = 2.11;
                if (nlp == 1) {
                   ax = 99.9;
                   tx = 101.3;
                }
                else if (nlp == 2) {
                   ax = 99.9;
                   tx = -101.3;
                }
           }
           else if (natype == 10) {
                if (na == 0) dx = 1.75;
                else {
                   if (arnam.get(3*na).equals("SM")) dx = 2.11;
                   else dx = 1.75;
                }
                ax = 109.5;
                tx = 180.0;
           }

           else if (natype == 13) {
              dx = 1.89;
              ax = 109.5;

              int n7 = arnum.get(14 * na + 7);
              int n8 = arnum.get(14 * na + 8);
              int n10 = arnum.get(14 * na + 10);
              internCoord(4,
                          coords.get(3*n8), coords.get(3*n8+1), coords.get(3*n8+2),
                          coords.get(3*n7), coords.get(3*n7+1), coords.get(3*n7+2),
                          coords.get(3*na), coords.get(3*na+1), coords.get(3*na+2),
                          coords.get(3*n10), coords.get(3*n10+1), coords.get(3*n10+2));
              
              if (torsAng < 0.0) tx = (360.0-Math.abs(torsAng)) / 2.0;
              else tx = -((360.0 - Math.abs(torsAng)) / 2.0);
           }
        }
        else if (ndtype == 103) {
           // Same angles with distances 1.45 to 1.81; natype 13 here uses 1.59.
           if (natype == 1) {
                dx = 1.45;
                ax = 135.0;
                if (nlp == 1) tx = 180.0;
                else tx = 0.0;
           }
           else if (natype == 2) {
                dx = 1.45;
                ax = 120.0;
                if (nlp == 1) tx = 180.0;
                else tx = 0.0;
           }
           else if (natype == 3) {
                if (na == 0) dx = 1.45;
                else {
                   if (arnam.get(3*na).equals("NM")) dx = 1.53;
                   else dx = 1.45;
                }
                if (nlp == 1) {
                   ax = 109.5;
                   tx = 120.0;
                }
                else if (nlp == 2) {
                   ax = 109.5;
                   tx = -120.0;
                }
                else {
                   ax = 125.26;
                   tx = 180.0;
                }
           }
           else if (natype == 4) {
                dx = 1.53;
                ax = 126.0;
                tx = 180.0;
           }
           else if (natype == 5) {
                dx = 1.53;
                ax = 120.0;
                tx = 180.0;
           }
           else if (natype == 6) {
                dx = 1.45;
                ax = 135.0;
                if (nlp == 1) tx = 180.0;
                else if (nlp == 2) tx = 60.0;
                else if (nlp == 3) tx = -60.0;
           }
           else if (natype == 7 || natype == 11 || natype == 12) {
                dx = 1.45;
                if (nlp == 1) {
                   ax = 109.4;
                   tx = 116.8;
                }
                else if (nlp == 2) {
                   ax = 109.4;
                   tx = -116.8;
                }
                else {
                   ax = 127.75;
                   tx = 180.0;
                }
           }
           else if (natype == 8) {
                dx = 1.45;
                if (nlp == 1) {
                   ax = 109.4;
                   tx = 156.8;
                }
                else if (nlp == 2) {
                   ax = 109.4;
                   tx = -156.8;
                }
           }
           else if (natype == 9) {
                dx = 1.81;
                if (nlp == 1) {
                   ax = 99.9;
                   tx = 101.3;
                }
                else if (nlp == 2) {
                   ax = 99.9;
                   tx = -101.3;
                }
           }
           else if (natype == 10) {
                if (na == 0) dx = 1.45;
                else {
                   if (arnam.get(3*na).equals("SM")) dx = 1.81;
                   else dx = 1.45;
                }
                ax = 109.5;
                tx = 180.0;
           }

           else if (natype == 13) {
              dx = 1.59;
              ax = 109.5;

              int n7 = arnum.get(14 * na + 7);
              int n8 = arnum.get(14 * na + 8);
              int n10 = arnum.get(14 * na + 10);
              internCoord(4,
                          coords.get(3*n8), coords.get(3*n8+1), coords.get(3*n8+2),
                          coords.get(3*n7), coords.get(3*n7+1), coords.get(3*n7+2),
                          coords.get(3*na), coords.get(3*na+1), coords.get(3*na+2),
                          coords.get(3*n10), coords.get(3*n10+1), coords.get(3*n10+2));
              
              if (torsAng < 0.0) tx = (360.0-Math.abs(torsAng)) / 2.0;
              else tx = -((360.0 - Math.abs(torsAng)) / 2.0);
           }
        }
   }

    private static void vec_geom(int nclass, int nh, int na, int jlp1, int jlp2) {
        // Calculates characteristics of replacement vector and/or vectors
        //    obtained from original bond orientation.
        // nclass      =  class type
        // = 1  lone pair addition
        // = 2  H atom   addition
        // = 3  two lone pairs
        // nh          =  hevcrd index for original H atom
        // na          =  atomic hevcrd index for vector property definition
        // jlp1,jlp2   =  lpvcrd lp indices defining vector direction
        //
        // Returns:
        // d1          =  replacement distance
        // a1          =  angle at the midpoint between the directions to nh and na
        // a2          =  h-nh-midpoint interior angle
        // a3          =  point2-na-midpoint interior angle
        // xp,yp,zp    =  midpoint of the two points defining the vector

        double[] v1 = new double[4];
        double[] v2 = new double[4];
        double[] v12 = new double[4];
        double[] vp1 = new double[4];
        double[] vp2 = new double[4];
        double x1 = 0.0, y1 = 0.0, z1 = 0.0;
        double x2 = 0.0, y2 = 0.0, z2 = 0.0;
        double dv = 0.0, cos1, cos2, cos3;
        double tau = 180.0/Math.acos(-1.0);
        // Outputs are zeroed first; a class other than 1 to 3 leaves both points at the origin.
        d1 = a1 = a2 = a3 = 0.0;
        if (nclass == 1) {
            x1 = hevcrd.get(3 * nh);
            y1 = hevcrd.get(3 * nh + 1);
            z1 = hevcrd.get(3 * nh + 2);
            // Lone pair jlp2 of atom na starts at 9*na+3*(jlp2-1); for example the second lone
            // pair of atom 10 starts at 93.
            x2 = lpvcrd.get((na) * 9 + 3 * ((jlp2) - 1));
            y2 = lpvcrd.get((na) * 9 + 3 * ((jlp2) - 1) + 1);
            z2 = lpvcrd.get((na) * 9 + 3 * ((jlp2) - 1) + 2);
        } else if (nclass == 2) {
            x1 = hevcrd.get(3 * nh);
            y1 = hevcrd.get(3 * nh + 1);
            z1 = hevcrd.get(3 * nh + 2);
            x2 = hevcrd.get(3 * na);
            y2 = hevcrd.get(3 * na + 1);
            z2 = hevcrd.get(3 * na + 2);
        } else if (nclass == 3) {
            x1 = lpvcrd.get((nh) * 9 + 3 * ((jlp1) - 1));
            y1 = lpvcrd.get((nh) * 9 + 3 * ((jlp1) - 1) + 1);
            z1 = lpvcrd.get((nh) * 9 + 3 * ((jlp1) - 1) + 2);
            x2 = lpvcrd.get((na) * 9 + 3 * ((jlp2) - 1));
            y2 = lpvcrd.get((na) * 9 + 3 * ((jlp2) - 1) + 1);
            z2 = lpvcrd.get((na) * 9 + 3 * ((jlp2) - 1) + 2);
        }

        // Find distance and coordinates of midpoint between LPs defining vector
        //  if nclass=1 or Hatoms if nclass=2.

        v12[1] = x1 - x2;
        v12[2] = y1 - y2;
        v12[3] = z1 - z2;
        // Example: points (0,0,0) and (1,0,0) give d1 = 1.0, under the 1.375 limit, with midpoint
        // (0.5,0,0).
        d1 = Math.sqrt(v12[1] * v12[1] + v12[2] * v12[2] + v12[3] * v12[3]);
        xp = 0.5 * (x1 + x2);
        yp = 0.5 * (y1 + y2);
        zp = 0.5 * (z1 + z2);
        // Get ang nh-midpoint-na
        vp1[1] = xp - coords.get(3 * nh);
        vp1[2] = yp - coords.get(3 * nh + 1);
        vp1[3] = zp - coords.get(3 * nh + 2);
        dv = Math.sqrt(vp1[1] * vp1[1] + vp1[2] * vp1[2] + vp1[3] * vp1[3]);
        for (int k = 1; k <= 3; k++) vp1[k] = vp1[k]/dv;
        vp2[1] = xp - coords.get(3 * na);
        vp2[2] = yp - coords.get(3 * na + 1);
        vp2[3] = zp - coords.get(3 * na + 2);
        dv = Math.sqrt(vp2[1] * vp2[1] + vp2[2] * vp2[2] + vp2[3] * vp2[3]);
        for (int k = 1; k <= 3; k++) vp2[k] = vp2[k]/dv;
        cos1 = 0.0;
        for (int k = 1; k <= 3; k++) cos1 += vp1[k] * vp2[k];
        if (cos1 > 1.0) cos1 = 1.0;
        else if (cos1 < -1.0) cos1 = -1.0;
        a1 = Math.acos(cos1) * tau;

        // Get ang H-nh-midpoint
        v1[1] = x1 - coords.get(3 * nh);
        v1[2] = y1 - coords.get(3 * nh + 1);
        v1[3] = z1 - coords.get(3 * nh + 2);
        dv = Math.sqrt(v1[1] * v1[1] + v1[2] * v1[2] + v1[3] * v1[3]);
        for (int k = 1; k <= 3; k++) v1[k] = v1[k]/dv;
        cos2 = 0.0;
        for (int k = 1; k <= 3; k++) cos2 += v1[k] * vp1[k];
        if (cos2 > 1.0) cos2 = 1.0;
        else if (cos2 < -1.0) cos2 = -1.0;
        a2 = Math.acos(cos2) * tau;

        // Get ang point2-na-midpoint
        v2[1] = x2 - coords.get(3 * na);
        v2[2] = y2 - coords.get(3 * na + 1);
        v2[3] = z2 - coords.get(3 * na + 2);
        dv = Math.sqrt(v2[1] * v2[1] + v2[2] * v2[2] + v2[3] * v2[3]);
        for (int k = 1; k <= 3; k++) v2[k] = v2[k]/dv;
        cos3 = 0.0;
        for (int k = 1; k <= 3; k++) cos3 += v2[k] * vp2[k];
        if (cos3 > 1.0) cos3 = 1.0;
        else if (cos3 < -1.0) cos3 = -1.0;
        a3 = Math.acos(cos3) * tau;
    }

    static void bondrot_1(int nstack, int norig, int ntarg, int nmin, int nmax,
                          double rx, double ry, double rz) {
        // Rotate coordinates nmin to nmax about the axis defined by the
        // origin atom (norig) and the target atom (ntarg); results go to vect.
        // If nstack != 0 the rotated atoms are left in the bond-axis frame.
        // rx, ry, rz  =  rotation angles in degrees about the X, Y and Z axes.

        double[][] matt;
        double[][] matti, matr1, matr1i, matr2, matr2i, matx, maty, matz;
        double b1, a, b, c, v, vl, tau, rotx, roty, rotz;

        matt = new double[5][5];
        matti = new double[5][5];
        matr1 = new double[5][5];
        matr1i = new double[5][5];
        matr2 = new double[5][5];
        matr2i = new double[5][5];
        matx = new double[5][5];
        maty = new double[5][5];
        matz = new double[5][5];

        tau = 180.0/Math.acos(-1.0);
        rotx = rx/tau;
        roty = ry/tau;
        rotz = rz/tau;
        // Put initial coordinates in vect:
        for (int m = 0; m <= 2; m++) {
            // vect layout: target at 0 to 2, origin at 3 to 5, and atom n at 3*(n+1), so atom
            // numbers from 1 never overwrite the first six slots.
            vect.put(3 + m, coords.get(3 * norig + m));// origin atom, vect[3],vect[4],vect[5]
        }
        for (int m = 0; m <= 2; m++) {
            vect.put(m, coords.get(3 * ntarg + m));// target axis, vect[0],vect[1],vect[2]
        }
        // Aux atoms, starting at vect[3*(nmin+1)]
        for (int n = nmin; n <= nmax; n++) {// nth atom
            for (int m = 0; m <= 2; m++) {// x,y,z
                vect.put(3 * (n + 1) + m, coords.get(3 * n + m));
            }
        }
        // T: translation of the origin atom to (0,0,0)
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
        matt[4][1] = -vect.get(3);
        matt[4][2] = -vect.get(4);
        matt[4][3] = -vect.get(5);
        matt[4][4] = 1.0;
        // Ti: reverse translation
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
        matti[4][1] = vect.get(3);
        matti[4][2] = vect.get(4);
        matti[4][3] = vect.get(5);
        matti[4][4] = 1.0;

        vl = Math.sqrt(Math.pow(vect.get(0) - vect.get(3), 2) + Math.pow(vect.get(1) - vect.get(4), 2) + Math.pow(vect.get(2) - vect.get(5), 2));
        // vl: distance of origin and target atom
        a = (vect.get(0) - vect.get(3)) / vl; // unit vector from origin to target
        b = (vect.get(1) - vect.get(4)) / vl;
        c = (vect.get(2) - vect.get(5)) / vl;
        // A bond along the x axis (v = 0) lies in the xz plane already: r1 is then the identity
        // (c / v = 1, b / v = 0), and r2 reads the true b1.
        b1 = Math.sqrt(b * b + c * c);
        v = b1;
        if (v == 0.0) {
            c = 1.0;
            v = 1.0;
        }

        //----------------------------------------
        //  r1: rotation about the x axis bringing the bond into the xz plane
        //----------------------------------------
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
        //  r1i: reverse rotation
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
        //----------------------------------------
        //  r2: rotation about the y axis aligning the bond with +z
        //----------------------------------------
        matr2[1][1] = b1;
        matr2[1][2] = 0.0;
        matr2[1][3] = a;
        matr2[1][4] = 0.0;
        matr2[2][1] = 0.0;
        matr2[2][2] = 1.0;
        matr2[2][3] = 0.0;
        matr2[2][4] = 0.0;
        matr2[3][1] = -a;
        matr2[3][2] = 0.0;
        matr2[3][3] = b1;
        matr2[3][4] = 0.0;
        matr2[4][1] = 0.0;
        matr2[4][2] = 0.0;
        matr2[4][3] = 0.0;
        matr2[4][4] = 1.0;
        //------r2 reverse rotation
        matr2i[1][1] = b1;
        matr2i[1][2] = 0.0;
        matr2i[1][3] = -a;
        matr2i[1][4] = 0.0;
        matr2i[2][1] = 0.0;
        matr2i[2][2] = 1.0;
        matr2i[2][3] = 0.0;
        matr2i[2][4] = 0.0;
        matr2i[3][1] = a;
        matr2i[3][2] = 0.0;
        matr2i[3][3] = b1;
        matr2i[3][4] = 0.0;
        matr2i[4][1] = 0.0;
        matr2i[4][2] = 0.0;
        matr2i[4][3] = 0.0;
        matr2i[4][4] = 1.0;
        //----------------------------------------
        //  r3: rotation about +xaxis
        //----------------------------------------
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
        //----------------------------------------
        //  r3: rotation about +y axis
        //----------------------------------------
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
        //----------------------------------------
        //  r3: rotation about the +z axis (the bond axis), rotz
        //----------------------------------------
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


        //-----------------------------
        // loop over atoms
        //-----------------------------
        for (int n = nmin; n <= nmax; n++) {
            // vect atom as row vector
            mata[1][1] = vect.get(3 * (n + 1));// x
            mata[1][2] = vect.get(3 * (n + 1) + 1);// y
            mata[1][3] = vect.get(3 * (n + 1) + 2);// z
            mata[1][4] = 1.0;// x,y,z,1
            mata[2][1] = 0.0;
            mata[2][2] = 0.0;
            mata[2][3] = 0.0;
            mata[2][4] = 0.0;// empty
            mata[3][1] = 0.0;
            mata[3][2] = 0.0;
            mata[3][3] = 0.0;// empty
            mata[3][4] = 0.0;
            mata[4][1] = 0.0;
            mata[4][2] = 0.0;
            mata[4][3] = 0.0;// empty
            mata[4][4] = 0.0;
            // Order: move the origin atom to zero, align the bond with +z, apply the requested x,
            // y and z turns, then undo the alignment and the move unless nstack asks to stay in
            // the bond frame.
            mat_mul(matt);
            savec();// translation first
            mat_mul(matr1);
            savec();
            mat_mul(matr2);
            savec();
            if (rotx != 0.0) {
                mat_mul(matx);
                savec();
            }
            if (roty != 0.0) {
                mat_mul(maty);
                savec();
            }
            if (rotz != 0.0) {
                mat_mul(matz);
                savec();
            }

            // With nstack 0 the atom returns to world coordinates; otherwise it stays in the frame
            // where the bond lies along +z, which wat_ori_2 and wat_ori_1 read for azimuths.
            if (nstack == 0) {
                mat_mul(matr2i);
                savec();
                mat_mul(matr1i);
                savec();
                mat_mul(matti);
            }

            // The last product stays in matc without savec, so the result is read from matc.
            vect.put(3 * (n + 1), matc[1][1]);// rotated
            vect.put(3 * (n + 1) + 1, matc[1][2]);
            vect.put(3 * (n + 1) + 2, matc[1][3]);
        }
    }

    /**
     * Rotates atoms nmin to nmax in coords by rotz degrees about the axis through norig and ntarg,
     * in place, using one 4x4 homogeneous matrix.
     */
    private static void bondrot_2(int norig, int ntarg, int nmin, int nmax, double rotz) {
        double[] vec = new double[5], rvec = new double[5];
        double[][] m = new double[5][5];
        double x, y, z, a, b, c;
        double cost, sint, ab, bb2, ac, cc2, bc, ccost, u, w, v2, t, vl, tau;
        int i, j, k, n, nvar;

        tau = 180.0/Math.acos(-1.0);
        t = rotz/tau;
        // Rotate coordinates nmin to nmax by t radians (rotz degrees),
        //     around the bond axis defined by origin atom norig and target atom ntarg.
        x = coords.get(3 * norig);
        y = coords.get(3 * norig + 1);
        z = coords.get(3 * norig + 2);
        // The axis is made unit length; coincident norig and ntarg would leave no direction.
        a = coords.get(3 * ntarg) - x;
        b = coords.get(3 * ntarg + 1) - y;
        c = coords.get(3 * ntarg + 2) - z;
        vl = Math.sqrt(a * a + b * b + c * c);
        a = a / vl;
        b = b / vl;
        c = c / vl;
        v2 = b * b + c * c;
        ab = a * b;
        ac = a * c;
        bc = b * c;
        ccost = 1.0 - (cost = Math.cos(t));
        bb2 = 1.0 - b * b;
        cc2 = 1.0 - c * c;
        // The diagonal is a² + (1-a²)cos t and so on; with t = 0 it becomes the identity.
        m[1][1] = a * a + v2 * cost;
        m[2][2] = b * b + bb2 * cost;
        m[3][3] = c * c + cc2 * cost;
        m[4][4] = 1.0;
        sint = Math.sin(t);
        u = ab * ccost;
        w = c * sint;
        m[2][1] = u - w;
        m[1][2] = u + w;
        u = ac * ccost;
        w = b * sint;
        m[3][1] = u + w;
        m[1][3] = u - w;
        u = bc * ccost;
        w = a * sint;
        m[3][2] = u - w;
        m[2][3] = u + w;
        // The translation row keeps norig fixed, so points on the axis do not move.
        m[4][1] = ccost * (x * v2 - y * ab - z * ac) - sint * (z * b - y * c);
        m[4][2] = ccost * (-x * ab + y * bb2 - z * bc) - sint * (x * c - z * a);
        m[4][3] = ccost * (-x * ac - y * bc + z * cc2) - sint * (y * a - x * b);
        nvar = nmax - nmin + 1;
        for (n = 1; n <= nvar; n++) {
            for (i = 1; i <= 3; i++) {
                // Atom n+nmin-1 is read for n from 1 to nvar, covering nmin to nmax.
                vec[i] = coords.get(3 * (n + nmin - 1) + (i - 1));
            }
            vec[4] = 1.0;
            for (k = 1; k <= 4; k++) {
                rvec[k] = 0.0;
                for (j = 1; j <= 4; j++) {
                    rvec[k] = rvec[k] + vec[j] * m[j][k];
                }
            }
            for (i = 1; i <= 3; i++) {
                coords.put(3 * (n + nmin - 1) + (i - 1), rvec[i]);
            }
        }
    }

/************************************************************/
    private static void megeom3(int nm, int na, int nlp) {
        // find the lone pair vector of atom na closest in direction to atom nm
        double[] vma = new double[3], val = new double[3];
        double xm, ym, zm, xa, ya, za;
        double dv, ca;
        double tau = 180.0/Math.acos(-1.0);

        // Outputs are reset first so no values from an earlier call survive.
        d1 = 0.0;
        dvlp = 0.0;
        ilp = 0;

        // hev-hpv direction
        xm = coords.get(3*nm);
        ym = coords.get(3*nm+1);
        zm = coords.get(3*nm+2);
        xa = coords.get(3*na);
        ya = coords.get(3*na+1);
        za = coords.get(3*na+2);
        vma[0] = xm-xa;
        vma[1] = ym-ya;
        vma[2] = zm-za;
        dv = Math.sqrt(vma[0]*vma[0] + vma[1]*vma[1] + vma[2]*vma[2]);
        // d1 is the metal-acceptor distance, the value the coordination limits are tested against.
        d1 = dv;
        for (int k=0; k<3; k++)
            vma[k] /= dv;

        // lpv1-hev direction
        val[0] = lpvcrd.get(9*na) - xa;
        val[1] = lpvcrd.get(9*na+1) - ya;
        val[2] = lpvcrd.get(9*na+2) - za;
        dv = Math.sqrt(val[0]*val[0] + val[1]*val[1] + val[2]*val[2]);
        for (int k=0; k<3; k++)
            val[k] /= dv;
        ca = 0.0;
        for (int k=0; k<3; k++)
            ca += vma[k]*val[k];
        if (ca > 1.0)
            ca = 1.0;
        else if (ca < -1.0)
            ca = -1.0;
        // dvlp starts from lone pair 1 and is lowered by any better-aligned lone pair below, with
        // ilp tracking which one.
        dvlp = Math.acos(ca)*tau;
        ilp = 1;

        if (nlp > 1) {
            // lpv2-hev direction
            val[0] = lpvcrd.get(9*na+3) - xa;
            val[1] = lpvcrd.get(9*na+4) - ya;
            val[2] = lpvcrd.get(9*na+5) - za;
            dv = Math.sqrt(val[0]*val[0] + val[1]*val[1] + val[2]*val[2]);
            for (int k=0; k<3; k++)
                val[k] /= dv;
            ca = 0.0;
            for (int k=0; k<3; k++)
                ca += vma[k]*val[k];
            if (ca > 1.0)
                ca = 1.0;
            else if (ca < -1.0)
                ca = -1.0;

            double a2 = Math.acos(ca)*tau;
            if (a2 < dvlp) {
                dvlp = a2;
                ilp = 2;
            }
        }

        if (nlp > 2) {
            // lpv3-hev direction
            val[0] = lpvcrd.get(9*na+6) - xa;
            val[1] = lpvcrd.get(9*na+7) - ya;
            val[2] = lpvcrd.get(9*na+8) - za;
            dv = Math.sqrt(val[0]*val[0] + val[1]*val[1] + val[2]*val[2]);
            for (int k=0; k<3; k++)
                val[k] /= dv;
            ca = 0.0;
            for (int k=0; k<3; k++)
                ca += vma[k]*val[k];
            if (ca > 1.0)
                ca = 1.0;
            else if (ca < -1.0)
                ca = -1.0;
            double a2 = Math.acos(ca)*tau;
            if (a2 < dvlp) {
                dvlp = a2;
                ilp = 3;
            }
        }
    }

    /**
     * Aims one point of the newly built water, which still has its three lone-pair points, at atom
     * n1: class 1 aims lone pair 1, class 2 aims H1. The water's O is the rotation centre, and
     * afterwards the lone-pair points are saved in lpvcrd under the O and dropped from numAtoms.
     */
    private static void wat_ori_2(int nclass, int n1) {
        // orient the new water towards atom n1
        double tau = 180.0/Math.acos(-1.0);
        double rotx, roty, rotz;
        double sign1, sign2;
        int norig, ntarg, nmin, nmax;
        int nlx;

        if (nclass == 1) {
            // Layout after wat_trs and wat_lp: O at numAtoms-5, H1 at -4, H2 at -3, lone pairs at
            // -2, -1 and 0.
            norig = numAtoms-5;
            ntarg = n1;
            nlx = numAtoms-2;
            nmin = nlx;
            nmax = nlx;
            rotx = 0.0;
            roty = 0.0;
            rotz = 0.0;
            // With no rotation and nstack 1 this only expresses the lone pair in the frame where O
            // to n1 is the +z axis.
            bondrot_1(1, norig, ntarg, nmin, nmax, rotx, roty, rotz);
            // The quadrant of the point's x and y in that frame picks the signs of the two turns
            // below.
            if (vect.get(3*(nlx+1))>0.0) {
                if (vect.get(3*(nlx+1)+1)>0.0) {
                    sign1 = -1.0;
                    sign2 = -1.0;
                } else {
                    sign1 = 1.0;
                    sign2 = -1.0;
                }
            } else {
                if (vect.get(3*(nlx+1)+1)>0.0) {
                    sign1 = 1.0;
                    sign2 = 1.0;  
                } else {
                    sign1 = -1.0;
                    sign2 = 1.0;
                }
            }
            nmin = numAtoms-4;
            nmax = numAtoms;
            // First turn about the O-n1 axis by the point's azimuth, atan(y/x) in degrees, which
            // swings it into the frame's xz plane.
            rotz = sign1*Math.abs(Math.atan(vect.get(3*(nlx+1)+1)/vect.get(3*(nlx+1)))*tau);
            bondrot_2(norig, ntarg, nmin, nmax, rotz);
            // Then the angle between the point and n1 as seen from O is measured, the tilt still
            // needed.
            internCoord(3, coords.get(3*nlx), coords.get(3*nlx+1), coords.get(3*nlx+2), coords.get(3*norig), 
                    coords.get(3*norig+1), coords.get(3*norig+2), coords.get(3*ntarg), coords.get(3*ntarg+1), 
                    coords.get(3*ntarg+2), 0.0, 0.0, 0.0);
            rotx = 0.0;
            roty = sign2*bondAng1;
            rotz = 0.0;
            // Second turn: a tilt by that angle about the frame's y axis, applied to all five
            // water points and returned to world coordinates.
            bondrot_1(0, norig, ntarg, nmin, nmax, rotx, roty, rotz);
            // copy the rotated coordinates back
            for (int n=nmin; n<=nmax; n++) {
                for (int m=0; m<3; m++) {
                    coords.put(3*n+m, vect.get(3*(n+1)+m));
                }
            }
        } else if (nclass == 2) {
            norig = numAtoms-5;
            ntarg = n1;
            nlx = numAtoms-4;
            nmin = nlx;
            nmax = nlx;
            rotx = 0.0;
            roty = 0.0;
            rotz = 0.0;
            bondrot_1(1, norig, ntarg, nmin, nmax, rotx, roty, rotz);
            if (vect.get(3*(nlx+1))>0.0) {
                if (vect.get(3*(nlx+1)+1)>0.0) {
                    sign1 = -1.0;
                    sign2 = -1.0;
                }  else {
                    sign1 = 1.0;
                    sign2 = -1.0;
                }
            } else {
                if (vect.get(3*(nlx+1)+1)>0.0) {
                    sign1 = 1.0;
                    sign2 = 1.0; 
                }  else {
                    sign1 = -1.0;
                    sign2 = 1.0;
                }
            }
            nmin = numAtoms-4;
            nmax = numAtoms;
            rotz = sign1*Math.abs(Math.atan(vect.get(3*(nlx+1)+1)/vect.get(3*(nlx+1)))*tau);
            bondrot_2(norig, ntarg, nmin, nmax, rotz);
            internCoord(3, coords.get(3*nlx), coords.get(3*nlx+1), coords.get(3*nlx+2), coords.get(3*norig), 
                    coords.get(3*norig+1), coords.get(3*norig+2), coords.get(3*ntarg), coords.get(3*ntarg+1), 
                    coords.get(3*ntarg+2), 0.0, 0.0, 0.0);
            rotx = 0.0;
            roty = sign2*bondAng1;
            rotz = 0.0;
            bondrot_1(0, norig, ntarg, nmin, nmax, rotx, roty, rotz);
            // copy the rotated coordinates back
            for (int n=nmin; n<=nmax; n++) {
                for (int m=0; m<3; m++) {
                    coords.put(3*n+m, vect.get(3*(n+1)+m));
                }
            }
        }

        // update lone pair coordinates
        for (int m=0; m<3; m++) {
            // The water's lone-pair points are kept in lpvcrd under its O.
            lpvcrd.put(9*(numAtoms-5)+m, coords.get(3*(numAtoms-2)+m));
            lpvcrd.put(9*(numAtoms-5)+3+m, coords.get(3*(numAtoms-1)+m));
            lpvcrd.put(9*(numAtoms-5)+6+m, coords.get(3*numAtoms+m));
        }

        // update number of atoms
        numAtoms -= 3;
    }

    /*****************************************************************************/
    private static void lpcon_2(int na) {
        // find the neighbours naa, nab, nac of acceptor na and its lone-pair type natype
        int[] nbr = new int[5];
        // Collects the bonded neighbours of acceptor na from the bond list in list order and
        // chooses its lone-pair type from its template type and neighbour count.
        int nb = 0;
        String typ = arnam.get(3*na);

        for (int i=1; i<=numBonds; i++) {
            if (bonds.get(2*i) == na)
                nbr[++nb] = bonds.get(2*i+1);
            else if (bonds.get(2*i+1) == na)
                nbr[++nb] = bonds.get(2*i);
        }
        // Neighbours beyond the third are not kept; with fewer than three, the unused ones stay 0.
        naa = nbr[1];
        nab = nbr[2];
        nac = nbr[3];
        // With one neighbour, the torsion reference nab is another neighbour of naa.
        if (nb == 1) {
            // With one neighbour the torsion reference nab is taken from another neighbour of naa.
            // Example: a carbonyl O on C gets nab = another atom bonded to that C.
            for (int i=1; i<=numBonds && nab == 0; i++) {
                if (bonds.get(2*i) == naa && bonds.get(2*i+1) != na)
                    nab = bonds.get(2*i+1);
                else if (bonds.get(2*i+1) == naa && bonds.get(2*i) != na)
                    nab = bonds.get(2*i);
            }
        }

        if (typ.charAt(0) == 'O') {
            if (nb == 1) {
                if (typ.equals("O2")) natype = 1;           // carboxylate: 2 LP in plane at 135
                else if (typ.equals("OP")) natype = 6;      // phosphate: 3 LP at 135
                else if (typ.equals("OM")) natype = 3;      // O-: 3 LP
                else natype = 2;                            // carbonyl, nitro: 2 LP in plane at 120
            } else if (typ.equals("OB") || typ.equals("OC")) {
                natype = 8;                                 // O in an sp2 ring
            } else if (typ.equals("OE") || typ.equals("OS")) {
                natype = 11;                                // ether, ester: 2 tetrahedral LP
            } else {
                natype = 7;                                 // hydroxyl, water: 2 tetrahedral LP + bisector
            }
        } else if (typ.charAt(0) == 'N') {
            if (nb == 3) natype = 13;                       // sp3 N: 1 LP opposite the neighbours
            else if (nb == 2 && typ.equals("NB")) natype = 4;   // 5-ring N: 1 LP on the bisector
            else if (nb == 2 && typ.equals("NM")) natype = 11;  // N-: 2 tetrahedral LP
            else if (nb == 2) natype = 5;                   // 6-ring or imine N: 1 LP on the bisector
            else if (typ.equals("NM")) natype = 3;          // N- with one neighbour: 3 LP
            else natype = 20;                               // sp N: 1 LP in line
        } else {
            // Every type here reaching the else branch is treated as sulfur: one neighbour gives
            // three lone pairs, more give two.
            if (nb == 1) natype = 10;                       // thiolate: 3 LP
            else natype = 9;                                // thiol, thioether: 2 LP
        }
    }

    /**
     * Aims the water at two atoms: wat_ori_2 first aims one point at nh, then a turn about the
     * O-nh axis brings the second point's direction round to na. Because the first point lies on
     * that axis, the turn leaves it aimed at nh.
     */
    private static void wat_ori_1(int nclass, int nh, int na) {
        // orient the new water towards atoms nh and na: class 1 an LP to nh and an H to na,
        // class 2 LPs to both, class 3 Hs to both
        double tau = 180.0/Math.acos(-1.0);
        double rotz;
        int norig, n2;

        // wat_ori_2 aims the first point at nh (LP1 for class 1 and 2, H1 for class 3) and drops
        // the three LP points from numAtoms; they are taken back for the second turn.
        wat_ori_2(nclass == 3 ? 2 : 1, nh);
        // wat_ori_2 dropped the three lone-pair points from numAtoms; their coordinates are still
        // in coords, so this brings them back for the second turn.
        numAtoms += 3;
        norig = numAtoms-5;
        // n2 is the second point: H1 for class 1, lone pair 2 for class 2, H2 for class 3.
        if (nclass == 1) n2 = numAtoms-4;
        else if (nclass == 2) n2 = numAtoms-1;
        else n2 = numAtoms-3;

        // turn about the O-nh axis so that the second point (H1, LP2 or H2) faces na
        bondrot_1(1, norig, nh, n2, n2, 0.0, 0.0, 0.0);
        // The turn is the difference of the two azimuths about the O-nh axis. Example: n2 at 30°
        // and na at 100° give 70°.
        rotz = -Math.atan2(vect.get(3*(n2+1)+1), vect.get(3*(n2+1)))*tau;
        bondrot_1(1, norig, nh, na, na, 0.0, 0.0, 0.0);
        rotz += Math.atan2(vect.get(3*(na+1)+1), vect.get(3*(na+1)))*tau;
        bondrot_2(norig, nh, numAtoms-4, numAtoms, rotz);

        // update lone pair coordinates
        for (int m=0; m<3; m++) {
            // The final lone-pair points are saved under the O, then numAtoms drops back so each
            // water adds exactly three atoms.
            lpvcrd.put(9*norig+m, coords.get(3*(numAtoms-2)+m));
            lpvcrd.put(9*norig+3+m, coords.get(3*(numAtoms-1)+m));
            lpvcrd.put(9*norig+6+m, coords.get(3*numAtoms+m));
        }

        // update number of atoms
        numAtoms -= 3;
    }

    private static int findnd(int nh) {
        // find the atom bonded to atom nh
        for (int i=1; i<=numBonds; i++) {
            // Returns the partner from the first bond that contains nh, or 0 if none does; callers
            // use 0 as "not bonded".
            if (bonds.get(2*i) == nh)
                return bonds.get(2*i+1);
            else if (bonds.get(2*i+1) == nh)
                return bonds.get(2*i);
        }
        // no bonded partner found
        return 0;
    }

    /**************************************************************/
    private static void prepareOutput() {
        // Logs the final counts and all atom coordinates, then converts every water added after
        // lastAtomNum into three Atom objects appended to BioX.atom.
        Atom at;

        // display the results...
        BioX.wlog(String.format(" %d HEVs, %d HPVs and %d LPVs remaining\n", nhev, nhpv, nlpv));
        BioX.logText.append(String.format(" %d HEVs, %d HPVs and %d LPVs remaining\n", nhev, nhpv, nlpv));

        BioX.wlog(String.format("\n A total of %d new water molecules were generated\n", nnw));
        BioX.logText.append(String.format("\nA total of %d new water molecules were generated\n", nnw));

        // list new solvent structure
        BioX.wlog("\n Coordinates after AutoSol\n");
        for (int n=1; n<=numAtoms; n++) {
            BioX.wlog(String.format(" %4d: %-4s %-4s %4d %8.3f %8.3f %8.3f\n",
                    arnum.get(14*n), arnam.get(3*n), arnam.get(3*n+1),
                    arnum.get(14*n+1), coords.get(3*n), coords.get(3*n+1), coords.get(3*n+2)));
        }

        // construct the solvent part of BioX.atom[] array
        at = BioX.atom.get(BioX.atom.size()-1);
        // The last existing atom's atOrigNum must be integer text, since the new waters continue
        // its numbering.
        String lastOrigNum = at.atOrigNum;
        int origNum = Integer.parseInt(lastOrigNum);

        int lastAtPart = at.atPart;
        int lastResNum = at.atResNum;
        int lastViewpart = at.viewPart;
        // Each water adds exactly three atoms (O, H1, H2), so stepping by three from lastAtomNum+1
        // lands on each water's O.
        for (int n=lastAtomNum+1; n<=numAtoms; n+=3) {
            origNum += 1;
            lastAtPart += 1;
            lastResNum += 1;

            Atom at1 = new Atom();
            // presetAtomData fills defaults, which the lines below then overwrite for the water
            // fields.
            Model.presetAtomData(at1);
            at1.atFFType = "O";
            at1.atInputName = "O";
            at1.atOrigName = "O";
            at1.atOrigNum = String.format("%d", origNum);
            at1.atPart = lastAtPart;
            // atNum comes from arnum slot 0, which wat_trs set to the atom's own number.
            at1.atNum = arnum.get(14*n);
            at1.atResName = "WAT";
            at1.atResNum = lastResNum;
            at1.isSolvent = true;
            at1.element = 8;
            at1.atCharge = -0.6;
            at1.atCovRad = 0.68;
            at1.atVdWRad = 1.29;
            at1.atCol = Display.findColor("red");
            at1.DonAcc = 6;
            at1.hyb = 3;
            at1.viewPart = lastViewpart;
            for (int i=0; i<3; i++)
                at1.coords[i] = coords.get(3*n+i);

            Atom at2 = new Atom();
            Model.presetAtomData(at2);   
            at2.atFFType = "H1";
            at2.atInputName = "H1";
            at2.atOrigName = "H1";
            at2.atOrigNum = String.format("%d", origNum);
            at2.atPart = lastAtPart;
            at2.atNum = arnum.get(14*n) + 1;
            at2.atResName = "WAT";
            at2.atResNum = lastResNum;
            at2.isSolvent = true;
            at2.element = 1;
            at2.atCharge = 0.3;
            at2.atCovRad = 0.23;
            at2.atVdWRad = 1.02;
            at2.atCol = Display.findColor("lightgray");
            at2.DonAcc = -1;
            at2.hyb = 0;
            at2.viewPart = lastViewpart;
            for (int i=0; i<3; i++)
                at2.coords[i] = coords.get(3*(n+1)+i);

            Atom at3 = new Atom();
            Model.presetAtomData(at3);   
            at3.atFFType = "H2";
            at3.atInputName = "H2";
            at3.atOrigName = "H2";
            at3.atOrigNum = String.format("%d", origNum);
            at3.atPart = lastAtPart;
            at3.atNum = arnum.get(14*n) + 2;
            at3.atResName = "WAT";
            at3.atResNum = lastResNum;
            at3.isSolvent = true;
            at3.element = 1;
            at3.atCharge = 0.3;
            at3.atCovRad = 0.23;
            at3.atVdWRad = 1.02;
            at3.atCol = Display.findColor("lightgray");
            at3.DonAcc = -1;
            at3.hyb = 0;
            at3.viewPart = lastViewpart;
            for (int i=0; i<3; i++)
                at3.coords[i] = coords.get(3*(n+2)+i);

            // O gets bonds to both hydrogens and each hydrogen one bond back, so the connectivity
            // matches a water.
            at1.bond[0] = at2; // connection list
            at1.bond[1] = at3;
            at1.nb = 2;

            at2.bond[0] = at1;
            at2.nb = 1;

            at3.bond[0] = at1;
            at3.nb = 1;

            BioX.atom.add(at1);
            BioX.atom.add(at2);
            BioX.atom.add(at3);
        }
    }

    /*****************************************************************/
    public static void selectZoneResidue(Atom at) {
        // Picks come before the solvation arrays exist, so the model atoms are read; zone keeps
        // the picked residue's coordinates for the next autoSolvation.
        BioX.logText.append(String.format(" selected zone atom/residue: %s\n", at.atLabel));

        // Adds every model atom whose residue number equals that of the picked atom, whatever its
        // chain or residue name. Each one raises BioX.nscoop, so picking the same residue twice
        // adds its points twice.
        for (int n=0; n<BioX.atom.size(); n++) {
            Atom a = BioX.atom.get(n);
            if (a.atResNum == at.atResNum) {
                BioX.nscoop += 1;
                for (int i=0; i<3; i++) {
                    zone.put(3*BioX.nscoop+i, a.coords[i]);
                }
            }
        }
    }

    /**********************************************************************/
    public static double distanceSquare(double[] v1, double[] v2) {
        // return square distance between two points in 3D
        double dd = 0.0;
        // Example: (0,0,0) and (1,2,2) give 1+4+4 = 9.
        for (int i=0; i<3; i++) {
            double d = v1[i] - v2[i];
            dd += d*d;
        }
        return dd;
    }

    /*****************************************************/
    private static void mat_mul(double[][] matv) {
        // multiply two matrices
        // store result in global matc[5][5]
        for (int i=1; i<=4; i++) {
            // Multiplies the shared mata by matv into matc, over 1-based 4x4 indices; mata itself
            // is not changed.
            for (int j=1; j<=4; j++) {
                matc[i][j] = 0.0;
                for (int k=1; k<=4; k++)
                    matc[i][j] += mata[i][k]*matv[k][j];
            }
        }
    }

    /*****************************************/
    private static void savec() {
        // Copies matc back into mata so the next mat_mul continues the chain of transforms.
        for (int n=1; n<=4; n++) {
            for (int m=1; m<=4; m++) {
                mata[n][m] = matc[n][m];
            }
        }
    }
}
