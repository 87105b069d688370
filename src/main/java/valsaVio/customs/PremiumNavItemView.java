/*
 * Draws a navigation row with an icon, a title, subtext lines, a one-pixel divider along the top
 * and a ripple, all sized as fractions of the view's height. The constructor copies the XML
 * attributes into plain fields. onDraw turns those fields into drawing objects on the first sized
 * draw and again on each width change, and touches are handled only after that has happened. A
 * DOWN followed by an UP inside the row calls the listener's onClickStarted, and the callback
 * handed to the ripple calls onClickEnded.
 */
package valsaVio.customs;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.drawing.ColoredRect;
import app.drawing.FadeCircle;
import app.drawing.TextLabels;

import com.sytenia.glitter.live.wallpaper.R;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;

import app.resources.StyleableIds;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

public final class PremiumNavItemView extends View {
    private RectF clickArea;
    private ColoredRect divider;
    private FadeCircle ripple;
    private TextLabels textView, subTextView;
    private VectorDrawableCompat icon;
    private int cachedWidth;
    private int cachedHeight;
    private float iconWidth;
    /**
     * Icon height as a fraction of the view height: a 200 px row gives a 40 px high icon.
     */
    private float iconScale = 0.2f;

    /**
     * The title size is 0.14 of the height, so a 200 px row gives 28 px text.
     */
    private float textScale = 0.14f;

    /**
     * The subtext size is 0.12 of the height, so a 200 px row gives 24 px text.
     */
    private float subTextScale = 0.12f;
    /**
     * ready turns true on the first sized draw, when clickArea and ripple come into being. pressed
     * records a DOWN inside the row, so that a later UP counts as a click only after it.
     */
    private boolean ready, pressed;

    private ClickListener listener;

    /**
     * Pixel x of the icon's centre, read from the dimension attribute. The labels start at 1.25
     * times this value plus the icon width.
     */
    private int marginLeft;

    private String text = "";
    /**
     * setTexts reads and overwrites entries 0 and 1, so this list must already hold two entries,
     * either from both XML subtext attributes or from setSubText.
     */
    private ArrayList<String> subText = new ArrayList<>();
    private int iconRes;

    /**
     * These are color resource ids, not resolved colors, and they are passed to TextLabels as they
     * are.
     */
    private int textColor = R.color.navItemText, subTextColor = R.color.subNavItemText;

    @Override
    protected void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);

        // Everything is rebuilt only when the width changes. A change in height alone keeps the
        // old sizes, and values stored through the setters appear only after the next rebuild.
        if (cachedWidth != getWidth()) {
            cachedWidth = getWidth();
            cachedHeight = getHeight();

            Resources res = getContext().getResources();
            icon = VectorDrawableCompat.create(res, iconRes, null);

            // The icon keeps its aspect ratio. Example: a 200 px row with a 24x24 vector gives a
            // 40x40 icon; with marginLeft 48 its bounds run from 28 to 68 across and from 86 to
            // 126 down, centred at 53% of the height.
            float height = iconScale * cachedHeight;
            float width = height * icon.getIntrinsicWidth() / icon.getIntrinsicHeight();

            iconWidth = width;
            icon.setBounds((int) (marginLeft - width * 0.5f), (int) (cachedHeight * 0.53f - height * 0.5f),
                    (int) (marginLeft + width * 0.5f), (int) (cachedHeight * 0.53f + height * 0.5f));

            // The trailing mask makes the label use its default values for the flagged parameters
            Context c = getContext();
            // The title sits at half the height and the subtext at 74%. Both start at
            // marginLeft*1.25 + iconWidth, for example 60 + 40 = 100 px.
            textView = new TextLabels(c, CollectionsKt.arrayListOf(text), cachedHeight * textScale, textColor,
                    marginLeft * 1.25f + iconWidth, cachedHeight * 0.5f, 0.0f, false, false, 320, null);

            Context c1 = getContext();
            subTextView = new TextLabels(c1, subText, cachedHeight * subTextScale, subTextColor,
                    marginLeft * 1.25f + iconWidth, cachedHeight * 0.74f, 0.0f, false, false, 320, null);

            divider = new ColoredRect(getContext(), new RectF(0, 0, cachedWidth, 1), R.color.divider,
                    0.0f, 8, null);

            clickArea = new RectF(0, 0, cachedWidth, cachedHeight);

            // The ripple covers the whole row, with zero for both radius arguments.
            ripple = new FadeCircle(getContext(), clickArea, R.color.rippleNeutral, 0, 0);

            ready = true;
        }

        // At zero width cachedWidth stays 0, the block above never runs and the drawing objects
        // stay null, so drawing has to stop here.
        if (cachedWidth == 0) return;

        divider.drawRect(canvas);

        if (textView != null) textView.draw(canvas);

        if (subTextView != null) subTextView.draw(canvas);

        icon.draw(canvas);

        // A new end callback is created on every frame. Whenever the ripple invokes it, the
        // current listener's onClickEnded runs.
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
     * Both labels are rebuilt only when the title or either of the first two subtext entries
     * changes. Both arrays need at least two entries. Before the first draw cachedHeight is 0, so
     * the labels get size 0 until onDraw rebuilds them.
     */
    public final void setTexts(String mainText,
                                String[] theSubText) {
        Intrinsics.checkNotNullParameter(mainText, "mainText");
        Intrinsics.checkNotNullParameter(theSubText, "theSubText");
        if (!Intrinsics.areEqual(text, mainText) || !Intrinsics.areEqual(theSubText[0], subText.get(0)) || !Intrinsics.areEqual(theSubText[1], subText.get(1))) {
            text = mainText;
            textView = null;

            Context c = getContext();
            textView = new TextLabels(c, CollectionsKt.arrayListOf(text), cachedHeight * textScale,
                    textColor, marginLeft * 1.25f + iconWidth, cachedHeight * 0.5f, 0.0f, false, false, 320, null);

            // The existing list is overwritten in place, so a list obtained earlier from
            // getSubText also sees the new values.
            subText.set(0, theSubText[0]);
            subText.set(1, theSubText[1]);
            subTextView = null;

            Context c1 = getContext();
            subTextView = new TextLabels(c1, subText, cachedHeight * subTextScale,
                    subTextColor, marginLeft * 1.25f + iconWidth, cachedHeight * 0.74f, 0.0f, false, false, 320, null);

            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The method returns true for every event, so the view keeps receiving the rest of the
        // gesture, including the UP that completes a press.
        if (!ready) return true;

        if (event == null) return true;

        // Masking with 255 keeps only the action code: 0 is ACTION_DOWN and 1 is ACTION_UP. Any
        // other action leaves pressed unchanged.
        switch (event.getAction() & 255) {
            case 0 -> {
                if (clickArea.contains(event.getX(), event.getY())) pressed = true;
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

    public interface ClickListener {
        void onClickEnded();
        void onClickStarted();
    }

    public PremiumNavItemView(Context c, AttributeSet attrs) {
        // Layout inflation uses this two-argument form. Mask 4 sets defStyleAttr to 0 and keeps
        // attrs.
        this(c, attrs, 0, 4, null);
    }

    // Bits of mask: 2 drops attrs, 4 drops defStyleAttr
    public PremiumNavItemView(Context c, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker defaultArgsMarker) {
        this(c, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public PremiumNavItemView(Context c, AttributeSet attrs, int defStyleAttr) {
        super(c, attrs, defStyleAttr);
        Intrinsics.checkNotNullParameter(c, "c");
        if (attrs != null) {
            // Attribute indices are 0 for the icon resource, 1 for the left margin, 2 for the
            // title, and 3 and 4 for the two subtext lines. Any missing string keeps its default.
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, StyleableIds.premiumNavItemView);
            Intrinsics.checkNotNullExpressionValue(attributes, "obtainStyledAttributes(...)");

            iconRes = attributes.getResourceId(0, 0);
            String ta1 = attributes.getString(2);
            if (ta1 != null) text = ta1;
            ta1 = attributes.getString(3);
            if (ta1 != null) subText.add(ta1);
            ta1 = attributes.getString(4);
            if (ta1 != null) subText.add(ta1);
            marginLeft = attributes.getDimensionPixelSize(1, 0);

            // After recycle the TypedArray is returned for reuse and must not be read again.
            attributes.recycle();
        }
    }

    public final int getIconRes() { return this.iconRes; }
    public final int getMarginLeft() { return this.marginLeft; }
    public final ArrayList<String> getSubText() { return this.subText; }
    public final String getText() { return this.text; }
    /**
     * These setters only store values. onDraw reads them at its next rebuild, which happens on a
     * width change.
     */
    public final void setIconRes(int i) { this.iconRes = i; }
    public final void setMarginLeft(int i) { this.marginLeft = i; }
    public final void setSubText(ArrayList<String> subText) {
        Intrinsics.checkNotNullParameter(subText, "<set-?>");
        this.subText = subText;
    }
    public final void setText(String text) {
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        this.text = text;
    }

    /**
     * This is the Kotlin zero-argument function passed to ripple.draw. super(0) declares its
     * arity, and invoke returns Unit, as Function0 requires.
     */
    private final class RippleEndAction extends Lambda implements Function0 {
        @Override
        public Object invoke() {
            invokeUnit();

            return Unit.INSTANCE;
        }

        public void invokeUnit() {
            // The listener is read at the moment the callback runs, so a listener replaced during
            // the ripple is the one that receives onClickEnded.
            ClickListener currentListener = PremiumNavItemView.this.listener;
            if (currentListener != null) {
                currentListener.onClickEnded();
            }

        }

        RippleEndAction() {
            super(0);
        }
    }
}
