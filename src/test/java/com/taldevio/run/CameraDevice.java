package com.taldevio.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.telephony.SmsManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.taldevio.lib.DRApp;
import com.taldevio.services.GpsService;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The device's part for the camera screens (-Dsetup=com.taldevio.run.CameraDevice): a back camera
 * (id 0) and a front camera (id 1) with their recording profiles; an accelerometer; storage with
 * room. A shown screen's window gets the focus and its preview surface is made and sized
 * (Voyager's SurfaceView, CameraSelection's TextureView); the system starts the GPS service the
 * camera screen binds to; while the recorder records, its output file grows with the camera's
 * frames. The two shadows below are the rest of the device's part, for tests that declare them
 * (@Config(shadows = ...)): the camera's picture bytes, and the phone's messaging service.
 */
public class CameraDevice implements Consumer<Application> {

    public static final int WIDTH = 1280, HEIGHT = 720;
    /** What the camera hands over for a picture: a (tiny) JPEG. */
    public static final byte[] JPEG = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 };

    /** The camera hands over the picture's JPEG bytes. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @RealObject Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(JPEG, camera);
        }
    }

    /** The phone's messaging service splits a text into the parts it sends (here: one). */
    @Implements(SmsManager.class)
    public static class Phone extends ShadowSmsManager {
        @Implementation
        protected ArrayList<String> divideMessage(String text) {
            ArrayList<String> parts = new ArrayList<>();
            parts.add(text);
            return parts;
        }
    }

    /** Surfaces already made: a screen that shows again keeps its surface. */
    private static final Set<View> shown = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    @Override
    public void accept(final Application app) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        for (int id = 0; id < 2; id++) {
            profile(id, CamcorderProfile.QUALITY_HIGH, 1280, 720);
            profile(id, CamcorderProfile.QUALITY_720P, 1280, 720);
            profile(id, CamcorderProfile.QUALITY_480P, 720, 480);
            profile(id, CamcorderProfile.QUALITY_LOW, 320, 240);
        }

        // an accelerometer
        shadowOf((SensorManager) app.getSystemService(Application.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // the storage has room: 4 GB, half of it free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);

        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(final Activity activity) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // the shown screen's window gets the focus, and its preview surface is made
                        if (shown.add(activity.getWindow().getDecorView())) activity.onWindowFocusChanged(true);
                        showSurfaces(activity, activity.getWindow().getDecorView());
                    }
                });
            }
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });

        // the camera's frames reach the recorder's output file
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                DRApp drApp = (DRApp) app;
                MediaRecorder recorder = drApp.runState == null ? null : drApp.runState.mediaRecorder;
                if (recorder != null && shadowOf(recorder).getState() == ShadowMediaRecorder.STATE_RECORDING
                        && shadowOf(recorder).getOutputPath() != null) {
                    try (FileOutputStream out = new FileOutputStream(shadowOf(recorder).getOutputPath(), true)) {
                        out.write(new byte[16 * 1024]);
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                }
                handler.postDelayed(this, 1000);
            }
        });
    }

    /** The same device on the road (-Dsetup=com.taldevio.run.CameraDevice$Driving): location on, a GPS fix every second. */
    public static class Driving extends CameraDevice {
        @Override
        public void accept(Application app) {
            super.accept(app);
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, LocationManager.GPS_PROVIDER);
            final LocationManager locations = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                private int second;

                @Override
                public void run() {
                    Location fix = new Location(LocationManager.GPS_PROVIDER);
                    fix.setLatitude(48.13743 + second * 0.0001);
                    fix.setLongitude(11.57549);
                    fix.setAltitude(519);
                    fix.setSpeed(11f);
                    fix.setTime(System.currentTimeMillis());
                    fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                    shadowOf(locations).simulateLocation(fix);
                    second++;
                    handler.postDelayed(this, 1000);
                }
            });
        }
    }

    /** The system starts a service the screen binds to, and hands its binder over. */
    static void startGpsService(Application app) {
        GpsService service = Robolectric.buildService(GpsService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GpsService.class),
                service.onBind(new Intent(app, GpsService.class)));
    }

    private static void profile(int id, int quality, int w, int h) {
        ShadowCamcorderProfile.addProfile(id, quality, ShadowCamcorderProfile.createProfile(0, quality,
                MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 4000000, 30, w, h,
                MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
    }

    private static void showSurfaces(Activity activity, View v) {
        if ((v instanceof SurfaceView || v instanceof TextureView) && !shown.add(v)) return;
        if (v instanceof SurfaceView) {
            startGpsService(activity.getApplication());
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
            holder.emitSurfaceChanged(PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        } else if (v instanceof TextureView && ((TextureView) v).getSurfaceTextureListener() != null) {
            ((TextureView) v).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), WIDTH, HEIGHT);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) showSurfaces(activity, ((ViewGroup) v).getChildAt(i));
        }
    }
}
