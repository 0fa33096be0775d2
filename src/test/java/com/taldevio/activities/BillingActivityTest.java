/*
 * Drives BillingActivity with the app configured for its package. The first test fills app.prices
 * the way the files list would, through BillingHelper and ProductCatalog. It then checks that a
 * credits row reads price plus label and that choosing it leads to the no-billing message.
 * Dismissing that message must finish the activity as cancelled and show a payment-failed toast.
 * The second test clears the prices and expects the no-billing message at once.
 */
package com.taldevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import app.purchase.ProductCatalog;
import app.purchase.billing.BillingHelper;

import com.taldevio.lib.DRApp;
import com.taldevio.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Buying credits from the billing screen: the Play billing stand-in answers as for a user who pays nothing. */
@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    private final DRApp app = (DRApp) RuntimeEnvironment.getApplication();

    @Test
    public void creditsListShowsPricesAndACancelledPurchaseEndsUnpaid() throws Exception {
        app.configureForPackage();
        // Prices must be loaded before the activity starts; with app.prices null it takes the
        // no-billing path that the second test checks.
        loadPrices();

        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class).setup().get();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 1 is the 50-credit entry, matched through its price key ovrl_50.
        String item = list.getListView().getAdapter().getItem(1).toString();
        assertEquals(app.prices.get("ovrl_50") + " - " + app.getString(R.string.ovrl_buy_credits_50), item);

        shadowOf(list).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog noBilling = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.No_billing), shadowOf(noBilling).getMessage().toString());

        noBilling.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(billing.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(billing).getResultCode());
        assertEquals(app.getString(R.string.Payment_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutPricesBillingIsNotSupported() {
        app.configureForPackage();
        app.prices = null;

        Robolectric.buildActivity(BillingActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.No_billing), shadowOf(dialog).getMessage().toString());
    }

    /** What the files list does before it offers the paid options: ask billing for the prices. */
    private void loadPrices() throws Exception {
        BillingHelper helper = new BillingHelper(app, DRApp.publicKey);
        helper.startSetup(r -> { });
        // The setup callback ignores its result; idling lets setup's posted work finish before the
        // inventory query is made.
        shadowOf(Looper.getMainLooper()).idle();
        helper.queryInventory(true, ProductCatalog.getSkus(), (r, inventory) -> ProductCatalog.applyInventory(inventory, app));
        // Polls up to 500 times at 10 ms, about five seconds, since the inventory result arrives
        // asynchronously; the test goes on even if prices never arrive.
        for (int i = 0; i < 500 && app.prices == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
