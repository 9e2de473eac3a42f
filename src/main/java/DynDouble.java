import java.util.Arrays;

/**
 * Growable double array for the Solvate work lists: put grows the storage as needed, and get of
 * a slot never written returns 0.0.
 */
public class DynDouble {
	private double[] data = new double[64];

	public double get(int i) {
		return i < data.length ? data[i] : 0.0;
	}

	public void put(int i, double v) {
		if (i >= data.length) data = Arrays.copyOf(data, Math.max(2 * data.length, i + 1));
		data[i] = v;
	}
}
