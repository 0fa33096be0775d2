package com.taldevio.activities;

import android.preference.Preference;

/**
 * Opens the storage path choice.
 */
class PreferenceClickListener2 implements Preference.OnPreferenceClickListener {
	final Preferences preferences;

	PreferenceClickListener2(Preferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		preferences.showCardPathDialog();
		return true;
	}
}
