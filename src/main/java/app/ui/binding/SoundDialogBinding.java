/*
 * Binds R.layout.dialog_sound, exposing an exit button and a sound check box under a
 * RelativeLayout root. Both inflate overloads build the tree and call bind. bind looks up the ids
 * exit and sound in that order and throws a NullPointerException naming the first one absent.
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

public final class SoundDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButtonView exitButton;

  @NonNull
  public final CheckBoxView soundCheckBox;

  private SoundDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButtonView exitButton, @NonNull CheckBoxView soundCheckBox) {
    this.rootView = rootView;
    this.exitButton = exitButton;
    this.soundCheckBox = soundCheckBox;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SoundDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SoundDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the parent only gives layout parameters; a true attachToParent
    // then requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.dialog_sound, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SoundDialogBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.exit;
      ImageButtonView exitButton = (ImageButtonView) ViewBindings.findChildViewById(rootView, id);
      if (exitButton == null) {
        break missingId;
      }

      id = R.id.sound;
      CheckBoxView soundCheckBox = (CheckBoxView) ViewBindings.findChildViewById(rootView, id);
      if (soundCheckBox == null) {
        break missingId;
      }

      // The root cast comes last, so a wrong root type is detected only after both children are
      // found.
      return new SoundDialogBinding((RelativeLayout) rootView, exitButton, soundCheckBox);
    }
    // For example, when exit is found but sound is not, id holds R.id.sound here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
