/*
 * Wraps an inflated card layout whose root is a CardView. It finds the clear and like buttons, the
 * image and the name view once and keeps them as final fields, so callers skip repeated searches.
 * Only bind builds an instance. It requires every child and throws NullPointerException naming the
 * first missing one, checking them in the order clear, image, like, name.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.glitter.live.wallpaper.R;

import valsaVio.customs.ImageButtonView;

public final class CardItemActionsBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView card;

  @NonNull
  public final ImageButtonView clear;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageButtonView like;

  /**
   * Typed as a plain View, so callers must cast it themselves to use anything beyond View methods.
   */
  @NonNull
  public final View name;

  private CardItemActionsBinding(@NonNull CardView rootView, @NonNull CardView card,
      @NonNull ImageButtonView clear, @NonNull ImageView image, @NonNull ImageButtonView like,
      @NonNull View name) {
    this.rootView = rootView;
    this.card = card;
    this.clear = clear;
    this.image = image;
    this.like = like;
    this.name = name;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardItemActionsBinding bind(@NonNull View rootView) {
    // The root is cast before any lookup, so a root that is not a CardView fails with
    // ClassCastException before any child is searched. The same object later fills both rootView
    // and card.
    CardView card = (CardView) rootView;

    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.clear;
      ImageButtonView clear = ViewBindings.findChildViewById(rootView, id);
      if (clear == null) {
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

      id = R.id.name;
      View name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      return new CardItemActionsBinding(card, card, clear, image, like, name);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
