/**
 * define class CoilSegment
 *
 * Define coordinates for a coil segment: the spline point, the four corner points of the tube
 * section around it and the normal vectors at those corners
 */

	public class CoilSegment {
		Vector p = new Vector();		// spline point
		Vector p1 = new Vector();		// corner points
		Vector p2 = new Vector();
		Vector p3 = new Vector();
		Vector p4 = new Vector();
		Vector n1 = new Vector();		// normal vectors at the corners
		Vector n2 = new Vector();
		Vector n3 = new Vector();
		Vector n4 = new Vector();
	}
