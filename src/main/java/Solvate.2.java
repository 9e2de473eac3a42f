/**
 * Places water molecules around a structure at H-bond donor vectors (HEV) beyond hydrogens,
 * lone-pair vectors (LPV) on acceptors and hydrophobic vectors (HPV) off selected carbons. Atoms
 * are numbered from 1, and each array holds a flat record per atom. Steps pass values through the
 * static fields below, so one run must finish before another starts.
 */
public class Solvate {
    // Shared solvation state
    static DynArnam arnam;
    /**
     * arnum holds 14 ints per atom. Slot 0 is logged as the atom number, slot 1 as the residue
     * number and slot 6 holds the H-bond code.
     */
    static DynArnum arnum;
    static DynCoords coords;
    static int numAtoms;
    /**
     * bonds holds 2 atom numbers per bond, starting at bond 1.
     */
    static DynBonds bonds;
    static int numBonds;
    /**
     * angles holds 3 atoms per angle, with the shared atom in the middle.
     */
    static DynAngles angles;
    static int numAngles;
    /**
     * dx is used as the vector length, ax as the angle and tx is 180 for every HPV. They are set
     * right before each externCoord1 call, and xnew, ynew, znew are read back after it.
     */
    static double dx, ax, tx, xnew, ynew, znew;
    /**
     * These are read straight after the geometry helpers. d1 is tested against distance limits, a1
     * and a2 are angles in degrees, and dvlp is tested against 60.
     */
    static double a1, a2, d1, dvlp;
    /**
     * bondDist divides the HEV offset. bondAng1 feeds ax for natype 4, 5, 8 and 9.
     */
    static double bondDist = 0.0;
    static double bondAng1 = 0.0;
    /**
     * xp, yp, zp hold the candidate water position read after vec_geom and passed to cavity_scan
     * and wat_trs.
     */
    static double xp, yp, zp;
    /**
     * status is set to "o.k." before each cavity_scan and checked after it. A water is built only
     * when it is unchanged.
     */
    static String status;
    /**
     * naa, nab, nac and natype are the acceptor neighbours and type read after lpcon_2. ilp picks
     * which lone-pair flag (1 to 3) to clear.
     */
    static int nhev, nhpv, nlpv, nnw, naa, nab, nac, natype,  ilp;
    static int lastAtomNum;
    /**
     * hevcrd holds 3 doubles per atom: HEV points on hydrogens and HPV points on carbons.
     */
    static DynHevcrd hevcrd;
    /**
     * lpvcrd holds 9 doubles per atom, for up to three lone-pair points.
     */
    static DynLpvcrd lpvcrd;
    /**
     * nd_sav holds the bond partner of each singly bonded atom (H, halogens, N1).
     */
    static DynNdsav nd_sav;

    /**
     ***************************************************************************
     *                                                                         *
     *  assignWaterMolecules - Place water molecules at the H-bond donor       *
     *               (HEV), acceptor (LPV) and hydrophobic (HPV) sites.        *
     *                                                                         *
     ***************************************************************************
     */
    private static void assignWaterMolecules() {
        // one slot more than the metal limit, since the list is filled from index 1
        int[] metlst = new int[51];
        double[] v1 = new double[3];
        double[] v2 = new double[3];
        double[] v3 = new double[3];

        // Order of stages: type codes, angles, HEV/LPV/HPV placement, removal of vectors in
        // existing H-bonds and metal contacts, pair waters, then free-vector waters. Each stage
        // reads flags left by the one before.
        BioX.logText.append(" Starting auto solvation module...\n");

        int n1, n2, nrep, nangle;
        char hpflg;
        int m, na, nd, nm, nh, nmet, natlst, nlp;
        double da1, dhx, dhev, vecl, dcrit;
        double vdwfac, hbfac, acrit1, acrit2;
        DynVecCon vec_con = new DynVecCon();
        DynHevLst hevlst = new DynHevLst();
        DynHpvLst hpvlst = new DynHpvLst();
        DynLpvLst lpvlst = new DynLpvLst();

        // dhx (3.125) is the HPV length. Less 1.05, it is also the default HEV offset for donors
        // other than O, N and S.
        dhx = 3.125;

        // Initialize the sites

        nhev = 0;
        nhpv = 0;
        nlpv = 0;
        nnw = 0;

        // Initialize the metal list
        for (n1=1; n1<50; n1++) {
           metlst[n1] = 0;
        }

        // Assign H-bond type codes to the atoms
        for (n1=1; n1<=numAtoms; n1++) {

            // Slot 3*n1 of arnam is the atom type compared here. Slots 3*n1+1 and 3*n1+2 hold the
            // residue and atom names used by the HPV and metal stages.
            String atnam = arnam.get(3*n1);

            if (atnam.equals("HO") || atnam.equals("HW"))  {
                // It's a hydroxyl or water hydrogen
                arnum.put(14*n1+6, 2);
            } else if (atnam.equals("H")  || atnam.equals("H2") ||
                       atnam.equals("H3") || atnam.equals("HN")) {
                // It's a hydrogen attached to a nitrogen
                arnum.put(14*n1+6, 16);
            } else if (atnam.equals("HS")) {
                // It's a hydrogen attached to a sulfur
                arnum.put(14*n1+6, 128);
            } else if (atnam.equals("NB") || atnam.equals("NC") || atnam.equals("NE") || atnam.equals("NM") || atnam.equals("NT")) {
                // It's an electronegative nitrogen
                arnum.put(14*n1+6, -4);
            } else if (atnam.equals("O") || atnam.equals("O2") || atnam.equals("OM") || atnam.equals("OP")) {
                // It's an electronegative oxygen
                arnum.put(14*n1+6, -2);
            } else if (atnam.equals("ON")) {
                // It's an electronegative oxygen
                arnum.put(14*n1+6,-2);
            } else if (atnam.equals("OH") || atnam.equals("OS") ||
                       atnam.equals("OE") || atnam.equals("OB") || atnam.equals("OC")) {
                // It's an electronegative oxygen
                arnum.put(14*n1+6, -2);
            } else if (atnam.equals("OW") || atnam.equals("OW3") || atnam.equals("OW2")) {
                // It's an electronegative oxygen
                arnum.put(14*n1+6, -2);
            } else if (atnam.equals("SH") || atnam.equals("SR") || atnam.equals("SM") || atnam.equals("S")) {
                // It's an electronegative sulfur
                arnum.put(14*n1+6, -8);
            } else {
                // It's not anything we know
                arnum.put(14*n1+6, 0);
            }

        }
        natlst = numAtoms;

        hpflg = 'n';

        // These scale factors are passed unchanged to every cavity_scan call.
        vdwfac = BioX.vdwf;
        hbfac = BioX.hbf;

        // **************************************************************************
        // Start clustering atoms to H-, LP-, and HP-vectors
        // Assign H- and LP Rigid Bodies (RB)
        // **************************************************************************

        BioX.logText.append(" Generating HEVs, HPVs and LPVs...\n");

        // Calculate angular relations
        nangle = 0;
        // Every bond pair is compared once (n2 > n1), so the cost grows with numBonds squared. The
        // stored triple always puts the shared atom in the middle slot. For example, bonds 1-2
        // with 2-3, and bonds 2-1 with 2-3, both give 1,2,3. Only the first matching case is used,
        // so two bonds joining the same two atoms give a single triple.
        for (n1 = 1; n1<= numBonds; n1++) {
            for (n2 = n1+1; n2<= numBonds; n2++) {
                if (bonds.get(2*n1+1) == bonds.get(2*n2)) {
                    nangle += 1;
                    angles.put(3*nangle,   bonds.get(2*n1));
                    angles.put(3*nangle+1, bonds.get(2*n1+1));
                    angles.put(3*nangle+2, bonds.get(2*n2+1));
                } else if (bonds.get(2*n1+1) == bonds.get(2*n2+1)) {
                    nangle += 1;
                    angles.put(3*nangle,   bonds.get(2*n1));
                    angles.put(3*nangle+1, bonds.get(2*n1+1));
                    angles.put(3*nangle+2, bonds.get(2*n2));
                } else if (bonds.get(2*n1) == bonds.get(2*n2+1)) {
                    nangle += 1;
                    angles.put(3*nangle,   bonds.get(2*n2));
                    angles.put(3*nangle+1, bonds.get(2*n1));
                    angles.put(3*nangle+2, bonds.get(2*n1+1));
                } else if (bonds.get(2*n1) == bonds.get(2*n2)) {
                    nangle += 1;
                    angles.put(3*nangle,   bonds.get(2*n1+1));
                    angles.put(3*nangle+1, bonds.get(2*n1));
                    angles.put(3*nangle+2, bonds.get(2*n2+1));
                }
            }
        }
        // Triples 1..nangle were written, and numAngles must match that count.
        numAngles = nangle;

        BioX.logText.append(String.format(" A total of %d bonds and %d angles were identified\n", numBonds, nangle));

        // Hydrogens, halogens and type N1 are treated as singly bonded. nd_sav keeps the partner
        // from the first bond in the list that contains the atom. An atom with no bond leaves its
        // nd_sav entry unchanged.
        for (n1 =1; n1<= numAtoms; n1++) {
            if (arnam.get(3*n1).charAt(0) == 'H' ||
                arnam.get(3*n1).equals("F") ||
                arnam.get(3*n1).equals("CL") ||
                arnam.get(3*n1).equals("BR") ||
                arnam.get(3*n1).equals("I") ||
                arnam.get(3*n1).equals("N1")) {
                    for (m=1; m <= numBonds; m++) {
                        if (n1 == bonds.get(2*m+1)) {
                            nd_sav.put(n1, bonds.get(2*m));
                            break;
                       } else if (n1 == bonds.get(2*m)) {
                            nd_sav.put(n1, bonds.get(2*m+1));
                            break;
                       }
                    }
            }
        }

        // loop over all atoms
        for (n1 = 1; n1<= numAtoms; n1++) {

            // if it's a hydrogen...
            if (arnam.get(3*n1).charAt(0) == 'H') {
                // find its heavy atom and determine attachment type
                nh = n1;
                // nd serves as the donor atom for this hydrogen in all later steps.
                nd = findnd(nh);

                // found HEV
                vec_con.put(7*nh, 1);
                vec_con.put(7*nh+1, nh);
                vec_con.put(7*nh+2, nd);
                vec_con.put(7*nh+3, 0);
                vec_con.put(7*nh+4, 0);
                vec_con.put(7*nh+5, 0);
                vec_con.put(7*nh+6, 0);

                // put HEV vector on the heavy atom
                if (arnam.get(3*nd).charAt(0) == 'O') {
                    dhev = 1.79;
                } else if (arnam.get(3*nd).charAt(0) == 'N') {
                    dhev = 1.867;
                } else if (arnam.get(3*nd).charAt(0) == 'S') {
                    dhev = 2.09;
                } else {
                    dhev = dhx - 1.05;
                }

                // analytical geometry for -Internal- coordinate input
                internCoord(2,coords.get(3*nh), coords.get(3*nh+1), coords.get(3*nh+2),
                        coords.get(3*nd), coords.get(3*nd+1), coords.get(3*nd+2),
                        0.0, 0.0, 0.0,
                        0.0, 0.0, 0.0);

                // calculate the revised H coordinates
                for (m=0; m<3; m++) {
                    double temp = coords.get(3*nh+m) + ((dhev*(coords.get(3*nh+m)-coords.get(3*nd+m))/bondDist));
                    hevcrd.put(3*nh+m, temp);
                }

                // The hevlst flag and nhev change together. Every later removal clears the flag
                // and decrements the count.
                hevlst.put(nh, 1);
                nhev++;

            } else {

                // it's not a hydrogen
                if (arnum.get(14*n1+6) < 0) {
                    // and if it's an attached heavy atom find the LP positions

                    // find the attached atoms and check whether a LP should be defined

                    na = n1;
                    // lpcon_2 takes only the atom. naa, nab, nac and natype are read from the
                    // shared fields straight after, so nothing may run in between.
                    lpcon_2(na);

                    // save the atom related parameters in the vector connectivity list

                    vec_con.put(7*n1, 2);
                    vec_con.put(7*n1+1, na);
                    vec_con.put(7*n1+2, naa);
                    vec_con.put(7*n1+3, nab);
                    vec_con.put(7*n1+4, nac);
                    vec_con.put(7*n1+5, natype);

                    // Type 13 gets a single lone pair along the sum of the three unit vectors
                    // pointing from the neighbours to na. Example: if the unit vectors sum to
                    // (0,0,0.9), normalising gives (0,0,1), and the point is na + (0,0,2.85).
                    if (natype == 13) {
                        // calculate the bonds to all three neighbors

                        dx = 2.85;

                        // calculate X-A1

                        vecl = Math.sqrt(((coords.get(3*na)-coords.get(3*naa))*(coords.get(3*na)-coords.get(3*naa))) +
                                ((coords.get(3*na+1)-coords.get(3*naa+1))*(coords.get(3*na+1)-coords.get(3*naa+1))) +
                                ((coords.get(3*na+2)-coords.get(3*naa+2))*(coords.get(3*na+2)-coords.get(3*naa+2))));

                        v1[0] = (coords.get(3*na)-coords.get(3*naa))/vecl;
                        v1[1] = (coords.get(3*na+1)-coords.get(3*naa+1))/vecl;
                        v1[2] = (coords.get(3*na+2)-coords.get(3*naa+2))/vecl;

                        // calculate X-A2

                        vecl = Math.sqrt(((coords.get(3*na)-coords.get(3*nab))*(coords.get(3*na)-coords.get(3*nab))) +
                                ((coords.get(3*na+1)-coords.get(3*nab+1))*(coords.get(3*na+1)-coords.get(3*nab+1)))   +
                                ((coords.get(3*na+2)-coords.get(3*nab+2))*(coords.get(3*na+2)-coords.get(3*nab+2))));

                        v2[0] = (coords.get(3*na)-coords.get(3*nab))/vecl;
                        v2[1] = (coords.get(3*na+1)-coords.get(3*nab+1))/vecl;
                        v2[2] = (coords.get(3*na+2)-coords.get(3*nab+2))/vecl;

                        // calculate X-A3

                        vecl = Math.sqrt(((coords.get(3*na)-coords.get(3*nac))*(coords.get(3*na)-coords.get(3*nac)))   +
                                ((coords.get(3*na+1)-coords.get(3*nac+1))*(coords.get(3*na+1)-coords.get(3*nac+1))) +
                                ((coords.get(3*na+2)-coords.get(3*nac+2))*(coords.get(3*na+2)-coords.get(3*nac+2))));

                        v3[0] = (coords.get(3*na)-coords.get(3*nac))/vecl;
                        v3[1] = (coords.get(3*na+1)-coords.get(3*nac+1))/vecl;
                        v3[2] = (coords.get(3*na+2)-coords.get(3*nac+2))/vecl;

                        // calculate the direction for the vector pointing to the lone pair
                        lpvcrd.put(9*na, v1[0]+v2[0]+v3[0]);
                        lpvcrd.put(9*na+1, v1[1]+v2[1]+v3[1]);
                        lpvcrd.put(9*na+2, v1[2]+v2[2]+v3[2]);

                        vecl = Math.sqrt((lpvcrd.get(9*na))*(lpvcrd.get(9*na)) +
                                (lpvcrd.get(9*na+1))*(lpvcrd.get(9*na+1)) +
                                (lpvcrd.get(9*na+2))*(lpvcrd.get(9*na+2)));

                        lpvcrd.put(9*na, lpvcrd.get((9*na))/vecl);
                        lpvcrd.put(9*na+1, lpvcrd.get((9*na+1))/vecl);
                        lpvcrd.put(9*na+2, lpvcrd.get((9*na+2))/vecl);

                        // the default length of the vector is 2.85 for a nitrogen atom

                        lpvcrd.put(9*na, lpvcrd.get(9*na)*dx);
                        lpvcrd.put(9*na+1, lpvcrd.get(9*na+1)*dx);
                        lpvcrd.put(9*na+2, lpvcrd.get(9*na+2)*dx);

                        // save the coordinates

                        lpvcrd.put(9*na, lpvcrd.get(9*na) + coords.get(3*na));
                        lpvcrd.put(9*na+1, lpvcrd.get(9*na+1) + coords.get(3*na+1));
                        lpvcrd.put(9*na+2, lpvcrd.get(9*na+2) + coords.get(3*na+2));

                        lpvlst.put(3*na, 1);
                        nlpv++;
                        vec_con.put(7*n1+6, 1);
                    } else {
                        // setup for the first LP calculation
                        setup(na,1,1,natype);
                        if (arnam.get(3*na).charAt(0) == 'O') {
                            dx = 2.75;
                        } else if (arnam.get(3*na).charAt(0) == 'N') {
                            dx = 2.85;
                        } else if (arnam.get(3*na).charAt(0) == 'S') {
                            dx = 3.50;
                        }

                        // Types 4, 5, 8 and 9 set ax to half of what remains of 360 after the
                        // measured nab-na-naa angle, read from the shared bondAng1. Example: 120
                        // gives ax = 120; 104.5 gives 127.75.
                        if (natype == 4 || natype == 5 || natype == 8 || natype == 9) {
                            // derive the angle from the nab-na-naa geometry
                           internCoord(3, coords.get(3*nab), coords.get(3*nab+1), coords.get(3*nab+2),
                                   coords.get(3*na), coords.get(3*na+1), coords.get(3*na+2),
                                   coords.get(3*naa), coords.get(3*naa+1), coords.get(3*naa+2),
                                   0., 0., 0.);

                           ax = (360.-bondAng1)/2.0;

                        }

                        // call the externCoord1 function to calculate the new coordinates

                        externCoord1(nab,naa,na);

                        // save the FIRST LP coordinates together with the LPV list

                        lpvcrd.put(9*na, xnew);
                        lpvcrd.put(9*na+1, ynew);
                        lpvcrd.put(9*na+2, znew);

                        lpvlst.put(3*na, 1);

                        nlpv++;
                        vec_con.put(7*n1+6, 1);
                    }

                    // setup for the second LP calculation
                    if (natype == 1 || natype == 2 ||natype == 3 || natype == 6 || natype == 7 ||
                            natype == 8 || natype == 9 || natype == 10 ||natype == 11 ) {
                        // Types 1, 2, 3, 6, 7, 8, 9, 10 and 11 get a second lone pair, and 3, 6, 7
                        // and 10 also a third. Types 4, 5 and 13 end with one.
                        setup(na,2,1,natype);
                        if (arnam.get(3*na).charAt(0) == 'O') {
                            dx = 2.75;
                        } else if (arnam.get(3*na).charAt(0) == 'N') {
                            dx = 2.85;
                        } else if (arnam.get(3*na).charAt(0) == 'S') {
                            dx = 3.50;
                        }

                        // call the externCoord1 function to calculate the new coordinates
                        externCoord1 (nab,naa,na);

                        // save the SECOND LP coordinates together with the LPV list
                        lpvcrd.put(9*na+3, xnew);
                        lpvcrd.put(9*na+4, ynew);
                        lpvcrd.put(9*na+5, znew);
                        lpvlst.put(3*na+1, 1);
                        nlpv++;
                        // vec_con slot 6 ends as the count of lone pairs placed. The analysis
                        // passes hand it to hbgeom3 and megeom3 as nlp.
                        vec_con.put(7*n1+6, 2);
                    }


                    // setup for the third LP calculation
                    if (natype == 3 || natype == 6 || natype == 7 ||
                            natype == 10) {
                        setup(na,3,1,natype);
                        if (arnam.get(3*na).charAt(0) == 'O') {
                            dx = 2.75;
                        } else if (arnam.get(3*na).charAt(0) == 'N') {
                            dx = 2.85;
                        } else if (arnam.get(3*na).charAt(0) == 'S') {
                            dx = 3.50;
                        }

                        // call the externCoord1 function to calculate the new coordinates
                        externCoord1 (nab,naa,na);

                        // save the THIRD LP coordinates together with the LPV list
                        lpvcrd.put(9*na+6, xnew);
                        lpvcrd.put(9*na+7, ynew);
                        lpvcrd.put(9*na+8, znew);
                        lpvlst.put(3*na+2, 1);
                        nlpv++;
                        vec_con.put(7*n1+6, 3);
                    }
                }
            }
        }

        // ************************************************************************
        // HPV (hydrophob) setup                                                  *
        // ************************************************************************

        // HPVs are placed on selected side-chain carbons of the standard residues

        for (n1 = 1; n1<= numAtoms; n1++) {
            if (arnam.get(3*n1+1).equals("GLY")) {
                if (arnam.get(3*n1+2).equals("CA")) {
                    // Every HPV uses dx = dhx = 3.125 and tx = 180. ax is 125.3 for chain carbons,
                    // 120 for six-membered ring carbons, and 126 for PRO and five-membered ring
                    // carbons. It is 180 for some terminal carbons and 123.5 for GLY CA.
                    dx = dhx;
                    ax = 123.5;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    // HEV points are written at hydrogen indices of hevcrd and HPV points at
                    // carbon indices of the listed residues.
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    // No HPV is removed before the free-vector stage.
                    nhpv++;
                }
            } else if (arnam.get(3*n1+1).equals("PRO")) {
                if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 126.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                } else if (arnam.get(3*n1+2).equals("CG")) {
                    dx = dhx;
                    ax = 126.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                } else if (arnam.get(3*n1+2).equals("CD")) {
                    dx = dhx;
                    ax = 126.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                }
            } else if (arnam.get(3*n1+1).equals("ALA")) {
                if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 180.0;
                    tx = 180.0;
                    externCoord1(n1-2,n1-1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                }
            } else if (arnam.get(3*n1+1).equals("CYS")) {
                if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                }
            } else if (arnam.get(3*n1+1).equals("CYM")) {
                if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                }
            } else if (arnam.get(3*n1+1).equals("CYX")) {
                if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                }
            } else if (arnam.get(3*n1+1).equals("SER")) {
                if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                }
            } else if (arnam.get(3*n1+1).equals("THR")) {
                if (arnam.get(3*n1+2).equals("CG")) {
                    dx = dhx;
                    ax = 180.0;
                    tx = 180.0;
                    externCoord1(n1-2,n1-1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                }
            } else if (arnam.get(3*n1+1).equals("VAL")) {
                if (arnam.get(3*n1+2).equals("CG")) {
                    dx = dhx;
                    ax = 180.0;
                    tx = 180.0;
                    externCoord1(n1-2,n1-1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                }
            } else if (arnam.get(3*n1+1).equals("LEU")) {
                if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                } else if (arnam.get(3*n1+2).equals("CD")) {
                    dx = dhx;
                    ax = 180.0;
                    tx = 180.0;
                    externCoord1(n1-2,n1-1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                }
            } else if (arnam.get(3*n1+1).equals("ILE")) {
                if (arnam.get(3*n1+2).equals("CG2")) {
                    dx = dhx;
                    ax = 180.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                } else if (arnam.get(3*n1+2).equals("CG1")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                } else if (arnam.get(3*n1+2).equals("CD")) {
                    dx = dhx;
                    ax = 180.0;
                    tx = 180.0;
                    externCoord1(n1-2,n1-1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                }
            } else if (arnam.get(3*n1+1).equals("MET")) {
                if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                } else if (arnam.get(3*n1+2).equals("CG")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                } else if (arnam.get(3*n1+2).equals("CE")) {
                    dx = dhx;
                    ax = 180.0;
                    tx = 180.0;
                    externCoord1(n1-2,n1-1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                }
            } else if (arnam.get(3*n1+1).equals("ASP")) {
                if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                }
            } else if (arnam.get(3*n1+1).equals("ASH")) {
                if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                }
            } else if (arnam.get(3*n1+1).equals("ASN")) {
                if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                }
            } else if (arnam.get(3*n1+1).equals("GLU")) {
                if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                } else if (arnam.get(3*n1+2).equals("CG")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                }
            } else if (arnam.get(3*n1+1).equals("GLH")) {
                if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                } else if (arnam.get(3*n1+2).equals("CG")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                }
            } else if (arnam.get(3*n1+1).equals("GLN")) {
                if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                } else if (arnam.get(3*n1+2).equals("CG")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                 }
            } else if (arnam.get(3*n1+1).equals("HID")) {
                 if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                 } else if (arnam.get(3*n1+2).equals("CD")) {
                    dx = dhx;
                    ax = 126.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1-5,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                 } else if (arnam.get(3*n1+2).equals("CE")) {
                    dx = dhx;
                    ax = 126.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                 }
            } else if (arnam.get(3*n1+1).equals("HIE")) {
                  if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CD")) {
                    dx = dhx;
                    ax = 126.0;
                    tx = 180.0;
                    externCoord1(n1-2,n1-5,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CE")) {
                    dx = dhx;
                    ax = 126.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  }
            } else if (arnam.get(3*n1+1).equals("HIP")) {
                  if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CD")) {
                    dx = dhx;
                    ax = 126.0;
                    tx = 180.0;
                    externCoord1(n1-2,n1-6,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CE")) {
                    dx = dhx;
                    ax = 126.0;
                    tx = 180.0;
                    externCoord1(n1-2,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  }
            } else if (arnam.get(3*n1+1).equals("HIM")) {
                  if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CD")) {
                    dx = dhx;
                    ax = 126.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1-4,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CE")) {
                    dx = dhx;
                    ax = 126.0;
                    tx = 180.0;
                    externCoord1(n1-2,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  }
            } else if (arnam.get(3*n1+1).equals("PHE")) {
                   if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                   } else if (arnam.get(3*n1+2).equals("CD1")) {
                    dx = dhx;
                    ax = 120.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                   } else if (arnam.get(3*n1+2).equals("CD2")) {
                    dx = dhx;
                    ax = 120.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1-5,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                   } else if (arnam.get(3*n1+2).equals("CE")) {
                    dx = dhx;
                    ax = 120.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                   } else if (arnam.get(3*n1+2).equals("CZ")) {
                    dx = dhx;
                    ax = 120.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                   }
            } else if (arnam.get(3*n1+1).equals("TYR")) {
                  if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CD1")) {
                    dx = dhx;
                    ax = 120.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CD2")) {
                    dx = dhx;
                    ax = 120.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1-7,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CE1")) {
                    dx = dhx;
                    ax = 120.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CE2")) {
                    dx = dhx;
                    ax = 120.0;
                    tx = 180.0;
                    externCoord1(n1-3,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  }
            } else if (arnam.get(3*n1+1).equals("LYS")) {
                  if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CG")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CD")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CE")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  }
            } else if (arnam.get(3*n1+1).equals("ARG")) {
                  if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CG")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CD")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  }
            } else if (arnam.get(3*n1+1).equals("TRP")) {
                  if (arnam.get(3*n1+2).equals("CB")) {
                    dx = dhx;
                    ax = 125.3;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CD1")) {
                    dx = dhx;
                    ax = 126.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CZ2")) {
                    dx = dhx;
                    ax = 120.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CH2")) {
                    dx = dhx;
                    ax = 120.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CZ3")) {
                    dx = dhx;
                    ax = 120.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  } else if (arnam.get(3*n1+2).equals("CE3")) {
                    dx = dhx;
                    ax = 120.0;
                    tx = 180.0;
                    externCoord1(n1-1,n1+1,n1);
                    hevcrd.put(3*n1, xnew);
                    hevcrd.put(3*n1+1, ynew);
                    hevcrd.put(3*n1+2, znew);
                    hpvlst.put(n1, 1);
                    nhpv++;
                  }
            }
        }

        BioX.logText.append(String.format(" %d HEVs, %d HPVs and %d LPVs generated\n", nhev, nhpv, nlpv));

        // **************************************************************************
        // analysis of H-vectors and LP                                            *
        // **************************************************************************

        // ***************************************************
        // HEV->LPV direction                                *
        // **************************************************

        BioX.logText.append(" Analyzing existing H-bonds (excluding C-H...X (X=O,N,S) interactions)\n");

        for (n1 = 1; n1<= numAtoms-1; n1++) {
            for (n2 = n1+1; n2<= numAtoms; n2++) {
                // HEV atoms first
                if ((vec_con.get(7*n1) == 1 || vec_con.get(7*n1) == 3) && vec_con.get(7*n2) == 2) {

                    nh = vec_con.get(7*n1+1);
                    nd = vec_con.get(7*n1+2);
                    na = vec_con.get(7*n2+1);
                    naa = vec_con.get(7*n2+2);
                    nab = vec_con.get(7*n2+3);
                    nac = vec_con.get(7*n2+4);
                    natype = vec_con.get(7*n2+5);
                    nlp = vec_con.get(7*n2+6);

                    // When na equals nd, the hydrogen sits on the acceptor atom itself, and that
                    // pair is not treated as an H-bond.
                    if (na != nd) {
                        hbgeom3(nd,nh,na,nlp);

                        // 4.6 is just above the largest contact limit in the table below (4.59,
                        // sulfur acceptor with sulfur donor). Pairs farther apart can never pass,
                        // so they skip the lookup. d1, a1 and dvlp are the shared fields read
                        // after hbgeom3.
                        if (d1 < 4.6) {
                            if (arnam.get(3*na).charAt(0) == 'O') {
                                if (arnam.get(3*nd).charAt(0) == 'O') {
                                dx = 3.165;
                                } else if (arnam.get(3*nd).charAt(0) == 'N') {
                                dx = 3.242;
                                } else if (arnam.get(3*nd).charAt(0) == 'S') {
                                dx = 3.465;
                                } else if (arnam.get(3*nd).charAt(0) == 'C') {
                                dx = 3.423;
                                }
                            } else if (arnam.get(3*na).charAt(0) == 'N') {
                                if (arnam.get(3*nd).charAt(0) == 'O') {
                                  dx = 3.315;
                                } else if (arnam.get(3*nd).charAt(0) == 'N') {
                                  dx = 3.415;
                                } else if (arnam.get(3*nd).charAt(0) == 'S') {
                                  dx = 3.615;
                                } else if (arnam.get(3*nd).charAt(0) == 'C') {
                                  dx = 3.573;
                                }
                            } else if (arnam.get(3*na).charAt(0) == 'S') {
                                if (arnam.get(3*nd).charAt(0) == 'O') {
                                  dx = 4.29;
                                } else if (arnam.get(3*nd).charAt(0) == 'N') {
                                  dx = 4.39;
                                } else if (arnam.get(3*nd).charAt(0) == 'S') {
                                  dx = 4.59;
                                } else if (arnam.get(3*nd).charAt(0) == 'C') {
                                  dx = 3.548;
                                }
                            }

                            // A pair counts as an existing H-bond only when all three hold:
                            // distance under the element-pair limit, a1 above 105 and dvlp under
                            // 60. Example: O acceptor, N donor, d1 = 3.1, a1 = 150, dvlp = 20
                            // passes against 3.242. The same pair at d1 = 3.3 does not. If either
                            // first letter is outside the table, dx keeps whatever the last
                            // assignment left.
                            if (d1 < dx && a1 > 105.0 && dvlp < 60.0) {
                                status = "dele";

                                // Now post the vector atom for deletion

                                if (vec_con.get(7*nh) == 1) {
                                  // The counter drops only when the flag was still set. A hydrogen
                                  // matched by several acceptors is therefore counted off once.
                                  if (hevlst.get(nh) == 1) {
                                     hevlst.put(nh, 0);
                                     nhev--;
                                  }
                                }

                                // delete the lone pair

                                if (lpvlst.get(3*na+ilp-1) == 1) {
                                    lpvlst.put(3*na+ilp-1, 0);
                                    nlpv--;
                                }
                            } else {
                                status = "skip";
                            }
                        }
                    }
                } else if (vec_con.get(7*n1) == 2 && (vec_con.get(7*n2) == 1 || vec_con.get(7*n2) == 3)) {

                    // continue on the analysis with vector-lp interactions

                    nh = vec_con.get(7*n2+1);
                    nd = vec_con.get(7*n2+2);
                    na = vec_con.get(7*n1+1);
                    naa = vec_con.get(7*n1+2);
                    nab = vec_con.get(7*n1+3);
                    nac = vec_con.get(7*n1+4);
                    natype = vec_con.get(7*n1+5);
                    nlp = vec_con.get(7*n1+6);

                    if (na != nd) {
                        hbgeom3(nd,nh,na,nlp);
                    }

                    if (d1 < 4.6) {
                        if (arnam.get(3*na).charAt(0) == 'O') {
                            if (arnam.get(3*nd).charAt(0) == 'O') {
                            dx = 3.165;
                            } else if (arnam.get(3*nd).charAt(0) == 'N') {
                            dx = 3.242;
                            } else if (arnam.get(3*nd).charAt(0) == 'S') {
                            dx = 3.465;
                            } else if (arnam.get(3*nd).charAt(0) == 'C') {
                            dx = 3.423;
                            }
                        } else if (arnam.get(3*na).charAt(0) == 'N') {
                            if (arnam.get(3*nd).charAt(0) == 'O') {
                              dx = 3.315;
                            } else if (arnam.get(3*nd).charAt(0) == 'N') {
                              dx = 3.415;
                            } else if (arnam.get(3*nd).charAt(0) == 'S') {
                              dx = 3.615;
                            } else if (arnam.get(3*nd).charAt(0) == 'C') {
                              dx = 3.573;
                            }
                        } else if (arnam.get(3*na).charAt(0) == 'S') {
                            if (arnam.get(3*nd).charAt(0) == 'O') {
                              dx = 4.29;
                            } else if (arnam.get(3*nd).charAt(0) == 'N') {
                              dx = 4.39;
                            } else if (arnam.get(3*nd).charAt(0) == 'S') {
                              dx = 4.59;
                            } else if (arnam.get(3*nd).charAt(0) == 'C') {
                              dx = 3.548;
                            }
                        }

                        if (d1 < dx && a1 > 105.0 && dvlp < 60.0) {
                            status = "dele";

                            // Now post the vector atom for deletion

                            if (vec_con.get(7*nh) == 1 ) {
                              if (hevlst.get(nh) == 1) {
                                 hevlst.put(nh, 0);
                                 nhev--;
                              }
                            }

                            // delete the lone pair
                            if (lpvlst.get(3*na+ilp-1) == 1) {
                                lpvlst.put(3*na+ilp-1, 0);
                                nlpv--;
                            }
                        } else {
                            status = "skip";
                         }
                    }
                }
            }
        }

        // These counts are taken after removing vectors already engaged in existing H-bonds.
        BioX.wlog(String.format(" %d HEVs, %d HPVs and %d LPVs remaining\n", nhev, nhpv, nlpv));
        BioX.logText.append(String.format(" %d HEVs, %d HPVs and %d LPVs remaining\n", nhev, nhpv, nlpv));

        // *****************************************************
        // Deletion of metal-coordinated lps                   *
        // *****************************************************

        // Initialize nmet
        nmet=0;

        for (n1 =1; n1<= numAtoms; n1++) {
            if (arnam.get(3*n1+1).equals("HET")) {
                // A metal is a HET atom whose type has '+' as the third or fourth character. For
                // example, ZN2+ and FE3+ carry it at index 3.
                if (arnam.get(3*n1).charAt(2) == '+' || arnam.get(3*n1).charAt(3) == '+') {
                  // we found a trace metal - save its position
                  if (nmet >= 50) {
                       BioX.logText.append(String.format(" More than %d metals found. Ignoring %d %s\n",50, arnum.get(14*n1), arnam.get(3*n1)));

                  } else {
                   nmet++;
                   metlst[nmet] = n1;
                  }
                }
            }
        }

        if (nmet > 0) {
            BioX.logText.append(String.format("\n Analyzing coordination for %d metal(s)\n", nmet));
            BioX.wlog(String.format("\n Analyzing coordination for %d metal(s)\n", nmet));

            // SEARCH THE METAL ATOMS FOR NEIGHBORING LP ATOMS
            for (n1 = 1; n1<= nmet; n1++) {
                nm = metlst[n1];

                for (m=1; m <= numAtoms; m++) {
                    if (vec_con.get(7*m) == 2) {
                        na = vec_con.get(7*m+1);
                        naa = vec_con.get(7*m+2);
                        nab = vec_con.get(7*m+3);
                        nac = vec_con.get(7*m+4);
                        natype = vec_con.get(7*m+5);
                        nlp = vec_con.get(7*m+6);

                        megeom3(nm,na,nlp);

                        // 4.15 is just above the largest metal limit in the table (4.1, calcium
                        // with sulfur), so farther lone pairs skip the lookup.
                        if (d1 < 4.15) {
                            if (arnam.get(3*nm).equals("ZN2+")) {
                                if (arnam.get(3*na).charAt(0) == 'O') {
                                  dx = 3.336;
                                } else if (arnam.get(3*na).charAt(0) == 'N') {
                                  dx = 3.386;
                                } else if (arnam.get(3*na).charAt(0) == 'S') {
                                  dx = 3.711;
                                }
                            } else if (arnam.get(3*nm).equals("CA2+")) {
                                if (arnam.get(3*na).charAt(0) == 'O') {
                                  dx = 3.725;
                                } else if (arnam.get(3*na).charAt(0) == 'N') {
                                  dx = 3.775;
                                } else if (arnam.get(3*na).charAt(0) == 'S') {
                                  dx = 4.1;
                                }
                            } else if (arnam.get(3*nm).equals("MG2+")) {
                                if (arnam.get(3*na).charAt(0) == 'O') {
                                  dx = 3.425;
                                } else if (arnam.get(3*na).charAt(0) == 'N') {
                                  dx = 3.475;
                                } else if (arnam.get(3*na).charAt(0) == 'S') {
                                  dx = 3.8;
                                }
                            } else if (arnam.get(3*nm).equals("CO2+")) {
                                if (arnam.get(3*na).charAt(0) == 'O') {
                                  dx = 3.293;
                                } else if (arnam.get(3*na).charAt(0) == 'N') {
                                  dx = 3.343;
                                } else if (arnam.get(3*na).charAt(0) == 'S') {
                                  dx = 3.668;
                                }
                            } else if (arnam.get(3*nm).equals("CU2+")) {
                                if (arnam.get(3*na).charAt(0) == 'O') {
                                  dx = 3.285;
                                } else if (arnam.get(3*na).charAt(0) == 'N') {
                                  dx = 3.335;
                                } else if (arnam.get(3*na).charAt(0) == 'S') {
                                  dx = 3.66;
                                }
                            } else if (arnam.get(3*nm).equals("FE2+")) {
                                if (arnam.get(3*na).charAt(0) == 'O') {
                                  dx = 3.365;
                                } else if (arnam.get(3*na).charAt(0) == 'N') {
                                  dx = 3.415;
                                } else if (arnam.get(3*na).charAt(0) == 'S') {
                                  dx = 3.740;
                                }
                            } else if (arnam.get(3*nm).equals("FE3+")) {
                                if (arnam.get(3*na).charAt(0) == 'O') {
                                  dx = 3.345;
                                } else if (arnam.get(3*na).charAt(0) == 'N') {
                                  dx = 3.395;
                                } else if (arnam.get(3*na).charAt(0) == 'S') {
                                  dx = 3.720;
                                }
                            }

                            // Metal contacts test only distance and lone-pair direction; there is
                            // no angle test. Example: ZN2+ with an oxygen lone pair at d1 = 2.1
                            // and dvlp = 30 is removed against 3.336.
                            if (d1 < dx && dvlp < 60.0) {
                                status = "dele";

                                // delete the lone pair

                                if (lpvlst.get(3*na+ilp-1) == 1) {
                                    lpvlst.put(3*na+ilp-1, 0);
                                    nlpv--;
                                }
                             } else {
                                status = "skip";
                             }
                        }
                    }
                }
            }
        }

        // These counts are taken after also removing lone pairs that coordinate a metal.
        BioX.wlog(String.format(" %d HEVs, %d HPVs and %d LPVs remaining\n", nhev, nhpv, nlpv));
        BioX.logText.append(String.format(" %d HEVs, %d HPVs and %d LPVs remaining\n", nhev, nhpv, nlpv));
        // **************************************************************************
        // criteria for placing a water between two vectors

        dcrit = 1.375;
        acrit1 = 60.0;
        acrit2 = 90.0;

        // lastAtomNum records the atom count before any water is placed.
        lastAtomNum = numAtoms;
        BioX.logText.append(String.format(" Last atom: %d\n", lastAtomNum));

        // HEV-LPV pairs: position the waters according to the orientation of the lone pair
        nrep = 0;
        // The three pair passes run in fixed order: HEV–LPV, then HEV–HEV, then LPV–LPV. Each
        // water clears the flags of the vectors it used, so later passes see only what earlier
        // ones left. Reordering the passes changes which waters are built.
        for (nh = 1; nh<= numAtoms; nh++) {
            // check whether the HEV is still there
            if (hevlst.get(nh) == 1) {
                for (na = 1; na<= numAtoms; na++) {
                     for ( int jlp2 = 1; jlp2<= 3; jlp2++) {
                         if (lpvlst.get(3*na+jlp2-1) == 1) {
                             vec_geom(1,nh,na,0,jlp2);

                             // revise the tetrahedral geometry
                             da1 = Math.abs(a1-109.5);

                             // A pair is accepted when d1 < 1.375, a1 is within 60 degrees of
                             // 109.5, and a2 is under 45 (a2 + a2 < 90). Example: a1 = 150 gives
                             // da1 = 40.5 and passes; a1 = 175 gives 65.5 and fails.
                             if (d1 < dcrit && da1 < acrit1 &&  a2 + a2 < acrit2) {
                                 // status is set to "o.k." before the scan. The water is built
                                 // only if it still holds that value afterwards.
                                 status = "o.k.";
                                 nrep++;
                                 cavity_scan(xp, yp, zp, na, nh, vdwfac, hbfac);
                                 if (status.equals("o.k.")) {
                                    // generate the water molecule
                                    wat_trs(xp, yp, zp);
                                    wat_lp();
                                    wat_ori_1(1, nh, na);
                                    // generate the water
                                    hevlst.put(nh, 0);
                                    lpvlst.put(3*na+jlp2-1, 0);
                                    nhev--;
                                    nlpv--;
                                    nnw++;
                                    // The water number and coordinates logged are those of the
                                    // atom at index numAtoms.
                                    BioX.logText.append(String.format(" --> 1: Wat %3d generated\n", arnum.get(14*numAtoms+1)));
                                    BioX.wlog(String.format(" --> 1: Wat %3d generated %8.3f %8.3f %8.3f\n", arnum.get(14*numAtoms+1),
                                    coords.get(3*numAtoms), coords.get(3*numAtoms+1), coords.get(3*numAtoms+2)));
                                 } else {
                                   status = "    ";
                                 }
                             }
                         }
                     }
                }
            }
        }

        // Heff
        nrep = 0;
        for (nh = 1; nh<=  numAtoms-1; nh++) {
            if (hevlst.get(nh) == 1) {
                // na starts at nh+1, so each unordered pair of hydrogens is tried once.
                for (na = nh+1; na<= numAtoms; na++) {
                    if (hevlst.get(na) == 1 && nh != na) {

                        vec_geom(2,nh,na,0,0);

                        // revise the tetrahedral geometry
                        da1 = Math.abs(a1-114.5);

                        if (d1 < dcrit && da1 < acrit1 &&  a2 + a2 < acrit2) {
                            status = "o.k.";
                            nrep++;
                            cavity_scan(xp, yp, zp, na, nh, vdwfac, hbfac);
                            if (status.equals("o.k.")) {

                                // generate the water molecule

                                wat_trs(xp, yp, zp);
                                wat_lp();
                                wat_ori_1(2, nh, na);

                                // generate the water

                                hevlst.put(nh, 0);
                                hevlst.put(na, 0);
                                // Both hydrogens are consumed, so the count drops by two.
                                nhev = nhev-2;
                                nnw++;
                                BioX.logText.append(String.format(" --> 2: Wat %3d generated\n", arnum.get(14*numAtoms+1)));
                                BioX.wlog(String.format(" --> 2: Wat %3d generated %8.3f %8.3f %8.3f\n", arnum.get(14*numAtoms+1),
                                coords.get(3*numAtoms), coords.get(3*numAtoms+1), coords.get(3*numAtoms+2)));
                            }
                        } else {
                            status = "    ";
                        }
                    }
                }
            }
        }

        // LPeff
        nrep = 0;
        for (nh = 1; nh <= numAtoms-1; nh++) {
            // jlp1 and jlp2 run over the up to three lone-pair slots of each atom. Two lone pairs
            // on the same atom are never paired, since na > nh.
            for ( int jlp1 = 1; jlp1<= 3; jlp1++) {
                if (lpvlst.get(3*nh+jlp1-1) == 1) {
                    for (na = nh+1; na <= numAtoms; na++) {
                        for (int jlp2 = 1; jlp2 <= 3; jlp2++) {
                            if (lpvlst.get(3*na+jlp2-1) == 1 && nh != na) {
                                vec_geom(3,nh,na,jlp1,jlp2);

                                // revise the tetrahedral geometry
                                da1 = Math.abs(a1-104.5);
                                if (nh == 981 && na == 989) {
                                    double d = 1.0;
                                }

                                if (d1 < dcrit && da1 < acrit1 &&  a2 + a2 < acrit2) {
                                    status = "o.k.";
                                    nrep++;
                                    cavity_scan(xp, yp, zp, na, nh, vdwfac, hbfac);
                                    if (status.equals("o.k.")) {
                                        // generate the water molecule
                                        wat_trs(xp, yp, zp);
                                        wat_lp();
                                        wat_ori_1(3, nh, na);
                                        // generate the water
                                        lpvlst.put(3*nh+jlp1-1, 0);
                                        lpvlst.put(3*na+jlp2-1, 0);
                                        // Both lone pairs are consumed, so the count drops by two.
                                        nlpv -= 2;
                                        nnw++;
                                        BioX.logText.append(String.format(" --> 3: Wat %3d generated\n", arnum.get(14*numAtoms+1)));
                                        BioX.wlog(String.format(" --> 3: Wat %3d generated %8.3f %8.3f %8.3f\n", arnum.get(14*numAtoms+1),
                                        coords.get(3*numAtoms), coords.get(3*numAtoms+1), coords.get(3*numAtoms+2)));
                                    }
                                } else {
                                    status = "    ";
                                }
                            }
                        }
                    }
                }
            }
        }

        // **************************************************************************
        // Remaining free vectors get a water molecule at the vector position
        // **************************************************************************

        if (!BioX.svflg) {
            // Without BioX.svflg, only waters that bridge two vectors are built, and free vectors
            // get none.
            prepareOutput();
            return;
        }

        // *************************************************************************
        // generation of the other water molecule
        // free HEV (D/A) with corresponding water atom                            *
        // *************************************************************************

        nrep = 0;
        for (nh = 1; nh<= numAtoms; nh++) {
            if (hevlst.get(nh) == 1) {
                // Search the cavity for a heteroatom
                status = "o.k.";
                // nd still holds a value from the analysis loops, so it is looked up again for
                // each hydrogen.
                nd = findnd(nh);
                // The candidate water sits at the stored HEV point itself.
                cavity_scan(hevcrd.get(3*nh), hevcrd.get(3*nh+1), hevcrd.get(3*nh+2), nh, nd, vdwfac, hbfac);
                if (status.equals("o.k.")) {
                    nrep++;

                    // generate the water molecule
                    wat_trs(hevcrd.get(3*nh), hevcrd.get(3*nh+1), hevcrd.get(3*nh+2));
                    wat_lp();
                    wat_ori_2(1, nh);

                    // generate the water
                    hevlst.put(nh,0);
                    nhev--;
                    nnw++;
                    BioX.logText.append(String.format("--> Wat %3d - attached to HEV\n", arnum.get(14*numAtoms+1)));
                    BioX.wlog(String.format(" --> Wat %3d - attached to HEV of: %-4s %4d  %-4s %4d    %s\n", arnum.get(14*numAtoms+1),
                    arnam.get(3*nh+1), arnum.get(14*nh+1), arnam.get(3*nh), arnum.get(14*nh), status));
                }
            }
        }

        // **************************************************************************
        // free lpv with corresponding water atom                                  *
        // **************************************************************************

        nrep = 0;
        for (na = 1; na <= numAtoms; na++) {
            for (int jlp = 1; jlp <= 3; jlp++) {
                if (lpvlst.get(3*na+jlp-1) == 1) {
                    status = "o.k.";

                    // Search the cavity for a heteroatom
                    int offs = (3*jlp)-3;
                    // Unlike the HEV case, no second atom is passed here; it is 0.
                    cavity_scan(lpvcrd.get(9*na+offs), lpvcrd.get(9*na+offs+1), lpvcrd.get(9*na+offs+2), na, 0, vdwfac, hbfac);

                    if (status.equals("o.k.")) {
                        nrep++;

                        // generate the water molecule
                        wat_trs(lpvcrd.get(9*na+offs), lpvcrd.get(9*na+offs+1), lpvcrd.get(9*na+offs+2));
                        wat_lp();
                        wat_ori_2(2,na);

                        // generate the water
                        lpvlst.put(3*na+jlp-1, 0);
                        nlpv--;
                        nnw++;
                        BioX.logText.append(String.format(" --> Wat %3d - attached to LPV\n", arnum.get(14*numAtoms+1)));
                        BioX.wlog(String.format(" --> Wat %3d - attached to LPV of: %-4s %4d  %-4s %4d    %s\n", arnum.get(14*numAtoms+1),
                        arnam.get(3*na+1), arnum.get(14*na+1), arnam.get(3*na), arnum.get(14*na), status));
                    }
                }
            }
        }

        // **************************************************************************
        // hydrophobic site with corresponding water atom, free or not...         *
        // **************************************************************************

        nrep = 0;
        for (nh = 1; nh <= numAtoms; nh++) {
            // The pair passes never clear hpvlst, so every HPV placed earlier is tried here.
            if (hpvlst.get(nh) == 1) {

                // Search the cavity for a heteroatom

                // if status is still "o.k." after the scan procedure the water can be generated
                status = "o.k.";
                // nd is set to the carbon itself because an HPV has no separate donor.
                nd = nh;
                cavity_scan(hevcrd.get(3*nh), hevcrd.get(3*nh+1), hevcrd.get(3*nh+2), nh, nd, vdwfac, hbfac);

                if (status.equals("o.k.")) {
                    nrep++;

                    // calculate the water position
                    wat_trs(hevcrd.get(3*nh), hevcrd.get(3*nh+1), hevcrd.get(3*nh+2));
                    wat_lp();
                    // HPVs use the same orientation mode 1 as free HEVs.
                    wat_ori_2(1,nh);

                    // generate the water

                    hpvlst.put(nh, 0);

                    nhpv--;
                    nnw++;
                    BioX.logText.append(String.format(" --> Wat %3d - attached to HPV\n", arnum.get(14*numAtoms+1)));
                    BioX.wlog(String.format(" --> Wat %3d - attached to HPV of: %-4s %4d  %-4s %4d    %s\n", arnum.get(14*numAtoms+1),
                    arnam.get(3*nh+1), arnum.get(14*nh+1), arnam.get(3*nh), arnum.get(14*nh), status));
                }
            }
        }

        prepareOutput();
    }
}
