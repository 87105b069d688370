/*
 * Draws a rounded, coloured button with one centred line of text and a ripple, and reports taps to
 * a ClickListener. The background, text and ripple are built in onDraw from the view's size on the
 * first draw and whenever the width changes. onTouchEvent ignores input until that first build has
 * set laidOut. A press that goes down and up inside the button, while no ripple runs, calls
 * onClickStarted. The ripple is started separately through startRipple, and its end action calls
 * onClickEnded.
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

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import styles.AppResources;

import drawing.ButtonTextDrawable;
import drawing.ColorBackground;
import drawing.RippleEffect;

import kotlin.collections.CollectionsKt;

public final class SimpleTextButton extends View {

    public interface ClickListener {
        void onClickStarted();
        void onClickEnded();
    }

    public SimpleTextButton(Context c, AttributeSet at) {
        this(c, at, 0);
    }

    /**
     * Reads the styled attributes: text from index 2, background and text colour resource ids from
     * 0 and 3, the corner factor from 1 (default 0, square corners) and the text size factor from
     * 4 (default 0.34 of the height); without an AttributeSet the field defaults stay.
     */
    public SimpleTextButton(Context c, AttributeSet at, int code) {
        super(c, at, code);
        if(at != null) {
            final TypedArray typedArray = this.getContext().obtainStyledAttributes(at, AppResources.SimpleTextButton);
            final String attrText = typedArray.getString(2);
            if(attrText != null) {
                this.text = attrText;
            }
            // A button declared in XML without the text attribute keeps the empty default and
            // draws nothing.
            Intrinsics.checkNotNull(this.text);
            this.backColor = typedArray.getResourceId(0, this.backColor);
            this.textColor = typedArray.getResourceId(3, this.textColor);
            this.radius = typedArray.getFloat(1, 0F);
            this.textSize = typedArray.getFloat(4, 0.34F);
            // Returns the TypedArray to its pool, so it must not be read after this line.
            typedArray.recycle();
        }
    }

    /**
     * Holds a colour resource id, not a colour value, as read through getResourceId; it is passed
     * on to ColorBackground when the parts are rebuilt.
     */
    private int backColor = R.color.sbBack;
    /**
     * Corner radius as a fraction of the view height, not in pixels; onDraw turns it into
     * cornerRadiusPx.
     */
    private float radius;

    // Handed to the ripple; reports the end of a click to the listener.
    protected final class RippleEndAction extends Lambda implements Function0 {
        @Override
        public Object invoke() {
            this.invoke_2();
            return Unit.INSTANCE;
        }

        public final void invoke_2() {
            ClickListener lst = clickListener;
            if(lst != null) {
                lst.onClickEnded();
            }
        }

        public RippleEndAction() {
            super(0);
        }

    }

    /**
     * Like the other plain setters here, this only stores the value, which reaches the drawing the
     * next time onDraw rebuilds the parts on a width change.
     */
    public final void setBackColor(int i)
    {
        backColor = i;
    }
    public final void setRadius(float r)
    {
        this.radius = r;
    }
    public final int getBackColor()
    {
        return backColor;
    }
    public final float getRadius() {return this.radius;}
    private ColorBackground mainBack;
    private int textColor = R.color.sbText;
    private RippleEffect ripple;
    private float cornerRadiusPx;
    private int lastWidth;
    private int viewHeight;
    private RectF clickArea;
    private ButtonTextDrawable textDrawable;
    private String text = "";
    /**
     * Text height as a fraction of the view height: 0.34 on a 120 px tall view gives 40.8 px.
     */
    private float textSize = 0.34F;
    /**
     * Set once the parts exist; touch handling needs clickArea and ripple to be built.
     */
    private boolean laidOut;
    /**
     * True from a press that landed inside the button until a release inside it.
     */
    private boolean tracking;

    public final void setText(String s) {
        this.text = s;
    }
    public final String getText() { return this.text; }
    public final void setTextColor(int i) {
        this.textColor = i;
    }
    public final int getTextColor() { return this.textColor; }
    public final void setTextSize(float f) {
        this.textSize = f;
    }
    public final float getTextSize() { return this.textSize; }
    private ClickListener clickListener;
    public final void setClickListener(ClickListener lst) {
        this.clickListener = lst;
    }

    /**
     * Must only be called after the first draw, since clickArea and ripple are created there; it
     * centres the ripple on the whole button and invalidates so the next ripple.draw sees it
     * active.
     */
    public final void startRipple() {
        RippleEffect rippleEffect = this.ripple;
        RectF rectF = this.clickArea;
        float centerX = rectF.centerX();
        RectF rectF2 = this.clickArea;
        rippleEffect.setCenter(centerX, rectF2.centerY());
        RippleEffect rippleEffect2 = this.ripple;
        rippleEffect2.setActive(true);
        this.invalidate();
    }

    public final boolean isRippling() {
        RippleEffect rippleEffect = this.ripple;
        return rippleEffect.isActive();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rebuild the drawing parts whenever the width changes.
        if(this.lastWidth != getWidth())
        {
            this.lastWidth = this.getWidth();
            this.viewHeight = this.getHeight();
            final RectF r = new RectF(0.0F, 0.0F, this.lastWidth, this.viewHeight);
            // For a 120 px tall view with radius 0.5 this gives 60 px, so the ends are fully
            // round; the same value shapes the ripple.
            this.cornerRadiusPx = r.height() * this.radius;
            Context c1 = this.getContext();
            mainBack = new ColorBackground(c1, r, this.backColor, this.cornerRadiusPx);
            this.clickArea = new RectF(0.0F, 0.0F, this.lastWidth, this.viewHeight);
            Context c = this.getContext();
            // The text is centred at half width and half height, with a size of height times
            // textSize.
            this.textDrawable = new ButtonTextDrawable(c, CollectionsKt.arrayListOf(this.text), (float)this.viewHeight * this.textSize, this.textColor, (float)this.lastWidth * 0.5F, (float)this.viewHeight * 0.5F, 0.0F, false, false, 448, null);
            Context c2 = this.getContext();
            // The ripple gets the background's rectangle and the same corner radius for both axes.
            ripple = new RippleEffect(c2, mainBack.getRect(), R.color.rippleNeutral, this.cornerRadiusPx, this.cornerRadiusPx);
            laidOut = true;
        }
        // A width of zero means no layout pass has given the view a size, so nothing has been
        // built and nothing is drawn.
        if(this.lastWidth != 0) {
            mainBack.drawRounded(canvas);
            if(this.textDrawable != null)
            {
                this.textDrawable.draw(canvas);
            }
            // The ripple is drawn last, so it lies over the background and text.
            ripple.draw(canvas, this, new RippleEndAction());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if( !this.laidOut)
        {
            return true;
        }
        if(ev != null) {
            // Masking with 255 drops the pointer index bits, as getActionMasked does.
            switch (ev.getAction() & 255) {
                case MotionEvent.ACTION_DOWN:
                    // A press is ignored while a ripple is still running, so a second tap cannot
                    // begin a click mid-animation.
                    if (!ripple.isActive() && clickArea.contains(ev.getX(), ev.getY()))
                    {
                        this.tracking = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if(tracking) {
                        // A release outside the button reports no click.
                        if(clickArea.contains(ev.getX(), ev.getY())) {
                            if(this.clickListener != null) {
                                this.clickListener.onClickStarted();
                            }
                            tracking = false;
                        }
                    }
                    break;
            }
        }
        // Always consumes the event, so the rest of each gesture is delivered here.
        return true;
    }

    /**
     * Unlike setText, this rebuilds the text drawable at once, using the sizes cached at the last
     * rebuild, and redraws; an equal string does nothing.
     */
    public final void setButtonText(String txt) {
        if (!Intrinsics.areEqual(text, txt)) {
            text = txt;
            textDrawable = null;
            Context c = this.getContext();
            textDrawable = new ButtonTextDrawable(c, CollectionsKt.arrayListOf(this.text), (float)this.viewHeight * this.textSize, this.textColor, (float)this.lastWidth * 0.5F, (float)this.viewHeight * 0.5F, 0F, false, false, 448, null);
            this.invalidate();
        }
    }

}
