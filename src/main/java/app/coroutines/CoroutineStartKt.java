/*
 * Starts a coroutine from a suspend function, a receiver and a completion. It creates the
 * coroutine without interception, wraps it with the context's interceptor, and resumes it once
 * with Unit.
 */
package app.coroutines;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.Continuation;
import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * 以该挂起函数为主体、以给定接收者启动新协程，并以 [completion] 作为完成续体。
 */
public abstract class CoroutineStartKt {
    public static final void startCoroutine(Function2 function2, Object rVar, Continuation completion) {
        Intrinsics.checkNotNullParameter(function2, "<this>");
        Intrinsics.checkNotNullParameter(completion, "completion");
        Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(function2, rVar, completion));
        Result.Companion companion = Result.Companion;
        // Nothing is caught here, so a throwable from creation or the first resume reaches the
        // caller rather than the completion.
        intercepted.resumeWith(Unit.INSTANCE);
    }
}
