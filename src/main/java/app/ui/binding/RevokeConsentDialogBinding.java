/*
 * Inflates and binds the consent-revoking dialog, whose root is a LinearLayout, exposing two
 * SimpleTextButton children, allowData and exit. inflate builds the root detached, attaches it to
 * parent only on request and then calls bind. bind throws NullPointerException naming allowData or
 * exit if either is absent, checking allowData first.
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

import valsaVio.customs.SimpleTextButton;

public final class RevokeConsentDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SimpleTextButton allowData;

  @NonNull
  public final SimpleTextButton exit;

  private RevokeConsentDialogBinding(@NonNull LinearLayout rootView,
      @NonNull SimpleTextButton allowData, @NonNull SimpleTextButton exit) {
    this.rootView = rootView;
    this.allowData = allowData;
    this.exit = exit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RevokeConsentDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached root with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RevokeConsentDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_revoke_consent, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent; otherwise this line throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RevokeConsentDialogBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.allowData;
      SimpleTextButton allowData = ViewBindings.findChildViewById(rootView, id);
      if (allowData == null) {
        break missingId;
      }

      id = R.id.exit;
      // A view with this id that is not a SimpleTextButton throws ClassCastException at this
      // assignment instead of reaching the missing-view message.
      SimpleTextButton exit = ViewBindings.findChildViewById(rootView, id);
      if (exit == null) {
        break missingId;
      }

      // Only reached once both buttons are found. The LinearLayout cast is the last check and
      // throws ClassCastException for another root type.
      return new RevokeConsentDialogBinding((LinearLayout) rootView, allowData, exit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
