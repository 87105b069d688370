/*
 * Callback handed to UnzipSP that, when invoked, sets the shared BooleanRef to true;
 * Decrypt.unzipFilesOk reads that flag after unzipping to decide success.
 */
package com.sytenia.glitter.live.wallpaper.decoders;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

final class UnzipErrorSP extends Lambda implements Function0 {
    final BooleanRef $error;

    UnzipErrorSP(BooleanRef error) {
        super(0);
        this.$error = error;
    }

    @Override // callbacks.Function0
    public Object invoke() {
        onError();
        return Unit.INSTANCE;
    }

    public final void onError() {
        this.$error.element = true;
    }
}
