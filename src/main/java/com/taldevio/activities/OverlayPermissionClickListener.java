/*
 * Builds an overlay-permission settings intent aimed at the app's own package and starts it for a
 * result with request code 3, so the answer returns to the Preferences activity under that code.
 * If no screen can handle it, a toast is shown instead.
 */
package com.taldevio.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.widget.Toast;

import com.taldevio.lib.DRApp;
import com.taldevio.lib.StringResources;

/**
 * Handles tapping the overlay permission preference by opening the
 * system overlay-permission settings screen for this package.
 */
class OverlayPermissionClickListener implements Preference.OnPreferenceClickListener {
	OverlayPermissionClickListener(final Preferences preferences) {
		this.preferences = preferences;
	}

	private final Preferences preferences;

	@Override
	public boolean onPreferenceClick(final Preference preference) {
		try {
			final Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + DRApp.getAppPackageName()));
			preferences.startActivityForResult(intent, 3);
		} catch (final ActivityNotFoundException e) {
			Toast.makeText(preferences, StringResources.External_app_err, Toast.LENGTH_LONG).show();
		}
		// Returns true even when the screen could not open, so the click always counts as handled.
		return true;
	}

}
