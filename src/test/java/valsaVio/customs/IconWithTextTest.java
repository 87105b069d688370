/*
 * Renders an IconWithText set up with a background but no icon, using real pixel output. It checks
 * that the background colour shows at the left edge. It then checks that changing the text changes
 * what is drawn.
 */
package valsaVio.customs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
public class IconWithTextTest {

    @Test
    public void aLabelWithoutIconDrawsItsBackgroundAndANewText() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        IconWithText label = new IconWithText(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.text, "Like")
                .addAttribute(R.attr.withBack, "true")
                .addAttribute(R.attr.withIcon, "false")
                .build());

        Bitmap first = Views.layoutAndDraw(label, 300, 100);
        // With no icon, point (10, 50) shows only the passiveButtons background colour.
        assertEquals(ContextCompat.getColor(activity, R.color.passiveButtons), first.getPixel(10, 50));

        label.setText("Dislike");
        // A one-frame redraw after setText must differ from the first bitmap, proving that the new
        // text is painted.
        assertFalse(first.sameAs(Views.draw(label, 1)));
    }
}
