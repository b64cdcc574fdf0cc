package com.zendevia.feed.fullscreen

internal interface FullscreenStateHolder {
    /**
     * True only for the instance last passed to FullscreenStateController.setFullscreen.
     */
    fun isFullscreen(instanceId: String?): Boolean
}
