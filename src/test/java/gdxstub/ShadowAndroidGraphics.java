// Test stand-in for the device under libGDX's AndroidGraphics: no EGL to ask, and no GL thread that answers a destroy.
package gdxstub;

import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.backends.android.AndroidApplicationBase;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lets a libGDX AndroidFragmentApplication (or AndroidApplication) start under Robolectric: the
 * backend's GL ES 2.0 check passes, its GL surface view and GL thread are made (the thread waits
 * for a surface that never comes), and a destroy does at once what the GL thread would do, so the
 * fragment can be removed. The frames are run by GlStandIn on its listener.
 * Registered for every test in src/test/resources/robolectric.properties.
 */
@Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
public class ShadowAndroidGraphics {
    @RealObject private AndroidGraphics real;

    /**
     * Always passes, so the backend goes on to make its GL surface view and GL thread instead of
     * failing the GL ES 2.0 check.
     */
    @Implementation
    protected boolean checkGL20() {
        return true;
    }

    /**
     * Does the dispose step at once on the calling thread, every lifecycle listener first and then
     * the application listener, so removal never waits for a GL thread.
     */
    @Implementation
    protected void destroy() {
        AndroidApplicationBase app = ReflectionHelpers.getField(real, "app");
        for (LifecycleListener listener : app.getLifecycleListeners()) listener.dispose();
        app.getApplicationListener().dispose();
    }
}
