/*
 * Defines a key that stands for a subtype of elements under a root key. Each instance keeps the
 * topmost key of its chain, which matches accepts by identity. tryCast converts an element to the
 * subtype through the supplied function.
 */
package app.coroutines;

import kotlin.jvm.functions.Function1;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

/**
 * [CoroutineContext.Key] 的基类：用一个基础键和一个安全转换函数定义子键。
 *
 * @param baseKey - 这些子键的根键；若传入的本身是子键，则取其最顶层的键。
 * @param safeCast - 将元素安全转换为目标子类型的函数。
 */
public abstract class AbstractContextKey implements CoroutineContext.Key {
    private final Function1 safeCast;
    private final CoroutineContext.Key topmostKey;

    public AbstractContextKey(CoroutineContext.Key baseKey, Function1 safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");
        this.safeCast = safeCast;
        // Flattens chains of keys. If key C is built on B, and B on a plain key A, then C's
        // topmostKey is A.
        CoroutineContext.Key key = baseKey instanceof AbstractContextKey ? ((AbstractContextKey) baseKey).topmostKey : baseKey;
        this.topmostKey = key;
    }

    public final boolean matches(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Compares by identity only, so a sibling subkey built on the same root does not match.
        return key == this || this.topmostKey == key;
    }

    public final CoroutineContext.Element tryCast(CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        // Returns whatever safeCast gives, so a null from safeCast comes back as null.
        return (CoroutineContext.Element) this.safeCast.invoke(element);
    }
}
