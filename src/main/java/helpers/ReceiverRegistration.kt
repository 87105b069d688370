/*
 * Subscribes to String events on the app's event bus at construction and finishes the activity
 * when the exit action arrives, until unregister disposes the subscription.
 */
package helpers

import android.app.Activity
import app.session.AppState
import app.util.EventBus
import io.reactivex.disposables.Disposable

/**
 * Receives the app's exit action (posted by the ANR watchdogs and the wallpaper service) for the
 * activity while it lives: the activity finishes. unregister() stops receiving.
 */
class ReceiverRegistration(activity: Activity) {
    /**
     * finish() is posted with runOnUiThread, so it runs on the UI thread whatever thread the bus
     * delivers on.
     */
    private val subscription: Disposable = EventBus.listen(String::class.java)
        .filter { it == AppState.getExitAction() }
        .subscribe { activity.runOnUiThread { activity.finish() } }

    /**
     * Without this call the subscription, and the activity it captured, stay subscribed after the
     * activity is gone.
     */
    fun unregister() {
        subscription.dispose()
    }
}
