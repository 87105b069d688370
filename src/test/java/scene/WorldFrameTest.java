/*
 * Drives the preview's World frame by frame through GlStandIn on the downloaded test package. It
 * checks how many quads each frame draws, and that they change with time, with gyroscope tilt and
 * with the glitter density setting. Frames renders and then updates the world on each frame,
 * keeping a copy of each frame's quads.
 */
package scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.badlogic.gdx.ApplicationAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.glitter.io.AtlasLoader;
import app.glitter.io.TiltSensor;
import app.session.AppPrefs;
import app.session.AppState;
import gdxstub.GlStandIn;
import kotlin.Unit;

/** The preview's frame code, driven as the GL thread drives it. */
@RunWith(RobolectricTestRunner.class)
public class WorldFrameTest {
    private Context context;
    private World world;
    private AtlasLoader loader;
    private final Frames frames = new Frames();

    /** Draws the world the way the launchers do on each frame, keeping the quads of every frame. */
    private final class Frames extends ApplicationAdapter {
        WallpaperPackage.RecordingBatch batch;
        /**
         * One copy per frame, since the batch's own list is cleared at the next render.
         */
        final List<List<float[]>> drawn = new ArrayList<>();

        @Override public void create() { batch = new WallpaperPackage.RecordingBatch(); }

        @Override public void render() {
            batch.quads.clear();
            batch.begin();
            world.render(batch, 1 / 60f);
            batch.end();
            world.update();
            drawn.add(new ArrayList<>(batch.quads));
        }

        List<float[]> last() { return drawn.get(drawn.size() - 1); }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        WallpaperPackage.device(context);
        ((AppPrefs) AppPrefs.Companion.getInstance(context)).getGlitterDensity().setValue(1f, WallpaperPackage.ID);
        // Density 1, set above, keeps the layer counts of the instructions, 10 and 4 lights. The
        // still reading is sent before the World is made.
        tilt(0f);
        world = new World(context, 3);
        world.loadPicture(WallpaperPackage.ID, WallpaperPackage.zip(context.getCacheDir()), 3, WallpaperPackage.WIDTH, WallpaperPackage.HEIGHT);
        loader = new AtlasLoader(context, world.getEnsemble(), 3, false, () -> Unit.INSTANCE);
        assertTrue(WallpaperPackage.finish(loader));
        // An effects failure ends the test at once by throwing from the callback.
        world.setLoader(loader, WallpaperPackage.WIDTH, WallpaperPackage.HEIGHT, () -> Unit.INSTANCE, () -> { throw new AssertionError("effects failed"); });
    }

    @After
    public void tearDown() {
        world.dispose();
        loader.dispose();
    }

    private void tilt(float rate) {
        Sensor gyroscope = ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // The rate goes in the second of three gyroscope values. It is handed straight to the
        // TiltSensor singleton's listener rather than delivered by the SensorManager.
        TiltSensor.Companion.getInstance(context).onSensorChanged(SensorEventBuilder.newBuilder(gyroscope, new float[]{0f, rate, 0f}).build());
    }

    @Test
    public void framesDrawTheLayersAndMoveWithTimeAndTilt() {
        int before = GlStandIn.drawCalls;
        GlStandIn.run(frames, 2);
        // Background, 10 pixel-map lights, 4 rectangle lights, 1 back light.
        assertEquals(16, frames.last().size());
        // drawCalls is a static counter, so the test compares it with the count taken before the
        // run.
        assertTrue(GlStandIn.drawCalls > before);
        assertFalse("the lights twinkle from frame to frame", sameQuads(frames.drawn.get(0), frames.drawn.get(1)));

        float backgroundX = frames.last().get(0)[0];
        tilt(2f);
        // Called directly, outside GlStandIn.run, on the batch made in the earlier run's create.
        frames.render();
        assertTrue("the background follows the tilt", frames.last().get(0)[0] < backgroundX);
        frames.render();
        // More than 3 px past the first reading, so the shift keeps growing over frames.
        assertTrue("and keeps following it on later frames", frames.last().get(0)[0] < backgroundX - 3);
    }

    @Test
    public void densityChangeReachesTheDrawing() {
        GlStandIn.run(frames, 1);
        assertEquals(16, frames.last().size());
        // What the glitter settings slider does.
        ((AppPrefs) AppPrefs.Companion.getInstance(context)).getGlitterDensity().setValue(1.5f, WallpaperPackage.ID);
        // Every sticker flag is set, so the test can see which one the frame clears.
        Arrays.fill(AppState.getStickerFlags(), true);
        frames.render();
        // Density 1.5 gives 10 × 1.5 = 15 and 4 × 1.5 = 6 lights, while the background and the
        // single back light stay one quad each.
        assertEquals(1 + 15 + 6 + 1, frames.last().size());
        assertFalse(AppState.getStickerFlags()[1]);
    }

    private static boolean sameQuads(List<float[]> a, List<float[]> b) {
        // Starts at 1, so the background at index 0 is left out, and only as many quads as a holds
        // are compared.
        for (int i = 1; i < a.size(); i++) if (!Arrays.equals(a.get(i), b.get(i))) return false;
        return true;
    }
}
