/*
 * Sets up shared helpers once a startup runner finishes, then decides which fragment to show. On a
 * fresh start, a coroutine polls an integer state every 50 ms: consent check, then ad loading with
 * a 3-second limit, then the main screen, or straight to the wait screen when ads were removed.
 * When the screen is rebuilt later, screensLogic either replays that flow, shows the wait screen
 * after a recorded crash restart, or re-adds the navigator's current fragment. Lifecycle callbacks
 * toggle flags on the popup orchestrator and release the receiver, banner and billing connection
 * on destroy.
 */
package valsaVio.activities

import android.annotation.SuppressLint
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
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.sytenia.glitter.live.wallpaper.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import valsaVio.server.ServerData
import ads.ConsentGate
import ads.RemoveAdsBilling
import ads.RewardAdManager
import app.anr.AppContextWrapper as AnrMonitor
import app.session.AppPrefs
import app.session.FragmentNavigator
import app.session.AppState as PopupOrchestrator
import app.session.ScreenNavigator
import dialogs.DialogHelper
import helpers.ActivityHelper
import helpers.PermissionChecker
import helpers.ReceiverRegistration
import helpers.StartupRunner
import locale.LocaleHelper

/*
 Activity that hosts the app screens as fragments.
 A small state machine runs on start: consent request -> ad -> main screen
 (or the wait screen when the app was purchased).
 */
class Begin : AppCompatActivity(R.layout.screen_holder), AndroidFragmentApplication.Callbacks {
    /**
     * Assigned in the startup callback of onCreate and again inside buildScreen; screensLogic
     * reads it, so it must not run before the first assignment.
     */
    lateinit var settings: AppPrefs

    /**
     * Stays null until the startup callback runs, so back presses and focus changes reach it
     * through safe calls and do nothing before then.
     */
    var interruptions: ScreenNavigator? = null
    private var mReceiver: ReceiverRegistration? = null
    private var onBackPressedCallback: OnBackPressedCallback? = null
    /**
     * Null until startup has finished; onConfigurationChanged uses that to ignore changes that
     * arrive earlier.
     */
    private var lastOrientation: Int? = null
    /**
     * Deadline in uptime milliseconds after which the ad wait gives up.
     */
    private var waitTime = 0L

    //states
    private var stateBase = 0
    /**
     * States are numbered in declaration order by post-incrementing stateBase: stInit is 0 and
     * stShowMainScreen is 4. The last one, stAppPurchased, reads stateBase without incrementing
     * and gets 5.
     */
    private val stInit: Int = stateBase++
    private val stWaitConsentResponse: Int = stateBase++
    private val stLoadAdOnMainScreen: Int = stateBase++
    private val stWaitForAd: Int = stateBase++
    private val stShowMainScreen: Int = stateBase++
    private val stAppPurchased: Int = stateBase
    /**
     * Written both by the polling loop and by the consent and ad callbacks; the loop rereads it on
     * every tick.
     */
    private var mState: Int = stInit
    private var stateJob: Job? = null



    /**
     * Clears every attached fragment, then restarts the polling loop at the given state.
     */
    private fun buildScreen(state: Int = stInit) { //will check first terms agreement
        val existingFragments = supportFragmentManager.fragments
        if (existingFragments.isNotEmpty()) {
            val transaction = supportFragmentManager.beginTransaction()
            existingFragments.forEach { transaction.remove(it) }
            transaction.commit()
        }

        // Cancelling the previous loop first prevents two loops from adding fragments at the same
        // time.
        stateJob?.cancel()
        stateJob = lifecycleScope.launch {
            settings = AppPrefs.getInstance(applicationContext)

            val viewModel: ConsentGate = ConsentGate(this@Begin)
            // waits to terms agreement
            mState = state

            // the states are polled every 50 ms until the coroutine is cancelled
            while (isActive) {
                if (mState == stInit) {
                    // The purchase check comes first, so an unlocked app skips both the consent
                    // request and the ad.
                    if (RemoveAdsBilling.companion.isUnlocked())
                        mState = stAppPurchased // no ads or terms agreement dialog
                        // will be shown
                    else if (viewModel.hasUserConsent()) {
                        settings.showPersonalizedAd.setValue(true)
                        mState = stLoadAdOnMainScreen
                    } else {
                        // The error callback (consent error or timeout) records that the ad is
                        // non-personalized; if consent is already present on a later check, the ad
                        // is personalized instead.
                        viewModel.requestConsent(reGainConsent = { mState = stInit }) {
                            settings.showPersonalizedAd.setValue(false)
                            mState = stLoadAdOnMainScreen
                        }
                        // The splash stays visible while the consent request is pending; the
                        // reGainConsent callback resets to stInit, so the next tick runs the
                        // checks again.
                        FragmentNavigator.INSTANCE.addFragment(this@Begin, "splashScreen")
                        mState = stWaitConsentResponse
                    }
                } else if (mState == stWaitConsentResponse) {
                    // Only granted consent advances from here; the error callback passed to
                    // requestConsent moves the state on by itself.
                    if (viewModel.hasUserConsent()) {
                        mState = stLoadAdOnMainScreen
                    }
                } else if (mState == stLoadAdOnMainScreen) {
                    // When consent was already present at stInit, no splash was added yet, so it
                    // is added here; the check avoids adding it twice.
                    if (supportFragmentManager.findFragmentByTag("splashScreen") == null) {
                        FragmentNavigator.INSTANCE.addFragment(this@Begin, "splashScreen")
                    }
                    // Example: uptime 10000 gives a deadline of 13000, and stWaitForAd advances on
                    // the first tick after 13000 unless the banner callback fires sooner.
                    waitTime = SystemClock.uptimeMillis() + 3000
                    mState = stWaitForAd

                    // The callback only advances while still waiting, so a callback arriving after
                    // the timeout or after a rebuild leaves the state alone.
                    RewardAdManager.getInstance(applicationContext).requestBanner(this@Begin, null) {
                        if (mState == stWaitForAd) {
                            mState = stShowMainScreen
                        }
                    }

                } else if (mState == stWaitForAd) {
                    if (SystemClock.uptimeMillis() > waitTime) {
                        mState = stShowMainScreen
                    }
                } else if (mState == stShowMainScreen) {
                    // cancel() cancels this coroutine, so the following delay throws and the loop
                    // ends; the fragment is added once.
                    FragmentNavigator.INSTANCE.addFragment(this@Begin, "mainScreenFrag")
                    cancel()
                } else if (mState == stAppPurchased) {
                    FragmentNavigator.INSTANCE.addFragment(this@Begin, "waitScreenFrag")
                    cancel()
                }

                delay(50)
            }
        }
    }

    /**
     * Runs the operation once, after a layout pass in which the view is actually shown; the
     * listener removes itself first, so later layouts do not repeat it.
     */
    private fun onInitialized(anyWidget: View, operation: () -> Unit) {

        val observer = anyWidget.viewTreeObserver
        observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (anyWidget.isShown) {
                    anyWidget.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    operation.invoke()
                }
            }
        })

    }
    private fun screensLogic(){

            // After a recorded crash restart, the flag is cleared and the ad flow is skipped. The
            // wait screen is shown, plus a dialog when the permission check fails.
            if (settings.restartedFromSharedLibraryCrash.value) {
                settings.restartedFromSharedLibraryCrash.setValueNow(false)
                runOnUiThread { //no wait for ads
                    FragmentNavigator.INSTANCE.addFragment(this, "waitScreenFrag")
                    if (!PermissionChecker().check(this)) {
                        val dialog = DialogHelper()
                        dialog.show(this)
                    }
                }

            }
            else if (FragmentNavigator.INSTANCE.currentFragmentTag == "splashScreen") {
                // A splash that is still current means the startup flow never finished, so it
                // restarts from stInit.
                buildScreen()
            } else {
                val existingFragments = supportFragmentManager.fragments
                if (existingFragments.isNotEmpty()) {
                    val transaction = supportFragmentManager.beginTransaction()
                    existingFragments.forEach { transaction.remove(it) }
                    // Allowing state loss lets this run even after the activity state was saved,
                    // without throwing.
                    transaction.commitAllowingStateLoss()
                }
                // Re-adds whatever fragment tag the navigator last recorded.
                ScreenNavigatorHolder.navigateToCurrent(this)
            }
    }

    override fun attachBaseContext(baseContext: Context) {
        super.attachBaseContext(baseContext)
        // Locale wrapping is applied after the base context is attached.
        LocaleHelper.attach(this)
    }

    override fun getTheme(): Resources.Theme {
        val theme = super.getTheme()
        // On API levels below 28, the action bar style is layered over the base theme with force
        // enabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) //older versions get the theme with an action bar
            theme.applyStyle(R.style.AppTheme_WithActionBar, true)
        return theme
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val newOrientation = resources.configuration.orientation

        // lastOrientation is null only until startup has finished, so a change before then only
        // records the orientation; the inner null test is then always false.
        if (lastOrientation != null) { //is returning
            if (lastOrientation == null || lastOrientation != newOrientation) { //avoid initial call

                // Popups are dismissed before the rebuild. screensLogic is deferred until the
                // fragment container is shown in the new layout.
                PopupOrchestrator.Companion.dismissPopups()
                val anyElementOnScreen = findViewById<View>(R.id.fragment_container_view)
                onInitialized(anyElementOnScreen!!) { screensLogic() }
            }
        }
        lastOrientation = newOrientation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Server data is initialised synchronously, before the startup runner starts.
        ServerData.initialise(applicationContext)
        StartupRunner().start {

            // Everything after the runner completes is posted to the UI thread, since it touches
            // views, fragments and the back dispatcher.
            runOnUiThread {
                PopupOrchestrator.setLastAdTime(System.currentTimeMillis())
                //initialize tools that will be used during all the application lifecycle

                RemoveAdsBilling.companion.getInstance(applicationContext).attachActivity(this)

                //prefs manager to access the stored values
                settings = AppPrefs.getInstance(applicationContext)
                // Setting this enables onConfigurationChanged to react from now on.
                lastOrientation = resources.configuration.orientation
                interruptions = ScreenNavigator(this)
                mReceiver = ReceiverRegistration(this)
                screensLogic()
                AnrMonitor.getInstance(applicationContext)
                ActivityHelper.attach(this)
                // The callback is enabled from the start and sends every back press to
                // interruptions instead of the default back handling.
                onBackPressedCallback = object : OnBackPressedCallback(true) {
                    @SuppressLint("MissingSuperCall")
                    override fun handleOnBackPressed() {
                        interruptions?.onBack()
                    }
                }

                onBackPressedDispatcher.
                addCallback(this, onBackPressedCallback!!)
            }
        }
    }


    /**
     * This callback from AndroidFragmentApplication.Callbacks is left empty.
     */
    override fun exit() {}

    override fun onDestroy() {
        // Limbo is set before teardown; onResume clears it again.
        PopupOrchestrator.setLimboActive(true)
        mReceiver?.unregister()
        PopupOrchestrator.Companion.dismissPopups()
        // Banner and billing are only touched if they were initialised, so destroying the activity
        // does not create them.
        if (RewardAdManager.isInitialized)
            RewardAdManager.getInstance(applicationContext).destroyBanner()

        onBackPressedCallback?.remove()

        if (RemoveAdsBilling.companion.isInitialized) {
            RemoveAdsBilling.companion.getInstance(applicationContext).endConnection()
        }

        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Cleared while paused and set again in onResume, so it is true only between resume and
        // pause.
        PopupOrchestrator.premiumEnabled = false
    }

    override fun onResume() {
        super.onResume()
        PopupOrchestrator.setLimboActive(false)
        PopupOrchestrator.premiumEnabled = true
    }



    override fun onWindowFocusChanged(hasFocus: Boolean) {

        super.onWindowFocusChanged(hasFocus)
        // Focus changes are forwarded once the navigator exists.
        interruptions?.onFocusChanged(hasFocus)
    }

    private object ScreenNavigatorHolder {
        /**
         * Re-adds the navigator's current fragment tag to the given activity.
         */
        fun navigateToCurrent(activity: Begin) {
            FragmentNavigator.INSTANCE.addFragment(activity, FragmentNavigator.INSTANCE.currentFragmentTag)
        }
    }
}
