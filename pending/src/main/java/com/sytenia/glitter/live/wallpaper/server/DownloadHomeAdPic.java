/*
 * Keeps one home ad picture cached as picAds.jpg in the app's files directory. saveAdPic clears
 * the file when the ad link changes and starts a Glide download whenever the file is missing.
 */
package com.sytenia.glitter.live.wallpaper.server;

import android.content.Context;

import com.bumptech.glide.Glide;

import d1.j_2;

import java.io.File;

import s1.h_2;

public final class DownloadHomeAdPic {
    public final void deleteAdPic(Context c) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(c, "c");

        File picFile= new File(c.getFilesDir(), "picAds.jpg");
        // The delete result is ignored, so a file that is already missing causes no error.
        picFile.delete();
    }

    public final void saveAdPic(String adLink,Context c) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(adLink, "adLink");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(c, "c");

        ServerData serverData =ServerData.INSTANCE;
        // A new link deletes the old picture and is recorded, so the existence check below forces
        // a fresh download; if the link is the same and the file exists, nothing happens.
        if(!kotlin.jvm.internal.Intrinsics.areEqual(adLink, serverData.getLastHomeAdPicLink().getV())) {
            deleteAdPic(c);
            serverData.getLastHomeAdPicLink().setV(adLink);
        }

        File picFile= new File(c.getFilesDir().getAbsolutePath(), "picAds.jpg");

        if(!picFile.exists()){
            // The request chain ends by passing DownloadHomeAdPic$saveAdPic$1 built with picFile,
            // which receives the downloaded result.
            Glide.t(c.getApplicationContext())
                    .p(new h_2().i0(4000))
                    .b()
                    .G0(adLink)
                    .g(j_2.b)
                    .g0(true)
                    .x0(new DownloadHomeAdPic$saveAdPic$1(picFile));
        }

    }
}
