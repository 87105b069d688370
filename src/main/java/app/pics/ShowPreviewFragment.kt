/*
 * Shows one picture as a live LibGDX preview inside a card and lets the user unlock it, set it as
 * the live wallpaper or share the app. The fragment's lifecycle methods build the Android layout
 * and buttons, while the inner PreviewRenderer runs on the GL thread and advances currentState
 * once per frame: Init, LoadEssentials, WaitNetworkResponse, WaitElaboration, ActivateButtons,
 * then instructions or DisposeLoading, then RunNormally. currentState, isLocked and the GL objects
 * (batch, world, atlasLoader, loadingIndicator, handHint) are touched from the main thread, the GL
 * thread and background coroutines. Many failure paths call openPreview, which hands navigation to
 * FragmentNavigator, and EventBus messages clear the lock after a rewarded video or an ad-removal
 * purchase.
 */
package app.pics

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
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.session.AppState
import app.session.FragmentNavigator
import app.session.AppPrefs
import app.session.GlidePictureLoader
import app.ui.binding.PreviewScreenBinding
import dialogs.FragmentPopup
import dialogs.FeedbackDialog
import dialogs.MessagePopup
import dialogs.UnlockDialog
import app.click.SingleClickListener as OnSingleClickListener
import app.util.EventBus
import utils.ViewBindingHelper.viewBinding
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import scene.World
import ads.RewardAdManager
import ads.RemoveAdsBilling
import effects.HandHintAnimation
import rendering.ChangeDetector
import helpers.FrameTimer
import rendering.LiveWallpaperSetter
import helpers.ConnectionChecker
import app.glitter.io.LoadingIndicator
import app.glitter.io.AtlasLoader
import valsaVio.activities.Begin
import valsaVio.customs.ImageButtonView
import valsaVio.customs.SimpleTextButton
import valsaVio.server.DialogRateUS
import valsaVio.server.ServerData
import io.reactivex.disposables.Disposable

/**
 * Extends AndroidFragmentApplication so setupLayout can create the GL view with initializeForView
 * and host it inside the preview card.
 */
@Suppress("TooManyFunctions", "MaxLineLength")
class ShowPreviewFragment : AndroidFragmentApplication() {

	/**
	 * Bound to the layout inflated in onCreateView; code on other threads reaches it through
	 * runOnUiThreadSafely, runOnUiThread or a posted block.
	 */
	private val binding by viewBinding(this, PreviewScreenBinding::bind)

	private lateinit var hostActivity: FragmentActivity

	private var screenWidth = 0f

	private var screenHeight = 0f

	/**
	 * Passed unchanged to World and to both loadPicture calls.
	 */
	private val previewMode = 1

	/**
	 * Set in onViewCreated from AppState.getTimeoutMs(); used to look up the lock, to load the
	 * picture and to store itemId when the wallpaper is launched.
	 */
	private var picIndex = 0

	/**
	 * True only when picIndex is at least 2000; when false the stored lock is not consulted and
	 * isLocked stays false.
	 */
	private var canShowPreview = true

	/**
	 * Chooses the set button's icon and whether tapping it opens UnlockDialog or launches the
	 * wallpaper; cleared by the bus events and by a successful unlock.
	 */
	private var isLocked = false

	/**
	 * Cleared when billingState is not 3 or when ad removal is bought; every reveal of
	 * adFreePreview checks it so the button stays hidden afterwards.
	 */
	private var showAdFreeButton = true

	/**
	 * Keeps ActivateButtons from posting a second UI task while the GL thread draws more frames
	 * before the first one runs; the task resets it.
	 */
	private var actionsActivated = false

	/**
	 * One flag shared by every button wired in setupImageButton, so a press on any of them is
	 * ignored until the running ripple ends.
	 */
	private var clickInProgress = false

	/**
	 * Written by loadResources and dismissPopups and read by handleLoadingFinished, which can run
	 * on different threads; it limits each load request to one world load.
	 */
	@Volatile
	private var resourceRequested = false

	private lateinit var settings: AppPrefs

	private var loadingIndicator: LoadingIndicator? = null

	private var atlasLoader: AtlasLoader? = null

	private var batch: SpriteBatch? = null

	private var handHint: HandHintAnimation? = null

	private var world: World? = null

	/**
	 * Written from the GL thread, click listeners, posted UI tasks and background coroutines;
	 * drawFrame reads it each frame.
	 */
	private var currentState = ScreenState.Init

	/**
	 * Holds the most recent background load so releaseResources and openPreview can cancel it.
	 */
	private var loadingTask: Job? = null

	/**
	 * Undefined is set by openPreview so pending loads stop advancing, and drawFrame does nothing
	 * in it; LwLaunched and NetworkError are left for Init by onResume and the Retry button.
	 */
	enum class ScreenState {
		Init,
		LoadEssentials,
		WaitNetworkResponse,
		WaitElaboration,
		ActivateButtons,
		ShowInstructions,
		DisposeInstructions,
		DisposeLoading,
		RunNormally,
		LaunchLW, LwLaunched, NetworkError, Undefined
	}

	/**
	 * Disposed in onDestroyView before the view's resources are released.
	 */
	private var triggerSubscriber: Disposable? = null

	override fun onAttach(currentContext: Context) {
		super.onAttach(currentContext)

		hostActivity = requireActivity()
		settings = AppPrefs.getInstance(hostActivity.applicationContext)

		// The subscription starts before the view exists, so both branches go through
		// runOnUiThreadSafely, which skips the update when there is no view; billingStateChange
		// acts only once RemoveAdsBilling reports the unlock and also hides the ad-free button for
		// good.
		triggerSubscriber = EventBus.listen(String::class.java).subscribe { str ->
			if (str == "myCorrectlyAdWatched") {
				if (isLocked) {
					runOnUiThreadSafely {
						isLocked = false
						binding.previewTopBar.showPreviewSet.updateImage(R.drawable.all_set)
					}
				}
			} else if (str == "billingStateChange" && RemoveAdsBilling.companion.isUnlocked) {
				runOnUiThreadSafely {
					isLocked = false
					binding.previewTopBar.showPreviewSet.updateImage(R.drawable.all_set)
					binding.previewTopBar.adFreePreview.visibility = View.GONE
					showAdFreeButton = false
				}
			}
		}

		// Set here, in onHiddenChanged when shown and in onResume, and cleared in onDestroyView.
		AppState.setInstructionsShown(true)
		// tag!! throws if the fragment was added without a tag.
		FragmentNavigator.INSTANCE.currentFragmentTag = tag!!
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?,
	): View {
		return inflater.inflate(R.layout.screen_show_preview, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// The rate bar appears only after the user has interacted inside (set by LaunchLW) and has
		// not clicked rate yet.
		if (ServerData.interactedInside.v && !ServerData.rateUsClicked.v) {
			binding.rateApp.root.visibility = View.VISIBLE
			binding.rateApp.likeFinger.setOnClickListener {
				openRateDialog()
			}
			binding.rateApp.dislikeFinger.setOnClickListener {
				createFeedbackDialog()
			}
		}

		binding.previewTopBar.gallery.visibility = View.GONE

		AppState.purchasedReceivedEvent = false
		AppState.setLastSyncTime(SystemClock.uptimeMillis() + 1000)

		// Example: a picIndex of 1500 gives canShowPreview false and isLocked false; 2003 with a
		// stored lock and no ad removal gives isLocked true.
		picIndex = AppState.getTimeoutMs()

		canShowPreview = picIndex >= 2000

		// Locked only when the stored lock applies to picIndex and the user is not ad-free.
		isLocked = when {
			canShowPreview -> {
				settings.lockedWallpapers.getValue(
					picIndex,
				) && !RemoveAdsBilling.companion.isUnlocked
			}
			else -> {
				false
			}
		}

		// Runs after isLocked is known; it reads the screen size that computeCornerRadius later
		// uses.
		setupLayout()

		// Shows the outcome left by the unlock flow, then clears it
		CoroutineScope(Dispatchers.Default).launch {
			delay(350)
			if (isActivityAlive()) {
				// After the 350 ms wait on a background dispatcher, isActivityAlive is checked
				// again because the view may be gone; each code is reset to 0 so its popup shows
				// once, and popups are posted to the UI thread.
				when (AppState.getPendingCode()) {
					1 -> {
						AppState.setPendingCode(0)
						hostActivity.runOnUiThread {
							MessagePopup().show(hostActivity, "Wallpaper Unlocked!", 3500L)
						}
					}
					2 -> {
						AppState.setPendingCode(0)
						hostActivity.runOnUiThread {
							MessagePopup().show(hostActivity, "Finish video to unlock!")
						}
					}
				}
			}
		}
	}

	/**
	 * Disposing the subscription first stops bus events from posting binding updates; GL objects
	 * are released before super tears the view down.
	 */
	override fun onDestroyView() {
		triggerSubscriber?.dispose()
		AppState.isLoadingPreview = false
		AppState.setInstructionsShown(false)
		releaseResources()

		System.gc()

		super.onDestroyView()
	}

	override fun onHiddenChanged(hidden: Boolean) {
		super.onHiddenChanged(hidden)
		if (!hidden) {
			AppState.setInstructionsShown(true)
			FragmentNavigator.INSTANCE.currentFragmentTag = tag!!
		}
	}

	/**
	 * LaunchLW released every GL object, so returning in LwLaunched goes back to Init and the next
	 * frame reloads the preview.
	 */
	override fun onResume() {
		if (currentState == ScreenState.LwLaunched) {
			currentState = ScreenState.Init
		}
		AppState.setInstructionsShown(true)
		super.onResume()
		FragmentNavigator.INSTANCE.currentFragmentTag = tag!!
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		enterTransition = TransitionInflater.from(requireContext())
			.inflateTransition(R.transition.fade)
	}

	/**
	 * Called when the buttons are revealed, so the icon matches isLocked at that moment.
	 */
	private fun updateSetButtonIcon() {
		if (isLocked) {
			binding.previewTopBar.showPreviewSet.updateImage(R.drawable.all_set_locked)
		} else {
			binding.previewTopBar.showPreviewSet.updateImage(R.drawable.all_set)
		}
	}

	private fun setupLayout() {
		// These app-area metrics feed computeCornerRadius; the real display metrics below set the
		// card's aspect ratio.
		screenHeight = resources.displayMetrics.heightPixels.toFloat()
		screenWidth = resources.displayMetrics.widthPixels.toFloat()

		val config = AndroidApplicationConfiguration().apply {
			useAccelerometer = false
			useGyroscope = false
			useImmersiveMode = false
		}

		// setupButtons runs first because it may clear showAdFreeButton, which the visibility
		// check below depends on.
		setupButtons()
		// Acts only in RunNormally. A locked wallpaper opens UnlockDialog, whose success callback
		// stores the unlock for picIndex.
		setupImageButton(binding.previewTopBar.showPreviewSet) {
			// Taps in any state other than RunNormally are ignored, so the button does nothing
			// while the preview loads; the unlock callback stores false for picIndex so the lock
			// stays cleared next time.
			when (currentState) {
				ScreenState.RunNormally -> {
					if (isLocked) {
						UnlockDialog().show(hostActivity, this@ShowPreviewFragment) {
							runOnUiThreadSafely {
								isLocked = false
								settings.lockedWallpapers.setValue(false, picIndex)
								MessagePopup().show(hostActivity, "Wallpaper Unlocked!", 3500L)
								binding.previewTopBar.showPreviewSet.updateImage(R.drawable.all_set)
							}
						}
					} else {
						// The GL thread handles LaunchLW on its next frame.
						currentState = ScreenState.LaunchLW
					}
				}

				else -> {
				}
			}
		}

		// Hidden until loading finishes; ActivateButtons or DisposeInstructions reveals them.
		binding.previewTopBar.showPreviewSet.visibility = View.INVISIBLE
		binding.previewTopBar.sharePreview.visibility = View.INVISIBLE
		if (showAdFreeButton) {
			binding.previewTopBar.adFreePreview.visibility = View.INVISIBLE
		}

		binding.showPreviewSettingsButtons.root
			.visibility = View.INVISIBLE

		// One button serves as Retry in NetworkError (back to Init and hidden) and as Ok in
		// ShowInstructions (moves to DisposeInstructions).
		binding.commandsButton.setListener(object : SimpleTextButton.ClickListener {
			override fun onClickStarted() {
				if (!binding.commandsButton.isRippling) {
					binding.commandsButton.startRipple()
				}
			}

			override fun onClickEnded() {
				when (currentState) {
					ScreenState.NetworkError -> {
						currentState = ScreenState.Init
						binding.commandsButton.visibility = View.GONE
					}
					ScreenState.ShowInstructions -> {
						currentState = ScreenState.DisposeInstructions
					}
					else -> {
					}
				}
			}
		})

		// Stays null if the native library fails to load, and then nothing is added to the card.
		var liveWallView: View? = null
		try {
			val view = initializeForView(PreviewRenderer(), config)
			view.layoutParams = RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT,
			)
			view.id = View.generateViewId()
			liveWallView = view
		} catch (e: SharedLibraryLoadRuntimeException) {
			e.printStackTrace()
			FirebaseCrashlytics.getInstance().recordException(e)
			settings.restartedFromSharedLibraryCrash.setValueNow(true)
			Intent(hostActivity, Begin::class.java).apply {
				flags = (
					Intent.FLAG_ACTIVITY_NEW_TASK or
						Intent.FLAG_ACTIVITY_CLEAR_TASK
					)
			}.also { hostActivity.startActivity(it) }
			Runtime.getRuntime().exit(0)
		}

		// Real metrics include system bars; API 30 and later read them from the activity's
		// display, earlier releases from the window manager's default display.
		val metrics = DisplayMetrics()
		when {
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
				hostActivity.display!!.getRealMetrics(metrics)
			}
			else -> {
				val display = this.windowManager
					.defaultDisplay
				display.getRealMetrics(metrics)
			}
		}
		val realHeight = metrics.heightPixels
		val realWidth = metrics.widthPixels

		// Example: a 2400 by 1080 display gives scale 2.222, so a card 1800 pixels tall is made
		// 810 pixels wide, matching the screen's shape.
		val scale = realHeight.toFloat() / realWidth.toFloat()

		binding.showPreviewCard.apply {
			// Posted so the card's height is measured before its width is derived from it; the GL
			// view is added only after the card is sized.
			post {
				setCornerRadius(computeCornerRadius(17f))
				layoutParams.width = (height / scale).toInt()
				setMargin(0.001f)
				background = GradientDrawable().apply {
					setColor(
						ResourcesCompat.getColor(
							resources,
							R.color.previewButtonsColor,
							null,
						),
					)
					setCornerRadius(computeCornerRadius(17f))
				}
				liveWallView?.let { addView(it) }
			}
		}
	}

	private fun setupButtons() {
		// Back discards the preview through openPreview.
		setSingleClick(binding.previewTopBar.backPreview) {
			openPreview()
		}

		// Shares plain text naming the app's store page built from the package name.
		setupImageButton(binding.previewTopBar.sharePreview) {
			val sharingIntent = Intent(
				Intent.ACTION_SEND,
			)
			sharingIntent.type = "text/plain"
			val appPackageName =
				hostActivity.applicationContext.packageName
			val shareBody =
				"https://play.google.com/store/apps/details?id=" + appPackageName
			sharingIntent.putExtra(
				Intent.EXTRA_TEXT,
				shareBody,
			)
			// Rechecked because the action runs after the ripple ends, by which time the view may
			// be gone; a missing share target shows a toast instead of crashing.
			if (isActivityAlive()) {
				try {
					startActivity(
						Intent.createChooser(
							sharingIntent,
							"Share this app with your friends...",
						),
					)
				} catch (e: Exception) {
					e.printStackTrace()
					FirebaseCrashlytics.getInstance().recordException(e)
					Toast.makeText(
						hostActivity,
						"We found no apps on your phone to handle sharing functionality!",
						Toast.LENGTH_LONG,
					).show()
				}
			}
		}

		// Only when billingState equals 3 does the ad-free button get a handler; otherwise it is
		// removed and showAdFreeButton is cleared.
		if (RemoveAdsBilling.companion.billingState == 3) {
			setupImageButton(binding.previewTopBar.adFreePreview) {
				FragmentPopup().show(hostActivity, this@ShowPreviewFragment)
			}
		} else {
			showAdFreeButton = false
			binding.previewTopBar.adFreePreview.visibility = View.GONE
		}
	}

	// Guards against a second tap while the press animation is still running
	private fun setupImageButton(button: ImageButtonView, action: () -> Unit) {
		button.setListener(object : ImageButtonView.ClickListener {
			override fun onStart() {
				if (!clickInProgress) {
					clickInProgress = true
					button.playRipple()
				}
			}

			// The action runs only when the ripple ends, then the shared flag is cleared so the
			// next press can start.
			override fun onRippleEnd() {
				action()
				clickInProgress = false
			}
		})
	}

	private fun setSingleClick(view: View, action: () -> Unit) {
		view.setOnClickListener(object : OnSingleClickListener() {
			override fun onSingleClick(v: View) {
				action()
			}
		})
	}

	/**
	 * Example with 1080 by 2400: the ratio 2.222 exceeds 2.056, so 17 gives 17 × 0.001458333 ×
	 * 2400 × (1 + 2.056 − 2.222) ≈ 49.6; at 1080 by 2160 the ratio 2.0 takes the first branch,
	 * giving about 53.6.
	 */
	private fun computeCornerRadius(radius: Float, margins: Float = 2.056f): Float {
		return if (screenHeight / screenWidth <= margins) {
			radius * 0.001458333f * screenHeight
		} else {
			radius * 0.001458333f * screenHeight * (1 + margins - (screenHeight / screenWidth))
		}
	}

	/**
	 * Called from onDestroyView on the main thread and from dispose, loadResources and LaunchLW on
	 * the GL thread; each object is nulled after disposal so a later call skips it, and an
	 * IllegalArgumentException during disposal leaves the screen through openPreview.
	 */
	private fun releaseResources() {
		val task = loadingTask
		if (task != null && task.isActive) {
			task.cancel()
		}
		try {
			batch?.dispose()
			batch = null
			atlasLoader?.dispose()
			atlasLoader = null
			loadingIndicator?.dispose()
			loadingIndicator = null
			world?.dispose()
			world = null
		} catch (e: IllegalArgumentException) {
			e.printStackTrace()
			FirebaseCrashlytics.getInstance().recordException(e)
			openPreview()
		}
	}

	/**
	 * The view is checked before posting and again when the task runs, since it can be destroyed
	 * in between; if it is gone or the block throws IllegalStateException, dismissPopups resets
	 * the load state instead.
	 */
	private fun runOnUiThreadSafely(run: () -> Unit) {
		if (view != null && isActivityAlive()) {
			try {
				runOnUiThread {
					try {
						if (view != null) {
							run()
						} else {
							dismissPopups()
						}
					} catch (e: IllegalStateException) {
						dismissPopups(e)
					}
				}
			} catch (e: NullPointerException) {
				dismissPopups(e)
			}
		}
	}

	/**
	 * Returns to Init and clears resourceRequested and AppState.isLoadingPreview, so the next
	 * frame can start loading again; an exception, if given, is printed and recorded.
	 */
	private fun dismissPopups(e: Exception? = null) {
		e?.let {
			it.printStackTrace()
			FirebaseCrashlytics.getInstance().recordException(it)
		}
		currentState = ScreenState.Init
		resourceRequested = false
		AppState.isLoadingPreview = false
	}

	private fun openRateDialog() {
		DialogRateUS().createDialog(hostActivity)
	}

	private fun createFeedbackDialog() {
		FeedbackDialog().show(hostActivity) {
		}
	}

	/**
	 * Undefined is set first so the GL thread and any finishing coroutine stop advancing the
	 * state; the running load is cancelled before navigation.
	 */
	private fun openPreview() {
		currentState = ScreenState.Undefined

		loadingTask?.cancel()
		runOnUiThreadSafely {
			launchInit()
		}
	}

	/**
	 * Calls AppState's dismissPopups, then passes the picsScreenFrag and showPreviewFrag tags to
	 * replaceFragmentRemovingOld.
	 */
	private fun launchInit() {
		AppState.Companion.dismissPopups()
		FragmentNavigator.INSTANCE.replaceFragmentRemovingOld(
			hostActivity,
			"picsScreenFrag",
			"showPreviewFrag",
		)
	}

	/**
	 * Requires both a live view and an activity that is neither finishing nor destroyed.
	 */
	private fun isActivityAlive(): Boolean {
		return view != null && !hostActivity.isFinishing && !hostActivity.isDestroyed
	}

	// Runs on the GL thread; view changes are posted to the main thread
	inner class PreviewRenderer : ApplicationAdapter() {

		private var pickerState = false

		private var powerManager: PowerManager? = null

		private var changeDetector: ChangeDetector? = null

		private var viewportWidth: Int = 0
		private var viewportHeight: Int = 0

		private var errorReported = false
		/**
		 * Throttles LiveWallpaperSetter launches to at most one per 500 ms.
		 */
		private var nextRefreshTime: Long = 0

		/**
		 * tick() supplies the time value passed to world.render in RunNormally.
		 */
		private val frameTimer = FrameTimer()
		private val connectionChecker = ConnectionChecker()

		override fun resume() {
		}

		/**
		 * powerManager is set in loadResources, so frames before it are drawn; while the screen is
		 * not interactive the GL thread sleeps 150 ms per frame instead of drawing.
		 */
		override fun render() {
			super.render()
			val isScreenOff =
				powerManager != null && !powerManager!!.isInteractive
			if (isScreenOff) {
				pickerState = true

				pauseRendering()
			} else {
				drawFrame()
			}
		}

		override fun resize(width: Int, height: Int) {
		}

		override fun pause() {
		}

		override fun dispose() {
			releaseResources()
		}

		private fun drawFrame() {
			pickerState = false

			// viewportWidth and viewportHeight stay 0 until onViewReady records the surface size.
			Gdx.gl.glViewport(
				0,
				0,
				viewportWidth,
				viewportHeight,
			)
			Gdx.gl.glClear(
				GL20.GL_COLOR_BUFFER_BIT or GL20.GL_DEPTH_BUFFER_BIT,
			)
			Gdx.gl.glClearColor(
				35 / 1000f,
				31 / 1000f,
				3 / 1000f,
				1f,
			)
			when (currentState) {
				// Posts onViewReady every frame while in Init; extra posts do nothing because
				// onViewReady acts only in Init.
				ScreenState.Init -> {
					if (view != null) {
						runOnUiThread { this.onViewReady() }
					}
				}
				ScreenState.LoadEssentials -> {
					// loadResources moves to WaitNetworkResponse at once. When AppState.isLoadingPreview is
					// set it leaves the state alone and is retried next frame.
					loadResources()
				}
				// openPreview is passed to the indicator as its callback in every loading state.
				ScreenState.WaitNetworkResponse -> {
					batch?.let { b ->
						loadingIndicator?.drawLoading(b) {
							openPreview()
						}
					}
				}
				ScreenState.WaitElaboration -> {
					batch?.let { b ->
						loadingIndicator?.drawLoading(b) {
							openPreview()
						}
					}
					atlasLoader?.let {
						// Once update() returns true and the preview is still wanted, the loader
						// goes to the world; its first callback binds the settings layers on the
						// UI thread and the second leaves through openPreview.
						if (it.update()) {
							if (currentState != ScreenState.Undefined && isActivityAlive()) {
								world!!.setLoader(
									it,
									viewportWidth,
									viewportHeight,
									{
										runOnUiThreadSafely {
											GlitterSettingsController(hostActivity, binding).bindLayers(
												picIndex,
												world!!.ensemble!!.instructions!!,
											)
										}
									},
									{
										openPreview()
									},
								)
								// Checked again after setLoader so a state of Undefined set
								// meanwhile by openPreview is not overwritten.
								if (currentState != ScreenState.Undefined) {
									currentState = ScreenState.ActivateButtons
								}
							}
						}
					}
				}
				ScreenState.ActivateButtons -> {
					batch?.let { b ->
						loadingIndicator?.drawLoading(b) {
							openPreview()
						}
					}
					// The indicator keeps drawing until the posted task moves the state on; a
					// locked picture preloads a rewarded video, and pending instructions show Ok
					// instead of the normal buttons.
					if (!actionsActivated) {
						actionsActivated = true
						runOnUiThreadSafely {
							if (isLocked) {
								RewardAdManager.getInstance(hostActivity.applicationContext).loadRewardedVideo()
							}
							if (settings.showInstructions.value) {
								currentState = ScreenState.ShowInstructions
								binding.commandsButton.setButtonText("Ok")
								binding.commandsButton.visibility = View.VISIBLE
								actionsActivated = false
							} else {
								updateSetButtonIcon()
								binding.commandsButton.visibility = View.GONE
								binding.previewTopBar.showPreviewSet.visibility = View.VISIBLE
								binding.previewTopBar.sharePreview.visibility = View.VISIBLE
								if (showAdFreeButton) {
									binding.previewTopBar.adFreePreview.visibility = View.VISIBLE
								}
								binding.showPreviewSettingsButtons.root.visibility = View.VISIBLE
								currentState = ScreenState.DisposeLoading
								actionsActivated = false
							}
							AppState.isLoadingPreview = false
						}
					}
				}
				ScreenState.DisposeLoading -> {
					// The indicator is disposed here on the GL thread rather than inside the UI
					// task.
					loadingIndicator?.dispose()
					loadingIndicator = null
					currentState = ScreenState.RunNormally
				}
				ScreenState.ShowInstructions -> {
					// handHint exists only if instructions were pending when loadResources ran;
					// updateAndDraw returning false ends them as the Ok button would.
					if (!handHint!!.updateAndDraw(batch!!)) {
						currentState = ScreenState.DisposeInstructions
					}
				}
				// The state changes only inside the posted task, so this branch may repeat for
				// several frames; its disposals are null-checked and the preference is cleared so
				// later previews skip the instructions.
				ScreenState.DisposeInstructions -> {
					handHint?.dispose()
					handHint = null

					loadingIndicator?.dispose()
					loadingIndicator = null

					settings.showInstructions.value =
						false

					runOnUiThreadSafely {
						binding.commandsButton.visibility = View.GONE
						binding.previewTopBar.showPreviewSet.visibility = View.VISIBLE
						binding.previewTopBar.sharePreview.visibility = View.VISIBLE
						binding.showPreviewSettingsButtons.root.visibility = View.VISIBLE
						if (showAdFreeButton) {
							binding.previewTopBar.adFreePreview.visibility = View.VISIBLE
						}
						updateSetButtonIcon()
						currentState = ScreenState.RunNormally
					}
				}
				ScreenState.NetworkError -> {
					// Draws the no-internet message each frame until Retry returns to Init; a
					// failure here leaves through openPreview.
					try {
						batch!!.begin()
						loadingIndicator!!.drawNoInternet(batch!!)
						batch!!.end()
					} catch (exception: Exception) {
						exception.printStackTrace()
						FirebaseCrashlytics.getInstance().recordException(exception)
						openPreview()
					}
				}
				ScreenState.RunNormally -> {
					// A rebuild request or a detected change restarts from Init; with a rebuild
					// but no change this frame is still drawn.
					if (world!!.needsRebuild) {
						currentState = ScreenState.Init
					}
					if (changeDetector!!.hasChanged()) {
						currentState = ScreenState.Init
					} else {

						try {
							// Both connectionChecker callbacks restart loading from Init.
							connectionChecker.check(
								viewportHeight,
								viewportWidth,
								{
									currentState = ScreenState.Init
								},
							) {
								currentState = ScreenState.Init
							}

							val realScrollTime = frameTimer.tick()
							batch!!.begin()
							world!!.render(batch!!, realScrollTime)
							batch!!.end()
							world!!.update()
						} catch (e: Exception) {
							e.printStackTrace()
							FirebaseCrashlytics.getInstance().recordException(e)
							openPreview()
						}
					}
				}
				ScreenState.LaunchLW -> {
					// Set first so this branch runs once; the GL objects are released, the choice
					// is stored, interactedInside lets the rate bar show next time, and the launch
					// is posted to the UI thread.
					currentState = ScreenState.LwLaunched
					releaseResources()
					settings.itemId.value = picIndex
					AppState.selectedItems[1] = true
					ServerData.interactedInside.v = true
					EventBus.post("showRateBar")
					runOnUiThreadSafely {
						if (SystemClock.uptimeMillis() > nextRefreshTime) {
							LiveWallpaperSetter(hostActivity).launch()
							nextRefreshTime = SystemClock.uptimeMillis() + 500
						}
					}
				}
				else -> {
				}
			}
		}

		private fun pauseRendering() {
			// Blocks the GL thread for 150 ms so a dark screen is not redrawn at full rate.
			pickerState = true
			try {
				Thread.sleep(150)
			} catch (e: InterruptedException) {
				e.printStackTrace()
			}
		}

		private fun onViewReady() {
			try {
				// Runs on the UI thread and needs a non-zero surface height; it records the
				// viewport, hides the buttons and moves to LoadEssentials.
				if (view != null && Gdx.graphics.height != 0) {
					if (currentState == ScreenState.Init) {
						viewportHeight = Gdx.graphics.height
						viewportWidth = Gdx.graphics.width
						binding.previewTopBar.showPreviewSet.visibility =
							View.INVISIBLE
						binding.previewTopBar.sharePreview.visibility =
							View.INVISIBLE
						binding.showPreviewSettingsButtons.root.visibility =
							View.INVISIBLE
						if (showAdFreeButton) {
							binding.previewTopBar.adFreePreview.visibility =
								View.INVISIBLE
						}
						currentState = ScreenState.LoadEssentials
					}
				}
			} catch (e: IllegalStateException) {
				// Reports only the first IllegalStateException for this renderer.
				if (!errorReported) {
					errorReported = true
					e.printStackTrace()
					FirebaseCrashlytics.getInstance().recordException(e)
				}
			}
		}

		private fun loadResources() {
			AppState.Companion.let {
				// AppState.isLoadingPreview blocks a second load; it is cleared in
				// ActivateButtons, on failures, by dismissPopups and in onDestroyView.
				if (!AppState.isLoadingPreview) {
					try {
						if (Gdx.graphics.height != 0 && isActivityAlive()) {

							AppState.isLoadingPreview = true
							AppState.setPhotoState(Gdx.graphics.height)
							AppState.selectedItems[0] = false
							resourceRequested = false
							(
								hostActivity.getSystemService(
									Context.POWER_SERVICE,
								) as PowerManager
								)
								.also { pM ->
									powerManager = pM
								}

							// Advanced before the allocations so later frames do not enter
							// loadResources again.
							currentState = ScreenState.WaitNetworkResponse

							// Old objects are released before new ones are made, which also
							// cancels any earlier loadingTask.
							releaseResources()
							batch = SpriteBatch()
							changeDetector = ChangeDetector(hostActivity)
							try {
								loadingIndicator =
									LoadingIndicator(
										1f *
											viewportWidth,
										1f *
											viewportHeight,
									)

								// handHint is created only while instructions are pending,
								// matching its use in ShowInstructions.
								if (settings.showInstructions.value) {
									handHint = HandHintAnimation(
										1f * viewportWidth,
										1f * viewportHeight,
									)
								}
								world = World(
									hostActivity,
									previewMode,
								)
							} catch (e: Exception) {
								e.printStackTrace()
								FirebaseCrashlytics.getInstance().recordException(e)
								openPreview()
								return
							}

							// In previewing mode the world loads the picture with no file;
							// otherwise GlidePictureLoader fetches a file and hands it to
							// handleLoadingFinished, or calls handleLoadingFailure.
							if (AppState.previewing) {
								loadingTask =
									CoroutineScope(Dispatchers.Default).launch {
										world!!.loadPicture(
											picIndex,
											null,
											previewMode,
											viewportWidth,
											viewportHeight,
										)
										atlasLoader = AtlasLoader(
											hostActivity,
											world!!.ensemble!!,
											3,
											viewportWidth >= viewportHeight,
										) {
											openPreview()
										}
										// Moves forward only from WaitNetworkResponse, so an
										// Undefined set by openPreview is kept.
										if (currentState == ScreenState.WaitNetworkResponse) {
											currentState = ScreenState.WaitElaboration
										}
									}
							} else {
								GlidePictureLoader.INSTANCE.loadPicture(
									hostActivity,
									picIndex,
									1,
									viewportWidth >= viewportHeight,
									{},
									{ resource: File -> handleLoadingFinished(resource) },
									{},
								) {
									handleLoadingFailure()
								}
							}
						} else {
							// A zero surface height or a dead activity leaves through openPreview.
							openPreview()
						}
					} catch (e: Exception) {
						e.printStackTrace()
						FirebaseCrashlytics.getInstance().recordException(e)
						openPreview()
					}
				}
			}
		}

		private fun handleLoadingFinished(resource: File) {
			// world is checked before, inside and after the load because releaseResources
			// on another thread can null it at any time.
			if (world == null) {
				openPreview()
				FirebaseCrashlytics.getInstance().recordException(
					Throwable("Launcher is null on ShowPreview. Pos 1"),
				)
			} else if (!resourceRequested) {
				// Set before starting the coroutine, so a repeated callback for the same request
				// starts no second load.
				resourceRequested = true
				loadingTask = CoroutineScope(Dispatchers.Default).launch {
					if (world == null) {
						AppState.isLoadingPreview = false
						openPreview()
						FirebaseCrashlytics.getInstance().recordException(
							Throwable("Launcher is null on ShowPreview. Pos 2"),
						)
						return@launch
					}
					world!!.loadPicture(
						picIndex,
						resource,
						previewMode,
						viewportWidth,
						viewportHeight,
					)
					if (world == null) {
						AppState.isLoadingPreview = false
						openPreview()
						FirebaseCrashlytics.getInstance().recordException(
							Throwable("Launcher is null on ShowPreview. Pos 3"),
						)
					} else if (world!!.ensemble != null) {
						try {
							atlasLoader = AtlasLoader(
								hostActivity,
								world!!.ensemble!!,
								1,
								viewportWidth >= viewportHeight,
							) {
								openPreview()
							}
							if (currentState == ScreenState.WaitNetworkResponse) {
								currentState = ScreenState.WaitElaboration
							}
						} catch (e: NullPointerException) {
							e.printStackTrace()
							FirebaseCrashlytics.getInstance().recordException(e)
							openPreview()
						}
					} else {
						// An empty ensemble deletes the file; the first time, openPreview retries
						// with dataRetried set, and a second time the screen shows Retry in
						// NetworkError.
						resource.delete()
						if (!AppState.dataRetried) {
							FirebaseCrashlytics.getInstance().recordException(
								Throwable("Data is null first time on ShowPreview"),
							)
							AppState.isLoadingPreview = false
							AppState.dataRetried = true
							openPreview()
						} else {
							FirebaseCrashlytics.getInstance().recordException(
								Throwable("Data is null multiple times on ShowPreview"),
							)
							AppState.isLoadingPreview = false
							currentState = ScreenState.NetworkError
							runOnUiThreadSafely {
								binding.commandsButton.setButtonText("Retry")
								binding.commandsButton.visibility = View.VISIBLE
							}
						}
					}
				}
			}
		}

		/**
		 * Clears the loading flag so Retry can start a new load, then shows the Retry button.
		 */
		private fun handleLoadingFailure() {
			AppState.isLoadingPreview = false
			currentState = ScreenState.NetworkError
			runOnUiThreadSafely {
				binding.commandsButton.setButtonText("Retry")
				binding.commandsButton.visibility = View.VISIBLE
			}
		}
	}
}
