/*
 * Draws a horizontal slider with one or two text lines above it, a rounded track, a filled bar and
 * a round thumb, and writes the chosen position into one bound preference when the finger lifts. A
 * setQF, setQI or setQMF call stores the preference and its min and max, and turns the stored
 * value into a 0..1 fraction. The first onDraw at a new width lays out every drawn piece from that
 * fraction. Touches move the thumb and bar and update progress, and release maps progress back
 * into the range with lerp, while requestUpdate makes the next onDraw reread the preference and
 * move the thumb if the value changed.
 */
package valsaVio.customs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.drawing.AnimatedGradientSlider;
import app.drawing.ColoredRect;
import app.drawing.TextLabels;

import com.sytenia.glitter.live.wallpaper.R;

import java.util.ArrayList;
import java.util.Objects;

import app.resources.StyleableIds;

import app.session.AppPrefs;

public final class SpaceBarView extends View {
    /**
     * Set once the first layout exists; touches are ignored until then, since they read
     * staticBack, circle and clickArea.
     */
    private boolean ready;
    /**
     * Width at the last layout; onDraw rebuilds all pieces only when the view width differs from
     * it, so a height-only change keeps the old layout. Zero means nothing has been laid out and
     * nothing is drawn.
     */
    private int lastWidth;
    private int lastHeight;

    private AppPrefs.IndexedFloatPref multiFloatSlider;

    private AnimatedGradientSlider circle;
    private RectF clickArea;

    /**
     * Index passed to the indexed preference on read and on release.
     */
    private int myId;
    private float textSize = 0.22F;
    private int textColor = R.color.dialogsText;

    /**
     * Stored value as a 0..1 share of valueRange, taken from the bound preference.
     */
    private float fraction;
    /**
     * Thumb position as a 0..1 share of the track, set by touches and by updateFromValue; release
     * writes it back through lerp.
     */
    private float progress;
    private final int[] barColors = {R.color.brightButtons, R.color.darkButtons};
    private boolean needsUpdate;
    private int textMrgLeft;
    private String shadowPath = "";
    /**
     * 0 before a press lands in the click area, 1 while dragging; reset to 0 on release.
     */
    private int pressCount;
    /**
     * Track length in pixels, equal to staticBack's width.
     */
    private float travelDistance;
    private boolean drawDivider = true;
    /**
     * Min and max of the bound preference; stays 0..0 until a setQ method runs.
     */
    private float[] valueRange = {0.0F, 0.0F};

    private ColoredRect staticBack;
    private ColoredRect variableBar;
    private ColoredRect divider;
    private TextLabels textContent;

    private ArrayList<String> text = new ArrayList<>();

    private OnSlideListener slideListener;
    private AppPrefs.IntPref intSlider;
    private AppPrefs.FloatPref floatSlider;

    public SpaceBarView(Context c, AttributeSet attrs) {
        this(c, attrs, 0);
    }

    public SpaceBarView(Context c, AttributeSet attrs, int defStyleAttr) {
        super(c, attrs, defStyleAttr);
        if (attrs != null) {
            // Attribute indexes: 4 and 5 are the optional first and second text lines, 1 the text
            // size as a share of the view height, 6 the left margin in pixels, 2 the shadow path
            // and 0 whether the divider is drawn.
            TypedArray a = this.getContext().obtainStyledAttributes(attrs, StyleableIds.SpaceBarView);
            String firstLine = a.getString(4);
            if (firstLine != null) {
                this.text.add(firstLine);
            }
            String secondLine = a.getString(5);
            if (secondLine != null) {
                this.text.add(secondLine);
            }
            this.textSize = a.getFloat(1, 0.22F);
            this.textMrgLeft = a.getDimensionPixelSize(6, 0);
            // Throws NullPointerException when the layout gives no shadow path attribute.
            this.shadowPath = Objects.requireNonNull(a.getString(2));
            this.drawDivider = a.getBoolean(0, true);
            a.recycle();
        }
    }

    /**
     * Maps value into 0..1 across min..max, e.g. 2.5 in 0..10 gives 0.25; values outside the range
     * give results outside 0..1, and max must differ from min.
     */
    private float normalize(float value, float min, float max) {
        return (value - min) / (max - min);
    }

    /**
     * Rereads the bound preference in the same order as the release handler (float, then int, then
     * indexed) and moves the thumb and bar only when the new fraction differs from progress.
     * Called from onDraw after the pieces are drawn, so the invalidate shows the move on the next
     * frame. Example: track left 20, width 240, fraction 0.25 puts the bar end at 80.
     */
    private void updateFromValue() {
        if (this.floatSlider != null) {
            float value = this.floatSlider.getValue();
            this.fraction = this.normalize(value, this.valueRange[0], this.valueRange[1]);
        } else if (this.intSlider != null) {
            int value = this.intSlider.getValue();
            this.fraction = this.normalize((float) value, this.valueRange[0], this.valueRange[1]);
        } else if (this.multiFloatSlider != null) {
            float value = this.multiFloatSlider.getValue(this.myId);
            this.fraction = this.normalize(value, this.valueRange[0], this.valueRange[1]);
        }

        if (this.progress != this.fraction) {
            this.progress = this.fraction;
            float barRight = staticBack.getRect().left + this.fraction * staticBack.getRect().width();
            this.circle.setPosition(barRight);
            variableBar.setRight(barRight);
            this.invalidate();
        }

        // Cleared even when nothing moved, so a later change needs another requestUpdate.
        this.needsUpdate = false;
    }

    /**
     * Inverse of normalize: t 0.5 in 0..10 gives 5.
     */
    private float lerp(float t, float min, float max) {
        return min + t * (max - min);
    }

    public final void setOnSlideListener(SpaceBarView.OnSlideListener listener) {
        this.slideListener = listener;
    }

    /**
     * The value is reread inside onDraw, and only once the view has been laid out at a non-zero
     * width.
     */
    public final void requestUpdate() {
        this.needsUpdate = true;
        this.invalidate();
    }

    public final boolean getDrawDivider() {
        return this.drawDivider;
    }

    /**
     * Read on every draw, so it applies on the next redraw; this setter does not invalidate.
     */
    public final void setDrawDivider(boolean drawDivider) {
        this.drawDivider = drawDivider;
    }

    public final int getMyId() {
        return this.myId;
    }

    public final void setMyId(int myId) {
        this.myId = myId;
    }

    public final AppPrefs.FloatPref getQF() {
        return this.floatSlider;
    }

    public final AppPrefs.IntPref getQI() {
        return this.intSlider;
    }

    public final AppPrefs.IndexedFloatPref getQMF() {
        return this.multiFloatSlider;
    }

    /**
     * Always returns null; no indexed int preference is held.
     */
    public final AppPrefs.PrefsBase getQMI() {
        return null;
    }

    public final String getShadowPath() {
        return this.shadowPath;
    }

    public final void setShadowPath(String shadowPath) {
        this.shadowPath = shadowPath;
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public final ArrayList<String> getText() {
        return this.text;
    }

    /**
     * Text, color, size and margin are read only when onDraw lays out at a new width, so these
     * setters change nothing drawn until then.
     */
    public final void setText(ArrayList<String> text) {
        this.text = text;
    }

    public final int getTextColor() {
        return this.textColor;
    }

    public final void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public final int getTextMrgLeft() {
        return this.textMrgLeft;
    }

    public final void setTextMrgLeft(int textMrgLeft) {
        this.textMrgLeft = textMrgLeft;
    }

    public final float getTextSize() {
        return this.textSize;
    }

    public final void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /**
     * Binds a float preference and caches its range; the fraction reaches the screen at the next
     * layout or after requestUpdate. If several kinds are bound, the float one is read first by
     * updates and release.
     */
    public final void setQF(AppPrefs.FloatPref slider) {
        this.floatSlider = slider;
        float[] range = new float[2];
        range[0] = slider.getMinValue();
        range[1] = this.floatSlider.getMaxValue();
        this.valueRange = range;
        if (slider != null) {
            float value = slider.getValue();
            this.fraction = this.normalize(value, this.valueRange[0], this.valueRange[1]);
        }
    }

    /**
     * Same as setQF for an int preference; release truncates, so progress 0.49 in 0..10 stores 4.
     */
    public final void setQI(AppPrefs.IntPref slider) {
        this.intSlider = slider;
        float[] range = new float[2];
        range[0] = (float) slider.getMinValue();
        range[1] = (float) this.intSlider.getMaxValue();
        this.valueRange = range;
        if (slider != null) {
            int value = slider.getValue();
            this.fraction = this.normalize((float) value, this.valueRange[0], this.valueRange[1]);
        }
    }

    /**
     * Reads the value at the current myId, so call setMyId first; release writes to whatever myId
     * holds then.
     */
    public final void setQMF(AppPrefs.IndexedFloatPref slider) {
        this.multiFloatSlider = slider;
        float[] range = new float[2];
        range[0] = slider.getMinValue();
        range[1] = this.multiFloatSlider.getMaxValue();
        this.valueRange = range;
        if (slider != null) {
            float value = slider.getValue(this.myId);
            this.fraction = this.normalize(value, this.valueRange[0], this.valueRange[1]);
        }
    }

    // always throws
    public final void setQMI(AppPrefs.PrefsBase slider) {
        throw new NullPointerException();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF newRect;
        if (this.lastWidth != this.getWidth()) { //view size has changed
            lastWidth = this.getWidth();
            lastHeight = this.getHeight();

            // Layout scales with height, e.g. height 100: the track spans y 66 to 74 with corner
            // radius 4, the thumb radius is about 13.2, text sits at y 32.5 and the click area
            // starts at y 35.
            float halfThickness = (float) this.lastHeight * 0.04F;
            float cy = (float) this.lastHeight * 0.7F;

            // Width minus three left margins: width 300 and margin 20 give 240.
            travelDistance = (float) this.lastWidth - (float) this.textMrgLeft * 3.0F;

            //-----TXT-----//

            Context c = this.getContext();
            this.textContent = new TextLabels(c, this.text, (float) this.lastHeight * this.textSize, this.textColor, (float) this.textMrgLeft, (float) this.lastHeight * 0.325F, 0.0F, false, false, 320, null);

            //-----DIVIDER-----//

            c = this.getContext();
            newRect = new RectF(0.0F, 0.0F, (float) this.lastWidth, 1.0F);
            this.divider = new ColoredRect(c, newRect, R.color.divider, 0.0F, 8, null);

            //-----BACK-----//

            c = this.getContext();
            // Track runs from the left margin to width minus two margins, so its width equals
            // travelDistance and layout positions agree with the touch mapping.
            newRect = new RectF((float) this.textMrgLeft, cy - halfThickness, (float) this.lastWidth - (float) this.textMrgLeft * 2.0F, cy + halfThickness);
            this.staticBack = new ColoredRect(c, newRect, R.color.passiveButtons, halfThickness);

            //-----BAR-----//

            c = this.getContext();
            float barLeft = (float) this.textMrgLeft;
            // Bar and thumb start at the fraction from the setQ call, e.g. 0.25 of 240 past margin
            // 20 ends at 80.
            float barRight = barLeft + this.travelDistance * this.fraction;
            newRect = new RectF(barLeft, cy - halfThickness, barRight, cy + halfThickness);
            this.variableBar = new ColoredRect(c, newRect, R.color.variableBar, halfThickness);

            //-----SLIDER-----//

            float radius = (float) this.lastHeight * 0.4F * 0.33F;
            float cx = (float) this.textMrgLeft + this.travelDistance * this.fraction;
            float right = cx + radius;
            float top = cy - radius;
            float bottom = cy + radius;

            RectF bounds = new RectF(cx - radius, top, right, bottom);
            RectF innerRect = new RectF();
            innerRect.set(bounds);

            this.circle = new AnimatedGradientSlider(
                    this,
                    innerRect,
                    innerRect,
                    this.barColors,
                    this.shadowPath,
                    new float[]{0.5F, 0.5845F, 0.5211F, 0.5211F},
                    false, 64, null);

            // Lower 65 percent of the view; a drag must start there but may then leave it.
            this.clickArea = new RectF(0.0F, (float) this.lastHeight * 0.35F, (float) this.lastWidth, (float) this.lastHeight);
            // The release writes progress back, so it starts at the shown value: a tap that drags
            // nothing keeps the stored value.
            this.progress = this.fraction;

            this.ready = true;
        }

        // Nothing is drawn until a layout has happened at a non-zero width.
        if (this.lastWidth != 0) {
            if (this.drawDivider) {
                divider.drawRect(canvas);
            }

            textContent.draw(canvas);

            staticBack.drawRoundRect(canvas);
            variableBar.drawRoundRect(canvas);

            this.circle.draw(canvas);

            // Reread after drawing so the pieces exist; a move triggers another frame.
            if (this.needsUpdate) {
                this.updateFromValue();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.ready && event != null) {
            // Action masked with 255: 0 is a press, 1 a release, 2 a move; any other action is
            // consumed without moving the thumb.
            int action = event.getAction();
            action &= 255;
            if (action != 0) {
                // Release resets the drag and writes progress to the first bound preference
                // (float, then int, then indexed) before notifying the listener, e.g. progress 0.5
                // in 0..10 stores 5.
                if (action == 1) {
                    this.pressCount = 0;
                    if (this.floatSlider != null) {
                        this.floatSlider.setValue(this.lerp(this.progress, this.valueRange[0], this.valueRange[1]));
                    } else if (this.intSlider != null) {
                        this.intSlider.setValue((int) this.lerp(this.progress, this.valueRange[0], this.valueRange[1]));
                    } else if (this.multiFloatSlider != null) {
                        this.multiFloatSlider.setValue(this.lerp(this.progress, this.valueRange[0], this.valueRange[1]), this.myId);
                    }

                    if (this.slideListener != null) {
                        this.slideListener.onSlideFinished();
                    }
                    return true;
                }

                if (action != 2) {
                    return true;
                }
            }

            float x = event.getX();
            // Once a drag has started, moves follow the finger at any height.
            if (this.pressCount != 0) {
                if (this.pressCount == 1) {
                    // Clamps x to the track so progress stays in 0..1: with track 20..260, x 300
                    // becomes 260 and progress 1.
                    if (x >= staticBack.getRect().right) {
                        x = staticBack.getRect().right;
                    } else if (x <= staticBack.getRect().left) {
                        x = staticBack.getRect().left;
                    }

                    // x 140 on track 20..260 gives progress 0.5.
                    this.progress = (x - staticBack.getRect().left) / staticBack.getRect().width();
                    circle.setPosition(x);
                    variableBar.setRight(x);
                    this.invalidate();
                }
            } else {
                // A press or move that starts the drag must be at or below clickArea.top; above it
                // nothing changes.
                float y = event.getY();
                if (y >= this.clickArea.top) {
                    if (x >= staticBack.getRect().right) {
                        x = staticBack.getRect().right;
                    } else if (x <= staticBack.getRect().left) {
                        x = staticBack.getRect().left;
                    }

                    this.progress = (x - staticBack.getRect().left) / staticBack.getRect().width();
                    circle.setPosition(x);
                    variableBar.setRight(x);
                    this.invalidate();

                    // Moves pressCount to 1 so later moves skip the height check.
                    ++this.pressCount;
                }
            }
        }
        // Every event is consumed, even before layout.
        return true;
    }

    /**
     * Told when the finger lifts, after the value has been written.
     */
    public interface OnSlideListener {
        void onSlideFinished();
    }
}
