/*
 * Sets the display cutout mode on window layout parameters, a field that exists from Android API
 * 28.
 */
package app.ads;

import android.view.WindowManager;

public abstract class DisplayCutoutHelper {

  public static void setDisplayCutoutMode(WindowManager.LayoutParams window_attributes, int mode) {
    window_attributes.layoutInDisplayCutoutMode = mode;
  }
}
