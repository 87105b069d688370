/*
 * Keeps one local copy of the home ad picture at picAds.jpg in the app's files directory, which
 * DialogHomeAds later displays. saveAdPic compares the link with the last one stored in ServerData
 * and deletes the old file when they differ. It downloads only when no file exists.
 */
package valsaVio.server;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;

public final class DownloadHomeAdPic {

    public final void deleteAdPic(final Context c) {
        // A missing file just makes delete return false, and that result is ignored.
        new File (c.getFilesDir(), "picAds.jpg").delete();
    }

    public final void saveAdPic(final String adLink, final Context c){

        // a new link makes the cached picture stale
        if(!(adLink.equals(ServerData.INSTANCE.getLastHomeAdPicLink().getV()))){
            deleteAdPic(c);
            ServerData.INSTANCE.getLastHomeAdPicLink().setV(adLink);
        }

        final File file = new File(c.getFilesDir().getAbsolutePath(), "picAds.jpg");

        if(!file.exists()){
            // Fetches the picture as a Bitmap with a 4000 ms timeout and no caching, then
            // re-encodes it as JPEG at quality 100 into the file.
            Glide.with(c.getApplicationContext())
                    .setDefaultRequestOptions(new RequestOptions().timeout(4000))
                    .asBitmap()
                    .load(adLink)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap resource, final Transition transition) {
                            try {
                                FileOutputStream out = new FileOutputStream(file);
                                resource.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.flush();
                                out.close();
                            }
                            catch (final Exception e) {
                                e.printStackTrace();
                                // Write errors are printed and reported to Crashlytics, not
                                // rethrown.
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }

                        @Override
                        public void onLoadCleared(final Drawable d) {
                            // Nothing to release: the bitmap is written to disk and not kept.
                            return;
                        }
                    });
        }
    }
}
