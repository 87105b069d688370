/*
 * Taps a SpaceBarPickerPhotoBackground laid out at 1000 x 200 and checks the value getChoseColor
 * gives for each swatch. Each swatch tap must call onSelect, and a tap near the top right must
 * call close without changing the choice.
 */
package valsaVio.customs;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;

import com.sytenia.glitter.live.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpaceBarPickerPhotoBackgroundTest {
    private int selections;
    private int closes;

    @Test
    public void tappedSwatchGivesItsBackgroundAndTheCornerCloses() {
        // Built with a null attribute set, so the view runs on its own defaults.
        SpaceBarPickerPhotoBackground picker = new SpaceBarPickerPhotoBackground(
                Robolectric.buildActivity(AppCompatActivity.class).setup().get(), null);
        picker.setListener(new SpaceBarPickerPhotoBackground.PickerListener() {
            @Override public void close() { closes++; }
            @Override public void onSelect() { selections++; }
        });
        // 1000 x 200: boxes 80 px wide from x 15 (the 15 dp margin at density 1), 180 px apart
        Views.layoutAndDraw(picker, 1000, 200);

        // Box n spans 15 + 180n to 95 + 180n: x 415 falls in box 2 (375..455), x 55 in box 0 and x
        // 775 in box 4 (735..815).
        Views.tap(picker, 415, 100);
        assertEquals(R.color.boxColor2, picker.getChoseColor());
        Views.tap(picker, 55, 100);
        assertEquals(-10, picker.getChoseColor());
        Views.tap(picker, 775, 100);
        assertEquals(-20, picker.getChoseColor());
        assertEquals(3, selections);

        Views.tap(picker, 950, 40);
        assertEquals(1, closes);
        // The close tap leaves the last swatch's value in place.
        assertEquals(-20, picker.getChoseColor());
    }
}
