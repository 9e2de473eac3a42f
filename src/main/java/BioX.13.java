import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.util.ArrayList;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.awt.GLJPanel;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * All state is static and shared by the listener methods. Each click mode is a flag, and
 * mouseClicked tests the flags in a fixed order, so the first one set wins.
 */
public class BioX extends WindowAdapter implements ActionListener, GLEventListener, KeyListener,
        MouseListener, MouseMotionListener, ComponentListener {

    /**
     * List order decides which atom wins a click when several overlap on screen.
     */
    static ArrayList<Atom> atom = new ArrayList<Atom> (200);
    /**
     * Nonbond pairs refer to atoms by atNum, not by object.
     */
    static ArrayList<PairList> nonbondList = new ArrayList<PairList> (10);
    static ArrayList<TorsionList> bondList = new ArrayList<TorsionList> (20);

    static JFrame frame;
    static GLJPanel panel;
    static JTextArea logText;

    /**
     * The bondList entry picked by the last successful torsion click.
     */
    static TorsionList actBond;

    static String newType;
    static String atomLabel = "";
    static String oldresname = "";
    static String newFFType = "";

    static String bioVersion = " BioX 4.6";

    /**
     * atom1 to atom4 hold the clicked atoms for whichever mode is active; geometry, nonbond, make,
     * add-atom, invert and connect all reuse them.
     */
    static Atom atom1 = null;
    static Atom atom2 = null;
    static Atom atom3 = null;
    static Atom atom4 = null;

    static Atom torsAtom1 = null;
    static Atom torsAtom2 = null;
    static Atom torsAtom3 = null;
    static Atom torsAtom4 = null;
    static Atom rotCenter = null;
    static Atom clickAtom = null;
    static Atom clickBond1 = null;
    static Atom clickBond2 = null;
    static Atom refAtom = null;
    static Atom clipCenterAtom = null;
    static Atom wsetAtom = null;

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
    static boolean defineWorkingSetFlag = false;
    static boolean geometryFlag = false;
    static boolean growModeFlag = false;
    static boolean hydrogenFlag = false;
    static boolean killAtomFlag = false;
    static boolean invertFlag = false;
    static boolean keepMolFlag = false;
    static boolean renameMolFlag = false;
    static boolean labelFlag = false;
    static boolean makeFlag = false;
    static boolean mutateFlag = false;
    static boolean nonbondFlag = false;
    static boolean peptideModel = false;
    static boolean renameFlag = false;
    static boolean removeMolFlag = false;
    static boolean ringFlag = false;
    static boolean setDefinedFlag = false;
    static boolean selectAtomFlag = false;
    static boolean torsionClick = false;
    static boolean torsionFlag = false;
    static boolean zoneRefinementFlag = false;

    static double ang;
    static double dis;
    static double tor;
    static double wsRadius;

    static int addAtomInd = 0;
    static int atomPart;
    /**
     * Pixels of slack beyond the bond length in the ellipse hit test of mouseClicked.
     */
    static int bondHit = 4;
    static int connectInd = 0;
    static int connectPart = 0;
    static int displayType = 0;
    static int ffType = 0;
    static int geometryInd = 0;
    static int invertAtomInd = 0;
    /**
     * +1 when the chosen bondList entry runs from the far to the near clicked atom, -1 when it
     * matched reversed.
     */
    static int moveDir = 0; // torsion direction
    static int makeInd = 0;
    static int modelPart = 0;
    static int mutateLast = 0;
    static int nonbondInd = 0;
    static int numFit = 0;
    static int oldresnum = 0;
    static int ref = 0;
    static int fit = 0;
    static int valid = 0;

    static int selectedPart = 0;
    static int whichMod = 0;
    static int workSel = 0;

    static int bondLimit = 300; // determines when extensive computations are skipped
    static boolean zoneSelectFlag = false;

    /**
     * A click picks an atom when clickAtomFlag is set, otherwise a bond when clickBondFlag is set;
     * the two are never both tried.
     */
    @Override
    public void mouseClicked (MouseEvent e) {

        TorsionList pb = null;

        Atom at, at1, at2, at3;

        int i, n, nn, m, h = 0, x = 0, y = 0, ind, k, atnum, nb1 = 0, nb2 = 0, which, atpart;
        int which1;

        double ax, ay, bx, by, dist, d1, d2;

        String atnam, str;
        String[] s;
        boolean flag;
        PairList bl;
        // Cleared on every click so the grow-mode test at the end sees only this click's hit.
        clickAtom = null;
        clickBond1 = null;
        clickBond2 = null;
        if (clickAtomFlag) { // containing do..while(false) statements to make breaks work
            x = e.getX();
            y = e.getY();
            h = panel.getSize().height;
            // Mouse y counts down from the top of the panel; flipping it puts the click in the
            // same bottom-origin frame as at.px and at.py.
            y = h - y;
            for (n = 0; n < atom.size(); n++) {
                at = atom.get(n);
                if (displayType == 3 && at.isPeptide) {
                    continue;
                }
                // 8 × 8 box centred on the click. The first atom in list order whose projected
                // point lies inside wins, so overlapping atoms resolve to the lower index.
                Rectangle r = new Rectangle(x - 4, y - 4, 8, 8);
                if (r.contains(at.px, at.py)) { // shortcut with AWT rectangle
                    clickAtom = at;// clicked atom is within 4 pixels of the click
                    break;
                }
            }
            // Mode branches leave this single-pass loop with break, which lands on the redraw at
            // the end of the method; a return skips that redraw.
            do {
            if (clickAtom != null) { //is within atom
                if (geometryFlag) {
                    // geometryInd counts the picked atoms 1 to 4 into atom1 to atom4; once four
                    // are picked, further clicks in this mode change nothing.
                    if (geometryInd < 4) {
                        geometryInd++;
                        flag = false;
                        switch (geometryInd) {
                            case 1:
                                flag = false;
                                break;
                            case 2:
                                if (clickAtom == atom1) {
                                    flag = true;
                                }
                                break;
                            case 3:
                                if (clickAtom == atom1 || clickAtom == atom2) {
                                    flag = true;
                                }
                                break;
                            case 4:
                                if (clickAtom == atom1 || clickAtom == atom2 || clickAtom == atom3) {
                                    flag = true;
                                }
                                break;
                        }
                        if (flag) {
                            JOptionPane.showMessageDialog(null, "Same atom clicked twice !", "Warning", 2);
                            geometryInd--;
                            // This break leaves the loop, not a switch. geometryInd has already
                            // been stepped back, so the same slot is asked for again.
                            break;
                        }
                        switch (geometryInd) {
                            case 1:
                                atom1 = clickAtom;
                                break;
                            case 2:
                                atom2 = clickAtom;
                                break;
                            case 3:
                                atom3 = clickAtom;
                                break;
                            case 4:
                                atom4 = clickAtom;
                                break;
                        }
                        clickAtom.nameFlag = true;
                        break;
                    }
                } else if (nonbondFlag) {
                    switch (nonbondInd) {
                        case 0:
                        case 2:
                            atom1 = clickAtom;
                            nonbondInd = 1;
                            clickAtom.nameFlag = true;
                            break;
                        case 1:
                            if (clickAtom != atom1) { // prevent atom to pair with itself
                                nonbondInd = 0;
                                clickAtom.nameFlag = true;
                            } else {
                                // nonbondInd stays 1, so the next click still completes the pair
                                // with atom1.
                                break; // prevent clicking the same atom twice
                            }
                            for (i = 0; i < clickAtom.nb; i++) { // check for covalent bond
                                if (clickAtom.bond[i] == atom1) {
                                    // nonbondInd is already 0 here, so a bonded pair ends the
                                    // attempt; this return skips the redraw.
                                    return; // covalent bond, no nonbond
                                }
                            }
                            flag = false;
                            // Pairs are matched by atNum in either order. Clicking an existing
                            // pair again removes it, and clicking a new pair adds it.
                            for (k = 0; k < nonbondList.size(); k++) { // check if pair is in list
                                bl = nonbondList.get(k);
                                if (clickAtom.atNum == bl.nat1 && atom1.atNum == bl.nat2
                                        || clickAtom.atNum == bl.nat2 && atom1.atNum == bl.nat1) {
                                    nonbondList.remove(k); // remove by finding a pair in list
                                    flag = true;
                                }
                            }
                            if (!flag) {
                                bl = new PairList(); // place new pair into list
                                bl.nat1 = clickAtom.atNum;
                                bl.nat2 = atom1.atNum;
                                nonbondList.add(bl);
                            }
                            break;
                    }
                    break;
                } else if (labelFlag) {
                    clickAtom.nameFlag = true;
                    break;
                } else if (makeFlag) {
                    // This runs before makeInd advances, so both the first and the second atom are
                    // refused at four bonds. Bond lists are handled as four slots elsewhere in
                    // this method.
                    if (clickAtom.nb == 4) {
                        str = String.format("Already 4 bonds to atom %d %s\n", clickAtom.atNum, clickAtom.atName);
                        JOptionPane.showMessageDialog(null, str, "Warning", 2);
                        clickAtomFlag = false;
                        makeFlag = false;
                        makeInd = 0;
                        frame.setTitle(bioVersion);
                        return;
                    }
                    makeInd++;
                    if (makeInd == 1) {
                        clickAtom.nameFlag = true;
                        atom1 = clickAtom;
                        frame.setTitle("Click second atom of new bond");
                        break;
                    } else if (makeInd == 2) {
                        if (clickAtom != atom1) {
                            clickAtom.nameFlag = true;
                            n = atom1.nb;
                            // The new bond goes into the next free slot on both atoms with order
                            // 1, keeping the two lists symmetric.
                            atom1.bond[n] = clickAtom;
                            atom1.bondOrder[n] = 1;
                            atom1.nb++;
                            n = clickAtom.nb;
                            clickAtom.bond[n] = atom1;
                            clickAtom.bondOrder[n] = 1;
                            clickAtom.nb++;
                            // Joining atoms from different parts merges two molecules, so parts,
                            // view parts and rotation centres are rebuilt; a bond inside one part
                            // keeps them.
                            if (atom1.atPart != clickAtom.atPart) {
                                Model.generateMolParts();
                                Model.generateViewParts();
                                Model.rotationCenters();
                            }
                            Model.unconnectedAtoms();
                            rotCenter = null;
                            makeInd = 0;
                            Model.assignHybrid();
                            frame.setTitle("Click first atom of new bond, <ESC> to end");
                        } else {
                            JOptionPane.showMessageDialog(null, "Same atom clicked twice !", "Warning", 2);
                            // Clicking the same atom twice restarts from the first atom.
                            makeInd = 0;
                        }
                        break;
                    }
                } else if (defineMolFlag) {
                    // The undo snapshot is taken before rotCenter and whichMod change.
                    Model.prepareUndo();
                    rotCenter = clickAtom;
                    whichMod = clickAtom.atPart;
                    clickAtomFlag = false;
                    defineMolFlag = false;
                    frame.setTitle(bioVersion);
                    break;
                } else if (hydrogenFlag) {
                    // Only atoms named C, N, S or O receive hydrogens, and how many follows the
                    // current bond count. An atom with 0 or 4 bonds gets none, but the model is
                    // still refreshed.
                    if (clickAtom.atName.equals("C") || clickAtom.atName.equals("N")
                            || clickAtom.atName.equals("S") || clickAtom.atName.equals("O")) {
                        switch (clickAtom.nb) {
                            case 3:
                                Hydrogen.addPyramidal(clickAtom, clickAtom.bond[0], clickAtom.bond[1], clickAtom.bond[2]);
                                break;
                            case 2:
                                which = AddHTwoDialog.showDialog(frame, frame);
                                if (which == 1) {
                                    Hydrogen.addOneHydrogen(clickAtom, clickAtom.bond[0], clickAtom.bond[1]);
                                } else if (which == 2) {
                                    Hydrogen.addTwoHydrogens(clickAtom, clickAtom.bond[0], clickAtom.bond[1]);
                                }
                                break;
                            case 1:
                                if (clickAtom.atName.equals("C")) {
                                    Hydrogen.addThreeHydrogens(clickAtom, clickAtom.bond[0]);
                                } else if (clickAtom.atName.equals("N")) {
                                    which1 = AddHDialog.showDialog(frame, frame);
                                    if (which1 == 1) {
                                        Hydrogen.addTwoHToN(clickAtom, clickAtom.bond[0]);
                                    } else if (which1 == 2) {
                                        Hydrogen.addThreeHydrogens(clickAtom, clickAtom.bond[0]);
                                    }
                                } else if (clickAtom.atName.equals("S") && clickAtom.nb == 1) {
                                    Hydrogen.addMissingSoloHydrogen(clickAtom, "H", "HS", 0.135, 0, -1, 0);
                                } else if (clickAtom.atName.equals("O") && clickAtom.nb == 1) {
                                    Hydrogen.addMissingSoloHydrogen(clickAtom, "H", "HO", 0.135, 0, -1, 0);
                                }
                                break;
                        }
                        Model.unconnectedAtoms();
                        updateModelSize();
                        Model.generateViewParts();
                    }
                    break;
                } else if (killAtomFlag) {
                    // Marks are cleared on every atom first, so only the clicked atom carries mark
                    // 1 when Model.removeAtoms runs.
                    for (n = 0; n < atom.size(); n++) {
                        at = atom.get(n);
                        at.mark = 0;
                    }
                    clickAtom.mark = 1;
                    Model.removeAtoms(false);
                    Model.generateMolParts();
                    Model.generateViewParts();
                    Model.rotationCenters();
                    Model.unconnectedAtoms();
                    rotCenter = null;
                    Model.assignHybrid();
                    Model.testForMetalAtoms();
                    // Multiple-bond assignment runs only while the model has fewer than bondLimit
                    // atoms.
                    if (atom.size() < bondLimit) {
                        Model.assignMultipleBonds();
                    }
                    break;
                } else if (renameFlag) {
                    if (newType.equals("X")) {
                        RenameDialog.showDialog(frame, frame);
                        Display.renameAtomClick();
                        Model.assignHybrid();
                    } else {
                        Display.renameAtomClick();
                    }
                    break;
                } else if (bestFitFlag) {
                    ind = 0;
                    // ind counts how many of ref and fit are already chosen; 0 in either means
                    // that part is not chosen yet.
                    if (ref > 0) {
                        ind++;
                    }
                    if (fit > 0) {
                        ind++;
                    }
                    switch (ind) {
                        case 0:
                            refAtom = clickAtom;
                            ref = clickAtom.atPart;
                            numFit = 1;
                            clickAtom.atFitFrom = true;
                            clickAtom.nameFlag = true;
                            frame.setTitle("Click atom 1 in fitted model");
                            break;
                        case 1:
                            // The first fitted atom must come from a different part than the
                            // reference.
                            if (clickAtom.atPart == ref) {
                                Toolkit.getDefaultToolkit().beep();
                            } else {
                                fit = clickAtom.atPart;
                                at1 = refAtom;
                                at1.atFitTo = clickAtom;
                                valid = ref;
                                clickAtom.nameFlag = true;
                                frame.setTitle("Click atom 2 in reference model");
                            }
                            break;
                        case 2:
                            // valid alternates between ref and fit, so clicks must go reference,
                            // fitted, reference and so on; a click in the wrong part only beeps.
                            if (clickAtom.atPart != valid) {
                                Toolkit.getDefaultToolkit().beep();
                            } else {
                                if (valid == ref) {
                                    // Each reference atom can be used once. refAtom becomes the
                                    // atom waiting for its partner, so its atFitTo is cleared.
                                    if (!clickAtom.atFitFrom) {
                                        numFit++;
                                        refAtom = clickAtom;
                                        clickAtom.atFitFrom = true;
                                        clickAtom.atFitTo = null;
                                        clickAtom.nameFlag = true;
                                        valid = fit;
                                        frame.setTitle(String.format("Click atom %d in fitted model", numFit));
                                    } else {
                                        Toolkit.getDefaultToolkit().beep();
                                    }
                                } else if (valid == fit) {
                                    at1 = refAtom;
                                    // The fitted atom is paired to refAtom through atFitTo, and
                                    // only while refAtom is still unpaired.
                                    if (at1.atFitFrom && at1.atFitTo == null) {
                                        if (!clickAtom.atFitFrom) {
                                            at1.atFitTo = clickAtom;
                                            clickAtom.nameFlag = true;
                                            valid = ref;
                                            // Esc is offered from the fourth reference prompt on,
                                            // so at least three pairs are collected before the fit
                                            // can end.
                                            if (numFit < 3) {
                                                frame.setTitle(String.format("Click atom %d in reference model", numFit + 1));
                                            } else {
                                                frame.setTitle(String.format("Click atom %d in reference model, <Esc> to end", numFit + 1));
                                            }
                                        } else {
                                            Toolkit.getDefaultToolkit().beep();
                                        }
                                    }
                                }
                            }
                            break;
                    }
                    break;
                } else if (zoneRefinementFlag) {
                    Minimize.addZoneResidue();
                    clickAtom.nameFlag = true;
                    break;
                } else if (constraintFlag) {
                    // Shift-click clears constraints on every atom of the clicked part; a plain
                    // click clears only the clicked atom.
                    if (e.isShiftDown()) {
                        int part = clickAtom.atPart;
                        for (n = 0; n < atom.size(); n++) {
                            at = atom.get(n);
                            if (at.atPart == part) {
                                at.constr = 0;
                            }
                        }
                    } else {
                        clickAtom.constr = 0;
                    }
                    break;
                } else if (addAtomFlag) {
                    // The four-bond check applies to the first click only; it is repeated after
                    // the third click, just before the dialog.
                    if (addAtomInd == 0 && clickAtom.nb == 4) {
                        str = String.format("Already 4 bonds to atom %d %s", clickAtom.atNum, clickAtom.atName);
                        JOptionPane.showMessageDialog(null, str, "Warning", 2);
                        clickAtomFlag = false;
                        addAtomFlag = false;
                        addAtomInd = 0;
                        frame.setTitle(bioVersion);
                        return;
                    }
                    addAtomInd++;
                    flag = false;
                    switch (addAtomInd) {
                        case 1:
                            flag = false;
                            // atomPart records the part of the first atom; atoms two and three
                            // must come from the same part.
                            atomPart = clickAtom.atPart;
                            break;
                        case 2:
                            if (clickAtom == atom1) {
                                flag = true;
                            }
                            break;
                        case 3:
                            if (clickAtom == atom1 || clickAtom == atom2) {
                                flag = true;
                            }
                            break;
                    }
                    // A repeated atom ends the whole add-atom mode. A click in another part only
                    // beeps and asks for the same atom again.
                    if (flag) {
                        JOptionPane.showMessageDialog(null, "Same atom or atoms in different models", "Warning", 2);
                        clickAtomFlag = false;
                        addAtomFlag = false;
                        addAtomInd = 0;
                        frame.setTitle(bioVersion);
                        return;
                    }
                    switch (addAtomInd) {
                        case 1:
                            atom1 = clickAtom;
                            clickAtom.nameFlag = true;
                            break;
                        case 2:
                            if (clickAtom.atPart == atomPart) {
                                atom2 = clickAtom;
                                clickAtom.nameFlag = true;
                            } else {
                                addAtomInd--;
                                Toolkit.getDefaultToolkit().beep();
                            }
                            break;
                        case 3:
                            if (clickAtom.atPart == atomPart) {
                                atom3 = clickAtom;
                                clickAtom.nameFlag = true;
                            } else {
                                addAtomInd--;
                                Toolkit.getDefaultToolkit().beep();
                            }
                            break;
                    }
                    if (addAtomInd < 3) {
                        str = String.format("Click connecting atom %d", addAtomInd + 1);
                        frame.setTitle(str);
                    }
                    if (addAtomInd == 3) { // last atom (3) clicked
                        frame.setTitle(bioVersion);
                        if (atom1.nb == 4) {
                            str = String.format("More than 4 bonds to atom %d %s", atom1.atNum, atom1.atName);
                            JOptionPane.showMessageDialog(null, str, "Warning", 2);
                            resetFlags();
                            return;
                        }
                        which = AddAtomDialog.showDialog(frame, frame);
                        if (which == 0) { // cancel button
                            clickAtomFlag = false;
                            addAtomFlag = false;
                            addAtomInd = 0;
                            return;
                        } else {
                            Display.addAtomClick();
                            clickAtomFlag = false;
                            addAtomFlag = false;
                            addAtomInd = 0;
                            updateModelSize();
                            Model.assignHybrid();
                            // dis, ang and tor are logged as they stand after the add-atom dialog
                            // and Display.addAtomClick.
                            logText.append(String.format(" new atom %s at %.2f, %.2f, %.2f\n", atomLabel, dis, ang, tor));
                            frame.setTitle(bioVersion);
                        }
                    }
                    break;
                } else if (removeMolFlag) {
                    for (nn = 0; nn < atom.size(); nn++) {
                        Atom nat = atom.get(nn);
                        nat.mark = 0;
                        // Every atom of the clicked part is marked for removal, and modelPart
                        // drops by one to match.
                        if (nat.atPart == clickAtom.atPart) {
                            nat.mark = 1;
                        }
                    }
                    Model.removeAtoms(false);
                    clickAtomFlag = false;
                    removeMolFlag = false;
                    modelPart--;
                    updateModelSize();
                    Model.generateMolParts();
                    Model.generateViewParts();
                    Model.testForMetalAtoms(); // may no longer contain metal atoms
                    frame.setTitle(bioVersion);
                    testPeptide(); // may not be peptide anymore
                    ligandView();
                    break;
                } else if (keepMolFlag) {
                    for (nn = 0; nn < atom.size(); nn++) {
                        Atom nat = atom.get(nn);
                        nat.mark = 0;
                        // Every atom outside the clicked part is marked, which leaves a single
                        // part, hence modelPart = 1.
                        if (nat.atPart != clickAtom.atPart) {
                            nat.mark = 1;
                        }
                    }
                    Model.removeAtoms(false);
                    clickAtomFlag = false;
                    keepMolFlag = false;
                    modelPart = 1;
                    updateModelSize();
                    Model.testForMetalAtoms(); // may no longer contain metal atoms
                    frame.setTitle(bioVersion);
                    testPeptide(); // may not be peptide anymore
                    ligandView();
                    break;
                } else if (renameMolFlag) {
                    clickAtomFlag = false;
                    renameMolFlag = false;
                    frame.setTitle(bioVersion);
                    break;
                } else if (changeResidueFlag) {
                    which1 = ChangeResidueDialog.showDialog(frame, frame);
                    if (which1 == 0) { // cancel button
                        clickAtomFlag = false;
                        changeResidueFlag = false;
                        frame.setTitle(bioVersion);
                        return;
                    }
                    for (nn = 0; nn < atom.size(); nn++) {
                        at = atom.get(nn);
                        // In a peptide model, every atom in any chain matching oldresname and
                        // oldresnum takes the clicked atom's residue fields; otherwise the whole
                        // clicked part does. The values are read from clickAtom after the dialog
                        // has returned.
                        if (peptideModel) {// all chains
                            if (at.atResName.equals(oldresname) && at.atResNum == oldresnum) {
                                at.atResName = clickAtom.atResName;
                                at.atResNum = clickAtom.atResNum;
                                at.atOrigNum = clickAtom.atOrigNum;
                            }
                        } else { // only the clicked molecule
                            if (clickAtom.atPart == at.atPart) {
                                at.atResName = clickAtom.atResName;
                                at.atResNum = clickAtom.atResNum;
                                at.atOrigNum = clickAtom.atOrigNum;
                            }
                        }
                    }
                    clickAtomFlag = false;
                    changeResidueFlag = false;
                    logText.append(String.format(" new residue name: %d %s\n", clickAtom.atResNum, clickAtom.atResName));
                    frame.setTitle(bioVersion);
                    ligandView();
                    break;
                } else if (invertFlag) {
                    invertAtomInd++;
                    if (invertAtomInd == 1) { // first clicked atom to modify
                        // A stereo centre needs four bonded neighbours; an atom with fewer ends
                        // the mode.
                        if (clickAtom.nb < 4) {
                            JOptionPane.showMessageDialog(null, "This atom is not a stereo center !", "Warning", 2);
                            clickAtomFlag = false;
                            invertFlag = false;
                            invertAtomInd = 0;
                            return;
                        } else {
                            atom1 = clickAtom;
                            clickAtom.nameFlag = true; // invert center
                            frame.setTitle("Click first fixed atom");
                            transferToDisplay();
                            panel.display();
                            // Returning here keeps invertFlag and invertAtomInd set, so the next
                            // click continues the sequence.
                            return;
                        }
                    } else if (invertAtomInd == 2) { // anchor atom of substituents clicked
                        for (i = 0; i < atom1.nb; i++) {
                            if (clickAtom == atom1.bond[i]) {
                                atom2 = clickAtom;
                                clickAtom.nameFlag = true; // first anchor
                                frame.setTitle("Click second fixed atom");
                                transferToDisplay();
                                panel.display();
                                return;
                            }
                        }
                        JOptionPane.showMessageDialog(null, "Atom is not bonded to stereo center !", "Warning", 2);
                        clickAtomFlag = false;
                        invertFlag = false;
                        invertAtomInd = 0;
                        return;
                    } else if (invertAtomInd == 3) { // second anchor atom clicked
                        flag = false;
                        for (i = 0; i < atom1.nb; i++) {
                            // The second fixed atom must be another neighbour of the centre. A
                            // third click that is not ends the mode without a message.
                            if (clickAtom == atom1.bond[i] && clickAtom != atom2) {
                                flag = true;
                                atom3 = clickAtom;
                                clickAtom.nameFlag = true; // second anchor
                                transferToDisplay();
                                panel.display();
                                if (!Display.invertStereoCenter()) {
                                    clickAtomFlag = false;
                                    invertFlag = false;
                                    invertAtomInd = 0;
                                    return;
                                }
                            }
                        }
                    }
                    clickAtomFlag = false;
                    invertFlag = false;
                    invertAtomInd = 0;
                    frame.setTitle(bioVersion);
                    break;
                } else if (changeFFTypeFlag) {
                    ffType = 0;
                    // ffType is picked from the element name; any other element beeps and skips
                    // the dialog.
                    if (clickAtom.atName.equals("C")) {
                        ffType = 1;
                    } else if (clickAtom.atName.equals("H")) {
                        ffType = 2;
                    } else if (clickAtom.atName.equals("N")) {
                        ffType = 3;
                    } else if (clickAtom.atName.equals("O")) {
                        ffType = 4;
                    } else if (clickAtom.atName.equals("S")) {
                        ffType = 5;
                    } else {
                        Toolkit.getDefaultToolkit().beep();
                    }
                    if (ffType != 0) {
                        which1 = ChangeForceFieldDialog.showDialog(frame, frame);
                        if (which1 == 1) // ok button
                        {
                            newFFType = newFFType.trim();
                            // Only the first whitespace-separated token is kept, so an entry of
                            // only spaces gives an empty type.
                            s = newFFType.split("\\s+"); // one or more whitespace characters
                            clickAtom.atFFType = s[0];
                        }
                    }
                    break;
                } else if (defineWorkingSetFlag) {
                    wsetAtom = clickAtom;
                    Display.defineWorkingSet(wsetAtom);
                    clickAtomFlag = false;
                    defineWorkingSetFlag = false;
                    setDefinedFlag = true;
                    logText.append(String.format(" Working set (r = %.1f) includes %d atoms\n", wsRadius, workSel));
                    frame.setTitle(bioVersion);
                    centerWorkingSet();
                    break;
                } else if (clipAtomFlag) {
                    clipCenterAtom = clickAtom;
                    Display.getClipAtoms(clipCenterAtom);
                    clickAtomFlag = false;
                    clipAtomFlag = false;
                    frame.setTitle(bioVersion);
                    break;
                } else if (mutateFlag) {
                    if (Fragments.getChainAtoms()) {
                        // Records atom.size() once the chain atoms have been collected.
                        mutateLast = atom.size();
                        frame.setTitle("Select amino acid from Peptide menu");
                    }
                    break;
                } else if (selectAtomFlag) {
                    Display.centerAtom();
                    clickAtomFlag = false;
                    selectAtomFlag = false;
                    frame.setTitle(bioVersion);
                    break;
                } else if (zoneSelectFlag) { // select residue
                    Solvate.selectZoneResidue(clickAtom);
                }
                break;
            } // end mouse within clickAtom
            } while (false);
        } else if (clickBondFlag) {
            x = e.getX();
            y = e.getY();
            h = panel.getSize().height;
            y = h - y;
            // Hidden atoms are not tested, and neither are peptide atoms when displayType is 3.
            for (n = 0; n < atom.size(); n++) {
                at = atom.get(n);
                if (at.showIt) {
                    if (displayType == 3 && at.isPeptide) {
                        continue;
                    }
                    ax = at.px;
                    ay = at.py;
                    for (i = 0; i < at.nb; i++) {
                        // Each bond is stored on both of its atoms, so testing only toward the
                        // higher atNum visits it once. This relies on atom numbers being unique.
                        if (at.bond[i].atNum > at.atNum) {//only once through
                            bx = at.bond[i].px;
                            by = at.bond[i].py;
                            dist = Math.sqrt((ax - bx) * (ax - bx) + (ay - by) * (ay - by));
                            d1 = Math.sqrt((x - ax) * (x - ax) + (y - ay) * (y - ay));
                            d2 = Math.sqrt((x - bx) * (x - bx) + (y - by) * (y - by));
                            // The bond counts as hit when the click's distances to both ends add
                            // up to at most the bond length plus bondHit, which is an ellipse with
                            // the two atoms as foci. For a 100 pixel bond and bondHit 4, a click
                            // 10 pixels off the midpoint gives 2 × 50.99 = 101.98 and hits, while
                            // 20 pixels off gives 107.7 and misses. So the slack is about 14
                            // pixels at the middle of the bond but only 2 pixels past either end.
                            if (d1 + d2 <= dist + bondHit) {
                                // clickBond2 is always the end nearer the click and clickBond1 the
                                // farther one; the torsion search below depends on this order.
                                if (d1 < d2) {
                                    clickBond2 = at;
                                    clickBond1 = at.bond[i];
                                } else {
                                    clickBond1 = at;
                                    clickBond2 = at.bond[i];
                                }
                                if (torsionClick) {
                                    at1 = clickBond1;
                                    at2 = clickBond2;
                                    if (!at1.showIt && !at2.showIt) {
                                        Toolkit.getDefaultToolkit().beep();
                                        return;
                                    }
                                    Geometry.torsionList(); // creates torsion list
                                    selectedPart = at1.atPart;
                                    if (at1.isPeptide && at2.isPeptide) {
                                        Geometry.specialTorsionList(); // special case for protein backbone
                                        flag = false;
                                        for (m = 0; m < bondList.size(); m++) {
                                            pb = bondList.get(m);
                                            // With at1 the far end and at2 the near end, torsAtom3
                                            // is the nearer clicked atom in both branches. So
                                            // Geometry.connected always starts its walk on the
                                            // side of the bond the user clicked closer to.
                                            if (pb.at2 == at1 && pb.at3 == at2) {
                                                moveDir = 1;
                                                torsAtom1 = pb.at1;
                                                torsAtom2 = pb.at2;
                                                torsAtom3 = pb.at3;
                                                torsAtom4 = pb.at4;
                                                flag = true;
                                                break;
                                            } else if (pb.at2 == at2 && pb.at3 == at1) {
                                                moveDir = -1;
                                                torsAtom1 = pb.at4;
                                                torsAtom2 = pb.at3; // interchange atoms
                                                torsAtom3 = pb.at2;
                                                torsAtom4 = pb.at1;
                                                flag = true;
                                                break;
                                            }
                                        }
                                        if (flag) {
                                            actBond = pb;
                                            for (n = 0; n < atom.size(); n++) {
                                                at = atom.get(n);
                                                at.atConn = false;
                                            }
                                            torsAtom2.atConn = true;
                                            torsAtom3.atConn = true;
                                            ringFlag = false;
                                            Geometry.connected(torsAtom3);
                                            torsionFlag = true;
                                            torsionClick = false;
                                            clickBondFlag = false;
                                            frame.setTitle(bioVersion);
                                            transferToDisplay();
                                            panel.display();
                                            return;
                                        }
                                    } else {
                                        Geometry.torsionListLigand(); // ligands and side chains
                                        flag = false;
                                        for (m = 0; m < bondList.size(); m++) {
                                            pb = bondList.get(m);
                                            // Same matching as the peptide branch; torsAtom3 again
                                            // ends up as the nearer clicked atom.
                                            if (pb.at2 == at1 && pb.at3 == at2) {
                                                moveDir = 1;
                                                torsAtom1 = pb.at1;
                                                torsAtom2 = pb.at2;
                                                torsAtom3 = pb.at3;
                                                torsAtom4 = pb.at4;
                                                flag = true;
                                                break;
                                            } else if (pb.at2 == at2 && pb.at3 == at1) {
                                                moveDir = -1;
                                                torsAtom1 = pb.at4;
                                                torsAtom2 = pb.at3;
                                                torsAtom3 = pb.at2;
                                                torsAtom4 = pb.at1;
                                                flag = true;
                                                break;
                                            }
                                        }
                                        if (flag) {
                                            actBond = pb;
                                            for (n = 0; n < atom.size(); n++) {
                                                at = atom.get(n);
                                                at.atConn = false;
                                            }
                                            torsAtom2.atConn = true;
                                            torsAtom3.atConn = true;
                                            ringFlag = false;
                                            Geometry.connected(torsAtom3);
                                            torsionFlag = true;
                                            torsionClick = false;
                                            clickBondFlag = false;
                                            frame.setTitle(bioVersion);
                                            transferToDisplay();
                                            panel.display();
                                            return;
                                        }
                                    }
                                    JOptionPane.showMessageDialog(null, "No torsion possible for this bond !", "Warning", 2);
                                    frame.setTitle(bioVersion);
                                    torsionFlag = false;
                                    torsionClick = false;
                                    clickBondFlag = false;
                                } else if (breakFlag) {
                                    at1 = clickBond1;
                                    at2 = clickBond2;
                                    // Drop the partner from each atom's list, then pack the
                                    // remaining slots to the front with their orders and clear the
                                    // tail. For bonds A, B, C, empty, removing B gives A, C,
                                    // empty, empty and nb 2.
                                    for (i = 0; i < at1.nb; i++) {
                                        if (at1.bond[i] == at2) {
                                            at1.bond[i] = null;
                                        }
                                    }
                                    n = 0;
                                    for (i = 0; i < 4; i++) {
                                        if (at1.bond[i] != null) {
                                            at1.bond[n] = at1.bond[i];
                                            at1.bondOrder[n] = at1.bondOrder[i];
                                            n++;
                                        }
                                    }
                                    at1.nb = n;
                                    for (i = at1.nb; i < 4; i++) {
                                        at1.bond[i] = null;
                                        at1.bondOrder[i] = 0;
                                    }
                                    for (i = 0; i < at2.nb; i++) {
                                        if (at2.bond[i] == at1) {
                                            at2.bond[i] = null;
                                        }
                                    }
                                    n = 0;
                                    for (i = 0; i < 4; i++) {
                                        if (at2.bond[i] != null) {
                                            at2.bond[n] = at2.bond[i];
                                            at2.bondOrder[n] = at2.bondOrder[i];
                                            n++;
                                        }
                                    }
                                    at2.nb = n;
                                    for (i = at2.nb; i < 4; i++) {
                                        at2.bond[i] = null;
                                        at2.bondOrder[i] = 0;
                                    }
                                    // Breaking a bond may split a molecule, so parts, view parts
                                    // and rotation centres are rebuilt and rotCenter is dropped.
                                    Model.generateMolParts();
                                    Model.generateViewParts();
                                    Model.rotationCenters();
                                    Model.unconnectedAtoms();
                                    rotCenter = null;
                                    updateModelSize();
                                    Model.assignDonorAcceptor();
                                    Model.assignHybrid();
                                    validateMenuItems();
                                } else if (doubleBondFlag) {
                                    at1 = clickBond1;
                                    at2 = clickBond2;
                                    for (i = 0; i < at1.nb; i++) {
                                        if (at1.bond[i] == at2) {
                                            nb1 = i;
                                        }
                                    }
                                    for (i = 0; i < at2.nb; i++) {
                                        if (at2.bond[i] == at1) {
                                            nb2 = i;
                                        }
                                    }
                                    // Each click cycles the order code: single 1 to double 5,
                                    // double 5 to triple 8, triple 8 back to single 1. Any other
                                    // code is left unchanged, and both atoms' copies are written
                                    // so they stay equal.
                                    if (at1.bondOrder[nb1] == 1) { // single bonds become double
                                        at1.bondOrder[nb1] = 5;
                                        at2.bondOrder[nb2] = 5;
                                    } else if (at1.bondOrder[nb1] == 5) { // double bonds become triple
                                        at1.bondOrder[nb1] = 8;
                                        at2.bondOrder[nb2] = 8;
                                    } else if (at1.bondOrder[nb1] == 8) { //triple bonds become single
                                        at1.bondOrder[nb1] = 1;
                                        at2.bondOrder[nb2] = 1;
                                    }
                                    Model.assignHybrid();
                                } else if (doubleBondWithHFlag) {
                                    Display.changeBondWithHTypeClick(clickBond1, clickBond2);
                                } else if (connectFlag) {// connect terminal atoms only
                                    at1 = clickBond1;
                                    at2 = clickBond2;
                                    connectInd++;
                                    // A terminal bond has one end with a single bond. atom1 and
                                    // atom3 get the inner atom, atom2 and atom4 the terminal one;
                                    // if both ends have one bond, at2 is taken as the inner atom.
                                    if (connectInd == 1) { // first terminal bond is clicked
                                        if (at1.nb > 1 && at2.nb > 1) {
                                            JOptionPane.showMessageDialog(null, "Not a valid terminal bond !", "Error", 0);
                                            clickBondFlag = false;
                                            connectFlag = false;
                                            connectInd = 0;
                                            frame.setTitle(bioVersion);
                                            return;
                                        } else if (at1.nb == 1) {
                                            atom1 = at2;
                                            atom2 = at1;
                                        } else if (at2.nb == 1) {
                                            atom1 = at1;
                                            atom2 = at2;
                                        }
                                        connectPart = at1.atPart;
                                        frame.setTitle("Click second terminal bond");
                                        return;
                                    } else if (connectInd == 2) { // second terminal bond is clicked
                                        if (at1.nb > 1 && at2.nb > 1) {
                                            JOptionPane.showMessageDialog(null, "Not a valid terminal bond !", "Error", 0);
                                            clickBondFlag = false;
                                            connectFlag = false;
                                            connectInd = 0;
                                            frame.setTitle(bioVersion);
                                            return;
                                        } else if (at1.nb == 1) {
                                            atom3 = at2;
                                            atom4 = at1;
                                        } else if (at2.nb == 1) {
                                            atom3 = at1;
                                            atom4 = at2;
                                        }
                                        // The second bond must lie in a different part from the
                                        // first, judged by at1 alone.
                                        if (at1.atPart == connectPart) {
                                            JOptionPane.showMessageDialog(null, "Not a valid terminal bond !", "Error", 0);
                                            clickBondFlag = false;
                                            connectFlag = false;
                                            connectInd = 0;
                                            frame.setTitle(bioVersion);
                                            return;
                                        } else {
                                            Display.connectFragment();
                                            frame.setTitle(bioVersion);
                                            updateModelSize();
                                            clickBondFlag = false;
                                            connectFlag = false;
                                            connectInd = 0;
                                            Model.assignHybrid();
                                            if (!peptideModel) {
                                                Geometry.assignRingAtoms();
                                            }
                                            transferToDisplay();
                                            panel.display();
                                            return;
                                        }
                                    }
                                } else if (growModeFlag) {
                                    Display.growBondClick(clickBond1, clickBond2);
                                    // Residue name and number are read from clickBond1 after
                                    // Display.growBondClick, then copied to every atom of that
                                    // part.
                                    atnam = clickBond1.atResName;
                                    atnum = clickBond1.atResNum;
                                    atpart = clickBond1.atPart;
                                    for (k = 0; k < atom.size(); k++) {
                                        at = atom.get(k);
                                        if (at.atPart == atpart) {
                                            at.atResName = atnam;
                                            at.atResNum = atnum;
                                        }
                                    }
                                }
                                // Only the first bond hit is handled. Break, bond order, grow and
                                // a failed torsion search all end with this refresh and return.
                                updateModelSize();
                                validateMenuItems();
                                Model.assignHybrid();
                                if (!peptideModel) {
                                    Geometry.assignRingAtoms();
                                }
                                transferToDisplay();
                                panel.display();
                                return;
                            }
                        }
                    }
                }
            }
        }
        // Alt-click on empty space while growing ends grow mode; growBondClick is called with null
        // atoms.
        if (clickAtom == null && clickBond1 == null && clickBond2 == null && e.isAltDown() && growModeFlag) {
            Display.growBondClick(null, null);
            growModeFlag = false;
            clickBondFlag = false;
            updateModelSize();
            validateMenuItems();
            frame.setTitle(bioVersion);
            transferToDisplay();
            centerModel();
            panel.display();
            return;
        }

        // Redraw for every path that did not return early.
        transferToDisplay();
        panel.display();
    }
}
