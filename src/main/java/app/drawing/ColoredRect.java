/*
 * Fills or outlines one rectangle, square or rounded, with a single paint. The rect is the
 * caller's object, stored without copying, so setRight and outside edits both change what is
 * drawn.
 */
package app.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.core.content.res.ResourcesCompat;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ColoredRect {
   private RectF rect;
   private float radius;
   private final Context context;
   private final Paint paint;

   /**
    * color is a resource id, resolved once here; the paint starts as an antialiased fill.
    */
   public ColoredRect(Context c, RectF rect, int color, float radius) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(c, "c");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(rect, "rect");
      this.context = c;
      this.rect = rect;
      this.radius = radius;
      this.paint = new Paint();
      this.paint.setStyle(Paint.Style.FILL);
      this.paint.setAntiAlias(true);
      this.paint.setColor(ResourcesCompat.getColor(c.getResources(), color, null));
   }

   // Default-argument entry: bit 8 defaults radius to 0
   public ColoredRect(Context c, RectF rect, int color, float radius, int mask, DefaultConstructorMarker marker) {
      this(c, rect, color, (mask & 8) != 0 ? 0.0F : radius);
   }

   /**
    * Takes a packed ARGB value directly, unlike the constructor and setColorResource, which take
    * resource ids.
    */
   public final void setColor(int color) {
      this.paint.setColor(color);
   }

   public final void setColorResource(int color) {
      this.paint.setColor(ResourcesCompat.getColor(this.context.getResources(), color, null));
   }

   public final void drawRect(Canvas c) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(c, "c");
      c.drawRect(this.rect, this.paint);
   }

   /**
    * The same radius is used on both corner axes; a radius of 0 gives square corners.
    */
   public final void drawRoundRect(Canvas c) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(c, "c");
      RectF rect = this.rect;
      float radius = this.radius;
      c.drawRoundRect(rect, radius, radius, this.paint);
   }

   public final RectF getRect() {
      return this.rect;
   }

   public final void setRight(float right) {
      this.rect.right = right;
   }

   public final void setRadius(float radius) {
      this.radius = radius;
   }

   /**
    * Switches the paint to outline mode. No shown method switches it back to fill, so later draws
    * stay outlined.
    */
   public final void setStrokeWidth(float strokeWidth) {
      this.paint.setStyle(Paint.Style.STROKE);
      this.paint.setStrokeWidth(strokeWidth);
   }
}
