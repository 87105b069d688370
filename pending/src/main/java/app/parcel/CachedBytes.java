/*
 * Supplies the byte array behind SignatureData lazily. Subclasses only implement computeBytes, and
 * getBytes caches the result weakly and rebuilds it whenever the cached array has been collected.
 */
package app.parcel;

import java.lang.ref.WeakReference;

// computed bytes are held weakly and recomputed once collected
abstract class CachedBytes extends SignatureData {
    /**
     * Shared sentinel whose get() returns null, so the first getBytes call always computes.
     */
    private static final WeakReference EMPTY_REF = new WeakReference((Object)null);
    private WeakReference cache;

    CachedBytes(byte[] bytes) {
        super(bytes);
        this.cache = EMPTY_REF;
    }

    @Override
    final byte[] getBytes() {
        // Locking on the instance stops concurrent callers from computing and replacing the cache
        // at the same time.
        synchronized(this) {
            byte[] bytes = (byte[])this.cache.get();
            if (bytes == null) {
                bytes = this.computeBytes();
                this.cache = new WeakReference((Object)bytes);
            }

            return bytes;
        }
    }

    protected abstract byte[] computeBytes();
}
