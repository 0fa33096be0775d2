// Stand-in for the AppBrain SDK (com.appbrain, not served here): an ad network with nothing to serve and
// no remote settings. getSettings().get answers the default given; getAds().showInterstitial shows nothing.
package com.appbrain;

import android.content.Context;

public final class AppBrain {

    private static final Settings settings = new Settings();
    private static final Ads ads = new Ads();

    private AppBrain() {
    }

    public static void init(Context context) {
    }

    public static Settings getSettings() {
        return settings;
    }

    public static Ads getAds() {
        return ads;
    }

    public static final class Settings {
        public String get(String key, String defaultValue) {
            return defaultValue;
        }
    }

    public static final class Ads {
        /** Nothing to show: answers false. */
        public boolean showInterstitial(Context context) {
            return false;
        }
    }
}
