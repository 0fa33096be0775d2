package com.taldevio.activities;

import android.content.DialogInterface;
import android.os.Build;

class CardPathDialogListener implements DialogInterface.OnClickListener {
    private final Preferences preferences;

    CardPathDialogListener(Preferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Browsing starts from the saved card path, or from the default when none is stored.
        this.preferences.currentFolder = this.preferences.prefs.getString("card_path", Voyager.cardPathDefault);
        // Below API 21 the in-app folder picker is used.
        if (Build.VERSION.SDK_INT < 21) {
            this.preferences.showFolderPicker();
        } else {
            this.preferences.openTreePicker();
        }
    }
}
