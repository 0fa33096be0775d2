/*
 * Sets a list preference's summary to the label for the chosen value, then parses that value as an
 * int and passes it to Preferences.setVideoProfile.
 */
package com.taldevio.activities;

import android.preference.ListPreference;
import android.preference.Preference;

class ListIndexSummaryChangeListener implements Preference.OnPreferenceChangeListener {

	private final String[] entryValues;

	ListIndexSummaryChangeListener(final Preferences preferences, final String[] entryValues) {
		this.preferences = preferences;
		this.entryValues = entryValues;
	}

	private final Preferences preferences;

	@Override
	public boolean onPreferenceChange(final Preference preference, final Object newValue) {

		final ListPreference lp = (ListPreference) preference;

		final String newValueString = newValue.toString();

		// entryValues must follow the list's value order; a value not in the list gives -1, and
		// the array access then throws.
		final int index = lp.findIndexOfValue(newValueString);
		lp.setSummary(this.entryValues[index]);

		final int profile = Integer.parseInt(newValueString);
		this.preferences.setVideoProfile(profile);

		return true;
	}

}
