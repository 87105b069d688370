/*
 * Draws a labelled on/off switch: text on the left, a rounded track near the right edge with a
 * knob that slides between two positions, and an optional one-pixel divider along the top. The
 * state lives in checked and, when bound, is mirrored to either a single SettingsStore.BoolEntry
 * or slot myId of a MultiBoolEntry. A tap writes the new value to the bound entry and then calls
 * the ChangeListener. All drawables are built inside onDraw when the width changes, so touches are
 * ignored until that first build sets ready. scheduleUpdate only raises a flag and invalidates;
 * the sync with storage runs at the end of the next onDraw.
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

import drawing.ButtonTextDrawable;
import drawing.ColorBackground;
import drawing.GradientCircle;

import java.util.ArrayList;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;

import resources.AppResources;

// переключатель с подписью, состояние которого может храниться в SettingsStore
public final class CheckBoxView extends View {

    /**
     * While true, ACTION_DOWN starts no press; a press already begun can still finish on
     * ACTION_UP.
     */
    private boolean blockState;
    /**
     * Slot index into memMB; set it before setMemMB, which reads entry.get(myId) at once.
     */
    private int myId;
    /**
     * Width the drawables were last built for; it stays 0 until the first draw, and onDraw paints
     * nothing while it is 0.
     */
    private int lastWidth;
    private int lastHeight;
    /**
     * memB takes precedence over memMB in scheduleUpdate and onTouchEvent, so only one binding is
     * ever written.
     */
    private SettingsStore.BoolEntry memB;
    private SettingsStore.MultiBoolEntry memMB;
    /**
     * Set by a down inside clickArea while the knob is idle; the following up inside clickArea
     * does the toggle.
     */
    private boolean pressed;
    /**
     * Guards onTouchEvent, because clickArea and circle stay null until onDraw has built them.
     */
    private boolean ready;
    private ChangeListener changeListener;
    private ColorBackground circleBack;
    private ColorBackground divider;
    // градиентный круг, изображающий кнопку
    private GradientCircle circle;
    private ButtonTextDrawable textDraw;
    private RectF clickArea;
    /**
     * Knob rectangles at the right (checked) and left (unchecked) halves of the track.
     */
    private RectF circleOnRect;
    private RectF circleOffRect;
    /**
     * Raised by scheduleUpdate and consumed after drawing in onDraw.
     */
    private boolean pendingCheckUpdate;
    private boolean pendingMemUpdate;
    /**
     * Colour resources the knob uses while checked; the unchecked pair repeats a single resource.
     */
    private final int[] onColors = {R.color.brightButtons, R.color.darkButtons};
    private final int[] offColors = {R.color.pscc, R.color.pscc};
    /**
     * Colour resource of the track.
     */
    private final int passiveColor;
    private ArrayList<String> text;
    private String shadowPath;
    /**
     * Fraction of the view height; the default 0.22 gives 22 px text in a 100 px tall view.
     */
    private float textSize;
    private int textColor;
    private boolean drawDivider;
    private boolean checked;
    /**
     * Pixel inset used both as the text's x offset and as the gap between the track and the right
     * edge.
     */
    private int textMrgLeft;

    /**
     * Inflation constructor; mask 4 keeps attributeSet and passes default style 0.
     */
    public CheckBoxView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    /**
     * Called only from onDraw once geometry exists. It compares the local state with memB and
     * animates the knob only when they differ.
     */
    private void updateCheckedState() {
        SettingsStore.BoolEntry entry = this.memB;
        if (this.checked != entry.get()) {
            // The knob's rect is set to the rectangle of the state being switched to (off while
            // currently checked), then marked moving.
            this.circle.getRect().set(this.checked ? this.circleOffRect : this.circleOnRect);
            this.circle.setMoving(true);
            this.checked = entry.get();
            if (!this.checked) {
                // Highlight is dropped at once on uncheck; it is turned back on through the update
                // callback in onDraw.
                this.circle.setHighlighted(false);
            }
            invalidate();
        }
        this.pendingCheckUpdate = false;
    }

    private void updateMemState() {
        SettingsStore.MultiBoolEntry entry = this.memMB;
        // Reloads slot myId from storage before comparing, so values written elsewhere are seen.
        entry.refresh(this.myId);
        entry = this.memMB;
        if (this.checked != entry.get(this.myId)) {
            this.circle.getRect().set(this.checked ? this.circleOffRect : this.circleOnRect);
            this.circle.setMoving(true);
            this.checked = entry.get(this.myId);
            if (!this.checked) {
                this.circle.setHighlighted(false);
            }
            invalidate();
        }
        this.pendingMemUpdate = false;
    }

    /**
     * Does nothing when neither entry is bound.
     */
    public final void scheduleUpdate() {
        if (this.memB != null) {
            this.pendingCheckUpdate = true;
            invalidate();
        } else if (this.memMB != null) {
            this.pendingMemUpdate = true;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only a width change rebuilds; a change in height alone keeps the old geometry.
        if (this.lastWidth != getWidth()) {
            this.lastWidth = getWidth();
            this.lastHeight = getHeight();
            Context context = getContext();
            // Text height is lastHeight * textSize and its y position is half the height.
            this.textDraw = new ButtonTextDrawable(context, this.text, this.lastHeight * this.textSize,
                    this.textColor, (float) this.textMrgLeft, this.lastHeight * 0.5f,
                    0.0f, false, false, 320, null);
            if (this.drawDivider) {
                this.divider = new ColorBackground(getContext(),
                        new RectF(0.0f, 0.0f, (float) this.lastWidth, 1.0f),
                        R.color.divider, 0.0f, 8, null);
            }
            // Example: width 400, height 100 and textMrgLeft 20 give a track from (310, 30) to
            // (380, 70), 70 by 40, with corner radius 20; the click area then spans x 275 to 400.
            RectF backRect = new RectF(
                    (float) this.lastWidth - this.textMrgLeft - this.lastHeight * 0.7f,
                    this.lastHeight * 0.3f,
                    (float) this.lastWidth - this.textMrgLeft,
                    this.lastHeight * 0.7f);
            this.circleBack = new ColorBackground(getContext(), backRect, this.passiveColor, this.lastHeight * 0.2f);
            // With that 70x40 track the knob radius is 13.2 and its centres are 345 ± 15.4, that
            // is 360.4 for on and 329.6 for off.
            float radius = this.circleBack.getRect().height() * 0.33f;
            float onCenterX = this.circleBack.getRect().centerX() + this.circleBack.getRect().width() * 0.22f;
            float offCenterX = this.circleBack.getRect().centerX() - this.circleBack.getRect().width() * 0.22f;
            this.circleOnRect = new RectF(onCenterX - radius, this.lastHeight * 0.5f - radius,
                    onCenterX + radius, this.lastHeight * 0.5f + radius);
            this.circleOffRect = new RectF(offCenterX - radius, this.lastHeight * 0.5f - radius,
                    offCenterX + radius, this.lastHeight * 0.5f + radius);
            RectF onRect = new RectF();
            onRect.set(this.circleOnRect);
            RectF offRect = new RectF();
            offRect.set(this.circleOffRect);
            // The circle gets its own copies, so later set() calls on circle.getRect() never alter
            // circleOnRect or circleOffRect.
            this.circle = new GradientCircle(this, this.checked ? onRect : offRect, onRect,
                    this.checked ? this.onColors : this.offColors, this.shadowPath,
                    new float[]{0.5f, 0.5845f, 0.5211f, 0.5211f}, false, 64, null);
            this.circle.setHighlighted(this.checked);
            // область нажатия: от левой границы подложки минус половина её ширины до правого края View
            this.clickArea = new RectF(
                    this.circleBack.getRect().left - this.circleBack.getRect().width() * 0.5f,
                    0.0f, (float) this.lastWidth, (float) this.lastHeight);
            // Set last, after circle and clickArea exist, so onTouchEvent can use them.
            this.ready = true;
        }
        // Paint order is divider, text, track, knob, leaving the knob on top.
        if (this.lastWidth != 0) {
            if (this.drawDivider) {
                this.divider.draw(canvas);
            }
            this.textDraw.draw(canvas);
            this.circleBack.drawRounded(canvas);
            // The callback chooses the colour pair from the current checked value and restores the
            // highlight when checked.
            this.circle.update(this, () -> {
                if (getChecked()) {
                    this.circle.setColors(this.onColors);
                    if (getChecked()) {
                        this.circle.setHighlighted(true);
                    }
                } else {
                    this.circle.setColors(this.offColors);
                }
                return Unit.INSTANCE;
            });
            this.circle.draw(canvas);
            // The sync runs after painting; when it changes the state, its own invalidate shows
            // the result on the next frame.
            if (this.pendingCheckUpdate) {
                updateCheckedState();
            }
            if (this.pendingMemUpdate) {
                updateMemState();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (ready) {
            if (motionEvent == null) {
                return true;
            }
            // The masked action is compared with ACTION_UP (1) and ACTION_DOWN (0); others are
            // ignored. Returning true keeps the gesture coming to this view.
            switch (motionEvent.getAction() & 255) {
                case 1:
                    if (!pressed) {
                        break;
                    }
                    if (clickArea.contains(motionEvent.getX(), motionEvent.getY())) {
                        // The knob is moved the same way as in updateCheckedState. Storage is
                        // written before the listener runs, so the listener reads the new value.
                        circle.getRect().set(checked ? circleOffRect : circleOnRect);
                        circle.setMoving(true);
                        checked = !checked;
                        if (!checked) {
                            circle.setHighlighted(false);
                        }
                        if (memB != null) {
                            memB.set(checked);
                        } else if (memMB != null) {
                            memMB.set(checked, myId);
                        }
                        if (changeListener != null) {
                            changeListener.onChanged();
                        }
                        pressed = false;
                        invalidate();
                    }
                    break;
                case 0:
                    if (blockState) {
                        break;
                    }
                    // No press starts while the knob is still animating, so a toggle can't begin
                    // mid-move.
                    if (!circle.isMoving()) {
                        if (clickArea.contains(motionEvent.getX(), motionEvent.getY())) {
                            pressed = true;
                        }
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Only the field changes here. The knob is placed from checked when onDraw rebuilds or when a
     * scheduled sync runs.
     */
    public final void setMemB(SettingsStore.BoolEntry entry) {
        this.memB = entry;
        if (entry != null) {
            this.checked = entry.get();
        }
    }

    /**
     * Reads slot myId as it is now, so myId must already be set.
     */
    public final void setMemMB(SettingsStore.MultiBoolEntry entry) {
        this.memMB = entry;
        if (entry != null) {
            this.checked = entry.get(this.myId);
        }
    }

    public final void setShadowPath(String str) {
        this.shadowPath = str;
    }

    public final void setText(ArrayList<String> arrayList) {
        this.text = arrayList;
    }

    public CheckBoxView(Context context, AttributeSet attributeSet, int i, int i2, DefaultConstructorMarker marker) {
        this(context, (i2 & 2) != 0 ? null : attributeSet, (i2 & 4) != 0 ? 0 : i);
    }

    /**
     * Defaults are set first and then overridden by XML attributes when present.
     */
    public CheckBoxView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.passiveColor = R.color.passiveButtons;
        this.text = new ArrayList<>();
        this.shadowPath = "";
        this.textSize = 0.22f;
        this.textColor = R.color.checkBoxText;
        this.drawDivider = true;
        if (attributeSet != null) {
            TypedArray array = getContext().obtainStyledAttributes(attributeSet, AppResources.CheckBoxView);
            String string = array.getString(4);
            if (string != null) {
                this.text.add(string);
            }
            String string2 = array.getString(5);
            if (string2 != null) {
                this.text.add(string2);
            }
            this.checked = array.getBoolean(1, false);
            this.textSize = array.getFloat(2, 0.22f);
            this.textMrgLeft = array.getDimensionPixelSize(6, 0);
            string = array.getString(3);
            // requireNonNull throws NullPointerException when this string attribute is absent, so
            // every inflated instance must supply it.
            this.shadowPath = Objects.requireNonNull(string);
            this.drawDivider = array.getBoolean(0, true);
            // TypedArray must be recycled after use.
            array.recycle();
        }
    }

    public final void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public final boolean getBlockState() {
        return this.blockState;
    }

    public final boolean getChecked() {
        return this.checked;
    }

    public final boolean getDrawDivider() {
        return this.drawDivider;
    }

    public final SettingsStore.BoolEntry getMemB() {
        return this.memB;
    }

    public final SettingsStore.MultiBoolEntry getMemMB() {
        return this.memMB;
    }

    public final int getMyId() {
        return this.myId;
    }

    public final String getShadowPath() {
        return this.shadowPath;
    }

    public final ArrayList<String> getText() {
        return this.text;
    }

    public final int getTextColor() {
        return this.textColor;
    }

    public final int getTextMrgLeft() {
        return this.textMrgLeft;
    }

    public final float getTextSize() {
        return this.textSize;
    }

    public final void setBlockState(boolean z) {
        this.blockState = z;
    }

    /**
     * Moves neither the knob nor its colours and does not write to storage.
     */
    public final void setChecked(boolean z) {
        this.checked = z;
    }

    public final void setDrawDivider(boolean z) {
        this.drawDivider = z;
    }

    public final void setMyId(int i) {
        this.myId = i;
    }

    public final void setTextColor(int i) {
        this.textColor = i;
    }

    public final void setTextMrgLeft(int i) {
        this.textMrgLeft = i;
    }

    public final void setTextSize(float f) {
        this.textSize = f;
    }

    /**
     * Called only after a user toggle, not after syncs done through scheduleUpdate.
     */
    public interface ChangeListener {
        void onChanged();
    }
}
