/*
 * Binds the dialog_consent_needed layout, whose LinearLayout root holds two SimpleTextButton
 * views, exit and grantConsent. Instances come only from inflate or bind. bind resolves both
 * children before constructing the object, so a returned binding never holds a null view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.glitter.live.wallpaper.R;

import valsaVio.customs.SimpleTextButton;

public final class ConsentNeededDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final SimpleTextButton exit;

    @NonNull
    public final SimpleTextButton grantConsent;

    private ConsentNeededDialogBinding(@NonNull LinearLayout rootView,
            @NonNull SimpleTextButton exit, @NonNull SimpleTextButton grantConsent) {
        this.rootView = rootView;
        this.exit = exit;
        this.grantConsent = grantConsent;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ConsentNeededDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ConsentNeededDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is passed only for layout params; it is added to explicitly when attachToParent
        // is true, so the view is attached at most once.
        View root = inflater.inflate(R.layout.dialog_consent_needed, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ConsentNeededDialogBinding bind(@NonNull View rootView) {
        int id;
        // Each failed check breaks out of this block to the throw below; the only normal return is
        // the constructor call at its end.
        missingId: {
            id = R.id.exit;
            SimpleTextButton exit = ViewBindings.findChildViewById(rootView, id);
            if (exit == null) {
                break missingId;
            }

            id = R.id.grantConsent;
            SimpleTextButton grantConsent = ViewBindings.findChildViewById(rootView, id);
            if (grantConsent == null) {
                break missingId;
            }

            return new ConsentNeededDialogBinding((LinearLayout) rootView, exit, grantConsent);
        }
        // getResourceName turns the numeric id held in id into its resource name for the exception
        // text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
