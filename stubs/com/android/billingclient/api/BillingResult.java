package com.android.billingclient.api;

/** Stand-in for Play Billing's result: its response code (0 OK, 1 user cancelled). */
public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
