/**
 * Record of number, names, residue, a Vector position and a character; the constructor blanks all
 * of them.
 */
public class CAAtom {
	int atNum;
	String name;
	String resName;
	String resNum;
	Vector xyz = new Vector ();
	char secstruc;
	
	public CAAtom () {
		atNum = 0;
		name = "";
		resName = "";
		resNum = "";
		xyz.x = 0;
		xyz.y = 0;
		xyz.z = 0;
		secstruc = ' ';
	}
}
