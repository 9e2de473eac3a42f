/**
 * Holds three double coordinates, zeroed by the no-argument constructor, with no behaviour.
 */
public class Vector {
	double x;
	double y;
	double z;
	
	public Vector() {
		x = 0;
		y = 0;
		z = 0;
	}
	
}
