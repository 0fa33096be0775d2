package com.taldevio.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.taldevio.lib.StringResources;

class OpenLinkDialogListener implements DialogInterface.OnClickListener {
    final Voyager voyager;
    final String url;

    OpenLinkDialogListener(Voyager voyager, String url) {
        this.voyager = voyager;
        this.url = url;
    }

    /**
     * Opens the URL in any app handling ACTION_VIEW. When no such app exists, a toast shows
     * instead of a crash.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            this.voyager.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this.voyager, StringResources.External_app_err, Toast.LENGTH_LONG).show();
        }
    }
}
