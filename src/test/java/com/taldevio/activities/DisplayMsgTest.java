/*
 * Opens DisplayMsg with an "id" extra that selects the message, after app.configureForPackage().
 * For "about" it checks that the title starts with the About string and an opening parenthesis,
 * and that the text holds the app's web address. It also checks that the rate button starts a
 * market details intent for this package. For "why_ads" it checks the answer text and that an
 * AdView is the first child of the ad layout, with ad_text not visible.
 */
package com.taldevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.taldevio.lib.DRApp;
import com.taldevio.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The message screens opened from the menus: about with its rate button, why ads with its banner. */
@RunWith(RobolectricTestRunner.class)
public class DisplayMsgTest {

    private final DRApp app = (DRApp) RuntimeEnvironment.getApplication();

    @Test
    public void aboutShowsItsTextAndRateOpensTheStorePage() {
        app.configureForPackage();
        DisplayMsg about = open("about");

        assertTrue(about.getTitle().toString().startsWith(app.getString(R.string.About) + " ("));
        assertTrue(((TextView) about.findViewById(R.id.msg_text)).getText().toString().contains("https://www.vendor.example/app/"));
        about.findViewById(R.id.rate_button).performClick();

        Intent store = shadowOf(about).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void whyAdsLeavesTheBannerAreaEmpty() {
        app.configureForPackage();
        DisplayMsg whyAds = open("why_ads");
        // Idling runs posted main-thread work before the banner area is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.Ads_answer), ((TextView) whyAds.findViewById(R.id.msg_text)).getText().toString());
        ViewGroup banner = whyAds.findViewById(R.id.ad_layout);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertFalse(whyAds.findViewById(R.id.ad_text).getVisibility() == View.VISIBLE);
    }

    /**
     * setup() takes the activity through create, start and resume with the given id extra.
     */
    private DisplayMsg open(String id) {
        return Robolectric.buildActivity(DisplayMsg.class, new Intent(app, DisplayMsg.class).putExtra("id", id)).setup().get();
    }
}
