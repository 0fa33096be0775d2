package com.taldevio.activities;

import android.preference.Preference;

/**
 * Opens the folder picker with no preset values.
 */
class PreferenceClickListener implements Preference.OnPreferenceClickListener {
	final Preferences preferences;
	
	PreferenceClickListener(Preferences preferences)
	{
		this.preferences=preferences;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		preferences.pickFolder(null, null);
		return true;
	}
}
