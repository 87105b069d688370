/*
 * Adapts a callback that takes a File to a Kotlin Lambda of arity 1. Its invoke casts the
 * argument, rejects null and forwards the file.
 */
package app.session;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.io.File;

final class CompleteCallbackWrapper extends Lambda implements Function1 {

    final Function1 onComplete;

    CompleteCallbackWrapper(Function1 function1) {
        super(1);
        this.onComplete = function1;
    }

    public final void notifyComplete(File it) {
        Intrinsics.checkNotNullParameter(it, "it");
        this.onComplete.invoke(it);
    }

    @Override
    public Object invoke(Object it) {
        // A non-File argument fails this cast with a ClassCastException. A null argument is
        // rejected by notifyComplete's check.
        notifyComplete((File) it);
        return Unit.INSTANCE;
    }
}
