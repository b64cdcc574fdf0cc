/*
 * Wraps a livestream provider's nullable name for Gson decoding, with a GraphQL fragment that
 * selects only that name field.
 */
package com.zendevia.feed.internal.remote.model

import com.google.gson.annotations.SerializedName
import com.zendevia.gql.gqlFragment

internal data class LivestreamProviderInfoRemoteModel(
    @SerializedName("name")
    val name: LivestreamProviderRemoteModel?
){
    companion object {
        val gqlFragment = gqlFragment {
            field("name")
        }
    }
}
