/*
 * Tracks interstitial ad loading for the files list, logging each outcome and recording in
 * FilesList.interstitialShown whether an ad has loaded.
 */
package com.taldevio.activities;

import com.google.android.gms.ads.AdListener;

import app.util.AppUtil;

class FilesListInterstitialListener extends AdListener {
    final FilesList filesList;

    FilesListInterstitialListener(FilesList filesList) {
        this.filesList = filesList;
    }

    @Override
    // com.google.android.gms.ads.AdListener
    public void onAdLoaded() {
        AppUtil.log("interstitial 0 ready to show");
        // The flag is set once the ad is ready, not when it is displayed, and a later failed load
        // clears it again.
        this.filesList.interstitialShown = true;
    }

    @Override
    // com.google.android.gms.ads.AdListener
    public void onAdFailedToLoad(int errorCode) {
        AppUtil.log("interstitial failed to load: " + errorCode);
        this.filesList.interstitialShown = false;
    }
}
