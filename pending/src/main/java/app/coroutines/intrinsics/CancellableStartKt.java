/*
 * Starts or resumes a coroutine through its interceptor, sending the first step down the
 * cancellable resume path. startCoroutineCancellable builds a new coroutine from a suspend
 * function, a receiver and a completion. resumeCoroutine resumes an existing continuation. Both
 * resume with Unit. If anything throws, they pass the throwable to resumeWithException, which
 * fails the completion and then rethrows through sneakyThrow.
 */
package app.coroutines.intrinsics;

import kotlin.jvm.functions.Function1;
import callbacks.Function2;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

import app.coroutines.Continuation;
import app.coroutines.internal.CancellableKt;
import app.coroutines.jvm.CoroutineIntrinsics;

public abstract class CancellableStartKt {
    /**
     * Resumes the continuation with a failure result and then throws. The catch also traps the
     * throw th, so sneakyThrow normally rethrows th itself. If resumeWith throws first, that
     * throwable is rethrown in its place.
     */
    private static final void resumeWithException(Continuation continuation, Throwable th) {
        try {
            Result.Companion companion = Result.Companion;
            continuation.resumeWith(Result.success(ResultKt.createFailure(th)));
            throw th;
        } catch (Throwable th2) {
            throw sneakyThrow(th2);
        }
    }

    public static /* synthetic */ void startCoroutineCancellableDefault(Function2 function2, Object obj, Continuation continuation, Function1 function1, int i, Object obj2) {
        // Bit 4 of the mask marks onCancellation as defaulted. A mask of 4 replaces the passed
        // handler with null, and a mask of 0 keeps it.
        if ((i & 4) != 0) {
            function1 = null;
        }
        startCoroutineCancellable(function2, obj, continuation, function1);
    }

    public static final void startCoroutineCancellable(Function2 function2, Object obj, Continuation continuation, Function1 onCancellation) {
        try {
            // A throwable from creating, intercepting or first resuming the coroutine is caught
            // below and reported to the caller's completion.
            Continuation intercepted = CoroutineIntrinsics.intercepted(CoroutineIntrinsics.createCoroutineUnintercepted(function2, obj, continuation));
            Result.Companion companion = Result.Companion;
            CancellableKt.resumeCancellableWith(intercepted, Result.success(Unit.INSTANCE), onCancellation);
        } catch (Throwable th) {
            resumeWithException(continuation, th);
        }
    }

    public static final void resumeCoroutine(Continuation continuation, Continuation continuation2) {
        try {
            Continuation intercepted = CoroutineIntrinsics.intercepted(continuation);
            Result.Companion companion = Result.Companion;
            // Null is passed as the cancellation handler, with mask 2 handed to the
            // default-argument variant.
            CancellableKt.resumeCancellableWithDefault(intercepted, Result.success(Unit.INSTANCE), (Function1) null, 2, (Object) null);
        } catch (Throwable th) {
            resumeWithException(continuation2, th);
        }
    }

    // 不经受检异常声明即重新抛出任意 Throwable
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the same throwable object is thrown unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(...), and no value is
        // ever returned.
        throw (T) thrown;
    }
}
