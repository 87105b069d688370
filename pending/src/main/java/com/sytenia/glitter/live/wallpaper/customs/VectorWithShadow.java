/*
 * Draws a vector icon centred in the view, optionally with a shadow drawn beneath it. The
 * constructor reads the icon and shadow settings from XML attributes. On the first draw, and again
 * whenever the width changes, onDraw rebuilds the icon's bounds. With shadows on, it also builds a
 * ShadowDrawable: the icon is painted onto the ShadowDrawable's canvas, createShadow is called
 * with a rectangle offset toward the bottom right, and each frame calls drawShadow before the icon
 * is drawn on top.
 */
package com.sytenia.glitter.live.wallpaper.customs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.sytenia.glitter.live.wallpaper.R;

import graphics.ShadowDrawable;

import p9.g_2;
import p9.l_2;

public final class VectorWithShadow extends View {

    /**
     * Size from the last rebuild; 0 means no layout has been seen yet, and then nothing is drawn.
     */
    private int cachedWidth;
    private int cachedHeight;
    private VectorDrawableCompat icon;
    private ShadowDrawable shadow;

    private boolean useShadow = true;
    private int iconRes;

    /**
     * The shadow settings and sizeInside are fractions of the view's height or width, not pixels.
     */
    private float shadowDistanceVertical = 0.1f;
    private float shadowDistanceHorizontal = 0.01f;
    private float shadowTransparency = 0.4f;
    /**
     * Defaults to 0, so with the default vertical distance of 0.1 the first shadow branch in
     * onDraw is taken.
     */
    private float shadowLength;
    /**
     * Icon height as a fraction of the view height; 0.7 on a 100 px view gives a 70 px icon.
     */
    private float sizeInside = 0.7f;

    public final boolean getUseShadow() {
        return useShadow;
    }

    public final void setUseShadow(boolean useShadow) {
        this.useShadow = useShadow;
    }

    public final int getIconRes() {
        return iconRes;
    }

    public final void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public final float getShadowDistanceVertical() {
        return shadowDistanceVertical;
    }

    public final void setShadowDistanceVertical(float shadowDistanceVertical) {
        this.shadowDistanceVertical = shadowDistanceVertical;
    }

    public final float getShadowDistanceHorizontal() {
        return shadowDistanceHorizontal;
    }

    public final void setShadowDistanceHorizontal(float shadowDistanceHorizontal) {
        this.shadowDistanceHorizontal = shadowDistanceHorizontal;
    }

    public final float getShadowTransparency() {
        return shadowTransparency;
    }

    public final void setShadowTransparency(float shadowTransparency) {
        this.shadowTransparency = shadowTransparency;
    }

    public final float getShadowLength() {
        return shadowLength;
    }

    public final void setShadowLength(float shadowLength) {
        this.shadowLength = shadowLength;
    }

    public final float getSizeInside() {
        return sizeInside;
    }

    public final void setSizeInside(float sizeInside) {
        this.sizeInside = sizeInside;
    }

    public VectorWithShadow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            // Values missing from the XML keep the field initialisers as defaults, except
            // useShadow, whose fallback is the literal true.
            TypedArray getter = getContext().obtainStyledAttributes(attrs, R.styleable.VectorWithShadow);
            l_2.d(getter, "context.obtainStyledAttr…yleable.VectorWithShadow)");
            // The numbers are positions in the VectorWithShadow styleable array, so they must
            // match the attribute order declared there.
            useShadow = getter.getBoolean(6, true);
            iconRes = getter.getResourceId(0, iconRes);
            shadowLength = getter.getFloat(3, shadowLength);
            sizeInside = getter.getFloat(5, sizeInside);
            shadowDistanceVertical = getter.getFloat(2, shadowDistanceVertical);
            shadowDistanceHorizontal = getter.getFloat(1, shadowDistanceHorizontal);
            shadowTransparency = getter.getFloat(4, shadowTransparency);
            getter.recycle();
        }
    }

    /**
     * Bit 2 of mask drops attrs and bit 4 forces defStyleAttr to 0; marker is not read.
     */
    public VectorWithShadow(Context context, AttributeSet attrs, int defStyleAttr, int mask, g_2 marker) { this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    /**
     * Mask 4 makes the style attribute 0 while passing the XML attributes through.
     */
    public VectorWithShadow(Context context, AttributeSet set) { this(context, set, 0, 4, null); }

    @Override
    protected void onDraw(Canvas canvas) {
        l_2.e(canvas, "canvas");
        super.onDraw(canvas);

        float width = 0, height  = 0;
        // Geometry and the drawable are rebuilt only when the width changes, or when a shadow is
        // wanted but has not been built yet. A change to height alone, or another setter call,
        // takes effect only at the next width change.
        if (cachedWidth != getWidth() || (useShadow && shadow == null && cachedWidth != 0)) {
            cachedWidth = getWidth();
            cachedHeight = getHeight();
            // offset moves rect without resizing it, so rect.height() below always equals
            // cachedHeight.
            RectF rect = new RectF(0, 0, cachedWidth, cachedHeight);

            if (useShadow) {
                RectF shadowRect = new RectF(0, 0, cachedWidth, cachedHeight);
                // When the vertical distance exceeds shadowLength, the shadow rectangle shrinks by
                // the difference and moves down by it. Example: height 100, distance 0.1, length 0
                // gives a divider of 5, so shadowRect runs from 10 to 100.
                if (shadowDistanceVertical > shadowLength) {
                    rect.offset(0, -shadowLength * cachedHeight);
                    float shadowVerticalDivider = (shadowDistanceVertical - shadowLength) * cachedHeight * 0.5f;
                    shadowRect.top += shadowVerticalDivider;
                    shadowRect.bottom -= shadowVerticalDivider;
                    shadowRect.offset(0, shadowVerticalDivider);
                } else {
                    // Otherwise only the icon rectangle moves up, by the vertical distance times
                    // the height; shadowRect keeps its full height.
                    rect.offset(0, -shadowDistanceVertical * cachedHeight);
                }

                // Width 200 and distance 0.01 give a divider of 1, so shadowRect spans 2 to 200
                // horizontally.
                float shadowDividerHorizontal = shadowDistanceHorizontal * cachedWidth * 0.5f;
                shadowRect.left += shadowDividerHorizontal;
                shadowRect.right -= shadowDividerHorizontal;
                shadowRect.offset(shadowDividerHorizontal, 0);

                // The drawable is inflated again on every rebuild, so a new iconRes shows up after
                // the next width change.
                VectorDrawableCompat font = VectorDrawableCompat.create(getContext().getResources(), iconRes, null);
                l_2.b(font);
                icon = font;

                // Width follows the drawable's intrinsic aspect ratio. Example: height 100,
                // sizeInside 0.7 and a 24 by 24 drawable give a 70 by 70 box at top 15, bottom 85,
                // centred across the view.
                height = rect.height() * sizeInside;
                l_2.b(icon);
                width = height * icon.getIntrinsicWidth() / icon.getIntrinsicHeight();
                icon.setBounds((int)(cachedWidth * 0.5f - width * 0.5f), (int)(cachedHeight * 0.5f - height * 0.5f), (int)(cachedWidth * 0.5f + width * 0.5f), (int)(cachedHeight * 0.5f + height * 0.5f));

                // The icon must be drawn onto the shadow's canvas before createShadow is called,
                // because that drawing is what the shadow is built from.
                shadow = new ShadowDrawable(VectorWithShadow.this, shadowTransparency, cachedWidth, cachedHeight);
                if (this.icon != null) {this.icon.draw(shadow.getCanvas());}
                shadow.createShadow(shadowRect);

                height = rect.height() * sizeInside;
                l_2.b(icon);
                width = height * icon.getIntrinsicWidth() / icon.getIntrinsicHeight();
                icon.setBounds((int)(cachedWidth * 0.5f - width * 0.5f), (int)(cachedHeight * 0.5f - height * 0.5f), (int)(cachedWidth * 0.5f + width * 0.5f), (int)(cachedHeight * 0.5f + height * 0.5f));
            } else {
                VectorDrawableCompat font2 = VectorDrawableCompat.create(getContext().getResources(), iconRes, null);
                l_2.b(font2);
                icon = font2;

                // With no shadow, the icon is sized from the full view height and centred.
                height = cachedHeight * sizeInside;
                l_2.b(font2);
                width = height * font2.getIntrinsicWidth() / icon.getIntrinsicHeight();
                icon.setBounds((int)(cachedWidth * 0.5f - width * 0.5f), (int)(cachedHeight * 0.5f - height * 0.5f), (int)(cachedWidth * 0.5f + width * 0.5f), (int)(cachedHeight * 0.5f + height * 0.5f));
            }
        }

        // Skips drawing until the view has a non-zero width.
        if (cachedWidth != 0) {
            if (useShadow) {
                if (shadow == null) {
                    l_2.o("shadow");
                }
                // The shadow is drawn first so the icon covers it.
                shadow.drawShadow(canvas);
            }
            if (icon != null) {
                icon.draw(canvas);
            }
        }
    }

}
