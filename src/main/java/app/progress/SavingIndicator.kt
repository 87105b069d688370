/*
 * Shows a short "Saving…" toast as a side effect of construction. The object keeps no state, and
 * nothing needs to be called on it afterwards.
 */
package app.progress

import android.app.Activity
import android.widget.Toast

/** Tells the user that the work is being saved; shown on construction, it goes by itself. */
class SavingIndicator(activity: Activity) {
    init {
        Toast.makeText(activity, "Saving…", Toast.LENGTH_SHORT).show()
    }
}
