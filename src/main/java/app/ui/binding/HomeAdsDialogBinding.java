/*
 * Binds the dialog_home_ads layout, whose root is a ScrollView containing an adTitle text view, a
 * homeAdsImage image and three SimpleTextButton choices: laterHomeAds, noHomeAds and yesHomeAds.
 * inflate produces the view tree, and bind resolves the five children in that order, throwing on
 * the first one it cannot find. Only a fully resolved set reaches the private constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.glitter.live.wallpaper.R;

import valsaVio.customs.SimpleTextButton;

/**
 * The root is a ScrollView, so getRoot returns it with that type and callers get the ScrollView
 * methods without a cast.
 */
public final class HomeAdsDialogBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final AppCompatTextView adTitle;

    @NonNull
    public final AppCompatImageView homeAdsImage;

    @NonNull
    public final SimpleTextButton laterHomeAds;

    @NonNull
    public final SimpleTextButton noHomeAds;

    @NonNull
    public final SimpleTextButton yesHomeAds;

    private HomeAdsDialogBinding(@NonNull ScrollView rootView,
            @NonNull AppCompatTextView adTitle, @NonNull AppCompatImageView homeAdsImage,
            @NonNull SimpleTextButton laterHomeAds, @NonNull SimpleTextButton noHomeAds,
            @NonNull SimpleTextButton yesHomeAds) {
        this.rootView = rootView;
        this.adTitle = adTitle;
        this.homeAdsImage = homeAdsImage;
        this.laterHomeAds = laterHomeAds;
        this.noHomeAds = noHomeAds;
        this.yesHomeAds = yesHomeAds;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static HomeAdsDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HomeAdsDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here; a non-null parent contributes layout params, and the
        // view is attached only through addView below when that is requested.
        View root = inflater.inflate(R.layout.dialog_home_ads, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any root that is a ScrollView with these five ids beneath it, whether it came from
     * inflate or from elsewhere.
     */
    @NonNull
    public static HomeAdsDialogBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.adTitle;
            AppCompatTextView adTitle = ViewBindings.findChildViewById(rootView, id);
            if (adTitle == null) {
                break missingId;
            }

            id = R.id.homeAdsImage;
            AppCompatImageView homeAdsImage = ViewBindings.findChildViewById(rootView, id);
            if (homeAdsImage == null) {
                break missingId;
            }

            // The buttons are looked up as later, no, yes; a layout with none of them reports
            // laterHomeAds.
            id = R.id.laterHomeAds;
            SimpleTextButton laterHomeAds = ViewBindings.findChildViewById(rootView, id);
            if (laterHomeAds == null) {
                break missingId;
            }

            id = R.id.noHomeAds;
            SimpleTextButton noHomeAds = ViewBindings.findChildViewById(rootView, id);
            if (noHomeAds == null) {
                break missingId;
            }

            id = R.id.yesHomeAds;
            SimpleTextButton yesHomeAds = ViewBindings.findChildViewById(rootView, id);
            if (yesHomeAds == null) {
                break missingId;
            }

            return new HomeAdsDialogBinding((ScrollView) rootView, adTitle, homeAdsImage,
                    laterHomeAds, noHomeAds, yesHomeAds);
        }
        // id is the last one assigned, the id of the view whose lookup returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
