package com.taldevio.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.taldevio.lib.StringResources;

/**
 * The companion app dialog's buy button: opens the companion app's store page, as the "dro"
 * payment choice does.
 */
class DroBuyClickListener implements DialogInterface.OnClickListener {
	final FilesList list;

	DroBuyClickListener(FilesList list) {
		this.list = list;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			list.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.otherapp")));
		} catch (ActivityNotFoundException e) {
			// no store app: the web page instead
			try {
				list.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.otherapp")));
			} catch (ActivityNotFoundException e2) {
				Toast.makeText(list, StringResources.External_app_err, Toast.LENGTH_LONG).show();
			}
		}
	}
}
