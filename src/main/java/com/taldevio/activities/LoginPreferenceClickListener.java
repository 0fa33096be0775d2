/*
 * Toggles the cloud login when the preference is clicked. With no stored token it starts a login
 * and relabels the screen Logout. Otherwise it asks for confirmation, and a confirm listener then
 * logs out.
 */
package com.taldevio.activities;

import android.app.AlertDialog;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.taldevio.lib.StringResources;

import app.upload2.CloudManager;

class LoginPreferenceClickListener implements android.preference.Preference.OnPreferenceClickListener {
	final Preferences prefs;
	final String accountName;
	final String tokenKey;
	final PreferenceScreen screen;
	LoginPreferenceClickListener(Preferences prefs_, String accountName_, String tokenKey_, PreferenceScreen screen_) {
		prefs = prefs_;
		accountName = accountName_;
		tokenKey = tokenKey_;
		screen = screen_;
	}
	
	public boolean onPreferenceClick(Preference preference) {
		// A new session for the account is built on every click and handed to the confirm
		// listener, so a logout uses this same object.
		CloudManager session = new CloudManager(accountName);
		String token= prefs.prefs.getString(  tokenKey, null);
		// Null and empty tokens both count as logged out. The summary switches to Logout as soon
		// as login() returns.
		if (TextUtils.isEmpty(token)) {
			session.login();
			screen.setSummary( StringResources.Logout );
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(prefs);
            builder.setTitle(StringResources.Warning);
            builder.setMessage(StringResources.Are_you_sure);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton(StringResources.Yes, new LogoutConfirmListener(this, session) );
            // The No button has no listener, so pressing it only closes the dialog.
            builder.setNegativeButton (StringResources.No, null );
            builder.create().show();
		}
		return true;
	}
}
