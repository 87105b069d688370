package com.google.android.gms.ads;

import android.os.Bundle;

/** Stand-in for the ads SDK's request: the stand-in network serves every request the same way. */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
