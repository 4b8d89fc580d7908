/*
 * Setter contract for deleting several pairs: an int flag and a list of pair entries.
 */
package lanvivan.common;

import java.util.ArrayList;

public interface Robj_interface_RJiHURdeletePairs {
	public void setFlag(int i);
	/**
	 * Raw list, so the types of its elements are not checked at compile time.
	 */
	public void setPairInfo(ArrayList pairInfoes);
}
