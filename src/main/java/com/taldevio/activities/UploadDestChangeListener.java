/*
 * Handles list choices for the upload destinations and the contacts SMS setting. For the video or
 * photo upload keys, choosing Google Drive or Dropbox with no stored auth token starts that
 * service's authorization through CloudManager and rejects the change. Any other choice updates
 * the summary and is accepted.
 */
package com.taldevio.activities;

import android.preference.ListPreference;
import android.preference.Preference;
import android.text.TextUtils;

import app.upload2.CloudManager;

class UploadDestChangeListener implements Preference.OnPreferenceChangeListener {
    final String key;
    final Preferences preferences;
    final String[] labels;

    UploadDestChangeListener(Preferences preferences, String key, String[] labels) {
        this.preferences = preferences;
        this.key = key;
        this.labels = labels;
    }

    @Override
    // android.preference.Preference.OnPreferenceChangeListener
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        CloudManager cvm;
        String val = newValue.toString();
        if (this.key.equals("video_upload_dest") || this.key.equals("photo_upload_dest")) {
            // TextUtils.isEmpty treats a missing token, returned here as null, the same as an
            // empty one.
            if (val.equals("google_drive") && TextUtils.isEmpty(this.preferences.prefs.getString("google_drive_auth", null))) {
                cvm = new CloudManager("google_drive");
                cvm.initAuth(this.key, val);
                // Returning false keeps the previous destination, and the key and chosen value are
                // handed to initAuth.
                return false;
            } else if (val.equals("dropbox") && TextUtils.isEmpty(this.preferences.prefs.getString("dropbox_auth", null))) {
                cvm = new CloudManager("dropbox");
                cvm.initAuth(this.key, val);
                return false;
            }
        }
        // Choosing map_text for video_contacts_sms also opens the contacts SMS dialog, and the
        // change is still accepted.
        if (this.key.equals("video_contacts_sms") && val.equals("map_text")) {
            this.preferences.showContactsSmsDialog(true);
        }
        ListPreference lp = (ListPreference) pref;
        int idx = lp.findIndexOfValue(val);
        // labels must follow the list's entry-value order, since the index comes from
        // findIndexOfValue.
        lp.setSummary(this.labels[idx]);
        return true;
    }
}
