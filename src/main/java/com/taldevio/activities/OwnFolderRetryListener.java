/*
 * Retries creating the app's folders under the selected card path. When that fails again it logs,
 * shows dialog 2 and re-applies the current card path preferences; on success it does nothing
 * further.
 */
package com.taldevio.activities;

import android.content.DialogInterface;

import app.util.AppUtil;
import app.util.FileManager;

class OwnFolderRetryListener implements DialogInterface.OnClickListener {
	final Preferences preferences;
	
	OwnFolderRetryListener(Preferences preferences) {
		this.preferences = preferences;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		final boolean success = FileManager.ensureFolders(preferences.selectedCardPath);
		if (!success) {
			AppUtil.log("can't create own folders within existing "+preferences.selectedCardPath);
			preferences.showDialog(2);
			preferences.setCardPathPrefs(preferences.cardPath, preferences.cardPathVals, preferences.storageUri, preferences.cardUriVals);				
		}
	}
}
