/*
 * Downloads the picture at an index to a File with Glide and keeps only one load in flight through
 * the static currentTarget. The URL is the cached link for that index if one exists. Otherwise it
 * is the server base URL followed by "pics/" and the index. The cache signature for the request
 * comes from ServerData's per-index signature. PictureTarget updates the link and the signature
 * when a load succeeds or fails, so those outcomes decide how the next load for that index
 * behaves. loadPicture first runs the progress callback, then wraps the caller's callbacks and
 * starts the request. cancelLoad drops the current load.
 */
package app.session;

import android.content.Context;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.signature.ObjectKey;

import kotlin.jvm.internal.Intrinsics;

import valsaVio.server.ServerData;

/**
 * GlidePictureLoader
 *
 *  图片加载器，使用Glide进行图片的获取和缓存
 */
public final class GlidePictureLoader {
    /**
     * The one active target. Clearing it through Glide calls its onLoadCleared, which runs the
     * cancel callback unless the mode is 3.
     */
    private static CustomTarget currentTarget;
    public static final GlidePictureLoader INSTANCE = new GlidePictureLoader();

    private GlidePictureLoader() {
    }

    private final void loadPictureInternal(Context context, int i, int mode,  Function1 function1, Function0 errorCallback, final Function0 errorCallback2) {
        final String str;
        // The previous load is cleared before the new one is built, so its callbacks cannot run
        // for this request.
        if (currentTarget != null) {
            Glide.with(context).clear(currentTarget);
            currentTarget = null;
        }
        ServerData serverData = ServerData.INSTANCE;
        // 已缓存链接时直接使用，否则按索引拼接服务器地址
        boolean certificateUser = serverData.getLoadedPicLink().get(i) != null;
        // The flag reaches PictureTarget as cached. A failure on a cached link then resets that
        // link.
        if (certificateUser) {
            str = serverData.getLoadedPicLink().get(i);

        } else {
            // For example, index 5 with no stored link gives the data URL followed by "pics/5".
            str = serverData.getDataUrl(context) + "pics/" + i;
        }
        final String str2 = str;
        currentTarget = new PictureTarget(
                mode,
                errorCallback,
                i,
                certificateUser,
                errorCallback2,
                str2,
                function1
        );

        // Sets a 10000 ms timeout as default options for this request manager. asFile saves the
        // download as a file, DATA caches the original bytes on disk, and the memory cache is
        // skipped. When PictureTarget raises the signature after a failure, the cache key changes
        // and the next load fetches the picture again.
        RequestBuilder builder = (RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context).setDefaultRequestOptions((RequestOptions) ((RequestOptions) new RequestOptions()).timeout(10000)).asFile().load(str2)
                .diskCacheStrategy(DiskCacheStrategy.DATA)).signature(new ObjectKey(serverData.getPicSignature().get(i)))).skipMemoryCache(true);
        // Starts the request; its outcome reaches the callbacks through the new PictureTarget.
        builder.into((CustomTarget) currentTarget);
    }

    public final void loadPicture(                    Context mC,
            int index,
            int mode,


            Boolean useCircularBar,
            Function0  activateCircularBar,
            Function1 onComplete,
            Function0 onCancel,
            Function0 onError) {

        Intrinsics.checkNotNullParameter(mC, "mC");
        Intrinsics.checkNotNullParameter(activateCircularBar, "activateCircularBar");
        Intrinsics.checkNotNullParameter(onComplete, "onComplete");
        Intrinsics.checkNotNullParameter(onCancel, "onCancel");
        Intrinsics.checkNotNullParameter(onError, "onError");
        // The progress callback runs synchronously before the request is built. useCircularBar is
        // not read.
        activateCircularBar.invoke();
        loadPictureInternal(mC, index, mode, new CompleteCallbackWrapper(onComplete), new CancelCallbackWrapper(onCancel), new ErrorCallbackWrapper(onError));
    }
    public final void cancelLoad(Context glideContext) {
        Intrinsics.checkNotNullParameter(glideContext, "glideContext");
        // Does nothing when no load is active. Otherwise clearing fires onLoadCleared on the
        // target before the field is reset.
        if (currentTarget != null) {
            Glide.with(glideContext).clear(currentTarget);
            currentTarget = null;
        }
    }
}
