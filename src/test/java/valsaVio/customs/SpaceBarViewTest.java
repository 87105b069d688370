/*
 * Binds a SpaceBarView to the glitter-size setting with setQF. A drag below the label must write
 * the pointed value, mapped linearly from the track onto 0.4..1.55 and clamped at the ends, with
 * one slide callback per drag. A touch on the label row must change nothing. setUp stores 0.7
 * first, so a missed touch shows as the value staying put.
 */
package valsaVio.customs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import app.session.AppPrefs;
import app.session.SharedPrefs;

import com.sytenia.glitter.live.wallpaper.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpaceBarViewTest {
    private AppPrefs prefs;
    private SpaceBarView bar;
    private int slides;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        prefs = AppPrefs.getInstance(activity);
        prefs.getGlitterSizeMyWall().setValue(0.7f);
        bar = new SpaceBarView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.text1, "Glitter size")
                .addAttribute(R.attr.shadowPath, "drawables/knob_shadow.png")
                .addAttribute(R.attr.textMarginLeft, "20px")
                .build());
        bar.setQF(prefs.getGlitterSizeMyWall());
        bar.setOnSlideListener(() -> slides++);
        // 300 x 100 with a 20 px margin: the track spans x 20..260, drags start below y 35
        Views.layoutAndDraw(bar, 300, 100);
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        SharedPrefs.forget();
    }

    @Test
    public void dragStoresThePointedValueInTheSettingsRange() {
        // y 70 is below 35, so the drag starts here.
        Views.touch(bar, MotionEvent.ACTION_DOWN, 80, 70);
        Views.touch(bar, MotionEvent.ACTION_MOVE, 200, 70);
        // Once the drag has begun, the finger may leave that band: y 20 still counts, and x 290 is
        // past the track end.
        Views.touch(bar, MotionEvent.ACTION_MOVE, 290, 20);
        Views.touch(bar, MotionEvent.ACTION_UP, 290, 20);
        // Clamped to the track's end: the maximum, 1.55
        assertEquals(1.55f, prefs.getGlitterSizeMyWall().getValue(), 1e-4f);
        // One callback for the whole down, move and up sequence.
        assertEquals(1, slides);

        Views.touch(bar, MotionEvent.ACTION_DOWN, 200, 70);
        // A down and up with no move still sets the value: 200 - 20 = 180 px into the track, and
        // 180 / 240 = 0.75.
        Views.touch(bar, MotionEvent.ACTION_UP, 200, 70);
        // 180 of 240 px: 0.4 + 0.75 * (1.55 - 0.4)
        assertEquals(1.2625f, prefs.getGlitterSizeMyWall().getValue(), 1e-4f);
        assertEquals(2, slides);
    }

    @Test
    public void tapOnTheLabelKeepsTheStoredValue() {
        // y 10 is above 35, in the label row, so no drag starts.
        Views.tap(bar, 200, 10);
        assertEquals(0.7f, prefs.getGlitterSizeMyWall().getValue(), 1e-4f);
    }
}
