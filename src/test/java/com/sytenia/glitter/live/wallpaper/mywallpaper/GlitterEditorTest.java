/*
 * Drives the mask editor under Robolectric with native graphics: each test inflates the editor
 * layout, binds the toolbar controller to counting save and cancel callbacks, lays the tree out at
 * 240 x 526, and then feeds synthetic touches to the drawing view. Results are read back in one of
 * three ways: by rendering the drawing or photo view to a bitmap and counting magenta or opaque
 * pixels, by reading the files a save leaves in the app's files directory, or by reading the
 * preferences. setUp fetches the preferences and turns the first-use hint off, and
 * SharedPrefs.forget runs after each test.
 */
package com.sytenia.glitter.live.wallpaper.mywallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.glitter.ui.PixelMaskExporter;
import app.session.AppPrefs;
import app.session.SharedPrefs;
import app.ui.binding.GlitterEditBinding;

import com.sytenia.glitter.live.wallpaper.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import valsaVio.customs.Views;

/** The mask editor screen as its layout gives it: the drawing over the photo, with its toolbar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlitterEditorTest {
    /**
     * The paint colour that strokes leave in the rendered mask. Pixel checks compare against it
     * exactly, so a blended edge pixel does not match.
     */
    private static final int MAGENTA = 0xFFFF00FF;
    // Root 240 x 526: the two canvases get 240 x 400 between the 56 dp and 70 dp bars (mdpi).
    private static final int W = 240, H = 526;

    private AppCompatActivity activity;
    private AppPrefs prefs;
    /**
     * Set by open(), so tests that read root or b must call open() first.
     */
    private View root;
    private GlitterEditBinding b;
    /**
     * Incremented by the save and cancel callbacks bound in open(). await polls these to see which
     * way a save ended.
     */
    private final AtomicInteger saves = new AtomicInteger();
    private final AtomicInteger cancels = new AtomicInteger();

    @Before
    public void setUp() {
        // setup() drives the activity through its lifecycle. That gives a context to inflate the
        // editor with and a files directory for the photo and mask files.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        prefs = AppPrefs.getInstance(activity);
        // Keeps the first-use finger hint out of the drawing view's frames.
        // fingerHintShowsUntilTheFirstTouch sets it back to true before calling open().
        prefs.getFirstTimeEditGlitter().setValue(false);
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        SharedPrefs.forget();
    }

    /**
     * Builds a fresh editor on each call. It inflates with no parent, so the root takes the size
     * given to layoutAndDraw, and it wires the toolbar's cancel and save actions to the two
     * counters. The final layout at W x H gives the canvases their 240 x 400 size before any
     * touch.
     */
    private void open() {
        root = LayoutInflater.from(activity).inflate(R.layout.screen_edit_glitter, null);
        b = GlitterEditBinding.bind(root);
        // The actions are Kotlin function types, so each Java lambda must return Unit.INSTANCE.
        new DrawToolbarController(activity, b).bindActions(
                () -> { cancels.incrementAndGet(); return Unit.INSTANCE; },
                () -> { saves.incrementAndGet(); return Unit.INSTANCE; });
        Views.layoutAndDraw(root, W, H);
    }

    /**
     * A horizontal stroke at row y: down at x0, a move to the midpoint, a move to x1, then up, so
     * the view sees a path of more than one segment. For example, stroke(40, 200, 100) passes
     * through x 120, the column the paint checks read.
     */
    private void stroke(float x0, float x1, float y) {
        Views.touch(b.hanDrawImage, MotionEvent.ACTION_DOWN, x0, y);
        Views.touch(b.hanDrawImage, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y);
        Views.touch(b.hanDrawImage, MotionEvent.ACTION_MOVE, x1, y);
        Views.touch(b.hanDrawImage, MotionEvent.ACTION_UP, x1, y);
    }

    /**
     * Renders only the drawing view, so the pixels read here hold the mask without the photo
     * beneath it.
     */
    private Bitmap mask() {
        return Views.draw(b.hanDrawImage, 1);
    }

    /** Painted pixels in column x. */
    private static int thickness(Bitmap frame, int x) {
        // Only exact magenta counts, so blended edge pixels are left out and n is the stroke's
        // solid width in that column.
        int n = 0;
        for (int y = 0; y < frame.getHeight(); y++) if (frame.getPixel(x, y) == MAGENTA) n++;
        return n;
    }

    private void writePhoto(Bitmap photo) throws Exception {
        // The photo is stored under the name held in the chosen-photo preference, inside the files
        // directory, which is where the photo view loads it from on refresh.
        try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), prefs.getChosenPhoto().getValue()))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void await(AtomicInteger counter) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart (about five seconds), idling the main looper on each
        // pass so that posted results can run. On timeout it returns quietly and leaves the
        // caller's assertion to fail.
        for (int i = 0; i < 500 && counter.get() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void oneFingerStrokePaintsTheMask() {
        open();
        stroke(40, 200, 100);
        Bitmap frame = mask();
        // Row 100 is the stroke's centre, and row 104 still lies within half of the roughly 10.8
        // px width. Row 120 lies outside it, and x 20 is left of the stroke's start at 40.
        assertEquals(MAGENTA, frame.getPixel(120, 100));
        assertEquals(MAGENTA, frame.getPixel(120, 104));
        assertEquals(0, Color.alpha(frame.getPixel(120, 120)));
        assertEquals(0, Color.alpha(frame.getPixel(20, 100)));
    }

    @Test
    public void undoStepsBackUpToFiveStrokes() {
        open();
        // Six strokes fall at rows 40, 90, 140, 190, 240 and 290, one row per stroke. The first
        // undo must remove only the newest stroke, at 290, and leave 240.
        for (int i = 0; i < 6; i++) stroke(40, 200, 40 + 50 * i);
        b.glitterBottom.undo.performClick();
        Bitmap frame = mask();
        assertEquals(0, Color.alpha(frame.getPixel(120, 290)));
        assertEquals(MAGENTA, frame.getPixel(120, 240));
        for (int i = 0; i < 5; i++) b.glitterBottom.undo.performClick();
        frame = mask();
        // The oldest of six strokes was burnt into the mask: five undos remove the rest, no more.
        assertEquals(MAGENTA, frame.getPixel(120, 40));
        for (int i = 1; i < 6; i++) assertEquals(0, Color.alpha(frame.getPixel(120, 40 + 50 * i)));
    }

    @Test
    public void eraserRemovesPaint() {
        open();
        stroke(20, 220, 100);
        // Choosing the eraser also shows the brush-size panel. The next stroke, from x 120 to 220,
        // wipes the right part of the first stroke and leaves x 60 painted.
        b.glitterBottom.eraser.performClick();
        assertEquals(View.VISIBLE, b.dialogBrushSize.getVisibility());
        stroke(120, 220, 100);
        Bitmap frame = mask();
        assertEquals(MAGENTA, frame.getPixel(60, 100));
        assertEquals(0, Color.alpha(frame.getPixel(170, 100)));
    }

    @Test
    public void clearEmptiesTheMask() {
        open();
        stroke(20, 220, 100);
        stroke(20, 220, 200);
        b.glitterBottom.clearAll.performClick();
        Bitmap frame = mask();
        // Sampling every fourth pixel on both axes is enough to catch any leftover stroke, since a
        // stroke is about 11 px thick.
        for (int y = 0; y < frame.getHeight(); y += 4)
            for (int x = 0; x < frame.getWidth(); x += 4) assertEquals(0, Color.alpha(frame.getPixel(x, y)));
    }

    @Test
    public void brushSizeFromThePanelWidensTheStroke() {
        open();
        stroke(20, 220, 100);
        // before is the width of the size-1 stroke at row 100, measured in column 120.
        int before = thickness(mask(), 120);
        // select opens the brush panel. Laying out again gives the panel a size, so touches on it
        // land on its track.
        b.glitterBottom.select.performClick();
        Views.layoutAndDraw(root, W, H);
        // The panel's track spans x 16..128 (width 240, 16 dp margin): the far end is size 3.
        Views.touch(b.dialogBrushSize, MotionEvent.ACTION_DOWN, 20, 50);
        Views.touch(b.dialogBrushSize, MotionEvent.ACTION_MOVE, 140, 50);
        Views.touch(b.dialogBrushSize, MotionEvent.ACTION_UP, 140, 50);
        // The drag ends at x 140, past the track's end at 128, and the size stops at the top value
        // rather than going beyond it.
        assertEquals(3f, prefs.getMaskBrushSize().getValue(), 1e-4f);
        stroke(20, 220, 250);
        // The row-250 stroke lies far from row 100, so subtracting before leaves only the new
        // stroke's width: about 3 x 10.8, which is 32 px.
        int after = thickness(mask(), 120) - before;
        // Base width 0.035 * sqrt(240 * 400) = 10.8 px at size 1.
        assertEquals(11, before, 2);
        assertEquals(32, after, 3);
    }

    @Test
    public void saveWritesThePngAndThePointFileTheWallpaperReads() throws Exception {
        open();
        stroke(40, 200, 100);
        b.glitterTop.saveGlitterZone.performClick();
        // The save finishes asynchronously, so await idles the main looper until the save callback
        // has run.
        await(saves);
        assertEquals(1, saves.get());
        assertEquals(0, cancels.get());
        String chosen = prefs.getChosenPhoto().getValue();
        Bitmap png = BitmapFactory.decodeFile(new File(activity.getFilesDir(), prefs.getPngMapPath(chosen)).getPath());
        // The mask PNG has the canvas size, 240 x 400, not the root's 240 x 526.
        assertEquals(240, png.getWidth());
        assertEquals(400, png.getHeight());
        int opaque = 0;
        // opaque counts every pixel with any alpha, edge pixels included. The point file must hold
        // exactly one point per such pixel.
        for (int y = 0; y < 400; y++) for (int x = 0; x < 240; x++) if (Color.alpha(png.getPixel(x, y)) > 0) opaque++;
        File bin = new File(activity.getFilesDir(), prefs.getBinMapPath(chosen));
        float[][] points = new PixelMaskExporter(activity).readPoints(new FileInputStream(bin));
        assertEquals(opaque, points.length);
        // The stroke spans x 40..200 of 240, which is 0.17..0.83 across. The brush's half-width
        // widens that to the 0.13..0.87 bounds checked for x.
        for (float[] p : points) {
            // y is stored from the bottom: row 100 of 400 reads back near 0.75.
            assertEquals(0.75f, p[1], 0.03f);
            assertTrue(p[0] > 0.13f && p[0] < 0.87f);
        }
    }

    @Test
    public void savingAnEmptyMaskDeletesItAndCancels() throws Exception {
        open();
        // With nothing painted, the save takes the cancel path and leaves neither file behind.
        b.glitterTop.saveGlitterZone.performClick();
        await(cancels);
        assertEquals(1, cancels.get());
        assertEquals(0, saves.get());
        String chosen = prefs.getChosenPhoto().getValue();
        assertFalse(new File(activity.getFilesDir(), prefs.getPngMapPath(chosen)).exists());
        assertFalse(new File(activity.getFilesDir(), prefs.getBinMapPath(chosen)).exists());
        // The failed save leaves the toolbar free: the progress bar is gone and save answers again.
        assertEquals(View.GONE, b.editGlitterCircularBar.getVisibility());
        cancels.set(0);
        // The clock moves two seconds before the second click, so this check is about save working
        // again, not about how soon it can be pressed.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        b.glitterTop.saveGlitterZone.performClick();
        await(cancels);
        assertEquals(1, cancels.get());
    }

    @Test
    public void pinchZoomMovesThePhotoWithTheDrawing() throws Exception {
        // A black photo of canvas size, 240 x 400, with a 20 x 20 white square at x 50..69 and y
        // 90..109, centred on (60, 100).
        Bitmap photo = Bitmap.createBitmap(240, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLACK);
        for (int y = 90; y < 110; y++) for (int x = 50; x < 70; x++) photo.setPixel(x, y, Color.WHITE);
        writePhoto(photo);
        open();
        b.hanDrawImagePhoto.refresh();
        Bitmap shown = null;
        // The photo loads asynchronously, so the view is redrawn every 10 ms, up to about five
        // seconds, until the square's centre shows white.
        for (int i = 0; i < 500; i++) {
            shown = Views.draw(b.hanDrawImagePhoto, 1);
            if (shown.getPixel(60, 100) == Color.WHITE) break;
            Thread.sleep(10);
        }
        assertEquals(Color.WHITE, shown.getPixel(60, 100));
        // A dot on the white square, then a pinch that doubles the zoom and moves its midpoint
        // from (60,100) to (100,150).
        Views.tap(b.hanDrawImage, 60, 100);
        Views.touch(b.hanDrawImage, MotionEvent.ACTION_DOWN, 40, 100);
        Views.touch2(b.hanDrawImage, MotionEvent.ACTION_POINTER_DOWN, 40, 100, 80, 100);
        Views.touch2(b.hanDrawImage, MotionEvent.ACTION_MOVE, 40, 100, 80, 100);
        Views.touch2(b.hanDrawImage, MotionEvent.ACTION_MOVE, 60, 150, 140, 150);
        Views.touch2(b.hanDrawImage, MotionEvent.ACTION_POINTER_UP, 60, 150, 140, 150);
        Views.touch(b.hanDrawImage, MotionEvent.ACTION_UP, 60, 150);
        // The two fingers start 40 px apart (x 40..80) and end 80 px apart (x 60..140). The
        // square's centre sat at the old midpoint, so after the pinch it must sit at the new one.
        // The dot drawn on it must have moved along with it, within 2 px.
        float[] dot = centroid(mask(), MAGENTA);
        float[] square = centroid(Views.draw(b.hanDrawImagePhoto, 1), Color.WHITE);
        assertEquals(100f, square[0], 2f);
        assertEquals(150f, square[1], 2f);
        assertEquals(square[0], dot[0], 2f);
        assertEquals(square[1], dot[1], 2f);
    }

    /**
     * Returns the mean x and y of the pixels exactly matching color. The assertion on n keeps the
     * division from being by zero.
     */
    private static float[] centroid(Bitmap frame, int color) {
        float sx = 0, sy = 0;
        int n = 0;
        for (int y = 0; y < frame.getHeight(); y++)
            for (int x = 0; x < frame.getWidth(); x++)
                if (frame.getPixel(x, y) == color) { sx += x; sy += y; n++; }
        assertTrue(n > 0);
        return new float[]{sx / n, sy / n};
    }

    @Test
    public void photoThatIsNoImageReportsTheFailure() throws Exception {
        // Plain text stored under the chosen photo's name, so decoding the photo fails.
        try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), prefs.getChosenPhoto().getValue()))) {
            out.write("not an image".getBytes());
        }
        open();
        AtomicInteger failures = new AtomicInteger();
        // The listener is set before refresh so that the failure report is counted.
        b.hanDrawImagePhoto.setListener(failures::incrementAndGet);
        b.hanDrawImagePhoto.refresh();
        Views.draw(b.hanDrawImagePhoto, 1);
        await(failures);
        assertEquals(1, failures.get());
    }

    @Test
    public void fingerHintShowsUntilTheFirstTouch() {
        // Turns the hint back on before open(), so the editor starts with it showing.
        prefs.getFirstTimeEditGlitter().setValue(true);
        open();
        // The hint is checked in rows 250..350. The tap at (20, 20) only leaves a dot near row 20,
        // so any pixels in those rows can come only from the hint.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        assertTrue(opaqueRows(Views.draw(b.hanDrawImage, 1), 250, 350) > 0);
        // The first touch clears the preference flag as well as hiding the hint.
        Views.tap(b.hanDrawImage, 20, 20);
        assertFalse(prefs.getFirstTimeEditGlitter().getValue());
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        assertEquals(0, opaqueRows(Views.draw(b.hanDrawImage, 1), 250, 350));
    }

    private static int opaqueRows(Bitmap frame, int from, int to) {
        // Counts the rows in [from, to) that have at least one pixel with any alpha, moving to the
        // next row at the first such pixel.
        int n = 0;
        for (int y = from; y < to; y++)
            for (int x = 0; x < frame.getWidth(); x++) if (Color.alpha(frame.getPixel(x, y)) > 0) { n++; break; }
        return n;
    }
}
