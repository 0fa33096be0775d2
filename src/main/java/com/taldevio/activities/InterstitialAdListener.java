package com.taldevio.activities;

import app.util.AppUtil;
import com.google.android.gms.ads.AdListener;

/**
 * Used to track interstitial ads event 0
 */
class InterstitialAdListener extends AdListener {
	final Preferences preferences;
	
	InterstitialAdListener(Preferences preferences) {
		super();
		this.preferences = preferences;
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		AppUtil.log("interstitial failed to load: " + errorCode);
		// A load failure clears the flag. onAdLoaded() sets it once an ad is ready to show.
		preferences.interstitialShown = false;
	}

	@Override
	public void onAdLoaded() {
		AppUtil.log("interstitial 0 ready to show");
		preferences.interstitialShown = true;
	}

}
