package dialogs

import ads.RemoveAdsBilling
import android.app.WallpaperManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import app.pics.ShowPreviewFragment
import app.session.AppPrefs
import app.session.AppState
import app.session.FragmentNavigator
import app.session.GlidePictureLoader
import app.session.SharedPrefs
import com.android.billingclient.api.StandInStore
import com.sytenia.glitter.live.wallpaper.R
import contentserver.ContentServer
import gdxstub.GlStandIn
import android.widget.TextView
import com.badlogic.gdx.ApplicationListener
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Before
import org.robolectric.android.controller.ActivityController
import valsaVio.activities.Begin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import valsaVio.activities.Launch
import valsaVio.customs.GenericView
import valsaVio.customs.ImageButtonView
import valsaVio.customs.Views
import valsaVio.server.ServerData
import java.io.File
import java.nio.file.Path
import java.time.Duration

/** A locked wallpaper's unlock popup: "go pro" leads to the purchase, which unlocks it; a watched ad's message closes itself. */
@RunWith(RobolectricTestRunner::class)
class UnlockPurchaseTest {
    /**
     * Port 0 takes any free port. setUp passes server.port to the app through the content-server
     * property.
     */
    private val server = ContentServer(0, Path.of("stubs/contentserver/data"))

    @After
    fun end() {
        // controller is lateinit, so this teardown relies on setUp having assigned it.
        controller.pause().stop().destroy()
        server.stop()
        System.clearProperty("glitter.contentServer")
        SharedPrefs.forget()
    }

    /**
     * Draws the button before and after the tap, then idles the main looper, so that work the tap
     * posts has run by the time this returns.
     */
    private fun press(button: View) {
        Views.draw(button, 1)
        Views.tap(button, button.width / 2f, button.height / 2f)
        Views.draw(button, 20)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private lateinit var controller: ActivityController<Begin>
    private lateinit var activity: Begin
    private lateinit var preview: ShowPreviewFragment
    private lateinit var listener: ApplicationListener
    private lateinit var set: ImageButtonView

    /**
     * One render of the preview's listener followed by 16 ms of main-looper time, about one frame.
     */
    private fun frame() {
        listener.render()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
    }

    /** Opens the locked wallpaper 2001 as a catalog card does (see app/pics/ShowPreviewTest), runs it, and opens its unlock popup. */
    @Before
    fun openLockedPreviewsUnlockPopup() {
        Launch.freshProcess()
        System.setProperty("glitter.contentServer", "http://127.0.0.1:${server.port}")
        ServerData.jsonStatus = ServerData.St.WaitingNewData
        ServerData.initialise(RuntimeEnvironment.getApplication(), true)
        // This server has data, so the wait is for NewData and picture 2001 can be fetched.
        Launch.runUntil { ServerData.jsonStatus == ServerData.St.NewData }
        controller = Launch.begin()
        activity = controller.get()
        Launch.runUntil { Launch.shows(activity, "mainScreenFrag") && RemoveAdsBilling.companion.billingState == 3 }
        AppPrefs.getInstance(activity).showInstructions.value = false
        var downloaded: File? = null
        // Fetches picture 2001 first. Only the file callback is used, and setUp waits until it
        // hands over the file.
        GlidePictureLoader.INSTANCE.loadPicture(activity, 2001, 1, null, {}, { file: File -> downloaded = file }, {}, {})
        Launch.runUntil { downloaded != null }
        AppState.setLastSyncTime(SystemClock.uptimeMillis() + 1500)
        AppState.setTimeoutMs(2001)
        FragmentNavigator.INSTANCE.replaceFragmentDetachingOld(activity, "showPreviewFrag", "mainScreenFrag")
        Launch.runUntil { Launch.shows(activity, "showPreviewFrag") }
        preview = activity.supportFragmentManager.findFragmentByTag("showPreviewFrag") as ShowPreviewFragment
        GlStandIn.install(activity, 1080, 1920)
        listener = preview.applicationListener
        GlStandIn.run(listener, 0)
        set = preview.requireView().findViewById<ImageButtonView>(R.id.showPreviewSet)!!
        // Renders frames until the set button is visible, failing after 20 s of real time. Two
        // more frames run before the icon is checked.
        val end = System.currentTimeMillis() + 20_000
        while (set.visibility != View.VISIBLE) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            frame()
        }
        repeat(2) { frame() }
        assertEquals(R.drawable.all_set_locked, set.imageRes)
        press(set)
        frame()
        // Lays the popup's content out at 900 x 900 so its buttons have a size, since press() taps
        // at their centres.
        Views.layoutAndDraw(AppState.popupWindows.last().contentView, 900, 900)
    }

    @Test
    fun goProThenAPurchaseUnlocksThePreviewedWallpaper() {
        // Go pro opens the purchase offer, which becomes the last popup.
        press(AppState.popupWindows.last().contentView.findViewById<View>(R.id.goPro)!!)
        val purchase = AppState.popupWindows.last().contentView.findViewById<GenericView>(R.id.unlockPresent)!!
        purchase.clickListener.onClickEnded(false) // the store's flow: nobody pays here
        StandInStore.buy(activity, "remove_ads") // the user pays in the store
        Launch.runUntil { RemoveAdsBilling.companion.isUnlocked }
        // Idling the main looper lets the unlock reach the preview's views before they are read.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(R.drawable.all_set, set.imageRes)
        assertEquals(View.GONE, preview.requireView().findViewById<View>(R.id.adFreePreview)!!.visibility)
        // With the popups dismissed and the wallpaper unlocked, pressing set starts the
        // live-wallpaper change activity instead of the unlock popup.
        AppState.Companion.dismissPopups()
        press(set)
        frame()
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun aWatchedAdsUnlockMessageGoesAwayByItself() {
        press(AppState.popupWindows.last().contentView.findViewById<View>(R.id.watchAd)!!)
        shadowOf(Looper.getMainLooper()).idle()
        val message = AppState.popupWindows.last()
        assertEquals("Wallpaper Unlocked!", message.contentView.findViewById<TextView>(R.id.messageText)!!.text.toString())
        assertTrue(message.isShowing)
        // After 3.6 s on the main looper the message must have closed itself and left
        // AppState.popupWindows empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600))
        assertFalse(message.isShowing)
        assertTrue(AppState.popupWindows.isEmpty())
    }
}
