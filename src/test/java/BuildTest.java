import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs 19 to 22: fragments from the toolbar and the Peptide, Nucleic, Carbohydrate and Organic menus. */
public class BuildTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static void clear() throws Exception {
		BioXDriver.start();
		BioXDriver.button("remove all models");
		BioXDriver.idle();
	}

	static Atom atom(String name, int res) {
		for (Atom a : BioX.atom)
			if (a.atInputName.equals(name) && a.atResNum == res) return a;
		throw new AssertionError(name + " " + res);
	}

	static double dist(Atom a, Atom b) {
		double s = 0;
		for (int i = 0; i < 3; i++) s += (a.coords[i] - b.coords[i]) * (a.coords[i] - b.coords[i]);
		return Math.sqrt(s);
	}

	static double angle(Atom a, Atom b, Atom c) {
		double ab = dist(a, b), cb = dist(c, b), ac = dist(a, c);
		return Math.toDegrees(Math.acos((ab * ab + cb * cb - ac * ac) / (2 * ab * cb)));
	}

	static boolean bonded(Atom a, Atom b) {
		for (int i = 0; i < a.nb; i++)
			if (a.bond[i] == b) return true;
		return false;
	}

	static Atom neighbour(Atom a, String element) {
		for (int i = 0; i < a.nb; i++)
			if (a.bond[i].atName.equals(element)) return a.bond[i];
		return null;
	}

	/** Every bond of the model lies within lo..hi Angstrom for the given pair of elements. */
	static void assertBonds(String e1, String e2, double lo, double hi) {
		for (Atom a : BioX.atom)
			for (int i = 0; i < a.nb; i++)
				if (a.atName.equals(e1) && a.bond[i].atName.equals(e2))
					assertTrue(e1 + "-" + e2 + " " + dist(a, a.bond[i]), dist(a, a.bond[i]) > lo && dist(a, a.bond[i]) < hi);
	}

	/** Waits for text in the log after position from; no message box may open meanwhile. */
	static void await(int from, String text) throws Exception {
		for (int i = 0; i < 600 && !BioXDriver.log().substring(from).contains(text); i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && !BioXDriver.all((JDialog) w, JOptionPane.class).isEmpty())
					throw new AssertionError("box: " + ((JDialog) w).getTitle());
			Thread.sleep(50);
		}
		assertTrue(text, BioXDriver.log().substring(from).contains(text));
	}

	/** Tools › assign force field types (and partial charges), Model › minimize model: no box, no missing parameter. */
	static void minimize(boolean charges) throws Exception {
		BioXDriver.menuAndWait("assign force field types");
		int from = BioXDriver.log().length();
		if (charges) {
			BioXDriver.menu("assign partial charges");
			await(from, "Gasteiger partial charges assigned");
		}
		BioXDriver.menu("minimize model");
		BioXDriver.press("OK");
		await(from, "Time used");
	}

	/** Job 21: Peptide › polypeptide parameters (parallel sheet), grow mode, ALA, SER, PRO. */
	@Test
	public void growsPeptideWithChosenPhiPsi() throws Exception {
		clear();
		BioXDriver.menu("polypeptide parameters");
		JDialog d = BioXDriver.dialog(JDialog.class);
		AbstractButton beta = BioXDriver.find(d, AbstractButton.class, b -> "beta-Sheet (parallel)".equals(b.getText()));
		SwingUtilities.invokeAndWait(beta::doClick);
		BioXDriver.press("OK");
		JCheckBoxMenuItem grow = BioXDriver.find(BioX.frame.getJMenuBar(), JCheckBoxMenuItem.class, i -> "grow mode".equals(i.getText()));
		if (!grow.getState()) BioXDriver.menuAndWait("grow mode");
		for (String r : new String[] {"ALA", "SER", "PRO"}) BioXDriver.menuAndWait(r);

		assertEquals(1, BioX.modelPart);
		for (int r = 1; r < 3; r++) {
			Atom c = atom("C", r), n = atom("N", r + 1);
			assertTrue(bonded(c, n));
			assertTrue("peptide bond " + dist(c, n), dist(c, n) > 1.30 && dist(c, n) < 1.36);
			assertEquals(180.0, Math.abs(Geometry.torsionAngle(atom("CA", r), c, n, atom("CA", r + 1))), 0.5);
		}
		assertEquals(-119.0, Geometry.torsionAngle(atom("C", 1), atom("N", 2), atom("CA", 2), atom("C", 2)), 0.5);
		assertEquals(113.0, Geometry.torsionAngle(atom("N", 2), atom("CA", 2), atom("C", 2), atom("N", 3)), 0.5);
		// the proline ring keeps its phi and stays closed
		assertEquals(1.473, dist(atom("CD", 3), atom("N", 3)), 0.01);
		minimize(false); // the residues carry their PeptideParameters charges
	}

	File peptide(String drop) throws Exception {
		String pdb = new String(getClass().getResourceAsStream("/ala-leu-ala.pdb").readAllBytes());
		return BioXDriver.write(new File(tmp.getRoot(), "pep.pdb"), pdb.replaceAll(drop, ""));
	}

	static void read(File f) throws Exception {
		clear();
		BioXDriver.read(f);
	}

	/** Job 22: Tools › add NH3+ at amino end and add COO- at carboxyl end on a PDB peptide without them. */
	@Test
	public void addsPeptideEnds() throws Exception {
		read(peptide("(?m)^.{12}( H[123] |OXT ).*\n"));
		BioXDriver.menuAndWait("add NH3+ at amino end");
		BioXDriver.menuAndWait("add COO- at carboxyl end");
		Atom n = atom("N", 1), c = atom("C", 3);
		assertEquals(4, n.nb);
		for (int i = 0; i < n.nb; i++)
			if (n.bond[i] != atom("CA", 1)) assertEquals(1.02, dist(n, n.bond[i]), 0.01);
		assertEquals(3, c.nb);
		Atom o1 = atom("O", 3), o2 = c.bond[2];
		assertEquals("O", o2.atName);
		assertEquals("ALA", o2.atResName);
		assertEquals(1.25, dist(c, o2), 0.01);
		assertEquals(120.0, angle(o1, c, o2), 5.0);
		assertTrue(BioX.sizeText.getText().startsWith(String.format("%8d atoms", BioX.atom.size())));
	}

	/** Job 22: Tools › mutate peptide residue, LEU 2 of a PDB peptide to GLY, PRO, ALA, then PHE. */
	@Test
	public void mutatesResidue() throws Exception {
		read(peptide("x^"));
		int atoms = BioX.atom.size();
		double[] n3 = atom("N", 3).coords.clone();
		for (String to : new String[] {"GLY", "PRO", "ALA", "PHE"}) {
			BioXDriver.menuAndWait("mutate peptide residue");
			BioXDriver.clickAtom(atom("CA", 2));
			BioXDriver.idle();
			BioXDriver.menuAndWait(to);
			assertEquals(to, atom("CA", 2).atResName);
			for (Atom a : BioX.atom) assertTrue(a.atInputName + " " + to, a.isPeptide);
			if (to.equals("GLY")) {
				// LEU (19 atoms) became GLY (7 atoms): CA keeps N and C and carries HA1 and HA2
				assertEquals(atoms - 12, BioX.atom.size());
				Atom ca = atom("CA", 2), h1 = atom("HA1", 2), h2 = atom("HA2", 2);
				assertTrue(ca.nb == 4 && bonded(ca, atom("N", 2)) && bonded(ca, atom("C", 2)) && bonded(ca, h1) && bonded(ca, h2));
				assertEquals(1.09, dist(ca, h1), 0.01);
				assertEquals(1.09, dist(ca, h2), 0.01);
				assertEquals(109.5, angle(h1, ca, h2), 2.0);
				for (Atom a : BioX.atom) if (a.atResNum == 2) assertEquals("GLY", a.atResName);
				assertTrue(java.util.Arrays.equals(n3, atom("N", 3).coords));
				assertEquals(1, BioX.modelPart);
				assertEquals(BioX.bioVersion, BioX.frame.getTitle());
			}
			if (to.equals("PRO")) {
				// GLY (7 atoms) became PRO (14 atoms: no amide H, ring closed at N) on a CB built in the L position
				assertEquals(atoms - 5, BioX.atom.size());
				Atom cb = atom("CB", 2);
				assertTrue(bonded(atom("CD", 2), atom("N", 2)) && bonded(atom("CG", 2), atom("CD", 2)) && bonded(cb, atom("CG", 2)));
				assertEquals(1.54, dist(atom("CA", 2), cb), 0.01);
				assertEquals("CT", cb.atFFType);
				assertEquals(atom("CA", 2).atVdWRad, cb.atVdWRad, 0.0);
				assertEquals(-120.0, Geometry.torsionAngle(atom("C", 2), atom("N", 2), atom("CA", 2), cb), 5.0);
			}
		}
		// LEU (19 atoms) became PHE (20 atoms) through PRO and ALA, whose amide H came back from CD
		assertEquals(atoms + 1, BioX.atom.size());
		assertEquals(1.013, dist(atom("N", 2), atom("H", 2)), 0.01);
		assertEquals(String.format("%8d atoms %d bonds %d model(s)\n", atoms + 1, atoms + 1, 1), BioX.sizeText.getText());
		// the same peptide added as a second molecule keeps its ALA 3 when ALA 3 of the first becomes GLY
		BioXDriver.menu("add model...");
		BioXDriver.chooseFile(peptide("x^"));
		BioXDriver.menuAndWait("tile models");
		StringBuilder second = new StringBuilder();
		for (Atom a : BioX.atom) if (a.atPart == 2) second.append(a.atInputName + " " + a.atResName + " " + a.atResNum + "\n");
		BioXDriver.menuAndWait("mutate peptide residue");
		BioXDriver.clickAtom(atom("CA", 3));
		BioXDriver.idle();
		BioXDriver.menuAndWait("GLY");
		assertEquals("GLY", atom("CA", 3).atResName);
		StringBuilder after = new StringBuilder();
		for (Atom a : BioX.atom) if (a.atPart == 2) after.append(a.atInputName + " " + a.atResName + " " + a.atResNum + "\n");
		assertEquals(second.toString(), after.toString());
	}

	/** Job 20: Nucleic › A, then T: a B-DNA double strand of two base pairs, stacked and joined. */
	@Test
	public void buildsDnaDinucleotide() throws Exception {
		clear();
		BioXDriver.menuAndWait("A");
		int one = BioX.atom.size();
		BioXDriver.menuAndWait("T");
		assertEquals(2 * one - 4, BioX.atom.size());
		assertEquals(1, BioX.modelPart);
		int o3p = 0;
		for (Atom a : BioX.atom) {
			if (a.atInputName.equals("O3*") || a.atInputName.equals("O5*")) {
				Atom p = neighbour(a, "P");
				if (p != null) assertEquals(a.atInputName.equals("O3*") ? 1.607 : 1.593, dist(a, p), 0.005);
				if (p != null && a.atInputName.equals("O3*")) o3p++;
			}
		}
		assertEquals(4, o3p);
		// the T of the second pair lies 3.38 A below the plane of the A of the first
		Atom n1 = atom("N1", 1), c2 = atom("C2", 1), c5 = atom("C5", 1), t = null;
		for (Atom a : BioX.atom.subList(one, BioX.atom.size())) if (a.atInputName.equals("N1") && a.atResName.equals("T")) t = a;
		double[] u = new double[3], w = new double[3], n = new double[3];
		for (int i = 0; i < 3; i++) { u[i] = c2.coords[i] - n1.coords[i]; w[i] = c5.coords[i] - n1.coords[i]; }
		n[0] = u[1] * w[2] - u[2] * w[1]; n[1] = u[2] * w[0] - u[0] * w[2]; n[2] = u[0] * w[1] - u[1] * w[0];
		double s = 0;
		for (int i = 0; i < 3; i++) s += n[i] * (t.coords[i] - n1.coords[i]);
		assertEquals(3.38, Math.abs(s) / Math.sqrt(n[0] * n[0] + n[1] * n[1] + n[2] * n[2]), 0.02);
	}

	/** Job 20: Carbohydrate › beta-D-Glucose, a chair with all H atoms, minimized. */
	@Test
	public void buildsGlucose() throws Exception {
		clear();
		BioXDriver.menuAndWait("beta-D-Glucose");
		assertEquals(24, BioX.atom.size());
		assertBonds("C", "C", 1.50, 1.55);
		assertBonds("C", "O", 1.39, 1.44);
		assertBonds("O", "H", 0.95, 0.98);
		minimize(true);
	}

	/** Job 20: Organic › Ethane, then Organic › Benzene grown onto a clicked C-H bond. */
	@Test
	public void growsRingOntoModel() throws Exception {
		clear();
		BioXDriver.menuAndWait("Ethane");
		Atom c = BioX.atom.get(0), h = neighbour(c, "H");
		BioXDriver.menuAndWait("Benzene");
		BioXDriver.clickBond(c, h);
		BioXDriver.idle();
		assertEquals(8 + 12 - 2, BioX.atom.size());
		assertFalse(BioX.atom.contains(h));
		Atom ring = null;
		for (int i = 0; i < c.nb; i++) if (c.bond[i].nb == 3) ring = c.bond[i];
		assertEquals(1.54, dist(c, ring), 0.01);
		for (int i = 0; i < ring.nb; i++)
			if (ring.bond[i] != c) assertEquals(120.0, angle(c, ring, ring.bond[i]), 1.0);
		minimize(true);
	}

	/** Job 19: CH4 by Alt-click on empty space, then COO- grown on a clicked C-H bond. */
	@Test
	public void growsToolbarGroupOnBond() throws Exception {
		clear();
		BioXDriver.button("add CH4 fragment");
		BioXDriver.idle();
		SwingUtilities.invokeAndWait(BioX.panel::display);
		java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new MouseEvent(BioX.panel, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), InputEvent.ALT_DOWN_MASK, 2, 2, 1, false, MouseEvent.BUTTON1));
		BioXDriver.idle();
		assertEquals(5, BioX.atom.size());
		Atom c = BioX.atom.get(0), h = c.bond[0];
		BioXDriver.button("add COO- fragment");
		BioXDriver.idle();
		BioXDriver.clickBond(c, h);
		BioXDriver.idle();
		assertEquals(7, BioX.atom.size());
		assertEquals("C", h.atName);
		assertEquals(1.54, dist(c, h), 0.01);
		Atom o1 = h.bond[1], o2 = h.bond[2];
		assertEquals(1.24, dist(h, o1), 0.01);
		assertEquals(1.24, dist(h, o2), 0.01);
		assertEquals(120.0, angle(o1, h, o2), 1.0);
		assertEquals(120.0, angle(c, h, o1), 1.0);
		minimize(true);
	}
}
