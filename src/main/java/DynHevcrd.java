/**
 * Growable double list of Solvate (see DynDouble).
 */
public class DynHevcrd extends DynDouble {
}
