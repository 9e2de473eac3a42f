////////////////////////////////////////////////
//    CLASS: Contact
////////////////////////////////////////////////

public class Contact {
  /**
   * Plain package-access record with no constructor; unset ints read 0 and doubles 0.0.
   */
  int atn; // atom number
  int hb;  // H-bond, atom number, atom 2
  double dist;
  double ang;
  double tors;
  int cont; // contact
}
