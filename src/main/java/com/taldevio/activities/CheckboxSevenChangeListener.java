package com.taldevio.activities;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

class CheckboxSevenChangeListener implements Preference.OnPreferenceChangeListener {
    private final Preferences preferences;
    private final CheckBoxPreference checkbox;

    CheckboxSevenChangeListener(Preferences preferences, CheckBoxPreference checkbox) {
        this.preferences = preferences;
        this.checkbox = checkbox;
    }

    /**
     * The listener runs before the checkbox stores its new state, so newValue replaces the
     * viewfinder state as the seventh argument. The other eight are read live.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        this.preferences.updateBckgrEnabled(this.checkbox.isChecked(), this.preferences.bckgrVideoPref.isChecked(), this.preferences.bckgrMicPref.isChecked(), this.preferences.bckgrRescuePref.isChecked(), this.preferences.bckgrPhotoPref.isChecked(), this.preferences.bckgrExitPref.isChecked(), (Boolean) newValue, this.preferences.bckgrSpeedPref.isChecked(), this.preferences.bckgrMovePref.isChecked());
        return true;
    }
}
