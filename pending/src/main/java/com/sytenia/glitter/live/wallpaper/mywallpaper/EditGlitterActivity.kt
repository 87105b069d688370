/*
 * Hosts the glitter editing screen. onCreate sets the layout, starts an orientation sensor and
 * builds an EditPanel whose callbacks finish with RESULT_CANCELED or RESULT_OK. The photo and
 * drawing views are resized after layout to match the real display's aspect ratio. A configuration
 * change clears the panel container and rebuilds the panel, and back presses go to the panel
 * first.
 */
package com.sytenia.glitter.live.wallpaper.mywallpaper

import android.app.Activity
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.widget.RelativeLayout
import com.sytenia.glitter.live.wallpaper.R
import com.sytenia.glitter.live.wallpaper.ViewIds
import com.sytenia.glitter.live.wallpaper.utilities.OrientationSensor

class EditGlitterActivity : Activity() {

    private var editPanel : EditPanel? = null

    private fun setUpPanel() {
        editPanel = EditPanel(this)
        // The first callback cancels and the second confirms; each ends the activity with its
        // result code.
        editPanel!!.setListeners({
            setResult(RESULT_CANCELED)
            finish()
        }, {
            setResult(RESULT_OK)
            finish()
        })

        // Here to set sizes of handDrawPhoto, handDrawDrawing:
        val size = DisplayMetrics()
        // Real metrics include the system bars, so the ratio covers the full display. The way to
        // obtain them differs below API 30.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
            windowManager.defaultDisplay.getRealMetrics(size)
        else display!!.getRealMetrics(size)

        // Height over width, e.g. 2400/1080 ≈ 2.22; the resizers divide view heights by this
        // value.
        val screenRatio = size.heightPixels.toFloat() / size.widthPixels

        findViewById<HandDrawPhoto>(ViewIds.handDrawPhoto).apply {
            // Posted so it runs after layout, when the view height is known.
            post(PhotoResizer(this, screenRatio))
        }
        findViewById<HandDrawDrawing>(ViewIds.handDrawDrawing).apply {
            post(DrawingResizer(this, screenRatio))
        }
    }


    override fun getTheme(): Resources.Theme? {
        val theme: Resources.Theme = super.getTheme()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) { // <= 27
            theme.applyStyle(R.style.AppTheme_WithNoActionBar, true)
        }
        return theme
    }


    // The panel may consume the back press; nothing happens while it is not set up
    override fun onBackPressed() {
        if (editPanel != null) {
            if (!editPanel!!.handleBackPress()) {
                super.onBackPressed()
            }
        }
    }


    /**
     * The old panel's views are removed before a new panel is built, so the container never holds
     * both.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (findViewById<RelativeLayout>(ViewIds.panelContainer)!=null)
            findViewById<RelativeLayout>(ViewIds.panelContainer).removeAllViews()
        editPanel = null
        setUpPanel()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_glitter)


        OrientationSensor(this)


        setUpPanel()
    }

    override fun onDestroy() {
        if (findViewById<RelativeLayout>(ViewIds.panelContainer)!=null)
            findViewById<RelativeLayout>(ViewIds.panelContainer).removeAllViews()
        super.onDestroy()
    }

}
