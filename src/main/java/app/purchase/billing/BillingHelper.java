/*
 * Wraps the Play billing service for one screen. The required order is: construct, call
 * startSetup, then, once setup has succeeded, make calls one at a time, and call dispose at the
 * end. Each call passes through startCall, which claims the busy slot. The slot is freed when the
 * call's result reaches the listener. queryInventory and consume do the service work on their own
 * thread and post the result through a main-looper Handler. launchPurchaseFlow keeps its listener
 * and request code until handleActivityResult receives the purchase screen's answer. Purchase data
 * is checked with verify both when reading the inventory and when a purchase finishes.
 */
package app.purchase.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play billing service for one screen: set it up, ask what the user owns and what
 * the products cost, buy, consume, and dispose of it when the screen goes. One call runs at a
 * time; listeners are called on the main thread. Purchases count only when their signature
 * matches the app's public key.
 */
public class BillingHelper {

    /**
     * Taken from the service, so a Play response and BillingResult.isSuccess compare against the
     * same code.
     */
    public static final int RESULT_OK = InAppBillingService.RESULT_OK;
    /** The helper's own errors. */
    public static final int ERROR_NOT_READY = -1;
    public static final int ERROR_BAD_RESPONSE = -2;
    public static final int ERROR_VERIFICATION_FAILED = -3;
    public static final int ERROR_USER_CANCELLED = -4;
    /**
     * Used when startIntentSenderForResult throws, so the purchase screen never opened.
     */
    public static final int ERROR_SEND_INTENT_FAILED = -5;

    /**
     * Hears both the setup outcome and the consume outcome.
     */
    public interface OnQueryFinishedListener {
        void onQueryFinished(BillingResult result);
    }

    /**
     * The inventory is handed over even when the result is a failure, so it may be partly filled.
     * For example, purchases can be read while the price query fails.
     */
    public interface QueryListener {
        void onInventoryQueried(BillingResult result, Inventory inventory);
    }

    /**
     * purchase is non-null only with a RESULT_OK result.
     */
    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    private final Context context;
    private final String publicKey;
    /**
     * Results are posted here so that listeners, and the clearing of busy, run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created by startSetup and nulled by dispose. The worker threads copy it first, so a running
     * call keeps its own reference.
     */
    private InAppBillingService service;
    /**
     * True only when isBillingSupported answered RESULT_OK. startCall refuses every call while it
     * is false.
     */
    private boolean setupDone;
    /**
     * Posted results check this flag before calling a listener, so a result that arrives after
     * dispose is dropped.
     */
    private volatile boolean disposed;
    /** The call in progress, or null. */
    private volatile String busy;
    /**
     * Set together with purchaseListener by launchPurchaseFlow and compared in
     * handleActivityResult.
     */
    private int purchaseRequestCode;
    /**
     * Non-null exactly while a purchase screen is awaited; handleActivityResult clears it.
     */
    private PurchaseFinishedListener purchaseListener;

    /**
     * Keeping the application context means the helper does not hold the calling activity.
     */
    public BillingHelper(Context context, String publicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = publicKey;
    }

    /** Connects to the billing service; the listener hears whether billing can be used. */
    public void startSetup(final OnQueryFinishedListener listener) throws BillingException2 {
        // Only a successful setup, or dispose, blocks a second startSetup. After a failed setup,
        // setupDone is false, so the method can be called again and makes a new service.
        if (disposed || setupDone) {
            throw new BillingException2(new BillingResult(ERROR_NOT_READY, "Billing already set up or disposed"));
        }
        service = new InAppBillingService(context);
        // The support check runs on the caller's thread, before the listener is posted.
        final int response = service.isBillingSupported(context.getPackageName());
        setupDone = response == RESULT_OK;
        // Posted rather than called directly, so the listener runs on the main thread after
        // startSetup has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryFinished(new BillingResult(response, setupDone ? "Billing set up" : "Billing not supported"));
            }
        });
    }

    /** Asks what the user owns and, with querySkuDetails, the prices of skus. */
    public void queryInventory(final boolean querySkuDetails, final List<String> skus, final QueryListener listener)
            throws BillingException2 {
        // Claims the busy slot before any work. If it throws, no thread starts and busy is left
        // unchanged.
        startCall("queryInventory");
        // A local copy, so dispose nulling the field does not affect this thread.
        final InAppBillingService service = this.service;
        final String packageName = context.getPackageName();
        new Thread("billing inventory") {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                BillingResult result = new BillingResult(RESULT_OK, "Inventory read");
                try {
                    Bundle owned = service.getPurchases(packageName);
                    int response = owned.getInt(InAppBillingService.RESPONSE_CODE);
                    if (response != RESULT_OK) {
                        result = new BillingResult(response, "Purchases not read");
                    } else {
                        List<String> data = owned.getStringArrayList(InAppBillingService.INAPP_PURCHASE_DATA_LIST);
                        List<String> signatures = owned.getStringArrayList(InAppBillingService.INAPP_DATA_SIGNATURE_LIST);
                        // The data and signature lists are parallel: signature i belongs to data
                        // entry i.
                        for (int i = 0; i < data.size(); i++) {
                            // A purchase whose signature does not match is not owned.
                            if (verify(data.get(i), signatures.get(i))) {
                                Purchase purchase = new Purchase(data.get(i));
                                // Keyed by product. A second purchase of the same product replaces
                                // the first.
                                inventory.purchases.put(purchase.getSku(), purchase);
                            }
                        }
                        // Prices are asked for only when the purchases were read successfully.
                        if (querySkuDetails) {
                            Bundle details = service.getSkuDetails(packageName, new ArrayList<String>(skus));
                            response = details.getInt(InAppBillingService.RESPONSE_CODE);
                            if (response != RESULT_OK) {
                                result = new BillingResult(response, "Prices not read");
                            } else {
                                for (String detail : details.getStringArrayList(InAppBillingService.DETAILS_LIST)) {
                                    JSONObject json = new JSONObject(detail);
                                    // Maps productId to Play's price text, which ProductCatalog
                                    // copies into app.prices.
                                    inventory.prices.put(json.getString("productId"), json.getString("price"));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Replaces any earlier result. The inventory keeps whatever was added before
                    // the parse failed.
                    result = new BillingResult(ERROR_BAD_RESPONSE, "Unreadable answer: " + e.getMessage());
                }
                final BillingResult finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // busy is freed even after dispose. If dispose removed this runnable
                        // before it ran, busy stays set, but setupDone is then false and startCall
                        // refuses anyway.
                        busy = null;
                        if (!disposed) {
                            listener.onInventoryQueried(finalResult, inventory);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Buys sku; the listener hears the outcome, at once when Play refuses, else once the
     * activity passes the purchase screen's result to handleActivityResult. payload comes back
     * as the purchase's getCurrency().
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener,
                                   String payload) throws BillingException2 {
        startCall("launchPurchaseFlow");
        // The buy intent is requested on the caller's thread, with payload passed as the developer
        // payload.
        Bundle answer = service.getBuyIntent(context.getPackageName(), sku, payload);
        int response = answer.getInt(InAppBillingService.RESPONSE_CODE);
        if (response != RESULT_OK) {
            // On refusal the slot is freed and the listener is called directly, on the caller's
            // thread, before this method returns.
            busy = null;
            listener.onPurchaseFinished(new BillingResult(response, "Purchase of " + sku + " refused"), null);
            return;
        }
        PendingIntent buyIntent = answer.getParcelable(InAppBillingService.BUY_INTENT);
        // busy stays claimed until handleActivityResult takes this result.
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        try {
            // The activity's onActivityResult receives requestCode and has to hand the result to
            // handleActivityResult.
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            busy = null;
            purchaseListener = null;
            listener.onPurchaseFinished(new BillingResult(ERROR_SEND_INTENT_FAILED, "Purchase screen not opened"), null);
        }
    }

    /**
     * Passes the purchase screen's result to the purchase listener. False when the result is not
     * the one launchPurchaseFlow waits for.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) throws BillingException {
        // Unrelated activity results return false and leave the pending purchase in place.
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        // The pending state is cleared before the listener runs, so the listener can start another
        // call.
        PurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        busy = null;
        // A cancelled screen or a missing Intent counts as cancelled, whatever response code Play
        // gave.
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onPurchaseFinished(new BillingResult(ERROR_USER_CANCELLED, "Purchase cancelled"), null);
            return true;
        }
        // A missing response code counts as RESULT_OK, so the outcome then rests on the data and
        // signature.
        int response = data.getIntExtra(InAppBillingService.RESPONSE_CODE, RESULT_OK);
        String json = data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(InAppBillingService.INAPP_DATA_SIGNATURE);
        if (response != RESULT_OK) {
            listener.onPurchaseFinished(new BillingResult(response, "Purchase failed"), null);
        } else if (json == null || !verify(json, signature)) {
            listener.onPurchaseFinished(new BillingResult(ERROR_VERIFICATION_FAILED, "Purchase signature does not match"), null);
        } else {
            Purchase purchase;
            try {
                purchase = new Purchase(json);
            } catch (JSONException e) {
                // This error is thrown instead of reported, and the listener was already cleared,
                // so the listener never hears of this purchase.
                throw new BillingException(new BillingResult(ERROR_BAD_RESPONSE, "Unreadable purchase: " + e.getMessage()));
            }
            listener.onPurchaseFinished(new BillingResult(RESULT_OK, "Purchase successful"), purchase);
        }
        return true;
    }

    /** Uses up a purchase so that it can be bought again; listener may be null. */
    public void consume(final Purchase purchase, final OnQueryFinishedListener listener) throws BillingException2 {
        startCall("consume");
        final InAppBillingService service = this.service;
        final String packageName = context.getPackageName();
        new Thread("billing consume") {
            @Override
            public void run() {
                // The purchase token from Play's JSON identifies what to consume. Play's response
                // code is passed on unchanged.
                final int response = service.consumePurchase(packageName, purchase.token);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        busy = null;
                        // listener may be null, in which case the consume finishes silently.
                        if (listener != null && !disposed) {
                            listener.onQueryFinished(new BillingResult(response, "Consumed " + purchase.getSku()));
                        }
                    }
                });
            }
        }.start();
    }

    /** Lets go of the service; no listener is called after this. */
    public void dispose() {
        // removeCallbacksAndMessages(null) drops every result already posted, and disposed stops
        // results posted later. Together they ensure no listener runs afterwards. busy is not
        // reset here.
        disposed = true;
        setupDone = false;
        service = null;
        purchaseListener = null;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Both refusals use ERROR_NOT_READY. For example, calling consume while queryInventory runs
     * gives the message "consume while queryInventory runs".
     */
    private void startCall(String call) throws BillingException2 {
        if (!setupDone) {
            throw new BillingException2(new BillingResult(ERROR_NOT_READY, "Billing not set up: " + call));
        }
        if (busy != null) {
            throw new BillingException2(new BillingResult(ERROR_NOT_READY, call + " while " + busy + " runs"));
        }
        busy = call;
    }

    /** True when signature is the app's key's signature (SHA1withRSA) of data. */
    private boolean verify(String data, String signature) {
        // Without a key or a signature nothing verifies, so no purchase counts.
        if (publicKey == null || signature == null) {
            return false;
        }
        try {
            // publicKey is Base64 of an X.509 encoded RSA key and is decoded on every check.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }
}
