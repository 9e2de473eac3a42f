/*
 * Computes molecular geometry for BioX. It measures distances, bond angles and torsion angles of
 * clicked atoms and logs force-field energies for them to BioX.logText. It also places hydrogen
 * and lone-pair direction points on each Atom, builds angle, torsion, rotatable-bond and ring-bond
 * lists, and superposes two models by least squares. The larger methods work on shared static
 * state in BioX (atom list, clicked atoms, flags, lists) and Model (parameter tables, undo), so
 * their results depend on what was set before the call. connected() and its callers communicate
 * through BioX.torsAtom1..4, BioX.ringFlag and each atom's atConn mark, which must be reset before
 * every search. calculateFit and superposition share one rotation construction built on
 * eigenvalues() and consist(), and the small vector helpers at the end carry the arithmetic for
 * all of them.
 */
import javax.swing.JOptionPane;

/**
 * This class calculates geometry parameters of selected atoms (bond length,
 * angle, torsion angle) as well as position vectors between atoms. It provides
 * many methods for calculations, or their preparation, that are relevant in
 * BioX.
 */

public class Geometry {

    /**
     * Each cosine/sine pair used together below (c5475/s5475, c5722/s5722, c20/s20, c75/s75,
     * c195/s195) has c² + s² ≈ 1, as do sq2d2 with itself and sq3d2 with 0.5. So c·a + s·b of two
     * orthogonal unit vectors a and b is again a unit vector; for example 0.577145² + 0.816642² ≈
     * 0.3331 + 0.6669 = 1.
     */
    static final double sq2d2 = 0.707106781185, sq3d2 = 0.866025403785,
            c5475 = 0.577145190037, s5475 = 0.816641555162, c5722 = 0.541414764190,
            s5722 = 0.840755644119, s195 = 0.333806859234, c195 = 0.942641491092,
            a135 = 2.3561945, a1095 = 1.9111355, c20 = 0.939692620786, s20 = 0.342020143326,
            c75 = 0.258819045103, s75 = 0.965925826289; // trigonometry of special
    // angles

    static final double lHEVfromO = 1.84, lHEVfromN = 1.867, lHEVfromS = 2.09,
            lHPVfromH = 3.75, lHPVfromF = 3.925, lHPVfromCl = 4.325, lHPVfromBr = 4.525,
            lHPVfromI = 4.725, lHPVfromO = 4.1, lHPVfromC = 4.100, lHPVfromN = 4.100,
            lLPVfromO = 1.8285, lLPVfromN = 1.94, lLPVfromS = 2.59; // vector
    // lengths

    static final int eH = 1, eB = 5, eC = 6, eN = 7, eO = 8, eF = 9, eP = 15,
            eS = 16, eCL = 17, eBR = 35, eI = 53, eDefault = 0;

    /**
     * This method calculates geometry parameters of selected atoms.
     * <p>
     * The following behavior is given:
     * <ul>
     * <li>When Geometry was called with less than two selected atoms, a warning
     * is displayed. No action is taken.
     * <li>With two atoms chosen, the distance is calculated. For bonded atoms
     * with force field types, the bond parameters and energy are logged;
     * otherwise "no force field information" is logged.
     * <li>For three and four atoms, the angle between the atoms and the torsion
     * angle, resp., are calculated, together with the force field information
     * if available.
     * </ul>
     */

    public static void geometryCalculate() {

        double k = 0;
        double b0 = 0;
        double en = 0;
        boolean flag = false;

        // BioX.geometryInd holds how many atoms were clicked, filling BioX.atom1 to atom4 in
        // order. A value of 0 or 1 only warns. Any value above 4 matches no branch, so nothing is
        // measured or logged.
        if (BioX.geometryInd == 0 || BioX.geometryInd == 1) {
            JOptionPane.showMessageDialog(null, "No or too few atoms clicked !", "Warning",
                    JOptionPane.WARNING_MESSAGE);

        } else if (BioX.geometryInd == 2) {
            // The distance is logged first without a newline. Each branch below finishes the same
            // log line with either the force-field terms or the no-information note, so exactly
            // one newline ends the entry.
            double value = distance(BioX.atom1, BioX.atom2);
            BioX.logText.append(
                    String.format(" Distance %d %s - %d %s = %.3f A ", BioX.atom1.atNum, BioX.atom1.atName,
                            BioX.atom2.atNum, BioX.atom2.atName, value));
            // nameFlag is cleared on every measured atom, on the force-field path and the
            // no-information path alike.
            BioX.atom1.nameFlag = false;
            BioX.atom2.nameFlag = false;
            // Parameters are sought only when Minimize.isBonded returns 1 for the pair. A type of
            // "XX" on either atom also ends in the no-information note instead of a table lookup.
            // getBondParameter receives the distance already measured rather than recomputing it.
            if (Minimize.isBonded(BioX.atom1, BioX.atom2) == 1) {
                if (BioX.atom1.atFFType.equals("XX") || BioX.atom2.atFFType.equals("XX")) {
                    BioX.logText.append(" no force field information\n");
                } else {
                    getBondParameter(BioX.atom1, BioX.atom2, value);
                }
            } else {
                BioX.logText.append(" no force field information\n");
            }
        } else if (BioX.geometryInd == 3) {
            // The angle is taken at atom2, the middle click, so click order decides the vertex;
            // clicks H, C, O give the H–C–O angle.
            double value = bondAngle(BioX.atom1, BioX.atom2, BioX.atom3);
            BioX.logText.append(String.format(" Angle %d %s - %d %s - %d %s = %.3f deg", BioX.atom1.atNum,
                    BioX.atom1.atName, BioX.atom2.atNum, BioX.atom2.atName, BioX.atom3.atNum, BioX.atom3.atName,
                    value));
            BioX.atom1.nameFlag = false;
            BioX.atom2.nameFlag = false;
            BioX.atom3.nameFlag = false;
            // Angle terms are looked up only when Minimize.isBonded returns 2 for the two end
            // atoms and none of the three has type "XX". How the centre atom relates to the ends
            // is not checked here.
            if (Minimize.isBonded(BioX.atom1, BioX.atom3) == 2) {
                if (BioX.atom1.atFFType.equals("XX") || BioX.atom2.atFFType.equals("XX")
                        || BioX.atom3.atFFType.equals("XX")) {
                    BioX.logText.append(" no force field information\n");
                } else {
                    getAngleParameter(BioX.atom1, BioX.atom2, BioX.atom3, value);
                }
            } else {
                BioX.logText.append(" no force field information\n");
            }
        } else if (BioX.geometryInd == 4) {
            // Four clicks are read as the chain atom1–atom2–atom3–atom4 with atom2–atom3 as the
            // central bond. The signed result lies between -180 and 180 degrees and is logged with
            // two decimals.
            double value = torsionAngle(BioX.atom1, BioX.atom2, BioX.atom3, BioX.atom4);
            BioX.logText.append(String.format(" Torsion angle %d %s - %d %s - %d %s - %d %s = %.2f deg",
                    BioX.atom1.atNum, BioX.atom1.atName, BioX.atom2.atNum, BioX.atom2.atName, BioX.atom3.atNum,
                    BioX.atom3.atName, BioX.atom4.atNum, BioX.atom4.atName, value));
            BioX.atom1.nameFlag = false;
            BioX.atom2.nameFlag = false;
            BioX.atom3.nameFlag = false;
            BioX.atom4.nameFlag = false;
            // Torsion terms need Minimize.isBonded to return 3 for the two end atoms and no "XX"
            // type among all four atoms.
            if (Minimize.isBonded(BioX.atom1, BioX.atom4) == 3) {
                if (BioX.atom1.atFFType.equals("XX") || BioX.atom2.atFFType.equals("XX")
                        || BioX.atom3.atFFType.equals("XX") || BioX.atom4.atFFType.equals("XX")) {
                    BioX.logText.append(" no force field information\n");
                } else {
                    getTorsionParameter(BioX.atom1, BioX.atom2, BioX.atom3, BioX.atom4, value);
                }
            } else {
                BioX.logText.append(" no force field information\n");
            }
        }
    }

    /**
     * This method calculates the bonding length of a bond.
     * 
     * @param ati
     *            One atom of the bond.
     *
     * @param atj
     *            The other atom of the bond.
     *
     * @return The bonding length in Angstrom.
     */

    public static double distance(Atom ati, Atom atj) {

        // This is the plain Euclidean distance in the units of coords; for example, (0,0,0) and
        // (1,2,2) give sqrt(1+4+4) = 3.
        double dx = ati.coords[0] - atj.coords[0];
        double dy = ati.coords[1] - atj.coords[1];
        double dz = ati.coords[2] - atj.coords[2];

        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * This method calculates the angle between three atoms.
     * 
     * @param at1
     *            A terminal atom of the angle.
     *
     * @param at2
     *            The atom in between (center of the angle).
     *
     * @param at3
     *            A terminal atom of the angle.
     *
     * @return The angle in Degree.
     */

    public static double bondAngle(Atom at1, Atom at2, Atom at3) {
        // The Atom form passes the atoms' coords arrays on, and the array overload does the work,
        // so other coordinate sets such as xm can be measured the same way.
        return bondAngle(at1.coords, at2.coords, at3.coords);
    }

    /** The same angle from three positions, such as the minimizer coordinates xm. */
    public static double bondAngle(double[] at1, double[] at2, double[] at3) {

        double c1, c2, t1, t2;
        double[] v1 = new double[3];
        double[] v2 = new double[3];

        // v1 is the unit vector from at1 toward at2 and v2 the unit vector from at2 toward at3;
        // generateVector takes its first argument minus its second. If two positions coincide,
        // that vector stays at zero length, t1 becomes 0 and the result comes out 90 degrees.
        generateVector(at2, at1, v1);
        generateVector(at3, at2, v2);

        t1 = VscalarV(v1, v2);
        // t1 is the cosine between the two directions. Rounding can push |t1| slightly above 1,
        // which would make the square root NaN, so a negative t2 is clamped to a sine of 0.
        t2 = 1. - t1 * t1;
        if (t2 < 0.)
            c1 = 0.;
        else
            c1 = Math.sqrt(t2);
        // v1 points into the vertex rather than away from it, so the cosine of the interior angle
        // is -t1. Example: at1 = (1,0,0), at2 = origin, at3 = (0,1,0) give v1 = (-1,0,0), v2 =
        // (0,1,0), t1 = 0, c1 = 1, c2 = 0 and 90 degrees. The straight line at1 = (-1,0,0), at3 =
        // (1,0,0) gives t1 = 1, c1 = 0, c2 = -1 and 180 degrees.
        c2 = -t1;

        // Because the sine argument is never negative, atan2 keeps the result within 0 to 180
        // degrees, and it stays accurate near both ends, where an arccosine of a rounded cosine
        // loses precision.
        return Math.toDegrees(Math.atan2(c1, c2));
    }

    /**
     * This method calculates the torsion angle between four atoms.
     * 
     * @param at1
     *            A terminal atom of the torsion angle.
     *
     * @param at2
     *            An atom of the bond in between.
     *
     * @param at3
     *            The other atom of the bond in between.
     *
     * @param at4
     *            The other terminal atom of the torsion angle.
     *
     * @return The torsion angle in Degree.
     */

    public static double torsionAngle(Atom at1, Atom at2, Atom at3, Atom at4) {

        double p1, p2, t, t1, t2;
        double[] v1 = new double[3];
        double[] v2 = new double[3];
        double[] v3 = new double[3];
        double[] vp1 = new double[3];
        double[] vp2 = new double[3];

        // v1, v2 and v3 are the unit bond directions at1→at2, at2→at3 and at3→at4. torsVector
        // normalizes them and leaves a zero-length bond as a zero vector.
        torsVector(at2, at1, v1);
        torsVector(at3, at2, v2);
        torsVector(at4, at3, v3);

        // vp1 and vp2 are the unnormalized normals of the planes (at1, at2, at3) and (at2, at3,
        // at4). Because their inputs are unit vectors, each normal's length is the sine of the
        // angle between its two bonds.
        vectProd(v1, v2, vp1);
        vectProd(v2, v3, vp2);

        // p1 and p2 are the cosines between consecutive bonds. They are turned below into squared
        // sines t1 and t2, with negatives from rounding clamped to 0.
        p1 = scalProd(v1, v2);
        p2 = scalProd(v2, v3);

        t1 = 1. - p1 * p1;
        if (t1 < 0.)
            t1 = 0.;
        t2 = 1. - p2 * p2;
        if (t2 < 0.)
            t2 = 0.;

        // t = |vp1|·|vp2|, the product of the two sines. Dividing both atan2 arguments by the same
        // positive t leaves the angle unchanged.
        t = Math.sqrt(t1 * t2);

        // p1 and p2 are reused here, since the bond cosines are no longer needed. p1 = vp1·vp2 =
        // t·cos(phi) and p2 = v1·vp2 = t·sin(phi). The sign of p2 tells on which side of the first
        // plane at4 lies.
        p1 = VscalarV(vp1, vp2);
        p2 = VscalarV(v1, vp2);

        // Worked example with at1 = (0,1,0), at2 = origin and at3 = (1,0,0). For at4 = (1,1,0): v1
        // = (0,-1,0), v2 = (1,0,0), v3 = (0,1,0), vp1 = vp2 = (0,0,1), so p1 = 1, p2 = 0 and the
        // torsion is 0. For at4 = (1,-1,0): vp2 = (0,0,-1), p1 = -1 and p2 = 0, giving 180.
        return Math.toDegrees(Math.atan2(p2 / t, p1 / t));
    }

    /**
     * This method prepares the force field information for a bond.
     * 
     * @param at1
     *            A terminal atom of the bond.
     *
     * @param at2
     *            The other terminal atom of the bond.
     *
     * @param dist
     *            The bonding length between the atoms, in Angstrom.
     */

    private static void getBondParameter(Atom at1, Atom at2, double dist) {

        double ks = 0., b0 = 0., en = 0.;
        boolean isSet = false;
        BondPara p;

        // The first entry of Model.bondPara whose two types match the atoms' force-field types, in
        // either order, supplies ks and b0 and ends the search.
        for (int n = 0; n < Model.bondPara.size(); n++) {
            p = Model.bondPara.get(n);
            if (p.at1.equals(at1.atFFType) && p.at2.equals(at2.atFFType)) {
                ks = p.k;
                b0 = p.b0;
                isSet = true;
                break;
            } else if (p.at1.equals(at2.atFFType) && p.at2.equals(at1.atFFType)) {
                ks = p.k;
                b0 = p.b0;
                isSet = true;
                break;
            }

            if (!isSet) {
                if (at1.element == eC && at2.element == eC) {
                    ks = 310.;
                    b0 = 1.526;
                } else if (at1.element == eN && at2.element == eN) {
                    ks = 300.;
                    b0 = 1.372;
                } else if (at1.element == eO && at2.element == eO) {
                    ks = 300.;
                    b0 = 1.372;
                } else if ((at1.element == eC && at2.element == eH) || (at1.element == eH && at2.element == eC)) {
                    ks = 331.;
                    b0 = 1.09;
                } else if ((at1.element == eC && at2.element == eN) || (at1.element == eN && at2.element == eC)) {
                    ks = 367.;
                    b0 = 1.471;
                } else if ((at1.element == eC && at2.element == eO) || (at1.element == eO && at2.element == eC)) {
                    ks = 320.;
                    b0 = 1.41;
                } else if ((at1.element == eH && at2.element == eN) || (at1.element == eN && at2.element == eH)) {
                    ks = 434.;
                    b0 = 1.01;
                } else if ((at1.element == eH && at2.element == eO) || (at1.element == eO && at2.element == eH)) {
                    ks = 553.;
                    b0 = 0.96;
                } else {
                    ks = 310.;
                    b0 = 1.526;
                }
            }
        }

        // The bond energy is ks·(dist - b0)² with no factor of one half. For example, ks = 310, b0
        // = 1.526 and dist = 1.536 give 310 · 0.01² = 0.031 kcal/mol. The result goes only to the
        // log; nothing is returned.
        en = dist - b0;
        en = ks * en * en;

        BioX.logText.append(
                String.format(" k: %.3f, b0: %.3f, energy: %.3f kcal/mol\n", ks, b0, en));
    }

    /**
     * This method prepares the force field information for an angle.
     * 
     * @param at1
     *            A terminal atom of the angle.
     *
     * @param at2
     *            The center atom of the angle.
     *
     * @param at3
     *            The other terminal atom of the angle.
     *
     * @param ang
     *            The angle, in Degree.
     */
    private static void getAngleParameter(Atom at1, Atom at2, Atom at3, double ang) {

        double ks = 0., a0 = 0., en = 0.;
        boolean isSet = false;
        AnglePara p;

        // The angle arrives in degrees, but a0 from the table is handled as radians: it is printed
        // through toDegrees and the default goes through toRadians. So the angle is converted
        // before the difference is taken.
        ang = Math.toRadians(ang);

        // An exact match needs the centre type in p.at2 and the two end types in p.at1 and p.at3,
        // accepted in either end order. The first matching entry wins.
        for (int n = 0; n < Model.anglePara.size(); n++) {
            p = Model.anglePara.get(n);
            if (p.at1.equals(at1.atFFType) && p.at2.equals(at2.atFFType) && p.at3.equals(at3.atFFType)) {
                ks = p.k;
                a0 = p.a0;
                isSet = true;
                break;
            } else if (p.at1.equals(at3.atFFType) && p.at2.equals(at2.atFFType) && p.at3.equals(at1.atFFType)) {
                ks = p.k;
                a0 = p.a0;
                isSet = true;
                break;
            }
        }

        // Without an exact match, entries sharing the centre and one end are sought. The first
        // loop takes the first entry whose p.at1 and p.at2 equal the types of at1 and at2. The
        // second loop takes the first whose p.at2 and p.at3 equal those of at2 and at3. Ends are
        // compared only in place here, never reversed.
        if (!isSet) {
            boolean flag1 = false, flag2 = false;
            double k2 = 0., k1 = 0., a2 = 0., a1 = 0.;
            for (int n = 0; n < Model.anglePara.size(); n++) {
                p = Model.anglePara.get(n);
                if (p.at1.equals(at1.atFFType) && p.at2.equals(at2.atFFType) && p.at1.equals(at1.atFFType)) {
                    k1 = p.k;
                    a1 = p.a0;
                    flag1 = true;
                    break;
                }
            }

            for (int n = 0; n < Model.anglePara.size(); n++) {
                p = Model.anglePara.get(n);
                if (p.at3.equals(at3.atFFType) && p.at2.equals(at2.atFFType) && p.at3.equals(at3.atFFType)) {
                    k2 = p.k;
                    a2 = p.a0;
                    flag2 = true;
                    break;
                }
            }

            // When both partial matches are found they are averaged: k values 50 and 70 with a0
            // values 1.90 and 1.94 rad give ks = 60 and a0 = 1.92 rad. A single match is taken as
            // it is.
            if (flag1 && flag2) {
                ks = (k1 + k2) / 2.;
                a0 = (a1 + a2) / 2.;
                isSet = true;
            } else if (flag1) {
                ks = k1;
                a0 = a1;
                isSet = true;
            } else if (flag2) {
                ks = k2;
                a0 = a2;
                isSet = true;
            } else {
                // When no entry shares an end, a generic ks of 70 and an a0 of 109.5 degrees are
                // used.
                ks = 70.;
                a0 = Math.toRadians(109.5);
            }
        }

        // The angle energy is ks·(ang - a0)² in radians, with no one-half factor. For ks = 70, an
        // angle of 111.5 and a0 of 109.5 degrees differ by 0.0349 rad, giving 70 · 0.001218 ≈
        // 0.085 kcal/mol.
        en = ang - a0;
        en = ks * en * en;

        // a0 is turned back into degrees only for the log line.
        double aa = Math.toDegrees(a0);

        BioX.logText.append(
                String.format(" k: %.3f, a0: %.3f, energy: %.3f kcal/mol\n", ks, aa, en));
    }

    /**
     * This method prepares the force field information for a torsion angle.
     * 
     * @param at1
     *            A terminal atom of the torsion angle.
     *
     * @param at2
     *            An atom of the central bond.
     *
     * @param at3
     *            The other atom of the central bond.
     *
     * @param at4
     *            The other terminal atom of the torsion angle.
     *
     * @param value
     *            The torsion angle, in Degree.
     */
    private static void getTorsionParameter(Atom at1, Atom at2, Atom at3, Atom at4, double value) {

        boolean isSet = false;
        double ks = 0, phase = 0, n = 0, f = 0, en = 0;
        TorsionPara p;

        // Each entry is tested four ways, in this order: the exact type sequence, the sequence
        // reversed, a generic entry with "X" ends and the central pair forward, and the same with
        // the central pair reversed. The first entry passing any test wins, so list order decides
        // between an exact and a generic entry, not how specific the entry is.
        for (int i = 0; i < Model.torsionPara.size(); i++) {
            p = Model.torsionPara.get(i);
            // isSet is reset at the start of every entry, so after the loop it is true only when
            // the loop left through a break.
            isSet = false;
            if (p.at1.equals(at1.atFFType) && p.at2.equals(at2.atFFType) && p.at3.equals(at3.atFFType)
                    && p.at4.equals(at4.atFFType)) {
                ks = p.k;
                phase = p.p0;
                n = p.n;
                f = p.f;
                isSet = true;
                break;
            } else if (p.at1.equals(at4.atFFType) && p.at2.equals(at3.atFFType) && p.at3.equals(at2.atFFType)
                    && p.at4.equals(at1.atFFType)) {
                ks = p.k;
                phase = p.p0;
                n = p.n;
                f = p.f;
                isSet = true;
                break;
            } else if (p.at1.equals("X") && p.at2.equals(at2.atFFType) && p.at3.equals(at3.atFFType)
                    && p.at4.equals("X")) {
                ks = p.k;
                phase = p.p0;
                n = p.n;
                f = p.f;
                isSet = true;
                break;
            } else if (p.at1.equals("X") && p.at2.equals(at3.atFFType) && p.at3.equals(at2.atFFType)
                    && p.at4.equals("X")) {
                ks = p.k;
                phase = p.p0;
                n = p.n;
                f = p.f;
                isSet = true;
                break;
            }
        }

        // Without a match ks is 0, which keeps the energy at 0 below, and f is reported as 1.
        if (!isSet) {
            ks = 0.;
            phase = 0.;
            n = 0.;
            f = 1.;
        }

        // The torsion energy is ks·(1 + cos(n·phi - phase)), with phi converted to radians and
        // phase held in radians. Example with ks = 1.4, n = 3 and phase 0: phi = 60 degrees gives
        // cos(pi) = -1 and energy 0, while phi = 0 gives 2.8 kcal/mol. A ks of exactly 0 skips the
        // term and en stays 0.
        if (ks != 0) {
            double t = n * Math.toRadians(value) - phase;
            t = Math.cos(t);
            en = 1. + t;
            en = en * ks;
        }

        // The phase is converted to degrees only for the log. n is a double and is printed with
        // two decimals.
        double aa = Math.toDegrees(phase);

        BioX.logText.append(String.format(" f: %.3f k: %.3f p0: %.3f n: %.2f energy: %.3f kcal/mol\n", f, ks, aa,
                n, en));
    }

    /**
     * This method generates position vectors of each atom, connecting the atom
     * with the positions of lone pair electrons, hydrogen end points and
     * hydrogen position vectors. The position vectors are stored in the atoms
     * themselves and can be regarded as attributes of the atom.
     * <p>
     * The donor/acceptor type of the atom selects the geometry used.
     */

    public static void generateAtomicVectors() {

        // The scratch vectors are allocated once and reused for every atom of the loop. A value
        // written for an earlier atom therefore stays in an array until a later computation
        // overwrites it.
        double[] v = new double[3];
        double[] v1 = new double[3];
        double[] v2 = new double[3];
        double[] v3 = new double[3];

        double[] vaaA = new double[3];
        double[] vabA = new double[3];
        double[] vacA = new double[3];
        double[] vaaab = new double[3];

        double d;
        Atom at;

        // Each atom goes to at most one of three branches, chosen by its DonAcc code. Results go
        // into that atom's coordhev, coordhpv or coordlpv and are counted in nhev, nhpv or nlpv.
        // An atom matching no branch or case is left as it was.
        for (int n = 0; n < BioX.atom.size(); n++) {
            at = BioX.atom.get(n);

            // A negative DonAcc gets one point on the line from its first bonded atom through
            // itself, continued beyond it, so bond[0] must exist.
            if (at.DonAcc < 0) {

                // v is the unit vector from bond[0] to this atom, pointing away from the
                // neighbour.
                generateVector(at.coords, at.bond[0].coords, v);

                // The length depends on the neighbour's element, not this atom's. Oxygen and any
                // unlisted element use lHEVfromO, nitrogen uses lHEVfromN and sulphur uses
                // lHEVfromS.
                switch (at.bond[0].element) {
                    case eO:
                        d = lHEVfromO;
                        break;
                    case eN:
                        d = lHEVfromN;
                        break;
                    case eS:
                        d = lHEVfromS;
                        break;
                    default:
                        d = lHEVfromO;
                        break;
                }

                // The point is the atom position plus d along v. An atom at (0,0,1) bonded to an
                // oxygen at the origin gives v = (0,0,1) and a point at (0,0,2.84).
                for (int k = 0; k < 3; k++)
                    at.coordhev[k] = v[k] * d + at.coords[k];

                at.nhev = 1;

            } else if ((at.DonAcc == 0 || at.DonAcc == 13) && at.nb == 1) {

                // DonAcc 0 or 13 with exactly one bond also gets a point outward along the
                // neighbour-to-atom direction. An atom with code 13 and more than one bond reaches
                // the DonAcc > 0 branch instead, and no case there handles 13.
                generateVector(at.coords, at.bond[0].coords, v);

                // The length here follows this atom's own element from the lHPV table. Hydrogen
                // and any element not listed take lHPVfromH.
                switch (at.element) {
                    case eC:
                        d = lHPVfromC;
                        break;
                    case eN:
                        d = lHPVfromN;
                        break;
                    case eO:
                        d = lHPVfromO;
                        break;
                    case eF:
                        d = lHPVfromF;
                        break;
                    case eCL:
                        d = lHPVfromCl;
                        break;
                    case eBR:
                        d = lHPVfromBr;
                        break;
                    case eI:
                        d = lHPVfromI;
                        break;
                    default:
                        d = lHPVfromH;
                        break;
                }

                for (int k = 0; k < 3; k++)
                    at.coordhpv[k] = v[k] * d + at.coords[k];

                at.nhpv = 1;

            } else if (at.DonAcc > 0) {

                // Each case places lone-pair points at fixed angles in a local frame built from
                // bond directions and sets nlpv to the number of points placed. Cases 3, 4, 6 and
                // 7 read bond[1], and case 12 reads bond[2], without checking nb, so those codes
                // need that many bonds. Case 8 alone checks and skips atoms with fewer than two
                // bonds.
                switch (at.DonAcc) {

                    case 1:

                        // vaaA is the unit vector from this atom toward bond[0]. vabA points from
                        // this atom toward a further neighbour of bond[0], the last one the loop
                        // finds.
                        generateVector(at.bond[0].coords, at.coords, vaaA);

                        for (int k = 0; k < at.bond[0].nb; k++)
                            if (at.bond[0].bond[k] != at)
                                generateVector(at.bond[0].bond[k].coords, at.coords, vabA);

                        // v1 is the unit normal of the plane through the atom, bond[0] and that
                        // second-shell atom. v2 = vaaA × v1 lies in that plane, perpendicular to
                        // the bond.
                        VcrossV(vaaA, vabA, v1);
                        VcrossV(vaaA, v1, v2);

                        // Each direction is -sq2d2·vaaA ± sq2d2·v2: a unit vector at 135 degrees
                        // to the bond (cosine -0.7071) lying in the frame plane. The two points
                        // mirror each other across the bond axis and sit lLPVfromO from the atom.
                        for (int k = 0; k < 3; k++)
                            at.coordlpv[0][k] = (-sq2d2 * vaaA[k] + sq2d2 * v2[k]) * lLPVfromO + at.coords[k];
                        for (int k = 0; k < 3; k++)
                            at.coordlpv[1][k] = (-sq2d2 * vaaA[k] - sq2d2 * v2[k]) * lLPVfromO + at.coords[k];

                        at.nlpv = 2;

                        break;

                    case 2:

                        // The frame matches case 1, except that the second-shell atom is taken
                        // only among bond[0]'s neighbours whose DonAcc is also 2.
                        generateVector(at.bond[0].coords, at.coords, vaaA);

                        for (int k = 0; k < at.bond[0].nb; k++)
                            if (at.bond[0].bond[k] != at && at.bond[0].bond[k].DonAcc == 2)
                                generateVector(at.bond[0].bond[k].coords, at.coords, vabA);

                        VcrossV(vaaA, vabA, v1);
                        VcrossV(vaaA, v1, v2);

                        // The coefficients -0.5 and sq3d2 give unit directions at 120 degrees to
                        // the bond, one on each side of it, in the plane of the frame.
                        for (int k = 0; k < 3; k++)
                            at.coordlpv[0][k] = (-0.5 * vaaA[k] + sq3d2 * v2[k]) * lLPVfromO + at.coords[k];
                        for (int k = 0; k < 3; k++)
                            at.coordlpv[1][k] = (-0.5 * vaaA[k] - sq3d2 * v2[k]) * lLPVfromO + at.coords[k];

                        at.nlpv = 2;

                        break;

                    case 3:
                    {
                        // Here vaaA and vabA point from the two neighbours toward this atom, so
                        // their normalized mean v1 is the outward bisector of the angle at the
                        // atom. With neighbours at (1,0,0) and (0,1,0) around an atom at the
                        // origin, the mean is (-0.5,-0.5,0) and v1 becomes (-0.7071,-0.7071,0).
                        generateVector(at.coords, at.bond[0].coords, vaaA);
                        generateVector(at.coords, at.bond[1].coords, vabA);

                        for (int k = 0; k < 3; k++)
                            v1[k] = 0.5 * (vaaA[k] + vabA[k]);

                        // Normalizing is needed because the mean of two unit vectors is shorter
                        // than 1 unless they are parallel. If they point in opposite directions
                        // the mean is zero, and normalize leaves it zero.
                        normalize(v1);

                        switch (at.element) {
                            case eN:
                                d = lLPVfromN;
                                break;
                            default:
                                d = lLPVfromO;
                                break;
                        }

                        // The first point lies on the bisector at distance d: lLPVfromN for
                        // nitrogen and lLPVfromO for any other element.
                        for (int k = 0; k < 3; k++)
                            at.coordlpv[0][k] = v1[k] * d + at.coords[k];

                        // v2 = vaaA × v1 is the unit normal of the plane of the atom and its two
                        // neighbours. The next two points therefore tilt out of that plane, one to
                        // each side, keeping the c5475 cosine with the bisector.
                        VcrossV(vaaA, v1, v2);

                        for (int k = 0; k < 3; k++)
                            at.coordlpv[1][k] = (v1[k] * c5475 + v2[k] * s5475) * d + at.coords[k];
                        for (int k = 0; k < 3; k++)
                            at.coordlpv[2][k] = (v1[k] * c5475 - v2[k] * s5475) * d + at.coords[k];

                        at.nlpv = 3;

                    }
                    break;

                    case 4:

                        // A single point is placed on the outward bisector, always lLPVfromN from
                        // the atom whatever its element.
                        generateVector(at.coords, at.bond[0].coords, vaaA);
                        generateVector(at.coords, at.bond[1].coords, vabA);

                        for (int k = 0; k < 3; k++)
                            v1[k] = 0.5 * (vaaA[k] + vabA[k]);

                        normalize(v1);

                        for (int k = 0; k < 3; k++)
                            at.coordlpv[0][k] = v1[k] * lLPVfromN + at.coords[k];

                        at.nlpv = 1;

                        break;

                    case 5:

                        // vaaA points from bond[0] out through this atom, and vaaab points from
                        // the last other neighbour of bond[0] toward bond[0]. v1 is the normal of
                        // their plane and v2 = v1 × vaaA lies in it, giving a right-angled frame
                        // around the axis vaaA.
                        generateVector(at.coords, at.bond[0].coords, vaaA);
                        for (int k = 0; k < at.bond[0].nb; k++)
                            if (at.bond[0].bond[k] != at)
                                generateVector(at.bond[0].coords, at.bond[0].bond[k].coords, vaaab);

                        VcrossV(vaaA, vaaab, v1);
                        VcrossV(v1, vaaA, v2);

                        // The first point leans sq2d2 along the axis and sq2d2 along v2. The other
                        // two keep sq2d2 along the axis, with sideways parts -sq3d2·v1 - 0.5·v2
                        // and +sq3d2·v1 - 0.5·v2. These sit 120 degrees from v2 and from each
                        // other around the axis, giving a threefold spread.
                        for (int k = 0; k < 3; k++)
                            at.coordlpv[0][k] = sq2d2 * lLPVfromO * (vaaA[k] + v2[k]) + at.coords[k];
                        for (int k = 0; k < 3; k++)
                            at.coordlpv[1][k] = lLPVfromO * (sq2d2 * vaaA[k] - sq3d2 * v1[k] - 0.5 * v2[k]) + at.coords[k];
                        for (int k = 0; k < 3; k++)
                            at.coordlpv[2][k] = lLPVfromO * (sq2d2 * vaaA[k] + sq3d2 * v1[k] - 0.5 * v2[k]) + at.coords[k];

                        at.nlpv = 3;

                        break;

                    case 6:

                        // This is the same construction as case 3, but with the c5722/s5722 pair
                        // and lLPVfromO regardless of element.
                        generateVector(at.coords, at.bond[0].coords, vaaA);
                        generateVector(at.coords, at.bond[1].coords, vabA);

                        for (int k = 0; k < 3; k++)
                            v1[k] = 0.5 * (vaaA[k] + vabA[k]);

                        normalize(v1);

                        for (int k = 0; k < 3; k++)
                            at.coordlpv[0][k] = v1[k] * lLPVfromO + at.coords[k];

                        VcrossV(vaaA, v1, v2);

                        for (int k = 0; k < 3; k++)
                            at.coordlpv[1][k] = (v1[k] * c5722 + v2[k] * s5722) * lLPVfromO + at.coords[k];
                        for (int k = 0; k < 3; k++)
                            at.coordlpv[2][k] = (v1[k] * c5722 - v2[k] * s5722) * lLPVfromO + at.coords[k];

                        at.nlpv = 3;

                        break;

                    case 7:

                        // Only two points are placed, tilted to either side of the outward
                        // bisector by the c20/s20 pair; nothing is placed on the bisector itself.
                        generateVector(at.coords, at.bond[0].coords, vaaA);
                        generateVector(at.coords, at.bond[1].coords, vabA);

                        for (int k = 0; k < 3; k++)
                            v1[k] = 0.5 * (vaaA[k] + vabA[k]);

                        normalize(v1);

                        VcrossV(vaaA, v1, v2);

                        for (int k = 0; k < 3; k++)
                            at.coordlpv[0][k] = (v1[k] * c20 + v2[k] * s20) * lLPVfromO + at.coords[k];
                        for (int k = 0; k < 3; k++)
                            at.coordlpv[1][k] = (v1[k] * c20 - v2[k] * s20) * lLPVfromO + at.coords[k];

                        at.nlpv = 2;

                        break;

                    case 8:

                        // An atom with fewer than two bonds leaves the switch at once and keeps
                        // whatever nlpv and coordlpv already held.
                        if (at.nb < 2)
                            break;

                        generateVector(at.coords, at.bond[0].coords, vaaA);
                        generateVector(at.coords, at.bond[1].coords, vabA);

                        for (int k = 0; k < 3; k++)
                            v1[k] = 0.5 * (vaaA[k] + vabA[k]);

                        normalize(v1);

                        VcrossV(vaaA, v1, v2);

                        // This matches case 7, but with the c75/s75 pair and the sulphur length
                        // lLPVfromS.
                        for (int k = 0; k < 3; k++)
                            at.coordlpv[0][k] = (v1[k] * c75 + v2[k] * s75) * lLPVfromS + at.coords[k];
                        for (int k = 0; k < 3; k++)
                            at.coordlpv[1][k] = (v1[k] * c75 - v2[k] * s75) * lLPVfromS + at.coords[k];

                        at.nlpv = 2;

                        break;

                    case 9:
                    {
                        generateVector(at.coords, at.bond[0].coords, vaaA);
                        // When bond[0] has no other neighbour there is no second-shell atom to
                        // orient the frame. The normalized direction with three equal components
                        // then serves as the reference for the cross products.
                        if (at.bond[0].nb == 1) {
                            vaaab[2] = 0.1;
                            vaaab[1] = 0.1;
                            vaaab[0] = 0.1;
                            normalize(vaaab);
                        } else {
                            for (int k = 0; k < at.bond[0].nb; k++)
                                if (at.bond[0].bond[k] != at)
                                    generateVector(at.bond[0].coords, at.bond[0].bond[k].coords, vaaab);
                        }

                        VcrossV(vaaA, vaaab, v1);
                        VcrossV(v1, vaaA, v2);

                        // Sulphur uses lLPVfromS and every other element lLPVfromO.
                        switch (at.element) {
                            case eS:
                                d = lLPVfromS;
                                break;
                            default:
                                d = lLPVfromO;
                                break;
                        }

                        // This works like case 5, but the axial part is s195 and the first point's
                        // sideways part is c195. The other two points keep the unit sideways
                        // directions 120 degrees from v2 around the axis.
                        for (int k = 0; k < 3; k++)
                            at.coordlpv[0][k] = d * (s195 * vaaA[k] + c195 * v2[k]) + at.coords[k];
                        for (int k = 0; k < 3; k++)
                            at.coordlpv[1][k] = d * (s195 * vaaA[k] - sq3d2 * v1[k] - 0.5 * v2[k]) + at.coords[k];
                        for (int k = 0; k < 3; k++)
                            at.coordlpv[2][k] = d * (s195 * vaaA[k] + sq3d2 * v1[k] - 0.5 * v2[k]) + at.coords[k];

                        at.nlpv = 3;
                    }
                    break;

                    case 12:
                    {
                        // vaaA, vabA and vacA point from this atom toward its three neighbours.
                        // Their tips lie in one plane, and v3 is the unit normal of that plane,
                        // built from the two edge vectors v1 and v2.
                        generateVector(at.bond[0].coords, at.coords, vaaA);
                        generateVector(at.bond[1].coords, at.coords, vabA);
                        generateVector(at.bond[2].coords, at.coords, vacA);

                        for (int k = 0; k < 3; k++) {
                            v1[k] = vabA[k] - vaaA[k];
                            v2[k] = vacA[k] - vaaA[k];
                        }

                        normalize(v1);
                        normalize(v2);
                        VcrossV(v1, v2, v3);

                        // cosphi = v3·vaaA is the signed distance of that plane from the atom
                        // along v3. If it is positive the neighbours lie on the +v3 side, so the
                        // point goes to -v3, away from them. Otherwise, including the flat case of
                        // exactly 0, the point goes to +v3, in both cases at lLPVfromN.
                        double cosphi = VscalarV(v3, vaaA);

                        if (cosphi > 0.)
                            for (int k = 0; k < 3; k++)
                                at.coordlpv[0][k] = -lLPVfromN * v3[k] + at.coords[k];
                        else
                            for (int k = 0; k < 3; k++)
                                at.coordlpv[0][k] = lLPVfromN * v3[k] + at.coords[k];

                        at.nlpv = 1;

                    }
                    break;

                    case 14:

                        // This is the same construction as case 1, with the sulphur length
                        // lLPVfromS.
                        generateVector(at.bond[0].coords, at.coords, vaaA);
                        for (int k = 0; k < at.bond[0].nb; k++)
                            if (at.bond[0].bond[k] != at)
                                generateVector(at.bond[0].bond[k].coords, at.coords, vabA);

                        VcrossV(vaaA, vabA, v1);
                        VcrossV(vaaA, v1, v2);

                        for (int k = 0; k < 3; k++)
                            at.coordlpv[0][k] = (-sq2d2 * vaaA[k] + sq2d2 * v2[k]) * lLPVfromS + at.coords[k];
                        for (int k = 0; k < 3; k++)
                            at.coordlpv[1][k] = (-sq2d2 * vaaA[k] - sq2d2 * v2[k]) * lLPVfromS + at.coords[k];

                        at.nlpv = 2;

                        break;
                }
            }
        }
    }

    /**
     * This method generates position vectors of each atom from the display
     * coordinates (xm), connecting the atom with the positions of lone pair
     * electrons or attached hydrogen atoms. The position vectors are stored in
     * the atoms themselves and can be regarded as attributes of the atom.
     * <p>
     * NOTE: This method is very similar to
     * {@link #generateAtomicVectors() generateAtomicVectors} with only changed
     * variables.
     */

    public static void atomicVectors() {

        // One set of scratch arrays serves all atoms here too, so values carry over between atoms
        // until overwritten.
        double[] v = new double[3];
        double[] v1 = new double[3];
        double[] v2 = new double[3];
        double[] v3 = new double[3];

        double[] vaaA = new double[3];
        double[] vabA = new double[3];
        double[] vacA = new double[3];
        double[] vaaab = new double[3];

        double d;
        Atom at;

        // Every branch and case follows generateAtomicVectors step for step, but reads xm instead
        // of coords and writes xhev, xhpv and xlpv. It updates the same nhev, nhpv and nlpv
        // counters, so whichever of the two methods ran last decides those counts.
        for (int n = 0; n < BioX.atom.size(); n++) {
            at = BioX.atom.get(n);

            if (at.DonAcc < 0) {

                generateVector(at.xm, at.bond[0].xm, v);

                switch (at.bond[0].element) {
                    case eO:
                        d = lHEVfromO;
                        break;
                    case eN:
                        d = lHEVfromN;
                        break;
                    case eS:
                        d = lHEVfromS;
                        break;
                    default:
                        d = lHEVfromO;
                        break;
                }

                for (int k = 0; k < 3; k++)
                    at.xhev[k] = v[k] * d + at.xm[k];

                at.nhev = 1;

            } else if ((at.DonAcc == 0 || at.DonAcc == 13) && at.nb == 1) {

                generateVector(at.xm, at.bond[0].xm, v);

                switch (at.element) {
                    case eC:
                        d = lHPVfromC;
                        break;
                    case eN:
                        d = lHPVfromN;
                        break;
                    case eO:
                        d = lHPVfromO;
                        break;
                    case eF:
                        d = lHPVfromF;
                        break;
                    case eCL:
                        d = lHPVfromCl;
                        break;
                    case eBR:
                        d = lHPVfromBr;
                        break;
                    case eI:
                        d = lHPVfromI;
                        break;
                    default:
                        d = lHPVfromH;
                        break;
                }

                for (int k = 0; k < 3; k++)
                    at.xhpv[k] = v[k] * d + at.xm[k];

                at.nhpv = 1;

            } else if (at.DonAcc > 0) {

                // A DonAcc above 0 with no case here, such as 13, leaves xlpv and nlpv untouched.
                switch (at.DonAcc) {

                    case 1:

                        generateVector(at.bond[0].xm, at.xm, vaaA);

                        for (int k = 0; k < at.bond[0].nb; k++)
                            if (at.bond[0].bond[k] != at)
                                generateVector(at.bond[0].bond[k].xm, at.xm, vabA);

                        VcrossV(vaaA, vabA, v1);
                        VcrossV(vaaA, v1, v2);

                        for (int k = 0; k < 3; k++)
                            at.xlpv[0][k] = (-sq2d2 * vaaA[k] + sq2d2 * v2[k]) * lLPVfromO + at.xm[k];
                        for (int k = 0; k < 3; k++)
                            at.xlpv[1][k] = (-sq2d2 * vaaA[k] - sq2d2 * v2[k]) * lLPVfromO + at.xm[k];

                        at.nlpv = 2;

                        break;

                    case 2:

                        generateVector(at.bond[0].xm, at.xm, vaaA);

                        for (int k = 0; k < at.bond[0].nb; k++)
                            if (at.bond[0].bond[k] != at && at.bond[0].bond[k].DonAcc == 2)
                                generateVector(at.bond[0].bond[k].xm, at.xm, vabA);

                        VcrossV(vaaA, vabA, v1);
                        VcrossV(vaaA, v1, v2);

                        for (int k = 0; k < 3; k++)
                            at.xlpv[0][k] = (-0.5 * vaaA[k] + sq3d2 * v2[k]) * lLPVfromO + at.xm[k];
                        for (int k = 0; k < 3; k++)
                            at.xlpv[1][k] = (-0.5 * vaaA[k] - sq3d2 * v2[k]) * lLPVfromO + at.xm[k];

                        at.nlpv = 2;

                        break;

                    case 3:
                    {
                        generateVector(at.xm, at.bond[0].xm, vaaA);
                        generateVector(at.xm, at.bond[1].xm, vabA);

                        for (int k = 0; k < 3; k++)
                            v1[k] = 0.5 * (vaaA[k] + vabA[k]);

                        normalize(v1);

                        switch (at.element) {
                            case eN:
                                d = lLPVfromN;
                                break;
                            default:
                                d = lLPVfromO;
                                break;
                        }

                        for (int k = 0; k < 3; k++)
                            at.xlpv[0][k] = v1[k] * d + at.xm[k];

                        VcrossV(vaaA, v1, v2);

                        for (int k = 0; k < 3; k++)
                            at.xlpv[1][k] = (v1[k] * c5475 + v2[k] * s5475) * d + at.xm[k];
                        for (int k = 0; k < 3; k++)
                            at.xlpv[2][k] = (v1[k] * c5475 - v2[k] * s5475) * d + at.xm[k];

                        at.nlpv = 3;

                    }
                    break;

                    case 4:

                        generateVector(at.xm, at.bond[0].xm, vaaA);
                        generateVector(at.xm, at.bond[1].xm, vabA);

                        for (int k = 0; k < 3; k++)
                            v1[k] = 0.5 * (vaaA[k] + vabA[k]);

                        normalize(v1);

                        for (int k = 0; k < 3; k++)
                            at.xlpv[0][k] = v1[k] * lLPVfromN + at.xm[k];

                        at.nlpv = 1;

                        break;

                    case 5:

                        generateVector(at.xm, at.bond[0].xm, vaaA);
                        for (int k = 0; k < at.bond[0].nb; k++)
                            if (at.bond[0].bond[k] != at)
                                generateVector(at.bond[0].xm, at.bond[0].bond[k].xm, vaaab);

                        VcrossV(vaaA, vaaab, v1);
                        VcrossV(v1, vaaA, v2);

                        for (int k = 0; k < 3; k++)
                            at.xlpv[0][k] = sq2d2 * lLPVfromO * (vaaA[k] + v2[k]) + at.xm[k];
                        for (int k = 0; k < 3; k++)
                            at.xlpv[1][k] = lLPVfromO * (sq2d2 * vaaA[k] - sq3d2 * v1[k] - 0.5 * v2[k]) + at.xm[k];
                        for (int k = 0; k < 3; k++)
                            at.xlpv[2][k] = lLPVfromO * (sq2d2 * vaaA[k] + sq3d2 * v1[k] - 0.5 * v2[k]) + at.xm[k];

                        at.nlpv = 3;

                        break;

                    case 6:

                        generateVector(at.xm, at.bond[0].xm, vaaA);
                        generateVector(at.xm, at.bond[1].xm, vabA);

                        for (int k = 0; k < 3; k++)
                            v1[k] = 0.5 * (vaaA[k] + vabA[k]);

                        normalize(v1);

                        for (int k = 0; k < 3; k++)
                            at.xlpv[0][k] = v1[k] * lLPVfromO + at.xm[k];

                        VcrossV(vaaA, v1, v2);

                        for (int k = 0; k < 3; k++)
                            at.xlpv[1][k] = (v1[k] * c5722 + v2[k] * s5722) * lLPVfromO + at.xm[k];
                        for (int k = 0; k < 3; k++)
                            at.xlpv[2][k] = (v1[k] * c5722 - v2[k] * s5722) * lLPVfromO + at.xm[k];

                        at.nlpv = 3;

                        break;

                    case 7:

                        generateVector(at.xm, at.bond[0].xm, vaaA);
                        generateVector(at.xm, at.bond[1].xm, vabA);

                        for (int k = 0; k < 3; k++)
                            v1[k] = 0.5 * (vaaA[k] + vabA[k]);

                        normalize(v1);

                        VcrossV(vaaA, v1, v2);

                        for (int k = 0; k < 3; k++)
                            at.xlpv[0][k] = (v1[k] * c20 + v2[k] * s20) * lLPVfromO + at.xm[k];
                        for (int k = 0; k < 3; k++)
                            at.xlpv[1][k] = (v1[k] * c20 - v2[k] * s20) * lLPVfromO + at.xm[k];

                        at.nlpv = 2;

                        break;

                    case 8:

                        if (at.nb < 2)
                            break;

                        generateVector(at.xm, at.bond[0].xm, vaaA);
                        generateVector(at.xm, at.bond[1].xm, vabA);

                        for (int k = 0; k < 3; k++)
                            v1[k] = 0.5 * (vaaA[k] + vabA[k]);

                        normalize(v1);

                        VcrossV(vaaA, v1, v2);

                        for (int k = 0; k < 3; k++)
                            at.xlpv[0][k] = (v1[k] * c75 + v2[k] * s75) * lLPVfromS + at.xm[k];
                        for (int k = 0; k < 3; k++)
                            at.xlpv[1][k] = (v1[k] * c75 - v2[k] * s75) * lLPVfromS + at.xm[k];

                        at.nlpv = 2;

                        break;

                    case 9:
                    {
                        generateVector(at.xm, at.bond[0].xm, vaaA);
                        // An isolated bond[0] gets the normalized equal-component direction as the
                        // frame reference, as in generateAtomicVectors.
                        if (at.bond[0].nb == 1) {
                            vaaab[2] = 0.1;
                            vaaab[1] = 0.1;
                            vaaab[0] = 0.1;
                            normalize(vaaab);
                        } else {
                            for (int k = 0; k < at.bond[0].nb; k++)
                                if (at.bond[0].bond[k] != at)
                                    generateVector(at.bond[0].xm, at.bond[0].bond[k].xm, vaaab);
                        }

                        VcrossV(vaaA, vaaab, v1);
                        VcrossV(v1, vaaA, v2);

                        switch (at.element) {
                            case eS:
                                d = lLPVfromS;
                                break;
                            default:
                                d = lLPVfromO;
                                break;
                        }

                        for (int k = 0; k < 3; k++)
                            at.xlpv[0][k] = d * (s195 * vaaA[k] + c195 * v2[k]) + at.xm[k];
                        for (int k = 0; k < 3; k++)
                            at.xlpv[1][k] = d * (s195 * vaaA[k] - sq3d2 * v1[k] - 0.5 * v2[k]) + at.xm[k];
                        for (int k = 0; k < 3; k++)
                            at.xlpv[2][k] = d * (s195 * vaaA[k] + sq3d2 * v1[k] - 0.5 * v2[k]) + at.xm[k];

                        at.nlpv = 3;
                    }
                    break;

                    case 12:
                    {
                        generateVector(at.bond[0].xm, at.xm, vaaA);
                        generateVector(at.bond[1].xm, at.xm, vabA);
                        generateVector(at.bond[2].xm, at.xm, vacA);

                        for (int k = 0; k < 3; k++) {
                            v1[k] = vabA[k] - vaaA[k];
                            v2[k] = vacA[k] - vaaA[k];
                        }

                        normalize(v1);
                        normalize(v2);
                        VcrossV(v1, v2, v3);

                        double cosphi = VscalarV(v3, vaaA);

                        if (cosphi > 0.)
                            for (int k = 0; k < 3; k++)
                                at.xlpv[0][k] = -lLPVfromN * v3[k] + at.xm[k];
                        else
                            for (int k = 0; k < 3; k++)
                                at.xlpv[0][k] = lLPVfromN * v3[k] + at.xm[k];

                        at.nlpv = 1;

                    }
                    break;

                    case 14:

                        generateVector(at.bond[0].xm, at.xm, vaaA);
                        for (int k = 0; k < at.bond[0].nb; k++)
                            if (at.bond[0].bond[k] != at)
                                generateVector(at.bond[0].bond[k].xm, at.xm, vabA);

                        VcrossV(vaaA, vabA, v1);
                        VcrossV(vaaA, v1, v2);

                        for (int k = 0; k < 3; k++)
                            at.xlpv[0][k] = (-sq2d2 * vaaA[k] + sq2d2 * v2[k]) * lLPVfromS + at.xm[k];
                        for (int k = 0; k < 3; k++)
                            at.xlpv[1][k] = (-sq2d2 * vaaA[k] - sq2d2 * v2[k]) * lLPVfromS + at.xm[k];

                        at.nlpv = 2;

                        break;
                }
            }
        }
    }

    /**
     * This aux. method is to find and mark atoms that can be addressed by atoms
     * of chemical bonds of the model indirectly.
     * <p>
     * That is, in the graph of atoms and chemical bonds the atom in question
     * can be reached by bonds other than directly via the bond to be rotated.
     * 
     * @param nat
     *            The start atom from which the list is going to be computed.
     */
    public static void connected(Atom nat) {
        Atom aat;

        // Once ringFlag is set, every further call returns at once, so the whole recursion unwinds
        // soon after the first ring is found.
        if (!BioX.ringFlag) {
            // Each call scans the whole atom list and looks at each bond once, from its end with
            // the smaller atNum, keeping only bonds that touch nat. One search therefore costs a
            // full scan for every atom it reaches.
            for (int n = 0; n < BioX.atom.size(); n++) {
                Atom at = BioX.atom.get(n);

                for (int i = 0; i < at.nb; i++) {
                    if (at.bond[i].atNum > at.atNum) {
                        if (at == nat || at.bond[i] == nat) {
                            // A searched bond that touches torsAtom2 means torsAtom2 has been
                            // reached from the torsAtom3 side. The only allowed touch is the
                            // central torsAtom2–torsAtom3 bond itself, which is tested in both
                            // orders below.
                            if (at == BioX.torsAtom2 || at.bond[i] == BioX.torsAtom2) {
                                boolean flag = false;
                                if (at == BioX.torsAtom2 && at.bond[i] == BioX.torsAtom3)
                                    flag = true;
                                if (at == BioX.torsAtom3 && at.bond[i] == BioX.torsAtom2)
                                    flag = true;
                                // Any other bond to torsAtom2 proves a second path, so the central
                                // bond lies in a ring.
                                if (!flag) {
                                    BioX.ringFlag = true;
                                    return;
                                }
                            }
                            // The far end of the bond, aat, is marked and searched from in turn.
                            // nat is always marked before the call, so this test passes only for
                            // an unmarked neighbour, and no atom is entered twice. In a chain
                            // 1–2–3–4 with torsAtoms 2 and 3, the search from 3 marks 4 and then
                            // stops without touching 2, so ringFlag stays false.
                            if (!at.atConn || !at.bond[i].atConn) {
                                if (nat == at)
                                    aat = at.bond[i];
                                else
                                    aat = at;
                                aat.atConn = true;
                                connected(aat);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * This method is to find ring bonds, i.e. bonds between two atoms with at
     * least two bonds each, whose second atom can reach the first one by a path
     * other than the bond itself. The signal for such a bond is set in
     * {@link #connected(Atom) connected()}. Ring bonds are collected in
     * BioX.ringBonds.
     */

    public static void assignRingAtoms() {

        Atom atom1 = null, atom2 = null, atom3 = null, atom4 = null, aat;
        Atom at;
        int i, j, k;

        // ringBonds is rebuilt from scratch on each call.
        BioX.ringBonds.clear();

        for (int n = 0; n < BioX.atom.size(); n++) {
            at = BioX.atom.get(n);

            for (i = 0; i < at.nb; i++) {
                // Only bonds between two atoms with at least two bonds each are tested, each once
                // from its lower-numbered end; a bond to a terminal atom cannot close a ring.
                if (at.bond[i].atNum > at.atNum && at.bond[i].nb > 1 && at.nb > 1) {
                    atom2 = at;
                    atom3 = at.bond[i];

                    // atom1 and atom4 become the last neighbours of atom2 and atom3 other than the
                    // bond partner. They only fill torsAtom1 and torsAtom4 and take no part in the
                    // ring test.
                    for (j = 0; j < atom2.nb; j++)
                        if (atom2.bond[j] != atom3)
                            atom1 = atom2.bond[j];
                    for (j = 0; j < atom3.nb; j++)
                        if (atom3.bond[j] != atom2)
                            atom4 = atom3.bond[j];

                    // All atConn marks are cleared and only the two bond atoms are set before each
                    // search. connected() treats marked atoms as already reached, so marks left
                    // from the previous bond would stop the search early.
                    for (k = 0; k < BioX.atom.size(); k++) {
                        aat = BioX.atom.get(k);
                        aat.atConn = false;
                    }

                    // The torsAtom fields and ringFlag are global state read by connected(); after
                    // the loop they keep the values of the last bond tested.
                    BioX.torsAtom1 = atom1;
                    BioX.torsAtom2 = atom2;
                    BioX.torsAtom2.atConn = true;
                    BioX.torsAtom3 = atom3;
                    BioX.torsAtom3.atConn = true;
                    BioX.torsAtom4 = atom4;

                    BioX.ringFlag = false;

                    // In a ring 1–2–3–4–1 with torsAtoms 2 and 3, the search goes 3 → 4 → 1, and
                    // the bond 1–2 then touches torsAtom2 without being the central bond, so
                    // ringFlag is set.
                    connected(BioX.torsAtom3);

                    // A set ringFlag means torsAtom2 was reached from torsAtom3 without the bond
                    // itself, so the pair is stored as a ring bond. Every bond of a six-membered
                    // ring, for example, ends up in the list.
                    if (BioX.ringFlag) {
                        BondList bl = new BondList();
                        bl.at1 = atom2;
                        bl.at2 = atom3;
                        BioX.ringBonds.add(bl);
                    }
                }
            }
        }
    }

    /**
     * This method is to compile the list of angles (three atoms connected by
     * two bonds) in the molecule.
     * <p>
     * The list is needed for some calculations, since many quantities are based
     * on connection information like force fields to name an example.
     */

    public static void angleList() {
        Atom at, aat;
        AngleList pa;

        // An existing list is emptied first so that repeated calls do not accumulate entries.
        if (BioX.angleList != null)
            BioX.angleList.clear();

        for (int n = 0; n < BioX.atom.size(); n++) {
            at = BioX.atom.get(n);

            // Every path at – bond[j] – bond[j].bond[k] is generated from both of its ends;
            // stepping straight back to at is excluded.
            for (int j = 0; j < at.nb; j++)
                for (int k = 0; k < at.bond[j].nb; k++)
                    if (at.bond[j].bond[k] != at) {

                        aat = at.bond[j].bond[k];

                        // Keeping only paths whose last atom has the larger atNum stores each
                        // angle once. For a chain 1–2–3, the path from 1 gives 1–2–3, and the
                        // reverse path from 3 is dropped.
                        if (aat.atNum > at.atNum) {
                            pa = new AngleList();
                            pa.at1 = at;
                            pa.at2 = at.bond[j];
                            pa.at3 = aat;

                            BioX.angleList.add(pa);
                        }
                    }
        }
    }

    /**
     * This method is to compile the list of torsions or torsion angles (four
     * atoms connected by three bonds) in the molecule.
     * <p>
     * The list is needed for some calculations, since many quantities are based
     * on connection information like force fields to name an example.
     */

    public static void torsionList() {
        Atom at, aat;
        TorsionList pt;

        if (BioX.torsionList != null)
            BioX.torsionList.clear();

        for (int n = 0; n < BioX.atom.size(); n++) {
            at = BioX.atom.get(n);

            // Walks every four-atom path at → bond[j] → bond[j].bond[k] → its neighbour, never
            // stepping straight back along the bond just used.
            for (int j = 0; j < at.nb; j++)
                for (int k = 0; k < at.bond[j].nb; k++)
                    if (at.bond[j].bond[k] != at)
                        for (int l = 0; l < at.bond[j].bond[k].nb; l++)
                            if (at.bond[j].bond[k].bond[l] != at.bond[j]) {
                                aat = at.bond[j].bond[k].bond[l];

                                // As in angleList, only the direction whose last atom has the
                                // larger atNum is kept, so the chain 1–2–3–4 yields the single
                                // entry 1–2–3–4.
                                if (aat.atNum > at.atNum) {
                                    pt = new TorsionList();
                                    pt.at1 = at;
                                    pt.at2 = at.bond[j];
                                    pt.at3 = at.bond[j].bond[k];
                                    pt.at4 = aat;

                                    BioX.torsionList.add(pt);
                                }
                            }
        }
    }

    /**
     * This method is to compile the list of named peptide backbone and side
     * chain torsions (four atoms connected by three bonds) into
     * BioX.bondList, sorted by the second atom and with one entry per central
     * bond.
     * <p>
     * Together with the {@link #torsionListLigand() torsionListLigand()}
     * method this method may be seen as an appendix of
     * {@link #torsionList() torsionList()}.
     */

    public static void specialTorsionList() {
        Atom at1, at2, at3, at4;

        // bondList is shared with torsionListLigand. Each of the two methods clears it, so only
        // the result of the last one called remains.
        BioX.bondList.clear();

        // Atoms named Q1 and Q2 are renamed N and C permanently, in both atInputName and
        // atOrigName, so they can take part in the backbone name patterns below.
        for (int n = 0; n < BioX.atom.size(); n++) {
            at1 = BioX.atom.get(n);
            if (at1.atInputName.equals("Q1")) {
                at1.atInputName = "N";
                at1.atOrigName = "N";
            } else if (at1.atInputName.equals("Q2")) {
                at1.atInputName = "C";
                at1.atOrigName = "C";
            }
        }

        // All four-atom paths are enumerated from every start atom, so each chain is walked in
        // both directions and matched purely on atInputName. Residues are not compared, so a
        // pattern such as CA–C–N–CA matches across the bond joining two residues.
        for (int n = 0; n < BioX.atom.size(); n++) {
            at1 = BioX.atom.get(n);
            for (int j = 0; j < at1.nb; j++) {
                at2 = at1.bond[j];
                for (int k = 0; k < at2.nb; k++)
                    if (at2.bond[k] != at1) {

                        at3 = at2.bond[k];
                        for (int l = 0; l < at3.nb; l++)
                            if (at3.bond[l] != at2) {

                                at4 = at3.bond[l];

                                String s1 = at1.atInputName;
                                String s2 = at2.atInputName;
                                String s3 = at3.atInputName;
                                String s4 = at4.atInputName;

                                if (s1.equals("CA") && s2.equals("C") && s3.equals("N") && s4.equals("CA")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("C") && s2.equals("N") && s3.equals("CA") && s4.equals("C")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("N") && s2.equals("CA") && s3.equals("C") && s4.equals("N")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("C") && s2.equals("CA") && s3.equals("CB") && s4.equals("HB1")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("C") && s2.equals("CA") && s3.equals("CB") && s4.equals("CG")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("CA") && s2.equals("CB") && s3.equals("CG") && s4.equals("CD")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("CB") && s2.equals("CG") && s3.equals("CD") && s4.equals("NE")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("CG") && s2.equals("CD") && s3.equals("NE") && s4.equals("CZ")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("CD") && s2.equals("NE") && s3.equals("CZ") && s4.equals("NH1")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("NE") && s2.equals("CZ") && s3.equals("NH1") && s4.equals("HH11")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("NE") && s2.equals("CZ") && s3.equals("NH2") && s4.equals("HH21")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("CA") && s2.equals("CB") && s3.equals("CG") && s4.equals("OD1")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("CB") && s2.equals("CG") && s3.equals("ND2") && s4.equals("HD21")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("C") && s2.equals("CA") && s3.equals("CB") && s4.equals("SG")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("CA") && s2.equals("CB") && s3.equals("SG") && s4.equals("HG")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("CB") && s2.equals("CG") && s3.equals("CD") && s4.equals("OE1")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("CG") && s2.equals("CD") && s3.equals("NE2") && s4.equals("HE21")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("CA") && s2.equals("CB") && s3.equals("CG") && s4.equals("ND1")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("C") && s2.equals("CA") && s3.equals("CB") && s4.equals("CG1")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("CA") && s2.equals("CB") && s3.equals("CG1") && s4.equals("CD1")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("CB") && s2.equals("CG1") && s3.equals("CD1") && s4.equals("HD11")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("CA") && s2.equals("CB") && s3.equals("CG2") && s4.equals("HG21")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("CA") && s2.equals("CB") && s3.equals("CG") && s4.equals("CD1")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("CB") && s2.equals("CG") && s3.equals("CD1") && s4.equals("HD11")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("CB") && s2.equals("CG") && s3.equals("CD2") && s4.equals("HD21")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("CB") && s2.equals("CG") && s3.equals("CD") && s4.equals("CE")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("CG") && s2.equals("CD") && s3.equals("CE") && s4.equals("NZ")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("CD") && s2.equals("CE") && s3.equals("NZ") && s4.equals("HZ1")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("CA") && s2.equals("CB") && s3.equals("CG") && s4.equals("SD")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("CB") && s2.equals("CG") && s3.equals("SD") && s4.equals("CE")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("CG") && s2.equals("SD") && s3.equals("CE") && s4.equals("HE1")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("C") && s2.equals("CA") && s3.equals("CB") && s4.equals("OG")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("CA") && s2.equals("CB") && s3.equals("OG") && s4.equals("HG")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("C") && s2.equals("CA") && s3.equals("CB") && s4.equals("CG2")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("CA") && s2.equals("CB") && s3.equals("CG2") && s4.equals("HG21")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("CA") && s2.equals("CB") && s3.equals("OG1") && s4.equals("HG1")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("CE1") && s2.equals("CZ") && s3.equals("OH") && s4.equals("HH")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("CA") && s2.equals("CB") && s3.equals("CG1") && s4.equals("HG11")) {
                                    addList(at1, at2, at3, at4);
                                } else if (s1.equals("CA") && s2.equals("CB") && s3.equals("CG2") && s4.equals("HG21")) {
                                    addList(at1, at2, at3, at4);
                                }
                            }
                    }
            }
        }

        // This exchange sort orders entries by at2.atNum. The contents of entries are swapped
        // rather than the entries moved, so after pass n, position n holds the smallest remaining
        // at2.atNum.
        for (int n = 0; n < BioX.bondList.size(); n++) {
            TorsionList pt1 = BioX.bondList.get(n);

            for (int m = n + 1; m < BioX.bondList.size(); m++) {
                TorsionList pt2 = BioX.bondList.get(m);

                if (pt2.at2.atNum < pt1.at2.atNum) {
                    Atom a1 = pt1.at1;
                    Atom a2 = pt1.at2;
                    Atom a3 = pt1.at3;
                    Atom a4 = pt1.at4;

                    pt1.at1 = pt2.at1;
                    pt1.at2 = pt2.at2;
                    pt1.at3 = pt2.at3;
                    pt1.at4 = pt2.at4;

                    pt2.at1 = a1;
                    pt2.at2 = a2;
                    pt2.at3 = a3;
                    pt2.at4 = a4;
                }
            }
        }

        // Entries with the same at2 and at3 describe the same central bond, so all but the first
        // are removed; m-- makes the loop re-read the element that slid into the freed index. The
        // same bond listed as at3–at2 counts as a different entry.
        for (int n = 0; n < BioX.bondList.size(); n++) {
            TorsionList pt1 = BioX.bondList.get(n);

            for (int m = n + 1; m < BioX.bondList.size(); m++) {
                TorsionList pt2 = BioX.bondList.get(m);

                if (pt1.at2.atNum == pt2.at2.atNum && pt1.at3.atNum == pt2.at3.atNum)
                    BioX.bondList.remove(m--);
            }
        }
    }

    /**
     * This method is to add torsions, or torsion angles, to the list.
     * 
     * @param at1
     *            A terminal atom of the torsion angle.
     *
     * @param at2
     *            An atom of the central bond.
     *
     * @param at3
     *            The other atom of the central bond.
     *
     * @param at4
     *            The other terminal atom of the torsion angle.
     *
     */
    private static void addList(Atom at1, Atom at2, Atom at3, Atom at4) {

        // Each call appends a new entry without checking for duplicates; specialTorsionList
        // removes duplicates afterwards.
        TorsionList pt = new TorsionList();
        pt.at1 = at1;
        pt.at2 = at2;
        pt.at3 = at3;
        pt.at4 = at4;

        BioX.bondList.add(pt);
    }

    /**
     * This method is to find rotatable (non-ring) torsion angles of the ligand,
     * chemically not part of the biological macromolecule.
     * <p>
     * Together with the
     * {@link #specialTorsionList() specialTorsionList()} method this
     * method may be seen as an appendix of
     * {@link #torsionList() torsionList()}.
     */

    public static void torsionListLigand() {
        Atom at;
        TorsionList pb;

        // This clears bondList, the same list specialTorsionList fills.
        BioX.bondList.clear();

        for (int n = 0; n < BioX.atom.size(); n++) {
            at = BioX.atom.get(n);

            // The filter applies only to the start atom, which must be outside the peptide, shown,
            // and in a residue not named HET or WAT. Its bond partner is not checked.
            if (!at.isPeptide && at.showIt && !at.atResName.equals("HET")  && !at.atResName.equals("WAT") ) {
                for (int i = 0; i < at.nb; i++) {
                    // Each bond between two non-terminal atoms is tested once, from its
                    // lower-numbered end.
                    if (at.bond[i].atNum > at.atNum && at.bond[i].nb > 1
                            && at.nb > 1) {
                        BioX.torsAtom2 = at;
                        BioX.torsAtom3 = at.bond[i];
                        // The torsion's end atoms are the last neighbours found other than the
                        // central partner.
                        for (int j = 0; j < BioX.torsAtom2.nb; j++)
                            if (BioX.torsAtom2.bond[j] != BioX.torsAtom3)
                                BioX.torsAtom1 = BioX.torsAtom2.bond[j];
                        for (int j = 0; j < BioX.torsAtom3.nb; j++)
                            if (BioX.torsAtom3.bond[j] != BioX.torsAtom2)
                                BioX.torsAtom4 = BioX.torsAtom3.bond[j];

                        // Marks are cleared before each ring search so that no atom counts as
                        // reached from a previous bond's search.
                        for (int m = 0; m < BioX.atom.size(); m++) {
                            Atom aat = BioX.atom.get(m);
                            aat.atConn = false;
                        }

                        BioX.torsAtom2.atConn = true;
                        BioX.torsAtom3.atConn = true;

                        BioX.ringFlag = false;

                        connected(BioX.torsAtom3);

                        // This is the reverse of assignRingAtoms: only bonds with no second path
                        // between their atoms are kept, as rotatable torsions.
                        if (!BioX.ringFlag) {
                            pb = new TorsionList();
                            pb.at1 = BioX.torsAtom1;
                            pb.at2 = BioX.torsAtom2;
                            pb.at3 = BioX.torsAtom3;
                            pb.at4 = BioX.torsAtom4;

                            BioX.bondList.add(pb);
                        }
                    }
                }
            }
        }

        // The entries get the same content-swapping sort by at2.atNum as in specialTorsionList. No
        // duplicate pass is needed, because each bond was tested only once.
        for (int n = 0; n < BioX.bondList.size(); n++) {
            TorsionList pt1 = BioX.bondList.get(n);

            for (int m = n + 1; m < BioX.bondList.size(); m++) {
                TorsionList pt2 = BioX.bondList.get(m);

                if (pt2.at2.atNum < pt1.at2.atNum) {
                    Atom a1 = pt1.at1;
                    Atom a2 = pt1.at2;
                    Atom a3 = pt1.at3;
                    Atom a4 = pt1.at4;

                    pt1.at1 = pt2.at1;
                    pt1.at2 = pt2.at2;
                    pt1.at3 = pt2.at3;
                    pt1.at4 = pt2.at4;

                    pt2.at1 = a1;
                    pt2.at2 = a2;
                    pt2.at3 = a3;
                    pt2.at4 = a4;
                }
            }
        }
    }

    /**
     * This is the main method in BioX's math engine for superposition of
     * molecular models, moving a model called 'fit' to another one called 'ref'
     * using the atoms of both models which were pairwise marked before
     * calling this method.
     * <p>
     * Note that the algorithm is designed for optimizing the atom distances.
     * It does not optimize other properties like non-bonded energy between the
     * model 'fit' and the macromolecule/model 'ref'.
     * <p>
     * If the user has chosen less than three atom pairs, an error is displayed
     * and no further action taken. Otherwise both models are centered on the
     * centers of their chosen atoms and the 'fit' model is rotated onto the
     * 'ref' model. If flag is set, the rotation centers are recalculated with
     * {@link Model#rotationCenters() rotationCenters()} and the fit state is
     * reset.
     */

    public static void calculateFit(boolean flag) {

        Atom at;
        double xc, yc, zc;

        double[] x1 = new double[3];
        double[] x2 = new double[3];
        double[] d = new double[3];

        double[][] b = new double[3][3];
        double[][] r = new double[3][3];
        double[][] u = new double[3][3];
        double[][] z = new double[3][3];
        double[][] v = new double[3][3];

        double cx1, cy1, cz1, cx2, cy2, cz2, cx, cy, cz;
        double ezero;

        // Fewer than three pairs define no rotation, so the run is cancelled and the selection
        // state is reset before anything changes.
        if (BioX.numFit < 3) {
            JOptionPane.showMessageDialog(null, "No or too few atoms clicked !", "Error",
                    JOptionPane.ERROR_MESSAGE);
            // fitting could not start, therefore reset the standard values for
            // new run: reset flags
            BioX.resetFlags();
            BioX.clickAtomFlag = false;
            BioX.clickBondFlag = false;
            BioX.bestFitFlag = false;
            BioX.numFit = 0;
            return;
        }

        // The undo snapshot is taken before any coordinate moves. The early return for a missing
        // partner below comes after this snapshot but before any coordinate changes.
        Model.prepareUndo();

        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++) {
                z[i][j] = 0.;
                b[i][j] = 0.;
                u[i][j] = 0.;
                r[i][j] = 0.;
            }

        cx1 = cy1 = cz1 = 0.;
        cx2 = cy2 = cz2 = 0.;

        // Each atom flagged atFitFrom adds its own position to the first centroid and its atFitTo
        // partner's position to the second. The sums are divided by numFit, so numFit must equal
        // the number of flagged atoms.
        for (int m = 0; m < BioX.atom.size(); m++) {
            at = BioX.atom.get(m);

            if (at.atFitFrom) {
                cx1 += at.coords[0];
                cy1 += at.coords[1];
                cz1 += at.coords[2];

                if (at.atFitTo == null) {
                    JOptionPane.showMessageDialog(null, "No fit atom chosen !", "Error",
                            JOptionPane.ERROR_MESSAGE);
                    // fitting could not start, therefore reset the standard
                    // values for new run: reset flags
                    BioX.resetFlags();
                    BioX.clickAtomFlag = false;
                    BioX.clickBondFlag = false;
                    BioX.bestFitFlag = false;
                    BioX.numFit = 0;
                    return;
                } else {
                    cx2 += at.atFitTo.coords[0];
                    cy2 += at.atFitTo.coords[1];
                    cz2 += at.atFitTo.coords[2];
                }
            }
        }

        cx1 /= (double) BioX.numFit;
        cy1 /= (double) BioX.numFit;
        cz1 /= (double) BioX.numFit;
        cx2 /= (double) BioX.numFit;
        cy2 /= (double) BioX.numFit;
        cz2 /= (double) BioX.numFit;

        // Every atom is shifted. Atoms of the fit part move by the partners' centroid and all
        // others by the flagged atoms' centroid, so both pair sets end centred on the origin, and
        // both models stay there afterwards.
        for (int m = 0; m < BioX.atom.size(); m++) {
            at = BioX.atom.get(m);
            if (at.atPart != BioX.fit) {
                cx = cx1;
                cy = cy1;
                cz = cz1;
            } else {
                cx = cx2;
                cy = cy2;
                cz = cz2;
            }

            at.coords[0] -= cx;
            at.coords[1] -= cy;
            at.coords[2] -= cz;
        }

        ezero = 0.;

        // r accumulates the correlation matrix r[i][j] = sum of x1[i]·x2[j] over all pairs, with
        // x1 from the flagged atom and x2 from its partner.
        for (int m = 0; m < BioX.atom.size(); m++) {
            at = BioX.atom.get(m);
            if (at.atFitFrom) {

                x1[0] = at.coords[0];
                x2[0] = at.atFitTo.coords[0];
                x1[1] = at.coords[1];
                x2[1] = at.atFitTo.coords[1];
                x1[2] = at.coords[2];
                x2[2] = at.atFitTo.coords[2];

                ezero = ezero + x1[0] * x1[0] + x1[1] * x1[1] + x1[2] * x1[2] + x2[0] * x2[0] + x2[1] * x2[1]
                        + x2[2] * x2[2];

                for (int i = 0; i < 3; i++)
                    for (int j = 0; j < 3; j++)
                        r[i][j] = r[i][j] + x1[i] * x2[j];
            }
        }
        ezero *= 0.5;

        // z = rᵀ·r is built in its lower triangle and then mirrored. It is symmetric with
        // non-negative eigenvalues, and its eigenvectors are the right singular vectors of r.
        for (int n = 0; n < 3; n++)
            for (int i = 0; i < 3; i++)
                for (int j = 0; j <= i; j++)
                    z[i][j] = z[i][j] + r[n][i] * r[n][j];

        for (int i = 0; i < 3; i++)
            for (int j = 0; j <= i; j++)
                z[j][i] = z[i][j];

        // eigenvalues sorts the eigenvectors by descending eigenvalue. consist then resets the
        // third column to the cross product of the first two, so v is right-handed.
        eigenvalues(z, v);
        consist(v);

        // Columns 0 and 1 of b are r·v_n. Since r·v_n has length sqrt(lambda_n), dividing by d[n]
        // below makes them the unit directions on the flagged side that match v_n.
        for (int n = 0; n < 2; n++)
            for (int i = 0; i < 3; i++)
                for (int j = 0; j < 3; j++)
                    b[j][n] = b[j][n] + r[j][i] * v[i][n];

        for (int n = 0; n < 2; n++) {
            d[n] = 0.;
            for (int i = 0; i < 3; i++)
                d[n] = d[n] + b[i][n] * b[i][n];
        }

        for (int n = 0; n < 2; n++) {
            d[n] = Math.sqrt(d[n]);
            for (int i = 0; i < 3; i++)
                b[i][n] = b[i][n] / d[n];
        }

        // The third column of b is taken as the cross product of the first two rather than from
        // the smallest eigenvalue. This keeps b right-handed, so the final matrix is a rotation
        // and never a reflection.
        consist(b);

        // u = b·vᵀ maps each v_n onto b_n, rotating the centred partner side onto the centred
        // flagged side in the least-squares sense.
        for (int n = 0; n < 3; n++)
            for (int i = 0; i < 3; i++)
                for (int j = 0; j < 3; j++)
                    u[n][j] = u[n][j] + b[n][i] * v[j][i];

        // Only atoms of the fit part are rotated; the other model stays as it was after the
        // translation.
        for (int m = 0; m < BioX.atom.size(); m++) {
            at = BioX.atom.get(m);
            if (at.atPart == BioX.fit) {
                xc = at.coords[0];
                yc = at.coords[1];
                zc = at.coords[2];

                at.coords[0] = u[0][0] * xc + u[0][1] * yc + u[0][2] * zc;
                at.coords[1] = u[1][0] * xc + u[1][1] * yc + u[1][2] * zc;
                at.coords[2] = u[2][0] * xc + u[2][1] * yc + u[2][2] * zc;
            }
        }

        // With flag set the result is final: the rms over the pairs is logged, rotation centres
        // are recomputed and the fit selection state is cleared. For example, three pairs 0.1, 0.2
        // and 0.2 apart give sqrt(0.09/3) ≈ 0.173. Without flag, the selection and numFit are
        // kept.
        if (flag) {
            // rms deviation of the clicked pairs, logged as superposition logs it
            double rms = 0.;
            for (int m = 0; m < BioX.atom.size(); m++) {
                at = BioX.atom.get(m);
                if (at.atFitFrom) rms += Math.pow(distance(at, at.atFitTo), 2);
            }
            BioX.logText.append(String.format(" rms deviation: %10.4f\n", Math.sqrt(rms / BioX.numFit)));
            Model.rotationCenters();

            // superposition of the models is done, therefore reset the
            // standard values for a new run: reset flags
            BioX.rotCenter = null;
            BioX.clickAtomFlag = false;
            BioX.clickBondFlag = false;
            BioX.bestFitFlag = false;
            BioX.numFit = 0;
            BioX.ref = 0;
            BioX.fit = 0;
            BioX.whichMod = 0;
        }
    }

    /**
     * This method superposes the second half of the atom list onto the first
     * half, atom by atom, and logs the resulting rms deviation.
     */

    public static void superposition() {

        Atom at1, at2;
        double xc, yc, zc;

        double[] x1 = new double[3];
        double[] x2 = new double[3];
        double[] d = new double[3];

        double[][] b = new double[3][3];
        double[][] r = new double[3][3];
        double[][] u = new double[3][3];
        double[][] z = new double[3][3];
        double[][] v = new double[3][3];

        double cx1, cy1, cz1, cx2, cy2, cz2;
        double ezero, rms, dist;
        int ind;

        // The undo snapshot comes first, because both halves of the atom list are moved below.
        Model.prepareUndo();

        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++) {
                z[i][j] = 0.;
                b[i][j] = 0.;
                u[i][j] = 0.;
                r[i][j] = 0.;
            }

        cx1 = cy1 = cz1 = 0.;
        cx2 = cy2 = cz2 = 0.;

        // No selection is used. The list is split at ind = size/2 and atom m is paired with atom
        // ind + m, so 10 atoms give the pairs (0,5) to (4,9). With an odd count, the last atom
        // belongs to no pair.
        ind = BioX.atom.size() / 2;
        int n = ind;
        for (int m = 0; m < ind; m++) {
            at1 = BioX.atom.get(m);
            at2 = BioX.atom.get(n);

            cx1 += at1.coords[0];
            cy1 += at1.coords[1];
            cz1 += at1.coords[2];

            cx2 += at2.coords[0];
            cy2 += at2.coords[1];
            cz2 += at2.coords[2];

            n++;
        }

        cx1 /= (double) ind;
        cy1 /= (double) ind;
        cz1 /= (double) ind;
        cx2 /= (double) ind;
        cy2 /= (double) ind;
        cz2 /= (double) ind;

        // Each half is centred on its own centroid, and only the paired atoms are shifted.
        n = ind;
        for (int m = 0; m < ind; m++) {
            at1 = BioX.atom.get(m);
            at2 = BioX.atom.get(n);

            at1.coords[0] -= cx1;
            at1.coords[1] -= cy1;
            at1.coords[2] -= cz1;

            at2.coords[0] -= cx2;
            at2.coords[1] -= cy2;
            at2.coords[2] -= cz2;

            n++;
        }

        ezero = 0.;

        n = ind;
        for (int m = 0; m < ind; m++) {
            at1 = BioX.atom.get(m);
            at2 = BioX.atom.get(n);
            n++;

            x1[0] = at1.coords[0];
            x2[0] = at2.coords[0];
            x1[1] = at1.coords[1];
            x2[1] = at2.coords[1];
            x1[2] = at1.coords[2];
            x2[2] = at2.coords[2];

            ezero = ezero + x1[0] * x1[0] + x1[1] * x1[1] + x1[2] * x1[2] + x2[0] * x2[0] + x2[1] * x2[1]
                    + x2[2] * x2[2];

            for (int i = 0; i < 3; i++)
                for (int j = 0; j < 3; j++)
                    r[i][j] = r[i][j] + x1[i] * x2[j];
        }
        ezero *= 0.5;

        // The rotation is built as in calculateFit, with the first half as the fixed side.
        for (n = 0; n < 3; n++)
            for (int i = 0; i < 3; i++)
                for (int j = 0; j <= i; j++)
                    z[i][j] = z[i][j] + r[n][i] * r[n][j];

        for (int i = 0; i < 3; i++)
            for (int j = 0; j <= i; j++)
                z[j][i] = z[i][j];

        eigenvalues(z, v);
        consist(v);

        for (n = 0; n < 2; n++)
            for (int i = 0; i < 3; i++)
                for (int j = 0; j < 3; j++)
                    b[j][n] = b[j][n] + r[j][i] * v[i][n];

        for (n = 0; n < 2; n++) {
            d[n] = 0.;
            for (int i = 0; i < 3; i++)
                d[n] = d[n] + b[i][n] * b[i][n];
        }

        for (n = 0; n < 2; n++) {
            d[n] = Math.sqrt(d[n]);
            for (int i = 0; i < 3; i++)
                b[i][n] = b[i][n] / d[n];
        }

        consist(b);

        for (n = 0; n < 3; n++)
            for (int i = 0; i < 3; i++)
                for (int j = 0; j < 3; j++)
                    u[n][j] = u[n][j] + b[n][i] * v[j][i];

        // The rotation is applied to every atom from index ind to the end of the list.
        for (int m = ind; m < BioX.atom.size(); m++) {
            at2 = BioX.atom.get(m);

            xc = at2.coords[0];
            yc = at2.coords[1];
            zc = at2.coords[2];

            at2.coords[0] = u[0][0] * xc + u[0][1] * yc + u[0][2] * zc;
            at2.coords[1] = u[1][0] * xc + u[1][1] * yc + u[1][2] * zc;
            at2.coords[2] = u[2][0] * xc + u[2][1] * yc + u[2][2] * zc;
        }

        // rms is the square root of the mean squared pair distance after the rotation, averaged
        // over the ind pairs.
        int num = 0;
        rms = 0.;

        n = ind;
        for (int m = 0; m < ind; m++) {
            at1 = BioX.atom.get(m);
            at2 = BioX.atom.get(n);
            n++;

            dist = distance(at1, at2);

            rms = rms + dist * dist;
            num++;
        }
        rms = Math.sqrt(rms / (double) num);
        BioX.logText.append(String.format(" rms deviation: %10.4f\n", rms));
    }

    /**
     * This method is to calculate eigenvalues and eigenvectors of a symmetric
     * 3x3 matrix by Jacobi rotations, used inside the
     * {@link #calculateFit(boolean) calculateFit} method.
     * 
     * @param z
     *            The symmetric matrix; on return its diagonal holds the
     *            eigenvalues in descending order.
     *
     * @param v
     *            Receives the eigenvectors as columns.
     */

    private static void eigenvalues(double[][] z, double[][] v) {
        // kRest is the tolerance both for the off-diagonal sum that ends the iteration and for
        // flushing a tiny rotation tangent to 0. kEvSum is the threshold for snapping v to the
        // identity at the end.
        double kRest = 1.e-12, th, ta, t, sum, c, s;
        double zz;
        double kEvSum = 2.99999;

        // v starts as the identity and collects every rotation, so its columns end as the
        // eigenvectors.
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++)
                if (i == j)
                    v[i][j] = 1.;
                else
                    v[i][j] = 0.;

        do {
            // sum measures the off-diagonal part. A sweep over the pairs (0,1), (0,2) and (1,2)
            // runs only while sum is at least kRest, and the loop ends once the value measured
            // before a sweep is no more than kRest.
            sum = Math.abs(z[0][1]) + Math.abs(z[0][2]) + Math.abs(z[1][2]);
            if (sum >= kRest) {
                for (int i = 0; i < 2; i++)
                    for (int j = i + 1; j < 3; j++)
                        if (z[i][j] != 0.) {
                            // th = (z_ii - z_jj) / (2·z_ij), and t is the smaller root of t² +
                            // 2·th·t - 1 = 0, so |t| ≤ 1 and no rotation exceeds 45 degrees. Equal
                            // diagonal entries give th = 0, t = 1 and c = s = 0.7071.
                            th = 0.5 * (z[i][i] - z[j][j]) / z[i][j];
                            ta = Math.sqrt(1. + th * th);

                            if (th < 0.)
                                t = 1. / (th - ta);
                            else
                                t = 1. / (th + ta);

                            if (Math.abs(t) < kRest)
                                t = 0.;

                            // c and s are the cosine and sine of the angle whose tangent is t.
                            c = 1. / Math.sqrt(1. + t * t);
                            s = c * t;

                            // The new z_ii is the transformed diagonal element. z_jj follows from
                            // the trace, which the transform preserves: z_jj + old z_ii - new
                            // z_ii. z_ij is then set to exactly 0.
                            zz = z[i][i];
                            z[i][i] = zz * c * c + 2. * z[i][j] * s * c + z[j][j] * s * s;
                            z[j][j] = z[j][j] - z[i][i] + zz;
                            z[i][j] = 0.;
                            z[j][i] = 0.;

                            // The pair (c, s) / (s, -c) used for v and for the remaining row is a
                            // reflection rather than a proper rotation, so v can end with
                            // determinant -1. The sign check after sorting deals with that.
                            for (int k = 0; k < 3; k++) {
                                zz = v[k][i];
                                v[k][i] = zz * c + v[k][j] * s;
                                v[k][j] = zz * s - v[k][j] * c;
                                if (k != i && k != j) {
                                    zz = z[k][i];
                                    z[i][k] = zz * c + z[k][j] * s;
                                    z[k][i] = z[i][k];
                                    z[j][k] = zz * s - z[k][j] * c;
                                    z[k][j] = z[j][k];
                                }
                            }
                        }
            }
        } while (sum > kRest);

        // A three-element exchange sort puts the largest eigenvalue first. Each swap of diagonal
        // entries also swaps the matching columns of v, so eigenvalues and eigenvectors stay
        // paired.
        for (int i = 0; i < 3; i++)
            for (int j = i + 1; j < 3; j++)
                if (z[i][i] < z[j][j]) {
                    t = z[i][i];
                    z[i][i] = z[j][j];
                    z[j][j] = t;
                    for (int k = 0; k < 3; k++) {
                        t = v[k][i];
                        v[k][i] = v[k][j];
                        v[k][j] = t;
                    }
                }

        // sum is reused for det(v). A negative determinant is made positive by flipping the third
        // column, which remains an eigenvector.
        sum = v[0][0] * v[1][1] * v[2][2] + v[0][1] * v[1][2] * v[2][0] + v[0][2] * v[1][0] * v[2][1]
                - v[0][0] * v[1][2] * v[2][1] - v[0][1] * v[1][0] * v[2][2] - v[0][2] * v[1][1] * v[2][0];

        if (sum < 0.)
            for (int i = 0; i < 3; i++)
                v[i][2] = -v[i][2];

        // If the absolute diagonal values of v add up to at least 2.99999, v is within rounding of
        // a diagonal matrix of ±1 and is replaced by the exact identity. Diagonal magnitudes of
        // 0.999999 each, for example, sum to 2.999997.
        if (Math.abs(v[0][0]) + Math.abs(v[1][1]) + Math.abs(v[2][2]) >= kEvSum)
            for (int i = 0; i < 3; i++)
                for (int j = 0; j < 3; j++)
                    if (i != j)
                        v[i][j] = 0.;
                    else
                        v[i][j] = 1.;

    }

    /**
     * This method is to make the rotation matrix consistent by setting its
     * third column to the cross product of the first two columns, used in the
     * {@link #calculateFit(boolean) calculateFit} method.
     * 
     * @param a
     *            The rotation matrix.
     */

    private static void consist(double[][] a) {
        // Column 2 is set to column 0 × column 1, which for orthonormal first columns is the
        // unique third column giving determinant +1. Only the first two columns are read, and the
        // previous third column is discarded.
        a[0][2] = a[1][0] * a[2][1] - a[2][0] * a[1][1];
        a[1][2] = a[2][0] * a[0][1] - a[0][0] * a[2][1];
        a[2][2] = a[0][0] * a[1][1] - a[1][0] * a[0][1];
    }

    /**
     * This method is to generate a normalized vector out of provided two
     * vectors.
     * 
     * @param vA
     *            Starting vector coordinates.
     *
     * @param vB
     *            Ending vector coordinates.
     *
     * @param vector
     *            The resulting vector.
     */

    public static void generateVector(double[] vA, double[] vB, double[] vector) {
        // Computes vA - vB, the direction from point vB to point vA, scaled to length 1; vA =
        // (3,4,0) and vB = origin give (0.6, 0.8, 0).
        double norm = 0.;

        for (int k = 0; k < 3; k++) {
            vector[k] = vA[k] - vB[k];
            norm += vector[k] * vector[k];
        }

        norm = Math.sqrt(norm);

        // Identical points give the zero vector, which is left as is instead of being divided by
        // zero. The angle and lone-pair code downstream then works with a zero direction.
        if (norm == 0.)
            return;

        for (int k = 0; k < 3; k++)
            vector[k] /= norm;

    }

    /**
     * This method is to create the normalized cross product of two vectors.
     * 
     * @param v1
     *            Starting two vectors.
     *
     * @param v2
     *            (same as above)
     *
     * @param v3
     *            Cross product of v1 and v2, resulting in a third vector
     *            coordinates perpendicular to both.
     */

    private static void VcrossV(double[] v1, double[] v2, double[] v3) {
        // Components are written one at a time while the inputs are still being read, so v3 must
        // be a different array from v1 and v2. For example, (1,0,0) × (0,1,0) = (0,0,1).
        v3[0] = v1[1] * v2[2] - v1[2] * v2[1];
        v3[1] = v1[2] * v2[0] - v1[0] * v2[2];
        v3[2] = v1[0] * v2[1] - v1[1] * v2[0];

        double norm = 0.;
        for (int k = 0; k < 3; k++)
            norm += v3[k] * v3[k];

        norm = Math.sqrt(norm);

        // Parallel or zero inputs give a zero cross product, which is returned as the zero vector
        // without normalizing.
        if (norm == 0.)
            return;

        for (int k = 0; k < 3; k++)
            v3[k] /= norm;
    }

    /**
     * This method is to create a scalar product of two vectors.
     * 
     * @param v1
     *            Starting vector coordinates.
     *
     * @param v2
     *            Ending vector coordinates.
     *
     * @return The scalar product, i.e. the cosine of the angle for unit
     *         vectors.
     */

    public static double VscalarV(double[] v1, double[] v2) {
        // This is a plain dot product, equal to a cosine only when both inputs are unit vectors,
        // as in bondAngle; nothing is normalized here.
        double cosphi = 0;
        for (int i = 0; i < 3; i++)
            cosphi = cosphi + v1[i] * v2[i];
        return cosphi;
    }

    /**
     * Scales v in place to unit length, leaving a zero vector unchanged so callers get zero rather
     * than NaN; (0,3,4) becomes (0, 0.6, 0.8).
     */
    private static void normalize(double[] v) {
        double d = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);

        if (d != 0) {
            v[0] /= d;
            v[1] /= d;
            v[2] /= d;
        }
    }

    /**
     * Puts the unit vector from at2 to at1, taken from coords, into v; this is the Atom form of
     * generateVector used by torsionAngle.
     */
    private static void torsVector(Atom at1, Atom at2, double[] v) {
        v[0] = at1.coords[0] - at2.coords[0];
        v[1] = at1.coords[1] - at2.coords[1];
        v[2] = at1.coords[2] - at2.coords[2];

        normalize(v);
    }

    /**
     * Writes the unnormalized cross product a × b into c. torsionAngle relies on its length being
     * kept, and c must not be the same array as a or b.
     */
    private static void vectProd(double[] a, double[] b, double[] c) {
        c[0] = a[1] * b[2] - a[2] * b[1];
        c[1] = a[2] * b[0] - a[0] * b[2];
        c[2] = a[0] * b[1] - a[1] * b[0];
    }

    /**
     * Returns the dot product of a and b, the same value VscalarV returns.
     */
    public static double scalProd(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }


}
