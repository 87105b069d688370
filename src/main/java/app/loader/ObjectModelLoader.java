/*
 * Pass-through Glide loader that accepts any model and hands that same object back as the loaded
 * data, keyed by an ObjectKey of the model. One shared loader instance is returned both by
 * getInstance and by the nested factory's build, and the loader keeps no state between loads.
 */
package app.loader;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;

public class ObjectModelLoader implements ModelLoader {
    private static final ObjectModelLoader instance = new ObjectModelLoader();

    public static ObjectModelLoader getInstance() {
        return instance;
    }

    @Override
    public ModelLoader.LoadData buildLoadData(@NonNull Object model, int width, int height, @NonNull Options options) {
        return new ModelLoader.LoadData(new ObjectKey(model), new ObjectDataFetcher(model));
    }

    @Override
    public boolean handles(@NonNull Object model) {
        // True for any model; nothing about it is inspected.
        return true;
    }

    private static class ObjectDataFetcher implements DataFetcher {
        private final Object model;

        ObjectDataFetcher(Object model) {
            this.model = model;
        }

        @Override
        public void loadData(@NonNull Priority priority,
                             @NonNull DataFetcher.DataCallback callback) {
            // Delivers the model at once on the calling thread, so cleanup and cancel have nothing
            // to release or stop.
            callback.onDataReady(model);
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class getDataClass() {
            // The runtime class of the model, e.g. String.class for a String model, so the data
            // type varies from model to model.
            return model.getClass();
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }

    public static class ObjectModelLoaderFactory implements ModelLoaderFactory {
        private static final ObjectModelLoaderFactory instance = new ObjectModelLoaderFactory();

        public static ObjectModelLoaderFactory getInstance() {
            return instance;
        }

        @NonNull
        @Override
        public ModelLoader build(@NonNull MultiModelLoaderFactory multiFactory) {
            // Returns the shared loader; multiFactory is not used.
            return ObjectModelLoader.getInstance();
        }

        @Override
        public void teardown() {
        }

    }
}
