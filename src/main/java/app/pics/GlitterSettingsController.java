/*
 * Wires the glitter settings buttons of the preview screen to their popups and to a reset action.
 * bindLayers hides the size and density controls when every layer is named BackLights, then hands
 * each button and its action to setupButton. setupButton guards all buttons with one shared busy
 * flag, so a tap starts a ripple only when no other button's action is pending, and the action
 * runs once the ripple ends. ResetAllAction uses the static floatChanged and boolChanged to
 * compare settings before and after a reset.
 */
package app.pics;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.sytenia.glitter.live.wallpaper.R;
import com.sytenia.glitter.live.wallpaper.decoders.InstructionsPojo;

import java.util.ArrayList;

import app.ui.binding.GlitterSettingsBinding;
import app.ui.binding.PreviewScreenBinding;

import app.ui.popup.SpaceBarPopup;
import app.ui.popup.PopupAnchor;
import app.ui.popup.CheckBoxPopup;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import valsaVio.customs.ImageButtonView;

import app.session.AppPrefs;

public final class GlitterSettingsController {
    private final FragmentActivity fragment;
    private final PreviewScreenBinding binding;
    /**
     * Shared by every button set up here. It is true from a tap that starts a ripple until that
     * button's action has returned.
     */
    private boolean busy;

    public GlitterSettingsController(FragmentActivity fragment, PreviewScreenBinding binding) {
        this.fragment = fragment;
        this.binding = binding;
    }

    // Accessors used by ResetAllAction.
    public static final boolean floatChanged(GlitterSettingsController controller, float a, float b) {
        return controller.floatsDiffer(a, b);
    }

    public static final boolean boolChanged(GlitterSettingsController controller, boolean a, boolean b) {
        return controller.boolsDiffer(a, b);
    }

    /**
     * Uses float ==, so 0.0f and -0.0f count as equal, while two NaN values count as different.
     */
    private final boolean floatsDiffer(float a, float b) {
        return !(a == b);
    }

    private final boolean boolsDiffer(boolean a, boolean b) {
        return a != b;
    }

    private final void setupButton(final ImageButtonView button, final Function0 action) {
        button.setListener(new ImageButtonView.ClickListener() {
            @Override
            public void onStart() {
                // A tap while any button is busy is ignored: no ripple starts and no action is
                // queued.
                if (!busy) {
                    busy = true;
                    button.playRipple();
                }
            }

            @Override
            public void onRippleEnd() {
                // busy is cleared only after the action returns, so taps made during the call are
                // ignored.
                action.invoke();
                busy = false;
            }
        });
    }

    public final void bindLayers(final int value, InstructionsPojo instructions) {
        final AppPrefs prefs = (AppPrefs) AppPrefs.Companion.getInstance(
                fragment.getApplicationContext());

        ArrayList<InstructionsPojo.GlitterLayer> layers = instructions.getGlitterLayers();
        // allMatch is also true for an empty layer list, so having no layers hides the size and
        // density controls too; a single layer with another name keeps them visible.
        final boolean onlyBackLights = layers.stream().allMatch((InstructionsPojo.GlitterLayer t) -> Intrinsics.areEqual(t.getLayerName(), "BackLights"));
        if (onlyBackLights) {
            GlitterSettingsBinding b = this.binding.showPreviewSettingsButtons;

            b.glitterDensityLayout.setVisibility(View.GONE);
            b.glitterSizeLayout.setVisibility(View.GONE);
        }

        ImageButtonView glitterSize = this.binding.showPreviewSettingsButtons.glitterSize;
        setupButton(glitterSize, new Function0() {
            @Override
            public Object invoke() {
                // Each popup gets the same value that was passed into bindLayers, along with the
                // preview card view.
                new SpaceBarPopup().show(fragment, R.string.glitterSize, value, binding.showPreviewCard);
                return Unit.INSTANCE;
            }
        });

        ImageButtonView glitterDensity = this.binding.showPreviewSettingsButtons.glitterDensity;
        setupButton(glitterDensity, new Function0() {
            @Override
            public Object invoke() {
                new SpaceBarPopup().show(fragment, R.string.glitterDensity, value, binding.showPreviewCard);
                return Unit.INSTANCE;
            }
        });

        ImageButtonView glitterOscillation = this.binding.showPreviewSettingsButtons.glitterOscillation;
        setupButton(glitterOscillation, new Function0() {
            @Override
            public Object invoke() {
                new SpaceBarPopup().show(fragment, R.string.glitterPulsation, value, binding.showPreviewCard);
                return Unit.INSTANCE;
            }
        });

        ImageButtonView glitterMovingBackground = this.binding.showPreviewSettingsButtons.glitterMovingBackground;
        setupButton(glitterMovingBackground, new Function0() {
            @Override
            public Object invoke() {
                new PopupAnchor().showPopup(fragment, binding.showPreviewCard, false);
                return Unit.INSTANCE;
            }
        });

        ImageButtonView volume = this.binding.showPreviewSettingsButtons.volume;
        setupButton(volume, new Function0() {
            @Override
            public Object invoke() {
                new CheckBoxPopup().show(fragment, binding.showPreviewCard);
                return Unit.INSTANCE;
            }
        });

        ImageButtonView resetAll = this.binding.showPreviewSettingsButtons.resetAll;
        // The reset action receives the prefs, the value and this controller, whose static helpers
        // it uses to detect which settings changed.
        setupButton(resetAll, new ResetAllAction(prefs, value, this));
    }
}
