/**
 * Residues are chained through next, and firstAt heads each residue's atoms.
 */
public class ResidueType {
//name-number of residue - list created by residueset

ResidueType next; // pointer to the next residue in the record from which atoms were created
AtomType firstAt; // pointer to the list of atoms in the residue
String resName;
int resNum;
boolean isRec;
}
