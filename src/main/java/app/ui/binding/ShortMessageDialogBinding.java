/*
 * Binds the message text and OK button of R.layout.dialog_short_message, whose root must be a
 * LinearLayout. Both inflate overloads end in bind, which looks up the two views in order. It
 * throws a NullPointerException naming the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.glitter.live.wallpaper.R;

import valsaVio.customs.SimpleTextButton;

public final class ShortMessageDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView messageText;

  /**
   * Filled from the view with id ok, not from one named okButton.
   */
  @NonNull
  public final SimpleTextButton okButton;

  private ShortMessageDialogBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView messageText, @NonNull SimpleTextButton okButton) {
    this.rootView = rootView;
    this.messageText = messageText;
    this.okButton = okButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShortMessageDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShortMessageDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters because attachToRoot is false; attaching needs a
    // non-null parent and happens in the next step.
    View root = inflater.inflate(R.layout.dialog_short_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShortMessageDialogBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.messageText;
      AppCompatTextView messageText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.ok;
      SimpleTextButton okButton = (SimpleTextButton) ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      return new ShortMessageDialogBinding((LinearLayout) rootView, messageText, okButton);
    }
    // If messageText exists but ok does not, id holds R.id.ok and the message shows its full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
