package valsaVio.activities

import ads.RemoveAdsBilling
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import app.session.AppState
import app.session.FragmentNavigator
import app.session.SharedPrefs
import com.android.billingclient.api.StandInStore
import com.sytenia.glitter.live.wallpaper.R
import dialogs.AboutDialog
import dialogs.MessagePopup
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import valsaVio.customs.ImageButtonView
import valsaVio.server.ServerData
import valsaVio.customs.SimpleTextButton

/** The start-up flow of the launcher activity, back and focus handling, on the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class BeginTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by start, so end can pause, stop and destroy whatever activity the test started.
     */
    private var controller: ActivityController<Begin>? = null

    @Before
    fun freshStart() {
        Launch.freshProcess()
        System.setProperty("glitter.contentServer", Launch.noServer())
        // no content server answers: ServerData ends with no data
        ServerData.jsonStatus = ServerData.St.WaitingNewData
        ServerData.initialise(app, true)
        // Waits for both the NoData status and the server life response, so no test starts while
        // ServerData is still asking.
        Launch.runUntil { ServerData.jsonStatus == ServerData.St.NoData && ServerData.serverLifeResponseReady() }
    }

    @After
    fun end() {
        controller?.pause()?.stop()?.destroy()
        System.clearProperty("glitter.contentServer")
        System.clearProperty("ump.geography")
        SharedPrefs.forget()
    }

    /**
     * Launch.begin runs the activity up to resumed, and its controller is kept for end.
     */
    private fun start(): Begin = Launch.begin().also { controller = it }.get()

    private fun back(begin: Begin) {
        begin.onBackPressedDispatcher.onBackPressed()
        Launch.runUntil { true }
    }

    @Test
    fun firstStartShowsTheBannerOnTheMainScreen() {
        val begin = start()
        Launch.runUntil { Launch.shows(begin, "mainScreenFrag") }
        val main = begin.supportFragmentManager.findFragmentByTag("mainScreenFrag")!!.requireView()
        // One child in the ad container is the banner shown on first start.
        assertEquals(1, main.findViewById<LinearLayout>(R.id.adContainer)!!.childCount)
    }

    @Test
    fun aPurchaseSendsTheStartToTheWaitScreen() {
        // Bought before the activity starts, so the first start already meets the purchase.
        StandInStore.buy(app, "remove_ads")
        var begin = start()
        // Records only the fragments created after this call.
        var created = Launch.created(begin)
        Launch.runUntil { "waitScreenFrag" in created }
        assertTrue(RemoveAdsBilling.companion.isUnlocked)

        // the next start knows the purchase: no splash, consent or ad
        controller!!.pause().stop().destroy()
        // Resets the singletons, RemoveAdsBilling's among them, so the second start cannot reuse
        // the first start's state.
        Launch.freshProcess()
        begin = start()
        created = Launch.created(begin)
        Launch.runUntil { created.isNotEmpty() }
        assertEquals("waitScreenFrag", created[0])
    }

    @Test
    fun withoutConsentTheConsentDialogAsksAgain() {
        // Set for this test only; end clears it.
        System.setProperty("ump.geography", "EEA")
        val begin = start()
        Launch.runUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(Launch.shows(begin, "splashScreen"))

        // Calls the button's listener directly instead of sending a touch.
        dialog.findViewById<SimpleTextButton>(R.id.grantConsent)!!.listener.onClickEnded()
        // Waits until a different dialog is the latest. That dialog must be showing and the first
        // one closed, still over the splash screen.
        Launch.runUntil { ShadowDialog.getLatestDialog() !== dialog }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(dialog.isShowing)
        assertTrue(Launch.shows(begin, "splashScreen"))
    }

    @Test
    fun mainScreenButtonsOpenAboutThePurchaseOfferAndTheWaitScreen() {
        val begin = start()
        // Also waits for billingState to reach 3 before any button is pressed.
        Launch.runUntil { Launch.shows(begin, "mainScreenFrag") && RemoveAdsBilling.companion.billingState == 3 }
        val main = begin.supportFragmentManager.findFragmentByTag("mainScreenFrag")!!.requireView()
        fun press(id: Int) = main.findViewById<ImageButtonView>(id)!!.listener.onRippleEnd()

        press(R.id.infoMain)
        // single() also checks that exactly one popup is open, and dismissPopups empties the list
        // before the next press.
        assertTrue(AppState.popupWindows.single().contentView.findViewById<View>(R.id.withdrawConsent) != null)
        AppState.Companion.dismissPopups()
        press(R.id.adFreeMain)
        assertTrue(AppState.popupWindows.single().contentView.findViewById<View>(R.id.unlockPresent) != null)
        AppState.Companion.dismissPopups()
        press(R.id.button) // no data: the wait screen
        Launch.runUntil { FragmentNavigator.INSTANCE.currentFragmentTag != "mainScreenFrag" }
    }

    @Test
    fun withoutInternetTheWaitScreenShowsRetryWhichWaitsAgain() {
        val begin = start()
        val created = Launch.created(begin)
        Launch.runUntil { Launch.shows(begin, "mainScreenFrag") }
        // Opened through the navigator. With no server reachable, it goes on to noInternetFrag.
        FragmentNavigator.INSTANCE.addFragment(begin, "waitScreenFrag")
        Launch.runUntil { Launch.shows(begin, "noInternetFrag") }
        val noInternet = begin.supportFragmentManager.findFragmentByTag("noInternetFrag")!!.requireView()
        noInternet.findViewById<SimpleTextButton>(R.id.noInternetRetryButton)!!.listener.onClickEnded()
        // The retry makes a second wait screen, counted since before the main screen showed.
        Launch.runUntil { created.count { it == "waitScreenFrag" } == 2 }
    }

    @Test
    fun backClosesTheTopPopupFirstThenLeavesFromTheMainScreen() {
        val begin = start()
        Launch.runUntil { Launch.shows(begin, "mainScreenFrag") }
        AboutDialog().show(begin)
        MessagePopup().show(begin, "on top")
        // Both popups are in AppState.popupWindows in the order shown, with the message on top.
        val (about, top) = AppState.popupWindows.toList()

        back(begin)
        assertFalse(top.isShowing)
        // The first back takes the top popup out of the list as well as closing it.
        assertEquals(listOf(about), AppState.popupWindows)
        back(begin)
        assertFalse(about.isShowing)
        assertFalse(begin.isFinishing)
        back(begin)
        assertTrue(begin.isFinishing)
        // The third back finishes the activity from the main screen, and the recorded tag is then
        // splashScreen.
        assertEquals("splashScreen", FragmentNavigator.INSTANCE.currentFragmentTag)
    }

    @Test
    fun aMessageClosedByATouchOutsideLeavesBackToThePopupBelow() {
        val begin = start()
        Launch.runUntil { Launch.shows(begin, "mainScreenFrag") }
        AboutDialog().show(begin)
        MessagePopup().show(begin, "on top")
        val (about, top) = AppState.popupWindows.toList()

        // An ACTION_OUTSIDE event at 0,0 on the top popup's root, the way a touch beyond its
        // window arrives.
        top.contentView.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0f, 0f, 0))
        assertFalse(top.isShowing)
        // This back reaches the About popup, so the outside touch also took the message out of
        // popupWindows.
        back(begin)
        assertFalse(about.isShowing)
        assertTrue(AppState.popupWindows.isEmpty())
    }

    @Test
    fun backFromTheWaitScreenGoesToTheMainScreen() {
        val begin = start()
        Launch.runUntil { Launch.shows(begin, "mainScreenFrag") }
        FragmentNavigator.INSTANCE.addFragment(begin, "waitScreenFrag")
        Launch.runUntil { FragmentNavigator.INSTANCE.currentFragmentTag != "mainScreenFrag" }
        back(begin)
        Launch.runUntil { Launch.shows(begin, "mainScreenFrag") }
    }

    @Test
    fun focusLossOnThePreviewSwapsItForLimbo() {
        val begin = start()
        Launch.runUntil { Launch.shows(begin, "mainScreenFrag") }
        // Set by hand, since no preview fragment is made here.
        FragmentNavigator.INSTANCE.currentFragmentTag = "showPreviewFrag" // as the preview records itself
        MessagePopup().show(begin, "popup")
        AppState.setInstructionsShown(true)

        begin.onWindowFocusChanged(false)
        // The limbo screen must reach resumed while the navigator still reports showPreviewFrag.
        Launch.runUntil { begin.supportFragmentManager.findFragmentByTag("limboFrag")?.isResumed == true }
        assertTrue(FragmentNavigator.INSTANCE.isNavigating)
        assertTrue(AppState.popupWindows.isEmpty())
        assertFalse(AppState.isInstructionsShown())
        assertEquals("showPreviewFrag", FragmentNavigator.INSTANCE.currentFragmentTag)
    }
}
