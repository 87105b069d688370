/*
 * Shows the wallpaper settings screen and binds its controls to AppPrefs. onCreate loads the
 * preferences and inflates the binding through BindingProvider. It then links the sound and
 * parallax check boxes and three glitter bars either to the MyWall preferences, when the crop
 * state is 0, or to per-id preferences keyed by that state. Controls report changes by filling
 * AppState flag arrays, and the reset button runs ResetSettingsAction once its ripple ends.
 * AppState's photo-ready flag is true from onCreate until onDestroy.
 */
package com.sytenia.glitter.live.wallpaper.activities;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import kotlin.jvm.functions.Function0;

import com.sytenia.glitter.live.wallpaper.R;

import app.ui.binding.SettingsScreenBinding;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import valsaVio.customs.CheckBoxView;
import valsaVio.customs.ImageButtonView;
import valsaVio.customs.SpaceBarView;

import java.util.Arrays;

import app.session.AppPrefs;
import app.session.AppState;

public final class Settings extends Activity {

    /**
     * LazyThreadSafetyMode.NONE adds no locking, so getB() must be called from one thread; the
     * first call, from setContentView in onCreate, performs the inflation.
     */
    private final Lazy bindingDelegate = LazyKt.lazy(LazyThreadSafetyMode.NONE, new BindingProvider(this));
    private boolean clickLocked;

    /**
     * Null until onCreate assigns it, so clicks and ResetSettingsAction depend on onCreate having
     * run first.
     */
    AppPrefs p;

    /**
     * True when the two values differ; ResetSettingsAction uses this and floatChanged to decide
     * which flag arrays to fill.
     */
    boolean boolChanged(boolean old, boolean current) {
        return !(old == current);
    }

    boolean floatChanged(float old, float current) {
        return !(old == current);
    }

    private void clicks(boolean isDefault, int myId) {
        CheckBoxView box = getB().soundLayout.soundCheckBox;
        box.setMemB(p.getSound());
        // Each listener sets its own AppState flag array to true: sound uses PendingFlags,
        // parallax uses SelectedItems, and the bars use StickerFlags.
        box.setListener(() -> {
            Arrays.fill(AppState.Companion.getPendingFlags(), true);
        });

        box = getB().movingBack.movingBackCheckBox;
        box.setMemB(isDefault ? p.getBackParallaxMyWall() : p.getBackParallax());
        box.setListener(() -> {
            Arrays.fill(AppState.Companion.getSelectedItems(), true);
        });

        SpaceBarView bar = getB().glitterOptions.glitterSize;
        // Only the per-id path gives the bar an id, pairing it with setQMF; the MyWall path uses
        // setQF without one.
        if (!isDefault) bar.setMyId(myId);
        if (isDefault) {
            bar.setQF(p.getGlitterSizeMyWall());
        } else {
            bar.setQMF(p.getGlitterSize());
        }
        // All three bars share the StickerFlags.
        bar.setOnSlideListener(() -> {
            Arrays.fill(AppState.Companion.getStickerFlags(), true);
        });

        bar = getB().glitterOptions.glitterDensity;
        if (!isDefault) bar.setMyId(myId);
        if (isDefault) {
            bar.setQF(p.getGlitterDensityMyWall());
        } else {
            bar.setQMF(p.getGlitterDensity());
        }
        bar.setOnSlideListener(() -> {
            Arrays.fill(AppState.Companion.getStickerFlags(), true);
        });

        bar = getB().glitterOptions.glitterPulsation;
        if (!isDefault) bar.setMyId(myId);
        if (isDefault) {
            bar.setQF(p.getGlitterPulsationMyWall());
        } else {
            bar.setQMF(p.getGlitterPulsation());
        }
        bar.setOnSlideListener(() -> {
            Arrays.fill(AppState.Companion.getStickerFlags(), true);
        });
    }

    final SettingsScreenBinding getB() {
        return (SettingsScreenBinding) bindingDelegate.getValue();
    }

    /**
     * clickLocked makes presses during a running ripple do nothing, and the action runs only when
     * the ripple ends, after which the lock is cleared for the next press.
     */
    private void onButtonClick(ImageButtonView button, Function0 action) {
        button.setListener(new ImageButtonView.ClickListener() {
            @Override
            public void onStart() {
                if (!clickLocked) {
                    clickLocked = true;
                    button.playRipple();
                }
            }

            @Override
            public void onRippleEnd() {
                action.invoke();
                clickLocked = false;
            }
        });
    }

    private void toolBarButtons() {
        final Settings background = Settings.this;
        getB().settingsToolbar.setBackListener(() -> {
            background.finish();
        });
    }

    @Override
    public Resources.Theme getTheme() {
        Resources.Theme currentTheme = super.getTheme();
        // Below Android P the action-bar style is forced on top of the theme, on every getTheme
        // call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            currentTheme.applyStyle(R.style.AppTheme_WithActionBar, true);
        }
        return currentTheme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppState.StateAccessor appState = AppState.Companion;
        // Set before super.onCreate and cleared in onDestroy, so the flag stays true for the
        // activity's whole lifetime.
        appState.setPhotoReady(true);
        super.onCreate(savedInstanceState);

        p = (AppPrefs) AppPrefs.Companion.getInstance(getApplicationContext());

        setContentView(getB().getRoot());

        int myId = appState.getCropState();
        // Crop state 0 selects the MyWall preferences; any other value, say 3, selects the per-id
        // preferences keyed by 3.
        boolean isDefault = myId == 0;

        clicks(isDefault, myId);
        toolBarButtons();
        // Resets
        ImageButtonView resetButton = getB().resetSettings;
        this.onButtonClick(resetButton, new ResetSettingsAction(isDefault, this, myId));
    }

    @Override
    protected void onDestroy() {
        AppState.Companion.setPhotoReady(false);
        super.onDestroy();
    }
}
