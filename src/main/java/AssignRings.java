/**
 * Finds rings among the atoms of BioX.atom whose element value is above 1, by depth-first search
 * from every bond, then stores them in BioX.ringList and logs each one. assignRings runs
 * getDimensions, prepareRecords, countNeighbors and checkRingbonds in that order, because each
 * step reads arrays the previous one filled. Working arrays are 1-based with index 0 left unused,
 * and a path is an int array of atom numbers ended by 0. Found rings are kept in the static ring
 * table in a canonical order. A new ring that is a subset of a stored one replaces it.
 */
public class AssignRings {
	
	/**
	 * Paths grow only while shorter than kSize, and the closing step repeats the first atom, so
	 * the largest ring found has 11 atoms.
	 */
	static final int kSize = 12;
	static final int kMaxRings = 200;
	static final int kMaxRingsize = 100;
	static final int kMaxNeighbors = 20;
	static AtomRecord[] atomRecord;
	static BondRecord[] bondRecord;
	/**
	 * Row i, starting at 1, lists ring i's atom numbers and ends with 0; numRings counts the rows
	 * in use.
	 */
	static int[][] ring = new int[kMaxRings][kMaxRingsize];
	static int[] ringsize = new int[kMaxRings];
	static int numAtoms, numBonds, numRings;
	
	public static void assignRings() {
		
		// Emptied first so that a repeat call rebuilds the list instead of appending to it.
		BioX.ringList.clear();
		
		getDimensions();
		prepareRecords();
		countNeighbors();
		checkRingbonds();
		
		
		for (int i=1; i<=numRings; i++) {
			RingList p = new RingList();
			int j = 1;
			while (ring[i][j] != 0) {
				int atn = ring[i][j];
				// Relies on atom numbers equalling list position plus one; prepareRecords makes
				// the same assumption when it stores atomRecord[n+1] but bonds index it by atNum.
				Atom at = BioX.atom.get(atn-1);
				p.list[j-1] = at;
				j++;
			}
			p.ringSize = j-1;
			BioX.ringList.add(p);
		}
		
		int num = 1;
		for (int n=0; n<BioX.ringList.size(); n++) {
			RingList rl = BioX.ringList.get(n);
			BioX.wlog("Ring "+num+" :\n");
			for (int i=0; i<rl.ringSize; i++) {
				BioX.wlog(String.format(" Atom %3d %-4s\n", rl.list[i].atNum, rl.list[i].atInputName));
			}
			num++;
		}
	}
	
	private static void getDimensions() {
		numAtoms = 0;
		numBonds = 0;
		// Resetting numRings here also restarts the ring table, whose old rows are overwritten by
		// addRing.
		numRings = 0;
		for (int n=0; n<BioX.atom.size(); n++) {
			Atom at = BioX.atom.get(n);
			numAtoms++;
			for (int i=0; i<at.nb; i++) {
				Atom at1 = at.bond[i];
				// Counting a bond only from its lower-numbered end counts a bond listed on both of
				// its atoms once.
				if (at1.atNum > at.atNum) numBonds++;
			}
		}
	}

	private static void prepareRecords() {
		int num = 0;
		atomRecord = new AtomRecord[numAtoms+1];
		bondRecord = new BondRecord[numBonds+1];
		for (int n=0; n<BioX.atom.size(); n++) {
			Atom at = BioX.atom.get(n);
			AtomRecord ar = new AtomRecord();
			ar.element = at.element;
			ar.neighborCount = 0;
			if (at.element > 1) {ar.heavy = true;}
			else {ar.heavy = false;}
			atomRecord[n+1] = ar;
			for (int i=0; i<at.nb; i++) {
				Atom at1 = at.bond[i];
				if (at1.atNum > at.atNum) {
					num++;
					BondRecord bo = new BondRecord();
					bo.atn1 = at.atNum; 
					bo.atn2 = at1.atNum;
					bondRecord[num] = bo; 
				}
			}
		}
	}
	
	private static void countNeighbors() {
		for (int i=1; i<=numBonds; i++) {
			int n1 = bondRecord[i].atn1;
			int n2 = bondRecord[i].atn2;
			// neighborCount counts heavy neighbors only, because each end is incremented just when
			// the other end is heavy.
			if (atomRecord[n1].heavy) atomRecord[n2].neighborCount++;
			if (atomRecord[n2].heavy) atomRecord[n1].neighborCount++;
		}
	}
	
	private static void checkRingbonds() {
		for (int i=1; i<=numBonds; i++) {
			// The result is discarded; rings are recorded by addRing as a side effect of the
			// search.
			if (isRingbond(i)) {
			}
		}
	}
	
	private static boolean isRingbond(int id) {
		int[] neighbor = new int[kMaxNeighbors];
		int[] searchPath = new int[kMaxRingsize];
		boolean rb = false;
		
		int ra1 = bondRecord[id].atn1;
		int ra2 = bondRecord[id].atn2;
		
		for (int i=0; i<kMaxNeighbors; i++) {neighbor[i] = 0;}
		for (int i=0; i<kMaxRingsize; i++) {searchPath[i] = 0;}
		neighbor = getNeighbors(ra2);
		// An atom with fewer than two heavy neighbors cannot lie on a ring, so the search starts
		// only when both ends have at least two.
		if ((atomRecord[ra2].neighborCount > 1) && (atomRecord[ra1].neighborCount > 1)) {
			// Seeds the path ra1, ra2 and then, in the loop, each other heavy neighbor of ra2 in
			// turn, and isRingpath extends it from there.
			searchPath[1] = ra1;
			searchPath[2] = ra2;
			for (int i=1; i<=atomRecord[ra2].neighborCount; i++) {
				if ((neighbor[i] != ra1) && (atomRecord[neighbor[i]].heavy)) {
					searchPath[3] = neighbor[i];
					if (isRingpath(searchPath)) {
						rb = true;
					}
				}
			}
		}
		return rb;
	}
	
	private static int[] getNeighbors(int id) {
		// Returns heavy neighbors from index 1 on; unused slots stay 0.
		int[] nbtemp = new int[kMaxNeighbors];
		for (int i=0; i<kMaxNeighbors; i++) {nbtemp[i] = 0;}
		int nbcount = 0;
		for (int i=1; i<=numBonds; i++) {
			if (bondRecord[i].atn1 == id && nbcount < 20 && atomRecord[bondRecord[i].atn2].heavy) {
				nbcount++;
				nbtemp[nbcount] = bondRecord[i].atn2;
			}
			if (bondRecord[i].atn2 == id && nbcount < 20 && atomRecord[bondRecord[i].atn1].heavy) {
				nbcount++;
				nbtemp[nbcount] = bondRecord[i].atn1;
			}
		}
		return nbtemp;
	}
	
	private static boolean isRingpath(int[] spath) {
		int[] neighbor = new int[kMaxNeighbors];
		int[] lpath = new int[kMaxRingsize];
		int j;
		int i;
		int alast;
		boolean rp = false;
		boolean newatom = false;
		
		for (i=0; i<kMaxNeighbors; i++) {neighbor[i] = 0;}
		for (i=0; i<kMaxRingsize; i++) {lpath[i] = 0;}
		int pl = pathLength(spath);
		if (pl < 1) {
			BioX.logText.append(" spath has zero length\n");
			return false;
		}
		for (i=1; i<=pl; i++) {
			lpath[i] = spath[i];
		}
	
		// Check whether we are at a ring closure
		if ((pl > 2) && (lpath[pl] == lpath[1])) {
			lpath[pl] = 0;
			orderRingpath(lpath);
			if (isNewRing(lpath)) {
				if (numRings >= kMaxRings-1) {
					BioX.logText.append("Maximum number of rings exceeded\n");
					return false;
				}
				addRing(lpath);
			}
			rp = true;
			return rp;
		}
	
	    //  Otherwise look for the next nonvisited neighbor.
	    //  Find the last atom in the path and its neighbors
	    alast = lpath[pl];
	    neighbor = getNeighbors(alast);
	
	    if ((atomRecord[alast].neighborCount > 1) && !rp && numRings < kMaxRings) {
	      //  The last atom has some unvisited neighbors (branching)
	      //  Add them successively to the list and search these
	      for (i=1; i<=atomRecord[alast].neighborCount; i++) {
	        newatom = true;
	        // Starting at 2 lets the first atom be appended again, which is how a ring closes,
	        // while other visited atoms are skipped.
	        for (j=2; j<=pl; j++) {
	          if (neighbor[i] == lpath[j]) {
	        	  newatom = false;
	        	  break;
	          }
	        }
	        if (newatom && ((pl < kSize) && (numRings < kMaxRings))) {
	          lpath[pl+1] = neighbor[i];
	          if (pl < (kMaxRingsize-1)) lpath[pl+2] = 0;
	          
	          if (isRingpath(lpath)) {
		  	      rp = true;
		  	  }         
	        }
	      }
	    } 
		return rp;
	}
	
	private static void orderRingpath(int[] rpath) {
		int atemp, aright, aleft;
		int pl = pathLength(rpath);
	
	    if (pl < 3) return;
	    
	    //  Find smallest atom number in ring path
	    int aref = numAtoms;
	    for (int i=1; i<=pl; i++) {
	      if (rpath[i] < aref) {aref = rpath[i];}
	    }
	      
	    if (aref < 0) return;
	    
	    //  Find first neighbor clockwise from aref
	    if (pathPos(aref, rpath) < pl) {
	    	aright = rpath[pathPos(aref, rpath)+1];
	    }
	    else {
	    	aright = rpath[1];
	    }
	    //  Find first neighbor counterclockwise from aref
	    if (pathPos(aref, rpath) > 1) {
	    	aleft = rpath[pathPos(aref, rpath)-1];
	    }
	    else {
	    	aleft = rpath[pl];
	    }
	
	    //  Order path to start from aref and proceed clockwise
	    if (aright == aleft) {return;}
	
	    if (aright < aleft) {
	      //  Rotate path to start from smallest atom
	      while (pathPos(aref, rpath) > 1) {
	        atemp = rpath[1];
	        for (int i=1; i<=pl-1; i++) rpath[i] = rpath[i+1];
	        rpath[pl] = atemp;
	      }
	    }
	    else {
	      //  Rotate path to start from smallest atom
	      while (pathPos(aref, rpath) < pl) {
	        atemp = rpath[pl];
	        for (int i=pl; i>=2; i--) rpath[i] = rpath[i-1];
	        rpath[1] = atemp;
	      }
	      //  Inverse rotation
	      for (int i=1; i<=pl/2; i++) {
	        atemp = rpath[i];
	        rpath[i] = rpath[pl+1-i];
	        rpath[pl+1-i] = atemp;
	      }
	    }
	}

	private static boolean isNewRing(int[] npath) {
		int i, j;
		int rcresult;
		int[] temppath = new int[kMaxRingsize];
		boolean nr = true;
		
		int pl = pathLength(npath);

	    if (numRings > 0) {
	      //  Step over rings
	      for (i=1; i<=numRings; i++) {
	        //  Get ring path of i-th ring
	        for (j=1; j<kMaxRingsize; j++) {
	          // Copies the stored ring into the same 0-terminated form that ringCompare expects.
	          temppath[j] = ring[i][j];
	        }
	        rcresult = ringCompare(npath, temppath);
	        if (rcIdentical(rcresult)) {
	          nr = false;
	        }
	        // The new path is contained in the stored ring, so the smaller ring overwrites the
	        // row.
	        if (rc1in2(rcresult)) {
	          for (j=1; j<kMaxRingsize; j++) {
	            ring[i][j] = npath[j];
	          }
	          ringsize[i] = pl;
	          nr = false;
	        }
	        if (rc2in1(rcresult)) {
	          nr = false;
	        }
	      }
	    }
	    
		return nr;
	}
	
	private static int pathLength(int[] apath) {
		int pa = 0;
		 
		// For example, entries 4, 7, 9 followed by 0 give pathPos 4 and length 3; a path with no 0
		// and a full last slot has length kMaxRingsize-1.
		if ((apath[kMaxRingsize-1] != 0) && (pathPos(0, apath) == 0)) {
	      pa = kMaxRingsize-1;  // largest array element
	    }
	    else {
	      pa = pathPos(0, apath)-1;  // position of 0 in array - 1
	    }
		return pa;
	}
	
	private static int pathPos(int id, int[] apath) {
		int pp = 0;
		// Searches from index 1 and returns 0 when id is absent.
		for (int i=1; i<kMaxRingsize; i++) {
			if (apath[i] == id) {
				pp = i;
				break;
			}
		}
		return pp;
	}
	
	private static boolean rcIdentical(int rcint) {return (rcint == 0);}
	
	/**
	 * ringCompare encodes its result as bits: 1 means the first path is inside the second, 2 means
	 * the second is inside the first, and 4 means a partial overlap.
	 */
	private static boolean rc1in2(int rcint) {return (rcint%2 != 0);}
	
	private static boolean rc2in1(int rcint) {
		rcint = rcint/2;
		return (rcint%2 != 0);
	}

	private static int ringCompare(int[] rp1, int[] rp2) {
		int rc = 0;
		int ncommon = 0;
	
	    int rs1 = pathLength(rp1);  // #atoms in path1
	    int rs2 = pathLength(rp2);  // #atoms in path2
	    int maxcra;
	    if (rs1 < rs2) {maxcra = rs1;}
	    else {maxcra = rs2;}
	
	    for (int i=1; i<=rs1; i++) {
	      for (int j=1; j<=rs2; j++) {
	        if (rp1[i] == rp2[j]) {ncommon++;}
	      }
	    }
	
	    // For example, a six-ring against a ten-ring that holds all six of its atoms gives ncommon
	    // 6 and rc 1; with no shared atoms rc becomes 8 plus 4, which is 12.
	    if ((rs1 == rs2) && (ncommon == maxcra)) {
	      rc = 0;   // rp1 identical to rp2
	    }
	    else {
	      if (ncommon == 0) {rc = rc + 8;}  // no common atoms
	      if (ncommon < maxcra) {
	        rc = rc + 4;  // one ring connected to the other by some atoms
	      }
	      else {
	        if (rs1 < rs2) {
	          rc++;  // rp1 is subset of rp2
	        }
	        else {
	          rc = rc + 2;  // rp2 is subset of rp1
	        }
	      }
	    }
	    return rc;
	}
		
	private static void addRing(int[] npath) {
		int j = 0;
		int pl = pathLength(npath);
		 
	    if (pl < 1) return;
	
	    numRings++;
	    for (int i=1; i<=pl; i++) {
	      ring[numRings][i] = npath[i];
	    }
	    // Terminates the row, because the row may still hold atoms from a longer ring found by an
	    // earlier call.
	    if (pl < kMaxRingsize-1) ring[numRings][pl+1] = 0;
	}

}
