/*
 * Validates the photo interval typed into an edit text preference. It accepts whole seconds of 5
 * or more and shows them with the frequency warning in the summary.
 */
package com.taldevio.activities;

import android.preference.EditTextPreference;
import android.preference.Preference;

import app.util.FormatUtils;
import com.taldevio.lib.QuantityStrings;
import com.taldevio.lib.StringResources;

class PhotoFrequencyListener implements Preference.OnPreferenceChangeListener {

	private final EditTextPreference preference;
	private final Preferences preferences;
	
	PhotoFrequencyListener(Preferences preferences, EditTextPreference preference) {
		this.preferences = preferences;
		this.preference = preference;
	}
	
	@Override
	public boolean onPreferenceChange(Preference np, Object newValue) {
		final int seconds = FormatUtils.parseIntOr(newValue.toString(), 0);
		// Zero and unparseable text give dialog 1, and anything below 5 (e.g. 3 or -2) gives
		// dialog 6; returning false keeps the old value.
		if (seconds == 0) {
			preferences.showDialog(1);
			return false;
		} else if (seconds < 5) {
			preferences.showDialog(6);
			return false;
		}
		preference.setSummary(preferences.resources.getQuantityString(QuantityStrings.seconds, seconds, seconds)+" ("+preferences.getText(StringResources.photo_freq_warning)+")");
		return true;
	}		
}
