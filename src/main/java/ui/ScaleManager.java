/*
 * Keeps one zoom factor and a visible rectangle, bounds, in bitmap coordinates. The size setters
 * reset bounds to the whole bitmap, and handleTouch updates scale and bounds from a two-finger
 * gesture. drawScaled applies them to a canvas, and translateX/Y apply them to another view. The
 * first two-finger event records the start distance, the start scale and the bitmap point under
 * the midpoint. Later events derive the scale from the distance ratio and place bounds so that
 * this point stays under the fingers.
 */
package ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * Zoom and pan of the mask canvas: a two-finger pinch zooms about the fingers' midpoint and moves
 * with it. The visible part of the bitmap is {@link #getBounds()}; a view point x maps to
 * bounds.left + x / scale in the bitmap.
 */
public final class ScaleManager {
    /**
     * Upper zoom limit; handleTouch keeps the scale between 1 and this value.
     */
    private static final float MAX_SCALE = 5f;

    private int width;
    private int height;
    /**
     * Serves only to set the smallest finger distance a pinch uses.
     */
    private float canvasSide;
    private float scale = 1f;
    private final RectF bounds = new RectF();

    private boolean pinching;
    private float startDistance;
    private float startScale;
    // The bitmap point under the fingers' midpoint when the pinch started.
    private float anchorX;
    private float anchorY;

    public void setWidth(int width) {
        this.width = width;
        // Setting either size resets bounds to the full size but leaves the scale as it is.
        bounds.set(0f, 0f, width, height);
    }

    public void setHeight(int height) {
        this.height = height;
        bounds.set(0f, 0f, width, height);
    }

    public void setCanvasSide(float canvasSide) {
        this.canvasSide = canvasSide;
    }

    public float getScale() {
        return scale;
    }

    public RectF getBounds() {
        return bounds;
    }

    public float scale() {
        return scale;
    }

    /**
     * Translation for a view that scales by {@link #scale()} about its centre and then translates,
     * so that it shows the same part of itself as this canvas.
     */
    public float translateX() {
        // For example, width 1000, scale 2 and bounds.left 250 give 250 - 250 = 0.
        return width * 0.5f * (1f - 1f / scale) - bounds.left;
    }

    public float translateY() {
        return height * 0.5f * (1f - 1f / scale) - bounds.top;
    }

    /** Draws the bitmap and the strokes not yet burnt into it, in one layer, zoomed and panned. */
    public void drawScaled(Canvas canvas, Bitmap bitmap, Paint bitmapPaint, Paint strokePaint,
                           List<Path> history, Path current) {
        // Bitmap and strokes go into one offscreen layer, so any blend mode on strokePaint
        // combines with the bitmap rather than with what the canvas held below.
        int layer = canvas.saveLayer(null, null);
        // Scale, then translate: a bitmap point x lands at (x - bounds.left) × scale in the view.
        canvas.scale(scale, scale);
        canvas.translate(-bounds.left, -bounds.top);
        canvas.drawBitmap(bitmap, 0f, 0f, bitmapPaint);
        for (Path path : history) {
            canvas.drawPath(path, strokePaint);
        }
        // The stroke in progress is drawn last, above the finished ones.
        canvas.drawPath(current, strokePaint);
        canvas.restoreToCount(layer);
    }

    /**
     * Follows a pinch while two fingers are down; calls onScaleChanged after each change and
     * onScaleEnded when the last finger leaves.
     */
    public void handleTouch(MotionEvent event, Function0<?> onScaleChanged, Function0<?> onScaleEnded) {
        int action = event.getActionMasked();
        // Lifting the last finger, or a cancel, ends the gesture and always reports the end, even
        // when no pinch took place.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pinching = false;
            onScaleEnded.invoke();
            return;
        }
        // Lifting one of two fingers, or having a single finger down, stops the pinch without
        // reporting; the next two-finger event starts over from the current scale.
        if (action == MotionEvent.ACTION_POINTER_UP || event.getPointerCount() < 2) {
            pinching = false;
            return;
        }
        // Only pointers 0 and 1 count; a third finger is ignored.
        float midX = (event.getX(0) + event.getX(1)) * 0.5f;
        float midY = (event.getY(0) + event.getY(1)) * 0.5f;
        // Fingers closer than 1% of the canvas side count as that far apart.
        float distance = Math.max((float) Math.hypot(event.getX(0) - event.getX(1),
                event.getY(0) - event.getY(1)), canvasSide * 0.01f);
        // The first two-finger event only records the start state, so the scale changes from the
        // next event on.
        if (!pinching) {
            pinching = true;
            startDistance = distance;
            startScale = scale;
            // The midpoint in bitmap coordinates; for example, left 100, midX 300 and scale 2 give
            // 250.
            anchorX = bounds.left + midX / scale;
            anchorY = bounds.top + midY / scale;
            return;
        }
        // For example, start scale 1.5 with fingers spreading from 200 to 400 px gives 3;
        // spreading to 800 px would give 6, which is clamped to 5.
        scale = Math.max(1f, Math.min(MAX_SCALE, startScale * distance / startDistance));
        float visibleW = width / scale;
        float visibleH = height / scale;
        // Puts the anchor back under the current midpoint, then clamps so the rectangle stays
        // inside the bitmap; for example, width 1000, scale 2, anchorX 250 and midX 300 give left
        // 100.
        float left = Math.max(0f, Math.min(width - visibleW, anchorX - midX / scale));
        float top = Math.max(0f, Math.min(height - visibleH, anchorY - midY / scale));
        bounds.set(left, top, left + visibleW, top + visibleH);
        onScaleChanged.invoke();
    }
}
