/**
 * Pairs two atom name strings with the numeric parameters k and b0.
 */
public class BondPara {
	String at1;
	String at2;
	double k;
	double b0;
}
