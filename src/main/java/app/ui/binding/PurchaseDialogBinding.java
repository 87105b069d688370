/*
 * Inflates and binds the purchase dialog, whose root is a RelativeLayout, exposing an exit button
 * and two GenericView entries, unlockFuture and unlockPresent. inflate creates the view detached,
 * attaches it only when asked and passes it to bind; bind can also be used alone on an already
 * inflated view. Children are searched in the order exit, unlockFuture, unlockPresent, and the
 * first missing one is named in a NullPointerException.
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

import valsaVio.customs.GenericView;
import valsaVio.customs.ImageButtonView;

public final class PurchaseDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButtonView exit;

  @NonNull
  public final GenericView unlockFuture;

  @NonNull
  public final GenericView unlockPresent;

  private PurchaseDialogBinding(@NonNull RelativeLayout rootView, @NonNull ImageButtonView exit,
      @NonNull GenericView unlockFuture, @NonNull GenericView unlockPresent) {
    this.rootView = rootView;
    this.exit = exit;
    this.unlockFuture = unlockFuture;
    this.unlockPresent = unlockPresent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PurchaseDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PurchaseDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToParent is false lets the parent supply layout params for the
    // root without the inflater adding it.
    View root = inflater.inflate(R.layout.dialog_purchase, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when parent is null, so attachToParent true needs a real
      // parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PurchaseDialogBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.exit;
      ImageButtonView exit = ViewBindings.findChildViewById(rootView, id);
      if (exit == null) {
        break missingId;
      }

      id = R.id.unlockFuture;
      GenericView unlockFuture = ViewBindings.findChildViewById(rootView, id);
      if (unlockFuture == null) {
        break missingId;
      }

      id = R.id.unlockPresent;
      GenericView unlockPresent = ViewBindings.findChildViewById(rootView, id);
      if (unlockPresent == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only after all three children are found.
      return new PurchaseDialogBinding((RelativeLayout) rootView, exit, unlockFuture,
          unlockPresent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
