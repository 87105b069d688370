/*
 * An attach hook for the base context that leaves the context unchanged.
 */
package locale

import android.content.Context

/**
 * Called from Begin.attachBaseContext. The app keeps no language setting of its own, so the
 * context keeps the device's locale.
 */
object LocaleHelper {
    fun attach(context: Context) {
    }
}
