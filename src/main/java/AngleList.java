/**
 * Plain record of three Atom references, two doubles, two ints and an energy value.
 */
public class AngleList {

	Atom at1, at2, at3;
	double k, a0;
	int isSet, partition;
	double energy;
}
