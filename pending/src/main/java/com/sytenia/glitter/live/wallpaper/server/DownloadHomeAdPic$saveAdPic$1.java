/*
 * Receives the loaded bitmap and writes it into the file given at construction; any write failure
 * is printed and reported to Crashlytics rather than thrown.
 */
package com.sytenia.glitter.live.wallpaper.server;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;

import t1.c_2;

import u1.d_2;

public final class DownloadHomeAdPic$saveAdPic$1 extends c_2<Bitmap> {
    /**
     * FileOutputStream opens this file without append, so each write replaces its whole contents.
     */
    final File $picFile;

    DownloadHomeAdPic$saveAdPic$1(File file) {
        super();
        this.$picFile = file;
    }

    /**
     * Writes the loaded bitmap over the target file as JPEG at quality 100.
     */
    @Override
    public void onResourceReady(Bitmap resource, d_2<? super Bitmap> transition) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(resource, "resource");
        try {
            FileOutputStream out = new FileOutputStream(this.$picFile);
            resource.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.recordException(e);
        }
    }

    /**
     * Nothing is released here, since the bitmap is only written out and never kept.
     */
    @Override
    public void onLoadCleared(Drawable drawable) {
    }
}
