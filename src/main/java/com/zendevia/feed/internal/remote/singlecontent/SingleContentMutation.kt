/*
 * Builds the GraphQL union selection for one content item, whose Video and LiveStream branches use
 * model fragments built from the query's logo config and share base URL.
 */
package com.zendevia.feed.internal.remote.singlecontent

import com.zendevia.feed.internal.remote.model.LivestreamRemoteModel
import com.zendevia.feed.internal.remote.model.VideoRemoteModel
import com.zendevia.gql.GqlMutation

internal class SingleContentMutation(query: SingleContentQuery) {

    val fragment: GqlMutation.() -> Unit = {
        union {
            fragment("Video", VideoRemoteModel.gqlFragment(query.logoConfig, query.shareBaseUrl))
            fragment(
                "LiveStream",
                LivestreamRemoteModel.gqlFragment(query.logoConfig, query.shareBaseUrl)
            )
        }
    }
}
