/*
 * Produces the blur in three steps: downscale by the sampling factor, make a mutable ARGB copy
 * where needed, then run a sliding box blur along the rows and again along the columns. Each pass
 * keeps running channel sums, so its cost per pixel does not grow with the radius.
 */
package util

import android.content.Context
import android.graphics.Bitmap
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Blurs a bitmap: scales it down by [sampling], then runs a box blur of [radius] pixels (at the
 * reduced size) along the rows and the columns. Returns null for a recycled or empty bitmap.
 */
class BitmapBlurer(private val radius: Float = 10f, private val sampling: Int = 4) {

    /** With [copy] the source is left as it is; otherwise an unscaled, mutable source is blurred in place. */
    fun blur(context: Context, source: Bitmap, copy: Boolean = false): Bitmap? {
        if (source.isRecycled || source.width == 0 || source.height == 0) return null
        // Sampling below 1 counts as 1, which skips scaling; for example, a 400 x 300 source with
        // sampling 4 is blurred at 100 x 75.
        val step = max(1, sampling)
        // max keeps a narrow source from scaling to zero, as width 3 with step 4 would.
        val w = max(1, source.width / step)
        val h = max(1, source.height / step)
        var out = if (step > 1) Bitmap.createScaledBitmap(source, w, h, true) else source
        // A copy is made when the unscaled source must stay untouched or is immutable, and for any
        // immutable scaled result; a failed copy returns null.
        if (out === source && (copy || !source.isMutable) || !out.isMutable) {
            out = out.copy(Bitmap.Config.ARGB_8888, true) ?: return null
        }
        val pixels = IntArray(w * h)
        out.getPixels(pixels, 0, w, 0, 0, w, h)
        // The radius is rounded and at least 1; for example, 10.4 gives 10 and 0.2 gives 1.
        val r = max(1, radius.roundToInt())
        // The first pass runs along rows (pixels 1 apart, rows w apart), the second along columns
        // (pixels w apart, columns 1 apart).
        boxBlur(pixels, w, h, r, 1, w)
        boxBlur(pixels, h, w, r, w, 1)
        out.setPixels(pixels, 0, w, 0, 0, w, h)
        return out
    }

    /**
     * Averages each pixel with [r] neighbours on both sides along one axis: [length] pixels a
     * line, [stride] apart, lines [lineStep] apart; the edges repeat the border pixel.
     */
    private fun boxBlur(px: IntArray, length: Int, lines: Int, r: Int, stride: Int, lineStep: Int) {
        val line = IntArray(length)
        // For example, r = 2 averages 5 pixels.
        val window = 2 * r + 1
        for (l in 0 until lines) {
            val base = l * lineStep
            // The line is copied out first because the loop below overwrites px while it still
            // needs this line's original values.
            for (i in 0 until length) line[i] = px[base + i * stride]
            var a = 0; var red = 0; var g = 0; var b = 0
            // Sums the first window, centred on pixel 0, with out-of-range indices clamped to the
            // border pixel.
            for (k in -r..r) {
                val c = line[k.coerceIn(0, length - 1)]
                // Alpha uses ushr so that its top bit is not sign-extended.
                a += c ushr 24; red += c shr 16 and 0xFF; g += c shr 8 and 0xFF; b += c and 0xFF
            }
            for (i in 0 until length) {
                // Integer division truncates each channel's average.
                px[base + i * stride] = (a / window shl 24) or (red / window shl 16) or (g / window shl 8) or (b / window)
                // Slides the window one pixel: the leftmost sample is removed and the next one
                // added, both clamped at the ends.
                val drop = line[(i - r).coerceIn(0, length - 1)]
                val add = line[(i + r + 1).coerceIn(0, length - 1)]
                a += (add ushr 24) - (drop ushr 24)
                red += (add shr 16 and 0xFF) - (drop shr 16 and 0xFF)
                g += (add shr 8 and 0xFF) - (drop shr 8 and 0xFF)
                b += (add and 0xFF) - (drop and 0xFF)
            }
        }
    }
}
