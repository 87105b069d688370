/*
 * A touch view for painting a mask over a bitmap: one finger draws smoothed paths, more fingers
 * hand events to ScaleManager for zooming, and touch points are mapped into bitmap coordinates
 * through its bounds and scale. On the first draw after a width change it loads the saved PNG map,
 * rotated and stretched to the view, or creates a blank bitmap, and derives stroke width and touch
 * tolerance from the view size. Up to five finished paths stay in strokeHistory for undo; older
 * ones, and all of them whenever brush size or eraser mode changes, are painted into the bitmap
 * with the current paint. getDrawBitmap reverses the rotation and caps the size at 450 pixels.
 */
package com.sytenia.glitter.live.wallpaper.mywallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import app.glitter.ui.FingerHint;
import ui.ScaleManager;

import app.session.AppPrefs;
import app.session.AppState;

public final class HandDrawDrawing extends View {
    /**
     * History cap: committing a sixth path bakes the oldest one into the bitmap, after which it
     * can't be undone.
     */
    private final int maxUndoSteps;
    private final AppPrefs settings;
    private final Paint paint;
    /**
     * Committed Path copies, oldest first, that are not yet painted into drawBitmap and are passed
     * to ScaleManager on each frame.
     */
    private final ArrayList strokeHistory;
    private final Paint bitmapPaint;
    private final ScaleManager scaleManager;
    /**
     * Mode codes come from nextModeCode, which starts at 0, so modeDraw is 0 and modeScale 1;
     * touchState's default 0 therefore means draw mode.
     */
    private final int modeDraw;
    private final int modeScale;
    private int viewWidth;
    private int viewHeight;
    /**
     * Canvas over drawBitmap, created in onDraw setup; redrawHistory and commitStroke throw if
     * they run before the first setup.
     */
    private Canvas drawingCanvas;
    private Bitmap drawBitmap;
    private final Path currentPath;
    private float lastX;
    private float lastY;
    /**
     * Minimum move in either axis, in bitmap coordinates, before a new curve segment is added; 1%
     * of canvasSide, divided by the zoom scale once scaling happens.
     */
    private float touchTolerance;
    private int touchState;
    private int nextModeCode;
    /**
     * 3.5% of canvasSide; the paint width is this times the brush size factor.
     */
    private float baseStrokeWidth;
    private boolean eraseMode;
    /**
     * Geometric mean of view width and height, e.g. 1000 by 1600 gives about 1264.9.
     */
    private float canvasSide;
    private FingerHint fingerAnimation;
    /**
     * While true, onDraw draws the finger hint and keeps invalidating, so frames are redrawn
     * continuously.
     */
    private boolean firstTimeEditGlitter;
    /**
     * Cleared by finishDrawing; afterwards touches still notify the listener and invalidate but
     * draw nothing.
     */
    private boolean drawingEnabled;
    private TouchStartListener touchStartListener;
    private ScaleAdjustListener scaleListener;

    public final AppPrefs getSettings() {
        return settings;
    }

    public final ScaleManager getScaleManager() {
        return scaleManager;
    }

    public final void setOnTouchStartListener(TouchStartListener l) {
        touchStartListener = l;
    }

    public final void setOnScaleAdjustListener(ScaleAdjustListener l) {
        scaleListener = l;
    }

    public interface TouchStartListener {
        void onTouchStart();
    }

    public interface ScaleAdjustListener {
        void onScaleAdjusted();
    }

    /**
     * Inflation constructor; goes through the default-argument constructor so the style comes out
     * as 0.
     */
    public HandDrawDrawing(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public HandDrawDrawing(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.maxUndoSteps = 5;
        this.paint = new Paint();
        Context applicationContext = getContext().getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        this.settings = (AppPrefs) AppPrefs.Companion.getInstance(applicationContext);
        this.strokeHistory = new ArrayList();
        this.drawingEnabled = true;
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setColor(-65281);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.currentPath = new Path();
        this.bitmapPaint = new Paint(4);
        this.scaleManager = new ScaleManager();
        int firstCode = this.nextModeCode;
        this.modeDraw = firstCode;
        this.nextModeCode = firstCode + 2;
        this.modeScale = firstCode + 1;
    }

    /**
     * Bit 2 of i2 replaces the attribute set with null and bit 4 the style with 0; the
     * two-argument constructor passes 4, so only the style is defaulted.
     */
    public HandDrawDrawing(Context context, AttributeSet attributeSet, int i, int i2, DefaultConstructorMarker defaultArgsMarker) {
        this(context, (i2 & 2) != 0 ? null : attributeSet, (i2 & 4) != 0 ? 0 : i);
    }

    public final boolean getEraseMode() {
        return this.eraseMode;
    }

    public final void setEraseMode(boolean z) {
        this.eraseMode = z;
    }

    public final boolean getFirstTimeEditGlitter() {
        return this.firstTimeEditGlitter;
    }

    public final void setFirstTimeEditGlitter(boolean z) {
        this.firstTimeEditGlitter = z;
    }

    @Override
    protected void onDraw(Canvas c) {
        try {
            Intrinsics.checkNotNullParameter(c, "canvas");
            super.onDraw(c);
            // Setup runs when the width has changed and differs from the display's full width, so
            // a full-width pass is skipped; updating viewWidth below keeps later frames from
            // reloading the bitmap.
            if (this.viewWidth != getWidth() && getWidth() != getResources().getDisplayMetrics().widthPixels) {
                this.viewWidth = getWidth();
                this.viewHeight = getHeight();
                // Example: 1000 by 1600 gives a side of about 1264.9, a base stroke of about 44.3
                // and a tolerance of about 12.6 pixels.
                float fSqrt = (float) Math.sqrt((float) this.viewWidth * this.viewHeight);
                this.canvasSide = fSqrt;
                float f = 0.035f * fSqrt;
                this.baseStrokeWidth = f;
                this.paint.setStrokeWidth(f * this.settings.getMaskBrushSize().getValue());
                this.touchTolerance = this.canvasSide * 0.01f;
                File file = new File(getContext().getFilesDir().getAbsolutePath(), this.settings.getPngMapPath(this.settings.getChosenPhoto().getValue()));
                if (file.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Requested mutable because a Canvas is built on this bitmap below.
                    options.inMutable = true;
                    this.drawBitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, options);
                    // Angles by saved value and display orientation: 1 with 3 or 4 turns 90, 2
                    // with 3 or 4 turns -90, 3 or 4 with 1 turns -90 and with 2 turns 90; matching
                    // pairs only stretch to the view size.
                    int iC = this.settings.getSavedOrientationPhoto().getValue();
                    // Rotation depends on both the saved photo orientation and the display's;
                    // combinations not listed here leave the decoded bitmap unscaled.
                    if (iC != 1) {
                        if (iC == 2) {
                            int displayOrientation = AppState.Companion.getDisplayOrientation();
                            if (displayOrientation != 1 && displayOrientation != 2) {
                                if (displayOrientation == 3 || displayOrientation == 4) {
                                    rotateAndScaleBitmap(this, -90.0f);
                                }
                            } else {
                                rotateAndScaleBitmap(this, 0.0f);
                            }
                        } else if (iC == 3 || iC == 4) {
                            int displayOrientation2 = AppState.Companion.getDisplayOrientation();
                            if (displayOrientation2 == 1) {
                                rotateAndScaleBitmap(this, -90.0f);
                            } else if (displayOrientation2 == 2) {
                                rotateAndScaleBitmap(this, 90.0f);
                            } else if (displayOrientation2 == 3 || displayOrientation2 == 4) {
                                rotateAndScaleBitmap(this, 0.0f);
                            }
                        }
                    } else {
                        int displayOrientation3 = AppState.Companion.getDisplayOrientation();
                        if (displayOrientation3 != 1 && displayOrientation3 != 2) {
                            if (displayOrientation3 == 3 || displayOrientation3 == 4) {
                                rotateAndScaleBitmap(this, 90.0f);
                            }
                        } else {
                            rotateAndScaleBitmap(this, 0.0f);
                        }
                    }
                } else {
                    // Without a saved map the mask starts as a transparent bitmap the size of the
                    // view.
                    this.drawBitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_8888);
                }
                Bitmap bitmap = this.drawBitmap;
                Intrinsics.checkNotNull(bitmap);
                this.drawingCanvas = new Canvas(bitmap);
                this.scaleManager.setWidth(this.viewWidth);
                this.scaleManager.setHeight(this.viewHeight);
                this.scaleManager.setCanvasSide((float) Math.sqrt((float) this.viewWidth * this.viewHeight));
                // Re-read from settings on each setup; the hint object is created only when the
                // value is true.
                this.firstTimeEditGlitter = this.settings.getFirstTimeEditGlitter().getValue();
                if (this.firstTimeEditGlitter) {
                    this.fingerAnimation = new FingerHint(this, this.viewWidth, this.viewHeight);
                }
            }
            // Nothing is drawn before setup has produced a bitmap, or once that bitmap has been
            // recycled.
            if (this.viewWidth != 0 && this.drawBitmap != null) {
                Bitmap bitmap2 = this.drawBitmap;
                Intrinsics.checkNotNull(bitmap2);
                if (!bitmap2.isRecycled()) {
                    ScaleManager scaleManager = this.scaleManager;
                    Bitmap bitmap3 = this.drawBitmap;
                    Intrinsics.checkNotNull(bitmap3);
                    // ScaleManager receives everything for the frame: the baked bitmap, its paint,
                    // the brush paint, the undo history and the in-progress path.
                    scaleManager.drawScaled(c, bitmap3, this.bitmapPaint, this.paint, this.strokeHistory, this.currentPath);
                    // The hint exists only if the flag was true at setup; turning it on later
                    // through the setter makes the check below throw.
                    if (this.firstTimeEditGlitter) {
                        FingerHint fingerHint = this.fingerAnimation;
                        if (fingerHint == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("fingerAnimation");
                            fingerHint = null;
                        }
                        fingerHint.draw(c);
                        // Invalidating from onDraw requests the next frame, which keeps the hint
                        // animating.
                        invalidate();
                    }
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Rotates when angle is nonzero, then always stretches to viewWidth by viewHeight, so after a
     * 90 degree turn the swapped sides are fitted to the view.
     */
    private static final void rotateAndScaleBitmap(HandDrawDrawing $this, float angle) {
        if (angle != 0.0f) {
            Bitmap bitmap = $this.drawBitmap;
            Intrinsics.checkNotNull(bitmap);
            Bitmap bitmap2 = $this.drawBitmap;
            Intrinsics.checkNotNull(bitmap2);
            int width = bitmap2.getWidth();
            Bitmap bitmap3 = $this.drawBitmap;
            Intrinsics.checkNotNull(bitmap3);
            int height = bitmap3.getHeight();
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            Unit unit = Unit.INSTANCE;
            $this.drawBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        }
        Bitmap bitmap4 = $this.drawBitmap;
        Intrinsics.checkNotNull(bitmap4);
        $this.drawBitmap = Bitmap.createScaledBitmap(bitmap4, $this.viewWidth, $this.viewHeight, false);
    }

    /**
     * Same rotation as rotateAndScaleBitmap without the final stretch; used on the export path.
     */
    private static final void rotateBitmap(HandDrawDrawing $this, float angle) {
        if (angle != 0.0f) {
            Bitmap bitmap = $this.drawBitmap;
            Intrinsics.checkNotNull(bitmap);
            Bitmap bitmap2 = $this.drawBitmap;
            Intrinsics.checkNotNull(bitmap2);
            int width = bitmap2.getWidth();
            Bitmap bitmap3 = $this.drawBitmap;
            Intrinsics.checkNotNull(bitmap3);
            int height = bitmap3.getHeight();
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            Unit unit = Unit.INSTANCE;
            $this.drawBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        }
    }

    /**
     * Turns by the opposite of the angle onDraw used for the same orientation pair, then caps the
     * size; both steps replace drawBitmap itself, and null is returned when no bitmap exists yet.
     */
    public final Bitmap getDrawBitmap() {
        if (this.drawBitmap != null) {
            int iC = this.settings.getSavedOrientationPhoto().getValue();
            if (iC != 1) {
                if (iC == 2) {
                    int displayOrientation = AppState.Companion.getDisplayOrientation();
                    if (displayOrientation != 1 && displayOrientation != 2) {
                        if (displayOrientation == 3 || displayOrientation == 4) {
                            rotateBitmap(this, 90.0f);
                        }
                    } else {
                        rotateBitmap(this, 0.0f);
                    }
                } else if (iC == 3 || iC == 4) {
                    int displayOrientation2 = AppState.Companion.getDisplayOrientation();
                    if (displayOrientation2 == 1) {
                        rotateBitmap(this, 90.0f);
                    } else if (displayOrientation2 == 2) {
                        rotateBitmap(this, -90.0f);
                    } else if (displayOrientation2 == 3 || displayOrientation2 == 4) {
                        rotateBitmap(this, 0.0f);
                    }
                }
            } else {
                int displayOrientation3 = AppState.Companion.getDisplayOrientation();
                if (displayOrientation3 != 1 && displayOrientation3 != 2) {
                    if (displayOrientation3 == 3 || displayOrientation3 == 4) {
                        rotateBitmap(this, -90.0f);
                    }
                } else {
                    rotateBitmap(this, 0.0f);
                }
            }
            scaleBitmapToLimit();
        }
        return this.drawBitmap;
    }

    private final void scaleBitmapToLimit() {
        Bitmap bitmap = this.drawBitmap;
        Intrinsics.checkNotNull(bitmap);
        int width = bitmap.getWidth();
        Bitmap bitmap2 = this.drawBitmap;
        Intrinsics.checkNotNull(bitmap2);
        int height = bitmap2.getHeight();
        // Example: 1080 by 1920 gives 253 by 450, and 1920 by 1080 gives 450 by 253; the longer
        // side becomes 450 and integer division rounds the other down.
        int i = width > height ? (height * 450) / width : 450;
        int i2 = width > height ? 450 : (width * 450) / height;
        // Only the width is compared with the target width, so a bitmap whose width already fits
        // is left as is.
        if (width > i2) {
            Bitmap bitmap3 = this.drawBitmap;
            Intrinsics.checkNotNull(bitmap3);
            this.drawBitmap = Bitmap.createScaledBitmap(bitmap3, i2, i, false);
        } else {
            Intrinsics.checkNotNull(this.drawBitmap);
        }
    }

    /**
     * Commits the in-progress path without its closing segment, even when no stroke is active,
     * then stops accepting strokes.
     */
    public final void finishDrawing() {
        this.drawingEnabled = false;
        commitStroke(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // The listener is called on every event, before and regardless of drawingEnabled.
        TouchStartListener touchStartListener = this.touchStartListener;
        if (touchStartListener != null) {
            touchStartListener.onTouchStart();
        }
        if (this.drawingEnabled) {
            if (this.touchState == this.modeDraw) {
                // Mapped into bitmap coordinates so strokes line up with the zoomed view.
                float fMapX = mapX(event.getX());
                float fMapY = mapY(event.getY());
                int action = event.getAction();
                // 0, 1 and 2 are MotionEvent's down, up and move actions; getAction isn't masked,
                // so extra-finger events carry other values and only reach the pointer count
                // check.
                if (action == 0) {
                    startStroke(fMapX, fMapY);
                } else if (action == 1) {
                    commitStroke(false);
                } else if (action == 2) {
                    continueStroke(fMapX, fMapY);
                }
                // A second finger abandons the unfinished stroke and switches to scaling; scale
                // handling starts with the next event.
                if (event.getPointerCount() > 1) {
                    this.touchState = this.modeScale;
                    this.currentPath.rewind();
                }
            } else if (this.touchState == this.modeScale) {
                // Keeps the tolerance in bitmap units: at scale 2 it halves, so the same finger
                // movement on screen is still needed.
                final class ScaleChangeCallback extends Lambda implements Function0 {
                    ScaleChangeCallback() {
                        super(0);
                    }

                    @Override // callbacks.Function0
                    public Object invoke() {
                        onScaleChanged();
                        return Unit.INSTANCE;
                    }

                    public final void onScaleChanged() {
                        HandDrawDrawing drawing = HandDrawDrawing.this;
                        HandDrawDrawing.access$setTouchTolerance$p(drawing,
                                HandDrawDrawing.access$getCanvasSide$p(drawing) * 0.01f / HandDrawDrawing.this.getScaleManager().getScale());
                        HandDrawDrawing.ScaleAdjustListener scaleAdjustListener = HandDrawDrawing.access$getScaleListener$p(HandDrawDrawing.this);
                        if (scaleAdjustListener != null) {
                            scaleAdjustListener.onScaleAdjusted();
                        }
                    }
                }
                // Returns to draw mode when ScaleManager reports the gesture finished.
                final class ScaleEndCallback extends Lambda implements Function0 {
                    ScaleEndCallback() {
                        super(0);
                    }

                    @Override // callbacks.Function0
                    public Object invoke() {
                        onScaleEnded();
                        return Unit.INSTANCE;
                    }

                    public final void onScaleEnded() {
                        HandDrawDrawing drawing = HandDrawDrawing.this;
                        HandDrawDrawing.access$setTouchState$p(drawing, HandDrawDrawing.access$getModeDraw$p(drawing));
                    }
                }
                this.scaleManager.handleTouch(event, new ScaleChangeCallback(), new ScaleEndCallback());
            }
        }
        invalidate();
        return true;
    }

    /**
     * Bakes existing strokes with the old width first, so only later strokes take the new one,
     * e.g. factor 1.5 on a base of 44.3 gives about 66.4; this also empties the undo history.
     */
    public final void setStrokeWidth(float factor) {
        redrawHistory();
        this.paint.setStrokeWidth(factor * this.baseStrokeWidth);
        invalidate();
    }

    /**
     * Only paths still in history can be removed; baked ones stay in the bitmap.
     */
    public final void undo() {
        if (this.strokeHistory.size() > 0) {
            ArrayList arrayList = this.strokeHistory;
            arrayList.remove(CollectionsKt.getLastIndex(arrayList));
            invalidate();
        }
    }

    /**
     * Also erases the bitmap to transparent, loaded map included, and returns to draw mode.
     */
    public final void clearDrawing() {
        this.strokeHistory.clear();
        this.currentPath.rewind();
        Bitmap bitmap = this.drawBitmap;
        Intrinsics.checkNotNull(bitmap);
        bitmap.eraseColor(0);
        this.touchState = this.modeDraw;
        invalidate();
    }

    /**
     * Existing strokes are baked with the current mode before CLEAR is set or removed; with CLEAR,
     * later strokes clear bitmap pixels to transparent once baked.
     */
    public final void setEraserMode(boolean isEraser) {
        this.eraseMode = isEraser;
        if (isEraser) {
            redrawHistory();
            this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else if (!isEraser) {
            redrawHistory();
            this.paint.setXfermode(null);
        }
    }

    /**
     * Paints every history path into the bitmap with the current paint, then empties the history
     * and the in-progress path; needs onDraw setup to have run.
     */
    public final void redrawHistory() {
        Iterator it = this.strokeHistory.iterator();
        while (it.hasNext()) {
            Path path = (Path) it.next();
            Canvas canvas = this.drawingCanvas;
            if (canvas == null) {
                Intrinsics.throwUninitializedPropertyAccessException("drawingCanvas");
                canvas = null;
            }
            canvas.drawPath(path, this.paint);
        }
        this.strokeHistory.clear();
        this.currentPath.rewind();
    }

    /**
     * drawDot true skips the last segment to lastX, lastY; the path is copied so rewinding
     * currentPath leaves the stored one intact.
     */
    private final void commitStroke(boolean drawDot) {
        if (!drawDot) {
            this.currentPath.lineTo(this.lastX, this.lastY);
        }
        this.strokeHistory.add(new Path(this.currentPath));
        if (this.strokeHistory.size() > this.maxUndoSteps) {
            Canvas canvas = this.drawingCanvas;
            if (canvas == null) {
                Intrinsics.throwUninitializedPropertyAccessException("drawingCanvas");
                canvas = null;
            }
            canvas.drawPath((Path) this.strokeHistory.get(0), this.paint);
            this.strokeHistory.remove(0);
        }
        this.currentPath.rewind();
    }

    /**
     * The extra one-pixel line gives a tap a visible dot even without move events.
     */
    private final void startStroke(float x, float y) {
        this.currentPath.rewind();
        this.currentPath.moveTo(x, y);
        this.currentPath.lineTo(x + 1.0f, y + 1.0f);
        this.lastX = x;
        this.lastY = y;
    }

    /**
     * Each accepted point ends a quadratic segment at the midpoint, with the previous point as
     * control, e.g. last (0,0) and new (20,10) add a curve ending at (10,5); smaller moves are
     * dropped without updating the last point.
     */
    private final void continueStroke(float x, float y) {
        float fAbs = Math.abs(x - this.lastX);
        float fAbs2 = Math.abs(y - this.lastY);
        float f = this.touchTolerance;
        if (fAbs >= f || fAbs2 >= f) {
            this.currentPath.quadTo(this.lastX, this.lastY, (this.lastX + x) / 2.0f, (this.lastY + y) / 2.0f);
            this.lastX = x;
            this.lastY = y;
        }
    }

    /**
     * Screen to bitmap x: e.g. bounds.left 100 and scale 2 map a touch at 300 to 250.
     */
    private final float mapX(float raw) {
        return this.scaleManager.getBounds().left + (raw / this.scaleManager.getScale());
    }

    private final float mapY(float raw) {
        return this.scaleManager.getBounds().top + (raw / this.scaleManager.getScale());
    }

    /**
     * These accessors let the local callback classes in onTouchEvent read and write private
     * fields.
     */
    public static final float access$getCanvasSide$p(HandDrawDrawing $this) {
        return $this.canvasSide;
    }

    public static final ScaleAdjustListener access$getScaleListener$p(HandDrawDrawing $this) {
        return $this.scaleListener;
    }

    public static final int access$getModeDraw$p(HandDrawDrawing $this) {
        return $this.modeDraw;
    }

    public static final void access$setTouchState$p(HandDrawDrawing $this, int i) {
        $this.touchState = i;
    }

    public static final void access$setTouchTolerance$p(HandDrawDrawing $this, float f) {
        $this.touchTolerance = f;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
