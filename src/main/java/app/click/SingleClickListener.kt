/*
 * Debounces clicks by comparing the uptime clock with the last accepted click. A click reaches
 * onSingleClick only when at least INTERVAL_MS has passed since then, and the repeats in between
 * are dropped.
 */
package app.click

import android.os.SystemClock
import android.view.View

/** A click listener that lets through one click and drops the repeats that follow within a second. */
abstract class SingleClickListener : View.OnClickListener {
    /**
     * Starting one interval in the past lets the very first click through, even when uptime is
     * still under a second.
     */
    private var lastClick = -INTERVAL_MS

    internal abstract fun onSingleClick(v: View)

    override fun onClick(v: View) {
        val now = SystemClock.uptimeMillis()
        if (now - lastClick < INTERVAL_MS) return
        lastClick = now
        onSingleClick(v)
    }

    private companion object {
        const val INTERVAL_MS = 1000L
    }
}
