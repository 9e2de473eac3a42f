/**
 * Plain record pairing three atom name strings with two double values.
 */
public class AnglePara {
	
	String at1, at2, at3;
	double k, a0;

}
