/*
 * Sets the drawing's width to its height divided by ratio, keeping the screen aspect, then relays
 * out.
 */
package com.sytenia.glitter.live.wallpaper.mywallpaper

@Suppress("PrivatePropertyName")
internal class DrawingResizer(private val drawing: HandDrawDrawing, private val ratio: Float) : Runnable {
    override fun run() {
        drawing.layoutParams.width = (1f * drawing.height / ratio).toInt()
        drawing?.requestLayout();
    }
}
