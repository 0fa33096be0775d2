package com.taldevio.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.taldevio.lib.R;
import com.taldevio.run.CameraDevice;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/** Periodic photos: the photo button starts them, one every photo_freq seconds, each a file with its row. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoyagerPhotoTest.JpegCamera.class, instrumentedPackages = { "app", "com.taldevio" })
public class VoyagerPhotoTest {

    static final byte[] JPEG = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 };

    /** The camera hands over the picture's JPEG bytes, as a device's camera does. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @RealObject Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(JPEG, camera);
        }
    }

    @Test
    public void photoButtonTakesAPhotoEveryPhotoFreqSeconds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new CameraDevice().accept(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("photo_freq", "30").commit();
        Voyager voyager = Robolectric.buildActivity(Voyager.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        voyager.findViewById(R.id.photo_layout).performClick();
        // the camera focuses, then takes the picture
        shadowOf(voyager.drApp.runState.camera).invokeAutoFocusCallback(true, voyager.drApp.runState.camera);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(voyager.drApp.runState.photoCapturing);
        assertEquals(1, voyager.drApp.database.countFiles(1));
        Cursor row = voyager.drApp.database.queryFile(1);
        File photo = new File(row.getString(row.getColumnIndex("filePath")), row.getString(row.getColumnIndex("fileName")));
        row.close();
        assertArrayEquals(JPEG, Files.readAllBytes(photo.toPath()));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        shadowOf(voyager.drApp.runState.camera).invokeAutoFocusCallback(true, voyager.drApp.runState.camera);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, voyager.drApp.database.countFiles(1));
    }
}
