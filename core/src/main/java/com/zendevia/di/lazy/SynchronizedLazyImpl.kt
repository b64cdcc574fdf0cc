/*
 * Double-checked locking: a volatile read first, then a locked re-check before the initializer
 * runs once.
 */
package com.zendevia.di.lazy

/**
 * A lazy value computed once under a lock ([lock], or this object when null); every thread sees
 * that one value.
 */
class SynchronizedLazyImpl<out T>(initializer: () -> T, lock: Any?) : Lazy<T> {
    /**
     * Cleared after its one run, so the lambda and everything it captures can be released.
     */
    private var initializer: (() -> T)? = initializer

    @Volatile
    private var _value: Any? = Uninitialized
    private val lock = lock ?: this

    override val value: T
        get() {
            val first = _value
            if (first !== Uninitialized) {
                @Suppress("UNCHECKED_CAST")
                return first as T
            }
            return synchronized(lock) {
                val second = _value
                // Re-check under the lock, because another thread may have computed the value
                // while this one waited.
                if (second !== Uninitialized) {
                    @Suppress("UNCHECKED_CAST")
                    second as T
                } else {
                    val computed = initializer!!()
                    _value = computed
                    initializer = null
                    computed
                }
            }
        }

    override fun isInitialized(): Boolean = _value !== Uninitialized

    override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."

    /**
     * A marker instead of null, so a computed null still counts as initialized.
     */
    private object Uninitialized
}
