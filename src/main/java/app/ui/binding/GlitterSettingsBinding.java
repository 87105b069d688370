/*
 * Wraps an already inflated LinearLayout whose children come in six pairs of an ImageButtonView
 * and a LinearLayout: glitterDensity, glitterMovingBackground, glitterOscillation, glitterSize,
 * resetAll and volume, each with a matching Layout-suffixed view. Only bind builds an instance. It
 * searches the twelve ids beneath the root in pair order, button before layout, and at the first
 * id with no view it throws a NullPointerException naming it. When all twelve are present, the
 * root is cast and handed with them to the private constructor, so no field is ever null.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.glitter.live.wallpaper.R;

import valsaVio.customs.ImageButtonView;

/**
 * Both the buttons and their layouts are public, so callers can act on a whole layout view, for
 * example its visibility, as well as on the button alone.
 */
public final class GlitterSettingsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButtonView glitterDensity;

    /**
     * Looked up separately from glitterDensity; nothing here checks that one sits inside the
     * other.
     */
    @NonNull
    public final LinearLayout glitterDensityLayout;

    @NonNull
    public final ImageButtonView glitterMovingBackground;

    @NonNull
    public final LinearLayout glitterMovingBackgroundLayout;

    @NonNull
    public final ImageButtonView glitterOscillation;

    @NonNull
    public final LinearLayout glitterOscillationLayout;

    @NonNull
    public final ImageButtonView glitterSize;

    @NonNull
    public final LinearLayout glitterSizeLayout;

    @NonNull
    public final ImageButtonView resetAll;

    @NonNull
    public final LinearLayout resetAllLayout;

    @NonNull
    public final ImageButtonView volume;

    @NonNull
    public final LinearLayout volumeLayout;

    /**
     * Takes thirteen views in the order bind uses; swapping two arguments of the same type would
     * still compile but would mix up the fields, so keep the order.
     */
    private GlitterSettingsBinding(@NonNull LinearLayout rootView,
            @NonNull ImageButtonView glitterDensity, @NonNull LinearLayout glitterDensityLayout,
            @NonNull ImageButtonView glitterMovingBackground,
            @NonNull LinearLayout glitterMovingBackgroundLayout,
            @NonNull ImageButtonView glitterOscillation,
            @NonNull LinearLayout glitterOscillationLayout,
            @NonNull ImageButtonView glitterSize, @NonNull LinearLayout glitterSizeLayout,
            @NonNull ImageButtonView resetAll, @NonNull LinearLayout resetAllLayout,
            @NonNull ImageButtonView volume, @NonNull LinearLayout volumeLayout) {
        this.rootView = rootView;
        this.glitterDensity = glitterDensity;
        this.glitterDensityLayout = glitterDensityLayout;
        this.glitterMovingBackground = glitterMovingBackground;
        this.glitterMovingBackgroundLayout = glitterMovingBackgroundLayout;
        this.glitterOscillation = glitterOscillation;
        this.glitterOscillationLayout = glitterOscillationLayout;
        this.glitterSize = glitterSize;
        this.glitterSizeLayout = glitterSizeLayout;
        this.resetAll = resetAll;
        this.resetAllLayout = resetAllLayout;
        this.volume = volume;
        this.volumeLayout = volumeLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GlitterSettingsBinding bind(@NonNull View rootView) {
        // Set to each id before its lookup, so after any of the twelve breaks it identifies the
        // one that failed.
        int id;
        missingId: {
            id = R.id.glitterDensity;
            ImageButtonView glitterDensity = ViewBindings.findChildViewById(rootView, id);
            if (glitterDensity == null) {
                break missingId;
            }

            // Within a pair the button is checked first; if both glitterDensity and
            // glitterDensityLayout are missing, the error names glitterDensity.
            id = R.id.glitterDensityLayout;
            LinearLayout glitterDensityLayout = ViewBindings.findChildViewById(rootView, id);
            if (glitterDensityLayout == null) {
                break missingId;
            }

            id = R.id.glitterMovingBackground;
            ImageButtonView glitterMovingBackground = ViewBindings.findChildViewById(rootView, id);
            if (glitterMovingBackground == null) {
                break missingId;
            }

            id = R.id.glitterMovingBackgroundLayout;
            LinearLayout glitterMovingBackgroundLayout = ViewBindings.findChildViewById(rootView, id);
            if (glitterMovingBackgroundLayout == null) {
                break missingId;
            }

            id = R.id.glitterOscillation;
            ImageButtonView glitterOscillation = ViewBindings.findChildViewById(rootView, id);
            if (glitterOscillation == null) {
                break missingId;
            }

            id = R.id.glitterOscillationLayout;
            LinearLayout glitterOscillationLayout = ViewBindings.findChildViewById(rootView, id);
            if (glitterOscillationLayout == null) {
                break missingId;
            }

            id = R.id.glitterSize;
            ImageButtonView glitterSize = ViewBindings.findChildViewById(rootView, id);
            if (glitterSize == null) {
                break missingId;
            }

            id = R.id.glitterSizeLayout;
            LinearLayout glitterSizeLayout = ViewBindings.findChildViewById(rootView, id);
            if (glitterSizeLayout == null) {
                break missingId;
            }

            // resetAll and its layout are handled exactly like the other pairs and are just as
            // mandatory.
            id = R.id.resetAll;
            ImageButtonView resetAll = ViewBindings.findChildViewById(rootView, id);
            if (resetAll == null) {
                break missingId;
            }

            id = R.id.resetAllLayout;
            LinearLayout resetAllLayout = ViewBindings.findChildViewById(rootView, id);
            if (resetAllLayout == null) {
                break missingId;
            }

            // volume and volumeLayout are the last pair, so their absence is reported only when
            // the ten earlier views exist.
            id = R.id.volume;
            ImageButtonView volume = ViewBindings.findChildViewById(rootView, id);
            if (volume == null) {
                break missingId;
            }

            id = R.id.volumeLayout;
            LinearLayout volumeLayout = ViewBindings.findChildViewById(rootView, id);
            if (volumeLayout == null) {
                break missingId;
            }

            // Reached only if all twelve lookups found views; the cast requires the root itself to
            // be a LinearLayout.
            return new GlitterSettingsBinding((LinearLayout) rootView, glitterDensity,
                    glitterDensityLayout, glitterMovingBackground, glitterMovingBackgroundLayout,
                    glitterOscillation, glitterOscillationLayout, glitterSize, glitterSizeLayout,
                    resetAll, resetAllLayout, volume, volumeLayout);
        }
        // Every break lands here, and getResourceName resolves the stored id to the name of the
        // first missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
