/**
 *
 * Hermite Curve
 *
 */
public class HermiteCurve {
	/**
	 * These are static, so every caller shares one segment. Each hermiteSet replaces the segment
	 * used by both getters.
	 */
	static Vector p1 = new Vector();		// start point
	static Vector p2 = new Vector();		// finish point
	static Vector v1 = new Vector();		// start vector
	static Vector v2 = new Vector();		// finish vector
	
	/**
	 * Set Hermite segment
	 * 
	 * @param posStart Vector start point
	 * @param posFinish Vector finish point
	 * @param vecStart Vector start vector
	 * @param vecFinish Vector finish vector
	 */
	public static void hermiteSet(Vector posStart,Vector posFinish,Vector vecStart,Vector vecFinish)  {
		// This stores the references, not copies, so later changes to the passed Vectors alter the
		// curve.
		p1 = posStart;
		p2 = posFinish;
		v1 = vecStart;
		v2 = vecFinish;
	}
	
	/**
	 * Get Hermite segment position vector
	 * 
	 * @param t Double (0-1) parameter for point on current segment
	 * @return Vector of point on current segment
	 */
	public static Vector hermiteGet(double t) {
		Vector dest = new Vector();
		
		double t2 = t*t;
		double t3 = t2*t;
	
		// These are the cubic Hermite basis weights. At t=0 only tp1 is 1, giving p1. At t=1 only
		// tp2 is 1, giving p2.
		double tp1 = (2*t3 - 3*t2 + 1);
		double tp2 = (-2*t3 +3*t2);
	
		double tv1 = (t3 - 2*t2 + t);
		double tv2 = ( t3 - t2);
	
		dest.x = p1.x*tp1+p2.x*tp2 + v1.x*tv1+v2.x*tv2;
		dest.y = p1.y*tp1+p2.y*tp2 + v1.y*tv1+v2.y*tv2;
		dest.z = p1.z*tp1+p2.z*tp2 + v1.z*tv1+v2.z*tv2;
	
		return dest;
	}
	
	/**
	 * Get Hermite segment tangent vector
	 *
	 * @param t Double (0-1) parameter for point on current segment
	 * @return Vector tangent of point on current segment
	 */
	public static Vector hermiteGetTangent(double t) {
		Vector v = new Vector();
			
		double t2 = t*t;
	
		// These are the derivatives of the weights above. At t=0 the tangent equals v1, and at t=1
		// it equals v2.
		double tp1 = (6*(t2-t));
		double tp2 = (6*(-t2+t));
	
		double tv1 = (3*t2 - 4*t + 1);
		double tv2 = (3*t2 - 2*t);
	
		v.x = p1.x*tp1 + p2.x*tp2 + v1.x*tv1 + v2.x*tv2;
		v.y = p1.y*tp1 + p2.y*tp2 + v1.y*tv1 + v2.y*tv2;
		v.z = p1.z*tp1 + p2.z*tp2 + v1.z*tv1 + v2.z*tv2;
	
		return v;
	}
}
