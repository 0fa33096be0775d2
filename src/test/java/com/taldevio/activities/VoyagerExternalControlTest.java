/*
 * Checks that the camera screen carries out each external action it is sent, in one run of
 * recording, protecting, retaining, stopping, photo capture and exit. The first action comes in on
 * the launch intent; every later one goes through send, which replays the system's delivery to an
 * already running screen. State is read from drApp.runState, the database and isFinishing after
 * each step.
 */
package com.taldevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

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

/** Other apps control the camera screen with the com.taldevio.intent.action.* actions (passed on by Launch). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { CameraDevice.JpegCamera.class, CameraDevice.Phone.class, DeviceServices.class, DeviceServices.SelfStop.class,
        CameraDevice.Satellites.class }, instrumentedPackages = { "app", "com.taldevio" })
public class VoyagerExternalControlTest {

    // Each action name is appended to this prefix to build the intent action string.
    private static final String ACTION = "com.taldevio.intent.action.";

    @Test
    public void eachActionIsCarriedOut() {
        Application app = RuntimeEnvironment.getApplication();
        new CameraDevice().accept(app);
        // START_VIDEO comes in on the launch intent, so recording is expected as soon as setup and
        // idle have run.
        ActivityController<Voyager> controller = Robolectric.buildActivity(Voyager.class, new Intent(ACTION + "START_VIDEO")).setup();
        Voyager voyager = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(voyager.drApp.runState.inVideo);

        // Six seconds of recording give a first clip before PROTECT_VIDEO is sent; afterwards row
        // 1 lies under /Videos.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        send(controller, "PROTECT_VIDEO");
        Cursor row = voyager.drApp.database.queryFile(1);
        assertTrue(row.getString(row.getColumnIndex("filePath")).endsWith("/Videos"));
        row.close();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // After six more seconds, RETAIN_VIDEO leaves countFiles(2) at 2.
        send(controller, "RETAIN_VIDEO");
        assertEquals(2, voyager.drApp.database.countFiles(2));

        send(controller, "STOP_VIDEO");
        assertFalse(voyager.drApp.runState.inVideo);

        send(controller, "START_PHOTO");
        assertTrue(voyager.drApp.runState.photoCapturing);
        send(controller, "STOP_PHOTO");
        assertFalse(voyager.drApp.runState.photoCapturing);

        // STOP_APP must finish the screen itself, not only stop capture.
        send(controller, "STOP_APP");
        assertTrue(voyager.isFinishing());
    }

    /** The system hands the running screen (launch mode singleTask) the new intent: pause, new intent, resume. */
    private static void send(ActivityController<Voyager> controller, String action) {
        controller.pause().newIntent(new Intent(ACTION + action)).resume();
        // Runs the work posted during resume so the action's effect can be asserted straight
        // after.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
