package com.zendevia.feed.internal.remote.sku

import com.zendevia.gql.GqlMutation
import com.zendevia.gql.GqlParameterType
import com.zendevia.gql.gqlParamOf

/**
 * Creates a feed of the channel items that carry the query's products; page is the page size.
 */
internal fun feedMutationBlock(page: Int, query: SkuRemoteQuery): GqlMutation.() -> Unit = {
    mutation(
        "createChannelProductExtIdFeed",
        gqlParamOf(
            GqlParameterType.String("channelId", query.channelId),
            GqlParameterType.StringList("productExtIds", query.productExtIds)
        ),
        SkuFeedMutation(page, query).fragment
    )
}

/**
 * Selects the pageSize items of the feed whose id is startCursor, after the end cursor uid of
 * the previous page.
 */
internal fun feedQueryBlock(startCursor: String, query: SkuRemoteQuery, pageSize: Int, uid: String): GqlMutation.() -> Unit = {
    mutation("feed", gqlParamOf(GqlParameterType.String("id", startCursor)), SkuFeedByIdMutation(pageSize, query, uid))
}

/**
 * Selects the feed id and at most pageSize items after endCursor.
 */
internal fun feedByIdField(pageSize: Int, query: SkuRemoteQuery, endCursor: String): GqlMutation.() -> Unit = {
    field("id")
    mutation(
        "itemsConnection",
        gqlParamOf(GqlParameterType.Int("first", pageSize), GqlParameterType.String("after", endCursor)),
        SkuConnectionFragmentsMutation(query)
    )
}

internal val channelNotFoundError: GqlMutation.() -> Unit = {
    field("message")
}
