/*
 * Builds a DataEnsemble of parsed wallpaper instructions from one of two sources. getMyWallData
 * reads a JSON template chosen by whether the user's mask file exists, then attaches that file's
 * pixel points to the first glitter layer. getRawUnzippedData first unzips a downloaded package
 * when not previewing. It then reads p_inst.txt and an optional mask.bin from internal storage, or
 * in preview from the asset folder named by the id, and lets InstructionsLoader fill the parsed
 * object from the mask. unzipFilesOk picks the unzipper by license code and learns of failure
 * through a flag the error callback sets.
 */
package com.sytenia.glitter.live.wallpaper.decoders;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.google.gson.Gson;

import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Intrinsics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;

import valsaVio.decoders.DataEnsemble;
import valsaVio.decoders.UnzipManagement;

import app.glitter.io.InstructionsLoader;
import app.glitter.ui.PixelMaskExporter;

import app.session.AppPrefs;
import app.session.AppState;
import app.session.Downloader;

import kotlin.collections.ArraysKt;

public final class Decrypt {
    /**
     * Returns null only when the JSON template can't be read; any other failure, including a
     * template with no glitter layers, is rethrown unchecked through sneakyThrow.
     */
    public final DataEnsemble getMyWallData(Context c) {
        try {
            Intrinsics.checkNotNullParameter(c, "c");
            Context appContext = c.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");
            AppPrefs S = (AppPrefs) AppPrefs.Companion.getInstance(appContext);
            // The mask path comes from the chosen photo's value in AppPrefs, under internal files
            // storage; whether it exists decides both the template and whether points get
            // attached.
            File file = new File(c.getFilesDir().getAbsolutePath(), S.getBinMapPath(S.getChosenPhoto().getValue()));
            String pj = new Downloader().readMyWallJson(c, file.exists() ? "myw/gradient" : "myw/rectangle");
            if (pj == null) return null;
            InstructionsPojo p = (InstructionsPojo) new Gson().fromJson(pj, InstructionsPojo.class);
            FileInputStream s = null;
            if (file.exists()) s = new FileInputStream(file);
            if (s != null) {
                // When the mask file exists the template must have at least one glitter layer; the
                // points read from the file replace that layer's pixel positions.
                InstructionsPojo.GlitterLayer layer = (InstructionsPojo.GlitterLayer) p.getGlitterLayers().get(0);
                Context applicationContext = c.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                layer.setPixelPositions(new PixelMaskExporter(applicationContext).readPoints(s));
            }
            AppState.Companion.setTimeoutMs(1);
            // The id is fixed at 0 here, while getRawUnzippedData passes its selected id through.
            return new DataEnsemble(0, p);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns null on any Exception, which is also printed and recorded to Crashlytics; x and y
     * only decide the orientation flag handed to the unzipper.
     */
    public final DataEnsemble getRawUnzippedData(Context c, File file, int selId, int lic, float x, float y) {
        InputStream ms;
        Intrinsics.checkNotNullParameter(c, "c");
        // True when x is at least y, e.g. 1920 and 1080 give true; forwarded as asRaw.
        boolean ov = x >= y;
        try {
            String pj;
            if (!AppState.Companion.isPreviewing()) {
                Intrinsics.checkNotNull(file);
                // Skipped in preview, where everything comes from assets; a null file fails the
                // not-null check and ends in the catch below, returning null.
                if (!unzipFilesOk(file, c, lic, ov)) return null;
            }
            String path = "sp" + File.separator + "mfiles";
            // Each else binds to the nearest if: lic 3 or 4 picks the lw folder, while lic 1 and
            // every other code keep sp.
            if (lic != 1) if (lic != 3) if (lic == 4) path = "lw" + File.separator + "mfiles"; else path = "sp" + File.separator + "mfiles"; else path = "lw" + File.separator + "mfiles"; else path = "sp" + File.separator + "mfiles";
            if (!AppState.Companion.isPreviewing()) {
                pj = new Downloader().readInstructionsJson(c, path, "p_inst.txt");
                if (pj == null) return null;
                File mf = new File(c.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + path, "mask.bin");
                // mask.bin is optional; without it the parsed instructions are returned unchanged.
                ms = mf.exists() ? new FileInputStream(mf) : null;
            } else {
                // Preview reads from assets under a folder named by selId, e.g. 7/p_inst.txt, and
                // ignores file and lic.
                InputStreamReader r = new InputStreamReader(c.getAssets().open(selId + "/" + "p_inst.txt"), Charsets.UTF_8);
                BufferedReader j = new BufferedReader(r, 8192);
                try {
                    pj = TextStreamsKt.readText(j);
                    CloseableKt.closeFinally(j, null);
                    String[] files = c.getAssets().list(String.valueOf(selId));
                    // The asset list is checked first, so a missing mask gives null instead of a
                    // failed open.
                    if (files == null || !ArraysKt.contains(files, "mask.bin")) ms = null;
                    else ms = c.getAssets().open(selId + "/" + "mask.bin");
                } catch (Throwable th) {
                    // On a read failure the reader is closed with that failure attached, then it
                    // is rethrown to the outer catch.
                    try {
                        throw th;
                    } catch (Throwable th2) {
                        CloseableKt.closeFinally(j, th);
                        throw th2;
                    }
                }
            }
            InstructionsPojo p = (InstructionsPojo) new Gson().fromJson(pj, InstructionsPojo.class);
            if (ms != null) {
                // InstructionsLoader reads the mask into the already parsed object, so parsing has
                // to come first.
                new InstructionsLoader().load(ms, p);
            }
            return new DataEnsemble(selId, p);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    /**
     * lic 1 uses UnzipSP and lic 3 UnzipLW; any other code unzips nothing and reports success.
     */
    private boolean unzipFilesOk(File dir, Context c, int lic, boolean asRaw) {
        BooleanRef err = new BooleanRef();
        if (lic == 1) {
            Context aC = c.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(aC, "getApplicationContext(...)");
            String ap = dir.getAbsolutePath();
            Intrinsics.checkNotNullExpressionValue(ap, "getAbsolutePath(...)");
            new UnzipManagement.UnzipSP(aC).unzip(ap, asRaw, new UnzipErrorSP(err));
        } else if (lic == 3) {
            Context aC = c.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(aC, "getApplicationContext(...)");
            String ap2 = dir.getAbsolutePath();
            Intrinsics.checkNotNullExpressionValue(ap2, "getAbsolutePath(...)");
            new UnzipManagement.UnzipLW(aC).unzip(ap2, asRaw, new UnzipErrorLW(err));
        }
        // The flag is read right after unzip returns, so only errors the callback reported by then
        // make this fail.
        if (err.element) {
            FirebaseCrashlytics.getInstance().recordException(new Throwable("Error unzipping files"));
            return false;
        }
        return true;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
