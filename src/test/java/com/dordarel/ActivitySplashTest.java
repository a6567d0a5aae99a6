/*
 * Checks the splash screen. It loads records and ad units from the services, fills the progress
 * bar, sets the StartApp ids only when the units name that vendor, then opens the levels screen
 * and finishes. With the services down, it shows an error and a refresh button that loads again.
 * It also checks the data sync in DrtMain's constructor: the installation id is kept across
 * instances, and records are replaced only when the service reports a higher data version.
 * Background tasks wait on a paused executor until finishTasks runs them.
 */
package com.dordarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.startapp.android.publish.StartAppSDK;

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
public class ActivitySplashTest {
    private final PausedExecutorService executor = new PausedExecutorService();
    /**
     * Tells tearDown whether this test started the services, since the error test begins with them
     * down.
     */
    private boolean serviceUp;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // The StartAppSDK fields are static and outlive a test; clearing them means a null later
        // proves this run left them unset.
        StartAppSDK.developerId = null;
        StartAppSDK.appId = null;
        // The version and answers are static too; resetting them keeps the raised version from the
        // sync test from leaking into other tests.
        StubServices.version = 1;
        StubServices.answers.clear();
    }

    @After
    public void tearDown() {
        if (serviceUp) {
            StubServices.stop();
        }
        executor.shutdown();
    }

    private void startService() throws Exception {
        StubServices.start();
        serviceUp = true;
    }

    private void finishTasks() {
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String status(ActivitySplash splash) {
        return ((TextView) splash.findViewById(R.id.tvStatus)).getText().toString();
    }

    private static void assertStartedLevels(ActivitySplash splash) {
        // getNextStartedActivity takes the intent off the queue, so each started activity can be
        // read only once.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityLevels.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loadsRecordsAndAdUnitsThenOpensLevels() throws Exception {
        startService();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Right after setup the load has only been queued, so the loading message is still
        // showing.
        assertEquals(splash.getString(R.string.LoadingDatabaseMessage), status(splash));

        finishTasks();

        assertEquals(100, ((ProgressBar) splash.findViewById(R.id.activity_splash_progress_bar)).getProgress());
        assertStartedLevels(splash);
        DrtDataSource dataSource = new DrtDataSource(splash);
        // Seven records and eight units are what the service answers for records/getlist and
        // units/get.
        assertEquals(7, dataSource.getRecordsCount());
        assertEquals(8, dataSource.getAdUnits().size());
        dataSource.close();
        assertEquals("100000001", StartAppSDK.developerId);
        assertEquals("200000001", StartAppSDK.appId);
    }

    @Test
    public void startAppIsNotInitialisedWithoutStartupVendor() throws Exception {
        startService();
        // Overrides units/get with a single unit naming ADMOB as the banner vendor, so StartApp is
        // expected to stay uninitialised.
        StubServices.answers.put("units/get",
                "[{\"unit_id\": 1, \"unit_name\": \"drt4x4_addMobBannerVendor\", \"unit_value\": \"ADMOB\"}]");
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        finishTasks();

        assertStartedLevels(splash);
        assertNull(StartAppSDK.developerId);
    }

    @Test
    public void showsErrorWhenServiceIsDownAndRefreshLoadsAgain() throws Exception {
        // The services are not started, so the load fails and the screen ends in its error state.
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        finishTasks();

        assertEquals(0, ((ProgressBar) splash.findViewById(R.id.activity_splash_progress_bar)).getProgress());
        assertEquals(splash.getString(R.string.ConnectioErrorMsgListActivity), status(splash));
        View refresh = splash.findViewById(R.id.bRefresh);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.progressBarInfinite).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());

        startService();
        // The click restarts the load at once: the loading text shows and the button hides before
        // the new task has even run.
        refresh.performClick();
        assertEquals(splash.getString(R.string.LoadingDatabaseMessage), status(splash));
        assertEquals(View.GONE, refresh.getVisibility());
        finishTasks();

        assertStartedLevels(splash);
    }

    @Test
    public void syncReplacesRecordsOnlyForHigherRemoteVersion() throws Exception {
        startService();
        Application app = RuntimeEnvironment.getApplication();
        DrtMain first = new DrtMain(app);
        // A random UUID string is 36 characters, as DrtMiscellaneous.getUUID gives.
        assertEquals(36, first.installationId.length());
        assertEquals(1, first.appDataVersion);

        // A record that exists only locally; a DrtMain seeing the same remote version must keep
        // it, which takes the count from 7 to 8.
        DrtRecord stale = new DrtRecord();
        stale.record_key = "stale";
        stale.race_type = "1/4";
        DrtDataSource dataSource = new DrtDataSource(app);
        dataSource.addRecord(stale);
        dataSource.close();

        DrtMain same = new DrtMain(app);
        assertEquals(first.installationId, same.installationId);
        dataSource = new DrtDataSource(app);
        assertEquals(8, dataSource.getRecordsCount());
        dataSource.close();

        // With version 2, the next constructor is expected to replace the table with the seven
        // service records, which drops stale, and to store version 2.
        StubServices.version = 2;
        DrtMain higher = new DrtMain(app);
        dataSource = new DrtDataSource(app);
        assertEquals(7, dataSource.getRecordsCount());
        assertEquals(2, dataSource.getDataVersion());
        dataSource.close();
        assertEquals(2, higher.appDataVersion);
    }
}
