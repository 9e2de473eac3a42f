/**
 * One possible bond partner (atom name) of a receptor atom type, linked into a list.
 */
public class BondPartner {
	BondPartner next;
	String name;
}
