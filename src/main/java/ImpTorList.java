/**
 * 
 * Improper torsion list
 *
 */

public class ImpTorList {
	/**
	 * These are the four atoms of one improper torsion entry, with partition and energy kept
	 * alongside.
	 */
	Atom at1,at2,at3,at4;
	int partition;
	double energy;
}
