/*
 * Chains two popups. The ask popup's later button closes it, and its go button replaces it with a
 * send popup that holds a text field. Each popup is pushed on AppState.popupWindows in open and
 * removed in close. Only the send popup is focusable, which lets its text field take keyboard
 * input.
 */
package dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.PopupWindow
import androidx.fragment.app.FragmentActivity
import app.session.AppState
import app.ui.binding.FeedbackAskDialogBinding
import app.ui.binding.FeedbackSendDialogBinding
import com.sytenia.glitter.live.wallpaper.R
import valsaVio.customs.GenericView
import valsaVio.server.ServerData

/** Asks for feedback, then takes the text and sends it to the content server; onDone runs when a text was sent. */
class FeedbackDialog {
    fun show(activity: FragmentActivity, onDone: () -> Unit = {}) {
        // Inflated against the window's root, so that the layouts' roots keep their width.
        val ask = FeedbackAskDialogBinding.inflate(activity.layoutInflater, activity.window.decorView as ViewGroup, false)
        // open returns null for a finishing or destroyed activity, and then no listeners are
        // wired.
        val askWindow = open(activity, ask.root, false) ?: return
        ask.later.setListener(clicked(ask.later) { close(askWindow) })
        ask.go.setListener(clicked(ask.go) {
            close(askWindow)
            val send = FeedbackSendDialogBinding.inflate(activity.layoutInflater, activity.window.decorView as ViewGroup, false)
            // The same check runs again here: if the activity has gone by the time go is tapped,
            // the tap only closes the ask popup.
            val sendWindow = open(activity, send.root, true) ?: return@clicked
            send.exit.setOnClickListener { close(sendWindow) }
            send.send.setListener(clicked(send.send) {
                val text = send.feedback.text.toString().trim()
                // Blank or whitespace-only text sends nothing. The send button is switched back
                // off and the popup stays open for more input.
                if (text.isNotEmpty()) {
                    close(sendWindow)
                    ServerData.sendFeedback(activity, text)
                    onDone()
                } else send.send.setStateOff(false)
            })
        })
    }

    private fun open(activity: FragmentActivity, root: View, focusable: Boolean): PopupWindow? {
        if (activity.isFinishing || activity.isDestroyed) return null
        // root.layoutParams is set only because the bindings were inflated with a parent; without
        // one it would be null here.
        val window = PopupWindow(root, root.layoutParams.width, WRAP_CONTENT, focusable)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.animationStyle = R.style.popup_window_animation
        AppState.popupWindows.add(window)
        window.showAtLocation(activity.window.decorView, Gravity.CENTER, 0, 0)
        return window
    }

    private fun close(window: PopupWindow) {
        if (window.isShowing) window.dismiss()
        // remove matches by identity, so closing a popup that was already removed leaves the list
        // unchanged.
        AppState.popupWindows.remove(window)
    }

    private fun clicked(button: GenericView, action: () -> Unit) = object : GenericView.ClickListener {
        override fun onClickStarted() {
            if (!button.isRippling) button.setStateOff(true)
        }
        override fun onClickEnded(shownActive: Boolean) = action()
    }
}
