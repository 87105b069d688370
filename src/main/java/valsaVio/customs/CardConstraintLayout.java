/*
 * Clips a ConstraintLayout's children to a rounded rectangle. onSizeChanged builds the clip path
 * from the current margin and corner radius and records the size. dispatchDraw applies the path
 * before the children draw. setMargin rebuilds the path from the recorded size when the margin
 * differs from the one last applied.
 */
package valsaVio.customs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import androidx.constraintlayout.widget.ConstraintLayout;

import kotlin.jvm.internal.DefaultConstructorMarker;

// ConstraintLayout, обрезающий содержимое по прямоугольнику со скругленными углами и отступом
public final class CardConstraintLayout extends ConstraintLayout {

    private Path clipPath;
    /**
     * Computed once per instance from the device's API level.
     */
    private final boolean clipEnabled = Build.VERSION.SDK_INT >= 21;
    // размеры View в последний момент внесения изменений
    private int viewWidth;
    private int viewHeight;
    // отступ, который применен сейчас
    private float appliedMargin = 0.005f;
    // отступ в долях высоты
    private float margin = 0.002f;
    // радиус закругления углов в пикселях
    private float cornerRadius;

    public CardConstraintLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    /**
     * The bit mask picks defaults: bit 2 replaces the attribute set with null and bit 4 replaces
     * the style attribute with 0, so mask 4 from the two-argument constructor keeps the attributes
     * and uses style 0.
     */
    public CardConstraintLayout(Context context, AttributeSet attributeSet, int i, int i2, DefaultConstructorMarker marker) {
        this(context, (i2 & 2) != 0 ? null : attributeSet, (i2 & 4) != 0 ? 0 : i);
    }

    public CardConstraintLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }

    protected void dispatchDraw(Canvas canvas) {
        Path path = clipPath;
        // Nothing is clipped before the first size change, when there is no path yet, or below API
        // 21.
        if (path != null && clipEnabled && canvas != null) {
            canvas.clipPath(path);
        }
        // Only the children drawn here are clipped; the view's own background is drawn before
        // dispatchDraw.
        super.dispatchDraw(canvas);
    }

    protected void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);
        Path path = new Path();
        // The inset is margin times the height on all four sides, so the horizontal and vertical
        // insets match. For example, a 300x500 view with margin 0.002 gets a 1 px inset and the
        // rect (1, 1, 299, 499).
        RectF rectF = new RectF(i2 * margin, margin * ((float) i2),
                (float) i - (margin * ((float) i2)), ((float) i2) - (margin * ((float) i2)));
        // cornerRadius is read only here, so a new radius takes effect at the next size change or
        // margin change.
        float f = cornerRadius;
        path.addRoundRect(rectF, f, f, Path.Direction.CW);
        this.clipPath = path;
        // Recorded so that setMargin can rebuild the path at this size.
        this.viewWidth = i;
        this.viewHeight = i2;
    }

    public final float getCornerRadius() {
        return cornerRadius;
    }

    public final float getMargin() {
        return margin;
    }

    public final void setCornerRadius(float f) {
        cornerRadius = f;
    }

    // установка отступа с пересчетом контура обрезки
    public final void setMargin(float f) {
        // The new margin is stored before the comparison, so a rebuilt path uses it.
        margin = f;
        // appliedMargin starts at 0.005, not 0.002, so even a first call with the default margin
        // rebuilds the path.
        if (!(margin == appliedMargin)) {
            int i = viewWidth;
            // This reuses the last recorded size. Before the first layout that size is 0x0, which
            // gives an empty clip.
            onSizeChanged(i, viewHeight, i, viewHeight);
            // Remembered so that setting the same margin again does not rebuild the path.
            appliedMargin = margin;
        }
    }
}
