/*
 * Robolectric tests for CheckBoxView, built from an attribute set, bound to the sound preference
 * and given a listener that counts calls. They check three things. A tap on the switch track flips
 * the view, stores the value and fires the listener. Taps are ignored while the knob slides,
 * outside the track, or while the box is blocked. refreshState only reads an indexed preference
 * and does not write it.
 */
package valsaVio.customs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.AttributeSet;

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
public class CheckBoxViewTest {
    private Activity activity;
    private AppPrefs prefs;
    private CheckBoxView box;
    /**
     * Incremented by the listener, so it counts how many toggles actually went through.
     */
    private int toggles;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        prefs = AppPrefs.getInstance(activity);
        // Sound starts false, so a checked box or a true value can only come from a tap.
        prefs.getSound().setValue(false);
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.text1, "Sound")
                .addAttribute(R.attr.shadowPath, "drawables/knob_shadow.png")
                .addAttribute(R.attr.textMarginLeft, "20px")
                .build();
        box = new CheckBoxView(activity, attrs);
        box.setMemB(prefs.getSound());
        box.setListener(() -> toggles++);
        // 500 x 100 with a 20 px margin: the switch track spans x 410..480
        Views.layoutAndDraw(box, 500, 100);
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        SharedPrefs.forget();
    }

    @Test
    public void tapTogglesAndStoresTheSettingOncePerSlide() {
        Views.tap(box, 450, 50);
        assertTrue(box.getChecked());
        assertTrue(prefs.getSound().getValue());
        assertEquals(1, toggles);

        // While the knob slides, a tap is ignored
        Views.tap(box, 450, 50);
        assertTrue(prefs.getSound().getValue());

        // Forty frames let the knob finish sliding; after that the next tap toggles again, so the
        // listener count reaches 2.
        Views.draw(box, 40);
        Views.tap(box, 450, 50);
        assertFalse(box.getChecked());
        assertFalse(prefs.getSound().getValue());
        assertEquals(2, toggles);
    }

    @Test
    public void blockedOrMissedTapsChangeNothing() {
        // x 100 lies outside the 410..480 track, so this tap must change nothing even before
        // blocking.
        Views.tap(box, 100, 50);
        box.setBlockState(true);
        Views.tap(box, 450, 50);
        assertFalse(box.getChecked());
        assertFalse(prefs.getSound().getValue());
        assertEquals(0, toggles);
    }

    @Test
    public void refreshShowsAnIndexedSettingWithoutChangingIt() {
        AppPrefs.IndexedBoolPref pref = prefs.new IndexedBoolPref("switchOf", false);
        pref.setValue(true, 7);
        // With the plain preference cleared, id 7 picks the slot of the indexed preference that
        // the box reads.
        box.setMemB(null);
        box.setMyId(7);
        box.setMemMB(pref);

        box.refreshState();
        // Two frames let the refreshed state reach the view before getChecked is asserted.
        Views.draw(box, 2);
        assertTrue(pref.getValue(7));
        assertTrue(box.getChecked());
    }
}
