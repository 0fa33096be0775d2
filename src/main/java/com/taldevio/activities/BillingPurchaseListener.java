/*
 * Handles the end of a purchase. A failed result shows dialog 1 and leaves the activity open. On
 * success it shows a toast, consumes three specific SKUs, passes the purchase to PurchaseTools and
 * logs an event whose name depends on donateMode. It then closes BillingActivity with RESULT_OK,
 * carrying the SKU and currency.
 */
package com.taldevio.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import app.purchase.PurchaseTools;
import app.purchase.billing.BillingException2;
import app.purchase.billing.BillingHelper;
import app.purchase.billing.BillingResult;
import app.purchase.billing.Purchase;
import app.util.EventLogger;

import com.taldevio.lib.StringResources;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

// Callback for when a purchase is finished
class BillingPurchaseListener implements BillingHelper.PurchaseFinishedListener {

    final BillingActivity billingActivity;

    BillingPurchaseListener(final BillingActivity billingActivity) { this.billingActivity = billingActivity; }

    @Override
    public void onPurchaseFinished(final BillingResult result, final Purchase purchase) {

        // billing is set to null by these listeners after a failed setup, launch or consume; while
        // it is null the result is ignored and nothing is shown.
        if (billingActivity.billing == null) return;

        if (result.isFailure()) {
            billingActivity.showDialog(1);
            return;
        }

        Toast.makeText(billingActivity, StringResources.Payment_received, Toast.LENGTH_LONG).show();

        final String sku = purchase.getSku();
        final String isoCurrency = purchase.getCurrency();
        // Only these three SKUs are passed to consume; if consume throws, billing is cleared, but
        // the flow still goes on to notify, log and finish.
        if ((sku.equals("ovrl_50")) || (sku.equals("ovrl_100")) || (sku.equals("ovrl_month"))) {
            try {
                billingActivity.billing.consume(purchase, null);
            } catch (final BillingException2 ex) {
                billingActivity.billing = null;
            }
        }

        PurchaseTools.notifyPurchase(billingActivity, purchase.getData(), sku, isoCurrency);

        final Locale locale = Locale.getDefault();
        final Map<String, String> eventParameters = new HashMap<>();
        eventParameters.put("item", sku);
        eventParameters.put("amount_currency", isoCurrency);
        // The locale name is rendered in English, so a German-Germany default locale is logged as
        // "German (Germany)".
        eventParameters.put("locale", locale.getDisplayName(Locale.ENGLISH));
        if (billingActivity.donateMode) {
            EventLogger.logEventWithParams("donatePurchased", eventParameters);
        } else {
            EventLogger.logEventWithParams("billingPurchased", eventParameters);
        }

        // The caller gets itemId and amount_currency extras along with RESULT_OK.
        final Intent intent = new Intent();
        intent.putExtra("itemId", sku);
        intent.putExtra("amount_currency", isoCurrency);
        billingActivity.setResult(Activity.RESULT_OK, intent);
        billingActivity.finish();
    }
}
