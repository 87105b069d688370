/*
 * Shows a small modal dialog with a message and an OK button that dismisses it. The window is
 * sized to its content and shown before the text and margins are set. The OK button ripples on
 * press and closes the dialog on release.
 */
package dialogs

import android.app.Activity
import android.app.Dialog
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import app.ui.binding.ShortMessageDialogBinding
import valsaVio.customs.SimpleTextButton

class MessageDialog {
    /**
     * Converts dp to px with the system display density and truncates the result. For example,
     * 24dp at density 2.0 gives 48px, and 8dp at density 1.5 gives 12px.
     */
    private fun dpToPx(dp: Float): Int =
        (dp * Resources.getSystem().displayMetrics.density).toInt()

    fun showMessage(activity: Activity, message: String) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            val binding = ShortMessageDialogBinding.inflate(activity.layoutInflater)
            val dialog = Dialog(activity, android.R.style.Theme_Dialog).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(binding.root)
                val lp = WindowManager.LayoutParams()
                // Copies the window's current attributes before overriding only width and height,
                // so all other window settings are kept.
                lp.copyFrom(window?.attributes)
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                window?.attributes = lp
                setCanceledOnTouchOutside(false)
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                show()
            }

            binding.messageText.apply {
                text = message
                val lp = layoutParams as LinearLayout.LayoutParams
                // Only the top and bottom margins change, to 24dp and 8dp. The left and right
                // margins stay as inflated.
                lp.setMargins(
                    lp.leftMargin,
                    dpToPx(24f),
                    lp.rightMargin,
                    dpToPx(8f)
                )
            }

            binding.okButton.apply {
                visibility = View.VISIBLE
                setListener(object : SimpleTextButton.ClickListener {
                    override fun onClickStarted() {
                        if (!binding.okButton.isRippling) {
                            binding.okButton.startRipple()
                        }
                    }

                    override fun onClickEnded() {
                        dialog.dismiss()
                    }
                })
            }
        }
    }
}
