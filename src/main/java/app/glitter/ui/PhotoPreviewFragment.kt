/*
 * Shows a live glitter preview of the user's chosen photo inside a card, drawn by an embedded
 * libGDX renderer and driven by a PreviewState machine. The UI thread builds the views, binds
 * buttons and adds the renderer's view to the card. The GL thread's render() advances the state
 * once per frame: Init takes the surface size, LoadEssentials builds the batch and World and
 * starts a background job that loads the picture and an AtlasLoader, WaitElaboration draws a
 * loading indicator until the atlas is ready, and the buttons are then shown before normal
 * rendering. Button callbacks only set state, and the render loop does the work; while other
 * screens are open, shared AppState values are polled to decide when to reload.
 * navigateToPicsScreen sets Undefined, so the loop does nothing before the screen is replaced.
 */
package app.glitter.ui

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.os.SystemClock
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.transition.TransitionInflater
import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.utils.SharedLibraryLoadRuntimeException
import com.sytenia.glitter.live.wallpaper.R
import app.ui.binding.PreviewScreenBinding
import com.google.firebase.crashlytics.FirebaseCrashlytics
import ads.RemoveAdsBilling
import app.glitter.io.AtlasLoader
import app.glitter.io.LoadingIndicator
import helpers.FrameTimer
import helpers.ConnectionChecker
import rendering.ChangeDetector
import rendering.LiveWallpaperSetter
import scene.World
import app.session.AppPrefs
import app.session.FragmentNavigator
import app.session.AppState
import app.util.EventBus
import utils.ViewBindingHelper.viewBinding
import dialogs.FragmentPopup
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import valsaVio.activities.Begin
import valsaVio.customs.ImageButtonView
import valsaVio.server.ServerData
import java.io.File

/**
 * The fragment's state and resources are written from three threads: the GL thread in render(),
 * the UI thread in posted runnables, and the loading coroutine. Each UI step checks state again
 * before acting, so a runnable posted on several frames acts only once.
 */
class PhotoPreviewFragment : AndroidFragmentApplication() {

    private val binding by viewBinding(this, PreviewScreenBinding::bind)
    private var isLandscape          = false
    /**
     * Read by scaleFor and set in initPreview before the card's post block can run.
     */
    private var screenHeight          = 0f
    private var screenWidth           = 0f
    /**
     * Set by the file check and by a picked photo (columnCount -1). In WaitPhotoCropper it decides
     * whether columnCount 0 shows the commands button or reloads the design.
     */
    private var photoExists           = false
    /**
     * Passed unchanged as the mode argument to World, loadPicture and AtlasLoader.
     */
    private val previewMode           = 2
    /**
     * Becomes false when billing is not in state 3 or when the unlock event arrives. Every later
     * visibility change of adFreePreview is guarded by it, so a hidden button stays hidden.
     */
    private var showAdButton          = true

    /**
     * Captured in onAttach and later used from the GL thread and the coroutine as well.
     */
    private lateinit var activity: FragmentActivity
    private lateinit var settings: AppPrefs


    /**
     * These five are owned together. releaseResources disposes of them and nulls them, and
     * loadEssentials recreates them.
     */
    private var atlasLoader: AtlasLoader?              = null
    private var subscription: Disposable?                    = null
    private var batch: SpriteBatch?                   = null
    private var loadingIndicator: LoadingIndicator?            = null
    private var world: World?                  = null
    private var loadJob: Job?                     = null
    private var state: PreviewState             = PreviewState.Init

    /**
     * Normal path: Init, LoadEssentials, WaitElaboration, ActivateButtons, DisposeLoading,
     * RunNormally. EditClicked leads to WaitEditGlitter, and LaunchLW leads to LwLaunched.
     * Undefined is set on leaving, and its branch does nothing.
     */
    private enum class PreviewState {
        Init, LoadEssentials, WaitElaboration, ActivateButtons, DisposeLoading,
        RunNormally, EditClicked, WaitEditGlitter, WaitPhotoCropper, LaunchLW, LwLaunched, Undefined,
    }

    /**
     * An inner class, so it reads and writes the fragment's state, batch, world and loader
     * directly. render() is the only place where most transitions are taken.
     */
    inner class PreviewRenderer : ApplicationAdapter() {

        /**
         * Copied from Gdx.graphics by initSizes. They stay 0 until Init has completed at least
         * once.
         */
        private var width        = 0
        private var height        = 0
        /**
         * Stays null until loadEssentials runs, and until then frames are never treated as paused.
         */
        private var powerManager: PowerManager? = null
        private var isLandscape   = false
        private var paused        = false
        private var ready         = true
        /**
         * Limits the report of an IllegalStateException from initSizes or activateButtonsSafely to
         * the first one, because both are retried on every frame.
         */
        private var errorLogged    = false
        /**
         * Assigned in loadEssentials. RunNormally reads it, and that state can only be reached
         * after loadEssentials has run.
         */
        private lateinit var changeDetector: ChangeDetector
        private val connectionChecker        = ConnectionChecker()
        private val frameTimer          = FrameTimer()
        /**
         * Uptime before which showHint will not launch again. It starts at 0, so the first call
         * always launches.
         */
        private var nextHintTime   = 0L

        /**
         * The size is read from Gdx.graphics in initSizes, not taken from these callbacks.
         */
        override fun resize(i1: Int, i2: Int) {}
        override fun pause()  {}
        override fun resume()  {}

        override fun dispose() {
            releaseResources()
        }

        /**
         * Each frame either sleeps while the device is not interactive or runs one step of the
         * state machine.
         */
        override fun render() {
            super.render()

            val pm = powerManager
            paused = pm != null && !pm.isInteractive

            if (paused) {
                pauseFrame()
            } else {
                renderFrame()
            }
        }

        /**
         * The 150 ms sleep slows the render loop while the screen is off. An interruption is only
         * logged.
         */
        private fun pauseFrame() {
            paused = true
            try {
                Thread.sleep(150L)
            } catch (exception: InterruptedException) {
                exception.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(exception)
            }
        }

        private fun renderFrame() {
            paused = false

            // Before Init completes, width and height are 0, so the viewport is empty.
            Gdx.gl.glViewport(0, 0, width, height)
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT or GL20.GL_DEPTH_BUFFER_BIT)
            // The colour set here applies from the next glClear call onward.
            Gdx.gl.glClearColor(0f, 0f, 0f, 1f)

            when (state) {
                // The sizing step is posted to the UI thread. Init repeats on every frame until
                // initSizes moves the state to LoadEssentials.
                PreviewState.Init            -> { if (view != null) runOnUiThread { initSizes(this@PhotoPreviewFragment, this@PreviewRenderer) } }
                PreviewState.LoadEssentials  -> loadEssentials()
                PreviewState.WaitElaboration -> {
                    // The indicator's callback leaves the screen. Drawing stops once
                    // releaseResources nulls the batch.
                    batch?.let { loadingIndicator?.drawLoading(it) { navigateToPicsScreen() } }

                    // atlasLoader is assigned by the loading coroutine. Until then, this state
                    // only draws the indicator.
                    if (atlasLoader != null) {
                        // When update() returns true and the screen has not been left, the picture
                        // is loaded again on the GL thread and the loader is handed to the world.
                        // setLoader's failure callback shows a toast and leaves.
                        if (atlasLoader!!.update() && state != PreviewState.Undefined) {
                            world!!.loadPicture(0, null, previewMode, width, height)
                            world!!.setLoader(atlasLoader!!, width, height, { }) {
                                runOnUiThread { showNoPhotoToast() }
                                photoExists = false
                                navigateToPicsScreen()
                            }
                            // If the failure callback has already run navigateToPicsScreen, state
                            // is Undefined, and this check keeps it from being overwritten.
                            if (state != PreviewState.Undefined) state = PreviewState.ActivateButtons
                        }
                    }
                }
                PreviewState.ActivateButtons -> { if (view != null) runOnUiThread { activateButtonsSafely(this@PhotoPreviewFragment, this@PreviewRenderer) } }
                // The indicator is freed once, and rendering then starts on the next frame.
                PreviewState.DisposeLoading  -> { loadingIndicator?.dispose(); loadingIndicator = null; state = PreviewState.RunNormally }
                PreviewState.RunNormally     -> {
                    // needsRebuild schedules a reload from Init, but this frame still renders.
                    if (world!!.needsRebuild) state = PreviewState.Init

                    // A change seen by changeDetector restarts from Init and skips drawing this
                    // frame.
                    if (changeDetector.hasChanged()) {
                        state = PreviewState.Init
                        return
                    }

                    try {
                        // Both callbacks restart the load from Init. Note that height is passed
                        // before width.
                        connectionChecker.check(height, width, {
                            state = PreviewState.Init
                        }, {
                            state = PreviewState.Init
                        })
                        val dt = frameTimer.tick()
                        batch!!.begin()
                        world!!.render(batch!!, dt)
                        batch!!.end()
                        world!!.update()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(e)
                        navigateToPicsScreen()
                    }
                }
                // Resources are freed before the edit screen opens. isLoadingPreview is cleared so
                // that the next LoadEssentials is not blocked.
                PreviewState.EditClicked -> {
                    releaseResources()
                    runOnUiThread { showEditScreen() }
                    AppState.isLoadingPreview = false
                    state = PreviewState.WaitEditGlitter
                }
                PreviewState.WaitPhotoCropper -> {
                    // columnCount is polled: -1 means a photo was picked, so reload from Init. 0
                    // shows the commands button if there is no photo yet, otherwise reloads the
                    // design from Init (the view and its renderer were made anew on return). 4
                    // leaves the screen. -1 and 4 are reset to 1 so they act once.
                    when (AppState.columnCount) {
                        -1 -> {
                            AppState.columnCount = 1
                            photoExists = true
                            // A load still in flight for the old photo is cancelled before
                            // reloading.
                            loadJob?.let { if (it.isActive) it.cancel() }
                            AppState.isLoadingPreview = false
                            state = PreviewState.Init
                        }
                        0 -> {
                            if (!photoExists) {
                                // This runs on every 200 ms poll while columnCount stays 0 and
                                // there is no photo.
                                runOnUi {
                                    binding.previewTopBar.root.setVisibility(View.INVISIBLE)
                                    binding.showPreviewSettingsButtons.root.setVisibility(View.INVISIBLE)
                                    binding.previewTopBar.actionGroup.setVisibility(View.INVISIBLE)
                                    binding.glitterDraw.setVisibility(View.INVISIBLE)
                                    if (showAdButton) binding.previewTopBar.adFreePreview.setVisibility(View.INVISIBLE)
                                    binding.commandsButton.setVisibility(View.VISIBLE)
                                }
                            } else {
                                state = PreviewState.Init
                            }
                        }
                        4 -> {
                            AppState.columnCount = 1
                            navigateToPicsScreen()
                        }
                    }
                    // The sleep slows polling, since this state draws nothing.
                    try { Thread.sleep(200L) } catch (exception: InterruptedException) { exception.printStackTrace() }
                }
                PreviewState.WaitEditGlitter -> {
                    // Layout mode is polled: -1 and 0 reload from Init and reset it to 1. With 4,
                    // a dialog is posted on every poll until showNoPhotoDialog sets the mode back
                    // to 1 on the UI thread.
                    when (AppState.getLayoutMode()) {
                        -1 -> { state = PreviewState.Init; AppState.setLayoutMode(1) }
                        0 -> { state = PreviewState.Init; AppState.setLayoutMode(1) }
                        4 -> runOnUiThread { showNoPhotoDialog(this@PhotoPreviewFragment) }
                    }
                    try { Thread.sleep(160L) } catch (exception: InterruptedException) { exception.printStackTrace() }
                }
                // State moves to LwLaunched first, so later frames do nothing until onResume sets
                // it back to Init.
                PreviewState.LaunchLW -> {
                    state = PreviewState.LwLaunched
                    releaseResources()
                    settings.itemId.value = 0
                    AppState.selectedItems[1] = true
                    ServerData.interactedInside.v = true
                    EventBus.post("showRateBar")
                    // The wallpaper setter is launched on the UI thread and throttled by showHint.
                    runOnUiThread { showHint(this@PreviewRenderer, this@PhotoPreviewFragment) }
                }
                PreviewState.LwLaunched -> {}
                PreviewState.Undefined  -> {}
            }
        }

        /**
         * The layout mode is reset to 1 first, so WaitEditGlitter stops matching 4, then the
         * screen is left.
         */
        private fun showNoPhotoDialog(owner: PhotoPreviewFragment) {
            AppState.setLayoutMode(1)
            Toast.makeText(owner.activity, "Can't find the photo file! Please pick your photo again.", Toast.LENGTH_LONG).show()
            owner.navigateToPicsScreen()
        }

        /**
         * Launches at most once per 500 ms of uptime. For example, a call at 10000 sets
         * nextHintTime to 10500, and any call before then does nothing.
         */
        private fun showHint(self: PreviewRenderer, owner: PhotoPreviewFragment) {
            if (SystemClock.uptimeMillis() > self.nextHintTime) {
                LiveWallpaperSetter(owner.activity).launch()
                self.nextHintTime = SystemClock.uptimeMillis() + 500L
            }
        }

        /**
         * Runs on the UI thread. The state check lets only the first posted runnable act; it shows
         * the controls, hides the commands button and moves to DisposeLoading.
         */
        private fun activateButtonsSafely(owner: PhotoPreviewFragment, self: PreviewRenderer) {
            try {
                if (owner.view != null && owner.state == PreviewState.ActivateButtons) {
                    owner.binding.previewTopBar.root.setVisibility(View.VISIBLE)
                    owner.binding.showPreviewSettingsButtons.root.setVisibility(View.VISIBLE)
                    owner.binding.previewTopBar.actionGroup.setVisibility(View.VISIBLE)
                    owner.binding.glitterDraw.setVisibility(View.VISIBLE)
                    if (owner.showAdButton) owner.binding.previewTopBar.adFreePreview.setVisibility(View.VISIBLE)
                    owner.binding.commandsButton.setVisibility(View.GONE)
                    owner.state = PreviewState.DisposeLoading
                    AppState.isLoadingPreview = false
                }
            } catch (exception: IllegalStateException) {
                if (!self.errorLogged) { self.errorLogged = true; exception.printStackTrace(); FirebaseCrashlytics.getInstance().recordException(exception) }
            }
        }

        /**
         * Waits until the surface has a non-zero height and the state is still Init, then stores
         * the size, hides the controls and moves to LoadEssentials.
         */
        private fun initSizes(owner: PhotoPreviewFragment, self: PreviewRenderer) {
            try {
                if (owner.view != null && Gdx.graphics.height != 0 && owner.state == PreviewState.Init) {
                    self.height = Gdx.graphics.height
                    self.width = Gdx.graphics.width
                    owner.binding.previewTopBar.root.setVisibility(View.INVISIBLE)
                    owner.binding.showPreviewSettingsButtons.root.setVisibility(View.INVISIBLE)
                    owner.binding.previewTopBar.actionGroup.setVisibility(View.INVISIBLE)
                    owner.binding.glitterDraw.setVisibility(View.INVISIBLE)
                    if (owner.showAdButton) owner.binding.previewTopBar.adFreePreview.setVisibility(View.INVISIBLE)
                    owner.binding.commandsButton.setVisibility(View.GONE)
                    owner.state = PreviewState.LoadEssentials
                }
            } catch (exception: IllegalStateException) {
                if (!self.errorLogged) { self.errorLogged = true; exception.printStackTrace(); FirebaseCrashlytics.getInstance().recordException(exception) }
            }
        }

        /**
         * While another load is marked in progress, it returns without a change and is retried on
         * the next frame. If there is no surface or the view is gone, it leaves.
         */
        private fun loadEssentials() {
            if (AppState.isLoadingPreview) return
            if (Gdx.graphics.height == 0 || isOrphaned()) {
                navigateToPicsScreen()
                return
            }

            ready = true
            AppState.isLoadingPreview = true
            AppState.selectedItems[0] = false
            // State is set before the job starts, so later frames wait in WaitElaboration instead
            // of starting a second load.
            state = PreviewState.WaitElaboration
            AppState.setPhotoState(Gdx.graphics.height)
            // Frees the previous batch, world and loader and cancels any running job before new
            // ones are created.
            releaseResources()

            batch = SpriteBatch()
            // This is the renderer's own flag, not the fragment's.
            isLandscape = width >= height

            // If the indicator or the world cannot be built, the screen is left.
            try {
                loadingIndicator = LoadingIndicator(width.toFloat(), height.toFloat())
                world = World(activity, previewMode)
            } catch (exception: Exception) {
                exception.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(exception)
                navigateToPicsScreen()
                return
            }

            powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
            changeDetector = ChangeDetector(activity)

            if (world == null) {
                navigateToPicsScreen()
                FirebaseCrashlytics.getInstance().recordException(Throwable("Launcher is null on MyPhoto. Pos 1"))
                return
            }

            // The photo data and glitter layer are prepared off the render thread.
            val self = this
            // releaseResources() can null world while this runs, so it is checked before and
            // after loadSamples.
            loadJob = CoroutineScope(Dispatchers.Default).launch {
                if (world == null) {
                    navigateToPicsScreen()
                    FirebaseCrashlytics.getInstance().recordException(Throwable("Launcher is null on MyPhoto. Pos 2"))
                    return@launch
                }

                // The picture is loaded off the GL thread using the sizes taken in Init.
                world!!.loadPicture(0, null, previewMode, self.width, self.height)

                if (world == null) {
                    navigateToPicsScreen()
                    FirebaseCrashlytics.getInstance().recordException(Throwable("Launcher is null on MyPhoto. Pos 3"))
                } else if (world!!.ensemble != null) {
                    val photoDir = activity.filesDir
                    // The chosen photo's name is looked up in the app's files directory.
                    photoExists = File(photoDir, settings.chosenPhoto.value).exists()

                    if (photoExists) {
                        try {
                            // The landscape flag is computed from the same width and height. The
                            // loader's callback leaves the screen.
                            atlasLoader = AtlasLoader(activity, world!!.ensemble!!, previewMode, self.width >= self.height) { navigateToPicsScreen() }
                            state = PreviewState.WaitElaboration
                        } catch (exception: NullPointerException) {
                            exception.printStackTrace()
                            FirebaseCrashlytics.getInstance().recordException(exception)
                            navigateToPicsScreen()
                        }
                    } else {
                        runOnUiThread { showNoPhotoToast() }
                        navigateToPicsScreen()
                    }
                } else {
                    AppState.isLoadingPreview = false
                    navigateToPicsScreen()
                }
                self.ready = false
            }
        }

    }

    /**
     * True when the view is gone or the activity is finishing or destroyed.
     */
    private fun isOrphaned() = view == null || !isAlive()

    private fun isAlive(): Boolean {
        return view != null && !activity.isFinishing && !activity.isDestroyed
    }

    /**
     * Called from the GL thread, from dispose and from onDestroy. Each field is nulled after it is
     * disposed, so a second call does nothing more. The job is cancelled only if it is still
     * active.
     */
    private fun releaseResources() {
        batch?.dispose()
        batch = null
        atlasLoader?.dispose()
        atlasLoader = null
        loadingIndicator?.dispose()
        loadingIndicator = null
        world?.dispose()
        world = null
        loadJob?.let { if (it.isActive) it.cancel() }
    }

    /**
     * Cancels loading, sets Undefined so the render loop stops acting, then replaces this fragment
     * with the pictures screen on the UI thread if it is still attached.
     */
    private fun navigateToPicsScreen() {
        loadJob?.cancel()
        state = PreviewState.Undefined
        runOnUi {
            FragmentNavigator.INSTANCE.replaceFragmentRemovingOld(activity, "picsScreenFrag", "myPhotoFrag")
        }
    }

    /**
     * Does nothing when orphaned. A NullPointerException from posting is handled the same way as
     * other UI failures.
     */
    private fun runOnUi(action: () -> Unit) {
        if (!isOrphaned()) {
            try {
                runOnUiThread { runSafely(action) }
            } catch (exception: NullPointerException) {
                handleError(exception)
            }
        }
    }

    /**
     * The view is checked again when the action runs, because it may be gone by the time the
     * runnable executes.
     */
    private fun runSafely(action: () -> Unit) {
        try {
            if (view != null) action.invoke()
            else handleError()
        } catch (exception: IllegalStateException) {
            handleError(exception)
        }
    }

    /**
     * Resets to Init and clears the loading flag, so a later frame can start the load again.
     */
    private fun handleError(exception: Exception? = null) {
        exception?.let { it.printStackTrace(); FirebaseCrashlytics.getInstance().recordException(it) }
        state = PreviewState.Init
        isLandscape = false
        AppState.isLoadingPreview = false
    }

    /**
     * The action runs only when the ripple ends, not when the touch starts.
     */
    private fun bindClickAction(view: ImageButtonView, action: () -> Unit) {
        view.setListener(object : ImageButtonView.ClickListener {
            override fun onStart() {
                view.playRipple()
            }
            override fun onRippleEnd() {
                action.invoke()
            }
        })
    }

    private fun showNoPhotoToast() {
        Toast.makeText(activity, "Can't find the photo file! Please pick your photo again.", Toast.LENGTH_LONG).show()
    }

    /**
     * Hides the preview controls, then detaches rather than removes this fragment. Returning later
     * reattaches it, which onResume relies on.
     */
    private fun showEditScreen() {
        try {
            if (view != null) {
                binding.previewTopBar.root.setVisibility(View.INVISIBLE)
                binding.showPreviewSettingsButtons.root.setVisibility(View.INVISIBLE)
                binding.previewTopBar.actionGroup.setVisibility(View.INVISIBLE)
                binding.previewTopBar.header.setVisibility(View.INVISIBLE)
                binding.glitterDraw.setVisibility(View.INVISIBLE)
                if (showAdButton) binding.previewTopBar.adFreePreview.setVisibility(View.INVISIBLE)
                binding.commandsButton.setVisibility(View.GONE)
            }
        } catch (exception: IllegalStateException) {
            exception.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(exception)
        }

        FragmentNavigator.INSTANCE.replaceFragmentDetachingOld(activity, "editGlitterFrag", "myPhotoFrag")
    }

    // Scales a size by the screen height; on screens taller than the given ratio it is reduced.
    private fun scaleFor(base: Float, ratio: Float = 2.056f): Float {
        // Example: on a 1080x2160 screen the ratio is 2.0, so 17 becomes 17*0.001458333*2160 ≈
        // 53.6. On a 1080x2400 screen the ratio is about 2.222, so the factor is 1+2.056-2.222 ≈
        // 0.834 and the result is about 59.5*0.834 ≈ 49.6.
        val sizeRatio = screenHeight / screenWidth
        return if (sizeRatio <= ratio) base * 0.001458333f * screenHeight
        else base * 0.001458333f * screenHeight * (1 + ratio - sizeRatio)
    }

    /**
     * If the photo file is missing, a toast is shown and the screen is left, but setup still
     * continues for this call.
     */
    private fun initPreview() {
        val photoDir = activity.filesDir
        photoExists = File(photoDir, settings.chosenPhoto.value).exists()
        if (!photoExists) {
            Toast.makeText(activity, "Can't find the photo file! Please pick your photo again.", Toast.LENGTH_LONG).show()
            navigateToPicsScreen()
        }

        screenHeight = resources.displayMetrics.heightPixels.toFloat()
        screenWidth = resources.displayMetrics.widthPixels.toFloat()

        // The renderer uses no sensors and does not ask for immersive mode.
        val config = AndroidApplicationConfiguration().apply {
            useAccelerometer = false
            useGyroscope = false
            useImmersiveMode = false
        }

        // The three callbacks, in order, open the cropper wait, launch the wallpaper and open the
        // editor. Launch is ignored unless the preview is in RunNormally.
        val controller = SettingsController(activity, binding)
        controller.bindPreviewButtons()
        controller.bindButtons(
            { state = PreviewState.WaitPhotoCropper },
            { if (state == PreviewState.RunNormally) state = PreviewState.LaunchLW },
            { state = PreviewState.EditClicked },
        )

        // The ad-free button is only wired when billingState is 3. Otherwise it is hidden and
        // showAdButton keeps it hidden.
        if (RemoveAdsBilling.companion.billingState == 3) {
            bindClickAction(binding.previewTopBar.adFreePreview) {
                FragmentPopup().show(activity, this@PhotoPreviewFragment)
            }
        } else {
            showAdButton = false
            binding.previewTopBar.adFreePreview.setVisibility(View.GONE)
        }

        var liveWallView: View? = null
        try {
            // If libGDX's native library fails to load, a restart flag is saved, the Begin
            // activity is started in a cleared task, and the process exits.
            liveWallView = initializeForView(PreviewRenderer(), config).also { v ->
                v.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                v.id = View.generateViewId()
            }
        } catch (exception: SharedLibraryLoadRuntimeException) {
            exception.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(exception)
            settings.restartedFromSharedLibraryCrash.setValueNow(true)
            activity.startActivity(Intent(activity, Begin::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            })
            Runtime.getRuntime().exit(0)
        }

        val metrics = DisplayMetrics()
        // Real metrics cover the whole display. From API R onward they are read through the
        // activity's display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.display!!.getRealMetrics(metrics)
        } else {
            windowManager.defaultDisplay.getRealMetrics(metrics)
        }
        val ratio = metrics.heightPixels.toFloat() / metrics.widthPixels

        // Posting waits for layout, so card.height is measured. Its width is set to height/ratio
        // so the card keeps the screen's shape; for example, a height of 1200 with a ratio of 2.0
        // gives a width of 600.
        binding.showPreviewCard.let { card ->
            card.post {
                card.setCornerRadius(scaleFor(17f))
                card.layoutParams.width = (card.height / ratio).toInt()
                card.setMargin(0.001f)
                val drawable = GradientDrawable().apply {
                    setColor(ResourcesCompat.getColor(card.resources, R.color.previewButtonsColor, null))
                    cornerRadius = scaleFor(17f)
                }
                card.background = drawable
                // The renderer's view is added only after the card has been sized.
                liveWallView?.let { card.addView(it) }
            }
        }
    }

    /**
     * Captures the activity and prefs, then listens for "billingStateChange" to hide the ad-free
     * button once unlocked. The subscription is disposed in onDestroy.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = requireActivity()
        settings = AppPrefs.getInstance(activity.applicationContext)
        subscription = EventBus.listen(String::class.java).subscribe { b: String ->
            run {
                if (b == "billingStateChange" && RemoveAdsBilling.companion.isUnlocked) {
                    runOnUi { binding.previewTopBar.adFreePreview.setVisibility(View.GONE); showAdButton = false }
                }
            }
        }
        // The fragment must have been added with a tag.
        FragmentNavigator.INSTANCE.currentFragmentTag = tag!!
        AppState.setInstructionsShown(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enterTransition = TransitionInflater.from(requireContext()).inflateTransition(R.transition.fade)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.screen_show_preview, container, false)

    /**
     * Disposes the subscription and resources and clears the shared loading and instructions
     * flags, so other screens do not see them set.
     */
    override fun onDestroy() {
        subscription?.dispose()
        releaseResources()
        AppState.isLoadingPreview = false
        AppState.setInstructionsShown(false)
        super.onDestroy()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // When shown again, it marks itself as the current screen.
        if (!hidden) {
            AppState.setInstructionsShown(true)
            FragmentNavigator.INSTANCE.currentFragmentTag = tag!!
        }
    }

    override fun onResume() {
        // After the wallpaper setter returns, the preview is rebuilt from Init.
        if (state == PreviewState.LwLaunched) state = PreviewState.Init
        AppState.setInstructionsShown(true)
        // Coming back from the gallery, picker or editor reattaches this screen without onAttach.
        FragmentNavigator.INSTANCE.currentFragmentTag = tag!!
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The rate bar appears only after an interaction inside the app and only if rating has not
        // been clicked.
        if (ServerData.interactedInside.v && !ServerData.rateUsClicked.v) {
            binding.rateApp.root.visibility = View.VISIBLE
        }
        binding.previewTopBar.header.visibility = View.VISIBLE
        AppState.setDialogDismissed(true)
        // The sync time is set to 1 s of uptime in the future.
        AppState.setLastSyncTime(SystemClock.uptimeMillis() + 1000L)
        initPreview()
    }
}
