/*
 * Plain record pairing a car id with its display name.
 */
package com.dordarel;

public class DrtCar 
{
	public int car_id;
	public String car_name;
}
