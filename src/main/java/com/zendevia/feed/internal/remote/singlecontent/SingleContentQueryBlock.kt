package com.zendevia.feed.internal.remote.singlecontent

import com.zendevia.gql.GqlMutation
import com.zendevia.gql.GqlParameterType
import com.zendevia.gql.gqlParamOf

/**
 * Selects the video or livestream whose id the query holds.
 */
internal fun singleContentQueryBlock(query: SingleContentQuery): GqlMutation.() -> Unit = {
    mutation(
        "videoOrLiveStream",
        gqlParamOf(GqlParameterType.String("id", query.elementId)),
        SingleContentMutation(query).fragment
    )
}
