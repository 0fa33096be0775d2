/*
 * Validates a numeric text preference before it is saved, and on success updates the preference
 * summary.
 */
package com.taldevio.activities;

import android.preference.EditTextPreference;
import android.preference.Preference;

import app.util.FormatUtils;
import com.taldevio.lib.QuantityStrings;

class MinutesPreferenceListener implements Preference.OnPreferenceChangeListener {
	final Preferences preferences;
	final EditTextPreference preference;
	
	MinutesPreferenceListener(Preferences preferences, EditTextPreference preference) {
		this.preferences = preferences;
		this.preference = preference;
	}

	@Override
	public boolean onPreferenceChange(Preference paramPreference, Object newValue) {
		// Unparsable text becomes 0, which shows dialog 1 and rejects the change. Any other value
		// below 5 shows dialog 6 and is rejected too. Returning false keeps the old value.
		int val = FormatUtils.parseIntOr(newValue.toString(), 0);
		if (val == 0) {
			preferences.showDialog(1);
			return false;
		}
		if (val < 5) {
			preferences.showDialog(6);
			return false;
		}
		
		// For an accepted value such as 10, the summary is the seconds plural string chosen for
		// quantity 10 and formatted with 10.
		preference.setSummary(preferences.resources.getQuantityString(QuantityStrings.seconds, val, new Object[] { val }));
	
		return true;
	}

}
