/*
 * Tests the BioX editing tools by driving the GUI through BioXDriver, then checking the shared
 * static model in BioX. Each test writes a model text into a temporary folder and reads it. It
 * then presses buttons or menu items and clicks atoms and bonds. Finally it inspects the atom
 * list, each atom's bond arrays, modelPart, ligBox, deleteBox and the status text. Most actions
 * end with escape() or idle() so the GUI has finished before assertions run. The atom(n) helper
 * assumes list order follows input order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs 8, 17, 18, 23, 27 and 28: undo, bond and atom editing, residue names, molecules, stereo. */
public class EditTest {

	/**
	 * Gives each test a fresh directory that JUnit deletes afterwards; read() writes its model
	 * files there.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Four bare carbons with no H, so the number of H added in atomEditing depends only on each
	 * atom's bond count.
	 */
	static final String SKELETON = "butane skeleton\n"
			+ "C1 0.0 0.0 0.0\nC2 1.53 0.0 0.0\nC3 2.0407 1.4422 0.0\nC4 3.5707 1.4422 0.0\n";

	/**
	 * Fixed-column PDB records of 54 characters plus a newline, 55 in all, which lets
	 * renameResidue cut whole records with substring.
	 */
	static final String TWO_RESIDUES = "HETATM    1  C1  EOH     5       0.000   0.000   0.000\n"
			+ "HETATM    2  C2  EOH     5       1.530   0.000   0.000\n"
			+ "HETATM    3  O3  EOH     5       2.040   1.350   0.000\n"
			+ "HETATM    4  C4  MOH     7       6.000   3.000   0.000\n"
			+ "HETATM    5  O5  MOH     7       7.400   3.000   0.000\n";

	/**
	 * BioXDriver.write returns the written file, which is then read as the current model.
	 */
	void read(String name, String text) throws Exception {
		BioXDriver.read(BioXDriver.write(new File(tmp.getRoot(), name), text));
	}

	/**
	 * Maps the tests' 1-based atom number to the 0-based list index, so atom(1) is
	 * BioX.atom.get(0).
	 */
	static Atom atom(int n) {
		return BioX.atom.get(n - 1);
	}

	/**
	 * Searches only a's own bond array, so a bond stored at one end only would pass here but not
	 * in the reverse call; callers check both directions.
	 */
	static boolean bonded(Atom a, Atom b) {
		for (int i = 0; i < a.nb; i++)
			if (a.bond[i] == b) return true;
		return false;
	}

	/**
	 * Returns the order stored at a's end, or 0 when a has no bond to b.
	 */
	static int order(Atom a, Atom b) {
		for (int i = 0; i < a.nb; i++)
			if (a.bond[i] == b) return a.bondOrder[i];
		return 0;
	}

	/** Atoms with their names, places and bonds, to compare a model before and after. */
	static String model() {
		// Three decimals make equal models print equally. Bonds are listed in stored order, so
		// undo must also restore the order of each atom's bond entries.
		StringBuilder s = new StringBuilder();
		for (Atom a : BioX.atom) {
			s.append(String.format("%d %s %.3f %.3f %.3f:", a.atNum, a.atName, a.coords[0], a.coords[1], a.coords[2]));
			for (int i = 0; i < a.nb; i++) s.append(' ').append(a.bond[i].atNum).append('/').append(a.bondOrder[i]);
			s.append('\n');
		}
		return s.toString();
	}

	static void escape() throws Exception {
		BioXDriver.key(KeyEvent.VK_ESCAPE);
		BioXDriver.idle();
	}

	/** Job 8: Model › undo after deleting an atom brings back the atoms and bonds. */
	@Test
	public void undo() throws Exception {
		read("butane.txt", MeasureTest.BUTANE);
		String before = model();
		BioXDriver.button("delete atoms one by one");
		BioXDriver.clickAtom(atom(6));
		escape();
		// Deleting one atom must leave 13, so the butane model starts with 14 atoms.
		assertEquals(13, BioX.atom.size());
		BioXDriver.menuAndWait("undo");
		assertEquals(before, model());
	}

	/** Job 17: BreakBond, MakeBond, DoubleBond, DBWithH and Connect on clicked bonds and atoms. */
	@Test
	public void bondEditing() throws Exception {
		read("butane.txt", MeasureTest.BUTANE);
		BioXDriver.button("break a bond");
		BioXDriver.clickBond(atom(2), atom(3));
		escape();
		assertFalse(bonded(atom(2), atom(3)));
		// Breaking the central C2-C3 bond splits the chain into two parts, and the ligand panel
		// then lists more than one entry.
		assertEquals(2, BioX.modelPart);
		assertTrue(BioX.ligBox.size() > 1);
		BioXDriver.button("make a bond");
		BioXDriver.clickAtom(atom(2));
		BioXDriver.clickAtom(atom(3));
		escape();
		assertTrue(bonded(atom(2), atom(3)) && bonded(atom(3), atom(2)));
		assertEquals(1, BioX.modelPart);
		assertEquals(1, BioX.ligBox.size());
		BioXDriver.button("make a double/triple bond");
		// Each click on the same bond moves the stored order from 1 to 5, to 8 and back to 1, with
		// both ends kept equal.
		for (int expected : new int[] {5, 8, 1}) {
			BioXDriver.clickBond(atom(2), atom(3));
			BioXDriver.idle();
			assertEquals(expected, order(atom(2), atom(3)));
			assertEquals(expected, order(atom(3), atom(2)));
		}
		escape();
		BioXDriver.button("double bond with H atoms");
		BioXDriver.clickBond(atom(2), atom(3));
		escape();
		// Starting again from order 1, one click makes order 5 and removes two H, taking butane
		// from 14 to 12 atoms.
		assertEquals(12, BioX.atom.size());
		assertEquals(5, order(atom(2), atom(3)));

		read("fit.txt", MeasureTest.TWO_SKELETONS);
		BioXDriver.button("connect two models");
		BioXDriver.clickBond(atom(2), atom(1));
		BioXDriver.clickBond(atom(6), atom(5));
		BioXDriver.idle();
		// Joining the two four-atom skeletons leaves 6 atoms in a single model, with a new 1.54
		// bond between atoms 1 and 4.
		assertEquals(6, BioX.atom.size());
		assertEquals(1, BioX.modelPart);
		assertEquals(1.54, Geometry.distance(atom(1), atom(4)), 1e-3);
		assertTrue(bonded(atom(1), atom(4)));
		assertEquals(1, BioX.ligBox.size());

		// DBWithH three times on ethane: ethylene, acetylene, then three H per C apart again
		BioXDriver.button("remove all models");
		BioXDriver.menuAndWait("Ethane");
		BioXDriver.button("double bond with H atoms");
		for (int k = 0; k < 3; k++) {
			BioXDriver.clickBond(atom(1), atom(2));
			BioXDriver.idle();
		}
		escape();
		// Ethane has 8 atoms; after ethylene and acetylene the third click adds back three H per
		// carbon, restoring 8.
		assertEquals(8, BioX.atom.size());
		// Atoms with one bond are the H here; keeping every pair over 1.7 apart shows the re-added
		// H do not overlap.
		for (Atom a : BioX.atom)
			for (Atom b : BioX.atom)
				if (a != b && a.nb == 1 && b.nb == 1) assertTrue(Geometry.distance(a, b) > 1.7);

		// DBWithH on ethanol's O-C bond (O the far end): C2 keeps C1 and O and gains one H
		read("mols.txt", DisplayTest.MOLS);
		// References are taken before the edit because list positions can shift when H atoms are
		// removed or added.
		Atom c1 = atom(1), c2 = atom(2), o = atom(3);
		BioXDriver.button("double bond with H atoms");
		BioXDriver.clickBond(o, c2);
		escape();
		assertEquals(5, order(o, c2));
		assertEquals(3, c2.nb);
		assertTrue(bonded(c2, c1) && bonded(c2, o) && BuildTest.neighbour(c2, "H") != null);
	}

	/** Job 18: element buttons, AddAtom by bond count, Tools › add single atom, DeleteAtom. */
	@Test
	public void atomEditing() throws Exception {
		read("skeleton.txt", SKELETON);
		BioXDriver.button("change to N atom");
		BioXDriver.clickAtom(atom(4));
		escape();
		assertEquals("N", atom(4).atName);
		BioXDriver.button("add single H atom");
		BioXDriver.clickAtom(atom(1)); // C with one bond: three H
		BioXDriver.clickAtom(atom(2)); // C with two bonds: AddHTwoDialog
		BioXDriver.dialog(AddHTwoDialog.class);
		BioXDriver.press("add two H atoms");
		BioXDriver.press("OK");
		BioXDriver.clickAtom(atom(4)); // N with one bond: AddHDialog, two H preselected
		BioXDriver.dialog(AddHDialog.class);
		BioXDriver.press("OK");
		escape();
		// 4 heavy atoms plus 3 H on C1, 2 on C2 and 2 on N gives 11.
		assertEquals(11, BioX.atom.size());
		assertEquals(4, atom(1).nb);
		assertEquals(4, atom(2).nb);
		assertEquals(3, atom(4).nb);

		// The three clicks give the atom to bond to, then the atoms that fix the bond angle and
		// the torsion. The log shows the dialog's values of 1.54, 109.50 and 60.00.
		BioXDriver.menuAndWait("add single atom");
		BioXDriver.clickAtom(atom(3));
		BioXDriver.clickAtom(atom(2));
		BioXDriver.clickAtom(atom(1));
		BioXDriver.dialog(AddAtomDialog.class);
		BioXDriver.press("OK");
		Atom added = atom(12);
		assertTrue(BioXDriver.log().endsWith(" new atom C12 at 1.54, 109.50, 60.00\n"));
		assertTrue(bonded(atom(3), added));
		assertEquals(1.54, Geometry.distance(added, atom(3)), 1e-3);
		assertEquals(109.5, Geometry.bondAngle(added, atom(3), atom(2)), 1e-2);
		assertEquals(60.0, Geometry.torsionAngle(added, atom(3), atom(2), atom(1)), 1e-2);

		// The X entry opens a rename dialog, where "I" is typed. Each element change must keep the
		// bond to atom 3.
		for (String element : new String[] {"C", "N", "O", "H", "P", "S", "F", "Cl", "Br", "X"}) {
			BioXDriver.button(element.equals("X") ? "change to any atom" : "change to " + element + " atom");
			BioXDriver.clickAtom(added);
			if (element.equals("X")) {
				BioXDriver.type(BioXDriver.dialog(RenameDialog.class), 0, "I");
				BioXDriver.press("OK");
			}
			BioXDriver.idle();
			assertEquals(element.equals("X") ? "I" : element, added.atName);
			assertTrue(bonded(atom(3), added));
		}
		BioXDriver.button("delete atoms one by one");
		BioXDriver.clickAtom(added);
		escape();
		assertEquals(11, BioX.atom.size());
		// Deleting the added atom takes atom 3 back to two bonds and the count back to 11.
		assertEquals(2, atom(3).nb);
	}

	/** Job 23: Tools › change residue/ligand name, on a clicked molecule and on a single residue. */
	@Test
	public void renameResidue() throws Exception {
		read("two.pdb", TWO_RESIDUES);
		BioXDriver.menuAndWait("change residue/ligand name");
		BioXDriver.clickAtom(atom(4));
		ChangeResidueDialog d = BioXDriver.dialog(ChangeResidueDialog.class);
		BioXDriver.type(d, 0, "LIG");
		BioXDriver.type(d, 1, "3");
		BioXDriver.press("OK");
		assertEquals("EOH 1 EOH 1 EOH 1 LIG 3 LIG 3 ", residues());
		// a number that does not parse changes nothing; the dialog stays open for Cancel
		BioXDriver.menuAndWait("change residue/ligand name");
		BioXDriver.clickAtom(atom(1));
		d = BioXDriver.dialog(ChangeResidueDialog.class);
		BioXDriver.type(d, 0, "SEP");
		BioXDriver.type(d, 1, "3x");
		// OK is queued on the event thread rather than pressed, so the test thread can go on to
		// press Cancel on the dialog that stays open.
		javax.swing.SwingUtilities.invokeLater(BioXDriver.find(d, javax.swing.AbstractButton.class, b -> "OK".equals(b.getText()))::doClick);
		BioXDriver.press("Cancel");
		assertEquals("EOH 1 EOH 1 EOH 1 LIG 3 LIG 3 ", residues());

		// 3 * 55 characters keep exactly the first three records, a single EOH residue. With one
		// residue, plain menu() opens the dialog without any atom click.
		read("one.pdb", TWO_RESIDUES.substring(0, 3 * 55));
		BioXDriver.menu("change residue/ligand name");
		BioXDriver.type(BioXDriver.dialog(ChangeResidueDialog.class), 0, "ETH");
		BioXDriver.press("OK");
		assertEquals("ETH 1 ETH 1 ETH 1 ", residues());
	}

	static String residues() {
		StringBuilder s = new StringBuilder();
		for (Atom a : BioX.atom) s.append(a.atResName).append(' ').append(a.atResNum).append(' ');
		return s.toString();
	}

	/** Job 27: remove molecule (menu and toolbar), keep molecule, the ligand panel's delete box, DeleteAll. */
	@Test
	public void removeAndKeepMolecules() throws Exception {
		// Adds a third two-atom molecule, C9-C10, six units away in y, so the file reads as three
		// models.
		String three = MeasureTest.TWO_SKELETONS + "C9 0.0 6.0 0.0\nC10 1.53 6.0 0.0\n";
		read("three.txt", three);
		assertEquals(3, BioX.modelPart);
		BioXDriver.menuAndWait("remove molecule");
		// Escape ends remove mode right away, so the following click on atom 9 removes nothing and
		// all 10 atoms remain.
		escape();
		BioXDriver.clickAtom(atom(9));
		BioXDriver.idle();
		assertEquals(10, BioX.atom.size());
		BioXDriver.menuAndWait("remove molecule");
		BioXDriver.clickAtom(atom(9));
		BioXDriver.idle();
		assertEquals(8, BioX.atom.size());
		BioXDriver.button("remove molecule");
		BioXDriver.clickAtom(atom(1));
		BioXDriver.idle();
		// The toolbar removal of the molecule holding atom 1 leaves C5 as the first atom.
		assertEquals("C5", atom(1).atInputName);
		assertEquals(4, BioX.atom.size());

		read("three.txt", three);
		BioXDriver.menuAndWait("keep molecule");
		// Choosing another click mode replaces keep mode, so clicking atom 5 keeps all 10 atoms.
		BioXDriver.menuAndWait("center on atom"); // ends keep-molecule mode
		BioXDriver.clickAtom(atom(5));
		BioXDriver.idle();
		assertEquals(10, BioX.atom.size());
		BioXDriver.menuAndWait("keep molecule");
		BioXDriver.clickAtom(atom(5));
		BioXDriver.idle();
		assertEquals("C5 C6 C7 C8 ", names());
		// doClick runs later on the event thread because it opens a modal confirmation.
		// answer("Yes") replies to that confirmation and returns its message.
		javax.swing.SwingUtilities.invokeLater(BioX.deleteBox.get(0)::doClick);
		assertEquals("Are you sure to delete ?", BioXDriver.answer("Yes"));
		assertTrue(BioX.atom.isEmpty());

		read("three.txt", three);
		// Box 1 belongs to the second molecule, C5 to C8, which is the one deleted.
		javax.swing.SwingUtilities.invokeLater(BioX.deleteBox.get(1)::doClick);
		assertEquals("Are you sure to delete ?", BioXDriver.answer("Yes"));
		assertEquals("C1 C2 C3 C4 C9 C10 ", names());
		assertEquals(2, BioX.deleteBox.size());
		BioXDriver.button("delete atoms one by one");
		BioXDriver.clickAtom(atom(5));
		BioXDriver.idle();
		// After C9 is deleted, C10 moves into position 5, so the second click on atom 5 removes
		// the last atom of that molecule.
		BioXDriver.clickAtom(atom(5));
		escape();
		assertEquals(1, BioX.deleteBox.size());
		assertEquals("4 atoms 3 bonds 1 model(s)", BioX.sizeText.getText().trim());

		BioXDriver.button("remove all models");
		BioXDriver.idle();
		assertTrue(BioX.atom.isEmpty());
	}

	static String names() {
		StringBuilder s = new StringBuilder();
		for (Atom a : BioX.atom) s.append(a.atInputName).append(' ');
		return s.toString();
	}

	/** Job 28: Tools › invert stereo center mirrors the two free substituents of a clicked centre. */
	@Test
	public void invertStereoCenter() throws Exception {
		read("butane.txt", MeasureTest.BUTANE);
		// The sign of the volume gives the handedness around atom 2. Inversion must flip the sign,
		// keep the magnitude and keep the C-H length of 1.09.
		double before = volume(atom(2), atom(1), atom(3), atom(8));
		BioXDriver.menuAndWait("invert stereo center");
		BioXDriver.clickAtom(atom(2));
		BioXDriver.clickAtom(atom(1));
		BioXDriver.clickAtom(atom(3));
		BioXDriver.idle();
		assertEquals(-before, volume(atom(2), atom(1), atom(3), atom(8)), 1e-3);
		assertEquals(1.09, Geometry.distance(atom(2), atom(8)), 1e-3);

		// a ring centre: the warning, and no dummy atom left in the model
		BioXDriver.button("remove all models");
		BioXDriver.menuAndWait("Cyclohexane");
		BioXDriver.menuAndWait("invert stereo center");
		BioXDriver.clickAtom(atom(1));
		BioXDriver.clickAtom(atom(7));
		BioXDriver.clickAtom(atom(8));
		assertEquals("No inversion possible because there is a ring involved", BioXDriver.answer("OK"));
		// 18 atoms after the warning shows no extra atom stayed in the cyclohexane model.
		assertEquals(18, BioX.atom.size());
	}

	/** Signed volume spanned by the bonds from centre c to a, b and d. */
	static double volume(Atom c, Atom a, Atom b, Atom d) {
		// u, v and w are the bond vectors from the centre c to a, b and d.
		double[] u = new double[3], v = new double[3], w = new double[3];
		for (int i = 0; i < 3; i++) {
			u[i] = a.coords[i] - c.coords[i];
			v[i] = b.coords[i] - c.coords[i];
			w[i] = d.coords[i] - c.coords[i];
		}
		// This is the triple product u·(v×w). For example, u=(1,0,0), v=(0,1,0), w=(0,0,1) gives
		// 1, and swapping any two of the vectors gives -1.
		return u[0] * (v[1] * w[2] - v[2] * w[1]) - u[1] * (v[0] * w[2] - v[2] * w[0]) + u[2] * (v[0] * w[1] - v[1] * w[0]);
	}
}
