/*
 * Updates a brightness slider's summary on every change, showing a default label for -1 and
 * otherwise the percentage followed by a warning text. The change is always accepted.
 */
package com.taldevio.activities;

import android.preference.Preference;

import com.taldevio.lib.StringResources;
import com.taldevio.util.ui.SeekBarPreference;

class BrightnessPreferenceChangeListener implements android.preference.Preference.OnPreferenceChangeListener {
	final Preferences prefs;
	final SeekBarPreference pref;
	BrightnessPreferenceChangeListener(Preferences p_, SeekBarPreference s_) {
		prefs = p_;
		pref = s_;
	}
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// -1 selects the default label. Any other value, for example 40, becomes "40 % (" plus the
		// warning text plus ")".
		if (Integer.parseInt(newValue.toString()) == -1) {
			pref.setSummary(StringResources.def);
		} else {
			pref.setSummary(newValue.toString() + " % (" 
					+ prefs.getText(StringResources.screen_brightness_warning) + ")");
		}
		return true;
	}
}
