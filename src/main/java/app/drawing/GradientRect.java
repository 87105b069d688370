/*
 * Fills a rectangle, square or rounded, with a linear gradient of resource colors. The stops are
 * evenly spaced and run left to right or top to bottom. The gradient is fixed to the rect's
 * coordinates when built, and the rect is the caller's object. Moving the rect shifts the shape
 * but not the colors until setColors rebuilds the shader.
 */
package app.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.core.content.res.ResourcesCompat;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class GradientRect {
   private final RectF rect;
   private final boolean horizontal;
   private final float cornerRadius;
   private final float[] positions;
   private LinearGradient gradient;
   private final Context context;
   private final Paint paint;

   /**
    * Colors are resource ids. The stops split 0 to 1 evenly by the color count, so four colors
    * give 0, 1/3, 2/3 and 1.
    */
   public GradientRect(Context c, RectF rect, int[] colors, boolean horizontal, float cornerRadius) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(c, "c");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(rect, "rect");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(colors, "colors");
      this.context = c;
      this.rect = rect;
      this.horizontal = horizontal;
      this.cornerRadius = cornerRadius;
      this.paint = new Paint();
      int count = colors.length;
      int[] actualColors = new int[count];

      for(int i = 0; i < count; ++i) {
         actualColors[i] = this.resolveColor(colors[i]);
      }

      float step = 1.0F / (float)(count - 1);
      float[] pos = new float[count];

      for(int i = 0; i < count; ++i) {
         pos[i] = (float)i * step;
      }

      this.positions = pos;
      LinearGradient gradient;
      // CLAMP carries the first and last colors past the ends of the gradient line.
      if (this.horizontal) {
         gradient = new LinearGradient(this.rect.left, this.rect.centerY(), this.rect.right, this.rect.centerY(), actualColors, this.positions, Shader.TileMode.CLAMP);
      } else {
         gradient = new LinearGradient(this.rect.centerX(), this.rect.top, this.rect.centerX(), this.rect.bottom, actualColors, this.positions, Shader.TileMode.CLAMP);
      }

      this.gradient = gradient;
      this.paint.setAntiAlias(true);
      this.paint.setDither(true);
      this.paint.setShader(this.gradient);
   }

   // Default-argument entry: bit 8 defaults horizontal to true, bit 16 defaults cornerRadius to 0
   public GradientRect(Context c, RectF rect, int[] colors, boolean horizontal, float cornerRadius, int mask, DefaultConstructorMarker marker) {
      this(c, rect, colors, (mask & 8) != 0 ? true : horizontal, (mask & 16) != 0 ? 0.0F : cornerRadius);
   }

   /**
    * Converts a color resource id to a packed ARGB value through the context's resources, with no
    * theme.
    */
   public final int resolveColor(int id) {
      return ResourcesCompat.getColor(this.context.getResources(), id, null);
   }

   public final void drawRect(Canvas c) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(c, "c");
      c.drawRect(this.rect, this.paint);
   }

   /**
    * Uses the one corner radius on both axes; with the default of 0 this draws the same as
    * drawRect.
    */
   public final void drawRoundRect(Canvas c) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(c, "c");
      RectF rect = this.rect;
      float radius = this.cornerRadius;
      c.drawRoundRect(rect, radius, radius, this.paint);
   }

   public final RectF getRect() {
      return this.rect;
   }

   /**
    * Rebuilds the shader from new color ids at the rect's present edges and keeps the stops from
    * construction. LinearGradient rejects a color array whose length differs from the stops, so
    * the count must match the original one.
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
}
