/*
 * Holds the views of the dialog_billing_disconnected layout: a LinearLayout root and two
 * SimpleTextButton children, freeVersion and reinstallApp. inflate builds the view tree and passes
 * it to bind. bind finds both children under the root and only then calls the private constructor,
 * so every instance has all its fields set.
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

public final class BillingDisconnectedDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final SimpleTextButton freeVersion;

    @NonNull
    public final SimpleTextButton reinstallApp;

    private BillingDisconnectedDialogBinding(@NonNull LinearLayout rootView,
            @NonNull SimpleTextButton freeVersion, @NonNull SimpleTextButton reinstallApp) {
        this.rootView = rootView;
        this.freeVersion = freeVersion;
        this.reinstallApp = reinstallApp;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BillingDisconnectedDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no parent-derived layout params and stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BillingDisconnectedDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_billing_disconnected, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BillingDisconnectedDialogBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Lookups run in field order; if freeVersion is absent, reinstallApp is never searched
            // and the message names freeVersion.
            id = R.id.freeVersion;
            SimpleTextButton freeVersion = ViewBindings.findChildViewById(rootView, id);
            if (freeVersion == null) {
                break missingId;
            }

            id = R.id.reinstallApp;
            SimpleTextButton reinstallApp = ViewBindings.findChildViewById(rootView, id);
            if (reinstallApp == null) {
                break missingId;
            }

            // The cast assumes the layout's root is a LinearLayout; another root type fails here
            // with ClassCastException, after both lookups have succeeded.
            return new BillingDisconnectedDialogBinding((LinearLayout) rootView, freeVersion,
                    reinstallApp);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
