/*
 * Collects ad request settings in a builder. Each chaining method either passes its argument to
 * the single RequestParams owned by this builder or stores the string, then returns the same
 * instance. The static accessors let code in the same package read both values back out.
 */
package com.google.android.gms.ads.search;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.NetworkExtras;

import adclient.RequestParams;

public final class zzb {
    private String b;
    private final RequestParams a = new RequestParams();

    static RequestParams a(zzb builder) {
        return builder.a;
    }

    static String b(zzb builder) {
        return builder.b;
    }

    public final zzb zzb(Class cls, Bundle bundle) {
        this.a.addCustomEventExtrasBundle(cls, bundle);
        return this;
    }

    public final zzb zzc(NetworkExtras networkExtras) {
        this.a.setNetworkExtras(networkExtras);
        return this;
    }

    public final zzb zzd(Class cls, Bundle bundle) {
        this.a.addNetworkExtrasBundle(cls, bundle);
        return this;
    }

    public final zzb zze(String str) {
        this.b = str;
        return this;
    }
}
