/*
 * Plain record for one ad unit: its id, name, value and on/off state.
 */
package com.dordarel;

public class AdUnit {
	public int      unit_id;
	public String   unit_name;
	public String   unit_value;
	public boolean  unit_state;
}
