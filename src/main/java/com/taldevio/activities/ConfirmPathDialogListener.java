package com.taldevio.activities;

import android.content.DialogInterface;

class ConfirmPathDialogListener implements DialogInterface.OnClickListener {
    private final Preferences preferences;

    ConfirmPathDialogListener(Preferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Makes the folder being browsed the card path and applies it.
     */
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        this.preferences.selectedCardPath = this.preferences.currentFolder;
        this.preferences.applyCardPath();
    }
}
