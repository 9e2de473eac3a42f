/**
 * Growable double list of Solvate (see DynDouble).
 */
public class DynCharge extends DynDouble {
}
