/*
 * Runs a task on the IO dispatcher under a time limit and ends the process if it overruns or
 * throws a NullPointerException; monitor returns at once and the check runs in its own coroutine.
 */
package app.anr

import app.session.AppState
import app.util.EventBus
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.*
import kotlin.system.exitProcess

class TaskMonitor {

    fun monitor(
        place: String,
        timeoutMs: Long,
        blockingTask: suspend () -> Unit,
    ) {
        CoroutineScope(Dispatchers.Default).launch {
            // Unit when the work finishes within timeoutMs, null on timeout; with 2000 ms, a task
            // done at 1500 passes and one still running at 2500 exits.
            val completed = withTimeoutOrNull(timeoutMs) {
                withContext(Dispatchers.IO) {
                    val work = async {
                        try {
                            blockingTask()
                        } catch (e: NullPointerException) {
                            FirebaseCrashlytics.getInstance()
                                .recordException(e)
                            EventBus.post(AppState.getExitAction())
                            exitProcess(0)
                        }
                    }

                    val watcher = async {
                        while (isActive) {
                            delay(500)
                        }
                    }

                    work.await()
                    // withContext waits for all its children, so the endless watcher must be
                    // cancelled or the block would never finish and would always time out.
                    watcher.cancelAndJoin()
                }
            }

            if (completed == null) {
                FirebaseCrashlytics.getInstance()
                    .recordException(Throwable("ANR detected at $place"))
                EventBus.post(AppState.getExitAction())
                exitProcess(0)
            }
        }
    }
}
