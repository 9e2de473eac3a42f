/**
 * Growable int list of Solvate (see DynInt).
 */
public class DynVecCon extends DynInt {
}
