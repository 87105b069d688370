package dialogs

import ads.RemoveAdsBilling
import android.view.View
import app.session.AppState
import app.session.SharedPrefs
import com.android.billingclient.api.StandInStore
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import com.sytenia.glitter.live.wallpaper.R
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import valsaVio.activities.Begin
import valsaVio.activities.Launch
import valsaVio.customs.GenericView
import valsaVio.customs.ImageButtonView
import valsaVio.customs.SimpleTextButton
import valsaVio.server.ServerData
import java.security.Permission

/** The purchase flow and the dialogs the start-up screens open, from the places that open them. */
@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by start() so that end() can take down whatever activity a test launched. It stays null
     * when none was started.
     */
    private var controller: ActivityController<Begin>? = null

    @Before
    fun freshStart() {
        Launch.freshProcess()
        System.setProperty("glitter.contentServer", Launch.noServer())
        ServerData.jsonStatus = ServerData.St.WaitingNewData
        ServerData.initialise(app, true)
        Launch.runUntil { ServerData.jsonStatus == ServerData.St.NoData && ServerData.serverLifeResponseReady() }
    }

    @After
    fun end() {
        // The ?. chain skips teardown when no activity was started.
        controller?.pause()?.stop()?.destroy()
        System.clearProperty("glitter.contentServer")
        System.clearProperty("billing.service")
        SharedPrefs.forget()
    }

    private fun start(): Begin = Launch.begin().also { controller = it }.get()

    private fun mainScreen(): View {
        val begin = start()
        // Waits for the main screen fragment and for billingState 3, the same value the purchase
        // test expects back after the store flow opens without payment.
        Launch.runUntil { Launch.shows(begin, "mainScreenFrag") && RemoveAdsBilling.companion.billingState == 3 }
        return begin.supportFragmentManager.findFragmentByTag("mainScreenFrag")!!.requireView()
    }

    private fun popupWith(id: Int): View? =
        AppState.popupWindows.lastOrNull { it.isShowing }?.contentView?.findViewById(id)

    /**
     * Reads GenericView's private buttonTexts field by reflection, to see the labels a button was
     * given.
     */
    private fun texts(button: GenericView): Array<*> =
        GenericView::class.java.getDeclaredField("buttonTexts").apply { isAccessible = true }.get(button) as Array<*>

    @Test
    fun aPurchaseFromTheOfferIsAcknowledgedThankedAndUnlocksTheApp() {
        // Prices are set before the main screen starts, so the offer shows them as the store
        // reports them.
        StandInStore.setPrice(app, "remove_ads", "1.99 €")
        StandInStore.setPrice(app, "remove_ads_forever", "4.99 €")
        val main = mainScreen()
        val created = Launch.created(controller!!.get())
        // Calls onRippleEnd directly, as the end of the ripple would, to open the offer.
        main.findViewById<ImageButtonView>(R.id.adFreeMain)!!.listener.onRippleEnd()
        val present = popupWith(R.id.unlockPresent) as GenericView
        val future = popupWith(R.id.unlockFuture) as GenericView
        assertArrayEquals(arrayOf("All present wallpapers", "1.99 €"), texts(present))
        assertArrayEquals(arrayOf("Present & Future walls", "4.99 €"), texts(future))

        future.clickListener.onClickEnded(false) // the store's flow: nobody pays here
        Launch.runUntil { true }
        assertEquals(3, RemoveAdsBilling.companion.billingState)
        StandInStore.buy(app, "remove_ads_forever") // the user pays in the store
        // The thank-you popup appearing is the point at which the purchase is unlocked.
        Launch.runUntil { popupWith(R.id.okThankYou) != null }
        assertTrue(RemoveAdsBilling.companion.isUnlocked)
        // the main screen hears of it and leaves for the wait screen, as a buyer's start does
        Launch.runUntil { "waitScreenFrag" in created }
        // The thank-you popup is the last one opened. The test holds it to check that it closes
        // once its button is pressed.
        val thanks = AppState.popupWindows.last()
        (popupWith(R.id.okThankYou) as GenericView).clickListener.onClickEnded(true)
        assertFalse(thanks.isShowing)
    }

    @Test
    fun aBuyerWhoseBillingFailsIsToldAndGetsTheFreeVersion() {
        // A first start with a completed purchase unlocks the app, so the second start, after the
        // process reset, is a buyer's start.
        StandInStore.buy(app, "remove_ads")
        start()
        Launch.runUntil { RemoveAdsBilling.companion.isUnlocked }
        controller!!.pause().stop().destroy()
        Launch.freshProcess()

        // Setting the billing.service property to unavailable makes the next start's billing fail.
        // The free-version popup then shows and billingState reads 1.
        System.setProperty("billing.service", "unavailable")
        start()
        Launch.runUntil { popupWith(R.id.freeVersion) != null }
        assertEquals(1, RemoveAdsBilling.companion.billingState)
        (popupWith(R.id.freeVersion) as SimpleTextButton).listener.onClickEnded()
        assertTrue(AppState.popupWindows.none { it.isShowing })
    }

    @Test
    fun aboutWithdrawsConsentResettingItAndEndingTheApp() {
        val main = mainScreen()
        // consent() reads the consent status from UserMessagingPlatform. withdraw() opens About
        // from the main screen, presses withdraw, checks that every popup closed, and returns the
        // dialog left showing.
        fun consent() = UserMessagingPlatform.getConsentInformation(app).consentStatus
        fun withdraw(): android.app.Dialog {
            main.findViewById<ImageButtonView>(R.id.infoMain)!!.listener.onRippleEnd()
            popupWith(R.id.withdrawConsent)!!.performClick()
            assertTrue(AppState.popupWindows.isEmpty())
            return ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }
        }
        val status = consent()

        // Pressing allow data closes the dialog and leaves the consent status as it was.
        var dialog = withdraw()
        dialog.findViewById<SimpleTextButton>(R.id.allowData)!!.listener.onClickEnded()
        assertFalse(dialog.isShowing)
        assertEquals(status, consent())

        val exits = mutableListOf<Int>()
        // Ending the app would end the test JVM, so the installed SecurityManager records the exit
        // code and throws instead. checkPermission is overridden to allow everything else.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(code: Int) {
                synchronized(exits) { exits += code }
                throw SecurityException("exit $code")
            }
        })
        try {
            dialog = withdraw()
            dialog.findViewById<SimpleTextButton>(R.id.exit)!!.listener.onClickEnded()
            assertFalse(dialog.isShowing)
            assertEquals(ConsentInformation.ConsentStatus.UNKNOWN, consent())
            // The exit may arrive from another thread, so the list is read under its lock, polled
            // every 20 ms for up to five seconds.
            val end = System.currentTimeMillis() + 5_000
            while (synchronized(exits) { exits.isEmpty() } && System.currentTimeMillis() < end) Thread.sleep(20)
            assertEquals(listOf(0), synchronized(exits) { exits.toList() })
        } finally {
            // Removes the security manager in finally, so it is gone even when an assertion fails.
            System.setSecurityManager(null)
        }
    }
}
