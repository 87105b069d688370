/*
 * Inflates or binds the update app dialog layout, whose root is a RelativeLayout, and exposes its
 * exit and update GenericViews and its text view. Both inflate overloads end in bind, which checks
 * exitUpdate, updateApp and updateText in that order and throws an exception naming the first one
 * missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.glitter.live.wallpaper.R;

import valsaVio.customs.GenericView;

public final class UpdateAppDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final GenericView exitUpdate;

  @NonNull
  public final GenericView updateApp;

  @NonNull
  public final AppCompatTextView updateText;

  private UpdateAppDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull GenericView exitUpdate, @NonNull GenericView updateApp,
      @NonNull AppCompatTextView updateText) {
    this.rootView = rootView;
    this.exitUpdate = exitUpdate;
    this.updateApp = updateApp;
    this.updateText = updateText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpdateAppDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater has no parent to build layout params for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdateAppDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; a given parent is used only for the root's layout params, and
    // attaching is done below by hand.
    View root = inflater.inflate(R.layout.dialog_update_app, parent, false);
    // A true attachToParent with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdateAppDialogBinding bind(@NonNull View rootView) {
    // Keeps the id being checked, so a failure can name it.
    int id;
    missingId: {
      id = R.id.exitUpdate;
      GenericView exitUpdate = ViewBindings.findChildViewById(rootView, id);
      if (exitUpdate == null) {
        break missingId;
      }

      id = R.id.updateApp;
      GenericView updateApp = ViewBindings.findChildViewById(rootView, id);
      if (updateApp == null) {
        break missingId;
      }

      id = R.id.updateText;
      AppCompatTextView updateText = ViewBindings.findChildViewById(rootView, id);
      if (updateText == null) {
        break missingId;
      }

      return new UpdateAppDialogBinding((RelativeLayout) rootView, exitUpdate, updateApp,
          updateText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
