/*
 * Converts a remote subtitle into a domain VideoSubtitle by copying key, locale and url across
 * unchanged.
 */
package com.zendevia.feed.internal.remote.mapper

import com.zendevia.common.video.VideoSubtitle
import com.zendevia.feed.internal.remote.model.SubtitleRemoteModel

internal class SubtitleMapper {
    fun toDomain(subtitle: SubtitleRemoteModel): VideoSubtitle = VideoSubtitle(
        key = subtitle.key,
        locale = subtitle.locale,
        url = subtitle.url,
    )
}
