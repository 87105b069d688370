package valsaVio.activities

import android.content.Intent
import android.os.Bundle
import android.os.Looper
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
import java.net.ServerSocket
import java.time.Duration

/** Starts Begin as the launcher does and runs the main looper through the start-up flow. */
object Launch {
    /** Process-wide state a fresh start has: first screen tag, no popups, new singletons. */
    fun freshProcess() {
        FragmentNavigator.INSTANCE.currentFragmentTag = "splashScreen"
        FragmentNavigator.INSTANCE.isNavigating = false
        AppState.popupWindows.clear()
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
        val info = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.name) as Class<Begin>
        return Robolectric.buildActivity(type, launcher.setClassName(info.packageName, info.name)).setup()
    }

    /** Idles the main looper, 50 ms of clock a turn, until the condition holds (10 s of real time at most). */
    fun runUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    /** The tags of the screens the activity creates from now on, in order. */
    fun created(activity: Begin): List<String> = mutableListOf<String>().also { tags ->
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentCreated(fm: FragmentManager, f: Fragment, state: Bundle?) {
                tags += f.tag!!
            }
        }, false)
    }

    fun shows(activity: Begin, tag: String): Boolean =
        FragmentNavigator.INSTANCE.currentFragmentTag == tag &&
            activity.supportFragmentManager.findFragmentByTag(tag)?.isResumed == true
}
