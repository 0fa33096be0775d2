package com.taldevio.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.taldevio.lib.DRApp;
import com.taldevio.lib.ViewIds;

import java.util.function.Consumer;

import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's part for background mode (-Dsetup=com.taldevio.run.CameraDevice+com.taldevio.services.BackgroundDevice):
 * a screen whose task is moved to the back is paused, loses its preview surface and is stopped (the system creates,
 * binds and destroys BckgrService as it does every service: com.taldevio.run.DeviceServices); the service's preview
 * surface is created once its window is up; and
 * the floating buttons and the status notification, which are not in a screen, are printed as they change (and
 * whether the recorder records).
 */
public class BackgroundDevice implements Consumer<Application> {

    private View surfaceMade;
    private String printed = "";

    @Override
    public void accept(final Application app) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                step(app);
                handler.postDelayed(this, 100);
            }
        });
    }

    private void step(Application app) {
        Activity top = DRApp.currentActivity();
        if (top != null && shadowOf(top).isTaskMovedToBack()) {
            ReflectionHelpers.setField(shadowOf(top), "isTaskMovedToBack", false);
            leave(top);
        }
        BckgrService service = ((DRApp) app).backgroundService;
        if (service != null && service.viewfinder != null && service.viewfinder.getParent() != null && surfaceMade != service.viewfinder) {
            surfaceMade = service.viewfinder;
            surfaces(service.viewfinder, true);
        }
        print(app, service);
    }

    /** The task went to the back: the screen is paused, its surfaces go away, it is stopped. */
    static void leave(Activity activity) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        surfaces(activity.getWindow().getDecorView(), false);
        instrumentation.callActivityOnStop(activity);
    }

    /** Creates (and sizes) or destroys the preview surfaces in this view. */
    static void surfaces(View v, boolean create) {
        if (v instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                if (create) callback.surfaceCreated(holder);
                else callback.surfaceDestroyed(holder);
            }
            if (create) holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 1, 1);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) surfaces(((ViewGroup) v).getChildAt(i), create);
        }
    }

    /** What the user sees outside the screens: the floating buttons in a row, and the status notification. */
    private void print(Application app, BckgrService service) {
        StringBuilder s = new StringBuilder();
        if (service != null && service.buttonLayout != null && service.buttonLayout.getParent() != null) {
            s.append("floating buttons").append(service.buttonLayout.getVisibility() == View.VISIBLE ? ":" : " (hidden):");
            for (int i = 0; i < service.buttonLayout.getChildCount(); i++) {
                View child = service.buttonLayout.getChildAt(i);
                if (child.getVisibility() != View.VISIBLE) continue;
                if (child == service.viewfinder) {
                    s.append(" [viewfinder]");
                } else if (!(child instanceof ViewGroup)) {
                    s.append(" |");
                } else if (child.findViewById(ViewIds.speed).getVisibility() == View.VISIBLE) {
                    s.append(" \"").append(((TextView) child.findViewById(ViewIds.speed)).getText()).append('"');
                } else {
                    ImageView img = child.findViewById(ViewIds.btn_img).getVisibility() == View.VISIBLE
                            ? (ImageView) child.findViewById(ViewIds.btn_img) : (ImageView) child.findViewById(ViewIds.drag_icon);
                    int res = img.getDrawable() == null ? 0 : shadowOf(img.getDrawable()).getCreatedFromResId();
                    s.append(" [").append(res == 0 ? "?" : app.getResources().getResourceEntryName(res)).append(']');
                }
            }
        }
        Notification status = null;
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (n.extras.getCharSequence(Notification.EXTRA_TEXT) != null) status = n;
        }
        if (status != null) {
            s.append(s.length() > 0 ? "\n" : "").append("notification: ").append(status.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(" - ").append(status.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        DRApp drApp = (DRApp) app;
        if (service != null && drApp.runState != null) {
            s.append("\nrecorder: ").append(drApp.runState.mediaRecorder != null
                    && shadowOf(drApp.runState.mediaRecorder).getState() == ShadowMediaRecorder.STATE_RECORDING ? "recording" : "not recording");
        }
        if (!s.toString().equals(printed)) {
            printed = s.toString();
            System.out.println("== " + (printed.isEmpty() ? "no floating buttons, no notification" : printed));
        }
    }
}
