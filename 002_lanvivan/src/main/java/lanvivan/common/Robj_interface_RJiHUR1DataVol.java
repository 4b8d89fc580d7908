package lanvivan.common;

/**
 * The base data volume, taken as P-VOL and S-VOL by Robj_interface_RJiHURdelete1Pair and extended
 * by Robj_interface_RJiHUR1DataVolEx.
 */
public interface Robj_interface_RJiHUR1DataVol {
}
