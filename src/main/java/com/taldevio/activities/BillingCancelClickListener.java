/*
 * Turns a tap on any dialog button into a call to BillingActivity.reportPaymentResult with true
 * and the two canceled-dialog event names.
 */
package com.taldevio.activities;

import android.content.DialogInterface;

class BillingCancelClickListener implements DialogInterface.OnClickListener {

    final BillingActivity billingActivity;

    BillingCancelClickListener(final BillingActivity billingActivity) { this.billingActivity = billingActivity; }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        billingActivity.reportPaymentResult(true, "billingCanceledDialog", "donateCanceledDialog");
    }
}
