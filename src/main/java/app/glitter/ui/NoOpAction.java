/*
 * A zero-argument Kotlin function object that does nothing and returns Unit; the shared INSTANCE
 * serves wherever a callback is required but no reaction is wanted.
 */
package app.glitter.ui;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

final class NoOpAction extends Lambda implements Function0 {
    public static final NoOpAction INSTANCE = new NoOpAction();

    NoOpAction() {
        super(0);
    }

    public final void doInvoke() {
        // Ничего не делать
    }

    @Override
    public Object invoke() {
        doInvoke();
        return Unit.INSTANCE;
    }
}
