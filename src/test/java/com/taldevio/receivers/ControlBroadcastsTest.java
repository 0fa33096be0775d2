/*
 * Sends control broadcasts to the app's receivers and checks two things: their effect on DRApp's
 * shared state (micOn, runState, the background service, preferences) and the status broadcasts
 * sent back. setUp gives the installed package a signing certificate read from debug-cert.der,
 * which the forwarding receiver compares against. A broadcast addressed to a receiver class skips
 * forwarding, while an implicit one goes through it. Each send idles the main looper before
 * asserting. Tests choose the app's state by setting DRApp fields directly: a CaptureManager and a
 * created BckgrService for a running app, or a null runState for one not yet capturing.
 */
package com.taldevio.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.camera.CaptureManager;

import com.taldevio.lib.DRApp;
import com.taldevio.run.ScreenRunner;
import com.taldevio.services.BckgrService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Control broadcasts from other apps, as BckgrReceiver forwards them to BackgroundReceiver, and the status answers. */
@RunWith(RobolectricTestRunner.class)
public class ControlBroadcastsTest {

    private DRApp app;

    @Before
    public void setUp() throws Exception {
        app = (DRApp) RuntimeEnvironment.getApplication();
        // A device reports the installed package's signing certificate: here the debug key a rebuilt app is signed with.
        try (InputStream in = ScreenRunner.class.getResourceAsStream("debug-cert.der")) {
            // The mutable PackageInfo is edited in place, so later package queries report the new
            // signature.
            PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            // All the DER bytes are read; the resource sits next to ScreenRunner on the test
            // classpath.
            info.signatures = new Signature[] { new Signature(in.readAllBytes()) };
        }
    }

    private void send(String action, Class<? extends BroadcastReceiver> receiver) {
        // setClass makes the intent explicit, so it reaches only that receiver and bypasses
        // BckgrReceiver.
        app.sendBroadcast(new Intent(action).setClass(app, receiver));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects the action of every broadcast the app has sent so far; callers use contains(),
     * since other broadcasts are sent too.
     */
    private List<String> sentActions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void micAndButtonsActOnTheRunningAppAndStatusAnswers() {
        // A CaptureManager on the main looper makes the app look as if it is capturing; it is set
        // before the service is created.
        app.runState = new CaptureManager(app, app, new Handler(Looper.getMainLooper()));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("bckgr_mic", true).commit();
        app.backgroundService = Robolectric.buildService(BckgrService.class).create().get();
        // Lets whatever the service's creation posted run before the first broadcast.
        shadowOf(Looper.getMainLooper()).idle();

        // from another app: BckgrReceiver refuses, since a rebuilt app fails Launch.verifySignature
        app.sendBroadcast(new Intent("com.taldevio.background.MIC_ON"));
        shadowOf(Looper.getMainLooper()).idle();
        // The implicit broadcast is refused, so micOn stays false.
        assertFalse(app.micOn);

        send("com.taldevio.background.MIC_ON", BackgroundReceiver.class);
        assertTrue(app.micOn);
        send("com.taldevio.status.MIC", StatusReceiver.class);
        // StatusReceiver answers a MIC query with a broadcast naming the current state, here
        // MIC_ON.
        assertTrue(sentActions().contains("com.taldevio.status.MIC_ON"));

        send("com.taldevio.background.BUTTONS_OFF", BackgroundReceiver.class);
        // BUTTONS_OFF both turns the service's buttons off and announces this with a status
        // broadcast.
        assertFalse(app.backgroundService.areButtonsOn());
        assertTrue(sentActions().contains("com.taldevio.status.BUTTONS_OFF"));
    }

    @Test
    public void startVideoBeforeCaptureIsSetUpBringsTheMainScreenBack() {
        // With no capture set up, START_VIDEO can't act on runState; it relaunches Voyager instead
        // and keeps its action on the intent.
        app.runState = null;
        send("com.taldevio.background.START_VIDEO", BackgroundReceiver.class);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.taldevio.activities.Voyager", started.getComponent().getClassName());
        assertEquals("com.taldevio.background.START_VIDEO", started.getAction());
    }

    @Test
    public void settingsReceiverSetsSupportedFocusAndCameraMode() {
        List<String> local = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent.getAction());
            }
        }, new IntentFilter("localbroadcast.camera_mode"));
        // video_focus_vals lists the supported focus modes separated by ';', here only auto and
        // cont.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("video_focus_vals", "auto;cont").commit();

        send("com.taldevio.video.focus.CONT", SettingsReceiver.class);
        send("com.taldevio.video.focus.EDOF", SettingsReceiver.class);
        send("com.taldevio.camera.MOONLIGHT", SettingsReceiver.class);

        // CONT is supported and stored; EDOF isn't in the list, so video_focus keeps cont.
        assertEquals("cont", PreferenceManager.getDefaultSharedPreferences(app).getString("video_focus", ""));
        // MOONLIGHT is stored as the short value moon.
        assertEquals("moon", PreferenceManager.getDefaultSharedPreferences(app).getString("camera_mode", ""));
        // One camera_mode local broadcast per settings broadcast, the refused EDOF included, so
        // three in all.
        assertEquals(3, local.size());
    }
}
