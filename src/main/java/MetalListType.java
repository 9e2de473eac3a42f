/********************************************************************************
****			metal ligand list structure									****
********************************************************************************/
public class MetalListType {
	
	/**
	 * Same fields as MetalLigand plus a partition index and an energy. Nothing is initialised, so
	 * both atoms start null.
	 */
	Atom			metal;
	Atom			ligand;
	String			coordType;		//coordination type	
	double			mldist;			//metal_ligand distance
	double			intchg;			// intrinsic charge transfer
	int				ligandType;		// (1) aux  (0) equ
	int				natype;
	int				partition;
	double			energy; // likelyhood
}
