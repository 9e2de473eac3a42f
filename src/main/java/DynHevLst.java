/**
 * Growable int list of Solvate (see DynInt).
 */
public class DynHevLst extends DynInt {
}
