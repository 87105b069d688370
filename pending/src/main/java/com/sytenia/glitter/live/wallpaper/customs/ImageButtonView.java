/*
 * Draws a vector image centred in the view, with an optional tint and a ripple overlay on top. A
 * press and release inside the view is turned into a listener call. The first onDraw after the
 * width changes reads the size, loads the image, builds the click area and ripple, and sets ready;
 * touches are ignored until then. Setters only flag image and tint changes, and the next draw
 * applies them. The ripple's draw callback goes to onEnd, and a completed click goes to onStart.
 */
package com.sytenia.glitter.live.wallpaper.customs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.sytenia.glitter.live.wallpaper.R;

import java.util.Objects;

import y1.AppResources;

import z1.RippleEffect;

public final class ImageButtonView extends View {
    /**
     * May stay null; every callback site checks it before calling.
     */
    private ImageButtonListener listener = null;
    /**
     * Last laid-out width. A value of 0 means no layout yet, and any mismatch with getWidth()
     * triggers the rebuild in onDraw.
     */
    private int width = 0;
    private int height = 0;
    private VectorDrawableCompat drawable = null;
    private RectF clickArea = null;
    private RippleEffect ripple = null;
    /**
     * Set only once onDraw has built clickArea and ripple; onTouchEvent does nothing before that.
     */
    private boolean ready = false;
    private boolean imageChanged = false;
    private boolean tintChanged = false;
    private boolean pressed = false;
    /**
     * Once true, every drawable that updateBounds loads gets tintColor, so the tint carries over
     * when the image changes later.
     */
    private boolean tintApplied = false;
    private int imageRes = 0;
    private float sizeInside = 0.0f;
    private int tintColor = 0;

    public interface ImageButtonListener {
        void onStart();
        void onEnd();
    }
    public final void setListener(ImageButtonListener imageButtonListener) {
        this.listener = imageButtonListener;
    }
    public ImageButtonView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }
    /**
     * ripple is created in the first rebuild in onDraw, so calling this or startRipple before that
     * throws NullPointerException.
     */
    public final boolean isRippleActive() {
        RippleEffect rippleEffect = this.ripple;
        return rippleEffect.isActive();
    }
    // Loads the image and centres it, scaled to sizeInside of the view height.
    private void updateBounds() {
        this.imageChanged = false;
        // requireNonNull throws if create returns null, so imageRes must name a vector drawable
        // that can be loaded.
        VectorDrawableCompat vectorDrawable = Objects.requireNonNull(VectorDrawableCompat.create(getContext().getResources(), this.imageRes, null));
        this.drawable = vectorDrawable;
        if (this.tintApplied) {
            vectorDrawable.setTint(this.tintColor);
        }
        // Example: height 200, sizeInside 0.5 and a 24x24 vector give f = 100 and a width of 100;
        // in a 300-wide view the bounds are 100,50 to 200,150.
        float f = ((float) this.height) * this.sizeInside;
        float intrinsicWidth = (((float) vectorDrawable.getIntrinsicWidth()) * f) / ((float) this.drawable.getIntrinsicHeight());
        Drawable drawable = this.drawable;
        drawable.setBounds((int) ((((float) this.width) * 0.5f) - (intrinsicWidth * 0.5f)), (int) ((((float) this.height) * 0.5f) - (f * 0.5f)), (int) ((((float) this.width) * 0.5f) + (intrinsicWidth * 0.5f)), (int) ((((float) this.height) * 0.5f) + (f * 0.5f)));
    }
    public final int getImageRes() {
        return this.imageRes;
    }
    public final void setImageRes(int i) {
        // Sets no flag and does not invalidate, so the image is loaded only at the next
        // width-change rebuild; applyImageRes loads it on the next draw.
        this.imageRes = i;
    }
    public final void setTintRes(int i) {
        this.tintColor = ResourcesCompat.getColor(getContext().getResources(), i, null);
        this.tintChanged = true;
        invalidate();
    }
    public final void applyImageRes(int i) {
        this.imageChanged = true;
        this.imageRes = i;
        invalidate();
    }
    public final float getSizeInside() {
        return this.sizeInside;
    }
    public final void setSizeInside(float f) {
        // Read only by updateBounds, so a new value shows only when the image is next loaded.
        this.sizeInside = f;
    }
    public final int getTintColor() {
        return this.tintColor;
    }
    public final void setTintColor(int i) {
        // Only stores the colour; it takes effect at the next applyTint, or when updateBounds runs
        // after a tint has been applied.
        this.tintColor = i;
    }
    private void applyTint() {
        this.tintChanged = false;
        Drawable drawable = this.drawable;
        // The drawable is null when no image has been loaded. tintApplied is still set, so an
        // image loaded later picks up the tint.
        if (drawable != null) {
            drawable.setTint(this.tintColor);
        }
        this.tintApplied = true;
        invalidate();
    }
    public final void startRipple() {
        RippleEffect rippleEffect = this.ripple;
        RectF rectF = this.clickArea;
        float centerX = rectF.centerX();
        rippleEffect.setCenter(centerX, rectF.centerY());
        rippleEffect.setActive(true);
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layout is rebuilt whenever the width changes.
        if (this.width != getWidth()) {
            this.width = getWidth();
            this.height = getHeight();
            // An imageRes of 0 skips loading, which leaves drawable null; only the ripple is
            // drawn.
            if (this.imageRes != 0) {
                updateBounds();
            }
            // The click area covers the whole view, so the ripple is centred on the view's middle.
            this.clickArea = new RectF(0.0f, 0.0f, (float) this.width, (float) this.height);
            Context context = getContext();
            this.ripple = new RippleEffect(context, this.clickArea, R.color.rippleNeutral, 0.0f, 0.0f);
            this.ready = true;
        }
        // A zero width means the view has not been laid out, so nothing is drawn and ripple stays
        // unused.
        if (this.width != 0) {
            // The image is reloaded before the tint is applied, so the fresh drawable gets the new
            // colour; updateBounds itself reapplies an earlier tint.
            if (this.imageChanged) {
                updateBounds();
            }
            if (this.tintChanged) {
                applyTint();
            }
            Drawable drawable = this.drawable;
            if (drawable != null) {
                drawable.draw(canvas);
            }
            RippleEffect rippleEffect = this.ripple;
            rippleEffect.draw(canvas, this, () -> {
                ImageButtonListener imageButtonListener = this.listener;
                if (imageButtonListener != null) {
                    imageButtonListener.onEnd();
                }
                return null;
            });
        }
    }
    // A click is reported on ACTION_UP inside the area after an ACTION_DOWN inside it.
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (this.ready && motionEvent != null) {
            // Masking with 255 strips the pointer index, leaving the action code: 0 is
            // ACTION_DOWN, 1 is ACTION_UP and 3 is ACTION_CANCEL.
            int action = motionEvent.getAction() & 255;
            if (action != 0) {
                // An ACTION_UP anywhere or ACTION_CANCEL (3) ends the press.
                if (action == 1 && this.pressed) {
                    RectF rectF = this.clickArea;
                    if (rectF.contains(motionEvent.getX(), motionEvent.getY())) {
                        ImageButtonListener imageButtonListener = this.listener;
                        if (imageButtonListener != null) {
                            imageButtonListener.onStart();
                        }
                    }
                    this.pressed = false;
                } else if (action == 3) {
                    this.pressed = false;
                }
            } else {
                RippleEffect rippleEffect = this.ripple;
                // A new press starts only while no ripple is running, so touches during the
                // animation are dropped.
                if (!rippleEffect.isActive()) {
                    RectF rectF2 = this.clickArea;
                    if (rectF2.contains(motionEvent.getX(), motionEvent.getY())) {
                        this.pressed = true;
                    }
                }
            }
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }
    public ImageButtonView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        if (attributeSet != null) {
            TypedArray obtainStyledAttributes = getContext().obtainStyledAttributes(attributeSet, AppResources.ImageButtonView);
            // Index 0 is the image resource and index 1 the size ratio. Without attributes both
            // keep their 0 defaults, so no image is drawn until one is set.
            this.imageRes = obtainStyledAttributes.getResourceId(0, 0);
            this.sizeInside = obtainStyledAttributes.getFloat(1, 0.0f);
            obtainStyledAttributes.recycle();
        }
    }
}
