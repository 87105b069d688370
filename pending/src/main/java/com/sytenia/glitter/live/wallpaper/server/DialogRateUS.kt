/*
 * Shows a two-stage rate-us dialog on top of an activity. createDialog builds and shows the
 * dialog, then routes every button through rateSteps: stars pass their index 0 to 4, and the
 * comment and exit buttons pass their own codes. rateSt is kept on the instance and shared across
 * these callbacks. At 0, a star tap of 1 to 4 stars fades in the comment and exit buttons and
 * moves to 1, while the fifth star opens the store page and closes the dialog. At 1, comment opens
 * a comment dialog, and exit closes everything through totalFinish.
 */
package com.sytenia.glitter.live.wallpaper.server

import databinding.DialogRateUsBinding

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.view.Window
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.sytenia.glitter.live.wallpaper.R
import com.sytenia.glitter.live.wallpaper.customs.ImageButtonView
import com.sytenia.glitter.live.wallpaper.customs.SimpleTextButton

import toast.ToastUtil

import dialog.CommentDialog

class DialogRateUS {

    /**
     * The codes 10 and 11 lie outside 0..4, so in stage 0 they match neither star branch and taps
     * on the comment or exit button do nothing.
     */
    private val comment = 10
    private val exit = 11
    private var rateSt = 0 //0  = star rating, 1 = comment, exit diaplay

    /**
     * The view is set to fully transparent before it is made visible, so it fades in over 500 ms
     * instead of flashing at full opacity.
     */
    private fun alpha(view: View) {
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate()
            .alpha(1f)
            .setDuration(500)
            .start()

    }

    fun createDialog(
        a: Activity,  exitText: String = "Exit", rated: () -> Unit, totalFinish: () -> Unit) {
        // A Dialog needs the activity's window, so nothing is built once the activity is finishing
        // or destroyed.
        if (a.isFinishing || a.isDestroyed) return
        val binding1 = DialogRateUsBinding.inflate(a.layoutInflater)
        Glide.with(a.applicationContext).apply {
            load("file:///android_asset/drawables/star.png").into(binding1.starImage)
        }
        val binding = binding1
        binding.apply {
            val stArray = arrayOf(star1, star2, star3, star4, star5)
            exitRate.text = exitText
            val dailog: Dialog = Dialog(a, android.R.style.Theme_Dialog)
            dailog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dailog.setContentView(binding.root)
            dailog.setCanceledOnTouchOutside(false)
            // A transparent window background lets the layout's own shape show instead of the
            // theme's frame.
            dailog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dailog.show()
            // Returns true only when no star is rippling, so a new star tap is ignored while
            // another star's animation runs.
            fun noRecentClick(): Boolean {
                for (vs in stArray) if (vs.isRippleActive()) return false
                return true
            }

            repeat(5) { i ->
                stArray[i].apply {
                    listener = object : ImageButtonView.ImageButtonListener {
                        override fun onStart() {
                            if (!noRecentClick()) return
                            startRipple()
                        }

                        override fun onEnd() {
                            if (rateSt == 0) {

                                // Tints stars 0..i, so a tap on the third star (i = 2) colours
                                // indexes 0, 1 and 2. The fifth star is not tinted because its tap
                                // leaves the dialog.
                                if (i != 4 && i >= 0) {
                                    repeat(i + 1) {
                                        stArray[it].setTintRes(R.color.rateUsActive)
                                    }
                                }
                                rateSteps(binding, rated, a, dailog, totalFinish, i)
                            } else ToastUtil.makeText(
                                a,
                                "You have already chosen!",
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                    }
                }
            }
            commentRate.setClickListener(object : SimpleTextButton.ClickListener {
                override fun onClickStarted() {
                    // The comment and exit buttons each refuse to start while the other is
                    // rippling, so only one action fires at a time.
                    if (binding.exitRate.isRippling()) return
                    commentRate.startRipple()
                }

                override fun onClickEnded() {
                    rateSteps(binding, rated, a, dailog, totalFinish, comment)
                }
            })
            exitRate.setClickListener(object : SimpleTextButton.ClickListener {
                override fun onClickStarted() {
                    if (binding.commentRate.isRippling()) return
                    exitRate.startRipple()
                }

                override fun onClickEnded() {
                    rateSteps(binding, rated, a, dailog, totalFinish, exit)
                }

            })

        }

    }

    private fun rateSteps(
        binding: DialogRateUsBinding,
        rated: () -> Unit,
        activity: Activity,
        dialog: Dialog,
        totalFinish: () -> Unit,
        index: Int,
    ) {
        when (rateSt) {
            0 -> {
                when (index) {
                    in 0..3 -> {
                        ServerData.rateUsClicked.v = true
                        binding.commentRate.apply {
                            alpha(this)
                        }
                        binding.exitRate.apply {
                            alpha(this)
                        }
                        rated.invoke()
                        // Moving to stage 1 makes later star taps show the "already chosen" toast
                        // instead of reaching rateSteps.
                        rateSt = 1

                    }
                    4 -> {
                        ServerData.rateUsClicked.v = true

                        try {
                            // The intent is limited to the Play Store package. If that app is
                            // missing, the ActivityNotFoundException is swallowed and the dialog
                            // still reports rated and closes.
                            val goMarket = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.packageName)
                            )
                            goMarket.setPackage("com.android.vending")
                            goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            goMarket.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                            goMarket.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            ContextCompat.startActivity(activity, goMarket, null)

                        } catch (e: ActivityNotFoundException) {
                        }
                        rated.invoke()
                        dialog.dismiss()

                    }
                }
            }
            1 -> {
                when (index) {
                    // The rate dialog stays open and rateSt stays 1, so the comment and exit
                    // buttons can still be used afterwards.
                    comment -> {
                        // open diaog comment
                        CommentDialog(activity).show()

                    }
                    exit -> {
                        // exit
                        ServerData.rateUsClicked.v = true
                        // The dialog is dismissed before totalFinish runs, so the caller's
                        // finishing step starts with the dialog already closed.
                        dialog.dismiss()
                        totalFinish.invoke()

                    }
                }
            }
        }
    }
}
