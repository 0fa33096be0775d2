/*
 * Robolectric tests of the background mode: each test records on the camera screen (Voyager) with
 * the simulated camera, leaves it, then checks the background service, its floating buttons, the
 * status notification and the capture state. BackgroundDevice's step reposts itself every 100 ms
 * on the main looper, which only runs when a test advances it, so each action that posts work is
 * followed by idle() before its effects are asserted. TestDRApp clears the process-wide singletons
 * as each test's application is created, so no service or database carries over.
 */
package com.taldevio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.platform.app.InstrumentationRegistry;

import app.camera.CaptureManager;

import com.taldevio.activities.DisplayMsg;
import com.taldevio.activities.Voyager;
import com.taldevio.lib.DRApp;
import com.taldevio.lib.R;
import com.taldevio.run.CameraDevice;
import com.taldevio.run.DeviceServices;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Leaving the camera screen while recording hands the recording to the background service and its floating buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { CameraDevice.JpegCamera.class, CameraDevice.Phone.class, DeviceServices.class, DeviceServices.SelfStop.class,
        CameraDevice.Satellites.class }, instrumentedPackages = { "app", "com.taldevio" })
public class BackgroundModeTest {

    // Robolectric's application for this test; its fields (backgroundService, runState, database)
    // are read directly instead of through screens.
    private final DRApp app = (DRApp) RuntimeEnvironment.getApplication();

    private static void idle() {
        // Half a second of simulated time runs BackgroundDevice's 100 ms step several times, so a
        // pending leave, surface creation or printout happens before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A floating button is tapped: its listener sits on the inflated button around the icon's holder. */
    private static View button(View icon) {
        // Two levels up from the icon: icon, its holder, then the inflated button that carries the
        // listeners; a change to the button layout makes clicks land on the wrong view.
        return (View) icon.getParent().getParent();
    }

    /** The camera screen records, then the user leaves it with Back (set to continue in the background). */
    private Voyager recordAndLeave() {
        new CameraDevice().accept(app);
        new BackgroundDevice().accept(app);
        // Committed synchronously so the choice is stored before the screen is built and Back is
        // pressed.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("back_btn", "continue").commit();
        Voyager voyager = Robolectric.buildActivity(Voyager.class).setup().get();
        idle();
        voyager.findViewById(R.id.video_layout).performClick();
        // With "continue", Back moves the task to the back; the next step of BackgroundDevice then
        // pauses the screen, destroys its surfaces and stops it.
        voyager.onBackPressed();
        idle();
        return voyager;
    }

    @Test
    public void recordingGoesOnInTheBackgroundUntilTheAppIsBack() {
        Voyager voyager = recordAndLeave();
        BckgrService service = app.backgroundService;
        assertTrue(DRApp.backgroundMode);
        assertTrue(app.runState.inVideo);
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));

        // a long press brings the camera screen back, which stops the service
        button(service.videoIcon).performLongClick();
        // The long press starts the app again with an ACTION_MAIN intent instead of a new screen.
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, back.getAction());
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Replays what the system does when an existing screen returns: new intent, restart,
        // start, resume, then its preview surfaces are created again because leave destroyed them.
        instrumentation.callActivityOnNewIntent(voyager, back);
        instrumentation.callActivityOnRestart(voyager);
        instrumentation.callActivityOnStart(voyager);
        instrumentation.callActivityOnResume(voyager);
        BackgroundDevice.surfaces(voyager.getWindow().getDecorView(), true);
        idle();
        assertFalse(DRApp.backgroundMode);
        assertFalse(service.active);
        assertTrue(app.runState.inVideo);
    }

    @Test
    public void theFloatingButtonsControlTheRecording() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("bckgr_mic", true)
                .putBoolean("bckgr_photo", true).putBoolean("bckgr_speed", true).commit();
        recordAndLeave();
        BckgrService service = app.backgroundService;

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("localbroadcast.gps_speed").putExtra("gps_speed", "57"));
        idle();
        assertEquals("57", service.speedText.getText().toString());

        button(service.micIcon).performClick();
        idle();
        assertTrue(app.micOn);
        assertTrue(app.runState.inVideo);

        // lock: the clip so far is kept as a protected one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        service.lockButton.performClick();
        idle();
        assertEquals(1, app.database.countFiles(2));

        button(service.photoIcon).performClick();
        idle();
        assertTrue(app.runState.photoCapturing);

        button(service.videoIcon).performClick();
        idle();
        assertFalse(app.runState.inVideo);
        // Stopping the recording hides the lock button.
        assertEquals(View.GONE, service.lockButton.getVisibility());
    }

    @Test
    public void aScreenOpenedFromTheCameraScreenHidesTheButtonsUntilItCloses() {
        // No camera screen here, so the app is configured and given a capture manager by hand.
        app.configureForPackage();
        app.runState = new CaptureManager(app, app, new Handler(Looper.getMainLooper()));
        ActivityController<DisplayMsg> about = Robolectric.buildActivity(DisplayMsg.class,
                new Intent(app, DisplayMsg.class).putExtra("id", "about")).setup();
        // the camera screen went away as this one opened: the background service comes up behind it
        BckgrService service = Robolectric.buildService(BckgrService.class).create().get();
        app.backgroundService = service;
        idle();
        assertEquals(View.GONE, service.buttonLayout.getVisibility());

        about.pause().stop();
        // No idle between stop and this check: the buttons become visible again within the stop
        // callbacks themselves.
        assertEquals(View.VISIBLE, service.buttonLayout.getVisibility());
    }
}
