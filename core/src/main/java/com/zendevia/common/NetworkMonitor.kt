package com.zendevia.common

import kotlinx.coroutines.CoroutineScope

/**
 * The device's connectivity, as the host app sees it.
 */
interface NetworkMonitor {
    fun isNetworkAvailable(): Boolean

    /**
     * Starts following connectivity changes in [scope]; they stop when the scope is cancelled.
     */
    fun collectNetworkChanges(scope: CoroutineScope)
}
