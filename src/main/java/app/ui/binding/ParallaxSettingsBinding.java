/*
 * Wraps an already inflated LinearLayout holding an ImageButtonView, iconParallax, and a
 * CheckBoxView, movingBackCheckBox. Only bind is provided. It finds both children under the given
 * root and, if either is absent, throws naming the first missing id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.glitter.live.wallpaper.R;

import valsaVio.customs.CheckBoxView;
import valsaVio.customs.ImageButtonView;

public final class ParallaxSettingsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButtonView iconParallax;

    @NonNull
    public final CheckBoxView movingBackCheckBox;

    private ParallaxSettingsBinding(@NonNull LinearLayout rootView,
            @NonNull ImageButtonView iconParallax, @NonNull CheckBoxView movingBackCheckBox) {
        this.rootView = rootView;
        this.iconParallax = iconParallax;
        this.movingBackCheckBox = movingBackCheckBox;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The root passed in must itself be a LinearLayout; bind does no inflating, so the caller
     * creates and attaches the view tree.
     */
    @NonNull
    public static ParallaxSettingsBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.iconParallax;
            ImageButtonView iconParallax = ViewBindings.findChildViewById(rootView, id);
            if (iconParallax == null) {
                break missingId;
            }

            // Reached only if iconParallax was found, so a missing checkbox is reported only when
            // the icon exists.
            id = R.id.movingBackCheckBox;
            CheckBoxView movingBackCheckBox = ViewBindings.findChildViewById(rootView, id);
            if (movingBackCheckBox == null) {
                break missingId;
            }

            return new ParallaxSettingsBinding((LinearLayout) rootView, iconParallax,
                    movingBackCheckBox);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
