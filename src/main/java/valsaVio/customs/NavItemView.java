/*
 * A navigation row view with a vector icon centered on a left margin, a text label to its right,
 * and a FadeCircle ripple. It reports selection through SelectionListener. onDraw rebuilds the
 * icon, label, click area and ripple whenever the width changes, and setIconRes and setText zero
 * the width to force this. Touch handling is enabled only after that first layout. A release
 * inside the area after a press inside it calls onSelect, and the ripple, started by playRipple,
 * forwards its draw callback to onRippleEnd.
 */
package valsaVio.customs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.drawing.FadeCircle;
import app.drawing.TextLabels;

import com.sytenia.glitter.live.wallpaper.R;

import app.resources.StyleableIds;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.collections.CollectionsKt;

public final class NavItemView extends View {

    private TextLabels textDraw;
    private VectorDrawableCompat icon;

    private FadeCircle ripple;
    private RectF clickArea;
    private SelectionListener listener;

    /**
     * enabled becomes true only once onDraw has created clickArea and ripple.
     */
    private boolean enabled, pressed;
    /**
     * Fractions of the view height: the icon is height*iconSize tall and the text size is
     * height*textSize.
     */
    private float iconSize = 0.4f, textSize = 0.26f;
    private int width, height;

    private int iconRes, textColor = R.color.navItemText;
    private String text = "";
    /**
     * In pixels; it is the x coordinate of the icon's center, not its left edge.
     */
    private int marginLeft;

    /**
     * Unlike the other two views, this one loads the icon unconditionally, so iconRes must name a
     * vector drawable.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Icon, text, click area and ripple are rebuilt whenever the width changes
        if (this.width != getWidth()) {
            this.width = getWidth();
            this.height = getHeight();
            icon = VectorDrawableCompat.create(getContext().getResources(), iconRes, null);
            assert icon != null;
            float h = height * iconSize;
            // With a height of 100, an iconSize of 0.4 and a 24x24 intrinsic icon, h and w are
            // both 40. With a marginLeft of 60, the icon spans x 40 to 80 and y 30 to 70.
            float w = icon.getIntrinsicWidth() * h / icon.getIntrinsicHeight();
            // the icon is centered on marginLeft
            icon.setBounds((int) ((float) this.marginLeft - w * 0.5f), (int) ((float) this.height * 0.5f - h * 0.5f), (int) ((float) this.marginLeft + w * 0.5f), (int) ((float) this.height * 0.5f + h * 0.5f));
            // Text starts at 1.25*marginLeft plus the icon width; with the numbers above, that is
            // 75 + 40 = 115.
            this.textDraw = new TextLabels(getContext(), CollectionsKt.arrayListOf(text), height * textSize,
                    this.textColor, 1.25f * this.marginLeft + w, this.height * 0.5f, 0f, false, false, 320, null);
            clickArea = new RectF(0, 0, width, height);
            this.ripple = new FadeCircle(getContext(), clickArea, R.color.rippleNeutral, 0, 0);
            enabled = true;
        }
        // A first draw with a width of 0 skips layout, leaving textDraw, icon and ripple null, so
        // nothing is drawn.
        if (this.width == 0) return;
        textDraw.draw(canvas);
        icon.draw(canvas);
        ripple.draw(canvas, this, new Function0() {
            @Override
            public Object invoke() {
                SelectionListener l = listener;
                if (l != null) l.onRippleEnd();
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All events are consumed, so the view keeps receiving the gesture even before it is
        // enabled.
        if (!enabled || event == null) return true;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Unlike ImageButtonView, a press is accepted even while a ripple is active.
                if (clickArea.contains(event.getX(), event.getY()))
                    pressed = true;
                break;
            case MotionEvent.ACTION_UP:
                // pressed is cleared only by a release inside the area. A release outside leaves
                // it set, and there is no case for ACTION_CANCEL.
                if (pressed && clickArea.contains(event.getX(), event.getY())) {
                    SelectionListener l = listener;
                    if (l != null) l.onSelect();
                    pressed = false;
                }
        }
        return true;
    }

    /**
     * clickArea and ripple only exist after a layout with a nonzero width.
     */
    public final void playRipple() {
        ripple.setCenter(clickArea.centerX(), clickArea.centerY());
        ripple.setActive(true);
        invalidate();
    }

    public final boolean isRippling() {
        return ripple.isActive();
    }

    public final void setListener(SelectionListener l) {
        listener = l;
    }

    public final SelectionListener getListener() {
        return listener;
    }

    public interface SelectionListener {

        void onSelect();

        void onRippleEnd();
    }
    public final int getIconRes() {
        return this.iconRes;
    }

    public final int getMarginLeft() {
        return this.marginLeft;
    }

    public final String getText() {
        return this.text;
    }

    public final void setIconRes(int iconRes) {
        this.iconRes = iconRes;
        // Zeroing width makes the next onDraw reload the icon and lay everything out again.
        this.width = 0;
        invalidate();
    }

    /**
     * Only stores the value; the layout moves the next time the width changes.
     */
    public final void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public final void setText(String text) {
        this.text = text;
        this.width = 0;
        invalidate();
    }

    /**
     * Reads the icon at index 0, margin at 2, text at 3, text size at 4 and icon size at 1 of
     * StyleableIds.NavItemView. Missing values keep the field defaults, except marginLeft, which
     * falls back to 0.
     */
    public NavItemView(Context c, AttributeSet set, int defStyle) {
        super(c, set, defStyle);
        if (set != null) {
            TypedArray a = getContext().obtainStyledAttributes(set,
                    StyleableIds.NavItemView);
            iconRes = a.getResourceId(0,
                    0);
            String s = a.getString(3);
            if (s != null) text = s;
            textSize = a.getFloat(4, textSize);
            iconSize = a.getFloat(1, iconSize);
            marginLeft = a.getDimensionPixelSize(2, 0);
            a.recycle();
        }
    }

    public NavItemView(Context c, AttributeSet set) {
        this(c, set, 0);
    }

}
