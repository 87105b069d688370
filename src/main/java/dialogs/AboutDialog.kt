/*
 * Builds the About popup over the activity's decor view and pushes it on AppState.popupWindows
 * before showing it. The toolbar's back and the withdraw-consent button both close it by
 * dismissing and popping the stack's top, and withdraw then opens ExitDialog. Share sends a
 * plain-text store link through the system chooser and leaves the popup open.
 */
package dialogs

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.PopupWindow
import app.session.AppState
import app.ui.binding.InfoGeneralDialogBinding
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sytenia.glitter.live.wallpaper.R
import valsaVio.customs.SimpleTextButton
import valsaVio.customs.SmallToolbarView

/**
 * The About popup: what the app is, share the app, and withdraw the ad consent (ExitDialog). It is
 * pushed on AppState.popupWindows, so back closes it.
 */
class AboutDialog {
    /**
     * Acts on whatever popup is last on the shared stack, which is this one only while nothing was
     * pushed after it. On an empty stack both calls do nothing.
     */
    private fun close() {
        AppState.popupWindows.lastOrNull()?.dismiss()
        AppState.popupWindows.removeLastOrNull()
    }

    fun show(activity: Activity) {
        // A finishing or destroyed activity gets no popup, and nothing is pushed on the stack.
        if (activity.isFinishing || activity.isDestroyed) return
        val binding = InfoGeneralDialogBinding.inflate(activity.layoutInflater)
        val popup = PopupWindow(binding.root, WRAP_CONTENT, WRAP_CONTENT, false).apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            animationStyle = R.style.popup_window_animation
            isTouchable = true
            isOutsideTouchable = false
        }
        // Pushed before showing, so that a failed show can be undone by close(), which pops it
        // again.
        AppState.popupWindows.add(popup)
        try {
            // If showing throws, for example because the activity's window isn't attached, the
            // popup is popped again and no button listeners are ever set.
            popup.showAtLocation(activity.window.decorView, Gravity.CENTER, 0, 0)
        } catch (e: RuntimeException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            close()
            return
        }

        binding.infoGeneralToolbar.setBackListener(object : SmallToolbarView.ClickListener {
            override fun onClick() = close()
        })
        binding.shareInfoGeneral.setListener(object : SimpleTextButton.ClickListener {
            override fun onClickStarted() {
                // The ripple starts only if none is running, so a quick second press doesn't
                // restart it. The share itself waits for onClickEnded.
                if (!binding.shareInfoGeneral.isRippling) binding.shareInfoGeneral.startRipple()
            }

            override fun onClickEnded() {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=" + activity.packageName
                )
                try {
                    // Any exception from startActivity is sent to Crashlytics and otherwise
                    // ignored; the popup stays open.
                    activity.startActivity(Intent.createChooser(shareIntent, "Share this app with your friends..."))
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        })
        binding.withdrawConsent.setOnClickListener {
            // close() runs before ExitDialog opens, so popping the stack's top removes this popup
            // rather than anything ExitDialog might add.
            close()
            ExitDialog().showExitDialog(activity)
        }
    }
}
