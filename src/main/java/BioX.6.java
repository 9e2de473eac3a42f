import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.util.ArrayList;
import java.util.prefs.Preferences;
import javax.media.opengl.GLEventListener;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;

/**
 * One object serves as the window, menu, OpenGL, key, mouse and component listener, while settings
 * and menu items are held in static fields shared across the program.
 */
public class BioX extends WindowAdapter implements ActionListener,
GLEventListener, KeyListener, MouseListener, MouseMotionListener,
ComponentListener {


    // Low frequency variables

    static ArrayList<Atom> atom = new ArrayList<Atom>(200);
    static JFrame frame;
    static JTextArea logText;
    /**
     * These are the defaults used when no stored preference overrides them; applyPreferences sizes
     * the frame from them even when parsing stops early.
     */
    static int frameWidth = 1200, frameHeight = 800, posX = 15, posY = 30;
    /**
     * Each colour holds four float components, and the save and apply code always writes and reads
     * exactly four.
     */
    static float[] backColor = new float[4], gradientColorTop = new float[4],
    gradientColorBottom = new float[4];

    // File menu items

    static JMenuItem addModel, tileModels, pdbExtended, pdbStandard, bioFormat,
    macroModelFormat, saveView;

    // Menu items that manipulate the database object as a whole


    static JMenuItem undo, bestFit, minimize, constraintRefinement;

    static JMenuItem coordinates, bonds, angles, torsions, automaticH, missingH,
    polarH, orientH, solvate, addAtom, removeHLigand,
    removeHApolar, removeHAll;
    static JCheckBoxMenuItem drawHBonds, drawHEV;

    // Menu items that operate on the current model

    static JMenuItem removeMolecule, keepMolecule, removeInteratomic, aminoEnd,
    carboxylEnd, mutatePeptide, changeResidue, findResidue,
    centerAtom,centerLigand, invertStereo, changeForceField,
    assignForceField, assignCharges, chargeTransfer, 
    metalCenter;

    // Display Menu items

    static JMenuItem stereo, glassesStereo, atomLabels, atomCharges,
    forceFieldTypes, updateBondView;
    static JCheckBoxMenuItem bumpCheck, slicing;

    // Surface Menu items

    static JMenuItem defineWS, displayWS;
    static JCheckBoxMenuItem clipping;

    // Color Menu Items

    static JMenuItem colorAtom;

    // Model Menu items

    static JMenuItem lineModel, stickModel, spaceFillingModel, ribbonModel,
    ribbonOption;

    // Define global (static) parameters

    static boolean metalFlag = false, peptideModel = false, undoFlag = false,
    multibondFlag = true;
    static double bumpFact, constraintConst, clipRadius, deltaAngle, dminHBond,
    dmaxHBond, psi, phi, searchRadius, slice, step,
    stereoSep=1.0, wsRadius;
    static int glassesType, modelPart = 0, nonbondColorIndex;
    static float nonbondLineWidth;
    static int nonbondLabelColor, hbondColorIndex;
    static float hbondLineWidth, metalLineWidth;
    static int atomColorIndex, torsionColorIndex,
    residueColorIndex, ffColorIndex;
    static int coilColorIndex, helixColorIndex, strandColorIndex;
    static double coilradius, helixthickness, helixwidth, strandthickness,
    strandwidth;
    static int segments;
    static boolean drawAlphaFlag, startEndFlag, drawLigandFlag;

    // Save View Flag
    
    static boolean svflg,zsvflg;

    // Scan Flag
    
    static char scanflg;

    // VdW factor

    static double vdwf;

    // H-Bond factor and solvent radius

    static double hbf, solv_rad;


    /** Check if and which menu items are to be enabled/disabled. */
    public static void validateMenuItems() {

        boolean flag=false;
        
        // An empty atom list disables almost every item; only undo and ribbonOption ignore it.
        if (atom.size()>0)
            flag=true;
        else
            flag=false;
        
        if (flag) addModel.setEnabled(true); else addModel.setEnabled(false);
        if (flag) tileModels.setEnabled(true); else tileModels.setEnabled(false);
        if (flag) pdbExtended.setEnabled(true);
        else pdbExtended.setEnabled(false);
        if (flag) pdbStandard.setEnabled(true);
        else pdbStandard.setEnabled(false);
        if (flag) bioFormat.setEnabled(true);
        else bioFormat.setEnabled(false);
        
        if (flag) macroModelFormat.setEnabled(true);
        else macroModelFormat.setEnabled(false);
        if (flag) saveView.setEnabled(true);
        else saveView.setEnabled(false);

        // Undo depends only on undoFlag, so it can stay enabled after the last atom is gone.
        if(undoFlag) undo.setEnabled(true); else undo.setEnabled(false);
        // Best fit needs more than one model part, so modelPart must be at least 2 with atoms
        // present.
        if(flag && modelPart > 1) bestFit.setEnabled(true);
        else bestFit.setEnabled(false);

        if (flag) minimize.setEnabled(true); else minimize.setEnabled(false);
        if (flag) constraintRefinement.setEnabled(true); else constraintRefinement.setEnabled(false);
        if (flag) coordinates.setEnabled(true); else coordinates.setEnabled(false);
        if (flag) bonds.setEnabled(true); else bonds.setEnabled(false);
        if (flag) angles.setEnabled(true); else angles.setEnabled(false);
        if (flag) torsions.setEnabled(true); else torsions.setEnabled(false);
        if (flag) automaticH.setEnabled(true);
        else automaticH.setEnabled(false);
        // These hydrogen and solvation items apply only to peptide models, so they also need
        // peptideModel.
        if (flag && peptideModel) missingH.setEnabled(true);
        else missingH.setEnabled(false);
        if (flag && peptideModel) polarH.setEnabled(true);
        else polarH.setEnabled(false);
        if (flag && peptideModel) orientH.setEnabled(true);
        else orientH.setEnabled(false);
        if (flag && peptideModel) solvate.setEnabled(true);
        else solvate.setEnabled(false);
        if (flag) addAtom.setEnabled(true); else addAtom.setEnabled(false);
        if (flag) removeHLigand.setEnabled(true);
        else removeHLigand.setEnabled(false);
        if (flag)  removeHApolar.setEnabled(true);
        else removeHApolar.setEnabled(false);
        if (flag) removeHAll.setEnabled(true);
        else removeHAll.setEnabled(false);
        if (flag) drawHBonds.setEnabled(true);
        else drawHBonds.setEnabled(false);
        if (flag) drawHEV.setEnabled(true);
        else drawHEV.setEnabled(false);
        if (flag) removeMolecule.setEnabled(true);
        else removeMolecule.setEnabled(false);
        if (flag) keepMolecule.setEnabled(true);
        else keepMolecule.setEnabled(false);
        if (flag) removeInteratomic.setEnabled(true);
        else removeInteratomic.setEnabled(false);
        if (flag && peptideModel) aminoEnd.setEnabled(true);
        else aminoEnd.setEnabled(false);
        if (flag && peptideModel) carboxylEnd.setEnabled(true);
        else carboxylEnd.setEnabled(false);
        if (flag && peptideModel) mutatePeptide.setEnabled(true);
        else mutatePeptide.setEnabled(false);
        if(flag) changeResidue.setEnabled(true); 
        else changeResidue.setEnabled(false);
        if(flag && peptideModel) findResidue.setEnabled(true);
        else findResidue.setEnabled(false);
        if (flag) centerAtom.setEnabled(true);
        else centerAtom.setEnabled(false);
        if (flag) centerLigand.setEnabled(true);
        else centerLigand.setEnabled(false);
        if (flag) invertStereo.setEnabled(true);
        else invertStereo.setEnabled(false);
        if (flag) changeForceField.setEnabled(true);
        else changeForceField.setEnabled(false);
        if (flag) assignForceField.setEnabled(true);
        else assignForceField.setEnabled(false);
        if (flag) assignCharges.setEnabled(true);
        else assignCharges.setEnabled(false);
        // Charge transfer and metal centre also require metalFlag.
        if (flag && metalFlag) chargeTransfer.setEnabled(true);
        else chargeTransfer.setEnabled(false);
        if (flag && metalFlag) metalCenter.setEnabled(true);
        else metalCenter.setEnabled(false);
        if (flag) stereo.setEnabled(true);
        else stereo.setEnabled(false);
        if (flag) glassesStereo.setEnabled(true);
        else glassesStereo.setEnabled(false);
        if (flag) atomLabels.setEnabled(true);
        else atomLabels.setEnabled(false);
        if (flag) atomCharges.setEnabled(true);
        else atomCharges.setEnabled(false);
        if (flag) forceFieldTypes.setEnabled(true);
        else forceFieldTypes.setEnabled(false);
        // The limit is strict: 299 atoms enables the item, 300 disables it.
        if (flag && atom.size() < 300) updateBondView.setEnabled(true);
        else updateBondView.setEnabled(false);
        if (flag) bumpCheck.setEnabled(true);
        else bumpCheck.setEnabled(false);
        if (flag) slicing.setEnabled(true);
        else slicing.setEnabled(false);
        if (flag) defineWS.setEnabled(true);
        else defineWS.setEnabled(false);
        if (flag) displayWS.setEnabled(true);
        else displayWS.setEnabled(false);
        if (flag) clipping.setEnabled(true);
        else clipping.setEnabled(false);
        if (flag) colorAtom.setEnabled(true);
        else colorAtom.setEnabled(false);
        if (flag) lineModel.setEnabled(true);
        else lineModel.setEnabled(false);
        if (flag) stickModel.setEnabled(true);
        else stickModel.setEnabled(false);
        if (flag) spaceFillingModel.setEnabled(true);
        else spaceFillingModel.setEnabled(false);
        // Ribbon display is offered only for peptide models.
        if (flag && peptideModel) ribbonModel.setEnabled(true);
        else ribbonModel.setEnabled(false);
        // This item is enabled no matter whether atoms are present.
        ribbonOption.setEnabled(true);
    }
    
    /**
     * Read in database files, parameters, set initial parameters
     */
    private void prepareProgram() {

        // Read in model parameters from preferences

        initPreferenceVariables();
        // The built-in defaults must be set before applyPreferences, so stored values overwrite
        // them and any missing key keeps its default.
        initGlobalVariables();
        // applyPreferences calls frame.setSize and setLocation, so frame must already exist when
        // this runs.
        applyPreferences();

        // Read database files

        readBioXData();                     // Read in BioX databases
        readPeptideNames();                 // Read in Peptide names
        readPeptideParameters();            // Read in peptide parameters
        readMetalData();                    // Read in metal data
        Model.readForceFieldData();         // Read force field definitions

        // Calculate various parameters

        setCutoffValues();      // Set parameters for various cutoffs
        // These run after applyPreferences, so they see the stored values rather than the
        // defaults.
        recalculateVdW();
        recalculateHydrogenBonds();
        // stereoSep is not written by savePreferences, so each start resets it to 1.0 even if it
        // was changed.
        stereoSep=1.0;                      // Set default stereo separation
        // Moving the caret to the document length scrolls the log to its last line; logText must
        // be non-null here.
        logText.setCaretPosition(
                logText.getDocument().getLength()); // Scroll to end of log
    }

    /** Save the current parameter settings to the user preferences. */
    private void savePreferences() {

        String istring;

        // Any exception is swallowed, so keys written before a failure stay stored and the later
        // ones keep their old values.
        try {

            // This path must match the one in applyPreferences, or saved values are never found
            // again.
            String pathName = "/ch/biograf/BioX";
            Preferences root=Preferences.userRoot();
            // node() creates the node if it does not exist yet.
            Preferences node=root.node(pathName);

            // Format background color parameters
            
            istring=gradientColorTop[0]+","+gradientColorTop[1]+","+
                    gradientColorTop[2]+","+gradientColorTop[3];
            // Float concatenation uses Float.toString, whose output parseFloat reads back to the
            // same value, so colours survive a save and reload unchanged.
            node.put("gradTop",istring);
            istring=gradientColorBottom[0]+","+gradientColorBottom[1]+","+
                    gradientColorBottom[2]+","+gradientColorBottom[3];
            node.put("gradBottom",istring);
            istring=backColor[0]+","+backColor[1]+","+backColor[2]+","+
                    backColor[3];
            node.put("backcol",istring);
        
            // Format search radius parameters
            
            istring=searchRadius+",";
            node.put("search",istring);

            // Format constraint parameters

            istring=constraintConst+",";
            node.put("constraint",istring);

            // Format hbond parameters

            istring = dminHBond+","+dmaxHBond;
            node.put("hbond",istring);
        
            // Format step parameters

            istring = step+","+deltaAngle;
            node.put("step",istring);
        
            // Format glasses parameter

            istring = glassesType+",";
            node.put("glasses",istring);

            // Format bump parameter

            istring = bumpFact+",";
            node.put("bump",istring);

            // Format slice parameter

            istring = slice+",";
            node.put("slice",istring);

            // Format ws parameter

            istring = wsRadius+",";
            node.put("ws",istring);

            // Format clip parameter

            istring = clipRadius+",";
            node.put("clip",istring);

            // Format coil model protein parameters

            istring = coilColorIndex+","+coilradius;
            node.put("coil",istring);

            // Format helix model protein parameters

            istring = helixColorIndex+","+helixthickness+","+helixwidth;
            node.put("helix",istring);

            // Format strand model protein parameters

            istring = strandColorIndex+","+strandthickness+","+strandwidth;
            node.put("strand",istring);

            // Format segment parameter

            istring = segments+",";
            node.put("segment",istring);

            // Format draw parameters

            istring = drawAlphaFlag+","+startEndFlag+","+drawLigandFlag;
            node.put("draw",istring);

            // Format nonbond parameters

            istring = nonbondColorIndex+","+nonbondLineWidth+","+
                       nonbondLabelColor;
            node.put("nonbond",istring);

            // Format hbond parameters

            istring = hbondColorIndex+","+hbondLineWidth;
            node.put("hbondcol",istring);

            // Format metal parameters

            istring = metalLineWidth+",";
            node.put("metal",istring);
        
            // Format color parameters

            istring = atomColorIndex+","+torsionColorIndex+","+
                       residueColorIndex+","+ffColorIndex;
            node.put("color",istring);

            // Format phi and psi parameters

            istring = phi+","+psi;
            node.put("phi",istring);

            // Format svflg parameter
            
            istring = svflg+",";
            node.put("svflg",istring);
        
            // Format vdw factor parameter

            istring = vdwf+",";
            node.put("vdwf",istring);

            // Format H bond factor parameter

            istring = hbf+",";
            node.put("hbf",istring);

            // Format scan flag parameter
            
            istring = scanflg+",";
            node.put("scanflg",istring);
        
            // Format zsvflg parameter
            
            istring = zsvflg+",";
            node.put("zsvflg",istring);

            // Format solvent radius parameter

            istring = solv_rad+",";
            node.put("solvrad",istring);

            // Format multibond flag parameter
            
            istring = multibondFlag+",";
            node.put("multibond",istring);
    
            // Format fwidth parameter
          
            istring = frameWidth+",";
            node.put("fwidth",istring);
        
            // Format fheight parameter
          
            istring = frameHeight+",";
            node.put("fheight",istring);
        
            // Format posx parameter
          
            istring = posX+",";
            node.put("posx",istring);
        
            // Format posy parameter
          
            istring = posY+",";
            node.put("posy",istring);
        }
        catch(Exception ex) { 
        }

    }

    /** Apply current parameter preference settings. */
    private void applyPreferences() {

        String istring;

        // One try block covers every key, so a single bad number or short entry stops the rest
        // from being applied, while the frame sizing after the catch still runs.
        try {

            String pathName = "/ch/biograf/BioX";
            Preferences root=Preferences.userRoot();
            // On a first run with no stored node, this returns before the frame is sized and
            // placed at the end of the method.
            if(!root.nodeExists(pathName)) return;
            Preferences node=root.node(pathName);
        
            // Apply background color parameters
            
            istring=node.get("gradTop",null);
            if(istring!=null) {
                // The gradient and background entries need four comma-separated floats; fewer
                // fields throw ArrayIndexOutOfBoundsException, which is caught below.
                String[] str = explode(istring,",");
                gradientColorTop[0]=Float.parseFloat(str[0]);
                gradientColorTop[1]=Float.parseFloat(str[1]);
                gradientColorTop[2]=Float.parseFloat(str[2]);
                gradientColorTop[3]=Float.parseFloat(str[3]);
            }
            istring=node.get("gradBottom",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                gradientColorBottom[0]=Float.parseFloat(str[0]);
                gradientColorBottom[1]=Float.parseFloat(str[1]);
                gradientColorBottom[2]=Float.parseFloat(str[2]);
                gradientColorBottom[3]=Float.parseFloat(str[3]);
            }
            istring=node.get("backcol",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                backColor[0]=Float.parseFloat(str[0]);
                backColor[1]=Float.parseFloat(str[1]);
                backColor[2]=Float.parseFloat(str[2]);
                backColor[3]=Float.parseFloat(str[3]);
            }
            // Apply search radius parameters
        
            istring=node.get("search",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                searchRadius=Double.parseDouble(str[0]);
            }
        
            // Apply constraint refinement parameters
        
            istring=node.get("constraint",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                constraintConst =Double.parseDouble(str[0]);
            }
        
            // Apply hbond parameters
        
            istring=node.get("hbond",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                dminHBond =Double.parseDouble(str[0]);
                dmaxHBond =Double.parseDouble(str[1]);
            }

            // Apply step parameters
        
            istring=node.get("step",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                step =Double.parseDouble(str[0]);
                deltaAngle =Double.parseDouble(str[1]);
            }
        
            // Apply glasses parameters

            istring=node.get("glasses",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                glassesType=Integer.parseInt(str[0]);
            }

            // Apply bump parameters

            istring=node.get("bump",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                bumpFact=Double.parseDouble(str[0]);
            }

            // Apply slice parameters

            istring=node.get("slice",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                slice=Double.parseDouble(str[0]);
            }

            // Apply wsradius parameters

            istring=node.get("ws",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                wsRadius=Double.parseDouble(str[0]);
            }

            // Apply clip parameters

            istring=node.get("clip",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                clipRadius=Double.parseDouble(str[0]);
            }

            // Apply coil parameters

            istring=node.get("coil",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                coilColorIndex = Integer.parseInt(str[0]);
                coilradius=Double.parseDouble(str[1]);
            }

            // Apply helix parameters

            istring=node.get("helix",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                helixColorIndex = Integer.parseInt(str[0]);
                helixthickness=Double.parseDouble(str[1]);
                helixwidth=Double.parseDouble(str[2]);
            }

            // Apply strand parameters

            istring=node.get("strand",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                strandColorIndex = Integer.parseInt(str[0]);
                strandthickness=Double.parseDouble(str[1]);
                strandwidth=Double.parseDouble(str[2]);
            }
        
            // Apply segment parameters

            istring=node.get("segment",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                segments = Integer.parseInt(str[0]);
            }

            // Apply draw parameters

            istring=node.get("draw",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                // Anything other than the exact text "true" turns the flag off, including "True"
                // and an empty field.
                if(str[0].equals("true")) drawAlphaFlag = true;
                else drawAlphaFlag = false;
                if(str[1].equals("true")) startEndFlag = true;
                else startEndFlag = false;
                if(str[2].equals("true")) drawLigandFlag = true;
                else drawLigandFlag = false;
            }

            // Apply non-bond parameters

            istring=node.get("nonbond",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                nonbondColorIndex = Integer.parseInt(str[0]);
                nonbondLineWidth = Float.parseFloat(str[1]);
                nonbondLabelColor = Integer.parseInt(str[2]);
                System.out.println("line "+nonbondLineWidth);
            }

            // Apply hbond parameters

            istring=node.get("hbondcol",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                hbondColorIndex = Integer.parseInt(str[0]);
                hbondLineWidth = Float.parseFloat(str[1]);
            }

            // Apply metal parameters

            istring=node.get("metal",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                metalLineWidth = Float.parseFloat(str[0]);
            }

            // Apply color parameters

            istring=node.get("color",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                atomColorIndex = Integer.parseInt(str[0]);
                torsionColorIndex = Integer.parseInt(str[1]);
                residueColorIndex = Integer.parseInt(str[2]);
            }

            // Apply phi and psi parameters

            istring = phi+","+psi;
            istring=node.get("phi",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                phi =Double.parseDouble(str[0]);
                psi =Double.parseDouble(str[1]);
            }
        
            // Apply svflg parameters

            istring=node.get("svflg",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                if(str[0].equals("true")) svflg = true;
                else svflg = false;
            }
        
            // Apply vdwf parameters

            istring=node.get("vdwf",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                vdwf =Double.parseDouble(str[0]);
            }
        
            // Apply hbf parameters

            istring=node.get("hbf",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                hbf =Double.parseDouble(str[0]);
            }
        
            // Apply scanflg parameters

            istring=node.get("scanflg",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                // An entry that begins with a comma yields an empty first field, and charAt(0)
                // then throws.
                scanflg=str[0].charAt(0);
            }
        
            // Apply zsvflg parameters

            istring=node.get("zsvflg",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                if(str[0].equals("true")) zsvflg = true;
                else zsvflg = false;
            }
        
            // Apply solvent radius parameters

            istring=node.get("solvrad",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                solv_rad =Double.parseDouble(str[0]);
            }
        
            // Apply multibond flag parameters

            istring=node.get("multibond",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                if(str[0].equals("true")) multibondFlag = true;
                else multibondFlag = false;
            }
        
            // Apply fwidth parameters

            istring=node.get("fwidth",null);
            // The frame width, height and position are restored last; an error in any earlier key
            // means the defaults or earlier values are used for them.
            if(istring!=null) {
                String[] str = explode(istring,",");
                frameWidth =Integer.parseInt(str[0]);
            }
        
            // Apply fheight parameters

            istring=node.get("fheight",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                frameHeight =Integer.parseInt(str[0]);
            }
        
            // Apply posx parameters

            istring=node.get("posx",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                posX =Integer.parseInt(str[0]);
            }
        
            // Apply posy parameters

            istring=node.get("posy",null);
            if(istring!=null) {
                String[] str = explode(istring,",");
                posY =Integer.parseInt(str[0]);
            }
        }
        catch(Exception ex) { 
        }
        // The frame is made 15 pixels wider and 55 taller than the stored size; with the defaults
        // 1200 by 800 it becomes 1215 by 855.
        frame.setSize(frameWidth+15,frameHeight+55);
        frame.setLocation(posX,posY);
    }
}
