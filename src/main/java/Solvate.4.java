/**
 * Static state shared by these routines. Atoms are numbered from 1 to numAtoms, and each atom's
 * record sits at a fixed stride: 3 in coords and arnam, 14 in arnum, 9 in lpvcrd (up to three
 * lone-pair points of x, y, z each).
 */
public class Solvate
{ 
      static int highestResNum=0;
      static DynArnam arnam;
      static DynArnum arnum;
      static DynArlab arlab;
      static DynCoords coords;
      static DynCharge charge;
      static DynArrad arrad;
      static DynZone zone;
      static int numAtoms;
      static int ilp;
      static DynLpvcrd lpvcrd;
      static double[][] mata = new double[5][5];
      static double[][] matc = new double[5][5];
      static DynNdsav nd_sav;
      /**
       * Inputs to externCoord1 for the new point: dx is a distance, and ax and tx are an angle and
       * a torsion in degrees. The result comes back in xnew, ynew and znew.
       */
      static double dx;
      static double ax;
      static double tx;
      static double xnew;
      static double ynew;
      static double znew;
      static double a1;
      static double a2;
      static double d1;
      static double dvlp;
      static double bondDist = 0.0;
      static double bondAng1 = 0.0;
      static double torsAng = 0.0;
      static String status;
            
    /**
     * Builds Cartesian coordinates for a point placed dx from atom na, at angle ax with naa and
     * torsion tx with nab. Atoms nab, naa and na become points 4, 5 and 6 after three fixed frame
     * points. The local mata, matb and matc shadow the static 5x5 fields, so those are left
     * untouched.
     */
    private static void externCoord1(int nab, int naa, int na)
    {
       int m, n, nna;
       double xx, yy, zz;
       double x, y, z;
       double eps;
       double tau;
       int[][] conn = new int[8][8];
       double[][] vecin = new double[8][4];
       double[][] vecex = new double[8][4];
       double[][] mata = new double[4][4];
       double[][] matb = new double[4][4];
       double[][] matc = new double[4][4];
       
       for (int i=0; i<=7; i++)
       {
          for (int j=0; j<=7; j++)
          {
             conn[i][j] = 0;
          }
       }
       // conn[m][k] is m-k+1, or 0 when that would fall below 1. Each point therefore refers back
       // to the previous three points, and point 0 stands in as the zero vector.
       conn[1][1] = 1;
       conn[2][1] = 2;
       conn[3][1] = 3;
       conn[4][1] = 4;
       conn[5][1] = 5;
       conn[6][1] = 6;
       conn[7][1] = 7;
       
       conn[2][2] = 1;
       conn[3][2] = 2;
       conn[4][2] = 3;
       conn[5][2] = 4;
       conn[6][2] = 5;
       conn[7][2] = 6;
       
       conn[3][3] = 1;
       conn[4][3] = 2;
       conn[5][3] = 3;
       conn[6][3] = 4;
       conn[7][3] = 5;
       
       conn[4][4] = 1;
       conn[5][4] = 2;
       conn[6][4] = 3;
       conn[7][4] = 4;
       
       conn[5][5] = 1;
       conn[6][5] = 2;
       conn[7][5] = 3;
       
       conn[6][6] = 1;
       conn[7][6] = 2;
       
       conn[7][7] = 1;
  
       // acos(-1) is pi, so eps is pi/180 and turns degrees into radians.
       tau = 180.0 / Math.acos(-1.0);
       eps = Math.acos(-1.0) / 180.0;
       for (n=1; n<= 7; n++)
       {
          vecin[ n][1] = 0.0;
          vecin[ n][2] = 0.0;
          vecin[ n][3] = 0.0;
          vecex[ n][1] = 0.0;
          vecex[ n][2] = 0.0;
          vecex[ n][3] = 0.0;
       }
       // Points 1 to 3 (the origin, (1,0,0) and (1,1,0)) fix the frame used to turn the real atoms
       // into internal coordinates.
       vecex[0][1] = 0.0;                    
       vecex[0][2] = 0.0;                    
       vecex[0][3] = 0.0;                    
       vecex[1][1] = 0.0;                    
       vecex[1][2] = 0.0;                    
       vecex[1][3] = 0.0;                    
       vecex[2][1] = 1.0;                    
       vecex[2][2] = 0.0;                    
       vecex[2][3] = 0.0;                    
       vecex[3][1] = 1.0;                    
       vecex[3][2] = 1.0;                    
       vecex[3][3] = 0.0;                    
       vecex[4][1] = coords.get(3 * nab);
       vecex[4][2] = coords.get(3 * nab + 1);
       vecex[4][3] = coords.get(3 * nab + 2);
       vecex[5][1] = coords.get(3 * naa);
       vecex[5][2] = coords.get(3 * naa + 1);
       vecex[5][3] = coords.get(3 * naa + 2);
       vecex[6][1] = coords.get(3 * na);
       vecex[6][2] = coords.get(3 * na + 1);
       vecex[6][3] = coords.get(3 * na + 2);
       m = 0;
       
       // Each internCoord call leaves its distance, angle and torsion in bondDist, bondAng1 and
       // torsAng. They must be copied out before the next call overwrites them.
       for (int j=1; j<= 6; j++)
       {
          m = m+1;
          internCoord(m, vecex[m][1], vecex[m][2], vecex[m][3], 
               vecex[ conn[m][2]][1], vecex[ conn[m][2]][2], vecex[ conn[m][2]][3],
               vecex[ conn[m][3]][1], vecex[ conn[m][3]][2], vecex[ conn[m][3]][3],
               vecex[ conn[m][4]][1], vecex[ conn[m][4]][2], vecex[ conn[m][4]][3]);
          vecin[ m][1] = bondDist;
          vecin[ m][2] = bondAng1;
          vecin[ m][3] = torsAng;
       }
       vecin[7][1] = dx;
       vecin[7][2] = ax;
       vecin[7][3] = tx;
       
       // Rebuilds each point by chaining one rotation per earlier point, walking conn from column
       // 7 down to column 1.
       for (nna=1; nna<= 7; nna++)
       {
          mata[1][1] = 1.0; mata[1][2] = 0.0; mata[1][3] = 0.0;
          mata[2][1] = 0.0; mata[2][2] = 1.0; mata[2][3] = 0.0;
          mata[3][1] = 0.0; mata[3][2] = 0.0; mata[3][3] = 1.0;
                             
          xx = 0.0;
          yy = 0.0;
          zz = 0.0;
          int icon = 7;
          for (m=1; m<= 7; m++)
          {
             n = conn[nna][icon];
             // Entries 0 and 1 are skipped, so the origin contributes no rotation or step.
             if (n >= 2)
             {
                matb[1][1] = -Math.cos(vecin[ n][2]*eps);
                matb[1][2] = -Math.sin(vecin[ n][2]*eps);
                matb[1][3] = 0.0;
                
                matb[2][1] =  Math.sin(vecin[ n][2]*eps) * Math.cos(vecin[ n][3]*eps);
                matb[2][2] = -(Math.cos(vecin[ n][2]*eps) * Math.cos(vecin[ n][3]*eps));
                matb[2][3] = -Math.sin(vecin[ n][3]*eps);
                
                matb[3][1] =  Math.sin(vecin[ n][2]*eps) * Math.sin(vecin[ n][3]*eps);
                matb[3][2] = -(Math.cos(vecin[ n][2]*eps) * Math.sin(vecin[ n][3]*eps));
                matb[3][3] =  Math.cos(vecin[ n][3]*eps);
                
                // matrix multiply
                for (int i=1; i<= 3; i++)
                {
                   for (int j=1; j<= 3; j++)
                   {
                      matc[i][j] = 0.0;
                      for (int k=1; k<= 3; k++)
                      {
                         matc[i][j] = matc[i][j] + mata[i][k] * matb[k][j];
                      }
                   }
                }
                x = matc[1][1] * vecin[ n][1] + xx;
                y = matc[2][1] * vecin[ n][1] + yy;
                z = matc[3][1] * vecin[ n][1] + zz;
                xx = x;
                yy = y;
                zz = z;
                mata[1][1] = matc[1][1]; mata[1][2] = matc[1][2]; mata[1][3] = matc[1][3];
                mata[2][1] = matc[2][1]; mata[2][2] = matc[2][2]; mata[2][3] = matc[2][3];
                mata[3][1] = matc[3][1]; mata[3][2] = matc[3][2]; mata[3][3] = matc[3][3];
             }
             icon = icon - 1;
          }
          // Only the result for point 7 is kept. Its x and z are negated on the way out.
          if (nna == 7)
          {
             xnew = -xx;
             ynew = yy;
             znew = -zz;
          }
       }

    }
    
    /**
     * For donor nd, hydrogen nh and acceptor na, sets d1 to the H...A distance and a1 to the
     * D-H...A angle at H. It also sets dvlp to the smallest angle between A->H and any of the
     * first nlp lone pairs of na, and ilp to that lone pair's index (1 to 3). The first lone pair
     * is always read.
     */
    private static void hbgeom3(int nd, int nh, int na, int nlp)
    {
       double[] vhd = new double[3];
       double[] vha = new double[3];
       double[] val = new double[3];
       double xd,yd,zd,xh,yh,zh,xa,ya,za;
       double dv,cos1,a2,cos2;
       double tau = 180.0 / Math.acos(-1.0);
       
       d1 = 0.0;
       a1 = 0.0;
       dvlp = 0.0;
       ilp = 0;
       xd = coords.get(3 * nd);
       yd = coords.get(3 * nd + 1);
       zd = coords.get(3 * nd + 2);
       
       xh = coords.get(3 * nh);
       yh = coords.get(3 * nh + 1);
       zh = coords.get(3 * nh + 2);
       
       xa = coords.get(3 * na);
       ya = coords.get(3 * na + 1);
       za = coords.get(3 * na + 2);
       
       vhd[0] = xh - xd;
       vhd[1] = yh - yd;
       vhd[2] = zh - zd;
       dv = Math.sqrt(vhd[0]*vhd[0] + vhd[1]*vhd[1] + vhd[2]*vhd[2]);
       for (int k=0; k< 3; k++)
       {
          vhd[k] = vhd[k] / dv;
       }
       
       vha[0] = xh - xa;
       vha[1] = yh - ya;
       vha[2] = zh - za;
       dv = Math.sqrt(vha[0]*vha[0] + vha[1]*vha[1] + vha[2]*vha[2]);
       d1 = dv;
       for (int k=0; k< 3; k++)
       {
          vha[k] = vha[k] / dv;
       }
       cos1 = 0.0;
       for (int k=0; k< 3; k++)
       {
          cos1 = cos1 + vhd[k] * vha[k];
       }
       // Rounding can push the dot product of unit vectors just past +/-1. Math.acos would then
       // return NaN.
       if (cos1 > 1.0)
       {
          cos1 = 1.0;
       }
       else if (cos1 < -1.0)
       {
          cos1 = -1.0;
       }
       a1 = Math.acos(cos1) * tau;
       
       val[0] = lpvcrd.get(9 * na) - xa;
       val[1] = lpvcrd.get(9 * na+1) - ya;
       val[2] = lpvcrd.get(9 * na+2) - za;
       dv = Math.sqrt(val[0]*val[0] + val[1]*val[1] + val[2]*val[2]);
       for (int k=0; k< 3; k++)
       {
          val[k] = val[k] / dv;
       }
       cos2 = 0.0;
       for (int k=0; k< 3; k++)
       {
          cos2 = cos2 + vha[k] * val[k];
       }
       if (cos2 > 1.0)
       {
          cos2 = 1.0;
       }
       else if (cos2 < -1.0)
       {
          cos2 = -1.0;
       }
       dvlp = Math.acos(cos2) * tau;
       ilp = 1;
       if (nlp > 1)
       {
          val[0] = lpvcrd.get(9 * na + 3) - xa;
          val[1] = lpvcrd.get(9 * na + 4) - ya;
          val[2] = lpvcrd.get(9 * na + 5) - za;
                 
          dv = Math.sqrt(val[0]*val[0] + val[1]*val[1] + val[2]*val[2]);
          for (int k=0; k< 3; k++)
          {
             val[k] = val[k] / dv;
          }
          cos2 = 0.0;
          for (int k=0; k< 3; k++)
          {
             cos2 = cos2 + vha[k] * val[k];
          }
          if (cos2 > 1.0)
          {
             cos2 = 1.0;
          }
          else if (cos2 < -1.0)
          {
             cos2 = -1.0;
          }
          a2 = Math.acos(cos2) * tau;
          // A strict comparison means ties keep the lower lone-pair index.
          if (a2 < dvlp)
          {
             dvlp = a2;
             ilp = 2;
          }
       }
       if (nlp > 2)
       {
          val[0] = lpvcrd.get(9 * na + 6) - xa;
          val[1] = lpvcrd.get(9 * na + 7) - ya;
          val[2] = lpvcrd.get(9 * na + 8) - za;
          dv = Math.sqrt(val[0]*val[0] + val[1]*val[1] + val[2]*val[2]);
          for (int k=0; k< 3; k++)
          {
             val[k] = val[k] / dv;
          }
          cos2 = 0.0;
          for (int k=0; k< 3; k++)
          {
             cos2 = cos2 + vha[k] * val[k];
          }
          if (cos2 > 1.0)
          {
             cos2 = 1.0;
          }
          else if (cos2 < -1.0)
          {
             cos2 = -1.0;
          }
          a2 = Math.acos(cos2) * tau;
          if (a2 < dvlp)
          {
             dvlp = a2;
             ilp = 3;
          }
       }

    }
   
    /**
     * Sets status to "!zne" when zone checking is on and the point lies outside every zone sphere.
     * Sets it to "ster" when the point is closer than the limit to any atom other than n1 and n2.
     * On success status is not written, so the caller's prior value stands.
     */
    private static void cavity_scan(double xp, double yp, double zp, int n1, int n2,
         double vdwfac, double hbfac)
    {
       double dx,dy,dz,d2,d2min;
       
       // d2min is not reset for each atom. An atom matching no branch, or a positive type whose
       // nd_sav atom is not O, N or S, is tested against the previous atom's limit. For the first
       // atom that limit is 0, so it never clashes.
       d2min = 0.0;
       boolean flag = false;
       
       if (BioX.zsvflg)
       {
          for (int n=1; n <= BioX.nscoop; n++)
          {
             dx = xp - zone.get(3 * n);
             dy = yp - zone.get(3 * n + 1);
             dz = zp - zone.get(3 * n + 2);
             d2 = dx * dx + dy * dy + dz * dz;
             if (d2 <= Math.pow(BioX.solv_rad,2.0))
             {
                flag = true;
             }
          }
          if (!flag)
          {
             status = "!zne";
             return;
          }
       }
       
       for (int n=1; n <= numAtoms; n++)
       {
             if (n != n1 && n != n2)
             {
                dx = coords.get(3 * n) - xp;
                dy = coords.get(3 * n + 1) - yp;
                dz = coords.get(3 * n + 2) - zp;
                d2 = dx * dx + dy * dy + dz * dz;
                
                // Limits are squared distances. 11.296321 is 3.361 squared. The order of the tests
                // matters: names and type codes are checked before the first letter of the name.
                if (arnam.get(3*n).equals("ZN2+"))
                   d2min = 11.296321;
                else if (arnam.get(3*n).equals("CA2+"))
                   d2min = 3.75*3.75;
                else if (arnam.get(3*n).equals("MG2+"))
                   d2min = 3.45*3.45;
                else if (arnum.get(14 * n + 6) >  0)
                {
                   int nd = nd_sav.get(n);
                   
                   if (arnam.get(3*nd).charAt(0) == 'O')
                   {
                      // hbfac scales the distance before squaring. For example, hbfac 0.9 gives
                      // (0.9*1.79)^2 = 2.595.
                      d2min = Math.pow(hbfac * 1.79,2.0);
                   }
                   else if (arnam.get(3*nd).charAt(0) == 'N')
                   {
                      d2min = Math.pow(hbfac * 1.867,2.0);
                   }
                   else if (arnam.get(3*nd).charAt(0) == 'S')
                   {
                      d2min = Math.pow(hbfac * 2.09,2.0);
                   }
                   
                }
                else if (arnum.get(14 * n + 6) == -2)
                   d2min = Math.pow(hbfac * 2.75,2.0);
                else if (arnum.get(14 * n + 6) == -4)
                   d2min = Math.pow(hbfac * 2.85,2.0);
                else if (arnum.get(14 * n + 6) == -8)
                   d2min = Math.pow(hbfac * 3.5,2.0);
                else if (arnam.get(3*n).charAt(0) == 'O')
                   d2min = Math.pow(hbfac * 2.75,2.0);
                else if (arnam.get(3*n).charAt(0) == 'N')
                   d2min = Math.pow(hbfac * 2.877,2.0);
                else if (arnam.get(3*n).charAt(0) == 'S')
                   d2min = Math.pow(hbfac * 3.424,2.0);
                else if (arnum.get(14 * n + 6) == 0)
                   d2min = Math.pow(vdwfac * 3.593,2.0);
                else
                   BioX.logText.append(" Unknown error in <cavity_scan>");
                
                if (d2 < d2min)
                {
                   status = "ster";
                   return;
                }   
             }               
       }
       
    }
    
    /**
     * Appends one water as atoms O, H1, H2 after numAtoms, with its oxygen at (xp, yp, zp). All
     * three atoms get residue number nreslst+1 and the same new highestResNum.
     */
    private static void wat_trs(double xp, double yp, double zp)
    {
       double[][] watcrd = new double[4][4];
       double[][] watori = new double[4][4];
       
       watori[1][1] = 0.00000;
       watori[1][2] = 0.00000;
       watori[1][3] = 0.00000;
       watori[2][1] = -0.86018;
       watori[2][2] = -0.17240;
       watori[2][3] = 0.38985;
       watori[3][1] = 0.01842;
       watori[3][2] = 0.95088;
       watori[3][3] = -0.13074;
       
       // Read before numAtoms grows, so this is the residue of the atom that was last before the
       // water.
       int nreslst = arnum.get(14 * numAtoms+1);
       
       // watori[1] is the origin, so this is a pure translation that puts the oxygen on the given
       // point.
       double tx = xp - watori[ 1][1];
       double ty = yp - watori[ 1][2];
       double tz = zp - watori[ 1][3];
       for (int n=1; n <= 3; n ++)
       {
          watcrd[ n][1] = watori[ n][1] + tx;
          watcrd[ n][2] = watori[ n][2] + ty;
          watcrd[ n][3] = watori[ n][3] + tz;
       }
  
      highestResNum++;
      numAtoms++;
      coords.put(3 * (numAtoms), watcrd[ 1][1]);
      coords.put(3 * (numAtoms) + 1, watcrd[ 1][2]);
      coords.put(3 * (numAtoms) + 2, watcrd[ 1][3]);
      // Slot 0 is first set to numAtoms-1 and then incremented, so it ends equal to numAtoms.
      arnum.put(14 * numAtoms + 0, numAtoms - 1);
      arnam.put(3 * numAtoms, "OW");
      arnam.put(3 * numAtoms + 1, "WAT");
      arnam.put(3 * numAtoms + 2, "O");

      arnum.put(14 * numAtoms + 0, arnum.get(14 * numAtoms)+1);
      arnum.put(14 * numAtoms + 1, nreslst+1);
      arnum.put(14 * numAtoms + 13, highestResNum);
      // The charges -0.60 + 0.30 + 0.30 sum to zero.
      charge.put(numAtoms, -0.60);
      arrad.put(numAtoms, 1.65);
      // %4d pads to four columns. Residue numbers above 9999 widen the label.
      arlab.put(numAtoms, String.format(" O   WAT  %4d ",nreslst+1));
            
      numAtoms++;
      coords.put(3 * (numAtoms), watcrd[ 2][1]);
      coords.put(3 * (numAtoms) + 1, watcrd[ 2][2]);
      coords.put(3 * (numAtoms) + 2, watcrd[ 2][3]);
      arnum.put(14 * numAtoms + 0, numAtoms - 1);
      arnam.put(3 * numAtoms, "HW");
      arnam.put(3 * numAtoms + 1, "WAT");
      arnam.put(3 * numAtoms + 2, "H1");
      
      arnum.put(14 * numAtoms + 0, arnum.get(14 * numAtoms)+1);
      arnum.put(14 * numAtoms + 1, nreslst+1);
      arnum.put(14 * numAtoms + 13, highestResNum);
      charge.put(numAtoms, 0.30);
      arrad.put(numAtoms, 1.00);
      arlab.put(numAtoms, String.format(" H1  WAT  %4d ",nreslst+1));
      
      numAtoms++;
      coords.put(3 * (numAtoms), watcrd[ 3][1]);
      coords.put(3 * (numAtoms) + 1, watcrd[ 3][2]);
      coords.put(3 * (numAtoms) + 2, watcrd[ 3][3]);
      arnum.put(14 * numAtoms + 0, numAtoms - 1);
      arnam.put(3 * numAtoms, "HW");
      arnam.put(3 * numAtoms + 1, "WAT");
      arnam.put(3 * numAtoms + 2, "H2");

      arnum.put(14 * numAtoms + 0, arnum.get(14 * numAtoms)+1);
      arnum.put(14 * numAtoms + 1, nreslst+1);
      arnum.put(14 * numAtoms + 13, highestResNum);
      charge.put(numAtoms, 0.30);
      arrad.put(numAtoms, 1.00);
      arlab.put(numAtoms, String.format(" H2  WAT  %4d ",nreslst+1));
    }

    /**
     * Expects the last three atoms to be the O, H1 and H2 just added by wat_trs. Appends three
     * points 2.75 away.
     */
    private static void wat_lp()
    {
       dx=2.75; ax=109.4; tx=116.8;externCoord1(numAtoms,numAtoms-1,numAtoms-2);
       numAtoms++;
       coords.put(3 * numAtoms, xnew);
       coords.put(3 * numAtoms + 1, ynew);
       coords.put(3 * numAtoms + 2, znew);
       
       // numAtoms has already grown, so this call references (first new point, H2, H1) and the
       // next references (second point, first point, H2).
       dx=2.75; ax=109.4; tx=-116.8;externCoord1(numAtoms,numAtoms-1,numAtoms-2);
       numAtoms++;
       coords.put(3 * numAtoms, xnew);
       coords.put(3 * numAtoms + 1, ynew);
       coords.put(3 * numAtoms + 2, znew);
       
       dx=2.75; ax=127.75; tx=180.0;externCoord1(numAtoms,numAtoms-1,numAtoms-2);
       numAtoms++;
       coords.put(3 * numAtoms, xnew);
       coords.put(3 * numAtoms + 1, ynew);
       coords.put(3 * numAtoms + 2, znew);      
    }

}
