package com.zendevia.feed.internal.remote.playlist

import com.zendevia.gql.GqlMutation
import com.zendevia.gql.GqlParameterType
import com.zendevia.gql.gqlParamOf

/**
 * Creates a feed of the playlist in the channel and selects its first count items.
 */
internal class PlaylistFeedMutation(
    private val count: Int,
    private val remote: PlaylistRemote
) : (GqlMutation) -> Unit {
    override fun invoke(mutation: GqlMutation) {
        mutation.mutation(
            name = "createChannelPlaylistFeed",
            arguments = gqlParamOf(
                GqlParameterType.String("channelId", remote.channelId),
                GqlParameterType.String("playlistId", remote.playlistId)
            ),
            mutation = FeedUnionMutation(count, remote)
        )
    }
}
