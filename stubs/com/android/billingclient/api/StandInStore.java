package com.android.billingclient.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The stand-in store's purchases, kept per app in a preferences file of its own. A purchase is
 * made only by {@link #buy}, which tests call; the app's own calls never pay.
 */
public final class StandInStore {
    static final String PRICE = "1.99 €";
    static final String ACK = "acknowledged:";

    private StandInStore() {
    }

    /** Buys an in-app product for the app of this context and tells its connected clients. */
    public static void buy(Context context, String sku) {
        String token = "stand-in:" + sku + ":" + System.nanoTime();
        prefs(context).edit().putString(sku, token).putBoolean(ACK + sku, false).apply();
        Purchase purchase = new Purchase(sku, token, false);
        for (BillingClient client : new ArrayList<>(BillingClient.connected)) {
            if (client.context == context.getApplicationContext() && client.listener != null) {
                BillingClient.post(() -> client.listener.onPurchasesUpdated(
                        new BillingResult(0), Collections.singletonList(purchase)));
            }
        }
    }

    /** Sets the price the store asks for an in-app product (PRICE unless set). */
    public static void setPrice(Context context, String sku, String price) {
        context.getSharedPreferences("billing_stand_in_prices", Context.MODE_PRIVATE).edit().putString(sku, price).apply();
    }

    static String price(Context context, String sku) {
        return context.getSharedPreferences("billing_stand_in_prices", Context.MODE_PRIVATE).getString(sku, PRICE);
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE);
    }

    static List<Purchase> owned(Context context) {
        List<Purchase> owned = new ArrayList<>();
        SharedPreferences prefs = prefs(context);
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            if (e.getValue() instanceof String) {
                owned.add(new Purchase(e.getKey(), (String) e.getValue(),
                        prefs.getBoolean(ACK + e.getKey(), false)));
            }
        }
        return owned;
    }
}
