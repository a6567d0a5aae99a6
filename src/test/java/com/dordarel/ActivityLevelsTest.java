/*
 * Checks the levels screen under Robolectric: which records are listed for each level and race
 * type, how a row shows its tier, discount, new and purchased marks and car image, and where the
 * ad row goes according to the stored ad units. AsyncTasks queue on a paused executor, so every
 * test calls finishTasks after opening the screen; that runs the load and delivers its result on
 * the main looper. setUp starts the services fresh and fetches the ad units into the database
 * before each test, and units() can then replace that table.
 */
package com.dordarel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.StubServices;

@RunWith(RobolectricTestRunner.class)
public class ActivityLevelsTest {
    /**
     * Paused, so queued tasks run only when finishTasks calls runAll, which lets a test check the
     * screen before and after the load.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Must happen before any activity starts an AsyncTask, so that its task lands on the
        // paused executor.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // The answers map is static, so overrides left by an earlier test are cleared first.
        StubServices.answers.clear();
        StubServices.start();
        // Fills the ad units table from the service, so the screen reads the units that the first
        // two tests expect.
        new DrtMain(app).GetAdUnits();
    }

    @After
    public void tearDown() {
        // Closes the service sockets so the next setUp can open the same ports again.
        StubServices.stop();
        executor.shutdown();
    }

    private void finishTasks() {
        // runAll runs the queued doInBackground work, and idling then delivers its onPostExecute
        // on the main looper; in the other order, the idle would find nothing posted yet.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityLevels open() {
        // setup() takes the activity through create, start and resume, so its load task is already
        // queued when finishTasks runs.
        ActivityLevels levels = Robolectric.buildActivity(ActivityLevels.class).setup().get();
        finishTasks();
        return levels;
    }

    /**
     * The arguments are spinner positions, not level or race type values; idling lets the
     * selection callbacks rebind the list.
     */
    private void choose(ActivityLevels levels, int level, int raceType) {
        ((Spinner) levels.findViewById(R.id.spLevel)).setSelection(level);
        ((Spinner) levels.findViewById(R.id.spRaceType)).setSelection(raceType);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(ActivityLevels levels, int position) {
        ListView list = levels.findViewById(R.id.lvRecords);
        // A child index of the laid-out list, which matches the adapter position only while the
        // list sits at its top.
        return list.getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int count(ActivityLevels levels) {
        ListAdapter adapter = ((ListView) levels.findViewById(R.id.lvRecords)).getAdapter();
        // A list with no adapter yet counts as zero rows.
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * Takes name and value pairs. A unit's state is true only for the value "1", and its id is the
     * pair's array index, so units("a", "1", "b", "0") stores id 0 as on and id 2 as off.
     */
    private void units(String... namesAndValues) {
        List<AdUnit> list = new ArrayList<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            AdUnit unit = new AdUnit();
            unit.unit_id = i;
            unit.unit_name = namesAndValues[i];
            unit.unit_value = namesAndValues[i + 1];
            unit.unit_state = unit.unit_value.equals("1");
            list.add(unit);
        }
        DrtDataSource dataSource = new DrtDataSource(app);
        // Flushing first replaces the whole table, so any unit not listed here falls back to the
        // screen's default.
        dataSource.flushUnits();
        dataSource.addUnits(list);
        dataSource.close();
    }

    @Test
    public void listsRecordsOfChosenLevelAndRaceTypeByTime() {
        ActivityLevels levels = open();

        // level 1, 1/4: three records by time, the ad row at position 2 as the units say
        assertEquals(3, count(levels));
        assertEquals("Viper R", text(row(levels, 0), R.id.tvCity));
        assertEquals("9.875 s", text(row(levels, 0), R.id.tvCondition));
        assertEquals("Falcon GT", text(row(levels, 1), R.id.tvCity));
        // The third row is still counted among the rows, but its ad layout is expected to be
        // hidden.
        assertEquals(View.GONE, row(levels, 2).findViewById(R.id.AdLayout).getVisibility());

        // Position 1 in both spinners; the two records come back fastest first, 14.770 s before
        // Viper R.
        choose(levels, 1, 1);
        assertEquals(2, count(levels));
        assertEquals("Storm X", text(row(levels, 0), R.id.tvCity));
        assertEquals("14.770 s", text(row(levels, 0), R.id.tvCondition));
        assertEquals("Viper R", text(row(levels, 1), R.id.tvCity));

        // A level and race type with no records binds an empty list.
        choose(levels, 2, 0);
        assertEquals(0, count(levels));
    }

    @Test
    public void rowShowsTierDiscountAndMarks() {
        // Fetches the data of record k1h01 before the screen opens, and fails early if that fetch
        // reports an error.
        assertEquals(false, new DrtMain(app).GetRecordData("k1h01").hasError);
        ActivityLevels levels = open();

        View pro = row(levels, 0);
        assertEquals("Pro", text(pro, R.id.tvPrice));
        assertEquals("30%", text(pro, R.id.tvDiscountPercent));
        assertEquals(View.GONE, pro.findViewById(R.id.tvNew).getVisibility());
        assertEquals(View.GONE, pro.findViewById(R.id.ivPurchased).getVisibility());
        // A row whose record has no car image of its own is expected to show car_default.
        assertEquals(R.drawable.car_default, drawable(pro));
        View free = row(levels, 1);
        assertEquals("Free", text(free, R.id.tvPrice));
        assertEquals(View.GONE, free.findViewById(R.id.rlDiscount).getVisibility());

        choose(levels, 0, 1);
        View champion = row(levels, 0);
        assertEquals("Champion", text(champion, R.id.tvPrice));
        // The Champion tier is also checked by the colour of its text.
        assertEquals(0xffffff74, ((TextView) champion.findViewById(R.id.tvPrice)).getCurrentTextColor());
        assertEquals("80%", text(champion, R.id.tvDiscountPercent));
        assertEquals(View.VISIBLE, champion.findViewById(R.id.rlDiscount).getVisibility());
        assertEquals(View.VISIBLE, champion.findViewById(R.id.tvNew).getVisibility());
        assertEquals(View.VISIBLE, champion.findViewById(R.id.ivPurchased).getVisibility());
        assertEquals(R.drawable.car1, drawable(champion));
    }

    /**
     * Reads which drawable resource the row image was created from, through its Robolectric
     * shadow.
     */
    private static int drawable(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.list_image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void adRowOnlyWhereAndWhenUnitsSay() {
        // Native ads off, position 2, discount off: row 2 is a record, and the discount boxes are
        // hidden.
        units("drt4x4_adMobNative", "0", "drt4x4_adMobNativePosition", "2", "drt4x4_showDiscount", "0");
        ActivityLevels levels = open();
        assertEquals("Storm X", text(row(levels, 2), R.id.tvCity));
        assertEquals(View.GONE, row(levels, 0).findViewById(R.id.rlDiscount).getVisibility());

        // This call replaces the whole table, so the position unit is gone and its default 0
        // applies: the ad row comes first, and it has no tvCity.
        units("drt4x4_adMobNative", "1", "drt4x4_adMobNativeVendor", "STARTUP");
        // A new activity is needed because the units are read only once, in the task that onCreate
        // starts.
        levels = open();
        View ad = row(levels, 0);
        assertEquals(null, ad.findViewById(R.id.tvCity));
        assertEquals(View.GONE, ad.findViewById(R.id.rl_StartAppBanner).getVisibility());
        assertEquals("Falcon GT", text(row(levels, 1), R.id.tvCity));
    }
}
