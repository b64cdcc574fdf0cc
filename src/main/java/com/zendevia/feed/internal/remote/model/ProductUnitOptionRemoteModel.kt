/*
 * Maps one product unit option from a GraphQL response through Gson, and lists the fields a query
 * must select for it.
 */
package com.zendevia.feed.internal.remote.model

import com.google.gson.annotations.SerializedName
import com.zendevia.gql.GqlField
import com.zendevia.gql.gqlFragment

data class ProductUnitOptionRemoteModel(

    @SerializedName("category")
    val category: UnitOptionCategoryRemoteModel,

    @SerializedName("name")
    val name: String,

    @SerializedName("value")
    val value: String,

) {

    companion object {
        /**
         * Each field name must match a SerializedName key above.
         */
        val gqlFragment: GqlField = gqlFragment {
            field("category")
            field("name")
            field("value")
        }
    }
}
