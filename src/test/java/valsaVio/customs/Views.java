/*
 * Test helper that puts a view through what the framework would do on screen: exact measure and
 * layout, frames drawn onto a fresh bitmap, and touch events built with MotionEvent.obtain and
 * sent through dispatchTouchEvent. Tests call layoutAndDraw once, then alternate tap or touch with
 * draw. Animations started by a touch then advance one step per drawn frame.
 */
package valsaVio.customs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

/** Lays out, draws and touches views the way the framework does for a view on screen. */
public final class Views {
    private Views() {
    }

    /** Measures and lays out the view at the size, then draws one frame; returns the frame. */
    public static Bitmap layoutAndDraw(View view, int width, int height) {
        // EXACTLY specs force the given size whatever the view asks for in onMeasure.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return draw(view, 1);
    }

    /** Draws the view for the given number of frames (its animations step once a frame). */
    public static Bitmap draw(View view, int frames) {
        // Takes the view's current size, so the view must already be laid out; a zero width or
        // height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < frames; i++) {
            // Cleared to transparent before each frame, so the returned bitmap holds only the last
            // frame; a frames value of 0 gives a blank one.
            bitmap.eraseColor(0);
            view.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and no meta keys are pressed.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool after dispatch, so a view must not keep a reference to
        // it.
        event.recycle();
    }

    public static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // No move comes in between: a tap is a down and an up at the same point.
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** A two-finger event; for ACTION_POINTER_DOWN/UP the second finger is the one that moves. */
    public static void touch2(View view, int action, float x0, float y0, float x1, float y1) {
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            // Puts pointer index 1 into the action bits; for example, ACTION_POINTER_DOWN (5)
            // becomes 0x105.
            action |= 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] xy = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i][0];
            coords[i].y = xy[i][1];
        }
        long now = SystemClock.uptimeMillis();
        // Two pointers whose ids 0 and 1 match their indices, with precision 1, device 0 and the
        // touchscreen source.
        MotionEvent event = MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1f, 1f, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
