/*
 * Keeps the app's server-driven configuration and small per-item flags in SharedPreferences,
 * fetches fresh configuration over HTTPS, and decides what to show when the user leaves the app.
 * initialise must run first: it opens the preferences that every Mem* wrapper reads, restores the
 * cached config into the item lists, and calls fetchData. fetchData builds a client that trusts
 * only the bundled CA, posts the install counter once, then runs getAppConfig. getAppConfig
 * queries every server at once and keeps the first valid answer, which updates the cached JSON,
 * the item lists, the ad picture and jsonStatus. appExit reads that state through decideAds to
 * choose between the rate-us dialog, the home-ad dialog and finishing straight away.
 */
package com.sytenia.glitter.live.wallpaper.server

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.sytenia.glitter.live.wallpaper.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import java.io.File
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import tracking.ExitTracker

@SuppressLint("StaticFieldLeak")
object ServerData {

    /**
     * One catalogue entry parsed from a configuration line of the form "id, name".
     */
    class Items
    constructor(val id: Int , val name: String)

    // These values are constants, equal to the position of
    // order items in the case statement
    private val showRateUS = 1
    /**
     * Each value is matched in appExit's when against the result of decideAds.
     */
    private val showHomeAds = 2
    private val showNothing = 3

    /**
     * Only when this is true does decideAds offer the rate-us dialog.
     */
    var interactedInside = false
    /**
     * Sets the earliest time at which initialise reloads; each reload pushes it 10 000 ms ahead.
     */
    private var reInitializeTime = System.currentTimeMillis() + 10000
    /**
     * Null until initialise runs; every Mem* accessor dereferences it with !! and throws before
     * that.
     */
    private var preferences: SharedPreferences? = null
    /**
     * Name of the ad picture inside filesDir; whether it exists decides if decideAds may show home
     * ads.
     */
    const val homeAdPicFile = "picAds.jpg"

    /**
     * String preference stored under name, which reads back defS while unset.
     */
    class MemS constructor(private val name: String, private val defS: String? = null) {

        /**
         * Writes the default back (a null default removes the key) and returns true when the
         * visible value changed; apply updates the in-memory copy at once, so the second read sees
         * it.
         */
        fun reset() : Boolean {
            val tmp = v
            preferences!!.edit().putString(name , defS).apply()
            return v != tmp
        }

        var v: String?
            get() {
                return preferences!!.getString(name, defS)
            }
            set(toSet) {
                preferences!!.edit().putString(name, toSet).apply()
            }
    }
    /**
     * Ad link seen on the previous exit, compared by decideAds to detect a new ad.
     */
    val lastHomeAdPicLink = MemS("lastHomeAdPicLink")
    val serverUrls = arrayOf(
        "https://203.0.113.1:8443",
    "https://203.0.113.2:8443",
    "https://203.0.113.3:8443"
    )

    /**
     * Routes appended to each base URL; the update route carries the request kind in a header.
     */
    private val postUpdateRequestRoute = "/post/updateRequest"
    private val getAppSettingsRoute = "/get/appSettings"

    /**
     * Thrown for non-200 responses and for configs without an item list; these failures count
     * toward handleServerError without being sent to Crashlytics.
     */
    class CustomClientException(message: String) : Exception(message)

    class MemB constructor(private val name: String, private val defBool : Boolean = false){

        var v: Boolean
            get() {
                return preferences!!.getBoolean(name, defBool)
            }
            set(toSet) {
                preferences!!.edit().putBoolean(name, toSet).apply()
            }
    }

    class MemI constructor(private val name: String, private val defInt : Int = 0){

        var v: Int
            get() {
                return preferences!!.getInt(name, defInt)
            }
            set(toSet) {
                preferences!!.edit().putInt(name, toSet).apply()
            }
    }

    /**
     * One boolean per id under key name+id, falling back to key name+"def"+id and then to def; for
     * example name "likeSentFor" and id 2001 give "likeSentFor2001" and "likeSentFordef2001".
     */
    class MemMultiB constructor(private val name: String, private val def: Boolean) {

        private fun getDef(_id: Int): Boolean {
            return preferences!!.getBoolean(name + "def" + _id, def)
        }

        fun get(_id: Int): Boolean {
            return preferences!!.getBoolean(name + _id, getDef(_id))
        }

        fun put(toSet: Boolean, _id: Int) {
            preferences!!.edit().putBoolean(name + _id, toSet).apply()
        }
    }

    /**
     * Integer counterpart of MemMultiB with the same key scheme; put is private, so values change
     * only through increment.
     */
    class MemMultiI constructor(private val name: String, private val defI: Int) {
        private fun getDef(_id: Int): Int {
            return preferences!!.getInt(name + "def" + _id, defI)
        }

        private fun put(toSet: Int, _id: Int) {
            preferences!!.edit().putInt(name + _id, toSet).apply()
        }

        fun get(_id: Int): Int {
            return preferences!!.getInt(name + _id, getDef(_id))
        }

        /**
         * Reads then writes; starting from the default of 0 the first call stores 1.
         */
        fun increment(_id: Int) {
            put(get(_id) + 1, _id)
        }
    }

    /**
     * Per-item flags that make each download or like post go out at most once for an id.
     */
    private val downloadSentFor = MemMultiB("downloadSentFor", false)
    private val likeSentFor = MemMultiB("likeSentFor", false)

    /**
     * True until increaseInstalls first runs.
     */
    private val firstTimeInstall = MemB("firstTimeInstall", true)

    /**
     * Raw JSON of the last accepted config, restored by initialise; being non-null makes
     * handleServerError choose OldData.
     */
    val controlJsonString: MemS = MemS("controlJsonString")
    /**
     * Counts initialise reloads: 0 marks a first start, a new ad link resets it to 1, and its
     * parity drives decideAdsIsTek.
     */
    private val appStartCount = MemI("appStartCount_0")

    var controlPojo: AppConfigPojo? = null

    val rateUsClicked = MemB("rateUsClicked")
    val premiumItems: MutableList<Items> = mutableListOf()
    val basicItems: MutableList<Items> = mutableListOf()

    val itemLikeStatus = MemMultiB("itemLikeStatus", false)
    val previewSignature = MemMultiI("previewSignature", 0)
    val picSignature = MemMultiI("picSignature", 0)
    val homeAdsClicked = MemB("homeAdsClicked", false)

    enum class St {
        NoData, WaitingNewData, OldDataWaitingNew, OldData, NewData, PicsAlreadyShown
    }

    /**
     * initialise sets OldDataWaitingNew when a cache exists, getAppConfig sets NewData, and
     * handleServerError sets OldData or NoData; while it is PicsAlreadyShown, getAppConfig leaves
     * the item lists unchanged.
     */
    var jsonStatus = St.WaitingNewData

    // Trusts only the CA certificate bundled in the raw resources
    internal fun generateTrustManager(
        context: Context
    ): javax.net.ssl.X509TrustManager {
        // The certificate becomes the only entry of an in-memory keystore, so the resulting trust
        // manager accepts only chains that lead to it.
        val cf = context.resources.openRawResource(R.raw.extracas).use {
            CertificateFactory.getInstance("X.509").generateCertificate(it) as X509Certificate
        }

        val ks = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
            // load(null, null) creates an empty keystore, which must exist before
            // setCertificateEntry.
            load(null, null)
            setCertificateEntry("ca", cf)
        }

        val tmf = javax.net.ssl.TrustManagerFactory.getInstance(
            javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm()
        ).apply {
            init(ks)
        }

        // Initialising from a keystore yields the X.509 manager first, which is what the CIO https
        // block expects.
        return tmf.trustManagers.first() as javax.net.ssl.X509TrustManager
    }

    /**
     * Starts one request per server URL under a shared SupervisorJob, so a failing request does
     * not cancel the others. The first valid response cancels the job, stopping the rest. The
     * mutex ensures only one response at a time rebuilds the shared lists. The client is closed
     * only after every request has finished.
     */
    internal suspend fun getAppConfig(
        context: Context,
        client: HttpClient
    ) {
        val mutex = Mutex()
        val requestJob = SupervisorJob()
        // Counts failed servers; only when all of them fail does the fallback status get set.
        val failedRequestCounter = AtomicInteger(0)
        val jobs = serverUrls.map { baseUrl ->
            CoroutineScope(requestJob + Dispatchers.IO).launch {
                try {
                    val response: HttpResponse = client.get("$baseUrl$getAppSettingsRoute") {
                        header("package", context.packageName)
                    }
                    // Check if request is still active before proceeding
                    if (!isActive) return@launch
                    mutex.withLock {
                        val body: String = response.body()
                        val newPojo = Gson().fromJson(body, AppConfigPojo::class.java)
                        // Gson returns null for an empty body, so both an empty body and a missing
                        // item list are rejected.
                        if (newPojo?.updatedItems == null)
                            throw CustomClientException("Config without item list")
                        controlPojo = newPojo
                        controlJsonString.v = body
                        if (jsonStatus != St.PicsAlreadyShown) {
                            basicItems.clear()
                            premiumItems.clear()
                            controlPojo!!.updatedItems!!.forEach {
                                // Splits on a comma with any surrounding spaces; "1005 , Stars"
                                // gives basic item 1005, "2003,Moon" gives a premium item, ids
                                // below 1000 are dropped, and a non-numeric id throws and counts
                                // as a failure.
                                val split = it.split("\\s*,\\s*".toRegex())
                                val itemId = split[0].toInt()
                                val itemName = split[1]
                                if (itemId in 1000..1999) {
                                    basicItems.add( Items(itemId, itemName) )
                                } else if (itemId >= 2000) {
                                    premiumItems.add( Items(itemId, itemName) )
                                }
                            }
                        }

                        // Downloads the picture when the config names one and deletes the stored
                        // copy otherwise, so the file always matches the newest config.
                        val ads = controlPojo?.homeAd
                        if (ads?.adLinkPic != null) {
                            DownloadHomeAdPic().saveAdPic(ads.adLinkPic!!, context)
                        } else {
                            DownloadHomeAdPic().deleteAdPic(context)
                        }

                        jsonStatus = St.NewData
                        // Cancelling the shared job stops the requests that have not finished yet.
                        requestJob.cancel()
                    }
                } catch (ce: CustomClientException) {
                    ce.printStackTrace()
                    val count = failedRequestCounter.incrementAndGet()
                    // With three servers, this fires on the third failure only.
                    if (count == serverUrls.size) {
                        handleServerError()
                    }
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    e.printStackTrace()
                    val count = failedRequestCounter.incrementAndGet()
                    if (count == serverUrls.size) {
                        handleServerError()
                    }
                }
            }
        }
        jobs.joinAll()
        client.close()
    }

    /**
     * The flag is cleared before the post, so a failed post is not retried on later starts.
     */
    internal suspend fun increaseInstalls(context: Context, client: HttpClient) {
        if (firstTimeInstall.v) {
            try {
                firstTimeInstall.v = false
                val baseUrl = serverUrls[0]
                val url =
                    "$baseUrl$postUpdateRequestRoute"
                client.post(url) {
                    header("package", context.packageName)
                    header("requestType", "incrementInstalls")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * True when the count is even: a count of 2 gives 0+1 == 1, while 1 gives 2.
     */
    private fun decideAdsIsTek() = (appStartCount.v % 2) + 1 == 1


    /**
     * Compares the configured ad link with the one stored on the last exit, then stores the
     * current one. Without the picture file it offers at most rate-us. A new link resets the start
     * count and the click flag and shows the ad. An unchanged, unclicked ad shows on even start
     * counts, otherwise rate-us or nothing.
     */
    private fun decideAds(context: Context): Int {
        val ads = controlPojo?.homeAd
        val linkSet: Boolean
        val linkSame: Boolean
        if (ads?.adLinkPic != null && controlPojo != null) {
            linkSet = ads.adLinkPic != lastHomeAdPicLink.v
            linkSame = ads.adLinkPic == lastHomeAdPicLink.v
            lastHomeAdPicLink.v = ads.adLinkPic
        } else {
            // With no ad configured, the stored link returns to its default, so a later ad counts
            // as new.
            lastHomeAdPicLink.reset()
            linkSame = false
            linkSet = false
        }

        val file = File(context.applicationContext.filesDir, homeAdPicFile)
        if (!file.exists()) {
            return if (interactedInside && !rateUsClicked.v) showRateUS else showNothing
        } else if (linkSet) {
            appStartCount.v = 1
            homeAdsClicked.v = false
            return showHomeAds
        } else if (linkSame) {
            if (!homeAdsClicked.v) {
                val isTek = decideAdsIsTek()
                if (isTek) {
                    return showHomeAds
                } else if (interactedInside && !rateUsClicked.v) {
                    return showRateUS
                }
                return showNothing
            } else {
                if (interactedInside && !rateUsClicked.v) {
                    return showRateUS
                }
                return showNothing
            }
        }
        return showNothing
    }

    internal fun handleServerError() {
        // Falls back to the cached JSON when there is any, otherwise reports that no data exists.
        jsonStatus = if (controlJsonString.v != null) {
            St.OldData
        } else {
            St.NoData
        }
    }

    /**
     * callNow records the last fragment and finishes the activity on the UI thread, but only if it
     * is not already finishing or destroyed; the dialogs receive it as their exit action.
     */
    fun appExit(activity: Activity, lastFragment: String? = null) {
        val context = activity.applicationContext
        val callNow = {
            if (!activity.isDestroyed && !activity.isFinishing) {
                activity.runOnUiThread {
                    lastFragment?.let { ExitTracker.onExit(it) }
                    activity.finish()
                }
            }
        }

        when (decideAds(context)) {
            showRateUS -> {
                DialogRateUS()
                    .createDialog(activity, onRateUs = {}, onExit = callNow)
            }

            showHomeAds -> {
                DialogHomeAds().createDialog(activity, callNow)
            }

            showNothing -> {
                callNow.invoke()
            }
        }
    }

    /**
     * Builds a client that trusts only the bundled CA, with a 6 000 ms request timeout and a
     * validator that turns every non-200 status into CustomClientException. It then runs the
     * install post before the config fetch, on the same client.
     */
    fun fetchData(c: Context) {
        CoroutineScope(Dispatchers.Default).launch {

            val client = HttpClient(CIO) {
                engine {
                    https {
                        trustManager = generateTrustManager(c)
                    }
                }
                install(HttpTimeout) {
                val timeoutMillis = 6000L
                    requestTimeoutMillis = timeoutMillis
                }
                HttpResponseValidator {
                    validateResponse { response ->
                        if (response.status.value != HttpStatusCode.OK.value) {
                            throw CustomClientException("Server responded with non-OK status: " + response.status.value)
                        }
                    }
                }
            }


            increaseInstalls(c, client)
            getAppConfig(c, client)

        }
    }

    /**
     * Marks the item before posting, so a second call for the same id returns at once even if the
     * first post failed.
     */
    fun increaseDownloadsFor(c: Context, _id: Int) {
        if (!downloadSentFor.get(_id)) {
            downloadSentFor.put(true, _id)
        } else {
            return
        }
        CoroutineScope(Dispatchers.Default).launch {
            val client = HttpClient(CIO) {
                // expectSuccess makes Ktor throw on non-2xx responses, which the catch below logs.
                expectSuccess = true
            }
            try {
                val baseUrl = serverUrls[0]
                val url =
                    "$baseUrl$postUpdateRequestRoute"

                client.post(url) {
                    header("package", c.packageName)
                    header("requestType", "incrementDownloads")
                    header("itemId", _id)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Same once-per-id pattern as increaseDownloadsFor, with the like flags and request type.
     */
    fun increaseLikesFor(c: Context, _id: Int) {
        if (!likeSentFor.get(_id)) {
            likeSentFor.put(true, _id)
        } else {
            return
        }
        CoroutineScope(Dispatchers.Default).launch {
            val client = HttpClient(CIO) {
                expectSuccess = true
            }
            try {
                val baseUrl = serverUrls[0]
                val url =
                    "$baseUrl$postUpdateRequestRoute"

                client.post(url) {
                    header("package", c.packageName)
                    header("requestType", "incrementLikes")
                    header("itemId", _id)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Reloads only when preferences are unset or the 10 000 ms window has passed, so repeated
     * calls in quick succession do nothing.
     */
    fun initialise(c: Context) {

        if (preferences == null || System.currentTimeMillis() > reInitializeTime) {
            reInitializeTime = System.currentTimeMillis() + 10000
            preferences = c.getSharedPreferences(
                "serverCommunication", Context.MODE_PRIVATE
            )

            // A zero start count marks the first start, when the cache directory is cleared.
            if (appStartCount.v == 0) {
                //first time we are starting
                c.cacheDir.deleteRecursively()
            }
            ++appStartCount.v

            // Rebuilds the item lists from the cached JSON with the same id ranges as
            // getAppConfig, so items show before the network answers.
            controlJsonString.v?.let {
                controlPojo = Gson().fromJson(it, AppConfigPojo::class.java)
                basicItems.clear()
                premiumItems.clear()
                controlPojo!!.updatedItems!!.forEach {
                    val split = it.split("\\s*,\\s*".toRegex())
                    val itemId = split[0].toInt()
                    val itemName = split[1]
                    if (itemId in 1000..1999) {
                        basicItems.add( Items(itemId, itemName) )
                    } else if (itemId >= 2000) {
                        premiumItems.add( Items(itemId, itemName) )
                    }
                }
                jsonStatus = St.OldDataWaitingNew
            }

            // A new fetch is launched on every reload pass.
            fetchData(c)
        }
        //already called
    }
}
