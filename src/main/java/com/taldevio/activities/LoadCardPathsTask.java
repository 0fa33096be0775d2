package com.taldevio.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.taldevio.lib.DRApp;

import app.util.AppUtil;
import app.util.FileManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Builds the candidate storage path list off the UI thread. It then stores the list and resets the
 * selection to the default path.
 */
class LoadCardPathsTask extends AsyncTask<Void, Void, Void> {
    private final Preferences preferences;
    private final ProgressDialog progressDialog;

    LoadCardPathsTask(Preferences preferences, ProgressDialog progressDialog) {
        this.preferences = preferences;
        this.progressDialog = progressDialog;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The list always starts with the default. Others are appended as ";" + path, so one extra
        // card gives "default;extra".
        this.preferences.cardPathVals = Voyager.cardPathDefault;
        this.preferences.cardUriVals = "";
        File[] mediaDirs = FileManager.getExternalFilesDirs(this.preferences, (String) null);
        // A null array falls back to scanning mount points. Null entries inside the array are
        // skipped.
        if (mediaDirs != null) {
            for (int i = 0; i < mediaDirs.length; i++) {
                if (mediaDirs[i] != null) {
                    String path = mediaDirs[i].getAbsolutePath();
                    // Skips the default so it is not listed twice.
                    if (!path.equals(Voyager.cardPathDefault)) {
                        this.preferences.cardPathVals = this.preferences.cardPathVals + ";" + path;
                    }
                }
            }
        } else {
            ArrayList<String> mountedPaths = this.preferences.getMountPoints();
            for (int i2 = 0; i2 < mountedPaths.size(); i2++) {
                // Fallback entries are the mount point plus the storage folder.
                String mPath = mountedPaths.get(i2) + DRApp.storageFolder;
                if (!mPath.equals(Voyager.cardPathDefault)) {
                    this.preferences.cardPathVals = this.preferences.cardPathVals + ";" + mPath;
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        AppUtil.log("card paths: " + this.preferences.cardPathVals);
        // Cancelling can throw if the dialog is no longer attached. It is ignored so the results
        // are still applied.
        try {
            if (this.progressDialog != null) {
                this.progressDialog.cancel();
            }
        } catch (IllegalArgumentException e) {
        }
        // Stores the list and selects the default path with no picked URI.
        this.preferences.setCardPathPrefs(Voyager.cardPathDefault, this.preferences.cardPathVals, "", this.preferences.cardUriVals);
        this.preferences.selectedCardPath = Voyager.cardPathDefault;
        this.preferences.pickedStorageUri = "";
        this.preferences.applyCardPath();
    }
}
