/**
 * Growable int list of Solvate (see DynInt).
 */
public class DynHpvLst extends DynInt {
}
