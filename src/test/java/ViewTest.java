/*
 * Drives the view of a read model with posted mouse drags, key presses and button clicks, and
 * checks the effect on each atom's display coordinates (xf) and showIt flags. The program's state
 * is static, so each test reads a fresh model, and the end of each test puts back the shared
 * increments or view mode it changed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs 35 and 37: view control by mouse and keys, and showing or hiding parts. */
public class ViewTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	void read(String text) throws Exception {
		BioXDriver.start();
		BioXDriver.menu("read model...");
		BioXDriver.chooseFile(BioXDriver.write(tmp.newFile(), text));
		BioXDriver.idle();
	}

	/** Mean display position of all atoms. */
	static double[] centre() {
		// Each coordinate is divided by the atom count as it is added, so the sum is already the
		// mean.
		double[] c = new double[3];
		for (Atom a : BioX.atom)
			for (int i = 0; i < 3; i++) c[i] += a.xf[i] / BioX.atom.size();
		return c;
	}

	static void mouse(int id, int mods, int x, int y) {
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new MouseEvent(BioX.panel, id,
				System.currentTimeMillis(), mods, x, y, 1, false, MouseEvent.BUTTON1));
	}

	/** Drags the mouse over the view by (dx, dy) pixels in ten steps, holding the given keys. */
	static void drag(int keys, int dx, int dy) throws Exception {
		// Every drag starts at (400, 300). Integer division makes the ten steps land on whole
		// pixels: dx = 30 gives x = 403, 406, … 430.
		mouse(MouseEvent.MOUSE_PRESSED, keys | InputEvent.BUTTON1_DOWN_MASK, 400, 300);
		for (int i = 1; i <= 10; i++)
			mouse(MouseEvent.MOUSE_DRAGGED, keys | InputEvent.BUTTON1_DOWN_MASK, 400 + dx * i / 10, 300 + dy * i / 10);
		// The release carries no button mask, which ends the drag.
		mouse(MouseEvent.MOUSE_RELEASED, keys, 400 + dx, 300 + dy);
		BioXDriver.idle();
	}

	static void click(AbstractButton b) throws Exception {
		SwingUtilities.invokeAndWait(b::doClick);
	}

	static AbstractButton control(String text) {
		return BioXDriver.find(BioX.controlPanel, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/** Job 35: drags rotate, zoom (Shift), move (Alt) and z-rotate (Ctrl); keys step with the increments. */
	@Test
	public void viewControl() throws Exception {
		read(DisplayTest.MOLS);
		Atom o = BioX.atom.get(2);
		double[] c0 = centre();
		double y = o.xf[1], x = o.xf[0];
		// A plain horizontal drag turns the model about the vertical axis: y stays put, x changes,
		// and the centre does not move.
		drag(0, 30, 0);
		assertEquals(y, o.xf[1], 1e-6);
		assertTrue(Math.abs(x - o.xf[0]) > 0.01);
		assertArrayEquals(c0, centre(), 1e-6);
		double scale = BioX.modelScale;
		drag(InputEvent.SHIFT_DOWN_MASK, 50, 0);
		assertTrue(BioX.modelScale < scale);
		// The expected shift maps 40 px right to +2 in x and 60 px up to +3 in y, that is 20 px
		// per unit with screen y inverted.
		drag(InputEvent.ALT_DOWN_MASK, 40, -60);
		double[] c = centre();
		assertArrayEquals(new double[] {c0[0] + 2, c0[1] + 3, c0[2]}, c, 1e-6);
		// After a move the model still turns about its own centre.
		drag(0, 20, 30);
		assertArrayEquals(c, centre(), 1e-6);
		double z = o.xf[2];
		// A Ctrl drag turns about the z axis, so z and the centre are kept.
		drag(InputEvent.CTRL_DOWN_MASK, 30, 0);
		assertEquals(z, o.xf[2], 1e-6);
		assertArrayEquals(c, centre(), 1e-6);

		BioXDriver.menu("change trans and rot increments");
		JDialog d = BioXDriver.dialog(IncrementDialog.class);
		BioXDriver.type(d, 0, "0.5");
		BioXDriver.type(d, 1, "90");
		BioXDriver.press("OK");
		// With a step of 0.5, Left moves x by −0.5 and Up moves y by +0.5.
		BioXDriver.key(KeyEvent.VK_LEFT);
		BioXDriver.key(KeyEvent.VK_UP);
		BioXDriver.idle();
		assertArrayEquals(new double[] {c[0] - 0.5, c[1] + 0.5, c[2]}, c = centre(), 1e-6);
		double vx = o.xf[0] - c[0], vy = o.xf[1] - c[1];
		// Key 5 turns 90° about z around the centre, so an offset (vx, vy) becomes (−vy, vx).
		BioXDriver.key(KeyEvent.VK_5);
		BioXDriver.idle();
		assertEquals(-vy, o.xf[0] - c[0], 1e-6);
		assertEquals(vx, o.xf[1] - c[1], 1e-6);
		// Puts the shared increments back to 0.1 and 4.0.
		BioX.step = 0.1;
		BioX.deltaAngle = 4.0;
	}

	/** Job 37: the ligand panel's boxes and the control panel's buttons show and hide parts. */
	@Test
	public void partVisibility() throws Exception {
		read(DisplayTest.MOLS);
		// The expected strings show that the first nine atoms belong to the first ligand box and
		// the last three to the second.
		assertEquals(2, BioX.ligBox.size());
		click(control("single"));
		click(BioX.ligBox.get(1));
		assertEquals("000000000111", shown());
		click(control("Show next"));
		assertEquals("111111111000", shown());
		click(control("Hide all"));
		assertEquals("000000000000", shown());
		click(control("Show all"));
		assertEquals("111111111111", shown());
		click(control("Show prev."));
		assertEquals("000000000111", shown());
		// In cumulative mode a box click adds or removes its part, where single mode shows that
		// part alone.
		click(control("cumulative"));
		click(BioX.ligBox.get(0));
		assertEquals("111111111111", shown());
		click(BioX.ligBox.get(1));
		assertEquals("111111111000", shown());
		// Leaves single mode with everything shown for later tests.
		click(control("single"));
		click(control("Show all"));
	}

	/**
	 * One character per atom, in list order: 1 when shown, 0 when hidden.
	 */
	static String shown() {
		StringBuilder s = new StringBuilder();
		for (Atom a : BioX.atom) s.append(a.showIt ? '1' : '0');
		return s.toString();
	}
}
