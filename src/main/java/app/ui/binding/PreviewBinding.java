/*
 * Binds the preview screen layout, rooted in a RelativeLayout, to its action group, its header
 * text and its ad free, back, gallery, share and show set buttons. bind looks the seven child
 * views up in field order and stops at the first absent one, reporting its resource name in a
 * NullPointerException. previewContainer is not searched for: it is the root itself, so it and
 * getRoot give the same view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.glitter.live.wallpaper.R;

import valsaVio.customs.ImageButtonView;

public final class PreviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout actionGroup;

  @NonNull
  public final ImageButtonView adFreePreview;

  @NonNull
  public final AppCompatImageButton backPreview;

  @NonNull
  public final ImageButtonView gallery;

  @NonNull
  public final TextView header;

  /**
   * Holds the same object as rootView; no child view is required for it.
   */
  @NonNull
  public final RelativeLayout previewContainer;

  @NonNull
  public final ImageButtonView sharePreview;

  @NonNull
  public final ImageButtonView showPreviewSet;

  private PreviewBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout actionGroup,
      @NonNull ImageButtonView adFreePreview, @NonNull AppCompatImageButton backPreview,
      @NonNull ImageButtonView gallery, @NonNull TextView header,
      @NonNull RelativeLayout previewContainer,
      @NonNull ImageButtonView sharePreview, @NonNull ImageButtonView showPreviewSet) {
    this.rootView = rootView;
    this.actionGroup = actionGroup;
    this.adFreePreview = adFreePreview;
    this.backPreview = backPreview;
    this.gallery = gallery;
    this.header = header;
    this.previewContainer = previewContainer;
    this.sharePreview = sharePreview;
    this.showPreviewSet = showPreviewSet;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreviewBinding bind(@NonNull View rootView) {
    // Tracks the id being checked, so the code after the labelled block can name the one that
    // failed.
    int id;
    missingId: {
      id = R.id.actionGroup;
      LinearLayout actionGroup = ViewBindings.findChildViewById(rootView, id);
      if (actionGroup == null) {
        break missingId;
      }

      id = R.id.adFreePreview;
      ImageButtonView adFreePreview = ViewBindings.findChildViewById(rootView, id);
      if (adFreePreview == null) {
        break missingId;
      }

      id = R.id.backPreview;
      AppCompatImageButton backPreview = ViewBindings.findChildViewById(rootView, id);
      if (backPreview == null) {
        break missingId;
      }

      id = R.id.gallery;
      ImageButtonView gallery = ViewBindings.findChildViewById(rootView, id);
      if (gallery == null) {
        break missingId;
      }

      id = R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        // For example, if header is missing, id is R.id.header here, and sharePreview and
        // showPreviewSet are never looked up.
        break missingId;
      }

      // This cast needs no lookup and runs only after five children are found, so a root that is
      // not a RelativeLayout fails here with ClassCastException.
      RelativeLayout previewContainer = (RelativeLayout) rootView;

      id = R.id.sharePreview;
      ImageButtonView sharePreview = ViewBindings.findChildViewById(rootView, id);
      if (sharePreview == null) {
        break missingId;
      }

      id = R.id.showPreviewSet;
      ImageButtonView showPreviewSet = ViewBindings.findChildViewById(rootView, id);
      if (showPreviewSet == null) {
        break missingId;
      }

      return new PreviewBinding((RelativeLayout) rootView, actionGroup, adFreePreview, backPreview,
          gallery, header, previewContainer, sharePreview, showPreviewSet);
    }
    // Only the first missing id is reported, even when several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
