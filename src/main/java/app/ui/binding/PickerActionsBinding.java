/*
 * Binds a picker actions layout, rooted in a RelativeLayout, to its back and save buttons. bind
 * looks up backPicker before savePicker and gives up at the first one that is missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.glitter.live.wallpaper.R;

public final class PickerActionsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageButton backPicker;

  @NonNull
  public final AppCompatImageButton savePicker;

  private PickerActionsBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageButton backPicker, @NonNull AppCompatImageButton savePicker) {
    this.rootView = rootView;
    this.backPicker = backPicker;
    this.savePicker = savePicker;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PickerActionsBinding bind(@NonNull View rootView) {
    // id records the lookup under way, so a failure can be reported by resource name after the
    // labelled block.
    int id;
    missingId: {
      id = R.id.backPicker;
      AppCompatImageButton backPicker = ViewBindings.findChildViewById(rootView, id);
      if (backPicker == null) {
        break missingId;
      }

      id = R.id.savePicker;
      AppCompatImageButton savePicker = ViewBindings.findChildViewById(rootView, id);
      if (savePicker == null) {
        break missingId;
      }

      // Only reached with both buttons found; the cast throws ClassCastException for a root of
      // another type.
      return new PickerActionsBinding((RelativeLayout) rootView, backPicker, savePicker);
    }
    // getResourceName turns the numeric id into its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
