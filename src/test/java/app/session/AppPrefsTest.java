/*
 * Checks that AppPrefs keeps per-wallpaper settings in its preference storage, and that it derives
 * the mask file paths from the chosen photo's path. A second AppPrefs built on the same context
 * shows that the values come from storage and not from the object.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void perWallpaperGlitterSizeIsKeptAcrossInstancesAndResets() {
        AppPrefs prefs = new AppPrefs(context, null);
        prefs.getGlitterSize().setValue(1.3f, 1005);

        AppPrefs later = new AppPrefs(context, null);
        assertEquals(1.3f, later.getGlitterSize().getValue(1005), 0f);
        // An id with no stored value falls back to the default of 1.0.
        assertEquals(1.0f, later.getGlitterSize().getValue(1006), 0f);

        // reset returns true when it removes a stored value and false when there was nothing to
        // remove. The first instance then reads the default too, because both instances share one
        // store.
        assertTrue(later.getGlitterSize().reset(1005));
        assertEquals(1.0f, prefs.getGlitterSize().getValue(1005), 0f);
        assertFalse(later.getGlitterSize().reset(1005));
    }

    @Test
    public void maskFilesSitBesideTheChosenPhoto() {
        AppPrefs prefs = new AppPrefs(context, null);
        // The photo's name becomes the mask's name, with a prefix and a fixed extension, in the
        // same folder.
        assertEquals("myPics/binMap_123.bin", prefs.getBinMapPath("myPics/123.png"));
        assertEquals("myPics/pngMap_123.png", prefs.getPngMapPath("myPics/123.png"));
    }
}
