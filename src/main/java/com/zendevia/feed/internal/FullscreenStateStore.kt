/*
 * One mutable id marks the fullscreen feed element; isFullscreen is false while no id is set, even
 * for a null argument, so passing null clears fullscreen.
 */
package com.zendevia.feed.internal

import com.zendevia.feed.fullscreen.FullscreenStateController
import com.zendevia.feed.fullscreen.FullscreenStateHolder

internal class FullscreenStateStore : FullscreenStateHolder, FullscreenStateController {
    @JvmField
    var fullscreenId: String? = null

    override fun isFullscreen(feedElementId: String?): Boolean {
        return fullscreenId?.let { it == feedElementId } ?: false
    }

    override fun setFullscreen(feedElementId: String?) {
        fullscreenId = feedElementId
    }
}
