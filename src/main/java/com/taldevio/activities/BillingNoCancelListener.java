/*
 * When the dialog is cancelled without a button tap, reports false with the two no-canceled event
 * names, the same call BillingNoClickListener makes.
 */
package com.taldevio.activities;

import android.content.DialogInterface;

class BillingNoCancelListener implements DialogInterface.OnCancelListener {

    final BillingActivity billingActivity;

    BillingNoCancelListener(final BillingActivity billingActivity) { this.billingActivity = billingActivity; }

    @Override
    public void onCancel(final DialogInterface dialog) {
        billingActivity.reportPaymentResult(false, "billingNoCanceledDialog", "donateNoCanceledDialog");
    }
}
