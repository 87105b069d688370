/*
 * Receives Firebase Cloud Messaging data messages and, when a message targets app version 102,
 * schedules a notification for a given time. onMessageReceived parses the payload and decides by
 * notification type whether anything is shown. It then starts a coroutine that polls the clock
 * until the time is reached plus a random spread. At that point it stores a RetrievedNotification
 * in AppSettings and posts the notification through showNotification. Only one scheduled job is
 * kept, and each new data message cancels the previous one. onNewToken subscribes the device to a
 * topic chosen by test mode.
 */
package com.sytenia.glitter.live.wallpaper.utilities

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.sytenia.glitter.live.wallpaper.R
import valsaVio.activities.Begin
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import models.RetrievedNotification
import java.util.Random
import kotlinx.coroutines.Dispatchers

class MyFirebaseMessagingService : FirebaseMessagingService() {
  /**
   * Every call uses channel "0" and notification id 0, so a new notification replaces the previous
   * one; a tap opens Begin in a fresh task.
   */
  private fun showNotification(title: String, body: String) {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      val channel =
        NotificationChannel("0", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
      val notificationManager =
        applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
      notificationManager.createNotificationChannel(channel)
    }
    val i = Intent(this, Begin::class.java)
    i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    // FLAG_UPDATE_CURRENT refreshes the intent of an existing PendingIntent with request code 0;
    // FLAG_IMMUTABLE is added from API 23.
    var flags = PendingIntent.FLAG_UPDATE_CURRENT
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
      flags = flags or PendingIntent.FLAG_IMMUTABLE
    }
    val pendingIntent = PendingIntent.getActivity(applicationContext, 0, i, flags)
    val notificationBuilder =
      NotificationCompat.Builder(applicationContext, "0")
        .setSmallIcon(R.mipmap.notification)
        .setContentTitle(title)
        .setContentText(body)
        .setColor(Color.parseColor("#D200D2"))
        .setPriority(Notification.PRIORITY_DEFAULT)
        .setOnlyAlertOnce(true)
        .setContentIntent(pendingIntent)
        .setAutoCancel(true)
    NotificationManagerCompat.from(applicationContext)
      .notify(0, notificationBuilder.build())
  }

  // splits the text and keeps a delimiter between neighbouring parts, empty parts dropped
  private fun splitKeepingDelimiter(text: String, delimiter: String) =
    text.split(delimiter).flatMap { listOf(it, delimiter) }.dropLast(1).filter { it.isNotEmpty() }

  // either a ", " separated list of version codes or an open range like "100..." or "...105"
  private fun isVersionTargeted(appVersions: String) =
    if (appVersions.contains(", ")) {
      // Every item must be an integer or toInt throws, which the caller's catch handles; "101,
      // 102, 110" matches.
      appVersions.split(", ")
        .map { it.toInt() }.toIntArray().any { it == 102 }
    } else {
      // "100..." gives "100", "...", so 102 >= 100 passes. "...105" gives "...", "105" and passes
      // because 105 >= 102. A single value such as "102" is all digits and is treated like
      // "102...".
      val rangeParts = splitKeepingDelimiter(appVersions, "...")
      if (TextUtils.isDigitsOnly(rangeParts[0])) {
        102 >= rangeParts[0].toInt()
      } else {
        TextUtils.isDigitsOnly(rangeParts[1]) && 102 <= rangeParts[1].toInt()
      }
    }


  override fun onMessageReceived(remoteMessage: RemoteMessage) {

    // Only data messages are handled, and only below API 33; anything else is ignored.
    if (remoteMessage.data.isNotEmpty() &&
      android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
    ) {
      try {
        // The previous pending notification is dropped even if this message turns out not to be
        // targeted.
        scheduledJob?.cancel()
        scheduledJob = null
        val message = remoteMessage.data
        // A missing key makes !! throw, and the catch below then clears the stored notification.
        val isVersionTargeted = isVersionTargeted(message["appVersions"]!!)
        if (isVersionTargeted) {
          val notificationType = message["notificationType"]!!
          val title = message["title"]!!
          val body = message["body"]!!
          var timeToShow = message["timeToShow"]!!
          // A time without "/" is treated as a daily "HH:mm". It gets a fixed date only so that it
          // parses with the dd/MM/yyyy HH:mm pattern; later only its hour and minute are used.
          val itIsHourly = !(timeToShow.contains("/"))
          if (itIsHourly) timeToShow = "01/01/2021 $timeToShow"
          val distributeOverSeconds = message["distributeOverSeconds"]!!.toInt()
          val pickIds: IntArray?
          var notificationText: String? = null
          var shouldShowNotification: Boolean

          if (notificationType == AppSettings.newPicsNotificationType()) {

            val cDB = AppDatabase.getInstance(applicationContext)
            // Each id is reduced by 2000 before the lookup, so "2015, 2020" checks 15 and 20. The
            // notification is shown if any of them is not downloaded.
            pickIds = message["newPicsId"]!!.split(", ").map {
              it.toInt() - 2000
            }.toIntArray()
            shouldShowNotification = false
            for (pickId in pickIds!!) {
              if (!cDB.picsDao().isDownloaded(pickId)) {
                shouldShowNotification = true
              }
            }

          } else {
            pickIds = null

            if (notificationType == AppSettings.messageNotificationType()) {
              val n = message["message"]!!
              notificationText = n
              shouldShowNotification = true
            } else {
              shouldShowNotification = false
              // Cancel-type messages clear all of this app's notifications and schedule nothing;
              // other types do nothing.
              if (notificationType == AppSettings.cancelNotificationsType()) {
                NotificationManagerCompat.from(applicationContext).cancelAll()
              }
            }
          }
          if (shouldShowNotification) {
            val notificationTime = java.time.LocalDateTime.parse(
              timeToShow, java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")
            )
            // Polls every 600000 ms until the time is reached, then every 20000 ms until the
            // random spread has passed.
            var waitBetweenChecks = 600000L
            var timeToTheShowNotification = 0L
            scheduledJob =
              CoroutineScope(Dispatchers.Default)
                .launch {
                  while (isActive) {
                    val now = java.time.LocalDateTime.ofInstant(
                      java.util.Calendar.getInstance().toInstant(),
                      java.time.ZoneId.systemDefault()
                    )
                    val shouldShow =
                      if (itIsHourly) {
                        // For daily times, this fires when the current hour is 1 or 2 hours past
                        // the target hour, or within the target hour at or after its minute. With
                        // a target of 09:30 it fires at 09:45, 10:05 or 11:59, but not at 09:10 or
                        // 12:00. The hour difference does not wrap at midnight, so 23:30 against
                        // 00:10 gives -23.
                        val hoursDiiference = now.hour - notificationTime.hour
                        hoursDiiference in 1..2 || (
                                now.hour == notificationTime.hour && now.minute >= notificationTime.minute
                                )
                      } else {
                        // Dated times fire at any check after that moment.
                        now.isAfter(notificationTime)
                      }
                    if (shouldShow) {

                      if (timeToTheShowNotification == 0L) {
                        waitBetweenChecks = 20000L
                        // The random delay is drawn once. A distributeOverSeconds that is not
                        // positive means no extra delay.
                        timeToTheShowNotification =
                          SystemClock.uptimeMillis() +
                                  (if (distributeOverSeconds > 0) Random().nextInt(distributeOverSeconds * 1000) else 0)

                      }
                      // uptimeMillis does not advance during deep sleep, so the spread delay
                      // counts only time the device is awake.
                      if (SystemClock.uptimeMillis() > timeToTheShowNotification) {
                        val retrievedNotification =
                          RetrievedNotification(notificationType, pickIds, notificationText)
                        // Stored even when notification permission is missing, so the app can read
                        // it without any visible notification.
                        AppSettings.setRetrievedNotification(retrievedNotification)

                        if (ContextCompat.checkSelfPermission(
                            applicationContext,
                            Manifest.permission.POST_NOTIFICATIONS
                          ) ==
                          PackageManager.PERMISSION_GRANTED
                        ) {
                          showNotification(title, body)
                        }
                        // cancel() ends the job: the following delay throws the cancellation, so
                        // the loop does not run again.
                        cancel()
                      }
                    }
                    delay(waitBetweenChecks)
                  }
                }
          }
        }
      } catch (e: Exception) {
        // Any failure clears the stored notification and is reported to Crashlytics.
        e.printStackTrace()
        AppSettings.setRetrievedNotification(null)
        FirebaseCrashlytics.getInstance().recordException(e)
      }
    }


  }

  override fun onNewToken(s: String) {
    super.onNewToken(s)
    // Subscribes on each new token, choosing the test topic when AppSettings reports test mode.
    FirebaseMessaging.getInstance()
      .subscribeToTopic(if (AppSettings.isTestMode()) "test_1" else "generalNew")

  }

  /**
   * The one outstanding schedule; each data message cancels it before anything else.
   */
  private var scheduledJob: Job? = null
}
