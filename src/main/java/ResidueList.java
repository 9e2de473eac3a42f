/**
 * Holds the chain type and the first and last residue numbers.
 */
public class ResidueList {

String chainType = ""; // what chain is it?
int chainStart = 0; // what is the first residue on the list and the last
int chainEnd = 0;

}
