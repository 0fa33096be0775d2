/*
 * Reacts to the background operation switch: it re-derives which background button entries are
 * enabled from the new value, and ties the auto start in background checkbox to that value.
 */
package com.taldevio.activities;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.taldevio.lib.StringResources;

/**
 * Background operation on or off: the background button entries follow it, and so does auto start
 * in background, which needs it.
 */
class AutoStartPrefListener implements Preference.OnPreferenceChangeListener {
	final Preferences preferences;

	AutoStartPrefListener(Preferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean backgroundOp = (Boolean) newValue;
		// The new value is passed instead of the preference's own state, which has not changed yet
		// while this listener runs; the other flags are read as they stand.
		preferences.updateBckgrEnabled(backgroundOp, preferences.bckgrVideoPref.isChecked(), preferences.bckgrMicPref.isChecked(), preferences.bckgrRescuePref.isChecked(), preferences.bckgrPhotoPref.isChecked(), preferences.bckgrExitPref.isChecked(), preferences.bckgrViewfinderPref.isChecked(), preferences.bckgrSpeedPref.isChecked(), preferences.bckgrMovePref.isChecked());

		CheckBoxPreference autoStartBckgrPref = (CheckBoxPreference) preferences.findPreference("auto_start_bckgr");
		if (!backgroundOp) {
			autoStartBckgrPref.setSummary(preferences.getText(StringResources.Auto_start_bckgr_warning));
			// The box is unchecked as well as disabled, so auto start in background cannot stay on
			// once background operation is off.
			autoStartBckgrPref.setChecked(false);
			autoStartBckgrPref.setEnabled(false);
		} else {
			autoStartBckgrPref.setSummary("");
			autoStartBckgrPref.setEnabled(true);
		}
		// Returning true lets the new value be stored.
		return true;
	}
}
