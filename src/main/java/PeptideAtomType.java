public class PeptideAtomType {

	// atom typing for polypeptides
	
	String resName;	// residue name
	String atName;  // atom name
	String atType;	// AMBER atom type
	double q;		// partial charge (model compound)
	int backbone;	// backbone atom: 1 else side chain
	int DonAcc;		// donor (+1), acceptor (-1) or both (0)
	int hybrid;		// coordination number above or equal 4 
   
	String[] name;	// output in AMBER &tleap (pdb2amb script) if name not eq atName
	
  	public PeptideAtomType() {
		// Six slots for output names, each null until set.
		name = new String[6];
	}
	
}
