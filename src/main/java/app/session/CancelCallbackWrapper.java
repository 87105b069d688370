package app.session;

import callbacks.ErrorCallback;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;

/**
 * Zero-argument adapter that forwards to onCancel and returns Unit.
 */
final class CancelCallbackWrapper extends Lambda implements ErrorCallback {

    final ErrorCallback onCancel;

    CancelCallbackWrapper(ErrorCallback errorCallback) {
        super(0);
        this.onCancel = errorCallback;
    }

    @Override
    public Object invoke() {
        invokeVoid();
        return Unit.INSTANCE;
    }

    public final void invokeVoid() {
        this.onCancel.invoke();
    }
}
