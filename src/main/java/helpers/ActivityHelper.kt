/*
 * A single hook, attach, that Begin calls after setting up its activity and that leaves the
 * activity unchanged.
 */
package helpers

import android.app.Activity

/**
 * Called by Begin once the activity is set up. Nothing in the app shows what it must add to the
 * activity, so it leaves the activity as it is.
 */
object ActivityHelper {
    fun attach(activity: Activity) {
    }
}
