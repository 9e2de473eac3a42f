/**
 * Growable int list of Solvate (see DynInt).
 */
public class DynLpvLst extends DynInt {
}
