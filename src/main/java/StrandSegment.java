/**
 * define class StrandSegment
 *
 * Define coordinates for a strand segment: the four corner points of the flat arrow section
 * and the normal vectors at those corners
 */

	public class StrandSegment {
		Vector p1 = new Vector();		// corner points
		Vector p2 = new Vector();
		Vector p3 = new Vector();
		Vector p4 = new Vector();
		Vector n1 = new Vector();		// normal vectors at the corners
		Vector n2 = new Vector();
		Vector n3 = new Vector();
		Vector n4 = new Vector();
	}
