/*
 * Adapts a no-argument error callback to a Kotlin Lambda of arity 0 whose invoke runs it and
 * returns Unit.
 */
package app.session;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;

final class ErrorCallbackWrapper extends Lambda implements Function0 {

    final Function0 onError;

    ErrorCallbackWrapper(Function0 errorCallback2) {
        super(0);
        this.onError = errorCallback2;
    }

    @Override
    public Object invoke() {
        invokeVoid();
        return Unit.INSTANCE;
    }

    public final void invokeVoid() {
        this.onError.invoke();
    }
}
