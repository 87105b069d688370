/*
 * Loads an image from the app's assets through Glide, sized to a computed bounds rectangle. Once
 * decoding finishes, it draws the image stretched into those bounds. The bounds come from the
 * given rect and an optional crop array, and setCenterX can later slide them sideways. Drawing is
 * skipped until the load callback has stored the bitmap and invalidated the view.
 */
package app.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class AssetShadow {
   private final RectF bounds = new RectF();
   private final Paint paint = new Paint();
   private RectF rect;
   private Bitmap bitmap;
   private boolean loaded;

   /**
    * With no crop, the bounds equal rect. Otherwise crop[2] and crop[3] set how much of the
    * image's width and height rect covers, and crop[0] and crop[1] shift the center. Values below
    * 0.5 move it right but up. For a 100 by 50 rect and crop {0.5, 0.5, 0.5, 0.5}, the bounds span
    * -50 to 150 by -25 to 75.
    */
   public AssetShadow(View view, RectF rect, String path, float[] crop) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(rect, "rect");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(path, "path");
      this.rect = rect;
      if (crop == null) {
         this.bounds.set(this.rect);
      } else {
         float width = this.rect.width();
         float sx = width / crop[2];
         float height = this.rect.height();
         float sy = height / crop[3];
         float dx = 0.5f - crop[0];
         float centerX = this.rect.centerX() + sx * dx;
         float dy = 0.5f - crop[1];
         float centerY = this.rect.centerY() - sy * dy;
         this.bounds.set(centerX - sx * 0.5f, centerY - sy * 0.5f, centerX + sx * 0.5f, centerY + sy * 0.5f);
      }

      this.paint.setAntiAlias(true);
      this.paint.setFilterBitmap(true);
      this.paint.setDither(true);
      this.loaded = false;
      // Decode the asset at the drawn size and redraw the view once it is ready
      RequestBuilder<Bitmap> builder = ((RequestBuilder<Bitmap>)Glide.with(view.getContext()).asBitmap()
         .load("file:///android_asset/" + path)
         .override((int)this.bounds.width(), (int)this.bounds.height()));
      builder.into(new CustomTarget<Bitmap>() {
         @Override public void onLoadCleared(Drawable drawable) {
         }

         // The bitmap is stored before loaded is set, so draw does not see the flag without an
         // image.
         @Override public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(resource, "resource");
            AssetShadow.this.bitmap = resource;
            AssetShadow.this.loaded = true;
            view.invalidate();
         }
      });
   }

   /**
    * Draws nothing until loading ends. The null source rect stretches the whole bitmap into the
    * bounds.
    */
   public final void draw(Canvas c) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(c, "c");
      if (this.loaded) {
         Bitmap bitmap = this.bitmap;
         if (bitmap == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("bitmap");
            bitmap = null;
         }

         c.drawBitmap(bitmap, null, this.bounds, this.paint);
      }
   }

   /**
    * Moves the bounds so they center on centerX with the width kept; the vertical edges are left
    * unchanged.
    */
   public final void setCenterX(float centerX) {
      float w2 = this.bounds.width() * 0.5f;
      this.bounds.left = centerX - w2;
      this.bounds.right = centerX + w2;
   }
}
