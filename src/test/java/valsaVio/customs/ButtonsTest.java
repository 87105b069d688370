/*
 * Checks that three custom views split a click in two. A tap raises the start callback at once,
 * but the end or back callback only comes once enough frames have been drawn for the ripple to run
 * out. Each test lays the view out with Views, taps inside or outside its hit area, and draws
 * frames in between, logging callbacks in calls.
 */
package valsaVio.customs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.sytenia.glitter.live.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tap-then-ripple buttons: a tap starts the click, the ripple's end finishes it. */
@RunWith(RobolectricTestRunner.class)
public class ButtonsTest {
    private Activity activity;
    /**
     * Holds the callback names in order; JUnit builds a new instance for each test method, so the
     * log starts empty every time.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void genericViewReportsTheTapThenItsStateOnceTheRippleEnds() {
        GenericView button = new GenericView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.text1, "Unlock")
                .addAttribute(R.attr.myRadius, "0.5")
                .build());
        button.setListener(new GenericView.ClickListener() {
            @Override public void onClickStarted() { calls.add("started"); }
            @Override public void onClickEnded(boolean shownActive) { calls.add("ended " + shownActive); }
        });
        // The view needs a size before it is tapped; the point 150, 45 is near the middle of this
        // 300 x 100 box.
        Views.layoutAndDraw(button, 300, 100);

        Views.tap(button, 150, 45);
        assertEquals(List.of("started"), calls);
        // The state is set before the ripple frames are drawn, so onClickEnded reports true.
        button.setStateOn(true);
        Views.draw(button, 20);
        // Twenty frames are enough for the ripple to end and deliver onClickEnded.
        assertEquals(List.of("started", "ended true"), calls);
        assertTrue(button.getActive());

        // An active button takes no more taps
        Views.tap(button, 150, 45);
        // Still two entries: the third tap logs neither a start nor an end.
        assertEquals(2, calls.size());
    }

    @Test
    public void simpleTextButtonCountsOnlyATapThatEndsOnIt() {
        SimpleTextButton button = new SimpleTextButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.text, "Retry")
                .build());
        button.setListener(new SimpleTextButton.ClickListener() {
            // This listener starts the ripple itself from onClickStarted; the end callback follows
            // only after the frames drawn below.
            @Override public void onClickStarted() { calls.add("started"); button.startRipple(); }
            @Override public void onClickEnded() { calls.add("ended"); }
        });
        Views.layoutAndDraw(button, 200, 60);

        Views.touch(button, android.view.MotionEvent.ACTION_DOWN, 100, 30);
        // The finger goes down at x 100 but lifts at x 260, past the 200 px width, so no callback
        // is logged.
        Views.touch(button, android.view.MotionEvent.ACTION_UP, 260, 30);
        assertTrue(calls.isEmpty());
        Views.tap(button, 100, 30);
        Views.draw(button, 20);
        assertEquals(List.of("started", "ended"), calls);
    }

    @Test
    public void toolbarBackArrowClicksAfterItsRipple() {
        SmallToolbarView toolbar = new SmallToolbarView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.text, "Settings")
                .addAttribute(R.attr.leftMargin, "10px")
                .build());
        toolbar.setBackListener(() -> calls.add("back"));
        // 400 x 100: the arrow is 50 px at x 10..60
        Views.layoutAndDraw(toolbar, 400, 100);

        Views.tap(toolbar, 300, 50);
        // x 300 misses the arrow, while x 35 is inside its 10..60 span; even so, back is logged
        // only after the drawn frames.
        Views.tap(toolbar, 35, 50);
        assertTrue(calls.isEmpty());
        Views.draw(toolbar, 20);
        assertEquals(List.of("back"), calls);
    }
}
