/*
 * Checks, under Robolectric, that clicking Voyager's photo button starts a series of pictures
 * spaced by the photo_freq preference, each stored as a file with a database row.
 * CameraDevice.accept must run before the activity is built, because it registers the cameras and
 * the lifecycle callback that gives the window focus and makes the preview surface. The shadows in
 * @Config supply the JPEG bytes and the rest of the device. Time moves only when the test idles
 * the main looper, and that drives both the focus results and the photo timer.
 */
package com.taldevio.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.taldevio.lib.R;
import com.taldevio.run.CameraDevice;
import com.taldevio.run.DeviceServices;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Periodic photos: the photo button starts them, one every photo_freq seconds, each a file with its row. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { CameraDevice.JpegCamera.class, CameraDevice.Phone.class, DeviceServices.class, DeviceServices.SelfStop.class,
        CameraDevice.Satellites.class }, instrumentedPackages = { "app", "com.taldevio" })
public class VoyagerPhotoTest {

    @Test
    public void photoButtonTakesAPhotoEveryPhotoFreqSeconds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers cameras 0 and 1, the accelerometer, the free storage and the resume callback,
        // all before buildActivity, so that Voyager's first resume already sees them.
        new CameraDevice().accept(app);
        // photo_freq is kept as a string of seconds; commit writes it synchronously, so the value
        // is in place before Voyager is created.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("photo_freq", "30").commit();
        Voyager voyager = Robolectric.buildActivity(Voyager.class).setup().get();
        // Runs the callback that the resume posted: the window gets focus and the SurfaceView is
        // created and sized to 1280x720.
        shadowOf(Looper.getMainLooper()).idle();

        voyager.findViewById(R.id.photo_layout).performClick();
        // the camera focuses, then takes the picture
        shadowOf(voyager.drApp.runState.camera).invokeAutoFocusCallback(true, voyager.drApp.runState.camera);
        // Lets the work queued after the successful focus run; JpegCamera.takePicture hands
        // CameraDevice.JPEG straight to the JPEG callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(voyager.drApp.runState.photoCapturing);
        // Checked before any time passes, so the count holds exactly the first shot.
        assertEquals(1, voyager.drApp.database.countFiles(1));
        Cursor row = voyager.drApp.database.queryFile(1);
        // The stored location is the filePath folder joined with fileName, and the file must hold
        // the camera's bytes unchanged.
        File photo = new File(row.getString(row.getColumnIndex("filePath")), row.getString(row.getColumnIndex("fileName")));
        row.close();
        assertArrayEquals(CameraDevice.JPEG, Files.readAllBytes(photo.toPath()));

        // Advancing the clock by exactly photo_freq (30 s) fires the next shot, and the camera has
        // to focus again first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        shadowOf(voyager.drApp.runState.camera).invokeAutoFocusCallback(true, voyager.drApp.runState.camera);
        shadowOf(Looper.getMainLooper()).idle();
        // Two photos by now: one at 0 s and one at 30 s.
        assertEquals(2, voyager.drApp.database.countFiles(1));
    }
}
