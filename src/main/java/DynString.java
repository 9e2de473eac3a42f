import java.util.Arrays;

/**
 * Growable String array for the Solvate work lists: put grows the storage as needed, and get of
 * a slot never written returns an empty string.
 */
public class DynString {
	private String[] data = new String[64];

	public String get(int i) {
		return i < data.length && data[i] != null ? data[i] : "";
	}

	public void put(int i, String v) {
		if (i >= data.length) data = Arrays.copyOf(data, Math.max(2 * data.length, i + 1));
		data[i] = v;
	}
}
