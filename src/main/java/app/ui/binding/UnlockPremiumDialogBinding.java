/*
 * Binds R.layout.dialog_unlock_premium: a progress bar, a text, a divider, an exit button, two
 * GenericView actions and a container, under a RelativeLayout root. Both inflate overloads build
 * the tree and call bind. bind looks up all seven children in a fixed order and stops at the first
 * absent one with a NullPointerException naming its id. A returned instance therefore has every
 * field set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.glitter.live.wallpaper.R;

import valsaVio.customs.CircularBar;
import valsaVio.customs.GenericView;
import valsaVio.customs.ImageButtonView;

public final class UnlockPremiumDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CircularBar unlockProgressBar;

  @NonNull
  public final AppCompatTextView dialogPremiumText;

  /**
   * Kept as a plain View with no cast, so a view of any type with id divider is accepted.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageButtonView exitButton;

  @NonNull
  public final GenericView goPro;

  @NonNull
  public final LinearLayout unlockLayout;

  @NonNull
  public final GenericView watchAd;

  private UnlockPremiumDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull CircularBar unlockProgressBar, @NonNull AppCompatTextView dialogPremiumText,
      @NonNull View divider, @NonNull ImageButtonView exitButton, @NonNull GenericView goPro,
      @NonNull LinearLayout unlockLayout, @NonNull GenericView watchAd) {
    this.rootView = rootView;
    this.unlockProgressBar = unlockProgressBar;
    this.dialogPremiumText = dialogPremiumText;
    this.divider = divider;
    this.exitButton = exitButton;
    this.goPro = goPro;
    this.unlockLayout = unlockLayout;
    this.watchAd = watchAd;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UnlockPremiumDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UnlockPremiumDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only supplies layout parameters; attaching follows only
    // when asked and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_unlock_premium, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnlockPremiumDialogBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    missingId: {
      // The id circularBarUnlock fills the field unlockProgressBar.
      id = R.id.circularBarUnlock;
      CircularBar unlockProgressBar = (CircularBar) ViewBindings.findChildViewById(rootView, id);
      if (unlockProgressBar == null) {
        break missingId;
      }

      id = R.id.dialogPremiumText;
      AppCompatTextView dialogPremiumText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (dialogPremiumText == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // Uses the id name exit, as SoundDialogBinding does; each lookup searches only under the
      // given root, so the two layouts do not clash.
      id = R.id.exit;
      ImageButtonView exitButton = (ImageButtonView) ViewBindings.findChildViewById(rootView, id);
      if (exitButton == null) {
        break missingId;
      }

      id = R.id.goPro;
      GenericView goPro = (GenericView) ViewBindings.findChildViewById(rootView, id);
      if (goPro == null) {
        break missingId;
      }

      id = R.id.unlockLayout;
      LinearLayout unlockLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (unlockLayout == null) {
        break missingId;
      }

      id = R.id.watchAd;
      GenericView watchAd = (GenericView) ViewBindings.findChildViewById(rootView, id);
      if (watchAd == null) {
        break missingId;
      }

      // Reached only when all seven required children are found; the root cast comes last.
      return new UnlockPremiumDialogBinding((RelativeLayout) rootView, unlockProgressBar,
          dialogPremiumText, divider, exitButton, goPro, unlockLayout, watchAd);
    }
    // For example, if goPro is the first view absent, id holds R.id.goPro and the message names
    // it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
