/*
 * Shows a short message in a centered, dimmed PopupWindow and pushes it onto the shared
 * AppState.popupWindows list. A duration of 0 waits for the OK button, whose listener closes the
 * top entry of that list. Any other duration starts a main-thread coroutine that calls dismiss
 * after the delay. Outside touches close and remove this popup directly.
 */
package dialogs

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.fragment.app.FragmentActivity
import app.ui.binding.ShortMessageDialogBinding
import com.sytenia.glitter.live.wallpaper.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.session.AppState
import valsaVio.customs.SimpleTextButton

class MessagePopup() {

    /**
     * Set by show, so dismiss does nothing on an instance that was never shown or whose activity
     * is finishing or destroyed.
     */
    private var activity: FragmentActivity? = null

    fun show(activity: FragmentActivity, message: String, duration: Long = 0) {
        if (activity.isFinishing || activity.isDestroyed) return
        this.activity = activity

        val dialogBinding = ShortMessageDialogBinding.inflate(activity.layoutInflater)

        PopupWindow(
            dialogBinding.root,
            WRAP_CONTENT,
            WRAP_CONTENT,
            false
        ).apply {
            AppState.popupWindows.add(this)
        }

        AppState.popupWindows.lastOrNull()?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            animationStyle = R.style.popup_window_animation
            isTouchable = true
            isOutsideTouchable = true
            // An outside touch closes the popup, and it leaves the popup list with it.
            setTouchInterceptor { _, event ->
                if (event.action == MotionEvent.ACTION_OUTSIDE) {
                    dismiss()
                    // Removes by identity, so this stays correct even if the popup is no longer
                    // the last entry.
                    AppState.popupWindows.remove(this@apply)
                    true
                } else false
            }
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
                // Removes this exact popup rather than the last entry, so the list doesn't hold a
                // popup that failed to appear.
                AppState.popupWindows.remove(this)
            }
        }


        dialogBinding.messageText.text = message

        // A duration of 0 means the OK button will show, so the text gets 24dp above and 8dp below
        // while keeping its side margins.
        if(duration == 0L){
            (dialogBinding.messageText.layoutParams as LinearLayout.LayoutParams).apply {
                setMargins(leftMargin, dpToPx(24f), rightMargin, dpToPx(8f))
            }
        }

        if(duration==0L) {
            dialogBinding.okButton.apply {
                visibility = View.VISIBLE
                listener = TextClickListener(dialogBinding)
            }

        }else {
            // Any nonzero duration auto-closes, counted in milliseconds. A negative one makes
            // delay return at once, so the popup closes right away.
            scheduleDismiss(duration)
        }

    }

    fun dismiss() {
        activity?.let { safeActivity ->
            if (!safeActivity.isDestroyed && !safeActivity.isFinishing) {
                safeActivity.runOnUiThread {
                    dismissCurrent()
                }
            }
        }
    }

    class TextClickListener(private val binding: ShortMessageDialogBinding) :
        SimpleTextButton.ClickListener {

        override fun onClickStarted() {
            // Starts the ripple only when none is running, so repeated presses don't restart it.
            if (!binding.okButton.isRippling)
                binding.okButton.startRipple()
        }

        override fun onClickEnded() {
            dismissCurrent()
        }
    }

    private fun scheduleDismiss(delay: Long) {
        // After the delay, dismiss closes whichever popup is newest at that moment, which is not
        // necessarily the one this call showed.
        CoroutineScope(Dispatchers.Main).launch {
            delay(delay)
            dismiss()
        }
    }

    companion object {
        /**
         * Kept in the companion so the nested TextClickListener, which holds no outer instance,
         * can call it. With an empty list it does nothing.
         */
        private fun dismissCurrent() {
            AppState.popupWindows.lastOrNull()?.let { popup ->
                popup.dismiss()
                AppState.popupWindows.remove(popup)
            }
        }
    }

    // Dims everything behind the popup window.
    private fun applyDim(
        popupWindow: PopupWindow
    ) {
        var parent: View = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            popupWindow.contentView.parent as View
        } else {
            popupWindow.contentView
        }
        if (popupWindow.background != null) parent = parent.parent as View
        val windowManager = popupWindow.contentView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val layoutParams = parent.layoutParams as WindowManager.LayoutParams
        layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        layoutParams.dimAmount = 0.55f
        windowManager.updateViewLayout(parent, layoutParams)
    }

    /**
     * Uses the system display density and truncates. For example, 24dp at density 2.625 gives
     * 63.0, so 63 px.
     */
    private fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

}
