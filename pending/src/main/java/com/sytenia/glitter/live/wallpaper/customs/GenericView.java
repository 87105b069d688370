/*
 * Draws a custom button as a view: a rounded background with an optional drop shadow, one or more
 * lines of text, an optional vector icon beside the text, and a ripple that plays on state
 * changes. Layout happens inside onDraw whenever the view width changes; that pass turns the
 * fractional size attributes into pixel rectangles and builds the background, shadow, text and
 * icon drawables. Text and color changes are flagged by setters and applied on the next draw. A
 * touch that goes down and up inside the button calls the listener's onClickStarted. setStateOn
 * then starts the ripple, and when the ripple ends the button takes the active look and reports
 * the stored value through onClickEnded.
 */
package com.sytenia.glitter.live.wallpaper.customs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.sytenia.glitter.live.wallpaper.R;

import drawables.ButtonBackground;
import drawables.ButtonTextDrawable;
import drawables.RippleEffect;
import drawables.ShadowDrawable;

import java.util.ArrayList;
import java.util.Objects;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class GenericView extends View {
   /**
    * Color resource id pairs handed to ButtonBackground. Both passive entries hold the same id,
    * while the active pair holds two different ids.
    */
   private final int[] passiveColors;
   private final int[] activeColors;
   private ButtonBackground imgBack;
   private ShadowDrawable shadow;
   private ButtonTextDrawable textDrawable;
   private VectorDrawableCompat icon;
   /**
    * Pending text from setButtonText. updateText copies it into text on the next draw, and the
    * array is kept, so every later text-dirty draw compares against it again.
    */
   private String[] buttonText;
   /**
    * textDirty and colorDirty mark work deferred to onDraw. Each flag is cleared by the method
    * that consumes it.
    */
   private boolean textDirty;
   private boolean colorDirty;
   /**
    * A color resource id, not a packed color: applyColor resolves it through
    * ResourcesCompat.getColor for the icon tint.
    */
   private int color;
   /**
    * Value stored by setStateOn and reported to onClickEnded each time a ripple finishes.
    */
   private boolean stateValue;
   private boolean active;
   private int passiveColor;
   private int textColorPassive;
   private int textColorActive;
   private int markedText;
   private boolean useMarkedText;
   /**
    * sizeIcon is a fraction of the bounds height, while textSize and gap are fractions of the view
    * height; onDraw multiplies them out to pixels.
    */
   private float sizeIcon;
   private float iconHeight;
   private float iconWidth;
   private boolean showIcon;
   private int iconRes;
   private boolean useShadow;
   private boolean horizontalGradient;
   private float radius;
   private float textSize;
   private boolean noColorAnimation;
   private boolean alignLeft;
   private float lineOpening;
   private float gap;
   /**
    * bounds is the button area after the shadow inset. clickArea is a copy of the background
    * bounds used for hit tests and as the ripple origin.
    */
   private RectF bounds;
   private RectF clickArea;
   /**
    * Corner size in pixels, set to bounds height times radius and shared by the background and the
    * ripple.
    */
   private float backHeight;
   private int textColor;
   private ArrayList<String> text;
   private RippleEffect ripple;
   /**
    * Becomes true after the first layout pass. onTouchEvent ignores events until then, because
    * clickArea and ripple are still unset.
    */
   private boolean viewActivated;
   /**
    * Zero until the first layout; any change of width triggers a full rebuild in onDraw.
    */
   private int viewWidth;
   private int viewHeight;
   /**
    * Shadow values are fractions: shadowLength and shadowDistanceVertical scale with height, and
    * shadowDistanceHorizontal scales with width.
    */
   private float shadowLength;
   private float shadowDistanceVertical;
   private float shadowDistanceHorizontal;
   private float shadowTransparency;
   /**
    * Pixel margin before the icon. The fit logic can lower it, and the lowered value is stored in
    * this field.
    */
   private int leftMargin;
   private GenericView.ClickListener listener;
   /**
    * Set by a down event inside clickArea and cleared by an up event inside it.
    */
   private boolean pressed;

   public GenericView(Context c, AttributeSet set) {
      this(c, set, 0);
   }

   public GenericView(Context c, AttributeSet set, int defStyleAttr) {
      super(c, set, defStyleAttr);
      // Defaults used when no attribute overrides them; the color fields are resource ids.
      this.passiveColors = new int[]{R.color.passiveButtons, R.color.passiveButtons};
      this.activeColors = new int[]{R.color.brightButtons, R.color.darkButtons};
      this.passiveColor = R.color.passiveButtons;
      this.textColorPassive = R.color.passiveText;
      this.textColorActive = R.color.brightColor;
      this.markedText = R.color.markedText;
      this.sizeIcon = 1.0F;
      this.useShadow = true;
      this.text = new ArrayList<>();
      this.gap = 0.4F;
      this.shadowLength = 0.2F;
      this.shadowDistanceVertical = 0.05F;
      this.shadowDistanceHorizontal = 0.03F;
      this.shadowTransparency = 0.4F;
      this.textSize = 0.22F;
      // Attributes are read by index into the styleable array. Each read falls back to the value
      // assigned above, so an omitted attribute keeps its default.
      if (set != null) {
         TypedArray s = this.getContext().obtainStyledAttributes(set, R.styleable.GenericView);
         // Up to two text lines come from attributes and absent ones are skipped, so text may hold
         // zero, one or two entries.
         String txt1 = s.getString(19);
         if (txt1 != null) {
            this.text.add(txt1);
         }

         String txt2 = s.getString(20);
         if (txt2 != null) {
            this.text.add(txt2);
         }

         this.active = s.getBoolean(3, this.active);
         this.useMarkedText = s.getBoolean(21, this.useMarkedText);
         this.useShadow = s.getBoolean(22, this.useShadow);
         this.noColorAnimation = s.getBoolean(12, this.noColorAnimation);
         this.radius = s.getFloat(8, this.radius);
         this.textSize = s.getFloat(11, this.textSize);
         this.shadowLength = s.getFloat(16, this.shadowLength);
         this.shadowDistanceVertical = s.getFloat(15, this.shadowDistanceVertical);
         this.shadowDistanceHorizontal = s.getFloat(14, this.shadowDistanceHorizontal);
         this.shadowTransparency = s.getFloat(17, this.shadowTransparency);
         this.horizontalGradient = s.getBoolean(1, this.horizontalGradient);
         this.passiveColor = s.getResourceId(13, this.passiveColor);
         this.showIcon = s.getBoolean(18, this.showIcon);
         this.iconRes = s.getResourceId(5, this.iconRes);
         this.sizeIcon = s.getFloat(6, this.sizeIcon);
         this.lineOpening = s.getFloat(2, this.lineOpening);
         this.leftMargin = s.getDimensionPixelSize(7, this.leftMargin);
         this.textColorPassive = s.getResourceId(10, this.textColorPassive);
         this.textColorActive = s.getResourceId(9, this.textColorActive);
         this.alignLeft = s.getBoolean(4, this.alignLeft);
         this.gap = s.getFloat(0, this.gap);
         // The passive pair is filled from passiveColor only here. Without an attribute set, it
         // keeps the default passive color id.
         this.passiveColors[0] = this.passiveColor;
         this.passiveColors[1] = this.passiveColor;
         s.recycle();
      }

   }

   public final void setListener(GenericView.ClickListener listener) {
      this.listener = listener;
   }

   public final boolean getActive() {
      return this.active;
   }

   public final boolean getAlignLeft() {
      return this.alignLeft;
   }

   public final float getGap() {
      return this.gap;
   }

   public final boolean getHorizontalGradient() {
      return this.horizontalGradient;
   }

   public final int getIconRes() {
      return this.iconRes;
   }

   public final int getLeftMargin() {
      return this.leftMargin;
   }

   public final float getLineOpening() {
      return this.lineOpening;
   }

   public final int getMarkedText() {
      return this.markedText;
   }

   public final boolean getNoColorAnimation() {
      return this.noColorAnimation;
   }

   public final int getPassiveColor() {
      return this.passiveColor;
   }

   public final float getRadius() {
      return this.radius;
   }

   public final float getShadowDistanceHorizontal() {
      return this.shadowDistanceHorizontal;
   }

   public final float getShadowDistanceVertical() {
      return this.shadowDistanceVertical;
   }

   public final float getShadowLength() {
      return this.shadowLength;
   }

   public final float getShadowTransparency() {
      return this.shadowTransparency;
   }

   public final boolean getShowIcon() {
      return this.showIcon;
   }

   public final float getSizeIcon() {
      return this.sizeIcon;
   }

   /**
    * Returns the live list that updateText mutates in place.
    */
   public final ArrayList<String> getText() {
      return this.text;
   }

   public final int getTextColorActive() {
      return this.textColorActive;
   }

   public final int getTextColorPassive() {
      return this.textColorPassive;
   }

   public final float getTextSize() {
      return this.textSize;
   }

   public final boolean getUseMarkedText() {
      return this.useMarkedText;
   }

   public final boolean getUseShadow() {
      return this.useShadow;
   }

   public final boolean getViewActivated() {
      return this.viewActivated;
   }

   /**
    * ripple is assigned only in onDraw's layout pass, so this needs a view already drawn at a
    * nonzero width.
    */
   public final boolean isRippling() {
      return this.ripple.isRunning();
   }

   /**
    * Like the other plain setters, this stores the value without invalidating the view.
    * Layout-dependent values only take effect when onDraw next rebuilds after a width change.
    */
   public final void setActive(boolean active) {
      this.active = active;
   }

   public final void setAlignLeft(boolean alignLeft) {
      this.alignLeft = alignLeft;
   }

   public final void setGap(float gap) {
      this.gap = gap;
   }

   public final void setHorizontalGradient(boolean horizontalGradient) {
      this.horizontalGradient = horizontalGradient;
   }

   public final void setIconRes(int iconRes) {
      this.iconRes = iconRes;
   }

   public final void setLeftMargin(int leftMargin) {
      this.leftMargin = leftMargin;
   }

   public final void setLineOpening(float lineOpening) {
      this.lineOpening = lineOpening;
   }

   public final void setMarkedText(int markedText) {
      this.markedText = markedText;
   }

   public final void setNoColorAnimation(boolean noColorAnimation) {
      this.noColorAnimation = noColorAnimation;
   }

   public final void setPassiveColor(int passiveColor) {
      this.passiveColor = passiveColor;
   }

   public final void setRadius(float radius) {
      this.radius = radius;
   }

   public final void setShadowDistanceHorizontal(float shadowDistanceHorizontal) {
      this.shadowDistanceHorizontal = shadowDistanceHorizontal;
   }

   public final void setShadowDistanceVertical(float shadowDistanceVertical) {
      this.shadowDistanceVertical = shadowDistanceVertical;
   }

   public final void setShadowLength(float shadowLength) {
      this.shadowLength = shadowLength;
   }

   public final void setShadowTransparency(float shadowTransparency) {
      this.shadowTransparency = shadowTransparency;
   }

   public final void setShowIcon(boolean showIcon) {
      this.showIcon = showIcon;
   }

   public final void setSizeIcon(float sizeIcon) {
      this.sizeIcon = sizeIcon;
   }

   /**
    * Replaces the list reference; updateText then compares against and writes into the new list.
    */
   public final void setText(ArrayList<String> text) {
      this.text = text;
   }

   public final void setTextColorActive(int textColorActive) {
      this.textColorActive = textColorActive;
   }

   public final void setTextColorPassive(int textColorPassive) {
      this.textColorPassive = textColorPassive;
   }

   public final void setTextSize(float textSize) {
      this.textSize = textSize;
   }

   public final void setUseMarkedText(boolean useMarkedText) {
      this.useMarkedText = useMarkedText;
   }

   public final void setUseShadow(boolean useShadow) {
      this.useShadow = useShadow;
   }

   public final void setViewActivated(boolean viewActivated) {
      this.viewActivated = viewActivated;
   }

   /**
    * Unlike setColor, this schedules a redraw so the text rebuild happens promptly.
    */
   public final void setButtonText(String[] txt) {
      this.buttonText = txt;
      this.textDirty = true;
      this.invalidate();
   }

   /**
    * Only flags the change. The color is applied on the next draw, whenever something else
    * invalidates the view.
    */
   public final void setColor(int color) {
      this.color = color;
      this.colorDirty = true;
   }

   /**
    * Syncs text with buttonText and rebuilds the text drawable, plus icon placement, only when a
    * line actually changed. It is called only from onDraw after layout, so bounds, and icon when
    * showIcon is set, already exist.
    */
   private final void updateText() {
      String[] buttonText = this.buttonText;
      if (buttonText != null) {
         boolean unchanged;
         // A different line count replaces the whole list. An equal count is compared element by
         // element, and only differing lines are overwritten.
         if (buttonText.length != this.text.size()) {
            this.text.clear();
            CollectionsKt.addAll(this.text, buttonText);
            unchanged = false;
         } else {
            unchanged = true;
            int i = 0;
            for (String element : buttonText) {
               if (!Objects.equals(element, this.text.get(i))) {
                  this.text.set(i, element);
                  unchanged = false;
               }

               ++i;
            }
         }

         // When every line matches, the existing drawable and positions are kept.
         if (!unchanged) {
            this.textDrawable = null;
            // Active text uses textColorActive; otherwise markedText when useMarkedText is set,
            // else textColorPassive.
            int currentColor = this.active ? this.textColorActive : (this.useMarkedText ? this.markedText : this.textColorPassive);
            if (this.showIcon) {
               // the mask selects the constructor's default values for the trailing parameters
               this.textDrawable = new ButtonTextDrawable(this.getContext(), this.text, this.textSize * (float) this.viewHeight, currentColor, 0.0F, this.bounds.centerY(), 0.0F, false, false, 320, (DefaultConstructorMarker) null);
               float width = this.bounds.width();
               float textWidth = this.textDrawable.getSize()[0];
               // Needed width is both margins, the text, the gap and the icon. Example: width 160,
               // margin 20, text 100, view height 100 with gap 0.4 giving 40, icon 30: total 210,
               // overflow 50.
               float total = this.leftMargin * 2 + textWidth + this.viewHeight * this.gap + this.iconWidth;
               // shrink margin, text and icon when the content does not fit
               if (total > width) {
                  float overflow = total - width;
                  float halfMargin = this.leftMargin / 2.0F;
                  // Since 2 * halfMargin equals leftMargin, a small overflow is absorbed by the
                  // margin alone. For example, an overflow of 15 against margin 20 leaves a margin
                  // of 20 - 7 = 13.
                  if (overflow <= 2 * halfMargin) {
                     this.leftMargin = this.leftMargin - (int) (overflow / 2.0F);
                  } else {
                     int reducedMargin = (int) halfMargin;
                     float scale = width / (reducedMargin * 2 + textWidth + this.viewHeight * this.gap + this.iconWidth);
                     this.leftMargin = (int) (reducedMargin * scale);
                     this.textSize *= scale;
                     this.iconHeight *= scale;
                     this.gap *= scale;
                     // Width follows the icon's intrinsic aspect ratio. A 24x48 intrinsic icon at
                     // height 40 gets width 20.
                     this.iconWidth = this.iconHeight * this.icon.getIntrinsicWidth() / this.icon.getIntrinsicHeight();
                     this.textDrawable = new ButtonTextDrawable(this.getContext(), this.text, this.textSize * (float) this.viewHeight, currentColor, 0.0F, this.bounds.centerY(), 0.0F, false, false, 320, (DefaultConstructorMarker) null);
                  }
               }

               // Centers the icon, gap and text block, but never starts it left of bounds.left +
               // leftMargin. Example: centerX 100, half text 30, gap 40, icon 30 gives start 0;
               // with bounds.left 20 and margin 10, left becomes 30.
               if (!this.alignLeft) {
                  float halfTextWidth = this.textDrawable.getSize()[0] * 0.5F;
                  float start = this.bounds.centerX() - halfTextWidth - this.gap * this.viewHeight - this.iconWidth;
                  float left = Math.max(start, this.bounds.left + this.leftMargin);
                  this.icon.setBounds((int) left, (int) (this.bounds.centerY() - this.iconHeight * 0.5F), (int) (this.iconWidth + left), (int) (this.bounds.centerY() + this.iconHeight * 0.5F));
                  // When unclamped, textX works out to centerX minus half the text width.
                  float textX = left + this.gap * this.viewHeight + this.iconWidth;
                  ButtonTextDrawable.setCenter$default(this.textDrawable, textX, this.bounds.centerY(), 0.0F, 4, null);
               } else {
                  // Left alignment pins the icon at the margin and places the text after the icon
                  // and the gap.
                  this.icon.setBounds((int) this.bounds.left + this.leftMargin, (int) (this.bounds.centerY() - this.iconHeight * 0.5F), (int) this.bounds.left + this.leftMargin + (int) this.iconWidth, (int) (this.bounds.centerY() + this.iconHeight * 0.5F));
                  float textX = (int) this.bounds.left + this.leftMargin + this.iconWidth + this.gap * this.viewHeight;
                  ButtonTextDrawable.setCenter$default(this.textDrawable, textX, this.bounds.centerY(), 0.0F, 4, null);
               }
            } else {
               // bounds is only inset symmetrically and shifted vertically, so viewWidth * 0.5
               // equals the bounds.centerX() that onDraw uses.
               this.textDrawable = new ButtonTextDrawable(this.getContext(), this.text, this.textSize * (float) this.viewHeight, currentColor, this.viewWidth * 0.5F, this.bounds.centerY(), this.lineOpening, false, false, 384, (DefaultConstructorMarker) null);
            }
         }
      }

      // Cleared even when buttonText is null, so a stray flag does not trigger repeated work.
      this.textDirty = false;
   }

   /**
    * Pushes the color id from setColor to the text drawable and the icon tint. Either drawable may
    * still be null, and it is then skipped.
    */
   private final void applyColor() {
      this.colorDirty = false;
      ButtonTextDrawable textDrawable = this.textDrawable;
      if (textDrawable != null) {
         textDrawable.setTextColor(this.color);
      }

      VectorDrawableCompat icon = this.icon;
      if (icon != null) {
         icon.setTint(ResourcesCompat.getColor(this.getResources(), this.color, null));
      }

   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // The whole layout is rebuilt only when the width differs from the last pass; a height-only
      // change keeps the old rectangles. A zero width leaves viewWidth at zero, and nothing is
      // drawn.
      if (this.viewWidth != this.getWidth()) {
         this.viewWidth = this.getWidth();
         this.viewHeight = this.getHeight();
         this.bounds = new RectF(0.0F, 0.0F, (float) this.viewWidth, (float) this.viewHeight);
         if (this.useShadow) {
            // Example: a 200x100 view with shadowLength 0.2 insets 20 px on every side, because
            // both insets use the height, giving bounds (20,20,180,80).
            this.bounds.inset(this.shadowLength * this.bounds.height(), this.shadowLength * this.bounds.height());
            RectF shadowRect = new RectF(0.0F, 0.0F, (float) this.viewWidth, (float) this.viewHeight);
            // When the vertical distance exceeds the shadow length, the button moves up by the
            // full length and the shadow shrinks and moves down. Example: 0.3 against 0.2 at
            // height 100 gives a shift of 5, so the shadow spans 10 to 100.
            if (this.shadowDistanceVertical > this.shadowLength) {
               this.bounds.offset(0.0F, -this.shadowLength * this.viewHeight);
               float verticalShift = (this.shadowDistanceVertical - this.shadowLength) * this.viewHeight * 0.5F;
               shadowRect.top += verticalShift;
               shadowRect.bottom -= verticalShift;
               shadowRect.offset(0.0F, verticalShift);
            } else {
               // Otherwise only the button moves up; with 0.05 at height 100, bounds becomes
               // (20,15,180,75).
               this.bounds.offset(0.0F, -this.shadowDistanceVertical * this.viewHeight);
            }

            // Example: 0.03 at width 200 gives a shift of 3, so the shadow spans 6 to 200
            // horizontally.
            float horizontalShift = this.shadowDistanceHorizontal * this.viewWidth * 0.5F;
            shadowRect.left += horizontalShift;
            shadowRect.right -= horizontalShift;
            shadowRect.offset(horizontalShift, 0.0F);
            this.backHeight = this.bounds.height() * this.radius;
            this.imgBack = new ButtonBackground(this.getContext(), new RectF(this.bounds), this.activeColors, this.horizontalGradient, this.backHeight);
            // The shadow is built before the background's colors are set, so its path can be
            // handed to the background first.
            this.shadow = new ShadowDrawable(this, this.shadowTransparency, this.viewWidth, this.viewHeight);
            this.imgBack.setShadow(this.shadow.getPath());
            this.shadow.setRect(shadowRect);
            this.imgBack.getBounds().set(this.bounds);
            this.imgBack.setColors(this.active ? this.activeColors : this.passiveColors);
         } else {
            this.backHeight = this.bounds.height() * this.radius;
            // Without a shadow, the background gets the state-dependent color pair directly.
            this.imgBack = new ButtonBackground(this.getContext(), new RectF(this.bounds), this.active ? this.activeColors : this.passiveColors, this.horizontalGradient, this.backHeight);
         }

         this.textColor = this.active ? this.textColorActive : (this.useMarkedText ? this.markedText : this.textColorPassive);
         float width = this.bounds.width();
         if (this.showIcon) {
            // The icon is recreated from iconRes on every layout pass; its size comes from the
            // bounds height times sizeIcon.
            this.icon = VectorDrawableCompat.create(this.getContext().getResources(), this.iconRes, null);
            this.iconHeight = this.bounds.height() * this.sizeIcon;
            this.iconWidth = this.iconHeight * this.icon.getIntrinsicWidth() / this.icon.getIntrinsicHeight();
            // the mask selects the constructor's default values for the trailing parameters
            this.textDrawable = new ButtonTextDrawable(this.getContext(), this.text, this.textSize * (float) this.viewHeight, this.textColor, 0.0F, this.bounds.centerY(), 0.0F, false, false, 320, (DefaultConstructorMarker) null);
            float textWidth = this.textDrawable.getSize()[0];
            // Same fit rule as in updateText, applied with the freshly computed icon size.
            float total = this.leftMargin * 2 + textWidth + this.viewHeight * this.gap + this.iconWidth;
            // shrink margin, text and icon when the content does not fit
            if (total > width) {
               float overflow = total - width;
               float halfMargin = this.leftMargin / 2.0F;
               if (overflow <= 2 * halfMargin) {
                  this.leftMargin = this.leftMargin - (int) (overflow / 2.0F);
               } else {
                  int reducedMargin = (int) halfMargin;
                  float scale = width / (reducedMargin * 2 + textWidth + this.viewHeight * this.gap + this.iconWidth);
                  this.leftMargin = (int) (reducedMargin * scale);
                  this.textSize *= scale;
                  this.iconHeight *= scale;
                  this.gap *= scale;
               }
            }

            // Recomputed after any scaling so the icon keeps its aspect ratio. The text is then
            // rebuilt with the possibly reduced textSize.
            this.iconWidth = this.iconHeight * this.icon.getIntrinsicWidth() / this.icon.getIntrinsicHeight();
            this.textDrawable = new ButtonTextDrawable(this.getContext(), this.text, (float) this.viewHeight * this.textSize, this.textColor, 0.0F, this.bounds.centerY(), 0.0F, false, false, 320, (DefaultConstructorMarker) null);
            if (!this.alignLeft) {
               float halfTextWidth = this.textDrawable.getSize()[0] * 0.5F;
               float start = this.bounds.centerX() - halfTextWidth - this.gap * this.viewHeight - this.iconWidth;
               float left = Math.max(start, this.bounds.left + this.leftMargin);
               this.icon.setBounds((int) left, (int) (this.bounds.centerY() - this.iconHeight * 0.5F), (int) (this.iconWidth + left), (int) (this.bounds.centerY() + this.iconHeight * 0.5F));
               float textX = left + this.gap * this.viewHeight + this.iconWidth;
               ButtonTextDrawable.setCenter$default(this.textDrawable, textX, this.bounds.centerY(), 0.0F, 4, null);
            } else {
               this.icon.setBounds((int) this.bounds.left + this.leftMargin, (int) (this.bounds.centerY() - this.iconHeight * 0.5F), (int) this.bounds.left + this.leftMargin + (int) this.iconWidth, (int) (this.bounds.centerY() + this.iconHeight * 0.5F));
               float textX = (int) this.bounds.left + this.leftMargin + this.iconWidth + this.gap * this.viewHeight;
               ButtonTextDrawable.setCenter$default(this.textDrawable, textX, this.bounds.centerY(), 0.0F, 4, null);
            }
         } else {
            this.textDrawable = new ButtonTextDrawable(this.getContext(), this.text, (float) this.viewHeight * this.textSize, this.textColor, this.bounds.centerX(), this.bounds.centerY(), this.lineOpening, false, false, 384, (DefaultConstructorMarker) null);
         }

         // clickArea is copied, while the ripple receives the background's own bounds object.
         this.clickArea = new RectF(this.imgBack.getBounds());
         this.ripple = new RippleEffect(this.getContext(), this.imgBack.getBounds(), R.color.rippleNeutral, this.backHeight, this.backHeight);
         this.viewActivated = true;
      }

      // Draw order matters here: pending text is rebuilt before the pending color is applied, so
      // the color reaches the new text drawable instead of one that is about to be discarded.
      if (this.viewWidth != 0) {
         if (this.textDirty) {
            this.updateText();
         }

         if (this.colorDirty) {
            this.applyColor();
         }

         // The shadow is drawn only in the active state, beneath the background. Text, icon and
         // ripple follow on top.
         if (this.useShadow && this.active) {
            this.shadow.draw(canvas);
         }

         this.imgBack.draw(canvas);
         ButtonTextDrawable textDrawable = this.textDrawable;
         if (textDrawable != null) {
            textDrawable.draw(canvas);
         }

         if (this.showIcon) {
            this.icon.draw(canvas);
         }

         // When a ripple ends while the button is active, it switches to the active look unless
         // noColorAnimation is set. The listener is always told the value stored by setStateOn.
         this.ripple.draw(canvas, this, new Function0<Unit>() {
            public void onRippleEnd() {
               if (GenericView.this.getActive() && !GenericView.this.getNoColorAnimation()) {
                  GenericView.this.imgBack.setColors(GenericView.this.activeColors);
                  ButtonTextDrawable textDrawable = GenericView.this.textDrawable;
                  if (textDrawable != null) {
                     textDrawable.setTextColor(GenericView.this.getTextColorActive());
                  }

                  GenericView.this.setActive(true);
               }

               GenericView.ClickListener listener = GenericView.this.listener;
               if (listener != null) {
                  listener.onClickEnded(GenericView.this.stateValue);
               }

            }

            @Override
            public Unit invoke() {
               this.onRippleEnd();
               return Unit.INSTANCE;
            }
         });
      }
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      if (this.viewActivated && event != null) {
         // Only the masked action codes for down (0) and up (1) are handled; moves and cancels are
         // ignored.
         switch (event.getAction() & 255) {
         case 0:
            // A press is recorded only when no ripple is playing and the button is passive, or
            // when noColorAnimation lets an active button accept presses again.
            if (!this.ripple.isRunning() && (!this.active || this.noColorAnimation)) {
               if (this.clickArea.contains(event.getX(), event.getY())) {
                  this.pressed = true;
               }
            }
            break;
         case 1:
            if (this.pressed) {
               // onClickStarted fires only when the up event lands inside clickArea. An up event
               // outside leaves pressed unchanged.
               if (this.clickArea.contains(event.getX(), event.getY())) {
                  GenericView.ClickListener listener = this.listener;
                  if (listener != null) {
                     listener.onClickStarted();
                  }

                  this.pressed = false;
               }
            }
         }
      }

      // Every event is reported as consumed, including those that arrive before layout.
      return true;
   }

   /**
    * Switches to the passive look at once. The call does nothing when already passive unless
    * animate is set. With animate, a ripple starts from the centre, and when it ends onClickEnded
    * still reports the last stored stateValue. Needs a completed layout pass.
    */
   public final void setStateOff(boolean animate) {
      if (this.active || animate) {
         this.active = false;
         this.imgBack.setColors(this.passiveColors);
         ButtonTextDrawable textDrawable = this.textDrawable;
         if (textDrawable != null) {
            textDrawable.setTextColor(this.textColorPassive);
         }

         if (animate) {
            this.ripple.setOrigin(this.clickArea.centerX(), this.clickArea.centerY());
            this.ripple.start(true);
         }

         this.invalidate();
      }
   }

   /**
    * Ignored while already active unless noColorAnimation is set. It stores the value and starts
    * the ripple, and the active colors are applied only when that ripple ends. Needs a completed
    * layout pass.
    */
   public final void setStateOn(boolean value) {
      if (!this.active || this.noColorAnimation) {
         this.stateValue = value;
         this.active = true;
         this.ripple.setOrigin(this.clickArea.centerX(), this.clickArea.centerY());
         this.ripple.start(true);
         this.invalidate();
      }
   }

   /**
    * onClickStarted fires when a touch is released inside the button; onClickEnded fires at the
    * end of each ripple with the value from setStateOn.
    */
   public interface ClickListener {
      void onClickStarted();

      void onClickEnded(boolean state);
   }
}
