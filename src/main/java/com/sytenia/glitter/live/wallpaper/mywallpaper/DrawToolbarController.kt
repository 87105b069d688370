/*
 * Wires the glitter mask editor's toolbar buttons, brush-size panel and drawing-view callbacks,
 * and runs the save job. A single busy flag is shared by the save job, the slide animations and
 * HideAnimationListener. Every click routed through setClickAction is dropped while busy is set.
 * The brush panel slides in from 70dp below and slides back out, and dialogShown turns true only
 * when a slide-in ends and false when a slide-out ends. Saving writes the drawing as a PNG for the
 * chosen photo, then hands that PNG path and a bin path to the exporter.
 */
package com.sytenia.glitter.live.wallpaper.mywallpaper

import android.app.Activity
import android.content.res.Resources
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import app.click.SingleClickListener
import app.glitter.ui.PixelMaskExporter
import app.progress.SavingIndicator
import app.session.AppPrefs
import app.session.Downloader
import app.ui.binding.GlitterEditBinding
import com.sytenia.glitter.live.wallpaper.R
import com.sytenia.glitter.live.wallpaper.customs.SpaceBarBrushSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DrawToolbarController(
    private val activity: Activity,
    private val binding: GlitterEditBinding
) {
    private val settings = AppPrefs.getInstance(activity.applicationContext)
    /**
     * 70dp converted once to pixels and used as the vertical distance of both slides; at density
     * 2.75 it is 192.5, truncated to 192.
     */
    private val toolbarOffset = dpToPx(70f).toFloat()
    /**
     * True while a slide animation or a save is running; HideAnimationListener also writes it.
     */
    var busy = false
    /**
     * True only from the end of a slide-in to the end of the next slide-out.
     */
    var dialogShown = false

    fun bindActions(
        onCancel: () -> Unit,
        onSave:   () -> Unit
    ) {
        binding.glitterTop.saveGlitterZone.setOnClickListener(
            object : SingleClickListener() {
                override fun onSingleClick(v: View) {
                    // This listener does not go through setClickAction, so it checks busy itself
                    // to block a second save while one is running.
                    if (busy) return
                    busy = true

                    // The click arrives on the UI thread, so runOnUiThread runs this at once,
                    // finishing the stroke and redrawing history before the bitmap is read below.
                    activity.runOnUiThread {
                        binding.hanDrawImage.finishDrawing()
                        binding.hanDrawImage.redrawHistory()
                    }

                    binding.editGlitterCircularBar.visibility = View.VISIBLE
                    SavingIndicator(activity)
                    // File writing and export run on the Default dispatcher, off the UI thread.
                    CoroutineScope(Dispatchers.Default).launch {

                        val downloader = Downloader()
                        val bitmap = binding.hanDrawImage.drawBitmap!!
                        // The PNG is written to the path for the currently chosen photo, and the
                        // exporter below is given that same path together with the bin path.
                        downloader.save(
                            activity,
                            bitmap,
                            "",
                            settings.getPngMapPath(settings.chosenPhoto.value)
                        )

                        val exporter = PixelMaskExporter(activity.applicationContext)
                        val success = exporter.exportPng(
                            settings.getPngMapPath(settings.chosenPhoto.value),
                            settings.getBinMapPath(settings.chosenPhoto.value)
                        )
                        // On export failure the job hides the progress bar, clears busy and
                        // calls onCancel on the UI thread.
                        if (!success) {
                            activity.runOnUiThread {
                                hideSavedView()
                                busy = false
                                onCancel()
                            }
                            return@launch
                        }

                        // On success only the progress bar is hidden before onSave is called.
                        activity.runOnUiThread { hideSavedView() }
                        onSave()
                    }
                }
            }
        )


        // Back finishes any open stroke before leaving through onCancel.
        binding.glitterTop.backGlitterZone.setClickAction {
            binding.hanDrawImage.finishDrawing()
            onCancel()
        }

        binding.glitterBottom.undo.setOnClickListener {
            binding.hanDrawImage.undo()

        }

        binding.dialogBrushSize.apply {
            // The slider gets the range 0.2 to 3 and is bound to the maskBrushSize preference,
            // which onValueChanged reads back to set the stroke width.
            mapMinMax(floatArrayOf(0.2f, 3f))
            setQF(settings.maskBrushSize)
            setListener(object : SpaceBarBrushSize.BrushListener {
                override fun onValueChanged() {
                    binding.hanDrawImage.setStrokeWidth(settings.maskBrushSize.value)
                }
                override fun close() {
                    // The panel's own close slides it out with nothing to run afterwards.
                    slideOut(binding.dialogBrushSize) {}
                }
            })
        }

        // Switches to eraser mode only when not already in it, swapping both icons, then always
        // opens the brush panel, which sets busy until the slide ends.
        binding.glitterBottom.eraser.setClickAction {
            if (!binding.hanDrawImage.eraseMode) {
                binding.hanDrawImage.setEraserMode(true)

                binding.glitterBottom.eraser.setImageResource(R.drawable.eraser_active)
                binding.glitterBottom.select.setImageResource(R.drawable.select_deactive)

            }
            slideIn(binding.dialogBrushSize)
        }


        // Mirrors the eraser action: leaves erase mode if needed, restores the select icons and
        // opens the same brush panel.
        binding.glitterBottom.select.setClickAction {
            if (binding.hanDrawImage.eraseMode) {
                binding.hanDrawImage.setEraserMode(false)


                binding.glitterBottom.eraser.setImageResource(R.drawable.eraser_deactive)
                binding.glitterBottom.select.setImageResource(R.drawable.select_active)

            }
            slideIn(binding.dialogBrushSize)
        }


        // Clear all also drops back to select mode before wiping the drawing, but does not open
        // the panel.
        binding.glitterBottom.clearAll.setClickAction {
            if (binding.hanDrawImage.eraseMode) {
                binding.hanDrawImage.setEraserMode(false)

                binding.glitterBottom.eraser.setImageResource(R.drawable.eraser_deactive)
                binding.glitterBottom.select.setImageResource(R.drawable.select_active)

            }
            binding.hanDrawImage.clearDrawing()
        }

        // Any touch on the drawing closes the brush panel, and on the first touch the first-edit
        // flag is cleared in both the view and the stored preference.
        binding.hanDrawImage.setOnTouchStartListener(object : HandDrawDrawing.TouchStartListener{
            override fun onTouchStart() {
                dismissBrushDialog()
                if (settings.firstTimeEditGlitter.value) {
                    binding.hanDrawImage.firstTimeEditGlitter=false
                    settings.firstTimeEditGlitter.value = false
                }
            }
        })


        // Copies the drawing view's scale and translation onto the photo view so the photo stays
        // aligned with the mask while zooming and panning.
        binding.hanDrawImage.setOnScaleAdjustListener(object :HandDrawDrawing.ScaleAdjustListener{
            override fun onScaleAdjusted() {
                binding.hanDrawImagePhoto.setTransform(
                    binding.hanDrawImage.scaleManager.scale(),
                    binding.hanDrawImage.scaleManager.translateX(),

                    binding.hanDrawImage.scaleManager.translateY()
                )
            }
        })


        binding.hanDrawImagePhoto.setListener(object : HandDrawPhoto.DrawCallback{
            override fun onReady() {
                // Closes the editor with result code 4 once the photo view reports ready.
                activity.setResult(4)
                activity.finish()
            }
        })

    }



    /**
     * Sets busy for a 260 ms slide down by toolbarOffset. HideAnimationListener then hides the
     * view, clears busy and dialogShown, and calls onFinish.
     */
    fun slideOut(v: View, onFinish: () -> Unit) {
        busy = true
        val anim = TranslateAnimation(0f, 0f, 0f, toolbarOffset ).apply {
            duration = 260
        }

        v.startAnimation(anim)

        anim.setAnimationListener(HideAnimationListener(v, this@DrawToolbarController, onFinish))
    }

    /**
     * Returns true only when a slide-out was started, which needs the panel fully shown, not
     * mid-animation and visible.
     */
    fun dismissBrushDialog(): Boolean {
        if (dialogShown && !busy && isViewVisible(binding.dialogBrushSize)) {
            slideOut(binding.dialogBrushSize) {}
            return true
        }
        return false
    }

    // ---------- Private helpers -------------------------------------------
    private fun slideIn(view: View) {
        busy = true
        val start = toolbarOffset
        val end   = 0f
        val anim = TranslateAnimation(0f, 0f, start, end).apply {
            duration = 260
        }
        view.startAnimation(anim)
        // Made visible at once so the slide-in is drawn from the offset up to the resting
        // position.
        view.visibility = View.VISIBLE
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                busy         = false
                dialogShown  = true
            }
        })
    }

    private fun hideSavedView() {
        binding.editGlitterCircularBar.visibility = View.GONE
    }

    /**
     * A null view counts as not visible.
     */
    private fun isViewVisible(view: View?): Boolean =
        view != null && view.visibility == View.VISIBLE

    // Click actions are ignored while a slide animation is running.
    private fun View.setClickAction(b: () -> Unit) {
        setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                if (!busy) b()
            }
        })
    }

    /**
     * Uses the system display density and truncates the result toward zero.
     */
    private fun dpToPx(dp: Float): Int =
        (dp * Resources.getSystem().displayMetrics.density).toInt()


}
