/*
 * Plays a per-frame ripple: a circle grows from the set center to half the rect's width, then
 * fades out. It can be clipped to a rounded outline of that rect. A caller sets the center, calls
 * setActive(true), then calls draw each frame. Each draw advances one step, paints and invalidates
 * the view, until the fade ends and active is cleared.
 */
package app.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import kotlin.jvm.functions.Function0;

public final class FadeCircle {
   private float maxRadius;
   private float radiusStep;
   private float centerX;
   private float centerY;
   private float radius;
   private final Path clipPath;
   private int phase;
   private final Paint paint;
   private boolean clipEnabled;
   private int alpha;
   private boolean active;

   /**
    * The grow step is 12% of the largest radius. The clip outline is built once, from the rect's
    * coordinates at construction.
    */
   public FadeCircle(Context c, RectF rect, int color, float radiusX, float radiusY) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(c, "c");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(rect, "rect");
      this.paint = new Paint();
      this.maxRadius = rect.width() * 0.5F;
      this.radiusStep = this.maxRadius * 0.12F;
      this.alpha = 180;
      this.clipPath = this.buildRoundedPath(rect, radiusX, radiusY);
      this.paint.setStyle(Paint.Style.FILL);
      this.paint.setColor(ResourcesCompat.getColor(c.getResources(), color, null));
   }

   /**
    * Traces a closed rounded outline from the right edge, with a quadratic curve at each corner.
    * Clipping is on only when both radii are nonzero. Negative radii become 0 and each is capped
    * at half its side, so a 100 by 40 rect with radii 30 and 30 gets rx 30, ry 20 and straight
    * runs of 40 and 0.
    */
   private final Path buildRoundedPath(RectF rect, float cornerX, float cornerY) {
      Path path = new Path();
      if (cornerX != 0.0F && cornerY != 0.0F) {
         this.clipEnabled = true;
         float rx = cornerX < 0.0F ? 0.0F : cornerX;
         float ry = cornerY < 0.0F ? 0.0F : cornerY;
         float width = rect.right - rect.left;
         float height = rect.bottom - rect.top;
         if (rx > width / 2.0F) {
            rx = width / 2.0F;
         }

         if (ry > height / 2.0F) {
            ry = height / 2.0F;
         }

         float rightWidth = width - rx * 2.0F;
         float bottomHeight = height - ry * 2.0F;
         path.moveTo(rect.right, rect.top + ry);
         path.rQuadTo(0.0F, -ry, -rx, -ry);
         path.rLineTo(-rightWidth, 0.0F);
         path.rQuadTo(-rx, 0.0F, -rx, ry);
         path.rLineTo(0.0F, bottomHeight);
         path.rQuadTo(0.0F, ry, rx, ry);
         path.rLineTo(rightWidth, 0.0F);
         path.rQuadTo(rx, 0.0F, rx, -ry);
         path.rLineTo(0.0F, -bottomHeight);
         path.close();
      } else {
         this.clipEnabled = false;
      }

      return path;
   }

   public final boolean isActive() {
      return this.active;
   }

   /**
    * Phase 0 resets the radius and alpha, so it draws an empty circle. Phase 1 passes the maximum
    * on its ninth 12% step, caps there and fires onFadeInEnded. Phase 2 drops alpha by 95 per
    * frame, 180 to 85 to 0, then resets the phase and clears active.
    */
   public final void draw(Canvas c, View view, Function0 onFadeInEnded) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(c, "c");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(onFadeInEnded, "onFadeInEnded");
      if (this.active) {
         switch (this.phase) {
            case 0:
               this.radius = 0.0F;
               this.alpha = 180;
               this.paint.setAlpha(this.alpha);
               ++this.phase;
               break;
            case 1:
               this.radius += this.radiusStep;
               if (this.radius >= this.maxRadius) {
                  this.radius = this.maxRadius;
                  onFadeInEnded.invoke();
                  ++this.phase;
               }
               break;
            case 2:
               this.alpha -= 95;
               if (this.alpha <= 0) {
                  this.alpha = 0;
                  this.phase = 0;
                  this.active = false;
               }

               this.paint.setAlpha(this.alpha);
         }

         // The clip is set on the canvas itself, so it also limits later drawing on that canvas
         // unless the caller saves and restores around it.
         if (this.clipEnabled) {
            c.clipPath(this.clipPath);
         }

         c.drawCircle(this.centerX, this.centerY, this.radius, this.paint);
         view.invalidate();
      }
   }

   public final void setActive(boolean active) {
      this.active = active;
   }

   public final void setCenter(float x, float y) {
      this.centerX = x;
      this.centerY = y;
   }
}
