/*
 * Entry screen that requests the app's runtime permissions and then routes to the next screen.
 * That screen is camera selection for variant 1 when no camera has been chosen, an intro page on
 * first runs, or the main Voyager activity. onResume requests any missing permissions and goes
 * straight on when all are granted. Otherwise onRequestPermissionsResult logs the refused ones and
 * continues anyway, setting a flag so the onResume that follows the permission dialog does not ask
 * again. onStart and onStop also notify the background service through the screenStarted flag
 * shared on DRApp.
 */
package com.taldevio.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.text.util.Linkify;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldevio.lib.DRApp;
import com.taldevio.lib.R;
import com.taldevio.lib.StringResources;
import com.taldevio.services.BckgrService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import app.util.AppUtil;

public class IntroActivity extends AppCompatActivity {
    /**
     * Permissions checked on every resume; any refused ones are requested together under request
     * code 10.
     */
    private String[] permissions;
    private DRApp app;
    /**
     * Set after a permission result so that the following onResume skips a second request and a
     * second call to showNextScreen.
     */
    private boolean permissionResultHandled;

    public IntroActivity() {
        this.permissions = new String[]{ Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION,  Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

    /**
     * Stores the hideintro flag that showNextScreen reads, so later launches skip the intro page;
     * commit writes synchronously.
     */
    public static void setIntroHidden() {
        PreferenceManager.getDefaultSharedPreferences(DRApp.getAppContext()).edit()
                .putBoolean("hideintro", true).commit();
    }

    /**
     * Returns true only when every permission is already granted. Otherwise it sends one request
     * for the missing ones and returns false. Any result other than PERMISSION_GRANTED counts as
     * missing.
     */
    private boolean requestPermissionsIfNeeded() {
        List<String> permissionsToBeRequested = new ArrayList();
        for (String perm : this.permissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                permissionsToBeRequested.add(perm);
            }
        }
        if (!permissionsToBeRequested.isEmpty()) {
            AppUtil.logPlain("requesting permissions");
            // Request code 10 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissionsToBeRequested.toArray(new String[permissionsToBeRequested.size()]), 10);
            return false;
        }
        return true;
    }

    private void showNextScreen() {
        boolean newInstall = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Variant 1 with no camera_back preference yet goes to camera selection first and returns,
        // so the intro check below does not run.
        if (DRApp.appVariant == 1 && !prefs.contains("camera_back")) {
            startActivity(new Intent(this, CameraSelection.class));
            finish();
            return;
        }
        // The intro shows only when hideintro is unset and camera_back is true or absent; for
        // example, camera_back false skips straight to Voyager.
        if (!prefs.getBoolean("hideintro", false) && prefs.getBoolean("camera_back", true)) {
            newInstall = true;
        }
        if (newInstall) {
            setContentView(R.layout.activity_intro);
            TextView tv = (TextView) findViewById(R.id.tv_content);
            tv.setText(MessageFormat.format(getString(StringResources.Intro_text), "https://www.dashcam-app.example/stats.php"));

            try {
                // A NullPointerException thrown while linkifying is caught and printed so the
                // intro still displays.
                Linkify.addLinks(tv, Linkify.WEB_URLS);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }

            TextView loading = (TextView) findViewById(R.id.tv_loading);
            CheckBox cbNotShow = (CheckBox) findViewById(R.id.cb_notshow);
            ((Button) findViewById(R.id.btn_continue)).setOnClickListener(new IntroStartClickListener(this, loading, cbNotShow));
            // The intro stays on screen, and IntroStartClickListener handles leaving it, using the
            // loading label and the do-not-show checkbox.
            return;
        }
        startActivity(new Intent(this, Voyager.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the application object that onStart and onStop use for the service and the
        // screenStarted flag.
        this.app = (DRApp) getApplication();
        this.app.configureForPackage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 10 is inspected, but the flag and the navigation below run for any
        // code.
        if (requestCode == 10) {
            int i;
            String notChecked = "";
            // permissions and grantResults are parallel arrays, and each refused entry adds its
            // name and a comma; for example, two refusals give "android.permission.CAMERA,
            // android.permission.RECORD_AUDIO, ".
            for (i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    notChecked = notChecked + permissions[i] + ", ";
                }
            }
            // An empty string means every requested permission was granted; navigation goes ahead
            // either way.
            if (notChecked.equals("")) {
                AppUtil.logPlain("all permissions granted");
            } else {
                AppUtil.logPlain("not granted permissions: " + notChecked);
            }
        }
        this.permissionResultHandled = true;
        showNextScreen();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is consumed once, so a later resume checks permissions again.
        if (this.permissionResultHandled) {
            this.permissionResultHandled = false;
            return;
        }
        if (requestPermissionsIfNeeded()) {
            showNextScreen();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        BckgrService bs = this.app.backgroundService;
        // The service is notified only when one is running.
        if (bs != null) {
            bs.activityStarted();
        }
        // onStop checks this flag, so activityStopped runs only if the flag was cleared between start
        // and stop.
        this.app.screenStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!this.app.screenStarted) {
            BckgrService bs = this.app.backgroundService;
            if (bs != null) {
                bs.activityStopped();
            }
        }
        this.app.screenStarted = false;
    }
}
