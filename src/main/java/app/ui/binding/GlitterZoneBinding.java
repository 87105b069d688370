/*
 * Binds a glitter zone layout whose root is a RelativeLayout to its back and save image buttons.
 * bind returns a binding only when both buttons are found, and otherwise throws a
 * NullPointerException naming the absent one.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.glitter.live.wallpaper.R;

public final class GlitterZoneBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageButton backGlitterZone;

  @NonNull
  public final AppCompatImageButton saveGlitterZone;

  private GlitterZoneBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageButton backGlitterZone,
      @NonNull AppCompatImageButton saveGlitterZone) {
    this.rootView = rootView;
    this.backGlitterZone = backGlitterZone;
    this.saveGlitterZone = saveGlitterZone;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GlitterZoneBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress; leaving the labelled block early keeps it pointing at the
    // button that was not found.
    int id;
    missingId: {
      id = R.id.backGlitterZone;
      AppCompatImageButton backGlitterZone = ViewBindings.findChildViewById(rootView, id);
      if (backGlitterZone == null) {
        break missingId;
      }

      id = R.id.saveGlitterZone;
      AppCompatImageButton saveGlitterZone = ViewBindings.findChildViewById(rootView, id);
      // With back present and save absent, id is R.id.saveGlitterZone here, and the thrown message
      // names that id.
      if (saveGlitterZone == null) {
        break missingId;
      }

      return new GlitterZoneBinding((RelativeLayout) rootView, backGlitterZone, saveGlitterZone);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
