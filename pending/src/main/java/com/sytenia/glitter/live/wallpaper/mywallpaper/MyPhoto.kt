/*
 * Shows a libGDX preview of a glitter wallpaper built from the user's cropped photo, inside a
 * rounded card in the activity layout. onCreate loads preferences and calls initLayout, which
 * restores any saved drawing and attaches WallpaperRenderer. From then on the render thread runs a
 * small state machine held in state: idle, then crop (the scene shows while the glitter decodes),
 * then rotate (photo and glitter animate). Button clicks and activity results write state from the
 * UI thread, and the renderer reads it every frame and posts view changes back with runOnUiThread.
 * Opening the editor, resetting and destroying go through disposeResources or saveDrawing, so GL
 * objects, drawing.png and the in-memory drawing stay in step.
 */
package com.sytenia.glitter.live.wallpaper.mywallpaper

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.sytenia.glitter.live.wallpaper.R
import com.sytenia.glitter.live.wallpaper.ViewIds
import valsaVio.customs.CardConstraintLayout
import com.sytenia.glitter.live.wallpaper.customs.GenericView
import com.sytenia.glitter.live.wallpaper.decoders.BitmapDecoder
import com.sytenia.glitter.live.wallpaper.decoders.DecodedImage
import com.sytenia.glitter.live.wallpaper.decoders.GlitterEffect
import com.sytenia.glitter.live.wallpaper.effects.MotionEffect
import com.sytenia.glitter.live.wallpaper.simpleimagepick.PhotoCropperActivity
import com.sytenia.glitter.live.wallpaper.utilities.AngleHolder
import com.sytenia.glitter.live.wallpaper.utilities.AppPrefs
import com.sytenia.glitter.live.wallpaper.utilities.MutableFloat
import com.sytenia.glitter.live.wallpaper.utilities.OrientationSensor
import com.sytenia.glitter.live.wallpaper.utilities.PreferenceStore
import com.sytenia.glitter.live.wallpaper.utilities.PromptLauncher
import com.sytenia.glitter.live.wallpaper.wallengine.PatchedAndroidApplication
import com.sytenia.glitter.live.wallpaper.wallengine.ParticleRenderer
import com.sytenia.glitter.live.wallpaper.wallengine.WallEngineController
import com.google.firebase.crashlytics.FirebaseCrashlytics
import h.a.a.a.c
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class MyPhoto : PatchedAndroidApplication() {

    // Render states, numbered in declaration order
    private var nextStateId = 0
    /**
     * Each line takes nextStateId and then bumps it, so the values run from 0 (stateIdle) to 5
     * (stateWait). Because state starts at 0, the first frame runs initialize. drawFrame also
     * stores 100 while the editor is open; that value matches none of these, so those frames only
     * clear the screen.
     */
    private val stateIdle = nextStateId++
    private val stateCrop = nextStateId++
    private val stateRotate = nextStateId++
    private val stateEdit = nextStateId++
    private val stateReset = nextStateId++
    private val stateWait = nextStateId++

    private val REQUEST_CROP = 1
    /**
     * These codes are passed to startActivityForResult and matched in onActivityResult.
     * REQUEST_CROP is for PhotoCropperActivity and REQUEST_EDIT for EditGlitterActivity.
     */
    private val REQUEST_EDIT = 2

    /**
     * Created in initLayout and handed to initializeForView; its callbacks run on the libGDX
     * render thread, not the UI thread.
     */
    private var renderer: WallpaperRenderer? = null
    /**
     * Written by the UI thread (click listeners, onActivityResult, onResume) and by the render
     * thread, which reads it on every frame in drawFrame to pick what to do.
     */
    private var state: Int = 0
    /**
     * True when myPhoto0.png exists at start-up or when a crop returns RESULT_OK, and cleared when
     * loadWallpaper fails. While it is false, the crop state keeps drawing the scene instead of
     * loading a photo.
     */
    private var hasPhoto: Boolean = false
    /**
     * Tells initialize to build the glitter from the stored drawing bitmap rather than from the
     * photo. Set by initLayout and by a successful edit.
     */
    private var hasDrawing: Boolean = false
    /**
     * Set on entry to loadWallpaper and cleared only after the sprite is laid out, so a second
     * call in between returns at once.
     */
    private var busy: Boolean = false
    /**
     * Window size from resources, read only by scaleForAspect; the card width uses the real
     * display size instead.
     */
    private var screenHeight: Float = 0f
    private var screenWidth: Float = 0f

    private lateinit var clicks: ClickHandler
    private lateinit var appContext: Context
    private lateinit var preferences: PreferenceStore

    /**
     * Renderer code checks this to stop before building anything for an activity that is already
     * going away.
     */
    private fun isFinishingOrDestroyed(): Boolean {
        return isFinishing || isDestroyed
    }

    /**
     * Scales a size by screen height and shrinks it on screens taller than aspectThreshold.
     * Example: a 1080×1920 screen has aspect 1.78, so value 5 becomes 5 × 0.001458333 × 1920 =
     * 14.0. A 1080×2400 screen has aspect 2.22, so 17.5 is multiplied by 1 + 2.056 − 2.222 ≈
     * 0.834, giving about 14.6.
     */
    private fun scaleForAspect(value: Float, aspectThreshold: Float = 2.056f): Float {
        // Needs screenHeight and screenWidth from initLayout; both are set before the card's post
        // block calls this.
        val currentAspect = screenHeight / screenWidth

        return if (currentAspect <= aspectThreshold) {
            value * 0.001458333f * screenHeight
        } else {
            value * 0.001458333f * screenHeight * (1 + aspectThreshold - currentAspect)
        }
    }

    /**
     * Called once from onCreate, after preferences is assigned. It records whether a photo exists,
     * restores the drawing bitmap into preferences and wires the buttons to state changes. It then
     * creates the libGDX view and places it in the wallpaper card, sized to the real display's
     * aspect ratio.
     */
    private fun initLayout() {
        setContentView(R.layout.activity_my_wallpaper)

        // Only the PNG copy is checked here; loadWallpaper also accepts myPhoto0.jpg.
        hasPhoto = File(filesDir, "myPhoto0.png").exists()
        screenHeight = resources.displayMetrics.heightPixels.toFloat()
        screenWidth = resources.displayMetrics.widthPixels.toFloat()

        val displayMetrics: DisplayMetrics
        // libGDX motion sensors are switched off before the view is created.
        val cfg = AndroidApplicationConfiguration()
        cfg.useAccelerometer = false
        cfg.useGyroscope = false

        displayMetrics = DisplayMetrics()
        var heightPixels: Int
        var widthPixels: Int
        // Real metrics include the system bars, so the ratio below reflects the full physical
        // screen. API 30 and up read them from the activity's display; older levels read them from
        // the window manager's default display.
        if (Build.VERSION.SDK_INT < 30) {
            windowManager.defaultDisplay.getRealMetrics(displayMetrics)
            heightPixels = displayMetrics.heightPixels
            widthPixels = displayMetrics.widthPixels
        } else {
            display!!.getRealMetrics(displayMetrics)
            heightPixels = displayMetrics.heightPixels
            widthPixels = displayMetrics.widthPixels
        }

        // A drawing already held in memory by preferences wins. Otherwise drawing.png from an
        // earlier session is decoded back into preferences.
        if (preferences.fetchDrawing() != null) {
            hasDrawing = true
        } else {
            val filesPath = filesDir.absolutePath
            if (File(filesPath, "drawing.png").exists()) {
                // inMutable makes BitmapFactory return a bitmap that can be changed in place.
                val o = BitmapFactory.Options()
                o.inMutable = true

                if (preferences.fetchDrawing() != null) {
                    preferences.fetchDrawing()!!.recycle()
                    preferences.storeDrawing(null as Bitmap?)
                }

                // If the file cannot be decoded, the result is null, so hasDrawing stays false and
                // the file is deleted; the next start then finds no drawing.png.
                preferences.storeDrawing(BitmapFactory.decodeStream(FileInputStream(File(filesDir.absolutePath, "drawing.png")), null, o))
                hasDrawing =
                    if (preferences.fetchDrawing() != null) true else false
                if (!hasDrawing) {
                    File(filesDir, "drawing.png").delete()
                }
            } else {
                hasDrawing = false
            }
        }

        clicks = ClickHandler(this)
        clicks.setIds()

        // The first lambda depends on state: in crop it opens the cropper, and in rotate it
        // requests a reset. The second lambda always asks the renderer to open the editor. Other
        // states ignore the first lambda.
        clicks.setClickListeners({
            when (state) {
                stateCrop -> {
                    // The picking flag makes onPause skip its busy call while the cropper is in
                    // front; onActivityResult clears it again.
                    PreferenceStore.setActivityPicking(true)
                    val intent = Intent()
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    intent.setClass(applicationContext, PhotoCropperActivity::class.java)
                    startActivityForResult(intent, REQUEST_CROP)
                }
                // Only a flag change; drawFrame does the reset work on the render thread.
                stateRotate -> state = stateReset
            }
        }, {
            // drawFrame frees GL resources and launches EditGlitterActivity on its next frame.
            state = stateEdit
        })

        renderer = null
        renderer = WallpaperRenderer()
        // initializeForView returns the view that hosts the libGDX surface; it is added to the
        // card later, inside post.
        val wallpaperView = initializeForView(renderer!!, cfg)

        wallpaperView.layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )

        wallpaperView.id = View.generateViewId()

        // Uses real pixels, not the resource metrics, so the card matches the physical screen
        // shape.
        val aspectRatio: Float = heightPixels.toFloat() / widthPixels
        val wallpaperCard = findViewById<CardConstraintLayout>(ViewIds.wallpaperCard)

        // post waits until the card is laid out, so its height is known. The width is then height
        // divided by aspectRatio: a 1080×2400 display gives 2.222, so a card 1200 px tall becomes
        // 540 px wide.
        wallpaperCard.post {
            wallpaperCard.setCornerRadius(scaleForAspect(5f))
            wallpaperCard.layoutParams.width =
                (wallpaperCard.height / aspectRatio).toInt()

            val drawable = GradientDrawable()
            drawable.setColor(
                ResourcesCompat.getColor(
                    wallpaperCard.resources,
                    R.color.brightColor,
                    null
                )
            )

            // The background radius (7) is larger than the card's corner radius (5); both go
            // through scaleForAspect.
            drawable.cornerRadius = scaleForAspect(7f)

            wallpaperCard.background = drawable
            wallpaperCard.addView(wallpaperView)

            // Changing layoutParams.width directly does not trigger a new layout, so one is
            // requested here.
            wallpaperCard.requestLayout()
        }
    }

    /**
     * Writes the in-memory drawing to drawing.png as a PNG at quality 100. With fg true
     * (onDestroy), it then recycles the bitmap and clears it from preferences; the reset path
     * passes false so the bitmap stays usable. Nothing is written when there is no bitmap or it is
     * already recycled, and an IOException is recorded and swallowed.
     */
    private fun saveDrawing(fg: Boolean = true) {
        if (preferences.fetchDrawing() != null && !preferences.fetchDrawing()!!.isRecycled) {
            try {
                val fileOutputStream =
                    FileOutputStream(File(filesDir, "drawing.png"))
                preferences.fetchDrawing()!!.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                // compress has already written all pixels to the stream by now, so recycling
                // before flush does not cut the file short.
                if (fg) {
                    preferences.fetchDrawing()!!.recycle()
                    preferences.storeDrawing(null as Bitmap?)
                }

                fileOutputStream.flush()
                fileOutputStream.close()
            } catch (exception: IOException) {
                FirebaseCrashlytics.getInstance().recordException(exception)
                exception.printStackTrace()
            }
        }
    }

    /**
     * Below API 28, the no-action-bar style is layered onto the theme each time the theme is
     * requested.
     */
    override fun getTheme(): Resources.Theme {
        val theme = super.getTheme()
        if (Build.VERSION.SDK_INT < 28) {
            theme.applyStyle(R.style.AppTheme_WithNoActionBar, true)
        }
        return theme
    }

    /**
     * A crop with RESULT_OK sets state to crop, so drawFrame loads the new photo once the glitter
     * is ready. A cancelled crop only restores the Select button when no photo exists yet. An edit
     * that returns OK or is cancelled goes back to idle, so initialize rebuilds everything.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        if (requestCode == REQUEST_CROP) {
            when (resultCode) {
                RESULT_OK -> {
                    // With hasPhoto true, the crop branch of drawFrame calls loadWallpaper as soon
                    // as readyFlag is false.
                    state = stateCrop
                    hasPhoto = true
                    findViewById<GenericView>(ViewIds.myWallpaperSet).visibility = View.VISIBLE
                    findViewById<View>(ViewIds.myWallpaperSideButtons).visibility = View.VISIBLE
                    findViewById<GenericView>(ViewIds.myWallpaperSet).setButtonText("Set")
                    PreferenceStore.setActivityPicking(false)
                }
                RESULT_CANCELED -> {
                    // If a photo already exists, a cancelled crop leaves state and buttons as they
                    // were.
                    if (!hasPhoto) {
                        PreferenceStore.setActivityPicking(false)
                        findViewById<GenericView>(ViewIds.myWallpaperSet).visibility = View.VISIBLE
                        findViewById<GenericView>(ViewIds.myWallpaperSet).setButtonText("Select")
                    }
                }
                4 -> {
                    finish()
                }
            }
        } else if (requestCode == REQUEST_EDIT) {
            when (resultCode) {
                RESULT_OK -> {
                    // A drawing now exists; idle makes the next frame run initialize, which
                    // decodes that drawing instead of the photo.
                    hasDrawing = true
                    state = stateIdle
                }
                RESULT_CANCELED -> {
                    state = stateIdle
                }
                4 -> {
                    c.a(
                        appContext,
                        "Can't find the photo file! Please pick your photo again.",
                        Toast.LENGTH_LONG
                    ).show()
                    // Both possible photo copies are removed, so the next start finds no photo and
                    // hasPhoto begins false.
                    File(filesDir, "myPhoto0.png").delete()
                    File(filesDir, "myPhoto0.jpg").delete()
                    finish()
                }
            }
        }
    }

    override fun onBackPressed() {
        // The result is set before super finishes the activity, so the caller receives RESULT_OK.
        setResult(RESULT_OK)
        AppPrefs.isActivityAppBusy(this, true)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppPrefs.setActivityWallpaperChosen(true)
        // preferences and appContext must be assigned before initLayout, which reads preferences
        // and builds the renderer that uses appContext.
        preferences = PreferenceStore.getInstance(applicationContext) as PreferenceStore
        appContext = applicationContext
        initLayout()
        AppPrefs.setActivityCreating(false)
    }

    override fun onDestroy() {
        // Persists the drawing and frees its bitmap before the app-active flag is cleared and the
        // activity is torn down.
        saveDrawing()
        AppPrefs.setGdxApplicationActive(false)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // shouldNotPauseGdxApp is used up on this pause, because it is reset to false. Otherwise
        // the busy call runs only outside previews, picking, resuming and configuration changes.
        if (PreferenceStore.shouldNotPauseGdxApp()) {
            PreferenceStore.allowPausingGdxApp(false)
        } else if (!PreferenceStore.isPreview() && !PreferenceStore.isOverlayPreview() && !PreferenceStore.isActivityPicking()
            && !PreferenceStore.isActivityResuming() && !isChangingConfigurations
        ) {
            AppPrefs.isActivityAppBusy(this)
        }
    }

    override fun onResume() {
        // stateWait is set by the reset path. Coming back to the activity turns it into idle, so
        // the next frame runs initialize.
        if (state == stateWait) {
            state = stateIdle
        }

        super.onResume()
    }

    /**
     * Runs on the libGDX render thread. render calls drawFrame every frame unless the screen is
     * off, and drawFrame acts on state: initialize builds resources, loadWallpaper builds the
     * photo sprite, and the rotate branch animates the photo and glitter. The decoded image is
     * turned into a GlitterEffect through Gdx.app.postRunnable, so it is created on this same
     * thread.
     */
    inner class WallpaperRenderer : ApplicationAdapter() {
        /**
         * Mirrors the audio response preference; when true, engine exists and is updated after
         * each drawn frame.
         */
        private var animating: Boolean = false
        private var assets: AssetManager? = null
        private var atlas: TextureAtlas? = null
        private var batch: SpriteBatch? = null
        /**
         * Stays null until the runnable posted from initialize builds it; readyFlag drops to false
         * at the same moment.
         */
        private var decoder: GlitterEffect? = null
        private var engine: WallEngineController? = null
        /**
         * Set from speed != 0 in initialize. It chooses the drawing path in drawFrame and, with
         * fillScreen, whether loadWallpaper builds projector.
         */
        private var firstFrame: Boolean = true
        /**
         * Image-fit preference: true draws the photo at 1.05 scale with negative offsets, false at
         * 1.0 from the origin.
         */
        private var fillScreen: Boolean = true
        private var landscape: Boolean = false
        private var interactiveApi: Boolean = false
        /**
         * Built in loadWallpaper only when firstFrame or fillScreen is true; drawFrame uses it
         * only in the branches that need one of those.
         */
        private lateinit var projector: MotionEffect
        /**
         * True from initialize until decoder exists; the crop branch keeps drawing the scene while
         * it is true.
         */
        private var readyFlag: Boolean = true
        private val layoutHelper: MutableFloat = MutableFloat()
        private val rotator = AngleHolder()
        private var scene: ParticleRenderer? = null
        private var powerManager: PowerManager? = null
        private var sleeping = false
        private var speed: Float = 0.0f
        private var sprite: Sprite? = null
        private lateinit var orientation: OrientationSensor
        /**
         * Surface size taken from Gdx.graphics in initialize and used for the viewport, the sprite
         * bounds and checkSize.
         */
        private var viewHeight: Int = 0
        private var viewWidth: Int = 0

        /**
         * Releases GL objects and nulls the fields, so the null checks skip them later and
         * initialize can start fresh. Called before a rebuild, before opening the editor, on reset
         * and from dispose.
         */
        private fun disposeResources() {
            if (batch != null) {
                batch!!.dispose()
            }
            batch = null

            if (sprite != null) {
                // The sprite's texture was created in loadWallpaper from the photo file, so
                // disposing it frees the photo's GPU memory.
                if (sprite!!.texture != null) {
                    sprite!!.texture.dispose()
                }
            }
            sprite = null

            if (assets != null) {
                assets!!.dispose()
            }
            assets = null

            if (atlas != null) {
                atlas!!.dispose()
            }
            atlas = null

            if (engine != null) {
                engine!!.release()
            }
            engine = null

            scene = null
        }

        /**
         * Clears the view, then acts on state. idle runs initialize; crop either shows the scene
         * or loads the photo; edit and reset hand off to other screens; rotate draws the animated
         * wallpaper. Every state other than rotate returns before the drawing code.
         */
        private fun drawFrame() {
            sleeping = false
            Gdx.gl.glViewport(0, 0, viewWidth, viewHeight)
            Gdx.gl.glClear(16640)
            // Set after glClear, so this white clear color applies from the next frame's clear
            // onward.
            Gdx.gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f)

            if (state == stateIdle) {
                initialize()
                return
            }

            if (state == stateCrop) {
                // The scene is shown while there is no photo or the glitter is still decoding.
                // Once a photo exists and decoder is ready, loadWallpaper runs instead.
                if (!hasPhoto || readyFlag) {
                    try {
                        scene!!.draw(batch!!)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(e)
                        finish()
                    }
                } else {
                    AppPrefs.setGdxApplicationActive(false)

                    runOnUiThread {
                        findViewById<GenericView>(ViewIds.myWallpaperSet).visibility = View.VISIBLE
                        findViewById<View>(ViewIds.myWallpaperSideButtons).visibility = View.VISIBLE
                        findViewById<GenericView>(ViewIds.myWallpaperSet).setButtonText("Set")
                    }

                    // On success loadWallpaper sets state to rotate, so this branch loads each
                    // photo once; busy blocks re-entry meanwhile.
                    loadWallpaper()
                }
                return
            }

            if (state != stateRotate) {
                if (state == stateEdit) {
                    disposeResources()
                    val intent = Intent()
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    intent.setClass(applicationContext, EditGlitterActivity::class.java)
                    startActivityForResult(intent, REQUEST_EDIT)
                    // 100 matches no branch, so frames until onActivityResult only clear the
                    // screen.
                    state = 100
                } else if (state == stateReset) {
                    // wait is stored first, so later frames skip this block; onResume turns it
                    // back into idle. saveDrawing(false) writes the drawing to disk but keeps the
                    // bitmap in memory.
                    state = stateWait
                    saveDrawing(false)
                    disposeResources()
                    preferences.setShouldUseCroppedImage(true)
                    preferences.prefReader.remove("myWallpaper")
                    PreferenceStore.setNewTransformRequired(true)

                    // The broadcast or the prompt must run on the UI thread, because this block
                    // runs on the render thread.
                    runOnUiThread {
                        if (AppPrefs.isTrailRunningOutlookSnapshotActive()) {
                            LocalBroadcastManager.getInstance(this@MyPhoto)
                                .sendBroadcast(Intent(packageName + ".startWall"))
                        } else {
                            PromptLauncher(this@MyPhoto).show()
                        }
                    }
                }
                return
            }

            // Drops back to idle but keeps drawing this frame, since there is no return here.
            if (PreferenceStore.shouldInvalidateTransform()) {
                state = stateIdle
                PreferenceStore.setNewTransformRequired(false)
            }

            if (PreferenceStore.shouldUpdateSpeed()) {
                // firstFrame was set from the old speed. Example: at speed 0, firstFrame is false;
                // a new speed of 3 forces idle, and initialize sets firstFrame true. A change that
                // keeps firstFrame valid only updates speed.
                speed = preferences.pullSpeed().get()

                if (!firstFrame && speed != 0.0f) {
                    state = stateIdle
                }
            }

            // An orientation change skips drawing and rebuilds everything on the next frame.
            if (orientation.hasChanged()) {
                state = stateIdle
                return
            }

            try {
                // Either callback from checkSize sends the renderer back to idle; the rest of this
                // frame still draws.
                layoutHelper.checkSize(
                    viewHeight,
                    viewWidth,
                    { state = stateIdle },
                    { state = stateIdle })

                val rotationDelta = rotator.nextDelta()

                batch!!.begin()

                if (!firstFrame && fillScreen) {
                    projector.draw(batch!!, sprite!!)
                    // The angle grows with the square of speed. Example: speed 2 and delta 1 add
                    // 0.15 × 4 × 1 = 0.6° per frame; % 360 keeps the angle below one turn.
                    decoder!!.setAngle((decoder!!.getAngle() + 0.15f * speed * speed * rotationDelta) % 360f)
                    decoder!!.draw(batch!!, projector.getOffsetX(), projector.getOffsetY())
                } else if (firstFrame) {
                    // The value from projector.draw picks the glitter step. 0 turns the glitter by
                    // strength × speed × delta and draws it at the projector's offset. 1 draws at
                    // that offset without turning. 2 turns it by the squared-speed rule and draws
                    // at the origin.
                    val projectionState = projector.draw(batch!!, sprite!!)

                    if (projectionState == 0) {
                        decoder!!.setAngle((decoder!!.getAngle() + projector.getStrength() * speed * rotationDelta) % 360f)
                        decoder!!.draw(
                            batch!!, projector.getOffsetX(),
                            projector.getOffsetY()
                        )
                    } else if (projectionState == 1) {
                        decoder!!.draw(
                            batch!!, projector.getOffsetX(),
                            projector.getOffsetY()
                        )
                    } else if (projectionState == 2) {
                        decoder!!.setAngle((decoder!!.getAngle() + 0.15f * speed * speed * rotationDelta) % 360f)
                        decoder!!.draw(batch!!, 0f, 0f)
                    }
                } else {
                    // Reached when firstFrame and fillScreen are both false. Blending is off just
                    // for the photo sprite and back on for the glitter. Here the angle is linear
                    // in speed: speed 2 gives 0.36° per unit of delta.
                    batch!!.disableBlending()
                    sprite!!.draw(batch)
                    batch!!.enableBlending()
                    decoder!!.setAngle((decoder!!.getAngle() + speed * 0.18f * rotationDelta) % 360f)
                    decoder!!.draw(batch!!, 0f, 0f)
                }


                batch!!.end()

                // The flag is cleared before the engine is rebuilt, so the rebuild happens once
                // per request. If the callback runs, it sets the flag again and turns audio off,
                // and the next frame releases the engine.
                if (PreferenceStore.isAudioResponseChangeRequired()) {
                    PreferenceStore.setAudioResponseChangeRequired(false)
                    animating = preferences.pullAudioResponse().get()

                    engine?.release()
                    engine = null

                    if (animating) {
                        try {
                            engine = WallEngineController(
                                appContext, assets!!,
                                firstFrame, {
                                    PreferenceStore.setAudioResponseChangeRequired(true)
                                    animating = false
                                    preferences.pullAudioResponse().set(false)
                                })
                        } catch (e: Exception) {
                            FirebaseCrashlytics.getInstance().recordException(e)
                            finish()
                            return
                        }
                    }
                }

                // With firstFrame, the engine receives the projector's current strength; otherwise
                // it receives 0.
                if (animating) {
                    if (firstFrame) {
                        val heightOffset = projector.getStrength()
                        engine!!.update(heightOffset)
                    } else {
                        engine!!.update(0f)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                finish()
            }
        }

        /**
         * Rebuilds everything for the current surface: view visibility, the asset manager, batch
         * and scene, preferences, the atlas, the optional engine and an asynchronous glitter
         * decode. If startup invocation is prevented, state stays idle, so the next frame tries
         * again.
         */
        private fun initialize() {
            if (AppPrefs.shouldPreventStartupInvocation()) {
                return
            }

            // A zero-height surface or a closing activity ends the activity instead of building
            // resources.
            if (Gdx.graphics.height == 0 || isFinishingOrDestroyed()) {
                finish()
                return
            }

            readyFlag = true

            AppPrefs.setGdxApplicationActive(true)
            // Set before loading, so the next frame enters the crop branch and draws the scene
            // while decoding runs.
            state = stateCrop

            AppPrefs.setLastLoggedHeight(Gdx.graphics.height)

            runOnUiThread {
                try {
                    findViewById<GenericView>(ViewIds.myWallpaperSet).visibility = View.INVISIBLE
                    findViewById<View>(ViewIds.myWallpaperSideButtons).visibility = View.INVISIBLE
                } catch (e: Exception) {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                    finish()
                }
            }

            try {
                runOnUiThread {
                    findViewById<GenericView>(ViewIds.myWallpaperSet).visibility = View.VISIBLE
                    findViewById<View>(ViewIds.myWallpaperSideButtons).visibility = View.INVISIBLE
                    findViewById<GenericView>(ViewIds.myWallpaperSet).setButtonText("Select")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                finish()
            }

            viewHeight = Gdx.graphics.height
            viewWidth = Gdx.graphics.width

            disposeResources()

            assets = AssetManager()
            batch = SpriteBatch()

            // Compared later with the photo's shape to decide whether the sprite must be turned
            // sideways.
            landscape = viewWidth >= viewHeight

            try {
                scene =
                    ParticleRenderer(assets!!, viewWidth.toFloat(), viewHeight.toFloat())
            } catch (e1: Exception) {
                e1.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e1)
                finish()
                return
            }

            interactiveApi = Build.VERSION.SDK_INT >= 20
            // "power" is the value of Context.POWER_SERVICE.
            powerManager = appContext.getSystemService("power") as PowerManager
            orientation = OrientationSensor(appContext)

            fillScreen = preferences.pullImageFit().get()
            speed = preferences.pullSpeed().get()
            // Zero speed gives firstFrame false; any other speed gives true.
            firstFrame = speed != 0f

            val imageLoader = BitmapDecoder(viewWidth, viewHeight)
            atlas = imageLoader.loadAtlas(appContext)
            // Without an atlas the glitter cannot be built, so the activity ends.
            if (atlas == null) {
                finish()
                return
            }

            animating = preferences.pullAudioResponse().get()

            if (animating) {
                try {
                    engine = WallEngineController(
                        appContext, assets!!,
                        firstFrame, {
                            animating = false
                            preferences.pullAudioResponse()
                                .set(false)
                        })
                } catch (e2: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e2)
                    AppPrefs.setGdxApplicationActive(false)
                    finish()
                    return
                }
            }

            val f = 1.0f
            // With fillScreen the photo is overscanned by 5%: a 1080 px wide view draws it 1134 px
            // wide.
            var scaleX = 1.05f
            var scaleY = 1.05f

            if (!fillScreen) {
                scaleX = f
                scaleY = f
            }

            // The image is decoded off the render thread. GlitterEffect is then built through
            // postRunnable on the render thread, and readyFlag drops to false only after decoder
            // exists. A null result ends the activity.
            GlobalScope.launch {
                val particles: DecodedImage? = if (hasDrawing && preferences.fetchDrawing() != null) {
                    imageLoader.decodeDrawing(appContext, preferences.fetchDrawing()!!)
                } else {
                    imageLoader.decodePhoto(appContext, null)
                }

                if (particles != null) {
                    Gdx.app.postRunnable {
                        decoder = GlitterEffect(
                            appContext, 0.007f, scaleX, scaleY, particles,
                            atlas!!,
                            true,
                            { AppPrefs.setGdxApplicationActive(false)
                                finish() })

                        readyFlag = false
                    }
                } else {
                    AppPrefs.setGdxApplicationActive(false)
                    finish()
                }
            }

            // Leaves the Set button visible with the text "Select" and the side buttons hidden
            // while the photo loads.
            runOnUiThread {
                try {
                    findViewById<GenericView>(ViewIds.myWallpaperSet).visibility = View.VISIBLE
                    findViewById<View>(ViewIds.myWallpaperSideButtons).visibility = View.INVISIBLE
                    findViewById<GenericView>(ViewIds.myWallpaperSet).setButtonText("Select")
                } catch (e2: Exception) {
                    e2.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e2)
                    AppPrefs.setGdxApplicationActive(false)
                    finish()
                }
            }
        }

        /**
         * Builds the photo sprite at the current view size, turning it sideways when the photo and
         * screen shapes differ. It builds projector when needed and moves state to rotate. Any
         * exception deletes the photo and drawing files, resets hasPhoto and ends the activity.
         */
        private fun loadWallpaper() {
            try {
                if (isFinishingOrDestroyed() || busy) {
                    return
                }

                busy = true

                runOnUiThread {
                    findViewById<View>(ViewIds.myWallpaperSideButtons).visibility = View.INVISIBLE
                    findViewById<GenericView>(ViewIds.myWallpaperSet).visibility = View.INVISIBLE
                }

                val f = 1.0f
                var scaleX = 1.05f
                var scaleY = 1.05f

                if (!fillScreen) {
                    scaleX = f
                    scaleY = f
                }

                // Centres the overscan. Example: for a 1080×2160 view at 1.05, offsetX = −1080 ×
                // 0.05 × 0.5 = −27 and offsetY = −54.
                var offsetX = -viewWidth * (scaleX - f) * 0.5f
                var offsetY = -viewHeight * (scaleY - f) * 0.5f

                // The PNG copy is preferred over the JPG when both exist.
                val filename: String? = if (File(appContext.filesDir.absolutePath, "myPhoto0.png").exists()) {
                    "myPhoto0.png"
                } else if (File(appContext.filesDir.absolutePath, "myPhoto0.jpg").exists()) {
                    "myPhoto0.jpg"
                } else {
                    null
                }

                if (filename == null) {
                    runOnUiThread {
                        c.a(
                            appContext,
                            "Can't find the photo file! Please pick your photo again.",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    AppPrefs.setGdxApplicationActive(false)
                    finish()
                    return
                }

                // On Android, Gdx.files.local resolves against the app's internal files directory,
                // the same place filesDir points.
                val fileHandle = Gdx.files.local(filename)
                val texture = Texture(fileHandle)
                val textureFilter = Texture.TextureFilter.Linear
                texture.setFilter(textureFilter, textureFilter)
                sprite = Sprite(texture)

                val spriteLandscape = sprite!!.width >= sprite!!.height
                // Example: a landscape photo on a portrait screen makes landscape false and
                // spriteLandscape true, so the photo is rotated.
                val needsRotate = if (landscape != spriteLandscape) true else false

                fun layout() {
                    // Fills the view at the chosen scale, with the overscan offsets computed
                    // above.
                    if (firstFrame || fillScreen) {
                        projector = MotionEffect(
                            appContext, offsetX, offsetY, scaleX, scaleY,
                            fillScreen
                        )
                    }

                    sprite!!.setBounds(
                        offsetX, offsetY, viewWidth * scaleX,
                        viewHeight * scaleY
                    )
                }

                // Turns the photo sideways when its orientation differs from the screen's
                fun rotate(degree: Float) {
                    // Width and height are swapped before turning. Example: in a 1080×2160 view at
                    // 1.05 the sprite is 2268×1134, giving offsetX = 540 − 1134 = −594 and offsetY
                    // = 1080 − 567 = 513. Turning by 90° about the centre then gives an upright
                    // 1134×2268 image centred on the screen.
                    sprite!!.setBounds(
                        0f, 0f, viewHeight * scaleX,
                        viewWidth * scaleY
                    )

                    offsetX = viewWidth * 0.5f - sprite!!.width * 0.5f
                    offsetY = viewHeight * 0.5f - sprite!!.height * 0.5f

                    if (firstFrame || fillScreen) {
                        projector = MotionEffect(
                            appContext, offsetX, offsetY, scaleX, scaleY,
                            fillScreen
                        )
                    }

                    sprite!!.setOriginCenter()
                    sprite!!.rotation = degree
                    sprite!!.setPosition(offsetX, offsetY)
                }

                if (needsRotate) {
                    // Landscape-left and both reverse states turn by 90°, and landscape-right by
                    // −90°.
                    val rotation = preferences.pullOrientationState()

                    if (rotation == preferences.landscapeLeftState()) {
                        rotate(90.0f)
                    } else if (rotation == preferences.landscapeRightState()) {
                        rotate(-90.0f)
                    } else if (rotation == preferences.reversePortraitState() || rotation == preferences.reverseLandscapeState()) {
                        rotate(90.0f)
                    }
                } else {
                    layout()
                }

                runOnUiThread {
                    findViewById<View>(ViewIds.myWallpaperSideButtons).visibility = View.VISIBLE
                    findViewById<GenericView>(ViewIds.myWallpaperSet).visibility = View.VISIBLE
                }

                // Cleared only here and in no other path, after the sprite and projector are
                // ready; rotate then starts the animated drawing.
                busy = false
                state = stateRotate
            } catch (e: Exception) {
                runOnUiThread {
                    c.a(
                        appContext,
                        "Can't find the photo file! Please pick your photo again.",
                        Toast.LENGTH_LONG
                    ).show()
                }
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                hasPhoto = false
                state = stateIdle
                // All photo and drawing files are removed, so the next start begins with no photo.
                File(filesDir, "myPhoto0.png").delete()
                File(filesDir, "myPhoto0.jpg").delete()
                File(filesDir, "drawing.png").delete()
                AppPrefs.setGdxApplicationActive(false)
                finish()
            }
        }

        /**
         * Sleeping on the render thread lowers the frame rate to about six per second while the
         * screen is off.
         */
        private fun pauseBriefly() {
            sleeping = true
            try {
                Thread.sleep(150)
            } catch (exception: InterruptedException) {
                exception.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(exception)
            }
        }

        override fun dispose() {
            // libGDX calls this when the application is torn down; it frees the same resources as
            // a rebuild does.
            disposeResources()
        }

        override fun render() {
            super.render()

            // Skip drawing while the screen is off
            sleeping = if (powerManager != null) {
                // isInteractive needs API 20; older levels fall back to isScreenOn.
                if (interactiveApi) {
                    !powerManager!!.isInteractive
                } else {
                    !powerManager!!.isScreenOn
                }
            } else {
                false
            }

            if(sleeping) {
                pauseBriefly()
            }
            else{
                drawFrame()
            }
        }

        override fun pause() {}

        /**
         * Nothing happens on resize; drawFrame passes viewHeight and viewWidth to
         * layoutHelper.checkSize every frame, and its callbacks return to idle.
         */
        override fun resize(width: Int, height: Int) {
        }

        override fun resume() {}
    }
}
