/*
 * Binds a menu layout with a RelativeLayout root to its menuMain and moreMain buttons.
 * menuContainer is not looked up: it is the root view itself, so getRoot and menuContainer return
 * the same object.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.glitter.live.wallpaper.R;

import valsaVio.customs.ImageButtonView;

public final class MenuBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout menuContainer;

  @NonNull
  public final ImageButtonView menuMain;

  @NonNull
  public final ImageButtonView moreMain;

  private MenuBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout menuContainer,
      @NonNull ImageButtonView menuMain, @NonNull ImageButtonView moreMain) {
    this.rootView = rootView;
    this.menuContainer = menuContainer;
    this.menuMain = menuMain;
    this.moreMain = moreMain;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast runs before any lookup, so a root of another type throws ClassCastException
      // before any id is checked.
      RelativeLayout view = (RelativeLayout) rootView;

      id = R.id.menuMain;
      ImageButtonView menuMain = ViewBindings.findChildViewById(rootView, id);
      if (menuMain == null) {
        break missingId;
      }

      id = R.id.moreMain;
      ImageButtonView moreMain = ViewBindings.findChildViewById(rootView, id);
      if (moreMain == null) {
        break missingId;
      }

      return new MenuBinding(view, view, menuMain, moreMain);
    }
    // id here is menuMain or moreMain, whichever lookup failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
