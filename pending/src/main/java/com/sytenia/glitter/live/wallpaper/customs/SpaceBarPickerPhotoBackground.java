/*
 * Draws a row of five tappable color slots on a dialog-colored panel with a close icon at the
 * right, and records which slot was tapped. onDraw builds all geometry from the current width and
 * height on the first draw or a width change. It then paints the panel, a stroked frame around the
 * selected slot, an image over the first slot, three filled boxes over the middle slots, an image
 * over the last slot and the close icon. onTouchEvent relies on that geometry, so touches are
 * ignored until the first draw has run. A tap updates selectedIndex and choseColor, repaints, and
 * reports to the PickerListener.
 */
package com.sytenia.glitter.live.wallpaper.customs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.sytenia.glitter.live.wallpaper.R;

import java.util.Objects;

import shapes.ColorBackground;

public final class SpaceBarPickerPhotoBackground extends View {
    private ColorBackground mainBack;
    private VectorDrawableCompat blur;
    private ColorBackground coloredBox;
    private ColorBackground strokeSample;
    private int padding;
    private int viewWidth;
    private int viewHeight;
    private int selectedIndex;

    /**
     * Five slots: indices 0 and 4 carry drawables, and indices 1 to 3 take the three entries of
     * boxColors in order.
     */
    private final int boxCount = 5;
    /**
     * Color resource ids, not packed color values; they are passed to ColorBackground and handed
     * out through choseColor.
     */
    private final int[] boxColors = new int[]{
            R.color.boxColor1,
            R.color.boxColor2,
            R.color.boxColor3
    };
    private final RectF[] slotRects = {
            new RectF(), new RectF(), new RectF(),new RectF(), new RectF()
    };
    private final RectF[] boxRects = {
            new RectF(), new RectF(), new RectF()
    };

    /**
     * Starts at the first box's resource id; a tap replaces it with a resource id or one of the
     * negative codes.
     */
    private int choseColor = boxColors[0];

    /**
     * Enlarged hit boxes, one per slot; filled here so the array never holds null before onDraw
     * replaces them.
     */
    private final RectF[] touchAreas = new RectF[boxCount];

    {
        for (int i = 0; i < boxCount; i++) {
            touchAreas[i] = new RectF();
        }
    }

    public interface PickerListener {
        void onColorChosen();

        void close();
    }

    private RectF iconClickArea;

    private boolean initialized;

    private VectorDrawableCompat cancelIcon;

    private VectorDrawableCompat customColor;

    private PickerListener listener;

    public final void setListener(PickerListener listener) {
        this.listener = listener;
    }

    /**
     * Uses the system display metrics rather than the view's context, and truncates, so 15 dp at
     * density 2.75 gives 41 px.
     */
    private int dpToPx(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    public SpaceBarPickerPhotoBackground(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpaceBarPickerPhotoBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        padding = dpToPx(15);
    }

    public final int getChoseColor() {
        return choseColor;
    }

    public final void setChoseColor(int choseColor) {
        this.choseColor = choseColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Geometry is rebuilt only when the width changes, so a change in height alone keeps the
        // old layout. Example at 1000 x 200 px with padding 30: each slot is an 80 px square from
        // y 60 to 140, slot i starts at x 30 + 180 i, and its touch area grows by 32 px on each
        // side.
        if (viewWidth != getWidth()) {
            viewWidth = getWidth();
            viewHeight = getHeight();

            mainBack = new ColorBackground(
                    getContext(),
                    new RectF(0f, 0f, viewWidth, viewHeight),
                    R.color.dialogs,
                    0
            );

            float spacing = viewWidth * 0.18f;
            RectF bounds = new RectF(padding, viewHeight * 0.3f, padding + viewHeight * 0.4f, viewHeight * 0.7f);
            for (int i = 0; i < boxCount; i++) {
                slotRects[i].set(bounds);
                slotRects[i].offset(spacing * i, 0);
                // A new RectF is made each time, so the instance created in the initializer is
                // dropped on the first layout.
                touchAreas[i] = new RectF(slotRects[i]);
                touchAreas[i].inset(-slotRects[i].width() * 0.4f, -slotRects[i].width() * 0.4f);
            }

            blur = VectorDrawableCompat.create(getContext().getResources(), R.drawable.blur, null);
            Objects.requireNonNull(blur);
            Rect blurBounds = new Rect();
            slotRects[0].roundOut(blurBounds);
            blur.setBounds(blurBounds);

            strokeSample = new ColorBackground(
                    getContext(),
                    new RectF(slotRects[0]),
                    R.color.strokeSample,
                    0
            );
            strokeSample.setStrokeWidth(viewHeight * 0.03f);
            strokeSample.setCornerRadius(viewHeight * 0.05f);

            // Copies slots 1 to 3 into boxRects 0 to 2, so box i sits in slot i + 1.
            for (int i = 1; i < boxRects.length + 1; i++) {
                boxRects[i - 1].set(slotRects[i]);
            }

            coloredBox = new ColorBackground(
                    getContext(),
                    new RectF(slotRects[1]),
                    boxColors[1],
                    0
            );
            coloredBox.setCornerRadius(viewHeight * 0.03f);

            customColor = VectorDrawableCompat.create(getContext().getResources(), R.drawable.custom_color,null);
            Objects.requireNonNull(customColor);
            Rect customColorBounds = new Rect();
            slotRects[4].roundOut(customColorBounds);
            customColor.setBounds(customColorBounds);

            // The close hit area covers the right 12 percent of the width and the top half of the
            // height; at 1000 x 200 it spans x 880 to 1000 and y 0 to 100, clear of slot 4's touch
            // area, which ends at x 862.
            iconClickArea = new RectF(viewWidth * 0.88f, 0f, viewWidth * 1f, viewHeight * 0.5f);

            cancelIcon = VectorDrawableCompat.create(getContext().getResources(), R.drawable.delete,null);
            Objects.requireNonNull(cancelIcon);
            float canR = viewHeight * 0.155f;

            cancelIcon.setBounds((int) (viewWidth * 0.95f - canR), (int) (viewHeight * 0.3f - canR), (int) (viewWidth * 0.95f + canR), (int) (viewHeight * 0.3f + canR));
            initialized = true;
        }

        // A zero width means no layout has happened yet and the drawables are still null.
        if (viewWidth != 0) {
            mainBack.draw(canvas);

            for (int i = 0; i < boxCount; i++) {
                if (i == selectedIndex) {
                    strokeSample.getRect().set(slotRects[i]);
                    strokeSample.getRect().inset(-viewHeight * 0.03f, -viewHeight * 0.03f);
                    strokeSample.drawRounded(canvas);
                }
            }

            blur.draw(canvas);

            // One ColorBackground is reused for all three boxes by moving its rect and changing
            // its color before each paint.
            for (int i = 0; i < boxRects.length; i++) {
                coloredBox.getRect().set(boxRects[i]);
                coloredBox.setColor(boxColors[i]);
                coloredBox.drawRounded(canvas);
            }

            customColor.draw(canvas);

            cancelIcon.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // initialized keeps iconClickArea and touchAreas from being read before onDraw has built
        // them.
        if (initialized && ev != null) {
            if ((ev.getAction() & 0xFF) == MotionEvent.ACTION_DOWN) {
                // Close takes priority: a press inside the close area returns before slot hit
                // testing.
                if (iconClickArea.contains(ev.getX(), ev.getY())) {
                    if (listener != null) {
                        listener.close();
                    }
                    return true;
                }
            }

            if ((ev.getAction() & 0xFF) == MotionEvent.ACTION_DOWN) {
                float touchX = ev.getX();
                float touchY = ev.getY();

                // The loop does not stop at the first hit, so if inflated areas overlap, the
                // highest matching index wins and onColorChosen runs once per match.
                for (int i = 0; i < boxCount; i++) {
                    if (touchAreas[i].contains(touchX, touchY)) {
                        selectedIndex = i;

                        // the first and the last slot hold special codes instead of a color resource
                        if (i == 0) {
                            choseColor = -10;
                        } else if (i >= 1 && i < 4) {
                            // Slot i maps to boxColors[i - 1], matching where onDraw paints each
                            // box.
                            choseColor = boxColors[i - 1];
                        } else if (i == 4) {
                            choseColor = -20;
                        }

                        if (listener != null) {
                            listener.onColorChosen();
                        }
                    }
                }

                invalidate();
            }
        }
        // Returns true for every event so the view keeps receiving the gesture, even before
        // initialization.
        return true;
    }
}
