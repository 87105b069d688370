/*
 * Wraps the dialog_error_anr layout and exposes its one required child, the okAnr GenericView, as
 * a final field. Callers either inflate the layout here or pass an existing root to bind. bind
 * looks the child up, and if it is missing bind throws rather than return a partly filled binding.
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

import valsaVio.customs.GenericView;

public final class AnrErrorDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final GenericView okAnr;

    private AnrErrorDialogBinding(@NonNull LinearLayout rootView, @NonNull GenericView okAnr) {
        this.rootView = rootView;
        this.okAnr = okAnr;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AnrErrorDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AnrErrorDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, yet a non-null parent still supplies layout params; attaching is
        // done by hand below, so attachToParent true with a null parent fails in addView.
        View root = inflater.inflate(R.layout.dialog_error_anr, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AnrErrorDialogBinding bind(@NonNull View rootView) {
        int id;
        // id always holds the id of the lookup in progress, so after a break the error names
        // exactly the view that was missing.
        missingId: {
            id = R.id.okAnr;
            GenericView okAnr = ViewBindings.findChildViewById(rootView, id);
            if (okAnr == null) {
                break missingId;
            }

            return new AnrErrorDialogBinding((LinearLayout) rootView, okAnr);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
