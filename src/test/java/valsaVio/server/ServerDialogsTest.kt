/*
 * Checks the dialogs that depend on the fetched config, and the app-exit path, by driving each
 * dialog through its real views. Each test gets its own ContentServer over a temporary copy of the
 * shipped config and home-ad picture, so a test can edit appSettings.json and refetch with
 * appStart. Dialogs are found through Robolectric's latest dialog. Their buttons are pressed with
 * tap, which draws the frames the ripple needs before the click lands.
 */
package valsaVio.server

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import app.session.FragmentNavigator
import app.util.EventBus
import com.sytenia.glitter.live.wallpaper.R
import contentserver.ContentServer
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import valsaVio.customs.Views

/** The server-driven dialogs (update, home ad, rate us) and the exit flow, against the replacement content server. */
@RunWith(RobolectricTestRunner::class)
class ServerDialogsTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var data: Path
    private lateinit var server: ContentServer
    private lateinit var activity: AppCompatActivity

    @Before
    fun startServer() {
        // a copy of the shipped data folder's config and ad picture, so a test can change the config
        data = Files.createTempDirectory("content")
        Files.createDirectories(data.resolve("pics"))
        Files.createDirectories(data.resolve("ads"))
        Files.copy(Path.of("stubs/contentserver/data/ads/homeAd.png"), data.resolve("ads/homeAd.png"))
        Files.copy(Path.of("stubs/contentserver/data/appSettings.json"), data.resolve("appSettings.json"))
        server = ContentServer(0, data)
        System.setProperty("glitter.contentServer", "http://127.0.0.1:${server.port}")
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("glitter.contentServer")
    }

    /**
     * Runs everything posted to the main looper up to the current clock time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            idle()
            Thread.sleep(20)
        }
    }

    /** An app start: ServerData fetches the config (and caches the home-ad picture). */
    private fun appStart() {
        // Reset first because jsonStatus is static and may still hold NewData from an earlier
        // start.
        ServerData.jsonStatus = ServerData.St.WaitingNewData
        ServerData.initialise(context, true)
        waitFor { ServerData.jsonStatus == ServerData.St.NewData }
    }

    /**
     * Fails at once with a NullPointerException when the id is not in the dialog.
     */
    private fun <T : View> Dialog.view(id: Int): T = findViewById<T>(id)!!

    /**
     * Only a dialog that is still showing counts; a dismissed one gives null.
     */
    private fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** Draws the shown dialog, taps one of its buttons and draws that until its ripple has finished the click. */
    private fun tap(dialog: Dialog, id: Int) {
        idle()
        // The whole dialog is drawn once before the tap, which goes to the button's centre as
        // worked out from its laid-out width and height.
        Views.draw(dialog.window!!.decorView, 1)
        val button = dialog.view<View>(id)
        Views.tap(button, button.width / 2f, button.height / 2f)
        // Forty frames on the button alone let its ripple run out and fire the click; the idle
        // after that runs whatever the click posted.
        Views.draw(button, 40)
        idle()
    }

    @Test
    fun theUpdateDialogShowsOnlyWhenTheConfigAsksForIt() {
        appStart()
        DialogUpdateApp().checkAppUpdate(activity)
        // The shipped config does not ask for an update, so nothing shows.
        assertNull(shownDialog())

        val settings = data.resolve("appSettings.json")
        // Plain text replacement, so it only works while the file spells these keys with exactly
        // one space after the colon.
        Files.writeString(settings, Files.readString(settings)
            .replace("\"requestUpdate\": false", "\"requestUpdate\": true")
            .replace("\"blockUI\": false", "\"blockUI\": true"))
        // A second start refetches the edited config.
        appStart()
        DialogUpdateApp().checkAppUpdate(activity)
        val dialog = shownDialog()!!
        idle()
        assertEquals("A new version is available", dialog.view<AppCompatTextView>(R.id.updateText).text.toString())
        // declining a blocking update closes the app
        tap(dialog, R.id.exitUpdate)
        assertFalse(dialog.isShowing)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theExitFlowFinishesAtOnceOnAStartWithoutTheHomeAd() {
        appStart()
        // The tag passed here is what currentFragmentTag holds afterwards.
        ServerData.appExit(activity, "myPicsScreen")
        idle()
        assertNull(shownDialog())
        assertTrue(activity.isFinishing)
        assertEquals("myPicsScreen", FragmentNavigator.INSTANCE.currentFragmentTag)
    }

    @Test
    fun everyOtherStartTheExitShowsTheCachedHomeAdUntilItIsAnswered() {
        appStart()
        // The first start only caches the picture; the ad shows on the exit after the second
        // start.
        waitFor { File(context.filesDir, ServerData.homeAdPicFile).length() > 0 }
        appStart()
        ServerData.appExit(activity)
        val dialog = shownDialog()!!
        assertEquals("Another app from us", dialog.view<AppCompatTextView>(R.id.adTitle).text.toString())
        // The image arrives later than the dialog, so the test waits for a drawable. The activity
        // stays open while the dialog is up.
        waitFor { dialog.view<ImageView>(R.id.homeAdsImage).drawable != null }
        assertFalse(activity.isFinishing)

        tap(dialog, R.id.noHomeAds)
        assertFalse(dialog.isShowing)
        assertTrue(activity.isFinishing)
        // Answering the ad sets homeAdsClicked's flag as well as closing the app.
        assertTrue(ServerData.homeAdsClicked.v)
    }

    @Test
    fun rateUsLightsTheStarsAndSendsToTheStore() {
        appStart()
        // Subscribes before the dialog opens so that the event sent by its button is captured.
        val events = EventBus.listen(String::class.java).test()
        DialogRateUS().createDialog(activity)
        val dialog = shownDialog()!!
        val star5 = dialog.view<ImageView>(R.id.star5)
        val before = star5.drawable.constantState
        // Moves the main looper's clock on by three seconds so the delayed star animation runs and
        // star5 gets a new drawable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(star5.drawable.constantState != before)
        assertEquals(View.VISIBLE, dialog.view<View>(R.id.emoji5stars).visibility)

        tap(dialog, R.id.goToPlayStore)
        assertTrue(ServerData.rateUsClicked.v)
        // Exactly one event, hideRateBar, must have gone through the String bus.
        events.assertValue("hideRateBar")
        val store: Intent = shadowOf(activity).nextStartedActivity
        // The store link names the app's own package and is addressed to the store app by its
        // package name.
        assertEquals("market://details?id=" + activity.packageName, store.data.toString())
        assertEquals("com.android.vending", store.`package`)
        assertFalse(dialog.isShowing)
    }
}
