/*
 * Draws a navigation row with a vector icon centred on marginLeft, one line of text to its right
 * and a ripple overlay. It reports a tap inside the row to a listener. The first onDraw after the
 * width changes sizes the icon from the view height, then builds the text drawable, click area and
 * ripple, and sets ready. setIconRes and setText set width to zero to force that rebuild. The
 * ripple's draw callback is forwarded to onRippleEnd.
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
import z1.RippleEffect;

public final class NavItemView extends View {
    private NavItemListener listener = null;
    private int width = 0;
    private int height = 0;
    private VectorDrawableCompat icon = null;
    private ButtonTextDrawable textDraw = null;
    private RectF clickArea = null;
    private RippleEffect ripple = null;
    private boolean ready = false;
    private boolean pressed = false;
    private int iconRes = 0;
    private int marginLeft = 0;
    private String text = "";
    /**
     * Fractions of the view height; the constructor can replace both from attributes.
     */
    private float iconSizeRatio = 0.4f;
    private float textSizeRatio = 0.26f;
    /**
     * Holds a colour resource id, not a resolved colour, and is passed on to ButtonTextDrawable as
     * is.
     */
    private int textColor = R.color.navItemText;

    public interface NavItemListener {
        void onTap();
        void onRippleEnd();
    }
    public final void setListener(NavItemListener navItemListener) {
        this.listener = navItemListener;
    }
    public NavItemView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }
    /**
     * ripple exists only after the first rebuild in onDraw; calling this or startRipple earlier
     * throws NullPointerException.
     */
    public final boolean isRippleActive() {
        RippleEffect rippleEffect = this.ripple;
        return rippleEffect.isActive();
    }
    public final int getIconRes() {
        return this.iconRes;
    }
    public final void setIconRes(int i) {
        this.iconRes = i;
        // Zeroing width makes the next onDraw rebuild even when the size is unchanged, and
        // invalidate schedules that draw.
        this.width = 0;
        invalidate();
    }
    public final int getMarginLeft() {
        return this.marginLeft;
    }
    public final void setMarginLeft(int i) {
        // Only stores the value; it affects layout at the next rebuild, which setIconRes or
        // setText can force.
        this.marginLeft = i;
    }
    public final String getText() {
        return this.text;
    }
    public final void setText(String str) {
        this.text = str;
        this.width = 0;
        invalidate();
    }
    public final void startRipple() {
        RippleEffect rippleEffect = this.ripple;
        RectF rectF = this.clickArea;
        float centerX = rectF.centerX();
        rippleEffect.setCenter(centerX, rectF.centerY());
        rippleEffect.setActive(true);
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layout is rebuilt whenever the width changes.
        if (this.width != getWidth()) {
            this.width = getWidth();
            this.height = getHeight();
            int i = this.height;
            // The icon is loaded on every rebuild, so iconRes must name a loadable vector; a null
            // from create makes requireNonNull throw.
            VectorDrawableCompat vectorDrawable = Objects.requireNonNull(VectorDrawableCompat.create(getContext().getResources(), this.iconRes, null));
            this.icon = vectorDrawable;
            // Example: height 100, ratio 0.4 and a 24x24 icon give f = 40 and iconWidth = 40; with
            // marginLeft 30 the bounds are 10,30 to 50,70.
            float f = ((float) this.height) * this.iconSizeRatio;
            float f2 = ((float) vectorDrawable.getIntrinsicWidth()) * f;
            int intrinsicHeight = this.icon.getIntrinsicHeight();
            float iconWidth = f2 / ((float) intrinsicHeight);
            Drawable drawable = this.icon;
            // The icon is centred horizontally on marginLeft.
            drawable.setBounds((int) (((float) this.marginLeft) - (iconWidth * 0.5f)), (int) ((((float) i) * 0.5f) - (f * 0.5f)), (int) (((float) this.marginLeft) + (iconWidth * 0.5f)), (int) ((((float) i) * 0.5f) + (f * 0.5f)));
            Context context = getContext();
            ArrayList<String> textLines = new ArrayList<>();
            textLines.add(this.text);
            float f3 = ((float) i) * this.textSizeRatio;
            int i2 = this.textColor;
            // The text starts at 1.25 times marginLeft plus the icon width. In the example that is
            // 37.5 + 40 = 77.5, leaving 0.25 times marginLeft plus half the icon width past the
            // icon's right edge.
            float f4 = ((float) this.marginLeft) * 1.25f;
            // 320 and null are the default-argument mask and marker of the constructor
            this.textDraw = new ButtonTextDrawable(context, textLines, f3, i2, f4 + iconWidth, ((float) i) * 0.5f, 0.0f, false, false, 320, null);
            this.clickArea = new RectF(0.0f, 0.0f, (float) this.width, (float) this.height);
            Context context2 = getContext();
            this.ripple = new RippleEffect(context2, this.clickArea, R.color.rippleNeutral, 0.0f, 0.0f);
            this.ready = true;
        }
        // Drawing order puts the text, then the icon, then the ripple on top.
        if (this.width != 0) {
            ButtonTextDrawable buttonTextDrawable = this.textDraw;
            buttonTextDrawable.draw(canvas);
            VectorDrawableCompat iconDrawable = this.icon;
            iconDrawable.draw(canvas);
            RippleEffect rippleEffect = this.ripple;
            rippleEffect.draw(canvas, this, () -> {
                NavItemListener navItemListener = this.listener;
                if (navItemListener != null) {
                    navItemListener.onRippleEnd();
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
            // Unlike ImageButtonView, a press begins whether or not a ripple is running.
            if (action == 0) {
                RectF rectF = this.clickArea;
                if (rectF.contains(motionEvent.getX(), motionEvent.getY())) {
                    this.pressed = true;
                }
            } else if (action == 1 && this.pressed) {
                RectF rectF2 = this.clickArea;
                if (rectF2.contains(motionEvent.getX(), motionEvent.getY())) {
                    NavItemListener navItemListener = this.listener;
                    if (navItemListener != null) {
                        navItemListener.onTap();
                    }
                    // The press is cleared once the tap has been reported.
                    this.pressed = false;
                }
            }
        }
        // Returning true keeps the later events of the gesture coming to this view.
        return true;
    }
    public NavItemView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        if (attributeSet != null) {
            TypedArray obtainStyledAttributes = getContext().obtainStyledAttributes(attributeSet, AppResources.NavItemView);
            this.iconRes = obtainStyledAttributes.getResourceId(0, 0);
            // Indices: 0 is the icon, 1 the icon ratio, 2 marginLeft, 3 the text and 4 the text
            // ratio. A missing text keeps the empty default.
            String string = obtainStyledAttributes.getString(3);
            if (string != null) {
                this.text = string;
            }
            this.textSizeRatio = obtainStyledAttributes.getFloat(4, this.textSizeRatio);
            this.iconSizeRatio = obtainStyledAttributes.getFloat(1, this.iconSizeRatio);
            this.marginLeft = obtainStyledAttributes.getDimensionPixelSize(2, 0);
            obtainStyledAttributes.recycle();
        }
    }
}
