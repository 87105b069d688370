/*
 * Shows a modal, title-less dialog whose two buttons dismiss it and then either open the app's
 * store page through StoreLinkOpener or finish this activity. Touches outside don't close it. No
 * cancel listener is set, so back only dismisses the dialog and the activity keeps running.
 */
package dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import app.ui.binding.SharedLibLoaderDialogBinding
import links.StoreLinkOpener
import valsaVio.customs.GenericView

/**
 * Shown at the start after a native-library load failure when the library still does not load:
 * download the app again from the store, or exit.
 */
class DialogHelper {
    fun show(activity: Activity) {
        if (activity.isFinishing || activity.isDestroyed) return
        val binding = SharedLibLoaderDialogBinding.inflate(activity.layoutInflater)
        val dialog = Dialog(activity, android.R.style.Theme_Dialog).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(binding.root)
            setCanceledOnTouchOutside(false)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            show()
        }

        fun GenericView.bindButton(action: () -> Unit) {
            setListener(object : GenericView.ClickListener {
                override fun onClickStarted() {
                    // On press the button is switched off with setStateOn(false), unless a ripple
                    // is already running. The shownActive value passed on release is not used.
                    if (!this@bindButton.isRippling) this@bindButton.setStateOn(false)
                }

                override fun onClickEnded(shownActive: Boolean) {
                    dialog.dismiss()
                    action()
                }
            })
        }

        binding.download.bindButton {
            StoreLinkOpener.open(activity, "https://play.google.com/store/apps/details?id=" + activity.packageName)
        }
        // finish() ends only this activity, unlike ConsentDialog's finishAffinity, which ends the
        // whole task.
        binding.exit.bindButton { activity.finish() }
    }
}
