/*
 * Builds molecules in the shared BioX.atom list from stored fragments and edits them in place.
 * Library loaders read the atom lines between a label line and END from a text library and append
 * them as a new part. They then bond the atoms by distance and run hybridisation, multiple-bond
 * and donor/acceptor typing; the built-in fragment methods do the same from fixed coordinates. The
 * add methods turn the picked pair BioX.atom1/atom2 into a group on atom1, while addAminoAcid,
 * addRNAFragment and addNucleicAcid join a loaded fragment through anchor atoms a loader kept in
 * static fields. Mutation takes two calls: getChainAtoms strips a side chain and records the list
 * size, and mutate, called after more atoms have been appended, treats the atoms from that size on
 * as the new residue.
 */
import java.awt.FileDialog;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * All state is static, so anchors set by one call are read by a later one, and each new load
 * overwrites them.
 */
public class Fragments {

	/**
	 * Name of the last built-in fragment made, set by each fragment method.
	 */
	static String titleString;
	/**
	 * Anchors kept by getPeptideFragment when drawFlag is false: backbone N and C of the loaded
	 * residue and its Q2 and Q1 atoms. addAminoAcid reads them, and a cancelled library dialog
	 * sets all four to null.
	 */
	static Atom NAtom, NPAtom, CAtom, CPAtom;
	/**
	 * RNA anchors kept by getRNAFragment when drawFlag is false and read by addRNAFragment.
	 */
	static Atom P1Atom, O3Atom;
	static Atom P2Atom, O6Atom;
	static Atom O5Atom, C3Atom;
	/**
	 * The P1 atom loaded into slot 0; addNucleicAcid leaves the bonds of atoms before it alone and
	 * rebonds from it on.
	 */
	static Atom firstNuc;
	/**
	 * Nucleic anchors by atom name: index 0 holds atoms of the chain already built, index 1 those
	 * of the nucleotide just loaded onto it.
	 */
	static Atom nuc1[] = new Atom[2];
	static Atom nuc2[] = new Atom[2];
	static Atom nuc3[] = new Atom[2];
	static Atom nuc4[] = new Atom[2];
	static Atom nuc5[] = new Atom[2];
	static Atom nuc6[] = new Atom[2];
	static Atom nuc7[] = new Atom[2];
	static Atom nuc8[] = new Atom[2];
	/**
	 * Atoms of the residue being mutated, found by getChainAtoms; each stays null where the
	 * residue has no atom of that name.
	 */
	static Atom mutCA = null;
	static Atom mutHA = null;
	static Atom mutCB = null;
	static Atom mutHB = null;
	static Atom mutC = null;
	static Atom mutCD = null;
	static Atom mutN = null;
	static Atom mutH = null;
	/**
	 * CA and CB of the library residue in mutate, handed to Display.connectFragment.
	 */
	static Atom atCA = null;
	static Atom atCB = null;
	/**
	 * Residue name and number of the clicked atom, the residue that mutate replaces.
	 */
	static String resName;
	static int resNum, partNum, resIndex;
	/**
	 * Size of BioX.atom after getChainAtoms trimmed the old side chain; mutate takes every atom
	 * from this index on as the new residue.
	 */
	static int nsize = 0;

	/**
	 * Appends the PeptideLib block named label as a new part with a new residue number. With
	 * drawFlag false it keeps the N, C, Q1 and Q2 atoms for addAminoAcid; with it true it rescales
	 * and arranges the view instead.
	 */
	public static void getPeptideFragment(String label, boolean drawFlag) {
		File file;
		String line, outName, name;
		// The directory and file name are joined by plain concatenation, so libDirectory must end
		// in a separator.
		String filePath = BioX.libDirectory + "PeptideLib";
		file = new File(filePath);
		// When the library is missing the user picks it; cancelling clears the anchors and
		// returns, and a chosen directory is remembered in BioX.exeDirectory.
		if (!file.exists()) {
			FileDialog fileDia = new FileDialog(BioX.frame,
					"Where is the file <PeptideLib> ?", FileDialog.LOAD);
			fileDia.setDirectory(BioX.userFilePath);
			fileDia.setVisible(true);
			outName = fileDia.getFile();
			if (outName == null) {
				fileDia.dispose();
				NAtom = CAtom = CPAtom = NPAtom = null;
				return;
			}
			BioX.exeDirectory = fileDia.getDirectory();
			fileDia.dispose();
			file = new File(BioX.exeDirectory, outName);
		}
		try {

			// The residue number goes up before reading, so every atom of this block shares the
			// new value.
			BioX.currentResNumber++;

			// num runs on from the current list size as the atom number; firstAtom marks where
			// this fragment starts for fragmentBonds.
			int num = BioX.atom.size();
			int firstAtom = num;

			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);
			while ((line = br.readLine()) != null) {
				line = line.trim();
				// Fields are split on whitespace: 2 is the atom name, 3 the residue, 5 to 7 x, y
				// and z, and 8 the charge.
				String[] s = line.split("\\s+");
				// Only the first line whose first field equals label starts a block; the inner
				// loop then reads until a line whose first field is END.
				if (s[0].equals(label)) {
					BioX.modelPart++;
					while (true) {
						Atom atin;
						line = br.readLine();
						line = line.trim();
						s = line.split("\\s+");
						if (s[0].equals("END"))
							break;
						atin = new Atom();
						Model.presetAtomData(atin);
						name = s[2];
						atin.atResName = s[3];
						atin.xf[0] = Double.parseDouble(s[5]);
						atin.xf[1] = Double.parseDouble(s[6]);
						atin.xf[2] = Double.parseDouble(s[7]);
						for (int i = 0; i < 3; i++)
							atin.coords[i] = atin.xf[i];
						atin.atCharge = Double.parseDouble(s[8]);

						atin.atInputName = name;
						atin.atOrigName = name;
						// The element is the first character of the atom name, e.g. CA gives C.
						atin.atName = name.substring(0, 1);

						Model.fillAtom(atin);

						// An atom counts as peptide when its residue name appears in
						// BioX.peptideName.
						for (int n = 0; n < BioX.peptideName.size(); n++) {
							name = BioX.peptideName.get(n);
							if (name.equals(atin.atResName)) {
								atin.isPeptide = true;
								break;
							}
						}

						Model.assignPeptideAtomType(atin);

						// Q1 and Q2 get force-field type C after assignPeptideAtomType, replacing
						// whatever type it set.
						if (atin.atInputName.equals("Q1")
								|| atin.atInputName.equals("Q2"))
							atin.atFFType = "C";

						atin.atResNum = BioX.currentResNumber;
						atin.atNum = num;
						atin.atPart = BioX.modelPart;
						// No bonds are read from the library; every slot is cleared here and
						// fragmentBonds builds them from distances.
						for (int i = 0; i < 4; i++) {
							atin.bond[i] = null;
							atin.bondOrder[i] = 0;
						}
						atin.nb = 0;

						// Anchors match by exact input name; with several matches the last one
						// read wins.
						if (!drawFlag) {
							if (atin.atInputName.equals("N"))
								NAtom = atin;
							else if (atin.atInputName.equals("C"))
								CAtom = atin;
							else if (atin.atInputName.equals("Q1"))
								CPAtom = atin;
							else if (atin.atInputName.equals("Q2"))
								NPAtom = atin;
						}

						BioX.atom.add(atin);

						num++;
					}
					break;
				}
			}
			br.close();

			// Bonds are sought only among atoms from firstAtom on, so the new part is not joined
			// to earlier parts here.
			fragmentBonds(BioX.atom.get(firstAtom));

			Model.assignHybrid();

			// Multiple bonds are assigned only while the atom count is below BioX.bondLimit.
			if (BioX.atom.size() < BioX.bondLimit)
				Model.assignMultipleBonds();

			Model.assignDonorAcceptor();

			// The first part sets the scale to 2.0; each later part is moved beside the others and
			// the scale shrinks by a quarter, e.g. 2.0, then 1.5, then 1.125.
			if (drawFlag) {
				if (BioX.modelPart == 1)
					BioX.modelScale = 2.0;
				else if (BioX.modelPart > 1) {
					arrangeFragments();
					BioX.modelScale *= 0.75;
				}

				Model.rotationCenters();

				Model.unconnectedAtoms();
			}

		} catch (IOException er) {
		}

	}

	/**
	 * Loads a nucleotide block from NucleicLib; the atoms already present decide whether it starts
	 * a chain or extends one.
	 */
	public static void getNucleicFragment(String label) {

		boolean nucFlag = false;
		File file;
		String line;
		String filePath = BioX.libDirectory + "NucleicLib";
		file = new File(filePath);
		if (!file.exists()) {
			FileDialog fileDia = new FileDialog(BioX.frame,
					"Where is the file <NucleicLib> ?", FileDialog.LOAD);
			fileDia.setDirectory(BioX.userFilePath);
			fileDia.setVisible(true);
			String outName = fileDia.getFile();
			if (outName == null) {
				fileDia.dispose();
				return;
			}
			BioX.exeDirectory = fileDia.getDirectory();
			fileDia.dispose();
			file = new File(BioX.exeDirectory, outName);
		}

		// Any atom with residue name A, T, G or C means a nucleic chain exists, so the new atoms
		// fill anchor slot 1 and are fitted onto it; otherwise they fill slot 0 and set firstNuc.
		for (int n = 0; n < BioX.atom.size(); n++) {
			Atom nat = BioX.atom.get(n);
			if (nat.atResName.equals("A") || nat.atResName.equals("T")
					|| nat.atResName.equals("G") || nat.atResName.equals("C")) {
				nucFlag = true;
				break;
			}
		}

		int ind;
		if (!nucFlag)
			ind = 0;
		else
			ind = 1;

		try {
			int num = BioX.atom.size();
			int firstAtom = num;

			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);
			while ((line = br.readLine()) != null) {
				line = line.trim();
				String[] s = line.split("\\s+");
				if (s[0].equals(label)) {
					BioX.modelPart++;
					while (true) {
						Atom atin;
						line = br.readLine();
						line = line.trim();
						s = line.split("\\s+");
						if (s[0].equals("END"))
							break;
						atin = new Atom();
						Model.presetAtomData(atin);

						atin.atInputName = s[2];
						atin.atOrigName = atin.atInputName;

						atin.atResName = s[3];

						atin.xf[0] = Double.parseDouble(s[5]);
						atin.xf[1] = Double.parseDouble(s[6]);
						atin.xf[2] = Double.parseDouble(s[7]);
						for (int i = 0; i < 3; i++)
							atin.coords[i] = atin.xf[i];

						atin.atCharge = Double.parseDouble(s[8]);
						// Unlike the peptide loader, the force-field type is read from field 9.
						atin.atFFType = s[9];

						// Anchor names end in a digit, e.g. P1 and O3*1, P2 and O2*2; only a P1
						// read into slot 0 becomes firstNuc.
						if (atin.atInputName.equals("P1")) {
							nuc1[ind] = atin;
							if (ind == 0)
								firstNuc = atin;
						} else if (atin.atInputName.equals("O3*1"))
							nuc2[ind] = atin;
						else if (atin.atInputName.equals("P2"))
							nuc3[ind] = atin;
						else if (atin.atInputName.equals("O2*2"))
							nuc4[ind] = atin;
						else if (atin.atInputName.equals("P3"))
							nuc5[ind] = atin;
						else if (atin.atInputName.equals("O3*3"))
							nuc6[ind] = atin;
						else if (atin.atInputName.equals("P4"))
							nuc7[ind] = atin;
						else if (atin.atInputName.equals("O2*4"))
							nuc8[ind] = atin;

						// Every nucleic atom gets residue number 1; the peptide residue counter is
						// not touched.
						atin.atResNum = 1;
						atin.atOrigNum = "1";
						atin.atNum = num;
						atin.atPart = BioX.modelPart;
						atin.atName = atin.atInputName.substring(0, 1);

						Model.fillAtom(atin);

						BioX.atom.add(atin);

						num++;
					}
					break;
				}
			}
			br.close();

			fragmentBonds(BioX.atom.get(firstAtom));

			Model.assignHybrid();

			if (BioX.atom.size() < BioX.bondLimit)
				Model.assignMultipleBonds();

			Model.assignDonorAcceptor();

			// An extension goes to addNucleicAcid to be fitted and merged; a first nucleotide is
			// only placed and viewed.
			if (nucFlag)
				addNucleicAcid();
			else {
				if (BioX.modelPart == 1)
					BioX.modelScale = 2.0;
				else if (BioX.modelPart > 1)
					arrangeFragments();

				BioX.centerModel();

				Model.rotationCenters();

				Model.unconnectedAtoms();
			}

		} catch (IOException er) {
		}

	}

	/**
	 * Joins the residue last loaded without drawing to the picked pair. Picking C then Q1 hands
	 * the new residue's N and Q2 to Display.connectFragment; picking N then Q2 hands its C and Q1.
	 * Any other pair leaves it a separate part, moved beside earlier parts when there are any.
	 */
	public static void addAminoAcid() {
		Atom at1 = BioX.atom1;
		Atom at2 = BioX.atom2;

		if (at1.atInputName.equals("C") && at2.atInputName.equals("Q1")) {
			BioX.atom3 = NAtom;
			BioX.atom4 = NPAtom;
			Display.connectFragment();
		} else if (at1.atInputName.equals("N") && at2.atInputName.equals("Q2")) {
			BioX.atom3 = CAtom;
			BioX.atom4 = CPAtom;
			Display.connectFragment();
		} else {
			if (BioX.modelPart > 1)
				arrangeFragments();
			BioX.centerModel();
		}

		Model.assignHybrid();

		if (BioX.atom.size() < BioX.bondLimit)
			Model.assignMultipleBonds();

		Model.assignDonorAcceptor();
	}

	/**
	 * Fits the nucleotide in slot 1 onto the chain through four atom pairs, removes the four
	 * slot-1 fit targets and merges the remaining new atoms into the chain's part.
	 */
	private static void addNucleicAcid() {

		// Fit flags and marks are cleared on every atom, bonds on the atoms from firstNuc on, which
		// are rebonded below.
		int first = BioX.atom.indexOf(firstNuc);
		for (int n = 0; n < BioX.atom.size(); n++) {
			Atom at;
			at = BioX.atom.get(n);
			at.atFitFrom = false;
			at.atFitTo = null;
			at.mark = 0;
			if (n < first)
				continue;
			for (int i = 0; i < 4; i++) {
				at.bond[i] = null;
				at.bondOrder[i] = 0;
			}
			at.nb = 0;
		}

		// The four pairs: slot-0 P1 and O3*1 go to slot-1 P2 and O2*2, and slot-0 P4 and O2*4 go
		// to slot-1 P3 and O3*3.
		nuc1[0].atFitFrom = true;
		nuc1[0].atFitTo = nuc3[1];

		nuc2[0].atFitFrom = true;
		nuc2[0].atFitTo = nuc4[1];

		nuc7[0].atFitFrom = true;
		nuc7[0].atFitTo = nuc5[1];

		nuc8[0].atFitFrom = true;
		nuc8[0].atFitTo = nuc6[1];

		// BioX.fit names the part being fitted, the one just loaded.
		BioX.numFit = 4;
		BioX.fit = BioX.modelPart;

		Geometry.calculateFit(false);

		// The four slot-1 targets are marked and removed, leaving their slot-0 partners in the
		// chain.
		nuc3[1].mark = 1;
		nuc4[1].mark = 1;
		nuc5[1].mark = 1;
		nuc6[1].mark = 1;

		Model.removeAtoms(false);

		// The new part joins the part of firstNuc, and the part count drops below. Later atoms
		// overwrite earlier matches, so each slot ends on the last atom with that name in list
		// order.
		for (int n = 0; n < BioX.atom.size(); n++) {
			Atom at = BioX.atom.get(n);
			if (at.atPart == BioX.modelPart)
				at.atPart = firstNuc.atPart;
			if (at.atInputName.equals("P1"))
				nuc1[0] = at;
			else if (at.atInputName.equals("O3*1"))
				nuc2[0] = at;
			else if (at.atInputName.equals("P2"))
				nuc3[0] = at;
			else if (at.atInputName.equals("O2*2"))
				nuc4[0] = at;
			else if (at.atInputName.equals("P3"))
				nuc5[0] = at;
			else if (at.atInputName.equals("O3*3"))
				nuc6[0] = at;
			else if (at.atInputName.equals("P4"))
				nuc7[0] = at;
			else if (at.atInputName.equals("O2*4"))
				nuc8[0] = at;
		}

		// The loaded part has been folded into firstNuc's part, so the part count drops by one.
		BioX.modelPart--;

		// Bonds are rebuilt by distance from firstNuc to the end, which joins the new atoms to the
		// chain.
		fragmentBonds(firstNuc);

		Model.assignHybrid();

		if (BioX.atom.size() < BioX.bondLimit)
			Model.assignMultipleBonds();

		Model.assignDonorAcceptor();

		BioX.centerModel();

		Model.rotationCenters();

		Model.unconnectedAtoms();
	}

	/**
	 * Loads an RNA block; the part count rises before the file is read, even if label is never
	 * found.
	 */
	public static void getRNAFragment(String label, boolean drawFlag) {

		File file;
		String line;

		String filePath = BioX.libDirectory + "NucleicLib";
		file = new File(filePath);
		if (!file.exists()) {
			FileDialog fileDia = new FileDialog(BioX.frame,
					"Where is the file <NucleicLib> ?", FileDialog.LOAD);
			fileDia.setDirectory(BioX.userFilePath);
			fileDia.setVisible(true);
			String outName = fileDia.getFile();
			if (outName == null) {
				fileDia.dispose();
				O3Atom = P1Atom = O6Atom = P2Atom = null;
				return;
			}
			BioX.exeDirectory = fileDia.getDirectory();
			fileDia.dispose();
			file = new File(BioX.exeDirectory, outName);
		}

		try {
			int num = BioX.atom.size();
			BioX.modelPart++;

			int firstAtom = num;

			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);
			while ((line = br.readLine()) != null) {
				Atom atin;
				line = line.trim();
				String[] s = line.split("\\s+");
				if (s[0].equals(label)) {
					while (true) {
						line = br.readLine();
						line = line.trim();
						s = line.split("\\s+");
						if (s[0].equals("END"))
							break;

						atin = new Atom();
						Model.presetAtomData(atin);

						atin.atInputName = s[2];
						atin.atOrigName = s[2];

						atin.atResName = s[3];

						atin.xf[0] = Double.parseDouble(s[5]);
						atin.xf[1] = Double.parseDouble(s[6]);
						atin.xf[2] = Double.parseDouble(s[7]);
						for (int i = 0; i < 3; i++)
							atin.coords[i] = atin.xf[i];

						atin.atName = atin.atInputName.substring(0, 1);
						atin.atResNum = 1;
						atin.atOrigNum = "1";
						atin.atNum = num;
						atin.atPart = BioX.modelPart;
						Model.fillAtom(atin);

						BioX.atom.add(atin);

						num++;
					}
					break;
				}
			}
			br.close();

			// Centres the new part's xf values on their mean; coords stay as read.
			centerFragment(BioX.modelPart);

			// Anchors are taken from the whole list, not only the new block, so the last P1, O3*,
			// P2 and O6* in list order win.
			if (!drawFlag) {
				for (int n = 0; n < BioX.atom.size(); n++) {
					Atom at;
					at = BioX.atom.get(n);
					if (at.atInputName.equals("P1"))
						P1Atom = at;
					else if (at.atInputName.equals("O3*"))
						O3Atom = at;
					else if (at.atInputName.equals("P2"))
						P2Atom = at;
					else if (at.atInputName.equals("O6*"))
						O6Atom = at;
				}
			}

			fragmentBonds(BioX.atom.get(firstAtom));

			Model.assignHybrid();

			if (BioX.atom.size() < BioX.bondLimit)
				Model.assignMultipleBonds();

			Model.assignDonorAcceptor();

			if (drawFlag) {
				if (BioX.modelPart == 1)
					BioX.modelScale = 2.0;
				else if (BioX.modelPart > 1) {
					arrangeFragments();
					BioX.modelScale *= 0.75;
				}

				BioX.centerModel();

				Model.rotationCenters();

				Model.unconnectedAtoms();
			}

		} catch (IOException er) {
		}
	}

	/**
	 * Picking P2 then O6* hands the loaded fragment's O3* and P1 to Display.connectFragment;
	 * picking P1 then O3* hands its O6* and P2. Any other pair leaves it separate, moved beside
	 * earlier parts when there are any.
	 */
	public static void addRNAFragment() {
		Atom at1 = BioX.atom1;
		Atom at2 = BioX.atom2;

		if (at1.atInputName.equals("P2") && at2.atInputName.equals("O6*")) {
			BioX.atom3 = O3Atom;
			BioX.atom4 = P1Atom;
			Display.connectFragment();
		} else if (at1.atInputName.equals("P1") && at2.atInputName.equals("O3*")) {
			BioX.atom3 = O6Atom;
			BioX.atom4 = P2Atom;
			Display.connectFragment();
		} else {
			if (BioX.modelPart > 1)
				arrangeFragments();
			BioX.centerModel();
		}

		Model.assignHybrid();

		if (BioX.atom.size() < BioX.bondLimit)
			Model.assignMultipleBonds();

		Model.assignDonorAcceptor();
	}

	/**
	 * Loads a CarbohydrateLib block; atoms keep their full input name as atName and get type XX.
	 */
	public static void getCarboFragment(String name) {
		
		File file;
		String line;
		String filePath = BioX.libDirectory + "CarbohydrateLib";
		file = new File(filePath);
		if (!file.exists()) {
			FileDialog fileDia = new FileDialog(BioX.frame,
					"Where is the file <CarbohydrateLib> ?", FileDialog.LOAD);
			fileDia.setDirectory(BioX.userFilePath);
			fileDia.setVisible(true);

			String outName = fileDia.getFile();
			if (outName == null) {
				fileDia.dispose();
				return;
			}
			BioX.exeDirectory = fileDia.getDirectory();
			fileDia.dispose();
			file = new File(BioX.exeDirectory, outName);
		}
		try {

			int num = BioX.atom.size();
			int firstAtom = num;

			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);
			while ((line = br.readLine()) != null) {
				line = line.trim();
				String[] s = line.split("\\s+");
				if (s[0].equals(name)) {
					BioX.modelPart++;
					while (true) {
						Atom atin;
						line = br.readLine();
						line = line.trim();
						s = line.split("\\s+");
						if (s[0].equals("END"))
							break;
						atin = new Atom();
						Model.presetAtomData(atin);

						atin.atInputName = s[2];
						atin.atOrigName = s[2];

						atin.atResName = s[3];

						atin.xf[0] = Double.parseDouble(s[5]);
						atin.xf[1] = Double.parseDouble(s[6]);
						atin.xf[2] = Double.parseDouble(s[7]);
						for (int i = 0; i < 3; i++)
							atin.coords[i] = atin.xf[i];

						atin.atCharge = Double.parseDouble(s[8]);
						atin.atFFType = "XX";
						atin.atName = atin.atInputName;
						atin.atResNum = 1;
						atin.atOrigNum = "1";

						atin.atNum = num;
						atin.atPart = BioX.modelPart;

						Model.fillAtom(atin);

						BioX.atom.add(atin);

						num++;
					}
					break;
				}
			}
			br.close();

			fragmentBonds(BioX.atom.get(firstAtom));

			Model.assignHybrid();

			if (BioX.atom.size() < BioX.bondLimit)
				Model.assignMultipleBonds();

			Model.assignDonorAcceptor();

			// Here the fragment is centred after typing, and a first part gets scale 2.5.
			centerFragment(BioX.modelPart);

			if (BioX.modelPart == 1)
				BioX.modelScale = 2.5;
			else if (BioX.modelPart > 1) {
				arrangeFragments();
				BioX.modelScale *= 0.75;
			}

			Model.rotationCenters();

			BioX.centerModel();

			Model.unconnectedAtoms();
		} catch (IOException er) {
		}
	}

	/**
	 * Loads an OrganicLib block; a cancelled dialog also clears BioX.fragmentFlag.
	 */
	public static void getOrgFragment(String label) {
		
		File file;
		String line;
		String filePath = BioX.libDirectory + "OrganicLib";
		file = new File(filePath);
		if (!file.exists()) {
			FileDialog fileDia = new FileDialog(BioX.frame,
					"Where is the file <OrganicLib> ?", FileDialog.LOAD);
			fileDia.setDirectory(BioX.userFilePath);
			fileDia.setVisible(true);
			String outName = fileDia.getFile();
			if (outName == null) {
				fileDia.dispose();
				BioX.fragmentFlag = false;
				return;
			}
			BioX.exeDirectory = fileDia.getDirectory();
			fileDia.dispose();
			file = new File(BioX.exeDirectory, outName);
		}

		try {
			int firstAtom = BioX.atom.size();
			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);
			while ((line = br.readLine()) != null) {
				line = line.trim();
				String[] s = line.split("\\s+");
				// num restarts at 0 for each line read, so within the matched block it counts from
				// 1 and becomes atNum, unlike the list-wide numbers of the other loaders.
				int num = 0;
				if (s[0].equals(label)) {
					BioX.modelPart++;
					while (true) {
						Atom atin;

						line = br.readLine();
						line = line.trim();
						s = line.split("\\s+");
						if (s[0].equals("END"))
							break;

						num++;
						atin = new Atom();
						Model.presetAtomData(atin);

						atin.atResNum = 1;
						atin.atOrigNum = "1";

						atin.atInputName = s[2];
						atin.atOrigName = s[2];

						atin.atResName = s[3];

						atin.xf[0] = Double.parseDouble(s[5]);
						atin.xf[1] = Double.parseDouble(s[6]);
						atin.xf[2] = Double.parseDouble(s[7]);
						for (int i = 0; i < 3; i++)
							atin.coords[i] = atin.xf[i];

						atin.atFFType = "XX";

						atin.atName = atin.atInputName;
						atin.atNum = num;
						atin.atPart = BioX.modelPart;
						Model.fillAtom(atin);

						// For six ring labels, two atoms picked by their position in the block go
						// to BioX.atom3 and BioX.atom4, e.g. atoms 1 and 7 for Benzene; other
						// labels leave both unchanged.
						if (label.equals("Cyclopropane")) {
							if (num == 1) {
								BioX.atom3 = atin;
							} else if (num == 4) {
								BioX.atom4 = atin;
							}
						} else if (label.equals("Cyclobutane")) {
							if (num == 1) {
								BioX.atom3 = atin;
							} else if (num == 5) {
								BioX.atom4 = atin;
							}
						} else if (label.equals("Cyclopentane")) {
							if (num == 1) {
								BioX.atom3 = atin;
							} else if (num == 6) {
								BioX.atom4 = atin;
							}
						} else if (label.equals("Cyclopentadiene")) {
							if (num == 5) {
								BioX.atom3 = atin;
							} else if (num == 6) {
								BioX.atom4 = atin;
							}
						} else if (label.equals("Cyclohexane")) {
							if (num == 1) {
								BioX.atom3 = atin;
							} else if (num == 7) {
								BioX.atom4 = atin;
							}
						} else if (label.equals("Benzene")) {
							if (num == 1) {
								BioX.atom3 = atin;
							} else if (num == 7) {
								BioX.atom4 = atin;
							}
						}

						BioX.atom.add(atin);
					}
					break;
				}
			}
			br.close();

			fragmentBonds(BioX.atom.get(firstAtom));

			Model.assignHybrid();

			if (BioX.atom.size() < BioX.bondLimit)
				Model.assignMultipleBonds();

			Model.assignDonorAcceptor();

			// Unlike the other loaders, this one leaves the scale as it is.
			if (BioX.modelPart > 1)
				arrangeFragments();

			Model.rotationCenters();

			Model.unconnectedAtoms();

		} catch (IOException er) {
		}
	}

	/**
	 * Shifts the last added molecular fragment along x so that it lies
	 * beside the atoms of the earlier fragments.
	 */
	public static void arrangeFragments() {
		double xmin = 1.0E10;
		double xmax = -1.0E10;
		Atom at;

		Model.generateMolParts();
		Model.generateViewParts();

		int nn = BioX.modelPart;

		xmax = -1.0E10;
		// One pass finds the rightmost x of all earlier parts and the leftmost x of the newest;
		// atoms of higher part numbers are ignored.
		for (int n = 0; n < BioX.atom.size(); n++) {
			at = BioX.atom.get(n);
			if (at.atPart < BioX.modelPart) {
				if (at.coords[0] > xmax)
					xmax = at.coords[0];
			} else if (at.atPart == BioX.modelPart) {
				if (at.coords[0] < xmin)
					xmin = at.coords[0];
			}
		}
		// Puts the newest part's leftmost atom 0.5 beyond the rightmost atom of all earlier parts.
		// Example: an earlier xmax of 3.0 and a new xmin of -1.2 give delta 4.7, which moves the
		// new xmin to 3.5. Only coords change, not xf. With no earlier part the part stays put.
		double delta = xmax - xmin + 0.5;
		if (xmax == -1.0E10)
			delta = 0.0;
		for (int n = 0; n < BioX.atom.size(); n++) {
			at = BioX.atom.get(n);
			if (at.atPart == BioX.modelPart)
				at.coords[0] += delta;
		}

		BioX.centerModel();
	}

	/**
	 * Subtracts the mean xf of part's atoms from each of them. Example: x values 1, 2 and 6 give
	 * mean 3 and become -2, -1 and 3. Only xf changes.
	 */
	private static void centerFragment(int part) {
		double[] x = new double[3];
		Atom at;
		int n, i, j, num;

		for (i = 0; i < 3; i++)
			x[i] = 0.;
		num = 0;
		for (n = 0; n < BioX.atom.size(); n++) {
			at = BioX.atom.get(n);
			if (at.atPart == part) {
				for (j = 0; j < 3; j++)
					x[j] += at.xf[j];
				num++;
			}
		}
		for (i = 0; i < 3; i++)
			x[i] /= num;
		for (n = 0; n < BioX.atom.size(); n++) {
			at = BioX.atom.get(n);
			if (at.atPart == part) {
				for (j = 0; j < 3; j++)
					at.xf[j] -= x[j];
			}
		}
	}

	/**
	 * Appends one atom of a built-in fragment to the newest part at the given position, with zero
	 * charge, residue UNK and type XX.
	 */
	private static Atom addFragmentAtom(String name, double x, double y,
			double z) {
		int k, last;

		// The number follows the last atom's atNum, not the list size: a last atNum of 12 gives
		// 13, and an empty list gives 1.
		if (BioX.atom.size() > 0) {
			k = BioX.atom.size() - 1;
			last = BioX.atom.get(k).atNum;
		} else
			last = 0;

		Atom atin = new Atom();
		Model.presetAtomData(atin);

		atin.atResName = "UNK";
		atin.atResNum = 1;
		atin.atOrigNum = "1";

		atin.atCharge = 0.0;
		atin.atCharge0 = 0.0;

		atin.atPart = BioX.modelPart;
		atin.atInputName = name;
		atin.atOrigName = name;
		atin.atName = name;
		atin.atFFType = "XX";
		atin.isPeptide = false;

		atin.atNum = last + 1;
		atin.coords[0] = atin.xf[0] = x;
		atin.coords[1] = atin.xf[1] = y;
		atin.coords[2] = atin.xf[2] = z;
		Model.fillAtom(atin);

		BioX.atom.add(atin);

		return atin;
	}

	/**
	 * Bonds, with order 1, each pair of atoms from firstat's index to the end whose distance is
	 * below the sum of their covalent radii plus 0.4.
	 */
	private static void fragmentBonds(Atom firstat) {
		int m, n;
		double d, dd;
		Atom at, nat;

		int which = BioX.atom.indexOf(firstat);
		for (n = which; n < BioX.atom.size(); n++) {
			at = BioX.atom.get(n);
			// m starts at n + 1, so each pair is tested once and atoms before firstat are never
			// paired.
			for (m = n + 1; m < BioX.atom.size(); m++) {
				nat = BioX.atom.get(m);
				if (nat != at) {
					// The test uses squares to skip a root. Example: radii 0.77 and 0.77 give
					// cutoff 1.94, squared 3.7636; a pair 1.54 apart gives 2.3716 and is bonded.
					dd = at.atCovRad + nat.atCovRad + 0.4;
					dd *= dd;
					d = Model.distSq(at.coords, nat.coords);
					if (d < dd) {
						// Each atom holds at most four bonds; a pair that would exceed this on
						// either atom is logged and skipped, the first atom being checked first.
						if (at.nb >= 4)
							BioX.logText.append(String.format(
									" More than 4 bonds to atom %4d %-4s\n",
									at.atNum, at.atInputName));
						else if (nat.nb >= 4)
							BioX.logText.append(String.format(
									" More than 4 bonds to atom %4d %-4s\n",
									nat.atNum, nat.atInputName));
						else {
							at.bond[at.nb] = nat;
							at.bondOrder[at.nb] = 1;
							nat.bond[nat.nb] = at;
							nat.bondOrder[nat.nb] = 1;
							at.nb++;
							nat.nb++;
						}
					}
				}
			}
		}
	}

	/**
	 * Builds a carbonyl, an O on a C with two more C, as a new part; an empty list first resets
	 * the window data.
	 */
	public static void fragmentKeton() {
		if (BioX.atom.isEmpty())
			BioX.initWindowData();
		titleString = "Carbonyl";
		BioX.modelPart++;

		Atom at, firstat;
		// Only firstat is kept, since bonding runs from it over every atom appended after it.
		firstat = addFragmentAtom("O", 1.3000, 0.0000, 0.0000);
		at = addFragmentAtom("C", 0.0800, 0.0000, 0.0000);
		at = addFragmentAtom("C", -0.6900, 1.3337, 0.0000);
		at = addFragmentAtom("C", -0.6900, -1.3337, 0.0000);

		fragmentBonds(firstat);

		Model.assignHybrid();

		if (BioX.atom.size() < BioX.bondLimit)
			Model.assignMultipleBonds();

		Model.assignDonorAcceptor();

		// A first part gets scale 2.5; later parts are moved beside the earlier ones without
		// rescaling.
		if (BioX.modelPart == 1)
			BioX.modelScale = 2.5;
		else if (BioX.modelPart > 1)
			arrangeFragments();

		Model.unconnectedAtoms();
	}

	/**
	 * Turns the picked atom2 into an O bonded to atom1; atom2 keeps its place in the list and is
	 * moved to 1.20 from atom1 along the atom1 to atom2 direction.
	 */
	public static void addKeton() {
		double[] dx = new double[3];
		double dist = 1.20;
		Atom at1 = BioX.atom1, at2 = BioX.atom2;

		// dx becomes the unit vector from atom1 to atom2. Example: atom2 at (1.09, 0, 0) from
		// atom1 ends at (1.20, 0, 0).
		for (int i = 0; i < 3; i++)
			dx[i] = at2.coords[i] - at1.coords[i];
		double d = Math.sqrt(dx[0] * dx[0] + dx[1] * dx[1] + dx[2] * dx[2]);
		for (int i = 0; i < 3; i++)
			dx[i] = dx[i] / d;
		for (int i = 0; i < 3; i++)
			at2.coords[i] = at1.coords[i] + dist * dx[i];

		at2.atName = "O";
		at2.atInputName = "O";
		at2.atOrigName = "O";
		at2.atFFType = "XX";

		// The new atom takes the residue and part of atom1.
		at2.atResName = at1.atResName;
		at2.atResNum = at1.atResNum;
		at2.atOrigNum = at1.atOrigNum;

		at2.atCharge = 0.0;
		at2.atCharge0 = 0.0;

		at2.atPart = at1.atPart;
		at2.isPeptide = false;

		Model.fillAtom(at2);

		// Only atom2's list is set here; atom1's bond list is not changed.
		at2.bond[0] = at1;
		at2.nb = 1;

		// atom1 loses its type and peptide flag so typing treats it afresh.
		at1.atFFType = "XX";
		at1.isPeptide = false;

		Model.assignHybrid();

		if (BioX.atom.size() < BioX.bondLimit)
			Model.assignMultipleBonds();

		Model.assignDonorAcceptor();
	}

	/**
	 * Builds ethylene, two C and four H, as a new part.
	 */
	public static void fragmentEthylen() {
		if (BioX.atom.isEmpty())
			BioX.initWindowData();
		titleString = "Ethylene";
		BioX.modelPart++;

		Atom at, firstat;

		firstat = addFragmentAtom("C", 0.14320, -0.14896, 0.00280);
		at = addFragmentAtom("C", 1.04756, -1.12381, 0.10617);
		at = addFragmentAtom("H", 0.76905, -2.14427, -0.11175);
		at = addFragmentAtom("H", 2.06093, -0.89129, 0.39845);
		at = addFragmentAtom("H", 0.42172, 0.87150, 0.22071);
		at = addFragmentAtom("H", -0.87016, -0.38147, -0.28949);

		fragmentBonds(firstat);

		Model.assignHybrid();

		if (BioX.atom.size() < BioX.bondLimit)
			Model.assignMultipleBonds();

		Model.assignDonorAcceptor();

		if (BioX.modelPart == 1)
			BioX.modelScale = 2.5;
		else if (BioX.modelPart > 1)
			arrangeFragments();

		Model.unconnectedAtoms();
	}

	/**
	 * Turns atom2 into a C 1.34 from atom1 and adds two H to it; atom1 must have exactly three
	 * bonds, else a warning is shown and nothing changes.
	 */
	public static void addEthylene() {
		Atom at;
		double[] dx = new double[3];
		double dist = 1.34;

		if (BioX.atom1.nb != 3) {
			JOptionPane.showMessageDialog(null,
					"No double bonded C possible at this atom", "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}

		Atom at1 = BioX.atom1, at2 = BioX.atom2;

		for (int i = 0; i < 3; i++)
			dx[i] = at2.coords[i] - at1.coords[i];
		double d = Math.sqrt(dx[0] * dx[0] + dx[1] * dx[1] + dx[2] * dx[2]);
		for (int i = 0; i < 3; i++)
			dx[i] = dx[i] / d;
		for (int i = 0; i < 3; i++)
			at2.coords[i] = at1.coords[i] + dist * dx[i];

		at2.atName = "C";
		at2.atInputName = "C";
		at2.atOrigName = "C";
		at2.atFFType = "XX";

		at2.atResName = at1.atResName;
		at2.atResNum = at1.atResNum;
		at2.atOrigNum = at1.atOrigNum;

		at2.atCharge = 0.0;
		at2.atCharge0 = 0.0;

		at2.atPart = at1.atPart;
		at2.isPeptide = false;

		Model.fillAtom(at2);

		at2.bond[0] = at1;

		at1.atFFType = "XX";
		at1.isPeptide = false;

		// The reference atoms are the new C, atom1 and another neighbour of atom1: bond[1] when
		// bond[0] is atom2, else bond[0]. Length 1.08, angle 120 and torsions 0 and 180 put the
		// two H on opposite sides.
		Display.addAtom("H", at2, at1, at1.bond[at1.bond[0] == at2 ? 1 : 0], 1.08, 120., 0.);

		// The atom just added is the last in the list; it takes atom1's residue name.
		at = BioX.atom.get(BioX.atom.size() - 1);
		at.atResName = at1.atResName;

		Display.addAtom("H", at2, at1, at1.bond[at1.bond[0] == at2 ? 1 : 0], 1.08, 120., 180.);

		at = BioX.atom.get(BioX.atom.size() - 1);
		at.atResName = at1.atResName;

		Model.assignHybrid();

		if (BioX.atom.size() < BioX.bondLimit)
			Model.assignMultipleBonds();

		Model.assignDonorAcceptor();
	}

	/**
	 * Builds methane, one C and four H, as a new part.
	 */
	public static void fragmentMethan() {
		if (BioX.atom.isEmpty())
			BioX.initWindowData();
		titleString = "Methane";
		BioX.modelPart++;

		Atom at, firstat;
		firstat = addFragmentAtom("C", -0.0003, -0.0002, -0.0001);
		at = addFragmentAtom("H", -0.6109, 0.3627, 0.8134);
		at = addFragmentAtom("H", 0.5442, -0.8760, 0.3207);
		at = addFragmentAtom("H", -0.6313, -0.2551, -0.8387);
		at = addFragmentAtom("H", 0.6983, 0.7687, -0.2953);

		fragmentBonds(firstat);

		Model.assignHybrid();

		if (BioX.atom.size() < BioX.bondLimit)
			Model.assignMultipleBonds();

		Model.assignDonorAcceptor();

		if (BioX.modelPart == 1)
			BioX.modelScale = 2.5;
		else if (BioX.modelPart > 1)
			arrangeFragments();

		Model.unconnectedAtoms();
	}

	/**
	 * Turns atom2 into a C 1.54 from atom1, then calls Hydrogen.addHydrogen on it.
	 */
	public static void addMethan() {
		double[] dx = new double[3];
		double dist = 1.54;
		Atom at1 = BioX.atom1, at2 = BioX.atom2;

		for (int i = 0; i < 3; i++)
			dx[i] = at2.coords[i] - at1.coords[i];
		double d = Math.sqrt(dx[0] * dx[0] + dx[1] * dx[1] + dx[2] * dx[2]);
		for (int i = 0; i < 3; i++)
			dx[i] = dx[i] / d;
		for (int i = 0; i < 3; i++)
			at2.coords[i] = at1.coords[i] + dist * dx[i];

		at2.atName = "C";
		at2.atInputName = "C";
		at2.atOrigName = "C";
		at2.atFFType = "XX";

		at2.atResName = at1.atResName;
		at2.atResNum = at1.atResNum;
		at2.atOrigNum = at1.atOrigNum;

		at2.atCharge = 0.0;
		at2.atCharge0 = 0.0;

		at2.atPart = at1.atPart;
		at2.isPeptide = false;

		Model.fillAtom(at2);

		at2.bond[0] = at1;
		at2.nb = 1;

		at1.atFFType = "XX";
		at1.isPeptide = false;

		Hydrogen.addHydrogen(at2);

		Model.assignHybrid();

		if (BioX.atom.size() < BioX.bondLimit)
			Model.assignMultipleBonds();

		Model.assignDonorAcceptor();
	}

	/**
	 * Builds ammonia-like NH3 as a new part.
	 */
	public static void fragmentAmin() {
		if (BioX.atom.isEmpty())
			BioX.initWindowData();
		titleString = "Amine";
		BioX.modelPart++;

		Atom at, firstat;
		firstat = addFragmentAtom("N", 0.0000, 0.0000, 0.0000);
		at = addFragmentAtom("H", 0.5297, -0.9412, 0.0000);
		at = addFragmentAtom("H", 0.5503, 0.9293, 0.0000);
		at = addFragmentAtom("H", -1.0799, 0.0119, 0.0000);

		fragmentBonds(firstat);

		Model.assignHybrid();

		if (BioX.atom.size() < BioX.bondLimit)
			Model.assignMultipleBonds();

		Model.assignDonorAcceptor();

		if (BioX.modelPart == 1)
			BioX.modelScale = 2.5;
		else if (BioX.modelPart > 1)
			arrangeFragments();

		Model.unconnectedAtoms();
	}

	/**
	 * Turns atom2 into an N 1.46 from atom1, then calls Hydrogen.addHydrogen on it.
	 */
	public static void addAmin() {
		double[] dx = new double[3];
		double dist = 1.46;
		Atom at1 = BioX.atom1, at2 = BioX.atom2;

		for (int i = 0; i < 3; i++)
			dx[i] = at2.coords[i] - at1.coords[i];
		double d = Math.sqrt(dx[0] * dx[0] + dx[1] * dx[1] + dx[2] * dx[2]);
		for (int i = 0; i < 3; i++)
			dx[i] = dx[i] / d;
		for (int i = 0; i < 3; i++)
			at2.coords[i] = at1.coords[i] + dist * dx[i];

		at2.atName = "N";
		at2.atInputName = "N";
		at2.atOrigName = "N";
		at2.atFFType = "XX";

		at2.atResName = at1.atResName;
		at2.atResNum = at1.atResNum;
		at2.atOrigNum = at1.atOrigNum;

		at2.atCharge = 0.0;
		at2.atCharge0 = 0.0;

		at2.atPart = at1.atPart;
		at2.isPeptide = false;

		Model.fillAtom(at2);

		at2.bond[0] = at1;

		at1.atFFType = "XX";
		at1.isPeptide = false;

		Hydrogen.addHydrogen(at2);

		Model.assignHybrid();

		if (BioX.atom.size() < BioX.bondLimit)
			Model.assignMultipleBonds();

		Model.assignDonorAcceptor();
	}

	/**
	 * Builds a nitro group on a C as a new part.
	 */
	public static void fragmentNitro() {
		if (BioX.atom.isEmpty())
			BioX.initWindowData();
		titleString = "Nitro";
		BioX.modelPart++;

		Atom at, firstat;
		firstat = addFragmentAtom("C", -1.34275, -0.07253, -0.40121);
		at = addFragmentAtom("N", 0.08202, 0.00443, 0.02451);
		at = addFragmentAtom("O", 0.41363, -0.57373, 1.02359);
		at = addFragmentAtom("O", 0.84710, 0.64183, -0.64689);

		fragmentBonds(firstat);

		Model.assignHybrid();

		if (BioX.atom.size() < BioX.bondLimit)
			Model.assignMultipleBonds();

		Model.assignDonorAcceptor();

		if (BioX.modelPart == 1)
			BioX.modelScale = 2.5;
		else if (BioX.modelPart > 1)
			arrangeFragments();

		Model.unconnectedAtoms();
	}

	/**
	 * Turns atom2 into an N 1.489 from atom1 and adds two O at 1.201, angle 118.5, torsions 0 and
	 * 180.
	 */
	public static void addNitro() {
		Atom at;
		double[] dx = new double[3];
		double dist = 1.489;
		Atom at1 = BioX.atom1, at2 = BioX.atom2;

		for (int i = 0; i < 3; i++)
			dx[i] = at2.coords[i] - at1.coords[i];
		double d = Math.sqrt(dx[0] * dx[0] + dx[1] * dx[1] + dx[2] * dx[2]);
		for (int i = 0; i < 3; i++)
			dx[i] = dx[i] / d;
		for (int i = 0; i < 3; i++)
			at2.coords[i] = at1.coords[i] + dist * dx[i];

		at2.atName = "N";
		at2.atInputName = "N";
		at2.atOrigName = "N";
		at2.atFFType = "XX";

		at2.atResName = at1.atResName;
		at2.atResNum = at1.atResNum;
		at2.atOrigNum = at1.atOrigNum;

		at2.atCharge = 0.0;
		at2.atCharge0 = 0.0;

		at2.atPart = at1.atPart;
		at2.isPeptide = false;

		Model.fillAtom(at2);

		at2.bond[0] = at1;
		at2.nb = 1;

		at1.atFFType = "XX";
		at1.isPeptide = false;

		Display.addAtom("O", at2, at1, at1.bond[at1.bond[0] == at2 ? 1 : 0], 1.201, 118.5, 0.0);

		at = BioX.atom.get(BioX.atom.size() - 1);
		at.atResName = at1.atResName;

		Display.addAtom("O", at2, at1, at1.bond[at1.bond[0] == at2 ? 1 : 0], 1.201, 118.5, 180.0);

		at = BioX.atom.get(BioX.atom.size() - 1);
		at.atResName = at1.atResName;

		Model.assignHybrid();

		if (BioX.atom.size() < BioX.bondLimit)
			Model.assignMultipleBonds();

		Model.assignDonorAcceptor();
	}

	/**
	 * Builds water, one O and two H, as a new part.
	 */
	public static void fragmentWater() {
		if (BioX.atom.isEmpty())
			BioX.initWindowData();
		titleString = "Water";
		BioX.modelPart++;

		Atom at, firstat;
		firstat = addFragmentAtom("O", 0.2499, -0.3227, 0.0000);
		at = addFragmentAtom("H", -0.7501, -0.3227, 0.0000);
		at = addFragmentAtom("H", 0.5003, 0.6454, 0.0000);

		fragmentBonds(firstat);

		Model.assignHybrid();

		if (BioX.atom.size() < BioX.bondLimit)
			Model.assignMultipleBonds();

		Model.assignDonorAcceptor();

		if (BioX.modelPart == 1)
			BioX.modelScale = 2.5;
		else if (BioX.modelPart > 1)
			arrangeFragments();

		Model.unconnectedAtoms();
	}

	/**
	 * Turns atom2 into an O 1.422 from atom1 and adds one H at 0.96, angle 110 and torsion 180
	 * from at3.
	 */
	public static void addWater() {
		Atom at, at3 = null;
		double[] dx = new double[3];
		double dist = 1.422;
		Atom at1 = BioX.atom1, at2 = BioX.atom2;

		for (int i = 0; i < 3; i++)
			dx[i] = at2.coords[i] - at1.coords[i];
		double d = Math.sqrt(dx[0] * dx[0] + dx[1] * dx[1] + dx[2] * dx[2]);
		for (int i = 0; i < 3; i++)
			dx[i] = dx[i] / d;
		for (int i = 0; i < 3; i++)
			at2.coords[i] = at1.coords[i] + dist * dx[i];

		at2.atName = "O";
		at2.atInputName = "O";
		at2.atOrigName = "O";
		at2.atFFType = "XX";

		at2.atResName = at1.atResName;
		at2.atResNum = at1.atResNum;
		at2.atOrigNum = at1.atOrigNum;

		at2.atCharge = 0.0;
		at2.atCharge0 = 0.0;

		at2.atPart = at1.atPart;
		at2.isPeptide = false;

		Model.fillAtom(at2);

		at2.bond[0] = at1;

		at1.atFFType = "XX";
		at1.isPeptide = false;

		// at3 is the first non-H neighbour of atom1 other than atom2, else any other neighbour.
		for (int n = 0; n < at1.nb; n++) {
			if (at1.bond[n] == at2)
				continue;
			if (!at1.bond[n].atName.equals("H")) {
				at3 = at1.bond[n];
				break;
			}
		}
		if (at3 == null)
			at3 = at1.bond[at1.bond[0] == at2 ? 1 : 0];

		Display.addAtom("H", at2, at1, at3, 0.96, 110.0, 180.);

		at = BioX.atom.get(BioX.atom.size() - 1);
		at.atResName = at1.atResName;
		at.atFFType = "XX";

		Model.assignHybrid();

		if (BioX.atom.size() < BioX.bondLimit)
			Model.assignMultipleBonds();

		Model.assignDonorAcceptor();

		// Only this add method also rebuilds atomic vectors and passes the model to the display.
		Geometry.generateAtomicVectors();

		BioX.transferToDisplay();
	}

	/**
	 * Builds a carboxyl group on a C as a new part.
	 */
	public static void fragmentAcid() {
		if (BioX.atom.isEmpty())
			BioX.initWindowData();
		titleString = "Carboxyl";
		BioX.modelPart++;

		Atom at, firstat;

		firstat = addFragmentAtom("C", -1.8502, 0.2322, -0.0646);
		at = addFragmentAtom("C", -0.3111, 0.2322, -0.0109);
		at = addFragmentAtom("O", 0.3085, 1.3061, 0.0108);
		at = addFragmentAtom("O", 0.3985, -0.9975, 0.0139);

		fragmentBonds(firstat);

		Model.assignHybrid();

		if (BioX.atom.size() < BioX.bondLimit)
			Model.assignMultipleBonds();

		Model.assignDonorAcceptor();

		if (BioX.modelPart == 1)
			BioX.modelScale = 2.5;
		else if (BioX.modelPart > 1)
			arrangeFragments();

		Model.unconnectedAtoms();
	}

	/**
	 * Turns atom2 into a C 1.54 from atom1 and adds two O at 1.24, angle 120, torsions 0 and 180.
	 */
	public static void addAcid() {
		Atom at;
		double[] dx = new double[3];
		double dist = 1.54;
		Atom at1 = BioX.atom1, at2 = BioX.atom2;

		for (int i = 0; i < 3; i++)
			dx[i] = at2.coords[i] - at1.coords[i];
		double d = Math.sqrt(dx[0] * dx[0] + dx[1] * dx[1] + dx[2] * dx[2]);
		for (int i = 0; i < 3; i++)
			dx[i] = dx[i] / d;
		for (int i = 0; i < 3; i++)
			at2.coords[i] = at1.coords[i] + dist * dx[i];

		at2.atName = "C";
		at2.atInputName = "C";
		at2.atOrigName = "C";
		at2.atFFType = "XX";

		at2.atResName = at1.atResName;
		at2.atResNum = at1.atResNum;
		at2.atOrigNum = at1.atOrigNum;

		at2.atCharge = 0.0;
		at2.atCharge0 = 0.0;

		at2.atPart = at1.atPart;
		at2.isPeptide = false;

		Model.fillAtom(at2);

		at2.bond[0] = at1;
		at2.nb = 1;

		at1.atFFType = "XX";
		at1.isPeptide = false;

		Display.addAtom("O", at2, at1, at1.bond[at1.bond[0] == at2 ? 1 : 0], 1.24, 120., 0.);

		at = BioX.atom.get(BioX.atom.size() - 1);
		at.atResName = at1.atResName;

		Display.addAtom("O", at2, at1, at1.bond[at1.bond[0] == at2 ? 1 : 0], 1.24, 120., 180.);

		at = BioX.atom.get(BioX.atom.size() - 1);
		at.atResName = at1.atResName;

		Model.assignHybrid();

		if (BioX.atom.size() < BioX.bondLimit)
			Model.assignMultipleBonds();

		Model.assignDonorAcceptor();
	}

	/**
	 * Builds a primary amide on a C as a new part.
	 */
	public static void fragmentAmid1() {
		if (BioX.atom.isEmpty())
			BioX.initWindowData();
		titleString = "Amid 1";
		BioX.modelPart++;

		Atom at, firstat;

		firstat = addFragmentAtom("C", -1.8256, 0.5831, -0.0637);
		at = addFragmentAtom("C", -0.2865, 0.5831, -0.0100);
		at = addFragmentAtom("O", 0.3331, 1.6570, 0.0116);
		at = addFragmentAtom("N", 0.4231, -0.6466, 0.0148);
		at = addFragmentAtom("H", 1.4425, -0.6466, 0.0504);
		at = addFragmentAtom("H", -0.0866, -1.5300, -0.0030);

		fragmentBonds(firstat);

		Model.assignHybrid();

		if (BioX.atom.size() < BioX.bondLimit)
			Model.assignMultipleBonds();

		Model.assignDonorAcceptor();

		if (BioX.modelPart == 1)
			BioX.modelScale = 2.5;
		else if (BioX.modelPart > 1)
			arrangeFragments();

		Model.unconnectedAtoms();
	}

	/**
	 * Builds C(=O)NH2 on atom1: atom2 becomes the C, O and N go on it, then two H go on the N.
	 */
	public static void addAmid1() {
		Atom at, at3 = null;
		double[] dx = new double[3];
		double dist = 1.54;
		Atom at1 = BioX.atom1, at2 = BioX.atom2;

		for (int i = 0; i < 3; i++)
			dx[i] = at2.coords[i] - at1.coords[i];
		double d = Math.sqrt(dx[0] * dx[0] + dx[1] * dx[1] + dx[2] * dx[2]);
		for (int i = 0; i < 3; i++)
			dx[i] = dx[i] / d;
		for (int i = 0; i < 3; i++)
			at2.coords[i] = at1.coords[i] + dist * dx[i];

		at2.atName = "C";
		at2.atInputName = "C";
		at2.atOrigName = "C";
		at2.atFFType = "XX";

		at2.atResName = at1.atResName;
		at2.atResNum = at1.atResNum;
		at2.atOrigNum = at1.atOrigNum;

		at2.atCharge = 0.0;
		at2.atCharge0 = 0.0;

		at2.atPart = at1.atPart;
		at2.isPeptide = false;

		Model.fillAtom(at2);

		at2.bond[0] = at1;
		at2.nb = 1;

		// at3 ends as the last neighbour of atom1 other than atom2, H or not; it sets the torsion
		// frame for O and N.
		for (int i = 0; i < at1.nb; i++) {
			if (at1.bond[i] == at2)
				continue;
			at3 = at1.bond[i];
		}

		at1.atFFType = "XX";
		at1.isPeptide = false;

		Display.addAtom("O", at2, at1, at3, 1.24, 120.0, 0.0);

		at = BioX.atom.get(BioX.atom.size() - 1);
		at.atResName = at1.atResName;

		Display.addAtom("N", at2, at1, at3, 1.33, 120.0, 180.);

		at = BioX.atom.get(BioX.atom.size() - 1);
		at.atResName = at1.atResName;

		// at4 is the N just added; its two H use the new C and atom1 as references, at torsions 0
		// and 180.
		Atom at4 = BioX.atom.get(BioX.atom.size() - 1);

		Display.addAtom("H", at4, at2, at1, 1.01, 120., 0.0);

		at = BioX.atom.get(BioX.atom.size() - 1);
		at.atResName = at1.atResName;

		Display.addAtom("H", at4, at2, at1, 1.01, 120., 180.);

		at = BioX.atom.get(BioX.atom.size() - 1);
		at.atResName = at1.atResName;

		Model.assignHybrid();

		if (BioX.atom.size() < BioX.bondLimit)
			Model.assignMultipleBonds();

		Model.assignDonorAcceptor();

	}

	/**
	 * Builds an N-formyl amide on a C as a new part.
	 */
	public static void fragmentAmid2() {
		if (BioX.atom.isEmpty())
			BioX.initWindowData();
		titleString = "Amid 2";
		BioX.modelPart++;

		Atom at, firstat;

		firstat = addFragmentAtom("C", -1.7750, 0.6188, 0.0000);
		at = addFragmentAtom("N", -0.3150, 0.6227, 0.0000);
		at = addFragmentAtom("C", 0.3983, -0.6051, 0.0000);
		at = addFragmentAtom("O", 1.6383, -0.6018, 0.0000);
		at = addFragmentAtom("H", 0.1926, 1.5074, 0.0000);
		at = addFragmentAtom("H", -0.1392, -1.5419, 0.0000);

		fragmentBonds(firstat);

		Model.assignHybrid();

		if (BioX.atom.size() < BioX.bondLimit)
			Model.assignMultipleBonds();

		Model.assignDonorAcceptor();

		if (BioX.modelPart == 1)
			BioX.modelScale = 2.5;
		else if (BioX.modelPart > 1)
			arrangeFragments();

		Model.unconnectedAtoms();
	}

	/**
	 * atom2 becomes an N 1.46 from atom1 carrying an H and a C; that C then gets an O and an H.
	 */
	public static void addAmid2() {
		Atom at, at3 = null;
		double[] dx = new double[3];
		double dist = 1.46;
		Atom at1 = BioX.atom1, at2 = BioX.atom2;

		for (int i = 0; i < 3; i++)
			dx[i] = at2.coords[i] - at1.coords[i];
		double d = Math.sqrt(dx[0] * dx[0] + dx[1] * dx[1] + dx[2] * dx[2]);
		for (int i = 0; i < 3; i++)
			dx[i] = dx[i] / d;
		for (int i = 0; i < 3; i++)
			at2.coords[i] = at1.coords[i] + dist * dx[i];

		at2.atName = "N";
		at2.atInputName = "N";
		at2.atOrigName = "N";
		at2.atFFType = "XX";

		at2.atResName = at1.atResName;
		at2.atResNum = at1.atResNum;
		at2.atOrigNum = at1.atOrigNum;

		at2.atCharge = 0.0;
		at2.atCharge0 = 0.0;

		at2.atPart = at1.atPart;
		at2.isPeptide = false;

		Model.fillAtom(at2);

		at2.bond[0] = at1;
		at2.nb = 1;

		for (int i = 0; i < at1.nb; i++) {
			if (at1.bond[i] == at2)
				continue;
			at3 = at1.bond[i];
		}

		at1.atFFType = "XX";
		at1.isPeptide = false;

		Display.addAtom("H", at2, at1, at3, 1.01, 120., 0.0);

		at = BioX.atom.get(BioX.atom.size() - 1);
		at.atResName = at1.atResName;

		Display.addAtom("C", at2, at1, at3, 1.33, 120.0, 180.);

		at = BioX.atom.get(BioX.atom.size() - 1);
		at.atResName = at1.atResName;

		Atom at4 = BioX.atom.get(BioX.atom.size() - 1);

		Display.addAtom("O", at4, at2, at1, 1.24, 120., 0.0);

		at = BioX.atom.get(BioX.atom.size() - 1);
		at.atResName = at1.atResName;

		Display.addAtom("H", at4, at2, at1, 1.08, 120., 180.);

		at = BioX.atom.get(BioX.atom.size() - 1);
		at.atResName = at1.atResName;

		Model.assignHybrid();

		if (BioX.atom.size() < BioX.bondLimit)
			Model.assignMultipleBonds();

		Model.assignDonorAcceptor();
	}

	/**
	 * Builds a sulfonamide on a C as a new part.
	 */
	public static void fragmentSulfonamid() {
		if (BioX.atom.isEmpty())
			BioX.initWindowData();
		titleString = "Sulfonamid";
		BioX.modelPart++;

		Atom at, firstat;

		firstat = addFragmentAtom("C", -1.0590, 1.3670, 0.8310);
		at = addFragmentAtom("S", -0.0950, 0.5370, -0.4080);
		at = addFragmentAtom("N", 0.4160, -0.8310, 0.2500);
		at = addFragmentAtom("H", 0.8020, -0.8040, 1.1920);
		at = addFragmentAtom("H", -0.1540, -1.6650, 0.1240);
		at = addFragmentAtom("O", 1.0650, 1.2780, -0.5920);
		at = addFragmentAtom("O", -0.9760, 0.1180, -1.3970);

		fragmentBonds(firstat);

		Model.assignHybrid();

		if (BioX.atom.size() < BioX.bondLimit)
			Model.assignMultipleBonds();

		Model.assignDonorAcceptor();

		if (BioX.modelPart == 1)
			BioX.modelScale = 2.5;
		else if (BioX.modelPart > 1)
			arrangeFragments();

		Model.unconnectedAtoms();
	}

	/**
	 * atom2 becomes an S 1.77 from atom1 carrying two O and an N, and the N gets two H.
	 */
	public static void addSulfonamid() {
		Atom at, at3 = null;
		double[] dx = new double[3];
		double dist = 1.77;
		Atom at1 = BioX.atom1, at2 = BioX.atom2;

		for (int i = 0; i < 3; i++)
			dx[i] = at2.coords[i] - at1.coords[i];
		double d = Math.sqrt(dx[0] * dx[0] + dx[1] * dx[1] + dx[2] * dx[2]);
		for (int i = 0; i < 3; i++)
			dx[i] = dx[i] / d;
		for (int i = 0; i < 3; i++)
			at2.coords[i] = at1.coords[i] + dist * dx[i];

		at2.atName = "S";
		at2.atInputName = "S";
		at2.atOrigName = "S";
		at2.atFFType = "XX";

		at2.atResName = at1.atResName;
		at2.atResNum = at1.atResNum;
		at2.atOrigNum = at1.atOrigNum;

		at2.atCharge = 0.0;
		at2.atCharge0 = 0.0;

		at2.atPart = at1.atPart;
		at2.isPeptide = false;

		Model.fillAtom(at2);

		at2.bond[0] = at1;
		at2.nb = 1;

		// at3 ends as the last non-H neighbour other than atom2, else any other neighbour.
		for (int i = 0; i < at1.nb; i++) {
			if (at1.bond[i] == at2)
				continue;
			if (at1.bond[i].atName.charAt(0) != 'H')
				at3 = at1.bond[i];
		}
		if (at3 == null)
			at3 = at1.bond[at1.bond[0] == at2 ? 1 : 0];

		at1.atFFType = "XX";
		at1.isPeptide = false;

		// Torsions 21, 158 and -90 relative to at3 spread the two O and the N around the S.
		Display.addAtom("O", at2, at1, at3, 1.43, 107.0, 21.0);

		at = BioX.atom.get(BioX.atom.size() - 1);
		at.atResName = at1.atResName;

		Display.addAtom("O", at2, at1, at3, 1.43, 107.0, 158.);

		at = BioX.atom.get(BioX.atom.size() - 1);
		at.atResName = at1.atResName;

		Display.addAtom("N", at2, at1, at3, 1.61, 106., -90.);

		at = BioX.atom.get(BioX.atom.size() - 1);
		at.atResName = at1.atResName;

		Atom at4 = BioX.atom.get(BioX.atom.size() - 1);

		Display.addAtom("H", at4, at2, at1, 1.02, 120., -45.0);

		at = BioX.atom.get(BioX.atom.size() - 1);
		at.atResName = at1.atResName;

		Display.addAtom("H", at4, at2, at1, 1.02, 120., 90.0);

		at = BioX.atom.get(BioX.atom.size() - 1);
		at.atResName = at1.atResName;

		Model.assignHybrid();

		if (BioX.atom.size() < BioX.bondLimit)
			Model.assignMultipleBonds();

		Model.assignDonorAcceptor();

	}

	/**
	 * First step of a mutation: strips the side chain of the clicked residue and records the list
	 * size. It returns false, with the mutation state reset, when a non-PRO residue has no atom
	 * named H.
	 */
	public static boolean getChainAtoms() {
		Atom at;
		// Undo data is taken before anything changes.
		Model.prepareUndo();

		resName = BioX.clickAtom.atResName;
		resNum = BioX.clickAtom.atResNum;

		mutCD = mutH = mutN = mutC = mutHB = mutHA = mutCB = mutCA = null;

		for (int n = 0; n < BioX.atom.size(); n++) {
			at = BioX.atom.get(n);
			// Atoms must match residue name, number and part of the clicked atom, so equal numbers
			// in other parts are left alone.
			if (at.atResName.equals(resName) && at.atResNum == resNum
					&& at.atPart == BioX.clickAtom.atPart) {
				// Kept atoms get mark 0 and all others mark 1; O is kept but not stored, and CD is
				// kept only in PRO.
				at.mark = 0;
				if (at.atInputName.equals("CA"))
					mutCA = at;
				else if (at.atInputName.equals("CB"))
					mutCB = at;
				else if (at.atInputName.equals("HB"))
					mutHB = at;
				else if (at.atInputName.equals("HA"))
					mutHA = at;
				else if (at.atInputName.equals("N"))
					mutN = at;
				else if (at.atInputName.equals("H"))
					mutH = at;
				else if (at.atInputName.equals("C"))
					mutC = at;
				else if (at.atInputName.equals("O"))
					;
				else if (at.atInputName.equals("CD") && at.atResName.equals("PRO"))
					mutCD = at;
				else
					at.mark = 1;
			}
		}

		if (mutH == null && !resName.equals("PRO")) {
			JOptionPane.showMessageDialog(null,
					"H atoms missing, use <missing H atoms receptor> first",
					"Warning", JOptionPane.WARNING_MESSAGE);
			BioX.mutateFlag = false;
			BioX.frame.setTitle(BioX.bioVersion);
			return false;
		}

		Model.removeAtoms(true);

		// A residue without an atom named CB gets one from addCB.
		if (mutCB == null)
			addCB();

		// Set after addCB, so the CB and HA it inserts lie before nsize.
		nsize = BioX.atom.size();

		BioX.logText.append(String.format(" Replace peptide %s %d\n", resName, resNum));

		return true;
	}

	/**
	 * Second step of a mutation: takes the atoms appended since getChainAtoms out of the list and
	 * rebuilds the residue. PRO gets a ring built atom by atom; other residues get the library
	 * side chain inserted before the old C and joined through Display.connectFragment.
	 */
	public static void mutate() {
		int ind = 0, first = 0;
		Atom at;

		ArrayList<Atom> copyList = new ArrayList<Atom>(20);
		ArrayList<Atom> peptList = new ArrayList<Atom>(20);

		for (int n = nsize; n < BioX.atom.size(); n++) {
			at = BioX.atom.get(n);
			copyList.add(at);
		}

		// The library atoms leave the list here; only those put back below stay in the model.
		BioX.atom.subList(nsize, BioX.atom.size()).clear();

		// The new residue name comes from the first appended atom, so all of them are taken to
		// share it.
		String newResName = copyList.get(0).atResName;

		// special treatment if new peptide chain is Pro
		if (newResName.equals("PRO")) {
			// The amide H goes, since the PRO N bonds to CD instead.
			if (mutH != null) {
				mutH.mark = 1;
				Model.removeAtoms(true);
			}
			// Ring atoms take the view part of the old C.
			int typ = mutC.viewPart;
			// CG is placed from CB with CA and N as references at 1.50, angle 105 and torsion 30;
			// CD follows from CG at torsion -30 and is then bonded to N by hand.
			Display.addAtom("C", mutCB, mutCA, mutN, 1.50, 105., 30.0);
			Atom atCG = BioX.atom.get(BioX.atom.size() - 1);
			atCG.atInputName = "CG";
			atCG.atOrigName = "CG";
			atCG.atFFType = "CT";
			atCG.viewPart = typ;

			Hydrogen.addTwoHydrogens(mutCB, mutCA, atCG);
			Atom atHB1 = BioX.atom.get(BioX.atom.size() - 2);
			atHB1.atInputName = "HB1";
			atHB1.atOrigName = "HB1";
			atHB1.atFFType = "HC";
			atHB1.viewPart = typ;
			Atom atHB2 = BioX.atom.get(BioX.atom.size() - 1);
			atHB2.atInputName = "HB2";
			atHB2.atOrigName = "HB2";
			atHB2.atFFType = "HC";
			atHB2.viewPart = typ;

			Display.addAtom("C", atCG, mutCB, mutCA, 1.50, 105., -30.0);
			Atom atCD = BioX.atom.get(BioX.atom.size() - 1);
			atCD.atInputName = "CD";
			atCD.atOrigName = "CD";
			atCD.atFFType = "CT";
			atCD.viewPart = typ;

			Hydrogen.addTwoHydrogens(atCG, mutCB, atCD);
			Atom atHG1 = BioX.atom.get(BioX.atom.size() - 2);
			atHG1.atInputName = "HG1";
			atHG1.atOrigName = "HG1";
			atHG1.atFFType = "HC";
			atHG1.viewPart = typ;
			Atom atHG2 = BioX.atom.get(BioX.atom.size() - 1);
			atHG2.atInputName = "HG2";
			atHG2.atOrigName = "HG2";
			atHG2.atFFType = "HC";
			atHG2.viewPart = typ;

			// The N–CD bond is written into both atoms' lists before the CD hydrogens are placed
			// from it.
			int nbi = mutN.nb;
			mutN.bond[nbi] = atCD;
			mutN.nb++;
			int nbj = atCD.nb;
			atCD.bond[nbj] = mutN;
			atCD.nb++;

			Hydrogen.addTwoHydrogens(atCD, atCG, mutN);
			Atom atHD1 = BioX.atom.get(BioX.atom.size() - 2);
			atHD1.atInputName = "HD1";
			atHD1.atOrigName = "HD1";
			atHD1.atFFType = "HC";
			atHD1.viewPart = typ;
			Atom atHD2 = BioX.atom.get(BioX.atom.size() - 1);
			atHD2.atInputName = "HD2";
			atHD2.atOrigName = "HD2";
			atHD2.atFFType = "HC";
			atHD2.viewPart = typ;

			// The eight new atoms were appended at the end; inserting each at the same index after
			// N leaves the order CD, HD1, HD2, CG, HG1, HG2, HB1, HB2.
			ind = BioX.atom.indexOf(mutN) + 1;

			BioX.atom.add(ind, atHB2);
			BioX.atom.add(ind, atHB1);
			BioX.atom.add(ind, atHG2);
			BioX.atom.add(ind, atHG1);
			BioX.atom.add(ind, atCG);
			BioX.atom.add(ind, atHD2);
			BioX.atom.add(ind, atHD1);
			BioX.atom.add(ind, atCD);
			// The ring atoms belong to the protein, as the amide H of the old-PRO branch does.
			for (int n = ind; n < ind + 8; n++)
				BioX.atom.get(n).isPeptide = true;

			// The same eight objects still sit at the end, so the last eight entries are cut,
			// leaving one copy of each after N.
			ind = BioX.atom.size() - 8;

			BioX.atom.subList(ind, BioX.atom.size()).clear();

			// Relabeling matches the residue number within the mutated molecule.
			for (int n = 0; n < BioX.atom.size(); n++) {
				at = BioX.atom.get(n);
				if (at.atResNum == resNum && at.atPart == mutCA.atPart)
					at.atResName = "PRO";
			}

			// The library residue's part was dropped with its atoms.
			BioX.modelPart--;
			BioX.mutateFlag = false;
			BioX.frame.setTitle(BioX.bioVersion);
			return;
		}

		// Side-chain atoms are those not named N, H, HA, C, O, Q1 or Q2, so CA and CB are
		// included; they take the old residue number.
		for (int n = 0; n < copyList.size(); n++) {
			at = copyList.get(n);
			if (!(at.atInputName.equals("N") || at.atInputName.equals("H")
					|| at.atInputName.equals("HA") || at.atInputName.equals("C")
					|| at.atInputName.equals("O") || at.atInputName.equals("Q1")
					|| at.atInputName.equals("Q2"))) {
				at.atResNum = resNum;
				peptList.add(at);
			}
			if (at.atInputName.equals("CA"))
				atCA = at;
			if (at.atInputName.equals("CB"))
				atCB = at;
		}
		// GLY has no CB: its library atoms are dropped, and the old CB becomes HA1 below.
		if (newResName.equals("GLY"))
			peptList.clear();

		// ind is the first C matching the old residue by name and number only; it stays 0 if none
		// is found.
		for (int n = 0; n < BioX.atom.size(); n++) {
			at = BioX.atom.get(n);
			if (at.atResName.equals(resName) && at.atResNum == resNum
					&& at.atInputName.equals("C")) {
				ind = n;
				break;
			}
		}

		// Inserting from the end backwards at one index keeps peptList's order. Example: CA, CB
		// and CG inserted at 10 end at 10, 11 and 12.
		for (int n = peptList.size() - 1; n >= 0; n--) {
			at = peptList.get(n);
			BioX.atom.add(ind, at);
		}

		// special treatment if old peptide chain is Pro

		if (resName.equals("PRO")) {
			// Leaving PRO, the old CD becomes the amide H: it moves to 1.013 from N and takes type
			// H, charge 0.252 and the radii and colour of the first AtomPara entry named H.
			moveAlongBond(mutCD, mutN, 1.013);
			mutCD.atName = "H";
			mutCD.atInputName = "H";
			mutCD.atOrigName = "H";
			mutCD.atFFType = "H";
			mutCD.hyb = 0;
			mutCD.backbone = 1;
			mutCD.DonAcc = -1;
			mutCD.atCharge = 0.252;

			mutCD.isPeptide = true;

			for (int i = 0; i < BioX.atomPara.size(); i++) {
				AtomPara ap = BioX.atomPara.get(i);
				if (mutCD.atName.equals(ap.atName)) {
					mutCD.atCovRad = ap.covRad;
					mutCD.atVdWRad = ap.vdwRad;
					mutCD.atCol = ap.color;
					break;
				}
			}
		}

		if (newResName.equals("GLY")) {
			// As in GLY of PeptideLib, the old CB becomes HA1, 1.09 along CA→CB, and the old HA
			// becomes HA2. An HB left on CB goes with the side chain.
			moveAlongBond(mutCB, mutCA, 1.09);
			mutCB.atName = "H";
			mutCB.atInputName = "HA1";
			mutCB.atOrigName = "HA1";
			mutCB.atFFType = "H1";
			mutCB.hyb = 0;
			Model.fillAtom(mutCB);
			mutHA.atInputName = "HA2";
			mutHA.atOrigName = "HA2";
			if (mutHB != null) {
				mutHB.mark = 1;
				Model.removeAtoms(true);
			}
			// The library residue's part was dropped with its atoms.
			BioX.modelPart--;
		}

		// connectFragment gets the old CA and CB as atom1 and atom2 and the library CB and CA as
		// atom3 and atom4; GLY skips it.
		BioX.atom1 = mutCA;
		BioX.atom2 = mutCB;
		BioX.atom3 = atCB;
		BioX.atom4 = atCA;

		if (!newResName.equals("GLY"))
			Display.connectFragment();

		Model.assignHybrid();

		// Every atom with the residue number in CA's part takes the new name and a label of a
		// space, the name padded to 4, the residue padded to 4 and the number right-aligned in 5.
		for (int n = 0; n < BioX.atom.size(); n++) {
			at = BioX.atom.get(n);
			if (at.atResNum == resNum && at.atPart == mutCA.atPart) {
				at.atResName = newResName;
				at.atLabel = String.format(" %-4s%-4s%5d", at.atInputName,
						at.atResName, resNum);
				if (at.atResName.equals("PRO") && at.atInputName.equals("H")) {
					BioX.atom.remove(at);
				}
			}
		}

		// Mutation mode ends and the window title is reset.
		BioX.mutateFlag = false;
		BioX.frame.setTitle(BioX.bioVersion);
	}

	/** Moves at along the bond from centre so that it lies len from centre. */
	private static void moveAlongBond(Atom at, Atom centre, double len) {
		double[] dx = new double[3];
		for (int i = 0; i < 3; i++)
			dx[i] = at.coords[i] - centre.coords[i];
		// Example: at (3, 0, 0) with centre at the origin and len 1.09 ends at (1.09, 0, 0); the
		// direction is kept.
		double dl = Math.sqrt(dx[0] * dx[0] + dx[1] * dx[1] + dx[2] * dx[2]);
		for (int i = 0; i < 3; i++)
			at.coords[i] = centre.coords[i] + len * dx[i] / dl;
	}

	/*
	 * Adds a missing C-beta atom: two hydrogens are placed at CA, the one
	 * in the L position becomes CB, the other HA.
	 */

	private static void addCB() {
		Atom[] hca = new Atom[2];
		Atom at;
		// This nsize is local and hides the static field of that name.
		int n, ind = 0, nsize = 0;
		double ang1 = 0.0, ang2 = 0.0;

		nsize = BioX.atom.size();
		ind = 0;

		// Two H are added at CA with N and C as references; they are found again among CA's bonds
		// by the name H.
		Hydrogen.addTwoHydrogens(mutCA, mutN, mutC);

		for (int i = 0; i < mutCA.nb; i++) {
			if (mutCA.bond[i].atInputName.equals("H")) {
				hca[ind] = mutCA.bond[i];
				ind++;
			}
		}

		// The two new atoms are cut from the list tail but stay bonded to CA; they are put back
		// before C at the end.
		BioX.atom.subList(nsize, BioX.atom.size()).clear();

		// The L position has torsion C-N-CA-CB near -120 degrees, as ALA of PeptideLib; HA near +120.
		ang1 = Geometry.torsionAngle(mutC, mutN, mutCA, hca[0]);
		ang2 = Geometry.torsionAngle(mutC, mutN, mutCA, hca[1]);
		// Example: torsions -118 and 122 make hca[0] the CB and hca[1] the HA.
		if (ang1 < ang2) {
			mutCB = hca[0];
			mutHA = hca[1];
		} else {
			mutCB = hca[1];
			mutHA = hca[0];
		}

		mutCB.atInputName = "CB";
		mutCB.atOrigName = "CB";
		mutCB.atName = "C";
		mutHA.atInputName = "HA";
		mutHA.atOrigName = "HA";
		mutHA.atName = "H";
		mutHA.atFFType = "HC";
		// CB takes the C-C length of connectFragment and the data of carbon, since the PRO branch
		// builds its ring on it as it stands. CB and HA belong to the protein, as CA does.
		moveAlongBond(mutCB, mutCA, 1.54);
		mutCB.atFFType = "CT";
		Model.fillAtom(mutCB);
		mutCB.isPeptide = mutHA.isPeptide = true;

		// ind is the first C of the residue by name and number.
		for (n = 0; n < BioX.atom.size(); n++) {
			at = BioX.atom.get(n);
			if (at.atResName.equals(resName) && at.atResNum == resNum) {
				if (at.atInputName.equals("C")) {
					ind = n;
					break;
				}
			}
		}

		// Both inserts use ind, so HA ends up before CB, and CB just before C.
		BioX.atom.add(ind, mutCB);
		BioX.atom.add(ind, mutHA);

	}

}
