/*
 * Drives the camera screen's mic, camera-mode and clip-protection controls under Robolectric, with
 * the device and service shadows listed in Config. Each test starts from a screen built in the
 * @Before method and torn down in @After. Time moves only when the main looper is idled, so every
 * countdown and recording step is tied to an explicit idle or idleFor. Results are read from
 * views, toasts, preferences, the app database and the shadowed SmsManager.
 */
package com.taldevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldevio.lib.R;
import com.taldevio.run.CameraDevice;
import com.taldevio.run.DeviceServices;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The camera screen's other buttons: mic, camera mode, and protecting the clip by hand or on a g-force event. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { CameraDevice.JpegCamera.class, CameraDevice.Phone.class, DeviceServices.class, DeviceServices.SelfStop.class,
        CameraDevice.Satellites.class }, instrumentedPackages = { "app", "com.taldevio" })
public class VoyagerControlsTest {

    // Shared by both tests; preference edits made here are what the screen reads when it starts.
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    // Kept so @After can take the activity through pause, stop and destroy.
    private ActivityController<Voyager> controller;
    private Voyager voyager;

    @Before
    public void startCameraScreen() {
        // Device setup must run before the activity is built, since setup() starts the screen at
        // once.
        new CameraDevice().accept(app);
        // The contact preferences have to be committed before setup() so the screen has a
        // recipient; the g-force test later expects an SMS to the number in this entry.
        prefs.edit().putBoolean("video_contacts", true).putString("video_contacts_list", "Anna_-_-_+15550100").commit();
        controller = Robolectric.buildActivity(Voyager.class).setup();
        voyager = controller.get();
        // Runs the work posted during setup() so each test starts from a settled screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void closeCameraScreen() {
        // Takes the activity through destroy so the screen's resources are released between tests.
        controller.pause().stop().destroy();
    }

    @Test
    public void micButtonAndCameraModeCycle() {
        // One tap on the mic control must both show the manual-mic toast and set drApp.micOn.
        voyager.findViewById(R.id.mic_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.Notif_mic_manual), ShadowToast.getTextOfLatestToast());
        assertTrue(voyager.drApp.micOn);
        assertEquals(R.drawable.ic_mic_on, shadowOf(((ImageView) voyager.findViewById(R.id.mic_img)).getDrawable()).getCreatedFromResId());

        // One tap moves the camera mode to "day", shows its label and starts a countdown from 2.
        voyager.findViewById(R.id.camera_layout).performClick();
        TextView delay = voyager.findViewById(R.id.camera_delay);
        assertEquals("day", prefs.getString("camera_mode", ""));
        assertEquals("Daylight", ((TextView) voyager.findViewById(R.id.tv_camera_mode)).getText().toString());
        assertEquals("2", delay.getText().toString());
        // After 1000 ms the countdown has ticked once, from 2 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("1", delay.getText().toString());
        // the new mode is applied once the countdown has run out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        // 1000 + 1300 = 2300 ms have now passed, so the countdown view is hidden.
        assertEquals(View.GONE, delay.getVisibility());
    }

    @Test
    public void clipIsProtectedByTappingThePreviewAndAfterAGForceEvent() throws InterruptedException {
        // Starts recording; six seconds of looper time let a first clip exist before it is
        // protected.
        voyager.findViewById(R.id.video_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        long now = SystemClock.uptimeMillis();
        // A touch-down on the preview area at (100, 100), with down and event time both set to
        // now, is the tap that protects the clip.
        voyager.findViewById(R.id.preview_click).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 is the first clip; after the tap its stored path ends in /Videos.
        Cursor row = voyager.drApp.database.queryFile(1);
        // The folder is kept so the end of the test can look for .jpg files in it.
        File videos = new File(row.getString(row.getColumnIndex("filePath")));
        assertTrue(videos.getPath().endsWith("/Videos"));
        row.close();

        // a hit of about 4 g across the direction of gravity
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Six more seconds pass first, so the jolt lands in a new clip rather than the one already
        // protected.
        CameraDevice.jolt(app, 4);
        // Twenty seconds give the event time to send its SMS and store the second clip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));

        assertEquals("+15550100", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        // Row 2 is the clip from the jolt; it is kept under /Videos and its title starts with the
        // accel_title string.
        row = voyager.drApp.database.queryFile(2);
        assertTrue(row.getString(row.getColumnIndex("filePath")).endsWith("/Videos"));
        assertTrue(row.getString(row.getColumnIndex("title")).startsWith(app.getString(R.string.accel_title)));
        row.close();
        // no frame can be taken from the clips here: no thumbnail, and no empty .jpg in its place
        assertEquals(0, videos.list((dir, name) -> name.endsWith(".jpg")).length);
    }
}
