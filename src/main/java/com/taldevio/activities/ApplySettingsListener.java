/*
 * On any button of its dialog, re-applies the card path preferences from the current cardPath,
 * storageUri and their value arrays held by Preferences.
 */
package com.taldevio.activities;

import android.content.DialogInterface;

class ApplySettingsListener implements DialogInterface.OnClickListener {
	private final Preferences preferences;
	
	ApplySettingsListener(Preferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		preferences.setCardPathPrefs(preferences.cardPath, preferences.cardPathVals, preferences.storageUri, preferences.cardUriVals);
	}
}
