/*
 * Binds a navigation list whose root is a ScrollView, holding six navigation items as final
 * fields: five NavItemView entries and one PremiumNavItemView. bind looks them up in the order
 * back, feedback, info, more, premium, share. The first null result breaks out of the labelled
 * block, where the last id assigned becomes a resource name for the NullPointerException message.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.glitter.live.wallpaper.R;

import valsaVio.customs.NavItemView;
import valsaVio.customs.PremiumNavItemView;

public final class NavScrollBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final NavItemView backNav;

  @NonNull
  public final NavItemView feedbackNav;

  @NonNull
  public final NavItemView infoNav;

  @NonNull
  public final NavItemView moreNav;

  /**
   * The only item of a different class; a premiumNav view of plain NavItemView type would fail the
   * typed assignment in bind with ClassCastException.
   */
  @NonNull
  public final PremiumNavItemView premiumNav;

  @NonNull
  public final NavItemView shareNav;

  private NavScrollBinding(@NonNull ScrollView rootView, @NonNull NavItemView backNav,
      @NonNull NavItemView feedbackNav, @NonNull NavItemView infoNav, @NonNull NavItemView moreNav,
      @NonNull PremiumNavItemView premiumNav, @NonNull NavItemView shareNav) {
    this.rootView = rootView;
    this.backNav = backNav;
    this.feedbackNav = feedbackNav;
    this.infoNav = infoNav;
    this.moreNav = moreNav;
    this.premiumNav = premiumNav;
    this.shareNav = shareNav;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static NavScrollBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.backNav;
      // findChildViewById searches the root's children and their descendants, not the root itself,
      // so a root carrying one of these ids does not satisfy the lookup.
      NavItemView backNav = ViewBindings.findChildViewById(rootView, id);
      if (backNav == null) {
        break missingId;
      }

      id = R.id.feedbackNav;
      NavItemView feedbackNav = ViewBindings.findChildViewById(rootView, id);
      if (feedbackNav == null) {
        break missingId;
      }

      id = R.id.infoNav;
      NavItemView infoNav = ViewBindings.findChildViewById(rootView, id);
      if (infoNav == null) {
        break missingId;
      }

      id = R.id.moreNav;
      NavItemView moreNav = ViewBindings.findChildViewById(rootView, id);
      if (moreNav == null) {
        break missingId;
      }

      id = R.id.premiumNav;
      PremiumNavItemView premiumNav = ViewBindings.findChildViewById(rootView, id);
      if (premiumNav == null) {
        break missingId;
      }

      id = R.id.shareNav;
      NavItemView shareNav = ViewBindings.findChildViewById(rootView, id);
      if (shareNav == null) {
        break missingId;
      }

      // A root that is not a ScrollView throws ClassCastException here, after all six items were
      // found.
      return new NavScrollBinding((ScrollView) rootView, backNav, feedbackNav, infoNav, moreNav,
          premiumNav, shareNav);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
