/*
 * Starts the program once and checks that its startup log reports a positive count for each of
 * four parameter kinds, and that the frame, menu bar, tool bars, view panel and scroll pane are
 * built and showing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JMenuBar;

import org.junit.Test;

/** Job 1: the program starts as main starts it, with its data read and its window built. */
public class StartTest {

	@Test
	public void startsWithDataReadAndWindowBuilt() throws Exception {
		BioXDriver.start();
		String log = BioXDriver.log();
		for (String kind : new String[] {"bond", "angle", "torsion", "H Bond"}) {
			// The count must be digits right before the kind's name; find takes the first such
			// line in the log.
			Matcher m = Pattern.compile("(\\d+) " + kind + " parameters read").matcher(log);
			assertTrue(kind + " parameters in the log", m.find());
			assertTrue(kind + " parameters counted", Integer.parseInt(m.group(1)) > 0);
		}
		JMenuBar bar = BioX.frame.getJMenuBar();
		// Index 1 holds File, so some other menu sits at index 0.
		assertEquals("File", bar.getMenu(1).getText());
		assertTrue(bar.getMenuCount() >= 10);
		assertTrue(BioX.frame.isShowing() && BioX.panel.isShowing());
		assertEquals(48, BioX.bar1.getComponentCount() + BioX.bar2.getComponentCount());
		assertTrue(BioX.scroll.isShowing());
	}
}
