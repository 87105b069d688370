/*
 * Shows a thank-you dialog centered over an activity as a non-focusable PopupWindow and dims the
 * screen behind it. The popup is pushed onto the shared AppState.popupWindows list, whose last
 * entry is treated as the one on top. A failed show pops it again, and the OK button's listener
 * later dismisses and pops the top entry.
 */
package dialogs

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.PopupWindow
import app.ui.binding.ThankYouDialogBinding
import com.sytenia.glitter.live.wallpaper.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.session.AppState
import valsaVio.customs.GenericView

class ActivityPopup() {

    // Dims everything behind the popup window.
    private fun applyDim(
        popupWindow: PopupWindow
    ) {
        // Walks up to the root view the window manager attached: one level from the content view
        // on API 23 and later, plus one more when a background is set.
        var parent: View = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            popupWindow.contentView.parent as View
        } else {
            popupWindow.contentView
        }
        // show always sets a transparent background first, so this extra step always runs here.
        if (popupWindow.background != null) parent = parent.parent as View
        val windowManager = popupWindow.contentView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val layoutParams = parent.layoutParams as WindowManager.LayoutParams
        layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        // ORing keeps the existing flags; 0.55 on the 0 to 1 scale darkens the content behind by
        // just over half.
        layoutParams.dimAmount = 0.55f
        windowManager.updateViewLayout(parent, layoutParams)
    }

    fun show(activity: Activity) {
        // Nothing is shown or added to the list for a finishing or destroyed activity.
        if (activity.isFinishing || activity.isDestroyed) return

        val dialogBinding = ThankYouDialogBinding.inflate(activity.layoutInflater)

        PopupWindow(dialogBinding.root, WRAP_CONTENT, WRAP_CONTENT, /*focusable*/ false).apply {
            AppState.popupWindows.add(this)
        }

        // This targets the popup just added, since it is the last entry.
        AppState.popupWindows.lastOrNull()?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            animationStyle = R.style.popup_window_animation
            isTouchable = true
            isOutsideTouchable = false
            update(0, 0, WRAP_CONTENT, WRAP_CONTENT)
            try {
                showAtLocation(dialogBinding.root, Gravity.CENTER, 0, 0)
                applyDim(this)
            } catch (exception: RuntimeException) {
                exception.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(exception)
                if (isShowing) {
                    dismiss()
                }
                AppState.popupWindows.removeLast()
            }
        }

        dialogBinding.okThankYou.clickListener = GenericClickListener(dialogBinding)
    }

    class GenericClickListener(private val binding: ThankYouDialogBinding): GenericView.ClickListener{
        override fun onClickStarted() {
            binding.okThankYou.setStateOn(false)
        }

        /**
         * This closes whichever popup is newest, which is this dialog unless another was shown
         * after it. isClicked is ignored, so any finished press closes it.
         */
        override fun onClickEnded(isClicked: Boolean) {
            AppState.popupWindows.lastOrNull()?.dismiss()
            AppState.popupWindows.removeLast()
        }
    }
}
