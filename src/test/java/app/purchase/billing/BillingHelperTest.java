/*
 * Exercises BillingHelper against a billing service that reports no purchases. setUp creates the
 * helper with the app's public key, starts setup and idles the main looper so that setup has
 * succeeded before any test runs. The tests then query the inventory or launch a purchase and keep
 * each callback's values in fields for the assertions.
 */
package app.purchase.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.purchase.ProductCatalog;

import com.android.vending.billing.InAppBillingService;
import com.taldevio.lib.DRApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BillingHelper against the Play billing stand-in, which answers as for a user who has paid nothing. */
@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {

    private BillingHelper helper;
    private BillingResult result;
    private Inventory inventory;
    private Purchase purchase;

    @Before
    public void setUp() throws Exception {
        helper = new BillingHelper(RuntimeEnvironment.getApplication(), DRApp.publicKey);
        helper.startSetup(r -> result = r);
        // Runs whatever setup posted to the main looper, so result is set before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result.isSuccess());
        // Cleared so that each test can wait for result to become non-null again.
        result = null;
    }

    @Test
    public void unpaidUserOwnsNoDonationAndGetsPrices() throws Exception {
        helper.queryInventory(true, ProductCatalog.getSkus(), (r, i) -> { result = r; inventory = i; });
        // Sleeps and idles the main looper in turn, for about 5 s at most, so a callback posted
        // from elsewhere still gets delivered.
        for (int i = 0; i < 500 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(result.isSuccess());

        DRApp app = new DRApp();
        // applyInventory fills the featureFlags and prices of a fresh DRApp, and six price entries
        // are expected.
        ProductCatalog.applyInventory(inventory, app);
        assertFalse(app.featureFlags.get("donation_2"));
        assertFalse(app.featureFlags.get("donation_4"));
        assertFalse(app.featureFlags.get("donation_6"));
        assertEquals(6, app.prices.size());
    }

    @Test
    public void purchaseEndsCancelled() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper.launchPurchaseFlow(activity, "ovrl_50", 10001, (r, p) -> { result = r; purchase = p; }, "$0.99");

        // There is no waiting loop here: the cancelled result must already have arrived when
        // launchPurchaseFlow returns.
        assertTrue(result.isFailure());
        assertEquals(InAppBillingService.RESULT_USER_CANCELED, result.getResponse());
        assertNull(purchase);
        // No activity was started for a purchase screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
