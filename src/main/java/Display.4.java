import javax.media.opengl.GL2;
import javax.media.opengl.glu.GLU;
import javax.media.opengl.glu.GLUquadric;

/**
 * Renders molecule geometry through JOGL fixed-function OpenGL, and all of its state comes from
 * static fields on BioX.
 */
public class Display {
	/**
	 * One GLU instance is shared by every static draw call.
	 */
	private static GLU glu = new GLU();

/**
 * Draws stick bonds for every atom in BioX.atom, choosing colors and visible bonds by
 * BioX.displayType. It then draws bond-less atoms as small spheres when noConnFlag is set. It
 * needs a current GL context, and every shape is drawn between a push and pop of the modelview
 * matrix so the caller's transform is left as it was.
 */
private static void drawStickBonds(GL2 gl) {
	int ind, i, j;
	double[] midpoint;
	midpoint = new double[3];
	double dx, dy, dz, dr, dxy, alpha, beta;
	int which; // for individual molecule
	double cyl; // stick radius
	float r; // gray level for anaglyph
	
	// This is read once, so changing whichMod during a draw only affects the next frame.
	which = BioX.whichMod;
	// This is the stick radius in model units. Bond cylinders use 10 slices and 1 stack.
	cyl = 0.15;
	
	// With color material on, each glColor4f below sets both the ambient and diffuse material,
	// which is how every bond gets its color.
	gl.glColorMaterial(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE);
	gl.glEnable(GL2.GL_COLOR_MATERIAL);
	
	for (Atom at : BioX.atom) { 
		for (i = 0; i < at.nb; i++) {
			// A bond is dropped only when neither end is in the working set, so one member is
			// enough to draw it.
			if (BioX.workingSetFlag && !at.workingSet && !at.bond[i].workingSet) continue;	
			// Stereo mode 2 keeps only bonds with both ends left of halfWidth-5 pixels, and mode 3
			// only those with both ends right of halfWidth+5. A bond therefore never crosses the
			// 10-pixel band around the screen center. Example: with halfWidth 400, mode 2 keeps px
			// below 395 and mode 3 keeps px above 405.
			if (BioX.whichStereo == 2 && (at.px > (BioX.halfWidth-5.0f) ||  at.bond[i].px > (BioX.halfWidth-5.0f)))
				continue;
			if ( BioX.whichStereo == 3 && (at.px < (BioX.halfWidth+5.0f) ||  at.bond[i].px < (BioX.halfWidth+5.0f))) 
				continue;
			// avoid double drawing of bond, don't draw if not showing atom
			if (at.bond[i].atNum <= at.atNum || !at.showIt)
				continue;
			// displayType 0 draws every bond, 1 colors water and peptide bonds, 2 shows only an
			// alpha-carbon trace for peptides, and 3 draws only non-peptide atoms. Any other value
			// draws no bonds.
			if (BioX.displayType == 0) {	
				// gluCylinder extends along +z from the origin, so the bond vector is turned into
				// a length dr, a polar angle alpha from +z and an azimuth beta about z.
				dx = at.bond[i].xf[0] - at.xf[0];
				dy = at.bond[i].xf[1] - at.xf[1];
				dz = at.bond[i].xf[2] - at.xf[2];
				// dr is a divisor just below, so bonded atoms are expected to sit at distinct
				// positions.
				dr = Math.sqrt(dx*dx + dy*dy + dz*dz );
				dxy = Math.sqrt(dx*dx + dy*dy);
				alpha = Math.acos(dz/dr);
				// A bond parallel to z gives dx = dy = 0, and acos(0/0) would be NaN. Using 0.01
				// gives beta = 90 degrees, which is harmless because alpha is then 0 or 180
				// degrees and the z rotation only spins the cylinder about its own axis.
				if ( dxy == 0.0) dxy = 0.01;
				beta = Math.acos(dx/dxy);
			    // acos only returns 0 to pi, so the sign of dy is used to pick the lower
			    // half-plane. Example: dx = 1, dy = -1 gives acos(0.707) = 45 degrees, which
			    // becomes 315.
			    if (dy < 0.0) beta = 2*Math.PI - beta;
			    for (j = 0; j < 3; j++)
			    	midpoint[j] = (at.bond[i].xf[j] + at.xf[j] )/2.0;

			    // draw two conn bonds to atom singled out for torsion angle
			    boolean draw1 = false;
			    if (BioX.torsionFlag) {
			    	draw1 = testTorsionBond(at, at.bond[i]);
			    }
			    // A bond picked by the torsion test is drawn as one full-length cyan cylinder, and
			    // showTorsionAngleFlag is left set.
			    if (draw1) {
			    	BioX.showTorsionAngleFlag = true;
			    	if (BioX.anaglyphFlag) {
				    	ind = Display.findColor("cyan");
			    		// Anaglyph mode replaces the color with its luma gray (weights 0.299,
			    		// 0.587, 0.114) and forces alpha to 1. Example: pure green (0,1,0) becomes
			    		// gray 0.587.
			    		r = 0.299f*BioX.col[ind][0]+0.587f*BioX.col[ind][1]+0.114f*BioX.col[ind][2];
			    		gl.glColor4f(r, r, r, 1.0f);
				    } else {
				    	ind = Display.findColor("cyan");
				    	gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]); // cyan
				    }
			    	gl.glMatrixMode(GL2.GL_MODELVIEW);   
			    	gl.glPushMatrix();
				    gl.glTranslated(at.xf[0], at.xf[1], at.xf[2]);
				    // These act on the cylinder in reverse order: it is first tilted by alpha
				    // about y, which swings +z toward +x, and then turned by beta about z.
				    // Swapping the two calls would point every bond the wrong way.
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
				    // This reuses the last quadric; only the position changes, so the far end gets
				    // the same cap.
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
			    
			    	// Each half is its own cylinder of length dr/2. The first starts at at and
			    	// uses at's color, with a sphere capping that end.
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
				    // The second half starts at the midpoint with the same rotation, in the
				    // partner's color, so the two halves meet exactly. The sphere after the pop
				    // caps the partner's end.
				    gl.glTranslated(midpoint[0], midpoint[1], midpoint[2]);
				    gl.glRotated(Math.toDegrees(beta), 0.0f, 0.0f, 1.0f);
				    gl.glRotated(Math.toDegrees(alpha), 0.0f, 1.0f, 0.0f);
				    objSphere = glu.gluNewQuadric();
                    glu.gluCylinder(objSphere, cyl, cyl, dr/2.0, 10, 1);
                    gl.glPopMatrix();
                    // The matrix mode is still modelview here, so only the push is repeated.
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
			    
			    // Water-to-water bonds always draw blue at full length, and torsion highlighting
			    // is not checked for them.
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
				// Water and non-peptide atoms draw as in the default mode. Peptide atoms draw
				// nothing here except from alpha carbons.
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
				// Peptide atoms are skipped entirely in this mode.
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
	if (BioX.noConnFlag) {
		for (Atom at : BioX.atom) {
		 	// These atoms need workingSet even when workingSetFlag is off, unlike the bonds above.
		 	if (at.atNoBond && at.showIt && at.workingSet) {
		 		if (BioX.whichStereo == 2 && at.px > (BioX.halfWidth-5.0f)) continue;
		 		if (BioX.whichStereo == 3 && at.px < (BioX.halfWidth+5.0f)) continue;
		 		// The slice bounds are exclusive, so an atom exactly on sliceMin or sliceMax is
		 		// not drawn. The slice and individual filters apply only to bond-less atoms in
		 		// this method.
		 		if (BioX.sliceFlag) {
		 			if (at.xf[2] < BioX.sliceMax && at.xf[2] > BioX.sliceMin)
		 				flag1 = true;
		 			else flag1 = false;
		 		}
		 		// which == 0 means all parts. Otherwise only atoms whose atPart matches are drawn.
		 		if (flag1 && (!BioX.individualFlag || which==0 || which==at.atPart)) {
		 			// draw a small sphere for the atom
	 				gl.glColorMaterial(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE);
	 				gl.glEnable(GL2.GL_COLOR_MATERIAL);
	 				// Lighting is turned on here and stays on after the method returns.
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
	 				// Radius 0.2 is larger than the 0.15 stick radius, so a lone atom still shows
	 				// next to nearby sticks.
	 				glu.gluSphere(objSphere, 0.2, 10, 10);
	 				gl.glPopMatrix();
	 			} // end individual flag
		 	} // end flag	
		} // end atom	at loop
	} // end nocon flag loop
	        
} // end drawstickbonds

} // end Display Class
