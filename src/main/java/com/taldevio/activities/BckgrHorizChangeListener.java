package com.taldevio.activities;

import android.preference.ListPreference;
import android.preference.Preference;

class BckgrHorizChangeListener implements Preference.OnPreferenceChangeListener {
    private final Preferences preferences;
    private final CharSequence[] summaries;

    BckgrHorizChangeListener(Preferences preferences, CharSequence[] summaries) {
        this.preferences = preferences;
        this.summaries = summaries;
    }

    /**
     * Summaries must be indexed like the entry values. A value not in the list gives index -1 and
     * an out-of-bounds exception.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        ListPreference listPref = (ListPreference) preference;
        String value = newValue.toString();
        listPref.setSummary(this.summaries[listPref.findIndexOfValue(value)]);
        // Horizontal distance is editable only while "specific" is chosen.
        if (value.equals("specific")) {
            this.preferences.horizDistPref.setEnabled(true);
        } else {
            this.preferences.horizDistPref.setEnabled(false);
        }
        return true;
    }
}
