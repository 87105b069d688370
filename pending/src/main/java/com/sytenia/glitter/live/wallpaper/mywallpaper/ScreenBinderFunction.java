package com.sytenia.glitter.live.wallpaper.mywallpaper;

import android.view.View;

import callbacks.ViewFunction;

import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;

import databinding.ScreenEditGlitterBinding;

/**
 * A singleton binder that turns the fragment's root view into ScreenEditGlitterBinding for the
 * viewBinding delegate.
 */
final class ScreenBinderFunction extends FunctionReference implements ViewFunction {
    public static final ScreenBinderFunction INSTANCE = new ScreenBinderFunction();

    ScreenBinderFunction() {
        super(1, ScreenEditGlitterBinding.class, "bind", "bind(Landroid/view/View;)Lcom/sytenia/glitter/live/wallpaper/databinding/ScreenEditGlitterBinding;", 0);
    }

    /**
     * Throws if the view is null. Binding fails if the layout lacks the expected IDs.
     */
    public final ScreenEditGlitterBinding bindView(View view) {
        Intrinsics.checkNotNullParameter(view, "p0");
        return ScreenEditGlitterBinding.bind(view);
    }

    @Override // callbacks.ViewFunction
    public Object invoke(Object obj) {
        // Throws ClassCastException for anything that is not a View.
        return bindView((View) obj);
    }
}
