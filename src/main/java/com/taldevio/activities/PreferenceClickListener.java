package com.taldevio.activities;

import android.preference.Preference;

/**
 * Syncs the credits with the server, with no item bought.
 */
class PreferenceClickListener implements Preference.OnPreferenceClickListener {
	final Preferences preferences;
	
	PreferenceClickListener(Preferences preferences)
	{
		this.preferences=preferences;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		preferences.startCloudLogin(null, null);
		return true;
	}
}
