/*
 * Draws a list of strings in the app font and a resource color, each at a position set by
 * layoutText. Widths are measured once at construction and used to center strings horizontally.
 * Vertical placement is computed only for one string or two stacked strings. Any other count keeps
 * y at its earlier values, which start at zero.
 */
package app.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.core.content.res.ResourcesCompat;

import com.sytenia.glitter.live.wallpaper.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;

public final class TextLabels {
   private final ArrayList texts;
   private final boolean centered;
   private float[] xs;
   private float[] ys;
   private final boolean baselineAligned;
   private Float[] widths;
   private final Context context;
   private final Paint paint;

   /**
    * The position arrays are sized from the list now, so the list must not grow later or draw will
    * index past them. If the font fails to load, the error is printed and reported to Crashlytics
    * and the default typeface stays.
    */
   public TextLabels(Context c, ArrayList text, float size, int color, float x1, float y1, float y2_norm, boolean centered, boolean baselineAligned) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(c, "c");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "text");
      this.context = c;
      this.texts = text;
      this.centered = centered;
      this.baselineAligned = baselineAligned;
      this.paint = new Paint();
      this.xs = new float[this.texts.size()];
      this.ys = new float[this.texts.size()];
      // widths has one slot per text.
      this.widths = new Float[this.texts.size()];
      this.paint.setAntiAlias(true);

      try {
         this.paint.setTypeface(ResourcesCompat.getFont(c, R.font.poppins));
      } catch (Exception e) {
         e.printStackTrace();
         FirebaseCrashlytics.getInstance().recordException(e);
      }

      // The size is set before measuring, so the stored widths match the drawn text.
      this.paint.setTextSize(size);
      this.paint.setColor(ResourcesCompat.getColor(this.context.getResources(), color, null));
      int count = this.texts.size();

      for(int i = 0; i < count; ++i) {
         this.widths[i] = this.paint.measureText((String)this.texts.get(i));
      }

      this.layoutText(x1, y1, y2_norm);
   }

   // Default-argument entry: bit 64 defaults y2_norm to 0, bits 128 and 256 default the flags to true
   public TextLabels(Context c, ArrayList text, float size, int color, float x1, float y1, float y2_norm, boolean centered, boolean baselineAligned, int mask, DefaultConstructorMarker marker) {
      this(c, text, size, color, x1, y1, (mask & 64) != 0 ? 0.0F : y2_norm, (mask & 128) != 0 ? true : centered, (mask & 256) != 0 ? true : baselineAligned);
   }

   // Default-argument entry for layoutText: bit 4 defaults y2_norm to 0
   public static void layoutTextWithDefaults(TextLabels labels, float x1, float y1, float y2_norm, int mask, Object marker) {
      labels.layoutText(x1, y1, (mask & 4) != 0 ? 0.0F : y2_norm);
   }

   public final void draw(Canvas c) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(c, "c");
      int i = 0;

      for(int count = this.texts.size(); i < count; ++i) {
         c.drawText((String)this.texts.get(i), this.xs[i], this.ys[i], this.paint);
      }

   }

   /**
    * Returns the stored array itself, so writing to it changes later centering.
    */
   public final Float[] getWidths() {
      return this.widths;
   }

   public final void setColor(int color) {
      this.paint.setColor(ResourcesCompat.getColor(this.context.getResources(), color, null));
   }

   /**
    * Each x is x1, or x1 minus half the string's width when centered. For one string with
    * baselineAligned, y1 moves by half of descent plus ascent, so y1 marks the text's vertical
    * middle. Ascent -30 and descent 8 give a shift of +11.
    */
   public final void layoutText(float x1, float y1, float y2_norm) {
      int i = 0;

      for(int count = this.texts.size(); i < count; ++i) {
         this.xs[i] = this.centered ? x1 - this.widths[i] * 0.5F : x1;
      }

      switch (this.texts.size()) {
         case 1:
            if (this.baselineAligned) {
               y1 -= (this.paint.descent() + this.paint.ascent()) * 0.5F;
            }

            this.ys[0] = y1;
            break;
         // For two strings, the factors push line one up and line two down around y1. With y2_norm
         // 0 and the metrics above, line one sits 8.8 above y1 and line two 28.6 below it. A
         // larger y2_norm widens the gap. Without baselineAligned, both lines stay at y1.
         case 2:
            float gap2 = 1.0F + y2_norm;
            float baseline1 = -0.9F * gap2;
            float baseline2 = gap2 * 0.8F;
            float line2_y = y1;
            float line1_y = y1;
            Rect bounds;
            if (this.baselineAligned) {
               bounds = new Rect();
               String first = (String)this.texts.get(0);
               this.paint.getTextBounds(first, 0, first.length(), bounds);
               line1_y -= (this.paint.descent() + this.paint.ascent()) * (baseline1 + 0.5F);
            }

            this.ys[0] = line1_y;
            if (this.baselineAligned) {
               bounds = new Rect();
               String second = (String)this.texts.get(1);
               this.paint.getTextBounds(second, 0, second.length(), bounds);
               line2_y -= (this.paint.descent() + this.paint.ascent()) * (baseline2 + 0.5F);
            }

            this.ys[1] = line2_y;
            break;
      }

   }
}
