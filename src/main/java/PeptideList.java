/********************************************************************************
****			peptide list structure											****
****			i+2 atoms are needed in any case as sil atoms					****
****			i+2 atoms are taken from present fragment if coords			****
****			exists else they are taken from residue(i+1)					****
********************************************************************************/
public class PeptideList {
	
	/**
	 * One residue entry. Nothing is allocated here, so centerAtom is null until assigned and
	 * inZone starts at 0.
	 */
	String resName;	// residue name
	int resNum;    	// residue number
	int inZone;		// flag if shown
	Atom centerAtom;    // for ebary, centreAtomR, centreAtomS coords	
	
}
