/*
 * Creates the instance lazily with double-checked locking. A volatile read returns an existing
 * instance without locking; otherwise the first caller inside the lock builds it and drops the
 * creator, so the lambda can be collected. Once an instance exists, later arguments are ignored.
 */
package common

/**
 * Base of the companions that keep one instance per process, made from its argument (a Context)
 * on the first call to getInstance.
 */
open class SingletonHolder<out T, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator

    @Volatile
    private var instance: T? = null

    val isInitialized: Boolean
        get() = instance != null

    fun getInstance(arg: A): T {
        instance?.let { return it }
        return synchronized(this) {
            instance ?: creator!!(arg).also {
                instance = it
                creator = null
            }
        }
    }
}
