/**
 * define class HelixSegment
 *
 * Define coordinates for helix segment (start, end, axis and normal)
 */

	public class HelixSegment {
		/**
		 * Each instance gets four new Vectors, so two segments never share a point object at
		 * creation.
		 */
		Vector p1 = new Vector();		// start point
		Vector p2 = new Vector();		// end point
		Vector a = new Vector();		// axis
		Vector n = new Vector();		// normal vector
	}
