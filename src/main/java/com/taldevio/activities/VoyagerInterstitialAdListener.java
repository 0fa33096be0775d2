/*
 * Keeps Voyager's isInterstitialShown flag in step with the interstitial ad. The flag becomes true
 * once an ad has loaded, and false after a load failure, when the error code is logged.
 */
package com.taldevio.activities;

import app.util.AppUtil;

class VoyagerInterstitialAdListener extends com.google.android.gms.ads.AdListener {
	final Voyager voyager;
	
	VoyagerInterstitialAdListener(Voyager voyager)
	{
		this.voyager=voyager;
	}
	
	@Override
	public void onAdFailedToLoad(int errorCode) {
		AppUtil.log("interstitial failed to load: " + errorCode);
		voyager.isInterstitialShown = false;
	}
	
	@Override
    public void onAdLoaded() {
    	AppUtil.log("interstitial 0 ready to show");
    	voyager.isInterstitialShown = true;
        
    }
}
