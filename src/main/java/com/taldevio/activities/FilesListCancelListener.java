/*
 * When the dialog is cancelled, marks the files list dirty and closes the activity.
 */
package com.taldevio.activities;

import android.content.DialogInterface;

class FilesListCancelListener implements DialogInterface.OnCancelListener {
    final FilesList filesList;

    FilesListCancelListener(FilesList filesList) {
        this.filesList = filesList;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Setting dirty also makes a running FilesRefreshThread leave its loop and skip its
        // completion message.
        this.filesList.dirty = true;
        this.filesList.finish();
    }
}
