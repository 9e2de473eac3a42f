/*
 * Runs either one energy evaluation or one minimization of the atoms in BioX.atom, driven by
 * settings the dialogs leave in static BioX fields. It retypes the atoms, rebuilds the bonded and
 * nonbonded lists, and copies coords into the working xm coordinates. If force-field parameters
 * are missing, it lists them and lets the user stop. With maxCycles 0 it logs only the starting
 * energy. Otherwise it computes the starting RMS gradient, runs the method chosen by
 * whichMinimizer, recomputes and partitions the energy, then calls BioX.transferToDisplay and
 * redraws. BioX.minimizerFlag is true here only between the parameter check and the end of the
 * run.
 */
import javax.swing.JOptionPane;

public class MinimizeThread extends StopThread {
 	
	static Metal met = new Metal();
	static double vstart = 0.0;

    public void run() {
		String str;
		
		if (BioX.maxCycles == 0) str = " Only energy calculated...\n";
		else str = " BioX minimizer thread started...\n";
		BioX.logText.append(str);
		
		BioX.missingParamFlag = false;
		BioX.minimizerFlag = false;
		Model.assignVdWType();
		BioX.wlog("\n Atoms before minimization:\n"); 
		for (int n = 0; n < BioX.atom.size(); n++) {
			Atom at = BioX.atom.get(n);
			// Only atoms with showIt are logged; outside zone refinement these are the atoms made
			// variable below.
			if (at.showIt) BioX.wlog(String.format(" %4d: %-4s %-4s %-4s (%-4s%4d) %10.4f%10.4f%10.4f%8.3f el:%3d type:%3d hyb:%3d D/A:%3d\n",at.atNum,at.atName,at.atInputName,at.atFFType,at.atResName,at.atResNum,at.coords[0],at.coords[1],at.coords[2],at.atCharge,at.element,at.atype,at.hyb,at.DonAcc));
		}
		
		// A whichMinimizer of 0, as left by Cancel, logs no method line, and later no minimizer
		// runs.
		if (BioX.whichMinimizer == 1) BioX.wlog(String.format("\n Steepest descent minimizer: %d cycles\n",BioX.maxCycles));
		else if (BioX.whichMinimizer == 2) BioX.wlog(String.format("\n Conjugate gradient minimizer: %d cycles\n",BioX.maxCycles));
		BioX.wlog(" Individual energy contribution > 100.0 kcal/mol are listed !\n");

		// Outside zone refinement, every shown atom is variable (var 1) and every hidden atom is
		// fixed. A zone refinement ends with the minimization that uses it.
		if (BioX.zoneRefinementFlag) {
			Minimize.setVariableAtoms();
			BioX.zoneRefinementFlag = false;
		} else {
			for (int n = 0; n < BioX.atom.size(); n++) {
				Atom at = BioX.atom.get(n);
				if (at.showIt) at.var = 1;
				else at.var = 0;
			}
		}
		
		// Lists from an earlier run are freed before the atoms are retyped and interactions are
		// generated again.
		Minimize.freeAllBondedLists();
		Minimize.freeAllNonbondedLists();
		for (int n = 0; n < BioX.atom.size(); n++) {
			Atom at = BioX.atom.get(n);
			Model.typeAtom(at);
		}
		
		Minimize.generateBondedInteractions();
		Minimize.assignBondParameters();
		Minimize.assignAngleParameters();
		Minimize.assignTorsionParameters();
	
		//	copy coordinates into the minimizer coordinates
		
		for (int n = 0; n < BioX.atom.size(); n++) {	
			Atom at = BioX.atom.get(n);
			for (int i = 0; i < 3; i++) {
				// The constraint reference below is taken from xm, so this copy has to come first.
				at.xm[i] = at.coords[i]; 
			}
		}


		Geometry.atomicVectors();

		
		// A false result means parameters are missing. Each bond, angle or torsion whose isSet is
		// 0 is listed with the k and equilibrium values it will use.
		if (!Minimize.generateInteractionList()) {
			String miss = "Force Field Parameters\n";
			for (int n = 0; n < Minimize.bonds.size(); n++) {
				BondList pb = Minimize.bonds.get(n);
				if (pb.isSet == 0) {
					String sc = String.format("bond %3d %-4s-%3d %-4s k:%7.2f b0:%6.2f\n",pb.at1.atNum,pb.at1.atFFType,pb.at2.atNum,pb.at2.atFFType,pb.k,pb.b0);
					miss = miss + sc;
				}
			}
			
			for (int n = 0; n < Minimize.angles.size(); n++) {
				AngleList pa = Minimize.angles.get(n);
				if (pa.isSet == 0) {
					double a = Math.toDegrees(pa.a0);
					// a0 is held in radians and printed in degrees, so 1.9106 rad prints as 109.5.
					String sc = String.format("angle %3d %-4s-%3d %-4s-%3d %-4s k:%6.1f a0:%6.1f\n",pa.at1.atNum,pa.at1.atFFType,pa.at2.atNum,pa.at2.atFFType,pa.at3.atNum,pa.at3.atFFType,pa.k,a);
					miss = miss + sc;
				}
			}
		
			for (int n = 0; n < Minimize.torsions.size(); n++) {
				TorsionList pt = Minimize.torsions.get(n);
				if (pt.isSet == 0) {
					double a = Math.toDegrees(pt.p0);
					String sc = String.format("torsion %3d %-4s-%3d %-4s-%3d %-4s-%3d %-4s\n   k:%7.2f p0:%7.2f n:%4.1f f:%7.2f\n",pt.at1.atNum,pt.at1.atFFType,pt.at2.atNum,pt.at2.atFFType,pt.at3.atNum,pt.at3.atFFType,pt.at4.atNum,pt.at4.atFFType,pt.k,a,pt.n,pt.f);
					miss = miss + sc;
				}
			}
			
			str = String.format("%d bond, %d angle and %d torsion parameters missing\n",Minimize.missingBondPar,Minimize.missingAnglePar, Minimize.missingTorsionPar);
	
			Object[] options = { "OK", "stop" }; 
     		int w = JOptionPane.showOptionDialog(BioX.frame,str + miss + "(default values are used)","Missing Force Field Parameters",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,null,options,options[0]);
			// Index 1 is "stop", which ends the run before minimizerFlag is set. OK (0) and
			// closing the message (-1) both continue with default values.
			if (w == 1) {
				BioX.minimizerFlag = false;
				return;
			}
		}
		
		for (int n = 0; n < BioX.atom.size(); n++) {	
			Atom at = BioX.atom.get(n);
			at.typeFlag = false;
		}

		BioX.minimizerFlag = true;		
		long time = System.currentTimeMillis();
		
		if (BioX.listNonbonded) Minimize.printInteractionList();
		
		// The start positions are saved in constr_xf as the reference. constraintFlag is cleared
		// at both normal ends of the run.
		if (BioX.constraintFlag) {
			for (int n = 0; n < BioX.atom.size(); n++) {	
					Atom at = BioX.atom.get(n);
					for (int i = 0; i < 3; i++) {
						at.constr_xf[i] = at.xm[i]; 
					}
			}
		}
	
		// Charge transfer is initialized only when the flag is 'y' and at least one metal is
		// listed. This happens before the starting energy is computed.
		if (BioX.chargeTransferFlag == 'y' && BioX.metalList.size() > 0) Metal.chargeTransferInit();	
		
		BioX.vstart = Minimize.calculateEnergy();
	
		if (BioX.maxCycles == 0) {
			// dont minimize; just calculate energy
			BioX.minimizerFlag = false;
			BioX.constraintFlag = false;
			str = String.format(" Energy %.3f\n",BioX.vstart);
			BioX.logText.append(str);
			Minimize.listEnergy();
			BioX.logText.setCaretPosition(BioX.logText.getDocument().getLength());
			return;
		
		} else {
			Minimize.analyticalDerivatives();
			int nanz = 0;
			// rms is the root mean square over the gradient components of variable atoms. For
			// example, with 2 variable atoms (6 components) whose squares sum to 24, rms =
			// sqrt(24/6) = 2.
			BioX.rms = 0.0;
			for (int n = 0; n < BioX.atom.size(); n++) {	
				Atom at = BioX.atom.get(n);
				if (at.var == 1) {
					for (int i = 0; i < 3; i++) {
						BioX.rms += (at.g[i]*at.g[i]);
						nanz++;
					}
				}
			}
			// nanz is 0 when no atom is variable. The division is then skipped and rms stays 0.
			if (nanz > 0) BioX.rms = Math.sqrt(BioX.rms/nanz);
			
			
			BioX.logText.append(String.format(" Energy %.3f\n",BioX.vstart));
			BioX.wlog(String.format("\n Energy at start:%12.6f rms:%12.6f\n",BioX.vstart,BioX.rms));

			if (BioX.whichMinimizer == 1) Minimize.steepestDescent();
			else if (BioX.whichMinimizer == 2) Minimize.conjugateGradient();

			// Marks the thread as stopped once the chosen minimizer returns.
			setStop(true);
			BioX.logText.append(" Thread stopped\n");
		
			// The energy is recomputed at the final coordinates before listing and partitioning.
			// The returned value is not kept.
			Minimize.calculateEnergy();
			Minimize.listEnergy();
			Minimize.partitionEnergy();
		
			time = System.currentTimeMillis() - time;
			// Milliseconds are converted to seconds, so 2340 ms is logged as 2.34 secs.
			double secs = time/1000.0;
			BioX.logText.append(String.format(" Time used : %.2f secs\n",secs));
			BioX.wlog(String.format(" Time for refinement : %.2f secs\n",secs));
			BioX.minimizerFlag = false;
			BioX.constraintFlag = false;
			BioX.transferToDisplay();
			BioX.panel.display();
			BioX.logText.setCaretPosition(BioX.logText.getDocument().getLength());
		}
		
    }
	
   

}
