/**
 * Atom record used by AssignRings: element number, count of heavy-atom neighbours and whether
 * the atom itself is heavy (not hydrogen).
 */
public class AtomRecord {
	int element;
	int neighborCount;
	boolean heavy;
}
