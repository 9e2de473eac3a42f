import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.awt.GLJPanel;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/*
 * Fields of the BioX class and the action handlers for the toolbar and menu
 * buttons: each handler resets the editing state, sets a mode flag and updates
 * the window title, takes a screen shot, or loads and saves the quick-save files.
 */
public class BioX extends WindowAdapter implements ActionListener,
	       GLEventListener, KeyListener, MouseListener, MouseMotionListener, ComponentListener  {
	      
    /**
     * The numbers are initial capacities, not limits; the lists grow as needed and are shared by
     * all code through these static fields.
     */
    static ArrayList<Atom> atom = new ArrayList<Atom>(200);
    static ArrayList<JCheckBox> ligBox = new ArrayList<JCheckBox>(50);
	static      	   ArrayList<MetalList> metalList  = new ArrayList<MetalList>(50);
    static     	   ArrayList<PairList> nonbondList = new ArrayList<PairList>(10);
    static JFrame frame;
    static Container container;
    static GLJPanel panel; 
    static JPanel ligandPanel = null;
    static JPanel boxArea = null;
	static float screenWidth, screenHeight;
	static String userFilePath;
	static String newType;
	
	/**
	 * The version string is also the plain window title shown whenever no click mode prompt is
	 * active.
	 */
	static String bioVersion    = " BioX 4.6";
	static Atom atom1 = null;
	static Atom atom2 = null;
	static Atom atom3 = null;
	static Atom atom4 = null;
	static Atom torsAtom1 = null;
	static Atom torsAtom2 = null;
	static Atom torsAtom3 = null;
	static Atom torsAtom4 = null;
	static Atom rotCenter = null;
	static boolean breakFlag = false;
	static boolean clickAtomFlag = false;
	static boolean clickBondFlag = false;
	static boolean connectFlag = false;
	static boolean doubleBondFlag = false;
	static boolean doubleBondWithHFlag = false;
	static boolean defineMolFlag = false;
	static boolean geometryFlag = false;
	static boolean growModeFlag = false;
	static boolean hydBondFlag = false;
	static boolean hydrogenFlag = false;
	static boolean initializeFlag = false;
	static boolean killAtomFlag = false;
	static boolean labelAllFlag = false;
	static boolean labelFlag = false;
	static boolean makeFlag = false;
	static boolean metalFlag = false;
	static boolean nonbondFlag = false;
	static boolean peptideModel = false;
	static boolean quickSaveFlag = false;
	static boolean renameFlag = false;
	static boolean torsionClick = false;
	static boolean torsionFlag = false;
	static boolean residueLabel = false;
	static double modelScale;
	/**
	 * maxSize starts at 0 until a model size has been computed.
	 */
	static double maxSize = 0.0D;
	static int connectInd = 0;
	static int growInd = 0;
	static int growNum = 0;
	static int geometryInd = 0;
	static int makeInd = 0;
	static int modelPart = 0;
	static int nonbondInd = 0;	
	static int whichMod = 0;

/*
 ***************************************************************************************************************
 *
 *	Button Handlers
 *
 ***************************************************************************************************************
*/

    private void renderButtonAction(ActionEvent evt) { 
		// The container position is taken before the file dialog opens and is used for the capture
		// after it closes, so moving the window while the dialog is open shifts what gets
		// captured.
		Point pt = container.getLocationOnScreen();
		String fileDirectory = System.getProperty("user.dir");
		FileDialog file = new FileDialog(frame,"Define output file for screen shot", FileDialog.SAVE);
		file.setDirectory(fileDirectory);
		file.setVisible(true);
		String outName = file.getFile();
		// getFile returns null when the dialog is cancelled; nothing is written then.
		if (outName == null) return;
		fileDirectory  = file.getDirectory();
		file.dispose();
		File f = new File(fileDirectory, outName);
		try {
			// The capture starts 55 pixels below the container's top-left corner and is 50 pixels
			// shorter than screenHeight, so a screenHeight of 800 gives a 750-pixel-high image;
			// the float sizes are truncated to int.
			Rectangle rect = new Rectangle(pt.x, pt.y+55,(int)screenWidth, (int)screenHeight - 50);
			// Robot copies the pixels now on screen, so anything covering the panel ends up in the
			// image.
			BufferedImage img = new Robot().createScreenCapture(rect);
			ImageIO.write(img, "png", f);
		} catch (Exception ex) {
			// Every failure, whether from Robot or from ImageIO.write, ends in this one warning.
			JOptionPane.showMessageDialog(null, "Could not open output file", "Warning", JOptionPane.WARNING_MESSAGE);
		}
    }

    private void torsionButtonAction(ActionEvent evt) {    
        // All four torsion atoms are cleared so a new bond click starts a fresh selection.
        if (atom.isEmpty()) return;
		resetFlags();
		clickBondFlag = true;
		torsionClick = true;
		torsAtom1 = null;
		torsAtom2 = null;
		torsAtom3 = null;
		torsAtom4 = null;
		frame.setTitle("Click a bond");
    }  

    private void torsionPlusButtonAction(ActionEvent evt) {    
        // Torsion steps act only after a torsion has been set up; 1 and -1 give the two directions
        // of rotation.
        if (torsionFlag) {
	           Display.torsionControl(1);
			   transferToDisplay();
			   panel.display();
        }
    }  

    private void torsionMinusButtonAction(ActionEvent evt) {    
        if (torsionFlag) {
	           Display.torsionControl(-1);
			   transferToDisplay();
			   panel.display();
        }
    }  

    private void geometryButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		clickAtomFlag = true;
		geometryFlag = true;
		// geometryInd counts the atoms clicked so far and must restart at 0 for each measurement.
		geometryInd = 0;
		atom1 = null;
		atom2 = null;
		atom3 = null;
		atom4 = null;
		frame.setTitle("Click 2, 3 or 4 atoms, click <Esc> to end");
    }  

    private void interDistButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		Model.prepareUndo();
		clickAtomFlag = true;
		nonbondFlag = true;
		// nonbondInd restarts at 0 so the next click is taken as the first atom of a pair.
		nonbondInd = 0;
		frame.setTitle("Click atom pairs to mark or to delete nonbonded distances, <Esc> to end");
    }  

    private void labelOneButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		clickAtomFlag = true;
		labelFlag = true;
		frame.setTitle("Click atoms to label, <Esc> to end");
    }  

    private void labelAllButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		labelAllFlag = true;
		transferToDisplay();
		panel.display();
    }  

    private void labelResidueButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		// Residue labels are only switched on for peptide models; the panel is redrawn either way.
		// resetFlags is not called here, so an active click mode stays active.
		if (peptideModel) residueLabel = true;
		panel.display();
    }  

    private void centerButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		// modelScale and maxSize are kept across Model.prepareUndo and written back afterwards, so
		// centering runs with the scale and size that were in effect when the button was pressed.
		double oldScale = modelScale;
		double oldMax = maxSize;
		Model.prepareUndo();
		modelScale = oldScale;
		maxSize = oldMax;
		transferToDisplay();
		centerModel();
		panel.display();
    }  

    private void makeBondButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		Model.prepareUndo();
		clickAtomFlag = true;
		makeFlag = true;
		// makeInd restarts at 0 so the next click is taken as the first atom of the bond.
		makeInd = 0;
		frame.setTitle("Click first atom of a new bond, <ESC> to end");
    }   

    private void breakBondButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		Model.prepareUndo();
		clickBondFlag = true;
		breakFlag = true;
		frame.setTitle("Click bonds to delete, <Esc> to end");
    }   

    private void rotCenterButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		clickAtomFlag = true;
		defineMolFlag = true;
		frame.setTitle("Click an atom to select a molecule and its center of rotation");
    }   

    private void addSingleHButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		Model.prepareUndo();
		clickAtomFlag = true;
		hydrogenFlag = true;
		frame.setTitle("Click atoms to add H atom(s), <ESC> to end");
    }   

    private void deleteAtomButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		Model.prepareUndo();
		hydBondFlag = false;
		// Nonbonded distance marks are cleared as soon as delete mode starts, even if no atom is
		// deleted afterwards.
		nonbondList.clear();
		clickAtomFlag = true;
		killAtomFlag = true;
		frame.setTitle("Click atoms to delete, <Esc> to end");
    } 

    private void deposit1ButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		// The deposit buttons do nothing on an empty model; slots 1 to 4 match the retrieve
		// buttons.
		Model.saveModel(1);
	}

    private void retrieve1ButtonAction(ActionEvent evt) {    
		// Each retrieve button reads its own numbered file from the BioXLibrary folder under
		// userFilePath; there is no empty-model check, because loading fills the model.
		String filePath = userFilePath + "/BioXLibrary/BioX.sav1";
	    File file = new File(filePath);
		// A missing file leaves the current model and flags untouched.
		if (!file.exists()) {
				     JOptionPane.showMessageDialog (null,
							        "Could not open file <BioX.sav1>",
						                "Error",
							         JOptionPane.ERROR_MESSAGE);
	                return;
        }
		resetFlags();
		// quickSaveFlag is true only while the window data is reset, the file is read and the menu
		// items are checked; it is cleared before the title, size and display are updated.
		quickSaveFlag = true;
        initWindowData();
		Model.readCoordinates(file);
	    validateMenuItems();
		quickSaveFlag = false;
		frame.setTitle(bioVersion);
        // The model size is updated before the transfer and centering so both work from the newly
        // loaded atoms.
        updateModelSize();
		transferToDisplay();
		centerModel();
		panel.display();
	}

    private void deposit2ButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		Model.saveModel(2);
	}

    private void retrieve2ButtonAction(ActionEvent evt) {    
		String filePath = userFilePath + "/BioXLibrary/BioX.sav2";
	    File file = new File(filePath);
		if (!file.exists()) {
				     JOptionPane.showMessageDialog (null,
							        "Could not open file <BioX.sav2>",
						                "Error",
							         JOptionPane.ERROR_MESSAGE);
	                return;
        }
		resetFlags();
		quickSaveFlag = true;
        initWindowData();
		Model.readCoordinates(file);
	    validateMenuItems();
		quickSaveFlag = false;
		frame.setTitle(bioVersion);
        updateModelSize();
		transferToDisplay();
		centerModel();
		panel.display();
	}

    private void deposit3ButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		Model.saveModel(3);
	}

    private void retrieve3ButtonAction(ActionEvent evt) {    
		String filePath = userFilePath + "/BioXLibrary/BioX.sav3";
	    File file = new File(filePath);
		if (!file.exists()) {
				     JOptionPane.showMessageDialog (null,
							        "Could not open file <BioX.sav3>",
						                "Error",
							         JOptionPane.ERROR_MESSAGE);
	                return;
        }	
		resetFlags();
		quickSaveFlag = true;
        initWindowData();
		Model.readCoordinates(file);
	    validateMenuItems();
		quickSaveFlag = false;
		frame.setTitle(bioVersion);
        updateModelSize();
		transferToDisplay();
		centerModel();
		panel.display();
	}

    private void deposit4ButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		Model.saveModel(4);
	}

    private void retrieve4ButtonAction(ActionEvent evt) {    
		String filePath = userFilePath + "/BioXLibrary/BioX.sav4";
	    File file = new File(filePath);
		if (!file.exists()) {
				     JOptionPane.showMessageDialog (null,
							        "Could not open file <BioX.sav4>",
						                "Error",
							         JOptionPane.ERROR_MESSAGE);
	                return;
        }	
		resetFlags();
		quickSaveFlag = true;
        initWindowData();
		Model.readCoordinates(file);
	    validateMenuItems();
		quickSaveFlag = false;
		frame.setTitle(bioVersion);
        updateModelSize();
		transferToDisplay();
		centerModel();
		panel.display();
	}

    private void deleteAllButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		// The undo snapshot is taken before any list is cleared, so the whole model can be brought
		// back.
		Model.prepareUndo();
	    hydBondFlag = false;
		nonbondList.clear();
		torsionFlag = false;
		metalFlag = false;
		atom.clear();
		metalList.clear();
		ligBox.clear();
		// boxArea may still be null if no ligand boxes were ever built.
		if (boxArea != null) boxArea.removeAll();
		modelPart = 0;
		whichMod = 0;
		rotCenter = null;
		// With initializeFlag false and modelPart and whichMod at 0, the next model loaded starts
		// with no earlier parts.
		initializeFlag = false;
		frame.setTitle(bioVersion);
		updateModelSize();
		// revalidate is needed after components are removed so the panel lays out again before it
		// is repainted.
		ligandPanel.revalidate();
		ligandPanel.repaint();
		transferToDisplay();
		panel.display();
    }

    private void doubleBondButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		clickBondFlag = true;
		doubleBondFlag = true;
		frame.setTitle("Click bonds to change type, <Esc> to end");
    }

    private void dbWithHButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		clickBondFlag = true;
		doubleBondWithHFlag = true;
		frame.setTitle("Click bonds to change type, <Esc> to end");
    }

    private void connectButtonAction(ActionEvent evt) {    
        // Joining parts needs at least two model parts; with one or none the current mode is left
        // unchanged.
        if (atom.isEmpty() || (modelPart <= 1)) return;
		resetFlags();
        if (modelPart > 1) {
		    connectFlag = true;
		    clickBondFlag = true;
		    // connectInd restarts at 0 so the next click is taken as the first terminal bond.
		    connectInd = 0;
		    frame.setTitle("Click first terminal bond");
		}
    }

    private void carbonylButtonAction(ActionEvent evt) {    
		resetFlags();
		Model.prepareUndo();
		clickBondFlag = true;
		// The fragment buttons skip the empty-model check, so growing can start on an empty model.
		// growInd picks the fragment: 1 to 9 for the small groups and 20 for the sulfonamide.
		// growNum restarts at 0 for each new fragment mode.
		growModeFlag = true;
		growInd  = 1;
		growNum  = 0;
		frame.setTitle("Click bonds to add C=O, <Esc> to end, click/<Alt> to place fragment");
    }

    private void ethyleneButtonAction(ActionEvent evt) {    
		resetFlags();
		Model.prepareUndo();
		clickBondFlag = true;
		growModeFlag = true;
		growInd  = 2;
		growNum  = 0;
		frame.setTitle("Click bonds to add C=C, <Esc> to end, click/<Alt> to place fragment");
    }

    private void methanButtonAction(ActionEvent evt) {    
		resetFlags();
		Model.prepareUndo();
		clickBondFlag = true;
		growModeFlag = true;
		growInd  = 3;
		growNum  = 0;
		frame.setTitle("Click bonds to add CH4, <Esc> to end, click/<Alt> to place fragment");
    }

    private void aminButtonAction(ActionEvent evt) {    
		resetFlags();
		Model.prepareUndo();
		clickBondFlag = true;
		growModeFlag = true;
		growInd  = 4;
		growNum  = 0;
		frame.setTitle("Click bonds to add NH3, <Esc> to end, click/<Alt> to place fragment");
    }

    private void nitroButtonAction(ActionEvent evt) {    
		resetFlags();
		Model.prepareUndo();
		clickBondFlag = true;
		growModeFlag = true;
		growInd  = 5;
		growNum  = 0;
		frame.setTitle("Click bonds to add NO2, <Esc> to end, click/<Alt> to place fragment");
    }

    private void waterButtonAction(ActionEvent evt) {    
		resetFlags();
		Model.prepareUndo();
		clickBondFlag = true;
		growModeFlag = true;
		growInd  = 6;
		growNum  =   0;
		frame.setTitle("Click bonds to add H2O, <Esc> to end, click/<Alt> to place fragment");
    }

    private void acidButtonAction(ActionEvent evt) {    
		resetFlags();
		Model.prepareUndo();
		clickBondFlag = true;
		growModeFlag = true;
		growInd  = 7;
		growNum  = 0;
		frame.setTitle("Click bonds to add COO-, <Esc> to end, click/<Alt> to place fragment");
    }

    private void conButtonAction(ActionEvent evt) {    
		resetFlags();
		Model.prepareUndo();
		clickBondFlag = true;
		growModeFlag = true;
		growInd  = 8;
		growNum  = 0;
		frame.setTitle("Click bonds to add CON, <Esc> to end, click/<Alt> to place fragment");
    }

    private void ncoButtonAction(ActionEvent evt) {    
		resetFlags();
		Model.prepareUndo();
		clickBondFlag = true;
		growModeFlag = true;
		growInd  = 9;
		growNum  = 0;
		frame.setTitle("Click bonds to add NCO, <Esc> to end, click/<Alt> to place fragment");
    }

    private void sulfonamidButtonAction(ActionEvent evt) {    
		resetFlags();
		Model.prepareUndo();
		clickBondFlag = true;
		growModeFlag = true;
		growInd  = 20;
		growNum  = 0;
		frame.setTitle("Click bonds to add sulfonamid, <Esc> to end, click/<Alt> to place fragment");
    }

    private void CAtomButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		Model.prepareUndo();
		// newType holds the element symbol written into clicked atoms; Cl and Br are the
		// two-letter ones.
		newType = "C";
		renameFlag = true;
		clickAtomFlag = true;
		frame.setTitle("Change clicked atoms to C, <Esc> to end");
    }

    private void NAtomButtonAction(ActionEvent evt) {   
        if (atom.isEmpty()) return; 
		resetFlags();
		Model.prepareUndo();
		newType = "N";
		renameFlag = true;
		clickAtomFlag = true;
		frame.setTitle("Change clicked atoms to N, <Esc> to end");
    }

    private void OAtomButtonAction(ActionEvent evt) {  
        if (atom.isEmpty()) return;  
		resetFlags();
		Model.prepareUndo();
		newType = "O";
		renameFlag = true;
		clickAtomFlag = true;
		frame.setTitle("Change clicked atoms to O, <Esc> to end");
    }

    private void HAtomButtonAction(ActionEvent evt) {   
        if (atom.isEmpty()) return; 
		resetFlags();
		Model.prepareUndo();
		newType = "H";
		renameFlag = true;
		clickAtomFlag = true;
		frame.setTitle("Change clicked atoms to H, <Esc> to end");
    }

    private void PAtomButtonAction(ActionEvent evt) {   
        if (atom.isEmpty()) return; 
		resetFlags();
		Model.prepareUndo();
		newType = "P";
		renameFlag = true;
		clickAtomFlag = true;
		frame.setTitle("Change clicked atoms to P, <Esc> to end");
    }

    private void SAtomButtonAction(ActionEvent evt) { 
        if (atom.isEmpty()) return;   
		resetFlags();
		Model.prepareUndo();
		newType = "S";
		renameFlag = true;
		clickAtomFlag = true;
		frame.setTitle("Change clicked atoms to S, <Esc> to end");
    }

    private void FAtomButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		Model.prepareUndo();
		newType = "F";
		renameFlag = true;
		clickAtomFlag = true;
		frame.setTitle("Change clicked atoms to F, <Esc> to end");
    }

    private void ClAtomButtonAction(ActionEvent evt) {    
        if (atom.isEmpty()) return;
		resetFlags();
		Model.prepareUndo();
		newType = "Cl";
		renameFlag = true;
		clickAtomFlag = true;
		frame.setTitle("Change clicked atoms to Cl, <Esc> to end");
    }

    private void BrAtomButtonAction(ActionEvent evt) { 
        if (atom.isEmpty()) return; 
		resetFlags();
		Model.prepareUndo();
		newType = "Br";
		renameFlag = true;
		clickAtomFlag = true;
		frame.setTitle("Change clicked atoms to Br, <Esc> to end");
    }

    private void XAtomButtonAction(ActionEvent evt) { 
        if (atom.isEmpty()) return; 
		resetFlags();
		Model.prepareUndo();
		// X uses a general title because no element symbol is shown for it.
		newType = "X";
		renameFlag = true;
		clickAtomFlag = true;
		frame.setTitle("Click atoms to change type, <Esc> to end");
    }

}
