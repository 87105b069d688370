// Stand-in for the GL surface of libGDX's Android backend (GL20, Graphics, Application, Input, a live wallpaper's engine): no-op GL calls, counted draws.
package gdxstub;

import android.content.Context;
import android.content.ContextWrapper;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaper;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.DefaultAndroidAudio;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

/**
 * Sets Gdx.gl, Gdx.graphics and Gdx.app to plain stand-ins of a width x height surface, with the
 * backend's real Android files and audio, then calls an ApplicationListener as the GL thread would.
 * GL objects get fresh ids, shaders compile and link, and every draw call is counted in drawCalls
 * (and its quads in quads). Input keeps the input processor the listener sets.
 */
public final class GlStandIn {
    public static int drawCalls;
    public static int quads;
    private static int lastId;

    private GlStandIn() {}

    public static void install(Context context, int width, int height) {
        GdxNativesLoader.load();
        GL20 gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "glGenTexture": case "glGenBuffer": case "glCreateShader": case "glCreateProgram": case "glGenFramebuffer":
                    return ++lastId;
                // Compile and link status always read as 1 here, where real GL reports whether the
                // shader compiled or the program linked; any other queried parameter reads 0.
                case "glGetShaderiv": case "glGetProgramiv":
                    int name = (Integer) a[1];
                    ((IntBuffer) a[2]).put(0, name == GL20.GL_COMPILE_STATUS || name == GL20.GL_LINK_STATUS ? 1 : 0);
                    return null;
                case "glDrawElements": case "glDrawArrays":
                    drawCalls++;
                    quads += (Integer) a[1] / 6;
                    return null;
                default:
                    return empty(m);
            }
        });
        Gdx.gl = Gdx.gl20 = gl;
        Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[]{Graphics.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getWidth": case "getBackBufferWidth": return width;
                case "getHeight": case "getBackBufferHeight": return height;
                case "getGL20": return gl;
                // Fixed at one sixtieth of a second per frame, where the Android backend measures
                // the time since the last frame.
                case "getDeltaTime": return 1 / 60f;
                case "getType": return Graphics.GraphicsType.AndroidGL;
                default: return empty(m);
            }
        });
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[]{Application.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getType": return Application.ApplicationType.Android;
                case "getGraphics": return Gdx.graphics;
                // Runs the runnable at once on the calling thread, where the Android backend
                // queues it to run on the render thread before the next frame.
                case "postRunnable": ((Runnable) a[0]).run(); return null;
                // libGDX keys its managed shaders and textures by the application
                case "hashCode": return System.identityHashCode(p);
                case "equals": return p == a[0];
                default: return empty(m);
            }
        });
        InputProcessor[] processor = new InputProcessor[1];
        Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[]{Input.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "setInputProcessor": processor[0] = (InputProcessor) a[0]; return null;
                case "getInputProcessor": return processor[0];
                default: return empty(m);
            }
        });
        Gdx.files = new DefaultAndroidFiles(context.getAssets(), new ContextWrapper(context), false);
        Gdx.audio = new DefaultAndroidAudio(context, new AndroidApplicationConfiguration());
    }

    /**
     * Does what the backend's engine does when the system creates the first engine of a live
     * wallpaper service: gives the service its application and calls onCreateApplication, with this
     * stand-in as the surface. Returns the listener the service initialised it with.
     */
    public static ApplicationListener startWallpaper(AndroidLiveWallpaperService service, int width, int height) throws ReflectiveOperationException {
        install(service, width, height);
        AndroidLiveWallpaper app = new AndroidLiveWallpaper(service) {
            // Only keeps the listener, where the backend's initialize also builds the wallpaper's
            // graphics, input, audio and files.
            @Override public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) { this.listener = listener; }
            @Override public void onDestroy() { }
        };
        Field field = AndroidLiveWallpaperService.class.getDeclaredField("app");
        field.setAccessible(true);
        field.set(service, app);
        service.onCreateApplication();
        return app.getApplicationListener();
    }

    /** Calls create, resize and then render [frames] times, as the backend's GL thread does. */
    public static void run(ApplicationListener listener, int frames) {
        listener.create();
        listener.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        for (int i = 0; i < frames; i++) listener.render();
    }

    private static Object empty(Method m) {
        Class<?> t = m.getReturnType();
        if (t == boolean.class) return false;
        if (t == int.class) return 0;
        if (t == long.class) return 0L;
        if (t == float.class) return 0f;
        if (t == double.class) return 0d;
        if (t == String.class) return "";
        return null;
    }
}
