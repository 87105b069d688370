/*
 * Draws a vector icon centred in the view, optionally with a shadow made by a GlowRenderer drawn
 * beneath it. Attributes or setters pick the icon resource, the icon height as a share of the view
 * height, and the shadow's offsets, length and transparency. The icon, its bounds and the renderer
 * are built in onDraw only when the view width differs from that of the last build, then reused,
 * and each frame draws the shadow first and the icon over it.
 */
package valsaVio.customs;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.drawing.GlowRenderer;

import java.util.Objects;

import app.resources.StyleableIds;

public final class VectorWithShadow extends View {
    /**
     * Rebuilt with the layout and drawn only when useShadow is set.
     */
    private GlowRenderer shadow;

    /**
     * Width of the last build; 0 forces a rebuild at the next draw, which setUseShadow relies on.
     */
    private int lastWidth;
    private int lastHeight;
    private boolean useShadow;
    private VectorDrawableCompat iconDrawable;
    /**
     * Shadow offsets as shares of the view height and width.
     */
    private float shadowDistanceVertical;
    private float shadowDistanceHorizontal;
    private float shadowTransparency;
    private float sizeInside;
    private float shadowLength;
    private int iconRes;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.lastWidth != this.getWidth()) {
            lastWidth = this.getWidth();
            lastHeight = this.getHeight();

            RectF mask = new RectF(0.0F, 0.0F, (float) lastWidth, (float) lastHeight);

            float minSize;

            if (this.useShadow) {
                RectF rect = new RectF(0.0F, 0.0F, (float) lastWidth, (float) lastHeight);

                // When the vertical offset exceeds shadowLength, the excess trims the rect: with
                // height 100, offset 0.1 and length 0, minSize is 5, the top moves 0 to 5 and then
                // 10 while the bottom returns to 100.
                if (this.shadowDistanceVertical > this.shadowLength) {
                    mask.offset(0.0F, shadowLength * (float) (-lastHeight));
                    minSize = (this.shadowDistanceVertical - this.shadowLength) * (float) this.lastHeight * 0.5F;
                    rect.top += minSize;
                    rect.bottom -= minSize;
                    rect.offset(0.0F, minSize);
                } else {
                    mask.offset(0.0F, shadowDistanceVertical * (float) (-lastHeight));
                }

                // Same for width: width 200 and offset 0.01 give 1, so the rect spans 2 to 200.
                minSize = this.shadowDistanceHorizontal * (float) this.lastWidth * 0.5F;
                rect.left += minSize;
                rect.right -= minSize;
                rect.offset(minSize, 0.0F);

                Resources resources = this.getContext().getResources();
                this.iconDrawable = Objects.requireNonNull(VectorDrawableCompat.create(resources, iconRes, null));

                // Offsetting keeps the mask's height, so the icon is sizeInside of the view height
                // and keeps the drawable's aspect ratio: a 24 by 24 icon in a 200 by 100 view at
                // 0.7 gets bounds 65, 15, 135, 85.
                float iconHeight = mask.height() * this.sizeInside;
                float iconWidth = this.iconDrawable.getIntrinsicWidth() * iconHeight / this.iconDrawable.getIntrinsicHeight();
                Drawable rect_temp = this.iconDrawable;

                if (rect_temp != null) {
                    rect_temp.setBounds((int) ((float) this.lastWidth * 0.5F - iconWidth * 0.5F), (int) ((float) lastHeight * 0.5F - iconHeight * 0.5F), (int) ((float) lastWidth * 0.5F + iconWidth * 0.5F), (int) ((float) lastHeight * 0.5F + iconHeight * 0.5F));
                }

                // The renderer is sized to the whole view, and the icon is drawn onto its canvas
                // before startRender is given the offset rect.
                this.shadow = new GlowRenderer(this, this.shadowTransparency, this.lastWidth, this.lastHeight);
                if (this.iconDrawable != null) {
                    iconDrawable.draw(this.shadow.getCanvas());
                }

                this.shadow.startRender(rect);
                // Bounds are set again with the same formula, so the icon drawn on the view sits
                // where the one given to the renderer did.
                iconHeight = mask.height() * this.sizeInside;
                iconWidth = this.iconDrawable.getIntrinsicWidth() * iconHeight / this.iconDrawable.getIntrinsicHeight();
                rect_temp = this.iconDrawable;
                if (rect_temp != null) {
                    rect_temp.setBounds((int) ((float) this.lastWidth * 0.5F - iconWidth * 0.5F), (int) ((float) lastHeight * 0.5F - iconHeight * 0.5F), (int) ((float) lastWidth * 0.5F + iconWidth * 0.5F), (int) ((float) lastHeight * 0.5F + iconHeight * 0.5F));
                }
            }
            else {
                Resources resources = this.getContext().getResources();
                VectorDrawableCompat icon = Objects.requireNonNull(VectorDrawableCompat.create(resources, iconRes, null));
                this.iconDrawable = icon;

                // Without a shadow the icon height is sizeInside of the view height, centred the
                // same way.
                minSize = (float) lastHeight * sizeInside;
                float iconWidth = icon.getIntrinsicWidth() * minSize / this.iconDrawable.getIntrinsicHeight();

                Drawable rect_temp = this.iconDrawable;

                rect_temp.setBounds((int) (lastWidth * 0.5F - iconWidth * 0.5F), (int) ((float) lastHeight * 0.5F - minSize * 0.5F), (int) (lastWidth * 0.5F + iconWidth * 0.5F), (int) ((float) lastHeight * 0.5F + minSize * 0.5F));
            }
        }

        if (this.lastWidth != 0) {
            // Shadow first so the icon is painted over it.
            if (useShadow) {
                shadow.draw(canvas);
            }
            Drawable rect_temp = this.iconDrawable;
            if (rect_temp != null) {
                rect_temp.draw(canvas);
            }
        }
    }

    public VectorWithShadow(Context c, AttributeSet attrs) {
        this(c, attrs, 0);
    }

    public VectorWithShadow(Context c, AttributeSet attrs, int defStyleAttr) {
        super(c, attrs, defStyleAttr);
        // Defaults set before reading attributes act as fallbacks; iconRes and shadowLength
        // default to 0.
        useShadow = true;
        shadowDistanceVertical = 0.1F;
        shadowDistanceHorizontal = 0.01F;
        shadowTransparency = 0.4F;
        sizeInside = 0.7F;
        if (attrs != null) {
            // Attribute indexes: 6 use shadow, 0 icon resource, 3 shadow length, 5 icon size, 2
            // and 1 vertical and horizontal offsets, 4 transparency.
            TypedArray a = this.getContext().obtainStyledAttributes(attrs, StyleableIds.VectorWithShadow);
            this.useShadow = a.getBoolean(6, true);
            this.iconRes = a.getResourceId(0, this.iconRes);
            this.shadowLength = a.getFloat(3, this.shadowLength);
            this.sizeInside = a.getFloat(5, this.sizeInside);
            this.shadowDistanceVertical = a.getFloat(2, this.shadowDistanceVertical);
            this.shadowDistanceHorizontal = a.getFloat(1, this.shadowDistanceHorizontal);
            this.shadowTransparency = a.getFloat(4, this.shadowTransparency);
            a.recycle();
        }
    }

    public final int getIconRes() {
        return this.iconRes;
    }

    /**
     * Icon and shadow settings are read only at a rebuild, so new values show after the width
     * changes or setUseShadow runs.
     */
    public final void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public final float getShadowDistanceHorizontal() {
        return this.shadowDistanceHorizontal;
    }

    public final void setShadowDistanceHorizontal(float shadowDistanceHorizontal) {
        this.shadowDistanceHorizontal = shadowDistanceHorizontal;
    }

    public final float getShadowDistanceVertical() {
        return this.shadowDistanceVertical;
    }

    public final void setShadowDistanceVertical(float shadowDistanceVertical) {
        this.shadowDistanceVertical = shadowDistanceVertical;
    }

    public final float getShadowLength() {
        return this.shadowLength;
    }

    public final void setShadowLength(float shadowLength) {
        this.shadowLength = shadowLength;
    }

    public final float getShadowTransparency() {
        return this.shadowTransparency;
    }

    public final void setShadowTransparency(float shadowTransparency) {
        this.shadowTransparency = shadowTransparency;
    }

    public final float getSizeInside() {
        return this.sizeInside;
    }

    public final void setSizeInside(float sizeInside) {
        this.sizeInside = sizeInside;
    }

    public final boolean getUseShadow() {
        return this.useShadow;
    }

    public final void setUseShadow(boolean useShadow) {
        this.useShadow = useShadow;
        // Zeroing lastWidth forces the next onDraw to rebuild with or without the shadow; no
        // invalidate is issued here.
        this.lastWidth = 0;
    }
}
