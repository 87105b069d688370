/*
 * Shows a modal dialog that lets the user either reset consent and end the process, or keep going.
 * The dialog is built and shown first. Each button is then wired through a local helper that
 * starts a ripple on press and runs its action on release. Cancelling the dialog finishes the
 * whole task stack instead.
 */
package dialogs

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import app.ui.binding.RevokeConsentDialogBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import consent.ConsentManager
import valsaVio.customs.SimpleTextButton

class ExitDialog {
    fun showExitDialog(activity: Activity) {
        // Nothing is shown for an activity that is already finishing, so no dialog is attached to
        // a window that is going away.
        if (!activity.isFinishing) {
            val binding = RevokeConsentDialogBinding.inflate(activity.layoutInflater)
            val consentManager = ConsentManager.forActivity(activity)
            
            val dialog = Dialog(activity, android.R.style.Theme_Dialog).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(binding.root)
                // Touching outside does nothing, so cancel, and with it the finish path below,
                // comes from the back key or an explicit cancel call.
                setCanceledOnTouchOutside(false)
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                show()
            }

            fun dismissAndFinish(dialog: Dialog, activity: Activity, dialogInterface: DialogInterface) {
                dialog.dismiss()
                activity.finishAffinity()
            }

            fun SimpleTextButton.bindButton(action: () -> Unit) {
                setListener(object : SimpleTextButton.ClickListener {
                    override fun onClickStarted() {
                        // The ripple starts only when none is running, so repeated presses do not
                        // restart it.
                        if (!this@bindButton.isRippling) this@bindButton.startRipple()
                    }

                    override fun onClickEnded() {
                        action()
                    }
                })
            }

            binding.exit.bindButton {
                consentManager.reset()
                dialog.dismiss()
                
                // Exit the process after a short delay
                CoroutineScope(Dispatchers.Default).launch {
                    // The coroutine runs on the Default dispatcher, so this half-second wait after
                    // dismissing does not block the UI thread before the process exits.
                    delay(500)
                    System.exit(0)
                }
            }

            binding.allowData.bindButton {
                dialog.dismiss()
            }

            dialog.setOnCancelListener { dialogInterface ->
                dismissAndFinish(dialog, activity, dialogInterface)
            }
        }
    }
}
