/*
 * Shows the local records for the level and race type picked in two spinners, with list settings
 * read from the stored ad units. onCreate sets this activity as the listener of both spinners and
 * starts a background task that builds a DrtMain and loads its ad units from local storage. On the
 * main thread, that result is stored in drtMain and the list is bound. After that, each spinner
 * selection rebinds the list; until then drtMain is null and showRecords returns without doing
 * anything.
 */
package com.dordarel;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.List;

/**
 * The levels screen: lists the local records of the chosen level and race type.
 */
public class ActivityLevels extends Activity implements AdapterView.OnItemSelectedListener {
    /**
     * Null until the onCreate task finishes; showRecords returns at once while it is null.
     */
    private DrtMain drtMain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_levels);
        ((Spinner) findViewById(R.id.spLevel)).setOnItemSelectedListener(this);
        ((Spinner) findViewById(R.id.spRaceType)).setOnItemSelectedListener(this);
        // Building DrtMain and loading the units run in doInBackground, off the main thread;
        // onPostExecute then hands the result back on the main thread.
        new AsyncTask<Void, Void, DrtMain>() {
            @Override
            protected DrtMain doInBackground(Void... args) {
                DrtMain main = new DrtMain(ActivityLevels.this);
                main.AdUnitGetFromLocalResources();
                return main;
            }

            @Override
            protected void onPostExecute(DrtMain main) {
                // Assigned before showRecords runs, so this first call binds the list even if the
                // spinners fired earlier while drtMain was still null.
                drtMain = main;
                showRecords();
            }
        }.execute();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Both spinners share this listener, so a change to either one rebinds the whole list.
        showRecords();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Binds the records of the chosen level and race type, with the ad settings of the units.
     */
    @SuppressWarnings("unchecked")
    private void showRecords() {
        if (drtMain == null) {
            return;
        }
        // The level spinner's items must be integer strings, or parseInt throws.
        int level = Integer.parseInt(((Spinner) findViewById(R.id.spLevel)).getSelectedItem().toString());
        String raceType = ((Spinner) findViewById(R.id.spRaceType)).getSelectedItem().toString();
        // The result field of the GetRecords wrapper is cast to a record list without a check; the
        // annotation on the method silences that warning.
        List<DrtRecord> records = (List<DrtRecord>) drtMain.GetRecords(level, raceType).result;
        // Each unit lookup passes a default that applies when no such unit is stored. The position
        // default "0" is parsed as an int, so a stored value that is not a number would throw
        // here.
        AdUnits units = drtMain.adUnits;
        ((ListView) findViewById(R.id.lvRecords)).setAdapter(new BinderData(this, records,
                units.GetUnitState("drt4x4_showDiscount", false),
                units.GetUnitState("drt4x4_adMobNative", false),
                units.GetUnitValue("drt4x4_adMobNativeUnitId", ""),
                units.GetUnitValue("drt4x4_adMobNativeVendor", "ADMOB"),
                Integer.parseInt(units.GetUnitValue("drt4x4_adMobNativePosition", "0"))));
    }
}
