import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 26: Tools › solvation parameters and solvate receptor. */
public class SolvateTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** SER-ASP-LYS-ASN-THR (name residue number x y z), all H, ideal geometry (Engh & Huber 1991). */
	static final String PEPTIDE = ""
			+ "N SER 1 0.000 0.000 0.000\nH1 SER 1 -0.337 -0.476 0.825\nH2 SER 1 -0.337 -0.476 -0.825\n"
			+ "H3 SER 1 -0.337 0.952 0.000\nCA SER 1 1.458 0.000 0.000\nHA SER 1 1.776 0.529 0.898\n"
			+ "CB SER 1 1.994 -1.432 0.050\nOG SER 1 1.553 -2.101 1.219\nHG SER 1 1.902 -2.996 1.227\n"
			+ "HB1 SER 1 1.640 -1.984 -0.821\nHB2 SER 1 3.084 -1.413 0.049\nC SER 1 2.009 0.711 -1.231\n"
			+ "O SER 1 1.594 0.416 -2.352\nN ASP 2 2.936 1.637 -1.008\nH ASP 2 3.228 1.826 -0.060\n"
			+ "CA ASP 2 3.545 2.390 -2.098\nHA ASP 2 3.098 2.027 -3.024\nCB ASP 2 3.243 3.883 -1.953\n"
			+ "CG ASP 2 1.757 4.181 -1.972\nOD1 ASP 2 1.008 3.427 -2.630\nOD2 ASP 2 1.340 5.168 -1.331\n"
			+ "HB1 ASP 2 3.644 4.244 -1.006\nHB2 ASP 2 3.705 4.429 -2.775\nC ASP 2 5.054 2.174 -2.143\n"
			+ "O ASP 2 5.727 2.307 -1.120\nN LYS 3 5.565 1.845 -3.324\nH LYS 3 4.951 1.754 -4.121\n"
			+ "CA LYS 3 6.993 1.611 -3.503\nHA LYS 3 7.465 1.768 -2.533\nCB LYS 3 7.248 0.170 -3.951\n"
			+ "CG LYS 3 8.716 -0.164 -4.163\nCD LYS 3 8.895 -1.606 -4.606\nCE LYS 3 10.363 -1.940 -4.818\n"
			+ "NZ LYS 3 10.555 -3.351 -5.253\nHZ1 LYS 3 11.540 -3.533 -5.382\nHZ2 LYS 3 10.067 -3.504 -6.124\n"
			+ "HZ3 LYS 3 10.187 -3.974 -4.548\nHB1 LYS 3 6.868 -0.518 -3.197\nHB2 LYS 3 6.739 -0.012 -4.898\n"
			+ "HG1 LYS 3 9.130 0.489 -4.931\nHG2 LYS 3 9.260 -0.018 -3.230\nHD1 LYS 3 8.495 -2.274 -3.844\n"
			+ "HD2 LYS 3 8.365 -1.767 -5.545\nHE1 LYS 3 10.778 -1.287 -5.586\nHE2 LYS 3 10.908 -1.794 -3.885\n"
			+ "C LYS 3 7.587 2.578 -4.521\nO LYS 3 7.051 2.725 -5.619\nN ASN 4 8.687 3.223 -4.146\n"
			+ "H ASN 4 9.071 3.051 -3.228\nCA ASN 4 9.354 4.175 -5.025\nHA ASN 4 8.786 4.202 -5.955\n"
			+ "CB ASN 4 9.353 5.573 -4.401\nCG ASN 4 7.953 6.096 -4.148\nOD1 ASN 4 7.013 5.756 -4.867\n"
			+ "ND2 ASN 4 7.810 6.929 -3.124\nHD21 ASN 4 6.901 7.311 -2.906\nHD22 ASN 4 8.611 7.180 -2.562\n"
			+ "HB1 ASN 4 9.877 5.545 -3.446\nHB2 ASN 4 9.855 6.271 -5.071\nC ASN 4 10.788 3.746 -5.316\n"
			+ "O ASN 4 11.540 3.437 -4.392\nN THR 5 11.148 3.731 -6.596\nH THR 5 10.476 3.998 -7.301\n"
			+ "CA THR 5 12.490 3.340 -7.010\nHA THR 5 13.046 3.103 -6.103\nCB THR 5 12.434 2.087 -7.904\n"
			+ "OG1 THR 5 11.838 1.004 -7.179\nCG2 THR 5 13.834 1.679 -8.336\nHG1 THR 5 11.805 0.224 -7.737\n"
			+ "HB THR 5 11.838 2.300 -8.791\nHG21 THR 5 13.776 0.792 -8.967\nHG22 THR 5 14.437 1.458 -7.455\n"
			+ "HG23 THR 5 14.295 2.493 -8.896\nC THR 5 13.189 4.471 -7.755\nO THR 5 12.619 5.044 -8.684\n"
			;

	/** Reads the peptide and the extra atom lines as a PDB file through File › read model... */
	void readPeptide(String extra) throws Exception {
		StringBuilder sb = new StringBuilder();
		int n = 0;
		for (String l : (PEPTIDE + extra).split("\n")) {
			String[] s = l.split(" ");
			sb.append(String.format("ATOM  %5d %-4s %3s A%4s    %8.3f%8.3f%8.3f  1.00  0.00\n", ++n, s[0], s[1], s[2],
					Double.parseDouble(s[3]), Double.parseDouble(s[4]), Double.parseDouble(s[5])));
		}
		BioXDriver.start();
		BioXDriver.menu("read model...");
		BioXDriver.chooseFile(BioXDriver.write(new File(tmp.getRoot(), "sdknt.pdb"), sb.toString()));
		BioXDriver.idle();
	}

	/** Tools › solvation parameters: single H-bonded waters and zone on or off, zone radius. */
	static void parameters(boolean single, boolean zone, String radius) throws Exception {
		BioXDriver.menu("solvation parameters");
		SolvationParaDialog d = BioXDriver.dialog(SolvationParaDialog.class);
		assertEquals(0.891, BioX.vdwf, 0); // the standard factors are in force, and the dialog shows them
		for (JRadioButton r : BioXDriver.all(d, JRadioButton.class))
			assertEquals(r.getText(), r.getText().startsWith("standard"), r.isSelected());
		for (JCheckBox b : BioXDriver.all(d, JCheckBox.class))
			if (b.isSelected() != (b.getText().startsWith("zone") ? zone : single))
				SwingUtilities.invokeAndWait(b::doClick);
		BioXDriver.type(d, 0, radius);
		BioXDriver.press("OK");
	}

	/** Clicks atom a in the view. */
	static void click(Atom a) throws Exception {
		SwingUtilities.invokeAndWait(BioX.panel::display); // sets the atoms' screen places
		int y = BioX.panel.getHeight() - Math.round(a.py);
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new MouseEvent(BioX.panel, MouseEvent.MOUSE_CLICKED,
				0, 0, Math.round(a.px), y, 1, false, MouseEvent.BUTTON1));
		BioXDriver.idle();
	}

	/** Tools › solvate receptor; returns the number of waters added after the first n atoms. */
	static int solvate(int n) throws Exception {
		BioXDriver.menuAndWait("solvate receptor");
		int waters = (BioX.atom.size() - n) / 3;
		assertTrue(BioX.sizeText.getText(), BioX.sizeText.getText().trim().startsWith(BioX.atom.size() + " atoms"));
		assertTrue(BioXDriver.log().endsWith(String.format("A total of %d new water molecules were generated\n", waters)));
		for (int i = n; i < BioX.atom.size(); i += 3) {
			assertEquals("WAT", BioX.atom.get(i).atResName);
			for (int k = 1; k <= 2; k++)
				assertEquals(0.96, Geometry.distance(BioX.atom.get(i), BioX.atom.get(i + k)), 0.005);
		}
		return waters;
	}

	/** Job 26: the waters bridge the peptide's polar groups: an H towards an acceptor, a lone pair at an H. */
	@Test
	public void solvatePeptide() throws Exception {
		readPeptide("");
		int n = BioX.atom.size();
		parameters(false, false, "7.00");
		int waters = solvate(n);
		assertTrue(waters > 0);
		assertFalse(BioXDriver.log().contains("Atom rejected"));
		for (int i = n; i < BioX.atom.size(); i += 3) {
			Atom o = BioX.atom.get(i), h1 = BioX.atom.get(i + 1), h2 = BioX.atom.get(i + 2);
			Atom polar = null, acceptor = null, h = null;
			for (int j = 0; j < n; j++) {
				Atom a = BioX.atom.get(j);
				double d = Geometry.distance(o, a);
				assertTrue(a.atInputName + " " + d, d >= (a.element == 1 ? 1.6 : 2.5));
				if (a.element != 1 && a.element != 6 && (polar == null || d < Geometry.distance(o, polar))) polar = a;
				if (a.DonAcc > 0 && (acceptor == null || d < Geometry.distance(o, acceptor))) acceptor = a;
				if (a.element == 1 && (h == null || d < Geometry.distance(o, h))) h = a;
			}
			double d = Geometry.distance(o, polar);
			assertTrue(polar.atInputName + " " + d, d >= 2.5 && d <= 3.3);
			// a lone pair (109.4 degrees from both water H) points at the donor H, and the water is
			// turned about that line until an H comes as near as it can to the acceptor
			assertEquals(109.4, Geometry.bondAngle(h1, o, h), 1.0);
			assertEquals(109.4, Geometry.bondAngle(h2, o, h), 1.0);
			assertEquals(Math.abs(Geometry.bondAngle(h, o, acceptor) - 109.4),
					Math.min(Geometry.bondAngle(h1, o, acceptor), Geometry.bondAngle(h2, o, acceptor)), 1.0);
		}
	}

	/** A crystal water given its H by the program: the water placed on its H1 (along -x) has its H. */
	@Test
	public void crystalWater() throws Exception {
		BioXDriver.read(HydrogenTest.peptide());
		BioXDriver.menuAndWait("generate all H atoms receptor");
		int n = BioX.atom.size();
		parameters(true, false, "7.00");
		assertTrue(solvate(n) > 0);
		// the methanol ligand is not typed and so left out of the solvation: its atoms are logged
		// with their residue number, and the new waters are numbered on from the last atom of the model
		String log = BioXDriver.log();
		int i = log.lastIndexOf(" Atom rejected: C1 ");
		assertEquals(" Atom rejected: C1   LIG     9\n", log.substring(i, i + 31));
		Atom w = BioX.atom.get(n);
		for (Atom a : BioX.atom.subList(0, n))
			assertTrue("WAT " + w.atResNum + "/" + w.atPart + " after " + a.atResName + " " + a.atResNum + "/" + a.atPart, w.atResNum > a.atResNum && w.atPart > a.atPart);
	}

	/** Zone solvation: residues picked after the parameters limit the waters to their zone. */
	@Test
	public void zone() throws Exception {
		// a crystal water O without H: with no neighbours to place its lone pairs from, it got
		// waters at NaN (caught by the O-H lengths in solvate)
		readPeptide("O HOH 6 8.000 -4.000 6.000\n");
		int n = BioX.atom.size();
		parameters(true, false, "7.00");
		int all = solvate(n);

		readPeptide("O HOH 6 8.000 -4.000 6.000\n");
		parameters(true, true, "4.00");
		Atom nz = null;
		for (Atom a : BioX.atom)
			if (a.atInputName.equals("NZ")) nz = a;
		click(nz);
		SwingUtilities.invokeAndWait(() -> {
			for (KeyListener l : BioX.panel.getKeyListeners())
				l.keyPressed(new KeyEvent(BioX.panel, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
		});
		int zone = solvate(n);
		assertTrue(zone > 0 && zone < all);
		for (int i = n; i < BioX.atom.size(); i += 3) {
			double d = 99;
			for (Atom a : BioX.atom)
				if (a.atResName.equals("LYS")) d = Math.min(d, Geometry.distance(a, BioX.atom.get(i)));
			assertTrue(d <= 4.0);
		}
	}
}
