/**
 * 
 * Hydrogen bond donor and acceptor list
 *
 */

public class HBondList {
	/**
	 * Per the class description, don is the donor atom and acc the acceptor atom of one entry.
	 */
	Atom don,acc,aa,ab,ac;
	int HBtyp;
	int partition;
	double energy;
}
