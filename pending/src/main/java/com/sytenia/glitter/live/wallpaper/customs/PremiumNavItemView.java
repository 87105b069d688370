/*
 * Draws a premium navigation row: a one-pixel divider along the top, an icon centred on
 * marginLeft, a main text line and up to two sub-text lines beneath it, and a ripple overlay. It
 * reports taps to a listener. The first onDraw after the width changes builds all drawables from
 * the view height. Until then ready stays false and ripple is null. setTexts rebuilds only the two
 * text drawables, reusing the height and iconSize from that layout, and invalidates. The ripple's
 * draw callback goes to onRippleEnd.
 */
package com.sytenia.glitter.live.wallpaper.customs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.sytenia.glitter.live.wallpaper.R;

import java.util.ArrayList;
import java.util.Objects;

import y1.AppResources;

import z1.ButtonTextDrawable;
import z1.ColorBackground;
import z1.RippleEffect;

public final class PremiumNavItemView extends View {
    private int width = 0;
    private int height = 0;
    private VectorDrawableCompat icon = null;
    private ButtonTextDrawable mainTextDraw = null;
    private ButtonTextDrawable subTextDraw = null;
    private RectF clickArea = null;
    /**
     * Scaled icon width from the last layout. setTexts uses it to place text, so it is 0 before
     * the first onDraw.
     */
    private float iconSize = 0.0f;
    private RippleEffect ripple = null;
    private ColorBackground divider = null;
    private boolean ready = false;
    private boolean pressed = false;
    private PremiumNavItemListener listener = null;
    private int iconRes = 0;
    private int marginLeft = 0;
    private String text = "";
    /**
     * setTexts reads and writes entries 0 and 1, so it needs at least two. The constructor adds
     * only the attributes that are present, so the list can hold zero to two lines.
     */
    private ArrayList<String> subText = new ArrayList<>();
    private float mainTextRatio = 0.2f;
    private float subTextRatio = 0.14f;
    /**
     * Colour resource ids, passed to ButtonTextDrawable unresolved.
     */
    private int mainTextColor = R.color.navItemText;
    private int subTextColor = R.color.subNavItemText;
    private float iconSizeRatio = 0.12f;

    public interface PremiumNavItemListener {
        void onTap();
        void onRippleEnd();
    }
    public final void setListener(PremiumNavItemListener premiumNavItemListener) {
        this.listener = premiumNavItemListener;
    }
    public PremiumNavItemView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }
    public final int getIconRes() {
        return this.iconRes;
    }
    public final void setIconRes(int i) {
        // These setters only store values and force no rebuild; the new values show at the next
        // width-change layout.
        this.iconRes = i;
    }
    public final int getMarginLeft() {
        return this.marginLeft;
    }
    public final void setMarginLeft(int i) {
        this.marginLeft = i;
    }
    public final ArrayList<String> getSubText() {
        return this.subText;
    }
    public final void setSubText(ArrayList<String> arrayList) {
        // The list is kept by reference, so setTexts later overwrites entries in the caller's
        // list.
        this.subText = arrayList;
    }
    public final String getText() {
        return this.text;
    }
    public final void setText(String str) {
        this.text = str;
    }
    public final void startRipple() {
        // ripple is null until the first onDraw rebuild, so this must not be called before layout.
        RippleEffect rippleEffect = this.ripple;
        RectF rectF = this.clickArea;
        float centerX = rectF.centerX();
        rippleEffect.setCenter(centerX, rectF.centerY());
        rippleEffect.setActive(true);
        invalidate();
    }
    // Rebuilds both text drawables when the main text or one of the two sub lines changed.
    public final void setTexts(String mainText, String[] theSubText) {
        // theSubText needs at least two elements and subText at least two entries, or indexing
        // throws. If nothing differs, nothing is rebuilt or redrawn.
        if (!Objects.equals(this.text, mainText) || !Objects.equals(theSubText[0], this.subText.get(0)) || !Objects.equals(theSubText[1], this.subText.get(1))) {
            this.text = mainText;
            this.mainTextDraw = null;
            Context context = getContext();
            ArrayList<String> textLines = new ArrayList<>();
            textLines.add(this.text);
            int i = this.height;
            // Uses the same sizes and positions as onDraw: the size comes from subTextRatio, the x
            // is 1.25 times marginLeft plus iconSize, and the y is half the height.
            this.mainTextDraw = new ButtonTextDrawable(context, textLines, ((float) i) * this.subTextRatio, this.mainTextColor, (((float) this.marginLeft) * 1.25f) + this.iconSize, ((float) i) * 0.5f, 0.0f, false, false, 320, null);
            // Entries are replaced in place rather than with a new list.
            this.subText.set(0, theSubText[0]);
            this.subText.set(1, theSubText[1]);
            this.subTextDraw = null;
            Context context2 = getContext();
            ArrayList<String> arrayList = this.subText;
            int i2 = this.height;
            // Sub-text lines start at 0.74 of the height, below the main line; their size comes
            // from iconSizeRatio, as in onDraw.
            this.subTextDraw = new ButtonTextDrawable(context2, arrayList, ((float) i2) * this.iconSizeRatio, this.subTextColor, (((float) this.marginLeft) * 1.25f) + this.iconSize, ((float) i2) * 0.74f, 0.0f, false, false, 320, null);
            invalidate();
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layout is rebuilt whenever the width changes.
        if (this.width != getWidth()) {
            this.width = getWidth();
            this.height = getHeight();
            int i = this.height;
            VectorDrawableCompat vectorDrawable = Objects.requireNonNull(VectorDrawableCompat.create(getContext().getResources(), this.iconRes, null));
            this.icon = vectorDrawable;
            // The icon height comes from mainTextRatio. Example: height 100 and a 24x24 icon give
            // f = 20 and iconSize = 20; with marginLeft 40 the bounds are 30,43 to 50,63.
            float f = ((float) i) * this.mainTextRatio;
            float intrinsicWidth = f * ((float) vectorDrawable.getIntrinsicWidth());
            int intrinsicHeight = this.icon.getIntrinsicHeight();
            this.iconSize = intrinsicWidth / ((float) intrinsicHeight);
            Drawable iconDrawable = this.icon;
            // The icon is centred horizontally on marginLeft, slightly below the middle.
            float f2 = ((float) this.marginLeft) - (this.iconSize * 0.5f);
            float f3 = ((float) i) * 0.53f;
            iconDrawable.setBounds((int) f2, (int) (f3 - (f * 0.5f)), (int) (((float) this.marginLeft) + (this.iconSize * 0.5f)), (int) (f3 + (f * 0.5f)));
            Context context = getContext();
            ArrayList<String> textLines = new ArrayList<>();
            textLines.add(this.text);
            // In the same example the main text is 14 high at x 50 + 20 = 70, and the sub-text is
            // 12 high at y 74.
            float f4 = ((float) i) * this.subTextRatio;
            int i2 = this.mainTextColor;
            float f5 = ((float) this.marginLeft) * 1.25f;
            // 320 and null are the default-argument mask and marker of the constructor
            this.mainTextDraw = new ButtonTextDrawable(context, textLines, f4, i2, f5 + this.iconSize, ((float) i) * 0.5f, 0.0f, false, false, 320, null);
            Context context2 = getContext();
            this.subTextDraw = new ButtonTextDrawable(context2, this.subText, ((float) i) * this.iconSizeRatio, this.subTextColor, f5 + this.iconSize, ((float) i) * 0.74f, 0.0f, false, false, 320, null);
            Context context3 = getContext();
            // The divider is a one-pixel band across the full width at the top edge.
            this.divider = new ColorBackground(context3, new RectF(0.0f, 0.0f, (float) this.width, 1.0f), R.color.divider, 0.0f, 8, null);
            this.clickArea = new RectF(0.0f, 0.0f, (float) this.width, (float) this.height);
            Context context4 = getContext();
            this.ripple = new RippleEffect(context4, this.clickArea, R.color.rippleNeutral, 0.0f, 0.0f);
            this.ready = true;
        }
        // Drawing order is divider, texts, icon, then the ripple on top. A zero width means no
        // layout yet, so nothing is drawn.
        if (this.width != 0) {
            ColorBackground colorBackground = this.divider;
            colorBackground.draw(canvas);
            ButtonTextDrawable buttonTextDrawable = this.mainTextDraw;
            if (buttonTextDrawable != null) {
                buttonTextDrawable.draw(canvas);
            }
            ButtonTextDrawable buttonTextDrawable2 = this.subTextDraw;
            if (buttonTextDrawable2 != null) {
                buttonTextDrawable2.draw(canvas);
            }
            VectorDrawableCompat iconDrawable = this.icon;
            iconDrawable.draw(canvas);
            RippleEffect rippleEffect = this.ripple;
            rippleEffect.draw(canvas, this, () -> {
                PremiumNavItemListener premiumNavItemListener = this.listener;
                if (premiumNavItemListener != null) {
                    premiumNavItemListener.onRippleEnd();
                }
                return null;
            });
        }
    }
    // A tap is reported on ACTION_UP inside the area after an ACTION_DOWN inside it.
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (this.ready && motionEvent != null) {
            int action = motionEvent.getAction() & 255;
            // A press begins on a down inside the row whatever the ripple state, and is cleared
            // after the tap is reported.
            if (action == 0) {
                RectF rectF = this.clickArea;
                if (rectF.contains(motionEvent.getX(), motionEvent.getY())) {
                    this.pressed = true;
                }
            } else if (action == 1 && this.pressed) {
                RectF rectF2 = this.clickArea;
                if (rectF2.contains(motionEvent.getX(), motionEvent.getY())) {
                    PremiumNavItemListener premiumNavItemListener = this.listener;
                    if (premiumNavItemListener != null) {
                        premiumNavItemListener.onTap();
                    }
                    this.pressed = false;
                }
            }
        }
        // Returning true keeps the later events of the gesture coming to this view.
        return true;
    }
    public PremiumNavItemView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        if (attributeSet != null) {
            TypedArray obtainStyledAttributes = getContext().obtainStyledAttributes(attributeSet, AppResources.PremiumNavItemView);
            // Indices: 0 is the icon, 1 marginLeft, 2 the main text, and 3 and 4 the two sub-text
            // lines.
            this.iconRes = obtainStyledAttributes.getResourceId(0, 0);
            String string = obtainStyledAttributes.getString(2);
            if (string != null) {
                this.text = string;
            }
            String string2 = obtainStyledAttributes.getString(3);
            if (string2 != null) {
                this.subText.add(string2);
            }
            String string3 = obtainStyledAttributes.getString(4);
            if (string3 != null) {
                this.subText.add(string3);
            }
            this.marginLeft = obtainStyledAttributes.getDimensionPixelSize(1, 0);
            obtainStyledAttributes.recycle();
        }
    }
}
