import java.util.Arrays;

/**
 * Growable int array for the Solvate work lists: put grows the storage as needed, and get of a
 * slot never written returns 0.
 */
public class DynInt {
	private int[] data = new int[64];

	public int get(int i) {
		return i < data.length ? data[i] : 0;
	}

	public void put(int i, int v) {
		if (i >= data.length) data = Arrays.copyOf(data, Math.max(2 * data.length, i + 1));
		data[i] = v;
	}
}
