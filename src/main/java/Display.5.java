import javax.media.opengl.GL2;
import javax.media.opengl.glu.GLU;
import javax.media.opengl.glu.GLUquadric;

public class Display {

  private static GLU glu = new GLU();
  /**
   * Shared scratch matrix for rotMat. Every rotation fills all nine entries before calling it.
   */
  static double mat[][] = new double[3][3];

/******************************************************************************
 *   method:      drawSpaceFilling
/******************************************************************************
 * does spacefilling rendition of the coordinates
/*****************************************************************************/
  public static void drawSpaceFilling (GL2 gl) {

    int ind;
    float gray;

    // glColorMaterial is set before GL_COLOR_MATERIAL is enabled, so each glColor4f below sets the
    // diffuse material of the sphere that follows.
    gl.glColorMaterial (GL2.GL_FRONT_AND_BACK, GL2.GL_DIFFUSE);
    gl.glEnable (GL2.GL_COLOR_MATERIAL);
    for (int n=0; n<BioX.atom.size(); n++) {
      Atom at = BioX.atom.get(n);
      // Atoms are skipped when the working-set filter excludes them, when the stereo pass excludes
      // them, or when showIt is off.
      if (BioX.workingSetFlag && !at.workingSet) continue;
      // In stereo modes 2 and 3, each pass draws only atoms on its own side of halfWidth. Atoms
      // within 50 units either side of halfWidth are drawn by neither pass.
      if (BioX.whichStereo == 2 && at.px > (BioX.halfWidth-50.0f)) continue;
      if (BioX.whichStereo == 3 && at.px < (BioX.halfWidth+50.0f)) continue;
      if (!at.showIt) continue;
      // Only display types 0 to 3 draw here. Any other value draws no spheres.
      if (BioX.displayType == 0) {
        if (BioX.anaglyphFlag) {
          // Luminance weights that sum to 1, so components in 0..1 give a gray in 0..1. Pure green
          // (0, 1, 0) becomes 0.587. Alpha is forced to 1 here, while the color path uses the
          // table's alpha.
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
        // Push and pop keep each atom's translation from adding to the next one.
        gl.glPushMatrix ();
        gl.glTranslated (at.xf[0], at.xf[1], at.xf[2]);
        GLUquadric objSphere = glu.gluNewQuadric ();		// Draw A Sphere
        // Each sphere uses the atom's van der Waals radius with 30 slices and 30 stacks.
        glu.gluSphere (objSphere, (double)at.atVdWRad, 30, 30);
        gl.glPopMatrix ();
      }
/******************************************************************************
 *   colored by protein and water
/*****************************************************************************/
      else if (BioX.displayType == 1) {
        // Residues named exactly "WAT" are drawn blue and peptide atoms green. All other atoms
        // keep their own color index atCol.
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
          glu.gluSphere (objSphere, (double)at.atVdWRad, 30, 30);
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
          glu.gluSphere (objSphere, (double)at.atVdWRad, 30, 30);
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
          glu.gluSphere (objSphere, (double)at.atVdWRad, 30, 30);
          gl.glPopMatrix ();
        }
      }
      else if ((BioX.displayType == 2) || (BioX.displayType == 3)) {
        // In display types 2 and 3, peptide atoms get no sphere here. Only non-peptide atoms are
        // drawn.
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
          glu.gluSphere (objSphere, (double)at.atVdWRad, 30, 30);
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

    // Coil, helix and strand are always drawn. The CA trace, start and end markers and the ligand
    // follow only when their flags are set.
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
    // Degrees to radians. For rot = 3, be is about 0.0524, cos about 0.99863 and sin about
    // 0.05234.
    be = 2.0*Math.PI*rot/360.0;
    co = Math.cos (be);
    si = Math.sin (be);
    xc = BioX.xCent;
    zc = BioX.zCent;
    // Uses the same formulas as the whole-scene branch of rotateAroundY, but does not update
    // BioX.rot or dc.
    for (int n=0; n<BioX.atom.size(); n++) {
      Atom at = BioX.atom.get(n);
      xt = at.xf[0] - xc;
      zt = at.xf[2] - zc;
      at.xf[0] = xt*co - zt*si + xc;
      at.xf[2] = xt*si + zt*co + zc;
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
    // With moveAll set or no rotation center, the whole scene turns in display coordinates xf
    // about (xCent, yCent, zCent) and the turn is recorded in BioX.rot. Otherwise only atoms whose
    // atPart equals whichMod move, in coords, about rotCenter, and BioX.rot is left as it was.
    if (BioX.moveAll || (BioX.rotCenter == null)) {
      al = Math.PI*dx/180.;
      ca = Math.cos (al);
      sa = Math.sin (al);
      for (int n=0; n<BioX.atom.size(); n++) {
        Atom at = BioX.atom.get(n);
        yt = at.xf[1] - BioX.yCent;
        zt = at.xf[2] - BioX.zCent;
        at.xf[1] =  yt*ca + zt*sa + BioX.yCent;
        at.xf[2] = -yt*sa + zt*ca + BioX.zCent;
        // xhev, xhpv and the first nlpv rows of xlpv are rotated as points about the same center,
        // so they stay with their atom. The count checks skip atoms that have none.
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
      // dc is rotated about the same center with the same angle so it keeps its place relative to
      // the atoms.
      yt = BioX.dc[1] - BioX.yCent;
      zt = BioX.dc[2] - BioX.zCent;
      BioX.dc[1] =  yt*ca + zt*sa + BioX.yCent;
      BioX.dc[2] = -yt*sa + zt*ca + BioX.zCent;
      // mat holds the same coefficients as the formulas above (row 1 = 0, ca, sa), so the recorded
      // rotation matches what was done to xf. For dx = 90, ca = 0 and sa = 1, so a relative point
      // (y, z) = (1, 0) goes to (0, -1).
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
    // The center is copied before any atom is shifted. If rotCenter is itself one of the moved
    // atoms, its coords change during the loops below.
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

    // The screen-axis angle is split into three model-axis steps weighted by row 0 of BioX.rot,
    // the accumulated scene rotation. The steps run one after another, so their x, y, z order
    // changes the result for larger angles.
    al = -Math.PI*dx/180. * BioX.rot[0][0];
    ca = Math.cos (al);
    sa = Math.sin (al);
    for (int n=0; n<BioX.atom.size(); n++) {
      Atom at = BioX.atom.get(n);
      if (at.atPart == BioX.whichMod) {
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
        tx =  at.coords[0]*ca - at.coords[1]*sa;
        ty =  at.coords[0]*sa + at.coords[1]*ca;
        at.coords[0] = tx;
        at.coords[1] = ty;
      }
    }

    // Adds the same saved center back, so the center of rotation stays fixed. The order is always
    // shift, three rotations, unshift.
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
      // mat matches the formulas above, so BioX.rot follows the y-axis turn of xf.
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

    // Same scheme as rotateAroundX, using row 1 of BioX.rot for the three step angles.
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
      // mat matches the formulas above, so BioX.rot follows the z-axis turn of xf.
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

    // Same scheme using row 2 of BioX.rot. Here the angle is not negated, unlike the x and y part
    // rotations.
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
    // The product goes into a scratch array first because every entry of BioX.rot is read several
    // times while the product is built. Writing into BioX.rot directly would mix old and new
    // values.
    double b[][] = new double[3][3];
    for (int i=0; i<3; i++) {
      for (int j=0; j<3; j++) {
        b[i][j] = 0.0;
        for (int k=0; k<3; k++) {
          // Left-multiplies BioX.rot by mat, so the newest whole-scene rotation is applied after
          // all earlier ones. BioX.rot then always holds the total rotation applied to xf and dc,
          // and the part rotations read it back to turn a screen-axis step into model axes.
          b[i][j] += mat[i][k] * BioX.rot[k][j];
        }
      }
    }
    for (int i=0; i<3; i++)
      for (int j=0; j<3; j++) BioX.rot[i][j] = b[i][j];
  }

}
