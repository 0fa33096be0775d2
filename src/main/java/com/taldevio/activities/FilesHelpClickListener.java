/*
 * Opens a help page in an external app when the preference is tapped. The address comes from
 * PurchaseTools.buildUrl, given the stored preferences and the extra string "&r=files". If no app
 * can handle the view intent, a long toast reports it instead.
 */
package com.taldevio.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.widget.Toast;

import com.taldevio.lib.StringResources;

import app.purchase.PurchaseTools;

class FilesHelpClickListener implements Preference.OnPreferenceClickListener {
	final Preferences preferences;
	
	FilesHelpClickListener(Preferences preferences)
	{
		this.preferences=preferences;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		try
		{
        	String url = PurchaseTools.buildUrl(preferences.prefs, "&r=files");
			preferences.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		catch (ActivityNotFoundException anf) {
			Toast.makeText(preferences, StringResources.External_app_err, Toast.LENGTH_LONG).show();
		}
		
		return true;
	}
}
