/*
 * Plain holder for a purchase's id, record key, stored data, car and race details.
 */
package com.dordarel;

public class DrtPurchase {
    public String purchase_id;
    public String record_key;
    public String record_data;
    public String car_name;
    public int car_id;
    public int result_level;
    public int record_time;
    public String race_type;
}
