/*
 * Setter-only contract that gives one pair to delete through int fields, one string and two
 * volumes.
 */
package lanvivan.common;

public interface Robj_interface_RJiHURdelete1Pair {
	public void setMirrorID (int i);
	public void setRcuSN(String str);
	public void setLdkc(int i);
	public void setModelID(int i);
	/**
	 * Accepts any base volume, including the extended one.
	 */
	public void setPvol(Robj_interface_RJiHUR1DataVol Pvol);
	public void setSvol(Robj_interface_RJiHUR1DataVol Svol);
	public void setVolType(int i);
	public void setMode(int i);
	public void setRange(int i);
}
