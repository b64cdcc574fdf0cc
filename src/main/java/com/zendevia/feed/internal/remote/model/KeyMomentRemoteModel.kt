/*
 * Holds one key moment parsed by Gson from a response, paired with a GraphQL fragment that
 * requests the same keys the constructor maps.
 */
package com.zendevia.feed.internal.remote.model

import com.google.gson.annotations.SerializedName
import com.zendevia.gql.gqlFragment

internal data class KeyMomentRemoteModel(
    @SerializedName("endOffset")
    val endOffset: Double?,
    @SerializedName("product")
    val product: ProductRemoteModel,
    @SerializedName("startOffset")
    val startOffset: Double,
    @SerializedName("title")
    val title: String?
){
    companion object {
        val gqlFragment = gqlFragment {
            field("endOffset")
            // Nests the product's own fragment, so the product's subfields follow whatever
            // ProductRemoteModel selects.
            fragment("product", ProductRemoteModel.gqlFragment)
            field("startOffset")
            field("title")
        }
    }
}
