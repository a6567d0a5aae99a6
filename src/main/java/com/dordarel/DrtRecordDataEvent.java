/*
 * One timed event from a record's JSON event array.
 */
package com.dordarel;

public class DrtRecordDataEvent {
    public String event_type;
    public int event_time;
}
