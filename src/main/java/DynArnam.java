/**
 * Growable String list of Solvate (see DynString).
 */
public class DynArnam extends DynString {
}
