/*
 * Handles a click on the storage path preference by handing over to
 * Preferences.showCardPathDialog, and returns true to mark the click as handled.
 */
package com.taldevio.activities;

import android.preference.Preference;

/**
 * Opens the storage path choice.
 */
class CardPathClickListener implements Preference.OnPreferenceClickListener {
	final Preferences preferences;

	CardPathClickListener(Preferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		preferences.showCardPathDialog();
		return true;
	}
}
