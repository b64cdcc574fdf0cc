/*
 * Copies the four call-to-action fields one to one from the remote model into the domain
 * CallToAction, with no checks or defaults.
 */
package com.zendevia.feed.internal.remote.mapper

import com.zendevia.common.video.CallToAction
import com.zendevia.feed.internal.remote.model.CallToActionRemoteModel

/**
 * Maps a video's call to action.
 */
internal class CallToActionMapper {
    fun toDomain(callToAction: CallToActionRemoteModel): CallToAction = CallToAction(
        type = callToAction.type,
        typeTranslation = callToAction.typeTranslation,
        url = callToAction.url,
        trackUrl = callToAction.trackUrl,
    )
}
