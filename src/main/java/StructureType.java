/**
 * Node of a singly linked list of structures. Residues start at firstRes, and counts are kept with
 * the node.
 */
public class StructureType {
	StructureType next;					// Next in list
	ResidueType firstRes;				// First residue in structure
	String name;						// Unqualified ident of structure
	boolean isRec;						// Set .PDB(TRUE), .MOL(FALSE)
	boolean isCov;						// TRUE if structure is covalently bonded
	int nres;							// Number of residues in structure
	int natom;							// Number of atoms in structure
}
