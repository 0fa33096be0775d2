package com.taldevio.activities;

import android.content.DialogInterface;
import android.widget.EditText;

class CustomPathDialogListener implements DialogInterface.OnClickListener {
    private final TitleInputClickListener dialog;
    private final EditText input;

    CustomPathDialogListener(TitleInputClickListener dialog, EditText input) {
        this.dialog = dialog;
        this.input = input;
    }

    /**
     * The entered name is appended untrimmed, so an empty entry gives a path ending in "/".
     */
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        this.dialog.preferences.selectedCardPath = this.dialog.preferences.currentFolder + "/" + this.input.getText().toString();
        this.dialog.preferences.applyCardPath();
    }
}
