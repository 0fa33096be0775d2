/*
 * Acts on a tap on one entry of the billing activity's item list, chosen by that entry's key. Two
 * keys close the billing screen with RESULT_CANCELED and open DisplayMsg with a message id. Any
 * other key starts a purchase flow for that key. Dialog 1 is shown instead when no billing helper
 * is present or launching fails.
 */
package com.taldevio.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import app.purchase.billing.BillingException2;
import app.util.AppUtil;

class BillingCreditsClickListener implements DialogInterface.OnClickListener {

    final BillingActivity billingActivity;

    BillingCreditsClickListener(final BillingActivity billingActivity) { this.billingActivity = billingActivity; }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {

        AppUtil.log("credits option: " + which);

        // which indexes itemKeys and items with the same position, so both arrays must list
        // entries in the dialog's order.
        if (billingActivity.itemKeys[which].equals("why_ovrl")) {
            billingActivity.setResult(Activity.RESULT_CANCELED, new Intent());
            billingActivity.finish();
            final Intent intent = new Intent(billingActivity, DisplayMsg.class);
            intent.putExtra("id", "ovrl_answer");
            billingActivity.startActivity(intent);
        } else if (billingActivity.itemKeys[which].equals("why_donate")) {
            billingActivity.setResult(Activity.RESULT_CANCELED, new Intent());
            billingActivity.finish();
            final Intent intent = new Intent(billingActivity, DisplayMsg.class);
            intent.putExtra("id", "why_donate");
            billingActivity.startActivity(intent);
        } else if (billingActivity.billing != null) {
            // The price is the text before the first " - " in the item's label, so a label "X - Y"
            // gives "X"; a label with no separator is used whole.
            final String[] buttonLabelParts = billingActivity.items[which].toString().split(" - ");
            final String localizedPrice = buttonLabelParts[0];
            try {
                billingActivity.billing.launchPurchaseFlow(billingActivity, billingActivity.itemKeys[which].toString(), 10001, billingActivity.billingListener,
                        localizedPrice);
            } catch (final BillingException2 ex) {
                // Clearing billing makes every later tap fall through to the last branch and show
                // dialog 1 without another launch.
                billingActivity.billing = null;
                billingActivity.showDialog(1);
            }
        } else {
            billingActivity.showDialog(1);
        }
    }
}
