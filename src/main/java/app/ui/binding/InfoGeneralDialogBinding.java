/*
 * Inflates and binds the general information dialog layout, whose root is a LinearLayout, exposing
 * its two text blocks, toolbar, share button and consent text as final fields. The one-argument
 * inflate delegates to the three-argument form, which inflates, optionally attaches to the parent
 * and then calls bind. bind can also be called on its own for a view that is already inflated. It
 * throws NullPointerException naming the first child it cannot find, checking them in the order
 * the fields are declared.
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
import valsaVio.customs.SmallToolbarView;

public final class InfoGeneralDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView enjoyText;

  @NonNull
  public final AppCompatTextView infoGeneralText;

  @NonNull
  public final SmallToolbarView infoGeneralToolbar;

  @NonNull
  public final SimpleTextButton shareInfoGeneral;

  @NonNull
  public final AppCompatTextView withdrawConsent;

  private InfoGeneralDialogBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView enjoyText, @NonNull AppCompatTextView infoGeneralText,
      @NonNull SmallToolbarView infoGeneralToolbar, @NonNull SimpleTextButton shareInfoGeneral,
      @NonNull AppCompatTextView withdrawConsent) {
    this.rootView = rootView;
    this.enjoyText = enjoyText;
    this.infoGeneralText = infoGeneralText;
    this.infoGeneralToolbar = infoGeneralToolbar;
    this.shareInfoGeneral = shareInfoGeneral;
    this.withdrawConsent = withdrawConsent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoGeneralDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToParent false yields a detached root with no parent layout params
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoGeneralDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and adding the view separately means parent only supplies layout params
    // during inflation. The root is attached, if at all, by addView below.
    View root = inflater.inflate(R.layout.dialog_infogeneral, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; with a null parent this call
      // throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoGeneralDialogBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.enjoyText;
      AppCompatTextView enjoyText = ViewBindings.findChildViewById(rootView, id);
      if (enjoyText == null) {
        break missingId;
      }

      id = R.id.infoGeneralText;
      AppCompatTextView infoGeneralText = ViewBindings.findChildViewById(rootView, id);
      if (infoGeneralText == null) {
        break missingId;
      }

      id = R.id.infoGeneralToolbar;
      SmallToolbarView infoGeneralToolbar = ViewBindings.findChildViewById(rootView, id);
      if (infoGeneralToolbar == null) {
        break missingId;
      }

      id = R.id.shareInfoGeneral;
      SimpleTextButton shareInfoGeneral = ViewBindings.findChildViewById(rootView, id);
      if (shareInfoGeneral == null) {
        break missingId;
      }

      id = R.id.withdrawConsent;
      AppCompatTextView withdrawConsent = ViewBindings.findChildViewById(rootView, id);
      if (withdrawConsent == null) {
        break missingId;
      }

      // The LinearLayout cast happens last, so a root of the wrong type is reported only after
      // every child has been found.
      return new InfoGeneralDialogBinding((LinearLayout) rootView, enjoyText, infoGeneralText,
          infoGeneralToolbar, shareInfoGeneral, withdrawConsent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
