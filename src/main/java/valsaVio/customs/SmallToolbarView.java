/*
 * Draws a small toolbar with an optional colored background, a bottom shadow band or divider line,
 * a back arrow icon and a one-line label, and reports taps on the arrow through a ClickListener.
 * The constructor reads text, shadow, divider and left margin from XML attributes. onDraw builds
 * every drawing object whenever the width differs from the cached one, then paints them on each
 * frame. onTouchEvent arms a press on ACTION_DOWN and starts the ripple on an ACTION_UP inside the
 * enlarged click area. The listener is reached through the RippleCallback handed to the ripple
 * each time it is drawn.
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

import app.drawing.ColoredRect;
import app.drawing.FadeCircle;
import app.drawing.GradientRect;
import app.drawing.TextLabels;

import kotlin.jvm.functions.Function0;

import com.sytenia.glitter.live.wallpaper.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import java.util.Objects;

import app.resources.StyleableIds;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

public final class SmallToolbarView extends View {
    /**
     * Null until setBackListener is called; RippleCallback checks for null before calling onClick.
     */
    private ClickListener listener;
    public final void setBackListener(ClickListener listener) {
        this.listener = listener;
    }

    private boolean hasBackground = true;

    private String text = "";
    /**
     * This is a color resource id, not a color value, and onDraw compares it with
     * R.color.transparent to decide whether to build a background. The constructor never reads it
     * from XML.
     */
    private int color = R.color.transparent;
    private boolean useShadow;
    /**
     * Pixel offset of the back icon's left edge, read from the dimension attribute at index 1.
     */
    private int leftMargin;
    private boolean useDivider;

    /**
     * Set by the first geometry rebuild; until then onTouchEvent ignores events and setText skips
     * rebuilding the label, because back, clickArea and ripple are still null.
     */
    private boolean ready;
    /**
     * True between an ACTION_DOWN inside clickArea and the matching ACTION_UP.
     */
    private boolean pressed;

    /**
     * Size cached at the last rebuild; lastWidth doubles as the change detector for onDraw.
     */
    private int lastWidth, lastHeight;

    private ColoredRect mainBack, divider;
    private TextLabels textDraw;
    private GradientRect shadow;
    private RectF clickArea;
    private VectorDrawableCompat back;
    private FadeCircle ripple;

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float fullWidth, boxBottom, halfHeight, textSize;

        // Geometry is rebuilt only when the width changes. A height-only change keeps the old
        // layout, and the setters but setText do not trigger a rebuild, so new color, margin,
        // shadow or divider values appear only after the next width change.
        if (lastWidth != getWidth()) {
            lastWidth = getWidth();
            lastHeight = getHeight();
            hasBackground = color != R.color.transparent;

            if (hasBackground) {
                fullWidth = lastWidth;
                // The background fills the top 93% of the height, and the shadow goes in the band
                // below it.
                boxBottom = lastHeight * 0.93f;
                mainBack = new ColoredRect(getContext(), new RectF(0, 0, fullWidth, boxBottom), color, 0, 8, null);
            }
            if (useShadow) {
                shadow = new GradientRect(getContext(),
                        new RectF(0, lastHeight * 0.93f, lastWidth, lastHeight), new int[]{R.color.st1, R.color.st2, R.color.st3, R.color.st4}, false, 0, 16, null);
            }
            if (useDivider) {
                // The divider is a 2-pixel strip along the bottom edge.
                divider = new ColoredRect(getContext(), new RectF(0, lastHeight - 2f, lastWidth, lastHeight), R.color.divider, 0, 8, null);
            }

            back = Objects.requireNonNull(VectorDrawableCompat.create(getContext().getResources(), R.drawable.back, null));
            halfHeight = lastHeight * 0.5f;
            // The icon is scaled to half the view height, keeping its aspect ratio; for a 100 px
            // tall view and a 24x24 drawable this gives a 50x50 icon.
            fullWidth = (halfHeight * back.getIntrinsicWidth()) / back.getIntrinsicHeight();

            // Centered vertically: with height 100 the icon spans y 25 to 75, and x runs from
            // leftMargin to leftMargin plus 50.
            back.setBounds(
                    leftMargin,
                    (int) (lastHeight * 0.5f - halfHeight * 0.5f),
                    (int) (leftMargin + fullWidth),
                    (int) (lastHeight * 0.5f + halfHeight * 0.5f)
            );
            clickArea = new RectF(
                    back.getBounds().left,
                    back.getBounds().top,
                    back.getBounds().right,
                    back.getBounds().bottom
            );
            // Enlarge the touch target around the back icon
            fullWidth = clickArea.height() * .3f;
            // Padding is 30% of the icon height, doubled horizontally; a 50 px icon gives 15 px,
            // so the area grows by 30 px left and right and by 15 px up and down.
            clickArea.left -= fullWidth * 2f;
            clickArea.right += fullWidth * 2f;
            clickArea.top -= fullWidth;
            clickArea.bottom += fullWidth;

            // The ripple is bounded by the same enlarged area that accepts touches.
            ripple = new FadeCircle(getContext(), clickArea, R.color.rippleNeutral, 0f, 0f);
            // Label height is three eighths of the view height, 37.5 px for a 100 px view.
            textSize = halfHeight * 0.75f;

            // The label starts after the icon, with a gap of 70% of the icon width, and is
            // centered on the view's middle line.
            textDraw = new TextLabels(getContext(), CollectionsKt.arrayListOf(new String[]{text}),
                    textSize, R.color.spaceBarText,
                    back.getBounds().right + back.getBounds().width() * .7f, lastHeight * 0.5f,
                    0, false, true, 64, null);

            ready = true;
        }

        // Zero width means no geometry has been built yet, so nothing is drawn and the null
        // objects are left untouched.
        if (lastWidth == 0) return;
        // Layers are painted in the order background, divider, shadow, label, icon, ripple, so
        // later ones cover earlier ones.
        if (hasBackground) Objects.requireNonNull(mainBack).drawRect(canvas);
        if (useDivider) Objects.requireNonNull(divider).drawRect(canvas);
        if (useShadow) Objects.requireNonNull(shadow).drawRect(canvas);

        textDraw.draw(canvas);

        back.draw(canvas);
        // A fresh callback is passed on every frame; it only forwards to the current listener, so
        // a replaced listener takes effect without a rebuild.
        ripple.draw(canvas, this, new RippleCallback());
    }

    // Callback handed to the ripple; notifies the click listener.
    private final class RippleCallback extends Lambda implements Function0 {
        public RippleCallback() {
            super(0);
        }

        @Override public Object invoke() {
            invokeListener();
            return Unit.INSTANCE;
        }

        /**
         * Reads the listener at call time, so a listener set after the tap began still receives
         * the click.
         */
        public final void invokeListener() {
            ClickListener listener = SmallToolbarView.this.listener;

            if (listener != null) {
                listener.onClick();
            }
        }
    }

    /**
     * Returns true for every event so the view keeps receiving the gesture; ACTION_UP only arrives
     * if ACTION_DOWN was consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the first rebuild clickArea and ripple are null, hence the ready check.
        if (ready && event != null) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    // A press is armed only while no ripple is running, so taps during the
                    // animation are ignored.
                    if (!ripple.isActive() && clickArea.contains(event.getX(), event.getY())) {
                        pressed = true;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // The release must also land inside the area, and the ripple starts at the
                    // area's center rather than at the touch point.
                    if (pressed && clickArea.contains(event.getX(), event.getY())) {
                        ripple.setCenter(clickArea.centerX(), clickArea.centerY());
                        ripple.setActive(true);
                        pressed = false;

                        // Redraw so the now active ripple gets drawn.
                        invalidate();
                    }
                }
            }
        }

        return true;
    }

    public SmallToolbarView(Context c, AttributeSet s) {
        // Delegates with mask 4, which keeps the attribute set and forces the style to 0.
        this(c, s, 0, 4, (DefaultConstructorMarker) null);
    }

    public SmallToolbarView(Context c, AttributeSet s, int d) {
        super(c, s, d);
        if (s != null) {
            // Attributes are read by index from StyleableIds.viewStyle: 2 is the text, 3 the
            // shadow flag, 0 the divider flag and 1 the left margin in pixels.
            TypedArray a = this.getContext().obtainStyledAttributes(s, StyleableIds.viewStyle);
            String middleText = a.getString(2);
            // A missing text attribute keeps the empty default.
            if (middleText != null) {
                this.text = middleText;
            }
            useShadow = a.getBoolean(3, false);
            useDivider = a.getBoolean(0, false);
            leftMargin = a.getDimensionPixelSize(1, 0);
            // After recycling, the TypedArray must not be read again.
            a.recycle();
        }
    }

    // Default-arguments constructor: bit 2 of the mask drops the attribute set, bit 4 the style.
    public SmallToolbarView(Context context, AttributeSet attrs, int defStyle, int mask, DefaultConstructorMarker marker) {
        // Example: mask 4 gives (4 & 2) = 0, so attrs pass through, and (4 & 4) != 0, so defStyle
        // becomes 0.
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyle);
    }

    public final int getColor() {
        return this.color;
    }

    public final int getLeftMargin() {
        return this.leftMargin;
    }

    public final String getText() {
        return this.text;
    }

    public final boolean getUseDivider() {
        return this.useDivider;
    }

    public final boolean getUseShadow() {
        return this.useShadow;
    }

    /**
     * Takes effect at the next width change, when onDraw rebuilds the background.
     */
    public final void setColor(int color) {
        this.color = color;
    }

    /**
     * Applied at the next width change; the click area and the label position move with it.
     */
    public final void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public final void setText(String text) {
        this.text = text;
        // Before the first layout the text is only stored and picked up by onDraw's rebuild.
        // Afterwards the label is rebuilt here with the same size and position formulas as onDraw.
        if (ready) {
            textDraw = new TextLabels(getContext(), CollectionsKt.arrayListOf(new String[]{text}),
                    lastHeight * 0.5f * 0.75f, R.color.spaceBarText,
                    back.getBounds().right + back.getBounds().width() * .7f, lastHeight * 0.5f,
                    0, false, true, 64, null);
        }
        invalidate();
    }

    public final void setUseDivider(boolean useDivider) {
        this.useDivider = useDivider;
    }

    public final void setUseShadow(boolean useShadow) {
        this.useShadow = useShadow;
    }

    public interface ClickListener {
        void onClick();
    }

}
