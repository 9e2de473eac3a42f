/*
 * Tests display features by driving the running program through BioXDriver and judging the
 * rendered view by its pixels. Each test reads a small model from a temporary file and changes the
 * display through menus, toolbar buttons, keys and dialogs. It then counts pixels that match
 * colour predicates, or checks the program's static flags. view() attaches the GRAB listener for
 * one redraw to copy the GL frame into the static frame image, which count and bounds then scan.
 * All tests share one program per JVM, so some of them put back the static BioX fields they
 * changed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.function.IntPredicate;
import javax.imageio.ImageIO;
import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs 7, 15, 31, 32 and 34: screenshot, labels, stereo, drawing style and colours, slicing. */
public class DisplayTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A title line, then one atom per line as name and x y z: an ethanol, plus a water whose
	 * oxygen lies about 3.2 A from the ethanol oxygen.
	 */
	static final String MOLS = "ethanol and water\n"
			+ "C1 -1.168 -0.398 0.0\nC2 0.151 0.356 0.0\nO3 1.21 -0.59 0.0\nH4 -2.013 0.293 0.0\n"
			+ "H5 -1.237 -1.039 0.883\nH6 -1.237 -1.039 -0.883\nH7 0.223 0.996 0.884\n"
			+ "H8 0.223 0.996 -0.884\nH9 2.04 -0.084 0.0\nO10 4.0 1.0 0.5\nH11 4.95 1.0 0.5\n"
			+ "H12 3.76 1.92 0.5\n";

	/** Ala-Gly heavy atoms and a methanol 2.6 A from the Ala CB. */
	static final String PEPTIDE = "ATOM      1  N   ALA     1       0.000   0.000   0.000\n"
			+ "ATOM      2  CA  ALA     1       1.458   0.000   0.000\n"
			+ "ATOM      3  C   ALA     1       2.005   0.712  -1.233\n"
			+ "ATOM      4  O   ALA     1       2.903   1.545  -1.126\n"
			+ "ATOM      5  CB  ALA     1       1.994  -1.432   0.050\n"
			+ "ATOM      6  N   GLY     2       1.455   0.376  -2.397\n"
			+ "ATOM      7  CA  GLY     2       1.886   0.982  -3.651\n"
			+ "ATOM      8  C   GLY     2       1.751   2.500  -3.599\n"
			+ "ATOM      9  O   GLY     2       2.715   3.189  -3.996\n"
			+ "HETATM   10  C   MOH     3       4.594  -1.432   0.050\n"
			+ "HETATM   11  O   MOH     3       6.024  -1.432   0.050\n";

	void read(String text) throws Exception {
		// tmp.newFile gives a fresh file for each call, so a test never rereads text written by
		// another.
		BioXDriver.read(BioXDriver.write(tmp.newFile(), text));
	}

	/**
	 * Written by GRAB during the redraw and read by view once invokeAndWait has returned.
	 */
	static BufferedImage frame;

	/** Reads back what the program has just drawn (after BioX.display, as the last listener). */
	static final GLEventListener GRAB = new GLEventListener() {
		// Fills frame with a copy of the pixels just drawn.
		public void display(GLAutoDrawable d) {
			int w = d.getSurfaceWidth(), h = d.getSurfaceHeight();
			ByteBuffer buf = ByteBuffer.allocate(w * h * 4);
			// glReadPixels returns rows bottom first and 4 bytes (RGBA) per pixel, which is why
			// the buffer holds w*h*4 bytes.
			d.getGL().glReadPixels(0, 0, w, h, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, buf);
			frame = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++) {
					// Image row y comes from GL row h-1-y, which flips the picture upright; for
					// w=4 and h=3, image pixel (1,0) starts at byte ((3-1-0)*4+1)*4 = 36.
					int i = ((h - 1 - y) * w + x) * 4;
					// Packs R, G and B into 0xRRGGBB and drops alpha; masking with 255 undoes the
					// sign of Java bytes above 127.
					frame.setRGB(x, y, (buf.get(i) & 255) << 16 | (buf.get(i + 1) & 255) << 8 | buf.get(i + 2) & 255);
				}
		}
		public void init(GLAutoDrawable d) { }
		public void reshape(GLAutoDrawable d, int x, int y, int w, int h) { }
		public void dispose(GLAutoDrawable d) { }
	};

	/** The view as the program draws it now (read from GL, so no window on top can spoil it). */
	static BufferedImage view() throws Exception {
		// Added after the program's own listener, so it reads the finished frame; removed again so
		// later redraws skip the read-back.
		BioX.panel.addGLEventListener(GRAB);
		SwingUtilities.invokeAndWait(BioX.panel::display);
		BioX.panel.removeGLEventListener(GRAB);
		return frame;
	}

	static int count(BufferedImage im, IntPredicate rgb) {
		int n = 0;
		for (int y = 0; y < im.getHeight(); y++)
			for (int x = 0; x < im.getWidth(); x++)
				if (rgb.test(im.getRGB(x, y))) n++;
		return n;
	}

	/**
	 * Channels of a packed 0xRRGGBB int, each 0 to 255.
	 */
	static int r(int c) { return c >> 16 & 255; }
	static int g(int c) { return c >> 8 & 255; }
	static int b(int c) { return c & 255; }

	/**
	 * A pixel counts as lit when its channels sum above 90: (40,30,30), with sum 100, is lit,
	 * while (30,30,30), with sum 90, is not. This only separates drawn parts while the background
	 * is dark.
	 */
	static final IntPredicate LIT = c -> r(c) + g(c) + b(c) > 90;

	/** Answers a JColorChooser box with the given colour. */
	static void choose(Color c) throws Exception {
		JDialog d = BioXDriver.dialog(JDialog.class);
		JColorChooser cc = BioXDriver.find(d, JColorChooser.class, x -> true);
		// The colour is set on the chooser on the event thread, and pressing OK then accepts it.
		SwingUtilities.invokeAndWait(() -> cc.setColor(c));
		BioXDriver.press("OK");
	}

	/** Job 7: the Render button writes a PNG of the view. */
	@Test
	public void renderWritesPngOfView() throws Exception {
		read(MOLS);
		File png = new File(tmp.getRoot(), "view.png");
		BioXDriver.button("write image file");
		BioXDriver.chooseFile(png);
		// Waits up to about five seconds for the file to appear, then a little longer so that
		// writing can finish before the PNG is read.
		for (int i = 0; i < 50 && !png.exists(); i++) Thread.sleep(100);
		Thread.sleep(300);
		BufferedImage im = ImageIO.read(png);
		assertEquals(BioX.panel.getWidth(), im.getWidth());
		assertEquals(BioX.panel.getHeight(), im.getHeight());
		// The picture is what the screen shows at the view's place.
		Point p = BioX.panel.getLocationOnScreen();
		BufferedImage screen = new Robot().createScreenCapture(new Rectangle(p, BioX.panel.getSize()));
		int differ = 0;
		for (int y = 0; y < im.getHeight(); y++)
			for (int x = 0; x < im.getWidth(); x++)
				if (im.getRGB(x, y) != screen.getRGB(x, y)) differ++;
		// Fewer than 1% of pixels may differ: an 800x600 view allows at most 4799.
		assertTrue(differ + " pixels differ", differ < im.getWidth() * im.getHeight() / 100);
	}

	/** Job 15: LabelOne, LabelAll, Residue and the atom label, charge and type items label atoms. */
	@Test
	public void labels() throws Exception {
		read(PEPTIDE);
		Atom n1 = BioX.atom.get(0);
		BioXDriver.button("label atoms one by one");
		BioXDriver.idle();
		BioXDriver.clickAtom(n1);
		BioXDriver.idle();
		assertTrue(n1.nameFlag && !BioX.atom.get(1).nameFlag);
		BioXDriver.button("label all atoms one");
		BioXDriver.idle();
		assertTrue(BioX.atom.stream().allMatch(a -> a.nameFlag));
		BioXDriver.key(KeyEvent.VK_ESCAPE);
		BioXDriver.button("label residues");
		// Orange means strong red, middling green and little blue; more than 10 such pixels shows
		// that residue labels were drawn.
		assertTrue("orange residue labels", count(view(), c -> r(c) > 200 && g(c) > 60 && g(c) < 150 && b(c) < 60) > 10);
		BioXDriver.key(KeyEvent.VK_ESCAPE);
		BioXDriver.menuAndWait("atom labels");
		assertTrue(BioX.atom.stream().allMatch(a -> a.nameFlag));
		// Labels stay visible on a space-filling model (they were hidden inside the spheres).
		BioXDriver.menuAndWait("space-filling model");
		BioXDriver.menuAndWait("atom charges");
		assertTrue("cyan charges", count(view(), c -> r(c) < 60 && g(c) > 180 && b(c) > 180) > 10);
		BioXDriver.menuAndWait("force field types");
		assertTrue("yellow types", count(view(), c -> r(c) > 180 && g(c) > 180 && b(c) < 60) > 10);
		BioXDriver.key(KeyEvent.VK_ESCAPE);
		BioXDriver.menuAndWait("line model");
	}

	/** Job 31: side-by-side stereo draws two images; glasses stereo draws both eyes in colour. */
	@Test
	public void stereo() throws Exception {
		read(MOLS);
		// The box around all lit pixels of the plain view, used as the reference for the stereo
		// pair.
		Rectangle mono = bounds(view(), LIT);
		BioXDriver.menuAndWait("stereo side-by-side");
		assertTrue(BioX.stereoFlag);
		Rectangle pair = bounds(view(), LIT);
		// Side-by-side stereo draws two copies, so the lit area must reach more than 100 pixels
		// past the plain view on both sides.
		assertTrue(pair.x < mono.x - 100 && pair.x + pair.width > mono.x + mono.width + 100);
		BioXDriver.menuAndWait("stereo with glasses");
		assertTrue(BioX.anaglyphFlag && !BioX.stereoFlag);
		BioXDriver.menu("select glasses type");
		JDialog d = BioXDriver.dialog(GlassesDialog.class);
		JRadioButton greenRed = BioXDriver.find(d, JRadioButton.class, x -> x.getText().equals("green - red"));
		SwingUtilities.invokeAndWait(greenRed::doClick);
		BioXDriver.press("OK");
		// The green-red choice is stored as glasses type 4.
		assertEquals(4, BioX.glassesType);
		BufferedImage im = view();
		int green = count(im, c -> g(c) > 40), red = count(im, c -> r(c) > 40);
		// With green-red glasses neither eye may use the blue channel.
		assertEquals(0, count(im, c -> b(c) > 40));
		// The second eye (red) is drawn whole, not hidden behind the first one.
		assertTrue(green + " green, " + red + " red", red > 0.9 * green && green > 0.9 * red);
		BioXDriver.menuAndWait("stereo with glasses");
		assertFalse(BioX.anaglyphFlag);
	}

	/**
	 * The smallest rectangle, grown point by point with Rectangle.add, that holds the matching
	 * pixels; null when no pixel matches.
	 */
	static Rectangle bounds(BufferedImage im, IntPredicate rgb) {
		Rectangle r = null;
		for (int y = 0; y < im.getHeight(); y++)
			for (int x = 0; x < im.getWidth(); x++)
				if (rgb.test(im.getRGB(x, y))) {
					if (r == null) r = new Rectangle(x, y, 1, 1);
					else r.add(x, y);
				}
		return r;
	}

	/** Job 32: drawing styles, colouring, display options, backgrounds, bond view and bump check. */
	@Test
	public void styleAndColours() throws Exception {
		read(PEPTIDE);
		int line = count(view(), LIT);
		BioXDriver.menuAndWait("stick model");
		int stick = count(view(), LIT);
		BioXDriver.menuAndWait("space-filling model");
		BufferedImage spheres = view();
		// Each style fills more pixels than the one before: lines, then sticks, then spheres.
		assertTrue(line < stick && stick < count(spheres, LIT));
		// Grey spheres stay grey after sticks (no yellow left over from the label colour).
		assertEquals(0, count(spheres, c -> Math.abs(r(c) - g(c)) < 10 && r(c) - b(c) > 40));
		BioXDriver.menuAndWait("line model");

		BioXDriver.menuAndWait("color by atom");
		assertEquals(1, BioX.displayType);
		assertTrue("protein green", count(view(), c -> g(c) > 100 && r(c) < 60 && b(c) < 60) > 20);
		// Three more clicks bring displayType from 1 back to 0, so the item returns to its start
		// after four clicks in all.
		for (int i = 0; i < 3; i++) BioXDriver.menuAndWait("color by atom");
		assertEquals(0, BioX.displayType);

		BioXDriver.menu("display options");
		JDialog d = BioXDriver.dialog(DisplayOptionDialog.class);
		// Field 4 in component order is the nonbond line width, as the assertion below checks.
		BioXDriver.type(d, 4, "2.50");
		BioXDriver.press("OK");
		assertEquals(2.5f, BioX.nonbondLineWidth, 1e-6);
		// Put back to 1.0 so later tests draw with that width.
		BioX.nonbondLineWidth = 1.0f;

		BioXDriver.menu("define background gradient colors");
		choose(Color.BLUE);
		choose(Color.YELLOW);
		assertTrue(BioX.gradientFlag && BioX.backgroundGradient.getState());
		BufferedImage grad = view();
		// The gradient runs from the first chosen colour (blue) in the top row to the second
		// (yellow) in the bottom row, checked in column 3.
		assertTrue(b(grad.getRGB(3, 0)) > 220 && r(grad.getRGB(3, 0)) < 30);
		assertTrue(b(grad.getRGB(3, grad.getHeight() - 1)) < 30 && g(grad.getRGB(3, grad.getHeight() - 1)) > 220);
		BioXDriver.menuAndWait("background gradient");
		assertFalse(BioX.gradientFlag);
		BioXDriver.menu("define single background color");
		choose(new Color(0, 51, 51));
		assertFalse(BioX.backgroundGradient.getState());
		assertEquals(new Color(0, 51, 51).getRGB(), view().getRGB(3, 3));
		// Back to black, so that LIT again sees only drawn parts in later tests.
		BioX.backColor = new float[4];

		BioXDriver.menuAndWait("update bond view");
		BioXDriver.menuAndWait("bump check");
		IntPredicate bumpGreen = c -> g(c) > 100 && r(c) < 60 && b(c) < 60;
		// The methanol C lies 2.6 A from the Ala CB, so at the default factor this pair is
		// reported as a bump and drawn in green.
		assertTrue("bump CB...C drawn", count(view(), bumpGreen) > 10);
		BioXDriver.menu("bump check factor");
		BioXDriver.type(BioXDriver.dialog(BumpCheckDialog.class), 0, "0.5");
		BioXDriver.press("OK");
		assertTrue(BioXDriver.log().endsWith(" bump check factor: 0.500\n"));
		// With factor 0.5 the same pair is no longer a bump, so no green is left.
		assertEquals(0, count(view(), bumpGreen));
		BioXDriver.menuAndWait("bump check");
	}

	/** Job 34: slicing, working set and clipping show part of the model. */
	@Test
	public void sliceWorkingSetAndClip() throws Exception {
		read(PEPTIDE);
		int all = count(view(), LIT);
		BioXDriver.menuAndWait("slicing");
		BioXDriver.menu("slicing thickness");
		BioXDriver.type(BioXDriver.dialog(SliceDialog.class), 0, "1.0");
		BioXDriver.press("OK");
		assertTrue(BioXDriver.log().endsWith(" slice thickness: 1.00 A\n"));
		// A 1 A slice hides part of the model, so fewer pixels are lit.
		assertTrue(count(view(), LIT) < all);
		BioXDriver.menuAndWait("slicing");
		assertFalse(BioX.sliceFlag);

		// The radius can be set before a working set is defined.
		Throwable[] thrown = new Throwable[1];
		// Records any exception thrown on another thread, such as the event thread, while the
		// radius dialog runs; the handler is cleared right after so other tests are not affected.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown[0] = e);
		BioXDriver.menu("working set radius");
		BioXDriver.type(BioXDriver.dialog(WSRadiusDialog.class), 0, "1.0");
		BioXDriver.press("OK");
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertNull(thrown[0]);
		BioXDriver.menuAndWait("define working set");
		// Atom 6 is the Gly CA; the log must report 4 atoms in the set, with the Gly C (index 7)
		// in and the Ala N (index 0) out.
		BioXDriver.clickAtom(BioX.atom.get(6));
		BioXDriver.idle();
		assertTrue(BioXDriver.log().endsWith(" Working set (r = 1.0) includes 4 atoms\n"));
		assertTrue(BioX.workingSetFlag && BioX.atom.get(7).workingSet && !BioX.atom.get(0).workingSet);
		BioXDriver.menuAndWait("display working set");
		assertFalse(BioX.workingSetFlag);
		BioXDriver.key(KeyEvent.VK_ESCAPE);

		BioXDriver.menu("clipping radius");
		BioXDriver.type(BioXDriver.dialog(ClipDialog.class), 0, "2.5");
		BioXDriver.press("OK");
		BioXDriver.menuAndWait("clipping");
		// Around the Ala N at the origin with radius 2.5, only N, CA (1.46 A), C (2.46 A) and CB
		// (2.46 A) fall inside; O and the Gly N (2.83 A) lie beyond, so 4 atoms stay flagged.
		BioXDriver.clickAtom(BioX.atom.get(0));
		BioXDriver.idle();
		assertEquals(4, BioX.atom.stream().filter(a -> a.atClip).count());
		BioXDriver.menuAndWait("clipping");
		// Turning clipping off flags every atom again.
		assertTrue(BioX.atom.stream().allMatch(a -> a.atClip));
	}
}
