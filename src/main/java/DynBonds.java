/**
 * Growable int list of Solvate (see DynInt).
 */
public class DynBonds extends DynInt {
}
