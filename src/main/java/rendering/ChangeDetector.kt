/*
 * Records the default display's rotation at construction and compares it with the current rotation
 * on each call.
 */
package rendering

import android.app.Activity
import android.content.Context
import android.view.WindowManager

/** Tells whether the display has turned since the scene was laid out, so the scene must be loaded again. */
class ChangeDetector(activity: Activity) {
    private val display = (activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
    private val rotation = display.rotation

    /**
     * Only rotation is compared: a 180-degree turn counts as a change, but a size change at the
     * same rotation does not.
     */
    fun hasChanged(): Boolean = display.rotation != rotation
}
