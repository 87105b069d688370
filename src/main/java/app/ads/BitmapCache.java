/*
 * Keeps bitmaps in a concurrent map keyed by Integer id; getBitmap returns null for an absent id
 * and throws on a null id.
 */
package app.ads;

import android.graphics.Bitmap;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class BitmapCache {

  final Map bitmaps = new ConcurrentHashMap<>();
  private final AtomicInteger nextId = new AtomicInteger(0);

  public final Bitmap getBitmap(Integer id) {
    return (Bitmap) bitmaps.get(id);
  }
}
