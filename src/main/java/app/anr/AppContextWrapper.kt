/*
 * Keeps a single ContextWrapper through SingletonHolder and offers a delayed check that closes the
 * camera preview when no photo became ready shortly after starting.
 */
package app.anr

import android.content.Context
import android.content.ContextWrapper
import android.os.SystemClock
import app.session.AppState
import app.util.EventBus
import common.SingletonHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AppContextWrapper private constructor(c: Context) :
    ContextWrapper(c) {
    companion object : SingletonHolder<AppContextWrapper, Context>(::AppContextWrapper) {
        fun startDelayedCheck(frontCameraEnabled: Boolean) {
            if (frontCameraEnabled && AppState.isNougatOrLater()) {

                CoroutineScope(Dispatchers.Default).launch {
                    val startedAt = SystemClock.uptimeMillis()
                    val timeoutMs = 600

                    // Polls uptime in 100 ms steps, so the wait is at least 600 ms; with startedAt
                    // 10000 the loop leaves at uptime 10600 or later.
                    while (SystemClock.uptimeMillis() < startedAt + timeoutMs) {
                        delay(100)
                    }

                    if (!AppState.isPhotoReady()) {
                        EventBus.post(AppState.closePreviewAction)
                    }

                    // Cleared whether or not the preview closed, so each check needs a fresh ready
                    // signal.
                    AppState.setPhotoReady(false)
                }
            }
        }
    }
}
