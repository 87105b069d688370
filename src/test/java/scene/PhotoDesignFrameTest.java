/*
 * Checks what the photo preview's scene draws for a saved photo design, with and without a painted
 * mask. setUp writes a blue 54x96 PNG as the chosen photo, and a test may then write the editor's
 * point file with paintedAt. frame() then builds a mode-2 World, loads its atlas, runs one frame
 * through GlStandIn and returns the recorded quads. Loader and effect failures collect in errors,
 * which each test expects empty, and tearDown disposes the world and loader and drops the shared
 * preferences.
 */
package scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.badlogic.gdx.ApplicationAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.glitter.io.AtlasLoader;
import app.session.AppPrefs;
import app.session.SharedPrefs;
import gdxstub.GlStandIn;
import kotlin.Unit;

/** A saved photo design drawn by the photo preview's scene (mode 2): the photo, with glitter where its mask was painted. */
@RunWith(RobolectricTestRunner.class)
public class PhotoDesignFrameTest {
    private Context context;
    private AppPrefs prefs;
    private World world;
    private AtlasLoader loader;
    /**
     * Filled by the loader's and the world's failure callbacks, with "loader" or "effects".
     */
    private final List<String> errors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        WallpaperPackage.device(context);
        prefs = AppPrefs.getInstance(context);
        // Must come before getChosenPhoto below, which names the file the photo is written to.
        prefs.setNewChosenPhoto();
        Bitmap photo = Bitmap.createBitmap(54, 96, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File file = new File(context.getFilesDir(), prefs.getChosenPhoto().getValue());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        if (world != null) world.dispose();
        if (loader != null) loader.dispose();
        SharedPrefs.forget();
    }

    /** The point file the editor saves: a count, then x and y of each painted pixel over 65535. */
    private void paintedAt(float x, float y) throws Exception {
        // Written big-endian by DataOutputStream to the bin map path of the chosen photo. For x
        // 0.25 and y 0.5 the shorts are 16383 and 32767, since the products 16383.75 and 32767.5
        // are cut toward zero.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(context.getFilesDir(), prefs.getBinMapPath(prefs.getChosenPhoto().getValue()))))) {
            out.writeInt(1);
            out.writeShort((int) (x * 65535));
            out.writeShort((int) (y * 65535));
        }
    }

    private List<float[]> frame() throws Exception {
        world = new World(context, 2);
        // Id 0 and no package file, unlike the downloaded-package tests, so what is drawn rests on
        // the photo and point file written above.
        world.loadPicture(0, null, 2, WallpaperPackage.WIDTH, WallpaperPackage.HEIGHT);
        loader = new AtlasLoader(context, world.getEnsemble(), 2, false, () -> { errors.add("loader"); return Unit.INSTANCE; });
        assertTrue(WallpaperPackage.finish(loader));
        world.setLoader(loader, WallpaperPackage.WIDTH, WallpaperPackage.HEIGHT, () -> Unit.INSTANCE, () -> { errors.add("effects"); return Unit.INSTANCE; });
        // A one-slot array, so the anonymous listener can hand back the batch it makes in create.
        WallpaperPackage.RecordingBatch[] batch = new WallpaperPackage.RecordingBatch[1];
        GlStandIn.run(new ApplicationAdapter() {
            @Override public void create() { batch[0] = new WallpaperPackage.RecordingBatch(); }
            @Override public void render() {
                // Cleared on each frame, so only the last frame's quads are returned.
                batch[0].quads.clear();
                batch[0].begin();
                world.render(batch[0], 1 / 60f);
                batch[0].end();
            }
        }, 1);
        return batch[0].quads;
    }

    private static float centreX(float[] quad) {
        // SpriteBatch uses five floats per vertex, so offsets 0 and 10 are the x of the first and
        // third vertex, opposite corners of an unrotated quad.
        return (quad[0] + quad[10]) / 2;
    }

    @Test
    public void thePaintedMaskPlacesTheGlitterOnThePhoto() throws Exception {
        paintedAt(0.25f, 0.5f);
        List<float[]> quads = frame();
        assertEquals(List.of(), errors);
        // The photo, then 60 + 30 lights (myw/gradient), all on the one painted point: a quarter
        // across the layer, which is 5% wider than the screen with the moving background on.
        assertEquals(1 + 90, quads.size());
        assertEquals(WallpaperPackage.WIDTH / 2f, centreX(quads.get(0)), 1f);
        // Each light lands at (0.25 × 1.05 − 0.025) × 1080 = 0.2375 × 1080 = 256.5 px, give or
        // take 1 px. The 0.025 is half of the extra 0.05 width.
        for (float[] light : quads.subList(1, quads.size()))
            assertEquals((0.25f * 1.05f - 0.025f) * WallpaperPackage.WIDTH, centreX(light), 1f);
    }

    @Test
    public void anUnpaintedDesignSpreadsTheGlitterOverThePhoto() throws Exception {
        List<float[]> quads = frame();
        assertEquals(List.of(), errors);
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (float[] light : quads.subList(1, quads.size())) {
            min = Math.min(min, centreX(light));
            max = Math.max(max, centreX(light));
        }
        assertEquals(1 + 90, quads.size());
        // With no point file, the lights' centres must span more than half the screen, over 540
        // px.
        assertTrue(max - min > WallpaperPackage.WIDTH / 2f);
    }
}
