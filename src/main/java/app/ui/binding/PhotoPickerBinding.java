/*
 * Binds the photo picker screen, whose root is a RelativeLayout. It gathers the background picker
 * bar, the circular bar and the photo canvas, plus two nested bindings built over the bottom and
 * top bars. bind searches children in declaration order and throws NullPointerException naming the
 * first missing one. Once each bar is found, PickerToolsBinding and PickerActionsBinding bind that
 * bar's own children. contentLayout and the private root refer to the same view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.glitter.live.wallpaper.R;

import valsaVio.customs.CircularBar;
import valsaVio.customs.SpaceBarPickerPhotoBackground;
import valsaVio.simpleimagepick.PhotoCanvas;

public final class PhotoPickerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SpaceBarPickerPhotoBackground dialogPickerBackground;

  @NonNull
  public final CircularBar iPickerCircularBar;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final PhotoCanvas pickedPhoto;

  @NonNull
  public final PickerToolsBinding pickerBottom;

  @NonNull
  public final PickerActionsBinding pickerTop;

  private PhotoPickerBinding(@NonNull RelativeLayout rootView,
      @NonNull SpaceBarPickerPhotoBackground dialogPickerBackground,
      @NonNull CircularBar iPickerCircularBar, @NonNull RelativeLayout contentLayout,
      @NonNull PhotoCanvas pickedPhoto, @NonNull PickerToolsBinding pickerBottom,
      @NonNull PickerActionsBinding pickerTop) {
    this.rootView = rootView;
    this.dialogPickerBackground = dialogPickerBackground;
    this.iPickerCircularBar = iPickerCircularBar;
    this.contentLayout = contentLayout;
    this.pickedPhoto = pickedPhoto;
    this.pickerBottom = pickerBottom;
    this.pickerTop = pickerTop;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoPickerBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.dialogPickerBackground;
      // Each typed assignment also checks the class: a view with this id of another type throws
      // ClassCastException rather than the missing-view message.
      SpaceBarPickerPhotoBackground dialogPickerBackground = ViewBindings.findChildViewById(rootView, id);
      if (dialogPickerBackground == null) {
        break missingId;
      }

      id = R.id.iPickerCircularBar;
      CircularBar iPickerCircularBar = ViewBindings.findChildViewById(rootView, id);
      if (iPickerCircularBar == null) {
        break missingId;
      }

      // The cast sits between lookups, so a root of the wrong type throws ClassCastException only
      // after dialogPickerBackground and iPickerCircularBar are found, and before pickedPhoto is
      // searched.
      RelativeLayout contentLayout = (RelativeLayout) rootView;

      id = R.id.pickedPhoto;
      PhotoCanvas pickedPhoto = ViewBindings.findChildViewById(rootView, id);
      if (pickedPhoto == null) {
        break missingId;
      }

      id = R.id.pickerBottom;
      // Found as a plain View because its children are bound by PickerToolsBinding.
      View pickerBottomView = ViewBindings.findChildViewById(rootView, id);
      if (pickerBottomView == null) {
        break missingId;
      }
      // If the bottom bar lacks a child, PickerToolsBinding throws, naming that child rather than
      // pickerBottom.
      PickerToolsBinding pickerBottom = PickerToolsBinding.bind(pickerBottomView);

      id = R.id.pickerTop;
      View pickerTopView = ViewBindings.findChildViewById(rootView, id);
      if (pickerTopView == null) {
        break missingId;
      }
      // Failures inside the top bar surface from PickerActionsBinding.bind.
      PickerActionsBinding pickerTop = PickerActionsBinding.bind(pickerTopView);

      // Reached only when all five lookups and both nested binds succeed, so callers never see a
      // partly filled binding.
      return new PhotoPickerBinding((RelativeLayout) rootView, dialogPickerBackground,
          iPickerCircularBar, contentLayout, pickedPhoto, pickerBottom, pickerTop);
    }
    // Runs only after a break. id still holds the lookup that returned null, and getResourceName
    // turns that integer into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
