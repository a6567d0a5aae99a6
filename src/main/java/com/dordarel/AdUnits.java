/*
 * Wraps a list of AdUnit records and offers lookups by id or by name. Each lookup falls back to
 * the caller's default when the list is null, empty or has no match, and the first matching unit
 * wins.
 */
package com.dordarel;

import java.util.ArrayList;
import java.util.List;

public class AdUnits {
	public List<AdUnit>units;
	public AdUnits(){
		units=new ArrayList<AdUnit>();
	}
	public AdUnits(List<AdUnit>adunits){
		units=adunits;
	}
	public boolean GetUnitState(int unit_id, boolean default_value){
		boolean bReturn=default_value;
		if(this.units==null||this.units.size()<=0)return default_value;
		for(AdUnit unit:this.units){
			if(unit.unit_id==unit_id){
				bReturn=unit.unit_state;
				break;
			}
		}
		return bReturn;
	}
	
	public boolean GetUnitState(String unit_name, boolean default_value){
		boolean bReturn=default_value;
		if(this.units==null||this.units.size()<=0)return default_value;
		for(AdUnit unit:this.units){
			// The match calls equals on each stored name, so every unit in the list needs a
			// non-null unit_name.
			if(unit.unit_name.equals(unit_name)){
				bReturn=unit.unit_state;
				break;
			}
		}
		return bReturn;
	}
	public String GetUnitValue(String unit_name, String default_value){
		String sReturn=default_value;
		if(this.units==null||this.units.size()<=0)return default_value;
		for(AdUnit unit:this.units){
			if(unit.unit_name.equals(unit_name)){
				sReturn=unit.unit_value;
				break;
			}
		}
		return sReturn;
	}
		
}
