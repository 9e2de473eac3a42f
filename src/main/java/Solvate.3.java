/**
 * Types receptor atoms from the recAtom template list, orders and renumbers atoms, assigns
 * elements and bonds, and copies the structures into the Dyn arrays.
 */
public class Solvate
{
	static RecAtomType recAtom; 
	static StructureType rootstr;
	static DynArnam arnam;
	static DynArnum arnum;
	static DynArlab arlab;
	static DynCoords coords;
	static DynCharge charge;
	static DynArrad arrad;
	static int numAtoms;
	static DynBonds bonds;
	static int numBonds;
    /**
     * These hold the results of internCoord. They are shared by all callers, and each call
     * overwrites them.
     */
    static double bondDist = 0.0;
    static double bondAng1 = 0.0;
    static double bondAng2 = 0.0;
    static double torsAng = 0.0;
    
    
    
    private static boolean assignOneRecAtomtype(ReadInType at)
    {
    	// Only receptor atoms are typed from the recAtom list; any other atom returns false and is
    	// left untouched.
    	if(at.isRec)
    	{
    		RecAtomType ptr = recAtom;
    		while(ptr != null)
    		{
    			String rname = at.resName;
    			String rptrname = ptr.rnam;
    			String aname = at.atomName;
    			String pptrname = ptr.name;
    			if(rname.equals(rptrname) && aname.equals(pptrname))
    			{
    				at.atomType = ptr.type;  // set the type
    				return true;  // found the atom in the recAtom list
    			}
    			else if(rptrname.equals("XXX") && aname.equals(pptrname))
    			{
    				at.atomType = ptr.type;
    				at.resName = "HET";
    				return true;
    			}
    		    ptr = ptr.next;	
    		}
    	}
    	else
    	{
    		return false;	
    	}
    	// if here then no matching atom was found in the recAtom list
    	return false;
    }
    
    /**
     * Copies read-in data into an atom. The radius, bond count and all four bond slots are reset,
     * so elements and bonds must be assigned afterwards.
     */
    private static void updateAtomReadin(AtomType at,ReadInType p)
    {
    	at.atomNum = p.atomNum;
    	at.atomName = p.atomName;
    	at.atomType = p.atomType;
    	at.resName = p.resName;
    	at.origResNum = p.origResNum;
    	at.seqResNum = p.seqResNum;
    	at.br = 0.0;
    	at.nb = 0;
    	at.isRec = p.isRec;
    	for(int i=0; i<3; i++)
        {
            at.coords[i] = p.c[i];
        }
        for(int i=0; i<4; i++)
        {
            at.bond[i] = null;
        }
    }
    
    private static void shufflePDB(StructureType pstr)
    {
    	for(ResidueType pr=pstr.firstRes;pr!=null;pr=pr.next)
        {
        	// now we need to traverse recAtom to find matching atoms
    		boolean found = false;
            RecAtomType pptr = null, ptr = null;
            // Finds the first recAtom entry for this residue name. The next loop walks entries
            // only while the name stays the same, so each residue's template entries must be
            // contiguous. A residue name with no entries leaves pptr null and the residue
            // unchanged.
            for(ptr=recAtom; !found && ptr!=null; ptr=ptr.next)
            {
            	if(pr.resName.equals(ptr.rnam))
            	{
            		pptr = ptr;     // start matching here in the recAtom arrangement
            		found = true;
            	}
            }
            AtomType prevat=null;
            // Atoms are reordered to follow the template order. prevat is the last atom already in
            // place, and each template name is searched for after it.
            for(ptr=pptr; ptr!=null && pr.resName.equals(ptr.rnam);ptr=ptr.next)
            {
            	/*    find ptr.name in the residue to match names */
                found = false;
            	AtomType aat = pr.firstAt;
            	if(prevat!=null)
            	{
            		while(aat!=prevat)
            		{
            			aat=aat.next;
            		}
                    aat=aat.next;
            	}
            	for(AtomType at = aat; !found && at != null; at=at.next)
            	{
            		String atnam = at.atomName; 
                    if( atnam.equals(ptr.name) && pr.resName.equals(ptr.rnam) )
            		{
            			/* we have an atom, just continue the for loop with ptr now on next */
                        prevat=at;
            			found = true;
            		}
            		else if( !(atnam.equals(ptr.name)) && pr.resName.equals(ptr.rnam) )
            		{
            			/* now look for the matching atom in the residue and move it into place in the linked list */
            			for(aat=pr.firstAt; aat!=null; aat=aat.next)
            			{
            				atnam = aat.atomName;
            				if( atnam.equals(ptr.name) && pr.resName.equals(ptr.rnam) )
            				{  
            					found = true;
            					AtomType nold; 
            					AtomType nat;
            					//   find the atom before aat to unlink it, then link aat in after prevat
                                if(prevat==null)    // then the first entry to fix
                                {
                                    // nold is taken before unlinking, so the atom can be spliced
                                    // in ahead of whatever followed prevat.
                                    nold = pr.firstAt.next;   
                                }
                                else
         	                {
            						nold = prevat.next;   
                                }
            					for(nat=pr.firstAt; nat!=null; nat=nat.next)
            					{
            						if(nat.next == aat)
            						{
            						    nat.next = aat.next;
            						}
            					}
            					if(prevat==null)
            					{
            						aat.next = pr.firstAt;
            						pr.firstAt = aat;     // this is the start and we need to set for the Residue, not the Structure
            					}
            					else
            					{
            						aat.next = nold;
            						prevat.next = aat;
            					}
            					prevat = aat;   // use this for the next one then
            				}
            			}
            		}
            		/* if the atom is not found then it has either been placed previously  (ignore) or it is missing */
            	}
            }
    	}
    }
    
    private static void renumber()
    {
    	// Atom and residue numbers run from 1 across all structures in rootstr order. loadArrays
    	// fills the arrays in the same order.
    	int natom=0;
    	int rnum=0;
    	for(StructureType pstr=rootstr;pstr!=null;pstr=pstr.next)
        {
        	
            for(ResidueType pr=pstr.firstRes;pr!=null;pr=pr.next)
            {
            	// currnum restarts at 0 for each residue, so the residue's first atom opens a new
            	// residue number as long as its seqResNum is not 0. A change of seqResNum inside
            	// the list opens another one.
            	int currnum=0;
                for(AtomType at=pr.firstAt;at!=null;at=at.next)
            	{
            		natom++;
            		at.atomNum = natom;
            		if(currnum != at.seqResNum) // then this is the start of a new residue
            		{
            			currnum = at.seqResNum;
            			rnum++;
                        pr.resNum = rnum;
            		}
            		at.seqResNum = rnum; // reset this as well.
            	}
            }
        }
    	
    }
    
    private static void assignElements(StructureType pstr)
    {
    	for(ResidueType pr=pstr.firstRes;pr!=null;pr=pr.next)
        {
        	for(AtomType at=pr.firstAt;at!=null;at=at.next)
        	{
          		at.element = 0;    // default for elements not listed below
          		at.br = 1.85;     // default for elements not listed below
        		// The multi-letter and ion tests must stay ahead of the first-letter tests, or
        		// "CL" would become carbon, "NA1+" nitrogen, and "CA2+", "CO2+" and "CU2+" carbon.
        		// A plain "CA" still reaches the carbon branch, since only "CA2+" is caught here.
        		if(at.atomName.contains("Cl") || at.atomName.contains("CL"))
        		{
        			at.element = 17;
        			at.br = 1.95;     // an estimate given initially.
        		}
        		else if(at.atomName.contains("CA2+"))
        		{
        			at.element = 0;    // default for elements not listed below
        			at.br = 1.85;     // default for elements not listed below
        		}
        		else if(at.atomName.contains("CO2+"))
        		{
        			at.element = 0;    // default for elements not listed below
        			at.br = 1.85;     // default for elements not listed below
        		}
        		else if(at.atomName.contains("CU2+"))
        		{
        			at.element = 0;    // default for elements not listed below
        			at.br = 1.85;     // default for elements not listed below
        		}
        		else if(at.atomName.contains("NA1+"))
        		{
        			at.element = 0;    // default for elements not listed below
        			at.br = 1.85;     // default for elements not listed below
        		}
        		else if(at.atomName.contains("FE") || at.atomName.contains("Fe"))
        		{
        			at.element = 0;    // default for elements not listed below
        			at.br = 1.85;     // default for elements not listed below
        		}
        		else if(at.atomName.contains("Br") || at.atomName.contains("BR"))
        		{
        			at.element = 35;
        			at.br = 2.15;     // an estimate given initially.
        		}
        		else if(at.atomName.charAt(0)=='H')
        		{
        			at.element = 1;
        			at.br = 1.00;     // an estimate given initially.
        		}
        		else if(at.atomName.charAt(0)=='C')
        		{
        			at.element = 6;
        			at.br = 1.85;     // an estimate given initially.
        		}
        		else if(at.atomName.charAt(0)=='N')
        		{
        			at.element = 7;
        			at.br = 1.85;     // an estimate given initially.
        		}
        		else if(at.atomName.charAt(0)=='O')
        		{
        			at.element = 8;
        			at.br = 1.65;     // an estimate given initially.
        		}
        		else if(at.atomName.equals("F"))
        		{
        			at.element = 9;
        			at.br = 1.55;     // an estimate given initially.
        		}
        		else if(at.atomName.charAt(0)=='P')
        		{
        			at.element = 15;
        			at.br = 2.10;     // an estimate given initially.
        		}
        		else if(at.atomName.charAt(0)=='S')
        		{
        			at.element = 16;
        			at.br = 2.43;     // an estimate given initially.
        		}
        		else if(at.atomName.equals("I"))
        		{
        			at.element = 53;
        			at.br = 2.35;     // an estimate given initially.
        		}
        	}
        }
    }
    
    /**
     * Rebuilds bonds in stages. Receptor structures use template partner names and others use
     * distance; then come peptide N-C and S-S links across residues, and finally the nb counts.
     */
    private static void calculateBonds(StructureType pstr)
    {
    	/* first clear the existing bonds */
    	for(ResidueType pr=pstr.firstRes;pr!=null;pr=pr.next)
        {
            for(AtomType at=pr.firstAt;at!=null;at=at.next)
            {
            	at.nb = 0;
            	for(int i=0; i<3; i++)
            	{
            		at.bond[i] = null;   // set the 'bond' references to null before they can be established.
            	}
            }
        }
    	
    	/* first look at all the receptor atoms */
    	if(pstr.isRec)
        {
    		for(ResidueType pr=pstr.firstRes;pr!=null;pr=pr.next)
            {
                for(AtomType at=pr.firstAt;at!=null;at=at.next)
                {
                	// Each atom has four bond slots; a fifth bond logs an error and ends the whole
                	// process with System.exit(1).
                	int nbi=0;
            		while(at.bond[nbi]!=null) nbi++;  // goes to the next bond index
                	String atnam = at.atomName;
                    // Template bonds are set only on at, and only within the same residue; the
                    // partner gets its own entry when its template lists at's name.
                    for(RecAtomType ptr=recAtom; ptr != null; ptr=ptr.next)
            		{
                        if( ptr.rnam.equals(pr.resName) && ptr.name.equals(atnam))
            			{
                	        for(BondPartner bp=ptr.bp; bp!=null; bp=bp.next )  // go through the list of possible bond partners and pick out real ones
                	        {
                	        	for(AtomType aat=pr.firstAt; aat!=null; aat=aat.next)   // go through this residue looking for a matching name 
                	        	{
                	        		String aatnam = aat.atomName;
                	        		if(aatnam.equals(bp.name) )  // found a matching name
                	        		{
                	    				if(nbi > 3)
                	    				{
                	    					String str = String.format(" Error: more than 4 bonds to atom %d %s\n",at.atomNum,at.atlabel);
                	    					BioX.logText.append(str);
                	    					System.exit(1);
                	    				}
                	    				else
                	    				{
                	    					at.bond[nbi] = aat;  // this one is bonded to it
                	    					nbi++;
                	    				}
                	        		}
                	        	}
                	        }
            			}
            		}
                }
            }
        }
    	else  // do for not receptor atoms i.e. the LIG, WAT, HET, ION and Cofactors
    	{
    		for(ResidueType pr=pstr.firstRes;pr!=null;pr=pr.next)
            {
                for(AtomType at=pr.firstAt;at!=null;at=at.next)
                {
                	int nbi=0;
            		// first find the next free bond index.
            		while(at.bond[nbi]!=null) nbi++;  // this will take it to the next bond index.
            		
                	// Only atoms after at in this residue are tried, so each pair is tested once
                	// and both sides are set together.
                	for(AtomType nat=at.next;nat!=null;nat=nat.next)
                	{
                		if(at.seqResNum == nat.seqResNum)  // do all the other atoms in the same residue
                		{
                			int nbj = 0;
                			while(nat.bond[nbj]!=null) nbj++;  // this takes it to the next bond index.
                			
                			//   check the distance between the atom and nat if less than radius then they are bonded.
                			double dd = (at.br + nat.br) * 0.518;
                			// The squared cutoff is compared with a squared distance, which avoids
                			// a square root per pair. Two carbons with br 1.85 give a cutoff of
                			// 0.518 * 3.70 = 1.917, squared 3.674; carbon and hydrogen give 0.518
                			// * 2.85 = 1.476.
                			dd *= dd;
                			double d = Solvate.distanceSquare(at.coords,nat.coords);
                			if(d < dd)
                			{
                				if(nbi > 3)
                				{
                					String str = String.format(" Error: more than 4 bonds to atom %d %s\n",at.atomNum,at.atlabel);
                					BioX.logText.append(str);
                					System.exit(1);
                				}
                				else if(nbj > 3)
                				{
                					String str = String.format(" Error: more than 4 bonds to atom %d %s\n",at.atomNum,at.atlabel);
                					BioX.logText.append(str);
                					System.exit(1);
                				}
                				else 
                				{
                				    at.bond[nbi] = nat;
                				    nat.bond[nbj] = at;  // they are bonded
                				    nbi++; nbj++;
                				}
                			}
                		}
                	}
                }
            }
    	}
    	// now sort out the peptide bonds. CN within the same pstr.
    	for(ResidueType pr=pstr.firstRes;pr!=null;pr=pr.next)
        {
            for(AtomType at=pr.firstAt;at!=null;at=at.next)
            {
            	// Peptide link: this N is joined to any C of another residue in this structure
            	// within the same distance rule. With br 1.85 on both, the cutoff is 1.917. Only
            	// the N side searches, so each link is made once.
            	if(at.atomName.equals("N"))
            	{
            		int nbi = 0;
            		while(at.bond[nbi]!=null) nbi++;  // goes to the next bond index
    				// look through all residues other than this one in the pstr.
    				for(ResidueType ppr=pstr.firstRes;ppr!=null;ppr=ppr.next)
    				{
    					for(AtomType nat=ppr.firstAt;nat!=null;nat=nat.next)
    					{
    						if(at.seqResNum != nat.seqResNum)  // not the same residue
    						{
    							if(nat.atomName.equals("C"))
    							{
    		                		int nbj = 0;
    		                		while(nat.bond[nbj]!=null) nbj++;  // goes to the next bond index
    		                		
    				                //   check the distance between the atom and nat if less than 0.518*(br1+br2) then they are bonded.
    				                double dd = (at.br + nat.br)*0.518;
    				                dd *= dd;
    				                double d = Solvate.distanceSquare(at.coords,nat.coords);
    				                if(d < dd)
    				                {
                				        if(nbi > 3)
                				        {
                					        String str = String.format(" Error: more than 4 bonds to atom %d %s\n",at.atomNum,at.atlabel);
                					        BioX.logText.append(str);
                					        System.exit(1);
                				        }
                				        else if(nbj > 3)
                				        {
                					        String str = String.format(" Error: more than 4 bonds to atom %d %s\n",at.atomNum,at.atlabel);
                					        BioX.logText.append(str);
                					        System.exit(1);
                				        }
                				        else
                				        {
        				                	at.bond[nbi] = nat;
        				                	nat.bond[nbj] = at;  // they are bonded
        				                	nbi++; nbj++;
                				        }
			                        }
            					}
    						}
    					}
    				}
            	}
            }
        }
    	// now sort out the disulphide bonds, S-S.
    	for(ResidueType pr=pstr.firstRes;pr!=null;pr=pr.next)
        {
            for(AtomType at=pr.firstAt;at!=null;at=at.next)
            {
            	if(at.element == 16)  // a sulphur atom
            	{
            		int nbi = 0;
            		while(at.bond[nbi]!=null) nbi++;  // goes to the next bond index
    				// look through all residues other than this one in the pstr.
    				for(ResidueType ppr=pstr.firstRes;ppr!=null;ppr=ppr.next)
    				{
    					for(AtomType nat=ppr.firstAt;nat!=null;nat=nat.next)
    					{
    						if(at.seqResNum != nat.seqResNum)  // not the same residue
    						{
    							if(nat.element == 16)
    							{
    								// Each S-S pair is reached from both sulphurs; this check
    								// stops the second visit from adding the bond again. With br
    								// 2.43 on each, the cutoff is 0.518 * 4.86 = 2.518.
    								boolean found = false;  // set if at is already bonded to nat
    								// search through at.bond[] to check whether this nat atom is already bonded.
    								for(int i=0; i<nbi; i++)
    								{
    									if(at.bond[i] == nat) found = true;
    								}
    								if(!found)
    								{
    		                		    int nbj = 0;
    		                		    while(nat.bond[nbj]!=null) nbj++;  // goes to the next bond index
    		                		
    		                		    //   check the distance between the atom and nat if less than 0.518*(br1+br2) then they are bonded.
    		                		    double dd = (at.br + nat.br) * 0.518;
    		                		    dd *= dd;
    		                		    double d = Solvate.distanceSquare(at.coords,nat.coords);
    		                		    if(d < dd)
    		                		    {
    				                        if(nbi > 3)
    				                        {
        					                    String str = String.format(" Error: more than 4 bonds to atom %d %s\n",at.atomNum,at.atlabel);
        					                    BioX.logText.append(str);
        					                    System.exit(1);
        				                    }
        				                    else if(nbj > 3)
        				                    {
        					                    String str = String.format(" Error: more than 4 bonds to atom %d %s\n",at.atomNum,at.atlabel);
        					                    BioX.logText.append(str);
        					                    System.exit(1);
        				                    }
        				                    else
        				                    {
    				                		    at.bond[nbi] = nat;   // set them both as bonded, one at a time
    				                		    nat.bond[nbj] = at;  // they are bonded
    				                		    nbi++; nbj++;
    				                        }
    		                		    }
							        }
						        }
    						}
    					}
    				}
            	}
            }
        }
    	// now count the number of bonds for each
    	for(ResidueType pr=pstr.firstRes;pr!=null;pr=pr.next)
        {
        	int nbi;
            for(AtomType at=pr.firstAt;at!=null;at=at.next)
            {
        		nbi=0;
        		// updateBonds reads bond[0] to bond[nb-1]. This works because every pass fills
        		// slots upward from the first free one.
        		for(int i=0; i<4; i++)   // only 4 are allowed
        		{
        			if(at.bond[i]!=null) nbi++;
        		}
        		at.nb = nbi;
            }
        }
    }
   
    private static void loadArrays()
    {
    	int natom=0;
    	int nr=0;
    	
    	for(StructureType pstr=rootstr;pstr!=null;pstr=pstr.next)
    	{
    	    if(!pstr.isRec)
    	    {
    	    	// Each non-receptor structure gets the next molecule index, 1, 2 and so on;
    	    	// receptor atoms are given 0.
    	    	nr++;
    	    }
    		for(ResidueType pr=pstr.firstRes;pr!=null;pr=pr.next)
    		{
    			for(AtomType at=pr.firstAt;at!=null;at=at.next)
    			{
    			    natom++;
    			    // The arrays are 1-based. Atom k's coordinates sit at 3k to 3k+2, so slots 0
    			    // to 2 stay unused; atom 2, for instance, uses 6, 7 and 8.
    			    coords.put(3*natom,at.coords[0]);
    			    coords.put(3*natom+1,at.coords[1]);
    			    coords.put(3*natom+2,at.coords[2]);
    			    charge.put(natom,at.q);
    			    arrad.put(natom,at.br);
    			    // arnum holds 14 entries per atom: slot 0 is the atom number, 1 the residue
    			    // number and 10 the molecule index.
    			    arnum.put(14*natom,natom);
    			    arnum.put(14*natom+1,at.seqResNum);
    			    arnam.put(3*natom,at.atomType);
    			    arnam.put(3*natom+1,at.resName);
    			    arlab.put(natom,at.atlabel);
    			    arnam.put(3*natom+2,at.atomName);
    			    int j=0;                            // enters 0 for not molecule and nr for molecule.
                    if(!pstr.isRec) j=nr;
                    arnum.put(14*natom+10,j);         // is the molecule this belongs to
    			}
    		}
    	}
    	numAtoms = natom;   // update the number of atoms
    	// Bonds are keyed by atomNum, so they match array positions only while atomNum follows
    	// this same traversal order, as renumber assigns it.
    	updateBonds();      // this goes through the linked list and counts the bonds
    }
      
    private static void updateBonds()
    {
    	int nbonds=0;
    	
    	for(StructureType pstr=rootstr;pstr!=null;pstr=pstr.next)
    	{
    		for(ResidueType pr=pstr.firstRes;pr!=null;pr=pr.next)
    		{
    			for(AtomType at=pr.firstAt;at!=null;at=at.next)
    			{
    				for(int j=0; j<at.nb; j++)
    				{
        				// Each bond is stored once, from its lower-numbered atom. Pairs start at
        				// index 2, so bond n occupies 2n and 2n+1, higher atom number first.
        				if(at.bond[j].atomNum > at.atomNum)  // make sure atom number is bigger (avoids double copy)
        				{
        					nbonds++;
        					int nb1 = at.bond[j].atomNum;
        					int nb2 = at.atomNum;
        					bonds.put(2*nbonds,nb1);      // first atom of this bond
        		            bonds.put(2*nbonds+1,nb2);    // second atom of this bond
        				}
    				}
    			}
    		}
    	}
        numBonds = nbonds; // update this to the actual number.
    }
    
    /**
     * m is how many of the four points are defined. m <= 1 zeroes all results; m == 2 gives only
     * the 1-2 distance, with the torsion reported as 180; m == 3 adds the 1-2-3 angle. m >= 4 also
     * gives the 2-3-4 angle and the 1-2-3-4 torsion, all in degrees, with the torsion between -180
     * and 180.
     */
    public static void internCoord(int m,double x1,double y1,double z1,double x2,double y2,
    		double z2,double x3,double y3,double z3,double x4,double y4,double z4 )
    {
        // vectors are indexed 1..3
        double[] u1 = new double[4];   // atom 1 relative to atom 2
        double[] u2 = new double[4];   // atom 3 relative to atom 2
        double[] u3 = new double[4];   // atom 2 relative to atom 3
        double[] u4 = new double[4];   // atom 4 relative to atom 3
        double[] n1 = new double[4];   // normal to the 1st plane
        double[] n2 = new double[4];   // normal to the 2nd plane
        double[] n3 = new double[4];   // normal to n1 and n2
        int i;
        double r1,r2,r3,r4;
        double a,b,tau,alfa,length_1,length_2,length_3;
        double cost,sint;
        // acos(-1) is pi, so tau converts radians to degrees: 180/pi is about 57.2958.
        tau = 180.0/Math.acos(-1.0);
        if (m <= 1)
        {
        	bondDist = 0.0;
            bondAng1 = 0.0;
            bondAng2 = 0.0;
            torsAng = 0.0;
            return;
        }

        u1[1] = x1 - x2;
        u1[2] = y1 - y2;
        u1[3] = z1 - z2;
        r1 = Math.sqrt( u1[1] * u1[1] + u1[2] * u1[2] + u1[3] * u1[3] );
        bondDist = r1;
        if (m == 2)
        {
        	bondAng1 = 0;
        	bondAng2 = 0;
        	torsAng = 180;
              return;
        }
        for(i = 1; i <= 3; i++) u1[i] /= r1;
      
        u2[1] = x3 - x2;
        u2[2] = y3 - y2;
        u2[3] = z3 - z2;
        r2 = Math.sqrt( u2[1] * u2[1] + u2[2] * u2[2] + u2[3] * u2[3] );
        for(i = 1; i <= 3; i++) u2[i] /= r2;
        a = 0.0;
        for(i = 1; i <= 3; i++) a += u1[i] * u2[i];

        // Rounding can push the dot product of two unit vectors just past 1 or -1, where acos
        // returns NaN.
        if (a > 1)
           a = 1.0;
        else if (a < -1)
           a = -1.0;
        bondAng1 = Math.acos(a) * tau;
 
        if (m == 3)
        {
           torsAng = 0.0;
           return;
        }
        u3[1] = x2 - x3;
        u3[2] = y2 - y3;
        u3[3] = z2 - z3;
        r3 = Math.sqrt( u3[1] * u3[1] + u3[2] * u3[2] + u3[3] * u3[3] );
        for(i = 1; i <= 3; i++) u3[i] /= r3;
        u4[1] = x4 - x3;
        u4[2] = y4 - y3;
        u4[3] = z4 - z3;
        r4 = Math.sqrt( u4[1] * u4[1] + u4[2] * u4[2] + u4[3] * u4[3] );
        for(i = 1; i <= 3; i++) u4[i] /= r4;
        b = 0.0;        
        for(i = 1; i <= 3; i++) b += u3[i] * u4[i];
        if (b > 1.0)
           b = 1.0;
        else if (b < -1)
           b = -1;
        bondAng2 = Math.acos(b) * tau;

//  Calculation of the torsion angle :
//  The torsion angle is the angle between two planes :
//       1st plane (atoms 1, 2, 3) and 
//       2nd plane (atoms 2, 3, 4).   
//  Calculation of the vector n1, normal to the 1st plane.
        n1[1] = u1[2] * u2[3] - u1[3] * u2[2];
        n1[2] = u1[3] * u2[1] - u1[1] * u2[3];
        n1[3] = u1[1] * u2[2] - u1[2] * u2[1];
        length_1 = Math.sqrt( n1[1] * n1[1] + n1[2] * n1[2] + n1[3] * n1[3] );
        for(i = 1; i <= 3; i++) n1[i] /= length_1;

// Calculation of the vector n2, normal to the 2nd plane. 
        n2[1] = u3[2] * u4[3] - u3[3] * u4[2];
        n2[2] = u3[3] * u4[1] - u3[1] * u4[3];
        n2[3] = u3[1] * u4[2] - u3[2] * u4[1];
        length_2 = Math.sqrt( n2[1] * n2[1] + n2[2] * n2[2] + n2[3] * n2[3] );
        for(i = 1; i <= 3; i++) n2[i] /= length_2;

// Calculation of the cosinus of the vectors n1 and n2 :
        cost = 0.0;
        for(i = 1; i <= 3; i++) cost += n1[i] * n2[i];
        if (cost > 1)
           cost = 1.0;
        else if (cost < -1)
           cost = -1.0;

// Calculation of the sinus of the vectors n1 and n2 :
        r2 = Math.sqrt( u2[1] * u2[1] + u2[2] * u2[2] + u2[3] * u2[3] );
        for(i = 1; i <= 3; i++) u2[i] /= r2;
// Calculation of the vector n3, normal to the two vectors n1 and n2       
        n3[1] = n1[2] * n2[3] - n1[3] * n2[2];
        n3[2] = n1[3] * n2[1] - n1[1] * n2[3];
        n3[3] = n1[1] * n2[2] - n1[2] * n2[1];
        length_3 = Math.sqrt( n3[1] * n3[1] + n3[2] * n3[2] + n3[3] * n3[3] );
   
        // alfa carries the sign of u2 dotted with n1 x n2, which decides the sign of the torsion.
        // When the planes are parallel, length_3 is 0, so sint is 0 and the angle comes out
        // positive: +180 rather than -180.
        if (r2 != 0.0 && length_3 != 0.0) 
           alfa = (u2[1] * n3[1] + u2[2] * n3[2] + u2[3] * n3[3]) / (r2 * length_3);
        else
           alfa = -1.0;
        sint = length_3 * alfa / (length_1 * length_2);
   
// The sign of the torsion angle follows the sign of the sinus.
        if (sint < 0) 
           torsAng = -Math.acos(cost) * tau;
        else
           torsAng = Math.acos(cost) * tau;
  }
    
}
