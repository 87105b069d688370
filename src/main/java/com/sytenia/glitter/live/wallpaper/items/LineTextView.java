/*
 * Draws a title row: a pink crown icon centred on the view's top edge, text centred horizontally
 * with its baseline on the bottom edge, and two thin bars on either side of the text. The bars
 * fade from transparent at the outer edges to the darkButtons colour next to the text. All
 * positions, paints and gradients are computed in onDraw only when the width changes. Until the
 * view has a width, nothing is drawn.
 */
package com.sytenia.glitter.live.wallpaper.items;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.sytenia.glitter.live.wallpaper.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LineTextView extends View {

    private final Paint linePaint;
    private final Paint textPaint;

    private int cachedWidth;
    private int cachedHeight;
    private VectorDrawableCompat icon;

    private float textX;
    private float textY;

    /**
     * Bar rectangles in view pixels; they are replaced on each rebuild.
     */
    private RectF leftLineRect;
    private RectF rightLineRect;

    private LinearGradient lineGradientLeft;
    private LinearGradient lineGradientRight;

    private String text;

    public final String getText() {
        return this.text;
    }

    /**
     * Text position is measured only when the width changes. A new text is drawn at the old
     * centring until the next width change, and the view is not invalidated here.
     */
    public final void setText(String string) {
        Intrinsics.checkNotNullParameter(string, "<set-?>");
        this.text = string;
    }

    public LineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.linePaint = new Paint();
        this.textPaint = new Paint();
        this.leftLineRect = new RectF();
        this.rightLineRect = new RectF();
        // Starts as a single space so that measureText and drawText always get a non-empty string.
        this.text = " ";
    }

    /**
     * Bit 2 of mask drops attrs and bit 4 forces defStyleAttr to 0.
     */
    public LineTextView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) { this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public LineTextView(Context context, AttributeSet set) { this(context, set, 0, 4, null); }

    @Override
    protected void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        if (this.cachedWidth != getWidth()) {
            this.cachedWidth = getWidth();
            this.cachedHeight = getHeight();

            VectorDrawableCompat font = VectorDrawableCompat.create(getContext().getResources(), R.drawable.crown_pink, null);
            Intrinsics.checkNotNull(font);
            this.icon = font;
            if (font == null) {
                Intrinsics.throwUninitializedPropertyAccessException("icon");
            }
            // The icon is 85% of the view height, with its width scaled by the drawable's
            // intrinsic aspect ratio.
            float height = this.cachedHeight * 0.85f;
            VectorDrawableCompat widthSource = this.icon;
            if (widthSource == null) {
                Intrinsics.throwUninitializedPropertyAccessException("icon");
            }
            float scaledIntrinsicWidth = widthSource.getIntrinsicWidth() * height;
            VectorDrawableCompat heightSource = this.icon;
            if (heightSource == null) {
                Intrinsics.throwUninitializedPropertyAccessException("icon");
            }
            float iconWidth = scaledIntrinsicWidth / heightSource.getIntrinsicHeight();
            Drawable drawable = this.icon;
            if (drawable == null) {
                Intrinsics.throwUninitializedPropertyAccessException("icon");
            }
            // the icon is centred horizontally and on the top edge of the view
            drawable.setBounds((int) ((((float) this.cachedWidth) * 0.5f) - (iconWidth * 0.5f)), (int) (-height * 0.5f), (int) ((((float) this.cachedWidth) * 0.5f) + (iconWidth * 0.5f)), (int) (height * 0.5f));
            this.textPaint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.poppins));
            // Text size is half the view height. Because the baseline sits on the bottom edge,
            // descenders fall below the view.
            this.textPaint.setTextSize(((float) this.cachedHeight) * 0.5f);
            this.textPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.darkButtons, null));
            float measureText = this.textPaint.measureText(this.text);
            // Example: width 400 and text width 100 put the text at x 150.
            this.textX = (((float) this.cachedWidth) * 0.5f) - (measureText * 0.5f);
            this.textY = (float) this.cachedHeight;
            // The left bar ends a gap of 1.6% of the width before the text, at 143.6 in the
            // example above. Vertically it spans 80% to 84% of the height, which is 32 to 33.6 for
            // a height of 40.
            this.leftLineRect = new RectF(0.0f, ((float) this.cachedHeight) * 0.8f, this.textX - (((float) this.cachedWidth) * 0.016f), ((float) this.cachedHeight) * 0.84f);
            RectF leftRect = this.leftLineRect;
            float leftStart = leftRect.left;
            float leftCenterY = leftRect.centerY();
            RectF leftRectEnd = this.leftLineRect;

            // Colour 0 is transparent, so the gradient darkens left to right and the left bar
            // fades in toward the text. CLAMP holds the end colours outside the span.
            this.lineGradientLeft = new LinearGradient(leftStart, leftCenterY, leftRectEnd.right, leftRectEnd.centerY(), 0, ResourcesCompat.getColor(getResources(), R.color.darkButtons, null), Shader.TileMode.CLAMP);
            // The right bar starts the same gap after the text, at 256.4 in the example, and runs
            // to the right edge. Its gradient colours are reversed, so it fades out away from the
            // text.
            this.rightLineRect = new RectF(this.textX + measureText + (((float) this.cachedWidth) * 0.016f), ((float) this.cachedHeight) * 0.8f, (float) this.cachedWidth, ((float) this.cachedHeight) * 0.84f);
            RectF rightRect = this.rightLineRect;
            float rightStart = rightRect.left;
            float rightCenterY = rightRect.centerY();
            RectF rightRectEnd = this.rightLineRect;

            this.lineGradientRight = new LinearGradient(rightStart, rightCenterY, rightRectEnd.right, rightRectEnd.centerY(), ResourcesCompat.getColor(getResources(), R.color.darkButtons, null), 0, Shader.TileMode.CLAMP);
            this.linePaint.setDither(true); }
        if (this.cachedWidth != 0) {
            VectorDrawableCompat drawIcon = this.icon;
            if (drawIcon == null) {
                Intrinsics.throwUninitializedPropertyAccessException("icon");
            }
            drawIcon.draw(canvas);
            // Both bars share one Paint, so its shader must be swapped right before each drawRect.
            Paint leftPaint = this.linePaint;

            LinearGradient leftGradient = this.lineGradientLeft;
            if (leftGradient == null) {
                Intrinsics.throwUninitializedPropertyAccessException("lineGradientLeft");
            }
            leftPaint.setShader(leftGradient);
            canvas.drawRect(this.leftLineRect, this.linePaint);
            Paint rightPaint = this.linePaint;
            LinearGradient rightGradient = this.lineGradientRight;
            if (rightGradient == null) {
                Intrinsics.throwUninitializedPropertyAccessException("lineGradientRight");
            }
            rightPaint.setShader(rightGradient);
            canvas.drawRect(this.rightLineRect, this.linePaint);
            // The text is drawn last, on top of the icon and the bars.
            canvas.drawText(this.text, this.textX, this.textY, this.textPaint);
        }
    }

}
