/*
 * Shows a modal, title-less dialog with two buttons. Both dismiss it first: one then runs onRetry,
 * the other finishes every activity of the task. Cancelling with back also finishes the task.
 */
package dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import app.ui.binding.ConsentNeededDialogBinding
import valsaVio.customs.SimpleTextButton

/**
 * Shown when the consent form ended without consent for ads: one choice asks for consent again,
 * the other (or cancelling) closes the app.
 */
class ConsentDialog {
    fun show(activity: Activity, onRetry: () -> Unit) {
        if (activity.isFinishing || activity.isDestroyed) return
        val binding = ConsentNeededDialogBinding.inflate(activity.layoutInflater)
        val dialog = Dialog(activity, android.R.style.Theme_Dialog).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(binding.root)
            // Outside touches don't close it, so the only ways out are the two buttons and back,
            // and back goes to the cancel listener below.
            setCanceledOnTouchOutside(false)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            show()
        }

        // Local extension shared by both buttons: the press starts a ripple once, and the release
        // dismisses the dialog before running the action.
        fun SimpleTextButton.bindButton(action: () -> Unit) {
            setListener(object : SimpleTextButton.ClickListener {
                override fun onClickStarted() {
                    if (!this@bindButton.isRippling) this@bindButton.startRipple()
                }

                override fun onClickEnded() {
                    dialog.dismiss()
                    action()
                }
            })
        }

        binding.grantConsent.bindButton(onRetry)
        binding.exit.bindButton { activity.finishAffinity() }
        dialog.setOnCancelListener { activity.finishAffinity() }
    }
}
