/**
 * Growable double list of Solvate (see DynDouble).
 */
public class DynZone extends DynDouble {
}
