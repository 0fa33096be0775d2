/*
 * Runs the main recording screen. It builds one of several variant layouts, shows a camera preview
 * with GPS readouts, and drives video and photo capture through the CaptureManager kept on the
 * application object as runState. Capture starts in reinitialize, which runs once the activity is
 * resumed and the preview surface exists, whichever of the two comes second. reinitialize then
 * carries out either the pending intent action or the automatic start settings. Accelerometer
 * readings and power, battery, media and local status broadcasts are received here. The static
 * VoyagerHandler runs the timed work by message code, and when the surface goes away, capture is
 * stopped or handed to the background service.
 */
package com.taldevio.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.SQLException;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.camera.CameraProfileSelector;
import app.camera.CaptureManager;
import app.purchase.PurchaseTools;
import app.purchase.billing.BillingException2;
import app.purchase.billing.BillingHelper;
import app.tasks.LocationLookupThread;
import app.tasks.PhotoCleanupThread;
import app.tasks.VideoCleanupThread;
import app.core.tracking.TrackingClient;
import app.util.AppUtil;
import app.util.EventLogger;
import app.util.FileDatabase;
import app.util.FileManager;
import app.util.FormatUtils;
import app.util.GeoUtil;
import app.util.LogFileWriter;
import app.util.ServerSync;
import app.util.StorageManager;
import app.util.UiHelper;
import app.util.UploadHelper;
import com.appbrain.AppBrain;
import com.taldevio.lib.AdUtils;
import com.taldevio.lib.AnalyticsEvents;
import com.taldevio.lib.DRApp;
import com.taldevio.lib.R;
import com.taldevio.services.BckgrService;
import com.taldevio.services.GpsService;
import com.taldevio.services.UploadService;
import com.taldevio.util.ui.SystemAlert;
import com.taldevio.work.UploadScheduler;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * As the surface callback it learns when the preview can be drawn on. As the sensor listener it
 * receives the accelerometer readings used for natural orientation detection, power-connected
 * start decisions and g-force events.
 */
public class Voyager extends AppCompatActivity implements SurfaceHolder.Callback, SensorEventListener {
 /**
  * The static ...Default fields are the fallbacks passed to the preferences reads, so a key that
  * was never saved behaves as the value here. They are not final, and some are rewritten at run
  * time.
  */
 public static boolean videoFlashDefault;
 public static boolean photoFlashDefault;
 public static boolean videoAutofocusDefault;
 public static boolean photoAutofocusDefault = true;
 /**
  * A limit of -1, like 0, switches overheat protection off. checkOverheat then clears every
  * overheat flag and paints the status bar with the plain transparent color.
  */
 public static int overheatBatteryTempDefault = -1;
 public static String stampPositionDefault = "center";
 public static boolean overheatStopDefault;
 public static String stampOffsetXDefault = "50";
 public static boolean overheatGpsDefault;
 public static String stampVerticalDefault = "middle";
 public static boolean overheatPauseDefault;
 public static String stampOffsetYDefault = "50";
 /**
  * Read by updateVideoResolution as a CamcorderProfile quality id while drApp.overheatLowQuality
  * is set. checkOverheat treats the value "no" as having no quality fallback, and
  * updateVideoResolution sets this field to "-1" when a profile lookup fails.
  */
 public static String overheatQualityDefault = "0";
 public static String stampLayoutDefault = "horiz";
 public static String orientationDefault = "auto";
 public static String stampSizeDefault = "small";
 /**
  * -1 leaves the system stream volume untouched in setCaptureSound. 0 sets the volume to zero and
  * also mutes the stream.
  */
 public static int captureSoundDefault = -1;
 public static boolean voiceCommandsDefault;
 public static boolean captureSoundOffDefault;
 public static String autoStartPowerDefault = "no";
 public static String cameraModeDefault = "auto";
 public static boolean autoStartBckgrDefault;
 public static String notifActionDefault = "continue";
 public static boolean autoStartVideoDefault;
 /**
  * onCreate runs CameraProfileSelector while this is empty or drApp.profileTimelapse is null.
  * updateVideoResolution sets it to "-1" when the profile lookup fails.
  */
 public static String videoQualityValue = "";
 public static boolean autoStartPhotoDefault;
 public static String videoResValue = "";
 public static boolean showTipsDefault = true;
 public static String videoCodecValue = "";
 public static String autoStopPowerDefault = "no";
 public static String photoFormatValue = "";
 /**
  * Parsed as seconds by stopWarning when a battery auto-stop countdown is restarted after a pause.
  */
 public static String autoStopBatteryDefault = "30";
 public static String photoQualityValue = "";
 public static String autoPausePowerDefault = "no";
 public static String photoQualityDefault = "medium";
 public static String autoPauseBatteryDefault = "10";
 public static String videoBitrateDefault = "medium";
 public static boolean confirmExitDefault = true;
 public static String videoStabilityDefault = "max";
 public static String warningSoundDefault = "no";
 public static boolean videoStampDefault;
 public static String dateFormatDefault = "MMM dd, yyyy";
 /**
  * Segment length in seconds. updateVideoUi copies it into videoLengthSeconds, and handler message
  * 5 counts down from it.
  */
 public static String videoLengthDefault = "120";
 public static String unitDefault = "m";
 public static String videoSoundDefault = "no";
 public static String screenSpeedDefault = "wob";
 // g-force threshold in hundredths of g, as the settings offer it (integer video_accel_pref_def)
 public static int videoAccelDefault = 250;
 public static String screenElevDefault = "no";
 public static String lastFileKey = "last_file_2";
 public static String screenGpsDefault = "no";
 public static String photoSoundDefault = "no";
 public static boolean screenViewfinderDefault = true;
 public static int screenTransparencyDefault;
 public static String photoBurstDefault = "3";
 public static String videoSpeedDefault = "large_b";
 public static boolean videoContactsDefault;
 public static String autoStartBtDefault = "no";
 public static String videoContactsSmsDefault = "map";
 public static String autoStopBtDefault = "no";
 public static boolean contactsNotifyDefault;
 public static String sosEmailSubjDefault = "SOS";
 public static String sosEmailDefault = "I need help. My position is on the map.";
 public static String sosSmsDefault = "SOS - I need help.";
 public static String sosPhoneCallNumberDefault = "";
 public static boolean sosPhoneCallDefault;
 public static String autoStartWifiDefault = "no";
 public static String videoEndActionDefault = "nothing";
 public static String autoStopWifiDefault = "no";
 public static String stampTextDefault = "";
 public static String btDeviceDefault = "";
 /**
  * In megabytes. onSensorChanged turns it into bytes, so 250 becomes 250 * 1048576 = 262144000 for
  * the upload size check.
  */
 public static String videoFileSizeDefault = "250";
 public static boolean uploadAutoDefault;
 public static String uploadVideoNetworkDefault = "wifi_data";
 public static String appTitleDefault = "Dash Recorder";
 public static boolean uploadVideosDefault;
 public static String cardPathDefault = "";
 public static boolean uploadPhotosDefault;
 public static String photoResDefault = "";
 public static boolean deleteAfterUploadDefault;
 public static String cleanupVideoDefault = "space";
 /**
  * Seconds between periodic photos. Handler message 0 multiplies it by 1000, so 60 re-posts the
  * message every 60000 ms.
  */
 public static String photoFreqDefault = "60";
 // -1: no space budget of the app's own ("maximum"), only the card's free space counts
 public static int storageSpaceVideoDefault = -1;
 public static String uploadServerDefault = "";
 public static String uploadIntervalDefault = "60";
 public static boolean keepEventsDefault;
 public static boolean protectEventsDefault = true;
 public static String photoEndActionDefault = "nothing";
 public static String cleanupPhotoDefault = "space";
 public static String uploadFolderDefault = "";
 public static int storageSpacePhotoDefault = -1;
 /**
  * Refreshed from the logging preference in onCreate and onResume, each time before the log file
  * is opened.
  */
 public static String loggingLevel = "no";
 public static String uploadPhotoNetworkDefault = "wifi_data";
 public static String storageLimitDefault = "500";
 /**
  * Refreshed from card_path in onCreate and onResume. onResume passes it to
  * FileManager.ensureFolders before capture can start.
  */
 public static String cardPath = "";
 public static boolean gpsStampDefault;
 public static boolean speedStampDefault;
 /**
  * Set to the UI thread in onCreate, and cleared in onDestroy only when the activity is finishing.
  */
 public static Thread mainThread;
 public static boolean dateStampDefault;
 public static String loggingDefault = "no";
 /**
  * Static, so the accelerometer listener is registered at most once. onCreate registers only while
  * this is null, and onDestroy unregisters and nulls it on every destroy, which lets the next
  * instance register itself.
  */
 private static SensorManager sensorManager;
 public static boolean backgroundOpDefault = true;
 public static String speedFormatDefault = "e";
 public static boolean timeStampDefault;
 public static boolean stampBackgroundDefault = true;
 public static String elevFormatDefault = "a";
 /**
  * One handler for the process. onCreate creates it once and afterwards only repoints it with
  * setActivity, so messages already queued by an earlier instance are handled by the current one.
  */
 private static VoyagerHandler uiHandler;
 public static boolean notifSoundDefault;
 /**
  * Prefix of the generated account name. onCreate appends AppUtil.randomId() to it when no
  * username is stored yet.
  */
 public static String usernamePrefix = "temp";
 public static String gpsMethodDefault = "new";
 public static boolean notifIconDefault = true;
 /**
  * -1 means no brightness override. With it, onResume only resets brightness to the system value
  * if this activity changed it earlier.
  */
 public static int brightnessDefault = -1;
 public static boolean fullscreenDefault;
 public static boolean lockScreenDefault;
 public static boolean keepScreenOnDefault;
 public static String backBtnDefault = "step";
 public static boolean dimScreenDefault;
 public static boolean autoBootDefault;
 public static boolean autoDockDefault;
 public static boolean autoResumeVideoDefault;
 public static boolean bckgrVideoDefault = true;
 public static boolean bckgrMicDefault;
 public static boolean bckgrRescueDefault = true;
 public static boolean bckgrPhotoDefault;
 public static boolean bckgrExitDefault = true;
 public static boolean bckgrViewfinderDefault;
 public static boolean bckgrMoveDefault = true;
 public static boolean bckgrSpeedDefault;
 public static String bckgrGroupDefault = "horiz";
 public static String defaultScreenSize = "small";
 public static String defaultTextGravity = "right";
 public static String defaultVerticalAlign = "middle";
 public static String defaultLeftMargin = "0";
 public static String defaultTopMargin = "0";
 public static boolean createSubfolderDefault;
 public static boolean deleteOldPhotoDefault = true;
 public static boolean deleteOldVideoDefault = true;
 public static String defaultVideoLimit = "600";
 public static String defaultRecordLimit = "1000";
 public static boolean locationDefault;
 public static boolean subtitlesDefault;
 public static String ovrlCreditsDefault = "0";
 public static String photoElevDefault = "large_b";
 public static String photoGpsDefault = "large_b";
 public static String defaultVideoElev = "large_b";
 public static String defaultVideoGps = "large_b";
 public static boolean photoThumbsDefault = true;
 public static String photoFileUploadDefault = "nothing";
 public static String videoFileUploadDefault = "nothing";
 public static String uploadDestDefault = "taldevio";
 public static boolean photoUploadGpsDefault;
 public static boolean videoUploadGpsDefault;
 public static boolean roamingDefault;
 public static String visibDefault = "m";
 public static String videoFramerateDefault = "high";
 public static String rescueSoundDefault = "no";
 public static String rescueSoundDurationDefault = "5";
 public static boolean samsungHighresDefault;
 public static boolean videoStabilizationDefault;
 public static String cameraModeFallbackDefault = "continue";
 // the camera's own focus modes, found at the first camera start (photo_focus, video_focus)
 public static String photoFocusDefault = "";
 public static String videoFocusDefault = "";
 // true once the storage folders exist
 public static boolean isShuttingDown;

 /**
  * False only for the variant 4 layout, which lacks the camera mode views. The views are looked up
  * only when it is true, and onResume and handler message 9 check it before touching them.
  */
 boolean hasCameraModeUi = true;

 /**
  * Created in onCreate only on a launch where the next exit is due to show an interstitial.
  * finishWithAd uses it only when isInterstitialShown is true and the ad reports that it is
  * loaded.
  */
 private InterstitialAd mInterstitialAd;

 /**
  * Reset to false when the ad object is created and again after the ad is shown. While it is
  * false, finishWithAd takes the AppBrain path.
  */
 boolean isInterstitialShown = false;

 // a battery pause is armed (PowerBatteryReceiver; isPowerWarned is the power one)
 boolean batteryAlarm = false;

 /**
  * Null when setup threw a BillingException2. When finishing, onDestroy disposes it and clears the
  * field.
  */
 BillingHelper billingClient;

 private TextView totalsText;
 private TextView jobsText;
 private TextView jobsCountText;
 private ImageView jobsButton;
 TextView onlineText;
 TextView jobTimeText;
 TextView jobSwipeText;
 ImageView gpsImage;
 private ImageView micImage;
 private ImageView placeImage;
 private SwitchCompat onlineSwitch;
 private LinearLayout jobLayout;
 private LinearLayout jobTimeLayout;
 private SurfaceView previewSurface;
 private TextView photoText;
 private TextView videoText;
 private TextView zoomText;
 private TextView videoCountdownText;
 private ImageView videoButton;
 private ImageView photoButton;
 private ImageView viewfinderImage;
 private TextView speedValueText;
 private TextView speedUnitText;
 private TextView elevText;
 TextView latText;
 TextView lonText;
 TextView gpsText;
 private RelativeLayout statusBar;
 private RelativeLayout micLayout;
 private RelativeLayout videoLayout;
 private RelativeLayout photoLayout;
 private RelativeLayout cameraLayout;
 private LinearLayout speedLayout;
 private ImageView videoLineImage;
 private ImageView photoLineImage;
 private ImageView cameraModeImage;
 private TextView cameraModeText;
 TextView cameraDelayText;
 private View speedLine;
 private Toolbar toolbar;
 private ActionBar actionBar;
 private int transparentColor;
 /**
  * Distance between the first two pointers at the previous pinch event. handleZoom compares each
  * new distance with it to choose the zoom direction.
  */
 private float lastPinchDistance;

 private CountDownTimer videoTimer = null;
 private CountDownTimer jobTimer = null;
 private int videoLengthSeconds;
 /**
  * Overheat limit in whole degrees. checkOverheat compares it against drApp.batteryTemp, which is
  * in tenths, and -1 or 0 disables the check.
  */
 private int overheatTemp;
 /**
  * Fallback volume, replaced in onCreate by the value read from AudioManager.
  * setCaptureSound(false) writes it back when the activity finishes or the surface goes away
  * outside background mode.
  */
 private int initialVolume = 2;
 /**
  * True when onCreate received a saved state. It limits which launch actions survive the
  * recreation.
  */
 private boolean isRestored = false;
 /**
  * Set while video runs with orientation "auto", so the screen stays in the rotation recording
  * began in. updateVideoUi clears it and returns to full-sensor rotation when video stops.
  */
 private boolean isOrientationLocked = false;
 boolean isPortrait = false;
 /**
  * The natural orientation detection in onSensorChanged waits until applyOrientation sets
  * isSensorReady, and runs only while hasOrientationSaved is false. Its result is stored as
  * natural_orientation_port and reloaded into isNaturalPortrait on later starts.
  */
 private boolean isSensorReady = false;
 private boolean hasOrientationSaved = false;
 private boolean isNaturalPortrait = true;

 /**
  * Action still to be carried out by reinitialize. It comes from the launching or new intent, and
  * onSensorChanged replaces it for power-connected launches. surfaceDestroyed resets it to MAIN,
  * so the action is not replayed.
  */
 private String intentAction = "android.intent.action.MAIN";
 /**
  * Set in onResume and cleared in onPause and surfaceDestroyed. A second onResume while it is true
  * returns early, and surfaceCreated calls reinitialize only when it is true.
  */
 private boolean isResumed = false;
 /**
  * When set, onDestroy broadcasts localbroadcast.stop_app and posts handler message 13, which
  * kills the process two seconds later.
  */
 boolean isStopRequested = false;
 private boolean isOverheatPaused = false;
 /**
  * Records that the window brightness was overridden, so onResume can undo it when the preference
  * goes back to -1.
  */
 private boolean isBrightnessSet = false;

 /**
  * isScreenGpsOn gates showLatLon. isScreenGpsActive also needs variant 7 and drives the location
  * lookup loop of handler message 12.
  */
 private boolean isScreenGpsOn = false;
 boolean isScreenGpsActive = false;
 /**
  * Tracks the bindService call, so unbindGpsService only unbinds after a bind made by this
  * instance.
  */
 private boolean isGpsBound = false;
 /**
  * True between surfaceCreated and surfaceDestroyed. onResume calls reinitialize only when it is
  * set.
  */
 private boolean isSurfaceReady = false;
 /**
  * Timestamps for throttling onSensorChanged. The starting value of -1 lets the first reading
  * through.
  */
 private long lastSensorTime = -1L;
 private long currentSensorTime = -1L;
 /**
  * Threshold in hundredths of g, refreshed in onCreate and onResume. -1 switches the g-force event
  * off.
  */
 private int videoAccel = Voyager.videoAccelDefault;
 /**
  * These auto-stop and overheat flags tell stopWarning what to do when a warning ends: restart a
  * countdown, pause video, or close the app through safeFinish.
  */
 boolean isPowerAutoStop = false;
 boolean isBatteryAutoStop = false;
 boolean isOverheatStop = false;
 boolean isOverheatPause = false;
 boolean isPowerWarned = false;
 boolean isRecordingPaused = false;

 /**
  * Value of the orientation preference, set by applyOrientation. updateVideoUi locks and unlocks
  * rotation only when it is "auto".
  */
 private String orientationSetting;

 /**
  * The dialog built for id 10. stopWarning dismisses it when a countdown ends or is cancelled.
  */
 private Dialog warningDialog;
 SharedPreferences preferences;
 SharedPreferences.Editor preferencesEditor;
 Resources resources;
 /**
  * Text of the warning dialog. Handler message 7 rewrites it each second, and onPrepareDialog
  * copies it into the dialog.
  */
 private CharSequence warningTitle;
 private CharSequence warningMessage;

 private Context appContext;
 /**
  * Partial wake lock held from surfaceCreated until surfaceDestroyed, which keeps the CPU running
  * while the preview surface exists.
  */
 private PowerManager.WakeLock wakeLock;
 private KeyguardManager.KeyguardLock keyguardLock;
 /**
  * Sound of the current warning. Handler message 6 replays it until the warning duration has
  * passed.
  */
 private Ringtone warningRingtone;
 private AudioManager audioManager;
 DRApp drApp;

 /**
  * Each receiver and connection is its own class given this activity. The two system receivers are
  * registered on the application object rather than on the activity.
  */
 private final BroadcastReceiver localStatusReceiver = new LocalStatusReceiver(this);
 private final BroadcastReceiver powerReceiver = new PowerBatteryReceiver(this);
 private final BroadcastReceiver mediaReceiver = new CardMountReceiver(this);
 BillingHelper.QueryListener billingListener = new InventoryListener(this);
 private final ServiceConnection bckgrConnection = new BckgrServiceConnection(this);
 private final ServiceConnection gpsConnection = new GpsServiceConnection(this);

 @Override
 protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
  super.onActivityResult(requestCode, resultCode, intent);
  // Only resultCode -1 with request code 100 is handled. The purchased item id and its amount
  // string are passed to ServerSync together with the stored account name and password.
  if (resultCode == -1 && requestCode == 100) {
   Bundle extras = intent.getExtras();
   String key = extras.getString("itemId");
   String str = extras.getString("amount_currency");
   ServerSync.startSync(null, preferences.getString("taldevio_username", ""), preferences.getString("taldevio_password", ""), key, str, 0L, null);
  }
 }

 @Override
 public void onAttachedToWindow() {
  try {
   super.onAttachedToWindow();
   preferences = PreferenceManager.getDefaultSharedPreferences(this);
   // Show over the lock screen and dismiss the keyguard, unless lock_screen is set.
   if (!preferences.getBoolean("lock_screen", lockScreenDefault) && DRApp.defaultEnabled) {
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
   }
  } catch (Exception e) {
   AppUtil.log("onAttachedToWindow exception: " + e.getMessage());
  }
 }

 @Override
 public void onBackPressed() {
  SharedPreferences sharedPreferences = preferences;
  if (sharedPreferences == null) {
   finish();
   return;
  }
  // back_btn picks the behavior. "default" is the platform back, "continue" moves the task to the
  // background, and "exit" closes through safeFinish. Any other value, including the default
  // "step", opens a chooser.
  String backButton = sharedPreferences.getString("back_btn", backBtnDefault);
  if (backButton.equals("default")) {
   AppUtil.log("onBackPressed noAds: default");
   super.onBackPressed();
  } else if (backButton.equals("continue")) {
   AppUtil.log("onBackPressed noAds: continue");
   moveToBackground();
  } else if (backButton.equals("exit")) {
   AppUtil.log("onBackPressed noAds: exit");
   safeFinish();
  } else {
   CharSequence[] continueExit = {getText(R.string.Back_continue), getText(R.string.Exit)};
   CharSequence[] continueDownloadExit = { getText(R.string.Back_continue), getText(R.string.Back_download), getText(R.string.Exit) };
   // The third choice is offered only when ads are on and the device is online. The listener gets
   // both arrays as well as the one shown.
   if (preferences.getBoolean("show_ads", true) && UploadHelper.isOnline(true)) {
    continueExit = continueDownloadExit;
   }
   AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
   dialogBuilder.setItems(continueExit, new ExitDialogClickListener(this, continueExit, continueDownloadExit));
   try {
    dialogBuilder.show();
   } catch (Exception e) {
    e.printStackTrace();
   }
  }
 }

 @Override
 public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);

  if (savedInstanceState != null) {
   isRestored = true;
  }

  // The application object holds the state shared with services and later instances, such as
  // runState, the database and GPS values. configureForPackage is called right after it is
  // obtained.
  appContext = getApplicationContext();
  resources = getResources();
  preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
  preferencesEditor = preferences.edit();
  drApp = (DRApp)getApplication();
  drApp.configureForPackage();

  VoyagerHandler handler = uiHandler;
  if (handler == null) {
   uiHandler = new VoyagerHandler(this);
  } else {
   handler.setActivity(this);
  }

  // Camera profiles are chosen at most once per process. If drApp.profileTimelapse is still null
  // afterwards, the activity closes before any layout is set.
  if (videoQualityValue.equals("") || drApp.profileTimelapse == null) {
   new CameraProfileSelector(drApp);
   if (drApp.profileTimelapse == null) {
    AppUtil.log("no camera found, camProfileHQ null");
    finish();
    return;
   }
  }

  // Orientation is requested before the layout is inflated. applyOrientation also sets isPortrait,
  // which the later surface and resolution code reads.
  applyOrientation();
  // Variants 3 and 4 inflate their own layout with a custom toolbar view. Every other variant uses
  // the main layout with the app name as title.
  int appVariant = DRApp.appVariant;
  if (appVariant != 3) {
   if (appVariant != 4) {
    setContentView(R.layout.main);
    toolbar = ((Toolbar)findViewById(R.id.toolbar));
    setSupportActionBar(toolbar);
    actionBar = getSupportActionBar();
    actionBar.setTitle(R.string.app_name);
   } else {
    setContentView(R.layout.driver_main);
    toolbar = (Toolbar)findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    actionBar = getSupportActionBar();
    actionBar.setDisplayOptions(16);
    actionBar.setCustomView(R.layout.driver_toolbar);

    // The variant 4 layout has no camera mode views, and its job controls are wired here instead.
    // updateDriverUi sets their state in onResume.
    hasCameraModeUi = false;

    jobsText = findViewById(R.id.driver_jobs_text);
    jobsCountText = findViewById(R.id.driver_jobs_nr_text);
    jobsButton = findViewById(R.id.driver_jobs_btn);
    onlineText = findViewById(R.id.online_text);
    jobTimeText = findViewById(R.id.driver_job_time_text);
    jobSwipeText = findViewById(R.id.driver_job_swipe_text);
    placeImage = findViewById(R.id.driver_place);
    onlineSwitch = findViewById(R.id.online_switch);
    onlineSwitch.setOnCheckedChangeListener(new OnlineToggleListener(this));
    jobLayout = findViewById(R.id.driver_job_layout);
    jobLayout.setOnTouchListener(new DriverJobNavigator(this, this, true));
    jobTimeLayout = findViewById(R.id.driver_job_time_layout);
    jobTimeLayout.setOnClickListener(new JobStartClickListener(this));
   }
  } else {
   setContentView(R.layout.navitrex_main);
   toolbar = (Toolbar)findViewById(R.id.toolbar);
   setSupportActionBar(toolbar);
   actionBar = getSupportActionBar();
   actionBar.setDisplayOptions(16);
   actionBar.setCustomView(R.layout.navitrex_toolbar);

   // These line images exist only in the variant 3 layout. updateVideoUi and updatePhotoUi touch
   // them only when the variant is 3.
   videoLineImage = findViewById(R.id.iv_video_line);
   photoLineImage = findViewById(R.id.iv_photo_line);
  }

  // The views below are looked up in every variant's layout, so each layout must contain these
  // ids.
  videoText = (TextView)findViewById(R.id.video_text);
  photoText = (TextView)findViewById(R.id.photo_text);
  previewSurface = (SurfaceView)findViewById(R.id.preview);
  viewfinderImage = (ImageView)findViewById(R.id.iv_viewfinder);
  speedLayout = (LinearLayout)findViewById(R.id.speed_layout);
  speedLine = findViewById(R.id.speed_line);
  videoLayout = (RelativeLayout)findViewById(R.id.video_layout);
  videoButton = (ImageView)findViewById(R.id.iv_video_btn);
  videoCountdownText = (TextView)findViewById(R.id.video_countdown);
  micImage = (ImageView)findViewById(R.id.mic_img);
  micLayout = (RelativeLayout)findViewById(R.id.mic_layout);
  photoLayout = (RelativeLayout)findViewById(R.id.photo_layout);
  photoButton = (ImageView)findViewById(R.id.iv_photo_btn);
  cameraLayout = (RelativeLayout)findViewById(R.id.camera_layout);
  zoomText = (TextView)findViewById(R.id.zoom_text);

  speedValueText = (TextView)findViewById(R.id.speed_value);
  speedUnitText = (TextView)findViewById(R.id.speed_unit);
  elevText = (TextView)findViewById(R.id.elev_text);
  latText = (TextView)findViewById(R.id.lat_text);
  lonText = (TextView)findViewById(R.id.lon_text);
  gpsText = (TextView)findViewById(R.id.gps_text);
  gpsImage = (ImageView)findViewById(R.id.gps_img);
  totalsText = (TextView)findViewById(R.id.totals_text);
  statusBar = (RelativeLayout)findViewById(R.id.status_bar);
  videoLayout.setOnClickListener(new VoyagerClickListener(this));
  photoLayout.setOnClickListener(new VoyagerActionClickListener(this));
  cameraLayout.setOnClickListener(new VoyagerOptionalClickListener(this));

  if (hasCameraModeUi) {
   cameraModeImage = findViewById(R.id.iv_camera_mode);
   cameraModeText = (TextView)findViewById(R.id.tv_camera_mode);
   cameraDelayText = findViewById(R.id.camera_delay);
  }

  // runState is created once per process and kept on drApp, so a recreated activity keeps the
  // recording state. cameraActive marks that first start, and reinitialize uses it to apply the
  // automatic start settings.
  if (drApp.runState == null) {
   drApp.cameraActive = true;
   drApp.runState = new CaptureManager(drApp, appContext, uiHandler);
  }

  // Logging level and card path are read before the log file is opened and the first lines are
  // written.
  loggingLevel = preferences.getString("logging", loggingDefault);
  cardPath = preferences.getString("card_path", cardPathDefault);
  LogFileWriter.getInstance().open(appContext);
  AppUtil.log("===========================================================================");
  AppUtil.log("onCreate");
  videoAccel = preferences.getInt("video_accel", videoAccelDefault);

  // With no accelerometer reported, drApp.autoStart is turned off.
  if (sensorManager == null) {
   AppUtil.log("register sensors");
   sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
   Sensor defaultSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
   if (sensorManager != null && defaultSensor != null) {
    sensorManager.registerListener(this, defaultSensor, SensorManager.SENSOR_DELAY_NORMAL);
   } else {
    drApp.autoStart = false;
   }
  }

  intentAction = getIntent().getAction();

  // after a restore only the external control actions are carried over
  if (isRestored) {
   String action = intentAction;
   if (action != null && !action.equals("com.taldevio.intent.action.START_VIDEO") && !intentAction.equals("com.taldevio.intent.action.STOP_VIDEO") && !intentAction.equals("com.taldevio.intent.action.RETAIN_VIDEO") && !intentAction.equals("com.taldevio.intent.action.PROTECT_VIDEO") && !intentAction.equals("com.taldevio.intent.action.START_PHOTO") && !intentAction.equals("com.taldevio.intent.action.STOP_PHOTO") && !intentAction.equals("com.taldevio.intent.action.STOP_APP") && !intentAction.equals("com.taldevio.intent.action.STOP_APP_DEFAULT") && !intentAction.equals("com.taldevio.background.START_VIDEO") && !intentAction.equals("com.taldevio.background.START_PHOTO")) {
    AppUtil.log("resetting " + intentAction);
    intentAction = "android.intent.action.MAIN";
   }
  }

  // Both locks are only created here. The wake lock is used in surfaceCreated and
  // surfaceDestroyed, and the keyguard lock in onResume and onStop.
  this.wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DRV");
  this.keyguardLock = ((KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("keyguard");
  StorageManager.getInstance().init(this);

  // If the database cannot be opened, error dialog 5 is shown and onCreate stops here. Receivers,
  // preference migration, billing and ads are then all skipped for this instance.
  try {
   drApp.database = FileDatabase.getInstance(this);
  } catch (SQLException sdException) {
   try {
    showDialog(5);
   } catch (Exception e) {
   }
   return;
  }

  mainThread = Thread.currentThread();
  drApp.notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

  // The volume read here is what setCaptureSound(false) restores. If the read throws, the field
  // keeps its fallback of 2.
  audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
  if (audioManager != null) {
   try {
    initialVolume = audioManager.getStreamVolume(1);
    AppUtil.log("capture sound initial volume: " + initialVolume);
   } catch (NullPointerException sbException) {
    sbException.printStackTrace();
   }
  }

  // The holder is kept on drApp so the capture code can reach the preview. Registering this
  // activity as its callback starts the surfaceCreated, surfaceChanged and surfaceDestroyed
  // sequence.
  drApp.previewHolder = previewSurface.getHolder();
  drApp.previewHolder.addCallback(this);
  drApp.previewHolder.setType(3);
  findViewById(R.id.preview_click).setOnTouchListener(new VideoTouchListener(this));
  micLayout.setOnClickListener(new VoyagerMenuClickListener(this));
  // The mic button and countdown are moved to the front of their parent, so they draw above the
  // preview.
  micLayout.bringToFront();
  micLayout.invalidate();
  videoCountdownText.bringToFront();
  videoCountdownText.invalidate();
  videoLayout.invalidate();

  // Power, battery and screen on/off events all go to the one PowerBatteryReceiver.
  IntentFilter intentFilterP = new IntentFilter();
  intentFilterP.addAction("android.intent.action.ACTION_POWER_CONNECTED");
  intentFilterP.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
  intentFilterP.addAction("android.intent.action.BATTERY_LOW");
  intentFilterP.addAction("android.intent.action.BATTERY_OKAY");
  intentFilterP.addAction("android.intent.action.BATTERY_CHANGED");
  intentFilterP.addAction("android.intent.action.SCREEN_ON");
  intentFilterP.addAction("android.intent.action.SCREEN_OFF");

  // Registered on the application object. onStop unregisters it when finishing and onDestroy does
  // so otherwise, ignoring IllegalArgumentException when it is already gone.
  drApp.registerReceiver(powerReceiver, intentFilterP);

  IntentFilter intentFilterC = new IntentFilter();
  intentFilterC.addAction("android.intent.action.MEDIA_MOUNTED");
  intentFilterC.addAction("android.intent.action.MEDIA_UNMOUNTED");
  // Mount broadcasts carry file URIs, so the filter needs the file scheme to match them.
  intentFilterC.addDataScheme("file");

  drApp.registerReceiver(mediaReceiver, intentFilterC);

  // On first run an account is generated. The username is the prefix plus a random id, and the
  // password is that id encoded by AppUtil.encodeId.
  String preferenceString2 = preferences.getString("taldevio_username", "");
  if (preferenceString2.equals("")) {
   int randomId = AppUtil.randomId();
   preferencesEditor.putString("taldevio_username", usernamePrefix + randomId);
   preferencesEditor.putString("taldevio_password", AppUtil.encodeId(randomId));
  }

  // Integer preferences are written with their defaults when missing, so these keys exist as ints
  // from the first run.
  if (!preferences.contains("brightness")) {
   preferencesEditor.putInt("brightness", brightnessDefault);
  }

  if (!preferences.contains("overheat_battery_temp")) {
   preferencesEditor.putInt("overheat_battery_temp", overheatBatteryTempDefault);
  }

  if (!preferences.contains("capture_sound")) {
   preferencesEditor.putInt("capture_sound", captureSoundDefault);
  }

  if (!preferences.contains("video_accel")) {
   preferencesEditor.putInt("video_accel", videoAccelDefault);
  }

  if (!preferences.contains("storage_space_video")) {
   preferencesEditor.putInt("storage_space_video", storageSpaceVideoDefault);
  }

  // A stored reverse_landscape flag is turned into the orientation value "land_rev" or "land", and
  // then removed.
  if (preferences.contains("reverse_landscape")) {
   if (preferences.getBoolean("reverse_landscape", true)) {
    preferencesEditor.putString("orientation", "land_rev");
   } else {
    preferencesEditor.putString("orientation", "land");
   }
   preferencesEditor.remove("reverse_landscape");
  }

  // The styles wb, wtb and wob are replaced by the default large_b for video_speed.
  String string = preferences.getString("video_speed", videoSpeedDefault);
  if (string.equals("wb") || string.equals("wtb") || string.equals("wob")) {
   preferencesEditor.putString("video_speed", videoSpeedDefault);
  }

  // A value stored under storage_space is moved to storage_space_video.
  if (preferences.contains("storage_space")) {
   int int_ = preferences.getInt("storage_space", storageSpaceVideoDefault);
   preferencesEditor.putInt("storage_space_video", int_);
   preferencesEditor.remove("storage_space");
  }

  // older versions stored the threshold in g, newer ones in hundredths of g
  int int2 = preferences.getInt("video_accel", videoAccelDefault);
  // Example: a stored 2 becomes Math.round(2 * 100) = 200, a 2.00 g threshold. Values of 20 and
  // above are left as they are, and -1 stays as the off value.
  if (int2 < 20 && int2 != -1) {
   preferencesEditor.putInt("video_accel", Math.round((float)int2 * 100.0F));
  }

  String versionName = DRApp.getAppVersionName();
  String previousVersion = preferences.getString("previous_version", "");
  // When the version name differs from the stored one, drApp.gpsFixed is set, which reinitialize
  // reads on its automatic start. The screen_speed value wb is also changed to wtb.
  if (!versionName.equals(previousVersion)) {
   AppUtil.log("upgrading from " + previousVersion + " to " + versionName);
   drApp.gpsFixed = true;
   preferencesEditor.putString("previous_version", versionName);

   if (preferences.getString("screen_speed", screenSpeedDefault).equals("wb")) {
    AppUtil.log("screen speed format changed from wb to wtb");
    preferencesEditor.putString("screen_speed", "wtb");
   }
  }

  // One commit writes all the edits queued above. The show_ads default below is committed
  // separately.
  preferencesEditor.commit();

  // Ads default to on only for variant 0.
  if (!preferences.contains("show_ads")) {
   if (DRApp.appVariant == 0) {
    preferencesEditor.putBoolean("show_ads", true).commit();
   } else {
    preferencesEditor.putBoolean("show_ads", false).commit();
   }
  }

  // If billing setup throws, variant 0 falls back to PurchaseTools.verifyPurchase. billingClient
  // then stays null for the rest of this instance's life.
  billingClient = new BillingHelper(this, DRApp.publicKey);

  try {
   billingClient.startSetup(new InterstitialLoadCallback(this));
  } catch (BillingException2 billingException) {
   if (DRApp.appVariant == 0) {
    PurchaseTools.verifyPurchase(this);
   }
   billingClient = null;
  }

  // Without Play services, GPS is switched to the "old" method and the event is logged with the
  // model, SDK level and locale.
  if (!AppUtil.isPlayServicesAvailable(this)) {
   AppUtil.log("Google Play services not available");

   preferencesEditor.putString("gps_method", "old").commit();

   Map<String, String> params = new HashMap<>();
   params.put("model", Build.MODEL);
   params.put("version", "" + Build.VERSION.SDK_INT);
   params.put("locale", Locale.getDefault().getDisplayName(Locale.ENGLISH));
   EventLogger.logEventWithParams("noPlayServices", params);
  }

  // For variant 0, a remote AppBrain setting dro_send of "1" or "2" creates dro_1_seen or
  // dro_2_seen as false. The mere presence of either key later makes dialog 9 list the
  // payments_dro options.
  if (DRApp.appVariant == 0) {
   try {
    AppBrain.init(this);
    String string6 = AppBrain.getSettings().get("dro_send", "");
    if ("1".equals(string6) && !preferences.contains("dro_1_seen")) {
     preferencesEditor.putBoolean("dro_1_seen", false).commit();
    }

    if ("2".equals(string6) && !preferences.contains("dro_2_seen")) {
     preferencesEditor.putBoolean("dro_2_seen", false).commit();
    }

   } catch (Exception ex) {
    ex.printStackTrace();
   }
  }

  // Variant 5 shows a GPS consent dialog on each start until its seen flag is stored.
  if (DRApp.appVariant == 5 && !preferences.getBoolean("sourcenext_gps_seen", false)) {
   showGpsConsentDialog();
  }

  // The interstitial is only prepared on a launch where the exit counter is already 7, so it can
  // be shown on the coming exit. adspace_exitout_network flips between 0 and 1 on each such
  // launch. At 0 it becomes 1 and the ad is loaded; at 1 it becomes 0, no ad object is made, and
  // finishWithAd takes the AppBrain path.
  if (preferences.getInt("adspace_exitout_nr", 1) == 7) {
   if (preferences.getBoolean("show_ads", true) && UploadHelper.isOnline(true)) {
    int int3 = preferences.getInt("adspace_exitout_network", 0);
    if (int3 == 0) {
     preferencesEditor.putInt("adspace_exitout_network", 1).commit();
     isInterstitialShown = false;
     mInterstitialAd = new InterstitialAd(this);
     mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
     mInterstitialAd.setAdListener(new VoyagerInterstitialAdListener(this));
     mInterstitialAd.loadAd(AdUtils.createAdRequest(drApp.latitude, drApp.longitude));
    } else {
     preferencesEditor.putInt("adspace_exitout_network", 0).commit();
    }
   }
  }
 }

 @Override
 public Dialog onCreateDialog(int id) {
  AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
  dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
  // The empty message makes the builder create a message view. onPrepareDialog fills it for ids 1
  // to 8 and 10 each time the dialog is shown.
  dialogBuilder.setMessage("");
  switch (id) {
   case 9:
    // Dialog 9 lists paid options. Each variant has its own label and value arrays, and the
    // default arrays switch to the payments_dro pair once either dro seen key exists.
    if (preferences == null) {
     return null;
    }

    int appVariant = DRApp.appVariant;
    int int2 = R.array.payments;
    int int3 = R.array.payments_vals;

    switch (appVariant) {
     case 1:
      int2 = R.array.payments_pro;
      int3 = R.array.payments_pro_vals;
      break;
     case 2:
      int2 = R.array.payments_tracking;
      int3 = R.array.payments_tracking_vals;
      break;
     case 4:
      int2 = R.array.payments_driver;
      int3 = R.array.payments_driver_vals;
      break;
     default:
      if (preferences.contains("dro_1_seen") || preferences.contains("dro_2_seen")) {
       int2 = R.array.payments_dro;
       int3 = R.array.payments_vals_dro;
      }
      break;
    }

    AlertDialog.Builder paymentsBuilder = new AlertDialog.Builder(this);
    paymentsBuilder.setCancelable(true);
    paymentsBuilder.setTitle(R.string.Paid_options);
    paymentsBuilder.setItems(int2, new PaymentOptionClickListener(this, int3));
    return paymentsBuilder.create();

   // Ids 1 to 5 are error dialogs and 6 to 8 are warnings. Their texts come from onPrepareDialog.
   case 1:
   case 2:
   case 3:
   case 4:
   case 5:
    dialogBuilder.setTitle(R.string.Error);
    dialogBuilder.setPositiveButton(R.string.OK, null);
    return dialogBuilder.create();

   case 6:
   case 7:
   case 8:
    dialogBuilder.setTitle(R.string.Warning);
    dialogBuilder.setPositiveButton(R.string.OK, null);
    return dialogBuilder.create();

   case 10:
    // The countdown dialog cannot be cancelled by back. It is kept in warningDialog so stopWarning
    // can close it, and its buttons go to ResumeDialogClickListener and CountdownCancelListener.
    dialogBuilder.setCancelable(false);
    dialogBuilder.setTitle(warningTitle);
    dialogBuilder.setMessage(warningMessage);
    dialogBuilder.setPositiveButton(R.string.Stop_now, new ResumeDialogClickListener(this));
    dialogBuilder.setNegativeButton(R.string.Cancel, new CountdownCancelListener(this));
    warningDialog = dialogBuilder.create();
    return warningDialog;
  }

  return null;
 }

 @Override
 public boolean onCreateOptionsMenu(Menu menu) {
  // Variants 3, 5, 6 and 7 each inflate their own menu; all others get the main menu.
  MenuInflater menuInflater = getMenuInflater();
  int appVariant = DRApp.appVariant;
  if (appVariant != 3) {
   if (appVariant != 5) {
    if (appVariant != 6) {
     if (appVariant != 7) {
      menuInflater.inflate(R.menu.main, menu);
     } else {
      menuInflater.inflate(R.menu.main_siyata, menu);
     }

    } else {
     menuInflater.inflate(R.menu.main_fleetup, menu);
    }
   } else {
    menuInflater.inflate(R.menu.main_sourcenext, menu);
   }
  } else {
   menuInflater.inflate(R.menu.main_navitrex, menu);
  }
  return super.onCreateOptionsMenu(menu);
 }

 @Override
 protected void onDestroy() {
  super.onDestroy();
  AppUtil.log("onDestroy " + drApp.zoomLevel + ", " + orientationSetting);
  // The accelerometer listener is dropped on every destroy, including recreation. The static
  // manager is cleared so the next onCreate registers again.
  if (sensorManager != null) {
   AppUtil.log("unregister sensors");
   sensorManager.unregisterListener(this);
   sensorManager = null;
  }

  // While finishing, onStop has already unregistered both receivers. They are therefore only
  // unregistered here for other destroys, such as a configuration change.
  if (!isFinishing()) {
   try {
    drApp.unregisterReceiver(powerReceiver);
    drApp.unregisterReceiver(mediaReceiver);
   } catch (IllegalArgumentException ex) {}
  }

  // Only a real finish tears down the shared parts: pending cleanup messages 10 and 11, the GPS
  // service, the background service and billing.
  if (isFinishing()) {
   AppUtil.log("onDestroy finishing");
   mainThread = null;
   uiHandler.removeMessages(10);
   uiHandler.removeMessages(11);
   unbindGpsService();

   try {
    stopService(new Intent(this, GpsService.class));
   } catch (SecurityException se) {
    AppUtil.log("GPS: security exception when trying to stop gps service: " + se.getMessage());
   }

   try {
    AppUtil.log("unbinding service...");
    unbindService(bckgrConnection);
   } catch (IllegalArgumentException ex) {}

   stopService(new Intent(this, BckgrService.class));

   if (billingClient != null) {
    billingClient.dispose();
   }
   billingClient = null;
  }

  // A requested stop is announced by a local broadcast, and message 13 then kills the process two
  // seconds later.
  if (isStopRequested) {
   LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("localbroadcast.stop_app"));
   uiHandler.sendMessageDelayed(uiHandler.obtainMessage(13), 2000L);
  }
 }

 @Override
 protected void onNewIntent(Intent intent) {
  super.onNewIntent(intent);
  // The action is only stored. reinitialize carries it out once the activity is resumed with a
  // ready surface.
  intentAction = intent.getAction();
  AppUtil.log("onNewIntent: " + intentAction);
 }

 @Override
 public boolean onOptionsItemSelected(MenuItem item) {
  int itemId = item.getItemId();
  if (itemId == R.id.action_files) {
   Bundle bundle = new Bundle();
   bundle.putBoolean("app_start_files", false);
   Intent filesIntent = new Intent(appContext, FilesList.class);
   filesIntent.putExtras(bundle);
   startActivity(filesIntent);
   return true;
  } else if (itemId == R.id.action_settings) {
   startActivity(new Intent(this, Preferences.class));
   return true;
  } else if (itemId == R.id.action_about) {
   // About, news, issues and serial all open DisplayMsg, with the page named by the id extra.
   Intent intent2 = new Intent(this, DisplayMsg.class);
   intent2.putExtra("id", "about");
   startActivity(intent2);
   return true;
  } else if (itemId == R.id.action_news) {
   Intent intent3 = new Intent(this, DisplayMsg.class);
   intent3.putExtra("id", "news");
   startActivity(intent3);
   return true;
  } else if (itemId == R.id.action_issues) {
   Intent intent4 = new Intent(this, DisplayMsg.class);
   intent4.putExtra("id", "issues");
   startActivity(intent4);
   return true;
  } else if (itemId == R.id.action_paid) {
   showDialog(9);
   return true;
  } else if (itemId == R.id.action_tracking) {
   // External pages open in another app. When no app can handle the link, a toast is shown
   // instead.
   try {
    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://tracking.recorder.example?locale=" + Locale.getDefault().toString())));
   } catch (ActivityNotFoundException e) {
    Toast.makeText(this, R.string.External_app_err, Toast.LENGTH_LONG).show();
   }
   return true;
  } else if (itemId == R.id.action_survey) {
   try {
    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.recorder.example/survey.php?locale=" + Locale.getDefault().toString())));
   } catch (ActivityNotFoundException e2) {
    Toast.makeText(this, R.string.External_app_err, Toast.LENGTH_LONG).show();
   }
   return true;
  } else if (itemId == R.id.action_privacy) {
   String url = "https://www.recorder.example/m/privacy";
   // Variant 6 uses its own privacy page.
   if (DRApp.appVariant == 6) {
    url = "http://privacy.fleet.example";
   }
   try {
    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
   } catch (ActivityNotFoundException e3) {
    Toast.makeText(this, R.string.External_app_err, Toast.LENGTH_LONG).show();
   }
   return true;
  } else if (itemId == R.id.action_serial) {
   Intent intent5 = new Intent(this, DisplayMsg.class);
   intent5.putExtra("id", "serial");
   startActivity(intent5);
   return true;
  } else if (itemId == R.id.action_sourcenext_eula) {
   // These pages open only after the user confirms in showOpenUrlDialog. The contact link also
   // carries the app version name.
   showOpenUrlDialog(getString(R.string.sourcenext_url_eula));
   return true;
  } else if (itemId == R.id.action_sourcenext_contact) {
   showOpenUrlDialog(getString(R.string.sourcenext_url_contact) + "?type=taldevio&ver=" + DRApp.getAppVersionName() + "sb");
   return true;
  } else if (itemId == R.id.action_sourcenext_faq) {
   showOpenUrlDialog(getString(R.string.sourcenext_url_faq));
   return true;
  } else if (itemId == R.id.action_exit) {
   // Exit goes through finishWithAd, so the exit counter and interstitial apply. Without
   // preferences it closes directly.
   if (preferences == null) {
    safeFinish();
    return true;
   }

   AppUtil.log("exit menu selected");

   finishWithAd();
   return true;
  } else {
   return super.onOptionsItemSelected(item);
  }
 }

 @Override
 protected void onPause() {
  super.onPause();
  AppUtil.log("onPause " + drApp.zoomLevel + ", " + orientationSetting);
  try {
   // The local receiver registered in onResume is dropped here. Removing message 12 ends the
   // location lookup loop until onResume starts it again.
   LocalBroadcastManager.getInstance(this).unregisterReceiver(localStatusReceiver);
  } catch (IllegalArgumentException iae) {
   iae.printStackTrace();
  }
  uiHandler.removeMessages(12);
  isResumed = false;

  // The driver variant stops both timers. onResume restarts the job timer through updateDriverUi
  // when a job is open.
  if (DRApp.appVariant == 4) {
   cancelVideoTimer();
   cancelJobTimer();
  }
 }

 @Override
 public void onPrepareDialog(int id, Dialog dialog) {
  AlertDialog alertDialog = (AlertDialog)dialog;
  // Runs before each showing, so dialog 10 picks up the title and message that handler message 7
  // wrote for the current second.
  switch (id) {
   case 1:
    alertDialog.setMessage(getText(R.string.Folder_problems));
    break;
   case 2:
    alertDialog.setMessage(getText(R.string.Camera_err));
    break;
   case 3:
    alertDialog.setMessage(getText(R.string.Video_err));
    break;
   case 4:
    alertDialog.setMessage(getText(R.string.Photo_err));
    break;
   case 5:
    alertDialog.setMessage(getText(R.string.Db_problems));
    break;
   case 6:
    alertDialog.setMessage(getText(R.string.Storage_limit_video));
    break;
   case 7:
    alertDialog.setMessage(getText(R.string.Storage_limit_photo));
    break;
   case 8:
    alertDialog.setMessage(getText(R.string.Cleanup_low_space));
    break;
   case 10:
    alertDialog.setTitle(warningTitle);
    alertDialog.setMessage(warningMessage);
    break;
  }
 }

 @Override
 public boolean onPrepareOptionsMenu(Menu menu) {
  int appVariant = DRApp.appVariant;
  // The tracking item is kept only for variants 3, 5, 6 and 7.
  if (appVariant != 3 && appVariant != 5 && appVariant != 6 && appVariant != 7) {
   menu.removeItem(R.id.action_tracking);
  }
  return super.onPrepareOptionsMenu(menu);
 }

 @Override
 public void onResume() {
  super.onResume();
  registerLocalReceivers();
  // isResumed stays true until onPause or surfaceDestroyed. A second onResume without either
  // returns here and skips the setup below.
  if (isResumed) {
   AppUtil.log("onResumePassed: 2nd onResume not allowed");
   return;
  }

  try {
   // With lock_screen set the keyguard is restored; otherwise it is disabled while the activity is
   // in front. A SecurityException from the device is only logged.
   if (preferences.getBoolean("lock_screen", lockScreenDefault)) {
    keyguardLock.reenableKeyguard();
   } else {
    keyguardLock.disableKeyguard();
   }
  } catch (SecurityException se) {
   AppUtil.log("keyguard can't be used: " + se.getMessage());
  }

  // Orientation and logging settings are read again on each resume, so changes made while away
  // take effect.
  applyOrientation();
  loggingLevel = preferences.getString("logging", loggingDefault);
  cardPath = preferences.getString("card_path", cardPathDefault);

  LogFileWriter.getInstance().open(appContext);
  AppUtil.log("onResume " + drApp.zoomLevel + ", " + orientationSetting);
  // screen_transparency is a percentage turned into an alpha color by UiHelper. The same color is
  // reused by checkOverheat, setupGpsViews, updateVideoUi and updatePhotoUi.
  transparentColor = UiHelper.percentToAlphaColor(preferences.getInt("screen_transparency", screenTransparencyDefault));
  actionBar.setBackgroundDrawable(new ColorDrawable(transparentColor));
  cameraLayout.setBackgroundDrawable(UiHelper.makeColorStateDrawable(transparentColor));

  // The buttons are redrawn from runState, so they match the capture state after time away.
  updateVideoUi(drApp.runState.rescueEnabled);
  updatePhotoUi(drApp.runState.photoCapturing);

  // The mic follows video_sound2 unless the user switched it by hand, which switchMic records in
  // drApp.pendingStop.
  if (!drApp.pendingStop) {
   String video_sound2 = preferences.getString("video_sound2", videoSoundDefault);
   drApp.micOn = !video_sound2.equals("no");
  }

  toggleMic(drApp.micOn);

  if (hasCameraModeUi) {
   showCameraMode(false);
  }

  // Applies the capture sound volume while in front. surfaceDestroyed and onStop restore it.
  setCaptureSound(true);
  String screen_gps = preferences.getString("screen_gps", screenGpsDefault);

  isScreenGpsOn = !screen_gps.equals("no");

  // Only variant 7 with screen GPS on runs the location lookup loop. Message 12 re-posts itself
  // until onPause removes it.
  isScreenGpsActive = DRApp.appVariant == 7 && isScreenGpsOn;
  if (isScreenGpsActive) {
   uiHandler.sendMessage(uiHandler.obtainMessage(12));
  }

  // Without the storage folders, error dialog 1 is shown and all capture is stopped before
  // reinitialize can run.
  if (!FileManager.ensureFolders(cardPath)) {
   try {
    showDialog(1);
   } catch (Exception ex) {
   }
   drApp.runState.stopVideoPhoto();
  }

  // Set before reinitialize, so a surfaceCreated that arrives later also sees it.
  isResumed = true;

  // If the surface already exists, capture starts here; otherwise surfaceCreated starts it.
  if (isSurfaceReady) {
   reinitialize();
  }

  // A failing database shows dialog 5 and skips the totals, warnings and brightness handling
  // below.
  try {
   drApp.database = FileDatabase.getInstance(this);
  } catch (SQLException sdException) {
   try {
    showDialog(5);
   } catch (Exception e) {
   }
   return;
  }

  updateTotals();

  // A pending auto-stop countdown is dropped if that auto-stop was turned off in the settings. The
  // flag is cleared first, so stopWarning does not go on to close the app for it.
  if (isPowerAutoStop && preferences.getString("auto_stop_power", autoStopPowerDefault).equals("no")) {
   isPowerAutoStop = false;
   stopWarning();
  }

  if (isBatteryAutoStop && preferences.getString("auto_stop_battery", autoStopBatteryDefault).equals("no")) {
   isBatteryAutoStop = false;
   stopWarning();
  }

  // brightness runs from 0 to 100 and becomes the window's 0.0 to 1.0 value, so 40 gives 0.4. -1
  // restores the system brightness, but only if this activity had overridden it.
  int brightness = preferences.getInt("brightness", brightnessDefault);
  if (brightness != -1) {
   setScreenBrightness(brightness / 100.0F);
  } else if (isBrightnessSet) {
   setScreenBrightness(-1.0F);
  }

  videoAccel = preferences.getInt("video_accel", videoAccelDefault);

  if (DRApp.appVariant == 4) {
   updateDriverUi();
  }
 }

 @Override
 public void onSensorChanged(SensorEvent event) {
  currentSensorTime = System.currentTimeMillis();
  // readings are handled at most every 100 ms
  if (currentSensorTime - lastSensorTime <= 100L) return;
  lastSensorTime = currentSensorTime;
  if (event.sensor.getType() != 1) return;

  // The raw axis values are shared on drApp. Handler message 5 appends them to the track data once
  // a second.
  drApp.sensorValues[0] = event.values[0];
  drApp.sensorValues[1] = event.values[1];
  drApp.sensorValues[2] = event.values[2];

  float abs0 = Math.abs(drApp.sensorValues[0]);
  float abs1 = Math.abs(drApp.sensorValues[1]);
  float abs2 = Math.abs(drApp.sensorValues[2]);

  // detect once whether the device's natural orientation is portrait
  if (!hasOrientationSaved && isSensorReady && (abs0 > abs2 || abs1 > abs2)) {
   // The configuration is compared with which axis carries more gravity at the current rotation. A
   // disagreement marks the natural orientation as not portrait: for example, a landscape
   // configuration with gravity mostly on y at rotation 0 or 2.
   boolean portrait = resources.getConfiguration().orientation == 1;

   if (!portrait && abs0 < abs1 && (drApp.zoomLevel == 0 || drApp.zoomLevel == 2)) {
    isNaturalPortrait = false;
   } else if (portrait && abs0 > abs1 && (drApp.zoomLevel == 1 || drApp.zoomLevel == 3)) {
    isNaturalPortrait = false;
   }

   preferencesEditor.putBoolean("natural_orientation_port", isNaturalPortrait).commit();
   hasOrientationSaved = true;
  }

  // On a power-connected launch, the first reading that passes the throttle decides. The
  // auto_start_power setting land, port or land_port is checked against the dominant axis, and the
  // app either starts with MAIN or closes with STOP_APP. That reading is not used for g-force.
  if ("android.intent.action.ACTION_POWER_CONNECTED".equals(intentAction)) {

   String auto_start_power = preferences.getString("auto_start_power", autoStartPowerDefault);
   AppUtil.log("power connected onSensorChanged: " + auto_start_power + ", " + drApp.zoomLevel + ", " + isNaturalPortrait + ", " + drApp.sensorValues[0] + ", " + drApp.sensorValues[1] + ", " + drApp.sensorValues[2]);

   // For a device that is naturally landscape, the x and y magnitudes are swapped, so abs0 means
   // the landscape axis in the test below.
   if (!isNaturalPortrait) {
    abs0 = Math.abs(drApp.sensorValues[1]);
    abs1 = Math.abs(drApp.sensorValues[0]);
   }

   if (auto_start_power.equals("land") && abs0 > abs1 && abs0 > abs2 || auto_start_power.equals("port") && abs1 > abs0 && abs1 > abs2 || auto_start_power.equals("land_port") && (abs0 > abs2 || abs1 > abs2)) {
    AppUtil.log("onSensorChanged start");
    intentAction = "android.intent.action.MAIN";

    if (isResumed && isSurfaceReady) {
     reinitialize();
    }
   } else {
    AppUtil.log("onSensorChanged stop");
    intentAction = "com.taldevio.intent.action.STOP_APP";
    safeFinish();
   }
   return;
  }

  // The g-force uses the two axes other than the one gravity lies on in the current screen
  // orientation. The conditions below pick that pair for each combination of natural and current
  // orientation.
  float sensorValue = Math.max(abs0, Math.max(abs1, abs2));
  if (isNaturalPortrait && !isPortrait || !isNaturalPortrait && isPortrait) {
   sensorValue = Math.max(abs1, abs2);
  }

  if (isNaturalPortrait && isPortrait || !isNaturalPortrait && !isPortrait) {
   sensorValue = Math.max(abs0, abs2);
  }

  // Example: with video_accel 250 the threshold is 2.5 g. A reading of 25 m/s² gives 25 / 9.80665
  // ≈ 2.55 g and triggers an event.
  float gForce = sensorValue / SensorManager.GRAVITY_EARTH;

  if (videoAccel != -1) {
   if (gForce >= videoAccel / 100.0F) {
    AppUtil.log("g-force: " + FormatUtils.formatTwoDecimals(abs0 / SensorManager.GRAVITY_EARTH) + " (" + abs0 + "), " + FormatUtils.formatTwoDecimals(abs1 / SensorManager.GRAVITY_EARTH) + " (" + abs1 + "), " + FormatUtils.formatTwoDecimals(abs2 / SensorManager.GRAVITY_EARTH) + " (" + abs2 + "), " + FormatUtils.formatTwoDecimals(gForce) + " > " + FormatUtils.formatOneDecimal(videoAccel / 100.0F));

    // An event counts only while video records and no event is pending. The note is set, and
    // recordingPaused makes message 3 skip the next segment end. Message 4, twenty seconds later,
    // notifies contacts and calls rescueVideo(5).
    if (!drApp.runState.recordingPaused && drApp.runState.rescueEnabled) {
     drApp.runState.videoNote = (getText(R.string.accel_title) + " " + FormatUtils.formatOneDecimal(gForce));
     uiHandler.sendMessageDelayed(uiHandler.obtainMessage(4), 20000);
     drApp.runState.recordingPaused = true;

     AnalyticsEvents.logVideoProtectGforce(gForce);

     // If UploadHelper.uploadStatus returns 2 for the current video file, a 20 second countdown
     // alert offers to cancel the event upload.
     long sbMinSize = Integer.parseInt(preferences.getString("video_file_size", videoFileSizeDefault)) * 1048576L;
     int evrCheck = UploadHelper.uploadStatus(2, CaptureManager.videoFileName, sbMinSize, 101010, true, appContext);
     if (evrCheck == 2) {
      SystemAlert systemAlert = new SystemAlert(this, false);
      systemAlert.setCallback(false, new UploadCancelListener(this));
      systemAlert.showCountdownAlert(R.string.Upload_event, R.string.Upload_starting, R.string.Cancel, -1, -1, 20);
     }
    }
   }
  }

 }

 @Override
 protected void onStop() {
  super.onStop();
  AppUtil.log("onStop " + drApp.zoomLevel + ", " + orientationSetting);

  // Cleanup when finishing: warnings, capture, notifications, capture sound, receivers and
  // keyguard are undone, and two analytics events are logged.
  if (isFinishing()) {
   AppUtil.log("finishing...");
   stopWarning();
   drApp.runState.stopVideoPhoto();

   NotificationManager notificationManager = drApp.notificationManager;
   if (notificationManager != null) {
    notificationManager.cancelAll();
    drApp.notificationManager = null;
   }

   setCaptureSound(false);

   try {
    if (powerReceiver != null) {
     drApp.unregisterReceiver(powerReceiver);
    }
    if (mediaReceiver != null) {
     drApp.unregisterReceiver(mediaReceiver);
    }
   } catch (IllegalArgumentException ex) {}

   try {
    if (!preferences.getBoolean("lock_screen", lockScreenDefault)) {
     keyguardLock.reenableKeyguard();
    }
   } catch (SecurityException se) {
    AppUtil.log("keyguard can't be used: " + se.getMessage());
   }

   DRApp app = drApp;
   // A coordinate of 0.0 means no fix, so the trip distance is logged only when both ends are
   // known. Location.distanceBetween gives meters, so 12500 m logs 12.5 km.
   if (app.startLatitude != 0.0d && app.startLongitude != 0.0d && app.endLatitude != 0.0d && app.endLongitude != 0.0d) {
    float[] distance = new float[1];
    Location.distanceBetween(app.startLatitude, app.startLongitude, app.endLatitude, app.endLongitude, distance);
    double distanceKm = distance[0] / 1000.0d;
    AnalyticsEvents.logAppGpsDistance(distanceKm);
   }

   // drApp.startedAt is a millisecond timestamp, so the session length is logged in whole seconds.
   long sessionDuration = (System.currentTimeMillis() - drApp.startedAt) / 1000L;
   AnalyticsEvents.logAppClose(sessionDuration);
  }
 }

 @Override
 public boolean onTouchEvent(MotionEvent event) {
  Camera.Parameters parameters;
  CaptureManager captureManager = drApp.runState;
  // Touches change the camera only while video is not recording and a camera is open. Every touch
  // is consumed either way.
  if (!captureManager.rescueEnabled) {
   Camera camera = captureManager.camera;
   if (camera != null) {
    try {
     parameters = camera.getParameters();
    } catch (RuntimeException ex) {
     AppUtil.log("onTouchEvent getParameters exception: " + ex.getMessage());
     return true;
    }

    int action = event.getActionMasked();

    // With two or more fingers, the next finger going down records the start distance, and each
    // move changes zoom by one step. With one finger, lifting it asks the camera to autofocus if
    // auto mode is supported.
    if (event.getPointerCount() > 1) {
     if (action == MotionEvent.ACTION_POINTER_DOWN) {
      lastPinchDistance = getPinchDistance(event);
     } else if (action == MotionEvent.ACTION_MOVE && parameters.isZoomSupported()) {
      try {
       drApp.runState.camera.cancelAutoFocus();
      } catch (RuntimeException ex) {
       ex.printStackTrace();
      }
      zoomText.setVisibility(View.VISIBLE);
      handleZoom(event, parameters);
     }
    } else {
     if (action == MotionEvent.ACTION_UP) {
      zoomText.setVisibility(View.GONE);
      try {
       List<String> supportedFocusModes = parameters.getSupportedFocusModes();
       if (supportedFocusModes != null && supportedFocusModes.contains("auto")) {
        parameters.setFocusMode("auto");
        drApp.runState.camera.setParameters(parameters);
        drApp.runState.camera.autoFocus(null);
       }
      } catch (Exception ex) {
       AppUtil.log("touch focus exception: " + ex.getMessage());
      }
     }
    }
   }
  }
  return true;
 }

 @Override
 public void surfaceChanged(SurfaceHolder holder, int i, int i2, int i3) {
  AppUtil.log("surfaceChanged " + drApp.zoomLevel + ", " + orientationSetting + " (" + i2 + "x" + i3 + ")");
  // This runs only until the camera is set up. In portrait the surface sides are stored swapped,
  // so a 1080 x 1920 surface gives previewWidth 1920 and previewHeight 1080.
  if (!drApp.runState.cameraSetupDone) {
   AppUtil.log("setting initial preview size");
   if (isPortrait) {
    drApp.runState.previewWidth = i3;
    drApp.runState.previewHeight = i2;
   } else {
    drApp.runState.previewWidth = i2;
    drApp.runState.previewHeight = i3;
   }

   // Capture is started only in the foreground and while no video records.
   if (!DRApp.backgroundMode && !drApp.runState.rescueEnabled) {
    reinitialize();
   }
  }
 }

 @Override
 public void surfaceCreated(SurfaceHolder surfaceHolder) {
  AppUtil.log("surfaceCreated " + drApp.zoomLevel + ", " + orientationSetting);
  // A new surface while video records first stops that recording. If rescueEnabled is set without
  // inVideo, the call is ignored.
  if (drApp.runState.rescueEnabled) {
   if (drApp.runState.inVideo) {
    drApp.runState.stopVideoRecording(0);
   } else {
    AppUtil.log("false surfaceCreated");
    return;
   }
  }

  drApp.previewHolder = surfaceHolder;

  isSurfaceReady = true;
  drApp.runState.initializeCamera(false);
  AppUtil.log("acquiring wakelock");
  // The wake lock is held for the life of the surface and released in surfaceDestroyed.
  if (wakeLock != null) {
   wakeLock.acquire();
  }

  // The overheat limit is read once per surface and checked at once.
  overheatTemp = preferences.getInt("overheat_battery_temp", overheatBatteryTempDefault);
  checkOverheat();
  updateVideoResolution();

  String photoRes = preferences.getString("photo_res", photoResDefault);
  if (photoText != null && !photoRes.equals("")) {
   // In portrait the stored resolution is shown turned, so "1920x1080" is displayed as "1080 x
   // 1920".
   if (isPortrait) {
    int xIndex = photoRes.indexOf('x');
    int width = Integer.parseInt(photoRes.substring(0, xIndex));
    photoRes = Integer.parseInt(photoRes.substring(xIndex + 1)) + "x" + width;
   }
   photoText.setText(photoRes.replace("x", " x "));
  }

  String gpsMethod = preferences.getString("gps_method", gpsMethodDefault);

  // GPS stays off when its method is "off" or the device is overheated. Otherwise the service is
  // started before binding, since bindGpsService binds without flags and so does not create it.
  if (gpsMethod.equals("off") || drApp.overheated) {
   disableGps();
  } else {
   startService(new Intent(this, GpsService.class));
   bindGpsService();
   setupGpsViews();
  }

  // Done while drApp.batteryLevel is 0. It is set to the dpi_test view's width divided by 100 (150
  // px gives 1.5), and the chosen video profile is logged.
  if (drApp.batteryLevel == 0.0d) {
   View dpiTestView = findViewById(R.id.dpi_test);
   drApp.batteryLevel = (double)dpiTestView.getWidth() / 100.0d;
   AppUtil.log("dpiScale: " + drApp.batteryLevel);
   String videoCodecText = AppUtil.lookupArrayValue(videoCodecValue, R.array.video_codec, R.array.video_codec_vals);
   String videoFormatText = AppUtil.lookupArrayValue(photoFormatValue, R.array.video_format, R.array.video_format_vals);

   AppUtil.log("video HQ res/codec/format: " + videoResValue + "/" + videoCodecText + "/" + videoFormatText);
  }

  // If onResume already ran, capture starts now; otherwise onResume starts it.
  if (isResumed) {
   reinitialize();
  }
 }

 @Override
 public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
  AppUtil.log("surfaceDestroyed " + drApp.zoomLevel + ", " + orientationSetting);
  AppUtil.log("releasing wakelock");

  try {
   if (wakeLock != null && wakeLock.isHeld()) {
    wakeLock.release();
   }
  } catch (RuntimeException rtex) {
  }

  // On a configuration change nothing is stopped here; the recreated activity takes over.
  if (isChangingConfigurations()) {
   AppUtil.log("orientation change");
   return;
  }

  // When background_op is off, whatever ran is remembered in videoStarting and resumePhotos, all
  // capture stops, and status notification 6 is shown. reinitialize reads the two flags to resume
  // on return.
  boolean paused = preferences.getBoolean("background_op", backgroundOpDefault);
  if (!paused) {
   if (drApp.runState.rescueEnabled) {
    drApp.runState.videoStarting = true;
   }
   if (drApp.runState.photoCapturing) {
    drApp.runState.resumePhotos = true;
   }

   AppUtil.log("background operation not allowed: " + drApp.runState.videoStarting + ", " + drApp.runState.resumePhotos);

   drApp.runState.stopVideoPhoto();
   drApp.showStatusNotification(6);
  } else if (!isFinishing()) {
   uiHandler.removeMessages(1);
   BckgrService service = drApp.backgroundService;
   if (service == null || !service.active) {
    if (drApp.runState.rescueEnabled) {
     drApp.runState.stopVideoRecording(0);
     drApp.runState.releaseMediaRecorder();
    }

    if (drApp.flashEnabled) {
     startBckgrService(true);
    } else {
     startBckgrService(false);
    }
   }
  }

  // backgroundMode is set once the background service has been started. Only without it is GPS
  // stopped and the capture volume restored here.
  if (!DRApp.backgroundMode) {
   unbindGpsService();
   try {
    stopService(new Intent(this, GpsService.class));
   } catch (SecurityException se) {
    AppUtil.log("GPS: security exception when trying to stop service: " + se.getMessage());
   }
   setCaptureSound(false);
  }

  // Resetting the action keeps a consumed launch action from running again on the next
  // reinitialize.
  intentAction = "android.intent.action.MAIN";
  isResumed = false;
  isSurfaceReady = false;
 }

 final void updateVideoState() {
  String screenElev = preferences.getString("screen_elev", screenElevDefault);
  DRApp app = drApp;
  // Toggles video from the button. Starting sets the video flag and, while the elevation readout
  // is off and video_touch_seen is unset, shows the touch hint. Stopping clears the hint.
  if (!app.runState.rescueEnabled) {
   app.setVideoOn(true);
   drApp.runState.startVideoCapture(1);
   if (screenElev.equals("no") && !preferences.getBoolean("video_touch_seen", false)) {
    elevText.setText(R.string.Notif_video_touch);
   }

   AnalyticsEvents.logVideoButtonClick("foreground");
  } else {
   app.setVideoOn(false);
   drApp.runState.stopVideoCapture(true);
   if (screenElev.equals("no")) {
    elevText.setText("");
   }
  }
 }

 private void registerLocalReceivers() {
  // One receiver instance handles all these actions. It is registered in onResume and removed in
  // onPause.
  LocalBroadcastManager.getInstance(this).registerReceiver(localStatusReceiver, new IntentFilter("localbroadcast.video_status"));
  LocalBroadcastManager.getInstance(this).registerReceiver(localStatusReceiver, new IntentFilter("localbroadcast.photo_status"));
  LocalBroadcastManager.getInstance(this).registerReceiver(localStatusReceiver, new IntentFilter("localbroadcast.mic_status"));
  LocalBroadcastManager.getInstance(this).registerReceiver(localStatusReceiver, new IntentFilter("localbroadcast.camera_mode"));
  LocalBroadcastManager.getInstance(this).registerReceiver(localStatusReceiver, new IntentFilter("localbroadcast.file_totals"));
  LocalBroadcastManager.getInstance(this).registerReceiver(localStatusReceiver, new IntentFilter("localbroadcast.gps_status"));
  LocalBroadcastManager.getInstance(this).registerReceiver(localStatusReceiver, new IntentFilter("localbroadcast.gps_speed"));
  LocalBroadcastManager.getInstance(this).registerReceiver(localStatusReceiver, new IntentFilter("localbroadcast.gps_elev"));
  LocalBroadcastManager.getInstance(this).registerReceiver(localStatusReceiver, new IntentFilter("localbroadcast.gps_latlon"));
  LocalBroadcastManager.getInstance(this).registerReceiver(localStatusReceiver, new IntentFilter("localbroadcast.gps_off"));
  LocalBroadcastManager.getInstance(this).registerReceiver(localStatusReceiver, new IntentFilter("localbroadcast.loc_lookup"));
  LocalBroadcastManager.getInstance(this).registerReceiver(localStatusReceiver, new IntentFilter("localbroadcast.stop_app_default"));
  LocalBroadcastManager.getInstance(this).registerReceiver(localStatusReceiver, new IntentFilter("localbroadcast.stop_app_main"));
 }

 private void reinitialize() {
  AppUtil.log("reinitialize: " + intentAction);
  // Coming back from the background service: it is unbound and stopped, and backgroundMode cleared,
  // before the camera is used here again.
  if (DRApp.backgroundMode) {
   try {
    unbindService(bckgrConnection);
   } catch (IllegalArgumentException e) {
    e.printStackTrace();
   }
   stopService(new Intent(this, BckgrService.class));
   DRApp.backgroundMode = false;
  }

  NotificationManager notificationManager = drApp.notificationManager;
  if (notificationManager != null) {
   // Notification 1 is cancelled now that the activity is in front.
   notificationManager.cancel(1);
  }

  String action = intentAction;
  // For any action other than STOP_APP and STOP_APP_DEFAULT, pending uploads in the database
  // trigger UploadScheduler.scheduleUploadCheck, provided UploadService is not running.
  if ((action == null || !action.equals("com.taldevio.intent.action.STOP_APP") && !intentAction.equals("com.taldevio.intent.action.STOP_APP_DEFAULT")) && !UploadService.isRunning() && drApp.database.hasPendingUploads()) {
   UploadScheduler.scheduleUploadCheck();
  }

  // A power-connected launch matches none of the actions below. Nothing starts until
  // onSensorChanged decides and calls reinitialize again with MAIN.
  if (intentAction != null && intentAction.equals("android.intent.action.ACTION_POWER_CONNECTED")) {
   AppUtil.log("waiting for the sensor decision...");
  }

  if (intentAction != null && !intentAction.equals("android.intent.action.MAIN")) {
   // Photo start and stop update the photo flag and the notification. RETAIN and PROTECT both call
   // rescueVideo(4), and the background actions set a flag and hand over to the background
   // service. STOP_APP also sets isStopRequested, so onDestroy ends the process.
   if (intentAction.equals("com.taldevio.intent.action.START_PHOTO")) {
    if (drApp.runState.startPhotoCapture()) {
     drApp.setPhotoOn(true);
    } else {
     drApp.setPhotoOn(false);
    }
    CaptureManager captureManager = drApp.runState;
    captureManager.showVideoNotif(captureManager.rescueEnabled, false);
   } else if (intentAction.equals("com.taldevio.intent.action.STOP_PHOTO")) {
    drApp.runState.stopPhotoCapture(false);
    drApp.setPhotoOn(false);
    CaptureManager captureManager = drApp.runState;
    captureManager.showVideoNotif(captureManager.rescueEnabled, false);
   } else if (intentAction.equals("com.taldevio.intent.action.START_VIDEO")) {
    drApp.runState.startVideoCapture(1);
   } else if (intentAction.equals("com.taldevio.intent.action.STOP_VIDEO")) {
    drApp.runState.stopVideoCapture(false);
    drApp.runState.showVideoNotif(false, false);
   } else if (intentAction.equals("com.taldevio.intent.action.RETAIN_VIDEO")) {
    drApp.runState.rescueVideo(4);
   } else if (intentAction.equals("com.taldevio.intent.action.PROTECT_VIDEO")) {
    drApp.runState.rescueVideo(4);
   } else if (intentAction.equals("com.taldevio.background.START_VIDEO")) {
    drApp.setVideoOn(true);
    startBckgrService(true);
   } else if (intentAction.equals("com.taldevio.background.START_PHOTO")) {
    drApp.setPhotoOn(true);
    startBckgrService(true);
   } else if (intentAction.equals("com.taldevio.intent.action.STOP_APP")) {
    isStopRequested = true;
    finish();
   } else if (intentAction.equals("com.taldevio.intent.action.STOP_APP_DEFAULT")) {
    finish();
   }
  } else {
   // MAIN or no action with cameraActive set is the first start in this process, and it applies
   // the automatic start settings.
   DRApp app = drApp;
   if (app.cameraActive) {
    // Background auto-start needs both auto_start_bckgr and background_op.
    boolean autoBackground = preferences.getBoolean("auto_start_bckgr", autoStartBckgrDefault) && preferences.getBoolean("background_op", backgroundOpDefault);
    boolean autoVideo = preferences.getBoolean("auto_start_video", autoStartVideoDefault);
    boolean autoPhoto = preferences.getBoolean("auto_start_photo", autoStartPhotoDefault);
    AppUtil.log("automatic start: " + autoBackground + ", " + autoVideo + ", " + autoPhoto);

    // right after an upgrade automatic background or video start is skipped
    boolean startAfterUpgrade;
    if (drApp.gpsFixed && (autoBackground || autoVideo)) {
     autoBackground = false;
     autoVideo = false;
     startAfterUpgrade = true;
    } else {
     startAfterUpgrade = false;
    }

    // Example: auto photo plus auto video without background sets the video flag and starts photo
    // capture only. Video capture is started directly only when photo auto-start is off. A failed
    // photo start clears cameraActive.
    if (autoPhoto) {
     if (autoVideo) {
      drApp.setVideoOn(true);
     }
     if (autoBackground) {
      drApp.setPhotoOn(true);
     } else if (drApp.runState.startPhotoCapture()) {
      drApp.setPhotoOn(true);
     } else {
      drApp.setPhotoOn(false);
      drApp.cameraActive = false;
     }
    }

    if (autoVideo) {
     if (autoBackground) {
      drApp.setVideoOn(true);
     } else if (!autoPhoto) {
      drApp.runState.startVideoCapture(1);
      drApp.cameraActive = false;
     }
    }

    if (autoBackground) {
     AnalyticsEvents.logAppOpen("background", autoVideo, autoPhoto);
     startBckgrService(true);
    } else {
     AnalyticsEvents.logAppOpen("foreground", autoVideo, autoPhoto);
    }

    // With no automatic start, the camera is only initialized. After an upgrade, where auto video
    // or background was turned off above, foreground video starts instead once the camera is set
    // up, and cameraActive stays true until then.
    if (!autoBackground && !autoVideo && !autoPhoto) {
     drApp.runState.initializeCamera(false);
     if (startAfterUpgrade) {
      CaptureManager captureManager = drApp.runState;
      if (captureManager.cameraSetupDone) {
       captureManager.startVideoCapture(1);
       drApp.cameraActive = false;
      }
     } else {
      drApp.cameraActive = false;
     }
    }
   } else {
    // On later starts, a running video is stopped with stopVideoRecording(6) and restarted.
    // Otherwise the flags left by surfaceDestroyed resume photos, video or both, and are cleared
    // afterwards.
    CaptureManager captureManager = app.runState;
    if (captureManager.rescueEnabled) {
     captureManager.stopVideoRecording(6);
     drApp.runState.restartVideoCapture(true);
    } else {
     if (captureManager.resumePhotos) {
      AppUtil.log("resuming photos...");
      if (drApp.runState.videoStarting) {
       drApp.setVideoOn(true);
      }
      if (drApp.runState.startPhotoCapture()) {
       drApp.setPhotoOn(true);
      } else {
       drApp.setPhotoOn(false);
      }
     }
     if (drApp.runState.videoStarting) {
      AppUtil.log("resuming videos...");
      if (!drApp.runState.resumePhotos) {
       drApp.runState.startVideoCapture(1);
      }
     }
     if (!drApp.runState.resumePhotos && !drApp.runState.videoStarting) {
      drApp.runState.initializeCamera(false);
     }
     drApp.runState.resumePhotos = false;
     drApp.runState.videoStarting = false;
    }
   }
  }
 }

 final void safeFinish() {
  AppUtil.log("safeFinish");
  // In background mode, the close request goes through DRApp.returnToMainActivity with STOP_APP.
  // During an upload the user is asked first. Otherwise isStopRequested makes onDestroy end the
  // process.
  if (DRApp.backgroundMode) {
   DRApp.returnToMainActivity("com.taldevio.intent.action.STOP_APP");
  } else if (UploadService.isRunning()) {
   SystemAlert systemAlert = new SystemAlert(this, false);
   systemAlert.setCallback(false, new VoyagerCloseListener(this));
   systemAlert.showAlert(R.string.Warning, R.string.Upload_close_app, R.string.Yes, R.string.No, -1);
  } else {
   isStopRequested = true;
   finish();
  }
 }

 final void updateTotals() {
  // Skipped while overheated in portrait.
  if (drApp.overheated && isPortrait) {
   return;
  }
  // countFiles returns -1 on failure, which is shown as "?". So 12 photos with a failed video
  // count show "12" and "?".
  int photoCount = drApp.database.countFiles(1);
  int videoCount = drApp.database.countFiles(4);
  String videos = "?";
  String photos;
  if (photoCount == -1) {
   photos = "?";
  } else {
   photos = "" + photoCount;
  }
  if (videoCount != -1) {
   videos = "" + videoCount;
  }
  AppUtil.log("total photos/videos: " + photos + "/" + videos);
  String totals = getString(R.string.photos) + ": " + photos + ", " + getString(R.string.videos) + ": " + videos;
  totalsText.setText(totals);
 }

 private void setupGpsViews() {
  int transparent = ContextCompat.getColor(this, android.R.color.transparent);
  // Each call resets size, background and separator before applying a style, since the views keep
  // their look between calls.
  speedValueText.setTextSize(40.0F);
  speedLayout.setBackgroundColor(transparent);
  speedLine.setVisibility(View.VISIBLE);
  String screenSpeed = preferences.getString("screen_speed", screenSpeedDefault);
  // For screen_speed, wb has a dark background, wtb and large_b use the user's transparency color,
  // and wob has none; large and large_b use 55 sp text. Any other value, such as "no", empties and
  // hides the speed readout.
  if (screenSpeed.equals("wb")) {
   speedLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.dark_transparent_black));
   showSpeed("-");
  } else if (screenSpeed.equals("wtb")) {
   speedLayout.setBackgroundColor(transparentColor);
   showSpeed("-");
  } else if (screenSpeed.equals("wob")) {
   showSpeed("-");
  } else if (screenSpeed.equals("large")) {
   speedValueText.setTextSize(55.0F);
   showSpeed("-");
  } else if (screenSpeed.equals("large_b")) {
   speedLayout.setBackgroundColor(transparentColor);
   speedValueText.setTextSize(55.0F);
   showSpeed("-");
  } else {
   speedValueText.setText("");
   speedUnitText.setText("");
   speedLine.setVisibility(View.INVISIBLE);
  }

  String screenElev = preferences.getString("screen_elev", screenElevDefault);
  // screen_elev and screen_gps choose 13 or 16 sp text, and the _b styles add a rounded-corner
  // background. The lat and lon boxes round their bottom-left and bottom-right corners.
  if (screenElev.equals("small")) {
   elevText.setTextSize(13.0F);
   elevText.setBackgroundColor(transparent);
   showElevation("-");
  } else if (screenElev.equals("small_b")) {
   elevText.setTextSize(13.0F);
   elevText.setBackgroundDrawable(UiHelper.makeCornerDrawable("tr", transparentColor));
   showElevation("-");
  } else if (screenElev.equals("large")) {
   elevText.setTextSize(16.0F);
   elevText.setBackgroundColor(transparent);
   showElevation("-");
  } else if (screenElev.equals("large_b")) {
   elevText.setTextSize(16.0F);
   elevText.setBackgroundDrawable(UiHelper.makeCornerDrawable("tr", transparentColor));
   showElevation("-");
  } else {
   elevText.setTextSize(13.0F);
   // With elevation off, the text is kept while video records, since it may hold the touch hint.
   if (!drApp.runState.rescueEnabled) {
    elevText.setText("");
   }
   elevText.setBackgroundColor(transparent);
  }

  String screenGps = preferences.getString("screen_gps", screenGpsDefault);
  if (screenGps.equals("small")) {
   latText.setTextSize(13.0F);
   lonText.setTextSize(13.0F);
   latText.setBackgroundColor(transparent);
   lonText.setBackgroundColor(transparent);
   showLatLon("-", "-");
  } else if (screenGps.equals("small_b")) {
   latText.setTextSize(13.0F);
   lonText.setTextSize(13.0F);
   latText.setBackgroundDrawable(UiHelper.makeCornerDrawable("bl", transparentColor));
   lonText.setBackgroundDrawable(UiHelper.makeCornerDrawable("br", transparentColor));
   showLatLon("-", "-");
  } else if (screenGps.equals("large")) {
   latText.setTextSize(16.0F);
   lonText.setTextSize(16.0F);
   latText.setBackgroundColor(transparent);
   lonText.setBackgroundColor(transparent);
   showLatLon("-", "-");
  } else if (screenGps.equals("large_b")) {
   latText.setTextSize(16.0F);
   lonText.setTextSize(16.0F);
   latText.setBackgroundDrawable(UiHelper.makeCornerDrawable("bl", transparentColor));
   lonText.setBackgroundDrawable(UiHelper.makeCornerDrawable("br", transparentColor));
   showLatLon("-", "-");
  } else {
   latText.setBackgroundColor(transparent);
   lonText.setBackgroundColor(transparent);
   latText.setText("");
   lonText.setText("");
  }
 }

 private void showGpsConsentDialog() {
  AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
  // Not cancelable, so one of the two buttons must be pressed; their listeners handle the answer.
  dialogBuilder.setCancelable(false);
  dialogBuilder.setTitle(R.string.sourcenext_gps_title);
  dialogBuilder.setMessage(R.string.sourcenext_gps_msg);
  dialogBuilder.setPositiveButton(R.string.sourcenext_dialog_yes, new GpsSeenDialogListener(this));
  dialogBuilder.setNegativeButton(R.string.sourcenext_dialog_no, new GpsOffDialogListener(this));
  dialogBuilder.create().show();
 }

 final void stopWarning() {
  AppUtil.log("stopWarningNotif");
  NotificationManager notificationManager = drApp.notificationManager;
  if (notificationManager != null) {
   // Ends the current warning on every channel: notification 2, countdown message 7, the sound
   // with its replay message 6, and the dialog.
   notificationManager.cancel(2);
  }
  uiHandler.removeMessages(7);
  Ringtone ringtone = warningRingtone;
  if (ringtone != null && ringtone.isPlaying()) {
   AppUtil.log("warning sound stopped");
   warningRingtone.stop();
  }
  uiHandler.removeMessages(6);
  try {
   if (warningDialog != null) {
    warningDialog.dismiss();
   }
  } catch (IllegalArgumentException e) {
   e.printStackTrace();
  }

  // A power, battery or overheat pause takes effect here when its countdown ends. Recording stops,
  // the camera is reset, the video flag is cleared, and in background mode the notification and
  // service icon are updated.
  if (isRecordingPaused || isOverheatPause) {
   CaptureManager captureManager = drApp.runState;
   int pauseSeconds = 0;
   captureManager.stopVideoRecording(0);
   drApp.runState.releaseMediaRecorder();
   drApp.runState.initializeCamera(true);
   drApp.setVideoOn(false);
   if (DRApp.backgroundMode) {
    drApp.showStatusNotification(6);
    BckgrService service = drApp.backgroundService;
    if (service != null) {
     service.updateVideoIcon(false);
    }
   }
   isRecordingPaused = false;
   if (!isOverheatPause) {
    String pause;
    // Warning type 3 takes its pause from auto_pause_power; every other type uses
    // auto_pause_battery. Example with the defaults, when a battery pause and a battery auto-stop
    // are both armed: 30 - 10 restarts the countdown as type 2 with 20 seconds.
    if (drApp.warningType == 3) {
     pause = preferences.getString("auto_pause_power", autoPausePowerDefault);
    } else {
     pause = preferences.getString("auto_pause_battery", autoPauseBatteryDefault);
    }
    if (!pause.equals("no")) {
     pauseSeconds = Integer.parseInt(pause);
    }
    // the pause already spent counts against the stop countdown
    if (isPowerAutoStop) {
     String stop = preferences.getString("auto_stop_power", autoStopPowerDefault);
     if (stop.equals("no")) {
      return;
     }
     int remaining = Integer.parseInt(stop) - pauseSeconds;
     drApp.warningType = 1;
     playWarningNotif("" + remaining);
     return;
    }
    if (isBatteryAutoStop) {
     String stop = preferences.getString("auto_stop_battery", autoStopBatteryDefault);
     if (stop.equals("no")) {
      return;
     }
     int remaining = Integer.parseInt(stop) - pauseSeconds;
     drApp.warningType = 2;
     playWarningNotif("" + remaining);
     return;
    }
   }
  }

  // When a countdown ends with an auto-stop or overheat stop armed, the app closes.
  if (isPowerAutoStop || isBatteryAutoStop || isOverheatStop) {
   safeFinish();
  }
 }

 private void bindGpsService() {
  AppUtil.log("GPS: trying to bind to service...");
  // Flags 0 bind without creating the service, so callers start it first.
  bindService(new Intent(this, GpsService.class), gpsConnection, 0);
  AppUtil.log("GPS: bind finished");
  isGpsBound = true;
 }

 private void unbindGpsService() {
  // Unbinds only after bindGpsService. An IllegalArgumentException for an unknown binding is
  // logged.
  if (isGpsBound) {
   AppUtil.log("GPS: trying to unbind from service...");
   try {
    unbindService(gpsConnection);
    AppUtil.log("GPS: unbind finished");
   } catch (IllegalArgumentException e) {
    AppUtil.log("GPS: tried unbinding, but service was not registered");
   }
   isGpsBound = false;
  }
 }

 private void notifyVideoContacts() {
  // Each of the three contact lists has its own switch, and all three share the same default.
  if (preferences.getBoolean("video_contacts", videoContactsDefault)) {
   sendContactSms("video_contacts_list");
  }
  if (preferences.getBoolean("video_contacts2", videoContactsDefault)) {
   sendContactSms("video_contacts_list2");
  }
  if (preferences.getBoolean("video_contacts3", videoContactsDefault)) {
   sendContactSms("video_contacts_list3");
  }
 }

 final void moveToBackground() {
  // If the task cannot be moved back, the home screen is started instead.
  if (!moveTaskToBack(true)) {
   try {
    Intent intent = new Intent("android.intent.action.MAIN");
    intent.addCategory("android.intent.category.HOME");
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
   } catch (SecurityException e) {
    AppUtil.log("continueInBckgr SecurityException: " + e.getMessage());
   }
  }
 }

 final void disableGps() {
  // The message names the cause. Latitude and longitude are then zeroed, the value the rest of
  // this class reads as having no position.
  showGpsOff(drApp.overheated ? R.string.Notif_gps_disabled_overheat : R.string.Notif_gps_disabled_app);
  DRApp app = drApp;
  app.longitude = 0.0;
  app.latitude = 0.0;
  unbindGpsService();
  try {
   stopService(new Intent(this, GpsService.class));
  } catch (SecurityException e) {
   AppUtil.log("GPS: security exception when trying to stop service: " + e.getMessage());
  }
 }

 private void updateVideoResolution() {
  if (videoText == null) {
   return;
  }
  // video_quality is a CamcorderProfile quality id, replaced by overheat_quality while the
  // low-quality overheat mode is on. -1 shows the stored video_res text instead.
  int quality = Integer.parseInt(preferences.getString("video_quality", videoQualityValue));
  if (drApp.overheatLowQuality) {
   quality = Integer.parseInt(preferences.getString("overheat_quality", overheatQualityDefault));
  }
  String resolution;
  if (quality != -1) {
   try {
    CamcorderProfile profile = CamcorderProfile.get(drApp.cameraId, quality);
    resolution = profile.videoFrameWidth + "x" + profile.videoFrameHeight;
   } catch (Exception e) {
    AppUtil.log("CamcorderProfile get exception: " + e.getMessage());
    resolution = preferences.getString("video_res", videoResValue);
    overheatQualityDefault = "-1";
    videoQualityValue = "-1";
   }
  } else {
   resolution = preferences.getString("video_res", videoResValue);
  }
  // Portrait shows the two sides swapped, so 1280x720 becomes 720 x 1280. A text without an x is
  // left as it is.
  if (isPortrait) {
   int xIndex = resolution.indexOf('x');
   if (xIndex > -1) {
    int width = Integer.parseInt(resolution.substring(0, xIndex));
    xIndex++;
    resolution = Integer.parseInt(resolution.substring(xIndex)) + "x" + width;
   }
  }
  videoText.setText(resolution.replace("x", " x "));
 }

 final void updateDriverUi() {
  // During a job, the online switch is hidden, the job timer runs and the swipe area turns red to
  // finish. Otherwise it is green to start, and the switch mirrors driver_online. Portrait uses a
  // plain color, landscape a drawable.
  if (preferences.getBoolean("driver_in_job", false)) {
   onlineSwitch.setVisibility(View.GONE);
   placeImage.setVisibility(View.VISIBLE);
   jobTimeText.setVisibility(View.GONE);
   jobSwipeText.setText(R.string.driver_swipe_finish_job);
   if (isPortrait) {
    jobLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent_red));
   } else {
    jobLayout.setBackgroundResource(R.drawable.driver_job_swipe_red);
   }
   startJobTimer();
  } else {
   onlineSwitch.setVisibility(View.VISIBLE);
   placeImage.setVisibility(View.GONE);
   jobTimeText.setVisibility(View.VISIBLE);
   jobSwipeText.setText(R.string.driver_swipe_start_job);
   if (isPortrait) {
    jobLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent_green));
   } else {
    jobLayout.setBackgroundResource(R.drawable.driver_job_swipe_green);
   }
   if (preferences.getBoolean("driver_online", false)) {
    onlineSwitch.setChecked(true);
    onlineText.setText(R.string.driver_online);
   } else {
    onlineSwitch.setChecked(false);
    onlineText.setText(R.string.driver_offline);
   }
  }
  // While online, the jobs button shows on with a count of 1; otherwise it is off and the count is
  // empty.
  if (preferences.getBoolean("driver_online", false)) {
   jobsButton.setImageResource(R.drawable.btn_jobs_on);
   jobsText.setTextColor(ContextCompat.getColor(this, R.color.main_red));
   jobsCountText.setText("1");
  } else {
   jobsButton.setImageResource(R.drawable.btn_jobs_off);
   jobsText.setTextColor(-1);
   jobsCountText.setText("");
  }
 }

 private void startJobTimer() {
  cancelJobTimer();
  // 604800000 ms is 7 × 24 × 3600 × 1000, a seven-day countdown ticking once a second. Any earlier
  // timer is cancelled first, so only one runs.
  jobTimer = new JobCountdownTimer(this, 604800000L, 1000L);
  jobTimer.start();
 }

 private void cancelJobTimer() {
  CountDownTimer timer = jobTimer;
  if (timer != null) {
   timer.cancel();
   jobTimer = null;
  }
 }

 private void cancelVideoTimer() {
  // Called from onPause for the driver variant and before each new video timer.
  CountDownTimer timer = videoTimer;
  if (timer != null) {
   timer.cancel();
   videoTimer = null;
  }
 }

 final void changeCameraMode() {
  // Variant 2 uses this button for tracking. Once tracking_authorized is set it starts
  // TrackingClient; otherwise it asks for a device id.
  if (DRApp.appVariant == 2) {
   if (preferences.getBoolean("tracking_authorized", false)) {
    TrackingClient.start(drApp);
    showCameraMode(true);
   } else {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
    View view = LayoutInflater.from(this).inflate(R.layout.dialog_textedit, null);
    EditText editText = (EditText) view.findViewById(R.id.editable_text);
    editText.setInputType(2);
    dialogBuilder.setView(view);
    dialogBuilder.setTitle("Device ID");
    dialogBuilder.setCancelable(true);
    dialogBuilder.setNegativeButton(R.string.Cancel, null);
    dialogBuilder.setPositiveButton(R.string.OK, new TrackingIdDialogListener(this, editText));
    dialogBuilder.create().show();
   }
   return;
  }
  showCameraMode(true);
  // two second countdown before the new mode is applied
  cameraDelayText.setVisibility(View.VISIBLE);
  cameraDelayText.setText("2");
  // Two runnables are posted at 1 s and 2 s, and message 9 at 2.3 s applies the mode. Removing a
  // pending 9 first means repeated taps restart the wait.
  uiHandler.postDelayed(new SetCounterOneRunnable(this), 1000L);
  uiHandler.postDelayed(new SetCounterZeroRunnable(this), 2000L);
  uiHandler.removeMessages(9);
  uiHandler.sendMessageDelayed(uiHandler.obtainMessage(9), 2300L);
 }

 /**
  * The first manual toggle sets pendingStop, so onResume stops overriding the mic from preferences. An
  * ongoing recording restarts so the new audio setting applies.
  */
 final void switchMic() {
  if (!drApp.pendingStop) {
   UiHelper.showToast(appContext, R.string.Notif_mic_manual);
   drApp.pendingStop = true;
  }
  DRApp app = drApp;
  if (app.micOn) {
   app.setMicOn(false);
  } else {
   app.setMicOn(true);
  }
  CaptureManager captureManager = drApp.runState;
  if (captureManager.inVideo) {
   captureManager.stopVideoRecording(7);
   drApp.runState.restartVideoCapture(true);
  }
 }

 private void applyOrientation() {
  orientationSetting = preferences.getString("orientation", orientationDefault);
  if (orientationSetting.equals("auto")) {
   AppUtil.log("handleOrientation: " + orientationSetting + " -> full sensor");
   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
  } else {
   int orientation = UiHelper.parseOrientation(orientationSetting);
   // drApp.flashEnabled replaces a fixed orientation with the value 10.
   if (drApp.flashEnabled) {
    orientation = 10;
   }
   AppUtil.log("handleOrientation: " + orientationSetting + " -> " + orientation);
   setRequestedOrientation(orientation);
  }
  // drApp.zoomLevel holds the display rotation, which onSensorChanged and updateVideoUi read.
  drApp.zoomLevel = getWindowManager().getDefaultDisplay().getRotation();
  // isPortrait is only ever set to true here, and each activity instance starts with false.
  if (resources.getConfiguration().orientation == 1) {
   isPortrait = true;
  }
  isSensorReady = true;
  hasOrientationSaved = preferences.contains("natural_orientation_port");
  isNaturalPortrait = preferences.getBoolean("natural_orientation_port", true);
  AppUtil.log("screenRotation: " + drApp.zoomLevel + ", " + isPortrait + ", " + isNaturalPortrait);
 }

 final void checkOverheat() {
  int tempLimit = this.overheatTemp;
  if (tempLimit != -1 && tempLimit != 0) {
   // battery temperature is in tenths of a degree
   int batteryTemp = drApp.batteryTemp;
   // Example with a limit of 45: 450 tenths or more shows red. 420 to 449 shows yellow, since
   // adding 30 reaches the limit, and anything below 420 stays transparent.
   if (batteryTemp >= tempLimit * 10) {
    statusBar.setBackgroundResource(R.drawable.overheat_red);
   } else {
    batteryTemp += 30;
    if (batteryTemp >= tempLimit * 10) {
     statusBar.setBackgroundResource(R.drawable.overheat_yellow);
    } else {
     statusBar.setBackgroundColor(transparentColor);
    }
   }
   if (drApp.batteryTemp >= this.overheatTemp * 10) {
    String limits = " (" + drApp.batteryTemp + ">=" + this.overheatTemp * 10 + ") ";
    // Over the limit, overheat_stop starts a 20 second close countdown once, guarded by
    // drApp.overheatStop. Otherwise GPS is turned off, and video is either paused after a 20
    // second countdown or restarted at the overheat quality. Each of these steps happens only
    // once.
    if (preferences.getBoolean("overheat_stop", overheatStopDefault)) {
     if (!drApp.overheatStop) {
      AppUtil.log("overheating protection" + limits + "- prepare to shut down");
      DRApp app = drApp;
      app.overheatStop = true;
      isOverheatStop = true;
      app.warningType = 8;
      playWarningNotif("20");
     }
    } else {
     if (!drApp.overheated && preferences.getBoolean("overheat_gps", overheatGpsDefault) && !"off".equals(preferences.getString("gps_method", gpsMethodDefault))) {
      AppUtil.log("overheating protection" + limits + "- prepare to turn off GPS");
      drApp.overheated = true;
      disableGps();
     }
     DRApp app = drApp;
     if (!app.overheatPause && app.runState.inVideo && preferences.getBoolean("overheat_pause", overheatPauseDefault)) {
      AppUtil.log("overheating protection" + limits + "- prepare to pause video recording");
      drApp.overheatPause = true;
      isOverheatPause = true;
      drApp.warningType = 9;
      playWarningNotif("20");
     }
     // The quality switch applies only when pausing is off and overheat_quality is not "no". The
     // recording restarts so that the new profile is used.
     if (!drApp.overheatLowQuality && drApp.runState.inVideo && !preferences.getBoolean("overheat_pause", overheatPauseDefault) && !"no".equals(preferences.getString("overheat_quality", overheatQualityDefault))) {
      AppUtil.log("overheating protection" + limits + "- prepare to switch video quality");
      drApp.overheatLowQuality = true;
      drApp.runState.stopVideoRecording(8);
      drApp.runState.restartVideoCapture(true);
      updateVideoResolution();
     }
    }
   } else {
    // Below the limit each measure is undone. GPS returns unless its method is off, a paused video
    // restarts, and normal quality comes back with a restart of any running recording.
    String limits = " (" + drApp.batteryTemp + "<" + this.overheatTemp * 10 + ") ";
    if (drApp.overheated) {
     AppUtil.log("overheating protection over" + limits + "- return GPS to normal");
     drApp.overheated = false;
     if (!"off".equals(preferences.getString("gps_method", gpsMethodDefault))) {
      startService(new Intent(this, GpsService.class));
      bindGpsService();
      setupGpsViews();
     } else {
      showGpsOff(R.string.Notif_gps_disabled_app);
     }
    }
    DRApp app = drApp;
    if (app.overheatPause && !app.runState.inVideo) {
     AppUtil.log("overheating protection over" + limits + "- prepare to restart video recording");
     drApp.overheatPause = false;
     isOverheatPause = false;
     drApp.runState.startVideoCapture(1);
    }
    if (drApp.overheatLowQuality) {
     AppUtil.log("overheating protection over" + limits + "- return to the normal video quality");
     drApp.overheatLowQuality = false;
     updateVideoResolution();
     CaptureManager captureManager = drApp.runState;
     if (captureManager.inVideo) {
      captureManager.stopVideoRecording(8);
      drApp.runState.restartVideoCapture(true);
     }
    }
   }
  } else {
   // With protection off, all overheat state is cleared.
   DRApp app = drApp;
   app.overheatStop = false;
   app.overheated = false;
   app.overheatPause = false;
   app.overheatLowQuality = false;
   isOverheatStop = false;
   isOverheatPause = false;
   statusBar.setBackgroundColor(transparentColor);
  }
 }

 final void updatePhotoState() {
  CaptureManager captureManager = drApp.runState;
  // Toggles periodic photos, and the photo flag follows whether startPhotoCapture succeeded.
  if (!captureManager.photoCapturing) {
   if (!captureManager.startPhotoCapture()) {
    drApp.setPhotoOn(false);
   } else {
    drApp.setPhotoOn(true);
   }
   AnalyticsEvents.logPhotoButtonClick("foreground");
  } else {
   captureManager.stopPhotoCapture(true);
   drApp.setPhotoOn(false);
  }
 }

 void showSpeed(String speed) {
  String unit = preferences.getString("unit", unitDefault);
  if (!preferences.getString("screen_speed", screenSpeedDefault).equals("no")) {
   // The "-" placeholder from setupGpsViews shows as "---". Unit "m" gives km/h, and anything else
   // gives mph.
   String value = speed.equals("-") ? "---" : speed;
   speedValueText.setText(value);
   if (unit.equals("m")) {
    speedUnitText.setText(R.string.kmh);
   } else {
    speedUnitText.setText(R.string.mph);
   }
  }
 }

 void showCameraMode(boolean next) {
  if (DRApp.appVariant == 2) {
   AppUtil.log("---mqtt showCameraMode: " + drApp.getMqttStatus() + ", " + drApp.getMqttClientId());
   return;
  }
  // Until the user has changed the mode once, a generic camera mode label is shown.
  if (!next && !preferences.getBoolean("camera_mode_seen", false)) {
   cameraModeImage.setImageResource(R.drawable.camera_mode);
   if (isPortrait) {
    cameraModeText.setText(R.string.Camera);
   } else {
    cameraModeText.setText(R.string.Camera_mode);
   }
   return;
  }
  // Advancing wraps around: with three modes, the last one at index 2 moves to index 0. The chosen
  // value is saved and its image and name are shown.
  preferencesEditor.putBoolean("camera_mode_seen", true).commit();
  String cameraMode = preferences.getString("camera_mode", cameraModeDefault);
  String[] modeNames = resources.getStringArray(R.array.camera_mode);
  String[] modeValues = resources.getStringArray(R.array.camera_mode_vals);
  TypedArray modeImages = resources.obtainTypedArray(R.array.camera_mode_imgs);
  for (int i = 0; i < modeNames.length; i++) {
   if (modeValues[i].equals(cameraMode)) {
    if (next) {
     i++;
     if (i == modeNames.length) {
      i = 0;
     }
    }
    cameraModeImage.setImageResource(modeImages.getResourceId(i, 0));
    cameraModeText.setText(modeNames[i]);
    preferencesEditor.putString("camera_mode", modeValues[i].toString()).commit();
    AppUtil.log("camera mode: " + modeValues[i]);
    modeImages.recycle();
    return;
   }
  }
 }

 /**
  * backgroundMode marks that capture has been handed to the background service. reinitialize and
  * safeFinish check it.
  */
 private void startBckgrService(boolean moveToBack) {
  AppUtil.log("startBckgrService " + moveToBack);
  if (moveToBack) {
   moveTaskToBack(true);
  }
  Intent intent = new Intent(this, BckgrService.class);
  // The service is started before binding with flags 0, so the binding does not create it. A
  // refused bind is logged.
  startService(intent);
  try {
   bindService(intent, bckgrConnection, 0);
  } catch (SecurityException e) {
   AppUtil.log("bind to service failed:  " + e.getMessage());
  }
  DRApp.backgroundMode = true;
 }

 final void finishWithAd() {
  int exitCount = preferences.getInt("adspace_exitout_nr", 1);
  AppUtil.log("adFinish " + exitCount);
  // With ads off, the counter is left alone.
  if (!preferences.getBoolean("show_ads", true)) {
   safeFinish();
   return;
  }
  // an interstitial is shown on every 7th exit
  if (exitCount == 7 && UploadHelper.isOnline(true)) {
   // The counter restarts at 1. A loaded Google Mobile Ads interstitial is shown if
   // isInterstitialShown is set. Otherwise AppBrain's interstitial is tried and the activity
   // finishes directly, not through safeFinish.
   preferencesEditor.putInt("adspace_exitout_nr", 1).commit();
   if (isInterstitialShown && mInterstitialAd.isLoaded()) {
    mInterstitialAd.show();
    isInterstitialShown = false;
   } else {
    try {
     AppBrain.getAds().showInterstitial(this);
    } catch (Exception e) {
     e.printStackTrace();
    }
    EventLogger.logEventWithParams("AppbrainBack", null);
    finish();
   }
  } else {
   SharedPreferences.Editor editor = preferencesEditor;
   if (editor != null) {
    // Example: a counter of 6 is stored as 7, so the next launch prepares an ad and the exit after
    // it shows one.
    editor.putInt("adspace_exitout_nr", exitCount + 1).commit();
   }
   safeFinish();
  }
 }

 void showElevation(String elevation) {
  String unit = preferences.getString("unit", unitDefault);
  // Units follow the unit setting: ft, yd, or meters for anything else. With the readout off, the
  // touch hint is shown while video records until video_touch_seen is set.
  if (!preferences.getString("screen_elev", screenElevDefault).equals("no")) {
   String value = elevation.equals("-") ? "---" : elevation;
   CharSequence unitText = unit.equals("ft") ? getText(R.string.ft)
     : unit.equals("yd") ? getText(R.string.yd) : getText(R.string.m);
   elevText.setText(value + " " + unitText);
  } else if (drApp.runState.rescueEnabled && !preferences.getBoolean("video_touch_seen", false)) {
   elevText.setText(R.string.Notif_video_touch);
  }
 }

 void toggleMic(boolean micOn) {
  if (micOn) {
   // The on icon has a recording form used while video runs.
   if (drApp.runState.rescueEnabled) {
    micImage.setImageResource(R.drawable.ic_mic_on_rec);
   } else {
    micImage.setImageResource(R.drawable.ic_mic_on);
   }
  } else {
   micImage.setImageResource(R.drawable.ic_mic_off);
  }
 }

 private void sendContactSms(String contactKey) {
  String contact = preferences.getString(contactKey, "");
  if (!TextUtils.isEmpty(contact)) {
   // stored as name and phone number joined by a separator
   String[] parts = contact.split("_-_-_");
   // Entries without the separator are skipped, and parts[1] is the number. A latitude of 0 sends
   // "[unknown location]" instead of a map link, and the map_text setting appends the user's own
   // text.
   if (parts.length > 1) {
    String location;
    if (drApp.latitude == 0.0) {
     location = "[unknown location]";
    } else {
     location = "https://maps.google.com/?q=" + drApp.latitude + "," + drApp.longitude;
    }
    AppUtil.sendSms(preferences.getString("video_contacts_sms", videoContactsSmsDefault).equals("map_text")
      ? location + " " + preferences.getString("video_contacts_sms_text", "") : location, parts[1]);
   }
  }
 }

 private void handleZoom(MotionEvent event, Camera.Parameters parameters) {
  int maxZoom = parameters.getMaxZoom();
  // The zoom index comes from camera_zoom, or from the camera's current zoom if none is saved.
  int zoom = preferences.getInt("camera_zoom", parameters.getZoom());
  // Zoom ratios are in hundredths, so 250 shows "2.5x". The label shows the step before this move.
  double ratio = parameters.getZoomRatios().get(zoom).intValue();
  NumberFormat numberInstance = NumberFormat.getNumberInstance(Locale.getDefault());
  numberInstance.setMaximumFractionDigits(1);
  DecimalFormat format = (DecimalFormat) numberInstance;
  zoomText.setText(format.format(ratio / 100.0) + "x");
  float distance = getPinchDistance(event);
  float lastDistance = lastPinchDistance;
  // Each move changes the index by one step, kept within 0 and getMaxZoom(). The result is saved
  // with apply() and set on the camera.
  if (distance > lastDistance) {
   if (zoom < maxZoom) {
    zoom++;
   }
  } else if (distance < lastDistance && zoom > 0) {
   zoom--;
  }
  lastPinchDistance = distance;
  preferencesEditor.putInt("camera_zoom", zoom).apply();
  parameters.setZoom(zoom);
  drApp.runState.camera.setParameters(parameters);
 }

 void updateVideoUi(boolean videoOn) {
  if (orientationSetting.equals("auto")) {
   // With orientation "auto", starting to record fixes the current rotation through
   // UiHelper.mapOrientationCode, and stopping returns to full sensor. The flag makes each switch
   // happen once per change.
   if (videoOn && !isOrientationLocked) {
    isOrientationLocked = true;
    int orientation = UiHelper.mapOrientationCode(drApp.zoomLevel, resources.getConfiguration().orientation);
    setRequestedOrientation(orientation);
    AppUtil.log("orientation locked to " + orientation);
   }
   if (!videoOn && isOrientationLocked) {
    isOrientationLocked = false;
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    AppUtil.log("orientation set back to full-sensor");
   }
  }
  if (preferences.getBoolean("screen_viewfinder", screenViewfinderDefault)) {
   viewfinderImage.setVisibility(View.VISIBLE);
   if (videoOn) {
    viewfinderImage.setImageResource(R.drawable.viewfinder_on);
   } else {
    viewfinderImage.setImageResource(R.drawable.viewfinder_off);
   }
  } else {
   viewfinderImage.setVisibility(View.INVISIBLE);
  }
  // Variant 3 keeps a flat background and swaps the line image. The others use a radial background
  // and color the resolution text.
  if (DRApp.appVariant == 3) {
   videoLayout.setBackgroundDrawable(UiHelper.makeColorStateDrawable(transparentColor));
   if (videoOn) {
    videoButton.setImageResource(R.drawable.btn_video_on);
    videoLineImage.setImageResource(R.drawable.navitrex_btn_line_on);
   } else {
    videoButton.setImageResource(R.drawable.btn_video_off);
    videoLineImage.setImageResource(R.drawable.navitrex_btn_line_off);
   }
  } else if (videoOn) {
   videoLayout.setBackgroundDrawable(UiHelper.makeRadialStateDrawable(transparentColor, true));
   videoButton.setImageResource(R.drawable.btn_video_on);
   videoText.setTextColor(ContextCompat.getColor(this, R.color.main_red));
  } else {
   videoLayout.setBackgroundDrawable(UiHelper.makeRadialStateDrawable(transparentColor, false));
   videoButton.setImageResource(R.drawable.btn_video_off);
   videoText.setTextColor(-1);
  }
  // videoLengthSeconds is refreshed here for the countdown of handler message 5.
  videoLengthSeconds = Integer.parseInt(preferences.getString("video_length", videoLengthDefault));
  if (videoOn) {
   videoCountdownText.setVisibility(View.VISIBLE);
  } else {
   videoCountdownText.setVisibility(View.GONE);
  }
  toggleMic(drApp.micOn);
 }

 void showGpsOff(int messageId) {
  int transparent = ContextCompat.getColor(this, android.R.color.transparent);
  speedLayout.setBackgroundColor(transparent);
  speedLine.setVisibility(View.INVISIBLE);
  speedValueText.setText("");
  speedUnitText.setText("");
  elevText.setBackgroundColor(transparent);
  elevText.setText("");
  latText.setBackgroundColor(transparent);
  lonText.setBackgroundColor(transparent);
  latText.setText("");
  lonText.setText("");
  // Clears every GPS readout and shows the given message with the off icon.
  gpsText.setText(messageId);
  gpsImage.setImageResource(R.drawable.ic_gps_off);
 }

 private float getPinchDistance(MotionEvent event) {
  // Straight-line distance between pointers 0 and 1: offsets of 30 and 40 px give 50. Callers use
  // it only with two or more pointers.
  float dx = event.getX(0) - event.getX(1);
  float dy = event.getY(0) - event.getY(1);
  return (float) Math.sqrt(dx * dx + dy * dy);
 }

 private void showOpenUrlDialog(String url) {
  AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
  dialogBuilder.setCancelable(true);
  dialogBuilder.setTitle(R.string.sourcenext_open_url_title);
  dialogBuilder.setMessage(R.string.sourcenext_open_url_msg);
  dialogBuilder.setNegativeButton(R.string.sourcenext_open_url_no, null);
  // The URL is opened only after confirmation, by OpenLinkDialogListener.
  dialogBuilder.setPositiveButton(R.string.sourcenext_open_url_yes, new OpenLinkDialogListener(this, url));
  dialogBuilder.create().show();
 }

 void showLatLon(String lat, String lon) {
  // Skipped when screen_gps was "no" at the last onResume.
  if (isScreenGpsOn) {
   latText.setText(getText(R.string.lat) + ": " + lat);
   lonText.setText(getText(R.string.lon) + ": " + lon);
  }
 }

 private void setScreenBrightness(float screenBrightness) {
  AppUtil.log("setting screen brightness to: " + screenBrightness);
  try {
   Window window = getWindow();
   WindowManager.LayoutParams attributes = window.getAttributes();
   // A value from 0.0 to 1.0 overrides the window brightness, and -1.0 goes back to the system
   // setting. A failure is logged and leaves isBrightnessSet unchanged.
   attributes.screenBrightness = screenBrightness;
   window.setAttributes(attributes);
   isBrightnessSet = true;
  } catch (Exception e) {
   AppUtil.log("error setting screen brightness: " + e.getMessage());
  }
 }

 void updatePhotoUi(boolean photoOn) {
  // Same layout split as updateVideoUi, applied to the photo button.
  if (DRApp.appVariant == 3) {
   photoLayout.setBackgroundDrawable(UiHelper.makeColorStateDrawable(transparentColor));
   if (photoOn) {
    photoButton.setImageResource(R.drawable.btn_photo_on);
    photoLineImage.setImageResource(R.drawable.navitrex_btn_line_on);
   } else {
    photoButton.setImageResource(R.drawable.btn_photo_off);
    photoLineImage.setImageResource(R.drawable.navitrex_btn_line_off);
   }
  } else if (photoOn) {
   photoLayout.setBackgroundDrawable(UiHelper.makeRadialStateDrawable(transparentColor, true));
   photoButton.setImageResource(R.drawable.btn_photo_on);
   photoText.setTextColor(ContextCompat.getColor(this, R.color.main_red));
  } else {
   photoLayout.setBackgroundDrawable(UiHelper.makeRadialStateDrawable(transparentColor, false));
   photoButton.setImageResource(R.drawable.btn_photo_off);
   photoText.setTextColor(-1);
  }
 }

 void playWarningNotif(String seconds) {
  // seconds is text. "no" only records the start time, and "0" ends the warning at once. A number
  // starts a countdown of that many seconds, so "20" gives 20000 ms and 20 remaining.
  if (isFinishing()) {
   return;
  }
  drApp.warningStartTime = System.currentTimeMillis();
  if (seconds.equals("no")) {
   return;
  }
  if (seconds.equals("0")) {
   drApp.warningDuration = 0L;
   stopWarning();
   return;
  }
  drApp.warningDuration = Integer.parseInt(seconds) * 1000;
  AppUtil.log("playWarningNotif: " + drApp.warningType + ", " + seconds);
  DRApp app = drApp;
  app.remainingSeconds = app.warningDuration / 1000L;
  // Message 7 drives the countdown and dialog. A notification is shown at once in background mode
  // or for warning type 7.
  uiHandler.sendMessage(uiHandler.obtainMessage(7));
  if (DRApp.backgroundMode || drApp.warningType == 7) {
   drApp.showStatusNotification(drApp.warningType);
  }
  String sound = preferences.getString("warning_sound", warningSoundDefault);
  if (sound.equals("no")) {
   AppUtil.log("no warning sound defined");
   return;
  }
  // warning_sound holds a ringtone URI. Message 6 checks it every 500 ms and replays it until the
  // duration is over.
  warningRingtone = RingtoneManager.getRingtone(appContext, Uri.parse(sound));
  Ringtone ringtone = warningRingtone;
  if (ringtone == null) {
   AppUtil.log("warning sound null");
   return;
  }
  if (ringtone.isPlaying()) {
   AppUtil.log("warning sound already playing");
   return;
  }
  warningRingtone.play();
  uiHandler.sendMessageDelayed(uiHandler.obtainMessage(6), 500L);
  AppUtil.log("warning sound started");
 }

 private void setCaptureSound(boolean enable) {
  // capture_sound_off skips all volume handling. Enabling sets the system stream to capture_sound
  // and mutes it at 0; disabling unmutes it and sets it back to initialVolume. A capture_sound of
  // -1 means the volume is not managed.
  if (audioManager != null && !preferences.getBoolean("capture_sound_off", captureSoundOffDefault)) {
   if (enable) {
    int volume = preferences.getInt("capture_sound", captureSoundDefault);
    AppUtil.log("capture sound volume: " + volume + ", " + drApp.captureSoundLevel);
    if (volume != -1) {
     try {
      audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
      if (volume == 0) {
       audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
      }
     } catch (Exception e) {
      e.printStackTrace();
      AppUtil.log("capture sound error: " + e.getMessage());
     }
    }
   } else if (preferences.getInt("capture_sound", captureSoundDefault) != -1) {
    AppUtil.log("reset capture sound to: " + initialVolume);
    try {
     audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
     audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, initialVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    } catch (Exception e) {
     AppUtil.log("audioManager exception: " + e.getMessage());
    }
   }
  }
 }

 void startVideoTimer(long millis) {
  // Only one video countdown runs, since any earlier one is cancelled first. It ticks once a
  // second.
  cancelVideoTimer();
  videoTimer = new VideoCountdownTimer(this, millis, 1000L);
  videoTimer.start();
 }

 @Override
 public void onAccuracyChanged(Sensor sensor, int i) {}

 /**
  * Holds the activity weakly, so queued messages do not keep a finished instance alive. When the
  * reference is gone, messages fall through to the base handler.
  */
 private static class VoyagerHandler extends Handler {
  private WeakReference<Voyager> activityRef;

  public VoyagerHandler(Voyager activity) {
   activityRef  = new WeakReference<>(activity);
  }

  public void setActivity(Voyager activity) {
   activityRef = new WeakReference<>(activity);
  }

  @Override
  public void handleMessage(Message message) {
   Voyager voyager = activityRef.get();
   if (voyager == null) {
    super.handleMessage(message);
    return;
   }

   // Repeating messages re-post through the static uiHandler, so they carry on with whichever
   // instance is current.
   switch (message.what) {
    case 0: {
     // periodic photo, postponed while video is on
     if (!voyager.drApp.runState.rescueEnabled) {
      voyager.drApp.runState.snapFocusedPicture();
     } else {
      voyager.drApp.runState.photoInProgress = true;
     }

     String photoFreq = voyager.preferences.getString("photo_freq", Voyager.photoFreqDefault);
     // The next photo is scheduled even when this one was deferred for video.
     uiHandler.sendMessageDelayed(uiHandler.obtainMessage(0), Integer.parseInt(photoFreq) * 1000);
     break;
    }

    case 1:
     // A photo waiting for focus is taken after resetting the camera.
     if (voyager.drApp.runState.focusPending) {
      AppUtil.log("delayed photo");
      voyager.drApp.runState.initializeCamera(true);
      voyager.drApp.runState.snapPicture();
     }
     break;

    case 2:
     if (voyager.photoText != null) {
      String photoRes = voyager.preferences.getString("photo_res", Voyager.photoResDefault);
      voyager.photoText.setText(photoRes.replace("x", " x "));
     }
     break;

    case 3:
     // Message 3 ends a segment, but while a g-force event is pending the stop is skipped. With
     // video_stability "max" the restart is passed true, otherwise false.
     if (voyager.drApp.runState.recordingPaused) {
      AppUtil.log("video recording stop delayed by g-force event");
      break;
     }
     voyager.drApp.runState.videoStopping = true;
     voyager.drApp.runState.stopVideoRecording(3);

     if (voyager.preferences.getString("video_stability", Voyager.videoStabilityDefault).equals("max")) {
      voyager.drApp.runState.restartVideoCapture(true);
      break;
     }
     voyager.drApp.runState.restartVideoCapture(false);
     break;

    case 4:
     // Contacts are messaged only if the event is still marked. The video is then rescued and the
     // note cleared.
     if (voyager.drApp.runState.recordingPaused) {
      voyager.notifyVideoContacts();
     }

     voyager.drApp.runState.rescueVideo(5);
     voyager.drApp.runState.videoNote = "";
     break;

    case 5: {
     // once a second while recording: countdown and track data
     long elapsed = SystemClock.uptimeMillis() - voyager.drApp.runState.recordStartTime;
     // Example: a 120 second segment 45300 ms in shows 120 - 45 = 75 seconds.
     int remaining = voyager.videoLengthSeconds - (int) Math.floor(elapsed / 1000L);
     voyager.videoCountdownText.setText(FormatUtils.formatClock(remaining));
     String[] coordinates = GeoUtil.formatCoords(voyager.drApp.latitude, voyager.drApp.longitude);
     CaptureManager captureManager = voyager.drApp.runState;
     captureManager.latitudes = captureManager.latitudes + coordinates[0] + ";";
     captureManager.longitudes = captureManager.longitudes + coordinates[1] + ";";
     captureManager.speeds = captureManager.speeds + voyager.drApp.speed + ";";
     captureManager.altitudes = captureManager.altitudes + voyager.drApp.altitude + ";";
     captureManager.accelX = captureManager.accelX + FormatUtils.formatOneDecimal(voyager.drApp.sensorValues[0]) + ";";
     captureManager.accelY = captureManager.accelY + FormatUtils.formatOneDecimal(voyager.drApp.sensorValues[1]) + ";";
     captureManager.accelZ = captureManager.accelZ + FormatUtils.formatOneDecimal(voyager.drApp.sensorValues[2]) + ";";
     captureManager.headings = captureManager.headings + voyager.drApp.bearing + ";";
     long currentTimeMillis = System.currentTimeMillis();
     // delay is how late this tick came. Ticks 1030 ms apart add 30 ms each, so after about 34
     // ticks the sum reaches 1000. The first tick, with startOffset 0, adds nothing.
     long delay = currentTimeMillis - captureManager.startOffset - 1000L;
     long drift = captureManager.startOffset == 0L ? 0L : delay;
     captureManager.stopOffset += drift;
     // a full second of accumulated delay adds one extra sample
     if (captureManager.stopOffset >= 1000L) {
      captureManager.latitudes = captureManager.latitudes + coordinates[0] + ";";
      captureManager.longitudes = captureManager.longitudes + coordinates[1] + ";";
      captureManager.speeds = captureManager.speeds + voyager.drApp.speed + ";";
      captureManager.altitudes = captureManager.altitudes + voyager.drApp.altitude + ";";
      captureManager.accelX = captureManager.accelX + FormatUtils.formatOneDecimal(voyager.drApp.sensorValues[0]) + ";";
      captureManager.accelY = captureManager.accelY + FormatUtils.formatOneDecimal(voyager.drApp.sensorValues[1]) + ";";
      captureManager.accelZ = captureManager.accelZ + FormatUtils.formatOneDecimal(voyager.drApp.sensorValues[2]) + ";";
      captureManager.headings = captureManager.headings + voyager.drApp.bearing + ";";
      captureManager.stopOffset = 0L;
     }
     captureManager.startOffset = currentTimeMillis;
     uiHandler.sendMessageDelayed(uiHandler.obtainMessage(5), 1000L);
     break;
    }

    case 6:
     // A stopped ringtone is replayed while time remains. A playing one past the end stops the
     // warning; otherwise it is checked again in 500 ms.
     if (voyager.warningRingtone == null) {
      AppUtil.log("warning sound null (handler)");
     } else if (!voyager.warningRingtone.isPlaying()) {
      if (voyager.drApp.warningStartTime + voyager.drApp.warningDuration > System.currentTimeMillis()) {
       AppUtil.log("warning sound restarted");
       voyager.warningRingtone.play();
       uiHandler.sendMessageDelayed(uiHandler.obtainMessage(6), 500L);
      }
     } else if (voyager.drApp.warningStartTime + voyager.drApp.warningDuration <= System.currentTimeMillis()) {
      voyager.stopWarning();
     } else {
      uiHandler.sendMessageDelayed(uiHandler.obtainMessage(6), 500L);
     }
     break;

    case 7:
     // Remaining time is recomputed from the wall clock on each tick, so late ticks do not stretch
     // it. For example, 20000 ms with 7400 ms gone gives 12 seconds.
     voyager.drApp.remainingSeconds = (voyager.drApp.warningDuration - (System.currentTimeMillis() - voyager.drApp.warningStartTime)) / 1000L;

     if (!DRApp.backgroundMode) {
      String secondsFormatted = voyager.resources.getQuantityString(R.plurals.seconds, (int) voyager.drApp.remainingSeconds, Integer.valueOf((int) voyager.drApp.remainingSeconds));
      // Types 1, 2 and 8 announce closing the app, and 3, 4 and 9 a video pause. Any other type
      // gives an empty message and no dialog.
      switch (voyager.drApp.warningType) {
       case 1:
        voyager.warningTitle = voyager.getText(R.string.No_power);
        voyager.warningMessage = MessageFormat.format(voyager.getString(R.string.Notif_close_app), secondsFormatted);
        break;
       case 2:
        voyager.warningTitle = voyager.getText(R.string.Low_battery);
        voyager.warningMessage = MessageFormat.format(voyager.getString(R.string.Notif_close_app), secondsFormatted);
        break;
       case 3:
        voyager.warningTitle = voyager.getText(R.string.No_power);
        voyager.warningMessage = MessageFormat.format(voyager.getString(R.string.Notif_pause_video), secondsFormatted);
        break;
       case 4:
        voyager.warningTitle = voyager.getText(R.string.Low_battery);
        voyager.warningMessage = MessageFormat.format(voyager.getString(R.string.Notif_pause_video), secondsFormatted);
        break;
       case 8:
        voyager.warningTitle = voyager.getText(R.string.Overheat_protection);
        voyager.warningMessage = MessageFormat.format(voyager.getString(R.string.Notif_close_app), secondsFormatted);
        break;
       case 9:
        voyager.warningTitle = voyager.getText(R.string.Overheat_protection);
        voyager.warningMessage = MessageFormat.format(voyager.getString(R.string.Notif_pause_video), secondsFormatted);
        break;
       default:
        voyager.warningMessage = "";
        voyager.warningTitle = "";
        break;
      }

      if (!voyager.warningMessage.equals("") && !voyager.isFinishing()) {
       try {
        voyager.showDialog(10);
       } catch (Exception e) {
        e.printStackTrace();
       }
      }
     }

     // In background mode the notification is refreshed every 10 seconds of the countdown.
     if (DRApp.backgroundMode && voyager.drApp.remainingSeconds % 10L == 0L) {
      voyager.drApp.showStatusNotification(voyager.drApp.warningType);
     }

     // At zero the warning ends through stopWarning, which carries out the pause or stop.
     if (voyager.drApp.remainingSeconds > 0L) {
      uiHandler.sendMessageDelayed(uiHandler.obtainMessage(7), 1000L);
      break;
     }
     voyager.stopWarning();
     break;

    case 8:
     AppUtil.log("handler: notif_video_err");
     // A video error warns for 15 seconds as type 7.
     voyager.drApp.warningType = 7;
     voyager.playWarningNotif("15");
     break;

    case 9:
     // Applies the camera mode after the wait set by changeCameraMode, by restarting recording or
     // reinitializing the camera.
     if (voyager.drApp.runState.rescueEnabled) {
      voyager.drApp.runState.stopVideoRecording(0);
      voyager.drApp.runState.restartVideoCapture(true);
     } else {
      voyager.drApp.runState.initializeCamera(true);
     }
     if (voyager.hasCameraModeUi) {
      voyager.cameraDelayText.setVisibility(View.GONE);
     }
     break;

    case 10:
     // Cleanup threads are started with the handler. onDestroy removes pending 10 and 11 messages
     // when finishing.
     new VideoCleanupThread(voyager.appContext, uiHandler);
     break;

    case 11:
     new PhotoCleanupThread(voyager.appContext, uiHandler);
     break;

    case 12: {
     // With a position and a connection, a location lookup runs and repeats after 10 s; otherwise
     // it retries in 3 s.
     if (voyager.drApp.latitude != 0.0 && UploadHelper.isOnline(true)) {
      String anything = "anything_" + voyager.drApp.latitude + "_" + voyager.drApp.longitude;
      new LocationLookupThread(voyager.appContext, 0L, "", anything);
      uiHandler.sendMessageDelayed(uiHandler.obtainMessage(12), 10000L);
      break;
     }
     uiHandler.sendMessageDelayed(uiHandler.obtainMessage(12), 3000L);
     break;
    }

    case 13:
     AppUtil.log("app terminated");
     // Posted by onDestroy two seconds after the stop broadcast. It ends the whole process.
     android.os.Process.killProcess(android.os.Process.myPid());
     break;

    case 101:
     // Codes from 101 show the error and warning dialogs. Each is skipped while finishing, and a
     // failure to show is ignored.
     AppUtil.log("handler_d: camera_err");
     if (!voyager.isFinishing()) {
      try {
       voyager.showDialog(2);
      } catch (Exception ex) {
      }
     }
     break;
    case 102:
     AppUtil.log("handler_d: video_err");
     if (!voyager.isFinishing()) {
      try {
       voyager.showDialog(3);
      } catch (Exception ex) {
      }
     }
     break;
    case 103:
     AppUtil.log("handler_d: photo_err");
     if (!voyager.isFinishing()) {
      try {
       voyager.showDialog(4);
      } catch (Exception ex) {
      }
     }
     break;
    case 104:
     AppUtil.log("handler_d: folder_problems");
     if (!voyager.isFinishing()) {
      try {
       voyager.showDialog(1);
      } catch (Exception ex) {
      }
     }
     break;
    case 105:
     // A video storage limit stops recording and resets the camera before the warning dialog.
     AppUtil.log("handler_d: cleanup_video_limit");
     voyager.drApp.runState.stopVideoRecording(9);
     voyager.drApp.runState.releaseMediaRecorder();
     voyager.drApp.runState.initializeCamera(true);
     voyager.drApp.runState.showVideoNotif(false, true);
     if (!voyager.isFinishing()) {
      try {
       voyager.showDialog(6);
      } catch (Exception ex) {
      }
     }
     break;
    case 106:
     // A photo storage limit stops photos and refreshes the notification before the warning
     // dialog.
     AppUtil.log("handler_d: cleanup_photo_limit");
     voyager.drApp.runState.stopPhotoCapture(false);
     voyager.drApp.setPhotoOn(false);
     voyager.drApp.runState.showVideoNotif(voyager.drApp.runState.rescueEnabled, false);
     if (!voyager.isFinishing()) {
      try {
       voyager.showDialog(7);
      } catch (Exception ex) {
      }
     }
     break;
    case 107:
     AppUtil.log("handler_d: cleanup_low_space");
     if (!voyager.isFinishing()) {
      try {
       voyager.showDialog(8);
      } catch (Exception ex) {
      }
     }
     break;
    default:
     super.handleMessage(message);
     break;
   }
  }
 }

}
