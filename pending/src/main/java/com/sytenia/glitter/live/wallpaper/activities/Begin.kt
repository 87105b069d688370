/*
 * Hosts the app's fragment screens and picks which one to show at launch. onCreate sets up the
 * shared managers and then calls screensLogic, which chooses a wait screen, restores the current
 * screen or starts the startup loop in buildScreen. That loop is a coroutine that checks mState
 * every 50 ms: a purchase leads to the wait screen, and otherwise a consent check and an ad load
 * each get up to 3 seconds before the main screen. Consent and ad callbacks only set mState, and
 * the next tick acts on it. onConfigurationChanged runs screensLogic again once the container is
 * laid out, and onDestroy releases the shared managers.
 */
package com.sytenia.glitter.live.wallpaper.activities

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.ViewTreeObserver
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.Job

import prompt.StartupPrompt

import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.sytenia.glitter.live.wallpaper.R
import com.sytenia.glitter.live.wallpaper.server.ServerData
import com.sytenia.glitter.live.wallpaper.utilities.AdManager
import com.sytenia.glitter.live.wallpaper.utilities.AppSettings
import com.sytenia.glitter.live.wallpaper.utilities.BillingManager
import com.sytenia.glitter.live.wallpaper.utilities.InterruptionHandler
import com.sytenia.glitter.live.wallpaper.utilities.ScreenReceiver
import com.sytenia.glitter.live.wallpaper.utilities.SettingsStore

import compat.ContextSetup

import support.ActivitySetup
import support.ScreenNavigator
import support.StartupCheck

import services.LifecycleHook
import services.ServiceHub

class Begin : AppCompatActivity(R.layout.activity_holder), AndroidFragmentApplication.Callbacks {
    /**
     * Below API 28 the AppTheme_WithActionBar style is applied over the base theme with force set,
     * so its attributes replace matching ones.
     */
    override fun getTheme(): Resources.Theme {
        val result = super.getTheme()
        if (Build.VERSION.SDK_INT < 28) {
            result.applyStyle(R.style.AppTheme_WithActionBar, true)
        }
        return result
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        // Runs after super.attachBaseContext, so the activity already has its base context when
        // install receives it.
        ContextSetup.install(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Resources are released first, and the screen choice is redone only after the fragment
        // container has been laid out and is shown.
        AppSettings.releaseResources()

        onInitialized(findViewById(R.id.fragment_container_view)) {
            screensLogic()
        }
    }

    private var settings: SettingsStore? = null
    private var mReceiver: ScreenReceiver? = null
    private var interruptions: InterruptionHandler? = null
    /**
     * Each state id is taken from nextStateId in declaration order, so this counter must be
     * declared first: stInit is 0, stShowConsentScreen 1, and so on up to stAppPurchased at 8.
     */
    private var nextStateId: Int = 0
    private val stInit: Int = nextStateId++
    private val stShowConsentScreen: Int = nextStateId++
    private val stCheckConsentOnServer: Int = nextStateId++
    private val stWaitConsentResponse: Int = nextStateId++
    private val stWaitConsentServerCheck: Int = nextStateId++
    private val stLoadAdOnMainScreen: Int = nextStateId++
    private val stWaitForAd: Int = nextStateId++
    private val stShowMainScreen: Int = nextStateId++
    private val stAppPurchased: Int = nextStateId++
    private var mState: Int = stInit
    /**
     * Uptime deadline in milliseconds, shared by the two timed wait states.
     */
    private var waitTime = 0L
    private var onBackPressedCallback: OnBackPressedCallback? = null
    /**
     * Kept so that screensLogic does not start a second startup loop while one is still running.
     */
    private var startupJob: Job? = null

    /**
     * Does nothing when the embedded libGDX fragment asks to exit.
     */
    override fun exit() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppSettings.setLaunchTime(System.currentTimeMillis())
        ServerData.initialise(applicationContext)
        BillingManager.obtain(applicationContext).attach(this)
        settings = SettingsStore.obtain(applicationContext)
        interruptions = InterruptionHandler(this)
        mReceiver = ScreenReceiver(this)
        // Must follow the assignment of settings, because screensLogic dereferences it with !!.
        screensLogic()
        ServiceHub.obtain(applicationContext)
        LifecycleHook(this)
        ActivitySetup.configure(this)
        // Add a callback for back button logic
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The callback is created enabled, so back presses go only to InterruptionHandler
                // and not to the default back handling.
                interruptions?.onBackPressed()
            }
        }
        onBackPressedDispatcher.addCallback(this, callback)
        // Stored so that onDestroy can detach it from the dispatcher.
        onBackPressedCallback = callback
    }

    override fun onDestroy() {
        // The destroyed flag is set before anything is released, and onResume clears it again.
        AppSettings.setDestroyed(true)
        mReceiver?.unregister()
        AppSettings.releaseResources()
        val adManager = AdManager.obtain(applicationContext)
        adManager.destroy()
        onBackPressedCallback?.remove()
        val billingManager = BillingManager.obtain(applicationContext)
        billingManager.release()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        AppSettings.isForeground = false
    }

    override fun onResume() {
        super.onResume()
        AppSettings.setDestroyed(false)
        AppSettings.isForeground = true
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        interruptions?.onWindowFocusChanged(hasFocus)
    }

    private fun screensLogic() {
        // Checks are made in order: the pending wait flag, which is cleared so it acts once, then
        // a pending task, then a splash screen that needs the startup loop, and otherwise a
        // rebuild of the current screen.
        if (settings!!.pendingWaitScreen().get()) {
            settings!!.pendingWaitScreen().set(false)
            runOnUiThread {
                ScreenNavigator.showScreen(this@Begin, "waitScreenFrag")
                // The startup prompt is shown over the wait screen only when StartupCheck reports
                // it is not satisfied.
                if (!StartupCheck().isSatisfied(this@Begin)) StartupPrompt().show(this@Begin)
            }
        } else if (AppSettings.pendingTask() != null) {
            ScreenNavigator.showScreen(this, "waitScreenFrag")
        } else if (ScreenNavigator.currentScreen() == "splashScreen") {
            // The test is true when no job exists or the previous job has finished or been
            // cancelled, so a completed loop is started again.
            if (startupJob?.isActive != true) buildScreen()
        } else {
            // Remove all fragments
            supportFragmentManager.fragments.run {
                if (isNotEmpty()) {
                    supportFragmentManager.beginTransaction().run {
                        forEach { fragment ->
                            remove(fragment)
                        }
                        // commitNow removes the fragments at once, so restoreScreen runs against
                        // an empty fragment manager.
                        commitNow()
                    }
                }
            }
            ScreenNavigator.restoreScreen(this, ScreenNavigator.currentScreen())
        }
    }

    private fun buildScreen(initState: Int = stInit) {
        supportFragmentManager.fragments.run {
            if (isNotEmpty()) {
                supportFragmentManager.beginTransaction().run {
                    forEach { fragment ->
                        remove(fragment)
                    }
                    commit()
                }
            }
        }
        // launchWhenCreated suspends the loop while the lifecycle is below CREATED, and
        // lifecycleScope cancels it when the activity is destroyed.
        startupJob = lifecycleScope.launchWhenCreated {
            settings = SettingsStore.obtain(applicationContext)
            val consent = ConsentHelper(this@Begin)
            mState = initState
            // Each pass handles one state and then waits 50 ms, so a state set by a callback is
            // acted on at the next tick.
            while (isActive) {
                when (mState) {
                    stInit -> {
                        // A purchase wins over consent, so a buyer never sees the consent flow or
                        // an ad.
                        mState = when {
                            BillingManager.isAppPurchased() -> {
                                stAppPurchased
                            }

                            consent.isConsentCheckNeeded() -> {
                                stCheckConsentOnServer
                            }

                            else -> {
                                stLoadAdOnMainScreen
                            }
                        }
                    }

                    stCheckConsentOnServer -> {
                        // The deadline is 3 seconds ahead: with uptime at 10000 it becomes 13000,
                        // and if the server has not answered by then the wait state moves on to
                        // the consent screen.
                        waitTime = SystemClock.uptimeMillis() + 3 * 1000
                        mState = stWaitConsentServerCheck
                        // Splash screen display while checking consent on the server
                        ScreenNavigator.showScreen(this@Begin, "splashScreen")
                        // Both callbacks act only while the state is still waiting, so a reply
                        // arriving after the timeout cannot override the state already chosen.
                        consent.checkOnServer(
                            {
                                // Show consent dialog
                                if (mState == stWaitConsentServerCheck) mState = stShowConsentScreen
                            },
                            {
                                // No need for consent dialog. Load the ad and show main screen
                                if (mState == stWaitConsentServerCheck) mState = stLoadAdOnMainScreen
                            })
                    }

                    stWaitConsentServerCheck -> {
                        if (SystemClock.uptimeMillis() > waitTime) mState = stShowConsentScreen
                    }

                    stShowConsentScreen -> {
                        // Show the consent screen
                        ScreenNavigator.showScreen(this@Begin, "consentScreen")
                        mState = stWaitConsentResponse
                    }

                    stWaitConsentResponse -> {
                        // Wait for user response on the consent screen
                        val newValue = settings!!.consentStatus().get()
                        // Any value other than the default counts as a user answer, whichever
                        // option was picked.
                        if (newValue != settings!!.defaultConsentStatus()) {
                            mState = stLoadAdOnMainScreen
                        }
                    }

                    stLoadAdOnMainScreen -> {
                        // Do not display the splash screen twice
                        if (supportFragmentManager.findFragmentByTag("splashScreen") == null)
                            ScreenNavigator.showScreen(this@Begin, "splashScreen")
                        // Start a new ad loader
                        waitTime = SystemClock.uptimeMillis() + 3 * 1000
                        mState = stWaitForAd
                        val adManager = AdManager.obtain(applicationContext)
                        // Only the third argument advances the state, and it has an effect only
                        // while the loop is still waiting for the ad.
                        adManager.loadAndShow(
                            this@Begin,
                            null, {
                                if (mState == stWaitForAd) mState = stShowMainScreen
                            })
                    }

                    stWaitForAd -> {
                        // Give up waiting for the ad once the time has expired
                        if (SystemClock.uptimeMillis() > waitTime) mState = stShowMainScreen
                    }

                    stShowMainScreen -> {
                        // Show the main screen
                        ScreenNavigator.showScreen(this@Begin, "mainScreenFrag")
                        // cancel() cancels this coroutine's scope, so isActive turns false and the
                        // delay below throws a cancellation, ending the loop.
                        cancel()
                    }

                    stAppPurchased -> {
                        ScreenNavigator.showScreen(this@Begin, "waitScreenFrag")
                        cancel()
                    }
                }
                delay(50)
            }
        }
    }

    private fun onInitialized(view: View, callback: () -> Unit) {
        // The listener removes itself the first time the view is shown, so the callback runs once.
        // Layouts that happen while the view is hidden leave it registered.
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (view.isShown) {
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    callback()
                }
            }
        })
    }
}
