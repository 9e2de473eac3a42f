/*
 * Reads molecular models into the shared BioX.atom list, works out their bonds and chemistry, and
 * writes them back out, with the force-field parameter tables kept in static lists here.
 * readForceFieldData fills the bond, angle, torsion, vdW and H-bond tables, and assignVdWType
 * later searches the vdW table. readCoordinates picks a reader by the file's layout; each reader
 * resets a new Atom with presetAtomData, normalises names with changeAtomName, looks up radii with
 * fillAtom, sorts the atom into peptide, ligand, water or metal with typeAtom, appends it, and
 * builds bonds with calculateBonds from its first new atom. readCoordinates then runs the derived
 * steps in a fixed order, because hybridisation feeds the donor/acceptor codes and bond orders,
 * and bonds feed molecular parts, which in turn feed view parts. Undo snapshots, atom removal,
 * terminal-group addition and the writers all work on the same shared list.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Every member is static, so the class keeps no per-instance state; the parameter lists and scan
 * flags below are shared by all callers, together with the atom list and settings held in BioX.
 */
public class Model {
    static final double kEps = 1.e-6;

    /**
     * Element codes stored in Atom.element. assignElements chooses among them by matching letters
     * in atName, and eDefault (0) is its result for metals, silicon and names it does not
     * recognise.
     */
    static final int eH = 1;
    static final int eB = 5;
    static final int eC = 6;
    static final int eN = 7;
    static final int eO = 8;
    static final int eF = 9;
    static final int eP = 15;
    static final int eS = 16;
    static final int eCL = 17;
    static final int eBR = 35;
    static final int eI = 53;

    static final int eDefault = 0;

    /**
     * Hybridisation codes held in Atom.hyb. assignHybrid sets them from neighbour counts, and
     * testHybrid and assignDonorAcceptor branch on them; NoHyb is the value presetAtomData and the
     * PDB reader start from.
     */
    static final int sp = 1;
    static final int sp2 = 2;
    static final int sp3 = 3;

    static final int NoHyb = 0;

    /**
     * Layout codes stored in fileFormat by readCoordinates; 0 means no layout has been detected
     * yet, and the dispatch switch reads PDB and Quasar files with the same reader.
     */
    static final int kPDBFormat = 1;
    static final int kMacroModelFormat = 2;
    static final int kBioXFormat = 3;
    static final int kQuasarFormat = 4;
    static final int kSDFFormat = 5;

    /**
     * Bond order codes in Atom.bondOrder. setBondOrder and setTripleBond write the last two, and
     * writeMacroModel maps 1, 5 and 8 to the written orders 1, 2 and 3.
     */
    static final int kSingleBond = 1;
    static final int kDoubleBond =  5;
    static final int kTripleBond =  8;

    /**
     * Bond-type codes in Atom.bondType, set by assignBondTypes: AcyclicOne marks a bond to an atom
     * with one neighbour, Acyclic a bond on no ring path and Cyclic a bond on a ring path; 0 means
     * not yet classified.
     */
    static final int AcyclicOne = 1;
    static final int Acyclic = 2;
    static final int Cyclic = 3;

    /**
     * Slack added to the sum of two covalent radii before a bond test. With radii 0.77 and 0.77
     * the limit is 1.94, compared squared as 3.7636 against distSq, so two atoms 1.54 apart
     * (2.3716 squared) are bonded.
     */
    static final double kTolerance = 0.4;

    /**
     * Force-field tables, cleared and refilled by readForceFieldData; the constructor arguments
     * only set the initial capacity. assignVdWType searches vdwPara by type name and takes the
     * first match.
     */
    static ArrayList<BondPara> bondPara = new ArrayList <> (100);
    static ArrayList<AnglePara> anglePara = new ArrayList <> (100);
    static ArrayList<TorsionPara> torsionPara = new ArrayList <> (100);
    static ArrayList<VdWPara> vdwPara = new ArrayList <> (100);
    static ArrayList<HBPara> hbPara = new ArrayList <> (20);

    /**
     * Start atom of the ring search in assignBondTypes. scanNext treats reaching it again as a
     * closed ring and follows only atoms that share its residue name or residue number.
     */
    static Atom root;

    /**
     * Set by readCoordinates before dispatch, and read afterwards to skip generateMolParts for
     * Quasar files.
     */
    static int fileFormat = 0;

    static int UNKNumber = 0;
    /**
     * Set to 1 by markAllScannedBondsCyclic once a ring is closed, which stops scanNext from
     * following further bonds; assignBondTypes resets it to 0 before each scan.
     */
    static int allcyclic = 0;
    static int foundRing = 0;
    /**
     * Once the user declines to exit at an unknown peptide atom name, this stays true and
     * assignPeptideAtomType shows no further prompts for the rest of the run.
     */
    static boolean noAtomType = false;
    /**
     * Index, counted from 0 over the entry titles, of the SDF entry that readOneEntrySDF reads.
     */
    private static int sdfEntry = 0;

    //*******************
    //*                 *
    //*    SUBROUTINE   *
    //*    READ DATA    *
    //*******************

    public static void readForceFieldData() {
        // Counts the entries of the section being read. It is reset at each section marker, so the
        // logged count is that of the last matching section of each kind.
        int m = 0;

        // The path is a plain concatenation, so BioX.libDirectory must end with a path separator
        // for the file to be found.
        String filePath = BioX.libDirectory + "ForceFieldData";
        File file = new File(filePath);
        // A missing parameter file ends the program after the dialog, so none of the tables below
        // is read.
        if (!file.exists()) {
            JOptionPane.showMessageDialog(null,
                    "Could not open file <ForceFieldData>", "Error", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }

        // The file is reopened and scanned from the top once per table, so the sections may stand
        // in any order, and a section marker may appear anywhere within its line.
        try {
            // Read bond parameters:

            bondPara.clear();

            // Bond section: after the BONDS: line, each line up to one whose first token is END
            // holds two atom-type names, a force constant and a reference length.
            FileReader fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);
            String line;
            // Lines before the marker are passed over. After the inner loop ends at END, scanning
            // continues, so a second BONDS: section appends further entries to the same list.
            while ((line = br.readLine()) != null) {
                if (line.contains("BONDS:")) {
                    m = 0;
                    // The inner loop reads on from the marker line, so the body lines are consumed
                    // here, and the outer loop resumes after the END line.
                    while (true) {
                        line = br.readLine();
                        line = line.trim();
                        // Trimming first keeps leading blanks from producing an empty first token;
                        // the split then yields the tokens in column order.
                        String[] s = line.split("\\s+");
                        if (s[0].equals("END")) {
                            break;
                        }
                        // Each bond line needs at least four tokens: the type names at1 and at2,
                        // the constant k and the reference length b0.
                        BondPara bp = new BondPara();
                        bp.at1 = s[0];
                        bp.at2 = s[1];
                        bp.k = Double.parseDouble(s[2]);
                        bp.b0 = Double.parseDouble(s[3]);
                        bondPara.add(bp);
                        m++;
                    }
                }
            }
            br.close();
            // Logged after the whole file has been scanned, with m holding the count of the last
            // BONDS section.
            BioX.logText.append(String.format(" %5d bond parameters read\n", m));

            // Read angle parameters

            anglePara.clear();

            // Angle section: three type names, a force constant and a reference angle in degrees
            // per line.
            fr = new FileReader(file);
            br = new BufferedReader(fr);
            while ((line = br.readLine()) != null) {
                if (line.contains("ANGLES:")) {
                    m = 0;
                    while (true) {
                        line = br.readLine();
                        line = line.trim();
                        String[] s = line.split("\\s+");
                        if (s[0].equals("END")) {
                            break;
                        }
                        AnglePara ap = new AnglePara();
                        ap.at1 = s[0];
                        ap.at2 = s[1];
                        ap.at3 = s[2];
                        ap.k = Double.parseDouble(s[3]);
                        // The reference angle is stored in radians; 109.5 degrees becomes about
                        // 1.911.
                        ap.a0 = Math.toRadians(Double.parseDouble(s[4]));
                        anglePara.add(ap);
                        m++;
                    }
                }
            }
            br.close();
            BioX.logText.append(String.format(" %5d angle parameters read\n", m));

            // Read torsion parameters

            torsionPara.clear();

            // Torsion section: four type names, then the tokens f, k, p0 and n in that order, so
            // each line needs eight tokens.
            fr = new FileReader(file);
            br = new BufferedReader(fr);
            while ((line = br.readLine()) != null) {
                // The torsion marker is matched as TOR: anywhere within the line.
                if (line.contains("TOR:")) {
                    m = 0;
                    while (true) {
                        line = br.readLine();
                        line = line.trim();
                        String[] s = line.split("\\s+");
                        if (s[0].equals("END")) {
                            break;

                        }
                        TorsionPara tp = new TorsionPara();
                        if (s[0].equals("N*")) {
                            tp.at1 = s[0];
                        }
                        tp.at1 = s[0];
                        tp.at2 = s[1];
                        tp.at3 = s[2];
                        tp.at4 = s[3];
                        double f = Double.parseDouble(s[4]);
                        double k = Double.parseDouble(s[5]);
                        double p0 = Double.parseDouble(s[6]);
                        double n = Double.parseDouble(s[7]);
                        tp.f = f;
                        // The phase is stored in radians, so 180 becomes about 3.1416; the
                        // multiplicity n is kept as read.
                        tp.p0 = Math.toRadians(p0);
                        tp.n = n;
                        // The stored constant is half the file value divided by f: k = 10.0 with f
                        // = 2.0 gives 2.5. An f of 0 would make the result infinite or NaN.
                        k = 0.5 * k / f;
                        tp.k = k;
                        torsionPara.add(tp);
                        m++;
                    }
                }
            }
            br.close();
            BioX.logText.append(String.format(" %5d torsion parameters read\n", m));

            // Read vdW parameters

            vdwPara.clear();

            // vdW section: each line holds r0, e0 and then one or more force-field type names that
            // share those two values.
            fr = new FileReader(file);
            br = new BufferedReader(fr);
            while ((line = br.readLine()) != null) {
                if (line.contains("VDW:")) {
                    double r0, e0;
                    // nvdWTypes numbers the vdW lines from 1, and every name on a line gets that
                    // number as atype; assignVdWType copies it to atoms and uses 0 for no match.
                    BioX.nvdWTypes = 0;
                    m = 0;
                    while (true) {
                        line = br.readLine();
                        line = line.trim();
                        String[] s = line.split("\\s+");
                        if (s[0].equals("END")) {
                            break;
                        }
                        // A line with only r0 and e0 still takes a type number but adds no entry
                        // to vdwPara.
                        r0 = Double.parseDouble(s[0]);
                        e0 = Double.parseDouble(s[1]);
                        BioX.nvdWTypes++;
                        m++;
                        // Tokens from index 2 onward are the type names for this line.
                        for (int i = 2; i < s.length; i++) {
                            VdWPara vp = new VdWPara();
                            vp.r0 = Math.abs(r0);
                            vp.e0 = Math.abs(e0);
                            vp.type = s[i];
                            vp.atype = BioX.nvdWTypes;
                            vdwPara.add(vp);
                        }
                    }
                }
            }
            br.close();

            // Read H Bond parameters

            hbPara.clear();

            // H-bond section: each line holds r0 and e0, stored as absolute values in file order;
            // no type names are read.
            fr = new FileReader(file);
            br = new BufferedReader(fr);
            while ((line = br.readLine()) != null) {
                if (line.contains("HB:")) {
                    m = 0;
                    while (true) {
                        line = br.readLine();
                        line = line.trim();
                        String[] s = line.split("\\s+");
                        if (s[0].equals("END")) {
                            break;
                        }
                        HBPara hp = new HBPara();
                        double r0 = Double.parseDouble(s[0]);
                        double e0 = Double.parseDouble(s[1]);
                        hp.r0 = Math.abs(r0);
                        hp.e0 = Math.abs(e0);
                        hbPara.add(hp);
                        m++;
                    }
                }
            }
            br.close();
            BioX.logText.append(String.format(" %5d H Bond parameters read\n", m));

        } catch (IOException e) {
            JOptionPane.showMessageDialog(null,
                    "Could not open file <ForceFieldData>", "Error", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
    }

    //***********************************
    //*                                 *
    //*    SUBROUTINE READ COORDINATES  *
    //*                                 *
    //***********************************

    public static void readCoordinates(File f) {
        int num = 0;
        int natom = 0;

        // Detection order matters: ATOM/HETATM records win, then a line longer than 87 characters,
        // then a V2000 header, and anything else is read as the Bio layout.
        fileFormat = 0;

        try {
            FileReader fr = new FileReader(f);
            BufferedReader br = new BufferedReader(fr);
            String line;
            while ((line = br.readLine()) != null) {
                // The raw line is split without trimming, so a record is recognised only when ATOM
                // or HETATM starts in the first column.
                String[] s = line.split("\\s+");
                if (s[0].equals("ATOM") || s[0].equals("HETATM")) {
                    // Only the first such record decides the layout: longer than 90 characters
                    // means Quasar, otherwise PDB.
                    if (line.length() > 90) {
                        // Quasar format:
                        fileFormat = kQuasarFormat;
                        BioX.logText.append(" Read Quasar format\n");
                    } else {
                        fileFormat = kPDBFormat;
                        BioX.logText.append(" Read PDB format\n");
                    }
                    break;
                }
            }
            br.close();

            // Each detection stage reopens the file, stops at its first hit and runs only if no
            // earlier stage found a layout.
            if (fileFormat == 0) {
                // MacroModel format:
                fr = new FileReader(f);
                br = new BufferedReader(fr);
                while ((line = br.readLine()) != null) {
                    // This test comes before the SDF test, so a file without ATOM records that has
                    // any line longer than 87 characters is read as MacroModel.
                    if (line.length() > 87) {
                        fileFormat = kMacroModelFormat;
                        BioX.logText.append(" Read MacroModel format\n");
                        break;
                    }
                }
                br.close();
            }

            if (fileFormat == 0) {
                // SDF format:
                fr = new FileReader(f);
                br = new BufferedReader(fr);
                while ((line = br.readLine()) != null) {
                    // V2000 anywhere in a line marks the SDF layout.
                    if (line.contains("V2000")) {
                        fileFormat = kSDFFormat;
                        BioX.logText.append(" Read SDF format\n");
                        break;
                    }
                }
                br.close();
            }

            // A file passing none of the tests falls back to the Bio layout, whose reader expects
            // a title line and then name and coordinate lines.
            if (fileFormat == 0) {
                // default: private Bio format
                fileFormat = kBioXFormat;
                BioX.logText.append(" Read Bio format\n");
            }

            fr = new FileReader(f);
            br = new BufferedReader(fr);
            // Only the first line is checked; UNK there raises BioX.UNKNumber, which the SDF and
            // Bio readers put into their residue names as UNK followed by that number.
            if ((line = br.readLine()) != null) {
                if (line.contains("UNK")) {
                    BioX.UNKNumber++;
                }
            }
            br.close();

            // The readers append to BioX.atom without clearing it, so atoms of earlier files stay,
            // and each reader bonds only from the first atom it added.
            switch (fileFormat) {
                case kPDBFormat:
                case kQuasarFormat:
                    readPDBFile(f);
                    break;
                case kMacroModelFormat:
                    readMMFile(f);
                    break;
                case kBioXFormat:
                    readBioXFile(f);
                    break;
                case kSDFFormat:
                    readSDFFile(f);
                    break;
            }

        } catch (IOException e) {
            JOptionPane.showMessageDialog(null,
                    "Error reading file", "Error", JOptionPane.ERROR_MESSAGE);
            // On a failure here none of the steps below run, so atoms already appended stay
            // without renumbering, hybridisation or parts.
            return;
        }

        // The steps below run over the whole atom list, not only the new atoms, and in this order:
        // metal flags, completeness for peptide models, numbering, then the derived chemistry.
        testForMetalAtoms();

        if (BioX.peptideModel) {
            testCompleteness();
        }

        // Atoms are renumbered 1 to n over the whole list, replacing the per-file numbers the
        // readers set, so a second file continues where the first one ends.
        natom = 0;
        for (int i = 0; i < BioX.atom.size(); i++) {
            Atom at = BioX.atom.get(i);
            natom++;
            at.atNum = natom;
        }

        // This needs the bond counts nb, which the readers' calls to calculateBonds have set.
        unconnectedAtoms();

        if (BioX.peptideModel) {
            extractAlphaCAtoms();
        }

        // assignHybrid must come before assignDonorAcceptor and assignMultipleBonds, which both
        // branch on hyb.
        assignHybrid();
        assignDonorAcceptor();

        // For Quasar files atPart keeps the value readPDBFile took from BioX.modelPart, which rose
        // by one for each record longer than 90 characters; other files get their parts from bond
        // connectivity.
        if (fileFormat != kQuasarFormat) {
            generateMolParts();
        }

        assignVdWType();
        // generateViewParts reads atPart, so it comes after the parts are set.
        generateViewParts();

        // Bond orders are assigned only below BioX.bondLimit atoms, since assignMultipleBonds may
        // repeat its whole pass once per atom.
        if (BioX.atom.size() < BioX.bondLimit) {
            assignMultipleBonds();
        }

        BioX.wlog("\n Atom coordinates read from input file:\n");
        for (int i = 0; i < BioX.atom.size(); i++) {
            Atom at = BioX.atom.get(i);
            // One log line per atom: number, input name, element name, force-field type, residue
            // name and count, label, coordinates and charge, followed by element, hybridisation,
            // backbone, donor/acceptor code and view part.
            BioX.wlog(String.format(" %4d: %-4s %-4s <%-4s> %-4s%4d >%-16s< %10.4f%10.4f%10.4f%8.3f",
                    at.atNum, at.atInputName, at.atName, at.atFFType, at.atResName, at.atResNum,
                    at.atLabel, at.coords[0], at.coords[1], at.coords[2], at.atCharge));
            BioX.wlog(String.format(" el:%3d hyb:%3d bb:%3d DA:%3d view:%3d\n",
                    at.element, at.hyb, at.backbone, at. DonAcc, at.viewPart));
        }

        // Geometry.assignRingAtoms runs only for non-peptide models; AssignRings.assignRings runs
        // in both cases.
        if (!BioX.peptideModel) {
            Geometry.assignRingAtoms();
        }
        AssignRings.assignRings();
    }

    //********************************************
    // Read PDB file
    //********************************************
    private static void readPDBFile(File f) throws IOException {
        // Reads PDB, extended PDB and Quasar records in two passes: the first looks for chain
        // letters A to D for the selection dialog, the second builds one Atom per kept record.
        // Extended records are told apart by a decimal point at index 35, where writePDBExtended
        // and saveModel put the point of x, and they may carry a charge as ninth token.
        String atnam = "";
        String rnam = "";
        String currnam = "";
        String currnum = "";
        String rnum;
        int num = 0;
        int natom = 0;
        int nres = 0;
        int firstAtom = 0;
        int k, n, which;

        double x, y, z, q;
        boolean extPDB = false;
        boolean flag;
        String line;
        char lc;

        currnum = "";
        currnam = "";
        natom = 0;
        nres = 0;
        flag = false;

        // The chain flags are cleared per file and set only by the letters A to D at index 16.
        BioX.achain = false;
        BioX.bchain = false;
        BioX.cchain = false;
        BioX.dchain = false;

        which = 0;
        try {
            FileReader fr = new FileReader(f);
            BufferedReader br = new BufferedReader(fr);
            while ((line = br.readLine()) != null) {
                // The record name is taken from the first six columns, so ATOM and HETATM are
                // recognised even when the serial number touches the record name.
                String sub = (line.length() < 6 ? line : line.substring(0, 6)).trim();
                if (sub.equals("ATOM") || sub.equals("HETATM")) {
                    char chain = line.charAt(16);
                    if (Character.isLetter(chain)) {
                        if (chain == 'A') BioX.achain = true;
                        if (chain == 'B') BioX.bchain = true;
                        if (chain == 'C') BioX.cchain = true;
                        if (chain == 'D') BioX.dchain = true;
                    }
                }
            }
            br.close();

            // The dialog is shown only when a letter A to D was seen; which then holds 1 to 4 for
            // A to D, and stays 0 otherwise.
            if (BioX.achain || BioX.bchain || BioX.cchain || BioX.dchain) {
                which = SelectChainDialog.showDialog(BioX.frame, BioX.frame);
                if (which == 1) {
                    BioX.logText.append(" -> A chain selected\n");
                } else if (which == 2) {
                    BioX.logText.append(" -> B chain selected\n");
                } else if (which == 3) {
                    BioX.logText.append(" -> C chain selected\n");
                } else if (which == 4) {
                    BioX.logText.append(" -> D chain selected\n");
                }
            }

            // Second pass over the same file, now building atoms.
            fr = new FileReader(f);
            br = new BufferedReader(fr);
            while ((line = br.readLine()) != null) {
                String sub = (line.length() < 6 ? line : line.substring(0, 6)).trim();
                if (sub.equals("ATOM") || sub.equals("HETATM")) {
                    char[] ar = line.toCharArray();
                    // At index 16, blank, +, -, 1, 2 and 3 are always kept. writePDBExtended puts
                    // the last character of a four-character name there, e.g. the + of MG2+ or the
                    // 3 of HD13. Any other character keeps the record only if it is the chosen
                    // letter. That letter is then blanked, so the split does not join it to the
                    // residue name starting at index 17. When no dialog was shown (which is 0),
                    // all such records are skipped.
                    if (ar[16] != ' ' && ar[16] != '+' && ar[16] != '-'
                            && ar[16] != '1' && ar[16] != '2' && ar[16] != '3') {
                        if (ar[16] == 'A' && which == 1) {
                            ar[16] = ' ';
                        } else if (ar[16] == 'B' && which == 2) {
                            ar[16] = ' ';
                        } else if (ar[16] == 'C' && which == 3) {
                            ar[16] = ' ';
                        } else if (ar[16] == 'D' && which == 4) {
                            ar[16] = ' ';
                        } else {
                            continue;
                        }
                    }
                    // firstAtom is the list index of the first atom this file adds, passed to
                    // calculateBonds at the end.
                    Atom atin = new Atom();
                    if (!flag) {
                        firstAtom = BioX.atom.size();
                        flag = true;
                    }

                    // presetAtomData clears every field before the record is parsed, so nothing
                    // carries over from the previous atom.
                    presetAtomData(atin);

                    extPDB = false;
                    lc = ar[35];
                    if (lc == '.') {
                        extPDB = true;
                    }

                    char site;
                    // The site character goes into the label and is blanked so the split treats it
                    // as white space: index 22 in the extended layout, index 21 otherwise.
                    if (extPDB) {
                        site = ar[22];
                        ar[22] = ' ';
                    } else {
                        site = ar[21];
                        ar[21] = ' ';
                    }

                    // Each record longer than 90 characters raises BioX.modelPart by one, and that
                    // value becomes the atom's atPart below.
                    if (line.length() > 90) {
                        line = line.substring(0, 72);
                        BioX.modelPart++;
                    }
                    line = String.valueOf(ar).trim();
                    // After blanking, the tokens are record name, serial, atom name, residue name,
                    // residue number, x, y, z and, in extended records, the charge.
                    String[] s = line.split("\\s+");
                    q = 0.0;
                    int atnum = Integer.parseInt(s[1]);
                    n = s[2].length();
                    // A name token longer than four characters is an atom name with the residue
                    // name joined on, as writePDBStandard writes a four-character name. The first
                    // four characters are the name, the rest the residue name, and later tokens
                    // move one place left; no charge is read in this case.
                    if (n > 4) {
                        atnam = s[2].substring(0, 4);
                        // OXT records are dropped before anything is stored, so they take no atom
                        // number and count toward no residue.
                        if (atnam.equals("OXT")) continue;
                        rnam = s[2].substring(4, s[2].length());
                        rnum = s[3];
                        x = Double.parseDouble(s[4]);
                        y = Double.parseDouble(s[5]);
                        z = Double.parseDouble(s[6]);
                    } else {
                        atnum = Integer.parseInt(s[1]);
                        atnam = s[2];
                        if (atnam.equals("OXT")) continue;
                        rnam = s[3];
                        rnum = s[4];
                        x = Double.parseDouble(s[5]);
                        y = Double.parseDouble(s[6]);
                        z = Double.parseDouble(s[7]);
                        if (extPDB && s.length > 8) {
                            q = Double.parseDouble(s[8]);
                        }
                    }

                    if (!extPDB) { q = 0.0; }

                    // Water residue names HOH and DOD are both stored as WAT, which typeAtom and
                    // generateViewParts test for.
                    if (rnam.equals("HOH") || rnam.equals("DOD")) {
                        rnam = "WAT";
                    }

                    atin.isPeptide = false;
                    // The first residue name found in BioX.peptideName sets BioX.peptideModel for
                    // the whole model; the flag is settled after calculateBonds by the residue
                    // count.
                    for (k = 0; k < BioX.peptideName.size(); k++) {
                        String name = BioX.peptideName.get(k);
                        if (name.equals(rnam)) {
                            atin.isPeptide = true;
                            atin.partitionType = 1;
                            BioX.peptideModel = true; // this Model is a protein-only model
                            break;
                        }
                    }

                    // With BioX.forceFieldFlag set, a non-peptide atom's force-field type is its
                    // atom name as read.
                    if (BioX.forceFieldFlag) {
                        if (!atin.isPeptide) {
                            atin.atFFType = atnam;
                        }
                    }

                    // Residues are counted by change from the previous kept record: ALA 5, ALA 5,
                    // GLY 6 gives residue counts 1, 1, 2, and a later return to ALA 5 counts as a
                    // new residue 3.
                    if (!currnum.equals(rnum) || !(currnam.equals(rnam))) {
                        currnum = rnum;
                        currnam = rnam;
                        nres++;
                    }

                    testAtomNames(atnam, line);
                    // A name starting with a digit is rotated so the digit goes last, e.g. 1HB
                    // becomes HB1; the stored names below use the rotated form.
                    if (atnam.length() > 1 && Character.isDigit(atnam.charAt(0))) {
                        atnam = atnam.substring(1) + atnam.charAt(0);
                    }

                    atin.atInputName = atnam;
                    atin.atOrigName = atnam;
                    // atResName is set before changeAtomName, which needs it to tell a calcium ion
                    // in residue CA from an alpha carbon named CA.
                    atin.atResName = rnam;
                    n = rnum.length();
                    atin.atOrigNum = rnum;

                    if (extPDB) {
                        atin.atCharge = q;
                        atin.atCharge0 = q;
                    } else {
                        atin.atCharge = 0.0;
                        atin.atCharge0 = 0.0;
                    }

                    atin.DonAcc = 0;
                    atin.hyb = NoHyb;

                    // xf and coords start equal; rotationCenters averages xf, while the writers
                    // output coords.
                    atin.xf[0] = x;
                    atin.xf[1] = y;
                    atin.xf[2] = z;

                    for (k = 0; k < 3; k++) {
                        atin.coords[k] = atin.xf[k]; // (cartesian coordinates -> molecular coordinates)
                    }

                    // The element name is the first letter of the atom name, e.g. CA gives C and
                    // HB1 gives H; changeAtomName may replace it for ions and halogens.
                    atin.atName = atnam.substring(0, 1);
                    // atResNum is the running residue count, not the number in the file, which is
                    // kept in atOrigNum.
                    atin.atResNum = nres;
                    atin.atPart = BioX.modelPart;

                    natom++;
                    atin.atNum = natom;
                    // changeAtomName may replace the names and set an ion charge, overriding the
                    // charge stored above; fillAtom then looks up radii by the resulting atName.
                    changeAtomName(atin);

                    if (atnam.equals("VL0") || atnam.equals("VL1")) {
                        atin.atName = "VL0";
                    }

                    // fillAtom needs atName and atResName, and typeAtom needs the normalised
                    // atInputName to flag metals; typeAtom also resets isPeptide by the same
                    // residue-name test used above.
                    fillAtom(atin);
                    typeAtom(atin);

                    // A quick-save file (read with BioX.quickSaveFlag set) holds the force-field
                    // type of saveModel as the tenth token, which non-peptide atoms take back.
                    if (atin.isPeptide) {
                        changeOldNames(atin);
                        assignPeptideAtomType(atin);
                    } else if (BioX.quickSaveFlag && s.length > 9) {
                        atin.atFFType = s[9];
                    }

                    n = rnum.length();
                    // A trailing letter on the residue number is an insertion code kept for the
                    // label: 52A gives number 52 and letter A, while 52 gives a blank letter.
                    lc = rnum.charAt(n - 1);
                    if (Character.isLetter(lc)) {
                        rnum = rnum.substring(0, n - 1);
                    } else {
                        lc = ' ';
                    }
                    n = Integer.parseInt(rnum);
                    // The label packs name, residue name, site, the original residue number and
                    // the insertion letter into fixed widths.
                    atin.atLabel = String.format(" %-4s%-4s%1c%4d%1c", atnam, atin.atResName, site, n, lc);
                    BioX.atom.add(atin);
                }
            }
            br.close();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null,
                    "Error reading file", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Bonds are built only from this file's first atom onward, so atoms of earlier files keep
        // theirs.
        calculateBonds(firstAtom);

        // The peptide model needs more than two residues in this file; otherwise the flag is
        // cleared even if peptide residues were found. This comes after calculateBonds, so one or
        // two residues still get their template bonds.
        if (BioX.peptideModel && nres > 2) {
            BioX.peptideModel = true;
        } else {
            BioX.peptideModel = false;
        }

        // BioX.numResidues holds the residue count of this file only, not of all files loaded.
        BioX.numResidues = nres;
        BioX.wlog(String.format("\n %d residues with %d atoms read from extended PDB file\n",
                nres, natom));
    }

    //****************************
    //*  Read MacroModel file    *
    //****************************

    private static void readMMFile(File f) throws IOException {
        // Reads blocks of MacroModel lines: a count line, then that many atom lines, repeated
        // until the file ends. Neighbour columns are not read; bonds come from distances in
        // calculateBonds.
        String atnam = "";
        int firstAtom = 0;
        boolean done = false;
        boolean flag = false;
        String[] s;
        String currnum = "";
        String currnam = "";
        String rnum = "";
        String rnam = "";
        int j = 0;
        double q = 0.0;
        double d = 0.0;
        int natom = 0;
        int nres = 0;

        try {
            FileReader fr = new FileReader(f);
            BufferedReader br = new BufferedReader(fr);
            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                s = line.split("\\s+");
                // The first token of the block's first line is the number of atom lines that
                // follow; after the block, the next line read is taken as the next count.
                int nlines = Integer.parseInt(s[0]);
                for (int i = 0; !done && i < nlines; i++) {
                    line = br.readLine();
                    line = line.trim();
                    s = line.split("\\s+");
                    // Columns used: 0 is the type code, 13 to 15 the coordinates, 16 the residue
                    // number, 17 the value writeMacroModel writes as 0, 18 the charge, 19 a second
                    // number, 20 the residue name and 21 the atom name. Missing optional columns
                    // keep the previous line's values.
                    int num = s.length;
                    int atyp = Integer.parseInt(s[0]);
                    double x = Double.parseDouble(s[13]);
                    double y = Double.parseDouble(s[14]);
                    double z = Double.parseDouble(s[15]);
                    if (num > 16) {
                        rnum = s[16];
                    }
                    if (num > 17) {
                        j = Integer.parseInt(s[17]);
                    }
                    if (num > 18) {
                        q = Double.parseDouble(s[18]);
                    }
                    if (num > 19) {
                        d = Double.parseDouble(s[19]);
                    }
                    if (num > 20) {
                        rnam = s[20];
                    }
                    if (s.length > 21) {
                        atnam = s[21];
                    }

                    int skip = 0;
                    // Lines with these three type codes are logged and skipped, so they take no
                    // atom number.
                    if (atyp == 61 || atyp == 63 || atyp == 64) {
                        skip = 1;
                        BioX.wlog(String.format(" Note: skipping %s\n", line));
                    }

                    if (skip == 0) {
                        // Without a name column the element is taken from the type code by range;
                        // the codes writeMacroModel writes by element, such as 14, 23, 40 and 48,
                        // land on C, O, N and H.
                        if (s.length <= 21) {
                            atnam = "C";
                            if (atyp < 15) atnam = "C";
                            else if (atyp < 24) atnam = "O";
                            else if (atyp < 41) atnam = "N";
                            else if (atyp < 49) atnam = "H";
                            else if (atyp < 53) atnam = "S";
                            else if (atyp == 53) atnam = "P";
                            else if (atyp < 56) atnam = "B";
                            else if (atyp == 56) atnam = "F";
                            else if (atyp == 57) atnam = "Cl";
                            else if (atyp == 58) atnam = "Br";
                            else if (atyp == 59) atnam = "I";
                            else if (atyp == 60) atnam = "Si";
                        }

                        // firstAtom is recorded at the first atom not skipped, for calculateBonds.
                        if (!flag) {
                            firstAtom = BioX.atom.size();
                            flag = true;
                        }
                        Atom atin = new Atom();
                        presetAtomData(atin);
                        // Names longer than four characters are cut to five, as are residue names
                        // below.
                        if (atnam.length() > 4) {
                            atnam = atnam.substring(0, 5);
                        }
                        if (rnam.length() > 4) {
                            rnam = rnam.substring(0, 5);
                        }
                        atin.atInputName = atnam;
                        atin.atOrigName = atnam;
                        atin.atName = atnam;
                        // changeAtomName runs while atResName is still empty from presetAtomData,
                        // so only residue-free spellings such as Mg or ZN2+ are normalised here.
                        changeAtomName(atin);
                        if (atnam.equals("CL") || atnam.equals("Cl")) {
                            atin.atName = "Cl";
                        } else if (atnam.equals("BR") || atnam.equals("Br")) {
                            atin.atName = "Br";
                        }
                        // Every atom gets residue name UNK, whatever column 20 held, so residues
                        // are told apart by the residue-number column alone.
                        rnam = "UNK";
                        if (rnam.equals("HOH") || rnam.equals("DOD")) {
                            rnam = "WAT";
                        }

                        testAtomNames(atnam, line);
                        fillAtom(atin);
                        typeAtom(atin);

                        // A new residue is counted whenever the residue number differs from the
                        // previous kept line, e.g. numbers 1, 1, 2 give counts 1, 1, 2;
                        // calculateBonds bonds atoms only within the same count.
                        if (!currnum.equals(rnum) || !currnam.equals(rnam)) {
                            currnum = rnum;
                            currnam = rnam;
                            nres++;
                        }
                        atin.atResName = rnam;
                        atin.atResNum = nres;

                        for (int k = 0; k < BioX.peptideName.size(); k++) {
                            String name = BioX.peptideName.get(k);
                            if (name.equals(rnam)) {
                                atin.isPeptide = true;
                                break;
                            }
                        }
                        if (atin.isPeptide) {
                            changeOldNames(atin);
                            assignPeptideAtomType(atin);
                        }

                        // Coordinates go into both xf and coords, as in the other readers.
                        atin.xf[0] = x;
                        atin.xf[1] = y;
                        atin.xf[2] = z;
                        for (int m = 0; m < 3; m++) {
                            atin.coords[m] = atin.xf[m]; // (cartesian coordinates -> molecular coordinates)
                        }
                        atin.atCharge = q;
                        atin.atCharge0 = q;
                        atin.atPart = BioX.modelPart;
                        natom++;
                        atin.atNum = natom;
                        // The label holds input name, residue name and the residue number as read.
                        atin.atLabel = String.format(" %-4s%-4s %-4s ", atin.atInputName, rnam, rnum);
                        BioX.atom.add(atin);
                    }
                }
            }
            br.close();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null,
                    "Error reading file", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Bonds come from distances, limited to atoms from this file with the same residue count.
        calculateBonds(firstAtom);

        BioX.wlog(String.format(" %d residues with %d atoms read from MacroModel file\n",
                nres, natom));
    }

    //****************************
    //*  Read SDF file           *
    //****************************
    private static void readSDFFile(File f) throws IOException {

        // Collects entry titles, namely the first line and each line after a $$$$ delimiter, into
        // BioX.stLabel, then reads one chosen entry or all of them with readOneEntrySDF, which
        // finds its entry by position through sdfEntry.
        String line, which;

        BioX.stLabel.clear();

        try {
            FileReader fr = new FileReader(f);
            BufferedReader br = new BufferedReader(fr);
            // The first line of the file is the first entry's title; a $$$$ on the last line adds
            // no title.
            line = br.readLine().trim();
            BioX.stLabel.add(line);
            while ((line = br.readLine()) != null) {
                if (line.contains("$$$$")) {
                    if ((line = br.readLine()) != null) {
                        BioX.stLabel.add(line.trim());
                    }
                }
            }
            br.close();

            for (int i = 0; i < BioX.stLabel.size(); i++) {
                String name = BioX.stLabel.get(i);
                BioX.logText.append(" Entry found: " + name + "\n");
            }

            // With one entry no dialog is shown; otherwise the dialog returns the chosen title,
            // and BioX.readAllSDFFlag, read afterwards, selects reading every entry.
            if (BioX.stLabel.size() == 1) {
                sdfEntry = 0;
                readOneEntrySDF(f, BioX.stLabel.get(0));
            } else {
                which = SelectSDFEntryDialog.showDialog(BioX.frame, BioX.frame);
                if (BioX.readAllSDFFlag) {
                    // Reading all entries sets sdfEntry to each index in turn, so entries are read
                    // by position even when titles repeat.
                    for (int i = 0; i < BioX.stLabel.size(); i++) {
                        sdfEntry = i;
                        readOneEntrySDF(f, BioX.stLabel.get(i));
                    }
                } else {
                    // indexOf gives the first entry with that title, so with repeated titles the
                    // first of them is read.
                    sdfEntry = BioX.stLabel.indexOf(which);
                    readOneEntrySDF(f, which);
                }
            }
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null,
                    "Error reading file", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
    }

    /**
     * Reads one entry. The title line of entry sdfEntry starts it, and atom lines are then taken
     * until M  END.
     */
    private static void readOneEntrySDF(File f, String name) {
        // twoDimFlag starts true and is cleared by the first atom with a non-zero z.
        boolean flag = false;
        boolean twoDimFlag = true;
        int firstAtom = 0;
        int natom = 0;

        String line;
        try {
            FileReader fr = new FileReader(f);
            BufferedReader br = new BufferedReader(fr);
            // entry counts title lines from 0; title is true for the first line and for each line
            // that follows $$$$.
            int entry = 0;
            boolean title = true;
            while ((line = br.readLine()) != null) {
                // The post-increment runs only when title is true. With sdfEntry 1, the first line
                // is title 0 and is passed over, title turns true after the first $$$$, and the
                // next line, title 1, starts the read.
                if (title && entry++ == sdfEntry) {
                    while ((line = br.readLine()) != null) {
                        // The entry ends at M  END or at the end of the file; the 2D check
                        // after the loops then runs either way.
                        if (line.contains("M  END")) {
                            break;
                        }

                        // Atom lines are recognised by decimal points at indexes 5, 15 and 25,
                        // where a V2000 atom line with ten-wide coordinate fields puts them; the
                        // fourth token is the element symbol.
                        if (line.length() > 30 &&
                                line.charAt(5) == '.' && line.charAt(15) == '.' && line.charAt(25) == '.') {
                            String[] s = line.trim().split("\\s+");
                            double x = Double.parseDouble(s[0]);
                            double y = Double.parseDouble(s[1]);
                            double z = Double.parseDouble(s[2]);
                            // An entry whose atoms all have z exactly 0 counts as two-dimensional.
                            if (z != 0.0) {
                                twoDimFlag = false;
                            }
                            String atnam = s[3];

                            // Each atom is preset, named and typed like the other readers' atoms
                            // before it is appended.
                            Atom atin = new Atom();
                            if (!flag) {
                                firstAtom = BioX.atom.size();
                                flag = true;
                            }
                            presetAtomData(atin);
                            atin.xf[0] = x;
                            atin.xf[1] = y;
                            atin.xf[2] = z;
                            for (int k = 0; k < 3; k++) {
                                atin.coords[k] = atin.xf[k]; // (cartesian coordinates -> molecular coordinates)
                            }
                            atin.atInputName = atnam;
                            atin.atOrigName = atnam;
                            atin.atName = atnam;
                            changeAtomName(atin);

                            // The element name is cut at the first digit, e.g. C1 gives C.
                            for (int i = 0; i < atnam.length(); i++) {
                                char ic = atnam.charAt(i);
                                if (Character.isDigit(ic)) {
                                    atin.atName = atnam.substring(0, i);
                                    break;
                                }
                            }

                            if (atnam.equals("CL") || atnam.equals("Cl")) {
                                atin.atName = "Cl";
                            } else if (atnam.equals("BR") || atnam.equals("Br")) {
                                atin.atName = "Br";
                            }

                            testAtomNames(atnam, line);
                            fillAtom(atin);
                            typeAtom(atin);

                            // All atoms of the entry share one residue name and residue 1, so
                            // calculateBonds bonds them by distance alone.
                            atin.atResName = String.format("UNK%d", BioX.UNKNumber);
                            atin.atResNum = 1;
                            atin.atOrigNum = "1";
                            atin.atPart = BioX.modelPart;
                            natom++;
                            atin.atNum = natom;
                            atin.atLabel ="";
                            BioX.atom.add(atin);
                        }
                    }
                    // Once the chosen entry has been read, the outer loop stops.
                    break;
                }
                title = line.contains("$$$$");
            }
            br.close();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null,
                    "Error reading file", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // For two-dimensional data the whole shared atom list is cleared, not only this entry's
        // atoms, and no bonds are built.
        if (twoDimFlag) {
            JOptionPane.showMessageDialog(null,
                    "This file has only 2D data", "Error", JOptionPane.ERROR_MESSAGE);
            BioX.atom.clear();
        } else {
            calculateBonds(firstAtom);
        }
    }

    /*
   ****************************
   *         BioX             *
   *    Read BioX file        *
   ****************************
    */
    private static void readBioXFile(File f) throws IOException {
        // Reads the Bio layout: a title line, then lines holding a name and three coordinates. The
        // element name is the part of the name before its first digit, matching writeBioFormat,
        // which writes the element name followed by a serial, so C12 gives C.
        String atnam = "";
        int firstAtom = 0;
        boolean flag = false;
        String currnam = "";
        int natom = 0;
        String line;
        String[] s;

        try {
            FileReader fr = new FileReader(f);
            BufferedReader br = new BufferedReader(fr);
            // The title line is read and discarded; it is not stored.
            line = br.readLine(); // title
            while ((line = br.readLine()) != null) {
                line = line.trim();
                s = line.split("\\s+");
                // firstAtom is recorded at the first atom line, for calculateBonds.
                if (!flag) {
                    firstAtom = BioX.atom.size();
                    flag = true;
                }
                Atom atin = new Atom();
                presetAtomData(atin);
                atnam = s[0];
                atin.xf[0] = Double.parseDouble(s[1]);
                atin.xf[1] = Double.parseDouble(s[2]);
                atin.xf[2] = Double.parseDouble(s[3]);
                for (int k = 0; k < 3; k++) {
                    atin.coords[k] = atin.xf[k]; // (cartesian coordinates -> molecular coordinates)
                }
                atin.atInputName = atnam;
                atin.atOrigName = atnam;
                // changeAtomName runs while atName is still empty; the digit cut below then sets
                // atName for any name with a digit, so an ion spelling such as ZN2+ ends as ZN,
                // while Mg keeps the Mg set by changeAtomName.
                changeAtomName(atin);
                for (int i = 0; i < atnam.length(); i++) {
                    char ic = atnam.charAt(i);
                    if (Character.isDigit(ic)) {
                        atin.atName = atnam.substring(0, i);
                        break;
                    }
                }

                if (atnam.equals("CL") || atnam.equals("Cl")) {
                    atin.atName = "Cl";
                } else if (atnam.equals("BR") || atnam.equals("Br")) {
                    atin.atName = "Br";
                }

                testAtomNames(atnam, line);
                fillAtom(atin);
                typeAtom(atin);
                // Every atom shares residue UNK plus BioX.UNKNumber and residue 1, so bonds come
                // from distances alone.
                atin.atResName = String.format("UNK%d", BioX.UNKNumber);
                atin.atResNum = 1;
                atin.atOrigNum = "1";
                atin.atPart = BioX.modelPart;

                if (atin.isPeptide) {
                    changeOldNames(atin);
                    assignPeptideAtomType(atin);
                }
                natom++;
                atin.atNum = natom;
                atin.atLabel ="";
                BioX.atom.add(atin);
            }
            br.close();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null,
                    "Error reading file", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Bonds are built from this file's first atom onward.
        calculateBonds(firstAtom);

        BioX.wlog(String.format(" %d atoms read from Bio file\n", natom));
    }

    /**
     * Adds a log note when an atom name starts with a digit, giving the name with that digit last.
     * In that case line must be at least 13 characters long.
     */
    private static void testAtomNames(String atnam, String line) {

        // Only the first character is tested, e.g. 2HG logs a rename to HG2.
        char ic = atnam.charAt(0);
        if (Character.isDigit(ic)) {
            String aatnam = atnam.substring(1) + ic;
            BioX.logText.append(String.format(" Note: %s renamed to %s\n", atnam, aatnam));
            atnam = aatnam;
            ic = line.charAt(12);
            line.replace(ic, ' ');
        }
    }

    /**
     * Normalises halogen and metal-ion spellings. Neutral Cl and Br get force-field types CL and
     * BR. Ions get a fixed input name such as MG2+, their element name, a formal charge and
     * force-field type MT. This must run before typeAtom, which recognises metals by these
     * normalised names; CL1- and BR1- are not in that list and stay ligands. The PDB ion names CA,
     * FE and NA count only in residues CA, FE2 (Fe2+), FE (Fe3+) and NA, since CA is also the
     * peptide alpha carbon. Cl or Br followed by digits (Cl7, CL1) only gets element name Cl or Br.
     * Names not listed here are left as they are.
     */
    private static void changeAtomName(Atom at) {

        // The branches are tried in order and the first match wins, so exact spellings such as CL
        // are caught before the digit pattern at the end.
        if (at.atInputName.equals("CL") || at.atInputName.equals("Cl")) {
            at.atInputName = "CL";
            at.atOrigName = "CL";
            at.atName = "Cl";
            at.atFFType = "CL";
        } else if (at.atInputName.equals("BR") || at.atInputName.equals("Br")) {
            at.atInputName = "BR";
            at.atOrigName = "BR";
            at.atName = "Br";
            at.atFFType = "BR";
        } else if (at.atInputName.equals("MG") || at.atInputName.equals("Mg") || at.atInputName.equals("MG2+")) {
            at.atInputName = "MG2+";
            at.atOrigName = "MG2+";
            at.atName = "Mg";
            at.atCharge = 2.0;
            at.atCharge0 = 2.0;
            at.atFFType = "MT";
        } else if (at.atInputName.equals("Ca") || at.atInputName.equals("CA2+")
                || (at.atInputName.equals("CA") && at.atResName.equals("CA"))) {
            at.atInputName = "CA2+";
            at.atOrigName = "CA2+";
            at.atName = "Ca";
            at.atCharge = 2.0;
            at.atCharge0 = 2.0;
            at.atFFType = "MT";
        } else if (at.atInputName.equals("CO") || at.atInputName.equals("Co") || at.atInputName.equals("CO2+")) {
            at.atInputName = "CO2+";
            at.atOrigName = "CO2+";
            at.atName = "Co";
            at.atCharge = 2.0;
            at.atCharge0 = 2.0;
            at.atFFType = "MT";
        } else if (at.atInputName.equals("CU") || at.atInputName.equals("Cu") || at.atInputName.equals("CU2+")) {
            at.atInputName = "CU2+";
            at.atOrigName = "CU2+";
            at.atName = "Cu";
            at.atCharge = 2.0;
            at.atCharge0 = 2.0;
            at.atFFType = "MT";
        } else if (at.atInputName.equals("ZN") || at.atInputName.equals("Zn") || at.atInputName.equals("ZN2+")) {
            at.atInputName = "ZN2+";
            at.atOrigName = "ZN2+";
            at.atName = "Zn";
            at.atCharge = 2.0;
            at.atCharge0 = 2.0;
            at.atFFType = "MT";
        } else if (at.atInputName.equals("NI") || at.atInputName.equals("Ni") || at.atInputName.equals("NI2+")) {
            at.atInputName = "NI2+";
            at.atOrigName = "NI2+";
            at.atName = "Ni";
            at.atCharge = 2.0;
            at.atCharge0 = 2.0;
            at.atFFType = "MT";
        } else if (at.atInputName.equals("MN") || at.atInputName.equals("Mn") || at.atInputName.equals("MN2+")) {
            at.atInputName = "MN2+";
            at.atOrigName = "MN2+";
            at.atName = "Mn";
            at.atCharge = 2.0;
            at.atCharge0 = 2.0;
            at.atFFType = "MT";
        } else if (at.atInputName.equals("Fe2") || at.atInputName.equals("FE2+")
                || (at.atInputName.equals("FE") && at.atResName.equals("FE2"))) {
            at.atInputName = "FE2+";
            at.atOrigName = "FE2+";
            at.atName = "Fe";
            at.atCharge = 2.0;
            at.atCharge0 = 2.0;
            at.atFFType = "MT";
        } else if (at.atInputName.equals("Fe3") || at.atInputName.equals("FE3+")
                || (at.atInputName.equals("FE") && at.atResName.equals("FE"))) {
            at.atInputName = "FE3+";
            at.atOrigName = "FE3+";
            at.atName = "Fe";
            at.atCharge = 3.0;
            at.atCharge0 = 3.0;
            at.atFFType = "MT";
        } else if (at.atInputName.equals("K") || at.atInputName.equals("K1+")) {
            at.atInputName = "K1+";
            at.atOrigName = "K1+";
            at.atName = "K";
            at.atCharge = 1.0;
            at.atCharge0 = 1.0;
            at.atFFType = "MT";
        } else if (at.atInputName.equals("Na") || at.atInputName.equals("NA1+")
                || (at.atInputName.equals("NA") && at.atResName.equals("NA"))) {
            at.atInputName = "NA1+";
            at.atOrigName = "NA1+";
            at.atName = "Na";
            at.atCharge = 1.0;
            at.atCharge0 = 1.0;
            at.atFFType = "MT";
        } else if (at.atInputName.equals("CL1-")) {
            at.atInputName = "CL1-";
            at.atOrigName = "CL1-";
            at.atName = "Cl";
            at.atCharge = -1.0;
            at.atCharge0 = -1.0;
            at.atFFType = "MT";
        } else if (at.atInputName.equals("BR1-")) {
            at.atInputName = "BR1-";
            at.atOrigName = "BR1-";
            at.atName = "Br";
            at.atCharge = -1.0;
            at.atCharge0 = -1.0;
            at.atFFType = "MT";
        } else if (at.atInputName.matches("(CL|Cl|BR|Br)\\d+")) {
            at.atName = at.atInputName.charAt(0) + at.atInputName.substring(1, 2).toLowerCase();
        }
    }

    public static void presetAtomData(Atom at) {
        // Sets every field the readers and later steps read to a known default, so each new Atom
        // starts the same. atFFType XX marks an untyped atom for assignVdWType and the writers,
        // and filePart records BioX.numFiles at creation for generateViewParts.
        int i, j;
        // set up default atom:

        at.atInputName = "";
        at.atOrigName = "";
        at.atName = "";
        at.atFFType = "XX";
        at.atNum = 0;
        at.atResName = "";
        at.atResNum = 0;
        at.atOrigNum = "";
        at.atLabel = "";

        at.element = 0;

        at.atPart = 0;
        at.viewPart = 0;
        at.filePart = BioX.numFiles;

        for (i = 0; i < 3; i++) {
            at.xf[i] = 0.0;  // cartesian coordinates
            at.coords[i] = 0.0; // molecular coordinates
            at.save_coords[i] = 0.0;
            at.delta[i] = 0.0;
            at.g[i] = 0.0;
            at.d[i] = 0.0;
            at.xhev[i] = 0.0;
            at.xhpv[i] = 0.0;
            for (j = 0; j < 3; j++) {
                at.xlpv[j][i] = 0.0;
            }
        }

        at.nhev = 0;
        at.nhpv = 0;
        at.nlpv = 0;

        at.atCharge = 0.0;
        at.atCharge0 = 0.0;
        at.gsq = 0.0;
        at.atCovRad = 0.0;
        at.atVdWRad = 0.0;
        at.atCol = 0;
        at.nb = 0;
        at.sumb = 0;

        // All four bond slots are emptied; calculateBonds finds the first free slot by scanning
        // for null, so filled slots must come first.
        for (i = 0; i < 4; i++) {
            at.bond[i] = null;
        }
        for (i = 0; i < 4; i++) {
            at.bondOrder[i] = 0;
            at.bondAtomNum[i] = 0;
            at.bondType[i] = 0;
        }

        at.isPeptide = false;
        at.isMetal = false;
        at.isLigand = false;
        at.isSolvent = false;

        at.atype = 0;
        at.hyb = NoHyb;
        at.backbone = 0;
        at.DonAcc = 0;  // 0 = undefined
        at.mark = 0;
        // var starts at 1, and atClip and showIt start true; rotationCenters and the bond-type
        // passes skip atoms by these flags.
        at.var = 1;
        at.atConn = false;
        at.atNoBond = false;
        at.atFitTo = null;
        at.atFitFrom = false;
        at.atClip = true;
        at.alphaBond = null;
        at.hydrogenBond = null;
        at.alphaC = false;
        at.nameFlag = false;
        at.typeFlag = false;
        at.showIt = true;
    }

    public static void fillAtom(Atom at) {

        // Atoms in residue VWL get fixed radii of 0.2, magenta and element 0, without a table
        // lookup.
        if (at.atResName.equals("VWL")) {
            at.atName = "VL0";
            at.atLabel = "";
            at.atCovRad = 0.2;
            at.atVdWRad = 0.2;
            at.atCol = Display.findColor("magenta");
            at.nameFlag = false;
            at.element = 0;
            at.showIt = true;
            at.typeFlag = false;
            at.atNoBond = false;
            return;
        }

        // The first BioX.atomPara entry with the same atName supplies radii and colour, then
        // assignElements sets the element code.
        for (int i = 0; i < BioX.atomPara.size(); i++) {
            AtomPara ap = BioX.atomPara.get(i);
            if (at.atName.equals(ap.atName)) {
                at.atCovRad = ap.covRad;
                at.atVdWRad = ap.vdwRad;
                at.atCol = ap.color;
                at.nameFlag = false;
                // workingSet is set only when a table entry matches.
                at.workingSet = true;
                at.showIt = true;
                at.typeFlag = false;
                at.atNoBond = false;
                assignElements(at);
                at.atLabel = "";
                return;
            }
        }
        // Without a match only a dialog is shown; the atom keeps its preset zero radii and element
        // 0.
        String sc = String.format("Invalid atom type %s. Atom skipped", at.atInputName);
        JOptionPane.showMessageDialog(null,
                sc, "Error", JOptionPane.ERROR_MESSAGE);
    }

    public static void typeAtom(Atom at) {
        int k;

        // Classification is by residue name: a name in BioX.peptideName gives partition 1, WAT
        // gives solvent with partition 4, anything else ligand with partition 2. The ion names
        // written by changeAtomName turn a non-peptide atom into a metal with partition 8.
        at.isPeptide = false;
        at.isLigand = false;
        at.isMetal = false;
        at.isSolvent = false;
        at.partitionType = 0;

        for (k = 0; k < BioX.peptideName.size(); k++) {
            String name = BioX.peptideName.get(k);
            if (name.equals(at.atResName)) {
                at.isPeptide = true;
                at.partitionType = 1;
                break;
            }
        }
        if (!at.isPeptide) {
            if (at.atResName.equals("WAT")) {
                at.isSolvent = true;
                at.partitionType = 4;
            } else {
                at.isLigand = true;
                at.partitionType = 2;
            }

            if (at.atInputName.equals("MG2+") || at.atInputName.equals("CA2+") || at.atInputName.equals("CO2+")  ||
                    at.atInputName.equals("CU2+") || at.atInputName.equals("ZN2+") || at.atInputName.equals("NI2+") ||
                    at.atInputName.equals("MN2+") || at.atInputName.equals("FE2+") || at.atInputName.equals("FE3+") ||
                    at.atInputName.equals("K1+") || at.atInputName.equals("NA1+") )
            {
                at.isLigand = false;
                at.isMetal = true;
                at.partitionType = 8;
            }
        }
    }

    public static void assignElements(Atom at) {
        // Branches are tested in order with contains, so two-letter names must come before their
        // single letters: Cl would otherwise match C, and Na would match N. Example: Ca gives
        // eDefault, Cl gives eCL and H gives eH.
        at.element = eDefault;

        if (at.atName.contains("Cl") || at.atName.contains("CL")) {
            at.element = eCL;
        } else if (at.atName.contains("CA2+") || at.atName.equals("Ca")) { // before C!!!
            at.element = eDefault;
        } else if (at.atName.contains("CO2+") || at.atName.equals("Co")) { // before C!!!
            at.element = eDefault;
        } else if (at.atName.contains("CU2+") || at.atName.equals("Cu")) { // before C!!!
            at.element = eDefault;
        } else if (at.atName.contains("NA1+") || at.atName.equals("Na") || at.atName.equals("Ni")) { // before N!!!
            at.element = eDefault;
        } else if (at.atName.contains("FE") || at.atName.contains("Fe") || at.atName.equals("Si")){
            at.element = eDefault;
        } else if (at.atName.contains("Br") || at.atName.contains("BR")) {
            at.element = eBR;
        } else if (at.atName.contains("H")) {
            at.element = eH;
        } else if (at.atName.contains("C")) {
            at.element = eC;
        } else if (at.atName.contains("N")) {
            at.element = eN;
        } else if (at.atName.contains("O")) {
            at.element = eO;
        } else if (at.atName.contains("F")) {
            at.element = eF;
        } else if (at.atName.contains("P")) {
            at.element = eP;
        } else if (at.atName.contains("S")) {
            at.element = eS;
        } else if (at.atName.contains("I")) {
            at.element = eI;
        }
    }

    private static void changeOldNames(Atom at) throws IOException {

        // Renames legacy hydrogen and water-oxygen names to those in the peptide table and types
        // the atom again; only atoms whose residue is in BioX.peptideName reach these branches. It
        // must run before the caller's assignPeptideAtomType, or an old name would raise the
        // invalid-name prompt.
        if (at.isPeptide) {
            if (at.atInputName.equals("HN")) {
                at.atInputName = "H";
                at.atOrigName = "H";
                assignPeptideAtomType(at);
                BioX.wlog(String.format(" Atom %4d in residue %-4s renamed from HN to H\n",
                        at.atNum, at.atResName));
            } else if (at.atResName.equals("SER") && at.atInputName.equals("HOG")) {
                at.atInputName = "HG";
                at.atOrigName = "HG";
                assignPeptideAtomType(at);
                BioX.wlog(String.format(" Atom %4d in residue SER  renamed from HOG to HG\n", at.atNum));
            } else if (at.atResName.equals("THR") && at.atInputName.equals("HOG")) {
                at.atInputName = "HG1";
                at.atOrigName = "HG1";
                assignPeptideAtomType(at);
                BioX.wlog(String.format(" Atom %4d in residue THR  renamed from HOG to HG1\n", at.atNum));
            } else if (at.atResName.equals("CYS") && at.atInputName.equals("HSG")) {
                at.atInputName = "HG";
                at.atOrigName = "HG";
                assignPeptideAtomType(at);
                BioX.wlog(String.format(" Atom %4d in residue CYS  renamed from HSG to HG\n", at.atNum));
            } else if (at.atResName.equals("TYR") && at.atInputName.equals("HOH")) {
                at.atInputName = "HH";
                at.atOrigName = "HH";
                assignPeptideAtomType(at);
                BioX.wlog(String.format(" Atom %4d in residue TYR  renamed from HOH to HH\n", at.atNum));
            } else if (at.atResName.equals("LYS")) {
                if (at.atInputName.equals("HNZ1")) {
                    at.atInputName = "HZ1";
                    at.atOrigName = "HZ1";
                    assignPeptideAtomType(at);
                    BioX.wlog(String.format(" Atom %4d in residue LYS  renamed from HNZ1 to HZ1\n", at.atNum));
                } else if (at.atInputName.equals("HNZ2")) {
                    at.atInputName = "HZ2";
                    at.atOrigName = "HZ2";
                    assignPeptideAtomType(at);
                    BioX.wlog(String.format(" Atom %4d in residue LYS  renamed from HNZ2 to HZ2\n", at.atNum));
                } else if (at.atInputName.equals("HNZ3")) {
                    at.atInputName = "HZ3";
                    at.atOrigName = "HZ3";
                    assignPeptideAtomType(at);
                    BioX.wlog(String.format(" Atom %4d in residue LYS  renamed from HNZ3 to HZ3\n", at.atNum));
                }
            } else if (at.atResName.equals("ARG")) {
                if (at.atInputName.equals("HNE")) {
                    at.atInputName = "HE";
                    at.atOrigName = "HE";
                    assignPeptideAtomType(at);
                    BioX.wlog(String.format(" Atom %4d in residue ARG  renamed from HNE to HE\n", at.atNum));
                } else if (at.atInputName.equals("HN11")) {
                    at.atInputName = "HH11";
                    at.atOrigName = "HH11";
                    assignPeptideAtomType(at);
                    BioX.wlog(String.format(" Atom %4d in residue ARG  renamed from HN11 to HH11\n", at.atNum));
                } else if (at.atInputName.equals("HN12")) {
                    at.atInputName = "HH12";
                    at.atOrigName = "HH12";
                    assignPeptideAtomType(at);
                    BioX.wlog(String.format(" Atom %4d in residue ARG  renamed from HN12 to HH12\n", at.atNum));
                } else if (at.atInputName.equals("HN21")) {
                    at.atInputName = "HH21";
                    at.atOrigName = "HH21";
                    assignPeptideAtomType(at);
                    BioX.wlog(String.format(" Atom %4d in residue ARG  renamed from HN21 to HH21\n", at.atNum));
                } else if (at.atInputName.equals("HN22")) {
                    at.atInputName = "HH22";
                    at.atOrigName = "HH22";
                    assignPeptideAtomType(at);
                    BioX.wlog(String.format(" Atom %4d in residue ARG  renamed from HN22 to HH22\n", at.atNum));
                }
            } else if (at.atResName.equals("HID") && at.atInputName.equals("HND")) {
                at.atInputName = "HD1";
                at.atOrigName = "HD1";
                assignPeptideAtomType(at);
                BioX.wlog(String.format(" Atom %4d in residue HID  renamed from HND to HD1\n", at.atNum));
            } else if (at.atResName.equals("HIE") && at.atInputName.equals("HNE")) {
                at.atInputName = "HE2";
                at.atOrigName = "HE2";
                assignPeptideAtomType(at);
                BioX.wlog(String.format(" Atom %4d in residue HIE  renamed from HNE to HE2\n", at.atNum));
            } else if (at.atResName.equals("HIP")) {
                if (at.atInputName.equals("HND")) {
                    at.atInputName = "HD1";
                    at.atOrigName = "HD1";
                    assignPeptideAtomType(at);
                    BioX.wlog(String.format(" Atom %4d in residue HIP  renamed from HND to HD1\n", at.atNum));
                } else if (at.atInputName.equals("HNE")) {
                    at.atInputName = "HE2";
                    at.atOrigName = "HE2";
                    assignPeptideAtomType(at);
                    BioX.wlog(String.format(" Atom %4d in residue HIP  renamed from HNE to HE2\n", at.atNum));
                }
            } else if (at.atResName.equals("TRP") && at.atInputName.equals("HNE")) {
                at.atInputName = "HE1";
                at.atOrigName = "HE1";
                assignPeptideAtomType(at);
                BioX.wlog(String.format(" Atom %4d in residue TRP  renamed from HNE to HE1\n", at.atNum));
            } else if (at.atResName.equals("ASN")) {
                if (at.atInputName.equals("HND1")) {
                    at.atInputName = "HD21";
                    at.atOrigName = "HD21";
                    assignPeptideAtomType(at);
                    BioX.wlog(String.format(" Atom %4d in residue ASN  renamed from HND1 to HD21\n", at.atNum));
                } else if (at.atInputName.equals("HND2")) {
                    at.atInputName = "HD22";
                    at.atOrigName = "HD22";
                    assignPeptideAtomType(at);
                    BioX.wlog(String.format(" Atom %4d in residue ASN  renamed from HND2 to HD22\n", at.atNum));
                }
            } else if (at.atResName.equals("GLN")) {
                if (at.atInputName.equals("HNE1")) {
                    at.atInputName = "HE21";
                    at.atOrigName = "HE21";
                    assignPeptideAtomType(at);
                    BioX.wlog(String.format(" Atom %4d in residue GLN  renamed from HNE1 to HE21\n", at.atNum));
                } else if (at.atInputName.equals("HNE2")) {
                    at.atInputName = "HE22";
                    at.atOrigName = "HE22";
                    assignPeptideAtomType(at);
                    BioX.wlog(String.format(" Atom %4d in residue GLN  renamed from HNE2 to HE22\n", at.atNum));
                }
            } else if (at.atResName.equals("ASH") && at.atInputName.equals("HOD2")) {
                at.atInputName = "HD2";
                at.atOrigName = "HD2";
                assignPeptideAtomType(at);
                BioX.wlog(String.format(" Atom %4d in residue ASH  renamed from HOD2 to HD2\n", at.atNum));
            } else if (at.atResName.equals("GLH") && at.atInputName.equals("HOE2")) {
                at.atInputName = "HE2";
                at.atOrigName = "HE2";
                assignPeptideAtomType(at);
                BioX.wlog(String.format("Atom %4d in residue GLH  renamed from HOE2 to HE2\n", at.atNum));
            } else if (at.atResName.equals("WAT")) {
                if (at.atInputName.equals("OH")) {
                    at.atInputName = "O";
                    at.atOrigName = "O";
                    assignPeptideAtomType(at);
                    BioX.wlog(String.format(" Atom %4d in residue WAT  renamed from OH to O\n", at.atNum));
                } else if (at.atInputName.equals("HO1")) {
                    at.atInputName = "H1";
                    at.atOrigName = "H1";
                    assignPeptideAtomType(at);
                    BioX.wlog(String.format(" Atom %4d in residue WAT  renamed from HO1 to H1\n", at.atNum));
                } else if (at.atInputName.equals("HO2")) {
                    at.atInputName = "H2";
                    at.atOrigName = "H2";
                    assignPeptideAtomType(at);
                    BioX.wlog(String.format(" Atom %4d in residue WAT  renamed from HO2 to H2\n", at.atNum));
                }
            } else if (at.atResName.equals("OHM") && at.atInputName.equals("HO1")) {
                at.atInputName = "H1";
                at.atOrigName = "H1";
                assignPeptideAtomType(at);
                BioX.wlog(String.format(" Atom %4d in residue OHM  renamed from HO1 to H1\n", at.atNum));
            }
        }
    }

    public static void assignPeptideAtomType(Atom at) {
        int i;
        PeptideAtomType pt;
        // Searches BioX.peptidePara for the first entry with the atom's residue and name, and
        // copies type, backbone flag, donor/acceptor code and hybridisation from it.
        if (at.isPeptide) {
            for (i = 0; i < BioX.peptidePara.size(); i++) {
                pt = BioX.peptidePara.get(i);
                if (at.atResName.equals(pt.resName)) {
                    if (at.atInputName.equals(pt.atName)) {
                        at.atFFType = pt.atType;
                        at.backbone = pt.backbone;
                        at.DonAcc = pt.DonAcc;
                        at.hyb = pt.hybrid;
                        // The table charge is used only while atCharge is exactly 0, so charges
                        // from an extended PDB file or an ion name stay.
                        if (at.atCharge == 0) {
                            at.atCharge = pt.q;
                            at.atCharge0 = pt.q;
                        }
                        break;
                    }
                }
                // Dummy atoms Q1 and Q2 stop the search at the first table entry without copying
                // anything, which also keeps them from raising the prompt below.
                if (at.atInputName.equals("Q1") || at.atInputName.equals("Q2")) {
                    break;
                }
            }

            // The loop reaching the end of the table means no match; with an empty table this
            // holds at once.
            if (i == BioX.peptidePara.size()) {
                if (!noAtomType) {
                    String str = String.format("Invalid atom name in residue %-4s %4d: %4d %-4s\n" +
                            "Please edit the input file\nExit ?",
                            at.atResName, at.atResNum, at.atNum, at.atInputName);
                    int which = JOptionPane.showConfirmDialog(null, str, "Warning",
                            JOptionPane.YES_NO_OPTION);
                    // Yes in the dialog (value 0, equal to OK_OPTION) ends the program; No sets
                    // noAtomType so later mismatches pass silently.
                    if (which == JOptionPane.OK_OPTION) {
                        System.exit(0);
                    }
                    noAtomType = true;
                }
            }
        }
    }

    public static void calculateBonds(int firstAtom) {
        int i, j, k, m, n, nbi, nbj;
        Atom at, aat;
        PeptideAtomType pt;

        // Clears the bond slots of the atoms from firstAtom on; earlier atoms keep their bonds,
        // and the searches below pair only atoms from firstAtom on.
        for (i = firstAtom; i < BioX.atom.size(); i++) {
            at = BioX.atom.get(i);
            at.nb = 0;
            for (j = 0; j < 4; j++) {
                at.bond[j] = null;
                at.bondOrder[j] = 0;
            }
        }

        // The peptide passes run only when BioX.peptideModel is set. readPDBFile clears that flag
        // for two or fewer residues only after calling here.
        if (BioX.peptideModel) {
            // set up standard residues

            for (n = firstAtom; n < BioX.atom.size(); n++) {
                at = BioX.atom.get(n);
                if (at.isPeptide) {
                    // nbi becomes the index of the first empty slot, which is where the next bond
                    // goes.
                    for (nbi = 0; at.bond[nbi] != null; nbi++) ;
                    for (int p = 0; p < BioX.peptidePara.size(); p++) {
                        pt = BioX.peptidePara.get(p);
                        // Each matching template entry lists up to six partner names in pt.name,
                        // with empty strings in unused places.
                        if (pt.resName.equals(at.atResName) && (pt.atName.equals(at.atInputName))) {
                            for (j = 0; j < 6; j++) {
                                if (!pt.name[j].equals("")) {
                                    // A template bond is set only on the atom being processed; its
                                    // partner gets the reverse bond when its own template entry
                                    // names this atom.
                                    for (k = firstAtom; k < BioX.atom.size(); k++) {
                                        aat = BioX.atom.get(k);
                                        if (aat.isPeptide) {
                                            if ((at != aat) && (at.atResName.equals(aat.atResName)) &&
                                                    (at.atResNum == aat.atResNum) && (pt.name[j].equals(aat.atInputName))) {
                                                // At most four bonds fit; further template partners
                                                // are logged and skipped.
                                                if (nbi > 3) {
                                                    BioX.logText.append(String.format(" More than 4 bonds to atom %4d %-4s. Bond skipped\n",
                                                            at.atNum, at.atInputName));
                                                } else {
                                                    at.bond[nbi] = aat;
                                                    nbi++;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // set up C-N bonds for two peptide residues:

            for (n = firstAtom; n < BioX.atom.size(); n++) {
                at = BioX.atom.get(n);
                if (at.isPeptide) {
                    // Bonds between residues run from each atom typed N to each atom typed C in
                    // another residue, tested by distance, so each pair is checked once, from the
                    // N side.
                    if (at.atFFType.equals("N")) {
                        for (nbi = 0; at.bond[nbi] != null; nbi++) ;
                        for (m = firstAtom; m < BioX.atom.size(); m++) {
                            aat = BioX.atom.get(m);
                            if (aat.isPeptide) {
                                if (at.atResNum != aat.atResNum) {
                                    if (aat.atFFType.equals("C")) {
                                        for (nbj = 0; aat.bond[nbj] != null; nbj++) ;
                                        // For example, with covalent radii of 0.70 and 0.77 the
                                        // limit is (0.70 + 0.77 + 0.4) squared = 3.4969; a C-N
                                        // distance of 1.33 gives 1.7689 and bonds, one of 2.5
                                        // gives 6.25 and does not.
                                        double dd = at.atCovRad + aat.atCovRad + kTolerance;
                                        dd *= dd;
                                        double d = distSq(at.coords, aat.coords);
                                        if (d < dd) {
                                            if (nbi > 3) {
                                                BioX.logText.append(String.format(" More than 4 bonds to atom %4d %-4s\n",
                                                        at.atNum, at.atInputName));
                                            } else if (nbj > 3) {
                                                BioX.logText.append(String.format(" More than 4 bonds to atom %4d %-4s\n",
                                                        aat.atNum, aat.atInputName));
                                            } else {
                                                // The bond is stored on both atoms at their first
                                                // free slots.
                                                at.bond[nbi] = aat;
                                                aat.bond[nbj] = at;
                                                nbi++;
                                                nbj++;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // set up S-S bonds between two peptide residues before checking for other residue bonds:

            for (i = firstAtom; i < BioX.atom.size(); i++) {
                at = BioX.atom.get(i);
                if (at.isPeptide) {
                    if (at.element == eS) {
                        for (nbi = 0; at.bond[nbi] != null; nbi++) ;
                        // Sulfur links: each pair of sulfur atoms in different peptide residues is
                        // tested once, since the inner loop starts after i, and is skipped if
                        // already bonded.
                        for (k = i + 1; k < BioX.atom.size(); k++) {
                            aat = BioX.atom.get(k);
                            if (aat.isPeptide) {
                                if (at.atResNum != aat.atResNum) {
                                    if (aat.element == eS) {
                                        boolean found = false;
                                        for (j = 0; j < nbi; j++) {
                                            if (at.bond[j] == aat) {
                                                found = true;
                                            }
                                        }
                                        if (!found) {
                                            for (nbj = 0; aat.bond[nbj] != null; nbj++) ;
                                            double dd = at.atCovRad + aat.atCovRad + kTolerance;
                                            dd *= dd;
                                            double d = distSq(at.coords, aat.coords);
                                            if (d < dd) {
                                                if (nbi > 3) {
                                                    BioX.logText.append(String.format(" More than 4 bonds to atom %4d %-4s\n",
                                                            at.atNum, at.atInputName));
                                                } else if (nbj > 3) {
                                                    BioX.logText.append(String.format(" More than 4 bonds to atom %4d %-4s\n",
                                                            aat.atNum, aat.atInputName));
                                                } else {
                                                    at.bond[nbi] = aat;
                                                    aat.bond[nbj] = at;
                                                    nbi++;
                                                    nbj++;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Find normal bonds between atoms less than (bond lengths + Delta) apart
        for (i = firstAtom; i < BioX.atom.size(); i++) {
            at = BioX.atom.get(i);
            // Distance bonds for all other atoms: the outer atom must be neither peptide nor
            // metal, and the partner must be non-peptide with the same residue name and number, so
            // ligands and waters never bond across residues in this pass.
            if (!at.isPeptide && !at.isMetal) {
                for (nbi = 0; at.bond[nbi] != null; nbi++) ; // nbi = first free bond slot
                for (k = i + 1; k < BioX.atom.size(); k++) {
                    aat = BioX.atom.get(k);
                    if ((aat != at) && !aat.isPeptide && at.atResName.equals(aat.atResName) && (at.atResNum == aat.atResNum)) {
                        for (nbj = 0; aat.bond[nbj] != null; nbj++) ;  // nbj = first free bond slot
                        double dd = at.atCovRad + aat.atCovRad + kTolerance;
                        dd *= dd;
                        double d = distSq(at.coords, aat.coords);
                        if (d < dd) {
                            if (nbi > 3) {
                                BioX.logText.append(String.format(" More than 4 bonds to atom %4d %-4s. Bond skipped\n",
                                        at.atNum, at.atInputName));
                            } else if (nbj > 3) {
                                BioX.logText.append(String.format(" More than 4 bonds to atom %4d %-4s. Bond skipped\n",
                                        aat.atNum, aat.atInputName));
                            } else {
                                // Distance bonds are stored on both atoms at their first free
                                // slots.
                                at.bond[nbi] = aat;
                                aat.bond[nbj] = at;
                                nbi++;
                                nbj++;
                            }
                        }
                    }
                }
            }
        }

        // nb is recounted over the whole list from the non-null slots, so atoms of earlier files
        // are recounted too.
        for (i = 0; i < BioX.atom.size(); i++) {
            at = BioX.atom.get(i);
            nbi = 0;
            for (j = 0; j < 4; j++) {
                if (at.bond[j] != null) {
                    nbi++;
                }
            }
            at.nb = nbi;
        }
    }

    //**********************************
    //*                                *
    //*  TEST FOR METAL ATOMS          *
    //*                                *
    //**********************************

    public static void testForMetalAtoms() {
        int ind = 0;
        // Rebuilds BioX.metalList from scratch over the whole atom list: each atom whose input
        // name is in BioX.metalName gets one MetalList, with metNum counting from 0 in list order.
        BioX.metalFlag = false;
        BioX.metalList.clear();
        for (int i = 0; i < BioX.atom.size(); i++) {
            Atom at = BioX.atom.get(i);
            for (int j = 0; j < BioX.metalName.size(); j++) {
                String pm = BioX.metalName.get(j);
                if (at.atInputName.equals(pm)) {
                    at.isMetal = true;
                    BioX.metalFlag = true;
                    MetalList pl = new MetalList();
                    pl.metal = at;
                    resetLigands(pl);
                    pl.metNum = ind;
                    ind++;
                    // Each new entry starts with radTerm 0.5, all other parameters and the ligand
                    // count at 0, and every ligand slot empty.
                    pl.radTerm = 0.5;
                    pl.lfse = 0.0;
                    pl.r0 = 0.0;
                    pl.l0 = 0.0;
                    pl.cortyp = 0;
                    pl.nlig = 0;
                    BioX.metalList.add(pl);
                    BioX.wlog(String.format(" Metal found in input file: %4d %-4s\n",
                            at.atNum, at.atInputName));
                    // An atom gets one entry even if several names in the list match.
                    break;
                }
            }
        }
    }

    private static void resetLigands(MetalList pm) {
        // Clears every ligand slot of the metal entry, so a new entry starts with no ligands
        // assigned.
        pm.ax1 = null;
        pm.ax2 = null;
        pm.eq1 = null;
        pm.eq2 = null;
        pm.eq3 = null;
        pm.eq4 = null;
        pm.aux = null;
        for (int i = 0; i < 6; i++) {
            pm.liset[i] = null;
        }
        pm.nae1 = null;
        pm.nae2 = null;
        pm.nae3 = null;
        pm.nae4 = null;
        pm.nax1 = null;
        pm.nax2 = null;
    }

    //**********************************
    //*                                *
    //*  COMPLETENESS TEST (RESIDUES)  *
    //*                                *
    //**********************************
    private static void testCompleteness() {

        // Counts non-hydrogen atoms per peptide residue and logs residues whose count differs from
        // the number expected for that residue name. A residue is checked when the next residue
        // starts, told apart by a change of name or number.
        Atom at;
        int iatom = 0;
        boolean flag = false;
        int nic = 0;
        flag = false;
        String rsxnam = "";
        // With the empty name and this number, the first peptide atom starts a new residue.
        int rxnum = -99999;
        flag = false;

        for (int i = 0; i < BioX.atom.size(); i++) {
            at = BioX.atom.get(i);
            if (at.isPeptide) {
                // atName is the element name, so hydrogens are left out of the count.
                if (!at.atName.equals("H")) {
                    if (!(rsxnam.equals(at.atResName)) || (rxnum != at.atResNum)) {
                        if (flag) {
                            // Example: GLY with N, CA, C and O counts 4 and passes; without its O
                            // it counts 3 and is logged. OXT dropped when reading PDB does not add
                            // to a count.
                            if (rsxnam.equals("ALA") && iatom != 5) {
                                nic++;
                                BioX.wlog(String.format(" Inconsistent residue: %4d %-4s - only %3d atoms found !\n",
                                        rxnum, rsxnam, iatom));
                            } else if (rsxnam.equals("ARG") && iatom != 11) {
                                nic++;
                                BioX.wlog(String.format(" Inconsistent residue: %4d %-4s - only %3d atoms found !\n",
                                        rxnum, rsxnam, iatom));
                            } else if (rsxnam.equals("ASH") && iatom != 8) {
                                nic++;
                                BioX.wlog(String.format(" Inconsistent residue: %4d %-4s - only %3d atoms found !\n",
                                        rxnum, rsxnam, iatom));
                            } else if (rsxnam.equals("ASN") && iatom != 8) {
                                nic++;
                                BioX.wlog(String.format(" Inconsistent residue: %4d %-4s - only %3d atoms found !\n",
                                        rxnum, rsxnam, iatom));
                            } else if (rsxnam.equals("ASP") && iatom != 8) {
                                nic++;
                                BioX.wlog(String.format(" Inconsistent residue: %4d %-4s - only %3d atoms found !\n",
                                        rxnum, rsxnam, iatom));
                            } else if (rsxnam.equals("CYM") && iatom != 6) {
                                nic++;
                                BioX.wlog(String.format(" Inconsistent residue: %4d %-4s - only %3d atoms found !\n",
                                        rxnum, rsxnam, iatom));
                            } else if (rsxnam.equals("CYS") && iatom != 6) {
                                nic++;
                                BioX.wlog(String.format(" Inconsistent residue: %4d %-4s - only %3d atoms found !\n",
                                        rxnum, rsxnam, iatom));
                            } else if (rsxnam.equals("CYX") && iatom != 6) {
                                nic++;
                                BioX.wlog(String.format(" Inconsistent residue: %4d %-4s - only %3d atoms found !\n",
                                        rxnum, rsxnam, iatom));
                            } else if (rsxnam.equals("GLH") && iatom != 9) {
                                nic++;
                                BioX.wlog(String.format(" Inconsistent residue: %4d %-4s - only %3d atoms found !\n",
                                        rxnum, rsxnam, iatom));
                            } else if (rsxnam.equals("GLN") && iatom != 9) {
                                nic++;
                                BioX.wlog(String.format(" Inconsistent residue: %4d %-4s - only %3d atoms found !\n",
                                        rxnum, rsxnam, iatom));
                            } else if (rsxnam.equals("GLU") && iatom != 9) {
                                nic++;
                                BioX.wlog(String.format(" Inconsistent residue: %4d %-4s - only %3d atoms found !\n",
                                        rxnum, rsxnam, iatom));
                            } else if (rsxnam.equals("GLY") && iatom != 4) {
                                nic++;
                                BioX.wlog(String.format(" Inconsistent residue: %4d %-4s - only %3d atoms found !\n",
                                        rxnum, rsxnam, iatom));
                            } else if (rsxnam.equals("HIS") && iatom != 10) {
                                nic++;
                                BioX.wlog(String.format(" Inconsistent residue: %4d %-4s - only %3d atoms found !\n",
                                        rxnum, rsxnam, iatom));
                            } else if (rsxnam.equals("HID") && iatom != 10) {
                                nic++;
                                BioX.wlog(String.format(" Inconsistent residue: %4d %-4s - only %3d atoms found !\n",
                                        rxnum, rsxnam, iatom));
                            } else if (rsxnam.equals("HIE") && iatom != 10) {
                                nic++;
                                BioX.wlog(String.format(" Inconsistent residue: %4d %-4s - only %3d atoms found !\n",
                                        rxnum, rsxnam, iatom));
                            } else if (rsxnam.equals("HIM") && iatom != 10) {
                                nic++;
                                BioX.wlog(String.format(" Inconsistent residue: %4d %-4s - only %3d atoms found !\n",
                                        rxnum, rsxnam, iatom));
                            } else if (rsxnam.equals("HIP") && iatom != 10) {
                                nic++;
                                BioX.wlog(String.format(" Inconsistent residue: %4d %-4s - only %3d atoms found !\n",
                                        rxnum, rsxnam, iatom));
                            } else if (rsxnam.equals("ILE") && iatom != 8) {
                                nic++;
                                BioX.wlog(String.format(" Inconsistent residue: %4d %-4s - only %3d atoms found !\n",
                                        rxnum, rsxnam, iatom));
                            } else if (rsxnam.equals("LEU") && iatom != 8) {
                                nic++;
                                BioX.wlog(String.format(" Inconsistent residue: %4d %-4s - only %3d atoms found !\n",
                                        rxnum, rsxnam, iatom));
                            } else if (rsxnam.equals("LYS") && iatom != 9) {
                                nic++;
                                BioX.wlog(String.format(" Inconsistent residue: %4d %-4s - only %3d atoms found !\n",
                                        rxnum, rsxnam, iatom));
                            } else if (rsxnam.equals("MET") && iatom != 8) {
                                nic++;
                                BioX.wlog(String.format(" Inconsistent residue: %4d %-4s - only %3d atoms found !\n",
                                        rxnum, rsxnam, iatom));
                            } else if (rsxnam.equals("PHE") && iatom != 11) {
                                nic++;
                                BioX.wlog(String.format(" Inconsistent residue: %4d %-4s - only %3d atoms found !\n",
                                        rxnum, rsxnam, iatom));
                            } else if (rsxnam.equals("PRO") && iatom != 7) {
                                nic++;
                                BioX.wlog(String.format(" Inconsistent residue: %4d %-4s - only %3d atoms found !\n",
                                        rxnum, rsxnam, iatom));
                            } else if (rsxnam.equals("SER") && iatom != 6) {
                                nic++;
                                BioX.wlog(String.format(" Inconsistent residue: %4d %-4s - only %3d atoms found !\n",
                                        rxnum, rsxnam, iatom));
                            } else if (rsxnam.equals("THR") && iatom != 7) {
                                nic++;
                                BioX.wlog(String.format(" Inconsistent residue: %4d %-4s - only %3d atoms found !\n",
                                        rxnum, rsxnam, iatom));
                            } else if (rsxnam.equals("TRP") && iatom != 14) {
                                nic++;
                                BioX.wlog(String.format(" Inconsistent residue: %4d %-4s - only %3d atoms found !\n",
                                        rxnum, rsxnam, iatom));
                            } else if (rsxnam.equals("TYR") && iatom != 12) {
                                nic++;
                                BioX.wlog(String.format(" Inconsistent residue: %4d %-4s - only %3d atoms found !\n",
                                        rxnum, rsxnam, iatom));
                            } else if (rsxnam.equals("VAL") && iatom != 7) {
                                nic++;
                                BioX.wlog(String.format(" Inconsistent residue: %4d %-4s - only %3d atoms found !\n",
                                        rxnum, rsxnam, iatom));
                            }
                        }
                        // The counter restarts at 0 and counts this atom below as the first of the
                        // new residue.
                        flag = true;
                        iatom = 0;
                        rsxnam = at.atResName;
                        rxnum = at.atResNum;
                    }
                    iatom++;
                }
            }
        }

        // A single summary dialog follows the log lines when any residue failed.
        if (nic > 0) {
            JOptionPane.showMessageDialog(null,
                    "Coordinate file seems to include inconsistent residues - check log file and modify the PDB file accordingly",
                    "Warning", JOptionPane.WARNING_MESSAGE);
        }
    }

    //**********************************
    //*                                *
    //*  UNCONNECTED ATOMS             *
    //*                                *
    //**********************************
    public static void unconnectedAtoms() {
        Atom at;
        // Atoms without bonds are flagged, BioX.noConnFlag is raised, and they are moved to part
        // 1; generateMolParts may later renumber parts.
        BioX.noConnFlag = false;
        for (int i = 0; i < BioX.atom.size(); i++) {
            at = BioX.atom.get(i);
            if (at.nb == 0) {
                at.atNoBond = true;
                BioX.noConnFlag = true;
                at.atPart = 1;
            }
        }
    }

    //*****************************
    //*         Bio               *
    //*  extract alpha C atoms    *
    //*****************************

    public static void extractAlphaCAtoms() {
        Atom at, aat;
        double dx, dy, dz, d2;
        int i, j;
        // Links each peptide CA to a later CA closer than 4.0 (16 when squared); if several are
        // that close, alphaBond ends on the last of them in list order. The last CA in the list
        // gets no link from this loop.
        for (i = 0; i < BioX.atom.size(); i++) {
            at = BioX.atom.get(i);
            if (at.isPeptide) {
                if (at.atInputName.equals("CA")) {
                    for (j = i + 1; j < BioX.atom.size(); j++) {
                        aat = BioX.atom.get(j);
                        if (aat.isPeptide) {
                            if (aat.atInputName.equals("CA")) {
                                dx = at.coords[0] - aat.coords[0];
                                dy = at.coords[1] - aat.coords[1];
                                dz = at.coords[2] - aat.coords[2];
                                d2 = (dx * dx) + (dy * dy) + (dz * dz);
                                if (d2 < 16.0) {
                                    at.alphaC = true;
                                    at.alphaBond = aat;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    //******************************************************
    //*                                                    *
    //*    ASSIGN HYBRIDIZATION TO ATOMS                   *
    //*                                                    *
    //******************************************************

    public static void assignHybrid() {
        boolean setToSp2, setToSp;
        int i, j, no;
        Atom at;
        // Carbons go first because the sulfur, nitrogen and oxygen passes read their neighbours'
        // hyb. A carbon with one or two neighbours becomes sp, three sp2, four sp3; with none it
        // keeps its value. These passes cover peptide atoms too, replacing the table value for the
        // counts listed.
        for (i = 0; i < BioX.atom.size(); i++) {
            at = BioX.atom.get(i);
            if (at.element == eC) {
                switch (at.nb) {
                    case 1:
                    case 2:
                        at.hyb = sp;
                        break;
                    case 3:
                        at.hyb = sp2;
                        break;
                    case 4:
                        at.hyb = sp3;
                        break;
                }
            }
        }

        // Sulfur follows its neighbours: with one neighbour it takes sp or sp2 from it, else sp3;
        // with two or three neighbours it is sp2 next to any sp2 atom, else sp3. Example: S bonded
        // only to an sp2 carbon becomes sp2.
        for (i = 0; i < BioX.atom.size(); i++) {
            at = BioX.atom.get(i);
            if (at.element == eS) {
                setToSp2 = false;
                setToSp = false;
                for (j = 0; j < at.nb; j++) {
                    if (at.bond[j].hyb == sp2) {
                        setToSp2 = true;
                    } else if (at.bond[j].hyb == sp) {
                        setToSp = true;
                    }
                }
                switch (at.nb) {
                    case 0:
                        break;
                    case 1:
                        if (setToSp) {
                            at.hyb = sp;
                        } else if (setToSp2) {
                            at.hyb = sp2;
                        } else {
                            at.hyb = sp3;
                        }
                        break;
                    case 2:
                    case 3:
                        if (setToSp2) {
                            at.hyb = sp2;
                        } else {
                            at.hyb = sp3;
                        }
                        break;
                    case 4:
                        at.hyb = sp3;
                }

            }
        }

        // Nitrogen: one neighbour gives sp; two neighbours follow an sp2 or else sp neighbour,
        // otherwise sp3; three neighbours give sp2 next to an sp2 atom or when two of them are
        // oxygen; four give sp3.
        for (i = 0; i < BioX.atom.size(); i++) {
            at = BioX.atom.get(i);
            if (at.element == eN) {
                setToSp2 = false;
                setToSp = false;
                for (j = 0; j < at.nb; j++) {
                    if (at.bond[j].hyb == sp2) {
                        setToSp2 = true;
                    } else if (at.bond[j].hyb == sp) {
                        setToSp = true;
                    }
                }
                switch (at.nb) {
                    case 1:
                        at.hyb = sp;
                        break;
                    case 2:
                        if (setToSp2) {
                            at.hyb = sp2;
                        } else if (setToSp) {
                            at.hyb = sp;
                        } else {
                            at.hyb = sp3;
                        }
                        break;
                    case 3:
                        no = 0;
                        for (j = 0; j < at.nb; j++) {
                            if (at.bond[j].element == eO) {
                                no++;
                            }
                        }
                        // Example: N bonded to two oxygens and one carbon becomes sp2 even when no
                        // neighbour is sp2.
                        if (no == 2) {
                            setToSp2 = true;
                        }
                        if (setToSp2) {
                            at.hyb = sp2;
                        } else {
                            at.hyb = sp3;
                        }
                        break;
                    case 4:
                        at.hyb = sp3;
                        break;
                }
            }
        }

        // Oxygen: one neighbour is followed as sp, then sp2, else sp3; two neighbours give sp2
        // next to any sp2 atom, else sp3. Example: an O between an sp2 and an sp3 carbon becomes
        // sp2.
        for (i = 0; i < BioX.atom.size(); i++) {
            at = BioX.atom.get(i);
            if (at.element == eO) {
                setToSp2 = false;
                setToSp = false;
                for (j = 0; j < at.nb; j++) {
                    if (at.bond[j].hyb == sp2) {
                        setToSp2 = true;
                    } else if (at.bond[j].hyb == sp) {
                        setToSp = true;
                    }
                }
                switch (at.nb) {
                    case 1:
                        if (setToSp) {
                            at.hyb = sp;
                        } else if (setToSp2) {
                            at.hyb = sp2;
                        } else {
                            at.hyb = sp3;
                        }
                        break;
                    case 2:
                        if (setToSp2) {
                            at.hyb = sp2;
                        } else {
                            at.hyb = sp3;
                        }
                        break;
                }
            }
        }
    }

    //**************************************************
    //*      assign bond type acyclic, cyclic          *
    //**************************************************

    public static void assignBondTypes() {
        // Classifies each bond of shown atoms in three stages: bonds to one-neighbour atoms, then
        // bonds left over when all other bonds of an atom are classified, repeated until nothing
        // changes, then a depth-first ring search for each bond still at 0. bt holds scan marks
        // and is copied back from bondType between scans.
        int tf, nb;
        for (int n = 0; n < BioX.atom.size(); n++) {
            Atom at = BioX.atom.get(n);
            if (at.showIt) {
                // Bond types and marks are cleared only for shown atoms; hidden atoms keep theirs
                // and are skipped by every stage.
                for (int j = 0; j < 4; j++) {
                    at.bondType[j] = 0;
                    at.bt[j] = eDefault;
                }
            }
        }

        for (int n = 0; n < BioX.atom.size(); n++) {
            Atom at = BioX.atom.get(n);
            // A bond to an atom with a single neighbour cannot lie on a ring, so it is set
            // AcyclicOne on both ends.
            if (at.nb == 1 && at.showIt) {
                at.bondType[0] = AcyclicOne;
                for (int k = 0; k < at.bond[0].nb; k++) {
                    if (at.bond[0].bond[k] == at) {
                        at.bond[0].bondType[k] = AcyclicOne;
                    }
                }
            }
        }

        tf = 0;
        // Peeling: when all but one bond of an atom are classified, the last one is set Acyclic on
        // both ends, and the pass repeats while any atom changed. Example: an O bonded to one H
        // and one C gets its O-H bond as AcyclicOne, so its C-O bond becomes Acyclic.
        while (tf == 0) {
            tf = 1;
            for (int n = 0; n < BioX.atom.size(); n++) {
                Atom at = BioX.atom.get(n);
                if (at.showIt) {
                    nb = 0;
                    for (int j = 0; j < at.nb; j++) {
                        if (at.bondType[j] > 0) {
                            nb++;
                        }
                    }
                    if (nb == at.nb - 1) {
                        tf = 0;
                        for (int j = 0; j < at.nb; j++) {
                            if (at.bondType[j] == 0) {
                                at.bondType[j] = Acyclic;
                                for (int k = 0; k < at.bond[j].nb; k++) {
                                    if (at.bond[j].bond[k] == at) {
                                        at.bond[j].bondType[k] = Acyclic;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        for (int n = 0; n < BioX.atom.size(); n++) {
            Atom at = BioX.atom.get(n);
            if (at.showIt) {
                for (int j = 0; j < at.nb; j++) {
                    if (at.bondType[j] == 0) {
                        root = at;
                        // Scan marks start at -1 and fall with depth; copyUnmarkBonds(-1) first
                        // restores every negative mark left by an earlier scan to its bond type.
                        int mark = -1;
                        copyUnmarkBonds(mark);
                        at.bt[j] = mark; // bt of startbond of scan
                        allcyclic = 0;
                        scanNext(at, at.bond[j], mark);
                        // If no path back to root was found through this bond, it lies on no ring
                        // and is set Acyclic on both ends; a found ring has already set the path
                        // Cyclic.
                        if (allcyclic == 0) {
                            at.bondType[j] = Acyclic;
                            for (int k = 0; k < at.bond[j].nb; k++) {
                                if (at.bond[j].bond[k] == at) {
                                    at.bond[j].bondType[k] = Acyclic;
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    //***************************************************
    //*                                                 *
    //*    RESET BONDS MARKED AT OR BELOW mark TO       *
    //*    THEIR BOND TYPE                              *
    //*                                                 *
    //***************************************************

    private static void copyUnmarkBonds(int mark) {
        int j;
        // Restores bt from bondType for every bond whose mark is at or below mark, i.e. marked at
        // that depth or deeper; shallower marks stay, so the path above the current depth is kept.
        for (int n = 0; n < BioX.atom.size(); n++) {
            Atom at = BioX.atom.get(n);
            if (at.showIt) {
                for (j = 0; j < at.nb; j++) {
                    if (at.bt[j] <= mark) {
                        at.bt[j] = at.bondType[j];
                    }
                }
            }
        }
        return;
    }

//**************************************************
//*                                                *
//*         SCAN next atom                         *
//*                                                *
//**************************************************

    private static void scanNext(Atom at, Atom nat, int mark) {
        // Marks the bond back to the previous atom, then tries each bond of nat that carries no
        // negative mark and is not acyclic; reaching root closes a ring and marks every bond on
        // the path Cyclic. A branch that finds no ring has its marks at this depth and below
        // restored on return.
        for (int k = 0; k < nat.nb; k++) {
            if (nat.bond[k] == at) {
                nat.bt[k] = mark;
            }
        }
        // mark is a local copy, so lowering it gives the bonds tried from nat a deeper mark
        // without changing the caller's value.
        mark--;
        for (int k = 0; k < nat.nb; k++) {
            if (allcyclic != 1) {
                if (nat.bt[k] > -1) {
                    if ((nat.bondType[k] != AcyclicOne) && (nat.bondType[k] != Acyclic)) {
                        // Only neighbours sharing root's residue name or residue number are
                        // followed.
                        if (nat.bond[k].atResName.equals(root.atResName) || (nat.bond[k].atResNum == root.atResNum)) {
                            // Reaching root marks the closing bond on both ends and then sets the
                            // whole path Cyclic.
                            if (nat.bond[k] == root) {
                                nat.bt[k] = mark;
                                for (int j = 0; j < nat.bond[k].nb; j++) {
                                    if (nat.bond[k].bond[j] == nat) {
                                        nat.bond[k].bt[j] = mark;
                                    }
                                }
                                markAllScannedBondsCyclic();
                            } else {
                                nat.bt[k] = mark;
                                scanNext(nat, nat.bond[k], mark);
                                if (allcyclic == 0) {
                                    copyUnmarkBonds(mark);
                                }
                            }
                        }
                    }
                }
            }
        }
        mark++;
    }

//**************************************************
//*                                                *
//*    ALL SCANNED (bt <= -1) BONDS ARE CYCLIC     *
//*                                                *
//**************************************************

    private static void markAllScannedBondsCyclic() {
        // Every bond with a negative mark is on the current path, since failed branches were
        // restored, so these become Cyclic.
        int j;
        for (int n = 0; n < BioX.atom.size(); n++) {
            Atom at = BioX.atom.get(n);
            if (at.showIt) {
                for (j = 0; j < at.nb; j++) {
                    if (at.bt[j] <= -1) {
                        at.bondType[j] = Cyclic;
                    }
                }
            }
        }
        allcyclic = 1;
        return;
    }


    //*****************************************************
    //*                                                   *
    //*      ASSIGN BOND ORDER TO MULTIPLE BONDS          *
    //*                                                   *
    //*****************************************************

    public static void assignMultipleBonds() {
        // For each molecular part, resets its bonds to single with sumb equal to nb, runs
        // testHybrid over its atoms from startAtom with wrap-round, then checks whether an sp2
        // carbon, sp2 nitrogen or terminal sp2 oxygen next to an unfilled C or N is left short. If
        // so the pass repeats one atom later, since the greedy pairing depends on where it starts;
        // it gives up when startAtom reaches the atom count.
        boolean done = false;
        int i, k;
        Atom at;
        boolean flag;

        for (int part = 1; part <= BioX.modelPart; part++) {
            done = false;
            int startAtom = 0;
            while (!done) {
                for (i = 0; i < BioX.atom.size(); i++) {
                    at = BioX.atom.get(i);
                    if (at.atPart == part) {
                        // sumb counts bond valence: nb for single bonds, raised by 1 per double
                        // and by 2 per triple bond.
                        at.sumb = at.nb;
                        for (int j = 0; j < at.nb; j++) {
                            at.bondOrder[j] = kSingleBond;
                        }
                    }
                }
                for (k = startAtom; k < BioX.atom.size(); k++) {
                    at = BioX.atom.get(k);
                    if (at.atPart == part) {
                        testHybrid(at);
                    }
                }
                // Atoms before startAtom are treated after the rest, so each retry starts one atom
                // further on and wraps round.
                if (startAtom != 0) {
                    for (i = 0; i < startAtom; i++) {
                        at = BioX.atom.get(i);
                        if (at.atPart == part) {
                            testHybrid(at);
                        }
                    }
                }
                flag = false;
                for (i = 0; i < BioX.atom.size(); i++) {
                    at = BioX.atom.get(i);
                    if (at.atPart == part) {
                        // Example: in a ring of six sp2 carbons, each with sumb 3 at the start, a
                        // pairing that gives three double bonds brings every carbon to 4; a start
                        // that strands a carbon at 3 sets flag and the pass is retried.
                        if (at.element == eC && at.hyb == sp2 && at.sumb < 4) {
                            flag = true;
                            break;
                        } else if (at.element == eN && at.hyb == sp2 && at.sumb < 3) {
                            flag = true;
                            break;
                        } else if (at.element == eO && at.hyb == sp2 && at.sumb == 1) {
                            if (at.bond[0].element == eC && at.bond[0].sumb < 4) {
                                flag = true;
                                break;
                            } else if (at.bond[0].element == eN && at.bond[0].sumb < 3) {
                                flag = true;
                                break;
                            }
                        }
                    }
                }
                if (!flag) {
                    done = true;
                } else {
                    startAtom++;
                    if (startAtom == BioX.atom.size()) {
                        BioX.logText.append(" Could not properly assign all multiple bonds\n");
                        return;
                    }
                }
            }
        }
    }

    /**
     * Assigns double or triple bonds around one atom greedily, raising sumb as it goes, so each
     * later test sees the bonds already set; the special cases return early.
     */
    private static void testHybrid(Atom at) {
        int i, j;
        int num;

        // A carbon with three neighbours takes a double bond to each oxygen that has this carbon
        // as its only neighbour.
        if (at.element == eC && at.nb == 3) {
            for (i = 0; i < at.nb; i++) {
                if (at.bond[i].element == eO && at.bond[i].nb == 1) {
                    setBondOrder(i, at, at.bond[i]);
                }
            }
        }

        // Arginine CZ gets double bonds to NH1 and NH2, and nothing else is tried for it.
        if (at.atResName.equals("ARG") && at.atInputName.equals("CZ")) {
            for (i = 0; i < at.nb; i++) {
                if (at.bond[i].atInputName.equals("NH2") || at.bond[i].atInputName.equals("NH1")) {
                    setBondOrder(i, at, at.bond[i]);
                }
            }
            return;
        }

        // HIP CE1 gets a double bond to NE2 and returns; if no NE2 is bonded, it falls through to
        // the rules below.
        if (at.atResName.equals("HIP") && at.atInputName.equals("CE1")) {
            for (i = 0; i < at.nb; i++) {
                if (at.bond[i].atInputName.equals("NE2")) {
                    setBondOrder(i, at, at.bond[i]);
                    return;
                }
            }
        }

        // A carbon whose three neighbours are all nitrogen gets a double bond to each nitrogen
        // carrying two hydrogens, then returns.
        if (at.element == eC && at.nb == 3 && at.bond[0].element == eN &&
                at.bond[1].element == eN && at.bond[2].element == eN) {
            Atom at1 = at.bond[0];
            Atom at2 = at.bond[1];
            Atom at3 = at.bond[2];
            num = 0;
            for (i = 0; i < at1.nb; i++) {
                if (at1.bond[i].element == eH) {
                    num++;
                }
            }
            if (num == 2) {
                for (j = 0; j < at.nb; j++) {
                    if (at.bond[j] == at1) {
                        setBondOrder(j, at, at1);
                    }
                }
            }
            num = 0;
            for (i = 0; i < at2.nb; i++) {
                if (at2.bond[i].element == eH) {
                    num++;
                }
            }
            if (num == 2) {
                for (j = 0; j < at.nb; j++) {
                    if (at.bond[j] == at2) {
                        setBondOrder(j, at, at2);
                    }
                }
            }
            num = 0;
            for (i = 0; i < at3.nb; i++) {
                if (at3.bond[i].element == eH) {
                    num++;
                }
            }
            if (num == 2) {
                for (j = 0; j < at.nb; j++) {
                    if (at.bond[j] == at3) {
                        setBondOrder(j, at, at3);
                    }
                }
            }
            return;
        }

        // General case by neighbour pairs: two sp atoms among C and N form a triple bond while
        // both sumb are at most 2; two sp2 atoms form a double bond while both stay under their
        // caps (C 4, N 3, O and S 2, except N 5 next to O and S 4 next to O); S-O and P-O pairs
        // not both sp2 let S or P reach 6.
        for (i = 0; i < at.nb; i++) {
            Atom at1 = at.bond[i];
            if (at.hyb == sp && at1.hyb == sp) {
                if ((at.element == eC && at1.element == eC) || (at.element == eC && at1.element == eN) ||
                        (at.element == eN && at1.element == eC)) {
                    if (at.sumb <= 2 && at1.sumb <= 2) {
                        setTripleBond(i, at, at1);
                    }
                }
            } else if (at.hyb == sp2 && at1.hyb == sp2) {
                if (at.element == eC && at1.element == eC) {
                    // Example: two sp2 carbons with three neighbours each have sumb 3; 3 < 4 on
                    // both sides gives a double bond and sumb 4, so neither takes another.
                    if (at.sumb < 4 && at1.sumb < 4) {
                        setBondOrder(i, at, at1);
                    }
                } else if (at.element == eC && at1.element == eN) {
                    if (at.sumb < 4 && at1.sumb < 3) {
                        setBondOrder(i, at, at1);
                    }
                } else if (at.element == eN && at1.element == eC) {
                    if (at.sumb < 3 && at1.sumb < 4) {
                        setBondOrder(i, at, at1);
                    }
                } else if (at.element == eC && at1.element == eO) {
                    if (at.sumb < 4 && at1.sumb < 2) {
                        setBondOrder(i, at, at1);
                    }
                } else if (at.element == eO && at1.element == eC) {
                    if (at.sumb < 2 && at1.sumb < 4) {
                        setBondOrder(i, at, at1);
                    }
                } else if (at.element == eC && at1.element == eS) {
                    if (at.sumb < 4 && at1.sumb < 2) {
                        setBondOrder(i, at, at1);
                    }
                } else if (at.element == eS && at1.element == eC) {
                    if (at.sumb < 2 && at1.sumb < 4) {
                        setBondOrder(i, at, at1);
                    }
                } else if (at.element == eN && at1.element == eN) {
                    if (at.sumb < 3 && at1.sumb < 3) {
                        setBondOrder(i, at, at1);
                    }
                } else if (at.element == eN && at1.element == eO) {
                    if (at.sumb < 5 && at1.sumb < 2) {
                        setBondOrder(i, at, at1);
                    }
                } else if (at.element == eO && at1.element == eN) {
                    if (at.sumb < 2 && at1.sumb < 5) {
                        setBondOrder(i, at, at1);
                    }
                } else if (at.element == eS && at1.element == eO) {
                    if (at.sumb < 4 && at1.sumb < 2) {
                        setBondOrder(i, at, at1);
                    }
                } else if (at.element == eO && at1.element == eS) {
                    if (at.sumb < 2 && at1.sumb < 4) {
                        setBondOrder(i, at, at1);
                    }
                }
            } else if (at.element == eS && at1.element == eO) {
                if (at.sumb < 6 && at1.sumb < 2) {
                    setBondOrder(i, at, at1);
                }
            } else if (at.element == eO && at1.element == eS) {
                if (at.sumb < 2 && at1.sumb < 6) {
                    setBondOrder(i, at, at1);
                }
            } else if (at.element == eP && at1.element == eO) {
                if (at.sumb < 6 && at1.sumb < 2) {
                    setBondOrder(i, at, at1);
                }
            } else if (at.element == eO && at1.element == eP) {
                if (at.sumb < 2 && at1.sumb < 6) {
                    setBondOrder(i, at, at1);
                }
            }
        }
    }

    /**
     * Sets the bond at slot i of at1 and the matching slot of at2 to kDoubleBond and raises both
     * sumb by 1; the caps are tested by the callers, not here.
     */
    private static void setBondOrder(int i, Atom at1, Atom at2) {
        at1.bondOrder[i] = kDoubleBond;
        for (int j = 0; j < at2.nb; j++) {
            if (at2.bond[j] == at1) {
                at2.bondOrder[j] = kDoubleBond;
            }
        }
        at1.sumb++;
        at2.sumb++;
    }

    /**
     * Like setBondOrder with kTripleBond, raising both sumb by 2: an sp carbon with two neighbours
     * goes from 2 to 4.
     */
    private static void setTripleBond(int i, Atom at1, Atom at2) {
        at1.bondOrder[i] = kTripleBond;
        for (int j = 0; j < at2.nb; j++) {
            if (at2.bond[j] == at1) {
                at2.bondOrder[j] = kTripleBond;
            }
        }
        at1.sumb += 2;
        at2.sumb += 2;
    }

    //********************************************************
    //*                                                      *
    //*    ASSIGN DONOR/ACCEPTOR CHARACTER TO ATOMS          *
    //*                                                      *
    //********************************************************

    public static void assignDonorAcceptor() {
        int i, j, k;
        Atom at, next, aat;
        boolean setToNitro, setToEster;

        // Only non-peptide atoms are set, since peptide atoms take DonAcc from the peptide table;
        // each is reset to 0 and given a code by element, hyb and neighbour count, with the first
        // matching branch winning.
        for (i = 0; i < BioX.atom.size(); i++) {
            at = BioX.atom.get(i);
            if (!at.isPeptide) {  // peptides are already assigned
                at.DonAcc = 0;
                // Terminal sp2 oxygen: setToNitro is true when its neighbour is nitrogen. A second
                // terminal sp2 oxygen on that neighbour gives 13 with a nitrogen neighbour, else
                // 2; without one, a non-nitrogen neighbour gives 1 and a nitrogen neighbour leaves
                // 0.
                if (at.element == eO && at.hyb == sp2 && at.nb == 1) {
                    setToNitro = false;
                    if (at.bond[0].element == eN) {
                        setToNitro = true;
                    }
                    for (j = 0; j < at.bond[0].nb; j++) {
                        next = at.bond[0].bond[j];
                        if (next != at && next.element == eO && next.hyb == sp2 && next.nb == 1) {
                            if (setToNitro) {
                                at.DonAcc = 13;
                            } else {
                                at.DonAcc = 2;
                            }
                        }
                    }
                    if (at.DonAcc == 0 && !setToNitro) {
                        at.DonAcc = 1;
                    }
                } else if (at.element == eO && at.hyb == sp3 && at.nb == 2) {
                    // sp3 oxygen with two neighbours: setToEster is true when a neighbour carries
                    // a terminal sp2 oxygen. Two hydrogen neighbours give 6, one gives 3, and none
                    // gives 7 unless setToEster is true, which leaves 0.
                    setToEster = false;
                    for (j = 0; j < at.nb; j++) {
                        next = at.bond[j];
                        for (k = 0; k < next.nb; k++) {
                            aat = next.bond[k];
                            if (aat.element == eO && aat.nb == 1 && aat.hyb == sp2) {
                                setToEster = true;
                            }
                        }
                    }
                    if (at.bond[0].element == eH && at.bond[1].element == eH) {
                        at.DonAcc = 6;
                    } else if (at.bond[0].element == eH || at.bond[1].element == eH) {
                        at.DonAcc = 3;
                    } else if (!setToEster) {
                        at.DonAcc = 7;
                    }
                } else if (at.element == eO && at.hyb == sp2 && at.nb == 2) {
                    // sp2 oxygen with two neighbours follows the same rule without the
                    // two-hydrogen case.
                    setToEster = false;
                    for (j = 0; j < at.nb; j++) {
                        next = at.bond[j];
                        for (k = 0; k < next.nb; k++) {
                            aat = next.bond[k];
                            if (aat.element == eO && aat.nb == 1 && aat.hyb == sp2) {
                                setToEster = true;
                            }
                        }
                    }
                    if (at.bond[0].element == eH || at.bond[1].element == eH) {
                        at.DonAcc = 3;
                    } else if (!setToEster) {
                        at.DonAcc = 7;
                    }
                } else if (at.element == eN && at.hyb == sp3 && at.nb == 2) {
                    // Nitrogen with two neighbours gets 3 when sp3 and 4 when sp2; sp3 nitrogen
                    // with three neighbours gets 12 further down.
                    at.DonAcc = 3;
                } else if (at.element == eN && at.hyb == sp2 && at.nb == 2) {
                    at.DonAcc = 4;
                } else if (at.element == eO && at.hyb == sp3 && at.nb == 1) {
                    if (at.bond[0].element == eP || at.bond[0].element == eS) {
                        at.DonAcc = 5;
                    } else {
                        at.DonAcc = 9;
                    }
                } else if (at.element == eS && at.nb == 2) {
                    at.DonAcc = 8;
                } else if (at.element == eS && at.hyb == sp3 && at.nb == 1) {
                    at.DonAcc = 9;
                } else if (at.element == eN && at.hyb == sp3 && at.nb == 3) {
                    at.DonAcc = 12;
                } else if (at.element == eS && at.hyb == sp2 && at.nb == 1) {
                    at.DonAcc = 14;
                }
            }
        }
        // Second pass: a hydrogen bonded to N, O or S gets -1; it runs after the first so the
        // reset to 0 there does not undo it.
        for (i = 0; i < BioX.atom.size(); i++) {
            at = BioX.atom.get(i);
            if (!at.isPeptide) {  // peptides are already assigned
                if (at.element == eH) {
                    for (j = 0; j < at.nb; j++) {
                        if (at.bond[j].element == eN || at.bond[j].element == eO || at.bond[j].element == eS) {
                            at.DonAcc = -1;
                        }
                    }
                }
            }
        }
    }

    //********************************************************************************************************
    //*                                                                                                      *
    //*     GENERATE DIFFERENT MOLECULAR PARTS (how many independent molecules in the input file ?)          *
    //*                                                                                                      *
    //********************************************************************************************************

    public static void generateMolParts() {
        // Finds connected molecules: all parts are cleared, then each atom still at 0 starts a new
        // part number and bondedAtoms spreads it through its bonds. Parts are numbered from 1 in
        // order of their first atom, e.g. a ligand listed before a water gives parts 1 and 2.
        for (int i = 0; i < BioX.atom.size(); i++) {
            Atom at = BioX.atom.get(i);
            at.atPart = 0;
        }

        int part = 1;
        for (int i = 0; i < BioX.atom.size(); i++) {
            Atom at = BioX.atom.get(i);
            if (at.atPart == 0) {
                at.atPart = part;
                bondedAtoms(at, part);
                part++;
            }
        }

        // BioX.modelPart ends as the highest part number, which assignMultipleBonds and
        // residueNames loop up to.
        BioX.modelPart = 0;
        for (int i = 0; i < BioX.atom.size(); i++) {
            Atom at = BioX.atom.get(i);
            // An atom still at 0 would be set to 1, but the loop above has already numbered every
            // atom.
            if (at.atPart == 0) at.atPart = 1;
            if (at.atPart > BioX.modelPart) BioX.modelPart = at.atPart;
        }
    }

    /**
     * Recursive flood fill: scans every atom's bond slots for bonds that start or end at at, so a
     * bond stored on one side only still links, and recurses into each partner still at part 0.
     * Recursion depth grows with the size of the molecule.
     */
    private static void bondedAtoms(Atom at, int part) {
        Atom at2, nat, aat;
        int n, i;
        aat = null;

        for (n = 0; n < BioX.atom.size(); n++) {
            nat = BioX.atom.get(n);
            for (i = 0; i < nat.nb; i++) {
                at2 = nat.bond[i];
                if (at == nat || at == at2) {
                    if (at == nat) {
                        aat = at2;
                    } else if (at == at2) {
                        aat = nat;
                    }
                    if (aat.atPart == 0) {
                        aat.atPart = part;
                        bondedAtoms(aat, part);
                    }
                }
            }
        }
    }

    //**************************************************************
    //*                                                            *
    //*     GENERATE VIEW PARTS FOR MOLECULE DISPLAY               *
    //*                                                            *
    //**************************************************************

    public static void generateViewParts() {
        // First gives each atom a sort key: a peptide atom outside water 1000 plus its file
        // number, a metal 2000 plus a running count so each metal stands alone, water 3000, any
        // other atom its part. Then consecutive runs of equal keys are numbered 1, 2, 3 in list
        // order.
        int nmet = 0;
        // sort out peptide model part numbers

        for (int i = 0; i < BioX.atom.size(); i++) {
            Atom at = BioX.atom.get(i);
            // Water in a peptide residue still takes the water key, since the condition also
            // admits WAT.
            if (!at.isPeptide || at.atResName.equals("WAT")) {
                if (at.isMetal) {
                    at.viewPart = 2000 + nmet;
                    nmet++;
                } else if (at.atResName.equals("WAT")) {
                    at.viewPart = 3000;
                } else {
                    at.viewPart = at.atPart;
                }
            } else {
                at.viewPart = 1000 + at.filePart;
            }
        }

        // Example: keys 1001, 1001, 2, 2000, 3000, 3000 give view parts 1, 1, 2, 3, 4, 4; a key
        // that comes back after another run gets a new number.
        int ind = -1;
        int npart = 0;
        for (int i = 0; i < BioX.atom.size(); i++) {
            Atom at = BioX.atom.get(i);
            if (at.viewPart != ind) {
                ind = at.viewPart;
                npart++;
            }
            at.viewPart = npart;
        }
    }

    //***********************************
    //*                                 *
    //*         Rotation Centers        *
    //*                                 *
    //***********************************

    public static void rotationCenters() {
        int i, n;
        // The centre is the plain average of xf over atoms that are both clipped and shown, e.g.
        // such atoms at x 0 and 2 give xCent 1.
        BioX.xCent = 0.0;
        BioX.yCent = 0.0;
        BioX.zCent = 0.0;
        n = 0;
        for (i = 0; i < BioX.atom.size(); i++) {
            Atom at = BioX.atom.get(i);
            if (at.atClip && at.showIt) {
                BioX.xCent += at.xf[0];
                BioX.yCent += at.xf[1];
                BioX.zCent += at.xf[2];
                n += 1;
            }
        }
        BioX.xCent /= n;
        BioX.yCent /= n;
        BioX.zCent /= n;
    }

    //*****************************************************
    //*                                                   *
    //*    ASSIGN VDW TYPE TO ATOMS                       *
    //*                                                   *
    //*****************************************************

    public static void assignVdWType() {

        boolean found = false;

        for (int i = 0; i < BioX.atom.size(); i++) {
            Atom at = BioX.atom.get(i);
            // XX and MT atoms are skipped and keep their current atype.
            if (at.atFFType.equals("XX") || at.atFFType.equals("MT")) continue;
            found = false;
            // The first vdwPara entry with the atom's force-field type supplies atype; with none,
            // the atom gets 0 and a log note.
            for (int j = 0; j < vdwPara.size(); j++) {
                VdWPara vp = vdwPara.get(j);
                if (vp.type.equals(at.atFFType)) {
                    found = true;
                    at.atype = vp.atype;
                    break;
                }
            }
            if (!found) {
                BioX.wlog(String.format(" No vdW-Parameter found for %4d %-4s. Assigning default type\n",
                        at.atNum, at.atFFType));
                at.atype = 0;
            }
        }
    }

    //*****************
    //*               *
    //*  UNDO ROUTINE *
    //*               *
    //*****************

    public static void prepareUndo() {
        // Saves the part count, scale and H-bond distance limits, plus a copy of every atom and
        // H-bond pair, into the undo lists, replacing any earlier snapshot.
        BioX.undoNumPart = BioX.modelPart;
        BioX.undoScale = BioX.modelScale;
        BioX.undoFlag = true;
        BioX.validateMenuItems();
        BioX.atomUndo.clear();
        BioX.hbondUndo.clear();

        for (int n = 0; n < BioX.atom.size(); n++) {
            Atom at = BioX.atom.get(n);
            Atom atin = new Atom();
            presetAtomData(atin);
            // Each copy is a new Atom, preset first so fields copyAtom does not set have defaults.
            copyAtom(atin, at);
            BioX.atomUndo.add(atin);
        }
        BioX.undoDHBmin = BioX.dminHBond;
        BioX.undoDHBmax = BioX.dmaxHBond;
        for (int n = 0; n < BioX.hbondList.size(); n++) {
            PairList bl = BioX.hbondList.get(n);
            PairList nbin = new PairList();
            // Pairs copy nat1 and nat2 as they are into new PairList objects.
            nbin.nat1 = bl.nat1;
            nbin.nat2 = bl.nat2;
            BioX.hbondUndo.add(nbin);
        }
    }

    //************************************
    //*                                  *
    //*        copy Atom                 *
    //*                                  *
    //************************************

    public static void copyAtom(Atom atin, Atom at) {
        // Bonds are saved as partner atNum values in bondAtomNum rather than references, so they
        // can be rebuilt after the list changes; atNum must be current when the copy is made.
        for (int i = 0; i < at.nb; i++) {
            atin.bondAtomNum[i] = at.bond[i].atNum;
            atin.bondOrder[i] = at.bondOrder[i];
        }
        // atFitTo and hydrogenBond are copied as references.
        atin.atFitTo = at.atFitTo;
        atin.atName = at.atName;
        atin.atInputName = at.atInputName;
        atin.atOrigName = at.atOrigName;
        atin.atFFType = at.atFFType;
        atin.atResName = at.atResName;
        atin.atLabel = at.atLabel;
        atin.atNum = at.atNum;
        atin.atPart = at.atPart;
        atin.viewPart = at.viewPart;
        atin.atResNum = at.atResNum;
        atin.atOrigNum = at.atOrigNum;
        for (int i = 0; i < 3; i++) {
            atin.xf[i] = at.xf[i];
            atin.coords[i] = at.coords[i];
        }
        atin.atCharge = at.atCharge;
        atin.atCharge0 = at.atCharge0;
        atin.atCovRad = at.atCovRad;
        atin.atVdWRad = at.atVdWRad;
        atin.atCol = at.atCol;
        atin.isPeptide = at.isPeptide;
        atin.atConn = at.atConn;
        atin.atNoBond = at.atNoBond;
        atin.atFitFrom = at.atFitFrom;
        atin.hydrogenBond = at.hydrogenBond;
        atin.atClip = at.atClip;
        atin.element = at.element;
        atin.atype = at.atype;
        atin.hyb = at.hyb;
        atin.backbone = at.backbone;
        atin.DonAcc = at.DonAcc;
        atin.nb = at.nb;
        for (int i = 0; i < 4; i++) {
            atin.bondType[i] = at.bondType[i];
        }
        atin.mark = at.mark;
        atin.var = at.var;
        for (int i = 0; i < 3; i++) {
            atin.save_coords[i] = at.save_coords[i];
            atin.delta[i] = at.delta[i];
            atin.g[i] = at.g[i];
            atin.d[i] = at.d[i];
        }
        atin.gsq = at.gsq;
        atin.nameFlag = at.nameFlag;
    }

    //********************************************
    //*  restore  Atom from copy saved in UNDO   *
    //********************************************
    public static void restoreAtom(Atom atin, Atom at) {
        // Copies a saved atom back. Bond references are cleared and only bondAtomNum and bondOrder
        // are restored, so bond[] must be rebuilt from atom numbers afterwards.
        int i;
        for (i = 0; i < 4; i++) {
            atin.bond[i] = null;
            atin.bondOrder[i] = 0;
        }
        atin.atFitTo = at.atFitTo;
        atin.atName = at.atName;
        atin.atInputName = at.atInputName;
        atin.atOrigName = at.atOrigName;
        atin.atFFType = at.atFFType;
        atin.atResName = at.atResName;
        atin.atLabel = at.atLabel;
        atin.atNum = at.atNum;
        atin.atPart = at.atPart;
        atin.viewPart = at.viewPart;
        atin.atResNum = at.atResNum;
        atin.atOrigNum = at.atOrigNum;
        // Only the first nb entries of the saved bond arrays are copied.
        for (i = 0; i < at.nb; i++) {
            atin.bondAtomNum[i] = at.bondAtomNum[i];
            atin.bondOrder[i] = at.bondOrder[i];
        }

        for (i = 0; i < 3; i++) {
            atin.xf[i] = at.xf[i];
            atin.coords[i] = at.coords[i];
        }

        atin.atCharge = at.atCharge;
        atin.atCharge0 = at.atCharge0;
        atin.atCovRad = at.atCovRad;
        atin.atVdWRad = at.atVdWRad;
        atin.atCol = at.atCol;
        atin.isPeptide = at.isPeptide;
        atin.atConn = at.atConn;
        atin.atNoBond = at.atNoBond;
        atin.atFitFrom = at.atFitFrom;
        atin.hydrogenBond = at.hydrogenBond;
        atin.atClip = at.atClip;
        atin.element = at.element;
        atin.atype = at.atype;
        atin.hyb = at.hyb;
        atin.backbone = at.backbone;
        atin.DonAcc = at.DonAcc;
        atin.nb = at.nb;
        for (i = 0; i < 4; i++) {
            atin.bondType[i] = at.bondType[i];
        }
        atin.mark = at.mark;
        atin.var = at.var;

        for (i = 0; i < 3; i++) {
            atin.save_coords[i] = at.save_coords[i];
            atin.delta[i] = at.delta[i];
            atin.g[i] = at.g[i];
            atin.d[i] = at.d[i];
        }
        atin.gsq = at.gsq;
        atin.nameFlag = at.nameFlag;
    }

    //*******************************************
    //*                                         *
    //*       REMOVE MARKED ATOMS               *
    //*                                         *
    //*******************************************

    public static void removeAtoms(boolean flag) {
        int i, m;
        Atom at, nat;
        ArrayList<Atom> copyList = new ArrayList<>(BioX.atom.size());
        int num = 0;
        // Vector and H-bond display are switched off along with their menu states before the list
        // changes.
        BioX.vectorModeFlag = false;
        BioX.drawHEV.setState(false);
        BioX.hydBondFlag = false;
        BioX.drawHBonds.setState(false);

        for (int n = 0; n < BioX.atom.size(); n++) {
            at = BioX.atom.get(n);
            // For each atom marked 1, every bond slot that points to it is emptied in all atoms,
            // leaving gaps; unmarked atoms are renumbered 1 to n in list order.
            if (at.mark == 1) {
                for (m = 0; m < BioX.atom.size(); m++) {
                    nat = BioX.atom.get(m);
                    for (i = 0; i < nat.nb; i++) {
                        if (nat.bond[i] == at) {
                            nat.bond[i] = null;
                            nat.bondOrder[i] = 0;
                        }
                    }
                }
            } else {
                num++;
                at.atNum = num;
                copyList.add(at);
            }
        }

        // The list is rebuilt in place, so any reference held to BioX.atom stays the same object.
        BioX.atom.clear();

        for (int n = 0; n < copyList.size(); n++) {
            nat = copyList.get(n);
            BioX.atom.add(nat);
        }
        // Compacts each atom's bond slots so filled ones come first, then resets nb: [A, null, B,
        // null] becomes [A, B, null, null] with nb 2.
        for (int n = 0; n < BioX.atom.size(); n++) {
            at = BioX.atom.get(n);
            m = 0;
            for (i = 0; i < 4; i++) {
                if (at.bond[i] != null) {
                    at.bond[m] = at.bond[i];
                    at.bondOrder[m] = at.bondOrder[i];
                    m++;
                }
            }
            at.nb = m;
            for (i = at.nb; i < 4; i++) {
                at.bond[i] = null;
                at.bondOrder[i] = 0;
            }
        }

        // rotCenter is cleared, since the atom it held may have been removed.
        BioX.rotCenter = null;

        // With flag set, unconnected atoms are marked again and click and break modes are cleared;
        // addNH3End and addCOOEnd pass false.
        if (flag) {
            unconnectedAtoms();
            BioX.clickAtomFlag = false;
            BioX.breakFlag = false;
        }
    }

    /**
     * Writes one ATOM line per atom in the layout readPDBFile reads as extended: name at indexes
     * 13 to 16, residue name from 18, a five-wide residue number, and x with its decimal point at
     * index 35, followed by y, z and the charge.
     */
    public static void writePDBExtended(File f, boolean residueFlag) {
        int m;
        String str, name, s;
        PrintWriter pw = null;
        Atom at;
        str = f.getName();

        BioX.logText.append(" Write file in PDB extended format: " + str + "\n");

        try {
            // The writer chain is closed in finally on both the normal and the error path.
            Writer fw = new FileWriter(f);
            Writer bw = new BufferedWriter(fw);
            pw = new PrintWriter(bw);

            int n = 0;
            for (m = 0; m < BioX.atom.size(); m++) {
                at = BioX.atom.get(m);
                n++;
                // Peptide atoms, untyped XX atoms and metals typed MT write their original name;
                // other atoms write their force-field type as the name.
                if (at.isPeptide) {
                    name = at.atOrigName;
                } else if (at.atFFType.equals("XX")) {
                    name = at.atOrigName;
                } else if (at.atFFType.equals("MT")) {
                    name = at.atOrigName;
                } else {
                    name = at.atFFType;
                }
                int res;
                // With residueFlag, a non-empty atOrigNum, less any trailing insertion letter, is
                // parsed as an integer and written instead of the running residue counter.
                if (residueFlag) {
                    if (at.atOrigNum.length() > 0) {
                        res = Integer.parseInt(at.atOrigNum.replaceAll("[A-Za-z]$", ""));
                    } else {
                        res = at.atResNum;
                    }
                } else {
                    res = at.atResNum;
                }
                // Example: atom 1, N, ALA, residue 1 at 1.0, 2.0, 3.0 with charge -0.3 gives ATOM,
                // serial 1, N, ALA, 1 and the four numbers with five decimals.
                s = String.format("ATOM%7d  %-4s %-4s%5d%14.5f%10.5f%10.5f%10.5f",
                        n, name, at.atResName, res, at.coords[0], at.coords[1],
                        at.coords[2], at.atCharge);
                pw.println(s);
            }
            pw.flush();
        } catch (IOException e) {

            JOptionPane.showMessageDialog(null,
                    "Error writing file", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }

    //**************************************
    //*  Write PDB standard format         *
    //**************************************
    public static void writePDBStandard(File f, boolean residueFlag) {

        // Writes short ATOM lines with three-decimal coordinates and no charge. Name and residue
        // name are packed with no gap, so a four-character name runs into the residue name;
        // readPDBFile splits such a token by its length. The decimal point of x falls at index 34,
        // so readPDBFile reads these lines without charges.
        int m;
        String str, name, s;
        PrintWriter pw = null;
        str = f.getName();
        Atom at;
        BioX.logText.append(" Write file in PDB standard format: " + str + "\n");

        try {
            Writer fw = new FileWriter(f);
            Writer bw = new BufferedWriter(fw);
            pw = new PrintWriter(bw);
            int n = 0;
            for (m = 0; m < BioX.atom.size(); m++) {
                at = BioX.atom.get(m);
                n++;
                // Unlike writePDBExtended, metals typed MT write MT as their name here.
                if (at.isPeptide) {
                    name = at.atOrigName;
                } else if (at.atFFType.equals("XX")) {
                    name = at.atOrigName;
                } else {
                    name = at.atFFType;
                }
                int res;
                if (residueFlag) {
                    if (at.atOrigNum.length() > 0) {
                        res = Integer.parseInt(at.atOrigNum.replaceAll("[A-Za-z]$", ""));
                    } else {
                        res = at.atResNum;
                    }
                } else {
                    res = at.atResNum;
                }
                s = String.format("ATOM%7d  %-4s%-4s%5d%12.3f%8.3f%8.3f",
                        n, name, at.atResName, res, at.coords[0], at.coords[1],
                        at.coords[2]);
                pw.println(s);
            }
            pw.flush();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null,
                    "Error writing file", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }

    //*************************************
    //*          BioX                     *
    //*  write Bio format                 *
    //*************************************

    public static void writeBioFormat(File f) {

        // Writes the title line, then one line per atom: the element name followed by the running
        // serial, e.g. C12 for the twelfth atom if it is carbon, then the coordinates;
        // readBioXFile cuts the name at the first digit.
        String str, s1, s;
        PrintWriter pw = null;
        int m;
        Atom at;
        str = f.getName();

        BioX.logText.append(" Write file in private Bio format: " + str + "\n");

        try {
            Writer fw = new FileWriter(f);
            Writer bw = new BufferedWriter(fw);
            pw = new PrintWriter(bw);
            int n = 0;

            pw.println(BioX.titleString);

            for (m = 0; m < BioX.atom.size(); m++) {
                at = BioX.atom.get(m);
                n++;
                s1 = String.format("%s%d", at.atName, n);
                s = String.format("%-4s  %10.5f%10.5f%10.5f", s1, at.coords[0], at.coords[1],
                        at.coords[2]);
                pw.println(s);
            }
            pw.flush();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null,
                    "Error writing file", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }

    //***************************************
    //*                                     *
    //*      Write MacroModel file          *
    //*                                     *
    //***************************************

    public static void writeMacroModel(File f) {
        // atNum is renumbered over the whole model first, because the neighbour columns refer to
        // atoms by atNum. Each line holds the type code, six neighbour/order pairs (unused pairs
        // are 0 0), the coordinates, residue number, colour 0, the charge twice and the residue
        // name, in the columns readMMFile reads.
        int[] atm = new int[6];
        // atm and bod hold neighbour numbers and bond orders for the six neighbour columns; atoms
        // have four bond slots, so the last two pairs stay 0 0.
        int[] bod = new int[6];
        Atom at;

        String str, s;
        PrintWriter pw = null;
        int n, m, i, typnum, resn;
        String res;
        str = f.getName();

        BioX.logText.append(" Write file in MacroModel format: " + str + "\n");

        int natom = 0;
        for (m = 0; m < BioX.atom.size(); m++) {
            at = BioX.atom.get(m);
            natom++;
            at.atNum = natom;
        }

        try {
            Writer fw = new FileWriter(f);
            Writer bw = new BufferedWriter(fw);
            pw = new PrintWriter(bw);

            n = 0;
            // The first line holds the atom count and the title, which readMMFile takes as the
            // count of the block.
            s = String.format("%5d %s", natom, BioX.titleString);
            pw.println(s);

            for (m = 0; m < BioX.atom.size(); m++) {

                at = BioX.atom.get(m);

                // The first type code is chosen by element name, with 64 for any other element;
                // the force-field types below may replace it.
                if (at.atName.equals("C")) {
                    typnum = 14;
                } else if (at.atName.equals("O")) {
                    typnum = 23;
                } else if (at.atName.equals("N")) {
                    typnum = 40;
                } else if (at.atName.equals("H")) {
                    typnum = 48;
                } else if (at.atName.equals("S")) {
                    typnum = 52;
                } else if (at.atName.equals("P")) {
                    typnum = 53;
                } else if (at.atName.equals("F")) {
                    typnum = 56;
                } else if (at.atName.equals("Cl")) {
                    typnum = 57;
                } else if (at.atName.equals("Br")) {
                    typnum = 58;
                } else if (at.atName.equals("I")) {
                    typnum = 59;
                } else if (at.atName.equals("Si")) {
                    typnum = 60;
                } else {
                    typnum = 64;
                }

                for (i = 0; i < 6; i++) {
                    atm[i] = 0;
                    bod[i] = 0;
                }

                for (i = 0; i < at.nb; i++) {
                    atm[i] = at.bond[i].atNum;
                    // Orders other than the three codes, such as 0 before assignMultipleBonds has
                    // run, leave order 0 in the file.
                    switch (at.bondOrder[i]) {
                        case kSingleBond:
                            bod[i] = 1;
                            break;
                        case kDoubleBond:
                            bod[i] = 2;
                            break;
                        case kTripleBond:
                            bod[i] = 3;
                            break;
                    }
                }

                // Listed force-field types replace the element code, e.g. CT gives 3 and HO gives
                // 42; unlisted types keep it, e.g. 14 for a carbon.
                if (at.atFFType.equals("C1")) {
                    typnum = 1;
                } else if (at.atFFType.equals("C")) {
                    typnum = 2;
                } else if (at.atFFType.equals("CA") || at.atFFType.equals("C") || at.atFFType.equals("C*")
                        || at.atFFType.equals("CC") || at.atFFType.equals("CR") || at.atFFType.equals("CW")
                        || at.atFFType.equals("CV") || at.atFFType.equals("CB")) {
                    typnum = 2;
                } else if (at.atFFType.equals("CT")) {
                    typnum = 3;
                } else if (at.atFFType.equals("O") || at.atFFType.equals("O2")) {
                    typnum = 15;
                } else if (at.atFFType.equals("OB") || at.atFFType.equals("OW") || at.atFFType.equals("OH")
                        || at.atFFType.equals("OE") || at.atFFType.equals("OC")) {
                    typnum = 16;
                } else if (at.atFFType.equals("N3")) {
                    typnum = 32;
                } else if (at.atFFType.equals("NT")) {
                    typnum = 26;
                } else if (at.atFFType.equals("N1")) {
                    typnum = 24;
                } else if (at.atFFType.equals("N*") || at.atFFType.equals("N2") || at.atFFType.equals("N")
                        || at.atFFType.equals("NB") || at.atFFType.equals("NC") || at.atFFType.equals("NE")
                        || at.atFFType.equals("NA")) {
                    typnum = 25;
                } else if (at.atFFType.equals("HC") || at.atFFType.equals("HS")) {
                    typnum = 41;
                } else if (at.atFFType.equals("H3")) {
                    typnum = 44;
                } else if (at.atFFType.equals("H")) {
                    typnum = 43;
                } else if (at.atFFType.equals("HO")) {
                    typnum = 42;
                }

                resn = 1;
                res = "X";

                // Peptide atoms write their residue name, all others X. All atoms write residue 1,
                // because readMMFile bonds atoms only within one residue number.
                if (at.isPeptide) {
                    res = at.atResName;
                }

                // A line holds 21 tokens: type, six neighbour/order pairs, x, y, z, residue 1, 0,
                // the charge twice and the residue name. No atom-name column is written, so
                // readMMFile derives element names from the type code.
                s = String.format("%4d%6d%2d%6d%2d%6d%2d%6d%2d%6d%2d%6d%2d%12.6f%12.6f%12.6f%6d%3d%10.5f%10.5f %-4s",
                        typnum, atm[0], bod[0], atm[1], bod[1], atm[2],
                        bod[2], atm[3], bod[3], atm[4], bod[4], atm[5], bod[5],
                        at.coords[0], at.coords[1], at.coords[2], resn, 0, at.atCharge, at.atCharge, res);

                pw.println(s);
            }
            pw.flush();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null,
                    "Error writing file", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }

    //***********************************
    //*          BioX                *
    //*     insert residue names    *
    //***********************************

    private static void residueNames() {
        // Within each part, copies the residue name of the part's first atom in list order to all
        // of its atoms.
        int i, n, resPart;
        String res = null;
        Atom at;
        for (n = 1; n <= BioX.modelPart; n++) {
            resPart = -9;
            for (i = 0; i < BioX.atom.size(); i++) {
                at = BioX.atom.get(i);
                if (at.atPart == n) {
                    if ((at.atPart != resPart)) {
                        resPart = at.atPart;
                        res = at.atResName;
                    }
                    at.atResName = res;
                }
            }
        }
    }

    //*******************************************
    //*                                         *
    //*  Add NH3 to N end (adds 3 H's to N-)    *
    //*                                         *
    //*******************************************

    public static void addNH3End() {
        // Adds NH3+ at the single amino end. Q2 atoms, then hydrogens on every atom named N with
        // two neighbours are removed. Then exactly one N with one neighbour must remain, and it
        // gets three hydrogens.
        int num;
        Atom at, at1;
        // All marks are cleared first, because removeAtoms deletes every atom still marked 1. A
        // dummy Q2 (PeptideLib) is removed first, so its N becomes an amino end.
        for (int n = 0; n < BioX.atom.size(); n++) {
            at = BioX.atom.get(n);
            at.mark = at.atInputName.equals("Q2") ? 1 : 0;
        }
        // With false, removeAtoms leaves the unconnected flags and click modes alone; it still
        // compacts bonds and renumbers atoms.
        removeAtoms(false);

        for (int n = 0; n < BioX.atom.size(); n++) {
            at = BioX.atom.get(n);
            if (at.atInputName.equals("N") && (at.nb == 2)) {
                for (int i = 0; i < at.nb; i++) {
                    if (at.bond[i].atInputName.equals("H")) {
                        at.bond[i].mark = 1;
                    }
                }
            }
        }
        removeAtoms(false);

        num = 0;
        for (int n = 0; n < BioX.atom.size(); n++) {
            at = BioX.atom.get(n);
            if ((at.atInputName.equals("N") && (at.nb == 1)) || at.atInputName.equals("Q2")) {
                num++;
                BioX.logText.append(String.format(" Possible amino end: %d %s (%s %d)\n",
                        at.atNum, at.atFFType, at.atResName, at.atResNum));
            }
        }

        // Exactly one candidate must remain; the dialog covers both none and several.
        if (num == 0 || num > 1) {
            JOptionPane.showMessageDialog(null,
                    "No or too many amino ends found", "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }

        for (int n = 0; n < BioX.atom.size(); n++) {
            at = BioX.atom.get(n);
            if ((at.atInputName.equals("N") && (at.nb == 1)) || at.atInputName.equals("Q2")) {
                // bond[0] is the end nitrogen's only remaining neighbour, passed to
                // Hydrogen.addThreeHydrogens together with the nitrogen.
                at1 = at.bond[0];
                Hydrogen.addThreeHydrogens(at, at1);
                BioX.logText.append(String.format(" NH3+ added to atom %d %s (%s %d)\n",
                        at.atNum, at.atFFType, at.atResName, at.atResNum));
                return;
            }
        }

        JOptionPane.showMessageDialog(null,
                "No amino end found", "Warning", JOptionPane.WARNING_MESSAGE);
    }

    //***********************************************
    //*                                             *
    //*  Add COO to C end (adds one O to C- )       *
    //*                                             *
    //***********************************************

    public static void addCOOEnd() {
        // Adds the second oxygen at the single carboxyl end. Q1 atoms are removed, then the
        // candidate is a C with two neighbours. It must be unique and have a CA neighbour that
        // itself has an N neighbour; the new O is placed from C, CA and the carbonyl O.
        int num;
        Atom at, atC, atCA, atN;

        // A dummy Q1 (PeptideLib) is removed first, so its C becomes a carboxyl end.
        for (int n = 0; n < BioX.atom.size(); n++) {
            at = BioX.atom.get(n);
            at.mark = at.atInputName.equals("Q1") ? 1 : 0;
        }
        removeAtoms(false);

        // The candidate is a C with exactly two neighbours after the Q1 removal.
        num = 0;
        for (int n = 0; n < BioX.atom.size(); n++) {
            at = BioX.atom.get(n);
            if ((at.atInputName.equals("C") && (at.nb == 2)) || at.atInputName.equals("Q1")) {
                num++;
                BioX.logText.append(String.format(" Possible carboxyl end: %d %s (%s %d)\n",
                        at.atNum, at.atFFType, at.atResName, at.atResNum));
            }
        }

        if (num == 0 || num > 1) {
            JOptionPane.showMessageDialog(null,
                    "No or too many carboxyl ends found", "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }

        for (int n = 0; n < BioX.atom.size(); n++) {
            at = BioX.atom.get(n);
            if ((at.atInputName.equals("C") && (at.nb == 2)) || at.atInputName.equals("Q1")) {
                atC = at;
                // i is the slot of CA among the carbon's two neighbours, so 1 - i is the slot of
                // the other neighbour.
                for (int i = 0; i < atC.nb; i++) {
                    at = atC.bond[i];
                    if (at.atInputName.equals("CA")) {
                        atCA = at;
                        for (int j = 0; j < atCA.nb; j++) {
                            at = atCA.bond[j];
                            if (at.atInputName.equals("N")) {
                                atN = at;
                                // The new O lies in the plane trans to the carbonyl O, the other neighbour of C.
                                Display.addAtom("O", atC, atCA, atC.bond[1 - i], 1.25, 120.0, 180.0);
                                // The new oxygen is taken as the last atom of the list and given
                                // the carbon's residue name.
                                BioX.atom.get(BioX.atom.size() - 1).atResName = atC.atResName;
                                BioX.logText.append(String.format(" COO- added to atom %d %s (%s %d)\n",
                                        atC.atNum, atC.atFFType, atC.atResName, atC.atResNum));
                                return;
                            }
                        }
                    }
                }
            }
        }

        JOptionPane.showMessageDialog(null,
                "No carboxyl end found", "Warning", JOptionPane.WARNING_MESSAGE);

    }

    //********************************************************
    //*                                                      *
    //*          Save coordinates in BioX.sav?              *
    //*                                                      *
    //********************************************************

    public static void saveModel(int which) {
        // Writes the extended PDB layout plus the force-field type to BioX.sav<which> in the
        // BioXLibrary folder under BioX.userFilePath, and echoes each line to the log.
        int num;
        String filename, str;
        PrintWriter p = null;
        Atom at;
        // The file name is BioX.sav followed by which, in the BioXLibrary folder, joined with
        // forward slashes.
        filename = String.format("%s/BioXLibrary/BioX.sav%d", BioX.userFilePath, which);

        try {
            Writer f = new FileWriter(filename);
            Writer b = new BufferedWriter(f);
            p = new PrintWriter(b);
            num = 0;
            for (int n = 0; n < BioX.atom.size(); n++) {
                at = BioX.atom.get(n);
                num++;
                // The force-field type is the tenth token, index 9 after splitting, which
                // readPDBFile gives back to non-peptide atoms when BioX.quickSaveFlag is set; the
                // decimal point of x lies at index 35, so the lines read as extended, with
                // charges.
                String atnam = at.atFFType;
                str = String.format("ATOM%7d  %-4s %-4s%5d%14.5f%10.5f%10.5f%10.5f%10s",
                        num, at.atInputName, at.atResName, at.atResNum, at.coords[0], at.coords[1], at.coords[2],
                        at.atCharge, atnam);
                p.println(str);
                BioX.wlog(String.format(" %s\n", str));
            }
            p.flush();
        } catch (IOException ex) {
            // A write failure returns quietly, with no dialog.
            return;
        } finally {
            if (p != null) {
                p.close();
            }
        }
    }

    //*******************************
    //*                             *
    //*      dist_sq                *
    //*                             *
    //*******************************

    public static double distSq(double v1[], double[] v2) {
        int i;
        // Squared distance, compared against squared cutoffs so no square root is taken: (0,0,0)
        // and (1,2,2) give 9.
        double dd = 0.0;
        for (i = 0; i < 3; i++) {
            double d = v1[i] - v2[i];
            dd += (d * d);
        }
        return (dd);
    }

    //******************************
    //*         BioX              *
    //*    dist_sq_nocheck        *
    //*    v1, v2 are arrays      *
    //******************************

    public static double distSqNoCheck(double[] v1, double[] v2) {
        // Same sum as distSq, written out for the three components; both read only the first three
        // entries.
        double dd = 0.0;
        double d = v1[0] - v2[0];
        dd = (d * d);
        d = v1[1] - v2[1];
        dd += (d * d);
        d = v1[2] - v2[2];
        dd += (d * d);
        return (dd);
    }

    //**********************************
    //*          Bio                   *
    //*     normal                     *
    //*     not needed at the moment   *
    //**********************************

    private static void normal(double[] v) {
        double d;
        // Scales v in place to unit length: (3, 0, 4) has length 5 and becomes (0.6, 0, 0.8).
        d = Math.sqrt((v[0] * v[0]) + (v[1] * v[1]) + (v[2] * v[2]));
        v[0] /= d;
        v[1] /= d;
        v[2] /= d;
    }
}
