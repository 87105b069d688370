/*
 * Wraps a navigation drawer layout whose root must be a MyDrawerLayout, exposing plain views next
 * to the bindings of four included sub-layouts. Only bind is offered, so callers inflate the tree
 * themselves and pass its root. For each included part, bind finds the container view by id, hands
 * it to that part's own bind and stores the resulting binding object; plain views are found and
 * cast directly. The first absent required id stops the process with a NullPointerException naming
 * it.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.glitter.live.wallpaper.R;
import com.google.android.material.navigation.NavigationView;

import com.sytenia.glitter.live.wallpaper.activities.MyDrawerLayout;

public final class NavDrawerBinding implements ViewBinding {
  @NonNull
  private final MyDrawerLayout rootView;

  @NonNull
  public final MyDrawerLayout drawerRoot;

  @NonNull
  public final MenuBinding mainToolbar;

  @NonNull
  public final NavScrollBinding menuItems;

  @NonNull
  public final NavigationView navView;

  @NonNull
  public final FingerHintBinding rateApp;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final FilterRadioGroupBinding tabBar;

  @NonNull
  public final RelativeLayout totalLayout;

  private NavDrawerBinding(@NonNull MyDrawerLayout rootView,
      @NonNull MyDrawerLayout drawerRoot, @NonNull MenuBinding mainToolbar,
      @NonNull NavScrollBinding menuItems, @NonNull NavigationView navView,
      @NonNull FingerHintBinding rateApp, @NonNull RecyclerView recyclerView,
      @NonNull FilterRadioGroupBinding tabBar, @NonNull RelativeLayout totalLayout) {
    this.rootView = rootView;
    this.drawerRoot = drawerRoot;
    this.mainToolbar = mainToolbar;
    this.menuItems = menuItems;
    this.navView = navView;
    this.rateApp = rateApp;
    this.recyclerView = recyclerView;
    this.tabBar = tabBar;
    this.totalLayout = totalLayout;
  }

  @Override
  @NonNull
  public MyDrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavDrawerBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root of another type fails with ClassCastException
      // and never reaches the missing-id message.
      MyDrawerLayout drawerRoot = (MyDrawerLayout) rootView;

      id = R.id.mainToolbar;
      // Looked up as a plain View because the included layout is handed to MenuBinding.bind,
      // which checks its own children and throws from there if one is missing.
      View mainToolbar = ViewBindings.findChildViewById(rootView, id);
      if (mainToolbar == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so any exception from MenuBinding.bind surfaces before
      // later ids of this layout are checked.
      MenuBinding binding_mainToolbar = MenuBinding.bind(mainToolbar);

      id = R.id.menuItems;
      View menuItems = ViewBindings.findChildViewById(rootView, id);
      if (menuItems == null) {
        break missingId;
      }
      NavScrollBinding binding_menuItems = NavScrollBinding.bind(menuItems);

      // The id is nav_view while the field is navView.
      id = R.id.nav_view;
      NavigationView navView = (NavigationView) ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.rateApp;
      View rateApp = ViewBindings.findChildViewById(rootView, id);
      if (rateApp == null) {
        break missingId;
      }
      FingerHintBinding binding_rateApp = FingerHintBinding.bind(rateApp);

      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tabBar;
      View tabBar = ViewBindings.findChildViewById(rootView, id);
      if (tabBar == null) {
        break missingId;
      }
      FilterRadioGroupBinding binding_tabBar = FilterRadioGroupBinding.bind(tabBar);

      id = R.id.totalLayout;
      RelativeLayout totalLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (totalLayout == null) {
        break missingId;
      }

      return new NavDrawerBinding((MyDrawerLayout) rootView, drawerRoot, binding_mainToolbar,
          binding_menuItems, navView, binding_rateApp, recyclerView, binding_tabBar,
          totalLayout);
    }
    // Each break follows an assignment to id, so this names the first missing view; for example,
    // R.id.rateApp when mainToolbar, menuItems and nav_view were found but rateApp was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
