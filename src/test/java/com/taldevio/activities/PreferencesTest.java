/*
 * Opens the Preferences activity after setUp has run CameraDevice on the application and done the
 * package configuration and camera-mode parameters. Helpers read summaries, feed changes through
 * each entry's change listener as the framework does, click entries and press dialog buttons.
 * Another helper polls preferences for values written off the main thread. The tests cover the
 * groups and default summaries, input checks and dependent enabling, and custom resolution and
 * frame rates. They also cover per-mode camera parameters, background options, the storage path,
 * cloud login and logout, credit sync with a local server, and rescheduling the upload check on
 * leaving.
 */
package com.taldevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;

import androidx.work.WorkManager;

import com.taldevio.lib.DRApp;
import com.taldevio.lib.StringResources;
import com.taldevio.lib.ViewIds;
import com.taldevio.run.CameraDevice;
import com.taldevio.stub.VendorServer;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen, opened as Voyager's settings menu opens it. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /**
     * Gives each test a fresh directory, removed afterwards, for the storage card folder and the
     * server's data.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final DRApp app = (DRApp) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Set by open() or directly by a test; every helper that looks up entries reads it, so the
     * screen must be opened first.
     */
    private Preferences screen;

    @Before
    public void setUp() {
        new CameraDevice().accept(app);
        // what the main screen has set up when its settings menu is used
        app.configureForPackage();
        app.buildCameraModeParams();
    }

    private Preferences open() {
        screen = Robolectric.buildActivity(Preferences.class).setup().get();
        return screen;
    }

    private String summary(String key) {
        // String.valueOf turns a null summary into the text "null" instead of throwing, so a
        // missing summary fails the equals check rather than crashing.
        return String.valueOf(screen.findPreference(key).getSummary());
    }

    /** As the framework stores a change the user makes: only when the entry's listener accepts it. */
    private boolean change(String key, Object value) {
        Preference pref = screen.findPreference(key);
        Preference.OnPreferenceChangeListener listener = pref.getOnPreferenceChangeListener();
        // A false return means the entry refused the value; nothing is stored and the caller sees
        // false.
        if (listener != null && !listener.onPreferenceChange(pref, value)) {
            return false;
        }
        // Only list, edit-text and checkbox entries are handled; any other kind reaches the
        // checkbox cast and throws ClassCastException.
        if (pref instanceof ListPreference) {
            ((ListPreference) pref).setValue((String) value);
        } else if (pref instanceof EditTextPreference) {
            ((EditTextPreference) pref).setText((String) value);
        } else {
            ((CheckBoxPreference) pref).setChecked((Boolean) value);
        }
        return true;
    }

    private void click(String key) {
        Preference pref = screen.findPreference(key);
        // An entry without a click listener would throw NullPointerException here; idling
        // afterwards runs what the click posted, such as a dialog.
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        // ShadowDialog keeps the most recently shown dialog, so this is whichever one the last
        // action opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    private void waitFor(String key, String value) throws InterruptedException {
        // Polls every 10 ms for up to 500 rounds, about five seconds, idling each time so results
        // posted from background threads land; the final assert reports the last value seen.
        for (int i = 0; i < 500 && !value.equals(prefs.getString(key, null)); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(value, prefs.getString(key, null));
    }

    @Test
    public void opensWithEveryGroupAndItsSummaries() {
        open();

        assertFalse(screen.isFinishing());
        for (String group : new String[] {"general", "video", "video_upload", "photo", "photo_upload", "background",
                "overlays", "server"}) {
            // The group key is the failure message, so a missing group is named in the report.
            assertNotNull(group, screen.findPreference(group));
        }
        assertNull(screen.findPreference("navitrex"));
        assertEquals("Ask", summary("back_btn"));
        assertEquals("Not set", summary("overheat_battery_temp"));
        assertEquals("Automatic", summary("camera_mode"));
        assertEquals("120 seconds", summary("video_length"));
        // The photo frequency summary appends a warning string resource in parentheses to the
        // 60-second value.
        assertEquals("60 seconds (" + screen.getText(StringResources.photo_freq_warning) + ")", summary("photo_freq"));
        assertEquals("Wi-Fi and mobile data, no roaming", summary("video_upload_network"));
        assertEquals("Right", summary("bckgr_horiz"));
        assertEquals("Storage space", summary("storage_limit_video"));
        assertEquals("Log in", summary("google_drive"));
        assertEquals("0 (tap to update)", summary("ovrl_credits"));
    }

    @Test
    public void inputsAreCheckedAndSummariesFollow() {
        open();

        assertFalse(change("video_length", "abc"));
        // The refusal explains itself in the latest dialog.
        assertEquals("Please enter a valid number.", shadowOf(dialog()).getMessage().toString());
        assertTrue(change("video_length", "45"));
        assertEquals("45 seconds", summary("video_length"));
        assertEquals("45", prefs.getString("video_length", null));

        assertFalse(change("video_file_size", "big"));
        // The refused size leaves the earlier summary, 250 MB, in place.
        assertEquals("250 MB", summary("video_file_size"));

        assertTrue(change("storage_limit_video", "duration"));
        assertEquals("Duration", summary("storage_limit_video"));
        // With the duration limit chosen, the space entry is disabled and the duration entry
        // enabled.
        assertFalse(screen.findPreference("storage_space_video").isEnabled());
        assertTrue(screen.findPreference("storage_duration_video").isEnabled());
    }

    @Test
    public void customVideoQualityTakesACustomResolution() {
        open();

        assertFalse(screen.findPreference("video_res").isEnabled());
        // With video_quality set to -1, video_res becomes enabled.
        assertTrue(change("video_quality", "-1"));
        assertTrue(screen.findPreference("video_res").isEnabled());

        // Choosing custom is refused as a value and opens a width and height dialog instead;
        // confirming that dialog writes the resolution itself.
        assertFalse(change("video_res", "custom"));
        ((EditText) dialog().findViewById(ViewIds.et_width)).setText("720");
        ((EditText) dialog().findViewById(ViewIds.et_height)).setText("1000");
        press(DialogInterface.BUTTON_POSITIVE);

        // Width 720 and height 1000 come back as 1000x720, in the setting, in custom_res_vals and
        // in the summary.
        assertEquals("1000x720", prefs.getString("video_res", null));
        assertEquals("1000x720", prefs.getString("custom_res_vals", null));
        assertEquals("1000x720", summary("video_res"));

        // custom framerates entered one after the other in the same visit are all kept
        for (String fps : new String[] {"24", "48"}) {
            assertFalse(change("video_framerate", "custom"));
            ((EditText) dialog().findViewById(ViewIds.editable_text)).setText(fps);
            press(DialogInterface.BUTTON_POSITIVE);
        }
        // Both frame rates end up in custom_fps_vals, joined by a semicolon in the order entered.
        assertEquals("24;48", prefs.getString("custom_fps_vals", null));
    }

    @Test
    public void cameraModeParametersAreSavedForTheirMode() {
        // Scene values and labels are semicolon lists seeded before opening, so the scene entry
        // has auto and night to offer.
        prefs.edit().putString("scene_vals", "auto;night").putString("scene_entries", "Auto;Night").commit();
        open();

        assertFalse(screen.findPreference("scene_mode").isEnabled());
        // Scene mode starts disabled under the automatic camera mode and is enabled once moon is
        // chosen.
        assertTrue(change("camera_mode", "moon"));
        assertTrue(screen.findPreference("scene_mode").isEnabled());
        change("scene_mode", "night");

        assertEquals("Night", summary("scene_mode"));
        // The scene choice lands in a preferences file named after the mode, camera_mode_moon, and
        // in the default preferences under keys ending in _vdb, next to the mode itself.
        assertEquals("night", app.getSharedPreferences("camera_mode_moon", 0).getString("scene_mode", null));
        assertEquals("moon", prefs.getString("camera_mode_vdb", null));
        assertEquals("night", prefs.getString("scene_mode_vdb", null));
    }

    @Test
    public void backgroundButtonsFollowTheirCheckboxes() {
        // Background operation is on with the microphone as the only checked source and a specific
        // horizontal position, so the size and distance entries start enabled.
        prefs.edit().putBoolean("background_op", true).putBoolean("bckgr_video", false).putBoolean("bckgr_mic", true)
                .putBoolean("bckgr_rescue", false).putBoolean("bckgr_photo", false).putBoolean("bckgr_exit", false)
                .putBoolean("bckgr_viewfinder", false).putBoolean("bckgr_speed", false).putBoolean("bckgr_move", false)
                .putString("bckgr_horiz", "specific").commit();
        open();

        assertTrue(screen.findPreference("bckgr_size").isEnabled());
        assertTrue(screen.findPreference("bckgr_horiz_dist").isEnabled());
        // 12345 is refused as a distance; 8 is accepted and summarized in pixels.
        assertFalse(change("bckgr_vert_dist", "12345"));
        assertTrue(change("bckgr_vert_dist", "8"));
        assertEquals("8 pixels", summary("bckgr_vert_dist"));

        // The size entry follows the checkboxes: with the microphone off and every other source
        // off it is disabled, and turning rescue on enables it again.
        change("bckgr_mic", false);
        assertFalse(screen.findPreference("bckgr_size").isEnabled());
        change("bckgr_rescue", true);
        assertTrue(screen.findPreference("bckgr_size").isEnabled());

        // Turning background operation off disables its dependent entries, here rescue and auto
        // start.
        change("background_op", false);
        assertFalse(screen.findPreference("bckgr_rescue").isEnabled());
        assertFalse(screen.findPreference("auto_start_bckgr").isEnabled());
    }

    @Test
    public void storagePathIsChosenFromTheVolumesOrANewFolder() throws Exception {
        File card = folder.newFolder("card");
        // card_path_vals offers the default path and the temporary card folder, so item 1 below is
        // the card.
        prefs.edit().putString("card_path_vals", Voyager.cardPathDefault + ";" + card.getPath()).commit();
        open();

        click("card_path");
        shadowOf(dialog()).clickOnItem(1);
        idle();
        // The stored path is the chosen volume plus DRApp.storageFolder, and choosing it creates
        // that directory.
        String chosen = card.getPath() + DRApp.storageFolder;
        assertEquals(chosen, prefs.getString("card_path", null));
        assertEquals(chosen, summary("card_path"));
        assertTrue(new File(chosen).isDirectory());

        // no system folder picker on this device: the app's own folder browser
        shadowOf(app).checkActivities(true);
        // With checkActivities(true), starting an intent that no activity resolves throws
        // ActivityNotFoundException, as on a device without a folder picker.
        click("card_path");
        // The neutral button opens the folder browser, titled with the current path.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(chosen, String.valueOf(shadowOf(dialog()).getTitle()));
        press(DialogInterface.BUTTON_NEGATIVE);
        // Negative has moved the browser up to the card folder; positive then asks for a new
        // folder name.
        press(DialogInterface.BUTTON_POSITIVE);
        ((EditText) dialog().findViewById(ViewIds.editable_text)).setText("Trips");
        press(DialogInterface.BUTTON_POSITIVE);
        // The new Trips folder under the card, plus the storage folder, becomes the path.
        assertEquals(card.getPath() + "/Trips" + DRApp.storageFolder, prefs.getString("card_path", null));

        click("card_path");
        // The positive button of the path dialog returns the setting to Voyager.cardPathDefault;
        // the write arrives asynchronously, so waitFor polls for it.
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("card_path", Voyager.cardPathDefault);
    }

    @Test
    public void cloudAccountsLogInAndOut() throws Exception {
        open();

        // The first click logs in: the summary switches to Log out at once, while the stored auth
        // value is filled later, so the loop below polls without idling.
        click("google_drive");
        assertEquals("Log out", summary("google_drive"));
        for (int i = 0; i < 500 && prefs.getString("google_drive_auth", "").isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertFalse(prefs.getString("google_drive_auth", "").isEmpty());

        click("google_drive");
        // Logging out asks for confirmation first.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Log in", summary("google_drive"));
        waitFor("google_drive_auth", "");

        // the browser's sign-in redirect comes back to this screen
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(DRApp.oauthRedirectUri)).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity reads the manifest, so this checks the intent filter that catches the
        // redirect.
        assertEquals(Preferences.class.getName(), app.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
    }

    @Test
    public void serverAccountSyncsCreditsAndBuysMore() throws Exception {
        // A local server with one account holding 30 credits; its URL is stored before the screen
        // opens.
        VendorServer server = VendorServer.start(0, folder.newFolder("server"));
        try {
            server.addUser("ann", "secret", 30);
            prefs.edit().putString("taldevio_server_url", server.getUrl()).commit();
            open();
            assertTrue(change("taldevio_username", "ann"));
            assertTrue(change("taldevio_password", "secret"));
            // Password summaries show one asterisk per character: six for the first password,
            // three for pw1.
            assertEquals("******", summary("taldevio_password"));
            assertTrue(change("upload_server_password", "pw1"));
            assertEquals("***", summary("upload_server_password"));

            // Tapping credits fetches the balance from the server; the result is written off the
            // main thread, hence waitFor.
            click("ovrl_credits");
            waitFor("ovrl_credits", "30");
            assertEquals("30 (tap to update)", summary("ovrl_credits"));
        } finally {
            // The server is stopped before the purchase step, which only has to start the billing
            // activity.
            server.stop();
        }

        click("ovrl_buy_credits");
        // The purchase starts BillingActivity for a result, so it is read from the
        // started-for-result queue.
        Intent billing = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BillingActivity.class.getName(), billing.getComponent().getClassName());
    }

    @Test
    public void leavingReschedulesTheUploadCheckWhenTheNetworkSettingChanged() throws Exception {
        ActivityController<Preferences> controller = Robolectric.buildActivity(Preferences.class).setup();
        screen = controller.get();
        // A pause with no setting changed must schedule no upload check.
        controller.pause().resume();
        assertTrue(WorkManager.getInstance(app).getWorkInfosByTag("TAG_UPLOAD_CHECK").get().isEmpty());

        assertTrue(change("video_upload_network", "all"));
        controller.pause();
        // WorkManager enqueues asynchronously, so this polls for about five seconds at most.
        for (int i = 0; i < 500 && WorkManager.getInstance(app).getWorkInfosByTag("TAG_UPLOAD_CHECK").get().isEmpty(); i++) {
            Thread.sleep(10);
        }
        // Exactly one upload check is scheduled after the network setting changed.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosByTag("TAG_UPLOAD_CHECK").get().size());
    }
}
