/*
 * Handles a change to the scene mode of one camera mode profile. It stores the value in the shared
 * working map on Preferences, publishes that map in the app-wide table under this listener's key
 * and saves the profile. It then shows the matching label and records the value through
 * saveCameraModeVdb.
 */
package com.taldevio.activities;

import android.preference.ListPreference;
import android.preference.Preference;

class SceneModeChangeListener implements Preference.OnPreferenceChangeListener {
    final String key;
    final Preferences preferences;
    final String[] labels;

    SceneModeChangeListener(Preferences preferences, String key, String[] labels) {
        this.preferences = preferences;
        this.key = key;
        this.labels = labels;
    }

    @Override
    // android.preference.Preference.OnPreferenceChangeListener
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        String val = newValue.toString();
        this.preferences.cameraModeParams.put("scene_mode", val);
        this.preferences.app.cameraModeParams.put(this.key, this.preferences.cameraModeParams);
        this.preferences.saveCameraModeProfile(this.key);
        ListPreference lp = (ListPreference) pref;
        // The new value must be among the list's entry values, with labels in the same order; an
        // unknown value gives -1.
        int idx = lp.findIndexOfValue(val);
        lp.setSummary(this.labels[idx]);
        // Scene mode takes the first of the four value slots, and the other three are passed as
        // empty strings.
        this.preferences.saveCameraModeVdb(this.key, val, "", "", "");
        lp.setValue(val);
        // Returning false keeps the list from storing the value again, because setValue above
        // already did so after the profile was saved.
        return false;
    }
}
