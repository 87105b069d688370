/*
 * Resets a SingletonHolder by reflection on its private instance and creator fields. That makes
 * the next getInstance call build a new object for the current test's context. One overload
 * restores AppPrefs with PrefsFactory. The other works on any holder whose type has a constructor
 * that takes a Context.
 */
package app.session;

import common.SingletonHolder;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import kotlin.jvm.functions.Function1;

/**
 * The shared AppPrefs keeps the application of the test that made it; each Robolectric test has
 * its own application and preference files, so tests that reach it forget it when they end.
 */
public final class SharedPrefs {
    private SharedPrefs() {
    }

    public static void forget() throws ReflectiveOperationException {
        Field instance = SingletonHolder.class.getDeclaredField("instance");
        Field creator = SingletonHolder.class.getDeclaredField("creator");
        instance.setAccessible(true);
        creator.setAccessible(true);
        // The holder is AppPrefs.Companion itself. With instance set to null, the next getInstance
        // builds a new object, and creator gives it PrefsFactory to build with.
        instance.set(AppPrefs.Companion, null);
        creator.set(AppPrefs.Companion, PrefsFactory.INSTANCE);
    }

    /** Forgets another SingletonHolder's instance; the next getInstance makes a new type(Context). */
    public static void forget(SingletonHolder<?, ?> holder, Class<?> type) throws ReflectiveOperationException {
        Field instance = SingletonHolder.class.getDeclaredField("instance");
        Field creator = SingletonHolder.class.getDeclaredField("creator");
        instance.setAccessible(true);
        creator.setAccessible(true);
        // The constructor is looked up before either field is changed. A type without a Context
        // constructor therefore throws NoSuchMethodException and leaves the holder as it was.
        Constructor<?> make = type.getDeclaredConstructor(Context.class);
        make.setAccessible(true);
        instance.set(holder, null);
        creator.set(holder, (Function1<Context, Object>) context -> {
            try {
                return make.newInstance(context);
            } catch (ReflectiveOperationException e) {
                // Function1.invoke cannot throw checked exceptions, so reflective failures are
                // wrapped in an unchecked exception.
                throw new IllegalStateException(e);
            }
        });
    }
}
