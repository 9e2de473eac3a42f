/**
 * Growable String list of Solvate (see DynString).
 */
public class DynArlab extends DynString {
}
