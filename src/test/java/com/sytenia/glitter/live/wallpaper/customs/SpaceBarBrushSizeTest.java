/*
 * Tests the brush-size slider on a 1000 by 200 layout. The slider maps a drag along its track into
 * the range 0.2 to 1.0, stores the result in the mask brush size preference, and calls
 * onValueChanged. A touch on the close icon calls close and stores nothing. The listener counters
 * show how many times each callback fired.
 */
package com.sytenia.glitter.live.wallpaper.customs;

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

import valsaVio.customs.Views;

@RunWith(RobolectricTestRunner.class)
public class SpaceBarBrushSizeTest {
    private AppPrefs prefs;
    private SpaceBarBrushSize brush;
    private int changes;
    private int closes;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        prefs = AppPrefs.getInstance(activity);
        // The stored value starts at 0.4, so the close test can show it is left unchanged.
        prefs.getMaskBrushSize().setValue(0.4f);
        brush = new SpaceBarBrushSize(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.marginLeft, "20px")
                .addAttribute(R.attr.shadowPath, "drawables/knob_shadow.png")
                .build());
        brush.mapMinMax(new float[]{0.2f, 1.0f});
        // The bar writes its mapped value into the preference passed to setQF.
        brush.setQF(prefs.getMaskBrushSize());
        brush.setListener(new SpaceBarBrushSize.BrushListener() {
            @Override public void close() { closes++; }
            @Override public void onValueChanged() { changes++; }
        });
        // 1000 x 200 with a 20 px margin: the track spans x 20..580, the close icon the right 12%
        Views.layoutAndDraw(brush, 1000, 200);
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        SharedPrefs.forget();
    }

    @Test
    public void dragStoresTheRadiusMappedIntoItsRange() {
        Views.touch(brush, MotionEvent.ACTION_DOWN, 100, 150);
        // The move leaves the bar's height at y 20 and is still tracked: only x decides the value
        // once the drag has begun.
        Views.touch(brush, MotionEvent.ACTION_MOVE, 300, 20);
        Views.touch(brush, MotionEvent.ACTION_UP, 300, 20);
        // 280 of 560 px: 0.2 + 0.5 * 0.8
        assertEquals(0.6f, prefs.getMaskBrushSize().getValue(), 1e-4f);
        // One drag gives a single change callback, not one for every touch event.
        assertEquals(1, changes);
        assertEquals(0, closes);
    }

    @Test
    public void tapOnTheCrossClosesWithoutStoring() {
        // x 950 lies within the right 12% of 1000 px (880 to 1000), so the down touch alone closes
        // the bar.
        Views.touch(brush, MotionEvent.ACTION_DOWN, 950, 60);
        assertEquals(1, closes);
        assertEquals(0.4f, prefs.getMaskBrushSize().getValue(), 1e-4f);
    }
}
