package com.zendevia.feed.internal.remote.shareurl

import com.zendevia.gql.GqlMutation
import com.zendevia.gql.GqlParameterType
import com.zendevia.gql.gqlParamOf

/**
 * Creates the feed that the share url leads to and selects its first page.
 */
internal class ShareUrlMutationBuilder(private val pageSize: Int, private val query: ShareUrlRemoteQuery) :
    (GqlMutation) -> Unit {

    override fun invoke(mutation: GqlMutation) {
        mutation.mutation(
            "createShareFeed",
            gqlParamOf(GqlParameterType.String("url", query.url)),
            ShareUrlUnionMutation(pageSize, query)
        )
    }
}
