package app.ui.compat

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

/**
 * Holds the dispatcher that runs work on the main looper.
 */
object MainHandlers {
    /**
     * Dispatcher backed by an async Handler on the main looper,
     * or null when it could not be created.
     */
    val mainHandler: HandlerDispatcher? = runCatching {
        // Any failure while creating the handler, including reflection errors, yields null instead
        // of throwing during object initialization.
        createHandler(Looper.getMainLooper(), true).asCoroutineDispatcher()
    }.getOrNull()

    /**
     * Creates a Handler for [looper]; when [async] is set an async Handler is
     * obtained reflectively, falling back to a plain one if that is unavailable.
     */
    fun createHandler(looper: Looper, async: Boolean): Handler {
        return if (async) {
            // From API 28 the static createAsync factory is used; older releases only have the
            // hidden three-argument constructor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Handler::class.java
                    .getDeclaredMethod("createAsync", Looper::class.java)
                    .invoke(null, looper) as Handler
            } else {
                try {
                    Handler::class.java
                        .getDeclaredConstructor(
                            Looper::class.java,
                            Handler.Callback::class.java,
                            Boolean::class.javaPrimitiveType
                        )
                        .newInstance(looper, null, true) as Handler
                } catch (_: NoSuchMethodException) {
                    Handler(looper)
                }
            }
        } else {
            Handler(looper)
        }
    }

    @Volatile
    private var choreographer: Choreographer? = null

}
