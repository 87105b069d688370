/*
 * Exercises ServerData's network jobs against a ContentServer. The server starts on a free
 * loopback port before each test and is published through the glitter.contentServer property,
 * which is cleared afterwards. ServerData keeps its state in static fields across tests, so each
 * test begins with fetchConfig, which resets jsonStatus and waits for a fresh fetch. Results are
 * checked both in ServerData and in the counters the server reports at /get/counters. waitFor
 * pumps the main looper while the background requests run.
 */
package valsaVio.server

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.glitter.io.InstructionsLoader
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sytenia.glitter.live.wallpaper.decoders.InstructionsPojo
import contentserver.ContentServer
import java.io.File
import java.net.ServerSocket
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.ZipInputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** ServerData's jobs against the replacement content server (stubs/contentserver) on a free loopback port. */
@RunWith(RobolectricTestRunner::class)
class ServerDataTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var server: ContentServer
    private lateinit var base: String

    @Before
    fun startServer() {
        // Port 0 gives a free port; the data folder is the one shipped with the server.
        server = ContentServer(0, Path.of("stubs/contentserver/data"))
        base = "http://127.0.0.1:${server.port}"
        System.setProperty("glitter.contentServer", base)
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("glitter.contentServer")
    }

    /**
     * Fetches and parses the counters afresh on each call, so every check sees the latest
     * requests.
     */
    private fun counters(): JsonObject = JsonParser.parseString(URL("$base/get/counters").readText()).asJsonObject

    /**
     * Polls for up to ten seconds. Each round idles the main looper so that callbacks posted by
     * the background jobs run, then sleeps 20 ms. Past the deadline the assertion fails with
     * "timed out".
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun fetchConfig() {
        // jsonStatus outlives a test, so without this reset the wait below could pass at once on
        // an earlier test's NewData.
        ServerData.jsonStatus = ServerData.St.WaitingNewData
        ServerData.initialise(context, true)
        waitFor { ServerData.jsonStatus == ServerData.St.NewData }
    }

    @Test
    fun initialiseFetchesTheConfigIntoServerData() {
        fetchConfig()
        assertEquals("Stand-in Publisher", ServerData.controlPojo!!.storeName)
        // basic and premium items interleaved, the basic one left over at the end
        assertEquals(listOf(1001, 2001, 1002), ServerData.items.map { it.id })
        assertEquals("Gold Glitter", ServerData.items[1].name)
        assertTrue(ServerData.thereIsInternetConnection())
    }

    @Test
    fun fetchCachesTheHomeAdPicture() {
        fetchConfig()
        // Waiting for the config does not cover the picture, so the test waits separately until
        // the cached file has content.
        waitFor { File(context.filesDir, ServerData.homeAdPicFile).length() > 0 }
        assertEquals("$base/ads/homeAd.png", ServerData.lastHomeAdPicLink.v)
    }

    @Test
    fun theInstallIsReportedOnce() {
        fetchConfig()
        // A second fetch in the same test must not count a second install.
        fetchConfig()
        assertEquals(1, counters()["installs"].asInt)
    }

    @Test
    fun aDownloadAndALikeAreReportedOncePerId() {
        fetchConfig()
        // 1001 is reported twice and 2001 once, for both downloads and likes; each count must
        // still come out at 1.
        for (id in listOf(1001, 1001, 2001)) {
            ServerData.increaseDownloadsFor(context, id)
            ServerData.increaseLikesFor(context, id)
        }
        waitFor { counters()["likes"].asJsonObject.size() == 2 && counters()["downloads"].asJsonObject.size() == 2 }
        // The wait only proves that both ids arrived. The pause gives a late duplicate for 1001
        // time to reach the server before the counts are read.
        Thread.sleep(300)
        assertEquals("{\"1001\":1,\"2001\":1}", counters()["downloads"].toString())
        assertEquals("{\"1001\":1,\"2001\":1}", counters()["likes"].toString())
    }

    @Test
    fun feedbackIsSentUpToTwoThousandCharactersADay() {
        fetchConfig()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ServerData.sendFeedback(activity, "a".repeat(1500))
        waitFor { counters()["feedback"].asJsonArray.size() == 1 }
        // padEnd makes this message exactly 500 characters, so with the first one the day's total
        // is 2000.
        ServerData.sendFeedback(activity, "Lovely \"glitter\", thanks!".padEnd(500, '.'))
        waitFor { counters()["feedback"].asJsonArray.size() == 2 }
        assertTrue(counters()["feedback"].asJsonArray[1].asString.startsWith("Lovely \"glitter\", thanks!"))
        // One more character would make 2001, so this message must not reach the server; the pause
        // gives it time to arrive if it were sent.
        ServerData.sendFeedback(activity, "!")
        Thread.sleep(500)
        assertEquals(2, counters()["feedback"].asJsonArray.size())
    }

    @Test
    fun theDataUrlServesPackagesThatDecode() {
        fetchConfig()
        // The CDN probe runs detached; a flag that an earlier test's probe left behind is not this one's answer.
        waitFor { ServerData.cloudFlareIsAvail == true }
        val dataUrl = ServerData.getDataUrl(context)
        assertEquals("$base/apps-android/glitter/v114/", dataUrl)
        // The package is unpacked into a fresh temporary folder, one file per zip entry.
        val dir = Files.createTempDirectory("pics").toFile()
        ZipInputStream(URL(dataUrl + "pics/2001").openStream()).use { zip ->
            generateSequence { zip.nextEntry }.forEach { File(dir, it.name).writeBytes(zip.readBytes()) }
        }
        val instructions = Gson().fromJson(File(dir, "p_inst.txt").readText(), InstructionsPojo::class.java)
        // Fills the parsed instructions from mask.bin. The checks below read the glitter layer's
        // positions, which must all lie in 0..1, with one alias for each position.
        InstructionsLoader().load(File(dir, "mask.bin").inputStream(), instructions)
        val glitter = instructions.glitterLayers[0]
        assertEquals(listOf("Glitter", "Rectangle", "BackLights"), instructions.glitterLayers.map { it.layerName })
        assertTrue(glitter.pixelPositions!!.size > 100 && glitter.pixelPositions!!.all { p -> p.all { it in 0f..1f } })
        assertEquals(glitter.pixelPositions!!.size, glitter.aliases!!.size)
        // false keeps the regions unflipped. The page's texture file is resolved against dir,
        // which the next assertion checks.
        val atlas = TextureAtlas.TextureAtlasData(FileHandle(File(dir, "p.atlas")), FileHandle(dir), false)
        assertEquals(File(dir, "p.ktx").path, atlas.pages.first().textureFile.path())
        assertTrue(File(dir, "p.ktx").exists())
        // libGDX gives a region without an index -1, so only indexed regions get their number
        // appended before sorting.
        assertEquals(listOf("Layer0", "backLight0", "backLight1", "light0", "light1"),
            atlas.regions.map { it.name + if (it.index >= 0) it.index else "" }.sorted())
    }

    @Test
    fun aConfigWithoutItsItemListLeavesTheCachedConfig() {
        fetchConfig()
        // createDirectories returns the pics path, so parent is the new data folder, which holds
        // an empty pics folder.
        val data = Files.createDirectories(Files.createTempDirectory("data").resolve("pics")).parent
        // A config holding only storeName, with no item list.
        Files.writeString(data.resolve("appSettings.json"), "{\"storeName\": \"Stand-in Publisher\"}")
        val itemless = ContentServer(0, data)
        System.setProperty("glitter.contentServer", "http://127.0.0.1:${itemless.port}")
        ServerData.initialise(context, true)
        // The itemless reply ends in OldData rather than NewData.
        waitFor { ServerData.jsonStatus == ServerData.St.OldData }
        // The property still points at the stopped server, so the next start has nothing to fetch
        // from.
        itemless.stop()
        // The next start restores the cached config, items and all.
        ServerData.initialise(context, true)
        waitFor { ServerData.jsonStatus == ServerData.St.OldData }
        assertEquals(listOf(1001, 2001, 1002), ServerData.items.map { it.id })
    }

    @Test
    fun anUnreachableServerLeavesTheCachedConfig() {
        fetchConfig()
        // Opens a socket on a free port only to read its number and closes it at once, so nothing
        // listens there and connections are refused.
        System.setProperty("glitter.contentServer", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        ServerData.initialise(context, true)
        waitFor { ServerData.jsonStatus == ServerData.St.OldData }
        assertEquals(listOf(1001, 2001, 1002), ServerData.items.map { it.id })
    }
}
