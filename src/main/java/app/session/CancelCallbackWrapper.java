/*
 * Adapts a no-argument callback to a Kotlin Lambda of arity 0 whose invoke runs the callback and
 * returns Unit.
 */
package app.session;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;

final class CancelCallbackWrapper extends Lambda implements Function0 {

    final Function0 onCancel;

    CancelCallbackWrapper(Function0 errorCallback) {
        // The arity passed to Lambda must match Function0, so it is 0.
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
