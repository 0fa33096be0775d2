/*
 * Handles a pick from a list dialog whose items come from the string array arrayRes. The chosen
 * code is logged as a "filesPayments" event, then matched against fixed codes to open a store
 * page, a billing screen or a web page. Store links fall back to a web link, and any launch with
 * no app to handle it ends in a long error toast. A code matching no branch is only logged.
 */
package com.taldevio.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.purchase.PurchaseTools;
import app.util.EventLogger;
import com.taldevio.lib.StringResources;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class PaymentChoiceListener implements DialogInterface.OnClickListener {
	private final FilesList list;
	private final int arrayRes;
	
	PaymentChoiceListener(FilesList list, int arrayRes) {
		this.list = list;
		this.arrayRes = arrayRes;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog must list exactly this array in order, since which is used as an index into
		// it.
		final String[] methods = list.getResources().getStringArray(arrayRes);
		Map<String,String> params = new HashMap<String,String>();
        params.put("payments", methods[which]);
        EventLogger.logEventWithParams( "filesPayments", params );
		// "pro" and "dro" try a market: link first and fall back to a web store link.
		if (methods[which].equals("pro")) {
			// try the store app first
			try {
		        list.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.proapp")));
		    } catch (ActivityNotFoundException e) {
		        // oh well, try web instead
		        try {
			        list.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.proapp")));					
		        } catch (ActivityNotFoundException e2) {
			        Toast.makeText(list, StringResources.External_app_err, Toast.LENGTH_LONG).show();		        	
		        }
		    }
		} else if (methods[which].equals("donate")) {
			// A non-null adLoader selects the in-app billing screen; otherwise the donation web
			// page opens.
			if (list.adLoader != null) {
				final Intent intent = new Intent(list, BillingActivity.class);	
				intent.putExtra("donate", true);
				// A negative request code means no result is delivered back to the list.
				list.startActivityForResult(intent, -1);					
			} else {
		        try {
			        list.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/voyager/m/donate")));					
		        } catch (ActivityNotFoundException e2) {
			        Toast.makeText(list, StringResources.External_app_err, Toast.LENGTH_LONG).show();		        	
		        }
			}
		} else if (methods[which].equals("dro")) {
			try {
		        list.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.otherapp")));
		    } catch (ActivityNotFoundException e) {
		        // oh well, try web instead
		        try {
			        list.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.otherapp")));					
		        } catch (ActivityNotFoundException e2) {
			        Toast.makeText(list, StringResources.External_app_err, Toast.LENGTH_LONG).show();		        	
		        }
		    }					
		} else if (methods[which].equals("ovrl")) {
			if (list.adLoader != null) {
				final Intent intent = new Intent(list, BillingActivity.class);	
				// Request code 100 is what the list receives in onActivityResult for this launch.
				list.startActivityForResult(intent, 100);	
			} else {
		        try {
		        	// Without the ad loader, the page address comes from
		        	// PurchaseTools.buildLoginUrl using the list's preferences.
		        	String marketPageUrl = PurchaseTools.buildLoginUrl(list.prefs, "");
			        list.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketPageUrl)));
		        } catch (ActivityNotFoundException e2) {
			        Toast.makeText(list, StringResources.External_app_err, Toast.LENGTH_LONG).show();		        	
		        }
			}
		} else if (methods[which].equals("dock")) {
	        try {
		        // The default locale is sent in its toString form, e.g. "en_US".
		        list.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://dock.vendor.example?locale="+Locale.getDefault().toString())));					
	        } catch (ActivityNotFoundException e2) {
		        Toast.makeText(list, StringResources.External_app_err, Toast.LENGTH_LONG).show();		        	
	        }				
		} else if (methods[which].equals("tracking")) {
	        try {
		        list.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://tracking.vendor.example?locale="+Locale.getDefault().toString())));					
	        } catch (ActivityNotFoundException e2) {
		        Toast.makeText(list, StringResources.External_app_err, Toast.LENGTH_LONG).show();		        	
	        }				
		}
	}
}
