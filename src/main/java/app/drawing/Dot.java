/*
 * Draws a filled, antialiased circle in a resource color at a fixed point; after construction only
 * the radius can change.
 */
package app.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.core.content.res.ResourcesCompat;

public final class Dot {
   private float x;
   private float y;
   private float radius;
   private final Paint paint;

   /**
    * color is a resource id, resolved to ARGB once here.
    */
   public Dot(Context c, int color, float x, float y, float radius) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(c, "c");
      this.x = x;
      this.y = y;
      this.radius = radius;
      this.paint = new Paint();
      this.paint.setAntiAlias(true);
      this.paint.setStyle(Paint.Style.FILL);
      this.paint.setColor(ResourcesCompat.getColor(c.getResources(), color, null));
   }

   public final void draw(Canvas c) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(c, "c");
      c.drawCircle(this.x, this.y, this.radius, this.paint);
   }

   public final void setRadius(float radius) {
      this.radius = radius;
   }
}
