package com.taldevio.activities;

import android.content.DialogInterface;

class PathSelectDialogListener implements DialogInterface.OnClickListener {
    private final Preferences preferences;

    PathSelectDialogListener(Preferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Indexes at or past folderNames.length are ignored. Otherwise the picker descends into
        // that folder and reopens with its contents.
        if (whichButton < this.preferences.folderNames.length) {
            this.preferences.currentFolder = this.preferences.currentFolder + "/" + this.preferences.folderNames[whichButton];
            this.preferences.loadFolderList();
            this.preferences.showFolderPicker();
        }
    }
}
