/*
 * Draws a filled rounded button with one centred text label and a ripple, all sized from its
 * height. The constructor reads the colors, text, corner ratio and text size from XML. onDraw
 * builds the drawing objects on the first sized draw and on each width change, and only after that
 * are touches handled. A DOWN followed by an UP inside the button calls onClickStarted, a DOWN
 * during an active ripple is ignored, and the callback handed to the ripple calls onClickEnded.
 */
package valsaVio.customs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.drawing.ColoredRect;
import app.drawing.FadeCircle;
import app.drawing.TextLabels;

import com.sytenia.glitter.live.wallpaper.R;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.resources.StyleableIds;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

public final class SimpleTextButton extends View {
    /**
     * Corner radius as a fraction of the height, read from XML. It is 0 when the attribute is
     * absent.
     */
    private float radius;
    private ColoredRect mainBack;
    private TextLabels textView;

    private FadeCircle ripple;

    private int backColor = R.color.dialogsBack;
    private int textColor = R.color.dialogsText;
    private String text = "";
    /**
     * Text size as a fraction of the height: 0.34 in a 100 px button gives 34 px text.
     */
    private float textSize = 0.34F;

    private RectF clickArea;
    private int cachedWidth;
    private int cachedHeight;
    private float rippleRadius;
    /**
     * ready turns true once clickArea and ripple exist. pressed marks an accepted DOWN that a
     * later UP inside the button completes.
     */
    private boolean ready, pressed;
    private ClickListener listener;

    @Override
    protected void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);

        if (cachedWidth != getWidth()) {
            cachedWidth = getWidth();
            cachedHeight = getHeight();
            RectF rect = new RectF(0, 0, cachedWidth, cachedHeight);
            // This pixel radius is used both for the background corners and for the ripple. For
            // example, a height of 100 with radius 0.5 gives 50.
            rippleRadius = rect.height() * radius;

            Context c = getContext();
            mainBack = new ColoredRect(c, rect,  backColor, rippleRadius);
            clickArea = new RectF(0, 0, cachedWidth, cachedHeight);

            // The trailing mask makes the label use its default values for the flagged parameters
            Context c1 = getContext();
            textView = new TextLabels(c1, CollectionsKt.arrayListOf(text), cachedHeight * textSize, textColor,
                cachedWidth * 0.5f, cachedHeight * 0.5f, 0.0f, false, false, 448, null);

            // The ripple reuses the background's rectangle and passes the same radius for both of
            // its radius arguments.
            ripple = new FadeCircle(getContext(), mainBack.getRect(),  R.color.rippleNeutral, rippleRadius, rippleRadius);

            ready = true;
        }

        // At zero width no drawing objects were created, so drawing stops before mainBack is used.
        if (cachedWidth == 0) return;

        mainBack.drawRoundRect(canvas);

        if (textView != null) textView.draw(canvas);

        ripple.draw(canvas, this, new RippleEndAction());

    }

    public final void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public final ClickListener getListener() { return this.listener; }

    /**
     * This may only be called after the first sized draw, because clickArea and ripple are null
     * until then.
     */
    public final void startRipple() {

        ripple.setCenter(clickArea.centerX(), clickArea.centerY());

        ripple.setActive(true);

        invalidate();
    }

    /**
     * Valid only once ripple exists, that is, after the first sized draw.
     */
    public final boolean isRippling() { return ripple.isActive(); }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!ready) return true;

        if (event == null) return true;

        // Masking with 255 keeps only the action code: 0 is ACTION_DOWN and 1 is ACTION_UP.
        switch (event.getAction() & 255) {
            case 0 -> {
                // A DOWN while the ripple is still active is not recorded, so a new press cannot
                // begin until the previous ripple has finished.
                if (!ripple.isActive() && clickArea.contains(event.getX(), event.getY())) pressed = true;
            }
            case 1 -> {
                if (pressed && clickArea.contains(event.getX(), event.getY())) {
                    ClickListener listener1 = listener;
                    if (listener1 != null) listener1.onClickStarted();
                    pressed = false;
                }
            }
        }

        return true;
    }

    /**
     * The label is rebuilt only when the text actually differs. Before the first draw it gets zero
     * size and position, and onDraw replaces it on its first rebuild.
     */
    public final void setButtonText(String txt) {
        Intrinsics.checkNotNullParameter(txt, "txt");
        if (!Intrinsics.areEqual(text, txt)) {
            text = txt;
            textView = null;

            Context c = getContext();
            textView = new TextLabels(c, CollectionsKt.arrayListOf(text), cachedHeight * textSize,
                textColor, cachedWidth * 0.5f, cachedHeight * 0.5f, 0.0f, false, false, 448, null);

            invalidate();
        }
    }

    /**
     * Layout inflation uses this two-argument form. Mask 4 sets defStyleAttr to 0 and keeps attrs.
     */
    public SimpleTextButton(Context c, AttributeSet attrs) { this(c, attrs, 0, 4, null); }

    // Bits of mask: 2 drops attrs, 4 drops defStyleAttr
    public SimpleTextButton(Context c, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker defaultArgsMarker) {
        this(c, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public SimpleTextButton(Context c, AttributeSet attrs, int defStyleAttr) {
        super(c, attrs, defStyleAttr);
        Intrinsics.checkNotNullParameter(c, "c");
        if (attrs != null) {
            // Attribute indices are 0 for the background color resource, 1 for the corner ratio, 2
            // for the text, 3 for the text color resource and 4 for the text size. Each missing
            // value keeps the field's current default.
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, StyleableIds.simpleTextButton);
            Intrinsics.checkNotNullExpressionValue(attributes, "obtainStyledAttributes(...)");

            String buttonText = (attributes.getString(2));
            // Without the text attribute the button keeps the empty default and draws no text.
            if (buttonText != null) text = (buttonText);
            int colorVal = attributes.getResourceId(0, backColor);
            backColor = (colorVal);
            textColor = attributes.getResourceId(3, textColor);
            radius = (attributes.getFloat(1, 0));
            textSize = (attributes.getFloat(4, textSize));

            attributes.recycle();
        }
    }

    public interface ClickListener {
        void onClickStarted();
        void onClickEnded();
    }

    public final int getBackColor() { return this.backColor; }
    public final float getRadius() { return this.radius; }
    public final String getText() { return this.text; }
    public final int getTextColor() { return this.textColor; }
    public final float getTextSize() { return this.textSize; }
    /**
     * These setters only store values. onDraw uses them when it next rebuilds after a width
     * change.
     */
    public final void setBackColor(int backColor) { this.backColor = backColor; }
    public final void setRadius(float radius) { this.radius = radius; }
    public final void setText(String text) {
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        this.text = text;
    }
    public final void setTextColor(int textColor) { this.textColor = textColor; }
    public final void setTextSize(float textSize) { this.textSize = textSize; }

    /**
     * This is the Kotlin zero-argument function passed to ripple.draw. super(0) declares its
     * arity, and invoke returns Unit.
     */
    private final class RippleEndAction extends Lambda implements Function0 {
        @Override
        public Object invoke() {
            invokeUnit();

            return Unit.INSTANCE;
        }

        public void invokeUnit() {
            // The listener is read when the callback runs, not when the ripple starts.
            ClickListener currentListener = SimpleTextButton.this.listener;
            if (currentListener != null) {
                currentListener.onClickEnded();
            }

        }

        RippleEndAction() {
            super(0);
        }
    }
}
