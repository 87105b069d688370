/*
 * Binds a finger hint layout with a ConstraintLayout root to its like and dislike IconWithText
 * views. bind checks dislikeFinger before likeFinger and stops at the first one that is absent, so
 * only one missing id is reported per call.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.glitter.live.wallpaper.R;

import valsaVio.customs.IconWithText;

public final class FingerHintBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final IconWithText dislikeFinger;

  @NonNull
  public final IconWithText likeFinger;

  private FingerHintBinding(@NonNull ConstraintLayout rootView,
      @NonNull IconWithText dislikeFinger, @NonNull IconWithText likeFinger) {
    this.rootView = rootView;
    this.dislikeFinger = dislikeFinger;
    this.likeFinger = likeFinger;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FingerHintBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup, so the code after the labelled block can name it through
    // getResourceName.
    int id;
    missingId: {
      id = R.id.dislikeFinger;
      IconWithText dislikeFinger = ViewBindings.findChildViewById(rootView, id);
      if (dislikeFinger == null) {
        break missingId;
      }

      id = R.id.likeFinger;
      IconWithText likeFinger = ViewBindings.findChildViewById(rootView, id);
      if (likeFinger == null) {
        break missingId;
      }

      // Reached only when both views exist; a root that is not a ConstraintLayout fails at this
      // cast.
      return new FingerHintBinding((ConstraintLayout) rootView, dislikeFinger, likeFinger);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
