/**
 * All state here is static and shared. Each call to setup overwrites dx, ax and tx, and the natype
 * 13 branches also depend on torsAng, so read the results before the next call.
 */
public class Solvate {
   /**
    * Atom names, three entries per atom. Only entry 3*na is read here, and only for natype 3 and
    * 10 when na is not 0.
    */
   static DynArnam arnam;
   /**
    * Integer records, 14 entries per atom. Entries 7, 8 and 10 are read as atom indices in the
    * natype 13 branches.
    */
   static DynArnum arnum;
   /**
    * Cartesian coordinates with x, y, z of atom i at 3*i, 3*i+1 and 3*i+2.
    */
   static DynCoords coords;
   static double dx; // distance to new solvent atom
   static double ax; // angle to new solvent atom
   static double tx; // torsional angle to new solvent atom
   /**
    * Torsion in degrees, used by the natype 13 branches to derive tx. It starts at 0.0 and keeps
    * its last value between calls.
    */
   static double torsAng = 0.0;
   //------------------------------------------------------------
   /* set distance, angle and torsion for placing a solvent atom at atom na,
      depending on the solvent model type ndtype and the atom type natype */
   private static void setup(int na, int nlp, int ndtype, int natype) {
        // Results go only into dx, ax and tx. Nothing is returned and nothing is reset first. Any
        // input not matched below (an unlisted ndtype or natype, or an nlp value a branch does not
        // test) leaves some or all of the three holding the values from the previous call. Models
        // 10, 11, 100, 101 and 103 have no natype 20 branch.
        if (ndtype == 1) {
           if (natype == 1) {
                dx = 1.79;
                ax = 135.0;
                // Any nlp other than 1, including 0 or negative values, gives torsion 0.0.
                if (nlp == 1) tx = 180.0;
                else tx = 0.0;
           }
           else if (natype == 2) {
                dx = 1.79;
                ax = 120.0;
                if (nlp == 1) tx = 180.0;
                else tx = 0.0;
           }
           else if (natype == 3) {
                // Atom 0 never has its name looked up and always gets the base distance. For any
                // other atom, only the first of its three name entries (index 3*na) is compared.
                // The name "NM" selects the second distance.
                if (na == 0) dx = 1.79;
                else {
                   // In every model except 100, the "NM" distance equals that model's natype 4
                   // distance. Keep the two in step when editing a table.
                   if (arnam.get(3*na).equals("NM")) dx = 1.89;
                   else dx = 1.79;
                }
                // nlp 1 and 2 give mirror-image torsions, +120 and -120, at the same angle. Every
                // other nlp value takes the 125.26 / 180 placement.
                if (nlp == 1) {
                   ax = 109.5;
                   tx = 120.0;
                }
                else if (nlp == 2) {
                   ax = 109.5;
                   tx = -120.0;
                }
                else {
                   ax = 125.26;
                   tx = 180.0;
                }
           }
           else if (natype == 4) {
                dx = 1.89;
                ax = 126.0;
                tx = 180.0;
           }
           else if (natype == 5) {
                dx = 1.89;
                ax = 120.0;
                tx = 180.0;
           }
           else if (natype == 6) {
                dx = 1.79;
                ax = 135.0;
                // Only nlp 1 to 3 are handled, giving torsions of 180, 60 and -60. For any other
                // nlp, dx and ax are still set, but tx keeps its previous value.
                if (nlp == 1) tx = 180.0;
                else if (nlp == 2) tx = 60.0;
                else if (nlp == 3) tx = -60.0;
           }
           else if (natype == 7 || natype == 11 || natype == 12) {
                dx = 1.79;
                // As for natype 3, nlp 1 and 2 are mirror images and any other nlp gets the wider
                // 127.75 / 180 placement.
                if (nlp == 1) {
                   ax = 109.4;
                   tx = 116.8;
                }
                else if (nlp == 2) {
                   ax = 109.4;
                   tx = -116.8;
                }
                else {
                   ax = 127.75;
                   tx = 180.0;
                }
           }
           else if (natype == 8) {
                // Only nlp 1 and 2 are handled here. For any other value, dx is set but ax and tx
                // keep their previous values.
                dx = 1.79;
                if (nlp == 1) {
                   ax = 109.4;
                   tx = 156.8;
                }
                else if (nlp == 2) {
                   ax = 109.4;
                   tx = -156.8;
                }
           }
           else if (natype == 9) {
                // Same nlp rule as natype 8: only 1 and 2 set ax and tx, each with a torsion of
                // ±101.3.
                dx = 2.54;
                if (nlp == 1) {
                   ax = 99.9;
                   tx = 101.3;
                }
                else if (nlp == 2) {
                   ax = 99.9;
                   tx = -101.3;
                }
           }
           else if (natype == 10) {
                if (na == 0) dx = 1.79;
                else {
                   // In every model, the "SM" distance equals that model's natype 9 distance.
                   if (arnam.get(3*na).equals("SM")) dx = 2.54;
                   else dx = 1.79;
                }
                ax = 109.5;
                // Only in this model does the natype 10 torsion depend on nlp. The other models
                // always use 180.
                if (nlp == 1) tx = 180.0;
                else if (nlp == 2) tx = 60.0;
                else if (nlp == 3) tx = -60.0;
           }
           else if (natype == 13) {
              dx = 1.89;
              ax = 109.5;

              // Slots 7, 8 and 10 of atom na's 14-entry record are used as atom indices into
              // coords. Each must therefore name an atom whose coordinates are stored.
              int n7 = arnum.get(14 * na + 7);
              int n8 = arnum.get(14 * na + 8);
              int n10 = arnum.get(14 * na + 10);
              // Points are passed in the order n8, n7, na, n10, with three coordinates each. The
              // lines below use torsAng as it stands after this call returns. torsAng is a static
              // field that keeps its value between calls, so computing tx before this call would
              // use an earlier torsion.
              internCoord(4,
                          coords.get(3*n8), coords.get(3*n8+1), coords.get(3*n8+2),
                          coords.get(3*n7), coords.get(3*n7+1), coords.get(3*n7+2),
                          coords.get(3*na), coords.get(3*na+1), coords.get(3*na+2),
                          coords.get(3*n10), coords.get(3*n10+1), coords.get(3*n10+2));
              
              // tx splits the part of the full turn that torsAng leaves free, with the opposite
              // sign. For torsAng = -120.0, tx = (360 - 120) / 2 = 120.0. For torsAng = 100.0, tx
              // = -(260 / 2) = -130.0. torsAng = 0.0 takes the else branch and gives -180.0.
              if (torsAng < 0.0) tx = (360.0-Math.abs(torsAng)) / 2.0;
              else tx = -((360.0 - Math.abs(torsAng)) / 2.0);
           }
           else if (natype == 20) {
                // natype 20 places the solvent atom in line (angle 180). Only models 1, 2/3 and 4
                // define it.
                dx = 2.359;
                ax = 180.0;
                tx = 180.0;
           }  
        }
        else if (ndtype == 2 || ndtype == 3) {
           // ndtype 2 and 3 are both handled by this one table.
           if (natype == 1) {
                dx = 1.867;
                ax = 135.0;
                if (nlp == 1) tx = 180.0;
                else tx = 0.0;
           }
           else if (natype == 2) {
                dx = 1.867;
                ax = 120.0;
                if (nlp == 1) tx = 180.0;
                else tx = 0.0;
           }
           else if (natype == 3) {
                if (na == 0) dx = 1.867;
                else {
                   if (arnam.get(3*na).equals("NM")) dx = 1.99;
                   else dx = 1.867;
                }
                if (nlp == 1) {
                   ax = 109.5;
                   tx = 120.0;
                } else if (nlp == 2) {
                   ax = 109.5;
                   tx = -120.0;
                } else {
                   ax = 125.26;
                   tx = 180.0;
                }
           }
           else if (natype == 4) {
                dx = 1.99;
                ax = 126.0;
                tx = 180.0;
           }
           else if (natype == 5) {
                dx = 1.99;
                ax = 120.0;
                tx = 180.0;
           }
           else if (natype == 6) {
                dx = 1.867;
                ax = 135.0;
                if (nlp == 1) tx = 180.0;
                else if (nlp == 2) tx = 60.0;
                else if (nlp == 3) tx = -60.0;
           }
           else if (natype == 7 || natype == 11 || natype == 12) {
                dx = 1.867;
                if (nlp == 1) {
                   ax = 109.4;
                   tx = 116.8;
                }
                else if (nlp == 2) {
                   ax = 109.4;
                   tx = -116.8;
                }
                else {
                   ax = 127.75;
                   tx = 180.0;
                }
           }
           else if (natype == 8) {
                dx = 1.867;
                if (nlp == 1) {
                   ax = 109.4;
                   tx = 156.8;
                }
                else if (nlp == 2) {
                   ax = 109.4;
                   tx = -156.8;
                }
           }
           else if (natype == 9) {
                dx = 2.64;
                if (nlp == 1) {
                   ax = 99.9;
                   tx = 101.3;
                }
                else if (nlp == 2) {
                   ax = 99.9;
                   tx = -101.3;
                }
           }
           else if (natype == 10) {
                if (na == 0) dx = 1.867;
                else {
                   if (arnam.get(3*na).equals("SM")) dx = 2.64;
                   else dx = 1.867;
                }
                // Unlike model 1, natype 10 here ignores nlp and always uses torsion 180.
                ax = 109.5;
                tx = 180.0;
           }
           else if (natype == 13) {
              dx = 1.89;
              ax = 109.5;

              int n7 = arnum.get(14 * na + 7);
              int n8 = arnum.get(14 * na + 8);
              int n10 = arnum.get(14 * na + 10);
              internCoord(4,
                          coords.get(3*n8), coords.get(3*n8+1), coords.get(3*n8+2),
                          coords.get(3*n7), coords.get(3*n7+1), coords.get(3*n7+2),
                          coords.get(3*na), coords.get(3*na+1), coords.get(3*na+2),
                          coords.get(3*n10), coords.get(3*n10+1), coords.get(3*n10+2));
              
              if (torsAng < 0.0) tx = (360.0-Math.abs(torsAng)) / 2.0;
              else tx = -((360.0 - Math.abs(torsAng)) / 2.0);
           }
           else if (natype == 20) {
                dx = 2.459;
                ax = 180.0;
                tx = 180.0;
           }
        }
        else if (ndtype == 4) {
           if (natype == 1) {
                dx = 2.09;
                ax = 135.0;
                if (nlp == 1) tx = 180.0;
                else tx = 0.0;
           }
           else if (natype == 2) {
                dx = 2.09;
                ax = 120.0;
                if (nlp == 1) tx = 180.0;
                else tx = 0.0;
           }
           else if (natype == 3) {
                if (na == 0) dx = 2.09;
                else {
                   if (arnam.get(3*na).equals("NM")) dx = 2.19;
                   else dx = 2.09;
                }
                if (nlp == 1) {
                   ax = 109.5;
                   tx = 120.0;
                } else if (nlp == 2) {
                   ax = 109.5;
                   tx = -120.0;
                } else {
                   ax = 125.26;
                   tx = 180.0;
                }
           }
           else if (natype == 4) {
                dx = 2.19;
                ax = 126.0;
                tx = 180.0;
           }
           else if (natype == 5) {
                dx = 2.19;
                ax = 120.0;
                tx = 180.0;
           }
           else if (natype == 6) {
                dx = 2.09;
                ax = 135.0;
                if (nlp == 1) tx = 180.0;
                else if (nlp == 2) tx = 60.0;
                else if (nlp == 3) tx = -60.0;
           }
           else if (natype == 7 || natype == 11 || natype == 12) {
                dx = 2.09;
                if (nlp == 1) {
                   ax = 109.4;
                   tx = 116.8;
                }
                else if (nlp == 2) {
                   ax = 109.4;
                   tx = -116.8;
                }
                else {
                   ax = 127.75;
                   tx = 180.0;
                }
           }
           else if (natype == 8) {
                dx = 2.09;
                if (nlp == 1) {
                   ax = 109.4;
                   tx = 156.8;
                }
                else if (nlp == 2) {
                   ax = 109.4;
                   tx = -156.8;
                }
           }
           else if (natype == 9) {
                dx = 2.84;
                if (nlp == 1) {
                   ax = 99.9;
                   tx = 101.3;
                }
                else if (nlp == 2) {
                   ax = 99.9;
                   tx = -101.3;
                }
           }
           else if (natype == 10) {
                if (na == 0) dx = 2.09;
                else {
                   if (arnam.get(3*na).equals("SM")) dx = 2.84;
                   else dx = 2.09;
                }
                ax = 109.5;
                tx = 180.0;
           }
           else if (natype == 13) {
              dx = 1.89;
              ax = 109.5;

              int n7 = arnum.get(14 * na + 7);
              int n8 = arnum.get(14 * na + 8);
              int n10 = arnum.get(14 * na + 10);
              internCoord(4,
                          coords.get(3*n8), coords.get(3*n8+1), coords.get(3*n8+2),
                          coords.get(3*n7), coords.get(3*n7+1), coords.get(3*n7+2),
                          coords.get(3*na), coords.get(3*na+1), coords.get(3*na+2),
                          coords.get(3*n10), coords.get(3*n10+1), coords.get(3*n10+2));
              
              if (torsAng < 0.0) tx = (360.0-Math.abs(torsAng)) / 2.0;
              else tx = -((360.0 - Math.abs(torsAng)) / 2.0);
           }
           else if (natype == 20) {
                dx = 3.109;
                ax = 180.0;
                tx = 180.0;
           }
        }
        else if (ndtype == 10) {
           // In this model most types ignore nlp and use a single placement. Only natype 2 and 6
           // still branch on it. natype 1 is placed in line (angle 180) here, not at 135 as in
           // models 1 to 4.
           if (natype == 1) {
                dx = 3.143;
                ax = 180.0;
                tx = 180.0;
           }
           else if (natype == 2) {
                dx = 3.143;
                ax = 120.0;
                if (nlp == 1) tx = 180.0;
                else tx = 0.0;
           }
           else if (natype == 3) {
                if (na == 0) dx = 3.143;
                else {
                   if (arnam.get(3*na).equals("NM")) dx = 3.243;
                   else dx = 3.143;
                }
                ax = 125.26;
                tx = 180.0;
           }
           else if (natype == 4) {
                dx = 3.243;
                ax = 126.0;
                tx = 180.0;
           }
           else if (natype == 5) {
                dx = 3.243;
                ax = 120.0;
                tx = 180.0;
           }
           else if (natype == 6) {
                dx = 3.143;
                ax = 135.0;
                if (nlp == 1) tx = 180.0;
                else if (nlp == 2) tx = 60.0;
                else if (nlp == 3) tx = -60.0;
           }
           else if (natype == 7 || natype == 11 || natype == 12) {
                dx = 3.143;
                ax = 127.75;
                tx = 180.0;
           }
           else if (natype == 8) {
                dx = 3.143;
                ax = 127.75;
                tx = 180.0;
           }
           else if (natype == 9) {
                dx = 3.893;
                ax = 130.5;
                tx = 180.0;

           }
           else if (natype == 10) {
                if (na == 0) dx = 3.143;
                else {
                   if (arnam.get(3*na).equals("SM")) dx = 3.893;
                   else dx = 3.143;
                }
                ax = 180.0;
                tx = 180.0;
           }
           else if (natype == 13) {
              dx = 3.243;
              ax = 109.5;

              int n7 = arnum.get(14 * na + 7);
              int n8 = arnum.get(14 * na + 8);
              int n10 = arnum.get(14 * na + 10);
              internCoord(4,
                          coords.get(3*n8), coords.get(3*n8+1), coords.get(3*n8+2),
                          coords.get(3*n7), coords.get(3*n7+1), coords.get(3*n7+2),
                          coords.get(3*na), coords.get(3*na+1), coords.get(3*na+2),
                          coords.get(3*n10), coords.get(3*n10+1), coords.get(3*n10+2));
              
              if (torsAng < 0.0) tx = (360.0-Math.abs(torsAng)) / 2.0;
              else tx = -((360.0 - Math.abs(torsAng)) / 2.0);
           }
        }
        else if (ndtype == 11) {
           // Same layout as model 10 with different distances. nlp matters only for natype 2 and
           // 6, and natype 1, 10 and 20 rules follow model 10.
           if (natype == 1) {
                dx = 2.41;
                ax = 180.0;
                tx = 180.0;
           }
           else if (natype == 2) {
                dx = 2.41;
                ax = 120.0;
                if (nlp == 1) tx = 180.0;
                else tx = 0.0;
           }
           else if (natype == 3) {
                if (na == 0) dx = 2.41;
                else {
                   if (arnam.get(3*na).equals("NM")) dx = 2.51;
                   else dx = 2.41;
                }
                ax = 125.26;
                tx = 180.0;
           }
           else if (natype == 4) {
                dx = 2.51;
                ax = 126.0;
                tx = 180.0;
           }
           else if (natype == 5) {
                dx = 2.51;
                ax = 120.0;
                tx = 180.0;
           }
           else if (natype == 6) {
                dx = 2.41;
                ax = 135.0;
                if (nlp == 1) tx = 180.0;
                else if (nlp == 2) tx = 60.0;
                else if (nlp == 3) tx = -60.0;
           }
           else if (natype == 7 || natype == 11 || natype == 12) {
                dx = 2.41;
                ax = 127.75;
                tx = 180.0;
           }
           else if (natype == 8) {
                dx = 2.41;
                ax = 127.75;
                tx = 180.0;
           }
           else if (natype == 9) {
                dx = 3.16;
                ax = 130.5;
                tx = 180.0;

           }
           else if (natype == 10) {
                if (na == 0) dx = 2.41;
                else {
                   if (arnam.get(3*na).equals("SM")) dx = 3.16;
                   else dx = 2.41;
                }
                ax = 180.0;
                tx = 180.0;
           }
           else if (natype == 13) {
              dx = 2.51;
              ax = 109.5;

              int n7 = arnum.get(14 * na + 7);
              int n8 = arnum.get(14 * na + 8);
              int n10 = arnum.get(14 * na + 10);
              internCoord(4,
                          coords.get(3*n8), coords.get(3*n8+1), coords.get(3*n8+2),
                          coords.get(3*n7), coords.get(3*n7+1), coords.get(3*n7+2),
                          coords.get(3*na), coords.get(3*na+1), coords.get(3*na+2),
                          coords.get(3*n10), coords.get(3*n10+1), coords.get(3*n10+2));
              
              if (torsAng < 0.0) tx = (360.0-Math.abs(torsAng)) / 2.0;
              else tx = -((360.0 - Math.abs(torsAng)) / 2.0);
           }
        }
        else if (ndtype == 100) {
           if (natype == 1) {
                dx = 1.361;
                ax = 135.0;
                if (nlp == 1) tx = 180.0;
                else tx = 0.0;
           }
           else if (natype == 2) {
                dx = 1.361;
                ax = 120.0;
                if (nlp == 1) tx = 180.0;
                else tx = 0.0;
           }
           else if (natype == 3) {
                if (na == 0) dx = 1.361;
                else {
                   // In this model the "NM" distance is shorter than the base distance. In every
                   // other model it is longer.
                   if (arnam.get(3*na).equals("NM")) dx = 1.325;
                   else dx = 1.361;
                }
                if (nlp == 1) {
                   ax = 109.5;
                   tx = 120.0;
                }
                else if (nlp == 2) {
                   ax = 109.5;
                   tx = -120.0;
                }
                else {
                   ax = 125.26;
                   tx = 180.0;
                }
           }
           else if (natype == 4) {
                dx = 1.441;
                ax = 126.0;
                tx = 180.0;
           }
           else if (natype == 5) {
                dx = 1.441;
                ax = 120.0;
                tx = 180.0;
           }
           else if (natype == 6) {
                dx = 1.361;
                ax = 135.0;
                if (nlp == 1) tx = 180.0;
                else if (nlp == 2) tx = 60.0;
                else if (nlp == 3) tx = -60.0;
           }
           else if (natype == 7 || natype == 11 || natype == 12) {
                dx = 1.361;
                if (nlp == 1) {
                   ax = 109.4;
                   tx = 116.8;
                }
                else if (nlp == 2) {
                   ax = 109.4;
                   tx = -116.8;
                }
                else {
                   ax = 127.75;
                   tx = 180.0;
                }
           }
           else if (natype == 8) {
                dx = 1.361;
                if (nlp == 1) {
                   ax = 109.4;
                   tx = 156.8;
                }
                else if (nlp == 2) {
                   ax = 109.4;
                   tx = -156.8;
                }
           }
           else if (natype == 9) {
                dx = 1.717;
                if (nlp == 1) {
                   ax = 99.9;
                   tx = 101.3;
                }
                else if (nlp == 2) {
                   ax = 99.9;
                   tx = -101.3;
                }
           }
           else if (natype == 10) {
                if (na == 0) dx = 1.361;
                else {
                   if (arnam.get(3*na).equals("SM")) dx = 1.717;
                   else dx = 1.361;
                }
                ax = 109.5;
                tx = 180.0;
           }
           else if (natype == 13) {
              dx = 1.89;
              ax = 109.5;

              int n7 = arnum.get(14 * na + 7);
              int n8 = arnum.get(14 * na + 8);
              int n10 = arnum.get(14 * na + 10);
              internCoord(4,
                          coords.get(3*n8), coords.get(3*n8+1), coords.get(3*n8+2),
                          coords.get(3*n7), coords.get(3*n7+1), coords.get(3*n7+2),
                          coords.get(3*na), coords.get(3*na+1), coords.get(3*na+2),
                          coords.get(3*n10), coords.get(3*n10+1), coords.get(3*n10+2));
              
              if (torsAng < 0.0) tx = (360.0-Math.abs(torsAng)) / 2.0;
              else tx = -((360.0 - Math.abs(torsAng)) / 2.0);
           }
        }
        else if (ndtype == 101) {
           if (natype == 1) {
                dx = 1.75;
                ax = 135.0;
                if (nlp == 1) tx = 180.0;
                else tx = 0.0;
           }
           else if (natype == 2) {
                dx = 1.75;
                ax = 120.0;
                if (nlp == 1) tx = 180.0;
                else tx = 0.0;
           }
           else if (natype == 3) {
                if (na == 0) dx = 1.75;
                else {
                   if (arnam.get(3*na).equals("NM")) dx = 1.83;
                   else dx = 1.75;
                }
                if (nlp == 1) {
                   ax = 109.5;
                   tx = 120.0;
                }
                else if (nlp == 2) {
                   ax = 109.5;
                   tx = -120.0;
                }
                else {
                   ax = 125.26;
                   tx = 180.0;
                }
           }
           else if (natype == 4) {
                dx = 1.83;
                ax = 126.0;
                tx = 180.0;
           }
           else if (natype == 5) {
                dx = 1.83;
                ax = 120.0;
                tx = 180.0;
           }
           else if (natype == 6) {
                dx = 1.75;
                ax = 135.0;
                if (nlp == 1) tx = 180.0;
                else if (nlp == 2) tx = 60.0;
                else if (nlp == 3) tx = -60.0;
           }
           else if (natype == 7 || natype == 11 || natype == 12) {
                dx = 1.75;
                if (nlp == 1) {
                   ax = 109.4;
                   tx = 116.8;
                }
                else if (nlp == 2) {
                   ax = 109.4;
                   tx = -116.8;
                }
                else {
                   ax = 127.75;
                   tx = 180.0;
                }
           }
           else if (natype == 8) {
                dx = 1.75;
                if (nlp == 1) {
                   ax = 109.4;
                   tx = 156.8;
                }
                else if (nlp == 2) {
                   ax = 109.4;
                   tx = -156.8;
                }
           }
           else if (natype == 9) {
                dx = 2.11;
                if (nlp == 1) {
                   ax = 99.9;
                   tx = 101.3;
                }
                else if (nlp == 2) {
                   ax = 99.9;
                   tx = -101.3;
                }
           }
           else if (natype == 10) {
                if (na == 0) dx = 1.75;
                else {
                   if (arnam.get(3*na).equals("SM")) dx = 2.11;
                   else dx = 1.75;
                }
                ax = 109.5;
                tx = 180.0;
           }

           else if (natype == 13) {
              dx = 1.89;
              ax = 109.5;

              int n7 = arnum.get(14 * na + 7);
              int n8 = arnum.get(14 * na + 8);
              int n10 = arnum.get(14 * na + 10);
              internCoord(4,
                          coords.get(3*n8), coords.get(3*n8+1), coords.get(3*n8+2),
                          coords.get(3*n7), coords.get(3*n7+1), coords.get(3*n7+2),
                          coords.get(3*na), coords.get(3*na+1), coords.get(3*na+2),
                          coords.get(3*n10), coords.get(3*n10+1), coords.get(3*n10+2));
              
              if (torsAng < 0.0) tx = (360.0-Math.abs(torsAng)) / 2.0;
              else tx = -((360.0 - Math.abs(torsAng)) / 2.0);
           }
        }
        else if (ndtype == 103) {
           if (natype == 1) {
                dx = 1.45;
                ax = 135.0;
                if (nlp == 1) tx = 180.0;
                else tx = 0.0;
           }
           else if (natype == 2) {
                dx = 1.45;
                ax = 120.0;
                if (nlp == 1) tx = 180.0;
                else tx = 0.0;
           }
           else if (natype == 3) {
                if (na == 0) dx = 1.45;
                else {
                   if (arnam.get(3*na).equals("NM")) dx = 1.53;
                   else dx = 1.45;
                }
                if (nlp == 1) {
                   ax = 109.5;
                   tx = 120.0;
                }
                else if (nlp == 2) {
                   ax = 109.5;
                   tx = -120.0;
                }
                else {
                   ax = 125.26;
                   tx = 180.0;
                }
           }
           else if (natype == 4) {
                dx = 1.53;
                ax = 126.0;
                tx = 180.0;
           }
           else if (natype == 5) {
                dx = 1.53;
                ax = 120.0;
                tx = 180.0;
           }
           else if (natype == 6) {
                dx = 1.45;
                ax = 135.0;
                if (nlp == 1) tx = 180.0;
                else if (nlp == 2) tx = 60.0;
                else if (nlp == 3) tx = -60.0;
           }
           else if (natype == 7 || natype == 11 || natype == 12) {
                dx = 1.45;
                if (nlp == 1) {
                   ax = 109.4;
                   tx = 116.8;
                }
                else if (nlp == 2) {
                   ax = 109.4;
                   tx = -116.8;
                }
                else {
                   ax = 127.75;
                   tx = 180.0;
                }
           }
           else if (natype == 8) {
                dx = 1.45;
                if (nlp == 1) {
                   ax = 109.4;
                   tx = 156.8;
                }
                else if (nlp == 2) {
                   ax = 109.4;
                   tx = -156.8;
                }
           }
           else if (natype == 9) {
                dx = 1.81;
                if (nlp == 1) {
                   ax = 99.9;
                   tx = 101.3;
                }
                else if (nlp == 2) {
                   ax = 99.9;
                   tx = -101.3;
                }
           }
           else if (natype == 10) {
                if (na == 0) dx = 1.45;
                else {
                   if (arnam.get(3*na).equals("SM")) dx = 1.81;
                   else dx = 1.45;
                }
                ax = 109.5;
                tx = 180.0;
           }

           else if (natype == 13) {
              dx = 1.59;
              ax = 109.5;

              int n7 = arnum.get(14 * na + 7);
              int n8 = arnum.get(14 * na + 8);
              int n10 = arnum.get(14 * na + 10);
              internCoord(4,
                          coords.get(3*n8), coords.get(3*n8+1), coords.get(3*n8+2),
                          coords.get(3*n7), coords.get(3*n7+1), coords.get(3*n7+2),
                          coords.get(3*na), coords.get(3*na+1), coords.get(3*na+2),
                          coords.get(3*n10), coords.get(3*n10+1), coords.get(3*n10+2));
              
              if (torsAng < 0.0) tx = (360.0-Math.abs(torsAng)) / 2.0;
              else tx = -((360.0 - Math.abs(torsAng)) / 2.0);
           }
        }
   }
}
