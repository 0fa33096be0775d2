/*
 * Continues billing setup for the files list once the helper's setup query finishes. A failed
 * result drops the helper by nulling FilesList.adLoader. A successful one starts an inventory
 * query for the catalog SKUs, with the answer going to FilesList.adListener.
 */
package com.taldevio.activities;

import app.purchase.ProductCatalog;
import app.purchase.billing.BillingException2;
import app.purchase.billing.BillingHelper;
import app.purchase.billing.BillingResult;

class FilesListAdCallback implements BillingHelper.OnQueryFinishedListener {
    final FilesList filesList;

    FilesListAdCallback(FilesList filesList) {
        this.filesList = filesList;
    }

    @Override
    public void onQueryFinished(BillingResult result) {
        if (!result.isSuccess())
            this.filesList.adLoader = null;
        if (this.filesList.adLoader != null) {
            try {
                this.filesList.adLoader.queryInventory(true, ProductCatalog.getSkus(),
                        this.filesList.adListener);
            } catch (BillingException2 be) {
                // A query that throws also discards the helper, so FilesListAdLoadListener then
                // ignores any result that arrives.
                this.filesList.adLoader = null;
            }
        }
    }
}
