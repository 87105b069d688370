/*
 * Records the chosen wallpaper id and photo at construction; isFinished compares them with the
 * live preferences on every read.
 */
package helpers

import android.content.Context
import app.session.AppPrefs

/** Remembers the wallpaper a scene was loaded for; isFinished turns true once the user picks another wallpaper or photo. */
class Loader(context: Context) {
    private val settings = AppPrefs.getInstance(context.applicationContext)
    private val itemId = settings.itemId.value
    private val photo = settings.chosenPhoto.value

    /**
     * Item id 0 stands for the user's photo, so only then does a new photo count; for example, id
     * 5 staying 5 with a new photo stays false.
     */
    val isFinished: Boolean
        get() = settings.itemId.value != itemId || (itemId == 0 && settings.chosenPhoto.value != photo)
}
