/*
 * Reacts to choosing a camera mode in the settings list and updates the list's summary. For "auto"
 * it disables the five dependent camera preferences. For any other mode it loads that mode's saved
 * parameter map into Preferences.cameraModeParams, then asks Preferences to set up scene mode,
 * white balance, exposure, antibanding and a fallback preference. The per-setting change listeners
 * later write into that same working map, so it must be loaded before their preferences are set
 * up.
 */
package com.taldevio.activities;

import android.preference.ListPreference;
import android.preference.Preference;

class CameraModeChangeListener implements Preference.OnPreferenceChangeListener {
    final ListPreference fifthPref;
    final ListPreference firstPref;
    final ListPreference fourthPref;
    final Preferences preferences;
    /**
     * Labels for the mode list, indexed in the list's entry-value order.
     */
    final CharSequence[] summaries;
    final ListPreference thirdPref;
    final ListPreference secondPref;

    CameraModeChangeListener(Preferences preferences, CharSequence[] summaries, ListPreference firstPref, ListPreference secondPref, ListPreference thirdPref, ListPreference fourthPref, ListPreference fifthPref) {
        this.preferences = preferences;
        this.summaries = summaries;
        this.firstPref = firstPref;
        this.secondPref = secondPref;
        this.thirdPref = thirdPref;
        this.fourthPref = fourthPref;
        this.fifthPref = fifthPref;
    }

    @Override
    // android.preference.Preference.OnPreferenceChangeListener
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        ListPreference lp = (ListPreference) pref;
        int index = lp.findIndexOfValue(newValue.toString());
        // The index comes from the list's own entries; a value outside them gives -1.
        lp.setSummary(this.summaries[index]);
        String mode = newValue.toString();
        if (mode.equals("auto")) {
            this.preferences.disableCameraPrefs(this.firstPref, this.secondPref, this.thirdPref, this.fourthPref, this.fifthPref);
        } else {
            // Replaces the shared working map with the one stored for the selected mode before any
            // setup call runs.
            this.preferences.cameraModeParams = this.preferences.app.cameraModeParams.get(mode);
            this.preferences.setupSceneMode(this.firstPref, mode);
            this.preferences.setupWhiteBalance(this.secondPref, mode);
            this.preferences.setupExposure(this.thirdPref, mode);
            this.preferences.setupAntibanding(this.fourthPref, mode);
            this.preferences.setupCameraModeFallback(this.fifthPref);
        }
        // Returning true lets the list store the mode itself, unlike the per-setting listeners,
        // which return false and call setValue by hand.
        return true;
    }
}
