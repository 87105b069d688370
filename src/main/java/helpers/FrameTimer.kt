/*
 * Measures the time between successive tick calls with System.nanoTime.
 */
package helpers

/** The time between frames: each tick returns the seconds since the previous one (0 on the first). */
class FrameTimer {
    private var last = 0L

    fun tick(): Float {
        val now = System.nanoTime()
        // last is 0 only before the first tick, so that call returns 0; for example 16,666,667 ns
        // gives about 0.0167 s.
        val delta = if (last == 0L) 0f else (now - last) / 1_000_000_000f
        last = now
        return delta
    }
}
