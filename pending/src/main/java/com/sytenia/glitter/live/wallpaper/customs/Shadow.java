/*
 * Fills the whole view with a shadow drawn by a ButtonBackground built from four colour resources.
 * The background is rebuilt on the first onDraw after the width changes.
 */
package com.sytenia.glitter.live.wallpaper.customs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sytenia.glitter.live.wallpaper.R;

import z1.ButtonBackground;

public final class Shadow extends View {
    private int cachedWidth = 0;
    private int cachedHeight = 0;
    private ButtonBackground shadow = null;

    public Shadow(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The shadow is rebuilt whenever the width changes.
        if (this.cachedWidth != getWidth()) {
            this.cachedWidth = getWidth();
            this.cachedHeight = getHeight();
            Context context = getContext();
            // The background spans the full view, from the origin to the cached width and height.
            this.shadow = new ButtonBackground(context, new RectF(0.0f, 0.0f, (float) this.cachedWidth, (float) this.cachedHeight), new int[]{R.color.sm1, R.color.sm2, R.color.sm3, R.color.sm4}, false, 0.0f, 16, null);
        }
        // A zero width means no layout has happened yet, so nothing is drawn and shadow may still
        // be null.
        if (this.cachedWidth != 0) {
            ButtonBackground buttonBackground = this.shadow;
            buttonBackground.draw(canvas);
        }
    }
    public Shadow(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }
}
