package com.taldevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.taldevio.lib.DRApp;
import com.taldevio.lib.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The driver variant's job screens: the timed decision, the pickup swipe, the drop-off navigation and swipe. */
@RunWith(RobolectricTestRunner.class)
public class DriverScreensTest {

    private final DRApp app = (DRApp) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void tearDown() {
        DRApp.appVariant = -1;
    }

    @Test
    public void jobGoesFromDecisionToPickupToDropoff() {
        DRApp.appVariant = 4;

        // a new job: three minutes to decide, then the screen closes by itself
        ActivityController<DriverNewJobActivity> controller = Robolectric.buildActivity(DriverNewJobActivity.class).setup();
        DriverNewJobActivity newJob = controller.get();
        assertEquals("02:59", ((TextView) newJob.findViewById(R.id.decision_time)).getText().toString());
        // a look at the map pauses the screen for a minute; the time runs on
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertFalse(newJob.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(newJob.isFinishing());

        // pickup: swiping right starts the job and opens the map to the pickup address
        DriverPickupActivity pickup = Robolectric.buildActivity(DriverPickupActivity.class).setup().get();
        swipeRight(pickup.findViewById(R.id.swipe_layout));
        assertTrue(prefs.getBoolean("driver_in_job", false));
        assertTrue(shadowOf(pickup).getNextStartedActivity().getDataString().endsWith("?q=Stansted%20Airport"));
        assertTrue(pickup.isFinishing());

        // drop-off: the card navigates to the address, swiping right ends the job
        DropoffActivity dropoff = Robolectric.buildActivity(DropoffActivity.class).setup().get();
        dropoff.findViewById(R.id.dropoff_card).performClick();
        assertTrue(shadowOf(dropoff).getNextStartedActivity().getDataString().endsWith("?q=" + Uri.encode(dropoff.address)));
        swipeRight(dropoff.findViewById(R.id.swipe_layout));
        assertFalse(prefs.getBoolean("driver_in_job", true));
        assertTrue(dropoff.isFinishing());
    }

    private static void swipeRight(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 300, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 310, 50, 0));
    }
}
