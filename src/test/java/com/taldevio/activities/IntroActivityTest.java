package com.taldevio.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.taldevio.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The first screen: permissions, then the camera choice (pro variant), the intro text, Voyager. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void newUserIsAskedForPermissionsThenChoosesTheCamera() {
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        IntroActivity intro = controller.get();

        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        assertArrayEquals(new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE }, request.requestedPermissions);
        // the system's prompt pauses the screen; the user allows all four, and the result comes before the resume
        shadowOf(app).clearNextStartedActivities();
        controller.pause();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[4]);
        controller.resume();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CameraSelection.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void introTextRemembersDoNotShowAgainAndOpensVoyager() {
        prefs.edit().putBoolean("camera_back", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

        ((CheckBox) intro.findViewById(R.id.cb_notshow)).setChecked(true);
        intro.findViewById(R.id.btn_continue).performClick();

        assertTrue(prefs.getBoolean("hideintro", false));
        assertEquals(Voyager.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
