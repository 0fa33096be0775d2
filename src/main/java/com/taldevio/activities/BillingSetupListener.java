/*
 * After a failed billing query, clears BillingActivity.billing, so later item taps show dialog 1
 * and purchase results are ignored; a successful result changes nothing.
 */
package com.taldevio.activities;

import app.purchase.billing.BillingHelper;
import app.purchase.billing.BillingResult;

class BillingSetupListener implements BillingHelper.OnQueryFinishedListener {

    final BillingActivity billingActivity;

    BillingSetupListener(final BillingActivity billingActivity) { this.billingActivity = billingActivity; }

    @Override
    public void onQueryFinished(final BillingResult result) {

        if (!result.isSuccess()) {
            billingActivity.billing = null;
        }
    }
}
