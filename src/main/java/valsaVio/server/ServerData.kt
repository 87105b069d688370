/*
 * Keeps the app's server state in one object, backed by a SharedPreferences file that initialise
 * opens and that every Mem* wrapper reads and writes. initialise loads the cached config JSON into
 * controlPojo and items, then fetchData asks every server for a fresh config in parallel and keeps
 * the first valid answer. The cloudFlareIsAvail and myServerIsAvail flags, set by those checks,
 * later let getDataUrl choose where content is loaded from. appExit uses the stored ad link and
 * start count to decide whether to show the home ad dialog before finishing the activity. Counter
 * posts for installs, downloads, likes and feedback are sent once or within limits that are kept
 * in preferences.
 */
package valsaVio.server

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.fragment.app.FragmentActivity
import app.session.AppState
import app.session.FragmentNavigator
import com.sytenia.glitter.live.wallpaper.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import dialogs.MessagePopup
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.http.HttpStatusCode
import java.io.File
import java.net.ConnectException
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Calendar
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.OkHttpClient
import okhttp3.Request

object ServerData {
    /**
     * Holds the parsed config: initialise fills it from the cached JSON and getAppConfig replaces
     * it with a server answer; decideAds reads its homeAd link.
     */
    var controlPojo: AppConfigPojo? = null
    /**
     * Set only by initialise; every Mem* accessor dereferences it with !!, so any read or write
     * before initialise throws.
     */
    var s: SharedPreferences? = null
    /**
     * Tri-state: null until the test request finishes, then true or false. serverLifeResponseReady
     * relies on null meaning not yet known.
     */
    internal var cloudFlareIsAvail: Boolean? = null
    /**
     * Set to true by a successful getAppConfig and to false by handleServerError; stays null until
     * one of them runs.
     */
    internal var myServerIsAvail: Boolean? = null
    /**
     * A run or a test points the app at this machine's replacement content server
     * (stubs/contentserver) by its base URL in the system property glitter.contentServer; unset,
     * the shipped addresses apply.
     */
    private val contentServer: String? get() = System.getProperty("glitter.contentServer")
    /**
     * With the property set, only that one URL is queried; otherwise both shipped servers are
     * queried in parallel by getAppConfig.
     */
    internal val serverUrls get() = contentServer?.let { arrayOf(it) } ?: arrayOf("https://203.0.113.10:8443", "https://203.0.113.11:8443")
    private const val postUpdateRequestRoute = "/post/updateRequest"
    private const val getAppSettingsRoute = "/get/appSettings"
    private val cloudFlareUrl get() = contentServer?.let { "$it/apps-android" } ?: "https://main.appdata.example/apps-android"
    /**
     * Base URL, port included, of the server whose config answer was accepted; getDataUrl strips
     * the port from it.
     */
    internal val respondingServer = MemS("respondingServer")
    val lastHomeAdPicLink = MemS("lastHomeAdPicLink")
    private val downloadSentFor = MemMultiB("downloadSentFor", false)
    private val likeSentFor = MemMultiB("likeSentFor", false)
    private val firstTimeInstall = MemB("firstTimeInstall", true)
    internal val controlJsonString = MemS("controlJsonString")
    val loadedPreviewLink = MemMultiS("loadedPreviewLink")
    val loadedPicLink = MemMultiS("loadedPicLink")
    /**
     * Together with initialise this throttles re-initialisation to at most once per 10 seconds;
     * the first call still runs because s is null then.
     */
    private var reInitializeTime: Long = System.currentTimeMillis() + 10000
    val appStartCount = MemI("appStartCount_2", 0)
    var interactedInside = MemB("interactedInside", false)
    val rateUsClicked = MemB("rateUsClicked", false)
    internal val charSent = MemI("charSent", 0)
    private val lastDay = MemI("lastDay", 0)
    const val homeAdPicFile = "picAds.jpg"
    private const val showHomeAds = 1
    private const val showNothing = 2
    val items = mutableListOf<Items>()
    val itemLikeStatus = MemMultiB("itemLikeStatus", false)
    val previewSignature = MemMultiI("previewSignature", 0)
    val picSignature = MemMultiI("picSignature", 0)
    val homeAdsClicked = MemB("homeAdsClicked", false)
    private val lastWorkingUrl = MemS("lastDataUrl")

    /**
     * One entry of the item list, parsed from an "id, name" string of the config's updatedItems.
     */
    class Items(val id: Int, val name: String)

    /**
     * Int preference under a fixed key; the key name is the constructor name, so renaming it loses
     * stored values.
     */
    class MemI(private val name: String, private val defInt: Int = 0) {
        var v: Int
            get() = s!!.getInt(name, defInt)
            set(value) {
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so a read right after sees the new value.
                s!!.edit().putInt(name, value).apply()
            }
    }

    class MemS(private val name: String, private val defS: String? = null) {
        var v: String?
            get() = s!!.getString(name, defS)
            set(value) {
                s!!.edit().putString(name, value).apply()
            }

        /**
         * Writes the default back and reports whether that changed the stored value; with a null
         * default the key ends up holding null.
         */
        fun reset(): Boolean {
            val myValue = v
            s!!.edit().putString(name, defS).apply()
            return v != myValue
        }
    }

    /**
     * String preferences keyed per ID: the key is the name followed by the ID, so loadedPicLink
     * for ID 12 is stored as "loadedPicLink12".
     */
    class MemMultiS(private val name: String) {
        operator fun get(ID: Int): String? {
            return s!!.getString(name + ID, null)
        }

        fun put(value: String?, ID: Int) {
            s!!.edit().putString(name + ID, value).apply()
        }
    }

    /**
     * Boolean per ID. For example, downloadSentFor[7] reads key "downloadSentFor7" and, when
     * absent, falls back to key "downloadSentFordef7", then to the constructor default.
     */
    class MemMultiB(private val name: String, private val def: Boolean) {
        private fun getDef(ID: Int): Boolean {
            return s!!.getBoolean(name + "def" + ID, def)
        }

        operator fun get(ID: Int): Boolean {
            return s!!.getBoolean(name + ID, getDef(ID))
        }

        fun put(value: Boolean, ID: Int) {
            s!!.edit().putBoolean(name + ID, value).apply()
        }
    }

    /**
     * Int per ID with the same key and fallback scheme as MemMultiB; only increment can write,
     * since put is private.
     */
    class MemMultiI(private val name: String, private val defI: Int) {
        private fun getDef(ID: Int): Int {
            return s!!.getInt(name + "def" + ID, defI)
        }

        private fun put(value: Int, ID: Int) {
            s!!.edit().putInt(name + ID, value).apply()
        }

        operator fun get(ID: Int): Int {
            return s!!.getInt(name + ID, getDef(ID))
        }

        /**
         * Read and write are separate steps, so two increments running at once can both read the
         * same value and count once.
         */
        fun increment(ID: Int) {
            val myInt = get(ID)
            put(myInt + 1, ID)
        }
    }

    class MemB(private val name: String, private val defBool: Boolean = false) {
        var v: Boolean
            get() = s!!.getBoolean(name, defBool)
            set(value) {
                s!!.edit().putBoolean(name, value).apply()
            }
    }

    // Sequential status codes describing the state of the app config data
    object St {
        val NoData: Int
        val WaitingNewData: Int
        val OldData: Int
        val OldDataWaitingNew: Int
        val NewData: Int
        val PicsAlreadyShown: Int

        /**
         * Values follow this assignment order, not the field declaration order: NoData 0,
         * WaitingNewData 1, OldDataWaitingNew 2, OldData 3, NewData 4, PicsAlreadyShown 5.
         */
        init {
            var nextStatus = 0
            NoData = nextStatus++
            WaitingNewData = nextStatus++
            OldDataWaitingNew = nextStatus++
            OldData = nextStatus++
            NewData = nextStatus++
            PicsAlreadyShown = nextStatus++
        }
    }

    /**
     * Starts at WaitingNewData; initialise moves it to OldDataWaitingNew when a cached config
     * exists, getAppConfig to NewData, handleServerError to OldData or NoData.
     */
    var jsonStatus = St.WaitingNewData

    /**
     * Blocking call with a 3.5 second connect timeout; returns true only for a 2xx answer, and
     * false on any exception, so it must run off the main thread.
     */
    internal fun checkServer(url: String): Boolean {
        val client = OkHttpClient.Builder()
            .connectTimeout(3500, TimeUnit.MILLISECONDS)
            .build()
        val request = Request.Builder()
            .url(url)
            .build()
        return try {
            client.newCall(request).execute().isSuccessful
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Returns showHomeAds or showNothing. It also records the current ad link, and a new link
     * restarts the alternation by setting appStartCount to 1 and clearing the clicked flag.
     */
    private fun decideAds(context: Context): Int {
        val appsDataPojo = controlPojo
        val homeAds = appsDataPojo?.homeAd
        val adLink = homeAds?.adLinkPic
        var flip = false
        var sameAsBeforeHomeAdsPic = false
        // flip is true when the config link differs from the stored one; sameAsBeforeHomeAdsPic
        // when it matches. Without a link the stored one is reset and both stay false.
        if (appsDataPojo != null && homeAds != null && adLink != null) {
            flip = adLink != lastHomeAdPicLink.v
            sameAsBeforeHomeAdsPic = adLink == lastHomeAdPicLink.v
            lastHomeAdPicLink.v = adLink
        } else
            lastHomeAdPicLink.reset()
        val fileExist =
            File(context.applicationContext.filesDir, homeAdPicFile).exists()
        val decide: Int

        // No ad is shown unless the ad picture file exists in filesDir, whatever the link says.
        if (!fileExist)
            decide = showNothing
        else if (flip) {
            decide = showHomeAds
            appStartCount.v = 1
            homeAdsClicked.v = false
        } else if (sameAsBeforeHomeAdsPic) {
            // the same ad is shown on every other app start until it is clicked
            decide = if (homeAdsClicked.v) {
                showNothing
            } else if (((appStartCount.v) % 2 + 1) == 1) {
                showHomeAds
            } else
                showNothing
        } else
            decide = showNothing
        return decide
    }

    /**
     * Deletes files in filesDir whose whole name is digits followed by ".png", for example
     * "1004.png"; other files are kept.
     */
    private fun deleteOldPics(context: Context) {
        val myRegex = "\\d+\\.png".toRegex()
        context.filesDir.listFiles()?.filter {
            it.name.matches(myRegex)
        }?.forEach {
            it.delete()
        }
    }

    class CustomClientException(message: String) : Exception(message)

    /**
     * Builds a trust manager from a key store that holds only the certificate read from the raw
     * extracas resource, so the Ktor client accepts server certificates that chain to it.
     */
    internal fun generateTrustManager(context: Context): X509TrustManager {
        var myCA: X509Certificate
        val cf = CertificateFactory.getInstance("X.509")

        context.resources.openRawResource(R.raw.extracas).use {
            myCA = cf.generateCertificate(it) as X509Certificate
        }

        val keyStoreType = KeyStore.getDefaultType()
        val keyStore = KeyStore.getInstance(keyStoreType)

        /**
         * Loading with null creates an empty key store, which is required before entries can be
         * set.
         */
        keyStore.load(null, null)

        keyStore.setCertificateEntry("ca", myCA)

        val tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm()
        val tmf = TrustManagerFactory.getInstance(tmfAlgorithm)
        tmf.init(keyStore)
        return tmf.trustManagers.first() as X509TrustManager
    }

    /**
     * Runs the config request against every server, waits for all of them, and then closes the
     * client passed in, so the caller must not use that client afterwards.
     */
    internal suspend fun getAppConfig(context: Context, client: HttpClient) {
        // Runs in its own scope and is not joined, so cloudFlareIsAvail may still be null when
        // this function returns.
        CoroutineScope(Dispatchers.Default).launch {
            cloudFlareIsAvail = checkServer(cloudFlareUrl + "/testServer")
        }
        val myPackage =
            if (AppState.isPreviewing()) "com.test.app" else context.packageName
        val mutex = Mutex()
        // Shared parent of all request coroutines; cancelling it after the first accepted answer
        // stops the others.
        val requestJob = SupervisorJob()
        // Counts finished failures and cancellations; handleServerError runs only when it reaches
        // the number of servers.
        val failedRequestCounter = AtomicInteger(0)
        // query all servers in parallel; the first successful answer cancels the others
        val launchList = MutableList(serverUrls.size) {
            CoroutineScope(requestJob + Dispatchers.IO).launch {
                try {
                    // In preview mode only the first server is queried; the others return without
                    // touching the failure counter.
                    if (AppState.isPreviewing() && serverUrls[it] != serverUrls[0])
                        return@launch
                    val response =
                        client.get("${serverUrls[it]}${getAppSettingsRoute}") {
                            parameter("package", myPackage)
                            parameter("appVersion", AppState.getVersion())
                        }
                    // Skips a response that arrived after another server's answer already
                    // cancelled this job.
                    if (!isActive) return@launch
                    // The lock makes parsing and the updates of shared state run one coroutine at
                    // a time; a coroutine waiting here is cancelled out when the first one cancels
                    // requestJob.
                    mutex.withLock {
                        val myJson = response.body<String>()
                        val newPojo = Gson().fromJson(myJson, AppConfigPojo::class.java)
                        // A reply without an item list is treated as a failure and falls into the
                        // catch block, so the cached config is left in place.
                        if (newPojo?.updatedItems == null)
                            throw CustomClientException("Config without item list")
                        controlPojo = newPojo
                        controlJsonString.v = myJson
                        // Once pictures were shown the list is left as it is, so the config is
                        // updated but the visible items do not change order during the session.
                        if (jsonStatus != St.PicsAlreadyShown) {
                            items.clear()
                            val tempItemsReal = mutableListOf<Items>()
                            val tempItemsMock = mutableListOf<Items>()
                            for (item in controlPojo!!.updatedItems!!) {
                                // Each entry is "id, name" with optional spaces around the comma.
                                // IDs 1000..1999 are real items, IDs from 2000 up are mock items,
                                // and any other ID is dropped.
                                val f = item.split("\\s*,\\s*".toRegex())
                                val tempId = f[0].toInt()
                                val tempName = f[1]
                                if (tempId in 1000..1999)
                                    tempItemsReal += Items(tempId, tempName)
                                else if (tempId in 2000..2147483647)
                                    tempItemsMock += Items(tempId, tempName)
                            }
                            // Items are interleaved as real, mock, real, mock. For example, real
                            // [1001, 1002] and mock [2001, 2002, 2003] give 1001, 2001, 1002,
                            // 2002, 2003.
                            for (i in tempItemsReal.indices) {
                                items += tempItemsReal[i]
                                tempItemsMock.getOrNull(i)?.let { items += it }
                            }
                            for (i in tempItemsReal.size until tempItemsMock.size)
                                items += tempItemsMock[i]
                        }
                        controlPojo?.homeAd?.adLinkPic?.let {
                            DownloadHomeAdPic().saveAdPic(it, context)
                        } ?: DownloadHomeAdPic().deleteAdPic(context)
                        jsonStatus = St.NewData
                        respondingServer.v = serverUrls[it]
                        myServerIsAvail = true
                        // Cancelling the parent here ends the other requests, which then reach the
                        // catch block as cancellations.
                        requestJob.cancel()
                    }
                }catch (e: Exception){
                    e.printStackTrace()
                    // With two servers, one success and one cancellation give a count of 1, so the
                    // error path runs only when no server answered.
                    if (failedRequestCounter.incrementAndGet() == serverUrls.size)
                        handleServerError()
                    // Cancellations, connection failures and missing item lists are expected
                    // outcomes and are not sent to Crashlytics.
                    if (e !is CustomClientException && e !is CancellationException && e !is ConnectException){
                        e.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }
            }
        }
        launchList.joinAll()
        client.close()
    }

    /**
     * Falls back to OldData when a cached config string exists, otherwise NoData, and marks the
     * own servers as unreachable.
     */
    internal fun handleServerError() {
        jsonStatus =
            if (controlJsonString.v != null) St.OldData
            else St.NoData
        myServerIsAvail = false
    }

    /**
     * The flag is cleared before the post, so the install is reported at most once per install
     * even if the request fails.
     */
    internal suspend fun increaseInstalls(context: Context, client: HttpClient) {
        if (firstTimeInstall.v) {
            try {
                val myPackage =
                    if (AppState.isPreviewing()) "com.test.app" else context.packageName
                firstTimeInstall.v = false
                client.post("${serverUrls[0]}${postUpdateRequestRoute}") {
                    parameter("package", myPackage)
                    parameter("requestType", "incrementInstalls")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Both paths set the fragment tag and finish on the UI thread; with an ad, that happens only
     * in the callback given to createDialog, and is skipped if the activity is already going away.
     */
    fun appExit(activity: Activity, lastFragment: String? = null) {
        val decision: Int =
            decideAds(activity.applicationContext)
        when (decision) {
            showHomeAds ->
                DialogHomeAds().createDialog(activity) {
                    if (activity.isDestroyed || activity.isFinishing) return@createDialog
                    activity.runOnUiThread {
                        if (lastFragment != null)
                            FragmentNavigator.INSTANCE.currentFragmentTag = lastFragment
                        activity.finish()
                    }
                }
            showNothing -> {
                if (activity.isDestroyed || activity.isFinishing) return
                activity.runOnUiThread {
                    if (lastFragment != null)
                        FragmentNavigator.INSTANCE.currentFragmentTag = lastFragment
                    activity.finish()
                }
            }
        }
    }

    /**
     * Builds one client with the pinned trust manager and a 6 second request timeout, used first
     * by increaseInstalls and then by getAppConfig, which closes it, so the order of these two
     * calls matters.
     */
    fun fetchData(context: Context) {
        CoroutineScope(Dispatchers.Default).launch {
            val client = HttpClient(CIO) {
                engine {
                    https {
                        trustManager = generateTrustManager(context)
                    }
                }
                install(HttpTimeout) {
                    requestTimeoutMillis = 6000
                }
            }
            increaseInstalls(context, client)
            getAppConfig(context, client)
        }
    }


    /**
     * Picks the content base URL in this order: the CDN when its test succeeded, then the
     * responding server, then the last URL used, then the CDN. The choice is stored for the next
     * call.
     */
    fun getDataUrl(context: Context): String {
        val personal = context.getString(R.string.personal)
        val versionName = "v" + AppState.getVersion()
        // For example, personal "abc" and version "2.1" give "/abc/v2.1/".
        val versionedAddress = "/${personal}/${versionName}/"
        val cloudUrl = "${cloudFlareUrl}${versionedAddress}"
        // strip the port from the responding server address
        val myUrl = respondingServer.v
            ?.substringBeforeLast(":")
            ?.let { "$it/html/appsData$versionedAddress" }
        val workingUrl =
            if (cloudFlareIsAvail == true) cloudUrl
            else if (myServerIsAvail == true && myUrl != null) myUrl
            else lastWorkingUrl.v ?: cloudUrl
        lastWorkingUrl.v = workingUrl
        return lastWorkingUrl.v!!
    }

    /**
     * The per-item flag is set before the request, so each item's download is posted at most once,
     * even if the post fails.
     */
    fun increaseDownloadsFor(context: Context, ID: Int) {
        if (!downloadSentFor[ID]) {
            downloadSentFor.put(true, ID)
            CoroutineScope(Dispatchers.Default).launch {
                val myPackage =
                    if (AppState.isPreviewing()) "com.test.app" else context.packageName
                val client = HttpClient(CIO) {
                    expectSuccess = true
                }
                try {
                    client.post("${serverUrls[0]}${postUpdateRequestRoute}") {
                        parameter("package", myPackage)
                        parameter("requestType", "incrementDownloads")
                        parameter("itemId", ID)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Same once-per-item scheme as increaseDownloadsFor, with its own flag set and request type.
     */
    fun increaseLikesFor(context: Context, ID: Int) {
        if (!likeSentFor[ID]) {
            likeSentFor.put(true, ID)
            CoroutineScope(Dispatchers.Default).launch {
                val myPackage =
                    if (AppState.isPreviewing()) "com.test.app" else context.packageName
                val client = HttpClient(CIO) {
                    expectSuccess = true
                }
                try {
                    client.post("${serverUrls[0]}${postUpdateRequestRoute}") {
                        parameter("package", myPackage)
                        parameter("requestType", "incrementLikes")
                        parameter("itemId", ID)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun initialise(context: Context, reinitialize: Boolean = false) {
        // Runs on the first call, on an explicit reinitialize, or when more than 10 seconds have
        // passed since the last run.
        if (s == null || System.currentTimeMillis() > reInitializeTime || reinitialize) {
            reInitializeTime = System.currentTimeMillis() + 10000
            s = context.getSharedPreferences(
                "serverCommunication",
                Context.MODE_PRIVATE
            )
            // Only the day of the month is compared, so the daily feedback allowance resets
            // whenever that number changes.
            val now = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
            if (now != lastDay.v) {
                lastDay.v = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
                charSent.v = 0
            }
            // A zero start count marks the first start (or a new ad link's reset is not this case,
            // since that sets 1), so cache and numbered pictures are cleared only then.
            if (appStartCount.v == 0 && reinitialize.not()) {
                val cacheDir: File = context.cacheDir
                cacheDir.deleteRecursively()
                deleteOldPics(context)
            }
            // Incremented before appExit runs, so decideAds sees the count of the current start.
            ++appStartCount.v
            val tempJsonString = controlJsonString.v
            if (tempJsonString != null) {
                controlPojo = Gson().fromJson(tempJsonString, AppConfigPojo::class.java)
                items.clear()
                // interleave real items (1000..1999) with mock items (2000 and above)
                val tempItemsReal = mutableListOf<Items>()
                val tempItemsMock = mutableListOf<Items>()
                // Fails with an exception if the cached JSON lacks updatedItems, although
                // getAppConfig only stores configs that have one.
                for (item in controlPojo!!.updatedItems!!) {
                    val f = item.split("\\s*,\\s*".toRegex())
                    val tempId = f[0].toInt()
                    val tempName = f[1]
                    if (tempId in 1000..1999)
                        tempItemsReal += Items(tempId, tempName)
                    else if (tempId in 2000..2147483647)
                        tempItemsMock += Items(tempId, tempName)
                }
                for (i in tempItemsReal.indices) {
                    items += tempItemsReal[i]
                    tempItemsMock.getOrNull(i)?.let { items += it }
                }
                for (i in tempItemsReal.size until tempItemsMock.size)
                    items += tempItemsMock[i]
                jsonStatus = St.OldDataWaitingNew
            }
            // Starts a fresh fetch on every run of the initialisation block, so at most one fetch
            // per 10 seconds unless reinitialize is set.
            fetchData(context)

        }
    }

    /**
     * Sends the message through a post request and shows the outcome in a popup on the UI thread.
     */
    fun sendFeedback(activity: FragmentActivity, message: String) {
        CoroutineScope(Dispatchers.Default).launch {
            val myPackage =
                if (AppState.isPreviewing()) "com.test.app" else activity.packageName
            val client = HttpClient(CIO) {
                expectSuccess = true
            }
            // The length is added before the limit check, so a refused message still counts: with
            // 1500 characters sent, a 600-character message makes 2100, which is over 2000 and is
            // refused.
            charSent.v += message.length
            if (charSent.v > 2_000) {
                activity.runOnUiThread {
                    MessagePopup().show(
                        activity = activity,
                        message = "You have sent too many feedbacks for today! Please retry again tomorrow!"
                    )
                }
                return@launch
            }
            try {
                val response = client.post("${serverUrls[0]}${postUpdateRequestRoute}") {
                    parameter("package", myPackage)
                    parameter("requestType", "sendFeedback")
                    parameter("message", message)
                }
                if (activity.isDestroyed && activity.isFinishing) return@launch
                // With expectSuccess set, a non-2xx status throws and goes to the catch block,
                // which shows the same failure popup.
                if (response.status == HttpStatusCode.OK) {
                    activity.runOnUiThread {
                        MessagePopup().show(
                            activity = activity,
                            message = "The message was sent!\nThank you for taking the time to write us!"
                        )
                    }
                } else {
                    activity.runOnUiThread {
                        MessagePopup().show(
                            activity = activity,
                            message = "The message was not sent!\nPlease try again later!"
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if (activity.isDestroyed && activity.isFinishing) return@launch
                activity.runOnUiThread {
                    MessagePopup().show(
                        activity = activity,
                        message = "The message was not sent!\nPlease try again later!"
                    )
                }
            }
        }
    }

    /**
     * True if either server test succeeded; both flags still null counts as no connection.
     */
    fun thereIsInternetConnection(): Boolean {
        return cloudFlareIsAvail == true || myServerIsAvail == true
    }

    /**
     * True only once both the CDN test and the config request have produced a result.
     */
    fun serverLifeResponseReady(): Boolean {
        return cloudFlareIsAvail != null && myServerIsAvail != null
    }

}
