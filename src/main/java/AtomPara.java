/**
 * Entry keyed by atName. Its fields stay zero or null until they are filled.
 */
public class AtomPara {
	String atName;				// Atom name, e.g. CA, OD, H, etc
	double covRad;				// Covalent radius
	double vdwRad;				// van der Waals radius (often used as "hard core" radius)
	int    color;				// color index
}
