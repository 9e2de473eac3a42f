/**
 * Growable double list of Solvate (see DynDouble).
 */
public class DynArrad extends DynDouble {
}
