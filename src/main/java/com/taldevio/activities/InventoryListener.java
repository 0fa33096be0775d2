/*
 * Handles a billing inventory query for Voyager. A usable inventory is applied to the app's
 * product state, and if it holds any of the six listed purchases, ads are switched off; otherwise
 * PurchaseTools decides.
 */
package com.taldevio.activities;

import app.purchase.ProductCatalog;
import app.purchase.PurchaseTools;
import app.purchase.billing.BillingHelper;
import app.purchase.billing.BillingResult;
import app.purchase.billing.Inventory;

class InventoryListener implements BillingHelper.QueryListener
{
    InventoryListener(Voyager voyager)
    {
        this.voyager = voyager;
    }

    @Override
    public void onInventoryQueried(BillingResult result, Inventory inventory)
    {
        // A missing billing client or a failed query goes straight to PurchaseTools.verifyPurchase
        // without reading the inventory.
        if(voyager.billingClient==null || result.isFailure())
        {
            PurchaseTools.verifyPurchase(voyager);
            return;
        }
        ProductCatalog.applyInventory(inventory, voyager.drApp);
        if(inventory.getPurchase("donation_2")!=null || inventory.getPurchase("donation_4")!=null ||
           inventory.getPurchase("donation_6")!=null || inventory.getPurchase("ovrl_50")!=null ||
           inventory.getPurchase("ovrl_100")!=null || inventory.getPurchase("ovrl_month")!=null)
            voyager.preferencesEditor.putBoolean("show_ads", false).commit();
        else
            PurchaseTools.verifyPurchase(voyager);
    }

    final Voyager voyager;
}
