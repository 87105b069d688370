/*
 * Wraps an already inflated CardView and exposes nine of its children: the clear and like
 * ImageButtonView controls, a ConstraintLayout, the downloadErrorText, free and name text views,
 * the image and lock ImageViews, and a CircularBarWithPercent progress bar. bind is the only entry
 * point; it searches each id under the root in turn and throws on the first missing one. The root
 * is exposed twice, through getRoot and through the public cardView field, and both refer to the
 * same object.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.glitter.live.wallpaper.R;

import valsaVio.customs.CircularBarWithPercent;
import valsaVio.customs.ImageButtonView;

public final class WallpaperCardBinding implements ViewBinding {
    @NonNull
    private final CardView rootView;

    /**
     * Same object as rootView; bind assigns it from the root itself, not from a child lookup.
     */
    @NonNull
    public final CardView cardView;

    @NonNull
    public final ImageButtonView clear;

    @NonNull
    public final ConstraintLayout constraintLayout;

    @NonNull
    public final TextView downloadErrorText;

    @NonNull
    public final TextView free;

    @NonNull
    public final ImageView image;

    @NonNull
    public final ImageButtonView like;

    @NonNull
    public final ImageView lock;

    @NonNull
    public final TextView name;

    @NonNull
    public final CircularBarWithPercent progressBar;

    private WallpaperCardBinding(@NonNull CardView rootView, @NonNull CardView cardView,
            @NonNull ImageButtonView clear, @NonNull ConstraintLayout constraintLayout,
            @NonNull TextView downloadErrorText, @NonNull TextView free, @NonNull ImageView image,
            @NonNull ImageButtonView like, @NonNull ImageView lock, @NonNull TextView name,
            @NonNull CircularBarWithPercent progressBar) {
        this.rootView = rootView;
        this.cardView = cardView;
        this.clear = clear;
        this.constraintLayout = constraintLayout;
        this.downloadErrorText = downloadErrorText;
        this.free = free;
        this.image = image;
        this.like = like;
        this.lock = lock;
        this.name = name;
        this.progressBar = progressBar;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    /**
     * Nine children are looked up; the root is never checked by id, so only its type matters.
     */
    @NonNull
    public static WallpaperCardBinding bind(@NonNull View rootView) {
        // The root itself is also exposed as the card view.
        CardView cardView = (CardView) rootView;

        // The cast above runs before any lookup, so a root that is not a CardView fails with
        // ClassCastException before any missing child is reported.
        int id;
        missingId: {
            id = R.id.clear;
            ImageButtonView clear = ViewBindings.findChildViewById(rootView, id);
            if (clear == null) {
                break missingId;
            }

            id = R.id.constraintLayout;
            ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayout == null) {
                break missingId;
            }

            // Every child is mandatory; the order is clear, constraintLayout, downloadErrorText,
            // free, image, like, lock, name, progressBar.
            id = R.id.downloadErrorText;
            TextView downloadErrorText = ViewBindings.findChildViewById(rootView, id);
            if (downloadErrorText == null) {
                break missingId;
            }

            id = R.id.free;
            TextView free = ViewBindings.findChildViewById(rootView, id);
            if (free == null) {
                break missingId;
            }

            id = R.id.image;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = R.id.like;
            ImageButtonView like = ViewBindings.findChildViewById(rootView, id);
            if (like == null) {
                break missingId;
            }

            id = R.id.lock;
            ImageView lock = ViewBindings.findChildViewById(rootView, id);
            if (lock == null) {
                break missingId;
            }

            id = R.id.name;
            TextView name = ViewBindings.findChildViewById(rootView, id);
            if (name == null) {
                break missingId;
            }

            id = R.id.progressBar;
            CircularBarWithPercent progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            // This second cast repeats the earlier one and cannot fail here, since a wrong root
            // type would already have failed before the lookups.
            return new WallpaperCardBinding((CardView) rootView, cardView, clear, constraintLayout,
                    downloadErrorText, free, image, like, lock, name, progressBar);
        }
        // Example: a card layout that lacks progressBar passes the eight earlier lookups and
        // breaks to here with id set to R.id.progressBar.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
