package com.zendevia.feed.internal.remote.model

import com.zendevia.gql.GqlField
import com.zendevia.gql.gqlFragment
import com.zendevia.gson.annotations.SerializedName

data class ProductImageRemoteModel(
    @SerializedName("externalId") val externalId: String?,
    @SerializedName("id") val id: String,
    @SerializedName("position") val position: Int?,
    @SerializedName("units") val units: List<ProductImageUnitRemoteModel> = listOf(),
    @SerializedName("url") val url: String
) {
    companion object {
        /**
         * Selection set that ProductRemoteModel nests under its "images" field, so it shapes every
         * product image query.
         */
        val gqlFragment: GqlField = gqlFragment {
        }
    }
}
