/*
 * Describes a product image: URL, id, nullable externalId and position, plus nested units,
 * deserialized by Gson from the shape gqlFragment selects.
 */
package com.zendevia.feed.internal.remote.model

import com.google.gson.annotations.SerializedName
import com.zendevia.gql.GqlField
import com.zendevia.gql.gqlFragment

data class ProductImageRemoteModel(
    @SerializedName("externalId") val externalId: String?,
    @SerializedName("id") val id: String,
    @SerializedName("position") val position: Int?,
    @SerializedName("units") val units: List<ProductImageUnitRemoteModel> = emptyList(),
    @SerializedName("url") val url: String
) {
    companion object {
        val gqlFragment: GqlField = gqlFragment {
            field("externalId")
            field("id")
            field("position")
            // Embeds ProductImageUnitRemoteModel's fragment, so each entry in units carries its
            // id.
            fragment("units", ProductImageUnitRemoteModel.gqlFragment)
            field("url")
        }
    }
}
