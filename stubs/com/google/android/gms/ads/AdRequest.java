// Stand-in for the Google Mobile Ads SDK's AdRequest and its Builder (play-services-ads, not served here).
// A request only carries the location the app gives it.
package com.google.android.gms.ads;

import android.location.Location;

public final class AdRequest {

    /** The error code of a load that found no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Location location;

    private AdRequest(Location location) {
        this.location = location;
    }

    public static final class Builder {
        private Location location;

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(location);
        }
    }
}
