/*
 * Checks two downloads. A package built by WallpaperPackage.zip must unpack into a DataEnsemble
 * with the instructions, mask tables and atlas it holds. A file that is not a zip must give no
 * ensemble. The atlas comes from an AtlasLoader polled by WallpaperPackage.finish, whose failure
 * callback sets failed.
 */
package scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.sytenia.glitter.live.wallpaper.decoders.InstructionsPojo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.glitter.io.AtlasLoader;
import kotlin.Unit;
import valsaVio.decoders.DataEnsemble;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDecodingTest {
    private Context context;
    /**
     * Set only by the loader's failure callback.
     */
    private boolean failed;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        WallpaperPackage.device(context);
    }

    @Test
    public void downloadedPackageGivesInstructionsAtlasAndMask() throws Exception {
        World world = new World(context, 3);
        world.loadPicture(WallpaperPackage.ID, WallpaperPackage.zip(context.getCacheDir()), 3, WallpaperPackage.WIDTH, WallpaperPackage.HEIGHT);

        DataEnsemble ensemble = world.getEnsemble();
        assertEquals(WallpaperPackage.ID, ensemble.getId());
        List<String> names = new ArrayList<>();
        for (InstructionsPojo.GlitterLayer layer : ensemble.getInstructions().getGlitterLayers()) names.add(layer.getLayerName());
        // Same order as glitterLayers in WallpaperPackage.INSTRUCTIONS.
        assertEquals(List.of("Glitter1", "Rectangle", "BackLights"), names);
        InstructionsPojo.GlitterLayer masked = ensemble.getInstructions().getGlitterLayers().get(0);
        // The first layer's second point in mask.bin holds the shorts 65535 and 32768, each taken
        // over 65535. With zero tolerance, 65535 must come back as exactly 1, so the stored -1 bit
        // pattern has to be read unsigned.
        assertArrayEquals(new float[]{1f, 32768 / 65535f}, masked.getPixelPositions()[1], 0f);
        assertArrayEquals(new int[]{1, 0}, masked.getAliases());

        AtlasLoader loader = new AtlasLoader(context, ensemble, 3, false, () -> { failed = true; return Unit.INSTANCE; });
        assertTrue(WallpaperPackage.finish(loader));
        assertFalse(failed);
        TextureAtlas atlas = loader.getAtlas();
        // Two regions named light, with indexes 0 and 1 in the atlas text.
        assertEquals(2, atlas.findRegions("light").size);
        assertNotNull(atlas.findRegion("backLight"));
        assertNotNull(atlas.findRegion("Layer0"));
        // The mask is read once; the loader removes it from the unpacked files.
        assertFalse(new File(context.getFilesDir(), "lw/mfiles/mask.bin").exists());
        // isAtlasLost turns true once the loader passed to it has been disposed.
        assertFalse(world.isAtlasLost(loader));
        loader.dispose();
        assertTrue(world.isAtlasLost(loader));
    }

    @Test
    public void downloadThatIsNotAPackageGivesNoEnsemble() throws Exception {
        File file = new File(context.getCacheDir(), "broken");
        // An HTML error page where the zip should be.
        try (FileOutputStream out = new FileOutputStream(file)) { out.write("<html>not found</html>".getBytes()); }
        World world = new World(context, 1);
        world.loadPicture(WallpaperPackage.ID, file, 1, WallpaperPackage.WIDTH, WallpaperPackage.HEIGHT);
        assertNull(world.getEnsemble());
    }
}
