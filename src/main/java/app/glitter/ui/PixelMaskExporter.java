package app.glitter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.jvm.internal.Intrinsics;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.session.AppPrefs;
import app.session.AppState;

/**
 * Turns a mask PNG into a binary list of normalized opaque-pixel coordinates and reads them back.
 */
public final class PixelMaskExporter {
    private final Context context;
    private final AppPrefs appState;

    public PixelMaskExporter(Context c) {
        Intrinsics.checkNotNullParameter(c, "c");
        this.context = c;
        appState = (AppPrefs) AppPrefs.Companion.getInstance(c.getApplicationContext());
    }

    /**
     * Extracts all pixels with alpha > 0 from the given bitmap and returns them
     * as a list of normalized coordinates [x, y].
     *
     * @param bitmap the source bitmap (assumed to have an alpha channel)
     * @return an ArrayList of FloatArray each containing [nx, ny] where nx and ny ∈ [0.0, 1.0],
     *         or null if there are fewer than 5 opaque pixels (and the mask files were deleted).
     */
    private ArrayList collectOpaquePoints(Bitmap bitmap) {
        try {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            float fw = (float) w;
            float fh = (float) h;

            // Extract ARGB pixels into a single array
            int totalPixels = w * h;
            int[] pixels = new int[totalPixels];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

            // Collect all points with alpha > 0
            ArrayList points = new ArrayList<float[]>(totalPixels);
            int opaqueCount = 0;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int argb = pixels[y * w + x];
                    if (Color.alpha(argb) > 0) {
                        opaqueCount++;
                        float nx = x / fw;
                        // Flipped so that 0 is the bottom row, as in GL-style coordinates.
                        float ny = 1.0f - (y / fh); // invert Y axis
                        points.add(new float[]{nx, ny});
                    }
                }
            }

            // If too few pixels -> delete the chosen photo's mask files
            if (opaqueCount < 5) {
                String ppath = appState.getPngMapPath(appState.getChosenPhoto().getValue());
                String bpath = appState.getBinMapPath(appState.getChosenPhoto().getValue());

                File pngFile = new File(context.getFilesDir(), ppath);
                pngFile.delete();
                File binOut = new File(context.getFilesDir(), bpath);
                binOut.delete();

                AppState.Companion.setZoomLevel(1f);
                bitmap.recycle();
                return null;
            }

            float totalArea = fw * fh; // Use the actual bitmap dimensions
            // Fraction of covered pixels, e.g. 5000 of 100x100 gives 0.5.
            float zoomLevel = (float) opaqueCount / totalArea;
            AppState.Companion.setZoomLevel(zoomLevel);

            return points;
        } catch (Exception e) {
            // Handle potential exceptions and log to Firebase Crashlytics
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the given list of points to a binary file at the specified location.
     * Format: [int count][for each point: short nx, short ny]
     *
     * Each short encodes the normalized coordinate multiplied by 65535.
     *
     * @param outFile the destination file
     * @param pts     the list of [nx, ny] coordinate pairs
     */
    private void writePoints(File outFile, ArrayList pts) {
        try (DataOutputStream out = new DataOutputStream(
                new BufferedOutputStream(
                        new FileOutputStream(outFile)
                )
        )) {
            // The count comes first so the reader can size its array before reading pairs.
            out.writeInt(pts.size());
            for (float[] coord : (ArrayList<float[]>) pts) {
                // 0..1 maps to 0..65535; writeShort keeps the low 16 bits, so 1.0 becomes 0xFFFF,
                // read back as unsigned.
                int nx = (int) (coord[0] * 65535);
                int ny = (int) (coord[1] * 65535);
                out.writeShort(nx);
                out.writeShort(ny);
            }
        } catch (IOException e) {
            // On failure the file may be partial, yet exportPng still returns true.
            e.printStackTrace();
        }
    }

    /**
     * Extracts all opaque pixels from a PNG and exports their normalized coordinates
     * into a binary file.
     *
     * @param pngFile       the PNG file name
     * @param outPutBinFile the output binary file name
     * @return true if exported successfully, false if too few pixels
     */
    public final boolean exportPng(String pngFile, String outPutBinFile) {
        Intrinsics.checkNotNullParameter(pngFile, "pngFile");
        Intrinsics.checkNotNullParameter(outPutBinFile, "outPutBinFile");

        File pngFile2 = new File(context.getFilesDir(), pngFile);
        Bitmap bitmap = BitmapFactory.decodeFile(pngFile2.getAbsolutePath());
        // Throws when the PNG is missing or cannot be decoded.
        Intrinsics.checkNotNull(bitmap);
        ArrayList pts = collectOpaquePoints(bitmap);

        if (pts == null) {
            return false;
        }

        File outFile = new File(context.getFilesDir(), outPutBinFile);
        writePoints(outFile, pts);

        return true;
    }

    /**
     * Reads normalized coordinates from a binary FileInputStream.
     *
     * Format: [int count][for each point: short nx, short ny]
     * Each unsigned short is divided by 65535.
     *
     * @param fis input FileInputStream to be consumed once
     * @return array of normalized coordinates [nx, ny]
     */
    public final float[][] readPoints(FileInputStream fis) {
        Intrinsics.checkNotNullParameter(fis, "fis");

        float[][] emptyResult = {};
        try (DataInputStream in = new DataInputStream(
                new BufferedInputStream(fis)
        )) {
            int count = in.readInt();
            // Count is taken from the file as is; a negative value throws before the loop.
            float[][] coords = new float[count][];

            for (int i = 0; i < count; i++) {
                float nx = in.readUnsignedShort() / 65535f;
                float ny = in.readUnsignedShort() / 65535f;
                coords[i] = new float[]{nx, ny};
            }
            return coords;
        } catch (IOException e) {
            e.printStackTrace();
            return emptyResult;
        }
    }
}
