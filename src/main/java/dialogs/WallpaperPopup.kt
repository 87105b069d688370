/*
 * Shows a centred, dimmed popup with two choices: close it and continue, or open the app's store
 * listing. Like the other popups it is pushed onto AppState.popupWindows, and the close button
 * pops the top entry. Each button starts its ripple only when neither of the two buttons is
 * already rippling.
 */
package dialogs

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import app.session.AppState
import app.ui.binding.BillingDisconnectedDialogBinding
import com.sytenia.glitter.live.wallpaper.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import links.StoreLinkOpener
import valsaVio.customs.SimpleTextButton

class WallpaperPopup {
   /**
    * Climbs from the content view to the view carrying WindowManager.LayoutParams, going one level
    * higher when a background is set. It then adds a 55 percent dim behind the popup and applies
    * the change through the window manager.
    */
   private fun adjustWindowLayout(window: PopupWindow) {
      var decorView = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         window.contentView.parent as View
      } else {
         window.contentView
      }

      if (window.background != null) {
         decorView = decorView.parent as View
      }
      val wm = window.contentView.context.getSystemService("window") as WindowManager
      val layoutParams = decorView.layoutParams as WindowManager.LayoutParams
      layoutParams.flags =
         layoutParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
      layoutParams.dimAmount = 0.55f // 0.0 keeps the window completely clear
      wm.updateViewLayout(decorView,layoutParams)
   }
   fun showPopup(ac: Activity){

      // Nothing happens for a finishing or destroyed activity, and the shared stack is left
      // untouched.
      if (!ac.isFinishing && !ac.isDestroyed) {
         val binding = BillingDisconnectedDialogBinding.inflate(ac.layoutInflater)
         AppState.popupWindows.add(
            PopupWindow(binding.root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,false)
         )
         AppState.popupWindows.lastOrNull()?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            animationStyle = R.style.popup_window_animation
            isTouchable = true
            isOutsideTouchable = false
            update(0,0,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            // If showing or dimming throws, the error is printed and recorded in Crashlytics. The
            // popup is dismissed if it did get shown, and it is dropped from the stack so the
            // stack keeps matching the screen.
            try {
               showAtLocation(binding.root, Gravity.CENTER, 0, 0)
               adjustWindowLayout(this)
            } catch (e: RuntimeException) {
               e.printStackTrace()
               //log this
               FirebaseCrashlytics.getInstance().recordException(e)
               if (isShowing) {
                  dismiss()
               }
               AppState.popupWindows.removeLast()
            }
         }


         binding.freeVersion.setListener(object : SimpleTextButton.ClickListener {

            override fun onClickEnded() {
               // Dismisses and removes whichever popup is on top of the shared stack. That is this
               // popup only when nothing was pushed after it.
               AppState.popupWindows.lastOrNull()?.dismiss()
               AppState.popupWindows.removeLast()

            }

            override fun onClickStarted() {
               if (binding.freeVersion.isRippling || binding.reinstallApp.isRippling) {
                  // Ignore click event and prevent any further processing
               } else {
                  // Start ripple animation
                  binding.freeVersion.startRipple()
               }
            }

         })

         binding.reinstallApp.setListener(object : SimpleTextButton.ClickListener {

            override fun onClickEnded() {
               try {
                  // Builds a market intent for this app's own package name, bound to the store
                  // app's package. It uses NEW_TASK, RESET_TASK_IF_NEEDED and CLEAR_TOP so it can
                  // start from this activity context.
                  val intent = Intent(
                     Intent.ACTION_VIEW,
                     Uri.parse("market://details?id=" + ac.packageName)
                  ).apply {
                     setPackage("com.android.vending")
                     addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                     addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                     addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                  }
                  ContextCompat.startActivity(ac,intent,null)
               } catch (e: ActivityNotFoundException) {
                  // When no app can handle the market intent, the web listing for the same package
                  // is opened through StoreLinkOpener instead.
                  StoreLinkOpener.open(ac, "https://play.google.com/store/apps/details?id=" + ac.packageName)
               }
            }

            override fun onClickStarted() {
               if (binding.freeVersion.isRippling || binding.reinstallApp.isRippling) {
                  // Ignore click event and prevent any further processing
               } else {
                  // Start ripple animation
                  binding.reinstallApp.startRipple()
               }
            }

         })
      }

   }
}
