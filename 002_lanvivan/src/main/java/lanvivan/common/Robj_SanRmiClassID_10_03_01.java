/*
 * Consecutive integer IDs, from 0x10030100, each named after the interface it stands for.
 */
package lanvivan.common;

public interface Robj_SanRmiClassID_10_03_01 {
	int Robj_interface_RJiHUR1DataVolEx = 0x10030100;
	int Robj_interface_RJiHURdelete1Pair = 0x10030101;
	int Robj_interface_RJiHURdeletePairs = 0x10030102;
}
