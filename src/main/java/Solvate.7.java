public class Solvate {
    static DynArnam arnam;
    static DynArnum arnum;
    static DynArlab arlab;
    static DynCoords coords;
    static DynZone zone;
    static int numAtoms;

    static DynBonds bonds;
    static int numBonds;

    static int nhev, nhpv, nlpv, nnw;
    static int ilp;
    static int lastAtomNum;
    static DynLpvcrd lpvcrd;
    static DynVect vect;

    static double[][] mata = new double[5][5], matc = new double[5][5];
    static double a2, d1, dvlp;
    static double bondAng1 = 0.0;

/************************************************************/
    private static void megeom3(int nm, int na, int nlp) {
        // find the lone pair vector of atom na closest in direction to atom nm
        double[] vma = new double[3], val = new double[3];
        double xm, ym, zm, xa, ya, za;
        double dv, ca;
        // This is 180/π (about 57.2958) and turns radians into degrees.
        double tau = 180.0/Math.acos(-1.0);

        // Results are left in statics. d1 is the distance from na to nm, dvlp is the smallest
        // angle in degrees, and ilp is the 1-based index of that lone pair. With nlp of 1 or less,
        // only the first pair is tested.
        d1 = 0.0;
        dvlp = 0.0;
        ilp = 0;

        // hev-hpv direction
        xm = coords.get(3*nm);
        ym = coords.get(3*nm+1);
        zm = coords.get(3*nm+2);
        xa = coords.get(3*na);
        ya = coords.get(3*na+1);
        za = coords.get(3*na+2);
        vma[0] = xm-xa;
        vma[1] = ym-ya;
        vma[2] = zm-za;
        // If nm and na coincide, dv is 0 and the direction becomes NaN.
        dv = Math.sqrt(vma[0]*vma[0] + vma[1]*vma[1] + vma[2]*vma[2]);
        d1 = dv;
        for (int k=0; k<3; k++)
            vma[k] /= dv;

        // lpv1-hev direction
        val[0] = lpvcrd.get(9*na) - xa;
        val[1] = lpvcrd.get(9*na+1) - ya;
        val[2] = lpvcrd.get(9*na+2) - za;
        dv = Math.sqrt(val[0]*val[0] + val[1]*val[1] + val[2]*val[2]);
        for (int k=0; k<3; k++)
            val[k] /= dv;
        ca = 0.0;
        for (int k=0; k<3; k++)
            ca += vma[k]*val[k];
        // Rounding can push the dot product of two unit vectors just past ±1, and acos would then
        // return NaN.
        if (ca > 1.0)
            ca = 1.0;
        else if (ca < -1.0)
            ca = -1.0;
        dvlp = Math.acos(ca)*tau;
        ilp = 1;

        if (nlp > 1) {
            // lpv2-hev direction
            val[0] = lpvcrd.get(9*na+3) - xa;
            val[1] = lpvcrd.get(9*na+4) - ya;
            val[2] = lpvcrd.get(9*na+5) - za;
            dv = Math.sqrt(val[0]*val[0] + val[1]*val[1] + val[2]*val[2]);
            for (int k=0; k<3; k++)
                val[k] /= dv;
            ca = 0.0;
            for (int k=0; k<3; k++)
                ca += vma[k]*val[k];
            if (ca > 1.0)
                ca = 1.0;
            else if (ca < -1.0)
                ca = -1.0;

            // This local a2 hides the static a2, so the static field keeps its value.
            double a2 = Math.acos(ca)*tau;
            if (a2 < dvlp) {
                dvlp = a2;
                ilp = 2;
            }
        }

        if (nlp > 2) {
            // lpv3-hev direction
            val[0] = lpvcrd.get(9*na+6) - xa;
            val[1] = lpvcrd.get(9*na+7) - ya;
            val[2] = lpvcrd.get(9*na+8) - za;
            dv = Math.sqrt(val[0]*val[0] + val[1]*val[1] + val[2]*val[2]);
            for (int k=0; k<3; k++)
                val[k] /= dv;
            ca = 0.0;
            for (int k=0; k<3; k++)
                ca += vma[k]*val[k];
            if (ca > 1.0)
                ca = 1.0;
            else if (ca < -1.0)
                ca = -1.0;
            double a2 = Math.acos(ca)*tau;
            if (a2 < dvlp) {
                dvlp = a2;
                ilp = 3;
            }
        }
    }

    private static void wat_ori_2(int nclass, int n1) {
        // orient the new water towards atom n1
        double tau = 180.0/Math.acos(-1.0);
        double rotx, roty, rotz;
        double sign1, sign2;
        int norig, ntarg, nmin, nmax;
        int nlx;

        if (nclass == 1) {
            // The new water block ends at numAtoms, and atom numAtoms-5 is the rotation origin.
            // Class 1 aims point numAtoms-2, and class 2 aims point numAtoms-4.
            norig = numAtoms-5;
            ntarg = n1;
            nlx = numAtoms-2;
            nmin = nlx;
            nmax = nlx;
            rotx = 0.0;
            roty = 0.0;
            rotz = 0.0;
            bondrot_1(1, norig, ntarg, nmin, nmax, rotx, roty, rotz);
            // The signs come from the quadrant of point nlx in the x-y plane of vect, as left by
            // the first bondrot_1 call.
            if (vect.get(3*(nlx+1))>0.0) {
                if (vect.get(3*(nlx+1)+1)>0.0) {
                    sign1 = -1.0;
                    sign2 = -1.0;
                } else {
                    sign1 = 1.0;
                    sign2 = -1.0;
                }
            } else {
                if (vect.get(3*(nlx+1)+1)>0.0) {
                    sign1 = 1.0;
                    sign2 = 1.0;  
                } else {
                    sign1 = -1.0;
                    sign2 = 1.0;
                }
            }
            // The origin atom numAtoms-5 is excluded, so only the five points after it are
            // rotated.
            nmin = numAtoms-4;
            nmax = numAtoms;
            // The magnitude is |atan(y/x)| in degrees and the quadrant picks the sign. For x=1,
            // y=1 the angle is 45 and sign1 is -1, so rotz is -45. When x is 0, y/x is infinite
            // and the magnitude becomes 90.
            rotz = sign1*Math.abs(Math.atan(vect.get(3*(nlx+1)+1)/vect.get(3*(nlx+1)))*tau);
            bondrot_2(norig, ntarg, nmin, nmax, rotz);
            internCoord(3, coords.get(3*nlx), coords.get(3*nlx+1), coords.get(3*nlx+2), coords.get(3*norig), 
                    coords.get(3*norig+1), coords.get(3*norig+2), coords.get(3*ntarg), coords.get(3*ntarg+1), 
                    coords.get(3*ntarg+2), 0.0, 0.0, 0.0);
            rotx = 0.0;
            // bondAng1 is read as it stands after the internCoord call.
            roty = sign2*bondAng1;
            rotz = 0.0;
            bondrot_1(0, norig, ntarg, nmin, nmax, rotx, roty, rotz);
            // copy the rotated coordinates back
            for (int n=nmin; n<=nmax; n++) {
                for (int m=0; m<3; m++) {
                    // vect holds atom n at offset 3*(n+1), one atom ahead of coords, so the copy
                    // shifts the index back.
                    coords.put(3*n+m, vect.get(3*(n+1)+m));
                }
            }
        } else if (nclass == 2) {
            norig = numAtoms-5;
            ntarg = n1;
            nlx = numAtoms-4;
            nmin = nlx;
            nmax = nlx;
            rotx = 0.0;
            roty = 0.0;
            rotz = 0.0;
            bondrot_1(1, norig, ntarg, nmin, nmax, rotx, roty, rotz);
            if (vect.get(3*(nlx+1))>0.0) {
                if (vect.get(3*(nlx+1)+1)>0.0) {
                    sign1 = -1.0;
                    sign2 = -1.0;
                }  else {
                    sign1 = 1.0;
                    sign2 = -1.0;
                }
            } else {
                if (vect.get(3*(nlx+1)+1)>0.0) {
                    sign1 = 1.0;
                    sign2 = 1.0; 
                }  else {
                    sign1 = -1.0;
                    sign2 = 1.0;
                }
            }
            nmin = numAtoms-4;
            nmax = numAtoms;
            rotz = sign1*Math.abs(Math.atan(vect.get(3*(nlx+1)+1)/vect.get(3*(nlx+1)))*tau);
            bondrot_2(norig, ntarg, nmin, nmax, rotz);
            internCoord(3, coords.get(3*nlx), coords.get(3*nlx+1), coords.get(3*nlx+2), coords.get(3*norig), 
                    coords.get(3*norig+1), coords.get(3*norig+2), coords.get(3*ntarg), coords.get(3*ntarg+1), 
                    coords.get(3*ntarg+2), 0.0, 0.0, 0.0);
            rotx = 0.0;
            roty = sign2*bondAng1;
            rotz = 0.0;
            bondrot_1(0, norig, ntarg, nmin, nmax, rotx, roty, rotz);
            // copy the rotated coordinates back
            for (int n=nmin; n<=nmax; n++) {
                for (int m=0; m<3; m++) {
                    coords.put(3*n+m, vect.get(3*(n+1)+m));
                }
            }
        }

        // update lone pair coordinates
        for (int m=0; m<3; m++) {
            // The three trailing points become the three lone-pair slots of atom numAtoms-5, at
            // nine doubles per atom (slots 0-2, 3-5, 6-8). This also runs when nclass is neither 1
            // nor 2.
            lpvcrd.put(9*(numAtoms-5)+m, coords.get(3*(numAtoms-2)+m));
            lpvcrd.put(9*(numAtoms-5)+3+m, coords.get(3*(numAtoms-1)+m));
            lpvcrd.put(9*(numAtoms-5)+6+m, coords.get(3*numAtoms+m));
        }

        // update number of atoms
        numAtoms -= 3;
    }

    /*****************************************************************************/
    private static int findnd(int nh) {
        // find the atom bonded to atom nh
        for (int i=1; i<=numBonds; i++) {
            // Bonds are 1-based with two atom numbers each, and the first match wins. Since atoms
            // are numbered from 1, a return of 0 means no partner.
            if (bonds.get(2*i) == nh)
                return bonds.get(2*i+1);
            else if (bonds.get(2*i+1) == nh)
                return bonds.get(2*i);
        }
        // no bonded partner found
        return 0;
    }

    /**************************************************************/
    private static void prepareOutput() {
        Atom at;

        // display the results...
        BioX.wlog(String.format(" %d HEVs, %d HPVs and %d LPVs remaining\n", nhev, nhpv, nlpv));
        BioX.logText.append(String.format(" %d HEVs, %d HPVs and %d LPVs remaining\n", nhev, nhpv, nlpv));

        BioX.wlog(String.format("\n A total of %d new water molecules were generated\n", nnw));
        BioX.logText.append(String.format("\nA total of %d new water molecules were generated\n", nnw));

        // list new solvent structure
        BioX.wlog("\n Coordinates after AutoSol\n");
        for (int n=1; n<=numAtoms; n++) {
            BioX.wlog(String.format(" %4d: %-4s %-4s %4d %8.3f %8.3f %8.3f\n",
                    arnum.get(14*n), arnam.get(3*n), arnam.get(3*n+1),
                    arnum.get(14*n+1), coords.get(3*n), coords.get(3*n+1), coords.get(3*n+2)));
        }

        // construct the solvent part of BioX.atom[] array
        at = BioX.atom.get(lastAtomNum-1);
        String lastOrigNum = at.atOrigNum;
        // This throws NumberFormatException if the last atOrigNum is not an integer string.
        int origNum = Integer.parseInt(lastOrigNum);

        int lastAtPart = at.atPart;
        int lastResNum = at.atResNum;
        int lastViewpart = at.viewPart;
        // Each step takes three atoms in O, H, H order, so numAtoms-lastAtomNum should be a
        // multiple of 3. All three atoms share origNum, part and residue number.
        for (int n=lastAtomNum+1; n<=numAtoms; n+=3) {
            origNum += 1;
            lastAtPart += 1;
            lastResNum += 1;

            Atom at1 = new Atom();
            Model.presetAtomData(at1);
            at1.atFFType = "O";
            at1.atInputName = "O";
            at1.atOrigName = "O";
            at1.atOrigNum = String.format("%d", origNum);
            at1.atPart = lastAtPart;
            at1.atNum = arnum.get(14*n);
            at1.atResName = "WAT";
            at1.atResNum = lastResNum;
            at1.isSolvent = true;
            at1.element = 8;
            // The charges -0.6 + 0.3 + 0.3 sum to a neutral water.
            at1.atCharge = -0.6;
            at1.atCovRad = 0.68;
            at1.atVdWRad = 1.29;
            at1.atCol = Display.findColor("red");
            at1.DonAcc = 6;
            at1.hyb = 3;
            at1.viewPart = lastViewpart;
            for (int i=0; i<3; i++)
                at1.coords[i] = coords.get(3*n+i);

            Atom at2 = new Atom();
            Model.presetAtomData(at2);   
            at2.atFFType = "H1";
            at2.atInputName = "H1";
            at2.atOrigName = "H1";
            at2.atOrigNum = String.format("%d", origNum);
            at2.atPart = lastAtPart;
            at2.atNum = arnum.get(14*n) + 1;
            at2.atResName = "WAT";
            at2.atResNum = lastResNum;
            at2.isSolvent = true;
            at2.element = 1;
            at2.atCharge = 0.3;
            at2.atCovRad = 0.23;
            at2.atVdWRad = 1.02;
            at2.atCol = Display.findColor("lightgray");
            at2.DonAcc = -1;
            at2.hyb = 0;
            at2.viewPart = lastViewpart;
            for (int i=0; i<3; i++)
                at2.coords[i] = coords.get(3*(n+1)+i);

            Atom at3 = new Atom();
            Model.presetAtomData(at3);   
            at3.atFFType = "H2";
            at3.atInputName = "H2";
            at3.atOrigName = "H2";
            at3.atOrigNum = String.format("%d", origNum);
            at3.atPart = lastAtPart;
            at3.atNum = arnum.get(14*n) + 2;
            at3.atResName = "WAT";
            at3.atResNum = lastResNum;
            at3.isSolvent = true;
            at3.element = 1;
            at3.atCharge = 0.3;
            at3.atCovRad = 0.23;
            at3.atVdWRad = 1.02;
            at3.atCol = Display.findColor("lightgray");
            at3.DonAcc = -1;
            at3.hyb = 0;
            at3.viewPart = lastViewpart;
            for (int i=0; i<3; i++)
                at3.coords[i] = coords.get(3*(n+2)+i);

            at1.bond[0] = at2; // connection list
            at1.bond[1] = at3;
            at1.nb = 2;

            at2.bond[0] = at1;
            at2.nb = 1;

            at3.bond[0] = at1;
            at3.nb = 1;

            BioX.atom.add(at1);
            BioX.atom.add(at2);
            BioX.atom.add(at3);
        }
    }

    /*****************************************************************/
    public static void selectZoneResidue(Atom at) {
        int which = at.atNum;
        // arnum keeps 14 ints per atom. Slot 0 is the atom number and slot 1 is the residue
        // number.
        int whichRes = arnum.get(14*which+1);
        BioX.logText.append(String.format(" selected zone atom/residue: %s\n", arlab.get(which)));

        for (int n=1; n<=numAtoms; n++) {
            if (arnum.get(14*n+1) == whichRes) {
                // The count is raised before writing, so zone stays 1-based. Repeated calls append
                // the same residue again.
                BioX.nscoop += 1;
                for (int i=0; i<3; i++) {
                    zone.put(3*BioX.nscoop+i, coords.get(3*n+i));
                }
            }
        }
    }

    /**********************************************************************/
    public static double distanceSquare(double[] v1, double[] v2) {
        // return square distance between two points in 3D
        double dd = 0.0;
        for (int i=0; i<3; i++) {
            double d = v1[i] - v2[i];
            dd += d*d;
        }
        return dd;
    }

    /*****************************************************/
    private static void mat_mul(double[][] matv) {
        // multiply two matrices
        // store result in global matc[5][5]
        for (int i=1; i<=4; i++) {
            for (int j=1; j<=4; j++) {
                matc[i][j] = 0.0;
                for (int k=1; k<=4; k++)
                    matc[i][j] += mata[i][k]*matv[k][j];
            }
        }
    }

    /*****************************************/
    private static void savec() {
        // This copies the product into mata, so the next mat_mul computes mata·matv on top of the
        // transforms already applied.
        for (int n=1; n<=4; n++) {
            for (int m=1; m<=4; m++) {
                mata[n][m] = matc[n][m];
            }
        }
    }
}
