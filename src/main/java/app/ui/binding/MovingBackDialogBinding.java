/*
 * Inflates the moving-back dialog layout, whose root is a RelativeLayout, and binds its exit
 * button and checkbox. inflate always inflates without attaching, attaches with addView only if
 * asked, and hands the root to bind. bind throws NullPointerException naming exit or movingBack,
 * whichever is missing first.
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

import valsaVio.customs.CheckBoxView;
import valsaVio.customs.ImageButtonView;

public final class MovingBackDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButtonView exit;

  @NonNull
  public final CheckBoxView movingBack;

  private MovingBackDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButtonView exit, @NonNull CheckBoxView movingBack) {
    this.rootView = rootView;
    this.exit = exit;
    this.movingBack = movingBack;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MovingBackDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached root: no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MovingBackDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_moving_back, parent, false);
    if (attachToParent) {
      // parent must be non-null here; the three-argument form accepts null only when
      // attachToParent is false.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MovingBackDialogBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.exit;
      // Each lookup assigns to a typed local, so a view with this id but another class throws
      // ClassCastException instead of breaking to the missing-view message.
      ImageButtonView exit = ViewBindings.findChildViewById(rootView, id);
      if (exit == null) {
        break missingId;
      }

      id = R.id.movingBack;
      CheckBoxView movingBack = ViewBindings.findChildViewById(rootView, id);
      if (movingBack == null) {
        break missingId;
      }

      return new MovingBackDialogBinding((RelativeLayout) rootView, exit, movingBack);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
