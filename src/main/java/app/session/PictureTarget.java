/*
 * Receives a picture downloaded by Glide as a File and feeds the outcome back into ServerData's
 * per-index link and signature stores before calling the caller's callbacks. On success it records
 * the URL for the index unless the URL came from there, then passes on the file. On failure it
 * raises the index's signature, forgets a link that had been cached, and reports the error. On
 * clear it reports a cancel unless the mode is 3.
 */
package app.session;

import android.graphics.drawable.Drawable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

import valsaVio.server.ServerData;

public final class PictureTarget extends CustomTarget {
            final int mode;
            final Function0 onCancel;
            final int index;

            /**
             * The arguments are positional, and onCancel and onError have the same type, so
             * swapping them would still compile.
             */
            PictureTarget(int i, Function0 errorCallback, int i2, boolean cached, Function0 errorCallback2, String str, Function1 function1) {
                this.mode = i;
                this.onCancel = errorCallback;
                this.index = i2;
                this.cached = cached;
                this.onError = errorCallback2;
                this.url = str;
                this.onComplete = function1;
            }

            final boolean cached;
            final Function0 onError;
            final String url;
            final Function1 onComplete;

            public void onResourceLoaded(File resource, Transition transition) {
                Intrinsics.checkNotNullParameter(resource, "resource");
                // Stores the URL only when it was built from the server base. A load that already
                // used the cached link leaves the stored link as it was.
                if (!this.cached) {

                    ServerData.MemMultiS loadedPicLink = ServerData.INSTANCE.getLoadedPicLink();
                    String str = this.url;
                    Intrinsics.checkNotNull(str);
                    // The URL is the value and the index the slot, so the next load of this index
                    // reuses this URL.
                    loadedPicLink.put(str, this.index);
                }
                this.onComplete.invoke(resource);
            }


            @Override
            public void onLoadCleared(Drawable placeholder) {
                // Mode 3 stays silent on clear. For example, clearing a mode-0 load runs onCancel,
                // but a mode-3 load calls nothing.
                if (this.mode != 3) {
                    this.onCancel.invoke();
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // The base class handles the error drawable first. The side effects below then run
                // on every failure.
                super.onLoadFailed(errorDrawable);
                ServerData serverData = ServerData.INSTANCE;
                // A new signature gives a different disk-cache key for this index, so a retry does
                // not reuse a stored entry.
                serverData.getPicSignature().increment(this.index);
                if (this.cached) {
                    // A failed cached link is reset to null, so the next load builds the URL from
                    // the server base again.
                    serverData.getLoadedPicLink().put(null, this.index);
                }
                this.onError.invoke();
            }
            @Override
            public void onResourceReady(Object resource, Transition transition) {
                // Glide delivers the resource as Object. The request was built with asFile, so the
                // cast to File holds for loads from GlidePictureLoader.
                onResourceLoaded((File) resource, (Transition) transition);
            }
        }
