/*
 * Shows a centred, dimmed popup with purchase options and pushes it onto the shared
 * AppState.popupWindows stack, where other code can dismiss the top entry. show creates and
 * displays the popup, fills the button labels with store prices unless the unlock is already
 * owned, and wires the purchase and close buttons. dismissPopupSafely closes the top popup on the
 * UI thread, but only while the remembered host activity is alive. Dimming is applied after
 * showing, because the window layout params it edits exist only once the popup is attached.
 */
package dialogs

import ads.RemoveAdsBilling
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.session.AppState
import app.ui.binding.PurchaseDialogBinding
import com.sytenia.glitter.live.wallpaper.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import valsaVio.customs.GenericView
import valsaVio.customs.ImageButtonView

class FragmentPopup {
    /**
     * Set by show and read by dismissPopupSafely. It stays null until show runs with a live
     * activity, so earlier dismiss calls do nothing.
     */
    private var hostActivity: FragmentActivity? = null

    private fun adjustWindowLayout(window: PopupWindow) {
        // Walks from the content view up to the view whose layout params are
        // WindowManager.LayoutParams. On API 23 and later the content sits one level below it, and
        // a background drawable adds one more wrapper level.
        var decorView = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.contentView.parent as View
        } else {
            window.contentView
        }

        if (window.background != null) {
            decorView = decorView.parent as View
        }
        val wm = window.contentView.context.getSystemService("window") as WindowManager
        val layoutParams = decorView.layoutParams as WindowManager.LayoutParams
        layoutParams.flags =
            layoutParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        // Turns on FLAG_DIM_BEHIND, dims everything behind the popup by 55 percent, and pushes the
        // changed params to the window manager.
        layoutParams.dimAmount = 0.55f
        wm.updateViewLayout(decorView, layoutParams)
    }

    private fun dismissCurrentPopup() {
        // The top popup is dismissed and then dropped from the stack, so the stack keeps matching
        // what is on screen.
        AppState.popupWindows.lastOrNull()?.dismiss()
        AppState.popupWindows.removeLast()
    }

    fun show(activity: FragmentActivity?, frag: Fragment) {
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            hostActivity = activity
            val binding = PurchaseDialogBinding.inflate(activity.layoutInflater)
            AppState.popupWindows.add(
                PopupWindow(
                    binding.root,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    false
                )
            )

            // The popup is pushed first and then configured through lastOrNull, so this block acts
            // on the entry just added.
            AppState.popupWindows.lastOrNull()?.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                animationStyle = R.style.popup_window_animation
                isTouchable = true
                isOutsideTouchable = false
                update(
                    0, 0, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

                // If showing or dimming throws, the error is recorded in Crashlytics and the
                // failed popup is removed from the stack, so it does not linger as the top entry.
                try {
                    showAtLocation(binding.root, Gravity.CENTER, 0, 0)
                    adjustWindowLayout(this)
                } catch (e: RuntimeException) {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                    if (isShowing) dismiss()
                    if (isShowing) dismiss()
                    AppState.popupWindows.removeLast()
                }
            }

            val billing = RemoveAdsBilling.companion.getInstance(activity.applicationContext)
            // If the unlock is already owned, the popup just shown is closed right away. Otherwise
            // each button gets two text lines: a title and the current price from the billing
            // instance.
            if (RemoveAdsBilling.companion.isUnlocked) {
                if (AppState.popupWindows.size > 0) {
                    // These checks confirm that a popup is on the stack, that the top one is
                    // showing and that the activity is alive, because the show above may have
                    // failed and removed its entry.
                    if (AppState.popupWindows.last()!!.isShowing && !activity.isFinishing && !activity.isDestroyed) {
                        dismissPopupSafely()
                    }
                }
            } else {
                if (AppState.popupWindows.size > 0) {
                    if (AppState.popupWindows.last()!!.isShowing && !activity.isFinishing && !activity.isDestroyed) {
                        val presentTitle = "All present wallpapers"
                        val presentValue = billing.getPriceStore().value
                        binding.unlockPresent.setButtonText(arrayOf(presentTitle, presentValue))

                        val futureTitle = "Present & Future walls"
                        val futureValue = billing.getPriceForeverStore().value
                        binding.unlockFuture.setButtonText(arrayOf(futureTitle, futureValue))
                    }
                }
            }

            binding.unlockPresent.setListener(object : GenericView.ClickListener {
                override fun onClickEnded(intercepted: Boolean) {
                    if (AppState.popupWindows.size > 0) {
                        // A purchase starts only while the top popup is showing. The fragment and
                        // a product tag are passed to launchPurchaseFlow.
                        if (AppState.popupWindows.last()!!.isShowing) billing.launchPurchaseFlow(frag, "presentUnlock")
                    }
                }

                override fun onClickStarted() {
                    if (!binding.unlockPresent.isRippling) {
                        binding.unlockPresent.setStateOff(true)
                    }
                }
            })

            binding.unlockFuture.setListener(object : GenericView.ClickListener {
                override fun onClickEnded(intercepted: Boolean) {
                    if (AppState.popupWindows.size > 0) {
                        if (AppState.popupWindows.last()!!.isShowing) billing.launchPurchaseFlow(frag, "futureUnlock")
                    }
                }

                override fun onClickStarted() {
                    if (!binding.unlockFuture.isRippling) {
                        binding.unlockFuture.setStateOn(false)
                    }
                }
            })

            binding.exit.setListener(object : ImageButtonView.ClickListener {
                override fun onRippleEnd() {
                    // Closing waits for the ripple to end and then goes through
                    // dismissPopupSafely.
                    dismissPopupSafely()
                }

                override fun onStart() {
                    if (!binding.exit.isRippling) {
                        binding.exit.playRipple()
                    }
                }
            })
        }
    }


    fun dismissPopupSafely() {
        val activity = hostActivity
        // If the host is missing, destroyed or finishing, this returns without acting, so no
        // window call runs on a dead activity.
        if (activity == null || activity.isDestroyed || activity.isFinishing) {
            return
        }
        activity.runOnUiThread {
            dismissCurrentPopup()
        }
    }
}
