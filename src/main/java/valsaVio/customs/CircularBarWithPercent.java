/*
 * Draws an endless busy spinner as a stroked arc that rotates while its sweep grows to a full
 * circle and shrinks back. An optional rounded background in the outer field color sits beneath
 * it. Centre, radii, stroke width and paint colors are worked out in onDraw only when the view
 * width changes. Each frame then moves the angles and calls invalidate to keep the animation
 * going.
 */
package valsaVio.customs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.sytenia.glitter.live.wallpaper.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

import app.resources.StyleableIds;

public final class CircularBarWithPercent extends View {

    public final float getBackRadius() { return this.backRadius; }

    public final void setBackRadius(float value) { this.backRadius = value; }

    public final int getBarColor() { return this.barColor; }

    /**
     * A color resource id, applied to barPaint only at the next width change.
     */
    public final void setBarColor(int value) { this.barColor = value; }

    public final float getBarWidth() { return this.barWidth; }

    /**
     * Ring thickness as a ratio of the view height; it becomes the stroke width.
     */
    public final void setBarWidth(float value) { this.barWidth = value; }

    public final float getCircleScale() { return this.circleScale; }

    public final void setCircleScale(float value) { this.circleScale = value; }

    public final int getInnerFieldColor() { return this.innerFieldColor; }

    public final void setInnerFieldColor(int value) { this.innerFieldColor = value; }

    public final int getOuterFieldColor() { return this.outerFieldColor; }

    /**
     * A color resource id for the rounded background, resolved at the next width change.
     */
    public final void setOuterFieldColor(int value) { this.outerFieldColor = value; }

    public final String getText() { return this.text; }

    public final void setText(@NonNull String value) {
        this.text = value;
    }

    public final int getTextColor() { return this.textColor; }

    public final void setTextColor(int value) { this.textColor = value; }

    public final boolean getWithBackground() { return this.withBackground; }

    public final void setWithBackground(boolean value) { this.withBackground = value; }

    /**
     * Bit 2 of mask drops the attribute set and bit 4 replaces defStyleAttr with 0.
     */
    public CircularBarWithPercent(Context context, AttributeSet attr, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attr, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (this.lastWidth != this.getWidth()) {
            this.lastWidth = this.getWidth();
            this.centerX = (float)this.getWidth() * 0.5F;
            this.centerY = (float)this.getHeight() * 0.5F;
            this.radius = Math.min(this.centerX, this.centerY) * this.circleScale;
            // Example: a 200 x 100 view with scale 1 and bar width 0.01 gives centre (100, 50),
            // radius 50 and inner radius 49.
            this.innerRadius = this.radius - this.barWidth * (float)this.getHeight();
            this.arcRect = new RectF(this.centerX - this.radius, this.centerY - this.radius, this.centerX + this.radius, this.centerY + this.radius);
            this.backgroundRect = new RectF(0.0F, 0.0F, (float)this.lastWidth, (float)this.getHeight());
            // The back radius is a height ratio; the pixel radius is worked out from it on every
            // width change.
            this.backRadiusPx = this.backRadius * this.backgroundRect.height();
            this.barPaint.setStyle(Paint.Style.STROKE);
            this.barPaint.setAntiAlias(true);
            // The stroke width is radius minus innerRadius, 1 px in the example above. The stroke
            // is centred on the circle of the given radius, so half its width lies outside
            // arcRect.
            this.barPaint.setStrokeWidth(this.radius - this.innerRadius);
            this.barPaint.setColor(ResourcesCompat.getColor(this.getResources(), this.barColor, null));
            this.outerPaint.setStyle(Paint.Style.FILL);
            this.outerPaint.setAntiAlias(true);
            this.outerPaint.setColor(ResourcesCompat.getColor(this.getResources(), this.outerFieldColor, null));
        }

        if (this.lastWidth != 0) {
            // Grow the arc to a full circle, then shrink it back, while rotating
            switch(this.phase) {
                case 0:
                    // The start angle advances 2 degrees a frame while the sweep grows and 4 while
                    // it shrinks.
                    this.startAngle = (this.startAngle + 2) % 360;
                    this.sweepAngle += 3;
                    // Starting at 0 and moving by 3, the sweep reaches exactly 360 after 120
                    // frames and 0 after 120 more; the phase flips at each.
                    if ((float)this.sweepAngle % 360.0F == 0.0F) {
                        ++this.phase;
                    }
                    break;
                case 1:
                    this.startAngle = (this.startAngle + 4) % 360;
                    this.sweepAngle -= 3;
                    if ((float)this.sweepAngle % 360.0F == 0.0F) {
                        --this.phase;
                    }
            }


            if (this.withBackground) {
                canvas.drawRoundRect(this.backgroundRect, this.backRadiusPx, this.backRadiusPx, this.outerPaint);
            }

            // useCenter false strokes only the curve, so no inner disc is needed to hollow the
            // ring.
            canvas.drawArc(this.arcRect, (float)this.startAngle, (float)this.sweepAngle, false, this.barPaint);
            // Requests the next frame so the spin never stops while the view draws.
            this.invalidate();
        }

    }

    public CircularBarWithPercent(@NonNull Context context, @Nullable AttributeSet attr) {
        this(context, attr, 0, 4, null);
    }

    /**
     * Attribute indices: 1 bar color, 5 inner and 6 outer field color as resource ids, 7 the
     * background flag, 0 the back radius, 2 the bar width and 3 the circle scale. Missing
     * attributes keep the field defaults.
     */
    public CircularBarWithPercent(@NonNull Context context, @Nullable AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        if (attr != null) {
            TypedArray array = context.obtainStyledAttributes(attr, StyleableIds.circularBarWithPercent);
            this.barColor = array.getResourceId(1, this.barColor);
            this.innerFieldColor = array.getResourceId(5, this.innerFieldColor);
            this.outerFieldColor = array.getResourceId(6, this.outerFieldColor);
            this.withBackground = array.getBoolean(7, this.withBackground);
            this.backRadius = array.getFloat(0, this.backRadius);
            this.barWidth = array.getFloat(2, this.barWidth);
            this.circleScale = array.getFloat(3, this.circleScale);
            array.recycle();
        }
    }

    private int lastWidth;

    private float centerX;

    private float centerY;

    private float radius;

    private float innerRadius;

    private final Paint barPaint = new Paint();

    private final Paint outerPaint = new Paint();

    /**
     * Degrees, kept in 0..359 by the modulo step.
     */
    private int startAngle;

    private int sweepAngle;

    /**
     * 0 while the sweep grows, 1 while it shrinks.
     */
    private int phase;

    private RectF arcRect = new RectF();

    private RectF backgroundRect = new RectF();

    /**
     * Ratio of the view height; backRadiusPx holds the pixel value computed from it.
     */
    private float backRadius;
    private float backRadiusPx;

    private int barColor = R.color.darkButtons;

    private float barWidth = 0.01F;

    private float circleScale = 1.0F;

    private int innerFieldColor = R.color.mainBack;

    private int outerFieldColor = R.color.mainBack;

    @NonNull
    private String text = "       ";

    private int textColor = R.color.dialogsText;

    private boolean withBackground;
}
