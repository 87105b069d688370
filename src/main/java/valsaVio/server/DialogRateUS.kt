/*
 * Shows a rating prompt over a live activity and animates its contents in. createDialog inflates
 * the binding, loads an asset image into it and shows a titleless dialog that outside touches do
 * not close. It then starts two main-thread coroutines that pop up five stars and five emojis in
 * turn. The store button records the click in ServerData, posts "hideRateBar" on the EventBus,
 * tries to open this package's store page and dismisses the dialog, while the later button only
 * dismisses it. The onClick extension adapts GenericView's click listener to a plain lambda.
 */
package valsaVio.server

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.sytenia.glitter.live.wallpaper.R
import app.ui.binding.RateAppDialogBinding
import app.util.EventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import valsaVio.customs.GenericView
import android.widget.Toast as Toaster

class DialogRateUS {

    /**
     * Makes the emoji visible and pops it up.
     */
    private fun startEmojiAnimation(activity: Activity, view: ImageView) {
        val animationPopUp: Animation =
            AnimationUtils.loadAnimation(activity, R.anim.pop_up)
        view.visibility = View.VISIBLE
        view.startAnimation(animationPopUp)
    }

    /**
     * Turns the star yellow and pops it up.
     */
    private fun startStarAnimation(activity: Activity, view: ImageView) {
        view.setImageResource(R.drawable.star_yellow)
        val animationPopUp: Animation = AnimationUtils.loadAnimation(
            activity,
            R.anim.pop_up
        )
        view.startAnimation(animationPopUp)
    }

    /**
     * Runs [execute] when a click on the view ends.
     */
    private fun GenericView.onClick(execute: () -> Unit) {
        setClickListener(object : GenericView.ClickListener {
            override fun onClickStarted() {
                if (!isRippling) {
                    setStateOn(false)
                }
            }

            override fun onClickEnded(touchIsOnTheView: Boolean) {
                // Runs at the end of every click, whatever touchIsOnTheView reports.
                execute.invoke()
            }
        })
    }

    /**
     * Shows the rate dialog, whose button opens the app's page in the Play Store.
     */
    fun createDialog(activity: Activity) {

        // Nothing is built for an activity that is finishing or destroyed, since a dialog cannot
        // be shown on a window that is going away.
        if (!activity.isFinishing && !activity.isDestroyed) {
            val binding = RateAppDialogBinding.inflate(activity.layoutInflater)

            // The application context ties this Glide request to the application's lifecycle
            // rather than the activity's.
            Glide.with(activity.applicationContext).load("file:///android_asset/drawables/please.png").into(binding.rateImageStar)

            val dialog = Dialog(activity, android.R.style.Theme_Dialog)
            // Window features must be requested before setContentView, so this call has to stay
            // above it.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(binding.root)
            // Only outside touches are blocked here; the back key can still cancel the dialog.
            dialog.setCanceledOnTouchOutside(false)
            dialog.window?.setBackgroundDrawable(ColorDrawable(0))
            dialog.show()

            val viewListStars: Array<ImageView> = arrayOf(
                binding.star1,
                binding.star2,
                binding.star3,
                binding.star4,
                binding.star5
            )
            val viewListEmojis: Array<ImageView> = arrayOf(
                binding.emoji1stars,
                binding.emoji2stars,
                binding.emoji3stars,
                binding.emoji4stars,
                binding.emoji5stars
            )

            // Stars and emojis pop up one after another
            CoroutineScope(Dispatchers.Main).launch {
                // Star k (1 to 5) turns yellow at 700 + 300 × (k − 1) ms, so the last one at 1900
                // ms; the emoji loop below starts 100 ms later, putting each emoji 100 ms after
                // its star.
                delay(700)
                for (star in viewListStars) {
                    startStarAnimation(activity, star)
                    delay(300)
                }
            }
            CoroutineScope(Dispatchers.Main).launch {
                delay(800)
                for (emoji in viewListEmojis) {
                    startEmojiAnimation(activity, emoji)
                    delay(300)
                }
            }

            binding.goToPlayStore.onClick {
                // The flag is set and the event posted before the launch attempt, so both happen
                // even when the store cannot be opened.
                ServerData.rateUsClicked.v = true
                EventBus.post("hideRateBar")
                try {
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.packageName)
                    )
                    // Limiting the intent to the store's package means a device without it throws
                    // ActivityNotFoundException, which the toast below reports.
                    intent.setPackage("com.android.vending")
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    ContextCompat.startActivity(activity, intent, null)
                } catch (e: ActivityNotFoundException) {
                    Toaster.makeText(
                        activity,
                        "Could not open the Play Store!",
                        0
                    ).show()
                }
                // Reached after a launch or after the toast, so the dialog closes either way.
                dialog.dismiss()
            }
            // Dismisses without touching rateUsClicked or posting any event.
            binding.later.setOnClickListener { dialog.dismiss() }
        }
    }
}
