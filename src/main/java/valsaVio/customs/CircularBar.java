/*
 * Draws an endless busy spinner: a filled arc that rotates while its sweep grows to a full circle
 * and shrinks back. A disc in the field color is drawn over its middle so only a ring shows, and
 * an optional rounded background sits beneath. Sizes and paint colors are worked out in onDraw
 * only when the width changes. Every frame then advances the angles and calls invalidate, so
 * drawing repeats continuously.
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

public final class CircularBar extends View {

    public final float getBackRadius() { return backRadius; }
    public final void setBackRadius(float value) { backRadius = value; }

    public final int getBarColor() { return barColor; }
    /**
     * A color resource id, resolved into barPaint only at the next width change.
     */
    public final void setBarColor(int value) { barColor = value; }

    public final float getBarWidth() { return barWidth; }
    /**
     * Ring thickness as a ratio of the view height.
     */
    public final void setBarWidth(float value) { barWidth = value; }

    public final float getCircleScale() { return circleScale; }
    /**
     * Multiplies the largest radius that fits, the smaller of half the width and half the height.
     */
    public final void setCircleScale(float value) { circleScale = value; }

    public final int getFieldColor() { return fieldColor; }
    public final void setFieldColor(int value) { fieldColor = value; }

    public final boolean getWithBackground() { return withBackground; }
    /**
     * Background corner radius is backRadius times the view height.
     */
    public final void setWithBackground(boolean value) { withBackground = value; }

    private int lastWidth;
    private float centerX;
    private float centerY;
    private float radius;
    private float innerRadius;
    private final Paint barPaint = new Paint();
    private final Paint fieldPaint = new Paint();
    /**
     * Degrees, kept in 0..359 by the modulo step.
     */
    private int startAngle;
    /**
     * Moves in steps of 3 between 0 and 360, so each half of the cycle takes 120 frames.
     */
    private int sweepAngle;
    /**
     * 0 while the sweep grows, 1 while it shrinks.
     */
    private int phase;
    private RectF arcRect = new RectF();
    private RectF backgroundRect = new RectF();
    private float backRadius;
    private float backRadiusPx;
    private int barColor = R.color.darkButtons;
    private float barWidth = 0.01F;
    private float circleScale = 1.0F;
    private int fieldColor = R.color.mainBack;
    private boolean withBackground;

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (this.lastWidth != this.getWidth()) {
            this.lastWidth = this.getWidth();
            this.centerX = (float)this.getWidth() * 0.5F;
            this.centerY = (float)this.getHeight() * 0.5F;
            this.radius = Math.min(this.centerX, this.centerY) * this.circleScale;
            // Example: a 200 x 100 view with scale 1 and bar width 0.01 gives centre (100, 50),
            // radius 50 and inner radius 49, so the ring is 1 px thick.
            this.innerRadius = this.radius - this.barWidth * (float)this.getHeight();
            this.arcRect = new RectF(this.centerX - this.radius, this.centerY - this.radius, this.centerX + this.radius, this.centerY + this.radius);
            this.backgroundRect = new RectF(0.0F, 0.0F, (float)this.lastWidth, (float)this.getHeight());
            // The back radius is a ratio of the height; the pixel radius is worked out from it on
            // each width change: 0.1 at a height of 200 gives 20.
            this.backRadiusPx = this.backRadius * this.backgroundRect.height();
            Paint.Style style = Paint.Style.FILL;
            this.barPaint.setStyle(style);
            this.barPaint.setAntiAlias(true);
            this.barPaint.setColor(ResourcesCompat.getColor(this.getResources(), this.barColor, null));
            this.fieldPaint.setStyle(style);
            this.fieldPaint.setAntiAlias(true);
            this.fieldPaint.setColor(ResourcesCompat.getColor(this.getResources(), this.fieldColor, null));
        }

        if (this.lastWidth != 0) {
            // Grow the arc to a full circle, then shrink it back, while rotating
            switch(this.phase) {
                case 0:
                    // While growing, the start moves 2 degrees a frame; while shrinking, it moves
                    // 4.
                    this.startAngle = (this.startAngle + 2) % 360;
                    this.sweepAngle += 3;
                    // The sweep starts at 0 and changes by 3, so it hits exactly 360 and 0, where
                    // the phase toggles.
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
                canvas.drawRoundRect(this.backgroundRect, this.backRadiusPx, this.backRadiusPx, this.fieldPaint);
            }

            // useCenter true fills a pie slice; the field-colored disc drawn next covers all but
            // the outer ring.
            canvas.drawArc(this.arcRect, (float)this.startAngle, (float)this.sweepAngle, true, this.barPaint);
            canvas.drawCircle(this.centerX, this.centerY, this.innerRadius, this.fieldPaint);
            // Requests the next frame, which keeps the animation running.
            this.invalidate();
        }

    }

    /**
     * Attribute indices: 1 bar color and 4 field color as resource ids, 5 the background flag, 0
     * the back radius, 2 the bar width and 3 the circle scale. Any missing attribute keeps the
     * field default.
     */
    public CircularBar(@NonNull Context context, @Nullable AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        if (attr != null) {

                TypedArray array = context.obtainStyledAttributes(attr, StyleableIds.circularBar);
                this.barColor = array.getResourceId(1, this.barColor);
                this.fieldColor = array.getResourceId(4, this.fieldColor);
                this.withBackground = array.getBoolean(5, this.withBackground);
                this.backRadius = array.getFloat(0, this.backRadius);
                this.barWidth = array.getFloat(2, this.barWidth);
                this.circleScale = array.getFloat(3, this.circleScale);
                array.recycle();

        }

    }

    public CircularBar(Context context, AttributeSet attr, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Bit 2 of mask drops the attribute set and bit 4 replaces defStyleAttr with 0.
        this(context, (mask & 2) != 0 ? null : attr, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public CircularBar(@NonNull Context context, @Nullable AttributeSet attr) {
        this(context, attr, 0, 4, null);
    }
}
