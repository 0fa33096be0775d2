/*
 * Starts an upgrade from a preference tap. With a billing helper on Preferences, it opens
 * BillingActivity for a result with request code 100. Otherwise it opens the page built by
 * PurchaseTools.buildUrl with an empty extra, and shows a long toast if no app can open it. Either
 * way, the click counts as handled.
 */
package com.taldevio.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.widget.Toast;

import com.taldevio.lib.StringResources;

import app.purchase.PurchaseTools;

class UpgradeClickListener2 implements Preference.OnPreferenceClickListener {
	final Preferences preferences;
	
	UpgradeClickListener2(Preferences preferences)
	{
		this.preferences=preferences;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preferences.billingHelper != null)
		{
			Intent billingIntent = new Intent(preferences, BillingActivity.class);
			preferences.startActivityForResult(billingIntent, 100);
		}
		else
		{
			try
			{
	        	String url = PurchaseTools.buildUrl(preferences.prefs, "");
				preferences.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			catch (ActivityNotFoundException anf) {
				Toast.makeText(preferences, StringResources.External_app_err, Toast.LENGTH_LONG).show();
			}
		}
		
		return true;
	}
}
