package com.zendevia.feed.internal.remote.model

import com.zendevia.gql.GqlField
import com.zendevia.gql.gqlFragment
import com.zendevia.gson.annotations.SerializedName

data class ProductRemoteModel(
    @SerializedName("currency") val currency: String,
    @SerializedName("description") val description: String?,
    @SerializedName("descriptionHtml") val descriptionHtml: String?,
    @SerializedName("externalId") val externalId: String?,
    @SerializedName("hidePrice") val hidePrice: Boolean,
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("subtitle") val subtitle: String?,
    @SerializedName("options") val options: List<String>,
    @SerializedName("images") val images: List<ProductImageRemoteModel>,
    @SerializedName("units") val units: List<ProductUnitRemoteModel>,
    @SerializedName("selectedProductUnitIds") val selectedProductUnitIds: List<String>? = null,
    @SerializedName("businessStore") val businessStore: BusinessStoreRemoteModel,
    @SerializedName("customCta") val customCTA: CustomCallToActionRemoteModel?,
    @SerializedName("hidden") val hidden: Boolean?
) {
    companion object {
        val gqlFragment: GqlField = gqlFragment {
            field("currency")
            field("description")
            field("descriptionHtml")
            field("externalId")
            field("hidePrice")
            field("id")
            field("name")
            field("subtitle")
            field("options")
            field("selectedProductUnitIds")
            field("hidden")
            // Nested objects reuse each model's own fragment, so adding a property there also
            // needs its field added in that fragment.
            fragment("images", ProductImageRemoteModel.gqlFragment)
            fragment("units", ProductUnitRemoteModel.gqlFragment)
            fragment("businessStore", BusinessStoreRemoteModel.gqlFragment)
            // The query key is "customCta", matching the serialized name, while the Kotlin
            // property is spelled customCTA.
            fragment("customCta", CustomCallToActionRemoteModel.gqlFragment)
        }

        val productCustomCTAgqlFragment: GqlField = gqlFragment {
        }
    }
}
