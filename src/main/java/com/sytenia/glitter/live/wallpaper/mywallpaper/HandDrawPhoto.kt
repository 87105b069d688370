/*
 * A view that shows the photo named in AppPrefs, read from the app's files directory, scaled and
 * translated about its center. refresh marks a redraw as pending, and the next onDraw calls
 * loadPhoto. loadPhoto decodes the file on a background coroutine and rotates it when its aspect
 * disagrees with the view's. It then sets the drawing rectangles and posts an invalidate so that
 * onDraw paints the photo. Any failure calls the listener and is recorded to Crashlytics.
 */
package com.sytenia.glitter.live.wallpaper.mywallpaper

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import app.session.AppPrefs
import app.session.AppState
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

class HandDrawPhoto @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) :
    View(context, attrs, defStyle) {

    /**
     * loadPhoto uses onReady only as its failure action; a successful load just invalidates the
     * view.
     */
    interface DrawCallback {
        fun onReady()
    }

    /**
     * Set by refresh or by a resize while a photo is shown; loadPhoto clears it as soon as the job
     * is launched, not when the job finishes.
     */
    private var redrawPending = false

    private var translateX = 0F
    private var translateY = 0F

    private var scale = 1f

    private var photoWidth = 0
    private var photoHeight = 0

    private var centerX = 0f
    private var centerY = 0f

    private var hasBitmap = false

    private var listener: DrawCallback? = null

    private var bitmap: Bitmap? = null

    private var canvas: Canvas? = null

    private val paint = Paint(Paint.DITHER_FLAG)

    private val srcRect = Rect()
    private val dstRect = Rect()


    fun refresh() {
        redrawPending = true
        invalidate()
    }

    fun setListener(callback: DrawCallback?) {
        listener = callback
    }

    /**
     * The scale is applied about the center before the translation, so the offsets are in scaled
     * units: with scale 2, tx 10 moves the photo 20 pixels.
     */
    fun setTransform(scale : Float, tx: Float, ty: Float) {
        this.scale = scale

        translateX = tx
        translateY = ty

        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Size changes are ignored while the view spans the full display width, except for the first
        // size taken; any other change forces the bitmap to be rebuilt for the new size.
        if (photoWidth != width && (photoWidth == 0 || width != resources.displayMetrics.widthPixels)) {
            // Example: with photoWidth at 720, a new width of 1080 that equals the display width
            // keeps the old size and bitmap.
            photoWidth = width
            photoHeight = height

            centerY = photoHeight * 0.5f
            centerX = photoWidth * 0.5f

            // invalidate bitmap canvas
            if (hasBitmap) redrawPending = true
            // The old bitmap is hidden until it is reloaded for the new size.
            hasBitmap = false
        }

        if (photoWidth != 0 && hasBitmap) {
            canvas.save()

            canvas.scale(scale, scale, centerX, centerY)
            canvas.translate(translateX, translateY)

            // The whole bitmap is stretched onto the view-sized dstRect, and only then scaled and
            // translated.
            canvas.drawBitmap(bitmap!!, srcRect, dstRect, paint)

            canvas.restore()
        }

        if (redrawPending) {
            loadPhoto { listener?.onReady() }
        }
    }


    private fun loadPhoto(onFailure: () -> Unit) {
        val scope = CoroutineScope(Dispatchers.Default)
        scope.launch {
            try {
                val filesDir = context.filesDir.absolutePath
                val applicationContext = context.applicationContext
                val photoFullName: String = AppPrefs.getInstance(applicationContext).chosenPhoto.value
                val photo = File(filesDir, photoFullName)
                val pickedPhotoStream: InputStream = FileInputStream(photo)
                val options = BitmapFactory.Options()
                // A mutable bitmap is needed to back the Canvas created after decoding.
                options.inMutable = true
                bitmap = BitmapFactory.decodeStream(pickedPhotoStream, null, options)
                pickedPhotoStream.close()
                // A file that is not an image decodes to null: a failed load like a missing file.
                checkNotNull(bitmap)
            } catch (pickedPhotoException: Exception) {
                // Reports failure, logs the exception and ends the job here.
                onFailure()
                FirebaseCrashlytics.getInstance().recordException(pickedPhotoException)
                cancel()
                return@launch
            }

            // Orientation is compared by aspect ratio, with squares counting as horizontal: a
            // 1080x1920 view against a 4000x3000 photo differs, so rotation is considered.
            val orientedHorizontally = (photoWidth >= photoHeight)
            val bitmapHorizontally = (bitmap!!.width >= bitmap!!.height)

            if (orientedHorizontally && !bitmapHorizontally || !orientedHorizontally && bitmapHorizontally) {
                //need to rotate the background
                val savedOrientationPhoto: Int =
                    AppPrefs.getInstance(context.applicationContext).savedOrientationPhoto.value
                // The angle depends on the stored photo orientation and the current display
                // orientation; any pair not listed leaves the bitmap as it is.
                when (savedOrientationPhoto) {
                    1 -> when (AppState.getDisplayOrientation()) {
                        3 -> rotateBitmap(onFailure, this, 90f)
                        4 -> rotateBitmap(onFailure, this, 90f)
                    }

                    2 -> when (AppState.getDisplayOrientation()) {
                        3 -> rotateBitmap(onFailure, this, -90f)
                        4 -> rotateBitmap(onFailure, this, -90f)
                    }

                    3, 4 -> when (AppState.getDisplayOrientation()) {
                        1 -> rotateBitmap(onFailure, this, -90f)
                        2 -> rotateBitmap(onFailure, this, 90f)
                    }
                }
            }

            canvas = Canvas(bitmap!!)

            // The rectangles are set before hasBitmap, so onDraw maps the full bitmap onto the
            // size recorded at load time.
            srcRect.set(0, 0, bitmap!!.width, bitmap!!.height)
            dstRect.set(0, 0, photoWidth, photoHeight)

            hasBitmap = true

            (context as Activity).runOnUiThread {
                invalidate()
            }
        }
        redrawPending = false
    }

    /**
     * Replaces bitmap with a filtered, rotated copy; a quarter turn swaps the sides, so 4000x3000
     * becomes 3000x4000.
     */
    private fun rotateBitmap(onFailure: () -> Unit, scope: CoroutineScope, degrees: Float) {

        if (bitmap == null) {
            onFailure()
            scope.cancel()
        }

        val bm = bitmap!!
        val matrix = Matrix()
        matrix.postRotate(degrees)

        bitmap = Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrix, true)
    }
}
