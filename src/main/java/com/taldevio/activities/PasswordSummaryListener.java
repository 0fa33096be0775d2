/*
 * Checks and displays a password-style text preference. Blank input opens Preferences dialog 7 and
 * rejects the change. Otherwise the summary shows the value either as plain text or with each
 * character replaced by an asterisk.
 */
package com.taldevio.activities;

import android.preference.EditTextPreference;
import android.preference.Preference;

class PasswordSummaryListener implements Preference.OnPreferenceChangeListener {
    final Preferences preferences;
    final boolean showPlain;

    PasswordSummaryListener(Preferences preferences, boolean showPlain) {
        this.preferences = preferences;
        this.showPlain = showPlain;
    }

    @Override
    // android.preference.Preference.OnPreferenceChangeListener
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        String val = newValue.toString();
        // Input of only whitespace counts as blank, since "  " trims to length zero; returning
        // false keeps the old value.
        if (val.trim().length() == 0) {
            this.preferences.showDialog(7);
            return false;
        }
        EditTextPreference etp = (EditTextPreference) pref;
        if (this.showPlain) {
            etp.setSummary(val);
        } else {
            // For example, "pass" is shown as "****".
            etp.setSummary(val.replaceAll(".", "*"));
        }
        return true;
    }
}
