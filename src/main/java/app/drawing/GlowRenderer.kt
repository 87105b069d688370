/*
 * Callers draw into an offscreen ARGB bitmap through the public canvas. startRender then blurs
 * that buffer on a new thread. A non-null result is cached with its size and destination, and the
 * view is invalidated so draw paints it with the configured alpha.
 */
package app.drawing

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import util.BitmapBlurer

class GlowRenderer(
    private val view: View,
    alpha: Float,
    width: Int,
    height: Int
) {
    private var ready = false

    private var buffer: Bitmap
    private var cachedBitmap: Bitmap? = null

    val canvas: Canvas

    private val bounds = Rect()
    private val destRect = RectF()

    private val paint = Paint()

    init {
        buffer = Bitmap.createBitmap(
            width, height,
            Bitmap.Config.ARGB_8888
        )

        canvas = Canvas(buffer)

        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        paint.isDither = true
        // Alpha in 0..1 is scaled to 0..255 and truncated, so 0.5 gives 127.
        paint.alpha = (255f * alpha).toInt()
    }

    fun draw(target: Canvas) {
        // startRender clears ready, so nothing is drawn while a new result is pending.
        if (!ready) return
        val bmp = cachedBitmap ?: return

        target.drawBitmap(bmp, bounds, destRect, paint)
    }

    fun startRender(dest: RectF) {
        ready = false

        Thread {
            renderAsync(dest)
        }.start()
    }

    private fun renderAsync(dest: RectF) {
        val bx = BitmapBlurer(6.7f, 1)

        val blurred = bx.blur(view.context, buffer, true)
        cachedBitmap = blurred
        if (blurred != null) {
            bounds.set(0, 0, blurred.width, blurred.height)
            destRect.set(dest)
            // ready is set only after both rectangles are filled; the invalidate must run on the
            // UI thread, which requires the view's context to be an Activity.
            ready = true

            (view.context as Activity).runOnUiThread {
                view.invalidate()
            }
        }
    }
}
