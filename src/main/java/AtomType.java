public class AtomType {
	/**
	 * Entries chain into a singly linked list through next.
	 */
	AtomType next;
	int atomNum;					// atom number
	String atomName;				// atom name, e.g., N, CA, HA, 
	String atomType;				// H6, 1HB, etc
	String resName;					// Three character residue name: ALA, GLY
	String atlabel;					// hydrogen label H5', 1HH1
	int origResNum;					// residue number in Model
	int seqResNum;					// consecutive residue number in structure
	/**
	 * Only four neighbours fit here, so nb must stay within 0 to 4 when it is used to index bond.
	 */
	AtomType[] bond = new AtomType[4];  // bonded atoms
	int nb;							// number of bonds to all atoms
	int bb;							// number of backbone bonds
	int element;					// atomic number
	boolean isRec;					// belongs to receptor	
	double coords[] = new double[3];// atom coordinates
	double br;						// bonded ratio = 1 + deviation from standard bond length
	double q;						// charge
}
