/*
 * Validates a numeric text preference before it is saved, and sets its summary from the minutes
 * plural string.
 */
package com.taldevio.activities;

import android.preference.EditTextPreference;
import android.preference.Preference;

import app.util.FormatUtils;
import com.taldevio.lib.QuantityStrings;

class SecondsPreferenceListener implements Preference.OnPreferenceChangeListener {
	final Preferences preferences;
	final EditTextPreference preference;
	
	SecondsPreferenceListener(Preferences preferences, EditTextPreference preference) {
		this.preferences = preferences;
		this.preference = preference;
	}

	@Override
	public boolean onPreferenceChange(Preference paramPreference, Object newValue) {
		// Text that does not parse gives 0, which shows dialog 1 and rejects the change by
		// returning false. There is no other bound, so any nonzero value, including a negative
		// one, is accepted.
		int val = FormatUtils.parseIntOr(newValue.toString(), 0);
		if (val == 0) {
			preferences.showDialog(1);
			return false;
		}
		
		preference.setSummary(preferences.resources.getQuantityString(QuantityStrings.minutes, val, new Object[] { val }));
	
		return true;
	}

}
