/********************************************************************************
****			structure for reading in atoms								****
********************************************************************************/
public class ReadInType {
	
	/**
	 * Refers to another ReadInType, so records can be chained.
	 */
	ReadInType	next;
	int			atomNum;
	String		atomName;
	String		atomType;
	String		resName;
	int			origResNum;
	int			seqResNum;
	String		atlabel;
	int			bb;
	double[]	c;
	double		q;
	boolean		isRec;
	
	/**
	 * c starts as three zeros.
	 */
	public ReadInType() {
		c = new double[3];
	}
}
