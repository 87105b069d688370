/*
 * Wraps an already inflated LinearLayout that holds three SpaceBarView controls (glitterDensity,
 * glitterPulsation and glitterSize) and three ImageButtonView icons (iconDensity, iconPulsation
 * and iconSize). bind is the only way in. It looks up the six children in order, stops at the
 * first absent one and throws with its resource name; otherwise it passes them all to the private
 * constructor.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.glitter.live.wallpaper.R;

import valsaVio.customs.ImageButtonView;
import valsaVio.customs.SpaceBarView;

/**
 * There is no inflate method, so the layout must be inflated elsewhere and its root passed to
 * bind.
 */
public final class GlitterIconSettingsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final SpaceBarView glitterDensity;

    @NonNull
    public final SpaceBarView glitterPulsation;

    @NonNull
    public final SpaceBarView glitterSize;

    @NonNull
    public final ImageButtonView iconDensity;

    @NonNull
    public final ImageButtonView iconPulsation;

    @NonNull
    public final ImageButtonView iconSize;

    /**
     * Parameters follow the lookup order in bind, bars first and icons after.
     */
    private GlitterIconSettingsBinding(@NonNull LinearLayout rootView,
            @NonNull SpaceBarView glitterDensity, @NonNull SpaceBarView glitterPulsation,
            @NonNull SpaceBarView glitterSize, @NonNull ImageButtonView iconDensity,
            @NonNull ImageButtonView iconPulsation, @NonNull ImageButtonView iconSize) {
        this.rootView = rootView;
        this.glitterDensity = glitterDensity;
        this.glitterPulsation = glitterPulsation;
        this.glitterSize = glitterSize;
        this.iconDensity = iconDensity;
        this.iconPulsation = iconPulsation;
        this.iconSize = iconSize;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GlitterIconSettingsBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The three SpaceBarView lookups come before the icons; a layout lacking both
            // glitterSize and iconDensity reports glitterSize.
            id = R.id.glitterDensity;
            SpaceBarView glitterDensity = ViewBindings.findChildViewById(rootView, id);
            if (glitterDensity == null) {
                break missingId;
            }

            id = R.id.glitterPulsation;
            SpaceBarView glitterPulsation = ViewBindings.findChildViewById(rootView, id);
            if (glitterPulsation == null) {
                break missingId;
            }

            id = R.id.glitterSize;
            SpaceBarView glitterSize = ViewBindings.findChildViewById(rootView, id);
            if (glitterSize == null) {
                break missingId;
            }

            id = R.id.iconDensity;
            ImageButtonView iconDensity = ViewBindings.findChildViewById(rootView, id);
            if (iconDensity == null) {
                break missingId;
            }

            id = R.id.iconPulsation;
            ImageButtonView iconPulsation = ViewBindings.findChildViewById(rootView, id);
            if (iconPulsation == null) {
                break missingId;
            }

            id = R.id.iconSize;
            ImageButtonView iconSize = ViewBindings.findChildViewById(rootView, id);
            if (iconSize == null) {
                break missingId;
            }

            // Because the cast comes last, a root that is not a LinearLayout is only detected
            // after all six children have been found.
            return new GlitterIconSettingsBinding((LinearLayout) rootView, glitterDensity,
                    glitterPulsation, glitterSize, iconDensity, iconPulsation, iconSize);
        }
        // id still holds the value set just before the failed lookup, and getResourceName turns it
        // into a readable name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
