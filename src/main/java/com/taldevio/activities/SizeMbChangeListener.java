/*
 * Applies the same check as SecondsChangeListener to a size in megabytes. A parsed value of 0
 * shows dialog 1 and rejects the change; any other value is accepted and shown with MB.
 */
package com.taldevio.activities;

import android.preference.EditTextPreference;
import android.preference.Preference;

import app.util.FormatUtils;

class SizeMbChangeListener implements Preference.OnPreferenceChangeListener {

	private final EditTextPreference sizePreference;

	SizeMbChangeListener(final Preferences preferences, final EditTextPreference sizePreference) {
		this.preferences = preferences;
		this.sizePreference = sizePreference;
	}

	private final Preferences preferences;

	@Override
	public boolean onPreferenceChange(final Preference preference, final Object newValue) {

		final String newValueString = newValue.toString();

		final int newSize = FormatUtils.parseIntOr(newValueString, 0);
		if (newSize == 0) {
			this.preferences.showDialog(1);
			return false;
		}
		// The summary uses the text as typed, not the parsed number.
		this.sizePreference.setSummary(newValueString + " MB");

		return true;
	}

}
