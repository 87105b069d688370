/*
 * Draws a picker row of five square slots on a dialog-colored background: a blur icon, three color
 * swatches and a custom-color icon, plus a close icon at the top right. onDraw rebuilds every
 * rectangle and icon when the width changes. It then paints the background, a stroke around the
 * selected slot and the slot contents. onTouchEvent handles only ACTION_DOWN: a press in the close
 * area calls PickerListener.close, while a press in a slot's enlarged touch area stores the slot
 * index and a choice code in choseColor and calls onSelect. Callers read the result through
 * getChoseColor.
 */
package valsaVio.customs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.drawing.ColoredRect;

import com.sytenia.glitter.live.wallpaper.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.Objects;

public final class SpaceBarPickerPhotoBackground extends View {
    public final void setListener(PickerListener listener) {
        this.listener = listener;
    }

    private PickerListener listener;

    private boolean ready;

    /**
     * Left margin of the first slot, 15 dp converted to pixels in the constructor.
     */
    private int margin;

    private int viewWidth, viewHeight;
    private ColoredRect mainBack;

    /**
     * Slot 0 is blur, slots 1 to 3 are the colors and slot 4 is the custom color; boxRects is
     * sized to match.
     */
    private final int boxCount = 5;
    private final int[] boxColors = new int[] {
        R.color.boxColor1,
        R.color.boxColor2,
        R.color.boxColor3
    };
    private final RectF[] boxRects = new RectF[5];
    /**
     * One rectangle per swatch, filled from boxRects 1 to 3 during layout.
     */
    private final RectF[] colorRects = new RectF[boxColors.length];

    /**
     * Holds either a color resource id from boxColors or one of the codes -10 and -20; it starts
     * as boxColors[0].
     */
    private int choseColor;

    private RectF[] insetRects;
    private ColoredRect strokeSample;
    private VectorDrawableCompat cancelIcon, blur, customColor;

    private ColoredRect coloredBox;
    /**
     * Slot drawn with the selection stroke; starts at 0, the blur slot.
     */
    private int selectedIndex;
    private RectF iconClickArea;

    /**
     * Uses the system display density and truncates: 15 dp at density 2.75 gives 41.25, so 41 px.
     */
    private int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        RectF first;
        float step;

        if (viewWidth != getWidth()) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            mainBack = new ColoredRect(getContext(), new RectF(0.0F, 0.0F, (float)viewWidth, (float)viewHeight), R.color.dialogsBack, 0.0F, 8, null);
            // Slots are squares 40% of the height on a side, spanning 30% to 70% vertically; with
            // height 100 and margin 30 the first spans x 30 to 70.
            first = new RectF((float)margin, (float)viewHeight * 0.3F, (float)margin + (float)viewHeight * 0.4F, (float)viewHeight * 0.7F);
            // Slots are spaced 18% of the width apart, so a width of 1000 puts their left edges at
            // 30, 210, 390, 570 and 750.
            step = (float)viewWidth * 0.18F;

            for(int i = 0; i < this.boxCount; ++i) {
                this.boxRects[i].set(first);
                this.boxRects[i].offset((float)i * step, 0.0F);
                // Touch areas are larger than the drawn boxes
                this.insetRects[i] = new RectF(this.boxRects[i]);
                // Each side grows by 40% of the slot width, so a 40 px slot gets a 72 px touch
                // square.
                this.insetRects[i].inset(-this.boxRects[i].width() * 0.4F, -this.boxRects[i].width() * 0.4F);
            }

            this.blur = Objects.requireNonNull(VectorDrawableCompat.create(this.getContext().getResources(), R.drawable.blur, null));
            Rect blurBounds = new Rect();
            // roundOut widens fractional edges outward to whole pixels so the icon covers the
            // slot.
            boxRects[0].roundOut(blurBounds);
            this.blur.setBounds(blurBounds);
            this.strokeSample = new ColoredRect(this.getContext(), new RectF(this.boxRects[0]), R.color.strokeSample, 0.0F, 8, null);
            // strokeSample is one shared rectangle, moved onto the selected slot at draw time.
            this.strokeSample.setStrokeWidth((float)this.viewHeight * 0.03F);

            this.strokeSample.setRadius((float)this.viewHeight * 0.05F);
            // end is 4, so the swatches take slots 1, 2 and 3.
            int end = this.colorRects.length + 1;

            // Color boxes occupy the slots after the blur box
            for(int i = 1; i < end; ++i) {
                this.colorRects[i - 1].set(this.boxRects[i]);
            }

            // One ColoredRect is reused for every swatch; the draw loop resets its rectangle and
            // color for each.
            this.coloredBox = new ColoredRect(this.getContext(), new RectF(this.boxRects[1]), this.boxColors[1], 0.0F, 8, null);
            this.coloredBox.setRadius((float)this.viewHeight * 0.03F);
            this.customColor = Objects.requireNonNull(VectorDrawableCompat.create(this.getContext().getResources(), R.drawable.custom_color, null));
            Rect customBounds = new Rect();
            boxRects[4].roundOut(customBounds);
            this.customColor.setBounds(customBounds);
            // The close tap area is the right 12% of the width in the top half, larger than the
            // icon itself.
            this.iconClickArea = new RectF((float)this.viewWidth * 0.88F, 0.0F, (float)this.viewWidth, (float)this.viewHeight * 0.5F);
            this.cancelIcon = Objects.requireNonNull(VectorDrawableCompat.create(this.getContext().getResources(), R.drawable.delete, null));
            step = (float)this.viewHeight * 0.155F;
            VectorDrawableCompat icon = this.cancelIcon;
            int width = this.viewWidth;
            int height = this.viewHeight;
            // The cancel icon is centered at 95% of the width and 30% of the height, with a
            // half-size of 15.5% of the height, so it is about 31 px square in a 100 px tall view.
            icon.setBounds((int)((float)width * 0.95F - step), (int)((float)height * 0.3F - step), (int)((float)width * 0.95F + step), (int)((float)height * 0.3F + step));
            this.ready = true;
        }

        // Zero width means nothing has been built, so drawing stops before touching null fields.
        if (this.viewWidth == 0) {
            return;
        }

        this.mainBack.drawRect(canvas);

        int count = this.boxCount;

        // Only the slot equal to selectedIndex gets the stroke, pushed outward by 3% of the height
        // so that it frames the slot.
        for(int i = 0; i < count; ++i) {
            if (i == this.selectedIndex) {
                this.strokeSample.getRect().set(this.boxRects[i]);
                this.strokeSample.getRect().inset(-(float)this.viewHeight * 0.03F, -(float)this.viewHeight * 0.03F);
                this.strokeSample.drawRoundRect(canvas);
            }
        }

        // Icons and swatches are drawn after the stroke so they sit on top of it.
        this.blur.draw(canvas);
        int length = this.colorRects.length;

        for(int i = 0; i < length; ++i) {
            this.coloredBox.getRect().set(this.colorRects[i]);
            this.coloredBox.setColorResource(this.boxColors[i]);
            this.coloredBox.drawRoundRect(canvas);
        }

        this.customColor.draw(canvas);
        this.cancelIcon.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.ready && event != null) {
            // Masking with 255 gives the base action, and 0 is ACTION_DOWN; a close tap returns
            // early, so no slot is selected.
            if ((event.getAction() & 255) == 0 && this.iconClickArea.contains(event.getX(), event.getY())) {
                PickerListener listener = this.listener;
                if (listener != null) {
                    listener.close();
                }

                return true;
            }

            if ((event.getAction() & 255) == 0) {
                float x = event.getX();
                float y = event.getY();
                int boxCount = this.boxCount;

                for(int i = 0; i < boxCount; ++i) {
                    if (this.insetRects[i].contains(x, y)) {
                        this.selectedIndex = i;
                        // -10 marks the blur box, -20 the custom color box
                        if (i == 0) {
                            this.choseColor = -10;
                        } else if (1 <= i && i < 4) {
                            this.choseColor = this.boxColors[i - 1];
                        } else if (i == 4) {
                            this.choseColor = -20;
                        }

                        PickerListener listener = this.listener;
                        if (listener != null) {
                            listener.onSelect();
                        }
                    }
                }

                // Redraws so the selection stroke moves; this runs even when no slot was hit.
                this.invalidate();
            }
        }

        // Returns true for every event so later events of the gesture keep arriving.
        return true;
    }

    public SpaceBarPickerPhotoBackground(Context c, AttributeSet attrs) {
        // Mask 4 keeps attrs and forces defStyle to 0.
        this(c, attrs, 0, 4, (DefaultConstructorMarker) null);
    }

    public SpaceBarPickerPhotoBackground(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);

        // boxRects and colorRects are allocated once here, and onDraw later only sets them in
        // place.
        for (int i = 0; i < this.boxRects.length; ++i) {
            this.boxRects[i] = new RectF();
        }

        for (int i = 0; i < this.colorRects.length; ++i) {
            this.colorRects[i] = new RectF();
        }

        this.choseColor = this.boxColors[0];
        this.insetRects = new RectF[this.boxCount];

        for (int i = 0; i < this.boxCount; ++i) {
            this.insetRects[i] = new RectF();
        }

        this.margin = this.dpToPx(15.0F);
    }

    // Default-arguments constructor: bit 2 of the mask drops the attribute set, bit 4 the style.
    public SpaceBarPickerPhotoBackground(Context context, AttributeSet attrs, int defStyle, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyle);
    }

    public final int getChoseColor() {
        return this.choseColor;
    }

    /**
     * Accepts any value; the selection stroke still follows selectedIndex, which this setter
     * leaves unchanged.
     */
    public final void setChoseColor(int choseColor) {
        this.choseColor = choseColor;
    }

    public interface PickerListener {
        void close();

        void onSelect();
    }
}
