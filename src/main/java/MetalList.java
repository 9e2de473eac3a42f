/********************************************************************************
****			metal list structure										****
********************************************************************************/
public class MetalList {
	
	Atom			metal;
	Atom			ax1;		// axial dummy atom 1
	Atom			ax2;		// axial dummy atom 2	
	Atom			eq1;		// dummy atom 1
	Atom			eq2;		// dummy atom 2	
	Atom			eq3;		// dummy atom 3	
	Atom			eq4;		// dummy atom 4	
	Atom			aux;		// first non equatorial ligand	
	Atom[]			liset;		 // array of six atoms		
	
	Atom			nae1;		// non-equatorial atom 1
	Atom			nae2;		// non-equatorial atom 2	
	Atom			nae3;		// non-equatorial atom 3
	Atom			nae4;		// non-equatorial atom 4	
	
	Atom			nax1;		// non-axial atom 1
	Atom			nax2;		// non-axial atom 2	
	

	double[][]		mecpar;		// Metal-ZnParameters
	double			emcw;
	double			emcw0;
	double			emc;
	double			dirsfc;
	double[][]		meccoe;		// Metal-ZnParameters
	double			metalCharge;
	
	double			ctm;		// charge transfer at metal
	double			cto;		// charge transfer at ligand
	double			ctd;		// M...O distance
	
	char			mecord;		// zinc ligand coordination
	String			cotype;		// coordination type	
	int				nlig;		// number ligand atoms (4 or 5)
	int				cortyp;		// coordination number (4 or 5)
	double			lfse;		// ligand field correction
	double			r0;			// intrinsic bond distance 
	double			l0;
	double			radTerm;
	
	int				coord;		// octahedral (1), square planar (2), pentagonal (3)
	
	double			ionicO;		//repulsive potential to O
	double			ionicN;		//repulsive potential to N
	double			ionicS;		//repulsive potential to S
	double			radO;
	double			radN;
	double			radS;
	int				metNum;		// number of metal in atom list
	boolean			ctflg;		// if false charge tranfer not yet set

	/**
	 * Only the arrays are allocated. mecpar and meccoe are 3 by 2, and liset has six null slots,
	 * one more than the largest nlig of 5. ctflg starts false, so charge transfer counts as not
	 * yet set.
	 */
	public MetalList() {
		mecpar = new double[3][2];
		liset = new Atom[6];
		meccoe = new double[3][2];
		
	}
	
}
