import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 24: automatic H atoms, receptor H (all, polar), orienting polar H, removing H. */
public class HydrogenTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** 3-ethynyl-5-isopropylbenzonitrile without H: ring sp2, ethynyl and nitrile sp, isopropyl sp3. */
	static final String NITRILE = "3-ethynyl-5-isopropylbenzonitrile\n"
			+ "C1 1.3900 0.0000 0.0000\nC2 0.6950 1.2038 0.0000\nC3 -0.6950 1.2038 0.0000\n"
			+ "C4 -1.3900 0.0000 0.0000\nC5 -0.6950 -1.2038 0.0000\nC6 0.6950 -1.2038 0.0000\n"
			+ "C7 2.8200 0.0000 0.0000\nC8 4.0200 0.0000 0.0000\nC9 -1.4150 2.4509 0.0000\n"
			+ "N10 -1.9950 3.4554 0.0000\nC11 -1.4500 -2.5115 0.0000\nC12 -0.6231 -3.5777 0.7213\n"
			+ "C13 -2.7869 -2.3285 0.7213\n";

	static File peptide() throws Exception {
		return new File(HydrogenTest.class.getResource("/hydrogen-peptide.pdb").toURI());
	}

	static Atom find(int resNum, String name) {
		for (Atom at : BioX.atom)
			if (at.atResNum == resNum && at.atInputName.equals(name)) return at;
		throw new AssertionError("no atom " + name + " in residue " + resNum);
	}

	static int count(boolean peptide) {
		int n = 0;
		for (Atom at : BioX.atom)
			if (at.atName.equals("H") && at.isPeptide == peptide) n++;
		return n;
	}

	/** Every receptor H has one bond, of the length the program uses for its parent element. */
	static void assertHBonds(boolean polarOnly) {
		for (Atom h : BioX.atom) {
			if (!h.atName.equals("H") || !h.isPeptide) continue;
			assertEquals(1, h.nb);
			String p = h.bond[0].atName;
			assertTrue(h.atLabel + h.atInputName + " on " + p, !polarOnly || !p.equals("C"));
			double b = p.equals("C") ? 1.08 : p.equals("N") ? 1.02 : h.atResName.equals("WAT") ? 0.9572 : 0.96;
			assertEquals(h.atInputName, b, Geometry.distance(h, h.bond[0]), 0.002);
		}
	}

	static double angle(Atom a, Atom b, Atom c) {
		return Geometry.bondAngle(a, b, c);
	}

	/** Tools › automatic H atoms: H counts per centre and their geometry. */
	@Test
	public void automaticH() throws Exception {
		BioXDriver.read(BioXDriver.write(new File(tmp.getRoot(), "nitrile.txt"), NITRILE));
		BioXDriver.menuAndWait("automatic H atoms");
		int[] expected = {0, 1, 0, 1, 0, 1, 0, 1, 0, 0, 1, 3, 3};
		for (int n = 0; n < 13; n++) {
			Atom at = BioX.atom.get(n);
			int h = 0;
			for (int i = 0; i < at.nb; i++) {
				Atom x = at.bond[i];
				if (!x.atName.equals("H")) continue;
				h++;
				assertEquals(1.08, Geometry.distance(at, x), 1e-3);
				for (int j = 0; j < at.nb; j++) {
					if (at.bond[j].atName.equals("H")) continue;
					double a = angle(x, at, at.bond[j]);
					double ideal = at.nb == 2 ? 180.0 : at.nb == 3 ? 120.0 : 109.5; // sp, sp2, sp3
					assertEquals(at.atInputName, ideal, a, 1.5);
				}
			}
			assertEquals(at.atInputName, expected[n], h);
		}
		assertEquals(24, BioX.atom.size());
	}

	/** Automatic H atoms where the one neighbour has no other: methylamine (N first) and ethane. */
	@Test
	public void automaticHTwoHeavyAtoms() throws Exception {
		BioXDriver.read(BioXDriver.write(new File(tmp.getRoot(), "two.txt"), "methylamine and ethane\n"
				+ "N1 0.0000 0.0000 0.0000\nC2 1.4700 0.0000 0.0000\nC3 0.0000 5.0000 0.0000\nC4 1.5300 5.0000 0.0000\n"));
		BioXDriver.menuAndWait("automatic H atoms");
		assertEquals(15, BioX.atom.size());
		for (int n = 0; n < 4; n++) {
			Atom at = BioX.atom.get(n);
			assertEquals(at.atInputName, n == 0 ? 3 : 4, at.nb);
			for (int i = 1; i < at.nb; i++)
				assertEquals(at.atInputName, n == 0 ? 1.02 : 1.08, Geometry.distance(at, at.bond[i]), 1e-3);
		}
	}

	/** Generate all / polar H atoms receptor: Hydpos names HIS, ASP, GLU; H placed and typed. */
	@Test
	public void receptorH() throws Exception {
		BioXDriver.read(peptide());
		BioXDriver.menuAndWait("generate all H atoms receptor");
		assertEquals("HIE", find(2, "CA").atResName); // water O at NE2: H on NE2
		assertEquals("ASP", find(3, "CA").atResName);
		assertEquals("GLH2", find(4, "CA").atResName); // OE2 in contact with ASP OD1: H on OE2
		assertTrue(find(2, "HE2").bond[0] == find(2, "NE2"));
		assertTrue(find(4, "HE2").bond[0] == find(4, "OE2"));
		assertEquals("NB", find(2, "ND1").atFFType);
		assertEquals(0.3339, find(2, "HE2").atCharge, 1e-4);
		assertEquals(33 + 4, count(true));
		assertEquals(4, count(false)); // the ligand keeps its own H
		assertHBonds(false);

		BioXDriver.read(peptide());
		BioXDriver.menuAndWait("generate polar H atoms receptor");
		assertEquals("GLH2", find(4, "CA").atResName);
		assertEquals(9 + 4, count(true)); // 6 amide H, HIE HE2, GLH2 HE2, SER HG, 4 water H
		assertHBonds(true);
	}

	/** Orient polar H atoms receptor: SER HG turns to the water O anti to CA. */
	@Test
	public void orientPolarH() throws Exception {
		BioXDriver.read(peptide());
		BioXDriver.menuAndWait("generate polar H atoms receptor");
		Atom hg = find(5, "HG"), water = find(8, "O");
		assertTrue(Geometry.distance(hg, water) > 3.0);
		BioXDriver.menuAndWait("orient polar H atoms receptor");
		assertEquals(1.84, Geometry.distance(hg, water), 0.01);
		assertEquals(180.0, Math.abs(Geometry.torsionAngle(hg, find(5, "OG"), find(5, "CB"), find(5, "CA"))), 1.0);
		assertEquals(0.96, Geometry.distance(hg, find(5, "OG")), 0.002);
	}

	/** Remove H atoms › ligand, apolar, all. */
	@Test
	public void removeH() throws Exception {
		BioXDriver.read(peptide());
		BioXDriver.menuAndWait("generate all H atoms receptor");
		BioXDriver.menuAndWait("ligand");
		assertEquals(0, count(false));
		assertEquals(37, count(true));
		BioXDriver.menuAndWait("apolar");
		assertEquals(13, count(true));
		assertHBonds(true);
		BioXDriver.menuAndWait("all");
		assertEquals(0, count(true));
		assertEquals(47, BioX.atom.size());
	}
}
