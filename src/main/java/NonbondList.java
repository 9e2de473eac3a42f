/********************************************************************************
****			nonbond list structure										****
********************************************************************************/
public class NonbondList {

	/**
	 * One atom pair with its energy split by kind. All energies start at 0.0, and partition groups
	 * the pair.
	 */
	Atom at1;						// atom 1
	Atom at2;						// atom 2
	int partition;					// index for parititon 
	double eeEnergy;				// e-e between resid groups
	double vdwEnergy;				// van der Waals between resid groups
	double hb_eeEnergy;				// hydrogen bonding
	double ee_14Energy;				// e-e 1-4
	double vdw_14Energy;			// van der Waals 1-4


}
