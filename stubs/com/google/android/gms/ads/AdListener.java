// Stand-in for the Google Mobile Ads SDK's AdListener (play-services-ads, not served here).
// The stand-in ad network has nothing to serve: only onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
