/*
 * Shows a single chooser dialog of in-app purchase options and finishes once a purchase attempt
 * reports back. onCreate reads the donate extra and checks that the application holds feature
 * flags and prices; if either is missing it shows dialog 1 instead. Otherwise it starts billing
 * setup, builds the labels and keys, then shows dialog 0. The billing field becomes null after a
 * BillingException or onDestroy, and onActivityResult then does nothing.
 */
package com.taldevio.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.taldevio.lib.DRApp;
import com.taldevio.lib.StringResources;

import app.purchase.billing.BillingException;
import app.purchase.billing.BillingHelper;
import app.util.AppUtil;
import app.util.EventLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BillingActivity extends Activity {
	private SharedPreferences prefs;
	private DRApp app;
	private int titleRes;
	/**
	 * Parallel arrays: items holds the visible labels and itemKeys holds the key at the same
	 * index. Both are set in onCreate before dialog 0 is shown.
	 */
	CharSequence[] items;
	CharSequence[] itemKeys;
	BillingHelper billing;
	/**
	 * Set from the donate boolean extra. It picks the donation list over the credits list, and it
	 * picks which event name reportPaymentResult logs on failure.
	 */
	boolean donateMode = false;
	BillingHelper.PurchaseFinishedListener billingListener = new BillingPurchaseListener(this);
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// billing is null after a setup failure, an earlier BillingException here, or onDestroy,
		// so results arriving then are dropped.
		if (billing == null) return; // disposed already
		try {
			// The helper returns false for results it does not handle, and those go to the default
			// handling.
			if (!billing.handleActivityResult(requestCode, resultCode, data)) {
		        super.onActivityResult(requestCode, resultCode, data);
			}
		} catch (BillingException ex) {
			billing = null;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent caller = getIntent();
		donateMode = caller.getBooleanExtra("donate", false);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		app = (DRApp)getApplication();
		// An appVariant of -1 ends the activity before any billing object is created.
		if (DRApp.appVariant == -1) {
			finish();
			return;
		}
		// Both maps must be non-null and non-empty. Otherwise dialog 1 is shown and billing stays
		// null.
		if (app.featureFlags == null || app.prices == null || app.featureFlags.size() == 0 || app.prices.size() == 0) {
			AppUtil.logPlain("no IAB prices/purchases");
			showDialog(1);
			return;
		}
		billing = new BillingHelper(this, DRApp.publicKey);
		try {
			// If setup throws, billing is cleared but the chooser dialog is still built and shown
			// below.
			billing.startSetup(new BillingSetupListener(this));
		} catch (BillingException ex) {
			billing = null;
		}
		// The credits list has four fixed entries: an explanatory first row, then three priced
		// products. Each product label is formatted as price, a dash, then text.
		CharSequence[] all_items = {
				getText(StringResources.Ovrl_question),
				app.prices.get("ovrl_50")+ " - " + getText(StringResources.ovrl_buy_credits_50),
				app.prices.get("ovrl_100")+ " - " + getText(StringResources.ovrl_buy_credits_100),
				app.prices.get("ovrl_month")+ " - " + getText(StringResources.ovrl_buy_credits_month),
			};
		CharSequence[] all_itemKeys = { "why_ovrl", "ovrl_50", "ovrl_100", "ovrl_month" };
		
		List<CharSequence> ivals = new ArrayList<CharSequence>();
		List<CharSequence> ikeys = new ArrayList<CharSequence>();
		// The donation list starts with the explanatory row and adds each tier only when its
		// feature flag is false. For example, if only donation_4 is flagged true, the keys are
		// why_donate, donation_6 and donation_2.
		ivals.add(getText(StringResources.Why_donate));
		ikeys.add("why_donate");
		if (!app.featureFlags.get("donation_6")) {
			ivals.add(app.prices.get("donation_6") + " - " + getText(StringResources.donate_large));
			ikeys.add("donation_6");
		}
		if (!app.featureFlags.get("donation_4")) {
			ivals.add(app.prices.get("donation_4") + " - " + getText(StringResources.donate_medium));
			ikeys.add("donation_4");
		}
		if (!app.featureFlags.get("donation_2")) {
			ivals.add(app.prices.get("donation_2") + " - " + getText(StringResources.donate_small));
			ikeys.add("donation_2");
		}
		
		if (donateMode) {
			titleRes = StringResources.Donate;
			items = ivals.toArray(new String[ivals.size()]);
			itemKeys = ikeys.toArray(new String[ikeys.size()]);
		}
		else {
			titleRes = StringResources.Ovrl_buy_credits;
			items = all_items;
			itemKeys = all_itemKeys;
		}
		
		showDialog(0);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 0 is the product chooser built from titleRes and items. Id 1 is the no-billing
		// notice, and before building it the code logs the default locale's English display name.
		switch (id) {
			case 0:
				return new AlertDialog.Builder(this)
					.setTitle(titleRes)
					.setItems(items, new BillingCreditsClickListener(this))
					.setNegativeButton(StringResources.Cancel, new BillingCancelClickListener(this))
					.setOnCancelListener(new BillingCancelListener(this))
					.create();
			case 1:
				Locale locale = Locale.getDefault();
				Map<String, String> params = new HashMap<String, String>();
				params.put("locale", locale.getDisplayName(Locale.ENGLISH));
				EventLogger.logEventWithParams("billingNotSupported", params);
				return new AlertDialog.Builder(this)
					.setTitle(StringResources.No_billing_title)
					.setMessage(StringResources.No_billing)
					.setNegativeButton(StringResources.OK, new BillingNoClickListener(this))
					.setOnCancelListener(new BillingNoCancelListener(this))
					.create();
		}
		// Any other id yields no dialog.
		return null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The helper is disposed once and the field is nulled, so a late onActivityResult returns
		// early.
		if (billing != null) billing.dispose();
		billing = null;
	}
	
	/**
	 * Only a failure logs an event and shows a toast, and the event name depends on donateMode.
	 * Both outcomes set RESULT_CANCELED with an empty intent and finish the activity.
	 */
	final void reportPaymentResult(boolean successful, String regularPurchaseEvent, String donatePurchaseEvent) {
		if (!successful) {
			String event = donateMode? donatePurchaseEvent : regularPurchaseEvent;
			Locale locale = Locale.getDefault();
			Map<String, String> params = new HashMap<String, String>();
			params.put("locale", locale.getDisplayName(Locale.ENGLISH));
			EventLogger.logEventWithParams(event, params);
			Toast.makeText(this, StringResources.Payment_failed, Toast.LENGTH_LONG).show();
		}
		setResult(Activity.RESULT_CANCELED, new Intent());
		finish();
	}
}
