/**
 * Growable double list of Solvate (see DynDouble).
 */
public class DynCoords extends DynDouble {
}
