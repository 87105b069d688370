/*
 * Merges repeated requests into at most one pending post to the main thread, with a flag marking
 * that a block is queued.
 */
package helpers

import android.os.Handler
import android.os.Looper

/** Runs a block on the main thread; while one is waiting there, further calls are dropped (the render loop calls it every frame). */
class Tracker {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Volatile because the flag is set on the calling thread and cleared on the main thread.
     */
    @Volatile
    private var waiting = false

    fun track(block: () -> Unit) {
        if (waiting) return
        waiting = true
        handler.post {
            // The flag is cleared before block runs, so a track call made inside block queues a
            // new post.
            waiting = false
            block()
        }
    }
}
