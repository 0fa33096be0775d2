/*
 * Copies an edited text value into the summary of a given EditTextPreference, which need not be
 * the preference that changed. When masked is set, the characters are hidden.
 */
package com.taldevio.activities;

import android.preference.EditTextPreference;
import android.preference.Preference;

class MaskedSummaryListener implements Preference.OnPreferenceChangeListener {
    /**
     * When true, the summary shows one asterisk per character instead of the text.
     */
    final boolean masked;
    final Preferences preferences;
    final EditTextPreference summaryPref;

    MaskedSummaryListener(Preferences preferences, boolean masked, EditTextPreference summaryPref) {
        this.preferences = preferences;
        this.masked = masked;
        this.summaryPref = summaryPref;
    }

    @Override
    // android.preference.Preference.OnPreferenceChangeListener
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        String val = newValue.toString();
        if (this.masked) {
            // The regex dot matches any character except line terminators, so "abc" becomes "***"
            // while any newlines stay.
            val = val.replaceAll(".", "*");
        }
        this.summaryPref.setSummary(val);
        return true;
    }
}
