/*
 * Launches a callback on the Default coroutine dispatcher in a new scope.
 */
package helpers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Runs the start-up work off the main thread; the caller moves back to the UI thread itself. */
class StartupRunner {
    fun start(onStarted: () -> Unit) {
        // The scope is kept nowhere, so nothing here cancels it and onStarted runs to completion.
        CoroutineScope(Dispatchers.Default).launch { onStarted() }
    }
}
