/*
 * Turns touch events into zoom and pan values for the picker photo. The drawing side reads zoom,
 * offsetX and offsetY, and sets extentX, extentY and the flip flags that later moves use. Each
 * event is measured against the finger position and spread saved from the previous event. Every
 * move ends with a clamp of the offset.
 */
package gestures

import android.graphics.Rect
import android.view.MotionEvent
import kotlin.math.abs
import kotlin.math.hypot

/**
 * Pan and pinch zoom of the picker photo on a view of [viewWidth] x [viewHeight]. The photo is
 * drawn scaled by [zoom] about the view centre and then moved by [offsetX]/[offsetY] (view pixels
 * before the zoom); [extentX]/[extentY] are the fractions of the view the fitted photo covers.
 */
class GestureHandler(private val viewWidth: Float, private val viewHeight: Float) {
    var zoom = 1f
    var offsetX = 0f
    var offsetY = 0f
    var extentX = 1f
    var extentY = 1f
    /** The visible area, as the view last drew it. */
    val bounds = Rect()
    /** A mirrored photo moves against the finger unless the pan is mirrored too. */
    var isHorizontalFlip = false
    var isVerticalFlip = false

    private var lastX = 0f
    private var lastY = 0f
    private var lastDistance = 0f

    fun onTouch(event: MotionEvent) {
        // With two or more fingers, only the first two count: their midpoint pans and their
        // distance zooms.
        val pinch = event.pointerCount > 1
        val x = if (pinch) (event.getX(0) + event.getX(1)) * .5f else event.x
        val y = if (pinch) (event.getY(0) + event.getY(1)) * .5f else event.y
        val distance = if (pinch) hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) else 0f
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                if (pinch && lastDistance > 0f && distance > 0f) {
                    // Fingers spreading from 100 px apart to 150 px turn zoom 2 into 3; the result
                    // always stays between 1 and 5.
                    zoom = (zoom * distance / lastDistance).coerceIn(MIN_ZOOM, MAX_ZOOM)
                }
                // Dividing by zoom keeps the photo under the finger: at zoom 2, a 40 px drag moves
                // the offset by 20 unzoomed pixels.
                val dx = (x - lastX) / zoom
                val dy = (y - lastY) / zoom
                offsetX += if (isHorizontalFlip) -dx else dx
                offsetY += if (isVerticalFlip) -dy else dy
                clamp()
            }
            // The first finger, a second one, or one of two lifting: the moves start again from
            // the fingers now down.
            MotionEvent.ACTION_POINTER_UP -> {
                // The pointer that stays down becomes the reference point. Setting lastDistance to
                // 0 makes the next move skip zooming, so the switch from two fingers to one
                // doesn't jump.
                val stay = if (event.actionIndex == 0) 1 else 0
                lastX = event.getX(stay)
                lastY = event.getY(stay)
                lastDistance = 0f
                return
            }
        }
        // Down, up and a second finger going down only record the reference here, so the next move
        // is measured from this point.
        lastX = x
        lastY = y
        lastDistance = distance
    }

    /** The photo's centre stays over the photo's fitted area: it can't be pushed off the view. */
    private fun clamp() {
        // With extentX 0.8 on a 1000 px wide view, offsetX stays within ±400. abs makes a negative
        // extent give the same range.
        val maxX = abs(extentX) * viewWidth * .5f
        val maxY = abs(extentY) * viewHeight * .5f
        offsetX = offsetX.coerceIn(-maxX, maxX)
        offsetY = offsetY.coerceIn(-maxY, maxY)
    }

    private companion object {
        const val MIN_ZOOM = 1f
        const val MAX_ZOOM = 5f
    }
}
