/*
 * Checks DrtMain and its data classes against the running services. The tests cover ad units
 * replacing the local table and their lookups by id and name with defaults; record data being
 * fetched, parsed and then served from the database; JSON and connection errors; purchases; the
 * car list; and the database schema, including an upgrade from version 5. setUp starts the
 * services and builds a DrtMain for each test, and tearDown stops them. Several tests stop the
 * services midway to show that a later call is answered from the database.
 */
package com.dordarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServices;

@RunWith(RobolectricTestRunner.class)
public class DrtMainTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new instance per test, built after the services are up.
     */
    private DrtMain drtMain;

    @Before
    public void setUp() throws Exception {
        StubServices.answers.clear();
        StubServices.start();
        drtMain = new DrtMain(app);
    }

    @After
    public void tearDown() {
        StubServices.stop();
    }

    private static AdUnit unit(int id, String name, String value) {
        AdUnit unit = new AdUnit();
        unit.unit_id = id;
        unit.unit_name = name;
        unit.unit_value = value;
        // State is true only for the value "1".
        unit.unit_state = value.equals("1");
        return unit;
    }

    @Test
    public void adUnitsReplaceTheTableAndAreLookedUp() {
        DrtDataSource dataSource = new DrtDataSource(app);
        // A unit that the service does not send; GetAdUnits is expected to drop it when it
        // replaces the table.
        dataSource.addUnit(unit(99, "old_unit", "1"));
        dataSource.close();

        assertFalse(drtMain.GetAdUnits().hasError);
        // Cleared so that the lookups below come only from what AdUnitGetFromLocalResources reads
        // back from the database.
        drtMain.adUnits = null;
        drtMain.AdUnitGetFromLocalResources();
        AdUnits units = drtMain.adUnits;
        assertEquals(8, units.units.size());
        assertTrue(units.GetUnitState(1, false));
        assertTrue(units.GetUnitState("drt4x4_adMobNative", false));
        assertEquals("STARTUP", units.GetUnitValue("drt4x4_addMobBannerVendor", "ADMOB"));
        // The old unit is gone, so lookups by its id or name fall back to the default passed in.
        assertFalse(units.GetUnitState(99, false));
        assertTrue(units.GetUnitState("old_unit", true));
        assertEquals("ADMOB", units.GetUnitValue("old_unit", "ADMOB"));

        // Two units with the same id and name: the first one is expected to win for both state and
        // value.
        AdUnits twice = new AdUnits(Arrays.asList(unit(1, "a", "1"), unit(1, "a", "0")));
        assertTrue(twice.GetUnitState(1, false));
        assertTrue(twice.GetUnitState("a", false));
        assertEquals("1", twice.GetUnitValue("a", ""));
        // An empty AdUnits returns every default unchanged.
        assertTrue(new AdUnits().GetUnitState("a", true));
        assertTrue(new AdUnits().GetUnitState(1, true));
        assertEquals("x", new AdUnits().GetUnitValue("a", "x"));
    }

    /** The databases that are open now, to see that each call closes the one it opened. */
    private static int openDatabases() {
        // getActiveDatabases is reached by reflection; the list can hold closed databases, so only
        // the open ones are counted.
        List<SQLiteDatabase> active = ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases");
        int open = 0;
        for (SQLiteDatabase db : active) {
            open += db.isOpen() ? 1 : 0;
        }
        return open;
    }

    @Test
    public void recordDataIsFetchedOnceParsedAndKept() {
        // Comparing the open count before and after the call shows that GetRecordData closes
        // whatever database it opened.
        int open = openDatabases();
        DrtMainResult fetched = drtMain.GetRecordData("k1q01");
        assertFalse(fetched.hasError);
        assertEquals(open, openDatabases());
        DrtRecordData data = (DrtRecordData) fetched.result;
        assertEquals(10523, data.result_time);
        assertEquals(410, data.result_tune_fd);
        assertEquals(3, data.result_upgrades_list.size());
        // Upgrade lists are parsed into Data string lists: three entries in the first, one in the
        // second.
        assertEquals(Arrays.asList("1", "2", "3"), data.result_upgrades_list.get(0).Data);
        assertEquals(Arrays.asList("4"), data.result_upgrades_list.get(1).Data);
        assertEquals(1200, data.events.get(1).event_time);
        assertEquals("shift", data.events.get(1).event_type);

        // With the services down, this second call can only be answered from the local copy stored
        // by the first.
        StubServices.stop();
        DrtMainResult local = drtMain.GetRecordData("k1q01");
        assertFalse(local.hasError);
        assertEquals("k1q01", ((DrtRecordData) local.result).result_key);
    }

    @Test
    public void recordDataErrors() {
        // An unparsable body is expected to give hasError with "JSON parse Error", close the
        // database, and store nothing for the key.
        StubServices.answers.put("records/getrecord", "not json");
        int open = openDatabases();
        DrtMainResult bad = drtMain.GetRecordData("k1q02");
        assertTrue(bad.hasError);
        assertEquals("JSON parse Error", bad.errorMessage);
        assertEquals(open, openDatabases());
        DrtDataSource dataSource = new DrtDataSource(app);
        assertNull(dataSource.getRecordData("k1q02"));
        dataSource.close();

        // A key that was never fetched has no local copy, so with the services stopped the call
        // fails.
        StubServices.stop();
        assertTrue(drtMain.GetRecordData("k1q03").hasError);
    }

    @Test
    public void purchaseIsRegisteredAndItsDataFetched() {
        // A known record key registers a purchase; for an unknown key the service answers purchase
        // id 0, and the call is expected to fail.
        assertFalse(drtMain.PurchaseAdd("k2q01", "gold_tune", "{\"orderId\": \"1\"}").hasError);
        assertTrue(drtMain.PurchaseAdd("unknown", "gold_tune", "{}").hasError);

        // The first purchase gets id 1 (the map size 0 plus 1), so "1" fetches its data, which is
        // then kept under the record key.
        DrtMainResult purchased = drtMain.GetRecordData("1", "k2q01");
        assertFalse(purchased.hasError);
        assertEquals(9120, ((DrtRecordData) purchased.result).result_time);
        DrtDataSource dataSource = new DrtDataSource(app);
        assertTrue(dataSource.getRecordData("k2q01").contains("\"k2q01\""));
        dataSource.close();
    }

    @Test
    public void carListAndItsErrorPath() {
        List<DrtCar> cars = drtMain.drtProxy.CarListGet();
        assertEquals(4, cars.size());
        assertEquals(4, cars.get(3).car_id);
        assertEquals("Raptor S", cars.get(3).car_name);

        // The second car has no car_name, and CarListGet is then expected to return null rather
        // than part of the list.
        StubServices.answers.put("car/getlist", "[{\"car_id\": 1, \"car_name\": \"A\"}, {\"car_id\": 2}]");
        assertNull(drtMain.drtProxy.CarListGet());
    }

    @Test
    public void versionFiveDatabaseIsUpgradedAndNewOneHasEveryTable() {
        // The database created by setUp's DrtMain must already hold all five tables.
        assertTrue(tables().containsAll(Arrays.asList("drg_records", "drg_purchase", "drg_app_info", "drg_records_data", "ad_units")));

        // Replaces the database with a version 5 one that has only drg_records and no
        // record_best_seller column, so opening DrtDataSource must upgrade it.
        app.deleteDatabase("DrtDB");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("DrtDB"), null);
        old.execSQL("CREATE TABLE drg_records (record_key VARCHAR(10), record_time INTEGER, record_level INTEGER, "
                + "car_id INTEGER, car_name VARCHAR(50), race_type VARCHAR(4), record_payment_type INTEGER, record_new INTEGER)");
        old.execSQL("INSERT INTO drg_records VALUES ('old1', 9000, 3, 1, 'Falcon GT', '1/4', 0, 1)");
        old.setVersion(5);
        old.close();

        DrtDataSource dataSource = new DrtDataSource(app);
        // The upgrade keeps the existing row.
        assertEquals(1, dataSource.getRecordsCount());
        DrtRecord record = new DrtRecord();
        record.record_key = "new1";
        record.record_level = 3;
        record.race_type = "1/4";
        record.record_time = 9500;
        record.record_best_seller = true;
        dataSource.addRecord(record);
        // old1 at 9000 is expected before new1 at 9500, and the best seller flag now round-trips
        // through the added column.
        List<DrtRecord> records = dataSource.getRecords(3, "1/4");
        assertEquals("old1", records.get(0).record_key);
        assertTrue(records.get(1).record_best_seller);
        // The ad_units table must also exist after the upgrade.
        dataSource.addUnit(unit(1, "a", "1"));
        assertEquals(1, dataSource.getAdUnits().size());
        dataSource.close();
    }

    private List<String> tables() {
        List<String> names = new ArrayList<>();
        // Lists the table names from sqlite_master through the app's own helper.
        SQLiteDatabase db = new MySQLiteHelper(app).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return names;
    }
}
