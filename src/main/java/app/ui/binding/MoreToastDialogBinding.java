/*
 * Binds the one required button of R.layout.dialog_toast_more, whose root must be a LinearLayout.
 * The one-argument inflate passes no parent, and the three-argument inflate inflates and
 * optionally attaches. Both end in bind, which throws a NullPointerException naming
 * buttonMoreToast if it is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.glitter.live.wallpaper.R;

import valsaVio.customs.GenericView;

public final class MoreToastDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GenericView buttonMoreToast;

  private MoreToastDialogBinding(@NonNull LinearLayout rootView,
      @NonNull GenericView buttonMoreToast) {
    this.rootView = rootView;
    this.buttonMoreToast = buttonMoreToast;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MoreToastDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout parameters from a parent, and attachToParent
    // false keeps addView from being called on null.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MoreToastDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_toast_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MoreToastDialogBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.buttonMoreToast;
      GenericView buttonMoreToast = (GenericView) ViewBindings.findChildViewById(rootView, id);
      if (buttonMoreToast == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout, and it runs only
      // after the button was found.
      return new MoreToastDialogBinding((LinearLayout) rootView, buttonMoreToast);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
