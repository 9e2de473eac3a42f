/**
 * define class HydCoord
 *
 * Stores x,y,z of hydrogen atom
 *
 */
public class HydCoord {
	/**
	 * Holds one hydrogen position, presumably in x, y, z order, allocated fresh for each instance.
	 */
	double[] xh = new double[3];
	double charge;
	double rad;
}
