/*
 * Draws an endless loading spinner: a pie wedge in the bar colour covered by a smaller circle in
 * the field colour, so only a thin ring of the wedge shows, optionally over a rounded background.
 * Each onDraw advances the animation one step and calls invalidate, so it keeps redrawing while it
 * has a nonzero width. Colours and proportions come from XML attributes or setters. Setters take
 * effect only at the next width change, when geometry and paints are rebuilt.
 */
package com.sytenia.glitter.live.wallpaper.customs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.sytenia.glitter.live.wallpaper.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

import resources.AppResources;

// цвета устанавливаются из АТ, все свойства и размеры контролируются извне
public final class CircularBar extends View {

    /**
     * Width the geometry was built for; nothing is painted while it is 0.
     */
    private int lastWidth;
    private final Paint arcPaint = new Paint();
    private final Paint circlePaint = new Paint();
    private float centerX;
    private float centerY;
    // радиусы сектора и внутреннего круга
    private float radius;
    private float innerRadius;
    // угол начала и ширина дуги
    private int startAngle;
    private int sweepAngle;
    // номер фазы анимации: 0 - рост, 1 - убирание
    private int animPhase;
    private RectF arcRect = new RectF();
    private RectF backRect = new RectF();
    // радиус закругления фона в пикселях
    private float backRadiusPx;

    public CircularBar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Geometry and paints are rebuilt only when the width changes. The pixel corner radius is
        // computed here from backRadius, a height fraction.
        if (lastWidth != getWidth()) {
            lastWidth = getWidth();
            centerX = ((float) getWidth()) * 0.5f;
            centerY = ((float) getHeight()) * 0.5f;
            radius = Math.min(centerX, centerY) * circleScale;
            // Example: 300 by 200 view, circleScale 1, barWidth 0.01 gives radius 100 and
            // innerRadius 98, a 2 px visible ring.
            innerRadius = radius - (barWidth * ((float) getHeight()));
            float f 
                    = this.centerX;
            float f22 = this.radius;
            float f3 = this.centerY;
            float f4 = this.radius;
            arcRect = new RectF(f 
                    - f22, f3 - f4, f 
                            + f22, f3 + f4);
            backRect = new RectF(0.0f, 0.0f, (float) lastWidth, (float) getHeight());
            backRadiusPx = backRadius * backRect.height();
            arcPaint.setStyle(Paint.Style.FILL);
            arcPaint.setAntiAlias(true);
            arcPaint.setColor(ResourcesCompat.getColor(
                    getResources(), barColor, null));
            circlePaint.setStyle(Paint.Style.FILL);
            circlePaint.setAntiAlias(true);
            circlePaint.setColor(ResourcesCompat.getColor(
                    getResources(), fieldColor, null));
        }
        if (lastWidth != 0) {
            // Phase 0 grows the sweep by 3 and turns the start by 2 each frame; starting from 0 it
            // reaches 360 after 120 frames with the start at 240, then switches to phase 1.
            int i = animPhase;
            boolean z3 = true;
            if (i != 0) {
                if (i == 1) {
                    // Phase 1 turns the start by 4 and shrinks the sweep by 3; after 120 frames
                    // the sweep is 0 and the start is (240 + 480) % 360 = 0, so the cycle repeats
                    // exactly.
                    startAngle = (startAngle + 4) % 360;
                    sweepAngle -= 3;
                    // A step of 3 from 0 always lands on a multiple of 360, so this test catches
                    // both the full and the empty sweep.
                    if (((float) (sweepAngle % 360)) != 0.0f) {
                        z3 = false;
                    }
                    if (z3) {
                        animPhase--;
                    }
                }
            } else {
                startAngle = (startAngle + 2) % 360;
                sweepAngle += 3;
                if (((float) (sweepAngle % 360)) != 0.0f) {
                    z3 = false;
                }
                if (z3) {
                    animPhase++;
                }
            }
            // The background uses circlePaint, the same paint as the inner circle, so the inner
            // circle blends into it.
            if (withBackground) {
                RectF rectF = this.backRect;
                float f = this.backRadiusPx;
                canvas.drawRoundRect(rectF, f, f, circlePaint);
            }
            // useCenter is true, so a filled wedge is drawn and the inner circle cuts out its
            // middle.
            canvas.drawArc(
                    arcRect, 
                    (float) startAngle, 
                    (float) sweepAngle, true, 
                    arcPaint);
            canvas.drawCircle(this.centerX, this.centerY, this.innerRadius, 
                    circlePaint);
            // Requests the next frame, driving the animation without a timer.
            invalidate();
        }
    }

    // цвет сектора
    private int barColor = R.color.darkButtons;

    // радиус закругления фона в долях высоты
    private float backRadius;
    // доля высоты View, на которую внутренний круг меньше сектора
    private float barWidth = 0.01f;
    // множитель радиуса сектора
    private float circleScale = 1.0f;
    // цвет внутреннего круга и фона
    private int fieldColor = R.color.mainBack;
    // флаг, определяющий, рисовать ли фон. True - закрашивается скругленный прямоугольник размером с view
    private boolean withBackground;

    /**
     * Each attribute overrides the field's default only when it is present in XML.
     */
    public CircularBar(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        if (attributeSet != null) {
            TypedArray array = getContext().obtainStyledAttributes(attributeSet, AppResources.CircularBar);
            barColor = array.getResourceId(1, barColor);
            fieldColor = array.getResourceId(4, fieldColor);
            withBackground = array.getBoolean(5, withBackground);
            backRadius = array.getFloat(0, backRadius);
            barWidth = array.getFloat(2, barWidth);
            circleScale = array.getFloat(3, circleScale);
            array.recycle();
        }
    }

    /**
     * Mask bit 2 drops attributeSet and bit 4 forces default style 0; the two-argument constructor
     * passes 4.
     */
    public CircularBar(Context context, AttributeSet attributeSet, int i, int i2, DefaultConstructorMarker marker) {
        this(context, (i2 & 2) != 0 ? null : attributeSet, (i2 & 4) != 0 ? 0 : i);
    }

    public final float getBackRadius() {
        return this.backRadius;
    }

    public final int getBarColor() {
        return this.barColor;
    }

    public final float getBarWidth() {
        return this.barWidth;
    }

    public final float getCircleScale() {
        return this.circleScale;
    }

    public final int getFieldColor() {
        return this.fieldColor;
    }

    public final boolean getWithBackground() {
        return this.withBackground;
    }

    public final void setBackRadius(float f) {
        this.backRadius = f;
    }

    public final void setBarColor(int i) {
        this.barColor = i;
    }

    public final void setBarWidth(float f) {
        this.barWidth = f;
    }

    public final void setCircleScale(float f) {
        this.circleScale = f;
    }

    public final void setFieldColor(int i) {
        this.fieldColor = i;
    }

    public final void setWithBackground(boolean z) {
        this.withBackground = z;
    }
}
