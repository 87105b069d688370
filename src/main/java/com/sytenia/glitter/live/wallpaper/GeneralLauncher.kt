/*
 * Runs a live wallpaper whose libGDX renderer moves through a frame-by-frame state machine. Init
 * waits for a drawable surface. LoadEssentials builds GL objects and a World, then starts a
 * background coroutine that loads a picture and creates an AtlasLoader and Loader. The Wait states
 * draw a loading indicator while polling connectivity and atlas progress, and RunNormally draws
 * the scene every frame. The render thread, coroutines and library callbacks share the outer
 * fields (state, loadJob, failureCount, width, height) and AppState flags such as glitterReady;
 * failures lead to NeedRestart, which returns to Init through the tracker, or to NetworkError,
 * which shows a retry button.
 */
package com.sytenia.glitter.live.wallpaper

import android.content.Context
import android.os.PowerManager
import android.os.SystemClock
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import app.anr.AnrWatchdog
import app.anr.AppContextWrapper
import app.glitter.io.AtlasLoader
import app.glitter.io.LoadingIndicator
import scene.World
import app.session.AppPrefs
import app.session.AppState
import app.session.GlidePictureLoader
import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.google.firebase.crashlytics.FirebaseCrashlytics
import controls.RetryButton
import app.util.EventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import helpers.ConnectionChecker
import helpers.FrameTimer
import helpers.Loader
import helpers.Tracker
import valsaVio.server.ServerData
import java.io.File
import kotlin.math.sqrt
import kotlin.system.exitProcess

class GeneralLauncher : AndroidLiveWallpaperService() {
	private lateinit var context: Context
	/**
	 * Created in onCreateApplication and handed to initialize, which makes libGDX call its create,
	 * render and dispose methods.
	 */
	private var renderer: LauncherRenderer? = null
	/**
	 * Mirrors the engine's isPreview, set in onPause and onResume; render and onDestroy read it.
	 */
	private var preview = false
	private var paused = false
	private var engineJob: Job? = null
	/**
	 * Only render writes this, once per frame while previewing; the preview watcher in onResume
	 * compares it with the current time.
	 */
	private var lastTouchTime = 0L
	private var loadJob: Job? = null
	/**
	 * Counts consecutive loads that produced no ensemble; it picks an escalating response and is
	 * reset to 0 once an AtlasLoader is built.
	 */
	private var failureCount = 0
	/**
	 * Width and height are captured only in the Init branch and then drive the viewport, button
	 * layout and every loader call.
	 */
	private var width = 0
	private var height = 0
	/**
	 * Guards against launching a second load coroutine in the same pass; loadEssentials clears it
	 * and the launch paths set it.
	 */
	@Volatile
	private var loading = false
	private var mode = 0
	/**
	 * Written by the render thread, coroutines and callbacks; the render thread reads it once per
	 * frame to choose the branch.
	 */
	private var state = LaunchState.Init

	override fun onCreateApplication() {
		super.onCreateApplication()
		AppState.appRestarted = true
		val config = AndroidApplicationConfiguration().apply {
			useCompass = false
			useWakelock = false
			useAccelerometer = false
			useGyroscope = false
		}
		// lateinit: reading it before this assignment throws, which is why WallpaperEngine.onPause
		// checks isInitialized first.
		context = applicationContext
		AppContextWrapper.getInstance(context)
		renderer = LauncherRenderer()
		initialize(renderer, config)
		paused = false
	}

	override fun onCreateEngine(): WallpaperService.Engine = WallpaperEngine()

	override fun onDestroy() {
		// If libGDX renders again, NeedRestart leads back to Init through the tracker.
		state = LaunchState.NeedRestart
		AppState.glitterReady = false
		paused = true
		engineJob?.cancel()
		engineJob = null
		AnrWatchdog.monitoring = false
		// Turns off the flag that onResume turned on for the same preview value.
		if (preview) AppState.analyticsEnabled = false
		else AppState.adsEnabled = false
		super.onDestroy()
	}

	/**
	 * The usual order is Init, LoadEssentials, WaitNetworkResponse, WaitElaboration,
	 * DisposeLoading, RunNormally; NetworkError and NeedRestart are the failure branches.
	 */
	private enum class LaunchState { Init, LoadEssentials, WaitNetworkResponse, WaitElaboration,
		DisposeLoading, RunNormally, NetworkError, NeedRestart }

	inner class LauncherRenderer : ApplicationAdapter(), InputProcessor {
		/**
		 * Starts at 1000 and is replaced from settings.itemId in loadEssentials; 1000 is also
		 * written back when the chosen photo file is missing.
		 */
		private var picIndex = 1000
		private var world: World? = null
		private var batch: SpriteBatch? = null
		private var splashScreen: LoadingIndicator? = null
		private var atlasLoader: AtlasLoader? = null
		private var retryButton: RetryButton? = null
		/**
		 * True when the surface was landscape or square at load time; it is passed to the Glide
		 * loader.
		 */
		private var firstLoad = false
		private var sleeping = false
		private var loader: Loader? = null
		private lateinit var settings: AppPrefs
		private var powerManager: PowerManager? = null
		private val tracker = Tracker()
		private val frameTimer = FrameTimer()
		private val connectionChecker = ConnectionChecker()

		/**
		 * Cancels an active load job before freeing GL objects, then nulls each field so the
		 * null-safe calls elsewhere skip them; retryButton is only dropped, not disposed.
		 */
		private fun disposeResources() {
			loadJob?.takeIf(Job::isActive)?.cancel()
			batch?.dispose(); batch = null
			atlasLoader?.dispose(); atlasLoader = null
			splashScreen?.dispose(); splashScreen = null
			retryButton = null
			world?.dispose(); world = null
			System.gc()
		}

		/**
		 * Does one step per frame: each branch does its work and may set state, and the next frame
		 * acts on the new value.
		 */
		private fun renderState() {
			sleeping = false
			Gdx.gl.glViewport(0, 0, width, height)
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT or GL20.GL_DEPTH_BUFFER_BIT)
			Gdx.gl.glClearColor(0.035f, 0.031f, 0.003f, 1f)
			when (state) {
				// A zero height means the surface is not ready, so Init just waits; resizes are
				// picked up only when the flow passes Init again.
				LaunchState.Init -> if (Gdx.graphics.height != 0) {
					height = Gdx.graphics.height
					width = Gdx.graphics.width
					state = LaunchState.LoadEssentials
				}
				LaunchState.LoadEssentials -> loadEssentials()
				LaunchState.WaitNetworkResponse -> {
					// The callback given to drawLoading sends the flow to NeedRestart.
					batch?.let { b -> splashScreen?.drawLoading(b) { state = LaunchState.NeedRestart } }
					// Both connection callbacks cancel loadJob so a stale job is stopped; the
					// first leads to NeedRestart, the second clears glitterReady and reloads from
					// Init.
					connectionChecker.check(height, width,
						{ loadJob?.cancel(); state = LaunchState.NeedRestart },
						{ loadJob?.cancel(); AppState.glitterReady = false; state = LaunchState.Init })
				}
				LaunchState.WaitElaboration -> {
					batch?.let { b -> splashScreen?.drawLoading(b) { state = LaunchState.NeedRestart } }
					connectionChecker.check(height, width,
						{ loadJob?.cancel(); state = LaunchState.NeedRestart },
						{ loadJob?.cancel(); AppState.glitterReady = false; state = LaunchState.Init })
					atlasLoader?.let { g ->
						if (g.update() && state != LaunchState.NeedRestart && state != LaunchState.Init) {
							world!!.setLoader(g, width, height,
								{},
								{ state = LaunchState.NeedRestart }
							)
							// Checked again because setLoader's failure callback can set
							// NeedRestart.
							if (state != LaunchState.NeedRestart && state != LaunchState.Init)
								state = LaunchState.DisposeLoading
						}
					}
				}
				// This takes exactly one frame: the splash is freed, and the scene starts drawing
				// on the next frame.
				LaunchState.DisposeLoading -> {
					splashScreen?.dispose(); splashScreen = null
					state = LaunchState.RunNormally
				}
				LaunchState.NetworkError -> {
					// The splash is rebuilt lazily because DisposeLoading or disposeResources may
					// have cleared it.
					if (splashScreen == null) try {
						splashScreen = LoadingIndicator(width.toFloat(), height.toFloat())
					} catch (ex: Exception) {
						ex.printStackTrace(); FirebaseCrashlytics.getInstance().recordException(ex)
						state = LaunchState.NeedRestart
					}
					connectionChecker.check(height, width,
						{ state = LaunchState.NeedRestart },
						{ AppState.glitterReady = false; state = LaunchState.Init })
					// Any null among batch, splashScreen and retryButton throws inside this try
					// and ends in NeedRestart.
					try {
						val b = batch!!
						b.begin()
						splashScreen!!.drawNoInternet(b)
						retryButton!!.draw(b)
						b.end()
						// touchDown marks the press; it is consumed here and cleared so that one
						// tap starts one retry.
						if (retryButton!!.isPressed()) {
							AppState.glitterReady = false
							state = LaunchState.Init
							retryButton!!.setPressed(false)
						}
					} catch (ex: Exception) {
						ex.printStackTrace(); FirebaseCrashlytics.getInstance().recordException(ex)
						state = LaunchState.NeedRestart
					}
				}
				// The reset to Init is handed to tracker.track as a block, so when it runs depends
				// on Tracker.
				LaunchState.NeedRestart -> tracker.track {
					AppState.glitterReady = false
					state = LaunchState.Init
				}
				LaunchState.RunNormally -> {
					// A changed moving background needs a new scene: glitterReady is cleared so
					// that Init loads it again.
					if (world!!.needsRebuild) { AppState.glitterReady = false; state = LaunchState.Init }
					try {
						connectionChecker.check(height, width,
							{ state = LaunchState.NeedRestart },
							{ AppState.glitterReady = false; state = LaunchState.Init })
						// A lost atlas cannot be drawn, so the whole load is redone.
						if (world!!.isAtlasLost(atlasLoader!!)) state = LaunchState.NeedRestart
						// Drawing is skipped if any check above changed state during this frame.
						if (state == LaunchState.RunNormally) {
							val delta = frameTimer.tick()
							val b = batch!!
							b.begin()
							world!!.render(b, delta)
							b.end()
							// When the Loader reports it is finished, glitterReady is cleared and
							// the scene is rebuilt from Init.
							if (loader!!.isFinished) { AppState.glitterReady = false; state = LaunchState.Init }
							world!!.update()
						}
					} catch (ex: Exception) {
						ex.printStackTrace(); FirebaseCrashlytics.getInstance().recordException(ex)
						// Any failure while drawing also asks for the preview to close.
						EventBus.post(AppState.closePreviewAction)
						state = LaunchState.NeedRestart
					}
				}
			}
		}

		/**
		 * Runs on the render thread. While glitterReady is already true, it does nothing and state
		 * stays LoadEssentials. Otherwise it does setup in three try blocks and ends by starting
		 * an asynchronous load for mode 4 or mode 3.
		 */
		private fun loadEssentials() {
			try {
				if (AppState.glitterReady) return
				if (Gdx.graphics.height == 0) {
					AppState.glitterReady = false; state = LaunchState.Init
					// A surface with zero height at this point ends the process after posting
					// exitAction.
					EventBus.post(AppState.exitAction); exitProcess(0)
				}
				// Set before the setup work is done; every path that wants a fresh load clears it
				// again.
				AppState.glitterReady = true
				loading = false
				state = LaunchState.WaitNetworkResponse
				// Any earlier load job is cancelled and old GL objects are freed before new ones
				// are made. Otherwise two jobs could write atlasLoader, loader and state at the same
				// time.
				disposeResources()
				batch = SpriteBatch()
				firstLoad = width >= height
				powerManager = context.getSystemService(POWER_SERVICE) as PowerManager
				settings = AppPrefs.getInstance(context.applicationContext)
				// An out-of-range index here is caught below and leads to NeedRestart.
				AppState.selectedItems[1] = false
			} catch (ex: ArrayIndexOutOfBoundsException) {
				FirebaseCrashlytics.getInstance().recordException(ex)
				ex.printStackTrace(); state = LaunchState.NeedRestart; return
			}
			try {
				// If the splash fails, state becomes NeedRestart, but the method still goes on to
				// build the world.
				splashScreen = LoadingIndicator(width.toFloat(), height.toFloat())
			} catch (ex: Exception) {
				try {
					ex.printStackTrace(); FirebaseCrashlytics.getInstance().recordException(ex)
					state = LaunchState.NeedRestart
				} catch (ex2: ArrayIndexOutOfBoundsException) {
					FirebaseCrashlytics.getInstance().recordException(ex2)
					ex2.printStackTrace(); state = LaunchState.NeedRestart; return
				}
			}
			try {
				picIndex = settings.itemId.value
				// Mode 4 when the stored index is 0, otherwise mode 3
				mode = if (picIndex == 0) 4 else 3
				// This is the geometric mean of the sides, not the smaller side. For 1080x1920 it
				// is 1440, so the button is 504 by about 117.9, centred at x 540, y about 1222.8.
				val minDimension = sqrt(width.toFloat() * height)
				retryButton = RetryButton("drawables/retry.png",
					0.5f * width, (height + minDimension * 0.35f * 0.234f) * 0.6f,
					minDimension * 0.35f, minDimension * 0.35f * 0.234f)
				world = World(context, mode)
				AppState.cropState = picIndex
				when (mode) {
					4 -> {
						// Stops a second job from starting if this branch runs again before the
						// flag is cleared.
						if (!loading) {
							loading = true
							AppState.stickerGrid = null
							if (world == null) {
								AppState.glitterReady = false
								state = LaunchState.NeedRestart
								FirebaseCrashlytics.getInstance().recordException(Throwable("Launcher is null on GeneralLaucher. Pos 4"))
								return
							}
							// Loads the picture away from the GL thread; the render thread picks
							// up the results through atlasLoader, loader and state.
							loadJob = CoroutineScope(Dispatchers.Default).launch {
								val stlt = SystemClock.uptimeMillis()
								if (world == null) {
									state = LaunchState.NeedRestart
									FirebaseCrashlytics.getInstance().recordException(Throwable("Launcher is null on GeneralLaucher. Pos 5"))
									return@launch
								}
								world!!.loadPicture(picIndex, null, 4, width, height)
								if (world == null) {
									state = LaunchState.NeedRestart
									FirebaseCrashlytics.getInstance().recordException(Throwable("Launcher is null on GeneralLaucher. Pos 6"))
									return@launch
								}
								if (world!!.ensemble == null) {
									AppState.glitterReady = false
									// With 0 earlier failures the preview is closed and the flow
									// returns to Init, and the count becomes 1. With 1, the
									// process exits. With any other count, the failure is only
									// counted and logged.
									when (failureCount) {
										0 -> { EventBus.post(AppState.closePreviewAction); delay(100); state = LaunchState.Init }
										1 -> { state = LaunchState.Init; EventBus.post(AppState.exitAction); exitProcess(0) }
										else -> { failureCount++; Throwable("Data is null on LWMW").run { printStackTrace(); FirebaseCrashlytics.getInstance().recordException(this) }; return@launch }
									}
									failureCount++
									Throwable("Data is null on LWMW").run { printStackTrace(); FirebaseCrashlytics.getInstance().recordException(this) }
									return@launch
								}
								val dataFolder = context.filesDir
								val fileName = settings.chosenPhoto.value
								// The chosen photo must exist in filesDir; if it does not, itemId
								// goes back to 1000 and the flow restarts.
								if (!File(dataFolder, fileName).exists()) {
									settings.itemId.value = 1000
									state = LaunchState.NeedRestart
									return@launch
								}
								try {
									atlasLoader = AtlasLoader(context, world!!.ensemble!!, 4, width >= height) {
										state = LaunchState.NeedRestart
									}
									failureCount = 0
									// Pads the load to at least 500 ms from the job start: for
									// example, 180 ms elapsed gives a 320 ms delay.
									val diff = 500L - (SystemClock.uptimeMillis() - stlt)
									if (diff > 0) delay(diff)
								} catch (ex: NullPointerException) {
									ex.printStackTrace(); FirebaseCrashlytics.getInstance().recordException(ex)
									state = LaunchState.NeedRestart
									return@launch
								}
								try {
									loader = Loader(context)
									// The flow advances only if it is still waiting, so a
									// NeedRestart or Init set meanwhile is not overwritten.
									if (state == LaunchState.WaitNetworkResponse) state = LaunchState.WaitElaboration
								} catch (ex: NullPointerException) {
									ex.printStackTrace(); FirebaseCrashlytics.getInstance().recordException(ex)
									state = LaunchState.NeedRestart
								}
							}
						}
					}
					3 -> {
						// While previewing, the picture is loaded with no downloaded file and with
						// no failure counting.
						if (AppState.previewing) {
							loadJob = CoroutineScope(Dispatchers.Default).launch {
								world!!.loadPicture(picIndex, null, mode, width, height)
								if (world?.ensemble == null) {
									state = LaunchState.NeedRestart
									return@launch
								}
								loader = Loader(context)
								atlasLoader = AtlasLoader(context, world!!.ensemble!!, 3, width >= height) {
									state = LaunchState.NeedRestart
								}
								if (state == LaunchState.WaitNetworkResponse) state = LaunchState.WaitElaboration
							}
						} else {
							// Server data is initialised when it is absent or has no link for this
							// index; if it still has no link, waitForNetwork polls.
							if (ServerData.s == null || ServerData.loadedPicLink[picIndex] == null) {
								ServerData.initialise(context.applicationContext, true)
							}
							if (ServerData.loadedPicLink[picIndex] != null) startLoading()
							else waitForNetwork()
						}
					}
				}
			} catch (ex: ArrayIndexOutOfBoundsException) {
				FirebaseCrashlytics.getInstance().recordException(ex)
				ex.printStackTrace(); state = LaunchState.NeedRestart; return
			}
		}

		/**
		 * Asks GlidePictureLoader for the picture. The File callback starts the load coroutine,
		 * and the trailing callback sets NetworkError and clears glitterReady.
		 */
		private fun startLoading() {
			GlidePictureLoader.INSTANCE.loadPicture(context, picIndex, mode, firstLoad, {}, { it: File ->
				if (world == null) {
					state = LaunchState.NeedRestart
					FirebaseCrashlytics.getInstance().recordException(Throwable("Launcher is null on GeneralLaucher. Pos 1"))
				} else if (!loading) {
					loading = true
					loadJob = CoroutineScope(Dispatchers.Default).launch {
						val stlt = SystemClock.uptimeMillis()
						if (world == null) {
							state = LaunchState.NeedRestart
							AppState.glitterReady = false
							FirebaseCrashlytics.getInstance().recordException(Throwable("Launcher is null on GeneralLaucher. Pos 2"))
							return@launch
						}
						world!!.loadPicture(picIndex, it, 3, width, height)
						if (world == null) {
							AppState.glitterReady = false
							state = LaunchState.NeedRestart
							FirebaseCrashlytics.getInstance().recordException(Throwable("Launcher is null on GeneralLaucher. Pos 3"))
							return@launch
						}
						if (world!!.ensemble == null) {
							// The downloaded file is deleted before the failure response is
							// chosen.
							it.delete()
							AppState.glitterReady = false
							// Escalation: the 1st failure shows the retry screen, the 2nd closes
							// the preview and returns to Init, and the 3rd exits; later counts are
							// only logged.
							when (failureCount) {
								0 -> state = LaunchState.NetworkError
								1 -> { EventBus.post(AppState.closePreviewAction); delay(100); state = LaunchState.Init }
								2 -> { state = LaunchState.Init; EventBus.post(AppState.exitAction); exitProcess(0) }
							}
							failureCount++
							Throwable("Data is null on LW").run { printStackTrace(); FirebaseCrashlytics.getInstance().recordException(this) }
							return@launch
						}
						try {
							val ensemble = world!!.ensemble!!
							atlasLoader = AtlasLoader(context, ensemble, 3, width >= height) {
								state = LaunchState.NeedRestart
							}
							failureCount = 0
							val diff = 500L - (SystemClock.uptimeMillis() - stlt)
							if (diff > 0) delay(diff)
						} catch (ex: NullPointerException) {
							ex.printStackTrace(); FirebaseCrashlytics.getInstance().recordException(ex)
							state = LaunchState.NeedRestart
							return@launch
						}
						try {
							loader = Loader(context)
							if (state == LaunchState.WaitNetworkResponse) state = LaunchState.WaitElaboration
						} catch (ex: NullPointerException) {
							ex.printStackTrace(); FirebaseCrashlytics.getInstance().recordException(ex)
							state = LaunchState.NeedRestart
						}
					}
				}
			}, {}) { state = LaunchState.NetworkError; AppState.glitterReady = false }
		}

		/**
		 * Polls every 200 ms for up to 6000 ms, about 30 checks. When a connection appears,
		 * loading starts and cancel makes the next delay throw, so the NetworkError line after the
		 * loop is skipped.
		 */
		private fun waitForNetwork() {
			val endTime = SystemClock.uptimeMillis() + 6000
			CoroutineScope(Dispatchers.Default).launch {
				while (SystemClock.uptimeMillis() < endTime) {
					if (ServerData.thereIsInternetConnection()) {
						startLoading()
						cancel()
					}
					delay(200)
				}
				state = LaunchState.NetworkError
			}
		}

		/**
		 * Blocks the GL thread for 150 ms, which throttles frames while the screen is not
		 * interactive.
		 */
		private fun sleepBriefly() {
			sleeping = true
			try { Thread.sleep(150) } catch (ex: InterruptedException) { ex.printStackTrace() }
		}

		/**
		 * Registering this object as the input processor is what lets touchDown see taps on the
		 * retry button.
		 */
		override fun create() {
			super.create()
			state = LaunchState.Init
			Gdx.input.setInputProcessor(this)
		}

		/**
		 * Resizes are ignored; the dimensions come only from the Init branch.
		 */
		override fun resize(width: Int, height: Int) {}

		override fun pause() {}

		override fun resume() {}

		override fun dispose() {
			disposeResources()
		}

		/**
		 * powerManager stays null until loadEssentials runs, so before that every frame goes
		 * through renderState.
		 */
		override fun render() {
			super.render()
			if (preview) lastTouchTime = SystemClock.uptimeMillis()
			val pm = powerManager
			sleeping = if (pm != null && !pm.isInteractive) true else false
			when {
				sleeping -> sleepBriefly()
				else -> renderState()
			}
		}

		/**
		 * Taps only count in NetworkError, and only when they hit the button; false is returned so
		 * the event is not marked as consumed.
		 */
		override fun touchDown(screenX: Int, screenY: Int, i1: Int, i2: Int): Boolean {
			if (state == LaunchState.NetworkError) {
				if (retryButton?.isHit(screenX, screenY) == true) retryButton?.setPressed(true)
			}
			return false
		}

		/**
		 * Every key press is reported as handled; all the other input methods return false.
		 */
		override fun keyDown(p0: Int): Boolean {
			return true
		}
		override fun keyUp(p0: Int): Boolean {
			return false
		}
		override fun keyTyped(p0: Char): Boolean {
			return false
		}
		override fun touchUp(i1: Int, i2: Int, i3: Int, i4: Int): Boolean {
			return false
		}
		override fun touchDragged(i1: Int, i2: Int, i3: Int): Boolean {
			return false
		}
		override fun mouseMoved(i1: Int, i2: Int): Boolean {
			return false
		}
		override fun scrolled(p0: Float, p1: Float): Boolean {
			return false
		}
		override fun touchCancelled(p0: Int, p1: Int, p2: Int, p3: Int): Boolean {
			return false
		}
	}

	/**
	 * Keeps preview and paused in step with the engine and records the surface dimensions in
	 * AppState.
	 */
	inner class WallpaperEngine : AndroidWallpaperEngine() {
		override fun onPause() {
			// startDelayedCheck runs only once context has been assigned in onCreateApplication.
			if (this@GeneralLauncher::context.isInitialized) AppContextWrapper.startDelayedCheck(isPreview)
			paused = true
			preview = isPreview
			super.onPause()
		}

		override fun onResume() {
			super.onResume()
			preview = isPreview
			if (preview) {
				AppState.analyticsEnabled = true
				AppState.adsEnabled = false
			} else {
				AppState.adsEnabled = true
				AppState.analyticsEnabled = false
			}
			if (isPreview) {
				// The earlier watcher is cancelled, so at most one runs per resume.
				engineJob?.cancel()
				engineJob = null
				// Checks every 100 ms for 3500 ms. If render stamped lastTouchTime less than 1000
				// ms ago, appRestarted is set and the job cancels itself through the next delay;
				// otherwise the job simply ends.
				engineJob = CoroutineScope(Dispatchers.Default).launch {
					var timeNow = SystemClock.uptimeMillis()
					val endTime = timeNow + 3500
					while (timeNow < endTime) {
						if (timeNow - lastTouchTime < 1000) {
							AppState.appRestarted = true
							cancel()
						}
						delay(100)
						timeNow = SystemClock.uptimeMillis()
					}
				}
			}
			paused = false
		}

		override fun onSurfaceChanged(surfaceHolder: SurfaceHolder?, int1: Int, int2: Int, int3: Int) {
			// This only runs when the height is non-zero and has changed. The new height is stored
			// in retryCount and the width in lastErrorCode. In preview, photoReady is set when the
			// stored values and the new surface differ in orientation.
			if (int3 != 0 && height != int3) {
				if (isPreview) if ((AppState.retryCount > AppState.lastErrorCode && int2 > int3) || (AppState.lastErrorCode > AppState.retryCount && int3 > int2))
					AppState.photoReady = true
				AppState.retryCount = int3
				AppState.lastErrorCode = int2
			}
			// The dimensions are recorded before the surface change is passed on to libGDX.
			super.onSurfaceChanged(surfaceHolder, int1, int2, int3)
		}
	}
}
