/**
 * Growable int list of Solvate (see DynInt).
 */
public class DynAngles extends DynInt {
}
