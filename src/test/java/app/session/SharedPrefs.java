package app.session;

import common.SingletonHolder;

import java.lang.reflect.Field;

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
        instance.set(AppPrefs.Companion, null);
        creator.set(AppPrefs.Companion, PrefsFactory.INSTANCE);
    }
}
