/*
 * Describes one purchasable unit of a product, with its price, optional original price, image and
 * options, and builds the matching GraphQL selection. Scalar keys are selected by name. The image,
 * options and both money values reuse their own models' fragments, so price and originalPrice
 * share one money selection.
 */
package com.zendevia.feed.internal.remote.model

import com.google.gson.annotations.SerializedName
import com.zendevia.gql.GqlField
import com.zendevia.gql.gqlFragment

/**
 * Only externalId, image, name and originalPrice are nullable; every other key is declared
 * non-null for each unit.
 */
internal data class ProductUnitRemoteModel(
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
    val url: String
) {
    companion object {
        val gqlFragment: GqlField = gqlFragment {
            field("externalId")
            field("id")
            // Object-valued fields use fragment() with the nested model's own selection, so edits
            // to that model carry over here.
            fragment("image", ProductImageRemoteModel.gqlFragment)
            field("name")
            fragment("options", ProductUnitOptionRemoteModel.gqlFragment)
            fragment("originalPrice", MoneyRemoteModel.gqlFragment)
            field("position")
            fragment("price", MoneyRemoteModel.gqlFragment)
            field("url")
        }
    }
}
