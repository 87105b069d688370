/*
 * A singleton function object that turns a View into a NoInternetBinding by calling its static
 * bind method; NoInternetFragment hands it to the view-binding helper.
 */
package app.screens;

import android.view.View;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionReferenceImpl;

import app.ui.binding.NoInternetBinding;

import kotlin.jvm.internal.Intrinsics;

final class NoInternetBinder extends FunctionReferenceImpl implements Function1 {
    public static final NoInternetBinder INSTANCE = new NoInternetBinder();

    NoInternetBinder() {
        // Arity 1 plus the owner, name and signature describe the bind reference.
        super(1, NoInternetBinding.class, "bind", "bind(Landroid/view/View;)Lcom/sytenia/glitter/live/wallpaper/databinding/ScreenNoInternetBinding;", 0);
    }

    @Override
    public Object invoke(Object obj) {
        // The cast throws ClassCastException if the argument is not a View.
        return bindView((View) obj);
    }


    public final NoInternetBinding bindView(View view) {
        Intrinsics.checkNotNullParameter(view, "p0");
        return NoInternetBinding.bind(view);
    }
}
