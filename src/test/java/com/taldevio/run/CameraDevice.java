package com.taldevio.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.content.res.Configuration;
import android.location.GnssStatus;
import android.location.GpsStatus;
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

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The device's part for the camera screens (-Dsetup=com.taldevio.run.CameraDevice): a back camera
 * (id 0) and a front camera (id 1) with their recording profiles; an accelerometer that reads gravity (and a jolt
 * when asked); storage with room. A shown screen's window gets the focus and its preview surface is made and sized
 * (Voyager's SurfaceView, CameraSelection's TextureView); while the recorder records, its output file grows with
 * the camera's frames. The shadows below are the rest of the device's part, for tests that declare them
 * (@Config(shadows = ...)): the camera's picture bytes and modes, the recorder's stop, the phone's messaging service,
 * the GPS's satellites.
 */
public class CameraDevice implements Consumer<Application> {

    public static final int WIDTH = 1280, HEIGHT = 720;
    /** What the camera hands over for a picture: a (tiny) JPEG. */
    public static final byte[] JPEG = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 };

    /** The camera hands over the picture's JPEG bytes, and offers a few scene modes and white balances. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @RealObject Camera camera;

        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            if (parameters.get("scene-mode-values") == null) {
                parameters.set("scene-mode-values", "auto,action,landscape,night,sunset");
                parameters.set("whitebalance-values", "auto,daylight,cloudy-daylight,incandescent,fluorescent");
            }
            return parameters;
        }

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(JPEG, camera);
        }
    }

    /** The recorder refuses a stop when it is not recording, as a phone's does. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            if (getState() != STATE_RECORDING) throw new IllegalStateException("not recording");
            super.stop();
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

    /**
     * The phone's GPS hands its satellite status to GpsStatus listeners, as for the app's target SDK (28), and tells
     * them of each status it receives.
     */
    @Implements(LocationManager.class)
    public static class Satellites extends ShadowLocationManager {
        private final List<GpsStatus.Listener> listeners = new ArrayList<>();
        private GnssStatus status = new GnssStatus.Builder().build();

        @Implementation
        @Override
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            listeners.add(listener);
            return true;
        }

        @Implementation
        @Override
        protected void removeGpsStatusListener(GpsStatus.Listener listener) {
            listeners.remove(listener);
        }

        @Implementation
        protected GpsStatus getGpsStatus(GpsStatus old) {
            return GpsStatus.create(status, 0);
        }

        /** The GPS sees that many satellites and uses the first ones of them in its fix. */
        void see(int seen, int used) {
            GnssStatus.Builder b = new GnssStatus.Builder();
            for (int i = 1; i <= seen; i++) b.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30f, 45f, i * 30f, true, true, i <= used, false, 0f, false, 0f);
            status = b.build();
            for (GpsStatus.Listener listener : new ArrayList<>(listeners)) listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
        }
    }

    /** The accelerometer's reading now: gravity along the screen's long side when upright, across it when turned. */
    private static float[] gravity(Application app) {
        boolean portrait = app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        return new float[] { portrait ? 0.3f : SensorManager.GRAVITY_EARTH, portrait ? SensorManager.GRAVITY_EARTH : 0.3f, 0.5f };
    }

    private static void read(Application app, float[] values) {
        SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(values).build());
    }

    /** A jolt of that many g, across the phone (its back takes the blow). */
    public static void jolt(Application app, float g) throws InterruptedException {
        // the reading before it is more than a sensor interval away, on the device's clock and the real one
        ShadowSystemClock.advanceBy(Duration.ofMillis(150));
        Thread.sleep(150);
        float[] values = gravity(app);
        values[2] = g * SensorManager.GRAVITY_EARTH;
        read(app, values);
    }

    /** Surfaces already made: a screen that shows again keeps its surface, unless it went away meanwhile (GONE). */
    private static final Set<View> shown = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
    private static final SurfaceHolder.Callback GONE = new SurfaceHolder.Callback() {
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            shown.removeIf(v -> v instanceof SurfaceView && shadowOf((SurfaceView) v).getFakeSurfaceHolder() == holder);
        }
        @Override public void surfaceCreated(SurfaceHolder holder) { }
        @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }
    };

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

        // the camera's frames reach the recorder's output file; the accelerometer reads gravity
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                read(app, gravity(app));
                DRApp drApp = (DRApp) app;
                MediaRecorder recorder = drApp.runState == null ? null : drApp.runState.mediaRecorder;
                if (recorder != null && shadowOf(recorder).getState() == ShadowMediaRecorder.STATE_RECORDING
                        && shadowOf(recorder).getOutputPath() != null) {
                    try (FileOutputStream out = new FileOutputStream(shadowOf(recorder).getOutputPath(), true)) {
                        out.write(frames(out.getChannel().position(), 16 * 1024));
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                }
                handler.postDelayed(this, 1000);
            }
        });
    }

    /** The same device on the road (-Dsetup=com.taldevio.run.CameraDevice$Driving): location on, a GPS fix every second, 9 of 12 satellites used (Satellites). */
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
                    ((Satellites) Shadow.extract(locations)).see(12, 9);
                    second++;
                    handler.postDelayed(this, 1000);
                }
            });
        }
    }

    /** Bytes that differ along a file: the count of 4-byte words before each, from that position in the file on. */
    public static byte[] frames(long position, int size) {
        java.nio.ByteBuffer bytes = java.nio.ByteBuffer.allocate(size);
        while (bytes.hasRemaining()) bytes.putInt((int) (position / 4 + bytes.position() / 4));
        return bytes.array();
    }

    private static void profile(int id, int quality, int w, int h) {
        ShadowCamcorderProfile.addProfile(id, quality, ShadowCamcorderProfile.createProfile(0, quality,
                MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 4000000, 30, w, h,
                MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
    }

    private static void showSurfaces(Activity activity, View v) {
        if ((v instanceof SurfaceView || v instanceof TextureView) && !shown.add(v)) return;
        if (v instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
            holder.emitSurfaceChanged(PixelFormat.RGBA_8888, WIDTH, HEIGHT);
            if (!holder.getCallbacks().contains(GONE)) holder.addCallback(GONE);
        } else if (v instanceof TextureView && ((TextureView) v).getSurfaceTextureListener() != null) {
            ((TextureView) v).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), WIDTH, HEIGHT);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) showSurfaces(activity, ((ViewGroup) v).getChildAt(i));
        }
    }
}
