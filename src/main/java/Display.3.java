import javax.media.opengl.GL2;

public class Display {

    // Dashed lines from each metal to its ligand atoms, colored by coordination type;
    // axial and equatorial ligands get their own colors.
    private static void drawMetal(GL2 gl) {
        gl.glDisable(GL2.GL_LIGHTING);
        gl.glLineWidth(BioX.metalLineWidth);
        // Pattern 0xAAAA alternates on and off bits, and factor 2 stretches each bit to two
        // pixels, giving 2-pixel dashes with 2-pixel gaps.
        gl.glLineStipple(2, (short) 0xAAAA);
        gl.glEnable(GL2.GL_LINE_STIPPLE);
        gl.glEnable(GL2.GL_LINE_SMOOTH);
        // Everything is one GL_LINES batch, so each color is set per ligand before its vertex
        // pair, and that color applies to both ends of the line.
        gl.glBegin(GL2.GL_LINES);
        for (int n = 0; n < BioX.metalList.size(); n++) {
            MetalList pm = BioX.metalList.get(n);
            for (int m = 0; m < 6; m++) {
                // Only the six ligand slots that are filled are drawn, and only when a
                // coordination type is set. Types outside 1–5 set no base color here, so those
                // lines keep whatever color was current.
                if ((pm.liset[m] != null) && (pm.cortyp != 0)) {
                    if ((pm.cortyp == 1) || (pm.cortyp == 2)) {
                        // In anaglyph mode, colors are reduced to a weighted gray with full alpha
                        // so the line tint does not mix with the stereo colors.
                        if (BioX.anaglyphFlag) {
                            int ind = findColor("green");
                            float gray = 0.299f * BioX.col[ind][0] + 0.587f * BioX.col[ind][1] + 0.144f * BioX.col[ind][2];
                            gl.glColor4f(gray, gray, gray, 1.0f);
                        } else {
                            int ind = findColor("green");
                            gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                        }
                    } else if ((pm.cortyp == 3) || (pm.cortyp == 4)) {
                        if (BioX.anaglyphFlag) {
                            int ind = findColor("magenta");
                            float gray = 0.299f * BioX.col[ind][0] + 0.587f * BioX.col[ind][1] + 0.144f * BioX.col[ind][2];
                            gl.glColor4f(gray, gray, gray, 1.0f);
                        } else {
                            int ind = findColor("magenta");
                            gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                        }
                    } else if (pm.cortyp == 5) {
                        if (BioX.anaglyphFlag) {
                            int ind = findColor("yellow");
                            float gray = 0.299f * BioX.col[ind][0] + 0.587f * BioX.col[ind][1] + 0.144f * BioX.col[ind][2];
                            gl.glColor4f(gray, gray, gray, 1.0f);
                        } else {
                            int ind = findColor("yellow");
                            gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                        }
                    }
                    // These checks run after the base color, so axial and equatorial ligands
                    // override it. The order matters.
                    if (pm.cortyp == 2) {
                        if ((pm.nae1 == pm.liset[m]) || (pm.nae2 == pm.liset[m])) {
                            if (BioX.anaglyphFlag) {
                                int ind = findColor("blue");
                                float gray = 0.299f * BioX.col[ind][0] + 0.587f * BioX.col[ind][1] + 0.144f * BioX.col[ind][2];
                                gl.glColor4f(gray, gray, gray, 1.0f);
                            } else {
                                int ind = findColor("blue");
                                gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                            }
                        }
                    } else if (pm.cortyp == 5) {
                        if ((pm.nax1 == pm.liset[m]) || (pm.nax2 == pm.liset[m])) {
                            if (BioX.anaglyphFlag) {
                                int ind = findColor("blue");
                                float gray = 0.299f * BioX.col[ind][0] + 0.587f * BioX.col[ind][1] + 0.144f * BioX.col[ind][2];
                                gl.glColor4f(gray, gray, gray, 1.0f);
                            } else {
                                int ind = findColor("blue");
                                gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                            }
                        }
                        // This comes after the axial test, so a ligand that is both nae and nax
                        // ends up red.
                        if ((pm.nae1 == pm.liset[m]) || (pm.nae2 == pm.liset[m])) {
                            if (BioX.anaglyphFlag) {
                                int ind = findColor("red");
                                float gray = 0.299f * BioX.col[ind][0] + 0.587f * BioX.col[ind][1] + 0.144f * BioX.col[ind][2];
                                gl.glColor4f(gray, gray, gray, 1.0f);
                            } else {
                                int ind = findColor("red");
                                gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                            }
                        }
                    } else if ((pm.nax1 == pm.liset[m]) || (pm.nax2 == pm.liset[m])) {
                        if (BioX.anaglyphFlag) {
                            int ind = findColor("blue");
                            float gray = 0.299f * BioX.col[ind][0] + 0.587f * BioX.col[ind][1] + 0.144f * BioX.col[ind][2];
                            gl.glColor4f(gray, gray, gray, 1.0f);
                        } else {
                            int ind = findColor("blue");
                            gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                        }
                    }
                    gl.glVertex3d(pm.metal.xf[0], pm.metal.xf[1], pm.metal.xf[2]);
                    gl.glVertex3d(pm.liset[m].xf[0], pm.liset[m].xf[1], pm.liset[m].xf[2]);
                }
            }
        }
        gl.glEnd();
        gl.glDisable(GL2.GL_LINE_STIPPLE);
        gl.glEnable(GL2.GL_LIGHTING);
    }

    /**
     * The metal lines are drawn last, on top of the stick bonds and the optional overlays.
     */
    public static void drawStick(GL2 gl) {
        drawStickBonds(gl);
        drawNonbonded(gl);
        if (BioX.rotCenter != null) {
            drawRotCenter(gl);
        }
        if (BioX.hydBondFlag) {
            drawHydrogenBonds(gl);
        }
        if (BioX.vectorModeFlag) {
            drawHEVandLPV(gl);
        }
        if (BioX.bestFitFlag) {
            drawBestFit(gl);
        }
        if (BioX.metalFlag) {
            drawMetal(gl);
        }
    }
}  // Display
