// Stand-in for the Google Play in-app billing service (com.android.vending.billing), which the Play Store
// app serves to bound apps and which can't be had here. It answers as for a user who has paid nothing:
// billing is supported and the product prices are known, nothing is owned, every purchase ends cancelled
// by the user, and there is nothing to consume.
// Paid (everything owned, each purchase answered "already owned", signed with paidSigner) only while
// paidSigner is set, which only test code in src/test does.
package com.android.vending.billing;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String DETAILS_LIST = "DETAILS_LIST";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    /** Set by tests only: the user owns everything, and the purchase data is signed with this key. */
    static PrivateKey paidSigner;

    /** The products on sale, with their prices. */
    private static final Map<String, String> PRICES = new LinkedHashMap<String, String>();
    static {
        PRICES.put("ovrl_50", "$0.99");
        PRICES.put("ovrl_100", "$1.79");
        PRICES.put("ovrl_month", "$2.99");
        PRICES.put("donation_2", "$2.00");
        PRICES.put("donation_4", "$4.00");
        PRICES.put("donation_6", "$6.00");
    }

    public InAppBillingService(Context context) {
    }

    public int isBillingSupported(String packageName) {
        return RESULT_OK;
    }

    public Bundle getSkuDetails(String packageName, ArrayList<String> skus) {
        ArrayList<String> details = new ArrayList<String>();
        try {
            for (String sku : skus) {
                if (PRICES.containsKey(sku)) {
                    details.add(new JSONObject().put("productId", sku).put("price", PRICES.get(sku)).toString());
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, RESULT_OK);
        answer.putStringArrayList(DETAILS_LIST, details);
        return answer;
    }

    public Bundle getPurchases(String packageName) {
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        if (paidSigner != null) {
            try {
                for (String sku : PRICES.keySet()) {
                    String json = new JSONObject().put("orderId", "order." + sku).put("packageName", packageName)
                            .put("productId", sku).put("purchaseToken", "token." + sku).put("developerPayload", PRICES.get(sku)).toString();
                    Signature signer = Signature.getInstance("SHA1withRSA");
                    signer.initSign(paidSigner);
                    signer.update(json.getBytes("UTF-8"));
                    data.add(json);
                    signatures.add(Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
                }
            } catch (JSONException | GeneralSecurityException | java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, RESULT_OK);
        answer.putStringArrayList(INAPP_PURCHASE_DATA_LIST, data);
        answer.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
        return answer;
    }

    /** The user never pays here: the purchase ends cancelled (or, paid, the item is owned already). */
    public Bundle getBuyIntent(String packageName, String sku, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, paidSigner != null ? RESULT_ITEM_ALREADY_OWNED : RESULT_USER_CANCELED);
        return answer;
    }

    public int consumePurchase(String packageName, String purchaseToken) {
        return paidSigner != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
}
