/*
 * Opens a fixed web address with whatever app handles a view intent when the preference is
 * clicked.
 */
package com.taldevio.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.widget.Toast;

import com.taldevio.lib.StringResources;

class WebsiteClickListener implements Preference.OnPreferenceClickListener {
	final Preferences preferences;

	WebsiteClickListener(Preferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// If no app can handle the intent, a long toast is shown instead. The click is reported as
		// handled either way.
		try {
			preferences.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example")));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(preferences, StringResources.External_app_err, Toast.LENGTH_LONG).show();
		}
		return true;
	} 

}
