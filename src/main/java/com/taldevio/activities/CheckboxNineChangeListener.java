package com.taldevio.activities;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

class CheckboxNineChangeListener implements Preference.OnPreferenceChangeListener {
    private final Preferences preferences;
    private final CheckBoxPreference checkbox;

    CheckboxNineChangeListener(Preferences preferences, CheckBoxPreference checkbox) {
        this.preferences = preferences;
        this.checkbox = checkbox;
    }

    /**
     * The listener runs before the checkbox stores its new state, so newValue replaces the move
     * state as the ninth argument. The other eight are read live.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        this.preferences.updateBckgrEnabled(this.checkbox.isChecked(), this.preferences.bckgrVideoPref.isChecked(), this.preferences.bckgrMicPref.isChecked(), this.preferences.bckgrRescuePref.isChecked(), this.preferences.bckgrPhotoPref.isChecked(), this.preferences.bckgrExitPref.isChecked(), this.preferences.bckgrViewfinderPref.isChecked(), this.preferences.bckgrSpeedPref.isChecked(), (Boolean) newValue);
        return true;
    }
}
