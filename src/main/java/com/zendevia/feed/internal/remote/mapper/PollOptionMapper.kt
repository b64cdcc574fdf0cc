/*
 * Maps a remote poll option to a domain PollOption, keeping only its text.
 */
package com.zendevia.feed.internal.remote.mapper

import com.zendevia.common.video.PollOption
import com.zendevia.feed.internal.remote.model.PollOptionRemoteModel

internal class PollOptionMapper {
    fun toDomain(option: PollOptionRemoteModel): PollOption = PollOption(text = option.text)
}
