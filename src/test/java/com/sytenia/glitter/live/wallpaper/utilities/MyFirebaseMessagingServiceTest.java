/*
 * Starts the push service under Robolectric with a messaging-event intent shaped like a data push,
 * then checks what it posts to the notification manager. setUp fakes SDK_INT as the 12L level and
 * grants the notification permission. tearDown restores the real level, because that static is
 * shared by every test. Posting is scheduled, so awaitNotification sleeps on the real clock and
 * advances the Android clock before polling.
 */
package com.sytenia.glitter.live.wallpaper.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import valsaVio.activities.Begin;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Holds the real SDK_INT so that tearDown can put it back.
     */
    private int sdk;

    @Before
    public void onAnAndroidLevelThatHandlesPushes() {
        // The service handles data pushes only below Android 13.
        sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void restoreLevel() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private MyFirebaseMessagingService push(String type, String appVersions, String... extras) {
        // Every push has a title, a body, a due time formatted as dd/MM/yyyy HH:mm one minute in
        // the past (so it is already due) and a one-second spread. extras must come as key/value
        // pairs, and a later put of the same key overrides the default, as with
        // distributeOverSeconds.
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("appVersions", appVersions)
                .putExtra("notificationType", type)
                .putExtra("title", "Glitter")
                .putExtra("body", "New today")
                .putExtra("timeToShow", LocalDateTime.now().minusMinutes(1)
                        .format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")))
                .putExtra("distributeOverSeconds", "1");
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // startCommand delivers the intent as a started service. The instance is returned so a
        // test can inspect its private fields.
        return Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1).get();
    }

    /** Lets the scheduled check pass its random spread (on the Android clock), then waits for it. */
    private Notification awaitNotification() throws InterruptedException {
        // Half a second of real sleep plus two seconds on the Android clock covers the one-second
        // spread. Polling then runs up to 300 times, 100 ms apart, about 30 seconds in all.
        Thread.sleep(500);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        for (int i = 0; i < 300 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(100);
        }
        // Asserting exactly one notification means a duplicate post fails the test too.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void aMessagePushForThisVersionPostsItsNotificationWhenDue() throws Exception {
        // The tests rely on this build being matched by "100, 102", "100..." and "...105", but not
        // by "100, 101" or "103...".
        push(AppSettings.INSTANCE.messageNotificationType(), "100, 102", "message", "hello");

        Notification notification = awaitNotification();
        assertEquals("Glitter", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New today", notification.extras.getString(Notification.EXTRA_TEXT));
        // The content PendingIntent's saved intent names Begin, so tapping the notification opens
        // that activity.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Begin.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aMessageSpreadOverNoSecondsPostsWhenDue() throws Exception {
        // A spread of 0 seconds overrides the default of 1, and the push must still post.
        push(AppSettings.INSTANCE.messageNotificationType(), "100, 102", "message", "hello", "distributeOverSeconds", "0");
        awaitNotification();
    }

    @Test
    public void aNewPicturesPushPostsOnlyWhenAnAnnouncedPictureIsNotDownloaded() throws Exception {
        // Marks pictures 2005 and 2010 as already downloaded, in the preference file the service
        // checks.
        app.getSharedPreferences("serverCommunication", Context.MODE_PRIVATE).edit()
                .putBoolean("downloadSentFor2005", true).putBoolean("downloadSentFor2010", true).commit();
        MyFirebaseMessagingService service =
                push(AppSettings.INSTANCE.newPicsNotificationType(), "100...", "newPicsId", "2005, 2010");
        // Every announced picture is already downloaded, so no job is scheduled and the private
        // scheduledJob field stays null. The next push announces 2011, which is not marked, and it
        // posts.
        assertNull(ReflectionHelpers.getField(service, "scheduledJob"));

        push(AppSettings.INSTANCE.newPicsNotificationType(), "100...", "newPicsId", "2005, 2011");
        awaitNotification();
    }

    @Test
    public void aCancelPushClearsTheNotifications() {
        // A notification posted beforehand gives the cancel push something to clear.
        NotificationManagerCompat.from(app).notify(0, new NotificationCompat.Builder(app, "0")
                .setSmallIcon(android.R.drawable.star_on).build());
        push(AppSettings.INSTANCE.cancelNotificationsType(), "...105", "unused", "");
        // There is no waiting here, so the clearing must happen while the start command runs.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void aPushOutsideTheVersionRangeDoesNothing() throws Exception {
        NotificationManagerCompat.from(app).notify(0, new NotificationCompat.Builder(app, "0")
                .setSmallIcon(android.R.drawable.star_on).build());
        // Neither push matches this build's version. The cancel push leaves the earlier
        // notification in place, and the message push posts nothing within the 300 ms waited.
        push(AppSettings.INSTANCE.cancelNotificationsType(), "103...", "unused", "");
        push(AppSettings.INSTANCE.messageNotificationType(), "100, 101", "message", "hello");
        Thread.sleep(300);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }
}
