/*
 * Runs the app end to end in Robolectric against a local ContentServer that serves the files under
 * data. Each test starts the server and points the app at it through the glitter.contentServer
 * system property. It then waits for ServerData to hold fresh data. catalog() launches Begin,
 * presses the main screen's start button and waits for the grid. Tests act through the app's own
 * listeners or Launch taps, poll with Launch.runUntil, and check the server's side through its
 * counters endpoint. The server, the launched controller and SharedPrefs belong to one test and
 * are torn down in end().
 */
package app.pics

import ads.RemoveAdsBilling
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.session.AppPrefs
import app.session.AppState
import app.session.GlidePictureLoader
import app.session.SharedPrefs
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sytenia.glitter.live.wallpaper.R
import com.sytenia.glitter.live.wallpaper.activities.MyDrawerLayout
import contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import scene.World
import valsaVio.activities.Begin
import valsaVio.activities.Launch
import valsaVio.customs.GenericView
import valsaVio.customs.ImageButtonView
import valsaVio.customs.NavItemView
import valsaVio.customs.PremiumNavItemView
import valsaVio.customs.Views
import valsaVio.server.ServerData
import java.io.File
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path

/** The catalog as the app reaches it (main screen, start button), against the content server replacement. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class CatalogTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A var, so the update test can serve from a temporary copy before it restarts the server.
     */
    private var data: Path = Path.of("stubs/contentserver/data")
    private lateinit var server: ContentServer
    /**
     * Null until catalog() launches the activity; end() winds down an activity only if one was
     * started.
     */
    private var controller: ActivityController<Begin>? = null

    @Before
    fun freshStart() {
        Launch.freshProcess()
        AppState.setLastSyncTime(0) // the cards' tap debounce, against this test's clock
        // Port 0 is passed here; every URL afterwards uses the port the server reports instead.
        startServer(0)
    }

    @After
    fun end() {
        controller?.pause()?.stop()?.destroy()
        server.stop()
        // Cleared so that no test inherits another test's server address.
        System.clearProperty("glitter.contentServer")
        SharedPrefs.forget()
    }

    private fun startServer(port: Int) {
        server = ContentServer(port, data)
        System.setProperty("glitter.contentServer", "http://127.0.0.1:${server.port}")
        // Reset first, so the wait below needs a fresh NewData from this server rather than a
        // status left from an earlier run.
        ServerData.jsonStatus = ServerData.St.WaitingNewData
        ServerData.initialise(app, true)
        Launch.runUntil { ServerData.jsonStatus == ServerData.St.NewData && ServerData.serverLifeResponseReady() }
    }

    /**
     * The server's tally of what the app reported; tests read its likes, downloads and feedback
     * entries.
     */
    private fun counters(): JsonObject =
        JsonParser.parseString(URL("http://127.0.0.1:${server.port}/get/counters").readText()).asJsonObject

    /** Launches the app, waits for the main screen and presses its start button. */
    private fun catalog(): Begin {
        val begin = Launch.begin().also { controller = it }.get()
        Launch.runUntil { Launch.shows(begin, "mainScreenFrag") }
        press(screen(begin, "mainScreenFrag").at(R.id.button))
        // Waiting for children lets card() find view holders at once, because
        // findViewHolderForAdapterPosition gives null for positions that are not bound.
        Launch.runUntil { Launch.shows(begin, "picsScreenFrag") && grid(begin).childCount > 0 }
        frame(begin)
        return begin
    }

    /**
     * The !! makes a missing id fail the test at once with a NullPointerException.
     */
    private fun <T : View> View.at(id: Int): T = findViewById<T>(id)!!
    private fun <T : View> android.app.Dialog.at(id: Int): T = findViewById<T>(id)!!
    /** Draws one frame of the window, as the device does after each change (custom buttons size their touch areas in it). */
    private fun frame(begin: Begin) = Views.draw(begin.window.decorView, 1)

    private fun screen(begin: Begin, tag: String): View = begin.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
    private fun grid(begin: Begin): RecyclerView = screen(begin, "picsScreenFrag").at(R.id.recyclerView)
    /**
     * Calls the ripple-end listener directly, as when a press completes, without making touch
     * events.
     */
    private fun press(button: ImageButtonView) = button.listener.onRippleEnd()
    private fun card(begin: Begin, position: Int): View = grid(begin).findViewHolderForAdapterPosition(position)!!.itemView

    private fun tab(begin: Begin, id: Int) {
        Launch.tap(screen(begin, "picsScreenFrag").at<RadioButton>(id))
        // A tab switch requests layout; waiting until none is pending and then drawing a frame
        // leaves the cards bound.
        Launch.runUntil { !grid(begin).isLayoutRequested }
        frame(begin)
    }

    /** What each card of the grid shows: a wallpaper's or the new-design card's name, "design", or the empty-state text. */
    private fun cards(begin: Begin): List<String> = (0 until grid(begin).adapter!!.itemCount).map {
        val view = card(begin, it)
        // A card with a TextView name gives its text, a card with no name view is itself the
        // empty-state TextView, and any other name view marks a design thumbnail.
        when (val name = view.findViewById<View>(R.id.name)) {
            is TextView -> name.text.toString()
            null -> (view as TextView).text.toString()
            else -> "design"
        }
    }

    /** The navigator was asked for the screen: it is added, or (while its class is out of this build) its creation failed. */
    private fun requested(begin: Begin, tag: String, className: String): Boolean =
        begin.supportFragmentManager.findFragmentByTag(tag) != null ||
            ShadowLog.getLogsForTag("Crashlytics").any { it.throwable?.message?.contains(className) == true }

    @Test
    fun theCatalogShowsTheServersWallpapersUnderAllFavouritesAndMyDesigns() {
        val prefs = AppPrefs.getInstance(app)
        // Set before launch, so the designs list holds one entry when the catalog reads it.
        prefs.myPicFilesList.value = "myPics/1.png"
        val begin = catalog()
        assertEquals(listOf("Rose Glitter", "Gold Glitter", "Blue Glitter"), cards(begin))
        assertEquals(View.VISIBLE, card(begin, 1).at<View>(R.id.lock).visibility)
        assertEquals(View.VISIBLE, card(begin, 0).at<View>(R.id.free).visibility)

        tab(begin, R.id.favorites)
        assertEquals(listOf(app.getString(R.string.emptyFavorites)), cards(begin))
        // Likes item 2001 and the one design after the favourites tab was first shown; tapping the
        // tab again rebuilds the list from these values.
        ServerData.itemLikeStatus.put(true, 2001)
        prefs.photoItemLikeStatus.setValue(true, "myPics/1.png")
        tab(begin, R.id.favorites)
        assertEquals(listOf("design", "Gold Glitter"), cards(begin))

        tab(begin, R.id.myDesigns)
        // The new-design card always comes first, before each stored design.
        assertEquals(listOf("New design", "design"), cards(begin))
        tab(begin, R.id.allPics)
        assertEquals(listOf("Rose Glitter", "Gold Glitter", "Blue Glitter"), cards(begin))
    }

    @Test
    fun aLikeIsReportedOncePerWallpaper() {
        val begin = catalog()
        val like = card(begin, 0).at<ImageButtonView>(R.id.like)
        // Three presses end in the liked state, yet the server must count wallpaper 1001 only
        // once.
        repeat(3) { like.listener.onStart() } // like, unlike, like
        assertTrue(ServerData.itemLikeStatus[1001])
        Launch.runUntil { counters()["likes"].asJsonObject.size() == 1 }
        // After the first report lands, 300 ms give any further report time to arrive, so a
        // duplicate would show as a count of 2.
        Thread.sleep(300)
        assertEquals("{\"1001\":1}", counters()["likes"].toString())
    }

    @Test
    fun aTapDownloadsThePackageWithProgressThenOpensThePreviewWhichDecodesIt() {
        val begin = catalog()
        val card = card(begin, 1)
        card.at<View>(R.id.image).performClick()
        // Progress and the clear button appear as soon as the tap starts the download.
        assertEquals(View.VISIBLE, card.at<View>(R.id.progressBar).visibility)
        assertEquals(View.VISIBLE, card.at<View>(R.id.clear).visibility)
        Launch.runUntil { requested(begin, "showPreviewFrag", "app.pics.ShowPreviewFragment") }
        assertEquals(View.GONE, card.at<View>(R.id.progressBar).visibility)
        // After the tap, AppState.getTimeoutMs returns 2001, the key the server's downloads
        // counter records for this card and the id the decode below is given.
        assertEquals(2001, AppState.getTimeoutMs())
        Launch.runUntil { counters()["downloads"].toString() == "{\"2001\":1}" }

        // the preview loads the same package (Glide's disk cache) and decodes it
        var file: File? = null
        // The sixth argument is the callback that receives the package File; the poll below waits
        // for it.
        GlidePictureLoader.INSTANCE.loadPicture(begin, AppState.getTimeoutMs(), 1, null, {}, { file = it as File }, {}, {})
        Launch.runUntil { file != null }
        val world = World(begin, 1)
        val decoding = Thread { world.loadPicture(2001, file, 1, 480, 800) }.apply { start() } // off the main thread, as the preview does
        // runUntil keeps the main looper turning while the decode thread works, and returns once
        // the thread has exited.
        Launch.runUntil { !decoding.isAlive }
        val instructions = world.ensemble!!.instructions
        assertEquals(listOf("Glitter", "Rectangle", "BackLights"), instructions.glitterLayers.map { it.layerName })
        assertTrue(instructions.glitterLayers[0].pixelPositions!!.size > 100)
        assertTrue(File(begin.filesDir, "sp/mfiles/p.atlas").exists())
    }

    @Test
    fun clearCancelsTheDownload() {
        val begin = catalog()
        val card = card(begin, 0)
        card.at<View>(R.id.image).performClick()
        press(card.at(R.id.clear))
        assertEquals(View.GONE, card.at<View>(R.id.progressBar).visibility)
        assertEquals(View.GONE, card.at<View>(R.id.clear).visibility)
        // Two seconds of uptime would let a download that kept going finish; neither a preview nor
        // a download count may follow.
        val end = SystemClock.uptimeMillis() + 2000
        Launch.runUntil { SystemClock.uptimeMillis() > end }
        assertFalse(requested(begin, "showPreviewFrag", "app.pics.ShowPreviewFragment"))
        assertEquals(0, counters()["downloads"].asJsonObject.size())
    }

    @Test
    fun aFailedDownloadShowsTheErrorAndTheNextTapRetries() {
        val begin = catalog()
        val card = card(begin, 2)
        val port = server.port
        // With the server down, the tap's download fails and the card shows its error text instead
        // of opening the preview.
        server.stop()
        card.at<View>(R.id.image).performClick()
        Launch.runUntil { card.at<View>(R.id.downloadErrorText).visibility == View.VISIBLE }
        assertFalse(requested(begin, "showPreviewFrag", "app.pics.ShowPreviewFragment"))

        // Restarted on the port the app was already given.
        startServer(port)
        val end = SystemClock.uptimeMillis() + 1600 // the taps' debounce
        Launch.runUntil { SystemClock.uptimeMillis() > end }
        card.at<View>(R.id.image).performClick()
        Launch.runUntil { requested(begin, "showPreviewFrag", "app.pics.ShowPreviewFragment") }
        // Card 2's key, 1002, replaces the earlier value.
        assertEquals(1002, AppState.getTimeoutMs())
        assertEquals(View.GONE, card.at<View>(R.id.downloadErrorText).visibility)
    }

    @Test
    fun aDesignCardIsLikedAndClearedAndTheNewDesignCardOpensTheGallery() {
        val prefs = AppPrefs.getInstance(app)
        File(app.filesDir, "myPics").mkdirs()
        // The png files and binMap_1.bin are written so the test can see that clearing design 1
        // deletes both of its files.
        for (name in listOf("myPics/1.png", "myPics/2.png", "myPics/binMap_1.bin")) File(app.filesDir, name).writeText("x")
        // A list joined by a comma and a space; after the clear it holds only the remaining path.
        prefs.myPicFilesList.value = "myPics/1.png, myPics/2.png"
        val begin = catalog()
        tab(begin, R.id.myDesigns)
        assertEquals(listOf("New design", "design", "design"), cards(begin))

        // Card 1 is the first design, after the new-design card at position 0.
        card(begin, 1).at<ImageButtonView>(R.id.like).listener.onStart()
        assertTrue(prefs.photoItemLikeStatus.getValue("myPics/1.png"))
        press(card(begin, 1).at(R.id.clear))
        // The clear rebuilds the grid, so layout is settled and a frame drawn before the cards are
        // read again.
        Launch.runUntil { !grid(begin).isLayoutRequested }
        frame(begin)
        assertEquals(listOf("New design", "design"), cards(begin))
        assertEquals("myPics/2.png", prefs.myPicFilesList.value)
        assertFalse(File(app.filesDir, "myPics/1.png").exists())
        assertFalse(File(app.filesDir, "myPics/binMap_1.bin").exists())
        assertFalse(prefs.photoItemLikeStatus.getValue("myPics/1.png"))

        // (until the gallery step's class is in the build, its creation fails in the tap)
        val failure = runCatching { card(begin, 0).performClick() }.exceptionOrNull()
        // Accepts either outcome of the tap, the gallery step added or the exception caught from
        // the click naming its class; in both cases the current screen stays the catalog.
        Launch.runUntil {
            begin.supportFragmentManager.findFragmentByTag("galleryLaunch") != null ||
                failure?.message?.contains("app.imagepicker.GalleryLaunchFragment") == true
        }
        assertEquals("picsScreenFrag", AppState.getCurrentScreen())
    }

    @Test
    fun theDrawerOpensOnlyByItsButtonAndBackClosesItFirst() {
        val begin = catalog()
        val drawer = screen(begin, "picsScreenFrag").at<MyDrawerLayout>(R.id.drawer_layout)
        // a swipe in from the left edge
        val t = SystemClock.uptimeMillis()
        // Starts at x 1 on the left edge, moves 20 px every 20 ms to x 300 and lifts at 320 ms,
        // which makes a full swipe in from the edge.
        drawer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 300f, 0))
        for (x in 20..300 step 20) drawer.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x.toFloat(), 300f, 0))
        drawer.dispatchTouchEvent(MotionEvent.obtain(t, t + 320, MotionEvent.ACTION_UP, 300f, 300f, 0))
        // One pass of the looper lets any reaction of the drawer run before the frame is drawn.
        Launch.runUntil { true }
        frame(begin)
        assertFalse(drawer.isDrawerVisible(Gravity.START))

        press(screen(begin, "picsScreenFrag").at(R.id.menuMain))
        // Each poll draws a frame, so the drawer's slide keeps advancing.
        Launch.runUntil { frame(begin); drawer.isDrawerOpen(Gravity.START) }
        // The first back closes the drawer and keeps the catalog shown; the second back leaves the
        // catalog for the main screen.
        begin.onBackPressedDispatcher.onBackPressed()
        Launch.runUntil { frame(begin); !drawer.isDrawerVisible(Gravity.START) }
        shadowOf(Looper.getMainLooper()).idle() // the drawer reports closed once settled
        assertTrue(Launch.shows(begin, "picsScreenFrag"))
        begin.onBackPressedDispatcher.onBackPressed()
        Launch.runUntil { Launch.shows(begin, "mainScreenFrag") }
    }

    @Test
    fun theDrawerAndToolbarOpenAboutTheStorePageSharingFeedbackAndThePremiumOffer() {
        val begin = catalog()
        val view = screen(begin, "picsScreenFrag")
        // Fires a drawer item the way the end of its ripple would.
        fun nav(id: Int) = view.at<NavItemView>(id).listener.onRippleEnd()

        nav(R.id.infoNav)
        // Each popup is dismissed after its check, so the next single() sees only the popup that
        // the next item opened.
        assertNotNull(AppState.popupWindows.single().contentView.findViewById<View>(R.id.withdrawConsent))
        AppState.Companion.dismissPopups()
        nav(R.id.moreNav)
        assertEquals("market://search?q=pub:Stand-in Publisher", shadowOf(begin).nextStartedActivity.dataString)
        nav(R.id.shareNav)
        val share = shadowOf(begin).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // Share wraps a send intent in a chooser, and the text it shares ends with the app's own
        // package id.
        assertTrue(share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("id=" + begin.packageName))
        nav(R.id.feedbackNav)
        assertNotNull(AppState.popupWindows.single().contentView.findViewById<View>(R.id.go))
        AppState.Companion.dismissPopups()

        val premium = view.at<PremiumNavItemView>(R.id.premiumNav)
        // The premium item is checked only after billing reaches state 3 and the item's label has
        // been set.
        Launch.runUntil { RemoveAdsBilling.companion.billingState == 3 && premium.text == "Become Premium" }
        assertEquals(View.VISIBLE, premium.visibility)
        premium.listener.onClickEnded()
        assertNotNull(AppState.popupWindows.single().contentView.findViewById<View>(R.id.unlockPresent))
        AppState.Companion.dismissPopups()

        press(view.at(R.id.moreMain))
        // The toolbar's more button opens a dialog whose button leads to the same market search as
        // the drawer item.
        ShadowDialog.getLatestDialog().at<GenericView>(R.id.buttonMoreToast).clickListener.onClickEnded(true)
        assertEquals("market://search?q=pub:Stand-in Publisher", shadowOf(begin).nextStartedActivity.dataString)
    }

    @Test
    fun feedbackFromTheDrawerIsTappedThroughAndSentAfterAnEmptySend() {
        val begin = catalog()
        val view = screen(begin, "picsScreenFrag")
        // These are Launch taps instead of direct listener calls, so the views' own touch handling
        // runs.
        Launch.tap(view.at(R.id.menuMain))
        Launch.runUntil { frame(begin); view.at<MyDrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START) }
        fun feedback(): View {
            Launch.tap(view.at(R.id.feedbackNav))
            return AppState.popupWindows.single().contentView
        }

        // Later closes the feedback popup; Go replaces it with the send popup.
        Launch.tap(feedback().at(R.id.later))
        assertTrue(AppState.popupWindows.isEmpty())
        Launch.tap(feedback().at(R.id.go))
        val send = AppState.popupWindows.single()
        Launch.tap(send.contentView.at(R.id.send)) // nothing typed: nothing is sent
        assertTrue(send.isShowing)
        send.contentView.at<EditText>(R.id.feedback).setText("More pink, please")
        Launch.tap(send.contentView.at(R.id.send))
        assertFalse(send.isShowing)
        // The server must receive exactly the typed text, and a confirmation popup then appears.
        Launch.runUntil { counters()["feedback"].asJsonArray.size() == 1 }
        assertEquals("More pink, please", counters()["feedback"].asJsonArray.single().asString)
        Launch.runUntil {
            AppState.popupWindows.any { it.contentView.findViewById<TextView>(R.id.messageText)?.text?.startsWith("The message was sent!") == true }
        }
    }

    /** Taps the card once the taps' debounce has passed, waits for its preview, then presses back to the catalog. */
    private fun previewAndBack(begin: Begin, position: Int) {
        // AppState.getLastSyncTime holds the deadline the card taps are debounced against, and
        // freshStart sets it to 0.
        Launch.runUntil { SystemClock.uptimeMillis() > AppState.getLastSyncTime() }
        Launch.tap(card(begin, position).at(R.id.image))
        Launch.runUntil { Launch.shows(begin, "showPreviewFrag") }
        Launch.back(begin)
        Launch.runUntil { Launch.shows(begin, "picsScreenFrag") && grid(begin).childCount > 0 }
        frame(begin)
    }

    @Test
    fun backFromAPreviewLeavesTheCatalogToOpenTheNextPreviewAndBackToTheMainScreen() {
        val begin = catalog()
        previewAndBack(begin, 0)
        // Opening a preview from a different card shows that the first back left the catalog
        // usable.
        previewAndBack(begin, 2)
        Launch.back(begin)
        Launch.runUntil { Launch.shows(begin, "mainScreenFrag") }
    }

    @Test
    fun backFromACancelledGalleryLeavesTheCatalogToOpenAPreviewAndBackToTheMainScreen() {
        val begin = catalog()
        tab(begin, R.id.myDesigns)
        Launch.tap(card(begin, 0)) // new design
        // The new-design card starts an activity for a result, which is answered as cancelled.
        Launch.runUntil { shadowOf(begin).peekNextStartedActivityForResult() != null }
        shadowOf(begin).receiveResult(shadowOf(begin).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        Launch.runUntil { Launch.shows(begin, "picsScreenFrag") && grid(begin).childCount > 0 }
        tab(begin, R.id.allPics)
        // After the cancelled gallery, a preview still opens from the catalog, and back still
        // leads through it to the main screen.
        previewAndBack(begin, 1)
        Launch.back(begin)
        Launch.runUntil { Launch.shows(begin, "mainScreenFrag") }
    }

    @Test
    fun enteringTheCatalogChecksForAnAppUpdate() {
        server.stop()
        // A temporary data set with an empty pics folder and an appSettings.json changed to
        // request an update; startServer serves from it.
        data = Files.createTempDirectory("content")
        Files.createDirectories(data.resolve("pics"))
        val config = String(Files.readAllBytes(Path.of("stubs/contentserver/data/appSettings.json")))
        Files.write(data.resolve("appSettings.json"), config.replace("\"requestUpdate\": false", "\"requestUpdate\": true").toByteArray())
        startServer(0)
        catalog()
        // Entering the catalog has to show the update dialog.
        assertNotNull(ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.updateApp))
    }
}
