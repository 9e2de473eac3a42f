import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.util.ArrayList;
import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.awt.GLJPanel;
import javax.media.opengl.fixedfunc.GLMatrixFunc;
import javax.media.opengl.glu.GLU;
import javax.swing.JFrame;

public class BioX extends WindowAdapter implements 
	ActionListener, 
  GLEventListener, 
  KeyListener, 
  MouseListener, 
  MouseMotionListener,
  ComponentListener
{

	/**
	 * 200 is only the initial capacity; the list grows as atoms are added.
	 */
	static ArrayList<Atom> atom = new ArrayList<Atom>(200);
  static ArrayList<TorsionList> bondList = new ArrayList<TorsionList>(20);
  
  static JFrame frame;
  static GLJPanel panel;
  static TorsionList actBond;
  
  static String bioVersion = " BioX 4.6";

  static Atom torsAtom1 = null;
  static Atom torsAtom2 = null;
  static Atom torsAtom3 = null;
  static Atom torsAtom4 = null;
  
  private int prevMouseX, prevMouseY;

  static boolean bestFitFlag = false;
  static boolean breakFlag = false;
  static boolean constraintFlag = false;
  static boolean clickAtomFlag = false;
  static boolean clickBondFlag = false;  
  static boolean changeFFTypeFlag = false;
  static boolean doubleBondFlag = false;
  static boolean doubleBondWithHFlag = false;
  static boolean findResFlag = false;
  static boolean geometryFlag = false;
  static boolean hydrogenFlag = false;
  static boolean individualFlag = false;
  static boolean killAtomFlag = false;
  static boolean labelAllFlag = false;
  static boolean labelFlag = false;
  static boolean makeFlag = false;
  static boolean minimizerFlag = false;
  static boolean moveAll = true;
  static boolean nonbondFlag = false;
  static boolean renameFlag = false;
  static boolean ringFlag = false;
  static boolean torsionClick = false;
  static boolean torsionFlag = false;
  static boolean workingSetFlag = false;
  static boolean zoneRefinementFlag = false;
  static boolean superpositionFlag = false;
  static boolean residueLabel = false;
  static boolean zoneSelectFlag = false;
  
  static double deltaAngle;
  /**
   * dc and fix are the 3-component offset and rotation centre used by transferToDisplay, and rot
   * is the 3x3 matrix it applies.
   */
  static double [] dc = new double [3];
  static double [] fix = new double [3];
  static double modelScale;
  static double maxSize = 0.;
  static double [] move = new double [3];
  static double [][] rot = new double [3][3];
  static double step; 
  static double stereoSep = 1.0;
  static double [] xsum = new double [3];
  static double xCent = 0.0;
  static double yCent = 0.0;
  static double zCent = 0.0;

  static int geometryInd = 0;
  static int moveDir = 0;
  static int makeInd = 0;
  static int nonbondInd = 0;
  static int numFit = 0;
  static int whichMod = 0;

  /**
   * Rebuilds the display copies from the stored coordinates, rotating them by rot about the point
   * fix. The result is x' = rot*(x - fix) + dc, so fix ends up at the old dc.
   */
  public static void transferToDisplay () {
    
    int n, m, p, k;
    
    Atom at;
    
    double [] xrot = new double [3];
    double [] xtrans = new double [3];
    double [] xold = new double [3];
    
    // xtrans has to be built from the old dc before dc is overwritten with fix further down.
    for (m=0; m<3; m++) {
      xrot [m] = 0.0;
      for (k=0; k<3; k++) {
        xrot [m] += rot [m][k] * fix [k];
      }
    }
    
    for (m=0; m<3; m++) {
      xtrans [m] = xrot [m] - dc [m];
    }
    
    // Only the display arrays are written. The stored coords are never changed here, so every call
    // starts from the stored coordinates, not from earlier display values. Each secondary array is
    // copied only when its count is positive.
    for (n=0; n<atom.size(); n++) {
      at = atom.get(n);
      for (int i=0; i<3; i++) {
        at.xf [i] = at.coords [i];
      }     
      if (at.nhev > 0) {
        for (int i=0; i<3; i++) {
          at.xhev [i] = at.coordhev [i];
        } 
      }
      if (at.nhpv > 0) {
        for (int i=0; i<3; i++) {
          at.xhpv [i] = at.coordhpv [i];
        } 
      }
      if (at.nlpv > 0) {
        for (m=0; m<at.nlpv; m++) {
          for (int i=0; i<3; i++) {
            at.xlpv [m][i] = at.coordlpv [m][i];
          } 
        }
      }     
    } 
 
    for (m=0; m<3; m++) {
      dc [m] = fix [m];
    }
    
    // Example: with rot as the identity, fix = (1,2,3) and dc = (0,0,0), an atom at (4,4,4) is
    // displayed at (3,2,1).
    for (n=0; n<atom.size(); n++) {
      at = atom.get(n);
      for (m=0; m<3; m++) {
        xold [m] = at.xf [m];   
      }  
      for (m=0; m<3; m++) {
        at.xf [m] = 0.0;
        for (k=0; k<3; k++) {
          at.xf [m] += rot [m][k] * xold [k];
        }
        at.xf [m] -= xtrans [m];
      }  
      if (at.nhev > 0) {
        for (m=0; m<3; m++) {
          xold [m] = at.xhev [m];   
        }  
        for (m=0; m<3; m++) {
          at.xhev [m] = 0.0;
          for (k=0; k<3; k++) {
            at.xhev [m] += rot [m][k] * xold [k];
          }
          at.xhev [m] -= xtrans [m];
        }  
      }
      if (at.nhpv > 0) {
        for (m=0; m<3; m++) {
          xold [m] = at.xhpv [m];   
        }  
        for (m=0; m<3; m++) {
          at.xhpv [m] = 0.0;
          for (k=0; k<3; k++) {
            at.xhpv [m] += rot [m][k] * xold [k];
          }
          at.xhpv [m] -= xtrans [m];
        }  
      }
      if (at.nlpv > 0) {    
        for (p=0; p<at.nlpv; p++) {
          for (m=0; m<3; m++) {
            xold [m] = at.xlpv [p][m];   
          }  
          for (m=0; m<3; m++) {
            at.xlpv [p][m] = 0.0;
            for (k=0; k<3; k++) {
              at.xlpv [p][m] += rot [m][k] * xold [k];
            }
            at.xlpv [p][m] -= xtrans [m];
          }
        }
      }
    }

    // dc is rotated and shifted like any atom. Since it was set to fix, it comes back equal to its
    // old value, up to rounding.
    for (m=0; m<3; m++) {
      xold [m] = dc [m];   
    }  
    
    for (m=0; m<3; m++) {
      dc [m] = 0.0;
      for (k=0; k<3; k++) {
        dc [m] += rot [m][k] * xold [k];
      }
      dc [m] -= xtrans [m];
    }

  }
  
  /**
   * Moves the mean of the shown atoms to the origin. Every atom is shifted, hidden ones too, so
   * they keep their places relative to the rest.
   */
  public static void centerModel () {
    
    int n, i;
    
    Atom at;
    
    int num = 0;
    
    for (i=0; i<3; i++) {
      xsum [i] = 0.0; 
    }

    for (n=0; n<atom.size(); n++) {
      at = atom.get(n);
      if (at.showIt) {
        for (i=0; i<3; i++) { 
          xsum [i] += at.xf [i];   
        }
        num ++;
      } 
    } 
    
    // If no atom is shown, num is 0 and the double division gives NaN in every component.
    for (i=0; i<3; i++) { 
      xsum [i] /= num;
      move [i] = 0.0;
    }
    
    zCent = yCent = xCent = 0.0;
    
    // dc is shifted too, so the centering carries through later transferToDisplay calls, which add
    // dc back.
    for (i=0; i<3; i++) { 
      dc [i] -= xsum [i];   
    }
        
    for (n=0; n<atom.size(); n++) { 
      at = atom.get(n);
      for (i=0; i<3; i++) { 
        at.xf [i] -= xsum [i];
      } 
    }
    
    maxSize = 0.;
    for (n=0; n<atom.size(); n++) {
      at = atom.get(n);
      if (at.showIt) {
        if (Math.abs(at.xf [0]) > maxSize) {
          maxSize = Math.abs(at.xf [0]);
        } else {
          if (Math.abs(at.xf [1]) > maxSize) { 
            maxSize = Math.abs(at.xf [1]);
          } else {
            if (Math.abs(at.xf [2]) > maxSize) { 
              maxSize = Math.abs(at.xf [2]);
            }
          }
        }
      }   
    }

    
  }
  
  /**
   * Same as centerModel but averages the working-set atoms. Here the maxSize scan covers every
   * atom, whether shown or not.
   */
  public static void centerWorkingSet () {
    
    int n, i;
    
    Atom at;
    
    int num = 0;
    
    for (i=0; i<3; i++) {
      xsum [i] = 0.0; 
    }

    for (n=0; n<atom.size(); n++) {
      at = atom.get(n);
      if (at.workingSet) {
        for (i=0; i<3; i++) { 
          xsum [i] += at.xf [i];   
        }
        num ++;
      } 
    } 
    
    for (i=0; i<3; i++) { 
      xsum [i] /= num;
      move [i] = 0.0;
    }
    
    zCent = yCent = xCent = 0.0;
    
    for (i=0; i<3; i++) { 
      dc [i] -= xsum [i];   
    }
        
    for (n=0; n<atom.size(); n++) { 
      at = atom.get(n);
      for (i=0; i<3; i++) { 
        at.xf [i] -= xsum [i];
      } 
    }
    
    maxSize = 0.;
    for (n=0; n<atom.size(); n++) {
      at = atom.get(n);
      if (Math.abs(at.xf [0]) > maxSize) {
        maxSize = Math.abs(at.xf [0]);
      } else {
        if (Math.abs(at.xf [1]) > maxSize) { 
          maxSize = Math.abs(at.xf [1]);
        } else {
          if (Math.abs(at.xf [2]) > maxSize) { 
            maxSize = Math.abs(at.xf [2]);
          }
        }
      }  
    }
    
  }
  
  // Projects every atom onto window coordinates and stores them in px/py.
  private void transformCoords (GL2 gl) {
    
    int n;
    
    Atom at;
    
    double [] pm = new double [16];
    double [] mm = new double [16];
    double [] px = new double [3];
    
    int [] vp = new int [4];

    // The projection uses whatever projection, modelview and viewport are current, so it must run
    // after they are set for this frame.
    GLU glu = new GLU();

    gl.glGetDoublev (GLMatrixFunc.GL_PROJECTION_MATRIX, pm, 0);
    gl.glGetDoublev (GLMatrixFunc.GL_MODELVIEW_MATRIX, mm, 0);
    gl.glGetIntegerv(GL.GL_VIEWPORT, vp, 0);    
    
    for (n=0; n<atom.size(); n++) {
      at = atom.get(n);
      glu.gluProject (at.xf [0], at.xf [1], at.xf [2], mm, 0, pm, 0, vp, 0, px, 0);
      // Window coordinates are truncated to int. Their origin is the lower-left corner of the
      // viewport, as gluProject defines it.
      at.px = (int) px [0];
      at.py = (int) px [1];
    } 

  }
  
  public void displayChanged (GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged) {}
  
  public void keyTyped (KeyEvent key) {}
  public void keyPressed (KeyEvent key) {
    boolean centerFlag = false;
    int keyCode = key.getKeyCode(); 
    individualFlag = false;
    if (keyCode==KeyEvent.VK_I) {
        individualFlag = true;
        moveAll = false;
    }
    else if (keyCode==KeyEvent.VK_X) {
      superpositionFlag = true;
    }
    else if (keyCode==KeyEvent.VK_A && whichMod !=0) {
      moveAll = false;
    } 
    else if (keyCode==KeyEvent.VK_S) {
        // S and D are not exact inverses: 1.02 * 0.98 = 0.9996, so S then D leaves the separation
        // slightly smaller.
        stereoSep *= 1.02;
    }
    else if (keyCode==KeyEvent.VK_D) {
        stereoSep *= 0.98;
    }
    else if (keyCode==KeyEvent.VK_1)
      Display.rotateAroundX (deltaAngle);  
    else if (keyCode==KeyEvent.VK_2)
      Display.rotateAroundX (-deltaAngle);
    else if (keyCode==KeyEvent.VK_3)
      Display.rotateAroundY (deltaAngle);
    else if (keyCode==KeyEvent.VK_4)
      Display.rotateAroundY (-deltaAngle);
    else if (keyCode==KeyEvent.VK_5)
      Display.rotateAroundZ (deltaAngle);
    else if (keyCode==KeyEvent.VK_6)
      Display.rotateAroundZ (-deltaAngle);
    else if (!torsionFlag && keyCode==KeyEvent.VK_LEFT)
      Display.moveX (step);
    else if (!torsionFlag && keyCode==KeyEvent.VK_RIGHT)
      Display.moveX (-step); 
    else if (!torsionFlag && keyCode==KeyEvent.VK_UP)
      Display.moveY (-step); 
    else if (!torsionFlag && keyCode==KeyEvent.VK_DOWN)
      Display.moveY (step); 
    else if (torsionFlag && (keyCode==KeyEvent.VK_RIGHT)) {
          
      // atConn is cleared on every atom first, so only marks from the new bond selection remain.
      for (int n = 0; n< atom.size(); n++) {
        Atom at = atom.get(n);
        at.atConn = false;
      } 
      
      // Steps forward through bondList, wrapping from the last bond back to the first.
      int which = bondList.indexOf(actBond);
      if (which == bondList.size() - 1) {
        actBond = bondList.get(0);
      } else {
        actBond = bondList.get(which + 1);
      }
      
      // moveDir 1 keeps the stored at1..at4 order; any other value reverses it, which swaps which
      // side torsAtom3 lies on.
      if (moveDir == 1) {
        torsAtom1 = actBond.at1;
        torsAtom2 = actBond.at2;
        torsAtom3 = actBond.at3;
        torsAtom4 = actBond.at4;
      } else {
        torsAtom1 = actBond.at4;
        torsAtom2 = actBond.at3;
        torsAtom3 = actBond.at2;
        torsAtom4 = actBond.at1;
      }
      
      torsAtom2.atConn = true;
      torsAtom3.atConn = true;
      ringFlag = false;
      Geometry.connected (torsAtom3);
      transferToDisplay ();
      panel.display();
      
    } 
    else if (torsionFlag && (keyCode==KeyEvent.VK_LEFT)) {
          
      for (int n = 0; n< atom.size(); n++) {
        Atom at = atom.get(n);
        at.atConn = false;
      } 
      
      // Steps backward, wrapping from the first bond to the last.
      int which = bondList.indexOf(actBond);
      if (which == 0) {
        actBond = bondList.get(bondList.size() - 1);
      } else {
        actBond = bondList.get(which - 1);
      }
      
      if (moveDir == 1) {
        torsAtom1 = actBond.at1;
        torsAtom2 = actBond.at2;
        torsAtom3 = actBond.at3;
        torsAtom4 = actBond.at4;
      } else {
        torsAtom1 = actBond.at4;
        torsAtom2 = actBond.at3;
        torsAtom3 = actBond.at2;
        torsAtom4 = actBond.at1;
      }
      
      torsAtom2.atConn = true;
      torsAtom3.atConn = true;
      ringFlag = false;
      Geometry.connected (torsAtom3);
      transferToDisplay ();
      panel.display();
      
    } 
    else if (torsionFlag && (keyCode==KeyEvent.VK_DOWN)) {
          
      // Down flips moveDir between 1 and -1 and reselects the same bond in the other direction.
      if (moveDir == 1) {
        moveDir = -1;
      } else {
        moveDir = 1;  
      }
      
      for (int n = 0; n< atom.size(); n++) {
        Atom at = atom.get(n);
        at.atConn = false;
      } 
      
      if (moveDir == 1) {
        torsAtom1 = actBond.at1;
        torsAtom2 = actBond.at2;
        torsAtom3 = actBond.at3;
        torsAtom4 = actBond.at4;
      } else {
        torsAtom1 = actBond.at4;
        torsAtom2 = actBond.at3;
        torsAtom3 = actBond.at2;
        torsAtom4 = actBond.at1;
      }
      
      torsAtom2.atConn = true;
      torsAtom3.atConn = true;
      ringFlag = false;
      Geometry.connected (torsAtom3);
      transferToDisplay ();
      panel.display();
      
    }  
    else if (keyCode==KeyEvent.VK_ESCAPE) {
      
    	// Escape resets the title and the labels, and puts every atom back into the working set,
    	// whatever mode is active.
    	frame.setTitle (bioVersion);	
      
      findResFlag = false;
      workingSetFlag = false;
      residueLabel = false;
      zoneSelectFlag = false;
      labelAllFlag = false;
      for (int n = 0; n< atom.size(); n++) {
          Atom at = atom.get(n);
          at.nameFlag = false;
          at.typeFlag = false;
          at.chargeFlag = false;
          at.workingSet = true;
      }
     	
      // Only the first active mode in this else-if chain is ended. Any others stay set until a
      // later Escape.
      if (geometryFlag) {
        Geometry.geometryCalculate ();
        clickAtomFlag = false;
        geometryFlag = false;
        geometryInd = 0;
      }		
      else if (nonbondFlag) {
        clickAtomFlag = false;
        nonbondFlag = false;
        nonbondInd = 0;
      }		
      else if (torsionFlag) {
        clickBondFlag = false;
        torsionClick = false;
        torsionFlag = false;
        torsAtom1 = null;
        torsAtom2 = null;
        torsAtom3 = null;
        torsAtom4 = null;
      }  
      else if (labelFlag) {
        clickAtomFlag = false;
        labelFlag = false;
      }  
      else if (makeFlag) {
        clickAtomFlag = false;
        makeFlag = false;
        makeInd = 0;
      }  
      else if (breakFlag) {
        clickBondFlag = false;
        breakFlag = false;
      }     
      else if (hydrogenFlag) {
        clickAtomFlag = false;
        hydrogenFlag = false;
      }    
      else if (killAtomFlag) {
        clickAtomFlag = false;
        killAtomFlag = false;
      }
      else if (doubleBondFlag) {
        clickBondFlag = false;
        doubleBondFlag = false;
      }			
      else if (doubleBondWithHFlag) {
        clickBondFlag = false;
        doubleBondWithHFlag = false;
      }			
      else if (renameFlag) {
        clickAtomFlag = false;
        renameFlag = false;
      }		
      else if (bestFitFlag) {
        // The fit is applied before its flags are cleared. centerFlag then recenters and rescales
        // once the display is rebuilt.
        Geometry.calculateFit (true);
        clickAtomFlag = false;
        bestFitFlag = false;
        numFit = 0;
        centerFlag = true;
      }		
      else if (zoneRefinementFlag) {
        clickAtomFlag = false;
      }	
      else if (constraintFlag) {
        clickAtomFlag = false;
        constraintFlag = true;
      }  
      else if (changeFFTypeFlag) {
        clickAtomFlag = false;
        changeFFTypeFlag = false;
        
        frame.setTitle (bioVersion);
        
        for (int n = 0; n< atom.size(); n++) {
          Atom at = atom.get(n);
         	at.typeFlag = false;
        }
      }
      else if (minimizerFlag) {
        minimizerFlag = false;
      }  
    }
    // Runs for every key, including ones that change nothing, so display coordinates always
    // reflect the current rot, fix and dc.
    transferToDisplay ();
    if (centerFlag) {
    	// Centering must come after the rebuild, because the rebuild overwrites xf from the stored
    	// coordinates.
    	centerModel ();
    	// Dividing by 0.6 enlarges the scale, for example 1.0 becomes about 1.667.
    	modelScale /= 0.6;
    }
    panel.display();
  } 
  public void keyReleased (KeyEvent key) {
    int keyCode = key.getKeyCode();
    
    if (keyCode==KeyEvent.VK_I) {
      individualFlag = false;
      moveAll = true;
      transferToDisplay ();
      panel.display();
    }
  }
  
  @Override
  public void mouseEntered(MouseEvent e) {
  
  }

  @Override
  public void mouseExited(MouseEvent e) {
	  
  }
	
  @Override
  public void mousePressed(MouseEvent e) {
	  prevMouseX = e.getX();
	  prevMouseY = e.getY();
  }

  @Override
  public void mouseReleased(MouseEvent e) {
	  moveAll = true;
	  panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }
  
}
