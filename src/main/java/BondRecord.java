/**
 * Bond record used by AssignRings: the atom numbers of the two bonded atoms.
 */
public class BondRecord {
	int atn1;
	int atn2;
}
