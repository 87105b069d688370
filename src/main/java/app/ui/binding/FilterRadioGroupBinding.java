/*
 * Wraps an already inflated RadioGroup and exposes three RadioButton children, allPics, favorites
 * and myDesigns, plus a plain View named redCircle. Only bind is offered, so the caller supplies
 * the root view. bind finds all four children beneath it and throws if any is missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.glitter.live.wallpaper.R;

public final class FilterRadioGroupBinding implements ViewBinding {
    @NonNull
    private final RadioGroup rootView;

    @NonNull
    public final RadioButton allPics;

    @NonNull
    public final RadioButton favorites;

    @NonNull
    public final RadioButton myDesigns;

    /**
     * Typed as a bare View, so only View methods are available on it without a cast.
     */
    @NonNull
    public final View redCircle;

    private FilterRadioGroupBinding(@NonNull RadioGroup rootView, @NonNull RadioButton allPics,
            @NonNull RadioButton favorites, @NonNull RadioButton myDesigns,
            @NonNull View redCircle) {
        this.rootView = rootView;
        this.allPics = allPics;
        this.favorites = favorites;
        this.myDesigns = myDesigns;
        this.redCircle = redCircle;
    }

    @Override
    @NonNull
    public RadioGroup getRoot() {
        return rootView;
    }

    /**
     * rootView must be the RadioGroup itself, not a parent of it; otherwise the final cast fails
     * even when all four children are found.
     */
    @NonNull
    public static FilterRadioGroupBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.allPics;
            RadioButton allPics = ViewBindings.findChildViewById(rootView, id);
            if (allPics == null) {
                break missingId;
            }

            id = R.id.favorites;
            RadioButton favorites = ViewBindings.findChildViewById(rootView, id);
            if (favorites == null) {
                break missingId;
            }

            id = R.id.myDesigns;
            RadioButton myDesigns = ViewBindings.findChildViewById(rootView, id);
            if (myDesigns == null) {
                break missingId;
            }

            // Checked last; if every button exists but redCircle does not, the message names
            // redCircle.
            id = R.id.redCircle;
            View redCircle = ViewBindings.findChildViewById(rootView, id);
            if (redCircle == null) {
                break missingId;
            }

            return new FilterRadioGroupBinding((RadioGroup) rootView, allPics, favorites, myDesigns,
                    redCircle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
