/*
 * Drives the app from the splash screen to the levels screen and prints what each one shows,
 * instead of asserting. It prints the splash status and progress and the activity it starts, then
 * the levels spinner choices and every row, marking ad rows and the NEW and purchased flags.
 * Background tasks wait on a paused executor, and finishTasks runs them and then the main looper.
 */
package com.dordarel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.StubServices;

/**
 * Runs the app in Robolectric against the stand-in services and prints what each screen shows:
 * mvn -B test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    /**
     * Holds the app's AsyncTasks until finishTasks runs them.
     */
    private final PausedExecutorService executor = new PausedExecutorService();

    private void finishTasks() {
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // A row without that view prints an empty string instead of failing.
        return view == null ? "" : view.getText().toString();
    }

    private static String mark(View row, int id, String label) {
        // Empty for hidden or gone views; otherwise a space and the label.
        return row.findViewById(id).getVisibility() == View.VISIBLE ? " " + label : "";
    }

    @Test
    public void run() throws Exception {
        // Set before any activity starts, so that its tasks queue on this executor.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        StubServices.start();
        try {
            ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
            // The decor view spans the whole window, so tvStatus can be looked up from it.
            System.out.println("Splash: " + text(splash.getWindow().getDecorView(), R.id.tvStatus));
            finishTasks();
            Intent next = shadowOf(splash).getNextStartedActivity();
            System.out.println("Splash: progress " + ((ProgressBar) splash.findViewById(R.id.activity_splash_progress_bar)).getProgress()
                    + ", started " + next.getComponent().getShortClassName());

            // Opens levels with the intent the splash started, as the app would.
            ActivityLevels levels = Robolectric.buildActivity(ActivityLevels.class, next).setup().get();
            finishTasks();
            System.out.println("Levels: level " + ((Spinner) levels.findViewById(R.id.spLevel)).getSelectedItem()
                    + ", race type " + ((Spinner) levels.findViewById(R.id.spRaceType)).getSelectedItem());
            ListView list = levels.findViewById(R.id.lvRecords);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Ad rows have no tvCity, which is what tells them apart from record rows.
                if (row.findViewById(R.id.tvCity) == null) {
                    System.out.println("  " + i + ": [ad row]");
                } else {
                    System.out.println("  " + i + ": " + text(row, R.id.tvCity) + ", " + text(row, R.id.tvCondition)
                            + ", " + text(row, R.id.tvPrice) + mark(row, R.id.tvNew, "NEW")
                            + mark(row, R.id.ivPurchased, "purchased"));
                }
            }
        } finally {
            // Runs even when a step throws, so the service ports and the executor are released.
            StubServices.stop();
            executor.shutdown();
        }
    }
}
