/********************************************************************************
****			atom structure												****
********************************************************************************/
public class OrientAtom {

	String atName;
	int atNum;
	String resName;
	int resNum;
	String ffName;
	double[]	atcrd;
	int hbtyp;
	
	/**
	 * atcrd starts as a three-element array of zeros, so coordinates can be set by index.
	 */
	public OrientAtom() {
		atcrd = new double[3];
	}
}
