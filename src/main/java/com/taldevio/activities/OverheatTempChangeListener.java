/*
 * Forwards each new overheat temperature to the preferences screen's setupOverheatTemp, passing
 * the slider and the parsed integer. The change is always accepted.
 */
package com.taldevio.activities;

import android.preference.Preference;

import com.taldevio.util.ui.SeekBarPreference;

class OverheatTempChangeListener implements android.preference.Preference.OnPreferenceChangeListener {
	final Preferences prefs;
	final SeekBarPreference seekBar;
	OverheatTempChangeListener(Preferences p_, SeekBarPreference s_) {
		prefs = p_;
		seekBar = s_;
	}
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		prefs.setupOverheatTemp( seekBar, Integer.parseInt(newValue.toString()) );
		return true;
	}
}
