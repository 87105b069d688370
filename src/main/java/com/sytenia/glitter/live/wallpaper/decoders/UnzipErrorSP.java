package com.sytenia.glitter.live.wallpaper.decoders;

import callbacks.ErrorCallback;

import runtime.BooleanRef;
import runtime.LambdaBase;

import core.Unit;

/**
 * Error callback for the SP unzip; it only marks the shared flag so the caller can detect failure
 * after unzip returns.
 */
final class UnzipErrorSP extends LambdaBase implements ErrorCallback {
    final BooleanRef $error;

    UnzipErrorSP(BooleanRef error) {
        super(0);
        this.$error = error;
    }

    @Override // callbacks.ErrorCallback
    public Object invoke() {
        onError();
        return Unit.INSTANCE;
    }

    public final void onError() {
        this.$error.element = true;
    }
}
