/*
 * Sets up metal coordination centers in a molecular model. A Swing dialog lets the user pick a
 * coordination geometry for each metal. Scan routines take the nearest candidate ligand atoms and
 * place them in equatorial and axial slots, and makeCoordination orders them into pm.liset.
 * setupMetals turns per-element (O, N, S) distance and well-depth parameters from BioX.metalPara
 * into coefficients, while chargeTransferInit computes how much charge each donor atom passes to
 * each metal and rewrites the atom and metal charges so the total is kept. All state is shared
 * through static fields of BioX (atom list, metal list, current metal, the counters nsel and
 * ncall, flags) and through this class's infoText, numMetals and actMetal; metalLigands must run
 * before makeCoordination because the latter reads the slots the scan fills.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Implements FocusListener so the dialog's three text fields can write their parsed values into
 * BioX.currmet when they lose focus. Apart from metalCenterDialog and the two focus callbacks,
 * every member is static.
 */
public class Metal implements FocusListener
{
	/**
	 * Cutoff passed to Minimize.outsideCutoff when collecting candidate ligand atoms; atoms for which
	 * outsideCutoff returns true are skipped.
	 */
	static final double kScanRadius = 10.5625;
	/**
	 * Status message written by the scan routines, noCoordination and chargeTransferInit. Each
	 * dialog handler appends it to BioX.logText after running the scan, so the log shows whatever
	 * the last writer left there.
	 */
	static String infoText = "";
	/**
	 * Number of metals the dialog chain visits. Close opens the next metal's dialog only while
	 * numMetals > actMetal; at its initial 0 the chain ends after the first dialog.
	 */
	static int   numMetals = 0;
	/**
	 * Index into BioX.metalList of the metal whose dialog comes next. Close increments it before
	 * comparing with numMetals and before fetching BioX.metalList.get(actMetal).
	 */
	static int   actMetal  = 0;

//-------------------------------------------------------------------------------------------------------------------------
//*** set up metal center parameters ***
//-------------------------------------------------------------------------------------------------------------------------
	public static void setupMetals()
	{
		// Runs in two passes over BioX.metalList. The first pass handles only metals with mecord
		// 'y'. It fills pm.mecpar rows 0, 1, 2 (O, N, S) with equilibrium distance and well depth
		// from entries matching the metal name and the coordination number implied by cortyp. It
		// splits each depth into a directional part summed into emcw and a radial part kept in
		// mecpar, and adds lfse to give emcw0. The second pass turns every row of every metal into
		// the two coefficients in meccoe.
		MetalList pm;
		MetalPara mt;
		double r0, e0;
		int ncoord = 0;
		
		for (int n=0; n<BioX.metalList.size(); n++) {
			pm = BioX.metalList.get(n);
			// Zeroing first means an element with no parameter entry, or a metal without mecord
			// 'y', keeps distance and depth at 0.0, which yields zero coefficients in the second
			// pass.
			for(int k=0; k<3; k++) {
				pm.mecpar[k][0] = 0.0;
				pm.mecpar[k][1] = 0.0;
			}

			// now set up coupling constants for metal coordination
			if(pm.mecord == 'y') {
                // ncoord is the ligand count of the geometry: 4 for cortyp 1 and 2, 5 for 3 and 4,
                // 6 for 5. It is both the coordNum the parameter entries must match and the number
                // of liset slots summed below.
                if(pm.cortyp == 1 || pm.cortyp == 2) {
                	ncoord = 4;
                }
                else if(pm.cortyp == 3 || pm.cortyp == 4) {
                	ncoord = 5;
                }
        		else if(pm.cortyp == 5) {
        			ncoord = 6;
        		}

                // Scans all parameter entries without breaking, so if several entries match the
                // same metal, coordination number and ligand letter, the last one in the list
                // wins. Ligand names other than O, N and S are ignored.
                for (int m=0; m<BioX.metalPara.size(); m++) {
                	mt = BioX.metalPara.get(m);
                    if(mt.metalName.equals(pm.metal.atInputName) && mt.coordNum == ncoord)  {
                        if(mt.ligandName.equals("O")) {  // Oxygen
                            pm.mecpar[0][0] = mt.equilDist;
                            pm.mecpar[0][1] = mt.wellDepth;
                        }
                        else if(mt.ligandName.equals("N")) {
                             pm.mecpar[1][0] = mt.equilDist;
                             pm.mecpar[1][1] = mt.wellDepth;
                        }
                        else if(mt.ligandName.equals("S")) {
                            pm.mecpar[2][0] = mt.equilDist;
                            pm.mecpar[2][1] = mt.wellDepth;
                        }
                    }
               }

                // Directional well depth: each of the ncoord ligands in liset adds its element's
                // depth times (1 - radTerm), so liset[0..ncoord-1] must be non-null. Example:
                // three O ligands of depth 10 and one N of depth 8 with radTerm 0.25 give emcw =
                // 3*7.5 + 6 = 28.5. Elements other than O, N and S add nothing.
                pm.emcw = 0.0;
                for(int k=0; k<ncoord; k++) {
                    if(pm.liset[k].element == 8)  // Oxygen
                    	pm.emcw += pm.mecpar[0][1] * (1.0 - pm.radTerm);
                    else if(pm.liset[k].element == 7) // Nitrogen
                    	pm.emcw += pm.mecpar[1][1] * (1.0 - pm.radTerm);
                    else if(pm.liset[k].element == 16) // Sulfur
                    	pm.emcw += pm.mecpar[2][1] * (1.0 - pm.radTerm);
                }
                // The stored depth keeps only the radial share: depth 10 with radTerm 0.25 becomes
                // 2.5. This must come after the emcw loop, which reads the unscaled depths.
                for(int k=0; k<3; k++) {
                    pm.mecpar[k][1] *= pm.radTerm;
                }

                BioX.wlog(String.format(" %-4s: well depth of directional <MC> function/LFSE/radial term: %.3f/%.3f/%.3f\n", 
                		pm.metal.atInputName, pm.emcw, pm.lfse, pm.radTerm));

                pm.emcw0 = pm.emcw + pm.lfse;    //  well depth of directional MC function incl. LFSE
            }
		}
		
        // now calculate coefficients for metal coordination
		for (int n=0; n<BioX.metalList.size(); n++) {
			// The second pass runs for every metal, coordinated or not, and overwrites meccoe from
			// whatever mecpar holds at this point.
			pm = BioX.metalList.get(n);
		    for(int k=0; k<3; k++) {
		        r0 = pm.mecpar[k][0];
		        e0 = pm.mecpar[k][1];
		        // Both coefficients scale the depth by powers of the equilibrium distance.
		        // Example: r0 = 2.0 and e0 = 1.0 give meccoe[k][0] = -5 * 4096 = -20480 and
		        // meccoe[k][1] = -6 * 1024 = -6144; a zero depth gives zero for both.
		        pm.meccoe[k][0] = -5.0 * e0 * Math.pow(r0, 12);
		        pm.meccoe[k][1] = -6.0 * e0 * Math.pow(r0, 10);
		    }
		}
	}

//-------------------------------------------------------------------------------------------------------------------------
//*** initialize charge-transfer function ***
//-------------------------------------------------------------------------------------------------------------------------
	public static void chargeTransferInit() 
	{
		// Does nothing when BioX.chargeTransferFlag is 'n'. Otherwise it copies each metal's
		// charge-transfer parameters (coord, ionic fractions and radii for O, N, S) from
		// BioX.chargeTrans. It then runs chargeTransferLigand for every metal to fill the
		// per-metal ligand charges in intchg and pm.metalCharge. Finally it writes those results
		// to atCharge, through chargeTransferSingle for one metal or chargeTransferMult for
		// several. The copy must come first because chargeTransferLigand reads coord, the ionic
		// fractions and the radii.
		ChargeTransfer pt;
		MetalList pm;
		
		if(BioX.chargeTransferFlag == 'n')
			return;

		for (int n=0; n<BioX.metalList.size(); n++) {
			pm = BioX.metalList.get(n);
			boolean found = false;
            // The preferred match has the same metal name and a coordNum equal to pm.nlig, the
            // ligand count makeCoordination stored. With several matches the last one wins because
            // the loop never breaks.
            for (int m=0; m<BioX.chargeTrans.size(); m++) {
            	pt = BioX.chargeTrans.get(m);
                if(pt.metalName.equals(pm.metal.atInputName) && pt.coordNum == pm.nlig) {
                	found = true;
                    pm.coord  = pt.coordNum;
                    pm.ionicO = pt.ionicO;
                    pm.ionicN = pt.ionicN;
                    pm.ionicS = pt.ionicS;
                    pm.radO   = pt.radO;
                    pm.radN   = pt.radN;
                    pm.radS   = pt.radS;
                }
            }
           
            if(!found) {
            	// fall back to any entry for this metal, regardless of coordination number
            	for (int p=0; p<BioX.chargeTrans.size(); p++) {
            		pt = BioX.chargeTrans.get(p);
            		// In the fallback the last entry for the metal wins. pm.coord takes that
            		// entry's coordNum, which cannot equal pm.nlig, since an exact match would
            		// have been found above.
            		if(pt.metalName.equals(pm.metal.atInputName)) {
            			found = true;
                        pm.coord  = pt.coordNum;
                        pm.ionicO = pt.ionicO;
                        pm.ionicN = pt.ionicN;
                        pm.ionicS = pt.ionicS;
                        pm.radO   = pt.radO;
                        pm.radN   = pt.radN;
                        pm.radS   = pt.radS;
            		}
            	}
            }
            
            // With no entry at all, the metal keeps whatever coord, ionic and radius values it
            // already had, and chargeTransferLigand still runs on it below. The message goes both
            // to the log and into infoText.
            if(!found) {
                BioX.wlog(String.format(" No charge-transfer entry found for %d %s\n", pm.metal.atNum, pm.metal.atInputName));
                infoText = String.format(" No charge-transfer entry found for %d %s\n", pm.metal.atNum, pm.metal.atInputName);
             }

		}
        
		// In directional mode 'd', a metal whose radTerm is exactly 1 is reported in a modal error
		// dialog. Processing carries on once the dialog is closed.
		if(BioX.directionalCTFlag == 'd') {
			for (int n=0; n<BioX.metalList.size(); n++) {
    			pm = BioX.metalList.get(n);
    			if(pm.radTerm == 1) {
    				String str = String.format("Inconsistent directionality assignment for %d %s", pm.metal.atNum, pm.metal.atInputName);
    				JOptionPane.showMessageDialog(null, str, "Error", JOptionPane.ERROR_MESSAGE);
    			}
			}
		}

        // now calculate ligand-metal charge transfer terms
		for (int n=0; n<BioX.metalList.size(); n++) {
			// nprt = 1 turns on the per-ligand table. Each call also sets BioX.cuflg, so after
			// this loop the flag reflects the metal processed last.
			pm = BioX.metalList.get(n);
            chargeTransferLigand(1, pm);
		}

        // Charges are rewritten only when the last chargeTransferLigand call left cuflg at 'n',
        // and only if there are metals at all. One metal copies its results directly; several
        // metals need the overlap handling in chargeTransferMult.
        if(BioX.cuflg == 'n' && BioX.metalList.size() > 0) {
        	if(BioX.metalList.size() == 1) {
        		chargeTransferSingle(BioX.metalList.get(0));
        	}
 	        else {
            	chargeTransferMult();
 	        }
        }
	}
	
//-------------------------------------------------------------------------------------------------------------------------
//***  this routine calculates ligand-metal center charge transfer terms **
//-------------------------------------------------------------------------------------------------------------------------
	public static void chargeTransferLigand(int nprt, MetalList pm)
	{
	    // Computes how much charge flows from nearby donor atoms to the metal pm. It finds the six
	    // donor atoms (DonAcc > 0) nearest the metal and counts those within 3.5 as effective
	    // ligands. Their averaged charges and ionic fractions give a total transfer ctm, taken as
	    // the smaller root of a quadratic. Each negatively charged O, N or S donor then gets a
	    // share of ctm that falls off with the eighth power of distance, may be scaled by
	    // metalGeometry's direction factor, and is capped so its charge cannot turn positive. The
	    // result is stored in at.intchg[pm.metNum], and pm.metalCharge loses the summed shares;
	    // atCharge is not touched here.
	    double sumct, fisum, qlsum, fiave, qlave, ctm;
	    double a, b, c, dist = 0, ct;
	    char clflg, cmflg;
	    Atom at;
	    Atom nat[] = new Atom[6];
	    double ndist[] = new double[6];
	    double ncharge[] = new double[6];

	    // nprt only switches the log lines on; the computed charges do not depend on it.
	    if(nprt > 0) {
	        BioX.wlog(String.format("\n Ligand-metal charge transfer: %4d %-4s\n", pm.metal.atNum, pm.metal.atInputName));
	        BioX.wlog(" ---------------------------------------\n");
	    }

	    int ncl = 0;
	    int ncm = 0;
	    sumct = 0.0;
        // nlig 0, as for a metal never given a complete geometry, is treated as six candidate
        // ligands.
        int nfs_lig = pm.nlig;
        if(nfs_lig == 0)
        	nfs_lig = 6;

        // Six slots sorted by ascending distance; 1e12 marks an empty slot, so any real distance
        // beats it and empty slots stay at the end.
        for(int n=0; n<6; n++) {
            ndist[n] = 1.e12;
            ncharge[n] = 0.0;
            nat[n] = null;
        }

        // Every donor atom takes part in the nearest-six search regardless of its charge or
        // element; only the later loop restricts the charge transfer itself to negative O, N and S
        // atoms.
        for (int nn=0; nn<BioX.atom.size(); nn++) {
        	at = BioX.atom.get(nn);
            if(at.DonAcc > 0) {
            	dist = 0.0;
                for(int i=0; i<3; i++) {
                     dist += Math.pow((at.xm[i] - pm.metal.xm[i]), 2);
                }
                dist = Math.sqrt(dist);
                // A new atom goes into the first slot whose distance is larger than its own, and
                // the tail shifts down by one, dropping the old sixth entry. Example: slots 2.0,
                // 2.2, 2.5 followed by empty slots; a donor at 2.1 lands in slot 1, and 2.2 and
                // 2.5 move to slots 2 and 3.
                if(dist < ndist[0]) {
                	for(int i=5; i>0; i--) {
                		ndist[i] = ndist[i-1];
                		ncharge[i] = ncharge[i-1];
                		nat[i] = nat[i-1];
                	}
                	ndist[0] = dist;
                	ncharge[0] = at.atCharge0;
                	nat[0] = at;
                } else if(dist < ndist[1]) {
                	for(int i=5; i>1; i--) {
                		ndist[i] = ndist[i-1];
                		ncharge[i] = ncharge[i-1];
                		nat[i] = nat[i-1];
                	}
                	ndist[1] = dist;
                	ncharge[1] = at.atCharge0;
                	nat[1] = at;
                } else if(dist < ndist[2]) {
                	for(int i=5; i>2; i--) {
                		ndist[i] = ndist[i-1];
                		ncharge[i] = ncharge[i-1];
                		nat[i] = nat[i-1];
                	}
                	ndist[2] = dist;
                	ncharge[2] = at.atCharge0;
                	nat[2] = at;
                } else if(dist < ndist[3]) {
                	for(int i=5; i>3; i--) {
                		ndist[i] = ndist[i-1];
                		ncharge[i] = ncharge[i-1];
                		nat[i] = nat[i-1];
                	}
                	ndist[3] = dist;
                	ncharge[3] = at.atCharge0;
                	nat[3] = at;
                } else if(dist < ndist[4]) {
                	for(int i=5; i>4; i--) {
                		ndist[i] = ndist[i-1];
                		ncharge[i] = ncharge[i-1];
                		nat[i] = nat[i-1];
                	}
                	ndist[4] = dist;
                	ncharge[4] = at.atCharge0;
                	nat[4] = at;
                } else if(dist < ndist[5]) {
                	ndist[5] = dist;
                	ncharge[5] = at.atCharge0;
                	nat[5] = at;
                }
            }
        }

        // effective coordination number: ligands closer than 3.5

        int neff = nfs_lig;
        // Because the slots are sorted, the entries beyond 3.5 form the tail, so the first neff
        // slots are exactly the near ones; an empty slot also counts as far. Example: nfs_lig 4
        // with distances 2.0, 2.1, 2.3, 3.8 gives neff 3.
        for(int n=0; n<nfs_lig; n++) {
            if(ndist[n] > 3.500) neff--;
        }

        //  average ligand charge and ionic character of the M-L bonds

        qlsum = 0.0;
        fisum = 0.0;
        // Only the first neff slots are read, and these all hold atoms. An element other than O, N
        // or S adds to the charge sum but not to the ionic sum, which lowers fiave.
        for(int n=0; n<neff; n++) {
            if(nat[n].element == 8)  // Oxygen
                fisum += pm.ionicO;
            else if(nat[n].element == 7)  // Nitrogen
                fisum += pm.ionicN;
            else if(nat[n].element == 16)   // Sulfur
                 fisum += pm.ionicS;
            qlsum += ncharge[n];
        }

        // If no donor lies within 3.5, neff is 0, both averages are 0.0/0.0, and the resulting NaN
        // carries into ctm and every share.
        qlave = qlsum / neff;
        fiave = fisum / neff;

        // ctm is the root (-b - sqrt(b*b - 4ac)) / 2a of a x^2 + b x + c = 0, with a = coord, b =
        // coord*qlave - qM and c = (fiave - 1)*qM*qlave, where qM is the metal's original charge.
        // Example: coord 4, qlave -0.5, qM 2.0 and fiave 0.5 give b = -4, c = 0.5, discriminant 8
        // and ctm = (4 - 2.828)/8 = 0.146. A negative discriminant gives NaN.
        a =  pm.coord;
        b =  a * qlave - pm.metal.atCharge0;
        c = (fiave - 1.) * pm.metal.atCharge0 * qlave;
        ctm = (-b - Math.sqrt((b*b) - (4.0*a*c))) / (2.*a);

        // The second pass applies the per-atom share. Atoms that fail the donor and charge test
        // keep ct = 0, and their intchg entry is left untouched.
        for (int nn=0; nn<BioX.atom.size(); nn++) {
        	at = BioX.atom.get(nn);
            clflg = 'n';
            cmflg = 'n';
            // cuflg is cleared for every atom here and set again after the loop only if the
            // metal's charge ends up negative.
            BioX.cuflg = 'n';
            ct = 0.0;
            if(at.DonAcc > 0 && at.atCharge0 < 0.0) { // atom could contribute charge
            	dist = 0.0;
                for(int i=0; i<3; i++) {
                     dist += Math.pow((at.xm[i] - pm.metal.xm[i]), 2);
                }
                dist = Math.sqrt(dist);
                if(at.element == 8) {  // Oxygen
                    // The share falls off as the eighth power of radO over the distance. At a
                    // distance equal to radO the atom gets the full ctm, and at twice that
                    // distance 1/256 of it. Unlike the neff count, this covers every qualifying
                    // atom, not only the six nearest.
                    ct = Math.pow((pm.radO / dist), 8) * ctm;

                    // Atoms in a residue named HET skip the geometry test: dvlp 0 and dirfac 1
                    // give them the undamped share. The nitrogen and sulfur branches have no such
                    // exception.
                    if(at.atResName.equals("HET")) {
                    	BioX.dvlp = 0;
                    	BioX.dirfac = 1;
                    }
                    else
                        metalGeometry(pm, at);
                    // metalGeometry runs for every non-HET atom, but its factor is applied only in
                    // directional mode 'd'; it also sets BioX.dvlp, which the log line prints.
                    if(BioX.directionalCTFlag == 'd')
                        ct = ct * BioX.dirfac;
                    if(at.atCharge0 >= 0.0) {
                        clflg = 'y';
                        ncl++;
                        ct = 0.0;
                    }
                    else if(ct > Math.abs(at.atCharge0)) {
                        // Capping at |q| leaves the ligand at charge 0 at most. Example: q -0.3
                        // with a share of 0.5 is cut to 0.3, so intchg becomes 0.0, and the atom
                        // is starred in the log.
                        cmflg = 'y';
                        ncm++;
                        ct = Math.abs(at.atCharge0);
                    }
                    // intchg is indexed by pm.metNum, so each metal keeps its own version of the
                    // ligand's charge, which chargeTransferMult later combines.
                    at.intchg[pm.metNum] = at.atCharge0 + ct;

                    sumct += ct;
                }
                else if(at.element == 7) {  // Nitrogen
                    // The nitrogen and sulfur branches repeat the oxygen steps, using radN and
                    // radS and always running metalGeometry.
                    ct = Math.pow((pm.radN / dist), 8) * ctm;
                    metalGeometry(pm, at);
                    if(BioX.directionalCTFlag == 'd')
                        ct = ct * BioX.dirfac;
                    if(at.atCharge0 >= 0.0) {
                        clflg = 'y';
                        ncl++;
                        ct = 0.0;
                    }
                    else if(ct > Math.abs(at.atCharge0)) {
                        cmflg = 'y';
                        ncm++;
                        ct = Math.abs(at.atCharge0);
                    }

                    at.intchg[pm.metNum] = at.atCharge0 + ct;

                    sumct += ct;
                }
                else if(at.element == 16) {  // Sulfur
                    ct = Math.pow((pm.radS / dist), 8) * ctm;
                    metalGeometry(pm, at);
                    if(BioX.directionalCTFlag == 'd')
                        ct = ct * BioX.dirfac;
                    if(at.atCharge0 >= 0.0) {
                        clflg = 'y';
                        ncl++;
                        ct = 0.0;
                    }
                    else if(ct > Math.abs(at.atCharge0)) {
                        cmflg = 'y';
                        ncm++;
                        ct = Math.abs(at.atCharge0);
                    }
                    at.intchg[pm.metNum] = at.atCharge0 + ct;

                    sumct += ct;
                }
            }
            // A ligand is logged only when its share exceeds 0.0005 in size or a cap was applied;
            // the star marks capped atoms.
            if(nprt > 0)  {
                if(Math.abs(ct) > 0.0005 || clflg == 'y' || cmflg == 'y')  {
                	String llb;
                	if(clflg == 'y' || cmflg == 'y')
                		llb = " *";
                	else
                		llb = "  ";
                	BioX.wlog(String.format(" Lig:%5d %-15s r:%6.3f dLp:%6.1f CT.M:%7.3f q(L):%7.3f %s\n",
           			        at.atNum, at.atLabel, dist, BioX.dvlp, ct, at.intchg[pm.metNum], llb));
                }
            }
        }

          // ************ now deduct charge transfer from metal center
        pm.metalCharge = pm.metal.atCharge0 - sumct;

    	String mlb;
        // A metal driven below zero by the summed shares marks the geometry as unrealistic through
        // BioX.cuflg, which also stops chargeTransferInit from applying results. Example: metal
        // 2.0 with shares summing to 2.3 gives -0.3.
        if(pm.metalCharge < 0.0) {
            BioX.cuflg = 'y';
            mlb = " *";
        }
        else
        	mlb = "  ";
        
        if(nprt > 0)
            BioX.wlog(String.format(" Met:%5d %-15s                     CT<-L:%6.3f q(M):%7.3f %s\n", 
    	    pm.metal.atNum, pm.metal.atLabel, sumct, pm.metalCharge, mlb));
        if(ncl > 0)
            BioX.wlog(String.format(" Atomic partial charge of %d ligands (*) non-negativ . no locat <CT>...\n", ncl));
        if(ncm > 0)
           BioX.wlog(String.format(" Too close M-L contacts or small negative partial charge for %d ligands (*) . maximum local <CT>...\n", ncm));
        if(BioX.cuflg == 'y') {
            BioX.wlog(String.format(" Unrealistic geometry at %d %s disabling charge transfer and temporarily reducing metal charge to 50 %%\n",
            	pm.metal.atNum, pm.metal.atInputName));
            // Recovery resets each Minimize.intermet entry's intchg to its ligand's original
            // charge and sets the metal charge to half its original value. Both assignments sit in
            // this loop, so they happen only when intermet has entries.
            for (int nn=0; nn<Minimize.intermet.size(); nn++) {
            	MetalListType pl = Minimize.intermet.get(nn);
                pl.intchg = pl.ligand.atCharge0;
                pm.metalCharge = 0.5 * pm.metal.atCharge0;
            }
        }
	}

//-------------------------------------------------------------------------------------------------------------------------
//*** calculate DeltaQ's - central residue only ****
//-------------------------------------------------------------------------------------------------------------------------
	public static void chargeTransferSingle(MetalList pm)
	{
	    // first adjust ligand charges

        double oldsum = 0.0;
        // Applies a single metal's results: every negatively charged donor takes its intchg value
        // for this metal as atCharge, and the metal takes pm.metalCharge. Summing original and new
        // charges over all atoms then checks that the ligands' gain equals the metal's loss within
        // 0.001. Example: metal 2.0 with shares 0.25 and 0.15 becomes 1.6 while the ligands gain
        // 0.4, so the difference is 0.
        double newsum = 0.0;
        double dq;
        
		for (int n=0; n<BioX.atom.size(); n++) {
			Atom at = BioX.atom.get(n);
            if(at.DonAcc > 0 && at.atCharge0 < 0.0) {
                at.atCharge = at.intchg[pm.metNum];
            }
        }

        pm.metal.atCharge = pm.metalCharge;    //  now load charge

        oldsum = 0.0;
        newsum = 0.0;

		// The sums run over all atoms, so any atom whose atCharge differs from atCharge0 for
		// another reason also enters dq.
		for (int n=0; n<BioX.atom.size(); n++) {
			Atom at = BioX.atom.get(n);
                oldsum += at.atCharge0;
                newsum += at.atCharge;
        }

        dq = (newsum - oldsum);
        if(Math.abs(dq) > 0.001)  {
            BioX.wlog(" <CT> function failed <S> ...\n");
            BioX.wlog(String.format(" Total charge before charge transfer:%15.6f\n", oldsum));
            BioX.wlog(String.format(" Total charge after  charge transfer:%15.6f\n", newsum));
        }
	}

//-------------------------------------------------------------------------------------------------------------------------
//***  calculate DeltaQ's - all residues   ***
//-------------------------------------------------------------------------------------------------------------------------
	public static void chargeTransferMult()
	{
	    // Combines the per-metal transfers when several metals share ligands. For each negative
	    // donor, the transfers from all metals are added as a vector length (the square root of
	    // the sum of squares) rather than a plain sum. That amount is split back among the metals
	    // in proportion to their individual transfers, and each metal's charge becomes its
	    // original charge minus its accumulated parts. The gap between the plain sum and the
	    // vector length is logged as overlap, and total charge is checked as in
	    // chargeTransferSingle.
	    char ctoflg;
	    double scto;
	    double sscto;
	    double ctml;
	    double oldsum, newsum;
	    double mcto;
	    double dq;
	    Atom at;
	    MetalList pm;

	    BioX.wlog("\n Residues affected by charge-transfer overlap:\n");
	    BioX.wlog(" --------------------------------------------\n");

		// The running totals must start at zero because ctm only accumulates below.
		for (int n = 0;n<BioX.metalList.size(); n++) {
			pm = BioX.metalList.get(n);
			pm.ctm = 0.0;
		}

        // ctoflg becomes 'y' once any ligand shows an overlap of at least 0.0005; this selects the
        // detailed metal table over the no-overlap message.
        ctoflg = 'n';

        for (int n=0; n<BioX.atom.size(); n++) {
        	at = BioX.atom.get(n);
            if(at.DonAcc > 0 && at.atCharge0 < 0.0) {
                scto  = 0.0;
                sscto = 0.0;

                // cto recovers each metal's share as |atCharge0 - intchg|. intchg is read for
                // every metal, so chargeTransferLigand must have run for all of them first.
                for (int m=0; m<BioX.metalList.size(); m++) {
                	pm = BioX.metalList.get(m);
                    pm.cto = Math.abs(at.atCharge0 - at.intchg[pm.metNum]);
                    scto += pm.cto;
                    sscto += pm.cto * pm.cto;
                }
                // Example: shares 0.3 and 0.4 from two metals give scto 0.7 and ctml 0.5, so the
                // ligand gains 0.5 instead of 0.7 and the logged overlap is 0.2. With only one
                // contributing metal, ctml equals scto and nothing is logged.
                ctml = Math.sqrt(sscto);
                at.atCharge = at.atCharge0 + ctml;
                if(Math.abs(scto - ctml) >= 0.0005) {
                    ctoflg = 'y';
                    BioX.wlog(String.format(" Lig:%5d %-15s CTO:%6.3f MCT:%6.3f q(L0):%7.3f q(L):%7.3f\n",
            		    at.atNum, at.atLabel, scto - ctml, ctml, at.atCharge0, at.atCharge));
                }

                // now sum deltaQ's for metal center charge update

				for (int m=0; m<BioX.metalList.size(); m++) {
					pm = BioX.metalList.get(m);
                   // Each metal receives its proportional part of ctml: 0.3/0.7*0.5 = 0.214 and
                   // 0.4/0.7*0.5 = 0.286, which add back to 0.5, so total charge is kept. scto 0
                   // means no metal gave anything, and the guard avoids 0/0.
                   if(scto > 0.0)
                	   pm.ctd = pm.cto / scto * ctml;
                    else
                   	    pm.ctd = 0.0;
                   pm.ctm = pm.ctm + pm.ctd;
                   // Every metal's charge is reloaded after each qualifying ligand, so the final
                   // value includes all accumulated parts; if no atom qualifies, no metal's
                   // atCharge is touched.
                   pm.metal.atCharge = pm.metal.atCharge0 - pm.ctm;  // load charges for metal center
				}
            }
        }

        if(ctoflg == 'y') {
            // display complete metal assignment table
			for (int m=0; m<BioX.metalList.size(); m++) {
				pm = BioX.metalList.get(m);
	    		// mcto compares the charge chargeTransferLigand computed for the metal alone with
	    		// the shared result; only metals that moved by at least 0.001 are listed.
	    		mcto = Math.abs(pm.metalCharge - pm.metal.atCharge);
                if(mcto >= 0.001) {
                	BioX.wlog(String.format(" Met:%5d %-15s CTO:%6.3f MCT:%6.3f q(M0):%7.3f q(M):%7.3f\n",
                			pm.metal.atNum, pm.metal.atLabel, mcto, pm.ctm, pm.metal.atCharge0, pm.metal.atCharge));
                }
			}
        }
        else
        	BioX.wlog(" No charge-transfer overlap present ...\n");

        oldsum = 0.0;
        newsum = 0.0;

		for (int n=0; n<BioX.atom.size(); n++) {
			at = BioX.atom.get(n);
            oldsum += at.atCharge0;
            newsum += at.atCharge;
        }

        dq = (newsum - oldsum);
        if(Math.abs(dq) > 0.001)  {
            BioX.wlog("\n <CT> function failed <G> ...\n");
            BioX.wlog(String.format(" Total charge before charge transfer:%15.6f\n", oldsum));
            BioX.wlog(String.format(" Total charge after  charge transfer:%15.6f\n", newsum));
        }
	}

//-------------------------------------------------------------------------------------------------------------------------
//*** directional metal ligand interaction term ***
//-------------------------------------------------------------------------------------------------------------------------
	public static void metalGeometry(MetalList pm, Atom at)
	{
	    // Measures how well a lone pair of ligand at points at the metal, and leaves the result in
	    // two shared fields. BioX.dvlp is the angle in degrees between the atom-to-metal direction
	    // and the best-aligned lone-pair vector. BioX.dirfac is that angle's cosine raised to 3 or
	    // 4, or 0 at 90 degrees and beyond. Callers read both fields right after the call. An atom
	    // with nlpv outside 1..3 keeps angd 0, which gives 90 degrees and factor 0.
	    double vma[] = new double[3];
	    double lpex1[] = new double[3];
	    double lpex2[] = new double[3];
	    double lpex3[] = new double[3];
	    double ag1,ag2,ag3;
	    double angd;
	    int ncoe;
	    double tau;
	    // tau converts radians to degrees: acos(-1) is pi, so tau is 180/pi, about 57.296.
	    tau = 180. / Math.acos(-1.0);
	    angd = 0.0;

	    vector(pm.metal, at, vma);  // unit vector ligand atom -> Me

        // take the best alignment with the lone-pair vectors
        if(at.nlpv == 3) {
        	// Each lone-pair direction comes from Geometry.generateVector with the lone-pair entry
        	// and the atom's position. The largest Geometry.scalProd against vma is kept, so the
        	// best-aligned lone pair decides.
        	Geometry.generateVector(at.xlpv[0], at.xm, lpex1);
        	Geometry.generateVector(at.xlpv[1], at.xm, lpex2);
        	Geometry.generateVector(at.xlpv[2], at.xm, lpex3);

        	ag1 = Geometry.scalProd(vma, lpex1);
        	ag2 = Geometry.scalProd(vma, lpex2);
        	ag3 = Geometry.scalProd(vma, lpex3);

            angd = ag1;
            if(ag2 > angd)
               angd = ag2;
            if(ag3 > angd)
               angd = ag3;
       }
        else if(at.nlpv == 2) {
        	Geometry.generateVector(at.xlpv[0], at.xm, lpex1);
        	Geometry.generateVector(at.xlpv[1], at.xm, lpex2);

        	ag1 = Geometry.scalProd(vma, lpex1);
        	ag2 = Geometry.scalProd(vma, lpex2);

            angd = ag1;
            if(ag2 > angd)
               angd = ag2;
       }
        else if(at.nlpv == 1) {
        	Geometry.generateVector(at.xlpv[0], at.xm, lpex1);

        	angd = Geometry.scalProd(vma, lpex1);
       }

        // The exponent on the cosine is 4 for DonAcc 2 and 4, and 3 for DonAcc 1, 6 and any other
        // value through the initial assignment.
        ncoe = 3;
        switch (at.DonAcc) {
            case 1:
                ncoe = 3;
                break;
            case 2:
                ncoe = 4;
                break;
            case 4:
                ncoe = 4;
                break;
            case 6:
                ncoe = 3;
                break;
        }

        // Clamping keeps acos defined when rounding pushes the product just past plus or minus 1.
        if(angd > 1.0)
        	angd = 1.0;
        else if(angd < -1.0)
        	angd = -1.0;

        // Example: angd 0.8 gives about 36.87 degrees; the factor is 0.8^4 = 0.4096 for DonAcc 2
        // and 0.512 for DonAcc 1. angd 0 or below gives 90 degrees or more and factor 0.
        BioX.dvlp = Math.acos(angd) * tau;
        if(Math.abs(BioX.dvlp) >= 90.0)
            BioX.dirfac = 0.;
        else
            BioX.dirfac = Math.pow(angd, ncoe);
	}
	
	/**
	 * Builds and shows a modeless dialog for BioX.currmet, laid out with absolute positions. Six
	 * radio buttons choose cortyp 0..5, a button cycles through alternate ligand sets, and three
	 * text fields edit lfse, r0 and radTerm through this object's focusLost. Each geometry button
	 * sets cortyp and the selection counters, runs metalLigands to pick atoms and makeCoordination
	 * to order them, then appends infoText to the log and redraws. Close advances actMetal and
	 * reopens the dialog for the next metal until numMetals is reached, then writes a summary of
	 * every metal's settings.
	 */
	public void metalCenterDialog()
	{
		//Assign variables and objects
		JDialog dialog;
		JButton close;	
		JButton select;	
		JLabel label;
		JLabel comment1;
		JLabel comment2;
		JTextField lfse;
		JTextField r0;
		JTextField rad;
		JLabel field;
		JLabel height;
		JLabel weight;
		JRadioButton[] coord = new JRadioButton[6];

		Font font = new Font("Sans serif", Font.PLAIN, 10);
		Font font1 = new Font("Sans serif", Font.BOLD, 12);

		dialog  = new JDialog(BioX.frame, "Metal Center");
		String str = String.format("Metal center: %d %s", BioX.currmet.metal.atNum, BioX.currmet.metal.atInputName);
		label = new JLabel(str);
		label.setFont(font1);
		label.setBounds(20,20,200,20);
		comment1 = new JLabel("square pyramid, trigonal bipyramid:");
		comment1.setFont(font);
		comment1.setBounds(20,40,200,20);
		comment2 = new JLabel("   re-click for axial ligand selection");
		comment2.setFont(font);
		comment2.setBounds(20,52,200,20);

		coord[0] = new JRadioButton("no symmetry (charge-transfer: optional");
		coord[0].setFont(font);
		coord[0].setBounds(20,80,300,20);
		coord[0].addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The no-symmetry choice leaves BioX.nsel as it is; noCoordination clears the
				// ligands, and makeCoordination only runs the optional charge-transfer check.
				BioX.currmet.cortyp = 0;
				metalLigands(BioX.currmet);
				makeCoordination(-1);
				BioX.logText.append(infoText);
				BioX.transferToDisplay();
				BioX.panel.display();
			}
		});
		
		coord[1] = new JRadioButton("tetrahedron");
		coord[1].setFont(font);
		coord[1].setBounds(20,100,160,20);
		coord[1].addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				BioX.currmet.cortyp = 1;
				// Setting nsel to 1 restarts the ligand-set cycle, so choosing a geometry always
				// starts from the nearest atoms.
				BioX.nsel = 1;
				metalLigands(BioX.currmet);
				makeCoordination(-1);
				BioX.logText.append(infoText);
				BioX.transferToDisplay();
				BioX.panel.display();
			}
		});
		
		coord[2] = new JRadioButton("square plane");
		coord[2].setFont(font);
		coord[2].setBounds(20,120,200,20);
		coord[2].addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				BioX.currmet.cortyp = 2;
				BioX.nsel = 1;
				metalLigands(BioX.currmet);
				makeCoordination(-1);
				BioX.logText.append(infoText);
				BioX.transferToDisplay();
				BioX.panel.display();
			}
		});
		
		coord[3] = new JRadioButton("square pyramid");
		coord[3].setFont(font);
		coord[3].setBounds(20,140,200,20);
		coord[3].addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Re-clicking square pyramid steps ncall through 0, 1, 2, 3, 4 and back to 0,
				// which chooses the ligand makeCoordination puts in the axial slot; arriving from
				// any other geometry restarts at 0. The test on the old cortyp must come before
				// cortyp is overwritten.
				if(BioX.ncall >= 4)
					BioX.ncall = 0;
				else if(BioX.currmet.cortyp == 3)
					BioX.ncall++;
				else
					BioX.ncall = 0;
				BioX.currmet.cortyp = 3;
				
				// nsel 0 is lifted to 1 so the select button works afterwards; otherwise the
				// current ligand set survives re-clicks that only rotate the axial choice.
				if(BioX.nsel == 0)
					BioX.nsel = 1;
				metalLigands(BioX.currmet);
				makeCoordination(BioX.ncall);
				BioX.logText.append(infoText);
				BioX.transferToDisplay();
				BioX.panel.display();
			}
		});
		
		coord[4] = new JRadioButton("trigonal bipyramid");
		coord[4].setFont(font);
		coord[4].setBounds(20,160,200,20);
		coord[4].addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Trigonal bipyramid cycles ncall through 0..9, one step per re-click; the ten
				// values cover every pair of the five ligands as the axial pair.
				if(BioX.ncall >= 9)
					BioX.ncall = 0;
				else if(BioX.currmet.cortyp == 4)
					BioX.ncall++;              
				else
					BioX.ncall = 0;
				BioX.currmet.cortyp = 4;
				
				if(BioX.nsel == 0)
					BioX.nsel = 1;
				metalLigands(BioX.currmet);
				makeCoordination(BioX.ncall);
				BioX.logText.append(infoText);
				BioX.transferToDisplay();
				BioX.panel.display();
			}
		});
		
		coord[5] = new JRadioButton("octahedron");
		coord[5].setFont(font);
		coord[5].setBounds(20,180,200,20);
		coord[5].addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				BioX.currmet.cortyp = 5;
				BioX.nsel = 1;
				metalLigands(BioX.currmet);
				makeCoordination(-1);
				BioX.logText.append(infoText);
				BioX.transferToDisplay();
				BioX.panel.display();
			}
		});
		
		// The group makes the six geometry choices mutually exclusive.
		ButtonGroup group = new ButtonGroup();
		for(int i=0; i<6; i++)
			group.add(coord[i]);
		
		select = new JButton("select alternate ligand set");
		select.setFont(font);
		select.setBounds(40,210,160,18);
		select.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The button acts only once a geometry button has made nsel positive. Each click
				// moves to the next substitution of the nearest set, and the scan routine wraps
				// nsel back to 1 after the last one. Square pyramid and trigonal bipyramid keep
				// their current ncall, so the axial choice survives.
				if(BioX.nsel > 0) {
					BioX.nsel = BioX.nsel + 1;
					metalLigands(BioX.currmet);
					if(BioX.currmet.cortyp == 3 || BioX.currmet.cortyp == 4) {
						makeCoordination(BioX.ncall);
					}
					else {
						makeCoordination(-1);
					}
				}
				BioX.logText.append(infoText);
				BioX.transferToDisplay();
				BioX.panel.display();
			}
		});
				
		// Shows lfse with two decimals; an edit reaches BioX.currmet only when the field loses
		// focus.
		lfse = new JTextField();
		str = String.format("%.2f", BioX.currmet.lfse);
		lfse.setText(str);
		lfse.setFont(font);
		lfse.setBounds(20,240,70,20);
		// The component name set here is how focusLost tells the three fields apart, so it must
		// match the strings compared there.
		lfse.setName("lfse");
		lfse.addFocusListener(this);
		field = new JLabel("ligand field stabilization energy");
		field.setFont(font);
		field.setBounds(100,240,200,20);
				
		r0 = new JTextField();
		str = String.format("%.2f", BioX.currmet.r0);
		r0.setText(str);
		r0.setFont(font);
		r0.setBounds(20,265,70,20);
		r0.setName("r0");
		r0.addFocusListener(this);
		height = new JLabel("sqp: height above basal plane");
		height.setFont(font);
		height.setBounds(100,265,200,20);
				
		rad = new JTextField();
		str = String.format("%.2f", BioX.currmet.radTerm);
		rad.setText(str);
		rad.setFont(font);
		rad.setBounds(20,290,70,20);
		rad.setName("rad");
		rad.addFocusListener(this);
		weight = new JLabel("weight of radial term (0.0 ... 1.0)");
		weight.setFont(font);
		weight.setBounds(100,290,200,20);
				
		close = new JButton("Close");
		close.setBounds(80,320,100,30);
		close.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dialog.setVisible(false);
				dialog.dispose();
				// Charge transfer is enabled for a metal only when its dialog is closed, and only
				// when the global flag is 'y'; makeCoordination runs checkChargeTransfer only for
				// metals with ctflg set.
				if(BioX.chargeTransferFlag == 'y')
					BioX.currmet.ctflg = true;
				// actMetal moves on. If metals remain, the next one becomes BioX.currmet, the view
				// is centred on it, and a fresh dialog opens using this same listener object.
				Metal.actMetal++;
				BioX.logText.append(String.format(" Metal center treated: %d %s\n", BioX.currmet.metal.atNum, BioX.currmet.metal.atInputName));
				if(numMetals > actMetal) {
					BioX.currmet = BioX.metalList.get(actMetal);
					Display.centerMetal();
					metalCenterDialog();
				}
				else {
					// The summary of all metals is written once, after the last dialog closes; a
					// cortyp outside 0..5 prints an empty type.
					dialog.setVisible(false);
					dialog.dispose();
					BioX.wlog("\n Metal center settings:\n");
					BioX.wlog(" ----------------------\n");
		    		for (int i = 0; i<BioX.metalList.size(); i++) {
		    			String str = "";
		    			MetalList curr = BioX.metalList.get(i);
		    			BioX.wlog(String.format(" Metal %d %s:\n", curr.metal.atNum, curr.metal.atInputName));
		    			switch(curr.cortyp) {
		    			case 0:
		    				str = "no symmetry chosen";
		    				break;
		    			case 1:
		    				str = "tetrahedron";
		    				break;
		    			case 2:
		    				str = "square plane";
		    				break;
		    			case 3:
		    				str = "square pyramid";
		    				break;
		    			case 4:
		    				str = "trigonal bipyramid";
		    				break;
		    			case 5:
		    				str = "octahedron";
		    				break;
		    			}
		    			BioX.wlog(String.format(" Coordination type: %s\nLigand atoms:\n", str));
		    			// Only filled slots are printed, so the list shows what the last scan left
		    			// in eq1..eq4, ax1 and ax2, not the reordered liset.
		    			if(curr.eq1 != null)
		    			    BioX.wlog(String.format(" %s ", curr.eq1.atLabel));
		    			if(curr.eq2 != null)
		    			    BioX.wlog(String.format(" %s ", curr.eq2.atLabel));
		    			if(curr.eq3 != null)
		    			    BioX.wlog(String.format(" %s ", curr.eq3.atLabel));
		    			if(curr.eq4 != null)
		    			    BioX.wlog(String.format(" %s ", curr.eq4.atLabel));
		    			if(curr.ax1 != null)
		    			    BioX.wlog(String.format(" %s ", curr.ax1.atLabel));
		    			if(curr.ax2 != null)
		    			    BioX.wlog(String.format(" %s ", curr.ax2.atLabel));
	    			    BioX.wlog(String.format("\n Ligand field stabilization energy: %.3f\n", curr.lfse));
	    			    // The r0 line appears only for square pyramid, the geometry the r0 field's
	    			    // label names.
	    			    if(curr.cortyp == 3)
	    			    	BioX.wlog(String.format(" Height above basal plane: %.3f\n", curr.r0));
	    			    BioX.wlog(String.format(" Weight of radial term: %.3f\n", curr.radTerm));
            		}
				}
				
			}
		});
				
		// With a null layout, every component sits where its setBounds call put it, and the fixed
		// dialog size is chosen to fit them.
		JPanel contentPane = new JPanel();
		contentPane.setLayout(null);
		contentPane.add(label,null);
		contentPane.add(comment1,null);
		contentPane.add(comment2,null);
		for(int i=0; i<6; i++)
		    contentPane.add(coord[i], null);
		contentPane.add(select,null);
		contentPane.add(lfse,null);
		contentPane.add(field,null);
		contentPane.add(r0,null);
		contentPane.add(height,null);
		contentPane.add(rad,null);
		contentPane.add(weight,null);
		
		// Pre-selects the button for the stored cortyp. setSelected fires no action event, so no
		// scan runs until the user clicks. cortyp must be 0..5 to index the array.
		coord[BioX.currmet.cortyp].setSelected(true);
		
		contentPane.add(close,null);
		dialog.setContentPane(contentPane);
		dialog.setSize(new Dimension(300,390));
		dialog.setLocationRelativeTo(BioX.frame);
		dialog.setVisible(true);
	}

	/**
	 * Nothing needs to happen when a field gains focus.
	 */
	@Override
	public void focusGained(FocusEvent e) {
	}

	/**
	 * Reads the field that lost focus and stores its number in BioX.currmet under the field's
	 * component name; setupMetals reads lfse and radTerm later. Text that is not a number makes
	 * Double.parseDouble throw NumberFormatException, and then nothing is stored.
	 */
	@Override
	public void focusLost(FocusEvent e) {
		JTextField source = (JTextField) e.getSource();
		String comp = source.getName();
		String s = source.getText();
		
		if(comp.equals("lfse"))
			BioX.currmet.lfse =  Double.parseDouble(s);
		else if(comp.equals("r0"))
			BioX.currmet.r0 =  Double.parseDouble(s);
		else if(comp.equals("rad"))
			BioX.currmet.radTerm =  Double.parseDouble(s);
		}
	
//-------------------------------------------------------------------------------------------------------------------------
//*** metal coordination ***
//-------------------------------------------------------------------------------------------------------------------------
     static  private void makeCoordination(int ncall)
     {
	    // Turns the eq1..eq4, ax1 and ax2 atoms picked by a scan routine into the ordered list
	    // pm.liset and the matching nae1..nae4, nax1, nax2 fields of BioX.currmet. It first lets
	    // checkMetalParameters drop any metal without parameters back to cortyp 0. It then
	    // requires exactly the geometry's ligand count before setting mecord to 'y', cotype and
	    // nlig. For square plane and octahedron, liset slots 0 and 1 receive the two ligands with
	    // the widest angle at the metal; square pyramid and trigonal bipyramid take their
	    // arrangement from ncall.
	    double a1a2=0.0;
	    double a1e1=0.0;
	    double a1e2=0.0;
	    double a1e3=0.0;
	    double a1e4=0.0;
	    double a2e1=0.0;
	    double a2e2=0.0;
	    double a2e3=0.0;
	    double a2e4=0.0;
	    double e1e2=0.0;
	    double e1e3=0.0;
	    double e1e4=0.0;
	    double e2e3=0.0;
	    double e2e4=0.0;
	    double e3e4=0.0;
	    Atom    at;

	    double angmax;
	    int usemf, k;
	    MetalList pm;

	    // Runs over all metals, so a metal without parameters for its geometry is switched to
	    // cortyp 0 here and then takes the early return below.
	    checkMetalParameters();
		pm = BioX.currmet;
        // Without a geometry, only the optional charge-transfer check runs; liset, nlig and mecord
        // stay as they were.
        if(pm.cortyp == 0) {
            if(pm.ctflg) {
            	checkChargeTransfer();
            }
        	return;
        }

        // k counts the non-null slots and must equal the geometry's ligand count; otherwise liset,
        // nlig and mecord are left unchanged. A scan that found too few ligands cleared every
        // slot, giving k 0.
        k = 0;
        if(pm.eq1 != null) k++;
        if(pm.eq2 != null) k++;
        if(pm.eq3 != null) k++;
        if(pm.eq4 != null) k++;
        if(pm.ax1 != null) k++;
        if(pm.ax2 != null) k++;

        usemf = 0;

        switch(pm.cortyp) {
            case 1:   // tetrahedron
                 if(k == 4) usemf = 1;
                break;
            case 2:   // square plane
                 if(k == 4) usemf = 1;
                break;
            case 3:   //  square pyramid
                 if(k == 5) usemf = 1;
                break;
            case 4:   // trigonal bipyramid
                 if(k == 5) usemf = 1;
                break;
            case 5:   // octahedron
                 if(k == 6) usemf = 1;
                break;
        }
        if(usemf != 0) {
            pm.mecord = 'n';
            if(pm.cortyp != 0)        // prepare metal coordination
                pm.mecord = 'y';    // set flag

        // identify coordination type with short label

            pm.cotype = "";
            if(pm.cortyp == 1) pm.cotype = "th";
            else if(pm.cortyp == 2) pm.cotype = "spl";
            else if(pm.cortyp == 3) pm.cotype = "sqp";
            else if(pm.cortyp == 4) pm.cotype = "tbp";
            else if(pm.cortyp == 5) pm.cotype = "oh";

            // nlig is the count chargeTransferInit matches against coordination numbers in the
            // charge-transfer table.
            if(pm.cortyp == 1 || pm.cortyp == 2) {
            	pm.nlig = 4;
            }
            else if(pm.cortyp == 3 || pm.cortyp == 4) {
            	pm.nlig = 5;
            }
            else if(pm.cortyp == 5) {
            	pm.nlig = 6;
            }
            
            double a12,a13,a14,a23,a24,a34;
		    switch(pm.cortyp) {

		    // Tetrahedral positions are all equivalent, so the scan order is kept and the last two
		    // slots are cleared.
		    case 1:  //  tetrahedron
	            pm.liset[0] = pm.eq1;
	            pm.nae1 = pm.eq1;
	            pm.liset[1] = pm.eq2;
	            pm.nae2 = pm.eq2;
	            pm.liset[2] = pm.eq3;
	            pm.nae3 = pm.eq3;
	            pm.liset[3] = pm.eq4;
	            pm.nae4 = pm.eq4;
	            pm.liset[4] = null;
	            pm.nax1 = null;
	            pm.liset[5] = null;
	            pm.nax2 = null;
	            break;
		    
		    // Each of the six equatorial pairs is tested in turn, and the widest pair so far sets
		    // the order. The assignments put one trans pair in slots 0/1 and the other two ligands
		    // in 2/3. That is why pairs 1-2 and 3-4 give the same order, as do 1-3 and 2-4, and
		    // 1-4 and 2-3: in a square, once one pair is opposite the remaining two are too. On a
		    // tie the earlier pair stays.
		    case 2:   // square plane
	            pm.liset[4] = null;
	            pm.nax1 = null;
	            pm.liset[5] = null;
	            pm.nax2 = null;

	            angmax = 0.;
	            a12 = calcAngle(pm.eq1, pm.metal, pm.eq2);
	            if(a12 > angmax) {
	            	angmax = a12;
	                pm.liset[0] = pm.eq1;
	                pm.nae1 = pm.eq1;
	                pm.liset[1] = pm.eq2;
	                pm.nae2 = pm.eq2;
	                pm.liset[2] = pm.eq3;
	                pm.nae3 = pm.eq3;
	                pm.liset[3] = pm.eq4;
	                pm.nae4 = pm.eq4;
	            }
	            a13 = calcAngle(pm.eq1, pm.metal, pm.eq3);
	            if(a13 > angmax) {
	            	angmax = a13;
	                pm.liset[0] = pm.eq1;
	                pm.nae1 = pm.eq1;
	                pm.liset[1] = pm.eq3;
	                pm.nae2 = pm.eq3;
	                pm.liset[2] = pm.eq2;
	                pm.nae3 = pm.eq2;
	                pm.liset[3] = pm.eq4;
	                pm.nae4 = pm.eq4;
	            }
	            a14 = calcAngle(pm.eq1, pm.metal, pm.eq4);
	            if(a14 > angmax) {
	            	angmax = a14;
	                pm.liset[0] = pm.eq1;
	                pm.nae1 = pm.eq1;
	                pm.liset[1] = pm.eq4;
	                pm.nae2 = pm.eq4;
	                pm.liset[2] = pm.eq3;
	                pm.nae3 = pm.eq3;
	                pm.liset[3] = pm.eq2;
	                pm.nae4 = pm.eq2;
	            }
	            a23 = calcAngle(pm.eq2, pm.metal, pm.eq3);
	            if(a23 > angmax) {
	            	angmax = a23;
	                pm.liset[0] = pm.eq1;
	                pm.nae1 = pm.eq1;
	                pm.liset[1] = pm.eq4;
	                pm.nae2 = pm.eq4;
	                pm.liset[2] = pm.eq3;
	                pm.nae3 = pm.eq3;
	                pm.liset[3] = pm.eq2;
	                pm.nae4 = pm.eq2;
	            }
	            a24 = calcAngle(pm.eq2, pm.metal, pm.eq4);
	            if(a24 > angmax) {
	            	angmax = a24;
	                pm.liset[0] = pm.eq1;
	                pm.nae1 = pm.eq1;
	                pm.liset[1] = pm.eq3;
	                pm.nae2 = pm.eq3;
	                pm.liset[2] = pm.eq2;
	                pm.nae3 = pm.eq2;
	                pm.liset[3] = pm.eq4;
	                pm.nae4 = pm.eq4;
	            }
	            a34 = calcAngle(pm.eq3, pm.metal, pm.eq4);
	            if(a34 > angmax) {
	            	angmax = a34;
	                pm.liset[0] = pm.eq1;
	                pm.nae1 = pm.eq1;
	                pm.liset[1] = pm.eq2;
	                pm.nae2 = pm.eq2;
	                pm.liset[2] = pm.eq3;
	                pm.nae3 = pm.eq3;
	                pm.liset[3] = pm.eq4;
	                pm.nae4 = pm.eq4;
	            }
	            break;

		    // ncall rotates the five ligands through the slots. ncall 0, 1, 2, 3, 4 put ax1, eq1,
		    // eq2, eq3, eq4 respectively in the axial slot liset[4], and the other four fill slots
		    // 0 to 3 in rotated order. An ncall outside 0..4 leaves the slots from the previous
		    // call.
		    case 3:    // square pyramid
		        if(ncall == 0) {
		            pm.liset[0] = pm.eq1;
		            pm.nae1 = pm.eq1;
		            pm.liset[1] = pm.eq2;
		            pm.nae2 = pm.eq2;
		            pm.liset[2] = pm.eq3;
		            pm.nae3 = pm.eq3;
		            pm.liset[3] = pm.eq4;
		            pm.nae4 = pm.eq4;
		            pm.liset[4] = pm.ax1;
		            pm.nax1 = pm.ax1;
		            }
		        else if(ncall == 1) {
		            pm.liset[0] = pm.eq2;
		            pm.nae1 = pm.eq2;
		            pm.liset[1] = pm.eq3;
		            pm.nae2 = pm.eq3;
		            pm.liset[2] = pm.eq4;
		            pm.nae3 = pm.eq4;
		            pm.liset[3] = pm.ax1;
		            pm.nae4 = pm.ax1;
		            pm.liset[4] = pm.eq1;
		            pm.nax1 = pm.eq1;
		            }
		        else if(ncall == 2) {
		            pm.liset[0] = pm.eq3;
		            pm.nae1 = pm.eq3;
		            pm.liset[1] = pm.eq4;
		            pm.nae2 = pm.eq4;
		            pm.liset[2] = pm.ax1;
		            pm.nae3 = pm.ax1;
		            pm.liset[3] = pm.eq1;
		            pm.nae4 = pm.eq1;
		            pm.liset[4] = pm.eq2;
		            pm.nax1 = pm.eq2;
		            }
		        else if(ncall == 3) {
		            pm.liset[0] = pm.eq4;
		            pm.nae1 = pm.eq4;
		            pm.liset[1] = pm.ax1;
		            pm.nae2 = pm.ax1;
		            pm.liset[2] = pm.eq1;
		            pm.nae3 = pm.eq1;
		            pm.liset[3] = pm.eq2;
		            pm.nae4 = pm.eq2;
		            pm.liset[4] = pm.eq3;
		            pm.nax1 = pm.eq3;
		            }
		        else if(ncall == 4) {
		            pm.liset[0] = pm.ax1;
		            pm.nae1 = pm.ax1;
		            pm.liset[1] = pm.eq1;
		            pm.nae2 = pm.eq1;
		            pm.liset[2] = pm.eq2;
		            pm.nae3 = pm.eq2;
		            pm.liset[3] = pm.eq3;
		            pm.nae4 = pm.eq3;
		            pm.liset[4] = pm.eq4;
		            pm.nax1 = pm.eq4;
		            }

		        // Only the three angles from nae1 decide the swap below; if a12 is widest, or on a
		        // tie, the rotated order stands. Afterwards slots 0/1 and 2/3 are the two basal
		        // pairs, with the axial ligand in slot 4.
		        a12 = calcAngle(pm.nae1, pm.metal, pm.nae2);
		        a13 = calcAngle(pm.nae1, pm.metal, pm.nae3);
		        a14 = calcAngle(pm.nae1, pm.metal, pm.nae4);
		        a23 = calcAngle(pm.nae2, pm.metal, pm.nae3);
		        a24 = calcAngle(pm.nae2, pm.metal, pm.nae4);
		        a34 = calcAngle(pm.nae3, pm.metal, pm.nae4);

		        if(a14 > a12 && a14 > a13) {  // move the ligand trans to nae1 into the second position
		            at = pm.nae2;
		            pm.nae2 = pm.liset[1] = pm.nae4;
		            pm.nae4 = pm.liset[3] = at;
		        }
		        else if(a13 > a12 && a13 > a14) {
		            at = pm.nae2;
		            pm.nae2 = pm.liset[1] = pm.nae3;
		            pm.nae3 = pm.liset[2] = at;
		        }

	            pm.liset[5] = null; // empty in square pyramid
	            pm.nax2 = null;
		        break;

		    // The ten ncall values each put a different pair of the five ligands into nax1 and
		    // nax2 (slots 3 and 4), covering all ten possible axial pairs; the other three take
		    // the equatorial slots 0 to 2. Example: ncall 0 makes ax1 and ax2 axial, and ncall 2
		    // makes eq1 and eq2 axial. No angle test follows, so the user's choice stands.
		    case 4:  // trigonal bipyramid
		        if(ncall == 0) {
		            pm.liset[0] = pm.eq1;
		            pm.nae1 = pm.eq1;
		            pm.liset[1] = pm.eq2;
		            pm.nae2 = pm.eq2;
		            pm.liset[2] = pm.eq3;
		            pm.nae3 = pm.eq3;
		            pm.liset[3] = pm.ax1;
		            pm.nax1 = pm.ax1;
		            pm.liset[4] = pm.ax2;
		            pm.nax2 = pm.ax2;
		            }
		        else if(ncall == 1) {
		            pm.liset[0] = pm.eq2;
		            pm.nae1 = pm.eq2;
		            pm.liset[1] = pm.eq3;
		            pm.nae2 = pm.eq3;
		            pm.liset[2] = pm.ax1;
		            pm.nae3 = pm.ax1;
		            pm.liset[3] = pm.ax2;
		            pm.nax1 = pm.ax2;
		            pm.liset[4] = pm.eq1;
		            pm.nax2 = pm.eq1;
		            }
		        else if(ncall == 2) {
		            pm.liset[0] = pm.eq3;
		            pm.nae1 = pm.eq3;
		            pm.liset[1] = pm.ax1;
		            pm.nae2 = pm.ax1;
		            pm.liset[2] = pm.ax2;
		            pm.nae3 = pm.ax2;
		            pm.liset[3] = pm.eq1;
		            pm.nax1 = pm.eq1;
		            pm.liset[4] = pm.eq2;
		            pm.nax2 = pm.eq2;
		            }

		        else if(ncall == 3) {
		            pm.liset[0] = pm.ax1;
		            pm.nae1 = pm.ax1;
		            pm.liset[1] = pm.ax2;
		            pm.nae2 = pm.ax2;
		            pm.liset[2] = pm.eq1;
		            pm.nae3 = pm.eq1;
		            pm.liset[3] = pm.eq2;
		            pm.nax1 = pm.eq2;
		            pm.liset[4] = pm.eq3;
		            pm.nax2 = pm.eq3;
		            }
		        else if(ncall == 4) {
		            pm.liset[0] = pm.ax1;
		            pm.nae1 = pm.ax1;
		            pm.liset[1] = pm.eq2;
		            pm.nae2 = pm.eq2;
		            pm.liset[2] = pm.ax2;
		            pm.nae3 = pm.ax2;
		            pm.liset[3] = pm.eq1;
		            pm.nax1 = pm.eq1;
		            pm.liset[4] = pm.eq3;
		            pm.nax2 = pm.eq3;
		            }
		        else if(ncall == 5) {
		            pm.liset[0] = pm.ax1;
		            pm.nae1 = pm.ax1;
		            pm.liset[1] = pm.eq2;
		            pm.nae2 = pm.eq2;
		            pm.liset[2] = pm.eq1;
		            pm.nae3 = pm.eq1;
		            pm.liset[3] = pm.ax2;
		            pm.nax1 = pm.ax2;
		            pm.liset[4] = pm.eq3;
		            pm.nax2 = pm.eq3;
		            }
		        else if(ncall == 6) {
		            pm.liset[0] = pm.ax1;
		            pm.nae1 = pm.ax1;
		            pm.liset[1] = pm.eq3;
		            pm.nae2 = pm.eq3;
		            pm.liset[2] = pm.eq1;
		            pm.nae3 = pm.eq1;
		            pm.liset[3] = pm.eq2;
		            pm.nax1 = pm.eq2;
		            pm.liset[4] = pm.ax2;
		            pm.nax2 = pm.ax2;
		            }
		        else if(ncall == 7) {
		            pm.liset[0] = pm.eq3;
		            pm.nae1 = pm.eq3;
		            pm.liset[1] = pm.ax2;
		            pm.nae2 = pm.ax2;
		            pm.liset[2] = pm.eq1;
		            pm.nae3 = pm.eq1;
		            pm.liset[3] = pm.ax1;
		            pm.nax1 = pm.ax1;
		            pm.liset[4] = pm.eq2;
		            pm.nax2 = pm.eq2;
		            }
		        else if(ncall == 8) {
		            pm.liset[0] = pm.eq3;
		            pm.nae1 = pm.eq3;
		            pm.liset[1] = pm.eq2;
		            pm.nae2 = pm.eq2;
		            pm.liset[2] = pm.ax2;
		            pm.nae3 = pm.ax2;
		            pm.liset[3] = pm.eq1;
		            pm.nax1 = pm.eq1;
		            pm.liset[4] = pm.ax1;
		            pm.nax2 = pm.ax1;
		            }
		        else if(ncall == 9) {
		            pm.liset[0] = pm.eq2;
		            pm.nae1 = pm.eq2;
		            pm.liset[1] = pm.eq1;
		            pm.nae2 = pm.eq1;
		            pm.liset[2] = pm.ax2;
		            pm.nae3 = pm.ax2;
		            pm.liset[3] = pm.eq3;
		            pm.nax1 = pm.eq3;
		            pm.liset[4] = pm.ax1;
		            pm.nax2 = pm.ax1;
		            }

	            pm.liset[5] = null; // empty in trigonal bipyramid
	            pm.nae4 = null;
		        break;

		    case 5: // octahedron   this is brute force !
		        // All fifteen ligand pairs are tested in a fixed order, and whenever a pair's
		        // angle beats angmax it goes into slots 0 and 1. The compound test inside each
		        // branch compares other angle variables to decide which two of the remaining four
		        // ligands go to slots 2 and 3 and which two to slots 4 and 5.
		        angmax = 0.;
		        a1a2 = calcAngle(pm.ax1, pm.metal, pm.ax2);
		        if(a1a2 > angmax) {
		            angmax = a1a2;
		            pm.liset[0] = pm.ax1;
		            pm.nae1 = pm.ax1;
		            pm.liset[1] = pm.ax2;
		            pm.nae2 = pm.ax2;
	                if((e1e3 > e1e2 && e1e3 > e1e4) || (e2e4 > e1e2 && e2e4 > e2e3)) {
			            pm.liset[2] = pm.eq1;
			            pm.nae3 = pm.eq1;
			            pm.liset[3] = pm.eq3;
			            pm.nae4 = pm.eq3;
			            pm.liset[4] = pm.eq2;
			            pm.nax1 = pm.eq2;
			            pm.liset[5] = pm.eq4;
			            pm.nax2 = pm.eq4;
			        }
			        else {
			                pm.liset[2] = pm.eq1;
			                pm.nae3 = pm.eq1;
			                pm.liset[3] = pm.eq2;
			                pm.nae4 = pm.eq2;
			                pm.liset[4] = pm.eq3;
			                pm.nax1 = pm.eq3;
			                pm.liset[5] = pm.eq4;
			                pm.nax2 = pm.eq4;
	                }
		        }

		        a1e1 = calcAngle(pm.ax1, pm.metal, pm.eq1);
		        if(a1e1 > angmax) {
		            angmax = a1e1;
		            pm.liset[0] = pm.ax1;
		            pm.nae1 = pm.ax1;
		            pm.liset[1] = pm.eq1;
		            pm.nae2 = pm.eq1;
	                if((e2e4 > a2e2 && e2e4 > e2e3) || (a2e2 > a2e3 && a2e2 > a2e4)) {
			                pm.liset[2] = pm.ax2;
			                pm.nae3 = pm.ax2;
			                pm.liset[3] = pm.eq3;
			                pm.nae4 = pm.eq3;
			                pm.liset[4] = pm.eq2;
			                pm.nax1 = pm.eq2;
		                    pm.liset[5] = pm.eq4;
		                    pm.nax2 = pm.eq4;
	                }
	                else {
		                    pm.liset[2] = pm.ax2;
		                    pm.nae3 = pm.ax2;
		                    pm.liset[3] = pm.eq2;
		                    pm.nae4 = pm.eq2;
		                    pm.liset[4] = pm.eq3;
		                    pm.nax1 = pm.eq3;
		                    pm.liset[5] = pm.eq4;
		                    pm.nax2 = pm.eq4;
	                }
		        }

		        a1e2 = calcAngle(pm.ax1, pm.metal, pm.eq2);
		        if(a1e2 > angmax) {
		            angmax = a1e2;
		            pm.liset[0] = pm.ax1;
		            pm.nae1 = pm.ax1;
		            pm.liset[1] = pm.eq2;
		            pm.nae2 = pm.eq2;
	                if((e1e3 > a2e1 && e1e3 > e1e4) || (a2e4 > a2e1 && a2e4 > a2e3)) {
			                pm.liset[2] = pm.eq1;
			                pm.nae3 = pm.eq1;
			                pm.liset[3] = pm.eq3;
			                pm.nae4 = pm.eq3;
			                pm.liset[4] = pm.ax2;
			                pm.nax1 = pm.ax2;
			                pm.liset[5] = pm.eq4;
			                pm.nax2 = pm.eq4;
	                }
	                else {
			                pm.liset[2] = pm.eq1;
			                pm.nae3 = pm.eq1;
			                pm.liset[3] = pm.ax2;
			                pm.nae4 = pm.ax2;
			                pm.liset[4] = pm.eq3;
			                pm.nax1 = pm.eq3;
			                pm.liset[5] = pm.eq4;
			                pm.nax2 = pm.eq4;
	                }
		        }

		        a1e3 = calcAngle(pm.ax1, pm.metal, pm.eq3);
		        if(a1e3 > angmax) {
		            angmax = a1e3;
		            pm.liset[0] = pm.ax1;
		            pm.nae1 = pm.ax1;
		            pm.liset[1] = pm.eq3;
		            pm.nae2 = pm.eq3;
	                if((e2e4 > e1e2 && e2e4 > a2e2) || (a2e1 > a2e2 && a2e1 > a2e4)) {
			                pm.liset[2] = pm.eq2;
			                pm.nae3 = pm.eq2;
			                pm.liset[3] = pm.eq4;
			                pm.nae4 = pm.eq4;
			                pm.liset[4] = pm.eq1;
			                pm.nax1 = pm.eq1;
			                pm.liset[5] = pm.ax2;
			                pm.nax2 = pm.ax2;
	                }
	                else {
			                pm.liset[2] = pm.eq1;
			                pm.nae3 = pm.eq1;
			                pm.liset[3] = pm.eq2;
			                pm.nae4 = pm.eq2;
			                pm.liset[4] = pm.ax2;
			                pm.nax1 = pm.ax2;
			                pm.liset[5] = pm.eq4;
			                pm.nax2 = pm.eq4;
	                }
		        }

		        a1e4 = calcAngle(pm.ax1, pm.metal, pm.eq4);
		        if(a1e4 > angmax) {
		            angmax = a1e4;
		            pm.liset[0] = pm.ax1;
		            pm.nae1 = pm.ax1;
		            pm.liset[1] = pm.eq4;
		            pm.nae2 = pm.eq4;
	                if((e1e3 > e1e2 && e1e3 > a2e1) || (a2e2 > a2e1 && a2e2 > a2e3)) {
			                pm.liset[2] = pm.eq1;
			                pm.nae3 = pm.eq1;
			                pm.liset[3] = pm.eq3;
			                pm.nae4 = pm.eq3;
			                pm.liset[4] = pm.eq2;
			                pm.nax1 = pm.eq2;
			                pm.liset[5] = pm.ax2;
			                pm.nax2 = pm.ax2;
	                }
	                else {
			                pm.liset[2] = pm.eq1;
			                pm.nae3 = pm.eq1;
			                pm.liset[3] = pm.ax2;
			                pm.nae4 = pm.ax2;
			                pm.liset[4] = pm.eq2;
			                pm.nax1 = pm.eq2;
			                pm.liset[5] = pm.eq3;
			                pm.nax2 = pm.eq3;
	                }
		        }

		        a2e1 = calcAngle(pm.ax2, pm.metal, pm.eq1);
		        if(a2e1 > angmax) {
		            angmax = a2e1;
		            pm.liset[0] = pm.ax2;
		            pm.nae1 = pm.ax2;
		            pm.liset[1] = pm.eq1;
		            pm.nae2 = pm.eq1;
	                if((e2e4 > a1e2 && e2e4 > e2e3) || (a1e3 > a1e2 && a1e3 > a1e4)) {
			                pm.liset[2] = pm.ax1;
			                pm.nae3 = pm.ax1;
			                pm.liset[3] = pm.eq3;
			                pm.nae4 = pm.eq3;
			                pm.liset[4] = pm.eq2;
			                pm.nax1 = pm.eq2;
			                pm.liset[5] = pm.eq4;
			                pm.nax2 = pm.eq4;
	                }
	                else {
			                pm.liset[2] = pm.ax1;
			                pm.nae3 = pm.ax1;
			                pm.liset[3] = pm.eq2;
			                pm.nae4 = pm.eq2;
			                pm.liset[4] = pm.eq3;
			                pm.nax1 = pm.eq3;
			                pm.liset[5] = pm.eq4;
			                pm.nax2 = pm.eq4;
	                }
		        }

		        a2e2 = calcAngle(pm.ax2, pm.metal, pm.eq2);
		        if(a2e2 > angmax) {
		            angmax = a2e2;
		            pm.liset[0] = pm.ax2;
		            pm.nae1 = pm.ax2;
		            pm.liset[1] = pm.eq2;
		            pm.nae2 = pm.eq2;
	                if((e1e3 > e1e4 && e1e3 > a1e1) || (a1e4 > a1e1 && a1e4 > a1e3)) {
			                pm.liset[2] = pm.eq1;
			                pm.nae3 = pm.eq1;
			                pm.liset[3] = pm.eq3;
			                pm.nae4 = pm.eq3;
			                pm.liset[4] = pm.ax1;
			                pm.nax1 = pm.ax1;
			                pm.liset[5] = pm.eq4;
			                pm.nax2 = pm.eq4;
	                }
			        else {
			                pm.liset[2] = pm.eq1;
			                pm.nae3 = pm.eq1;
			                pm.liset[3] = pm.ax1;
			                pm.nae4 = pm.ax1;
			                pm.liset[4] = pm.eq3;
			                pm.nax1 = pm.eq3;
			                pm.liset[5] = pm.eq4;
			                pm.nax2 = pm.eq4;
	                }
		        }

		        a2e3 = calcAngle(pm.ax2, pm.metal, pm.eq3);
		        if(a2e3 > angmax) {
		            angmax = a2e3;
		            pm.liset[0] = pm.ax2;
		            pm.nae1 = pm.ax2;
		            pm.liset[1] = pm.eq3;
		            pm.nae2 = pm.eq3;
	                if((e2e4 > e1e2 && e2e4 > a1e2) || (a1e1 > a1e2 && a1e1 > a1e4)) {
			                pm.liset[2] = pm.eq1;
			                pm.nae3 = pm.eq1;
			                pm.liset[3] = pm.ax1;
			                pm.nae4 = pm.ax1;
			                pm.liset[4] = pm.eq2;
			                pm.nax1 = pm.eq2;
			                pm.liset[5] = pm.eq4;
			                pm.nax2 = pm.eq4;
	                }
	                else {
			                pm.liset[2] = pm.eq1;
			                pm.nae3 = pm.eq1;
			                pm.liset[3] = pm.eq4;
			                pm.nae4 = pm.eq4;
			                pm.liset[4] = pm.ax1;
			                pm.nax1 = pm.ax1;
			                pm.liset[5] = pm.eq2;
			                pm.nax2 = pm.eq2;
	                }
		        }

		        a2e4 = calcAngle(pm.ax2, pm.metal, pm.eq4);
		        if(a2e4 > angmax) {
		            angmax = a2e4;
		            pm.liset[0] = pm.ax2;
		            pm.nae1 = pm.ax2;
		            pm.liset[1] = pm.eq4;
		            pm.nae2 = pm.eq4;
	                if((e1e3 > a1e1 && e1e3 > e1e2) || (a1e2 > a1e1 && a1e2 > a1e3)) {
			                pm.liset[2] = pm.eq1;
			                pm.nae3 = pm.eq1;
			                pm.liset[3] = pm.eq3;
			                pm.nae4 = pm.eq3;
			                pm.liset[4] = pm.eq2;
			                pm.nax1 = pm.eq2;
			                pm.liset[5] = pm.ax1;
			                pm.nax2 = pm.ax1;
	                }
	                else {
			                pm.liset[2] = pm.eq1;
			                pm.nae3 = pm.eq1;
			                pm.liset[3] = pm.ax1;
			                pm.nae4 = pm.ax1;
			                pm.liset[4] = pm.eq3;
			                pm.nax1 = pm.eq3;
			                pm.liset[5] = pm.eq2;
			                pm.nax2 = pm.eq2;
	                }
		        }

		        e1e2 = calcAngle(pm.eq1, pm.metal, pm.eq2);
		        if(e1e2 > angmax) {
		            angmax = e1e2;
		            pm.liset[0] = pm.eq1;
		            pm.nae1 = pm.eq1;
		            pm.liset[1] = pm.eq2;
		            pm.nae2 = pm.eq2;
	                if((a1a2 > a1e3 && a1a2 > a1e4) || (e3e4 > a1e3 && e3e4 > a2e3)) {
			                pm.liset[2] = pm.ax1;
			                pm.nae3 = pm.ax1;
			                pm.liset[3] = pm.ax2;
			                pm.nae4 = pm.ax2;
			                pm.liset[4] = pm.eq3;
			                pm.nax1 = pm.eq3;
			                pm.liset[5] = pm.eq4;
			                pm.nax2 = pm.eq4;
	                }
			        else {
			                pm.liset[2] = pm.ax1;
			                pm.nae3 = pm.ax1;
			                pm.liset[3] = pm.eq3;
			                pm.nae4 = pm.eq3;
			                pm.liset[4] = pm.ax2;
			                pm.nax1 = pm.ax2;
			                pm.liset[5] = pm.eq4;
			                pm.nax2 = pm.eq4;
	                }
		        }

		        e1e3 = calcAngle(pm.eq1, pm.metal, pm.eq3);
		        if(e1e3 > angmax) {
		            angmax = e1e3;
		            pm.liset[0] = pm.eq1;
		            pm.nae1 = pm.eq1;
		            pm.liset[1] = pm.eq3;
		            pm.nae2 = pm.eq3;
	                if((a1a2 > a1e2 && a1a2 > a1e4) || (e2e4 > a1e2 && e2e4 > a2e2)) {
			                pm.liset[2] = pm.ax1;
			                pm.nae3 = pm.ax1;
			                pm.liset[3] = pm.ax2;
			                pm.nae4 = pm.ax2;
			                pm.liset[4] = pm.eq2;
			                pm.nax1 = pm.eq2;
			                pm.liset[5] = pm.eq4;
			                pm.nax2 = pm.eq4;
	                }
	                else {
			                pm.liset[2] = pm.ax1;
			                pm.nae3 = pm.ax1;
			                pm.liset[3] = pm.eq2;
			                pm.nae4 = pm.eq2;
			                pm.liset[4] = pm.ax2;
			                pm.nax1 = pm.ax2;
			                pm.liset[5] = pm.eq4;
			                pm.nax2 = pm.eq4;
	                }
		        }

		        e1e4 = calcAngle(pm.eq1, pm.metal, pm.eq4);
		        if(e1e4 > angmax) {
		            angmax = e1e4;
		            pm.liset[0] = pm.eq1;
		            pm.nae1 = pm.eq1;
		            pm.liset[1] = pm.eq4;
		            pm.nae2 = pm.eq4;
	                if((a1a2 > a1e2 && a1a2 > a1e3) || (e2e3 > a1e2 && e2e3 > a2e2)) {
			                pm.liset[2] = pm.ax1;
			                pm.nae3 = pm.ax1;
			                pm.liset[3] = pm.ax2;
			                pm.nae4 = pm.ax2;
			                pm.liset[4] = pm.eq2;
			                pm.nax1 = pm.eq2;
			                pm.liset[5] = pm.eq3;
			                pm.nax2 = pm.eq3;
	                }
	                else {
			                pm.liset[2] = pm.ax1;
			                pm.nae3 = pm.ax1;
			                pm.liset[3] = pm.eq2;
			                pm.nae4 = pm.eq2;
			                pm.liset[4] = pm.ax2;
			                pm.nax1 = pm.ax2;
			                pm.liset[5] = pm.eq3;
			                pm.nax2 = pm.eq3;
	                }
		        }

		        e2e3 = calcAngle(pm.eq2, pm.metal, pm.eq3);
		        if(e2e3 > angmax) {
		            angmax = e2e3;
		            pm.liset[0] = pm.eq2;
		            pm.nae1 = pm.eq2;
		            pm.liset[1] = pm.eq3;
		            pm.nae2 = pm.eq3;
	                if((a1a2 > a1e1 && a1a2 > a1e4) || (e1e4 > a1e1 && e1e4 > a2e1)) {
			                pm.liset[2] = pm.ax1;
			                pm.nae3 = pm.ax1;
			                pm.liset[3] = pm.ax2;
			                pm.nae4 = pm.ax2;
			                pm.liset[4] = pm.eq1;
			                pm.nax1 = pm.eq1;
			                pm.liset[5] = pm.eq4;
			                pm.nax2 = pm.eq4;
			        }
	                else {
			                pm.liset[2] = pm.ax1;
			                pm.nae3 = pm.ax1;
			                pm.liset[3] = pm.eq1;
			                pm.nae4 = pm.eq1;
			                pm.liset[4] = pm.ax2;
			                pm.nax1 = pm.ax2;
			                pm.liset[5] = pm.eq4;
			                pm.nax2 = pm.eq4;
	                }
		        }

		        e2e4 = calcAngle(pm.eq2, pm.metal, pm.eq4);
		        if(e2e4 > angmax) {
		            angmax = e2e4;
		            pm.liset[0] = pm.eq2;
		            pm.nae1 = pm.eq2;
		            pm.liset[1] = pm.eq4;
		            pm.nae2 = pm.eq4;
	                if((a1a2 > a1e1 && a1a2 > a1e3) || (e1e3 > a1e1 && e1e3 > a2e1)) {
			                pm.liset[2] = pm.ax1;
			                pm.nae3 = pm.ax1;
			                pm.liset[3] = pm.ax2;
			                pm.nae4 = pm.ax2;
			                pm.liset[4] = pm.eq1;
			                pm.nax1 = pm.eq1;
			                pm.liset[5] = pm.eq3;
			                pm.nax2 = pm.eq3;
	                }
	                else {
			                pm.liset[2] = pm.ax1;
			                pm.nae3 = pm.ax1;
			                pm.liset[3] = pm.eq1;
			                pm.nae4 = pm.eq1;
			                pm.liset[4] = pm.ax2;
			                pm.nax1 = pm.ax2;
			                pm.liset[5] = pm.eq3;
			                pm.nax2 = pm.eq3;
	                }
		        }

		        e3e4 = calcAngle(pm.eq3, pm.metal, pm.eq4);
		        if(e3e4 > angmax) {
		            angmax = e3e4;
		            pm.liset[0] = pm.eq3;
		            pm.nae1 = pm.eq3;
		            pm.liset[1] = pm.eq4;
		            pm.nae2 = pm.eq4;
	                if((a1a2 > a1e1 && a1a2 > a1e2) || (e1e2 > a1e1 && e1e2 > a2e1)) {
			                pm.liset[2] = pm.ax1;
			                pm.nae3 = pm.ax1;
			                pm.liset[3] = pm.ax2;
			                pm.nae4 = pm.ax2;
			                pm.liset[4] = pm.eq1;
			                pm.nax1 = pm.eq1;
			                pm.liset[5] = pm.eq2;
			                pm.nax2 = pm.eq2;
	                }
	                else {
			                pm.liset[2] = pm.ax1;
			                pm.nae3 = pm.ax1;
			                pm.liset[3] = pm.eq1;
			                pm.nae4 = pm.eq1;
			                pm.liset[4] = pm.ax2;
			                pm.nax1 = pm.ax2;
			                pm.liset[5] = pm.eq2;
			                pm.nax2 = pm.eq2;
	                }
		        }
		    }
        }
        // Reached whether or not the ligand count matched, but the parameter check runs only after
        // Close has set ctflg for this metal.
        if(pm.ctflg) {
           	checkChargeTransfer();
        }
		
    }
    
//------------------------------------------------------------------------------------------------------------------
//       check for availability of metal coordination parameters
//------------------------------------------------------------------------------------------------------------------
    private static void checkMetalParameters()
    {
		// Checks every metal with a geometry (cortyp > 0) against the parameter table through
		// doCheckMetal, using its geometry's ligand count: 4, 4, 5, 5, 6 for cortyp 1..5. A metal
		// lacking any of the O, N or S entries gets a warning dialog and a log note and is
		// switched to cortyp 0. This makes makeCoordination return early for it and the summary
		// report no symmetry.
		MetalList pm;
	       
		for (int n=0; n<BioX.metalList.size(); n++) {
			pm = BioX.metalList.get(n);
	    	int count = 0;
	        boolean found = false;
	        
	        switch (pm.cortyp) {
		        case 1:
		        case 2:
		    	   count = 4;
			       break;
		        case 3:
		        case 4:
			       count = 5;
			       break;
		        case 5:
			       count = 6;
			       break;
		    }
	        if(pm.cortyp > 0) {
	        	found = false;
	        	found = doCheckMetal(pm.metal.atInputName, count);
	            if(!found) {
	            	String str =  String.format("Turning metal function off for %d %s", pm.metal.atNum, pm.metal.atInputName);
	                JOptionPane.showMessageDialog(null, str, "Warning", JOptionPane.WARNING_MESSAGE);
	                BioX.wlog(String.format("\n Note: turning-off metal function for %d %s\n", pm.metal.atNum, pm.metal.atInputName));
	                BioX.wlog(String.format("          due to missing parameters for coordination # = %d\n", count));
	                pm.cortyp = 0;
	            }
	        }
		}
	 }

//------------------------------------------------------------------------------------------------------------------
//		check for availability of charge transfer parameters
//------------------------------------------------------------------------------------------------------------------
    private static void checkChargeTransfer()
    {
		// Looks up each metal's name in BioX.chargeTrans, ignoring the coordination number. At the
		// first metal with no entry, it writes a note to the display log and the log file and
		// stops checking the remaining metals.
		MetalList pm;
		ChargeTransfer pt;
		boolean found = false;
	    
      	// every metal needs a charge-transfer entry

		for (int n=0; n<BioX.metalList.size(); n++) {
			pm = BioX.metalList.get(n);
			found = false;
			for (int m=0; m<BioX.chargeTrans.size(); m++) {
				pt = BioX.chargeTrans.get(m);
	        	if(pt.metalName.equals(pm.metal.atInputName)) {
	        		found = true;
	        		break;
	        	}
			}
	        if(!found) {
	            BioX.logText.append("\n Turning charge-transfer off due to missing parameters");
	            BioX.wlog("\n Turning off charge transfer for all metals due to missing parameters for:\n");
	            BioX.wlog(String.format("          %d %s\n", pm.metal.atNum, pm.metal.atInputName));
	        	return;
	        }
		}
	 }
   
//------------------------------------------------------------------------------------------------------------------
//		check for availability of metal coordination parameters
//------------------------------------------------------------------------------------------------------------------
   private static boolean doCheckMetal(String metalName, int count) 
   {
   	   // Returns true only when the table holds an O, an N and an S entry for this metal name with
   	   // coordNum equal to count. Duplicate entries do no harm, and other ligand letters are
   	   // ignored. Example: O and N entries for 4 but an S entry only for 6 give false for count 4.
   	   boolean found = false;
	   boolean foundO = false;
	   boolean foundN = false;
	   boolean foundS = false;
	   MetalPara mp;
   	
	   for (int n=0; n<BioX.metalPara.size(); n++) {
		   mp = BioX.metalPara.get(n);
		   if(metalName.equals(mp.metalName)  &&  mp.ligandName.equals("O")  && count == mp.coordNum) {
			   foundO = true;
		   }
		   else  if(metalName.equals(mp.metalName)  &&  mp.ligandName.equals("N")  && count == mp.coordNum) {
			   foundN = true;
		   }
		   else  if(metalName.equals(mp.metalName)  &&  mp.ligandName.equals("S")  && count == mp.coordNum) {
			   foundS = true;
		   }
		}
		
	  if(foundO  &&  foundN  &&  foundS)   // assume this is sufficient
		  found = true;
   	  return found;
   }

//-------------------------------------------------------------------------------------------------------------------------
//*** this routine identifies potential metal ligand atoms ****
//-------------------------------------------------------------------------------------------------------------------------
	static private void metalLigands(MetalList pm)
	{
       // Dispatches to the scan routine for pm.cortyp; each scan rewrites the slots and infoText.
       // Square pyramid also recomputes the mean ligand distance, which calculateMeanDistance
       // reads from BioX.currmet rather than pm; every call from the dialog passes BioX.currmet.
       switch(pm.cortyp) {
	       case 0:
            	noCoordination(pm);
            	break;
	       case 1:
	    	   scanTetrahedron(pm);
	    	   break;
	       case 2:
	    	   scanSquarePlanar(pm);
	    	   break;
	       case 3:
	    	   scanSquarePyramid(pm);
	    	   calculateMeanDistance();
	    	   break;
	       case 4:
	    	   scanTrigonalBipyramid(pm);
	    	   break;
	       case 5:
	    	   scanOctahedron(pm);
	    	   break;
	       }
 	}

//----------------------------------------------------------------------------------------------------------------------
//************ no coordination *********************
//----------------------------------------------------------------------------------------------------------------------
	static private void noCoordination(MetalList pm)
	{
        // Clears the six ligand slots and sets mecord to 'n', so setupMetals skips this metal;
        // aux, liset and the nae/nax fields are left as they were.
        pm.ax1 = null;
        pm.ax2 = null;
        pm.eq1 = null;
        pm.eq2 = null;
        pm.eq3 = null;
        pm.eq4 = null;
        pm.mecord= 'n';
		infoText = String.format(" Symmetry = no symmetry, %s is not coordinated\n", pm.metal.atInputName);
	}
	
//----------------------------------------------------------------------------------------------------------------------
//************ tetrahedron *********************
//----------------------------------------------------------------------------------------------------------------------
	static private void scanTetrahedron(MetalList pm)
	{
		// Takes the four nearest candidates as the tetrahedral set. When a fifth candidate exists,
		// it drives the alternate sets: nsel 2, 3, 4, 5 put it in place of eq4, eq3, eq2, eq1, and
		// nsel above 5 wraps to 1 with the nearest four. Because selectNearestFive runs afresh on
		// every call, each alternate differs from the nearest set in one ligand only.
		String message="";
       
		//	identify closest atoms within cutoff distance

	    int nlig = selectNearestFive(pm);
        
	    // Fewer than four candidates clears every ligand field, so makeCoordination finds k = 0
	    // and sets nothing.
	    if(nlig < 4) {
	    	infoText = "Less than 4 ligands, no coordination possible\n";
	        resetLigands(pm);
	        return;
	    }
	                  
        // if 4 possible ligand atoms, go directly to metal coordination
          
		if(pm.ax2 == null && pm.ax1 == null) {
             // Both slots empty means exactly four candidates, since selectNearestFive always
             // leaves ax2 null. With no alternates, a raised nsel falls back to 1 with a note.
             pm.ax1 = null;
          	 pm.ax2 = null;
          	 if(BioX.nsel > 1) {
          		BioX.nsel = 1;
          		message = "Only 4 potential ligands . single selection\n";
       	    }
        }
	    else if(pm.ax2 == null) {
	         pm.ax2 = null;
	         // ax1 holds the fifth-nearest candidate here. Example: nsel 3 gives eq1, eq2, the
	         // fifth-nearest atom, eq4.
	         if(BioX.nsel > 5) {
	    	    message =  "All combinations scanned - starting over ...\n";
	    	    BioX.nsel = 1;
	         }
	         else if(BioX.nsel == 5)
                pm.eq1 = pm.ax1;
	         else if(BioX.nsel == 4)
	             pm.eq2 = pm.ax1;
	         else if(BioX.nsel == 3)
	        	 pm.eq3 = pm.ax1;
	         else if(BioX.nsel == 2)
	        	 pm.eq4 = pm.ax1;
	         // ax1 is cleared so the set has exactly four filled slots and makeCoordination counts
	         // k = 4.
	         pm.ax1 = null;
         }
	  
         // The set and the choice number go into infoText, which the dialog appends to the log.
         infoText = String.format("%s Symmetry = tetrahedron, choice %d: %s is coordinated by %s - %s - %s - %s\n", message, BioX.nsel,
               pm.metal.atInputName, pm.eq1.atLabel, pm.eq2.atLabel, pm.eq3.atLabel, pm.eq4.atLabel);
	}
	
//----------------------------------------------------------------------------------------------------------------------
//************ square planar *********************
//----------------------------------------------------------------------------------------------------------------------
	static private void scanSquarePlanar(MetalList pm)
	{
		// Picks four ligands exactly as scanTetrahedron does, then reorders them. eq1 and eq2
		// become the pair with the smallest Minimize.VdotV value between the metal-to-ligand
		// vectors, which leaves eq3 and eq4 as the other pair.
		double v1[], v2[], v3[], v4[];
	    double ca12,ca13,ca14;
	    int n;
	    Atom at;
	    double dd;
	    String message = "";

	    v1 = new double[3];
	    v2 = new double[3];
	    v3 = new double[3];
	    v4 = new double[3];

	    // 1. identify closest atoms within distance criterion
	    int nlig = selectNearestFive(pm);
	    
	    if(nlig < 4) {
	    	infoText = "Less than 4 ligands, no coordination possible\n";
	        resetLigands(pm);
	        return;
	    }
	    
	    // 2. cycle through potential coordination sets by changing one ligand
		//    each time the command is issued
	                  
        // 3. if only 4 possible ligand atoms, go directly to metal coordination
          
	   if(pm.ax2 == null && pm.ax1 == null) {
          	 if(BioX.nsel > 1) {
           		BioX.nsel = 1;
           		message = "Only 4 potential ligands . single selection\n";
        	 }
         }
	   else if(pm.ax2 == null) {
	         if(BioX.nsel > 5) {
	    	    message = "All combinations scanned - starting over ...\n";
	    	    BioX.nsel = 1;
	         }
	         else if(BioX.nsel == 5)
                pm.eq1 = pm.ax1;
	         else if(BioX.nsel == 4)
	             pm.eq2 = pm.ax1;
	         else if(BioX.nsel == 3)
	        	 pm.eq3 = pm.ax1;
	         else if(BioX.nsel == 2)
	        	 pm.eq4 = pm.ax1;
	         pm.ax1 = null;
	    }
	  
	    infoText = String.format("%s Symmetry = square planar, choice %d: %s is coordinated by %s - %s - %s - %s\n", message, BioX.nsel,
               pm.metal.atInputName, pm.eq1.atLabel, pm.eq2.atLabel, pm.eq3.atLabel, pm.eq4.atLabel);

	    Minimize.makeVector(pm.metal.coords, pm.eq1.coords, v1);
	    Minimize.makeVector(pm.metal.coords, pm.eq2.coords, v2);
	    Minimize.makeVector(pm.metal.coords, pm.eq3.coords, v3);
	    Minimize.makeVector(pm.metal.coords, pm.eq4.coords, v4);

	    ca12 = Minimize.VdotV(v1, v2);
	    ca13 = Minimize.VdotV(v1, v3);
	    ca14 = Minimize.VdotV(v1, v4);

	    // n names eq1's partner with the smallest product: 1 for eq2, 2 for eq3, 3 for eq4.
	    // Example: a product of -0.9 with eq3 and 0.1 with both eq2 and eq4 selects eq3, which
	    // then swaps into eq2.
	    n = 1;
	    dd = ca12;
	    if(ca13 < dd) {
	    	n = 2;
	    	dd = ca13;
	    }
	    if(ca14 < dd) {
	    	n = 3;
	    }
	  
	    if(n == 2) {
	    	at = pm.eq2;
	    	pm.eq2 = pm.eq3;
	    	pm.eq3 = at;
	    }
	    else if(n == 3) {
	    	at = pm.eq2;
	    	pm.eq2 = pm.eq4;
	    	pm.eq4 = at;
	    }
	}
	
//----------------------------------------------------------------------------------------------------------------------
//************ square pyramid *********************
//----------------------------------------------------------------------------------------------------------------------
	static private void scanSquarePyramid(MetalList pm)
	{
		// Picks five ligands from the six nearest candidates and orders them into two opposed
		// basal pairs and one apex. The sixth candidate, when present, provides alternates: nsel
		// 2..6 put it in place of eq4, eq3, eq2, eq1, ax1, and nsel above 6 wraps to 1.
		double v1[], v2[], v3[], v4[], v5[];
	    double ca12,ca13,ca14,ca15;
	    int n;
	    Atom at;
	    double dd;
	    String message = "";

	    v1 = new double[3];
	    v2 = new double[3];
	    v3 = new double[3];
	    v4 = new double[3];
	    v5 = new double[3];

	    // 1. identify six closest atoms within distance criterion
	    int nlig = selectNearestSix(pm);
	    
	    // Fewer than five candidates clears all ligand fields, so makeCoordination sees no
	    // complete set.
	    if(nlig < 5) {
	    	infoText = "Less than 5 ligands, no coordination possible\n";
	        resetLigands(pm);
	        return;
	    }
	    
	     // 2. cycle through potential coordination sets by changing one ligand
		 //    each time the command is issued
	   if(pm.ax2 == null) {
	         // ax2 empty means exactly five candidates, so only one set exists.
	         if(BioX.nsel > 1) {
           		BioX.nsel = 1;
           		message = "Only 5 potential ligands . single selection\n";
	        }
	   }
	   else {
	         if(BioX.nsel > 6) {
	    	    message = "All combinations scanned - starting over ...\n";
	    	    BioX.nsel = 1;
	         }
	         else if(BioX.nsel == 6)
              pm.ax1 = pm.ax2;
	         else if(BioX.nsel == 5)
              pm.eq1 = pm.ax2;
	         else if(BioX.nsel == 4)
	             pm.eq2 = pm.ax2;
	         else if(BioX.nsel == 3)
	        	 pm.eq3 = pm.ax2;
	         else if(BioX.nsel == 2)
	        	 pm.eq4 = pm.ax2;
	         // ax2 is cleared so exactly five slots stay filled for makeCoordination's count of 5.
	         pm.ax2 = null;
	   }
	  
	   infoText = String.format("%s Symmetry = square pyramid, choice %d: %s is coordinated by %s - %s - %s - %s - %s\n", message, BioX.nsel,
               pm.metal.atInputName, pm.eq1.atLabel, pm.eq2.atLabel, pm.eq3.atLabel, pm.eq4.atLabel, pm.ax1.atLabel);
	    
	   Minimize.makeVector(pm.metal.coords, pm.eq1.coords, v1);
	   Minimize.makeVector(pm.metal.coords, pm.eq2.coords, v2);
	   Minimize.makeVector(pm.metal.coords, pm.eq3.coords, v3);
	   Minimize.makeVector(pm.metal.coords, pm.eq4.coords, v4);
	   Minimize.makeVector(pm.metal.coords, pm.ax1.coords, v5);

	   ca12 = Minimize.VdotV(v1, v2);
	   ca13 = Minimize.VdotV(v1, v3);
	   ca14 = Minimize.VdotV(v1, v4);
	   ca15 = Minimize.VdotV(v1, v5);
	    
	   // First pairing: of eq2, eq3, eq4 and ax1, the ligand with the smallest product against eq1
	   // moves into eq2, so eq1 and eq2 are the most opposed pair.
	   n = 1;
	   dd = ca12;
	   if(ca13 < dd) {
		   n = 2;
		   dd = ca13;
	   }
	   if(ca14 < dd) {
		   n = 3;
		   dd = ca14;
	   }
	   if(ca15 < dd) {
		   n = 4;
		   dd = ca15;
	   }
	  
	    if(n == 2) {
	    	at = pm.eq2;
	    	pm.eq2 = pm.eq3;
	    	pm.eq3 = at;
	    }
	    else if(n == 3) {
	    	at = pm.eq2;
	    	pm.eq2 = pm.eq4;
	    	pm.eq4 = at;
	    }
	    else if(n == 4) {
	    	at = pm.eq2;
	    	pm.eq2 = pm.ax1;
	    	pm.ax1 = at;
	    }

	    // The vectors are rebuilt because the swap above may have moved atoms between slots. Of
	    // eq4 and ax1, the one with the smaller product against eq3 becomes eq4, and the remaining
	    // atom stays in ax1 as the apex.
	    Minimize.makeVector(pm.metal.coords, pm.eq3.coords, v3);
	    Minimize.makeVector(pm.metal.coords, pm.eq4.coords, v4);
	    Minimize.makeVector(pm.metal.coords, pm.ax1.coords, v5);

	    ca14 = Minimize.VdotV(v3, v4);
	    ca15 = Minimize.VdotV(v3, v5);

	    n = 3;
	    dd = ca14;
	    if(ca15 < dd) {
	    	n = 4;
	    	dd = ca15;
	    }
		  
	    if(n == 4) {
	    	at = pm.eq4;
	    	pm.eq4 = pm.ax1;
	    	pm.ax1 = at;
	    }
	}
	
//----------------------------------------------------------------------------------------------------------------------
//************ trigonal bipyramid *********************
//----------------------------------------------------------------------------------------------------------------------
	static private void scanTrigonalBipyramid(MetalList pm)
	{
		// Picks five of the six nearest candidates as scanSquarePyramid does. It shifts the fourth
		// and fifth into ax1 and ax2 and leaves eq4 empty. It then swaps into ax1 whichever ligand
		// has the smallest Minimize.VdotV value against ax2, so ax1 and ax2 form the most opposed
		// pair.
		double v1[], v2[], v3[], v4[], v5[];
	    double ca51,ca52,ca53,ca54;
	    int n;
	    Atom at;
	    double dd;
	    String message = "";

	    v1 = new double[3];
	    v2 = new double[3];
	    v3 = new double[3];
	    v4 = new double[3];
	    v5 = new double[3];
	    
	    // 1. identify the six closest atoms within cutoff distance

	    int nlig = selectNearestSix(pm);
	    
	    if(nlig < 5) {
	    	infoText = "Less than 5 ligands, no coordination possible\n";
	        resetLigands(pm);
	        return;
	    }
	    
	    // 2. cycle through potential coordination sets by changing one ligand
		//    each time the command is issued
	    if(pm.ax2 == null) {
	         // Exactly five candidates: a raised nsel falls back to 1, and the axial shift below
	         // still runs.
	         if(BioX.nsel > 1) {
           		BioX.nsel = 1;
           		message = "Only 5 potential ligands . single selection\n";
        	}
	         pm.ax2 = pm.ax1;  // fourth and fifth ligands become the axial pair
	         pm.ax1 = pm.eq4;
	         pm.eq4 = null;
	    }
	    else {
	         // Alternates work as in scanSquarePyramid: before the shift, nsel 2..6 put the sixth
	         // candidate in place of eq4, eq3, eq2, eq1 or ax1.
	         if(BioX.nsel > 6) {
	    	    message = "All combinations scanned - starting over ...\n";
	    	    BioX.nsel = 1;
	         }
	         else if(BioX.nsel == 6)
               pm.ax1 = pm.ax2;
	         else if(BioX.nsel == 5)
               pm.eq1 = pm.ax2;
	         else if(BioX.nsel == 4)
	             pm.eq2 = pm.ax2;
	         else if(BioX.nsel == 3)
	        	 pm.eq3 = pm.ax2;
	         else if(BioX.nsel == 2)
	        	 pm.eq4 = pm.ax2;
	         pm.ax2 = pm.ax1;  // fourth and fifth ligands become the axial pair
	         pm.ax1 = pm.eq4;
	         pm.eq4 = null;
	    }
	  
	     infoText = String.format("%s Symmetry = trigonal bipyramid, choice %d: %s is coordinated by %s - %s - %s - %s - %s\n", message, BioX.nsel,
               pm.metal.atInputName, pm.eq1.atLabel, pm.eq2.atLabel, pm.eq3.atLabel, pm.ax1.atLabel, pm.ax2.atLabel);
	    	    
	    Minimize.makeVector(pm.metal.coords, pm.eq1.coords, v1);
	    Minimize.makeVector(pm.metal.coords, pm.eq2.coords, v2);
	    Minimize.makeVector(pm.metal.coords, pm.eq3.coords, v3);
	    Minimize.makeVector(pm.metal.coords, pm.ax1.coords, v4);
	    Minimize.makeVector(pm.metal.coords, pm.ax2.coords, v5);

	    ca51 = Minimize.VdotV(v5, v1);
	    ca52 = Minimize.VdotV(v5, v2);
	    ca53 = Minimize.VdotV(v5, v3);
	    ca54 = Minimize.VdotV(v5, v4);
	  
	   	// ax1 (ca54) starts as the partner, and any equatorial ligand with a smaller product
	   	// replaces it. Example: product 0.2 for ax1, -0.95 for eq2 and larger values for eq1 and
	   	// eq3 move eq2 into ax1 and the old ax1 into eq2.
	   	n = 4;
	   	dd = ca54;
	   	if(ca51 < dd) {
	   		n = 1;
	   		dd = ca51;
	   	}
	   	if(ca52 < dd) {
	   		n = 2;
	   		dd = ca52;
	   	}
	   	if(ca53 < dd) {
	   		n = 3;
	   		dd = ca53;
	   	}
	  
	    if(n == 1) {
	    	at = pm.ax1;
	    	pm.ax1 = pm.eq1;
	    	pm.eq1 = at;
	    }
	    else if(n == 2)  {
	    	at = pm.ax1;
	    	pm.ax1 = pm.eq2;
	    	pm.eq2 = at;
	    }
	    else if(n == 3)  {
	    	at = pm.ax1;
	    	pm.ax1 = pm.eq3;
	    	pm.eq3 = at;
	    }
	}
	
//----------------------------------------------------------------------------------------------------------------------
//************ octahedron *********************
//----------------------------------------------------------------------------------------------------------------------
	static private void scanOctahedron(MetalList pm)
	{
		// Picks six of the seven nearest candidates and orders them into three opposed pairs:
		// eq1/eq2, eq3/eq4 and ax1/ax2. The seventh candidate, held in aux, provides alternates:
		// nsel 2..7 put it in place of eq4, eq3, eq2, eq1, ax1, ax2, and nsel above 7 wraps to 1.
		double v1[], v2[], v3[], v4[], v5[], v6[];
	    double ca12,ca13,ca14,ca15,ca16;
	    int n;
	    Atom at;
	    double dd;
	    String message = "";

	    v1 = new double[3];
	    v2 = new double[3];
	    v3 = new double[3];
	    v4 = new double[3];
	    v5 = new double[3];
	    v6 = new double[3];

	    // 1. identify the seven closest atoms within cutoff distance

	    int nlig = selectNearestSeven(pm);
	    
	    if(nlig < 6) {
	    	infoText = "Less than 6 ligands, no coordination possible\n";
	        resetLigands(pm);
	        return;
	    }
	    
	    // 2. cycle through potential coordination sets by changing one ligand
		//    each time the command is issued

	   if(pm.aux == null) {
           	 // aux empty means exactly six candidates and a single possible set.
           	 if(BioX.nsel > 1) {
        		 BioX.nsel = 1;
	             message = "Only 6 potential ligands . single selection\n";
	        }
	   }
	   else {
	         if(BioX.nsel > 7) {
	    		message = "All combinations scanned - starting over ...\n";
	    	    BioX.nsel = 1;
	         }
	         else if(BioX.nsel == 7)
                 pm.ax2 = pm.aux;
	         else if(BioX.nsel == 6)
	             pm.ax1 = pm.aux;
	         else if(BioX.nsel == 5)
	        	 pm.eq1 = pm.aux;
	         else if(BioX.nsel == 4)
	        	 pm.eq2 = pm.aux;
	         else if(BioX.nsel == 3)
	        	 pm.eq3 = pm.aux;
	         else if(BioX.nsel == 2)
	        	 pm.eq4 = pm.aux;
	         // aux is cleared; it is not one of the slots makeCoordination counts.
	         pm.aux = null;
	    }
	  
	    infoText = String.format("%s Symmetry = octahedron, choice %d: %s is coordinated by %s - %s - %s - %s - %s - %s\n", message, BioX.nsel,
               pm.metal.atInputName, pm.eq1.atLabel, pm.eq2.atLabel, pm.eq3.atLabel, pm.eq4.atLabel, pm.ax1.atLabel, pm.ax2.atLabel);
	    
	    Minimize.makeVector(pm.metal.coords, pm.eq1.coords, v1);
	    Minimize.makeVector(pm.metal.coords, pm.eq2.coords, v2);
	    Minimize.makeVector(pm.metal.coords, pm.eq3.coords, v3);
	    Minimize.makeVector(pm.metal.coords, pm.eq4.coords, v4);
	    Minimize.makeVector(pm.metal.coords, pm.ax1.coords, v5);
	    Minimize.makeVector(pm.metal.coords, pm.ax2.coords, v6);

	    ca12 = Minimize.VdotV(v1, v2);
	    ca13 = Minimize.VdotV(v1, v3);
	    ca14 = Minimize.VdotV(v1, v4);
	    ca15 = Minimize.VdotV(v1, v5);
	    ca16 = Minimize.VdotV(v1, v6);

	    // First pair: of the five other ligands, the one with the smallest product against eq1 is
	    // swapped into eq2.
	    n = 1;
	    dd = ca12;
	    if(ca13 < dd) {
	    	n = 2;
	    	dd = ca13;
	    }
	    if(ca14 < dd) {
	    	n = 3;
	    	dd = ca14;
	    }
	    if(ca15 < dd) {
	    	n = 4;
	    	dd = ca15;
	    }
	    if(ca16 < dd) {
	    	n = 5;
	    	dd = ca16;
	    }

	    if(n == 2) {
	    	at = pm.eq2;
	    	pm.eq2 = pm.eq3;
	    	pm.eq3 = at;
	    }
	    else if(n == 3) {
	    	at = pm.eq2;
	    	pm.eq2 = pm.eq4;
	    	pm.eq4 = at;
	    }
	    else if(n == 4) {
	    	at = pm.eq2;
	    	pm.eq2 = pm.ax1;
	    	pm.ax1 = at;
	    }
	    else if(n == 5) {
	    	at = pm.eq2;
	    	pm.eq2 = pm.ax2;
	    	pm.ax2 = at;
	    }

	    // The vectors are rebuilt after the swap. Of eq4, ax1 and ax2, the one with the smallest
	    // product against eq3 becomes eq4, and the two left over stay as ax1 and ax2.
	    Minimize.makeVector(pm.metal.coords, pm.eq3.coords, v3);
	    Minimize.makeVector(pm.metal.coords, pm.eq4.coords, v4);
	    Minimize.makeVector(pm.metal.coords, pm.ax1.coords, v5);
	    Minimize.makeVector(pm.metal.coords, pm.ax2.coords, v6);

	    ca14 = Minimize.VdotV(v3, v4);
	    ca15 = Minimize.VdotV(v3, v5);
	    ca16 = Minimize.VdotV(v3, v6);

	    n = 3;
	    dd = ca14;
	    if(ca15 < dd) {
	    	n = 4;
	    	dd = ca15;
	    }
	    if(ca16 < dd) {
	    	n = 5;
	    	dd = ca16;
	    }

	    if(n == 4) {
	    	at = pm.eq4;
	    	pm.eq4 = pm.ax1;
	    	pm.ax1 = at;
	    }
	    else if(n == 5) {
	    	at = pm.eq4;
	    	pm.eq4 = pm.ax2;
	    	pm.ax2 = at;
	    }
	}
	
//----------------------------------------------------------------------------------------------------------------------
//        identify five closest atoms within cutoff distance
//----------------------------------------------------------------------------------------------------------------------
	static private int selectNearestFive(MetalList pm)
	{
	    // Collects up to five atoms, other than the metal, whose force-field type appears in
	    // BioX.ligandName and which outsideCutoff does not reject. They are sorted by distance into
	    // eq1..eq4 and ax1, and ax2 is always null afterwards. Returns the number found, 0..5.
	    final int ncr = 5;
	    Atom at5[] = new Atom[5];
	    double d[] = new double[5];
	    double dd;
	    Atom at;
	    int n;
	    Atom pat;
	    String pl;
	    
	    // All seven ligand fields are cleared first, including aux, so any slot this search does
	    // not fill reads as null afterwards.
	    pm.ax1 = null;
	    pm.ax2 = null;
	    pm.eq1 = null;
	    pm.eq2 = null;
	    pm.eq3 = null;
	    pm.eq4 = null;
	    pm.aux = null;

	    // 10000 marks an empty slot, so empty slots sort after filled ones as long as accepted
	    // distances stay below it.
	    for (int i=0; i< ncr; i++) {
	    	d[i] = 10000.;
	        at5[i] = null;
	    }

	    for (int m=0; m<BioX.atom.size(); m++) {
	    	at = BioX.atom.get(m);
	        if(at == pm.metal) continue;
	        
	        // An atom qualifies when its atFFType equals any entry of BioX.ligandName.
	        for (int p=0; p<BioX.ligandName.size(); p++) {
	        	pl = BioX.ligandName.get(p);
	        	if(pl.equals(at.atFFType)) {
	        		// d values are read from Minimize.mdist right after this call, so nothing may
	        		// call outsideCutoff in between. A true return skips the atom.
	        		if( Minimize.outsideCutoff(at.coords, pm.metal.coords, kScanRadius)) continue;  // bypass this atom

	        		// Free slots are filled in the order atoms are met, so the distances are
	        		// unsorted until the sort at the end.
	        		if(at5[0] == null) {
	        			at5[0] = at;
	        			d[0] = Minimize.mdist;
	        		}
	        		else if(at5[1] == null) {
	        			at5[1] = at;
	        			d[1] = Minimize.mdist;
	        		}
	        		else if(at5[2] == null) {
	        			at5[2] = at;
	        			d[2] = Minimize.mdist;
	        		}
	        		else if(at5[3] == null) {
	        			at5[3] = at;
	        			d[3] = Minimize.mdist;
	        		}
	        		else if(at5[4] == null) {
	        			at5[4] = at;
	        			d[4] = Minimize.mdist;
	        		}
	        		else {
	        			boolean done = false;
	        			// If several slots hold the farthest distance, the first one in index
	        			// order is replaced. Example: slots 2.1, 3.0, 2.4, 2.8, 2.2 and a new atom
	        			// at 2.5 replace the 3.0 slot; a new atom at 3.2 changes nothing.
	        			double dmax = Math.max(Math.max(Math.max(d[0], d[1]), Math.max(d[2], d[3])), d[4]);
	        			for(int i=0; i<5; i++) {
	        				if(!done) {
	        					// Once all slots are filled, a candidate that is nearer than the
	        					// farthest slot replaces that slot. The slots are not kept sorted
	        					// while filling.
	        					if(Minimize.mdist < d[i] && d[i] == dmax)  {   // replace the farthest entry
	        						d[i] = Minimize.mdist;
	        						at5[i] = at;
	        						done = true;
	        					}
	        				}
	        			}
	        		}
	        	}
	        }
	    }

	    // now sort by distance

	    for(int i=0; i<4; i++)  {
	        // Exchange sort: each position is compared with every later one and swapped when the
	        // later distance is smaller, moving the atom along with its distance, so each position
	        // ends with the minimum of the rest.
	        for(int j=i+1; j<5; j++) {
	            if(d[j] < d[i])  {
	                dd = d[i];
	                d[i] = d[j];
	                d[j] = dd;
	                pat = at5[i];
	                at5[i] = at5[j];
	                at5[j] = pat;
	            }
	        }
	    }
	    
	    // The nearest four go to the equatorial slots and the fifth to ax1; empty slots carry null
	    // through.
	    at = at5[0];  pm.eq1 = at;
	    at = at5[1];  pm.eq2 = at;
	    at = at5[2];  pm.eq3 = at;
	    at = at5[3];  pm.eq4 = at;
	    at = at5[4];  pm.ax1 = at;
	    pm.ax2 = null;
	    // Callers compare the number of filled slots with the ligand count they need.
	    n = 0;
	    for(int i=0; i<5; i++) {
	    	if(at5[i] != null) n++;
	    }
	    
	    return n;
	}
	
//----------------------------------------------------------------------------------------------------------------------
//           identify six closest atoms within cutoff distance
//----------------------------------------------------------------------------------------------------------------------
    static private int selectNearestSix(MetalList pm)
    {
        // The same selection with six slots. It clears all ligand fields and keeps the six atoms
        // of a BioX.ligandName type that are nearest the metal and not rejected by
        // Minimize.outsideCutoff. Each distance is read from Minimize.mdist right after that call.
        // The atoms are sorted and placed in eq1..eq4, ax1 and ax2; the return value is the count
        // found, 0..6, and aux stays null.
        final int ncr = 6;
        Atom at6[] = new Atom[6];
        double d[] = new double[6];
        double dd;
        Atom at;
        int n;
        Atom pat;
        String pl;
        boolean done = false;
               
        pm.ax1 = null;
        pm.ax2 = null;
        pm.eq1 = null;
        pm.eq2 = null;
        pm.eq3 = null;
        pm.eq4 = null;
        pm.aux = null;

        for(int i=0; i<ncr; i++) {
    	     d[i] = 10000.;
    	     at6[i] = null;
        }
        
	    for (int m=0; m<BioX.atom.size(); m++) {
	    	at = BioX.atom.get(m);
	        if(at == pm.metal) continue;
	        
	        for (int p=0; p<BioX.ligandName.size(); p++) {
	        	pl = BioX.ligandName.get(p);
	        	if(pl.equals(at.atFFType)) {
	        		// outsideCutoff must be the last call before Minimize.mdist is read below; a
	        		// true result skips the atom.
	        		if( Minimize.outsideCutoff(at.coords, pm.metal.coords, kScanRadius)) continue;  // bypass this atom

	        		if(at6[0] == null) {
	        			at6[0] = at;
	        			d[0] = Minimize.mdist;
	        		}
	        		else if(at6[1] == null) {
	        			at6[1] = at;
	        			d[1] = Minimize.mdist;
	        		}
	        		else if(at6[2] == null) {
	        			at6[2] = at;
	        			d[2] = Minimize.mdist;
	        		}
	        		else if(at6[3] == null) {
	        			at6[3] = at;
	        			d[3] = Minimize.mdist;
	        		}
	        		else if(at6[4] == null) {
	        			at6[4] = at;
	        			d[4] = Minimize.mdist;
	        		}
	        		else if(at6[5] == null) {
	        			at6[5] = at;
	        			d[5] = Minimize.mdist;
	        		}
	        		else {
	        			// Once all six slots are used, a nearer atom replaces the first slot
	        			// holding the largest distance.
	        			done = false;
	        			double dmax = Math.max(Math.max(Math.max(d[0], d[1]), Math.max(d[2], d[3])), Math.max(d[4], d[5]));
	        			for(int i=0; i<6; i++) {
	        				if(!done) {
	        					if(Minimize.mdist < d[i] && d[i] == dmax)  {   // replace the farthest entry
	        						d[i] = Minimize.mdist;
	        						at6[i] = at;
	        						done = true;
	        					}
	        				}
	        			}
	        		}
	        	}
	        }
	    }


        // now sort by distance

        for(int i=0; i<5; i++)  {
            // The same exchange sort as in selectNearestFive, over six slots.
            for(int j=i+1; j<6; j++) {
                if(d[j] < d[i])  {
                    dd = d[i];
                    d[i] = d[j];
                    d[j] = dd;
                    pat = at6[i];
                    at6[i] = at6[j];
                    at6[j] = pat;
                }
            }
        }
        
        // The sixth-nearest atom lands in ax2, where the square pyramid and trigonal bipyramid
        // scans use it as the alternate candidate.
        at = at6[0];  pm.eq1 = at;
        at = at6[1];  pm.eq2 = at;
        at = at6[2];  pm.eq3 = at;
        at = at6[3];  pm.eq4 = at;
        at = at6[4];  pm.ax1 = at;
        at = at6[5];  pm.ax2 = at;
		    
        n = 0;
        for(int i=0; i<6; i++) {
        	if(at6[i] != null) n++;
        }
	    
	    return n;
	}
	
//----------------------------------------------------------------------------------------------------------------------
//       identify seven closest atoms within cutoff distance
//----------------------------------------------------------------------------------------------------------------------
     static private int selectNearestSeven(MetalList pm)
     {
    	// Seven-slot version used by scanOctahedron, with the same filtering, replacement and
    	// sorting; the seventh-nearest candidate is placed in aux. Returns 0..7.
    	final int ncr = 7;
        Atom at7[] = new Atom[7];
        double d[] = new double[7];
        double dd;
        Atom at;
        int n;
        Atom pat;
        String pl;
        boolean done = false;
	    
        pm.ax1 = null;
        pm.ax2 = null;
        pm.eq1 = null;
        pm.eq2 = null;
        pm.eq3 = null;
        pm.eq4 = null;
        pm.aux = null;
        
        for(int i=0; i<ncr; i++) {
   	         d[i] = 10000.;
   	         at7[i] = null;
        }

	    for (int m=0; m<BioX.atom.size(); m++) {
	    	at = BioX.atom.get(m);
	        if(at == pm.metal) continue;
	        
	        for (int p=0; p<BioX.ligandName.size(); p++) {
	        	pl = BioX.ligandName.get(p);
	        	if(pl.equals(at.atFFType)) {
	        		// The distance comes from the Minimize.mdist value this call sets; a true
	        		// result skips the atom.
	        		if( Minimize.outsideCutoff(at.coords, pm.metal.coords, kScanRadius)) continue;  // bypass this atom

	        		if(at7[0] == null) {
	        			at7[0] = at;
	        			d[0] = Minimize.mdist;
	        		}
	        		else if(at7[1] == null) {
	        			at7[1] = at;
	        			d[1] = Minimize.mdist;
	        		}
	        		else if(at7[2] == null) {
	        			at7[2] = at;
	        			d[2] = Minimize.mdist;
	        		}
	        		else if(at7[3] == null) {
	        			at7[3] = at;
	        			d[3] = Minimize.mdist;
	        		}
	        		else if(at7[4] == null) {
	        			at7[4] = at;
	        			d[4] = Minimize.mdist;
	        		}
	        		else if(at7[5] == null) {
	        			at7[5] = at;
	        			d[5] = Minimize.mdist;
	        		}
	        		else if(at7[6] == null) {
	        			at7[6] = at;
	        			d[6] = Minimize.mdist;
	        		}
	        		else {
	        			// Replaces the farthest slot, as in the five- and six-slot versions.
	        			done = false;
	        			double dmax = Math.max(Math.max(Math.max(d[0], d[1]), Math.max(d[2], d[3])), Math.max(Math.max(d[4], d[5]), d[6]));
	        			for(int i=0; i<7; i++) {
	        				if(!done) {
	        					if(Minimize.mdist < d[i] && d[i] == dmax)  {   // replace the farthest entry
	        						d[i] = Minimize.mdist;
	        						at7[i] = at;
	        						done = true;
	        					}
	        				}
	        			}
	        		}
	        	}
	        }
	    }
	        
        // now sort by distance

        for(int i=0; i<6; i++)  {
            for(int j=i+1; j<7; j++) {
                if(d[j] < d[i])  {
                    dd = d[i];
                    d[i] = d[j];
                    d[j] = dd;
                    pat = at7[i];
                    at7[i] = at7[j];
                    at7[j] = pat;
                }
            }
        }
        
        at = at7[0];  pm.eq1 = at;
        at = at7[1];  pm.eq2 = at;
        at = at7[2];  pm.eq3 = at;
        at = at7[3];  pm.eq4 = at;
        at = at7[4];  pm.ax1 = at;
        at = at7[5];  pm.ax2 = at;
        // aux holds the alternate candidate for scanOctahedron's nsel cycling.
        at = at7[6];  pm.aux = at;
		    
        n = 0;
        for(int i=0; i<7; i++) {
        	if(at7[i] != null) n++;
        }
	    
	    return n;
	}
	
//----------------------------------------------------------------------------------------------------------------------
//************ re-set Ligands *********************
// clear all ligand assignments of the metal center
//----------------------------------------------------------------------------------------------------------------------
	static private void resetLigands(MetalList pm)
	{
	    // Clears both the scan slots and the ordered liset/nae/nax fields, so a failed scan leaves
	    // no ligand from an earlier selection behind.
	    pm.ax1 = null;
	    pm.ax2 = null;
	    pm.eq1 = null;
	    pm.eq2 = null;
	    pm.eq3 = null;
	    pm.eq4 = null;
	    pm.aux = null;
	    
	    for(int i=0; i<6; i++) pm.liset[i] = null;
	    pm.nae1 = null;
	    pm.nae2 = null;
	    pm.nae3 = null;
	    pm.nae4 = null;
	    pm.nax1 = null;
	    pm.nax2 = null;
	}
	
//----------------------------------------------------------------------------------------------------------------------
//compute average ligand distance
//----------------------------------------------------------------------------------------------------------------------
	static private void calculateMeanDistance()
	{
		// Averages the square pyramid equilibrium distances (entries with coordNum 5) of the four
		// equatorial ligands and stores the result in pm.l0. A ligand without an entry returns 0.0
		// and is left out of both the sum and the count. Example: 2.0, 2.1, no entry, 2.2 give 6.3
		// / 3 = 2.1; with no entries at all l0 becomes 0.0. It reads the slots as
		// scanSquarePyramid left them, so it must run after that scan.
		MetalList pm = BioX.currmet;
        double sum = 0.;
        int num = 0;
        double d0;

        //  determine average equilibrium metal ligand distance
        
        if(pm.eq1 != null)   {
            String atn = pm.eq1.atInputName;   // ligand name
            String mnam = pm.metal.atInputName;  //  metal atom name
            d0 = getLigandDistance(mnam, atn);   // d0 = ligand d0 
            if(d0 != 0.0) {
                sum += d0;
                num++;
                }
            }

     	if(pm.eq2 != null)   {
        	String atn = pm.eq2.atInputName;
        	String mnam = pm.metal.atInputName;
        	d0 = getLigandDistance(mnam, atn);
        	if(d0 != 0.0) {
        		sum += d0;
        		num++;
        		}
        	}

     	if(pm.eq3 != null)   {
        	String atn = pm.eq3.atInputName;
        	String mnam = pm.metal.atInputName;
        	d0 = getLigandDistance(mnam, atn);
        	if(d0 != 0.0) {
        		sum += d0;
        		num++;
        		}
        	}

     	if(pm.eq4 != null)   {
        	String atn = pm.eq4.atInputName;
        	String mnam = pm.metal.atInputName;
        	d0 = getLigandDistance(mnam, atn);
        	if(d0 != 0.0) {
        		sum += d0;
        		num++;
        		}
        	}

     	if(num != 0) 
     		sum /= (double) num;
     	pm.l0 = sum;
	}
	
	/**
	 * Returns the equilDist of the first entry for the metal with coordNum 5 whose ligand name
	 * starts with the same character as the atom name, or 0.0 when there is none. Only the first
	 * character is compared, so any atom name starting with O matches an O entry.
	 */
	static private double getLigandDistance(String metnam, String atnam)
	{
		MetalPara mp;
		double d = 0.0;
		
		for (int n=0; n<BioX.metalPara.size(); n++) {
			mp = BioX.metalPara.get(n);
 			if(metnam.equals(mp.metalName) && mp.ligandName.charAt(0) == atnam.charAt(0) && mp.coordNum == 5) {
 				// 5 refers to square pyramid
 				d = mp.equilDist;
 				return d;
 			}
		}
		return d;
	}
	
//-------------------------------------------------------------------------------------------------------------------------
//*** calculate bond angles ***
//-------------------------------------------------------------------------------------------------------------------------
     private static double calcAngle(Atom at1, Atom at2, Atom at3)
     {
	 // Returns the angle at at2 in degrees by the law of cosines, from the two bond lengths and
	 // the squared distance between at1 and at3. Example: at2 at the origin, at1 at (1,0,0) and
	 // at3 at (0,1,0) give dist1 = dist2 = 1, dsq13 = 2, cosine 0 and 90 degrees.
	 double dist1, dist2, dist3;
	 double tau;
	 double ang123;
	 double cos123;
	 double dsq13;
	 double dx, dy, dz;

	 tau = 180. / Math.acos(-1.0);

	// at1 to at2
	  dx = at1.coords[0] - at2.coords[0];
	  dy = at1.coords[1] - at2.coords[1];
	  dz = at1.coords[2] - at2.coords[2];
	  dist1 = Math.sqrt((dx * dx) + (dy * dy) + (dz * dz));

	// at2 to at3
	  dx = at2.coords[0] - at3.coords[0];
	  dy = at2.coords[1] - at3.coords[1];
	  dz = at2.coords[2] - at3.coords[2];
	  dist2 = Math.sqrt((dx * dx) + (dy * dy) + (dz * dz));

	// at1 to at3
	  dx = at1.coords[0] - at3.coords[0];
	  dy = at1.coords[1] - at3.coords[1];
	  dz = at1.coords[2] - at3.coords[2];
	  dsq13 = (dx * dx) + (dy * dy) + (dz * dz);
	  // dist3 holds the squared distance, which is what the cosine formula needs; dist1 and dist2
	  // are squared again below to match it.
	  dist3 = dsq13;

	  cos123 = (dist3 - (dist1 * dist1) - (dist2 * dist2)) / (-2.0 * dist1 * dist2);

	  // Clamped against rounding, so acos stays defined for collinear atoms.
	  if(cos123 > 1.0) cos123 = 1.0;
	  else if(cos123 < -1.0) cos123 = -1.0;

	  ang123 = Math.acos(cos123) * tau;

	  return ang123;
    }
     
     /**
      * metalGeometry passes the metal as at1, so v points from the ligand toward the metal.
      * Coincident atoms give a zero vector, which normalize leaves unchanged.
      */
     private static void vector(Atom at1, Atom at2, double[] v)
     {
 	    // unit vector from at2 to at1
 	    double dx, dy, dz;

 	    dx = at1.xm[0] - at2.xm[0];
 	    dy = at1.xm[1] - at2.xm[1];
 	    dz = at1.xm[2] - at2.xm[2];
 	    v[0] = dx;
 	    v[1] = dy;
 	    v[2] = dz;
 	    normalize(v);
     }

     private static void normalize(double[] v)
     {
 	// reduce the vector to unit length
 	    double d;

 	    d = Math.sqrt((v[0] * v[0]) + (v[1] * v[1]) + (v[2] * v[2]));
 	    // A zero-length vector is left as all zeros rather than divided by zero. Example: (3, 0,
 	    // 4) has length 5 and becomes (0.6, 0, 0.8).
 	    if(d != 0.) {
 	         v[0] /= d;
 	         v[1] /= d;
 	         v[2] /= d;
 	    }
     }

}
