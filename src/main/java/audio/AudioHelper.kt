/*
 * Times the sound loading from construction. Until reset() sets ready, each schedule() call checks
 * whether more than 3000 ms of uptime have passed; the first time they have, it calls onError.
 * Every later call does nothing.
 */
package audio

import android.content.Context
import android.os.SystemClock

/**
 * Watches the glitter sounds: reset() marks them loaded and ready; schedule() is called once per
 * frame and reports an error once when the sounds were not ready within the grace period.
 */
class AudioHelper(context: Context) {
    private val createdAt = SystemClock.uptimeMillis()
    private var ready = false
    private var reported = false

    fun reset() {
        ready = true
    }

    fun schedule(onError: () -> Unit) {
        if (!ready && !reported && SystemClock.uptimeMillis() > createdAt + 3000) {
            reported = true
            onError()
        }
    }
}
