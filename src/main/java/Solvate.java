import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JOptionPane;

public class Solvate
{
	static final int kMetal = 50;
	
	static RecAtomType recAtom;

	static StructureType rootstr, transferstr;			//Linked list of structures

	/**
	 * Largest original residue number among retained atoms. It is only ever raised, never reset
	 * here.
	 */
	static int highestResNum = 0;
	
	static DynArnam arnam;
	static DynArnum arnum;
	static DynArlab arlab;
	static DynCoords coords;
	static DynCharge charge;
	static DynArrad arrad;
	static DynZone zone;
	static int numAtoms;
	static DynBonds bonds;
	static int numBonds;

	static DynAngles angles;
	static int numAngles;
	
	static int nhev;
	static int nhpv;
	static int nlpv;
	static int nnw;
	static int naa;
	static int nab;
	static int nac;
	static int natype;
	static int ilp;
	static int lastAtomNum;

	static DynHevcrd hevcrd;
	static DynLpvcrd lpvcrd;
	static DynVect vect;

	static double [][]mata = new double[5][5];
	static double [][]matc = new double[5][5];

	static DynNdsav nd_sav;

	static double dx, ax, tx, xnew, ynew, znew, a1, a2, a3, d1, dvlp;
	static double bondDist = 0d;
	static double bondAng1 = 0d;
	static double bondAng2 = 0d;
	static double torsAng = 0d;
	static double xp,yp,zp;
	static String status;

	public static void autoSolvation()
	{
		arnam = new DynArnam();
		arnum = new DynArnum();
		arlab = new DynArlab();
		coords = new DynCoords();
		arrad = new DynArrad();
		charge = new DynCharge();
		zone = new DynZone();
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
		String filePath = BioX.libDirectory + "ReceptorAtomTypes";
		File file;

		file = new File(filePath);
		if(!file.exists())
		{
			// A missing type file ends the program after the dialog.
			JOptionPane.showMessageDialog(null, "Could not open file <"+"ReceptorAtomTypes"+">","Error", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}

		int n=0, m=0;
		RecAtomType ptr, prev;
		BondPartner bp, prevbp;
		String rnam;
		String []s;
		String line;

		recAtom = null;
		prev = null;
		prevbp = null;
		try
		{
			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);
			while((line = br.readLine()) != null)
			{
				line = line.trim();
				if(line.length() != 0)
				{
					if(line.charAt(0) != '#')
					{
						s = line.split("\\s+");
						// A line with a single token opens a residue block. Lines with more tokens
						// outside a block, and lines starting with '#', are skipped.
						if(!s[0].equals("") && s.length == 1)
						{
							m++;
							//First item is the residue name
							rnam = s[0];
							while(true)				//Reads atom lines until END
							{
								line = br.readLine();
								line = line.trim();
								s = line.split("\\s+");
								if(s[0].equals("END"))break;
								ptr = new RecAtomType();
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
								// The fourth column is read only when present; otherwise bb keeps
								// its default.
								if(s.length >= 4) ptr.bb = Integer.parseInt(s[3]);
								// Columns 4 to 7 become a chain of up to four BondPartner items in
								// file order. Further columns are ignored.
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
			br.close();
		}
		catch (IOException e){}
	}

	private static void prepareInput()
	{
		// transferstr marks the first structure built in this run; the loops below start from it.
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

		loadArrays();
	}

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

			// Waters are renamed before the residue-change test, so HOH and DOD atoms with the
			// same number count as one WAT residue.
			if((rnam.equals("HOH")) || (rnam.equals("DOD"))) rnam="WAT";		//Crystal waters, potentially <DOD> or <HOH>, set all to <WAT>
			// A new sequential residue starts whenever the residue number or name differs from the
			// previous atom's. A number seen again later still gets a new seqResNum.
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
			for(i=0; i<BioX.aacodes.length; i++) { if(atin.resName.equals(BioX.aacodes[i]))	{atin.isRec = true; break;} }
			
			// Rejected atoms still counted towards nres, so seqResNum may skip values and the
			// logged residue count includes residues with no retained atoms.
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
				// Atom numbers are 1-based and count only retained atoms.
				atin.atomNum = natom;
				atin.origResNum = rnum;
				if(atin.origResNum > highestResNum) highestResNum = atin.origResNum;
			}
			else
			{
				BioX.logText.append(String.format(" Atom rejected: %-4s %-4s %4d\n",atin.atomName,atin.resName,atin.origResNum));
			}
		}

		BioX.logText.append(String.format(" %d atoms in %d residues read\n",natom,nres));
		BioX.wlog(String.format(" %d atoms in %d residues read\n",natom,nres));
		BioX.wlog(String.format(" Highest residue number: %d\n",highestResNum));

		//All atoms to be retained are now in list pointed at by rootin, in input order.
		//Transfer them into residues, one residue at a time.
		
		rootres = new ResidueType();
		rootat = new AtomType();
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
		int curres = rootres.resNum;			//Seq number of current residue
		atin = rootin;
		
		rootres.isRec = false;
		for(i=0; i<BioX.aacodes.length; i++) { if(rootres.resName.equals(BioX.aacodes[i]))	{rootres.isRec = true; break;} }

		for(atin=rootin.next; atin!=null; atin=atin.next)				//Process one atom per loop
		{
			pat = new AtomType();
			pat.next = null;
			updateAtomReadin(pat,atin);
			// Every atom is linked to the previous one first; at a residue boundary that link is
			// cut below, so each residue's atom list ends at its own last atom.
			prevat.next = pat;
			//Is this a new residue?
			if(curres != atin.seqResNum)
			{
				//Start a new residue
				ResidueType newpr = new ResidueType();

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
			// seqResNum starts at 1, so the first residue always passes this test against the
			// initial 0.
			if(!(curres == pr.firstAt.seqResNum))
			{
				// Later amino-acid residues create no structure here; they are joined to this
				// receptor structure below. Every non-amino-acid residue becomes its own
				// structure.
				if(pr.isRec && !found)								//Only the first amino acid residue starts the receptor structure
				{
					//Create structure item
					pstr = new StructureType();
					pstr.name = "structure";
					found = true;
					pstr.isRec = true;
					curres = pr.firstAt.seqResNum;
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
						// A four-character residue name ending in 'C' marks a covalently bound
						// ligand.
						if(rn.length() == 4) {if(rn.charAt(3) == 'C') pstr.isCov = true;}		//Covalent ligand
					}
				}
			}
		}

		//Link all receptor residues into the receptor structure
		
		StructureType precstr = null;
		for(pstr=transferstr; pstr!=null; pstr=pstr.next)
		{
			if(pstr.isRec) precstr = pstr;
		}
		
		if(!(precstr==null))
		{
			prevr = precstr.firstRes;											//Points to starting residue
			// Rebuilds the receptor chain in input order from the receptor's first residue,
			// skipping ligand residues. Residues are linked only from behind the current one, so
			// the traversal still follows the original order.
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
			// Each ligand structure holds exactly one residue.
			if(!pstr.isRec)pstr.firstRes.next = null;
		}
		
		//Renumber residues, count atoms
		for(pstr=transferstr; pstr!=null; pstr=pstr.next)
		{
			natom = 0;
			nres = 0;
			// Residues are renumbered from 1 within each structure, and natom totals the atoms
			// over all of them.
			for(pr = pstr.firstRes; pr!=null; pr=pr.next)
			{
				nres++;
				pr.resNum = nres;
				for(pat = pr.firstAt; pat!=null; pat=pat.next,natom++);
			}
			pstr.nres = nres;
			pstr.natom = natom;


			//Renumber receptor atoms
			if(pstr.isRec)	shufflePDB(pstr);
		}
		
		renumber();
	}
}
