// Stand-in for the SDK's NetworkMonitor (the device's connectivity).
package com.zendevia.stubs

import com.zendevia.common.NetworkMonitor
import kotlinx.coroutines.CoroutineScope

/**
 * Online or offline as [isOnline] says; there are no changes to follow.
 */
class StubNetworkMonitor(var isOnline: Boolean = true) : NetworkMonitor {
    override fun isNetworkAvailable(): Boolean = isOnline

    override fun collectNetworkChanges(scope: CoroutineScope) = Unit
}
