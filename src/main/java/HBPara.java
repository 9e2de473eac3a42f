/**
 * define Class HBPara
 *
 * Hydrogen bond parameters
 * 
 */

	public class HBPara {
			/**
			 * Both values start at 0.0 until the caller assigns them.
			 */
			double r0,e0;
	}
