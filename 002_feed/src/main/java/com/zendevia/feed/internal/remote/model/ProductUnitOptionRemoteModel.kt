package com.zendevia.feed.internal.remote.model

import com.zendevia.gql.GqlField
import com.zendevia.gql.gqlFragment
import com.zendevia.gson.annotations.SerializedName

internal data class ProductUnitOptionRemoteModel(
    @SerializedName("category") val category: UnitOptionCategoryRemoteModel,
    @SerializedName("name") val name: String,
    @SerializedName("value") val value: String,
) {
    internal companion object {
        /**
         * category is selected without a nested fragment, so its schema type must be a scalar or
         * enum.
         */
        val gqlFragment: GqlField = gqlFragment {
            field("category")
            field("name")
            field("value")
        }
    }
}
