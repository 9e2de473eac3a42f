import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.util.ArrayList;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Job 33: the ribbon model of a read protein (an ideal alpha-helix, a linker and a two-stranded
 * beta-hairpin, src/test/resources/helix_hairpin.pdb) shows helix, strand and coil, and the
 * ribbon options reach the drawing.
 */
public class RibbonTest {

	static void readAsRibbon() throws Exception {
		BioXDriver.start();
		BioXDriver.menu("read model...");
		BioXDriver.chooseFile(new File("src/test/resources/helix_hairpin.pdb"));
		SwingUtilities.invokeAndWait(() -> BioX.list.clear());
		BioXDriver.menuAndWait("ribbon model");
	}

	/** Type of the segment that holds CA number ca (0 based) inside it, not at a shared end. */
	static String typeOf(int ca) {
		for (ResidueList rl : BioX.list)
			if (rl.chainStart < ca && ca < rl.chainEnd) return rl.chainType;
		return null;
	}

	@Test
	public void ribbonModelShowsHelixStrandAndCoil() throws Exception {
		readAsRibbon();
		assertEquals(31, BioX.calist.size());
		assertEquals("helix", typeOf(6));
		assertEquals("coil", typeOf(15));
		assertEquals("strand", typeOf(19));
		assertEquals("coil", typeOf(24));
		assertEquals("strand", typeOf(28));
		assertEquals(1, BioX.helixList.length);
		assertEquals(2, BioX.strandList.length);
		assertEquals(2, BioX.coilList.length);
		assertNotNull(BioX.strandList[1].get(0));
	}

	@Test
	public void ribbonOptionsReachTheDrawing() throws Exception {
		readAsRibbon();
		double helixwidth = BioX.helixwidth, strandwidth = BioX.strandwidth;
		BioXDriver.menu("ribbon options");
		JDialog d = BioXDriver.dialog(JDialog.class);
		BioXDriver.type(d, 2, "3.00");
		BioXDriver.type(d, 4, "1.50");
		BioXDriver.press("OK");
		BioXDriver.idle();
		ArrayList<HelixSegment> h = BioX.helixList[0];
		HelixSegment hs = h.get(h.size() / 2);
		StrandSegment ss = (StrandSegment) BioX.strandList[0].get(0);
		BioX.helixwidth = helixwidth;
		BioX.strandwidth = strandwidth;
		assertEquals(3.0, RibbonGeometry.vectorDistance(hs.p1, hs.p2), 1e-9);
		assertEquals(1.5, RibbonGeometry.vectorDistance(ss.p1, ss.p4), 1e-9);
	}
}
