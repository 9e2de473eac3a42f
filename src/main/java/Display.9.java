import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

public class Display {

/*****************************************************************************/
    public static void growBondClick(Atom at1, Atom at2) {
    /*
     *******************************************************************************
     * Purpose:    Grow a bond according to a canonical fragment. The procedure
     *             depends on the selected fragment: Several atoms or groups are
     *             possible after clicking.
     *******************************************************************************
     */

        if (at1 == null) {
            // No bond was clicked, so a starting fragment is built. Only case 53 ignores growNum.
            // Grow mode then ends in every case.
            if (BioX.atom.size() > 0) BioX.drawingType = 1;
            switch (BioX.growInd) {
                case 1:
                    if (BioX.growNum == 0) Fragments.fragmentKeton();
                    break;
                case 2:
                    if (BioX.growNum == 0) Fragments.fragmentEthylen();
                    break;
                case 3:
                    if (BioX.growNum == 0) Fragments.fragmentMethan();
                    break;
                case 4:
                    if (BioX.growNum == 0) Fragments.fragmentAmin();
                    break;
                case 5:
                    if (BioX.growNum == 0) Fragments.fragmentNitro();
                    break;
                case 6:
                    if (BioX.growNum == 0) Fragments.fragmentWater();
                    break;
                case 7:
                    if (BioX.growNum == 0) Fragments.fragmentAcid();
                    break;
                case 8:
                    if (BioX.growNum == 0) Fragments.fragmentAmid1();
                    break;
                case 9:
                    if (BioX.growNum == 0) Fragments.fragmentAmid2();
                    break;
                case 20:
                    if (BioX.growNum == 0) Fragments.fragmentSulfonamid();
                    break;
                case 53:
                    BioX.resetFlags();
                    Model.prepareUndo();
                    Fragments.getOrgFragment(BioX.growLabel);
                    break;
            }
            BioX.growModeFlag = false;
            BioX.clickBondFlag = false;
            BioX.growInd = 0;
            return;
        }

        // The terminal atom (nb == 1) becomes atom2, the atom replaced by the fragment, and its
        // partner atom1 is the anchor. The order of at1 and at2 in the call does not matter.
        if (at1.nb == 1) {
            BioX.atom1 = at2;
            BioX.atom2 = at1;
        } else if (at2.nb == 1) {
            BioX.atom1 = at1;
            BioX.atom2 = at2;
        } else {
            JOptionPane.showMessageDialog(null, "Not a terminal bond, no substitution possible", "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // growNum is raised before adding, so a later click on empty space no longer creates a
        // starting fragment.
        BioX.growNum++;

        switch (BioX.growInd) {
            case 1:
                Fragments.addKeton();
                break;
            case 2:
                Fragments.addEthylene();
                break;
            case 3:
                Fragments.addMethan();
                break;
            case 4:
                Fragments.addAmin();
                break;
            case 5:
                Fragments.addNitro();
                break;
            case 6:
                Fragments.addWater();
                break;
            case 7:
                Fragments.addAcid();
                break;
            case 8:
                Fragments.addAmid1();
                break;
            case 9:
                Fragments.addAmid2();
                break;
            case 20:
                Fragments.addSulfonamid();
                break;
            case 53:
                Fragments.getOrgFragment(BioX.growLabel);
                // getOrgFragment sets fragmentFlag, which is tested here. The fragment is joined
                // only when that flag is set.
                if (BioX.fragmentFlag)
                    connectFragment();
                else
                    JOptionPane.showMessageDialog(null, "This fragment cannot be added", "Warning",
                            JOptionPane.WARNING_MESSAGE);
                break;
        }
    }


/*****************************************************************************/
    public static void renameAtomClick() {
    /*
     *******************************************************************************
     * Purpose:     Rename clicked atom, e.g., C to O
     *******************************************************************************
     */

        int i, n;
        double dist, dl;
        double[][] d = new double[10][3];
        double[] dx = new double[3];
        AtomPara ap;
        Atom at1;
        boolean flag = false;

        // The bond is refitted only for a terminal atom. Its distance to the single neighbour is
        // reset from the table while the bond direction is kept.
        if (BioX.clickAtom.nb == 1) {
            d[0][0] = 1.54;
            d[1][0] = 1.46;
            d[2][0] = 1.422;
            d[3][0] = 1.08;
            d[4][0] = 1.842;
            d[5][0] = 1.810;
            d[6][0] = 1.38;
            d[7][0] = 1.784;
            d[8][0] = 1.942;
            d[9][0] = 2.138;
            d[0][1] = 1.46;
            d[1][1] = 1.47;
            d[2][1] = 1.43;
            d[3][1] = 1.013;
            d[4][1] = 1.49;
            d[5][1] = 1.50;
            d[6][1] = 1.36;
            d[7][1] = 1.75;
            d[8][1] = 2.14;
            d[9][1] = 2.2;
            d[0][2] = 1.422;
            d[1][2] = 1.43;
            d[2][2] = 1.47;
            d[3][2] = 0.940;
            d[4][2] = 1.6;
            d[5][2] = 1.47;
            d[6][2] = 1.42;
            d[7][2] = 1.6;
            d[8][2] = 2.0;
            d[9][2] = 2.2;
            at1 = BioX.clickAtom.bond[0];
            int i2 = 0;
            // A neighbour other than N or O uses the C column. An unlisted new type uses the C
            // row.
            if (at1.atName.equals("C"))
                i2 = 0;
            else if (at1.atName.equals("N"))
                i2 = 1;
            else if (at1.atName.equals("O"))
                i2 = 2;

            int i1 = 0;
            if (BioX.newType.equals("C"))
                i1 = 0;
            else if (BioX.newType.equals("N"))
                i1 = 1;
            else if (BioX.newType.equals("O"))
                i1 = 2;
            else if (BioX.newType.equals("H"))
                i1 = 3;
            else if (BioX.newType.equals("P"))
                i1 = 4;
            else if (BioX.newType.equals("S"))
                i1 = 5;
            else if (BioX.newType.equals("F"))
                i1 = 6;
            else if (BioX.newType.equals("Cl"))
                i1 = 7;
            else if (BioX.newType.equals("Br"))
                i1 = 8;
            else if (BioX.newType.equals("I"))
                i1 = 9;

            dist = d[i1][i2];
            for (i = 0; i < 3; i++) dx[i] = BioX.clickAtom.coords[i] - at1.coords[i];
            dl = Math.sqrt(dx[0] * dx[0] + dx[1] * dx[1] + dx[2] * dx[2]);
            for (i = 0; i < 3; i++) dx[i] /= dl;
            for (i = 0; i < 3; i++) BioX.clickAtom.coords[i] = at1.coords[i] + dist * dx[i];
        }

        BioX.clickAtom.atName = BioX.newType;
        BioX.clickAtom.atInputName = BioX.clickAtom.atName;
        BioX.clickAtom.atOrigName = BioX.clickAtom.atName;
        flag = false;
        for (i = 0; i < BioX.atomPara.size(); i++) {
            ap = BioX.atomPara.get(i);
            if (BioX.clickAtom.atName.equals(ap.atName)) {
                BioX.clickAtom.atCovRad = ap.covRad;
                BioX.clickAtom.atVdWRad = ap.vdwRad;
                BioX.clickAtom.atCol = ap.color;
                flag = true;
                break;
            }
        }
        if (!flag) {
            String str = String.format("Invalid atom name %s", BioX.clickAtom.atName);
            JOptionPane.showMessageDialog(null, str, "Warning", JOptionPane.WARNING_MESSAGE);
        }

        // Marks are cleared so that removeAtoms below deletes only the hydrogens flagged next.
        for (n = 0; n < BioX.atom.size(); n++) {
            at1 = BioX.atom.get(n);
            at1.mark = 0;
        }

        // All hydrogens on the renamed atom are removed.
        if (BioX.newType.equals("O") || BioX.newType.equals("S")) {
            for (i = 0; i < BioX.clickAtom.nb; i++) {
                if (BioX.clickAtom.bond[i].atName.equals("H")) BioX.clickAtom.bond[i].mark = 1;
            }
            Model.removeAtoms(false);
            BioX.updateModelSize();
        }

        if (BioX.newType.equals("N")) {
            int nh = 0;
            for (i = 0; i < BioX.clickAtom.nb; i++) {
                if (BioX.clickAtom.bond[i].element == 1) nh++;
            }
            // Fewer than four hydrogens: the first is kept and the rest are marked. With four or
            // more, none are marked.
            if (nh < 4) {
                nh = 0;
                for (i = 0; i < BioX.clickAtom.nb; i++) {
                    if (BioX.clickAtom.bond[i].element == 1) {
                        nh++;
                        if (nh > 1) BioX.clickAtom.bond[i].mark = 1;
                    }
                }
            }
            Model.removeAtoms(false);
            BioX.updateModelSize();
        }

        // Perception runs after removal so it sees the final neighbour list.
        Model.assignElements(BioX.clickAtom);
        Model.assignHybrid();
        Model.assignBondTypes();
        AssignRings.assignRings();
        BioX.clickAtom.atFFType = "XX";
        Model.assignDonorAcceptor();
        Model.unconnectedAtoms();
    }


/*****************************************************************************/
    public static void centerResidue() {
    /*
     ********************************************************************************
     * Purpose:     Center residue to be found.
     *******************************************************************************
     */

        int num, i, n;
        Atom at;
        double[] sum = new double[3];

        for (i = 0; i < 3; i++) sum[i] = 0.;
        num = 0;
        for (n = 0; n < BioX.atom.size(); n++) {
            at = BioX.atom.get(n);
            if (at.atResNum == BioX.findResNumber) {
                num++;
                for (i = 0; i < 3; i++) sum[i] += at.xf[i];
            }
        }
        // If no atom carries the residue number, nothing moves and the scale is kept.
        if (num == 0) return;
        for (i = 0; i < 3; i++) sum[i] /= num;
        for (n = 0; n < BioX.atom.size(); n++) {
            at = BioX.atom.get(n);
            // The hydrogen, auxiliary and lone-pair positions are shifted only when present so
            // they stay attached to their atoms.
            for (i = 0; i < 3; i++) {
                at.xf[i] -= sum[i];
                if (at.nhev > 0) at.xhev[i] -= sum[i];
                if (at.nhpv > 0) at.xhpv[i] -= sum[i];
                if (at.nlpv > 0) {
                    for (int j = 0; j < at.nlpv; j++) at.xlpv[j][i] -= sum[i];
                }
            }
        }
        BioX.zCent = 0.;
        BioX.yCent = 0.;
        BioX.xCent = 0.;
        // dc accumulates the opposite shift. modelScale shrinks by 0.6 on every call, so repeated
        // calls compound.
        for (i = 0; i < 3; i++) BioX.dc[i] -= sum[i];
        BioX.modelScale *= 0.6;
    }


/*****************************************************************************/
    public static void centerAtom() {
    /*
     ********************************************************************************
     * Purpose:     Center clicked atom.
     *******************************************************************************
     */

        int i, n, j;
        Atom at;
        double[] sum = new double[3];

        at = BioX.clickAtom;
        BioX.rotCenter = at;
        // The offset is copied into sum before the loop; the clicked atom is itself shifted inside
        // it, so reading at.xf directly would shift every later atom by zero.
        for (i = 0; i < 3; i++) sum[i] = at.xf[i];
        BioX.zCent = 0.;
        BioX.yCent = 0.;
        BioX.xCent = 0.;
        for (i = 0; i < 3; i++) BioX.dc[i] -= sum[i];
        for (n = 0; n < BioX.atom.size(); n++) {
            at = BioX.atom.get(n);
            for (i = 0; i < 3; i++) {
                at.xf[i] -= sum[i];
                if (at.nhev > 0) at.xhev[i] -= sum[i];
                if (at.nhpv > 0) at.xhpv[i] -= sum[i];
                if (at.nlpv > 0) {
                    for (j = 0; j < at.nlpv; j++) at.xlpv[j][i] -= sum[i];
                }
            }
        }
    }


/*****************************************************************************/
    public static void centerLigand() {
    /*
     ********************************************************************************
     * Purpose:      Center ligand, find atom nearest to the ligand gravity center and
     *               define it as working set center
     *******************************************************************************
     */

        int num, i, j, n;
        double d2, d2min;
        Atom at, ati = null;
        double[] sum = new double[3];
        double[] dx = new double[3];

        for (i = 0; i < 3; i++) sum[i] = 0.;

        num = 0;
        for (n = 0; n < BioX.atom.size(); n++) {
            at = BioX.atom.get(n);
            if (!at.isPeptide) {
                num++;
                for (i = 0; i < 3; i++) sum[i] += at.xf[i];
            }
        }
        if (num == 0) return;
        for (i = 0; i < 3; i++) sum[i] /= num;

        for (n = 0; n < BioX.atom.size(); n++) {
            at = BioX.atom.get(n);
            for (i = 0; i < 3; i++) {
                at.xf[i] -= sum[i];
                if (at.nhev > 0) at.xhev[i] -= sum[i];
                if (at.nhpv > 0) at.xhpv[i] -= sum[i];
                if (at.nlpv > 0) {
                    for (j = 0; j < at.nlpv; j++) at.xlpv[j][i] -= sum[i];
                }
            }
        }

        // after centering, the ligand gravity center lies at the origin
        d2min = 1.e+6;
        for (n = 0; n < BioX.atom.size(); n++) {
            at = BioX.atom.get(n);
            if (!at.isPeptide) {
                for (i = 0; i < 3; i++) dx[i] = at.xf[i];
                d2 = dx[0] * dx[0] + dx[1] * dx[1] + dx[2] * dx[2];
                if (d2 < d2min) {
                    ati = at;
                    d2min = d2;
                }
            }
        }
        defineWorkingSet(ati);
    }


/*****************************************************************************/
    public static boolean invertStereoCenter() {
    /*
     *******************************************************************************
     * Purpose:     Invert stereo center of defined atom in structure.
     *******************************************************************************
     */

        int n;
        Atom at1, at2, atin = null;
        double[] v1 = new double[3];
        double[] v2 = new double[3];
        double[] v = new double[3];

        at1 = null;
        at2 = null;
        // Every neighbour of atom1 except atom2 and atom3 is a substituent to swap. The first one
        // becomes at1 and the last one becomes at2.
        for (int j = 0; j < BioX.atom1.nb; j++) {
            if (BioX.atom1.bond[j] == BioX.atom2 || BioX.atom1.bond[j] == BioX.atom3) continue;
            if (at1 == null)
                at1 = BioX.atom1.bond[j];
            else
                at2 = BioX.atom1.bond[j];
        }

        vector(BioX.atom1, at1, v1);
        vector(BioX.atom1, at2, v2);
        for (int j = 0; j < 3; j++) v[j] = (v1[j] + v2[j]) / 2.0;
        // atin is a temporary dummy atom on the line through atom1 that bisects at1 and at2. v
        // averages the unit vectors pointing from at1 and from at2 toward atom1, so atin sits
        // opposite the pair.
        atin = new Atom();
        Model.presetAtomData(atin);
        for (int j = 0; j < 3; j++) atin.coords[j] = BioX.atom1.coords[j] + v[j];
        BioX.atom.add(atin);

        // atConn is cleared before each connected() call so the flood starts fresh. atom1 is
        // preset as connected so the search cannot cross back through the centre.
        for (n = 0; n < BioX.atom.size(); n++) {
            Atom nat = BioX.atom.get(n);
            nat.atConn = false;
        }
        BioX.torsAtom2 = BioX.atom1;
        BioX.torsAtom3 = at1;
        BioX.torsAtom2.atConn = true;
        BioX.torsAtom3.atConn = true;
        BioX.ringFlag = false;
        Geometry.connected(BioX.torsAtom3);
        // A ring means both substituents reach the same atoms, so rotating one side would distort
        // the ring.
        if (BioX.ringFlag) {
            JOptionPane.showMessageDialog(null, "No inversion possible because there is a ring involved",
                    "Warning", JOptionPane.WARNING_MESSAGE);
            BioX.resetFlags();
            BioX.clickAtomFlag = false;
            BioX.invertFlag = false;
            BioX.invertAtomInd = 0;
            return false;
        }

        for (n = 0; n < BioX.atom.size(); n++) {
            Atom nat = BioX.atom.get(n);
            nat.atConn = false;
        }
        BioX.torsAtom2 = BioX.atom1;
        BioX.torsAtom3 = at2;
        BioX.torsAtom2.atConn = true;
        BioX.torsAtom3.atConn = true;
        BioX.ringFlag = false;
        Geometry.connected(BioX.torsAtom3);
        if (BioX.ringFlag) {
            JOptionPane.showMessageDialog(null, "No inversion possible because there is a ring involved",
                    "Warning", JOptionPane.WARNING_MESSAGE);
            BioX.resetFlags();
            BioX.clickAtomFlag = false;
            BioX.invertFlag = false;
            BioX.invertAtomInd = 0;
            return false;
        }

        for (n = 0; n < BioX.atom.size(); n++) {
            Atom nat = BioX.atom.get(n);
            nat.atConn = false;
        }
        BioX.torsAtom2 = BioX.atom1;
        BioX.torsAtom3 = at1;
        BioX.torsAtom2.atConn = true;
        BioX.torsAtom3.atConn = true;
        Geometry.connected(BioX.torsAtom3);
        BioX.torsAtom1 = BioX.atom2;
        BioX.torsAtom2 = atin;
        BioX.torsAtom3 = BioX.atom1;
        BioX.torsAtom4 = at1;

        // Turning the at1 side about the atin–atom1 axis swaps it into at2's old direction. The
        // 180 repeats of the step set by rotationMatrix(1.0) make up that turn.
        rotationMatrix(1.0);
        for (int j = 0; j < 180; j++) rotate(1);

        for (n = 0; n < BioX.atom.size(); n++) {
            Atom nat = BioX.atom.get(n);
            nat.atConn = false;
        }
        BioX.atom1.atConn = true;
        at2.atConn = true;
        // Only at2's side is flagged here, so the second turn moves at2 into at1's old place and
        // leaves the already moved at1 side alone.
        Geometry.connected(at2);
        BioX.torsAtom1 = BioX.atom2;
        BioX.torsAtom2 = atin;
        BioX.torsAtom3 = BioX.atom1;
        BioX.torsAtom4 = at2;

        rotationMatrix(1.0);
        for (int j = 0; j < 180; j++) rotate(1);

        // Marks are cleared so that removeAtoms deletes only the dummy atom atin and keeps it out
        // of the model.
        for (n = 0; n < BioX.atom.size(); n++) {
            Atom nat = BioX.atom.get(n);
            nat.mark = 0;
        }
        atin.mark = 1;
        Model.removeAtoms(false);
        BioX.resetFlags();
        BioX.clickAtomFlag = false;
        BioX.invertFlag = false;
        BioX.invertAtomInd = 0;

        return true;
    }


/*****************************************************************************/
    public static void centerMetal() {
    /*
     ********************************************************************************
     * Purpose:     Center metal ions.
     *******************************************************************************
     */

        int n, i, j;
        Atom at;
        double[] sum = new double[3];

        for (i = 0; i < 3; i++) sum[i] = 0.;

        // If the metal is not in the list, sum stays zero: nothing moves, but the scale is still
        // set.
        n = 0;
        while (n < BioX.atom.size()) {
            at = BioX.atom.get(n);
            if (at == BioX.currmet.metal) {
                for (i = 0; i < 3; i++) sum[i] = at.xf[i];
                break;
            }
            n++;
        }
        for (n = 0; n < BioX.atom.size(); n++) {
            at = BioX.atom.get(n);
            for (i = 0; i < 3; i++) {
                at.xf[i] -= sum[i];
                if (at.nhev > 0) at.xhev[i] -= sum[i];
                if (at.nhpv > 0) at.xhpv[i] -= sum[i];
                if (at.nlpv > 0) {
                    for (j = 0; j < at.nlpv; j++) at.xlpv[j][i] -= sum[i];
                }
            }
        }
        // Absolute scale, unlike the relative factor in centerResidue.
        BioX.modelScale = 0.75;
    }



/*****************************************************************************/
    public static void getSlice() {
    /*
     *******************************************************************************
     * Purpose:      Creates a slice through an all atom structure
     *******************************************************************************
     */

        int n;
        double tmin, tmax;
        Atom at;

        // One range is taken over all three axes together. For example, coordinates spanning -10
        // to 14 give sliceMin = 1.9.
        tmin = +1.e+10;
        tmax = -1.e+10;
        for (n = 0; n < BioX.atom.size(); n++) {
            at = BioX.atom.get(n);
            if (at.xf[0] > tmax) {
                tmax = at.xf[0];
            }
            if (at.xf[1] > tmax) {
                tmax = at.xf[1];
            }
            if (at.xf[2] > tmax) {
                tmax = at.xf[2];
            }
            if (at.xf[0] < tmin) {
                tmin = at.xf[0];
            }
            if (at.xf[1] < tmin) {
                tmin = at.xf[1];
            }
            if (at.xf[2] < tmin) {
                tmin = at.xf[2];
            }
        }
        BioX.sliceMin = (tmax + tmin) / 2.0 - 0.1;
        BioX.sliceMax = BioX.sliceMin + Math.abs(BioX.slice);
    }


/*****************************************************************************/
    public static void defineWorkingSet(Atom centAt) {
    /*
     *******************************************************************************
     * Purpose:      Defines the working set. centAt is the nearest (central) atom,
     *               its atResNum is the residue number
     *******************************************************************************
     */

        int n, m, startAt, endAt, selResidue;
        double d2, d2max;
        Atom at, aat;
        JCheckBox cb;

        // centAt must be non-null.
        selResidue = centAt.atResNum;
        BioX.wsetAtom = centAt;
        for (n = 0; n < BioX.atom.size(); n++) {
            at = BioX.atom.get(n);
            at.workingSet = false;
            at.showIt = true;
        }
        for (int i = 0; i < BioX.ligBox.size(); i++) {
            cb = BioX.ligBox.get(i);
            cb.setSelected(true);
        }
        BioX.workSel = 0;
        // startAt and endAt are the atNum of the first and last residue atoms in list order. Every
        // atom in that atNum span, not only residue atoms, acts as a source below.
        endAt = -1;
        startAt = -1;
        for (n = 0; n < BioX.atom.size(); n++) {
            at = BioX.atom.get(n);
            if (at.atResNum == selResidue) {
                at.workingSet = true;
                BioX.workSel++;
                if (startAt == -1) startAt = at.atNum;
                endAt = at.atNum;
            }
        }
        // The squared radius is compared, which avoids a square root per pair.
        d2max = BioX.wsRadius * BioX.wsRadius;
        for (n = 0; n < BioX.atom.size(); n++) {
            at = BioX.atom.get(n);
            if (at.atNum < startAt || at.atNum > endAt) continue;
            for (m = 0; m < BioX.atom.size(); m++) {
                aat = BioX.atom.get(m);
                // Atoms already in the set are skipped so that workSel counts each atom once.
                if (aat == at || aat.workingSet) continue;
                double dx = aat.xf[0] - at.xf[0];
                double dy = aat.xf[1] - at.xf[1];
                double dz = aat.xf[2] - at.xf[2];
                d2 = dx * dx + dy * dy + dz * dz;
                if (d2 <= d2max) {
                    aat.workingSet = true;
                    BioX.workSel++;
                    if (BioX.labelAllFlag) aat.nameFlag = true;
                }
            }
        }
        BioX.workingSetFlag = true;
        BioX.setDefinedFlag = true;
        BioX.transferToDisplay();
        BioX.centerWorkingSet();
    }


/*****************************************************************************/
    public static void getClipAtoms(Atom nat) {
    /*
     *******************************************************************************
     * Purpose:     Mark atoms to be clipped
     *******************************************************************************
     */

        double dist;
        Atom at;

        for (int n = 0; n < BioX.atom.size(); n++) {
            at = BioX.atom.get(n);
            dist = Math.sqrt(Math.pow(at.xf[0] - nat.xf[0], 2.) +
                    Math.pow(at.xf[1] - nat.xf[1], 2.) +
                    Math.pow(at.xf[2] - nat.xf[2], 2.));
            // Strict comparison. The centre atom itself, at distance 0, is clipped whenever
            // clipRadius > 0.
            if (dist < BioX.clipRadius) {
                at.atClip = true;
            } else {
                at.atClip = false;
            }
        }
        BioX.clickAtomFlag = false;
        BioX.clipAtomFlag = false;
        Model.rotationCenters();
    }


/*****************************************************************************/
    public static int findColor(String color) {
    /*
     *******************************************************************************
     * Purpose:     Find xcolor value
     *******************************************************************************
     */

        int icol;
        String str;

        // color must be non-null. An unknown name falls back to index 6.
        for (int i = 0; i < BioX.howManyColors; i++) {
            str = BioX.colName[i];
            if (color.equals(str)) {
                icol = i;
                return icol;
            }
        }
        icol = 6;
        return icol;
    }


/*****************************************************************************/
    private static void vector(Atom at1, Atom at2, double[] v) {
    /*
     *******************************************************************************
     * Purpose:     Set a vector (direction) from given coordinates.
     *
     * Calls:       normalize
     *******************************************************************************
     */

        v[0] = at1.coords[0] - at2.coords[0];
        v[1] = at1.coords[1] - at2.coords[1];
        v[2] = at1.coords[2] - at2.coords[2];
        normalize(v);
    }


/*****************************************************************************/
    private static void normalize(double[] v) {
    /*
     *******************************************************************************
     * Purpose:     Normalize vector.
     *******************************************************************************
     */

        double d;

        d = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        // A zero vector is left unchanged instead of dividing by zero.
        if (d != 0.0) {
            v[0] /= d;
            v[1] /= d;
            v[2] /= d;
        }
    }


/*****************************************************************************/
    public static void vectProd(double[] a, double[] b, double[] c) {
    /*
     *******************************************************************************
     * Purpose:     Vector product.
     *******************************************************************************
     */


        int i;

        // c must be a separate array. c[0] is written before a[0] and b[0] are read again.
        i = 0;
        c[i++] = a[1] * b[2] - a[2] * b[1];
        c[i++] = a[2] * b[0] - a[0] * b[2];
        c[i] = a[0] * b[1] - a[1] * b[0];
    }
}
