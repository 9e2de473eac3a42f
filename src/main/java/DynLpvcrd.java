/**
 * Growable double list of Solvate (see DynDouble).
 */
public class DynLpvcrd extends DynDouble {
}
