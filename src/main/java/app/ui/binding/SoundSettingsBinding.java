/*
 * Wraps an already inflated LinearLayout that contains an ImageButtonView, iconSound, and a
 * CheckBoxView, soundCheckBox, and exposes both as final fields. Only bind creates instances, and
 * it throws a NullPointerException naming the id if either child cannot be found.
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

public final class SoundSettingsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButtonView iconSound;

    @NonNull
    public final CheckBoxView soundCheckBox;

    private SoundSettingsBinding(@NonNull LinearLayout rootView,
            @NonNull ImageButtonView iconSound, @NonNull CheckBoxView soundCheckBox) {
        this.rootView = rootView;
        this.iconSound = iconSound;
        this.soundCheckBox = soundCheckBox;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Checks iconSound before soundCheckBox; when both are missing, only iconSound is named.
     */
    @NonNull
    public static SoundSettingsBinding bind(@NonNull View rootView) {
        int id;
        // Leaving this block by break skips the return and goes to the throw.
        missingId: {
            id = R.id.iconSound;
            ImageButtonView iconSound = ViewBindings.findChildViewById(rootView, id);
            if (iconSound == null) {
                break missingId;
            }

            id = R.id.soundCheckBox;
            CheckBoxView soundCheckBox = ViewBindings.findChildViewById(rootView, id);
            if (soundCheckBox == null) {
                break missingId;
            }

            // The cast is unchecked; a root of another type fails here with ClassCastException,
            // not with the missing-view error.
            return new SoundSettingsBinding((LinearLayout) rootView, iconSound, soundCheckBox);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
