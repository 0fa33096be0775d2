/*
 * Handles a dialog click, whatever the button, by passing the Preferences object's own cardPath,
 * cardPathVals, storageUri and cardUriVals back into setCardPathPrefs.
 */
package com.taldevio.activities;

import android.content.DialogInterface;

class ApplyDefaultsListener implements DialogInterface.OnClickListener {
	private final Preferences preferences;
	
	ApplyDefaultsListener(Preferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		preferences.setCardPathPrefs(preferences.cardPath, preferences.cardPathVals, preferences.storageUri, preferences.cardUriVals);
	}
}
