/**
 * Growable double list of Solvate (see DynDouble).
 */
public class DynVect extends DynDouble {
}
