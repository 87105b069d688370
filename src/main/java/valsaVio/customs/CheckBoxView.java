/*
 * Draws a labelled on/off switch: the text lines on the left, a rounded track near the right edge,
 * and a round knob that slides between two positions. All drawing objects are built in onDraw
 * whenever the view width changes. The touch handler and the preference sync both use them, so
 * both wait for that build. A tap that starts and ends in the click area flips the state, writes
 * it to the linked BoolPref or IndexedBoolPref and calls the ToggleListener. refreshState does the
 * reverse: it pulls the stored value back in on the next draw.
 */
package valsaVio.customs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.drawing.AnimatedGradientSlider;
import app.drawing.ColoredRect;
import app.drawing.TextLabels;

import com.sytenia.glitter.live.wallpaper.R;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import app.resources.StyleableIds;

import app.session.AppPrefs;

public final class CheckBoxView extends View {

    /**
     * Callback interface. Will be called after user toggles the control
     */
    public interface ToggleListener {
        /** Called after user toggles the control */
        void onToggle();
    }

    /** Current toggle state */
    private boolean checked;
    public final boolean getChecked() { return checked; }
    /**
     * Only the flag changes and no redraw is requested; the knob's start position and colors are
     * read from this flag when onDraw builds or animates the slider.
     */
    public final void setChecked(boolean value) { this.checked = value; }

    /** Text drawn beside the toggle */
    @NonNull
    private ArrayList<String> text = new ArrayList<>();

    @NonNull
    public final ArrayList<String> getText() { return text; }

    /**
     * The list is kept as given, not copied, and becomes a TextLabels only when onDraw rebuilds
     * after a width change; the same holds for the text size, margin, color, divider and shadow
     * path setters below.
     */
    public final void setText(@NonNull ArrayList<String> text) {
        this.text = text;
    }

    /** Shadow path passed to the toggle circle */
    @NonNull
    private String shadowPath = "";

    @NonNull
    public final String getShadowPath() { return shadowPath; }

    /**
     * Handed to the AnimatedGradientSlider when onDraw builds it; the XML constructor requires
     * this attribute to be present.
     */
    public final void setShadowPath( @NonNull String path) {
        this.shadowPath = path;
    }

    /** Text size as a ratio of the view height */
    private float textSize = 0.22F;

    public final float getTextSize() { return textSize; }

    public final void setTextSize(float value) { this.textSize = value; }

    /** Text left margin */
    private  int textMrgLeft;

    /**
     * In pixels: it is both the text's left inset and the gap between the track's right end and
     * the view's right edge.
     */
    public final int getTextMrgLeft() { return textMrgLeft; }

    public final void setTextMrgLeft(int value) { this.textMrgLeft = value; }

    /** Text color */
    private int textColor = R.color.checkBoxText;

    public final int getTextColor() { return textColor; }

    /**
     * Holds a color resource id, like the default R.color.checkBoxText, which TextLabels receives
     * as is.
     */
    public final void setTextColor(int value) { this.textColor = value; }

    /** Draw a one-pixel divider line at the top */
    private boolean drawDivider = true;

    public final boolean getDrawDivider() { return drawDivider; }

    public final void setDrawDivider(boolean value) { this.drawDivider = value; }

    /** When true, new touches are ignored */
    private boolean blockState;

    public final boolean getBlockState() { return blockState; }

    /**
     * Tested only on ACTION_DOWN, so a press already begun when this is set still toggles on
     * ACTION_UP.
     */
    public final void setBlockState(boolean value) { this.blockState = value; }

    /** Circle colors when checked, as array of resource id */
    private final int[] colorsOn = new int[] {R.color.brightButtons, R.color.darkButtons};

    /** Circle colors when unchecked, as array of resource id */
    private final int[] colorsOff = new int[] {R.color.subNavItemText, R.color.subNavItemText};

    /** Back color of the toggle track as resource id */
    private final int passiveColor = R.color.passiveButtons;

    /** Control height */
    private int lastHeight;

    /** Runtime view width */
    private int lastWidth;

    /** Control back/background rendered here */
    private ColoredRect circleBack;

    /** Top divider line */
    private ColoredRect divider;

    /** Inner sliding toggle-circle rendered here */
    private AnimatedGradientSlider circle;

    /** Circle bounds when checked */
    private RectF circleOnRect;

    /** Circle bounds when unchecked */
    private RectF circleOffRect;

    /** Area that reacts to touches */
    private RectF clickArea;

    /** Final text rasterized here */
    private TextLabels textDraw;

    /** Set once the drawing objects are created in onDraw() */
    private boolean ready;

    /** True after a touch went down inside the click area */
    private boolean pressed;

    /** Link this control to direct state preference controller */
    private AppPrefs.BoolPref memB;

    /** Link this control to direct state preference controller */
    private AppPrefs.IndexedBoolPref memMB;

    /** Index used with memMB */
    private int myId;

    /** Will be true if "memB" should be applied */
    private boolean pendingMemB;

    /** Will be true if "memMB[myId]" should be applied */
    private boolean pendingMemMB;

    /** Custom click callback */
    private ToggleListener listener;

    /**
     * Runs from onDraw once the slider exists. If the stored value differs from the shown state,
     * the slider target is set to the rectangle opposite the current state, which is the new one,
     * and the slide starts. The state is then copied. The shadow is hidden at once when turning
     * off; turning on leaves the shadow to the color callback in onDraw. The pending flag is
     * cleared even when nothing changed.
     */
    private void applyMemB() {
        Intrinsics.checkNotNull(this.memB);
        if (this.checked != this.memB.getValue()) {
            RectF rect = this.circle.getTarget();
            rect.set(this.checked ? this.circleOffRect : this.circleOnRect);
            this.circle.setAnimating(true);
            this.checked = this.memB.getValue();
            if (!this.checked) this.circle.setShadowVisible(false);
            this.invalidate();
        }
        this.pendingMemB = false;
    }

    /** Like applyMemB, for the indexed preference at myId: the stored value is only read. */
    private final void applyMemMB() {
        // Same steps as applyMemB, but the value is read at index myId as it stands at draw time.
        Intrinsics.checkNotNull(this.memMB);

        AppPrefs.IndexedBoolPref pref = this.memMB;
        Intrinsics.checkNotNull(pref);
        if (this.checked != pref.getValue(this.myId)) {
            RectF target = this.circle.getTarget();
            RectF bounds;
            if (this.checked) {
                bounds = this.circleOffRect;
            } else {
                bounds = this.circleOnRect;
            }

            target.set(bounds);
            this.circle.setAnimating(true);
            this.checked = pref.getValue(this.myId);
            if (!this.checked) {
                this.circle.setShadowVisible(false);
            }

            this.invalidate();
        }

        this.pendingMemMB = false;
    }

    /**
     * Replaces any earlier listener; null stops the callback, since onTouchEvent tests for it.
     */
    public final void  setListener(@Nullable ToggleListener callback) {
        this.listener = callback;
    }

    /**
     * Update control value from connected prefs obj
     */
    public final void refreshState() {
        // Only one link is followed, and memB wins when both are set. The work is deferred to
        // onDraw because the slider and the on/off rectangles exist only after a draw has built
        // them.
        if (this.memB != null) {
            this.pendingMemB = true;
            this.invalidate();
        } else if (this.memMB != null) {
            this.pendingMemMB = true;
            this.invalidate();
        }
    }

    public final AppPrefs.BoolPref getMemB() { return this.memB; }
    public final void setMemB(@Nullable AppPrefs.BoolPref value) {
        this.memB = value;
        // The state is copied at once, with no animation and no redraw.
        if (value != null) this.checked = this.memB.getValue();
    }

    public final AppPrefs.IndexedBoolPref getMemMB() { return this.memMB; }

    public final void setMemMB(@Nullable AppPrefs.IndexedBoolPref value) {
        this.memMB = value;
        // The value is read at the current myId, so setMyId must come first for the right index to
        // be used.
        if (value != null) this.checked = this.memMB.getValue(this.myId);
    }

    /** Draw control depend on current state */
    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Geometry depends on width and height but is rebuilt only when the width changes. Example
        // for a 500 x 100 view with a 20 px margin: the track is (410, 30)-(480, 70) and the knob
        // radius is 0.33 * 40 = 13.2. The knob's on and off centres are 445 ± 70 * 0.22, that is
        // 460.4 and 429.6 at y 50. The click area runs from x 375 to the right edge over the full
        // height.
        if (this.lastWidth != this.getWidth()) {
            this.lastWidth = this.getWidth();
            this.lastHeight = this.getHeight();
            Context context = this.getContext();
            ArrayList<String> lines = this.text;
            // Text height is the view height times textSize, so 22 px for a 100 px view at the
            // default 0.22.
            float textHeight = (float)this.lastHeight * this.textSize;
            int color = this.textColor;
            float textLeft = (float)this.textMrgLeft;
            float height = (float)this.lastHeight;
            this.textDraw = new TextLabels(context, lines, textHeight, color, textLeft, 0.5F * height, 0.0F, false, false, 320, null);
            if (this.drawDivider) {
                context = this.getContext();
                RectF dividerRect = new RectF(0.0F, 0.0F, (float)this.lastWidth, 1.0F);
                // A one-pixel strip across the top, built only when drawDivider is set and drawn
                // under the same test.
                this.divider = new ColoredRect(context, dividerRect, R.color.divider, 0.0F, 8, null);
            }

            context = this.getContext();
            RectF backRect = new RectF((float)this.lastWidth - (float)this.textMrgLeft - 0.7F * height, 0.3F * height, (float)this.lastWidth - (float)this.textMrgLeft, 0.7F * (float)this.lastHeight);
            // The corner radius is 0.2 of the view height, half the track height of 0.4, so the
            // track ends are fully rounded.
            this.circleBack = new ColoredRect(context, backRect, this.passiveColor,  0.2F * (float)this.lastHeight);
            float circleRadius = 0.33F * this.circleBack.getRect().height();
            float onCenterX = this.circleBack.getRect().centerX() + this.circleBack.getRect().width() * 0.22F;
            float offCenterX = this.circleBack.getRect().centerX() - this.circleBack.getRect().width() * 0.22F;
            this.circleOnRect = new RectF(onCenterX - circleRadius, (float)this.lastHeight * 0.5F - circleRadius, onCenterX + circleRadius, (float)this.lastHeight * 0.5F + circleRadius);
            this.circleOffRect = new RectF(offCenterX - circleRadius, (float)this.lastHeight * 0.5F - circleRadius, offCenterX + circleRadius, (float)this.lastHeight * 0.5F + circleRadius);
            // Fresh copies go to the slider, so it never holds circleOnRect or circleOffRect
            // themselves.
            RectF onRect = new RectF();
            onRect.set(this.circleOnRect);
            RectF offRect = new RectF();
            offRect.set(this.circleOffRect);
            RectF startRect = this.checked ? onRect : offRect;
            int[] colors = this.checked ? this.colorsOn : this.colorsOff;
            float[] circleParams = new float[]{0.5F, 0.5845F, 0.5211F, 0.5211F};
            this.circle = new AnimatedGradientSlider(this, startRect, onRect, colors, this.shadowPath, circleParams, false, 64, null);
            this.circle.setShadowVisible(this.checked);
            // The touch area starts half a track width left of the track and runs to the right
            // edge.
            this.clickArea = new RectF(this.circleBack.getRect().left - this.circleBack.getRect().width() * 0.5F, 0.0F, (float)this.lastWidth, (float)this.lastHeight);
            // From here on onTouchEvent accepts input.
            this.ready = true;
        }

        // A width of 0 means no layout has happened yet, so no drawing objects exist.
        if (this.lastWidth != 0) {
            if (this.drawDivider) {
                this.divider.drawRect(canvas);
            }

            // Divider, text and track are painted first so the knob lands on top of them.
            this.textDraw.draw(canvas);
            this.circleBack.drawRoundRect(canvas);
            // Circle colors follow the current state
            this.circle.animateSlide(this, () -> {
                if (this.getChecked()) {
                    this.circle.setColors(this.colorsOn);
                    if (this.getChecked()) {
                        this.circle.setShadowVisible(true);
                    }
                } else {
                    this.circle.setColors(this.colorsOff);
                }
                return Unit.INSTANCE;
            });
            this.circle.draw(canvas);
            // Pending preference values are applied after this frame is drawn; their invalidate
            // call shows the slide from the next frame.
            if (this.pendingMemB) {
                this.applyMemB();
            }

            if (this.pendingMemMB) {
                this.applyMemMB();
            }
        }

    }

    /**
     * Touches are ignored until onDraw has built the click area. A press counts only if
     * ACTION_DOWN lands in the area while the view is unblocked and the knob is not sliding, and
     * ACTION_UP is also inside. It then sends the knob to the other position, flips the state,
     * stores it in memB or else in memMB at myId, and calls the listener. Returning true keeps the
     * rest of the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(@Nullable MotionEvent ev) {
        if (this.ready) {
            if (ev != null) {

                // Masking with 255 drops the pointer index bits; 0 is ACTION_DOWN, 1 is ACTION_UP,
                // and other actions fall through the switch.
                int action = ev.getAction() & 255;
                switch(action) {
                    case 0:
                        if (!this.blockState) {
                            if (!this.circle.isAnimating()) {
                                RectF area = this.clickArea;

                                if (area.contains(ev.getX(), ev.getY())) {
                                    this.pressed = true;
                                }
                            }
                        }
                        break;
                    case 1:
                        RectF area;
                        if (this.pressed) {
                            area = this.clickArea;

                            if (area.contains(ev.getX(), ev.getY())) {
                                RectF rect = this.circle.getTarget();
                                RectF bounds;
                                if (this.checked) {
                                    bounds = this.circleOffRect;
                                } else {
                                    bounds = this.circleOnRect;
                                }

                                rect.set(bounds);
                                this.circle.setAnimating(true);

                                // The state flips only after the target was picked from the old
                                // value, so the knob heads for the new position.
                                this.checked = !this.checked;
                                if (!this.checked) {
                                    this.circle.setShadowVisible(false);
                                }

                                if (this.memB != null) {
                                    this.memB.setValue(this.checked);
                                } else if (this.memMB != null) {
                                    this.memMB.setValue(this.checked, this.myId);
                                }

                                if (this.listener != null) {
                                    this.listener.onToggle();
                                }

                                this.pressed = false;
                                this.invalidate();
                            }
                        }
                }
            }
        }

        return true;
    }

    /**
     * Attributes are read by index: 4 and 5 each add a text line, 1 gives the initial state, and 2
     * the text size ratio. Index 6 gives the margin in pixels, 3 the shadow path, which must be
     * present, and 0 the divider flag. With no attribute set, the field defaults stay.
     */
    public CheckBoxView(@NonNull Context context,   @Nullable AttributeSet attr, int defStyleAttr) {

        super(context, attr, defStyleAttr);
        if (attr != null) {

            TypedArray array = context.obtainStyledAttributes(attr, StyleableIds.checkBoxView);

            String value = array.getString(4);
            if (value != null) {
                text.add(value);
            }

            value = array.getString(5);
            if (value != null) {
                this.text.add(value);
            }

            this.checked = array.getBoolean(1, false);
            this.textSize = array.getFloat(2, 0.22F);
            this.textMrgLeft = array.getDimensionPixelSize(6, 0);
            value = array.getString(3);
            Intrinsics.checkNotNull(value);
            this.shadowPath = value;
            this.drawDivider = array.getBoolean(0, true);
            array.recycle();
        }

    }

    /**
     * Bit 2 of mask drops the attribute set and bit 4 replaces defStyleAttr with 0.
     */
    public CheckBoxView(Context context, AttributeSet attr, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attr, (mask & 4) != 0 ? 0 : defStyleAttr);
    }


    public final int getMyId() { return this.myId; }
    /**
     * Index into memMB, read whenever a value is loaded, stored or refreshed, so it belongs before
     * setMemMB.
     */
    public final void setMyId(int value) { this.myId = value; }

    /**
     * Mask 4 makes defStyleAttr 0.
     */
    public CheckBoxView(@NonNull Context context, @Nullable AttributeSet attr) {
       this(context, attr, 0, 4, null);
    }

}
