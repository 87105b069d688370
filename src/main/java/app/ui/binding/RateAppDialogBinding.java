/*
 * Inflates and binds the rate-app dialog, whose root is a LinearLayout, holding thirteen child
 * views: five emoji images, five star images, a rating image, a later text and a GenericView
 * button. inflate creates the root detached, attaches it to parent only when asked and then calls
 * bind. bind looks up every child in a fixed order and throws NullPointerException naming the
 * first one absent. The layout must therefore contain all thirteen ids for any instance to exist.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.glitter.live.wallpaper.R;

import valsaVio.customs.GenericView;

public final class RateAppDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The five emoji fields run from emoji1stars to emoji5stars as separate references with no array
   * or list joining them, so code that walks them by rating must name each field.
   */
  @NonNull
  public final ImageView emoji1stars;

  @NonNull
  public final ImageView emoji2stars;

  @NonNull
  public final ImageView emoji3stars;

  @NonNull
  public final ImageView emoji4stars;

  @NonNull
  public final ImageView emoji5stars;

  @NonNull
  public final GenericView goToPlayStore;

  @NonNull
  public final AppCompatTextView later;

  @NonNull
  public final AppCompatImageView rateImageStar;

  /**
   * star1 to star5 are likewise separate fields; rateImageStar is an AppCompatImageView apart from
   * these five.
   */
  @NonNull
  public final ImageView star1;

  @NonNull
  public final ImageView star2;

  @NonNull
  public final ImageView star3;

  @NonNull
  public final ImageView star4;

  @NonNull
  public final ImageView star5;

  private RateAppDialogBinding(@NonNull LinearLayout rootView, @NonNull ImageView emoji1stars,
      @NonNull ImageView emoji2stars, @NonNull ImageView emoji3stars,
      @NonNull ImageView emoji4stars, @NonNull ImageView emoji5stars,
      @NonNull GenericView goToPlayStore, @NonNull AppCompatTextView later,
      @NonNull AppCompatImageView rateImageStar, @NonNull ImageView star1, @NonNull ImageView star2,
      @NonNull ImageView star3, @NonNull ImageView star4, @NonNull ImageView star5) {
    this.rootView = rootView;
    this.emoji1stars = emoji1stars;
    this.emoji2stars = emoji2stars;
    this.emoji3stars = emoji3stars;
    this.emoji4stars = emoji4stars;
    this.emoji5stars = emoji5stars;
    this.goToPlayStore = goToPlayStore;
    this.later = later;
    this.rateImageStar = rateImageStar;
    this.star1 = star1;
    this.star2 = star2;
    this.star3 = star3;
    this.star4 = star4;
    this.star5 = star5;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RateAppDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the root gets no parent layout params and is
    // not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RateAppDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout params; attachment, if requested, happens with addView
    // below.
    View root = inflater.inflate(R.layout.dialog_rate_app, parent, false);
    if (attachToParent) {
      // Needs a non-null parent; attachToParent true with a null parent throws
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RateAppDialogBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    // Lookup order decides which id is reported when several are missing. If both emoji3stars and
    // star2 are absent, the message names emoji3stars because its check comes first and breaks
    // out.
    missingId: {
      id = R.id.emoji1stars;
      ImageView emoji1stars = ViewBindings.findChildViewById(rootView, id);
      if (emoji1stars == null) {
        break missingId;
      }

      id = R.id.emoji2stars;
      ImageView emoji2stars = ViewBindings.findChildViewById(rootView, id);
      if (emoji2stars == null) {
        break missingId;
      }

      id = R.id.emoji3stars;
      ImageView emoji3stars = ViewBindings.findChildViewById(rootView, id);
      if (emoji3stars == null) {
        break missingId;
      }

      id = R.id.emoji4stars;
      ImageView emoji4stars = ViewBindings.findChildViewById(rootView, id);
      if (emoji4stars == null) {
        break missingId;
      }

      id = R.id.emoji5stars;
      ImageView emoji5stars = ViewBindings.findChildViewById(rootView, id);
      if (emoji5stars == null) {
        break missingId;
      }

      id = R.id.goToPlayStore;
      GenericView goToPlayStore = ViewBindings.findChildViewById(rootView, id);
      if (goToPlayStore == null) {
        break missingId;
      }

      id = R.id.later;
      // later is typed AppCompatTextView, so a view with this id of another class fails with
      // ClassCastException at this assignment.
      AppCompatTextView later = ViewBindings.findChildViewById(rootView, id);
      if (later == null) {
        break missingId;
      }

      id = R.id.rateImageStar;
      AppCompatImageView rateImageStar = ViewBindings.findChildViewById(rootView, id);
      if (rateImageStar == null) {
        break missingId;
      }

      id = R.id.star1;
      ImageView star1 = ViewBindings.findChildViewById(rootView, id);
      if (star1 == null) {
        break missingId;
      }

      id = R.id.star2;
      ImageView star2 = ViewBindings.findChildViewById(rootView, id);
      if (star2 == null) {
        break missingId;
      }

      id = R.id.star3;
      ImageView star3 = ViewBindings.findChildViewById(rootView, id);
      if (star3 == null) {
        break missingId;
      }

      id = R.id.star4;
      ImageView star4 = ViewBindings.findChildViewById(rootView, id);
      if (star4 == null) {
        break missingId;
      }

      id = R.id.star5;
      ImageView star5 = ViewBindings.findChildViewById(rootView, id);
      if (star5 == null) {
        break missingId;
      }

      // All thirteen lookups have succeeded by here; a root that is not a LinearLayout fails only
      // now, with ClassCastException.
      return new RateAppDialogBinding((LinearLayout) rootView, emoji1stars, emoji2stars,
          emoji3stars, emoji4stars, emoji5stars, goToPlayStore, later, rateImageStar, star1, star2,
          star3, star4, star5);
    }
    // id holds the last value assigned before the break, which is the missing view's, and
    // getResourceName converts it to a readable resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
