/**
 * Pairs a fixed array of 100 Atom slots with an int ringSize.
 */
public class RingList {

Atom list[] = new Atom[100];
int ringSize;

}
