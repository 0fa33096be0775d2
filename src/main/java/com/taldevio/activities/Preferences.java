/*
 * Builds the app's settings screen on top of the platform PreferenceActivity. onCreate loads the
 * preference XML and reads each stored value from the default SharedPreferences. It fills list
 * entries, some from camera profiles and some from values stored earlier as ';'-joined strings,
 * then sets summaries, enabled states and a change or click listener for each preference. The
 * listeners are separate classes that get this activity and call back into its package-visible
 * helpers (setVideoProfile, updateBckgrEnabled, applyCardPath, setCardPathPrefs and others), which
 * share the fields below. Pickers started from here return through onActivityResult by request
 * code, and numbered dialogs are built in onCreateDialog and given their text in onPrepareDialog.
 * The lifecycle methods handle ads, billing, the background service and analytics events.
 */
package com.taldevio.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import com.cloudrail.si.CloudRail;
import com.taldevio.lib.AdUtils;
import com.taldevio.lib.DRApp;
import com.taldevio.lib.IntegerValues;
import com.taldevio.lib.R;
import com.taldevio.lib.QuantityStrings;
import com.taldevio.lib.StringResources;
import com.taldevio.lib.ViewIds;
import com.taldevio.lib.XmlResources;
import com.taldevio.services.BckgrService;
import com.taldevio.util.ui.SeekBarPreference;
import com.taldevio.work.UploadScheduler;

import app.camera.CameraProfileSelector;
import app.camera.CameraSettings;
import app.purchase.billing.BillingException2;
import app.purchase.billing.BillingHelper;
import app.util.AppUtil;
import app.util.EventLogger;
import app.util.FileDatabase;
import app.util.FileManager;
import app.util.FormatUtils;
import app.util.ServerSync;
import app.util.StorageManager;
import app.util.UploadHelper;

import java.io.File;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

/**
 * The class is built on the deprecated PreferenceActivity API (findPreference,
 * addPreferencesFromResource, showDialog, managedQuery), so deprecation warnings are suppressed
 * for the whole class rather than at each call.
 */
@SuppressWarnings("deprecation")
public class Preferences extends PreferenceActivity
{
    /**
     * Default shared preferences, set in onCreate before any setup method runs; every setup method
     * and helper reads current values from here.
     */
    SharedPreferences prefs;
    /**
     * One editor is created in onCreate and reused for every write in this class. Puts queued on
     * it without a commit are written by the next commit or apply on the same editor.
     */
    SharedPreferences.Editor prefsEditor;
    Resources resources;
    /**
     * Banner created in onStart when ads are enabled and the device is online; it stays null
     * otherwise, which is why onPause, onResume and onDestroy null-check it.
     */
    private com.google.android.gms.ads.AdView adView;
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    /**
     * Read by onBackPressed: the interstitial is shown on back only while this flag is true and
     * the ad has loaded. It is reset to false when a new interstitial is requested and right after
     * one is shown.
     */
    boolean interstitialShown = false;

    DRApp app;
    BillingHelper billingHelper;
    /**
     * Directory listed by the in-app folder picker; showFolderPicker uses it as the dialog title
     * and to decide whether an "up" button is offered.
     */
    String currentFolder;
    /**
     * Settings map of the currently selected camera mode, taken from app.cameraModeParams in
     * setupCameraMode. setupSceneMode, setupWhiteBalance, setupExposure and setupAntibanding read
     * their current values from it, and saveCameraModeProfile writes all of its entries.
     */
    Map<String, String> cameraModeParams;

    /**
     * Sorted child folder names for the folder picker; loadFolderList replaces a null listing with
     * an empty array, so this is never null after it runs.
     */
    String[] folderNames;
    /**
     * Parallel arrays split from cardPathVals and cardUriVals. showCardPathDialog fills them only
     * when cardPathItems is null or empty, and setCardPathPrefs refreshes the path array after a
     * change.
     */
    String[] cardPathItems;
    String[] cardUriItems;

    /**
     * ';'-joined list of known storage folders, persisted under "card_path_vals". cardUriVals
     * holds the matching tree URIs. applyCardPath appends one entry to each list together, so
     * position i in one list belongs with position i in the other.
     */
    String cardPathVals;
    String cardUriVals = "";
    /**
     * Folder stored under "card_path"; applyCardPath does nothing when the selection equals it.
     */
    String cardPath;
    /**
     * Tree URI stored under "storage_uri". onActivityResult stores an empty string when the chosen
     * folder can be written through a plain path.
     */
    String storageUri = "";
    /**
     * Candidate folder and tree URI to be applied; onActivityResult sets both before it calls
     * applyCardPath, which reads them instead of taking parameters.
     */
    String selectedCardPath;
    String pickedStorageUri = "";
    private PreferenceScreen cardPathPref;

    /**
     * The list, checkbox and edit-text preferences kept as fields are the ones whose enabled state
     * or entries are changed again after onCreate, by updateBckgrEnabled, updateOverheatEnabled
     * and setVideoProfile.
     */
    private ListPreference vertModePref;
    CheckBoxPreference overheatStopPref;
    CheckBoxPreference overheatPausePref;
    private ListPreference overheatQualityPref;

    /**
     * setVideoProfile enables, disables and fills these five video preferences, so onCreate must
     * assign them before its first setVideoProfile call.
     */
    ListPreference videoResPref;
    private ListPreference videoCodecPref;
    ListPreference videoBitratePref;
    ListPreference videoFrameratePref;
    private ListPreference videoFormatPref;
    private CheckBoxPreference overheatGpsPref;

    /**
     * The eight background checkboxes are assigned in onCreate before updateBckgrEnabled first
     * reads and toggles them.
     */
    CheckBoxPreference bckgrVideoPref;
    CheckBoxPreference bckgrMicPref;
    CheckBoxPreference bckgrPhotoPref;
    CheckBoxPreference bckgrRescuePref;
    CheckBoxPreference bckgrExitPref;
    CheckBoxPreference bckgrViewfinderPref;
    CheckBoxPreference bckgrMovePref;
    CheckBoxPreference bckgrSpeedPref;
    private ListPreference bckgrGroupPref;
    private ListPreference bckgrSizePref;
    private ListPreference bckgrHorizPref;
    /**
     * Distance fields that enableBckgrPosition enables only when the matching position list is set
     * to "specific".
     */
    EditTextPreference horizDistPref;
    EditTextPreference vertDistPref;
    /**
     * Snapshot of the allowed upload networks taken in onResume and compared in onPause, to tell
     * whether upload scheduling has to be redone.
     */
    private String videoUploadNetwork;
    private String photoUploadNetwork;

    /* Contact preference and list key waiting for a picked contact */
    String pickedContactName;
    /**
     * Both fields are read when request 4 returns and passed to saveContactsList as the checkbox
     * key and the list key. They must be set before the contact picker is launched.
     */
    String pickedContactNumber;

    /**
     * Shown by startCloudLogin and kept as a field, unlike the local dialog in loadCardPaths, so
     * it outlives that method.
     */
    ProgressDialog progressDialog;
    /**
     * Bound to this activity and passed to ServerSync.startSync in startCloudLogin, so the sync's
     * results come back through it.
     */
    Handler handler = new PreferencesMessageHandler(this);

    /**
     * Routes picker results by request code: 3 overlay permission, 100 purchase, 0 storage folder
     * tree, 1 and 2 ringtones, 4 contact. Each case writes the matching preferences and refreshes
     * their summaries.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request 3 is handled before the RESULT_OK check, so the summary is refreshed whatever
        // result code the permission screen returns. The state is read from the permission itself,
        // not from the result.
        if (requestCode == 3)
        {
            /* overlay permission screen returned, refresh its summary */
            updateOverlayPermissionSummary();
            return;
        }
        // For the other requests a cancelled or failed picker leaves every preference unchanged.
        if (resultCode != RESULT_OK)
        {
            return;
        }

        Bundle extras = intent != null ? intent.getExtras() : null;

        switch (requestCode)
        {
            // Purchase result: the item id and currency extras start a server sync with the stored
            // credentials. With no extras nothing happens.
            case 100:
                if (extras != null)
                {
                    startCloudLogin(extras.getString("itemId"), extras.getString("amount_currency"));
                }
                break;

            case 0:

                // Only the read and write grant bits are kept from the result flags, because
                // takePersistableUriPermission accepts only those.
                int takeFlags = intent.getFlags();
                takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Uri selectedDirectoryUri = intent.getData();
                // The tree URI is turned into a DocumentFile; its document URI is the form passed
                // to resolveRealPath below.
                DocumentFile selectedDirectory = DocumentFile.fromTreeUri(this, selectedDirectoryUri);
                Uri folderUri = selectedDirectory.getUri();
                // The grant is persisted, so access to the picked tree still holds after the app
                // restarts.
                takeUriPermission(selectedDirectoryUri, takeFlags);
                String folderPath = FileManager.resolveRealPath(this, folderUri);
                // A tree that can't be mapped to a file path shows dialog 2 (invalid folder) and
                // saves nothing.
                if (folderPath == null)
                {
                    showDialog(2);
                    break;
                }
                // The stored URI stays empty when the path can be written directly, so storage
                // goes through plain files. Otherwise a tree URI is stored: the picked folder
                // itself when it already ends with the app's default folder, or else the default
                // folder found under it, which stays empty when none is found.
                String storageUriValue = "";
                if(!FileManager.isWritableFolder(folderPath))
                {
                    boolean isDefaultFolder = FileManager.endsWithDefaultFolder(folderPath);
                    if(!isDefaultFolder)
                    {
                        DocumentFile defaultFolder = StorageManager.getInstance().getAppDefaultFolder(selectedDirectory);
                        if(defaultFolder != null && defaultFolder.getUri() != null)
                        {
                            storageUriValue = defaultFolder.getUri().toString();
                        }
                    }
                    else
                    {
                        storageUriValue = folderUri.toString();
                    }
                }
                // The new root is committed and given to StorageManager right away, before
                // applyCardPath decides whether to accept the folder; on acceptance
                // setCardPathPrefs writes it again along with the path lists.
                prefsEditor.putString("storage_uri", storageUriValue).commit();
                StorageManager.getInstance().setRootUri(storageUriValue);
                selectedCardPath = folderPath;
                pickedStorageUri = storageUriValue;

                applyCardPath();
                break;

            // Ringtone results, with request codes matching those passed to setupRingtonePref: 1
            // is the warning sound and 2 the rescue sound. The value defaults to "no" with the "no
            // sound" label.
            case 1:
            case 2:
                String description = getString(StringResources.video_sound_no);
                String value = "no";
                // The picked URI is null when the user chooses silence. A URI that doesn't resolve
                // to a Ringtone is also treated as "no".
                Uri pickedUri = (Uri) intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (pickedUri != null)
                {
                    Ringtone ringtone = RingtoneManager.getRingtone(this, pickedUri);
                    if (ringtone != null)
                    {
                        value = pickedUri.toString();
                        description = ringtone.getTitle(this);
                    }
                }
                PreferenceScreen preference;
                if (requestCode == 1)
                {
                    prefsEditor.putString("warning_sound", value);
                    preference = (PreferenceScreen) findPreference("warning_sound");
                }
                else
                {
                    prefsEditor.putString("video_rescue_sound", value);
                    preference = (PreferenceScreen) findPreference("video_rescue_sound");
                    // For the rescue sound, the duration field is enabled only when a real sound
                    // was chosen. setupVideoLength doesn't write to prefs, so the single commit
                    // below is enough.
                    setupVideoLength("video_rescue_sound_duration", Voyager.rescueSoundDurationDefault, !value.equals("no"));
                }
                prefsEditor.commit();
                preference.setSummary(description);
                break;
            // Contact result: the first row of the returned URI supplies the display name and
            // number, which are stored under the keys saved before the picker was launched.
            case 4:
                /* store the picked contact */
                if (intent != null)
                {
                    Uri uri = intent.getData();
                    String name = null;
                    String contactNumber = null;

                    // managedQuery hands the cursor's lifecycle to the activity, so it isn't
                    // closed here.
                    Cursor cursorID = managedQuery(uri, null, null, null, null);
                    if (cursorID != null && cursorID.moveToFirst())
                    {
                        // The Phone DISPLAY_NAME and NUMBER columns are read, so the picker has to
                        // return a phone data URI for these columns to exist.
                        name = cursorID.getString(cursorID.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        contactNumber = cursorID.getString(cursorID.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        saveContactsList(pickedContactName, pickedContactNumber, name, contactNumber);
                    }
                }
                break;
        }
    }

    /**
     * Grants the URI permission to this package, then takes it as persistable. TargetApi marks the
     * Lollipop-level tree URI API used here.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void takeUriPermission(Uri selectedDirectoryUri, int takeFlags)
    {
        this.grantUriPermission(getPackageName(), selectedDirectoryUri, takeFlags);
        this.getContentResolver().takePersistableUriPermission(selectedDirectoryUri, takeFlags);
    }

    @Override
    public void onBackPressed()
    {
        // When an interstitial is flagged and loaded, the first back press shows it instead of
        // leaving; clearing the flag lets the next back press close the screen.
        if (interstitialShown && interstitialAd.isLoaded())
        {
            interstitialAd.show();
            interstitialShown = false;
            return;
        }
        super.onBackPressed();
    }

    /**
     * Builds every preference from stored values in a fixed order: shared state first, then
     * general, display and sound settings, then a camera-dependent block that covers video, photo,
     * background, auto-start, overlays, storage and cloud settings. It returns early, after
     * finish(), when the variant is -1 or no camera profile can be found.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        app = (DRApp) getApplication();

        // Variant -1 closes the screen before any view or preference is loaded.
        if (DRApp.appVariant == -1)
        {
            finish();
            return;
        }
        // The preference XML must be loaded before any findPreference call below, and before the
        // layout that hosts the ad view is set.
        addPreferencesFromResource(XmlResources.preferences);
        setContentView(R.layout.activity_preferences);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        resources = getResources();
        // StorageManager and the file database are set up here because later steps read them:
        // applyCardPath uses app.database, and setupStorageSpace reads totals through FileManager.
        StorageManager.getInstance().init(this);
        app.database = FileDatabase.getInstance(this);

        /* camera profiles are detected here if not available yet */
        if(Voyager.videoQualityValue.equals("") || app.profileTimelapse == null)
        {
            // The selector is built only for its effect on app, which it fills with camera
            // profiles. If app.profileTimelapse is still null afterwards, the screen closes.
            new CameraProfileSelector(app);
            if(app.profileTimelapse == null)
            {
                AppUtil.logPlain("no camera found, camProfileHQ null");
                finish();
                return;
            }
        }

        // Variant 3 removes the GPS method list. updateScreenOverlayPrefs still reads the stored
        // "gps_method" value later, so that value still decides the overlay settings.
        if (DRApp.appVariant == 3)
        {
            PreferenceScreen generalScreen = (PreferenceScreen) findPreference("general");
            generalScreen.removePreference(findPreference("gps_method"));
        }
        else
        {
            setupGpsMethod();
        }

        SeekBarPreference brightnessPref = (SeekBarPreference) findPreference("brightness");
        int brightnessMin = resources.getInteger(IntegerValues.brightness_min_val);
        // The seek bar stores offset plus bar position, so a maximum of 100 minus the minimum
        // makes the range run from the minimum up to 100. If the minimum were 5, the bar would
        // have 95 steps covering 5 to 100.
        brightnessPref.setOffset(brightnessMin);
        brightnessPref.setMaxValue(100 - brightnessMin);
        brightnessPref.setDefaultValue(resources.getInteger(IntegerValues.brightness_pref_def));

        int initBrightness = prefs.getInt("brightness", Voyager.brightnessDefault);
        // A stored -1 means the system brightness is used, shown as "default".
        if (initBrightness == -1)
        {
            brightnessPref.setSummary(StringResources.def);
        }
        else
        {
            brightnessPref.setSummary(initBrightness + " % (" + getText(StringResources.screen_brightness_warning) + ")");
        }
        brightnessPref.setOnPreferenceChangeListener(new BrightnessPreferenceChangeListener(this, brightnessPref));

        CheckBoxPreference lockPref = (CheckBoxPreference) findPreference("lock_screen");
        lockPref.setChecked(prefs.getBoolean("lock_screen", Voyager.lockScreenDefault));

        if (DRApp.appVariant == 3)
        {
            PreferenceScreen generalScreen = (PreferenceScreen) findPreference("general");
            generalScreen.removePreference(findPreference("back_btn"));
        }
        else
        {
            setupListPrefRes("back_btn", Voyager.backBtnDefault, R.array.back_btn);
        }

        CheckBoxPreference locationPref = (CheckBoxPreference) findPreference("location");
        locationPref.setChecked(prefs.getBoolean("location", Voyager.locationDefault));

        CheckBoxPreference roamingPref = (CheckBoxPreference) findPreference("roaming");
        roamingPref.setChecked(prefs.getBoolean("roaming", Voyager.roamingDefault));

        overheatStopPref = (CheckBoxPreference) findPreference("overheat_stop");
        overheatGpsPref = (CheckBoxPreference) findPreference("overheat_gps");
        overheatPausePref = (CheckBoxPreference) findPreference("overheat_pause");
        overheatQualityPref = (ListPreference) findPreference("overheat_quality");
        setupOverheat();

        setupListPrefRes("orientation", Voyager.orientationDefault, R.array.orientation);

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // 3 is the fallback when the audio service is missing. maxVol is both the bar's upper
        // bound and the value formatCaptureSound shows as "maximum".
        int maxVol = 3;
        if(audioManager != null) maxVol= audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);

        SeekBarPreference captureSoundPref = (SeekBarPreference) findPreference("capture_sound");
        int captureMin = resources.getInteger(IntegerValues.capture_sound_min_val);
        captureSoundPref.setOffset(captureMin);
        // The range runs from captureMin up to the system stream's maximum volume.
        captureSoundPref.setMaxValue(maxVol - captureMin);
        captureSoundPref.setDefaultValue(resources.getInteger(IntegerValues.capture_sound_pref_def));

        int captureSoundCur = prefs.getInt("capture_sound", Voyager.captureSoundDefault);
        captureSoundPref.setSummary(formatCaptureSound(captureSoundCur, maxVol));
        captureSoundPref.setOnPreferenceChangeListener(new CaptureSoundChangeListener(this, captureSoundPref, maxVol));

        ListPreference qualityPref;
        String[] qualityVals;
        String[] qualityLabels;
        int qualityIndex;

        ListPreference focusPref;
        String[] focusVals;
        String[] focusLabels;
        int focusIndex;

        // Everything from here to the end of onCreate needs camera mode data and a timelapse
        // profile. Without them, those preferences stay as inflated from XML with no listeners.
        if(app.cameraModeParams != null && app.profileTimelapse != null)
        {
            setupCameraMode();

            // The stored quality is applied, and the five video fields are assigned before
            // setVideoProfile, which enables or disables them and fills their lists.
            qualityPref = (ListPreference) findPreference("video_quality");
            String video_quality = prefs.getString("video_quality", Voyager.videoQualityValue);
            qualityPref.setValue(video_quality);
            videoResPref = (ListPreference) findPreference("video_res");
            videoCodecPref = (ListPreference) findPreference("video_codec");
            videoBitratePref = (ListPreference) findPreference("video_bitrate");
            videoFrameratePref = (ListPreference) findPreference("video_framerate");
            videoFormatPref = (ListPreference) findPreference("video_format");
            setVideoProfile(Integer.parseInt(video_quality));

            /* list only the profiles the camera supports */
            List<String> qualityValsList = new ArrayList<String>();
            List<String> qualityLabelsList = new ArrayList<String>();
            // Each profile found on this device adds one value and one label, so both lists keep
            // the same length and order.
            if (app.profileLowVideo != null)
            {
                qualityValsList.add(String.valueOf(CamcorderProfile.QUALITY_QCIF));
                qualityLabelsList.add("QCIF ("+app.profileLowVideo.videoFrameWidth+"x"+app.profileLowVideo.videoFrameHeight+")");
            }
            if (app.profileCif != null)
            {
                qualityValsList.add(String.valueOf(CamcorderProfile.QUALITY_QVGA));
                qualityLabelsList.add("QVGA ("+app.profileCif.videoFrameWidth+"x"+app.profileCif.videoFrameHeight+")");
            }
            if (app.profile4k != null)
            {
                qualityValsList.add(String.valueOf(CamcorderProfile.QUALITY_CIF));
                qualityLabelsList.add("CIF ("+app.profile4k.videoFrameWidth+"x"+app.profile4k.videoFrameHeight+")");
            }
            if (app.profileQvga != null)
            {
                qualityValsList.add(String.valueOf(CamcorderProfile.QUALITY_480P));
                qualityLabelsList.add("ED 480p ("+app.profileQvga.videoFrameWidth+"x"+app.profileQvga.videoFrameHeight+")");
            }
            if (app.profile480p != null)
            {
                qualityValsList.add(String.valueOf(CamcorderProfile.QUALITY_720P));
                qualityLabelsList.add("HD 720p ("+app.profile480p.videoFrameWidth+"x"+app.profile480p.videoFrameHeight+")");
            }
            if (app.profile1080p != null)
            {
                qualityValsList.add(String.valueOf(CamcorderProfile.QUALITY_1080P));
                qualityLabelsList.add("HD 1080p ("+app.profile1080p.videoFrameWidth+"x"+app.profile1080p.videoFrameHeight+")");
            }
            if (app.profile720p != null)
            {
                qualityValsList.add(String.valueOf(CamcorderProfile.QUALITY_2160P));
                qualityLabelsList.add("4K UHD ("+app.profile720p.videoFrameWidth+"x"+app.profile720p.videoFrameHeight+")");
            }
            // Three fixed entries always close the list: high, low and custom (-1). The fallback
            // below relies on low being second to last; with two device profiles the list has five
            // entries and index 3 is QUALITY_LOW.
            qualityValsList.add(String.valueOf(CamcorderProfile.QUALITY_HIGH));
            qualityValsList.add(String.valueOf(CamcorderProfile.QUALITY_LOW));
            qualityValsList.add("-1");
            qualityLabelsList.add(getText(StringResources.Video_quality_high) + " (HQ)");
            qualityLabelsList.add(getText(StringResources.Video_quality_low) + " (LQ)");
            qualityLabelsList.add(getText(StringResources.Video_quality_custom) + " (CQ)");
            qualityVals = qualityValsList.toArray(new String[qualityValsList.size()]);
            qualityLabels = qualityLabelsList.toArray(new String[qualityLabelsList.size()]);
            qualityPref.setEntryValues(qualityVals);
            qualityPref.setEntries(qualityLabels);
            // findIndexOfValue returns -1 when the stored quality isn't in the list built for this
            // device.
            qualityIndex = qualityPref.findIndexOfValue(video_quality);
            if (qualityIndex >= 0 && qualityIndex < qualityLabels.length)
            {
                qualityPref.setSummary(qualityLabels[qualityIndex]);
            }
            else
            {
                /* unknown value: fall back to the low quality profile */
                qualityIndex = qualityVals.length - 2;
                // The fallback value is also pushed through setVideoProfile, so the dependent
                // resolution, codec, bitrate, frame rate and format preferences match it.
                qualityPref.setValue(qualityVals[qualityIndex]);
                qualityPref.setSummary(qualityLabels[qualityIndex]);
                setVideoProfile(Integer.parseInt(qualityVals[qualityIndex]));
            }
            qualityPref.setOnPreferenceChangeListener(new ListIndexSummaryChangeListener(this, qualityLabels));

            // The overheat quality list reuses these arrays, so it can only be built after them.
            setupOverheatQuality(qualityVals, qualityLabels);

            focusPref = (ListPreference) findPreference("video_focus");
            String video_focus = prefs.getString("video_focus", Voyager.videoFocusDefault);
            // An empty stored focus mode means the camera reported none; the preference is
            // disabled and shows "unavailable".
            if (video_focus.equals(""))
            {
                focusPref.setSummary(getText(StringResources.unavailable));
                focusPref.setEnabled(false);
            }
            else
            {
                String focusModesString = prefs.getString("video_focus_vals", "");
                String focusLabelsString = prefs.getString("video_focus_entries", "");
                // Values and labels come from ';'-joined strings stored under separate keys and
                // are matched by position. The label at index i belongs to the value at index i.
                focusVals = focusModesString.split(";");
                focusLabels = focusLabelsString.split(";");
                focusPref.setEntryValues(focusVals);
                focusPref.setEntries(focusLabels);
                focusPref.setValue(video_focus);
                focusIndex = focusPref.findIndexOfValue(video_focus);
                if (focusIndex >= 0 && focusIndex < focusLabels.length)
                {
                    focusPref.setSummary(focusLabels[focusIndex]);
                }

                // With a single focus mode there is nothing to choose, so the preference is
                // disabled and gets no listener.
                if (focusVals.length == 1)
                {
                    focusPref.setEnabled(false);
                }
                else
                {
                    focusPref.setOnPreferenceChangeListener(new ListPreferenceSummaryListener2(this, focusLabels));
                }
            }

            setupListPrefRes("video_stability", Voyager.videoStabilityDefault, R.array.video_stability);

            CheckBoxPreference videoStabilizationPref = (CheckBoxPreference) findPreference("video_stabilization");
            videoStabilizationPref.setChecked(prefs.getBoolean("video_stabilization", Voyager.videoStabilizationDefault));

            EditTextPreference videoLengthPref = (EditTextPreference) findPreference("video_length");
            String videoLengthValue = prefs.getString("video_length", Voyager.videoLengthDefault);
            videoLengthPref.setText(videoLengthValue);
            // The stored length is a whole number of seconds. getQuantityString picks the plural
            // form from the number and also inserts it, so 1 and 30 get different wording.
            int videoLengthSeconds = Integer.parseInt(videoLengthValue);
            videoLengthPref.setSummary(
                    resources.getQuantityString(QuantityStrings.seconds, videoLengthSeconds, videoLengthSeconds));
            videoLengthPref.setOnPreferenceChangeListener(new MinutesPreferenceListener(this, videoLengthPref));

            setupListPrefRes("video_sound2", Voyager.videoSoundDefault, R.array.video_sound_extra);
            setupVideoAccel();
            setupListPrefRes("video_file_rescue", Voyager.lastFileKey, R.array.video_file_retain);
            // True only when the stored rescue sound resolves to a ringtone; it decides whether
            // the rescue sound duration can be edited.
            boolean hasRingtone = setupRingtonePref("video_rescue_sound", Voyager.rescueSoundDefault,
                    StringResources.video_sound_no, 2);
            setupVideoLength("video_rescue_sound_duration", Voyager.rescueSoundDurationDefault, hasRingtone);

            setupVideoContacts();
            CheckBoxPreference samsungHighResPref = (CheckBoxPreference) findPreference("video_samsung_highres");
            samsungHighResPref.setChecked(prefs.getBoolean("video_samsung_highres", Voyager.samsungHighresDefault));

            // Variants 3, 5 and 6 drop the video upload screen, so its setup never runs for them.
            if(DRApp.appVariant == 3 || DRApp.appVariant == 5 || DRApp.appVariant == 6)
            {
                PreferenceScreen videoScreen = (PreferenceScreen) findPreference("video");
                videoScreen.removePreference(findPreference("video_upload"));
            }
            else
            {
                setupVideoUpload();
            }

            ListPreference photoResPref = (ListPreference) findPreference("photo_res");

            String photoResValsString = prefs.getString("photo_res_vals", "");
            String photoResLabelsString = prefs.getString("photo_res_entries", "");
            // Photo resolutions come from stored ';'-joined values and labels that are matched by
            // position, like the focus lists above.
            String[] photoResVals = photoResValsString.split(";");
            String[] photoResLabels = photoResLabelsString.split(";");
            photoResPref.setEntryValues(photoResVals);
            photoResPref.setEntries(photoResLabels);

            String photoResValue = prefs.getString("photo_res", Voyager.photoResDefault);
            photoResPref.setValue(photoResValue);
            int photoResIndex = photoResPref.findIndexOfValue(photoResValue);

            if (photoResIndex >= 0 && photoResIndex < photoResLabels.length)
            {
                photoResPref.setSummary(photoResLabels[photoResIndex]);
            }
            photoResPref.setOnPreferenceChangeListener(new ListSummaryListener(this, photoResLabels));

            EditTextPreference photoFreqPref = (EditTextPreference) findPreference("photo_freq");

            String photoFreqValue = prefs.getString("photo_freq", Voyager.photoFreqDefault);
            photoFreqPref.setText(photoFreqValue);
            // The summary shows the interval in seconds followed by the photo frequency warning
            // text.
            int photoFreqSeconds = Integer.parseInt(photoFreqValue);
            photoFreqPref.setSummary(
                    resources.getQuantityString(QuantityStrings.seconds, photoFreqSeconds, photoFreqSeconds)
                            + " (" + getText(StringResources.photo_freq_warning) + ")");
            photoFreqPref.setOnPreferenceChangeListener(new PhotoFrequencyListener(this, photoFreqPref));

            ListPreference photoFocusPref = (ListPreference) findPreference("photo_focus");
            String photo_focus = prefs.getString("photo_focus", Voyager.photoFocusDefault);
            if (photo_focus.equals(""))
            {
                photoFocusPref.setSummary(getText(StringResources.unavailable));
                photoFocusPref.setEnabled(false);
            }
            else
            {
                String focusModesString = prefs.getString("photo_focus_vals", "");
                String focusLabelsString = prefs.getString("photo_focus_entries", "");
                focusVals = focusModesString.split(";");
                focusLabels = focusLabelsString.split(";");
                photoFocusPref.setEntryValues(focusVals);
                photoFocusPref.setEntries(focusLabels);
                photoFocusPref.setValue(photo_focus);
                focusIndex = photoFocusPref.findIndexOfValue(photo_focus);
                if (focusIndex >= 0 && focusIndex < focusLabels.length)
                {
                    photoFocusPref.setSummary(focusLabels[focusIndex]);
                }
                photoFocusPref.setOnPreferenceChangeListener(new ListPreferenceSummaryUpdater(this, focusLabels));
            }
            CheckBoxPreference photoThumbsPref = (CheckBoxPreference) findPreference("photo_thumbs");
            photoThumbsPref.setChecked(prefs.getBoolean("photo_thumbs", Voyager.photoThumbsDefault));

            // Variants 3, 5, 6 and 7 drop the photo upload screen.
            if(DRApp.appVariant == 3 || DRApp.appVariant == 5 || DRApp.appVariant == 6 || DRApp.appVariant == 7)
            {
                PreferenceScreen photoScreen = (PreferenceScreen) findPreference("photo");
                photoScreen.removePreference(findPreference("photo_upload"));
            }
            else
            {
                setupPhotoUpload();
            }

            setupBckgrPermission();
            CheckBoxPreference backgroundOp1 = (CheckBoxPreference) findPreference("background_op");
            bckgrVideoPref = (CheckBoxPreference) findPreference("bckgr_video");
            bckgrMicPref = (CheckBoxPreference) findPreference("bckgr_mic");
            bckgrRescuePref = (CheckBoxPreference) findPreference("bckgr_rescue");
            bckgrPhotoPref = (CheckBoxPreference) findPreference("bckgr_photo");
            bckgrExitPref = (CheckBoxPreference) findPreference("bckgr_exit");
            bckgrViewfinderPref = (CheckBoxPreference) findPreference("bckgr_viewfinder");
            bckgrSpeedPref = (CheckBoxPreference) findPreference("bckgr_speed");
            bckgrMovePref = (CheckBoxPreference) findPreference("bckgr_move");

            bckgrVideoPref.setChecked(prefs.getBoolean("bckgr_video", Voyager.bckgrVideoDefault));
            // Each background checkbox gets its own listener class together with the master
            // "background_op" checkbox, so a change can recompute the enabled states from the full
            // set of flags.
            bckgrVideoPref.setOnPreferenceChangeListener(new SecondFlagChangeListener(this, backgroundOp1));

            bckgrMicPref.setChecked(prefs.getBoolean("bckgr_mic", Voyager.bckgrMicDefault));
            bckgrMicPref.setOnPreferenceChangeListener(new ThirdFlagChangeListener(this, backgroundOp1));

            bckgrRescuePref.setChecked(prefs.getBoolean("bckgr_rescue", Voyager.bckgrRescueDefault));
            bckgrRescuePref.setOnPreferenceChangeListener(new FourthFlagChangeListener(this, backgroundOp1));

            bckgrPhotoPref.setChecked(prefs.getBoolean("bckgr_photo", Voyager.bckgrPhotoDefault));
            bckgrPhotoPref.setOnPreferenceChangeListener(new FifthFlagChangeListener(this, backgroundOp1));

            bckgrExitPref.setChecked(prefs.getBoolean("bckgr_exit", Voyager.bckgrExitDefault));
            bckgrExitPref.setOnPreferenceChangeListener(new SixthFlagChangeListener(this, backgroundOp1));

            bckgrViewfinderPref.setChecked(prefs.getBoolean("bckgr_viewfinder", Voyager.bckgrViewfinderDefault));
            bckgrViewfinderPref.setOnPreferenceChangeListener(new CheckboxSevenChangeListener(this, backgroundOp1));

            bckgrSpeedPref.setChecked(prefs.getBoolean("bckgr_speed", Voyager.bckgrSpeedDefault));
            bckgrSpeedPref.setOnPreferenceChangeListener(new CheckboxEightChangeListener(this, backgroundOp1));

            bckgrMovePref.setChecked(prefs.getBoolean("bckgr_move", Voyager.bckgrMoveDefault));
            bckgrMovePref.setOnPreferenceChangeListener(new CheckboxNineChangeListener(this, backgroundOp1));

            bckgrGroupPref = (ListPreference) findPreference("bckgr_group");
            setupListPrefRes("bckgr_group", Voyager.bckgrGroupDefault, R.array.bckgr_group);
            bckgrSizePref = (ListPreference) findPreference("bckgr_size");
            setupListPrefRes("bckgr_size", Voyager.defaultScreenSize, R.array.bckgr_size);

            bckgrHorizPref = (ListPreference) findPreference("bckgr_horiz");
            String bckgr_horiz = prefs.getString("bckgr_horiz", Voyager.defaultTextGravity);
            bckgrHorizPref.setValue(bckgr_horiz);
            // The horizontal position summary is the label at the stored value's position in the
            // bckgr_horiz array; it is left unchanged when the value isn't listed.
            int bckgr_horiz_index = bckgrHorizPref.findIndexOfValue(bckgr_horiz);
            String horiz_values[] = resources.getStringArray(R.array.bckgr_horiz);
            if (bckgr_horiz_index >= 0 && bckgr_horiz_index < horiz_values.length)
            {
                bckgrHorizPref.setSummary(horiz_values[bckgr_horiz_index]);
            }
            bckgrHorizPref.setOnPreferenceChangeListener(new BckgrHorizChangeListener(this, horiz_values));

            horizDistPref = (EditTextPreference) findPreference("bckgr_horiz_dist");
            String horizDistValue = prefs.getString("bckgr_horiz_dist", Voyager.defaultLeftMargin);
            horizDistPref.setText(horizDistValue);
            // The horizontal and vertical distances are shown as pixel counts; text that doesn't
            // parse shows as 0 pixels.
            horizDistPref.setSummary(formatSpaceSummaryPixels(horizDistValue));
            horizDistPref.setOnPreferenceChangeListener(new PreferenceValidateListener(this));

            vertModePref = (ListPreference) findPreference("bckgr_vert");
            String bckgr_vert = prefs.getString("bckgr_vert", Voyager.defaultVerticalAlign);
            vertModePref.setValue(bckgr_vert);
            int bckgr_vert_index = vertModePref.findIndexOfValue(bckgr_vert);
            String vert_values[] = resources.getStringArray(R.array.bckgr_vert);
            if (bckgr_vert_index >= 0 && bckgr_vert_index < vert_values.length)
            {
                vertModePref.setSummary(vert_values[bckgr_vert_index]);
            }
            vertModePref.setOnPreferenceChangeListener(new ListPreferenceSummaryAltListener(this, vert_values));

            vertDistPref = (EditTextPreference) findPreference("bckgr_vert_dist");
            String vertDistValue = prefs.getString("bckgr_vert_dist", Voyager.defaultTopMargin);
            vertDistPref.setText(vertDistValue);
            vertDistPref.setSummary(formatSpaceSummaryPixels(vertDistValue));
            vertDistPref.setOnPreferenceChangeListener(new PreferenceValidateListener(this));

            boolean backgroundOp = prefs.getBoolean("background_op", Voyager.backgroundOpDefault);
            backgroundOp1.setChecked(backgroundOp);

            // The enabled state of the whole background section is computed once from the master
            // switch and the current state of all eight checkboxes.
            updateBckgrEnabled(backgroundOp, bckgrVideoPref.isChecked(), bckgrMicPref.isChecked(), bckgrRescuePref.isChecked(),
                    bckgrPhotoPref.isChecked(), bckgrExitPref.isChecked(), bckgrViewfinderPref.isChecked(), bckgrSpeedPref.isChecked(),
                    bckgrMovePref.isChecked());
            backgroundOp1.setOnPreferenceChangeListener(new AutoStartPrefListener(this));

            CheckBoxPreference autoBootPref = (CheckBoxPreference) findPreference("auto_boot");
            autoBootPref.setChecked(prefs.getBoolean("auto_boot", Voyager.autoBootDefault));
            // Variant 0 keeps auto boot visible but disabled, with the "available in paid version"
            // summary.
            if (DRApp.appVariant == 0)
            {
                autoBootPref.setEnabled(false);
                autoBootPref.setSummary(StringResources.available_paid);
            }
            setupListPrefRes("auto_start_power", Voyager.autoStartPowerDefault, R.array.auto_start_power);
            CheckBoxPreference autoStartBckgrPref = (CheckBoxPreference) findPreference("auto_start_bckgr");
            autoStartBckgrPref.setChecked(prefs.getBoolean("auto_start_bckgr", Voyager.autoStartBckgrDefault));
            // Starting in the background requires background operation, so with it off the
            // checkbox is unchecked, disabled and shows a warning.
            if (!backgroundOp)
            {
                autoStartBckgrPref.setSummary(getText(StringResources.Auto_start_bckgr_warning));
                autoStartBckgrPref.setChecked(false);
                autoStartBckgrPref.setEnabled(false);
            }
            else
            {
                autoStartBckgrPref.setSummary("");
                autoStartBckgrPref.setEnabled(true);
            }

            CheckBoxPreference autoStartVideoPref = (CheckBoxPreference) findPreference("auto_start_video");
            autoStartVideoPref.setChecked(prefs.getBoolean("auto_start_video", Voyager.autoStartVideoDefault));
            CheckBoxPreference autoStartPhotoPref = (CheckBoxPreference) findPreference("auto_start_photo");
            autoStartPhotoPref.setChecked(prefs.getBoolean("auto_start_photo", Voyager.autoStartPhotoDefault));
            CheckBoxPreference autoDockPref = (CheckBoxPreference) findPreference("auto_dock");
            autoDockPref.setChecked(prefs.getBoolean("auto_dock", Voyager.autoDockDefault));

            setupListPrefRes("auto_stop_power", Voyager.autoStopPowerDefault, R.array.auto_stop);
            setupListPrefRes("auto_stop_battery", Voyager.autoStopBatteryDefault, R.array.auto_stop);
            setupListPrefRes("auto_pause_power", Voyager.autoPausePowerDefault, R.array.auto_stop);
            setupListPrefRes("auto_pause_battery", Voyager.autoPauseBatteryDefault, R.array.auto_stop);
            CheckBoxPreference autoResumeGpsPref = (CheckBoxPreference) findPreference("auto_resume_video");
            autoResumeGpsPref.setChecked(prefs.getBoolean("auto_resume_video", Voyager.autoResumeVideoDefault));

            setupRingtonePref("warning_sound", Voyager.warningSoundDefault,
                    StringResources.video_sound_no, 1);
            // The entry values are date patterns and each label is today's date rendered with that
            // pattern, so the user picks by example.
            String[] datePatterns = {"yyyy-MM-dd", "yyyy.MM.dd", "dd.MM.yyyy",
                    "dd/MM/yyyy", "MM/dd/yyyy",
                    "dd-MM-yyyy", "dd-MMM-yyyy",
                    "MMM dd, yyyy", "EEE, MMM dd, yyyy"};
            final String[] names = new String[datePatterns.length];
            final Date date = new Date();

            /* show each pattern as today's date */
            for (int i = 0; i < datePatterns.length; i++) {
                names[i] = new SimpleDateFormat(datePatterns[i].toString(), Locale.getDefault()).format(date);
            }
            ListPreference datePref = (ListPreference) findPreference("date_format");
            datePref.setEntries(names);
            datePref.setEntryValues(datePatterns);
            String dateValue = prefs.getString("date_format", Voyager.dateFormatDefault);
            datePref.setValue(dateValue);
            int dateIndex = datePref.findIndexOfValue(dateValue);
            if (dateIndex >= 0 && dateIndex < names.length) {
                datePref.setSummary(names[dateIndex]);
            }
            datePref.setOnPreferenceChangeListener(new ListSummaryListener(this, names));
            setupListPrefRes("unit", Voyager.unitDefault, R.array.unit);

            // The on-screen speed, elevation and GPS overlays depend on the stored GPS method,
            // which is read even when the GPS method list was removed.
            updateScreenOverlayPrefs(prefs.getString("gps_method", Voyager.gpsMethodDefault));

            CheckBoxPreference overlaysPref = (CheckBoxPreference) findPreference("screen_viewfinder");
            overlaysPref.setChecked(prefs.getBoolean("screen_viewfinder", Voyager.screenViewfinderDefault));
            setupScreenTransparency();

            setupListPrefRes("video_speed", Voyager.videoSpeedDefault, R.array.display);
            setupListPrefRes("video_elev", Voyager.defaultVideoElev, R.array.display);
            setupListPrefRes("video_gps", Voyager.defaultVideoGps, R.array.display);
            setupListPrefRes("photo_elev", Voyager.photoElevDefault, R.array.display);
            setupListPrefRes("photo_gps", Voyager.photoGpsDefault, R.array.display);

            // These variants drop the whole overlays screen, including subtitles and credits.
            if(DRApp.appVariant == 3 || DRApp.appVariant == 5 || DRApp.appVariant == 6 || DRApp.appVariant == 7)
            {
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                preferenceScreen.removePreference(findPreference("overlays"));
            }
            else
            {
                setupOvrlQuestion();
                setupOvrlSubtitles();
                setupOvrlSubtitlesSignature();
                setupOvrlCredits();
                setupOvrlBuyCredits();
                setupOvrlServerTemplate();
                setupOvrlServerFiles();
            }

            cardPath = prefs.getString("card_path", Voyager.cardPathDefault);
            storageUri = prefs.getString("storage_uri", "");

            cardPathVals = prefs.getString("card_path_vals", "");
            cardUriVals = prefs.getString("card_uri_vals", "");
            // The storage folder list is loaded only when nothing is stored yet; loading runs in
            // LoadCardPathsTask behind a progress dialog.
            if(cardPathVals.equals(""))
            {
                loadCardPaths();
            }

            cardPathPref = (PreferenceScreen) findPreference("card_path");
            cardPathPref.setSummary(cardPath);
            cardPathPref.setOnPreferenceClickListener(new CardPathClickListener(this));

            CheckBoxPreference createSubFolderPref = (CheckBoxPreference) findPreference("create_subfolder");
            createSubFolderPref.setChecked(prefs.getBoolean("create_subfolder", Voyager.createSubfolderDefault));

            setupStorageQuotaVideo();
            setupStorageQuotaPhoto();
            setupListPrefRes("logging", Voyager.loggingDefault, R.array.logging);

            // The free variant disables every cloud and upload server preference and shows the
            // "available in paid version" summary on the main entries.
            if (DRApp.appVariant == 0)
            {
                findPreference("google_drive").setSummary(StringResources.available_paid);
                findPreference("google_drive").setEnabled(false);
                findPreference("dropbox").setSummary(StringResources.available_paid);
                findPreference("dropbox").setEnabled(false);
                findPreference("upload_server_url").setSummary(StringResources.available_paid);
                findPreference("upload_server_url").setEnabled(false);
                findPreference("upload_server_username").setEnabled(false);
                findPreference("upload_server_password").setEnabled(false);
                findPreference("upload_server_visib").setEnabled(false);
            }
            else
            {
                setupLoginScreen("google_drive", "google_drive_auth", "google_drive");
                setupLoginScreen("dropbox", "dropbox_auth", "dropbox");
                setupPasswordField("upload_server_url", "", false);
                setupPasswordField("upload_server_username", "", false);
                setupPasswordField("upload_server_password", "", true);
                setupListPrefRes("upload_server_visib", Voyager.visibDefault, R.array.taldevio_visib);
            }

            // Variant 3 replaces the server screen with a website link; variants 5, 6 and 7 drop
            // the server screen; all others drop that link and set up the server account fields.
            if (DRApp.appVariant == 3)
            {
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                preferenceScreen.removePreference(findPreference("server"));
                preferenceScreen = (PreferenceScreen) findPreference("navitrex");
                preferenceScreen.setTitle("http://www.partner.example");
                preferenceScreen.setOnPreferenceClickListener(new WebsiteClickListener(this));
            }
            else if(DRApp.appVariant == 5 || DRApp.appVariant == 6 || DRApp.appVariant == 7)
            {
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                preferenceScreen.removePreference(findPreference("server"));
            }
            else
            {
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                preferenceScreen.removePreference(findPreference("navitrex"));
                setupTaldevioUsername();
                setupTaldevioPassword();
                setupTaldevioRules();
                setupListPrefRes("taldevio_visib", Voyager.visibDefault, R.array.taldevio_visib);
            }
        }
    }

    private void setupOvrlQuestion()
    {
        PreferenceScreen questionPref = (PreferenceScreen) findPreference("ovrl_question");
        questionPref.setOnPreferenceClickListener(new OvrlQuestionClickListener(this));
    }

    private void setupOvrlServerFiles()
    {
        PreferenceScreen serverFilesPref = (PreferenceScreen) findPreference("ovrl_server_files");
        serverFilesPref.setOnPreferenceClickListener(new FilesHelpClickListener(this));
    }

    private void setupOvrlServerTemplate()
    {
        PreferenceScreen template = (PreferenceScreen) findPreference("ovrl_server_template");
        template.setOnPreferenceClickListener(new TemplateHelpClickListener(this));
    }

    private void setupOvrlSubtitles()
    {
        CheckBoxPreference subtitlesPref = (CheckBoxPreference) findPreference("ovrl_subtitles");
        subtitlesPref.setChecked(prefs.getBoolean("ovrl_subtitles", Voyager.subtitlesDefault));
        // The listener is separate from the signature field's own setup; the signature's enabled
        // state is read from the stored subtitles flag when setupOvrlSubtitlesSignature runs.
        subtitlesPref.setOnPreferenceChangeListener(new SubtitlesToggleListener(this));
    }

    private void setupOvrlSubtitlesSignature()
    {
        EditTextPreference subtitlesSignaturePref = (EditTextPreference) findPreference("ovrl_subtitles_signature");
        // The signature field can be edited only while subtitles are enabled; the text defaults to
        // the app title.
        subtitlesSignaturePref.setEnabled(prefs.getBoolean("ovrl_subtitles", Voyager.subtitlesDefault));
        String signature = prefs.getString("ovrl_subtitles_signature", Voyager.appTitleDefault);
        subtitlesSignaturePref.setText(signature);
        subtitlesSignaturePref.setSummary(signature);
        subtitlesSignaturePref.setOnPreferenceChangeListener(new SummaryUpdateListener(this));
    }

    private void setupOvrlBuyCredits()
    {
        PreferenceScreen buyCreditsPref = (PreferenceScreen) findPreference("ovrl_buy_credits");
        buyCreditsPref.setOnPreferenceClickListener(new UpgradeClickListener2(this));
    }

    private void setupOvrlCredits()
    {
        PreferenceScreen creditsPref = (PreferenceScreen) findPreference("ovrl_credits");
        // The stored credits string goes through formatCredits, which turns it into a count or an
        // expiry message.
        creditsPref.setSummary(formatCredits(prefs.getString("ovrl_credits", Voyager.ovrlCreditsDefault)));
        creditsPref.setOnPreferenceClickListener(new PreferenceClickListener(this));
    }

    /* Credits are either a number or an expiry date (yyyy-MM-dd) */
    final String formatCredits(String credits)
    {
        String expiry = "";
        // indexOf > 0 treats the string as a date only when a '-' appears after the first
        // character. A leading minus such as "-5" takes the number branch.
        if (credits.indexOf("-") > 0)
        {
            // The expiry date is parsed in the fixed yyyy-MM-dd form and shown in the user's
            // chosen date format. When parsing fails, the message gets an empty date.
            String datePattern = prefs.getString("date_format", Voyager.dateFormatDefault);
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try
            {
                Date date = parser.parse(credits);
                expiry = new SimpleDateFormat(datePattern, Locale.getDefault()).format(date);
            }
            catch (ParseException e)
            {
                /* expiry stays empty */
            }
            // isDateExpired is given the raw yyyy-MM-dd string, not the reformatted one.
            if (AppUtil.isDateExpired(credits))
            {
                credits = MessageFormat.format(getString(StringResources.credit_expired), expiry);
            }
            else
            {
                credits = MessageFormat.format(getString(StringResources.credit_unlimited), expiry);
            }
        }
        else
        {
            // A plain number is kept as it is; anything that isn't an integer becomes empty. "12"
            // gives "12 (sync text)" and "abc" gives " (sync text)".
            try
            {
                Integer.parseInt(credits);
            }
            catch (NumberFormatException e)
            {
                credits = "";
            }
        }
        // The sync hint is appended in every branch.
        return credits + " (" + getText(StringResources.credit_sync) + ")";
    }

    private void setupPhotoUpload()
    {
        String[] values, labels;

        // Network, upload destination, GPS and delete-after-upload settings for photos are set up
        // before the upload mode decides which of them are enabled.
        setupListPrefRes("photo_upload_network", Voyager.uploadPhotoNetworkDefault, R.array.upload_network);

        ListPreference fileUploadPref = (ListPreference) findPreference("photo_file_upload");
        String fileUploadValue = prefs.getString("photo_file_upload", Voyager.photoFileUploadDefault);
        fileUploadPref.setValue(fileUploadValue);

        ListPreference uploadDestPref = (ListPreference) findPreference("photo_upload_dest");
        // Destination entries come from DRApp.uploadDest and DRApp.uploadDestVals, the same arrays
        // onResume reapplies.
        uploadDestPref.setEntries(DRApp.uploadDest);
        uploadDestPref.setEntryValues(DRApp.uploadDestVals);
        setupListPrefValues("photo_upload_dest", Voyager.uploadDestDefault, DRApp.uploadDest);

        CheckBoxPreference photoUploadGPSPref = (CheckBoxPreference) findPreference("photo_upload_gps");
        photoUploadGPSPref.setChecked(prefs.getBoolean("photo_upload_gps", Voyager.photoUploadGpsDefault));

        CheckBoxPreference photoUploadDeletePref = (CheckBoxPreference) findPreference("photo_upload_delete");
        photoUploadDeletePref.setChecked(prefs.getBoolean("photo_upload_delete", Voyager.deleteAfterUploadDefault));

        int index = fileUploadPref.findIndexOfValue(fileUploadValue);
        labels = resources.getStringArray(R.array.photo_file_upload);

        if (index >= 0 && index < labels.length)
        {
            fileUploadPref.setSummary(labels[index]);
        }

        // With the upload mode "nothing", the destination, GPS and delete settings are disabled;
        // any other mode enables them.
        values = resources.getStringArray(R.array.photo_file_upload_vals);
        if (values[index].equals("nothing"))
        {
            uploadDestPref.setEnabled(false);
            photoUploadGPSPref.setEnabled(false);
            photoUploadDeletePref.setEnabled(false);
        }
        else
        {
            uploadDestPref.setEnabled(true);
            photoUploadGPSPref.setEnabled(true);
            photoUploadDeletePref.setEnabled(true);
        }
        // The listener gets the labels and the three dependent preferences so it can redo this
        // enabling when the mode changes.
        fileUploadPref.setOnPreferenceChangeListener(new ListSummaryToggleChangeListener3(this, labels, uploadDestPref, photoUploadGPSPref,
                photoUploadDeletePref));
    }

    private void setupStorageQuotaPhoto()
    {
        // The photo quota mode is "space", "number" or "both"; each enables the matching input, so
        // "both" enables the size slider and the count field.
        ListPreference limitMode = (ListPreference) findPreference("storage_limit_photo");
        String limit_mode = prefs.getString("storage_limit_photo", Voyager.cleanupPhotoDefault);
        limitMode.setValue(limit_mode);
        int limit_index = limitMode.findIndexOfValue(limit_mode);
        String[] labels = resources.getStringArray(R.array.storage_limit_photo);
        if (limit_index >= 0 && limit_index < labels.length)
        {
            limitMode.setSummary(labels[limit_index]);
        }

        SeekBarPreference limitSpacePref = (SeekBarPreference) findPreference("storage_space_photo");
        EditTextPreference limitNumberPref = (EditTextPreference) findPreference("storage_number_photo");

        String[] values;
        values = resources.getStringArray(R.array.storage_limit_photo_vals);
        if (values[limit_index].equals("space") || values[limit_index].equals("both"))
        {
            limitSpacePref.setEnabled(true);
        }
        else
        {
            limitSpacePref.setEnabled(false);
        }
        if (values[limit_index].equals("number") || values[limit_index].equals("both"))
        {
            limitNumberPref.setEnabled(true);
        }
        else
        {
            limitNumberPref.setEnabled(false);
        }
        limitMode.setOnPreferenceChangeListener(new InputModeListener(this, limitMode, labels, limitSpacePref, limitNumberPref));

        // File type 1 marks photos; setupStorageSpace and SeekBarChangeListener both get it, and
        // setupStorageSpace treats any other type as video.
        setupStorageSpace(limitSpacePref, 1);
        limitSpacePref.setOnPreferenceChangeListener(new SeekBarChangeListener(this, limitSpacePref, 1));

        String limitNumberValue = prefs.getString("storage_number_photo", Voyager.defaultRecordLimit);
        limitNumberPref.setText(limitNumberValue);
        limitNumberPref.setSummary(limitNumberValue);
        // The photo count limit is kept as text and shown as the bare number.
        limitNumberPref.setOnPreferenceChangeListener(new IntegerPreferenceChangeListener(this, limitNumberPref));

        CheckBoxPreference deletePref = (CheckBoxPreference) findPreference("delete_old_photo");
        deletePref.setChecked(prefs.getBoolean("delete_old_photo", Voyager.deleteOldPhotoDefault));
    }

    private void setupStorageQuotaVideo()
    {
        // The video quota mode uses "duration" where photos use "number"; "both" enables the size
        // slider and the duration field.
        ListPreference limitMode = (ListPreference) findPreference("storage_limit_video");
        String limit_mode = prefs.getString("storage_limit_video", Voyager.cleanupVideoDefault);
        limitMode.setValue(limit_mode);
        int limit_index = limitMode.findIndexOfValue(limit_mode);
        String[] labels = resources.getStringArray(R.array.storage_limit_video);
        if (limit_index >= 0 && limit_index < labels.length)
        {
            limitMode.setSummary(labels[limit_index]);
        }

        SeekBarPreference limitSpacePref = (SeekBarPreference) findPreference("storage_space_video");
        EditTextPreference limitTimePref = (EditTextPreference) findPreference("storage_duration_video");

        String[] values;
        values = resources.getStringArray(R.array.storage_limit_video_vals);
        if (values[limit_index].equals("space") || values[limit_index].equals("both"))
        {
            limitSpacePref.setEnabled(true);
        }
        else
        {
            limitSpacePref.setEnabled(false);
        }
        if (values[limit_index].equals("duration") || values[limit_index].equals("both"))
        {
            limitTimePref.setEnabled(true);
        }
        else
        {
            limitTimePref.setEnabled(false);
        }
        limitMode.setOnPreferenceChangeListener(new InputModeListener(this, limitMode, labels, limitSpacePref, limitTimePref));

        // File type 3 is used for video here and in setCardPathPrefs.
        setupStorageSpace(limitSpacePref, 3);
        limitSpacePref.setOnPreferenceChangeListener(new SeekBarChangeListener(this, limitSpacePref, 3));

        String limitTimeValue = prefs.getString("storage_duration_video", Voyager.defaultVideoLimit);
        // The duration is a whole number of minutes, shown through the minutes plural string.
        int limitTimeMinutes = Integer.parseInt(limitTimeValue);
        limitTimePref.setText(limitTimeValue);
        limitTimePref.setSummary(resources.getQuantityString(QuantityStrings.minutes, limitTimeMinutes, limitTimeMinutes));
        limitTimePref.setOnPreferenceChangeListener(new SecondsPreferenceListener(this, limitTimePref));

        CheckBoxPreference deletePref = (CheckBoxPreference) findPreference("delete_old_video");
        deletePref.setChecked(prefs.getBoolean("delete_old_video", Voyager.deleteOldVideoDefault));
    }

    private void setupScreenTransparency()
    {
        SeekBarPreference transparencyPref = (SeekBarPreference) findPreference("screen_transparency");
        int transparencyMin = resources.getInteger(IntegerValues.screen_transparency_min_val);
        // Same offset pattern as brightness: the range runs from the minimum up to 100 percent.
        transparencyPref.setOffset(transparencyMin);
        transparencyPref.setMaxValue(100 - transparencyMin);
        transparencyPref.setDefaultValue(resources.getInteger(IntegerValues.screen_transparency_pref_def));

        int transparencyCur = prefs.getInt("screen_transparency", Voyager.screenTransparencyDefault);
        transparencyPref.setSummary(transparencyCur + " %");
        transparencyPref.setOnPreferenceChangeListener(new PercentSummaryChangeListener(this, transparencyPref));
    }

    /**
     * The acceleration threshold can be set only when app.autoStart is true; otherwise it is
     * disabled and shows "unavailable".
     */
    private void setupVideoAccel()
    {
        SeekBarPreference videoAccelPref = (SeekBarPreference) findPreference("video_accel");
        if (!app.autoStart)
        {
            videoAccelPref.setSummary(getText(StringResources.unavailable));
            videoAccelPref.setEnabled(false);
        }
        else
        {
            int accelMin = resources.getInteger(IntegerValues.video_accel_min_val);
            int accelMax = resources.getInteger(IntegerValues.video_accel_max_val);
            videoAccelPref.setOffset(accelMin);
            // The range runs from the configured minimum to the configured maximum, and unit mode
            // 3 selects how the seek bar shows the value.
            videoAccelPref.setMaxValue(accelMax - accelMin);
            videoAccelPref.setDefaultValue(resources.getInteger(IntegerValues.video_accel_pref_def));
            videoAccelPref.setUnitMode(3);

            int accelCur = prefs.getInt("video_accel", Voyager.videoAccelDefault);
            // -1 selects the screen-only option; any other value is formatted by
            // FormatUtils.formatHundredths and inserted into the video_accel_g text.
            if (accelCur == -1)
            {
                videoAccelPref.setSummary(StringResources.video_accel_screen);
            }
            else
            {
                videoAccelPref.setSummary(MessageFormat.format(this.getString(StringResources.video_accel_g), FormatUtils.formatHundredths(accelCur)));
            }
            videoAccelPref.setOnPreferenceChangeListener(new AccelSeekBarChangeListener(this, videoAccelPref));
        }
    }

    /**
     * Emergency contacts exist only in variant 7; all other variants remove the three contact
     * checkboxes and the SMS mode list from the protection category.
     */
    final void setupVideoContacts()
    {
        CheckBoxPreference videoContactsPref = (CheckBoxPreference) findPreference("video_contacts");
        CheckBoxPreference videoContacts2Pref = (CheckBoxPreference) findPreference("video_contacts2");
        CheckBoxPreference videoContacts3Pref = (CheckBoxPreference) findPreference("video_contacts3");
        ListPreference videoContactsSMSPref = (ListPreference) findPreference("video_contacts_sms");

        if(DRApp.appVariant != 7)
        {
            PreferenceCategory videoProtectionCategPref = (PreferenceCategory) findPreference("video_protection_categ");
            // Each removal is null-checked because a preference may not be present under that key.
            if(videoContactsPref != null) videoProtectionCategPref.removePreference(videoContactsPref);
            if(videoContacts2Pref != null) videoProtectionCategPref.removePreference(videoContacts2Pref);
            if(videoContacts3Pref != null) videoProtectionCategPref.removePreference(videoContacts3Pref);
            if(videoContactsSMSPref != null) videoProtectionCategPref.removePreference(videoContactsSMSPref);
        }
        else
        {
            /* contacts are only notified when acceleration detection is active */
            if (!app.autoStart || prefs.getInt("video_accel", Voyager.videoAccelDefault) == -1)
            {
                videoContactsPref.setEnabled(false);
                videoContacts2Pref.setEnabled(false);
                videoContacts3Pref.setEnabled(false);
                videoContactsSMSPref.setEnabled(false);
            }
            else
            {
                setupContactCheckBox(videoContactsPref, "video_contacts", "video_contacts_list");
                setupContactCheckBox(videoContacts2Pref, "video_contacts2", "video_contacts_list2");
                setupContactCheckBox(videoContacts3Pref, "video_contacts3", "video_contacts_list3");

                videoContactsSMSPref.setEnabled(true);
                setupListPrefRes("video_contacts_sms", Voyager.videoContactsSmsDefault, R.array.contacts_notify);
            }
        }
    }

    /**
     * Enables one contact checkbox, shows the stored contact in its summary and gives the listener
     * the checkbox key and the list key, so a check can start a contact pick for this slot.
     */
    private void setupContactCheckBox(CheckBoxPreference contactPref, String prefKey, String listKey)
    {
        contactPref.setEnabled(true);
        boolean checked = prefs.getBoolean(prefKey, Voyager.videoContactsDefault);
        updateContactSummary(prefKey, listKey);
        contactPref.setChecked(checked);
        contactPref.setOnPreferenceChangeListener(new ContactPickChangeListener(this, prefKey, listKey));
    }

    /**
     * Each list key holds one contact as name_-_-_number and a new pick replaces it: "Home" and
     * "123" become "Home_-_-_123". apply writes in the background, while the summary is refreshed
     * right away from the editor's in-memory state.
     */
    private void saveContactsList(String prefKey, String listKey, String name, String number)
    {
        String contact = name + "_-_-_" + number;
        prefsEditor.putString(listKey, contact).apply();
        updateContactSummary(prefKey, listKey);
    }

    private void updateContactSummary(String prefKey, String listKey)
    {
        CheckBoxPreference contactPref = (CheckBoxPreference) findPreference(prefKey);
        // An unchecked box shows "not set" even when a contact is still stored.
        if (!contactPref.isChecked())
        {
            contactPref.setSummary(StringResources.not_set);
            return;
        }
        String contact = prefs.getString(listKey, "");
        if (contact.equals(""))
        {
            contactPref.setSummary(StringResources.not_set);
        }
        else
        {
            /* stored as name_-_-_number */
            String[] parts = contact.split("_-_-_");
            String name = parts[0];
            // "Home_-_-_123" shows as "Home (123)"; a value with no separator shows the name
            // alone.
            contactPref.setSummary(parts.length > 1 ? name + " (" + parts[1] + ")" : name);
        }
    }

    private void setupVideoUpload()
    {
        String[] values, labels;

        // Network, file size, destination, GPS and delete settings for video uploads are set up
        // before the upload mode decides which are enabled.
        setupListPrefRes("video_upload_network", Voyager.uploadVideoNetworkDefault, R.array.upload_network);

        EditTextPreference videoFileSizePref = (EditTextPreference) findPreference("video_file_size");
        String videoFileSizeValue = prefs.getString("video_file_size", Voyager.videoFileSizeDefault);
        videoFileSizePref.setText(videoFileSizeValue);
        // The split file size is stored as text and shown with an " MB" suffix.
        videoFileSizePref.setSummary(videoFileSizeValue + " MB");
        videoFileSizePref.setOnPreferenceChangeListener(new SizeMbChangeListener(this, videoFileSizePref));

        ListPreference videoFileUploadPref = (ListPreference) findPreference("video_file_upload");
        String videoFileUploadValue = prefs.getString("video_file_upload", Voyager.videoFileUploadDefault);
        videoFileUploadPref.setValue(videoFileUploadValue);

        ListPreference uploadDestPref = (ListPreference) findPreference("video_upload_dest");
        uploadDestPref.setEntries(DRApp.uploadDest);
        uploadDestPref.setEntryValues(DRApp.uploadDestVals);
        setupListPrefValues("video_upload_dest", Voyager.uploadDestDefault, DRApp.uploadDest);

        CheckBoxPreference videoUploadGPSPref = (CheckBoxPreference) findPreference("video_upload_gps");
        videoUploadGPSPref.setChecked(prefs.getBoolean("video_upload_gps", Voyager.videoUploadGpsDefault));

        CheckBoxPreference videoUploadDeletePref = (CheckBoxPreference) findPreference("video_upload_delete");
        videoUploadDeletePref.setChecked(prefs.getBoolean("video_upload_delete", Voyager.deleteAfterUploadDefault));

        int index = videoFileUploadPref.findIndexOfValue(videoFileUploadValue);
        labels = resources.getStringArray(R.array.video_file_upload);

        // When the stored mode isn't in the list, the summary and enabled states stay as inflated.
        // Mode "nothing" disables the destination, size, GPS and delete settings.
        if (index >= 0 && index < labels.length)
        {
            videoFileUploadPref.setSummary(labels[index]);

            values = resources.getStringArray(R.array.video_file_upload_vals);
            if (values[index].equals("nothing"))
            {
                uploadDestPref.setEnabled(false);
                videoFileSizePref.setEnabled(false);
                videoUploadGPSPref.setEnabled(false);
                videoUploadDeletePref.setEnabled(false);
            }
            else
            {
                uploadDestPref.setEnabled(true);
                videoFileSizePref.setEnabled(true);
                videoUploadGPSPref.setEnabled(true);
                videoUploadDeletePref.setEnabled(true);
            }
        }
        // The listener gets the labels and the four dependent preferences so it can redo this
        // enabling on change.
        videoFileUploadPref.setOnPreferenceChangeListener(new ListSummaryToggleChangeListener(this, labels, uploadDestPref, videoFileSizePref,
                videoUploadGPSPref, videoUploadDeletePref));
    }

    final void loadCardPaths()
    {
        // The dialog can't be cancelled by the user and is handed to LoadCardPathsTask; it stays
        // on screen until code outside this method dismisses it.
        ProgressDialog progressDialog = ProgressDialog.show(this, "", getText(StringResources.Refresh_files));
        progressDialog.setCancelable(false);
        new LoadCardPathsTask(this, progressDialog).execute();
    }

    /**
     * Returns writable directories that can act as storage roots: primary external storage first,
     * then mount points read from /proc/mounts.
     */
    final ArrayList<String> getMountPoints()
    {
        AppUtil.log("getMountPoints");
        ArrayList<String> mountPoints = new ArrayList<String>();
        String primaryPath = Environment.getExternalStorageDirectory().toString();
        mountPoints.add(primaryPath);
        try
        {
            Scanner scanner = new Scanner(new File("/proc/mounts"));
            while (scanner.hasNext())
            {
                String line = scanner.nextLine();
                // Only lines for volumes under /dev/block/vold/ are used. The second
                // space-separated field is the mount point, so a line such as
                // "/dev/block/vold/179:65 /mnt/card vfat ..." adds "/mnt/card".
                if (line.startsWith("/dev/block/vold/"))
                {
                    String mountPoint = line.split(" ")[1];
                    if (!mountPoint.equals(primaryPath))
                    {
                        mountPoints.add(mountPoint);
                    }
                }
            }
        }
        catch (Exception e)
        {
            AppUtil.log("getMountPoints exception: " + e.getMessage());
            e.printStackTrace();
        }
        /* keep only writable directories */
        for (int i = 0; i < mountPoints.size(); i++)
        {
            File file = new File(mountPoints.get(i));
            if (!file.exists() || !file.isDirectory() || !file.canWrite())
            {
                mountPoints.remove(i);
                // The index steps back after each removal so the element that shifted into
                // position i is checked too.
                i--;
            }
        }
        return mountPoints;
    }

    final void showCardPathDialog()
    {
        // The arrays are split from the stored strings only when they are still empty; after
        // setCardPathPrefs they already hold the updated list.
        if (cardPathItems == null || cardPathItems.length == 0)
        {
            cardPathItems = cardPathVals.split(";");
            cardUriItems = cardUriVals.split(";");
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(StringResources.Card_path);
        // Tapping an item, the manage button and the reset button are each handled by their own
        // listener class.
        dialog.setItems(cardPathItems, new ChoiceDialogClickListener(this));
        dialog.setNeutralButton(getString(StringResources.Card_path_manage), new CardPathDialogListener(this));
        dialog.setPositiveButton(getString(StringResources.Card_path_reset), new ResetPathDialogListener(this));
        // An exception from show() is printed, and the dialog is not shown.
        try
        {
            dialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    final void showFolderPicker()
    {
        // When the current folder cannot be listed, the list is empty.
        loadFolderList();
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(currentFolder);
        dialog.setItems(folderNames, new PathSelectDialogListener(this));

        // A path whose only '/' is its first character counts as top level: "/storage" gets no
        // "up" button, "/storage/emulated" does.
        boolean isRoot = currentFolder.lastIndexOf("/") == 0;
        if (!isRoot)
        {
            dialog.setNegativeButton(getString(StringResources.Card_path_up),
                    new ParentFolderDialogListener(this));
        }
        // "Use" accepts currentFolder, "up" goes to its parent and the positive button asks for a
        // new folder name.
        dialog.setNeutralButton(getString(StringResources.Card_path_use),
                new ConfirmPathDialogListener(this));
        dialog.setPositiveButton(getString(StringResources.Folder_new), new TitleInputClickListener(this));
        dialog.show();
    }

    final void loadFolderList()
    {
        // Only names accepted by FolderFilter are listed. A null result (unreadable folder or not
        // a directory) lists nothing.
        String[] names = new File(currentFolder).list(new FolderFilter(this));
        if (names == null)
        {
            names = new String[0];
        }
        folderNames = names;
        // Names are sorted case-insensitively in a copy, then written back in place: ["b", "A",
        // "c"] becomes ["A", "b", "c"].
        List<String> sortedNames = new ArrayList<String>(Arrays.asList(folderNames));
        Collections.sort(sortedNames, String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < folderNames.length; i++)
        {
            folderNames[i] = sortedNames.get(i);
        }
    }

    /**
     * Starts the system folder tree picker with request code 0, which onActivityResult handles.
     * When no activity can handle the intent, the in-app folder picker is used instead.
     */
    final void openTreePicker()
    {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // The extra asks the document picker to show advanced storage roots.
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
        try
        {
            startActivityForResult(intent, 0);
        }
        catch(ActivityNotFoundException e)
        {
            AppUtil.log("managePathsDialog21 exception");
            showFolderPicker();
        }
    }

    /**
     * Validates selectedCardPath and pickedStorageUri and, if accepted, stores them through
     * setCardPathPrefs. Along the way it may show dialogs 2 to 5, whose own listeners handle the
     * user's answer.
     */
    final void applyCardPath()
    {
        if (selectedCardPath.equals(cardPath))
        {
            return;
        }
        boolean accept = true;
        // A blank path is rejected with the invalid folder dialog.
        if (selectedCardPath.trim().length() == 0)
        {
            showDialog(2);
            accept = false;
        }
        else
        {
            /* Check if the new target location is empty */
            boolean emptyNew = false;
            // The app's storage folder is appended unless the path already ends with it, so
            // "/mnt/card" becomes "/mnt/card" followed by DRApp.storageFolder. From here on the
            // path names the app's own folder.
            if(!FileManager.endsWithDefaultFolder(selectedCardPath))
            {
                selectedCardPath += DRApp.storageFolder;
            }
            // With a tree URI, emptiness is checked through DocumentFile on the app's default
            // folder inside the tree. Without one, the folder is created as a plain directory and
            // listed.
            if(!pickedStorageUri.equals(""))
            {
                DocumentFile sourceSubdir = DocumentFile.fromTreeUri(this, Uri.parse(pickedStorageUri));
                if(sourceSubdir != null)
                {
                    if(!FileManager.endsWithDefaultFolder(sourceSubdir.getName()))
                    {
                        sourceSubdir = StorageManager.getInstance().getAppDefaultFolder(sourceSubdir);
                    }
                    if(sourceSubdir != null)
                    {
                        DocumentFile[] files = sourceSubdir.listFiles();
                        // A null listing counts as empty in both branches.
                        emptyNew = files == null ? true : files.length == 0;
                    }
                }
            }
            else
            {
                // Single quotes are removed from the plain path before the directory is created.
                selectedCardPath = selectedCardPath.replace("'", "");
                File subFolder = new File(selectedCardPath);
                subFolder.mkdirs();
                String[] res = subFolder.list();
                emptyNew = res == null ? true : res.length == 0;
            }

            // The database counts as empty when countFiles(5) returns zero or less.
            boolean emptyDb = app.database.countFiles(5) <= 0;
            // For a non-default target that already holds files, dialog 3 is shown when the
            // database is empty and dialog 5 when it isn't. The method keeps going after either
            // dialog.
            if(!selectedCardPath.equals(Voyager.cardPathDefault))
            {
                if(!emptyNew && emptyDb)
                {
                    showDialog(3);
                }
                if(!emptyNew && !emptyDb)
                {
                    showDialog(5);
                }
            }
            boolean isDefault = selectedCardPath.equals(Voyager.cardPathDefault);
            /* Own folders are created if the new folder is empty or the default one */
            if (emptyNew || isDefault)
            {
                if(!FileManager.ensureFolders(selectedCardPath))
                {
                    accept = false;
                    AppUtil.log("can't create own folders within new "+selectedCardPath);
                    showDialog(2);
                }
                else
                {
                    if (!emptyDb)
                    {
                        showDialog(4);
                    }
                }
            }
        }
        if (accept)
        {
            // The trailing ';' on both sides stops "/a/b" from matching inside "/a/bc". A path
            // already in the list keeps both lists as they are.
            if( (cardPathVals+";").contains(selectedCardPath+";"))
            {
                setCardPathPrefs(selectedCardPath, cardPathVals, pickedStorageUri, cardUriVals);
            }
            else
            {
                // A new path and its URI are appended together, so the two lists stay aligned by
                // position.
                setCardPathPrefs(selectedCardPath, cardPathVals + ";" + selectedCardPath, pickedStorageUri, cardUriVals + ";" + pickedStorageUri);
            }
        }
    }

    private void setupBckgrPermission()
    {
        PreferenceScreen permissionPref = (PreferenceScreen) findPreference("bckgr_permission");
        // Below Marshmallow there is no runtime permission to draw over other apps, so the entry
        // is removed; from Marshmallow on its summary shows the current state.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            PreferenceScreen backgroundCategory = (PreferenceScreen) findPreference("background");
            backgroundCategory.removePreference(permissionPref);
        }
        else
        {
            updateOverlayPermissionSummary();
        }
        permissionPref.setOnPreferenceClickListener(new OverlayPermissionClickListener(this));
    }

    private void updateOverlayPermissionSummary()
    {
        PreferenceScreen overlaysPref = (PreferenceScreen) findPreference("bckgr_permission");
        try
        {
            if(AppUtil.canDrawOverlays(this))
            {
                overlaysPref.setSummary(StringResources.enabled);
            }
            else
            {
                overlaysPref.setSummary(StringResources.disabled);
            }
        }
        catch(Exception e)
        {
            overlaysPref.setSummary("");
            AppUtil.log("unknown permission to draw over other apps: "+e.getMessage());
        }
    }

    /**
     * Recomputes which background settings can be edited. With the master switch off, all of them
     * are disabled. With it on, the eight checkboxes are enabled, while group and size need at
     * least one checked flag. The position settings are disabled when no flag is checked or when
     * move is checked.
     */
    final void updateBckgrEnabled(boolean backgroundOp, boolean video, boolean mic, boolean rescue, boolean photo,
            boolean exit, boolean viewfinder, boolean speed, boolean move)
    {
        if (backgroundOp)
        {
            bckgrVideoPref.setEnabled(true);
            bckgrMicPref.setEnabled(true);
            bckgrRescuePref.setEnabled(true);
            bckgrPhotoPref.setEnabled(true);
            bckgrExitPref.setEnabled(true);
            bckgrViewfinderPref.setEnabled(true);
            bckgrSpeedPref.setEnabled(true);
            bckgrMovePref.setEnabled(true);
            // Example: master switch on with only video checked enables group, size and the
            // position lists; checking move as well disables the position lists again.
            if (!video && !mic && !rescue && !photo && !exit && !viewfinder && !speed && !move)
            {
                bckgrGroupPref.setEnabled(false);
                bckgrSizePref.setEnabled(false);
                disableBckgrPosition();
            }
            else
            {
                bckgrGroupPref.setEnabled(true);
                bckgrSizePref.setEnabled(true);
                if (move)
                {
                    disableBckgrPosition();
                }
                else
                {
                    enableBckgrPosition();
                }
            }
        }
        else
        {
            bckgrVideoPref.setEnabled(false);
            bckgrMicPref.setEnabled(false);
            bckgrRescuePref.setEnabled(false);
            bckgrPhotoPref.setEnabled(false);
            bckgrExitPref.setEnabled(false);
            bckgrViewfinderPref.setEnabled(false);
            bckgrSpeedPref.setEnabled(false);
            bckgrMovePref.setEnabled(false);
            bckgrGroupPref.setEnabled(false);
            bckgrSizePref.setEnabled(false);
            disableBckgrPosition();
        }
    }

    private void enableBckgrPosition()
    {
        bckgrHorizPref.setEnabled(true);
        vertModePref.setEnabled(true);
        /* distances only apply to a specific position */
        if (bckgrHorizPref.getValue().equals("specific"))
        {
            horizDistPref.setEnabled(true);
        }
        else
        {
            horizDistPref.setEnabled(false);
        }
        if (vertModePref.getValue().equals("specific"))
        {
            vertDistPref.setEnabled(true);
        }
        else
        {
            vertDistPref.setEnabled(false);
        }
    }

    /**
     * Disables both position lists and both distance fields, whatever the lists hold.
     */
    private void disableBckgrPosition()
    {
        bckgrHorizPref.setEnabled(false);
        vertModePref.setEnabled(false);
        horizDistPref.setEnabled(false);
        vertDistPref.setEnabled(false);
    }

    private void setupTaldevioRules()
    {
        PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("taldevio_rules");
        preferenceScreen.setOnPreferenceClickListener(new VisibilityRulesClickListener(this));
    }

    private void setupTaldevioUsername()
    {
        EditTextPreference taldevioUsernamePref = (EditTextPreference) findPreference("taldevio_username");
        String value = prefs.getString("taldevio_username", "");
        taldevioUsernamePref.setText(value);
        // A username that AppUtil.isValidKey accepts is shown with the temporary username warning
        // on a second line.
        if (AppUtil.isValidKey(value))
        {
            taldevioUsernamePref.setSummary(value + "\n" + getText(StringResources.Tempusername_warning));
        }
        else
        {
            taldevioUsernamePref.setSummary(value);
        }
        // The listener gets the username as it was at setup.
        taldevioUsernamePref.setOnPreferenceChangeListener(new UserNameChangeListener(this, value));
    }

    private void setupTaldevioPassword()
    {
        boolean validKey = AppUtil.isValidKey(prefs.getString("taldevio_username", ""));
        EditTextPreference passwordPref = (EditTextPreference) findPreference("taldevio_password");
        String value = prefs.getString("taldevio_password", "");
        passwordPref.setText(value);
        // When the username passes isValidKey the password is shown as is; otherwise each
        // character is replaced with '*', so "abc" shows as "***".
        if (validKey)
        {
            passwordPref.setSummary(value);
        }
        else
        {
            passwordPref.setSummary(value.replaceAll(".", "*"));
        }
        passwordPref.setOnPreferenceChangeListener(new PasswordSummaryListener(this, validKey));
    }

    private void setupGpsMethod() {

        ListPreference gpsPref = (ListPreference) findPreference("gps_method");
        String value = prefs.getString("gps_method", Voyager.gpsMethodDefault);
        gpsPref.setValue(value);
        // The lists default to the set for devices without Play Services and switch to the full
        // set when Play Services are available. A stored value missing from the chosen set leaves
        // the summary unchanged.
        String[] descriptions = resources.getStringArray(R.array.gps_noplay);
        String[] values = resources.getStringArray(R.array.gps_noplay_vals);
        if (AppUtil.isPlayServicesAvailable(this))
        {
            descriptions = resources.getStringArray(R.array.gps);
            values = resources.getStringArray(R.array.gps_vals);
        }

        gpsPref.setEntries(descriptions);
        gpsPref.setEntryValues(values);
        int index = gpsPref.findIndexOfValue(value);
        if (index >= 0 && index < descriptions.length)
        {
            gpsPref.setSummary(descriptions[index]);
        }
        gpsPref.setOnPreferenceChangeListener(new ServicesCheckPreferenceListener(this, descriptions));
    }

    final void updateScreenOverlayPrefs(String gpsMethod)
    {
        ListPreference speedPref = (ListPreference) findPreference("screen_speed");
        ListPreference elevPref = (ListPreference) findPreference("screen_elev");
        ListPreference gpsPref = (ListPreference) findPreference("screen_gps");
        // Variant 7 gives the GPS overlay list a different title and dialog title.
        if (DRApp.appVariant == 7)
        {
            gpsPref.setTitle(StringResources.Online_address);
            gpsPref.setDialogTitle(StringResources.Online_address);
        }
        // The speed, elevation and GPS overlays can be set only when the GPS method isn't "off"
        // and the device has GPS; otherwise they are disabled with a summary that says GPS is
        // disabled.
        if (!gpsMethod.equals("off") && app.hasGps)
        {
            speedPref.setEnabled(true);
            elevPref.setEnabled(true);
            gpsPref.setEnabled(true);
            setupListPrefRes("screen_speed", Voyager.screenSpeedDefault, R.array.speed);
            setupListPrefRes("screen_elev", Voyager.screenElevDefault, R.array.display);
            setupListPrefRes("screen_gps", Voyager.screenGpsDefault, R.array.display);
        }
        else
        {
            speedPref.setEnabled(false);
            elevPref.setEnabled(false);
            gpsPref.setEnabled(false);
            speedPref.setSummary(StringResources.Notif_gps_disabled_app);
            elevPref.setSummary(StringResources.Notif_gps_disabled_app);
            gpsPref.setSummary(StringResources.Notif_gps_disabled_app);
        }
    }

    /**
     * The value comes from the current mode's parameters and the options from stored ';'-joined
     * lists. Splitting an empty string gives one empty entry, so one entry or fewer means the
     * setting is unavailable. The listener gets the mode name so a change is saved for that mode.
     */
    final void setupSceneMode(ListPreference scenePref, String camera_mode)
    {
        String value = cameraModeParams.get("scene_mode");
        scenePref.setValue(value);

        String sceneModesString = prefs.getString("scene_vals", "");
        String sceneLabelsString = prefs.getString("scene_entries", "");
        String[] sceneVals = sceneModesString.split(";");
        String[] sceneLabels = sceneLabelsString.split(";");

        scenePref.setEntryValues(sceneVals);
        scenePref.setEntries(sceneLabels);

        if (sceneVals.length <= 1)
        {
            scenePref.setSummary(StringResources.unavailable);
            scenePref.setEnabled(false);
        }
        else
        {
            int index = scenePref.findIndexOfValue(value);
            if (index >= 0 && index < sceneLabels.length)
            {
                scenePref.setSummary(sceneLabels[index]);
            }
            scenePref.setEnabled(true);
            scenePref.setOnPreferenceChangeListener(new SceneModeChangeListener(this, camera_mode, sceneLabels));
        }
    }

    /**
     * Same pattern as the scene mode, using the white balance values and labels.
     */
    final void setupWhiteBalance(ListPreference whiteBalancePref, String camera_mode)
    {
        String value = cameraModeParams.get("white_balance");
        whiteBalancePref.setValue(value);

        String wbModesString = prefs.getString("white_bal_vals", "");
        String wbLabelsString = prefs.getString("white_bal_entries", "");
        String[] wbVals = wbModesString.split(";");
        String[] wbLabels = wbLabelsString.split(";");

        whiteBalancePref.setEntryValues(wbVals);
        whiteBalancePref.setEntries(wbLabels);

        if (wbVals.length <= 1)
        {
            whiteBalancePref.setSummary(StringResources.unavailable);
            whiteBalancePref.setEnabled(false);
        }
        else
        {
            int index = whiteBalancePref.findIndexOfValue(value);
            if (index >= 0 && index < wbLabels.length)
            {
                whiteBalancePref.setSummary(wbLabels[index]);
            }
            whiteBalancePref.setEnabled(true);
            whiteBalancePref.setOnPreferenceChangeListener(new WhiteBalanceChangeListener(this, camera_mode, wbLabels));
        }
    }

    /**
     * Same pattern as the scene mode, using the exposure values and labels.
     */
    final void setupExposure(ListPreference exposurePref, String camera_mode)
    {
        String value = cameraModeParams.get("exposure");
        exposurePref.setValue(value);

        String exposureModesString = prefs.getString("exposure_vals", "");
        String exposureLabelsString = prefs.getString("exposure_entries", "");
        String[] exposureVals = exposureModesString.split(";");
        String[] exposureLabels = exposureLabelsString.split(";");

        exposurePref.setEntryValues(exposureVals);
        exposurePref.setEntries(exposureLabels);

        if (exposureVals.length <= 1)
        {
            exposurePref.setSummary(StringResources.unavailable);
            exposurePref.setEnabled(false);
        }
        else
        {
            int index = exposurePref.findIndexOfValue(value);
            if (index >= 0 && index < exposureLabels.length)
            {
                exposurePref.setSummary(exposureLabels[index]);
            }
            exposurePref.setEnabled(true);
            exposurePref.setOnPreferenceChangeListener(new ExposureChangeListener(this, camera_mode, exposureLabels));
        }
    }

    /**
     * Same pattern as the scene mode, using the antibanding values and labels.
     */
    final void setupAntibanding(ListPreference antibandingPref, String camera_mode)
    {
        String value = cameraModeParams.get("antibanding");
        antibandingPref.setValue(value);

        String antibandingModesString = prefs.getString("antibanding_vals", "");
        String antibandingLabelsString = prefs.getString("antibanding_entries", "");
        String[] antibandingVals = antibandingModesString.split(";");
        String[] antibandingLabels = antibandingLabelsString.split(";");

        antibandingPref.setEntryValues(antibandingVals);
        antibandingPref.setEntries(antibandingLabels);

        if (antibandingVals.length <= 1)
        {
            antibandingPref.setSummary(StringResources.unavailable);
            antibandingPref.setEnabled(false);
        }
        else
        {
            int index = antibandingPref.findIndexOfValue(value);
            if (index >= 0 && index < antibandingLabels.length)
            {
                antibandingPref.setSummary(antibandingLabels[index]);
            }
            antibandingPref.setEnabled(true);
            antibandingPref.setOnPreferenceChangeListener(new AntibandingChangeListener(this, camera_mode, antibandingLabels));
        }
    }

    /**
     * The fallback list is enabled before its summary and listener are set through
     * setupListPrefRes.
     */
    final void setupCameraModeFallback(ListPreference fallbackPref)
    {
        fallbackPref.setEnabled(true);
        setupListPrefRes("camera_mode_fallback", Voyager.cameraModeFallbackDefault, R.array.camera_mode_fallback);
    }

    /**
     * Disables all five camera mode settings; the four mode settings show "not set" and the
     * fallback shows the "continue" text.
     */
    final void disableCameraPrefs(ListPreference scenePref, ListPreference whiteBalancePref,
                                    ListPreference exposurePref, ListPreference antibandingPref, ListPreference fallbackPref)
    {
        scenePref.setEnabled(false);
        whiteBalancePref.setEnabled(false);
        exposurePref.setEnabled(false);
        antibandingPref.setEnabled(false);
        fallbackPref.setEnabled(false);
        scenePref.setSummary(StringResources.not_set);
        whiteBalancePref.setSummary(StringResources.not_set);
        exposurePref.setSummary(StringResources.not_set);
        antibandingPref.setSummary(StringResources.not_set);
        fallbackPref.setSummary(StringResources.fallback_continue);
    }

    /**
     * Loads the stored camera mode and its parameter map, then enables the per-mode settings only
     * for a known mode other than "auto". The listener gets all five dependent lists so it can
     * redo this when the mode changes.
     */
    private void setupCameraMode()
    {
        ListPreference modePref = (ListPreference) findPreference("camera_mode");

        String value = prefs.getString("camera_mode", Voyager.cameraModeDefault);
        modePref.setValue(value);
        // Must run before the per-mode setup calls below, which read cameraModeParams.
        cameraModeParams = app.cameraModeParams.get(value);

        ListPreference scenePref = (ListPreference) findPreference("scene_mode");
        ListPreference whiteBalancePref = (ListPreference) findPreference("white_balance");
        ListPreference exposurePref = (ListPreference) findPreference("exposure");
        ListPreference antibandingPref = (ListPreference) findPreference("antibanding");
        ListPreference fallbackPref = (ListPreference) findPreference("camera_mode_fallback");

        int index = modePref.findIndexOfValue(value);
        String[] labels = resources.getStringArray(R.array.camera_mode);
        // A mode missing from the labels array is logged and leaves every dependent setting
        // disabled.
        if (index < 0 || index >= labels.length)
        {
            AppUtil.log("camera mode not found");
            disableCameraPrefs(scenePref, whiteBalancePref, exposurePref, antibandingPref, fallbackPref);
        }
        else
        {
            modePref.setSummary(labels[index]);

            // "auto" leaves scene, white balance, exposure, antibanding and fallback to the
            // camera, so they are disabled.
            if (value.equals("auto"))
            {
                disableCameraPrefs(scenePref, whiteBalancePref, exposurePref, antibandingPref, fallbackPref);
            }
            else
            {
                setupSceneMode(scenePref, value);
                setupWhiteBalance(whiteBalancePref, value);
                setupExposure(exposurePref, value);
                setupAntibanding(antibandingPref, value);
                setupCameraModeFallback(fallbackPref);
            }
        }
        modePref.setOnPreferenceChangeListener(
                new CameraModeChangeListener(this, labels, scenePref, whiteBalancePref, exposurePref, antibandingPref, fallbackPref));
    }

    private void setupOverheat()
    {
        SeekBarPreference tempPref = (SeekBarPreference) findPreference("overheat_battery_temp");
        int tempMin = resources.getInteger(IntegerValues.overheat_battery_temp_min_val);
        int tempMax = resources.getInteger(IntegerValues.overheat_battery_temp_max_val);
        // The offset pattern again: the range runs from the configured minimum temperature to the
        // maximum, and unit mode 1 selects the temperature display.
        tempPref.setOffset(tempMin);
        tempPref.setMaxValue(tempMax - tempMin);
        tempPref.setDefaultValue(resources.getInteger(IntegerValues.overheat_battery_temp_pref_def));
        tempPref.setUnitMode(1);

        int tempCur = prefs.getInt("overheat_battery_temp", Voyager.overheatBatteryTempDefault);
        tempPref.setOnPreferenceChangeListener(new OverheatTempChangeListener(this, tempPref));
        overheatStopPref.setChecked(prefs.getBoolean("overheat_stop", Voyager.overheatStopDefault));
        overheatStopPref.setOnPreferenceChangeListener(new ToggleChangeListener(this));
        overheatGpsPref.setChecked(prefs.getBoolean("overheat_gps", Voyager.overheatGpsDefault));
        overheatPausePref.setChecked(prefs.getBoolean("overheat_pause", Voyager.overheatPauseDefault));
        overheatPausePref.setOnPreferenceChangeListener(new PrivacyChangeListener(this));

        // Called last because it reads the stop and pause checkboxes, which are set just above.
        setupOverheatTemp(tempPref, tempCur);
    }

    final void setupOverheatTemp(SeekBarPreference tempPref, int temp)
    {
        // -1 means no temperature threshold, so every dependent overheat setting is disabled.
        if (temp == -1)
        {
            tempPref.setSummary(StringResources.not_set);
            updateOverheatEnabled(false, overheatStopPref.isChecked(), overheatPausePref.isChecked());
        }
        else
        {
            tempPref.setSummary(formatOverheatTemp(temp));
            updateOverheatEnabled(true, overheatStopPref.isChecked(), overheatPausePref.isChecked());
        }
    }

    /**
     * With a threshold set, stop is always enabled. A checked stop disables GPS, pause and
     * quality; otherwise GPS and pause are enabled, and quality is enabled only while pause is
     * off. Without a threshold all four are disabled.
     */
    final void updateOverheatEnabled(boolean tempSet, boolean stop, boolean pause)
    {
        if (tempSet)
        {
            overheatStopPref.setEnabled(true);
            if (stop)
            {
                overheatGpsPref.setEnabled(false);
                overheatPausePref.setEnabled(false);
                overheatQualityPref.setEnabled(false);
            }
            else
            {
                overheatGpsPref.setEnabled(true);
                overheatPausePref.setEnabled(true);
                if (pause)
                {
                    overheatQualityPref.setEnabled(false);
                }
                else
                {
                    overheatQualityPref.setEnabled(true);
                }
            }
        }
        else
        {
            overheatStopPref.setEnabled(false);
            overheatGpsPref.setEnabled(false);
            overheatPausePref.setEnabled(false);
            overheatQualityPref.setEnabled(false);
        }
    }

    /**
     * Builds the summary from the threshold (passed raw and through formatFahrenheit) and the
     * current battery reading in Celsius and Fahrenheit.
     */
    private String formatOverheatTemp(int absFahrenheit)
    {
        String c = "---";
        DecimalFormat df = new DecimalFormat("##0.0");
        String f = FormatUtils.formatFahrenheit(absFahrenheit);
        String hiCelc, hiFahr;
        if(app.batteryTemp > 0)
        {
            /* current value is stored in tenths of a degree Celsius */
            double celsius = app.batteryTemp / 10.0;
            hiCelc = df.format(celsius);
            hiFahr = df.format(celsius * 1.8 + 32.0);
        }
        else
        {
            hiCelc=c; hiFahr=c;
        }
        return MessageFormat.format(this.getString(StringResources.Overheat_battery_temp_values), absFahrenheit, f, this.getString(StringResources.now), hiCelc, hiFahr);
    }

    final String formatCaptureSound(int captureSound, int maxSound)
    {
        // The "capture_sound_off" flag takes priority and shows plain "sound off" without the
        // warning.
        boolean off = prefs.getBoolean("capture_sound_off", Voyager.captureSoundOffDefault);
        if(off)
        {
            return this.getString(StringResources.sound_off);
        }
        String additionalText = " (" + this.getString(StringResources.capture_sound_warning) + ")";

        // -1 shows "default", 0 shows "sound off" with the warning, a value equal to maxSound
        // shows "maximum", and anything else shows the number. With maxSound 7, a value of 7 shows
        // "maximum" and 4 shows "4" with the warning.
        if (captureSound == -1)
        {
            return this.getString(StringResources.def);
        }
        else if (captureSound == 0)
        {
            return this.getString(StringResources.sound_off) + additionalText;
        }
        else
        {
            if (captureSound == maxSound)
            {
                return this.getString(StringResources.maximum) + additionalText;
            }
            else
            {
                return captureSound + additionalText;
            }
        }
    }

    /**
     * Adds a "no" entry labelled "not set" in front of the video quality lists; five qualities
     * become six entries with "no" at index 0.
     */
    private void setupOverheatQuality(String[] videoQualityVals, String[] videoQualityLabels)
    {
        String[] vals = new String[videoQualityVals.length + 1];
        String[] labels = new String[videoQualityLabels.length + 1];
        vals[0] = "no";
        labels[0] = getText(StringResources.not_set).toString();
        for (int i = 0; i < videoQualityVals.length; i++)
        {
            vals[i + 1] = videoQualityVals[i];
            labels[i + 1] = videoQualityLabels[i];
        }
        overheatQualityPref.setEntryValues(vals);
        overheatQualityPref.setEntries(labels);

        this.setupListPrefValues("overheat_quality", Voyager.overheatQualityDefault, labels);
    }

    final void showContactsSmsDialog(boolean showAlways)
    {
        View wv = LayoutInflater.from(Preferences.this).inflate(R.layout.dialog_textedit, null);
        final EditText smsEdit = (EditText) wv.findViewById(ViewIds.editable_text);
        smsEdit.setText(prefs.getString("video_contacts_sms_text", ""), TextView.BufferType.EDITABLE);
        smsEdit.setLines(5);
        // The text field is prefilled with the stored SMS text; OK hands the field to
        // SmsTextSaveClickListener, and Cancel closes the dialog without saving.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(wv)
                .setTitle(StringResources.Contacts_sms)
                .setCancelable(true)
                .setPositiveButton(StringResources.OK, new SmsTextSaveClickListener(this, smsEdit))
                .setNegativeButton(StringResources.Cancel, null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    final CharSequence [] appendSuffix(CharSequence[] array, String suffix)
    {
        // A null array returns null, so concatArrays gets null when no custom values are stored.
        // ["12", "20"] with " Mbps" gives ["12 Mbps", "20 Mbps"].
        if(array == null) return null;
        CharSequence [] newArray = new CharSequence[array.length];
        for(int i = 0; i < array.length; i++)
            newArray[i] = array[i]+suffix;
        return newArray;
    }

    /**
     * A value missing from the list shows just "<value> fps"; a listed value shows its label
     * followed by the rate from CameraSettings.getFpsForQuality in parentheses.
     */
    final void setVideoFpsSummary(String fps_val, String[] fps_labels)
    {
        String fps_text = CameraSettings.getFpsForQuality(fps_val) + " fps";
        int fps_index = videoFrameratePref.findIndexOfValue(fps_val);
        if (fps_index < 0 || fps_index >= fps_labels.length)
        {
            fps_text = fps_val + " fps";
        }
        else
        {
            String fps_label = fps_labels[fps_index];
            fps_text = fps_label + " (" + fps_text + ")";
        }
        videoFrameratePref.setSummary(fps_text);
    }

    final void updateVideoBitrateSummary(String quality, String bitrate_val, String[] bitrate_labels)
    {
        // The bitrate depends on both the resolution and the chosen bitrate value; a listed value
        // shows its label with the formatted rate in parentheses, an unlisted one shows only the
        // rate.
        int currBitrate = CameraSettings.getBitrateForQuality(quality, bitrate_val);
        String bitrate_text = FormatUtils.formatBitrate(currBitrate);
        int bitrate_index = videoBitratePref.findIndexOfValue(bitrate_val);
        if (bitrate_index >= 0 && bitrate_index < bitrate_labels.length)
        {
            String bitrate_label = bitrate_labels[bitrate_index];
            bitrate_text = bitrate_label + " (" + bitrate_text + ")";
        }
        videoBitratePref.setSummary(bitrate_text);
    }

    /**
     * Sets the resolution preference's summary: the label at the value's position, or the raw
     * value such as "1920x1080" when it isn't listed.
     */
    final void updateCardPathSummary(String video_res, String[] res_labels)
    {
        String res_text = video_res;
        int res_index = videoResPref.findIndexOfValue(video_res);
        if (res_index >= 0 && res_index < res_labels.length)
        {
            res_text = res_labels[res_index];
        }
        videoResPref.setSummary(res_text);
    }

    /**
     * Applies one quality to the five video settings. Fixed qualities take their numbers from a
     * camera profile and lock the settings; custom (-1) enables them, shows the stored values and
     * builds their lists with any custom additions. Called from onCreate and again when the
     * quality changes.
     */
    final void setVideoProfile(int videoQuality)
    {
        String video_qualities[] = resources.getStringArray(R.array.video_res);
        String video_codecs[] = resources.getStringArray(R.array.video_codec);
        String video_bitrates[] = resources.getStringArray(R.array.video_bitrate);
        String video_framerates[] = resources.getStringArray(R.array.video_framerate);
        String video_formats[] = resources.getStringArray(R.array.video_format);

        String video_res="", video_codec="", video_bitrate="", video_fps="", video_format="",
                orig_video_res, orig_video_codec, orig_video_format;
        int videoBitRate=0, videoFrameRate=0;

        // Fallback values: QUALITY_HIGH uses the timelapse profile, while QUALITY_LOW and anything
        // not overridden below use the high speed profile.
        orig_video_res = app.profileTimelapse.videoFrameWidth + "x" + app.profileTimelapse.videoFrameHeight;
        orig_video_codec = ""+app.profileTimelapse.videoCodec;
        orig_video_format = ""+app.profileTimelapse.fileFormat;

        video_res = app.profileHighSpeed.videoFrameWidth + "x" + app.profileHighSpeed.videoFrameHeight;
        video_codec = ""+app.profileHighSpeed.videoCodec;
        video_format = ""+app.profileHighSpeed.fileFormat;

        /* fall back to custom quality if the profile isn't available */
        if(videoQuality != -1)
        {
            // A fixed quality that the camera can't return, or that throws, is handled as custom
            // quality (-1).
            try
            {
                CamcorderProfile recProfile = CamcorderProfile.get(app.cameraId, videoQuality);
                if(recProfile == null)
                {
                    throw new Exception("null return");
                }
            }
            catch (Exception e)
            {
                AppUtil.log("CamcorderProfile get exception: " + e.getMessage());
                videoQuality = -1;
            }
        }

        switch(videoQuality)
        {
            // Low quality keeps the high speed values set above and locks all five settings.
            case CamcorderProfile.QUALITY_LOW:
                videoBitRate = app.profileHighSpeed.videoBitRate;
                videoFrameRate= app.profileHighSpeed.videoFrameRate;

                videoResPref.setEnabled(false);
                videoCodecPref.setEnabled(false);
                videoBitratePref.setEnabled(false);
                videoFrameratePref.setEnabled(false);
                videoFormatPref.setEnabled(false);
                break;
            case CamcorderProfile.QUALITY_HIGH:
                videoBitRate = app.profileTimelapse.videoBitRate;
                videoFrameRate= app.profileTimelapse.videoFrameRate;

                videoResPref.setEnabled(false);
                videoCodecPref.setEnabled(false);
                videoBitratePref.setEnabled(false);
                videoFrameratePref.setEnabled(false);
                videoFormatPref.setEnabled(false);
                video_res = orig_video_res;
                video_codec = orig_video_codec;
                video_format = orig_video_format;
                break;
            // Each specific resolution reads its own camera profile and locks all five settings.
            case CamcorderProfile.QUALITY_QCIF:
            case CamcorderProfile.QUALITY_QVGA:
            case CamcorderProfile.QUALITY_CIF:
            case CamcorderProfile.QUALITY_480P:
            case CamcorderProfile.QUALITY_720P:
            case CamcorderProfile.QUALITY_1080P:
            case CamcorderProfile.QUALITY_2160P:
                CamcorderProfile cpHigh = CamcorderProfile.get(app.cameraId, videoQuality);
                video_res = cpHigh.videoFrameWidth + "x" + cpHigh.videoFrameHeight;
                video_codec = ""+cpHigh.videoCodec;
                videoBitRate = cpHigh.videoBitRate;
                videoFrameRate= cpHigh.videoFrameRate;
                video_format = ""+cpHigh.fileFormat;

                videoResPref.setEnabled(false);
                videoCodecPref.setEnabled(false);
                videoBitratePref.setEnabled(false);
                videoFrameratePref.setEnabled(false);
                videoFormatPref.setEnabled(false);
                break;
            // Custom quality, and any value not matched above, reads the stored settings and lets
            // the user edit them.
            default:
                video_res = prefs.getString("video_res", Voyager.videoResValue);
                video_codec = prefs.getString("video_codec", Voyager.videoCodecValue);
                video_bitrate = prefs.getString("video_bitrate", Voyager.videoBitrateDefault);
                video_fps = prefs.getString("video_framerate", Voyager.videoFramerateDefault);
                video_format = prefs.getString("video_format", Voyager.photoFormatValue);

                videoResPref.setEnabled(true);
                videoCodecPref.setEnabled(true);
                videoBitratePref.setEnabled(true);
                videoFrameratePref.setEnabled(true);
                videoFormatPref.setEnabled(true);

                videoResPref.setValue(video_res);
                videoCodecPref.setValue(video_codec);
                videoBitratePref.setValue(video_bitrate);
                videoFrameratePref.setValue(video_fps);
                videoFormatPref.setValue(video_format);

                /* built-in values, then user-defined ones, then the "custom" entry */
                String[] res_custom = null;
                String cust_res_string = prefs.getString("custom_res_vals", "");
                // Custom resolutions are stored ';'-joined. With "1280x544;800x600", the entries
                // are the built-in labels, then those two, then "Custom", and the values end in
                // "custom". The listener gets the list without "custom" together with the stored
                // string.
                if(cust_res_string.length() > 0) res_custom = cust_res_string.split(";");
                CharSequence [] res_array = AppUtil.concatArrays(video_qualities, res_custom);
                res_array  = AppUtil.concatArrays(res_array, new CharSequence[]{getText(StringResources.custom)});
                String [] res_array_vals = resources.getStringArray(R.array.video_res_vals);
                CharSequence [] res_array_vals2 = AppUtil.concatArrays(res_array_vals, res_custom);
                CharSequence [] res_array_vals3  = AppUtil.concatArrays(res_array_vals2, new CharSequence[]{"custom"});
                videoResPref.setEntries(res_array);
                videoResPref.setEntryValues(res_array_vals3);
                videoResPref.setOnPreferenceChangeListener(new ResolutionPreferenceListener(this, res_array_vals2, cust_res_string,
                        video_qualities, res_array_vals, video_bitrates));
                videoCodecPref.setOnPreferenceChangeListener(new ListPreferenceSummaryListener(this, video_codecs));

                String[] bitrate_custom = null;
                String cust_bitrate_string = prefs.getString("custom_bps_vals", "");
                if(cust_bitrate_string.length() > 0) bitrate_custom = cust_bitrate_string.split(";");
                // Custom bitrates get " Mbps" added to their labels only; "12" is shown as "12
                // Mbps" but stored as "12".
                CharSequence [] bitrate_array = AppUtil.concatArrays(video_bitrates, appendSuffix(bitrate_custom, " Mbps"));
                bitrate_array  = AppUtil.concatArrays(bitrate_array, new CharSequence[]{getText(StringResources.custom)});
                String [] bitrate_array_vals = resources.getStringArray(R.array.video_bitrate_vals);
                CharSequence [] bitrate_array_vals2 = AppUtil.concatArrays(bitrate_array_vals, bitrate_custom);
                CharSequence [] bitrate_array_vals3  = AppUtil.concatArrays(bitrate_array_vals2, new CharSequence[]{"custom"});
                videoBitratePref.setEntries(bitrate_array);
                videoBitratePref.setEntryValues(bitrate_array_vals3);
                videoBitratePref.setOnPreferenceChangeListener(new BitratePreferenceListener(this, bitrate_array_vals2,
                        cust_bitrate_string, video_bitrates, bitrate_array_vals));

                String[] fps_custom = null;
                String cust_fps_string = prefs.getString("custom_fps_vals", "");
                if(cust_fps_string.length() > 0) fps_custom = cust_fps_string.split(";");
                // Custom frame rates get " fps" added to their labels the same way.
                CharSequence [] fps_array = AppUtil.concatArrays(video_framerates, appendSuffix(fps_custom, " fps"));
                fps_array  = AppUtil.concatArrays(fps_array, new CharSequence[]{getText(StringResources.custom)});
                String [] fps_array_vals = resources.getStringArray(R.array.video_framerate_vals);
                CharSequence [] fps_array_vals2 = AppUtil.concatArrays(fps_array_vals, fps_custom);
                CharSequence [] fps_array_vals3  = AppUtil.concatArrays(fps_array_vals2, new CharSequence[]{"custom"});
                videoFrameratePref.setEntries(fps_array);
                videoFrameratePref.setEntryValues(fps_array_vals3);
                videoFrameratePref.setOnPreferenceChangeListener(new FrameratePreferenceListener(this, fps_array_vals2,
                        cust_fps_string, video_framerates, fps_array_vals));

                videoFormatPref.setOnPreferenceChangeListener(new ListPreferenceSummaryChanger(this, video_formats));
                break;
        }
        updateCardPathSummary(video_res, video_qualities);

        // The codec summary is its label when listed, else the raw codec number.
        int videoCodecIndex = videoCodecPref.findIndexOfValue(video_codec);
        if (videoCodecIndex >= 0 && videoCodecIndex < video_codecs.length)
        {
            video_codec = video_codecs[videoCodecIndex];
        }
        videoCodecPref.setSummary(video_codec);
        // Custom quality computes the bitrate and frame rate summaries from the chosen values;
        // fixed qualities show the profile's own numbers.
        if (videoQuality == -1)
        {
            updateVideoBitrateSummary(video_res, video_bitrate, video_bitrates);
        }
        else
        {
            videoBitratePref.setSummary(FormatUtils.formatBitrate(videoBitRate));
        }
        if (videoQuality == -1)
        {
            setVideoFpsSummary(video_fps, video_framerates);
        }
        else
        {
            videoFrameratePref.setSummary(videoFrameRate+" fps");
        }

        int videoFormatIndex = videoFormatPref.findIndexOfValue(video_format);
        // A format value that isn't listed is shown as "mp4".
        if (videoFormatIndex < 0 || videoFormatIndex >= video_formats.length)
        {
            video_format = "mp4";
        }
        else
        {
            video_format = video_formats[videoFormatIndex];
        }
        videoFormatPref.setSummary(video_format);
    }

    final void setVideoResolution(String value, String[] bitrate_labels)
    {
        // The bitrate summary is recomputed first because the shown bitrate depends on the
        // resolution; the new value is then committed.
        updateVideoBitrateSummary(value, prefs.getString("video_bitrate", Voyager.videoBitrateDefault), bitrate_labels);
        videoResPref.setValue(value);
        prefsEditor.putString("video_res", value).commit();
    }

    final void setVideoBitrate(String value)
    {
        videoBitratePref.setValue(value);
        prefsEditor.putString("video_bitrate", value).commit();
    }

    final void setVideoFramerate(String value)
    {
        videoFrameratePref.setValue(value);
        prefsEditor.putString("video_framerate", value).commit();
    }

    /**
     * Shows a progress dialog and starts a sync with the stored server credentials, the purchased
     * item id and its currency. Results arrive through handler.
     */
    final void startCloudLogin(String cloudId, String packCurrency)
    {
        progressDialog = ProgressDialog.show(this, "", getText(StringResources.Connecting));
        String username = prefs.getString("taldevio_username", "");
        String password = prefs.getString("taldevio_password", "");
        ServerSync.startSync(handler, username, password, cloudId, packCurrency, 0L, null);
    }

    /**
     * Makes a folder the active storage root. The static Voyager.cardPath is set before the
     * storage sliders are rebuilt because setupStorageSpace reads its totals from it; all four
     * keys are committed together.
     */
    final void setCardPathPrefs(String card_path, String card_path_vals, String storage_uri, String card_uri_vals)
    {
        AppUtil.log("setCardPathPrefs: "+card_path+", "+card_path_vals+", "+storage_uri+", "+card_uri_vals);
        cardPathItems = card_path_vals.split(";");
        cardPathPref.setSummary(card_path);
        Voyager.cardPath = card_path;
        prefsEditor.putString("card_path", card_path);
        prefsEditor.putString("card_path_vals", card_path_vals);
        prefsEditor.putString("card_uri_vals", card_uri_vals);
        prefsEditor.putString("storage_uri", storage_uri);
        prefsEditor.commit();
        StorageManager.getInstance().setRootUri(storage_uri);

        SeekBarPreference videoPref = (SeekBarPreference) findPreference("storage_space_video");
        setupStorageSpace(videoPref, 3);
        SeekBarPreference photoPref = (SeekBarPreference) findPreference("storage_space_photo");
        setupStorageSpace(photoPref, 1);
    }

    private void setupLoginScreen(String prefKey, String authKey, String cloudKey)
    {
        PreferenceScreen loginScreen = (PreferenceScreen) findPreference(prefKey);
        // A missing or empty token shows "Login", anything else shows "Logout"; the listener gets
        // the cloud key and the token key.
        String authToken = prefs.getString(authKey, null);
        loginScreen.setSummary(TextUtils.isEmpty(authToken) ? StringResources.Login
                : StringResources.Logout);
        loginScreen.setOnPreferenceClickListener(new LoginPreferenceClickListener(this, cloudKey, authKey, loginScreen));
    }

    /**
     * The second argument is the default value. With asterisks each character is masked, so "pass"
     * shows as "****".
     */
    private void setupPasswordField(String prefKey, String always, boolean asterisks)
    {
        EditTextPreference loginScreen = (EditTextPreference) findPreference(prefKey);
        String display = prefs.getString(prefKey, always);
        loginScreen.setText(display);
        String masked = display;
        if(asterisks) masked = masked.replaceAll(".", "*");
        loginScreen.setSummary(masked);
        loginScreen.setOnPreferenceChangeListener(new MaskedSummaryListener(this, asterisks, loginScreen));
    }

    /* Load storage limits */
    private void setupStorageSpace(SeekBarPreference pref, int file_type)
    {
        int spaceCur; int spaceMin; int defaultId;
        // Type 1 reads the photo quota; any other type reads the video quota.
        if(file_type == 1)
        {
            spaceCur = prefs.getInt("storage_space_photo", Voyager.storageSpacePhotoDefault);
            spaceMin = resources.getInteger(IntegerValues.storage_space_photo_min_val);
            defaultId = Voyager.storageSpacePhotoDefault;
        }
        else
        {
            spaceCur = prefs.getInt("storage_space_video", Voyager.storageSpaceVideoDefault);
            spaceMin = resources.getInteger(IntegerValues.storage_space_video_min_val);
            defaultId = Voyager.storageSpaceVideoDefault;
        }
        // The maximum is the total megabytes at Voyager.cardPath minus the minimum, so the slider
        // covers the minimum up to the volume's size; -1 is shown as "maximum".
        int totalSpace = FileManager.getTotalMegabytes(Voyager.cardPath);
        pref.setOffset(spaceMin);
        pref.setMaxValue(totalSpace - spaceMin);
        pref.setDefaultValue(defaultId);
        pref.setUnitMode(2);

        if(spaceCur == -1)
        {
            pref.setSummary(StringResources.maximum);
        }
        else
        {
            pref.setSummary(formatSpaceSummary(Voyager.cardPath, file_type, spaceCur));
        }
    }

    /**
     * Reads the labels from a resource array and sets up the list with them.
     */
    private void setupListPrefRes(String pref_val, String pref_def, int pref_ids)
    {
        String[] labels = resources.getStringArray(pref_ids);
        setupListPrefValues(pref_val, pref_def, labels);
    }

    /**
     * Sets the stored value, uses the label at its position as the summary and attaches
     * UploadDestChangeListener with the key and labels; each call replaces any listener set
     * earlier on that list.
     */
    private void setupListPrefValues(String pref_val, String pref_def, String[] labels)
    {
        ListPreference listPref = (ListPreference) findPreference(pref_val);
        String value = prefs.getString(pref_val, pref_def);
        listPref.setValue(value);
        int index = listPref.findIndexOfValue(value);
        if (index >= 0 && index < labels.length)
        {
            listPref.setSummary(labels[index]);
        }
        listPref.setOnPreferenceChangeListener(new UploadDestChangeListener(this, pref_val, labels));
    }

    /**
     * Returns true only when the stored value is a URI that resolves to a ringtone. "no" shows the
     * given text, and a URI that doesn't resolve keeps the inflated summary and returns false. The
     * request code reaches onActivityResult cases 1 and 2.
     */
    private boolean setupRingtonePref(String prefKey, String value, int summaryId, int requestCode)
    {
        String set = prefs.getString(prefKey, value);
        PreferenceScreen pref = (PreferenceScreen) findPreference(prefKey);
        pref.setOnPreferenceClickListener(new RingtonePickClickListener(this, set, requestCode));
        boolean ret = false;
        if (set.equals("no"))
        {
            pref.setSummary(getText(summaryId));
        }
        else
        {
            Uri uri = Uri.parse(set);
            Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
            if(ringtone != null)
            {
                pref.setSummary(ringtone.getTitle(this));
                ret = true;
            }
        }
        return ret;
    }

    private void setupVideoLength(String prefKey, String defaultValue, boolean hasRingtone)
    {
        EditTextPreference pref = (EditTextPreference) findPreference(prefKey);
        // The duration can be edited only when a sound is set; its value is a whole number of
        // seconds.
        if(hasRingtone) pref.setEnabled(true);
        else pref.setEnabled(false);
        String value = prefs.getString(prefKey, defaultValue);
        pref.setText(value);
        int seconds = Integer.parseInt(value);
        pref.setSummary(resources.getQuantityString(QuantityStrings.seconds, seconds, seconds));
        pref.setOnPreferenceChangeListener(new SecondsChangeListener(this, pref));
    }

    /**
     * Each known mode name has its own preferences file; any other name goes to the personal file.
     * Every entry of cameraModeParams is written there, and keys missing from the map keep their
     * old values.
     */
    final void saveCameraModeProfile(String camera_mode)
    {
        SharedPreferences profilePrefs = null;
        if (camera_mode.equals("day"))
        {
            profilePrefs = this.getSharedPreferences("camera_mode_day", Context.MODE_PRIVATE);
        }
        else if (camera_mode.equals("sunny"))
        {
            profilePrefs = this.getSharedPreferences("camera_mode_sunny", Context.MODE_PRIVATE);
        }
        else if (camera_mode.equals("cloudy"))
        {
            profilePrefs = this.getSharedPreferences("camera_mode_cloudy", Context.MODE_PRIVATE);
        }
        else if (camera_mode.equals("moon"))
        {
            profilePrefs = this.getSharedPreferences("camera_mode_moon", Context.MODE_PRIVATE);
        }
        else if (camera_mode.equals("dark"))
        {
            profilePrefs = this.getSharedPreferences("camera_mode_dark", Context.MODE_PRIVATE);
        }
        else if (camera_mode.equals("city"))
        {
            profilePrefs = this.getSharedPreferences("camera_mode_city", Context.MODE_PRIVATE);
        }
        else
        {
            profilePrefs = this.getSharedPreferences("camera_mode_personal", Context.MODE_PRIVATE);
        }

        SharedPreferences.Editor profilePrefsEditor = profilePrefs.edit();
        for (String key : cameraModeParams.keySet())
        {
            String value = cameraModeParams.get(key);
            profilePrefsEditor.putString(key, value);
        }
        profilePrefsEditor.commit();
    }

    private String replaceListItem(String listPrefKey, String newValue, int currentPos)
    {
        final SharedPreferences prefs = this.prefs;
        final String str = prefs.getString(listPrefKey, "");
        String pattern = ";";
        // The -1 limit keeps trailing empty entries, so positions stay fixed: "a;;c" with "b" at
        // position 1 gives "a;b;c". A position past the end returns the list unchanged.
        String[] arr = str.split(pattern, -1);
        if (currentPos < arr.length)
        {
            arr[currentPos] = newValue;
        }
        String ret = "";
        for (int i = 0; i < arr.length; i++)
        {
            if(i>0) ret += ";";
            ret += arr[i];
        }
        return ret;
    }

    /* Stores the camera mode settings in ';' separated lists, one position per camera mode */
    final void saveCameraModeVdb(String cameraMode, String sceneMode, String whiteBalance, String exposure, String antibanding)
    {
        String cameraModeVdb = cameraMode;
        String sceneModeVdb = sceneMode;
        String whiteBalanceVdb = whiteBalance;
        String exposureVdb = exposure;
        String antibandingVdb = antibanding;
        String storedCameraModes = prefs.getString("camera_mode_vdb", "");
        String storedSceneModes = prefs.getString("scene_mode_vdb", "");
        String storedWhiteBalances = prefs.getString("white_balance_vdb", "");
        String storedExposures = prefs.getString("exposure_vdb", "");
        String storedAntibandings = prefs.getString("antibanding_vdb", "");
        // With no modes stored, each list becomes just the given values.
        if (!storedCameraModes.equals(""))
        {
            String[] modes = storedCameraModes.split(";");
            int index = -1;
            for (int i = 0; i < modes.length; i++)
            {
                if (modes[i].equals(cameraMode))
                {
                    index = i;
                    break;
                }
            }
            if (index >= 0)
            {
                /* known mode: replace its entries, empty values keep the stored ones */
                cameraModeVdb = replaceListItem("camera_mode_vdb", cameraMode, index);
                // An empty argument keeps that list as stored instead of blanking the mode's
                // entry.
                sceneModeVdb = sceneMode.length() > 0 ? replaceListItem("scene_mode_vdb", sceneMode, index) : storedSceneModes;
                whiteBalanceVdb = whiteBalance.length() > 0 ? replaceListItem("white_balance_vdb", whiteBalance, index) : storedWhiteBalances;
                exposureVdb = exposure.length() > 0 ? replaceListItem("exposure_vdb", exposure, index) : storedExposures;
                antibandingVdb = antibanding.length() > 0 ? replaceListItem("antibanding_vdb", antibanding, index) : storedAntibandings;
            }
            else
            {
                // A new mode is appended to all five lists so they stay parallel: "day;moon" with
                // "city" becomes "day;moon;city".
                cameraModeVdb = storedCameraModes + ";" + cameraMode;
                sceneModeVdb = storedSceneModes + ";" + sceneMode;
                whiteBalanceVdb = storedWhiteBalances + ";" + whiteBalance;
                exposureVdb = storedExposures + ";" + exposure;
                antibandingVdb = storedAntibandings + ";" + antibanding;
            }
        }
        prefsEditor.putString("camera_mode_vdb", cameraModeVdb);
        prefsEditor.putString("scene_mode_vdb", sceneModeVdb);
        prefsEditor.putString("white_balance_vdb", whiteBalanceVdb);
        prefsEditor.putString("exposure_vdb", exposureVdb);
        prefsEditor.putString("antibanding_vdb", antibandingVdb);
        prefsEditor.commit();
        Map<String, String> cameraModeEventParams = new HashMap<String, String>();
        cameraModeEventParams.put("scene_mode", sceneMode);
        cameraModeEventParams.put("white_balance", whiteBalance);
        cameraModeEventParams.put("exposure", exposure);
        cameraModeEventParams.put("antibanding", antibanding);
        // The event name joins "cm_" to the mode and carries the raw arguments, including empty
        // ones.
        EventLogger.logEventWithParams("cm_" + cameraMode, cameraModeEventParams);
    }

    final String formatSpaceSummaryPixels(String value)
    {
        // Text that doesn't parse counts as 0 pixels.
        int number = FormatUtils.parseIntOr(value, 0);
        return resources.getQuantityString(QuantityStrings.pixels, number, number);
    }

    final String formatSpaceSummary(String file_path, int file_type, int number)
    {
        // Variant 7 shows the quota as a percentage of the volume's total megabytes.
        if(DRApp.appVariant == 7)
        {
            return FormatUtils.percentOf(number, FileManager.getTotalMegabytes(file_path)) + "%";
        }
        String ex = FormatUtils.formatFileSize(app.database.sumSize(file_path, file_type, "B"));
        // Megabytes become bytes through a long factor, so large quotas don't overflow int: 4096
        // MB gives 4,294,967,296 bytes. 500 MB gives 524,288,000.
        String tot = FormatUtils.formatFileSize(number * 1048576L);
        int free_space = FileManager.getAvailableMegabytes(file_path);
        // When free space is unknown (-1), the message shows only the quota and the space used.
        if (free_space == -1)
        {
            return (MessageFormat.format(this.getString(StringResources.space_used), tot, ex));
        }
        else
        {
            String rem = FormatUtils.formatFileSize(free_space * 1048576L);
            return (MessageFormat.format(this.getString(StringResources.space_free), tot, ex, rem));
        }
    }

    /**
     * Builds the numbered dialogs: 1, 2, 6 and 7 are error notices with OK, while 3, 4 and 5 ask
     * yes or no with listeners that carry on the storage change. The empty message makes the
     * dialog create its message view, so onPrepareDialog can set the text later. Unknown ids
     * return null.
     */
    @Override
    public Dialog onCreateDialog(int id)
    {
        AlertDialog.Builder builder;
        switch (id)
        {
            case 1:
            case 2:
            case 6:
            case 7:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(StringResources.Error);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton(StringResources.OK, null);
                builder.setMessage("");
                return builder.create();
            case 3:
                builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setPositiveButton(StringResources.Yes, new OwnFolderRetryListener(this));
                builder.setNegativeButton(StringResources.No, new ApplySettingsListener(this));
                builder.setMessage("");
                return builder.create();
            case 4:
            case 5:
                builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setPositiveButton(StringResources.Yes, new FolderErrorListener(this));
                builder.setNegativeButton(StringResources.No, new ApplyDefaultsListener(this));
                builder.setMessage("");
                return builder.create();
        }
        return null;
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog)
    {
        // Called before each display of a numbered dialog, so the message always matches the id.
        AlertDialog builder = (AlertDialog) dialog;
        switch (id)
        {
            case 1:
                builder.setMessage(getText(StringResources.Invalid_number));
                break;
            case 2:
                builder.setMessage(getText(StringResources.Invalid_folder));
                break;
            case 3:
                builder.setMessage(getText(StringResources.Reuse_folder));
                break;
            case 4:
                builder.setMessage(getText(StringResources.Empty_db_folder));
                break;
            case 5:
                builder.setMessage(getText(StringResources.Empty_reuse_folder));
                break;
            case 6:
                builder.setMessage(getText(StringResources.Short_time));
                break;
            case 7:
                builder.setMessage(getText(StringResources.Empty_value));
                break;
        }
    }

    @Override
    public void onDestroy()
    {
        // The ad is destroyed before super.onDestroy, and the billing helper is released and
        // cleared after it.
        if (adView != null)
        {
            adView.destroy();
        }
        super.onDestroy();
        if (billingHelper != null)
        {
            billingHelper.dispose();
        }
        billingHelper = null;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        AppUtil.log("Preferences onNewIntent");
        // Intents in the browsable category are passed to CloudRail as an authentication response.
        if (intent.getCategories() != null && intent.getCategories().contains(Intent.CATEGORY_BROWSABLE)) {
            CloudRail.setAuthenticationResponse(intent);
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onPause()
    {
        if (adView != null)
        {
            adView.pause();
        }
        // Compared with the snapshot taken in onResume; if either allowed network changed, the
        // upload check is scheduled again.
        super.onPause();

        /* reschedule uploads if the allowed networks changed */
        String tempVideoUploadNetwork = prefs.getString("video_upload_network", Voyager.uploadVideoNetworkDefault);
        String tempPhotoUploadNetwork = prefs.getString("photo_upload_network", Voyager.uploadPhotoNetworkDefault);
        if (!tempVideoUploadNetwork.equals(videoUploadNetwork)
                || !tempPhotoUploadNetwork.equals(photoUploadNetwork))
        {
            UploadScheduler.scheduleUploadCheck();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (adView != null)
        {
            adView.resume();
        }

        // Re-run on every resume when those lists exist, so their summaries follow
        // DRApp.uploadDest at that moment.
        if(findPreference("video_upload_dest") != null)
            setupListPrefValues("video_upload_dest", Voyager.uploadDestDefault, DRApp.uploadDest);
        if(findPreference("photo_upload_dest") != null)
            setupListPrefValues("photo_upload_dest", Voyager.uploadDestDefault, DRApp.uploadDest);

        // Snapshot for onPause to compare against.
        videoUploadNetwork = prefs.getString("video_upload_network", Voyager.uploadVideoNetworkDefault);
        photoUploadNetwork = prefs.getString("photo_upload_network", Voyager.uploadPhotoNetworkDefault);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        AppUtil.log("Preferences onStart");
        // The background service, when running, is told the screen started; app.screenStarted
        // stays true until onStop.
        BckgrService service = app.backgroundService;
        if(service != null)
        {
            service.activityStarted();
        }
        app.screenStarted = true;

        // A new billing helper is created on every start. A BillingException2 during the setup
        // leaves the field null, which onDestroy accepts.
        billingHelper = new BillingHelper(this, DRApp.publicKey);
        try
        {
            billingHelper.startSetup(new InventoryQueryListener(this));
        }
        catch (BillingException2 e)
        {
            billingHelper = null;
        }

        // Ads load only when "show_ads" isn't turned off and the device is online.
        boolean show_ads = prefs.getBoolean("show_ads", true);

        if (show_ads && UploadHelper.isOnline(true))
        {
            RelativeLayout adLayout = (RelativeLayout) findViewById(ViewIds.ad_layout);
            adLayout.setVisibility(View.VISIBLE);

            adView = AdUtils.createBannerAd(this, "ca-app-pub-0000000000000000/0000000000");
            adLayout.addView(adView);

            adView.loadAd(AdUtils.createAdRequest(app.latitude, app.longitude));

            /* an interstitial is loaded on every 7th visit */
            int num_adview = prefs.getInt("adspace_prefout_nr", 1);
            if(num_adview < 7)
            {
                prefsEditor.putInt("adspace_prefout_nr", num_adview +1).commit();
            }
            else
            {
                prefsEditor.putInt("adspace_prefout_nr", 1).commit();

                if (prefs.getInt("adspace_prefout_network", 0) == 0)
                {
                    interstitialShown = false;

                    interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
                    interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
                    interstitialAd.setAdListener(new InterstitialAdListener(this));
                    interstitialAd.loadAd(AdUtils.createAdRequest(app.latitude, app.longitude));
                }
            }
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        AppUtil.log("Preferences onStop");
        // The service is told only when app.screenStarted is already false at this point; the flag
        // is then cleared.
        if(!app.screenStarted && app.backgroundService != null)
        {
            app.backgroundService.activityStopped();
        }
        app.screenStarted = false;

        /* log the current preferences for analytics */

        Map<String, String> prefParams = new HashMap<String, String>();
        prefParams.put("gps_method", "" + prefs.getString("gps_method", Voyager.gpsMethodDefault));
        prefParams.put("orientation", prefs.getString("orientation", Voyager.orientationDefault));
        prefParams.put("capture_sound", "" + prefs.getInt("capture_sound", Voyager.captureSoundDefault));
        prefParams.put("brightness", "" + prefs.getInt("brightness", Voyager.brightnessDefault));
        prefParams.put("location", "" + prefs.getBoolean("location", Voyager.locationDefault));
        prefParams.put("ovrl_subtitles", "" + prefs.getBoolean("ovrl_subtitles", Voyager.subtitlesDefault));
        prefParams.put("card_path", prefs.getString("card_path", Voyager.cardPathDefault));
        prefParams.put("create_subfolder", ""+prefs.getBoolean("create_subfolder", Voyager.createSubfolderDefault));
        prefParams.put("card_space", "" + prefs.getInt("storage_space_video", Voyager.storageSpaceVideoDefault));
        prefParams.put("taldevio_visib", prefs.getString("taldevio_visib", Voyager.visibDefault));
        EventLogger.logEventWithParams("preferences3", prefParams);

        // The overheat event records the threshold, the stop, GPS and pause flags and the quality
        // choice.
        Map<String, String> prefOverheatParams = new HashMap<String, String>();
        prefOverheatParams.put("battery_temp", "" + prefs.getInt("overheat_battery_temp", Voyager.overheatBatteryTempDefault));
        prefOverheatParams.put("stop", "" + prefs.getBoolean("overheat_stop", Voyager.overheatStopDefault));
        prefOverheatParams.put("gps", "" + prefs.getBoolean("overheat_gps", Voyager.overheatGpsDefault));
        prefOverheatParams.put("pause", "" + prefs.getBoolean("overheat_pause", Voyager.overheatPauseDefault));
        prefOverheatParams.put("quality", prefs.getString("overheat_quality", Voyager.overheatQualityDefault));
        EventLogger.logEventWithParams("preferences_overheat", prefOverheatParams);

        // The display event covers the on-screen and recorded overlay settings.
        Map<String, String> prefDisplayParams = new HashMap<String, String>();
        prefDisplayParams.put("screen_speed", prefs.getString("screen_speed", Voyager.screenSpeedDefault));
        prefDisplayParams.put("screen_elev", prefs.getString("screen_elev", Voyager.screenElevDefault));
        prefDisplayParams.put("screen_gps", prefs.getString("screen_gps", Voyager.screenGpsDefault));
        prefDisplayParams.put("screen_viewfinder", "" + prefs.getBoolean("screen_viewfinder", Voyager.screenViewfinderDefault));
        prefDisplayParams.put("screen_transparency", "" + prefs.getInt("screen_transparency", Voyager.screenTransparencyDefault));
        prefDisplayParams.put("video_speed", prefs.getString("video_speed", Voyager.videoSpeedDefault));
        prefDisplayParams.put("video_elev", prefs.getString("video_elev", Voyager.defaultVideoElev));
        prefDisplayParams.put("video_gps", prefs.getString("video_gps", Voyager.defaultVideoGps));
        prefDisplayParams.put("photo_elev", prefs.getString("photo_elev", Voyager.photoElevDefault));
        prefDisplayParams.put("photo_gps", prefs.getString("photo_gps", Voyager.photoGpsDefault));
        EventLogger.logEventWithParams("preferences_display", prefDisplayParams);

        // The background event covers the master switch, six of the eight flags, the group and the
        // size.
        Map<String, String> prefBckgrParams = new HashMap<String, String>();
        prefBckgrParams.put("background_op", "" + prefs.getBoolean("background_op", Voyager.backgroundOpDefault));
        prefBckgrParams.put("bckgr_video", "" + prefs.getBoolean("bckgr_video", Voyager.bckgrVideoDefault));
        prefBckgrParams.put("bckgr_mic", "" + prefs.getBoolean("bckgr_mic", Voyager.bckgrMicDefault));
        prefBckgrParams.put("bckgr_rescue", "" + prefs.getBoolean("bckgr_rescue", Voyager.bckgrRescueDefault));
        prefBckgrParams.put("bckgr_photo", "" + prefs.getBoolean("bckgr_photo", Voyager.bckgrPhotoDefault));
        prefBckgrParams.put("bckgr_exit", "" + prefs.getBoolean("bckgr_exit", Voyager.bckgrExitDefault));
        prefBckgrParams.put("bckgr_move", "" + prefs.getBoolean("bckgr_move", Voyager.bckgrMoveDefault));
        prefBckgrParams.put("bckgr_group", prefs.getString("bckgr_group", Voyager.bckgrGroupDefault));
        prefBckgrParams.put("bckgr_size", prefs.getString("bckgr_size", Voyager.defaultScreenSize));
        EventLogger.logEventWithParams("preferences_bckgr", prefBckgrParams);

        // The auto event covers the automatic start, stop, pause and resume settings.
        Map<String, String> prefAutoParams = new HashMap<String, String>();
        prefAutoParams.put("auto_dock", "" + prefs.getBoolean("auto_dock", Voyager.autoDockDefault));
        prefAutoParams.put("auto_start_power", prefs.getString("auto_start_power", Voyager.autoStartPowerDefault));
        prefAutoParams.put("auto_start_bckgr", "" + prefs.getBoolean("auto_start_bckgr", Voyager.autoStartBckgrDefault));
        prefAutoParams.put("auto_start_video", "" + prefs.getBoolean("auto_start_video", Voyager.autoStartVideoDefault));
        prefAutoParams.put("auto_start_photo", "" + prefs.getBoolean("auto_start_photo", Voyager.autoStartPhotoDefault));
        prefAutoParams.put("auto_stop_power", prefs.getString("auto_stop_power", Voyager.autoStopPowerDefault));
        prefAutoParams.put("auto_stop_battery", prefs.getString("auto_stop_battery", Voyager.autoStopBatteryDefault));
        prefAutoParams.put("auto_pause_power", prefs.getString("auto_pause_power", Voyager.autoPausePowerDefault));
        prefAutoParams.put("auto_pause_battery", prefs.getString("auto_pause_battery", Voyager.autoPauseBatteryDefault));
        prefAutoParams.put("auto_resume_video", "" + prefs.getBoolean("auto_resume_video", Voyager.autoResumeVideoDefault));
        EventLogger.logEventWithParams("preferences_auto", prefAutoParams);

        // The storage event covers the folder, the subfolder flag and the video and photo quotas.
        Map<String, String> prefStorageParams = new HashMap<String, String>();
        prefStorageParams.put("card_path", prefs.getString("card_path", Voyager.cardPathDefault));
        prefStorageParams.put("create_subfolder", "" + prefs.getBoolean("create_subfolder", Voyager.createSubfolderDefault));
        prefStorageParams.put("storage_limit_video", prefs.getString("storage_limit_video", Voyager.cleanupVideoDefault));
        prefStorageParams.put("storage_space_video", "" + prefs.getInt("storage_space_video", Voyager.storageSpaceVideoDefault));
        prefStorageParams.put("storage_duration_video", prefs.getString("storage_duration_video", Voyager.defaultVideoLimit));
        prefStorageParams.put("delete_old_video", "" + prefs.getBoolean("delete_old_video", Voyager.deleteOldVideoDefault));
        prefStorageParams.put("storage_limit_photo", prefs.getString("storage_limit_photo", Voyager.cleanupPhotoDefault));
        prefStorageParams.put("storage_space_photo", "" + prefs.getInt("storage_space_photo", Voyager.storageSpacePhotoDefault));
        prefStorageParams.put("storage_number_photo", prefs.getString("storage_number_photo", Voyager.defaultRecordLimit));
        prefStorageParams.put("delete_old_photo", "" + prefs.getBoolean("delete_old_photo", Voyager.deleteOldPhotoDefault));
        EventLogger.logEventWithParams("preferences_storage", prefStorageParams);
    }
}
