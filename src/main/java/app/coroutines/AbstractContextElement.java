/*
 * Provides a context element whose key is fixed at construction. get, minusKey, fold and plus all
 * delegate to the interface's default implementations, passing this element in. A subclass only
 * has to supply the key.
 */
package app.coroutines;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

/**
 * 这是实现 [CoroutineContext.Element] 的抽象类。
 */
public abstract class AbstractContextElement implements CoroutineContext.Element {
    /**
     * This key is returned by getKey, and the default implementations use it to match this
     * element. It is non-null and never reassigned.
     */
    private final CoroutineContext.Key key;

    public AbstractContextElement(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.key = key;
    }

    @Override // app.coroutines.CoroutineContext
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return CoroutineContext.Element.DefaultImpls.get(this, key);
    }

    @Override // app.coroutines.CoroutineContext
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }

    @Override // app.coroutines.CoroutineContext
    public Object fold(Object r, Function2 btf) {
        return CoroutineContext.Element.DefaultImpls.fold(this, r, btf);
    }

    @Override // app.coroutines.CoroutineContext.Element
    public CoroutineContext.Key getKey() {
        return this.key;
    }

    @Override // app.coroutines.CoroutineContext
    public CoroutineContext plus(CoroutineContext context) {
        return CoroutineContext.Element.DefaultImpls.plus(this, context);
    }
}
