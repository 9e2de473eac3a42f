/**
 * Per-type vdW parameters. atype is the index into the pair table.
 */
public class VdWPara {	
	String type;
	double r0;					// vdW distance
	double e0;					// vdW well depth
	int atype;						// a number for indexing nb parameters  in the vdWTable
}
