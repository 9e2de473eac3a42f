/**
 * define class HydNum
 *
 * Store atom number for attached hydrogen
 *
 */
public class HydNum {
	/**
	 * Both numbers start at 0 until the caller assigns them.
	 */
	int atNum;
	int resNum;
}
