/*
 * Draws a picked photo, fitted and centred, over either a solid colour background or a stretched
 * blurred bitmap, and lets touch gestures scale and pan it. Setters only store state and raise
 * pending flags. onDraw does the work later: it lays out the photo or the blurred bitmap after
 * drawing and invalidates again, so the result appears one frame later. ImageGestureHandler
 * supplies scale and offsets, and is told the photo's size ratios, its flips and the visible
 * bounds. Rotation animates in 90° steps, driven by FrameTimer across repeated invalidations.
 */
package com.sytenia.glitter.live.wallpaper.simpleimagepick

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
import backgrounds.ColorBackground
import com.sytenia.glitter.live.wallpaper.R
import gestures.ImageGestureHandler
import helpers.FrameTimer

internal class PhotoCanvas @JvmOverloads constructor(
  c: Context,
  attrs: AttributeSet? = null,
  defStyle: Int = 0
) : View(c, attrs, defStyle) {

  private val paint = Paint(Paint.DITHER_FLAG)

  private val photoSrc = Rect()
  private var photo: Bitmap? = null
  private val photoDst = RectF()

  private val blurSrc = Rect()
  private var blurredBack: Bitmap? = null
  private val blurDst = Rect()

  private lateinit var mainBack: ColorBackground
  
  private var viewWidth = 0
  private var viewHeight = 0
  private var centerX = 0f
  private var centerY = 0f
  private var flipXScale = 1f
  private var flipYScale = 1f

  private var rotating = false
  private var rotationBase = 0f
  private var rotation = 0f
  private var rotationDelta = 0f

  private var photoReady = false
  private var photoPending = false
  private var blurPending = false
  private var showBlurred = false
  
  private lateinit var gestureHandler: ImageGestureHandler

  /**
   * Touches before the first sized onDraw are consumed without effect, because the handler does
   * not exist yet.
   */
  override fun onTouchEvent(event: MotionEvent): Boolean {
    if (this::gestureHandler.isInitialized) {
      gestureHandler.onTouch(event)
      invalidate()
    }
    return true
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    // A new width or height rebuilds the background, centre and gesture handler.
    if (viewWidth != width || viewHeight != height) {
      viewWidth = width
      viewHeight = height
      centerX = viewWidth * 0.5f
      centerY = viewHeight * 0.5f
      // The photo must be laid out again for the new size, so it stays hidden until layoutPhoto
      // runs later in this same call.
      photoReady = false
      photoPending = true
      val rect1 = RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
      mainBack = ColorBackground(context, rect1, R.color.centerMain)
      gestureHandler = ImageGestureHandler(viewWidth.toFloat(), viewHeight.toFloat())
    }
    // With no size yet, another frame is requested through the Activity until layout gives the
    // view a width; the context must be an Activity or the cast throws.
    if (viewWidth == 0) {
      (context as Activity).runOnUiThread { invalidate() }
    } else {
      if (photoReady) {
        if (showBlurred) {
          canvas.drawBitmap(blurredBack!!, blurSrc, blurDst, paint)
        } else {
          mainBack.draw(canvas)
        }


        // Scale, including a -1 flip factor, is applied around the centre before the pan offset,
        // so offsets are multiplied by the scale.
        canvas.save()
        canvas.scale(
          gestureHandler.scale() * flipXScale,
          gestureHandler.scale() * flipYScale,
          centerX, centerY
        )
        updateRotation()

        if (gestureHandler.offsetX() != 0f || gestureHandler.offsetY() != 0f) {
          canvas.translate(gestureHandler.offsetX(), gestureHandler.offsetY())
        }

        // These clip bounds are in the scaled and panned coordinates but before rotation, and they
        // are handed to the gesture handler.
        canvas.getClipBounds(clipBounds)
        gestureHandler.visibleBounds().set(clipBounds)

        if (rotation != 0f) {
          canvas.rotate(rotation, centerX, centerY)
        }
        canvas.drawBitmap(photo!!, photoSrc, photoDst, paint)
        canvas.restore()
      }
      // Layout happens after drawing, so a new photo first shows on the frame requested by
      // layoutPhoto's own invalidate.
      if (photoPending) {
        layoutPhoto()
      }
      if (blurPending) {
        prepareBlurredBack()
      }
    }
  }

  /**
   * Each rotation moves by ROTATION_SPEED times the timer delta until it has turned exactly -90°
   * from rotationBase, then snaps and stops. From -270, another step gives -360 % 360 = 0, so
   * resting angles stay at 0, -90, -180 or -270.
   */
  private fun updateRotation() {
    if (rotating) {
      val dt = frameTimer.delta()
      rotationDelta -= ROTATION_SPEED * dt
      if (rotationDelta <= -MAX_ROTATION) {
        rotationDelta = -MAX_ROTATION
        rotating = false
      }
      rotation = (rotationBase + rotationDelta) % 360
      if (!rotating) {
        rotationBase = rotation
        rotationDelta = 0f
        when (rotation) {
          -90f, -270f -> {
            // At -90 or -270 the photo lies sideways, so its height is compared with the view
            // width and its width with the view height.
            gestureHandler.setImageWidthRatio(photoDst.height() / viewWidth)
            gestureHandler.setImageHeightRatio(photoDst.width() / viewHeight)
          }

          0f, -180f -> {
            gestureHandler.setImageWidthRatio(photoDst.width() / viewWidth)
            gestureHandler.setImageHeightRatio(photoDst.height() / viewHeight)
          }
        }

      }
      // Keeps frames coming for as long as rotating is true.
      invalidate()
    }
  }

  /**
   * The callback runs synchronously after both bitmaps are recycled, before the redraw.
   */
  fun recycleBitmaps(recycleFinished: () -> Unit) {
    photoReady = false

    photo?.recycle()
    photo = null

    blurredBack?.recycle()
    blurredBack = null
    showBlurred = false
    recycleFinished()
    invalidate()
  }

  /**
   * Needs a gestureHandler already built by a sized onDraw, or the lateinit access throws; the
   * colour setters (mainBack) and the flips have the same precondition.
   */
  fun resetGesture() {
    gestureHandler.setScale(1f)
    gestureHandler.setOffsetX(0f)
    gestureHandler.setOffsetY(0f)
  }

  /**
   * Choosing a colour switches the display away from the blurred bitmap.
   */
  fun setBackColorInt(color: Int) {
    mainBack.setColor(color)
    showBlurred = false
    invalidate()
  }

  fun setBackColorResource(color: Int) {
    mainBack.setColorResource(color)
    showBlurred = false
    invalidate()
  }

  /**
   * A null bitmap clears the blurred background and leaves blurPending unset.
   */
  fun setBlurredBack(bitmap: Bitmap?) {
    blurredBack = bitmap
    blurPending = bitmap != null
    if (bitmap == null) showBlurred = false
    invalidate()
  }

  /**
   * Runs from onDraw once for each new blurred bitmap: it stretches the whole bitmap over the view
   * and switches the display to it.
   */
  private fun prepareBlurredBack() {
    blurSrc.set(0, 0, blurredBack!!.width, blurredBack!!.height)
    blurDst.set(0, 0, viewWidth, viewHeight)
    showBlurred = true
    blurPending = false
    invalidate()
  }

  fun setPhoto(b: Bitmap) {
    photo = b
    photoPending = true
    invalidate()
  }

  fun setShowBlurred(y: Boolean) {
    if (blurredBack != null) {
      showBlurred = y

      invalidate()
    }
  }

  fun startRotation() {
    rotating = true
    invalidate()
  }

  fun flipHorizontal() {
    // Negating the scale factor mirrors the drawing around the centre; a second call undoes it.
    flipXScale = -flipXScale
    gestureHandler.setFlippedHorizontally(flipXScale == -1f)
    invalidate()
  }

  fun flipVertical() {
    flipYScale = -flipYScale
    gestureHandler.setFlippedVertically(flipYScale == -1f)
    invalidate()
  }

  /**
   * Fits the photo inside the view, keeping its aspect ratio, and centres it. Example: in a
   * 1000×2000 view, a 1000×500 photo (ratio 0.5) fills the width, with top = 1000 − 250 = 750,
   * giving 0,750,1000,1250. A 500×1000 photo in a 1000×1000 view gives left = 500 − 250 = 250 and
   * 250,0,750,1000.
   */
  private fun layoutPhoto() {
    photo?.let {
      val pw = it.width
      val ph = it.height
      photoSrc.set(0, 0, pw, ph)
      val ratio: Float = (ph.toFloat() / pw.toFloat())
      val top = viewHeight * CENTER_POSITION - ratio * viewWidth * CENTER_POSITION
      val left = viewWidth * CENTER_POSITION - viewHeight * CENTER_POSITION / ratio
      val viewRatio = viewHeight.toFloat() / viewWidth.toFloat()
      if (viewRatio >= ratio) {
        // The height is truncated to a whole pixel before it is added to top.
        photoDst.set(0f, top, viewWidth.toFloat(), top + (ratio * viewWidth).toInt())
      } else {
        photoDst.set(left, 0f, left + viewHeight / ratio, viewHeight.toFloat())
      }

      // The ratios are the fitted size as a fraction of the view, such as 1 and 0.25 in the first
      // example.
      gestureHandler.setImageWidthRatio(photoDst.width() / viewWidth)
      gestureHandler.setImageHeightRatio(photoDst.height() / viewHeight)
      photoReady = true
      photoPending = false
      invalidate()

    }
  }

  companion object {
    private const val ROTATION_SPEED = 5f
    private const val MAX_ROTATION = 90f
    private const val CENTER_POSITION = .5f
  }

  /**
   * Reused on every frame so that onDraw allocates no Rect.
   */
  private val clipBounds = Rect()
  private val frameTimer = FrameTimer()
}
