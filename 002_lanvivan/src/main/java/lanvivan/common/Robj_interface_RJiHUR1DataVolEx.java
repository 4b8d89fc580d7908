/*
 * Extends Robj_interface_RJiHUR1DataVol with four int setters for further volume fields.
 */
package lanvivan.common;

public interface Robj_interface_RJiHUR1DataVolEx extends Robj_interface_RJiHUR1DataVol{
	public void setCULDEV(int i);
	public void setPort(int i);
	public void setHostGroup(int i);
	public void setLun(int i);
}
