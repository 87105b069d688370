/*
 * Exposes attribute arrays of the app's generated R.styleable as static fields of a class in
 * app.resources. Several fields are named differently from the styleable they hold:
 * resourceIdGroup64 holds GenericView and viewStyle holds SmallToolbarView. When matching a view
 * to its attributes, go by the right-hand side. The class holds only constants.
 */
package app.resources;

import com.sytenia.glitter.live.wallpaper.R;

/**
 * The attribute sets of the custom views, as R.styleable gives them, under the names the views
 * read them by.
 */
public final class StyleableIds {
    public static final int[] resourceIdGroup64 = R.styleable.GenericView;
    public static final int[] VectorWithShadow = R.styleable.VectorWithShadow;
    public static final int[] IconWithText = R.styleable.IconWithText;
    public static final int[] circularBar = R.styleable.CircularBar;
    public static final int[] circularBarWithPercent = R.styleable.CircularBarWithPercent;
    public static final int[] simpleTextButton = R.styleable.SimpleTextButton;
    public static final int[] NavItemView = R.styleable.NavItemView;
    public static final int[] premiumNavItemView = R.styleable.PremiumNavItemView;
    public static final int[] ImageButtonView = R.styleable.ImageButtonView;
    public static final int[] checkBoxView = R.styleable.CheckBoxView;
    public static final int[] SpaceBarView = R.styleable.SpaceBarView;
    public static final int[] viewStyle = R.styleable.SmallToolbarView;
    public static final int[] spaceBarBrushSizeAttrs = R.styleable.SpaceBarBrushSize;

    /**
     * Private constructor: the class is never instantiated, and only its static fields are read.
     */
    private StyleableIds() {
    }
}
