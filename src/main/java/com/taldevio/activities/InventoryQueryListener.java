/*
 * Receives the result of a billing inventory query. On failure it sets the Preferences billing
 * helper to null; a successful result changes nothing.
 */
package com.taldevio.activities;

import app.purchase.billing.BillingHelper;
import app.purchase.billing.BillingResult;

class InventoryQueryListener implements BillingHelper.OnQueryFinishedListener {
	final Preferences preferences;

	InventoryQueryListener(Preferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public void onQueryFinished(BillingResult result) {
		if (!result.isSuccess()) preferences.billingHelper = null;
	}
}
