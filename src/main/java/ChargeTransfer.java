/**
 * The O, N and S fields pair by element: ionicO with radO, and so on.
 */
public class ChargeTransfer {
	String metalName;	// 2-char label
	int    coordNum;	// nb of coordinating atoms
	
	double ionicO;		// ionic contribution of O atom
	double ionicN;		// ionic contribution of N atom
	double ionicS;		// ionic contribution of S atom
	
	double radO;		// vdW radius of O atom
	double radN;		// vdW radius of N atom
	double radS;		// vdW radius of S atom
	
}
