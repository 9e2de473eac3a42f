/**
 * One record of metal and ligand names, coordination number, distance and well depth.
 */
public class MetalPara {

	String metalName;
	String ligandName;
	int coordNum;
	double equilDist;
	double wellDepth;
}
