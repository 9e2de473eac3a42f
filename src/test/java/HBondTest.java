import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 25: hydrogen bond parameters, draw hydrogen bonds, draw HEV and LPV. */
public class HBondTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Three TIP3P waters: H1 of the first points at the second O (O...O 2.9 A), H2 at the third (4.0 A). */
	static final String WATERS = ""
			+ "HETATM    1  O   HOH A   1       0.000   0.000   0.000  1.00  0.00\n"
			+ "HETATM    2  H1  HOH A   1       0.957   0.000   0.000  1.00  0.00\n"
			+ "HETATM    3  H2  HOH A   1      -0.240   0.927   0.000  1.00  0.00\n"
			+ "HETATM    4  O   HOH A   2       2.900   0.000   0.000  1.00  0.00\n"
			+ "HETATM    5  H1  HOH A   2       3.486   0.000   0.757  1.00  0.00\n"
			+ "HETATM    6  H2  HOH A   2       3.486   0.000  -0.757  1.00  0.00\n"
			+ "HETATM    7  O   HOH A   3      -1.003   3.872   0.000  1.00  0.00\n"
			+ "HETATM    8  H1  HOH A   3      -1.150   4.439   0.757  1.00  0.00\n"
			+ "HETATM    9  H2  HOH A   3      -1.150   4.439  -0.757  1.00  0.00\n";

	/** Clicks a check-box menu item until the flag it toggles has the wanted value. */
	static void toggle(String item, java.util.function.BooleanSupplier flag, boolean on) throws Exception {
		if (flag.getAsBoolean() != on) BioXDriver.menuAndWait(item);
		assertEquals(on, flag.getAsBoolean());
	}

	@Test
	public void hydrogenBondsAndVectors() throws Exception {
		BioXDriver.start();
		toggle("draw hydrogen bonds", () -> BioX.hydBondFlag, false);
		BioXDriver.menu("read model...");
		BioXDriver.chooseFile(BioXDriver.write(new File(tmp.getRoot(), "waters.pdb"), WATERS));
		BioXDriver.menu("hydrogen bond parameters");
		HBondDialog d = BioXDriver.dialog(HBondDialog.class);
		BioXDriver.type(d, 0, "1.70");
		BioXDriver.type(d, 1, "2.50");
		BioXDriver.press("OK");
		assertTrue(BioXDriver.log().endsWith(" H bonds from 1.70 to 2.50 A\n"));

		toggle("draw hydrogen bonds", () -> BioX.hydBondFlag, true);
		assertEquals(1, BioX.hbondList.size()); // H1 of water 1 ... O of water 2, not ... O of water 3
		assertEquals(2, BioX.hbondList.get(0).nat1);
		assertEquals(4, BioX.hbondList.get(0).nat2);
		toggle("draw hydrogen bonds", () -> BioX.hydBondFlag, false);

		toggle("draw HEV and LPV", () -> BioX.vectorModeFlag, true);
		Atom o = BioX.atom.get(0), h = BioX.atom.get(1);
		assertEquals(1, h.nhev); // H end point on the O-H line, lHEVfromO beyond the H
		double[] oh = new double[3], he = new double[3];
		for (int i = 0; i < 3; i++) {
			oh[i] = h.xf[i] - o.xf[i];
			he[i] = h.xhev[i] - h.xf[i];
		}
		assertEquals(1.84, Math.sqrt(Geometry.scalProd(he, he)), 1e-3);
		assertEquals(1.84 * 0.9572, Geometry.scalProd(oh, he), 1e-2);
		assertEquals(3, o.nlpv); // the program's water oxygen carries three lone-pair vectors
		toggle("draw HEV and LPV", () -> BioX.vectorModeFlag, false);

		// a tick means drawn: reading a model or removing atoms clears both, the next click draws
		toggle("draw hydrogen bonds", () -> BioX.hydBondFlag, true);
		toggle("draw HEV and LPV", () -> BioX.vectorModeFlag, true);
		BioXDriver.menu("read model...");
		BioXDriver.chooseFile(new File(tmp.getRoot(), "waters.pdb"));
		assertFalse(BioX.drawHBonds.getState() || BioX.drawHEV.getState());
		BioXDriver.menuAndWait("draw hydrogen bonds");
		BioXDriver.menuAndWait("draw HEV and LPV");
		assertTrue(BioX.hydBondFlag && BioX.drawHBonds.getState() && BioX.vectorModeFlag && BioX.drawHEV.getState());
		BioXDriver.menuAndWait("all"); // the H bond list held the removed H atoms
		BioXDriver.idle();
		assertFalse(BioX.vectorModeFlag || BioX.drawHEV.getState() || BioX.hydBondFlag || BioX.drawHBonds.getState());
	}
}
