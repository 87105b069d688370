/*
 * Draws a gradient-filled circle inside a rectangle, plus an AssetShadow bitmap, and slides that
 * circle sideways toward a target rectangle one frame at a time. A caller sets the destination by
 * editing the RectF from getTarget, calls setAnimating(true), then calls animateSlide on each
 * frame. animateSlide moves the shared rect and invalidates the view so another frame follows. On
 * arrival it clears the flag and fires the callback. setPosition instead moves the circle, its
 * shadow and its gradient to a new center at once.
 */
package app.drawing;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AnimatedGradientSlider {
   private final View view;
   private final boolean horizontal;
   private final float[] positions;
   private final RectF rect;
   private LinearGradient gradient;
   private RectF target;
   private final Paint paint;
   private final int[] colors;
   private final AssetShadow shadow;
   private int phase;
   private float speed;
   private boolean animating;
   private boolean shadowVisible;

   /**
    * The rectCurrent object is stored as given, so the caller's RectF moves whenever the slider
    * moves. The shadow is placed from rectOn instead. Color entries are resource ids, resolved to
    * ARGB values here.
    */
   public AnimatedGradientSlider(View view, RectF rectCurrent, RectF rectOn, int[] colors, String shadowPath, float[] shadowPos, boolean horizontal) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(rectCurrent, "rectCurrent");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(rectOn, "rectOn");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(colors, "colors");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(shadowPath, "shadowPath");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(shadowPos, "shadowPos");
      this.view = view;
      this.rect = rectCurrent;
      this.colors = colors;
      this.horizontal = horizontal;
      this.paint = new Paint();
      this.shadowVisible = true;
      // Gradient stops are spread evenly from 0 to 1; three colors give a step of 0.5 and stops 0,
      // 0.5 and 1.
      float step = 1.0F / (float)(colors.length - 1);
      int count = colors.length;
      int[] actualColors = new int[count];

      for(int i = 0; i < count; ++i) {
         actualColors[i] = this.resolveColor(this.colors[i]);
      }

      int positionCount = this.colors.length;
      float[] pos = new float[positionCount];

      for(int i = 0; i < positionCount; ++i) {
         pos[i] = (float)i * step;
      }

      this.positions = pos;
      LinearGradient gradient;
      // The gradient line is fixed in canvas coordinates at the rect's edges as they are now. It
      // does not follow the rect until the gradient is rebuilt.
      if (this.horizontal) {
         gradient = new LinearGradient(this.rect.left, this.rect.centerY(), this.rect.right, this.rect.centerY(), actualColors, this.positions, Shader.TileMode.CLAMP);
      } else {
         gradient = new LinearGradient(this.rect.centerX(), this.rect.top, this.rect.centerX(), this.rect.bottom, actualColors, this.positions, Shader.TileMode.CLAMP);
      }

      this.gradient = gradient;
      this.paint.setAntiAlias(true);
      this.paint.setDither(true);
      this.paint.setShader(this.gradient);
      this.shadow = new AssetShadow(this.view, rectOn, shadowPath, shadowPos);
      this.target = new RectF();
   }

   // Default-argument entry: bit 64 defaults horizontal to true
   public AnimatedGradientSlider(View view, RectF rectCurrent, RectF rectOn, int[] colors, String shadowPath, float[] shadowPos, boolean horizontal, int mask, DefaultConstructorMarker marker) {
      this(view, rectCurrent, rectOn, colors, shadowPath, shadowPos, (mask & 64) != 0 ? true : horizontal);
   }

   public final int resolveColor(int id) {
      return ResourcesCompat.getColor(this.view.getContext().getResources(), id, null);
   }

   /**
    * Phase 0 fixes a per-frame step from the horizontal distance still to go. Phase 1 keeps
    * stepping until the right edge reaches or passes the target's, then copies the whole target,
    * vertical edges included, into the rect. With a distance of 200 and a step of 15, the edge
    * passes 200 on the fourteenth step, at 210, and snaps back to 200.
    */
   public final void animateSlide(View view, Function0 onAnimationEnd) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(onAnimationEnd, "onAnimationEnd");
      if (this.animating) {
         switch (this.phase) {
            case 0:
               // A distance of 200 gives a speed of 15 per frame. A distance of zero gives a speed
               // of zero, which the second end branch in phase 1 handles.
               this.speed = (this.target.right - this.rect.right) * 0.075F;
               this.rect.offset(this.speed, 0.0F);
               ++this.phase;
               break;
            case 1:
               // The step stays the same for the whole slide, so the motion is linear.
               this.rect.offset(this.speed, 0.0F);
               if (this.speed > 0.0F && this.rect.right > this.target.right) {
                  this.rect.set(this.target);
                  this.phase = 0;
                  this.animating = false;
                  onAnimationEnd.invoke();
               } else if (this.speed <= 0.0F && this.rect.right <= this.target.right) {
                  this.rect.set(this.target);
                  this.phase = 0;
                  this.animating = false;
                  onAnimationEnd.invoke();
               }
         }

         // Invalidating asks for another draw, which brings the next call while animating stays
         // set.
         view.invalidate();
      }
   }

   /**
    * The radius is half the rect's height and the center is the rect's center, so the rect's width
    * does not change the circle's size.
    */
   public final void draw(Canvas c) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(c, "c");
      float centerX = this.rect.centerX();
      float centerY = this.rect.centerY();
      float radius = this.rect.height() * 0.5F;
      c.drawCircle(centerX, centerY, radius, this.paint);
      if (this.shadowVisible) {
         this.shadow.draw(c);
      }
   }

   public final RectF getTarget() {
      return this.target;
   }

   public final boolean isAnimating() {
      return this.animating;
   }

   public final void setAnimating(boolean animating) {
      this.animating = animating;
   }

   /**
    * Recenters the rect on x with its width kept, moves the shadow to match, and rebuilds the
    * gradient there from the original color ids. For width 40 and x 100, the rect spans 80 to 120.
    */
   public final void setPosition(float x) {
      float w2 = this.rect.width() * 0.5F;
      this.rect.left = x - w2;
      this.rect.right = w2 + x;
      this.shadow.setCenterX(x);
      this.setColors(this.colors);
   }

   /**
    * Takes color resource ids and rebuilds the gradient at the rect's present edges. The stop
    * positions come from the constructor's color count, and LinearGradient rejects arrays of
    * unequal length, so the new array must keep that count.
    */
   public final void setColors(int[] colors) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(colors, "colors");
      int count = colors.length;
      int[] actualColors = new int[count];

      for(int i = 0; i < count; ++i) {
         actualColors[i] = this.resolveColor(colors[i]);
      }

      LinearGradient gradient;
      if (this.horizontal) {
         gradient = new LinearGradient(this.rect.left, this.rect.centerY(), this.rect.right, this.rect.centerY(), actualColors, this.positions, Shader.TileMode.CLAMP);
      } else {
         gradient = new LinearGradient(this.rect.centerX(), this.rect.top, this.rect.centerX(), this.rect.bottom, actualColors, this.positions, Shader.TileMode.CLAMP);
      }

      this.gradient = gradient;
      this.paint.setShader(gradient);
   }

   public final void setShadowVisible(boolean visible) {
      this.shadowVisible = visible;
   }
}
