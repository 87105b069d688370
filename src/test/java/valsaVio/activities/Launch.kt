/*
 * Shared steps for the Begin tests. They reset process-wide state, start the launcher activity
 * found in the manifest, and drive the main looper until a condition holds. They also send taps,
 * back keys and leave-and-return cycles as a user would. Everything runs on the test thread and
 * advances Robolectric's main looper by hand, so posted work happens only inside these calls.
 * freshProcess comes before begin, so each start meets new singletons.
 */
package valsaVio.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import ads.RemoveAdsBilling
import ads.RewardAdManager
import app.anr.AppContextWrapper
import app.session.AppState
import app.session.FragmentNavigator
import app.session.SharedPrefs
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import valsaVio.customs.Views
import valsaVio.server.ServerData
import java.net.ServerSocket
import java.time.Duration

/** Starts Begin as the launcher does and runs the main looper through the start-up flow. */
object Launch {
    /** Process-wide state a fresh start has: first screen tag, no popups, new singletons. */
    fun freshProcess() {
        FragmentNavigator.INSTANCE.currentFragmentTag = "splashScreen"
        FragmentNavigator.INSTANCE.isNavigating = false
        AppState.popupWindows.clear()
        AppState.glitterReady = false
        AppState.isLoadingPreview = false
        ServerData.cloudFlareIsAvail = null
        ServerData.myServerIsAvail = null
        SharedPrefs.forget()
        SharedPrefs.forget(RemoveAdsBilling.companion, RemoveAdsBilling::class.java)
        SharedPrefs.forget(RewardAdManager.Companion, RewardAdManager::class.java)
        SharedPrefs.forget(AppContextWrapper.Companion, AppContextWrapper::class.java)
    }

    /** A loopback address where nothing listens, so ServerData's requests fail at once. */
    fun noServer(): String = ServerSocket(0).use { "http://127.0.0.1:${it.localPort}" }

    fun begin(): ActivityController<Begin> {
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() fails unless exactly one activity answers the launcher intent.
        val info = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.name) as Class<Begin>
        // setup() takes the activity through create, start, post-create and resume until it is
        // visible.
        return Robolectric.buildActivity(type, launcher.setClassName(info.packageName, info.name)).setup()
    }

    /** Idles the main looper, 50 ms of clock a turn, until the condition holds (10 s of real time at most). */
    fun runUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // The condition is checked before each turn, so a condition that already holds costs no
        // looper time.
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // The short real sleep gives background threads time to work between turns.
            Thread.sleep(5)
        }
    }

    /** The tags of the screens the activity creates from now on, in order. */
    fun created(activity: Begin): List<String> = mutableListOf<String>().also { tags ->
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentCreated(fm: FragmentManager, f: Fragment, state: Bundle?) {
                // Registered non-recursively, so child fragments are not recorded, and every
                // fragment created must carry a tag for the !! to pass.
                tags += f.tag!!
            }
        }, false)
    }

    /**
     * A finger's tap at the view's centre, sent to its window's root as the screen sends it, after a
     * frame's time (the window lays out); the view is drawn before (custom controls take touches once
     * drawn) and for the frames after (their ripple ends, then they act).
     */
    fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        Views.draw(view, 1)
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        // Window coordinates of the view's centre: its location plus half its width and half its
        // height.
        Views.tap(view.rootView, at[0] + view.width / 2f, at[1] + view.height / 2f)
        Views.draw(view, 20)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The user leaves the app (the wallpaper chooser opens over it) and comes back two seconds later. */
    fun leaveAndComeBack(controller: ActivityController<Begin>, whileAway: () -> Unit = {}) {
        // Focus is lost between pause and stop, the order a window opening over the app gives.
        controller.pause().windowFocusChanged(false).stop()
        shadowOf(Looper.getMainLooper()).idle()
        whileAway()
        // Two seconds of looper clock pass while stopped, then restart, resume and regained focus
        // follow in that order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        controller.restart().resume().windowFocusChanged(true)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The back key pressed and released. */
    fun back(activity: Activity) {
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP))
            // Both the down and the up event go to the decor view, as a hardware key reaches the
            // window.
            activity.window.decorView.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * True only when the navigator's recorded tag and a resumed fragment with that tag agree.
     */
    fun shows(activity: Begin, tag: String): Boolean =
        FragmentNavigator.INSTANCE.currentFragmentTag == tag &&
            activity.supportFragmentManager.findFragmentByTag(tag)?.isResumed == true
}
