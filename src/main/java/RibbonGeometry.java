/**
 * Vector helpers for the ribbon model (RibbonDisplay, RibbonOpenGL). Every method that returns a
 * Vector returns a new object and leaves its arguments unchanged, since point arrays share their
 * objects with the CA coordinates; vectorScale, vectorNormalize and vectorReverse change their
 * argument in place.
 */
public class RibbonGeometry {

	static double vectorDistance(Vector a, Vector b) {
		return vectorLength(vectorDifference(a, b));
	}

	static double vectorLength(Vector a) {
		return Math.sqrt(dotProduct(a, a));
	}

	static double dotProduct(Vector a, Vector b) {
		return a.x * b.x + a.y * b.y + a.z * b.z;
	}

	static Vector crossProduct(Vector a, Vector b) {
		Vector c = new Vector();
		c.x = a.y * b.z - a.z * b.y;
		c.y = a.z * b.x - a.x * b.z;
		c.z = a.x * b.y - a.y * b.x;
		return c;
	}

	// a - b
	static Vector vectorDifference(Vector a, Vector b) {
		return vectorSumScaled(a, -1.0, b);
	}

	// a + b
	static Vector vectorSum(Vector a, Vector b) {
		return vectorSumScaled(a, 1.0, b);
	}

	// a + b, assigned back by the caller
	static Vector vectorAdd(Vector a, Vector b) {
		return vectorSumScaled(a, 1.0, b);
	}

	// a + s*b
	static Vector vectorSumScaled(Vector a, double s, Vector b) {
		Vector c = new Vector();
		c.x = a.x + s * b.x;
		c.y = a.y + s * b.y;
		c.z = a.z + s * b.z;
		return c;
	}

	// a + s*b, assigned back by the caller
	static Vector vectorAddScaled(Vector a, double s, Vector b) {
		return vectorSumScaled(a, s, b);
	}

	// s*v
	static Vector vectorScaled(double s, Vector v) {
		return vectorSumScaled(new Vector(), s, v);
	}

	// midpoint of a and b
	static Vector vectorMiddle(Vector a, Vector b) {
		return vectorScaled(0.5, vectorSum(a, b));
	}

	static void vectorScale(Vector v, double s) {
		v.x *= s;
		v.y *= s;
		v.z *= s;
	}

	// scales v to unit length; a zero vector stays zero
	static void vectorNormalize(Vector v) {
		double len = vectorLength(v);
		if (len > 0.0) vectorScale(v, 1.0 / len);
	}

	static void vectorReverse(Vector v) {
		vectorScale(v, -1.0);
	}

	/**
	 * Torsion angle in radians of the points a-b-c-d, with the sign opposite to
	 * Geometry.torsionAngle: the CA trace of a right-handed alpha-helix gives about -50 degrees,
	 * the range that RibbonDisplay.setSecondaryStructure tests for a helix.
	 */
	static double torsionPoints(Vector a, Vector b, Vector c, Vector d) {
		Vector b1 = vectorDifference(b, a);
		Vector b2 = vectorDifference(c, b);
		Vector b3 = vectorDifference(d, c);
		Vector n1 = crossProduct(b1, b2);
		Vector n2 = crossProduct(b2, b3);
		return -Math.atan2(vectorLength(b2) * dotProduct(b1, n2), dotProduct(n1, n2));
	}
}
