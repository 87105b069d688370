package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Billing (library 4-7 calls): a store on this device that offers every asked-for
 * in-app product and answers unpaid. It takes no payment: a purchase flow ends cancelled. Only
 * {@link StandInStore#buy} (a test's own call) makes a purchase. Answers come after a main-looper
 * turn, as the library's do.
 */
public final class BillingClient {
    static final List<BillingClient> connected = new ArrayList<>();

    final Context context;
    final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // billing.service=unavailable stands for a device without the store (BILLING_UNAVAILABLE = 3).
        int code = "unavailable".equals(System.getProperty("billing.service")) ? 3 : 0;
        ready = code == 0;
        if (ready) connected.add(this);
        post(() -> stateListener.onBillingSetupFinished(new BillingResult(code)));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
        connected.remove(this);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> details = new ArrayList<>();
        // Play gives the details in no set order: this store gives them last asked first.
        for (String sku : params.skus) details.add(0, new SkuDetails(sku, StandInStore.price(context, sku)));
        post(() -> l.onSkuDetailsResponse(new BillingResult(0), details));
    }

    public void queryPurchasesAsync(String type, PurchasesResponseListener l) {
        List<Purchase> owned = StandInStore.owned(context);
        post(() -> l.onQueryPurchasesResponse(new BillingResult(0), owned));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No one can pay here: the flow ends as if the user cancelled it (USER_CANCELED = 1).
        post(() -> listener.onPurchasesUpdated(new BillingResult(1), null));
        return new BillingResult(0);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            AcknowledgePurchaseResponseListener l) {
        SharedPreferences prefs = StandInStore.prefs(context);
        for (String sku : prefs.getAll().keySet()) {
            if (params.purchaseToken.equals(prefs.getAll().get(sku))) {
                prefs.edit().putBoolean(StandInStore.ACK + sku, true).apply();
            }
        }
        post(() -> l.onAcknowledgePurchaseResponse(new BillingResult(0)));
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
