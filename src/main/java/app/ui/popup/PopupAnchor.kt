/*
 * Shows a 75dp-high popup with a checkbox and an exit button just below an anchor view, keeping
 * each shown popup in the shared AppState.popupWindows list. showPopup builds and shows the
 * window, then wires an outside-touch interceptor, the exit button's ripple callbacks and the
 * checkbox listener. Each close path removes the last list entry, so popups are handled like a
 * stack.
 */
package app.ui.popup

import android.app.Activity
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.View
import android.widget.PopupWindow
import app.session.AppPrefs
import app.session.AppState
import app.ui.binding.MovingBackDialogBinding
import com.sytenia.glitter.live.wallpaper.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import valsaVio.customs.CheckBoxView
import valsaVio.customs.ImageButtonView

/**
 * Shows the MovingBackDialog as a PopupWindow anchored to a view.
 * Shown popups are kept in [AppState.popupWindows]; the last one is
 * dismissed and removed when the popup closes.
 */
class PopupAnchor {

    fun showPopup(activity: Activity, anchor: View, useMyWallCheckbox: Boolean = false) {
        // A zero-width anchor would produce a zero-width popup, and a finishing activity cannot
        // host a new window.
        if (activity.isFinishing || activity.isDestroyed || anchor.width <= 0) {
            return
        }

        val ctx = activity.applicationContext
        val prefs = AppPrefs.getInstance(ctx)
        val psDialog = MovingBackDialogBinding.inflate(activity.layoutInflater)

        // For a 1000px anchor, totalWidth is 963 and marginLeft is (37 * 0.5) truncated to 18,
        // centring the popup.
        val totalWidth = (anchor.width * 0.963f).toInt()
        val marginLeft = ((anchor.width - totalWidth) * 0.5f).toInt()
        val totalHeight = dpToPx(75f)

        // The new popup is now the last entry, which is the one every close path removes.
        AppState.popupWindows.add(PopupWindow(psDialog.root, totalWidth, totalHeight, false))
        AppState.popupWindows.lastOrNull()?.let { popup ->
            popup.setBackgroundDrawable(ColorDrawable(0))
            popup.setAnimationStyle(R.style.popup_window_animation)
            popup.isTouchable = true
            popup.isOutsideTouchable = true
            popup.update(0, 0, totalWidth, totalHeight)

            try {
                // The -81dp offset lifts the 75dp popup so its bottom ends 6dp above the anchor's
                // bottom edge.
                popup.showAsDropDown(anchor, marginLeft, dpToPx(-81f))
            } catch (ex: RuntimeException) {
                ex.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(ex)
                // Removing the entry keeps the list from holding a popup that was never shown.
                if (popup.isShowing) popup.dismiss()
                AppState.popupWindows.removeLastOrNull()
            }

            popup.setTouchInterceptor { _, event -> onOutsideTouch(popup, event) }
        }

        psDialog.exit.setListener(PopupCallbacks(psDialog))

        val checkbox = psDialog.movingBack
        checkbox.setMemB(if (useMyWallCheckbox) prefs.backParallaxMyWall else prefs.backParallax)
        checkbox.setListener { onCheckBoxTapped(checkbox, activity) }
    }

    private fun onOutsideTouch(popup: PopupWindow, event: android.view.MotionEvent): Boolean {
        if (event.action == android.view.MotionEvent.ACTION_OUTSIDE) {
            popup.dismiss()
            AppState.popupWindows.removeLastOrNull()
            return true
        }
        return false
    }

    private fun onCheckBoxTapped(checkbox: CheckBoxView, activity: Activity) {
        // Blocks further taps, then closes the popup about 400ms later through DelayedDismiss.
        checkbox.setBlockState(true)
        AppState.selectedItems.fill(true)
        val delayUntil = SystemClock.uptimeMillis() + 400L
        CoroutineScope(Dispatchers.Main).launch {
            DelayedDismiss(delayUntil, activity).execute()
        }
    }

    /**
     * Truncates toward zero; 75dp at density 2.75 gives 206px.
     */
    private fun dpToPx(dp: Float): Int =
        (dp * Resources.getSystem().displayMetrics.density).toInt()

    private class PopupCallbacks(private val psDialog: MovingBackDialogBinding) : ImageButtonView.ClickListener {
        override fun onStart() {
            if (!psDialog.exit.isRippling) {
                psDialog.exit.playRipple()
            }
        }
        override fun onRippleEnd() {
            AppState.popupWindows.lastOrNull()?.dismiss()
            AppState.popupWindows.removeLastOrNull()
        }
    }

    // Waits until the given uptime, then closes the last popup on the UI thread.
    private class DelayedDismiss(private val time: Long, private val activity: Activity) {
        suspend fun execute() {
            // Polls every 50ms, so the close can land up to about 50ms after the target time.
            while (SystemClock.uptimeMillis() < time) {
                delay(50L)
            }
            activity.runOnUiThread {
                // Skips the close if the activity is going away during the wait.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    AppState.popupWindows.lastOrNull()?.dismiss()
                    AppState.popupWindows.removeLastOrNull()
                }
            }
        }
    }

}
