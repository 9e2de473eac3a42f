////////////////////////////////////////////////
//    CLASS: DistArray
////////////////////////////////////////////////

public class DistArray {
  /**
   * Plain package-access record; unset fields read 0, so an unset firstAt looks like atom 0.
   */
  int anum; // atom number
  int rnum; // residue number
  int firstAt; // number of first atom in residue
  double dist;
}
