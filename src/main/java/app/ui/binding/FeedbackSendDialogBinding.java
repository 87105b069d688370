/*
 * Binds the dialog_feedback_send layout: a ConstraintLayout root holding two text views
 * (emailLabel and title), an exit ImageView, a feedback EditText and a send GenericView. inflate
 * creates the tree and hands it to bind. bind resolves the five children in declaration order and
 * fails fast on the first one absent, so a caller that gets a binding can use every field without
 * null checks.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.glitter.live.wallpaper.R;

import valsaVio.customs.GenericView;

public final class FeedbackSendDialogBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatTextView emailLabel;

    @NonNull
    public final ImageView exit;

    @NonNull
    public final EditText feedback;

    @NonNull
    public final GenericView send;

    @NonNull
    public final AppCompatTextView title;

    private FeedbackSendDialogBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatTextView emailLabel, @NonNull ImageView exit,
            @NonNull EditText feedback, @NonNull GenericView send, @NonNull AppCompatTextView title) {
        this.rootView = rootView;
        this.emailLabel = emailLabel;
        this.exit = exit;
        this.feedback = feedback;
        this.send = send;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FeedbackSendDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FeedbackSendDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToParent false, any parent is consulted only for layout params and the
        // returned root stays detached.
        View root = inflater.inflate(R.layout.dialog_feedback_send, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FeedbackSendDialogBinding bind(@NonNull View rootView) {
        // Reassigned before every lookup and read only after a break, where it names the view that
        // was not found.
        int id;
        missingId: {
            id = R.id.emailLabel;
            AppCompatTextView emailLabel = ViewBindings.findChildViewById(rootView, id);
            if (emailLabel == null) {
                break missingId;
            }

            id = R.id.exit;
            ImageView exit = ViewBindings.findChildViewById(rootView, id);
            if (exit == null) {
                break missingId;
            }

            // findChildViewById is generic, so a view of another class under this id fails with
            // ClassCastException at the assignment rather than with the missing-view error.
            id = R.id.feedback;
            EditText feedback = ViewBindings.findChildViewById(rootView, id);
            if (feedback == null) {
                break missingId;
            }

            id = R.id.send;
            GenericView send = ViewBindings.findChildViewById(rootView, id);
            if (send == null) {
                break missingId;
            }

            id = R.id.title;
            AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new FeedbackSendDialogBinding((ConstraintLayout) rootView, emailLabel, exit,
                    feedback, send, title);
        }
        // Reached only through a break. For example, a missing send view means emailLabel, exit
        // and feedback were found and title was never searched.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
