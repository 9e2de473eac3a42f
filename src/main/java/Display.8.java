import javax.swing.JOptionPane;

//###########
//Class Display
//###########
public class Display {
	
	// peptide bond information for phi and psi value fixing when 
	// connecting two fragments
	static Atom pept1 = null;
	static Atom pept2 = null;
	static Atom pept3 = null;
	static Atom pept4 = null;
	static Atom pept5 = null;
	static Atom pept6 = null;

	/**
	 * Set by testRNABond: P2Atom and O3Atom are the new bond's atoms, and O5Atom and C3Atom are
	 * their O5* and C3* neighbours for the torsion.
	 */
	static Atom O3Atom = null;
	static Atom P2Atom = null;
	static Atom O5Atom = null;
	static Atom C3Atom = null;
	
//###########
// sub: killHAtoms
//###########
private static void killHAtoms(Atom at1, Atom at2)
{
	Atom nat = null;
	
	// Tag H atoms from at1 for deleting
	for(int i=0; i < at1.nb; i++) {
		// The H neighbours of both atoms get mark 1 and are removed in a single removeAtoms call.
		nat = at1.bond[i];
		if( nat.atName.equals("H") )
			nat.mark = 1;
	}
	
	// Tag H atoms from at2 for deleting
	for(int i=0; i < at2.nb; i++) {
		nat = at2.bond[i];
		if(nat.atName.equals("H"))
			nat.mark = 1;
   }

	Model.removeAtoms(false);
}

//###########
// sub: ethyleneCase
//###########
private static void ethyleneCase(Atom at1, Atom at2)
{
	Atom atin = new Atom();
	
	// at1, at2 and the reflected point 2*at2-at1 would be collinear and give a zero cross product
	// in addAtom. The 0.02 offset moves the point off that line so the torsion plane is defined.
	// Torsions 0 and 180 put both H atoms in that plane, on opposite sides.
	for( int i=0; i<3; i++ )
		atin.coords[i] = 2.0 * at2.coords[i] - at1.coords[i] + 0.02;

	addAtom("H",at1,at2,atin,1.08,120.0,0.0);
	addAtom("H",at1,at2,atin,1.08,120.0,180.0);
}

//###########
// sub: addLinearHAtom
//###########
private static void addLinearHAtom(Atom at1, Atom at2)
{
	Atom atin = new Atom();

	// At 180 degrees the H lies on the at2-at1 line beyond at1, so the torsion value has no
	// effect.
	for( int i=0; i<3; i++ )
		atin.coords[i] = 2.0 * at2.coords[i] - at1.coords[i];

	addAtom("H",at1,at2,atin,1.08,180.0,0.0);
}
	
//###########
// sub: undoChange
//###########
public static void undoChange()
{
	Atom at, nat;
	PairList nb, blin2;
	
	BioX.modelScale = BioX.undoScale;
	BioX.modelPart = BioX.undoNumPart;
	BioX.atom.clear();
	BioX.hbondList.clear();

	for(int n=0; n< BioX.atomUndo.size(); n++){
		at = BioX.atomUndo.get(n);
		nat = new Atom();
		Model.presetAtomData(nat);
		Model.restoreAtom(nat,at);
		BioX.atom.add(nat);
	}

	// Restored atoms are new objects, so bonds are re-linked by atom number to point at members of
	// BioX.atom. A bondAtomNum with no match leaves that slot untouched by this loop.
	for(int n=0; n< BioX.atom.size(); n++){
		at = BioX.atom.get(n);
		for(int i=0; i<at.nb; i++){
			for(int m=0; m< BioX.atom.size(); m++){
				nat = BioX.atom.get(m);
				if(nat.atNum != at.bondAtomNum[i]) continue;
				at.bond[i] = nat;
				break;
			}
		}
	}

	// Each pair is copied into a new PairList, so later edits to hbondList leave the undo list
	// alone.
	for(int n=0; n< BioX.hbondUndo.size(); n++){
		nb = BioX.hbondUndo.get(n);
		blin2 = new PairList();
		blin2.nat1 = nb.nat1;
		blin2.nat2 = nb.nat2;
		BioX.hbondList.add(blin2);
	}

	BioX.undoFlag = false;
	BioX.validateMenuItems();
}

//###########
// sub: addAtom
//###########
public static void addAtom(String name, Atom at1, Atom at2, Atom at3, double dist, double ang, double tor)
{
	double[] v1 = new double[3];
	double[] v2 = new double[3];
	double[] s1 = new double[3];
	double[] s2 = new double[3];
	double[] s3 = new double[3];
	double tx, w1, w2, w3;

	// BioX.atom must not be empty, since the new number is one above the last atom's number.
	// at1.bond must also have a free slot.
	int k = BioX.atom.size()-1;
	int last = BioX.atom.get(k).atNum;
	Atom atin = new Atom();
	Model.presetAtomData(atin);
	
	// The new atom is placed dist from at1, at angle ang to at2 and torsion tor to at3. s1, s2 and
	// s3 form the local frame built from the at1-at2 and at2-at3 directions.
	vector(at1, at2, v1);
	vector(at2, at3, v2);
	vectProd(v1, v2, s2);
	normalize(s2);
	vectProd(s2, v1, s1);
	normalize(s1);
	
	for(int i=0; i<3; i++)
		s3[i] = v1[i];
	
	tx = -dist * Math.sin(Math.toRadians(ang));
	w3 = -dist * Math.cos(Math.toRadians(ang));
	w1 = tx * Math.cos(Math.toRadians(tor));
	w2 = tx * Math.sin(Math.toRadians(tor));
	atin.atName = name;
	atin.atInputName = name;
	atin.atOrigName = name;
	atin.atFFType = "XX";
	atin.atResName = "UNK";
	atin.atResNum = at1.atResNum;
	atin.atOrigNum = at1.atOrigNum;
	atin.atCharge = 0.0;
	atin.atCharge0 = 0.0;
	atin.atNum = last+1;
	atin.coords[0] = at1.coords[0] + s1[0]*w1 + s2[0]*w2 + s3[0]*w3;
	atin.coords[1] = at1.coords[1] + s1[1]*w1 + s2[1]*w2 + s3[1]*w3;
	atin.coords[2] = at1.coords[2] + s1[2]*w1 + s2[2]*w2 + s3[2]*w3;
	atin.atPart = at1.atPart;
	atin.isPeptide = false;
	Model.fillAtom(atin);

	atin.bond[0] = at1;
	atin.bondOrder[0] = 1;
	atin.nb = 1;

	at1.bond[at1.nb] = atin;
	at1.bondOrder[at1.nb] = 1;
	at1.nb++;
	BioX.atom.add(atin);
}

//###########
// sub: addAtomClick
//###########
public static void addAtomClick()
{
	double[] v1 = new double[3];
	double[] v2 = new double[3];
	double[] s1 = new double[3];
	double[] s2 = new double[3];
	double[] s3 = new double[3];
	double tx, w1, w2, w3;

	Atom atin = new Atom();
	Model.presetAtomData(atin);
	atomLabel(atin, BioX.atomLabel);

	vector(BioX.atom1, BioX.atom2, v1);
	vector(BioX.atom2, BioX.atom3, v2);
	vectProd(v1, v2, s2);

	// tx is the squared length of the cross product. Below 0.001 the picked atoms are nearly
	// collinear and give no torsion plane, so the add is dropped and the mode is reset.
	tx = s2[0]*s2[0] + s2[1]*s2[1] + s2[2]*s2[2];
	if( tx < 0.001 ) {
		JOptionPane.showMessageDialog(null, "New atom is not properly defined !",
		 "Warning", JOptionPane.WARNING_MESSAGE);
		BioX.resetFlags();
		BioX.clickAtomFlag = false;
		BioX.addAtomFlag = false;
		BioX.addAtomInd = 0;
		return;
	}

	normalize(s2);
	vectProd(s2, v1, s1);
	normalize(s1);
	
	for(int i=0; i<3; i++)
		s3[i] = v1[i];
	
	tx = -BioX.dis * Math.sin(Math.toRadians(BioX.ang));
	w3 = -BioX.dis * Math.cos(Math.toRadians(BioX.ang));
	w1 = tx * Math.cos(Math.toRadians(BioX.tor));
	w2 = tx * Math.sin(Math.toRadians(BioX.tor));

	atin.atResName = BioX.atom1.atResName;
	atin.atInputName = atin.atName;
	atin.atOrigName = atin.atName;
	atin.atFFType = "XX";
	Model.fillAtom(atin);
	atin.atResNum = BioX.atom1.atResNum;
	atin.atOrigNum = BioX.atom1.atOrigNum;
	atin.coords[0] = BioX.atom1.coords[0] + s1[0]*w1 + s2[0]*w2 + s3[0]*w3;
	atin.coords[1] = BioX.atom1.coords[1] + s1[1]*w1 + s2[1]*w2 + s3[1]*w3;
	atin.coords[2] = BioX.atom1.coords[2] + s1[2]*w1 + s2[2]*w2 + s3[2]*w3;
	atin.atPart = BioX.atom1.atPart;
	atin.viewPart = BioX.atom1.viewPart;

	atin.bond[0] = BioX.atom1;
	atin.bondOrder[0] = 1;
	atin.nb = 1;
	atin.atLabel = "";

	int n = BioX.atom1.nb;
	BioX.atom1.bond[n] = atin;
	BioX.atom1.bondOrder[n] = 1;
	BioX.atom1.nb++;

	// Reset mode and atom count
	BioX.atom.add(atin);
	BioX.clickAtomFlag = false;
	BioX.addAtomFlag = false;
	BioX.addAtomInd = 0;
}

//###########
// sub: atomLabel
//###########
private static void atomLabel(Atom at, String name) 
{
	String atnum;
	int ind=0;

	// The label is split at its first digit, so "C12" gives name C and number 12. With no digit,
	// or a digit first, ind stays 0 and the whole label goes to parseInt.
	for(int i=0;i< name.length();i++){
		if(Character.isDigit(name.charAt(i))){
			ind = i;
			break;
		}
	}
	at.atName = name.substring(0, ind);
	atnum = name.substring(ind,name.length());
	at.atNum = Integer.parseInt(atnum);
}

//###########
// sub: tripleBondMessage
//###########
private static boolean tripleBondMessage(Atom at1, Atom at2)
{
	Atom nat1, nat2;
	int n;

	Object[] options = {"keep", "single bond"};
	n = JOptionPane.showOptionDialog(BioX.frame,
			"This bond can not be changed to a triple bond !",
			"What do you want to do ? (single bond: automatic H only at C and N atoms)",
			JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE,
			null,
			options,
			options[0]);

	// 0 - keep: undo the change

	if(n == 0) {
	    undoChange();
		return false;
	}

	// 1 - single bond

	if(n == 1) {
		// Each atom holds its own bondOrder entry for the shared bond, so both sides are set to 1.
		for(int i=0; i<at1.nb; i++){
			nat1 = at1.bond[i];
			if(nat1 == at2){
				at1.bondOrder[i] = 1;
				if(at1.atName.equals("C"))
					at1.atFFType = "CT";
			}
		}

		for(int i=0; i<at2.nb; i++){
			nat2 = at2.bond[i];
			if(nat2 == at1) {
				at2.bondOrder[i] = 1;
				if(at2.atName.equals("C"))
					at2.atFFType = "CT";
			}
		}
		
		return true;
	}
	
	return false;
}

//###########
// sub: methylCase
//###########
private static void methylCase(Atom at1, Atom at2)
{
	Atom atin = new Atom();

	// Torsions 0, 120 and 240 spread the three H atoms evenly around the at1-at2 axis at the
	// tetrahedral angle.
	for( int i=0; i<3; i++ )
		atin.coords[i] = 2.0 * at2.coords[i] - at1.coords[i];

	// Add three H atoms
	addAtom("H",at1,at2,atin,1.08,109.5,0.0);
	addAtom("H",at1,at2,atin,1.08,109.5,120.0);
	addAtom("H",at1,at2,atin,1.08,109.5,240.0);
}

//###########
// sub: connectFragment
//###########
public static void connectFragment()
{
	double dis, se, ce, ca1, sa1, ca2, sa2;
	double cg, sg, cf, sf, xt, yt;
	double d, d1, d2, dx1, dy1, dz1, dx2, dy2, dz2;
	double v[] = new double[3];
	double delta, t;
	int fixPart, flexPart, num, tsign, nstep;
	char ch1, ch2;
	Atom atin, bat1, bat2;

	Atom at1 = BioX.atom1;
	Atom at2 = BioX.atom2;
	Atom at3 = BioX.atom3;
	Atom at4 = BioX.atom4;

	// Estimate bond length
	for(int i=0; i<3; i++)
		v[i] = at4.coords[i] - at3.coords[i];
	d = Math.sqrt(v[0]*v[0] + v[1]*v[1] + v[2]*v[2]);
	for(int i=0; i<3; i++)
		v[i] /= d;

	// Bond length follows the first letters of at1 and at3: 1.46 for C-N, 1.422 for C-O, otherwise
	// 1.54.
	dis = 1.54;
	ch1 = at1.atName.charAt(0);
	ch2 = at3.atName.charAt(0);
	if((ch1=='C'&&ch2=='N') || (ch1=='N'&&ch2=='C'))
		dis = 1.46;
	else if((ch1=='C'&&ch2=='O') || (ch1=='O'&&ch2=='C'))
		dis = 1.422;

	// Put at4 at distance dis from at3 along at3-at4
	for(int i=0; i<3; i++)
		at4.coords[i] = at3.coords[i] + dis * v[i];

	// Set part labels
	dx1 = at1.coords[0];
	dy1 = at1.coords[1];
	dz1 = at1.coords[2];
	fixPart = at1.atPart;
	dx2 = at4.coords[0];
	dy2 = at4.coords[1];
	dz2 = at4.coords[2];
	flexPart = at4.atPart;

	// Move at1 and at4 to the origin
	for(int n=0; n< BioX.atom.size(); n++){
		atin = BioX.atom.get(n);
		if(atin.atPart == flexPart){
			atin.coords[0] -= dx2;
			atin.coords[1] -= dy2;
			atin.coords[2] -= dz2;
		}
		else{
			atin.coords[0] -= dx1;
			atin.coords[1] -= dy1;
			atin.coords[2] -= dz1;
		}
	}

	// Rotate at2 and at3 into the xz plane
	d1 = Math.sqrt(at2.coords[0]*at2.coords[0] + at2.coords[1]*at2.coords[1]);
	sa1 = at2.coords[1] / d1;
	ca1 = at2.coords[0] / d1;
	d2 = Math.sqrt(at3.coords[0]*at3.coords[0] + at3.coords[1]*at3.coords[1]);
	sa2 = at3.coords[1] / d2;
	ca2 = at3.coords[0] / d2;

	for(int n=0; n< BioX.atom.size(); n++){
		atin = BioX.atom.get(n);
		if(atin.atPart == fixPart){
			xt = atin.coords[0] * ca1 + atin.coords[1] * sa1;
			yt = atin.coords[1] * ca1 - atin.coords[0] * sa1;
			atin.coords[0] = xt;
			atin.coords[1] = yt;
		}
		else if(atin.atPart == flexPart) {
			xt = atin.coords[0] * ca2 + atin.coords[1] * sa2;
			yt = atin.coords[1] * ca2 - atin.coords[0] * sa2;
			atin.coords[0] = xt;
			atin.coords[1] = yt;
		}
	}

	// Align at3 with the at2 direction in the xz plane
	d1 = Math.sqrt(at2.coords[0]*at2.coords[0] +at2.coords[2]*at2.coords[2]);
	sf = at2.coords[2] / d1;
	cf = at2.coords[0] / d1;
	d2 = Math.sqrt(at3.coords[0]*at3.coords[0] +at3.coords[2]*at3.coords[2]);
	sg = at3.coords[2] / d2;
	cg =  at3.coords[0] / d2;
	// se and ce are the sine and cosine of the angle from at2 to at3 in the xz plane. The flex
	// part turns by that difference about y, so at3 lands on the line from the origin through at2.
	se = sg * cf - cg * sf;
	ce = cg * cf + sg * sf;

	for(int n=0; n< BioX.atom.size(); n++){
		atin = BioX.atom.get(n);
		if( atin.atPart == flexPart) {
			xt = atin.coords[0] * ce + atin.coords[2] * se;
			yt = atin.coords[2] * ce - atin.coords[0] * se;
			atin.coords[0] = xt;
			atin.coords[2] = yt;
		}
	}

	// Delete at2 and at4 and connect at1 and at3
	for(int n=0; n< BioX.atom.size(); n++){
		// Marks are cleared so that only at2 and at4, the two placeholders replaced by the new
		// at1-at3 bond, are removed.
		atin =  BioX.atom.get(n);
		atin.mark = 0;
	}
	BioX.atom2.mark = 1;
	BioX.atom4.mark = 1;
	Model.removeAtoms(false);

	num = BioX.atom1.nb;
	BioX.atom1.bond[num] = BioX.atom3;
	BioX.atom1.bondOrder[num] = 1;
	BioX.atom1.nb++;

	num = BioX.atom3.nb;
	BioX.atom3.bond[num] = BioX.atom1;
	BioX.atom3.bondOrder[num] = 1;
	BioX.atom3.nb++;

	// Refresh molecular parts
	for(int n=0; n< BioX.atom.size(); n++){
		atin =  BioX.atom.get(n);
		atin.atPart = fixPart;
	}
	
	// Two parts have merged into one, so the count drops by one before the parts are regenerated.
	BioX.modelPart--;
	Model.generateMolParts();
	Model.generateViewParts();

	// restore original z axis directions and position
	for(int n=0; n< BioX.atom.size(); n++){
		atin =  BioX.atom.get(n);
		if(atin.atPart == fixPart) {
			xt = atin.coords[0] * ca1 - atin.coords[1] * sa1;
			yt = atin.coords[1] * ca1 + atin.coords[0] * sa1;
			atin.coords[0] = xt;
			atin.coords[1] = yt;
		}
	}

	for(int n=0; n< BioX.atom.size(); n++){
		atin =  BioX.atom.get(n);
		atin.coords[0] += dx1;
		atin.coords[1] += dy1;
		atin.coords[2] += dz1;
	}

	// check for peptide connection
	if(BioX.atom1.atNum > BioX.atom3.atNum) {
	   bat1 = BioX.atom3;
	   bat2 = BioX.atom1;
	}
	else {
	   bat1 = BioX.atom1;
	   bat2 = BioX.atom3;
	}

	if(testPeptideBond(bat1, bat2)) {

		// set steps of torsion change ( enlarge torsion increase )
		double oldCos = BioX.cosInc;
		double oldSin = BioX.sinInc;
		BioX.cosInc = Math.cos(Math.toRadians(0.1));
		BioX.sinInc = Math.sin(Math.toRadians(0.1));

		// fix psi (CA-C bond torsion angle)
		for(int n=0; n< BioX.atom.size(); n++){
			atin = BioX.atom.get(n);
			atin.atConn = false;
		}
		pept2.atConn = true;
		pept3.atConn = true;

		// mark connected atoms for torsion change
		Geometry.connected(pept3);
		t = Geometry.torsionAngle(pept1, pept2, pept3, pept4);

		// Set steps of torsion change
		BioX.torsAtom1 = pept1;
		BioX.torsAtom2 = pept2;
		BioX.torsAtom3 = pept3;
		BioX.torsAtom4 = pept4;

		delta = BioX.psi - t;
		if( delta < 0.0 )
			tsign = -1;
		else
			tsign = 1;
		// Ten steps per degree match the 0.1 degree increment set above. For delta -57.35 this
		// gives tsign -1 and 573 steps, leaving less than 0.1 degree uncorrected.
		nstep = (int)(10*Math.abs(delta));

		// Rotation loop
		Display.rotationMatrix(0.1);
		for(int n=0; n < nstep; n++)
			Display.rotate(tsign);

		t = Geometry.torsionAngle(pept1, pept2, pept3, pept4);

		// fix omega (C-N bond torsion angle)
		for(int n=0; n< BioX.atom.size(); n++){
			atin = BioX.atom.get(n);
			atin.atConn = false;
		}
		pept3.atConn = true;
		pept4.atConn = true;

		// mark connected atoms for torsion change
		Geometry.connected(pept4);
		t = Geometry.torsionAngle(pept2, pept3, pept4, pept5);

		// Set steps of torsion change
		BioX.torsAtom1 = pept2;
		BioX.torsAtom2 = pept3;
		BioX.torsAtom3 = pept4;
		BioX.torsAtom4 = pept5;

		// Omega is driven to 180 degrees, a trans peptide bond, while psi and phi take the BioX
		// settings.
		delta = 180.0 - t;
		if(delta < 0.0)
			tsign = -1;
		else
			tsign = 1;

		nstep = (int)(10*Math.abs(delta));

		// Rotation loop
		Display.rotationMatrix(0.1);
		for(int n=0; n < nstep; n++)
			Display.rotate(tsign);
		
		t = Geometry.torsionAngle(pept2, pept3, pept4, pept5);

		// fix phi (N-CA bond torsion angle)
		for(int n=0; n< BioX.atom.size(); n++){
			atin = BioX.atom.get(n);
			atin.atConn = false;
		}
		pept4.atConn = true;
		pept5.atConn = true;

		// mark connected atoms for torsion change
		Geometry.connected(pept5);
		t = Geometry.torsionAngle(pept3, pept4, pept5, pept6);

		// Set steps of torsion change
		BioX.torsAtom1 = pept3;
		BioX.torsAtom2 = pept4;
		BioX.torsAtom3 = pept5;
		BioX.torsAtom4 = pept6;

		delta = BioX.phi - t;
		if(delta < 0.0)
			tsign = -1;
		else
			tsign = 1;
		nstep = (int)(10*Math.abs(delta));

		// Rotation loop
		Display.rotationMatrix(0.1);
		for(int n=0; n < nstep; n++)
			Display.rotate(tsign);

		t = Geometry.torsionAngle(pept3, pept4, pept5, pept6);

		// Return to the status of small step rotation
		BioX.cosInc = oldCos;
		BioX.sinInc = oldSin;
	}

	if(testRNABond(bat1, bat2)) {

		// set steps of torsion change ( enlarge torsion increase )
		double oldCos = BioX.cosInc;
		double oldSin = BioX.sinInc;
		BioX.cosInc = Math.cos(Math.toRadians(0.1));
		BioX.sinInc = Math.sin(Math.toRadians(0.1));

		// fix P-O3* bond torsion angle
		for(int n=0; n< BioX.atom.size(); n++){
			atin = BioX.atom.get(n);
			atin.atConn = false;
		}
		P2Atom.atConn = true;
		O3Atom.atConn = true;

		// mark connected atoms for torsion change
		Geometry.connected(O3Atom);
		t = Geometry.torsionAngle(O5Atom, P2Atom, O3Atom, C3Atom);

		// Set steps of torsion change
		BioX.torsAtom1 = O5Atom;
		BioX.torsAtom2 = P2Atom;
		BioX.torsAtom3 = O3Atom;
		BioX.torsAtom4 = C3Atom;

		// This torsion always goes to -78.7 degrees; no setting is read.
		delta = -78.7 - t;
		if(delta < 0.0)
			tsign = -1;
		else
			tsign = 1;

		nstep = (int)(10*Math.abs(delta));

		// Rotation loop
		Display.rotationMatrix(0.1);
		for(int n=0; n < nstep; n++)
			Display.rotate(tsign);

		t = Geometry.torsionAngle(O5Atom, P2Atom, O3Atom, C3Atom);

		// Return to the status of small step rotation
		BioX.cosInc = oldCos;
		BioX.sinInc = oldSin;
	}

	// assign additional bond info and draw model

	Model.assignHybrid();
	// Multiple-bond assignment is skipped once the model reaches bondLimit atoms.
	if(BioX.atom.size() < BioX.bondLimit)
		Model.assignMultipleBonds();

	Model.assignDonorAcceptor();
	Model.rotationCenters();
	Model.unconnectedAtoms();
}

//###########
// sub: testPeptideBond
//###########
private static boolean testPeptideBond(Atom at1, Atom at2)
{
	// Both residues need peptide labels, and either C-N order is accepted. pept1 to pept6 become
	// N, CA, C of one residue and N, CA, C of the other. A failed lookup can leave some of them
	// overwritten.
	if(!testPeptide(at1.atResName) || !testPeptide(at2.atResName))
		return false;

	if(at1.atInputName.equals("C") && at2.atInputName.equals("N")) {
		pept3 = at1;
		pept4 = at2;
		pept2 = findConnectingAtom(pept3, "CA");
		if(pept2 == null)
			return false;
		pept1 = findConnectingAtom(pept2, "N");
		if(pept1 == null)
			return false;
		pept5 = findConnectingAtom(pept4, "CA");
		if(pept5 == null)
			return false;
		pept6 = findConnectingAtom(pept5, "C");
		if(pept6 == null)
			return false;
		return true;
	}

	if(at1.atInputName.equals("N") && at2.atInputName.equals("C")) {
		pept3 = at2;
		pept4 = at1;
		pept2 = findConnectingAtom(pept3, "CA");
		if(pept2 == null)
			return false;

		pept1 = findConnectingAtom(pept2, "N");
		if(pept1 == null)
			return false;

		pept5 = findConnectingAtom(pept4, "CA");
		if(pept5 == null)
			return false;

		pept6 = findConnectingAtom(pept5, "C");
		if(pept6 == null)
			return false;
		
		return true;
	}

	return false;
}

//###########
// sub: testPeptide
//###########
public static boolean testPeptide(String name)
{
	String label;

	// This is an exact, case-sensitive match; an empty label list gives false.
	for(int n=0; n<BioX.peptideLabel.size(); n++){
		label = BioX.peptideLabel.get(n);
		if(label.equals(name))
			return true;
	}

	return false;
}

//###########
// sub: findConnectingAtom
//###########
private static Atom findConnectingAtom(Atom nat, String name)
{
	Atom at, aat;

	// The scan only confirms that nat is in BioX.atom. The first neighbour with a matching input
	// name wins, and null is returned when there is none or nat is absent.
	for(int n=0; n< BioX.atom.size(); n++){
		at = BioX.atom.get(n);
		if(at==nat){
			for(int i=0; i<at.nb; i++){
				aat = at.bond[i];
				if(aat.atInputName.equals(name))
					return aat;
			}
		}
	}

	return null;
}

//###########
// sub: testRNABond
//###########
private static boolean testRNABond(Atom at1, Atom at2)
{
	// The lower-numbered atom is taken as P and the other as O3* without checking their names;
	// only the O5* and C3* neighbours decide the result.
	P2Atom = at1;
	O3Atom = at2;

	// get O5*
	O5Atom = findConnectingAtom(P2Atom, "O5*");
	if(O5Atom == null)
		return false;

	// get C3*
	C3Atom = findConnectingAtom(O3Atom, "C3*");
	if(C3Atom == null)
		return false;

	return true;
}
}
