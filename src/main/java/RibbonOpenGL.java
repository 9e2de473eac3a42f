/*
 * Renders a protein model with fixed-function OpenGL calls on a GL2 context passed in by the
 * caller. Coil tubes, helix ribbons and strand arrows are built from precomputed segment lists
 * held in static BioX fields. The CA backbone is drawn as a line, with spheres marking its first
 * and last atoms, and non-peptide atoms are drawn as ball-and-stick with larger spheres for
 * metals. Every method is static, only reads BioX state, and must run while the context is
 * current. Colours are rows of BioX.col chosen by index, and several methods leave GL state such
 * as colour material, lighting and line width changed.
 */
import java.util.ArrayList;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.fixedfunc.GLMatrixFunc;
import javax.media.opengl.glu.GLU;
import javax.media.opengl.glu.GLUquadric;

public class RibbonOpenGL 
{
	
	//class attributes
	private static GLU glu = new GLU();

	
   /**------------------------------------------------------------------------------------
    * 
    *  Generate a geometric representation for a coil secondary structure fragment
    * 	in the protein backbone.
    *  
    *------------------------------------------------------------------------------------
    */
	
	public static void openGLCoil(GL2 gl)
	{

		Vector normal = new Vector();
		
		// A null list means nothing is drawn; an empty array just skips the fragment loop.
		if (BioX.coilList == null) return;
		
		//let the current color drive the diffuse material
		gl.glColorMaterial (GL.GL_FRONT_AND_BACK, GL2.GL_DIFFUSE);
        // glColorMaterial is set before it is enabled, so the glColor4f calls below feed the
        // diffuse term on both faces.
        gl.glEnable (GL2.GL_COLOR_MATERIAL); 
		
		//set color
		if (BioX.anaglyphFlag)
        {
			int color = BioX.coilColorIndex;
			// Grey comes from the luma weights 0.299, 0.587 and 0.114 applied to the table's RGB;
			// for example pure red (1,0,0) gives 0.299. Alpha is forced to 1 instead of the
			// table's alpha.
			float bw = 0.299f * BioX.col[color][0] + 0.587f * BioX.col[color][1] + 0.114f * BioX.col[color][2];
			gl.glColor4f(bw,bw,bw,1f);
        }
			else 
			{
				int color = BioX.coilColorIndex;
				gl.glColor4f(BioX.col[color][0],BioX.col[color][1],
						BioX.col[color][2],BioX.col[color][3]);
			}
		
		
		
		// Each array entry is one coil fragment whose segments carry a square cross-section with
		// corners p1 to p4, normals n1 to n4 and a centre point p. The fragment is drawn as a
		// closed four-sided tube with a cap at each end.
		for (int ind = 0; ind < BioX.coilList.length; ind++)
		{
			ArrayList<CoilSegment> temp = BioX.coilList[ind];
			
			//first, draw end
			gl.glBegin(GL2.GL_QUADS);
				// The start cap normal comes from the difference of the first two centre points,
				// so every fragment needs at least two segments or get(1) throws.
				normal = RibbonGeometry.vectorDifference(temp.get(0).p, temp.get(1).p);
				RibbonGeometry.vectorNormalize(normal);
				gl.glNormal3d(normal.x, normal.y, normal.z);
				CoilSegment cs = temp.get(0);
				// Corners are listed p4 to p1 here and p1 to p4 on the end cap, so the two caps
				// wind in opposite directions.
				gl.glVertex3d(cs.p4.x, cs.p4.y, cs.p4.z);
				gl.glVertex3d(cs.p3.x, cs.p3.y, cs.p3.z);
				gl.glVertex3d(cs.p2.x, cs.p2.y, cs.p2.z);
				gl.glVertex3d(cs.p1.x, cs.p1.y, cs.p1.z);
			gl.glEnd();
			
			// The four strips wrap the tube one face at a time: p1-p2, p2-p3, p3-p4 and p4-p1.
			// Each strip alternates the two corners of every segment, so consecutive segments join
			// into quads, and per-vertex normals shade the tube smoothly.
			gl.glBegin(GL.GL_TRIANGLE_STRIP);
			
			for (int slot = 0; slot < temp.size(); slot++)
			{
				cs = temp.get(slot);
				gl.glNormal3d(cs.n1.x, cs.n1.y, cs.n1.z);
				gl.glVertex3d(cs.p1.x, cs.p1.y, cs.p1.z);

				gl.glNormal3d(cs.n2.x, cs.n2.y, cs.n2.z);
				gl.glVertex3d(cs.p2.x, cs.p2.y, cs.p2.z);
			}
			gl.glEnd();
			
			gl.glBegin(GL.GL_TRIANGLE_STRIP);
			
			for (int slot = 0; slot < temp.size(); slot++)
			{
				cs = temp.get(slot);
				gl.glNormal3d(cs.n2.x, cs.n2.y, cs.n2.z);
				gl.glVertex3d(cs.p2.x, cs.p2.y, cs.p2.z);

				gl.glNormal3d(cs.n3.x, cs.n3.y, cs.n3.z);
				gl.glVertex3d(cs.p3.x, cs.p3.y, cs.p3.z);
			}
			gl.glEnd();
			
			gl.glBegin(GL.GL_TRIANGLE_STRIP);
			
			for (int slot = 0; slot < temp.size(); slot++)
			{
				cs = temp.get(slot);
				gl.glNormal3d(cs.n3.x, cs.n3.y, cs.n3.z);
				gl.glVertex3d(cs.p3.x, cs.p3.y, cs.p3.z);

				gl.glNormal3d(cs.n4.x, cs.n4.y, cs.n4.z);
				gl.glVertex3d(cs.p4.x, cs.p4.y, cs.p4.z);
			}
			gl.glEnd();
			
			gl.glBegin(GL.GL_TRIANGLE_STRIP);
			
			for (int slot = 0; slot < temp.size(); slot++)
			{
				cs = temp.get(slot);
				gl.glNormal3d(cs.n4.x, cs.n4.y, cs.n4.z);
				gl.glVertex3d(cs.p4.x, cs.p4.y, cs.p4.z);

				gl.glNormal3d(cs.n1.x, cs.n1.y, cs.n1.z);
				gl.glVertex3d(cs.p1.x, cs.p1.y, cs.p1.z);
			}
			gl.glEnd();
			
			//draw bottom
			gl.glBegin(GL2.GL_QUADS);
				// The end cap normal uses the last two centre points in the same way as the start
				// cap.
				normal = RibbonGeometry.vectorDifference(temp.get(temp.size()-1).p, temp.get(temp.size()-2).p);
				RibbonGeometry.vectorNormalize(normal);
				gl.glNormal3d(normal.x, normal.y, normal.z);
			    cs = temp.get(temp.size()-1);
				gl.glVertex3d(cs.p1.x, cs.p1.y, cs.p1.z);
				gl.glVertex3d(cs.p2.x, cs.p2.y, cs.p2.z);
				gl.glVertex3d(cs.p3.x, cs.p3.y, cs.p3.z);
				gl.glVertex3d(cs.p4.x, cs.p4.y, cs.p4.z);
			gl.glEnd();
		}
	}
	
	
	//-------------------------------------------------------------------------------------------------
	

	
   /**------------------------------------------------------------------------------------
    * 
    *  Generate a geometric representation for an alpha helix fragment
    * 	in the protein backbone.
    *  
    *------------------------------------------------------------------------------------
    */
	
	public static void openGLHelix(GL2 gl)
	{
		
		if (BioX.helixList == null) return;
		
		//let the current color drive the diffuse material
		gl.glColorMaterial (GL.GL_FRONT_AND_BACK, GL2.GL_DIFFUSE);
        gl.glEnable (GL2.GL_COLOR_MATERIAL); 
		
        
      //set color
		if (BioX.anaglyphFlag)
        {
			int color = BioX.helixColorIndex;
			float bw = 0.299f * BioX.col[color][0] + 0.587f * BioX.col[color][1] + 0.114f * BioX.col[color][2];
			gl.glColor4f(bw,bw,bw,1f);
        }
			else 
			{
				int color = BioX.helixColorIndex;
				gl.glColor4f(BioX.col[color][0],BioX.col[color][1],
						BioX.col[color][2],BioX.col[color][3]);
			}
		
        
		// Helix fragments are single-sided ribbons. Each segment supplies two edge points and one
		// normal shared by both, and alternating p1 and p2 along the list makes one strip; an
		// empty fragment emits an empty begin/end pair.
		for (int ind = 0; ind < BioX.helixList.length; ind++)
		{
			ArrayList<HelixSegment> temp = BioX.helixList[ind];
			
			gl.glBegin(GL.GL_TRIANGLE_STRIP);
			
			for (int slot = 0; slot < temp.size(); slot++)
			{
				HelixSegment hs = temp.get(slot);
				
				gl.glNormal3d(hs.n.x, hs.n.y, hs.n.z);
				gl.glVertex3d(hs.p1.x, hs.p1.y, hs.p1.z);
				gl.glVertex3d(hs.p2.x, hs.p2.y, hs.p2.z);
			
			}
			gl.glEnd();
		
		}
	}
	
		//-------------------------------------------------------------------------------------------------
	

	
	   /**------------------------------------------------------------------------------------
	    * 
	    *  Generate a geometric representation for an beta strand fragment
	    * 	in the protein backbone.
	    *  
	    *------------------------------------------------------------------------------------
	    */
		
	public static void openGLStrand(GL2 gl)
	{
			
		int tsize = 0;
		// Any value of zero or above, including 0.0, adds the back face, the back of the arrowhead
		// and the edge walls; only a negative thickness draws a single face.
		boolean thickness = BioX.strandthickness >= 0.0;
		
			if (BioX.strandList == null) return;
			
			//let the current color drive the diffuse material
			gl.glColorMaterial (GL.GL_FRONT_AND_BACK, GL2.GL_DIFFUSE);
	        gl.glEnable (GL2.GL_COLOR_MATERIAL); 
			
	      //set color
			if (BioX.anaglyphFlag)
	        {
				int color = BioX.strandColorIndex;
				float bw = 0.299f * BioX.col[color][0] + 0.587f * BioX.col[color][1] + 0.114f * BioX.col[color][2];
				gl.glColor4f(bw,bw,bw,1f);
	        }
				else 
				{
					int color = BioX.strandColorIndex;
					gl.glColor4f(BioX.col[color][0],BioX.col[color][1],
							BioX.col[color][2],BioX.col[color][3]);
				}
			
	       
			// Each strand needs at least four segments: the body uses slots 0 to tsize-4 and the
			// arrowhead uses the last four. With tsize 10, the body strips cover slots 0 to 6, the
			// arrowhead back part uses 6, 7 and 8, and the tip ends at 9.
			for (int ind = 0; ind < BioX.strandList.length; ind++)
			{
				ArrayList<StrandSegment> temp = BioX.strandList[ind];
				tsize = temp.size();
				
				//draw the body up to the arrowhead
				//first side
				gl.glBegin(GL.GL_TRIANGLE_STRIP);
				
				for (int slot = 0; slot < tsize-3; slot++)
				{
					StrandSegment ss = temp.get(slot);
					
					// The front face spans corners p1 and p4 and is lit with n1; the back face
					// below spans p3 and p2 and is lit with n3.
					gl.glNormal3d(ss.n1.x, ss.n1.y, ss.n1.z);
					gl.glVertex3d(ss.p1.x, ss.p1.y, ss.p1.z);
					gl.glVertex3d(ss.p4.x, ss.p4.y, ss.p4.z);
				
				}
				gl.glEnd();
				
				if (thickness)
				{	//other side
					gl.glBegin(GL.GL_TRIANGLE_STRIP);
					
					for (int slot = 0; slot < tsize-3; slot++)
					{
						StrandSegment ss = temp.get(slot);
						
						gl.glNormal3d(ss.n3.x, ss.n3.y, ss.n3.z);
						gl.glVertex3d(ss.p3.x, ss.p3.y, ss.p3.z);
						gl.glVertex3d(ss.p2.x, ss.p2.y, ss.p2.z);
					
					}
					gl.glEnd();
				}
			
				//--------------------------------------------------------------------------------------------
				// arrowhead, built from the last four segments
				//-----------------------------------------------------------------------------------------------
				//first side-back part
		
				StrandSegment ss = temp.get(tsize-3);
				
				// A six-vertex strip (four triangles) visits p1 and then p4 of segments tsize-3,
				// tsize-4 and tsize-2. It fills the front of the arrowhead's back part where it
				// meets the body at tsize-4.
				gl.glBegin(GL.GL_TRIANGLE_STRIP);
				
				gl.glNormal3d(ss.n1.x, ss.n1.y, ss.n1.z);
				gl.glVertex3d(ss.p1.x,ss.p1.y,ss.p1.z);

				ss = temp.get(tsize-4);
				
				gl.glVertex3d(ss.p1.x, ss.p1.y, ss.p1.z);
				
				ss = temp.get(tsize-2);

				gl.glNormal3d(ss.n1.x, ss.n1.y, ss.n1.z);
				gl.glVertex3d(ss.p1.x,ss.p1.y,ss.p1.z);
				ss = temp.get(tsize-4);
				gl.glNormal3d(ss.n1.x, ss.n1.y, ss.n1.z);
				gl.glVertex3d(ss.p4.x,ss.p4.y,ss.p4.z);
				
				ss = temp.get(tsize-2);
				gl.glNormal3d(ss.n1.x, ss.n1.y, ss.n1.z);
				gl.glVertex3d(ss.p4.x,ss.p4.y,ss.p4.z);
				
				ss = temp.get(tsize-3);
				gl.glNormal3d(ss.n1.x, ss.n1.y, ss.n1.z);

				gl.glVertex3d(ss.p4.x,ss.p4.y,ss.p4.z);
				
				gl.glEnd();
				
				if (thickness)
				{	//other side
					ss = temp.get(tsize-3);
					// Same vertex pattern on the back face, with p3 in place of p1, p2 in place of
					// p4, and n3 normals.
					gl.glBegin(GL.GL_TRIANGLE_STRIP);
					
					gl.glNormal3d(ss.n3.x, ss.n3.y, ss.n3.z);
					
					gl.glVertex3d(ss.p3.x, ss.p3.y, ss.p3.z);
					
					ss = temp.get(tsize-4);
					
					gl.glVertex3d(ss.p3.x, ss.p3.y, ss.p3.z);
					
					ss = temp.get(tsize-2);

					gl.glNormal3d(ss.n3.x, ss.n3.y, ss.n3.z);
					gl.glVertex3d(ss.p3.x, ss.p3.y, ss.p3.z);

					ss = temp.get(tsize-4);
					gl.glNormal3d(ss.n3.x, ss.n3.y, ss.n3.z);
					gl.glVertex3d(ss.p2.x, ss.p2.y, ss.p2.z);

					ss = temp.get(tsize-2);
					gl.glNormal3d(ss.n3.x, ss.n3.y, ss.n3.z);

					gl.glVertex3d(ss.p2.x, ss.p2.y, ss.p2.z);

					ss = temp.get(tsize-3);
					gl.glNormal3d(ss.n3.x, ss.n3.y, ss.n3.z);

					gl.glVertex3d(ss.p2.x,ss.p2.y,ss.p2.z);
					gl.glEnd();
				}		
				//---------------------------------------------------------------------------------------
				//arrow tip
				
				ss = temp.get(tsize-2);
				// The tip is one triangle from the p1-p4 edge of segment tsize-2 to the single
				// point p1 of the last segment.
				gl.glBegin(GL.GL_TRIANGLES);
				
				gl.glNormal3d(ss.n1.x, ss.n1.y, ss.n1.z);
				gl.glVertex3d(ss.p1.x,ss.p1.y,ss.p1.z);
				gl.glVertex3d(ss.p4.x,ss.p4.y,ss.p4.z);

				ss = temp.get(tsize-1);
				gl.glNormal3d(ss.n1.x, ss.n1.y, ss.n1.z);
				gl.glVertex3d(ss.p1.x,ss.p1.y,ss.p1.z);
		
				gl.glEnd();
				
				if (thickness)
				{
					ss = temp.get(tsize-2);
					// The back-face tip closes on p2 of the last segment and takes that segment's
					// n2 normal rather than n3.
					gl.glBegin(GL.GL_TRIANGLES);
					
					gl.glNormal3d(ss.n3.x, ss.n3.y, ss.n3.z);
					gl.glVertex3d(ss.p3.x,ss.p3.y,ss.p3.z);
					gl.glVertex3d(ss.p2.x,ss.p2.y,ss.p2.z);

					ss = temp.get(tsize-1);
					gl.glNormal3d(ss.n2.x, ss.n2.y, ss.n2.z);
					gl.glVertex3d(ss.p2.x,ss.p2.y,ss.p2.z);
			
					gl.glEnd();
				}
			
			
				//-----------------------------------------------------------------------------------------------
				// with thickness, close the edges between the two faces
				//-----------------------------------------------------------------------------------------------
				//start cap first
				
				if (thickness)
				{
		
					Vector dir1 = new Vector();
					Vector dir2 = new Vector();
					Vector normal = new Vector();
					Vector normal2 = new Vector();
					
					ss = temp.get(0);
		
					// The start wall normal is the normalized cross product of the differences p3
					// with p2 and p1 with p2 on the first cross-section.
					dir1 = RibbonGeometry.vectorDifference(ss.p3,ss.p2);
					dir2 = RibbonGeometry.vectorDifference(ss.p1,ss.p2);
					normal = RibbonGeometry.crossProduct(dir1, dir2);
					RibbonGeometry.vectorNormalize(normal);
					
					// The four vertices p1, p2, p4, p3 in strip order make one quad that closes
					// the start of the slab.
					gl.glBegin(GL.GL_TRIANGLE_STRIP);
					
					gl.glNormal3d(normal.x, normal.y, normal.z);
					gl.glVertex3d(ss.p1.x, ss.p1.y, ss.p1.z);
					gl.glVertex3d(ss.p2.x, ss.p2.y, ss.p2.z);
					gl.glVertex3d(ss.p4.x, ss.p4.y, ss.p4.z);
					gl.glVertex3d(ss.p3.x, ss.p3.y, ss.p3.z);
					
					gl.glEnd();
					
					//edges along the body
					//from the beginning
					gl.glBegin(GL.GL_TRIANGLE_STRIP);
					
					// Side walls along the body use p2/p1 with n2 on one edge and p4/p3 with n4 on
					// the other. They cover the same slots as the body faces, so their ends meet.
					for (int slot = 0; slot <tsize-3; slot++)
					{
						ss = temp.get(slot);
						gl.glNormal3d(ss.n2.x, ss.n2.y, ss.n2.z);
						gl.glVertex3d(ss.p2.x, ss.p2.y, ss.p2.z);
						gl.glVertex3d(ss.p1.x, ss.p1.y, ss.p1.z);
					}
						
					gl.glEnd();
					
					//other side
					gl.glBegin(GL.GL_TRIANGLE_STRIP);
					
					for (int slot = 0; slot < tsize-3; slot++)
					{
						ss = temp.get(slot);
						gl.glNormal3d(ss.n4.x, ss.n4.y, ss.n4.z);	
						gl.glVertex3d(ss.p4.x,ss.p4.y,ss.p4.z);
						gl.glVertex3d(ss.p3.x,ss.p3.y,ss.p3.z);
					}
						
					gl.glEnd();
					
					//edges of the arrowhead
					
					ss = temp.get(tsize-3);
					StrandSegment ss2 = temp.get(tsize-4); 

		      	    // One flat normal serves the arrowhead shoulder, crossed from the two
		      	    // diagonals p3-p1 and p4-p2 of segment tsize-3.
		      	    dir1 = RibbonGeometry.vectorDifference(ss.p3, ss.p1);
					dir2 = RibbonGeometry.vectorDifference(ss.p4, ss.p2);
					normal = RibbonGeometry.crossProduct(dir1, dir2);
					RibbonGeometry.vectorNormalize(normal);
					
					// Twelve vertices give four triangles. Two fill the step between the p1-p2
					// edges of tsize-4 and tsize-3, and two fill the step between their p3-p4
					// edges.
					gl.glBegin(GL.GL_TRIANGLES);
					
					//side
					gl.glNormal3d(normal.x, normal.y, normal.z);
					gl.glVertex3d(ss.p1.x,ss.p1.y,ss.p1.z);
					gl.glVertex3d(ss.p2.x,ss.p2.y,ss.p2.z);
					gl.glVertex3d(ss2.p1.x,ss2.p1.y,ss2.p1.z);
					gl.glVertex3d(ss2.p1.x,ss2.p1.y,ss2.p1.z);
					gl.glVertex3d(ss.p2.x,ss.p2.y,ss.p2.z);
					gl.glVertex3d(ss2.p2.x,ss2.p2.y,ss2.p2.z);
					gl.glVertex3d(ss.p3.x,ss.p3.y,ss.p3.z);
					gl.glVertex3d(ss.p4.x,ss.p4.y,ss.p4.z);
					gl.glVertex3d(ss2.p3.x,ss2.p3.y,ss2.p3.z);
					gl.glVertex3d(ss2.p3.x,ss2.p3.y,ss2.p3.z);
					gl.glVertex3d(ss.p4.x,ss.p4.y,ss.p4.z);
					gl.glVertex3d(ss2.p4.x,ss2.p4.y,ss2.p4.z);
					
					gl.glEnd();
					
					// now do end sides
					ss = temp.get(tsize-2);
					ss2 = temp.get(tsize-1);
			       	    // normal2 is computed for the tsize-2 to tsize-1 wedge before normal is
			       	    // computed for tsize-3 to tsize-2. The strip below blends from normal to
			       	    // normal2, and the next strip reuses normal2, so these steps must keep
			       	    // this order.
			       	    dir1 = RibbonGeometry.vectorDifference(ss2.p1, ss.p2);

					dir2 = RibbonGeometry.vectorDifference(ss2.p2, ss.p1);
					normal2 = RibbonGeometry.crossProduct(dir1, dir2);
					RibbonGeometry.vectorNormalize(normal2);
					
					ss = temp.get(tsize-3);
					ss2 = temp.get(tsize-2);

			       	    dir1 = RibbonGeometry.vectorDifference(ss2.p1, ss.p2);
					dir2 = RibbonGeometry.vectorDifference(ss2.p2, ss.p1);
					normal = RibbonGeometry.crossProduct(dir1, dir2);
					RibbonGeometry.vectorNormalize(normal);
					
					// The wall on the p1-p2 edge from tsize-3 to tsize-2 blends normal into
					// normal2. The next strip continues from tsize-2 to the tip using normal2
					// alone.
					gl.glBegin(GL.GL_TRIANGLE_STRIP);
					
					gl.glNormal3d(normal.x, normal.y, normal.z);
					gl.glVertex3d(ss.p2.x,ss.p2.y,ss.p2.z);
					gl.glVertex3d(ss.p1.x,ss.p1.y,ss.p1.z);
					gl.glNormal3d(normal2.x,normal2.y,normal2.z);
					gl.glVertex3d(ss2.p2.x,ss2.p2.y,ss2.p2.z);
					gl.glVertex3d(ss2.p1.x,ss2.p1.y,ss2.p1.z);
					
					gl.glEnd();
					
					ss = temp.get(tsize-2);
					ss2 = temp.get(tsize-1);
					
					gl.glBegin(GL.GL_TRIANGLE_STRIP);
					
					gl.glNormal3d(normal2.x, normal2.y, normal2.z);
					gl.glVertex3d(ss.p2.x, ss.p2.y, ss.p2.z);
					gl.glVertex3d(ss.p1.x, ss.p1.y, ss.p1.z);
					gl.glVertex3d(ss2.p2.x, ss2.p2.y, ss2.p2.z);
					gl.glVertex3d(ss2.p1.x, ss2.p1.y, ss2.p1.z);
					
					gl.glEnd();
				
					ss = temp.get(tsize-2);
					ss2 = temp.get(tsize-1);
					
			      	    // normal2 is overwritten here for the p3-p4 edge, after both p1-p2 strips
			      	    // have already used its earlier value.
			      	    dir1 = RibbonGeometry.vectorDifference(ss2.p2, ss.p4);
					dir2 = RibbonGeometry.vectorDifference(ss2.p1, ss.p3);
					normal2 = RibbonGeometry.crossProduct(dir1, dir2);
					RibbonGeometry.vectorNormalize(normal2);
					
					ss = temp.get(tsize-3);
					ss2 = temp.get(tsize-2);
				
			
			      	    dir1 = RibbonGeometry.vectorDifference(ss2.p3, ss.p4);
					dir2 = RibbonGeometry.vectorDifference(ss2.p4, ss.p3);
					normal = RibbonGeometry.crossProduct(dir1, dir2);
					RibbonGeometry.vectorNormalize(normal);
					
					gl.glBegin(GL.GL_TRIANGLE_STRIP);
					
					gl.glNormal3d(normal.x, normal.y, normal.z);
					gl.glVertex3d(ss.p4.x,ss.p4.y,ss.p4.z);
					gl.glVertex3d(ss.p3.x,ss.p3.y,ss.p3.z);
					gl.glNormal3d(normal2.x,normal2.y,normal2.z);
					gl.glVertex3d(ss2.p4.x,ss2.p4.y,ss2.p4.z);
					gl.glVertex3d(ss2.p3.x,ss2.p3.y,ss2.p3.z);
					
					gl.glEnd();
					
					ss = temp.get(tsize-2);
					ss2 = temp.get(tsize-1);
				
					gl.glBegin(GL.GL_TRIANGLE_STRIP);
					
					gl.glNormal3d(normal2.x, normal2.y, normal2.z);
					gl.glVertex3d(ss.p4.x, ss.p4.y, ss.p4.z);
					gl.glVertex3d(ss.p3.x, ss.p3.y, ss.p3.z);
					// The final strip ends at p1 and p2 of the last segment, the same points the
					// front and back tip triangles reach, which closes the wall at the arrow
					// point.
					gl.glVertex3d(ss2.p1.x, ss2.p1.y, ss2.p1.z);
					gl.glVertex3d(ss2.p2.x, ss2.p2.y, ss2.p2.z);
					
					gl.glEnd();
			
				}
	   }
			
	}
			
		//-------------------------------------------------------------------------------------------------
		//	Draw the polypeptide backbone as a line through the CA atoms
		//-------------------------------------------------------------------------------------------------
		
		public static void drawCAChain(GL2 gl)
		{
			// An empty CA list returns before any state change. A single atom passes this check,
			// but the loop then draws no line.
			if (BioX.calist.isEmpty()) return;
			CAAtom at1, at2;
			
			gl.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);	
			gl.glPushMatrix();

			// Lighting is turned off so the line keeps its flat colour, and turned on again at the end.
			gl.glDisable( GL2.GL_LIGHTING );
			// Smoothing and the 2.0 line width are not reset before returning.
			gl.glEnable( GL.GL_LINE_SMOOTH );

			gl.glLineWidth ( 2.0f );

			// findColor gives a row index into BioX.col; the chain colour ignores anaglyph mode.
			int ind = Display.findColor("magenta");
			gl.glColor4f(BioX.col[ind][0],BioX.col[ind][1],BioX.col[ind][2],BioX.col[ind][3]);

			// n atoms give n-1 segments, each joining atom n to atom n+1 in list order, each in
			// its own GL_LINES block.
			for ( int n = 0; n < BioX.calist.size() - 1; n++ )
			{
				at1 = BioX.calist.get(n);
				at2 = BioX.calist.get(n+1);

				gl.glBegin(GL.GL_LINES);
				gl.glVertex3d(at1.xyz.x, at1.xyz.y, at1.xyz.z);
				gl.glVertex3d(at2.xyz.x, at2.xyz.y, at2.xyz.z);
				gl.glEnd();
			}
			gl.glEnable( GL2.GL_LIGHTING );
			gl.glPopMatrix();
		}
//-------------------------------------------------------------------------------------------------
		/**---------------------------------------------------------------------------------------------------
		 *  Draws a sphere at the start and End of the polypeptide backbone "ribbon"
		 *---------------------------------------------------------------------------------------------------
		 */
	
		public static void drawStartAndEnd(GL2 gl)
		{
		if (BioX.calist.isEmpty()) return;
		
		//let the current color drive the diffuse material
		gl.glColorMaterial (GL.GL_FRONT_AND_BACK, GL2.GL_DIFFUSE);
        gl.glEnable (GL2.GL_COLOR_MATERIAL); 
			
			CAAtom at1, at2;

			// With one CA atom, both spheres sit on the same spot and the red one is drawn second.
			at1 = BioX.calist.get(0);
			at2 = BioX.calist.get(BioX.calist.size()-1);

			int ind = Display.findColor("green");
			
			gl.glColor4f(BioX.col[ind][0],BioX.col[ind][1],BioX.col[ind][2],BioX.col[ind][3]);

            gl.glMatrixMode(5888);
            // Each push/pop pair keeps its translation local, so the second sphere is placed from
            // the untranslated matrix.
            gl.glPushMatrix();
		
			gl.glTranslated(at1.xyz.x,at1.xyz.y,at1.xyz.z);
			GLUquadric sphere = glu.gluNewQuadric();
			// Radius 0.8, with 10 slices and 10 stacks.
			glu.gluSphere(sphere,0.8,10,10);
			gl.glPopMatrix();

			ind = Display.findColor("red");

			gl.glColor4f(BioX.col[ind][0],BioX.col[ind][1],BioX.col[ind][2],BioX.col[ind][3]);

            gl.glMatrixMode(5888);
            gl.glPushMatrix();
		
			gl.glTranslated(at2.xyz.x,at2.xyz.y,at2.xyz.z);
			sphere = glu.gluNewQuadric();
			glu.gluSphere(sphere,0.8,10,10);
			gl.glPopMatrix();	   
		}
//-------------------------------------------------------------------------------------------------
		
		/**---------------------------------------------------------------------------------------------------
		 *  Renders the nonpeptide component of the molecule
		 *  as lit sticks of cylinders and spheres. The atomic color tells us the element.
		 *  If anaglyphFlag is set, we just use a black and white scheme.
		 *  Metal atoms are drawn as larger spheres.
		 *---------------------------------------------------------------------------------------------------
		 */
		

		public static void drawLigand(GL2 gl) 
		{
			GLUquadric objSphere;
			int ind;

			double cyl = 0.25;
			double[] midpoint = new double[3];
			
			//let the current color drive the diffuse material
			gl.glColorMaterial (GL.GL_FRONT_AND_BACK, GL2.GL_DIFFUSE);
	        gl.glEnable (GL2.GL_COLOR_MATERIAL); 

	        gl.glEnable(GL2.GL_LIGHTING);

			Atom at;
			
			for (int n = 0; n < BioX.atom.size(); n++)
			{
				at = BioX.atom.get(n);
				// Only atoms that are not peptide, have atClip set and whose residue name is not
				// WAT get sticks.
				if (at.isPeptide == false && at.atClip && !at.atResName.equals("WAT"))
				{
					for (int i = 0; i< at.nb; i++)
					{
						// A bond appears in the lists of both its atoms; drawing only toward the
						// higher atom number draws it once.
						if ( at.bond[i].atNum > at.atNum)
						{
							for (int j = 0; j < 3; j++)
							{
								// The bond is split at this midpoint into two half-length
								// cylinders, each coloured by the atom at its own end.
								midpoint[j] = (at.bond[i].xf[j] + at.xf[j]) / 2;
							}
							double dx = at.bond[i].xf[0] - at.xf[0];
							double dy = at.bond[i].xf[1] - at.xf[1];
							double dz = at.bond[i].xf[2] - at.xf[2];
							
							double dr = Math.sqrt(dx*dx + dy*dy + dz*dz);
							double dxy = Math.sqrt(dx*dx + dy*dy); 
						
							// alpha is the bond's polar angle measured from +z, and beta is its
							// angle around z in the x-y plane.
							double alpha = Math.acos(dz/dr);

                  // A bond along z has dxy 0. Setting 0.01 avoids 0/0 and gives beta 90 degrees,
                  // which has no effect because alpha is then 0 or 180.
                  if( dxy == 0.0 ) dxy = 0.01;
                  double beta = Math.acos( dx / dxy );
                  // acos only returns 0 to pi, so a negative dy reflects beta into pi to 2pi; for
                  // dx 0 and dy -1, beta goes from 90 to 270 degrees.
                  if( dy < 0 ) beta = 2* Math.PI - beta;
				
							if (BioX.anaglyphFlag)
					        {
								float bw = 0.299f * BioX.col[at.atCol][0] + 0.587f * BioX.col[at.atCol][1] + 0.114f * BioX.col[at.atCol][2];
								gl.glColor4f(bw,bw,bw,1f);
					        }
							else
							{
					         ind = at.atCol;
							gl.glColor4f(BioX.col[ind][0],BioX.col[ind][1],BioX.col[ind][2],BioX.col[ind][3]);
							}
							gl.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
							gl.glPushMatrix();


           // gluCylinder runs along +z. As seen by the vertices, the rotations apply alpha about y
           // and then beta about z, which turns +z onto the bond; for example dx 1, dy 0, dz 0
           // gives alpha 90 and beta 0, so +z becomes +x.
           gl.glTranslated( at.xf[0], at.xf[1], at.xf[2] );
          gl.glRotated(Math.toDegrees(beta), 0.0, 0.0, 1.0);
          gl.glRotated(Math.toDegrees(alpha), 0.0, 1.0, 0.0);
          objSphere = glu.gluNewQuadric();
					// This half cylinder runs from the atom to the midpoint, and a sphere of the
					// stick radius caps it at the atom.
					glu.gluCylinder(objSphere, cyl, cyl, dr / 2 , 10, 1 );
					objSphere = glu.gluNewQuadric();
					glu.gluSphere( objSphere, cyl, 10, 10 );
        	gl.glPopMatrix();
						
						if (BioX.anaglyphFlag)
				        {
							float bw = 0.299f * BioX.col[at.bond[i].atCol][0] + 0.587f * BioX.col[at.bond[i].atCol][1] + 0.114f * BioX.col[at.bond[i].atCol][2];
							gl.glColor4f(bw,bw,bw,1f);
				        }
						else
						{
				         ind = at.bond[i].atCol;
						gl.glColor4f(BioX.col[ind][0],BioX.col[ind][1],BioX.col[ind][2],BioX.col[ind][3]);
						}
										
				        gl.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);         
				        gl.glPushMatrix(); 
						                                            
					        // The second half starts at the midpoint with the same rotations and
					        // reaches the bonded atom after dr/2.
					        gl.glTranslated( midpoint[0], midpoint[1], midpoint[2] );
             
						gl.glRotated( Math.toDegrees( beta ), 0.0, 0.0, 1.0 ); 
			            gl.glRotated( Math.toDegrees( alpha ), 0.0, 1.0, 0.0 );  

						objSphere = glu.gluNewQuadric();
						glu.gluCylinder(objSphere, cyl, cyl, dr/2 , 10, 1 ); 	

						gl.glPopMatrix();      
         				// The matrix mode is still modelview here, so this push needs no mode
         				// call; the sphere reuses the cylinder's quadric.
         				gl.glPushMatrix();
						 
						gl.glTranslated( at.bond[i].xf[0], at.bond[i].xf[1], at.bond[i].xf[2] );
						glu.gluSphere( objSphere, cyl, 10, 10 );
						gl.glPopMatrix();  
						}
					}
				}
			}

				// A second pass draws every atom flagged isMetal as a sphere of radius 1.20. It
				// does not check atClip, residue name or the peptide flag, and it uses the table
				// colour even in anaglyph mode.
				for (int n = 0; n < BioX.atom.size(); n++)
					{
					 at = BioX.atom.get(n);
					 if( at.isMetal )
					 {
						 ind = at.atCol;
						 gl.glColor4f(BioX.col[ind][0],BioX.col[ind][1],BioX.col[ind][2],BioX.col[ind][3]);

                   gl.glMatrixMode( GLMatrixFunc.GL_MODELVIEW );
                   gl.glPushMatrix();

		            gl.glTranslated( at.xf[0], at.xf[1], at.xf[2] );
                   objSphere = glu.gluNewQuadric();
                   glu.gluSphere( objSphere, 1.20, 10, 10 );
               gl.glPopMatrix();
                }
			}
		}
			
}
