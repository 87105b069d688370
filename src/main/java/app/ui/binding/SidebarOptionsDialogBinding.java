/*
 * Binds R.layout.dialog_sidebar_glitter_options: an exit button and a SpaceBarView under a
 * RelativeLayout root. The inflate overloads build the tree and call bind. bind checks the two
 * children in order and throws a NullPointerException naming the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.glitter.live.wallpaper.R;

import valsaVio.customs.ImageButtonView;
import valsaVio.customs.SpaceBarView;

public final class SidebarOptionsDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The same object as rootView.
   */
  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final ImageButtonView sideExitButton;

  @NonNull
  public final SpaceBarView sideScrollbar;

  private SidebarOptionsDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout contentLayout, @NonNull ImageButtonView sideExitButton,
      @NonNull SpaceBarView sideScrollbar) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.sideExitButton = sideExitButton;
    this.sideScrollbar = sideScrollbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SidebarOptionsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SidebarOptionsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_sidebar_glitter_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SidebarOptionsDialogBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    missingId: {
      // The root cast is the first step, so a root of another type throws ClassCastException
      // before any id is checked.
      RelativeLayout contentLayout = (RelativeLayout) rootView;

      // The id sideExit fills the field sideExitButton.
      id = R.id.sideExit;
      ImageButtonView sideExitButton = (ImageButtonView) ViewBindings.findChildViewById(rootView, id);
      if (sideExitButton == null) {
        break missingId;
      }

      id = R.id.sideScrollbar;
      SpaceBarView sideScrollbar = (SpaceBarView) ViewBindings.findChildViewById(rootView, id);
      if (sideScrollbar == null) {
        break missingId;
      }

      return new SidebarOptionsDialogBinding((RelativeLayout) rootView, contentLayout,
          sideExitButton, sideScrollbar);
    }
    // id holds sideExit or sideScrollbar, whichever check failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
