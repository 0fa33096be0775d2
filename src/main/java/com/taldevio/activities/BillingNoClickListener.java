/*
 * Reports false with the two no-canceled event names for any button tap, where the cancel
 * listeners pass true instead.
 */
package com.taldevio.activities;

import android.content.DialogInterface;

class BillingNoClickListener implements DialogInterface.OnClickListener {

    final BillingActivity billingActivity;

    BillingNoClickListener(final BillingActivity billingActivity) { this.billingActivity = billingActivity; }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        billingActivity.reportPaymentResult(false, "billingNoCanceledDialog", "donateNoCanceledDialog");
    }
}
