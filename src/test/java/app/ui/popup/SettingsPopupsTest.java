/*
 * Robolectric tests that open each settings popup over a bare FrameLayout anchor, drive it with
 * taps, drags and outside touches through the Views helpers, and check both the preference each
 * popup writes and the bookkeeping it leaves in AppState. Each test relies on setUp emptying
 * AppState.popupWindows and resetting the three flag arrays to false, since later assertions
 * compare against exactly those states. shownContent is the shared entry point after a popup is
 * shown: it insists on one registered, showing popup and lays it out at the popup's own size so
 * tap coordinates can be taken from the content width. tearDown calls SharedPrefs.forget after
 * every test.
 */
package app.ui.popup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;

import app.session.AppPrefs;
import app.session.SharedPrefs;
import app.session.AppState;

import com.sytenia.glitter.live.wallpaper.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import valsaVio.customs.SpaceBarView;
import valsaVio.customs.Views;

/** The popups that the preview's settings buttons open over the wallpaper card. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPopupsTest {
    private AppCompatActivity activity;
    private View anchor;
    private AppPrefs prefs;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        anchor = new FrameLayout(activity);
        activity.setContentView(anchor);
        // Runs whatever the activity setup posted to the main looper, so the anchor is attached
        // before any popup is shown against it.
        shadowOf(Looper.getMainLooper()).idle();
        prefs = AppPrefs.getInstance(activity);
        AppState.popupWindows.clear();
        // Filling the returned arrays in place only resets state because the getters hand back the
        // live arrays, the same ones the tests later assert on.
        Arrays.fill(AppState.getPendingFlags(), false);
        Arrays.fill(AppState.getStickerFlags(), false);
        Arrays.fill(AppState.getSelectedItems(), false);
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        SharedPrefs.forget();
    }

    /** Lays out the content of the popup just opened, at the popup's size. */
    private View shownContent() {
        List<PopupWindow> popups = AppState.popupWindows;
        // Exactly one entry: a popup left over from an earlier show would fail here rather than be
        // silently reused.
        assertEquals(1, popups.size());
        PopupWindow popup = popups.get(0);
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        Views.layoutAndDraw(content, popup.getWidth(), popup.getHeight());
        return content;
    }

    @Test
    public void soundPopupTogglesSoundAndItsExitClosesIt() {
        // Starts from false so that one tap on the switch must produce true.
        prefs.getSound().setValue(false);
        new CheckBoxPopup().show(activity, anchor);
        View content = shownContent();
        int w = content.getWidth();
        PopupWindow popup = AppState.popupWindows.get(0);

        // The switch sits at the right end of the row, left of the 48 px exit button
        Views.tap(content, w - 90, 37);
        assertTrue(prefs.getSound().getValue());
        // One toggle sets both entries of the pending flags.
        assertArrayEquals(new boolean[]{true, true}, AppState.getPendingFlags());

        // At 48 px wide, the exit button's centre is 24 px from the right edge.
        Views.tap(content, w - 24, 37);
        // Twenty frames let the exit animation run out; the popup closes and unregisters only
        // after that.
        Views.draw(content, 20);
        assertFalse(popup.isShowing());
        assertTrue(AppState.popupWindows.isEmpty());
    }

    @Test
    public void sliderPopupStoresTheWallpapersOwnSetting() {
        // Both the indexed value for id 1005 and the wallpaper's own value start at 1.0, so the
        // drag below must move only the first.
        prefs.getGlitterPulsation().setValue(1.0f, 1005);
        prefs.getGlitterPulsationMyWall().setValue(1.0f);
        new SpaceBarPopup().show(activity, R.string.glitterPulsation, 1005, anchor);
        View content = shownContent();
        SpaceBarView slider = content.findViewById(R.id.sideScrollbar);
        assertEquals(List.of("Glitter pulsation", "(speed of the sparkle)"), slider.getText());

        // Dragged past the track's right end: the maximum
        Views.touch(content, MotionEvent.ACTION_DOWN, 40, 60);
        Views.touch(content, MotionEvent.ACTION_MOVE, content.getWidth() - 50, 60);
        Views.touch(content, MotionEvent.ACTION_UP, content.getWidth() - 50, 60);
        // A drag past the end of the track clamps to 1.3, while the separate wallpaper value stays
        // at 1.0.
        assertEquals(1.3f, prefs.getGlitterPulsation().getValue(1005), 1e-4f);
        assertEquals(1.0f, prefs.getGlitterPulsationMyWall().getValue(), 1e-4f);
        assertArrayEquals(new boolean[]{true, true}, AppState.getStickerFlags());
    }

    @Test
    public void movingBackgroundPopupTogglesParallaxThenClosesItself() {
        prefs.getBackParallax().setValue(true);
        new PopupAnchor().showPopup(activity, anchor, false);
        View content = shownContent();
        PopupWindow popup = AppState.popupWindows.get(0);

        Views.tap(content, content.getWidth() - 90, 37);
        assertFalse(prefs.getBackParallax().getValue());
        assertArrayEquals(new boolean[]{true, true}, AppState.getSelectedItems());
        // Still open right after the toggle; it closes on its own only once 600 ms of looper time
        // have passed.
        assertTrue(popup.isShowing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(popup.isShowing());
        assertTrue(AppState.popupWindows.isEmpty());
    }

    @Test
    public void aTouchOutsideDuringTheExitRippleClosesThePopupOnce() {
        // setUp runs once for both iterations, so the second popup passes shownContent's one-popup
        // check only if the first removed itself from AppState.popupWindows.
        for (Runnable show : List.<Runnable>of(
                () -> new SpaceBarPopup().show(activity, R.string.glitterSize, 1005, anchor),
                () -> new CheckBoxPopup().show(activity, anchor))) {
            show.run();
            View content = shownContent();
            PopupWindow popup = AppState.popupWindows.get(0);

            Views.tap(content, content.getWidth() - 24, 37);
            // ACTION_OUTSIDE sent to the root view while the exit ripple is still playing must
            // close the popup at once; drawing the ripple out afterwards must not leave an entry
            // in the list.
            content.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0f, 0f, 0));
            assertFalse(popup.isShowing());
            Views.draw(content, 20);
            assertTrue(AppState.popupWindows.isEmpty());
        }
    }
}
