/*
 * Animates a finger icon that rises from three quarters of the view height to one quarter, swaying
 * sideways and fading in and out, then jumps back and repeats. The constructor derives every size
 * from the view dimensions and loads the drawable once. Each draw call advances the position by
 * the FrameTimer's elapsed time, recomputes alpha and horizontal offset from the progress, and
 * paints the drawable centered on that point.
 */
package app.glitter.ui;

import android.graphics.Canvas;
import android.view.View;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.sytenia.glitter.live.wallpaper.R;

import kotlin.jvm.internal.Intrinsics;

import timing.FrameTimer;

public final class FingerHint {
    private final float pi;
    private final float fingerSize;
    private final float fingerWidth;
    private final float halfWidth;
    private final float halfHeight;
    private VectorDrawableCompat fingerDrawable;
    private final float size;
    private final float startY;
    private final float speed;
    private float currentX;
    private float currentY;
    private float alpha;
    private float travel;
    private final float centerX;
    private final float swayAmplitude;
    private final FrameTimer easing;


    public FingerHint(View view, float width, float height) {
        Intrinsics.checkNotNullParameter(view, "view");

        speed = height;
        size = (float) Math.sqrt(width * height);
        fingerDrawable = VectorDrawableCompat.create(view.getContext().getResources(), R.drawable.mark_finger, null);
        Intrinsics.checkNotNull(fingerDrawable);
        // Finger height is 15% of the geometric mean of width and height; for a 1080x1920 view,
        // size is 1440 and the finger is 216 px tall.
        fingerSize = 0.15f * size;
        // Width follows the drawable's intrinsic aspect ratio, so the icon keeps its proportions
        // at any height.
        fingerWidth = (((float) fingerDrawable.getIntrinsicWidth()) * fingerSize) / ((float) fingerDrawable.getIntrinsicHeight());
        pi = (float) Math.PI;
        halfWidth = 0.5f * fingerWidth;
        halfHeight = 0.5f * fingerSize;
        easing = new FrameTimer();
        startY = 0.75f * height;
        travel = height * 0.5f;
        centerX = width * 0.5f;
        swayAmplitude = Math.min(size * 0.17f, width * 0.24f);
        currentX = centerX;
        currentY = startY;
    }

    public final void draw(Canvas c) {
        Intrinsics.checkNotNullParameter(c, "c");
        // Each frame moves up 0.35% of the height, scaled by the frames passed since the last draw.
        currentY -= speed * 0.0035f * easing.delta();

        float p = startY - currentY;
        // Past half the height the finger jumps back to startY and p is clamped to travel, so
        // alpha and sway stay at the end of their curves for this frame.
        if (p > travel) {
            currentY = startY;
            p = travel;
        }

        // Smooth alpha fade-in and fade-out
        alpha = Math.min((float) Math.sin(pi * p / travel) * 1000.0f, 255f);

        // The cosine spans 8 radians over one pass, about 1.27 sway cycles, starting at the
        // right-most point centerX + swayAmplitude.
        currentX = centerX + swayAmplitude * (float) Math.cos(p / travel * 8.0f);
        // Alpha is sin(pi*p/travel)*1000 capped at 255, so it is 0 at both ends of the path. It
        // reaches full opacity once p passes about 8% of travel, and it fades out again over the
        // last 8%.
        fingerDrawable.setAlpha((int) alpha);
        fingerDrawable.setBounds((int) (currentX - halfWidth), (int) (currentY - halfHeight), (int) (currentX + halfWidth), (int) (currentY + halfHeight));
        fingerDrawable.draw(c);
    }
}
