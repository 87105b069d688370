/*
 * Fills the whole view with a gradient built from four color resources. The gradient is created on
 * the first sized draw and rebuilt only when the width changes, and nothing is drawn while the
 * width is zero.
 */
package valsaVio.customs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.drawing.GradientRect;

import com.sytenia.glitter.live.wallpaper.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Shadow extends View {
    private GradientRect shadow;
    private int cachedWidth;
    private int cachedHeight;

    @Override
    protected void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);

        if (cachedWidth != getWidth()) {
            cachedWidth = getWidth();
            cachedHeight = getHeight();

            Context c = getContext();
            RectF rect = new RectF(0, 0, cachedWidth, cachedHeight);
            // These are color resource ids in gradient order, handed to GradientRect together with
            // the false flag and 0.0f as given.
            int[] colors = new int[]{R.color.sm1, R.color.sm2, R.color.sm3, R.color.sm4};
            // The trailing mask makes the gradient use its default value for the flagged parameter
            shadow = new GradientRect(c, rect, colors, false, 0.0f, 16, null);
        }

        // At zero width the gradient was never created, so drawing stops before shadow is used.
        if (cachedWidth == 0) return;

        shadow.drawRect(canvas);
    }


    /**
     * Layout inflation uses this two-argument form. Mask 4 sets defStyleAttr to 0 and keeps attrs.
     */
    public Shadow(Context c, AttributeSet attrs) { this(c, attrs, 0, 4, null);
    }

    // Bits of mask: 2 drops attrs, 4 drops defStyleAttr
    public Shadow(Context c, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker defaultArgsMarker) {
        this(c, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public Shadow(Context c, AttributeSet attrs, int defStyleAttr) {
        super(c, attrs, defStyleAttr);
        Intrinsics.checkNotNullParameter(c, "c");

    }

}
