import javax.swing.JOptionPane;

public class ForceField {

    static final int kGasteigerIter=6;	// number of iterations 
    static final double kGasteigerDamp=0.5;
    static final double kGasteigerDenom=20.02;

	static final int eH=1;	// element numbers
	static final int eB=5;
	static final int eC=6;
	static final int eN=7;
	static final int eO=8;
	static final int eF=9;
	static final int eP=15;
	static final int eS=16;
	static final int eCL=17;
	static final int eBR=35;
	static final int eI=53;
	
	static final int eDefault=0;
	static final int sp=1;
	static final int sp2=2;
	static final int sp3=3;
	static final int NoHyb=0;
	
	/**
	 * Assigns a force-field type string to one atom whose type is still "XX"; atoms that are
	 * already typed are left alone. It reads element, nb, hyb, bonds and BioX.ringList, so
	 * hybridization and rings must be set first. Every matching path returns, and anything
	 * unmatched falls through to the fallback at the end.
	 */
	public static void assignForceFieldTypes(Atom at) {
		
        int n=0,i,j,k,nC,nH,nN,nNH;
		Atom nbr,neighbor,neighborCarbon,neighborNitrogen;
        int ringSize1=0;
        int ringSize2=0;
        int count = 0, oxyCount;
        int found = 0;

        	
		if (at.atFFType.equals("XX")) {

			if (at.element==eH) {	// unknown hydrogen
				
				// Hydrogen typing looks only at bond[0]. A hydrogen with no bond, or bonded to an
				// unhandled element, falls through to the fallback.
				if (at.bond[0]!=null && at.bond[0].element==eC) { // hydrogen bonded to a carbon: aliphatic hydrogen
					

					at.atFFType= "HC";
					return;
				
				} else if (at.bond[0]!=null && at.bond[0].element==eN) { // hydrogen bonded to a nitrogen

					nC=nN=nH=0;
					neighbor=at.bond[0];		// bonded nitrogen

		        	for (i=0; i<neighbor.nb; i++) {

		        		if (neighbor.bond[i].element==eC) {
		        			neighborCarbon=neighbor.bond[i];
		        			nC++;

		        			for (j=0; j<neighborCarbon.nb; j++) {
		        				
		        				if (neighborCarbon.bond[j].element==eN && neighborCarbon.bond[j]!=neighbor) {	// neighboring nitrogen
		        					
		        					neighborNitrogen=neighborCarbon.bond[j];
		        					nN++;
		        					
		        					for (k=0; k<neighborNitrogen.nb; k++) {
		        						if (neighborNitrogen.bond[k].element==eH) nH++;
		        					}
		        				}
		        			}
		        		}
		        		
		        	}

		        	// This counts the carbons on the nitrogen, the other nitrogens on those
		        	// carbons and the hydrogens on those nitrogens. Counts of 2, 2 and 4 are taken
		        	// as guanidinium.
		        	if (nC==2 && nN==2 && nH==4) {	// guanidinium group
		        		
		        		at.atFFType= "H3";
		        		return;
		        		
		        	} else {
		        		
		        		count=0;
		        		for (i=0; i<at.bond[0].nb; i++) {	
		        			if (at.bond[0].bond[i].element==eH) count++;
		        		}

		        		if (count==1 && at.bond[0].hyb==sp2) { 	// aromatic or amide NH
		        			
		        			at.atFFType= "H";
		        			return;
		        			
		        		} else if (at.bond[0].nb==4 && at.bond[0].hyb==sp3) { 	// ammonium

		        			at.atFFType= "H3"; 

		        			return;

		        		} else if (at.bond[0].nb==3 && at.bond[0].hyb==sp2) { 	// aromatic or amide nitrogen

		        			count=0;
		        			for (i=0; i<at.bond[0].nb; i++) {
		        				nbr = at.bond[0].bond[i];
		        				if (nbr!=at && nbr.element==eC && nbr.hyb==sp2) { 	// neighboring carbon

		        					found=0;
		        					for (int r=0; r<BioX.ringList.size(); r++) {

		        						RingList ring = BioX.ringList.get(r);
		        						
		        						for (int m=0; m<ring.ringSize; m++) {

		        							Atom ringAtom = ring.list[m];
		        							
		        							if (ringAtom==nbr) found=1;

		        						}	
		        					}
		        					
		        					for (j=0; j<nbr.nb; j++) {
		        						if (nbr.bond[j]!=at.bond[0] && nbr.bond[j].element==eN && nbr.bond[j].hyb==sp2) count=1;
		        					}
		        				}
		        			}

		        			if (found==1) { // neighboring carbon is a ring atom
		        				
		        				at.atFFType="H2";
		        				return;
		        			}

		        			if (count==1) {	// neighboring carbon bonded to another sp2 nitrogen
		        				count=0;

		        				for (int r=0; r<BioX.ringList.size(); r++) {

		        					RingList ring = BioX.ringList.get(r);
		        					
		        					for (int m=0; m<ring.ringSize; m++) {

		        						Atom ringAtom = ring.list[m];
		        						
		        						if (ringAtom==at.bond[0]) count=1;
		        						
		        					}
		        				}
		        				
		        				if (count==1) { // bonded to ring atom
		        					
		        					at.atFFType= "H";
		        					return;
		        				
		        				} else {	// not bonded to ring atom
			        				
		        					at.atFFType= "H3";
			        				return;
		        				}
		        			} else {
		        				
		        				at.atFFType= "H";
		        				return;
		        			}
		        		
		        		} else if (at.bond[0].nb==3 && at.bond[0].hyb==sp3) { 	// amino group
		        			
		        			at.atFFType= "H";
		        			return;
		        		} 
		        	}
				
				} else if (at.bond[0]!=null && at.bond[0].element==eO) { // hydrogen bonded to oxygen: water or hydroxyl    	

					count=0;
					
					if (at.bond[0].hyb==sp3) {	// hydroxyl or water oxygen
						
						for (i=0; i<at.bond[0].nb; i++) {
							nbr = at.bond[0].bond[i];
							if (nbr!=at && nbr.element==eH) { 	// second hydrogen, so the oxygen is water oxygen
								
								count=1;
							}
						}
					}			
					
					if (count==1) {	// polar hydrogen bonded to water oxygen
						
						at.atFFType = "HW";
						return;

					} else { // hydroxyl hydrogen
						
						at.atFFType = "HO";
						return;
					}

		
				} else if (at.bond[0]!=null && at.bond[0].element==eS) { // hydrogen bonded to sulfur

					at.atFFType = "HS";
					return;
		
				}		
				
			} 
				// Halogens: one neighbor is covalent, no neighbor is taken as an ion.
				
				if (at.element==eF) {  
					
					// Halogens with two or more neighbors match neither case and fall through.
					if (at.nb==1) {
						
						at.atFFType = "F";
						return;
						
					} else if (at.nb==0) {	// Assume ion
						
						at.atFFType = "F1-";
						return;	
					}
				} 
				
				if (at.element==eCL) {  
					
					if (at.nb==1) {
						
						at.atFFType = "CL";
						return;
						
					} else if (at.nb==0) {	// Assume ion

						at.atFFType = "CL1-";
						return;	
					}
				} 

				if (at.element==eBR) { 
					
					if (at.nb==1) {
						
						at.atFFType = "BR";
						return;
						
					} else if (at.nb==0) {	// Assume ion
				
						at.atFFType = "BR1-";
						return;	
					}
				}  

				if (at.element==eI) {  
					
					if (at.nb==1) {
						
						at.atFFType = "I";
						return;
						
					} else if (at.nb==0) {	// Assume ion
						
						at.atFFType = "I1-";
						return;	
					}
				} 			
			
  
			
			if (at.element==eN) {	// nitrogen
				
				if (at.nb==4 && at.hyb==sp3) {	// NH4+
					
					at.atFFType = "N3";
					return;
		   			
		   		} else if (at.nb==3 && at.hyb==sp3) {	//NH3+ or amino nitrogen
		   			
		   			at.atFFType = "NT";	// NH3+ nitrogen or amino nitrogen
					return;
		   			
		   		} else if (at.hyb==sp) {
		   			
		        	at.atFFType = "N1";	// Nitrilo group
					return;
		        
		   		} else if (at.nb==3 && at.hyb==sp2) {	// aromatic or amide nitrogen
					
		   			count=0;
		   			for (int r=0; r<BioX.ringList.size(); r++) {
		   				
		   				RingList ring = BioX.ringList.get(r);
		   				
		   				found=0;
		   				
		   				int m;
		   				for (m=0; m<ring.ringSize; m++) {
		   					
		   					Atom ringAtom = ring.list[m];	
		   					
		   					if (ringAtom==at) {
		   						
		   						found=1;
		   						count=1;
		   					}
		   				}
		   				
		   				// The inner loop never breaks, so m ends equal to ring.ringSize. ringSize1
		   				// therefore holds the size of the last listed ring that contains the atom.
		   				if (found==1) ringSize1=m;
		   			}

		   			if (count==1) {	// if in a ring
		   				
		   				count=0;
		   					   				
			   			for (i=0; i<at.nb; i++) {	//  look for polar H
			   				
			   				if (at.bond[i].element==eH) count=1;
			   			}
		   				   				
			   			if (count==1) {
			   				
			   				at.atFFType = "NA";	// aromatic or amide N with polar H
							return;
			   				
			   			} else {
			   				
			   				at.atFFType = "N*";	// aromatic or amide N without polar H
							return;
			   			}
		   			} else {	// if not in a ring
		   				
		   				oxyCount=0;
		   				for (i=0; i<at.nb; i++) {	//  look for oxygen
		   								   				
			   				if (at.bond[i].element==eO) oxyCount++;
			   			}
		   				
		   				if (oxyCount==2) {
		   					
			   				at.atFFType = "N";	// Nitro group
							
			   				for (i=0; i<at.nb; i++) {	//  look for oxygen
				   				
				   				// Both nitro oxygens are typed here, replacing whatever type they
				   				// held. Because their type is no longer "XX", a later call on them
				   				// does nothing.
				   				if (at.bond[i].element==eO) at.bond[i].atFFType = "ON";
				   			}
				   			return;
				   			
		   				} else {
		   					
		   					count=0;
		   					
		   					for (i=0; i<at.nb; i++) {
			   					if (at.bond[i].element==eC && at.bond[i].hyb==sp2) {	// neighboring carbon

			   						found=0;
			   						for (int r=0; r<BioX.ringList.size(); r++) {

			   							RingList ring = BioX.ringList.get(r);
			   							
			   							for (int m=0; m<ring.ringSize; m++) {

			   								Atom ringAtom = ring.list[m];
			   								
			   								if (ringAtom==at.bond[i]) found=1;
			   							}	
			   						}
			   						
			   						nbr = at.bond[i];
				        			for (j=0; j<nbr.nb; j++) {
				        				if (nbr.bond[j]!=at && nbr.bond[j].element==eN && nbr.bond[j].hyb==sp2) count=1;
				        			}
			   					}
		   					}
		   					
		   					if (count==1 || found==1) {	// attached to aromatic or guanidinium carbon
					   							
				   				at.atFFType = "N2";
				   				return;
				   				
			   				} else {
			   							   					
				   				at.atFFType = "N";
				   				return;
			   				}
		   				}
		   			} 
		   		
		        } else if (at.nb==2 && at.hyb==sp2) {	// N=N; aromatic imine
		        	
		   			count=0;
		   			for (int r=0; r<BioX.ringList.size(); r++) {
		   				
		   				RingList ring = BioX.ringList.get(r);
		   				
		   				found=0;
		   				
		   				int m;
		   				for (m=0; m<ring.ringSize; m++) {
		   					
		   					Atom ringAtom = ring.list[m];	
		   					
		   					if (ringAtom==at) {
		   						
		   						found=1;
		   						count=1;
		   					}
		   				}
		   				
		   				if (found==1) ringSize1=m;
		   			}

		        	if (count!=1) {	// not in a ring
						
						at.atFFType = "NE";
						return;
		        	
		        	} else {
		        		
			        	// Ring sizes other than 5 or 6 fall through to the fallback.
			        	if (ringSize1==5) {	// in a 5-membered aromatic ring		        		
							
							at.atFFType = "NB";
							return;
			        	
			        	} else if (ringSize1 == 6) { // in a 6-membered aromatic ring
			        		
							at.atFFType = "NC";
							return;
			        		
			        	} 
		        	}
		        		
		        } else if (at.nb==2 && at.hyb==sp3) {	// (-)N<
		        	
		        	at.atFFType = "NM";
					return;
		        }
			}

			if (at.element==eP) {	// phosphorus
		   			
		   		at.atFFType = "P";
				return;
		    		
			} 
			
			if (at.element==eS) {	// sulfur
		   			  		
		   		if (at.nb==1 && at.hyb==sp2) {
		   			
		   			at.atFFType = "SK";	// sulfur double-bonded
					return;
		   		
		   		} else if (at.nb==2 && at.hyb==sp2) {
		   			
		   			at.atFFType = "SR";	// bridging sulfur
					return;
		   		
		   		} else if (at.nb==2 && at.hyb==sp3) {
		   			
		   			count=0;			   			
		   			for (i=0; i<at.nb; i++) {	// look for H
		   				
		   				if (at.bond[i].element==eH) count=1;
		   			}
		   			
		   			if (count==1) {	// SH group
		   				
		   				at.atFFType = "SH";
		   			
		   			} else {
		   				
		   				at.atFFType = "S";	// sulfur single bonded
		   			}		   			
					return;
		   			
		   		} else if (at.nb==4) {
		   			
		   			at.atFFType = "SS";	// sulfone sulfur
					return;
		   	    }		   		
		   		
			} 

			if (at.element==eO) {	// oxygen
				
				if (at.nb==1) {	// peripheral (carbonyl or carboxylate)
					
					count=0;
					
					for (i=0; i<at.bond[0].nb; i++) {

						nbr = at.bond[0].bond[i];
		        			
		        		// The two oxygens of a carboxylate each find the other, so both get O2 and
		        		// both later start at -0.5 charge.
		        		if (nbr!=at && nbr.element==eO && nbr.hyb==sp2 && nbr.nb==1) count=1;
		        	}
		   			
		   			if (count==1) {	// carboxylate		   	
		   				
		   				at.atFFType = "O2";
						return;
		   			}
		   			else {	// normal carbonyl
		   				
		   				at.atFFType = "O";	
						return;
		   			}
		   					
				} else if (at.nb==2 && at.hyb==sp2) {	// peripheral or in a ring
					
		   			count=0;
		   			for (int r=0; r<BioX.ringList.size(); r++) {
		   				
		   				RingList ring = BioX.ringList.get(r);
		   				
		   				found=0;
		   				
		   				int m;
		   				for (m=0; m<ring.ringSize; m++) {
		   					
		   					Atom ringAtom = ring.list[m];	
		   					
		   					if (ringAtom==at) {
		   						
		   						found=1;
		   						count=1;
		   					}
		   				}
		   				
		   				if (found==1) ringSize1=m;
		   			}
		   				
					if (count==1) {	// in a ring
						
						// Ring sizes other than 5 or 6 fall through to the fallback.
						if (ringSize1==5) { // 5-membered ring

							at.atFFType = "OB";	
							return;
						
						} else if (ringSize1==6) { // six-membered ring

							at.atFFType = "OC";
							return;
						} 
					
					} else {	// not in a ring
						
						count=0;
						
						for (i=0; i<at.nb; i++) {
							
							if (at.bond[i].element==eH) count++;
	   					}

						if (count==2) {
							
							at.atFFType = "OW";	
							return;
							
						} else if (count==1) {
							
							at.atFFType = "OH";	
							return;
							
						} else if (count==0) {
							
							count=0;
							
							for (i=0; i<at.nb; i++) {
								
								nbr = at.bond[i];
			        			
			        			for (j=0; j<nbr.nb; j++) {
			        				
			        				if (nbr.bond[j].element==eO && nbr.bond[j].nb==1) count=1;
			        			}
		   					}
							
							if (count==1){ // a neighbor carries a terminal oxygen
								
								at.atFFType = "OX";	
								return;
							
							} else {
								
								at.atFFType = "OE";	
								return;
							}
							
						}
					}
			
				} else if (at.nb==2 && at.hyb==sp3) {	// ether or phosphate		      				
		      				
					// An sp3 oxygen bonded to neither two carbons nor a phosphorus is typed OH,
					// and that includes one with two hydrogens.
					if (at.bond[0].element==eC && at.bond[1].element==eC) {	// two carbon atoms		      			  
						
						at.atFFType = "OE";	// ether or ester
						return;
					
					} else if (at.bond[0].element==eP || at.bond[1].element==eP) {	// bonded to phosphorus

						at.atFFType = "OE";
						return;
					} else {
						
						at.atFFType = "OH";
						return;
					}
				}			
			} 

			if (at.element==eC) {	// carbon
		   			
					
				// Any carbon with four neighbors is CT, whatever hyb says.
				if (at.nb==4) {		    			  
					
					at.atFFType = "CT"; // aliphatic carbon
					return;
		    	
				} else if (at.nb==3 && at.hyb==sp2)  {	// may be aromatic or guanidinium ring or in a carbonyl or guanidinium group
					
					count=0;
					for (int r=0; r<BioX.ringList.size(); r++) {
						
						RingList ring = BioX.ringList.get(r);
					
						found=0;	
						
						int m;
						for (m=0; m<ring.ringSize; m++) {
							
							Atom ringAtom = ring.list[m];	
							
							if (ringAtom==at) { // atom is in this ring
								
								found=1;
								count++;
							}	
						}
						
						if (found==1) {
							
							// The first ring containing the carbon sets ringSize1, and each later
							// one overwrites ringSize2. count ends as the number of rings the
							// carbon belongs to.
							if (count==1) ringSize1=m;
							else ringSize2=m;
						}
					}	

					// not in a ring
					if (count==0) {
						
						found=0;	// set to N count 
						for (i=0; i<at.nb; i++) {
							if (at.bond[i].element==eN && at.bond[i].hyb==sp2) found++;
						}
						
						if (found==3) { // guanidinium carbon
							
							at.atFFType = "CA";	// guanidinium group
							return;
						}
							
			    		at.atFFType= "C";
			    		return;    				
					}

					// in a 6-membered ring
					if (count==1 && ringSize1==6) { // in one ring
					
						count=0;
						
						for (i=0; i<at.nb; i++) {	// oxygen on aromatic ring (phenol or quinone)
							
							if (at.bond[i].element==eO) {
								
								count=1;
								found=0;
								
								for (j=0; j<at.bond[i].nb; j++) {

									nbr = at.bond[i].bond[j];
				        			
				        			if (nbr!=at && nbr.element==eH) {		// found H on oxygen
				        				
				        				found=1;
			        				}				        					
				        		}
				        					
				    			// The first oxygen neighbor decides the type. An oxygen carrying
				    			// H, or with no other neighbor, makes the carbon C; otherwise the
				    			// carbon is CA.
				    			if (found==1 || at.bond[i].nb==1) {	// phenol or quinone carbon is typed C
				    				
				    				at.atFFType= "C";	// phenol or quinone carbon
				    				return;
								
				    			} else {
				    				
				    				at.atFFType= "CA";	// phenoxide carbon 
				    				return;
				    			}
							}
						}
							
						if (count==0) { // no neighboring oxygen
						
							at.atFFType= "CA";	// aromatic carbon or benezene carbon
							return;
						}						
						
					}
					
					// in a 5-membered ring
					if (count==1 && ringSize1==5) { // in one ring
						
						nC=nN=nH=nNH=0;
		   				for (i=0; i<at.nb; i++) {
		   						
		   					if (at.bond[i].element==eC) {
		   						
		   						nC++;
		        				
		        			} else if (at.bond[i].element==eN) {
		        				
		        				nN++;
		        				
		        				for (j=0; j<at.bond[i].nb; j++) {
		   							
				   					nbr = at.bond[i].bond[j];		// neighbor of attached nitrogen
				        			
				        			if (nbr!=at && nbr.element==eH) {		// found H on nitrogen
				        				
				        				nNH++;
			        				}
			        			}
		        				
		        			} else if (at.bond[i].element==eH) {
		        				
		        				nH++;
		        			}
		        		}
				
		   				// A five-ring carbon whose neighbor mix matches none of these cases falls
		   				// through to the fallback.
		   				if (nC==3) {
					
		   					at.atFFType= "C*";
		   					return;
    			
		   				} else if (nC==2 && nN==1) { // 2 carbons, 1 nitrogen

		   					at.atFFType= "CC";	// alpha carbon for imidazole
		   					return;
    				
		   				} else if (nN==2 && nH==1) { // 2 nitrogens, 1 hydrogen
							
		   					at.atFFType= "CR";
		   					return;
		   				
		   				} else if (nN==1 && nC==1 && nH==1 && nNH==1) {	// 1 carbon, 1 nitrogen, 1 hydrogen, polar H on neighboring nitrogen (HIS)

		   					at.atFFType= "CW";	
		   					return;   				
		   				
		   				} else if (nN==1 && nC==1 && nH==1 && nNH==0) {	// 1 carbon, 1 nitrogen, 1 hydrogen, no polar H on neighboring nitrogen

		   					at.atFFType= "CV";		
		   					return;       				
		   				}
					} 
					
					// connect two rings
					if (count==2 && ((ringSize1==5 && ringSize2==6) || (ringSize1==6 && ringSize2==5))) { // in a 5-ring and a 6-ring

						nC=nN=nH=0;
		   				for (i=0; i<at.nb; i++) {
		   						
		   					if (at.bond[i].element==eC) {
		   						
		   						nC++;
		        				
		        			} else if (at.bond[i].element==eN) {
		        				
		        				nN++;
		        			}
		        		}
				
		   				if (nC==3) { // connexus carbon
					
		   					at.atFFType= "CB";
		   					return;
    			
		   				} else if (nC==2 && nN==1) { // 2 carbons, 1 nitrogen

		   					at.atFFType= "CB";
		   					return;
    				
		   				} else if (nC==1 && nN==2) { // 2 nitrogens, 1 carbon
							
		   					at.atFFType= "CB";
		   					return;
		   				}
					} 

					// in two 6-membered rings
					if (count==2 && ringSize1==6 && ringSize2==6) {
						
						// assume is a fused 6-ring with an aromatic carbon		
						
			    		at.atFFType= "CA"; // aromatic carbon
			    		return;    			
					}
		   					
				} else if (at.hyb==sp) {
					
					at.atFFType= "C1"; // sp carbon
					return;
				}
			}
		
			// In the fallback the atom's own name becomes its type, and a log line is written.
			at.atFFType= at.atName;	// otherwise
			BioX.wlog(String.format(" Atom %d not typed. Atom type is %s\n", at.atNum, at.atFFType));
		}
	}
		
	public static void gasteigerCharges() {
		
		
		int n,i,count=0;
		double f,dq,charge,total=0;
		double denom;
		boolean result;
		Atom at,nbr;

		// Hybridization must be current before parameters are chosen, because the carbon, nitrogen
		// and oxygen parameters depend on hyb.
		Model.assignHybrid();
		
		for (n=0; n<BioX.atom.size(); n++) {
			
			at=BioX.atom.get(n);
			
			// Charge and parameters are reset, so a repeated run starts from zero and an atom
			// without parameters keeps a, b and c at 0.
			at.formalCharge=0;	//	electron transfer			
			at.c = 0;		// atomic elecronic parameters
			at.b = 0;		// atomic elecronic parameters
			at.a = 0;		// atomic elecronic parameters
			at.chi = 0;		// atomic elecronic parameters

			result=gasteigerSigmaChi(at);
			
			// Missing parameters only produce a warning, one modal dialog per atom. The atom still
			// takes part in the iteration.
			if (result==false) {
			
				String message = String.format("No Gasteiger parameter for atom %3d %-4s",at.atNum,at.atInputName);
				JOptionPane.showMessageDialog(null, message, "Warning", JOptionPane.WARNING_MESSAGE);
			} 
		
			// a+b+c is chi at q=+1, which is paramC (19.04 for sp3 carbon). It is used to divide
			// the charge moved toward this atom when it is the less electronegative partner.
			at.denom=at.a + at.b + at.c;	// charge denominator
			
			// Starting charges are NM -1, O2 -0.5, OM -1 and +1 for any four-neighbor nitrogen;
			// all other atoms start at 0. These values fix the total charge.
			if (at.atFFType.equals("NM")) {
				
				at.formalCharge = -1;
			}
			
			else if (at.atFFType.equals("O2")) { // 1/2 negative charge on carboxylate
				
				at.formalCharge = -0.5;	
			}
					
			else if (at.atFFType.equals("OM")) { 
				
				at.formalCharge = -1;	
			}
			
			else if (at.element==eN && at.nb==4) {
				
				at.formalCharge = 1;		
			}
		}
		
		f=1;
		for (i=0; i<kGasteigerIter; i++) {
			
			// The damping is applied before the first pass, so the six passes use factors 0.5,
			// 0.25, ... down to 1/64. For the same chi difference, each pass moves half as much
			// charge as the one before.
			f*=kGasteigerDamp;
						
			// All chi values are refreshed from the charges at the start of the pass, before any
			// transfer. Every bond in a pass therefore sees the same charges, whatever the atom
			// order.
			for (n=0; n<BioX.atom.size(); n++) {	// set chi values based on current formal charge
				
				at=BioX.atom.get(n);
				charge = at.formalCharge;
				// This is Horner form of chi = a + b*q + c*q*q, with q the current charge.
				at.chi = at.c * charge;
				at.chi += at.b;
				at.chi *= charge;
				at.chi += at.a;				
			}
									
			for (n=0; n<BioX.atom.size(); n++) {	// calculate charge transfer
				at=BioX.atom.get(n);
				
				for (count=0; count<at.nb; count++) {
					
					// A bond is handled only from its lower-numbered atom, so it transfers charge
					// once per pass.
					if (at.bond[count].atNum > at.atNum) {	// bonded atom has the higher number, so each bond is handled once
						
						nbr=at.bond[count];

						// The denominator comes from the less electronegative partner. Hydrogen
						// uses the fixed 20.02 instead of its own a+b+c of 12.85.
						if (at.chi >= nbr.chi) {
							
							if (nbr.element==eH) denom=kGasteigerDenom;
							else denom=nbr.denom; 
							
						} else {
							
							if (at.element==eH) denom=kGasteigerDenom;
							else denom=at.denom;
						}

						// A partner without parameters (denominator 0, e.g. a dummy Q atom) moves no charge.
						if (denom == 0) continue;
						dq=at.chi - nbr.chi;	// charge
						dq/=denom;

						// The changes are equal and opposite, so the sum of all charges stays
						// equal to the sum of the starting formal charges. A carboxylate, for
						// example, keeps -1 from its two O2 oxygens at -0.5 each.
						at.formalCharge -= (f*dq); // charge transfer between the bonded atoms
						nbr.formalCharge += (f*dq);
					}
				}
			}
		}
						
		total=0;
		for (n=0; n<BioX.atom.size(); n++) {	// sum charges
		
			at=BioX.atom.get(n);
			total+=at.formalCharge;
			// atCharge is copied before the NM adjustment below, so the logged per-atom values are
			// the unadjusted ones. The adjustment moves 0.3 per N-H pair and leaves the total
			// unchanged.
			at.atCharge=at.formalCharge;
			
			BioX.wlog(String.format(" %3d: %-4s charge: %8.3f\n",at.atNum,at.atInputName,at.formalCharge));
	
		}
		
		// reassign NM charges to amide H
		
		for (n=0; n<BioX.atom.size(); n++) {
			
			at=BioX.atom.get(n);
			
			if (at.atFFType.equals("NM")) {
				
				for (i=0; i<at.nb; i++) {
					
					if (at.bond[i].element==eH) {
						
						// Each hydrogen on an NM nitrogen takes 0.3 from the nitrogen, so a
						// nitrogen with two hydrogens gives up 0.6.
						at.atCharge -= 0.3;		// amide nitrogen			
						BioX.wlog(String.format(" Partial charge for atom %3d %-4s (%-4s) changed to %8.3f\n",at.atNum,at.atInputName, at.atFFType, at.atCharge));
						
						at.bond[i].atCharge += 0.3;	// amide hydrogen			
						BioX.wlog(String.format(" Partial charge for atom %3d %-4s (%-4s) changed to %8.3f\n",at.bond[i].atNum,at.bond[i].atInputName,at.bond[i].atFFType,at.bond[i].atCharge));								
					}
				}
			}
		}
				
		BioX.wlog(String.format(" Total charge: %8.3f\n",total));
	}

	private static boolean gasteigerSigmaChi(Atom at) {
		
		int i,count;
		boolean result;

		double paramC=0;
		double paramB=0;
		double paramA=0;
		
		switch(at.element) {
		case eC:	// carbon
			
			if (at.hyb==sp3) {
				paramA=0.68;
				paramB=7.98;
				paramC=19.04;				
			} 
			if (at.hyb==sp2) {
				paramA=0.98;
				paramB=8.79;
				paramC=19.62;
			}
			if (at.hyb==sp) {
				paramA=1.67;
				paramB=10.39;
				paramC=20.57;
			}
			break;
		
		case eH:	// hydrogen
			paramA=0.37;
			paramB=7.17;
			paramC=12.85;	
			break;
			
		case eN:	// nitrogen
			
			if (at.hyb==sp3) {
				
				// Ammonium has A=B=0, giving a=0 and b=c=11.865. Its chi is 0 at zero charge and
				// rises with positive charge.
				if (at.nb==4) {	// ammonium NH4
					paramA=0;
					paramB=0;
					paramC=23.73;
					
				} else {
					
					paramA=2.08;
					paramB=11.54;
					paramC=23.72;
				}
			} 
			if (at.hyb==sp2) {
				paramA=2.46;
				paramB=12.32;
				paramC=24.86;
			}
			if (at.hyb==sp) {
				paramA=3.71;
				paramB=15.68;
				paramC=27.11;
			}
			break;
		
			
		case eO:	// oxygen
			
			if (at.hyb==sp3) {
				paramA=2.65;
				paramB=14.18;
				paramC=28.49;
			}
			if (at.hyb==sp2) {
				paramA=3.75;
				paramB=17.07;
				paramC=31.33;
			}
			break;
						
		case eF:	// fluorine
			paramA=3.12;
			paramB=14.66;
			paramC=30.82;	
			break;
			
		case eCL:	// chlorine
			paramA=2.66;
			paramB=11;
			paramC=22.04;	
			break;
			
		case eBR:	// bromine
			paramA=2.77;
			paramB=10.08;
			paramC=19.71;	
			break;
			
		case eI:	// iodine
			paramA=2.90;
			paramB=9.9;
			paramC=18.82;	
			break;
						
		case eP:	// phosphorous
			paramA=1.62;
			paramB=8.9;
			paramC=18.1;	
			break;
			
		case eS:	// sulfur
			
			count=0;
			
			for (i=0; i<at.nb; i++) {
				if (at.bond[i].element==eO) count++;
			}
			
			// Sulfur with 0 or 1 oxygen neighbors uses 2.39/10.14/20.65, which gives a=10.14,
			// b=9.13 and c=1.38.
			if (count==0 || count==1) {
				
				paramA=2.39;
				paramB=10.14;
				paramC=20.65;
			} 
			if (count>1) {		// 2 or more oxygens, as in sulfate					
				paramA=2.39;
				paramB=12.0;
				paramC=24.0;
			}
			break;
		}
		
		// paramC stays 0 for unlisted elements and for C, N or O with a hybridization not covered
		// above, such as NoHyb or sp oxygen. In that case a, b and c are left untouched and false
		// is returned.
		if (paramC!=0) {
			
			at.a = paramB;
			// Turns the three electronegativities into coefficients so that chi(q) = a + b*q +
			// c*q*q equals A at q=-1, B at q=0 and C at q=+1. For sp3 carbon (0.68, 7.98, 19.04)
			// this gives a=7.98, b=9.18 and c=1.88, so chi(+1)=19.04 and chi(-1)=0.68.
			at.b = (paramC-paramA)/2;
			at.c = (paramC+paramA)/2 - paramB;
			result=true;
		
		} else result=false;
		
		return result;
	}

}
