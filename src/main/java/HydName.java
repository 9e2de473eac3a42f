/**
 * define class HydName
 *
 * Stores name of hydrogen atom etc.
 *
 */
public class HydName {
	/**
	 * Strings start null and numbers 0 until the caller fills them.
	 */
	String atName;
	String resName;
	String origName;
	int color;
	boolean isRec;		// is receptor?
	double cov,vdw;
}
