/*
 * Turns the uptime milliseconds between calls into a capped count of 60 Hz frames.
 */
package timing

import android.os.SystemClock

/** Time between frames for animations, in frames of 1/60 s. */
class FrameTimer {
    /**
     * Starts at construction, so the first delta counts from when the timer was made.
     */
    private var last = SystemClock.uptimeMillis()

    /** Frames since the previous call, at most [MAX_STEP] so that a pause doesn't jump ahead. */
    fun delta(): Float {
        val now = SystemClock.uptimeMillis()
        // For example, 50 ms gives 50 / 16.67 = 3 frames, and 100 ms gives 6, which is capped to
        // 4.
        val frames = (now - last) / FRAME_MS
        last = now
        return frames.coerceAtMost(MAX_STEP)
    }

    private companion object {
        const val FRAME_MS = 1000f / 60f
        const val MAX_STEP = 4f
    }
}
