/*
 * Adds Video and LiveStream fragments to a GraphQL field so that one selection covers both node
 * types. Each fragment is built from the remote source's logo config and share base URL.
 */
package com.zendevia.feed.internal.remote

import com.zendevia.feed.internal.remote.model.LivestreamRemoteModel
import com.zendevia.feed.internal.remote.model.VideoRemoteModel
import com.zendevia.gql.GqlField

internal class UnionFragmentBuilder(private val repository: RemoteFeedSource) : (GqlField) -> Unit {
    override fun invoke(field: GqlField) {
        field.fragment("Video", VideoRemoteModel.gqlFragment(repository.logoConfig, repository.shareBaseUrl))
        field.fragment("LiveStream", LivestreamRemoteModel.gqlFragment(repository.logoConfig, repository.shareBaseUrl))
    }
}
