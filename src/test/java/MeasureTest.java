/*
 * Drives the modelling program through BioXDriver to check superposing two parts, the geometry
 * listings, measuring with clicks, centering the view and changing a torsion angle. Each test
 * writes a model as text into a temporary folder and reads it. It then uses menu items, toolbar
 * buttons, keys and atom or bond clicks. Results are checked in the shared static state of BioX
 * (atom list, flags, lists) and in the log text. Atoms are addressed by their 1-based number, and
 * after clicks or Escape the tests call idle before reading that state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs 9, 13, 14, 16 and 36: best fit, geometry lists, measuring, centering, torsion driving. */
public class MeasureTest {

	/**
	 * A fresh directory for each test, removed afterwards, so files written under the same name by
	 * different tests never meet.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * C1 to C4 all lie at z = 0, with C1 and C4 on opposite sides of the C2-C3 bond, so the
	 * C1-C2-C3-C4 torsion is 180 degrees.
	 */
	static final String BUTANE = "butane\n"
			+ "C1 0.0 0.0 0.0\nC2 1.53 0.0 0.0\nC3 2.0407 1.4422 0.0\nC4 3.5707 1.4422 0.0\n"
			+ "H5 -0.3638 0.5137 -0.8898\nH6 -0.3638 -1.0275 0.0\nH7 -0.3638 0.5137 0.8898\n"
			+ "H8 1.8928 -0.5145 0.8898\nH9 1.8928 -0.5145 -0.8898\nH10 1.6779 1.9567 0.8898\n"
			+ "H11 1.6779 1.9567 -0.8898\nH12 3.9346 0.9285 -0.8898\nH13 3.9346 2.4697 0.0\n"
			+ "H14 3.9346 0.9285 0.8898\n";

	/** Reads a model through File › read model... */
	void read(String name, String text) throws Exception {
		// Writing the text again under the same name gives each read the given text.
		BioXDriver.read(BioXDriver.write(new File(tmp.getRoot(), name), text));
	}

	static Atom atom(int n) {
		// Atom n of the text is list index n - 1, so atom(1) is the first atom read.
		return BioX.atom.get(n - 1);
	}

	static double torsion(int a, int b, int c, int d) {
		// Signed, so the tests compare its absolute value with 180.
		return Geometry.torsionAngle(atom(a), atom(b), atom(c), atom(d));
	}

	/**
	 * C5 to C8 are C1 to C4 turned 90 degrees about z ((x, y) becomes (8 - y, x)) and raised by 1.
	 * A fit can therefore reach rms 0, and with no bonds between them the two skeletons read as
	 * two parts.
	 */
	static final String TWO_SKELETONS = "two butane skeletons\n"
			+ "C1 0.0 0.0 0.0\nC2 1.53 0.0 0.0\nC3 2.0407 1.4422 0.0\nC4 3.5707 1.4422 0.0\n"
			+ "C5 8.0 0.0 1.0\nC6 8.0 1.53 1.0\nC7 6.5578 2.0407 1.0\nC8 6.5578 3.5707 1.0\n";

	/**
	 * Three glycines of four atoms each, so residue 2 is atoms 5 to 8.
	 */
	static final String TRIGLYCINE = "ATOM      1  N   GLY     1       0.000   0.000   0.000\n"
			+ "ATOM      2  CA  GLY     1       1.458   0.000   0.000\n"
			+ "ATOM      3  C   GLY     1       2.009   1.422   0.000\n"
			+ "ATOM      4  O   GLY     1       1.247   2.388   0.000\n"
			+ "ATOM      5  N   GLY     2       3.333   1.538   0.000\n"
			+ "ATOM      6  CA  GLY     2       3.989   2.840   0.000\n"
			+ "ATOM      7  C   GLY     2       5.507   2.694   0.000\n"
			+ "ATOM      8  O   GLY     2       6.027   1.578   0.000\n"
			+ "ATOM      9  N   GLY     3       6.205   3.825   0.000\n"
			+ "ATOM     10  CA  GLY     3       7.663   3.825   0.000\n"
			+ "ATOM     11  C   GLY     3       8.214   5.247   0.000\n"
			+ "ATOM     12  O   GLY     3       7.451   6.213   0.000\n";

	/** Mean display position of the atoms from..to (1 based). */
	static double[] centre(int from, int to) {
		// Each coordinate is divided by the count as it is added: for 1..14 each term is xf / 14.
		// The display positions are used because centering moves the view.
		double[] c = new double[3];
		for (int n = from; n <= to; n++)
			for (int i = 0; i < 3; i++) c[i] += atom(n).xf[i] / (to - from + 1);
		return c;
	}

	static void assertAtOrigin(double[] c) {
		for (double v : c) assertEquals(0.0, v, 1e-6);
	}

	/** Job 9: X then best fit superposes the two parts; then four clicked pairs are superposed. */
	@Test
	public void bestFit() throws Exception {
		read("fit.txt", TWO_SKELETONS);
		assertEquals(2, BioX.modelPart);
		BioXDriver.key(KeyEvent.VK_X);
		BioXDriver.menuAndWait("best fit");
		// C4 and its copy C8 coincide only if the whole second part was superposed.
		assertEquals(0.0, Geometry.distance(atom(4), atom(8)), 1e-3);
		// %10.4f of 0.0 is "    0.0000", the line best fit logs last.
		assertTrue(BioXDriver.log().endsWith(String.format(" rms deviation: %10.4f\n", 0.0)));

		read("fit.txt", TWO_SKELETONS);
		// The key press carries BioX.modifier, and it runs on the event thread so the handler
		// finishes before the menu is used.
		KeyEvent ctrlX = new KeyEvent(BioX.panel, KeyEvent.KEY_PRESSED, 0, BioX.modifier, KeyEvent.VK_X, 'x');
		javax.swing.SwingUtilities.invokeAndWait(() -> BioXDriver.program.keyPressed(ctrlX)); // center on atom key
		BioXDriver.menuAndWait("best fit");
		assertTrue(BioX.bestFitFlag);
		// The clicks alternate, atom n and then its partner n + 4, giving four pairs.
		for (int n = 1; n <= 4; n++) {
			BioXDriver.clickAtom(atom(n));
			BioXDriver.clickAtom(atom(n + 4));
		}
		BioXDriver.key(KeyEvent.VK_ESCAPE);
		BioXDriver.idle();
		for (int n = 1; n <= 4; n++)
			assertEquals(0.0, Geometry.distance(atom(n), atom(n + 4)), 1e-3);
		assertTrue(BioXDriver.log().endsWith(String.format(" rms deviation: %10.4f\n", 0.0)));
	}

	/** Job 13: Geometry › show coordinates / bonds / bond angles / torsion angles list the values. */
	@Test
	public void geometryLists() throws Exception {
		read("butane.txt", BUTANE);
		// C4 is the last coordinate line, and C1-C2 is 1.53 apart in BUTANE.
		String[][] items = {{"show coordinates", "(UNK0   1)     3.5707    1.4422    0.0000"}, {"show bonds", "   1 C1   (UNK0) -    2 C2   (UNK0) d =    1.530"},
				{"show bond angles", "  109.50"}, {"show torsion angles", "  180.00"}};
		for (String[] item : items) {
			BioXDriver.menu(item[0]);
			GeometryDialog d = BioXDriver.dialog(GeometryDialog.class);
			// The text is read before OK closes the dialog.
			String text = BioXDriver.find(d, javax.swing.JTextArea.class, t -> true).getText();
			BioXDriver.press("OK");
			assertTrue(item[0] + ": " + text, text.contains(item[1]));
		}
	}

	/** Job 14: toolbar Geometry logs distance and torsion with their parameters; InterDist marks. */
	@Test
	public void measure() throws Exception {
		read("butane.txt", BUTANE);
		// Types come first because the logged distance and torsion carry their k and f parameters.
		BioXDriver.menuAndWait("assign force field types");
		BioXDriver.button("calculate geometry");
		BioXDriver.clickAtom(atom(1));
		BioXDriver.clickAtom(atom(2));
		BioXDriver.key(KeyEvent.VK_ESCAPE);
		BioXDriver.idle();
		assertTrue(BioXDriver.log(), BioXDriver.log().contains(" Distance 1 C - 2 C = 1.530 A  k: "));
		BioXDriver.button("calculate geometry");
		// Four clicked atoms give a torsion instead of a distance.
		for (int n = 1; n <= 4; n++) BioXDriver.clickAtom(atom(n));
		BioXDriver.key(KeyEvent.VK_ESCAPE);
		BioXDriver.idle();
		assertTrue(BioXDriver.log(), BioXDriver.log().contains("- 4 C = 180.00 deg f: "));

		BioXDriver.button("make interatomic distances");
		BioXDriver.clickAtom(atom(1));
		BioXDriver.clickAtom(atom(4));
		BioXDriver.idle();
		// Clicking atoms 1 and 4 adds one entry.
		assertEquals(1, BioX.nonbondList.size());
		BioXDriver.key(KeyEvent.VK_ESCAPE);
		BioXDriver.menuAndWait("remove interatomic distances");
		assertEquals(0, BioX.nonbondList.size());
	}

	/** Job 16: center on atom, toolbar Center and RotCenter, center on ligand, find residue. */
	@Test
	public void centering() throws Exception {
		read("butane.txt", BUTANE);
		BioXDriver.menuAndWait("center on atom");
		BioXDriver.clickAtom(atom(4));
		BioXDriver.idle();
		assertAtOrigin(atom(4).xf);
		BioXDriver.button("center model");
		BioXDriver.idle();
		assertAtOrigin(centre(1, 14));
		BioXDriver.button("select new rotation center");
		BioXDriver.clickAtom(atom(1));
		BioXDriver.idle();
		// The clicked atom object itself becomes the rotation center.
		assertTrue(BioX.rotCenter == atom(1));
		BioXDriver.menuAndWait("center on atom");
		BioXDriver.clickAtom(atom(4));
		BioXDriver.menuAndWait("center on ligand");
		// With one part, centering on the ligand puts the mean of all 14 atoms back at the origin.
		assertAtOrigin(centre(1, 14));

		read("gly3.pdb", TRIGLYCINE);
		BioXDriver.menu("find/center residue");
		BioXDriver.type(BioXDriver.dialog(FindResidueDialog.class), 0, "2");
		BioXDriver.press("OK");
		// Residue 2 is atoms 5 to 8.
		assertAtOrigin(centre(5, 8));
		double x = atom(1).xf[0];
		// Neither a missing residue nor an empty number moves the view.
		for (String number : new String[] {"9", ""}) {
			BioXDriver.menu("find/center residue");
			BioXDriver.type(BioXDriver.dialog(FindResidueDialog.class), 0, number);
			BioXDriver.press("OK");
			assertEquals(x, atom(1).xf[0], 1e-9);
		}
		assertEquals(0, BioX.findResNumber);
		// a ligand added as residue 1 is centred alone, without GLY 1
		BioXDriver.menu("add model...");
		// Residue 1 again, but far from the peptide at x = 30.
		BioXDriver.chooseFile(BioXDriver.write(new File(tmp.getRoot(), "lig.pdb"), "HETATM    1  C1  ETH     1      30.000   0.000   0.000\n"));
		BioXDriver.menuAndWait("center on ligand");
		assertEquals(1, BioX.workSel);
	}

	/** Job 36: Torsion on a clicked bond, then Torsion+ and Torsion- turn the far side. */
	@Test
	public void torsionDriving() throws Exception {
		read("butane.txt", BUTANE);
		assertEquals(180.0, Math.abs(torsion(1, 2, 3, 4)), 0.1);
		// Cloned, since coords changes in place.
		double[] c1 = atom(1).coords.clone();
		BioXDriver.button("change torsion angle");
		BioXDriver.clickBond(atom(2), atom(3));
		BioXDriver.idle();
		assertTrue(BioX.torsionFlag && BioX.showTorsionAngleFlag);
		BioXDriver.button("change torsion positive");
		BioXDriver.idle();
		// One positive step turns by deltaAngle while atom 1 stays put, so the side of atom 4
		// turns.
		assertEquals(180.0 - BioX.deltaAngle, Math.abs(torsion(1, 2, 3, 4)), 0.1);
		assertEquals(c1[0], atom(1).coords[0], 1e-9);
		BioXDriver.button("change torsion negative");
		// Two negative steps go from 180 - d to 180 + d, which reads as -(180 - d). With d = 10,
		// 190 reads as -170, whose absolute value is again 170.
		BioXDriver.button("change torsion negative");
		BioXDriver.idle();
		assertEquals(180.0 - BioX.deltaAngle, Math.abs(torsion(1, 2, 3, 4)), 0.1);
		BioXDriver.key(KeyEvent.VK_ESCAPE);
		BioXDriver.idle();
	}

	/** Same as BioXDriver.key (ModelFilesTest calls it here). */
	static void key(int code) {
		BioXDriver.key(code);
	}
}
