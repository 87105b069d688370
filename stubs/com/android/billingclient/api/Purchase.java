package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

/** Stand-in for Play Billing's Purchase: one bought in-app product. */
public final class Purchase {
    private final String sku;
    private final String token;
    private final boolean acknowledged;

    Purchase(String sku, String token, boolean acknowledged) {
        this.sku = sku;
        this.token = token;
        this.acknowledged = acknowledged;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(sku));
    }

    /** Always PURCHASED (1): the stand-in has no pending payments. */
    public int getPurchaseState() {
        return 1;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return token;
    }
}
