/*
 * Holds process-wide state shared by the camera screen, services and receivers. onCreate reads the
 * chosen camera and GPS presence, looks up optional platform methods by reflection, starts
 * WorkManager and tracks the resumed activity, so static helpers can reach a context and the
 * screen on top. The video, photo and mic setters store the value, then send a local broadcast
 * named after it, which LocalStatusReceiver turns into Voyager updates. showStatusNotification
 * maps a type code to title, text and icon, using id 1 for background-mode notices and id 2 for
 * warnings and errors. configureForPackage and buildCameraModeParams fill the variant, upload
 * destinations and per-mode camera settings when called.
 */
package com.taldevio.lib;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import app.camera.CaptureManager;
import app.http.UrlRequests;
import app.util.AppUtil;
import app.util.FileDatabase;

import com.taldevio.activities.Voyager;
import com.taldevio.services.BckgrService;
import com.taldevio.services.GpsService;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * The application: state shared by the camera screen, the background service, the GPS service
 * and the receivers, which all outlive one activity.
 */
public class DRApp extends Application {

    /**
     * Set in onCreate. Before then getAppContext returns null, and the helpers that call methods
     * on it would throw.
     */
    private static DRApp instance;
    /**
     * The activity between resume and pause, kept up to date by the lifecycle callbacks registered
     * in onCreate.
     */
    private static Activity resumedActivity;

    /** Product variant, set by configureForPackage; -1 until then (screens close on -1). */
    public static int appVariant = -1;
    /** The background service has the camera. */
    public static boolean backgroundMode = false;
    /** False while the screen is locked (BootReceiver). */
    public static boolean defaultEnabled = true;

    /** Upload destinations offered in the settings: labels and the values stored. */
    public static String[] uploadDest;
    /**
     * Runs parallel to uploadDest, index for index: entry 2 pairs the Google Drive label with
     * "google_drive". Both arrays are null until configureForPackage runs.
     */
    public static String[] uploadDestVals;

    /**
     * storageFolder is built from this value once, when the class loads, so a later change here
     * reaches getStorageFolderName but not storageFolder.
     */
    public static String appDisplayName = "Voyager";
    /** The app's folder below a storage root, with its leading slash. */
    public static String storageFolder = "/" + appDisplayName;

    // Placeholders: this build holds no keys of the vendor's accounts.
    public static String publicKey = "BILLING_PUBLIC_KEY";
    public static String flurryKey = "FLURRY_API_KEY";
    public static String cloudrailProjectId = "CLOUDRAIL_PROJECT_ID";
    public static String googleClientId = "GOOGLE_CLIENT_ID";
    public static String cloudrailKey = "DROPBOX_APP_KEY";
    public static String cloudrailSecret = "DROPBOX_APP_SECRET";
    /** Where the cloud sign-in returns to (Preferences takes this URI). */
    public static String oauthRedirectUri = "com.taldevio.v.pro:/oauth2redirect";
    /**
     * Takes the redirect URI's value at class load; a later reassignment of oauthRedirectUri does
     * not change it.
     */
    public static String cloudrailAuthUrl = oauthRedirectUri;

    /** Context.getExternalFilesDirs(String) and Camera.enableShutterSound(boolean), where present. */
    public static Method externalFilesDirsMethod;
    /**
     * Either field is null when the running platform lacks the method, so callers must check
     * before invoking it.
     */
    public static Method shutterSoundMethod;

    /**
     * showStatusNotification checks runState for null, but setVideoOn and setPhotoOn dereference
     * it directly, so it must be set before they are called.
     */
    public CaptureManager runState;
    public BckgrService backgroundService;
    public GpsService gpsService;
    public FileDatabase database;
    public SharedPreferences preferences;
    public NotificationManager notificationManager;

    // location (GpsService)
    public double latitude, longitude;
    public double startLatitude, startLongitude, endLatitude, endLongitude;
    /** Altitude in metres and speed in km/h as shown, "-" when unknown. */
    public String altitude = "-", speed = "-";
    public int bearing;
    public String gpsProvider = "";
    public long lastFixTime;
    public boolean gpsEnabled;
    public boolean hasGps;
    public float[] sensorValues = new float[3];

    // camera
    public int cameraId;
    public boolean backCamera = true;
    public boolean cameraActive;
    public boolean micOn;
    /** The mic was switched by hand, so the sound setting no longer decides it. */
    public boolean pendingStop;
    public SurfaceHolder previewHolder;
    public int zoomLevel;
    public boolean highResEnabled;
    public CamcorderProfile profileTimelapse, profileHighSpeed, profileLowVideo, profileCif, profile4k,
            profileQvga, profile480p, profile1080p, profile720p;
    /**
     * Built by buildCameraModeParams: the mode name leads to a map from parameter name to stored
     * value.
     */
    public Map<String, Map<String, String>> cameraModeParams;

    // session
    public long startedAt;
    public boolean screenStarted;
    public boolean autoStart = true;
    public boolean gpsFixed;
    public boolean flashEnabled;
    public double batteryLevel;
    public int batteryTemp;
    public int captureSoundLevel;
    public boolean overheated, overheatLowQuality, overheatPause, overheatStop;
    public int warningType;
    /**
     * remainingSeconds feeds the countdown text of showStatusNotification, which casts it to int.
     */
    public long warningStartTime, warningDuration, remainingSeconds;
    public String mqttStatus = "";

    // billing
    public Map<String, String> prices;
    public Map<String, Boolean> featureFlags;

    private boolean locationActive;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Wall-clock milliseconds at process start, so the value restarts with each new process.
        startedAt = System.currentTimeMillis();
        // the camera chosen in CameraSelection
        cameraId = preferences.getInt("camera_id", 0);
        backCamera = preferences.getBoolean("camera_back", true);
        hasGps = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        // the app's folder on the primary storage; the settings may choose another (card_path)
        Voyager.cardPathDefault = Environment.getExternalStorageDirectory() + storageFolder;

        try {
            // Looked up by reflection so the app still runs on platform levels that lack the
            // method; the catch leaves the field null.
            externalFilesDirsMethod = Context.class.getMethod("getExternalFilesDirs", String.class);
        } catch (NoSuchMethodException e) {
            externalFilesDirsMethod = null;
        }
        try {
            shutterSoundMethod = Camera.class.getMethod("enableShutterSound", boolean.class);
        } catch (NoSuchMethodException e) {
            shutterSoundMethod = null;
        }

        // no manifest merger brings WorkManager's own start-up provider
        WorkManager.initialize(this, new Configuration.Builder().setDefaultProcessName(getPackageName()).build());

        // Tracks the one resumed activity for currentActivity; the other callbacks are left empty.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            public void onActivityStarted(Activity activity) {}
            public void onActivityResumed(Activity activity) {
                resumedActivity = activity;
            }
            public void onActivityPaused(Activity activity) {
                // Cleared only when the paused activity is the recorded one, so a pause that
                // arrives after another activity has resumed does not wipe that newer entry.
                if (resumedActivity == activity) {
                    resumedActivity = null;
                }
            }
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            public void onActivityDestroyed(Activity activity) {}
        });

        UrlRequests.onAppCreate(this);
    }

    public static Context getAppContext() {
        return instance;
    }

    /** The activity on screen, or null. */
    public static Activity currentActivity() {
        return resumedActivity;
    }

    /** Brings the main screen up with this action; Voyager acts on it in onCreate/onNewIntent. */
    public static void returnToMainActivity(String action) {
        Intent intent = new Intent(instance, Voyager.class);
        intent.setAction(action);
        // Needed because the start comes from the application context, not an activity; without
        // this flag startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        instance.startActivity(intent);
    }

    public static String getAppPackageName() {
        return instance.getPackageName();
    }

    public static String getAppVersionName() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getStorageFolderName() {
        return appDisplayName;
    }

    /**
     * The variant follows the package, which does not change while the process runs: set once
     * (this package is the pro one). Then the upload destinations for the settings.
     */
    public void configureForPackage() {
        // Later calls keep the first result. Only the exact pro package name gives 1; every other
        // package gives 0.
        if (appVariant == -1) {
            appVariant = getPackageName().equals("com.taldevio.v.pro") ? 1 : 0;
        }

        // Labels are read from resources again on every call, so a call after a language change
        // picks up the new text.
        uploadDest = new String[] {getString(StringResources.Upload_dest_taldevio),
                getString(StringResources.Upload_dest_custom),
                getString(StringResources.Upload_dest_google_drive),
                getString(StringResources.Upload_dest_dropbox)};
        uploadDestVals = new String[] {"taldevio", "custom", "google_drive", "dropbox"};
    }

    /** The scene/white balance/exposure/antibanding set of each camera mode, from its own preferences file. */
    public void buildCameraModeParams() {
        // Each mode has its own preferences file, named camera_mode_ plus the mode, such as
        // camera_mode_city; a key never written there comes back as "no".
        String[] modes = {"day", "sunny", "cloudy", "moon", "dark", "city", "personal"};
        String[] keys = {"scene_mode", "white_balance", "exposure", "antibanding"};
        // The whole map is replaced, not merged, so each call reflects the files as they are now.
        cameraModeParams = new HashMap<String, Map<String, String>>();
        for (String mode : modes) {
            SharedPreferences modePrefs = getSharedPreferences("camera_mode_" + mode, Context.MODE_PRIVATE);
            Map<String, String> params = new HashMap<String, String>();
            for (String key : keys) {
                params.put(key, modePrefs.getString(key, "no"));
            }
            cameraModeParams.put(mode, params);
        }
    }

    public void setVideoOn(boolean on) {
        // The video state goes into rescueEnabled. The broadcast that follows reaches
        // LocalStatusReceiver, which calls Voyager.updateVideoUi.
        runState.rescueEnabled = on;
        sendStatus("video_status", on);
    }

    public void setPhotoOn(boolean on) {
        runState.photoCapturing = on;
        sendStatus("photo_status", on);
    }

    public void setMicOn(boolean on) {
        micOn = on;
        sendStatus("mic_status", on);
    }

    private void sendStatus(String name, boolean on) {
        // Action and extra key share the name: "mic_status" gives action localbroadcast.mic_status
        // with the boolean extra mic_status, the pair LocalStatusReceiver reads.
        // LocalBroadcastManager delivers only inside this process.
        Intent intent = new Intent("localbroadcast." + name);
        intent.putExtra(name, on);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * 5/6: background recording on/off (notification 1); 1-4, 8, 9: stop or pause countdown of
     * warningType's kind, 7: video error (notification 2, which Voyager.stopWarning cancels).
     */
    public void showStatusNotification(int type) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // The plural form follows the count: with remainingSeconds at 30, the quantity string gets
        // 30 both to choose the form and as its argument, and that text fills the message below.
        String seconds = getResources().getQuantityString(QuantityStrings.seconds, (int) remainingSeconds, (int) remainingSeconds);
        String title;
        String text;
        int icon;
        // Warnings and errors default to id 2, so each one replaces the previous one; only the
        // background cases switch to id 1.
        int id = 2;
        switch (type) {
            case 5:
                title = getString(StringResources.app_name);
                text = getString(StringResources.Background_mode);
                // The icon also shows whether photos are being captured; a null runState counts as
                // not capturing.
                icon = runState != null && runState.photoCapturing ? DrawableIds.ic_notif_main_vi_ph : DrawableIds.ic_notif_main_vi;
                id = 1;
                break;
            case 6:
                title = getString(StringResources.app_name);
                text = getString(StringResources.Background_mode);
                icon = runState != null && runState.photoCapturing ? DrawableIds.ic_notif_main_ph : DrawableIds.ic_notif_main_no;
                id = 1;
                break;
            case 1:
            case 2:
            case 8:
                // Types 1, 2 and 8 pick the no-power, low-battery or overheat title. For example,
                // type 2 with 30 seconds left gives the low-battery title and the close-app text
                // formatted with the seconds string.
                title = getString(type == 1 ? StringResources.No_power : type == 2 ? StringResources.Low_battery : StringResources.Overheat_protection);
                text = MessageFormat.format(getString(StringResources.Notif_close_app), seconds);
                icon = DrawableIds.ic_notif_close;
                break;
            case 3:
            case 4:
            case 9:
                // The same titles for types 3, 4 and 9, but with the pause text and icon.
                title = getString(type == 3 ? StringResources.No_power : type == 4 ? StringResources.Low_battery : StringResources.Overheat_protection);
                text = MessageFormat.format(getString(StringResources.Notif_pause_video), seconds);
                icon = DrawableIds.ic_notif_pause;
                break;
            // Any code not listed, 7 included, falls here as a video error.
            default:
                title = getString(StringResources.Video_err);
                text = getString(StringResources.Notif_video_err);
                icon = DrawableIds.ic_notif_main_err;
                break;
        }

        String channelId = "NOTIF_CHANNEL_BCKGR";
        // Channels exist from API 26 on; creating one again with the same id does not reset
        // settings the user has changed.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    getString(StringResources.Background_mode), NotificationManager.IMPORTANCE_LOW));
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for every
        // notification, and each one opens Voyager.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, Voyager.class), PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(icon)
                .setContentIntent(pendingIntent)
                .setOngoing(id == 1)
                .setOnlyAlertOnce(true)
                .build();
        // Posting with an id that is already shown replaces that notification instead of adding a
        // new one.
        notificationManager.notify(id, notification);
        AppUtil.log("status notification " + type);
    }

    // variant 2: the tracking server's device id and its photo request

    public String getTrackingId() {
        return preferences.getString("tracking_id", "");
    }

    public void setTrackingId(String id) {
        // commit writes synchronously, so the id is stored before this returns; the id is empty
        // until it is first set.
        preferences.edit().putString("tracking_id", id).commit();
    }

    /** A tracking photo request is open: captures are reported until its upload is done. */
    public boolean getLocationActive() {
        return locationActive;
    }

    public void setLocationActive(boolean active) {
        locationActive = active;
    }

    public String getMqttStatus() {
        return mqttStatus;
    }

    public String getMqttClientId() {
        // The MQTT client id is the tracking id, so it is empty until setTrackingId runs.
        return getTrackingId();
    }
}
