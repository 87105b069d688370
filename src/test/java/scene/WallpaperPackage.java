/*
 * Builds the fixtures the scene tests share. zip writes a package file with the instructions JSON,
 * an atlas text, its single 8x8 KTX page and the mask tables. device gives the Robolectric device
 * a gyroscope and installs GlStandIn at 1080x1920. finish polls an AtlasLoader while idling the
 * main looper, and RecordingBatch keeps every quad drawn. The names and counts here are the ones
 * the tests assert.
 */
package scene;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.glitter.io.AtlasLoader;
import gdxstub.GlStandIn;

/** Test helper: a small wallpaper package like the server's, a device with a gyroscope, a batch that records quads. */
final class WallpaperPackage {
    static final int ID = 1005;
    static final int WIDTH = 1080, HEIGHT = 1920;

    /**
     * BackLights has a two-number position and no lightsNr. WorldFrameTest counts it as one quad,
     * beside the 10 Glitter1 lights and the 4 Rectangle lights.
     */
    static final String INSTRUCTIONS = "{\"id\":" + ID + ",\"name\":\"test\",\"layersOrder\":[\"Glitter1\",\"Rectangle\",\"BackLights\"],"
            + "\"glitterLayers\":["
            + "{\"layerName\":\"Glitter1\",\"position\":[0,0,1,1],\"chosenLights\":[0],\"lightsNr\":[10],\"lightsDim\":[0.05],\"lightsVar\":[0.3]},"
            + "{\"layerName\":\"Rectangle\",\"position\":[0.1,0.1,0.9,0.5],\"chosenLights\":[1],\"lightsNr\":[4],\"lightsDim\":[0.04],\"lightsVar\":[0.2]},"
            + "{\"layerName\":\"BackLights\",\"position\":[0.5,0.5],\"lightsDim\":[0.1,0.1],\"lightsVar\":[0.02,0.5]}]}";

    /**
     * The page name matches the p.ktx entry, its size matches the KTX's 8x8, and every region lies
     * inside it. Index -1 marks a region with no index, while the two light regions take 0 and 1,
     * so findRegions("light") returns both.
     */
    static final String ATLAS = "\np.ktx\nsize: 8,8\nformat: RGBA8888\nfilter: Linear,Linear\nrepeat: none\n"
            + region("Layer0", 0, 0, 4, -1) + region("light", 4, 0, 2, 0) + region("light", 6, 0, 2, 1) + region("backLight", 4, 4, 4, -1);

    private static String region(String name, int x, int y, int size, int index) {
        return name + "\n  rotate: false\n  xy: " + x + ", " + y + "\n  size: " + size + ", " + size + "\n  orig: " + size + ", " + size
                + "\n  offset: 0, 0\n  index: " + index + "\n";
    }

    /** mask.bin: per layer the pixel points, then the alias tables, then the probability tables. */
    static byte[] mask() {
        // Little-endian, unlike the DataOutputStream writes elsewhere in these tests. The three
        // lines fill 24, 20 and 20 bytes, 64 of the 128, and copyOf trims the rest.
        ByteBuffer b = ByteBuffer.allocate(128).order(ByteOrder.LITTLE_ENDIAN);
        // The (short) casts keep the low 16 bits, so 65535 and 32768 are stored as their bit
        // patterns. WallpaperDecodingTest reads this second point back as 1 and as 32768 over
        // 65535.
        b.putInt(3).putInt(2).putShort((short) 0).putShort((short) 0).putShort((short) 65535).putShort((short) 32768).putInt(0).putInt(0);
        // These two shorts, 1 and 0, are the first layer's aliases that WallpaperDecodingTest
        // expects.
        b.putInt(3).putInt(2).putShort((short) 1).putShort((short) 0).putInt(0).putInt(0);
        b.putInt(3).putInt(2).putShort((short) 32768).putShort((short) 65535).putInt(0).putInt(0);
        return java.util.Arrays.copyOf(b.array(), b.position());
    }

    /** An uncompressed 8x8 RGBA KTX page. */
    static byte[] ktx() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[]{(byte) 0xAB, 'K', 'T', 'X', ' ', '1', '1', (byte) 0xBB, '\r', '\n', 0x1A, '\n'});
        // The last value, 8 × 8 × 4 = 256, equals the bytes the loop below writes: 64 ints of four
        // bytes each.
        for (int v : new int[]{0x04030201, 0x1401, 1, 0x1908, 0x1908, 0x1908, 8, 8, 0, 0, 1, 1, 0, 8 * 8 * 4}) out.writeInt(v);
        for (int i = 0; i < 8 * 8; i++) out.writeInt(0xFFD700FF);
        return bytes.toByteArray();
    }

    static File zip(File dir) throws IOException {
        File zip = new File(dir, "pic" + ID);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            put(out, "p_inst.txt", INSTRUCTIONS.getBytes(StandardCharsets.UTF_8));
            put(out, "p.atlas", ATLAS.getBytes(StandardCharsets.UTF_8));
            put(out, "p.ktx", ktx());
            put(out, "mask.bin", mask());
        }
        return zip;
    }

    private static void put(ZipOutputStream out, String name, byte[] data) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        out.write(data);
        out.closeEntry();
    }

    /** A device with a gyroscope, and the GL stand-in as the surface. */
    static void device(Context context) {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        GlStandIn.install(context, WIDTH, HEIGHT);
    }

    /** Polls the loader as the render thread does, letting its main-thread step run. */
    static boolean finish(AtlasLoader loader) throws InterruptedException {
        // At most 500 turns with a 10 ms sleep each, about five seconds plus polling, before it
        // gives up and returns false.
        for (int i = 0; i < 500; i++) {
            // Idling first runs whatever the loader posted to the main thread, which under
            // Robolectric runs only when the looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            if (loader.update()) return true;
            Thread.sleep(10);
        }
        return false;
    }

    /** Records the vertices of each quad drawn in one frame. */
    static final class RecordingBatch extends SpriteBatch {
        final List<float[]> quads = new ArrayList<>();

        @Override
        public void draw(Texture texture, float[] vertices, int offset, int count) {
            // Copied, so the record keeps this draw's vertices whatever is later written into the
            // caller's array.
            quads.add(java.util.Arrays.copyOfRange(vertices, offset, offset + count));
            super.draw(texture, vertices, offset, count);
        }
    }
}
