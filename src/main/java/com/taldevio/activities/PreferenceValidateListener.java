package com.taldevio.activities;

import android.preference.Preference;

import app.util.FormatUtils;

class PreferenceValidateListener implements Preference.OnPreferenceChangeListener {
    final Preferences preferences;

    PreferenceValidateListener(Preferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Accepts one to four trimmed characters that parseIntOr maps to a non-zero int. Anything else
     * shows dialog 1 and rejects.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String sval = newValue.toString();
        int len = sval.trim().length();
        if (len == 0 || len > 4) {
            this.preferences.showDialog(1);
            return false;
        }
        if (FormatUtils.parseIntOr(sval, 0) != 0) {
            preference.setSummary(this.preferences.formatSpaceSummaryPixels(sval));
            return true;
        }
        this.preferences.showDialog(1);
        return false;
    }
}
