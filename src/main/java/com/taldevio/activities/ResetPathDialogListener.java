package com.taldevio.activities;

import android.content.DialogInterface;

class ResetPathDialogListener implements DialogInterface.OnClickListener {
    private final Preferences preferences;

    ResetPathDialogListener(Preferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Rebuilds the list of card paths. The clicked button index is ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.preferences.loadCardPaths();
    }
}
