/*
 * Holds an image unit's id; ProductImageRemoteModel embeds this gqlFragment under its units field.
 */
package com.zendevia.feed.internal.remote.model

import com.google.gson.annotations.SerializedName
import com.zendevia.gql.GqlField
import com.zendevia.gql.gqlFragment

data class ProductImageUnitRemoteModel(
    @SerializedName("id") val id: String
) {
    companion object {
        val gqlFragment: GqlField = gqlFragment {
            field("id")
        }
    }
}
