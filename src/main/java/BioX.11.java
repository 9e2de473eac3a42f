import com.jogamp.opengl.util.gl2.GLUT;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.util.ArrayList;
import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.awt.GLJPanel;
import javax.swing.JTextArea;

/**
 * BioX molecular modeling system.
 */

public class BioX extends WindowAdapter implements ActionListener, GLEventListener, KeyListener, MouseListener,
		MouseMotionListener, ComponentListener {

	/**
	 * Atom numbers are 1-based positions in this list, as the pair lookups assume.
	 */
	static ArrayList<Atom> atom = new ArrayList<>(200);

	static ArrayList<PairList> nonbondList = new ArrayList<>(10);

	static GLJPanel panel;

	static JTextArea logText;

	static RibbonDisplay ribbon = new RibbonDisplay();

	static float screenWidth;			/// width of screen in pixels
	static float screenHeight;			/// height of screen in pixels
	static float[] backColor = new float[4];
	static float[] gradientColorTop = new float[4];
	static float[] gradientColorBottom = new float[4];
	/**
	 * Colour table; every colour index used for labels must be in 0..29.
	 */
	static float[][] col = new float[30][4];

	static Atom torsAtom1 = null;
	static Atom torsAtom2 = null;
	static Atom torsAtom3 = null;
	static Atom torsAtom4 = null;

	static boolean anaglyphFlag = false;				/// true = draw anaglyph stereo images on screen

	static boolean labelAllFlag = false;

	static boolean labelFlag = false;

	static boolean showTorsionAngleFlag = true;

	static boolean torsionFlag = false;

	static boolean workingSetFlag = false;				/// true=if some atoms are in a "working set"

	static boolean residueLabel = false;

	static boolean gradientFlag = false;				/// true if background is set to Color Gradient

	static boolean stereoFlag = false;					/// true = get stereo views of molecule on screen

	static boolean vectorModeFlag = false;				/// true = atomic force vectors are displayed

	static double modelScale;					/// current model scale

	static double maxSize = 0.0;

	static double stereoSep = 1.0;     /// separation between right and left eye images
	static double stereoRot = 3.0;     /// axis rotation angle between right and left eye images

	static int drawingType;

	static int glassesType;

	/**
	 * 2 and 3 mark the left and right side-by-side images; 1 marks single or anaglyph drawing.
	 */
	static int whichStereo = 1;			/// 1,2,3 = which stereo image is drawn

	static int nonbondLabelColor;

	static int torsionColorIndex, residueColorIndex, atomColorIndex,
			ffColorIndex;

	public void display(GLAutoDrawable drawable) {
		String str = "";
		int res = 0;
		double d, t, fact, maxDim;
		GL2 gl = drawable.getGL().getGL2();
		GLUT glut = new GLUT();

		// Reset on every frame before any drawing.
		showTorsionAngleFlag = false;

//  *************************  Draw background  *******************************

		if (!gradientFlag) {
			gl.glClearColor(backColor[0], backColor[1], backColor[2], backColor[3]);
		}
		// The depth buffer is cleared here, before the gradient quad, which is drawn with depth
		// writes off so it never hides the molecule.
		gl.glClear(GL2.GL_COLOR_BUFFER_BIT | GL2.GL_DEPTH_BUFFER_BIT);

		// draw gradient background
		if (gradientFlag) {
			drawGradientBackground(gl);
		}

// ****************************  Default Settings *******************************************

		gl.glShadeModel(GL2.GL_SMOOTH);					/// set to smooth shading
		gl.glEnable(GL2.GL_BLEND);											/// allow translucency
		gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);

		gl.glEnable(GL2.GL_DEPTH_TEST);               /// set depth buffering
		gl.glEnable(GL2.GL_POINT_SMOOTH);             /// draw smooth points
		gl.glEnable(GL2.GL_LINE_SMOOTH);              /// draw smooth lines in ball-and-stick regime
		gl.glHint(GL2.GL_POINT_SMOOTH_HINT, GL2.GL_NICEST);

		gl.glMatrixMode(GL2.GL_PROJECTION);           /// set coords for window orientation
		gl.glLoadIdentity();

		maxDim = maxSize;
		// Vertical extent follows the window aspect ratio, e.g. maxSize 10, modelScale 1.5 on
		// 800x600 gives x in [-15, 15] and y in [-11.25, 11.25].
		fact = (double) screenHeight / (double) screenWidth;
		maxDim *= modelScale;
		gl.glOrtho(-maxDim, maxDim, -maxDim * fact, maxDim * fact, -1000.0, 1000.0);

		// The projection is already set and the background cleared, so an empty model still shows
		// a blank background; nothing below this runs.
		if (atom.isEmpty()) {
			return;
		}


//  *******************************  Draw molecule *****************************************

		switch (drawingType) {
			case 1:       /** Draw in normal mode: 3d or stereo 3d */
				if (vectorModeFlag) {
					// Atomic force vectors are recomputed and copied to the display data before
					// drawing, only in modes 1 and 2.
					Geometry.generateAtomicVectors();  // if VecMode is On, update vector values before display
					transferToDisplay();
				}
				if (stereoFlag) {       // draw stereo pair images
					whichStereo = 2;
					// Left eye (whichStereo 2): the full-size viewport is shifted left by a
					// quarter width times stereoSep, e.g. 800 px wide with stereoSep 1.0 gives x =
					// -200, and the right eye at 145 gives x = +200.
					gl.glViewport((int) (-screenWidth / 4.0f * stereoSep), 0, (int) screenWidth,
							(int) screenHeight);

					Display.stereoRotation(-stereoRot);
					transformCoords(gl);
					Display.drawNormal(gl);
					whichStereo = 3;
					gl.glViewport((int) (screenWidth / 4.0f * stereoSep), 0, (int) screenWidth,
							(int) screenHeight);

					// The first eye was rotated by -stereoRot, so turning by 2*stereoRot gives the
					// second eye +stereoRot; the closing -stereoRot brings the net rotation back
					// to zero for the next frame.
					Display.stereoRotation(2.0 * stereoRot);
					transformCoords(gl);
					Display.drawNormal(gl);
					Display.stereoRotation(-stereoRot);
				} else if (anaglyphFlag) {        // draw anaglyph images
					whichStereo = 1;
					gl.glViewport(0, 0, (int) screenWidth, (int) screenHeight);
					// Anaglyph draws both eyes into one full viewport and splits them by colour
					// mask instead of by position; whichStereo stays 1.
					Display.stereoRotation(-stereoRot);
					gl.glColorMask(true, true, true, true);
					// Glasses types 0-2 put the first eye in red; 3, 4 and 5 put it in blue, green
					// and cyan. Any other value leaves all channels open.
					switch (glassesType) {
						case 0:
						case 1:
						case 2:
							gl.glColorMask(true, false, false, true);
							break;
						case 3:
							gl.glColorMask(false, false, true, true);
							break;
						case 4:
							gl.glColorMask(false, true, false, true);
							break;
						case 5:
							gl.glColorMask(false, true, true, true);
							break;
					}
					Display.drawNormal(gl);
					Display.stereoRotation(2.0 * stereoRot);
					gl.glColorMask(true, true, true, true);
					// The second eye takes the complementary channel: blue, green or cyan for
					// types 0-2, and red for types 3-5.
					switch (glassesType) {
						case 0:
							gl.glColorMask(false, false, true, true);
							break;
						case 1:
							gl.glColorMask(false, true, false, true);
							break;
						case 2:
							gl.glColorMask(false, true, true, true);
							break;
						case 3:
						case 4:
						case 5:
							gl.glColorMask(true, false, false, true);
							break;
					}
					Display.drawNormal(gl);
					Display.stereoRotation(-stereoRot);
					// Restore the full colour mask so later text and the next glClear are not
					// restricted to one channel.
					gl.glColorMask(true, true, true, true);
				} else {                // draw single 3D image
					whichStereo = 1;
					gl.glColorMask(true, true, true, true);
					gl.glViewport(0, 0, (int) screenWidth, (int) screenHeight);
					Display.drawNormal(gl);
				}
				break;
			case 2:       /** draw sticks */
				if (vectorModeFlag) {
					Geometry.generateAtomicVectors();  // if VecMode is On, update vector values before display
					transferToDisplay();
				}
				if (stereoFlag) {       // draw stereo pair images
					whichStereo = 2;
					gl.glViewport((int) (-screenWidth / 4.0f * stereoSep), 0, (int) screenWidth,
							(int) screenHeight);

					Display.stereoRotation(-stereoRot);
					transformCoords(gl);
					Display.drawStick(gl);
					whichStereo = 3;
					gl.glViewport((int) (screenWidth / 4.0f * stereoSep), 0, (int) screenWidth,
							(int) screenHeight);

					Display.stereoRotation(2.0 * stereoRot);
					transformCoords(gl);
					Display.drawStick(gl);
					Display.stereoRotation(-stereoRot);
				} else if (anaglyphFlag) {        // draw anaglyph images
					whichStereo = 1;
					gl.glViewport(0, 0, (int) screenWidth, (int) screenHeight);
					Display.stereoRotation(-stereoRot);
					gl.glColorMask(true, true, true, true);
					switch (glassesType) {
						case 0:
						case 1:
						case 2:
							gl.glColorMask(true, false, false, true);
							break;
						case 3:
							gl.glColorMask(false, false, true, true);
							break;
						case 4:
							gl.glColorMask(false, true, false, true);
							break;
						case 5:
							gl.glColorMask(false, true, true, true);
							break;
					}
					Display.drawStick(gl);
					Display.stereoRotation(2.0 * stereoRot);
					gl.glColorMask(true, true, true, true);
					switch (glassesType) {
						case 0:
							gl.glColorMask(false, false, true, true);
							break;
						case 1:
							gl.glColorMask(false, true, false, true);
							break;
						case 2:
							gl.glColorMask(false, true, true, true);
							break;
						case 3:
						case 4:
						case 5:
							gl.glColorMask(true, false, false, true);
							break;
					}
					Display.drawStick(gl);
					Display.stereoRotation(-stereoRot);
					gl.glColorMask(true, true, true, true);
				} else {                // draw single 3D image
					whichStereo = 1;
					gl.glColorMask(true, true, true, true);
					gl.glViewport(0, 0, (int) screenWidth, (int) screenHeight);
					Display.drawStick(gl);
				}
				break;
			case 3:       /** draw spacefilling */
				if (stereoFlag) {       // draw stereo pair images
					whichStereo = 2;
					gl.glViewport((int) (-screenWidth / 4.0f * stereoSep), 0, (int) screenWidth,
							(int) screenHeight);

					Display.stereoRotation(-stereoRot);
					transformCoords(gl);
					Display.drawSpaceFilling(gl);
					whichStereo = 3;
					gl.glViewport((int) (screenWidth / 4.0f * stereoSep), 0, (int) screenWidth,
							(int) screenHeight);

					Display.stereoRotation(2.0 * stereoRot);
					transformCoords(gl);
					Display.drawSpaceFilling(gl);
					Display.stereoRotation(-stereoRot);
				} else if (anaglyphFlag) {        // draw anaglyph images
					whichStereo = 1;
					gl.glViewport(0, 0, (int) screenWidth, (int) screenHeight);
					Display.stereoRotation(-stereoRot);
					gl.glColorMask(true, true, true, true);
					switch (glassesType) {
						case 0:
						case 1:
						case 2:
							gl.glColorMask(true, false, false, true);
							break;
						case 3:
							gl.glColorMask(false, false, true, true);
							break;
						case 4:
							gl.glColorMask(false, true, false, true);
							break;
						case 5:
							gl.glColorMask(false, true, true, true);
							break;
					}
					Display.drawSpaceFilling(gl);
					Display.stereoRotation(2.0 * stereoRot);
					gl.glColorMask(true, true, true, true);
					switch (glassesType) {
						case 0:
							gl.glColorMask(false, false, true, true);
							break;
						case 1:
							gl.glColorMask(false, true, false, true);
							break;
						case 2:
							gl.glColorMask(false, true, true, true);
							break;
						case 3:
						case 4:
						case 5:
							gl.glColorMask(true, false, false, true);
							break;
					}
					Display.drawSpaceFilling(gl);
					Display.stereoRotation(-stereoRot);
					gl.glColorMask(true, true, true, true);
				} else {                // draw single 3D image
					whichStereo = 1;
					gl.glColorMask(true, true, true, true);
					gl.glViewport(0, 0, (int) screenWidth, (int) screenHeight);
					Display.drawSpaceFilling(gl);
				}
				break;
			case 4:       /** draw ribbon */
				if (stereoFlag) {
					whichStereo = 2;
					gl.glViewport((int) (-screenWidth / 4.0f * stereoSep), 0, (int) screenWidth,
							(int) screenHeight);

					Display.stereoRotation(-stereoRot);
					ribbon.prepareRibbonDisplay();
					Display.drawRibbon(gl);
					whichStereo = 3;
					gl.glViewport((int) (screenWidth / 4.0f * stereoSep), 0, (int) screenWidth,
							(int) screenHeight);

					Display.stereoRotation(2.0 * stereoRot);
					// The ribbon is prepared again after every rotation change, before each
					// drawRibbon, in both stereo and anaglyph modes.
					ribbon.prepareRibbonDisplay();
					Display.drawRibbon(gl);
					Display.stereoRotation(-stereoRot);
				} else if (anaglyphFlag) {        // draw anaglyph images
					whichStereo = 1;
					gl.glViewport(0, 0, (int) screenWidth, (int) screenHeight);
					Display.stereoRotation(-stereoRot);
					ribbon.prepareRibbonDisplay();
					gl.glColorMask(true, true, true, true);
					switch (glassesType) {
						case 0:
						case 1:
						case 2:
							gl.glColorMask(true, false, false, true);
							break;
						case 3:
							gl.glColorMask(false, false, true, true);
							break;
						case 4:
							gl.glColorMask(false, true, false, true);
							break;
						case 5:
							gl.glColorMask(false, true, true, true);
							break;
					}
					Display.drawRibbon(gl);
					Display.stereoRotation(2.0 * stereoRot);
					ribbon.prepareRibbonDisplay();
					switch (glassesType) {
						case 0:
							gl.glColorMask(false, false, true, true);
							break;
						case 1:
							gl.glColorMask(false, true, false, true);
							break;
						case 2:
							gl.glColorMask(false, true, true, true);
							break;
						case 3:
						case 4:
						case 5:
							gl.glColorMask(true, false, false, true);
							break;
					}
					Display.drawRibbon(gl);
					Display.stereoRotation(-stereoRot);
					gl.glColorMask(true, true, true, true);
				} else {
					whichStereo = 1;            // draw single 3D image
					gl.glColorMask(true, true, true, true);
					gl.glViewport(0, 0, (int) screenWidth, (int) screenHeight);
					ribbon.prepareRibbonDisplay();
					Display.drawRibbon(gl);
				}
				break;
		}
		gl.glFlush();

		// Coordinates are transformed again after all model drawing, before the text labels are
		// placed.
		transformCoords(gl);

//  ***************************  Draw atom names on screen  ***********************************

		if (atom.size() > 0) {   /** draw atom names, attributes on screen */
			gl.glPushMatrix();
			// Labels are placed with an identity matrix, so raster positions come straight from
			// each atom's xf[0], xf[1] with a 0.1 offset to the right.
			gl.glLoadIdentity();
			gl.glDisable(GL2.GL_LIGHTING);
			for (int n = 0; n < atom.size(); n++) {
				Atom at = atom.get(n);
				if (at.nameFlag && at.showIt) {
					gl.glColor3f(col[atomColorIndex][0], col[atomColorIndex][1], col[atomColorIndex][2]);
					if (at.isPeptide && labelFlag) {
						str = String.format("%d %s(%s) %s %d(%.3f)", at.atNum, at.atInputName,
								at.atFFType, at.atResName, at.atResNum, at.atCharge);
					} else if (at.isPeptide && labelAllFlag) {
						str = String.format("%d %s", at.atNum, at.atInputName);
					} else {
						str = String.format("%d %s", at.atNum, at.atInputName);
					}
					gl.glRasterPos2d(at.xf[0] + 0.1, at.xf[1]);
					glut.glutBitmapString(GLUT.BITMAP_HELVETICA_10, str);
				}
//	draw atomic charges on screen
				if (at.chargeFlag && at.showIt) {                 /** draw atomic charges on screen */
					// Zero counts as positive (cyan); a NaN charge matches neither branch and
					// keeps the colour set last.
					if (at.atCharge >= 0.0) {
						gl.glColor3f(0.0f, 1.0f, 1.0f);
					} else if (at.atCharge < 0.0) {
						gl.glColor3f(1.0f, 0.0f, 0.0f);
					}
					str = String.format("%.3f", at.atCharge);
					gl.glRasterPos2d(at.xf[0] + 0.1, at.xf[1]);
					glut.glutBitmapString(GLUT.BITMAP_HELVETICA_10, str);
				}
			}
			gl.glEnable(GL2.GL_LIGHTING);
			gl.glPopMatrix();
		}
//  ************************** 	Draw force field type on screen ***************************************

		if (atom.size() > 0) {                       /** draw forcefield atom types on screen */
			gl.glPushMatrix();
			gl.glLoadIdentity();
			gl.glDisable(GL2.GL_LIGHTING);
			gl.glColor3f(col[ffColorIndex][0], col[ffColorIndex][1], col[ffColorIndex][2]);
			for (int n = 0; n < atom.size(); n++) {
				Atom at = atom.get(n);
				if (at.typeFlag && at.showIt) {
					str = at.atFFType;
					gl.glRasterPos2d(at.xf[0] + 0.1, at.xf[1]);
					glut.glutBitmapString(GLUT.BITMAP_HELVETICA_10, str);
				}
			}
			gl.glEnable(GL2.GL_LIGHTING);
			gl.glPopMatrix();
		}
//  ********************  draw distances for current nonbond list pairs  *************************

		if (nonbondList.size() > 0) {          /** draw distances for list pairs on screen */
			gl.glPushMatrix();
			gl.glLoadIdentity();
			gl.glDisable(GL2.GL_LIGHTING);
			gl.glColor3f(col[nonbondLabelColor][0], col[nonbondLabelColor][1], col[nonbondLabelColor][2]);
			for (int n = 0; n < nonbondList.size(); n++) {
				PairList bl = nonbondList.get(n);
				// Pair entries hold 1-based atom numbers, so an entry with nat1 = 1 reads
				// atom.get(0); a 0 or a number past the list size throws
				// IndexOutOfBoundsException.
				Atom at1 = atom.get(bl.nat1 - 1);
				Atom at2 = atom.get(bl.nat2 - 1);
				// With a working set active, a distance is shown only when both atoms of the pair
				// are in it.
				if (!workingSetFlag || (at1.workingSet && at2.workingSet)) {
					d = Geometry.distance(at1, at2);
					// The distance text sits at the midpoint of the two atoms' xf positions.
					gl.glRasterPos2d((at1.xf[0] + at2.xf[0]) / 2.0, (at1.xf[1] + at2.xf[1]) / 2.0);
					String s = String.format("%.2f", d);
					glut.glutBitmapString(GLUT.BITMAP_HELVETICA_10, s);
				}
			}
			gl.glEnable(GL2.GL_LIGHTING);
			gl.glPopMatrix();
		}

//  ********************  draw a pair of torsion atoms plus angle  *************************

		if (torsionFlag && showTorsionAngleFlag) {         /** draw torsion angle in screen */
			gl.glPushMatrix();
			gl.glLoadIdentity();
			gl.glDisable(GL2.GL_LIGHTING);
			gl.glColor3f(col[torsionColorIndex][0], col[torsionColorIndex][1], col[torsionColorIndex][2]);
			// The torsion value is placed midway between the two central atoms, 2 and 3.
			gl.glRasterPos2d((torsAtom2.xf[0] + torsAtom3.xf[0]) / 2.0, (torsAtom2.xf[1] + torsAtom3.xf[1]) / 2.0);
			t = Geometry.torsionAngle(torsAtom1, torsAtom2, torsAtom3, torsAtom4);
			String s = String.format("%.2f", t);
			glut.glutBitmapString(GLUT.BITMAP_HELVETICA_10, s);
			gl.glEnable(GL2.GL_LIGHTING);
			gl.glPopMatrix();
		}

//  ********************  Display residue names on screen  *************************

		if (residueLabel) {        /** display residue name and number on screen */
			gl.glPushMatrix();
			gl.glLoadIdentity();
			gl.glDisable(GL2.GL_LIGHTING);
			gl.glColor3f(col[residueColorIndex][0], col[residueColorIndex][1], col[residueColorIndex][2]);
			// Residue labelling clears every atom's nameFlag, so per-atom name labels stay off on
			// later frames until flags are set again.
			for (int n = 0; n < atom.size(); n++) {
				Atom at = atom.get(n);
				at.nameFlag = false;
			}
			for (int n = 0; n < atom.size(); n++) {    // only get the N atom's name of a residue for labelling
				Atom at = atom.get(n);
				// Only working-set atoms named exactly "N" are labelled, giving one label per
				// residue.
				if (at.atInputName.equals("N") && at.workingSet) {
					// atOrigNum must parse as an integer; anything else throws
					// NumberFormatException out of display().
					res = Integer.parseInt(at.atOrigNum);
					str = String.format("%s %d", at.atResName, res);
					gl.glRasterPos2d(at.xf[0] + 0.1, at.xf[1]);
					glut.glutBitmapString(GLUT.BITMAP_HELVETICA_10, str);
				}
			}
			gl.glEnable(GL2.GL_LIGHTING);
			gl.glPopMatrix();
		}

		// Scroll the log area to its end so the newest output stays visible.
		logText.setCaretPosition(logText.getDocument().getLength());
		// Keep keyboard focus on the GL panel after each redraw.
		panel.requestFocus();
		gl.glFinish();
	}

//  *****************************************************
//	draws a vertical color gradient as the canvas background
//  *****************************************************

	public void drawGradientBackground(GL2 gl) {

		// The quad covers the full window regardless of any stereo viewport used on the previous
		// frame.
		gl.glViewport(0, 0, (int) screenWidth, (int) screenHeight);

		gl.glDisable(GL2.GL_LIGHTING);
		gl.glDisable(GL2.GL_DEPTH_TEST);
		// Depth writes are off so the background quad leaves the cleared depth buffer untouched;
		// 579 turns them back on.
		gl.glDepthMask(false);
		gl.glDisable(GL2.GL_POLYGON_STIPPLE);
		// Blending is turned off for the quad; display() enables it again after this returns.
		gl.glDisable(GL2.GL_BLEND);

		gl.glMatrixMode(GL2.GL_MODELVIEW);
		// Modelview and projection are each pushed before being reset to identity, and the pops at
		// 572-576 unwind them in reverse order so the caller's matrices are unchanged.
		gl.glPushMatrix();
		gl.glLoadIdentity();

		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glOrtho(0.0, 1.0, 0.0, 1.0, -1.0, 1.0);

		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();

		gl.glBegin(GL2.GL_QUADS);
		gl.glColor3f(gradientColorBottom[0], gradientColorBottom[1], gradientColorBottom[2]);
		gl.glVertex2f(0.0f, 0.0f);
		gl.glColor3f(gradientColorBottom[0], gradientColorBottom[1], gradientColorBottom[2]);
		gl.glVertex2f(1.0f, 0.0f);
		gl.glColor3f(gradientColorTop[0], gradientColorTop[1], gradientColorTop[2]);
		gl.glVertex2f(1.0f, 1.0f);
		gl.glColor3f(gradientColorTop[0], gradientColorTop[1], gradientColorTop[2]);
		gl.glVertex2f(0.0f, 1.0f);
		gl.glEnd();

		gl.glPopMatrix();
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glPopMatrix();

		gl.glEnable(GL2.GL_DEPTH_TEST);
		gl.glDepthMask(true);
		// Lighting is turned back on here unconditionally, whatever its state was on entry.
		gl.glEnable(GL2.GL_LIGHTING);
	}
}
