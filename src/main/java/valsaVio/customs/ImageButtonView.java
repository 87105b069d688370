/*
 * A square-ish button view that draws a centered vector icon and a FadeCircle ripple, and reports
 * clicks through ClickListener. The click area, ripple and icon bounds are built in onDraw
 * whenever the width changes. Touches are ignored until that first layout sets enabled. A release
 * inside the area after a press inside it calls onStart. The ripple only runs when a caller
 * invokes playRipple, and its draw callback forwards to onRippleEnd. updateImage and setTintColor
 * only set dirty flags, and the next onDraw reloads or tints the icon.
 */
package valsaVio.customs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.drawing.FadeCircle;

import com.sytenia.glitter.live.wallpaper.R;

import app.resources.StyleableIds;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class ImageButtonView extends View {

    private FadeCircle ripple;
    private RectF clickArea;
    private ClickListener listener;

    private VectorDrawableCompat icon;
    private int width, height;
    /**
     * enabled stays false until onDraw has created clickArea and ripple. imageDirty and tintDirty
     * defer work to onDraw, and tinted records that a tint was ever set.
     */
    private boolean enabled, pressed, tintDirty, imageDirty, tinted;

    private int imageRes;
    private int tintColor;
    /**
     * Icon height as a fraction of the view height; the default of 0 gives the icon empty bounds.
     */
    private float sizeInside;

    /**
     * Rebuilds on width changes, applies any pending image or tint change, then draws the icon
     * with the ripple over it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Icon, click area and ripple are rebuilt whenever the width changes
        if (this.width != getWidth()) {
            this.width = getWidth();
            this.height = getHeight();
            // An imageRes of 0 means no icon is loaded, and icon stays null.
            if (imageRes != 0) updateIconBounds();
            clickArea = new RectF(0, 0, width, height);
            ripple = new FadeCircle(getContext(), clickArea, R.color.rippleNeutral, 0, 0);
            enabled = true;
        }
        // With a width of 0 no layout has run, and ripple would be null.
        if (this.width == 0) return;
        if (imageDirty) updateIconBounds();
        if (tintDirty) applyTint();
        if (icon != null) icon.draw(canvas);
        ripple.draw(canvas, this, new Function0() {
            @Override
            public Object invoke() {
                ClickListener l = listener;
                if (l != null) l.onRippleEnd();
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * With a 200x100 view, a sizeInside of 0.6 and a 24x24 intrinsic icon, h and w are both 60,
     * and the bounds are (70, 20, 130, 80).
     */
    private void updateIconBounds() {
        imageDirty = false;
        // A new icon is untinted, so a tint that was set is applied to it again.
        tintDirty = tinted;
        icon = VectorDrawableCompat.create(getContext().getResources(),
                imageRes, null);
        assert icon != null;
        float h = height * sizeInside;
        float w = icon.getIntrinsicWidth() * h / icon.getIntrinsicHeight();
        icon.setBounds((int) (width * 0.5f - w * 0.5f), (int) (height * 0.5f - h * 0.5f),
                (int) (width * 0.5f + w * 0.5f), (int) (height * 0.5f + h * 0.5f));
    }

    /**
     * Clears the flag first, so the tint is applied once per request; a null icon just drops the
     * request.
     */
    private void applyTint() {
        tintDirty = false;
        if (icon != null) icon.setTint(tintColor);
        invalidate();
    }

    /**
     * Unlike setImageRes, this marks the icon for reloading at the next draw.
     */
    public final void updateImage(int res) {
        imageDirty = true;
        imageRes = res;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, even when disabled, so the view keeps receiving the rest of the
        // gesture.
        if (!enabled || event == null) return true;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A press is not started while a ripple is running, which blocks a second click
                // during the animation.
                if (!ripple.isActive() && clickArea.contains(event.getX(), event.getY())) {
                    pressed = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The click only fires when the finger lifts inside the area it went down in;
                // lifting anywhere, or a cancelled gesture, ends the press.
                if (pressed && clickArea.contains(event.getX(), event.getY())) {
                    ClickListener l = listener;
                    if (l != null) l.onStart();
                }
                pressed = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
        }
        return true;
    }

    /**
     * clickArea and ripple are set only by onDraw, so this needs a prior layout with a nonzero
     * width.
     */
    public final void playRipple() {
        ripple.setCenter(clickArea.centerX(), clickArea.centerY());
        ripple.setActive(true);
        invalidate();
    }

    public final boolean isRippling() {
        return ripple.isActive();
    }

    public final void setListener(ClickListener l) {
        listener = l;
    }

    public final ClickListener getListener() {
        return listener;
    }


    /**
     * onStart fires on a completed click; onRippleEnd is called from the ripple's draw callback.
     */
    public interface ClickListener {

        void onStart();

        void onRippleEnd();
    }
    public final int getImageRes() {
        return this.imageRes;
    }

    public final float getSizeInside() {
        return this.sizeInside;
    }

    public final int getTintColor() {
        return this.tintColor;
    }

    /**
     * Only stores the id; the icon reloads when the width next changes.
     */
    public final void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public final void setSizeInside(float sizeInside) {
        this.sizeInside = sizeInside;
    }

    /**
     * tinted stays true, so every later updateIconBounds marks the new icon for tinting again.
     */
    public final void setTintColor(int tintColor) {
        this.tintColor = tintColor;
        tinted = true;
        tintDirty = true;
        invalidate();
    }

    /**
     * Reads the icon resource at index 0 and sizeInside at index 1 of
     * StyleableIds.ImageButtonView.
     */
    public ImageButtonView(Context c, AttributeSet set, int defStyle) {
        super(c, set, defStyle);
        if (set != null) {
            TypedArray a = getContext().obtainStyledAttributes(set, StyleableIds.ImageButtonView);
            imageRes = a.getResourceId(0, 0);
            sizeInside = a.getFloat(1, 0);
            a.recycle();
        }
    }


    public ImageButtonView(Context c, AttributeSet set) {
        this(c, set, 0);
    }

}
