import javax.media.opengl.GL2;
import javax.media.opengl.glu.GLU;
import javax.media.opengl.glu.GLUquadric;

public class Display{
	
	private static GLU glu = new GLU();
	// When set, the next exocyclic double bond line is drawn dashed
	static boolean stippleFlag = false;

	private static void drawNonbonded(GL2 gl){
		// Lighting is off so glColor sets the line colour directly. It is switched back on at the
		// end whatever it was before.
		gl.glDisable(GL2.GL_LIGHTING);
		gl.glLineWidth(BioX.nonbondLineWidth);
	    // A stipple factor of 2 repeats each pattern bit over two pixels.
	    gl.glLineStipple(2, (short) 0xAAAA);
		gl.glEnable(GL2.GL_LINE_STIPPLE);
		gl.glEnable(GL2.GL_LINE_SMOOTH);
		gl.glBegin(GL2.GL_LINES);
		if(BioX.anaglyphFlag){
			// luminance of the color, so anaglyph stereo shows gray
			float gray = 0.299f*BioX.col[BioX.nonbondColorIndex][0] + 
				0.587f*BioX.col[BioX.nonbondColorIndex][1] + 0.114f*BioX.col[BioX.nonbondColorIndex][2];
	  		// Alpha is forced to 1 in anaglyph mode.
	  		gl.glColor4f(gray,gray,gray,1.0f);
	  	}
	  	else{
	  		int ind = BioX.nonbondColorIndex;
	  		gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
	  	}
		for(int n=0; n<BioX.nonbondList.size(); n++){
			PairList bl = BioX.nonbondList.get(n);
			// Pair atom numbers are 1-based, so 1 is subtracted to index BioX.atom.
			Atom at1 = BioX.atom.get(bl.nat1-1);
			Atom at2 = BioX.atom.get(bl.nat2-1);
			if(BioX.workingSetFlag && !(at1.workingSet && at2.workingSet))
				continue;
			// in side-by-side stereo skip atoms outside the current half of the view
			if(BioX.whichStereo == 2 ? (at1.px > BioX.halfWidth - 5 || at2.px > BioX.halfWidth - 5) :
				BioX.whichStereo == 3 ? at1.px < BioX.halfWidth + 5 || at2.px < BioX.halfWidth + 5 : false)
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
	
	private static void drawRotCenter(GL2 gl){
	 	double radius = 0.2;
	 	Atom at = BioX.rotCenter;
	 	// The early return comes before any matrix push or colour-material change, so nothing is
	 	// left to undo.
	 	if(BioX.whichStereo == 2 ? at.px > BioX.halfWidth - 5 :
	 		BioX.whichStereo == 3 ? at.px < BioX.halfWidth + 5 : false)
	 		return;
	 	// With colour material on diffuse, the glColor below feeds the lit sphere's diffuse
	 	// colour. It stays enabled after this method.
	 	gl.glColorMaterial(GL2.GL_FRONT_AND_BACK, GL2.GL_DIFFUSE);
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
	 	glu.gluSphere(objSphere, radius, 10, 10);
	 	gl.glPopMatrix();
	}
	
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
			Atom at1 = BioX.atom.get(hb.nat1-1);
			Atom at2 = BioX.atom.get(hb.nat2-1);
			if(BioX.workingSetFlag && !(at1.workingSet && at2.workingSet))
				continue;
			if(BioX.whichStereo == 2 ? at1.px > BioX.halfWidth - 5  || at2.px > BioX.halfWidth - 5 :
				BioX.whichStereo == 3 ? at1.px < BioX.halfWidth + 5 || at2.px < BioX.halfWidth + 5 : false)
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
			if(BioX.whichStereo == 2 ? at.px > BioX.halfWidth - 5 :
				BioX.whichStereo == 3 ? at.px < BioX.halfWidth + 5 : false)
				continue;
			if(at.nhev > 0 && at.showIt){
				// The colour is chosen per atom inside glBegin/glEnd, which OpenGL allows between
				// vertices.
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
				// xlpv must hold at least nlpv rows. Each lone-pair vector is a separate line from
				// the atom.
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
		// Unlike the other line passes, this loop has no working-set filter. Only the from-atom is
		// stereo-checked, not atFitTo.
		for(int n=0; n<BioX.atom.size(); n++){
			Atom at = BioX.atom.get(n);
			if(BioX.whichStereo == 2 ? at.px > BioX.halfWidth - 5 :
				BioX.whichStereo == 3 ? at.px < BioX.halfWidth + 5 : false)
				continue;
			if(at.atFitFrom && at.atFitTo != null){
				gl.glVertex3d(at.xf[0], at.xf[1], at.xf[2]);
				gl.glVertex3d(at.atFitTo.xf[0], at.atFitTo.xf[1], at.atFitTo.xf[2]);
			}
		}
		gl.glEnd();
		gl.glDisable(GL2.GL_LINE_STIPPLE);
		gl.glEnable(GL2.GL_LIGHTING);
	}
	
	private static void drawDoubleBond(GL2 gl, Atom at1, Atom at2,
	  	boolean ringFlag){
		int i, k, m;
		Atom at3;
		if(ringFlag){
			// draw the second line inside the ring, using a neighbouring ring bond as reference
	 		for(k=0; k<at1.nb; k++){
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
	 		// Only bond order codes 1, 5 and 8 count, as 1, 2 and 3. Any other code adds nothing.
	 		// Example: one code-5 bond plus three code-1 bonds gives 5.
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
	  	 	if(at1.element == 15 && sumbo == 6) stippleFlag = true;
	  	 	if(at1.element == 6 && at1.nb == 3 &&
	  			at1.bond[0].element == 7 && at1.bond[1].element == 7 &&
	  			at1.bond[2].element == 7) stippleFlag = true;
	  			if(at1.element == 6 && sumbo == 5) stippleFlag = true;
	  	 	// The first neighbour other than at2 sets the side. If at2 is the only neighbour,
	  	 	// nothing is drawn and stippleFlag stays set until the next exocyclic line.
	  	 	for(i=0; i<at1.nb; i++){
	  			if(at1.bond[i] != at2){
	  				drawExoBondLine(gl, at1, at2, at1.bond[i]);
	  				return;
	  			}
	  	 	}
	 	}
  	}
	
	/**
	 * The second line is offset 0.12 toward at3, into the ring, and shortened by 0.12 at both
	 * ends. For a 1.4 bond, dist becomes 0.58 and the drawn line is 1.16 long.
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
		normalize(v1);
		k = 0;
		for(i=0; i<3; i++){
			v2[k] = pt3[k] - at1.xf[k]; k++;
		}
		normalize(v2);
		// v3 is zero when at3 lies on the bond line, leaving no plane to offset within.
		vectProd(v1, v2, v3);
		normalize(v3);
		// v1 x (v1 x v2) is minus the part of v2 perpendicular to the bond. So v4 points away from
		// at3, and -v4 in v5 points toward it.
		vectProd(v1, v3, v4);
		normalize(v4);
		k = 0;
		for(i=0; i<3; i++){
			v5[k] = -v4[k] + v1[k]; k++;
		}
		k = 0;
		for(i=0; i<3; i++){
			v6[k] = at1.xf[k] + 0.12*v5[k]; k++;
		}
		ind = at1.atCol;
		// Each vertex takes its own atom's colour: at1's at the start, at2's at the end.
		gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
		double dist = 
			Math.sqrt(Math.pow(at1.xf[0] - midpoint[0], 2.)
			+ Math.pow(at1.xf[1] - midpoint[1], 2.) + 
			Math.pow(at1.xf[2] - midpoint[2], 2.));
		dist = dist - 0.12;
		k = 0;
		for(i=0; i<3; i++){
			// v8 ends 0.12 short of at2 along the bond, matching the 0.12 start offset along v1 in
			// v6.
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
	 * The second line is offset 0.12 to the side away from at3 and shortened only at the at1 end.
	 * It goes from at1 + 0.12*(v4 + v1) to the point level with at2. For a 1.4 bond the drawn line
	 * is 1.28 long. stippleFlag is consumed and cleared here.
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
			v5[k] = v4[k] + v1[k]; k++;
		}
		k = 0;
		for(i=0; i<3; i++){
			v6[k] = at1.xf[k] + 0.12*v5[k]; k++;
		}
		ind = at1.atCol;
		gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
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
		// dist is shortened only after v7 is built, so v8 reaches at2's level and only the start
		// end is pulled in.
		dist = dist - 0.12;
		k = 0;
		for(i=0; i<3; i++){
			v8[k] = v1[k]*dist + v7[k]; k++;
		}
		gl.glVertex3d(v8[0], v8[1], v8[2]);
		gl.glEnd();
		stippleFlag = false;
		gl.glDisable(GL2.GL_LINE_STIPPLE);
  	}
	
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
	  	gl.glBegin(GL2.GL_LINES);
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
	   	gl.glBegin(GL2.GL_LINES);
	  	gl.glVertex3d(v4[0], v4[1], v4[2]);
	  	ind = at1.atCol;
	  	gl.glColor4f(BioX.col[ind][0], BioX.col[ind][1], BioX.col[ind][2], BioX.col[ind][3]);
	  	gl.glBegin(GL2.GL_LINES);
	  	gl.glVertex3d(v3[0], v3[1], v3[2]);
  		gl.glEnd();
  	}
	
	private static void bumpCheck(GL2 gl){
		gl.glDisable(GL2.GL_LIGHTING);
	 	gl.glLineWidth(2.0f);
	    gl.glLineStipple(2, (short) 0xAAAA);
		gl.glEnable(GL2.GL_LINE_STIPPLE);
		gl.glEnable(GL2.GL_LINE_SMOOTH);
	 	gl.glBegin(GL2.GL_LINES);
	 	for(int n=0; n<BioX.atom.size(); n++){
	  		Atom at1 = BioX.atom.get(n);
	  		// Starting at n+1 tests each unordered pair once and never pairs an atom with itself.
	  		// The cost grows with the square of the atom count.
	  		for(int m=n+1; m<BioX.atom.size(); m++){
	  			Atom at2 = BioX.atom.get(m);
	  			if(at1.isPeptide && at2.isPeptide) continue;
	  			// Atoms sharing the same atOrigNum are never checked against each other.
	  			if(at1.atOrigNum.equals(at2.atOrigNum)) continue;
				if(BioX.whichStereo == 2 ? at1.px > BioX.halfWidth - 5  || at2.px > BioX.halfWidth - 5 :
					BioX.whichStereo == 3 ? at1.px < BioX.halfWidth + 5 || at2.px < BioX.halfWidth + 5 : false)
					continue;
				if(at1.showIt && at2.showIt){
				  	double d = Geometry.distance(at1, at2);
				  	// red: severe clash, yellow: moderate, green: slight overlap of van der Waals radii
				  	double d2crit1 = (at1.atVdWRad + at2.atVdWRad)*BioX.bumpFact;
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
	
	
}
