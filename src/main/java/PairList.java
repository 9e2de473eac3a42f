/********************************************************************************
*****		pair list structure missing geometry atoms							*****
********************************************************************************/
public class  PairList {

	/**
	 * Two atom numbers, both 0 until assigned.
	 */
	int nat1;
	int nat2;
}
