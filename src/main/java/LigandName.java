/**
 * Holds a single ligand name string as its only field.
 */
public class LigandName {

	String ligandName;
}
