/**
 * One entry of the receptor atom type list read by Solvate.readRecAtomTypes from
 * ReceptorAtomTypes: residue and atom name, type, charge, backbone flag and the list of
 * possible bond partners.
 */
public class RecAtomType {
	RecAtomType next;
	BondPartner bp;
	String rnam;
	String name;
	String type;
	double q;
	int bb;
}
