/*
 * Loads AdMob banner and rewarded video ads through one shared instance, unless the remove-ads
 * purchase is unlocked or the time stored in AppPrefs has not yet been reached. Construction runs
 * initializeAds, which sets adsAllowed, and both loading paths check that flag first. Banner work
 * is driven by loadState: requestBanner builds and loads an AdView, and its listener either
 * attaches the banner at once or marks it READY so a later requestBanner call attaches it.
 * Rewarded ads are loaded into rewardedAd, with videoLoading keeping a second load from starting
 * while one is pending.
 */
package ads

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.media.AudioManager
import android.os.Bundle
import android.view.View
import app.ui.binding.MainScreenBinding
import com.sytenia.glitter.live.wallpaper.R
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import app.session.AppPrefs
import common.SingletonHolder

@Suppress("unused")
class RewardAdManager private constructor(context: Context) : ContextWrapper(context) {

    /**
     * The constructor is private, so instances are obtained through this companion, which is
     * handed the constructor reference.
     */
    companion object : SingletonHolder<RewardAdManager, Context>(::RewardAdManager)

    /**
     * INIT means no banner load is pending, LOADING means a load started with no container, READY
     * means a loaded banner waits for a container, and SHOW_ON_READY means attach as soon as the
     * load finishes.
     */
    private enum class LoadState {
        INIT, LOADING, READY, SHOW_ON_READY
    }

    /**
     * When true, the test ad unit ids are used and the println diagnostics are printed.
     */
    private val useTestAds = false
    private val adConfig: AppPrefs = AppPrefs.getInstance(applicationContext)
    private var rewardedAd: RewardedAd? = null
    private var videoLoading: Boolean = false
    private var adsAllowed: Boolean = false
    private var bannerView: AdView? = null
    /**
     * Stays 0 until requestBanner computes it, and attachBanner does nothing while it is 0.
     */
    private var bannerWidthDp = 0
    private var loadState: LoadState
    private var bannerContainer: MainScreenBinding? = null

    private fun applyRingerVolume() {
        // Check ringtone mode and configure audio volume of ads accordingly
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Silent and vibrate both give 0.1 and normal gives 0.3, and any other mode leaves the app
        // volume unchanged.
        when (audioManager.ringerMode) {
            AudioManager.RINGER_MODE_SILENT -> MobileAds.setAppVolume(0.1f)
            AudioManager.RINGER_MODE_VIBRATE -> MobileAds.setAppVolume(0.1f)
            AudioManager.RINGER_MODE_NORMAL -> MobileAds.setAppVolume(0.3f)
        }
    }

    /**
     * Multiplies by the system density and truncates, so 300dp at density 2.75 becomes 825 px.
     */
    private fun Float.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

    private fun initializeAds() {
        try {
            // Remove ads if the period to disable ads is not over
            val currentTime = System.currentTimeMillis()
            // Ads are allowed only once the current time has reached the stored value, and only
            // then is MobileAds initialised.
            adsAllowed = if (currentTime >= adConfig.disableAdsStartTime.value) {
                // Initialise Ads
                MobileAds.initialize(this@RewardAdManager)
                applyRingerVolume()
                true
            } else false
        } catch (e: Exception) {
            // Any failure while initialising leaves ads disabled and is reported to Crashlytics.
            adsAllowed = false
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }

    private fun attachBanner(activity: Activity, binding: MainScreenBinding?) {
        // Returns early if the activity is going away or no banner has been built yet. The view
        // work itself then runs on the UI thread.
        if (activity.isDestroyed || activity.isFinishing || bannerView == null) return
        activity.runOnUiThread {
            if (bannerWidthDp != 0 && binding != null) {
                try {
                    val layoutParams = binding.adContainer.layoutParams
                    layoutParams.width = bannerWidthDp.toFloat().dpToPx()
                    binding.adContainer.layoutParams = layoutParams

                    // Removing before adding keeps the same banner from being added to this
                    // container twice.
                    binding.adContainer.removeView(bannerView)
                    binding.adContainer.addView(bannerView)

                    // The adDiciture view is made visible only after the banner was added without
                    // an exception.
                    binding.adDiciture.visibility = View.VISIBLE
                } catch (e: Exception) {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        }
    }

    fun destroyBanner() {
        bannerView?.destroy()
        bannerView = null
        bannerContainer = null
        // Returning to INIT makes the next requestBanner build a fresh AdView.
        loadState = LoadState.INIT
    }

    fun isVideoLoading(): Boolean = videoLoading

    fun setVideoLoading(loading: Boolean) {
        videoLoading = loading
    }

    fun getRewardedAd(): RewardedAd? = rewardedAd

    fun setRewardedAd(ad: RewardedAd?) {
        rewardedAd = ad
    }

    fun isTestMode(): Boolean = useTestAds

    init {
        if (!RemoveAdsBilling.companion.isUnlocked()) {
            initializeAds()
        }
        // Assigned here, after initializeAds, because the property is declared without an initial
        // value.
        loadState = LoadState.INIT
    }

    fun requestBanner(
        activity: Activity,
        binding: MainScreenBinding?,
        loaded: () -> Unit
    ) {
        // Nothing is loaded when ads were purchased away or initialisation did not allow them.
        if (RemoveAdsBilling.companion.isUnlocked() || !adsAllowed) return

        bannerContainer = binding

        when (loadState) {
            LoadState.INIT -> {
                // With no container there is nothing to show into, so the load only goes to
                // LOADING; with one, the banner is shown as soon as it loads.
                loadState = if (bannerContainer == null) {
                    // No point of view, don't bother loading..
                    LoadState.LOADING
                } else {
                    // Attempt to show on ready
                    LoadState.SHOW_ON_READY
                }

                // Remove any previous view
                bannerContainer?.adContainer?.removeView(bannerView)
                bannerView = null

                bannerView = AdView(activity)

                // Calculate the max banner size for the given device
                bannerWidthDp = maxOf(
                    minOf(
                        ((activity.resources.configuration.screenHeightDp * 0.46f * 0.97f).toInt() * 1.2f).toInt(),
                        (activity.resources.configuration.screenWidthDp * 0.97f).toInt()
                    ),
                    300
                )
                // Width takes the smaller of a height-based and a width-based size, with a floor
                // of 300dp. For 800dp by 400dp: 800×0.46×0.97 gives 356, times 1.2 gives 427;
                // 400×0.97 gives 388; the minimum is 388, which stays above 300. Height is then
                // 388×0.835, which is 323.
                val height = (bannerWidthDp * 0.835f).toInt()

                bannerView?.setAdSize(AdSize(bannerWidthDp, height))
                bannerView?.adUnitId =
                        // Test id
                    activity.getString(if (useTestAds) R.string.ADMOB_TEST_RECT else R.string.ADMOB_BEGIN_RECT)
                // Set generated id
                bannerView?.id = View.generateViewId()
                // Create an ad request. Check the consent
                val adRequest = if (adConfig.showPersonalizedAd.value)
                    AdRequest.Builder().build()
                else {
                    // Without personalised-ad consent, the request carries the npa extra set to
                    // "1" for the AdMob adapter.
                    val extras = Bundle()
                    extras.putString("npa", "1")

                    AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                        .build()
                }

                // Start loading the ad in the background.
                activity.runOnUiThread {
                    try {
                        bannerView?.loadAd(adRequest)
                        // Counts onAdOpened calls for this banner; on the second one the container
                        // is emptied and the banner destroyed.
                        var failed = 0
                        bannerView?.adListener = object : AdListener() {
                            override fun onAdClosed() {
                            }

                            override fun onAdFailedToLoad(adError: LoadAdError) {
                                // Resetting to INIT lets the next requestBanner start a new load.
                                loadState = LoadState.INIT
                                if (useTestAds)
                                    println("MSGG: Ad not loaded with error: ${adError.code}")
                            }

                            override fun onAdLoaded() {
                                // loaded() is called only when no container was waiting; otherwise
                                // the banner is attached directly and the state returns to INIT.
                                when (loadState) {
                                    LoadState.SHOW_ON_READY -> {
                                        // Go ahead and attempt to show the banner
                                        attachBanner(activity, bannerContainer)
                                        loadState = LoadState.INIT
                                    }
                                    else -> {
                                        loadState = LoadState.READY
                                        loaded()
                                    }
                                }
                                if (useTestAds)
                                    println("MSGG: Ad loaded")
                            }

                            override fun onAdOpened() {
                                failed++
                                if (failed >= 2) {
                                    activity.runOnUiThread {
                                        bannerContainer?.adContainer?.removeAllViews()
                                        bannerView?.destroy()
                                    }
                                }
                            }

                            override fun onAdClicked() {}
                        }
                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                        e.printStackTrace()
                    }
                }
            }
            LoadState.LOADING -> {
                // A container arriving while the load is still pending upgrades it to attach on
                // completion.
                if (bannerContainer != null) {
                    // Attempt to show on ready
                    loadState = LoadState.SHOW_ON_READY
                }
            }
            LoadState.READY -> {
                // Go ahead and attempt to show the banner
                attachBanner(activity, bannerContainer)
                // After attaching, INIT means the next request builds and loads a new banner.
                loadState = LoadState.INIT
            }
            else -> {
            }
        }
    }

    fun loadRewardedVideo() {
        if (RemoveAdsBilling.companion.isUnlocked()) return
        // Initialisation is retried here, so ads become available once the stored time has passed
        // after construction.
        if (!adsAllowed) initializeAds()
        if (!adsAllowed) return
        // A pending load or an already held ad both stop a new request.
        if (!videoLoading) {
            if (rewardedAd == null) {
                applyRingerVolume()
                if (useTestAds) println("MSGG: Loading VideoAd")
                videoLoading = true
                val adRequest = if (adConfig.showPersonalizedAd.value)
                    AdRequest.Builder().build()
                else {
                    val extras = Bundle()
                    extras.putString("npa", "1")

                    AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                        .build()
                }

                RewardedAd.load(
                    this,
                    if (useTestAds) "ca-app-pub-3940256099942544/5224354917" else getString(R.string.ADMOB_REWARD_VIDEO),
                    adRequest, object : RewardedAdLoadCallback() {
                        override fun onAdLoaded(ad: RewardedAd) {
                            rewardedAd = ad
                            // Clearing videoLoading here and on failure is what allows the next
                            // loadRewardedVideo call to load again.
                            videoLoading = false
                            if (useTestAds) println("MSGG: VideoAd Loaded")
                        }

                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            videoLoading = false
                            // A failed load leaves no ad, so isRewardedReady reports false until a
                            // later load succeeds.
                            rewardedAd = null
                            if (useTestAds) println("MSGG: Ad failed to load because: ${adError.message}")
                        }
                    })
            } else {
                // There is an ad loaded already
                if (useTestAds) println("MSGG: VideoAd Already Loaded")
            }
        } else {
            if (useTestAds) println("MSGG: VideoAd is Loading")
        }
    }

    @Suppress("unused")
    fun isRewardedReady(): Boolean {
        // Ready requires no purchase unlock, ads allowed, and a loaded rewarded ad all at once.
        return !RemoveAdsBilling.companion.isUnlocked() && adsAllowed && rewardedAd != null
    }
}
