/*
 * Sends the system broadcasts for boot, power connection and leaving car mode to the real
 * application, and checks what each triggers once its preference allows it. Every broadcast is
 * followed by idling the main looper, so the receivers have run before the assertions. Boot and
 * power are observed through the activity the app asks to start. Leaving car mode is observed
 * through a local broadcast caught by a receiver that the test registers itself.
 */
package com.taldevio.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.taldevio.lib.DRApp;
import com.taldevio.v.pro.BootReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Automatic start and stop: boot, power, leaving the dock. */
@RunWith(RobolectricTestRunner.class)
public class AutoStartTest {

    /**
     * The Robolectric application is cast to DRApp, so the application class under test must be
     * DRApp.
     */
    private final DRApp app = (DRApp) RuntimeEnvironment.getApplication();

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Receivers run on the main looper; without idling, nothing would have happened yet when
        // the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootStartsTheAppThroughLaunchOnlyWhenAutoBootIsOn() {
        // auto_boot isn't set yet, so this first boot must start nothing.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, BootReceiver.class));
        assertNull(shadowOf(app).getNextStartedActivity());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("auto_boot", true).commit();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, BootReceiver.class));
        // With auto_boot on, boot goes through Launch rather than straight to Voyager.
        assertEquals("com.taldevio.v.pro.Launch", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void powerConnectedStartsTheMainScreen() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("auto_start_power", "land").commit();
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.taldevio.activities.Voyager", started.getComponent().getClassName());
        // The started intent carries the power action on to Voyager.
        assertEquals(Intent.ACTION_POWER_CONNECTED, started.getAction());
    }

    @Test
    public void leavingCarModeStopsTheApp() {
        List<String> local = new ArrayList<>();
        // Registered before the broadcast so the stop request is caught; the receiver only records
        // the actions it gets.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent.getAction());
            }
        }, new IntentFilter("localbroadcast.stop_app_main"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("auto_dock", true).commit();

        // With auto_dock on, leaving car mode must ask the app to stop by way of the local
        // broadcast.
        broadcast(new Intent(UiModeManager.ACTION_EXIT_CAR_MODE));
        assertTrue(local.contains("localbroadcast.stop_app_main"));
    }
}
