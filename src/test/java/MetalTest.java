import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 30: metal site recognised, charge-transfer and metal center settings used by minimize. */
public class MetalTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static void click(java.awt.Container c, String text) throws Exception {
		AbstractButton b = BioXDriver.find(c, AbstractButton.class, i -> text.equals(i.getText()));
		SwingUtilities.invokeAndWait(b::doClick);
	}

	/** Zn(Cys)2(His)2 site: tetrahedral metal center, directional charge transfer, minimized. */
	@Test
	public void zincSite() throws Exception {
		BioXDriver.read(new File(MetalTest.class.getResource("/zinc-site.pdb").toURI()));
		assertEquals(1, BioX.metalList.size());
		Atom zn = BioX.metalList.get(0).metal;
		assertEquals("ZN2+", zn.atInputName);
		BioXDriver.menuAndWait("generate all H atoms receptor");
		assertTrue(BioXDriver.log().contains("Contact from  NE2 HIS A  21  to  ZN  ZN  A  30 "));
		assertEquals("HID", HydrogenTest.find(3, "CA").atResName);

		BioXDriver.menu("charge-transfer settings");
		CTSettingsDialog ct = BioXDriver.dialog(CTSettingsDialog.class);
		if (!BioXDriver.find(ct, JCheckBox.class, b -> true).isSelected()) click(ct, "enable charge-transfer");
		click(ct, "dynamic charge-transfer");
		click(ct, "directional charge-transfer");
		BioXDriver.press("OK");
		assertEquals("ydd", "" + BioX.chargeTransferFlag + BioX.dynamicCTFlag + BioX.directionalCTFlag);

		BioXDriver.menu("metal center settings");
		JDialog mc = BioXDriver.dialog(JDialog.class);
		assertEquals("Metal Center", mc.getTitle());
		click(mc, "tetrahedron");
		assertEquals(4, BioX.currmet.nlig);
		assertEquals('y', BioX.currmet.mecord);
		click(mc, "Close");
		assertTrue(BioXDriver.log().endsWith(" Metal center treated: " + zn.atNum + " ZN2+\n"));

		int start = BioXDriver.log().length();
		BioXDriver.menu("minimize model");
		BioXDriver.type(BioXDriver.dialog(MinimizeDialog.class), 0, "50");
		BioXDriver.press("OK");
		for (int i = 0; i < 600 && !BioXDriver.log().substring(start).contains("Time used"); i++) Thread.sleep(100);
		assertTrue(BioXDriver.log().substring(start).contains(" Thread stopped\n"));
		// The energy terms the minimizer writes to its log (E(metal), E(dir. MC)), read from the
		// fields it prints them from, since the log file is shared by every running copy.
		assertTrue(Minimize.Emetal < -5.0 && Minimize.Ect < -5.0);
		Atom sg = HydrogenTest.find(1, "SG");
		assertTrue(sg.atCharge > sg.atCharge0 + 0.05); // charge transferred from the ligand ...
		assertTrue(zn.atCharge < 1.5); // ... to the metal
		for (String[] l : new String[][] {{"1", "SG"}, {"2", "SG"}, {"3", "NE2"}, {"4", "NE2"}})
			assertEquals(l[1].equals("SG") ? 2.33 : 2.04, Geometry.distance(zn, HydrogenTest.find(Integer.parseInt(l[0]), l[1])), 0.15);
	}

	/**
	 * Zn with four waters at 2.30 A, flattened (trans O-Zn-O 164, cis 91 degrees), static charge
	 * transfer: minimized without a centre geometry, then with square plane and with tetrahedron,
	 * which end nearer their own angles, the energy never rising from cycle to cycle.
	 */
	@Test
	public void waterSiteGeometry() throws Exception {
		File f = BioXDriver.write(new File(tmp.getRoot(), "zn-water.pdb"), ""
				+ "HETATM    1 ZN    ZN A   1       0.000   0.000   0.000  1.00  0.00\n"
				+ "HETATM    2  O   HOH A   2       2.278   0.000   0.320  1.00  0.00\n"
				+ "HETATM    3  O   HOH A   3      -2.278   0.000   0.320  1.00  0.00\n"
				+ "HETATM    4  O   HOH A   4       0.000   2.278  -0.320  1.00  0.00\n"
				+ "HETATM    5  O   HOH A   5       0.000  -2.278  -0.320  1.00  0.00\n");
		BioXDriver.read(f);
		BioXDriver.menuAndWait("generate all H atoms receptor");
		BioXDriver.menu("charge-transfer settings");
		CTSettingsDialog ct = BioXDriver.dialog(CTSettingsDialog.class);
		if (!BioXDriver.find(ct, JCheckBox.class, b -> true).isSelected()) click(ct, "enable charge-transfer");
		click(ct, "static charge-transfer");
		BioXDriver.press("OK");
		MinimizeTest.run("conjugate gradient", 5, "OK"); // no centre geometry chosen
		double[] largest = new double[2];
		for (int g = 0; g < 2; g++) {
			BioXDriver.read(f);
			BioXDriver.menuAndWait("generate all H atoms receptor");
			BioXDriver.menu("metal center settings");
			JDialog mc = BioXDriver.dialog(JDialog.class);
			click(mc, g == 0 ? "square plane" : "tetrahedron");
			click(mc, "Close");
			int from = BioXDriver.log().length();
			MinimizeTest.run("conjugate gradient", 100, "OK");
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("Energy:? (-?[0-9.]+)").matcher(BioXDriver.log().substring(from));
			for (double last = Double.MAX_VALUE, e; m.find(); last = e)
				assertTrue((e = Double.parseDouble(m.group(1))) + " after " + last, e <= last + 0.001);
			for (Atom a : BioX.atom)
				for (Atom b : BioX.atom)
					if (a != b && a.element == 8 && b.element == 8)
						largest[g] = Math.max(largest[g], Geometry.bondAngle(a, BioX.metalList.get(0).metal, b));
		}
		BioX.dynamicCTFlag = 'd';
		assertTrue(largest[0] + " square plane, " + largest[1] + " tetrahedron", largest[0] > 140.0 && largest[1] < 125.0);
	}

	/** Standard PDB calcium, iron and sodium ions (atom CA in residue CA, ...) are metals. */
	@Test
	public void pdbIonNames() throws Exception {
		BioXDriver.read(BioXDriver.write(new File(tmp.getRoot(), "ions.pdb"), ""
				+ "HETATM    1 CA    CA A   1       0.000   0.000   0.000  1.00  0.00\n"
				+ "HETATM    2 FE   FE2 A   2       5.000   0.000   0.000  1.00  0.00\n"
				+ "HETATM    3 NA    NA A   3      10.000   0.000   0.000  1.00  0.00\n"));
		assertEquals(3, BioX.metalList.size());
		assertEquals("CA2+ Ca", BioX.atom.get(0).atInputName + " " + BioX.atom.get(0).atName);
		assertEquals("FE2+ Fe", BioX.atom.get(1).atInputName + " " + BioX.atom.get(1).atName);
		assertEquals("NA1+ Na", BioX.atom.get(2).atInputName + " " + BioX.atom.get(2).atName);
		// Ca and Na are ions (element 0), not carbon and nitrogen by their first letter.
		assertEquals("0 0 0", BioX.atom.get(0).element + " " + BioX.atom.get(1).element + " " + BioX.atom.get(2).element);
	}
}
