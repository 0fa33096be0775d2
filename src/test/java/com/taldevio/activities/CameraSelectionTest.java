/*
 * Runs new CameraDevice().accept on the application, then opens CameraSelection and checks that
 * the back and front layouts each hold one child and that camera 0 is opened first. Clicking the
 * front child opens camera 1. Continuing and confirming the dialog stores camera_back false and
 * camera_id 1 in the default preferences and sets DRApp.cameraId. It also starts Voyager and
 * finishes the screen.
 */
package com.taldevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.taldevio.lib.DRApp;
import com.taldevio.lib.R;
import com.taldevio.run.CameraDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/** Choosing among a back and a front camera with a live preview; the choice is confirmed and kept. */
@RunWith(RobolectricTestRunner.class)
public class CameraSelectionTest {

    @Test
    public void frontCameraChosenAndConfirmedIsStored() {
        Application app = RuntimeEnvironment.getApplication();
        new CameraDevice().accept(app);
        CameraSelection selection = Robolectric.buildActivity(CameraSelection.class).setup().get();
        // Idling runs the work the activity posted while starting, before its layouts are
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup back = selection.findViewById(R.id.back_layout);
        ViewGroup front = selection.findViewById(R.id.front_layout);
        assertEquals(1, back.getChildCount());
        assertEquals(1, front.getChildCount());
        // The back camera, id 0, is the one opened before any choice is made.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        front.getChildAt(0).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        selection.findViewById(R.id.btn_continue).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the confirm button lets the resulting work run before the preferences and
        // the started activity are read.
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertFalse(prefs.getBoolean("camera_back", true));
        assertEquals(1, prefs.getInt("camera_id", 0));
        assertEquals(1, ((DRApp) app).cameraId);
        assertEquals(Voyager.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(selection.isFinishing());
    }
}
