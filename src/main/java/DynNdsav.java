/**
 * Growable int list of Solvate (see DynInt).
 */
public class DynNdsav extends DynInt {
}
