import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.awt.GLJPanel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class BioX extends WindowAdapter implements ActionListener, GLEventListener,
		KeyListener, MouseListener, MouseMotionListener, ComponentListener {

	// Main AtomList declaration
	static ArrayList<Atom> atom = new ArrayList<Atom> (200); // main AtomList

	// Components
	static JFrame frame; // main Java user interface frame
	static JPanel oglPanel; // panel for OpenGL drawing
	static GLJPanel panel; // OpenGL
	static JPanel ligandPanel = null;
	static JScrollPane pane = null;
	static ControlPanel controlPanel;
	static JTextArea logText; // log area
	static JScrollPane scroll; // log scroll pane
	static JLabel labLabel;

	static String copyright; // text shown in labLabel

	// Cursors
	static Cursor transCursor; // translates atoms normal to the viewing direction
	static Cursor rotxyCursor; // rotates atoms around the X and Y axes
	static Cursor zoomCursor; // zooms the model in and out
	static Cursor rotzCursor; // rotates around the Z axis
	static Cursor squareCursor; // pick atom cursor
	static Cursor diamondCursor; // pick bond cursor

	static float screenWidth;
	static float screenHeight;
	static float halfWidth;

	static int oglPanelWidth;
	static int oglPanelHeight;
	static int ligandPanelHeight;
	static String titleString = ""; // used for title bar of main window or pop-ups

	// Version string, also used as the frame title
	static String bioVersion = " BioX 4.6";

	// Last mouse position
	private int prevMouseX;
	private int prevMouseY;

	// Set flags for menus for default condition
	static boolean addAtomFlag = false;
	static boolean bestFitFlag = false;
	static boolean breakFlag = false;
	static boolean constraintFlag = false;
	static boolean clickAtomFlag = false;
	static boolean clickBondFlag = false;
	static boolean connectFlag = false;
	static boolean changeResidueFlag = false;
	static boolean clipAtomFlag = false;
	static boolean changeFFTypeFlag = false;
	static boolean doubleBondFlag = false;
	static boolean doubleBondWithHFlag = false;
	static boolean defineMolFlag = false;
	static boolean forceFieldFlag = true;
	static boolean fragmentFlag = false;
	static boolean geometryFlag = false;
	static boolean growModeFlag = false;
	static boolean hydrogenFlag = false;
	static boolean killAtomFlag = false;
	static boolean invertFlag = false;
	static boolean labelFlag = false;
	static boolean makeFlag = false;
	static boolean nonbondFlag = false;
	static boolean peptideModel = false;
	static boolean renameFlag = false;
	static boolean removeMolFlag = false;
	static boolean selectAtomFlag = false;
	static boolean torsionClick = false;
	static boolean torsionFlag = false;
	static boolean undoFlag = false;

	// Toggle flags and displays
	static int displayType = 0;

	// Important for movement
	static double[] dc = new double[3];
	static double[] fix = new double[3];
	static double modelScale;
	static double[][] rot = new double[3][3];
	static double sliceMax = 100.0;
	static double sliceMin = -100.0;
	static double scaleInc = 0.98;
	static double stereoSep = 1.0;

	static int addAtomInd = 0; // related to addAtomFlag
	static int bondHit = 4;
	static int connectInd = 0;
	static int connectPart = 0;
	static int growInd = 0;
	static int growNum = 0; // counter for grow mode calls
	static int geometryInd = 0;
	static int invertAtomInd = 0;
	static int makeInd = 0;
	static int nonbondInd = 0;
	static int numFit = 0;
	static int numResidues;

	// Window variables
	static int frameWidth = 1200;
	static int frameHeight = 800;
	static int posX = 15;
	static int posY = 30;

	// Start main
	public static void main(String[] args) {
		new BioX();
	}

	/**
	 * Handles a mouse drag: the modifier keys choose the mode, then the horizontal or vertical
	 * mouse movement is applied to the view.
	 */
	public void mouseDragged(MouseEvent e) {
		boolean moveFlag = false;
		boolean sizeFlag = false;
		boolean zrotFlag = false;
		boolean stereoFlag = false;
		boolean torsFlag = false;
		boolean shiftFlag = false;

		// Set conditions for cursor translation, resizing and zrotation
		// Slice shift using alt with meta or control
		if (e.isAltDown() && e.isMetaDown()) {
			shiftFlag = true;
		} else if (e.isAltDown() && e.isControlDown()) {
			shiftFlag = true;
		}
		// Translation using alt
		else if (e.isAltDown()) {
			moveFlag = true;
			panel.setCursor(transCursor);
		}
		// Torsion control with shift and meta
		else if (e.isShiftDown() && e.isMetaDown()) {
			torsFlag = true;
		}
		// Torsion control with shift and control
		else if (e.isShiftDown() && e.isControlDown()) {
			torsFlag = true;
		}
		// Zooming in and out using shift
		else if (e.isShiftDown()) {
			sizeFlag = true;
			panel.setCursor(zoomCursor);
		}
		// Z rotation using meta or control
		else if (e.isMetaDown()) {
			zrotFlag = true;
			panel.setCursor(rotzCursor);
		} else if (e.isControlDown()) {
			zrotFlag = true;
			panel.setCursor(rotzCursor);
		} else {
			panel.setCursor(rotxyCursor);
		}

		// Apply the movement for the selected mode
		// Translation alt
		if (moveFlag) {
			// Translation moves 0.05 units per pixel, so a 20 pixel drag moves 1.0. Only X is
			// negated before it is passed on.
			float tx = (e.getX() - prevMouseX) * 0.05f;
			float ty = (e.getY() - prevMouseY) * 0.05f;

			if (tx != 0.0) {
				Display.moveX(-1.0f * tx);
			}

			if (ty != 0.0) {
				Display.moveY(ty);
			}

		} // end if moveFlag
			// Zoom shift
		else if (sizeFlag) {
			float tx = (e.getX() - prevMouseX) * 0.15f;

			if (tx > 0.0) {
				modelScale *= scaleInc;
			} else if (tx < 0.0) {
				// A drag to the right shrinks the model by 2% and a drag to the left grows it by
				// 2%. These are not exact inverses, since 0.98 * 1.02 = 0.9996.
				modelScale *= (2.0f - scaleInc);
			}

		} // end if sizeFlag
			// Torsion control, only when torsion mode is active
		else if (torsFlag && torsionFlag) {
			float tx = (e.getX() - prevMouseX) * 0.15f;

			if (tx > 0.0) {
				Display.torsionControl(1);
			} else if (tx < 0.0) {
				Display.torsionControl(-1);
			}
		} /// end if torsFlag
		else if (stereoFlag) {
			float tx = (e.getX() - prevMouseX);

			if (tx > 0.0) {
				stereoSep *= 1.02;
			} else if (tx < 0.0) {
				stereoSep *= 0.98;
			}
		}
		// Z-axis rotation
		else if (zrotFlag) {
			float tz = -1.0f * (e.getX() - prevMouseX) * 1.0f;

			if (tz != 0.0) {
				Display.rotateAroundZ(tz);
			}

		} // end if zrotFlag
			// Shift the slice window
		else if (shiftFlag) {
			float tx = (e.getX() - prevMouseX) * 0.15f;

			if (tx > 0.0) {
				// Both bounds move together, so the slice window keeps its width, which is 200 by
				// default.
				sliceMax += 0.1;
				sliceMin += 0.1;
			} else {
				sliceMax -= 0.1;
				sliceMin -= 0.1;
			}
		} else {
			// Rotates around X and Y when no modifier is selected
			float tx = -1.0f * (e.getY() - prevMouseY) * 1.0f;
			float ty = -1.0f * (e.getX() - prevMouseX) * 1.0f;

			if (tx != 0.0) {
				Display.rotateAroundX(tx);
			}

			if (ty != 0.0) {
				Display.rotateAroundY(ty);
			}

		} // end else standard rotation

		// The previous position is stored only after the deltas above have been used. Storing it
		// earlier would make every delta zero.
		prevMouseX = e.getX();
		prevMouseY = e.getY();
		transferToDisplay();
		panel.display();
		return;
	} // end public void mouseDragged

	// Sets the pick cursor when the mouse is over an atom or a bond
	public void mouseMoved(MouseEvent e) {

		if (clickAtomFlag) {
			int x = e.getX();
			int y = e.getY();
			int h = panel.getSize().height;
			// The y value is flipped so it counts up from the bottom of the panel, the same way
			// at.px and at.py do.
			y = h - y;

			for (int n = 0; n < atom.size(); ++n) {
				Atom at = atom.get(n);

				// This is an 8 by 8 pixel box centred on the mouse, so an atom within 4 pixels on
				// each axis counts as a hit.
				Rectangle r = new Rectangle(x - 4, y - 4, 8, 8);

				// contains test inside rectangle
				if (r.contains(at.px, at.py)) {
					panel.setCursor(squareCursor);
					return;
				} else {
					// The cursor is reset for each atom that misses. It keeps the square shape
					// only when some atom is hit, because the loop returns at that point.
					panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			} // end n
			return;
		} // end firing cursor for selection

		if (clickBondFlag) {
			// bondHit is the tolerance for a hit on a bond
			double dx = e.getX();
			double dy = e.getY();
			double h = panel.getSize().height;
			dy = h - dy;

			for (int n = 0; n < atom.size(); ++n) {
				Atom at = atom.get(n);

				if (at.showIt) {
					// skip peptide atoms in display type 3
					if (!(displayType == 3 && at.isPeptide)) {
						double ax = at.px;
						double ay = at.py;

						for (int i = 0; i < at.nb; ++i) {
							// Each bond is tested only from its lower-numbered atom, so every bond
							// is checked once.
							if (at.bond[i].atNum > at.atNum) {
								double bx = at.bond[i].px;
								double by = at.bond[i].py;
								double dist = Math.sqrt(((ax - bx) * (ax - bx)) + ((ay - by) * (ay - by)));
								double d1 = Math.sqrt(((dx - ax) * (dx - ax)) + ((dy - ay) * (dy - ay)));
								double d2 = Math.sqrt(((dx - bx) * (dx - bx)) + ((dy - by) * (dy - by)));

								// The hit zone around a bond is an ellipse with the two atoms as
								// foci: d1 + d2 equals dist on the bond itself, and bondHit pixels
								// of slack widen it. With atoms at (0,0) and (10,0) and the mouse
								// at (5,3), d1 + d2 is about 11.66, which is within 14, so it
								// counts as a hit.
								if ((d1 + d2) <= (dist + bondHit)) {
									panel.setCursor(diamondCursor);
									return;
								} else {
									panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
								}
							} // end if statement
						} // end ith loop
					} // end display type check
				} // end showIt
			} // end n
			return;
		} // end firing cursor for selection
		return;
	} // end public void mouseMoved

	// end mouse events
	// Reset panel display after resizing the Window frame

	public void componentResized(ComponentEvent e) {

		Component c = e.getComponent();
		if (c instanceof JFrame) {

			// The frame size is reduced by 15 and 55 for its borders. A 1200 by 800 frame gives
			// 1185 by 745 here, so oglPanelWidth is 891 and oglPanelHeight is 580.
			frameWidth = c.getSize().width - 15;
			frameHeight = c.getSize().height - 55;
			// The frame is moved back to posX, posY on every resize.
			c.setLocation(posX, posY);

			oglPanelWidth = frameWidth - 270 - 24; // 24 is horizontal shift from right hand edge
			oglPanelHeight = frameHeight - 150 - 15;

			screenWidth = oglPanelWidth;
			halfWidth = screenWidth / 2.0f;
			screenHeight = oglPanelHeight;

			// The OpenGL panel is 70 pixels shorter than oglPanelHeight, and the log area starts
			// 10 pixels below that height.
			oglPanel.setBounds(8, 75, oglPanelWidth, oglPanelHeight - 70);
			oglPanel.revalidate();

			scroll.setBounds(8, 10 + oglPanelHeight, oglPanelWidth, 150);
			scroll.revalidate();

			labLabel.setBounds(oglPanelWidth - 280, 57, 300, 16);
			labLabel.setText(copyright);
			labLabel.revalidate();
			// The right-hand column, with the control and ligand panels, starts 16 pixels past the
			// OpenGL panel and is 270 pixels wide.
			controlPanel.setBounds((16 + oglPanelWidth), 5, 270, 100);
			controlPanel.revalidate();

			ligandPanelHeight = frameHeight - 100 - 15;
			// ligandPanel is used here without a null check, so it must already exist when the
			// first frame resize arrives. pane may still be null.
			ligandPanel.setBounds((16 + oglPanelWidth), 110, 270, ligandPanelHeight);

			if (pane != null) {
				pane.setPreferredSize(new Dimension(270, ligandPanelHeight));
				pane.revalidate();
			}
			
			ligandView();
  
		} // end of JFrame if

		// The display is refreshed for a resize of any component, not only the frame.
		transferToDisplay();
		panel.display();
	} // end componentResized

	public void componentShown(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentHidden(ComponentEvent e) {
	}

	// Reset flags after selection

	public static void resetFlags() {
		undoFlag = false;

		for (int n = 0; n < atom.size(); ++n) {
			Atom at = atom.get(n);
			at.nameFlag = false;
			at.typeFlag = false;
			at.chargeFlag = false;
		}
		clickAtomFlag = false;
		clickBondFlag = false;

		// bestFitFlag with numFit
		bestFitFlag = false;
		numFit = 0;

		//hydrogenFlag
		hydrogenFlag = false;

		removeMolFlag = false;

		//changeResidue and invertAt
		changeResidueFlag = false;
		invertFlag = false;
		invertAtomInd = 0;

		//changeFFType
		changeFFTypeFlag = false;

		//clipAtom
		clipAtomFlag = false;

		//torsionDef
		torsionClick = false;

		//defineGeometry
		geometryFlag = false;
		geometryInd = 0;

		//addForceField
		nonbondFlag = false;
		nonbondInd = 0;

		//makeMol
		makeFlag = false;
		makeInd = 0;

		//breakBond
		breakFlag = false;

		//defineFragment
		defineMolFlag = false;

		//addAtom
		addAtomFlag = false;
		addAtomInd = 0;

		//killAtom
		killAtomFlag = false;

		//changeToDoubleBond
		doubleBondFlag = false;
		doubleBondWithHFlag = false;

		//connectFragment and growMode
		connectFlag = false;
		connectInd = 0;
		connectPart = 0;

		growModeFlag = false;
		growInd = 0;
		growNum = 0;
		
		//DefineAtomName
		renameFlag = false;

		changeFFTypeFlag = false;
		labelFlag = false;

		constraintFlag = false;

		// Unlike the other flags, forceFieldFlag goes back to its default of true.
		forceFieldFlag = true;

		selectAtomFlag = false;

		fragmentFlag = false;

		frame.setTitle(bioVersion);
	}

	// Writes the rotation matrix, fix and dc vectors and model scale to a file

	private void writeSaveViewFile() {

		String fileName = String.format("SaveView_%s", titleString);

		PrintWriter writer = null;
		try {
			Writer fileWriter = new FileWriter(fileName);
			Writer bufferedWriter = new BufferedWriter(fileWriter);
			writer = new PrintWriter(bufferedWriter);

			for (int n = 0; n < 3; ++n) {

				// The file holds six fixed-width lines: three rotation rows with 10-character
				// columns, then fix and dc with 16-character columns, then the model scale.
				String line = String.format("%10.6f%10.6f%10.6f", rot[n][0], rot[n][1], rot[n][2]);
						writer.println(line);
			}

			String line = String.format("%16.6f%16.6f%16.6f", fix[0], fix[1], fix[2]);
			writer.println(line);
			
			line = String.format("%16.6f%16.6f%16.6f", dc[0], dc[1], dc[2]);
			writer.println(line);
			
			line = String.format("%10.6f", modelScale);
			writer.println(line);

		} catch (IOException ex) {
		} finally {
			// writer stays null if opening the file failed.
			if (writer != null) {
				writer.close();
			}
		}
		logText.append(String.format(" Save View file written: %s\n", fileName));
		return;
	}

	private void testPeptide() {

		// Sets peptideModel when any atom's residue name is in aacodes, and counts the matching
		// atoms in numResidues.
		peptideModel = false;
		numResidues = 0;

		for (int n = 0; n < atom.size(); ++n) {
			Atom at = atom.get(n);

			for (int i = 0; i < aacodes.length; ++i) {
				if (at.atResName.equals(aacodes[i])) {
					peptideModel = true;
					++numResidues;
					// This break stops after the first match, so each atom adds at most one to the
					// count.
					break;
				} // end if i
			} // end i
		} // end n

		// After this step numResidues is always at least 1.
		if (numResidues == 0) {
			numResidues = 1;
		}
		return;

	} // end testPeptide

} // end BioX class
