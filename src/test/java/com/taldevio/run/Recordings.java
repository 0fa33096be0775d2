package com.taldevio.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.taldevio.activities.Voyager;
import com.taldevio.lib.DRApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.Consumer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import app.util.FileDatabase;

/**
 * What the camera screen leaves behind on a device, put in place for the files screens
 * (-Dsetup=com.taldevio.run.Recordings): in the app's default storage folder two photos,
 * a clip in Tempvideos and a retained clip in Videos, each file with its file database row written
 * through FileDatabase.insertFile as the capture code writes it (names
 * time_lat_lon_setNr, tracks one value a second). Plus the device's part of playing them: the media
 * player knows the clips, a shown screen gets the window focus and a video screen's surface is created.
 */
public class Recordings implements Consumer<Application> {

    public static final String PHOTO_1 = "20240601120000_48.13743_11.57549_1000000.jpg";
    public static final String PHOTO_2 = "20240601120500_48.14001_11.58012_1000001.jpg";
    public static final String CLIP = "20240601121000_48.13743_11.57549_1000000.mp4";
    public static final String RETAINED = "20240601121500_0_0_1000001.mp4";

    public long photo1, photo2, clip, retained;
    public String cardPath;

    @Override
    public void accept(Application app) {
        // the app's default folder (no card_path setting)
        cardPath = Voyager.cardPathDefault;
        // the camera screen has run in this process
        ((DRApp) app).configureForPackage();
        ((DRApp) app).buildCameraModeParams();

        FileDatabase db = FileDatabase.getInstance(app);
        ((DRApp) app).database = db;
        try {
            String photos = cardPath + "/Photos";
            photo1 = db.insertFile(1000000, "640x480", 0, 1, jpeg(photos, PHOTO_1, 640, 480, Color.rgb(40, 110, 200)),
                    photos, PHOTO_1, "", 1, 1, "", "", "", "519", "0.1", "9.8", "0.2", "90", "");
            pause();
            photo2 = db.insertFile(1000001, "480x640", 0, 1, jpeg(photos, PHOTO_2, 480, 640, Color.rgb(60, 160, 60)),
                    photos, PHOTO_2, "", 1, 1, "", "", "", "523", "0.1", "9.8", "0.2", "180", "");
            pause();
            // the media scanner gives each photo a URI that opens it
            db.updateStringField("files", "fileId", photo1, "mediaUri", Uri.fromFile(new File(photos, PHOTO_1)).toString());
            db.updateStringField("files", "fileId", photo2, "mediaUri", Uri.fromFile(new File(photos, PHOTO_2)).toString());

            String temp = cardPath + "/Tempvideos";
            clip = db.insertFile(1000000, "1280x720", 10, 3, clip(temp, CLIP, 1280, 720), temp, CLIP, "", 1, 1,
                    "48.13743;48.13750;48.13760;48.13772;48.13785;48.13799;48.13812;48.13823;48.13831;48.13835",
                    "11.57549;11.57560;11.57577;11.57598;11.57621;11.57645;11.57668;11.57688;11.57703;11.57710",
                    "0;12;25;38;50;52;50;45;30;10", "519;519;520;520;521;521;522;522;522;523",
                    "0.1;0.1;0.2;0.1;0.0;0.1;0.2;0.1;0.1;0.0", "9.8;9.8;9.8;9.8;9.8;9.8;9.8;9.8;9.8;9.8",
                    "0.2;0.2;0.3;0.2;0.2;0.1;0.2;0.2;0.3;0.2", "45;45;46;46;47;47;48;48;48;49", "");
            // the upload service marked its last try as refused by the server
            db.setUploadCode(clip, -3);
            pause();
            String videos = cardPath + "/Videos";
            retained = db.insertFile(1000001, "1280x720", 5, 2, clip(videos, RETAINED, 1280, 720), videos, RETAINED,
                    "Trip home", 0, 1, "0;0;0;0;0", "0;0;0;0;0", "-;-;-;-;-", "-;-;-;-;-",
                    "0;0;0;0;0", "0;0;0;0;0", "0;0;0;0;0", "0;0;0;0;0", "");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

        // A device gives a shown screen the window focus, and creates a video screen's surface.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(final Activity activity) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isFinishing()) return;
                        activity.onWindowFocusChanged(true);
                        SurfaceView view = findSurface(activity);
                        if (view == null) return;
                        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
                        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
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
    }

    private static SurfaceView findSurface(Activity activity) {
        int id = activity.getResources().getIdentifier("surfaceview", "id", activity.getPackageName());
        return id == 0 ? null : (SurfaceView) activity.findViewById(id);
    }

    /** A photo as the camera writes it: a JPEG with a mark in one corner. */
    private static long jpeg(String folder, String name, int w, int h, int color) throws IOException {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(color);
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        c.drawRect(0, 0, w / 4, h / 4, p);
        new File(folder).mkdirs();
        File f = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.length();
    }

    /** A clip: its bytes, 128 KB a second (the shadow player plays it from what it is told here), and the .jpg thumbnail beside it. */
    private static long clip(String folder, String name, int w, int h) throws IOException {
        new File(folder).mkdirs();
        File f = new File(folder, name);
        int seconds = name.equals(CLIP) ? 10 : 5;
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(CameraDevice.frames(0, seconds * 128 * 1024));
        }
        jpeg(folder, name.replace(".mp4", ".jpg"), w / 10, h / 10, Color.rgb(200, 80, 40));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        return f.length();
    }

    /** insertFile stamps each row with the time: rows a few milliseconds apart keep their order. */
    private static void pause() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
        }
    }
}
