/*
 * Makes the same call as BillingCancelClickListener, true with the two canceled-dialog event
 * names, when the dialog is cancelled without a button tap.
 */
package com.taldevio.activities;

import android.content.DialogInterface;

class BillingCancelListener implements DialogInterface.OnCancelListener {

    final BillingActivity billingActivity;

    BillingCancelListener(final BillingActivity billingActivity) { this.billingActivity = billingActivity; }

    @Override
    public void onCancel(final DialogInterface dialog) {
        billingActivity.reportPaymentResult(true, "billingCanceledDialog", "donateCanceledDialog");
    }
}
