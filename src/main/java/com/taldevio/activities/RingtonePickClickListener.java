/*
 * Opens the system ringtone picker for all ringtone types and preselects the current URI when one
 * is set. The picker is started for a result with the request code given at construction, so its
 * answer arrives under that code. If no picker exists, a toast is shown.
 */
package com.taldevio.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;
import android.widget.Toast;

import com.taldevio.lib.StringResources;

class RingtonePickClickListener implements Preference.OnPreferenceClickListener {

	private final String ringtoneUri;
	private final int requestCode;

	RingtonePickClickListener(final Preferences preferences, final String ringtoneUri, final int requestCode) {
		this.preferences = preferences;
		this.ringtoneUri = ringtoneUri;
		this.requestCode = requestCode;
	}

	private final Preferences preferences;

	@Override
	public boolean onPreferenceClick(final Preference preference) {

		final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
		// The literal "no" means there is no current tone, so nothing is preselected; any other
		// string is parsed as a URI.
		if (!ringtoneUri.equals("no")) intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(ringtoneUri));

		try {
			preferences.startActivityForResult(intent, requestCode);
		} catch (final ActivityNotFoundException e) {
			// The click still returns true after this toast.
			Toast.makeText(preferences, StringResources.External_app_err, Toast.LENGTH_LONG).show();
		}
		return true;
	}

}
