package com.taldevio.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.taldevio.lib.StringResources;

import app.util.EventLogger;

/**
 * The rate button of DisplayMsg: logs which screen it was pressed on, then opens this app's store
 * page (the web page when no store app is there).
 */
class RateButtonListener implements View.OnClickListener {
	final DisplayMsg displayMsg;
	final String screenCode;

	RateButtonListener(DisplayMsg displayMsg, String screenCode) {
		this.displayMsg = displayMsg;
		this.screenCode = screenCode;
	}

	@Override
	public void onClick(View v) {
		EventLogger.logEvent(screenCode, "rate", screenCode);
		String packageName = displayMsg.getPackageName();
		try {
			displayMsg.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			try {
				displayMsg.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
			} catch (ActivityNotFoundException e2) {
				Toast.makeText(displayMsg, StringResources.External_app_err, Toast.LENGTH_LONG).show();
			}
		}
	}
}
