/*
 * Robolectric tests that drive Begin through the gallery, picker, preview and glitter editor,
 * checking AppState values, preferences and saved files. Each test starts from fresh process state
 * with no content server and waits for the server data to report NoData. It then launches Begin
 * and waits for the main screen. The GL preview is driven by hand through GlStandIn, whose quad
 * counter lets frame measure what one render draws, so the preview and the wallpaper can be
 * compared by quad count.
 */
package app.imagepicker

import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.os.Looper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.view.View
import app.session.AppPrefs
import app.session.AppState
import app.session.FragmentNavigator
import app.ui.binding.GlitterEditBinding
import app.ui.binding.PhotoPickerBinding
import android.view.MotionEvent
import com.sytenia.glitter.live.wallpaper.GeneralLauncher
import com.sytenia.glitter.live.wallpaper.R
import gdxstub.GlStandIn
import gdxstub.RunningWallpaper
import app.glitter.ui.PhotoPreviewFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import valsaVio.activities.Begin
import valsaVio.activities.Launch
import valsaVio.customs.Views
import valsaVio.server.ServerData
import java.io.File
import java.time.Duration

/** The photo design screens as the program joins them: gallery step, picker (cropper), back. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MyDesignFlowTest {
    private val app = RuntimeEnvironment.getApplication()
    private var controller: ActivityController<Begin>? = null
    private lateinit var begin: Begin

    @Before
    fun start() {
        Launch.freshProcess()
        // The property is set before ServerData starts, so initialise sees Launch.noServer().
        System.setProperty("glitter.contentServer", Launch.noServer())
        // Starting from WaitingNewData means the wait below ends only after initialise has
        // reported NoData.
        ServerData.jsonStatus = ServerData.St.WaitingNewData
        ServerData.initialise(app, true)
        Launch.runUntil { ServerData.jsonStatus == ServerData.St.NoData && ServerData.serverLifeResponseReady() }
        controller = Launch.begin()
        begin = controller!!.get()
        Launch.runUntil { Launch.shows(begin, "mainScreenFrag") }
    }

    @After
    fun end() {
        // Null-safe calls, since start may fail before the controller exists.
        controller?.pause()?.stop()?.destroy()
        System.clearProperty("glitter.contentServer")
        // AppState values are process-wide, so the ones a test changes are put back for the next
        // test.
        AppState.shareUri = null
        AppState.columnCount = 1
        Launch.freshProcess()
    }

    /** What the preview's gallery button does: record the screen to return to, then open the gallery step. */
    private fun openGallery(from: String): Intent {
        AppState.currentScreen = from
        AppState.columnCount = 1
        FragmentNavigator.INSTANCE.replaceFragmentDetachingOld(begin, "galleryLaunch", from)
        // Waits until a request for a result has been started, then takes it so later peeks see
        // only newer requests.
        Launch.runUntil { shadowOf(begin).peekNextStartedActivityForResult() != null }
        return shadowOf(begin).nextStartedActivityForResult.intent
    }

    /** A 60 x 120 photo made for the test: red top half, blue bottom half. */
    private fun photoFile(): Uri {
        val photo = Bitmap.createBitmap(60, 120, Bitmap.Config.ARGB_8888)
        // Rows 0 to 59 are red and 60 to 119 blue, so pixels just above and below the centre show
        // whether the photo appears upright.
        for (y in 0 until 120) for (x in 0 until 60) photo.setPixel(x, y, if (y < 60) Color.RED else Color.BLUE)
        val file = File(app.cacheDir, "picked.png")
        // PNG keeps the colours exact for the pixel checks.
        file.outputStream().use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /**
     * The binding is made anew on each call, so it reads the picker's current view; it throws when
     * the picker is not shown.
     */
    private fun picker(): PhotoPickerBinding =
        PhotoPickerBinding.bind(begin.supportFragmentManager.findFragmentByTag("photoCropperFrag")!!.requireView())

    @Test
    fun aPickedPhotoOpensInThePickerAndBackReturns() {
        val asked = openGallery("mainScreenFrag")
        // The gallery step asks for any image through GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, asked.action)
        assertEquals("image/*", asked.type)
        assertEquals("galleryLaunch", FragmentNavigator.INSTANCE.currentFragmentTag)

        shadowOf(begin).receiveResult(asked, Activity.RESULT_OK, Intent().setData(photoFile()))
        // The picker counts as ready once its progress bar is gone.
        Launch.runUntil { Launch.shows(begin, "photoCropperFrag") && picker().iPickerCircularBar.visibility == View.GONE }
        assertTrue(begin.supportFragmentManager.findFragmentByTag("galleryLaunch") == null)
        val shown = picker().pickedPhoto
        val frame = Views.draw(shown, 2)
        assertEquals(Color.RED, frame.getPixel(shown.width / 2, shown.height / 2 - 5))
        assertEquals(Color.BLUE, frame.getPixel(shown.width / 2, shown.height / 2 + 5))

        // The picker's back button returns to the screen recorded by openGallery.
        picker().pickerTop.backPicker.performClick()
        Launch.runUntil { begin.supportFragmentManager.findFragmentByTag("mainScreenFrag")?.isResumed == true }
        // Returning turns the column count of 1 set by openGallery into 0.
        assertEquals(0, AppState.columnCount)
    }

    @Test
    fun aCancelledGalleryReturnsWithNoPhoto() {
        val asked = openGallery("mainScreenFrag")
        // A cancelled pick returns no data intent.
        shadowOf(begin).receiveResult(asked, Activity.RESULT_CANCELED, null)
        Launch.runUntil { begin.supportFragmentManager.findFragmentByTag("mainScreenFrag")?.isResumed == true }
        assertEquals(0, AppState.columnCount)
        assertTrue(begin.supportFragmentManager.findFragmentByTag("photoCropperFrag") == null)
    }

    private fun editor(): GlitterEditBinding =
        GlitterEditBinding.bind(begin.supportFragmentManager.findFragmentByTag("editGlitterFrag")!!.requireView())

    /**
     * True only when the preview fragment exists and is resumed.
     */
    private fun previewShows() = begin.supportFragmentManager.findFragmentByTag("myPhotoFrag")?.isResumed == true

    /** One GL frame of the preview, then a frame's time of the main thread; returns the quads drawn. */
    private fun frame(preview: PhotoPreviewFragment): Int {
        // The quad count before and after one render gives the number of quads that frame drew.
        val before = GlStandIn.quads
        preview.applicationListener.render()
        // Advancing the main looper by 16 ms lets work posted during the frame run before the next
        // one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        return GlStandIn.quads - before
    }

    private fun framesUntil(preview: PhotoPreviewFragment, condition: () -> Boolean) {
        // Fails with "timed out" after 20 s of wall-clock time.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            frame(preview)
            // Short sleeps give background threads time between frames.
            Thread.sleep(5)
        }
    }

    private fun press(button: View) {
        // Draws, taps the centre, draws again and drains the main looper, so the click's effects
        // have run when press returns.
        Views.draw(button, 1)
        Views.tap(button, button.width / 2f, button.height / 2f)
        Views.draw(button, 20)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A picked photo saved in the picker: the design's preview, drawn until its buttons show. */
    private fun designPreview(): PhotoPreviewFragment {
        val asked = openGallery("mainScreenFrag")
        shadowOf(begin).receiveResult(asked, Activity.RESULT_OK, Intent().setData(photoFile()))
        Launch.runUntil { Launch.shows(begin, "photoCropperFrag") && picker().iPickerCircularBar.visibility == View.GONE }
        Views.draw(picker().pickedPhoto, 1) // the frame the user sees
        // Saving the picked photo creates the design and opens its preview.
        picker().pickerTop.savePicker.performClick()
        Launch.runUntil { previewShows() }
        return drawnPreview()
    }

    /** The design's preview shown now, on its GL surface (GL stand-in), drawn until its buttons show. */
    private fun drawnPreview(): PhotoPreviewFragment {
        val preview = begin.supportFragmentManager.findFragmentByTag("myPhotoFrag") as PhotoPreviewFragment
        // GlStandIn is installed before run starts the preview's listener.
        GlStandIn.install(begin, 1080, 1920)
        GlStandIn.run(preview.applicationListener, 0)
        val edit = preview.requireView().findViewById<View>(R.id.glitterDraw)!!
        framesUntil(preview) { edit.isShown }
        // One more frame after the buttons appear, so the returned preview has drawn a full frame.
        frame(preview)
        return preview
    }

    @Test
    fun aPickedPhotoBecomesADesignWhoseMaskIsPaintedAndSaved() {
        val prefs = AppPrefs.getInstance(app)
        // firstTimeEditGlitter is turned off before the flow starts, so the editor opens as on a
        // later visit.
        prefs.firstTimeEditGlitter.value = false
        val preview = designPreview()
        // Arriving at the preview from the picker leaves the column count at -1.
        assertEquals(-1, AppState.columnCount)
        val design = prefs.chosenPhoto.value
        // The design is stored under filesDir by the name held in chosenPhoto, and its top half is
        // still red.
        val saved = BitmapFactory.decodeFile(File(app.filesDir, design).path)
        assertEquals(Color.RED, saved.getPixel(saved.width / 2, saved.height / 2 - 5))
        // It is one of "my designs" now.
        assertEquals(design, prefs.myPicFilesList.value)
        // A new design starts out liked.
        assertTrue(prefs.photoItemLikeStatus.getValue(design))

        // The preview's GL frames: the photo with its glitter, then the set button.
        val set = preview.requireView().findViewById<View>(R.id.showPreviewSet)!!
        val edit = preview.requireView().findViewById<View>(R.id.glitterDraw)!!
        assertEquals("the photo, then its 60 + 30 glitter lights (myw)", 1 + 90, frame(preview))
        // The set button starts the same system intent as LiveWallpaperSetter, naming
        // GeneralLauncher.
        press(set)
        frame(preview)
        val chooser = shadowOf(begin).nextStartedActivity
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.action)
        assertEquals(ComponentName(begin, GeneralLauncher::class.java),
            chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName::class.java))
        assertEquals("item 0: the service's mode 4, the user's design", 0, prefs.itemId.value)

        // The preview's edit button.
        edit.performClick()
        frame(preview)
        Launch.runUntil { Launch.shows(begin, "editGlitterFrag") && editor().hanDrawImage.width < begin.window.decorView.width }
        // The layout mode is 1 while the editor is open.
        assertEquals(1, AppState.getLayoutMode())
        val canvas = editor().hanDrawImage
        Launch.runUntil { true }
        Views.draw(editor().root, 1) // the frame the user sees
        // A horizontal stroke across the upper quarter of the canvas, from 20% to 80% of its
        // width.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 0.2f, MotionEvent.ACTION_MOVE to 0.5f, MotionEvent.ACTION_MOVE to 0.8f, MotionEvent.ACTION_UP to 0.8f))
            Views.touch(canvas, action, canvas.width * x, canvas.height * 0.25f)
        // Saving returns to the preview with layout mode -1 and writes both mask files of the
        // design.
        editor().glitterTop.saveGlitterZone.performClick()
        Launch.runUntil { previewShows() }
        assertEquals(-1, AppState.getLayoutMode())
        assertTrue(File(app.filesDir, prefs.getPngMapPath(design)).isFile)
        assertTrue(File(app.filesDir, prefs.getBinMapPath(design)).isFile)

        // Back from the editor leaves it unsaved (code 0), to the preview again.
        FragmentNavigator.INSTANCE.replaceFragmentDetachingOld(begin, "editGlitterFrag", "myPhotoFrag")
        Launch.runUntil { Launch.shows(begin, "editGlitterFrag") }
        Launch.runUntil { true }
        begin.onBackPressedDispatcher.onBackPressed()
        Launch.runUntil { previewShows() }
        assertEquals(0, AppState.getLayoutMode())
    }

    @Test
    fun theDesignsPreviewDrawsAgainWhileTheDesignRunsAsTheWallpaper() {
        var preview = designPreview()
        // The quad count of one frame before the wallpaper is set, kept for comparison later.
        val drawn = frame(preview) // the photo and its glitter
        press(preview.requireView().findViewById<View>(R.id.showPreviewSet)!!)
        frame(preview)
        // while the user is away, Android starts the set wallpaper's service
        lateinit var wallpaper: RunningWallpaper
        // While the activity is away, a RunningWallpaper loads the design as the live wallpaper.
        Launch.leaveAndComeBack(controller!!) { wallpaper = RunningWallpaper().apply { loads() } }
        Launch.runUntil { previewShows() }
        // The preview is shown again on return, so its GL is run and drawn anew.
        preview = drawnPreview()
        assertEquals("the photo and its glitter again", drawn, frame(preview))
        // The wallpaper still draws the same number of quads after the preview has reloaded.
        assertEquals("the wallpaper still draws the design", drawn, wallpaper.frame())
        wallpaper.stop()
    }

    @Test
    fun aCancelledGalleryFromTheDesignsPreviewBringsTheDesignBackDrawn() {
        val preview = designPreview()
        val drawn = frame(preview) // the photo and its glitter
        press(preview.requireView().findViewById<View>(R.id.gallery)!!)
        frame(preview)
        Launch.runUntil { shadowOf(begin).peekNextStartedActivityForResult() != null }
        // Cancels the gallery request that the preview's gallery button started.
        shadowOf(begin).receiveResult(shadowOf(begin).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        Launch.runUntil { previewShows() }
        // After the cancel, the design draws the same quad count as before the gallery opened.
        assertEquals("the photo and its glitter again", drawn, frame(drawnPreview()))
    }
}
