/*
 * Model loader for Uri models: it handles only the file, content and android.resource schemes, and
 * it turns each accepted Uri into load data keyed by that Uri, with the fetcher built by the
 * injected UriFetcherFactory. Each of the three nested factories implements both
 * ModelLoaderFactory and UriFetcherFactory and passes itself into the loader it builds. So the
 * factory that is registered decides which fetcher reads the Uri through its ContentResolver.
 */
package app.loader;

import android.content.ContentResolver;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.data.DataFetcher;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import key.ObjectKey;
import app.loader.Options;

public class UriModelLoader implements ModelLoader {
    /**
     * Set.contains is false for null, so a relative Uri, whose getScheme returns null, is not
     * handled.
     */
    private static final Set SCHEMES =
            Collections.unmodifiableSet(
                    new HashSet<>(
                            Arrays.asList(
                                    ContentResolver.SCHEME_FILE,
                                    ContentResolver.SCHEME_CONTENT,
                                    ContentResolver.SCHEME_ANDROID_RESOURCE
                            )
                    )
            );

    private final UriFetcherFactory fetcherFactory;

    public UriModelLoader(UriFetcherFactory factory) {
        this.fetcherFactory = factory;
    }

    @Override
    public ModelLoader.LoadData buildLoadData(@NonNull Object model, int width, int height, @NonNull Options options) {
        // The model must be a Uri, because the cast is unchecked.
        return buildUriLoadData((Uri) model, width, height, options);
    }

    @Override
    public boolean handles(@NonNull Object model) {
        return handlesUri((Uri) model);
    }

    public ModelLoader.LoadData buildUriLoadData(@NonNull Uri uri, int width, int height, @NonNull Options options) {
        // Width, height and options don't affect the result, and a new fetcher is built on every
        // call.
        return new ModelLoader.LoadData(new ObjectKey(uri), fetcherFactory.buildFetcher(uri));
    }

    public boolean handlesUri(@NonNull Uri uri) {
        return SCHEMES.contains(uri.getScheme());
    }

    public static final class FileDescriptorUriFactory
            implements ModelLoaderFactory, UriFetcherFactory {

        private final ContentResolver contentResolver;

        public FileDescriptorUriFactory(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        @Override
        public DataFetcher buildFetcher(Uri uri) {
            // Each call pairs a new a_2 fetcher with this resolver and Uri.
            return new com.bumptech.glide.load.data.a_2(contentResolver, uri);
        }

        @NonNull
        @Override
        public ModelLoader build(@NonNull MultiModelLoaderFactory multiFactory) {
            // Passes itself in as the fetcher factory; multiFactory is not used.
            return new UriModelLoader(this);
        }
    }

    public static class StreamUriFactory
            implements ModelLoaderFactory, UriFetcherFactory {

        private final ContentResolver contentResolver;

        public StreamUriFactory(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        @Override
        public DataFetcher buildFetcher(Uri uri) {
            // Same wiring as FileDescriptorUriFactory, but with an i_2 fetcher.
            return new com.bumptech.glide.load.data.i_2(contentResolver, uri);
        }

        @NonNull
        @Override
        public ModelLoader build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new UriModelLoader(this);
        }
    }

    public static class ThumbnailUriFactory
            implements ModelLoaderFactory, UriFetcherFactory {

        private final ContentResolver contentResolver;

        public ThumbnailUriFactory(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;

        }

        @Override
        public DataFetcher buildFetcher(Uri uri) {
            // Same wiring again, with an n_2 fetcher.
            return new com.bumptech.glide.load.data.n_2(contentResolver, uri);
        }

        @NonNull
        @Override
        public ModelLoader build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new UriModelLoader(this);
        }
    }

    /**
     * The one hook the loader needs: a fetcher for each Uri.
     */
    public interface UriFetcherFactory {
        DataFetcher buildFetcher(Uri uri);
    }
}
