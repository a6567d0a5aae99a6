/*
 * Holds upgrade data strings in a list that starts empty.
 */
package com.dordarel;

import java.util.ArrayList;
import java.util.List;

public class DrtUpgrade
{
	// Upgrade data entries
	public List<String> Data;
	
	public DrtUpgrade()
	{
		this.Data = new ArrayList<String>();
	}
}
