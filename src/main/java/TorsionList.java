/**
 * One dihedral term over the chain at1-at2-at3-at4, with its parameters and the last computed
 * energy.
 */
public class TorsionList {
	Atom at1;						    // Atom 1 connected to 2
	Atom at2;							// Atom 2 connected to 1,3
	Atom at3;							// Atom 3 connected to 2,4
	Atom at4;							// Atom 4 connected to 3
	double k;						    // force constant
	double p0;                          // phase offset
	double n;                           // periodicity
	double f;                           // energy factor 1/2, 1/4, 1/6
	int isSet;                          // whether set or not
	int    partition;					// partition containing bond
	double energy;                      // temp for printing out energies
}
