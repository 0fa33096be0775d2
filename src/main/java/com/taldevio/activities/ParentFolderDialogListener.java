package com.taldevio.activities;

import android.content.DialogInterface;

class ParentFolderDialogListener implements DialogInterface.OnClickListener {
    private final Preferences preferences;

    ParentFolderDialogListener(Preferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Drops the last segment: "/mnt/sdcard/Video" becomes "/mnt/sdcard". A path with no slash
        // makes substring throw.
        this.preferences.currentFolder = this.preferences.currentFolder.substring(0, this.preferences.currentFolder.lastIndexOf("/"));
        this.preferences.showFolderPicker();
    }
}
