/*
 * Starts an intent that preselects GeneralLauncher as the live wallpaper. If no activity handles
 * it, the generic live wallpaper chooser is started instead. If that fails too, the error goes to
 * Crashlytics.
 */
package rendering

import android.app.Activity
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sytenia.glitter.live.wallpaper.GeneralLauncher

/** Opens the system's live wallpaper screen at the app's wallpaper service (the system's chooser where that screen is missing). */
class LiveWallpaperSetter(private val activity: Activity) {
    fun launch() {
        // The component extra names this app's service, so the system screen opens on it rather
        // than on a list.
        val change = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
            .putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName(activity, GeneralLauncher::class.java))
        try {
            activity.startActivity(change)
        } catch (e: ActivityNotFoundException) {
            try {
                // This intent carries no component, so the user must find the wallpaper in the
                // chooser.
                activity.startActivity(Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER))
            } catch (e2: ActivityNotFoundException) {
                // Only the second failure is recorded; then nothing opens and the call returns
                // normally.
                FirebaseCrashlytics.getInstance().recordException(e2)
            }
        }
    }
}
