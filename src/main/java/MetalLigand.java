/********************************************************************************
****			metal ligand list structure									****
********************************************************************************/
public class MetalLigand {
	
	/**
	 * One metal-ligand pair record. Nothing is initialised, so both atoms start null and the
	 * numbers start at 0.
	 */
	Atom			metal;
	Atom			ligand;
	String			coordType;		//coordination type	
	double			mldist;			//metal_ligand distance
	double			intchg;			// intrinsic charge transfer
	int				ligandType;		// (1) aux  (0) equ
	int				natype;
}
