package app.purchase.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Play reports it: the purchase JSON, read for the product, the token that
 * consumes it and the developer payload (the price text the app passed when buying).
 */
public class Purchase {
    private final String data;
    private final String sku;
    private final String payload;
    final String token;

    Purchase(String data) throws JSONException {
        this.data = data;
        JSONObject json = new JSONObject(data);
        sku = json.optString("productId");
        token = json.optString("purchaseToken");
        payload = json.optString("developerPayload");
    }

    public String getSku() {
        return sku;
    }

    /** The purchase JSON as Play sent it. */
    public String getData() {
        return data;
    }

    /** The developer payload: the price text shown when the item was bought. */
    public String getCurrency() {
        return payload;
    }
}
