/*
 * A custom Android toggle button that draws a rounded gradient background, an optional drop
 * shadow, a text label, an optional vector icon and a ripple. The constructor reads XML attributes
 * into fields. onDraw builds all geometry and drawing objects whenever the view width differs from
 * the stored width, then draws them. onTouchEvent tracks a press and reports a release inside the
 * button through onClickStarted; setStateOn and setStateOff change the state and start the ripple.
 * When the ripple finishes, the draw callback applies the active colors and reports onClickEnded.
 * Text and color changes set dirty flags that the next onDraw applies.
 */
package valsaVio.customs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.sytenia.glitter.live.wallpaper.R;

import app.drawing.FadeCircle;
import app.drawing.GlowRenderer;
import app.drawing.GradientRect;
import app.drawing.TextLabels;

import app.resources.StyleableIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public final class GenericView extends View{

   /**
    * Receives onClickStarted on a release inside the button and onClickEnded when a ripple
    * finishes; it may be null, and every call site checks for that.
    */
   private ClickListener clickListener;
   /**
    * Created during the first layout pass in onDraw; isRippling, onTouchEvent and the state
    * setters use it, so they depend on that pass having run.
    */
   private FadeCircle ripple;
   private GradientRect imageBack;
   private GlowRenderer shadow;
   private VectorDrawableCompat icon;
   private RectF bounds;
   private RectF clickArea;
   private TextLabels label;

   /**
    * Label lines currently shown; the constructor fills it with up to two XML strings, and
    * updateText syncs it with buttonTexts.
    */
   private ArrayList<String> text=new ArrayList<>();
   /**
    * Latest array handed to setButtonText, compared against text at the next draw.
    */
   private String[] buttonTexts;
   private boolean textDirty;

   /**
    * Color resource id stored by setColor; applyColor passes it to the label and resolves it
    * through ResourcesCompat to tint the icon.
    */
   private int pendingColor;
   private boolean colorDirty;

   /**
    * Both gradient stops are the same color, so the passive background looks solid; the
    * constructor overwrites both with passiveColor.
    */
   private final int[] passiveColors = {R.color.passiveButtons,R.color.passiveButtons};
   private final int[] activeColors  = {R.color.brightButtons,R.color.darkButtons};

   //INPUTS via XML
   private int passiveColor;
   private int iconRes;
   /**
    * Fractions of the view or button height, e.g. text height is viewHeight*textSize, and the
    * corner radius is bounds height times radius; leftMargin alone is in pixels.
    */
   private float shadowLength;
   private float shadowDistanceVertical;
   private float shadowDistanceHorizontal;
   private float shadowTransparency;
   private float textSize;
   private float sizeIcon;
   private float radius;
   private float lineOpening;
   private float gap;
   private int leftMargin;
   private boolean alignLeft;
   private boolean horizontalGradient;
   private boolean showIcon;
   private boolean active;
   private boolean useShadow;
   private boolean noColorAnimation;
   private boolean useMarkedText;
   private int textColorPassive;
   private int textColorActive;
   private int markedText;


   /**
    * Size at the last rebuild; a change of width triggers a full rebuild in onDraw, and a width of
    * zero means nothing is drawn yet.
    */
   private int viewHeight;
   private int viewWidth;
   private float iconWidth;
   private float iconHeight;
   private float cornerRadiusPx;
   /**
    * Set on a down event inside clickArea and cleared only by an up event inside it.
    */
   private boolean pressed;
   /**
    * Becomes true after the first rebuild; touches are ignored until then because clickArea and
    * ripple are still null.
    */
   private boolean viewActivated;
   /**
    * The withAnimation value from the last setStateOn call, later passed to onClickEnded.
    */
   private boolean stateOn;

   private int textColor;

   public interface ClickListener {
      void onClickStarted();
      void onClickEnded(boolean shownActive);

   }




   public GenericView(@NonNull Context c,@Nullable AttributeSet attrs){
      this(c, attrs, 0);
   }
   /**
    * Assigns defaults first, then reads each XML attribute with the current field as its fallback,
    * so a missing attribute keeps the default; radius, lineOpening, iconRes, leftMargin, showIcon
    * and alignLeft fall back to zero or false.
    */
   public GenericView(@NonNull Context c,@Nullable AttributeSet attrs, int defStyleAttr){
      super(c, attrs, defStyleAttr);

      //Input sizes------------------------------------------------------
      passiveColor=R.color.passiveButtons;
      shadowLength=0.2f;
      shadowDistanceVertical=0.05f;
      shadowDistanceHorizontal =0.03f;
      shadowTransparency=0.4f;
      horizontalGradient = false;
      textSize =0.22f;
      gap=0.4f;
      sizeIcon=1f;
      active=false;
      useShadow=true;
      noColorAnimation=false;
      useMarkedText=false;
      textColorPassive = R.color.dialogsText;
      textColorActive =R.color.brightColor;
      markedText =R.color.markedText;

      passiveColors[0]=passiveColor;
      passiveColors[1]=passiveColor;

      if(attrs!=null) {
         TypedArray attributes =getContext().obtainStyledAttributes(attrs,StyleableIds.resourceIdGroup64);

         // Null strings are skipped, so text holds zero, one or two lines.
         String txt= attributes.getString(19);
         if(txt!=null)text.add(txt);
         txt=attributes.getString(20);
         if(txt!=null)text.add(txt);
         active=attributes.getBoolean(3,active);
         useMarkedText=attributes.getBoolean(21,useMarkedText);
         useShadow=attributes.getBoolean(22, useShadow);
         noColorAnimation =attributes.getBoolean(12, noColorAnimation);

         radius=attributes.getFloat(8, radius);
         textSize=attributes.getFloat(11,textSize);
         shadowLength=attributes.getFloat(16, shadowLength);
         shadowDistanceVertical=attributes.getFloat(15, shadowDistanceVertical);
         shadowDistanceHorizontal =attributes.getFloat(14, shadowDistanceHorizontal);
         shadowTransparency=attributes.getFloat(17, shadowTransparency);
         horizontalGradient =attributes.getBoolean(1, horizontalGradient);
         passiveColor=attributes.getResourceId(13, passiveColor);
         showIcon=attributes.getBoolean(18, showIcon);
         iconRes=attributes.getResourceId(5, iconRes);
         sizeIcon=attributes.getFloat(6, sizeIcon);
         lineOpening=attributes.getFloat(2, lineOpening);
         leftMargin=attributes.getDimensionPixelSize(7, leftMargin);
         textColorPassive =attributes.getResourceId(10, textColorPassive);
         textColorActive =attributes.getResourceId(9, textColorActive);
         alignLeft=attributes.getBoolean(4, alignLeft);
         gap=attributes.getFloat(0, gap);

         // Repeated after the XML read because the attribute may have replaced passiveColor.
         passiveColors[0]=passiveColor;
         passiveColors[1]=passiveColor;
         attributes.recycle();
      }
   }

   /**
    * Updates text objects after text change.
    * I.e.: New text, marked text state, active text state
    */
   private void updateText(){
      if(buttonTexts ==null){textDirty=false;return;}
      // A length change replaces the whole list; equal lengths are patched in place one entry at a
      // time.
      if(buttonTexts.length!=text.size()) {
         text.clear();
         Collections.addAll(text,buttonTexts);
      }else {
         int index=0;
         boolean unchanged=true;
         for (String newText:buttonTexts){
            if(!Objects.equals(newText,text.get(index))){
               text.set(index,newText);
               unchanged=false;
            }
            index++;
         }
         if(unchanged){textDirty=false;return;}
      }

      label=null;
      final int textColor;
      // Active text color wins over the marked color, which wins over the passive one.
      if(active){
         textColor= textColorActive;
      }else if(useMarkedText) {
         textColor = markedText;
      }else{
         textColor= textColorPassive;
      }

      if(showIcon) {
         label = new TextLabels(getContext(), text, viewHeight * textSize, textColor, 0, bounds.centerY(),0,false,false,320,null);
         float freeSpace=bounds.width();
         // Example: text 200, margins 2*40, gap 20 and icon 40 need 340 px against 300 free; diff
         // 40 is at most the margin, so leftMargin becomes 40-20=20 and the total is exactly 300.
         float requiredSpace=label.getWidths()[0]+2*leftMargin+viewHeight*gap+iconWidth;
         // Shrink the margin, or scale margin, text, icon and gap down, when they don't fit
         if(requiredSpace>freeSpace){
            float diff=requiredSpace-freeSpace;
            if(diff<=leftMargin){
               leftMargin=leftMargin-(int)(diff/2f);
            }else {
               // Example: margin 40, text 260, gap 20, icon 40 give diff 100; scaling =
               // 300/(40+260+20+40) ≈ 0.833, so leftMargin becomes (int)(0.833*20)=16. The scaled
               // textSize, iconHeight and gap are written back to their fields, so later rebuilds
               // start from them.
               float scaling=freeSpace/(2f*(int)(leftMargin/2f)+label.getWidths()[0]+viewHeight*gap+iconWidth);

               leftMargin=(int)(scaling*((int)(leftMargin/2f)));
               textSize *=scaling;
               iconHeight *= scaling;
               gap*=scaling;
               iconWidth= iconHeight *icon.getIntrinsicWidth()/(float)icon.getIntrinsicHeight();

               label = new TextLabels(getContext(), text, viewHeight * textSize, textColor, 0, bounds.centerY(),0,false,false,320,null);
            }
         }

         if(!alignLeft) {
            float w = label.getWidths()[0];
            // Centers the text and puts the gap and icon to its left; e.g. centerX 150, text 100,
            // gap 20, icon 40 give left = 150-50-20-40 = 40, then the result is clamped so the
            // icon keeps at least leftMargin from the left edge.
            float left = bounds.centerX() - w * 0.5f - viewHeight * gap - iconWidth;
            left = Math.max(left, bounds.left + leftMargin);
            icon.setBounds((int) left, (int) (bounds.centerY() - iconHeight * 0.5f), (int) (iconWidth + left), (int) (bounds.centerY() + iconHeight * 0.5f));
            label.layoutText(left + viewHeight * gap + iconWidth, bounds.centerY(), 0);
         }else{
            int left=(int) bounds.left+leftMargin;
            icon.setBounds(left, (int) (bounds.centerY() - iconHeight * 0.5f), left + (int) iconWidth, (int) (bounds.centerY() + iconHeight * 0.5f));
            label.layoutText((int)bounds.left+leftMargin+iconWidth+viewHeight * gap, bounds.centerY(), 0);
         }
      }else {
         // Without an icon the lines are centered horizontally on the view and spaced using
         // lineOpening.
         label =new TextLabels(getContext(), text, viewHeight *textSize,textColor, viewWidth*0.5f, bounds.centerY(),lineOpening,false,false,384,null);
      }
      textDirty=false;
   }

   /**
    * Clears the flag first; both targets are optional because neither exists before the first
    * rebuild.
    */
   private void applyColor() {
      colorDirty = false;
      if (label != null) label.setColor(pendingColor);
      if (icon != null)
         icon.setTint(ResourcesCompat.getColor(getResources(), pendingColor, null));
   }

   public void setClickListener(ClickListener callback){
      clickListener=callback;
   }
   /**
    * Sets the same field as setClickListener.
    */
   public final void setListener(ClickListener listener) {
      this.clickListener = listener;
   }
   public ClickListener getClickListener(){
      return clickListener;
   }
   public boolean isRippling(){
      return ripple.isActive();
   }

   @Override
   protected void onDraw(Canvas canvas){
      super.onDraw(canvas);

      // The first draw with a nonzero width, and any later width change, rebuilds everything
      // below.
      if(viewWidth!=getWidth()){
         //initialize Panel-----------------------------------------------------
         viewWidth=getWidth();
         viewHeight =getHeight();

         bounds=new RectF(0,0, viewWidth, viewHeight);

         if(useShadow){
            // Example: height 100 and shadowLength 0.2 inset 20 px on every side, leaving room for
            // the shadow around the button.
            bounds.inset(shadowLength *bounds.height(),shadowLength *bounds.height());

            RectF shadowRect = new RectF(0, 0, viewWidth, viewHeight);

            // When the vertical shadow offset exceeds the inset, the button is lifted by the full
            // inset, to the top edge, and the shadow rectangle is shrunk vertically and pushed
            // down by the excess; otherwise the button is only lifted by the offset, e.g. 0.05*100
            // = 5 px.
            if (shadowDistanceVertical >shadowLength){
               bounds.offset(0, -shadowLength * viewHeight);
               float diff=(shadowDistanceVertical -shadowLength)*viewHeight*0.5f;
               shadowRect.top+=diff;
               shadowRect.bottom-=diff;
               shadowRect.offset(0,diff);
            }else {
               bounds.offset(0, -shadowDistanceVertical * viewHeight);
            }
            // Narrows the shadow rectangle by half the horizontal distance on each side and shifts
            // it right by the same amount.
            float diff=shadowDistanceHorizontal*viewWidth*0.5f;
            shadowRect.left+=diff;
            shadowRect.right-=diff;
            shadowRect.offset(diff,0);

            cornerRadiusPx=bounds.height()*radius;
            // Built with activeColors and drawn into the shadow's canvas to form the shadow shape;
            // afterwards its rectangle is set back to bounds and its colors to the current state.
            imageBack=new GradientRect(getContext(),new RectF(bounds), activeColors, horizontalGradient,cornerRadiusPx);
            shadow=new GlowRenderer(this, shadowTransparency, viewWidth, viewHeight);
            imageBack.drawRoundRect(shadow.getCanvas());
            shadow.startRender(shadowRect);
            imageBack.getRect().set(bounds);
            imageBack.setColors(active ? activeColors : passiveColors);
         }else{
            cornerRadiusPx=bounds.height()*radius;
            imageBack = new GradientRect(getContext(), new RectF(bounds), active ? activeColors : passiveColors, horizontalGradient,cornerRadiusPx);
         }

         textColor = active ? textColorActive : (useMarkedText ? markedText : textColorPassive);
         final float totalWidth = bounds.width();

         if (showIcon) {
            icon = VectorDrawableCompat.create(getContext().getResources(),iconRes,null);
            iconHeight = bounds.height() * sizeIcon;
            iconWidth = iconHeight * icon.getIntrinsicWidth() / (float)icon.getIntrinsicHeight();
            label = new TextLabels(getContext(), text, viewHeight * textSize,textColor, 0, bounds.centerY(),0,false,false,320,null);
            // Same fit logic as updateText, measured against the button width.
            float freeSpace=totalWidth;
            float requiredSpace=label.getWidths()[0]+2*leftMargin+viewHeight*gap+iconWidth;
            // Shrink the margin, or scale margin, text, icon and gap down, when they don't fit
            if(requiredSpace>freeSpace){
               float diff=requiredSpace-freeSpace;
               if(diff<=leftMargin){
                  leftMargin=leftMargin-(int)(diff/2f);
               }else {
                  float scaling=freeSpace/(2f*(int)(leftMargin/2f)+label.getWidths()[0]+viewHeight*gap+iconWidth);

                  leftMargin=(int)(scaling*((int)(leftMargin/2f)));
                  textSize *=scaling;
                  iconHeight*=scaling;
                  gap*=scaling;
               }
            }
            // Recomputed after a possible scale so the icon keeps its intrinsic aspect ratio, then
            // the label is rebuilt with the current textSize.
            iconWidth= iconHeight *icon.getIntrinsicWidth()/(float)icon.getIntrinsicHeight();
            label = new TextLabels(getContext(), text, viewHeight * textSize,textColor, 0, bounds.centerY(),0,false,false,320,null);


            if(!alignLeft) {
               float w = label.getWidths()[0];
               float left = bounds.centerX() - w * 0.5f - viewHeight * gap - iconWidth;
               left = Math.max(left, bounds.left + leftMargin);
               icon.setBounds((int) left, (int) (bounds.centerY() - iconHeight * 0.5f), (int) (iconWidth + left), (int) (bounds.centerY() + iconHeight * 0.5f));
               label.layoutText(left + viewHeight * gap + iconWidth, bounds.centerY(), 0);
            }else{
               icon.setBounds((int) bounds.left + leftMargin, (int) (bounds.centerY() - iconHeight * 0.5f), (int) bounds.left + leftMargin + (int) iconWidth, (int) (bounds.centerY() + iconHeight * 0.5f));
               label.layoutText((int) bounds.left + leftMargin+iconWidth+viewHeight * gap, bounds.centerY(), 0);
            }
         } else {
            label = new TextLabels(getContext(), text, viewHeight * textSize,textColor, bounds.centerX(), bounds.centerY(),lineOpening,false,false,384,null);
         }

         // A copy of the background rectangle, so touches on the shadow margin do not count; the
         // ripple is clipped to the same rounded shape.
         clickArea=new RectF(imageBack.getRect());
         ripple = new FadeCircle(getContext(), imageBack.getRect(), R.color.rippleNeutral, cornerRadiusPx,cornerRadiusPx);
         viewActivated=true;
      }
      if(viewWidth==0){return;}
      // Deferred text and color changes are applied only here, after the objects they touch exist.
      if(textDirty) {
         updateText();
      }
      if(colorDirty){
         applyColor();
      }
      // The shadow shows only in the active state.
      if (useShadow&&active) {
         shadow.draw(canvas);
      }
      // Order matters: background, then label and icon on top, with the ripple last so it covers
      // them.
      imageBack.drawRoundRect(canvas);
      if(label!=null)label.draw(canvas);
      if(showIcon)icon.draw(canvas);
      // The callback runs when the ripple finishes; it switches to active colors unless color
      // animation is off or the button was turned off, and always reports stateOn to the listener.
      ripple.draw(canvas,this, new Function0<Unit>() {
         @Override
         public Unit invoke() {
            clickEnd();
            return Unit.INSTANCE;
         }

         private void clickEnd() {
            if(!noColorAnimation && active) {
               imageBack.setColors(activeColors);
               if(label!=null)label.setColor(getTextColorActive());
               setActive(true);
            }
            if (clickListener!=null)clickListener.onClickEnded(stateOn);
         }
      });
   }

   @Override
   public boolean onTouchEvent(@Nullable MotionEvent ev) {
      // Returns true even when ignoring the event, so the view keeps receiving the gesture.
      if (!viewActivated||ev==null)return true;

      switch (ev.getAction() & MotionEvent.ACTION_MASK) {
         case MotionEvent.ACTION_DOWN:
            // A press starts only while no ripple runs and, unless color animation is off, only
            // when the button is not already active.
            if (!ripple.isActive()
                     && (!active || noColorAnimation))
               if (clickArea.contains(ev.getX(), ev.getY())) {
                  pressed = true;
               }
            break;


         case MotionEvent.ACTION_UP:
            // A release outside the area leaves pressed set, so a later release inside still
            // fires; moves and cancels are not handled.
            if (pressed) {
               if (clickArea.contains(ev.getX(), ev.getY())) {
                  if (clickListener != null) clickListener.onClickStarted();
                  pressed = false;
               }
            }
            break;
      }
      return true;
   }

   /**
    * Set text on button and calls invalidate for its update.
    * @param txt Array of Strings for the button text.
    */
   public void setButtonText(String[] txt){
      // Only stores the array; updateText compares it with the shown text on the next draw.
      buttonTexts =txt;
      textDirty=true;
      invalidate();
   }

   /**
    * Runs when the button is active or an animation is requested; colors switch at once, and the
    * ripple starts from the button center only with animation. The shadow disappears on the next
    * draw since active is false.
    */
   public void setStateOff(boolean withAnimation){
      if(active||withAnimation){
         active=false;
         imageBack.setColors(passiveColors);
         if(label!=null)label.setColor(textColorPassive);
         if(withAnimation){
            ripple.setCenter(clickArea.centerX(),clickArea.centerY());
            ripple.setActive(true);
         }
         invalidate();
      }
   }
   /**
    * Always starts the ripple, whatever withAnimation is; that flag only travels to onClickEnded.
    * The background and text switch to active colors in the ripple-end callback, not here.
    */
   public void setStateOn(boolean withAnimation){
      if(!active||noColorAnimation){
         stateOn=withAnimation;
         active=true;
         ripple.setCenter(clickArea.centerX(),clickArea.centerY());
         ripple.setActive(true);
         invalidate();
      }
   }


   public final boolean getActive() {
      return active;
   }

   public final float getShadowLength() {
      return shadowLength;
   }

   public final float getShadowDistanceVertical() {
      return shadowDistanceVertical;
   }

   public final float getShadowDistanceHorizontal() {
      return shadowDistanceHorizontal;
   }

   public final float getShadowTransparency() {
      return shadowTransparency;
   }

   public final float getTextSize() {
      return textSize;
   }

   public final float getSizeIcon() {
      return sizeIcon;
   }

   public final float getRadius() {
      return radius;
   }

   public final float getLineOpening() {
      return lineOpening;
   }

   public final float getGap() {
      return gap;
   }

   public final int getLeftMargin() {
      return leftMargin;
   }

   public final boolean getAlignLeft() {
      return alignLeft;
   }

   public final boolean getHorizontalGradient() {
      return horizontalGradient;
   }

   public final int getIconRes() {
      return iconRes;
   }

   public final boolean getShowIcon() {
      return showIcon;
   }

   public final boolean getUseShadow() {
      return useShadow;
   }

   public final boolean getNoColorAnimation() {
      return noColorAnimation;
   }

   public final boolean getUseMarkedText() {
      return useMarkedText;
   }

   public final boolean getViewActivated() {
      return viewActivated;
   }

   public final int getPassiveColor() {
      return passiveColor;
   }

   public final int getTextColorPassive() {
      return textColorPassive;
   }

   public final int getTextColorActive() {
      return textColorActive;
   }

   public final int getMarkedText() {
      return markedText;
   }

   public final ArrayList<String> getText() {
      return text;
   }

   /**
    * Changes only the flag; colors and shadow follow at the next rebuild or state change.
    */
   public final void setActive(boolean value) {
      active=value;
   }

   /**
    * Geometry setters like this one only change a field, which is read at the next width-change
    * rebuild or text update.
    */
   public final void setShadowLength(float value) {
      shadowLength=value;
   }

   public final void setShadowDistanceVertical(float value) {
      shadowDistanceVertical=value;
   }

   public final void setShadowDistanceHorizontal(float value) {
      shadowDistanceHorizontal=value;
   }

   public final void setShadowTransparency(float value) {
      shadowTransparency=value;
   }

   public final void setTextSize(float value) {
      textSize=value;
   }

   public final void setSizeIcon(float value) {
      sizeIcon=value;
   }

   public final void setRadius(float value) {
      radius=value;
   }

   public final void setLineOpening(float value) {
      lineOpening=value;
   }

   public final void setGap(float value) {
      gap=value;
   }

   public final void setLeftMargin(int value) {
      leftMargin=value;
   }

   public final void setAlignLeft(boolean value) {
      alignLeft=value;
   }

   public final void setHorizontalGradient(boolean value) {
      horizontalGradient=value;
   }

   public final void setIconRes(int value) {
      iconRes=value;
   }

   public final void setShowIcon(boolean value) {
      showIcon=value;
   }

   public final void setUseShadow(boolean value) {
      useShadow=value;
   }

   public final void setNoColorAnimation(boolean value) {
      noColorAnimation=value;
   }

   public final void setUseMarkedText(boolean value) {
      useMarkedText=value;
   }

   public final void setViewActivated(boolean value) {
      viewActivated=value;
   }

   public final void setPassiveColor(int value) {
      passiveColor=value;
   }

   public final void setTextColorPassive(int value) {
      textColorPassive=value;
   }

   public final void setTextColorActive(int value) {
      textColorActive=value;
   }

   public final void setMarkedText(int value) {
      markedText=value;
   }

   /**
    * Deferred: onDraw calls applyColor on the next frame, and no invalidate is issued here.
    */
   public final void setColor(int color) {
      pendingColor = color;
      colorDirty = true;
   }

   /**
    * Replaces the list reference; the label is rebuilt only when updateText later finds a
    * difference.
    */
   public final void setText(@NotNull ArrayList<String> value) {
      text=value;
   }
}
