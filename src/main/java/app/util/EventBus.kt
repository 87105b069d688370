/*
 * Routes events of any type through one hot subject: post delivers to the current subscribers, and
 * listen filters the stream by class. An event posted before anyone listens for its type is not
 * replayed.
 */
package app.util

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * App-wide event bus: actions such as AppState's exit and close-preview names are posted here and
 * reach every screen that listens for their type.
 */
object EventBus {
    /**
     * Serialized so that post can be called from several threads while subscribers still receive
     * one event at a time.
     */
    private val events = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) = events.onNext(event)

    fun <T> listen(type: Class<T>): Observable<T> = events.ofType(type)
}
