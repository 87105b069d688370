/*
 * Ends a slide-out by hiding the view and resetting the controller's busy and dialogShown flags,
 * then running the caller's callback.
 */
package com.sytenia.glitter.live.wallpaper.mywallpaper

import android.view.View
import android.view.animation.Animation

class HideAnimationListener(
    private val view: View,
    private val controller: DrawToolbarController,
    private val onFinish: () -> Unit
) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) {}
    override fun onAnimationRepeat(animation: Animation) {}

    /**
     * The flags are reset before onFinish, so the callback already sees the panel as closed.
     */
    override fun onAnimationEnd(animation: Animation) {
        view.visibility         = View.GONE
        controller.busy         = false
        controller.dialogShown  = false
        onFinish()
    }
}
