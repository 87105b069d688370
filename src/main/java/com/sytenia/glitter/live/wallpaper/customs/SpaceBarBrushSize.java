/*
 * A slider view for picking a brush radius inside a configured range; it writes the result back to
 * a float or int preference. `onDraw` builds all shapes whenever the view width changes, placing
 * the thumb from the stored fraction. After that, `onTouchEvent` moves the thumb, the filled bar
 * and a preview dot while keeping a 0..1 progress. On release, that progress is mapped back into
 * the range, stored, and the listener is told. Call `mapMinMax` before `setQF` or `setQI`, because
 * those normalize the preference value against `range`.
 */
package com.sytenia.glitter.live.wallpaper.customs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.drawing.AnimatedGradientSlider;
import app.drawing.ColoredRect;
import app.drawing.Dot;
import app.drawing.TextLabels;
import app.resources.StyleableIds;
import app.session.AppPrefs;

import com.sytenia.glitter.live.wallpaper.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public final class SpaceBarBrushSize extends View {

  /**
   * Colour resources handed to the thumb's gradient slider.
   */
  private final int[] colors = {R.color.brightButtons, R.color.darkButtons};
  /**
   * Minimum and maximum of the slider, filled by `mapMinMax`; both are zero until then.
   */
  private final float[] range = {0f, 0f};
  /**
   * `ready` turns true once `onDraw` has built the shapes; before that, touches are consumed and
   * ignored.
   */
  private boolean ready, drawDivider;
  /**
   * `dragState` 0 means no drag yet; it becomes 1 after a press inside the bar band and resets to
   * 0 on `ACTION_UP`.
   */
  private int dragState, mrgLeft;
  /**
   * Width from the last layout pass; when `getWidth()` differs from it, the shapes are rebuilt.
   */
  private int width;
  private int height;
  private @Nullable ColoredRect mainBack, staticBack, variableBar;
  private @Nullable ColoredRect divider;
  private @Nullable Dot visualCircle;
  private @Nullable RectF clickArea;
  private @Nullable RectF iconClickArea;
  private @Nullable TextLabels textContent;
  private @Nullable AnimatedGradientSlider circle;
  private @Nullable VectorDrawableCompat cancelIcon;
  private @Nullable BrushListener listener;
  private @Nullable AppPrefs.FloatPref floatSetting;
  private @Nullable AppPrefs.IntPref intSetting;
  /**
   * `progress` is the live thumb position in 0..1, `fraction` is the normalized preference value
   * used as the start position when shapes are built, and `barWidth` is the track length in
   * pixels.
   */
  private float progress, fraction, barWidth;
  private @NonNull String shadowPath;

  public SpaceBarBrushSize(@NonNull Context c, @Nullable AttributeSet as) {
    this(c, as, 0);
  }

  /**
   * Attribute index 1 gives the left margin, index 2 the shadow path (`requireNonNull` throws if
   * it is absent), and index 0 the divider flag, defaulting to true; with null attributes the
   * defaults stay.
   */
  public SpaceBarBrushSize(@NonNull Context c, @Nullable AttributeSet as, int defStyle) {
    super(c, as, defStyle);
    shadowPath = "";
    drawDivider = true;
    if (as == null) return;

    TypedArray tA = getContext().obtainStyledAttributes(as, StyleableIds.spaceBarBrushSizeAttrs);
    mrgLeft = tA.getDimensionPixelSize(1, 0);
    shadowPath = Objects.requireNonNull(tA.getString(2));
    drawDivider = tA.getBoolean(0, true);
    tA.recycle();
  }

  /**
   * The float preference takes priority; the int preference is used only when no float one is set,
   * and its value is truncated by the cast. Example: range 2..10 and progress 0.5 store 6.
   */
  private void notifyChanged() {
    if (floatSetting != null) {
      if (floatSetting != null) floatSetting.setValue(denormalize(progress, range[0], range[1]));
    } else if (intSetting != null && intSetting != null) {
      intSetting.setValue((int) denormalize(progress, range[0], range[1]));
    }
    if (listener != null) listener.onValueChanged();
  }
  /**
   * Maps a value into 0..1 relative to min..max, e.g. 6 in 2..10 gives 0.5.
   */
  private float normalize(float in, float min, float max) {
    return ((in - min) / (max - min));
  }
  private float denormalize(float in, float min, float max) {
    return min + (in * (max - min));
  }
  /**
   * The preview dot's radius grows from 5% of the height at progress 0 to 35% at progress 1; e.g.
   * height 200 and progress 0.5 give 40. It needs `visualCircle`, so it only works after `onDraw`
   * has built it.
   */
  private void setVisualCircleRadius(float progress) {
    this.visualCircle.setRadius(height * ((progress * 0.3f) + 0.05f));
  }

  public final void setListener(@Nullable BrushListener listener) {
    this.listener = listener;
  }

  // Copies the given bounds into the slider range and returns that range.
  @NonNull
  public final float[] mapMinMax(@NonNull float[] in) {
    System.arraycopy(in, 0, range, 0, in.length);
    return range;
  }

  public final boolean getDrawDivider() {
    return drawDivider;
  }

  public final int getMrgLeft() {
    return mrgLeft;
  }

  public final String getShadowPath() {
    return shadowPath;
  }

  public final @Nullable AppPrefs.FloatPref getQF() {
    return floatSetting;
  }

  public final @Nullable AppPrefs.IntPref getQI() {
    return intSetting;
  }

  public final void setDrawDivider(boolean drawDivider) {
    this.drawDivider = drawDivider;
  }

  public final void setMrgLeft(int mrgLeft) {
    this.mrgLeft = mrgLeft;
  }

  public final void setShadowPath(@NonNull String shadowPath) {
    this.shadowPath = shadowPath;
  }

  @Override
  protected void onDraw(@NonNull Canvas canvas) {
    super.onDraw(canvas);

    // On the first draw the cached width is 0, so the shapes get built; height is only re-read
    // here, so a change in height alone does not rebuild them.
    if(width != getWidth()) {
      width = getWidth();
      height = getHeight();
      float circleRadiusAndY = height * 0.03f;
      float centerY = height * 0.615f;

      // The track is 60% of the width minus both margins, e.g. width 1000 and margin 40 give 520.
      barWidth = width * 0.6f - (mrgLeft * 2);

      mainBack = new ColoredRect(getContext(), new RectF(0f,0f, width, height), R.color.dialogsBack, 0f);

      if(drawDivider) divider = new ColoredRect(getContext(), new RectF(0f, 0f, width, 1f), R.color.divider,0f);

      // The rightmost 12% of the view is the hit zone for the close icon.
      iconClickArea = new RectF((width * 0.88f), 0f, width,height);

      textContent = new TextLabels(getContext(), new ArrayList<>(Arrays.asList("Radius")), height * 0.19f, R.color.spaceBarText,mrgLeft, height * 0.3f, 0f, false, false);

      cancelIcon = Objects.requireNonNull(VectorDrawableCompat.create(getContext().getResources(), R.drawable.delete, null));
      float iconHalfSize = height * 0.155f;
      // The icon is a square with side 0.31 × height, centred at 95% of the width and 30% of the
      // height.
      cancelIcon.setBounds((int) ((width* 0.95f) - iconHalfSize), (int) ((height * 0.3f) - iconHalfSize),
          (int) ((width * 0.95f) + iconHalfSize), (int) ((height * 0.3f) + iconHalfSize));

      visualCircle = new Dot(getContext(), R.color.brightButtons, (width * 0.8f),(height * 0.6f),height * 0.1f);
      setVisualCircleRadius(fraction);


      staticBack = new ColoredRect(getContext(), new RectF(mrgLeft,centerY - circleRadiusAndY,mrgLeft + barWidth,centerY + circleRadiusAndY),
          R.color.passiveButtons,circleRadiusAndY);

      variableBar = new ColoredRect(getContext(), new RectF(mrgLeft,centerY - circleRadiusAndY,mrgLeft + (barWidth * fraction),centerY + circleRadiusAndY),
          R.color.variableBar, circleRadiusAndY);

      // The thumb radius is 13.2% of the height.
      float circleRadius = height * 0.4f * 0.33f;
      float xPosition = mrgLeft + (barWidth * fraction);
      // Progress starts at the stored fraction, so a release without dragging writes the same
      // value back.
      progress = fraction;

      RectF circleRectF = new RectF(xPosition - circleRadius, centerY - circleRadius, xPosition + circleRadius,centerY + circleRadius);

      RectF prev = new RectF();
      prev.set(circleRectF);
      circle = new AnimatedGradientSlider(this,prev,prev,colors,shadowPath,new float[]{0.5f,0.5845f, 0.5211f, 0.5211f},false);

      // The bar hit zone runs from the left edge to the end of the track plus one margin, over the
      // lower 65% of the height.
      clickArea = new RectF(0f, height * 0.35f, (barWidth + (mrgLeft * 2)),height);

      ready = true;
    }

    // Shapes are drawn back to front: background and divider first, then track, fill, thumb, dot
    // and label, with the icon on top.
    if(width != 0) {
      mainBack.drawRect(canvas);
      if (drawDivider) divider.drawRect(canvas);
      staticBack.drawRoundRect(canvas);
      variableBar.drawRoundRect(canvas);
      circle.draw(canvas);
      visualCircle.draw(canvas);
      textContent.draw(canvas);
      cancelIcon.draw(canvas);
    }
  }

  @Override
  public boolean onTouchEvent(@Nullable MotionEvent event) {
    if(ready && event != null) {
      // Only a press inside the icon zone closes the view; a drag that moves into that zone does
      // not.
      if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
        if(iconClickArea.contains(event.getX(), event.getY())) {
          if (listener != null) listener.close();
          return true;
        }
      }

      switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_DOWN: {
          float x = event.getX();
          // Touches to the right of the bar zone are consumed without changing anything.
          if (x <= clickArea.right) {
            switch (dragState) {
              case 0: {
                float point = event.getY();
                // A drag starts only at or below the top of the band; once `dragState` is 1, the
                // vertical position is no longer checked.
                if(point >= clickArea.top) {
                  if(x >= staticBack.getRect().right) x = staticBack.getRect().right;
                  else if (x <= staticBack.getRect().left) x = staticBack.getRect().left;

                  // The position is clamped to the track and then scaled, e.g. a track spanning
                  // 40..560 with x = 300 gives progress 0.5.
                  progress = (x - staticBack.getRect().left) / staticBack.getRect().width();
                  circle.setPosition(x);
                  variableBar.setRight(x);

                  setVisualCircleRadius(progress);

                  invalidate();
                  ++dragState;
                }
                break;
              }
              case 1:
                if (x >= staticBack.getRect().right) {
                  x = staticBack.getRect().right;
                } else if (x <= staticBack.getRect().left) {
                  x = staticBack.getRect().left;
                }

                progress = (x - staticBack.getRect().left) / staticBack.getRect().width();

                circle.setPosition(x);
                variableBar.setRight(x);

                setVisualCircleRadius(progress);

                invalidate();
                break;
            }
            break;
          } else {
            return true;
          }
        }
        // Every release resets the drag and saves the current progress, even when the thumb never
        // moved.
        case MotionEvent.ACTION_UP : {
          dragState = 0;

          notifyChanged();

          return true;
        }
      }

      // Every event is consumed, so the view keeps receiving the rest of the gesture.
      return true;
    } else {
      return true;
    }
  }

  /**
   * The fraction comes from the current `range`; the thumb only moves to it on the next rebuild in
   * `onDraw`.
   */
  public final void setQF(@Nullable AppPrefs.FloatPref floatSetting) {
    this.floatSetting = floatSetting;
    if (floatSetting != null) {
      fraction = normalize(floatSetting.getValue(), range[0], range[1]);
    }
  }

  public final void setQI(@Nullable AppPrefs.IntPref intSetting) {
    this.intSetting = intSetting;
    if(intSetting != null) {
      fraction = normalize(intSetting.getValue(), range[0], range[1]);
    }
  }

  /**
   * `close` fires when the icon is pressed; `onValueChanged` fires on each release, after the
   * preference has been written.
   */
  public interface BrushListener {

    void close();
    void onValueChanged();

  }
}
