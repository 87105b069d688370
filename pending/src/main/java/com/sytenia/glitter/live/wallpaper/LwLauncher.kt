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

class LwLauncher : AndroidLiveWallpaperService() {
    private lateinit var cc: Context
    private var state = LauncherState.NeedRestart
    private var destroyed = false
    private var previewMode = false
    private var lastRenderTime = SystemClock.uptimeMillis()
    private var retryCount = 0
    private var screenHeight = 0
    private var loadJob: Job? = null
    private var retryJob: Job? = null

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
         * The reset variants also clear the data-ready flag and return to Init, unlike the restart
         * variants, which only request a restart.
         */
        val resetOnFailure: () -> Unit = {
            AppSettings.Companion.setDataReady(false)
            state = LauncherState.Init
        }

        val cancelLoadAndRestart: () -> Unit = {
            loadJob?.cancel()
            state = LauncherState.NeedRestart
        }

        val cancelLoadAndReset: () -> Unit = {
            loadJob?.cancel()
            AppSettings.Companion.setDataReady(false)
            state = LauncherState.Init
        }

        fun loadScene(file: File) {
            CoroutineScope(Dispatchers.IO).launch {
                val startTime = SystemClock.uptimeMillis()
                sceneData = SceneLoader().load(cc, sceneName, file)
                if (sceneData == null || assetManager == null) {
                    // The file is deleted on failure so the next attempt does not reload the same
                    // data.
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
                    // Counts past 2 are not matched by the escalation, so from the fourth failure
                    // on only the file removal, the data-ready reset and the report happen.
                    retryCount++
                    val error = Throwable("Data is null on LW")
                    error.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(error)
                    return@launch
                }
                try {
                    scene = GlitterScene(cc, assetManager!!, sceneData!!, 3) {
                        state = LauncherState.NeedRestart
                    }
                    // A scene that builds without error clears the failure count, so escalation
                    // starts again from the network-error step.
                    retryCount = 0
                    // Keeps the loading phase visible for at least 500 ms.
                    val remaining = 500 - (SystemClock.uptimeMillis() - startTime)
                    if (remaining > 0L) {
                        delay(remaining)
                    }
                    progressTracker = ProgressTracker(cc)
                    // Only moves forward from WaitNetworkResponse; any other state, including one
                    // set by a failure callback during the wait, is kept.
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

    inner class WallpaperEngine : AndroidLiveWallpaperService.AndroidWallpaperEngine() {
        override fun onPause() {
            // cc is lateinit; reading it before assignment would throw, so the pause event is sent
            // only once it is set.
            if (this@LwLauncher::cc.isInitialized) {
                EngineEvents.Companion.onPause(this.isPreview)
            }
            // Marked after the pause event and before super.onPause(); onResume clears it at the
            // end.
            this@LwLauncher.destroyed = true
            this@LwLauncher.previewMode = this.isPreview
            super.onPause()
        }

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
                // Any earlier watcher is cancelled first, so repeated resumes leave at most one
                // running.
                this@LwLauncher.retryJob?.cancel()
                this@LwLauncher.retryJob = null
                // Watches for 3.5 s whether rendering has resumed and then marks the preview active.
                this@LwLauncher.retryJob = CoroutineScope(Dispatchers.Main).launch {
                    var now = SystemClock.uptimeMillis()
                    val deadline = now + 3500L
                    while (now < deadline) {
                        // Rendering counts as resumed when the last render time is under 1000 ms
                        // old; each check is 100 ms apart, so up to 35 checks fit in the 3.5 s
                        // window.
                        if (now - this@LwLauncher.lastRenderTime < 1000L) {
                            AppSettings.Companion.setPreviewActive(true)
                            // Stops the watcher after the first hit so the preview flag is set
                            // once; if no frame arrives in time the flag is left untouched.
                            this.cancel()
                        }
                        delay(100L)
                        now = SystemClock.uptimeMillis()
                    }
                }
            }
            this@LwLauncher.destroyed = false
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            // A zero height is skipped so the stored size is never set from an empty surface.
            if (height != 0) {
                if (this@LwLauncher.screenHeight != height) {
                    if (this.isPreview) {
                        // Rotation is flagged only in preview, when the new surface keeps the same
                        // orientation as the stored size; this runs before the stored size is
                        // overwritten.
                        if (AppSettings.Companion.getWidth() > AppSettings.Companion.getHeight() && width > height
                            || AppSettings.Companion.getHeight() > AppSettings.Companion.getWidth() && height > width
                        ) {
                            AppSettings.Companion.setRotated(true)
                        }
                    }
                    AppSettings.Companion.setHeight(height)
                    AppSettings.Companion.setWidth(width)
                }
            }
            super.onSurfaceChanged(holder, format, width, height)
        }
    }

    enum class LauncherState {
        NeedRestart,
        Init,
        NetworkError,
        WaitNetworkResponse,
        WaitElaboration
    }
}
