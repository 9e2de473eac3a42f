/**
 * Torsion parameters looked up by four atom type names, not by atoms.
 */
public class TorsionPara {
	String at1;					    // type of Atom 1 
	String at2;					    // type of Atom 2 
	String at3;					    // type of Atom 3
	String at4;					    // type of Atom 4
	double k;                       // force constant
	double p0;                      // phase offset
	double n;                       // periodicity
	double f;                       // energy factor
}
