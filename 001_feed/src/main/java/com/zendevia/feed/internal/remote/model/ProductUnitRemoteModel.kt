package com.zendevia.feed.internal.remote.model

import com.zendevia.gql.GqlField
import com.zendevia.gql.gqlFragment
import com.zendevia.gson.annotations.SerializedName

/**
 * externalId, image, name and originalPrice are nullable, so consumers must handle their absence;
 * price, position and url are declared non-null.
 */
data class ProductUnitRemoteModel(

    @SerializedName("externalId")
    val externalId: String?,

    @SerializedName("id")
    val id: String,

    @SerializedName("image")
    val image: ProductImageRemoteModel?,

    @SerializedName("name")
    val name: String?,

    @SerializedName("options")
    val options: List<ProductUnitOptionRemoteModel>,

    @SerializedName("originalPrice")
    val originalPrice: MoneyRemoteModel?,

    @SerializedName("position")
    val position: Int,

    @SerializedName("price")
    val price: MoneyRemoteModel,

    @SerializedName("url")
    val url: String,

) {

    companion object {
        val gqlFragment: GqlField = gqlFragment {
            field("externalId")
            field("id")
            field("image")
            field("name")
            field("options")
            field("originalPrice")
            field("position")
            field("price")
            field("url")
        }
    }
}
