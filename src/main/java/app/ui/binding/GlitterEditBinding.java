/*
 * Binds the glitter editing screen, whose root is a RelativeLayout, collecting its brush-size bar,
 * circular bar, two drawing views and two nested bar bindings into final fields. bind searches the
 * children in a fixed order. On the first null lookup it jumps past the labelled block and throws
 * NullPointerException with that view's resource name. The bottom and top bars are found here as
 * plain views and handed to DrawToolsBinding and GlitterZoneBinding, so this binding holds both
 * nested bindings as well.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.glitter.live.wallpaper.R;
import com.sytenia.glitter.live.wallpaper.customs.SpaceBarBrushSize;
import com.sytenia.glitter.live.wallpaper.mywallpaper.HandDrawDrawing;
import com.sytenia.glitter.live.wallpaper.mywallpaper.HandDrawPhoto;

import valsaVio.customs.CircularBar;

public final class GlitterEditBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SpaceBarBrushSize dialogBrushSize;

  @NonNull
  public final CircularBar editGlitterCircularBar;

  /**
   * Same object as the root returned by getRoot, exposed under a second name.
   */
  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final DrawToolsBinding glitterBottom;

  @NonNull
  public final GlitterZoneBinding glitterTop;

  @NonNull
  public final HandDrawDrawing hanDrawImage;

  @NonNull
  public final HandDrawPhoto hanDrawImagePhoto;

  private GlitterEditBinding(@NonNull RelativeLayout rootView,
      @NonNull SpaceBarBrushSize dialogBrushSize, @NonNull CircularBar editGlitterCircularBar,
      @NonNull RelativeLayout contentLayout, @NonNull DrawToolsBinding glitterBottom,
      @NonNull GlitterZoneBinding glitterTop, @NonNull HandDrawDrawing hanDrawImage,
      @NonNull HandDrawPhoto hanDrawImagePhoto) {
    this.rootView = rootView;
    this.dialogBrushSize = dialogBrushSize;
    this.editGlitterCircularBar = editGlitterCircularBar;
    this.contentLayout = contentLayout;
    this.glitterBottom = glitterBottom;
    this.glitterTop = glitterTop;
    this.hanDrawImage = hanDrawImage;
    this.hanDrawImagePhoto = hanDrawImagePhoto;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GlitterEditBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.dialogBrushSize;
      SpaceBarBrushSize dialogBrushSize = ViewBindings.findChildViewById(rootView, id);
      if (dialogBrushSize == null) {
        break missingId;
      }

      id = R.id.editGlitterCircularBar;
      CircularBar editGlitterCircularBar = ViewBindings.findChildViewById(rootView, id);
      if (editGlitterCircularBar == null) {
        break missingId;
      }

      // This cast runs only after the first two children are found. A root that is not a
      // RelativeLayout then throws ClassCastException before any later child is searched.
      RelativeLayout contentLayout = (RelativeLayout) rootView;

      id = R.id.glitterBottom;
      // Looked up as a plain View because its children are bound by DrawToolsBinding rather than
      // here.
      View glitterBottomView = ViewBindings.findChildViewById(rootView, id);
      if (glitterBottomView == null) {
        break missingId;
      }
      // Anything DrawToolsBinding.bind throws passes straight out of this method, since only a
      // null lookup breaks to the message below.
      DrawToolsBinding glitterBottom = DrawToolsBinding.bind(glitterBottomView);

      id = R.id.glitterTop;
      View glitterTopView = ViewBindings.findChildViewById(rootView, id);
      if (glitterTopView == null) {
        break missingId;
      }
      // Same as above: failures inside the top bar are reported by GlitterZoneBinding.
      GlitterZoneBinding glitterTop = GlitterZoneBinding.bind(glitterTopView);

      id = R.id.hanDrawImage;
      HandDrawDrawing hanDrawImage = ViewBindings.findChildViewById(rootView, id);
      if (hanDrawImage == null) {
        break missingId;
      }

      id = R.id.hanDrawImagePhoto;
      HandDrawPhoto hanDrawImagePhoto = ViewBindings.findChildViewById(rootView, id);
      if (hanDrawImagePhoto == null) {
        break missingId;
      }

      return new GlitterEditBinding((RelativeLayout) rootView, dialogBrushSize,
          editGlitterCircularBar, contentLayout, glitterBottom, glitterTop, hanDrawImage,
          hanDrawImagePhoto);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
