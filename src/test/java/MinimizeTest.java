import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs 10, 11 and 12: minimize model, zone refinement, constraint refinement. */
public class MinimizeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String ETHANOL = "ethanol\nC1 0.0 0.0 0.0\nC2 1.52 0.0 0.0\nO3 1.9973 -1.348 0.0\n"
			+ "H4 2.9572 -1.3312 0.0\nH5 -0.3638 -0.5137 0.8898\nH6 -0.3638 1.0275 0.0\n"
			+ "H7 -0.3638 -0.5137 -0.8898\nH8 1.8828 0.5145 -0.8898\nH9 1.8828 0.5145 0.8898\n";

	/** Leaves the minimizer settings of BioXData (MINIM) for other tests that press OK. */
	@After
	public void restoreSettings() {
		BioX.maxCycles = 100;
		BioX.minRMS = BioX.converge = 0.1;
	}

	/** Reads Ala-Leu-Ala with all H atoms (src/test/resources) through File › read model... */
	void readPeptide() throws Exception {
		File f = new File(tmp.getRoot(), "ala-leu-ala.pdb");
		Files.copy(getClass().getResourceAsStream("/ala-leu-ala.pdb"), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		BioXDriver.read(f);
	}

	/**
	 * Model › minimize model with the given cycles and RMS convergence 0 (or rms); clicks the radio
	 * button (if any) and the dialog button, then returns the minimizer thread, started.
	 */
	static Thread minimize(String radio, int cycles, String button, String... rms) throws Exception {
		BioXDriver.menu("minimize model");
		MinimizeDialog d = BioXDriver.dialog(MinimizeDialog.class);
		if (radio != null) {
			JRadioButton b = BioXDriver.find(d, JRadioButton.class, r -> radio.equals(r.getText()));
			SwingUtilities.invokeAndWait(b::doClick);
		}
		BioXDriver.type(d, 0, "" + cycles);
		BioXDriver.type(d, 1, rms.length > 0 ? rms[0] : "0.0");
		BioXDriver.press(button);
		BioXDriver.idle();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof MinimizeThread && t.isAlive()) return t;
		return new Thread();
	}

	/** Runs a minimization to its end; returns the energies the log shows for it, first and last. */
	static double[] run(String radio, int cycles, String button, String... rms) throws Exception {
		int from = BioXDriver.log().length();
		minimize(radio, cycles, button, rms).join(120000);
		BioXDriver.idle();
		return energies(BioXDriver.log().substring(from));
	}

	static double[] energies(String log) {
		assertTrue(log, log.contains(" Time used : "));
		Matcher m = Pattern.compile("Energy:? (-?[0-9.]+)").matcher(log);
		assertTrue(log, m.find());
		double first = Double.parseDouble(m.group(1)), last = first;
		while (m.find()) last = Double.parseDouble(m.group(1));
		return new double[] {first, last};
	}

	static double[][] coords() {
		double[][] c = new double[BioX.atom.size()][];
		for (int n = 0; n < c.length; n++) c[n] = BioX.atom.get(n).coords.clone();
		return c;
	}

	static double moved(double[][] start, int n) {
		double[] a = start[n], b = BioX.atom.get(n).coords;
		return Math.sqrt((a[0] - b[0]) * (a[0] - b[0]) + (a[1] - b[1]) * (a[1] - b[1]) + (a[2] - b[2]) * (a[2] - b[2]));
	}

	/** Job 10: steepest descent on a peptide, conjugate gradient on typed ethanol stopped by Esc. */
	@Test
	public void minimize() throws Exception {
		readPeptide();
		double[][] start = coords();
		double[] e = run("steepest descent", 50, "OK");
		assertTrue(e[0] + " -> " + e[1], e[1] < e[0]);
		assertTrue(moved(start, 0) > 0.001);

		// Esc ends a steepest-descent run as well, within a few cycles.
		readPeptide();
		int from = BioXDriver.log().length();
		Thread t = minimize("steepest descent", 1000000, "OK");
		for (int i = 0; i < 3000 && !BioXDriver.log().substring(from).contains(" Cycle 5: "); i++) Thread.sleep(10);
		BioXDriver.key(KeyEvent.VK_ESCAPE);
		t.join(60000);
		BioXDriver.idle();
		String log = BioXDriver.log().substring(from);
		assertFalse(log, log.contains(" Cycle 20: "));

		BioXDriver.read(BioXDriver.write(new File(tmp.getRoot(), "ethanol.txt"), ETHANOL));
		BioXDriver.menuAndWait("assign force field types");
		BioXDriver.menuAndWait("assign partial charges");
		from = BioXDriver.log().length();
		t = minimize("conjugate gradient", 1000000, "OK");
		for (int i = 0; i < 3000 && !BioXDriver.log().substring(from).contains(" Cycle 20 "); i++) Thread.sleep(20);
		BioXDriver.key(KeyEvent.VK_ESCAPE);
		t.join(60000);
		BioXDriver.idle();
		log = BioXDriver.log().substring(from);
		e = energies(log);
		assertTrue(e[0] + " -> " + e[1], e[1] < e[0]);
		assertFalse(log, log.contains("Maximum number of cycles reached"));
	}

	/** A straight angle (acetonitrile C-C-N) gave a NaN gradient, so the energy never fell. */
	@Test
	public void straightAngle() throws Exception {
		BioXDriver.read(BioXDriver.write(new File(tmp.getRoot(), "acetonitrile.txt"), "acetonitrile\nC1 0.0 0.0 0.0\n"
				+ "C2 1.5 0.0 0.0\nN3 2.7 0.0 0.0\nH4 -0.363 1.027 0.0\nH5 -0.363 -0.514 0.89\nH6 -0.363 -0.514 -0.89\n"));
		BioXDriver.menuAndWait("assign force field types");
		BioXDriver.menuAndWait("assign partial charges");
		double[] e = run("conjugate gradient", 20, "OK");
		assertTrue(e[0] + " -> " + e[1], e[1] < e[0]);
	}

	/** OK after a Cancel runs the minimizer that the dialog shows selected. */
	@Test
	public void okAfterCancel() throws Exception {
		readPeptide();
		run("steepest descent", 20, "Cancel");
		double[] e = run(null, 20, "OK");
		assertTrue(e[0] + " -> " + e[1], e[1] < e[0]);
	}

	/** The dialog's RMS convergence is the one the minimizer uses. */
	@Test
	public void rmsConvergence() throws Exception {
		readPeptide();
		int from = BioXDriver.log().length();
		run("conjugate gradient", 30, "OK", "1e9");
		String log = BioXDriver.log().substring(from);
		assertTrue(log, log.contains("Refinement converged") && !log.contains(" Cycle "));
	}

	/** Job 11: only the picked residue moves in the next minimization; then the mode has ended. */
	@Test
	public void zoneRefinement() throws Exception {
		readPeptide();
		BioXDriver.menu("zone refinement");
		BioXDriver.type(BioXDriver.dialog(ZoneRefinementDialog.class), 0, "0.5");
		BioXDriver.press("OK");
		Atom ca2 = BioX.atom.stream().filter(a -> a.atResNum == 2 && a.atInputName.equals("CA")).findFirst().get();
		BioXDriver.clickAtom(ca2);
		BioXDriver.key(KeyEvent.VK_ESCAPE);
		BioXDriver.idle();
		double[][] start = coords();
		double[] e = run("conjugate gradient", 30, "OK");
		assertTrue(e[0] + " -> " + e[1], e[1] < e[0]);
		for (int n = 0; n < start.length; n++)
			assertEquals(BioX.atom.get(n).atResNum == 2, moved(start, n) > 1e-6);

		start = coords();
		run("conjugate gradient", 30, "OK");
		assertTrue(moved(start, 0) > 1e-6);
	}

	/** Job 12: unpicked atoms stay nearer their start than in an unconstrained run. */
	@Test
	public void constraintRefinement() throws Exception {
		readPeptide();
		double[][] start = coords();
		run("conjugate gradient", 40, "OK");
		double free = 0;
		for (int n = 0; n < start.length; n++) free += BioX.atom.get(n).atResNum == 2 ? 0 : moved(start, n);

		readPeptide();
		BioXDriver.menu("constraint refinement para");
		BioXDriver.type(BioXDriver.dialog(ConstraintDialog.class), 0, "20.0");
		BioXDriver.press("OK");
		BioXDriver.menuAndWait("constraint refinement");
		for (Atom a : BioX.atom.toArray(new Atom[0]))
			if (a.atResNum == 2) BioXDriver.clickAtom(a);
		BioXDriver.key(KeyEvent.VK_ESCAPE);
		BioXDriver.idle();
		int from = BioXDriver.log().length();
		run("conjugate gradient", 40, "OK");
		double held = 0;
		for (int n = 0; n < start.length; n++) held += BioX.atom.get(n).atResNum == 2 ? 0 : moved(start, n);
		assertTrue(held + " < " + free, held < 0.5 * free);
		assertFalse(BioX.constraintFlag);
	}
}
