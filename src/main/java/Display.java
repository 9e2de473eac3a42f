import javax.media.opengl.GL2;
import javax.media.opengl.glu.GLU;
import javax.media.opengl.glu.GLUquadric;

/**
 * Draws the molecule with OpenGL from the static state in BioX. Every member is static, so one
 * scene is shared by all callers, and calls must come from the thread that owns the GL context.
 */
public class Display {

   /**
    * One GLU instance is shared by every draw call in this class.
    */
   private static GLU glu = new GLU();

   static Atom pept1 = null;
   static Atom pept2 = null;
   static Atom pept3 = null;
   static Atom pept4 = null;
   static Atom pept5 = null;
   static Atom pept6 = null;
   static Atom NAtom = null;
   static Atom NPAtom = null;
   static Atom CAtom = null;
   static Atom CPAtom = null;
   static Atom P1Atom = null;
   static Atom O3Atom = null;
   static Atom P2Atom = null;
   static Atom O6Atom = null;
   static Atom O5Atom = null;
   static Atom C3Atom = null;
   
   static double [][] mat = new double[3][3];
   static double mm12;
   static double mm13;
   static double mm23;
   static double mm41;
   static double mm42;
   static double mm43;
   static double pm11;
   static double pm12;
   static double pm13;
   static double pm22;
   static double pm23;
   static double pm33;
   static double pm41;
   static double pm42;
   static double pm43;
   static boolean stippleFlag = false;

   /**
    * Draws one frame in a fixed order: bonds and unbonded atoms first, then the optional overlays,
    * each gated by its own BioX flag. The rotation-centre overlay is drawn only when rotCenter is
    * set.
    */
   public static void drawNormal(GL2 gl) {

      // halfWidth must be set before any drawing, because the stereo half tests in drawLineBonds
      // read it.
      BioX.halfWidth = BioX.screenWidth / 2f;

      drawLineBonds(gl);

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

      if (BioX.bumpFlag) {
         bumpCheck(gl);
      }

      if (BioX.metalFlag) {
         drawMetal(gl);
      }

   }


   /**
    * Draws every bond that passes the filters as a GL line, coloured and sized by displayType and
    * the BioX mode flags. It also marks nameFlag on the atoms it draws, then draws unbonded atoms
    * as small lit spheres.
    */
   private static void drawLineBonds(GL2 gl) {
      double [] midpoint = new double[3]; 
      boolean ringBondFlag = false;
      boolean sliceFlag1 = true;
      boolean sliceFlag2 = true;
      
      // A which value of 0 means every part is drawn when individualFlag is on.
      int which = BioX.whichMod;     

      gl.glMatrixMode(GL2.GL_MODELVIEW); 
      gl.glPushMatrix();
      gl.glLineWidth(2.0f);
      gl.glDisable(GL2.GL_LIGHTING);
      gl.glEnable(GL2.GL_LINE_SMOOTH);

      // Labels are cleared for every atom first, then set only for atoms that get a bond line
      // below. With labelAllFlag, only atoms with a drawn bond end up labelled.
      if (BioX.labelAllFlag) {
         for (int n = 0; n < BioX.atom.size(); n++) {
            Atom at = BioX.atom.get(n);
            at.nameFlag = false;
         }
      }

      for (int n = 0; n < BioX.atom.size(); n++) {
         Atom at = BioX.atom.get(n);
         for (int i=0; i<at.nb; i++) {

            // The working-set filter applies only when workingSetFlag is on, and then both ends
            // must be in the set.
            if (BioX.workingSetFlag == true && 
               (at.workingSet == false || at.bond[i].workingSet == false)) {
               continue;
            }

            // Each pair is drawn only from the atom with the lower atNum, so a bond listed on both
            // atoms gives one line, and an atom bonded to itself draws nothing.
            if (at.bond[i].atNum <= at.atNum) {
               continue;
            }

            // in split-screen stereo, keep only bonds on the half being drawn
            if (BioX.whichStereo == 2) {
               // Both ends must lie on the half being drawn, with a 5 pixel margin at the centre.
               // Example: screenWidth 800 gives halfWidth 400, so mode 2 keeps bonds with both px
               // at 395 or less, and mode 3 keeps both px at 405 or more. A bond that crosses the
               // centre is dropped from both halves.
               if (at.px > BioX.halfWidth - 5f || at.bond[i].px > BioX.halfWidth - 5f) {
                  continue;
               }
            } else if (BioX.whichStereo == 3) {
               if (at.px < BioX.halfWidth + 5f || at.bond[i].px < BioX.halfWidth + 5f) {
                  continue;
               }
            }
            
            if (BioX.sliceFlag) {
               // The bounds are strict, so an atom exactly on sliceMin or sliceMax counts as
               // outside. Both flags start true and stay true while slicing is off, so every bond
               // passes the test below.
               sliceFlag1 = (at.xf[2] < BioX.sliceMax && at.xf[2] > BioX.sliceMin) ? true : false;
               sliceFlag2 = (at.bond[i].xf[2] < BioX.sliceMax && 
                  at.bond[i].xf[2] > BioX.sliceMin) ? true : false;
            }
            // A bond is kept when either end lies inside the slab. It is dropped only when both
            // ends are outside.
            if (sliceFlag1 == false && sliceFlag2 == false) {
               continue;
            }

            if (BioX.individualFlag && which != 0 && which != at.atPart) {  
               continue;
            }
            // showIt is checked only on this atom, while atClip must hold for both ends.
            if (at.atClip == false || at.bond[i].atClip == false || at.showIt == false) {
               continue; 
            }            
            // displayType selects the style: 0 colours by element, with minimizer and constraint
            // variants; 1 colours water and peptide; 2 draws non-peptide bonds plus an
            // alpha-carbon trace; 3 draws only non-peptide bonds. Any other value draws no bonds.
            if (BioX.displayType == 0) {

               if (BioX.minimizerFlag) {
                  // glLineWidth is not allowed between glBegin and glEnd, so the width is always
                  // set before the line starts.
                  gl.glLineWidth(2.0f);
                  gl.glBegin(GL2.GL_LINES);
                  // A constrained atom (constr 1) is magenta whatever its g values.
                  if (at.constr == 1) {
                     int ind = findColor("magenta");
                     gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                  } else {   
                     // This takes the absolute value of the mean of the signed components, so
                     // opposite components cancel. Example: g = (12, -3, 0) sums to 9, giving rs =
                     // 3.0, which is yellow because it is above 1.0 but not above 3.16.
                     double rs = Math.abs(at.g[0] + at.g[1] + at.g[2]);
                     rs /= 3.0;
                     // The thresholds step down by about half a decade each: 10, 3.16, 1, 0.316.
                     // Anything at or below 0.316 is blue.
                     if (rs > 10.0) {
                        if (BioX.anaglyphFlag) {
                           int ind = findColor("red");
                           // Anaglyph mode turns the colour into gray with luma weights
                           // 0.299/0.587/0.114 and forces alpha to 1.0. Example: an entry of (1,
                           // 0, 0) gives gray 0.299.
                           float gray = 0.299f * BioX.col[ind][0] + 0.587f * BioX.col[ind][1] + 0.114f * BioX.col[ind][2];
                           gl.glColor4f(gray, gray, gray, 1.0f);
                        } else {
                           int ind = findColor("red");
                           gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                        }
                     } else if (rs > 3.16) {
                        if (BioX.anaglyphFlag) {
                           int ind = findColor("orange");
                           float gray = 0.299f * BioX.col[ind][0] + 0.587f * BioX.col[ind][1] + 0.114f * BioX.col[ind][2];
                           gl.glColor4f(gray, gray, gray, 1.0f);
                        } else {
                           int ind = findColor("orange");
                           gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                        }
                     } else if (rs > 1.0) {
                        if (BioX.anaglyphFlag) {
                           int ind = findColor("yellow");
                           float gray = 0.299f * BioX.col[ind][0] + 0.587f * BioX.col[ind][1] + 0.114f * BioX.col[ind][2];
                           gl.glColor4f(gray, gray, gray, 1.0f);
                        } else {
                           int ind = findColor("yellow");
                           gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                        }
                     } else if (rs > 0.316) {
                        if (BioX.anaglyphFlag) {
                           int ind = findColor("green");
                           float gray = 0.299f * BioX.col[ind][0] + 0.587f * BioX.col[ind][1] + 0.114f * BioX.col[ind][2];
                           gl.glColor4f(gray, gray, gray, 1.0f);
                        } else {
                           int ind = findColor("green");
                           gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                        }
                     } else {
                        if (BioX.anaglyphFlag) {
                           int ind = findColor("blue");
                           float gray = 0.299f * BioX.col[ind][0] + 0.587f * BioX.col[ind][1] + 0.114f * BioX.col[ind][2];
                           gl.glColor4f(gray, gray, gray, 1.0f);
                        } else {
                           int ind = findColor("blue");
                           gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                        }
                     }
                  }
                  if (BioX.labelAllFlag) {
                     at.nameFlag = true;
                  }
                  // Each endpoint is given its own atom's colour before its vertex, so one line
                  // carries both atoms' colours.
                  gl.glVertex3d(at.xf[0], at.xf[1], at.xf[2]);

                  if (at.bond[i].constr == 1) {
                     int ind = findColor("magenta");
                     gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                  } else {  
                     double rs = Math.abs(at.bond[i].g[0] + at.bond[i].g[1] + at.bond[i].g[2]);
                     rs /= 3.0;                   
                     if (rs > 10.0) {
                        if (BioX.anaglyphFlag) {
                           int ind = findColor("red");
                           float gray = 0.299f * BioX.col[ind][0] + 0.587f * BioX.col[ind][1] + 0.114f * BioX.col[ind][2];
                           gl.glColor4f(gray, gray, gray, 1.0f);
                        } else {
                           int ind = findColor("red");
                           gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                        }
                     } else if (rs > 3.16) {
                        if (BioX.anaglyphFlag) {
                           int ind = findColor("orange");
                           float gray = 0.299f * BioX.col[ind][0] + 0.587f * BioX.col[ind][1] + 0.114f * BioX.col[ind][2];
                           gl.glColor4f(gray, gray, gray, 1.0f);
                        } else {
                           int ind = findColor("orange");
                           gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                        }
                     } else if (rs > 1.0) {
                        if (BioX.anaglyphFlag) {
                           int ind = findColor("yellow");
                           float gray = 0.299f * BioX.col[ind][0] + 0.587f * BioX.col[ind][1] + 0.114f * BioX.col[ind][2];
                           gl.glColor4f(gray, gray, gray, 1.0f);
                        } else {
                           int ind = findColor("yellow");
                           gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                        }
                     } else if (rs > 0.316) {
                        if (BioX.anaglyphFlag) {
                           int ind = findColor("green");
                           float gray = 0.299f * BioX.col[ind][0] + 0.587f * BioX.col[ind][1] + 0.114f * BioX.col[ind][2];
                           gl.glColor4f(gray, gray, gray, 1.0f);
                        } else {
                           int ind = findColor("green");
                           gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                        }
                     } else {
                        if (BioX.anaglyphFlag) {
                           int ind = findColor("blue");
                           float gray = 0.299f * BioX.col[ind][0] + 0.587f * BioX.col[ind][1] + 0.114f * BioX.col[ind][2];
                           gl.glColor4f(gray, gray, gray, 1.0f);
                        } else {
                           int ind = findColor("blue");
                           gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                        }
                     }
                  }
                  if (BioX.labelAllFlag) {
                     at.bond[i].nameFlag = true;
                  }
                  gl.glVertex3d(at.bond[i].xf[0], at.bond[i].xf[1], at.bond[i].xf[2]);                  
                  gl.glEnd();

               } else if (BioX.constraintFlag) {
                  gl.glLineWidth(2.0f);
                  gl.glBegin(GL2.GL_LINES);
                  if (at.constr == 1) {
                     int ind = findColor("magenta");
                     gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                  } else {
                     int ind = at.atCol;
                     gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                  }
                  if (BioX.labelAllFlag) {
                     at.nameFlag = true;
                  }
                  gl.glVertex3d(at.xf[0], at.xf[1], at.xf[2]);

                  if (at.bond[i].constr == 1) {
                     int ind = findColor("magenta");
                     gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                  } else {
                     int ind = at.bond[i].atCol;
                     gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                  }
                  if (BioX.labelAllFlag) {
                     at.bond[i].nameFlag = true;
                  }
                  gl.glVertex3d(at.bond[i].xf[0], at.bond[i].xf[1], at.bond[i].xf[2]);
                  gl.glEnd();
                  
               } else {
                  // Code 5 goes to drawDoubleBond and code 8 to drawTripleBond, but only when
                  // peptideModel is off. Without multibondFlag a wider single line stands in:
                  // width 4 for code 5 and width 8 for code 8. The plain line further down is
                  // drawn in every case.
                  if (at.bondOrder[i] == 5 && !BioX.peptideModel) {
                     if (BioX.multibondFlag) {
                        // Reset for every bond, because the flag is declared outside the loops and
                        // would otherwise carry over from the previous bond.
                        ringBondFlag = false;                       
                        // ringBondFlag tells drawDoubleBond whether this pair is in ringBonds.
                        // Pairs are matched by identity in either order. The loop stops at the
                        // first match, so a duplicate entry cannot draw the bond twice.
                        for (int k=0; k<BioX.ringBonds.size(); k++) {
                           BondList bl = BioX.ringBonds.get(k);
                           if ((at == bl.at1 && at.bond[i] == bl.at2) || 
                                (at == bl.at2 && at.bond[i] == bl.at1)) {
                              ringBondFlag = true;
                              drawDoubleBond(gl, at, at.bond[i], ringBondFlag);
                              break;
                           }
                        }
                        if (!ringBondFlag) {
                           drawDoubleBond(gl, at, at.bond[i], ringBondFlag); 
                        }
                     } else {
                        gl.glLineWidth(4.0f);
                     }                  
                  } else if (at.bondOrder[i] == 8 && !BioX.peptideModel) {
                     if (BioX.multibondFlag) {
                        drawTripleBond(gl, at, at.bond[i]); 
                     } else {
                        gl.glLineWidth(8.0f);
                     }                                       
                  } else {
                     gl.glLineWidth(2.0f);
                  }
                  
                  // The torsion highlight wins over the residue highlight when both apply to one
                  // bond.
                  boolean torsFlag = false;
                  boolean fragFlag = false;
                  if (BioX.torsionFlag) {
                     // When testTorsionBond returns true, the line is drawn between torsAtom3 and
                     // torsAtom2 instead of between this pair, so both atoms must be set by then.
                     torsFlag = testTorsionBond(at, at.bond[i]);
                  } 
                  // A bond is highlighted only when both ends belong to residue findResNumber. A
                  // bond that leaves the residue keeps normal colours.
                  if (BioX.findResFlag && at.atResNum == BioX.findResNumber && at.bond[i].atResNum == BioX.findResNumber) {
                     fragFlag = true;
                  }

                  gl.glBegin(GL2.GL_LINES);
                  if (torsFlag) {
                     // This flag is only ever set to true in this method, never cleared.
                     BioX.showTorsionAngleFlag = true;
                     if (BioX.anaglyphFlag) {
                        int ind = findColor("cyan");
                        float gray = 0.299f * BioX.col[ind][0] + 0.587f * BioX.col[ind][1] + 0.114f * BioX.col[ind][2];
                        gl.glColor4f(gray, gray, gray, 1.0f);
                     } else {
                        int ind = findColor("cyan");
                        gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                     }
                     if (BioX.labelAllFlag) {
                        BioX.torsAtom3.nameFlag = true;
                     }
                     gl.glVertex3d(BioX.torsAtom3.xf[0], BioX.torsAtom3.xf[1], BioX.torsAtom3.xf[2]);
                     
                     if (BioX.anaglyphFlag) {
                        float gray = 0.299f * BioX.col[BioX.torsAtom2.atCol][0] + 0.587f * BioX.col[BioX.torsAtom2.atCol][1] + 
                             0.114f * BioX.col[BioX.torsAtom2.atCol][2];
                        gl.glColor4f(gray, gray, gray, 1.0f);
                     } else {
                        int ind = BioX.torsAtom2.atCol;
                        gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                     }
                     if (BioX.labelAllFlag) {
                        BioX.torsAtom2.nameFlag = true;
                     }
                     gl.glVertex3d(BioX.torsAtom2.xf[0], BioX.torsAtom2.xf[1], BioX.torsAtom2.xf[2]);
                  } else if (fragFlag == true) {
                     if (BioX.anaglyphFlag) {
                        int ind = findColor("magenta");
                        float gray = 0.299f * BioX.col[ind][0] + 0.587f * BioX.col[ind][1] + 0.114f * BioX.col[ind][2];
                        gl.glColor4f(gray, gray, gray, 1.0f);
                     } else {
                        int ind = findColor("magenta");
                        gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                     }
                     if (BioX.labelAllFlag) {
                        at.nameFlag = true;
                        at.bond[i].nameFlag = true;
                     }
                     gl.glVertex3d(at.bond[i].xf[0], at.bond[i].xf[1], at.bond[i].xf[2]);

                     gl.glVertex3d(at.xf[0], at.xf[1], at.xf[2]);
                  } else {
                     if (BioX.anaglyphFlag) {
                        float gray = 0.299f * BioX.col[at.bond[i].atCol][0] + 0.587f * BioX.col[at.bond[i].atCol][1] + 
                             0.114f * BioX.col[at.bond[i].atCol][2];
                        gl.glColor4f(gray, gray, gray, 1.0f);
                     } else {
                        int ind = at.bond[i].atCol;
                        gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                     }
                     if (BioX.labelAllFlag) {
                        at.bond[i].nameFlag = true;
                     }
                     gl.glVertex3d(at.bond[i].xf[0], at.bond[i].xf[1], at.bond[i].xf[2]);

                     if (BioX.anaglyphFlag) {
                        float gray = 0.299f * BioX.col[at.atCol][0] + 0.587f * BioX.col[at.atCol][1] + 
                             0.114f * BioX.col[at.atCol][2];
                        gl.glColor4f(gray, gray, gray, 1.0f);
                     } else {
                        int ind = at.atCol;
                        gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                     }
                     if (BioX.labelAllFlag) {
                        at.nameFlag = true;
                     }
                     gl.glVertex3d(at.xf[0], at.xf[1], at.xf[2]);
                  }
                  gl.glEnd();
               }
            } else if (BioX.displayType == 1) {
               gl.glLineWidth(2.0f);
               gl.glBegin(GL2.GL_LINES);
               // Water-to-water bonds are always blue, and no torsion highlight is checked for
               // them. Torsion and peptide colouring apply only to the other branches.
               if (at.atResName.equals("WAT") && at.bond[i].atResName.equals("WAT")) {
                  if (BioX.anaglyphFlag) {
                     int ind = findColor("blue");
                     float gray = 0.299f * BioX.col[ind][0] + 0.587f * BioX.col[ind][1] + 0.114f * BioX.col[ind][2];
                     gl.glColor4f(gray, gray, gray, 1.0f);
                  } else {
                     int ind = findColor("blue");
                     gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                  }
                  if (BioX.labelAllFlag) {
                     at.nameFlag = true;
                     at.bond[i].nameFlag = true;
                  }
                  gl.glVertex3d(at.xf[0], at.xf[1], at.xf[2]);

                  gl.glVertex3d(at.bond[i].xf[0], at.bond[i].xf[1], at.bond[i].xf[2]);
               } else if (at.isPeptide && at.bond[i].isPeptide) {
                  boolean torsFlag = false;
                  if (BioX.torsionFlag) {
                     torsFlag = testTorsionBond(at, at.bond[i]);
                  }
                  
                  if (torsFlag) {
                     BioX.showTorsionAngleFlag = true;
                     if (BioX.anaglyphFlag) {
                        int ind = findColor("cyan");
                        float gray = 0.299f * BioX.col[ind][0] + 0.587f * BioX.col[ind][1] + 0.114f * BioX.col[ind][2];
                        gl.glColor4f(gray, gray, gray, 1.0f);
                     } else {
                        int ind = findColor("cyan");
                        gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                     }
                     if (BioX.labelAllFlag) {
                        BioX.torsAtom3.nameFlag = true;
                     }
                     gl.glVertex3d(BioX.torsAtom3.xf[0], BioX.torsAtom3.xf[1], BioX.torsAtom3.xf[2]); 
                     
                     // In this branch the torsAtom2 end is green to match peptide bonds, not that
                     // atom's own colour.
                     if (BioX.anaglyphFlag) {
                        int ind = findColor("green");
                        float gray = 0.299f * BioX.col[ind][0] + 0.587f * BioX.col[ind][1] + 0.114f * BioX.col[ind][2];
                        gl.glColor4f(gray, gray, gray, 1.0f);
                     } else {
                        int ind = findColor("green");
                        gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                     }
                     if (BioX.labelAllFlag) {
                        BioX.torsAtom2.nameFlag = true;
                     }
                     gl.glVertex3d(BioX.torsAtom2.xf[0], BioX.torsAtom2.xf[1], BioX.torsAtom2.xf[2]); 
                  } else {
                     if (BioX.anaglyphFlag) {
                        int ind = findColor("green");
                        float gray = 0.299f * BioX.col[ind][0] + 0.587f * BioX.col[ind][1] + 0.114f * BioX.col[ind][2];
                        gl.glColor4f(gray, gray, gray, 1.0f);
                     } else {
                        int ind = findColor("green");
                        gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                     }
                     if (BioX.labelAllFlag) {
                        at.nameFlag = true;
                        at.bond[i].nameFlag = true;
                     }
                     gl.glVertex3d(at.xf[0], at.xf[1], at.xf[2]);
                     gl.glVertex3d(at.bond[i].xf[0], at.bond[i].xf[1], at.bond[i].xf[2]);
                  }
               } else {
                  boolean torsFlag = false;
                  if (BioX.torsionFlag) {
                     torsFlag = testTorsionBond(at, at.bond[i]);
                  }
                  
                  if (torsFlag) {
                     BioX.showTorsionAngleFlag = true;
                     if (BioX.anaglyphFlag) {
                        int ind = findColor("cyan");
                        float gray = 0.299f * BioX.col[ind][0] + 0.587f * BioX.col[ind][1] + 0.114f * BioX.col[ind][2];
                        gl.glColor4f(gray, gray, gray, 1.0f);
                     } else {
                        int ind = findColor("cyan");
                        gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                     }
                     if (BioX.labelAllFlag) {
                        BioX.torsAtom3.nameFlag = true;
                     }
                     gl.glVertex3d(BioX.torsAtom3.xf[0], BioX.torsAtom3.xf[1], BioX.torsAtom3.xf[2]); 
                     
                     if (BioX.anaglyphFlag) {
                        float gray = 0.299f * BioX.col[at.atCol][0] + 0.587f * BioX.col[at.atCol][1] + 0.114f * BioX.col[at.atCol][2];
                        gl.glColor4f(gray, gray, gray, 1.0f);
                     } else {
                        int ind = at.atCol;
                        gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                     }
                     if (BioX.labelAllFlag) {
                        BioX.torsAtom2.nameFlag = true;
                     }
                     gl.glVertex3d(BioX.torsAtom2.xf[0], BioX.torsAtom2.xf[1], BioX.torsAtom2.xf[2]); 
                  } else {
                     if (BioX.anaglyphFlag) {
                        float gray = 0.299f * BioX.col[at.bond[i].atCol][0] + 0.587f * BioX.col[at.bond[i].atCol][1] + 
                             0.114f * BioX.col[at.bond[i].atCol][2];
                        gl.glColor4f(gray, gray, gray, 1.0f);
                     } else {
                        int ind = at.bond[i].atCol;
                        gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                     }
                     if (BioX.labelAllFlag) {
                        at.bond[i].nameFlag = true;
                     }
                     gl.glVertex3d(at.bond[i].xf[0], at.bond[i].xf[1], at.bond[i].xf[2]);

                     if (BioX.anaglyphFlag) {
                        float gray = 0.299f * BioX.col[at.atCol][0] + 0.587f * BioX.col[at.atCol][1] + 0.114f * BioX.col[at.atCol][2];
                        gl.glColor4f(gray, gray, gray, 1.0f);
                     } else {
                        int ind = at.atCol;
                        gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                     }
                     if (BioX.labelAllFlag) {
                        at.nameFlag = true;
                     }
                     gl.glVertex3d(at.xf[0], at.xf[1], at.xf[2]);
                  }
               }
               gl.glEnd();
            } else if (BioX.displayType == 2) {
               gl.glLineWidth(2.0f);
               gl.glBegin(GL2.GL_LINES);
               // Water and non-peptide atoms are drawn like the element-coloured view. Peptide
               // atoms draw only the alpha-carbon trace below.
               if (at.atResName.equals("WAT") || at.isPeptide == false) {
                  boolean torsFlag = false;
                  if (BioX.torsionFlag) {
                     torsFlag = testTorsionBond(at, at.bond[i]);
                  }

                  if (torsFlag) {
                     BioX.showTorsionAngleFlag = true;
                     if (BioX.anaglyphFlag) {
                        int ind = findColor("cyan");
                        float gray = 0.299f * BioX.col[ind][0] + 0.587f * BioX.col[ind][1] + 0.114f * BioX.col[ind][2];
                        gl.glColor4f(gray, gray, gray, 1.0f);   
                     } else {
                        int ind = findColor("cyan");
                        gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                     }
                     if (BioX.labelAllFlag) {
                        BioX.torsAtom3.nameFlag = true;
                     }
                     gl.glVertex3d(BioX.torsAtom3.xf[0], BioX.torsAtom3.xf[1], BioX.torsAtom3.xf[2]); 
                     
                     if (BioX.anaglyphFlag) {
                        float gray = 0.299f * BioX.col[at.atCol][0] + 0.587f * BioX.col[at.atCol][1] + 0.114f * BioX.col[at.atCol][2];
                        gl.glColor4f(gray, gray, gray, 1.0f);   
                     } else {
                        int ind = at.atCol;
                        gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                     }
                     if (BioX.labelAllFlag) {
                        BioX.torsAtom2.nameFlag = true;
                     }
                     gl.glVertex3d(BioX.torsAtom2.xf[0], BioX.torsAtom2.xf[1], BioX.torsAtom2.xf[2]); 
                  } else {
                     if (BioX.anaglyphFlag) {
                        float gray = 0.299f * BioX.col[at.bond[i].atCol][0] + 0.587f * BioX.col[at.bond[i].atCol][1] + 
                             0.114f * BioX.col[at.bond[i].atCol][2];
                        gl.glColor4f(gray, gray, gray, 1.0f);
                     } else {
                        int ind = at.bond[i].atCol;
                        gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                     }
                     if (BioX.labelAllFlag) {
                        at.bond[i].nameFlag = true;
                     }
                     gl.glVertex3d(at.bond[i].xf[0], at.bond[i].xf[1], at.bond[i].xf[2]);

                     if (BioX.anaglyphFlag) {
                        float gray = 0.299f * BioX.col[at.atCol][0] + 0.587f * BioX.col[at.atCol][1] + 0.114f * BioX.col[at.atCol][2];
                        gl.glColor4f(gray, gray, gray, 1.0f);
                     } else {
                        int ind = at.atCol;
                        gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                     }
                     if (BioX.labelAllFlag) {
                        at.nameFlag = true;
                     }
                     gl.glVertex3d(at.xf[0], at.xf[1], at.xf[2]);
                  }
               } else {
                  // Only alpha-carbon atoms draw here, from the atom to its alphaBond, so
                  // alphaBond must be non-null for every alphaC atom. The segment is emitted once
                  // for each bond the atom has that passes the filters above. For other peptide
                  // atoms the glBegin/glEnd pair is left empty.
                  if (at.alphaC) {
                     if (BioX.anaglyphFlag) {
                        int ind = findColor("magenta");
                        float gray = 0.299f * BioX.col[ind][0] + 0.587f * BioX.col[ind][1] + 0.114f * BioX.col[ind][2];
                        gl.glColor4f(gray, gray, gray, 1.0f);
                     } else {
                        int ind = findColor("magenta");
                        gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                     }
                     if (BioX.labelAllFlag) {
                        at.nameFlag = true;
                        at.alphaBond.nameFlag = true;
                     }
                     gl.glVertex3d(at.xf[0], at.xf[1], at.xf[2]);
                     gl.glVertex3d(at.alphaBond.xf[0], at.alphaBond.xf[1], at.alphaBond.xf[2]);
                  }
               }
               gl.glEnd();                     
            } else if (BioX.displayType == 3) {
               // Peptide atoms draw no bonds in this style. Widths mark bond codes 5 and 8, but
               // drawDoubleBond and drawTripleBond are never called here.
               if (at.isPeptide == false) {
                  if (at.bondOrder[i] == 5) {
                     gl.glLineWidth(4.0f);
                  } else if (at.bondOrder[i] == 8) {
                     gl.glLineWidth(8.0f);
                  } else {
                     gl.glLineWidth(2.0f);
                  }
                  
                  boolean torsFlag = false;
                  boolean fragFlag = false;
                  if (BioX.torsionFlag) {
                     torsFlag = testTorsionBond(at, at.bond[i]);
                  } 
                  if (BioX.findResFlag && at.atResNum == BioX.findResNumber && at.bond[i].atResNum == BioX.findResNumber) {
                     fragFlag = true;
                  }

                  gl.glBegin(GL2.GL_LINES);
                  if (torsFlag) {
                     BioX.showTorsionAngleFlag = true;
                     if (BioX.anaglyphFlag) {
                        int ind = findColor("cyan");
                        float gray = 0.299f * BioX.col[ind][0] + 0.587f * BioX.col[ind][1] + 0.114f * BioX.col[ind][2];
                        gl.glColor4f(gray, gray, gray, 1.0f);
                     } else {
                        int ind = findColor("cyan");
                        gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                     }
                     if (BioX.labelAllFlag) {
                        BioX.torsAtom3.nameFlag = true;
                     }
                     gl.glVertex3d(BioX.torsAtom3.xf[0], BioX.torsAtom3.xf[1], BioX.torsAtom3.xf[2]); 

                     if (BioX.anaglyphFlag) {
                        float gray = 0.299f * BioX.col[BioX.torsAtom2.atCol][0] + 0.587f * BioX.col[BioX.torsAtom2.atCol][1] + 
                             0.114f * BioX.col[BioX.torsAtom2.atCol][2];
                        gl.glColor4f(gray, gray, gray, 1.0f);
                     } else {
                        int ind = BioX.torsAtom2.atCol;
                        gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                     }
                     if (BioX.labelAllFlag) {
                        BioX.torsAtom2.nameFlag = true;
                     }
                     gl.glVertex3d(BioX.torsAtom2.xf[0], BioX.torsAtom2.xf[1], BioX.torsAtom2.xf[2]);
                  } else if (fragFlag == true) {
                     if (BioX.anaglyphFlag) {
                        int ind = findColor("magenta");
                        float gray = 0.299f * BioX.col[ind][0] + 0.587f * BioX.col[ind][1] + 0.114f * BioX.col[ind][2];
                        gl.glColor4f(gray, gray, gray, 1.0f);
                     } else {
                        int ind = findColor("magenta");
                        gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                     }
                     if (BioX.labelAllFlag) {
                        at.nameFlag = true;
                        at.bond[i].nameFlag = true;
                     }
                     gl.glVertex3d(at.bond[i].xf[0], at.bond[i].xf[1], at.bond[i].xf[2]);

                     gl.glVertex3d(at.xf[0], at.xf[1], at.xf[2]);
                  } else {
                     if (BioX.anaglyphFlag) {
                        float gray = 0.299f * BioX.col[at.bond[i].atCol][0] + 0.587f * BioX.col[at.bond[i].atCol][1] + 
                             0.114f * BioX.col[at.bond[i].atCol][2];
                        gl.glColor4f(gray, gray, gray, 1.0f);
                     } else {
                        int ind = at.bond[i].atCol;
                        gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                     }
                     if (BioX.labelAllFlag) {
                        at.bond[i].nameFlag = true;
                     }
                     gl.glVertex3d(at.bond[i].xf[0], at.bond[i].xf[1], at.bond[i].xf[2]);

                     if (BioX.anaglyphFlag) {
                        float gray = 0.299f * BioX.col[at.atCol][0] + 0.587f * BioX.col[at.atCol][1] + 0.114f * BioX.col[at.atCol][2];
                        gl.glColor4f(gray, gray, gray, 1.0f);
                     } else {
                        int ind = at.atCol;
                        gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                     }
                     if (BioX.labelAllFlag) {
                        at.nameFlag = true;
                     }
                     gl.glVertex3d(at.xf[0], at.xf[1], at.xf[2]);
                  }
               }             
               gl.glEnd();    
            }                      
         }
      }

      // Restores "inside" so that, in the loop below, only the slice test can exclude an unbonded
      // atom.
      sliceFlag1 = true;
      // Only atoms with atNoBond set are drawn here, so the bond loop above and this loop never
      // draw the same atom.
      if (BioX.noConnFlag) {
         // atoms without bonds are drawn as small spheres
         for (int n = 0; n < BioX.atom.size(); n++) {
            Atom at1 = BioX.atom.get(n);

            // Unlike bonds, unbonded atoms outside the working set are skipped even when
            // workingSetFlag is off.
            if (at1.atNoBond == false || at1.showIt == false ||
               at1.workingSet == false || at1.atClip == false) {
               continue;
            }

            // Uses the same 5 pixel centre margin as the bond test, applied to the single atom.
            if (BioX.whichStereo == 2) {
               if (at1.px > BioX.halfWidth - 5f) { 
                  continue;
               }
            } else if (BioX.whichStereo == 3) {
               if (at1.px < BioX.halfWidth + 5f) { 
                  continue;
               }
            }

            if (BioX.sliceFlag) {
               sliceFlag1 = (at1.xf[2] < BioX.sliceMax && at1.xf[2] > BioX.sliceMin) ? true : false;
            }
            if (sliceFlag1 == false) {
               continue;
            }

            if (BioX.individualFlag && which != 0 && which != at1.atPart) {
               continue;
            }

            // Lines are drawn unlit, but spheres need lighting. GL_COLOR_MATERIAL lets glColor set
            // the diffuse colour, so the element or gray colour still shows.
            gl.glColorMaterial(GL2.GL_FRONT_AND_BACK, GL2.GL_DIFFUSE);
            gl.glEnable(GL2.GL_COLOR_MATERIAL);
            gl.glEnable(GL2.GL_LIGHTING);

            if (BioX.anaglyphFlag) {
               float gray = 0.299f * BioX.col[at1.atCol][0] + 0.587f * BioX.col[at1.atCol][1] + 
                    0.114f * BioX.col[at1.atCol][2];
               gl.glColor4f(gray, gray, gray, 1.0f);
            } else {
               int ind = at1.atCol;
               gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
            }

            gl.glMatrixMode(GL2.GL_MODELVIEW);
            // The push and pop around the translation keep each sphere's offset from adding up
            // over the atoms.
            gl.glPushMatrix();
            gl.glTranslated(at1.xf[0], at1.xf[1], at1.xf[2]);
            GLUquadric objSphere = glu.gluNewQuadric();
            // Radius 0.2 with 10 slices and 10 stacks, in the same units as xf.
            glu.gluSphere(objSphere, 0.2, 10, 10);
            gl.glPopMatrix();
         }
      } 

      // Line drawing switched lighting off, so it is turned back on for whatever is drawn after
      // this method.
      gl.glEnable(GL2.GL_LIGHTING);

   }

  
}
