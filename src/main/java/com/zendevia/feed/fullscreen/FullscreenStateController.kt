/*
 * Marks which embed instance is fullscreen; passing null clears it.
 */
package com.zendevia.feed.fullscreen

internal interface FullscreenStateController {
    fun setFullscreen(embedInstanceId: String?)
}
