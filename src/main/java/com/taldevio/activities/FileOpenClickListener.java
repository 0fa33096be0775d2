/*
 * When a dialog button is pressed, opens a login address built from the file list's preferences in
 * an external viewer. If no app can view it, a long toast is shown instead.
 */
package com.taldevio.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.purchase.PurchaseTools;
import com.taldevio.lib.StringResources;

class FileOpenClickListener implements DialogInterface.OnClickListener {

	final FilesList files;
	FileOpenClickListener(FilesList f_) {
		files = f_;
	}

   @Override
	public void onClick ( DialogInterface dialog, int which ) {
		try {
			String url = PurchaseTools.buildLoginUrl(files.prefs, "");
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url ) );
			files.startActivity(i);
		} catch ( ActivityNotFoundException e ) {
			Toast.makeText( files, StringResources.External_app_err, Toast.LENGTH_LONG).show();
		}
	}	
	
}
