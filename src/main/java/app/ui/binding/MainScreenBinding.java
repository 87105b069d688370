/*
 * Holds typed references to the main screen's views so callers need no repeated id lookups.
 * inflate builds the tree from R.layout.screen_main and hands its root to bind. bind finds each
 * required child by id, casts it and passes all of them to the private constructor. If any
 * required child is absent, bind stops at the first one and throws a NullPointerException naming
 * that id, so a returned instance has every field set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.glitter.live.wallpaper.R;

import valsaVio.customs.ImageButtonView;
import valsaVio.customs.VectorWithShadow;

public final class MainScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout adContainer;

  @NonNull
  public final AppCompatTextView adDiciture;

  @NonNull
  public final ImageButtonView adFreeButton;

  @NonNull
  public final ScrollView adSpaceLimitScroll;

  /**
   * Refers to the same object as rootView, because bind assigns the root itself here instead of
   * looking up a child.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ImageButtonView button;

  @NonNull
  public final ImageButtonView infoMain;

  @NonNull
  public final LinearLayout toolbar;

  @NonNull
  public final VectorWithShadow vectorWithShadow;

  private MainScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout adContainer, @NonNull AppCompatTextView adDiciture,
      @NonNull ImageButtonView adFreeButton, @NonNull ScrollView adSpaceLimitScroll,
      @NonNull ConstraintLayout contentLayout, @NonNull ImageButtonView button,
      @NonNull ImageButtonView infoMain, @NonNull LinearLayout toolbar,
      @NonNull VectorWithShadow vectorWithShadow) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.adDiciture = adDiciture;
    this.adFreeButton = adFreeButton;
    this.adSpaceLimitScroll = adSpaceLimitScroll;
    this.contentLayout = contentLayout;
    this.button = button;
    this.infoMain = infoMain;
    this.toolbar = toolbar;
    this.vectorWithShadow = vectorWithShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when a parent is given, so the parent only supplies
    // layout parameters and attaching happens separately below. When attachToParent is true,
    // parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.screen_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainScreenBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    // Each lookup first stores its id, so a failed check breaks out with id naming that view. For
    // example, if adContainer is found but adDiciture is not, id holds R.id.adDiciture and the
    // message names it; only the first missing view is reported.
    missingId: {
      id = R.id.adContainer;
      LinearLayout adContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.adDiciture;
      AppCompatTextView adDiciture = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (adDiciture == null) {
        break missingId;
      }

      // The id adFreeMain fills the field adFreeButton, and adSpaceLimit below fills
      // adSpaceLimitScroll.
      id = R.id.adFreeMain;
      ImageButtonView adFreeButton = (ImageButtonView) ViewBindings.findChildViewById(rootView, id);
      if (adFreeButton == null) {
        break missingId;
      }

      id = R.id.adSpaceLimit;
      ScrollView adSpaceLimitScroll = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (adSpaceLimitScroll == null) {
        break missingId;
      }

      // No lookup or null check here: the root itself is used, and a root that is not a
      // ConstraintLayout throws ClassCastException before button is searched.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.button;
      ImageButtonView button = (ImageButtonView) ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.infoMain;
      ImageButtonView infoMain = (ImageButtonView) ViewBindings.findChildViewById(rootView, id);
      if (infoMain == null) {
        break missingId;
      }

      id = R.id.toolbar;
      LinearLayout toolbar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.vectorWithShadow;
      VectorWithShadow vectorWithShadow = (VectorWithShadow) ViewBindings.findChildViewById(rootView, id);
      if (vectorWithShadow == null) {
        break missingId;
      }

      return new MainScreenBinding((ConstraintLayout) rootView, adContainer, adDiciture,
          adFreeButton, adSpaceLimitScroll, contentLayout, button, infoMain, toolbar,
          vectorWithShadow);
    }
    // Reached only through a break; getResourceName turns the int id into its full
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
