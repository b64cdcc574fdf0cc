/*
 * Implements both fullscreen interfaces on one object, so the id stored by setFullscreen is what
 * isFullscreen checks.
 */
package com.zendevia.feed.internal

import com.zendevia.feed.fullscreen.FullscreenStateController
import com.zendevia.feed.fullscreen.FullscreenStateHolder

internal class FullscreenState :
    FullscreenStateHolder,
    FullscreenStateController {
    internal var embedInstanceId: String? = null

    override fun isFullscreen(instanceId: String?): Boolean {
        // A null query never matches, even while nothing is fullscreen.
        return embedInstanceId != null && embedInstanceId == instanceId
    }

    override fun setFullscreen(embedInstanceId: String?) {
        this.embedInstanceId = embedInstanceId
    }
}
