/*
 * One race record row, with join-derived flags, as loaded by the data source.
 */
package com.dordarel;

public class DrtRecord {
    public String record_key;
    public int record_time;
    public int record_level;
    public int car_id;
    public String car_name;
    public String race_type;
    public int record_payment_type;
    public int hasData;
    public int purchase_id;
    public boolean record_new;
    public boolean record_best_seller;

    public boolean HasPurchased(){
        // True when purchase_id is nonzero. getRecords sets it from the presence of stored record
        // data.
        return purchase_id!=0;
    }
}
