/*
 * On a privacy toggle, passes the new checked state and the current overheat-stop state to
 * Preferences.updateOverheatEnabled, then accepts the change.
 */
package com.taldevio.activities;

import android.preference.Preference;

class PrivacyChangeListener implements Preference.OnPreferenceChangeListener {
    final Preferences preferences;

    PrivacyChangeListener(Preferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue is cast to Boolean, so this listener fits only a two-state preference.
        this.preferences.updateOverheatEnabled(true, this.preferences.overheatStopPref.isChecked(), (Boolean) newValue);
        return true;
    }
}
