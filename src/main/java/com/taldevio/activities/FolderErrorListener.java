/*
 * On a dialog click, tries to create the app's folders under the selected card path. Failure is
 * logged and answered with dialog 2, while success clears every database record.
 */
package com.taldevio.activities;

import android.content.DialogInterface;

import app.util.AppUtil;
import app.util.FileManager;

class FolderErrorListener implements DialogInterface.OnClickListener {
	final Preferences preferences;
	
	FolderErrorListener(Preferences preferences) {
		this.preferences = preferences;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
    	final boolean success = FileManager.ensureFolders(preferences.selectedCardPath);
    	if (!success) {
    		AppUtil.log("can't create own folders within "+preferences.selectedCardPath);
    		preferences.showDialog(2);
    	} else {
    		// The database is emptied only once the folders exist on storage.
    		preferences.app.database.clearAll();
    	}
	}
}
