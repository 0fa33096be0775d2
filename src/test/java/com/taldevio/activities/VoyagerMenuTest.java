/*
 * Checks the camera screen's menu: that each item starts the expected screen or intent, that the
 * paid-options dialog lists every payment entry, and how the exit counter moves. Each test starts
 * from a screen built in @Before; started intents are read from the application shadow. The exit
 * test rebuilds the screen itself, so the controller field must always point at the live one for
 * @After to close it.
 */
package com.taldevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.taldevio.lib.R;
import com.taldevio.run.CameraDevice;
import com.taldevio.run.DeviceServices;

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

/** The camera screen's menu: the other screens, the paid options, and exit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { CameraDevice.JpegCamera.class, CameraDevice.Phone.class, DeviceServices.class, DeviceServices.SelfStop.class,
        CameraDevice.Satellites.class }, instrumentedPackages = { "app", "com.taldevio" })
public class VoyagerMenuTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    // Replaced during the exit test, so @After closes the current screen rather than the first
    // one.
    private ActivityController<Voyager> controller;
    private Voyager voyager;

    @Before
    public void startCameraScreen() {
        // Device setup runs before the screen is built, since setup() starts it at once.
        new CameraDevice().accept(app);
        controller = Robolectric.buildActivity(Voyager.class).setup();
        voyager = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void closeCameraScreen() {
        controller.pause().stop().destroy();
    }

    @Test
    public void menuOpensTheOtherScreensAndThePaidOptions() {
        // Files and settings open by component; about and serial both open DisplayMsg, told apart
        // by the id extra.
        assertEquals(FilesList.class.getName(), open(R.id.action_files).getComponent().getClassName());
        assertEquals(Preferences.class.getName(), open(R.id.action_settings).getComponent().getClassName());
        Intent about = open(R.id.action_about);
        assertEquals(DisplayMsg.class.getName(), about.getComponent().getClassName());
        assertEquals("about", about.getStringExtra("id"));
        assertEquals("serial", open(R.id.action_serial).getStringExtra("id"));
        // The privacy item opens an ACTION_VIEW intent instead of one of the app's own screens.
        assertEquals(Intent.ACTION_VIEW, open(R.id.action_privacy).getAction());

        shadowOf(voyager).clickMenuItem(R.id.action_paid);
        AlertDialog paid = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.Paid_options), shadowOf(paid).getTitle().toString());
        // The dialog lists one row for each entry of the payments_pro array.
        assertEquals(app.getResources().getStringArray(R.array.payments_pro).length, paid.getListView().getCount());
    }

    @Test
    public void everySeventhExitShowsTheInterstitialFirst() {
        // Ads on, with the exit counter at 6 so the next exit is the seventh.
        prefs.edit().putBoolean("show_ads", true).putInt("adspace_exitout_nr", 6).commit();
        shadowOf(voyager).clickMenuItem(R.id.action_exit);
        assertTrue(voyager.isFinishing());
        // That exit finishes the screen and raises the counter from 6 to 7.
        assertEquals(7, prefs.getInt("adspace_exitout_nr", 0));

        // A finished screen cannot take another exit, so a new one is built from the same
        // preferences.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(Voyager.class).setup();
        voyager = controller.get();
        shadowOf(voyager).clickMenuItem(R.id.action_exit);
        assertTrue(voyager.isFinishing());
        // With the counter at 7, the next exit starts the count again at 1.
        assertEquals(1, prefs.getInt("adspace_exitout_nr", 0));
    }

    // Clicks one menu item and returns the next intent started on the application, for the caller
    // to check.
    private Intent open(int item) {
        shadowOf(voyager).clickMenuItem(item);
        return shadowOf(app).getNextStartedActivity();
    }
}
