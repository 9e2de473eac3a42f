/**
 * Assigns protonation states to HIS, ASP and GLU residues in the shared atom list BioX.atom by
 * geometric contact tests, renaming residues in place and logging each decision to both
 * BioX.logText and BioX.wlog. Each public test walks the list and treats a run of atoms with one
 * residue number as a residue. It picks out that residue's side-chain atoms by original name, then
 * scans the whole list for partner atoms within a distance cutoff. For each candidate, extCoord
 * builds a probe point 1.0 from the ring nitrogen or carboxyl oxygen, and angle measures how far
 * the partner lies off that probe direction; only partners within 30° count. extCoord returns its
 * point through the static fields xnew, ynew and znew, so each caller copies them before the next
 * call.
 */
public class Hydpos {

   /**
    * bondAng1 is shared scratch storage: in each contact test it first holds a ring angle and is
    * then overwritten with the probe-to-partner angle that the 30° and 45° checks read.
    */
   static double bondDist, bondAng1, bondAng2, torsAng;
   /**
    * Output of extCoord, which returns its point through these fields rather than a return value;
    * each caller copies them into its local x1 array straight after the call, because the next
    * extCoord call overwrites them.
    */
   static double xnew, ynew, znew;

   /**
    * Classifies each HIS residue as HID, HIE, HIP or HIM from the donor, acceptor and metal
    * contacts of its two ring nitrogens, and renames the residue's atoms to match. A residue is
    * handled once, at the first HIS atom whose residue number differs from the last one seen, so a
    * residue's atoms must be contiguous in BioX.atom.
    */
   public static void testHIS()
   {
     Atom cg = null;
     Atom nd1 = null;
     Atom ce1 = null;
     Atom ne2 = null;
     Atom cd2 = null;

     // Holds the probe point copied out of extCoord; reused for every candidate contact.
     double x1[] = new double[3];

//  Find contacts for His residues...

     double dmax = 3.5;

     // Residue number of the HIS being processed; starting at -1 makes the first HIS atom open a
     // new residue unless its own number is -1.
     int nres = -1;
     char psite;
     String histyp;

     BioX.logText.append(" Analyzing protonation status of HIS residues...\n");
     BioX.wlog(" Analyzing protonation status of HIS residues...\n");

     for (int n = 0; n < BioX.atom.size(); n++) {  // Loop over atoms in input structure
       Atom atn = BioX.atom.get(n);
/*
 Loop over residues and check resnum
*/
       if (atn.atResName.equals("HIS") ) {

         if (atn.atResNum != nres) {
           nres = atn.atResNum;
           char hisflg = 'n';            // normal: hisflg = n
           char mtlflg = 'n';            // metal set to n, default to compare against other donflg & accflg
           // Each flag records which nitrogen saw that kind of partner: 'n' none, 'd' ND1 only,
           // 'e' NE2 only, 'b' both. The ND1 scan can only set 'd', and the NE2 scan turns 'd'
           // into 'b' and 'n' into 'e'.
           char donflg = 'n';
           char accflg = 'n';

           // Index of the residue's first atom; the relabeling at the end rewrites the ten atoms
           // starting here.
           int startAt = n;

           // Scans forward only while the residue number stays the same, keeping the last atom
           // found for each ring name.
           for (int i = n; i < BioX.atom.size(); i++) {
             Atom at = BioX.atom.get(i);
             if (at.atResNum != nres) {
               break;
             }
//  Identify imidazole ring atoms
             if (at.atOrigName.equals("CG"))
             {
               cg = at;
               continue;
             }
             if (at.atOrigName.equals("ND1"))
             {
                nd1 = at;
                continue;
             }
             if (at.atOrigName.equals("CE1"))
             {
                ce1 = at;
                continue;
             }
             if (at.atOrigName.equals("NE2"))
             {
                ne2 = at;
                continue;
             }
             if (at.atOrigName.equals("CD2"))
             {
                cd2 = at;
                continue;
             }
           }
//  ND1 atom
           for (int m = 0; m < BioX.atom.size(); m++) {  // Check for contacts with protein O, N, S or het atoms
             Atom atm = BioX.atom.get(m);
             // Partners are O, N or S atoms (atomic numbers 8, 7, 16) within 3.5 Å, plus metals and
             // HET atoms of other residues. O, N and S atoms of this same residue are not excluded.
             if (atm.element == 8 || atm.element == 7 || atm.element == 16 ||
                atm.isMetal || (atm.atResName.equals("HET") && atn.atResNum != atm.atResNum)) 
             {
                // Straight-line distance from the candidate to ND1; only candidates within dmax
                // (3.5) go on to the angle test.
                double dx = atm.coords[0] - nd1.coords[0];
                double dy = atm.coords[1] - nd1.coords[1];
                double dz = atm.coords[2] - nd1.coords[2];
                double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
                if (d <= dmax) 
                {
                   bondDist = Geometry.distance(cg, nd1);
                   // Ring angle CG-ND1-CE1, used only to aim the probe.
                   bondAng1 = angle(cg.coords, nd1.coords, ce1.coords);
                   // Splits what is left of 360° evenly so the probe lies on the outer bisector of
                   // the ring angle: a ring angle of 108° gives angh = 126°, and 108 + 126 + 126 =
                   // 360.
                   double angh = (360.0 - bondAng1) / 2.0;
                   // Builds a point 1.0 from ND1 at angh from CE1 with torsion 180° to CG, which
                   // keeps it in the ring plane, pointing out of the ring; the result lands in
                   // xnew, ynew, znew.
                   extCoord(nd1, ce1, cg, 1.0, angh, 180.0);
                   x1[0] = xnew;
                   x1[1] = ynew;
                   x1[2] = znew;
                   // Angle at ND1 between the probe point and the candidate; small values mean the
                   // candidate lies along the probe direction.
                   bondAng1 = angle(x1, nd1.coords, atm.coords);
                   // Only candidates within 30° of the probe direction are contacts; they set
                   // hisflg and are logged with their distance and angle.
                   if (bondAng1 < 30.0) 
                   {
                      hisflg = 'y';
                      String str = String.format(" Contact from %-15s to %-15s: d = %6.3f dlp = %6.3f\n", nd1.atLabel,atm.atLabel,d,bondAng1);
                      BioX.logText.append(str);
                      BioX.wlog(str);
                      // A '+' at index 3 of the input name marks a charged metal ion. The length
                      // check keeps charAt from throwing on short names, and testing this first
                      // means a metal never reaches the donor or acceptor lists.
                      if( atm.atInputName.length() > 3 && atm.atInputName.charAt(3) == '+') {
                         mtlflg = 'd';
                      }
                      else if ( (!atm.atResName.equals("PRO") && atm.atInputName.equals("N")) ||
                          (atm.atResName.equals("ASN") && atm.atInputName.equals("ND2")) || 
                          (atm.atResName.equals("GLN") && atm.atInputName.equals("NE2")) ||
                          (atm.atResName.equals("ARG") && atm.atInputName.equals("NE")) ||
                          (atm.atResName.equals("ARG") && atm.atInputName.equals("NH1")) ||
                          (atm.atResName.equals("ARG") && atm.atInputName.equals("NH2")) ||
                          (atm.atResName.equals("LYS") && atm.atInputName.equals("NZ")) ||
                          (atm.atResName.equals("TRP") && atm.atInputName.equals("NE1")) ) 
                      {
                         if (bondAng1 < 45.0) {
                            // A donor contact on ND1 alone later yields psite 'e', that is HIE.
                            donflg = 'd';
                         }
                      } else if ((atm.atInputName.equals("O") ||
                          (atm.atResName.equals("ASP") && atm.atInputName.equals("OD1")) ||
                          (atm.atResName.equals("ASP") && atm.atInputName.equals("OD2")) ||
                          (atm.atResName.equals("GLU") && atm.atInputName.equals("OE1")) ||
                          (atm.atResName.equals("GLU") && atm.atInputName.equals("OE2")) ||
                          (atm.atResName.equals("ASN") && atm.atInputName.equals("OD1")) ||
                          (atm.atResName.equals("GLN") && atm.atInputName.equals("OE1")) ||
                          (atm.atResName.equals("MET") && atm.atInputName.equals("SD")) ||
                          (atm.atResName.equals("CYX") && atm.atInputName.equals("SG")))
                          && bondAng1 < 45.0) {
                             // An acceptor contact on ND1 alone later yields psite 'd', that is
                             // HID.
                             accflg = 'd';
                      }
                   } 
                }
             }
          }
//  NE2 atom

          for (int m = 0; m < BioX.atom.size(); m++) {  // Check for contacts with protein O, N, S or het atoms

             Atom atm = BioX.atom.get(m);
             if (atm.element == 8 || atm.element == 7 || atm.element == 16 ||
               atm.isMetal || (atm.atResName.equals("HET") && atn.atResNum != atm.atResNum)) 
             {
                // Same candidate filter and 3.5 cutoff as for ND1, now measured from NE2.
                double dx = atm.coords[0] - ne2.coords[0];
                double dy = atm.coords[1] - ne2.coords[1];
                double dz = atm.coords[2] - ne2.coords[2];
                double d = Math.sqrt(dx * dx + dy * dy + dz * dz);

                if (d <= dmax) 
                {
                   bondDist = Geometry.distance(ce1, ne2);
                   // Mirror of the ND1 probe: ring angle CE1-NE2-CD2, outer bisector, then built
                   // from NE2 with CD2 at angh and torsion 180° to CE1.
                   bondAng1 = angle(ce1.coords, ne2.coords, cd2.coords);
                   double angh = (360.0 - bondAng1) / 2.0;
                   extCoord(ne2, cd2, ce1, 1.0, angh, 180.0);
                   x1[0] = xnew;
                   x1[1] = ynew;
                   x1[2] = znew;
                   bondAng1 = angle(x1, ne2.coords, atm.coords);
                   if (bondAng1 < 30.0) 
                   {
                      hisflg = 'y';
                      String str = String.format(" Contact from %-15s to %-15s: d = %6.3f dlp = %6.3f\n", ne2.atLabel,atm.atLabel,d,bondAng1);
                      BioX.logText.append(str);
                      BioX.wlog(str);
                      // Combines with the ND1 result: 'd' or 'b' becomes 'b', and anything else
                      // becomes 'e'.
                      if( atm.atInputName.length() > 3 && atm.atInputName.charAt(3) == '+') {   // Check for charged metal ion
                         if (mtlflg == 'd' || mtlflg == 'b') {          // mtlflg = d already set by nd1 metal check
                                mtlflg = 'b';
                         } else {
                                mtlflg = 'e';
                         }
                      }
                       else if ( (!atm.atResName.equals("PRO") && atm.atInputName.equals("N")) ||
                          (atm.atResName.equals("ASN") && atm.atInputName.equals("ND2")) || 
                          (atm.atResName.equals("GLN") && atm.atInputName.equals("NE2")) ||
                          (atm.atResName.equals("ARG") && atm.atInputName.equals("NE")) ||
                          (atm.atResName.equals("ARG") && atm.atInputName.equals("NH1")) ||
                          (atm.atResName.equals("ARG") && atm.atInputName.equals("NH2")) ||
                          (atm.atResName.equals("LYS") && atm.atInputName.equals("NZ")) ||
                          (atm.atResName.equals("TRP") && atm.atInputName.equals("NE1")) ) 
                      {
                         if (bondAng1 < 45.0) 
                         {
                            if (donflg == 'd' || donflg == 'b') {
                               donflg = 'b';
                            } else {
                               donflg = 'e';
                            }
                         }
                       } else if ((atm.atInputName.equals("O") ||
                          (atm.atResName.equals("ASP") && atm.atInputName.equals("OD1")) ||
                          (atm.atResName.equals("ASP") && atm.atInputName.equals("OD2")) ||
                          (atm.atResName.equals("GLU") && atm.atInputName.equals("OE1")) ||
                          (atm.atResName.equals("GLU") && atm.atInputName.equals("OE2")) ||
                          (atm.atResName.equals("ASN") && atm.atInputName.equals("OD1")) ||
                          (atm.atResName.equals("GLN") && atm.atInputName.equals("OE1")) ||
                          (atm.atResName.equals("MET") && atm.atInputName.equals("SD")) ||
                          (atm.atResName.equals("CYX") && atm.atInputName.equals("SG"))) 
                          && bondAng1 < 45.0) 
                       {
                         if (accflg == 'd' || accflg == 'b') {
                             accflg = 'b';
                         } else {
                             accflg = 'e';
                         }
                       }
                    }
                    
                }

             }

          }

          // Metal flags are checked before acceptor flags, and acceptor flags before donor flags;
          // with no flag set the residue defaults to 'd'. Examples: a metal at ND1 only (mtlflg
          // 'd') gives 'e'; acceptors at both nitrogens (accflg 'b') give 'b'; donors at both
          // (donflg 'b') give 'n'; a donor at NE2 only (donflg 'e') gives 'd'.
          if (mtlflg == 'd') {
                  psite = 'e';
               } else if (mtlflg == 'e') {
                  psite = 'd';
               } else if (mtlflg == 'b') {
                  psite = 'n';
               } else if (accflg == 'b') {
                  psite = 'b';
               } else if (accflg == 'd') {
                  psite = 'd';
               } else if (accflg == 'e') {
                  psite = 'e';
               } else if (donflg == 'b') {
                  psite = 'n';
               } else if (donflg == 'd') {
                  psite = 'e';
               } else if (donflg == 'e') {
                  psite = 'd';
               } else {
                  psite = 'd';
               }
               // psite 'b' maps to HIP, 'e' to HIE, 'n' to HIM and anything else to HID. Each
               // branch rewrites atResName and the character at index 7 of atLabel for indices
               // startAt through startAt+9. The residue therefore needs at least ten atoms in list
               // order, and every label needs at least eight characters.
               if (psite == 'b') {
                  histyp = "HIP";
                  for (int m = startAt; m <= startAt + 9; m++) {
                     Atom at = BioX.atom.get(m);
                     at.atResName = "HIP";
                     char rnam[] = at.atLabel.toCharArray();
                     rnam[7] = 'P';
                     at.atLabel = String.copyValueOf(rnam);
                  }
               } else if (psite == 'e') {
                  histyp = "HIE";
                  for (int m = startAt; m <= startAt + 9; m++) {
                     Atom at = BioX.atom.get(m);
                     at.atResName = "HIE";
                     char rnam[] = at.atLabel.toCharArray();
                     rnam[7] = 'E';
                     at.atLabel = String.copyValueOf(rnam);
                  }
               } else if (psite == 'n') {
                  histyp = "HIM";
                  for (int m = startAt; m <= startAt + 9; m++) {
                     Atom at = BioX.atom.get(m);
                     at.atResName = "HIM";
                     char rnam[] = at.atLabel.toCharArray();
                     rnam[7] = 'M';
                     at.atLabel = String.copyValueOf(rnam);
                  }
               } else {
                  histyp ="HID";
                  for (int m = startAt; m <= startAt + 9; m++) {
                     Atom at = BioX.atom.get(m);
                     at.atResName = "HID";
                     char rnam[] = at.atLabel.toCharArray();
                     rnam[7] = 'D';
                     at.atLabel = String.copyValueOf(rnam);
                  }
               }
               // hisflg stays 'n' only when no candidate passed the 30° test at either nitrogen;
               // such residues still fall through to the default HID.
               if (hisflg == 'n') {
                  String str = String.format(" No contacts found for HIS %-15s...\n", atn.atLabel);
                  BioX.logText.append(str);
                  BioX.wlog(str);
               }
               String str = String.format(" HIS %-15s  is of type: %-4s\n", atn.atLabel, histyp);
               BioX.logText.append(str);
               BioX.wlog(str);

            }
         }
      }

   }

   /**
    * Relabels an ASP as ASH1 or ASH2 when OD1 or OD2 points within 30° at a suitably named oxygen
    * of another residue no more than 3.0 away. A HET atom nearer to that oxygen than the partner
    * blocks the change. If both oxygens qualify, the OD2 pass runs last, so its ASH2 name is the
    * one that stays.
    */
   public static void testASP() {
      Atom atn;
      Atom at;
      Atom atm;
      Atom ca = null;
      Atom cb = null;
      Atom cg = null;
      Atom od1 = null;
      Atom od2 = null;
      double x1[] = new double[3];
      char rnam[];
      String str;
      // Set when a HET atom blocks the change; reset for every candidate that passes the distance
      // cutoff.
      boolean flag = false;

//  Find contacts for ASP residues...

      BioX.logText.append(" Analyzing protonation status of ASP residues...\n");
      BioX.wlog(" Analyzing protonation status of ASP residues...\n");

      double dmax = 3.0;

      // Residue number of the ASP being processed; -1 lets the first ASP atom open a residue.
      int nres = -1;

      for (int n = 0; n < BioX.atom.size(); n++) {  // Loop over atoms in input structure
         atn = BioX.atom.get(n);

         if (atn.atResName.equals("ASP") ) {
//  Loop over residues and check resnum

           if (atn.atResNum != nres) {
              nres = atn.atResNum;

              // Collects this residue's side-chain atoms, stopping at the first atom with a
              // different residue number.
              for (int i = n; i < BioX.atom.size(); i++) {
              at = BioX.atom.get(i);

              if (at.atResNum != nres) {
                break;
              }
//  Identify side chain atoms
              if (at.atOrigName.equals("CA"))
              {
                   ca = at;
                   continue;
              }
              if (at.atOrigName.equals("CB"))
              {
                   cb = at;
                   continue;
              }
              if (at.atOrigName.equals("CG"))
              {
                   cg = at;
                   continue;
              }
              if (at.atOrigName.equals("OD1"))
              {
                   od1 = at;
                   continue;
              }
              if (at.atOrigName.equals("OD2"))
              {
                   od2 = at;
                   continue;
              }
            }
/*
 OD1 atom
*/
              for (int m = 0; m < BioX.atom.size(); m++) {  // Check for contacts with protein O

                 atm = BioX.atom.get(m);
                 String atnam = atm.atOrigName;
                 String resnam = atm.atResName;
                 
                 // Candidates are only atoms whose original name is OD1, OD2, OE1, OE2 or O.
                 if (!(atnam.equals("OD1") || atnam.equals("OD2") || atnam.equals("OE1") || atnam.equals("OE2") || atnam.equals("O"))) {
                    continue;
                 }

                 // Skips this residue's own atoms, waters named WAT or HOH, and any atom whose
                 // force-field type is exactly "O".
                 if (atm.atResNum == atn.atResNum || resnam.equals("WAT") || 
                            resnam.equals("HOH") || atm.atFFType.equals("O")) 
                 {
                      continue;
                 }

                 double dx = atm.coords[0] - od1.coords[0];
                 double dy = atm.coords[1] - od1.coords[1];
                 double dz = atm.coords[2] - od1.coords[2];
                 double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
               
                 if (d <= dmax) 
                 {
                    flag = false;
                    // Probe 1.0 from OD1 at 120° from CG with torsion 180° to CB, in the carboxyl
                    // plane on the side away from CB. Tracing extCoord with these values gives OD1
                    // + 0.866·s1 + 0.5·v1, where v1 is the unit CG→OD1 direction.
                    extCoord(od1, cg, cb, 1.0, 120.0, 180.0);
                    x1[0] = xnew;
                    x1[1] = ynew;
                    x1[2] = znew;
                    bondAng1 = angle(x1, od1.coords, atm.coords);
                    // Only a candidate within 30° of the probe direction triggers the HET check
                    // and a possible change.
                    if (bondAng1 < 30.0) {
                         str = String.format(" Contact from %-15s to %-15s: d = %6.3f dlp = %6.3f\n",
                                 od1.atLabel,atm.atLabel,d,bondAng1);
                         BioX.logText.append(str);
                         BioX.wlog(str);
                         // Searches the whole list for an atom with residue name HET that sits
                         // closer to OD1 than the partner; the first one found is logged, sets
                         // flag and ends the search.
                         for (int j = 0; j < BioX.atom.size(); j++) {
                            at = BioX.atom.get(j);
                            if (at.atResName.equals("HET")) {
                               dx = at.coords[0] - od1.coords[0];
                               dy = at.coords[1] - od1.coords[1];
                               dz = at.coords[2] - od1.coords[2];
                               double dm = Math.sqrt(dx * dx + dy * dy + dz * dz);
                               if (dm < d) {
                                  str = String.format(" Too close contact to %-15s (%6.3f) - no modification\n", at.atLabel, dm);
                                  BioX.logText.append(str);
                                  BioX.wlog(str);
                                  flag = true;
                                 break;
                               }
                            }
                         }
                         if (!flag) {
                            // Rewrites indices n through n+7, the residue's first atom and the
                            // seven after it, so the residue needs at least eight atoms in list
                            // order. Each further qualifying partner repeats the same rewrite,
                            // which leaves the same result.
                            for (int i = n; i <= n + 7; i++) {
                               at = BioX.atom.get(i);
                               at.atResName = "ASH1";
                               rnam = at.atLabel.toCharArray();
                               // Index 7 of the label becomes 'H' for both ASH1 and ASH2.
                               rnam[7] = 'H';
                               at.atLabel = String.copyValueOf(rnam);
                            }
                            str = String.format(" Modifying residue to %-15s\n", atn.atLabel);
                            BioX.logText.append(str);
                            BioX.wlog(str);
                         }
                    }
                 }
              }
/*
 OD2 atom
*/
              for (int m = 0; m < BioX.atom.size(); m++) {  // Check for contacts with protein O

                 atm = BioX.atom.get(m);
                 String atnam = atm.atOrigName;
                 String resnam = atm.atResName;
                 
                 if (!(atnam.equals("OD1") || atnam.equals("OD2") || atnam.equals("OE1") || atnam.equals("OE2") || atnam.equals("O"))) {
                    continue;
                 }

                 if (atm.atResNum == atn.atResNum || resnam.equals("WAT") || 
                            resnam.equals("HOH") || atm.atFFType.equals("O")) {
                       continue;
                 }
  
                 double dx = atm.coords[0] - od2.coords[0];
                 double dy = atm.coords[1] - od2.coords[1];
                 double dz = atm.coords[2] - od2.coords[2];
                 double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
               
                 if (d <= dmax) 
                 {
                    // OD2 pass, the same as for OD1; because it runs second, a successful contact
                    // here replaces an ASH1 name with ASH2.
                    flag = false;
                    // Probe built from OD2 the same way, anti to CB and 120° from CG.
                    extCoord(od2, cg, cb, 1.0, 120.0, 180.0);
                    x1[0] = xnew;
                    x1[1] = ynew;
                    x1[2] = znew;
                    bondAng1 = angle(x1, od2.coords, atm.coords);
                    if (bondAng1 < 30.0) {
                         str = String.format(" Contact from %-15s to %-15s: d = %6.3f dlp = %6.3f\n", 
                                    od2.atLabel,atm.atLabel,d,bondAng1);
                         BioX.logText.append(str);
                         BioX.wlog(str);

                         for (int j = 0; j < BioX.atom.size(); j++) {
                             at = BioX.atom.get(j);
                             if (at.atResName.equals("HET")) 
                             {
                                dx = at.coords[0] - od2.coords[0];
                                dy = at.coords[1] - od2.coords[1];
                                dz = at.coords[2] - od2.coords[2];
                                double dm = Math.sqrt(dx * dx + dy * dy + dz * dz);

                                if (dm < d) {
                                   str = String.format(" Too close contact to %-15s (%6.3f) - no modification\n", at.atLabel, dm);
                                   BioX.logText.append(str);
                                   BioX.wlog(str);
                                   flag = true;
                                   break;
                                }
                             }
                         }
                         if (!flag) {
                            for (int i = n; i <= n + 7; i++) {
                               at = BioX.atom.get(i);
                               at.atResName = "ASH2";
                               rnam = at.atLabel.toCharArray();
                               rnam[7] = 'H';
                               at.atLabel = String.copyValueOf(rnam);
                            }
                            str = String.format(" Modifying residue to %-15s\n", atn.atLabel);
                            BioX.logText.append(str);
                            BioX.wlog(str);
                        }

                    }

                 }
              }
            }
          }
        }
      }

      /**
       * Relabels a GLU as GLH1 (OE1) or GLH2 (OE2) when that oxygen meets the same contact test as
       * in testASP.
       */
      public static void testGLU() {

        Atom atn,at,atm;
        Atom ca = null;
        Atom cb = null;
        Atom cg = null;
        Atom cd = null;
        Atom oe1 = null;
        Atom oe2 = null;
        char rnam[];
        String str;
//
//  Find contacts for GLU residues...
//

        BioX.logText.append(" Analyzing protonation status of Glu residues ...\n");
        BioX.wlog(" Analyzing protonation status of Glu residues ...\n");

        // Same 3.0 contact cutoff as testASP.
        double dmax = 3.0;
        double x1[] = new double[3];

        int nres = -1;
        // Set when a HET atom blocks the change; reset for each candidate within the cutoff.
        boolean flag = false;

        for (int n = 0; n < BioX.atom.size(); n++) {  // Loop over atoms in input structure
           atn = BioX.atom.get(n);

           if (atn.atResName.equals("GLU") ) 
           {
//  Loop over residues and check resnum

              if (atn.atResNum != nres) {
                 nres = atn.atResNum;

                 for (int i = n; i < BioX.atom.size(); i++) {
                    at = BioX.atom.get(i);
                    if (at.atResNum != nres) {
                        break;
                    }
//  Identify carboxyl side chain atoms
                    if (at.atOrigName.equals("CA"))
                    {
                        ca = at;
                        continue;
                    }
                    if (at.atOrigName.equals("CB"))
                    {
                        cb = at;
                        continue;
                    }
                    if (at.atOrigName.equals("CG"))
                    {
                        cg = at;
                        continue;
                    } 
                    if (at.atOrigName.equals("CD"))
                    {
                        cd = at;
                        continue;
                    }
                    if (at.atOrigName.equals("OE1"))
                    {
                        oe1 = at;
                        continue;
                    }
                    if (at.atOrigName.equals("OE2"))
                    {
                        oe2 = at;
                        continue;
                    }
                 }
/*
 OE1 atom
*/
                 for (int m = 0; m < BioX.atom.size(); m++) {  // Check for contacts with protein O
                    atm = BioX.atom.get(m);
                    String atnam = atm.atOrigName;
                    String resnam = atm.atResName;
                 
                    // Same candidate names as testASP: OD1, OD2, OE1, OE2 or O.
                    if (!(atnam.equals("OD1") || atnam.equals("OD2") || atnam.equals("OE1") || atnam.equals("OE2") || atnam.equals("O"))) {
                        continue;
                    }

                    // Skips this residue, WAT and HOH waters, and atoms with force-field type "O".
                    if (atm.atResNum == atn.atResNum || resnam.equals("WAT") || 
                            resnam.equals("HOH") || atm.atFFType.equals("O")) 
                    {
                            continue;
                    }
  
                    double dx = atm.coords[0] - oe1.coords[0];
                    double dy = atm.coords[1] - oe1.coords[1];
                    double dz = atm.coords[2] - oe1.coords[2];
                    double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
               
                    if (d <= dmax) 
                    {
                       flag = false;
                       // Probe 1.0 from OE1, 120° from CD and anti to CG; CD and CG take the
                       // places that CG and CB take in testASP.
                       extCoord(oe1, cd, cg, 1.0, 120.0, 180.0);
                       x1[0] = xnew;
                       x1[1] = ynew;
                       x1[2] = znew;
                       bondAng1 = angle(x1, oe1.coords, atm.coords);
                       if (bondAng1 < 30.0) 
                       { 
                          str=String.format(" Contact from %-15s to %-15s: d =%6.3f dlp =%6.1f\n",oe1.atLabel, atm.atLabel,d,bondAng1);
		          BioX.logText.append(str);
			  BioX.wlog(str);

                          // Any HET atom closer to OE1 than the partner blocks the change; the
                          // first one found ends the search.
                          for (int j = 0; j < BioX.atom.size(); j++) 
                          {
                             at = BioX.atom.get(j);
                             if (at.atResName.equals("HET")) 
                             {
                                dx = at.coords[0] - oe1.coords[0];
                                dy = at.coords[1] - oe1.coords[1];
                                dz = at.coords[2] - oe1.coords[2];
                                double dm = Math.sqrt(dx * dx + dy * dy + dz * dz);
                                if (dm < d) 
                                {
                                   str = String.format(" Too close contact to %-15s (%.3f) - no modification\n", at.atLabel, dm);
                                   BioX.logText.append(str);
                                   BioX.wlog(str);
                                   flag = true;
                                   break;
                               }
                           }
                       }

                       if (!flag) 
                       {
                          // Rewrites indices n through n+8, nine atoms, one more than testASP; the
                          // residue needs at least that many atoms in list order.
                          for (int i = n; i <= n + 8; i++) {
                             at = BioX.atom.get(i);
                             at.atResName = "GLH1";
                             rnam = at.atLabel.toCharArray();
                             rnam[7] = 'H';
                             at.atLabel = String.copyValueOf(rnam);
                          }
                          str = String.format(" Modifying residue to %-15s\n", atn.atLabel);
                          BioX.logText.append(str);
                          BioX.wlog(str);
                       }

                    }

                 }
              }
/*
 OE2 atom
*/
            for (int m = 0; m < BioX.atom.size(); m++) {  // Check for contacts with protein O

               atm = BioX.atom.get(m);
               String atnam = atm.atOrigName;
               String resnam = atm.atResName;
                 
               if (!(atnam.equals("OD1") || atnam.equals("OD2") || atnam.equals("OE1") || atnam.equals("OE2") || atnam.equals("O"))) {
                  continue;
               }

               if (atm.atResNum == atn.atResNum || resnam.equals("WAT") || 
                    resnam.equals("HOH") || atm.atFFType.equals("O")) 
               {
                    continue;
               }
  
               double dx = atm.coords[0] - oe2.coords[0];
               double dy = atm.coords[1] - oe2.coords[1];
               double dz = atm.coords[2] - oe2.coords[2];
               double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
               
               if (d <= dmax) 
               {
                  // OE2 pass runs after the OE1 pass, so GLH2 replaces GLH1 when both oxygens
                  // qualify.
                  flag = false;
                  // Probe built from OE2 the same way as for OE1.
                  extCoord(oe2, cd, cg, 1.0, 120.0, 180.0);
                  x1[0] = xnew;
                  x1[1] = ynew;
                  x1[2] = znew;
                  bondAng1 = angle(x1, oe2.coords, atm.coords);
                  if (bondAng1 < 30.0) {
		     str=String.format(" Contact from %-15s to %-15s: d =%6.3f dlp =%6.1f\n",oe2.atLabel, atm.atLabel,d,bondAng1);
		     BioX.logText.append(str);
	             BioX.wlog(str);

                     for (int j = 0; j < BioX.atom.size(); j++) 
                     {
                        at = BioX.atom.get(j);
                        if (at.atResName.equals("HET")) 
                        {
                            dx = at.coords[0] - oe2.coords[0];
                            dy = at.coords[1] - oe2.coords[1];
                            dz = at.coords[2] - oe2.coords[2];
                            double dm = Math.sqrt(dx * dx + dy * dy + dz * dz);
                            if (dm < d) 
                            {
                               str = String.format(" Too close contact to %-15s (%.3f) - no modification\n", at.atLabel, dm);
                               BioX.logText.append(str);
                               BioX.wlog(str);
                               flag = true;
                               break;
                           }
                        }
                     }

                     if (!flag) 
                     {
                        for (int i = n; i <= n + 8; i++) 
                        {
                           at = BioX.atom.get(i);
                           at.atResName = "GLH2";
                           rnam = at.atLabel.toCharArray();
                           rnam[7] = 'H';
                           at.atLabel = String.copyValueOf(rnam);
                        }
                        str = String.format(" Modifying residue to %-15s\n", atn.atLabel);
                        BioX.logText.append(str);
                        BioX.wlog(str);
                    }
                  }
               }

            }
          }
        }
      }
   }

   /**
    * Returns an angle in degrees from 0 to 180, computed from the dot product t1 of the two
    * vectors built by Geometry.generateVector, treated as a cosine. The result is atan2(sqrt(1 -
    * t1²), -t1): t1 = 1 gives 180, t1 = 0 gives 90 and t1 = -1 gives 0.
    */
   private static double angle(double x1[], double x2[], double x3[]) {

      double v1[] = new double[3];                // Function to calculate angle of three points
      double v2[] = new double[3]; 
      double t1,t2,c1,c2;
        
      Geometry.generateVector(x2,x1,v1);
      Geometry.generateVector(x3,x2,v2);

      t1 = Geometry.VscalarV(v1,v2);
      t2 = 1.0 - t1*t1;
      
      // Rounding can push |t1| slightly above 1 and make t2 negative; clamping c1 to 0 keeps
      // Math.sqrt from returning NaN.
      if (t2 < 0.0)
      {
          c1 = 0;
      }
      else 
      {
          c1 = Math.sqrt(t2);
      }
      // Negating the cosine turns the angle between the two consecutive vectors into its
      // supplement, 180° minus that angle.
      c2 = -t1;

      return Math.toDegrees(Math.atan2(c1,c2));

   }

   /**
    * Places a point at distance dist from at1, at angle ang to the at1–at2 bond and torsion tor
    * about that bond measured from at3, and writes it to xnew, ynew, znew. It builds an
    * orthonormal frame at at1: s3 along the bond from at2 to at1, s2 normal to the plane of the
    * three atoms, and s1 in that plane perpendicular to the bond. It then adds the axes, weighted
    * by w1, w2 and w3, to at1.
    */
   private static void extCoord(Atom at1,Atom at2,Atom at3,double dist,double ang,double tor) {

      double v1[] = new double[3];
      double v2[] = new double[3];
      double s1[] = new double[3];
      double s2[] = new double[3];
      double s3[] = new double[3];
      double w1,w2,w3,tx;
 
// Routine to compute new atom position given one reference atom plus two more reference
// atoms to build a torsion

      vector(at1,at2,v1);
      // v1, just computed, is the unit vector from at2 to at1; v2 is the unit vector from at3 to
      // at2.
      vector(at2,at3,v2);
      // If the three atoms are collinear the cross product is zero, normalize leaves it zero and
      // s1 also becomes zero, so the point falls on the bond line whatever tor is.
      vectProd(v1,v2,s2);
      normalize(s2);
      // s1 is the part of v2 perpendicular to the bond, pointing away from at3's side. tor = 180
      // gives w1 = dist·sin(ang) > 0, which puts the point opposite at3.
      vectProd(s2,v1,s1);
      normalize(s1);
      for (int i=0; i<3; i++) 
      {
          s3[i] = v1[i];
      }

      // With dist 1.0, ang 120 and tor 180: tx = -0.866, w3 = 0.5, w1 = 0.866 and w2 ≈ 0. The
      // point is 0.5 further along the bond and 0.866 sideways, so the at2–at1–new angle has
      // cosine -0.5, that is 120°.
      tx = -dist * Math.sin(Math.toRadians(ang));
      w3 = -dist * Math.cos(Math.toRadians(ang));
      w1 = tx * Math.cos(Math.toRadians(tor));
      w2 = tx * Math.sin(Math.toRadians(tor));

      xnew = at1.coords[0] + s1[0]*w1 + s2[0]*w2 + s3[0]*w3;
      ynew = at1.coords[1] + s1[1]*w1 + s2[1]*w2 + s3[1]*w3;
      znew = at1.coords[2] + s1[2]*w1 + s2[2]*w2 + s3[2]*w3;
   }


   /**
    * Writes the unit vector pointing from at2 to at1 into v; coincident atoms leave a zero vector.
    */
   private static void vector(Atom at1, Atom at2, double v[]) {

      v[0] = at1.coords[0] - at2.coords[0];
      v[1] = at1.coords[1] - at2.coords[1];
      v[2] = at1.coords[2] - at2.coords[2];

      normalize(v);

   }

   /**
    * Scales v to unit length in place; a zero vector is left unchanged, which avoids dividing by
    * zero and producing NaN components.
    */
   private static void normalize(double v[]) {

      double d = Math.sqrt(v[0]*v[0] + v[1]*v[1] + v[2]*v[2]);

      if (d != 0.0) {
         v[0] /= d;
         v[1] /= d;
         v[2] /= d;
      }

   }

   /**
    * Writes the cross product a × b into c. c must be a separate array from a and b, because each
    * output component is stored while the later lines still read the inputs.
    */
   public static void vectProd(double a[],double b[],double c[])
   {
      c[0] = a[1]*b[2] - a[2]*b[1];
      c[1] = a[2]*b[0] - a[0]*b[2];
      c[2] = a[0]*b[1] - a[1]*b[0];
   }
}
