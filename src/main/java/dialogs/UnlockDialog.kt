/*
 * Shows the unlock popup and drives the rewarded-ad flow through RewardAdManager. The popup field
 * lets close() dismiss the popup and take it off AppState.popupWindows exactly once, and lets the
 * loading poll stop once the popup is gone. Watching first waits for an ad if none is loaded. It
 * then closes the popup, takes the ad out of the manager and shows it. The reward callback
 * unlocks, while the dismiss callback parks the outcome for a vanished preview and starts loading
 * the next ad.
 */
package dialogs

import ads.RewardAdManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.PopupWindow
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.session.AppState
import app.ui.binding.UnlockPremiumDialogBinding
import app.util.EventBus
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sytenia.glitter.live.wallpaper.R
import valsaVio.customs.GenericView
import valsaVio.customs.ImageButtonView

/**
 * The popup that unlocks a premium wallpaper: by watching a rewarded ad to its end, or by buying
 * the premium version (the purchase popup). A watched ad posts "myCorrectlyAdWatched" and calls
 * onUnlocked; when the preview that asked is gone by the time the ad closes, the outcome is left
 * in AppState.pendingCode for the next one (1 unlocked, 2 video not finished).
 */
class UnlockDialog {
    /**
     * Non-null only while this instance's popup is registered. close() nulls it before dismissing,
     * so a second close does nothing.
     */
    private var popup: PopupWindow? = null

    fun show(activity: FragmentActivity, frag: Fragment, onUnlocked: () -> Unit) {
        if (activity.isFinishing || activity.isDestroyed) return
        val binding = UnlockPremiumDialogBinding.inflate(activity.layoutInflater)
        val window = PopupWindow(binding.root, WRAP_CONTENT, WRAP_CONTENT, false).apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            animationStyle = R.style.popup_window_animation
            isTouchable = true
            isOutsideTouchable = false
        }
        // Pushed before showing, so that a failing show can be undone through close().
        AppState.popupWindows.add(window)
        popup = window
        try {
            window.showAtLocation(activity.window.decorView, Gravity.CENTER, 0, 0)
        } catch (e: RuntimeException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            close()
            return
        }

        binding.watchAd.setListener(object : GenericView.ClickListener {
            override fun onClickStarted() {
                if (!binding.watchAd.isRippling) binding.watchAd.setStateOff(true)
            }

            override fun onClickEnded(shownActive: Boolean) {
                // A visible progress bar means an ad is already being waited for. A tap then does
                // nothing, so only one poll runs at a time.
                if (binding.unlockProgressBar.visibility != View.VISIBLE) watchAd(activity, frag, binding, onUnlocked)
            }
        })
        binding.goPro.setListener(object : GenericView.ClickListener {
            override fun onClickStarted() {
                if (!binding.goPro.isRippling) binding.goPro.setStateOff(true)
            }

            override fun onClickEnded(shownActive: Boolean) {
                close()
                FragmentPopup().show(activity, frag)
            }
        })
        binding.exitButton.setListener(object : ImageButtonView.ClickListener {
            override fun onStart() {
                if (!binding.exitButton.isRippling) binding.exitButton.playRipple()
            }

            override fun onRippleEnd() = close()
        })
    }

    /** Shows the loaded rewarded ad, loading one first (the progress bar turns meanwhile, for up to 10 s). */
    private fun watchAd(activity: FragmentActivity, frag: Fragment, binding: UnlockPremiumDialogBinding, onUnlocked: () -> Unit) {
        val ads = RewardAdManager.getInstance(activity.applicationContext)
        val ad = ads.getRewardedAd()
        if (ad == null) {
            binding.unlockProgressBar.visibility = View.VISIBLE
            ads.loadRewardedVideo()
            // Wall-clock deadline: started at time T, the poll gives up at T + 10 000 ms even if
            // the ad is still loading.
            val end = System.currentTimeMillis() + 10_000
            val handler = Handler(Looper.getMainLooper())
            handler.post(object : Runnable {
                override fun run() {
                    // The poll stops silently once the popup is no longer showing, so an ad that
                    // loads late isn't shown for a closed popup.
                    if (popup?.isShowing != true) return
                    if (ads.getRewardedAd() != null) {
                        binding.unlockProgressBar.visibility = View.GONE
                        watchAd(activity, frag, binding, onUnlocked)
                    } else if (ads.isVideoLoading() && System.currentTimeMillis() < end) {
                        handler.postDelayed(this, 100)
                    } else {
                        binding.unlockProgressBar.visibility = View.GONE
                        MessagePopup().show(activity, "No video available now, try again later!")
                    }
                }
            })
            return
        }
        close()
        // Taken out of the manager before showing, so a later getRewardedAd returns null instead
        // of this ad. A new load starts when this one is dismissed.
        ads.setRewardedAd(null)
        var earned = false
        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // earned is true here only if the reward callback ran before the ad was dismissed.
                // With the preview's view gone, the code becomes 1 if rewarded and 2 otherwise;
                // with the view still present, nothing is stored.
                if (frag.view == null) AppState.setPendingCode(if (earned) 1 else 2)
                ads.loadRewardedVideo()
            }
        })
        ad.show(activity) {
            earned = true
            EventBus.post("myCorrectlyAdWatched")
            onUnlocked()
        }
    }

    private fun close() {
        val window = popup ?: return
        popup = null
        if (window.isShowing) window.dismiss()
        AppState.popupWindows.remove(window)
    }
}
