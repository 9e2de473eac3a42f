import static org.junit.Assert.assertEquals;

import java.io.File;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 29: force field types and partial charges. */
public class TypingTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static String types() {
		StringBuilder s = new StringBuilder();
		for (Atom a : BioX.atom) s.append(a.atFFType).append(' ');
		return s.toString().trim();
	}

	/** Assign types and Gasteiger charges to ethanol, then change one type by clicking it. */
	@Test
	public void assignAndChangeTypes() throws Exception {
		BioXDriver.read(BioXDriver.write(new File(tmp.getRoot(), "ethanol.txt"), MinimizeTest.ETHANOL));
		BioXDriver.menuAndWait("assign force field types");
		assertEquals("CT CT OH HO HC HC HC HC HC", types());
		BioXDriver.menuAndWait("assign partial charges");
		double q = 0;
		for (Atom a : BioX.atom) q += a.atCharge;
		assertEquals(0.0, q, 1e-6);

		BioXDriver.menuAndWait("change force field types");
		BioXDriver.clickAtom(BioX.atom.get(2));
		ChangeForceFieldDialog d = BioXDriver.dialog(ChangeForceFieldDialog.class);
		JComboBox<?> box = BioXDriver.find(d, JComboBox.class, b -> true);
		SwingUtilities.invokeAndWait(() -> box.setSelectedIndex(8)); // "OE   ether"
		BioXDriver.press("OK");
		assertEquals("OE", BioX.atom.get(2).atFFType);
	}

	/** File › use atom names as force field types: off, a PDB ligand keeps no types, even after other actions. */
	@Test
	public void atomNamesAsTypes() throws Exception {
		File f = BioXDriver.write(new File(tmp.getRoot(), "eoh.pdb"),
				"HETATM    1  CT  EOH A   1       0.000   0.000   0.000  1.00  0.00           C\n"
				+ "HETATM    2  OH  EOH A   1       1.430   0.000   0.000  1.00  0.00           O\nEND\n");
		BioXDriver.read(f);
		assertEquals("CT OH", types());
		BioXDriver.menuAndWait("use atom names as force field types");
		BioXDriver.menuAndWait("change force field types");
		BioXDriver.key(java.awt.event.KeyEvent.VK_ESCAPE);
		BioXDriver.read(f);
		BioXDriver.menuAndWait("use atom names as force field types");
		assertEquals("XX XX", types());
	}
}
