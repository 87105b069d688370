/*
 * Binds a drawing tools layout whose root is a LinearLayout, exposing its clear all, eraser,
 * select and undo buttons as fields. bind looks each button up under the root and either returns a
 * complete binding or throws an exception naming the first id that was missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.glitter.live.wallpaper.R;

public final class DrawToolsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton clearAll;

  @NonNull
  public final AppCompatImageButton eraser;

  @NonNull
  public final AppCompatImageButton select;

  @NonNull
  public final AppCompatImageButton undo;

  private DrawToolsBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageButton clearAll,
      @NonNull AppCompatImageButton eraser, @NonNull AppCompatImageButton select,
      @NonNull AppCompatImageButton undo) {
    this.rootView = rootView;
    this.clearAll = clearAll;
    this.eraser = eraser;
    this.select = select;
    this.undo = undo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawToolsBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so when the block is left early it still holds the id that
    // failed.
    int id;
    missingId: {
      id = R.id.clearAll;
      AppCompatImageButton clearAll = ViewBindings.findChildViewById(rootView, id);
      // For example, if clearAll is found but eraser is not, the break at eraser leaves id equal
      // to R.id.eraser, and the message names that resource.
      if (clearAll == null) {
        break missingId;
      }

      id = R.id.eraser;
      AppCompatImageButton eraser = ViewBindings.findChildViewById(rootView, id);
      if (eraser == null) {
        break missingId;
      }

      id = R.id.select;
      AppCompatImageButton select = ViewBindings.findChildViewById(rootView, id);
      if (select == null) {
        break missingId;
      }

      id = R.id.undo;
      AppCompatImageButton undo = ViewBindings.findChildViewById(rootView, id);
      if (undo == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new DrawToolsBinding((LinearLayout) rootView, clearAll, eraser, select, undo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
