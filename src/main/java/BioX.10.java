import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.util.ArrayList;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.awt.GLJPanel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * Main window controller acting as action, GL, key, mouse and component listener. All model and
 * view state is kept in static fields shared by every handler.
 */
public class BioX extends WindowAdapter
        implements ActionListener, GLEventListener, KeyListener, MouseListener,
        MouseMotionListener, ComponentListener {

    /**
     * Shared atom list of the current model, read in index order by every handler. An empty list
     * means no model yet.
     */
    static ArrayList<Atom> atom = new ArrayList<>(200);
    static ArrayList<MetalList> metalList = new ArrayList<>(50);
    static JFrame frame;
    static GLJPanel panel;
    static JTextArea logText;
    static MetalList currmet;
    static Metal metal = new Metal();

    static int frameWidth = 1200;
    static int frameHeight = 800;
    static int posX = 15;
    static int posY = 30;
    static float[] backColor = new float[4];
    static float[] gradientColorTop = new float[4];
    static float[] gradientColorBottom = new float[4];

    static JMenuItem workingSetRadius;
    static JCheckBoxMenuItem backgroundGradient;

    static String oldresname = "";
    static String growLabel = "";
    static String newResName = "";
    static String bioVersion = " BioX 4.6";

    static Atom atom1 = null;
    static Atom atom2 = null;
    static Atom torsAtom1 = null;
    static Atom torsAtom2 = null;
    static Atom torsAtom3 = null;
    static Atom torsAtom4 = null;
    static Atom clickAtom = null;
    static Atom clipCenterAtom = null;
    static Atom wsetAtom = null;

    /**
     * Mode and display flags shared by all handlers. Click modes set clickAtomFlag or
     * clickBondFlag plus one mode flag, after resetFlags() is called.
     */
    static boolean anaglyphFlag = false;
    static boolean bumpFlag = false;
    static boolean clickAtomFlag = false;
    static boolean clickBondFlag = false;
    static boolean changeResidueFlag = false;
    static boolean clipFlag = false;
    static boolean clipAtomFlag = false;
    static boolean changeFFTypeFlag = false;
    static boolean defineWorkingSetFlag = false;
    static boolean forceFieldFlag = true;
    static boolean findResFlag = false;
    static boolean fragmentFlag = false;
    static boolean growModeFlag = false;
    static boolean initializeFlag = false;
    static boolean invertFlag = false;
    static boolean mutateFlag = false;
    static boolean peptGrow = true;
    static boolean peptideModel = false;
    static boolean stereoFlag = false;
    static boolean sliceFlag = false;
    static boolean setDefinedFlag = false;
    static boolean selectAtomFlag = false;
    static boolean undoFlag = false;
    static boolean workingSetFlag = false;
    static boolean gradientFlag = false;

    static double bumpFact;
    static double clipRadius;
    static double psi;
    static double phi;
    static double slice;

    static int drawingType;
    static int displayType = 0;
    static int findResNumber = 0;
    static int growInd = 0;
    static int growNum = 0;
    static int invertAtomInd = 0;
    static int modelPart = 0;
    static int nsel = 0;
    static int ncall = 0;
    static int oldresnum = 0;    
    static int numResidues;
    static int newResNum;
    // Custom menu handlers:
    // Add carboxyl group
    private void addCarboxylEnd(ActionEvent evt) {
        Model.addCOOEnd();
        transferToDisplay();
        panel.display();
    }

    // Mutate amino acid
    private void mutateAminoAcidAction(ActionEvent evt) {
        resetFlags(); // reset flags before processing
        clickAtomFlag = true;
        mutateFlag = true;
        frame.setTitle("Click atom in the residue to be mutated");
    }

    // Change residue
    private void changeResidueAction(ActionEvent evt) {
        // With several residues the user picks one by clicking. With a single residue the change
        // applies to atom 0's residue at once, so the atom list must not be empty.
        if (numResidues > 1) {
            resetFlags(); // reset flags before processing
            clickAtomFlag = true;
            changeResidueFlag = true;
            frame.setTitle("Click atom in the residue to be changed");
        } else {
// call the change residue dialog
            clickAtom = atom.get(0);
            int which = ChangeResidueDialog.showDialog(frame, frame);
            // A dialog result of 0 means the change was declined and no atom is touched.
            if (which != 0) {
// change accepted
// check if this is a polypeptide and changing residue number 0
                for (int nn = 0; nn < atom.size(); nn++) {
                    Atom at = atom.get(nn);
                    // In a peptide model only atoms matching both oldresname and oldresnum are
                    // renamed. Otherwise every atom in the model gets the new name and number.
                    if (peptideModel) {
                        if (at.atResName.equals(oldresname) && at.atResNum == oldresnum) {
                            at.atResName = newResName;
                            at.atResNum = newResNum;
                            // Renamed atoms all take the clicked atom's atOrigNum.
                            at.atOrigNum = clickAtom.atOrigNum;
                        }
                    } else {
                        at.atResName = newResName;
                        at.atResNum = newResNum;
                        at.atOrigNum = clickAtom.atOrigNum;
                    }
                }
            }
            clickAtomFlag = false;
            changeResidueFlag = false;
            // clickAtom is atom 0, so the log shows its values as they stand after the loop.
            if (which != 0) {
                logText.append(String.format(" new residue name: %d %s\n",
                        clickAtom.atResNum, clickAtom.atResName));
            }
            frame.setTitle(bioVersion);    // restore initial title
            ligandView();
        }
    }

    // Find residue
    private void findResidueAction(ActionEvent evt) {
        int which = FindResidueDialog.showDialog(frame, frame);
        // Only a result of 1 acts. A residue number of 0 or less skips centering but still
        // redraws.
        if (which == 1) {
            findResFlag = true;
            if (findResNumber > 0) {
                logText.append(String.format(" find/center residue no. %d\n", findResNumber));
                Display.centerResidue();
            }
            transferToDisplay();
            panel.display();
        }
    }

    // Center atom
    private void centerAtomAction(ActionEvent evt) {
        resetFlags(); // reset flags before processing
        clickAtomFlag = true;
        selectAtomFlag = true;
        frame.setTitle("Define new center of rotation by clicking an atom");
    }

    // Center ligand
    private void centerLigandAction(ActionEvent evt) {
        resetFlags();   // reset flags before processing
        // The undo state is taken before centering, so undo returns to the uncentered coordinates.
        Model.prepareUndo();
        undoFlag = true;
        Display.centerLigand();
        transferToDisplay();
        panel.display();
    }

    // Invert stereocenter
    private void invertStereoAction(ActionEvent evt) {
        resetFlags(); // reset flags before processing
        // Undo is captured now, before any atom is clicked. The inversion index and the four
        // torsion atoms are cleared so a new selection starts empty.
        Model.prepareUndo();
        undoFlag = true;
        clickAtomFlag = true;
        invertFlag = true;
        invertAtomInd = 0;
        torsAtom1 = null;
        torsAtom2 = null;
        torsAtom3 = null;
        torsAtom4 = null;
        frame.setTitle("Click atom to invert");
    }

    // Change type
    private void changeForceFieldAction(ActionEvent evt) {
        resetFlags(); // reset flags before processing
        Model.prepareUndo();
        undoFlag = true;
// first show atomic force field type for every atom
        for (int n = 0; n < atom.size(); n++) {
            Atom at = atom.get(n);
            if (at.showIt) {
                at.typeFlag = true;
            }
        }
        // Type labels stay on for visible atoms while the clicking goes on, until <Esc> ends the
        // mode.
        clickAtomFlag = true;
        changeFFTypeFlag = true;
        frame.setTitle("Click atoms to change force field type, <Esc> to end");
        transferToDisplay();
        panel.display();
    }

    // Assign type
    private void assignForceFieldAction(ActionEvent evt) {
// obtain bond types, hybridizations and donor/acceptor flags
        Model.assignBondTypes();
        Model.assignHybrid();
        Model.assignDonorAcceptor();
        AssignRings.assignRings();
// assign types to all atoms
// first reset the types of the visible non-peptide atoms
        for (int n = 0; n < atom.size(); n++) {
            Atom at = atom.get(n);
            at.chargeFlag = false;
            if (!at.isPeptide && at.showIt) {
                at.atFFType = "XX";
            }
        }
// now loop over the atoms and assign terms
        for (int n = 0; n < atom.size(); n++) {
            Atom at = atom.get(n);
            at.nameFlag = false;
            at.typeFlag = true;
            if (at.atFFType.equals("XX") && at.showIt) {
                ForceField.assignForceFieldTypes(at);
            }
        }
        logText.append(" BioX force field types assigned\n");
        // The change report compares input name with force field type for all atoms, including
        // hidden ones.
        if (forceFieldFlag) {
            wlog("\n Changed atom types:\n");
            for (int n = 0; n < atom.size(); n++) {
                Atom at = atom.get(n);
                if (!at.atInputName.equals(at.atFFType)) {
                    wlog(String.format(" Atom %3d: type changed from %-4s to %-4s\n",
                            at.atNum, at.atInputName, at.atFFType));
                }
            }
        }
        transferToDisplay();
        panel.display();
    }

    // Assign charges
    private void assignChargesAction(ActionEvent evt) {
        // The check stops at the first untyped atom, counting hidden atoms too. Atoms before it
        // have already been switched to charge display, and no charges are computed.
        for (int n = 0; n < atom.size(); n++) {
            Atom at = atom.get(n);
            at.chargeFlag = true;
            at.typeFlag = false;
            if (at.atFFType.equals("XX")) {
                JOptionPane.showMessageDialog(null, "Some atoms have no assigned force field types",
                        "Warning", JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        ForceField.gasteigerCharges();
        logText.append(" Gasteiger partial charges assigned\n");
        panel.display();
    }

    // Increments and dielectric function constant
    private void changeIncrAction(ActionEvent evt) {
        IncrementDialog.showDialog(frame, frame);
    }

    // Set charge transfer parameters
    private void chargeTransferAction(ActionEvent evt) {
        CTSettingsDialog.showDialog(frame, frame);
    }

    // Metal-metal interactions
    private static void metalCenterAction(ActionEvent evt) {
        int ind = 0;
// check here if atom types have been assigned
        for (int n = 0; n < atom.size(); n++) {
            Atom at = atom.get(n);
            if (at.showIt && at.atFFType.equals("XX")) {
                JOptionPane.showMessageDialog(null, "Some atoms have no force "
                        + "field types, use <assign force field types> first",
                        "Warning", JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        // The selection counters restart, and the metal count and active metal are reset before
        // the dialog opens. metalList must hold at least one entry for get(0).
        nsel = 0;
        ncall = 0;
        ind = metalList.size();
        Metal.numMetals = metalList.size();
        Metal.actMetal = 0;
        currmet = metalList.get(0);
        metal.metalCenterDialog();
        Display.centerMetal();
    }

    // Stereo option
    private void stereoAction(ActionEvent evt) {
        // Stereo and anaglyph exclude each other. Toggling one always clears the other.
        stereoFlag = !stereoFlag;
        anaglyphFlag = false;
        transferToDisplay();
        panel.display();
    }

    // Stereo-glasses
    private void glassesStereoAction(ActionEvent evt) {
        anaglyphFlag = !anaglyphFlag;
        stereoFlag = false;
        transferToDisplay();
        panel.display();
    }

    // Stereo-glasses type
    private void glassesTypeAction(ActionEvent evt) {
        GlassesDialog.showDialog(frame, frame);
        transferToDisplay();
        panel.display();
    }

    // Show atom labels
    private void atomLabelsAction(ActionEvent evt) {
        resetFlags();
        for (int n = 0; n < atom.size(); n++) {
            Atom at = atom.get(n);
            if (at.showIt) {
                at.nameFlag = true;
            }
        }
        transferToDisplay();
        panel.display();
    }

    // Show partial charges
    private void atomChargesAction(ActionEvent evt) {
        resetFlags();
        for (int n = 0; n < atom.size(); n++) {
            Atom at = atom.get(n);
            if (at.showIt) {
                at.chargeFlag = true;
            }
        }
        transferToDisplay();
        panel.display();
    }

    // Show force field types
    private void forceFieldTypesAction(ActionEvent evt) {
        resetFlags();
        for (int n = 0; n < atom.size(); n++) {
            Atom at = atom.get(n);
            if (at.showIt) {
                at.typeFlag = true;
            }
        }
        transferToDisplay();
        panel.display();
    }

    // Update bond view
    private void updateBondViewAction(ActionEvent evt) {
        Model.assignMultipleBonds();
        transferToDisplay();
        panel.display();
    }

    // Check bumps
    private void bumpCheckAction(ActionEvent evt) {
        bumpFlag = !bumpFlag;
        transferToDisplay();
        panel.display();
    }

    // Bump check factor
    private void bumpCheckFactorAction(ActionEvent evt) {
        BumpCheckDialog.showDialog(frame, frame);
        logText.append(String.format(" bump check factor: %.3f\n", bumpFact));
        transferToDisplay();
        panel.display();
    }

    // Slicing (through)
    private void slicingAction(ActionEvent evt) {
        sliceFlag = !sliceFlag;
        if (sliceFlag) {
            Display.getSlice();
        }
        transferToDisplay();
        panel.display();
    }

    // Slice thickness
    private void thicknessAction(ActionEvent evt) {
        SliceDialog.showDialog(frame, frame);
        // If slicing is on and the thickness is still 0, it defaults to 3.0. getSlice() runs
        // whether slicing is on or not.
        if (sliceFlag && slice == 0.0) {
            slice = 3.0;
        }
        Display.getSlice();
        logText.append(String.format(" slice thickness: %.2f A\n", slice));
        transferToDisplay();
        panel.display();
    }

    // Define working set
    private void defineWSAction(ActionEvent evt) {
        clickAtomFlag = true;
        defineWorkingSetFlag = true;
        frame.setTitle("Click atom as center of working set");
    }

    // Display working set
    private void displayWSAction(ActionEvent evt) {
        if (!setDefinedFlag) {
            JOptionPane.showMessageDialog(null, "No working set defined yet",
                    "Warning", JOptionPane.WARNING_MESSAGE);
        } else {
            workingSetFlag = !workingSetFlag;
        }
        // Labels of all atoms are cleared whenever the display ends up off, including when the
        // warning was shown and the set was never on.
        if (!workingSetFlag) {  // working set display turned off
            for (int n = 0; n < atom.size(); n++) {
                Atom at = atom.get(n);
                at.nameFlag = false;  // cancel all labels for now
            }
        }
        transferToDisplay();
        panel.display();
    }

    // Set working set radius
    private void workingSetRadius(ActionEvent evt) {
        WSRadiusDialog.showDialog(frame, frame);
        Display.defineWorkingSet(wsetAtom);
        panel.display();
    }

    // Clipping on/off
    private void clippingAction(ActionEvent evt) {
        clipFlag = !clipFlag;
        // Turning clipping off makes every atom visible again through atClip. Turning it on only
        // arms a click and clips nothing yet.
        if (!clipFlag) {
            for (int n = 0; n < atom.size(); n++) { // show atoms ok
                Atom at = atom.get(n);
                at.atClip = true;
            }
        } else {
            resetFlags();
            clickAtomFlag = true;
            clipAtomFlag = true;
            frame.setTitle("Click atom as center of clipping region");
        }
        transferToDisplay();
        panel.display();
    }

    // Clipping radius
    private void clippingRadiusAction(ActionEvent evt) {
        ClipDialog.showDialog(frame, frame);
        logText.append(String.format(" clipping radius: %.2f\n", clipRadius));
        // Clip atoms are recomputed only while clipping is on and a center atom has been chosen.
        if (clipFlag && clipCenterAtom != null) {
            Display.getClipAtoms(clipCenterAtom);
        }
        transferToDisplay();
        panel.display();
    }

    // Coloring option
    private void colorAtomAction(ActionEvent evt) {
        String str = "";
        // displayType cycles through 0 to 3 and wraps, e.g. 3 goes to 0.
        displayType++;
        if (displayType > 3) {
            displayType = 0;
        }
        switch (displayType) {
            case 0:
                str = " Color by atom\n";
                break;
            case 1:
                str = " Color by type\n";
                break;
            case 2:
                str = " Color by alpha C\n";
                break;
            case 3:
                str = " Show ligand only\n";
                break;
            default:
                break;
        }
        logText.append(str);
        transferToDisplay();
        panel.display();
    }

    // Line model
    private void lineModelAction(ActionEvent evt) {
        // drawingType values used by the handlers are 1 line, 2 stick, 3 space-filling and 4
        // ribbon.
        drawingType = 1;
        transferToDisplay();
        panel.display();
    }

    // Stick model
    private void stickModelAction(ActionEvent evt) {
        drawingType = 2;
        transferToDisplay();
        panel.display();
    }

    // Space-filling model
    private void spaceFillingModelAction(ActionEvent evt) {
        drawingType = 3;
        transferToDisplay();
        panel.display();
    }

    // Ribbon model
    private void ribbonModelAction(ActionEvent evt) {
        drawingType = 4;
        transferToDisplay();
        panel.display();
    }

    // Ribbon options
    private void ribbonOptionAction(ActionEvent evt) {
        RibbonOptionDialog.showDialog(frame, frame);
        transferToDisplay();
        panel.display();
    }

// Display options
    private void displayOptionActionPerformed(ActionEvent evt) {
        DisplayOptionDialog.showDialog(frame, frame);
        // The frame is 15 wider and 55 taller than the stored size, e.g. 1200 x 800 gives 1215 x
        // 855.
        frame.setSize(frameWidth + 15, frameHeight + 55);
        frame.setLocation(posX, posY);
        transferToDisplay();
        panel.display();
    }

    // Toggle gradient background
    private void backgroundGradientAction(ActionEvent evt) {
        gradientFlag = !gradientFlag;
        backgroundGradient.setState(gradientFlag);
        transferToDisplay();
        panel.display();
    }

    // Gradient background colors
    private void defineBackgroundGradientColorsAction(ActionEvent evt) {
        // Gradient mode is switched on even if both color choosers are cancelled.
        gradientFlag = true;
        backgroundGradient.setState(gradientFlag);
        Color newColor;
        Component comp = (Component) evt.getSource();
        newColor = JColorChooser.showDialog(
                null,
                "Choose top color",
                comp.getBackground());
        // a cancelled chooser returns null and keeps the old color
        if (newColor != null) {
            // getRGBComponents fills the given array with red, green, blue and alpha as floats in
            // the range 0 to 1.
            gradientColorTop = newColor.getRGBComponents(gradientColorTop);
        }
        newColor = JColorChooser.showDialog(
                null,
                "Choose bottom color",
                comp.getBackground());
        if (newColor != null) {
            gradientColorBottom = newColor.getRGBComponents(gradientColorBottom);
        }
        transferToDisplay();  // set values
        panel.display();
    }

    // Background color
    private void backgroundColorActionPerformed(ActionEvent evt) {
        // A solid background turns the gradient off even if the chooser is cancelled.
        gradientFlag = false;
        Color newColor;
        Component comp = (Component) evt.getSource();
        newColor = JColorChooser.showDialog(
                null,
                "Choose new background color",
                comp.getBackground());
        // a cancelled chooser returns null and keeps the old color
        if (newColor != null) {
            backColor = newColor.getRGBComponents(backColor);
        }
        panel.display();
    }

    // Phi/psi peptide parameters
    private void peptideParasAction(ActionEvent evt) {
        int which = PolypeptideDialog.showDialog(frame, frame);
        // An unknown result leaves phi and psi unchanged, but the log still prints the current
        // pair.
        switch (which) {
            case 0:     // alpha helix parameters
                phi = -54.80D;
                psi = -50.40D;
                break;
            case 1:
                phi = -119.0D;
                psi = 113.0D;
                break;
            case 2:
                phi = -139.8D;
                psi = 134.6D;
                break;
            case 3:     // extended structure parameters
                phi = 180.0D;
                psi = 180.0D;
                break;
            default:
                break;
        }
        logText.append(String.format(" Selected values: phi %.2f; psi %.2f\n",
                phi, psi));
        transferToDisplay();
        panel.display();
    }

    // Peptide grow mode
    private void peptideGrowAction(ActionEvent evt) {
        peptGrow = !peptGrow;
        String str;
        if (peptGrow) {
            str = " Polypeptide menu: grow mode set\n";
        } else {
            str = " Polypeptide menu: grow mode disabled\n";
        }
        logText.append(str);
    }

    // Selected peptide
    private void peptideSelectedAction(ActionEvent evt) {
        JMenuItem it = (JMenuItem) evt.getSource();
        String str = it.getText();
        logText.append(String.format(" Peptide chosen: %s\n", str));
        drawingType = 1;
        // Window data is set up once, on the first model built from a menu.
        if (!initializeFlag) {
            initWindowData();
            initializeFlag = true;
        }
        // In mutate mode the flags are kept, because Fragments.mutate() below runs only while
        // mutateFlag is still set. No new undo state is prepared then either.
        if (!mutateFlag) {
            resetFlags();
            Model.prepareUndo();
        }
// now check for grow mode
// here the modelPart is used rather than the peptideModel flag
        if ((modelPart != 0) && peptGrow && !mutateFlag) {
            for (int n = 0; n < atom.size(); n++) {
                Atom at = atom.get(n);
                for (int i = 0; i < at.nb; i++) {
                    // Comparing atNum visits each bond once, from its lower-numbered end, so a
                    // C–Q1 pair is never tested twice.
                    if (at.bond[i].atNum > at.atNum) {
                        Atom at1 = at;
                        Atom at2 = at.bond[i];
// check for sequential C/Q1 nature
                        if ((at1.atInputName.equals("C") && at2.atInputName.equals("Q1"))
                                || (at2.atInputName.equals("C") && at1.atInputName.equals("Q1"))) {
                            atom1 = at1;
                            atom2 = at2;
                            Fragments.getPeptideFragment(str, false);
                            Fragments.addAminoAcid();  // add fragment
                            Model.extractAlphaCAtoms();
                            updateModelSize();
                            validateMenuItems();
                            transferToDisplay();
                            centerModel();
                            panel.display();
                            return;
                        }
                    }
                }
            } // loop over all atoms to find a sequential C/Q1 bond
// here no such bond has been found, so just perform the normal operation
            Fragments.getPeptideFragment(str, true);
            updateModelSize();
        } else {
            Fragments.getPeptideFragment(str, true);
            updateModelSize();
            if (mutateFlag) {
                Fragments.mutate();  // performs the mutation
            }
        }
        ligandView();
        validateMenuItems();
        transferToDisplay();
        centerModel();
        // Ring atoms are assigned only when no protein model is defined.
        if (!peptideModel) {
            Geometry.assignRingAtoms();
        }
        panel.display();
    }

    // Nucleic acids
    private void nucleicSelectedAction(ActionEvent evt) {
        JMenuItem it = (JMenuItem) evt.getSource();
        String str = it.getText();
        logText.append(String.format(" Nucleic chosen: %s\n", str));
        if (!initializeFlag) {
            initWindowData();
            initializeFlag = true;
        }
        resetFlags();
        Model.prepareUndo(); // clear undo buffer, prepare one
        drawingType = 1;
// here we have to check if a RNA fragment has been selected
        if (!str.contains("RNA")) {  // DNA included here
            Fragments.getNucleicFragment(str);
            updateModelSize();
        } else {  // RNA selected
            if (modelPart == 0) {    // start new fragment here
                Fragments.getRNAFragment(str, true);
                updateModelSize();
            } else {  // check if possible to add new residue
// here we check for a sequential P2/O6* bond; if found, the new residue is
// added there, otherwise a new fragment is started
                for (int n = 0; n < atom.size(); n++) {
                    Atom at = atom.get(n);
                    for (int i = 0; i < at.nb; i++) {
                        if (at.bond[i].atNum > at.atNum) {
                            Atom at1 = at;
                            Atom at2 = at.bond[i];
// check for sequential P2/O6* nature
                            if ((at1.atInputName.equals("P2") && at2.atInputName.equals("O6*"))
                                    || (at2.atInputName.equals("P2") && at1.atInputName.equals("O6*"))) {
                                atom1 = at1;
                                atom2 = at2;
                                // The false argument attaches the residue at atom1/atom2 rather
                                // than starting a new structure. The early return skips
                                // ligandView() and ring assignment, as in the peptide grow path.
                                Fragments.getRNAFragment(str, false);
                                Fragments.addRNAFragment();
                                updateModelSize();
                                transferToDisplay();
                                centerModel();
                                panel.display();
                                return;
                            }
                        }
                    }
                } // loop over all atoms to find a sequential P2/O6* bond
// we only get here when no such bond existed
                if (!str.contains("RNA")) {  // DNA selection
                    Fragments.getNucleicFragment(str);
                    updateModelSize();
                } else {    // RNA fragment, start new structure
                    Fragments.getRNAFragment(str, true);
                    updateModelSize();
                }
            } // end else
        }
        ligandView();
        validateMenuItems();
        transferToDisplay();
        centerModel(); // here the new model is centered
        if (!peptideModel) {
            Geometry.assignRingAtoms();
        } // we make sure here that no protein model was defined already
        panel.display();
    }

    // Carbohydrates
    private void carboSelectedAction(ActionEvent evt) {
        boolean flag = false;
        if (atom.size() > 0) {
            flag = true;
        }
        JMenuItem it = (JMenuItem) evt.getSource();
        String str = it.getText();
        logText.append(String.format(" Carbohydrate chosen: %s\n", str));
        if (!initializeFlag) {
            initWindowData();
            initializeFlag = true;
        }
        resetFlags();
        Model.prepareUndo(); // clear undo buffer, prepare one
        drawingType = 1;
        Fragments.getCarboFragment(str);
        updateModelSize();
        ligandView();
        validateMenuItems();
        transferToDisplay();
        centerModel();
        if (!peptideModel) {
            Geometry.assignRingAtoms();
        }
        panel.display();
    }

    // Organic molecules
    private void organicSelectedAction(ActionEvent evt) {
        boolean flag = false;
// check here if there is another model; if not, center the new model
        JMenuItem it = (JMenuItem) evt.getSource();
        String str = it.getText();
        logText.append(String.format(" Organic compound chosen: %s\n", str));
        // flag records whether atoms existed beforehand, so a new model is centered only when it
        // is the first one.
        if (atom.size() > 0) {
            flag = true;
        }
// If there is a number of atoms > 0, then the ring fragment buttons act like the 
// grow button
        resetFlags();
        // These exact names, with atoms already present, switch to bond-click grow mode instead of
        // building a model. Any other name, or an empty model, builds a new fragment below.
        if ((str.equals("Cyclopropane")
                || str.equals("Cyclobutane")
                || str.equals("Cyclopentane")
                || str.equals("Cyclohexane")
                || str.equals("Cyclopentadiene")
                || str.equals("Benzene"))
                && (atom.size() > 0)) {
            fragmentFlag = true;
            clickBondFlag = true;
            growModeFlag = true;
            growInd = 53;   // to differentiate fragments from amino acids
            growLabel = str;
            growNum = 0;
            frame.setTitle(String.format("Click bond to add %s, <ESC> to end, click/<Alt> to place fragment", str));
        } else {
            if (!initializeFlag) {
                initWindowData();
                initializeFlag = true;
            }
            resetFlags();
            Model.prepareUndo(); // clear undo buffer, prepare one
            drawingType = 1;
            Fragments.getOrgFragment(str);
            updateModelSize();
            ligandView();
            validateMenuItems();
            transferToDisplay();
            if (!flag) {
                centerModel();
            }
            if (!peptideModel) {
                Geometry.assignRingAtoms();
            }
            panel.display();
        }
    }

    // Help
    private void helpAction(ActionEvent evt) {
        HelpDialog.showDialog(frame, frame);
    }

    /**
     * No action is taken on resize or on GL teardown.
     */
    @Override
    public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
    }

    @Override
    public void dispose(GLAutoDrawable drawable) {
    }
}
