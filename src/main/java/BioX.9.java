import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.awt.GLJPanel;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/* ****************************************************************************
 * 
 * This class BioX implements a molecular modeling program
 */

public class BioX extends WindowAdapter implements ActionListener, GLEventListener,
        KeyListener, MouseListener, MouseMotionListener, ComponentListener
{

    static String exeDirectory; // directory of the current input file
    static String userFilePath;
    static ArrayList<Atom> atom = new ArrayList<Atom>(200);
    static ArrayList<PairList> nonbondList = new ArrayList<PairList>(10);

    static ArrayList<PeptideList> peptideList = new ArrayList<PeptideList>(20);

    static JFrame frame;
    static GLJPanel panel;

    static FileWriter log;
    static String logFileName = "none"; // name of log file
    static JTextArea logText;
    static String titleString = ""; // generated title string
    static boolean addAtomFlag = false;
    static boolean bestFitFlag = false;
    static boolean constraintFlag = false;
    static boolean clickAtomFlag = false;

    static boolean hydBondFlag = false;
    static boolean initializeFlag = false;
    static boolean keepMolFlag = false;
    static boolean renameMolFlag = false;
    static boolean peptideModel = false;
    static boolean removeMolFlag = false;
    static boolean undoFlag = false;
    static boolean vectorModeFlag = false;
    static boolean zoneRefinementFlag = false;
    static boolean superpositionFlag = false;

    static double dminHBond;
    static double dmaxHBond;
    static double modelScale;
    /**
     * fix is set to 1.0 in each axis when a model is read; dc and move are set to 0.
     */
    static double[] fix = new double[3]; // fix model on drawing screen
    static double[] dc = new double[3];
    static double[] move = new double[3];

    /**
     * rot is set to the identity when a model is read, unless a SaveView file supplies it.
     */
    static double[][] rot = new double[3][3];
    static double constraintConst;
    /**
     * Default H-bond limits in Angstrom, overwritten with the current limits each time the H-bond
     * dialog opens.
     */
    static double undoDHBmin = 1.6;
    static double undoDHBmax = 2.2;

    static int addAtomInd = 0; // index for building new composite fragments
    static int drawingType;
    static int displayType = 0;
    static int modelPart = 0; // flag for multiple model parts
    static int numFit = 0; // number of atoms for best fit
    /**
     * 1 coordinates, 2 bonds, 3 angles, 4 torsions.
     */
    static int whichGeo = 1; // flag for measurements
    static int numResidues; // number of residues in peptide
    static int numFiles; // number of concatenated input files

    static int bondLimit = 300; // multiple bonds are assigned only below this atom count

    static boolean zsvflg; // zone solvation selected
    static double solv_rad; // zone solvation radius
    static int nscoop = 0;
    static boolean zoneSelectFlag = false;

    // parameters used for openGL pipeline
    static float ambient[] =
        { 0.1f, 0.1f, 0.1f, 1.0f };
    static float diffuse[] =
        { 1.0f, 1.0f, 1.0f, 1.0f };
    static float position0[] =
        { 10.0f, 20.0f, 50.0f, 1.0f };
    static float position1[] =
        { 10.0f, 20.0f, -50.0f, 1.0f };
    static float front_mat_shininess[] =
        { 60.0f };
    static float front_mat_specular[] =
        { 0.8f, 0.8f, 0.8f, 1.0f };
    static float front_mat_diffuse[] =
        { 0.5f, 0.5f, 0.5f, 1.0f };
    static float back_mat_shininess[] =
        { 60.0f };
    static float back_mat_specular[] =
        { 0.6f, 0.6f, 0.6f, 1.0f };
    static float back_mat_diffuse[] =
        { 0.3f, 0.3f, 0.3f, 1.0f };

    public void init(GLAutoDrawable drawable)
    {
        GL2 gl = drawable.getGL().getGL2();

        // A swap interval of 1 ties buffer swaps to the display refresh.
        gl.setSwapInterval(1);
        gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
        gl.glShadeModel(GL2.GL_SMOOTH);

        gl.glEnable(GL.GL_BLEND);
        // Alpha blending lets colors with alpha below 1 show the geometry behind them.
        gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);

        gl.glEnable(GL2.GL_DEPTH_TEST);
        gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_AMBIENT, ambient, 0);
        gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_DIFFUSE, diffuse, 0);
        // A fourth component of 1.0 makes this a positional light. LIGHT1 sits at the mirrored z
        // position, but only LIGHT0 is enabled below.
        gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_POSITION, position0, 0);
        gl.glLightfv(GL2.GL_LIGHT1, GL2.GL_AMBIENT, ambient, 0);
        gl.glLightfv(GL2.GL_LIGHT1, GL2.GL_DIFFUSE, diffuse, 0);
        gl.glLightfv(GL2.GL_LIGHT1, GL2.GL_POSITION, position1, 0);

        gl.glMaterialfv(GL.GL_FRONT, GL2.GL_SHININESS, front_mat_shininess, 0);
        gl.glMaterialfv(GL.GL_FRONT, GL2.GL_SPECULAR, front_mat_specular, 0);
        gl.glMaterialfv(GL.GL_FRONT, GL2.GL_DIFFUSE, front_mat_diffuse, 0);
        gl.glMaterialfv(GL.GL_BACK, GL2.GL_SHININESS, back_mat_shininess, 0);
        gl.glMaterialfv(GL.GL_BACK, GL2.GL_SPECULAR, back_mat_specular, 0);
        gl.glMaterialfv(GL.GL_BACK, GL2.GL_DIFFUSE, back_mat_diffuse, 0);

        // use two sided light model so front and back side of models are
        // illuminated properly
        gl.glLightModeli(GL2.GL_LIGHT_MODEL_TWO_SIDE, GL.GL_TRUE);
        gl.glEnable(GL2.GL_LIGHT0);
        gl.glEnable(GL2.GL_LIGHTING);

        gl.glEnable(GL2.GL_POINT_SMOOTH);
        gl.glEnable(GL2.GL_LINE_SMOOTH); // smoothes general lines
        gl.glHint(GL2.GL_POINT_SMOOTH_HINT, GL.GL_NICEST);

    }

    /**
     * Moves the file named "none" in the working directory to the chosen name; if the dialog is
     * cancelled the log name stays "none".
     */
    private void logFileAction(ActionEvent evt)
    {

        String fileDirectory = System.getProperty("user.home");

        FileDialog file = new FileDialog(frame, "Define log file", FileDialog.SAVE);

        file.setDirectory(fileDirectory);
        file.setVisible(true);
        String outName = file.getFile();

        if (outName == null) return;

        fileDirectory = file.getDirectory();
        file.dispose();
        File f = new File(fileDirectory, outName);

        if (f != null)
        {
            logFileName = outName;
            File ff = new File("none");
            ff.renameTo(new File(fileDirectory, logFileName));
            logText.append(" Log file: " + fileDirectory + logFileName + "\n");
        }
    }

    /**
     * The log is flushed before closing so buffered lines reach the file. If no log name was ever
     * chosen, the file "none" is deleted; preferences are saved after the log is closed and before
     * the process exits.
     */
    public void windowClosing(WindowEvent evt)
    {
        JFrame frame = (JFrame) evt.getComponent();
        try
        {
            log.flush();
            log.close();
            if (logFileName.equals("none"))
            {
                File f = new File(logFileName);
                f.delete();
            }
        }
        catch (IOException e)
        {
            JOptionPane.showMessageDialog(null, "Could not close log file", "Warning",
                    JOptionPane.WARNING_MESSAGE);
        }
        savePreferences();
        frame.setVisible(false); // default behavior of
        // JFrame
        System.exit(0);
    }

    /**
     * Does the same shutdown as windowClosing; whichever runs first ends the process with
     * System.exit.
     */
    public void windowClosed(WindowEvent evt)
    {
        JFrame frame = (JFrame) evt.getComponent();
        try
        {
            log.flush();
            log.close();
            if (logFileName.equals("none"))
            {
                File f = new File(logFileName);
                f.delete();
            }
        }
        catch (IOException e)
        {
            JOptionPane.showMessageDialog(null, "Could not close log file", "Warning",
                    JOptionPane.WARNING_MESSAGE);
        }
        savePreferences();
        frame.setVisible(false); // default behavior of
        // JFrame
        System.exit(0);
    }

    private void readModelAction(ActionEvent evt)
    {
        FileDialog fd = new FileDialog(frame, "Select input file", FileDialog.LOAD);
        fd.setVisible(true);
        String outName = fd.getFile();
        if (outName == null) return;
        exeDirectory = fd.getDirectory();
        fd.dispose();
        File file = new File(exeDirectory, outName);
        titleString = outName;
        logText.append(" File selected: " + titleString + "\n");
        logText.append(" Absolute path: " + exeDirectory + outName + "\n");
        initWindowData();
        initializeFlag = true;
        numFiles = 0;
        // Resets the view to the identity rotation, unit fix and zero offsets; this must come
        // before the SaveView file is read, which overwrites these values.
        for (int i = 0; i < 3; i++) // initialize geometric data
        {
            move[i] = 0.0;
            fix[i] = 1.0;
            dc[i] = 0.0;
            for (int j = 0; j < 3; j++)
            {
                if (i == j)
                {
                    rot[i][j] = 1.0;
                }
                else
                {
                    rot[i][j] = 0.0;
                }
            }
        }

        Model.readCoordinates(file);

        // The saved view is looked up by file name alone under userFilePath, so two inputs with
        // the same name share one SaveView file.
        String filePath = String.format("%s/SaveView_%s", userFilePath, titleString);
        File fp = new File(filePath);

        // Expected layout: three lines holding the rows of rot, then one line each for fix and dc
        // (three numbers each), then a line whose first number is modelScale. Without the file the
        // identity view set above stays.
        if (fp.exists())
        {
            try
            {
                FileReader fr = new FileReader(fp);
                BufferedReader br = new BufferedReader(fr);
                for (int i = 0; i < 3; i++)
                {
                    String line = br.readLine();
                    line = line.trim();
                    String[] s = line.split("\\s+");
                    rot[i][0] = Double.parseDouble(s[0]);
                    rot[i][1] = Double.parseDouble(s[1]);
                    rot[i][2] = Double.parseDouble(s[2]);
                }
                String line = br.readLine();
                line = line.trim();
                String[] s = line.split("\\s+");
                fix[0] = Double.parseDouble(s[0]);
                fix[1] = Double.parseDouble(s[1]);
                fix[2] = Double.parseDouble(s[2]);
                line = br.readLine();
                line = line.trim();
                s = line.split("\\s+");
                dc[0] = Double.parseDouble(s[0]);
                dc[1] = Double.parseDouble(s[1]);
                dc[2] = Double.parseDouble(s[2]);
                line = br.readLine();
                line = line.trim();
                s = line.split("\\s+");
                modelScale = Double.parseDouble(s[0]);
                br.close();
            }
            catch (IOException e)
            {
                JOptionPane.showMessageDialog(null, "Could not open file SaveView file", "Error",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
        }

        validateMenuItems();
        updateModelSize();

        // Multiple bonds are assigned only for models below bondLimit atoms; with 300 atoms or
        // more they are skipped.
        if (BioX.atom.size() < bondLimit)
        {
            Model.assignMultipleBonds(); // multiple bonds not important
            // for large structures
        }
        transferToDisplay();
        centerModel();

        ligandView(); // default view
        panel.display();
    }

    private void addModelAction(ActionEvent evt)
    {

        // Undo state is taken and the nonbond list cleared before the dialog, so both happen even
        // if the dialog is cancelled.
        resetFlags();
        Model.prepareUndo();
        hydBondFlag = false;

        nonbondList.clear();

        FileDialog fd = new FileDialog(frame, "select a file", FileDialog.LOAD);
        fd.setVisible(true);
        String outName = fd.getFile();
        if (outName == null) return;

        exeDirectory = fd.getDirectory();
        fd.dispose();
        File file = new File(exeDirectory, outName);
        titleString = outName;

        logText.append(" File selected: " + outName + "\n");
        logText.append(" Absolute path: " + exeDirectory + outName + "\n");
        // Unlike reading a model, this keeps the current rotation, skips the SaveView file and
        // multiple bond assignment, and counts one more concatenated file.
        numFiles++;

        Model.readCoordinates(file);

        validateMenuItems();
        updateModelSize();
        transferToDisplay();
        centerModel();
        ligandView();

        panel.display();
    }

    private void tileModelsAction(ActionEvent evt)
    {

        Fragments.arrangeFragments();
        transferToDisplay();
        panel.display();
    }

    private void writePDBExtendedAction(ActionEvent evt)
    {

        boolean residueFlag = true;

        testPeptide();
        // The residue numbering dialog is shown only for peptides with more than one residue;
        // otherwise residueFlag stays true.
        if (peptideModel && numResidues > 1)
        {
            residueFlag = ResidueNumberDialog.showDialog(frame, frame);
        }

        FileDialog file = new FileDialog(frame, "Define output file (PDB extended format)",
                FileDialog.SAVE);
        file.setVisible(true);
        String outName = file.getFile();
        if (outName == null) return;

        String fileDirectory = file.getDirectory();
        file.dispose();
        File f = new File(fileDirectory, outName);

        if (f != null)
        {
            Model.writePDBExtended(f, residueFlag);
        }
    }

    private void writePDBStandardAction(ActionEvent evt)
    {

        boolean residueFlag = true;

        testPeptide();
        // The residue numbering dialog is shown only for peptides with more than one residue;
        // otherwise residueFlag stays true.
        if (peptideModel && numResidues > 1)
        {
            residueFlag = ResidueNumberDialog.showDialog(frame, frame);
        }

        FileDialog file = new FileDialog(frame, "Define output file (PDB standard format)",
                FileDialog.SAVE);
        file.setVisible(true);
        String outName = file.getFile();
        if (outName == null) return;

        String fileDirectory = file.getDirectory();
        file.dispose();
        File f = new File(fileDirectory, outName);

        if (f != null)
        {
            Model.writePDBStandard(f, residueFlag);
        }
    }

    private void writeBioFormatAction(ActionEvent evt)
    {

        FileDialog file = new FileDialog(frame, "Define output file private Bio format",
                FileDialog.SAVE);
        file.setVisible(true);
        String outName = file.getFile();
        if (outName == null) return;

        String fileDirectory = file.getDirectory();
        file.dispose();
        File f = new File(fileDirectory, outName);
        if (f != null)
        {
            Model.writeBioFormat(f);
        }

    }

    private void writeMacroModelFormatAction(ActionEvent evt)
    {
        FileDialog file = new FileDialog(frame, "Define output file MacroModel format",
                FileDialog.SAVE);
        file.setVisible(true);
        String outName = file.getFile();
        if (outName == null) return;

        String fileDirectory = file.getDirectory();
        file.dispose();
        File f = new File(fileDirectory, outName);

        if (f != null)
        {
            Model.writeMacroModel(f);
        }
    }

    private void writeSaveViewAction(ActionEvent evt)
    {

        resetFlags();
        writeSaveViewFile();
    }

    private void undoAction(ActionEvent evt)
    {
        Display.undoChange();
        updateModelSize();
        ligandView();
        undoFlag = false;
        transferToDisplay();
        panel.display();
    }

    /**
     * With exactly two model parts and superpositionFlag set, the fit runs at once; with more
     * parts, or without the flag, atom pairs are picked by clicking. With one part or none nothing
     * happens.
     */
    private void bestFitAction(ActionEvent evt)
    {
        if (modelPart == 2 && superpositionFlag)
        {
            Geometry.superposition();
            transferToDisplay();
            centerModel();
            panel.display();
        }
        else if (modelPart > 1)
        {
            // Clears fit marks left from an earlier fit so that only pairs clicked from now on
            // count; numFit restarts at 0.
            for (int n = 0; n < BioX.atom.size(); n++)
            {
                Atom at = (Atom) BioX.atom.get(n);
                at.atFitFrom = false;
                at.atFitTo = null;
            }
            bestFitFlag = true;
            numFit = 0;
            clickAtomFlag = true;
            frame.setTitle("Click at least 3 atom pairs. Atom 1 in reference model. <Esc> to end");
        }
    }

    private void zoneRefinementAction(ActionEvent evt)
    {

        ZoneRefinementDialog.showDialog(frame, frame);
        clickAtomFlag = true;
        zoneRefinementFlag = true;
        frame.setTitle("Select atoms for zone refinement <Esc> to end");

        String oldResName = " ";
        int oldResNum = 0;

        // loop over all atoms to build the residue list
        for (int n = 0; n < BioX.atom.size(); n++)
        {
            Atom at = (Atom) BioX.atom.get(n);
            if (!oldResName.equals(at.atResName) || oldResNum != at.atResNum)
            {
                PeptideList pt = new PeptideList();
                pt.resName = at.atResName;
                pt.resNum = at.atResNum;
                pt.inZone = 0;
                pt.centerAtom = null;
                oldResName = at.atResName;
                oldResNum = at.atResNum;
                BioX.peptideList.add(pt); // new residue starts
            }
        }
    }

    private void minimizeAction(ActionEvent evt)
    {
        // Every atom's mark is cleared to 0, and atoms named Q1 or Q2 in peptide residues get mark
        // 1, before Model.removeAtoms runs.
        for (int n = 0; n < BioX.atom.size(); n++)
        {
            Atom at = (Atom) BioX.atom.get(n);
            at.mark = 0;
            if (Display.testPeptide(at.atResName))
            {
                if (at.atInputName.equals("Q1") || at.atInputName.equals("Q2")) at.mark = 1;
            }
        }
        Model.removeAtoms(false);

        // -9 means no part seen yet. The single-part check applies only when Model.fileFormat is
        // 4; then all shown atoms must have the same atPart.
        int which = -9;
        for (int n = 0; n < BioX.atom.size(); n++)
        {
            Atom at = (Atom) BioX.atom.get(n);
            if (at.showIt && Model.fileFormat == 4)
            {
                if (which < 0) which = at.atPart;
                if (at.atPart != which)
                {
                    JOptionPane.showMessageDialog(null,
                            "Only one model at a time can be minimized", "Warning",
                            JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }
        }
        for (int n = 0; n < BioX.atom.size(); n++)
        {
            Atom at = (Atom) BioX.atom.get(n);
            // An atom type of "XX" on any shown atom stops minimization before the dialog opens.
            if (at.showIt)
            {
                if (at.atFFType.equals("XX"))
                {
                    JOptionPane
                            .showMessageDialog(
                                    null,
                                    "Some atoms have no force field types, use <assign force field types> first",
                                    "Warning", JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }
        }
        for (int n = 0; n < BioX.atom.size(); n++)
        {
            Atom at = (Atom) BioX.atom.get(n);
            if (at.showIt)
            {
                // Zero charges only warn; break keeps it to one message and minimization goes on.
                if (at.atCharge == 0.0)
                {
                    JOptionPane.showMessageDialog(null, "Some atoms have partial charges = 0.0",
                            "Warning", JOptionPane.WARNING_MESSAGE);
                    break;
                }
            }
        }
        MinimizeDialog.showDialog(frame, frame);

        // Flags are reset before the minimizer thread starts, so no click mode is active while it
        // runs; the thread runs apart from the event thread.
        resetFlags();
        MinimizeThread mini = new MinimizeThread();
        mini.start();

    }

    private void constraintAction(ActionEvent evt)
    {
        ConstraintDialog.showDialog(frame, frame);
        logText.append(String.format(" constraint force constant: %.3f\n", constraintConst));
        panel.display();
    }

    private void constraintRefinementAction(ActionEvent evt)
    {
        resetFlags();
        Model.prepareUndo();
        clickAtomFlag = true;
        constraintFlag = true;
        // The drawing and display type are forced while constraint atoms are clicked.
        drawingType = 1;
        displayType = 0;
        for (int n = 0; n < BioX.atom.size(); n++)
        { // set all atoms unconstraint
            Atom at = (Atom) BioX.atom.get(n);
            at.constr = 1;
        }
        frame.setTitle("Click atoms (SHIFT/click for molecules) without constraint, <Esc> to end");
        panel.display();
    }

    private void coordinatesAction(ActionEvent evt)
    {
        resetFlags();
        // The geometry dialog reads whichGeo, so it must be set before the dialog opens.
        whichGeo = 1; // atom coordinates
        GeometryDialog.showDialog(frame, frame);
    }

    private void bondsAction(ActionEvent evt)
    {
        resetFlags();
        whichGeo = 2; // measure bonds
        GeometryDialog.showDialog(frame, frame);
    }

    private void anglesAction(ActionEvent evt)
    {
        resetFlags();
        whichGeo = 3; // measure angles
        GeometryDialog.showDialog(frame, frame);
    }

    private void torsionsAction(ActionEvent evt)
    {
        resetFlags();

        whichGeo = 4; // measure torsions
        GeometryDialog.showDialog(frame, frame);
    }

    private void automaticHAction(ActionEvent evt)
    {
        resetFlags();
        Model.prepareUndo();
        undoFlag = true;
        for (int n = 0; n < BioX.atom.size(); n++)
        {
            Atom at = (Atom) BioX.atom.get(n);
            Hydrogen.addHydrogen(at);
        }
        Model.rotationCenters();
        updateModelSize();
        transferToDisplay();
        panel.display();
    }

    private void missingHAction(ActionEvent evt)
    {
        logText.append(" Generate all H atoms of the receptor\n");
        resetFlags();
        Model.prepareUndo();
        undoFlag = true;
        for (int n = 0; n < BioX.atom.size(); n++)
        {
            Atom at = (Atom) BioX.atom.get(n);
            if (at.atResName.equals("WAT"))
            {
                int i = 0;
            }
        }
        // Histidine, aspartate and glutamate states are settled before hydrogens are added, so the
        // added hydrogens follow those states.
        Hydpos.testHIS(); // test types of all HIS
        Hydpos.testASP(); // test protonation of all ASP
        Hydpos.testGLU(); // test protonation of all GLU
        for (int n = 0; n < BioX.atom.size(); n++)
        {
            Atom at = (Atom) BioX.atom.get(n);
            if (at.isPeptide || at.atResName.equals("WAT"))
            {
                Hydrogen.addMissingHydrogen(at); // generate H of protein and water
            }
        }

        // Atoms are numbered again from 1 to the atom count, since hydrogens were added to the
        // list.
        int num = 0;
        for (int n = 0; n < BioX.atom.size(); n++)
        { // re-numbering parts
            Atom at = (Atom) BioX.atom.get(n);
            num++;
            at.atNum = num; // generate new atom number
        }
        Model.rotationCenters();
        Model.generateViewParts();
        ligandView();
        updateModelSize();
        transferToDisplay();
        panel.display();
    }

    private void polarHAction(ActionEvent evt)
    {
        logText.append(" Generate polar H atoms of the receptor\n");
        resetFlags();
        Model.prepareUndo();
        undoFlag = true;

        for (int n = 0; n < BioX.atom.size(); n++)
        {
            Atom at = (Atom) BioX.atom.get(n);
            if (at.atResName.equals("WAT"))
            {
                int i = 0;
            }
        }
        Hydpos.testHIS(); // test types of all HIS
        Hydpos.testASP(); // test protonation of all ASP
        Hydpos.testGLU(); // test protonation of all GLU
        for (int n = 0; n < BioX.atom.size(); n++)
        {
            Atom at = (Atom) BioX.atom.get(n);
            if (at.isPeptide || at.atResName.equals("WAT"))
            {
                Hydrogen.addPolarHydrogen(at); // polar H of protein and water
            }
        }
        // Atoms are numbered again from 1 to the atom count, since hydrogens were added to the
        // list.
        int num = 0;
        for (int n = 0; n < BioX.atom.size(); n++)
        { // re-numbering parts
            Atom at = (Atom) BioX.atom.get(n);
            num++;
            at.atNum = num; // generate new atom number
        }
        Model.rotationCenters();
        Model.generateViewParts();
        ligandView();
        updateModelSize();
        transferToDisplay();
        panel.display();
    }

    private void orientHAction(ActionEvent evt)
    {
        logText.append(" Orient polar H atoms of the receptor\n");

        Model.prepareUndo();
        undoFlag = true;

        Orient.orientPolarHAtoms(); // optimize position polar H atoms
        transferToDisplay();
        panel.display();
    }

    private void solvationParasAction(ActionEvent evt)
    {
        SolvationParaDialog.showDialog(frame, frame);
        // zsvflg and solv_rad are set by the dialog; for zone solvation the residue count nscoop
        // starts again at 0 before picking.
        if (zsvflg)
        {
            logText.append(String.format(" Zone solvation, radius = %.3f\n", solv_rad));
            nscoop = 0;
            zoneSelectFlag = true;
            clickAtomFlag = true;
            frame.setTitle("Pick zone residues, <Esc> to end");
        }
        else
        {
            logText.append(" Full structure solvation...\n");
        }
    }

    private void solvateAction(ActionEvent evt)
    {
        logText.append(" solvate receptor (H2O)\n");
        Solvate.autoSolvation();

        transferToDisplay();
        panel.display();
    }

    private void addAtomAction(ActionEvent evt)
    {
        // Adding needs an existing atom to connect to, so an empty model does nothing.
        if (BioX.atom.isEmpty()) return;
        resetFlags();
        Model.prepareUndo();
        undoFlag = true;
        clickAtomFlag = true;
        addAtomFlag = true;
        // addAtomInd restarts at 0 for each new fragment.
        addAtomInd = 0;
        frame.setTitle("Click atom to which new atom is connected");
    }

    private void removeHLigandAction(ActionEvent evt)
    {
        resetFlags();
        Model.prepareUndo();
        undoFlag = true;
        Hydrogen.removeHLigand();
        updateModelSize();
        transferToDisplay();
        panel.display();
    }

    private void removeHApolarAction(ActionEvent evt)
    {
        resetFlags();
        Model.prepareUndo();
        undoFlag = true;
        Hydrogen.removeHApolar();
        updateModelSize();
        transferToDisplay();
        panel.display();
    }

    private void removeHAllAction(ActionEvent evt)
    {
        resetFlags();
        Model.prepareUndo();
        undoFlag = true;
        Hydrogen.removeHAll();
        updateModelSize();
        transferToDisplay();
        panel.display();
    }

    private void HBondParasAction(ActionEvent evt)
    {
        // The current limits are kept before the dialog can change them.
        undoDHBmin = dminHBond;
        undoDHBmax = dmaxHBond;
        HBondDialog.showDialog(frame, frame);
        logText.append(String.format(" H bonds from %.2f to %.2f A\n", dminHBond, dmaxHBond));
        // H bonds are recomputed with the new limits only while their display is on.
        if (hydBondFlag) Hydrogen.getHydrogenBonds(false);
        transferToDisplay();
        panel.display();
    }

    private void drawHBondsAction(ActionEvent evt)
    {
        // Turning the display off only stops the recomputation here.
        hydBondFlag = !hydBondFlag;
        if (hydBondFlag) Hydrogen.getHydrogenBonds(false);
        transferToDisplay();
        panel.display();
    }

    private void drawHEVAction(ActionEvent evt)
    {
        vectorModeFlag = !vectorModeFlag;

        transferToDisplay();
        panel.display();
    }

    private void removeMoleculeAction(ActionEvent evt)
    {
        resetFlags();
        Model.prepareUndo();
        undoFlag = true;
        hydBondFlag = false;

        nonbondList.clear();

        clickAtomFlag = true;
        removeMolFlag = true;
        frame.setTitle("Click atom in the molecule to be removed");
    }

    private void keepMoleculeAction(ActionEvent evt)
    {
        resetFlags();
        Model.prepareUndo();
        undoFlag = true;
        hydBondFlag = false;

        nonbondList.clear();

        clickAtomFlag = true;
        keepMolFlag = true;
        frame.setTitle("Click atom in the molecule to be kept");
    }

    private void renameMoleculeAction(ActionEvent evt)
    {
        resetFlags();
        Model.prepareUndo();
        undoFlag = true;
        hydBondFlag = false;

        nonbondList.clear();

        clickAtomFlag = true;
        renameMolFlag = true;
        frame.setTitle("Click atom in the molecule to rename");
    }

    private void removeInteratomicAction(ActionEvent evt)
    {

        nonbondList.clear();

        transferToDisplay();
        panel.display();
    }

    private void addAminoEnd(ActionEvent evt)
    {

        Model.addNH3End();
        transferToDisplay();
        panel.display();
    }
}
