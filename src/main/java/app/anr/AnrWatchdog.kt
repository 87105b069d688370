/*
 * Ends the process when monitoring is on and heartbeats go stale; a loop started on first access
 * to the object polls both volatile fields every 500 ms.
 */
package app.anr

import app.session.AppState
import app.util.EventBus
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.system.exitProcess

object AnrWatchdog {

    /**
     * Wall-clock millis; left at 0, turning monitoring on trips the check at the next poll.
     */
    @Volatile
    var lastHeartbeat: Long = 0L

    @Volatile
    var monitoring = false

    init {
        // Exits the app once monitoring is on and the last heartbeat is older than 7.5 s
        CoroutineScope(Dispatchers.Default).launch {
            while (true) {
                val now = System.currentTimeMillis()

                // With a heartbeat at 1000, exit fires on the first poll past 8500, so up to 500
                // ms late.
                if (now > lastHeartbeat + 7500 && monitoring) {
                    FirebaseCrashlytics.getInstance()
                        .recordException(Exception("ANR on ContinuousExecutionANR"))
                    EventBus.post(AppState.getExitAction())
                    exitProcess(0)
                }

                delay(500L)
            }
        }
    }
}
