/*
 * Reads a binary instruction stream and attaches its data to the glitter layers of an
 * InstructionsPojo. The stream holds three sections in order: pixel positions, aliases and
 * probabilities. Each section is a little-endian int count of layers, and each layer is an int
 * count followed by unsigned 16-bit values, read through two reusable byte buffers. Entries are
 * assigned to layers by position only after all three sections are read, and the streams are
 * closed on every path.
 */
package app.glitter.io;

import com.sytenia.glitter.live.wallpaper.decoders.InstructionsPojo;

import kotlin.io.CloseableKt;

import kotlin.jvm.internal.Intrinsics;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import kotlin.collections.CollectionsKt;

public final class InstructionsLoader {
    /**
     * Every readInt call reuses this buffer, so one loader instance should read only one stream at
     * a time.
     */
    private final ByteBuffer intBuffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
    private final ByteBuffer shortBuffer = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);

    /**
     * Decodes four bytes as little-endian, unlike DataInputStream.readInt, which reads big-endian.
     * Clearing first resets the position to 0, so getInt reads the bytes just filled. readFully
     * throws EOFException if the stream ends early.
     */
    private int readInt(DataInputStream dataStream) throws IOException {
        ((Buffer) intBuffer).clear();
        dataStream.readFully(intBuffer.array());
        return intBuffer.getInt();
    }

    /**
     * Masking with 0xFFFF keeps the value unsigned: bytes FF FF give 65535, not -1.
     */
    private int readUnsignedShort(DataInputStream dataStream) throws IOException {
        ((Buffer) shortBuffer).clear();
        dataStream.readFully(shortBuffer.array());
        return shortBuffer.getShort() & 0xFFFF;
    }

    public final void load(InputStream instructionsStream, InstructionsPojo inst) {
        Intrinsics.checkNotNullParameter(instructionsStream, "");
        Intrinsics.checkNotNullParameter(inst, "inst");
        InputStream bufferedInstructionsStream = new BufferedInputStream(instructionsStream);
        Throwable bufferedError = null;
        try {
            DataInputStream dataStream = new DataInputStream(bufferedInstructionsStream);
            Throwable dataError = null;
            try {
                try {
                    // fractions are stored as unsigned 16-bit values scaled to 0..65535
                    int layersCount = readInt(dataStream);
                    // Each pixel is two fractions. For example, a stored 32768 becomes about
                    // 0.500008.
                    float[][][] pixels = new float[layersCount][][];
                    for (int i = 0; i < layersCount; i++) {
                        int pixelsCount = readInt(dataStream);
                        float[][] layerPixels = new float[pixelsCount][];
                        for (int j = 0; j < pixelsCount; j++) {
                            float[] pixel = new float[2];
                            for (int k = 0; k < 2; k++) {
                                pixel[k] = readUnsignedShort(dataStream) / 65535.0f;
                            }
                            layerPixels[j] = pixel;
                        }
                        pixels[i] = layerPixels;
                    }
                    // Alias values stay as raw integers in 0..65535; unlike the other two
                    // sections, they are not scaled.
                    int aliasesCount = readInt(dataStream);
                    int[][] aliases = new int[aliasesCount][];
                    for (int i = 0; i < aliasesCount; i++) {
                        int aliasesLayerCount = readInt(dataStream);
                        int[] layerAliases = new int[aliasesLayerCount];
                        for (int j = 0; j < aliasesLayerCount; j++) {
                            layerAliases[j] = readUnsignedShort(dataStream);
                        }
                        aliases[i] = layerAliases;
                    }
                    int probabilitiesCount = readInt(dataStream);
                    float[][] probabilities = new float[probabilitiesCount][];
                    for (int i = 0; i < probabilitiesCount; i++) {
                        int probabilitiesLayerCount = readInt(dataStream);
                        float[] layerProbabilities = new float[probabilitiesLayerCount];
                        for (int j = 0; j < probabilitiesLayerCount; j++) {
                            layerProbabilities[j] = readUnsignedShort(dataStream) / 65535.0f;
                        }
                        probabilities[i] = layerProbabilities;
                    }
                    // Layer n receives entry n of each section. Every section therefore needs at
                    // least as many entries as inst has layers, or an
                    // ArrayIndexOutOfBoundsException escapes; any extra entries are ignored.
                    int i = 0;
                    for (Object element : inst.getGlitterLayers()) {
                        int index = i;
                        i++;
                        // The counter can only turn negative by overflowing past
                        // Integer.MAX_VALUE.
                        if (index < 0) {
                            CollectionsKt.throwIndexOverflow();
                        }
                        final InstructionsPojo.GlitterLayer glitterLayer = (InstructionsPojo.GlitterLayer) element;
                        glitterLayer.setPixelPositions(pixels[index]);
                        glitterLayer.setAliases(aliases[index]);
                        glitterLayer.setProbabilities(probabilities[index]);
                    }
                } catch (IOException e) {
                    // A read failure, such as a truncated stream, is only printed, and load
                    // returns normally. Because assignment starts after all reads, such a failure
                    // leaves every layer untouched.
                    e.printStackTrace();
                }
            } catch (Throwable t) {
                dataError = t;
                throw t;
            } finally {
                // Closing the DataInputStream also closes the buffered stream and the caller's
                // stream. closeFinally attaches any close failure to the recorded throwable.
                CloseableKt.closeFinally(dataStream, dataError);
            }
        } catch (Throwable t) {
            bufferedError = t;
            throw t;
        } finally {
            CloseableKt.closeFinally(bufferedInstructionsStream, bufferedError);
        }
    }
}
