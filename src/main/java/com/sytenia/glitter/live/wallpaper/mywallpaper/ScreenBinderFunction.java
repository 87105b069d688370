/*
 * Wraps GlitterEditBinding.bind as a one-argument Kotlin function, so the binding delegate can
 * turn the fragment's root view into a binding. invoke casts its argument to View and forwards it
 * to bind, and a single INSTANCE is shared by all callers.
 */
package com.sytenia.glitter.live.wallpaper.mywallpaper;

import android.view.View;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

import app.ui.binding.GlitterEditBinding;

final class ScreenBinderFunction extends FunctionReferenceImpl implements Function1 {
    public static final ScreenBinderFunction INSTANCE = new ScreenBinderFunction();

    ScreenBinderFunction() {
        // Arity 1, the owner class, the name and the signature describe the referenced bind method
        // for Kotlin reflection.
        super(1, GlitterEditBinding.class, "bind", "bind(Landroid/view/View;)Lapp/ui/binding/GlitterEditBinding;", 0);
    }

    public final GlitterEditBinding bindView(View view) {
        Intrinsics.checkNotNullParameter(view, "p0");
        return GlitterEditBinding.bind(view);
    }

    @Override // callbacks.ViewFunction
    public Object invoke(Object obj) {
        return bindView((View) obj);
    }
}
