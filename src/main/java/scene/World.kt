/*
 * Runs one wallpaper scene from start to end. Construction clears the rebuild flag and publishes
 * the display orientation. loadPicture decodes data into ensemble, and setLoader builds the
 * effects once an atlas exists. Each frame calls render and then update, and dispose releases the
 * sound. The slot picks which element of the shared AppState flag arrays this scene reads and
 * clears, so a preview and a live wallpaper never consume each other's flags. loadPicture must
 * come before setLoader, which calls onError while ensemble is null.
 */
package scene

import android.content.Context
import android.view.Surface
import android.view.WindowManager
import app.anr.AnrWatchdog
import app.glitter.io.AtlasLoader
import app.glitter.io.SoundPlayer
import app.glitter.io.TiltSensor
import app.session.AppPrefs
import app.session.AppState
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sytenia.glitter.live.wallpaper.decoders.Decrypt
import effects.GlitterEffect
import effects.TiltSpriteEffect
import valsaVio.decoders.DataEnsemble
import java.io.File

/**
 * The frame owner of a wallpaper scene: decodes the wallpaper package (or the user's photo
 * instructions), builds the background and glitter effects on the loaded atlas and drives them,
 * the sound and the render watchdog every frame. Mode is the AtlasLoader mode: 1 wallpaper
 * preview, 2 photo preview, 3 live wallpaper, 4 live wallpaper of the photo; 1 and 2 use the
 * preview slot (0) of the AppState change flags, 3 and 4 the live wallpaper slot (1).
 */
class World(context: Context, private val mode: Int) {
    /**
     * Keeps the application context, so the scene holds no reference to an activity.
     */
    private val context: Context = context.applicationContext
    /**
     * Modes 3 and 4 map to slot 1 and every other mode to slot 0; for example, mode 2 uses element
     * 0.
     */
    private val slot = if (mode == 3 || mode == 4) 1 else 0
    private val settings = AppPrefs.getInstance(this.context)
    private val tilt = TiltSensor.getInstance(this.context)
    private var background: TiltSpriteEffect? = null
    private var glitter: GlitterEffect? = null
    private var sound: SoundPlayer? = null

    /**
     * Null until loadPicture succeeds, and null again after a failed decode.
     */
    var ensemble: DataEnsemble? = null
        private set

    /** True when a setting that needs a full rebuild (the moving background) has changed. */
    val needsRebuild: Boolean
        get() = AppState.getSelectedItems()[slot]

    init {
        // Clearing the flag here treats any rebuild request made before this scene existed as
        // handled.
        AppState.getSelectedItems()[slot] = false
        // The orientation value the effects and the tilt sensor read: 3 natural portrait, 4 upside
        // down, 1 and 2 the two landscape rotations.
        val rotation = (this.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
        AppState.setDisplayOrientation(when (rotation) {
            Surface.ROTATION_90 -> 1
            Surface.ROTATION_270 -> 2
            Surface.ROTATION_180 -> 4
            else -> 3
        })
    }

    /** Decodes the package [file] of wallpaper [index] (or the photo's instructions in modes 2 and 4) into [ensemble]. */
    fun loadPicture(index: Int, file: File?, mode: Int, w: Int, h: Int) {
        ensemble = try {
            // The method's mode argument, not the constructor's, picks the decoder; the photo
            // branch ignores file, index, w and h.
            if (mode == 2 || mode == 4) Decrypt().getMyWallData(context)
            else Decrypt().getRawUnzippedData(context, file, index, mode, w.toFloat(), h.toFloat())
        } catch (e: Exception) {
            // Any decode exception leaves ensemble null, which setLoader later reports through
            // onError.
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            null
        }
    }

    /** Builds the effects on the atlas (and photo) that [loader] has loaded. */
    fun setLoader(loader: AtlasLoader, w: Int, h: Int, onReady: () -> Unit, onError: () -> Unit) {
        val atlas = loader.atlas
        val data = ensemble
        // The atlas and the decoded data must both exist; otherwise nothing is built and onReady
        // is not called.
        if (atlas == null || data == null) {
            onError()
            return
        }
        background = TiltSpriteEffect(context, loader.sprite, mode, w.toFloat(), h.toFloat(), atlas, onError)
        glitter = GlitterEffect(context, w.toFloat(), h.toFloat(), mode, data.instructions, atlas, onError)
        // The sound is built before onReady, so the scene reports ready with its player in place.
        buildSound()
        onReady()
    }

    /** True when the loader's textures are gone (disposed after a load error), so the scene must be rebuilt. */
    fun isAtlasLost(loader: AtlasLoader): Boolean =
        loader.atlas?.regions?.any { it.texture.textureObjectHandle == 0 } ?: true

    /** Draws the background and the glitter layers; call between batch.begin() and batch.end(). */
    fun render(batch: SpriteBatch, delta: Float) {
        // Monitoring stays on from here until update ends, so the watchdog covers the drawing and
        // the per-frame work.
        AnrWatchdog.monitoring = true
        AnrWatchdog.lastHeartbeat = System.currentTimeMillis()
        // The background is drawn first so the glitter sits on top; both are skipped until
        // setLoader has built them.
        background?.render(batch, delta)
        glitter?.render(batch, delta)
    }

    /** Work after the frame is drawn: the sound follows the tilt, and the tilt sensor is polled again next frame. */
    fun update() {
        // A pending flag for this slot, set when a player failed in any scene, rebuilds or drops
        // the player exactly once.
        if (AppState.getPendingFlags()[slot]) {
            AppState.getPendingFlags()[slot] = false
            buildSound()
        }
        // Item id 0, or no ensemble, selects the photo design's pulsation setting; other ids read
        // the per-item value.
        val id = ensemble?.id ?: 0
        val pulsation = if (id == 0) settings.glitterPulsationMyWall.value else settings.glitterPulsation.getValue(id)
        // A pulsation of 0 sends 0 to the sound instead of the tilt; any other value passes the
        // combined tilt.
        sound?.update(if (pulsation != 0f) tilt.getCombinedTilt() else 0f)
        tilt.started = false
        AnrWatchdog.monitoring = false
    }

    /**
     * Releases only the sound; the effects and ensemble stay in place.
     */
    fun dispose() {
        sound?.release()
        sound = null
        AnrWatchdog.monitoring = false
    }

    private fun buildSound() {
        // The old player is released before it is replaced, so this scene never holds two players.
        sound?.release()
        // A sound that fails turns the setting off; the flags make every scene drop its player.
        sound = if (settings.sound.value) SoundPlayer(context) {
            settings.sound.value = false
            AppState.getPendingFlags().fill(true)
        } else null
    }
}
