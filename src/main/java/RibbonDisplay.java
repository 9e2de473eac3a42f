import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Builds ribbon geometry from the CA trace. It assigns a rough secondary structure, splits the
 * chain into coil, helix and strand segments, and fills BioX.coilList, helixList and strandList
 * for the renderer. All state lives in static fields, so every instance works on the same single
 * model.
 */
public class RibbonDisplay {

    // static parameter values
    static final double HELIX_ALPHA = Math.toRadians(32.0);   // alternate def of helix single-turn frame
    static final double HELIX_BETA = Math.toRadians(-11.0);   // alternate def of helix single-turn frame

    static final double HELIX_HERMITE_FACTOR = 4.7;
    static final double STRAND_HERMITE_FACTOR = 0.5;

    static final double PEPTIDE_DISTANCE = 4.2;  // peptide linkages farther than this is a chain break

    static int numCoilArray = 0;
    static int numHelixArray = 0;
    static int numStrandArray = 0;

    /**
     * building the ribbon display
     * <p>
     * clear and refill the atom arraylist, only with CA atoms from the
     * main PDB ArrayList; this simplifies subsequent processing too
     */
    public void prepareRibbonDisplay() {

        int ind = 0;
        BioX.calist.clear();
        ind = 0;

        for (int n = 0; n < BioX.atom.size(); n++) {
            Atom at = BioX.atom.get(n);
            // Only atoms named "CA" in residues listed in aacodes are kept, so a "CA" atom in any
            // other residue is skipped.
            if(at.atInputName.equals("CA") && isAminoAcid(at.atResName)) {
                CAAtom cat = new CAAtom();
                // atNum is the index in calist, not the PDB atom number. Segment starts and ends
                // are taken from it and used directly as calist indices.
                cat.atNum = ind;
                ind++;
                cat.name = at.atInputName;
                cat.resName = at.atResName;
                cat.resNum = String.format("%s", at.atResNum);
                cat.xyz.x = at.xf[0];
                cat.xyz.y = at.xf[1];
                cat.xyz.z = at.xf[2];
                BioX.calist.add(cat);
            }
        }

        /*
         *  output a log file listing all the "CA" atoms and their coordinates
         */
        BioX.wlog(" List of C alpha atoms:\n");
        for (int n = 0; n < BioX.calist.size(); n++) {
            CAAtom cat = BioX.calist.get(n);
            BioX.wlog(String.format(" CA atom %4d: %-4s residue %-4s %-4s %8.3f %8.3f %8.3f\n",
                    cat.atNum, cat.name, cat.resNum, cat.resName, cat.xyz.x, cat.xyz.y, cat.xyz.z));
        }

        /*
         *  character-based, pseudo-secondary structure assignment
         *  - this is used for the ribbon display of molecules
         */
        setSecondaryStructure();

        /*
         *  make a residue list
         *  - this is used for the ribbon display of molecules
         */
        makeResidueList();

        /*
         *  make ribbon lists: an arraylist of splines for residue segment
         *  - this is used for the ribbon display of molecules
         */
        makeRibbonLists();

    }

    /**
     * setSecondaryStructure() - set character-based, pseudo-secondary structure
     * <p>
     * this is used for the ribbon display of molecules
     */
    public  void setSecondaryStructure() {

        // test 4-residue peptide segments for alpha-helix
        for (int n = 0; n < BioX.calist.size() - 3; n++) {

            CAAtom at0 = BioX.calist.get(n);
            CAAtom at1 = BioX.calist.get(n + 1);
            CAAtom at2 = BioX.calist.get(n + 2);
            CAAtom at3 = BioX.calist.get(n + 3);
            // check that linked atoms are actually close
            if (RibbonGeometry.vectorDistance(at0.xyz,at1.xyz) > PEPTIDE_DISTANCE) continue;
            if (RibbonGeometry.vectorDistance(at1.xyz,at2.xyz) > PEPTIDE_DISTANCE) continue;
            if (RibbonGeometry.vectorDistance(at2.xyz,at3.xyz) > PEPTIDE_DISTANCE) continue;

            // helix is characterized by fourth atom being near to first, and a narrow range of torsion angles measured
            double angle = RibbonGeometry.torsionPoints(at0.xyz, at1.xyz, at2.xyz, at3.xyz);
            angle = Math.toDegrees(angle);   // convert to degrees
            double dist = RibbonGeometry.vectorDistance(at0.xyz,at3.xyz);
            // A helical CA trace has a torsion near -50 degrees and an i to i+3 distance under
            // 5.9. The windows overlap, so successive matches join into one helix run.
            if (angle > -60.0 && angle < -46.0 && dist < 5.9) {
                at0.secstruc = 'H';
                at1.secstruc = 'H';
                at2.secstruc = 'H';
                at3.secstruc = 'H';
            }
        }

        // test three-atom pep chains for forming a parallel beta-sheet pair with another segment
        for (int n = 0; n < BioX.calist.size() - 2; n++) {
            CAAtom at0 = BioX.calist.get(n);
            CAAtom at1 = BioX.calist.get(n+1);
            CAAtom at2 = BioX.calist.get(n+2);

            // only test peptide chain if no atoms have been assigned as helix
            if (at0.secstruc == 'H' || at1.secstruc == 'H' || at2.secstruc == 'H') continue;

            // check that linked atoms are actually close
            if (RibbonGeometry.vectorDistance(at0.xyz,at1.xyz) > PEPTIDE_DISTANCE) continue;
            if (RibbonGeometry.vectorDistance(at1.xyz,at2.xyz) > PEPTIDE_DISTANCE) continue;

            // test all later segments starting at least six residues further on
            for(int m = n+6; m < BioX.calist.size()-2; m++) {
                CAAtom am0 = BioX.calist.get(m);
                CAAtom am1 = BioX.calist.get(m+1);
                CAAtom am2 = BioX.calist.get(m+2);

                // only test peptide chain if no atoms have been assigned as helix
                if (am0.secstruc == 'H' || am1.secstruc == 'H' || am2.secstruc == 'H') continue;

                // each pair of corresponding atoms must be close together
                if (RibbonGeometry.vectorDistance(at0.xyz,am0.xyz) > 5.8) continue;
                if (RibbonGeometry.vectorDistance(at1.xyz,am1.xyz) > 5.8) continue;
                if (RibbonGeometry.vectorDistance(at2.xyz,am2.xyz) > 5.8) continue;

                // if we get here, then it's a keeper! - both segments are part of a beta chain and satisfy pairing requirements
                at0.secstruc = 'E';
                at1.secstruc = 'E';
                at2.secstruc = 'E';
                am0.secstruc = 'E';
                am1.secstruc = 'E';
                am2.secstruc = 'E';

            }

        }

        // test the same segments for antiparallel beta-strand pairs
        for (int n = 0; n < BioX.calist.size() - 2; n++) {
            CAAtom at0 = BioX.calist.get(n);
            CAAtom at1 = BioX.calist.get(n+1);
            CAAtom at2 = BioX.calist.get(n+2);

            // only test peptide chain if no atoms have been assigned as helix
            if (at0.secstruc == 'H' || at1.secstruc == 'H' || at2.secstruc == 'H') continue;

            // check that linked atoms are actually close
            if (RibbonGeometry.vectorDistance(at0.xyz,at1.xyz) > PEPTIDE_DISTANCE) continue;
            if (RibbonGeometry.vectorDistance(at1.xyz,at2.xyz) > PEPTIDE_DISTANCE) continue;

            // test all later segments, read backwards, ending at least seven residues further on
            for(int m = n+7; m < BioX.calist.size(); m++) {
                CAAtom am0 = BioX.calist.get(m);
                CAAtom am1 = BioX.calist.get(m-1);
                CAAtom am2 = BioX.calist.get(m-2);

                // only test peptide chain if no atoms have been assigned as helix
                if (am0.secstruc == 'H' || am1.secstruc == 'H' || am2.secstruc == 'H') continue;

                // check distances in reverse oriented strands
                if (RibbonGeometry.vectorDistance(am0.xyz,am1.xyz) > PEPTIDE_DISTANCE) continue;
                if (RibbonGeometry.vectorDistance(am1.xyz,am2.xyz) > PEPTIDE_DISTANCE) continue;

                // each pair of corresponding atoms must be close together
                if (RibbonGeometry.vectorDistance(at0.xyz,am0.xyz) > 5.7) continue;
                if (RibbonGeometry.vectorDistance(at1.xyz,am1.xyz) > 5.7) continue;
                if (RibbonGeometry.vectorDistance(at2.xyz,am2.xyz) > 5.7) continue;

                // if we get here, then it's a keeper! - both segments are part of a beta chain and satisfy pairing requirements
                at0.secstruc = 'E';
                at1.secstruc = 'E';
                at2.secstruc = 'E';
                am0.secstruc = 'E';
                am1.secstruc = 'E';
                am2.secstruc = 'E';

            }

        }

    }   // end setSecondaryStructure()

    /**
     * To generate a ribbon display of a protein molecule, the secondary structure features must be
     * categorized in a list of segments making up the entire 3D structure. The segments may be
     * of three types: "coil", "helix", or "strand" and they are needed for the graphics renderer as
     * geometric features such as control points, tangents, etc.
     * <p>
     * This function fills the class variable "list" with a set of segments from the molecular
     * secondary structure determination using contiguity criteria.
     */
    public void makeResidueList() {

        boolean startFlag = true;
        boolean coilFlag = false;
        boolean helixFlag = false;
        boolean strandFlag = false;

        BioX.list.clear();

        for (int n = 0; n < BioX.calist.size(); n++) {
            CAAtom at = BioX.calist.get(n);

            // Any secstruc other than blank, 'E' or 'H' opens no segment, and its residue is left
            // out of every list.
            switch (at.secstruc) {

                case ' ':

                    if (!coilFlag) {
                        helixFlag = false;
                        strandFlag = false;
                        ResidueList rl = new ResidueList();
                        rl.chainType = "coil";
                        rl.chainStart = at.atNum;
                        rl.chainEnd = at.atNum;
                        coilFlag = true;
                        BioX.list.add(rl);
                    }

                    // Consecutive residues of the same type extend the last segment instead of
                    // opening a new one.
                    ResidueList rl = BioX.list.get(BioX.list.size() - 1);
                    rl.chainEnd = at.atNum;
                    // The end is stored one past this residue; the clean-up below relies on that
                    // extra index.
                    rl.chainEnd++;
                    break;

                case 'E':

                    coilFlag = false;
                    helixFlag = false;

                    if (!strandFlag) {
                        ResidueList tl = new ResidueList();
                        tl.chainType = "strand";
                        tl.chainStart = at.atNum;
                        tl.chainEnd = at.atNum;
                        strandFlag = true;
                        BioX.list.add(tl);
                    }

                    ResidueList sl = BioX.list.get(BioX.list.size() - 1);
                    sl.chainEnd = at.atNum;
                    sl.chainEnd++;
                    break;

                case 'H':
                    coilFlag = false;
                    strandFlag = false;
                    if (!helixFlag) {
                        ResidueList hl = new ResidueList();
                        hl.chainType = "helix";
                        hl.chainStart = at.atNum;
                        hl.chainEnd = at.atNum;
                        helixFlag = true;
                        BioX.list.add(hl);
                    }

                    ResidueList kl = BioX.list.get(BioX.list.size() - 1);
                    kl.chainEnd = at.atNum;
                    kl.chainEnd++;
                    break;
            }

        }

        // clean up the list, put bounding residues into next segment and remove
        for (int n = 0; n < BioX.list.size() - 1; n++) {
            ResidueList rl1 = BioX.list.get(n);
            ResidueList rl2 = BioX.list.get(n + 1);
            // chainEnd is one past the last residue here, so a difference of 1 means a one-residue
            // segment. It is folded into the following segment by moving that segment's start
            // back, so the residue still gets a ribbon.
            if (rl1.chainEnd - rl1.chainStart <= 1) {
                rl2.chainStart = rl1.chainStart;
                BioX.list.remove(n);
            }
        }
        if (!BioX.list.isEmpty()) {
            ResidueList rl1 = BioX.list.get(BioX.list.size() - 1);
            // This turns the exclusive end of the final segment into the last valid calist index,
            // because the handlers read chainStart through chainEnd inclusive. Earlier segments
            // keep the extra index, which is the first residue of the next segment, so adjacent
            // ribbon pieces share an end point and join.
            rl1.chainEnd--;
            if (rl1.chainEnd - rl1.chainStart <= 1) { BioX.list.remove(BioX.list.size() - 1); }
        }

        BioX.numCoilLists = 0;
        BioX.numHelixLists = 0;
        BioX.numStrandLists = 0;

        for (int n = 0; n < BioX.list.size(); n++) {
            ResidueList rl = BioX.list.get(n);
            if (rl.chainType.equals("coil"))  BioX.numCoilLists++;
            else if (rl.chainType.equals("helix")) BioX.numHelixLists++;
            else if (rl.chainType.equals("strand")) BioX.numStrandLists++;
        }

        /*
         *  output a log file listing the secondary structure segments remaining after the clean up
         */
        for (int n = 0; n < BioX.list.size(); n++) {
            ResidueList rl = BioX.list.get(n);
            BioX.wlog(String.format(" Type %-8s start %4d end %4d\n", rl.chainType, rl.chainStart, rl.chainEnd));
        }

    }       // end makeResidueList()

    /**
     * Rebuilds all three ribbon arrays; each call replaces the arrays from the previous call.
     */
    public void makeRibbonLists() {

        // static variables for simplicity
        numCoilArray = 0;
        numHelixArray = 0;
        numStrandArray = 0;
        BioX.coilList = null;
        BioX.helixList = null;
        BioX.strandList = null;
        // The array sizes come from the counts set in makeResidueList, so that method must run
        // first. The static counters reset above index the next free slot in each array.
        BioX.coilList = new ArrayList[BioX.numCoilLists];
        BioX.helixList = new ArrayList[BioX.numHelixLists];
        BioX.strandList = new ArrayList[BioX.numStrandLists];

        for (int n = 0; n < BioX.list.size(); n++) {
            ResidueList rl = BioX.list.get(n);
            if (rl.chainType.equals("coil")) { handleCoil(rl); }
            else if (rl.chainType.equals("helix")) { handleHelix(rl); }
            else if (rl.chainType.equals("strand")) { handleStrand(rl); }
            else {
                String s = String.format("Invalid structure type %s", rl.chainType);
                JOptionPane.showMessageDialog(null, s, "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Builds a square tube along a Hermite spline through the smoothed CA points of one coil
     * segment, and stores it in the next coilList slot.
     */
    private void handleCoil(ResidueList rl)
    {
        int n, m;
        double t, dist;

        CAAtom caFirst = new CAAtom();
        CAAtom caLast = new CAAtom();
        CoilSegment cs;

        Vector[] points = new Vector[BioX.calist.size()];  // need as large as list of CA atoms
        Vector side = new Vector();   // side vector middle of segment

        Vector vec1 = new Vector();
        Vector vec2 = new Vector();

        double hermiteFactor;

        int ptl;
        boolean smoothing;
        ArrayList<CoilSegment> cseg;  // list of coil segments for single spline

        /* basis coil tube radius */
        double radius = BioX.coilradius;

        /* point list length */
        ptl = 0;

        /* smoothing */
        smoothing = true;

        // error handling
        if (BioX.calist.isEmpty()) { return; }

        cseg = new ArrayList<CoilSegment>();  // make a new spline segment list for each case

        // count total number of coordinate points to include in the control points list
        ptl = 0;
        for (n = rl.chainStart; n <= rl.chainEnd; n++) {
            CAAtom at3 = BioX.calist.get(n);
            points[ptl] = at3.xyz;
            ptl++;
        }

        /* Get neighbor residues - adjacent residues to end of list */
        caFirst = null;
        if (rl.chainStart > 1) { caFirst = BioX.calist.get(rl.chainStart-1); }
        if (caFirst != null) {
            // drop the neighbour if it lies beyond peptide distance of the first point (chain break)
            dist = RibbonGeometry.vectorDistance(points[0], caFirst.xyz);
            if (dist > PEPTIDE_DISTANCE) { caFirst = null; }
        }
        if (caFirst == null ) { caFirst = BioX.calist.get(rl.chainStart); }

        caLast = null;
        if( rl.chainEnd+1 < BioX.calist.size() ) { caLast = BioX.calist.get(rl.chainEnd+1); }
        if (caLast != null) {
            // drop the neighbour if it lies beyond peptide distance of the last point (chain break)
            dist = RibbonGeometry.vectorDistance(points[ptl-1], caLast.xyz);
            if (dist > PEPTIDE_DISTANCE) { caLast = null; }
        }
        if (caLast == null ) { caLast = BioX.calist.get(rl.chainEnd); }

        if (smoothing) {
            priestleSmoothing(points, ptl, BioX.smoothsteps);
        }

        /* set "side" vector to point perpendicular to centerline curve at bases */
        side.x = 1.0;
        side.y = 0.0;
        side.z = 0.0;
        Vector normal = new Vector();
        Vector dir = new Vector();
        hermiteFactor = 0.5 * BioX.splinefactor;   // tangent length scaled by the spline factor
        // The square cross-section puts its corners at plus or minus radius along both normal and
        // side. Dividing by the square root of two keeps each corner at the basis radius from the
        // centre line: with coilradius 0.4 the offsets are about 0.283, and the corner lies 0.4
        // away.
        radius = radius / Math.sqrt(2.0);
        cs = new CoilSegment();  // initial point for loop
        cseg.add(cs);
        cs.p = points[0];

        // construct the tangent at the first point
        vec2 = RibbonGeometry.vectorDifference(points[1], caFirst.xyz);
        // Interior tangents are central differences over two steps. When no usable neighbour
        // exists, the difference spans one step, so it is doubled to match.
        if (caFirst == BioX.calist.get(rl.chainStart)) {
            RibbonGeometry.vectorScale(vec2, 2.0);
        } // double length for dangling terminus
        RibbonGeometry.vectorScale(vec2, hermiteFactor);

        for (m = 0; m < ptl - 1; m++) {
            /*
            *	construct the tangent vector at the next point
            *	p len must be > 2
            */
            vec1 = vec2;

            // construct tangent at final point
            if (m == ptl - 2) {
                vec2 = RibbonGeometry.vectorDifference(caLast.xyz, points[ptl - 2]);
                // double length for dangling terminus
                if (caLast == BioX.calist.get(rl.chainEnd)) { RibbonGeometry.vectorScale(vec2, 2.0); }
            }

            // construct tangent at intermediate point
            else {
                vec2 = RibbonGeometry.vectorDifference(points[m + 2], points[m]);
            }
            RibbonGeometry.vectorScale(vec2, hermiteFactor);

            /*
             *  Hermite segment n from points[n] to points[n+1]
             *  use tangents vec1 and vec2
             */
            HermiteCurve.hermiteSet(points[m], points[m + 1], vec1, vec2);
            // Each span adds segments - 1 interior samples plus its end point, so the list holds 1
            // + (ptl - 1) * segments sections. With four points and segments of 8 that is 25.
            for (n = 1; n < BioX.segments; n++) {
                t = (double) n / (double) BioX.segments;
                cs = new CoilSegment();
                cseg.add(cs);
                cs.p = HermiteCurve.hermiteGet(t);
            }
            cs = new CoilSegment();   // add final point
            cseg.add(cs);
            cs.p = points[m + 1];
        }

        // construct the first normal vector (perpendicular to curve at start)
        dir = RibbonGeometry.vectorDifference(cseg.get(1).p ,cseg.get(0).p);
        RibbonGeometry.vectorNormalize(dir);
        normal = RibbonGeometry.crossProduct(side, dir);
        // The start direction may be parallel to the x axis, which gives a zero cross product.
        // Falling back to the y axis and then the z axis keeps the first normal from being zero.
        if (RibbonGeometry.vectorLength(normal) < 0.000001) {
            side.x = 0.0;
            side.y = 1.0;
            side.z = 0.0;
            normal = RibbonGeometry.crossProduct(side, dir);
            if (RibbonGeometry.vectorLength(normal) < 0.000001) {
                side.x = 0.0;
                side.y = 0.0;
                side.z = 1.0;
                normal = RibbonGeometry.crossProduct(side, dir);
            }
        }
        RibbonGeometry.vectorNormalize(normal);

        // construct the first side vector
        side = RibbonGeometry.crossProduct(dir, normal);
        RibbonGeometry.vectorNormalize(side);

        // make the first cross section
        // the half the diagonal along diagonals p1 to p3
        cs = cseg.get(0);
        // Corners p1 to p4 go round the square in order: plus normal and plus side, minus normal
        // and plus side, minus normal and minus side, plus normal and minus side.
        cs.p1 = RibbonGeometry.vectorSumScaled(cs.p, radius, normal);
        cs.p1 = RibbonGeometry.vectorAddScaled(cs.p1, radius, side);
        cs.p2 = RibbonGeometry.vectorSumScaled(cs.p, -radius, normal);
        cs.p2 = RibbonGeometry.vectorAddScaled(cs.p2, radius, side);
        cs.p3 = RibbonGeometry.vectorSumScaled(cs.p, -radius, normal);
        cs.p3 = RibbonGeometry.vectorAddScaled(cs.p3, -radius, side);
        cs.p4 = RibbonGeometry.vectorSumScaled(cs.p, radius, normal);
        cs.p4 = RibbonGeometry.vectorAddScaled(cs.p4, -radius, side);

        // walk the vectors along the spline
        for (m = 1; m < cseg.size() - 1; m++) {
            // frenet vector s
            dir = RibbonGeometry.vectorDifference(cseg.get(m+1).p ,cseg.get(m-1).p);   // take along diagonal
            // Each side vector is built from the previous section's normal rather than a fixed
            // axis. This carries the frame along the curve, so the tube does not twist abruptly
            // between sections.
            side = RibbonGeometry.crossProduct(dir, normal);
            RibbonGeometry.vectorNormalize(side);

            // frenet vector n
            normal = RibbonGeometry.crossProduct(side, dir);
            RibbonGeometry.vectorNormalize(normal);

            // the frenet vectors for this section are n and s (defined about the center point spline)
            cs = cseg.get(m);
            cs.p1 = RibbonGeometry.vectorSumScaled(cs.p, radius, normal);
            cs.p1 = RibbonGeometry.vectorAddScaled(cs.p1, radius, side);
            cs.p2 = RibbonGeometry.vectorSumScaled(cs.p, -radius, normal);
            cs.p2 = RibbonGeometry.vectorAddScaled(cs.p2, radius, side);
            cs.p3 = RibbonGeometry.vectorSumScaled(cs.p, -radius, normal);
            cs.p3 = RibbonGeometry.vectorAddScaled(cs.p3, -radius, side);
            cs.p4 = RibbonGeometry.vectorSumScaled(cs.p, radius, normal);
            cs.p4 = RibbonGeometry.vectorAddScaled(cs.p4, -radius, side);
        }

        // construct the last side vector
        dir = RibbonGeometry.vectorDifference(cseg.get(cseg.size()-1).p , cseg.get(cseg.size()-2).p);
        side = RibbonGeometry.crossProduct(dir, normal);
        RibbonGeometry.vectorNormalize(side);

        // construct the last normal vector
        normal = RibbonGeometry.crossProduct(side, dir);
        RibbonGeometry.vectorNormalize(normal);

        // and the last cross section
        cs = cseg.get(cseg.size()-1);
        cs.p1 = RibbonGeometry.vectorSumScaled(cs.p, radius, normal);
        cs.p1 = RibbonGeometry.vectorAddScaled(cs.p1, radius, side);
        cs.p2 = RibbonGeometry.vectorSumScaled(cs.p, -radius, normal);
        cs.p2 = RibbonGeometry.vectorAddScaled(cs.p2, radius, side);
        cs.p3 = RibbonGeometry.vectorSumScaled(cs.p, -radius, normal);
        cs.p3 = RibbonGeometry.vectorAddScaled(cs.p3, -radius, side);
        cs.p4 = RibbonGeometry.vectorSumScaled(cs.p, radius, normal);
        cs.p4 = RibbonGeometry.vectorAddScaled(cs.p4, -radius, side);

        // add the vertex normals for gradient shading
        for (m = 0; m < cseg.size(); m++) {
            cs = cseg.get(m);
            cs.n1 = RibbonGeometry.vectorDifference(cs.p1, cs.p);
            RibbonGeometry.vectorNormalize(cs.n1);
            cs.n2 = RibbonGeometry.vectorDifference(cs.p2, cs.p);
            RibbonGeometry.vectorNormalize(cs.n2);
            cs.n3 = RibbonGeometry.vectorDifference(cs.p3, cs.p);
            RibbonGeometry.vectorNormalize(cs.n3);
            cs.n4 = RibbonGeometry.vectorDifference(cs.p4, cs.p);
            RibbonGeometry.vectorNormalize(cs.n4);
        }

        // finished constructing the spline segment list for visibility in the renderer
        BioX.coilList[numCoilArray] = cseg;
        numCoilArray++;

    }

    /**
     * Builds a flat ribbon for one helix segment, with its width axis tilted from the local normal
     * of the CA trace and narrowing to the coil radius at both ends.
     */
    private void handleHelix(ResidueList rl)
    {
        int n, m;
        double t, dist, halfwidth;
        CAAtom at = new CAAtom();

        CAAtom caFirst = new CAAtom();
        CAAtom caLast = new CAAtom();

        Vector cvec = new Vector();
        Vector rvec = new Vector();
        Vector vec1 = new Vector();
        Vector vec2 = new Vector();
        Vector pos = new Vector();
        Vector dir = new Vector();

        Vector[] points = new Vector[BioX.calist.size()];
        Vector[] axes;
        Vector[] tangents;

        int ptl;
        ArrayList<HelixSegment> hseg;

        // number of points in the spline
        ptl = 0;

        // error handling
        if (BioX.calist.isEmpty()) { return; }

        hseg = new ArrayList<HelixSegment>();

        // count total number of coordinate points to include in the control points list
        ptl = 0;
        for (n = rl.chainStart; n <= rl.chainEnd; n++) {
            at = BioX.calist.get(n);
            points[ptl] = at.xyz;
            ptl++;
        }

        // find the helix axis and tangent at each interior point
        axes = new Vector[ptl];
        tangents = new Vector[ptl];

        for (n = 1; n < ptl - 1; n++) {

            /*
             * the center vector cvec results from connecting n-1 to n+1
             */
            cvec = RibbonGeometry.vectorDifference(points[n+1], points[n-1]);
            RibbonGeometry.vectorNormalize(cvec);

            /*
             * rvec is normal to the plane of the three points
             * the rvec result must be normed
             */
            vec1 = RibbonGeometry.vectorDifference(points[n], points[n - 1]);
            vec2 = RibbonGeometry.vectorDifference(points[n+1], points[n]);
            rvec = RibbonGeometry.crossProduct(vec1, vec2);
            RibbonGeometry.vectorNormalize(rvec);

            /*
             * set the axis by interpolating rvec and cvec
             * the fixed angles are defined as class constants
             */
            vec1 = RibbonGeometry.vectorScaled(Math.cos(HELIX_ALPHA), rvec);
            vec2 = RibbonGeometry.vectorScaled(Math.sin(HELIX_ALPHA), cvec);
            axes[n] = RibbonGeometry.vectorSum(vec1, vec2);
            vec1 = RibbonGeometry.vectorScaled(Math.cos(HELIX_BETA), cvec);
            vec2 = RibbonGeometry.vectorScaled(Math.sin(HELIX_BETA), rvec);
            tangents[n] = RibbonGeometry.vectorSum(vec1, vec2);
            RibbonGeometry.vectorScale(tangents[n], HELIX_HERMITE_FACTOR);

        }

        /*
         * Get neighbor residues - adjacent residues to end of list
         * need to check range bounds on residues
         */
        caFirst = BioX.calist.get(rl.chainStart);
        if (rl.chainStart-1 > 0) {at = BioX.calist.get(rl.chainStart-1); }
        if (at != null) {
            // use the neighbour as end control point if it lies within peptide distance
            dist = RibbonGeometry.vectorDistance(points[0], at.xyz);
            if (dist <= PEPTIDE_DISTANCE) { caFirst = at; }
        }

        /* Get neighbor residues - adjacent residues to end of list
        *  need to check range bounds on residues
         */
        caLast = BioX.calist.get(rl.chainEnd);
        if (rl.chainEnd+1 < BioX.calist.size()) {at = BioX.calist.get(rl.chainEnd+1); }
        if (at != null) {
            // use the neighbour as end control point if it lies within peptide distance
            dist = RibbonGeometry.vectorDistance(points[ptl-1], at.xyz);
            if (dist <= PEPTIDE_DISTANCE) { caLast = at; }
        }

        //-------------------------------------------------------
        // set the ribbon boundary condition
        //-------------------------------------------------------

        // copy next atom axis to start
        axes[0] = axes[1];

        // copy next-to-last atom axis to end
        axes[ptl-1] = axes[ptl-2];

        // set the starting tangent
        vec1 = RibbonGeometry.vectorDifference(points[1], caFirst.xyz);
        // Normalised and rescaled so the end tangents have the same length as the interior ones,
        // 4.7.
        RibbonGeometry.vectorNormalize(vec1);
        tangents[0] = RibbonGeometry.vectorScaled(HELIX_HERMITE_FACTOR, vec1);

        // set the ending tangent
        vec1 = RibbonGeometry.vectorDifference( caLast.xyz, points[ptl-2]);
        RibbonGeometry.vectorNormalize(vec1);
        tangents[ptl-1] = RibbonGeometry.vectorScaled(HELIX_HERMITE_FACTOR, vec1);

        // first cross section, at coil radius
        HelixSegment hs = new HelixSegment();
        hs.p1 = RibbonGeometry.vectorSumScaled(points[0],BioX.coilradius,axes[0]);
        hs.p2 = RibbonGeometry.vectorSumScaled(points[0],-BioX.coilradius,axes[0]);
        hs.a = axes[0];
        // The face normal of the flat ribbon, perpendicular to both the curve tangent and the
        // width axis.
        hs.n = RibbonGeometry.crossProduct(tangents[0],axes[0]);
        RibbonGeometry.vectorNormalize(hs.n);
        hseg.add(hs);
        pos = points[0];

        // transition segment from 0 to 1, widening from coil radius to helix half-width
        HermiteCurve.hermiteSet(points[0], points[1],tangents[0], tangents[1]);
        for(n = 1; n < BioX.segments; n++) {

            t = (double) n/ (double) BioX.segments;
            pos = HermiteCurve.hermiteGet(t);

            // Cosine ease from the coil radius at t = 0 to half the helix width at t = 1. With
            // coilradius 0.3 and helixwidth 2.0 the half-width is 0.3, 0.65 and 1.0 at t = 0, 0.5
            // and 1.
            halfwidth = BioX.coilradius + (0.5*BioX.helixwidth-BioX.coilradius)*0.5*(-Math.cos(Math.PI*t) + 1.0);
            hs = new HelixSegment();
            hs.p1 = RibbonGeometry.vectorSumScaled(pos,halfwidth,axes[0]);
            hs.p2 = RibbonGeometry.vectorSumScaled(pos,-halfwidth,axes[0]);
            hs.a = axes[0];
            dir = HermiteCurve.hermiteGetTangent(t);
            hs.n = RibbonGeometry.crossProduct(dir,axes[0]);
            RibbonGeometry.vectorNormalize(hs.n);
            hseg.add(hs);
        }

        halfwidth = 0.5*BioX.helixwidth;
        hs = new HelixSegment();
        hs.p1 = RibbonGeometry.vectorSumScaled(points[1],halfwidth,axes[1]);
        hs.p2 = RibbonGeometry.vectorSumScaled(points[1],-halfwidth,axes[1]);
        hs.a = axes[1];
        hs.n = RibbonGeometry.crossProduct(tangents[1],axes[1]);
        RibbonGeometry.vectorNormalize(hs.n);
        hseg.add(hs);

        // middle segments from 1 to n-1
        for(n = 1; n < ptl-2; n++)
        {
            HermiteCurve.hermiteSet(points[n], points[n+1], tangents[n],tangents[n+1]);
            for(m = 1; m < BioX.segments; m++) {

                t = (double) m/ (double) BioX.segments;
                hs = new HelixSegment();
                // The axis is blended linearly between the two control points and renormalised, so
                // the ribbon turns smoothly around the helix.
                hs.a = RibbonGeometry.vectorScaled(1.0 - t, axes[n]);
                hs.a = RibbonGeometry.vectorAddScaled(hs.a, t, axes[n+1]);
                RibbonGeometry.vectorNormalize(hs.a);
                pos = HermiteCurve.hermiteGet(t);
                hs.p1 = RibbonGeometry.vectorSumScaled(pos, halfwidth, hs.a);
                hs.p2 = RibbonGeometry.vectorSumScaled(pos, -halfwidth, hs.a);
                dir = HermiteCurve.hermiteGetTangent(t);
                hs.n = RibbonGeometry.crossProduct(dir, hs.a);
                RibbonGeometry.vectorNormalize(hs.n);
                hseg.add(hs);

            }

            hs = new HelixSegment();
            hs.p1 = RibbonGeometry.vectorSumScaled(points[n+1],halfwidth,axes[n+1]);
            hs.p2 = RibbonGeometry.vectorSumScaled(points[n+1],-halfwidth,axes[n+1]);
            hs.a = axes[n+1];
            hs.n = RibbonGeometry.crossProduct(tangents[n+1],axes[n+1]);
            RibbonGeometry.vectorNormalize(hs.n);
            hseg.add(hs);
        }

        // transition segment from n-1 to n
        pos = points[ptl-2];
        HermiteCurve.hermiteSet(points[ptl-2], points[ptl-1], tangents[ptl-2],tangents[ptl-1]);

        for(n = 1; n < BioX.segments; n++) {

            t = (double) n/ (double) BioX.segments;
            pos = HermiteCurve.hermiteGet(t);

            // The same ease run backwards, narrowing from half the helix width back to the coil
            // radius at the last point.
            halfwidth = BioX.coilradius + (0.5*BioX.helixwidth-BioX.coilradius)*0.5*(Math.cos(Math.PI*t) + 1.0);
            hs = new HelixSegment();
            hs.p1 = RibbonGeometry.vectorSumScaled(pos,halfwidth,axes[ptl-1]);
            hs.p2 = RibbonGeometry.vectorSumScaled(pos,-halfwidth,axes[ptl-1]);
            hs.a = axes[ptl-1];
            dir = HermiteCurve.hermiteGetTangent(t);
            hs.n = RibbonGeometry.crossProduct(dir,axes[ptl-1]);
            RibbonGeometry.vectorNormalize(hs.n);
            hseg.add(hs);
        }

        hs = new HelixSegment();
        hs.p1 = RibbonGeometry.vectorSumScaled(points[ptl-1],BioX.coilradius,axes[ptl-1]);
        hs.p2 = RibbonGeometry.vectorSumScaled(points[ptl-1],-BioX.coilradius,axes[ptl-1]);
        hs.a = axes[ptl-1];
        hs.n = RibbonGeometry.crossProduct(tangents[ptl-1],axes[ptl-1]);
        RibbonGeometry.vectorNormalize(hs.n);
        hseg.add(hs);

        BioX.helixList[numHelixArray] = hseg;
        numHelixArray++;

    }

    /**
     * Builds a flat strand ribbon whose width stays in a consistent plane across the pleat, ending
     * in an arrow head on the last residue.
     */
    private void handleStrand(ResidueList rl) {

        Vector[] points = new Vector[BioX.calist.size()];

        Vector normal, pos, dir, dir1, dir2, side, vec1, vec2;
        normal = new Vector();
        pos = new Vector();
        dir = new Vector();
        dir1 = new Vector();
        dir2 = new Vector();
        side = new Vector();
        vec1 = new Vector();
        vec2 = new Vector();

        double t, radius, thickness, width;
        int m, n, ptl;
        ArrayList<StrandSegment> sseg;   // segment list to save as class static variable
        StrandSegment ss;

        /* half-ribbon strand width (used for visualization) */
        width = BioX.strandwidth / 2.0;

        /* point list length */
        ptl = 0;

        if (BioX.calist.isEmpty()) { return; }

        sseg = new ArrayList<StrandSegment>();  // initialize this list for the current residue list

        // select half-width of ribbon for inlay radius
        if (BioX.strandthickness > BioX.strandwidth) { radius = BioX.strandthickness/2.0; }
        else { radius = BioX.strandwidth/2.0; }

        thickness = BioX.strandthickness;
        // A thickness below 0.01 is treated as zero, giving a flat ribbon; otherwise the offsets
        // use half the thickness, one on each face.
        if (thickness < 0.0100) { thickness = 0.0; }
        else { thickness = BioX.strandthickness/2.0; }

        // count total number of coordinate points to include in the control points list
        ptl = 0;
        for (n = rl.chainStart; n <= rl.chainEnd; n++) {
            CAAtom at3 = BioX.calist.get(n);
            points[ptl] = at3.xyz;
            ptl++;
        }

        // normal at each interior point, pointing from the middle of its neighbours to the point
        Vector[] normals = new Vector[ptl];
        for (n = 1; n < ptl - 1; n++) {
            pos = RibbonGeometry.vectorMiddle(points[n - 1], points[n + 1]);
            normals[n] = RibbonGeometry.vectorDifference(points[n], pos);
            RibbonGeometry.vectorNormalize(normals[n]);
        }
        normals[0] = normals[1];
        normals[ptl - 1] = normals[ptl - 2];

        priestleSmoothing(points, ptl, BioX.smoothsteps);

        // keep consecutive normals on the same side of the ribbon
        for (n = 0; n < ptl - 1; n++) {
            if (RibbonGeometry.dotProduct(normals[n], normals[n + 1]) < 0.0) {
                RibbonGeometry.vectorReverse(normals[n + 1]);
            }
        }

        // average each interior normal with its neighbours
        Vector[] smoothed = new Vector[ptl];
        for (n = 1; n < ptl - 1; n++) {
            dir = RibbonGeometry.vectorSum(normals[n - 1], normals[n]);
            dir = RibbonGeometry.vectorAdd(dir, normals[n + 1]);
            RibbonGeometry.vectorNormalize(dir);
            smoothed[n] = dir;
        }
        for (n = 1; n < ptl - 1; n++) {
            normals[n] = smoothed[n];
        }

        // make the normals perpendicular to the chain direction
        dir = RibbonGeometry.vectorDifference(points[1], points[0]);
        side = RibbonGeometry.crossProduct(dir, normals[0]);
        normals[0] = RibbonGeometry.crossProduct(side, dir);
        RibbonGeometry.vectorNormalize(normals[0]);
        for (n = 1; n < ptl - 1; n++) {
            dir = RibbonGeometry.vectorDifference(points[n + 1], points[n - 1]);
            side = RibbonGeometry.crossProduct(dir, normals[n]);
            normals[n] = RibbonGeometry.crossProduct(side, dir);
            RibbonGeometry.vectorNormalize(normals[n]);
        }
        dir = RibbonGeometry.vectorDifference(points[ptl - 1], points[ptl - 2]);
        side = RibbonGeometry.crossProduct(dir, normals[ptl - 1]);
        normals[ptl - 1] = RibbonGeometry.crossProduct(side, dir);
        RibbonGeometry.vectorNormalize(normals[ptl - 1]);

        // Hermite spline through all points except the last one, which forms the arrow head
        dir2 = RibbonGeometry.vectorDifference(points[1], points[0]);
        RibbonGeometry.vectorNormalize(dir2);
        vec2 = RibbonGeometry.vectorDifference(points[1], points[0]);
        RibbonGeometry.vectorScale(vec2, STRAND_HERMITE_FACTOR);
        for (m = 0; m < ptl - 2; m++) {
            dir1 = dir2;
            dir2 = RibbonGeometry.vectorDifference(points[m + 2], points[m]);
            RibbonGeometry.vectorNormalize(dir2);
            vec1 = vec2;
            vec2 = RibbonGeometry.vectorDifference(points[m + 2], points[m]);
            RibbonGeometry.vectorScale(vec2, STRAND_HERMITE_FACTOR);
            HermiteCurve.hermiteSet(points[m], points[m + 1], vec1, vec2);
            // Unlike the coil, each span starts at t = 0 and stops before t = 1, so the next span
            // or the body end below supplies the closing point.
            for (n = 0; n < BioX.segments; n++) {
                t = (double) n / (double) BioX.segments;
                pos = HermiteCurve.hermiteGet(t);
                dir = RibbonGeometry.vectorScaled(1.0 - t, dir1);
                dir = RibbonGeometry.vectorAddScaled(dir, t, dir2);
                normal = RibbonGeometry.vectorScaled(1.0 - t, normals[m]);
                normal = RibbonGeometry.vectorAddScaled(normal, t, normals[m + 1]);
                side = RibbonGeometry.crossProduct(normal, dir);
                RibbonGeometry.vectorNormalize(side);
                ss = new StrandSegment();
                sseg.add(ss);
                ss.p1 = RibbonGeometry.vectorSumScaled(pos, width, side);
                ss.p1 = RibbonGeometry.vectorAddScaled(ss.p1, thickness, normal);
                ss.p2 = RibbonGeometry.vectorSumScaled(pos, width, side);
                ss.p2 = RibbonGeometry.vectorAddScaled(ss.p2, -thickness, normal);
                ss.p3 = RibbonGeometry.vectorSumScaled(pos, -width, side);
                ss.p3 = RibbonGeometry.vectorAddScaled(ss.p3, -thickness, normal);
                ss.p4 = RibbonGeometry.vectorSumScaled(pos, -width, side);
                ss.p4 = RibbonGeometry.vectorAddScaled(ss.p4, thickness, normal);
                // One normal per face: the two flat faces along plus and minus normal, and the two
                // edges along plus and minus side.
                ss.n1 = normal;
                ss.n2 = side;
                ss.n3 = RibbonGeometry.vectorScaled(-1.0, normal);
                ss.n4 = RibbonGeometry.vectorScaled(-1.0, side);
            }
        }

        // end of the ribbon body at the next-to-last point
        dir = dir2;
        normal = normals[ptl - 2];
        side = RibbonGeometry.crossProduct(normal, dir);
        RibbonGeometry.vectorNormalize(side);
        pos = points[ptl - 2];
        ss = new StrandSegment();
        sseg.add(ss);
        ss.p1 = RibbonGeometry.vectorSumScaled(pos, width, side);
        ss.p1 = RibbonGeometry.vectorAddScaled(ss.p1, thickness, normal);
        ss.p2 = RibbonGeometry.vectorSumScaled(pos, width, side);
        ss.p2 = RibbonGeometry.vectorAddScaled(ss.p2, -thickness, normal);
        ss.p3 = RibbonGeometry.vectorSumScaled(pos, -width, side);
        ss.p3 = RibbonGeometry.vectorAddScaled(ss.p3, -thickness, normal);
        ss.p4 = RibbonGeometry.vectorSumScaled(pos, -width, side);
        ss.p4 = RibbonGeometry.vectorAddScaled(ss.p4, thickness, normal);
        ss.n1 = normal;
        ss.n2 = side;
        ss.n3 = RibbonGeometry.vectorScaled(-1.0, normal);
        ss.n4 = RibbonGeometry.vectorScaled(-1.0, side);

        // base of the arrow head, wider than the ribbon
        ss = new StrandSegment();
        sseg.add(ss);
        ss.p1 = RibbonGeometry.vectorSumScaled(pos, 1.5 * width, side);
        ss.p1 = RibbonGeometry.vectorAddScaled(ss.p1, thickness, normal);
        ss.p2 = RibbonGeometry.vectorSumScaled(pos, 1.5 * width, side);
        ss.p2 = RibbonGeometry.vectorAddScaled(ss.p2, -thickness, normal);
        ss.p3 = RibbonGeometry.vectorSumScaled(pos, -1.5 * width, side);
        ss.p3 = RibbonGeometry.vectorAddScaled(ss.p3, -thickness, normal);
        ss.p4 = RibbonGeometry.vectorSumScaled(pos, -1.5 * width, side);
        ss.p4 = RibbonGeometry.vectorAddScaled(ss.p4, thickness, normal);
        ss.n1 = normal;
        ss.n2 = side;
        ss.n3 = RibbonGeometry.vectorScaled(-1.0, normal);
        ss.n4 = RibbonGeometry.vectorScaled(-1.0, side);

        // middle of the arrow head
        dir1 = dir2;
        dir2 = RibbonGeometry.vectorDifference(points[ptl - 1], points[ptl - 2]);
        RibbonGeometry.vectorNormalize(dir2);
        dir = RibbonGeometry.vectorMiddle(dir1, dir2);
        pos = RibbonGeometry.vectorMiddle(points[ptl - 2], points[ptl - 1]);
        normal = RibbonGeometry.vectorMiddle(normals[ptl - 2], normals[ptl - 1]);
        RibbonGeometry.vectorNormalize(normal);
        side = RibbonGeometry.crossProduct(normal, dir);
        RibbonGeometry.vectorNormalize(side);
        ss = new StrandSegment();
        sseg.add(ss);
        ss.p1 = RibbonGeometry.vectorSumScaled(pos, 0.75 * width, side);
        ss.p1 = RibbonGeometry.vectorAddScaled(ss.p1, thickness, normal);
        ss.p2 = RibbonGeometry.vectorSumScaled(pos, 0.75 * width, side);
        ss.p2 = RibbonGeometry.vectorAddScaled(ss.p2, -thickness, normal);
        ss.p3 = RibbonGeometry.vectorSumScaled(pos, -0.75 * width, side);
        ss.p3 = RibbonGeometry.vectorAddScaled(ss.p3, -thickness, normal);
        ss.p4 = RibbonGeometry.vectorSumScaled(pos, -0.75 * width, side);
        ss.p4 = RibbonGeometry.vectorAddScaled(ss.p4, thickness, normal);
        ss.n1 = normal;
        ss.n2 = side;
        ss.n3 = RibbonGeometry.vectorScaled(-1.0, normal);
        ss.n4 = RibbonGeometry.vectorScaled(-1.0, side);

        // tip of the arrow head at the last point
        pos = points[ptl - 1];
        normal = normals[ptl - 1];
        ss = new StrandSegment();
        sseg.add(ss);
        ss.p1 = RibbonGeometry.vectorSumScaled(pos, thickness, normal);
        ss.p2 = RibbonGeometry.vectorSumScaled(pos, -thickness, normal);
        ss.n1 = normal;
        ss.n2 = RibbonGeometry.vectorScaled(-1.0, normal);

        // finished constructing the spline segment list for visibility in the renderer
        BioX.strandList[numStrandArray] = sseg;
        numStrandArray++;

    }

    /**
     * Priestle smoothing of CA trace points
     * <p>
     * each interior point is replaced by the average of itself and the
     * midpoint of its two neighbours; the end points are left unchanged
     *
     * @param prs   points to smooth, modified in place
     * @param ptl   number of points used from the array
     * @param steps number of smoothing passes
     */
    private void priestleSmoothing(Vector[] prs, int ptl, int steps) {

        // copy of points for storing half average
        Vector[] psmooth = new Vector[ptl];

        // averaged points
        Vector avg1 = new Vector();

        // each pass broadens chain bonding influence
        for (int step = 0; step < steps; step++) {

            // smooth the entire point array
            for (int n = 1; n < ptl - 1; n++) {

                // average of two neighbors
                avg1 = RibbonGeometry.vectorMiddle(prs[n - 1], prs[n + 1]);

                // fill psmooth buffer with average of current point and avg1
                psmooth[n] = RibbonGeometry.vectorMiddle(avg1, prs[n]);
            }

            // copy smoothed back into point array
            for (int n = 1; n < ptl - 1; n++) {
                // Writing back only after the whole pass keeps every average based on the previous
                // pass. With neighbours (0,0,0) and (2,0,0), a point at (1,2,0) moves to (1,1,0).
                // With fewer than three points nothing changes.
                prs[n] = psmooth[n];
            }

        }
    }

    /**
     * Matching is exact and case-sensitive, and aa must be non-null.
     */
    private boolean isAminoAcid(String aa) {
        for (int i = 0; i < BioX.aacodes.length; i++) {
            if (aa.equals(BioX.aacodes[i])) { return true; }
        }
        return false;
    }


}
