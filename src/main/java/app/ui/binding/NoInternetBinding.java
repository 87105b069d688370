/*
 * Holds the retry button, image and two texts of a no-connection screen whose root must be a
 * ConstraintLayout. There is no inflate method, so callers pass an already inflated root to bind.
 * bind looks up the four children in order and throws a NullPointerException naming the first one
 * missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.glitter.live.wallpaper.R;

import valsaVio.customs.SimpleTextButton;

public final class NoInternetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SimpleTextButton noInternetRetryButton;

  /**
   * The same object as rootView; bind assigns the root itself rather than a found child.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ImageView noNetImage;

  @NonNull
  public final TextView noNetText1;

  @NonNull
  public final TextView noNetText2;

  private NoInternetBinding(@NonNull ConstraintLayout rootView,
      @NonNull SimpleTextButton noInternetRetryButton, @NonNull ConstraintLayout contentLayout,
      @NonNull ImageView noNetImage, @NonNull TextView noNetText1,
      @NonNull TextView noNetText2) {
    this.rootView = rootView;
    this.noInternetRetryButton = noInternetRetryButton;
    this.contentLayout = contentLayout;
    this.noNetImage = noNetImage;
    this.noNetText1 = noNetText1;
    this.noNetText2 = noNetText2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoInternetBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.noInternetRetryButton;
      SimpleTextButton noInternetRetryButton = (SimpleTextButton) ViewBindings.findChildViewById(rootView, id);
      if (noInternetRetryButton == null) {
        break missingId;
      }

      // Taken from the root without a lookup, so it can never cause the missing-id error. A root
      // of another type throws ClassCastException here, after the retry button has been found.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.noNetImage;
      ImageView noNetImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (noNetImage == null) {
        break missingId;
      }

      id = R.id.noNetText1;
      TextView noNetText1 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noNetText1 == null) {
        break missingId;
      }

      id = R.id.noNetText2;
      TextView noNetText2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noNetText2 == null) {
        break missingId;
      }

      return new NoInternetBinding((ConstraintLayout) rootView, noInternetRetryButton, contentLayout,
          noNetImage, noNetText1, noNetText2);
    }
    // id still holds the last value assigned before the break; for example, R.id.noNetText2 when
    // only that text is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
