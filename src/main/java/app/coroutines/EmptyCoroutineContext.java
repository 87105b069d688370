/*
 * An empty context implemented as a single shared instance with a private constructor. It behaves
 * as an identity element: fold returns the initial value untouched, get finds nothing, minusKey
 * returns the same instance, and plus returns the other context. For example, empty.plus(ctx) is
 * ctx.
 */
package app.coroutines;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

/**
 * 空的 [CoroutineContext]，不包含任何元素。
 */
public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    @Override // app.coroutines.CoroutineContext
    public Object fold(Object r, Function2 operation) {
        Intrinsics.checkNotNullParameter(operation, "operation");
        // There are no elements, so operation is never invoked and r comes back as passed.
        return r;
    }

    @Override // app.coroutines.CoroutineContext
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return null;
    }

    @Override
    public int hashCode() {
        // Hashes to 0 and does not override equals, so equality is by identity on the single
        // instance.
        return 0;
    }

    @Override // app.coroutines.CoroutineContext
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return this;
    }

    @Override // app.coroutines.CoroutineContext
    public CoroutineContext plus(CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Returns the argument itself, without copying or combining.
        return context;
    }

    private EmptyCoroutineContext() {
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
