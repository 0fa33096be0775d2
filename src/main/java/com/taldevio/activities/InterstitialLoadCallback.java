/*
 * Continues billing setup for Voyager after the setup query. A failed result drops
 * Voyager.billingClient, and a remaining client starts an inventory query for the catalog SKUs,
 * with the answer going to Voyager.billingListener. Whenever the client is missing or the query
 * throws, app variant 0 falls back to PurchaseTools.verifyPurchase.
 */
package com.taldevio.activities;

import app.purchase.PurchaseTools;
import app.purchase.ProductCatalog;
import app.purchase.billing.BillingException2;
import app.purchase.billing.BillingHelper;
import app.purchase.billing.BillingResult;

import com.taldevio.lib.DRApp;

class InterstitialLoadCallback implements BillingHelper.OnQueryFinishedListener {
    final Voyager voyager;

    InterstitialLoadCallback(Voyager voyager) {
        this.voyager = voyager;
    }

    @Override
    public void onQueryFinished(BillingResult result) {
        if (!result.isSuccess())
            this.voyager.billingClient = null;
        // This also covers a client that was already null before the query finished, not just one
        // dropped on the line above.
        if (this.voyager.billingClient == null) {
            if (DRApp.appVariant == 0) {
                PurchaseTools.verifyPurchase(this.voyager);
            }
        } else {
            try {
                this.voyager.billingClient.queryInventory(true, ProductCatalog.getSkus(),
                        this.voyager.billingListener);
            } catch (BillingException2 be) {
                if (DRApp.appVariant == 0) {
                    PurchaseTools.verifyPurchase(this.voyager);
                }
                // The client is nulled after the fallback, so later null checks treat billing as
                // unavailable.
                this.voyager.billingClient = null;
            }
        }
    }
}
