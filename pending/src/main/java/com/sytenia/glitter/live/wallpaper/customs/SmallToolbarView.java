/*
 * Draws a toolbar strip with an optional coloured bar, bottom shadow and divider, a back icon at a
 * left margin with a label after it, and a ripple over the icon's enlarged touch area. Every part
 * is built from the view's size on the first draw and on each width change, and laidOut blocks
 * touch handling until then. A press that goes down and up inside the touch area starts the
 * ripple. When the ripple's end action runs, the ToolbarClickListener receives onClickEnded.
 */
package com.sytenia.glitter.live.wallpaper.customs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.sytenia.glitter.live.wallpaper.R;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import styles.AppResources;

import drawing.ButtonBackground;
import drawing.ColorBackground;
import drawing.RippleEffect;
import drawing.ButtonTextDrawable;

import kotlin.collections.CollectionsKt;

public final class SmallToolbarView extends View {

    private ColorBackground background;
    /**
     * Colour resource id; leaving it at the transparent default turns the bar off.
     */
    private int color = R.color.transparent;
    /**
     * Pixel offset of the back icon's left edge from the view's left side.
     */
    private int leftMargin;
    private String text = "";
    private ButtonTextDrawable textDraw;
    private RectF clickArea;
    private VectorDrawableCompat back;
    private RippleEffect ripple;
    private ToolbarClickListener clickListener;
    private boolean laidOut;
    /**
     * Recomputed from color at each rebuild, so this initial true is replaced before the first
     * draw reads it.
     */
    private boolean useBackground = true;

    private ColorBackground divider;
    private ButtonBackground shadow;

    private boolean useShadow;
    private boolean useDivider;
    private boolean tracking;

    public interface ToolbarClickListener {
        void onClickEnded();
    }

    public SmallToolbarView(Context c, AttributeSet at) {
        this(c, at, 0);
    }

    /**
     * Reads the label from index 2, the shadow and divider flags from 3 and 0 (both default off),
     * and the icon margin in pixels from 1; the bar colour is set only through setColor.
     */
    public SmallToolbarView(Context c, AttributeSet at, int code) {
        super(c, at, code);
        if(at != null) {
            final TypedArray typedArray = this.getContext().obtainStyledAttributes(at, AppResources.SmallToolbarView);
            String s = typedArray.getString(2);
            if (s != null) {
                text = s;
            }
            this.useShadow = typedArray.getBoolean(3, false);
            this.useDivider = typedArray.getBoolean(0, false);
            this.leftMargin = typedArray.getDimensionPixelSize(1, 0);
            typedArray.recycle();
        }
    }
    private int lastWidth;
    private int lastHeight;

    /**
     * Before the first draw only the string is stored, because the label's position depends on the
     * icon bounds and the height, which exist only after the rebuild; the arguments match onDraw
     * so the label keeps its place.
     */
    public final void setText(String s) {
        this.text = s;
        if(this.laidOut) {
            textDraw = new ButtonTextDrawable(this.getContext(), CollectionsKt.arrayListOf(text), 0.75F * (float)lastHeight * 0.5F, R.color.spaceBarText, (float)back.getBounds().right + (float)back.getBounds().width() * 0.7F, (float)lastHeight * 0.5F, 0F, false, true, 64, null);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rebuild the drawing parts whenever the width changes.
        if(lastWidth != this.getWidth()){
            lastWidth = this.getWidth();
            lastHeight = this.getHeight();
            // The choice is made here, so setColor must come before the first draw or a width
            // change to show.
            this.useBackground = this.color != R.color.transparent;
            // The bar takes the top 93 percent: at 100 px high it covers 0 to 93 and the shadow
            // fills 93 to 100.
            final float barHeight = (float)lastHeight * 0.93F;
            if(this.useBackground) {
                Context c = this.getContext();
                background = new ColorBackground(c, new RectF(0.0F, 0.0F, lastWidth, barHeight), this.color, 0.0F, 8, null);
            }
            if(useShadow) {
                Context c = this.getContext();
                int[] sb = new int[]{R.color.st1,R.color.st2,R.color.st3,R.color.st4};
                shadow = new ButtonBackground(c, new RectF(0.0F, barHeight, lastWidth, lastHeight), sb, false, 0.0F, 16, null);
            }
            if(useDivider) {
                Context c = this.getContext();
                // A 2 px strip at the very bottom, 98 to 100 at 100 px high; when the shadow is
                // on, it is drawn after the divider over the same rows.
                divider = new ColorBackground(c, new RectF(0.0F, (float)lastHeight - 2.0F, (float)lastWidth, (float)lastHeight), R.color.divider, 0.0F, 8, null);
            }
            VectorDrawableCompat dr1 = VectorDrawableCompat.create(getContext().getResources(), R.drawable.back, null);
            // Throws at once if the vector cannot be loaded, instead of failing later in draw.
            Intrinsics.checkNotNull(dr1);
            back = dr1;
            final float iconHeight = (float)lastHeight * 0.5F;
            // Keeps the icon's aspect ratio: at 100 px high the icon is 50 px tall, and a square
            // vector is also 50 px wide.
            final float iconWidth = iconHeight * (float)back.getIntrinsicWidth() / (float)back.getIntrinsicHeight();
            // Vertically centred, top 25 and bottom 75 at 100 px high, starting at leftMargin.
            back.setBounds((int) (leftMargin), (int) ((float)lastHeight * 0.5F - (iconHeight * 0.5F)), (int) ((float)leftMargin + iconWidth), (int) ((float)lastHeight * 0.5F + (iconHeight * 0.5F)));

            // Enlarge the touch area around the back icon.
            float min = back.getBounds().height() * 0.3F;
            clickArea = new RectF(back.getBounds().left, back.getBounds().top, back.getBounds().right, back.getBounds().bottom);
            // For a 50 px icon min is 15, so the area grows 30 px to each side and 15 px above and
            // below, giving top 10 and bottom 90.
            clickArea.left = clickArea.left - 2F * (float)min;
            clickArea.right = clickArea.right + 2F * (float)min;
            clickArea.top = clickArea.top - (float)min;
            clickArea.bottom = clickArea.bottom + (float)min;
            Context c = this.getContext();
            // The ripple covers only the touch area, with square corners.
            ripple = new RippleEffect(c, clickArea, R.color.rippleNeutral, 0.0F, 0.0F);
            Context c2 = this.getContext();
            // The label is 0.75 of half the height (37.5 px at 100 px), starts 0.7 icon widths
            // past the icon's right edge (35 px for a 50 px icon), and is centred vertically.
            textDraw = new ButtonTextDrawable(c2, CollectionsKt.arrayListOf(text), 0.75F * (float)lastHeight * 0.5F, R.color.spaceBarText, (float)back.getBounds().right + (float)back.getBounds().width() * 0.7F, (float)lastHeight * 0.5F, 0F, false, true, 64, null);
            this.laidOut = true;
        }
        if(this.lastWidth != 0) {
            // Parts are drawn back to front: bar, divider, shadow, label, icon, then the ripple on
            // top.
            if(useBackground) {
                background.draw(canvas);
            }
            if(this.useDivider) {
                this.divider.draw(canvas);
            }
            if(useShadow) {
                this.shadow.draw(canvas);
            }
            this.textDraw.draw(canvas);
            back.draw(canvas);
            ripple.draw(canvas, this, new ToolbarRippleEndAction());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if( !this.laidOut)
        {
            return true;
        }
        if(ev != null) {
            // Masking with 255 keeps only the action and drops the pointer index bits.
            switch (ev.getAction() & 255) {
                case MotionEvent.ACTION_DOWN:
                    // A press counts only when no ripple is running and it lands in the enlarged
                    // area around the icon.
                    if (!ripple.isActive() && this.clickArea.contains(ev.getX(), ev.getY())) {
                        this.tracking = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if(this.tracking) {
                        if(clickArea.contains(ev.getX(), ev.getY())) {
                            // This view starts the ripple itself at the centre of the area, and
                            // the listener hears of the click only through the ripple's end
                            // action.
                            ripple.setCenter(clickArea.centerX(), clickArea.centerY());
                            ripple.setActive(true);
                            tracking = false;
                            invalidate();
                        }
                    }
                    break;
            }
        }
        // Always consumes the event, so the rest of each gesture is delivered here.
        return true;
    }

    public final int getColor()
    {
        return this.color;
    }

    public final void setColor(int tone) {
        this.color = tone;
    }

    public final int getLeftMargin()
    {
        return this.leftMargin;
    }

    /**
     * Like setColor and the flag setters below, this only takes effect at the next rebuild in
     * onDraw.
     */
    public final void setLeftMargin(int lm) {
        this.leftMargin = lm;
    }

    public final String getText() {
        return this.text;
    }

    public final boolean getUseShadow()
    {
        return this.useShadow;
    }
    public final void setUseShadow(boolean v) {
        this.useShadow = v;
    }

    public final boolean getUseDivider()
    {
        return this.useDivider;
    }
    public final void setUseDivider(boolean v) {
        this.useDivider = v;
    }


    public final void setClickListener(ToolbarClickListener lst) {
        this.clickListener = lst;
    }

    /**
     * Must only be called after the first draw, since the ripple is created there.
     */
    public final boolean isRippling() {
        return ripple.isActive();
    }

    // Handed to the ripple; reports the end of a click to the listener.
    private final class ToolbarRippleEndAction extends Lambda implements Function0 {
        @Override
        public Object invoke() {
            this.invoke_2();
            return Unit.INSTANCE;
        }

        public final void invoke_2() {
            if(clickListener != null)
            {
                clickListener.onClickEnded();
            }
        }

        ToolbarRippleEndAction() {
            super(0);
        }
    }
}
