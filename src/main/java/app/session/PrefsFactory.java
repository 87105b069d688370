/*
 * Adapts AppPrefs construction to a one-argument Kotlin function so SingletonHolder can build the
 * instance. invoke casts its argument to Context and calls create, which uses the marker
 * constructor because the plain one is private.
 */
package app.session;

import android.content.Context;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

final class PrefsFactory extends FunctionReferenceImpl implements Function1 {
   public static final PrefsFactory INSTANCE = new PrefsFactory();

   PrefsFactory() {
      super(1, AppPrefs.class, "<init>", "<init>(Landroid/content/Context;)V", 0);
   }

   @Override
   public Object invoke(Object context) {
      return create((Context) context);
   }

   public final  AppPrefs create(Context context) {
      Intrinsics.checkNotNullParameter(context, "p0");
      return new AppPrefs(context, null);
   }
}
