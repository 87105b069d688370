/*
 * Renders a CircularBarWithPercent in native graphics mode and reads single pixels to check its
 * drawing. The ring, in the bar colour, grows by a fixed step with each drawn frame. The centre
 * and the corners show the outer field colour because withBackground is on.
 */
package valsaVio.customs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.sytenia.glitter.live.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircularBarWithPercentTest {

    @Test
    public void ringGrowsFrameByFrameInItsBarColourOverItsField() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CircularBarWithPercent bar = new CircularBarWithPercent(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.barColor, "@color/brightButtons")
                .addAttribute(R.attr.barWidth, "0.1")
                .addAttribute(R.attr.outerFieldColor, "@color/dialogsBack")
                .addAttribute(R.attr.withBackground, "true")
                .build());
        int barColor = ContextCompat.getColor(activity, R.color.brightButtons);
        int field = ContextCompat.getColor(activity, R.color.dialogsBack);

        // 200 x 200: the ring is 10 px wide inside the edge; frame 1 draws the arc 2..5 degrees
        Bitmap frame = Views.layoutAndDraw(bar, 200, 200);
        // (194, 105) is 94 px right of the centre and 5 px below it, about 3 degrees clockwise
        // from the right-hand side and 6 px in from the edge, so it lies on the first frame's arc.
        assertEquals(barColor, frame.getPixel(194, 105));
        // Straight below the centre is 90 degrees, which one frame has not yet reached.
        assertNotEquals(barColor, frame.getPixel(100, 195));
        assertEquals(field, frame.getPixel(100, 100));
        assertEquals(field, frame.getPixel(3, 3));

        // 3 degrees a frame: by frame 120 the ring is closed
        frame = Views.draw(bar, 119);
        assertEquals(barColor, frame.getPixel(100, 195));
        // (5, 100) sits at 180 degrees, on the left side of the ring.
        assertEquals(barColor, frame.getPixel(5, 100));
    }
}
