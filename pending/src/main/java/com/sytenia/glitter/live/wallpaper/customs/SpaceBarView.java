/*
 * Draws a labeled slider and writes its position back to a settings value. The value comes from
 * whichever of a FloatQuantity, IntQuantity or MappedFloatQuantity is bound, mapped to 0 to 1
 * progress against valueRange, which mapMinMax fills. On each width change, onDraw lays out the
 * label, an optional top divider, a track, a filled part and a round knob from the view size. On
 * the frame after scheduleUpdate it re-reads the quantity and moves the knob. Dragging moves the
 * knob live through ratio, and only on lift is the value written back and the SpaceBarListener
 * told.
 */
package com.sytenia.glitter.live.wallpaper.customs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sytenia.glitter.live.wallpaper.R;
import com.sytenia.glitter.live.wallpaper.utilities.SettingsStore;

import java.util.ArrayList;
import java.util.Objects;

import resources.AppResources;

import shapes.ButtonTextDrawable;
import shapes.CircleDrawable;
import shapes.ColorBackground;

public final class SpaceBarView extends View {
    /**
     * Two color resources handed to the knob drawable.
     */
    private final int[] buttonColors = new int[]{
            R.color.brightButtons,
            R.color.darkButtons
    };
    private ColorBackground staticBack;
    private ColorBackground variable;
    private ColorBackground divider;
    private CircleDrawable circle;
    private ButtonTextDrawable textContent;

    /**
     * Knob position from 0 to 1 as shown on screen; touch sets it directly, while progress follows
     * the stored value, and updatePosition brings the two together.
     */
    private float ratio;
    /**
     * Track length in pixels: viewWidth minus three margins, which equals the width of staticBack.
     */
    private float barLength;
    private int viewWidth;
    private int viewHeight;

    public interface SpaceBarListener {
        void onValueChanged();
    }

    private SettingsStore.FloatQuantity floatQuantity;
    private SettingsStore.IntQuantity intQuantity;
    private SettingsStore.MappedFloatQuantity mappedFloatQuantity;

    private SpaceBarListener listener;

    /**
     * Min and max for mapping; both start at 0, so mapMinMax must run before any quantity is
     * bound, or normalize divides by zero and progress becomes NaN or infinite.
     */
    private final float[] valueRange = new float[]{0f, 0f};

    public final void setMyId(int myId) {
        this.myId = myId;
    }

    /**
     * Key passed to the mapped quantity to pick this slider's entry.
     */
    private int myId;

    /**
     * Progress is computed with the range in force at this moment, so the range has to be set
     * before binding.
     */
    public final void setQF(SettingsStore.FloatQuantity floatQuantity) {
        this.floatQuantity = floatQuantity;
        if (floatQuantity != null) {
            progress = normalize((float) floatQuantity.get(), valueRange[0], valueRange[1]);
        }
    }

    public final void setQI(SettingsStore.IntQuantity intQuantity) {
        this.intQuantity = intQuantity;
        if (intQuantity != null) {
            progress = normalize((float) intQuantity.get(), valueRange[0], valueRange[1]);
        }
    }

    /**
     * Reads the entry for the current myId, so setMyId must come first.
     */
    public final void setQMF(SettingsStore.MappedFloatQuantity mappedFloatQuantity) {
        this.mappedFloatQuantity = mappedFloatQuantity;
        if (mappedFloatQuantity != null) {
            progress = normalize(mappedFloatQuantity.get(myId), valueRange[0], valueRange[1]);
        }
    }

    public final void setQMI(SettingsStore.MappedIntQuantity mappedIntQuantity) {

    }

    private String shadowPath = "";
    private float progress;
    private ArrayList<String> text = new ArrayList<>();
    private float textSize = 0.22f;
    private int textColor = R.color.spaceBarText;
    private int textMrgLeft;
    private boolean drawDivider = true;
    private boolean initialized;
    private RectF clickArea;

    /**
     * Stays 0 until a press lands in clickArea, then 1 for the rest of the gesture; it is reset on
     * lift.
     */
    private int moveCount;

    /**
     * Set by scheduleUpdate and cleared by updatePosition, which onDraw runs once the layout
     * exists.
     */
    private boolean needsUpdate;

    public final void setListener(SpaceBarListener listener) {
        this.listener = listener;
    }

    public final void setShadowPath(String shadowPath) {
        this.shadowPath = shadowPath;
    }

    public final void setText(ArrayList<String> arrayList) {
        this.text = arrayList;
    }

    public final void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public final void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public final void setTextMrgLeft(int textMrgLeft) {
        this.textMrgLeft = textMrgLeft;
    }

    public final void setDrawDivider(boolean drawDivider) {
        this.drawDivider = drawDivider;
    }

    public final boolean getDrawDivider() {
        return drawDivider;
    }

    public final int getMyId() {
        return myId;
    }

    public final SettingsStore.FloatQuantity getQF() {
        return floatQuantity;
    }

    public final SettingsStore.IntQuantity getQI() {
        return intQuantity;
    }

    public final SettingsStore.MappedFloatQuantity getQMF() {
        return mappedFloatQuantity;
    }

    public final SettingsStore.MappedIntQuantity getQMI() {
        return null;
    }

    public final String getShadowPath() {
        return shadowPath;
    }

    public final ArrayList<String> getText() {
        return text;
    }

    public final int getTextColor() {
        return textColor;
    }

    public final int getTextMrgLeft() {
        return textMrgLeft;
    }

    public final float getTextSize() {
        return textSize;
    }

    public SpaceBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpaceBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            TypedArray stylable = getContext().obtainStyledAttributes(
                    attrs,
                    AppResources.SpaceBarView
            );
            // Styled attributes are read by index: 3 and 4 are optional label lines, 1 is a text
            // size as a fraction of height, 5 is a left margin in pixels, 2 is the knob shadow
            // path and 0 says whether to draw the divider.
            String tmp = stylable.getString(3);
            if (tmp != null) {
                text.add(tmp);
            }
            tmp = stylable.getString(4);
            if (tmp != null) {
                text.add(tmp);
            }
            textSize = stylable.getFloat(1, 0.22f);
            textMrgLeft = stylable.getDimensionPixelSize(5, 0);
            tmp = stylable.getString(2);
            // The shadow path attribute is required whenever attributes are supplied; without it
            // construction throws NullPointerException.
            Objects.requireNonNull(tmp);
            shadowPath = tmp;
            drawDivider = stylable.getBoolean(0, true);
            stylable.recycle();
        }
    }

    /**
     * Example with range 10 to 50: value 20 gives (20 - 10) / 40 = 0.25, and values outside the
     * range give progress below 0 or above 1.
     */
    private final float normalize(float value, float min, float max) {
        return (value - min) / (max - min);
    }

    /**
     * Inverse of normalize: 0.25 in the range 10 to 50 gives 20.
     */
    private final float denormalize(float normalized, float min, float max) {
        return min + normalized * (max - min);
    }

    /**
     * Uses the first bound quantity in the order float, int, mapped; with none bound, progress
     * keeps its old value.
     */
    private final void updatePosition() {
        if (floatQuantity != null) {
            progress = normalize((float) floatQuantity.get(), valueRange[0], valueRange[1]);
        } else if (intQuantity != null) {
            progress = normalize((float) intQuantity.get(), valueRange[0], valueRange[1]);
        } else if (mappedFloatQuantity != null) {
            progress = normalize(mappedFloatQuantity.get(myId), valueRange[0], valueRange[1]);
        }

        // Repositions only when the stored value differs from the shown one; the knob center is
        // track left plus progress times track width, for example 40 + 0.25 * 480 = 160.
        if (ratio != progress) {
            ratio = progress;
            float pos = staticBack.getRect().left + progress * staticBack.getRect().width();
            circle.setCenterX(pos);
            variable.setRight(pos);

            invalidate();
        }

        // Cleared even when nothing moved, so each scheduleUpdate causes at most one re-read.
        needsUpdate = false;
    }

    public final void scheduleUpdate() {
        needsUpdate = true;
        invalidate();
    }

    // copies the given min and max into the value range
    public final float[] mapMinMax(float[] range) {
        // Copies range.length entries, so a range longer than two throws; the returned array is
        // the view's own, and writing to it changes the mapping.
        System.arraycopy(range, 0, valueRange, 0, range.length);
        return valueRange;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example at 600 x 100 with a 40 px margin: the track runs from x 40 to 520 and y 66 to
        // 74, barLength is 480, and the knob radius is 40 * 0.33 = 13.2 around y 70.
        if (viewWidth != getWidth()) {
            viewWidth = getWidth();
            viewHeight = getHeight();

            float circleSize = viewHeight * 0.4f;
            float divide = viewHeight * 0.04f;
            float centerY = viewHeight * 0.7f;
            barLength = viewWidth - textMrgLeft * 3f;

            textContent = new ButtonTextDrawable(
                    getContext(),
                    text,
                    viewHeight * textSize,
                    textColor,
                    textMrgLeft,
                    viewHeight * 0.325f,
                    0f,
                    false,
                    false
            );

            divider = new ColorBackground(
                    getContext(),
                    new RectF(0f, 0f, viewWidth, 1f),
                    R.color.divider,
                    0
            );

            staticBack = new ColorBackground(
                    getContext(),
                    new RectF(
                            textMrgLeft,
                            centerY - divide,
                            viewWidth - (textMrgLeft * 2f),
                            centerY + divide
                    ),
                    R.color.passiveButtons,
                    divide
            );

            // The filled part and knob start from progress, which reflects the stored value only
            // if a quantity was bound before this first layout.
            variable = new ColorBackground(
                    getContext(),
                    new RectF(
                            textMrgLeft,
                            centerY - divide,
                            textMrgLeft + barLength * progress,
                            centerY + divide
                    ),
                    R.color.variableBar,
                    divide
            );

            float cCenter = textMrgLeft + barLength * progress;
            float cRadius = circleSize * 0.33f;
            RectF bounds = new RectF(cCenter - cRadius, centerY - cRadius, cCenter + cRadius, centerY + cRadius);
            RectF circleBounds = new RectF();
            circleBounds.set(bounds);

            circle = new CircleDrawable(
                    this,
                    circleBounds,
                    circleBounds,
                    buttonColors,
                    shadowPath,
                    new float[]{0.5f, 0.5845F, 0.5211F, 0.5211F},
                    false
            );

            // Only presses in the lower 65 percent of the height can start a drag.
            clickArea = new RectF(0f, viewHeight * 0.35f, viewWidth, viewHeight);

            initialized = true;
        }

        // Skips drawing until a nonzero width has produced the drawables.
        if (viewWidth != 0) {
            if (drawDivider) {
                divider.draw(canvas);
            }
            textContent.draw(canvas);
            staticBack.drawRounded(canvas);
            variable.drawRounded(canvas);
            circle.draw(canvas);

            // Runs after painting, so a changed value shows on the next frame, which invalidate
            // requests.
            if (needsUpdate) {
                updatePosition();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (initialized && ev != null) {
            float mx = ev.getX();
            float my = ev.getY();
            switch (ev.getAction() & 0xFF) {
                case MotionEvent.ACTION_UP:
                    moveCount = 0;

                    // Writes the knob ratio back to the first bound quantity in the order float,
                    // int, mapped; the int case truncates, so 23.9 is stored as 23. This also runs
                    // after a press that never started a drag, writing the current ratio again.
                    if (floatQuantity != null) {
                        if (floatQuantity != null) {
                            floatQuantity.set(
                                    denormalize(ratio, valueRange[0], valueRange[1])
                            );
                        }
                    } else if (intQuantity != null) {
                        if (intQuantity != null) {
                            intQuantity.set(
                                    (int) denormalize(ratio, valueRange[0], valueRange[1])
                            );
                        }
                    } else if (mappedFloatQuantity != null && mappedFloatQuantity != null) {
                        mappedFloatQuantity.set(
                                denormalize(ratio, valueRange[0], valueRange[1]),
                                myId
                        );
                    }

                    // The listener is told on every lift, whether or not the value changed.
                    if (listener != null) {
                        listener.onValueChanged();
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_DOWN:
                    // Down and move share this path: in state 0 the y check decides whether a drag
                    // starts, and in state 1 the finger may leave clickArea vertically and still
                    // drag.
                    switch (moveCount) {
                        case 0:
                            if (my >= clickArea.top) {
                                // Clamps x to the track so ratio stays in 0 to 1; for example, x
                                // 600 on a 40 to 520 track gives ratio 1.
                                if (mx >= staticBack.getRect().right) {
                                    mx = staticBack.getRect().right;
                                } else if (mx <= staticBack.getRect().left) {
                                    mx = staticBack.getRect().left;
                                }

                                float offset = mx - staticBack.getRect().left;
                                ratio = offset / staticBack.getRect().width();

                                circle.setCenterX(mx);
                                variable.setRight(mx);
                                invalidate();

                                moveCount++;
                            }
                            break;
                        case 1:
                            if (mx >= staticBack.getRect().right) {
                                mx = staticBack.getRect().right;
                            } else if (mx <= staticBack.getRect().left) {
                                mx = staticBack.getRect().left;
                            }

                            // Same clamping and mapping as on the first press: x 160 gives (160 -
                            // 40) / 480 = 0.25.
                            float offset = mx - staticBack.getRect().left;
                            ratio = offset / staticBack.getRect().width();

                            circle.setCenterX(mx);
                            variable.setRight(mx);
                            invalidate();

                            break;
                    }
                    break;
            }
        }
        // Consumes every event so the gesture's later moves and its lift arrive here.
        return true;
    }
}
