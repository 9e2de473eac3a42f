/**
 * Links two Atom objects with parameters k and b0, an energy and two integer tags.
 */
public class BondList {
	Atom at1, at2;
	double k;
	double b0;
	int isSet;
	int partition;
	double energy;
}
