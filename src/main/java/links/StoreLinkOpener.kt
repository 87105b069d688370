/*
 * Starts an ACTION_VIEW intent for a URL string from the given activity.
 */
package links

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.google.firebase.crashlytics.FirebaseCrashlytics

/** Opens a store or web address in whatever app handles it; with none, nothing opens. */
object StoreLinkOpener {
    @JvmStatic
    fun open(activity: Activity, url: String) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            // When no app handles the link, the exception goes to Crashlytics and is swallowed, so
            // callers never see it.
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
