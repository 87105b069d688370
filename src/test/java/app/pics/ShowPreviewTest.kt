package app.pics

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.session.AppPrefs
import app.session.AppState
import app.session.FragmentNavigator
import app.session.GlidePictureLoader
import app.session.SharedPrefs
import com.badlogic.gdx.ApplicationListener
import com.sytenia.glitter.live.wallpaper.GeneralLauncher
import com.sytenia.glitter.live.wallpaper.R
import contentserver.ContentServer
import gdxstub.GlStandIn
import gdxstub.RunningWallpaper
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
import androidx.recyclerview.widget.RecyclerView
import valsaVio.activities.Begin
import valsaVio.activities.Launch
import valsaVio.customs.ImageButtonView
import valsaVio.customs.SimpleTextButton
import valsaVio.customs.Views
import valsaVio.server.ServerData
import java.io.File
import java.nio.file.Path
import java.time.Duration

/** The wallpaper preview reached from the catalog, its GL frames run by the GL stand-in. */
@RunWith(RobolectricTestRunner::class)
class ShowPreviewTest {
    /**
     * Built on port 0, so the system picks a free port. Its address, read back from server.port,
     * is published in the glitter.contentServer property before ServerData is initialised.
     */
    private lateinit var server: ContentServer
    private lateinit var controller: ActivityController<Begin>
    private lateinit var activity: Begin
    private lateinit var prefs: AppPrefs
    private lateinit var preview: ShowPreviewFragment
    /**
     * The preview's listener. render is called on it only from frame(), so no frame is drawn
     * unless a test asks for one.
     */
    private lateinit var listener: ApplicationListener

    @Before
    fun start() {
        Launch.freshProcess()
        server = ContentServer(0, Path.of("stubs/contentserver/data"))
        System.setProperty("glitter.contentServer", "http://127.0.0.1:${server.port}")
        // ServerData lives on from earlier tests: it takes this server's config first
        ServerData.jsonStatus = ServerData.St.WaitingNewData
        ServerData.initialise(RuntimeEnvironment.getApplication(), true)
        // The activity is begun only after ServerData reports NewData, so the screens it builds
        // see this server's data.
        Launch.runUntil { ServerData.jsonStatus == ServerData.St.NewData }
        controller = Launch.begin()
        activity = controller.get()
        Launch.runUntil { Launch.shows(activity, "mainScreenFrag") }
        prefs = AppPrefs.getInstance(activity)
    }

    @After
    fun end() {
        // The activity is torn down before the server stops. SharedPrefs.forget comes last, so the
        // next test's AppPrefs.getInstance builds an instance bound to that test's application.
        controller.pause().stop().destroy()
        server.stop()
        System.clearProperty("glitter.contentServer")
        SharedPrefs.forget()
    }

    /**
     * What a catalog card does when its wallpaper is tapped: the package is downloaded, the id
     * stored, and the preview opened in place of the catalog (here the main screen, the screen
     * shown before it).
     */
    private fun openPreview(id: Int) {
        var downloaded: File? = null
        // Only the success callback is used: it records the downloaded file, and runUntil keeps
        // the main looper running until that happens.
        GlidePictureLoader.INSTANCE.loadPicture(activity, id, 1, null, {}, { file: File -> downloaded = file }, {}, {})
        Launch.runUntil { downloaded != null }
        // openFromCatalog waits until uptime passes this stored time before it taps a card.
        // Setting it 1.5 s ahead makes the stored time work as the debounce that follows a card
        // tap.
        AppState.setLastSyncTime(SystemClock.uptimeMillis() + 1500)
        ServerData.increaseDownloadsFor(activity.applicationContext, id)
        AppState.setTimeoutMs(id)
        FragmentNavigator.INSTANCE.replaceFragmentDetachingOld(activity, "showPreviewFrag", "mainScreenFrag")
        Launch.runUntil { Launch.shows(activity, "showPreviewFrag") }
        // This runs only after the preview fragment is shown, because attachGl looks the fragment
        // up by its tag.
        attachGl()
    }

    private fun screen(tag: String): View = activity.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
    private fun grid(): RecyclerView = screen("picsScreenFrag").findViewById(R.id.recyclerView)!!

    /** The card's preview opened as the user does it: Start on the main screen (if shown), then a tap on the catalog's card. */
    private fun openFromCatalog(position: Int) {
        // The Start tap is skipped when the catalog is already on screen, for example when a test
        // comes back to it with Launch.back.
        if (Launch.shows(activity, "mainScreenFrag")) Launch.tap(screen("mainScreenFrag").findViewById<View>(R.id.button)!!)
        // The wait is for laid-out children as well as the fragment, because
        // findViewHolderForAdapterPosition returns null for a position with no bound holder. The
        // !! below would then throw.
        Launch.runUntil { Launch.shows(activity, "picsScreenFrag") && grid().childCount > 0 }
        Launch.runUntil { SystemClock.uptimeMillis() > AppState.getLastSyncTime() } // the taps' debounce
        Launch.tap(grid().findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.image)!!)
        Launch.runUntil { Launch.shows(activity, "showPreviewFrag") }
        attachGl()
    }

    /** The preview shown now gets its GL surface. */
    private fun attachGl() {
        // The fragment is looked up again on every call, so after leaveAndComeBack the preview and
        // listener fields point at the fragment now shown.
        preview = activity.supportFragmentManager.findFragmentByTag("showPreviewFrag") as ShowPreviewFragment
        // the GL thread's part: the surface is there, then create, resize and the frames
        GlStandIn.install(activity, 1080, 1920)
        listener = preview.applicationListener
        GlStandIn.run(listener, 0)
    }

    /** Renders one frame, then lets the main thread run what it posted in a frame's time (16 ms); returns the quads drawn. */
    private fun frame(): Int {
        // GlStandIn.quads is a running total, so the difference before and after one render is
        // that frame's quad count.
        val before = GlStandIn.quads
        listener.render()
        // idleFor also moves Robolectric's clock forward by 16 ms, so main-thread work posted with
        // a delay falls due over the frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        return GlStandIn.quads - before
    }

    private fun framesUntil(condition: () -> Boolean) {
        // The limit uses wall-clock time, because the download and loading work runs outside the
        // paused main looper. The 5 ms sleep gives that work real time between frames.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            frame()
            Thread.sleep(5)
        }
    }

    private fun view(id: Int): View = preview.requireView().findViewById<View>(id)!!

    /** A drawn button (the controls take touches once drawn) tapped, then drawn until its ripple ends. */
    private fun press(button: View) {
        Views.draw(button, 1)
        Views.tap(button, button.width / 2f, button.height / 2f)
        Views.draw(button, 20)
        // This runs the click handling that the tap posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Frames until the loaded wallpaper runs with its buttons shown; returns a scene frame's quads. */
    private fun running(): Int {
        framesUntil { view(R.id.showPreviewSet).visibility == View.VISIBLE }
        // After the buttons appear, two frames are drawn and only the second count is returned.
        // Tests compare that count with later frames.
        frame()
        return frame()
    }

    @Test
    fun theDownloadedWallpaperIsDrawnAfterTheFirstUseHint() {
        // With showInstructions true, the first-use hint and its Ok button come up before the
        // scene does.
        prefs.showInstructions.value = true
        openPreview(1001)
        val ok = view(R.id.commandsButton) as SimpleTextButton
        framesUntil { ok.visibility == View.VISIBLE }
        assertEquals("Ok", ok.text)
        // While the hint is up, one frame draws exactly two quads, so the scene is not yet being
        // drawn.
        assertEquals("the hand and its arrows", 2, frame())

        press(ok)
        val quads = running()
        assertFalse("shown once", prefs.showInstructions.value)
        assertTrue("the background and the glitter layers", quads > 2)
        assertEquals("the scene keeps drawing", quads, frame())
    }

    @Test
    fun aDensityChangeReachesTheDrawing() {
        prefs.showInstructions.value = false
        openPreview(1001)
        val before = running()

        press(view(R.id.glitterDensity))
        // Popups are added to AppState.popupWindows when shown, so the density popup just opened
        // is the last entry.
        val popup = AppState.popupWindows.last()
        val content = popup.contentView
        Views.layoutAndDraw(content, popup.width, popup.height)
        // The drag runs from near the track's left end to 50 px short of the content's right edge.
        // The assertion below checks that this stores the setting's maximum for wallpaper 1001.
        Views.touch(content, MotionEvent.ACTION_DOWN, 40f, 60f)
        Views.touch(content, MotionEvent.ACTION_MOVE, content.width - 50f, 60f)
        Views.touch(content, MotionEvent.ACTION_UP, content.width - 50f, 60f)
        assertEquals(prefs.glitterDensity.maxValue, prefs.glitterDensity.getValue(1001), 1e-4f)

        // Only the stored per-wallpaper value has changed here, so a higher quad count shows the
        // scene read the new density on its next frame.
        assertTrue("more glitter lights", frame() > before)
    }

    @Test
    fun setAsWallpaperOpensTheChooserForTheWallpaperService() {
        prefs.showInstructions.value = false
        openPreview(1001)
        running()

        press(view(R.id.showPreviewSet))
        frame()
        // nextStartedActivity removes the intent it returns, so a later call sees only activities
        // started after this one.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.action)
        assertEquals(ComponentName(activity, GeneralLauncher::class.java),
            chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName::class.java))
        // Setting the wallpaper stores its id in itemId, and the wallpaper service reads that id
        // to pick what to draw.
        assertEquals("the service shows the previewed wallpaper", 1001, prefs.itemId.value)
    }

    @Test
    fun aLockedWallpaperAsksToUnlockAndAWatchedAdUnlocksIt() {
        prefs.showInstructions.value = false
        openPreview(2001)
        running()
        val set = view(R.id.showPreviewSet) as ImageButtonView
        // Item 2001 is locked in the stub data, and the set button shows the locked image for it.
        assertEquals(R.drawable.all_set_locked, set.imageRes)

        press(set)
        frame()
        // No activity has been started, because pressing the locked button opens the unlock popup
        // instead of the chooser.
        assertTrue("no chooser while locked", shadowOf(activity).nextStartedActivity == null)
        val unlock = AppState.popupWindows.last().contentView
        val watchAd = unlock.findViewById<View>(R.id.watchAd)!!
        // The unlock content is laid out at 900 by 900 so that watchAd has a size and a position
        // for press to tap.
        Views.layoutAndDraw(unlock, 900, 900)
        press(watchAd)
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(prefs.lockedWallpapers.getValue(2001))
        // After unlocking, the same button view shows the unlocked image without the preview being
        // opened again.
        assertEquals(R.drawable.all_set, set.imageRes)
        press(set)
        frame()
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun shareOffersTheAppsStorePageAndBackReturnsToTheCatalog() {
        prefs.showInstructions.value = false
        openPreview(1001)
        running()
        press(view(R.id.sharePreview))
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.packageName, share.getStringExtra(Intent.EXTRA_TEXT))

        view(R.id.backPreview).performClick()
        Launch.runUntil { Launch.shows(activity, "picsScreenFrag") }
    }

    @Test
    fun settingAWallpaperBringsTheRateBarWhoseThumbsOpenFeedbackAndTheStoreWhichHidesItForGood() {
        prefs.showInstructions.value = false
        openFromCatalog(0)
        running()
        // The rate bar stays hidden until a wallpaper has been set.
        assertEquals("nothing set yet", View.GONE, view(R.id.rateApp).visibility)
        press(view(R.id.showPreviewSet))
        frame()
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(activity).nextStartedActivity.action)

        // The rate bar appears only after the user leaves the app and comes back, once the set
        // button has started the chooser.
        Launch.leaveAndComeBack(controller)
        Launch.runUntil { Launch.shows(activity, "showPreviewFrag") }
        attachGl()
        assertEquals(View.VISIBLE, view(R.id.rateApp).visibility)
        Launch.back(activity)
        Launch.runUntil { Launch.shows(activity, "picsScreenFrag") }
        val bar = screen("picsScreenFrag").findViewById<View>(R.id.rateApp)!!
        assertEquals(View.VISIBLE, bar.visibility)

        Launch.tap(bar.findViewById<View>(R.id.dislikeFinger)!!)
        // single() also asserts that the dislike tap opened exactly one popup.
        assertNotNull(AppState.popupWindows.single().contentView.findViewById<View>(R.id.go))
        Launch.back(activity)
        Launch.tap(bar.findViewById<View>(R.id.likeFinger)!!)
        Launch.tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.goToPlayStore)!!)
        assertEquals("market://details?id=" + activity.packageName, shadowOf(activity).nextStartedActivity.dataString)
        // The store button hides the catalog's bar at once. Opening another card afterwards shows
        // that the preview's bar stays hidden too.
        assertEquals(View.GONE, bar.visibility)
        openFromCatalog(2)
        assertEquals("hidden for good", View.GONE, view(R.id.rateApp).visibility)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi") // the second row of cards above the rate bar
    fun previewsLoadWhileTheSetWallpaperRunsAndItStillReloadsOnItsOwnChanges() {
        prefs.showInstructions.value = false
        openFromCatalog(0)
        running()
        press(view(R.id.showPreviewSet))
        frame()
        // while the user is away, Android starts the set wallpaper's service
        lateinit var wallpaper: RunningWallpaper
        // The lambda runs while the activity is away, which is when the system would start the set
        // wallpaper. loads() runs that wallpaper's loading.
        Launch.leaveAndComeBack(controller) { wallpaper = RunningWallpaper().apply { loads() } }
        Launch.runUntil { Launch.shows(activity, "showPreviewFrag") }
        attachGl()
        assertTrue("the same wallpaper drawn again", running() > 2)

        Launch.back(activity)
        openFromCatalog(2)
        assertTrue("another wallpaper drawn", running() > 2)
        // The preview's scene and the running wallpaper draw side by side, each with more than the
        // two quads of a loading screen.
        assertTrue("the wallpaper still draws", wallpaper.frame() > 2)
        press(view(R.id.showPreviewSet))
        frame()
        assertEquals(1002, prefs.itemId.value)
        // Setting item 1002 makes the running wallpaper drop back to a frame of two quads or
        // fewer, until loads() is called again.
        assertTrue("it reloads", wallpaper.frame() <= 2)
        wallpaper.loads()
        // The instructions file in filesDir names the item now loaded, so it must hold id 1002
        // after the reload.
        assertTrue("the newly set one", File(activity.filesDir, "lw/mfiles/p_inst.txt").readText().contains("\"id\": 1002"))
        wallpaper.stop()
    }
}
