/*
 * Shows a preview of one wallpaper inside a card shaped like the display, rendered with libGDX,
 * where the user can unlock, share or apply it. onCreate reads the picture's id, type and name
 * from the launching intent and works out whether it is locked. initPreview then wires the buttons
 * and inserts the libGDX view into the card. The inner renderer runs a frame-driven state machine
 * whose integer state is also changed by the UI thread and by loading callbacks: it waits for a
 * surface size, loads assets and the picture, may play an intro overlay, then draws the picture
 * with its glitter effect each frame. The main button moves that machine forward, and the finish
 * state stores the selection in PreferenceStore and then either broadcasts to the running
 * wallpaper or opens a prompt.
 */
package com.sytenia.glitter.live.wallpaper.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.os.SystemClock
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.res.ResourcesCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
import com.sytenia.glitter.live.wallpaper.R
import valsaVio.customs.CardConstraintLayout
import com.sytenia.glitter.live.wallpaper.customs.GenericView
import com.sytenia.glitter.live.wallpaper.customs.IconWithText
import com.sytenia.glitter.live.wallpaper.decoders.BitmapDecoder
import com.sytenia.glitter.live.wallpaper.decoders.DecodedImage
import com.sytenia.glitter.live.wallpaper.decoders.GlitterEffect
import com.sytenia.glitter.live.wallpaper.dialogs.PurchaseDialog
import com.sytenia.glitter.live.wallpaper.dialogs.UnlockDialog
import com.sytenia.glitter.live.wallpaper.effects.EffectOverlay
import com.sytenia.glitter.live.wallpaper.effects.MotionEffect
import com.sytenia.glitter.live.wallpaper.utilities.AdManager
import com.sytenia.glitter.live.wallpaper.utilities.AngleHolder
import com.sytenia.glitter.live.wallpaper.utilities.AppPrefs
import com.sytenia.glitter.live.wallpaper.utilities.MutableFloat
import com.sytenia.glitter.live.wallpaper.utilities.OrientationSensor
import com.sytenia.glitter.live.wallpaper.utilities.PreferenceStore
import com.sytenia.glitter.live.wallpaper.utilities.PromptLauncher
import com.sytenia.glitter.live.wallpaper.utilities.SafeClickListener
import com.sytenia.glitter.live.wallpaper.wallengine.ParticleRenderer
import com.sytenia.glitter.live.wallpaper.wallengine.PatchedAndroidApplication
import com.sytenia.glitter.live.wallpaper.wallengine.WallEngineController
import com.google.firebase.crashlytics.FirebaseCrashlytics
import me.drakeet.support.toast.ToastCompat
import java.io.File

class ShowPreview : PatchedAndroidApplication() {
    /**
     * Copy of locked, taken once in onCreate. Later unlocks change only locked, so this value
     * alone picks the result code when the screen closes.
     */
    private var unlocked = false
    /**
     * Set by the first initPreview call. A second call closes the activity instead of building the
     * preview twice.
     */
    private var started = false
    /**
     * Guards the posted layout block in initPreview. If that block runs a second time, it finishes
     * the activity rather than adding the GL view again.
     */
    private var layoutReady = false
    private lateinit var appContext: Context
    private var screenWidth = 0f
    private var screenHeight = 0f
    private var renderer: WallpaperRenderer? = null
    private lateinit var settings: PreferenceStore
    private lateinit var unlockDialog: UnlockDialog
    private lateinit var purchaseDialog: PurchaseDialog
    /**
     * True while the Unlock path is required: a premium wallpaper whose stored lockedW flag is
     * true while the shop mode is not unlock-all. The unlock and purchase callbacks clear it, and
     * it decides both the button label and whether the button opens UnlockDialog or applies the
     * wallpaper.
     */
    private var locked = false
    private lateinit var sideClicks: SideClicks
    /**
     * picId, picType and picName keep these defaults when the intent carries no extras.
     */
    private var picId = 0
    private var picType = "basic"
    private var picName = ""
    /**
     * Recomputed in onCreate from picType. It also decides whether the title shows its icon.
     */
    private var premium = true

    @Volatile
    private var loading = false
    /**
     * Hands out consecutive ints to the state constants below in declaration order: stateWaitSize
     * 0, stateSetup 1, stateRender 2, stateFxCheck 3, stateFxStop 4, stateLoop 5, stateFinish 6,
     * stateIdle 7, stateDraw 8. States are only compared with ==, so the numbers only need to be
     * distinct.
     */
    private var stateCounter = 0
    private val stateWaitSize = stateCounter++
    private val stateSetup = stateCounter++
    private val stateRender = stateCounter++
    private val stateFxCheck = stateCounter++
    private val stateFxStop = stateCounter++
    private val stateLoop = stateCounter++
    private val stateFinish = stateCounter++
    private val stateIdle = stateCounter++
    private val stateDraw = stateCounter++
    private var state = stateWaitSize

    /**
     * Below Android 9 the no-action-bar style is applied onto the theme every time it is fetched.
     * On newer versions the inherited theme is returned unchanged.
     */
    override fun getTheme(): Resources.Theme {
        val theme = super.getTheme()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) theme.applyStyle(
            R.style.AppTheme_WithNoActionBar, true
        )
        return theme
    }

    override fun onBackPressed() {
        // RESULT_OK when the wallpaper was not locked at open time, RESULT_CANCELED when it was,
        // whether or not it was unlocked on this screen. The close button in setupButtons follows
        // the same rule.
        if (!unlocked) setResult(Activity.RESULT_OK) else setResult(Activity.RESULT_CANCELED)
        AppPrefs.onCloseScreen(this, true)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_preview)
        val p = AppPrefs.Companion
        // Cleared on entry. onPause can report leaving the app again through AppPrefs.onLeaveApp.
        p.leftApp = false

        appContext = applicationContext
        settings = PreferenceStore.getInstance(appContext)
        val bb = intent.extras
        // Without extras, finish() only schedules the close. The rest of onCreate still runs with
        // picId 0, type basic and name empty, so nothing here dereferences missing extras.
        if (bb != null) {
            picId = bb.getInt("picID", 0)
            picType = bb.getString("picType", "basic")
            picName = bb.getString("name", "Wallpaper")
            // Publishes the open picture as an (id, type, name) triple in AppPrefs for other
            // screens.
            p.currentPicture = Triple(picId, picType, picName)
        } else {
            finish()
        }
        premium = "premium" == picType
        if (premium) {
            // The lockedW flag defaults to true, so a premium id with no stored flag starts locked
            // until the shop mode or an unlock says otherwise. Basic wallpapers are never locked.
            locked = settings.getFlag("lockedW", picId, true)
            if (locked) {
                // owners of the full unlock see every wallpaper unlocked
                if (settings.shopMode.get() == settings.modeUnlockAll) {
                    locked = false
                }
            }
        } else {
            locked = false
        }
        unlocked = locked
        // Tags crash reports with the picture and the stored open count, so a failure during
        // loading can be tied to the wallpaper that caused it.
        FirebaseCrashlytics.getInstance().setCustomKey(
            "ShowPreview",
            "PicType: " + picType + ", PicId: " + picId + ", nrOpen: " + settings
                .openCount.get()
        )
        // initPreview must run after settings, picType, picName and locked are set, because the
        // buttons, the title and the wallpaper key are built from them.
        initPreview()
        p.openingPreview = false
    }

    override fun onDestroy() {
        // Dialogs are lateinit and created only when the user opens them. The isInitialized checks
        // avoid touching an unassigned property when the screen closes without a dialog ever
        // shown.
        if (this::unlockDialog.isInitialized) unlockDialog.dismiss()
        if (this::purchaseDialog.isInitialized) purchaseDialog.dismiss()
        // Clears the shared loading flag, so the next preview's start() is not skipped by its
        // previewLoading guard when this one closed mid-load.
        AppPrefs.previewLoading = false
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        val pL = PreferenceStore.Companion
        // Opening the share chooser pauses this activity. The flag is consumed once here so that
        // pause is not treated as leaving the app.
        if (pL.shareOpened) {
            pL.shareOpened = false
        } else if (!pL.purchaseOpened && !pL.rateOpened && !pL.settingsOpened && !this.isChangingConfigurations) {
            AppPrefs.onLeaveApp(this)
        }
    }

    override fun onResume() {
        // After stateFinish the renderer sits in stateIdle with its resources released. Returning
        // to this screen resets it to stateWaitSize, so the next frame rebuilds the whole preview.
        overridePendingTransition(0, 0)
        if (state == stateIdle) state = stateWaitSize
        super.onResume()
    }

    /**
     * True once the activity is closing or gone. Async loading callbacks check it before touching
     * views or resources.
     */
    private val isGone: Boolean
        get() = isFinishing || isDestroyed

    /**
     * Touches a view, so every caller invokes it on the UI thread: click handlers, showControls,
     * or blocks passed to runOnUiThread.
     */
    private fun refreshButtonText() {
        if (locked) findViewById<GenericView>(R.id.showPreviewSet).setButtonText("Unlock") else findViewById<GenericView>(
            R.id.showPreviewSet
        ).setButtonText("Preview & Set")
    }

    private fun setClickAction(target: View, action: () -> Unit) {
        // Wraps each action in SafeClickListener, so all buttons share the same click handling
        // through onSafeClick.
        target.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                action()
            }
        })
    }

    // Scales a size with the screen height; screens taller than the ratio limit get a smaller value
    private fun computeScale(customScale: Float, widthDegrees: Float = 2.056f): Float {
        // Grows linearly with screen height up to an aspect limit and shrinks beyond it. For a
        // 1080x1920 screen (ratio 1.78), computeScale(5f) = 5 × 0.001458333 × 1920 = 14.0. For
        // 1080x2400 (ratio 2.22, above 2.056) it becomes 5 × 0.001458333 × 2400 × (1 + 2.056 −
        // 2.222) ≈ 17.5 × 0.834 ≈ 14.6.
        val screenAspectRatio = screenHeight / screenWidth
        return if (screenAspectRatio <= widthDegrees) customScale * 0.001458333f * screenHeight else customScale * 0.001458333f * screenHeight * (1 + widthDegrees - screenAspectRatio)
    }

    private fun initPreview() {
        // Only the first call builds the preview. A repeated call closes the activity.
        if (started) finish()
        else {
            started = true
            screenHeight = resources.displayMetrics.heightPixels.toFloat()
            screenWidth = resources.displayMetrics.widthPixels.toFloat()
            val cfg = AndroidApplicationConfiguration()
            // Accelerometer and gyroscope are enabled for libGDX so orientation and motion input
            // are available while the preview renders.
            cfg.useAccelerometer = true
            cfg.useGyroscope = true
            setupButtons()
            findViewById<IconWithText>(R.id.showPreviewTitle).setShowIcon(premium)
            findViewById<IconWithText>(R.id.showPreviewTitle).setText(picName)
            findViewById<IconWithText>(R.id.showPreviewTitle).setTextSize(0.8f)
            // Builds the same key scheme that start() uses for picKey: premium id 3 gives 2003,
            // basic id 3 gives 1003, and any other type gives 0.
            var wallType = 0
            if ("premium" == picType) wallType = picId + 2000
            else if ("basic" == picType) wallType = picId + 1000

            sideClicks = SideClicks(this)
            sideClicks.setWallpaperKey(wallType)
            // The main button's meaning depends on the current state. In stateDraw it is Retry and
            // restarts loading. In stateFxCheck it is Ok and stops the intro overlay. In stateLoop
            // it unlocks a locked wallpaper or moves to stateFinish to apply it. In other states a
            // click does nothing.
            findViewById<GenericView>(R.id.showPreviewSet).setOnStateListener(object : GenericView.OnStateListener {
                override fun onStateReset() {
                    findViewById<GenericView>(R.id.showPreviewSet).setStateOn(false)
                }

                override fun onStateClick(on: Boolean) {
                    if (state == stateDraw) state = stateWaitSize
                    else if (state == stateFxCheck) {
                        state = stateFxStop
                        refreshButtonText()
                    } else if (state == stateLoop) {
                        // UnlockDialog takes three callbacks. The first two store the lockedW flag
                        // as false and relabel the button on the UI thread, and the second also
                        // shows a centred toast. The third only clears locked in memory, relabels
                        // the button and hides the ad-free button.
                        if (locked) {
                            unlockDialog = UnlockDialog()
                            unlockDialog.show(this@ShowPreview, {
                                runOnUiThread {
                                    locked = false
                                    settings.putFlag("lockedW", picId, false)
                                    findViewById<GenericView>(R.id.showPreviewSet).setButtonText("Preview & Set")
                                }
                            }, {
                                runOnUiThread {
                                    locked = false
                                    settings.putFlag("lockedW", picId, false)
                                    val t = ToastCompat.makeText(
                                        applicationContext,
                                        "Wallpaper Unlocked!",
                                        Toast.LENGTH_LONG
                                    )
                                    t.setGravity(Gravity.CENTER, 0, 0)
                                    t.show()
                                    findViewById<GenericView>(R.id.showPreviewSet).setButtonText("Preview & Set")
                                }
                            }, {
                                locked = false
                                findViewById<GenericView>(R.id.showPreviewSet).setButtonText("Preview & Set")
                                val btnPurch = findViewById<AppCompatImageButton>(R.id.adFreePreview)
                                btnPurch.visibility = View.GONE
                            })
                        } else state = stateFinish
                    }
                }
            })
            // The main button and side buttons stay hidden until start() has loaded the picture
            // and showControls reveals them.
            findViewById<GenericView>(R.id.showPreviewSet).visibility = View.INVISIBLE
            findViewById<View>(R.id.showPreviewSideButtons).visibility = View.INVISIBLE
            renderer = WallpaperRenderer()
            // initializeForView returns the libGDX surface view that drives WallpaperRenderer. It
            // is only added to the card later, once the card's height is known.
            val backend: View = initializeForView(renderer!!, cfg)
            backend.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            // The view gets a generated id because it is created in code rather than in the
            // layout.
            backend.id = View.generateViewId()
            val metrics = DisplayMetrics()
            // Uses the real metrics, including system bars, so the card matches the aspect ratio
            // of the whole display. API 30 and later read them from the activity's display.
            if (Build.VERSION.SDK_INT >= 30) {
                display!!.getRealMetrics(metrics)
            } else
                windowManager.defaultDisplay.getRealMetrics(metrics)
            val currentDisplayRatio =
                metrics.heightPixels.toFloat() / metrics.widthPixels
            val layoutGLAH = findViewById<CardConstraintLayout>(R.id.showPreviewLayout)
            // Posted so it runs after layout, when the card's height is known. Its width is then
            // height / displayRatio, so a 1600-pixel card on a 1080x2400 display (ratio 2.222)
            // gets a width of 720. That keeps the preview shaped like the screen.
            layoutGLAH.post {
                if (!layoutReady) {
                    layoutReady = true
                    layoutGLAH.setCornerRadius(computeScale(5f))
                    layoutGLAH.layoutParams.width = (layoutGLAH.height / currentDisplayRatio).toInt()
                    val background = GradientDrawable()
                    background.setColor(ResourcesCompat.getColor(layoutGLAH.resources, R.color.brightColor, null))
                    background.cornerRadius = computeScale(7f)
                    layoutGLAH.background = background
                    layoutGLAH.addView(backend)
                    layoutGLAH.requestLayout()
                } else {
                    // A repeated run of this posted block means the view was already added, and
                    // the activity closes instead.
                    finish()
                }
            }
        }
    }

    private fun setupButtons() {
        var btnClose = findViewById<AppCompatImageButton>(R.id.backPreview)
        // Same result code rule as onBackPressed, then the close is reported to AppPrefs before
        // finishing.
        setClickAction(btnClose) {
            if (!unlocked) setResult(Activity.RESULT_OK) else setResult(Activity.RESULT_CANCELED)
            AppPrefs.onCloseScreen(this, true)
            finish()
        }
        btnClose = findViewById(R.id.sharePreview)
        // btnClose is reused for each button. This one opens a share chooser with a text link to
        // the app's store page.
        setClickAction(btnClose) {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + applicationContext.packageName
            )
            sendIntent.type = "text/plain"
            // The chooser is started only while the activity is alive. shareOpened is set only
            // after a successful start, so onPause ignores that one pause.
            if (!isFinishing && !isDestroyed) {
                try {
                    startActivity(
                        Intent.createChooser(
                            sendIntent,
                            "Share this app with your friends..."
                        )
                    )
                    PreferenceStore.shareOpened = true
                } catch (e: Exception) {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                    ToastCompat.makeText(
                        this,
                        "We found no apps on your phone to handle sharing functionality!",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
        val mShopMode = settings.shopMode.get()
        // Shop modes that already remove ads, or that unlock everything, hide the ad-free button.
        // In free mode it opens PurchaseDialog, whose success callback unlocks the preview in
        // memory and hides the button. Any other mode leaves the button with no click action set
        // here.
        if (mShopMode == settings.modeNoAds || mShopMode == settings.modeSubscription || mShopMode == settings.modeUnlockAll) {
            btnClose = findViewById(R.id.adFreePreview)
            btnClose.visibility = View.GONE
        } else if (mShopMode == settings.modeFree) {
            btnClose = findViewById(R.id.adFreePreview)
            setClickAction(btnClose) {
                purchaseDialog = PurchaseDialog()
                purchaseDialog.show(
                    this@ShowPreview
                ) {
                    locked = false
                    findViewById<GenericView>(R.id.showPreviewSet).setButtonText("Preview & Set")
                    val btnPurch = findViewById<AppCompatImageButton>(R.id.adFreePreview)
                    btnPurch.visibility = View.GONE
                }
            }
        }
    }

    /**
     * libGDX listener that draws the preview on the GL thread. Each render() call advances the
     * activity's state machine, and it owns all GL resources, which release() frees before every
     * reload and on dispose.
     */
    inner class WallpaperRenderer : ApplicationAdapter() {
        private lateinit var orientation: OrientationSensor
        private var width = 0
        private var height = 0
        private var batch: SpriteBatch? = null
        private var sprite: Sprite? = null
        private var decodedImage: DecodedImage? = null
        private var overlay: EffectOverlay? = null
        /**
         * Chooses which PowerManager query detects a screen that is off. It is set in start() from
         * the API level.
         */
        private var interactiveCheck = false
        private var screenOff = false
        private var powerManager: PowerManager? = null
        private var assets: AssetManager? = null
        private var effect: GlitterEffect? = null
        private var engine: WallEngineController? = null
        private lateinit var motion: MotionEffect
        private var wallEngineEnabled = false
        private var picKey = 0
        /**
         * Rotation speed stored for picKey. It drives how fast the effect turns and decides
         * isStatic.
         */
        private var tilt = 0f
        private var atlas: TextureAtlas? = null
        private var particles: ParticleRenderer? = null
        private val angle: AngleHolder = AngleHolder()
        private val mutableFloat: MutableFloat = MutableFloat()
        /**
         * True when tilt is non-zero, as set in start(). Together with hasMotion it picks one of
         * three drawing branches in stateLoop.
         */
        private var isStatic = true
        /**
         * Mirrors the parallax setting. When false, the sprite is drawn at scale 1 and no
         * MotionEffect is created unless isStatic is true.
         */
        private var hasMotion = true
        /**
         * Empty on purpose: the surface size is read from Gdx.graphics in stateWaitSize, and the
         * loop checks for size changes through mutableFloat.checkSize.
         */
        override fun resize(width: Int, height: Int) {}
        override fun pause() {}
        override fun resume() {}
        override fun dispose() {
            release()
        }

        /**
         * Disposes GL-backed objects (batch, sprite texture, asset manager, engine, overlay,
         * atlas) and drops the rest. start() calls it before allocating anew, and stateFinish and
         * dispose call it to free everything.
         */
        private fun release() {
            batch?.dispose()
            batch = null
            sprite?.texture?.dispose()
            sprite = null
            assets?.dispose()
            assets = null
            engine?.release()
            engine = null
            overlay?.dispose()
            overlay = null
            particles = null
            effect = null
            decodedImage = null
            atlas?.dispose()
            atlas = null
        }

        /**
         * Marks the screen off and sleeps 150 ms on the render thread, which caps frames at about
         * six per second while nothing is visible.
         */
        private fun sleepFrame() {
            screenOff = true
            try {
                Thread.sleep(150)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }

        override fun render() {
            super.render()
            // True only when a PowerManager exists and reports the screen off. Before start() sets
            // powerManager, the expression is null, which compares as false, so frames are drawn.
            screenOff =
                powerManager?.run { if (interactiveCheck) isInteractive.not() else isScreenOn.not() } == true
            if (screenOff) sleepFrame()
            else drawFrame()
        }

        private fun drawFrame() {
            screenOff = false
            // Viewport uses the size captured in stateWaitSize. It stays 0x0 until a non-zero
            // surface height has been seen.
            Gdx.gl.glViewport(0, 0, width, height)
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT or GL20.GL_DEPTH_BUFFER_BIT)
            Gdx.gl.glClearColor(1f, 1f, 1f, 1f)
            // Waits until libGDX reports a real surface height, then copies the size and moves to
            // setup on the next frame.
            if (state == stateWaitSize) {
                if (Gdx.graphics.height != 0) {
                    height = Gdx.graphics.height
                    width = Gdx.graphics.width
                    state = stateSetup
                }
            } else if (state == stateSetup) {
                // Hides the controls on the UI thread, then start() loads everything and switches
                // to stateRender or closes the activity.
                runOnUiThread {
                    findViewById<GenericView>(R.id.showPreviewSet)
                        .visibility = View.INVISIBLE
                    findViewById<View>(R.id.showPreviewSideButtons)
                        .visibility = View.INVISIBLE
                }
                start()
            } else if (state == stateRender) {
                // While the picture downloads or decodes, only the particle loading animation is
                // drawn.
                batch?.let {
                    particles?.drawLoading(it)
                }
            } else if (state == stateFxCheck) {
                // Draws the intro overlay until its draw reports it has finished, then stops it on
                // the next frame.
                if (!overlay!!.draw(batch!!))
                    state = stateFxStop
            } else if (state == stateFxStop) {
                // Once stopped, the intro is switched off in settings, so later previews skip it
                // and show the controls directly.
                overlay?.dispose()
                overlay = null
                settings.introEffect.set(false)
                runOnUiThread {
                    findViewById<View>(R.id.showPreviewSideButtons)
                        .visibility = View.VISIBLE
                    refreshButtonText()
                }
                state = stateLoop
            } else if (state == stateDraw) {
                // Error screen after a failed load. The Retry button sends the state back to
                // stateWaitSize, which reloads everything.
                try {
                    particles!!.drawError(batch!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                    finish()
                }
            } else if (state == stateLoop) {
                val prefsCache = PreferenceStore.Companion
                // restartPreview is raised elsewhere (including by stateFinish) and makes the next
                // loop frame rebuild the preview. It is cleared here.
                if (prefsCache.restartPreview) {
                    state = stateWaitSize
                    prefsCache.restartPreview = false
                }
                if (prefsCache.speedChanged) {
                    // A new speed only forces a rebuild when it is non-zero and isStatic was
                    // false, meaning the loaded drawing branch no longer matches the new speed.
                    tilt = settings.rotationSpeeds.get(picKey)
                    if (!isStatic && tilt != 0F) state = stateWaitSize
                }
                // Orientation changes restart from stateWaitSize, because the sprite's layout and
                // rotation are chosen in start().
                if (orientation.hasChanged()) state = stateWaitSize
                else {
                    try {
                        val layoutChange = {
                            state = stateWaitSize
                        }
                        // The same callback is passed for both outcomes, and either one restarts
                        // from stateWaitSize, so the preview is rebuilt when the surface size no
                        // longer matches height and width.
                        mutableFloat.checkSize(
                            height, width, layoutChange, layoutChange
                        )
                        // Per-frame step factor from the AngleHolder. Every rotation increment
                        // below is multiplied by it.
                        val scale = angle.step()
                        batch!!.begin()
                        // Static sprite without motion: the picture is drawn with blending off,
                        // and the effect turns by tilt × 0.18 × scale per frame. For tilt 10 and
                        // scale 1 that is 1.8 degrees, and % 360 keeps the angle within one turn.
                        if (!isStatic && !hasMotion) {
                            batch!!.disableBlending()
                            sprite!!.draw(batch)
                            batch!!.enableBlending()
                            effect!!.rotation =
                                (effect!!.rotation + tilt * 0.18f * scale) % 360
                            effect!!.draw(batch!!, 0f, 0f)
                        } else if (isStatic) {
                            // MotionEffect draws the sprite and returns a mode. Mode 0 turns the
                            // effect by velocity × tilt × scale and draws it at the motion offset.
                            // Mode 1 draws it at the offset without turning. Mode 2 turns it by
                            // 0.15 × tilt² × scale at the origin. Other values draw no effect.
                            val prxTransform = motion.draw(batch!!, sprite!!)
                            if (prxTransform == 0) {
                                effect!!.rotation =
                                    (effect!!.rotation + motion.velocity * tilt * scale) % 360
                                effect!!.draw(
                                    batch!!,
                                    motion.offsetX,
                                    motion.offsetY
                                )
                            } else if (prxTransform == 1) effect!!.draw(
                                batch!!,
                                motion.offsetX,
                                motion.offsetY
                            ) else if (prxTransform == 2) {
                                // The tilt² term grows with the square of the speed and drops its
                                // sign: tilt 4 or −4 both add 2.4 degrees per frame at scale 1.
                                effect!!.rotation =
                                    (effect!!.rotation + 0.15f * tilt * tilt * scale) % 360
                                effect!!.draw(
                                    batch!!,
                                    0f, 0f
                                )
                            }
                        } else if (!isStatic && hasMotion) {
                            // Motion without a stored speed: the sprite follows MotionEffect, and
                            // the effect turns by 0.15 × tilt² × scale at the motion offset.
                            motion.draw(batch!!, sprite!!)
                            effect!!.rotation =
                                (effect!!.rotation + 0.15f * tilt * tilt * scale) % 360
                            effect!!.draw(
                                batch!!,
                                motion.offsetX,
                                motion.offsetY
                            )
                        }
                        batch!!.end()
                        // Rebuilds the engine controller when the setting changes. Its failure
                        // callback turns the setting off and raises engineChanged again, so the
                        // next frame releases the controller and does not recreate it.
                        if (prefsCache.engineChanged) {
                            prefsCache.engineChanged = false
                            wallEngineEnabled = settings.wallEngine.get()
                            engine?.release()
                            engine = null
                            if (wallEngineEnabled) {
                                try {
                                    engine = WallEngineController(
                                        appContext, assets!!,
                                        isStatic
                                    ) {
                                        PreferenceStore.engineChanged = true
                                        wallEngineEnabled = false
                                        settings.wallEngine.set(false)
                                    }
                                } catch (e: Exception) {
                                    FirebaseCrashlytics.getInstance().recordException(e)
                                    finish()
                                    return
                                }
                            }
                        }
                        // With a rotation speed stored, the engine follows the motion velocity.
                        // Otherwise it is updated with 0.
                        if (wallEngineEnabled)
                            if (isStatic) engine!!.update(motion.velocity)
                            else engine!!.update(0f)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(e)
                        finish()
                    }
                }
            } else if (state == stateFinish) {
                // Moves to idle first, so this block runs once. It then frees the GL resources and
                // stores the chosen id and type with applyPending set for the wallpaper to pick
                // up.
                state = stateIdle
                release()
                settings.selectedId.set(picId)
                settings.selectedType.set(picType)
                settings.applyPending = true
                PreferenceStore.restartPreview = true
                runOnUiThread {
                    // A running wallpaper is told through a local broadcast to load the new
                    // selection. Otherwise PromptLauncher is shown, from this activity on the UI
                    // thread.
                    if (AppPrefs.wallpaperActive) LocalBroadcastManager.getInstance(this@ShowPreview)
                        .sendBroadcast(Intent(packageName + ".startWall"))
                    else PromptLauncher(this@ShowPreview).show()
                }
            }
        }

        private fun start() {
            val p = AppPrefs.Companion
            // previewLoading is shared through AppPrefs. While one load is in progress, further
            // calls return without doing anything, and every end of a load path clears it.
            if (!p.previewLoading) {
                try {
                    // A zero surface height or a closing activity ends the preview instead of
                    // allocating resources.
                    if (Gdx.graphics.height == 0 || isGone) finish()
                    else {
                        p.previewLoading = true
                        p.screenHeight = Gdx.graphics.height
                        loading = false
                        // interactiveCheck selects isInteractive on API 20 and later, and the
                        // older isScreenOn before that.
                        interactiveCheck = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH
                        powerManager = appContext
                            .getSystemService(Context.POWER_SERVICE) as PowerManager
                        // stateRender is set before the slow loading below, so frames show the
                        // loading animation meanwhile. release() drops anything left from a
                        // previous run before new objects are created.
                        state = stateRender
                        release()
                        assets = AssetManager()
                        batch = SpriteBatch()
                        orientation = OrientationSensor(appContext)
                        try {
                            particles =
                                ParticleRenderer(
                                    assets!!,
                                    width.toFloat(),
                                    height.toFloat()
                                )
                            if (settings.introEffect.get())
                                overlay = EffectOverlay(
                                    width,
                                    height,
                                    assets!!
                                )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            FirebaseCrashlytics.getInstance().recordException(e)
                            finish()
                            return
                        }
                        // Finds the wallpaper's position in its list, with the last matching id
                        // winning. For an unknown id, picIndex stays 0, so picKey is built from
                        // the first entry's id. An empty list throws here and the outer catch
                        // closes the screen.
                        var picIndex = 0
                        when (picType) {
                            "basic" -> for (i in 0 until settings.basicWallpapers.size)
                                if (picId == settings.basicWallpapers[i].id) picIndex = i
                            "premium" -> for (i in 0 until settings.premiumWallpapers.size)
                                if (picId == settings.premiumWallpapers[i].id) picIndex = i
                        }
                        picKey = when (picType) {
                            "premium" -> settings.premiumWallpapers[picIndex].id + 2000
                            "basic" -> settings.basicWallpapers[picIndex].id + 1000
                            else -> 0
                        }
                        hasMotion = settings.parallax.get()
                        tilt = settings.rotationSpeeds.get(picKey)
                        // A non-zero stored speed sets isStatic, which decides the drawing branch
                        // and the MotionEffect setup.
                        isStatic = tilt != 0F
                        wallEngineEnabled = settings.wallEngine.get()
                        if (wallEngineEnabled) {
                            try {
                                engine = WallEngineController(
                                    appContext, assets!!,
                                    isStatic
                                ) { wallEngineEnabled = false; settings.wallEngine.set(false) }
                            } catch (e: Exception) {
                                FirebaseCrashlytics.getInstance().recordException(e)
                                finish()
                                return
                            }
                        }
                        // With parallax, the sprite is 5% larger than the surface and centred. For
                        // a width of 1080, posX = −1080 × 0.05 × 0.5 = −27, so 54 extra pixels
                        // overhang the two edges equally.
                        var scale = 1.05f
                        var scaleH = 1.05f
                        if (!hasMotion) {
                            scale = 1f
                            scaleH = 1f
                        }
                        var posX = -width * (scale - 1f) * 0.5f
                        var posY = -height * (scaleH - 1f) * 0.5f
                        val decoder = BitmapDecoder(width, height)
                        // Without the atlas no glitter effect can be built, so the preview closes.
                        atlas = decoder.loadAtlas(appContext)
                        if (atlas == null) {
                            finish()
                            return
                        }
                        // Runs on the GL thread once decodedImage is set, because it creates the
                        // sprite texture. It builds the effect and sprite, places them, reveals
                        // the controls, and marks loading as done by entering stateLoop.
                        val loadUnlockedImg = {
                            effect = GlitterEffect(
                                appContext,
                                0.007f,
                                scale,
                                scaleH,
                                decodedImage!!,
                                atlas!!,
                                onError = { finish() }
                            )
                            sprite = decodedImage!!.createSprite()
                            val rotateSprite = { degrees: Float ->
                                sprite?.let {
                                    // On a landscape surface the bounds use height × scale by
                                    // width × scaleH, so after turning by ±90 degrees the picture
                                    // covers the surface. It is then centred: for 1920x1080 at
                                    // scale 1.05, the sprite is 1134 × 2016 and posX = 960 − 1008
                                    // = −48.
                                    it.setBounds(0f, 0f, height * scale, width * scaleH)
                                    posX = width * 0.5f - it.width * 0.5f
                                    posY = height * 0.5f - it.height * 0.5f
                                    if (isStatic || hasMotion)
                                        motion = MotionEffect(appContext, posX, posY, scale, scaleH, hasMotion)
                                    it.setOriginCenter()
                                    it.rotation = degrees
                                    it.setPosition(posX, posY)
                                }
                            }
                            val placeSprite = {
                                if (isStatic || hasMotion)
                                    motion = MotionEffect(appContext, posX, posY, scale, scaleH, hasMotion)
                                sprite!!.setBounds(
                                    posX,
                                    posY,
                                    width * scale,
                                    height * scaleH
                                )
                            }
                            // a landscape surface shows the picture turned by the chosen rotation
                            if (width >= height) {
                                // rotateLeft turns the picture by 90 degrees, rotateRight by −90,
                                // and the auto and sensor modes also by 90.
                                val rotation = settings.rotationMode
                                if (rotation == settings.rotateLeft) rotateSprite(90f)
                                else if (rotation == settings.rotateRight) rotateSprite(-90f)
                                else if (rotation == settings.rotateAuto || rotation == settings.rotateSensor) rotateSprite(90f)
                            } else {
                                placeSprite()
                            }
                            val showControls = {
                                if (locked) AdManager.getInstance(applicationContext).preload()
                                if (settings.introEffect.get()) {
                                    runOnUiThread {
                                        // With the intro enabled, the button first reads Ok, and a
                                        // click in stateFxCheck ends the overlay.
                                        findViewById<GenericView>(R.id.showPreviewSet).setButtonText("Ok")
                                        findViewById<GenericView>(R.id.showPreviewSet).visibility = View.VISIBLE
                                    }
                                    // showControls is posted to the UI thread after
                                    // loadUnlockedImg returns. This assignment normally lands
                                    // after the renderer has set stateLoop, so the intro takes
                                    // over from the loop.
                                    state = stateFxCheck
                                } else {
                                    refreshButtonText()
                                    findViewById<GenericView>(R.id.showPreviewSet).visibility = View.VISIBLE
                                    findViewById<View>(R.id.showPreviewSideButtons).visibility = View.VISIBLE
                                }
                            }
                            runOnUiThread {
                                try {
                                    // Failures while revealing the controls are reported and close
                                    // the preview.
                                    showControls()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    FirebaseCrashlytics.getInstance().recordException(e)
                                    finish()
                                }
                            }
                            state = stateLoop
                            AppPrefs.previewLoading = false
                        }
                        // Fallback URL built from the base URL setting and picKey. It is used when
                        // no URL is stored for this key, which getImageUrl signals with a single
                        // space.
                        val tag = settings.imageBaseUrl.get() + picKey
                        val name = settings.getImageUrl(
                            picKey.toString()
                        )
                        val url = if (" " != name) name else tag
                        // The stored version is used as the Glide signature, so changing it gives
                        // a new cache key and the file is fetched again.
                        val seed = settings.imageVersions.get(picKey)
                        val newPic = {
                            if (!isGone) {
                                // Requests the picture as a File, so it can be decoded off the
                                // main thread with BitmapDecoder rather than by Glide.
                                Glide.with(appContext)
                                    .y(RequestOptions().f0(8000))
                                    .l()
                                    .load(url)
                                    .signature(ObjectKey(seed))
                                    .diskCacheStrategy(DiskCacheStrategy.c)
                                    .e0(true)
                                    .into(object : CustomTarget<File>() {
                                        override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                                            // Ignores late deliveries after the activity closes,
                                            // and any further delivery once a decode has started.
                                            if (!isGone && !loading) {
                                                loading = true
                                                Thread {
                                                    // Stores the fallback URL for this key when none was
                                                    // saved, so later loads find it through getImageUrl.
                                                    if (" " == name) settings.putImageUrl(picKey.toString(), tag)
                                                    decodedImage = decoder.decodeFile(appContext, picKey, resource)
                                                    // The result is handled on the GL thread, since
                                                    // loadUnlockedImg creates textures and must not run
                                                    // on the decode thread.
                                                    Gdx.app.postRunnable {
                                                        // A file that cannot be decoded is deleted. The
                                                        // first such failure closes the preview with
                                                        // retryDownload set. A repeated failure stays open
                                                        // in stateDraw with a Retry button.
                                                        if (decodedImage == null) {
                                                            resource.delete()
                                                            val prefs = AppPrefs.Companion
                                                            if (!prefs.dataNullBefore) {
                                                                FirebaseCrashlytics.getInstance()
                                                                    .recordException(Throwable("Data is null first time"))
                                                                prefs.dataNullBefore = true
                                                                prefs.previewLoading = false
                                                                prefs.retryDownload = true
                                                                finish()
                                                            } else {
                                                                FirebaseCrashlytics.getInstance()
                                                                    .recordException(Throwable("Data is null multiple times"))
                                                                prefs.previewLoading = false
                                                                state = stateDraw
                                                                runOnUiThread {
                                                                    findViewById<GenericView>(R.id.showPreviewSet).setButtonText("Retry")
                                                                    findViewById<GenericView>(R.id.showPreviewSet).visibility = View.VISIBLE
                                                                }
                                                            }
                                                        } else if (!isGone) {
                                                            try {
                                                                // A successful decode clears retryDownload, applies
                                                                // the decoder's config to the image, then builds the
                                                                // sprite and effect.
                                                                AppPrefs.retryDownload = false
                                                                decodedImage!!.applyConfig(decoder.config)
                                                                loadUnlockedImg()
                                                            } catch (e: Exception) {
                                                                FirebaseCrashlytics.getInstance().recordException(e)
                                                                e.printStackTrace()
                                                                finish()
                                                            }
                                                        }
                                                    }
                                                }.start()
                                            }
                                        }

                                        // Shown failure path: clears the shared loading flag and
                                        // switches to the error screen with a Retry button.
                                        override fun e(errorDrawable: Drawable?) {
                                            super.e(errorDrawable)
                                            AppPrefs.previewLoading = false
                                            state = stateDraw
                                            runOnUiThread {
                                                findViewById<GenericView>(R.id.showPreviewSet).setButtonText("Retry")
                                                findViewById<GenericView>(R.id.showPreviewSet).visibility = View.VISIBLE
                                            }
                                        }

                                        override fun onLoadCleared(placeholder: Drawable?) {
                                            // Clears the shared loading flag so a later start() is
                                            // not blocked.
                                            AppPrefs.previewLoading = false
                                        }
                                    })
                            }
                        }
                        // On the first run the picture is decoded from bundled assets,
                        // synchronously on this thread, with no download.
                        if (settings.isFirstRun()) {
                            decodedImage = decoder.decodeAsset(appContext, assets!!, picKey)
                            decodedImage!!.applyConfig(decoder.config)
                            loadUnlockedImg()
                        } else {
                            newPic()
                        }
                        // Stored so the catch below can report how long ago the last load started
                        // relative to a failure.
                        settings.lastLoadTime = SystemClock.uptimeMillis()
                    }
                } catch (e: Exception) {
                    // Any failure during setup records both times, reports the exception and
                    // closes the preview.
                    FirebaseCrashlytics.getInstance()
                        .setCustomKey("LastTimeQuantities", settings.lastLoadTime.toString())
                    FirebaseCrashlytics.getInstance().setCustomKey(
                        "NowTimeQuantities",
                        SystemClock.uptimeMillis().toString()
                    )
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                    finish()
                }
            }
        }
    }
}
