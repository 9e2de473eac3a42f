/*
 * Draws the atoms in BioX.atom with OpenGL as lines, sticks, spheres or ribbons, and edits that
 * same list when the user clicks bonds and atoms. Each public draw entry runs a fixed series of
 * passes over the display coordinates xf, filtered by shared BioX state for stereo half, slab,
 * clipping, working set and colour scheme. View turns and shifts rewrite xf in place and fold each
 * whole-view turn into BioX.rot through rotMat; with a rotation centre set and moveAll off, only
 * part whichMod moves, in model coordinates. The editing methods change coords and bond arrays,
 * use Model.prepareUndo and undoChange for rollback, and pass torsion terms from rotationMatrix to
 * rotate through the pm and mm fields.
 */
import javax.media.opengl.GL2;
import javax.media.opengl.glu.GLU;
import javax.media.opengl.glu.GLUquadric;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

/**
 * Display holds the click handler that changes the order of the bond between two atoms and
 * rebuilds the hydrogens at both ends to match.
 */
//###########
//Class Display
//###########
public class Display {

	/**
	 * One GLU instance serves every sphere and cylinder call in this class. A new quadric object
	 * is requested from it with gluNewQuadric at each drawing call, not reused across frames.
	 */
	private static GLU glu = new GLU();

   // peptide bond information for phi and psi value fixing when 
	// connecting two fragments
	static Atom pept1 = null;
   /**
    * Together with pept1 above, pept2 to pept6 are filled by testPeptideBond with the atoms whose
    * input names are N, CA, C, N, CA, C, in that order along the new bond. connectFragment reads
    * them to turn psi, omega and phi. They keep whatever they were last given, including values
    * written before a failed test returned false.
    */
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
	/**
	 * O3Atom, P2Atom, O5Atom and C3Atom are filled by testRNABond, and connectFragment uses them
	 * as the four atoms of the torsion it turns across a new P-O3* bond.
	 */
	static Atom O3Atom = null;
   static Atom P2Atom = null;
   static Atom O6Atom = null;
   static Atom O5Atom = null;
   static Atom C3Atom = null;
   
	/**
	 * mat holds only the latest whole-view turn built by rotateAroundX, rotateAroundY or
	 * rotateAroundZ. rotMat multiplies it into BioX.rot straight away, so its contents matter only
	 * between those two steps.
	 */
	static double [][] mat = new double[3][3];
   /**
    * rotationMatrix writes these terms and rotate reads them. Off-diagonal entries and offsets
    * come in pm/mm pairs that differ in the sign of their sine part, so rotate can assemble the
    * turn by +angle or by -angle from one set; pm11, pm22 and pm33 carry no sine part and serve
    * both directions.
    */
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
   // When set, the next exocyclic double bond line is drawn dashed
	static boolean stippleFlag = false;

   /**
    * Line-mode frame: bonds first, then the nonbonded overlay, then each optional overlay whose
    * BioX flag is on. drawLineBonds and every overlay leave lighting switched on when they return,
    * so drawRotCenter gets a lit sphere wherever it falls in the order. The bump check runs only
    * in this mode, not in drawStick.
    */
   public static void drawNormal(GL2 gl) {

      // halfWidth is refreshed each frame from screenWidth. Every stereo filter below compares an
      // atom's screen x (px) against it with a 5 pixel margin. Example: screenWidth 800 gives 400,
      // so the left image keeps atoms with px up to 395 and the right image those from 405.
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
    * Draws each bond as one GL_LINES segment, coloured per end, in the scheme chosen by
    * BioX.displayType: 0 element colours with minimizer, constraint, torsion, residue and
    * multiple-bond variants; 1 water blue and peptide green; 2 an alpha-carbon trace for peptides;
    * 3 nonpeptide bonds only. Other displayType values draw no bonds. Unbonded atoms follow as
    * small lit spheres when noConnFlag is set.
    */
   private static void drawLineBonds(GL2 gl) {
      double [] midpoint = new double[3]; 
      // ringBondFlag is recomputed for each double bond and tells drawDoubleBond whether to put
      // the second stroke inside a ring or on the outer side of the bond.
      boolean ringBondFlag = false;
      // Both slab flags start true and are only recomputed while BioX.sliceFlag is on, so with
      // slicing off no bond is ever dropped by the slab test below.
      boolean sliceFlag1 = true;
      boolean sliceFlag2 = true;
      
      // which is the model part picked for individual display; 0 means every part is shown even
      // when individualFlag is on.
      int which = BioX.whichMod;     

      // The modelview matrix is pushed here and popped at the very end, so the method hands the
      // matrix back as it found it.
      gl.glMatrixMode(GL2.GL_MODELVIEW); 
      gl.glPushMatrix();
      gl.glLineWidth(2.0f);
      // Bond lines are drawn unlit so glColor alone sets their colour. Lighting is switched back
      // on before returning, for the sphere passes that follow.
      gl.glDisable(GL2.GL_LIGHTING);
      gl.glEnable(GL2.GL_LINE_SMOOTH);

      // With labelAllFlag, every nameFlag is cleared before drawing; the branches below set it
      // again only on atoms whose bonds are actually emitted, so hidden, clipped or filtered atoms
      // lose their labels for this frame.
      if (BioX.labelAllFlag) {
         for (int n = 0; n < BioX.atom.size(); n++) {
            Atom at = BioX.atom.get(n);
            at.nameFlag = false;
         }
      }

      // Every bond is stored in both atoms' bond lists. This double loop visits each of the nb
      // entries of every atom, and the atNum test below keeps just one of the two copies.
      for (int n = 0; n < BioX.atom.size(); n++) {
         Atom at = BioX.atom.get(n);
         for (int i=0; i<at.nb; i++) {

            // With a working set active, a bond is drawn only when both of its atoms belong to the
            // set.
            if (BioX.workingSetFlag == true && 
               (at.workingSet == false || at.bond[i].workingSet == false)) {
               continue;
            }

            // Keeps only the copy seen from the lower-numbered atom: bond 3-7 is drawn while at is
            // atom 3 and skipped while at is atom 7. An entry pointing back at the atom itself is
            // skipped as well.
            if (at.bond[i].atNum <= at.atNum) {
               continue;
            }

            // in split-screen stereo, keep only bonds on the half being drawn
            if (BioX.whichStereo == BioX.kStereoLeft) {
               // Left image: the bond is dropped if either end lies right of halfWidth - 5, so a
               // bond reaching across the middle is not drawn on this side.
               if (at.px > BioX.halfWidth - 5f || at.bond[i].px > BioX.halfWidth - 5f) {
                  continue;
               }
            } else if (BioX.whichStereo == BioX.kStereoRight) {
               // Right image: the bond is dropped if either end lies left of halfWidth + 5. A bond
               // with an end inside the 10 pixel band around the middle therefore appears in
               // neither image.
               if (at.px < BioX.halfWidth + 5f || at.bond[i].px < BioX.halfWidth + 5f) {
                  continue;
               }
            }
            
            if (BioX.sliceFlag) {
               // An end is inside the slab only when its display z lies strictly between sliceMin
               // and sliceMax, the bounds set by getSlice; x and y are not tested.
               sliceFlag1 = (at.xf[2] < BioX.sliceMax && at.xf[2] > BioX.sliceMin) ? true : false;
               sliceFlag2 = (at.bond[i].xf[2] < BioX.sliceMax && 
                  at.bond[i].xf[2] > BioX.sliceMin) ? true : false;
            }
            // A bond is skipped only when both ends fall outside the slab, so a bond crossing a
            // slab face is still drawn to its full length.
            if (sliceFlag1 == false && sliceFlag2 == false) {
               continue;
            }

            // In individual mode with a nonzero part selected, bonds are drawn only from atoms of
            // that part; the partner's part is not checked.
            if (BioX.individualFlag && which != 0 && which != at.atPart) {  
               continue;
            }
            // Both ends must be unclipped (atClip true, as set by getClipAtoms) and the starting
            // atom must be shown; the partner's showIt is not tested here.
            if (at.atClip == false || at.bond[i].atClip == false || at.showIt == false) {
               continue; 
            }            
            // displayType 0: element colouring, replaced by gradient colouring while the minimizer
            // flag is on, and by constraint colouring while constraintFlag is on.
            if (BioX.displayType == 0) {

               // Minimizer view: each end is coloured from its own gradient g, so a single bond
               // can show two different force levels.
               if (BioX.minimizerFlag) {
                  gl.glLineWidth(2.0f);
                  gl.glBegin(GL2.GL_LINES);
                  // A constrained atom (constr 1) is always magenta, whatever its gradient.
                  if (at.constr == 1) {
                     int ind = findColor("magenta");
                     gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                  } else {   
                     // rs is the absolute value of the summed gradient components divided by 3,
                     // not the vector length. Thresholds fall by about the square root of 10 per
                     // band: above 10 red, above 3.16 orange, above 1 yellow, above 0.316 green,
                     // else blue. Example: g = (6, 3, 3) gives 12 / 3 = 4, orange; g = (5, -5, 0)
                     // sums to 0 and is blue.
                     double rs = Math.abs(at.g[0] + at.g[1] + at.g[2]);
                     rs /= 3.0;
                     if (rs > 10.0) {
                        if (BioX.anaglyphFlag) {
                           int ind = findColor("red");
                           // Anaglyph mode: the named colour is reduced to one luminance value
                           // with the 0.299, 0.587, 0.114 weights and drawn as opaque gray.
                           // Example: a colour of (1, 0, 0) would become gray 0.299.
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
                  // Each end's colour is set just before its vertex, so one GL_LINES segment
                  // carries two colours.
                  gl.glVertex3d(at.xf[0], at.xf[1], at.xf[2]);

                  // The partner end gets the same magenta-or-gradient test from its own constr and
                  // g values.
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
                  // Constraint view: constrained ends magenta, every other end in its element
                  // colour from atCol; torsion and residue highlighting are not applied in this
                  // view.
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
                  // Bond order code 5 is a double bond and 8 a triple; any other code draws a
                  // plain 2 pixel line. With peptideModel on, multiple bonds also fall through to
                  // the plain line.
                  if (at.bondOrder[i] == 5 && !BioX.peptideModel) {
                     // With multibondFlag, extra offset strokes are drawn beside the bond and the
                     // ordinary centre line further down is still drawn in the current width,
                     // giving two or three strokes. Without it the bond is shown only as a thicker
                     // line, 4 pixels for a double and 8 for a triple.
                     if (BioX.multibondFlag) {
                        ringBondFlag = false;                       
                        // The double bond counts as a ring bond if the pair appears in
                        // BioX.ringBonds in either order; the search stops at the first match.
                        for (int k=0; k<BioX.ringBonds.size(); k++) {
                           BondList bl = BioX.ringBonds.get(k);
                           if ((at == bl.at1 && at.bond[i] == bl.at2) || 
                                (at == bl.at2 && at.bond[i] == bl.at1)) {
                              ringBondFlag = true;
                              drawDoubleBond(gl, at, at.bond[i], ringBondFlag);
                              break;
                           }
                        }
                        // A double bond not found in the ring list gets its second stroke on the
                        // side away from a neighbouring atom, drawn by drawExoBondLine through
                        // drawDoubleBond.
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
                  
                  boolean torsFlag = false;
                  boolean fragFlag = false;
                  // torsFlag marks the bond currently chosen for torsion driving; it is tested
                  // before fragFlag, so a torsion bond inside the found residue stays cyan.
                  if (BioX.torsionFlag) {
                     torsFlag = testTorsionBond(at, at.bond[i]);
                  } 
                  // fragFlag needs findResFlag and both ends in residue findResNumber; a bond
                  // leaving that residue keeps its normal colours.
                  if (BioX.findResFlag && at.atResNum == BioX.findResNumber && at.bond[i].atResNum == BioX.findResNumber) {
                     fragFlag = true;
                  }

                  gl.glBegin(GL2.GL_LINES);
                  // The torsion bond is drawn between torsAtom3 and torsAtom2, the same two atoms
                  // as at and its partner but in fixed order: cyan at torsAtom3 and torsAtom2's
                  // own colour at the other end. showTorsionAngleFlag is raised for whoever shows
                  // the angle.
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
                     // Bonds inside the found residue are magenta at both ends.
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
                     // Default: each end takes its atom's element colour. The partner's vertex is
                     // emitted first, which changes only the vertex order within the segment.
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
                  // Closes the GL_LINES block opened for this bond; each of the three branches
                  // above emits exactly two vertices.
                  gl.glEnd();
               }
            } else if (BioX.displayType == 1) {
               // displayType 1 colours by kind of molecule: water-to-water bonds blue, bonds
               // between two peptide atoms green (cyan for the torsion bond), everything else by
               // element.
               gl.glLineWidth(2.0f);
               gl.glBegin(GL2.GL_LINES);
               // Both ends must carry residue name WAT; a bond from a water atom to another
               // residue falls to the last branch.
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
                  // Peptide-to-peptide bonds: the isPeptide flag must be set on both atoms; a bond
                  // from a peptide atom to a ligand atom falls to the last branch.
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
                     
                     // In this scheme the torsion bond's second end is green rather than element
                     // coloured, matching the other peptide bonds.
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
                  // Bonds that are neither water-water nor peptide-peptide, including bonds from a
                  // peptide atom to anything else, use element colours, with the torsion bond cyan
                  // at torsAtom3.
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
               // One glEnd closes whichever branch ran; each emits a single pair of vertices.
               gl.glEnd();
            } else if (BioX.displayType == 2) {
               // displayType 2, a backbone trace: water and nonpeptide atoms keep their ordinary
               // bonds, while peptide atoms emit nothing except alpha-carbon links.
               gl.glLineWidth(2.0f);
               gl.glBegin(GL2.GL_LINES);
               // Only the starting atom is tested, so a bond from a nonpeptide atom to a peptide
               // atom is still drawn in full.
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
                  // An alpha carbon emits a magenta segment to the atom held in alphaBond instead
                  // of its real bond; other peptide atoms emit no vertices, leaving this
                  // glBegin/glEnd pair empty.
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
               // displayType 3: only bonds that start on a nonpeptide atom are drawn, with element
               // colours; multibondFlag is not consulted here.
               if (at.isPeptide == false) {
                  // Line width alone shows the order in this scheme: 4 pixels for code 5, 8 for
                  // code 8, otherwise 2.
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

      // sliceFlag1 is reset so the unbonded-atom pass starts with every atom counted as inside the
      // slab, and only the slab test below can change that.
      sliceFlag1 = true;
      if (BioX.noConnFlag) {
         // atoms without bonds are drawn as small spheres
         for (int n = 0; n < BioX.atom.size(); n++) {
            Atom at1 = BioX.atom.get(n);

            // Only atoms flagged atNoBond that are shown, in the working set and unclipped
            // qualify. Atoms with workingSet false are skipped here whether or not a working set
            // is active.
            if (at1.atNoBond == false || at1.showIt == false ||
               at1.workingSet == false || at1.atClip == false) {
               continue;
            }

            // Same stereo split as for bonds, tested on the single atom's px.
            if (BioX.whichStereo == BioX.kStereoLeft) {
               if (at1.px > BioX.halfWidth - 5f) { 
                  continue;
               }
            } else if (BioX.whichStereo == BioX.kStereoRight) {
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

            // Individual mode filters unbonded atoms by part just as it does bonds.
            if (BioX.individualFlag && which != 0 && which != at1.atPart) {
               continue;
            }

            // Lines are drawn unlit, but spheres need lighting. GL_COLOR_MATERIAL lets glColor set
            // the ambient and diffuse colour, so the element or gray colour still shows.
            gl.glColorMaterial(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE);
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
            gl.glPushMatrix();
            // Each sphere is built at the origin after translating to the atom, inside its own
            // push and pop, so the next atom starts from the unchanged matrix.
            gl.glTranslated(at1.xf[0], at1.xf[1], at1.xf[2]);
            GLUquadric objSphere = glu.gluNewQuadric();
            // Radius 0.2 with 10 slices and 10 stacks; a new quadric is requested for every atom
            // drawn.
            glu.gluSphere(objSphere, 0.2, 10, 10);
            gl.glPopMatrix();
         }
      } 

      // Lighting is left on for the next pass; the pop matches the push at the top of the method.
      gl.glEnable(GL2.GL_LIGHTING);
      gl.glPopMatrix();

   }

	/**
	 * Draws each pair in BioX.nonbondList as a dashed line in the one colour nonbondColorIndex,
	 * skipping pairs outside the working set or the current stereo half and pairs with a hidden
	 * atom. Slab, clip and part filters do not apply to these lines.
	 */
	private static void drawNonbonded(GL2 gl){
		gl.glDisable(GL2.GL_LIGHTING);
		gl.glLineWidth(BioX.nonbondLineWidth);
	    // Factor 2 with the alternating bit pattern 0xAAAA gives short dashes and gaps; every
	    // dashed overlay in this class uses the same stipple.
	    gl.glLineStipple(2, (short) 0xAAAA);
		gl.glEnable(GL2.GL_LINE_STIPPLE);
		gl.glEnable(GL2.GL_LINE_SMOOTH);
		gl.glBegin(GL2.GL_LINES);
		// The colour is set once before the loop, so every nonbonded line shares it.
		if(BioX.anaglyphFlag){
			// luminance of the color, so anaglyph stereo shows gray
			float gray = 0.299f*BioX.col[BioX.nonbondColorIndex][0] + 
				0.587f*BioX.col[BioX.nonbondColorIndex][1] + 0.114f*BioX.col[BioX.nonbondColorIndex][2];
	  		gl.glColor4f(gray,gray,gray,1.0f);
	  	}
	  	else{
	  		int ind = BioX.nonbondColorIndex;
	  		gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
	  	}
		for(int n=0; n<BioX.nonbondList.size(); n++){
			PairList bl = BioX.nonbondList.get(n);
			// nat1 and nat2 are 1-based: a pair (1, 5) joins atom.get(0) and atom.get(4).
			Atom at1 = BioX.atom.get(bl.nat1-1);
			Atom at2 = BioX.atom.get(bl.nat2-1);
			// With a working set active, both atoms of the pair must be in it.
			if(BioX.workingSetFlag && !(at1.workingSet && at2.workingSet))
				continue;
			// in side-by-side stereo skip atoms outside the current half of the view
			if(BioX.whichStereo == BioX.kStereoLeft ? (at1.px > BioX.halfWidth - 5 || at2.px > BioX.halfWidth - 5) :
				BioX.whichStereo == BioX.kStereoRight ? at1.px < BioX.halfWidth + 5 || at2.px < BioX.halfWidth + 5 : false)
				continue;
			// Both atoms must be shown; their vertices go straight into the single GL_LINES block
			// opened above.
			if(at1.showIt && at2.showIt){
				gl.glVertex3d(at1.xf[0], at1.xf[1], at1.xf[2]);
				gl.glVertex3d(at2.xf[0], at2.xf[1], at2.xf[2]);
			}
		}
		gl.glEnd();
		// Stippling is turned off so later solid lines are not dashed, and lighting is restored
		// for sphere passes.
		gl.glDisable(GL2.GL_LINE_STIPPLE);
		gl.glEnable(GL2.GL_LIGHTING);
			
	}
	
	/**
	 * Marks BioX.rotCenter with a blue sphere at its display position. Lighting is not switched
	 * here; in both frames it runs right after drawNonbonded, which has just switched lighting
	 * back on.
	 */
	private static void drawRotCenter(GL2 gl){
	 	double radius = 0.2;
	 	Atom at = BioX.rotCenter;
	 	// Nothing is drawn when the centre atom lies outside the stereo half being drawn.
	 	if(BioX.whichStereo == BioX.kStereoLeft ? at.px > BioX.halfWidth - 5 :
	 		BioX.whichStereo == BioX.kStereoRight ? at.px < BioX.halfWidth + 5 : false)
	 		return;
	 	// With colour material on ambient and diffuse, the glColor below feeds the lit sphere's
	 	// colour. It stays enabled after this method.
	 	gl.glColorMaterial(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE);
		gl.glEnable(GL2.GL_COLOR_MATERIAL);
		if(BioX.anaglyphFlag){
			int ind = findColor("blue");
		  	float gray = 0.299f*BioX.col[ind][0] + 
		  		0.587f*BioX.col[ind][1] + 0.114f*BioX.col[ind][2];
		  	gl.glColor4f(gray,gray,gray,1.0f);
		}
		else{
	 		int ind = findColor("blue");
	 		gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
	 	}
	 	gl.glMatrixMode(GL2.GL_MODELVIEW);
	 	gl.glPushMatrix();
	 	at = BioX.rotCenter;
  		gl.glTranslated(at.xf[0], at.xf[1], at.xf[2]);
	 	GLUquadric objSphere = glu.gluNewQuadric();
	 	// Radius 0.2, the same size as the unbonded-atom spheres, so the marker matches them in
	 	// scale.
	 	glu.gluSphere(objSphere, radius, 10, 10);
	 	gl.glPopMatrix();
	}
	
	/**
	 * Same dashed-line pass as drawNonbonded, over BioX.hbondList, with its own width
	 * (hbondLineWidth) and colour (hbondColorIndex).
	 */
	private static void drawHydrogenBonds(GL2 gl){
		gl.glDisable(GL2.GL_LIGHTING);
		gl.glLineWidth(BioX.hbondLineWidth);
	    gl.glLineStipple(2, (short) 0xAAAA);
		gl.glEnable(GL2.GL_LINE_STIPPLE);
		gl.glEnable(GL2.GL_LINE_SMOOTH);
		gl.glBegin(GL2.GL_LINES);
		if(BioX.anaglyphFlag){
			float gray = 0.299f*BioX.col[BioX.hbondColorIndex][0] + 
				0.587f*BioX.col[BioX.hbondColorIndex][1] + 0.114f*BioX.col[BioX.hbondColorIndex][2];
	  		gl.glColor4f(gray,gray,gray,1.0f);
	  	}
	  	else{
	  		int ind = BioX.hbondColorIndex;
	  		gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
	  	}
		for(int n=0; n<BioX.hbondList.size(); n++){
			PairList hb = BioX.hbondList.get(n);
			// hb.nat1 and hb.nat2 index BioX.atom from 1, as in the nonbonded list.
			Atom at1 = BioX.atom.get(hb.nat1-1);
			Atom at2 = BioX.atom.get(hb.nat2-1);
			if(BioX.workingSetFlag && !(at1.workingSet && at2.workingSet))
				continue;
			if(BioX.whichStereo == BioX.kStereoLeft ? at1.px > BioX.halfWidth - 5  || at2.px > BioX.halfWidth - 5 :
				BioX.whichStereo == BioX.kStereoRight ? at1.px < BioX.halfWidth + 5 || at2.px < BioX.halfWidth + 5 : false)
				continue;
			if(at1.showIt && at2.showIt){
				gl.glVertex3d(at1.xf[0], at1.xf[1], at1.xf[2]);
				gl.glVertex3d(at2.xf[0], at2.xf[1], at2.xf[2]);
			}
		}
		gl.glEnd();
		gl.glDisable(GL2.GL_LINE_STIPPLE);
		gl.glEnable(GL2.GL_LIGHTING);	
	}
	
	/**
	 * Draws dashed markers from each atom: a blue line to xhev when nhev is positive, and a red
	 * line to each of the nlpv points in xlpv. The view methods turn and shift these points
	 * together with xf, so the markers stay attached to their atom.
	 */
	private static void drawHEVandLPV(GL2 gl){
		gl.glDisable(GL2.GL_LIGHTING);
		gl.glLineWidth(2.0f);
	    gl.glLineStipple(2, (short) 0xAAAA);
		gl.glEnable(GL2.GL_LINE_STIPPLE);
		gl.glEnable(GL2.GL_LINE_SMOOTH);
		gl.glBegin(GL2.GL_LINES);
		for(int n=0; n<BioX.atom.size(); n++){
			Atom at = BioX.atom.get(n);
			if(BioX.workingSetFlag && !(at.workingSet))
				continue;
			if(BioX.whichStereo == BioX.kStereoLeft ? at.px > BioX.halfWidth - 5 :
				BioX.whichStereo == BioX.kStereoRight ? at.px < BioX.halfWidth + 5 : false)
				continue;
			// The colour is switched inside the GL_LINES block, which OpenGL allows between vertex
			// pairs; one atom can add one blue segment and up to nlpv red ones.
			if(at.nhev > 0 && at.showIt){
				if(BioX.anaglyphFlag){
					int ind = findColor("blue");
			  		float gray = 0.299f*BioX.col[ind][0] + 
				  		0.587f*BioX.col[ind][1] + 0.114f*BioX.col[ind][2];
			  		gl.glColor4f(gray,gray,gray,1.0f);
			   	}
				else{
			  		int ind = findColor("blue");
			 		gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
				}
				gl.glVertex3d(at.xf[0], at.xf[1], at.xf[2]);
				gl.glVertex3d(at.xhev[0], at.xhev[1], at.xhev[2]);
			}
			if(at.nlpv > 0 && at.showIt){
				if(BioX.anaglyphFlag){
					int ind = findColor("red");
			  		float gray = 0.299f*BioX.col[ind][0] + 
					  	0.587f*BioX.col[ind][1] + 0.114f*BioX.col[ind][2];
			  		gl.glColor4f(gray,gray,gray,1.0f);
				}
			  	else{	
					int ind = findColor("red");
			  		gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
			  	}
				for(int i=0; i<at.nlpv; i++){
					gl.glVertex3d(at.xf[0], at.xf[1], at.xf[2]);
					gl.glVertex3d(at.xlpv[i][0], at.xlpv[i][1], at.xlpv[i][2]);
				}
			}
		}
		gl.glEnd();
		gl.glDisable(GL2.GL_LINE_STIPPLE);
		gl.glEnable(GL2.GL_LIGHTING);	
	}
	
	/**
	 * Draws a thin green dashed line from each atom with atFitFrom set to its atFitTo partner.
	 * Only the stereo half is checked; working set, showIt and clipping do not hide these lines.
	 */
	private static void drawBestFit(GL2 gl){
		gl.glDisable(GL2.GL_LIGHTING);
		gl.glLineWidth(1.0f);
	    gl.glLineStipple(2, (short) 0xAAAA);
		gl.glEnable(GL2.GL_LINE_STIPPLE);
		gl.glEnable(GL2.GL_LINE_SMOOTH);
		gl.glBegin(GL2.GL_LINES);
		if(BioX.anaglyphFlag){
			int ind = findColor("green");
		  	float gray = 0.299f*BioX.col[ind][0] + 
				0.587f*BioX.col[ind][1] + 0.114f*BioX.col[ind][2];
		  	gl.glColor4f(gray,gray,gray,1.0f);
		}
	  	else{	
	  		int ind = findColor("green");
	  		gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
	  	}
		for(int n=0; n<BioX.atom.size(); n++){
			Atom at = BioX.atom.get(n);
			if(BioX.whichStereo == BioX.kStereoLeft ? at.px > BioX.halfWidth - 5 :
				BioX.whichStereo == BioX.kStereoRight ? at.px < BioX.halfWidth + 5 : false)
				continue;
			// atFitTo must be non-null for a line; both ends use display coordinates.
			if(at.atFitFrom && at.atFitTo != null){
				gl.glVertex3d(at.xf[0], at.xf[1], at.xf[2]);
				gl.glVertex3d(at.atFitTo.xf[0], at.atFitTo.xf[1], at.atFitTo.xf[2]);
			}
		}
		gl.glEnd();
		gl.glDisable(GL2.GL_LINE_STIPPLE);
		gl.glEnable(GL2.GL_LIGHTING);
	}
	
	/**
	 * Adds the second stroke of a double bond from at1 toward at2, using a reference neighbour at3
	 * to choose the side. Ring bonds use a neighbour that is itself on a ring bond with at1 and
	 * put the stroke on that neighbour's side; other bonds use at1's first other neighbour and put
	 * the stroke on the far side. If at1 has no suitable neighbour, no extra stroke is drawn.
	 */
	private static void drawDoubleBond(GL2 gl, Atom at1, Atom at2,
	  	boolean ringFlag){
		int i, k, m;
		Atom at3;
		if(ringFlag){
			// draw the second line inside the ring, using a neighbouring ring bond as reference
	 		for(k=0; k<at1.nb; k++){
	  			// at3 qualifies when at1-at3 is also listed in ringBonds in either order;
	  			// offsetting toward it keeps the stroke on the ring side of the bond. The first
	  			// match draws and returns.
	  			at3 = at1.bond[k];
	  			if(at3 == at2) continue;
	  			for(m=0; m<BioX.ringBonds.size(); m++){
	  				BondList bl = BioX.ringBonds.get(m);
	  				if((bl.at1 == at1 && bl.at2 == at3) ||
					   (bl.at1 == at3 && bl.at2 == at1)){
							drawBondLine(gl, at1, at2, at3);
						return;
					}
				}
	 		}
	 	}
	  	else{
	 		// sumbo adds the bond orders around at1 as 1, 2 or 3 for codes 1, 5 and 8; any other
	 		// code adds nothing. Example: one double and three single bonds give 5.
	 		int sumbo = 0;
	 		for(i=0; i<at1.nb; i++){
	  			switch(at1.bondOrder[i]){
	  				case 1: sumbo += 1; break;
	  				case 5: sumbo += 2; break;
	  				case 8: sumbo += 3; break;
	  			}
	  	 	}
	  	 	// delocalized cases are drawn dashed
	  	 	if(at1.element == 7 && sumbo == 5) stippleFlag = true;
	  	 	// Each rule only sets stippleFlag; drawExoBondLine reads and clears it, so a dashed
	  	 	// look applies to one stroke. Example: an element 6 atom with codes 5, 1, 1 has sumbo
	  	 	// 4 and stays solid; with codes 5, 5, 1 it has 5 and is dashed.
	  	 	if(at1.element == 15 && sumbo == 6) stippleFlag = true;
	  	 	// The rule for element 6 with exactly three neighbours fires only when the neighbours
	  	 	// at positions 0, 1 and 2 all have element 7.
	  	 	if(at1.element == 6 && at1.nb == 3 &&
	  			at1.bond[0].element == 7 && at1.bond[1].element == 7 &&
	  			at1.bond[2].element == 7) stippleFlag = true;
	  			if(at1.element == 6 && sumbo == 5) stippleFlag = true;
	  	 	// The first neighbour other than at2 is the reference; only one exo stroke is drawn,
	  	 	// then the method returns.
	  	 	for(i=0; i<at1.nb; i++){
	  			if(at1.bond[i] != at2){
	  				drawExoBondLine(gl, at1, at2, at1.bond[i]);
	  				return;
	  			}
	  	 	}
	 	}
  	}
	
	/**
	 * Draws the inner stroke of a ring double bond: a line parallel to at1-at2, shifted 0.12
	 * toward at3 and shortened by 0.12 at each end, coloured at1's colour then at2's.
	 */
	private static void drawBondLine(GL2 gl, Atom at1, Atom at2, Atom at3){
		double[] pt3 = new double[3];
		double[] v1 = new double[3];
		double[] v2 = new double[3];
		double[] v3 = new double[3];
		double[] v4 = new double[3];
		double[] v5 = new double[3];
		double[] v6 = new double[3];
		double[] v7 = new double[3];
		double[] v8 = new double[3];
		double[] midpoint = new double[3];
		int i, k, ind;
		k = 0;
		for(i=0; i<3; i++){
			pt3[k] = at3.xf[k]; k++;
		}
		k = 0;
		for(i=0; i<3; i++){
			midpoint[k] = (at1.xf[k] + at2.xf[k])/2.; k++;
		}
		k = 0;
		for(i=0; i<3; i++){
			v1[k] = at2.xf[k] - at1.xf[k]; k++;
		}
		// v1 is the unit bond direction from at1 to at2; v2, normalized next, is the unit
		// direction from at1 to the reference atom.
		normalize(v1);
		k = 0;
		for(i=0; i<3; i++){
			v2[k] = pt3[k] - at1.xf[k]; k++;
		}
		normalize(v2);
		// v3 = v1 x v2 is normal to the at1-at2-at3 plane, and v4 = v1 x v3 lies in that plane,
		// perpendicular to the bond, pointing away from at3's side. If at3 sits on the bond line
		// both cross products are zero, normalize leaves them zero, and the stroke gets no
		// sideways shift.
		vectProd(v1, v2, v3);
		normalize(v3);
		vectProd(v1, v3, v4);
		normalize(v4);
		k = 0;
		for(i=0; i<3; i++){
			// v5 = v1 - v4 steps along the bond and toward at3 in equal parts, so v6 = at1 + 0.12
			// v5 starts the stroke 0.12 along the bond and 0.12 toward the inner side.
			v5[k] = -v4[k] + v1[k]; k++;
		}
		k = 0;
		for(i=0; i<3; i++){
			v6[k] = at1.xf[k] + 0.12*v5[k]; k++;
		}
		ind = at1.atCol;
		gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
		double dist = 
			Math.sqrt(Math.pow(at1.xf[0] - midpoint[0], 2.)
			+ Math.pow(at1.xf[1] - midpoint[1], 2.) + 
			Math.pow(at1.xf[2] - midpoint[2], 2.));
		// dist is half the bond length minus 0.12; two steps of dist from v6 end the stroke 0.12
		// short of at2. Example: a 1.40 bond gives dist 0.58, so the stroke runs from 0.12 to 1.28
		// along the bond, 1.16 long.
		dist = dist - 0.12;
		k = 0;
		for(i=0; i<3; i++){
			v7[k] = v1[k]*dist + v6[k]; k++;
		}
		k = 0;
		for(i=0; i<3; i++){
			v8[k] = v1[k]*dist + v7[k]; k++;
		}
		gl.glBegin(GL2.GL_LINES);
		gl.glVertex3d(v6[0], v6[1], v6[2]);
		ind = at2.atCol;
		gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
		gl.glVertex3d(v8[0], v8[1], v8[2]);
		gl.glEnd();
	}
	
	/**
	 * Draws the outer stroke of a non-ring double bond on the side away from at3, dashed while
	 * stippleFlag is set, then clears stippleFlag and turns line stippling off.
	 */
	private static void drawExoBondLine(GL2 gl, Atom at1, Atom at2, Atom at3){
		double[] pt3 = new double[3];
		double[] midpoint = new double[3];
		double[] v1 = new double[3];
		double[] v2 = new double[3];
		double[] v3 = new double[3];
		double[] v4 = new double[3];
		double[] v5 = new double[3];
		double[] v6 = new double[3];
		double[] v7 = new double[3];
		double[] v8 = new double[3];
	
		double dist;
		int i, k, ind;
	
		// Stippling is switched on only for this stroke; the centre line drawn by the caller
		// afterwards is solid because it is disabled again at the end.
		if(stippleFlag){
		    gl.glLineStipple(2, (short) 0xAAAA);
			gl.glEnable(GL2.GL_LINE_STIPPLE);
		}
		k = 0;
		for(i=0; i<3; i++){
			pt3[k] = at3.xf[k]; k++;
		}
		k = 0;
		for(i=0; i<3; i++){
			midpoint[k] = (at1.xf[k] + at2.xf[k])/2.; k++;
		}
		k = 0;
		for(i=0; i<3; i++){
			v1[k] = at2.xf[k] - at1.xf[k]; k++;
		}
		normalize(v1);
		k = 0;
		for(i=0; i<3; i++){
			v2[k] = pt3[k] - at1.xf[k]; k++;
		}
		normalize(v2);
		vectProd(v1, v2, v3);
		normalize(v3);
		vectProd(v1, v3, v4);
		normalize(v4);
		k = 0;
		for(i=0; i<3; i++){
			// v5 = v1 + v4 steps along the bond and away from at3, the opposite side to
			// drawBondLine.
			v5[k] = v4[k] + v1[k]; k++;
		}
		k = 0;
		for(i=0; i<3; i++){
			v6[k] = at1.xf[k] + 0.12*v5[k]; k++;
		}
		ind = at1.atCol;
		gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
		// The first step uses the full half bond length and the second the half length minus 0.12,
		// so this stroke is shortened only at at1's end. Example: a 1.22 bond runs from 0.12 to
		// 1.22 along the bond, 0.12 off to the side.
		dist = 
			Math.sqrt(Math.pow(at1.xf[0] - midpoint[0], 2.)
			+ Math.pow(at1.xf[1] - midpoint[1], 2.) + 
			Math.pow(at1.xf[2] - midpoint[2], 2.));
		k = 0;
		for(i=0; i<3; i++){
			v7[k] = v1[k]*dist + v6[k]; k++;
		}
		gl.glBegin(GL2.GL_LINES);
		gl.glVertex3d(v6[0], v6[1], v6[2]);
		ind = at2.atCol;
		gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
		dist = dist - 0.12;
		k = 0;
		for(i=0; i<3; i++){
			v8[k] = v1[k]*dist + v7[k]; k++;
		}
		gl.glVertex3d(v8[0], v8[1], v8[2]);
		gl.glEnd();
		// Clearing the flag here makes each dashed-bond test in drawDoubleBond apply to a single
		// stroke.
		stippleFlag = false;
		gl.glDisable(GL2.GL_LINE_STIPPLE);
  	}
	
	/**
	 * Draws the two outer strokes of a triple bond, each the full at1-at2 length, offset 0.12 to
	 * opposite sides; the caller then draws the centre line. Each stroke takes at1's colour at the
	 * at1 end and at2's at the at2 end.
	 */
	private static void drawTripleBond(GL2 gl, Atom at1, Atom at2){
		double[] v1 = new double[3];
		double[] v2 = new double[3];
		double[] v3 = new double[3];
		double[] v4 = new double[3];
		double[] v5 = new double[3];
		double[] v6 = new double[3];
  		int i, k, ind;
	  	k = 0;
	  	for(i=0; i<3; i++){
	  		v1[k] = at2.xf[k] - at1.xf[k]; k++;
	  	}
	  	normalize(v1);
	  	// offset direction for the two outer lines
	  	v2[0] = v1[1];
	  	// The offset direction swaps the bond's x and y with a sign change and copies z. Example:
	  	// a bond along x, (1, 0, 0), gives offset (0, -1, 0), so the strokes lie at y = -0.12 and
	  	// y = +0.12.
	  	v2[1] = -v1[0];
	  	v2[2] = v1[2];
	  	k = 0;
	  	for(i=0; i<3; i++){
				v3[k] = at1.xf[k] + v2[k]*0.12; k++;
		}
	  	k = 0;
	  	for(i=0; i<3; i++){
	  		v4[k] = at2.xf[k] + v2[k]*0.12; k++;
	  	}
	  	ind = at1.atCol;
	  	gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
	  	gl.glBegin(GL2.GL_LINES);
	  	gl.glVertex3d(v3[0], v3[1], v3[2]);
	  	ind = at2.atCol;
	  	gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
	  	gl.glVertex3d(v4[0], v4[1], v4[2]);
	  	gl.glEnd();
	 	k = 0;
	 	for(i=0; i<3; i++){
	  		v3[k] = at1.xf[k] - v2[k]*0.12; k++;
	  	}
	 	k = 0;
	 	for(i=0; i<3; i++){
	  		v4[k] = at2.xf[k] - v2[k]*0.12; k++;
	  	}
	  	ind = at2.atCol;
	  	gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
	   	// The second stroke lists at2's end first; since each colour is set right before its
	   	// vertex, the colours still match the ends.
	   	gl.glBegin(GL2.GL_LINES);
	  	gl.glVertex3d(v4[0], v4[1], v4[2]);
	  	ind = at1.atCol;
	  	gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
	  	gl.glVertex3d(v3[0], v3[1], v3[2]);
  		gl.glEnd();
  	}
	
	/**
	 * Checks every pair of atoms, n(n-1)/2 of them per frame (1000 atoms give 499,500), and draws
	 * a dashed line between pairs closer than their scaled van der Waals sum. Pairs of two peptide
	 * atoms and pairs with equal atOrigNum text are skipped.
	 */
	private static void bumpCheck(GL2 gl){
		gl.glDisable(GL2.GL_LIGHTING);
	 	gl.glLineWidth(2.0f);
	    gl.glLineStipple(2, (short) 0xAAAA);
		gl.glEnable(GL2.GL_LINE_STIPPLE);
		gl.glEnable(GL2.GL_LINE_SMOOTH);
	 	gl.glBegin(GL2.GL_LINES);
	 	for(int n=0; n<BioX.atom.size(); n++){
	  		Atom at1 = BioX.atom.get(n);
	  		for(int m=n+1; m<BioX.atom.size(); m++){
	  			Atom at2 = BioX.atom.get(m);
	  			// Peptide-peptide pairs are never tested, so the check only reports contacts that
	  			// involve at least one nonpeptide atom.
	  			if(at1.isPeptide && at2.isPeptide) continue;
	  			if(at1.atOrigNum.equals(at2.atOrigNum)) continue;
				if(BioX.whichStereo == BioX.kStereoLeft ? at1.px > BioX.halfWidth - 5  || at2.px > BioX.halfWidth - 5 :
					BioX.whichStereo == BioX.kStereoRight ? at1.px < BioX.halfWidth + 5 || at2.px < BioX.halfWidth + 5 : false)
					continue;
				if(at1.showIt && at2.showIt){
				  	double d = Geometry.distance(at1, at2);
				  	// red: severe clash, yellow: moderate, green: slight overlap of van der Waals radii
				  	double d2crit1 = (at1.atVdWRad + at2.atVdWRad)*BioX.bumpFact;
				  	// Three bands below the limit d2crit1 = (r1 + r2) * bumpFact: under half red,
				  	// under three quarters yellow, otherwise green; at or beyond the limit nothing
				  	// is drawn. Example: radii 1.7 and 1.5 with bumpFact 1.0 give limits 3.2, 2.4
				  	// and 1.6, so d = 2.0 is yellow.
				  	double d2crit2 = 0.75*d2crit1;
				  	double d2crit3 = 0.50*d2crit1;
				  	if(d < d2crit3){
						int ind = findColor("red");
					  	gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
						gl.glVertex3d(at1.xf[0], at1.xf[1], at1.xf[2]);
						gl.glVertex3d(at2.xf[0], at2.xf[1], at2.xf[2]);
				  	}
				  	else if(d < d2crit2){
						int ind = findColor("yellow");
					  	gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
						gl.glVertex3d(at1.xf[0], at1.xf[1], at1.xf[2]);
						gl.glVertex3d(at2.xf[0], at2.xf[1], at2.xf[2]);
					}
					else if(d < d2crit1){
						int ind = findColor("green");
					  	gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
						gl.glVertex3d(at1.xf[0], at1.xf[1], at1.xf[2]);
						gl.glVertex3d(at2.xf[0], at2.xf[1], at2.xf[2]);
					}
				}
	  		}
	 	}
	 	gl.glEnd();
		gl.glDisable(GL2.GL_LINE_STIPPLE);
		gl.glEnable(GL2.GL_LIGHTING);
	}

    // Dashed lines from each metal to its ligand atoms, colored by coordination type;
    // axial and equatorial ligands get their own colors.
    private static void drawMetal(GL2 gl) {
        // Lines are unlit and dashed like the other overlays; the width comes from
        // BioX.metalLineWidth.
        gl.glDisable(GL2.GL_LIGHTING);
        gl.glLineWidth(BioX.metalLineWidth);
        gl.glLineStipple(2, (short) 0xAAAA);
        gl.glEnable(GL2.GL_LINE_STIPPLE);
        gl.glEnable(GL2.GL_LINE_SMOOTH);
        gl.glBegin(GL2.GL_LINES);
        for (int n = 0; n < BioX.metalList.size(); n++) {
            MetalList pm = BioX.metalList.get(n);
            // Each MetalList has up to six ligand slots in liset; empty slots draw nothing, and a
            // metal with cortyp 0 draws nothing at all.
            for (int m = 0; m < 6; m++) {
                if ((pm.liset[m] != null) && (pm.cortyp != 0)) {
                    // Base colour by cortyp: 1 or 2 green, 3 or 4 magenta, 5 yellow. Any other
                    // nonzero cortyp sets no colour, so its lines keep whatever colour the
                    // previous segment left.
                    if ((pm.cortyp == 1) || (pm.cortyp == 2)) {
                        if (BioX.anaglyphFlag) {
                            int ind = findColor("green");
                            float gray = 0.299f * BioX.col[ind][0] + 0.587f * BioX.col[ind][1] + 0.114f * BioX.col[ind][2];
                            gl.glColor4f(gray, gray, gray, 1.0f);
                        } else {
                            int ind = findColor("green");
                            gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                        }
                    } else if ((pm.cortyp == 3) || (pm.cortyp == 4)) {
                        if (BioX.anaglyphFlag) {
                            int ind = findColor("magenta");
                            float gray = 0.299f * BioX.col[ind][0] + 0.587f * BioX.col[ind][1] + 0.114f * BioX.col[ind][2];
                            gl.glColor4f(gray, gray, gray, 1.0f);
                        } else {
                            int ind = findColor("magenta");
                            gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                        }
                    } else if (pm.cortyp == 5) {
                        if (BioX.anaglyphFlag) {
                            int ind = findColor("yellow");
                            float gray = 0.299f * BioX.col[ind][0] + 0.587f * BioX.col[ind][1] + 0.114f * BioX.col[ind][2];
                            gl.glColor4f(gray, gray, gray, 1.0f);
                        } else {
                            int ind = findColor("yellow");
                            gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                        }
                    }
                    // Overrides for particular ligands: with cortyp 2 the nae1 and nae2 ligands
                    // turn blue; with cortyp 5 the nax ligands turn blue and the nae ligands red,
                    // red winning if one atom is both; with any other cortyp the nax ligands turn
                    // blue.
                    if (pm.cortyp == 2) {
                        if ((pm.nae1 == pm.liset[m]) || (pm.nae2 == pm.liset[m])) {
                            if (BioX.anaglyphFlag) {
                                int ind = findColor("blue");
                                float gray = 0.299f * BioX.col[ind][0] + 0.587f * BioX.col[ind][1] + 0.114f * BioX.col[ind][2];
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
                                float gray = 0.299f * BioX.col[ind][0] + 0.587f * BioX.col[ind][1] + 0.114f * BioX.col[ind][2];
                                gl.glColor4f(gray, gray, gray, 1.0f);
                            } else {
                                int ind = findColor("blue");
                                gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                            }
                        }
                        if ((pm.nae1 == pm.liset[m]) || (pm.nae2 == pm.liset[m])) {
                            if (BioX.anaglyphFlag) {
                                int ind = findColor("red");
                                float gray = 0.299f * BioX.col[ind][0] + 0.587f * BioX.col[ind][1] + 0.114f * BioX.col[ind][2];
                                gl.glColor4f(gray, gray, gray, 1.0f);
                            } else {
                                int ind = findColor("red");
                                gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                            }
                        }
                    } else if ((pm.nax1 == pm.liset[m]) || (pm.nax2 == pm.liset[m])) {
                        if (BioX.anaglyphFlag) {
                            int ind = findColor("blue");
                            float gray = 0.299f * BioX.col[ind][0] + 0.587f * BioX.col[ind][1] + 0.114f * BioX.col[ind][2];
                            gl.glColor4f(gray, gray, gray, 1.0f);
                        } else {
                            int ind = findColor("blue");
                            gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
                        }
                    }
                    // Each segment runs from the metal's display position to the ligand's; no
                    // stereo, working-set or visibility filter is applied.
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
     * Stick-mode frame: cylinders for bonds, then the same overlays as drawNormal except the bump
     * check. BioX.halfWidth is not recomputed here, so the stereo tests use the value it already
     * holds.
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

/**
 * Draws each bond as a lit cylinder of radius 0.15 capped by spheres of the same radius, in the
 * same displayType schemes as drawLineBonds. A normal bond is two half cylinders meeting at the
 * midpoint, each in its atom's colour; the torsion bond, water bonds, peptide bonds in scheme 1
 * and alpha-carbon links are one full cylinder in one colour. Unbonded atoms follow as spheres of
 * radius 0.2.
 */
private static void drawStickBonds(GL2 gl) {
	int ind, i, j;
	double[] midpoint;
	midpoint = new double[3];
	double dx, dy, dz, dr, dxy, alpha, beta;
	int which; // for individual molecule
	double cyl; // stick radius
	float r; // gray level for anaglyph
	
	which = BioX.whichMod;
	cyl = 0.15;
	
	// Colour material is enabled once for the whole pass, so each glColor4f below sets the ambient
	// and diffuse material of the next cylinder or sphere.
	gl.glColorMaterial(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE);
	gl.glEnable(GL2.GL_COLOR_MATERIAL);
	
	for (Atom at : BioX.atom) { 
		for (i = 0; i < at.nb; i++) {
			// A bond is skipped only when neither end is in the working set, so a bond reaching
			// out of the set is still drawn. Slab, clip and part tests are not applied to bonds in
			// this method.
			if (BioX.workingSetFlag && !at.workingSet && !at.bond[i].workingSet) continue;	
			if (BioX.whichStereo == BioX.kStereoLeft && (at.px > (BioX.halfWidth-5.0f) ||  at.bond[i].px > (BioX.halfWidth-5.0f)))
				continue;
			if ( BioX.whichStereo == BioX.kStereoRight && (at.px < (BioX.halfWidth+5.0f) ||  at.bond[i].px < (BioX.halfWidth+5.0f))) 
				continue;
			// avoid double drawing of bond, don't draw if not showing atom
			if (at.bond[i].atNum <= at.atNum || !at.showIt)
				continue;
			// displayType 0: element colouring, with the torsion bond in cyan.
			if (BioX.displayType == 0) {	
				dx = at.bond[i].xf[0] - at.xf[0];
				dy = at.bond[i].xf[1] - at.xf[1];
				dz = at.bond[i].xf[2] - at.xf[2];
				// gluCylinder extends along +z from the origin, so the bond direction is turned
				// into two angles: alpha from +z, and beta, the angle of the xy projection from
				// +x, with dy < 0 mapped into 180 to 360 degrees. Example: (dx, dy, dz) = (1, -1,
				// 0) gives dr 1.414, alpha 90 and beta 315 degrees.
				dr = Math.sqrt(dx*dx + dy*dy + dz*dz );
				dxy = Math.sqrt(dx*dx + dy*dy);
				alpha = Math.acos(dz/dr);
				// For a bond parallel to z, dxy is 0; replacing it with 0.01 gives dx/dxy = 0 and
				// beta = 90 degrees, harmless because alpha is then 0 or 180 and the azimuth has
				// no effect.
				if ( dxy == 0.0) dxy = 0.01;
				beta = Math.acos(dx/dxy);
			    if (dy < 0.0) beta = 2*Math.PI - beta;
			    // midpoint is where the second half cylinder starts.
			    for (j = 0; j < 3; j++)
			    	midpoint[j] = (at.bond[i].xf[j] + at.xf[j] )/2.0;

			    // draw two conn bonds to atom singled out for torsion angle
			    boolean draw1 = false;
			    if (BioX.torsionFlag) {
			    	draw1 = testTorsionBond(at, at.bond[i]);
			    }
			    if (draw1) {
			    	// showTorsionAngleFlag is raised whenever the torsion bond is drawn, as in
			    	// drawLineBonds.
			    	BioX.showTorsionAngleFlag = true;
			    	if (BioX.anaglyphFlag) {
				    	ind = Display.findColor("cyan");
			    		r = 0.299f*BioX.col[ind][0]+0.587f*BioX.col[ind][1]+0.114f*BioX.col[ind][2];
			    		gl.glColor4f(r, r, r, 1.0f);
				    } else {
				    	ind = Display.findColor("cyan");
				    	gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]); // cyan
				    }
			    	gl.glMatrixMode(GL2.GL_MODELVIEW);   
			    	gl.glPushMatrix();
				    // Translate to at, turn about z by beta, then about y by alpha. OpenGL applies
				    // the last call first to the vertices, so +z is tipped by alpha toward +x and
				    // then swung by beta, landing on the bond direction.
				    gl.glTranslated(at.xf[0], at.xf[1], at.xf[2]);
				    gl.glRotated(Math.toDegrees(beta), 0.0f, 0.0f, 1.0f);
				    gl.glRotated(Math.toDegrees(alpha), 0.0f, 1.0f, 0.0f);
				    GLUquadric objSphere = glu.gluNewQuadric();
                    // Full-length cylinder with 10 slices and 1 stack for the torsion bond; the
                    // caps at both atoms are drawn separately.
                    glu.gluCylinder(objSphere, cyl, cyl, dr, 10, 1);
                    objSphere = glu.gluNewQuadric();
                    // This cap is drawn at the origin of the rotated frame, that is at the atom's
                    // centre, so the rotation has no effect on it.
                    glu.gluSphere(objSphere, cyl, 10, 10);
                    gl.glPopMatrix();
                    
                    gl.glMatrixMode(GL2.GL_MODELVIEW);   
			    	gl.glPushMatrix();
				    gl.glTranslated(at.bond[i].xf[0], at.bond[i].xf[1], at.bond[i].xf[2]);
				    glu.gluSphere(objSphere, cyl, 10, 10);
                    gl.glPopMatrix();
                    
			    } else {			     
			    	// draw each half bond in its atom's color
				    if (BioX.anaglyphFlag) {
			    		r = 0.299f*BioX.col[at.atCol][0]+0.587f*BioX.col[at.atCol][1]+0.114f*BioX.col[at.atCol][2];
			    		gl.glColor4f(r, r, r, 1.0f);
			    	} else {
			    		gl.glColor4f(BioX.col[at.atCol][0], BioX.col[at.atCol][1], BioX.col[at.atCol][2], BioX.col[at.atCol][3]);	    	    
			    	}
			    
			    	gl.glMatrixMode(GL2.GL_MODELVIEW);   
			    	gl.glPushMatrix();
				    gl.glTranslated(at.xf[0], at.xf[1], at.xf[2]);
				    gl.glRotated(Math.toDegrees(beta), 0.0f, 0.0f, 1.0f);
				    gl.glRotated(Math.toDegrees(alpha), 0.0f, 1.0f, 0.0f);
				    GLUquadric objSphere = glu.gluNewQuadric();
                    // First half: from at to the midpoint, in at's colour.
                    glu.gluCylinder(objSphere, cyl, cyl, dr/2.0, 10, 1);
                    objSphere = glu.gluNewQuadric();
                    glu.gluSphere(objSphere, cyl, 10, 10);
                    gl.glPopMatrix();
                    
                    if (BioX.anaglyphFlag) {
			    		r = 0.299f*BioX.col[at.bond[i].atCol][0]+0.587f*BioX.col[at.bond[i].atCol][1]+0.114f*BioX.col[at.bond[i].atCol][2];
			    		gl.glColor4f(r, r, r, 1.0f);
			    	} else {
			    		gl.glColor4f(BioX.col[at.bond[i].atCol][0], BioX.col[at.bond[i].atCol][1], BioX.col[at.bond[i].atCol][2], BioX.col[at.bond[i].atCol][3]);	    	    
			    	}
			    	gl.glMatrixMode(GL2.GL_MODELVIEW);   
			    	gl.glPushMatrix();
				    // Second half starts at the midpoint with the same angles, in the partner's
				    // colour, so the colour change falls exactly halfway.
				    gl.glTranslated(midpoint[0], midpoint[1], midpoint[2]);
				    gl.glRotated(Math.toDegrees(beta), 0.0f, 0.0f, 1.0f);
				    gl.glRotated(Math.toDegrees(alpha), 0.0f, 1.0f, 0.0f);
				    objSphere = glu.gluNewQuadric();
                    glu.gluCylinder(objSphere, cyl, cyl, dr/2.0, 10, 1);
                    gl.glPopMatrix();
                    // The partner's cap gets its own push with only a translation, so it does not
                    // inherit the rotation above.
                    gl.glPushMatrix();
				    gl.glTranslated(at.bond[i].xf[0], at.bond[i].xf[1], at.bond[i].xf[2]);
				    glu.gluSphere(objSphere, cyl, 10, 10);
                    gl.glPopMatrix();
			    	                    
			    } // end else not torsion bond	
				
			} else if (BioX.displayType == 1) {
			    dx = at.bond[i].xf[0] - at.xf[0];
			    dy = at.bond[i].xf[1] - at.xf[1];
			    dz = at.bond[i].xf[2] - at.xf[2];
			    dr = Math.sqrt(dx*dx + dy*dy + dz*dz );
			    dxy = Math.sqrt(dx*dx + dy*dy);
			    alpha = Math.acos(dz/dr);
			    if ( dxy == 0.0) dxy = 0.01;
			    beta = Math.acos(dx/dxy);
			    if (dy < 0.0) beta = 2*(float)Math.PI - beta;
			    for (j = 0; j < 3; j++)
			    	midpoint[j] = (at.bond[i].xf[j] + at.xf[j] )/2.0;
			    
			    // Water-to-water bonds are one blue cylinder from at to the partner, with a cap at
			    // each end.
			    if (at.atResName.equals("WAT") && at.bond[i].atResName.equals("WAT")) {
				    // water bond in blue
				    if (BioX.anaglyphFlag) {
				    	ind = Display.findColor("blue");
				    	r = 0.299f*BioX.col[ind][0]+0.587f*BioX.col[ind][1]+0.114f*BioX.col[ind][2];
			    		gl.glColor4f(r, r, r, 1.0f);
				    } else {
				    	ind = Display.findColor("blue");
				    	gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);	    	    
				    }
				    gl.glMatrixMode(GL2.GL_MODELVIEW);   
				    gl.glPushMatrix();
				    gl.glTranslated(at.xf[0], at.xf[1], at.xf[2]);
				    gl.glRotated(Math.toDegrees(beta), 0.0f, 0.0f, 1.0f);
				    gl.glRotated(Math.toDegrees(alpha), 0.0f, 1.0f, 0.0f);
				    GLUquadric objSphere = glu.gluNewQuadric();
                    glu.gluCylinder(objSphere, cyl, cyl, dr, 10, 1);
                    objSphere = glu.gluNewQuadric();
                    glu.gluSphere(objSphere, cyl, 10, 10);
                    gl.glPopMatrix();
                    
                    gl.glMatrixMode(GL2.GL_MODELVIEW);   
			    	gl.glPushMatrix();
				    gl.glTranslated(at.bond[i].xf[0], at.bond[i].xf[1], at.bond[i].xf[2]);
				    glu.gluSphere(objSphere, cyl, 10, 10);
                    gl.glPopMatrix();
                    
		    	// draw peptide bond green
		    	} else if (at.isPeptide && at.bond[i].isPeptide) {  
			    	// draw two conn bonds to atom singled out for torsion angle
				    boolean draw1 = false;
				    // Peptide-to-peptide bonds: cyan when they are the torsion bond, otherwise one
				    // green full-length cylinder.
				    if (BioX.torsionFlag) {
				    	draw1 = testTorsionBond(at, at.bond[i]);
				    }
				    if (draw1) {
				    	BioX.showTorsionAngleFlag = true;
				    	if (BioX.anaglyphFlag) { 
				    		ind = Display.findColor("cyan");
				    		r = 0.299f*BioX.col[ind][0]+0.587f*BioX.col[ind][1]+0.114f*BioX.col[ind][2];
				    		gl.glColor4f(r, r, r, 1.0f);
				    	} else {
				    		ind = Display.findColor("cyan");
				    		gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]); // cyan
				    	}
				    	gl.glMatrixMode(GL2.GL_MODELVIEW);   
				    	gl.glPushMatrix();
					    gl.glTranslated(at.xf[0], at.xf[1], at.xf[2]);
					    gl.glRotated(Math.toDegrees(beta), 0.0f, 0.0f, 1.0f);
					    gl.glRotated(Math.toDegrees(alpha), 0.0f, 1.0f, 0.0f);
					    GLUquadric objSphere = glu.gluNewQuadric();
                        glu.gluCylinder(objSphere, cyl, cyl, dr, 10, 1);
                        objSphere = glu.gluNewQuadric();
                        glu.gluSphere(objSphere, cyl, 10, 10);
                        gl.glPopMatrix();
                        
                        gl.glMatrixMode(GL2.GL_MODELVIEW);   
				    	gl.glPushMatrix();
					    gl.glTranslated(at.bond[i].xf[0], at.bond[i].xf[1], at.bond[i].xf[2]);
					    glu.gluSphere(objSphere, cyl, 10, 10);
                        gl.glPopMatrix();
                        
                    } else {
			    		if (BioX.anaglyphFlag) {
			    			ind = Display.findColor("green");
			    			r = 0.299f*BioX.col[ind][0]+0.587f*BioX.col[ind][1]+0.114f*BioX.col[ind][2];
			    			gl.glColor4f(r, r, r, 1.0f);
			    		} else {
			    			ind = Display.findColor("green");
			    			gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]); // green	    	    
			    		}
			    
			    		gl.glMatrixMode(GL2.GL_MODELVIEW);   
			    		gl.glPushMatrix();
					    gl.glTranslated(at.xf[0], at.xf[1], at.xf[2]);
					    gl.glRotated(Math.toDegrees(beta), 0.0f, 0.0f, 1.0f);
					    gl.glRotated(Math.toDegrees(alpha), 0.0f, 1.0f, 0.0f);
					    GLUquadric objSphere = glu.gluNewQuadric();
                        glu.gluCylinder(objSphere, cyl, cyl, dr, 10, 1);
                        objSphere = glu.gluNewQuadric();
                        glu.gluSphere(objSphere, cyl, 10, 10);
                        gl.glPopMatrix();
                        
                        gl.glMatrixMode(GL2.GL_MODELVIEW);   
				    	gl.glPushMatrix();
					    gl.glTranslated(at.bond[i].xf[0], at.bond[i].xf[1], at.bond[i].xf[2]);
					    glu.gluSphere(objSphere, cyl, 10, 10);
                        gl.glPopMatrix();
                        
                        
			    	}   // end else for peptide
			    } else {
	    
			    	// draw two conn bonds to atom singled out for torsion angle
				    boolean draw1 = false;
				    // Remaining bonds follow displayType 0: cyan for the torsion bond, otherwise
				    // two half cylinders in element colours.
				    if (BioX.torsionFlag) {
				    	draw1 = testTorsionBond(at, at.bond[i]);
				    }
				    if (draw1) {
				    	BioX.showTorsionAngleFlag = true;
				    	if (BioX.anaglyphFlag) {
				    		ind = Display.findColor("cyan");
				    		r = 0.299f*BioX.col[ind][0]+0.587f*BioX.col[ind][1]+0.114f*BioX.col[ind][2];
				    		gl.glColor4f(r, r, r, 1.0f);
				    	} else {
				    		ind = Display.findColor("cyan");
				    		gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]); // cyan
				    	}
				    	gl.glMatrixMode(GL2.GL_MODELVIEW);   
				    	gl.glPushMatrix();
					    gl.glTranslated(at.xf[0], at.xf[1], at.xf[2]);
					    gl.glRotated(Math.toDegrees(beta), 0.0f, 0.0f, 1.0f);
					    gl.glRotated(Math.toDegrees(alpha), 0.0f, 1.0f, 0.0f);
					    GLUquadric objSphere = glu.gluNewQuadric();
                        glu.gluCylinder(objSphere, cyl, cyl, dr, 10, 1);
                        objSphere = glu.gluNewQuadric();
                        glu.gluSphere(objSphere, cyl, 10, 10);
                        gl.glPopMatrix();
                        
                        gl.glMatrixMode(GL2.GL_MODELVIEW);   
				    	gl.glPushMatrix();
					    gl.glTranslated(at.bond[i].xf[0], at.bond[i].xf[1], at.bond[i].xf[2]);
					    glu.gluSphere(objSphere, cyl, 10, 10);
                        gl.glPopMatrix();
                        
                    } else {
				    	// draw each half bond in its atom's color
					    if (BioX.anaglyphFlag) {
				    		r = 0.299f*BioX.col[at.atCol][0]+0.587f*BioX.col[at.atCol][1]+0.114f*BioX.col[at.atCol][2];
				    		gl.glColor4f(r, r, r, 1.0f);
				    	} else {
				    		gl.glColor4f(BioX.col[at.atCol][0], BioX.col[at.atCol][1], BioX.col[at.atCol][2], BioX.col[at.atCol][3]);	    	    
				    	}
				    	gl.glMatrixMode(GL2.GL_MODELVIEW);   
				    	gl.glPushMatrix();
					    gl.glTranslated(at.xf[0], at.xf[1], at.xf[2]);
					    gl.glRotated(Math.toDegrees(beta), 0.0f, 0.0f, 1.0f);
					    gl.glRotated(Math.toDegrees(alpha), 0.0f, 1.0f, 0.0f);
					    GLUquadric objSphere = glu.gluNewQuadric();
                        glu.gluCylinder(objSphere, cyl, cyl, dr/2.0, 10, 1);
                        objSphere = glu.gluNewQuadric();
                        glu.gluSphere(objSphere, cyl, 10, 10);
                        gl.glPopMatrix();
                        if (BioX.anaglyphFlag) {
				    		r = 0.299f*BioX.col[at.bond[i].atCol][0]+0.587f*BioX.col[at.bond[i].atCol][1]+0.114f*BioX.col[at.bond[i].atCol][2];
				    		gl.glColor4f(r, r, r, 1.0f);
				    	} else {
				    		gl.glColor4f(BioX.col[at.bond[i].atCol][0], BioX.col[at.bond[i].atCol][1], BioX.col[at.bond[i].atCol][2], BioX.col[at.bond[i].atCol][3]);	    	    
				    	}
				    	gl.glMatrixMode(GL2.GL_MODELVIEW);   
				    	gl.glPushMatrix();
					    gl.glTranslated(midpoint[0], midpoint[1], midpoint[2]);
					    gl.glRotated(Math.toDegrees(beta), 0.0f, 0.0f, 1.0f);
					    gl.glRotated(Math.toDegrees(alpha), 0.0f, 1.0f, 0.0f);
					    objSphere = glu.gluNewQuadric();
                        glu.gluCylinder(objSphere, cyl, cyl, dr/2.0, 10, 1);
                        gl.glPopMatrix();
                        gl.glPushMatrix();
					    gl.glTranslated(at.bond[i].xf[0], at.bond[i].xf[1], at.bond[i].xf[2]);
					    glu.gluSphere(objSphere, cyl, 10, 10);
                        gl.glPopMatrix();
                   }
			    } // end else non-water
			
			} else if (BioX.displayType == 2) { // peptides show only alpha carbon bonds
				// Only the starting atom is tested, so bonds from water or nonpeptide atoms are
				// drawn even when the partner is a peptide atom.
				if (at.atResName.equals("WAT") || !at.isPeptide) {
					
			    	dx = at.bond[i].xf[0] - at.xf[0];
			    	dy = at.bond[i].xf[1] - at.xf[1];
			    	dz = at.bond[i].xf[2] - at.xf[2];
			    	dr = Math.sqrt(dx*dx + dy*dy + dz*dz );
			    	dxy = Math.sqrt(dx*dx + dy*dy);
			    	alpha = Math.acos(dz/dr);
			    	if ( dxy == 0.0) dxy = 0.01;
			    	beta = Math.acos(dx/dxy);
			    	if (dy < 0.0) beta = 2*(float)Math.PI - beta;
			    	for (j = 0; j < 3; j++)
			    		midpoint[j] = (at.xf[j] + at.bond[i].xf[j])/2.0;

			    	// draw two conn bonds to atom singled out for torsion angle
			    	boolean draw1 = false;
			    	if (BioX.torsionFlag) {
			    		draw1 = testTorsionBond(at, at.bond[i]);
			    	}
			    	if (draw1) {
			    		BioX.showTorsionAngleFlag = true;
			    		if (BioX.anaglyphFlag) {
			    			ind = Display.findColor("cyan");
			    			r = 0.299f*BioX.col[ind][0]+0.587f*BioX.col[ind][1]+0.114f*BioX.col[ind][2];
			    			gl.glColor4f(r, r, r, 1.0f);
			    		} else {
			    			ind = Display.findColor("cyan");
			    			gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]); // cyan
			    		}
			    		gl.glMatrixMode(GL2.GL_MODELVIEW);   
			    		gl.glPushMatrix();
			    		gl.glTranslated(at.xf[0], at.xf[1], at.xf[2]);
			    		gl.glRotated(Math.toDegrees(beta), 0.0f, 0.0f, 1.0f);
			    		gl.glRotated(Math.toDegrees(alpha), 0.0f, 1.0f, 0.0f);
			    		GLUquadric objSphere = glu.gluNewQuadric();
                        glu.gluCylinder(objSphere, cyl, cyl, dr, 10, 1);
                        objSphere = glu.gluNewQuadric();
                        glu.gluSphere(objSphere, cyl, 10, 10);
                        gl.glPopMatrix();
                        
                        gl.glMatrixMode(GL2.GL_MODELVIEW);   
				    	gl.glPushMatrix();
					    gl.glTranslated(at.bond[i].xf[0], at.bond[i].xf[1], at.bond[i].xf[2]);
					    glu.gluSphere(objSphere, cyl, 10, 10);
                        gl.glPopMatrix();
                        
                    } else {    	// draw each half bond in its atom's color
			    		if (BioX.anaglyphFlag) {
			    			r = 0.299f*BioX.col[at.atCol][0]+0.587f*BioX.col[at.atCol][1]+0.114f*BioX.col[at.atCol][2];
			    			gl.glColor4f(r, r, r, 1.0f);
			    		} else {
			    			gl.glColor4f(BioX.col[at.atCol][0], BioX.col[at.atCol][1], BioX.col[at.atCol][2], BioX.col[at.atCol][3]);	    	    
			    		}
			    		gl.glMatrixMode(GL2.GL_MODELVIEW);   
			    		gl.glPushMatrix();
					    gl.glTranslated(at.xf[0], at.xf[1], at.xf[2]);
					    gl.glRotated(Math.toDegrees(beta), 0.0f, 0.0f, 1.0f);
					    gl.glRotated(Math.toDegrees(alpha), 0.0f, 1.0f, 0.0f);
					    GLUquadric objSphere = glu.gluNewQuadric();
                        glu.gluCylinder(objSphere, cyl, cyl, dr/2.0, 10, 1);
                        objSphere = glu.gluNewQuadric();
                        glu.gluSphere(objSphere, cyl, 10, 10);
                        gl.glPopMatrix();
                        if (BioX.anaglyphFlag) {
			    			r = 0.299f*BioX.col[at.bond[i].atCol][0]+0.587f*BioX.col[at.bond[i].atCol][1]+0.114f*BioX.col[at.bond[i].atCol][2];
			    			gl.glColor4f(r, r, r, 1.0f);
			    		} else {
			    			gl.glColor4f(BioX.col[at.bond[i].atCol][0], BioX.col[at.bond[i].atCol][1], BioX.col[at.bond[i].atCol][2], BioX.col[at.bond[i].atCol][3]);	    	    
			    		}
			    		gl.glMatrixMode(GL2.GL_MODELVIEW);   
			    		gl.glPushMatrix();
					    gl.glTranslated(midpoint[0], midpoint[1], midpoint[2]);
					    gl.glRotated(Math.toDegrees(beta), 0.0f, 0.0f, 1.0f);
					    gl.glRotated(Math.toDegrees(alpha), 0.0f, 1.0f, 0.0f);
					    objSphere = glu.gluNewQuadric();
                        glu.gluCylinder(objSphere, cyl, cyl, dr/2.0, 10, 1);
                        gl.glPopMatrix();
                        gl.glPushMatrix();
					    gl.glTranslated(at.bond[i].xf[0], at.bond[i].xf[1], at.bond[i].xf[2]);
					    glu.gluSphere(objSphere, cyl, 10, 10);
                        gl.glPopMatrix();

                   }
			    } else if (at.alphaC) {  
			    	// draw bond from the linked alpha carbon to this alpha carbon
			    	dx = at.xf[0] - at.alphaBond.xf[0];
			    	dy = at.xf[1] - at.alphaBond.xf[1];
			    	dz = at.xf[2] - at.alphaBond.xf[2];
			    	dr = Math.sqrt(dx*dx + dy*dy + dz*dz );
			    	dxy = Math.sqrt(dx*dx + dy*dy);
			    	alpha = Math.acos(dz/dr);
			    	if ( dxy == 0.0) dxy = 0.01;
			    	beta = Math.acos(dx/dxy);
			    	if (dy < 0.0) beta = 2*(float)Math.PI - beta;
			    	// The cylinder starts at alphaBond and points at this atom, so the angles
			    	// above come from the vector alphaBond to at, and the caps go on both alpha
			    	// carbons.
			    	if (BioX.anaglyphFlag) {
			    		ind = Display.findColor("magenta");
			    		r = 0.299f*BioX.col[ind][0]+0.587f*BioX.col[ind][1]+0.114f*BioX.col[ind][2];
			    		gl.glColor4f(r, r, r, 1.0f);
			    	} else {
			    		ind = Display.findColor("magenta");
			    		gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]); // magenta
			    	}
			    	gl.glMatrixMode(GL2.GL_MODELVIEW);   
			    	gl.glPushMatrix();
				    gl.glTranslated(at.alphaBond.xf[0], at.alphaBond.xf[1], at.alphaBond.xf[2]);
				    gl.glRotated(Math.toDegrees(beta), 0.0f, 0.0f, 1.0f);
				    gl.glRotated(Math.toDegrees(alpha), 0.0f, 1.0f, 0.0f);
				    GLUquadric objSphere = glu.gluNewQuadric();
                    glu.gluCylinder(objSphere, cyl, cyl, dr, 10, 1);
                    objSphere = glu.gluNewQuadric();
                    glu.gluSphere(objSphere, cyl, 10, 10);
                    gl.glPopMatrix();
                    
                    gl.glMatrixMode(GL2.GL_MODELVIEW);   
			    	gl.glPushMatrix();
				    gl.glTranslated(at.xf[0], at.xf[1], at.xf[2]);
				    glu.gluSphere(objSphere, cyl, 10, 10);
                    gl.glPopMatrix();
                }
				
			} else if (BioX.displayType == 3) { // rgb for nonpeptide	
				// displayType 3: only bonds starting on a nonpeptide atom, drawn exactly as in
				// displayType 0; peptide atoms contribute nothing.
				if (!at.isPeptide) {  
			    	dx = at.bond[i].xf[0] - at.xf[0];
			    	dy = at.bond[i].xf[1] - at.xf[1];
			    	dz = at.bond[i].xf[2] - at.xf[2];
			    	dr = Math.sqrt(dx*dx + dy*dy + dz*dz );
			    	dxy = Math.sqrt(dx*dx + dy*dy);
			    	alpha = Math.acos(dz/dr);
			    	if ( dxy == 0.0) dxy = 0.01;
			    	beta = Math.acos(dx/dxy);
			    	if (dy < 0.0) beta = 2*(float)Math.PI - beta;
			    	for (j = 0; j < 3; j++)
			    		midpoint[j] = (at.bond[i].xf[j] + at.xf[j] )/2.0;

			    	// draw two conn bonds to atom singled out for torsion angle
			    	boolean draw1 = false;
			    	if (BioX.torsionFlag) {
			    		draw1 = testTorsionBond(at, at.bond[i]);
			    	}
			    	if (draw1) {
			    		BioX.showTorsionAngleFlag = true;
			    		if (BioX.anaglyphFlag) {
			    			ind = Display.findColor("cyan");
			    			r = 0.299f*BioX.col[ind][0]+0.587f*BioX.col[ind][1]+0.114f*BioX.col[ind][2];
			    			gl.glColor4f(r, r, r, 1.0f);
			    		} else {
			    			ind = Display.findColor("cyan");
			    			gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]); // cyan
			    		}
			    		gl.glMatrixMode(GL2.GL_MODELVIEW);   
			    		gl.glPushMatrix();
			    		gl.glTranslated(at.xf[0], at.xf[1], at.xf[2]);
			    		gl.glRotated(Math.toDegrees(beta), 0.0f, 0.0f, 1.0f);
			    		gl.glRotated(Math.toDegrees(alpha), 0.0f, 1.0f, 0.0f);
			    		GLUquadric objSphere = glu.gluNewQuadric();
                        glu.gluCylinder(objSphere, cyl, cyl, dr, 10, 1);
                        objSphere = glu.gluNewQuadric();
                        glu.gluSphere(objSphere, cyl, 10, 10);
                        gl.glPopMatrix();
                        
                        gl.glMatrixMode(GL2.GL_MODELVIEW);   
				    	gl.glPushMatrix();
					    gl.glTranslated(at.bond[i].xf[0], at.bond[i].xf[1], at.bond[i].xf[2]);
					    glu.gluSphere(objSphere, cyl, 10, 10);
                        gl.glPopMatrix();
                        
                    } else {    	// draw each half bond in its atom's color
			    		if (BioX.anaglyphFlag) {
			    			r = 0.299f*BioX.col[at.atCol][0]+0.587f*BioX.col[at.atCol][1]+0.114f*BioX.col[at.atCol][2];
			    			gl.glColor4f(r, r, r, 1.0f);
			    		} else {
			    			gl.glColor4f(BioX.col[at.atCol][0], BioX.col[at.atCol][1], BioX.col[at.atCol][2], BioX.col[at.atCol][3]);	    	    
			    		}
			    		gl.glMatrixMode(GL2.GL_MODELVIEW);   
			    		gl.glPushMatrix();
					    gl.glTranslated(at.xf[0], at.xf[1], at.xf[2]);
					    gl.glRotated(Math.toDegrees(beta), 0.0f, 0.0f, 1.0f);
					    gl.glRotated(Math.toDegrees(alpha), 0.0f, 1.0f, 0.0f);
					    GLUquadric objSphere = glu.gluNewQuadric();
                        glu.gluCylinder(objSphere, cyl, cyl, dr/2.0, 10, 1);
                        objSphere = glu.gluNewQuadric();
                        glu.gluSphere(objSphere, cyl, 10, 10);
                        gl.glPopMatrix();
                        if (BioX.anaglyphFlag) {
			    			r = 0.299f*BioX.col[at.bond[i].atCol][0]+0.587f*BioX.col[at.bond[i].atCol][1]+0.114f*BioX.col[at.bond[i].atCol][2];
			    			gl.glColor4f(r, r, r, 1.0f);
			    		} else {
			    			gl.glColor4f(BioX.col[at.bond[i].atCol][0], BioX.col[at.bond[i].atCol][1], BioX.col[at.bond[i].atCol][2], BioX.col[at.bond[i].atCol][3]);	    	    
			    		}
			    		gl.glMatrixMode(GL2.GL_MODELVIEW);   
			    		gl.glPushMatrix();
					    gl.glTranslated(midpoint[0], midpoint[1], midpoint[2]);
					    gl.glRotated(Math.toDegrees(beta), 0.0f, 0.0f, 1.0f);
					    gl.glRotated(Math.toDegrees(alpha), 0.0f, 1.0f, 0.0f);
					    objSphere = glu.gluNewQuadric();
                        glu.gluCylinder(objSphere, cyl, cyl, dr/2.0, 10, 1);
                        gl.glPopMatrix();
                        gl.glPushMatrix();
					    gl.glTranslated(at.bond[i].xf[0], at.bond[i].xf[1], at.bond[i].xf[2]);
					    glu.gluSphere(objSphere, cyl, 10, 10);
                        gl.glPopMatrix();

                   }
				} // end is not peptide
			} // end display type 3 nonpeptide	
		} // end nb loop
	} // end atom loop
	
	// now non-connected atoms
	boolean flag1 = true;
	// Unbonded atoms: flag1 is declared outside the loop and only changes while slicing is on, so
	// with slicing off every qualifying atom counts as inside the slab.
	if (BioX.noConnFlag) {
		for (Atom at : BioX.atom) {
		 	// Atoms outside the working set are never drawn here, whether or not a working set is
		 	// active; slab and part tests apply here as in drawLineBonds.
		 	if (at.atNoBond && at.showIt && at.workingSet) {
		 		if (BioX.whichStereo == BioX.kStereoLeft && at.px > (BioX.halfWidth-5.0f)) continue;
		 		if (BioX.whichStereo == BioX.kStereoRight && at.px < (BioX.halfWidth+5.0f)) continue;
		 		if (BioX.sliceFlag) {
		 			if (at.xf[2] < BioX.sliceMax && at.xf[2] > BioX.sliceMin)
		 				flag1 = true;
		 			else flag1 = false;
		 		}
		 		if (flag1 && (!BioX.individualFlag || which==0 || which==at.atPart)) {
		 			// draw a small sphere for the atom
	 				gl.glColorMaterial(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE);
	 				gl.glEnable(GL2.GL_COLOR_MATERIAL);
	 				gl.glEnable(GL2.GL_LIGHTING);
	 				if (BioX.anaglyphFlag) {
	 					r = 0.299f*BioX.col[at.atCol][0]+0.587f*BioX.col[at.atCol][1]+0.114f*BioX.col[at.atCol][2];
	 					gl.glColor4f(r, r, r, 1.0f);
	 				} else {
	 					gl.glColor4f(BioX.col[at.atCol][0], BioX.col[at.atCol][1], BioX.col[at.atCol][2], BioX.col[at.atCol][3]);
	 				}
	 				gl.glMatrixMode(GL2.GL_MODELVIEW);   
	 				gl.glPushMatrix();
	 				gl.glTranslated(at.xf[0], at.xf[1], at.xf[2]);
	 				GLUquadric objSphere = glu.gluNewQuadric();
	 				glu.gluSphere(objSphere, 0.2, 10, 10);
	 				gl.glPopMatrix();
	 			} // end individual flag
		 	} // end flag	
		} // end atom	at loop
	} // end nocon flag loop
	        
} // end drawstickbonds



/******************************************************************************
 *   method:      drawSpaceFilling
/******************************************************************************
 * does spacefilling rendition of the coordinates
/*****************************************************************************/
  public static void drawSpaceFilling (GL2 gl) {

    // Space-filling mode draws one lit sphere per atom and no bonds; sphere colour follows
    // displayType.
    int ind;
    float gray;

    // glColorMaterial is set before GL_COLOR_MATERIAL is enabled, so each glColor4f below sets the
    // ambient and diffuse material of the sphere that follows, with no colour left from sticks.
    gl.glColorMaterial (GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE);
    gl.glEnable (GL2.GL_COLOR_MATERIAL);
    for (int n=0; n<BioX.atom.size(); n++) {
      Atom at = BioX.atom.get(n);
      if (BioX.workingSetFlag && !at.workingSet) continue;
      // The stereo margin here is 50 pixels instead of the 5 used for lines: an atom whose px lies
      // within 50 of halfWidth is drawn in neither image.
      if (BioX.whichStereo == BioX.kStereoLeft && at.px > (BioX.halfWidth-50.0f)) continue;
      if (BioX.whichStereo == BioX.kStereoRight && at.px < (BioX.halfWidth+50.0f)) continue;
      if (!at.showIt) continue;
      // displayType 0: every shown atom in its element colour.
      if (BioX.displayType == 0) {
        if (BioX.anaglyphFlag) {
          gray =
           0.299f * BioX.col[at.atCol][0] +
           0.587f * BioX.col[at.atCol][1] +
           0.114f * BioX.col[at.atCol][2];
          gl.glColor4f (gray, gray, gray, 1.0f);
        } else {
          ind = at.atCol;
          gl.glColor4f (BioX.col[ind][0], BioX.col[ind][1], 
               BioX.col[ind][2], BioX.col[ind][3]);
        }
        gl.glMatrixMode (GL2.GL_MODELVIEW);
        gl.glPushMatrix ();
        gl.glTranslated (at.xf[0], at.xf[1], at.xf[2]);
        GLUquadric objSphere = glu.gluNewQuadric ();		// Draw A Sphere
        // Sphere radius is the atom's van der Waals radius, with 30 slices by 30 stacks, finer
        // than the 10 by 10 used for stick caps.
        glu.gluSphere (objSphere, at.atVdWRad, 30, 30);
        gl.glPopMatrix ();
      }
/******************************************************************************
 *   colored by protein and water
/*****************************************************************************/
      else if (BioX.displayType == 1) {
        // displayType 1: water atoms blue, peptide atoms green, everything else by element; water
        // is tested first.
        if (at.atResName.equals ("WAT")) {
          if (BioX.anaglyphFlag) {
            ind = findColor ("blue");
            gray =
             0.299f * BioX.col[ind][0] +
             0.587f * BioX.col[ind][1] +
             0.114f * BioX.col[ind][2];
            gl.glColor4f (gray, gray, gray, 1.0f);
          } else {
            ind = findColor ("blue");
            gl.glColor4f (BioX.col[ind][0], BioX.col[ind][1],
            BioX.col[ind][2], BioX.col[ind][3]);
          }
          gl.glMatrixMode (GL2.GL_MODELVIEW);
          gl.glPushMatrix ();
          gl.glTranslated (at.xf[0], at.xf[1], at.xf[2]);
          GLUquadric objSphere = glu.gluNewQuadric ();		// Draw A Sphere
          glu.gluSphere (objSphere, at.atVdWRad, 30, 30);
          gl.glPopMatrix ();
        } else if (at.isPeptide) {
          if (BioX.anaglyphFlag) {
            ind = findColor ("green");
            gray =
             0.299f * BioX.col[ind][0] +
             0.587f * BioX.col[ind][1] +
             0.114f * BioX.col[ind][2];
            gl.glColor4f (gray, gray, gray, 1.0f);
          } else {
            ind = findColor ("green");
            gl.glColor4f (BioX.col[ind][0], BioX.col[ind][1],
            BioX.col[ind][2], BioX.col[ind][3]);
          }
          gl.glMatrixMode (GL2.GL_MODELVIEW);
          gl.glPushMatrix ();
          gl.glTranslated (at.xf[0], at.xf[1], at.xf[2]);
          GLUquadric objSphere = glu.gluNewQuadric ();		// Draw A Sphere
          glu.gluSphere (objSphere, at.atVdWRad, 30, 30);
          gl.glPopMatrix ();
        } else {
          if (BioX.anaglyphFlag) {
            gray =
             0.299f * BioX.col[at.atCol][0] +
             0.587f * BioX.col[at.atCol][1] +
             0.114f * BioX.col[at.atCol][2];
            gl.glColor4f (gray, gray, gray, 1.0f);
          } else {
            ind = at.atCol;
            gl.glColor4f (BioX.col[ind][0], BioX.col[ind][1],
             BioX.col[ind][2], BioX.col[ind][3]);
          }
          gl.glMatrixMode (GL2.GL_MODELVIEW);
          gl.glPushMatrix ();
          gl.glTranslated (at.xf[0], at.xf[1], at.xf[2]);
          GLUquadric objSphere = glu.gluNewQuadric ();		// Draw A Sphere
          glu.gluSphere (objSphere, at.atVdWRad, 30, 30);
          gl.glPopMatrix ();
        }
      }
      else if ((BioX.displayType == 2) || (BioX.displayType == 3)) {
        // displayType 2 and 3 both show only nonpeptide atoms; peptide atoms produce no sphere at
        // all.
        if (!at.isPeptide) {
          if (BioX.anaglyphFlag) {
            gray =
             0.299f * BioX.col[at.atCol][0] +
             0.587f * BioX.col[at.atCol][1] +
             0.114f * BioX.col[at.atCol][2];
            gl.glColor4f (gray, gray, gray, 1.0f);
          } else {
            ind = at.atCol;
            gl.glColor4f (BioX.col[ind][0], BioX.col[ind][1],
             BioX.col[ind][2], BioX.col[ind][3]);
          }
          gl.glMatrixMode (GL2.GL_MODELVIEW);
          gl.glPushMatrix ();
          gl.glTranslated (at.xf[0], at.xf[1], at.xf[2]);
          GLUquadric objSphere = glu.gluNewQuadric ();		// Draw A Sphere
          glu.gluSphere (objSphere, at.atVdWRad, 30, 30);
          gl.glPopMatrix ();
        }
      }
    }
  }

/******************************************************************************
 *   method:      drawRibbon
 * does ribbon rendition of the protein
/******************************************************************************/
  public static void drawRibbon (GL2 gl) {

    // Coil, helix and strand are drawn in that order by RibbonOpenGL, then the optional
    // alpha-carbon trace, start/end markers and ligand, each behind its own BioX flag.
    RibbonOpenGL.openGLCoil (gl);
    RibbonOpenGL.openGLHelix (gl);
    RibbonOpenGL.openGLStrand (gl);

/*****************************************************************************
 draw the CA trace if the flag is set
/*****************************************************************************/
    if (BioX.drawAlphaFlag) {	// draw the CA trace
      RibbonOpenGL.drawCAChain (gl);
    }

    if (BioX.startEndFlag) {
      RibbonOpenGL.drawStartAndEnd (gl);
    }

    if (BioX.drawLigandFlag) {
      RibbonOpenGL.drawLigand (gl);
    }
  }


/******************************************************************************
 *   method:      stereoRotation
/******************************************************************************
@param rot - angle of rotation
*******************************************************************************
 * rotates the coordinates around the y axis by a small angle
 * - for stereo viewing
/******************************************************************************/
  public static void stereoRotation (double rot) {
    double be;
    double co, si, xt, zt, zc, xc;
    // rot is in degrees; 2 pi rot / 360 converts it to radians. Example: rot 3 gives 0.05236.
    be = 2.0*Math.PI*rot/360.0;
    co = Math.cos (be);
    si = Math.sin (be);
    xc = BioX.xCent;
    zc = BioX.zCent;
    // Turns every atom's xf, and its xhev, xhpv and xlpv points, about a vertical axis through
    // (xCent, zCent): x' = x cos - z sin, z' = x sin + z cos, y unchanged. Unlike rotateAroundY,
    // BioX.dc and BioX.rot are left untouched.
    for (int n=0; n<BioX.atom.size(); n++) {
      Atom at = BioX.atom.get(n);
      xt = at.xf[0] - xc;
      zt = at.xf[2] - zc;
      at.xf[0] = xt*co - zt*si + xc;
      at.xf[2] = xt*si + zt*co + zc;
      // The extra points are turned only when their counts are positive, so arrays of atoms
      // without them are never read.
      if (at.nhev > 0) {
        xt = at.xhev[0] - xc;
        zt = at.xhev[2] - zc;
        at.xhev[0] = xt*co - zt*si + xc;
        at.xhev[2] = xt*si + zt*co + zc;
      }
      if (at.nhpv > 0) {
        xt = at.xhpv[0] - xc;
        zt = at.xhpv[2] - zc;
        at.xhpv[0] = xt*co - zt*si + xc;
        at.xhpv[2] = xt*si + zt*co + zc;
      }
      if (at.nlpv > 0) {
        for (int i=0; i<at.nlpv; i++) {
          xt = at.xlpv[i][0] - xc;
          zt = at.xlpv[i][2] - zc;
          at.xlpv[i][0] = xt*co - zt*si + xc;
          at.xlpv[i][2] = xt*si + zt*co + zc;
        }
      }
    }
  }

/******************************************************************************
*   method:      rotateAroundX
/******************************************************************************
@param dx - the rotation angle in degrees
*******************************************************************************
* it codes the rotation transformation around x axis
/******************************************************************************/
  public static void rotateAroundX (double dx) {
    double al;
    double ca, sa, tx, ty, tz, yt, zt;
    // Whole-view branch, taken when moveAll is set or there is no rotation centre: display
    // coordinates turn about an x axis through (yCent, zCent) and the turn is recorded in
    // BioX.rot. Otherwise the branch below turns only the model coordinates of part whichMod about
    // BioX.rotCenter.
    if (BioX.moveAll || (BioX.rotCenter == null)) {
      // Degrees to radians. The turn sends (y, z) to (y cos + z sin, -y sin + z cos); example: dx
      // 90 moves a point at (y, z) = (1, 0) from the centre to (0, -1).
      al = Math.PI*dx/180.;
      ca = Math.cos (al);
      sa = Math.sin (al);
      for (int n=0; n<BioX.atom.size(); n++) {
        Atom at = BioX.atom.get(n);
        yt = at.xf[1] - BioX.yCent;
        zt = at.xf[2] - BioX.zCent;
        at.xf[1] =  yt*ca + zt*sa + BioX.yCent;
        at.xf[2] = -yt*sa + zt*ca + BioX.zCent;
        if (at.nhev > 0) {
          yt = at.xhev[1] - BioX.yCent;
          zt = at.xhev[2] - BioX.zCent;
          at.xhev[1] =  yt*ca + zt*sa + BioX.yCent;
          at.xhev[2] = -yt*sa + zt*ca + BioX.zCent;
        }
        if (at.nhpv > 0) {
          yt = at.xhpv[1] - BioX.yCent;
          zt = at.xhpv[2] - BioX.zCent;
          at.xhpv[1] =  yt*ca + zt*sa + BioX.yCent;
          at.xhpv[2] = -yt*sa + zt*ca + BioX.zCent;
        }
        if (at.nlpv > 0) {
          for (int m=0; m<at.nlpv; m++) {
            yt = at.xlpv[m][1] - BioX.yCent;
            zt = at.xlpv[m][2] - BioX.zCent;
            at.xlpv[m][1] =  yt*ca + zt*sa + BioX.yCent;
            at.xlpv[m][2] = -yt*sa + zt*ca + BioX.zCent;
          }
        }
      }
      // BioX.dc is turned with the atoms about the same axis.
      yt = BioX.dc[1] - BioX.yCent;
      zt = BioX.dc[2] - BioX.zCent;
      BioX.dc[1] =  yt*ca + zt*sa + BioX.yCent;
      BioX.dc[2] = -yt*sa + zt*ca + BioX.zCent;
      // mat is the same turn in row form, matching y' and z' above; rotMat then left-multiplies
      // BioX.rot by it, so BioX.rot holds the product of all whole-view turns, newest on the left.
      mat[0][0] = 1.0;
      mat[0][1] = 0.0;
      mat[0][2] = 0.0;
      mat[1][0] = 0.0;
      mat[1][1] =  ca;
      mat[1][2] =  sa;
      mat[2][0] = 0.0;
      mat[2][1] = -sa;
      mat[2][2] =  ca;
      rotMat();
      return;
    }
    // Part branch: atoms with atPart equal to whichMod are shifted so the rotation centre's model
    // coordinates sit at the origin, turned in three steps, and shifted back. Only coords change
    // here, xf does not.
    double x0 = BioX.rotCenter.coords[0];
    double y0 = BioX.rotCenter.coords[1];
    double z0 = BioX.rotCenter.coords[2];
    for (int n=0; n<BioX.atom.size(); n++) {
      Atom at = BioX.atom.get(n);
      if (at.atPart == BioX.whichMod) {
        at.coords[0] -= x0;
        at.coords[1] -= y0;
        at.coords[2] -= z0;
      }
    }

    // The one angle dx is spread over turns about the model x, y and z axes, scaled by rot[0][0],
    // rot[0][1] and rot[0][2] and applied in that order. Example: with BioX.rot still the identity
    // only the x step is nonzero, a turn of -dx about model x.
    al = -Math.PI*dx/180. * BioX.rot[0][0];
    ca = Math.cos (al);
    sa = Math.sin (al);
    for (int n=0; n<BioX.atom.size(); n++) {
      Atom at = BioX.atom.get(n);
      if (at.atPart == BioX.whichMod) {
        // Turn about model x: (y, z) becomes (y cos - z sin, y sin + z cos).
        ty =  at.coords[1]*ca - at.coords[2]*sa;
        tz =  at.coords[1]*sa + at.coords[2]*ca;
        at.coords[1] = ty;
        at.coords[2] = tz;
      }
    }

    al = -Math.PI*dx/180. * BioX.rot[0][1];
    ca = Math.cos (al);
    sa = Math.sin (al);
    for (int n=0; n<BioX.atom.size(); n++) {
      Atom at = BioX.atom.get(n);
      if (at.atPart == BioX.whichMod) {
        // Turn about model y: (x, z) becomes (x cos + z sin, z cos - x sin).
        tx =  at.coords[2]*sa + at.coords[0]*ca;
        tz =  at.coords[2]*ca - at.coords[0]*sa;
        at.coords[0] = tx;
        at.coords[2] = tz;
      }
    }

    al = -Math.PI*dx/180. * BioX.rot[0][2];
    ca = Math.cos (al);
    sa = Math.sin (al);
    for (int n=0; n<BioX.atom.size(); n++) {
      Atom at = BioX.atom.get(n);
      if (at.atPart == BioX.whichMod) {
        // Turn about model z: (x, y) becomes (x cos - y sin, x sin + y cos).
        tx =  at.coords[0]*ca - at.coords[1]*sa;
        ty =  at.coords[0]*sa + at.coords[1]*ca;
        at.coords[0] = tx;
        at.coords[1] = ty;
      }
    }

    // Shift back by the centre read before any atom moved; if the centre atom belongs to the part,
    // it sat at the origin through every turn and ends where it started.
    for (int n=0; n<BioX.atom.size(); n++) {
      Atom at = BioX.atom.get(n);
      if (at.atPart == BioX.whichMod) {
        at.coords[0] += x0;
        at.coords[1] += y0;
        at.coords[2] += z0;
      }
    }
  }

/******************************************************************************
*   method:      rotateAroundY
/******************************************************************************
@param dy - y axis rotation angle in degrees
*******************************************************************************
* it codes the rotation transformation around y axis
/******************************************************************************/
  public static void rotateAroundY (double dy) {
    double be;
    double co, si, tx, ty, tz, xt, zt;
    // Same two branches as rotateAroundX, about a y axis through (xCent, zCent); the whole-view
    // turn sends (x, z) to (x cos - z sin, x sin + z cos).
    if (BioX.moveAll || (BioX.rotCenter == null)) {
      be = Math.PI*dy/180.;
      co = Math.cos (be);
      si = Math.sin (be);
      for (int n=0; n<BioX.atom.size(); n++) {
        Atom at = BioX.atom.get(n);
        xt = at.xf[0] - BioX.xCent;
        zt = at.xf[2] - BioX.zCent;
        at.xf[0] = xt*co - zt*si + BioX.xCent;
        at.xf[2] = xt*si + zt*co + BioX.zCent;
        if (at.nhev > 0) {
          xt = at.xhev[0] - BioX.xCent;
          zt = at.xhev[2] - BioX.zCent;
          at.xhev[0] = xt*co - zt*si + BioX.xCent;
          at.xhev[2] = xt*si + zt*co + BioX.zCent;
        }
        if (at.nhpv > 0) {
          xt = at.xhpv[0] - BioX.xCent;
          zt = at.xhpv[2] - BioX.zCent;
          at.xhpv[0] = xt*co - zt*si + BioX.xCent;
          at.xhpv[2] = xt*si + zt*co + BioX.zCent;
        }
        if (at.nlpv > 0) {
          for (int m=0; m<at.nlpv; m++) {
            xt = at.xlpv[m][0] - BioX.xCent;
            zt = at.xlpv[m][2] - BioX.zCent;
            at.xlpv[m][0] = xt*co - zt*si + BioX.xCent;
            at.xlpv[m][2] = xt*si + zt*co + BioX.zCent;
          }
        }
      }
      xt = BioX.dc[0] - BioX.xCent;
      zt = BioX.dc[2] - BioX.zCent;
      BioX.dc[0] = xt*co - zt*si + BioX.xCent;
      BioX.dc[2] = xt*si + zt*co + BioX.zCent;
      // Row form of that turn for rotMat: row 0 is (cos, 0, -sin) and row 2 (sin, 0, cos),
      // matching x' and z' above.
      mat[0][0] =  co;
      mat[0][1] = 0.0;
      mat[0][2] = -si;
      mat[1][0] = 0.0;
      mat[1][1] =  1.0;
      mat[1][2] = 0.0;
      mat[2][0] =  si;
      mat[2][1] = 0.0;
      mat[2][2] =  co;
      rotMat();
      return;
    }
    double x0 = BioX.rotCenter.coords[0];
    double y0 = BioX.rotCenter.coords[1];
    double z0 = BioX.rotCenter.coords[2];
    for (int n=0; n<BioX.atom.size(); n++) {
      Atom at = BioX.atom.get(n);
      if (at.atPart == BioX.whichMod) {
        at.coords[0] -= x0;
        at.coords[1] -= y0;
        at.coords[2] -= z0;
      }
    }

    // The part branch scales the three model-axis turns by row 1 of BioX.rot, where rotateAroundX
    // uses row 0.
    be = -Math.PI*dy/180. * BioX.rot[1][0];
    co = Math.cos (be);
    si = Math.sin (be);
    for (int n=0; n<BioX.atom.size(); n++) {
      Atom at = BioX.atom.get(n);
      if (at.atPart == BioX.whichMod) {
        ty =  at.coords[1]*co - at.coords[2]*si;
        tz =  at.coords[1]*si + at.coords[2]*co;
        at.coords[1] = ty;
        at.coords[2] = tz;
      }
    }

    be = -Math.PI*dy/180. * BioX.rot[1][1];
    co = Math.cos (be);
    si = Math.sin (be);
    for (int n=0; n<BioX.atom.size(); n++) {
      Atom at = BioX.atom.get(n);
      if (at.atPart == BioX.whichMod) {
        tx =  at.coords[2]*si + at.coords[0]*co;
        tz =  at.coords[2]*co - at.coords[0]*si;
        at.coords[0] = tx;
        at.coords[2] = tz;
      }
    }

    be = -Math.PI*dy/180. * BioX.rot[1][2];
    co = Math.cos (be);
    si = Math.sin (be);
    for (int n=0; n<BioX.atom.size(); n++) {
      Atom at = BioX.atom.get(n);
      if (at.atPart == BioX.whichMod) {
        tx =  at.coords[0]*co - at.coords[1]*si;
        ty =  at.coords[0]*si + at.coords[1]*co;
        at.coords[0] = tx;
        at.coords[1] = ty;
      }
    }

    for (int n=0; n<BioX.atom.size(); n++) {
      Atom at = BioX.atom.get(n);
      if (at.atPart == BioX.whichMod) {
        at.coords[0] += x0;
        at.coords[1] += y0;
        at.coords[2] += z0;
      }
    }
  }

/******************************************************************************
*   method:      rotateAroundZ
/******************************************************************************
@param dz - z axis rotation angle in degrees
*******************************************************************************
* it codes the rotation transformation around z axis
/******************************************************************************/
  public static void rotateAroundZ (double dz) {
    double ga;
    double cg, sg, tx, ty, tz, xt, yt;
    // Same pattern about a z axis through (xCent, yCent): (x, y) becomes (x cos - y sin, x sin + y
    // cos), with rows (cos, -sin, 0) and (sin, cos, 0) in mat.
    if (BioX.moveAll || (BioX.rotCenter == null)) {
      ga = Math.PI*dz/180.;
      cg = Math.cos (ga);
      sg = Math.sin (ga);
      for (int n=0; n<BioX.atom.size(); n++) {
        Atom at = BioX.atom.get(n);
        xt = at.xf[0] - BioX.xCent;
        yt = at.xf[1] - BioX.yCent;
        at.xf[0] = xt*cg - yt*sg + BioX.xCent;
        at.xf[1] = xt*sg + yt*cg + BioX.yCent;
        if (at.nhev > 0) {
          xt = at.xhev[0] - BioX.xCent;
          yt = at.xhev[1] - BioX.yCent;
          at.xhev[0] = xt*cg - yt*sg + BioX.xCent;
          at.xhev[1] = xt*sg + yt*cg + BioX.yCent;
        }
        if (at.nhpv > 0) {
          xt = at.xhpv[0] - BioX.xCent;
          yt = at.xhpv[1] - BioX.yCent;
          at.xhpv[0] = xt*cg - yt*sg + BioX.xCent;
          at.xhpv[1] = xt*sg + yt*cg + BioX.yCent;
        }
        if (at.nlpv > 0) {
          for (int m=0; m<at.nlpv; m++) {
            xt = at.xlpv[m][0] - BioX.xCent;
            yt = at.xlpv[m][1] - BioX.yCent;
            at.xlpv[m][0] = xt*cg - yt*sg + BioX.xCent;
            at.xlpv[m][1] = xt*sg + yt*cg + BioX.yCent;
          }
        }
      }
      xt = BioX.dc[0] - BioX.xCent;
      yt = BioX.dc[1] - BioX.yCent;
      BioX.dc[0] = xt*cg - yt*sg + BioX.xCent;
      BioX.dc[1] = xt*sg + yt*cg + BioX.yCent;
      mat[0][0] =  cg;
      mat[0][1] = -sg;
      mat[0][2] = 0.0;
      mat[1][0] =  sg;
      mat[1][1] =  cg;
      mat[1][2] = 0.0;
      mat[2][0] = 0.0;
      mat[2][1] = 0.0;
      mat[2][2] = 1.0;
      rotMat();
      return;
    }
    double x0 = BioX.rotCenter.coords[0];
    double y0 = BioX.rotCenter.coords[1];
    double z0 = BioX.rotCenter.coords[2];
    for (int n=0; n<BioX.atom.size(); n++) {
      Atom at = BioX.atom.get(n);
      if (at.atPart == BioX.whichMod) {
        at.coords[0] -= x0;
        at.coords[1] -= y0;
        at.coords[2] -= z0;
      }
    }

    // The part branch scales the three model-axis turns by row 2 of BioX.rot.
    ga = Math.PI*dz/180. * BioX.rot[2][0];
    cg = Math.cos (ga);
    sg = Math.sin (ga);
    for (int n=0; n<BioX.atom.size(); n++) {
      Atom at = BioX.atom.get(n);
      if (at.atPart == BioX.whichMod) {
        ty =  at.coords[1]*cg - at.coords[2]*sg;
        tz =  at.coords[1]*sg + at.coords[2]*cg;
        at.coords[1] = ty;
        at.coords[2] = tz;
      }
    }

    ga = Math.PI*dz/180. * BioX.rot[2][1];
    cg = Math.cos (ga);
    sg = Math.sin (ga);
    for (int n=0; n<BioX.atom.size(); n++) {
      Atom at = BioX.atom.get(n);
      if (at.atPart == BioX.whichMod) {
        tx =  at.coords[2]*sg + at.coords[0]*cg;
        tz =  at.coords[2]*cg - at.coords[0]*sg;
        at.coords[0] = tx;
        at.coords[2] = tz;
      }
    }

    ga = Math.PI*dz/180. * BioX.rot[2][2];
    cg = Math.cos (ga);
    sg = Math.sin (ga);
    for (int n=0; n<BioX.atom.size(); n++) {
      Atom at = BioX.atom.get(n);
      if (at.atPart == BioX.whichMod) {
        tx =  at.coords[0]*cg - at.coords[1]*sg;
        ty =  at.coords[0]*sg + at.coords[1]*cg;
        at.coords[0] = tx;
        at.coords[1] = ty;
      }
    }

    for (int n=0; n<BioX.atom.size(); n++) {
      Atom at = BioX.atom.get(n);
      if (at.atPart == BioX.whichMod) {
        at.coords[0] += x0;
        at.coords[1] += y0;
        at.coords[2] += z0;
      }
    }
  }

/******************************************************************************
*   method:      rotMat
/******************************************************************************
* multiplies rotation matrices
/******************************************************************************/
  private static void rotMat() {
    // b = mat x BioX.rot is built in a separate array because BioX.rot is still being read while
    // the product forms; it is copied back only when complete. Example: starting from the
    // identity, two z turns of 10 degrees leave BioX.rot as a single 20 degree z turn.
    double b[][] = new double[3][3];
    for (int i=0; i<3; i++) {
      for (int j=0; j<3; j++) {
        b[i][j] = 0.0;
        for (int k=0; k<3; k++) {
          b[i][j] += mat[i][k] * BioX.rot[k][j];
        }
      }
    }
    for (int i=0; i<3; i++)
      for (int j=0; j<3; j++) BioX.rot[i][j] = b[i][j];
  }

	/**
	 * Shifts by -dx along screen x. Whole-view case: xf and the xhev, xhpv and xlpv points move,
	 * and so do dc, move[0] and xCent, so later turns still pivot about the shifted centre. Part
	 * case: only coords of part whichMod move, by dx times row 0 of BioX.rot; example: with
	 * BioX.rot the identity only coords[0] drops by dx.
	 */
	public static void moveX(double dx) {
		// Move atoms by dx
		if (BioX.moveAll || BioX.rotCenter == null) {
			// Move all atoms
			for (int n = 0; n < BioX.atom.size(); n++) {
				Atom at = BioX.atom.get(n);
				at.xf[0] -= dx;
				if (at.nhev > 0) { at.xhev[0] -= dx; }
				if (at.nhpv > 0) { at.xhpv[0] -= dx; }
				if (at.nlpv > 0) {
					for (int m = 0; m < at.nlpv; m++) {
						at.xlpv[m][0] -= dx;
					}
				}
			}
			BioX.dc[0] -= dx;
			BioX.move[0] -= dx;
			BioX.xCent -= dx;
		} else {
			// Move only the atoms of the selected model part
			for (int n = 0; n < BioX.atom.size(); n++) {
				Atom at = BioX.atom.get(n);
				if (at.atPart == BioX.whichMod) {
					at.coords[0] -= dx * BioX.rot[0][0];
					at.coords[1] -= dx * BioX.rot[0][1];
					at.coords[2] -= dx * BioX.rot[0][2];
				}
			}
		}
	}

	/**
	 * Same as moveX for screen y: row 1 of BioX.rot in the part case, and dc[1], move[1] and yCent
	 * in the whole-view case.
	 */
	public static void moveY(double dy) {
		// Move atoms by dy
		if (BioX.moveAll || BioX.rotCenter == null) {
			// Move all atoms
			for (int n = 0; n < BioX.atom.size(); n++) {
				Atom at = BioX.atom.get(n);
				at.xf[1] -= dy;
				if (at.nhev > 0) { at.xhev[1] -= dy; }
				if (at.nhpv > 0) { at.xhpv[1] -= dy; }
				if (at.nlpv > 0) {
					for (int m = 0; m < at.nlpv; m++) {
						at.xlpv[m][1] -= dy;
					}
				}
			}
			BioX.dc[1] -= dy;
			BioX.move[1] -= dy;
			BioX.yCent -= dy;
		} else {
			// Move only the atoms of the selected model part
			for (int n = 0; n < BioX.atom.size(); n++) {
				Atom at = BioX.atom.get(n);
				if (at.atPart == BioX.whichMod) {
					at.coords[0] -= dy * BioX.rot[1][0];
					at.coords[1] -= dy * BioX.rot[1][1];
					at.coords[2] -= dy * BioX.rot[1][2];
				}
			}
		}
	}

	/**
	 * True only for the bond between torsAtom2 and torsAtom3, in either order; every draw pass
	 * uses it to paint that bond cyan. While either torsion atom is null no bond matches, since
	 * at1 is always a real atom.
	 */
	private static boolean testTorsionBond(Atom at1, Atom at2) {
		// Return true for torsion bond
		if ((at1 == BioX.torsAtom2 && at2 == BioX.torsAtom3)
				|| (at1 == BioX.torsAtom3 && at2 == BioX.torsAtom2)) { return true; }
		return false;
	}

	/**
	 * One torsion step: the matrix for BioX.deltaAngle degrees about the torsAtom2-torsAtom3 line
	 * is built and applied once; sign picks the direction. Only atoms already flagged atConn move.
	 */
	public static void torsionControl(int sign) {
		// Build a rotation matrix and rotate the connected atoms
		rotationMatrix(BioX.deltaAngle);
		rotate(sign);
	}

	/**
	 * Builds the rigid turn by torsInc degrees about the line through torsAtom2 along the unit
	 * vector (a, b, c) toward torsAtom3, using the axis-angle rotation formula; the offsets pm41
	 * to mm43 keep points on that line fixed. Example: axis along +z through (1, 0, 0) with
	 * torsInc 90 gives pm11 0, mm12 -1 and pm41 1, so (1, 0, 0) maps to itself.
	 */
	public static void rotationMatrix(double torsInc) {
		// Compute the rotation matrix terms (pm.., mm..) from the torsion axis and rotation angle
		double cosInc = Math.cos(Math.toRadians(torsInc));
		double sinInc = Math.sin(Math.toRadians(torsInc));
		// Torsion axis
		double x = BioX.torsAtom2.coords[0];
		double y = BioX.torsAtom2.coords[1];
		double z = BioX.torsAtom2.coords[2];
		double a = BioX.torsAtom3.coords[0] - x;
		double b = BioX.torsAtom3.coords[1] - y;
		double c = BioX.torsAtom3.coords[2] - z;
		// d is the torsAtom2-torsAtom3 distance; dividing by it makes (a, b, c) a unit axis.
		double d = Math.sqrt(a * a + b * b + c * c);
		a = a / d;
		b = b / d;
		c = c / d;
		// Rotation matrix with translation
		double bb = b * b, c2 = c * c, v2 = bb + c2, cs = 1.0 - cosInc;
		double abc = a * b * cs, acc = a * c * cs, bcc = b * c * cs,
				asi = a * sinInc, bsi = b * sinInc, csi = c * sinInc,
				bk = 1.0 - bb, ck = 1.0 - c2, t1, t2;
		// Since a^2 + b^2 + c^2 = 1, pm11 = (b^2 + c^2) cos + a^2 equals a^2 + (1 - a^2) cos; pm22
		// and pm33 use 1 - b^2 and 1 - c^2 the same way.
		pm11 = v2 * cosInc + a * a;
		pm12 = abc + csi;
		mm12 = abc - csi;
		pm13 = acc - bsi;
		mm13 = acc + bsi;
		pm22 = bk * cosInc + bb;
		pm23 = bcc + asi;
		mm23 = bcc - asi;
		pm33 = ck * cosInc + c2;
		// t1 and t2 build each row's offset, the part of the turn that does not depend on the
		// point, chosen so the axis point (x, y, z) maps onto itself; t2 flips sign between the pm
		// and mm offsets just as the sine terms do.
		t1 = cs * (x * v2 - y * a * b - z * a * c);
		t2 = sinInc * (y * c - z * b);
		pm41 = t1 + t2;
		mm41 = t1 - t2;
		t1 = cs * (y * bk - x * a * b - z * b * c);
		t2 = sinInc * (x * c - z * a);
		pm42 = t1 - t2;
		mm42 = t1 + t2;
		t1 = cs * (z * ck - x * a * c - y * b * c);
		t2 = sinInc * (x * b - y * a);
		pm43 = t1 + t2;
		mm43 = t1 - t2;
	}

	/**
	 * Applies the current matrix once to the coords of every atom with atConn. tsign 1 gives the
	 * turn by +torsInc; any other value uses the transposed entries and the mm offsets, the turn
	 * by -torsInc. Example with axis +z through the origin and torsInc 90: tsign 1 sends (1, 0, 0)
	 * to (0, 1, 0), tsign -1 to (0, -1, 0).
	 */
	public static void rotate(int tsign) {
		//  Rotate to new positions with current rotation matrix
		for (int n = 0; n < BioX.atom.size(); n++) {
			Atom at = BioX.atom.get(n);
			if (at.atConn) {
				// All three old values are read before any is written, so the new x does not feed
				// into the new y and z.
				double xt = at.coords[0], yt = at.coords[1], zt = at.coords[2];
				if (tsign == 1) {
					at.coords[0] = xt * pm11 + yt * mm12 + zt * mm13 + pm41;
					at.coords[1] = xt * pm12 + yt * pm22 + zt * mm23 + pm42;
					at.coords[2] = xt * pm13 + yt * pm23 + zt * pm33 + pm43;
				} else {
					at.coords[0] = xt * pm11 + yt * pm12 + zt * pm13 + mm41;
					at.coords[1] = xt * mm12 + yt * pm22 + zt * pm23 + mm42;
					at.coords[2] = xt * mm13 + yt * mm23 + zt * pm33 + mm43;
				}
			}
		}
	}

    /**
     * Cycles the clicked bond single to double to triple to single and rebuilds hydrogens at both
     * ends. Hydrogen neighbours of both atoms are deleted first; the step is then chosen from the
     * order-code sums of what remains and the element names, and new hydrogens are placed with
     * addAtom, addLinearHAtom, ethyleneCase, methylCase or the Hydrogen helpers. Most refused
     * combinations warn and restore the snapshot; for double to triple the user may choose a
     * single bond instead.
     */
    public static void changeBondWithHTypeClick(Atom at1, Atom at2) {
        // A bond with a hydrogen at either end, judged by atName, is never changed.
        if (at1.atName.equals("H") || at2.atName.equals("H")) {
            JOptionPane.showMessageDialog(null, "The type of this bond can not be changed !", "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }

        // mark is cleared on every atom so that only the tags set by killHAtoms are present when
        // Model.removeAtoms runs.
        for (int n = 0; n < BioX.atom.size(); n++) {
            Atom at = BioX.atom.get(n);
            at.mark = 0;
        }

        // The snapshot is taken before anything changes; undoChange rebuilds BioX.atom from it
        // whenever a combination is refused.
        Model.prepareUndo();
        int nlp1 = 0;
        int nlp2 = 0;
        int bTyp = 0;

        // Hydrogens on both atoms are tagged and removed before the sums below are taken.
        killHAtoms(at1, at2);
        int i;
        int bsum1 = 0;
        int bsum2 = 0;

        // bsum1 adds the raw order codes (1, 5, 8) over at1's bonds, and nlp1 is at2's slot in
        // at1's list. Example: a carbon with the clicked single and one other single has bsum1 2;
        // with a double elsewhere, 6 (5 + 1); with two doubles, 10.
        for (i = 0; i < at1.nb; ++i) {
            bsum1 += at1.bondOrder[i];
            if (at1.bond[i] == at2) {
                bTyp = at1.bondOrder[i];
                nlp1 = i;
            }
        }

        // nlp2 is at1's slot in at2's list; both slots are always written together so the two
        // copies of the bond keep the same code.
        for (i = 0; i < at2.nb; ++i) {
            bsum2 += at2.bondOrder[i];
            if (at2.bond[i] == at1) {
                nlp2 = i;
            }
        }

        // bond orders are stored as 1 (single), 5 (double) and 8 (triple);
        // clicking cycles single -> double -> triple -> single
        switch (bTyp) {
            // Single to double: the branch is keyed first on how many bonds each end already has
            // (bsum 1 for this bond alone, 2 or 3 with one or two more singles, 6 with a double
            // elsewhere), then on the element names, which decide where hydrogens are regrown.
            case 1:
                // Both atoms had only this bond. Example C-C: both codes become 5 and ethyleneCase
                // gives each carbon two hydrogens at 120 degrees, torsions 0 and 180, as in
                // ethylene.
                if (bsum1 == 1 && bsum2 == 1) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        ethyleneCase(at1, at2);
                        ethyleneCase(at2, at1);
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        // Nitrogen with the new double bond gets one hydrogen on the line from the
                        // carbon through the nitrogen; the carbon gets two.
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        addLinearHAtom(at1, at2);
                        ethyleneCase(at2, at1);
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        ethyleneCase(at1, at2);
                        addLinearHAtom(at2, at1);
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        // The oxygen gets no hydrogen; only the carbon is filled with two.
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        ethyleneCase(at2, at1);
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        ethyleneCase(at1, at2);
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        addLinearHAtom(at1, at2);
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        addLinearHAtom(at2, at1);
                    } else if (at1.atName.equals("N") && at2.atName.equals("N")) {
                        // Each nitrogen gets one hydrogen on the bond line, through addLinearHAtom
                        // from both sides.
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        addLinearHAtom(at1, at2);
                        addLinearHAtom(at2, at1);
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        // Two oxygens need no hydrogens after the change, so only the codes are
                        // written.
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                    } else {
                        // Any other pair with both ends terminal is refused: the warning is shown
                        // first, then the snapshot is restored.
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    }
                } else if (bsum1 == 2 && bsum2 == 1) {
                    // bsum1 2 and bsum2 1: at1 has one other single bond, at2 none. For C-C, at1
                    // gets one hydrogen and at2 two.
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        // Finds the first neighbour of at1 that is not at2, the reference for
                        // addOneHydrogen. Example: bond list [at2, X] stops at i = 1 and [X, at2]
                        // at i = 0; if at2 were the only neighbour, i would end at nb.
                        for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                        }

                        // at1 keeps one other neighbour, so a single hydrogen fills its remaining
                        // position around the new double bond.
                        Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                        ethyleneCase(at2, at1);
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        // A nitrogen with one other bond gains no hydrogen after becoming N=C;
                        // only the carbon at2 is filled.
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        ethyleneCase(at2, at1);
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                        }

                        Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                        addLinearHAtom(at2, at1);
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                        }

                        Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        // N=O with one other bond on the nitrogen: nothing to add.
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                    } else if (at1.atName.equals("N") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        addLinearHAtom(at2, at1);
                    } else {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    }
                } else if (bsum1 == 3 && bsum2 == 1) {
                    // bsum1 3: at1 already has two other single bonds. A carbon at1 needs no
                    // hydrogen; when at1 is oxygen the change is refused with the O-atom message.
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        ethyleneCase(at2, at1);
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        addLinearHAtom(at2, at1);
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    }
                } else if (bsum1 == 1 && bsum2 == 2) {
                    // bsum1 1 and bsum2 2 mirror the case above with the roles swapped: at1 is
                    // terminal, at2 has one other neighbour.
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        // For C-C, at1 gets two hydrogens with at2's other neighbour as torsion
                        // reference, and at2 gets one.
                        for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                        }

                        // addAtom(name, a, b, c, dist, ang, tor) puts the new atom on a at dist,
                        // at angle ang to b and torsion tor against c; torsions 0 and 180 put the
                        // pair in the plane of a, b and c.
                        addAtom("H", at1, at2, at2.bond[i], 1.08D, 120.0D, 0.0D);
                        addAtom("H", at1, at2, at2.bond[i], 1.08D, 120.0D, 180.0D);
                        Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        addLinearHAtom(at1, at2);
                        // Like the other searches, this loop skips the partner and stops at at2's
                        // other neighbour.
                        for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                        }

                        Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                        }

                        // The nitrogen at2 already has its other bond, so only the carbon at1
                        // gains two hydrogens.
                        addAtom("H", at1, at2, at2.bond[i], 1.08D, 120.0D, 0.0D);
                        addAtom("H", at1, at2, at2.bond[i], 1.08D, 120.0D, 180.0D);
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                        }

                        Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                    } else if (at1.atName.equals("N") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        addLinearHAtom(at1, at2);
                    } else {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    }
                } else if (bsum1 == 2 && bsum2 == 2) {
                    // Both ends have one other neighbour: for C-C each carbon gets one hydrogen,
                    // for N-C or C-N only the carbon does, and N-N needs none.
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                        }

                        Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                        for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                        }

                        Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                        }

                        Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                        }

                        Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                    } else if (at1.atName.equals("N") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                    } else {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    }
                } else if (bsum1 == 3 && bsum2 == 2) {
                    // bsum1 3 with bsum2 2: a carbon at1 is already full; a carbon at2 gets one
                    // hydrogen, and any oxygen at1 is refused.
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                        }

                        Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    }
                } else if (bsum1 == 1 && bsum2 == 3) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 0.0D);
                        addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 180.0D);
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        addLinearHAtom(at1, at2);
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    }
                } else if (bsum1 == 2 && bsum2 == 3) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                        }

                        Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    }
                } else if (bsum1 == 3 && bsum2 == 3) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    }
                } else if (bsum1 == 1 && bsum2 == 6) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 0.0D);
                        addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 180.0D);
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        addLinearHAtom(at1, at2);
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    }
                } else if (bsum1 == 2 && bsum2 == 6) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        at1.atFFType = "C";
                        at2.atFFType = "C";
                        for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                        }

                        Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    }
                } else if (bsum1 == 3 && bsum2 == 6) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    }
                } else if (bsum1 == 6 && bsum2 == 1) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 0.0D);
                        addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 180.0D);
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        addLinearHAtom(at2, at1);
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    }
                } else if (bsum1 == 6 && bsum2 == 2) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                        }

                        Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    }
                } else if (bsum1 == 6 && bsum2 == 3) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    }
                } else if (bsum1 == 6 && bsum2 == 6) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    }
                } else if (bsum1 >= 4 && bsum2 == 1 && at1.atName.equals("S")) {
                    at1.bondOrder[nlp1] = 5;
                    at2.bondOrder[nlp2] = 5;
                } else if (bsum1 == 1 && bsum2 >= 4 && at2.atName.equals("S")) {
                    at1.bondOrder[nlp1] = 5;
                    at2.bondOrder[nlp2] = 5;
                } else {
                    JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond !", "Warning", JOptionPane.WARNING_MESSAGE);
                    undoChange();
                }
                break;
            case 5:
                if (bsum1 == 5 && bsum2 == 5) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 8;
                        at2.bondOrder[nlp2] = 8;
                        addLinearHAtom(at1, at2);
                        addLinearHAtom(at2, at1);
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 8;
                        at2.bondOrder[nlp2] = 8;
                        addLinearHAtom(at2, at1);
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 8;
                        at2.bondOrder[nlp2] = 8;
                        addLinearHAtom(at1, at2);
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            methylCase(at2, at1);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            methylCase(at1, at2);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 0.0D);
                            addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 180.0D);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 0.0D);
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 180.0D);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 8;
                        at2.bondOrder[nlp2] = 8;
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        tripleBondMessage(at1, at2);
                    } else {
                        tripleBondMessage(at1, at2);
                    }
                } else if (bsum1 == 6 && bsum2 == 5) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 8;
                        at2.bondOrder[nlp2] = 8;
                        addLinearHAtom(at2, at1);
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            methylCase(at2, at1);
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 0.0D);
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 180.0D);
                            ethyleneCase(at1, at2);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            methylCase(at2, at1);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            ethyleneCase(at1, at2);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }
                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 0.0D);
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 180.0D);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 0.0D);
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 180.0D);
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        tripleBondMessage(at1, at2);
                    } else {
                        tripleBondMessage(at1, at2);
                    }
                } else if (bsum1 == 7 && bsum2 == 5) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            Hydrogen.addPyramidal(at1, at2, at1.bond[0], at1.bond[1]);
                            methylCase(at2, at1);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            methylCase(at2, at1);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            Hydrogen.addPyramidal(at1, at2, at1.bond[0], at1.bond[1]);
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 0.0D);
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 180.0D);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            methylCase(at2, at1);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            Hydrogen.addPyramidal(at1, at2, at1.bond[0], at1.bond[1]);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        tripleBondMessage(at1, at2);
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 0.0D);
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 180.0D);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 0.0D);
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 180.0D);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        tripleBondMessage(at1, at2);
                    } else {
                        tripleBondMessage(at1, at2);
                    }
                } else if (bsum1 == 5 && bsum2 == 6) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 8;
                        at2.bondOrder[nlp2] = 8;
                        addLinearHAtom(at1, at2);
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 8;
                        at2.bondOrder[nlp2] = 8;
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            methylCase(at1, at2);
                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            ethyleneCase(at2, at1);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            methylCase(at1, at2);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 0.0D);
                            addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 180.0D);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 0.0D);
                            addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 180.0D);
                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        tripleBondMessage(at1, at2);
                    } else {
                        tripleBondMessage(at1, at2);
                    }
                } else if (bsum1 == 5 && bsum2 == 7) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            methylCase(at1, at2);
                            Hydrogen.addPyramidal(at2, at1, at2.bond[0], at2.bond[1]);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 0.0D);
                            addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 180.0D);
                            Hydrogen.addPyramidal(at2, at1, at2.bond[0], at2.bond[1]);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            methylCase(at1, at2);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            Hydrogen.addPyramidal(at2, at1, at2.bond[0], at2.bond[1]);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        tripleBondMessage(at1, at2);
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        tripleBondMessage(at1, at2);
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        tripleBondMessage(at1, at2);
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        tripleBondMessage(at1, at2);
                    } else {
                        tripleBondMessage(at1, at2);
                    }
                } else if (bsum1 == 6 && bsum2 == 6) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 8;
                        at2.bondOrder[nlp2] = 8;
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                            ethyleneCase(at2, at1);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            ethyleneCase(at1, at2);

                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            ethyleneCase(at2, at1);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            ethyleneCase(at1, at2);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else {
                        tripleBondMessage(at1, at2);
                    }
                } else if (bsum1 == 7 && bsum2 == 6) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            Hydrogen.addPyramidal(at1, at2, at1.bond[0], at1.bond[1]);
                            ethyleneCase(at2, at1);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            ethyleneCase(at2, at1);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            Hydrogen.addPyramidal(at1, at2, at1.bond[0], at1.bond[1]);

                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            ethyleneCase(at2, at1);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            Hydrogen.addPyramidal(at1, at2, at1.bond[0], at1.bond[1]);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else {
                        tripleBondMessage(at1, at2);
                    }
                } else if (bsum1 == 6 && bsum2 == 7) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            ethyleneCase(at1, at2);
                            Hydrogen.addPyramidal(at2, at1, at2.bond[0], at2.bond[1]);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                            Hydrogen.addPyramidal(at2, at1, at2.bond[0], at2.bond[1]);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            ethyleneCase(at1, at2);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            Hydrogen.addPyramidal(at2, at1, at2.bond[0], at2.bond[1]);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            ethyleneCase(at1, at2);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                        }
                    } else {
                        tripleBondMessage(at1, at2);
                    }
                } else if (bsum1 == 5 && bsum2 == 10) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            methylCase(at1, at2);

                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 0.0D);
                            addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 180.0D);

                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            methylCase(at1, at2);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            methylCase(at1, at2);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 0.0D);
                            addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 180.0D);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 0.0D);
                            addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 180.0D);
                        }
                    } else {
                        tripleBondMessage(at1, at2);
                    }
                } else if (bsum1 == 6 && bsum2 == 10) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            ethyleneCase(at1, at2);

                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);

                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            ethyleneCase(at1, at2);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            ethyleneCase(at1, at2);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                        }
                    } else {
                        tripleBondMessage(at1, at2);
                    }
                } else if (bsum1 == 7 && bsum2 == 10) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            Hydrogen.addPyramidal(at1, at2, at1.bond[0], at1.bond[1]);

                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            Hydrogen.addPyramidal(at1, at2, at1.bond[0], at1.bond[1]);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            Hydrogen.addPyramidal(at1, at2, at1.bond[0], at1.bond[1]);
                        }
                    } else {
                        tripleBondMessage(at1, at2);
                    }
                } else if (bsum1 == 10 && bsum2 == 5) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                            methylCase(at2, at1);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            methylCase(at2, at1);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 0.0D);
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 180.0D);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            methylCase(at2, at1);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 0.0D);
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 180.0D);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 0.0D);
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 180.0D);
                        }
                    } else {
                        tripleBondMessage(at1, at2);
                    }
                } else if (bsum1 == 10 && bsum2 == 6) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                            ethyleneCase(at2, at1);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            ethyleneCase(at2, at1);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);

                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            ethyleneCase(at2, at1);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else {
                        tripleBondMessage(at1, at2);
                    }
                } else if (bsum1 == 10 && bsum2 == 7) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                            Hydrogen.addPyramidal(at2, at1, at2.bond[0], at2.bond[1]);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            Hydrogen.addPyramidal(at2, at1, at2.bond[0], at2.bond[1]);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            Hydrogen.addPyramidal(at2, at1, at2.bond[0], at2.bond[1]);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                        }
                    } else {
                        tripleBondMessage(at1, at2);
                    }
                } else if (bsum1 == 10 && bsum2 == 10) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);

                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                        }
                    } else {
                        tripleBondMessage(at1, at2);
                    }
                } else {
                    tripleBondMessage(at1, at2);
                }
                break;
            case 8:
                // The clicked bond becomes single. This block is reached only with bTyp 8. A sum
                // of 8 from a triple means the triple is the only bond, and 9 means triple + one
                // single.
                if (bsum1 == 8 && bsum2 == 8) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 1;
                        at2.bondOrder[nlp2] = 1;
                        methylCase(at1, at2);
                        methylCase(at2, at1);
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 1;
                        at2.bondOrder[nlp2] = 1;
                        addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 0.0D);
                        addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 180.0D);
                        methylCase(at2, at1);
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 1;
                        at2.bondOrder[nlp2] = 1;
                        methylCase(at1, at2);
                        addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 0.0D);
                        addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 180.0D);
                    } else if (at1.atName.equals("N") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 1;
                        at2.bondOrder[nlp2] = 1;
                        addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 0.0D);
                        addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 180.0D);
                        addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 0.0D);
                        addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 180.0D);
                    }
                } else if (bsum1 == 9 && bsum2 == 8) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 1;
                        at2.bondOrder[nlp2] = 1;

                        for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                        }

                        Hydrogen.addTwoHydrogens(at1, at2, at1.bond[i]);
                        methylCase(at2, at1);
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 1;
                        at2.bondOrder[nlp2] = 1;

                        for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                        }

                        Hydrogen.addTwoHydrogens(at1, at2, at1.bond[i]);
                        addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 0.0D);
                        addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 180.0D);
                    } else if (at1.atName.equals("N") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 1;
                        at2.bondOrder[nlp2] = 1;
                        addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 0.0D);
                        addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 180.0D);
                        addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 0.0D);
                        addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 180.0D);
                    }
                } else if (bsum1 == 8 && bsum2 == 9) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 1;
                        at2.bondOrder[nlp2] = 1;
                        at1.atFFType = "CT";
                        at2.atFFType = "CT";
                        methylCase(at1, at2);

                        for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                        }

                        Hydrogen.addTwoHydrogens(at2, at1, at2.bond[i]);
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 1;
                        at2.bondOrder[nlp2] = 1;
                        addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 0.0D);
                        addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 180.0D);

                        for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                        }

                        Hydrogen.addTwoHydrogens(at2, at1, at2.bond[i]);
                    }
                } else if (bsum1 == 9 && bsum2 == 9 && at1.atName.equals("C") && at2.atName.equals("C")) {
                    at1.bondOrder[nlp1] = 1;
                    at2.bondOrder[nlp2] = 1;

                    for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                    }

                    Hydrogen.addTwoHydrogens(at1, at2, at1.bond[i]);

                    for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                    }

                    Hydrogen.addTwoHydrogens(at2, at1, at2.bond[i]);
                }
                // This break ends the triple-to-single path.
                break;
            default:
                break;
        }

    }
	
//###########
// sub: killHAtoms
//###########
private static void killHAtoms(Atom at1, Atom at2)
{
	Atom nat = null;
	
	// Tag H atoms from at1 for deleting
	for(int i=0; i < at1.nb; i++) {
		nat = at1.bond[i];
		if( nat.atName.equals("H") )
			nat.mark = 1;
	}
	
	// Tag H atoms from at2 for deleting
	for(int i=0; i < at2.nb; i++) {
		nat = at2.bond[i];
		if(nat.atName.equals("H"))
			nat.mark = 1;
   }

	Model.removeAtoms(false);
}

//###########
// sub: ethyleneCase
//###########
private static void ethyleneCase(Atom at1, Atom at2)
{
	Atom atin = new Atom();
	
	for( int i=0; i<3; i++ )
		atin.coords[i] = 2.0 * at2.coords[i] - at1.coords[i] + 0.02;

	addAtom("H",at1,at2,atin,1.08,120.0,0.0);
	addAtom("H",at1,at2,atin,1.08,120.0,180.0);
}

//###########
// sub: addLinearHAtom
//###########
private static void addLinearHAtom(Atom at1, Atom at2)
{
	Atom atin = new Atom();

	for( int i=0; i<3; i++ )
		atin.coords[i] = 2.0 * at2.coords[i] - at1.coords[i];

	addAtom("H",at1,at2,atin,1.08,180.0,0.0);
}
	
//###########
// sub: undoChange
//###########
public static void undoChange()
{
	Atom at, nat;
	PairList nb, blin2;
	
	BioX.modelScale = BioX.undoScale;
	BioX.modelPart = BioX.undoNumPart;
	BioX.atom.clear();
	BioX.hbondList.clear();

	for(int n=0; n< BioX.atomUndo.size(); n++){
		at = BioX.atomUndo.get(n);
		nat = new Atom();
		Model.presetAtomData(nat);
		Model.restoreAtom(nat,at);
		BioX.atom.add(nat);
	}

	for(int n=0; n< BioX.atom.size(); n++){
		at = BioX.atom.get(n);
		for(int i=0; i<at.nb; i++){
			for(int m=0; m< BioX.atom.size(); m++){
				nat = BioX.atom.get(m);
				if(nat.atNum != at.bondAtomNum[i]) continue;
				at.bond[i] = nat;
				break;
			}
		}
	}

	for(int n=0; n< BioX.hbondUndo.size(); n++){
		nb = BioX.hbondUndo.get(n);
		blin2 = new PairList();
		blin2.nat1 = nb.nat1;
		blin2.nat2 = nb.nat2;
		BioX.hbondList.add(blin2);
	}

	BioX.undoFlag = false;
	BioX.validateMenuItems();
}

//###########
// sub: addAtom
//###########
public static void addAtom(String name, Atom at1, Atom at2, Atom at3, double dist, double ang, double tor)
{
	double[] v1 = new double[3];
	double[] v2 = new double[3];
	double[] s1 = new double[3];
	double[] s2 = new double[3];
	double[] s3 = new double[3];
	double tx, w1, w2, w3;

	int k = BioX.atom.size()-1;
	int last = BioX.atom.get(k).atNum;
	Atom atin = new Atom();
	Model.presetAtomData(atin);
	
	vector(at1, at2, v1);
	vector(at2, at3, v2);
	vectProd(v1, v2, s2);
	normalize(s2);
	vectProd(s2, v1, s1);
	normalize(s1);
	
	for(int i=0; i<3; i++)
		s3[i] = v1[i];
	
	tx = -dist * Math.sin(Math.toRadians(ang));
	w3 = -dist * Math.cos(Math.toRadians(ang));
	w1 = tx * Math.cos(Math.toRadians(tor));
	w2 = tx * Math.sin(Math.toRadians(tor));
	atin.atName = name;
	atin.atInputName = name;
	atin.atOrigName = name;
	atin.atFFType = "XX";
	atin.atResName = "UNK";
	atin.atResNum = at1.atResNum;
	atin.atOrigNum = at1.atOrigNum;
	atin.atCharge = 0.0;
	atin.atCharge0 = 0.0;
	atin.atNum = last+1;
	atin.coords[0] = at1.coords[0] + s1[0]*w1 + s2[0]*w2 + s3[0]*w3;
	atin.coords[1] = at1.coords[1] + s1[1]*w1 + s2[1]*w2 + s3[1]*w3;
	atin.coords[2] = at1.coords[2] + s1[2]*w1 + s2[2]*w2 + s3[2]*w3;
	atin.atPart = at1.atPart;
	atin.isPeptide = false;
	Model.fillAtom(atin);

	atin.bond[0] = at1;
	atin.bondOrder[0] = 1;
	atin.nb = 1;

	at1.bond[at1.nb] = atin;
	at1.bondOrder[at1.nb] = 1;
	at1.nb++;
	BioX.atom.add(atin);
}

//###########
// sub: addAtomClick
//###########
public static void addAtomClick()
{
	double[] v1 = new double[3];
	double[] v2 = new double[3];
	double[] s1 = new double[3];
	double[] s2 = new double[3];
	double[] s3 = new double[3];
	double tx, w1, w2, w3;

	Atom atin = new Atom();
	Model.presetAtomData(atin);
	atomLabel(atin, BioX.atomLabel);

	vector(BioX.atom1, BioX.atom2, v1);
	vector(BioX.atom2, BioX.atom3, v2);
	vectProd(v1, v2, s2);

	tx = s2[0]*s2[0] + s2[1]*s2[1] + s2[2]*s2[2];
	if( tx < 0.001 ) {
		JOptionPane.showMessageDialog(null, "New atom is not properly defined !",
		 "Warning", JOptionPane.WARNING_MESSAGE);
		BioX.resetFlags();
		BioX.clickAtomFlag = false;
		BioX.addAtomFlag = false;
		BioX.addAtomInd = 0;
		return;
	}

	normalize(s2);
	vectProd(s2, v1, s1);
	normalize(s1);
	
	for(int i=0; i<3; i++)
		s3[i] = v1[i];
	
	tx = -BioX.dis * Math.sin(Math.toRadians(BioX.ang));
	w3 = -BioX.dis * Math.cos(Math.toRadians(BioX.ang));
	w1 = tx * Math.cos(Math.toRadians(BioX.tor));
	w2 = tx * Math.sin(Math.toRadians(BioX.tor));

	atin.atResName = BioX.atom1.atResName;
	atin.atInputName = atin.atName;
	atin.atOrigName = atin.atName;
	atin.atFFType = "XX";
	Model.fillAtom(atin);
	atin.atResNum = BioX.atom1.atResNum;
	atin.atOrigNum = BioX.atom1.atOrigNum;
	atin.coords[0] = BioX.atom1.coords[0] + s1[0]*w1 + s2[0]*w2 + s3[0]*w3;
	atin.coords[1] = BioX.atom1.coords[1] + s1[1]*w1 + s2[1]*w2 + s3[1]*w3;
	atin.coords[2] = BioX.atom1.coords[2] + s1[2]*w1 + s2[2]*w2 + s3[2]*w3;
	atin.atPart = BioX.atom1.atPart;
	atin.viewPart = BioX.atom1.viewPart;

	atin.bond[0] = BioX.atom1;
	atin.bondOrder[0] = 1;
	atin.nb = 1;
	atin.atLabel = "";

	int n = BioX.atom1.nb;
	BioX.atom1.bond[n] = atin;
	BioX.atom1.bondOrder[n] = 1;
	BioX.atom1.nb++;

	// Reset mode and atom count
	BioX.atom.add(atin);
	BioX.clickAtomFlag = false;
	BioX.addAtomFlag = false;
	BioX.addAtomInd = 0;
}

//###########
// sub: atomLabel
//###########
private static void atomLabel(Atom at, String name) 
{
	String atnum;
	int ind=0;

	for(int i=0;i< name.length();i++){
		if(Character.isDigit(name.charAt(i))){
			ind = i;
			break;
		}
	}
	at.atName = name.substring(0, ind);
	atnum = name.substring(ind,name.length());
	at.atNum = Integer.parseInt(atnum);
}

//###########
// sub: tripleBondMessage
//###########
private static boolean tripleBondMessage(Atom at1, Atom at2)
{
	Atom nat1, nat2;
	int n;

	Object[] options = {"keep", "single bond"};
	n = JOptionPane.showOptionDialog(BioX.frame,
			"This bond can not be changed to a triple bond !",
			"What do you want to do ? (single bond: automatic H only at C and N atoms)",
			JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE,
			null,
			options,
			options[0]);

	// 0 - keep: undo the change

	if(n == 0 || n == JOptionPane.CLOSED_OPTION) {
	    undoChange();
		return false;
	}

	// 1 - single bond

	if(n == 1) {
		for(int i=0; i<at1.nb; i++){
			nat1 = at1.bond[i];
			if(nat1 == at2){
				at1.bondOrder[i] = 1;
				if(at1.atName.equals("C"))
					at1.atFFType = "CT";
			}
		}

		for(int i=0; i<at2.nb; i++){
			nat2 = at2.bond[i];
			if(nat2 == at1) {
				at2.bondOrder[i] = 1;
				if(at2.atName.equals("C"))
					at2.atFFType = "CT";
			}
		}
		
		return true;
	}
	
	return false;
}

//###########
// sub: methylCase
//###########
private static void methylCase(Atom at1, Atom at2)
{
	Atom atin = new Atom();

	// Torsions 0, 120 and 240 spread the three H atoms evenly around the at1-at2 axis at the
	// tetrahedral angle. The 0.02 offset moves the point off that axis, as in ethyleneCase.
	for( int i=0; i<3; i++ )
		atin.coords[i] = 2.0 * at2.coords[i] - at1.coords[i] + 0.02;

	// Add three H atoms
	addAtom("H",at1,at2,atin,1.08,109.5,0.0);
	addAtom("H",at1,at2,atin,1.08,109.5,120.0);
	addAtom("H",at1,at2,atin,1.08,109.5,240.0);
}

//###########
// sub: connectFragment
//###########
public static void connectFragment()
{
	double dis, se, ce, ca1, sa1, ca2, sa2;
	double cg, sg, cf, sf, xt, yt;
	double d, d1, d2, dx1, dy1, dz1, dx2, dy2, dz2;
	double v[] = new double[3];
	double delta, t;
	int fixPart, flexPart, num, tsign, nstep;
	char ch1, ch2;
	Atom atin, bat1, bat2;

	Atom at1 = BioX.atom1;
	Atom at2 = BioX.atom2;
	Atom at3 = BioX.atom3;
	Atom at4 = BioX.atom4;
	BioX.ringFlag = false;

	// Estimate bond length
	for(int i=0; i<3; i++)
		v[i] = at4.coords[i] - at3.coords[i];
	d = Math.sqrt(v[0]*v[0] + v[1]*v[1] + v[2]*v[2]);
	for(int i=0; i<3; i++)
		v[i] /= d;

	// Bond length follows the first letters of at1 and at3: 1.46 for C-N, 1.422 for C-O, 1.607 for
	// P-O, otherwise 1.54. A dummy Q atom (PeptideLib) marks a peptide bond, C-N 1.329.
	dis = 1.54;
	ch1 = at1.atName.charAt(0);
	ch2 = at3.atName.charAt(0);
	if((ch1=='C'&&ch2=='N') || (ch1=='N'&&ch2=='C'))
		dis = 1.46;
	else if((ch1=='C'&&ch2=='O') || (ch1=='O'&&ch2=='C'))
		dis = 1.422;
	else if((ch1=='P'&&ch2=='O') || (ch1=='O'&&ch2=='P'))
		dis = 1.607;
	if(at2.atName.equals("Q"))
		dis = 1.329;

	// Put at4 at distance dis from at3 along at3-at4
	for(int i=0; i<3; i++)
		at4.coords[i] = at3.coords[i] + dis * v[i];

	// Set part labels
	dx1 = at1.coords[0];
	dy1 = at1.coords[1];
	dz1 = at1.coords[2];
	fixPart = at1.atPart;
	dx2 = at4.coords[0];
	dy2 = at4.coords[1];
	dz2 = at4.coords[2];
	flexPart = at4.atPart;

	// Move at1 and at4 to the origin
	for(int n=0; n< BioX.atom.size(); n++){
		atin = BioX.atom.get(n);
		if(atin.atPart == flexPart){
			atin.coords[0] -= dx2;
			atin.coords[1] -= dy2;
			atin.coords[2] -= dz2;
		}
		else{
			atin.coords[0] -= dx1;
			atin.coords[1] -= dy1;
			atin.coords[2] -= dz1;
		}
	}

	// Rotate at2 and at3 into the xz plane
	d1 = Math.sqrt(at2.coords[0]*at2.coords[0] + at2.coords[1]*at2.coords[1]);
	sa1 = at2.coords[1] / d1;
	ca1 = at2.coords[0] / d1;
	d2 = Math.sqrt(at3.coords[0]*at3.coords[0] + at3.coords[1]*at3.coords[1]);
	sa2 = at3.coords[1] / d2;
	ca2 = at3.coords[0] / d2;

	for(int n=0; n< BioX.atom.size(); n++){
		atin = BioX.atom.get(n);
		if(atin.atPart == fixPart){
			xt = atin.coords[0] * ca1 + atin.coords[1] * sa1;
			yt = atin.coords[1] * ca1 - atin.coords[0] * sa1;
			atin.coords[0] = xt;
			atin.coords[1] = yt;
		}
		else if(atin.atPart == flexPart) {
			xt = atin.coords[0] * ca2 + atin.coords[1] * sa2;
			yt = atin.coords[1] * ca2 - atin.coords[0] * sa2;
			atin.coords[0] = xt;
			atin.coords[1] = yt;
		}
	}

	// Align at3 with the at2 direction in the xz plane
	d1 = Math.sqrt(at2.coords[0]*at2.coords[0] +at2.coords[2]*at2.coords[2]);
	sf = at2.coords[2] / d1;
	cf = at2.coords[0] / d1;
	d2 = Math.sqrt(at3.coords[0]*at3.coords[0] +at3.coords[2]*at3.coords[2]);
	sg = at3.coords[2] / d2;
	cg =  at3.coords[0] / d2;
	se = sg * cf - cg * sf;
	ce = cg * cf + sg * sf;

	for(int n=0; n< BioX.atom.size(); n++){
		atin = BioX.atom.get(n);
		if( atin.atPart == flexPart) {
			xt = atin.coords[0] * ce + atin.coords[2] * se;
			yt = atin.coords[2] * ce - atin.coords[0] * se;
			atin.coords[0] = xt;
			atin.coords[2] = yt;
		}
	}

	// Delete at2 and at4 and connect at1 and at3
	for(int n=0; n< BioX.atom.size(); n++){
		atin =  BioX.atom.get(n);
		atin.mark = 0;
	}
	BioX.atom2.mark = 1;
	BioX.atom4.mark = 1;
	Model.removeAtoms(false);

	num = BioX.atom1.nb;
	BioX.atom1.bond[num] = BioX.atom3;
	BioX.atom1.bondOrder[num] = 1;
	BioX.atom1.nb++;

	num = BioX.atom3.nb;
	BioX.atom3.bond[num] = BioX.atom1;
	BioX.atom3.bondOrder[num] = 1;
	BioX.atom3.nb++;

	// Refresh molecular parts
	for(int n=0; n< BioX.atom.size(); n++){
		atin =  BioX.atom.get(n);
		atin.atPart = fixPart;
	}
	
	BioX.modelPart--;
	Model.generateMolParts();
	Model.generateViewParts();

	// restore original z axis directions and position
	for(int n=0; n< BioX.atom.size(); n++){
		atin =  BioX.atom.get(n);
		if(atin.atPart == fixPart) {
			xt = atin.coords[0] * ca1 - atin.coords[1] * sa1;
			yt = atin.coords[1] * ca1 + atin.coords[0] * sa1;
			atin.coords[0] = xt;
			atin.coords[1] = yt;
		}
	}

	for(int n=0; n< BioX.atom.size(); n++){
		atin =  BioX.atom.get(n);
		atin.coords[0] += dx1;
		atin.coords[1] += dy1;
		atin.coords[2] += dz1;
	}

	// check for peptide connection
	if(BioX.atom1.atNum > BioX.atom3.atNum) {
	   bat1 = BioX.atom3;
	   bat2 = BioX.atom1;
	}
	else {
	   bat1 = BioX.atom1;
	   bat2 = BioX.atom3;
	}

	if(testPeptideBond(bat1, bat2)) {

		// set steps of torsion change ( enlarge torsion increase )
		double oldCos = BioX.cosInc;
		double oldSin = BioX.sinInc;
		BioX.cosInc = Math.cos(Math.toRadians(0.1));
		BioX.sinInc = Math.sin(Math.toRadians(0.1));

		// fix psi (CA-C bond torsion angle)
		for(int n=0; n< BioX.atom.size(); n++){
			atin = BioX.atom.get(n);
			atin.atConn = false;
		}
		pept2.atConn = true;
		pept3.atConn = true;

		// mark connected atoms for torsion change
		Geometry.connected(pept3);
		t = Geometry.torsionAngle(pept1, pept2, pept3, pept4);

		// Set steps of torsion change
		BioX.torsAtom1 = pept1;
		BioX.torsAtom2 = pept2;
		BioX.torsAtom3 = pept3;
		BioX.torsAtom4 = pept4;

		delta = BioX.psi - t;
		if( delta < 0.0 )
			tsign = -1;
		else
			tsign = 1;
		nstep = (int)(10*Math.abs(delta));

		// Rotation loop
		Display.rotationMatrix(0.1);
		for(int n=0; n < nstep; n++)
			Display.rotate(tsign);

		t = Geometry.torsionAngle(pept1, pept2, pept3, pept4);

		// fix omega (C-N bond torsion angle)
		for(int n=0; n< BioX.atom.size(); n++){
			atin = BioX.atom.get(n);
			atin.atConn = false;
		}
		pept3.atConn = true;
		pept4.atConn = true;

		// mark connected atoms for torsion change
		Geometry.connected(pept4);
		t = Geometry.torsionAngle(pept2, pept3, pept4, pept5);

		// Set steps of torsion change
		BioX.torsAtom1 = pept2;
		BioX.torsAtom2 = pept3;
		BioX.torsAtom3 = pept4;
		BioX.torsAtom4 = pept5;

		delta = 180.0 - t;
		if(delta < 0.0)
			tsign = -1;
		else
			tsign = 1;

		nstep = (int)(10*Math.abs(delta));

		// Rotation loop
		Display.rotationMatrix(0.1);
		for(int n=0; n < nstep; n++)
			Display.rotate(tsign);
		
		t = Geometry.torsionAngle(pept2, pept3, pept4, pept5);

		// fix phi (N-CA bond torsion angle)
		for(int n=0; n< BioX.atom.size(); n++){
			atin = BioX.atom.get(n);
			atin.atConn = false;
		}
		pept4.atConn = true;
		pept5.atConn = true;

		// Set steps of torsion change (before the search, which tests torsAtom2 and torsAtom3)
		BioX.torsAtom1 = pept3;
		BioX.torsAtom2 = pept4;
		BioX.torsAtom3 = pept5;
		BioX.torsAtom4 = pept6;

		// mark connected atoms for torsion change
		Geometry.connected(pept5);
		t = Geometry.torsionAngle(pept3, pept4, pept5, pept6);

		delta = BioX.phi - t;
		if(delta < 0.0)
			tsign = -1;
		else
			tsign = 1;
		nstep = (int)(10*Math.abs(delta));

		// Rotation loop; a ring through N-CA (proline) keeps its phi
		Display.rotationMatrix(0.1);
		if(!BioX.ringFlag)
		for(int n=0; n < nstep; n++)
			Display.rotate(tsign);

		t = Geometry.torsionAngle(pept3, pept4, pept5, pept6);

		// Return to the status of small step rotation
		BioX.cosInc = oldCos;
		BioX.sinInc = oldSin;
	}

	if(testRNABond(bat1, bat2)) {

		// set steps of torsion change ( enlarge torsion increase )
		double oldCos = BioX.cosInc;
		double oldSin = BioX.sinInc;
		BioX.cosInc = Math.cos(Math.toRadians(0.1));
		BioX.sinInc = Math.sin(Math.toRadians(0.1));

		// fix P-O3* bond torsion angle
		for(int n=0; n< BioX.atom.size(); n++){
			atin = BioX.atom.get(n);
			atin.atConn = false;
		}
		P2Atom.atConn = true;
		O3Atom.atConn = true;

		// mark connected atoms for torsion change
		Geometry.connected(O3Atom);
		t = Geometry.torsionAngle(O5Atom, P2Atom, O3Atom, C3Atom);

		// Set steps of torsion change
		BioX.torsAtom1 = O5Atom;
		BioX.torsAtom2 = P2Atom;
		BioX.torsAtom3 = O3Atom;
		BioX.torsAtom4 = C3Atom;

		delta = -78.7 - t;
		if(delta < 0.0)
			tsign = -1;
		else
			tsign = 1;

		nstep = (int)(10*Math.abs(delta));

		// Rotation loop
		Display.rotationMatrix(0.1);
		for(int n=0; n < nstep; n++)
			Display.rotate(tsign);

		t = Geometry.torsionAngle(O5Atom, P2Atom, O3Atom, C3Atom);

		// Return to the status of small step rotation
		BioX.cosInc = oldCos;
		BioX.sinInc = oldSin;
	}

	// assign additional bond info and draw model

	Model.assignHybrid();
	if(BioX.atom.size() < BioX.bondLimit)
		Model.assignMultipleBonds();

	Model.assignDonorAcceptor();
	Model.rotationCenters();
	Model.unconnectedAtoms();
}

//###########
// sub: testPeptideBond
//###########
private static boolean testPeptideBond(Atom at1, Atom at2)
{
	if(!testPeptide(at1.atResName) || !testPeptide(at2.atResName))
		return false;

	if(at1.atInputName.equals("C") && at2.atInputName.equals("N")) {
		pept3 = at1;
		pept4 = at2;
		pept2 = findConnectingAtom(pept3, "CA");
		if(pept2 == null)
			return false;
		pept1 = findConnectingAtom(pept2, "N");
		if(pept1 == null)
			return false;
		pept5 = findConnectingAtom(pept4, "CA");
		if(pept5 == null)
			return false;
		pept6 = findConnectingAtom(pept5, "C");
		if(pept6 == null)
			return false;
		return true;
	}

	if(at1.atInputName.equals("N") && at2.atInputName.equals("C")) {
		pept3 = at2;
		pept4 = at1;
		pept2 = findConnectingAtom(pept3, "CA");
		if(pept2 == null)
			return false;

		pept1 = findConnectingAtom(pept2, "N");
		if(pept1 == null)
			return false;

		pept5 = findConnectingAtom(pept4, "CA");
		if(pept5 == null)
			return false;

		pept6 = findConnectingAtom(pept5, "C");
		if(pept6 == null)
			return false;
		
		return true;
	}

	return false;
}

//###########
// sub: testPeptide
//###########
public static boolean testPeptide(String name)
{
	String label;

	for(int n=0; n<BioX.peptideLabel.size(); n++){
		label = BioX.peptideLabel.get(n);
		if(label.equals(name))
			return true;
	}

	return false;
}

//###########
// sub: findConnectingAtom
//###########
private static Atom findConnectingAtom(Atom nat, String name)
{
	Atom at, aat;

	for(int n=0; n< BioX.atom.size(); n++){
		at = BioX.atom.get(n);
		if(at==nat){
			for(int i=0; i<at.nb; i++){
				aat = at.bond[i];
				if(aat.atInputName.equals(name))
					return aat;
			}
		}
	}

	return null;
}

//###########
// sub: testRNABond
//###########
private static boolean testRNABond(Atom at1, Atom at2)
{
	P2Atom = at1;
	O3Atom = at2;

	// get O5*
	O5Atom = findConnectingAtom(P2Atom, "O5*");
	if(O5Atom == null)
		return false;

	// get C3*
	C3Atom = findConnectingAtom(O3Atom, "C3*");
	if(C3Atom == null)
		return false;

	return true;
}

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
            if (BioX.atom.size() > 0) BioX.drawingType = BioX.kShowLineDrawing;
            switch (BioX.growInd) {
                case BioX.kKeton:
                    if (BioX.growNum == 0) Fragments.fragmentKeton();
                    break;
                case BioX.kDouble:
                    if (BioX.growNum == 0) Fragments.fragmentEthylen();
                    break;
                case BioX.kMethan:
                    if (BioX.growNum == 0) Fragments.fragmentMethan();
                    break;
                case BioX.kAmin:
                    if (BioX.growNum == 0) Fragments.fragmentAmin();
                    break;
                case BioX.kNitro:
                    if (BioX.growNum == 0) Fragments.fragmentNitro();
                    break;
                case BioX.kH2O:
                    if (BioX.growNum == 0) Fragments.fragmentWater();
                    break;
                case BioX.kAcid:
                    if (BioX.growNum == 0) Fragments.fragmentAcid();
                    break;
                case BioX.kAmid1:
                    if (BioX.growNum == 0) Fragments.fragmentAmid1();
                    break;
                case BioX.kAmid2:
                    if (BioX.growNum == 0) Fragments.fragmentAmid2();
                    break;
                case BioX.kSulfonamid:
                    if (BioX.growNum == 0) Fragments.fragmentSulfonamid();
                    break;
                case BioX.kOrganic:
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
        BioX.growNum++;

        switch (BioX.growInd) {
            case BioX.kKeton:
                Fragments.addKeton();
                break;
            case BioX.kDouble:
                Fragments.addEthylene();
                break;
            case BioX.kMethan:
                Fragments.addMethan();
                break;
            case BioX.kAmin:
                Fragments.addAmin();
                break;
            case BioX.kNitro:
                Fragments.addNitro();
                break;
            case BioX.kH2O:
                Fragments.addWater();
                break;
            case BioX.kAcid:
                Fragments.addAcid();
                break;
            case BioX.kAmid1:
                Fragments.addAmid1();
                break;
            case BioX.kAmid2:
                Fragments.addAmid2();
                break;
            case BioX.kSulfonamid:
                Fragments.addSulfonamid();
                break;
            case BioX.kOrganic:
                Fragments.getOrgFragment(BioX.growLabel);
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

        for (n = 0; n < BioX.atom.size(); n++) {
            at1 = BioX.atom.get(n);
            at1.mark = 0;
        }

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
        if (num == 0) return;
        for (i = 0; i < 3; i++) sum[i] /= num;
        for (n = 0; n < BioX.atom.size(); n++) {
            at = BioX.atom.get(n);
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
        atin = new Atom();
        Model.presetAtomData(atin);
        for (int j = 0; j < 3; j++) atin.coords[j] = BioX.atom1.coords[j] + v[j];
        BioX.atom.add(atin);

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
        if (BioX.ringFlag) {
            BioX.atom.remove(atin);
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
            BioX.atom.remove(atin);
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

        rotationMatrix(1.0);
        for (int j = 0; j < 180; j++) rotate(1);

        for (n = 0; n < BioX.atom.size(); n++) {
            Atom nat = BioX.atom.get(n);
            nat.atConn = false;
        }
        BioX.atom1.atConn = true;
        at2.atConn = true;
        Geometry.connected(at2);
        BioX.torsAtom1 = BioX.atom2;
        BioX.torsAtom2 = atin;
        BioX.torsAtom3 = BioX.atom1;
        BioX.torsAtom4 = at2;

        rotationMatrix(1.0);
        for (int j = 0; j < 180; j++) rotate(1);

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
     *               its atResNum and atPart are the residue number and molecule
     *******************************************************************************
     */

        int n, m, startAt, endAt, selResidue;
        double d2, d2max;
        Atom at, aat;
        JCheckBox cb;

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
        endAt = -1;
        startAt = -1;
        for (n = 0; n < BioX.atom.size(); n++) {
            at = BioX.atom.get(n);
            if (at.atResNum == selResidue && at.atPart == centAt.atPart) {
                at.workingSet = true;
                BioX.workSel++;
                if (startAt == -1) startAt = at.atNum;
                endAt = at.atNum;
            }
        }
        d2max = BioX.wsRadius * BioX.wsRadius;
        for (n = 0; n < BioX.atom.size(); n++) {
            at = BioX.atom.get(n);
            if (at.atNum < startAt || at.atNum > endAt) continue;
            for (m = 0; m < BioX.atom.size(); m++) {
                aat = BioX.atom.get(m);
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

        String str;

        for (int i = 0; i < BioX.howManyColors; i++) {
            str = BioX.colName[i];
            if (color.equals(str)) {
                return i;
            }
        }
        return 6;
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

        i = 0;
        c[i++] = a[1] * b[2] - a[2] * b[1];
        c[i++] = a[2] * b[0] - a[0] * b[2];
        c[i] = a[0] * b[1] - a[1] * b[0];
    }
}
