// This class has two entries for A and C, it is used to compute vdw energies
// using the form A/r^12 - C/r^6

public class VdWList {	
	/**
	 * For A/r^12 - C/r^6 the minimum lies at r^6 = 2A/C.
	 */
	double a;					// a value (kcal.A^12/mole)
	double c;					// c value (kcal.A^6/mole)

}
