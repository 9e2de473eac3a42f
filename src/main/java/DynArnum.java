/**
 * Growable int list of Solvate (see DynInt).
 */
public class DynArnum extends DynInt {
}
