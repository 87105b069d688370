/*
 * Runs a libGDX live wallpaper that draws a turning glitter wheel over a background image, driven
 * by a state machine that advances once per rendered frame. The service creates the libGDX
 * application around GlitterListener and returns WallpaperEngine instances, which record preview
 * or home visibility and the surface size in AppSettings. Each frame, GlitterListener.render
 * checks whether the screen is on, then updateByState walks LauncherState: Init reads the screen
 * size, LoadEssentials rebuilds resources and starts a background load, the wait states draw a
 * loading view until the sprite set is ready, and RunNormally draws background, parallax layer,
 * wheel and optional dialog. Coroutines and the render thread share state, loadJob and the loaded
 * objects through fields, and failures set NeedRestart, which queues a return to Init.
 */
package com.sytenia.glitter.live.wallpaper

import android.content.Context
import android.os.SystemClock
import android.view.SurfaceHolder
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService
import com.sytenia.glitter.live.wallpaper.utilities.AppSettings
import com.sytenia.glitter.live.wallpaper.utilities.EngineEvents
import com.sytenia.glitter.live.wallpaper.utilities.ProgressTracker
import com.google.firebase.crashlytics.FirebaseCrashlytics
import loader.SceneData
import loader.SceneLoader
import scene.GlitterScene
import toast.ToastHelper
import java.io.File
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.PowerManager
import android.service.wallpaper.WallpaperService
import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
import com.sytenia.glitter.live.wallpaper.server.ServerData
import com.sytenia.glitter.live.wallpaper.utilities.SceneLayer
import com.sytenia.glitter.live.wallpaper.utilities.SettingsStore
import glitter.GlitterWheel
import glitter.PictureData
import glitter.PictureLoader
import helpers.EventLog
import helpers.FrameTimer
import helpers.MainThreadQueue
import scenes.LoadingView
import scenes.OverlayDialog
import scenes.SpriteSet
import status.AppServices
import status.RenderStatus
import t1.c_2
import widgets.ImageButton
import widgets.ParallaxLayer
import java.util.concurrent.RejectedExecutionException
import kotlin.math.sqrt

/**
 * The outer fields are shared by the engine, the renderer and the listener, and state is written
 * both from the render thread and from background coroutines.
 */
class LwLauncher : AndroidLiveWallpaperService() {
    private lateinit var cc: Context
    /**
     * Current phase of the frame state machine. create() moves it to Init, and callbacks and
     * coroutines below can overwrite it at any time between frames.
     */
    private var state = LauncherState.NeedRestart
    /**
     * Set true on engine pause and on service destroy, false again on resume and on application
     * creation.
     */
    private var destroyed = false
    private var previewMode = false
    /**
     * Uptime in ms of the latest frame drawn after create() ran; the preview watcher in onResume
     * compares it with the current uptime.
     */
    private var lastRenderTime = SystemClock.uptimeMillis()
    /**
     * Consecutive failed scene loads in loadScene; it selects the escalation branch and returns to
     * 0 after a successful load.
     */
    private var retryCount = 0
    /**
     * Screen height and width in pixels, copied from Gdx.graphics in the Init state; both stay 0
     * until the first Init frame with a nonzero height.
     */
    private var screenHeight = 0
    /**
     * Most recent background load coroutine; disposeResources and the cancelling callbacks stop it
     * before new resources replace the old ones.
     */
    private var loadJob: Job? = null
    /**
     * Preview watcher coroutine from onResume; replaced on each preview resume and cancelled in
     * onDestroy.
     */
    private var retryJob: Job? = null
    private lateinit var context: Context
    private var screenWidth = 0
    /**
     * Set by the download callback in requestPicture so that only one decode job starts per load,
     * and cleared by loadEssentials; volatile because the callback and the render thread both
     * touch it.
     */
    @Volatile private var loading = false
    private var listener: GlitterListener? = null
    private var frameSkip = 0
    /**
     * Becomes true in create(); it gates lastRenderTime updates and decides which AppSettings flag
     * onDestroy clears.
     */
    private var engineReady = false

    /**
     * Loads a scene from a file on an IO coroutine and offers lambdas that move the outer state
     * machine on failure.
     */
    inner class GlitterRenderer {
        private var assetManager: AssetManager? = null
        private var sceneData: SceneData? = null
        private var sceneName: String? = null
        private var scene: GlitterScene? = null
        private var progressTracker: ProgressTracker? = null

        // Failure callbacks handed to the scenes.
        val restartOnFailure: () -> Unit = {
            state = LauncherState.NeedRestart
        }

        /**
         * Clears the data-ready flag as well, so the next Init starts without the stored data.
         */
        val resetOnFailure: () -> Unit = {
            AppSettings.Companion.setDataReady(false)
            state = LauncherState.Init
        }

        /**
         * Cancels the running load before asking for a restart, so the cancelled coroutine cannot
         * move state back to WaitElaboration.
         */
        val cancelLoadAndRestart: () -> Unit = {
            loadJob?.cancel()
            state = LauncherState.NeedRestart
        }

        /**
         * Combines the cancel of the running load with the data-ready reset, then returns to Init.
         */
        val cancelLoadAndReset: () -> Unit = {
            loadJob?.cancel()
            AppSettings.Companion.setDataReady(false)
            state = LauncherState.Init
        }

        /**
         * Runs SceneLoader on Dispatchers.IO. A null scene or a missing asset manager is treated
         * as a failed load; otherwise a GlitterScene is built and, after the minimum loading time,
         * WaitNetworkResponse moves on to WaitElaboration.
         */
        fun loadScene(file: File) {
            CoroutineScope(Dispatchers.IO).launch {
                val startTime = SystemClock.uptimeMillis()
                sceneData = SceneLoader().load(cc, sceneName, file)
                if (sceneData == null || assetManager == null) {
                    // The file that produced no data is deleted so the next attempt does not read
                    // it again.
                    file.delete()
                    AppSettings.Companion.setDataReady(false)
                    // Escalates on repeated failures: network error, then a retry, then exit.
                    when (retryCount) {
                        0 -> state = LauncherState.NetworkError
                        1 -> {
                            ToastHelper.Companion.show(AppSettings.Companion.getRetryMessage())
                            delay(100L)
                            state = LauncherState.Init
                        }
                        2 -> {
                            state = LauncherState.Init
                            ToastHelper.Companion.show(AppSettings.Companion.getFatalErrorMessage())
                            exitProcess(0)
                        }
                    }
                    // Incremented after the when, so the first failure takes branch 0, the second
                    // branch 1 and the third branch 2.
                    retryCount++
                    val error = Throwable("Data is null on LW")
                    error.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(error)
                    return@launch
                }
                try {
                    // The lambda given to GlitterScene requests a restart if the scene reports a
                    // failure later.
                    scene = GlitterScene(cc, assetManager!!, sceneData!!, 3) {
                        state = LauncherState.NeedRestart
                    }
                    // A successful build resets the escalation counter.
                    retryCount = 0
                    // Keeps the loading phase visible for at least 500 ms.
                    val remaining = 500 - (SystemClock.uptimeMillis() - startTime)
                    // Example: a load taking 320 ms leaves remaining = 180, so the coroutine waits
                    // 180 ms; a load over 500 ms gives a negative value and no wait.
                    if (remaining > 0L) {
                        delay(remaining)
                    }
                    progressTracker = ProgressTracker(cc)
                    // The state only advances if it is still waiting; a restart or error set
                    // meanwhile by another path is kept.
                    if (state == LauncherState.WaitNetworkResponse) {
                        state = LauncherState.WaitElaboration
                    }
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                    state = LauncherState.NeedRestart
                }
            }
        }
    }

    /**
     * One engine per wallpaper instance; it mirrors visibility and surface size into AppSettings
     * and, for previews, watches whether rendering has started.
     */
    inner class WallpaperEngine : AndroidLiveWallpaperService.AndroidWallpaperEngine() {
        /**
         * EngineEvents is only notified once cc has been initialized; the engine is then marked
         * destroyed and its preview flag stored before libGDX pauses.
         */
        override fun onPause() {
            if (this@LwLauncher::cc.isInitialized) {
                EngineEvents.Companion.onPause(this.isPreview)
            }
            this@LwLauncher.destroyed = true
            this@LwLauncher.previewMode = this.isPreview
            super.onPause()
        }

        /**
         * super.onResume runs first, then the preview and home flags are set so that exactly one
         * of them is true.
         */
        override fun onResume() {
            super.onResume()
            this@LwLauncher.previewMode = this.isPreview
            if (this@LwLauncher.previewMode) {
                AppSettings.previewVisible = true
                AppSettings.homeVisible = false
            } else {
                AppSettings.homeVisible = true
                AppSettings.previewVisible = false
            }
            if (this.isPreview) {
                // Any earlier watcher is cancelled so that at most one runs per resume.
                this@LwLauncher.retryJob?.cancel()
                this@LwLauncher.retryJob = null
                // Watches for 3.5 s whether rendering has resumed and then marks the preview active.
                this@LwLauncher.retryJob = CoroutineScope(Dispatchers.Main).launch {
                    var now = SystemClock.uptimeMillis()
                    val deadline = now + 3500L
                    // Polls every 100 ms; once a frame was drawn less than 1000 ms ago it marks
                    // the preview active and cancels itself, which takes effect at the next delay.
                    // If no such frame appears within 3.5 s, the loop simply ends.
                    while (now < deadline) {
                        if (now - this@LwLauncher.lastRenderTime < 1000L) {
                            AppSettings.Companion.setPreviewActive(true)
                            this.cancel()
                        }
                        delay(100L)
                        now = SystemClock.uptimeMillis()
                    }
                }
            }
            // Cleared last, after the preview watcher has been set up.
            this@LwLauncher.destroyed = false
        }

        /**
         * A zero height is ignored, and sizes are stored only when the height differs from the one
         * read at the last Init.
         */
        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            if (height != 0) {
                if (this@LwLauncher.screenHeight != height) {
                    if (this.isPreview) {
                        // Rotated is set when the stored size and the new surface are both
                        // landscape or both portrait, for example stored 1920x1080 and new
                        // 2400x1080.
                        if (AppSettings.Companion.getWidth() > AppSettings.Companion.getHeight() && width > height
                            || AppSettings.Companion.getHeight() > AppSettings.Companion.getWidth() && height > width
                        ) {
                            AppSettings.Companion.setRotated(true)
                        }
                    }
                    // The new size is stored after the comparison above, which needs the old
                    // values.
                    AppSettings.Companion.setHeight(height)
                    AppSettings.Companion.setWidth(width)
                }
            }
            // libGDX receives the surface change after AppSettings has been updated.
            super.onSurfaceChanged(holder, format, width, height)
        }
    }

    /**
     * Builds a libGDX configuration without compass, accelerometer, gyroscope or wakelock and
     * starts the application with a new GlitterListener.
     */
    override fun onCreateApplication() {
        super.onCreateApplication()
        AppSettings.isPreview = true
        val cfg = AndroidApplicationConfiguration()
        cfg.useCompass = false
        cfg.useWakelock = false
        // sensors are not needed
        cfg.useAccelerometer = false
        cfg.useGyroscope = false
        context = applicationContext
        // Creates or fetches the AppServices instance with the application context before the
        // listener exists.
        AppServices.getInstance(context)
        listener = GlitterListener()
        // After this, libGDX calls the listener's create() once its GL context is ready.
        initialize(listener, cfg)
        destroyed = false
    }

    /**
     * Resets the state machine and the shared flags before the service goes away, and cancels the
     * preview watcher.
     */
    override fun onDestroy() {
        state = LauncherState.NeedRestart
        AppSettings.isPreviewLive = false
        destroyed = true
        retryJob?.cancel()
        retryJob = null
        RenderStatus.rendering = false
        // If create() ran, the engine-ready flag in AppSettings is cleared; otherwise only the
        // engine-created flag is cleared.
        if (engineReady) {
            AppSettings.engineReady = false
        } else {
            AppSettings.engineCreated = false
        }
        super.onDestroy()
    }

    /**
     * Every call returns a new engine, so preview and home wallpaper each get their own instance.
     */
    override fun onCreateEngine(): WallpaperService.Engine {
        return WallpaperEngine()
    }

    /***
     * INNER CLASS
     */
    inner class GlitterListener : ApplicationAdapter(), InputProcessor {

        /**
         * Created fresh in each loadEssentials and cleared in disposeResources; the sprite set,
         * dialog and retry button load their textures through it.
         */
        private var assets: AssetManager? = null
        /**
         * Written by background load coroutines and read on the render thread by the layout
         * methods when the sprite set reports it is loaded.
         */
        private var pictureData: PictureData? = null
        /**
         * Rebuilt by each layout method; its angle advances every RunNormally frame.
         */
        private var wheel: GlitterWheel? = null
        private var dialog: OverlayDialog? = null
        /**
         * Assigned only by the layout methods when animateEnabled or flipped is true; RunNormally
         * reads it only in those branches.
         */
        private lateinit var progressOverlay: ParallaxLayer
        private var dialogShown = false
        /**
         * 0 selects the user's photo path with photo settings; other values select a server or
         * cached image. It holds 1000 until the first loadEssentials.
         */
        private var imageIndex = 1000
        /**
         * True when the loaded rotation speed is nonzero; it selects the animated draw branch.
         */
        private var animateEnabled = true
        /**
         * Read from the zoom settings; when true, backgrounds are scaled to 105% and a
         * ParallaxLayer is built.
         */
        private var flipped = true
        /**
         * Speed factor for the wheel angle, reloaded from settings when the speed change flag is
         * set.
         */
        private var rotationSpeed = 0f
        //count down
        private var nextCheckTime: Long = 0

        //canvas
        private var batch: SpriteBatch? = null
        /**
         * Created in loadEssentials or in NetworkError and disposed in DisposeLoading.
         */
        private var loadingView: LoadingView? = null
        /**
         * Built by a load coroutine; its isLoaded() result gates the move from WaitElaboration to
         * layout.
         */
        private var atlasHolder: SpriteSet? = null
        /**
         * Drawn in NetworkError; touchDown sets its clicked flag and the next frame consumes it.
         */
        private var retryButton: ImageButton? = null
        private var background: Sprite? = null
        /**
         * Set when a load finishes; RunNormally reloads through Init when it reports isOutdated().
         */
        private var progressTracker: ProgressTracker? = null
        /**
         * Set in loadEssentials to screenWidth >= screenHeight; the layout methods use it to
         * choose between rotated and stretched placement.
         */
        private var portrait = false
        private lateinit var settings: SettingsStore
        /**
         * On API 20 and above screen state comes from isInteractive, on older releases from
         * isScreenOn.
         */
        private var interactiveMode = false
        private var paused = false
        private var powerManager: PowerManager? = null
        /**
         * NeedRestart changes the state back to Init through this queue instead of setting it
         * directly.
         */
        private val mainThreadQueue = MainThreadQueue()
        //the delta timer is used to measure the elapsed time between timer invocations
        private val deltaTimer = FrameTimer()
        /**
         * checkScreen is given two callbacks, one that requests a restart and one that sets Init,
         * and is run in most drawing states.
         */
        private val sceneLayer = SceneLayer()
        /**
         * True only on the photo path after data is found; it selects layoutRotatingBackground
         * over layoutBackground.
         */
        private var usePhoto = false

        /***
         * METHODS
         */
        private fun layoutBackground() {
            // Builds the wheel and places the background sprite for a server or cached image; any
            // exception is recorded and turns into NeedRestart.
            try {
                var scaleX = 1.05f
                var scaleY = 1.05f
                if (!flipped) {
                    scaleX = 1f
                    scaleY = 1f
                }
                // Offsets centre the enlarged image: with width 1080 and scale 1.05, comicX =
                // -1080 * 0.05 * 0.5 = -27.
                var comicX = -screenWidth * (scaleX - 1f) * 0.5f
                var comicY = -screenHeight * (scaleY - 1f) * 0.5f

                // Gives the sprite swapped bounds, screenHeight wide and screenWidth tall, then
                // rotates it about its centre. Example: a 1920x1080 screen unscaled gives bounds
                // 1080x1920, comicX = 960 - 540 = 420 and comicY = 540 - 960 = -420.
                fun fitBackground(rotation: Float) {
                    if (background == null) return
                    background!!.setBounds(
                        0f,
                        0f,
                        screenHeight * scaleX,
                        screenWidth * scaleY
                    )
                    comicX = screenWidth * 0.5f - background!!.width * 0.5f
                    comicY = screenHeight * 0.5f - background!!.height * 0.5f
                    // The parallax layer is only built when animated or zoomed, using the centred
                    // offsets just computed.
                    if (animateEnabled || flipped) {
                        progressOverlay = ParallaxLayer(
                            context, comicX, comicY,
                            screenWidth, screenHeight, scaleX, scaleY, flipped
                        )
                    }
                    // The origin must be centred before rotating, otherwise the sprite would turn
                    // about its corner.
                    background!!.setOriginCenter()
                    background!!.setRotation(rotation)
                    background!!.setPosition(comicX, comicY)
                }

                // Places the sprite unrotated at the scaled offset so it covers the screen.
                fun stretchBackground() {
                    if (animateEnabled || flipped) {
                        progressOverlay = ParallaxLayer(
                            context,
                            comicX,
                            comicY,
                            screenWidth,
                            screenHeight,
                            scaleX,
                            scaleY,
                            flipped
                        )
                    }
                    background!!.setBounds(
                        comicX,
                        comicY,
                        screenWidth * scaleX,
                        screenHeight * scaleY
                    )
                }

                //-------------
                // build menu wheel
                wheel = GlitterWheel(
                    context,
                    0.007f,
                    screenWidth,
                    screenHeight,
                    scaleX,
                    scaleY,
                    pictureData!!,
                    atlasHolder!!.glitterImages!!
                ) { state = LauncherState.NeedRestart }
                // The background sprite is read from the sprite set after the wheel has been
                // built; a null there throws into the catch below.
                background = atlasHolder!!.backgroundSprite
                if (portrait) {
                    // the image is rotated according to the device orientation
                    when (AppSettings.orientation) {
                        // Orientation values 1, 3 and 4 rotate by 90 degrees and 2 by -90; any
                        // other value leaves the sprite unplaced.
                        1 -> fitBackground(90f)
                        2 -> fitBackground(-90f)
                        3, 4 -> fitBackground(90f)
                    }
                } else {
                    stretchBackground()
                }
                // Cleared once layout has finished.
                AppSettings.isPreviewLive = false
            } catch (ex: Exception) {
                // A failed layout sets NeedRestart, which stops WaitElaboration from moving on to
                // DisposeLoading.
                FirebaseCrashlytics.getInstance().recordException(ex)
                ex.printStackTrace()
                state = LauncherState.NeedRestart
            }
        }

        private fun layoutRotatingBackground() {
            // Same scaling as layoutBackground, but for the user's photo: the wheel is built with
            // the extra true flag, and rotation follows the photo's stored orientation.
            try {
                var scaleX = 1.05f
                var scaleY = 1.05f
                if (!flipped) {
                    scaleX = 1f
                    scaleY = 1f
                }
                var comicX = -screenWidth * (scaleX - 1f) * 0.5f
                var comicY = -screenHeight * (scaleY - 1f) * 0.5f

                // Same swapped bounds and centring as fitBackground, but the rotation is applied
                // negated, so rotateAndPlace(90f) turns the sprite by -90 degrees.
                fun rotateAndPlace(rotationValue: Float) {
                    background!!.setBounds(
                        0f, 0f,
                        screenHeight * scaleX,
                        screenWidth * scaleY
                    )
                    comicX = screenWidth * 0.5f - background!!.width * 0.5f
                    comicY = screenHeight * 0.5f - background!!.height * 0.5f
                    if (animateEnabled || flipped) {
                        progressOverlay = ParallaxLayer(
                            context,
                            comicX,
                            comicY,
                            screenWidth,
                            screenHeight,
                            scaleX,
                            scaleY,
                            flipped
                        )
                    }
                    background!!.setOriginCenter()
                    background!!.setRotation(-rotationValue)

                    //renderWheelPiece in the fixed position
                    background!!.setPosition(comicX, comicY)
                    if (animateEnabled || flipped) {
                        progressOverlay = ParallaxLayer(
                            context,
                            comicX,
                            comicY,
                            screenWidth,
                            screenHeight,
                            scaleX,
                            scaleY,
                            flipped
                        )
                    }
                }

                // Places the sprite unrotated at the scaled offset, covering the screen, in the
                // same way as stretchBackground.
                fun placeRotated() {
                    if (animateEnabled || flipped) {
                        progressOverlay = ParallaxLayer(
                            context,
                            comicX,
                            comicY,
                            screenWidth,
                            screenHeight,
                            scaleX,
                            scaleY,
                            flipped
                        )
                    }
                    background!!.setBounds(
                        comicX, comicY,
                        screenWidth * scaleX,
                        screenHeight * scaleY
                    )
                }

                //-------------
                // build cropped wheel
                wheel = GlitterWheel(
                    context,
                    0.007f,
                    screenWidth,
                    screenHeight,
                    scaleX,
                    scaleY,
                    pictureData!!,
                    atlasHolder!!.glitterImages!!,
                    true
                ) { state = LauncherState.NeedRestart }
                //-------------
                // rotate or flip
                background = atlasHolder!!.backgroundSprite

                //the image orientation differs from the screen orientation
                if (background!!.width >= background!!.height != portrait) {
                    // Reached when the sprite's shape, landscape or portrait, differs from the
                    // portrait flag; for example a 4000x3000 photo with portrait false gives true
                    // != false. Photo orientations 1 and 2 rotate directly, while 3 and 4 use the
                    // device orientation. Other photo orientations leave the sprite unplaced.
                    when (settings.photoOrientation.get()) {
                        1 -> rotateAndPlace(90f)
                        2 -> rotateAndPlace(-90f)
                        3, 4 -> {
                            //here the position of the device is checked too
                            when (AppSettings.orientation) {
                                1 -> rotateAndPlace(-90f)
                                2 -> rotateAndPlace(90f)
                                else -> placeRotated()
                            }
                        }
                    }
                } else { //renderWheelPiece without rotation
                    // The shapes match, so no rotation is needed.
                    placeRotated()
                }
                // Cleared once layout has finished.
                AppSettings.isPreviewLive = false
            } catch (ex: Exception) {
                FirebaseCrashlytics.getInstance().recordException(ex)
                ex.printStackTrace()
                state = LauncherState.NeedRestart
            }
        }

        // restarts when the textures have been lost
        private fun checkTextureReady() {
            // The check runs at most once every 2 s. A texture width below 2 counts as a lost
            // texture, and only the background and the first glitter texture are checked.
            if (SystemClock.uptimeMillis() > nextCheckTime) {
                if (atlasHolder!!.backgroundSprite!!.texture.width < 2 ||
                    atlasHolder!!.glitterImages!!.textures.elementAt(0).width < 2) {
                    // On loss the next check time is set to now, so the first frame after the
                    // reload checks again straight away.
                    nextCheckTime = SystemClock.uptimeMillis()
                    state = LauncherState.NeedRestart
                    return
                }
                nextCheckTime = SystemClock.uptimeMillis() + 2000
            }
        }

        /**
         * Called by libGDX once the GL context exists; it starts the state machine and routes
         * input to this listener.
         */
        override fun create() {
            super.create()
            state = LauncherState.Init
            Gdx.input.inputProcessor = this
            engineReady = true
        }

        /**
         * Sizes are read from Gdx.graphics in the Init state instead.
         */
        override fun resize(width: Int, height: Int) {}
        /**
         * Cancels an active load first, then disposes the GL-backed objects and drops references
         * so the next load starts empty. The retry button and wheel are only dereferenced, and
         * System.gc() is only a request.
         */
        private fun disposeResources() {
            val job = loadJob
            if (job != null) {
                if (job.isActive) {
                    job.cancel()
                }
            }
            batch?.dispose()
            batch = null
            atlasHolder?.dispose()
            atlasHolder = null
            loadingView?.dispose()
            loadingView = null
            assets?.clear()
            assets = null
            dialog?.dispose()
            dialog = null
            retryButton = null
            wheel = null
            pictureData = null
            System.gc()
        }

        /**
         * Marks rendering in RenderStatus for the length of the frame. While the screen is off,
         * the frame sleeps instead of drawing.
         */
        override fun render() {
            super.render()
            RenderStatus.rendering = true
            RenderStatus.lastFrameTime = System.currentTimeMillis()
            if (engineReady) lastRenderTime = SystemClock.uptimeMillis()

            //dormancy control: skip frames while the screen is off
            paused = if (powerManager != null) {
                // Before the first loadEssentials powerManager is null, so frames are never paused
                // then.
                if (interactiveMode) !powerManager!!.isInteractive else !powerManager!!.isScreenOn
            } else false
            if (paused) {
                pauseBriefly()
            } else {
                updateByState()
            }
            RenderStatus.rendering = false
        }

        /**
         * Sets the viewport and clears the buffers, then runs the current state's step. The clear
         * colour set after glClear is used by the next frame's clear.
         */
        private fun updateByState() {
            paused = false
            Gdx.gl.glViewport(0, 0, screenWidth, screenHeight)
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT or GL20.GL_DEPTH_BUFFER_BIT)
            Gdx.gl.glClearColor(1f, 1f, 1f, 1f)
            when (state) {
                LauncherState.Init -> {
                    // Init waits, without changing state, until libGDX reports a nonzero height.
                    if (Gdx.graphics.height == 0) return
                    screenHeight = Gdx.graphics.height
                    screenWidth = Gdx.graphics.width
                    state = LauncherState.LoadEssentials
                }

                // Runs once per entry; loadEssentials moves state on, or leaves it unchanged while
                // AppSettings is busy.
                LauncherState.LoadEssentials -> {
                    loadEssentials()
                }

                // Shows the loading view while a load coroutine or the download runs; the
                // coroutine moves the state on.
                LauncherState.WaitNetworkResponse -> {
                    if (batch != null) {
                        loadingView?.drawLoading(batch!!) { state = LauncherState.NeedRestart }
                    }
                    sceneLayer.checkScreen(screenHeight, screenWidth,
                        { state = LauncherState.NeedRestart }, { state = LauncherState.Init })

                }

                // Loading view continues; layout happens on the first frame whose sprite set is
                // loaded.
                LauncherState.WaitElaboration -> {
                    if (batch != null) {
                        loadingView?.drawLoading(batch!!) { state = LauncherState.NeedRestart }
                    }
                    sceneLayer.checkScreen(screenHeight, screenWidth,
                        { state = LauncherState.NeedRestart }, { state = LauncherState.Init })
                    //the textures are loaded asynchronously
                    if (atlasHolder != null && atlasHolder!!.isLoaded()) {
                        // drawLoading and checkScreen may have changed the state during this
                        // frame, and layout is skipped if they did.
                        if (state == LauncherState.NeedRestart) return
                        if (state == LauncherState.Init) return
                        if (usePhoto) {
                            layoutRotatingBackground()
                        } else {
                            layoutBackground()
                        }
                        // Layout failures set NeedRestart, in which case DisposeLoading is
                        // skipped.
                        if (state != LauncherState.NeedRestart
                            && state != LauncherState.Init
                        ) {
                            state = LauncherState.DisposeLoading
                        }
                    }
                }

                // Lasts one frame: the loading view is freed before normal drawing begins.
                LauncherState.DisposeLoading -> {
                    loadingView?.dispose()
                    loadingView = null
                    state = LauncherState.RunNormally
                }

                // Shows the offline view and the retry button; a missing loading view is
                // recreated, and a click sends the state back to Init.
                LauncherState.NetworkError -> {
                    if (loadingView == null) {
                        try {
                            loadingView = LoadingView(screenWidth.toFloat(), screenHeight.toFloat())
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            FirebaseCrashlytics.getInstance().recordException(ex)
                            state = LauncherState.NeedRestart
                        }
                    }
                    sceneLayer.checkScreen(screenHeight, screenWidth,
                        { state = LauncherState.NeedRestart }, { state = LauncherState.Init })

                    try {
                        batch!!.begin()
                        loadingView!!.drawOffline(batch!!)
                        retryButton!!.draw(batch!!)
                        batch!!.end()
                        // clicked is set by touchDown on input and consumed here, then reset so
                        // one click triggers one reload.
                        if (retryButton!!.clicked) {
                            AppSettings.isPreviewLive = false
                            state = LauncherState.Init
                            retryButton!!.clicked = false
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(e)
                        state = LauncherState.NeedRestart
                    }
                }

                // Every frame spent in this state posts another request to go to Init.
                LauncherState.NeedRestart -> {
                    ////////////////////////////////////////////////
                    //   invoke restart operations
                    ////////////////////////////////////////////////
                    mainThreadQueue.post { state = LauncherState.Init }
                }

                // Reacts to setting changes, then draws the scene; any exception turns into
                // NeedRestart.
                LauncherState.RunNormally -> {
                    //--------------------------------------------------------
                    //      CHECK PREFERENCES
                    //check if relaunch is required
                    //--------------------------------------------------------
                    if (AppSettings.restartRequest[1]) {
                        // Slot 1 of restartRequest is the one read and cleared here and in
                        // loadEssentials.
                        AppSettings.isPreviewLive = false
                        state = LauncherState.Init
                        AppSettings.restartRequest[1] = false
                    }
                    // Only a switch between zero and nonzero speed forces a reload, since
                    // animateEnabled is derived from the speed at load. Example: 0 to 2.5 reloads,
                    // while 1.5 to 2.5 just updates rotationSpeed.
                    if (AppSettings.speedChanged[1]) {
                        if (usePhoto) {
                            if (rotationSpeed != 0f && settings.photoSpeed.get() == 0f) {
                                AppSettings.isPreviewLive = false
                                state = LauncherState.Init
                            }
                            if (rotationSpeed == 0f && settings.photoSpeed.get() != 0f) {
                                AppSettings.isPreviewLive = false
                                state = LauncherState.Init
                            }
                            rotationSpeed = settings.photoSpeed.get()
                        } else {
                            if (rotationSpeed != 0f && settings.imageSpeed.get(imageIndex) == 0f) {
                                AppSettings.isPreviewLive = false
                                state = LauncherState.Init
                            }
                            if (rotationSpeed == 0f && settings.imageSpeed.get(imageIndex) != 0f) {
                                AppSettings.isPreviewLive = false
                                state = LauncherState.Init
                            }
                            rotationSpeed = settings.imageSpeed.get(imageIndex)
                        }
                    }
                    try {
                        sceneLayer.checkScreen(screenHeight, screenWidth,
                            { state = LauncherState.NeedRestart }, { state = LauncherState.Init })
                        // checkScreen and the texture check may leave RunNormally; returning here
                        // avoids drawing with lost textures.
                        checkTextureReady()
                        if (state != LauncherState.RunNormally) {
                            return
                        }
                        // Elapsed time since the previous call, used to scale all angle steps.
                        val timeSpan = deltaTimer.delta()
                        batch!!.begin()
                        if (!animateEnabled && !flipped) {
                            //STATIC BACKGROUND, drawn without blending
                            batch!!.disableBlending()
                            background!!.draw(batch)
                            batch!!.enableBlending()
                            // Example: rotationSpeed 2 and timeSpan 16 add 2 * 0.18 * 16 = 5.76
                            // degrees; % 360 wraps the angle for positive values.
                            wheel!!.angle = (wheel!!.angle + rotationSpeed * 0.18f * timeSpan) % 360
                            wheel!!.draw(batch!!, 1, 0f, 0f)
                        } else if (animateEnabled) {
                            //ANIMATED BACKGROUND
                            val progressState = progressOverlay.draw(batch!!, background!!)
                            // The overlay's return code picks the wheel update: 0 turns by overlay
                            // speed times rotationSpeed with the overlay offset, 1 keeps the
                            // angle, and 2 turns by 0.15 * speed² without offset.
                            when (progressState) {
                                0 -> {
                                    wheel!!.angle = (wheel!!.angle + progressOverlay.speed * rotationSpeed * timeSpan) % 360
                                    wheel!!.draw(
                                        batch!!, 1, progressOverlay.offsetX,
                                        progressOverlay.offsetY
                                    )
                                }

                                1 -> {
                                    wheel!!.draw(
                                        batch!!, 1, progressOverlay.offsetX,
                                        progressOverlay.offsetY
                                    )
                                }

                                2 -> {
                                    // Example: rotationSpeed 2 gives 0.15 * 4 = 0.6 degrees per
                                    // unit of timeSpan.
                                    wheel!!.angle = (wheel!!.angle + 0.15f * rotationSpeed * rotationSpeed * timeSpan) % 360
                                    wheel!!.draw(batch!!, 1, 0f, 0f)
                                }
                            }
                        } else if (flipped) {
                            //ZOOMED BACKGROUND
                            progressOverlay.draw(batch!!, background!!)
                            // Zoomed but not animated: the same squared-speed step as case 2,
                            // drawn with the overlay offset.
                            wheel!!.angle = (wheel!!.angle + 0.15f * rotationSpeed * rotationSpeed * timeSpan) % 360
                            wheel!!.draw(
                                batch!!, 1, progressOverlay.offsetX,
                                progressOverlay.offsetY
                            )
                        }
                        batch!!.end()
                        // An outdated tracker reloads through Init on the next frame.
                        if (progressTracker!!.isOutdated()) {
                            AppSettings.isPreviewLive = false
                            state = LauncherState.Init
                        }
                        /////////////////////////////////////////////
                        //   OTHER COMPONENTS
                        /////////////////////////////////////////////
                        //rebuild the dialog when its setting has changed
                        if (AppSettings.dialogChanged[1]) {
                            // The dialog is rebuilt from the stored setting; the new dialog's
                            // close callback sets the flag again, so the next frame disposes it.
                            AppSettings.dialogChanged[1] = false
                            dialogShown = settings.showDialog.get()
                            dialog?.dispose()
                            dialog = null
                            if (dialogShown) {
                                dialog = OverlayDialog(context, assets!!, animateEnabled) {
                                    AppSettings.dialogChanged[1] = true
                                    dialogShown = false
                                    settings.showDialog.set(false)
                                }
                            }
                        }
                        // The dialog receives the overlay speed when animated and 0 otherwise.
                        if (dialogShown) {
                            if (animateEnabled) {
                                dialog!!.render(progressOverlay.speed)
                            } else {
                                dialog!!.render(0f)
                            }
                        }
                    } catch (ex: Exception) {
                        // The crash event is logged in EventLog as well as Crashlytics.
                        ex.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(ex)
                        EventLog.record(AppSettings.crashEvent)
                        state = LauncherState.NeedRestart
                    }
                }
            }
        }

        /**
         * Resets resources, reads settings and starts the load for the chosen image; the loading
         * coroutine later moves WaitNetworkResponse on to WaitElaboration.
         */
        private fun loadEssentials() {
            try {
                // While AppSettings is busy the state stays LoadEssentials, so the next frame
                // tries again.
                if(AppSettings.isBusy){
                    return
                }
                // A zero height at this point ends the process after logging the exit event.
                if (Gdx.graphics.height == 0) {
                    AppSettings.isPreviewLive = false
                    state = LauncherState.Init
                    EventLog.record(AppSettings.exitEvent)
                    exitProcess(0)
                }
                AppSettings.isPreviewLive = true
                // Cleared so that a new download callback can start its decode job.
                loading = false
                //---------------------------------------------
                //  reset values required by this context
                //---------------------------------------------
                state = LauncherState.WaitNetworkResponse
                // State is set to WaitNetworkResponse before the old resources are dropped, so
                // loads started below can advance it to WaitElaboration.
                disposeResources()
                assets = AssetManager()
                batch = SpriteBatch()
                portrait = screenWidth >= screenHeight
                interactiveMode = Build.VERSION.SDK_INT >= 20
                // From here on, render() can tell when the screen is off.
                powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                settings = SettingsStore.getInstance(context.applicationContext)

                AppSettings.restartRequest[1] = false
                AppSettings.photoMode = false
                ////////////////////////////////////////////
                //   SETTINGS
                ////////////////////////////////////////////
                try {
                    // A failed loading view sets NeedRestart, but the rest of the setup still
                    // runs.
                    loadingView = LoadingView(screenWidth.toFloat(), screenHeight.toFloat())
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(ex)
                    state = LauncherState.NeedRestart
                }
                // Index 0 reads the photo zoom and speed settings; any other index reads the image
                // settings for that index. A zero speed turns animation off.
                imageIndex = settings.imageIndex.get()
                if (imageIndex != 0) {
                    flipped = settings.imageZoom.get()
                    rotationSpeed = settings.imageSpeed.get(imageIndex)
                    animateEnabled = rotationSpeed != 0f
                } else {
                    flipped = settings.photoZoom.get()
                    rotationSpeed = settings.photoSpeed.get()
                    animateEnabled = rotationSpeed != 0f
                }
                dialogShown = settings.showDialog.get()
                // This dialog's close callback only hides it and stores the choice; it does not
                // set dialogChanged.
                if (dialogShown) {
                    dialog = OverlayDialog(context, assets!!, animateEnabled) {
                        settings.showDialog.set(false)
                        dialogShown = false
                    }
                }
                //----------------------
                //  RETRY BUTTON
                //----------------------
                val zoom = sqrt(screenWidth.toFloat() * screenHeight)
                // Button size scales with the screen area. Example: 1080x1920 gives sqrt(2073600)
                // = 1440, width 504, height about 117.9, and a y argument of (1920 + 117.9) * 0.6,
                // about 1222.7.
                val buttonWidth = zoom * 0.35f
                val buttonHeight = buttonWidth * 0.234f
                retryButton = ImageButton(
                    assets!!, "drawables/retry.png", screenWidth * 0.5f,
                    (screenHeight + buttonHeight) * 0.6f, buttonWidth, buttonHeight
                )
                AppSettings.currentImage = imageIndex

                // Photo path: the saved area is decoded if it exists, otherwise the photo itself;
                // without a photo file the image path through handleDataStatus is used instead.
                if (imageIndex == 0) {
                    val areaExists = File(context.filesDir.absolutePath, "glitterArea0.png").exists()
                    val photoExist = File(context.filesDir, "myPhoto0.png").exists()
                    usePhoto = true
                    AppSettings.photoMode = true
                    if (photoExist) {
                        // A null decode result falls back to handleDataStatus from this coroutine,
                        // and missing assets force a restart. Otherwise a SpriteSet is built and
                        // the loading phase is kept to at least 500 ms before moving on.
                        loadJob = CoroutineScope(Dispatchers.Default).launch {
                            val startTime = SystemClock.uptimeMillis()
                            pictureData = if (areaExists) {
                                PictureLoader().fromSavedArea(context)
                            } else {
                                PictureLoader().fromPhoto(context)
                            }
                            if (pictureData == null) {
                                handleDataStatus()
                                return@launch
                            }
                            if (assets == null) {
                                state = LauncherState.NeedRestart
                                return@launch
                            }
                            try {
                                atlasHolder = SpriteSet(
                                    context,
                                    assets!!,
                                    pictureData!!,
                                    4
                                ) { state = LauncherState.NeedRestart }
                                val waitTime = 500 - (SystemClock.uptimeMillis() - startTime)
                                if (waitTime > 0) {
                                    delay(waitTime)
                                }
                                progressTracker = ProgressTracker(context)
                                // The state only advances if nothing else changed it while
                                // decoding.
                                if (state == LauncherState.WaitNetworkResponse) {
                                    state = LauncherState.WaitElaboration
                                }
                            } catch (ex: NullPointerException) {
                                FirebaseCrashlytics.getInstance().recordException(ex)
                                ex.printStackTrace()
                                state = LauncherState.NeedRestart
                            }
                        }
                    } else {
                        handleDataStatus()
                    }
                } else {
                    handleDataStatus()
                }

            } catch (e: ArrayIndexOutOfBoundsException) {
                // Only an index error is caught here; it turns into NeedRestart.
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
                state = LauncherState.NeedRestart
            }
        }

        /**
         * Downloads the picture for imageIndex into a file through Glide and, when it is ready,
         * decodes it and builds a SpriteSet with 12. The URL joins a fixed base, a string resource
         * and the index.
         */
        private fun requestPicture() {
            AppSettings.photoMode = false
            val pictureUrl = ("https://assets.wallpaper-host.example/apps-android/"
                    + context.getString(R.string.personal)
                    + "/v0/pics/" + imageIndex)
            val target = object : c_2<File>() {
                // Repeated ready callbacks start at most one decode job until loadEssentials
                // clears loading again.
                override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                    //the flag tells whether this block has already been passed
                    if (!loading) {
                        loading = true
                        loadJob = CoroutineScope(Dispatchers.Default).launch {
                            try {
                                pictureData = PictureLoader().fromSavedArea(context)
                                if (pictureData == null) {
                                    state = LauncherState.NeedRestart
                                    return@launch
                                }
                                // Built with assets from the current load; a null there throws
                                // outside the caught exception type.
                                atlasHolder = SpriteSet(
                                    context,
                                    assets!!,
                                    pictureData!!,
                                    12
                                ) { state = LauncherState.NeedRestart }
                                progressTracker = ProgressTracker(context)
                                if (state == LauncherState.WaitNetworkResponse) {
                                    state = LauncherState.WaitElaboration
                                }
                            } catch (ex: RejectedExecutionException) {
                                // A rejected job turns into NeedRestart.
                                FirebaseCrashlytics.getInstance().recordException(ex)
                                ex.printStackTrace()
                                state = LauncherState.NeedRestart
                            }
                        }
                    }
                }

                // Shows the offline view and bumps this index's signature, so the next request
                // uses a new Glide cache key instead of the failed entry.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    state = LauncherState.NetworkError
                    ServerData.picSignature.increment(imageIndex)
                    AppSettings.isPreviewLive = false
                }

                // Clearing the target only resets the preview flag; state is left unchanged.
                override fun onLoadCleared(placeholder: Drawable?) {
                    AppSettings.isPreviewLive = false
                }
            }
            // The per-index signature from ServerData.picSignature is part of the cache key, so a
            // bumped signature forces a new download.
            Glide.with(context)
                .p(
                    RequestOptions().i0(6000)
                )
                .d()
                .load(pictureUrl)
                .signature(
                    ObjectKey(
                        ServerData.picSignature.get(imageIndex)
                    )
                )
                .diskCacheStrategy(DiskCacheStrategy.c)
                .g0(true)
                .into(target)
        }

        /**
         * Chooses how to get picture data from the server JSON status. Without data it starts the
         * server load and waits for it, with data it downloads, and otherwise it uses cached
         * images when present.
         */
        private fun handleDataStatus() {
            usePhoto = false
            val status = ServerData.jsonStatus
            when (status) {
                ServerData.St.NoData, ServerData.St.WaitingNewData -> {
                    ServerData.initialise(context.applicationContext)
                    val deadline = SystemClock.uptimeMillis() + 6000
                    // Polls every 200 ms for up to 6 s, about 30 checks. On NewData it requests
                    // the picture and cancels itself, which stops the loop at the next delay; on
                    // timeout it shows NetworkError.
                    loadJob = CoroutineScope(Dispatchers.Default).launch {
                        while (SystemClock.uptimeMillis() < deadline) {
                            if (ServerData.jsonStatus == ServerData.St.NewData) {
                                requestPicture()
                                cancel()
                            }
                            delay(200)
                        }
                        state = LauncherState.NetworkError
                    }

                }

                ServerData.St.OldData, ServerData.St.NewData -> requestPicture()
                else -> {
                    // Cached images are decoded locally with SpriteSet option 1; without them the
                    // picture is downloaded.
                    if (settings.hasCachedImages()) {
                        loadJob = CoroutineScope(Dispatchers.Default).launch {
                            pictureData = PictureLoader().fromImage(context, imageIndex)
                            if (pictureData == null) {
                                state = LauncherState.NeedRestart
                                return@launch
                            }
                            progressTracker = ProgressTracker(context)
                            atlasHolder = SpriteSet(
                                context, assets!!,
                                pictureData!!, 1
                            ) { state = LauncherState.NeedRestart }
                            // The state only advances if it is still waiting.
                            if (state == LauncherState.WaitNetworkResponse) {
                                state = LauncherState.WaitElaboration
                            }
                        }
                    } else {
                        requestPicture()
                    }
                }
            }
        }

        /**
         * Screen-off handling happens in render() through PowerManager instead.
         */
        override fun pause() {
        }

        override fun resume() {
        }

        /**
         * Blocks the render thread for 150 ms, so while the screen is off frames come about every
         * 150 ms and draw nothing.
         */
        private fun pauseBriefly() {
            paused = true
            try {
                Thread.sleep(150)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }

        /**
         * Called by libGDX on shutdown; it frees the same resources as a reload.
         */
        override fun dispose() {
            disposeResources()
        }

        /**
         * Touches count only in NetworkError, where a hit on the retry button marks it clicked for
         * the next frame; returning false leaves the event unconsumed.
         */
        override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
            if (state == LauncherState.NetworkError && retryButton != null) {
                if (retryButton!!.contains(screenX, screenY)) {
                    retryButton?.clicked = true
                }
            }
            return false
        }

        override fun touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
            return false
        }

        override fun touchDragged(screenX: Int, screenY: Int, pointer: Int): Boolean {
            return false
        }

        override fun mouseMoved(screenX: Int, screenY: Int): Boolean {
            return false
        }

        override fun scrolled(amountX: Float, amountY: Float): Boolean {
            return false
        }

        /**
         * Every key press is reported as handled, while the other input methods report unhandled.
         */
        override fun keyDown(keycode: Int): Boolean {
            return true
        }

        override fun keyUp(keycode: Int): Boolean {
            return false
        }

        override fun keyTyped(character: Char): Boolean {
            return false
        }

        override fun touchCancelled(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
            return false
        }
    }

    /**
     * Normal path: Init, LoadEssentials, WaitNetworkResponse, WaitElaboration, DisposeLoading,
     * then RunNormally. NetworkError waits for a retry click, and NeedRestart queues a return to
     * Init.
     */
    enum class LauncherState {
        NeedRestart,
        Init,
        NetworkError,
        WaitNetworkResponse,
        WaitElaboration,
        LoadEssentials,
        DisposeLoading,
        RunNormally
    }
}
