/*
 * Receives the inventory query result for the files list and passes a successful inventory, with
 * the app object, to ProductCatalog.applyInventory.
 */
package com.taldevio.activities;

import app.purchase.ProductCatalog;
import app.purchase.billing.BillingHelper;
import app.purchase.billing.BillingResult;
import app.purchase.billing.Inventory;

class FilesListAdLoadListener implements BillingHelper.QueryListener {
    final FilesList filesList;

    FilesListAdLoadListener(FilesList filesList) {
        this.filesList = filesList;
    }

    @Override
    public void onInventoryQueried(BillingResult result, Inventory i) {
        // A null adLoader means the helper was dropped, so a late result is ignored just as a
        // failed one is.
        if (filesList.adLoader == null || result.isFailure())
            return;

        ProductCatalog.applyInventory(i, filesList.app);
    }
}
