/*
 * Holds the push type names and the last retrieved notification in process memory. The type names
 * are fixed return values, and the stored notification lasts only as long as the process.
 */
package com.sytenia.glitter.live.wallpaper.utilities

import models.RetrievedNotification

/** The push settings: the notification types that pushes carry, and the last push that came due. */
object AppSettings {
    private var retrievedNotification: RetrievedNotification? = null

    fun newPicsNotificationType() = "newPics"

    fun messageNotificationType() = "message"

    fun cancelNotificationsType() = "cancelNotifications"

    fun setRetrievedNotification(notification: RetrievedNotification?) {
        retrievedNotification = notification
    }

    // Release builds subscribe to the general topic, not the test one.
    fun isTestMode() = false
}
