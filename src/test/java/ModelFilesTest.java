import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs 2 to 6: read, add and tile, write and read back, save view, quick-save slots. */
public class ModelFilesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Ethanol as plain PDB records, ending in the short TER and END lines of most PDB files. */
	static final String ETHANOL = "HETATM    1  C1  EOH A   1       0.000   0.000   0.000  1.00  0.00           C\n"
			+ "HETATM    2  C2  EOH A   1       1.520   0.000   0.000  1.00  0.00           C\n"
			+ "HETATM    3  O   EOH A   1       2.020   1.340   0.000  1.00  0.00           O\n"
			+ "TER\nEND\n";
	/** One water: HOH is read as WAT, a residue of PeptideNames bonded only by its template. */
	static final String WATER = "HETATM    1  O   HOH     1       0.000   0.000   0.000\n"
			+ "HETATM    2  H1  HOH     1       0.757   0.586   0.000\n"
			+ "HETATM    3  H2  HOH     1      -0.757   0.586   0.000\n";

	static String sdf(String name, String... atoms) {
		StringBuilder s = new StringBuilder(name + "\n  hand-made\n\n");
		s.append(String.format("%3d  0  0  0  0  0  0  0  0  0999 V2000\n", atoms.length));
		for (String a : atoms) {
			String[] t = a.split(" ");
			s.append(String.format("%10.4f%10.4f%10.4f %-3s 0  0  0  0  0  0  0  0  0  0  0  0\n",
					Double.valueOf(t[1]), Double.valueOf(t[2]), Double.valueOf(t[3]), t[0]));
		}
		return s.append("M  END\n$$$$\n").toString();
	}

	static final String[] METHYL = {"H -0.36 1.03 0", "H -0.36 -0.51 0.89", "H -0.36 -0.51 -0.89"};
	static final String ACETIC_ACID = sdf("acetic acid", "C 0 0 0", "C 1.51 0 0", "O 2.115 1.048 0",
			"O 2.18 -1.16 0", "H 3.14 -1.02 0", METHYL[0], METHYL[1], METHYL[2]);
	static final String TWO_ENTRIES = sdf("methanol", "C 0 0 0", "O 1.43 0 0", "H 1.75 0.9 0",
			METHYL[0], METHYL[1], METHYL[2]) + sdf("chloromethane", "C 0 0 0", "Cl 1.78 0 0",
			METHYL[0], METHYL[1], METHYL[2]);
	/** Methanol in MacroModel layout: type, six neighbour/order pairs, x y z, residue, colour, charges, residue name. */
	static final String METHANOL_MM = "     6 methanol\n"
			+ "   3     2 1     4 1     5 1     6 1     0 0     0 0    0.000000    0.000000    0.000000     1  2  0.14500  0.14500 MOH\n"
			+ "  16     1 1     3 1     0 0     0 0     0 0     0 0    1.430000    0.000000    0.000000     1  2 -0.68300 -0.68300 MOH\n"
			+ "  42     2 1     0 0     0 0     0 0     0 0     0 0    1.750000    0.900000    0.000000     1  2  0.41800  0.41800 MOH\n"
			+ "  41     1 1     0 0     0 0     0 0     0 0     0 0   -0.360000    1.030000    0.000000     1  2  0.04000  0.04000 MOH\n"
			+ "  41     1 1     0 0     0 0     0 0     0 0     0 0   -0.360000   -0.510000    0.890000     1  2  0.04000  0.04000 MOH\n"
			+ "  41     1 1     0 0     0 0     0 0     0 0     0 0   -0.360000   -0.510000   -0.890000     1  2  0.04000  0.04000 MOH\n";
	static final String CHLOROMETHANE_BIOX = "chloromethane\nC1 0 0 0\nCl2 1.78 0 0\n"
			+ "H3 -0.36 1.03 0\nH4 -0.36 -0.51 0.89\nH5 -0.36 -0.51 -0.89\n";

	File file(String name, String text) throws Exception {
		return BioXDriver.write(new File(tmp.getRoot(), name), text);
	}

	/** The tripeptide Ala-Leu-Ala with all H atoms, chain A, TER and END (src/test/resources). */
	File peptide(String name) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.copy(getClass().getResourceAsStream("/ala-leu-ala.pdb"), f.toPath());
		return f;
	}

	static void read(String menuItem, File f) throws Exception {
		BioXDriver.start();
		BioXDriver.menu(menuItem);
		BioXDriver.chooseFile(f);
		BioXDriver.idle();
	}

	static void write(String menuItem, File f) throws Exception {
		BioXDriver.menu(menuItem);
		if (menuItem.startsWith("PDB")) BioXDriver.press("OK"); // residue numbering
		BioXDriver.chooseFile(f);
		assertTrue(f.getName(), f.length() > 0);
	}

	/** atoms, bonds and parts, as the window shows them; no error box may be open. */
	static void assertModel(int atoms, int bonds, int parts) {
		for (Window w : Window.getWindows())
			assertTrue("no box open", !(w instanceof JDialog) || !w.isShowing());
		assertEquals(String.format("%8d atoms %d bonds %d model(s)\n", atoms, bonds, parts), BioX.sizeText.getText());
	}

	static Atom atom(String name, int res) {
		for (Atom at : BioX.atom)
			if (at.atInputName.equals(name) && at.atResNum == res) return at;
		throw new AssertionError(name + " " + res);
	}

	static String elements() {
		StringBuilder s = new StringBuilder();
		for (Atom at : BioX.atom) s.append(at.atName).append(' ');
		return s.toString();
	}

	/** Elements and coordinates, with names, residues, types and charges when all is set. */
	static String atoms(boolean all) {
		StringBuilder s = new StringBuilder();
		for (Atom at : BioX.atom)
			s.append(all ? String.format("%s %s %d %s %.4f ", at.atInputName, at.atResName, at.atResNum, at.atFFType, at.atCharge) : "")
					.append(String.format("%s %.3f %.3f %.3f\n", at.atName, at.coords[0], at.coords[1], at.coords[2]));
		return s.toString();
	}

	@Test
	public void readsPdbWithShortTerAndEndLines() throws Exception {
		read("read model...", file("ethanol.pdb", ETHANOL));
		assertModel(3, 2, 1);
		assertEquals("C C O ", elements());
	}

	/** Job 2: File › read model... for PDB, SDF (one entry and a chosen entry), MacroModel and BioX files. */
	@Test
	public void readsEachFormat() throws Exception {
		read("read model...", peptide("ala-leu-ala.pdb"));
		assertModel(41, 40, 1); // OXT is left out by the reader
		assertTrue(BioX.peptideModel);
		Atom ca = atom("CA", 2), hd = atom("HD13", 2), h = atom("H1", 1);
		assertEquals("CT -0.0518 CT", ca.atFFType + " " + ca.atCharge + " " + atom("CD1", 2).atFFType);
		assertEquals("HC 0.1 H 0.1997", hd.atFFType + " " + hd.atCharge + " " + h.atFFType + " " + h.atCharge);
		assertEquals(4, atom("N", 1).nb);
		// Old-style H names (1HB) take the digit last (HB1), the template name, with no box.
		read("read model...", file("old.pdb", Files.readString(peptide("old0.pdb").toPath()).replaceAll(" HB(\\d) ALA", "$1HB  ALA")));
		assertModel(41, 40, 1);
		assertEquals("H 1 HC", atom("HB1", 3).atName + " " + atom("HB1", 3).element + " " + atom("HB1", 3).atFFType);

		read("read model...", file("acetic.sdf", ACETIC_ACID));
		assertModel(8, 7, 1);
		assertEquals("C C O O H H H H ", elements());
		assertEquals("3 2 2", BioX.atom.get(0).hyb + " " + BioX.atom.get(1).hyb + " " + BioX.atom.get(2).hyb);

		read("read model...", file("two.sdf", TWO_ENTRIES));
		JDialog d = BioXDriver.dialog(SelectSDFEntryDialog.class);
		JComboBox<?> c = BioXDriver.find(d, JComboBox.class, x -> true);
		SwingUtilities.invokeAndWait(() -> c.setSelectedItem("chloromethane"));
		BioXDriver.press("OK");
		assertModel(5, 4, 1);
		assertEquals("C Cl H H H ", elements());

		read("read model...", file("methanol.mm", METHANOL_MM));
		assertModel(6, 5, 1);
		assertEquals("C O H H H H ", elements());

		read("read model...", file("chloromethane.txt", CHLOROMETHANE_BIOX));
		assertModel(5, 4, 1);
		assertEquals("C Cl H H H ", elements());

		read("read model...", file("water.pdb", WATER));
		assertModel(3, 2, 1);
		read("read model...", file("flat.sdf", sdf("flat", "C 0 0 0", "Cl 1.78 0 0")));
		assertEquals("This file has only 2D data", BioXDriver.answer("OK"));
	}

	/** Job 3: File › add model... appends a second part; tile models puts it beside the first. */
	@Test
	public void addsAndTilesModels() throws Exception {
		read("read model...", peptide("ala-leu-ala.pdb"));
		double[] x = BioX.atom.get(0).coords.clone();
		BioXDriver.menuAndWait("tile models"); // one model stays where it is
		assertArrayEquals(x, BioX.atom.get(0).coords, 1e-9);
		read("add model...", file("acetic.sdf", ACETIC_ACID));
		assertModel(49, 47, 2);
		assertEquals(2, BioX.atom.get(48).atPart);
		BioXDriver.menuAndWait("tile models");
		double right = -1e9, left = 1e9;
		for (Atom at : BioX.atom)
			if (at.atPart == 1) right = Math.max(right, at.coords[0]);
			else left = Math.min(left, at.coords[0]);
		assertEquals(0.5, left - right, 1e-9);
	}

	/** Job 4: File › write model › each format, read back to the same atoms. */
	@Test
	public void writesEachFormatAndReadsItBack() throws Exception {
		for (String format : new String[] {"PDB extended", "PDB standard", "MacroModel Format", "BioX Format"}) {
			read("read model...", peptide(format + ".pdb"));
			String before = atoms(format.startsWith("PDB"));
			File f = tmp.newFile();
			write(format, f);
			read("read model...", f);
			assertModel(41, 40, 1);
			assertEquals(format, before, atoms(format.startsWith("PDB")));
		}
		// An insertion letter on a residue number (2A) is dropped from the original numbers, and
		// every atom is written.
		String ins = Files.readString(peptide("ins.pdb").toPath()).replace("LEU A   2 ", "LEU A   2A");
		for (String format : new String[] {"PDB extended", "PDB standard"}) {
			read("read model...", file("ins.pdb", ins));
			File f = tmp.newFile();
			write(format, f);
			assertEquals(format, 41, Files.readAllLines(f.toPath()).size());
		}
		// Cl2 and Br2 are written under their names and must not come back as carbon.
		for (String mol : new String[] {CHLOROMETHANE_BIOX, CHLOROMETHANE_BIOX.replace("Cl2 1.78", "Br2 1.94")})
			for (String format : new String[] {"PDB extended", "PDB standard"}) {
				read("read model...", file("halo.txt", mol));
				String before = elements();
				File f = tmp.newFile();
				BioXDriver.menu(format);
				BioXDriver.chooseFile(f);
				read("read model...", f);
				assertEquals(format, before, elements());
			}
	}

	/** Job 5: File › write save view file, then the view comes back when the model is read again. */
	@Test
	public void savedViewIsAppliedOnNextRead() throws Exception {
		File f = peptide("view.pdb");
		File view = new File("SaveView_view.pdb");
		try {
			read("read model...", f);
			MeasureTest.key(KeyEvent.VK_1);
			MeasureTest.key(KeyEvent.VK_3);
			BioXDriver.menuAndWait("write save view file");
			assertTrue(view.exists());
			double[][] rot = {BioX.rot[0].clone(), BioX.rot[1].clone(), BioX.rot[2].clone()};
			assertTrue(rot[0][0] < 0.9999);
			read("read model...", f);
			for (int i = 0; i < 3; i++) assertArrayEquals(rot[i], BioX.rot[i], 1e-6);
		} finally {
			view.delete();
		}
	}

	/** Job 6: toolbar deposit and retrieve buttons for slots 1 to 4. */
	@Test
	public void quickSaveSlots() throws Exception {
		read("read model...", peptide("ala-leu-ala.pdb"));
		MeasureTest.key(KeyEvent.VK_1);
		BioXDriver.idle();
		String before = atoms(true);
		double[] shown = BioX.atom.get(40).xf.clone();
		for (int n = 1; n <= 4; n++) {
			quickSave(n);
			assertModel(41, 40, 1);
			assertEquals(before, atoms(true));
			assertArrayEquals(shown, BioX.atom.get(40).xf, 1e-3);
		}
		// A non-peptide molecule keeps its Cl and the types of Tools › assign force field types.
		read("read model...", file("chloromethane.txt", CHLOROMETHANE_BIOX));
		BioXDriver.menuAndWait("assign force field types");
		String typed = atoms(true);
		for (int n = 1; n <= 4; n++) {
			quickSave(n);
			assertEquals(typed, atoms(true));
		}
	}

	/** Toolbar: deposits the model on slot n, retrieves it, and deletes the slot file. */
	static void quickSave(int n) throws Exception {
		File slot = new File("BioXLibrary/BioX.sav" + n);
		try {
			String tip = "BioX.sav" + n;
			SwingUtilities.invokeAndWait(BioXDriver.find(BioX.bar1, JButton.class, b -> b.getToolTipText().endsWith(tip))::doClick);
			assertTrue(slot.exists());
			BioXDriver.button("retrieve model " + n);
			BioXDriver.idle();
		} finally {
			slot.delete();
		}
	}
}
