package com.google.firebase.messaging;

import android.util.Log;

/**
 * Stand-in for Firebase Messaging's client (not served here): there is no push server to
 * subscribe with, so a topic subscription is only logged.
 */
public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        Log.i("FirebaseMessaging", "subscribed to " + topic);
    }
}
