/*
 * Acts on one choice in a payment options dialog on the Voyager activity. The string-array
 * resource named by index gives the option key at the tapped position. The key is logged as a
 * voyagerPayments event, then matched against fixed keys to open a store page, a billing screen or
 * a web page. Store pages are tried first as a market link and then as a web link. A long toast
 * reports when no app can open a page.
 */
package com.taldevio.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.taldevio.lib.StringResources;

import app.purchase.PurchaseTools;
import app.util.EventLogger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class PaymentOptionClickListener implements DialogInterface.OnClickListener {
	final int index;
	final Voyager voyager;
	
	PaymentOptionClickListener(Voyager voyager, int index)
	{
		this.voyager=voyager;
		this.index=index;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		 // index is a string-array resource id and which must fall inside that array; its entries
		 // are the keys compared below.
		 String[] names = voyager.resources.getStringArray(index);
         Map<String, String> event = new HashMap<String, String>();
         event.put("payments", names[which]);
         EventLogger.logEventWithParams("voyagerPayments", event);
         
         // A key that matches none of the branches below is only logged.
         if (names[which].equals("pro"))
         {
        	 try {
        		 voyager.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.app.pro")));								
        	 } 
        	 catch (ActivityNotFoundException anf) 
        	 {
        		 // The web store address is the fallback for a device with no app that handles
        		 // market links.
        		 try {
        			 voyager.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.app.pro")));
        		 }
        		 catch (ActivityNotFoundException anf2) {
						Toast.makeText(voyager, StringResources.External_app_err, Toast.LENGTH_LONG).show();
				 }
        	 }
         }
         else if (names[which].equals("donate"))
         {
        	// With a billing client, the in-app BillingActivity opens with a donate extra; without
        	// one, the donate web page opens.
        	if (voyager.billingClient != null)
        	{
 				Intent billingIntent = new Intent(voyager, BillingActivity.class);
 				billingIntent.putExtra("donate", true);
 				// A negative request code means no result is delivered back to Voyager for this
 				// launch.
 				voyager.startActivityForResult(billingIntent, -1);
        	}
        	else
        	{
         		 try {
         			 voyager.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-vendor.example/app/m/donate")));
         		 }
         		 catch (ActivityNotFoundException anf2) 
         		 {
         			 Toast.makeText(voyager, StringResources.External_app_err, Toast.LENGTH_LONG).show();
         		 }
         	}
         }
         else if (names[which].equals("dro"))
         {
        	 try {
        		 voyager.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.app.companion")));								
        	 } 
        	 catch (ActivityNotFoundException anf) 
        	 {
        		 try {
        			 voyager.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.app.companion")));
        		 }
        		 catch (ActivityNotFoundException anf2) {
						Toast.makeText(voyager, StringResources.External_app_err, Toast.LENGTH_LONG).show();
				 }
        	 }
         }
         else if (names[which].equals("ovrl"))
         {
        	if (voyager.billingClient != null)
        	{
 				Intent billingIntent = new Intent(voyager, BillingActivity.class);
 				// Request code 100 identifies this result, while the donate branch uses -1, so
 				// only this launch reports back.
 				voyager.startActivityForResult(billingIntent, 100);
         	}
        	else
			{
        		 try
        		 {
                 	// buildUrl gets Voyager's preferences and an empty extra, unlike the help
                 	// links, which add an r parameter.
                 	String url = PurchaseTools.buildUrl(voyager.preferences, "");
       				voyager.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        		 }
        		 catch (ActivityNotFoundException anf) {
         			Toast.makeText(voyager, StringResources.External_app_err, Toast.LENGTH_LONG).show();
        		 }
			}
         }
         else if (names[which].equals("dock"))
         {
        	 try {
        		 // The default locale string, such as en_US, is sent as the locale query value.
        		 voyager.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://dock.app-vendor.example?locale="+Locale.getDefault().toString())));
        	 }
        	 catch (ActivityNotFoundException anf) 
        	 {
        		 Toast.makeText(voyager, StringResources.External_app_err, Toast.LENGTH_LONG).show();
        	 }
         }
         else if (names[which].equals("tracking"))
         {
        	 try {
        		 voyager.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://tracking.app-vendor.example?locale="+Locale.getDefault().toString())));
        	 }
        	 catch (ActivityNotFoundException anf) 
        	 {
        		 Toast.makeText(voyager, StringResources.External_app_err, Toast.LENGTH_LONG).show();
        	 }
         }
	}

}
