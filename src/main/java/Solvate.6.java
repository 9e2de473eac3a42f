public class Solvate {
    static DynCoords coords;
    static DynHevcrd hevcrd;
    static DynLpvcrd lpvcrd;
    static DynVect vect;
    /**
     * These are shared scratch matrices for bondrot_1. Each atom's point goes into row 1 of mata
     * and is read back from matc, so calls that use them must not interleave.
     */
    static double[][] mata = new double[5][5];
    static double[][] matc = new double[5][5];
    static double a1, a2, a3;
    static double d1;
    static double xp, yp, zp;

    /**
     * Results are returned through the static fields d1, a1, a2, a3 and xp, yp, zp, so each call
     * overwrites the previous ones. The arrays are indexed from 1 and slot 0 is unused. Any nclass
     * other than 1 to 3 leaves both points at the origin.
     */
    private static void vec_geom(int nclass, int nh, int na, int jlp1, int jlp2) {
        // Calculates characteristics of replacement vector and/or vectors
        //    obtained from original bond orientation.
        // nclass      =  class type
        // = 1  lone pair addition
        // = 2  H atom   addition
        // = 3  two lone pairs
        // nh          =  hevcrd index for original H atom
        // na          =  atomic hevcrd index for vector property definition
        // jlp1,jlp2   =  lpvcrd lp indices defining vector direction
        //
        // Returns:
        // d1          =  replacement distance
        // a1          =  angle at the midpoint between the directions to nh and na
        // a2          =  h-nh-midpoint interior angle
        // a3          =  point2-na-midpoint interior angle
        // xp,yp,zp    =  midpoint of the two points defining the vector

        double[] v1 = new double[4];
        double[] v2 = new double[4];
        double[] v12 = new double[4];
        double[] vp1 = new double[4];
        double[] vp2 = new double[4];
        double x1 = 0.0, y1 = 0.0, z1 = 0.0;
        double x2 = 0.0, y2 = 0.0, z2 = 0.0;
        double dv = 0.0, cos1, cos2, cos3;
        // Degrees per radian, about 57.2958. For example, a cosine of 0 gives 90.
        double tau = 180.0/Math.acos(-1.0);
        d1 = a1 = a2 = a3 = 0.0;
        if (nclass == 1) {
            x1 = hevcrd.get(3 * nh);
            y1 = hevcrd.get(3 * nh + 1);
            z1 = hevcrd.get(3 * nh + 2);
            // lpvcrd holds 9 values per atom: up to three lone-pair points of x,y,z each, selected
            // by a 1-based jlp. Example: na = 2 and jlp2 = 3 give index 18 + 6 = 24.
            x2 = lpvcrd.get((na) * 9 + 3 * ((jlp2) - 1));
            y2 = lpvcrd.get((na) * 9 + 3 * ((jlp2) - 1) + 1);
            z2 = lpvcrd.get((na) * 9 + 3 * ((jlp2) - 1) + 2);
        } else if (nclass == 2) {
            x1 = hevcrd.get(3 * nh);
            y1 = hevcrd.get(3 * nh + 1);
            z1 = hevcrd.get(3 * nh + 2);
            x2 = hevcrd.get(3 * na);
            y2 = hevcrd.get(3 * na + 1);
            z2 = hevcrd.get(3 * na + 2);
        } else if (nclass == 3) {
            x1 = lpvcrd.get((nh) * 9 + 3 * ((jlp1) - 1));
            y1 = lpvcrd.get((nh) * 9 + 3 * ((jlp1) - 1) + 1);
            z1 = lpvcrd.get((nh) * 9 + 3 * ((jlp1) - 1) + 2);
            x2 = lpvcrd.get((na) * 9 + 3 * ((jlp2) - 1));
            y2 = lpvcrd.get((na) * 9 + 3 * ((jlp2) - 1) + 1);
            z2 = lpvcrd.get((na) * 9 + 3 * ((jlp2) - 1) + 2);
        }

        // Find distance and coordinates of midpoint between LPs defining vector
        //  if nclass=1 or Hatoms if nclass=2.

        v12[1] = x1 - x2;
        v12[2] = y1 - y2;
        v12[3] = z1 - z2;
        d1 = Math.sqrt(v12[1] * v12[1] + v12[2] * v12[2] + v12[3] * v12[3]);
        xp = 0.5 * (x1 + x2);
        yp = 0.5 * (y1 + y2);
        zp = 0.5 * (z1 + z2);
        // Get ang nh-midpoint-na
        vp1[1] = xp - coords.get(3 * nh);
        vp1[2] = yp - coords.get(3 * nh + 1);
        vp1[3] = zp - coords.get(3 * nh + 2);
        dv = Math.sqrt(vp1[1] * vp1[1] + vp1[2] * vp1[2] + vp1[3] * vp1[3]);
        for (int k = 1; k <= 3; k++) vp1[k] = vp1[k]/dv;
        vp2[1] = xp - coords.get(3 * na);
        vp2[2] = yp - coords.get(3 * na + 1);
        vp2[3] = zp - coords.get(3 * na + 2);
        dv = Math.sqrt(vp2[1] * vp2[1] + vp2[2] * vp2[2] + vp2[3] * vp2[3]);
        for (int k = 1; k <= 3; k++) vp2[k] = vp2[k]/dv;
        cos1 = 0.0;
        for (int k = 1; k <= 3; k++) cos1 += vp1[k] * vp2[k];
        // Rounding can push a dot product of unit vectors just past ±1, where Math.acos returns
        // NaN. Clamping keeps the angle at 0 or 180.
        if (cos1 > 1.0) cos1 = 1.0;
        else if (cos1 < -1.0) cos1 = -1.0;
        a1 = Math.acos(cos1) * tau;

        // Get ang H-nh-midpoint
        v1[1] = x1 - coords.get(3 * nh);
        v1[2] = y1 - coords.get(3 * nh + 1);
        v1[3] = z1 - coords.get(3 * nh + 2);
        dv = Math.sqrt(v1[1] * v1[1] + v1[2] * v1[2] + v1[3] * v1[3]);
        for (int k = 1; k <= 3; k++) v1[k] = v1[k]/dv;
        cos2 = 0.0;
        for (int k = 1; k <= 3; k++) cos2 += v1[k] * vp1[k];
        if (cos2 > 1.0) cos2 = 1.0;
        else if (cos2 < -1.0) cos2 = -1.0;
        a2 = Math.acos(cos2) * tau;

        // Get ang point2-na-midpoint
        v2[1] = x2 - coords.get(3 * na);
        v2[2] = y2 - coords.get(3 * na + 1);
        v2[3] = z2 - coords.get(3 * na + 2);
        dv = Math.sqrt(v2[1] * v2[1] + v2[2] * v2[2] + v2[3] * v2[3]);
        for (int k = 1; k <= 3; k++) v2[k] = v2[k]/dv;
        cos3 = 0.0;
        for (int k = 1; k <= 3; k++) cos3 += v2[k] * vp2[k];
        if (cos3 > 1.0) cos3 = 1.0;
        else if (cos3 < -1.0) cos3 = -1.0;
        a3 = Math.acos(cos3) * tau;
    }

    /**
     * Only atoms nmin to nmax are moved, and coords is never written. The target and origin stay
     * in vect slots 0-2 and 3-5. Points are row vectors multiplied on the right, so translations
     * sit in row 4.
     */
    static void bondrot_1(int nstack, int norig, int ntarg, int nmin, int nmax,
                          double rx, double ry, double rz) {
        // Rotate coordinates nmin to nmax about the axis defined by the
        // origin atom (norig) and the target atom (ntarg); results go to vect.
        // If nstack != 0 the rotated atoms are left in the bond-axis frame.
        // rx, ry, rz  =  rotation angles in degrees about the X, Y and Z axes.

        double[][] matt;
        double[][] matti, matr1, matr1i, matr2, matr2i, matx, maty, matz;
        double b1, a, b, c, v, vl, tau, rotx, roty, rotz;

        matt = new double[5][5];
        matti = new double[5][5];
        matr1 = new double[5][5];
        matr1i = new double[5][5];
        matr2 = new double[5][5];
        matr2i = new double[5][5];
        matx = new double[5][5];
        maty = new double[5][5];
        matz = new double[5][5];

        tau = 180.0/Math.acos(-1.0);
        rotx = rx/tau;
        roty = ry/tau;
        rotz = rz/tau;
        // Put initial coordinates in vect:
        for (int m = 0; m <= 2; m++) {
            vect.put(3 + m, coords.get(3 * norig + m));// origin atom, vect[3],vect[4],vect[5]
        }
        for (int m = 0; m <= 2; m++) {
            vect.put(m, coords.get(3 * ntarg + m));// target axis, vect[0],vect[1],vect[2]
        }
        // Aux atoms, starting at vect[3*(nmin+1)]
        for (int n = nmin; n <= nmax; n++) {// nth atom
            for (int m = 0; m <= 2; m++) {// x,y,z
                vect.put(3 * (n + 1) + m, coords.get(3 * n + m));
            }
        }
        // T: translation of the origin atom to (0,0,0)
        matt[1][1] = 1.0;
        matt[1][2] = 0.0;
        matt[1][3] = 0.0;
        matt[1][4] = 0.0;
        matt[2][1] = 0.0;
        matt[2][2] = 1.0;
        matt[2][3] = 0.0;
        matt[2][4] = 0.0;
        matt[3][1] = 0.0;
        matt[3][2] = 0.0;
        matt[3][3] = 1.0;
        matt[3][4] = 0.0;
        matt[4][1] = -vect.get(3);
        matt[4][2] = -vect.get(4);
        matt[4][3] = -vect.get(5);
        matt[4][4] = 1.0;
        // Ti: reverse translation
        matti[1][1] = 1.0;
        matti[1][2] = 0.0;
        matti[1][3] = 0.0;
        matti[1][4] = 0.0;
        matti[2][1] = 0.0;
        matti[2][2] = 1.0;
        matti[2][3] = 0.0;
        matti[2][4] = 0.0;
        matti[3][1] = 0.0;
        matti[3][2] = 0.0;
        matti[3][3] = 1.0;
        matti[3][4] = 0.0;
        matti[4][1] = vect.get(3);
        matti[4][2] = vect.get(4);
        matti[4][3] = vect.get(5);
        matti[4][4] = 1.0;

        // The origin and target atoms must be at different positions, otherwise vl is 0 and every
        // matrix below becomes NaN.
        vl = Math.sqrt(Math.pow(vect.get(0) - vect.get(3), 2) + Math.pow(vect.get(1) - vect.get(4), 2) + Math.pow(vect.get(2) - vect.get(5), 2));
        // vl: distance of origin and target atom
        a = (vect.get(0) - vect.get(3)) / vl; // unit vector from origin to target
        b = (vect.get(1) - vect.get(4)) / vl;
        c = (vect.get(2) - vect.get(5)) / vl;
        // v must be nonzero. A bond parallel to the x axis gives v = 0 and a division by zero in
        // r1.
        b1 = Math.sqrt(b * b + c * c);
        v = b1;

        //----------------------------------------
        //  r1: rotation about the x axis bringing the bond into the xz plane
        //----------------------------------------
        matr1[1][1] = 1.0;
        matr1[1][2] = 0.0;
        matr1[1][3] = 0.0;
        matr1[1][4] = 0.0;
        matr1[2][1] = 0.0;
        matr1[2][2] = c / v;
        matr1[2][3] = b / v;
        matr1[2][4] = 0.0;
        matr1[3][1] = 0.0;
        matr1[3][2] = -b / v;
        matr1[3][3] = c / v;
        matr1[3][4] = 0.0;
        matr1[4][1] = 0.0;
        matr1[4][2] = 0.0;
        matr1[4][3] = 0.0;
        matr1[4][4] = 1.0;
        //  r1i: reverse rotation
        matr1i[1][1] = 1.0;
        matr1i[1][2] = 0.0;
        matr1i[1][3] = 0.0;
        matr1i[1][4] = 0.0;
        matr1i[2][1] = 0.0;
        matr1i[2][2] = c / v;
        matr1i[2][3] = -b / v;
        matr1i[2][4] = 0.0;
        matr1i[3][1] = 0.0;
        matr1i[3][2] = b / v;
        matr1i[3][3] = c / v;
        matr1i[3][4] = 0.0;
        matr1i[4][1] = 0.0;
        matr1i[4][2] = 0.0;
        matr1i[4][3] = 0.0;
        matr1i[4][4] = 1.0;
        //----------------------------------------
        //  r2: rotation about the y axis aligning the bond with +z
        //----------------------------------------
        matr2[1][1] = v;
        matr2[1][2] = 0.0;
        matr2[1][3] = a;
        matr2[1][4] = 0.0;
        matr2[2][1] = 0.0;
        matr2[2][2] = 1.0;
        matr2[2][3] = 0.0;
        matr2[2][4] = 0.0;
        matr2[3][1] = -a;
        matr2[3][2] = 0.0;
        matr2[3][3] = v;
        matr2[3][4] = 0.0;
        matr2[4][1] = 0.0;
        matr2[4][2] = 0.0;
        matr2[4][3] = 0.0;
        matr2[4][4] = 1.0;
        //------r2 reverse rotation
        matr2i[1][1] = v;
        matr2i[1][2] = 0.0;
        matr2i[1][3] = -a;
        matr2i[1][4] = 0.0;
        matr2i[2][1] = 0.0;
        matr2i[2][2] = 1.0;
        matr2i[2][3] = 0.0;
        matr2i[2][4] = 0.0;
        matr2i[3][1] = a;
        matr2i[3][2] = 0.0;
        matr2i[3][3] = v;
        matr2i[3][4] = 0.0;
        matr2i[4][1] = 0.0;
        matr2i[4][2] = 0.0;
        matr2i[4][3] = 0.0;
        matr2i[4][4] = 1.0;
        //----------------------------------------
        //  r3: rotation about +xaxis
        //----------------------------------------
        matx[1][1] = 1.0;
        matx[1][2] = 0.0;
        matx[1][3] = 0.0;
        matx[1][4] = 0.0;
        matx[2][1] = 0.0;
        matx[2][2] = Math.cos(rotx);
        matx[2][3] = Math.sin(rotx);
        matx[2][4] = 0.0;
        matx[3][1] = 0.0;
        matx[3][2] = -Math.sin(rotx);
        matx[3][3] = Math.cos(rotx);
        matx[3][4] = 0.0;
        matx[4][1] = 0.0;
        matx[4][2] = 0.0;
        matx[4][3] = 0.0;
        matx[4][4] = 1.0;
        //----------------------------------------
        //  r3: rotation about +y axis
        //----------------------------------------
        maty[1][1] = Math.cos(roty);
        maty[1][2] = 0.0;
        maty[1][3] = -Math.sin(roty);
        maty[1][4] = 0.0;
        maty[2][1] = 0.0;
        maty[2][2] = 1.0;
        maty[2][3] = 0.0;
        maty[2][4] = 0.0;
        maty[3][1] = Math.sin(roty);
        maty[3][2] = 0.0;
        maty[3][3] = Math.cos(roty);
        maty[3][4] = 0.0;
        maty[4][1] = 0.0;
        maty[4][2] = 0.0;
        maty[4][3] = 0.0;
        maty[4][4] = 1.0;
        //----------------------------------------
        //  r3: rotation about the +z axis (the bond axis), rotz
        //----------------------------------------
        matz[1][1] = Math.cos(rotz);
        matz[1][2] = Math.sin(rotz);
        matz[1][3] = 0.0;
        matz[1][4] = 0.0;
        matz[2][1] = -Math.sin(rotz);
        matz[2][2] = Math.cos(rotz);
        matz[2][3] = 0.0;
        matz[2][4] = 0.0;
        matz[3][1] = 0.0;
        matz[3][2] = 0.0;
        matz[3][3] = 1.0;
        matz[3][4] = 0.0;
        matz[4][1] = 0.0;
        matz[4][2] = 0.0;
        matz[4][3] = 0.0;
        matz[4][4] = 1.0;


        //-----------------------------
        // loop over atoms
        //-----------------------------
        for (int n = nmin; n <= nmax; n++) {
            // vect atom as row vector
            mata[1][1] = vect.get(3 * (n + 1));// x
            mata[1][2] = vect.get(3 * (n + 1) + 1);// y
            mata[1][3] = vect.get(3 * (n + 1) + 2);// z
            mata[1][4] = 1.0;// x,y,z,1
            mata[2][1] = 0.0;
            mata[2][2] = 0.0;
            mata[2][3] = 0.0;
            mata[2][4] = 0.0;// empty
            mata[3][1] = 0.0;
            mata[3][2] = 0.0;
            mata[3][3] = 0.0;// empty
            mata[3][4] = 0.0;
            mata[4][1] = 0.0;
            mata[4][2] = 0.0;
            mata[4][3] = 0.0;// empty
            mata[4][4] = 0.0;
            mat_mul(matt);
            savec();// translation first
            mat_mul(matr1);
            savec();
            mat_mul(matr2);
            savec();
            if (rotx != 0.0) {
                mat_mul(matx);
                savec();
            }
            if (roty != 0.0) {
                mat_mul(maty);
                savec();
            }
            if (rotz != 0.0) {
                mat_mul(matz);
                savec();
            }

            // The steps are undone in reverse order: r2, then r1, then the translation. With
            // nstack != 0 the atoms stay in the frame where the origin atom is at (0,0,0) and the
            // bond runs along +z.
            if (nstack == 0) {
                mat_mul(matr2i);
                savec();
                mat_mul(matr1i);
                savec();
                mat_mul(matti);
            }

            vect.put(3 * (n + 1), matc[1][1]);// rotated
            vect.put(3 * (n + 1) + 1, matc[1][2]);
            vect.put(3 * (n + 1) + 2, matc[1][3]);
        }
    }

    /**
     * Rotates about the line from norig toward ntarg and writes the result straight into coords,
     * unlike bondrot_1. A positive rotz is right-handed about that direction, the same sense as
     * matz in bondrot_1. The two atoms must not coincide, or vl is 0.
     */
    private static void bondrot_2(int norig, int ntarg, int nmin, int nmax, double rotz) {
        double[] vec = new double[5], rvec = new double[5];
        double[][] m = new double[5][5];
        double x, y, z, a, b, c;
        double cost, sint, ab, bb2, ac, cc2, bc, ccost, u, w, v2, t, vl, tau;
        int i, j, k, n, nvar;

        tau = 180.0/Math.acos(-1.0);
        t = rotz/tau;
        // Rotate coordinates nmin to nmax by t radians (rotz degrees),
        //     around the bond axis defined by origin atom norig and target atom ntarg.
        x = coords.get(3 * norig);
        y = coords.get(3 * norig + 1);
        z = coords.get(3 * norig + 2);
        a = coords.get(3 * ntarg) - x;
        b = coords.get(3 * ntarg + 1) - y;
        c = coords.get(3 * ntarg + 2) - z;
        vl = Math.sqrt(a * a + b * b + c * c);
        a = a / vl;
        b = b / vl;
        c = c / vl;
        // For a unit axis b² + c² = 1 - a², which is the weight of cos t in the x diagonal term.
        v2 = b * b + c * c;
        ab = a * b;
        ac = a * c;
        bc = b * c;
        // With rotz = 0, cost = 1 and ccost = sint = 0, so m is the identity with no translation.
        ccost = 1.0 - (cost = Math.cos(t));
        bb2 = 1.0 - b * b;
        cc2 = 1.0 - c * c;
        m[1][1] = a * a + v2 * cost;
        m[2][2] = b * b + bb2 * cost;
        m[3][3] = c * c + cc2 * cost;
        m[4][4] = 1.0;
        sint = Math.sin(t);
        u = ab * ccost;
        w = c * sint;
        m[2][1] = u - w;
        m[1][2] = u + w;
        u = ac * ccost;
        w = b * sint;
        m[3][1] = u + w;
        m[1][3] = u - w;
        u = bc * ccost;
        w = a * sint;
        m[3][2] = u - w;
        m[2][3] = u + w;
        // Row 4 moves the rotation centre from (0,0,0) to the origin atom (x,y,z), so points on
        // the axis stay where they are. Example: an axis along z gives m[4][1] = x(1 - cos t) + y
        // sin t, which brings x' back to x for the point (x,y,z).
        m[4][1] = ccost * (x * v2 - y * ab - z * ac) - sint * (z * b - y * c);
        m[4][2] = ccost * (-x * ab + y * bb2 - z * bc) - sint * (x * c - z * a);
        m[4][3] = ccost * (-x * ac - y * bc + z * cc2) - sint * (y * a - x * b);
        // Atoms nmin..nmax are mapped to n = 1..nvar, and if nmax < nmin nothing moves. Column 4
        // of m keeps its zero initial values apart from m[4][4], so rvec[4] stays 1.
        nvar = nmax - nmin + 1;
        for (n = 1; n <= nvar; n++) {
            for (i = 1; i <= 3; i++) {
                vec[i] = coords.get(3 * (n + nmin - 1) + (i - 1));
            }
            vec[4] = 1.0;
            for (k = 1; k <= 4; k++) {
                rvec[k] = 0.0;
                for (j = 1; j <= 4; j++) {
                    rvec[k] = rvec[k] + vec[j] * m[j][k];
                }
            }
            for (i = 1; i <= 3; i++) {
                coords.put(3 * (n + nmin - 1) + (i - 1), rvec[i]);
            }
        }
    }

}
