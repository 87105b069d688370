/*
 * Binds the dialog_feedback_ask layout: a ConstraintLayout root with two GenericView children, go
 * and later, and an AppCompatTextView title. bind looks each view up once and keeps it in a final
 * public field, so callers reach it without repeated searches. bind throws if any of the three is
 * absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.glitter.live.wallpaper.R;

import valsaVio.customs.GenericView;

/**
 * Every field is set once by the private constructor, which bind calls only after all lookups
 * succeed.
 */
public final class FeedbackAskDialogBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final GenericView go;

    @NonNull
    public final GenericView later;

    @NonNull
    public final AppCompatTextView title;

    private FeedbackAskDialogBinding(@NonNull ConstraintLayout rootView, @NonNull GenericView go,
            @NonNull GenericView later, @NonNull AppCompatTextView title) {
        this.rootView = rootView;
        this.go = go;
        this.later = later;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FeedbackAskDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflating with a null parent and no attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FeedbackAskDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_feedback_ask, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FeedbackAskDialogBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Order is go, later, title; a layout missing both later and title reports later, the
            // first one checked.
            id = R.id.go;
            GenericView go = ViewBindings.findChildViewById(rootView, id);
            if (go == null) {
                break missingId;
            }

            id = R.id.later;
            GenericView later = ViewBindings.findChildViewById(rootView, id);
            if (later == null) {
                break missingId;
            }

            id = R.id.title;
            AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout; this unchecked cast only runs now, so a wrong
            // root type surfaces after the children are found.
            return new FeedbackAskDialogBinding((ConstraintLayout) rootView, go, later, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
