package dialogs

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import androidx.fragment.app.FragmentActivity
import app.ui.binding.FeedbackAskDialogBinding
import app.ui.binding.FeedbackSendDialogBinding
import valsaVio.customs.GenericView
import valsaVio.server.ServerData

/**
 * Asks whether the user wants to write to us and, if so, takes the message and sends it with
 * ServerData.sendFeedback, which shows the server's answer in a MessagePopup. onSent runs once a
 * message has been handed over (the rate bar then hides).
 */
class FeedbackDialog {
    fun show(activity: FragmentActivity, onSent: () -> Unit = {}) {
        if (activity.isFinishing || activity.isDestroyed) return
        val binding = FeedbackAskDialogBinding.inflate(activity.layoutInflater)
        val dialog = dialog(activity, binding.root)
        binding.later.onClick { dialog.dismiss() }
        binding.go.onClick {
            dialog.dismiss()
            write(activity, onSent)
        }
    }

    private fun write(activity: FragmentActivity, onSent: () -> Unit) {
        val binding = FeedbackSendDialogBinding.inflate(activity.layoutInflater)
        val dialog = dialog(activity, binding.root)
        binding.exit.setOnClickListener { dialog.dismiss() }
        binding.send.onClick {
            val message = binding.feedback.text.toString().trim()
            if (message.isNotEmpty()) {
                dialog.dismiss()
                ServerData.sendFeedback(activity, message)
                onSent()
            }
        }
    }

    private fun dialog(activity: FragmentActivity, content: View) = Dialog(activity, android.R.style.Theme_Dialog).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(content)
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        show()
    }

    private fun GenericView.onClick(action: () -> Unit) {
        setClickListener(object : GenericView.ClickListener {
            override fun onClickStarted() {
                if (!isRippling) setStateOn(false)
            }

            override fun onClickEnded(shownActive: Boolean) = action()
        })
    }
}
