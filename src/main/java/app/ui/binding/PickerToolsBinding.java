/*
 * Binds a picker tools layout with a LinearLayout root to four image buttons: background,
 * horizontal flip, vertical flip and rotate. bind checks them in that order. At the first one
 * absent, it leaves the labelled block and throws a NullPointerException carrying that view's
 * resource name, so nothing is built unless all four exist.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.glitter.live.wallpaper.R;

public final class PickerToolsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton backgroundPicker;

  @NonNull
  public final AppCompatImageButton flipHorizontalPicker;

  @NonNull
  public final AppCompatImageButton flipVerticalPicker;

  @NonNull
  public final AppCompatImageButton rotatePicker;

  private PickerToolsBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton backgroundPicker,
      @NonNull AppCompatImageButton flipHorizontalPicker,
      @NonNull AppCompatImageButton flipVerticalPicker,
      @NonNull AppCompatImageButton rotatePicker) {
    this.rootView = rootView;
    this.backgroundPicker = backgroundPicker;
    this.flipHorizontalPicker = flipHorizontalPicker;
    this.flipVerticalPicker = flipVerticalPicker;
    this.rotatePicker = rotatePicker;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PickerToolsBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so it names the check that ended the block.
    int id;
    missingId: {
      id = R.id.backgroundPicker;
      AppCompatImageButton backgroundPicker = ViewBindings.findChildViewById(rootView, id);
      if (backgroundPicker == null) {
        break missingId;
      }

      id = R.id.flipHorizontalPicker;
      AppCompatImageButton flipHorizontalPicker = ViewBindings.findChildViewById(rootView, id);
      if (flipHorizontalPicker == null) {
        break missingId;
      }

      id = R.id.flipVerticalPicker;
      AppCompatImageButton flipVerticalPicker = ViewBindings.findChildViewById(rootView, id);
      if (flipVerticalPicker == null) {
        // For example, with the first two buttons found and flipVerticalPicker absent, this break
        // leaves id at R.id.flipVerticalPicker, and rotatePicker is never looked up.
        break missingId;
      }

      id = R.id.rotatePicker;
      AppCompatImageButton rotatePicker = ViewBindings.findChildViewById(rootView, id);
      if (rotatePicker == null) {
        break missingId;
      }

      // The root is cast here, after all lookups, so a wrong root type surfaces as
      // ClassCastException only when every button exists.
      return new PickerToolsBinding((LinearLayout) rootView, backgroundPicker, flipHorizontalPicker,
          flipVerticalPicker, rotatePicker);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
