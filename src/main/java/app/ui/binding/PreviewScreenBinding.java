/*
 * Binds the preview screen under a ConstraintLayout root: a command button, a drawing container, a
 * preview card and three included sub-layouts. Callers pass an already inflated root to bind,
 * since no inflate method exists here. Plain views are found and cast directly, while each
 * included part is found as a View and given to its own binding's bind, whose result goes into the
 * field. Lookups run in a fixed order and stop at the first absent id with a NullPointerException
 * naming it.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.glitter.live.wallpaper.R;

import valsaVio.customs.CardConstraintLayout;
import valsaVio.customs.SimpleTextButton;

public final class PreviewScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SimpleTextButton commandsButton;

  @NonNull
  public final LinearLayout glitterDraw;

  @NonNull
  public final PreviewBinding previewTopBar;

  /**
   * Built with the same FingerHintBinding type that NavDrawerBinding uses for its rateApp field,
   * from the view with id rateApp.
   */
  @NonNull
  public final FingerHintBinding rateApp;

  @NonNull
  public final CardConstraintLayout showPreviewCard;

  /**
   * The same object as rootView.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final GlitterSettingsBinding showPreviewSettingsButtons;

  private PreviewScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull SimpleTextButton commandsButton, @NonNull LinearLayout glitterDraw,
      @NonNull PreviewBinding previewTopBar, @NonNull FingerHintBinding rateApp,
      @NonNull CardConstraintLayout showPreviewCard, @NonNull ConstraintLayout contentLayout,
      @NonNull GlitterSettingsBinding showPreviewSettingsButtons) {
    this.rootView = rootView;
    this.commandsButton = commandsButton;
    this.glitterDraw = glitterDraw;
    this.previewTopBar = previewTopBar;
    this.rateApp = rateApp;
    this.showPreviewCard = showPreviewCard;
    this.contentLayout = contentLayout;
    this.showPreviewSettingsButtons = showPreviewSettingsButtons;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreviewScreenBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.commandsButton;
      SimpleTextButton commandsButton = (SimpleTextButton) ViewBindings.findChildViewById(rootView, id);
      if (commandsButton == null) {
        break missingId;
      }

      id = R.id.glitterDraw;
      LinearLayout glitterDraw = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (glitterDraw == null) {
        break missingId;
      }

      // The id is previewTBar while the field is previewTopBar; the found view is passed to
      // PreviewBinding.bind.
      id = R.id.previewTBar;
      View previewTopBar = ViewBindings.findChildViewById(rootView, id);
      if (previewTopBar == null) {
        break missingId;
      }
      PreviewBinding binding_previewTopBar = PreviewBinding.bind(previewTopBar);

      id = R.id.rateApp;
      View rateApp = ViewBindings.findChildViewById(rootView, id);
      if (rateApp == null) {
        break missingId;
      }
      FingerHintBinding binding_rateApp = FingerHintBinding.bind(rateApp);

      id = R.id.showPreviewCard;
      CardConstraintLayout showPreviewCard = (CardConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (showPreviewCard == null) {
        break missingId;
      }

      // The root itself, assigned without a lookup. Because this comes after showPreviewCard is
      // found, a root of the wrong type throws ClassCastException only once the earlier views
      // exist.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.showPreviewSettingsButtons;
      View showPreviewSettingsButtons = ViewBindings.findChildViewById(rootView, id);
      if (showPreviewSettingsButtons == null) {
        break missingId;
      }
      // The last required lookup; all three included bindings are complete before the constructor
      // runs.
      GlitterSettingsBinding binding_showPreviewSettingsButtons = GlitterSettingsBinding.bind(showPreviewSettingsButtons);

      return new PreviewScreenBinding((ConstraintLayout) rootView, commandsButton, glitterDraw,
          binding_previewTopBar, binding_rateApp, showPreviewCard, contentLayout,
          binding_showPreviewSettingsButtons);
    }
    // Reached only through a break, with id naming the first absent view in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
