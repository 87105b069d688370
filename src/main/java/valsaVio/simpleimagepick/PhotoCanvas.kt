/*
 * Draws a photo fitted to the view over either a solid ColoredRect backdrop or a blurred bitmap
 * stretched to the view, applying flips, zoom, pan and animated -90° turns around the view centre.
 * Setters only store bitmaps or flags and invalidate. onDraw reads the view size, rebuilds the
 * backdrop and GestureHandler whenever it changes, renders if readyToDraw, then runs any pending
 * preparePhoto or prepareBlurred, which compute rectangles and invalidate for the next frame.
 * Touches feed the GestureHandler, whose zoom and offsets are read on each draw. mainBack and
 * gesture exist only after a draw at non-zero size, so methods using them need that first.
 */
package valsaVio.simpleimagepick

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.sytenia.glitter.live.wallpaper.R
import app.drawing.ColoredRect
import gestures.GestureHandler
import timing.FrameTimer

/**
 *************************************************************************************************
 * This canvas can display a photo and a colored background and a blurred background
 * The positioning gestures are enabled here.
 *************************************************************************************************
 */
class PhotoCanvas @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(
    context, attrs, defStyleAttr
) {
    private lateinit var mainBack: ColoredRect
    /**
     * Shown angle in degrees, (rotationBase + rotationRemaining) % 360; it stays a multiple of -90
     * between turns.
     */
    private var rotationAngle = 0f
    /**
     * Progress of the running turn, moving from 0 down to exactly -90.
     */
    private var rotationRemaining = 0f
    private var rotationBase = 0f
    private var rotating = false
    private var viewWidth = 0
    private var viewHeight = 0
    private var centerX = 0f
    private var centerY = 0f
    /**
     * True only after preparePhoto has fitted the current photo; cleared on a size change and by
     * recycleBitmaps.
     */
    private var readyToDraw = false
    private var photoPending = false
    private var blurPending = false
    private var useBlurred = false
    private lateinit var gesture: GestureHandler
    private var photo: Bitmap? = null
    private var blurredBitmap: Bitmap? = null
    private var scaleX = 1f
    private var scaleY = 1f
    private val paint = Paint(Paint.DITHER_FLAG)
    private val photoSrcRect = Rect()
    private val photoDstRect = RectF()
    private val blurSrcRect = Rect()
    private val blurDstRect = Rect()
    private val clipRect = Rect()
    private val frameTimer = FrameTimer()

    /**
     *********************************************************************************************
     * Uses the prepared blurred bitmap for the background.
     *********************************************************************************************
     */
    private fun prepareBlurred() {
        // The blurred bitmap is stretched over the whole view, ignoring its aspect ratio.
        blurSrcRect.set(0, 0, blurredBitmap!!.width, blurredBitmap!!.height)
        blurDstRect.set(0, 0, viewWidth, viewHeight)
        useBlurred = true
        blurPending = false
        invalidate()
    }

    /**
     *********************************************************************************************
     * Prepare positions for photo rendering.
     * Fits the photo into the view and defines the gesture handler extent.
     *********************************************************************************************
     */
    private fun preparePhoto() {
        photo?.let {
            val bitmapWidth = it.width
            val bitmapHeight = it.height
            photoSrcRect.set(0, 0, bitmapWidth, bitmapHeight)
            // Example: view 1080×1920, photo 4000×3000 gives ratio 0.75; 1920/1080 ≈ 1.78 ≥ 0.75,
            // so the photo fills the width, top = 960 − 405 = 555, and the destination is (0, 555,
            // 1080, 1365).
            val ratio = bitmapHeight / bitmapWidth.toFloat()
            val ratioTop = viewHeight * .5f - viewWidth * .5f * ratio
            val ratioLeft = viewWidth * .5f - viewHeight * .5f / ratio

            if (viewHeight.toFloat() / viewWidth >= ratio) {
                // Indexed assignment calls RectF.set(left, top, right, bottom), the bottom being
                // top plus the height truncated to whole pixels.
                photoDstRect[0f, ratioTop, viewWidth.toFloat()] = ratioTop + (viewWidth * ratio).toInt()
            } else {
                // A view wider than the photo's shape fills the height and centres the photo
                // horizontally with width viewHeight / ratio.
                photoDstRect.set(ratioLeft, 0f, ratioLeft + viewHeight / ratio, viewHeight.toFloat())
            }
            // Extents are the photo's share of the view per axis; for the example, 1 and 810/1920
            // ≈ 0.42.
            gesture.extentX = photoDstRect.width() / viewWidth
            gesture.extentY = photoDstRect.height() / viewHeight
            readyToDraw = true
            photoPending = false
            invalidate()
        }
    }

    /**
     * Used while the view still has no width, to ask for another draw.
     */
    private fun invalidateSafely(canvas: PhotoCanvas) {
        canvas.invalidate()
    }

    /**
     *********************************************************************************************
     * Advances a running -90° rotation; once it ends, the gesture extents follow the new orientation.
     *********************************************************************************************
     */
    private fun updateRotation() {
        if (rotating) {
            // Each frame removes frameTimer.delta() times 5 degrees; the clamp below makes every
            // turn end at exactly -90.
            rotationRemaining -= frameTimer.delta() * 5f
            if (rotationRemaining <= -90f) {
                rotationRemaining = -90f
                rotating = false
            }
            // Kotlin's % keeps the dividend's sign, so the angle runs 0, -90, -180, -270, then
            // -360 % 360 gives -0.0, which equals 0f in the checks below.
            rotationAngle = (rotationBase + rotationRemaining) % 360
            if (!rotating) {
                rotationBase = rotationAngle
                rotationRemaining = 0f
                // At -90 or -270 the photo's width lies along the view's height, so the extents
                // swap axes.
                if (rotationAngle == -90f || rotationAngle == -270f) {
                    gesture.extentX = photoDstRect.height() / viewWidth
                    gesture.extentY = photoDstRect.width() / viewHeight
                } else if (rotationAngle == 0f || rotationAngle == -180f) {
                    gesture.extentX = photoDstRect.width() / viewWidth
                    gesture.extentY = photoDstRect.height() / viewHeight
                }
            }
            // Because updateRotation runs inside onDraw, this invalidate keeps the turn animating
            // frame by frame until it ends.
            invalidate()
        }
    }

    fun flipHorizontal() {
        scaleX = -scaleX
        // The gesture handler is told whether the image is mirrored; the mirroring itself comes
        // from canvas.scale in onDraw.
        gesture.isHorizontalFlip = scaleX == -1f
        invalidate()
    }

    fun flipVertical() {
        scaleY = -scaleY
        gesture.isVerticalFlip = scaleY == -1f
        invalidate()
    }

    /**
     *********************************************************************************************
     * Releases the bitmap of the photo selected/taken and the blurred that was calculated.
     *********************************************************************************************
     */
    fun recycleBitmaps(recycleFinished: () -> Unit) {
        // Cleared first so that no draw uses the photo after it is recycled; the callback runs
        // before the final invalidate.
        readyToDraw = false
        photo?.recycle();photo = null
        blurredBitmap?.recycle();blurredBitmap = null
        useBlurred = false
        recycleFinished.invoke()
        invalidate()
    }

    /**
     *********************************************************************************************
     * Resets the zoom and the translation.
     *********************************************************************************************
     */
    fun resetGesture() {
        // Takes effect at the next draw, as nothing here invalidates.
        gesture.zoom = 1f
        gesture.offsetX = 0f
        gesture.offsetY = 0f
    }

    /**
     *********************************************************************************************
     * Turns on/off whether to use blurred background
     *********************************************************************************************
     */
    fun setUseBlurred(blurred: Boolean) {
        if (blurredBitmap != null) {
            useBlurred = blurred
            invalidate()
        }
    }

    /**
     *********************************************************************************************
     * Starts rotating the image by -90°.
     *********************************************************************************************
     */
    fun startRotation() {
        rotating = true
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Size is read in onDraw; a new size rebuilds the background and gesture handler and
        // fits the current photo again.
        if (viewWidth != width || viewHeight != height) {
            viewWidth = width
            viewHeight = height
            centerY = viewHeight*.5f
            centerX = viewWidth*.5f
            readyToDraw = false
            photoPending = photo != null
            val w = viewWidth.toFloat()
            val h = viewHeight.toFloat()
            mainBack = ColoredRect(context, RectF(0f, 0f, w, h), R.color.centerMain, 0f)
            gesture = GestureHandler(w, h)
        }
        // Until the view has a width, the else branch asks for another draw on the UI thread; the
        // context must be an Activity for that cast.
        if (viewWidth != 0) {
            // RENDER
            if (readyToDraw) {
                if (useBlurred) {
                    canvas.drawBitmap(blurredBitmap!!, blurSrcRect, blurDstRect, paint)
                } else {
                    mainBack.drawRect(canvas)
                }
                canvas.save()
                // Scaling around the centre comes before the translate, so offsets are in scaled
                // units: an offset of 100 at zoom 2 moves the photo 200 pixels, in the opposite
                // direction when that axis is flipped.
                canvas.scale(scaleX * gesture.zoom, scaleY * gesture.zoom, centerX, centerY)
                updateRotation()
                val transX = gesture.offsetX
                val transY = gesture.offsetY
                if (transX != 0f || transY != 0f) {
                    canvas.translate(transX, transY)
                }
                // Read after scale and pan but before the rotation, so the bounds leave out the
                // current turn.
                canvas.getClipBounds(clipRect)
                // The gesture handler gets the visible area in the transformed coordinates
                gesture.bounds.set(clipRect)
                if (rotationAngle != 0f) {
                    canvas.rotate(rotationAngle, centerX, centerY)
                }
                canvas.drawBitmap(photo!!, photoSrcRect, photoDstRect, paint)
                canvas.restore()
            }

            // PREPARE
            if (photoPending) {
                preparePhoto()
            }
            if (blurPending) {
                prepareBlurred()
            }
        }
        else {
            (context as Activity).runOnUiThread{invalidateSafely(this)}
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (::gesture.isInitialized) {
            gesture.onTouch(event)
            invalidate()
        }
        // Returning true for every event keeps the following events of a touch sequence coming to
        // this view.
        return true
    }

    fun setBackColorInt(color: Int) {
        // Needs mainBack, so the view must have been drawn at non-zero size; a new colour also
        // drops the blurred background.
        mainBack.setColor(color)
        useBlurred = false
        invalidate()
    }

    fun setBackColorResource(color: Int) {
        mainBack.setColorResource(color)
        useBlurred = false
        invalidate()
    }

    fun setBlurredBack(bitmap: Bitmap?) {
        // A null bitmap clears the blurred background and leaves blurPending unset.
        blurredBitmap = bitmap
        // A non-null bitmap is taken up at the next draw, where prepareBlurred sizes it to the
        // view and turns useBlurred on.
        blurPending = bitmap != null
        if (bitmap == null) useBlurred = false
        invalidate()
    }

    /**
     *********************************************************************************************
     * The photo as it is framed now (zoom, pan, rotation, flips) over its backdrop, at the view's
     * size.
     *********************************************************************************************
     */
    fun framedPhoto(): Bitmap {
        // createBitmap rejects zero sizes, so the view must be laid out; the caller owns the
        // returned bitmap.
        val framed = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888)
        // draw runs onDraw on this canvas, so pending preparation or a running turn also advances
        // by a step.
        draw(Canvas(framed))
        return framed
    }

    fun setPhoto(bitmap: Bitmap) {
        // The previous photo is replaced without being recycled.
        photo = bitmap
        photoPending = true
        invalidate()
    }
}
