/*
 * Sets a list preference's summary to the entry of a caller-given summaries array at the index of
 * the newly chosen value, then accepts the change.
 */
package com.taldevio.activities;

import android.preference.ListPreference;
import android.preference.Preference;

class ListPreferenceSummaryListener2 implements Preference.OnPreferenceChangeListener {
	final Preferences preferences;
	final String[] summaries;
	
	ListPreferenceSummaryListener2(Preferences preferences, String[] summaries)
	{
		this.preferences=preferences;
		this.summaries=summaries;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		ListPreference listPref = (ListPreference) preference;
  		int index = listPref.findIndexOfValue(newValue.toString());
  		// summaries must line up with the list's entry values, one entry per index.
  		listPref.setSummary(summaries[index]);
  		
		return true;
	}

}
