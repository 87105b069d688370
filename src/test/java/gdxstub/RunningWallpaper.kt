package gdxstub

import android.os.Looper
import com.sytenia.glitter.live.wallpaper.GeneralLauncher
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The live wallpaper service as Android starts it in the app's process once its wallpaper is set; its frames run by the GL stand-in. */
class RunningWallpaper {
    private val service = Robolectric.buildService(GeneralLauncher::class.java).create()
    private val listener = GlStandIn.startWallpaper(service.get(), 1080, 1920).apply {
        create()
        resize(1080, 1920)
    }

    /** Renders one frame, then lets the main thread run a frame's time; returns the quads drawn. */
    fun frame(): Int {
        val before = GlStandIn.quads
        listener.render()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        // Only the difference is returned, so quads counted before this frame do not add in.
        return GlStandIn.quads - before
    }

    /** Renders frames through the loading screen (2 quads at most) until the scene draws. */
    fun loads() {
        val end = System.currentTimeMillis() + 20_000
        // The loop stops once a frame draws more than 2 quads, and fails after 20 s of real time.
        while (frame() <= 2) assertTrue("timed out", System.currentTimeMillis() < end)
    }

    fun stop() {
        service.destroy()
    }
}
