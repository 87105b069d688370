/*
 * Shows a small dialog pinned to the top end of the window that closes on outside touches. Its
 * button dismisses the dialog and reads the store name from the content server's control data. It
 * then opens a developer search in the store app, falling back to StoreLinkOpener with the
 * developer's web page when no app takes market links.
 */
package dialogs

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Gravity
import android.view.Window
import android.widget.Toast
import app.ui.binding.MoreToastDialogBinding
import links.StoreLinkOpener
import valsaVio.customs.GenericView
import valsaVio.server.ServerData

/**
 * The toolbar's "more" popup: one button that opens the developer's page in the store (the web
 * page without a store app), as the drawer's "more apps" entry does.
 */
class MoreAppsDialog {
    fun show(activity: Activity) {
        if (activity.isFinishing || activity.isDestroyed) return
        val binding = MoreToastDialogBinding.inflate(activity.layoutInflater)
        val dialog = Dialog(activity, android.R.style.Theme_Dialog).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(binding.root)
            setCanceledOnTouchOutside(true)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setGravity(Gravity.TOP or Gravity.END)
            show()
        }
        binding.buttonMoreToast.setClickListener(object : GenericView.ClickListener {
            override fun onClickStarted() {
                if (!binding.buttonMoreToast.isRippling) binding.buttonMoreToast.setStateOn(false)
            }

            override fun onClickEnded(shownActive: Boolean) {
                dialog.dismiss()
                // A null controlPojo or store name leaves nothing to search for, so the user only
                // gets a toast asking to retry. The dialog is already gone at that point.
                val devName = ServerData.controlPojo?.storeName
                if (devName == null) {
                    Toast.makeText(activity.applicationContext, "No internet, try again", Toast.LENGTH_LONG).show()
                    return
                }
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:$devName")))
                } catch (e: ActivityNotFoundException) {
                    StoreLinkOpener.open(activity, "https://play.google.com/store/apps/developer?id=$devName")
                }
            }
        })
    }
}
