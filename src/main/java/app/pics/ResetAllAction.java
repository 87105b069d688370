/*
 * Resets the back parallax flag and the glitter size, density and pulsation for the given value,
 * then marks dependent state. Each setting is read before the reset and compared after it. A
 * changed parallax fills every selected item flag with true, and any changed float fills every
 * sticker flag with true.
 */
package app.pics;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import app.session.AppPrefs;
import app.session.AppState;

final class ResetAllAction extends Lambda implements Function0 {
    ResetAllAction(AppPrefs prefs, int value, GlitterSettingsController controller) {
        // Arity 0 matches the no-argument invoke.
        super(0);
        this.prefs = prefs;
        this.value = value;
        this.controller = controller;
    }

    final AppPrefs prefs;
    final int value;
    final GlitterSettingsController controller;

    @Override
    public Object invoke() {
        perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
        // These reads must come before the resets below, or every comparison would see equal
        // values and nothing would be flagged.
        boolean prevBackParallax = this.prefs.getBackParallax().getValue();
        float prevSize = this.prefs.getGlitterSize().getValue(value);
        float prevDensity = this.prefs.getGlitterDensity().getValue(value);
        float prevPulsation = this.prefs.getGlitterPulsation().getValue(value);

        this.prefs.getBackParallax().reset();
        this.prefs.getGlitterSize().reset(value);
        this.prefs.getGlitterDensity().reset(value);
        this.prefs.getGlitterPulsation().reset(value);

        if (GlitterSettingsController.boolChanged(this.controller, prevBackParallax, this.prefs.getBackParallax().getValue())) {
            Arrays.fill(AppState.Companion.getSelectedItems(), true);
        }

        // For example, a size of 0.5 reset to 0.3 differs, so the sticker flags are filled and the
        // density and pulsation checks are skipped by ||.
        if (GlitterSettingsController.floatChanged(controller, prevSize, this.prefs.getGlitterSize().getValue(this.value))
                || GlitterSettingsController.floatChanged(this.controller, prevDensity, this.prefs.getGlitterDensity().getValue(this.value))
                || GlitterSettingsController.floatChanged(this.controller, prevPulsation, this.prefs.getGlitterPulsation().getValue(this.value))) {
            Arrays.fill(AppState.Companion.getStickerFlags(), true);
        }
    }
}
