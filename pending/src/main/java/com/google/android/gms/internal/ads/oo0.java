/*
 * Builds a zn0 through lo0.zza with StrictMode temporarily allowing disk reads and writes, and
 * reports any failure as no0. ht.a(context) runs before construction.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.StrictMode;

import com.google.android.gms.ads.internal.zza;
import com.google.android.gms.ads.internal.zzl;

public final class oo0 {
    public static final zn0 a(Context context, sp0 adConfig, String str, boolean flag, boolean otherFlag, yh cache, lu networkEngine, si0 taskRunner, au resourceLoader, zzl internalParams, zza internalHandle, po featureFlags, au2 loader, eu2 logger, e42 dispatcher) throws no0 {
        ht.a(context);
        try {
            ib3 get = new lo0(context, adConfig, str, flag, otherFlag, cache, networkEngine, taskRunner, null, internalParams, internalHandle, featureFlags, loader, logger, dispatcher);
            StrictMode.ThreadPolicy threadPolicy = StrictMode.getThreadPolicy();
            try {
                // Adds only the disk permissions on top of the current policy; the finally
                // restores the saved policy even when zza throws.
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(threadPolicy).permitDiskReads().permitDiskWrites().build());
                return (zn0) get.zza();
            } finally {
                StrictMode.setThreadPolicy(threadPolicy);
            }
        } catch (Throwable th) {
            // Catching Throwable means errors as well as exceptions from construction or zza come
            // out as no0, with the cause attached.
            throw new no0("Webview initialization failed.", th);
        }
    }
}
