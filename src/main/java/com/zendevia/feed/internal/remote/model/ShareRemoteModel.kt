/*
 * Gson fills shareLink from a GraphQL reply; the companion supplies the field selection and the
 * baseUrl argument used to build that request.
 */
package com.zendevia.feed.internal.remote.model

import com.google.gson.annotations.SerializedName
import com.zendevia.gql.GqlMutation
import com.zendevia.gql.GqlParameterType
import com.zendevia.gql.gqlParamOf

data class ShareRemoteModel(
    @SerializedName("shareLink")
    val shareLink: String
) {
    companion object {
        /** GraphQL response fragment for the share mutation. */
        val gqlFragment: GqlMutation.() -> Unit = {
            field("shareLink")
        }

        /**
         * Passes shareBaseUrl as one string argument named baseUrl.
         */
        fun gqlParameters(shareBaseUrl: String): List<GqlParameterType> = gqlParamOf(
            GqlParameterType.String("baseUrl", shareBaseUrl)
        )
    }
}
