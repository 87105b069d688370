package com.google.android.gms.ads;

/** Stand-in for the ads SDK's load error: the stand-in network never fails a load. */
public final class LoadAdError {
    private LoadAdError() {
    }

    public int getCode() {
        return 0;
    }

    public String getMessage() {
        return "";
    }
}
