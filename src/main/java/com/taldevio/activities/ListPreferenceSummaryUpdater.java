/*
 * On each change, looks up the chosen value's index in the list preference and shows the values
 * label at that index as the summary before accepting.
 */
package com.taldevio.activities;

import android.preference.ListPreference;
import android.preference.Preference;

class ListPreferenceSummaryUpdater implements Preference.OnPreferenceChangeListener {

	private final Preferences preferences;
	private final String[] values;
	
	ListPreferenceSummaryUpdater(Preferences preferences, String[] values) {
		this.preferences = preferences;
		this.values = values;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		ListPreference listPref = (ListPreference)preference;
		// values is indexed with the entry position, so it needs at least as many items as the
		// preference has entry values.
		int index = listPref.findIndexOfValue(newValue.toString());
		listPref.setSummary(values[index]);
		return true;
	}
	
}
