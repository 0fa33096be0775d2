/*
 * Keeps a list preference's summary showing the label of the chosen value; labels are indexed in
 * the same order as the list's entry values.
 */
package com.taldevio.activities;

import android.preference.ListPreference;
import android.preference.Preference;

class ListSummaryListener implements Preference.OnPreferenceChangeListener {
    final String[] labels;
    final Preferences preferences;

    ListSummaryListener(Preferences preferences, String[] labels) {
        this.preferences = preferences;
        this.labels = labels;
    }

    @Override
    // android.preference.Preference.OnPreferenceChangeListener
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        ListPreference lp = (ListPreference) pref;
        int i = lp.findIndexOfValue(newValue.toString());
        lp.setSummary(this.labels[i]);
        // Returning true lets the list store the value itself.
        return true;
    }
}
