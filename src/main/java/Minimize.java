/*
 * Builds a molecular-mechanics energy model for the atoms in BioX.atom and moves the variable
 * atoms (var == 1) downhill by steepest descent or conjugate gradient. setVariableAtoms marks
 * which atoms may move. generateBondedInteractions and the three assign methods fill the bond,
 * angle, torsion and improper lists, and generateInteractionList fills the nonbonded, H-bond and
 * metal lists from the current positions. calculateEnergy and analyticalDerivatives read those
 * lists and the working coordinates xm, and write per-term energies, the static totals and each
 * atom's gradient g. The minimizers call both repeatedly, rebuild the nonbonded lists every
 * BioX.NBUpdate cycles, and copy xm into coords for display. Distances go through outsideCutoff,
 * which leaves the squared distance in the shared static mdist that callers read right after the
 * call, and the numerical derivatives displace xm briefly and restore it from save_coords.
 */
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
    Energy minimization and subroutines

 1. assignBondParameters(). Sets missingBondPar, the number of missing bond
    parameters.

 2. assignAngleParameters(). Sets missingAnglePar, the number of missing angle
    parameters.

 3. assignTorsionParameters(). Sets missingTorsionPar, the number of missing
    torsional parameters.

 4. generateInteractionList() generates the nonbonded interaction lists
    depending on BioX.cutoff_offee, BioX.cutoff_offvdw, BioX.cutoff_cutee,
    BioX.cutoff_cuthb and BioX.cutoff_cutmet.
    It returns true if no bonded parameters are missing or
    BioX.missingParamFlag is set. */


public class Minimize {

    // element numbers
     static final int eH          = 1;
     /**
      * The values are atomic numbers. They are compared with Atom.element in the default bond
      * parameters, in H-bond acceptor completion and typing, and in the choice of the metal–ligand
      * coefficient row.
      */
     static final int eB          = 5;
     static final int eC          = 6;
     static final int eN          = 7;
     static final int eO          = 8;
     static final int eF          = 9;
     static final int eP          = 15;
     static final int eS          = 16;
     static final int eCL        = 17;
     static final int eBR        = 35;
     static final int eI          = 53;
     static final int eDefault   = 0;

     /**
      * Each counter is reset and recounted by its own assign method. generateInteractionList
      * reports success only when all three are zero or BioX.missingParamFlag is set.
      */
     static int missingBondPar        = 0;  /**< number of missing bond parameters */
     static int missingAnglePar       = 0;  /**< number of missing angle parameters */
     static int missingTorsionPar     = 0;  /**< number of missing torsion parameters */

     /**
      * Squared distance left by the last outsideCutoff call. It is shared by all callers, so read it
      * right after that call.
      */
     static double mdist                = 0.0;
     /**
      * Totals written by calculateEnergy. Each is zeroed at its start and accumulated there. Eee,
      * Eee14 and Evdw14 are scaled by 166.2, 83.1 and 0.5 just before Etot is summed, and
      * listEnergy prints the values of the last call.
      */
     static double Etot                 = 0.0;
     static double Eee                  = 0.0;
     static double Evdw                 = 0.0;
     static double Eee14                = 0.0;
     static double Evdw14               = 0.0;
     static double Ehb                  = 0.0;
     static double Emetal               = 0.0;
     static double Ebonds               = 0.0;
     static double Eangles              = 0.0;
     static double Etorsions            = 0.0;
     static double Ect                  = 0.0;
     static double Eimptor              = 0.0;
     static double Econstr              = 0.0;

     /**
      * generateBondedInteractions only appends to these lists and never clears them, so
      * freeAllBondedLists must run before a rebuild, or every term is stored and counted twice.
      * Each entry keeps its parameters and its last computed energy.
      */
     static ArrayList<BondList> bonds       = new ArrayList<>(200);
     static ArrayList<AngleList> angles     = new ArrayList<>(200);
     static ArrayList<TorsionList> torsions = new ArrayList<>(200);
     static ArrayList<ImpTorList> impTor    = new ArrayList<>(200);

     /**
      * Rebuilt by generateNonbondedInteractions. inter holds general pairs that get Coulomb and
      * vdW terms, and inter14 holds pairs three bonds apart. interee holds Coulomb-only copies of
      * donor–acceptor and metal pairs, interhb holds donor–acceptor pairs, and intermet holds
      * metal–ligand pairs.
      */
     static ArrayList<NonbondList> inter    = new ArrayList<>(200);
     static ArrayList<NonbondList> inter14  = new ArrayList<>(200);
     static ArrayList<NonbondList> interee  = new ArrayList<>(200);
     static ArrayList<HBondList>   interhb  = new ArrayList<>(100);
     static ArrayList<MetalListType> intermet  = new ArrayList<>(100);

    /***********************************************************************************************/

    /**
     * Empty all the lists of bonded interactions
     */
    public static void freeAllBondedLists(){

        bonds.clear();
        angles.clear();
        torsions.clear();
        impTor.clear();
    }

    /***********************************************************************************************/

    /**
     * Empty all the lists of nonbonded interactions
     */
    public static void freeAllNonbondedLists(){

       // generateNonbondedInteractions calls this first, so the five lists always hold only the
       // pairs of the latest build.
       inter.clear();
       inter14.clear();
       interee.clear();
       interhb.clear();
       intermet.clear();
    }

    /***********************************************************************************************/

    /**
     Generate all the bonded interactions (bonds, angles, torsions and improper
     torsions) that involve at least one variable atom.
    */
    public static void generateBondedInteractions(){

        int n,j,k,l;
        int nb,na,nt,ni;

        BioX.logText.append(" Generating bonded interactions...\n");
        nb = 0;
        // Each bond is taken once, from its lower-numbered end (atNum ordering), and kept if
        // either end is variable. For atoms 5 and 9 bonded to each other, only the pass over atom
        // 5 adds the bond.
        for(n=0;n<BioX.atom.size();n++) {
            Atom at = BioX.atom.get(n);
            for(j=0;j<at.nb;j++)
                if(at.bond[j].atNum>at.atNum) {
                    if(at.var==1 || at.bond[j].var==1) {

                        BondList pb = new BondList();
                        pb.at1   = at;
                        pb.at2   = at.bond[j];
                        // Bonded partitions are 20 times one atom's partitionType, while nonbonded
                        // pairs add two types. partitionEnergy puts both forms in one bucket, so
                        // bonded 20 and pair sum 2 are summed together.
                        pb.partition = 20*pb.at1.partitionType;
                        pb.energy = 0.0;
                        bonds.add(pb);
                        nb++;
                    }
                }
        }
        BioX.logText.append(String.format(" %4d bonds found ...\n",nb));

        na = 0;
        // Angles are walked as at1–at2–at3 with at2 the shared neighbour. Skipping at2's bond back
        // to at avoids at–at2–at triples, and requiring aat.atNum > at.atNum keeps only one of the
        // two directions of each angle.
        for(n=0;n<BioX.atom.size();n++) {
            Atom at = BioX.atom.get(n);
            for(j=0;j<at.nb;j++)
                for(k=0;k<at.bond[j].nb;k++)
                    if(at.bond[j].bond[k]!=at) {
                        Atom aat = at.bond[j].bond[k];
                        if(aat.atNum>at.atNum) {
                            if(at.var==1 || at.bond[j].var==1 || aat.var==1) {

                                AngleList pa = new AngleList();
                                pa.at1 = at;
                                pa.at2 = at.bond[j];
                                pa.at3 = aat;
                                // An angle's partition comes from its central atom, while bonds,
                                // torsions and impropers use at1.
                                pa.partition = 20*pa.at2.partitionType;
                                pa.energy  = 0.0;
                                angles.add(pa);
                                na++;
                            }
                        }
                    }
        }
        BioX.logText.append(String.format(" %4d angles found ...\n",na));

        nt = 0;
        // Torsions follow at–at2–at3–at4 chains. The two inequality checks forbid stepping
        // straight back along a bond, and at4.atNum > at1.atNum stores each chain once instead of
        // once per direction.
        for(n=0;n<BioX.atom.size();n++) {
            Atom at = BioX.atom.get(n);
            for(j=0;j<at.nb;j++)
                for(k=0;k<at.bond[j].nb;k++)
                    if(at.bond[j].bond[k]!=at)
                        for(l=0;l<at.bond[j].bond[k].nb;l++)
                            if(at.bond[j].bond[k].bond[l]!=at.bond[j]) {
                                Atom aat = at.bond[j].bond[k].bond[l];
                                if(aat.atNum>at.atNum) {
                                    if(at.var==1 || at.bond[j].var == 1 || at.bond[j].bond[k].var==1 ||
                                            aat.var==1) {

                                        TorsionList pt = new TorsionList();
                                        pt.at1 = at;
                                        pt.at2 = at.bond[j];
                                        pt.at3 = at.bond[j].bond[k];
                                        pt.at4 = aat;
                                        pt.energy   = 0.0;
                                        pt.partition = 20*pt.at1.partitionType;
                                        torsions.add(pt);
                                        nt++;
                                    }
                                }
                            }
        }
        BioX.logText.append(String.format(" %4d torsions found ...\n",nt));

        ni = 0;
        for(n=0;n<BioX.atom.size();n++) {
            Atom at = BioX.atom.get(n);
            // Impropers are made only for sp2 atoms with exactly three neighbours. The centre is
            // at1 and its neighbours follow in bond-array order, and calculateEnergy measures the
            // angle between the two planes these four atoms span.
            if(at.hyb==Model.sp2 && at.nb==3)
                if(at.var==1 || at.bond[0].var==1 || at.bond[1].var==1 || at.bond[2].var==1) {

                    ImpTorList pi = new ImpTorList();
                    pi.at1   = at;
                    pi.at2   = at.bond[0];
                    pi.at3   = at.bond[1];
                    pi.at4   = at.bond[2];
                    pi.partition = 20*pi.at1.partitionType;
                    pi.energy = 0.0;
                    impTor.add(pi);
                    ni++;
                }
        }
        BioX.logText.append(String.format(" %4d improper torsions found ...\n",ni));

    }

    /***********************************************************************************************/
    /**
     * Set the variable atoms for zone refinement.
     */
    public static void setVariableAtoms(){

        int n, m, nn;
        int found;
        double ds2,sr2;
        double dx,dy,dz;

        // All atoms are made fixed first, so atoms left variable by an earlier zone are released,
        // and only atoms of zone residues are freed below.
        for(n = 0; n < BioX.atom.size();n++){
            Atom at = BioX.atom.get(n);
            at.var = 0;
        }

        BioX.wlog("\n List of selected zone refinement residues:\n");
        for(n = 0;n < BioX.peptideList.size();n++){
            PeptideList pt = BioX.peptideList.get(n);
            if(pt.inZone == 1)
                BioX.wlog(String.format(" %-4s%4d\n",pt.resName,pt.resNum));
        }

        // The radius is squared once so that each atom test compares squared distances and needs
        // no square root.
        sr2 = BioX.searchRadius*BioX.searchRadius;

        // Only entries with a centerAtom, set by addZoneResidue, seed the zone. Any atom within
        // searchRadius of such a centre pulls its whole residue into the zone, matched by residue
        // name and number.
        for(n = 0;n < BioX.peptideList.size();n++){
            PeptideList pt = BioX.peptideList.get(n);
            if(pt.centerAtom != null) {
                for(m = 0; m < BioX.atom.size();m++){
                    Atom at = BioX.atom.get(m);
                    dx = at.coords[0] - pt.centerAtom.coords[0];
                    dy = at.coords[1] - pt.centerAtom.coords[1];
                    dz = at.coords[2] - pt.centerAtom.coords[2];
                    ds2 = dx*dx + dy*dy + dz*dz;

                    if(ds2 < sr2)
                        for(nn = 0;nn < BioX.peptideList.size();nn++){
                            PeptideList pt1 = BioX.peptideList.get(nn);
                            if( at.atResName.equals(pt1.resName) && at.atResNum==pt1.resNum)
                                pt1.inZone = 1;
                        }
                }
            }
        }


        BioX.wlog("\n List of zone refinement residues:\n");
        for(m=0;m < BioX.peptideList.size(); m++ ){
            PeptideList pt = BioX.peptideList.get(m);
            if(pt.inZone==1)
                BioX.wlog(String.format(" %-4s%4d\n",pt.resName,pt.resNum));
        }

        // Atoms of each zone residue are freed. The scan breaks at the first non-matching atom
        // after a match, so it needs each residue's atoms stored contiguously in BioX.atom.
        for(m=0;m < BioX.peptideList.size(); m++ ){
            PeptideList pt = BioX.peptideList.get(m);
            if(pt.inZone==1){
                found = 0;
                for(n = 0; n < BioX.atom.size();n++){
                    Atom at = BioX.atom.get(n);
                    if(at.atResName.equals(pt.resName) && at.atResNum==pt.resNum){
                        at.var = 1;
                        found = 1;
                    }else{
                        if(found==1) break;
                    }
                }
            }
        }

        // The residue list is emptied after use, so addZoneResidue and this method find no
        // residues until the list is filled again.
        BioX.peptideList.clear();

        BioX.wlog("\n Atoms included in zone refinement\n");
        for(n = 0; n < BioX.atom.size();n++){
            Atom at = BioX.atom.get(n);
            if(at.var==1){
                BioX.wlog(String.format(" %4d %-4s %-4s%4d\n",
                at.atNum,at.atInputName,at.atResName,at.atResNum));
            }
        }
    }

    /***********************************************************************************************/

    /**
     Assign bond parameters to bonds. Bonds without parameters get default
     values by element and are counted in missingBondPar.
    */

    public static void assignBondParameters(){

        int n, nn;
        // Reset so the count covers only this pass over the current bonds.
        missingBondPar = 0;

        for(n = 0;n < bonds.size();n++) {
            BondList pb = bonds.get(n);
            pb.isSet = 0;

            // The first table entry matching the two force-field types in either order is taken,
            // and later duplicates are ignored. isSet records whether a table entry was found.
            for(nn = 0;nn < Model.bondPara.size();nn++) {
                BondPara p = Model.bondPara.get(nn);
                if (p.at1.equals(pb.at1.atFFType) && p.at2.equals(pb.at2.atFFType)) {
                    pb.k = p.k;
                    pb.b0 = p.b0;
                    pb.isSet = 1;
                    break;
                } else if (p.at1.equals(pb.at2.atFFType) && p.at2.equals(pb.at1.atFFType)) {
                    pb.k = p.k;
                    pb.b0 = p.b0;
                    pb.isSet = 1;
                    break;
                }
            }

            // The fallback depends only on the element pair, in either order. A pair not listed,
            // such as C–S, gets the C–C values k 310 and b0 1.526.
            if (pb.isSet == 0){                           /* default parameters by element */
                if (pb.at1.element == eC && pb.at2.element == eC) {
                    pb.k = 310.0;
                    pb.b0 = 1.526;
                } else if (pb.at1.element == eN && pb.at2.element == eN) {
                    pb.k = 300.0;
                    pb.b0 = 1.372;
                } else if (pb.at1.element == eO && pb.at2.element == eO) {
                    pb.k = 300.0;
                    pb.b0 = 1.372;
                } else if (pb.at1.element == eC && pb.at2.element == eH || pb.at1.element == eH && pb.at2.element == eC) {
                    pb.k = 331.0;
                    pb.b0 = 1.09;
                } else if (pb.at1.element == eC && pb.at2.element == eN || pb.at1.element == eN && pb.at2.element == eC) {
                    pb.k = 367.0;
                    pb.b0 = 1.471;
                } else if (pb.at1.element == eC && pb.at2.element == eO || pb.at1.element == eO && pb.at2.element == eC) {
                    pb.k = 320.0;
                    pb.b0 = 1.41;
                } else if (pb.at1.element == eH && pb.at2.element == eN || pb.at1.element == eN && pb.at2.element == eH) {
                    pb.k = 434.0;
                    pb.b0 = 1.01;
                } else if (pb.at1.element == eH && pb.at2.element == eO || pb.at1.element == eO && pb.at2.element == eH) {
                    pb.k = 553.0;
                    pb.b0 = 0.96;
                } else {                               // default bond parameters, C-C bond
                    pb.k = 310.0;
                    pb.b0 = 1.526;
                }

                BioX.wlog(String.format(" No bond parameters found for %3d %-4s - %3d %-4s: set k = %6.1f, b0 = %7.3f\n",
                        pb.at1.atNum, pb.at1.atFFType, pb.at2.atNum, pb.at2.atFFType, pb.k, pb.b0));
                // Only the element fallback counts as missing. The bond still gets a usable k and
                // b0 either way, so the energy stays defined.
                missingBondPar++;
            }
        }
    }
    /***********************************************************************************************/

    /**
     Assign angle parameters to angles. Angles without parameters get default
     values and are counted in missingAnglePar.
    */

    public static void assignAngleParameters(){

        int n, nn;
        int flag1, flag2;
        double k1, k2, a1, a2;

        missingAnglePar = 0;

        for(n = 0;n < angles.size();n++) {
            AngleList pa = angles.get(n);
            pa.isSet = 0;

            // An exact match is tried first, allowing the two outer types in either order around
            // the same central type.
            for(nn = 0;nn < Model.anglePara.size();nn++) {
                AnglePara p = Model.anglePara.get(nn);
                if (p.at1.equals(pa.at1.atFFType) && p.at2.equals(pa.at2.atFFType) && p.at3.equals(pa.at3.atFFType)) {
                    pa.k = p.k;
                    pa.a0 = p.a0;
                    pa.isSet = 1;
                    break;
                } else if (p.at1.equals(pa.at3.atFFType) && p.at2.equals(pa.at2.atFFType) && p.at3.equals(pa.at1.atFFType)) {
                    pa.k = p.k;
                    pa.a0 = p.a0;
                    pa.isSet = 1;
                    break;
                }
            }

            // With no exact entry, the first entry sharing this angle's at1 and central types
            // gives k1 and a1, and the first sharing at3 and central types gives k2 and a2. Each
            // search ignores the remaining outer type.
            if (pa.isSet == 0) {
                flag1 = flag2 = 0;
                k2 = k1 = a2 = a1 = 0.0;
                //
                //  --  try to find mean value
                //
                for (nn = 0; nn < Model.anglePara.size(); nn++) {
                    AnglePara p = Model.anglePara.get(nn);
                    if (p.at1.equals(pa.at1.atFFType) && p.at2.equals(pa.at2.atFFType) && p.at1.equals(pa.at1.atFFType)) {
                        k1 = p.k;
                        a1 = p.a0;
                        flag1 = 1;
                        break;
                    }
                }
                for (nn = 0; nn < Model.anglePara.size(); nn++) {
                    AnglePara p = Model.anglePara.get(nn);
                    if (p.at3.equals(pa.at3.atFFType) && p.at2.equals(pa.at2.atFFType) && p.at3.equals(pa.at3.atFFType)) {
                        k2 = p.k;
                        a2 = p.a0;
                        flag2 = 1;
                        break;
                    }
                }

                // When both searches succeed the mean is used. For example, k 60 and 80 with a0
                // 1.91 and 2.09 give k 70 and a0 2.00. Angles set this way are not counted as
                // missing.
                if (flag1 == 1 && flag2 == 1) {
                    pa.k = (k1 + k2) / 2.0;
                    pa.a0 = (a1 + a2) / 2.0;
                    pa.isSet = 1;
                } else if (flag1 == 1) {
                    pa.k = k1;
                    pa.a0 = a1;
                    pa.isSet = 1;
                } else if (flag2 == 1) {
                    pa.k = k2;
                    pa.a0 = a2;
                    pa.isSet = 1;
                } else {
                    BioX.wlog(String.format(" No angle parameters found for %3d %-4s - %3d %-4s - %3d %-4s: set k = 70.0, a0 = 109.5\n",
                            pa.at1.atNum, pa.at1.atFFType, pa.at2.atNum, pa.at2.atFFType, pa.at3.atNum, pa.at3.atFFType));
                    // The fallback a0 is stored in radians because calculateEnergy compares it
                    // with an acos result, even though the log message shows 109.5 in degrees.
                    pa.k = 70.0;
                    pa.a0 = Math.toRadians(109.5);
                    missingAnglePar++;
                }
            }
        }
    }

    /***********************************************************************************************/

    /**
     * Assign torsion parameters to torsions, using the first matching
     * parameter set (exact, reversed or X-b-c-X wildcard).
     * Torsions without parameters get k = 0 and are counted in missingTorsionPar.
     */
    public static void assignTorsionParameters(){

        int n, nn;

        missingTorsionPar = 0;

        for(n = 0;n < torsions.size();n++){
            TorsionList pt = torsions.get(n);
            pt.isSet = 0;

            // Table order decides. The first entry that matches exactly, reversed, or as an
            // X-b-c-X wildcard in either direction is taken, so a wildcard placed earlier hides a
            // later specific entry.
            for(nn = 0;nn < Model.torsionPara.size();nn++){
                TorsionPara p = Model.torsionPara.get(nn);
                if( p.at1.equals(pt.at1.atFFType) && p.at2.equals(pt.at2.atFFType) &&
                    p.at3.equals(pt.at3.atFFType) && p.at4.equals(pt.at4.atFFType) ) {
                    pt.k = p.k;
                    pt.p0 = p.p0;
                    pt.n = p.n;
                    pt.f = p.f;
                    pt.isSet = 1;
                    break;
                }else if(p.at1.equals(pt.at4.atFFType) && p.at2.equals(pt.at3.atFFType) &&
                         p.at3.equals(pt.at2.atFFType) && p.at4.equals(pt.at1.atFFType) ) {
                          pt.k   = p.k;
                          pt.p0  = p.p0;
                          pt.n   = p.n;
                          pt.f   = p.f;
                          pt.isSet = 1;
                          break;
                }else if(p.at1.equals("X") && p.at2.equals(pt.at2.atFFType) &&
                         p.at3.equals(pt.at3.atFFType) && p.at4.equals("X") ){
                         pt.k        = p.k;
                         pt.p0       = p.p0;
                         pt.n        = p.n;
                         pt.f        = p.f;
                         pt.isSet   = 1;
                         break;
                }else if(p.at1.equals("X") && p.at2.equals(pt.at3.atFFType) &&
                         p.at3.equals(pt.at2.atFFType) && p.at4.equals("X") ){
                         pt.k        = p.k;
                         pt.p0       = p.p0;
                         pt.n        = p.n;
                         pt.f        = p.f;
                         pt.isSet   = 1;
                         break;
                }
            }

            if(pt.isSet==0){
                BioX.wlog(" No torsion parameters found for ");
                BioX.wlog(String.format(" (%4d %-4s) - (%4d %-4s) - (%4d %-4s) - (%4d %-4s):  set k = 0.0\n",
                   pt.at1.atNum,pt.at1.atFFType,pt.at2.atNum,pt.at2.atFFType,pt.at3.atNum,pt.at3.atFFType,
                   pt.at4.atNum,pt.at4.atFFType));

                // k = 0 turns the torsion off: calculateEnergy, numericalDerivativesRest and
                // partitionEnergy all skip torsions whose k is 0.
                pt.k           =   0.0;
                pt.p0          =   0.0;
                pt.n           =   0.0;
                pt.f           =   1.0;
                missingTorsionPar++;
            }
        }
    }

    /***********************************************************************************************/

    /**
     * Generate the nonbonded interaction lists.
     *
     * @return true if no bonded parameters are missing or BioX.missingParamFlag is set
     */

    public static boolean generateInteractionList(){

        double dmax;

        // One list radius serves both Coulomb and vdW, so the larger of the two switching-off
        // distances is used.
        dmax = BioX.cutoff_offee;
        if(BioX.cutoff_offvdw > dmax)
            dmax = BioX.cutoff_offvdw;

        // The list radius is the larger switching-off distance plus 1.0, squared because outsideCutoff
        // compares squared distances. For example, offee 8.0 and offvdw 6.0 give (8+1)² = 81. The
        // margin keeps pairs just beyond the cutoff in the list until the next rebuild, which the
        // minimizers do only every BioX.NBUpdate cycles.
        dmax = Math.pow(dmax + 1.0,2.0);

        generateNonbondedInteractions(dmax);

        // The lists are built in every case. The result only reports whether the bonded parameters
        // were complete or missing ones are allowed.
        return (missingBondPar == 0 && missingAnglePar == 0 && missingTorsionPar == 0) || BioX.missingParamFlag;
    }

    /***********************************************************************************************/

    /**
     * Generate the lists of nonbonded interactions between variable atoms
     * within range.
     *
     * @param dmax double. Max. distance for vdw and ele. interactions (dmax must be squared distance).
     */
    private static void generateNonbondedInteractions(double dmax){

        int n, m, mm;
        int doit;

        int numnb, num14, numhb, numee, nummet;
        NonbondList p = null;
        MetalListType p_met = null;
        MetalList pm;

        numnb = 0;
        num14 = 0;
        numhb = 0;
        numee = 0;
        nummet = 0;

        freeAllNonbondedLists();
        // Metal.setupMetals runs before the pair scan, which reads isMetal and later looks up
        // coordination types in BioX.metalList.
        Metal.setupMetals();

        for(n = 0; n<BioX.atom.size(); n++){

            Atom at = BioX.atom.get(n);

            // Only pairs where both atoms are variable are listed, each once through aat.atNum >
            // at.atNum. A pair with a fixed atom gets no nonbonded, H-bond or metal term.
            if(at.var==1) {
                for(m=0;m<BioX.atom.size(); m++){

                    Atom aat = BioX.atom.get(m);

                    if(aat.var==1 && aat.atNum>at.atNum) {
                        // isBonded returns 1 or 2 for pairs one or two bonds apart, and such pairs
                        // get no nonbonded entry. 3 marks a 1-4 pair and 0 anything farther.
                        doit = isBonded(at, aat);
                        if(doit==3) {

                            // 1-4 pairs use the same squared radius as general pairs but go to
                            // inter14, whose Coulomb and vdW sums calculateEnergy scales by half.
                            if(!outsideCutoff(at.xm,aat.xm,dmax)) {

                                p = new NonbondList();
                                p.at1 = at;
                                p.at2 = aat;
                                p.partition = p.at1.partitionType + p.at2.partitionType;

                                p.eeEnergy = 0.0;
                                p.vdwEnergy = 0.0;
                                p.hb_eeEnergy = 0.0;
                                p.ee_14Energy = 0.0;
                                p.vdw_14Energy = 0.0;

                                inter14.add(p);
                                num14++;
                            }
                        }else if(doit==0) {

                            // DonAcc -1 marks a donor and a positive value an acceptor type. The
                            // pair qualifies only when one side is each, so donor–donor and
                            // acceptor–acceptor pairs fall through to the metal or general
                            // branches.
                            if((at.DonAcc==-1 && aat.DonAcc > 0) || (at.DonAcc > 0 && aat.DonAcc==-1)) {

                                // H-bond entries use their own cutoff. A donor–acceptor pair never
                                // enters inter, so it gets no vdW term, only the H-bond term and,
                                // below, a Coulomb term in interee.
                                if(!outsideCutoff(at.xm,aat.xm,BioX.cutoff_cuthb)) {
                                    HBondList p_hb = new HBondList();
                                    if(at.DonAcc==-1) {
                                        p_hb.don = at;
                                        p_hb.acc = aat;
                                    }else{
                                        p_hb.acc = at;
                                        p_hb.don = aat;
                                    }
                                    p_hb.partition = at.partitionType + aat.partitionType;
                                    p_hb.energy = 0.0;
                                    interhb.add(p_hb);
                                    numhb++;
                                }
                                // mdist is whatever the outsideCutoff call above left in it. That is the
                                // full squared distance when the pair lay within cutoff_cuthb, and
                                // otherwise a partial sum that already exceeded it. cutoff_cutee
                                // is compared as a squared distance.
                                if(mdist < BioX.cutoff_cutee) {
                                    p = new NonbondList();
                                    p.at1 = at;
                                    p.at2 = aat;
                                    p.partition = p.at1.partitionType + p.at2.partitionType;

                                    p.eeEnergy = 0.0;
                                    p.vdwEnergy = 0.0;
                                    p.hb_eeEnergy = 0.0;
                                    p.ee_14Energy = 0.0;
                                    p.vdw_14Energy = 0.0;

                                    interee.add(p);
                                    numee++;
                                }

                            }else if(at.isMetal || aat.isMetal) {
                                Atom ligand;
                                boolean reject = true;
                                int ln;

                                // Either atom may be the metal. The other is the ligand, and its
                                // force-field type must appear in BioX.ligandName for a metal
                                // term.
                                if(at.isMetal) {
                                    ligand = aat;
                                }else{
                                    ligand = at;
                                }

                                for(ln = 0; ln < BioX.ligandName.size(); ln++)
                                    if( (BioX.ligandName.get(ln)).equals(ligand.atFFType)) {
                                        reject = false;
                                        break;
                                    }

                                // outsideCutoff is evaluated before reject, so mdist is set for
                                // the interee test below even when the ligand type is rejected.
                                if(!outsideCutoff(at.xm,aat.xm,BioX.cutoff_cutmet) && !reject) {
                                    p_met = new MetalListType();

                                    if(at.isMetal) {
                                        p_met.metal = at;
                                        p_met.ligand = aat;
                                    }else{
                                        p_met.metal = aat;
                                        p_met.ligand = at;
                                    }

                                    // mdist is the full squared distance here, since outsideCutoff
                                    // returned false.
                                    p_met.mldist = Math.sqrt(mdist);

                                    // The coordination type comes from the first BioX.metalList
                                    // entry holding the same Atom object. If none matches,
                                    // coordType is not assigned here.
                                    for(mm = 0; mm < BioX.metalList.size(); mm++){
                                        pm = BioX.metalList.get(mm);
                                        if(p_met.metal==pm.metal){
                                            p_met.coordType = pm.cotype;
                                            break;
                                       }
                                    }

                                    p_met.partition = at.partitionType + aat.partitionType;
                                    p_met.energy = 0.0;
                                    intermet.add(p_met);
                                    nummet++;
                                }
                                // Every metal-partner pair within cutoff_cutee gets a Coulomb-only
                                // interee entry, including partners rejected as ligands. These
                                // pairs never enter inter, so they have no vdW term.
                                if(mdist < BioX.cutoff_cutee ){

                                    p = new NonbondList();
                                    p.at1 = at;
                                    p.at2 = aat;
                                    p.partition = p.at1.partitionType + p.at2.partitionType;

                                    p.eeEnergy = 0.0;
                                    p.vdwEnergy = 0.0;
                                    p.hb_eeEnergy = 0.0;
                                    p.ee_14Energy = 0.0;
                                    p.vdw_14Energy = 0.0;

                                    interee.add(p);
                                    numee++;
                                }
                            }else{
                                // Pairs with no donor–acceptor or metal role use the general
                                // radius and carry both Coulomb and vdW terms.
                                if(!outsideCutoff(at.xm,aat.xm,dmax)) {
                                    p = new NonbondList();
                                    p.at1 = at;
                                    p.at2 = aat;
                                    p.partition = p.at1.partitionType + p.at2.partitionType;

                                    p.eeEnergy = 0.0;
                                    p.vdwEnergy = 0.0;
                                    p.hb_eeEnergy = 0.0;
                                    p.ee_14Energy = 0.0;
                                    p.vdw_14Energy = 0.0;

                                    inter.add(p);
                                    numnb++;
                                }
                            }
                        }
                    }
                }
            }
        }

        // This must follow the scan. It fills the acceptor neighbour atoms and HBtyp that HBdir
        // and calculateEnergy read, and drops entries it cannot complete.
        completeHBList();

        BioX.wlog("\n Nonbonded interactions:\n");
        BioX.wlog(String.format(" %6d nonbonded interactions\n",numnb));
        BioX.wlog(String.format(" %6d nonbonded 1-4 interactions\n",num14));
        BioX.wlog(String.format(" %6d hydrogen bond interactions\n",numhb));
        BioX.wlog(String.format(" %6d metal interactions\n",nummet));
        BioX.wlog(String.format(" %6d electrostatic interactions\n",numee));

    }

    /***********************************************************************************************/
    /**
     * Complete the hydrogen bond interaction list with the atoms bonded to the
     * acceptor; hydrogen bonds that cannot be completed are removed.
     */
    private static void completeHBList(){

        int n,j;
        Atom next;
        boolean reject = false;
        HBondList p;

        for(n = 0; n < interhb.size();n++){
            p = interhb.get(n);
            // Reset so that the null tests below see only the neighbours chosen in this pass.
            p.aa     = null;
            p.ab     = null;
            p.ac     = null;
            p.HBtyp  = 0;

            // A donor with no bonds is rejected because findHBtyp and HBdir both read don.bond[0].
            if(p.don.nb > 0)
                reject = false;
            else
                reject = true;

            if(!reject) {
                // The acceptor's DonAcc selects which neighbours HBdir needs to place its lone
                // pairs. aa is always bond[0], and ab or ac is a further bond of the acceptor or
                // an atom two bonds away. A DonAcc value with no case here leaves all three null
                // and is not rejected.
                switch(p.acc.DonAcc) {
                    case 1:
                     if(p.acc.nb > 0) {
                            // ab ends as the last neighbour of aa other than the acceptor, because
                            // the loop overwrites it. If aa has no other neighbour, ab stays null
                            // and the entry is rejected.
                            p.aa = p.acc.bond[0];
                            for(j = 0; j < p.aa.nb; j++)
                               if(p.aa.bond[j]!=p.acc)
                                  p.ab = p.aa.bond[j];
                       }
                       if(p.aa==null || p.ab==null) reject = true;
                       break;

                    case 2:
                     if(p.acc.nb > 0) {
                            // Like type 1, but only oxygen neighbours of aa count, so ab is the
                            // last oxygen on aa other than the acceptor.
                            p.aa = p.acc.bond[0];
                            for(j = 0; j < p.aa.nb; j++){
                                next = p.aa.bond[j];
                                if(next != p.acc && next.element==eO)
                                   p.ab = next;
                            }
                        }
                       if(p.aa==null || p.ab==null) reject = true;
                       break;

                    case 3:
                       // This type needs at least two bonds on the acceptor itself. With only one,
                       // aa and ab stay null and the entry is dropped.
                       if(p.acc.nb > 1) {
                           p.aa = p.acc.bond[0];
                           p.ab = p.acc.bond[1];
                       }
                       if(p.aa==null || p.ab==null) reject = true;
                       break;

                    case 4:
                        if(p.acc.nb > 1) {
                            p.aa = p.acc.bond[0];
                            p.ab = p.acc.bond[1];
                        }
                        if(p.aa==null || p.ab==null) reject = true;
                        break;

                    case 5:
                        // Type 5 needs only one neighbour, because HBdir uses just the acceptor→aa
                        // direction.
                        if(p.acc.nb > 0)
                            p.aa = p.acc.bond[0];
                        if(p.aa == null)
                            reject = true;
                        break;

                    case 6:
                        if(p.acc.nb > 1) {
                            p.aa = p.acc.bond[0];
                            p.ab = p.acc.bond[1];
                        }
                        if(p.aa==null || p.ab==null) reject = true;
                        break;

                    case 7:
                        if(p.acc.nb > 1){
                            p.aa = p.acc.bond[0];
                            p.ab = p.acc.bond[1];
                        }
                        if(p.aa==null || p.ab==null) reject = true;
                        break;

                    case 8:
                        if(p.acc.nb > 1){
                            p.aa = p.acc.bond[0];
                            p.ab = p.acc.bond[1];
                        }
                        if(p.aa==null || p.ab==null) reject = true;
                        break;

                    case 9:
                    // Types 9 and 14 share this branch and need only aa.
                    case 14:
                        if(p.acc.nb > 0){
                           p.aa = p.acc.bond[0];
                        }
                        if(p.aa==null) reject = true;
                        break;

                    case 10:
                        if(p.acc.nb > 1){
                            p.aa = p.acc.bond[0];
                            p.ab = p.acc.bond[1];
                        }
                        if(p.aa==null || p.ab==null) reject = true;
                        break;

                    case 11:
                        if(p.acc.nb > 1){
                            p.aa = p.acc.bond[0];
                            p.ab = p.acc.bond[1];
                        }
                        if(p.aa == null || p.ab == null) reject = true;
                        break;

                    case 12:
                        // Type 12 needs three acceptor bonds, because HBdir takes the normal of
                        // the plane through all three neighbours.
                        if(p.acc.nb > 2){
                            p.aa = p.acc.bond[0];
                            p.ab = p.acc.bond[1];
                            p.ac = p.acc.bond[2];
                        }
                        if(p.aa==null || p.ab==null || p.ac==null) reject = true;
                        break;

                    case 13:
                       // Same search as type 2: ab is the last oxygen bonded to aa other than the
                       // acceptor.
                       if(p.acc.nb > 0) {
                            p.aa = p.acc.bond[0];
                            for(j = 0; j < p.aa.nb; j++){
                                next = p.aa.bond[j];
                                if(next != p.acc && next.element==eO)
                                   p.ab = next;
                            }
                       }
                       if(p.aa == null || p.ab == null) reject = true;
                       break;
                }

                // HBtyp is looked up only for entries that survive; rejected ones are removed
                // below with their type still 0.
                if(!reject)
                   p.HBtyp = findHBtyp(p); /* find Hb parameter type */
            }

            // step back so the entry moved into slot n is checked too
            if(reject) interhb.remove(n--);
        }

    }
    /***********************************************************************************************/

    /**
     * Find the HB parameter type from the element of the atom bonded to the
     * donor hydrogen and the element of the acceptor.
    */

    private static int findHBtyp( HBondList p){
        int n;

        n = 0;
        // Donor elements O, N, S, C form blocks of three, and acceptor elements O, N, S order each
        // block. An N donor atom with an S acceptor gives 3 + 2 = 5, and any other combination
        // gives 0, the same as O with O.
        if(p.don.bond[0].element==eO && p.acc.element==eO)
            n = 0;
        else if(p.don.bond[0].element==eO && p.acc.element==eN)
            n = 1;
        else if(p.don.bond[0].element==eO && p.acc.element==eS)
            n = 2;
        else if(p.don.bond[0].element==eN && p.acc.element==eO)
            n = 3;
        else if(p.don.bond[0].element==eN && p.acc.element == eN)
            n = 4;
        else if(p.don.bond[0].element==eN && p.acc.element==eS)
            n = 5;
        else if(p.don.bond[0].element == eS && p.acc.element == eO)
            n = 6;
        else if(p.don.bond[0].element==eS && p.acc.element==eN)
            n = 7;
        else if(p.don.bond[0].element==eS && p.acc.element==eS)
            n = 8;
        else if(p.don.bond[0].element==eC && p.acc.element==eO)
            n = 9;
        else if(p.don.bond[0].element==eC && p.acc.element==eN)
            n = 10;
        else if(p.don.bond[0].element==eC && p.acc.element==eS)
            n = 11;

        // The value indexes BioX.HBac for the A and C coefficients used in calculateEnergy,
        // calculateHBondEnergy and calculateHB.
        return n;
    }

    /***********************************************************************************************/

    /**
     * Returns 1, 2 or 3 if aat is separated from at by one, two or three bonds, otherwise 0.
     */
    public static int isBonded(Atom at, Atom aat){

        int i,j,k;

        // Checks run from the shortest separation up, so a pair linked both directly and through a
        // ring reports 1, the smallest bond count.
        for(i=0;i<at.nb;i++)
            if(at.bond[i] == aat)
                 return 1;

        for(i=0;i<at.nb;i++)
            for(j=0;j<at.bond[i].nb;j++)
                if(at.bond[i].bond[j]==aat)
                     return 2;

        // The three-bond walk is not pruned. With four neighbours on each atom it makes 4·4·4 = 64
        // comparisons before returning 0.
        for(i = 0;i<at.nb;i++)
            for(j=0;j<at.bond[i].nb;j++)
                for(k=0;k<at.bond[i].bond[j].nb;k++)
                    if(at.bond[i].bond[j].bond[k] == aat)
                        return 3;

        // 0 means more than three bonds apart or not connected. generateNonbondedInteractions
        // treats that as a full nonbonded pair.
        return 0;
    }

    /***********************************************************************************************/

    /**
     * Print the bonded and nonbonded interaction lists with their parameters.
     */
    public static void printInteractionList(){

        BondList pb;
        AngleList pa;
        TorsionList pt;
        ImpTorList pi;
        HBondList p_hb;
        NonbondList p;

        int n;
        int num;

        // Only logs. It reads the lists and parameters as the last generation and assign calls
        // left them, and changes nothing.
        BioX.wlog("\n Bonded interactions:\n");

        for(n = 0; n < bonds.size();n++) {
            pb = bonds.get(n);
            BioX.wlog(String.format(" Bond %3d %-4s - %3d %-4s k:%8.3f b0:%8.3f\n",
                    pb.at1.atNum, pb.at1.atFFType, pb.at2.atNum, pb.at2.atFFType, pb.k, pb.b0));
        }
        BioX.wlog("\n" );

        for(n = 0; n < angles.size();n++) {
            pa = angles.get(n);
            BioX.wlog(String.format(" Angle %3d %-4s - %3d %-4s - %3d %-4s k:%8.3f a0:%8.3f\n",
                    pa.at1.atNum, pa.at1.atFFType, pa.at2.atNum, pa.at2.atFFType, pa.at3.atNum, pa.at3.atFFType, pa.k, pa.a0));
        }
        BioX.wlog("\n" );

        for(n = 0; n < torsions.size();n++) {
            pt = torsions.get(n);
            BioX.wlog(String.format(" Torsion %3d %-4s - %3d %-4s - %3d %-4s - %3d %-4s k:%8.3f p0:%8.3f n:%8.3f f:%8.3f\n",
                    pt.at1.atNum, pt.at1.atFFType, pt.at2.atNum, pt.at2.atFFType, pt.at3.atNum, pt.at3.atFFType,
                    pt.at4.atNum, pt.at4.atFFType, pt.k, pt.p0, pt.n, pt.f));
        }

        BioX.wlog("\n" );

        for(n = 0; n < impTor.size();n++) {
            pi = impTor.get(n);
            BioX.wlog(String.format(" ImpTor %3d %-4s - %3d %-4s - %3d %-4s - %3d %-4s\n",
                    pi.at1.atNum, pi.at1.atFFType, pi.at2.atNum, pi.at2.atFFType, pi.at3.atNum, pi.at3.atFFType,
                    pi.at4.atNum, pi.at4.atFFType));
        }

        BioX.wlog("\n Nonbonded interactions\n");
        // Each section is numbered from 1 on its own, so the counter restarts for each list.
        num = 1;
        for(n=0;n<inter14.size();n++){
            p = inter14.get(n);
            BioX.wlog(String.format(" %4d: inter 14 %3d %-4s ... %3d %-4s\n",
                   num,p.at1.atNum,p.at1.atFFType,p.at2.atNum,p.at2.atFFType));
            num++;
        }

        num=1;
        for(n=0;n<interee.size();n++){
            p = interee.get(n);
            BioX.wlog(String.format(" %4d: inter ee %3d %-4s ... %3d %-4s\n",
                   num,p.at1.atNum,p.at1.atFFType,p.at2.atNum,p.at2.atFFType));
            num++;
        }

        num=1;
        for(n=0;n<inter.size();n++){
            p = inter.get(n);
            BioX.wlog(String.format(" %4d: inter %3d %-4s ... %3d %-4s type: %3d %3d\n",
                   num,p.at1.atNum,p.at1.atFFType,p.at2.atNum,p.at2.atFFType,p.at1.atype,p.at2.atype));
            num++;
        }

        num=1;
        for(n=0;n<interhb.size();n++){
            p_hb = interhb.get(n);
            BioX.wlog(String.format(" %4d: inter hb %3d %-4s ... %3d %-4s",
                   num,p_hb.don.atNum,p_hb.don.atFFType,p_hb.acc.atNum,p_hb.acc.atFFType));
            // aa, ab and ac are printed only when completeHBList set them. Which ones exist
            // depends on the acceptor type.
            if(p_hb.aa != null)
                BioX.wlog(String.format(" a: %3d %-4s",p_hb.aa.atNum,p_hb.aa.atFFType));
            if(p_hb.ab != null)
                BioX.wlog(String.format(" b: %3d %-4s",p_hb.ab.atNum,p_hb.ab.atFFType));
            if(p_hb.ac != null)
                BioX.wlog(String.format(" c: %3d %-4s",p_hb.ac.atNum,p_hb.ac.atFFType));

            BioX.wlog(String.format(" typ: %3d\n",p_hb.HBtyp));
            num++;
        }
    }


    /***********************************************************************************************/
    /**
     * Calculate the total energy of the system
     *
     * @return total energy of the system
     */
     public static double calculateEnergy(){

        NonbondList p;
        HBondList p_hb;
        BondList pb;
        AngleList pa;
        TorsionList pt;
        ImpTorList pi;
        MetalListType p_met;
        MetalList pm;

        int n, m, mm, ind;
        double d,dd;
        double a,c,e,f,t;
        double r5,r6,r10,r12;
        double[] rij  = new double[3];
        double[] rkj  = new double[3];
        double[] v1 = new double[3];
        double[] v2 = new double[3];
        double[] v3 = new double[3];
        double[] v12 = new double[3];
        double[] v23 = new double[3];

        double coeff1, coeff2;
        VdWList  pac;

        int n1, n2;

        d=0.0;
        coeff1=coeff2=0.0;
        ind=0;
        // All totals are zeroed first because every loop below adds to them with +=.
        Etot        = 0.0;
        Eee         = 0.0;
        Evdw        = 0.0;
        Eee14       = 0.0;
        Evdw14      = 0.0;
        Ehb         = 0.0;
        Emetal      = 0.0;
        Ebonds      = 0.0;
        Eangles     = 0.0;
        Etorsions   = 0.0;
        Ect         = 0.0;
        Eimptor     = 0.0;
        Econstr     = 0.0;

        // emc is cleared for every metal before the directional terms near the end are recomputed.
        for(m = 0;m < BioX.metalList.size();m++){
            pm = BioX.metalList.get(m);
            pm.emc = 0.0;
        }

    // Nonbonded interactions (without 1-4 and hbond)

        for(m=0;m<inter.size();m++){
            p = inter.get(m);
            // Inside cutoff_swoffee, compared with the squared distance, the Coulomb term is q1·q2
            // divided by the squared distance. eeEnergy stores this unscaled value, and the 166.2
            // factor is applied to Eee only after all loops.
            if(!outsideCutoff(p.at1.xm,p.at2.xm,BioX.cutoff_swoffee)){
               e = p.at1.atCharge*p.at2.atCharge/mdist;
               // Beyond cutoff_swonee the term is multiplied by a switching factor of the distance
               // d, which is 0 at d = cutoff_offee. cutoff_swonee and cutoff_swoffee are compared
               // with squared distances, cutoff_offee with d itself.
               if(mdist > BioX.cutoff_swonee){
                  d = Math.sqrt(mdist);
                  e *= Math.pow(BioX.cutoff_offee-d,2.0)*(BioX.cutoff_offee+2.0*d-BioX.cutoff_onee3)/BioX.cutoff_off_onee;
               }
               Eee += e;
               p.eeEnergy = e;
               // Any pair term above 100 is logged with its atoms, residue and mdist as the
               // distance value.
               if(e>100){
                   BioX.wlog(String.format(" %4d %-4s - %4d %-4s (%4d %-4s) dist = %8.3f E(ee) = %10.3f\n",
                     p.at1.atNum,p.at1.atInputName,p.at2.atNum,p.at2.atInputName,p.at1.atResNum,p.at1.atResName,mdist,e));
               }
            }

            // The vdW test calls outsideCutoff again, which resets mdist to the same pair
            // distance, or to a partial sum when the pair lies beyond cutoff_swoffvdw.
            if(!outsideCutoff(p.at1.xm,p.at2.xm,BioX.cutoff_swoffvdw)){
               // no vdW term for metal atoms (type MT)
               if(!p.at1.atFFType.equals("MT") && !p.at2.atFFType.equals("MT")){
                 // mdist cubed is d to the sixth, so e is A/d^12 - C/d^6 with A and C from the
                 // pair's type table entry.
                 r6  = mdist*mdist*mdist;
                 r12 = r6 * r6;
                 n1  = p.at1.atype;
                 n2  = p.at2.atype;
                 // The vdW table is a flat nvdWTypes × nvdWTypes list indexed from type 1. With 10
                 // types, atype 2 and 3 give index 1·10 + 2 = 12.
                 n   = (n1-1)*BioX.nvdWTypes + (n2-1);
                 pac = BioX.vanderWaals.get(n);
                 a = pac.a;
                 c = pac.c;
                 e = (a/r12-c/r6);
                 if(mdist > BioX.cutoff_swonvdw){
                    d = Math.sqrt(mdist);
                    e *= Math.pow(BioX.cutoff_offvdw-d,2.0)*(BioX.cutoff_offvdw+2.0*d-BioX.cutoff_onvdw3)/BioX.cutoff_off_onvdw;
                 }
                 Evdw += e;
                 p.vdwEnergy = e;
                 if(e>100){
                     BioX.wlog(String.format(" %4d %-4s - %4d %-4s (%4d %-4s) dist = %8.3f E(vdW) = %10.3f\n",
                     p.at1.atNum,p.at1.atInputName,p.at2.atNum,p.at2.atInputName,p.at1.atResNum,p.at1.atResName,d,e));
                 }
               }
            }
        } // for(inter)

    //
    // Electrostatic interactions

        for(m=0;m<interee.size();m++){
            // interee pairs get only the Coulomb term. Their energy goes to hb_eeEnergy but is
            // summed into the same Eee as inter.
            p=interee.get(m);
            if(!outsideCutoff(p.at1.xm,p.at2.xm,BioX.cutoff_swoffee)){
               e = p.at1.atCharge*p.at2.atCharge/mdist;
               if(mdist > BioX.cutoff_swonee){
                  d = Math.sqrt(mdist);
                  e *= Math.pow(BioX.cutoff_offee-d,2.0)*(BioX.cutoff_offee+2.0*d-BioX.cutoff_onee3)/BioX.cutoff_off_onee;
               }
               Eee += e;
               p.hb_eeEnergy = e;
               if(e>100){
                 BioX.wlog(String.format(" %4d %-4s - %4d %-4s (%4d %-4s) dist = %8.3f E(eHB) = %10.3f\n",
                     p.at1.atNum,p.at1.atInputName,p.at2.atNum,p.at2.atInputName,p.at1.atResNum,p.at1.atResName,mdist,e));
               }
            }
        }

    //
    // 1_4 electrostatic and vdW interactions

        for(m=0;m<inter14.size();m++){
            // 1-4 pairs use the same Coulomb and vdW forms as inter. The reduction comes only from
            // scaling Eee14 by 83.1 and Evdw14 by 0.5 at the end.
            p = inter14.get(m);
            if(!outsideCutoff(p.at1.xm,p.at2.xm,BioX.cutoff_swoffee)){
               e = p.at1.atCharge*p.at2.atCharge/mdist;
               if(mdist > BioX.cutoff_swonee){
                  d = Math.sqrt(mdist);
                  e *= Math.pow(BioX.cutoff_offee-d,2.0)*(BioX.cutoff_offee+2.0*d-BioX.cutoff_onee3)/BioX.cutoff_off_onee;
               }
               Eee14 += e;
               p.ee_14Energy = e;
               if(e>100){
                  BioX.wlog(String.format(" %4d %-4s - %4d %-4s (%4d %-4s) dist = %8.3f E(ee14) = %10.3f\n",
                     p.at1.atNum,p.at1.atInputName,p.at2.atNum,p.at2.atInputName,p.at1.atResNum,p.at1.atResName,d,e));
               }
            }
            if(!outsideCutoff(p.at1.xm,p.at2.xm,BioX.cutoff_swoffvdw)){
            r6  = mdist*mdist*mdist;
            r12 = r6*r6;
            n1  = p.at1.atype;
            n2  = p.at2.atype;
            n  = (n1-1)*BioX.nvdWTypes+(n2-1);
            pac = BioX.vanderWaals.get(n);

            a = pac.a;
            c = pac.c;
            e =(a/r12-c/r6);
            if(mdist > BioX.cutoff_swonvdw){
               d = Math.sqrt(mdist);
               e *= Math.pow(BioX.cutoff_offvdw-d,2.0)*(BioX.cutoff_offvdw+2.0*d-BioX.cutoff_onvdw3)/BioX.cutoff_off_onvdw;
            }
            Evdw14 += e;
            p.vdw_14Energy = e;
            if(e>100){
                BioX.wlog(String.format(" %4d %-4s - %4d %-4s (%4d %-4s) dist = %8.3f E(vdW14) = %10.3f\n",
                    p.at1.atNum,p.at1.atInputName,p.at2.atNum,p.at2.atInputName,p.at1.atResNum,p.at1.atResName,d,e));
            }
            }
        }


    //  *******************************************************
    //    Total H-bonding potential

        for(m=0;m<interhb.size();m++){
            p_hb = interhb.get(m);
            // The H-bond term is the radial form A/d^12 - C/d^10 times the angular factor f from
            // HBdir, with A and C from BioX.HBac at HBtyp. Pairs with f ≤ 0 add nothing.
            if(!outsideCutoff(p_hb.don.xm,p_hb.acc.xm,BioX.cutoff_swoffhb)){
               f= HBdir(p_hb);
               if(f>0){
                  d  = Math.sqrt(mdist);
                  // r5 is mdist²·d = d^5, so r10 is d^10 and r12 is d^12.
                  r5 = mdist*mdist*d;
                  r6 = mdist*mdist*mdist;
                  r10= r5*r5;
                  r12= r6*r6;
                  pac= BioX.HBac.get(p_hb.HBtyp);
                  a = pac.a;
                  c = pac.c;

                  e = (a/r12-c/r10);
                  if(mdist>BioX.cutoff_swonhb){
                      e *=Math.pow(BioX.cutoff_offhb-d,2.0)*
                         (BioX.cutoff_offhb+2.0*d-BioX.cutoff_onhb3)
                         /BioX.cutoff_off_onhb;
                  }
                  e *= f;
                  Ehb+= e;
                  p_hb.energy = e;

                  if(e>100){
                      BioX.wlog(String.format(" %4d %-4s ... %4d %-4s (%4d %-4s) dist = %8.3f E(HB) = %10.3f\n",
                         p_hb.don.atNum,p_hb.don.atInputName,p_hb.acc.atNum,p_hb.acc.atInputName,
                         p_hb.don.atResNum,p_hb.don.atResName,d,e));
                  }
               }
            }
        }

    // Interaction with (coordinating) metals interactions of metal
    // with protein atoms

        for(m=0;m<intermet.size();m++){
            p_met = intermet.get(m);
            // The coefficients come from this metal's metalList entry, row 0, 1 or 2 for an O, N
            // or S ligand.
            if(!outsideCutoff(p_met.metal.xm,p_met.ligand.xm,BioX.cutoff_swoffmet)){
                for(mm=0;mm<BioX.metalList.size();mm++){
                    pm = BioX.metalList.get(mm);
                    if(pm.metal==p_met.metal){
                       if(p_met.ligand.element==eO)
                          ind= 0;
                       else if(p_met.ligand.element==eN)
                          ind= 1;
                       else if(p_met.ligand.element==eS)
                          ind=2;

                       coeff1=pm.meccoe[ind][0];
                       coeff2=pm.meccoe[ind][1];
                       break;
                    }
                }

                // mdist^6 is d^12 and mdist^5 is d^10, so this is coeff1/d^12 - coeff2/d^10, the
                // same 12-10 form as the H-bond term.
                e = coeff1/Math.pow(mdist,6.0)-coeff2/Math.pow(mdist,5.0);
                if(mdist >BioX.cutoff_swonmet){
                    d = Math.sqrt(mdist);
                    e *= Math.pow(BioX.cutoff_offmet-d,2.0)*
                         (BioX.cutoff_offmet+2.0*d-BioX.cutoff_onmet3)
                         /BioX.cutoff_off_onmet;
                }
                Emetal += e;
                p_met.energy = e;

                if(e>100){
                    BioX.wlog(String.format(" %4d %-4s ... %4d %-4s (%4d %-4s) dist = %8.3f E(Met) = %10.3f\n",
                    p_met.metal.atNum,p_met.metal.atInputName,p_met.ligand.atNum,p_met.ligand.atInputName,
                    p_met.ligand.atResNum,p_met.ligand.atResName,Math.sqrt(mdist),e));
                }
            }
        }

    //      stretching energy

        for(m = 0;m < bonds.size();m++){
            pb = bonds.get(m);
            // Bond energy is k·(d - b0)² with no factor 1/2. For k 310, b0 1.526 and d 1.626 it is
            // 310·0.01 = 3.1.
            dd = distSqNoCheck(pb.at1.xm,pb.at2.xm);
            dd = Math.sqrt(dd);
            e = dd-pb.b0;
            e = pb.k*e*e;

            Ebonds += e;
            pb.energy = e;

            if(e>100){
                BioX.wlog(String.format(" %4d %-4s - %4d %-4s (%4d %-4s) dist = %8.3f E(bond) = %10.3f\n",
                  pb.at1.atNum,pb.at1.atInputName,pb.at2.atNum,pb.at2.atInputName,
                  pb.at1.atResNum,pb.at1.atResName,dd,e));
            }
        }

    //       angle energy

        for(m=0;m<angles.size();m++){
            pa=  angles.get(m);
            // Both vectors point from the central atom outward and have unit length, so their dot
            // product is cos θ. Clamping keeps acos defined when rounding lands just outside [-1,
            // 1].
            makeVector(pa.at1.xm,pa.at2.xm,rij);
            makeVector(pa.at3.xm,pa.at2.xm,rkj);

            dd= VdotV(rij,rkj);
            if(dd>1.0){
                dd=1.0;
            }else if(dd<-1.0){
                dd=-1.0;
            }
            dd=Math.acos(dd);
            e=dd-pa.a0;
            // The term is quadratic in the deviation in radians; k 70 and a 0.1 rad deviation give
            // 0.7.
            e=pa.k*e*e;
            Eangles+= e;
            pa.energy= e;
            if(e>100){
               BioX.wlog(String.format(" %4d %-4s - %4d %-4s - %4d %-4s (%4d %-4s) E(angle) = %10.3f\n",
                 pa.at1.atNum,pa.at1.atInputName,pa.at2.atNum,pa.at2.atInputName,pa.at3.atNum,pa.at3.atInputName,
                 pa.at1.atResNum,pa.at1.atResName,e));
            }
        }

    //       torsion without improper

        for(m=0;m<torsions.size();m++){
            pt=torsions.get(m);
            // Torsions given k = 0 are skipped. The rest add k·(1 + cos(n·φ - p0)), with φ from
            // atgNew in radians.
            if(pt.k !=0){
                t=atgNew(pt.at1.xm,pt.at2.xm,pt.at3.xm,pt.at4.xm);
                t=pt.n*t-pt.p0;
                t= Math.cos(t);
                e= 1.0+t;
                e=pt.k*e;
                Etorsions+=e;
                pt.energy= e;
                if(e>100){
                    BioX.wlog(String.format(" %4d %-4s - %4d %-4s - %4d %-4s - %4d %-4s (%4d %-4s) E(angle) = %10.3f\n",
                    pt.at1.atNum,pt.at1.atInputName,pt.at2.atNum,pt.at2.atInputName,pt.at3.atNum,pt.at3.atInputName,
                    pt.at4.atNum,pt.at4.atInputName,pt.at1.atResNum,pt.at1.atResName,e));
                }
            }

        }

    //       improper torsion energy
        for(m=0;m< impTor.size();m++){
            pi = impTor.get(m);
            // v12 is the unit normal of the plane through at1, at2, at3 and v23 that through at1,
            // at3, at4. The energy is 20·t², with t the angle between the normals, so a flat
            // centre gives 0, and the constant 20 is the only parameter.
            makeVector(pi.at2.xm,pi.at1.xm,v1);
            makeVector(pi.at3.xm,pi.at1.xm,v2);
            makeVector(pi.at4.xm,pi.at1.xm,v3);
            VxV(v1,v2,v12);
            VxV(v2,v3,v23);

            t = VdotV(v12,v23);

            if(t>1.0){
                t=1.0;
            }else if(t<-1.0){
                 t=-1.0;
            }

            t=Math.acos(t);
            e=20.0*t*t;
            Eimptor+=e;
            pi.energy = e;
        }

    // Directional metal coordination energy

        for(m = 0;m< BioX.metalList.size();m++){
            // Only metals with mecord 'y' get the directional term. directionalGeometry leaves it
            // in pm.emc, which is summed into Ect.
            pm= BioX.metalList.get(m);
            if(pm.mecord=='y'){
               directionalGeometry(pm);
               Ect+= pm.emc;
            }
        }

        // The restraint adds constraintConst times the squared distance from constr_xf. Every atom
        // is logged on each call, whether constrained or not.
        if(BioX.constraintFlag==true){
            for(m=0;m< BioX.atom.size();m++){
                Atom at = BioX.atom.get(m);
                if(at.constr==1){
                    dd = distSqNoCheck(at.xm,at.constr_xf);
                    Econstr+= dd*BioX.constraintConst;
                    BioX.wlog(String.format(" %4d %-4s delta: %10.4f\n",at.atNum,at.atName,dd));
                }else{
                    BioX.wlog(String.format(" %4d %-4s no constraint\n",at.atNum,at.atName));
                }
            }
        }

        // Scaling happens after the per-pair energies are stored, so eeEnergy, hb_eeEnergy,
        // ee_14Energy and vdw_14Energy stay unscaled. The 1-4 factors are half the general ones.
        Eee  = Eee * 166.2;
        Eee14= Eee14 * 83.1;
        Evdw14= Evdw14 * 0.5;
        Etot = Eee + Evdw + Eee14 + Evdw14 + Ehb + Emetal +
               Ebonds + Eangles + Etorsions + Ect + Eimptor +
               Econstr   ;


        return Etot;
    }

    /***********************************************************************************************/
    /** Angular dependence factor of the HB energy
     * @param p HBondList class
     * @return double
     */
     private static double HBdir(HBondList p){

         int i;

         double cosphi,cosdha;
         double d,f;

         double[] lp1 = new double[3];
         double[] lp2 = new double[3];
         double[] lp3 = new double[3];

         double[] vh_acc = new double[3];
         double[] vH = new double[3];
         double[] vn1  = new double[3];
         double[] vn2  = new double[3];
         double[] vn3  = new double[3];
         double[] vaaA = new double[3];
         double[] vabA = new double[3];
         double[] vacA = new double[3];

         // The exponent for each acceptor type, indexed by DonAcc. For type 1 the best lone-pair
         // cosine is cubed, and for type 2 it is raised to the fourth power.
         int[] ncoe={0,3,4,3,4,4,3,3,3,3,4,4,3,4};
         int nlp;

         f=0;
         nlp=0;

         // vH is the unit vector from don.bond[0] to don, and vh_acc the unit vector from the
         // acceptor to don. Only when they point against each other (cosdha < 0) does the factor
         // become nonzero.
         makeVector(p.don.xm,p.don.bond[0].xm,vH);
         makeVector(p.don.xm,p.acc.xm,vh_acc);
         cosdha= VdotV(vH,vh_acc);
         if(cosdha<0.0){
            // The linearity part is cos²: 1 for a straight arrangement and 0.25 when the two
            // vectors are 120 degrees apart.
            f=cosdha*cosdha;

            Atom at = p.acc;

            switch(at.DonAcc){
                case 1:
                   nlp=2;
                   // vaaA and vabA point from the acceptor to aa and ab. vn1 is the normal of
                   // their plane and vn2 lies in that plane at right angles to vaaA, so lp1 and
                   // lp2 are two in-plane directions pointing away from aa, mirrored across the
                   // acceptor–aa axis.
                   makeVector(p.aa.xm,at.xm,vaaA);
                   makeVector(p.ab.xm,at.xm,vabA);
                   VxV(vaaA,vabA,vn1);
                   VxV(vaaA,vn1,vn2);
                   for(i=0;i<3;i++){
                       lp1[i]= -Geometry.sq2d2*vaaA[i]+Geometry.sq2d2*vn2[i];
                       lp2[i]= -Geometry.sq2d2*vaaA[i] -Geometry.sq2d2*vn2[i];
                   }
                   normalizeVector(lp1);
                   normalizeVector(lp2);
                   break;

                case 2:
                   nlp=2;
                   // Same construction as type 1, but weighted by -0.5 and Geometry.sq3d2 instead
                   // of Geometry.sq2d2, so the two lone pairs sit at a different angle from aa.
                   makeVector(p.aa.xm,at.xm,vaaA);
                   makeVector(p.ab.xm,at.xm,vabA);
                   VxV(vaaA,vabA,vn1);
                   VxV(vaaA,vn1,vn2);
                   for(i=0;i<3;i++){
                       lp1[i]=-0.5*vaaA[i]+Geometry.sq3d2*vn2[i];
                       lp2[i]=-0.5*vaaA[i]-Geometry.sq3d2*vn2[i];
                   }
                   normalizeVector(lp1);
                   normalizeVector(lp2);
                   break;

                case 3:
                    nlp=3;
                    // vn1 points opposite the mean of the two neighbour directions and is the
                    // first lone pair. lp2 and lp3 tilt it either way toward ±vn2, the normal of
                    // the plane of vaaA and vn1, using Geometry.c5475 and s5475.
                    makeVector(p.aa.xm,at.xm,vaaA);
                    makeVector(p.ab.xm,at.xm,vabA);
                    for(i=0;i<3;i++){
                        vn1[i] = -0.5 *(vaaA[i]+vabA[i]);
                    }
                    normalizeVector(vn1);
                    for(i=0;i<3;i++){
                        lp1[i]= vn1[i];
                    }
                    VxV(vaaA,vn1,vn2);
                    for(i=0;i<3;i++){
                        lp2[i]= vn1[i]*Geometry.c5475+vn2[i]*Geometry.s5475;
                        lp3[i]= vn1[i]*Geometry.c5475-vn2[i]*Geometry.s5475;
                    }
                    break;

               case 4:
                    // A single lone pair along the bisector, pointing away from both neighbours.
                    nlp=1;
                    makeVector(p.aa.xm,at.xm,vaaA);
                    makeVector(p.ab.xm,at.xm,vabA);
                    for(i=0;i<3;i++){
                        vn1[i] = -0.5 *(vaaA[i]+vabA[i]);
                    }
                    normalizeVector(vn1);
                    for(i=0;i<3;i++){
                        lp1[i]= vn1[i];
                    }
                    break;

               case 5:
                    // Types 5 and 9 use no lone-pair vectors. The angle between the acceptor→donor
                    // and acceptor→aa directions is compared with Geometry.a135 (type 5) or a1095
                    // (type 9), and the factor is returned at once.
                    makeVector(p.aa.xm,at.xm,vaaA);
                    cosphi= VdotV(vh_acc,vaaA);
                    if(cosphi>1.0){
                        cosphi=1.0;
                    }else if(cosphi<-1.0){
                        cosphi=-1.0;
                    }
                    cosphi=Math.acos(cosphi);
                    cosphi = cosphi -Geometry.a135;
                    cosphi= Math.cos(cosphi);
                    // Only a positive cosine of the deviation counts. A deviation of 60 degrees
                    // gives 0.5, and type 5's exponent 4 multiplies f by 0.0625.
                    if(cosphi>0){
                        f*=Math.pow(cosphi,ncoe[at.DonAcc]);
                    }else{
                        f=0;
                    }
                    return f;

               case 6:
                    // Same as type 3, but the two tilted lone pairs use Geometry.c5722 and s5722.
                    nlp=3;
                    makeVector(p.aa.xm,at.xm,vaaA);
                    makeVector(p.ab.xm,at.xm,vabA);
                    for(i=0;i<3;i++){
                        vn1[i] = -0.5 *(vaaA[i]+vabA[i]);
                    }
                    normalizeVector(vn1);
                    for(i=0;i<3;i++){
                        lp1[i]= vn1[i];
                    }
                    VxV(vaaA,vn1,vn2);
                    for(i=0;i<3;i++){
                        lp2[i]= vn1[i]*Geometry.c5722 + vn2[i]*Geometry.s5722;
                        lp3[i]= vn1[i]*Geometry.c5722 - vn2[i]*Geometry.s5722;
                    }
                    break;

                case 7:
                      // Two lone pairs from the bisector, tilted either way toward ±vn2 by
                      // Geometry.c20 and s20.
                      nlp=2;
                      makeVector(p.aa.xm,at.xm,vaaA);
                      makeVector(p.ab.xm,at.xm,vabA);
                      for(i=0;i<3;i++){
                          vn1[i] = -0.5 *(vaaA[i]+vabA[i]);
                      }
                      normalizeVector(vn1);
                      VxV(vaaA,vn1,vn2);
                      for(i=0;i<3;i++){
                          lp1[i]=vn1[i]*Geometry.c20 + vn2[i]*Geometry.s20;
                          lp2[i]=vn1[i]*Geometry.c20 - vn2[i]*Geometry.s20;
                      }
                      break;

                case 8:
                      // Same as type 7, tilted by Geometry.c75 and s75 instead.
                      nlp=2;
                      makeVector(p.aa.xm,at.xm,vaaA);
                      makeVector(p.ab.xm,at.xm,vabA);
                      for(i=0;i<3;i++){
                          vn1[i] = -0.5 *(vaaA[i]+vabA[i]);
                      }
                      normalizeVector(vn1);
                      VxV(vaaA,vn1,vn2);
                      for(i=0;i<3;i++){
                          lp1[i]=vn1[i]*Geometry.c75 + vn2[i]*Geometry.s75;
                          lp2[i]=vn1[i]*Geometry.c75 - vn2[i]*Geometry.s75;
                      }
                      break;

                case 9:
                      makeVector(p.aa.xm,at.xm,vaaA);
                      cosphi= VdotV(vh_acc,vaaA);
                      if(cosphi>1.0){
                          cosphi=1.0;
                      }else if(cosphi<-1.0){
                          cosphi=-1.0;
                      }
                      cosphi=Math.acos(cosphi);
                      cosphi = cosphi - Geometry.a1095 ;
                      cosphi= Math.cos(cosphi);
                      if(cosphi>0){
                         f*=Math.pow(cosphi,ncoe[at.DonAcc]);
                      }else{
                         f=0;
                      }
                      return f;

                case 12:
                    nlp=1;
                    // vn3 is the normal of the plane through the tips of the three unit neighbour
                    // vectors. It is oriented so that its dot product with vaaA is not positive,
                    // pointing away from aa, and gives the only lone pair.
                    makeVector(p.aa.xm,at.xm,vaaA);
                    makeVector(p.ab.xm,at.xm,vabA);
                    makeVector(p.ac.xm,at.xm,vacA);
                    for(i=0;i<3;i++){
                        vn1[i]= vabA[i]-vaaA[i];
                        vn2[i]= vacA[i]-vaaA[i];
                    }
                    normalizeVector(vn1);
                    normalizeVector(vn2);
                    VxV(vn1,vn2,vn3);
                    cosphi= VdotV(vn3,vaaA);
                    if(cosphi>0){
                        for(i=0;i<3;i++){
                            lp1[i]=-vn3[i];
                        }
                    }else{
                        for(i=0;i<3;i++){
                            lp1[i]=vn3[i];
                        }
                    }
                    break;
            case 13:
                    nlp=2;
                    makeVector(p.aa.xm,at.xm,vaaA);
                    makeVector(p.ab.xm,at.xm,vabA);

                    VxV(vaaA,vabA,vn1);
                    VxV(vaaA,vn1,vn2);
                    for(i=0;i<3;i++){
                        lp1[i]=-0.5*vaaA[i]+Geometry.sq3d2*vn2[i];
                        lp2[i]=-0.5*vaaA[i]-Geometry.sq3d2*vn2[i];
                    }
                    normalizeVector(lp1);
                    normalizeVector(lp2);
                    break;
            }
            //
    // Find best direction
            //
            cosphi= VdotV(lp1,vh_acc);
            if(nlp>1){
                d= VdotV(lp2,vh_acc);
                if(d>cosphi) cosphi=d;
            }
            if(nlp>2){
               d= VdotV(lp3,vh_acc);
               if(d>cosphi) cosphi = d;
            }
            // A best cosine at or below 0 means the donor lies behind every lone pair, and the
            // factor becomes 0.
            if(cosphi>0){
                f*= Math.pow(cosphi,ncoe[at.DonAcc]);
            }else{
                f=0;
            }
          }
        return f;
    }
    /***********************************************************************************************/

    /**
     * Directional metal coordination energy from the ligand-metal-ligand angles
     * @param pm MetalList class
     */

    private static void directionalGeometry(MetalList pm){

        int nd, nc, n;
        double phi, phi1, phi2, phi3, c, symfac, ftype, tau;
        Atom[] ligand1= new Atom[15];
        Atom[] ligand2= new Atom[15];
        double[] angle = new double[15];

        // tau = 180/π ≈ 57.2958. Angles from Geometry.bondAngle are compared with phi in degrees
        // and divided by tau before cos, so they must be in degrees. Angles and ligand vectors
        // are taken from xm, so the numerical derivative sees the displaced atom.
        tau=180/Math.acos(-1.0);              // conversion factor rad -> deg
        // emc is zeroed first, so an unsupported cotype returns with no directional energy.
        pm.emc=0.0;
        symfac=1.0;
        // nd is the ligand count of the geometry, used to share dirfac below, and ftype is the
        // exponent later applied to symfac. Any other cotype returns early.
        if(pm.cotype.equals("th") || pm.cotype.equals("spl")){
            nd=4;
            ftype=0.833;
        }else if(pm.cotype.equals("tbp") || pm.cotype.equals("sqp")){
                nd=5;
                ftype=0.70;
        }else if(pm.cotype.equals("oh")){
                nd=6;
                ftype=0.60;
        }else {
                   return;                          // coordination geometry not available
        }

        nc=0;
        // There are at most 15 entries, one per pair among the six slots ax1, ax2 and eq1 to eq4.
        // Entries for absent ligands stay null and are skipped later.
        for(n=0;n<15;n++){
            ligand1[n]= null;        // angle table for ligand pairs
            ligand2[n]= null;
            angle[n]=0.0;

        }

        // A pair is appended only when both slots are filled, so nc ends at the number of present
        // pairs, for example 6 with four ligands.
        if(pm.ax1!= null && pm.ax2!= null){
           angle[nc]=Geometry.bondAngle(pm.ax1.xm,pm.metal.xm,pm.ax2.xm);
           ligand1[nc]=pm.ax1;
           ligand2[nc]=pm.ax2;
           nc++;
        }
        if(pm.ax1 != null && pm.eq1 != null){
            angle[nc] = Geometry.bondAngle(pm.ax1.xm,pm.metal.xm,pm.eq1.xm);
            ligand1[nc]=pm.ax1;
            ligand2[nc]=pm.eq1;
            nc++;
        }
        if(pm.ax1 != null && pm.eq2 != null){
            angle[nc] = Geometry.bondAngle(pm.ax1.xm,pm.metal.xm,pm.eq2.xm);
            ligand1[nc]=pm.ax1;
            ligand2[nc]=pm.eq2;
            nc++;
        }
        if(pm.ax1 != null && pm.eq3 != null){
            angle[nc] = Geometry.bondAngle(pm.ax1.xm,pm.metal.xm,pm.eq3.xm);
            ligand1[nc]=pm.ax1;
            ligand2[nc]=pm.eq3;
            nc++;
        }
        if(pm.ax1 != null && pm.eq4 != null){
            angle[nc] = Geometry.bondAngle(pm.ax1.xm,pm.metal.xm,pm.eq4.xm);
            ligand1[nc]=pm.ax1;
            ligand2[nc]=pm.eq4;
            nc++;
        }
        if(pm.ax2 != null && pm.eq1 != null){
            angle[nc] = Geometry.bondAngle(pm.ax2.xm,pm.metal.xm,pm.eq1.xm);
            ligand1[nc]=pm.ax2;
            ligand2[nc]=pm.eq1;
            nc++;
        }
        if(pm.ax2 != null && pm.eq2 != null){
            angle[nc]= Geometry.bondAngle(pm.ax2.xm,pm.metal.xm,pm.eq2.xm);
            ligand1[nc]=pm.ax2;
            ligand2[nc]=pm.eq2;
            nc++;
        }
        if(pm.ax2 != null && pm.eq3 != null){
            angle[nc]= Geometry.bondAngle(pm.ax2.xm,pm.metal.xm,pm.eq3.xm);
            ligand1[nc]=pm.ax2;
            ligand2[nc]=pm.eq3;
            nc++;
        }
        if(pm.ax2 != null && pm.eq4 != null){
            angle[nc]= Geometry.bondAngle(pm.ax2.xm,pm.metal.xm,pm.eq4.xm);
            ligand1[nc]=pm.ax2;
            ligand2[nc]=pm.eq4;
            nc++;
        }
        if(pm.eq1 != null && pm.eq2 != null){
            angle[nc]=Geometry.bondAngle(pm.eq1.xm,pm.metal.xm,pm.eq2.xm);
            ligand1[nc]=pm.eq1;
            ligand2[nc]=pm.eq2;
            nc++;
        }
        if(pm.eq1 != null && pm.eq3 != null){
            angle[nc]= Geometry.bondAngle(pm.eq1.xm,pm.metal.xm,pm.eq3.xm);
            ligand1[nc]=pm.eq1;
            ligand2[nc]=pm.eq3;
            nc++;
        }
        if(pm.eq1 != null && pm.eq4 != null){
            angle[nc]= Geometry.bondAngle(pm.eq1.xm,pm.metal.xm,pm.eq4.xm);
            ligand1[nc]=pm.eq1;
            ligand2[nc]=pm.eq4;
            nc++;
        }
        if(pm.eq2 != null && pm.eq3 != null){
            angle[nc]= Geometry.bondAngle(pm.eq2.xm,pm.metal.xm,pm.eq3.xm);
            ligand1[nc]=pm.eq2;
            ligand2[nc]=pm.eq3;
            nc++;
        }
        if(pm.eq2 != null && pm.eq4 != null){
            angle[nc]= Geometry.bondAngle(pm.eq2.xm,pm.metal.xm,pm.eq4.xm);
            ligand1[nc]=pm.eq2;
            ligand2[nc]=pm.eq4;
            nc++;
        }
        if(pm.eq3 != null && pm.eq4 != null){
            angle[nc]= Geometry.bondAngle(pm.eq3.xm,pm.metal.xm,pm.eq4.xm);
            ligand1[nc]=pm.eq3;
            ligand2[nc]=pm.eq4;
            nc++;
        }
        // symfac is the product of cos²(angle − ideal) over the present pairs. It is 1 for an
        // ideal geometry and falls as any angle strays; a tetrahedral pair at 119.5 degrees
        // contributes cos²(10°) ≈ 0.970.
        if(pm.cotype.equals("th")){
           phi = 109.5;
           for(n=0;n<15;n++){
               if(ligand1[n] != null && ligand2[n] != null){
                   c = Math.cos((angle[n]-phi)/tau);
                   symfac *= c*c;
               }
           }

        }else if(pm.cotype.equals("spl")){

            //   square planar: trans pairs 180, cis pairs 90
            for(n=0;n<15;n++){
                if(ligand1[n] != null && ligand2[n] != null){
                   // The pairs nae1–nae2 and nae3–nae4, in either order, expect 180 degrees, and
                   // every other pair expects 90.
                   if((ligand1[n]==pm.nae1 && ligand2[n]==pm.nae2) ||
                      (ligand2[n]==pm.nae1 && ligand1[n]==pm.nae2) ){
                       phi = 180.0;
                    }else if((ligand1[n]==pm.nae3 && ligand2[n]==pm.nae4) ||
                             (ligand2[n]==pm.nae3 && ligand1[n]==pm.nae4) ){
                              phi = 180.0;
                    }else{
                       phi = 90.0;
                    }

                    c = Math.cos((angle[n]-phi)/tau);
                    symfac *= c*c;
                }
            }
        }else if(pm.cotype.equals("tbp")){

            //   trigonal bipyramidal: ax-ax 180, eq-eq 120, ax-eq 90
            for(n=0;n<15;n++){
                if(ligand1[n] != null && ligand2[n]!=null){
                   // The pair nax1–nax2 expects 180, a pair touching neither of them expects 120,
                   // and the rest expect 90.
                   if((ligand1[n]==pm.nax1 && ligand2[n]==pm.nax2) || (ligand2[n]==pm.nax1 && ligand1[n]==pm.nax2)){
                       phi = 180.0;
                   }else if(ligand1[n]!=pm.nax1 && ligand1[n]!=pm.nax2 && ligand2[n]!=pm.nax1 && ligand2[n]!=pm.nax2){
                       phi = 120.0;
                   }else{
                       phi = 90.0;
                   }

                   c = Math.cos((angle[n]-phi)/tau);
                   symfac = symfac*c*c;
                }
            }

        }else if(pm.cotype.equals("sqp")){

            //   square pyramidal
            phi1=2.0*Math.acos(pm.r0/pm.l0)*tau;
            // The ideal angles depend on r0/l0. For 0.2, phi1 ≈ 156.9 (nae1–nae2, nae3–nae4), phi3
            // ≈ 87.7 (between those two groups) and phi2 ≈ 101.5 (all other pairs).
            phi2=180.0-Math.acos(pm.r0/pm.l0)*tau;
            phi3=Math.acos(Math.pow((pm.r0/pm.l0),2.0))*tau;
            for(n=0;n<15;n++){
                if(ligand1[n]!=null && ligand2[n] != null){
                    if( (ligand1[n]==pm.nae1 && ligand2[n]==pm.nae2) || (ligand2[n]==pm.nae1 && ligand1[n]==pm.nae2) ){
                        phi=phi1;
                    }else if((ligand1[n]==pm.nae3 && ligand2[n]==pm.nae4) || (ligand2[n]==pm.nae3 && ligand1[n]==pm.nae4) ){
                              phi=phi1;
                    }else if((ligand1[n]==pm.nae1 && (ligand2[n]==pm.nae3 || ligand2[n]==pm.nae4)) ||
                             (ligand2[n]==pm.nae1 && (ligand1[n]==pm.nae3 || ligand1[n]==pm.nae4))){
                              phi=phi3;
                    }else if((ligand1[n]==pm.nae2 && (ligand2[n]==pm.nae3 || ligand2[n]==pm.nae4)) ||
                             (ligand2[n]==pm.nae2 && (ligand1[n]==pm.nae3 || ligand1[n]==pm.nae4))){
                              phi=phi3;
                    }else{
                              phi=phi2;
                    }

                    c = Math.cos((angle[n]-phi)/tau);
                    symfac *= c*c;
                }
            }
        }else if(pm.cotype.equals("oh")){
            //   octahedral: trans pairs 180, cis pairs 90
            for(n=0;n<15;n++){
                if(ligand1[n]!= null && ligand2[n]!= null){
                    // The pairs nae1–nae2, nae3–nae4 and nax1–nax2 expect 180, and every other
                    // pair expects 90.
                    if( (ligand1[n]==pm.nae1 && ligand2[n]==pm.nae2) || (ligand2[n]==pm.nae1 && ligand1[n]==pm.nae2) ) {
                        phi=180.0;
                    }else if((ligand1[n]==pm.nae3 && ligand2[n]==pm.nae4) || (ligand2[n]==pm.nae3 && ligand1[n]==pm.nae4)) {
                            phi=180.0;
                    }else if((ligand1[n]==pm.nax1 && ligand2[n]==pm.nax2) || (ligand2[n]==pm.nax1 && ligand1[n]==pm.nax2)) {
                             phi=180.0;
                    }else {
                              phi=90.0;
                    }

                    c = Math.cos((angle[n]-phi)/tau);
                    symfac *= c*c;

                }
            }

        }

        // ftype is 0.833, 0.70 or 0.60 and lifts the product toward 1. For "th", a symfac of 0.5
        // becomes about 0.56.
        symfac = Math.pow(symfac,ftype);


        // For each present ligand, Metal.metalGeometry is called and dirsfc gains BioX.dirfac/nd,
        // so a full set of nd ligands adds dirfac in total.
        pm.dirsfc= 0.0;
        if(pm.ax1!= null){
            Metal.metalGeometry(pm,pm.ax1);
            pm.dirsfc+= BioX.dirfac/nd;
        }
        if(pm.ax2!= null){
            Metal.metalGeometry(pm,pm.ax2);
            pm.dirsfc+= BioX.dirfac/nd;
        }
        if(pm.eq1!= null){
            Metal.metalGeometry(pm,pm.eq1);
            pm.dirsfc+= BioX.dirfac/nd;
        }
        if(pm.eq2!= null){
            Metal.metalGeometry(pm,pm.eq2);
            pm.dirsfc+= BioX.dirfac/nd;
        }
        if(pm.eq3!= null){
            Metal.metalGeometry(pm,pm.eq3);
            pm.dirsfc+= BioX.dirfac/nd;
        }
        if(pm.eq4!= null){
            Metal.metalGeometry(pm,pm.eq4);
            pm.dirsfc+= BioX.dirfac/nd;
        }

        // emc is emcw0 × symfac × dirsfc. calculateEnergy adds it to Ect, and
        // numericalDerivativesRest differences it.
        pm.emc = pm.emcw0* symfac *pm.dirsfc;
    }


    /***********************************************************************************************/

     /** Energy gradient of the variable atoms: analytical for the nonbonded,
      *  metal, bond, angle and constraint terms, numerical for the rest.
      */

     public static void analyticalDerivatives(){

        int n, ntype, mm, i;
        double d,d3,s,ds,qc,k,e,dd,dij,dkj,theta,x,x2;
        double d6,d7,d10,d11,d12,d13;
        double a=0.0, c=0.0;
        double[] rij = new double[3];
        double[] rkj = new double[3];
        double[] g1 = new double[3];
        double[] g2 = new double[3];

        NonbondList p;
        MetalListType pl;
        MetalList pm;
        BondList pb;
        AngleList pa;
        Atom at;
        VdWList	pac;
        int ind=0;

        int n1, n2;
        // Gradient components smaller than this are set to 0 once all terms are added.
        double mingrad = 0.000001;


        // The gradients of variable atoms are zeroed here; every term below adds into them.
        for(n=0; n<BioX.atom.size(); n++){
            at = BioX.atom.get(n);
            if(at.var==1){
                for(i=0; i<3; i++){
                    at.g[i] = 0.0;
                }
                at.gsq =0.0;
            }
        }

        // forces, nonbonded electrostatic
        for(n = 0; n < inter.size(); n++){
            p = inter.get(n);
            if(!outsideCutoff(p.at1.xm,p.at2.xm,BioX.cutoff_swoffee)){
                // rij is the unit vector from at2 to at1. With E = 166.2·q1q2/d², dE/dd =
                // -332.4·q1q2/d³, and g1 is that slope along rij, added to at1 and subtracted from
                // at2.
                makeVector(p.at1.xm,p.at2.xm,rij);
                qc = p.at1.atCharge*p.at2.atCharge;
                d = Math.sqrt(mdist);
                d3 = mdist*d;
                d3 = -332.4*qc/d3;
                for(i=0; i<3; i++){
                    g1[i] = d3*rij[i];
                }

                // With the switching factor, the product rule gives E·ds + E'·s: s is the factor
                // itself and ds, built from (offee - d)(onee - d), serves as its derivative, so g2
                // = E·ds·rij + g1·s.
                if(mdist > BioX.cutoff_swonee){
                    s = BioX.cutoff_offee - d;
                    ds = s;
                    s = s*s*(BioX.cutoff_offee+2.0*d-BioX.cutoff_onee3)/BioX.cutoff_off_onee;

                    ds = ds*(BioX.cutoff_onee-d);
                    ds = 6.0*ds/BioX.cutoff_off_onee;
                    e = 166.2*qc/mdist;
                    e = e*ds;
                    for(i=0; i<3; i++){
                        g2[i] = e*rij[i] + g1[i]*s;
                    }

                    if(p.at1.var==1){
                        for(i=0; i<3; i++){
                            p.at1.g[i] = p.at1.g[i] + g2[i];
                        }
                    }
                    if(p.at2.var==1){
                        for(i=0; i<3; i++){
                            p.at2.g[i] = p.at2.g[i] - g2[i];
                        }
                    }
                }else{
                    if(p.at1.var==1){
                        for(i=0; i<3; i++){
                            p.at1.g[i] = p.at1.g[i] + g1[i];
                        }
                    }
                    if(p.at2.var==1){
                        for(i=0; i<3; i++){
                            p.at2.g[i] = p.at2.g[i] - g1[i];
                        }
                    }
                }
            }
            // vdW

            if(!outsideCutoff(p.at1.xm,p.at2.xm,BioX.cutoff_swoffvdw)){
                // The slope of A/d^12 - C/d^6 is -12A/d^13 + 6C/d^7, and the switched branch uses
                // the same product rule as the Coulomb term.
                makeVector(p.at1.xm,p.at2.xm,rij);
                d = Math.sqrt(mdist);
                d6 = mdist*mdist;
                d6 = d6*mdist;
                d12 = d6*d6;
                d7 = d6*d;
                d13 = d12*d;

                n1 = p.at1.atype;
                n2 = p.at2.atype;
                ntype = (n1-1)*BioX.nvdWTypes + (n2-1);

                pac = BioX.vanderWaals.get(ntype);

                a = pac.a;
                c = pac.c;
                dd = -12.0 * a / d13 + 6.0 * c / d7;
                for(i=0; i<3; i++){
                    g1[i] = dd * rij[i];
                }

            if(mdist > BioX.cutoff_swonvdw){
                s = BioX.cutoff_offvdw - d;
                ds = s;
                s = s*s*(BioX.cutoff_offvdw + 2.0*d - BioX.cutoff_onvdw3) / BioX.cutoff_off_onvdw;

                ds = ds*(BioX.cutoff_onvdw-d);
                ds = 6.0*ds/BioX.cutoff_off_onvdw;
                e = a/d12 - c/d6;
                e = e*ds;
                for(i=0; i<3; i++){
                    g2[i] = e*rij[i] + g1[i]*s;
                }

                if(p.at1.var==1){
                    for(i=0; i<3; i++){
                        p.at1.g[i] = p.at1.g[i] + g2[i];
                    }
                }
                if(p.at2.var==1){
                    for(i=0; i<3; i++){
                        p.at2.g[i] = p.at2.g[i] - g2[i];
                    }
                }
            }else{
                if(p.at1.var==1){
                     for(i=0; i<3; i++){
                         p.at1.g[i] = p.at1.g[i] + g1[i];
                     }
                 }
                 if(p.at2.var==1){
                     for(i=0; i<3; i++){
                         p.at2.g[i] = p.at2.g[i] - g1[i];
                     }
                 }
               }
            }
        }
        // forces, electrostatic interactions of H-bond and metal-ligand pairs
        for(n=0;n<interee.size();n++){
           // Same Coulomb gradient as for inter, because calculateEnergy scales interee energies
           // by the same 166.2.
           p = interee.get(n);
           if(!outsideCutoff(p.at1.xm,p.at2.xm,BioX.cutoff_swoffee)){
               makeVector(p.at1.xm,p.at2.xm,rij);
               qc = p.at1.atCharge*p.at2.atCharge;
               d = Math.sqrt(mdist);
               d3 = mdist*d;
               d3 = -332.4*qc/d3;
               for(i=0;i<3;i++){
                  g1[i] = d3*rij[i];
               }
               if(mdist > BioX.cutoff_swonee){
                   s = BioX.cutoff_offee-d;
                   ds = s;
                   s = s*s*(BioX.cutoff_offee+2.0*d-BioX.cutoff_onee3)/BioX.cutoff_off_onee;
                   ds = ds*(BioX.cutoff_onee-d);
                   ds = 6.0*ds/BioX.cutoff_off_onee;
                   e = 166.2*qc/mdist;
                   e = e*ds;
                   for(i=0;i<3;i++){
                       g2[i] = e*rij[i] + g1[i]*s;
                   }
                   if(p.at1.var==1){
                      for(i=0;i<3;i++){
                          p.at1.g[i] = p.at1.g[i] + g2[i];
                      }
                   }
                   if(p.at2.var==1){
                      for(i=0;i<3;i++){
                          p.at2.g[i] = p.at2.g[i] - g2[i];
                      }
                   }
               }else{
                   if(p.at1.var==1){
                      for(i=0;i<3;i++){
                         p.at1.g[i] = p.at1.g[i] + g1[i];
                      }
                   }
                   if(p.at2.var==1){
                      for(i=0;i<3;i++){
                         p.at2.g[i] = p.at2.g[i] - g1[i];
                      }
                   }
                }
            }
        }


        // forces, 1-4 electrostatic and vdW interactions

        for(n=0;n<inter14.size();n++){
            p = inter14.get(n);
            if(!outsideCutoff(p.at1.xm,p.at2.xm,BioX.cutoff_swoffee)){
                makeVector(p.at1.xm,p.at2.xm,rij);
                qc = p.at1.atCharge*p.at2.atCharge;
                d  = Math.sqrt(mdist);
                d3 = mdist*d;
                // 1-4 Coulomb uses half the factors, 166.2 for the slope and 83.1 for the energy,
                // to match the scaling of Eee14 by 83.1.
                d3 = -166.2*qc/d3;
                for(i=0;i<3;i++){
                   g1[i] = d3*rij[i];
                }
                if(mdist > BioX.cutoff_swonee){
                    s = BioX.cutoff_offee - d;
                    ds = s;
                    s = s*s*(BioX.cutoff_offee+2.0*d-BioX.cutoff_onee3)/BioX.cutoff_off_onee;
                    ds = ds*(BioX.cutoff_onee-d);
                    ds = 6.0*ds/BioX.cutoff_off_onee;
                    e = 83.1*qc/mdist;
                    e = e*ds;
                    for(i=0;i<3;i++){
                       g2[i] = e*rij[i] + g1[i]*s;
                    }
                    if(p.at1.var==1){
                        for(i=0;i<3;i++){
                            p.at1.g[i] = p.at1.g[i] + g2[i];
                        }
                    }
                    if(p.at2.var==1){
                        for(i=0;i<3;i++){
                            p.at2.g[i] = p.at2.g[i] - g2[i];
                        }
                    }
                }else{
                    if(p.at1.var==1){
                        for(i=0;i<3;i++){
                            p.at1.g[i] = p.at1.g[i] + g1[i];
                        }
                    }
                    if(p.at2.var==1){
                        for(i=0;i<3;i++){
                            p.at2.g[i] = p.at2.g[i] - g1[i];
                        }
                    }
                }
            }
            if(!outsideCutoff(p.at1.xm,p.at2.xm,BioX.cutoff_swoffvdw)){
               makeVector(p.at1.xm,p.at2.xm,rij);
               d  = Math.sqrt(mdist);
               d6 = mdist*mdist;
               d6 = d6*mdist;
               d12= d6*d6;
               d7 = d6*d;
               d13= d12*d;
               n1 = p.at1.atype;
               n2 = p.at2.atype;
               ntype = (n1-1)*BioX.nvdWTypes + (n2-1);

               pac =BioX.vanderWaals.get(ntype);

               a = pac.a;
               c = pac.c;
               dd = -12.0*a/d13 + 6.0*c/d7;
               // Halved to match Evdw14, which is 0.5 times the summed 1-4 vdW energy.
               dd = 0.5*dd;
               for(i=0;i<3;i++){
                   g1[i] = dd*rij[i];
               }
               if(mdist > BioX.cutoff_swonvdw){
                   s = BioX.cutoff_offvdw - d;
                   ds = s;
                   s = s*s*(BioX.cutoff_offvdw + 2.0*d - BioX.cutoff_onvdw3)/BioX.cutoff_off_onvdw;
                   ds = ds*(BioX.cutoff_onvdw-d);
                   ds = 6.0*ds/BioX.cutoff_off_onvdw;
                   e = a/d12 - c/d6;
                   e = 0.5*e;
                   e = e*ds;
                   for(i=0;i<3;i++){
                       g2[i] = e*rij[i] + g1[i]*s;
                   }
                   if(p.at1.var==1){
                       for(i=0;i<3;i++){
                           p.at1.g[i] = p.at1.g[i] + g2[i];
                        }
                   }
                   if(p.at2.var==1){
                       for(i=0;i<3;i++){
                           p.at2.g[i] = p.at2.g[i] - g2[i];
                       }
                   }
               }else{
                   if(p.at1.var==1){
                       for(i=0;i<3;i++){
                           p.at1.g[i] = p.at1.g[i] + g1[i];
                       }
                   }
                   if(p.at2.var==1){
                       for(i=0;i<3;i++){
                           p.at2.g[i] = p.at2.g[i]-g1[i];
                       }
                   }
               }
            }
        }


        // forces, metal-protein interactions (without angle dependence)

        for(n=0;n<intermet.size();n++){
            pl = intermet.get(n);
            if(!outsideCutoff(pl.metal.xm,pl.ligand.xm,BioX.cutoff_swoffmet)){
                // rij points from the ligand to the metal, so the metal receives +g and the ligand
                // -g. For E = a/d^12 - c/d^10 the slope is -12a/d^13 + 10c/d^11.
                makeVector(pl.metal.xm,pl.ligand.xm,rij);
                d = Math.sqrt(mdist);
                d13 = Math.pow(d,13.0);
                d11 = Math.pow(d,11.0);
               for(mm=0; mm< BioX.metalList.size(); mm++){
                    pm = BioX.metalList.get(mm);
                    if(pm.metal==pl.metal){
                        if(pl.ligand.element==eO) ind=0;
                        else if(pl.ligand.element==eN) ind=1;
                        else if(pl.ligand.element==eS) ind=2;
                        // Same element row as in calculateEnergy, taken from the first metalList
                        // entry for this metal.
                        a=pm.meccoe[ind][0];
                        c=pm.meccoe[ind][1];
                        break;
                    }
                }

                dd = -12.0*a/d13 + 10.0*c/d11;
                for(i=0; i<3; i++){
                    g1[i] = dd*rij[i];
                }

                if(mdist > BioX.cutoff_swonmet){
                    d12 = Math.pow(d,12.0);
                    d10 = Math.pow(d,10.0);
                    s = BioX.cutoff_offmet - d;
                    ds = s;
                    s = s*s*(BioX.cutoff_offmet + 2.0*d - BioX.cutoff_onmet3) / BioX.cutoff_off_onmet;
                    ds = ds*(BioX.cutoff_onmet-d);
                    ds = 6.0*ds/BioX.cutoff_off_onmet;
                    e = a/d12 - c/d10;
                    e = e*ds;

                    for(i=0; i<3; i++){
                        g2[i] = e*rij[i] + g1[i]*s;
                    }

                    if(pl.metal.var==1){
                        for(i=0; i<3; i++){
                            pl.metal.g[i] = pl.metal.g[i] + g2[i];
                        }
                    }
                    if(pl.ligand.var==1){
                        for(i=0; i<3; i++){
                            pl.ligand.g[i] = pl.ligand.g[i] - g2[i];
                        }
                    }
                }else{
                    if(pl.metal.var==1){
                        for(i=0; i<3; i++){
                            pl.metal.g[i] = pl.metal.g[i] + g1[i];
                        }
                    }
                    if(pl.ligand.var==1){
                        for(i=0; i<3; i++){
                            pl.ligand.g[i] = pl.ligand.g[i] - g1[i];
                        }
                    }
                }
            }
        } // for(metal)


        // forces, covalent bondstretching

        for(n=0;n<bonds.size();n++){
            pb = bonds.get(n);
            makeVector(pb.at1.xm,pb.at2.xm,rij);
            // For E = k(d - b0)², dE/dd = 2k(d - b0). With k 310, b0 1.526 and d 1.626 the slope
            // is 62, applied along rij.
            k = 2.0*pb.k;
            dd = distSqNoCheck(pb.at1.xm,pb.at2.xm);
            dd = Math.sqrt(dd);

            k = k*(dd-pb.b0);
            for(i=0; i<3; i++){
                g1[i] = k*rij[i];
            }
            if(pb.at1.var==1 ){
                for(i=0; i<3; i++){
                   pb.at1.g[i] = pb.at1.g[i] + g1[i];
                }
            }
            if(pb.at2.var==1){
               for(i=0; i<3; i++){
                   pb.at2.g[i] = pb.at2.g[i] - g1[i];
               }
            }
        }


        // forces, covalent angle bending

        for(n=0; n<angles.size(); n++){

            pa = angles.get(n);

            makeVector(pa.at1.xm,pa.at2.xm,rij);
            makeVector(pa.at3.xm,pa.at2.xm,rkj);

            dd = VdotV(rij,rkj);
            if(dd>1.0){
                dd=1.0;
            }else if(dd<-1.0){
                dd=-1.0;
            }

            theta=Math.acos(dd);
            // A straight angle (sinθ 0, as in nitriles and alkynes) has no bending force.
            if(dd*dd >= 1.0) continue;
            // dE/dθ = 2k(θ - a0) and dθ/dcosθ = -1/sinθ, so k becomes -2k(θ - a0)/sinθ, the slope
            // with respect to cos θ.
            k=-2.0*pa.k;
            k=k*(theta-pa.a0);
            x =1.0-dd*dd;
            x=Math.sqrt(x);
            x=1.0/x;
            k=k*x;
            // The vectors are rebuilt without normalizing so that the cosine derivative can use
            // the true lengths dij and dkj.
            dij= makeVectorNoNorm(pa.at1.xm,pa.at2.xm,rij);
            dkj= makeVectorNoNorm(pa.at3.xm,pa.at2.xm,rkj);
            x=dij*dkj;
            x=1.0/x;
            x2=dij*dij;
            x2=1.0/x2;
            for(i=0; i<3; i++){
                // d(cosθ)/d(r1) = rkj/(dij·dkj) - cosθ·rij/dij² for the raw vectors. g2 mirrors
                // this for the third atom, and the centre takes minus their sum so that the forces
                // cancel.
                g1[i] =k*(rkj[i]*x - rij[i]*dd*x2);
            }

            x2=dkj*dkj;
            x2=1.0/x2;

            for(i=0; i<3; i++){
                g2[i]= k*(rij[i]*x - rkj[i]*dd*x2);
            }

            if(pa.at1.var==1){
                for(i=0; i<3; i++){
                   pa.at1.g[i] = pa.at1.g[i] + g1[i];
                }
            }
            if(pa.at3.var==1){
                for(i=0; i<3; i++){
                  pa.at3.g[i] = pa.at3.g[i] + g2[i];
                }
            }
            if(pa.at2.var==1){
                for(i=0; i<3; i++){
                    pa.at2.g[i] = pa.at2.g[i] - (g1[i] + g2[i]);
                }
            }
        }

        if(BioX.constraintFlag==true){
            for(n=0;n<BioX.atom.size();n++){
                at = BioX.atom.get(n);
                if(at.constr==1){
                    // E = C·|r|² has gradient 2C·|r| along the unit vector from constr_xf to the
                    // atom, which is 2C·r.
                    makeVector(at.xm,at.constr_xf,rij);
                    k= 2*BioX.constraintConst;
                    dd= distSqNoCheck(at.xm,at.constr_xf);
                    k=k*Math.sqrt(dd);
                    for(i=0;i<3;i++){
                        at.g[i]+=k*rij[i];
                    }
                }
            }
        }

        // The numerical terms run after the analytical ones because they add into the same g
        // arrays and use the current xm as the base point.
        numericalDerivativesRest();

        for(n=0; n<BioX.atom.size(); n++){
           at = BioX.atom.get(n);
           if(at.var==1){
               for(i=0;i<3;i++){
                   // gsq is each atom's squared gradient length after the small components are
                   // dropped.
                   if(Math.abs(at.g[i])<mingrad) at.g[i] = 0.0;
               }
               at.gsq = at.g[0]*at.g[0]+at.g[1]*at.g[1]+at.g[2]*at.g[2];
           }
        }
    }

    /**********************************************************************************************/

    /** Numerical derivatives of the H-bond, torsion, improper torsion and directional metal terms. */
    private static void numericalDerivativesRest(){

        double step, e1, e0, e, f;
        int i;

        // Central difference: each coordinate is moved by ±step/2 and (e1 - e0)/step is added to
        // g. Energies 1.000020 and 0.999990 give 3.0.
        step = 0.00001;

        // save_coords must hold the current xm before any displacement. Each probe resets its
        // coordinate from it, and restoreCoordinates copies all of them back at the end.
        updateSaveCoordinates();

        for(int nn = 0;nn < interhb.size();nn++) {
            HBondList p_hb = interhb.get(nn);
            // e is the radial H-bond energy without the angle factor. A value of 0, as beyond
            // cutoff_swoffhb, skips the entry.
            e=calculateHBondEnergy(p_hb);
            if(e!=0){
                // Moving the donor or the acceptor changes both the distance and the angles, so
                // the full calculateHB is differenced for them.
                Atom at = p_hb.don;  // donor
                if(at.var==1) {
                    for(i = 0; i < 3; i++){
                        at.xm[i] = at.save_coords[i] + 0.5 * step;
                        e1 = calculateHB(p_hb);
                        at.xm[i] = at.save_coords[i] - 0.5 * step;
                        e0 = calculateHB(p_hb);
                        at.g[i] = at.g[i] + (e1 - e0) / step;
                        at.xm[i] = at.save_coords[i];
                    }
                }
                // Moving the donor's bonded atom leaves the donor–acceptor distance unchanged.
                // Only the angle factor changes, so e·HBdir is differenced with e held fixed.
                at = p_hb.don.bond[0];   // donor attached
                if(at.var==1) {
                    for(i=0; i<3; i++){
                        at.xm[i] = at.save_coords[i] + 0.5 * step;
                        f = HBdir(p_hb);
                        e1 = e*f;
                        at.xm[i] = at.save_coords[i] - 0.5 * step;
                        f = HBdir(p_hb);
                        e0 = e*f;
                        at.g[i] = at.g[i] + (e1 - e0) / step;
                        at.xm[i] = at.save_coords[i];
                    }
                }
                at = p_hb.acc;    //acceptor
                if(at.var==1) {
                    for(i=0; i<3; i++){
                        at.xm[i] = at.save_coords[i] + 0.5 * step;
                        e1 = calculateHB(p_hb);
                        at.xm[i] = at.save_coords[i] - 0.5 * step;
                        e0 = calculateHB(p_hb);
                        at.g[i] = at.g[i] + (e1 - e0) / step;
                        at.xm[i] = at.save_coords[i];
                   }
                }
                // The acceptor's neighbours enter only through the lone-pair directions and are
                // handled like the donor's bonded atom. ab and ac are null for acceptor types that
                // use fewer neighbours.
                at = p_hb.aa;    //attached acceptor
                if(at.var==1) {
                    for(i=0;i<3;i++){
                        at.xm[i] = at.save_coords[i] + 0.5 * step;
                        f = HBdir(p_hb);
                        e1 = e*f;
                        at.xm[i] = at.save_coords[i] - 0.5 * step;
                        f = HBdir(p_hb);
                        e0 = e*f;
                        at.g[i] = at.g[i] + (e1 - e0) / step;
                        at.xm[i] = at.save_coords[i];
                     }
                }
                at = p_hb.ab;     //attached acceptor
                if(at!=null && at.var==1) {
                    for(i=0; i<3; i++){
                        at.xm[i] = at.save_coords[i] + 0.5 * step;
                        f = HBdir(p_hb);
                        e1 = e*f;
                        at.xm[i] = at.save_coords[i] - 0.5 * step;
                        f = HBdir(p_hb);
                        e0 = e*f;
                        at.g[i] = at.g[i] + (e1 - e0) / step;
                        at.xm[i] = at.save_coords[i];
                     }
                }
                at = p_hb.ac;     //attached acceptor
                if(at!=null && at.var==1) {
                    for(i=0; i<3; i++){
                        at.xm[i] = at.save_coords[i] + 0.5 * step;
                        f = HBdir(p_hb);
                        e1 = e*f;
                        at.xm[i] = at.save_coords[i] - 0.5 * step;
                        f = HBdir(p_hb);
                        e0 = e*f;
                        at.g[i] = at.g[i] + (e1 - e0) / step;
                        at.xm[i] = at.save_coords[i];
                    }
                }
            }
        }

        for(int nn = 0;nn < torsions.size();nn++) {
            TorsionList pt = torsions.get(nn);
            // Only torsions with k ≠ 0, as in calculateEnergy. Each of the four atoms is displaced
            // in turn along each axis.
            if(pt.k != 0.0){
                Atom at = pt.at1;
                if(at.var==1) { //first atom
                    for(i=0; i<3; i++){
                        at.xm[i] = at.save_coords[i] + 0.5*step;
                        e1 = calcTorsion(pt);
                        at.xm[i] = at.save_coords[i] - 0.5*step;
                        e0 = calcTorsion(pt);
                        at.g[i] = at.g[i] + (e1-e0)/step;
                        at.xm[i] = at.save_coords[i];
                    }
                }
                at = pt.at2;
                if(at.var==1) { //second atom
                    for(i=0;i<3;i++){
                       at.xm[i] = at.save_coords[i] + 0.5*step;
                       e1 = calcTorsion(pt);
                       at.xm[i] = at.save_coords[i] - 0.5*step;
                       e0 = calcTorsion(pt);
                       at.g[i] = at.g[i] + (e1-e0)/step;
                       at.xm[i] = at.save_coords[i];
                    }
                }
                at = pt.at3;
                if(at.var==1) { //third atom
                    for(i=0; i<3; i++){
                       at.xm[i] = at.save_coords[i] + 0.5*step;
                       e1 = calcTorsion(pt);
                       at.xm[i] = at.save_coords[i] - 0.5*step;
                       e0 = calcTorsion(pt);
                       at.g[i] = at.g[i] + (e1-e0)/step;
                       at.xm[i] = at.save_coords[i];
                    }
                }
                at = pt.at4;
                if(at.var==1) {  //fourth atom
                    for(i=0; i<3; i++){
                      at.xm[i] = at.save_coords[i] + 0.5*step;
                      e1 = calcTorsion(pt);
                      at.xm[i] = at.save_coords[i] - 0.5*step;
                      e0 = calcTorsion(pt);
                      at.g[i] = at.g[i]+(e1-e0)/step;
                      at.xm[i] = at.save_coords[i];
                    }
                }

            } // if(k != 0.0)
        }

        // Every improper is differenced, since calculateEnergy counts all of them; the fixed 20 in
        // calcImpTorsion is their only parameter.
        for(int nn = 0;nn < impTor.size();nn++) {
            ImpTorList pi = impTor.get(nn);
            Atom at = pi.at1;
            if(at.var==1) { //first atom
                for(i=0; i<3; i++){
                   at.xm[i] = at.save_coords[i] + 0.5 * step;
                   e1 = calcImpTorsion(pi);
                   at.xm[i] = at.save_coords[i] - 0.5 * step;
                   e0 = calcImpTorsion(pi);
                   at.g[i] = at.g[i] + (e1-e0) / step;
                   at.xm[i] = at.save_coords[i];
                }
            }
            at = pi.at2;
            if(at.var==1) { //second atom
                for(i=0; i<3; i++){
                   at.xm[i] = at.save_coords[i] + 0.5 * step;
                   e1 = calcImpTorsion(pi);
                   at.xm[i] = at.save_coords[i] - 0.5 * step;
                   e0 = calcImpTorsion(pi);
                   at.g[i] = at.g[i] + (e1-e0) / step;
                   at.xm[i] = at.save_coords[i];
                }
            }
            at = pi.at3;
            if(at.var==1) { //third atom
                for(i=0; i<3; i++){
                   at.xm[i] = at.save_coords[i] + 0.5 * step;
                   e1 = calcImpTorsion(pi);
                   at.xm[i] = at.save_coords[i] - 0.5*step;
                   e0 = calcImpTorsion(pi);
                   at.g[i] = at.g[i] + (e1-e0) / step;
                   at.xm[i] = at.save_coords[i];
                }
            }
            at = pi.at4;
            if(at.var==1) {  //fourth atom
                for(i=0; i<3; i++){
                  at.xm[i] = at.save_coords[i] + 0.5*step;
                  e1 = calcImpTorsion(pi);
                  at.xm[i] = at.save_coords[i] - 0.5 * step;
                  e0 = calcImpTorsion(pi);
                  at.g[i] = at.g[i] + (e1-e0) / step;
                  at.xm[i] = at.save_coords[i];
                }
            }

        }

        // Differences pm.emc, which directionalGeometry overwrites on each call from the current
        // xm.
        for(int nn = 0; nn < BioX.metalList.size(); nn++) {
            MetalList pm = BioX.metalList.get(nn);
            // As in calculateEnergy, only metals with mecord == 'y' have a directional term.
            if(pm.mecord!='y') continue;
            // The angles and the lone-pair alignment depend on the metal and on each ligand, so
            // every one of them is displaced in turn.
            for(Atom at : new Atom[]{pm.metal,pm.ax1,pm.ax2,pm.eq1,pm.eq2,pm.eq3,pm.eq4}) {
                if(at!=null && at.var==1) {
                    for(i=0; i<3; i++){
                       at.xm[i] = at.save_coords[i] + 0.5 * step;
                       directionalGeometry(pm);
                       e1 = pm.emc;
                       at.xm[i] = at.save_coords[i] - 0.5 * step;
                       directionalGeometry(pm);
                       e0 = pm.emc;
                       at.g[i] = at.g[i] + (e1-e0) / step;
                       at.xm[i] = at.save_coords[i];
                    }
                }
            }
        }

        // Copies save_coords back into xm for every atom as a final reset.
        restoreCoordinates();
    }

     /** H-bond energy without the angular factor */
     private static double calculateHBondEnergy(HBondList p_hb){

        double e,d;
        double r5,r6,r10,r12,x1,a,c;
        VdWList pac;

        e = 0.0;
        // Same radial form as calculateEnergy's H-bond term but without HBdir, so the caller can
        // scale it by a recomputed angle factor.
        if(!outsideCutoff(p_hb.don.xm,p_hb.acc.xm,BioX.cutoff_swoffhb)){
            // r6 starts at mdist and is multiplied by mdist twice, which gives d^6.
            r6 = mdist;
            d  = Math.sqrt(mdist);
            r5 = mdist*mdist*d;
            r6 = r6*mdist*mdist;
            r10= r5*r5;
            r12= r6*r6;
            pac = BioX.HBac.get(p_hb.HBtyp);
            a=pac.a;
            c=pac.c;
            e = a/r12-c/r10;
            if(mdist>BioX.cutoff_swonhb){
                x1=BioX.cutoff_offhb-d;
                e=e*x1*x1*(BioX.cutoff_offhb+2.0*d-BioX.cutoff_onhb3)/BioX.cutoff_off_onhb;
            }
        }
        return e;
    }


    /** H-bond energy including the angular factor */
    private static double calculateHB(HBondList p_hb){

        double e,d,f;
        double r5,r6,r10,r12,x1,a,c;
        VdWList pac;

        e=0.0;
        if(!outsideCutoff(p_hb.don.xm,p_hb.acc.xm,BioX.cutoff_swoffhb)){
            // The same per-pair H-bond energy as calculateEnergy computes. It returns 0 when the
            // pair is out of range or the angle factor is not positive.
            f=HBdir(p_hb);
            if(f>0){
                r6 = mdist;
                d  = Math.sqrt(mdist);
                r5 = mdist*mdist*d;
                r6 = r6*mdist*mdist;
                r10= r5*r5;
                r12= r6*r6;
                pac = BioX.HBac.get(p_hb.HBtyp);
                a=pac.a;
                c=pac.c;
                e= a/r12-c/r10;
                if(mdist>BioX.cutoff_swonhb){
                    x1=BioX.cutoff_offhb-d;
                    e=e*x1*x1*(BioX.cutoff_offhb+2.0*d-BioX.cutoff_onhb3)/BioX.cutoff_off_onhb;
                }
                e=e*f;
            }
        }
        return e;
    }

    /** Energy of a single torsion */
    private static double calcTorsion(TorsionList pt){
        // Same formula as the torsion loop of calculateEnergy, evaluated from the current xm for
        // finite differences.
        double t=atgNew(pt.at1.xm,pt.at2.xm,pt.at3.xm,pt.at4.xm);
        t=pt.n * t -pt.p0;
        t= Math.cos(t);
        double e= 1.0+t;
        e=pt.k*e;
        return e;
    }

    /** Energy of a single improper torsion */
    private static double calcImpTorsion(ImpTorList pi){

        double e;
        double t;
        double[] v1 = new double[3];
        double[] v2 = new double[3];
        double[] v3 = new double[3];
        double[] v12= new double[3];
        double[] v23= new double[3];

        // Same formula as the improper loop of calculateEnergy, evaluated from the current xm.
        makeVector(pi.at2.xm,pi.at1.xm,v1);
        makeVector(pi.at3.xm,pi.at1.xm,v2);
        makeVector(pi.at4.xm,pi.at1.xm,v3);
        VxV(v1,v2,v12);
        VxV(v2,v3,v23);
        t= VdotV(v12,v23);
        if (t>1.0){
            t=1.0;
        }else if(t<-1.0){
            t=-1.0;
        }
        t=Math.acos(t);
        e=20.0*t*t;
        return e;
    }

    /***********************************************************************************************/

    /** Save the current coordinates of all atoms. */

    private static void updateSaveCoordinates(){

        // Copies every atom, fixed and variable, so that restoreCoordinates can put each xm back.
        for(int n = 0; n < BioX.atom.size(); n++){
            Atom at = BioX.atom.get(n);
            for(int i = 0; i<3; i++){
                at.save_coords[i] = at.xm[i];
            }
        }
    }

    /***********************************************************************************************/

    private static void restoreCoordinates(){

        // Overwrites xm of every atom with the values last stored by updateSaveCoordinates.
        for(int n = 0; n < BioX.atom.size(); n++){
            Atom at = BioX.atom.get(n);
            for(int i = 0; i<3; i++){
                at.xm[i] = at.save_coords[i];
            }
        }
    }

    /***********************************************************************************************/

    /** Steepest descent minimization.
     */

    public static void steepestDescent(){

        double e[] = new double[2];
        double lo = 0.0;
        double dd;
        double step, ff, fb, vfin;
        int n, nn, i, j, scyc;
        int fini,ntrial;
        boolean flag=false;

        scyc=0;                      // cycle counter
        step=0.1;                    // Step for energy minimization
        ff=1.2;                      // Factor for enlarging minimization step
        fb=0.5;                      // Factor reducing minimization step

        // vfin starts from BioX.vstart as the caller left it, and then holds the latest accepted
        // energy for the log and the stop tests.
        vfin=BioX.vstart;
        flag=false;

        // Runs until a stop test sets flag, BioX.maxCycles is reached, or BioX.minimizerFlag is
        // cleared; the flag is checked once per cycle.
        while(!flag && scyc < BioX.maxCycles && BioX.minimizerFlag) {
            scyc++;
            // The interaction list is rebuilt every NBUpdate cycles but not on the first cycle,
            // and its return value is ignored here.
            if(scyc % BioX.NBUpdate == 0 && scyc > 1){
               BioX.wlog(String.format(" Cycle%4d: update interaction list\n",scyc));
               generateInteractionList();
            }
            // energy gradient
            analyticalDerivatives();

            // squared gradient norm of the variable atoms
            dd=0;
            for(n = 0; n < BioX.atom.size(); n++){
                Atom at = BioX.atom.get(n);
                if(at.var == 1){
                    for(i = 0; i < 3; i++) {
                        dd = dd + at.g[i] * at.g[i];
                    }
                }
            }

            // At or below BioX.converge no step is taken this cycle, but the stop tests below
            // still run on values left from earlier cycles.
            if(dd > BioX.converge) {
                // search direction: normalized negative gradient
                for(n = 0; n < BioX.atom.size(); n++){
                    Atom at = BioX.atom.get(n);
                    if(at.var == 1){
                         for(i = 0; i < 3; i++){
                            at.d[i] = -at.g[i];
                        }
                        // Each atom's direction is normalized on its own, so every variable atom
                        // moves the same distance step whatever its gradient size.
                        normalizeVector(at.d);
                    }
                }

                // line search: shrink the step until the energy decreases
                e[0]=calculateEnergy();
                // The positions before the line search are saved. Trial points are save_coords +
                // d·step, so shrinking the step never compounds earlier trials.
                updateSaveCoordinates();
                BioX.vstart=e[0];
                ntrial=0;
                lo=0.0;
                fini= 0;
                // The step grows by ff before each search and is halved after each failure. 0.1
                // becomes 0.12; if that raises the energy, 0.06 is tried, then 0.03.
                step=step*ff;
                while( (fini==0) && ntrial < BioX.ntrial){
                    for (nn = 0; nn < BioX.atom.size(); nn++) {
                        Atom at = BioX.atom.get(nn);
                        if (at.var == 1) {
                            for (j = 0; j < 3; j++) {
                                at.xm[j] = at.save_coords[j] + at.d[j] * step;
                            }
                        }
                    }
                    e[1]=calculateEnergy();
                    // The first step whose energy is not above the start is accepted at once,
                    // without searching further for a better step.
                    if(e[1] > e[0]){
                        step=step*fb;
                    }else{
                        lo=step;
                        fini=1;
                    }
                    ntrial++;
                 }
                 // If no trial succeeded within BioX.ntrial tries, lo stays 0 and the atoms return
                 // exactly to the saved positions.
                 for (nn = 0; nn < BioX.atom.size(); nn++) {
                     Atom at = BioX.atom.get(nn);
                     if (at.var == 1) {
                         for (j = 0; j < 3; j++) {
                             at.xm[j] = at.save_coords[j] + at.d[j] * lo;
                         }
                     }
                 }
                 updateSaveCoordinates();
                 if(lo==0){
                     vfin= e[0];
                }else{
                     vfin= e[1];
                }
                // The accepted step seeds the next cycle, where ff enlarges it again.
                step=lo;

            }

            BioX.logText.append(String.format(" Cycle %d: Energy: %.3f\n",scyc,vfin));
            BioX.wlog(String.format(" Cycle %4d: Energy:%10.4f\n",scyc,vfin));

            // A failed line search ends the run. So do an energy change below BioX.minEnergy
            // within the cycle and a step below BioX.minStep.
            if(lo==0.0){
                flag=true;
             }
            if( Math.abs(vfin-BioX.vstart)< BioX.minEnergy){
                flag=true;
            }
            if(  Math.abs(step)< BioX.minStep){
                flag=true;
            }

            // After each cycle the vectors are updated, xm is copied into coords, and the display
            // is redrawn from them.
            Geometry.atomicVectors();
            for(nn = 0;nn < BioX.atom.size();nn++){  // Storing new coordinates
                Atom at = BioX.atom.get(nn);
                for(i = 0;i<3;i++){
                   at.coords[i] = at.xm[i];
                }
            }
            BioX.transferToDisplay();
            BioX.panel.display();

            // update CT
            if(BioX.metalList.size()>0 && BioX.chargeTransferFlag=='y' && BioX.dynamicCTFlag=='d'){
                // With charge transfer on and dynamic ('d'), ligand charge transfer is recomputed
                // after every cycle. When BioX.cuflg is 'n', the multi-site routine then runs for
                // several metals, or the single-site one for exactly one.
                BioX.wlog(" Updating metal-ligand charge transfer...\n");
                for(nn=0;nn<BioX.metalList.size();nn++){
                    MetalList pm = BioX.metalList.get(nn);
                    Metal.chargeTransferLigand(0,pm);
                }
                if(BioX.cuflg == 'n'){
                      if(BioX.metalList.size()>1){
                          Metal.chargeTransferMult();
                      }else{
                          Metal.chargeTransferSingle(BioX.metalList.get(0)); // just 1 metal site
                      }
                    }

            }

        }   // while(
        // Only the energy and step criteria are reported here; the other exits log nothing.
        if( Math.abs(vfin-BioX.vstart)< BioX.minEnergy){
            BioX.logText.append(" Energy converged\n");
            BioX.wlog(" Energy converged\n");
        }else if( Math.abs(step)< BioX.minStep){
            BioX.logText.append(" Step length converged\n");
            BioX.wlog(" Step length converged\n");
        }
    }
    /***********************************************************************************************/

    /** Conjugate gradient algorithm of minimization. */
    public static void conjugateGradient(){

        double b, delta, c, est, dc, dd, d2, estep, odd, alpha, beta;
        double va, da, vb, db, vmin, vopt, t;
        int n, nn, i, scyc, nanz, orlo;
        boolean flag=false;

        n=0;
        scyc=0;
        odd=0.0;                         //dd from old cycle
        // vmin tracks the latest energy and vopt the energy after the last line search, both
        // starting from BioX.vstart. The first cycle reads at.g without recomputing it, so the
        // caller must have computed gradients at the current xm.
        vmin=BioX.vstart;
        vopt=vmin;

    //   Select Beta scaling factor
        if(BioX.metalFlag) delta=0.75; else delta=1.0;

        // The outer loop restarts from the negative gradient. The inner loop runs conjugate cycles
        // until convergence, BioX.maxCycles, or 3 × the number of variable atoms cycles since the
        // restart.
        while(true) {
            n=-1;
            while(true) {
                scyc++;

    // Update Interaction List
                if( (scyc % BioX.NBUpdate) == 0 && scyc > 1){
                    BioX.wlog(String.format(" Cycle %4d: update interaction list\n",scyc));
                    generateInteractionList();
                }
                n++;

                // dd is the squared gradient norm and nanz the count of variable atoms, both read
                // from the g left by the previous line search.
                nanz=0;
                dd=0.0;
                for (nn = 0; nn < BioX.atom.size(); nn++) {
                     Atom at = BioX.atom.get(nn);
                     if (at.var == 1) {
                        for (i = 0; i < 3; i++) {
                            dd += at.g[i] * at.g[i];
                        }
                        nanz++;
                     }
                }

                if(dd>BioX.converge){
                   // n == 0 marks a restart, where the direction is simply the negative gradient.
                   if(n==0){
                       for (nn = 0; nn < BioX.atom.size(); nn++) {
                            Atom at = BioX.atom.get(nn);
                            if (at.var == 1) {
                                for (i = 0; i < 3; i++) {
                                    at.delta[i]= -at.g[i];
                                }
                            }
                        }
                    }else{
                        // Fletcher–Reeves β = |g_new|²/|g_old|², damped by delta. dd 4 after 8
                        // gives 0.5, or 0.375 with metals.
                        beta=dd/odd;
                        beta=beta*delta;
                        for (nn = 0; nn < BioX.atom.size(); nn++) {
                            Atom at = BioX.atom.get(nn);
                            if (at.var == 1) {
                                for (i = 0; i < 3; i++) {
                                    at.delta[i]=-at.g[i]+beta*at.delta[i];
                                }
                            }
                        }
                    }
                    vb=vmin;
                    db=0.0;
                    flag=false;

                   for (nn = 0; nn < BioX.atom.size(); nn++) {
                        Atom at = BioX.atom.get(nn);
                        if (at.var == 1) {
                           for (i = 0; i < 3; i++) {
                               // db is the slope of the energy along delta at the start point.
                               // Only a negative slope, meaning a descent direction, leads to a
                               // line search.
                               db += at.g[i] * at.delta[i];
                           }
                        }
                    }

                    d2=0.0;
                    for (nn = 0; nn < BioX.atom.size(); nn++) {
                         Atom at = BioX.atom.get(nn);
                         if (at.var == 1) {
                             for (i = 0; i < 3; i++) {
                                d2 += at.delta[i] * at.delta[i];
                             }
                         }
                    }

                    if(db<0.0){
                        // descent direction: initial step from the estimated energy drop
                        est= vopt-5.0;
                        // estep is the step at which a parabola with slope db at the start would
                        // fall from vmin to est. est lies 5.0 below vopt, the energy after the
                        // last line search.
                        estep=2.0*(est-vmin)/db;
                        // The estimate is kept only if it is positive and the move length
                        // estep·|delta| is below 1; otherwise the move is set to length 1. With
                        // vmin = vopt = -100, db = -50 and d2 = 4, estep is 0.2 and the move
                        // length 0.4.
                        if( !((estep>0.0) && ((estep*estep*d2) < 1.0))){
                            estep=1.0/Math.sqrt(d2);
                        }

                        alpha=0.0;
                        flag=false;
                        // Bracketing: the atoms keep stepping along delta while the energy falls
                        // and the slope stays negative, in steps of e, e, 2e, 4e. va and da
                        // describe the previous point, vb and db the current one.
                        while(true) {
                            va=vb;
                            da=db;
                            for (nn = 0; nn < BioX.atom.size(); nn++) {
                                Atom at = BioX.atom.get(nn);
                                if (at.var == 1) {
                                    for (i = 0; i < 3; i++) {
                                        at.xm[i] = at.xm[i] + estep * at.delta[i];
                                    }
                                }
                            }
                            vb=calculateEnergy();
                            // Gradients are recomputed at every trial point because db is needed,
                            // which also leaves g ready for the next cycle.
                            analyticalDerivatives();
                            db=0.0;
                            for (nn = 0; nn < BioX.atom.size(); nn++) {
                                Atom at = BioX.atom.get(nn);
                                if (at.var == 1) {
                                    for (i = 0; i < 3; i++) {
                                        db += at.g[i] * at.delta[i];
                                    }
                                }
                            }
                            flag=false;
                            if(db<0.0 && vb < va ){
                                flag=true;
                                estep=estep+alpha;
                                alpha=estep;
                            }
                            if(!flag) break;
                        }

                        b=0.0;
                        orlo=0;
                        // A cubic fit between A (va, da) and B (vb, db), estep apart, gives alpha,
                        // the distance back from B to the estimated minimum. b is how far the
                        // atoms already sit behind B, so they move by b - alpha.
                        while(true) {
                            orlo=orlo+1;
                            // At most nine fits are tried, because the counter is incremented
                            // before it is tested.
                            if(orlo ==10) break;
                            c=3.0*(va-vb)/estep+da+db;      //cubic fit
                            t=Math.sqrt(c*c-da*db);
                            alpha=estep*(db+t-c)/(db-da+2.0*t);
                            for (nn = 0; nn < BioX.atom.size(); nn++) {
                                Atom at = BioX.atom.get(nn);
                                if (at.var == 1) {
                                    for (i = 0; i < 3; i++) {
                                        at.xm[i] = at.xm[i] + (b - alpha) * at.delta[i];
                                    }
                                }
                            }
                            vmin=calculateEnergy();
                            analyticalDerivatives();
                            flag=false;
                            // The fit is accepted when its energy is not above either end.
                            // Otherwise the interval is narrowed around it and fitted again.
                            if( (vmin > va) || (vmin > vb) ){
                                flag=true;
                            }
                            if(flag){
                                dc=0.0;
                                for (nn = 0; nn < BioX.atom.size(); nn++) {
                                    Atom at = BioX.atom.get(nn);
                                    if (at.var == 1) {
                                        for (i = 0; i < 3; i++) {
                                            dc += at.g[i] * at.delta[i];
                                        }
                                    }
                                }
                                // If the slope is still negative, the point becomes the new A,
                                // leaving alpha between it and B with the atoms alpha behind B.
                                // Otherwise it becomes the new B, and the atoms sit at B.
                                if(dc < 0.0){
                                    va=vmin;
                                    da=dc;
                                    estep=alpha;
                                    b=estep;
                                }else{
                                    vb=vmin;
                                    db=dc;
                                    estep=estep-alpha;
                                    b=0.0;
                                }
                            }
                            if( !flag ) break;
                        }

                        BioX.logText.append(String.format(" Cycle %d Energy: %.3f\n",scyc,vmin));
                        BioX.wlog(String.format(" CG cycle %4d Energy: %10.4f dd: %12.6f\n",scyc,vmin,dd));
                        // vopt sets the reference for the 5.0 energy drop in the next cycle's
                        // initial step estimate.
                        vopt=vmin;
                    }
                    // odd keeps this cycle's squared gradient norm for the next β.
                    odd=dd;
                }

                Geometry.atomicVectors();
                // A cleared minimizerFlag ends the run after the vector update and returns before
                // xm is copied into coords.
                if(!BioX.minimizerFlag) return;

                //update CT
                if(BioX.metalList.size()>0 && BioX.chargeTransferFlag=='y' && BioX.dynamicCTFlag=='d'){
                    // Charge transfer is refreshed only every fifth cycle here, not every cycle as
                    // in steepestDescent.
                    if (scyc%5==0) {
                        BioX.wlog(" Updating metal-ligand charge transfer...\n");
                        for(nn=0;nn<BioX.metalList.size();nn++){
                            MetalList pm = BioX.metalList.get(nn);
                            Metal.chargeTransferLigand(0,pm);
                        }
                        if(BioX.cuflg == 'n'){
                            if(BioX.metalList.size()>1){
                                Metal.chargeTransferMult();
                            }else{
                               Metal.chargeTransferSingle(BioX.metalList.get(0)); // just 1 metal site
                            }
                        }
                    }
                }

                for (nn = 0; nn < BioX.atom.size(); nn++) {
                     Atom at = BioX.atom.get(nn);
                     for (i = 0; i < 3; i++) {
                         at.coords[i]=at.xm[i];
                     }
                }

                BioX.transferToDisplay();
                BioX.panel.display();

                if(dd <= BioX.converge) break;
                // After 3 × nanz conjugate cycles the inner loop ends, and the outer loop restarts
                // from the gradient direction.
                if(n >= 3*nanz)  break;
                if(scyc >= BioX.maxCycles) break;
            }
            if(dd <= BioX.converge) break;
            if(scyc >= BioX.maxCycles) break;
        }

        if(dd < BioX.converge ){
            BioX.logText.append(" Refinement converged\n");
            BioX.wlog(" Refinement converged\n");
        }
        if(scyc >= BioX.maxCycles){
            BioX.logText.append(" Maximum number of cycles reached\n");
            BioX.wlog(" Maximum number of cycles reached\n");
        }
    }

    /*****************************************************************************************/

    /** Add a residue to the selection for zone refinement
     */

    public static void addZoneResidue(){
        int n;

        // Marks every entry that matches the clicked atom's residue name and number, and makes
        // that atom the centre for the radius search in setVariableAtoms.
        for(n = 0;n < BioX.peptideList.size();n++){
            PeptideList pt = BioX.peptideList.get(n);
            if(pt.resName.equals(BioX.clickAtom.atResName) && pt.resNum==BioX.clickAtom.atResNum){
                pt.inZone     = 1;
                pt.centerAtom = BioX.clickAtom;

                BioX.logText.append(String.format(" Selected residue: %-4s%4d\n", BioX.clickAtom.atResName,BioX.clickAtom.atResNum));
                BioX.wlog(String.format(" Selected residue: %-4s%4d\n", BioX.clickAtom.atResName,BioX.clickAtom.atResNum));
            }
        }

    }

    /*****************************************************************************************/
    /**
     Calculate the torsion angle (radians) defined by four positions
    */

    private static double atgNew(double[] v1, double[] v2, double[] v3, double[] v4){

          // Returns the dihedral angle in radians, from -π to π.
          double[] v12 = new double[3];
          double[] v32 = new double[3];
          double[] v34 = new double[3];
          double[] n1 = new double[3];
          double[] n2 = new double[3];
          double[] n = new double[3];

          double ca,sa,t;

          // v12 = v1-v2
          makeVector(v1,v2,v12);
          // v32 = v3-v2
          makeVector(v3,v2,v32);
          // v34 = v3-v4
          makeVector(v3,v4,v34);

          // n1 = v12 x v32
          VxV(v12,v32,n1);
          // n2 = v32 x v34
          VxV(v32,v34,n2);

          // cos(phi)
          ca = VdotV(n1,n2);
          // sign of sin(phi)
          VxV(n1,n2,n);
          // sa gives the sign: the normal n1 × n2 parallel to the central bond v32 gives a
          // positive angle, and antiparallel a negative one.
          sa = VdotV(v32,n);
          //
          if(ca>1.0){
             ca=1.0;
          }else if(ca<-1.0){
             ca=-1.0;
          }
          t=Math.acos(ca);
          // At exactly 180 degrees the sign is left positive, so the result is +π rather than -π.
          if(sa < 0.0 && ca != -1.0) t =-t;

          return t;
    }

    /*****************************************************************************************/

    public static void listEnergy(){

        // Prints the totals from the last calculateEnergy call, after its scaling; nothing is
        // recomputed here.
        BioX.wlog(String.format(" E(ee)        %12.5f\n",Eee));
        BioX.wlog(String.format(" E(vdw)       %12.5f\n",Evdw));
        BioX.wlog(String.format(" E(ee14)      %12.5f\n",Eee14));
        BioX.wlog(String.format(" E(vdw14)     %12.5f\n",Evdw14));
        BioX.wlog(String.format(" E(hb)        %12.5f\n",Ehb));
        BioX.wlog(String.format(" E(metal)     %12.5f\n",Emetal));
        BioX.wlog(String.format(" E(dir. MC)   %12.5f\n",Ect));
        BioX.wlog(String.format(" E(bond)      %12.5f\n",Ebonds));
        BioX.wlog(String.format(" E(angle)     %12.5f\n",Eangles));
        BioX.wlog(String.format(" Etorsion)    %12.5f\n",Etorsions));
        BioX.wlog(String.format(" E(imptor)    %12.5f\n",Eimptor));
        BioX.wlog(String.format(" E(constr)    %12.5f\n",Econstr));
        BioX.wlog(                   " -------------------------\n");
        BioX.wlog(String.format(" E(total)     %12.5f\n",Etot));
        BioX.wlog(                   " -------------------------\n");
    }

    /*****************************************************************************************/

    /**
     * Calculate the different partial energies:
     * - Protein - Protein interactions
     * - Protein - Ligand interactions
     * - Ligand - Ligand interactions
     * - Protein - Solvent interactions
     * - Ligand - Solvent interactions
     * - Metal - Protein/Ligand/Solvent/Metal interactions
     *
     */
    public static void partitionEnergy(){

        NonbondList p;
        MetalListType p_met;
        HBondList p_hb;
        BondList pb;
        AngleList pa;
        TorsionList pt;
        ImpTorList pi;

        int m;

        double EMPee,EMPhb,EMPmet,EMPbo,EMPang,EMPtor,EMPimp;
        double EProtProt,EProtLig,ELigLig,EProtSolv,ESolvSolv,ELigSolv,EMetProt,EMetLig,EMetSolv;
        double EMetMet,EPPee,EPPvdw,EPLee,EPLvdw,ELLee,ELLvdw,EPSee,EPSvdw,ESSee,ESSvdw,ELSee,ELSvdw;
        double EMPvdw,EMLee,EMLvdw,EMSee,EMSvdw,EMMee,EPPhb,EPLhb,ELLhb,EPShb,ESShb,ELShb;
        double EMLhb,EMShb,EPPmet,EPLmet,ELLmet,EPSmet,ESSmet,ELSmet;
        double EMLmet,EMSmet,EPPbo,EPLbo,ELLbo,EPSbo,ESSbo,ELSbo;
        double EMLbo,EMSbo,EPPang,EPLang,ELLang,EPSang,ESSang,ELSang;
        double EMLang,EMSang,EPPtor,EPLtor,ELLtor,EPStor,ESStor,ELStor;
        double EMLtor,EMStor,EPPimp,EPLimp,ELLimp,EPSimp,ESSimp,ELSimp;
        double EMLimp,EMSimp;

        // Only stored per-term energies are read, so calculateEnergy must have run on the current
        // coordinates first.
        EProtProt  = 0.0;
        EProtLig   = 0.0;
        ELigLig    = 0.0;
        EProtSolv  = 0.0;
        ESolvSolv  = 0.0;
        ELigSolv   = 0.0;

        EMetProt   = 0.0;
        EMetLig    = 0.0;
        EMetSolv   = 0.0;
        EMetMet    = 0.0;

        EPPee      = 0.0;
        EPPvdw     = 0.0;
        EPLee      = 0.0;
        EPLvdw     = 0.0;
        ELLee      = 0.0;
        ELLvdw     = 0.0;
        EPSee      = 0.0;
        EPSvdw     = 0.0;
        ESSee      = 0.0;
        ESSvdw     = 0.0;
        ELSee      = 0.0;
        ELSvdw     = 0.0;

        EMPee      = 0.0;
        EMPvdw     = 0.0;
        EMLee      = 0.0;
        EMLvdw     = 0.0;
        EMSee      = 0.0;
        EMSvdw     = 0.0;
        EMMee      = 0.0;

        EPPhb      = 0.0;
        EPLhb      = 0.0;
        ELLhb      = 0.0;
        EPShb      = 0.0;
        ESShb      = 0.0;
        ELShb      = 0.0;

        EMPhb      = 0.0;
        EMLhb      = 0.0;
        EMShb      = 0.0;

        EPPmet      = 0.0;
        EPLmet      = 0.0;
        ELLmet      = 0.0;
        EPSmet      = 0.0;
        ESSmet      = 0.0;
        ELSmet      = 0.0;

        EMPmet      = 0.0;
        EMLmet      = 0.0;
        EMSmet      = 0.0;

        EPPbo      = 0.0;
        EPLbo      = 0.0;
        ELLbo      = 0.0;
        EPSbo      = 0.0;
        ESSbo      = 0.0;
        ELSbo      = 0.0;

        EMPbo      = 0.0;
        EMLbo      = 0.0;
        EMSbo      = 0.0;

        EPPang      = 0.0;
        EPLang      = 0.0;
        ELLang      = 0.0;
        EPSang      = 0.0;
        ESSang      = 0.0;
        ELSang      = 0.0;

        EMPang      = 0.0;
        EMLang      = 0.0;
        EMSang      = 0.0;

        EPPtor      = 0.0;
        EPLtor      = 0.0;
        ELLtor      = 0.0;
        EPStor      = 0.0;
        ESStor      = 0.0;
        ELStor      = 0.0;

        EMPtor      = 0.0;
        EMLtor      = 0.0;
        EMStor      = 0.0;

        EPPimp      = 0.0;
        EPLimp      = 0.0;
        ELLimp      = 0.0;
        EPSimp      = 0.0;
        ESSimp      = 0.0;
        ELSimp      = 0.0;

        EMPimp      = 0.0;
        EMLimp      = 0.0;
        EMSimp      = 0.0;

        // Nonbonded interactions (without 1-4 and hbond)

        for(m=0;m<inter.size();m++){
            p=inter.get(m);
            // Nonbonded partitions are sums of two partitionType values and bonded ones are 20
            // times one value. The labels fit values 1, 2, 4 and 8 for protein, ligand, solvent
            // and metal, so protein–ligand is 1 + 2 = 3 and a ligand bond is 20·2 = 40.
            switch(p.partition){
                case 2: case 20:
                   // The stored Coulomb energies are unscaled, so the 166.2 factor from
                   // calculateEnergy is applied again here for each pair.
                   EPPee += 166.2*p.eeEnergy;
                   EPPvdw+= p.vdwEnergy;
                   break;
                case 3:
                   EPLee += 166.2*p.eeEnergy;
                   EPLvdw+= p.vdwEnergy;
                   break;
                case 4: case 40:
                   ELLee += 166.2*p.eeEnergy;
                   ELLvdw+= p.vdwEnergy;
                   break;
                case 5:
                   EPSee += 166.2*p.eeEnergy;
                   EPSvdw+= p.vdwEnergy;
                   break;
                case 6:
                   ELSee += 166.2*p.eeEnergy;
                   ELSvdw+= p.vdwEnergy;
                   break;
                case 8: case 80:
                   ESSee += 166.2*p.eeEnergy;
                   ESSvdw+= p.vdwEnergy;
                   break;
                case 9:
                   EMPee += 166.2*p.eeEnergy;
                   EMPvdw+= p.vdwEnergy;
                   break;
                case 10:
                   EMLee += 166.2*p.eeEnergy;
                   EMLvdw+= p.vdwEnergy;
                   break;
                case 12:
                   EMSee += 166.2*p.eeEnergy;
                   EMSvdw+= p.vdwEnergy;
                   break;
                // An entry whose partition matches no case shows a warning dialog and is left out
                // of every sum.
                default:
                     {
                    String str = String.format("Unknown partition for atoms %4d %4d",p.at1.atNum,p.at2.atNum);
                    JOptionPane.showMessageDialog(null, str,"Warning", JOptionPane.WARNING_MESSAGE);
                     }
            }
    	}

        // Electrostatic interactions

        for(m=0;m<interee.size();m++){
            p=interee.get(m);
            switch(p.partition){
               case 2: case 20:
                   EPPee += 166.2*p.hb_eeEnergy;
                   break;
               case 3:
                   EPLee += 166.2*p.hb_eeEnergy;
                   break;
               case 4: case 40:
                   ELLee += 166.2*p.hb_eeEnergy;
                   break;
               case 5:
                   EPSee += 166.2*p.hb_eeEnergy;
                   break;
               case 6:
                   ELSee += 166.2*p.hb_eeEnergy;
                   break;
               case 8: case 80:
                   ESSee += 166.2*p.hb_eeEnergy;
                   break;
               case 9:
                   EMPee += 166.2*p.hb_eeEnergy;
                   break;
               case 10:
                   EMLee += 166.2*p.hb_eeEnergy;
                   break;
               case 12:
                   EMSee += 166.2*p.hb_eeEnergy;
                   break;
               case 16: case 160:
                   EMMee += 166.2*p.hb_eeEnergy;
                   break;
               default:
                  {
                  String str = String.format("Unknown partition for atoms %4d %4d",p.at1.atNum,p.at2.atNum);
                  JOptionPane.showMessageDialog(null, str,"Warning", JOptionPane.WARNING_MESSAGE);
                  }
            }
        }


        // 1_4 electrostatic and vdW interactions

        for(m=0;m<inter14.size();m++){
            p=inter14.get(m);
            switch(p.partition){
                case 2: case 20:
                       // 83.1 and 0.5 mirror the 1-4 scaling in calculateEnergy, so the rows add
                       // up to the same totals.
                       EPPee += 83.1*p.ee_14Energy;
                       EPPvdw+= 0.5*p.vdw_14Energy;
                       break;
                case 3:
                      EPLee += 83.1*p.ee_14Energy;
                      EPLvdw+= 0.5*p.vdw_14Energy;
                      break;
                case 4: case 40:
                      ELLee += 83.1*p.ee_14Energy;
                      ELLvdw+= 0.5*p.vdw_14Energy;
                      break;
                case 5:
                      EPSee += 83.1*p.ee_14Energy;
                      EPSvdw+= 0.5*p.vdw_14Energy;
                      break;
                case 6:
                      ELSee += 83.1*p.ee_14Energy;
                      ELSvdw+= 0.5*p.vdw_14Energy;
                      break;
                case 8: case 80:
                      ESSee += 83.1*p.ee_14Energy;
                      ESSvdw+= 0.5*p.vdw_14Energy;
                      break;
                case 9:
                      EMPee += 83.1*p.ee_14Energy;
                      EMPvdw+= 0.5*p.vdw_14Energy;
                      break;
                case 10:
                      EMLee += 83.1*p.ee_14Energy;
                      EMLvdw+= 0.5*p.vdw_14Energy;
                      break;
                case 12:
                      EMSee += 83.1*p.ee_14Energy;
                      EMSvdw+= 0.5*p.vdw_14Energy;
                      break;
                default:
                   {
                   String str = String.format("Unknown partition for atoms %4d %4d",p.at1.atNum,p.at2.atNum);
                   JOptionPane.showMessageDialog(null, str,"Warning", JOptionPane.WARNING_MESSAGE);
                   }
            }
        }


        // Total H-bond potential
        for(m=0;m<interhb.size();m++){
            p_hb = interhb.get(m);
            switch (p_hb.partition){
            case 2: case 20:
                    EPPhb+= p_hb.energy;
                    break;
            case 3:
                    EPLhb+= p_hb.energy;
                    break;
            case 4: case 40:
                    ELLhb+= p_hb.energy;
                    break;
            case 5:
                    EPShb+= p_hb.energy;
                    break;
            case 6:
                    ELShb+= p_hb.energy;
                    break;
            case 8: case 80:
                    ESShb+= p_hb.energy;
                    break;
            case 9:
                    EMPhb+= p_hb.energy;
                    break;
            case 10:
                    EMLhb+= p_hb.energy;
                    break;
            case 12:
                    EMShb+= p_hb.energy;
                    break;
            default:
               {
               String str = String.format("Unknown partition for atoms in H bond");
               JOptionPane.showMessageDialog(null, str,"Warning", JOptionPane.WARNING_MESSAGE);
               }
            }
        }


        // Interaction with (coordinating) metals interactions of metal
        //  with protein atoms

        for(m=0;m<intermet.size();m++){
            p_met = intermet.get(m);
            switch (p_met.partition) {
            case 2: case 20:
                    EPPmet += p_met.energy;
                    break;
            case 3:
                    EPLmet += p_met.energy;
                    break;
            case 4: case 40:
                    ELLmet += p_met.energy;
                    break;
            case 5:
                    EPSmet += p_met.energy;
                    break;
            case 6:
                    ELSmet += p_met.energy;
                    break;
            case 8: case 80:
                    ESSmet += p_met.energy;
                    break;
            case 9:
                    EMPmet += p_met.energy;
                    break;
            case 10:
                    EMLmet += p_met.energy;
                    break;
            case 12:
                    EMSmet += p_met.energy;
                    break;
            default:
                {
                String str = String.format("Unknown partition for atoms %4d %4d",p_met.metal.atNum,p_met.ligand.atNum);
                JOptionPane.showMessageDialog(null, str,"Warning", JOptionPane.WARNING_MESSAGE);
                }

            }
        }



        //  Stretching energy

        for(m=0;m<bonds.size();m++){
            pb=bonds.get(m);
            switch(pb.partition){
                case 2: case 20:
                     EPPbo+= pb.energy;
                     break;
                case 3:
                     EPLbo+= pb.energy;
                     break;
                case 4: case 40:
                     ELLbo+= pb.energy;
                     break;
                case 5:
                     EPSbo+= pb.energy;
                     break;
                case 6:
                     ELSbo+= pb.energy;
                     break;
                case 8: case 80:
                     ESSbo+= pb.energy;
                     break;
                case 9:
                     EMPbo+= pb.energy;
                     break;
                case 10:
                     EMLbo+= pb.energy;
                     break;
                case 12:
                     EMSbo+= pb.energy;
                     break;
                default:
                   {
                   String str = String.format("Unknown partition for atoms %4d %4d",pb.at1.atNum,pb.at2.atNum);
                   JOptionPane.showMessageDialog(null, str,"Warning", JOptionPane.WARNING_MESSAGE);
                   }
            }
        }


        // Angle energy

        for(m=0;m<angles.size();m++){
            pa=angles.get(m);
            switch(pa.partition){
                case 2: case 20:
                     EPPang+= pa.energy;
                     break;
                case 3:
                     EPLang+= pa.energy;
                     break;
                case 4: case 40:
                     ELLang+= pa.energy;
                     break;
                case 5:
                     EPSang+= pa.energy;
                     break;
                case 6:
                     ELSang+= pa.energy;
                     break;
                case 8: case 80:
                     ESSang+= pa.energy;
                     break;
                case 9:
                     EMPang+= pa.energy;
                     break;
                case 10:
                     EMLang+= pa.energy;
                     break;
                case 12:
                     EMSang+= pa.energy;
                     break;
                default:
                    {
                    String str = String.format("Unknown partition for atoms %4d %4d",pa.at1.atNum,pa.at2.atNum);
                    JOptionPane.showMessageDialog(null, str,"Warning", JOptionPane.WARNING_MESSAGE);
                    }
            }
        }


    //       torsion without improper

        for(m=0;m<torsions.size();m++){
            pt=torsions.get(m);
            // Torsions with k = 0 carry no energy and are skipped, as in calculateEnergy.
            if(pt.k != 0.0){
                switch(pt.partition){
                    case 2: case 20:
                          EPPtor+= pt.energy;
                          break;
                    case 3:
                          EPLtor+= pt.energy;
                          break;
                    case 4: case 40:
                          ELLtor+= pt.energy;
                          break;
                    case 5:
                          EPStor+= pt.energy;
                          break;
                    case 6:
                          ELStor+= pt.energy;
                          break;
                    case 8: case 80:
                          ESStor+= pt.energy;
                          break;
                    case 9:
                          EMPtor+= pt.energy;
                          break;
                    case 10:
                          EMLtor+= pt.energy;
                          break;
                    case 12:
                          EMStor+= pt.energy;
                          break;
                    default:
                       {
                       String str;
                       str = String.format("Unknown partition for atoms %4d %4d",pt.at1.atNum,pt.at2.atNum);
                       JOptionPane.showMessageDialog(null, str,"Warning", JOptionPane.WARNING_MESSAGE);
                       }
                }
            }
        }

    //       improper torsion energy

        for(m=0;m<impTor.size();m++){
            pi=impTor.get(m);
            switch(pi.partition){
                case 2: case 20:
                       EPPimp+= pi.energy;
                       break;
                case 3:
                       EPLimp+= pi.energy;
                       break;
                case 4: case 40:
                       ELLimp+= pi.energy;
                       break;
                case 5:
                       EPSimp+= pi.energy;
                       break;
                case 6:
                       ELSimp+= pi.energy;
                       break;
                case 8: case 80:
                       ESSimp+= pi.energy;
                       break;
                case 9:
                       EMPimp+= pi.energy;
                       break;
                case 10:
                       EMLimp+= pi.energy;
                       break;
                case 12:
                       EMSimp+= pi.energy;
                       break;
                default:
                     {
                     String str = String.format("Unknown partition for atoms %4d %4d",pi.at1.atNum,pi.at2.atNum);
                     JOptionPane.showMessageDialog(null, str,"Warning", JOptionPane.WARNING_MESSAGE);
                     }
            }
        }


        // Each row adds up one partition's columns. EMetMet has only a Coulomb part.
        EProtProt  = EPPee+EPPvdw+EPPhb+EPPmet+EPPbo+EPPang+EPPtor+EPPimp;
        EProtLig   = EPLee+EPLvdw+EPLhb+EPLmet+EPLbo+EPLang+EPLtor+EPLimp;
        ELigLig    = ELLee+ELLvdw+ELLhb+ELLmet+ELLbo+ELLang+ELLtor+ELLimp;
        EProtSolv  = EPSee+EPSvdw+EPShb+EPSmet+EPSbo+EPSang+EPStor+EPSimp;
        ESolvSolv  = ESSee+ESSvdw+ESShb+ESSmet+ESSbo+ESSang+ESStor+ESSimp;
        ELigSolv   = ELSee+ELSvdw+ELShb+ELSmet+ELSbo+ELSang+ELStor+ELSimp;
        EMetProt   = EMPee+EMPvdw+EMPhb+EMPmet+EMPbo+EMPang+EMPtor+EMPimp;
        EMetLig    = EMLee+EMLvdw+EMLhb+EMLmet+EMLbo+EMLang+EMLtor+EMLimp;
        EMetSolv   = EMSee+EMSvdw+EMShb+EMSmet+EMSbo+EMSang+EMStor+EMSimp;
        EMetMet    = EMMee;

        BioX.wlog("\n Energy partition                       ee        vdw         hb        met       bond      angle    torsion    imp tor\n");
        BioX.wlog("----------------------------------------------------------------------------------------------------------------------\n");
        BioX.wlog(String.format(" Protein - Protein %12.2f %10.2f %10.2f %10.2f %10.2f %10.2f %10.2f %10.2f %10.2f\n",
                                 EProtProt,EPPee,EPPvdw,EPPhb,EPPmet,EPPbo,EPPang,EPPtor,EPPimp));
        BioX.wlog(String.format(" Protein - Ligand  %12.2f %10.2f %10.2f %10.2f %10.2f %10.2f %10.2f %10.2f %10.2f\n",
                                 EProtLig,EPLee,EPLvdw,EPLhb,EPLmet,EPLbo,EPLang,EPLtor,EPLimp));
        BioX.wlog(String.format(" Ligand  - Ligand  %12.2f %10.2f %10.2f %10.2f %10.2f %10.2f %10.2f %10.2f %10.2f\n",
                                 ELigLig,ELLee,ELLvdw,ELLhb,ELLmet,ELLbo,ELLang,ELLtor,ELLimp));
        BioX.wlog(String.format(" Protein - Solvent %12.2f %10.2f %10.2f %10.2f %10.2f %10.2f %10.2f %10.2f %10.2f\n",
                                 EProtSolv,EPSee,EPSvdw,EPShb,EPSmet,EPSbo,EPSang,EPStor,EPSimp));
        BioX.wlog(String.format(" Solvent - Solvent %12.2f %10.2f %10.2f %10.2f %10.2f %10.2f %10.2f %10.2f %10.2f\n",
                                 ESolvSolv,ESSee,ESSvdw,ESShb,ESSmet,ESSbo,ESSang,ESStor,ESSimp));
        BioX.wlog(String.format(" Ligand  - Solvent %12.2f %10.2f %10.2f %10.2f %10.2f %10.2f %10.2f %10.2f %10.2f\n",
                                 ELigSolv,ELSee,ELSvdw,ELShb,ELSmet,ELSbo,ELSang,ELStor,ELSimp));
        BioX.wlog(String.format(" Metal   - Protein %12.2f %10.2f %10.2f %10.2f %10.2f %10.2f %10.2f %10.2f %10.2f\n",
                                 EMetProt,EMPee,EMPvdw,EMPhb,EMPmet,EMPbo,EMPang,EMPtor,EMPimp));
        BioX.wlog(String.format(" Metal   - Ligand  %12.2f %10.2f %10.2f %10.2f %10.2f %10.2f %10.2f %10.2f %10.2f\n",
                                 EMetLig,EMLee,EMLvdw,EMLhb,EMLmet,EMLbo,EMLang,EMLtor,EMLimp));
        BioX.wlog(String.format(" Metal   - Solvent %12.2f %10.2f %10.2f %10.2f %10.2f %10.2f %10.2f %10.2f %10.2f\n",
                                 EMetSolv,EMSee,EMSvdw,EMShb,EMSmet,EMSbo,EMSang,EMStor,EMSimp));
        // The metal–metal row prints EMetMet twice, once as the total and once as the ee column.
        BioX.wlog(String.format(" Metal   - Metal   %12.2f %10.2f\n",EMetMet,EMetMet));

    }

    /*****************************************************************************************/
    /**
     * Calculate squared distance (in mdist) with cutoff; returns true as soon
     * as the partial sum exceeds the cutoff.
     */
    public static boolean outsideCutoff(double[] v1, double[] v2, double cut){
        double d;

        // Returns true when the pair lies beyond cut, so callers test !outsideCutoff(...) for "within
        // range". cut is compared with a squared distance. On an early true return, mdist holds
        // only the partial sum of the axes checked so far. Read mdist as the full squared distance
        // only after a false return. mdist is a shared static, so the next outsideCutoff call anywhere
        // overwrites it.
        mdist = 0.0;
        // Axes are added one at a time so that distant pairs exit early. With cut 81 and an x
        // difference of 10, it returns after the first axis with mdist 100.
        d = v1[0] - v2[0];
        mdist = d*d;
        if(mdist > cut) return true;
        d = v1[1] - v2[1];
        mdist += d * d;
        if(mdist > cut) return true;
        d = v1[2] - v2[2];
        mdist += d * d;
        if(mdist > cut) return true;
        return false;
    }

    private static double distSqNoCheck(double[] v1, double[] v2){
       // Full squared distance without touching mdist. Bonds and restraints use it because they
       // are evaluated at any distance.
       double dd = 0.0;
       double d;

       d= v1[0] - v2[0];
       dd = d*d;
       d= v1[1] - v2[1];
       dd += d*d;
       d= v1[2] - v2[2];
       dd += d*d;
       return dd;
    }

    /*****************************************************************************************/

    /**
     Normalized difference vector: v3 = (v1-v2)/|v1-v2|
     */
    public static void makeVector(double[] v1, double[] v2, double[] v3){

        double norm = 0.0;

        // A zero-length difference is left as the zero vector rather than divided by 0.
        for(int k=0;k<3;k++){
            v3[k]=v1[k]-v2[k];
            norm+=v3[k]*v3[k];
        }
        norm = Math.sqrt(norm);
        if(norm==0) return;
        for(int k=0;k<3;k++){
            v3[k]=v3[k]/norm;
        }
    }

    /** v3 = v1-v2, returns |v1-v2| */
    private static double makeVectorNoNorm(double[] v1, double[] v2, double[] v3){

            // Returns the length so that the angle gradient gets dij and dkj along with the raw
            // vectors.
            double norm=0.0;
           for(int k=0;k<3;k++){
               v3[k]=v1[k]-v2[k];
               norm+=v3[k]*v3[k];
           }
    	   norm = Math.sqrt(norm);
           return norm;
    }

    /**********************************************************************************************/

    public static void normalizeVector(double[] v){

        // A zero vector is returned unchanged.
        double norm = 0.0;
        for(int k=0;k<3;k++){
            norm+=v[k]*v[k];
        }
        norm = Math.sqrt(norm);
        if(norm==0) return;
        for(int k=0;k<3;k++){
            v[k]=v[k]/norm;
        }
    }

    /*****************************************************************************************/

    /**
     Dot product of v1 and v2
    */

    public static double VdotV(double[] v1, double[] v2){

        // For unit vectors the result is the cosine of the angle between them, which is how the
        // callers in this class use it.
        double cosphi=0.0;

        for(int i = 0;i<3;i++){
            cosphi += v1[i]*v2[i];
        }

        return cosphi;
    }

    /** Normalized cross product: v3 = (v1 x v2)/|v1 x v2| */
    private static void VxV(double[] v1, double[] v2, double[] v3){

        double norm;

        // The result is normalized, so callers get a unit normal. Parallel or zero inputs leave
        // the zero vector.
        v3[0] = v1[1]*v2[2]-v1[2]*v2[1];
        v3[1] = v1[2]*v2[0]-v1[0]*v2[2];
        v3[2] = v1[0]*v2[1]-v1[1]*v2[0];
        norm = 0.0;
        for(int k=0;k<3;k++){
            norm +=v3[k]*v3[k];
        }
        norm = Math.sqrt(norm);

        if(norm==0) return;
        for(int k=0;k<3;k++){
            v3[k]=v3[k]/norm;
        }
    }

}
