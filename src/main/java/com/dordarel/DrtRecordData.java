/*
 * Parses one record's detail JSON into key, level, race type, start rpm, time, tuning integers,
 * upgrade groups and timed events. A failure in the main parse sets hasErrors instead of throwing.
 * DrtMain's record-key lookup checks that flag before caching a reply.
 */
package com.dordarel;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrtRecordData {

    public String result_key;
    public String result_race_type;
    public int result_level;
    public int result_start_rpm;
    public int result_tune_nt;
    public int result_tune_g1;
    public int result_tune_g2;
    public int result_tune_g5;
    public int result_tune_g6;
    public int result_tune_g3;
    public int result_tune_g4;
    public int result_tune_g7;
    public int result_tune_fd;
    public int result_tune_n2o;
    public int result_time;
    public String result_upgrades;
    public List<DrtUpgrade> result_upgrades_list;
    public List<DrtRecordDataEvent> events;

    public boolean hasErrors=false;

    public DrtRecordData(){
        hasErrors=false;
        events = new ArrayList<>();
    }

    /**
     * JSONData must not be null, because length() is called outside the try. An empty string skips
     * parsing and leaves every field at its default with hasErrors false. getInt and getString
     * throw on a missing key, so one absent field aborts the rest and keeps the fields already
     * set.
     */
    public DrtRecordData(String JSONData) {
        events = new ArrayList<>();

        if (JSONData.length()>0){
            try {
                JSONObject jObject  = new JSONObject(JSONData);

                result_key = jObject.getString( "result_key");

                result_level = jObject.getInt( "result_level");
                result_race_type = jObject.getString( "result_race_type");
                result_start_rpm= jObject.getInt( "result_start_rpm");

                result_time = jObject.getInt( "result_time");

                result_tune_fd = jObject.getInt( "result_tune_fd");
                result_tune_g1 = jObject.getInt( "result_tune_g1");
                result_tune_g2 = jObject.getInt( "result_tune_g2");
                result_tune_g3 = jObject.getInt( "result_tune_g3");
                result_tune_g4 = jObject.getInt( "result_tune_g4");
                result_tune_g5 = jObject.getInt( "result_tune_g5");
                result_tune_g6 = jObject.getInt( "result_tune_g6");
                result_tune_g7 = jObject.getInt( "result_tune_g7");
                result_tune_n2o= jObject.getInt( "result_tune_n2o");
                result_tune_nt = jObject.getInt( "result_tune_nt");
                result_upgrades= jObject.getString( "result_upgrades");

                result_upgrades_list = new ArrayList<>();
                try {
                    // Each dash-separated group becomes one DrtUpgrade holding one string per
                    // character. Example: "12-3" gives Data ["1","2"] and ["3"], while "1--3"
                    // gives an empty middle group. Failures here are only logged and do not set
                    // hasErrors.
                    String[] upgrades = result_upgrades.split("-");

                    for (int i=0; i< upgrades.length;i++){
                        DrtUpgrade upgrade = new DrtUpgrade();
                        if(upgrades[i].length()>0){
                            for (int j=0; j< upgrades[i].length();j++){
                                upgrade.Data.add( String.valueOf(upgrades[i].charAt(j)) );
                            }
                        }
                        result_upgrades_list.add(upgrade);
                    }

                }catch (Exception ex){
                    Log.e("ERROR", "Upgrade parse:", ex);
                }

                // Events come from the array under the key "event", and each element needs
                // event_time and event_type.
                JSONArray jEvents = jObject.getJSONArray( "event");

                for(int i=0; i<jEvents.length(); i ++){
                    JSONObject obj = jEvents.getJSONObject(i);
                    DrtRecordDataEvent event = new DrtRecordDataEvent();
                    event.event_time = obj.getInt("event_time");
                    event.event_type = obj.getString("event_type");
                    events.add(event);
                }
            }catch (Exception e){
               hasErrors = true;
            }
        }
    }
}
