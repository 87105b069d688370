/*
 * Drives the photo picker screen in Robolectric with native graphics. setUp inflates the picker
 * layout and wires RetryHandler's save and back callbacks to two counters. It gives the
 * picked-photo view a four-colour photo and a cyan backdrop, then lays the screen out. Each test
 * acts through clicks, synthetic touches or dialog taps, then reads single pixels from a fresh
 * drawing, so a colour at a known point shows where the photo, the backdrop or the saved file
 * ended up.
 */
package app.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.session.AppPrefs;
import app.session.AppState;
import app.session.SharedPrefs;
import app.ui.binding.PhotoPickerBinding;

import com.sytenia.glitter.live.wallpaper.R;

import java.io.File;
import java.time.Duration;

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

/**
 * The picker screen as its layout gives it, driven the way ImagePickerFragment sets it up: a
 * 100 x 100 photo (red, green / blue, yellow quadrants) fitted into the 200 x 400 canvas at
 * y 100..300, over a cyan "blurred" backdrop.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPickerTest {
    /**
     * The whole root is laid out at this size; the photo canvas inside it is 200 x 400, the size
     * of the saved file.
     */
    private static final int W = 200, H = 526;
    private static final int BLUR = Color.CYAN;

    private AppCompatActivity activity;
    private AppPrefs prefs;
    private View root;
    private PhotoPickerBinding b;
    /**
     * Counts of the save and back callbacks given to RetryHandler; the save test expects one save
     * and no back.
     */
    private int saved;
    private int back;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        prefs = AppPrefs.getInstance(activity);
        root = LayoutInflater.from(activity).inflate(R.layout.screen_image_picker, null);
        b = PhotoPickerBinding.bind(root);
        new RetryHandler(activity, b).handle(
                () -> { saved++; return Unit.INSTANCE; },
                () -> { back++; return Unit.INSTANCE; });
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        int[] quadrants = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int y = 0; y < 100; y++)
            for (int x = 0; x < 100; x++) photo.setPixel(x, y, quadrants[(y / 50) * 2 + x / 50]);
        Bitmap blurred = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        blurred.eraseColor(BLUR);
        b.pickedPhoto.setBlurredBack(blurred);
        b.pickedPhoto.setPhoto(photo);
        Views.layoutAndDraw(root, W, H);
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        // Sets the display orientation back to 3 after the save test sets 1, and drops the shared
        // prefs so no value carries into the next test.
        AppState.setDisplayOrientation(3);
        SharedPrefs.forget();
    }

    private int shown(int x, int y) {
        // Draws the view again on every call, so each assertion sees the state left by the last
        // touch or click.
        return Views.draw(b.pickedPhoto, 1).getPixel(x, y);
    }

    @Test
    public void dragPansThePhoto() {
        // The fit scales the photo by 2, so (110, 150) maps to photo (55, 25), in the green
        // top-right quadrant.
        assertEquals(Color.GREEN, shown(110, 150));
        Views.touch(b.pickedPhoto, MotionEvent.ACTION_DOWN, 100, 200);
        // A 40 px drag to the right moves the photo, so (110, 150) now maps to photo (35, 25), in
        // the red quadrant.
        Views.touch(b.pickedPhoto, MotionEvent.ACTION_MOVE, 140, 200);
        Views.touch(b.pickedPhoto, MotionEvent.ACTION_UP, 140, 200);
        assertEquals(Color.RED, shown(110, 150));
    }

    @Test
    public void pinchZoomsThePhoto() {
        // (50, 80) lies above the photo's band at y 100..300, so only the backdrop shows there.
        assertEquals(BLUR, shown(50, 80));
        Views.touch(b.pickedPhoto, MotionEvent.ACTION_DOWN, 80, 200);
        Views.touch2(b.pickedPhoto, MotionEvent.ACTION_POINTER_DOWN, 80, 200, 120, 200);
        // The span between the fingers grows from 40 px to 80 px about the same midpoint, x 100,
        // which doubles the zoom.
        Views.touch2(b.pickedPhoto, MotionEvent.ACTION_MOVE, 60, 200, 140, 200);
        // Zoom 2 about the centre: (50,80) shows the photo's (25,20), in the red quadrant.
        assertEquals(Color.RED, shown(50, 80));
    }

    @Test
    public void rotateTurnsThePhotoAQuarterLeft() {
        assertEquals(Color.BLUE, shown(50, 250));
        b.pickerBottom.rotatePicker.performClick();
        // The turn advances with the clock; six 100 ms steps, each followed by a draw, let it
        // finish before the pixels are read.
        for (int i = 0; i < 6; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            Views.draw(b.pickedPhoto, 1);
        }
        // A quarter turn to the left moves red from the top left to the lower left, and yellow
        // from the lower right to the top right.
        assertEquals(Color.RED, shown(50, 250));
        assertEquals(Color.YELLOW, shown(150, 150));
    }

    @Test
    public void flipMirrorsThePhoto() {
        b.pickerBottom.flipHorizontalPicker.performClick();
        // The horizontal mirror brings the top-right green to the left; the vertical mirror then
        // brings up the lower-right yellow.
        assertEquals(Color.GREEN, shown(50, 150));
        b.pickerBottom.flipVerticalPicker.performClick();
        assertEquals(Color.YELLOW, shown(50, 150));
    }

    @Test
    public void backdropChooserSetsBlurPresetOrCustomColour() {
        b.pickerBottom.backgroundPicker.performClick();
        assertEquals(View.VISIBLE, b.dialogPickerBackground.getVisibility());
        Views.layoutAndDraw(root, W, H);
        // Boxes of 28 px from x 15, every 36 px: blur, three presets, custom; y 21..49.
        Views.tap(b.dialogPickerBackground, 185, 45);
        // x 185 lies in the custom box at 159..187, x 65 in the first preset at 51..79, and x 20
        // in the blur box at 15..43; (50, 50) sits above the photo, so it shows the backdrop
        // alone.
        assertEquals(prefs.getPhotoBackColor().getValue(), shown(50, 50));
        Views.tap(b.dialogPickerBackground, 65, 45);
        assertEquals(activity.getColor(R.color.boxColor1), shown(50, 50));
        Views.tap(b.dialogPickerBackground, 20, 45);
        assertEquals(BLUR, shown(50, 50));
        // (190, 20) lies outside every box and closes the chooser.
        Views.tap(b.dialogPickerBackground, 190, 20);
        assertEquals(View.GONE, b.dialogPickerBackground.getVisibility());
    }

    @Test
    public void saveWritesTheFramedPhotoAsTheChosenOne() {
        AppState.setDisplayOrientation(1);
        b.pickerBottom.flipHorizontalPicker.performClick();
        Views.draw(b.pickedPhoto, 1);
        b.pickerTop.savePicker.performClick();
        assertEquals(1, saved);
        assertEquals(0, back);
        String chosen = prefs.getChosenPhoto().getValue();
        assertTrue(chosen, chosen.startsWith("myPics/") && chosen.endsWith(".png"));
        Bitmap file = BitmapFactory.decodeFile(new File(activity.getFilesDir(), chosen).getPath());
        // The file holds the canvas, not the whole screen: green on the left and red on the right
        // show that the flip was kept.
        assertEquals(200, file.getWidth());
        assertEquals(400, file.getHeight());
        assertEquals(Color.GREEN, file.getPixel(50, 150));
        assertEquals(Color.RED, file.getPixel(150, 150));
        assertEquals(BLUR, file.getPixel(50, 50));
        // The orientation the photo was framed in, for the editor to turn it by.
        assertEquals(1, prefs.getSavedOrientationPhoto().getValue());
    }
}
