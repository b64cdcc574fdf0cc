/*
 * Opens a union on the mutation for a playlist group request and hands remote, video, liveStream
 * and arguments to PlaylistGroupUnion. PlaylistGroupUnion is the only branch defined here.
 */
package com.zendevia.feed.internal.remote.playlistgroup

import com.zendevia.gql.GqlField
import com.zendevia.gql.GqlMutation
import com.zendevia.gql.GqlParameterType

internal class PlaylistGroupsUnionMutation(
    private val remote: PlaylistGroupQuery,
    private val video: GqlField,
    private val liveStream: GqlField,
    private val arguments: List<GqlParameterType>
) : (GqlMutation) -> Unit {
    override fun invoke(mutation: GqlMutation) {
        mutation.union(
            PlaylistGroupUnion(
                remote = remote,
                video = video,
                liveStream = liveStream,
                arguments = arguments
            )
        )
    }
}
