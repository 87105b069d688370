package com.google.android.gms.ads;

/** Stand-in for the ads SDK's full-screen ad callback: only the close is reported. */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
