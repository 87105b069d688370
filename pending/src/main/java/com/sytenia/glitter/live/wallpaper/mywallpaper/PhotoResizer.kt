/*
 * Sets the photo width to height over ratio (2000/2 gives 1000), notifies the photo, then relays
 * out.
 */
package com.sytenia.glitter.live.wallpaper.mywallpaper

@Suppress("PrivatePropertyName")
internal class PhotoResizer(private val photo: HandDrawPhoto, private val ratio: Float) : Runnable {
    override fun run() {
        photo.layoutParams.width = (1f * photo.height / ratio).toInt()
        photo.onResized()
        photo?.requestLayout();
    }
}
