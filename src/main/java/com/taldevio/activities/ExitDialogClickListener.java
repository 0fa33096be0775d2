/*
 * Acts on the exit dialog's choice on the Voyager activity. Index 0 moves the app to the
 * background, index 2 finishes with an ad, and index 1 depends on the arrays passed in.
 */
package com.taldevio.activities;

import android.content.DialogInterface;

import app.util.AppUtil;
import app.util.EventLogger;

class ExitDialogClickListener implements DialogInterface.OnClickListener 	{
	final CharSequence[] labels;
	final CharSequence[] values;
	final Voyager voyager;
	
	ExitDialogClickListener(Voyager voyager, CharSequence[] labels, CharSequence[] values)
	{
		this.voyager=voyager;
		this.labels=labels;
		this.values=values;
	}
	
	@Override
	public void onClick(DialogInterface dialog,int which)
	{
		switch (which)
		{
		case 0:
			AppUtil.log("onBackPressed: continue");
			voyager.moveToBackground();
			break;
		case 1:
			// This compares references, not contents. Only when the same array was passed as both
			// labels and values does index 1 show an AppBrain interstitial and log AppbrainExit;
			// otherwise it exits like index 2.
			if (labels == values)
			{
				AppUtil.log("onBackPressed: AppBrain");
				try 
				{
		            com.appbrain.AppBrain.getAds().showInterstitial(voyager);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				EventLogger.logEventWithParams("AppbrainExit", null);
			}
			else
			{
				AppUtil.log("onBackPressed: exit");
				voyager.finishWithAd();
			}
			break;
		case 2:
			AppUtil.log("onBackPressed: exit");
			voyager.finishWithAd();
			break;
		}
	}
}
