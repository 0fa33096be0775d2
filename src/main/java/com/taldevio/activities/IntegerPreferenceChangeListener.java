/*
 * Accepts an edited number only when it parses to a non-zero value, and shows that value as the
 * summary. Otherwise the host opens dialog 1 and rejects the change.
 */
package com.taldevio.activities;

import android.preference.EditTextPreference;
import android.preference.Preference;

import app.util.FormatUtils;

class IntegerPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
	final Preferences prefs;
	final EditTextPreference editPref;
	IntegerPreferenceChangeListener(Preferences p_, EditTextPreference e_) {
		prefs = p_;
		editPref = e_;
	}
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Unparseable text falls back to 0, so both "abc" and "0" are refused.
		int number = FormatUtils.parseIntOr(newValue.toString(), 0);
		if (number == 0) {
			prefs.showDialog(1);
			return false;
		}
		editPref.setSummary("" + number);
		return true;
	}
}
