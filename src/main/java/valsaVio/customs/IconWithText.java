/*
 * A custom view that draws one line of text, optionally preceded by a vector icon and optionally
 * over a rounded gradient background. Its settings come from XML attributes in the constructor or
 * from setters. onDraw lays the icon, label and background out only when the view width differs
 * from the cached lastWidth, then draws them on each pass. setText clears lastWidth so the next
 * draw lays out again. The other setters only store a value, which is used the next time the width
 * changes.
 */
package valsaVio.customs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.drawing.GradientRect;
import app.drawing.TextLabels;

import com.sytenia.glitter.live.wallpaper.R;

import app.resources.StyleableIds;

import kotlin.collections.CollectionsKt;

public final class IconWithText extends View {

    /**
     * Both entries are the same resource; the pair is passed to GradientRect as its colors when
     * backPassive is true.
     */
    private final int[] passiveColors = {R.color.passiveButtons, R.color.passiveButtons};
    private final int[] activeColors = {R.color.brightButtons, R.color.darkButtons};

    private GradientRect imgBack;
    private VectorDrawableCompat icon;
    private TextLabels textDraw;

    private String text = "";

    /**
     * All three are fractions of the view height: for example, with a height of 100, the icon is
     * 100*sizeIcon tall, the text size is 100*textSize and the gap is 100*gap pixels.
     */
    private float sizeIcon = 1, textSize = 0.75f, gap = 0.4f;
    private boolean showBack, showIcon = true, alignLeft, backPassive = true;

    /**
     * Both are resource ids, not resolved colors; textColor is handed to TextLabels as an id.
     */
    private int iconRes, textColor = R.color.iconWithText;
    /**
     * In pixels, and only used when alignLeft is true.
     */
    private int leftMargin;

    /**
     * Attributes are read by index into StyleableIds.IconWithText, so the indices must follow that
     * array's order. With a null set the field initializers stand, which gives a textSize of 0.75
     * instead of the 0.26 used when attributes exist.
     */
    public IconWithText(Context c, AttributeSet set, int defStyle) {
        super(c, set, defStyle);
        if (set != null) {
            TypedArray a = getContext().obtainStyledAttributes(set, StyleableIds.IconWithText);
            iconRes = a.getResourceId(3, iconRes);
            textColor = a.getResourceId(7, textColor);
            sizeIcon = a.getFloat(4, 1);
            textSize = a.getFloat(8, 0.26f);
            showIcon = a.getBoolean(10, showIcon);
            showBack = a.getBoolean(9, showBack);
            alignLeft = a.getBoolean(2, alignLeft);
            backPassive = a.getBoolean(0, backPassive);
            gap = a.getFloat(1, 0.4f);
            leftMargin = a.getDimensionPixelSize(5, leftMargin);

            // A missing attribute keeps the empty string, so text from XML is never null.
            String s = a.getString(6);
            if (s != null) text = s;
            a.recycle();
        }
    }

    /**
     * Size of the last layout; both start at 0, so the first draw with a nonzero width lays out.
     */
    private int lastWidth, lastHeight;

    /**
     * Layout happens here rather than in onSizeChanged. Only a width change triggers it, so a
     * height change alone keeps the old layout.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Icon, text and background are laid out again whenever the width changes
        if (lastWidth != getWidth()) {
            lastWidth = getWidth();
            lastHeight = getHeight();

            if (showIcon) {
                // The drawable is loaded again on every layout, so a changed iconRes shows up once
                // the width changes.
                icon = VectorDrawableCompat.create(getContext().getResources(), iconRes, null);
                assert icon != null;
                // The icon keeps its aspect ratio: with a 24x24 intrinsic size, a height of 100
                // and a sizeIcon of 0.5, h is 50 and w is 50.
                float w = icon.getIntrinsicWidth() * (lastHeight * sizeIcon) / icon.getIntrinsicHeight();
                float h = lastHeight * sizeIcon;
                // The label starts at x 0; layoutText below moves it next to the icon.
                textDraw = new TextLabels(getContext(), CollectionsKt.arrayListOf(text), lastHeight * textSize, textColor, 0, lastHeight * 0.5f, 0f, false, false, 320, null);
                if (!alignLeft) {
                    // icon and text are centered together as one block
                    float allW = w + textDraw.getWidths()[0] + lastHeight * gap;
                    // With a width of 400, a height of 100, w of 50, a text width of 150 and a gap
                    // of 0.4, allW is 240 and offsetX is 120. The icon spans 80 to 130 and the
                    // text starts at 170.
                    float offsetX = allW * 0.5f;
                    icon.setBounds((int) (lastWidth * 0.5f - offsetX), (int) (lastHeight * 0.5f - h * 0.5f),
                            (int) (lastWidth * 0.5f - offsetX + w), (int) (lastHeight * 0.5f + h * 0.5f));
                    textDraw.layoutText(lastWidth * 0.5f - offsetX + w + lastHeight * gap, lastHeight * 0.5f, 0);
                } else {
                    // The icon starts at leftMargin, and the text follows after the icon width
                    // plus the gap.
                    icon.setBounds(leftMargin, (int) (lastHeight * 0.5f - h * 0.5f),
                            (int) w + leftMargin, (int) (lastHeight * 0.5f + h * 0.5f));
                    textDraw.layoutText(leftMargin + w + lastHeight * gap, lastHeight * 0.5f, 0);
                }
            } else
                textDraw = new TextLabels(getContext(), CollectionsKt.arrayListOf(text), lastHeight * textSize, textColor, lastWidth * 0.5f, lastHeight * 0.5f, 0f, false, false, 448, null);
            // The background covers the whole view.
            RectF area = new RectF(0, 0, lastWidth, lastHeight);

            // The background is built with or without the icon, for showBack.
            imgBack = new GradientRect(getContext(), area, backPassive ? passiveColors : activeColors, false, lastHeight * 0.3f);
        }
        // If the first draw sees a width of 0, no layout has run and textDraw and imgBack are
        // still null, so this return prevents drawing them.
        if (lastWidth == 0) return;
        // Paint order puts the background first and the icon last, on top of the text.
        if (showBack) imgBack.drawRoundRect(canvas);
        textDraw.draw(canvas);
        if (showIcon) icon.draw(canvas);
    }


    public IconWithText(Context c, AttributeSet set) {
        this(c, set, 0);
    }

    public final boolean getAlignLeft() {
        return this.alignLeft;
    }

    public final boolean getBackPassive() {
        return this.backPassive;
    }

    public final float getGap() {
        return this.gap;
    }

    public final int getIconRes() {
        return this.iconRes;
    }

    public final int getLeftMargin() {
        return this.leftMargin;
    }

    public final boolean getShowBack() {
        return this.showBack;
    }

    public final boolean getShowIcon() {
        return this.showIcon;
    }

    public final float getSizeIcon() {
        return this.sizeIcon;
    }

    public final String getText() {
        return this.text;
    }

    public final int getTextColor() {
        return this.textColor;
    }

    public final float getTextSize() {
        return this.textSize;
    }

    /**
     * This setter and the ones below it, except setText, neither invalidate nor clear lastWidth.
     */
    public final void setAlignLeft(boolean alignLeft) {
        this.alignLeft = alignLeft;
    }

    public final void setBackPassive(boolean backPassive) {
        this.backPassive = backPassive;
    }

    public final void setGap(float gap) {
        this.gap = gap;
    }

    public final void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public final void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public final void setShowBack(boolean showBack) {
        this.showBack = showBack;
    }

    public final void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public final void setSizeIcon(float sizeIcon) {
        this.sizeIcon = sizeIcon;
    }

    public final void setText(String text) {
        this.text = text;
        // A zero lastWidth makes the next onDraw lay the new text out again.
        lastWidth = 0;
        invalidate();
    }

    public final void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public final void setTextSize(float textSize) {
        this.textSize = textSize;
    }
}
