/*
 * Checks the camera screen's recording limits: deleting the oldest clip at a duration quota,
 * pausing and resuming on power loss, stopping on low battery, warning dialog titles and pausing
 * on overheat. Each test commits its preferences first and then calls start(), because the screen
 * reads them when it is built. Conditions arrive as system broadcasts, and the countdowns run on
 * main-looper time moved by idleFor. The @After method relies on every test having called start().
 */
package com.taldevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.taldevio.lib.R;
import com.taldevio.run.CameraDevice;
import com.taldevio.run.DeviceServices;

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
import org.robolectric.shadows.ShadowDialog;

/** Recording within limits: the storage quota, power and battery auto-stop or pause, overheat protection. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { CameraDevice.JpegCamera.class, CameraDevice.Phone.class, DeviceServices.class, DeviceServices.SelfStop.class,
        CameraDevice.Satellites.class }, instrumentedPackages = { "app", "com.taldevio" })
public class VoyagerLimitsTest {

    // Preferences written here are read by the screen when start() builds it.
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    // Set by start(); the @After teardown needs it to be non-null.
    private ActivityController<Voyager> controller;
    private Voyager voyager;

    // Device setup runs before each test; the screen itself is built later by start(), once
    // preferences are in place.
    @Before
    public void device() {
        new CameraDevice().accept(app);
    }

    @After
    public void closeCameraScreen() {
        controller.pause().stop().destroy();
    }

    // Gives the number of rows for one file id: 1 while the clip is stored, 0 once it has been
    // deleted.
    private int rows(long fileId) {
        Cursor row = voyager.drApp.database.queryFile(fileId);
        int n = row.getCount();
        row.close();
        return n;
    }

    // Builds and settles the screen; call it only after the test's preferences are committed.
    private void start() {
        controller = Robolectric.buildActivity(Voyager.class).setup();
        voyager = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void oldestClipGoesWhenTheDurationLimitIsReached() throws Exception {
        // Clips of 30 s, a duration quota of 2 minutes, and deleting the oldest clip when the
        // quota is reached.
        prefs.edit().putString("video_length", "30").putString("storage_limit_video", "duration")
                .putString("storage_duration_video", "2").putBoolean("delete_old_video", true).commit();
        start();
        voyager.findViewById(R.id.video_layout).performClick();
        // three clips of 30 s: the third reaches the two minutes, and the clean-up (its own thread) removes the first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(95));
        // The deletion runs off the main looper, so the test polls up to 100 × 20 ms = 2 s for row
        // 1 to go.
        for (int i = 0; i < 100 && rows(1) > 0; i++) Thread.sleep(20);

        assertEquals(0, rows(1));
        // Two clips are left once the first has been removed.
        assertEquals(2, voyager.drApp.database.countFiles(3));
    }

    @Test
    public void powerLossPausesRecordingAfterItsCountdownAndPowerResumesIt() {
        // A pause 5 s after power is lost, and resuming once power returns.
        prefs.edit().putString("auto_pause_power", "5").putBoolean("auto_resume_video", true).commit();
        start();
        voyager.findViewById(R.id.video_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Losing power must first bring up a warning titled with the No_power string.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.No_power), shadowOf(warning).getTitle().toString());
        // Six seconds pass the 5 s countdown, so recording has paused and the one clip made so far
        // is stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(voyager.drApp.runState.inVideo);
        assertEquals(1, voyager.drApp.database.countFiles(3));

        // Because auto_resume_video is on, reconnecting power starts recording again.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(voyager.drApp.runState.inVideo);
    }

    @Test
    public void lowBatteryStopsTheAppAfterItsCountdown() {
        // 10 s countdown; the 11 s wait below passes it, so the screen is finishing.
        prefs.edit().putString("auto_stop_battery", "10").commit();
        start();

        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        assertTrue(voyager.isFinishing());
    }

    @Test
    public void aLaterWarningShowsItsOwnTitle() {
        // Both auto-stop countdowns are set so the two warnings share one dialog.
        prefs.edit().putString("auto_stop_power", "10").putString("auto_stop_battery", "10").commit();
        start();

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.No_power), shadowOf(warning).getTitle().toString());
        // The negative button dismisses the power warning before the battery warning arrives.
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        shadowOf(Looper.getMainLooper()).idle();
        // the same dialog shows again; a device prepares it on each show, Robolectric only when it creates it
        assertTrue(warning.isShowing());
        // Prepares the dialog by hand so its title reflects the later, low-battery warning.
        voyager.onPrepareDialog(10, warning);
        assertEquals(app.getString(R.string.Low_battery), shadowOf(warning).getTitle().toString());
    }

    @Test
    public void overheatingPausesRecordingUntilTheBatteryCoolsDown() {
        // Pausing on overheat at a battery temperature of 40 °C.
        prefs.edit().putInt("overheat_battery_temp", 40).putBoolean("overheat_pause", true).commit();
        start();
        voyager.findViewById(R.id.video_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The battery-changed temperature extra is in tenths of a degree: 410 is 41.0 °C, above
        // the 40 °C setting, so the status bar turns to overheat_red.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 410));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.overheat_red, shadowOf(voyager.findViewById(R.id.status_bar).getBackground()).getCreatedFromResId());
        // After 21 seconds recording has paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertFalse(voyager.drApp.runState.inVideo);

        // 300 is 30.0 °C, below the setting, so recording resumes.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 300));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(voyager.drApp.runState.inVideo);
    }
}
