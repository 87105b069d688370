/*
 * Checks that InstructionsLoader fills a glitter layer from a little-endian stream. The stream
 * holds pixel positions as unsigned 16-bit values over 65535, followed by an alias table and a
 * probability table.
 */
package app.glitter.io;

import static org.junit.Assert.assertArrayEquals;

import com.sytenia.glitter.live.wallpaper.decoders.InstructionsPojo;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import org.junit.Test;

public class InstructionsLoaderTest {

    @Test
    public void maskPointFileFillsEachGlitterLayer() {
        // Only the first position() bytes go to the loader, so the unused tail of the 64-byte
        // buffer is never read.
        ByteBuffer file = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        file.putInt(1).putInt(2);                                  // 1 layer, 2 pixels
        file.putShort((short) 0).putShort((short) 65535);          // (0, 1)
        file.putShort((short) 32768).putShort((short) 16384);      // (~0.5, ~0.25)
        file.putInt(1).putInt(2).putShort((short) 1).putShort((short) 0);   // aliases
        file.putInt(1).putInt(2).putShort((short) 65535).putShort((short) 0); // probabilities

        ArrayList<InstructionsPojo.GlitterLayer> layers = new ArrayList<>();
        layers.add(new InstructionsPojo.GlitterLayer("Glitter1", new float[]{0f, 0f}, null, null,
                new float[]{1f}, null, null, null, null));
        InstructionsPojo inst = new InstructionsPojo(1001, "test", layers, new String[]{"Glitter1"});

        // load writes into inst's layers, and the assertions read the same layer objects back.
        new InstructionsLoader().load(new ByteArrayInputStream(file.array(), 0, file.position()), inst);

        InstructionsPojo.GlitterLayer layer = inst.getGlitterLayers().get(0);
        assertArrayEquals(new float[]{0f, 1f}, layer.getPixelPositions()[0], 0f);
        // 32768 over 65535 gives about 0.50001, not exactly 0.5.
        assertArrayEquals(new float[]{32768 / 65535f, 16384 / 65535f}, layer.getPixelPositions()[1], 0f);
        assertArrayEquals(new int[]{1, 0}, layer.getAliases());
        // A probability of 65535 maps to exactly 1, and 0 maps to 0.
        assertArrayEquals(new float[]{1f, 0f}, layer.getProbabilities(), 0f);
    }
}
