/*
 * Binds the settings screen, either inflated from R.layout.screen_settings or passed to bind as a
 * finished root. Unlike the other screens, the root is kept as a plain View with no cast, so any
 * root type is accepted. bind finds the plain views and three included sub-layouts, wrapping each
 * included part in its own binding. It throws a NullPointerException naming the first required id
 * that is absent. One view, scrollButtons, is optional and may be null in a returned instance.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.glitter.live.wallpaper.R;

import valsaVio.customs.ImageButtonView;
import valsaVio.customs.SmallToolbarView;

public final class SettingsScreenBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout buttonsLayout;

  @NonNull
  public final GlitterIconSettingsBinding glitterOptions;

  @NonNull
  public final ParallaxSettingsBinding movingBack;

  @NonNull
  public final ImageButtonView resetSettings;

  /**
   * May be null: bind looks it up without a check and never assigns it to id, so callers must test
   * it before use.
   */
  @Nullable
  public final ScrollView scrollButtons;

  /**
   * The same object as rootView and as the result of getRoot.
   */
  @NonNull
  public final View settingsRoot;

  @NonNull
  public final SmallToolbarView settingsToolbar;

  @NonNull
  public final SoundSettingsBinding soundLayout;

  @NonNull
  public final RelativeLayout tBar;

  private SettingsScreenBinding(@NonNull View rootView, @NonNull LinearLayout buttonsLayout,
      @NonNull GlitterIconSettingsBinding glitterOptions, @NonNull ParallaxSettingsBinding movingBack,
      @NonNull ImageButtonView resetSettings, @Nullable ScrollView scrollButtons,
      @NonNull View settingsRoot, @NonNull SmallToolbarView settingsToolbar,
      @NonNull SoundSettingsBinding soundLayout, @NonNull RelativeLayout tBar) {
    this.rootView = rootView;
    this.buttonsLayout = buttonsLayout;
    this.glitterOptions = glitterOptions;
    this.movingBack = movingBack;
    this.resetSettings = resetSettings;
    this.scrollButtons = scrollButtons;
    this.settingsRoot = settingsRoot;
    this.settingsToolbar = settingsToolbar;
    this.soundLayout = soundLayout;
    this.tBar = tBar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A parent, if given, only supplies layout parameters here; the later addView needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.screen_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsScreenBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.buttonsLayout;
      LinearLayout buttonsLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }

      // The id glitterOptionsLayout differs from the field name; the found view is wrapped by
      // GlitterIconSettingsBinding.
      id = R.id.glitterOptionsLayout;
      View glitterOptions = ViewBindings.findChildViewById(rootView, id);
      if (glitterOptions == null) {
        break missingId;
      }
      GlitterIconSettingsBinding binding_glitterOptions = GlitterIconSettingsBinding.bind(glitterOptions);

      // The id movingBackLayout fills the field movingBack through ParallaxSettingsBinding.
      id = R.id.movingBackLayout;
      View movingBack = ViewBindings.findChildViewById(rootView, id);
      if (movingBack == null) {
        break missingId;
      }
      ParallaxSettingsBinding binding_movingBack = ParallaxSettingsBinding.bind(movingBack);

      id = R.id.resetSettings;
      ImageButtonView resetSettings = (ImageButtonView) ViewBindings.findChildViewById(rootView, id);
      if (resetSettings == null) {
        break missingId;
      }

      // Not required; may be null.
      ScrollView scrollButtons = (ScrollView) ViewBindings.findChildViewById(rootView, R.id.scrollButtons);

      // No cast, unlike the root handling in the other bindings; the root is stored as it is.
      View settingsRoot = rootView;

      id = R.id.settingsToolbar;
      SmallToolbarView settingsToolbar = (SmallToolbarView) ViewBindings.findChildViewById(rootView, id);
      if (settingsToolbar == null) {
        break missingId;
      }

      id = R.id.soundLayout;
      View soundLayout = ViewBindings.findChildViewById(rootView, id);
      if (soundLayout == null) {
        break missingId;
      }
      SoundSettingsBinding binding_soundLayout = SoundSettingsBinding.bind(soundLayout);

      // The last required lookup; if only this view is missing, id holds R.id.tBar and the message
      // names it.
      id = R.id.tBar;
      RelativeLayout tBar = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (tBar == null) {
        break missingId;
      }

      // rootView is passed twice, as the root and as settingsRoot.
      return new SettingsScreenBinding(rootView, buttonsLayout, binding_glitterOptions,
          binding_movingBack, resetSettings, scrollButtons, settingsRoot, settingsToolbar,
          binding_soundLayout, tBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
