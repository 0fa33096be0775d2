/*
 * Static helpers that build AdMob banner views in two sizes, and ad requests that carry a
 * position. A view comes back with its size and unit set but with no request loaded, so callers
 * still add it to a layout and call loadAd.
 */
package com.taldevio.lib;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Builds the ad views and the ad requests the screens use.
 */
public class AdUtils {

    public static AdView createBannerAd(Context context, String adUnitId) {
        return createAd(context, adUnitId, AdSize.BANNER);
    }

    public static AdView createLargeBannerAd(Context context, String adUnitId) {
        return createAd(context, adUnitId, AdSize.LARGE_BANNER);
    }

    /** A request carrying the user's position. */
    public static AdRequest createAdRequest(double latitude, double longitude) {
        // An empty provider name is enough here, since only the coordinates are passed on in the
        // request.
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return new AdRequest.Builder().setLocation(location).build();
    }

    private static AdView createAd(Context context, String adUnitId, AdSize size) {
        AdView adView = new AdView(context);
        adView.setAdSize(size);
        adView.setAdUnitId(adUnitId);
        return adView;
    }
}
