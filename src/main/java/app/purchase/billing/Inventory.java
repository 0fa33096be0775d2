package app.purchase.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * What the user owns, and the prices of the products asked for.
 */
public class Inventory {
    final Map<String, Purchase> purchases = new HashMap<String, Purchase>();
    final Map<String, String> prices = new HashMap<String, String>();

    /** The purchase of that product, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    /** The price text of that product, or null when it was not asked for or is not on sale. */
    public String getPrice(String sku) {
        return prices.get(sku);
    }
}
