/*
 * Tries to load libGDX's native library and reports success as a boolean.
 */
package helpers

import android.app.Activity
import com.badlogic.gdx.utils.GdxNativesLoader
import com.badlogic.gdx.utils.SharedLibraryLoadRuntimeException

/**
 * After a restart caused by a native-library load failure: tells whether libGDX's native library
 * loads now, which the preview screens need.
 */
class PermissionChecker {
    /**
     * Only SharedLibraryLoadRuntimeException becomes false; any other exception from the loader
     * reaches the caller.
     */
    fun check(activity: Activity): Boolean = try {
        GdxNativesLoader.load()
        true
    } catch (e: SharedLibraryLoadRuntimeException) {
        false
    }
}
