package app.purchase;

import app.purchase.billing.Inventory;

import com.taldevio.lib.DRApp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The products on sale: overlay credits (50, 100, a month) and three donations.
 */
public class ProductCatalog {

    private static final List<String> SKUS = Arrays.asList(
            "ovrl_50", "ovrl_100", "ovrl_month", "donation_2", "donation_4", "donation_6");

    public static List<String> getSkus() {
        return SKUS;
    }

    /**
     * Gives the app each product's price (where known) and whether the user owns it, for every
     * product.
     */
    public static void applyInventory(Inventory inventory, DRApp app) {
        Map<String, String> prices = new HashMap<String, String>();
        Map<String, Boolean> owned = new HashMap<String, Boolean>();
        for (String sku : SKUS) {
            if (inventory.getPrice(sku) != null) {
                prices.put(sku, inventory.getPrice(sku));
            }
            owned.put(sku, inventory.getPurchase(sku) != null);
        }
        app.prices = prices;
        app.featureFlags = owned;
    }
}
