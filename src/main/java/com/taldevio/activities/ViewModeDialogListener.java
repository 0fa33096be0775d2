/*
 * Applies a view mode chosen in a dialog by restarting the files list. It shows a toast and logs
 * the chosen mode. It then starts a new FilesList with view_mode and the current app_start_files
 * flag before finishing this one.
 */
package com.taldevio.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.taldevio.lib.R;
import com.taldevio.lib.StringResources;

import java.util.HashMap;
import java.util.Map;

import app.util.EventLogger;

class ViewModeDialogListener implements DialogInterface.OnClickListener {
    final FilesList filesList;

    ViewModeDialogListener(FilesList filesList) {
        this.filesList = filesList;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Toast.makeText(this.filesList, StringResources.Viewmode_change, Toast.LENGTH_LONG).show();
        // which indexes files_viewmode_vals, so the dialog items must be in the same order; for
        // example, which 1 selects the array's second value.
        String[] viewModes = this.filesList.getResources().getStringArray(R.array.files_viewmode_vals);
        Map<String, String> params = new HashMap<>();
        params.put("viewMode", viewModes[which]);
        EventLogger.logEventWithParams("filesViewMode", params);
        Bundle b = new Bundle();
        b.putString("view_mode", viewModes[which]);
        // Carries the app_start_files flag over so the new list starts in the same context as this
        // one.
        b.putBoolean("app_start_files", this.filesList.appStartFiles);
        Intent i = new Intent(this.filesList, FilesList.class);
        i.putExtras(b);
        this.filesList.startActivity(i);
        this.filesList.finish();
    }
}
